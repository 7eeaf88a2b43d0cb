package org.zalnotix.wiz.toolbox;

import org.junit.Assert;
import org.junit.Test;

public class WizArraysTest {

	/** Co-sorting of whole arrays, as OogGraph (spare last key cell) and OogGraphToolBox use it. */
	@Test
	public void sortMovesValuesWithTheirKeys() {
		// keys has a spare last cell; only the first 3, matching confs, are sorted, and 0 stays
		// last.
		int[] keys = {7, 3, 5, 0};
		double[] confs = {0.7, 0.3, 0.5};
		WizArrays.sort(keys, confs);
		Assert.assertArrayEquals(new int[]{3, 5, 7, 0}, keys);
		Assert.assertArrayEquals(new double[]{0.3, 0.5, 0.7}, confs, 0);

		int[] negSizes = {-1, -3, -2};
		int[] indices = {0, 1, 2};
		// Sorting negated sizes puts the largest first; indices follow, giving 1, 2, 0.
		WizArrays.sort(negSizes, indices);
		Assert.assertArrayEquals(new int[]{-3, -2, -1}, negSizes);
		Assert.assertArrayEquals(new int[]{1, 2, 0}, indices);
	}

	/** Only the range is sorted; each key keeps its two values (SimilarityMatrix). */
	@Test
	public void sortRangeKeepsTriplesAndLeavesTheRest() {
		double[] orig = {9, 0.5, 0.2, 0.5, 1, 0.2, 0.7, 0.5, 0, 0.2, 1, 0.5, 0.3, -1};
		double[] sims = orig.clone();
		int[] n1 = new int[orig.length];
		int[] n2 = new int[orig.length];
		for (int i = 0; i < orig.length; i++) {
			n1[i] = i;
			n2[i] = 100 + i;
		}
		// Only indices 1 to 12 are sorted; the 9 at index 0 and the -1 at index 13 stay.
		WizArrays.sort(sims, n1, n2, 1, 13);
		Assert.assertArrayEquals(new double[]{9, 0, 0.2, 0.2, 0.2, 0.3, 0.5, 0.5, 0.5, 0.5, 0.7, 1, 1, -1}, sims, 0);
		Assert.assertEquals(0, n1[0]);
		Assert.assertEquals(13, n1[13]);
		// Each value is still found at its original index through n1, and n2 moved along with n1.
		for (int i = 0; i < orig.length; i++) {
			Assert.assertEquals(orig[n1[i]], sims[i], 0);
			Assert.assertEquals(n1[i] + 100, n2[i]);
		}
	}

	/** The upper bound is inclusive, as the dynamic arrays pass usedLength-1. */
	@Test
	public void binarySearchIncludesUpperBound() {
		int[] a = {1, 3, 5, 7, 0};
		Assert.assertEquals(3, WizArrays.binarySearch(a, 7, 0, 3));
		// Returns -(insertion point) - 1: 6 belongs at index 3, giving -4.
		Assert.assertEquals(-4, WizArrays.binarySearch(a, 6, 0, 3));
		// 8 belongs after the inclusive bound 3, at 4, giving -5.
		Assert.assertEquals(-5, WizArrays.binarySearch(a, 8, 0, 3));
		// Searching from index 1, 0 belongs at 1, giving -2.
		Assert.assertEquals(-2, WizArrays.binarySearch(a, 0, 1, 3));
	}

	@Test
	public void getNewCapacityGrowsWithinLimitButCoversNeed() {
		// 10 * 1.5 = 15 covers the need of 11.
		Assert.assertEquals(15, WizArrays.getNewCapacity(10, 1.5, 11, 0));
		// The last argument caps growth at 12.
		Assert.assertEquals(12, WizArrays.getNewCapacity(10, 1.5, 11, 12));
		// The need of 20 wins over the limit of 12.
		Assert.assertEquals(20, WizArrays.getNewCapacity(10, 1.5, 20, 12));
		// 0 * 1.5 stays 0, so the need of 3 is taken.
		Assert.assertEquals(3, WizArrays.getNewCapacity(0, 1.5, 3, 0));
	}

	/** 2-D arrays keep their type; only the old length is copied. */
	@Test
	public void expandCapacityKeepsTypeAndOldCells() {
		int[][] a = {{1}, {2}, {3}};
		// Only the first 2 rows are copied, as references; r[2] stays null although a had a third
		// row.
		int[][] r = WizArrays.expandCapacity(2, 4, a);
		Assert.assertEquals(4, r.length);
		Assert.assertSame(a[1], r[1]);
		Assert.assertNull(r[2]);
	}
}
