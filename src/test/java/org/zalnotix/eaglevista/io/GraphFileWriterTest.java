/*
 * Tests GraphFileWriter. saveGraph must write the same lines for an OogGraph and an EvGraph built
 * from one example description. checkComment must turn text into '#'-prefixed comment lines. Each
 * save test picks a description and writes to a temporary .bbl file. It then checks the content
 * without regard to order using assertContentOfGraphFile. There, each expected entry is a set of
 * alternative lines, because an undirected edge may be written in either direction.
 */
package org.zalnotix.eaglevista.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Set;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zalnotix.eaglevista.graph.EvGraph;
import org.zalnotix.eaglevista.graph.OogGraph;
import org.zalnotix.wiz.io.LoggingTools;
import org.zalnotix.wiz.structures.VPCSet;
import org.zalnotix.wiz.structures.WizSet;

/**
 * {@link GraphFileWriter}
 * 
 * 
 */
public class GraphFileWriterTest
{
	@BeforeClass
	public static void setUpBeforeClass() throws Exception
	{
		LoggingTools.setVerboseLevel(LoggingTools.VerboseLevel.Quite);
		LoggingTools.closeLog();
	}
	
	@AfterClass
	public static void tearDownAfterClass() throws Exception
	{
	}
	
	@Before
	public void setUp() throws Exception
	{
	}
	
	@After
	public void tearDown() throws Exception
	{
	}
	
	@Test
	public void test_saveGraph_bbl_1()
	{
		// Description 0, judging by the expected lines, holds five nodes and four edges and
		// nothing else.
		TestToolbox_ExampleGraphs.prepareGraphDescription(0);
		File bblFile = TestToolbox_ExampleGraphs.getTempFile(".bbl");
		
		// Fields are tab-separated. An inner set of two lines means either spelling of that edge
		// satisfies the entry.
		Set<Set<String>> expectedLines = new VPCSet<Set<String>>(
				new VPCSet<String>("NODE	A"),
				new VPCSet<String>("NODE	B"),
				new VPCSet<String>("NODE	C"),
				new VPCSet<String>("NODE	D"),
				new VPCSet<String>("NODE	E"),
				new VPCSet<String>("EDGE	A	B	0.8", "EDGE	B	A	0.8"),
				new VPCSet<String>("EDGE	A	C	1.0", "EDGE	C	A	1.0"),
				new VPCSet<String>("EDGE	A	D	1.0", "EDGE	D	A	1.0"),
				new VPCSet<String>("EDGE	A	E	1.0", "EDGE	E	A	1.0")
				);
		
		OogGraph<String> g1 = TestToolbox_ExampleGraphs.prepareFastaEvGraph();
		GraphFileWriter.saveGraph(bblFile, null, g1);
		// assertContentOfGraphFile removes matched entries from the set it receives, so it is
		// handed a new WizSet built from expectedLines rather than expectedLines itself.
		assertContentOfGraphFile(bblFile, new WizSet<Set<String>>(expectedLines));
		
		EvGraph<String> g2 = TestToolbox_ExampleGraphs.prepareEvGraph();
		// The EvGraph is written to the same temp file and must give the same lines.
		GraphFileWriter.saveGraph(bblFile, null, g2);
		assertContentOfGraphFile(bblFile, new WizSet<Set<String>>(expectedLines));
	}
	
	@Test
	public void test_saveGraph_bbl_2()
	{
		TestToolbox_ExampleGraphs.prepareGraphDescription(1);
		File bblFile = TestToolbox_ExampleGraphs.getTempFile(".bbl");
		
		// Besides nodes and edges, description 1 expects SET lines with a number, IN lines pairing
		// a name with a set name, and an edge whose endpoint is the set Pn1.
		Set<Set<String>> expectedLines = new VPCSet<Set<String>>(
				new VPCSet<String>("NODE	A"),
				new VPCSet<String>("NODE	B"),
				new VPCSet<String>("NODE	C"),
				new VPCSet<String>("NODE	D"),
				new VPCSet<String>("NODE	E"),
				new VPCSet<String>("SET	Pn0	0.3"),
				new VPCSet<String>("SET	Pn1	0.6"),
				new VPCSet<String>("SET	Pn2	0.4"),
				new VPCSet<String>("IN	B	Pn0"),
				new VPCSet<String>("IN	C	Pn0"),
				new VPCSet<String>("IN	D	Pn1"),
				new VPCSet<String>("IN	E	Pn1"),
				new VPCSet<String>("IN	Pn0	Pn2"),
				new VPCSet<String>("IN	Pn1	Pn2"),
				new VPCSet<String>("EDGE	A	B	0.8", "EDGE	B	A	0.8"),
				new VPCSet<String>("EDGE	A	C	1.0", "EDGE	C	A	1.0"),
				new VPCSet<String>("EDGE	A	Pn1	0.5", "EDGE	Pn1	A	0.5")
				);
		
		EvGraph<String> g2 = TestToolbox_ExampleGraphs.prepareEvGraph();
		GraphFileWriter.saveGraph(bblFile, null, g2);
		assertContentOfGraphFile(bblFile, new WizSet<Set<String>>(expectedLines));
		
		OogGraph<String> g1 = TestToolbox_ExampleGraphs.prepareFastaEvGraph();
		GraphFileWriter.saveGraph(bblFile, null, g1);
		assertContentOfGraphFile(bblFile, new WizSet<Set<String>>(expectedLines));
	}
	
