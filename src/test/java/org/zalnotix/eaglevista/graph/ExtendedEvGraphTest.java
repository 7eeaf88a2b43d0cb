package org.zalnotix.eaglevista.graph;

import java.util.Collections;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;
import org.zalnotix.wiz.structures.WizSet;

public class ExtendedEvGraphTest {

	/**
	 * The bulk calls that the graph forbids throw; those that EvGraph's own addPowerNode and remNode
	 * make do their work; a completeness asked before any update is unknown (-1).
	 */
	@Test
	public void bulkCallsThrowOrServeTheSingleCallsThatNeedThem() {
		ExtendedEvGraph<String> g = new ExtendedEvGraph<>("test");
		Node<String> a = new EvNode<>("a"), b = new EvNode<>("b"), c = new EvNode<>("c");
		Set<Edge<Node<String>>> edges = Collections.<Edge<Node<String>>>singleton(new EvEdge<>(a, b));
		Assert.assertEquals(-1, g.getCompleteness(new EvEdge<>(a, b)), 0);
		try {
			g.addEdges(edges);
			Assert.fail("addEdges is not for this graph");
		} catch (UnsupportedOperationException e) {
			Assert.assertEquals(0, g.getEdges().size());
		}

		// addPowerNode that adds its new nodes goes through addNodes
		Set<Node<String>> children = new WizSet<>();
		children.add(a);
		children.add(b);
		Assert.assertNotNull(g.addPowerNode("ab", children, true, false));
		Assert.assertTrue(g.containsNode(a) && g.containsNode(b));

		// remNode drops the node's edges through remEdges
		Assert.assertTrue(g.addEdge(a, c, 1.0, true));
		Assert.assertTrue(g.remNode(c));
		Assert.assertEquals(0, g.getEdges().size());
	}
}
