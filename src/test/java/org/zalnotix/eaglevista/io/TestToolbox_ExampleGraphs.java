/*
 * Builds small example graphs from four static description maps and checks that two graphs are
 * equivalent, with the strictness set by a graph file extension. Call prepareGraphDescription
 * first: it clears the neighbourhood, power-node, power-node confidence and power-edge maps and
 * refills them. prepareEvGraph and prepareFastaEvGraph then read those maps to build an EvGraph or
 * an OogGraph. The two compare methods assert that nodes, edges and hierarchy match, returning
 * early for SIF, EDG and BBL and checking coordinates last. Because the maps are static and
 * shared, only one description exists at a time.
 */
package org.zalnotix.eaglevista.io;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Assert;
import org.zalnotix.eaglevista.graph.Edge;
import org.zalnotix.eaglevista.graph.EvEdge;
import org.zalnotix.eaglevista.graph.EvGraph;
import org.zalnotix.eaglevista.graph.EvNode;
import org.zalnotix.eaglevista.graph.Node;
import org.zalnotix.eaglevista.graph.OogGraph;
import org.zalnotix.eaglevista.graph.PowerGraph;
import org.zalnotix.eaglevista.graph.SimpleEdge;
import org.zalnotix.eaglevista.graph.StringNodeFactory;
import org.zalnotix.wiz.io.LoggingTools;
import org.zalnotix.wiz.structures.WizMap;
import org.zalnotix.wiz.structures.WizMapMap;
import org.zalnotix.wiz.structures.WizSet;
import org.zalnotix.wiz.structures.WizSetMap;

public class TestToolbox_ExampleGraphs {

	/**
	 * Adjacency description: node id to neighbour id to edge confidence. A key mapped to a null
	 * inner map declares a node with no edges, as X, Y and Z are in case 3.
	 */
	private static WizMapMap<String, String, Double> mNbrhd = new WizMapMap<String, String, Double>();

	/**
	 * Power node id to the set of node ids it groups.
	 */
	private static WizSetMap<String, String> mPN = new WizSetMap<String, String>();

	/**
	 * Confidence per power node. Power nodes without an entry here are never given one by the
	 * builders.
	 */
	private static WizMap<String, Double> mPNConf = new WizMap<String, Double>();

	/**
	 * Power edges: source id to target id to confidence. Either end may be a power node id.
	 */
	private static WizMapMap<String, String, Double> mPE = new WizMapMap<String, String, Double>();

	/**
	 * gets a file relatively to the resource location of PsiMi25XMLParsersTest
	 * 
	 * @param pResourcePath
	 *            the path relative to the resource folder
	 * @return the resource file
	 */
	public static final File getResourceFile(String pResourcePath) {
		// Class.getResource resolves the path against the package of PsiMi25XMLParsersTest, or
		// against the classpath root when it starts with a slash. A missing resource gives a null
		// URL, which fails on the next call rather than reaching the null return.
		URL resourceURL = PsiMi25XMLParsersTest.class.getResource(pResourcePath);
		URI resourceURI;
		try {
			resourceURI = resourceURL.toURI();
		} catch (URISyntaxException e1) {
			System.err.println("Problems getting resource file: " + pResourcePath);
			e1.printStackTrace();
			return null;
		}
		// The File(URI) constructor accepts only file: URIs. Resources must therefore lie on the
		// file system, not inside a jar.
		File resourceFile = new File(resourceURI);
		return resourceFile;
	}

	/**
	 * gets a file relatively to the resource folder. The path is relative to
	 * the location of the class specified
	 * 
	 * @param pClass
	 *            the class that underlies the path
	 * @param pResourcePath
	 *            the path relative to the resource folder
	 * @return the resource file
	 */
	public static final File getResourceFile(Class<?> pClass, String pResourcePath) {
		// Same resolution as the overload above, but relative to the package of pClass.
		URL resourceURL = pClass.getResource(pResourcePath);
		URI resourceURI;
		try {
			resourceURI = resourceURL.toURI();
		} catch (URISyntaxException e1) {
			System.err.println("Problems getting resource file: " + pResourcePath);
			e1.printStackTrace();
			return null;
		}
		File resourceFile = new File(resourceURI);
		return resourceFile;
	}

	protected static final File getTempFile(String pSuffix) {
		File file = null;
		try {
			// The prefix is fixed and the caller chooses the suffix, such as a graph file
			// extension. On IOException the method returns null, so callers must check for it.
			file = File.createTempFile("testgraph", pSuffix);
		} catch (IOException e) {
			System.err.println("Problems creating temp file");
		}
		return file;
	}

