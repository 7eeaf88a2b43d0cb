package org.zalnotix.eaglevista.graph;

import java.util.Comparator;

/**
 * Compares connections in form [n1, n2, distance]. If both arrays have this form, comparison is based on distance
 * with highest distance first.
 *
 */
public class PGArrangerConnectionComparator implements Comparator<int[]> {

	public PGArrangerConnectionComparator() {
	}

	@Override
	public int compare(int[] o1, int[] o2) {
		// Sorts descending by element 2. Null or non-length-3 arrays are logged to stderr and
		// compare as equal (0).
		if(o1 != null && o2 != null && o1.length == 3 && o2.length == 3){
			return -new Integer(o1[2]).compareTo(o2[2]);
		} else {
			System.err.println("<EE> Objects not comparable with that comparator");
			return 0;
		}
	}
}
