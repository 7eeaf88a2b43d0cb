/*
 * Loads a GraphML file and a PSI-MI XML file with both GraphFileReader1 and GraphFileReader3. For
 * each file it checks the node and edge counts of the first reader's graph and compares the two
 * graphs.
 */
package org.zalnotix.eaglevista.io;

import java.io.File;

import org.junit.Assert;
import org.junit.Test;
import org.zalnotix.eaglevista.graph.EvGraph;
import org.zalnotix.eaglevista.graph.OogGraph;

/**
 * {@link GraphFileReader1} and {@link GraphFileReader3} tell GraphML (starting with "&lt;graphml")
 * from PSI-MI 2.5 XML files.
 */
public class GraphFileReaderXmlTest {

	@Test
	public void test_loadGraph_xml() {
		String[] files = {"GraphML.AuthorNetwork.xml", "caere_small.xml"};
		// Expected node and edge counts per file, in the order of files: 6 nodes with 7 edges,
		// then 6 nodes with 3 edges.
		int[][] nodesEdges = {{6, 7}, {6, 3}};
		for (int i = 0; i < files.length; i++) {
			File f = TestToolbox_ExampleGraphs.getResourceFile(files[i]);
			EvGraph<String> g1 = GraphFileReader1.loadGraph(f, true);
			OogGraph<String> g3 = GraphFileReader3.loadGraph(f, true);
			Assert.assertEquals(files[i], nodesEdges[i][0], g1.getNodes().size());
			Assert.assertEquals(files[i], nodesEdges[i][1], g1.getEdges().size());
			TestToolbox_ExampleGraphs.compareGraphsWithDifferentElementTypes(g1, g3, GraphFileReaderToolbox.Ext.EDG, false);
		}
	}
}
