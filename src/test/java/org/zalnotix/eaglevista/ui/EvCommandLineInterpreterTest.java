/*
 * Runs whole jobs through EvCommandLineInterpreter.run on the example directory and checks the
 * files they write into a temporary folder. The convert test reloads both the input network and
 * the written power graph and requires equal underlying edges before counting power nodes and
 * edges. The second test runs -calcTime and then -minimalityExperiment and matches one row of each
 * output table with a regular expression. The helpers only and line locate the single output file
 * with a given suffix and the row for the input.
 */
package org.zalnotix.eaglevista.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zalnotix.eaglevista.graph.EvGraph;
import org.zalnotix.eaglevista.io.GraphFileReader1;
import org.zalnotix.eaglevista.toolbox.EvGraphToolBox;

/**
 * End-to-end test of the command line interpreter on the README's example network.
 */
public class EvCommandLineInterpreterTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Test
	public void convertWritesThePowerGraphOfTheExampleNetwork() throws Exception {
		// The relative path resolves against the process working directory, so these tests expect
		// to run where the example folder lies.
		File example = new File("example").getAbsoluteFile();
		File out = this.mFolder.getRoot();
		EvCommandLineInterpreter.run(out, new String[] { "-convert", "-inputdir=" + example,
				"-inputfile=modules.sif", "-outputdir=" + out, "-output=bbl", "-vlog" });

		File bbl = new File(out, "modules.sif_converted.bbl");
		assertTrue(bbl.exists());
		assertTrue(new File(out, "eaglevista.log").exists());
		EvGraph<String> input = GraphFileReader1.loadGraph(new File(example, "modules.sif"), true);
		EvGraph<String> pg = GraphFileReader1.loadGraph(bbl, true);
		// This comes before the counts, so the counts are only read off a power graph that expands
		// back to the input's edges.
		assertTrue(EvGraphToolBox.equalUnderlyingGraph(input, pg, true));
		// the clique A1..A5, the bicliques B x C and D x E, and four single edges
		assertEquals(5, pg.getBubbles().size());
		assertEquals(1, pg.getCliques().size());
		assertEquals(2, pg.getPowerEdges().size());
		assertEquals(4, pg.getNonPowerEdges().size());
	}

	@Test
	public void calcTimeAndMinimalityExperimentWriteTheirTables() throws Exception {
		File example = new File("example").getAbsoluteFile();
		File out = this.mFolder.getRoot();
		EvCommandLineInterpreter.run(out, new String[] { "-calcTime", "-inputdir=" + example,
				"-inputfile=modules.sif", "-outputdir=" + out });
		EvCommandLineInterpreter.run(out, new String[] { "-minimalityExperiment", "-inputdir=" + example,
				"-inputfile=modules.sif_manual.bbl", "-outputdir=" + out });

		// The value 19 is fixed, while the next column only has to be digits, since it is a
		// measured time that differs between runs.
		assertTrue(line(only(out, ".time.txt"), "modules.sif\t").matches("modules.sif\\t+19\\t+\\d+\\t*"));
		// In the edgereduction row below, 0.78125 is (32 - 7) / 32 for both the hand-made graph
		// and its re-extraction, and the two empty cells between them are the greedy columns.
		assertTrue(new File(out, "modules.sif_manual.bbl.edg_hc2.bbl").exists());
		// the hand-made power graph and its re-extraction both need 7 edges for the 32; no greedy cells
		assertTrue(line(only(out, ".edgereduction.txt"), "modules.sif_manual.bbl\t")
				.matches("modules.sif_manual.bbl\\t+32\\t19\\t[0-9.]+\\t7\\t0.78125\\t\\t\\t7\\t0.78125\\t*"));
	}

	/**
	 * Returns the first line starting with pStart, or an empty string when none does, so a missing
	 * row fails the regex match instead of throwing.
	 */
	private static String line(File pFile, String pStart) throws Exception {
		for (String l : Files.readAllLines(pFile.toPath())) {
			if (l.startsWith(pStart)) {
				return l;
			}
		}
		return "";
	}

	private static File only(File pDir, final String pSuffix) {
		File[] files = pDir.listFiles(new FilenameFilter() {
			public boolean accept(File pD, String pName) {
				return pName.endsWith(pSuffix);
			}
		});
		// The test fails unless exactly one file has the suffix, because the code looks the file
		// up by suffix alone rather than by a fixed name.
		assertEquals(1, files.length);
		return files[0];
	}
}
