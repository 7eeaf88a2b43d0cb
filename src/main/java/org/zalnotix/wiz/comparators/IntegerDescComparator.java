/*
 * Sorts integers from largest to smallest.
 */
package org.zalnotix.wiz.comparators;

import java.util.Comparator;

/**
 * Orders integers descending (largest first).
 */
public class IntegerDescComparator implements Comparator<Integer> {

	@Override
	public int compare(Integer p1, Integer p2) {
		// Swapping the arguments reverses the order, so compare(5, 3) is negative and 5 comes
		// first.
		return Integer.compare(p2, p1);
	}
}
