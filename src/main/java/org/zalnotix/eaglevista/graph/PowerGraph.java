package org.zalnotix.eaglevista.graph;

import java.util.Set;

/**
 * Interface for power graphs whose nodes NT are identified by IT.
 */
public interface PowerGraph<NT, ET extends SimpleEdge<NT>, IT> extends SimplePowerGraph<NT, ET> {

	/** @return the node or bubble with the given identifier, or null */
	public NT getNode(IT pNodeID);
	/** @return the new (or the already existing equal) power node, or null if it cannot be added */
	public NT addPowerNode(IT pPowernodeID, Set<NT> pChildren);
	/** @return true if the graph holds the power node */
	public boolean containsPowerNode(NT pPowerNode);
	/** @return all nodes and bubbles */
	public Set<NT> getAllNodes();
	/** @return true if the node lies in a bubble */
	public boolean hasParent(NT pNode);
	/** @return true if the node is a bubble with children */
	public boolean hasChildren(NT pNode);
	/** @return the children of the node */
	public Set<NT> getChildren(NT pNode);
	/** @return all descendants of the node */
	public Set<NT> getDescendants(NT pNode);
	/** @return the leaf descendants of the node, or the node itself if it is a leaf */
	public Set<NT> getLeafs(NT pNode);
	/** @return the number of children of the node */
	public int getNumberOfChildren(NT pNode);
	/** @return the number of descendants of the node */
	public int getNumberOfDescendants(NT pNode);
	/** @return the number of leaf descendants of the node */
	public int getNumberOfLeafDescendants(NT pNode);
	/** @return the number of leafs of the node (1 for a leaf) */
	public int getNumberOfLeafs(NT pNode);
	/** @return the neighbors of the node */
	public Set<NT> getNeighbors(NT pNode);
	/** @return the power edges and non-power edges of the node */
	public Set<ET> getPGEdges(NT pNode);
	/** @return the power edges of the node */
	public Set<ET> getPowerEdges(NT pNode);
	/** @return the non-power edges of the node */
	public Set<ET> getNonPowerEdges(NT pNode);
}
