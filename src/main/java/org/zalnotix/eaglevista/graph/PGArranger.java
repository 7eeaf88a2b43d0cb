package org.zalnotix.eaglevista.graph;

/**
 * Force-directed layout algorithm for a node based power graph ({@link EvGraph}).
 * 
 * Runs {@link OogPGArranger} on the graph's {@link EvGraph#getIntGraphAccess()} and writes the
 * coordinates and radii of the layout back to the graph's nodes and bubbles
 * (see {@link #updateGraphAndInformListeners()}).
 */
public class PGArranger<ET extends SimpleEdge<Node<IT>>, IT> {

	private final EvGraph<IT> mGraph;
	private final OogGraph<IT> mIntGraph;
	private final OogPGArranger<IT> mArranger;

	/**
	 * Prepares the layout of the given power graph, with a bundle bubble of all nodes as the top element.
	 * @param pGraph
	 */
	@SuppressWarnings("unchecked")
	public PGArranger(final EvGraph<IT> pGraph) {
		mGraph = pGraph;
		// The layout and the write-back below both work on this same int view of pGraph.
		mIntGraph = (OogGraph<IT>)pGraph.getIntGraphAccess();
		// The IntGraphAccess has no power node factory for OogPGArranger's bundle bubble:
		// add it here, with an ID that is equal to no ID of the graph.
		final int[] allNodes = new int[mIntGraph.getNumberOfNodes()];
		for (int i = 0; i < allNodes.length; i++) {
			allNodes[i] = i;
		}
		// The new Object() cast to IT differs by identity from every existing ID. The bubble holds
		// all indices 0 to n-1, so the arranger lays out the whole graph inside it.
		final IT bundleBubble = mIntGraph.addPowerNode((IT)new Object(), allNodes);
		mArranger = new OogPGArranger<IT>(mIntGraph, mIntGraph.getIndex(bundleBubble).intValue());
	}

	/** @see OogPGArranger#setForceCoefficientMaster(double) */
	public void setForceCoefficientMaster(final double pForceCoefficientMaster) {
		mArranger.setForceCoefficientMaster(pForceCoefficientMaster);
	}

	/** @return the index of the top element of the layout */
	public int getTopElem() {
		return mArranger.getTopElemIndex();
	}

	/** @see OogPGArranger#start(int, boolean, boolean) */
	public void start(final int pTopElem, final boolean pPostLayoutEvolution, final boolean pNewArrangement) {
		mArranger.start(pTopElem, pPostLayoutEvolution, pNewArrangement);
	}

	/** @see OogPGArranger#stop() */
	public void stop() {
		mArranger.stop();
	}

	/** Sets the coordinates and radii of the graph's nodes and bubbles to those of the layout. */
	public void updateGraphAndInformListeners() {
		// The arranger writes the layout into mIntGraph first. The loop then copies x, y and
		// radius to each node by its ID, so these two steps must stay in this order.
		mArranger.updateGraphAndInformListeners();
		double[] xyr;
		for (final Node<IT> node : mGraph.getAllNodes()) {
			xyr = mIntGraph.getXYR(node.getID());
			node.setX(xyr[0]);
			node.setY(xyr[1]);
			node.setRadius(xyr[2]);
		}
	}
}
