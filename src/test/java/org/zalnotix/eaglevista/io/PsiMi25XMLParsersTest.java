/*
 * Checks two PSI-MI 2.5 readers against the same inputs: PsiMi25XMLParser1 yields an EvGraph of
 * EvNode wrappers, and PsiMi25XMLParser2 yields an OogGraph keyed directly by label strings. Each
 * test parses one file or an in-memory string with both readers, then asserts the node count and
 * every expected node, then the edge count and every expected edge, built as EvEdge values.
 * PsiMi25XMLParser2 maps interactor ids to their shortLabel text and links participants of each
 * interaction by experimental role, so these tests pin down both the label lookup and the
 * role-pairing rules.
 */
package org.zalnotix.eaglevista.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Set;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zalnotix.eaglevista.graph.Edge;
import org.zalnotix.eaglevista.graph.EvEdge;
import org.zalnotix.eaglevista.graph.EvGraph;
import org.zalnotix.eaglevista.graph.EvNode;
import org.zalnotix.eaglevista.graph.Node;
import org.zalnotix.eaglevista.graph.OogGraph;
import org.zalnotix.wiz.io.LoggingTools;
import org.zalnotix.wiz.structures.WizSet;

//******************************************************************************
/**
 * JUnit tests on parsers using PSI-MI25XML format files.
 */
public class PsiMi25XMLParsersTest {

  /**
   * Runs once for the whole class, before any test, so the logging setup below applies to every
   * parse call here.
   */
  @BeforeClass
  public static void setUpBeforeClass() throws Exception {
    // Set before any parse call, because parse writes its "Parsing ... DONE" or "FAILED" status
    // lines through LoggingTools at the StatusInformation level.
    LoggingTools.setVerboseLevel(LoggingTools.VerboseLevel.Quite);
    LoggingTools.closeLog();
  }

  @AfterClass
  public static void tearDownAfterClass() throws Exception {
  }

  /**
   * No per-test fixture is needed because every test creates new parser instances;
   * PsiMi25XMLParser2 keeps its id-to-label map in a field that parse never clears, so one
   * instance reused across tests would carry labels over.
   */
  @Before
  public void setUp() throws Exception {
  }

  @After
  public void tearDown() throws Exception {
  }

  //****************************************************************************
  /**
   * Small example 1 (Caenorhabditis elegans)
   */
  @Test
  public void test_parse_1() {
    ///
    /// Get the example graph. Simple enough to inspect manually, yet has a good
    /// variety of possible situations.
    File resourceFile = TestToolbox_ExampleGraphs.getResourceFile("caere_small.xml");
    
    ///
    /// Test string based structures from XML
    EvGraph<String> g1 = new PsiMi25XMLParser1().parse(resourceFile);
    // EvGraph exposes its nodes as Node wrappers, so the checks below build EvNode values to
    // compare against.
    Set<Node<String>> nodes1;
    Set<Edge<Node<String>>> edges1;
    
    /// Test nodes exist.
    nodes1 = g1.getNodes();
    // Six nodes are expected; PsiMi25XMLParser2 adds a node for each interactor label when its
    // shortLabel closes, even before any interaction refers to it.
    assertEquals(6, nodes1.size());
    assertTrue(nodes1.contains(new EvNode<String>("tra2_caebr")));
    assertTrue(nodes1.contains(new EvNode<String>("fem3_caebr")));
    assertTrue(nodes1.contains(new EvNode<String>("tra2_caere")));
    assertTrue(nodes1.contains(new EvNode<String>("fem3_caere")));
    assertTrue(nodes1.contains(new EvNode<String>("tra2_caeel")));
    assertTrue(nodes1.contains(new EvNode<String>("fem3_caeel")));
    /// Test that all edges are present.
    edges1 = g1.getEdges();
    // Three edges, each pairing the tra2 and fem3 entries that share a suffix.
    assertEquals(3, edges1.size());
    // Edges are looked up through g1.getNode so the EvEdge is built from the graph's own node
    // objects.
    assertTrue(edges1.contains(new EvEdge<Node<String>>(g1.getNode("tra2_caebr"), g1.getNode("fem3_caebr"))));
    assertTrue(edges1.contains(new EvEdge<Node<String>>(g1.getNode("tra2_caere"), g1.getNode("fem3_caere"))));
    assertTrue(edges1.contains(new EvEdge<Node<String>>(g1.getNode("tra2_caeel"), g1.getNode("fem3_caeel"))));
    
    ///
    /// Test hypergraph based structures from XML
    OogGraph<String> g2 = new PsiMi25XMLParser2().parse(resourceFile);
    // OogGraph works on plain label strings, so nodes and edge ends here are Strings rather than
    // Node wrappers.
    Set<String> nodes2;
    Set<Edge<String>> edges2;
    
    /// Test nodes exist.
    nodes2 = g2.getNodes();
    assertEquals(6, nodes2.size());
    assertTrue(nodes2.contains("tra2_caebr"));
    assertTrue(nodes2.contains("fem3_caebr"));
    assertTrue(nodes2.contains("tra2_caere"));
    assertTrue(nodes2.contains("fem3_caere"));
    assertTrue(nodes2.contains("tra2_caeel"));
    assertTrue(nodes2.contains("fem3_caeel"));
    /// Test that all edges are present.
    edges2 = g2.getEdges();
    // PsiMi25XMLParser2 writes every pair in both directions (n1 to n2 and n2 to n1), yet three
    // edges are expected, so the graph built from that map must count the two directions as one
    // edge.
    assertEquals(3, edges2.size());
    assertTrue(edges2.contains(new EvEdge<String>("tra2_caebr", "fem3_caebr")));
    assertTrue(edges2.contains(new EvEdge<String>("tra2_caere", "fem3_caere")));
    assertTrue(edges2.contains(new EvEdge<String>("tra2_caeel", "fem3_caeel")));
  } // end method test_parse_1
  
