package org.zalnotix.eaglevista;

/**
 * Marker for the listeners of Oog's power graph components (e.g. the layout: OogPGArrangerListener).
 */
public interface OogListener {
}
