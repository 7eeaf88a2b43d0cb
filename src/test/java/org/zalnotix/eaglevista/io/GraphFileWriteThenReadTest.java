/*
 * Round-trip tests for GraphFileWriter. Each sample graph is loaded twice, once as an EvGraph and
 * once as an OogGraph. Each pair is written in the four formats BBL, PGF, SIF and EDG, read back
 * with several readers, and compared with its source and with the other read-back graphs.
 * writeThanReadTestSeries spreads one pair over the four formats, and writeThanReadTest runs one
 * write, read and compare cycle on a single temp file that is reused within the cycle.
 */
package org.zalnotix.eaglevista.io;

import java.io.File;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zalnotix.eaglevista.graph.EvGraph;
import org.zalnotix.eaglevista.graph.Node;
import org.zalnotix.eaglevista.graph.OogGraph;
import org.zalnotix.eaglevista.io.GraphFileReaderToolbox.Ext;
import org.zalnotix.wiz.io.LoggingTools;
import org.zalnotix.wiz.io.LoggingTools.VerboseLevel;

public class GraphFileWriteThenReadTest {

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		// Logging is quietened and closed before any graph is written, because saveGraph logs
		// every file it writes successfully.
		LoggingTools.setVerboseLevel(VerboseLevel.Quite);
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

	/**
	 * Read a series of graph, write them out then read them back in.
	 */
	@Test
	public void test_writeThanRead_1() {
		
		// Each XML resource is parsed by two different parsers, so one file gives the EvGraph and
		// the OogGraph of a pair.
		File resourceFile = TestToolbox_ExampleGraphs.getResourceFile("caere_small.xml");
		writeThanReadTestSeries(new PsiMi25XMLParser1().parse(resourceFile), new PsiMi25XMLParser2().parse(resourceFile));
		
		resourceFile = TestToolbox_ExampleGraphs.getResourceFile("artificial.xml");
		writeThanReadTestSeries(new PsiMi25XMLParser1().parse(resourceFile), new PsiMi25XMLParser2().parse(resourceFile));
		
		// Each prepareGraphDescription call comes just before the two prepare calls that build the
		// next pair.
		TestToolbox_ExampleGraphs.prepareGraphDescription(0);
		writeThanReadTestSeries(TestToolbox_ExampleGraphs.prepareEvGraph(), TestToolbox_ExampleGraphs.prepareFastaEvGraph());
	
		TestToolbox_ExampleGraphs.prepareGraphDescription(1);
		writeThanReadTestSeries(TestToolbox_ExampleGraphs.prepareEvGraph(), TestToolbox_ExampleGraphs.prepareFastaEvGraph());
		
		TestToolbox_ExampleGraphs.prepareGraphDescription(3);
		writeThanReadTestSeries(TestToolbox_ExampleGraphs.prepareEvGraph(), TestToolbox_ExampleGraphs.prepareFastaEvGraph());
		
		TestToolbox_ExampleGraphs.prepareGraphDescription(2);
		writeThanReadTestSeries(TestToolbox_ExampleGraphs.prepareEvGraph(), TestToolbox_ExampleGraphs.prepareFastaEvGraph());
		
		// Files already in EDG or BBL form are loaded by two readers, so the same input is tested
		// once as an EvGraph and once as an OogGraph.
		resourceFile = TestToolbox_ExampleGraphs.getResourceFile("graphFileReaderTest_TestFile1.edg");
		writeThanReadTestSeries(GraphFileReader1.loadGraph(resourceFile,true), GraphFileReader3.loadGraph(resourceFile,true));
		
		resourceFile = TestToolbox_ExampleGraphs.getResourceFile("graphFileReaderTest_TestFile2A.edg");
		writeThanReadTestSeries(GraphFileReader1.loadGraph(resourceFile,true), GraphFileReader3.loadGraph(resourceFile,true));
		
		resourceFile = TestToolbox_ExampleGraphs.getResourceFile("graphFileReaderTest_TestFile2B.edg");
		writeThanReadTestSeries(GraphFileReader1.loadGraph(resourceFile,true), GraphFileReader3.loadGraph(resourceFile,true));
		
		resourceFile = TestToolbox_ExampleGraphs.getResourceFile("graphFileReaderTest_TestFile5A.edg");
		writeThanReadTestSeries(GraphFileReader1.loadGraph(resourceFile,true), GraphFileReader3.loadGraph(resourceFile,true));
		
		resourceFile = TestToolbox_ExampleGraphs.getResourceFile("graphFileReaderTest_TestFile7A.bbl");
		writeThanReadTestSeries(GraphFileReader1.loadGraph(resourceFile,true), GraphFileReader3.loadGraph(resourceFile,true));
		
		resourceFile = TestToolbox_ExampleGraphs.getResourceFile("optimal.0.bbl");
		writeThanReadTestSeries(GraphFileReader1.loadGraph(resourceFile,true), GraphFileReader3.loadGraph(resourceFile,true));
		
	}
	
