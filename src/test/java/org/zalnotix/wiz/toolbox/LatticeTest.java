package org.zalnotix.wiz.toolbox;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lattices for the tests of other classes.
 */
public class LatticeTest {

	/**
	 * Builds the lattice of 16 sets (indices 1-16 in this order) for the candidate power edge
	 * tests of PGEHierarchical. On their graph the maximal cliques and bicliques among them are
	 * 13~15 (24 edges), 9 (clique, 21), 6~3 (16), 13~10 (12), 12~14 (4) and 16 (clique, 1);
	 * the other sets only give covered candidates ({1,2}~{5,6}, the cliques {9,10} and {8,9}) or
	 * none (sets with the isolated nodes 21-23).
	 * 
	 * @return the lattice
	 */
	public static Lattice another_test_of_the_creation_of_a_Lattice_from_a_Map_but_for_further_use() {
		int[][] sets = new int[][] {
				{ 1, 2 },
				{ 5, 6 },
				{ 1, 2, 3, 4 },
				{ 9, 10 },
				{ 21, 22 },
				{ 5, 6, 7, 8 },
				{ 22, 23 },
				{ 8, 9 },
				{ 8, 9, 10, 11, 12, 13, 14 },
				{ 12, 19 },
				{ 21, 23 },
				{ 15, 16 },
				{ 13, 14, 15, 16, 17, 18 },
				{ 13, 19 },
				{ 9, 10, 11, 12 },
				{ 1, 5 }
		};
		// A LinkedHashMap keeps the sets in the listed order, which gives them their indices 1-16.
		Map<String, int[]> map = new LinkedHashMap<String, int[]>();
		for (int[] set : sets) {
			map.put(Arrays.toString(set), set);
		}
		return new Lattice(map, 10);
	}
}
