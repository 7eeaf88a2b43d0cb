package org.zalnotix.eaglevista.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zalnotix.eaglevista.toolbox.EVGraphComparator.AttributeTypes;
import org.zalnotix.wiz.structures.SetMap;
import org.zalnotix.wiz.structures.WizSetMap;

/**
 * GraphStatistics.main and the branches of the comparison and statistics code that EVGraphComparator drives, on hand-made
 * power graphs of the network net.sif (nodes A..E): net.sif_a.bbl has the power nodes {A,B,C} and {D,E}; net.sif_b.bbl and
 * net.sif_noise10.bbl (noise=0.1) have {A,B} and {D,E}; net.sif_noise20.bbl (noise=0.2) has {A,B} and {C,D,E}.
 * net.sif_attributes.atr gives A,B,C the domain pf1 and the GO term go1, and D,E the domain pf2.
 */
public class GraphStatisticsTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	/** Copies the named test files into a new directory pDir of the temporary folder. */
	static File copy(TemporaryFolder pFolder, String pDir, String... pNames) throws Exception {
		// TemporaryFolder.newFolder fails on a name that already exists, so each call within a
		// test needs its own pDir.
		File dir = pFolder.newFolder(pDir);
		for (String name : pNames) {
			InputStream in = GraphStatisticsTest.class.getResourceAsStream(name);
			// Files.copy without options fails if the target exists.
			Files.copy(in, new File(dir, name).toPath());
			in.close();
		}
		return dir;
	}

	/** The lines of a file, sorted. */
	static List<String> lines(File pFile) throws Exception {
		List<String> lines = Files.readAllLines(pFile.toPath());
		// Sorted, so assertions don't depend on the order in which lines were written.
		Collections.sort(lines);
		return lines;
	}

	@Test
	public void mainComparesThePowerGraphsOfANetworkIntoTheCurrentDirectory() throws Exception {
		File dir = copy(this.mFolder, "in", "net.sif_a.bbl", "net.sif_b.bbl", "net.sif_attributes.atr");
		// The path relative to the current directory, ending in a separator so file names can be
		// appended.
		String rel = new File(".").getAbsoluteFile().toPath().getParent().relativize(dir.toPath()) + File.separator;
		// The outputs are named after the network net.sif and written to the current directory, so
		// finally deletes them.
		File[] out = { new File("net.sif.comparison.out"), new File("net.sif.comparison.out.html"),
				new File("net.sif.cmpdetails.out"), new File("net.sif.cmpdetails.out.html") };
		try {
			GraphStatistics.main(new String[] { "-inputfile=" + rel + "net.sif_a.bbl," + rel + "net.sif_b.bbl," + rel + "net.sif_attributes.atr" });
			for (File f : out)
				assertTrue(f.getName(), f.exists());
			String comparison = new String(Files.readAllBytes(out[0].toPath()));
			// score of a's power nodes in b: (2/3 + 1)/2 = 83%, of b's in a: 100%, mean 92%
			assertTrue(comparison.contains("83/92") && comparison.contains("100/92"));
			// the attribute file net.sif_attributes.atr belongs to the network net.sif: pf1 in {A,B,C} has p = 1/C(5,3)
			assertTrue(comparison.contains("P-VALUES") && comparison.contains("pf1\t\t0.1"));
		} finally {
			for (File f : out)
				f.delete();
		}
	}

	/** Writes the noise/F-score file of a, noise10 and noise20 with the given filters and returns its sorted lines. */
	private List<String> noiseFscoreLines(String pDir, String pRefSubstr, String pNonrefSubstr, String pRefRegex, String pNonrefRegex) throws Exception {
		File dir = copy(this.mFolder, pDir, "net.sif_a.bbl", "net.sif_noise10.bbl", "net.sif_noise20.bbl");
		Set<File> files = new HashSet<File>(Arrays.asList(dir.listFiles()));
		EVGraphComparator.runComparison(files, null, dir, dir, true, false, true, false, false, false, true,
				pRefSubstr, pNonrefSubstr, pRefRegex, pNonrefRegex, false, new HashMap<String, String>());
		List<String> rows = new ArrayList<String>();
		for (String line : lines(new File(dir, "net.sif.noisefscore.out")))
			if (line.startsWith("net.sif"))
				rows.add(line);
		return rows;
	}

	@Test
	public void refAndNonrefGraphsAreSplitByTheFiltersOrTheNoiseLevel() throws Exception {
		// no filter: the graph without a noise level (a) is the reference
		List<String> lines = noiseFscoreLines("none", null, null, null, null);
		// After sorting, noise10 comes before noise20; the columns are graph, reference, noise and
		// F-score.
		assertEquals("net.sif_noise10.bbl\tnet.sif_a.bbl\t0.1\t0.9091\t", lines.get(0));
		assertEquals("net.sif_noise20.bbl\tnet.sif_a.bbl\t0.2\t0.8333\t", lines.get(1));
		// ref by regular expression, nonref by substring: noise20 is neither
		lines = noiseFscoreLines("filters", null, "noise1", ".*noise20.*", null);
		assertEquals(Arrays.asList("net.sif_noise10.bbl\tnet.sif_noise20.bbl\t0.1\t0.9091\t"), lines);
	}

	@Test
	public void noiseLevelOfAConvertedGraphIsReadFromItsSourceBesideIt() throws Exception {
		// a converted graph has no noise level itself; its source path (from another current directory) is not found as written
		File dir = copy(this.mFolder, "source", "net.sif_a.bbl", "net.sif_b.bbl", "net.sif_noise10.bbl");
		File converted = new File(dir, "net.sif_noise10.bbl_converted.bbl");
		Files.write(converted.toPath(), new String(Files.readAllBytes(new File(dir, "net.sif_b.bbl").toPath()))
				.replace("#BBL-1.0\n", "#BBL-1.0\n#PARSE#\tsource=elsewhere/net.sif_noise10.bbl\n").getBytes());
		EVGraphComparator.runComparison(new HashSet<File>(Arrays.asList(new File(dir, "net.sif_a.bbl"), converted)), null, dir, dir, true,
				false, true, false, false, false, true, null, null, null, null, false, new HashMap<String, String>());
		assertTrue(lines(new File(dir, "net.sif.noisefscore.out")).contains("net.sif_noise10.bbl_converted.bbl\tnet.sif_a.bbl\t0.1\t0.9091\t"));
	}

	/** Writes the p-value list of net.sif_a.bbl and returns its sorted lines as "calculation type  p-value (4 decimals)". */
	private List<String> pValueList(String pDir, AttributeTypes pTypes, boolean pCorrect) throws Exception {
		File dir = copy(this.mFolder, pDir, "net.sif_a.bbl", "net.sif_attributes.atr");
		SetMap<File, File> files = new WizSetMap<File, File>();
		files.add(dir, new File(dir, "net.sif_a.bbl"));
		EVGraphComparator.writeStatistics(files, Collections.singleton(new File(dir, "net.sif_attributes.atr")), pTypes,
				false, dir, dir, 0.66, 2, false, false, true, false, false, false, false, false, pCorrect);
		// The output file is named after the directory, which is why pDir is passed as well.
		List<String> lines = lines(new File(dir, pDir + ".statistics.out_pvalues.txt"));
		for (int i = 0; i < lines.size(); i++) {
			String[] tokens = lines.get(i).split("\t");
			// Keeps the third and fourth columns; Locale.ROOT keeps a '.' decimal point whatever
			// the default locale is.
			lines.set(i, String.format(Locale.ROOT, "%s %.4f", tokens[2], Double.parseDouble(tokens[3])));
		}
		// Sorted again because the reformatted lines sort differently from the raw ones.
		Collections.sort(lines);
		return lines;
	}

	@Test
	public void attributeTypesSelectTheAttributesOfThePValues() throws Exception {
		assertEquals(AttributeTypes.GOTERMS_ONLY, AttributeTypes.which("GO"));
		assertEquals(AttributeTypes.DOMAINS_AND_GOTERMS, AttributeTypes.which("domain_GO"));
		assertEquals(AttributeTypes.DOMAINS_ONLY, AttributeTypes.which(null));
		// domains: {A,B,C} with pf1 (p = 1/C(5,3)) and {D,E} with pf2 (p = 1/C(5,2)) in each calculation type
		assertEquals(Arrays.asList("best 0.1000", "best 0.1000", "threshold 0.1000", "threshold 0.1000", "worst 0.1000", "worst 0.1000"),
				pValueList("domain", AttributeTypes.which("domain"), false));
		// GO terms: only {A,B,C}; 'worst' and 'threshold' count all 5 nodes (p = 1/10), 'best' only the 3 annotated ones (p = 1)
		assertEquals(Arrays.asList("best 1.0000", "threshold 0.1000", "worst 0.1000"), pValueList("go", AttributeTypes.GOTERMS_ONLY, false));
	}

	@Test
	public void correctionAgainstMultipleTestingMultipliesByTheNumberOfTests() throws Exception {
		// two tests per calculation type (pf1 in {A,B,C}, pf2 in {D,E}): 2 * 0.1
		assertEquals(Arrays.asList("best 0.2000", "best 0.2000", "threshold 0.2000", "threshold 0.2000", "worst 0.2000", "worst 0.2000"),
				pValueList("corrected", AttributeTypes.DOMAINS_ONLY, true));
	}
}
