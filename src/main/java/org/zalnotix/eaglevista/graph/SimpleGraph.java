package org.zalnotix.eaglevista.graph;

import java.util.Set;

/**
 * Interface for graphs of nodes NT and edges ET.
 */
public interface SimpleGraph<NT, ET extends SimpleEdge<NT>> {

	/** @return the source (e.g. the file) of the graph, can be null */
	public String getSource();
	/** @return the (leaf) nodes */
	public Set<NT> getNodes();
	/** @return all underlying edges, those of power edges and cliques included */
	public Set<ET> getEdges();
}
