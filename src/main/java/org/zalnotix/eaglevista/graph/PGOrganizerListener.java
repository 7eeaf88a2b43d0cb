package org.zalnotix.eaglevista.graph;

import java.util.EventListener;

/**
 * Listener informed of the bubbles a {@link PGOrganizer} adds to a power graph.
 */
public interface PGOrganizerListener<NT, ET extends SimpleEdge<NT>, IT> extends EventListener {

	/** Called after the bubble was added to the graph. */
	public void onBubbleAdded(PowerGraph<NT, ET, IT> pGraph, NT pAddedBubble);
}
