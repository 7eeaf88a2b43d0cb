package org.zalnotix.eaglevista.graph;

import java.util.EventListener;

/**
 * Listener of an {@link OogPGOrganizer}.
 */
public interface OogPGOrganizerListener extends EventListener {
}
