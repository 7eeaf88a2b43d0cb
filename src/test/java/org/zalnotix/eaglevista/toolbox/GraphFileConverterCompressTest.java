package org.zalnotix.eaglevista.toolbox;

import java.io.File;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zalnotix.eaglevista.graph.EvGraph;
import org.zalnotix.eaglevista.io.GraphFileReader1;
import org.zalnotix.eaglevista.io.TestToolbox_ExampleGraphs;
import org.zalnotix.wiz.io.LoggingTools;

/**
 * {@link GraphFileConverter#compress(File, File, boolean)} on a graph file that lies in a directory.
 */
public class GraphFileConverterCompressTest {

	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	@BeforeClass
	public static void setUpBeforeClass() {
		LoggingTools.setVerboseLevel(LoggingTools.VerboseLevel.Quite);
	}

	@Test
	public void test_compress_withAndWithoutAddpe() {
		File in = TestToolbox_ExampleGraphs.getResourceFile(GraphFileConverterCompressTest.class, "compress.bbl");
		File outDir = mTmp.getRoot();
		// The output lands in the output directory as the input name plus "_compressed.bbl".
		File out = new File(outDir, "compress.bbl_compressed.bbl");

		// rewritten without the doubled edge C-A: 4 edges between the bubbles
		GraphFileConverter.compress(in, outDir, false);
		EvGraph<String> g = GraphFileReader1.loadGraph(out, true);
		Assert.assertEquals(2, g.getBubbles().size());
		Assert.assertEquals(4, g.getNonPowerEdges().size());
		Assert.assertEquals(0, g.getPowerEdges().size());

		// with -addpe the 4 edges become the power edge P1-P2
		GraphFileConverter.compress(in, outDir, true);
		g = GraphFileReader1.loadGraph(out, true);
		Assert.assertEquals(0, g.getNonPowerEdges().size());
		Assert.assertEquals(1, g.getPowerEdges().size());
		// getEdges still counts the 4 underlying edges that the one power edge stands for.
		Assert.assertEquals(4, g.getEdges().size());
	}
}