	protected static final EvGraph<String> prepareEvGraph() {
		EvGraph<String> g = new EvGraph<String>("Source");

		// All nodes are added before any edge so that getNode can resolve both endpoints. Keys
		// with a null neighbourhood still become nodes.
		for (String s : mNbrhd.keySet()) {
			g.addNode(new EvNode(s));
		}
		for (String s : mNbrhd.keySet()) {
			Map<String, Double> nbrs = mNbrhd.get(s);
			// Skips the isolated nodes declared with a null inner map. Each directed entry is
			// passed on, so a symmetric description calls addEdge once for each direction.
			if (nbrs != null) {
				for (String n : mNbrhd.get(s).keySet()) {
					g.addEdge(g.getNode(s), g.getNode(n), mNbrhd.get(s, n));
				}
			}
		}

		// Power nodes are built only after the plain nodes exist, because their member ids are
		// resolved through getNode.
		for (String id : mPN.keySet()) {
			Set<String> descendants = mPN.get(id);
			Set<Node<String>> descs = new WizSet<Node<String>>();
			for (String d : descendants) {
				descs.add(g.getNode(d));
			}
			// Asserts that the created power node carries exactly the requested id. The confidence
			// and power-edge steps below look it up by that id.
			Assert.assertEquals(id, g.addPowerNode(id, descs).getID());
			if (mPNConf.containsKey(id)) {
				Node<String> n = g.getNode(id);
				n.setConfidence(mPNConf.get(id));
			}
		}

		// Runs after the power nodes because endpoints may be power nodes, such as A to Pn1 in
		// case 1 or the self edge Pn0 to Pn0 in case 2.
		for (String id1 : mPE.keySet()) {
			for (String id2 : mPE.keySet(id1)) {
				g.addPowerEdge(new EvEdge<Node<String>>(g.getNode(id1), g.getNode(id2), mPE.get(id1, id2)));
			}
		}

		return g;
	}

	protected static final OogGraph<String> prepareFastaEvGraph() {
		// Takes the neighbourhood map directly, with a StringNodeFactory for the nodes. Power
		// nodes are passed as id sets instead of node objects.
		OogGraph<String> g = new OogGraph<String>("Source", mNbrhd, new StringNodeFactory());

		for (String id : mPN.keySet()) {
			Set<String> descendants = mPN.get(id);
			Assert.assertEquals(id, g.addPowerNode(id, descendants));

			if (mPNConf.containsKey(id)) {
				g.setConfidence(id, mPNConf.get(id));
			}
		}

		for (String id1 : mPE.keySet()) {
			for (String id2 : mPE.keySet(id1)) {
				// Here addPowerEdge reports success as a boolean, and a rejected power edge fails
				// the test.
				Assert.assertTrue(g.addPowerEdge(new EvEdge<String>(id1, id2, mPE.get(id1, id2))));
			}
		}

		return g;
	}

