/*
 * Writes small sample files into a temporary folder and checks that
 * BiodataFileReader.loadBiodatafile picks a parser by file ending and returns a SetMap from an
 * identifier to a set of identifiers. GO numbers come back without the "GO:" prefix and leading
 * zeros, so "GO:0000010" is stored as "10". A .udf file without its header line and an unknown
 * ending are both expected to give null.
 */
package org.zalnotix.wizbiodata.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zalnotix.wiz.structures.SetMap;
import org.zalnotix.wiz.structures.WizSet;

/**
 * Tests loading the biological data files (.udf, .obo, .tab.txt) through
 * {@link BiodataFileReader#loadBiodatafile(File)}.
 */
public class BiodataFileReaderTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private File write(String pName, String pContent) throws IOException {
		File f = this.mFolder.newFile(pName);
		FileWriter fw = new FileWriter(f);
		fw.write(pContent);
		fw.close();
		return f;
	}

	/**
	 * The loader's result is cast to SetMap<String, String>, which the compiler cannot check.
	 */
	@SuppressWarnings("unchecked")
	@Test
	public void loadsEachFileTypeByItsEnding() throws IOException {
		// The first line is the header and the second a comment; term 6 lists no ancestors, so
		// only term 5 is expected, with ancestors 1 and 2.
		SetMap<String, String> udf = (SetMap<String, String>) BiodataFileReader.loadBiodatafile(write("go.udf",
				"#GO-term ancestors\n# comment\n0000005\tterm\t0000001\t0000002\n0000006\tterm\n"));
		assertEquals(1, udf.size());
		assertEquals(new WizSet<String>("1", "2"), udf.get("5"));

		// Term 10 gets its is_a parent 1 and its part_of whole 3, and its alt_id 11 gets the same
		// set.
		SetMap<String, String> obo = (SetMap<String, String>) BiodataFileReader.loadBiodatafile(write("go.obo",
				"[Term]\nid: GO:0000010\nalt_id: GO:0000011\nis_a: GO:0000001 ! parent\n"
				+ "relationship: part_of GO:0000003 ! whole\n[Term]\nid: GO:0000020\nis_a: GO:0000010 ! child\n"));
		assertEquals(new WizSet<String>("1", "3"), obo.get("10"));
		assertEquals(new WizSet<String>("1", "3"), obo.get("11"));
		assertEquals(new WizSet<String>("10"), obo.get("20"));

		// The gene in the third column collects the GO terms of both rows; ABY1, from the last
		// column of the first row only, gets just 5737.
		SetMap<String, String> tab = (SetMap<String, String>) BiodataFileReader.loadBiodatafile(write("yeast.tab.txt",
				"SGD\tS1\tACT1\t\tGO:0005737\tref\tIDA\t\tC\tACT1, ABY1:actin\n"
				+ "SGD\tS1\tACT1\t\tGO:0000142\tref\tIDA\t\tC\tACT1\n"));
		assertEquals(new WizSet<String>("5737", "142"), tab.get("ACT1"));
		assertEquals(new WizSet<String>("5737"), tab.get("ABY1"));

		assertNull(BiodataFileReader.loadBiodatafile(write("other.udf", "no header\n")));
		assertNull(BiodataFileReader.loadBiodatafile(write("go.unknown", "x\n")));
	}
}
