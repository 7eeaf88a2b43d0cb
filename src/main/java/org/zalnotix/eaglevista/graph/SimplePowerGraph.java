package org.zalnotix.eaglevista.graph;

import java.util.Set;

/**
 * Interface for read access to power graphs: bubbles, power nodes, cliques, power edges and layout.
 */
public interface SimplePowerGraph<NT, ET extends SimpleEdge<NT>> extends SimpleGraph<NT, ET> {

	/** @return all bubbles */
	public Set<NT> getBubbles();
	/** @return the bubbles with a power edge, cliques included */
	public Set<NT> getPowerNodes();
	/** @return the bubbles with a power edge to themselves */
	public Set<NT> getCliques();
	/** @return the edges that are no power edges */
	public Set<ET> getNonPowerEdges();
	/** @return the power edges */
	public Set<ET> getPowerEdges();
	/** @return the parent bubble of the node, or null */
	public NT getParent(NT pNode);
	/** @return the leaf descendants of the node */
	public Set<NT> getLeafDescendants(NT pNode);
	/** @return the confidence of the power node */
	public double getConfidence(NT pPowerNode);
	/** @return true if the graph holds coordinates */
	public boolean getCoordinatesEnabled();
	/** @return the x coordinate of the node */
	public double getX(NT pNode);
	/** @return the y coordinate of the node */
	public double getY(NT pNode);
	/** @return the radius of the node */
	public double getR(NT pNode);
}
