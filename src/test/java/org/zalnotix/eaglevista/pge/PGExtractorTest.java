/*
 * Checks power graph extraction on the example modules network and the edge comparison that judges
 * its result. The first test loads the network as an OogGraph, clusters it hierarchically and
 * requires the result to cover the same underlying edges as the input before counting power nodes
 * and edge kinds. The second test builds two graphs that differ by one edge to show the comparison
 * reports them as different.
 */
package org.zalnotix.eaglevista.pge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.zalnotix.eaglevista.graph.EvGraph;
import org.zalnotix.eaglevista.graph.EvNode;
import org.zalnotix.eaglevista.graph.OogGraph;
import org.zalnotix.eaglevista.io.GraphFileReader3;
import org.zalnotix.eaglevista.pge.PGExtractor.PoweredgeConfidenceMethod;
import org.zalnotix.eaglevista.toolbox.EvGraphToolBox;

/**
 * Tests the power graph extraction on an {@link org.zalnotix.eaglevista.graph.IntGraphAccess}.
 */
public class PGExtractorTest {

	@Test
	public void hierarchicalNodeClusteringOnIntGraphAccess() {
		OogGraph<String> g = GraphFileReader3.loadGraph(new File("example/modules.sif"), true);
		OogGraph<String> pg = PGExtractor.hierarchicalNodeClustering_(g, true, true, false, 0.0, true,
				null, null, null, true, PoweredgeConfidenceMethod.AVG, true);
		// This runs before the counts, so the counts are only checked on a power graph that
		// expands back to the input's edges.
		assertTrue(EvGraphToolBox.equalUnderlyingGraph(g, pg, true));
		// the clique A1..A5, the bicliques B x C and D x E, and four single edges
		assertEquals(5, pg.getNumberOfBubbles());
		// The clique A1..A5 gives the single reflexive power edge, and the bicliques B x C and D x
		// E give the two power edges checked next.
		assertEquals(1, pg.getNumberOfReflexivePowerEdges());
		assertEquals(2, pg.getNumberOfPowerEdges());
		assertEquals(4, pg.getNumberOfNonPowerEdges());
	}

	@Test
	public void equalUnderlyingGraphSeesAnEdgeOnlyInTheSecondGraph() {
		EvGraph<String> g1 = new EvGraph<String>("g1");
		g1.addNode(new EvNode<String>("A"));
		g1.addNode(new EvNode<String>("B"));
		EvGraph<String> g2 = new EvGraph<String>("g2");
		// Only g2 has the edge A-B, while g1 holds the same two nodes without it, so the
		// comparison must fail even though every edge of g1 is in g2.
		g2.addEdge(new EvNode<String>("A"), new EvNode<String>("B"), 1, true);
		assertFalse(EvGraphToolBox.equalUnderlyingGraph(g1, g2, false));
	}
}
