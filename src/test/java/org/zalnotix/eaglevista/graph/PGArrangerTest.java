/*
 * Loads a small power graph from an inline BBL string and runs PGArranger on it briefly. It then
 * checks that the layout gave all eight nodes distinct positions. It also checks that each of the
 * three power nodes ends with a radius above the default node radius.
 */
package org.zalnotix.eaglevista.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.zalnotix.eaglevista.io.GraphFileReader1;

/**
 * The layout of an EvGraph (the arranger of GraphImageFactory.sifToPng).
 */
public class PGArrangerTest {

	/** All nodes start at (0,0) with radius 20; the layout spreads the 8 nodes and widens the 3 power nodes. */
	@Test
	public void layoutSetsTheCoordinatesAndRadiiOfTheEvGraph() throws Exception {
		// Eight plain nodes are grouped into power nodes P1, P2 and P3, with an edge from P1 to
		// P2, a loop on P3 and an edge from D to E.
		final String bbl = "#BBL-1.0\nNODE\tA\nNODE\tB\nNODE\tC\nNODE\tD\nNODE\tE\nNODE\tF\nNODE\tG\nNODE\tH\n"
			+ "IN\tA\tP1\nIN\tB\tP1\nIN\tC\tP2\nIN\tD\tP2\nIN\tE\tP3\nIN\tF\tP3\nIN\tG\tP3\n"
			+ "EDGE\tP1\tP2\t1.0\nEDGE\tP3\tP3\t1.0\nEDGE\tD\tE\t1.0\n";
		final EvGraph<String> graph = GraphFileReader1.loadGraph(new ByteArrayInputStream(bbl.getBytes("UTF-8")), "tiny.bbl", true);
		final PGArranger<Edge<Node<String>>, String> arranger = new PGArranger<Edge<Node<String>>, String>(graph);
		arranger.start(arranger.getTopElem(), false, true);
		// The arranger runs while the test sleeps; coordinates are read only after stop and
		// updateGraphAndInformListeners.
		Thread.sleep(100);
		arranger.stop();
		arranger.updateGraphAndInformListeners();
		// Positions are kept as strings in a set, so equal coordinates collapse; eight entries
		// means no two nodes share a point.
		final Set<String> positions = new HashSet<String>();
		for (final Node<String> node : graph.getNodes()) {
			positions.add(node.getX() + "," + node.getY());
		}
		assertEquals(8, positions.size());
		assertEquals(3, graph.getBubbles().size());
		for (final Node<String> bubble : graph.getBubbles()) {
			assertTrue(bubble.getRadius() > OogPGArranger.NodeRadius);
		}
	}
}
