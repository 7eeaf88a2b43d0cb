package org.zalnotix.eaglevista.graph;

import java.util.Set;

/**
 * Interface for nodes with an identifier, a confidence and (possibly) children.
 */
public interface SimpleNode<IT> {

	/** @return the identifier of the node */
	public IT getID();
	/** @return true if the node lies in a power node */
	public boolean hasParent();
	/** @return true if the node is a power node */
	public boolean hasChildren();
	/** @return the number of direct children */
	public int numberOfChildren();
	/** @return the number of all descendants */
	public int numberOfDescendants();
	/** @return the number of leaf descendants */
	public int numberOfLeafDescendants();
	/** @return the leaf descendants */
	public Set<? extends SimpleNode<IT>> getLeafDescendants();

	/** @return the confidence of the node */
	public double getConfidence();
	/** @param pConfidence the new confidence of the node */
	public void setConfidence(double pConfidence);
}