	/**
	 * Reads the file line by line. A line that matches any alternative of a remaining entry uses
	 * up that entry. For example, "EDGE B A 0.8" removes the {A B, B A} entry, and a second copy
	 * of it would count as unexpected. Blank lines and lines starting with '#' are ignored. The
	 * test fails if an entry is left over or any other line was read.
	 */
	private void assertContentOfGraphFile(File pGraphFile, Set<Set<String>> pExpectedLines)
	{
		/*** Read content of file with BufferedReader ***/
		
		InputStream stream = null;
		try
		{
			stream = new FileInputStream(pGraphFile);
		}
		catch (FileNotFoundException e)
		{
			System.err.println("Problems reading temp file");
		}
		Set<String> unexpectedLines = new WizSet<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		try
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				boolean expected = false;
				for (Set<String> expectedLine : pExpectedLines)
				{
					if (expectedLine.contains(line))
					{
						// The loop breaks right after the removal, so iteration does not continue
						// over the changed set.
						pExpectedLines.remove(expectedLine);
						expected = true;
						break;
					}
				}
				if (!expected && !line.equals("") && !line.startsWith("#"))
					unexpectedLines.add(line);
			}
		}
		catch (IOException e)
		{
			System.err.println("Problems reading temp file");
		}
		
		if (!unexpectedLines.isEmpty())
		{
			System.out.println("Unexpected lines:");
			for (String s : unexpectedLines)
				System.out.println("	" + s);
		}
		
		if (!pExpectedLines.isEmpty())
		{
			System.out.println("Missing expected lines:");
			for (Set<String> s : pExpectedLines)
				System.out.println("	" + s);
		}
		
		// Both counts are asserted after printing, so a failure first shows which lines differed.
		Assert.assertEquals(0, pExpectedLines.size());
		Assert.assertEquals(0, unexpectedLines.size());
	}
	
	@Test
	public void test_CheckComment()
	{
		StringBuilder comment = new StringBuilder();
		comment.append("Hallo du Sack");
		// checkComment edits the builder in place and puts '#' before the first line.
		GraphFileWriter.checkComment(comment);
		Assert.assertEquals("#Hallo du Sack", comment.toString());
		
		// A second call changes nothing, since the line already starts with '#'.
		GraphFileWriter.checkComment(comment);
		Assert.assertEquals("#Hallo du Sack", comment.toString());
		
		comment = new StringBuilder();
		comment.append("	nodes	133\n	edges	401");
		GraphFileWriter.checkComment(comment);
		Assert.assertEquals("#	nodes	133\n#	edges	401", comment.toString());
		
		comment = new StringBuilder();
		comment.append("\n	#nodes	133\n	#edges	401\n");
		GraphFileWriter.checkComment(comment);
		// Only the first character of a line counts: a tab followed by '#' still gets a prefix.
		// The leading empty line gets "#", but nothing is added after the trailing newline.
		Assert.assertEquals("#\n#	#nodes	133\n#	#edges	401\n", comment.toString());
		
		comment = new StringBuilder();
		comment.append("#	nodes	133\n\n	edges	401\n\nHallo hier kommen auch noch ein paar Spaces\n#Last one");
		GraphFileWriter.checkComment(comment);
		// Lines already starting with '#' are kept as they are, and empty lines in the middle
		// become "#".
		Assert.assertEquals("#	nodes	133\n#\n#	edges	401\n#\n#Hallo hier kommen auch noch ein paar Spaces\n#Last one", comment.toString());
	}
	
}
