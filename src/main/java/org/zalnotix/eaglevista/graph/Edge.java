package org.zalnotix.eaglevista.graph;

/**
 * Interface for edges of the graphs, power edges included.
 */
public interface Edge<NT> extends SimpleEdge<NT> {
}
