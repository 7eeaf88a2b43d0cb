/*
 * Builds nested power nodes over leaf indices and checks two results. getFirstCommonAncestor must
 * return the smallest power node holding every input, or -1 if there is none. getConnectedLeafSet
 * must return the sorted leaves of the branches that hold the inputs.
 */
package org.zalnotix.eaglevista.graph;

import org.junit.Assert;
import org.junit.Test;

public class ExtendedFastGraphStructureTest {

	@Test
	public void test_getFirstCommonAncestor_getConnectedLeafSet() {
		ExtendedFastGraphStructure fg = new ExtendedFastGraphStructure(100, 10, false);
		
		// Tree structure used for testing; power nodes get the indices 100 to 110 in order of creation
		int[] leafs = {0,1,2,3,4,5,6,7,8,9};
		// Resulting nesting: 101 {10,11} sits in 102 {10..13}, and 102 and 103 {18,19} sit in 104.
		// Likewise 105 sits in 106 in 107 for 20..29, and 108 in 109 in 110 for 40..49.
		fg.addPowerNode(leafs, -1);
		fg.addPowerNode(new int[]{10,11}, -1);
		fg.addPowerNode(new int[]{10,11,12,13}, -1);
		fg.addPowerNode(new int[]{18,19}, -1);
		fg.addPowerNode(new int[]{10,11,12,13,14,15,16,17,18,19}, -1);
		fg.addPowerNode(new int[]{20,21}, -1);
		fg.addPowerNode(new int[]{20,21,22,23}, -1);
		fg.addPowerNode(new int[]{20,21,22,23,24,25,26,27,28,29}, -1);
		fg.addPowerNode(new int[]{40,41,42,43,44,45}, -1);
		fg.addPowerNode(new int[]{40,41,42,43,44,45,46,47,48}, -1);
		fg.addPowerNode(new int[]{40,41,42,43,44,45,46,47,48,49}, -1);
		
		// getFirstCommonAncestor() testing
		Assert.assertEquals(101l, fg.getFirstCommonAncestor(new int[]{10,11}));
		// 10 is under 102 and 19 under 103, so 104 is the first node holding both. The long
		// literals make assertEquals compare longs.
		Assert.assertEquals(104l, fg.getFirstCommonAncestor(new int[]{10,19}));
		// 55 belongs to no power node, so there is no common ancestor.
		Assert.assertEquals(-1l, fg.getFirstCommonAncestor(new int[]{0,55}));
		Assert.assertEquals(100l, fg.getFirstCommonAncestor(new int[]{0,1,2,3,4,5,6,7,8,9}));
		Assert.assertEquals(109l, fg.getFirstCommonAncestor(new int[]{40,41,42,43,44,45,46,47,48}));
		Assert.assertEquals(-1l, fg.getFirstCommonAncestor(new int[]{99,41,42,43,44,45,46,47,48}));
		// 40 lies outside 107, the top node holding 20, 22 and 24.
		Assert.assertEquals(-1l, fg.getFirstCommonAncestor(new int[]{20,22,24,40}));
		
		// test single node power
		Assert.assertEquals(101l, fg.getFirstCommonAncestor(new int[]{101}));
		
		// test power node + node
		Assert.assertEquals(101l, fg.getFirstCommonAncestor(new int[]{101,10}));
		
		// test node + power-node
		Assert.assertEquals(101l, fg.getFirstCommonAncestor(new int[]{10,101}));
		
		// getConnectedLeafSet() testing
		Assert.assertArrayEquals(new int[]{10,11}, fg.getConnectedLeafSet(new int[]{10,11}));
		// Below 104 the inputs fall in branches 102 and 103, so leaves 14 to 17 are left out.
		Assert.assertArrayEquals(new int[]{10,11,12,13,18,19}, fg.getConnectedLeafSet(new int[]{10,19}));
		// With no common ancestor the result is the leaves under 100, which holds 0, plus 55
		// itself.
		Assert.assertArrayEquals(new int[]{0,1,2,3,4,5,6,7,8,9,55}, fg.getConnectedLeafSet(new int[]{0,55}));
		Assert.assertArrayEquals(new int[]{22,23}, fg.getConnectedLeafSet(new int[]{22,23}));
		// Under 107, inputs 22 and 23 share branch 106, which gives 20 to 23, while 24 forms its
		// own branch.
		Assert.assertArrayEquals(new int[]{20,21,22,23,24}, fg.getConnectedLeafSet(new int[]{22,23,24}));
		Assert.assertArrayEquals(new int[]{10,11,12,13,18,19}, fg.getConnectedLeafSet(new int[]{18,102}));
		
		// test single node power
		Assert.assertArrayEquals(new int[]{10,11}, fg.getConnectedLeafSet(new int[]{101}));
		
		// test node + power-node
		Assert.assertArrayEquals(new int[]{10,11}, fg.getConnectedLeafSet(new int[]{10,101}));
		
		// test power node + node
		Assert.assertArrayEquals(new int[]{10,11}, fg.getConnectedLeafSet(new int[]{101,10}));
	}

}
