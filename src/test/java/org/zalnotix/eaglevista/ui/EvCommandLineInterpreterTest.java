package org.zalnotix.eaglevista.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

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
		File example = new File("example").getAbsoluteFile();
		File out = this.mFolder.getRoot();
		EvCommandLineInterpreter.run(out, new String[] { "-convert", "-inputdir=" + example,
				"-inputfile=modules.sif", "-outputdir=" + out, "-output=bbl", "-vlog" });

		File bbl = new File(out, "modules.sif_converted.bbl");
		assertTrue(bbl.exists());
		assertTrue(new File(out, "eaglevista.log").exists());
		EvGraph<String> input = GraphFileReader1.loadGraph(new File(example, "modules.sif"), true);
		EvGraph<String> pg = GraphFileReader1.loadGraph(bbl, true);
		assertTrue(EvGraphToolBox.equalUnderlyingGraph(input, pg, true));
		// the clique A1..A5, the bicliques B x C and D x E, and four single edges
		assertEquals(5, pg.getBubbles().size());
		assertEquals(1, pg.getCliques().size());
		assertEquals(2, pg.getPowerEdges().size());
		assertEquals(4, pg.getNonPowerEdges().size());
	}
}
