package org.zalnotix.eaglevista;

/**
 * Oog - PowerGraph Library: settings shared by the layout of power graphs.
 * Holds no GUI state, so it loads on a headless machine.
 */
public final class Oog {

	/** Radius of a leaf node in the layout (the default radius of a node, as in EvNode and OogGraph) */
	private static final double NodeRadius = 20.0;

	/**
	 * Holds only static settings, so no instances are made.
	 */
	private Oog() {
	}

	/**
	 * @return the radius of a leaf node in the layout
	 */
	public static double getNodeRadius() {
		return NodeRadius;
	}
}