  //****************************************************************************
  /**
   * A label that the SAX parser hands over in several pieces (around an entity).
   */
  @Test
  public void test_parse_labelInChunks() {
    // The &amp; entity inside shortLabel can make SAX call characters more than once for one
    // label; the parser appends each piece to its text buffer and reads the whole text only at the
    // closing tag, so the label must come out as tra2&fem3. The input has no interactionList, so
    // only the node is checked.
    String xml = "<entrySet><entry><interactorList><interactor id=\"1\"><names>"
        + "<shortLabel>tra2&amp;fem3</shortLabel></names></interactor></interactorList></entry></entrySet>";
    // Uses the InputStream variant of parse; "chunks.xml" becomes the graph's name instead of a
    // file name.
    EvGraph<String> g1 = new PsiMi25XMLParser1().parse(new ByteArrayInputStream(xml.getBytes()), "chunks.xml");
    assertTrue(g1.getNodes().contains(new EvNode<String>("tra2&fem3")));
    OogGraph<String> g2 = new PsiMi25XMLParser2().parse(new ByteArrayInputStream(xml.getBytes()), "chunks.xml");
    assertTrue(g2.getNodes().contains("tra2&fem3"));
  }

  //****************************************************************************
  /**
   * Small example 2 (artificial)
   */
  @Test
  public void test_parse_2() {
    ///
    /// Get the example graph. Simple enough to inspect manually, yet has a good
    /// variety of possible situations.
    File resourceFile = TestToolbox_ExampleGraphs.getResourceFile("artificial.xml");
    
    ///
    /// Test string based structures from XML
    EvGraph<String> g1 = new PsiMi25XMLParser1().parse(resourceFile);
    Set<Node<String>> nodes1;
    Set<Edge<Node<String>>> edges1;
    
    /// Test nodes exist.
    nodes1 = g1.getNodes();
    // 34 nodes named n1 to n34; the loop bound of 35 is exclusive, so all 34 are checked.
    assertEquals(34, nodes1.size());
    for (int i = 1; i < 35; ++i) {
      String id = "n" + i;
      // The id in the message shows which node is missing when an assertion fails.
      assertTrue(id+":", nodes1.contains(new EvNode<String>(id)));
    }
    /// Test that all edges are present.
    edges1 = g1.getEdges();
    // Worked sum of the groups listed below: 6 + 12 + 6 + 3 + 2 + 3 + 12 = 44.
    assertEquals(44, edges1.size());
    Set<Edge<Node<String>>> testEdges1 = new WizSet<Edge<Node<String>>>();
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n1"), g1.getNode("n2")));
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n3"), g1.getNode("n2")));
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n4"), g1.getNode("n2")));
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n5"), g1.getNode("n2")));
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n4"), g1.getNode("n6")));
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n5"), g1.getNode("n6")));
    // n9 and n10 each link to the same six nodes, 2 × 6 = 12 edges, the full cross product the
    // parser builds between every bait and every prey of one interaction.
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n9"), g1.getNode("n7")));
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n9"), g1.getNode("n8")));
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n9"), g1.getNode("n11")));
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n9"), g1.getNode("n12")));
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n9"), g1.getNode("n13")));
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n9"), g1.getNode("n14")));
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n10"), g1.getNode("n7")));
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n10"), g1.getNode("n8")));
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n10"), g1.getNode("n11")));
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n10"), g1.getNode("n12")));
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n10"), g1.getNode("n13")));
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n10"), g1.getNode("n14")));
    // n15 to n18 form all 4·3/2 = 6 pairs, the shape the parser yields when an interaction has no
    // bait or no prey, since each participant is then linked to every one added before it.
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n15"), g1.getNode("n16")));
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n15"), g1.getNode("n17")));
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n15"), g1.getNode("n18")));
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n16"), g1.getNode("n17")));
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n16"), g1.getNode("n18")));
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n17"), g1.getNode("n18")));
    // A star of three edges around n22.
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n22"), g1.getNode("n19")));
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n22"), g1.getNode("n20")));
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n22"), g1.getNode("n21")));
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n24"), g1.getNode("n25")));
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n24"), g1.getNode("n26")));
    // n31 links to n28, n29 and n33, while n27, n30, n32 and n34 each link to n29, n31 and n33,
    // giving 3 + 4 × 3 = 15 edges.
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n31"), g1.getNode("n28")));
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n31"), g1.getNode("n29")));
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n31"), g1.getNode("n33")));
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n27"), g1.getNode("n29")));
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n27"), g1.getNode("n31")));
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n27"), g1.getNode("n33")));
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n30"), g1.getNode("n29")));
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n30"), g1.getNode("n31")));
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n30"), g1.getNode("n33")));
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n32"), g1.getNode("n29")));
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n32"), g1.getNode("n31")));
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n32"), g1.getNode("n33")));
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n34"), g1.getNode("n29")));
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n34"), g1.getNode("n31")));
    testEdges1.add(new EvEdge<Node<String>>(g1.getNode("n34"), g1.getNode("n33")));
    // Guards the expected list itself: a repeated pair would collapse in the set and drop the size
    // below 44.
    assertEquals(44, testEdges1.size());
    /// Check that all edges in the XML file are tested.
    for (Edge<Node<String>> e : testEdges1) {
      // Each matched edge is removed, so whatever is left afterwards is an edge the test did not
      // expect; edges1 is changed here and is not used again after the loop.
      assertTrue("e", edges1.contains(e));
      edges1.remove(e);
    }
    // An empty remainder shows the parsed graph holds no edges beyond the 44 listed.
    assertTrue(edges1.isEmpty());
    
    /// Check that getNeighbors works
    assertTrue(g1.getNeighbors(g1.getNode("n23")).isEmpty());
    
    
    ///
    /// Test hypergraph based structures from XML
    OogGraph<String> g2 = new PsiMi25XMLParser2().parse(resourceFile);
    Set<String> nodes2;
    Set<Edge<String>> edges2;
    
    /// Test nodes exist.
    nodes2 = g2.getNodes();
    // The count includes n23, which takes part in no edge and appears only because each
    // interactor's label is registered as a node when read.
    assertEquals(34, nodes2.size());
    for (int i = 1; i < 35; ++i) {
      String id = "n" + i;
      assertTrue(id+":", nodes2.contains(id));
    }
    /// Test that all edges are present.
    edges2 = g2.getEdges();
    // Same 44 pairs as for the first reader; with both directions stored by the parser, this again
    // expects one edge per pair.
    assertEquals(44, edges2.size());
    Set<Edge<String>> testEdges2 = new WizSet<Edge<String>>();
    testEdges2.add(new EvEdge<String>("n1", "n2"));
    testEdges2.add(new EvEdge<String>("n3", "n2"));
    testEdges2.add(new EvEdge<String>("n4", "n2"));
    testEdges2.add(new EvEdge<String>("n5", "n2"));
    testEdges2.add(new EvEdge<String>("n4", "n6"));
    testEdges2.add(new EvEdge<String>("n5", "n6"));
    testEdges2.add(new EvEdge<String>("n9", "n7"));
    testEdges2.add(new EvEdge<String>("n9", "n8"));
    testEdges2.add(new EvEdge<String>("n9", "n11"));
    testEdges2.add(new EvEdge<String>("n9", "n12"));
    testEdges2.add(new EvEdge<String>("n9", "n13"));
    testEdges2.add(new EvEdge<String>("n9", "n14"));
    testEdges2.add(new EvEdge<String>("n10", "n7"));
    testEdges2.add(new EvEdge<String>("n10", "n8"));
    testEdges2.add(new EvEdge<String>("n10", "n11"));
    testEdges2.add(new EvEdge<String>("n10", "n12"));
    testEdges2.add(new EvEdge<String>("n10", "n13"));
    testEdges2.add(new EvEdge<String>("n10", "n14"));
    testEdges2.add(new EvEdge<String>("n15", "n16"));
    testEdges2.add(new EvEdge<String>("n15", "n17"));
    testEdges2.add(new EvEdge<String>("n15", "n18"));
    testEdges2.add(new EvEdge<String>("n16", "n17"));
    testEdges2.add(new EvEdge<String>("n16", "n18"));
    testEdges2.add(new EvEdge<String>("n17", "n18"));
    testEdges2.add(new EvEdge<String>("n22", "n19"));
    testEdges2.add(new EvEdge<String>("n22", "n20"));
    testEdges2.add(new EvEdge<String>("n22", "n21"));
    testEdges2.add(new EvEdge<String>("n24", "n25"));
    testEdges2.add(new EvEdge<String>("n24", "n26"));
    testEdges2.add(new EvEdge<String>("n31", "n28"));
    testEdges2.add(new EvEdge<String>("n31", "n29"));
    testEdges2.add(new EvEdge<String>("n31", "n33"));
    testEdges2.add(new EvEdge<String>("n27", "n29"));
    testEdges2.add(new EvEdge<String>("n27", "n31"));
    testEdges2.add(new EvEdge<String>("n27", "n33"));
    testEdges2.add(new EvEdge<String>("n30", "n29"));
    testEdges2.add(new EvEdge<String>("n30", "n31"));
    testEdges2.add(new EvEdge<String>("n30", "n33"));
    testEdges2.add(new EvEdge<String>("n32", "n29"));
    testEdges2.add(new EvEdge<String>("n32", "n31"));
    testEdges2.add(new EvEdge<String>("n32", "n33"));
    testEdges2.add(new EvEdge<String>("n34", "n29"));
    testEdges2.add(new EvEdge<String>("n34", "n31"));
    testEdges2.add(new EvEdge<String>("n34", "n33"));
    // Same duplicate guard as for the first reader's list.
    assertEquals(44, testEdges2.size());
    /// Check that all edges in the XML file are tested.
    for (Edge<String> e : testEdges2) {
      // The edge printed in the message shows which expected pair is missing.
      assertTrue(e+":", edges2.contains(e));
      edges2.remove(e);
    }
    // Zero remaining edges means the second reader produced nothing beyond the listed pairs
    // either.
    assertEquals(0, edges2.size());
    
    /// Check that getNeighbors works
    assertEquals(0, g2.getNeighbors("n23").size());

  } // end method test_parse_2

} // end class PsiMi25XMLParsersTest
