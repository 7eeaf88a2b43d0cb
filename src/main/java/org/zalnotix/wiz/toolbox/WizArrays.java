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
		// pToInclusive is the last cell searched, unlike the exclusive end of Arrays.binarySearch;
		// pass length - 1 for the whole array.
		int low = pFrom, high = pToInclusive;
		while (low <= high) {
			// The unsigned shift gives the right midpoint even when low + high overflows int.
			int mid = (low + high) >>> 1;
			if (pA[mid] < pKey)
				low = mid + 1;
			else if (pA[mid] > pKey)
				high = mid - 1;
			else
				return mid;
		}
		// low is the insertion point: searching 5 in {1, 3, 7} over 0..2 ends with low 2 and
		// returns -3. With duplicates, any matching index may come back.
		return -(low + 1);
	}

	/**
	 * Returns a copy of the first pLength cells of pA.
	 */
	public static int[] trim(int[] pA, int pLength) {
		// Arrays.copyOf pads with zeros when pLength exceeds pA.length and throws on a negative
		// pLength.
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
		// Copies min(old, new, pA.length) cells so neither array is overrun. Old 10 and new 4 copy
		// 4 cells; the rest of a longer ret stays 0.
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
		// Uses the runtime component type, so a String[] comes back as String[], not Object[].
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
		// Current 10, factor 1.5 and need 12 give ceil(15.0) = 15. A max of 13 cuts this to 13; a
		// max of 11 is below the need and is ignored. The cast turns a product above
		// Integer.MAX_VALUE into Integer.MAX_VALUE.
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
		// Only cells 0..min(lengths)-1 move; the tail of the longer array stays in place.
		sort(pKeys, pValues, 0, Math.min(pKeys.length, pValues.length));
	}

	/**
	 * Sorts pKeys ascending and reorders pValues alike.
	 */
	public static void sort(int[] pKeys, int[] pValues) {
		int to = Math.min(pKeys.length, pValues.length);
		// Widening int to double is exact, so the order equals an int sort.
		int[] order = sortedOrder(toDouble(pKeys, 0, to), 0, to);
		permute(pKeys, order, 0);
		permute(pValues, order, 0);
	}

	/**
	 * Sorts the cells pFrom (inclusive) to pTo (exclusive) of pKeys ascending and reorders the same
	 * cells of pValues alike.
	 */
	public static void sort(int[] pKeys, double[] pValues, int pFrom, int pTo) {
		int[] order = sortedOrder(toDouble(pKeys, pFrom, pTo), pFrom, pTo);
		permute(pKeys, order, pFrom);
		permute(pValues, order, pFrom);
	}

	/**
	 * Sorts the cells pFrom (inclusive) to pTo (exclusive) of pKeys (not NaN) ascending and
	 * reorders the same cells of pValues1 and pValues2 alike.
	 */
	public static void sort(double[] pKeys, int[] pValues1, int[] pValues2, int pFrom, int pTo) {
		int[] order = sortedOrder(pKeys, pFrom, pTo);
		// sortedOrder sorted only a copy, so pKeys itself is reordered here along with the values.
		permute(pKeys, order, pFrom);
		permute(pValues1, order, pFrom);
		permute(pValues2, order, pFrom);
	}

	/** Copies the cells pFrom..pTo-1 of pA to the same cells of a double array. */
	private static double[] toDouble(int[] pA, int pFrom, int pTo) {
		// Length pTo, so indices match pKeys; cells below pFrom stay 0 and are never read.
		double[] ret = new double[pTo];
		for (int i = pFrom; i < pTo; i++)
			ret[i] = pA[i];
		return ret;
	}

	/**
	 * Returns the indices pFrom..pTo-1 ordered by their keys. The quicksort of Bentley and McIlroy
	 * ("Engineering a sort function", 1993) decides the order of equal keys, as the callers'
	 * results (e.g. the order of equal-sized components) rely on it.
	 */
	private static int[] sortedOrder(double[] pKeys, int pFrom, int pTo) {
		int n = pTo - pFrom;
		// A copy, so the caller's arrays change only in the permute calls, all by the same order.
		double[] keys = Arrays.copyOfRange(pKeys, pFrom, pTo);
		int[] order = new int[n];
		for (int i = 0; i < n; i++)
			order[i] = pFrom + i;
		// Not stable: changing the pivot choice or the partition changes the order of equal keys
		// that callers rely on.
		quicksort(keys, order, 0, n);
		return order;
	}

	/** Sorts the pLength cells of pKeys from pOff on, swapping the cells of pOrder alike. */
	private static void quicksort(double[] pKeys, int[] pOrder, int pOff, int pLength) {
		// Insertion sort below 7 cells; it moves a cell only past strictly greater keys, so equal
		// keys keep their order here.
		if (pLength < 7) {
			for (int i = pOff; i < pLength + pOff; i++)
				for (int j = i; j > pOff && pKeys[j - 1] > pKeys[j]; j--)
					swap(pKeys, pOrder, j, j - 1);
			return;
		}
		// Pivot: the middle cell for 7 cells, the median of first, middle and last for 8 to 40.
		// Above 40 it is the median of three medians; 48 cells with s = 6 use cells 0,6,12 /
		// 18,24,30 / 35,41,47.
		int m = pOff + (pLength >> 1);
		if (pLength > 7) {
			int l = pOff;
			int n = pOff + pLength - 1;
			if (pLength > 40) {
				int s = pLength / 8;
				l = med3(pKeys, l, l + s, l + 2 * s);
				m = med3(pKeys, m - s, m, m + s);
				n = med3(pKeys, n - 2 * s, n - s, n);
			}
			m = med3(pKeys, l, m, n);
		}
		double v = pKeys[m];
		// cells equal to v go to both ends first, then to the middle
		int a = pOff, b = a, c = pOff + pLength - 1, d = c;
		while (true) {
			while (b <= c && pKeys[b] <= v) {
				if (pKeys[b] == v)
					swap(pKeys, pOrder, a++, b);
				b++;
			}
			while (c >= b && pKeys[c] >= v) {
				if (pKeys[c] == v)
					swap(pKeys, pOrder, c, d--);
				c--;
			}
			if (b > c)
				break;
			swap(pKeys, pOrder, b++, c--);
		}
		int end = pOff + pLength;
		// Swap the equal blocks from both ends into the middle; moving only the shorter of each
		// pair of blocks is enough.
		int s = Math.min(a - pOff, b - a);
		for (int i = 0; i < s; i++)
			swap(pKeys, pOrder, pOff + i, b - s + i);
		s = Math.min(d - c, end - d - 1);
		for (int i = 0; i < s; i++)
			swap(pKeys, pOrder, b + i, end - s + i);
		// Recurse on the b - a smaller and d - c greater cells only; the equal cells are already
		// in place.
		if ((s = b - a) > 1)
			quicksort(pKeys, pOrder, pOff, s);
		if ((s = d - c) > 1)
			quicksort(pKeys, pOrder, end - s, s);
	}

	/** Returns the index of the median of the three cells. */
	private static int med3(double[] pKeys, int pA, int pB, int pC) {
		double a = pKeys[pA], b = pKeys[pB], c = pKeys[pC];
		return a < b ? (b < c ? pB : a < c ? pC : pA) : (b > c ? pB : a > c ? pC : pA);
	}

	/**
	 * Keys and order move together, so order[i] always names the source cell of keys[i].
	 */
	private static void swap(double[] pKeys, int[] pOrder, int pI, int pJ) {
		double k = pKeys[pI];
		pKeys[pI] = pKeys[pJ];
		pKeys[pJ] = k;
		int o = pOrder[pI];
		pOrder[pI] = pOrder[pJ];
		pOrder[pJ] = o;
	}

	/** Puts the cell pOrder[i] of pA into cell pFrom+i. */
	private static void permute(int[] pA, int[] pOrder, int pFrom) {
		// Copies the range first, since writing in place would overwrite cells that later entries
		// of pOrder still read.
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