	/**
	 * Selects one of four descriptions. Any other value leaves all four maps empty, which gives an
	 * empty graph.
	 */
	public static void prepareGraphDescription(int pWhich) {

		// The maps are static, so without clearing them a previous description's entries would
		// leak into this one.
		mNbrhd.clear();
		mPN.clear();
		mPNConf.clear();
		mPE.clear();

		switch (pWhich) {
		// A star centred on A: B at confidence 0.8, and C, D and E at 1.0.
		case 0:
			mNbrhd.put("A", "B", 0.8);
			mNbrhd.put("B", "A", 0.8);

			mNbrhd.put("A", "C", 1d);
			mNbrhd.put("C", "A", 1d);

			mNbrhd.put("A", "D", 1d);
			mNbrhd.put("D", "A", 1d);

			mNbrhd.put("A", "E", 1d);
			mNbrhd.put("E", "A", 1d);
			break;
		
		// The same star, plus three power nodes with confidences. Pn2 covers the members of both
		// Pn0 and Pn1. One power edge, at 0.5, links A to Pn1.
		case 1:
			mNbrhd.put("A", "B", 0.8);
			mNbrhd.put("B", "A", 0.8);
			
			mNbrhd.put("A", "C", 1d);
			mNbrhd.put("C", "A", 1d);
			
			mNbrhd.put("A", "D", 1d);
			mNbrhd.put("D", "A", 1d);
			
			mNbrhd.put("A", "E", 1d);
			mNbrhd.put("E", "A", 1d);
			
			mPN.put("Pn0", new WizSet<String>("B", "C"));
			mPN.put("Pn1", new WizSet<String>("D", "E"));
			mPN.put("Pn2", new WizSet<String>("B", "C", "D", "E"));
			
			mPNConf.put("Pn0", 0.3);
			mPNConf.put("Pn1", 0.6);
			mPNConf.put("Pn2", 0.4);
			
			mPE.put("A", "Pn1", 0.5);
			break;

		case 2:
			// Power nodes over ids from the case 3 neighbourhood. Pn0 lies inside Pn1. Pn4 groups
			// the isolated X and Y and gets no confidence. Pn3 is given 5.2.
			mPN.put("Pn0", new WizSet<String>("A", "B"));
			mPN.put("Pn1", new WizSet<String>("A", "B", "C"));
			mPN.put("Pn2", new WizSet<String>("E", "F"));
			mPN.put("Pn3", new WizSet<String>("G", "H"));
			mPN.put("Pn4", new WizSet<String>("X", "Y"));
			
			mPNConf.put("Pn0", 0.3);
			mPNConf.put("Pn1", 0.6);
			mPNConf.put("Pn2", 0.4);
			mPNConf.put("Pn3", 5.2);

			mPE.put("Pn0", "Pn0", 0.5);
			mPE.put("Pn2", "Pn3", 0.5);
			// falls through to add the neighbourhood of case 3
		case 3:
			mNbrhd.put("A", "B", 0.8);
			mNbrhd.put("B", "A", 0.8);
			
			mNbrhd.put("A", "C", 1d);
			mNbrhd.put("C", "A", 1d);
			
			mNbrhd.put("A", "D", 1d);
			mNbrhd.put("D", "A", 1d);
			
			mNbrhd.put("B", "C", 0.8);
			mNbrhd.put("C", "B", 0.8);
			
			mNbrhd.put("B", "D", 0.8);
			mNbrhd.put("D", "B", 0.8);
			
			mNbrhd.put("C", "D", 0.8);
			mNbrhd.put("D", "C", 0.8);
			
			mNbrhd.put("E", "G", 1d);
			mNbrhd.put("G", "E", 1d);
			
			mNbrhd.put("E", "H", 1d);
			mNbrhd.put("H", "E", 1d);
			
			mNbrhd.put("E", "I", 1d);
			mNbrhd.put("I", "E", 1d);
			
			mNbrhd.put("F", "G", 1d);
			mNbrhd.put("G", "F", 1d);
			
			mNbrhd.put("F", "H", 1d);
			mNbrhd.put("H", "F", 1d);
			
			mNbrhd.put("F", "I", 1d);
			mNbrhd.put("I", "F", 1d);
			
			mNbrhd.put("X", null);
			mNbrhd.put("Y", null);
			mNbrhd.put("Z", null);
			break;
		}
	}

