/*
 * Unit tests for the static helpers in GraphFileReader3 that build index translations and rebuild
 * neighbourhood matrices, plus one load of a small PGF file written on the fly. The index
 * translations are checked on their own first. test_prepareNbrd and the flat/poweredge test then
 * pass those translations into the matrix steps, so a change to the translation layout shows up in
 * several tests. Many arrays here carry their used length as the last element, and the expected
 * values depend on that.
 */
package org.zalnotix.eaglevista.io;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.zalnotix.eaglevista.graph.OogGraph;
import org.zalnotix.wiz.structures.SparseMatrix.SparseMatrix;
import org.zalnotix.wiz.structures.WizMap;
import org.zalnotix.wiz.structures.WizSet;

/**
 * jUnit test
 */
public class GraphFileReader3Test {

	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}

	/**
	 * Each result has numOfNodes+1 entries. The first numOfNodes form a permutation that moves the
	 * unfiltered nodes to the front, and the last entry is how many nodes are unfiltered. With
	 * filter {3} and 5 nodes, indices 3 and 4 trade places and the count is 4. With {0,2,4}, index
	 * 0 trades with index 3, so the kept nodes 1 and 3 fill positions 0 and 1 and the count is 2.
	 */
	@Test
	public void test_getIndexTranslation() {
		// <translation>, <numOfNodes>
		
		// no nodefilter
		Assert.assertArrayEquals(
			new int[] {0,1,2,3,4,5},
			GraphFileReader3.getIndexTranslation(new WizSet<Integer>(), 5) );
		
		// one nodefilter
		Assert.assertArrayEquals(
			new int[] {0,1,2,4,3,4},
			GraphFileReader3.getIndexTranslation(new WizSet<Integer>(new Integer[]{3}), 5) );

		// all nodefilters
		Assert.assertArrayEquals(
			new int[] {0,1,2,3,4,0},
			GraphFileReader3.getIndexTranslation(new WizSet<Integer>(new Integer[]{0,1,2,3,4}), 5) );

		// some nodefilters
		Assert.assertArrayEquals(
			new int[] {3,1,2,0,4,2},
			GraphFileReader3.getIndexTranslation(new WizSet<Integer>(new Integer[]{0,2,4}), 5) );
	}	
	
	@Test
	public void test_getFlatNbrhdAndPoweredges() {
		
		// binaries
		ArrayList<String> ids = new ArrayList<String>();
		ids.add("B1");
		ids.add("A");
		ids.add("B");
		ids.add("C");
		ids.add("B2");
		ids.add("D");
		ids.add("E");
		ids.add("B3");
		
		Map<String, Integer> idcs = new WizMap<String, Integer>();
		idcs.put("B1", 0);
		idcs.put("A", 1);
		idcs.put("B", 2);
		idcs.put("C", 3);
		idcs.put("B2", 4);
		idcs.put("D", 5);
		idcs.put("E", 6);
		idcs.put("B3", 7);
		
		Map<Integer, int[]> hierarchy = new HashMap<Integer, int[]>();
		// Each array's last value is how many of its leading entries are children. B1 groups A, B
		// and C, B2 groups D and E, and B3 groups the two powernodes B1 and B2.
		hierarchy.put( 0, new int[] {1, 2, 3, 3});
		hierarchy.put( 4, new int[] {5, 6, 0, 2});
		hierarchy.put( 7, new int[] {0, 4, 0, 2});
		
		SparseMatrix nbrhd = new SparseMatrix(8, 2);
		nbrhd.set(0, 0, 1);
		nbrhd.set(1, 5, 1);
		nbrhd.set(1, 6, 1);
		nbrhd.set(2, 6, 1);
		nbrhd.addColumn(7, 1);
		
		// The powernodes 0, 4 and 7 form the filter. Node 6 trades places with powernode 0, node 5
		// trades with powernode 4, and nodes 1 to 3 stay put, so the five plain nodes fill
		// positions 0 to 4. The final 5 is their count, which is why the flat neighbourhood below
		// has five rows.
		int[] indexTranslation = GraphFileReader3.getIndexTranslation(hierarchy.keySet(), ids.size());
		Assert.assertArrayEquals(
			new int[] {6,1,2,3,5,4,0,7,5},
			indexTranslation );
		
		// sms[0] is checked as the flat neighbourhood and sms[1] as the power edges, both in
		// translated indices. getTrimmedSparseMatrix turns each into plain arrays so that rows can
		// be compared with assertArrayEquals.
		SparseMatrix[] sms = GraphFileReader3.separateFlatNbrhdAndPoweredges(ids, idcs, indexTranslation, hierarchy, nbrhd);
		int[][] flatNbrhd = sms[0].getTrimmedSparseMatrix();
		int[][] poweredges = sms[1].getTrimmedSparseMatrix();

		int[][] expectedFlatNbrhd = new int[][] {
				new int[] {1,2},
				new int[] {2,3,4},
				new int[] {3},
				new int[] {},
				new int[] {}
		};

		int[][] expectedPoweredges = new int[][] {
				new int[] {},
				new int[] {6}
		};

		Assert.assertEquals( expectedFlatNbrhd.length, flatNbrhd.length ); // sanity check
		for ( int i = 0; i < flatNbrhd.length; ++i ) {
			Assert.assertArrayEquals( ""+i+":", expectedFlatNbrhd[i], flatNbrhd[i]);
		}
		
		Assert.assertEquals( expectedPoweredges.length, poweredges.length ); // sanity check
		for ( int i = 0; i < poweredges.length; ++i ) {
			Assert.assertArrayEquals( ""+i+":", expectedPoweredges[i], poweredges[i]);
		}
		
	}
	
	/**
	 * Unlike getIndexTranslation, the result has exactly numOfNodes entries and no trailing count.
	 * Included nodes get consecutive new indices and every other node gets -1. For example, with
	 * inclNodes {1,4,5,3} and 7 nodes, nodes 1, 4 and 5 become 0, 1 and 2.
	 */
	@Test
	public void test_getIndexTranslation_afterNodefilterApplication() {
		// <translation>, <inclNodes>, <numOfNodes>
		// the last entry of inclNodes holds the number of included nodes
		
		// some nodes remain
		Assert.assertArrayEquals(
			new int[] {-1,0,-1,-1,1,2,-1},
			GraphFileReader3.getIndexTranslation_afterNodefilterApplication(new int[] {1, 4, 5, 3}, 7) );
		
		Assert.assertArrayEquals(
			new int[] {-1,0,-1,-1,1,2},
			GraphFileReader3.getIndexTranslation_afterNodefilterApplication(new int[] {1, 4, 5, 3}, 6) );
			
		Assert.assertArrayEquals(
			new int[] {0,1,-1,2,3,4,-1},
			GraphFileReader3.getIndexTranslation_afterNodefilterApplication(new int[] {0, 1, 3, 4, 5, 5}, 7) );
		
		// full inclNodes
		Assert.assertArrayEquals(
			new int[] {0,1,2,3,4},
			GraphFileReader3.getIndexTranslation_afterNodefilterApplication(new int[] {0,1,2,3,4,5}, 5) );
		
		// single included
		Assert.assertArrayEquals(
			new int[] {-1,-1,-1,-1,0},
			GraphFileReader3.getIndexTranslation_afterNodefilterApplication(new int[] {4,1}, 5) );

		Assert.assertArrayEquals(
			new int[] {0,-1,-1,-1,1,-1,-1,-1,-1,-1},
			GraphFileReader3.getIndexTranslation_afterNodefilterApplication(new int[] {0,4,2}, 10) );
		// Listed node 4 lies beyond the 2 nodes asked for, so it is left out and only node 0 is
		// mapped.
		Assert.assertArrayEquals(
			new int[] {0,-1},
			GraphFileReader3.getIndexTranslation_afterNodefilterApplication(new int[] {0,4,2}, 2) );
	}
	
	
	/**
	 * The flag to setColumn marks whether the array ends with its own entry count. So {4,5,2} with
	 * true holds neighbours 4 and 5, while {2,7} with false holds 2 and 7.
	 */
	@Test
	public void test_prepareNbrd() {
		SparseMatrix nbrhd = new SparseMatrix(10, 3);
		nbrhd.setColumn(0, new int[] {1,1}, true);
		nbrhd.setColumn(1, new int[] {2,7}, false);
		nbrhd.setColumn(2, new int[] {3}, false);
		nbrhd.setColumn(3, new int[] {4,5,2}, true);
		nbrhd.setColumn(4, new int[] {5,1}, true);
		nbrhd.setColumn(6, new int[] {8,9,10,3}, true);
		nbrhd.setColumn(9, new int[] {10}, false);
		// This keeps the even nodes 0 to 10, six in all, which become new nodes 0 to 5.
		int[] inclNodes = new int[] {0,2,4,6,8,10,6};
		
		// Old node 6 lists 8, 9 and 10, and node 9 is dropped. So new node 3 gets 4 and 5 (old 8
		// and 10), and each of those gets 3 back, which shows the result is filled in both
		// directions. New nodes 0, 1 and 2 (old 0, 2 and 4) end up empty because every neighbour
		// they had is odd.
		int[][] expectedNewNbrhd = new int[][] {new int[] {}, new int[] {}, new int[] {}, new int[] {4,5}, new int[] {3}, new int[] {3}};
		
		test_prepareNbrd(11,                                            // OldNumberOfNodes=11
			nbrhd,
			inclNodes, 
			expectedNewNbrhd);
		
		nbrhd = new SparseMatrix(10, 3);
		nbrhd.setColumn(0, new int[] {1,1}, true);
		nbrhd.setColumn(1, new int[] {2,7,2}, true);
		nbrhd.setColumn(2, new int[] {3,1}, true);
		nbrhd.setColumn(3, new int[] {4,5,2}, true);
		nbrhd.setColumn(4, new int[] {5,1}, true);
		nbrhd.setColumn(6, new int[] {8,9,10,3}, true);
		nbrhd.setColumn(9, new int[] {10,1}, true);
		// Now nodes 0 to 4 are kept, so only the path 0-1-2-3-4 survives. Links to 5 and 7 are
		// cut, and each kept link appears in both rows it joins.
		inclNodes = new int[] {0,1,2,3,4,5};
		
		expectedNewNbrhd = new int[][] {new int[] {1}, new int[]{0,2}, new int[]{1,3}, new int[]{2,4}, new int[]{3}};
		
		test_prepareNbrd(11,                                            // OldNumberOfNodes=11
			nbrhd,
			inclNodes, 
			expectedNewNbrhd);
	}

	/**
	 * deleteOnExit removes the temporary file when the JVM ends. The text is written with
	 * getBytes(), so it uses the platform default charset.
	 */
	@Test
	public void test_loadGraph_singleChildPowernodeAndCliqueWithoutConfidence() throws Exception {
		// P2 has one child (a synonym of C), clique P1 has no confidence
		File f = File.createTempFile("reader3", ".pgf");
		f.deleteOnExit();
		Files.write(f.toPath(), ("#PGF-1.2\nNODE\tA\tP1\nNODE\tB\tP1\nNODE\tC\tP2\n"
				+ "SETC\tP1\tnull\nSET\tP2\tnull\nEDGE\tP1\tP2\t1.0\n").getBytes());
		OogGraph<String> g = GraphFileReader3.loadGraph(f, true);
		Assert.assertEquals(3, g.getEdges().size());
	}

	/**
	 * Chains the steps in the order prepareNbrd needs: the base translation, the filter
	 * translation, then their inverse. It then compares the rebuilt neighbourhood row by row.
	 */
	private void test_prepareNbrd(
		int pOldNumOfNodes, SparseMatrix pNbrhdBefore, int[] pInclNodes,
		int[][] pExpectedNewNbrhd ) {
		
		// inclNodes ends with the number of kept nodes, which must equal the row count of the new
		// neighbourhood.
		int newNumOfNodes = pInclNodes[pInclNodes.length-1];
		Assert.assertEquals( pExpectedNewNbrhd.length, newNumOfNodes ); // sanity check
		
		// it1 is built with a null filter set. getInverseIndexTranslation then combines it1 and
		// it2 with the old and new node counts.
		int[] it1 = GraphFileReader3.getIndexTranslation(null, pOldNumOfNodes);
		int[] it2 = GraphFileReader3.getIndexTranslation_afterNodefilterApplication(pInclNodes, pOldNumOfNodes);
		int[] inverseIT = GraphFileReader3.getInverseIndexTranslation(pOldNumOfNodes, newNumOfNodes, it1, it2);
		SparseMatrix newNbrhdMat = GraphFileReader3.prepareNbrd(pNbrhdBefore, it2, inverseIT);
		int[][] newNbrhd = newNbrhdMat.getTrimmedSparseMatrix();
		
		// further sanity check
		Assert.assertEquals(pExpectedNewNbrhd.length, newNbrhd.length);
		
		for ( int i = 0; i < newNumOfNodes; ++i ) {
			Assert.assertArrayEquals( "" + i, pExpectedNewNbrhd[i], newNbrhd[i] );
		}
	}

}
