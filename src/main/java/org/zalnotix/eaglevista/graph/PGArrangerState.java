/*
 * Enumerates five arranger states: running, sleeping, paused, inactive and undefined.
 */
package org.zalnotix.eaglevista.graph;

public enum PGArrangerState { Running, Sleeping, Paused, Inactive, Undefined}