	/**
	 * Both graphs share node and edge types, so their elements are compared with equals. Graph 2
	 * nodes are found through the toString of graph 1 nodes. Checks grow with the format: SIF
	 * covers nodes, edges and neighbours; EDG adds non-power edge confidences; BBL adds hierarchy,
	 * bubbles, per-node edge sets and counts; other formats add coordinates.
	 */
	protected static <NT, ET extends SimpleEdge<NT>> void compareGraphs(final PowerGraph<NT, ET, String> pGraph1,
			final PowerGraph<NT, ET, String> pGraph2, final GraphFileReaderToolbox.Ext pExt) {
		// very basic
		Assert.assertEquals(pGraph1.getNodes(), pGraph2.getNodes());
		Assert.assertEquals(pGraph1.getEdges(), pGraph2.getEdges());
		for (NT n : pGraph1.getNodes()) {
			NT n2 = pGraph2.getNode(n.toString());
			Assert.assertEquals(n + ":", pGraph1.getNeighbors(n), pGraph2.getNeighbors(n2));
		}
		if (pExt == GraphFileReaderToolbox.Ext.SIF) {
			// no more tests
			return;
		}

		Set<ET> npe1 = pGraph1.getNonPowerEdges();
		Set<ET> npe2 = pGraph2.getNonPowerEdges();
		// Each call maps the edges also present in the other set to its own graph's confidence.
		// The two maps are equal only if every shared edge has the same confidence. For example,
		// A-B at 0.8 versus 1.0 fails.
		Assert.assertEquals(getConfidences(npe1, npe2), getConfidences(npe2, npe1));

		if (pExt == GraphFileReaderToolbox.Ext.EDG) {
			// no more tests
			return;
		}

		// stricter
		Assert.assertEquals(pGraph1.getAllNodes(), pGraph2.getAllNodes());
		Assert.assertEquals(pGraph1.getBubbles(), pGraph2.getBubbles());
		Assert.assertEquals(pGraph1.getPowerNodes(), pGraph2.getPowerNodes());
		Assert.assertEquals(pGraph1.getCliques(), pGraph2.getCliques());

		Set<ET> pe1 = pGraph1.getNonPowerEdges();
		Set<ET> pe2 = pGraph2.getNonPowerEdges();
		Assert.assertEquals(pe1, pe2);
		Assert.assertEquals(npe1, npe2);

		for (NT n : pGraph1.getNodes()) {
			NT n2 = pGraph2.getNode(n.toString());
			Assert.assertEquals(pGraph1.getPGEdges(n), pGraph2.getPGEdges(n2));
			Assert.assertEquals(pGraph1.getPowerEdges(n), pGraph2.getPowerEdges(n2));
			Assert.assertEquals(pGraph1.getNonPowerEdges(n), pGraph2.getNonPowerEdges(n2));

			Assert.assertEquals(pGraph1.hasParent(n), pGraph2.hasParent(n2));
			Assert.assertEquals(pGraph1.getParent(n), pGraph2.getParent(n2));

			Assert.assertEquals(pGraph1.hasChildren(n), pGraph2.hasChildren(n2));
			Assert.assertEquals(pGraph1.getChildren(n), pGraph2.getChildren(n2));
			Assert.assertEquals(pGraph1.getDescendants(n), pGraph2.getDescendants(n2));
			Assert.assertEquals(pGraph1.getLeafDescendants(n), pGraph2.getLeafDescendants(n2));

			Assert.assertEquals(pGraph1.getLeafs(n), pGraph2.getLeafs(n2));

			Assert.assertEquals(pGraph1.getNumberOfChildren(n), pGraph2.getNumberOfChildren(n2));
			Assert.assertEquals(pGraph1.getNumberOfDescendants(n), pGraph2.getNumberOfDescendants(n2));
			Assert.assertEquals(pGraph1.getNumberOfLeafDescendants(n), pGraph2.getNumberOfLeafDescendants(n2));
			Assert.assertEquals(pGraph1.getNumberOfLeafs(n), pGraph2.getNumberOfLeafs(n2));
		}

		for (NT n : pGraph1.getBubbles()) {
			NT n2 = pGraph2.getNode(n.toString());
			// Bubble confidences are compared within 0.00005 instead of exactly.
			Assert.assertEquals(n.toString() + ":", pGraph1.getConfidence(n), pGraph2.getConfidence(n2), 0.00005);
		}

		// edges again
		Assert.assertEquals(getConfidences(npe1, npe2), getConfidences(npe2, npe1));

		if (pExt == GraphFileReaderToolbox.Ext.BBL) {
			// no more tests
			return;
		}

		// Coordinates are compared only when both graphs have them enabled, and then exactly, with
		// a delta of 0.0.
		if (!pGraph1.getCoordinatesEnabled() || !pGraph2.getCoordinatesEnabled()) {
			return;
		}

		for (NT n : pGraph1.getNodes()) {
			NT n2 = pGraph2.getNode(n.toString());

			Assert.assertEquals(pGraph1.getX(n), pGraph2.getX(n2), 0.0);
			Assert.assertEquals(pGraph1.getY(n), pGraph2.getY(n2), 0.0);
			Assert.assertEquals(pGraph1.getR(n), pGraph2.getR(n2), 0.0);
		}
	}

