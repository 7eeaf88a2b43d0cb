/*
 * Parses the same GraphML resource with both parsers. It then checks with
 * TestToolbox_ExampleGraphs that the resulting EvGraph and OogGraph match, using the EDG file
 * extension.
 */
package org.zalnotix.eaglevista.io;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.zalnotix.eaglevista.graph.EvGraph;
import org.zalnotix.eaglevista.graph.OogGraph;

/**
 * 
 * {@link GraphmlXMLParser1}, {@link GraphmlXMLParser2}
 */
public class GraphmlXMLParserTest
{
	@Before
	public void setUp() throws Exception
	{
	}
	
	@After
	public void tearDown() throws Exception
	{
	}
	
	@Test
	public void testParse()
	{
		// prepare evGraph
		File resource = TestToolbox_ExampleGraphs.getResourceFile("GraphML.AuthorNetwork.xml");
		EvGraph<String> evGraph = new GraphmlXMLParser1().parse(resource);
		
		// prepare fastaEvGraph
		OogGraph<String> fastaEvGraph = new GraphmlXMLParser2().parse(resource);
		
		// compare
		GraphFileReaderToolbox.Ext ext = GraphFileReaderToolbox.Ext.EDG;
		// If either parser failed, it returned null, and that null is passed straight into this
		// comparison.
		TestToolbox_ExampleGraphs.compareGraphsWithDifferentElementTypes(evGraph, fastaEvGraph, ext, false);
	}
	
}
