/*
 * Sorts Double values by calling Double.compare with the two arguments swapped.
 */
package org.zalnotix.wiz.comparators;

import java.util.Comparator;

/**
 * Orders doubles descending (largest first).
 */
public class DoubleDescComparator implements Comparator<Double> {

	@Override
	public int compare(Double p1, Double p2) {
		// NaN comes first and 0.0 before -0.0; a null argument throws NullPointerException when
		// unboxed.
		return Double.compare(p2, p1);
	}
}