	/**
	 * @param pIgnoreReflexiveEdges flag to decide whether reflexive edges should be counted, reported
	 * and excluded from the comparison
	 */
	protected static <NT1, ET1 extends SimpleEdge<NT1>, NT2, ET2 extends SimpleEdge<NT2>> void compareGraphsWithDifferentElementTypes(
			final PowerGraph<NT1, ET1, String> pGraph1, final PowerGraph<NT2, ET2, String> pGraph2,
			final GraphFileReaderToolbox.Ext pExt, boolean pIgnoreReflexiveEdges) {
		// very basic
		Set<String> nodes1 = getNodes(pGraph1.getNodes());
		// Everything is reduced to string ids and EvEdge<String> values, so graphs with different
		// node and edge types can be compared.
		Set<String> nodes2 = getNodes(pGraph2.getNodes());
		Assert.assertEquals(nodes1, nodes2);
		// reference wrapper
		int[] nRE = (pIgnoreReflexiveEdges) ? new int[1] : null;
		
		// A non-null nRE makes getEdges drop reflexive edges and write their count to index 0.
		// Each call overwrites that count, so each log line reports only the call just before it.
		Set<Edge<String>> edges1 = getEdges(pGraph1.getEdges(), nRE);
		if (pIgnoreReflexiveEdges)
			LoggingTools.P(nRE[0], "reflexive edges in graph 1 (" + pGraph1.getSource() + ")");
		
		Set<Edge<String>> edges2 = getEdges(pGraph2.getEdges(), nRE);
		if (pIgnoreReflexiveEdges)
			LoggingTools.P(nRE[0], "reflexive edges in graph 2 (" + pGraph2.getSource() + ")");

		Assert.assertEquals(edges1, edges2);

		for (NT1 n : pGraph1.getNodes()) {
			NT2 n2 = pGraph2.getNode(n.toString());
			// When reflexive edges are ignored, the node itself is removed from its own neighbour
			// set, since a self loop lists it as its own neighbour.
			Assert.assertEquals(getNodes(pGraph1.getNeighbors(n), (pIgnoreReflexiveEdges) ? n.toString() : null),
					getNodes(pGraph2.getNeighbors(n2), (pIgnoreReflexiveEdges) ? n2.toString() : null));
		}
		if (pExt == GraphFileReaderToolbox.Ext.SIF) {
			// no more tests
			return;
		}

		// Collected before the EDG exit, but compared only further down on the stricter path.
		Set<Edge<String>> npe1 = getEdges(pGraph1.getNonPowerEdges(), nRE);
		Set<Edge<String>> npe2 = getEdges(pGraph2.getNonPowerEdges(), nRE);

		if (pExt == GraphFileReaderToolbox.Ext.EDG) {
			// no more tests
			return;
		}

		// stricter
		Assert.assertEquals(getNodes(pGraph1.getAllNodes()), getNodes(pGraph2.getAllNodes()));
		Set<String> bubbles1 = getNodes(pGraph1.getBubbles());
		Set<String> bubbles2 = getNodes(pGraph2.getBubbles());
		Set<Edge<String>> pe1 = getEdges(pGraph1.getPowerEdges(), nRE);
		Set<Edge<String>> pe2 = getEdges(pGraph2.getPowerEdges(), nRE);

		Assert.assertEquals(bubbles1, bubbles2);
		Assert.assertEquals(getNodes(pGraph1.getPowerNodes()), getNodes(pGraph2.getPowerNodes()));
		Assert.assertEquals(getNodes(pGraph1.getCliques()), getNodes(pGraph2.getCliques()));

		Assert.assertEquals(pe1, pe2);
		Assert.assertEquals(npe1, npe2);

		for (String n : nodes1) {
			NT1 n1 = pGraph1.getNode(n);
			NT2 n2 = pGraph2.getNode(n);
			Assert.assertEquals(getEdges(pGraph1.getPGEdges(n1), nRE), getEdges(pGraph2.getPGEdges(n2), nRE));
			Assert.assertEquals(getEdges(pGraph1.getPowerEdges(n1), nRE), getEdges(pGraph2.getPowerEdges(n2), nRE));
			Assert.assertEquals(getEdges(pGraph1.getNonPowerEdges(n1), nRE), getEdges(pGraph2.getNonPowerEdges(n2), nRE));

			boolean hasP1 = pGraph1.hasParent(n1);
			Assert.assertEquals(hasP1, pGraph2.hasParent(n2));
			NT1 p1 = pGraph1.getParent(n1);
			NT2 p2 = pGraph2.getParent(n2);
			// Parents are matched by id. A node without a parent must have null on both sides.
			if (hasP1) {
				Assert.assertEquals(p1.toString(), p2.toString());
			} else {
				Assert.assertNull(p1);
				Assert.assertNull(p2);
			}

			Assert.assertEquals(pGraph1.hasChildren(n1), pGraph2.hasChildren(n2));
			Assert.assertEquals(getNodes(pGraph1.getChildren(n1)), getNodes(pGraph2.getChildren(n2)));
			Assert.assertEquals(getNodes(pGraph1.getDescendants(n1)), getNodes(pGraph2.getDescendants(n2)));
			Assert.assertEquals(getNodes(pGraph1.getLeafDescendants(n1)), getNodes(pGraph2.getLeafDescendants(n2)));

			Assert.assertEquals(getNodes(pGraph1.getLeafs(n1)), getNodes(pGraph2.getLeafs(n2)));

			Assert.assertEquals(pGraph1.getNumberOfChildren(n1), pGraph2.getNumberOfChildren(n2));
			Assert.assertEquals(pGraph1.getNumberOfDescendants(n1), pGraph2.getNumberOfDescendants(n2));
			Assert.assertEquals(pGraph1.getNumberOfLeafDescendants(n1), pGraph2.getNumberOfLeafDescendants(n2));
			Assert.assertEquals(pGraph1.getNumberOfLeafs(n1), pGraph2.getNumberOfLeafs(n2));
		}

		for (String b : bubbles1) {
			NT1 b1 = pGraph1.getNode(b);
			NT2 b2 = pGraph2.getNode(b);
			Assert.assertEquals(b + ":", pGraph1.getConfidence(b1), pGraph2.getConfidence(b2), 0.00005);
		}

		// edges again
		Assert.assertEquals(getConfidences(pe1, pe2), getConfidences(pe2, pe1));

		if (pExt == GraphFileReaderToolbox.Ext.BBL) {
			// no more tests
			return;
		}

		if (!pGraph1.getCoordinatesEnabled() || !pGraph2.getCoordinatesEnabled()) {
			return;
		}

		// Iterates the string ids of graph 1. Equality of the node id sets was asserted at the
		// start, so every id resolves in both graphs.
		for (String n : nodes1) {
			NT1 n1 = pGraph1.getNode(n);
			NT2 n2 = pGraph2.getNode(n);

			Assert.assertEquals(n + ":", pGraph1.getX(n1), pGraph2.getX(n2), 0.0);
			Assert.assertEquals(n + ":", pGraph1.getY(n1), pGraph2.getY(n2), 0.0);
			Assert.assertEquals(n + ":", pGraph1.getR(n1), pGraph2.getR(n2), 0.0);
		}
	}

