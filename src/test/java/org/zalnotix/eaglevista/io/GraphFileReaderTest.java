/*
 * Checks that three graph readers load the same test resources into equal graphs: GraphFileReader1
 * returns an EvGraph, while GraphFileReader2 and GraphFileReader3 return OogGraphs. One test pins
 * exact counts for a file with only plain edges. The other test loads pairs of resource files that
 * should describe the same graph. It compares each reader's two results, then the readers' results
 * against each other. Logging is turned down once for the class before any test runs.
 */
package org.zalnotix.eaglevista.io;

import java.io.File;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zalnotix.eaglevista.graph.EvGraph;
import org.zalnotix.eaglevista.graph.OogGraph;
import org.zalnotix.eaglevista.graph.PowerGraph;
import org.zalnotix.eaglevista.graph.SimpleEdge;
import org.zalnotix.wiz.io.LoggingTools;

/**
 * jUnit test
 */
public class GraphFileReaderTest {

	/**
	 * Runs once before all tests, so every test in the class runs with the quieter logging
	 * settings.
	 */
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		// suppress logging
		LoggingTools.setVerboseLevel(LoggingTools.VerboseLevel.Quite);
		LoggingTools.closeLog();
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
	}

	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void test_loadGraph_1() {
		
		// All three readers read the same file, and each result must pass the same count checks.
		File resourceFile = TestToolbox_ExampleGraphs.getResourceFile("graphFileReaderTest_TestFile1.edg");
		
		// edg format
		EvGraph<String> g1 = GraphFileReader1.loadGraph(resourceFile, true);
		test_loadGraph_1(g1);
		
		OogGraph<String> g2 = GraphFileReader2.loadGraph(resourceFile, true);
		test_loadGraph_1(g2);

		OogGraph<String> g3 = GraphFileReader3.loadGraph(resourceFile, true);
		test_loadGraph_1(g3);
	}
	
	/**
	 * Generic over PowerGraph, so both EvGraph and OogGraph results go through one set of
	 * assertions. The file has only plain edges, so all 28 edges must be non-power and no bubbles
	 * or cliques may appear.
	 */
	private static <NT, ET extends SimpleEdge<NT>> void test_loadGraph_1(PowerGraph<NT, ET, String> gPG) {

		Assert.assertEquals(  36, gPG.getNodes().size());
		Assert.assertEquals(  28, gPG.getEdges().size());
		Assert.assertEquals(  28, gPG.getNonPowerEdges().size());
		Assert.assertEquals(   0, gPG.getPowerEdges().size());
		Assert.assertEquals(   0, gPG.getBubbles().size());
		Assert.assertEquals(   0, gPG.getCliques().size());
		
	}
	
	
	/**
	 * Each pair names two files expected to give the same graph, and the third argument turns
	 * reading of confidences on or off. Pairing 3A with 2B is done only with confidences off. 7A
	 * is also matched against a .pgf file, so a pair can cross formats.
	 */
	@Test
	public void test_loadGraph_2() {
		
		testReaderResults("graphFileReaderTest_TestFile2A.edg", "graphFileReaderTest_TestFile2B.edg", true);
		testReaderResults("graphFileReaderTest_TestFile3A.edg", "graphFileReaderTest_TestFile3B.edg", true);
		testReaderResults("graphFileReaderTest_TestFile3A.edg", "graphFileReaderTest_TestFile2B.edg", false);
		testReaderResults("graphFileReaderTest_TestFile4A.edg", "graphFileReaderTest_TestFile4B.edg", true);
		testReaderResults("graphFileReaderTest_TestFile5A.edg", "graphFileReaderTest_TestFile5B.edg", true);

		testReaderResults("graphFileReaderTest_TestFile6A.bbl", "graphFileReaderTest_TestFile6B.bbl", true);
		testReaderResults("graphFileReaderTest_TestFile7A.bbl", "graphFileReaderTest_TestFile7B.bbl", true);
		testReaderResults("graphFileReaderTest_TestFile7A.bbl", "graphFileReaderTest_TestFile7C.pgf", true);
		testReaderResults("graphFileReaderTest_TestFile9A.bbl", "graphFileReaderTest_TestFile9B.bbl", true);

		testReaderResults("graphFileReaderTest_TestFile8A.pgf", "graphFileReaderTest_TestFile8B.pgf", true);
	}
	
	/**
	 * Loads both files with every reader, so a failure here may come from any of the six loads.
	 */
	private final static void testReaderResults(String pPath1, String pPath2, boolean pReadConfs) {
		File resourceFileA = TestToolbox_ExampleGraphs.getResourceFile(pPath1);
		File resourceFileB = TestToolbox_ExampleGraphs.getResourceFile(pPath2);
		
		EvGraph<String> evGraph_1A = GraphFileReader1.loadGraph(resourceFileA, pReadConfs);
		EvGraph<String> evGraph_1B = GraphFileReader1.loadGraph(resourceFileB, pReadConfs);

		OogGraph<String> fastaEG_2A = GraphFileReader2.loadGraph(resourceFileA, pReadConfs);
		OogGraph<String> fastaEG_2B = GraphFileReader2.loadGraph(resourceFileB, pReadConfs);
		
		OogGraph<String> fastaEG_3A = GraphFileReader3.loadGraph(resourceFileA, pReadConfs);
		OogGraph<String> fastaEG_3B = GraphFileReader3.loadGraph(resourceFileB, pReadConfs);
		
		// The extension comes from the first path only, so the 7A/7C pair is compared with the
		// .bbl setting.
		GraphFileReaderToolbox.Ext ext = GraphFileReaderToolbox.Ext.which(pPath1);
		
		// 'cross' comparisons
		{
			// compare graphs 1,2,3
			TestToolbox_ExampleGraphs.compareGraphs(evGraph_1A, evGraph_1B, ext);
			TestToolbox_ExampleGraphs.compareGraphs(fastaEG_2A, fastaEG_2B, ext);
			TestToolbox_ExampleGraphs.compareGraphs(fastaEG_3A, fastaEG_3B, ext);
			// Readers 2 and 3 both return OogGraph<String>, so their results are compared directly
			// in all four A/B combinations.
			TestToolbox_ExampleGraphs.compareGraphs(fastaEG_2A, fastaEG_3A, ext);
			TestToolbox_ExampleGraphs.compareGraphs(fastaEG_2A, fastaEG_3B, ext);
			TestToolbox_ExampleGraphs.compareGraphs(fastaEG_2B, fastaEG_3A, ext);
			TestToolbox_ExampleGraphs.compareGraphs(fastaEG_2B, fastaEG_3B, ext);
		}		

		// compare graphs with different element types
		{
			// Reader 1's EvGraph is compared with each OogGraph from readers 2 and 3 through the
			// mixed-type comparison, with each of the two files taking both roles.
			TestToolbox_ExampleGraphs.compareGraphsWithDifferentElementTypes(evGraph_1A, fastaEG_2A, ext, false);
			TestToolbox_ExampleGraphs.compareGraphsWithDifferentElementTypes(evGraph_1A, fastaEG_3A, ext, false);
			TestToolbox_ExampleGraphs.compareGraphsWithDifferentElementTypes(evGraph_1A, fastaEG_2B, ext, false);
			TestToolbox_ExampleGraphs.compareGraphsWithDifferentElementTypes(evGraph_1A, fastaEG_3B, ext, false);

			TestToolbox_ExampleGraphs.compareGraphsWithDifferentElementTypes(evGraph_1B, fastaEG_2A, ext, false);
			TestToolbox_ExampleGraphs.compareGraphsWithDifferentElementTypes(evGraph_1B, fastaEG_3A, ext, false);
			TestToolbox_ExampleGraphs.compareGraphsWithDifferentElementTypes(evGraph_1B, fastaEG_2B, ext, false);
			TestToolbox_ExampleGraphs.compareGraphsWithDifferentElementTypes(evGraph_1B, fastaEG_3B, ext, false);
		}
	}

}
