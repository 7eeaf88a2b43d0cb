/*
 * Exercises FastGraphStructure, whose leaves are numbered 0 to leafCount - 1 and whose power nodes
 * get ids from leafCount upward in the order addPowerNode is called. Each test builds its own
 * structure by adding power nodes with an explicit parent (-1 for none), then checks
 * decomposeCandidatePowernode, which splits a candidate member set into parts and writes the
 * smallest enclosing power node into a one-element array. Where power edges are enabled, the tests
 * also check findIntersectingPowerEdge and related calls. Expected ids and results depend on every
 * earlier addition and removal, so the steps inside a test must stay in order. Edge queries return
 * the edge's two ends, oriented to match the query, plus a code: 0 for an exact match, -2 when
 * each queried node lies within its edge end, -1 when the queried nodes enclose the ends, and 1
 * for a mix of the two.
 */
package org.zalnotix.eaglevista.pge.hierarchical;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.zalnotix.wiz.structures.VPCSet;
import org.zalnotix.wiztest.WizAssert;

public class FastGraphStructureTest {

	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}


	/**
	 * One structure is carried through every step below, so each expected id and enclosing node
	 * depends on all addPowerNode calls before it; reordering or dropping a step changes the later
	 * expectations.
	 */
	@Test
	public void test_decomposeCandidatePowernode_IntA_IntA() {
		//Arrange
		int leafCount = 100;
		// With 100 leaves the first power node gets id 100; this test adds no power edges, so they
		// are left off.
		FastGraphStructure fg = new FastGraphStructure(leafCount, 10, false);
		// Only indices 1 to 9 are set below; index 0 keeps Java's default of 0, so the members are
		// leaves 0 to 9 in ascending order.
		int[] newMembers = new int[10];
		// One-element out-parameter: each decomposeCandidatePowernode call writes into index 0 the
		// smallest power node enclosing all candidate members, or -1 when no node does.
		int[] superParent = new int[1];
		
		ArrayList<int[]> decomposition = null;
		int newPownodeId = 0;
		
		//Act & Assert
		// new pownode on leaves 0 - 9
		
		// prepare
		newMembers[1] = 1;
		newMembers[2] = 2;
		newMembers[3] = 3;
		newMembers[4] = 4;
		newMembers[5] = 5;
		newMembers[6] = 6;
		newMembers[7] = 7;
		newMembers[8] = 8;
		newMembers[9] = 9;
		
		// test
		decomposition = fg.decomposeCandidatePowernode(newMembers, superParent);
		
		// assert
		assertEquals(-1, superParent[0]);
		// With no power node yet, nothing can split the candidate, so it comes back as a single
		// part equal to the input.
		assertEquals(1, decomposition.size());
		assertArrayEquals(newMembers, decomposition.get(0));
		// Parent -1 adds a top-level node; being the first, it gets id leafCount + 0 = 100.
		newPownodeId = fg.addPowerNode(newMembers, superParent[0]);
		assertEquals(leafCount + 0, newPownodeId);

		// intersecting the existing pownode
		
		// prepare
		int[] leftMembers = new int[] {5, 6, 7, 8, 9};
		int[] rightMembers = new int[] {10, 11, 12, 13, 14, 15, 16};
		// Leaves 5 to 9 lie in power node 100 and leaves 10 to 16 lie outside it, so this
		// candidate crosses 100's boundary without containing it.
		int[] membersToDecompose = new int[] {5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
		
		// test
		decomposition = fg.decomposeCandidatePowernode(membersToDecompose, superParent);
		
		// assert that returned decomposition is correct
		assertEquals(-1, superParent[0]);
		// A candidate that crosses a power node is cut along that boundary: {5..9} inside 100 and
		// {10..16} outside. No single node holds both parts, so superParent stays -1.
		assertDecomposition(new VPCSet<int[]>(leftMembers, rightMembers), decomposition);
		
		// proper subset of a pownode, then a set outside of any pownode
		decomposition = fg.decomposeCandidatePowernode(leftMembers, superParent);
		// {5..9} lies wholly inside 100 and crosses nothing, so it stays whole and 100 is reported
		// as its enclosing node.
		assertEquals(leafCount + 0, superParent[0]);
		assertDecomposition(new VPCSet<int[]>(leftMembers), decomposition);
		// Passing the reported enclosing node as parent places the new node 101 under 100.
		newPownodeId = fg.addPowerNode(leftMembers, superParent[0]);
		assertEquals(leafCount + 1, newPownodeId);
		
		decomposition = fg.decomposeCandidatePowernode(rightMembers, superParent);
		// {10..16} touches no existing power node, so no enclosing node is found, and it is then
		// added as top-level node 102.
		assertEquals(-1, superParent[0]);		
		assertDecomposition(new VPCSet<int[]>(rightMembers), decomposition);
		newPownodeId = fg.addPowerNode(rightMembers, superParent[0]);
		assertEquals(leafCount + 2, newPownodeId);
		
		// proper subset of a child
		int[] subMembers = new int[] {5, 6};
		decomposition = fg.decomposeCandidatePowernode(subMembers, superParent);
		// The smallest enclosing node is reported: {5,6} lies in both 100 and 101, and 101 is the
		// one returned.
		assertEquals(leafCount + 1, superParent[0]);
		assertDecomposition(new VPCSet<int[]>(subMembers), decomposition);
		newPownodeId = fg.addPowerNode(subMembers, superParent[0]);
		assertEquals(leafCount + 3, newPownodeId);

		
		// intersecting several pownodes and free leaves
		
		// prepare
		newMembers = new int[] {0, 1, 2, 5, 6, 7, 10, 11, 12, 21, 22, 23};
		
		// test
		decomposition = fg.decomposeCandidatePowernode(newMembers, superParent);
		assertEquals(-1, superParent[0]);
		// Trace: the candidate crosses 100, giving {0,1,2,5,6,7} inside and {10,11,12,21,22,23}
		// outside. The inside part crosses child 101 {5..9}, giving {0,1,2} and {5,6,7}. The
		// outside part crosses 102 {10..16}, giving {10,11,12} and {21,22,23}. {5,6,7} contains
		// 103 {5,6} whole, so it is not split further.
		assertDecomposition(new VPCSet<int[]>(
				new int[] {0, 1, 2},
				new int[] {5, 6, 7},
				new int[] {10, 11, 12},
				new int[] {21, 22, 23}),
				decomposition);
		
		subMembers = new int[] {10, 11, 12};
		decomposition = fg.decomposeCandidatePowernode(subMembers, superParent);
		// {10,11,12} lies inside 102 alone, which then becomes the parent of new node 104.
		assertEquals(leafCount + 2, superParent[0]);
		assertDecomposition(new VPCSet<int[]>(subMembers), decomposition);
		newPownodeId = fg.addPowerNode(subMembers, superParent[0]);
		assertEquals(leafCount + 4, newPownodeId);

		int[] separateMembers = new int[] {21, 22, 23};
		decomposition = fg.decomposeCandidatePowernode(separateMembers, superParent);
		// No power node holds leaves 21 to 23 yet, so they form top-level node 105.
		assertEquals(-1, superParent[0]);
		assertDecomposition(new VPCSet<int[]>(separateMembers), decomposition);
		newPownodeId = fg.addPowerNode(separateMembers, superParent[0]);
		assertEquals(leafCount + 5, newPownodeId);
		
		
		// superimposed on an existing pownode
		decomposition = fg.decomposeCandidatePowernode(new int[] {10, 11, 12}, superParent);
		// A candidate equal to an existing power node yields null instead of a list, while
		// superParent still names that node, 104.
		assertEquals(leafCount + 4, superParent[0]);
		assertNull(decomposition);
		
		
		// intersecting two children
		decomposition = fg.decomposeCandidatePowernode(new int[] {5, 6, 14, 15, 16}, superParent);
		assertEquals(-1, superParent[0]);
		// {5,6} falls inside 100 and {14,15,16} inside 102; no node holds both, so the candidate
		// is cut in two and superParent is -1.
		assertDecomposition(new VPCSet<int[]>(
				new int[] {5, 6},
				new int[] {14, 15, 16}
				), decomposition);
		
		
		// proper subset of the root pownode split by a child
		assertEquals(leafCount + 6, fg.addPowerNode(new int[] {0, 1}, leafCount + 0));
		
		decomposition = fg.decomposeCandidatePowernode(new int[] {0, 6}, superParent);
		// Node 106 {0,1} has just been added under 100. {0,6} stays inside 100, so 100 is
		// reported, but it crosses 106, so leaf 0 is cut away from leaf 6.
		assertEquals(leafCount + 0, superParent[0]);
		assertDecomposition(new VPCSet<int[]>(
				new int[] {0},
				new int[] {6}
				), decomposition);
		
		
		// superset of a pownode
		decomposition = fg.decomposeCandidatePowernode(new int[] {21, 22, 23, 24, 25}, superParent);
		assertEquals(-1, superParent[0]);
		// Containing 105 whole is not crossing it, so the superset {21..25} stays a single part.
		assertDecomposition(new VPCSet<int[]>(new int[] {21, 22, 23, 24, 25}), decomposition);
		// It becomes node 107 at top level even though its members include all of 105's.
		assertEquals(leafCount + 7, fg.addPowerNode(new int[] {21, 22, 23, 24, 25}, superParent[0]));
		
		
		// superimposed on two children
		
		// prepare
		newMembers = new int[] {10, 11, 12, 13, 14, 15, 16, 21, 22, 23, 24, 25};
		
		// test
		decomposition = fg.decomposeCandidatePowernode(newMembers, superParent);
		assertEquals(-1, superParent[0]);
		// The candidate contains both 102 and 107 whole and crosses neither, so it stays one part
		// and is added as node 108.
		assertDecomposition(new VPCSet<int[]>(newMembers), decomposition);
		
		newPownodeId = fg.addPowerNode(newMembers, superParent[0]);
		assertEquals(leafCount + 8, newPownodeId);
		
		
		// proper superset of a child
		
		// prepare
		newMembers = new int[] {21, 22, 23, 24, 25, 26, 27};
		
		// test
		decomposition = fg.decomposeCandidatePowernode(newMembers, superParent);
		assertEquals(-1, superParent[0]);
		// Leaves 21 to 25 now lie in 108 while 26 and 27 do not, so the candidate crosses 108 and
		// is cut into the part inside and the part outside.
		assertDecomposition(new VPCSet<int[]>(
				new int[] {21, 22, 23, 24, 25},
				new int[] {26, 27}
				), decomposition);

		
		// superimposed on an existing parent
		
		// prepare
		membersToDecompose = new int[] {10, 11, 12, 13, 14, 15, 16, 21, 22, 23, 24, 25};
		
		// test
		decomposition = fg.decomposeCandidatePowernode(membersToDecompose, superParent);
		assertEquals(leafCount + 8, superParent[0]);
		// The candidate equals node 108, so null comes back with 108 as the enclosing node.
		assertNull(decomposition);
	}
	
	// Checks that every expected part is present in the decomposition, in any order.
	// The matched parts are removed from the actual decomposition.
	private void assertDecomposition(Set<int[]> expectedDecomposition, ArrayList<int[]> actualDecomposition) {
		// Each expected part is looked up by value with Arrays.equals and the first matching
		// actual part is removed, so the caller's list is consumed; a repeated expected part needs
		// a repeated actual part.
		if (expectedDecomposition != null) {
			assertEquals(expectedDecomposition.size(), actualDecomposition.size());
			for (int[] expected : expectedDecomposition) {
				for (int i = 0; i < actualDecomposition.size(); i++) {
					if (Arrays.equals(expected, actualDecomposition.get(i))) {
						actualDecomposition.remove(i);
						break;
					}
					// This check runs after the comparison at the same index, so it fires only
					// once the last remaining actual part has also failed to match.
					if (i == actualDecomposition.size() - 1) {
						fail("Missing part in decomposition: " + Arrays.toString(expected));
					}
				}
			}
			assertEquals(0, actualDecomposition.size());
			return;
		}
		// A null expectation requires the call itself to have returned null, as happens for a
		// candidate equal to an existing power node.
		assertNull(actualDecomposition);
	}
	
	@Test(expected = IndexOutOfBoundsException.class)
	public void testException_decomposeCandidatePowernode_IntA_IntA_1() {
		//Arrange
		int leafCount = 100;
		FastGraphStructure fg = new FastGraphStructure(leafCount, 10, false);

		// Act & Assert
		// Precondition violation:
		// 		exception on some node >= capacity
		fg.decomposeCandidatePowernode(new int[] {1, 2, 3, 101, 102}, new int[1]);
	}
	
	@Test(expected = IndexOutOfBoundsException.class)
	public void testException_decomposeCandidatePowernode_IntA_IntA_2() {
		//Arrange
		int leafCount = 100;
		FastGraphStructure fg = new FastGraphStructure(leafCount, 10, false);
		
		// Act & Assert
		// Precondition violation:
		// 		exception on some node < 0
		fg.decomposeCandidatePowernode(new int[] {-1, 1, 2, 3}, new int[1]);
	}

	@Test
	public void test_addPowerNode_IntA_Int() {
		//Arrange
		int leafCount = 100;
		// The second constructor argument is 3 here, yet nine power nodes are added below and
		// their ids still run from 100 to 108 in order.
		FastGraphStructure fg = new FastGraphStructure(leafCount, 3, false);
		int[] newMembers;
		int parent;

		// Act & Assert
		// Postconditions:
		// 		returned id is equal to capacity + # pownodes
		
		newMembers = new int[10];
		newMembers[1] = 1;
		newMembers[2] = 2;
		newMembers[3] = 3;
		newMembers[4] = 4;
		newMembers[5] = 5;
		newMembers[6] = 6;
		newMembers[7] = 7;
		newMembers[8] = 8;
		newMembers[9] = 9;
		parent = -1;
		
		assertEquals(100, fg.addPowerNode(newMembers, parent));
		
		parent = leafCount + 0;
		
		newMembers = new int[9];
		newMembers[1] = 1;
		newMembers[2] = 2;
		newMembers[3] = 3;
		newMembers[4] = 4;
		newMembers[5] = 5;
		newMembers[6] = 6;
		newMembers[7] = 7;
		newMembers[8] = 8;
		assertEquals(101, fg.addPowerNode(newMembers, parent));
		
		parent = leafCount + 1;
		
		newMembers = new int[7];
		newMembers[1] = 1;
		newMembers[2] = 2;
		newMembers[3] = 3;
		newMembers[4] = 4;
		newMembers[5] = 5;
		newMembers[6] = 6;
		// Nodes 100, 101 and 102 form a chain over leaves 0 to 9, 0 to 8 and 0 to 6, each placed
		// under the one before.
		assertEquals(102, fg.addPowerNode(newMembers, parent));
		
		newMembers = new int[3];
		newMembers[1] = 1;
		newMembers[2] = 2;
		assertEquals(103, fg.addPowerNode(newMembers, leafCount + 2));
		
		newMembers = new int[5];
		newMembers[1] = 1;
		newMembers[2] = 2;
		newMembers[3] = 3;
		newMembers[4] = 4;
		// Node 104 {0..4} is also placed under 102 although it contains its earlier sibling 103
		// {0,1,2}; its id still just counts up.
		assertEquals(104, fg.addPowerNode(newMembers, leafCount + 2));
		
		parent = -1;
		
		assertEquals(105, fg.addPowerNode(new int[] {11, 12, 13}, parent));
		
		assertEquals(106, fg.addPowerNode(new int[] {15, 16, 17, 18}, parent));
		
		assertEquals(107, fg.addPowerNode(new int[] {15, 16}, leafCount + 6));
		
		// {10..19} contains top-level nodes 105 and 106 whole and is itself added at top level,
		// getting id 108.
		assertEquals(108, fg.addPowerNode(new int[] {10, 11, 12, 13, 14, 15, 16, 17, 18, 19}, parent));
	}
	
	@Test
	public void test_remPowerNode_Int() {
		//Arrange
		int leafCount = 100;
		// Power edges are turned on with true, since this test adds and queries them.
		FastGraphStructure fg = new FastGraphStructure(leafCount, 10, true);
		int[] newMembers;
		int parent;
		
		int[] superParent = new int[1];
		ArrayList<int[]> decomposition;

		// Act & Assert
		// Postconditions:
		// 		proper subset of removed pownode is still a partition
		
		newMembers = new int[10];
		newMembers[1] = 1;
		newMembers[2] = 2;
		newMembers[3] = 3;
		newMembers[4] = 4;
		newMembers[5] = 5;
		newMembers[6] = 6;
		newMembers[7] = 7;
		newMembers[8] = 8;
		newMembers[9] = 9;
		parent = -1;
		
		fg.addPowerNode(newMembers, parent); // pownode 100
		
		int superparent = leafCount + 0;
		
		newMembers = new int[5];
		newMembers[1] = 1;
		newMembers[2] = 2;
		newMembers[3] = 3;
		newMembers[4] = 4;
		fg.addPowerNode(newMembers, superparent); // pownode 101
		
		parent = -1;
		
		fg.addPowerNode(new int[] {20, 21, 22, 23, 24, 25, 26}, parent); // pownode 102
		
		fg.addPowerNode(new int[] {20, 21, 22, 23, 24}, leafCount + 2); // pownode 103
		
		fg.addPowerNode(new int[] {40, 41, 42, 43, 44, 45, 46, 47, 48, 49}, parent); // pownode 104
		
		fg.addPowerNode(new int[] {40, 41, 42}, leafCount + 4); // pownode 105
		
		fg.addPowerNode(new int[] {50, 51, 52, 53, 54, 55, 56, 57, 58, 59}, parent); // pownode 106
		
		fg.addPowerNode(new int[] {50, 51, 52}, leafCount + 6); // pownode 107
		
		fg.addPowerNode(new int[] {20, 21, 22, 23, 24, 25, 26, 27, 28, 29}, parent); // pownode 108
		
		fg.addPowerNode(new int[] {60, 61, 62, 63, 64, 65, 66, 67, 68, 69}, parent); // pownode 109
		
		fg.addPowerNode(new int[] {60, 61, 62, 63, 64}, leafCount + 9); // pownode 110
		
		fg.addPowerNode(new int[] {65, 66, 67, 68, 69}, leafCount + 9); // pownode 111
		
		fg.addPowerNode(new int[] {65, 66}, leafCount + 11); // pownode 112
		
		// {4,5} lies inside 100 but crosses 101 {0..4}, so it is cut into {4} and {5}; the
		// assertions below read the parts by index and expect {4} first.
		decomposition = fg.decomposeCandidatePowernode(
				new int[] {4, 5},
				superParent);
		
		assertArrayEquals(new int[] {leafCount + 0}, superParent);
		assertEquals(2, decomposition.size());
		assertArrayEquals(new int[] {4}, decomposition.get(0));
		assertArrayEquals(new int[] {5}, decomposition.get(1));
		
		// With 101 gone, {4,5} no longer crosses anything and comes back whole, still enclosed by
		// 100.
		fg.remPowerNode(leafCount + 1, null, null);
		
		decomposition = fg.decomposeCandidatePowernode(
				new int[] {4, 5},
				superParent);
		
		assertArrayEquals(new int[] {leafCount + 0}, superParent);
		assertEquals(1, decomposition.size());
		assertArrayEquals(new int[] {4, 5}, decomposition.get(0));
		
		// Once 100 is removed as well, no node encloses leaves 4 and 5 and superParent becomes -1.
		fg.remPowerNode(leafCount + 0, null, null);
		
		decomposition = fg.decomposeCandidatePowernode(
				new int[] {4, 5},
				superParent);
		
		assertArrayEquals(new int[] {-1}, superParent);
		assertEquals(1, decomposition.size());
		assertArrayEquals(new int[] {4, 5}, decomposition.get(0));
		
		// {40,41,42} equals node 105, so null comes back with 105 as the enclosing node.
		decomposition = fg.decomposeCandidatePowernode(
				new int[] {40, 41, 42},
				superParent);
		
		assertArrayEquals(new int[] {leafCount + 5}, superParent);
		assertNull(decomposition);

		// After 105 is removed, the same set lies inside 104 and comes back as one part.
		fg.remPowerNode(leafCount + 5, null, null);
		
		decomposition = fg.decomposeCandidatePowernode(
				new int[] {40, 41, 42},
				superParent);
		
		assertArrayEquals(new int[] {leafCount + 4}, superParent);
		assertEquals(1, decomposition.size());
		assertArrayEquals(new int[] {40, 41, 42}, decomposition.get(0));
		
		assertNull(fg.findIntersectingPowerEdge(leafCount + 7, leafCount + 9, true, true));
		
		fg.addPowerEdge(leafCount + 7, leafCount + 9);
		
		// Edge 107–109 is found from the query (106,101) with code 1; on the first side the
		// queried 106 holds the edge end 107.
		assertArrayEquals(new int[] {leafCount + 7, leafCount + 9, 1}, fg.findIntersectingPowerEdge(leafCount + 6, leafCount + 1, true, true));

		fg.remPowerNode(leafCount + 4, null, null);

		// After 104 is removed, the same query reports the edge's second end as 104 rather than
		// 109, so ids in later expectations can differ from the ids the nodes had when they were
		// added.
		assertArrayEquals(new int[] {leafCount + 7, leafCount + 4, 1}, fg.findIntersectingPowerEdge(leafCount + 6, leafCount + 1, true, true));
		
		fg.remPowerNode(leafCount + 7, null, null);

		// the power edge was removed together with its pownode
		assertNull(fg.findIntersectingPowerEdge(leafCount + 6, leafCount + 1, true, true));

		assertNull(fg.findIntersectingPowerEdge(leafCount + 6, leafCount + 1, true, true));
		
		fg.addPowerEdge(leafCount + 6, leafCount + 1);
		
		assertNull(fg.findIntersectingPowerEdge(leafCount + 2, leafCount + 4, true, true));
		
		fg.addPowerEdge(leafCount + 2, leafCount + 4);
		
		// With edges (106,101) and (102,104) present, the query (105,107) is answered with 104–102
		// in that order, the end facing 105 first.
		assertArrayEquals(new int[] {leafCount + 4, leafCount + 2, 1}, fg.findIntersectingPowerEdge(leafCount + 5, leafCount + 7, true, true));

		fg.remPowerNode(leafCount + 6, null, null);
		
		// The query now pairs 105 with 106, and after removing 106 the same edge and code come
		// back.
		assertArrayEquals(new int[] {leafCount + 4, leafCount + 2, 1}, fg.findIntersectingPowerEdge(leafCount + 5, leafCount + 6, true, true));

		// The single-node form returns null for 104 although an edge to 102 exists; in the cases
		// shown it reports only reflexive edges.
		assertNull(fg.findIntersectingPowerEdge(leafCount + 4, true, true));
		
		fg.addReflexivePowerEdge(leafCount + 4);
		
		// A reflexive edge comes back with the same node at both ends.
		assertArrayEquals(new int[] {leafCount + 4, leafCount + 4, -2}, fg.findIntersectingPowerEdge(leafCount + 0, leafCount + 5, true, true));
		
		fg.remPowerNode(leafCount + 2, null, null);
		
		assertArrayEquals(new int[] {leafCount + 4, leafCount + 4, -2}, fg.findIntersectingPowerEdge(leafCount + 0, leafCount + 5, true, true));
		
		fg.remPowerNode(leafCount + 4, null, null);
		
		// Removing the node that carries the reflexive edge makes the query return null, as
		// removing 107 did for its edge.
		assertNull(fg.findIntersectingPowerEdge(leafCount + 0, leafCount + 5, true, true));
		
		fg.addPowerNode(new int[] {60, 61}, leafCount + 4);
		
		assertNull(fg.findIntersectingPowerEdge(leafCount + 3, leafCount + 5, true, true));
		
		fg.addPowerEdge(leafCount + 5, leafCount + 3);
		
		// Edge 105–103 is returned for the query (104,102) with code -1, oriented with 105 facing
		// 104.
		assertArrayEquals(new int[] {leafCount + 5, leafCount + 3, -1}, fg.findIntersectingPowerEdge(leafCount + 4, leafCount + 2, true, true));
		
		fg.remPowerNode(leafCount + 1, null, null);
		
		// After removing 101, the edge end reported as 105 above is now reported as 101, another
		// id change caused by a removal.
		assertArrayEquals(new int[] {leafCount + 1, leafCount + 3, -1}, fg.findIntersectingPowerEdge(leafCount + 4, leafCount + 2, true, true));
	}

	/** With power edges disabled there are no edges to remove, and the power node goes all the same: its index is free again. */
	@Test
	public void test_remPowerNode_Int_withoutPowerEdges() {
		int leafCount = 100;
		FastGraphStructure fg = new FastGraphStructure(leafCount, 10, false);
		int powerNode = fg.addPowerNode(new int[] {1, 2, 3}, -1);
		fg.remPowerNode(powerNode, null, null);
		assertEquals(powerNode, fg.addPowerNode(new int[] {1, 2, 3}, -1));
	}

	/**
	 * Index 99 is the last leaf, not a power node, and removing it is expected to throw.
	 */
	@Test(expected = ArrayIndexOutOfBoundsException.class)
	public void testException_remPowerNode_Int() {
		//Arrange
		int leafCount = 100;
		FastGraphStructure fg = new FastGraphStructure(leafCount, 10, false);
		
		// Act & Assert
		fg.remPowerNode(99, null, null);
	}

	@Test
	public void test_findIntersectingPoweredge() {
		//Arrange
		int leafCount = 100;
		FastGraphStructure fg = new FastGraphStructure(leafCount, 10, true);
		int[] members = new int[10];
		int parent;
		
		members[1] = 1;
		members[2] = 2;
		members[3] = 3;
		members[4] = 4;
		members[5] = 5;
		members[6] = 6;
		members[7] = 7;
		members[8] = 8;
		members[9] = 9;
		parent = -1;
		
		// This test builds the same hierarchy as test_remPowerNode_Int: 100 {0..9} with child 101
		// {0..4}; 102 {20..26} with 103 {20..24}; 104 {40..49} with 105 {40,41,42}; 106 {50..59}
		// with 107 {50,51,52}; top-level 108 {20..29}; 109 {60..69} with children 110 {60..64} and
		// 111 {65..69}, and 112 {65,66} under 111.
		fg.addPowerNode(members, parent); // pownode 100
		
		parent = leafCount + 0;
		
		int[] subset = new int[5];
		subset[1] = 1;
		subset[2] = 2;
		subset[3] = 3;
		subset[4] = 4;
		fg.addPowerNode(subset, parent); // pownode 101
		
		parent = -1;
		int[] sibling = new int[] {20, 21, 22, 23, 24, 25, 26};
		fg.addPowerNode(sibling, parent); // pownode 102

		subset = new int[] {20, 21, 22, 23, 24};
		parent = leafCount + 2;
		fg.addPowerNode(subset, parent); // pownode 103
		
		parent = -1;
		sibling = new int[] {40, 41, 42, 43, 44, 45, 46, 47, 48, 49};
		fg.addPowerNode(sibling, parent); // pownode 104

		subset = new int[] {40, 41, 42};
		parent = leafCount + 4;
		fg.addPowerNode(subset, parent); // pownode 105
		
		parent = -1;
		sibling = new int[] {50, 51, 52, 53, 54, 55, 56, 57, 58, 59};
		fg.addPowerNode(sibling, parent); // pownode 106

		subset = new int[] {50, 51, 52};
		parent = leafCount + 6;
		fg.addPowerNode(subset, parent); // pownode 107
		
		parent = -1;
		sibling = new int[] {20, 21, 22, 23, 24, 25, 26, 27, 28, 29};
		fg.addPowerNode(sibling, parent); // pownode 108

		parent = -1;
		sibling = new int[] {60, 61, 62, 63, 64, 65, 66, 67, 68, 69};
		fg.addPowerNode(sibling, parent); // pownode 109
		
		subset = new int[] {60, 61, 62, 63, 64};
		parent = leafCount + 9;
		fg.addPowerNode(subset, parent); // pownode 110
		
		subset = new int[] {65, 66, 67, 68, 69};
		parent = leafCount + 9;
		fg.addPowerNode(subset, parent); // pownode 111
		
		subset = new int[] {65, 66};
		parent = leafCount + 11;
		fg.addPowerNode(subset, parent); // pownode 112
		
		//Act & Assert
		fg.addPowerEdge(leafCount + 4, leafCount + 6);
		fg.addReflexivePowerEdge(leafCount + 8);
		
		assertNull(fg.findIntersectingPowerEdge(leafCount + 0, leafCount + 3, true, true));

		// (100,108) also gets null although 108 carries a reflexive edge; leaf range 0 to 9 of
		// node 100 lies outside 108.
		assertNull(fg.findIntersectingPowerEdge(leafCount + 0, leafCount + 8, true, true));

		// An exact match gives 0, and the edge is reported in the query's own order, so asking
		// (106,104) returns 106–104.
		assertArrayEquals(new int[] {leafCount + 4, leafCount + 6, 0},
				fg.findIntersectingPowerEdge(leafCount + 4, leafCount + 6, true, true));
		
		assertArrayEquals(new int[] {leafCount + 6, leafCount + 4, 0},
				fg.findIntersectingPowerEdge(leafCount + 6, leafCount + 4, true, true));
		
		// 105 and 107 lie inside 104 and 106 respectively, giving -2.
		assertArrayEquals(new int[] {leafCount + 4, leafCount + 6, -2},
				fg.findIntersectingPowerEdge(leafCount + 5, leafCount + 7, true, true));
		
		assertArrayEquals(new int[] {leafCount + 6, leafCount + 4, -2},
				fg.findIntersectingPowerEdge(leafCount + 7, leafCount + 5, true, true));

		fg.addPowerEdge(leafCount + 1, leafCount + 2);
		
		// With edge 101–102 added, (100,108) encloses both ends, since 101 lies in 100 and 102
		// lies in 108, giving -1.
		assertArrayEquals(new int[] {leafCount + 1, leafCount + 2, -1},
				fg.findIntersectingPowerEdge(leafCount + 0, leafCount + 8, true, true));
		
		assertArrayEquals(new int[] {leafCount + 2, leafCount + 1, -1},
				fg.findIntersectingPowerEdge(leafCount + 8, leafCount + 0, true, true));
		
		// (100,103) mixes the cases: 100 encloses 101 while 103 lies inside 102, giving 1.
		assertArrayEquals(new int[] {leafCount + 1, leafCount + 2, 1},
				fg.findIntersectingPowerEdge(leafCount + 0, leafCount + 3, true, true));
		
		assertArrayEquals(new int[] {leafCount + 2, leafCount + 1, 1},
				fg.findIntersectingPowerEdge(leafCount + 3, leafCount + 0, true, true));
		
		// Equal on one side (101) and inside on the other (103 within 102) still counts as -2.
		assertArrayEquals(new int[] {leafCount + 1, leafCount + 2, -2},
				fg.findIntersectingPowerEdge(leafCount + 1, leafCount + 3, true, true));
		
		assertArrayEquals(new int[] {leafCount + 2, leafCount + 1, -2},
				fg.findIntersectingPowerEdge(leafCount + 3, leafCount + 1, true, true));

		// 101 matches one end of edge 101–102, but 100 and 102 do not overlap, so there is no
		// match.
		assertNull(fg.findIntersectingPowerEdge(leafCount + 0, leafCount + 1, true, true));
		
		// Per side, the result holds the query node's leaves left outside the edge node, or null
		// when none remain: 100 minus 101 leaves {5..9}, while 103 lies entirely within 102.
		WizAssert.assertArrayDeepEquals(new int[][] {new int[] {5, 6, 7, 8, 9}, null},
				fg.cutPowerEdge(new int[] {leafCount + 0, leafCount + 3}, new int[] {leafCount + 1, leafCount + 2}));

		WizAssert.assertArrayDeepEquals(new int[][] {null, new int[] {5, 6, 7, 8, 9}},
				fg.cutPowerEdge(new int[] {leafCount + 3, leafCount + 0}, new int[] {leafCount + 2, leafCount + 1}));
		
		// Cutting a pair by itself leaves nothing on either side, and null is returned instead of
		// a pair of nulls.
		assertNull(fg.cutPowerEdge(new int[] {leafCount + 3, leafCount + 0}, new int[] {leafCount + 3, leafCount + 0}));

		// No reflexive edge covers 110, 112 or pairs from 109's subtree yet.
		assertNull(fg.findIntersectingPowerEdge(leafCount + 10, true, true));

		assertNull(fg.findIntersectingPowerEdge(leafCount + 12, true, true));

		assertNull(fg.findIntersectingPowerEdge(leafCount + 10, leafCount + 11, true, true));

		assertNull(fg.findIntersectingPowerEdge(leafCount + 10, leafCount + 12, true, true));

		assertNull(fg.findIntersectingPowerEdge(leafCount + 12, leafCount + 11, true, true));

		fg.addReflexivePowerEdge(leafCount + 9);
		
		// With a reflexive edge on 109, nodes 110 and 112 inside it, and the pairs (110,111) and
		// (110,112), now match it with -2.
		WizAssert.assertArrayEquals(new int[] {leafCount + 9, leafCount + 9, -2},
				fg.findIntersectingPowerEdge(leafCount + 10, true, true));
		
		WizAssert.assertArrayEquals(new int[] {leafCount + 9, leafCount + 9, -2},
				fg.findIntersectingPowerEdge(leafCount + 12, true, true));
		
		WizAssert.assertArrayEquals(new int[] {leafCount + 9, leafCount + 9, -2},
				fg.findIntersectingPowerEdge(leafCount + 10, leafCount + 11, true, true));

		WizAssert.assertArrayEquals(new int[] {leafCount + 9, leafCount + 9, -2},
				fg.findIntersectingPowerEdge(leafCount + 10, leafCount + 12, true, true));
		
		// The two flags gate the match differently by form: in the single-node form a false first
		// flag hides the edge while a false second flag keeps it; in the two-node form it is the
		// other way round.
		assertNull(fg.findIntersectingPowerEdge(leafCount + 10, false, true));

		assertNull(fg.findIntersectingPowerEdge(leafCount + 12, false, true));

		assertNull(fg.findIntersectingPowerEdge(leafCount + 10, leafCount + 11, true, false));

		assertNull(fg.findIntersectingPowerEdge(leafCount + 10, leafCount + 12, true, false));

		WizAssert.assertArrayEquals(new int[] {leafCount + 9, leafCount + 9, -2},
				fg.findIntersectingPowerEdge(leafCount + 10, true, false));
		
		WizAssert.assertArrayEquals(new int[] {leafCount + 9, leafCount + 9, -2},
				fg.findIntersectingPowerEdge(leafCount + 12, true, false));
		
		WizAssert.assertArrayEquals(new int[] {leafCount + 9, leafCount + 9, -2},
				fg.findIntersectingPowerEdge(leafCount + 10, leafCount + 11, false, true));
		
		WizAssert.assertArrayEquals(new int[] {leafCount + 9, leafCount + 9, -2},
				fg.findIntersectingPowerEdge(leafCount + 10, leafCount + 12, false, true));
		
		// The virtual form takes a plain leaf set in place of a node: {60..70} encloses 109 (-1),
		// {60..69} equals it (0), and {60..68} lies inside it (-2).
		WizAssert.assertArrayEquals(new int[] {leafCount + 9, leafCount + 9, -1},
				fg.findIntersectingPowerEdgeVirtually(new int[] {60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70}, true, true));

		WizAssert.assertArrayEquals(new int[] {leafCount + 9, leafCount + 9, 0},
				fg.findIntersectingPowerEdgeVirtually(new int[] {60, 61, 62, 63, 64, 65, 66, 67, 68, 69}, true, true));

		WizAssert.assertArrayEquals(new int[] {leafCount + 9, leafCount + 9, -2},
				fg.findIntersectingPowerEdgeVirtually(new int[] {60, 61, 62, 63, 64, 65, 66, 67, 68}, true, true));

		// The same three cases checked against the reflexive edge on 108 {20..29}.
		WizAssert.assertArrayEquals(new int[] {leafCount + 8, leafCount + 8, -1},
				fg.findIntersectingPowerEdgeVirtually(new int[] {20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30}, true, true));

		WizAssert.assertArrayEquals(new int[] {leafCount + 8, leafCount + 8, 0},
				fg.findIntersectingPowerEdgeVirtually(new int[] {20, 21, 22, 23, 24, 25, 26, 27, 28, 29}, true, true));

		WizAssert.assertArrayEquals(new int[] {leafCount + 8, leafCount + 8, -2},
				fg.findIntersectingPowerEdgeVirtually(new int[] {20, 21, 22, 23, 24, 25, 26, 27, 28}, true, true));

		// A leaf set covering both 104 and 106 encloses both ends of edge 104–106, giving -1, with
		// or without the extra leaf 39.
		WizAssert.assertArrayEquals(new int[] {leafCount + 4, leafCount + 6, -1},
				fg.findIntersectingPowerEdgeVirtually(new int[] {40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59}, true, true));

		WizAssert.assertArrayEquals(new int[] {leafCount + 4, leafCount + 6, -1},
				fg.findIntersectingPowerEdgeVirtually(new int[] {39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59}, true, true));
	}

	public void test_cutPowerEdge_IntA_IntA() {
	}

	@Test
	public void test_addPowerEdge_Int_Int() {
	}

	@Test
	public void test_removePowerEdge_Int_Int() {
		//Arrange
		int leafCount = 100;
		FastGraphStructure fg = new FastGraphStructure(leafCount, 10, true);
		int[] newMembers = new int[10];
		int parent = 0;
		
		//Act & Assert
		newMembers[1] = 1;
		newMembers[2] = 2;
		newMembers[3] = 3;
		newMembers[4] = 4;
		newMembers[5] = 5;
		newMembers[6] = 6;
		newMembers[7] = 7;
		newMembers[8] = 8;
		newMembers[9] = 9;
		
		fg.addPowerNode(newMembers, -1); // pownode 100

		parent = leafCount + 0;
		// Only index 1 is set, so the members are {0,1}.
		int[] p101subset = new int[2];
		p101subset[1] = 1;
		fg.addPowerNode(p101subset, parent); // pownode 101
		
		fg.addPowerNode(new int[] {2, 3}, parent); // pownode 102
		
		parent = -1;
		fg.addPowerNode(new int[] {20, 21, 22, 23, 24, 24, 25, 26}, parent); // pownode 103
		
		// Hierarchy: 100 {0..9} with children 101 {0,1} and 102 {2,3}; 103 at top level over
		// leaves 20 to 26, with child 104 {20,21,22}.
		fg.addPowerNode(new int[] {20, 21, 22}, leafCount + 3); // pownode 104
		
		assertNull(fg.findIntersectingPowerEdge(leafCount + 1, leafCount + 3, true, true));
		
		fg.addPowerEdge(leafCount + 1, leafCount + 3);
		// The same edge is added twice; a single remPowerEdge below is still enough for the search
		// to move on to the other edge.
		fg.addPowerEdge(leafCount + 1, leafCount + 3);
		
		// An edge on 101 does not match a query from 102, which lies beside 101 under 100.
		assertNull(fg.findIntersectingPowerEdge(leafCount + 2, leafCount + 3, true, true));
		
		fg.addPowerEdge(leafCount + 2, leafCount + 3);
		
		// In (100,104), 100 encloses 101 and 104 lies inside 103, giving code 1; while both edges
		// exist, 101–103 is the one reported.
		assertArrayEquals(new int[] {leafCount + 1, leafCount + 3, 1},
				fg.findIntersectingPowerEdge(leafCount + 0, leafCount + 4, true, true));
		
		fg.remPowerEdge(leafCount + 1, leafCount + 3);
		
		assertArrayEquals(new int[] {leafCount + 2, leafCount + 3, 1},
				fg.findIntersectingPowerEdge(leafCount + 0, leafCount + 4, true, true));
		
		// removal is independent of the edge's direction
		fg.remPowerEdge(leafCount + 3, leafCount + 2);
		
		assertNull(fg.findIntersectingPowerEdge(leafCount + 0, leafCount + 4, true, true));
	}
	
	@Test
	public void test_removeReflexivePowerEdge_Int() {
		//Arrange
		int leafCount = 100;
		FastGraphStructure fg = new FastGraphStructure(leafCount, 10, true);
		int[] newMembers = new int[10];
		int parent = 0;
		
		//Act & Assert
		newMembers[1] = 1;
		newMembers[2] = 2;
		newMembers[3] = 3;
		newMembers[4] = 4;
		newMembers[5] = 5;
		newMembers[6] = 6;
		newMembers[7] = 7;
		newMembers[8] = 8;
		newMembers[9] = 9;
		
		fg.addPowerNode(newMembers, -1); // pownode 100

		parent = leafCount + 0;
		int[] p101subset = new int[2];
		p101subset[1] = 1;
		// Only index 1 is set, so the members are {0,1}.
		fg.addPowerNode(p101subset, parent); // pownode 101
		
		parent = -1;
		fg.addPowerNode(new int[] {20, 21, 22}, parent); // pownode 102
		
		fg.addPowerNode(new int[] {20, 21}, leafCount + 2); // pownode 103
		
		assertNull(fg.findIntersectingPowerEdge(leafCount + 1, true, true));
		
		fg.addReflexivePowerEdge(leafCount + 1);
		// Added twice here but removed once below, after which no reflexive edge on 101 is found.
		fg.addReflexivePowerEdge(leafCount + 1);
		
		// 102 is a separate top-level node, so the edge on 101 does not reach it.
		assertNull(fg.findIntersectingPowerEdge(leafCount + 2, true, true));
		
		fg.addReflexivePowerEdge(leafCount + 2);
		
		// The single-node query on 100 encloses 101 and gets -1, while 103 lies inside 102 and
		// gets -2.
		assertArrayEquals(new int[] {leafCount + 1, leafCount + 1, -1},
				fg.findIntersectingPowerEdge(leafCount + 0, true, true));

		assertArrayEquals(new int[] {leafCount + 2, leafCount + 2, -2},
				fg.findIntersectingPowerEdge(leafCount + 3, true, true));
		
		fg.remReflexivePowerEdge(leafCount + 1);
		
		assertNull(fg.findIntersectingPowerEdge(leafCount + 0, true, true));
		
		assertArrayEquals(new int[] {leafCount + 2, leafCount + 2, -2},
				fg.findIntersectingPowerEdge(leafCount + 3, true, true));

		fg.remReflexivePowerEdge(leafCount + 2);
		
		assertNull(fg.findIntersectingPowerEdge(leafCount + 0, true, true));

		assertNull(fg.findIntersectingPowerEdge(leafCount + 3, true, true));
	}
}
