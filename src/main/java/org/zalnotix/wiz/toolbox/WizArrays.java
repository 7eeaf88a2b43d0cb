package org.zalnotix.wiz.toolbox;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * Static helpers for primitive and object arrays: binary search in a part of an array, trimming,
 * expanding, and sorting of key arrays together with their value arrays.
 */
public final class WizArrays {

	/**
	 * Searches pKey in the sorted cells pFrom..pToInclusive of pA.
	 *
	 * @return the index of pKey, or -(insertion point)-1 if pA does not contain it (as
	 *         java.util.Arrays#binarySearch)
	 */
	public static int binarySearch(int[] pA, int pKey, int pFrom, int pToInclusive) {
		int low = pFrom, high = pToInclusive;
		while (low <= high) {
			int mid = (low + high) >>> 1;
			if (pA[mid] < pKey)
				low = mid + 1;
			else if (pA[mid] > pKey)
				high = mid - 1;
			else
				return mid;
		}
		return -(low + 1);
	}

	/**
	 * Returns a copy of the first pLength cells of pA.
	 */
	public static int[] trim(int[] pA, int pLength) {
		return Arrays.copyOf(pA, pLength);
	}

	/**
	 * Returns a copy of the first pLength cells of pA.
	 */
	public static double[] trim(double[] pA, int pLength) {
		return Arrays.copyOf(pA, pLength);
	}

	/**
	 * Returns a new array of length pNewLength holding the first pOldLength cells of pA.
	 */
	public static int[] expandCapacity(int pOldLength, int pNewLength, int[] pA) {
		int[] ret = new int[pNewLength];
		System.arraycopy(pA, 0, ret, 0, copyLength(pOldLength, pNewLength, pA.length));
		return ret;
	}

	/**
	 * Returns a new array of length pNewLength holding the first pOldLength cells of pA.
	 */
	public static double[] expandCapacity(int pOldLength, int pNewLength, double[] pA) {
		double[] ret = new double[pNewLength];
		System.arraycopy(pA, 0, ret, 0, copyLength(pOldLength, pNewLength, pA.length));
		return ret;
	}

	/**
	 * Returns a new array (of the same component type) of length pNewLength holding the first
	 * pOldLength cells of pA.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] expandCapacity(int pOldLength, int pNewLength, T[] pA) {
		T[] ret = (T[]) Array.newInstance(pA.getClass().getComponentType(), pNewLength);
		System.arraycopy(pA, 0, ret, 0, copyLength(pOldLength, pNewLength, pA.length));
		return ret;
	}

	private static int copyLength(int pOldLength, int pNewLength, int pLength) {
		return Math.min(Math.min(pOldLength, pNewLength), pLength);
	}

	/**
	 * Returns the new capacity of an array of length pCurrentLength that must hold at least
	 * pMinimalNeededLength cells: pCurrentLength * pExpansionFactor (at least the needed length),
	 * limited to pMaxCapacity if that is positive and not below the needed length.
	 */
	public static int getNewCapacity(int pCurrentLength, double pExpansionFactor,
			int pMinimalNeededLength, int pMaxCapacity) {
		int ret = Math.max((int) Math.ceil(pCurrentLength * pExpansionFactor), pMinimalNeededLength);
		if (pMaxCapacity >= pMinimalNeededLength && pMaxCapacity < ret)
			ret = pMaxCapacity;
		return ret;
	}

	/**
	 * Sorts pKeys ascending and reorders pValues alike. Only the first pValues.length keys are
	 * sorted, so pKeys may have extra cells at the end (e.g. for a used length).
	 */
	public static void sort(int[] pKeys, double[] pValues) {
		sort(pKeys, pValues, 0, Math.min(pKeys.length, pValues.length));
	}

	/**
	 * Sorts pKeys ascending (stable) and reorders pValues alike.
	 */
	public static void sort(int[] pKeys, int[] pValues) {
		int to = Math.min(pKeys.length, pValues.length);
		int[] order = sortedOrder(toDouble(pKeys, 0, to), 0, to);
		permute(pKeys, order, 0);
		permute(pValues, order, 0);
	}

	/**
	 * Sorts the cells pFrom (inclusive) to pTo (exclusive) of pKeys ascending (stable) and reorders
	 * the same cells of pValues alike.
	 */
	public static void sort(int[] pKeys, double[] pValues, int pFrom, int pTo) {
		int[] order = sortedOrder(toDouble(pKeys, pFrom, pTo), pFrom, pTo);
		permute(pKeys, order, pFrom);
		permute(pValues, order, pFrom);
	}

	/**
	 * Sorts the cells pFrom (inclusive) to pTo (exclusive) of pKeys ascending (stable, in the order
	 * of Double#compare) and reorders the same cells of pValues1 and pValues2 alike.
	 */
	public static void sort(double[] pKeys, int[] pValues1, int[] pValues2, int pFrom, int pTo) {
		int[] order = sortedOrder(pKeys, pFrom, pTo);
		permute(pKeys, order, pFrom);
		permute(pValues1, order, pFrom);
		permute(pValues2, order, pFrom);
	}

	/** Copies the cells pFrom..pTo-1 of pA to the same cells of a double array. */
	private static double[] toDouble(int[] pA, int pFrom, int pTo) {
		double[] ret = new double[pTo];
		for (int i = pFrom; i < pTo; i++)
			ret[i] = pA[i];
		return ret;
	}

	/**
	 * Returns the indices pFrom..pTo-1 ordered by their keys (stable merge sort).
	 */
	private static int[] sortedOrder(double[] pKeys, int pFrom, int pTo) {
		int n = pTo - pFrom;
		int[] order = new int[n];
		for (int i = 0; i < n; i++)
			order[i] = pFrom + i;
		int[] tmp = new int[n];
		for (int width = 1; width < n; width *= 2) {
			for (int lo = 0; lo < n - width; lo += 2 * width) {
				int mid = lo + width, hi = Math.min(lo + 2 * width, n);
				int l = lo, r = mid, k = lo;
				while (l < mid && r < hi)
					tmp[k++] = Double.compare(pKeys[order[l]], pKeys[order[r]]) <= 0 ? order[l++] : order[r++];
				while (l < mid)
					tmp[k++] = order[l++];
				while (r < hi)
					tmp[k++] = order[r++];
				System.arraycopy(tmp, lo, order, lo, hi - lo);
			}
		}
		return order;
	}

	/** Puts the cell pOrder[i] of pA into cell pFrom+i. */
	private static void permute(int[] pA, int[] pOrder, int pFrom) {
		int[] old = Arrays.copyOfRange(pA, pFrom, pFrom + pOrder.length);
		for (int i = 0; i < pOrder.length; i++)
			pA[pFrom + i] = old[pOrder[i] - pFrom];
	}

	/** Puts the cell pOrder[i] of pA into cell pFrom+i. */
	private static void permute(double[] pA, int[] pOrder, int pFrom) {
		double[] old = Arrays.copyOfRange(pA, pFrom, pFrom + pOrder.length);
		for (int i = 0; i < pOrder.length; i++)
			pA[pFrom + i] = old[pOrder[i] - pFrom];
	}
}