	/**
	 * The four formats run in a fixed order on the same pair of graphs, and each format gets its
	 * own temp file.
	 */
	private static void writeThanReadTestSeries(EvGraph<String> pEvGraph, OogGraph<String> pFastaEvGraph) {
		writeThanReadTest(pEvGraph, pFastaEvGraph, Ext.BBL);
		writeThanReadTest(pEvGraph, pFastaEvGraph, Ext.PGF);
		writeThanReadTest(pEvGraph, pFastaEvGraph, Ext.SIF);
		writeThanReadTest(pEvGraph, pFastaEvGraph, Ext.EDG);
	}

	private static void writeThanReadTest(EvGraph<String> pEvGraph,OogGraph<String> pFastaEvGraph, Ext pExt) {
		// saveGraph picks the writer branch from the file name's extension, so the suffix of pExt
		// decides which format is produced.
		File tempFile = TestToolbox_ExampleGraphs.getTempFile(pExt.getSuffix());
		GraphFileWriter.saveGraph(tempFile, null, pEvGraph);
		EvGraph<String> readEvGraph = GraphFileReader1.loadGraph(tempFile, true);
		// This call overwrites the temp file, so the EvGraph must be read back before it.
		GraphFileWriter.saveGraph(tempFile, null, pFastaEvGraph);
		OogGraph<String> readFastaEvGraph = GraphFileReader2.loadGraph(tempFile, true);
		// The same written file is read by two readers, so their OogGraph results can be checked
		// against each other.
		OogGraph<String> readFastaEvGraph2 = GraphFileReader3.loadGraph(tempFile, true);
		TestToolbox_ExampleGraphs.compareGraphs(pEvGraph, readEvGraph, pExt);
		TestToolbox_ExampleGraphs.compareGraphs(pFastaEvGraph, readFastaEvGraph, pExt);
		TestToolbox_ExampleGraphs.compareGraphs(pFastaEvGraph, readFastaEvGraph2, pExt);

		// Each clique of the read EvGraph is added as a power edge from the clique to itself on
		// both read OogGraphs. This matches the EDGE n n line that the BBL writer emits for a
		// clique.
		for (Node<String> c: readEvGraph.getCliques()) {
			readFastaEvGraph.addPowerEdge(c.toString(), c.toString());
			readFastaEvGraph2.addPowerEdge(c.toString(), c.toString());	
		}
		// The three read-back graphs are compared pairwise across element types, all with the flag
		// set to false.
		TestToolbox_ExampleGraphs.compareGraphsWithDifferentElementTypes(readEvGraph, readFastaEvGraph, pExt, false);
		TestToolbox_ExampleGraphs.compareGraphsWithDifferentElementTypes(readEvGraph, readFastaEvGraph2, pExt, false);
		TestToolbox_ExampleGraphs.compareGraphsWithDifferentElementTypes(readFastaEvGraph, readFastaEvGraph2, pExt, false);
		
		// The EvGraph's internal graph is cast to OogGraph so it can be compared with the OogGraph
		// read back from disk.
		OogGraph<String> intGraphAccess = (OogGraph<String>) pEvGraph.getIntGraphAccess();
		TestToolbox_ExampleGraphs.compareGraphs(readFastaEvGraph, intGraphAccess, pExt);
		intGraphAccess = (OogGraph<String>) readEvGraph.getIntGraphAccess();
		TestToolbox_ExampleGraphs.compareGraphsWithDifferentElementTypes(pEvGraph, intGraphAccess, pExt,false);

	}

}
