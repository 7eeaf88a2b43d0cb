package org.zalnotix.eaglevista.graph;

/**
 * Interface for edges between two nodes of type NT with a confidence.
 */
public interface SimpleEdge<NT> {

	/** @return the source node */
	public NT getSource();
	/** @return the target node */
	public NT getTarget();
	/** @return the confidence of the edge */
	public double getConfidence();
	/** @return the end of the edge that is not the given node, or null if the node is no end */
	public NT getOtherNode(NT pNode);
}