	/**
	 * Maps each element to its toString. Elements whose strings coincide collapse into one entry.
	 */
	private static final <NT> Set<String> getNodes(final Set<NT> pNodes) {
		Set<String> nodes = new HashSet<>();
		for (NT n : pNodes) {
			nodes.add(n.toString());
		}
		return nodes;
	}
	/**
	 * A null pIgnoredNode keeps every element. Otherwise the element whose string equals it is
	 * left out.
	 */
	private static final <NT> Set<String> getNodes(final Set<NT> pNodes, String pIgnoredNode) {
		Set<String> nodes = new HashSet<>();
		for (NT n : pNodes) {
			String str = n.toString();
			if (pIgnoredNode != null && pIgnoredNode.equals(str))
				continue;

			nodes.add(str);
		}
		return nodes;
	}

	/**
	 * Rebuilds each edge from its endpoint strings and confidence. With a non-null array, self
	 * loops are counted and dropped. For example, A-B, A-A and Pn0-Pn0 yield just {A-B}, with 2
	 * stored at index 0.
	 */
	private static final <NT, ET extends SimpleEdge<NT>> Set<Edge<String>> getEdges(final Set<ET> pEdges,
			int[] outReflexiveEdges) {
		int numberOfRefelxiveEdges = 0;
		Set<Edge<String>> edges = new HashSet<Edge<String>>();
		for (ET e : pEdges) {
			String s = e.getSource().toString();
			String t = e.getTarget().toString();
			if (outReflexiveEdges != null && s.equals(t)) {
				// this edge is reflexive and we have this flag on -> ignore it
				numberOfRefelxiveEdges++;
			}
			else
				edges.add(new EvEdge<String>(s, t, e.getConfidence()));			
		}
		if (outReflexiveEdges != null)
			outReflexiveEdges[0] = numberOfRefelxiveEdges;
		return edges;
	}

	/**
	 * Keeps only the edges of pEdges that pFilter also contains, keyed by the edge and valued by
	 * its confidence taken from pEdges.
	 */
	private static final <NT, ET extends SimpleEdge<NT>> Map<ET, Double> getConfidences(final Set<ET> pEdges,
			final Set<ET> pFilter) {
		Map<ET, Double> confidences = new WizMap<ET, Double>();
		for (ET e : pEdges) {
			if (pFilter.contains(e)) {
				confidences.put(e, e.getConfidence());
			}
		}
		return confidences;
	}
}
