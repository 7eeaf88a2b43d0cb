package org.zalnotix.eaglevista.attributes;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zalnotix.eaglevista.io.TestToolbox_ExampleGraphs;
import org.zalnotix.wiz.structures.WizSet;

/**
 * {@link DomainCorrelationCollator#main(String[])} on a power graph and an attribute file in which
 * the protein C has no domain.
 */
public class DomainCorrelationCollatorTest {

	/** In the current directory: main takes its input files relative to it. */
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder(new File("."));

	@Test
	public void test_main() throws IOException {
		File dir = mTmp.getRoot();
		// Copied into the temporary folder, from where main reads them.
		for (String name : new String[] {"domains.bbl", "domains.atr"})
			Files.copy(TestToolbox_ExampleGraphs.getResourceFile(DomainCorrelationCollatorTest.class, name).toPath(),
					new File(dir, name).toPath());
		// the .out files are written to the current directory
		File out = new File("domains.bbl_domaincorrelation.out");
		File shortOut = new File("domains.bbl_shortdomcor.out");
		try {
			// Graph and attribute file go in one argument, separated by a comma, as paths relative
			// to the current directory.
			DomainCorrelationCollator.main(new String[] {"-inputfile=" + dir.getName() + "/domains.bbl," + dir.getName() + "/domains.atr"});

			// A and B carry the most frequent domain of P1 (2 of its 3 leafs)
			Assert.assertEquals(new WizSet<String>("A\tCOLOR\tpf00069", "B\tCOLOR\tpf00069"),
					new WizSet<String>(read(new File(dir, "domains.bbl_domaincorrelation.atr")).toArray(new String[0])));
			// The report names files without the folder, so only base names appear.
			List<String> head = Arrays.asList("GRAPHFILE", "---------", "domains.bbl", "", "ATTRIBUTEFILES",
					"--------------", "domains.atr", "", "RESULTS", "-------", "P1 (3)\tInteractor: X (pf00017)");
			List<String> lines = read(out);
			Assert.assertEquals(head, lines.subList(0, head.size()));
			// Shares of P1's 3 leafs per domain, to 4 places: 2/3 is 0.6667 and 1/3 is 0.3333.
			Assert.assertEquals(Arrays.asList("      \t0.6667\tpf00069", "      \t0.3333\tpf07714", ""),
					lines.subList(head.size(), lines.size()));
			lines = read(shortOut);
			Assert.assertEquals(head, lines.subList(0, head.size()));
			// The short report keeps only the line of the most frequent domain, without the
			// trailing blank line.
			Assert.assertEquals(Arrays.asList("      \t0.6667\tpf00069"), lines.subList(head.size(), lines.size()));
		} finally {
			// Deleted here because they lie outside the temporary folder that the rule removes.
			out.delete();
			shortOut.delete();
		}
	}

	private static List<String> read(File pFile) throws IOException {
		return Files.readAllLines(pFile.toPath(), StandardCharsets.UTF_8);
	}
}
