package org.zalnotix.wiz.toolbox;

/**
 * <b>Dynamic arrays</b> an array of primitive integers that is used to represent a set
 * without storing the length of the array (to save memory).
 * Instead, a dynamic array of n elements is stored in an array of length at least n+1, and
 * the used length (n+1) is stored in the first cell of the array (cell [0]).
 * For example, {3, 9, 40}, represents a dynamic array of two elements: 9, 40.
 * 3 is the used length of this array due to the fact that it contains an extra cell.
 * Note that a used length of 1 represents an empty dynamic array.
 *
 * Note: a dynamic array may also have free cells at the end:
 * {x, 4, 9, 40, 0} where the last item is zero,
 * and where x is the used length of the array.
 *
 */
public class WizDynArrays {
	/**
	 * Returns an empty dynamic int array.
	 */
	public static final int[] getDynArray(int pSizeIncrement) {
		// At least two cells, so the first append fits without growing; a pSizeIncrement below 1
		// still leaves room for one item.
		int[] ret = new int[Math.max(pSizeIncrement + 1, 2)];
		// Used length 1 means empty: only the length cell is in use.
		ret[0] = 1;
		return ret;
	}

	/**
	 * Appends an item to a dynamic array.
	 * The array has a minimum size of 2 int elements.
	 * If the array has to be expanded, then its new length
	 * will be its actual length plus the max between pSizeIncrement and 1.
	 *
	 * Returns the array (can be a copy of the old array).
	 */
	public static final int[] append(int[] pDynArray,
	        int pValue, int pSizeIncrement) {
		//-- If the array is null
		if(pDynArray == null) {
			// A null array is treated as empty. A new one is built holding pValue, so its used
			// length is 2.
			int[] ret = new int[Math.max(pSizeIncrement + 1, 2)];
			ret[0] = 2;
			ret[1] = pValue;
			return ret;
		}

		///-- Else: if the array is not big enough
		int l = pDynArray.length;
		int[] ret = pDynArray;
		// The array is full when the used length equals its length. Growth adds at least one cell
		// and may return another array, so callers must keep the returned reference.
		if(ret[0] == l) {
			ret = WizArrays.expandCapacity(l, l + Math.max(pSizeIncrement, 1), pDynArray);
		}

		//-- Insert the new value
		ret[ret[0]] = pValue;
		ret[0]++;

		return ret;
	}

	/**
	 * Removes the given value from the dynamic array,
	 * given as the first parameter.
	 * Returns the same array.
	 */
	public static final int[] remove(int[] pDynArray, int pValue) {
		if((pDynArray == null) || (pDynArray[0] == 1)) {
			return pDynArray;
		}

		int usedLength = pDynArray[0];

		for(int i = 1; i < usedLength; i++) {

			// A removed item is replaced by the last used item, so order is not kept and the moved
			// item is tested again. Example: {4, 7, 9, 7} with 7 removed ends as {2, 9, ...}.
			while(pDynArray[i] == pValue) {
				if(i >= usedLength) {
					break;
				}
				usedLength--;
				pDynArray[i] = pDynArray[usedLength];
			}
		}

		pDynArray[0] = usedLength;

		return pDynArray;
	}

	/** Removes the first occurrence of a value in a dynamic int array
	 * starting from the second element (the first is used to store the length).
	 * Returns the same array.
	 */
	public static final int[] removeFirst(int[] pDynArray, int pValue) {
		if((pDynArray == null) || (pDynArray[0] == 1)) {
			return pDynArray;
		}

		for(int i = 1; i < pDynArray[0]; i++) {
			if(pDynArray[i] == pValue) {
				// Decrements the used length and fills the hole with the last used item; order is
				// not kept.
				pDynArray[i] = pDynArray[--pDynArray[0]];
				break;
			}
		}

		return pDynArray;
	}

	/** Removes the value at given position of a dynamic int array,
	 * from second element at least (the first is used to store the length).
	 * Returns the same array.
	 */
	public static final int[] removeAt(int[] pDynArray, int pIndex) {
		// Only indices 1 to used length - 1 hold items; any other index leaves the array
		// unchanged.
		if((pDynArray == null)
		        || (pIndex < 1) || (pIndex >= pDynArray[0])) {
			return pDynArray;
		}

		pDynArray[pIndex] = pDynArray[--pDynArray[0]];
		return pDynArray;
	}

	/** Returns the index of the element searched in the
	 * dynamic array given as the first parameter.
	 * -1 is returned if not found.
	 * The search starts at index 1, since the first element 0 is used to store the used length.
	 */
	public static final int contains(int[] pDynArray, int pValue) {
		if((pDynArray == null) || (pDynArray[0] == 1)) {
			return -1;
		}

		for(int i = 1; i < pDynArray[0]; i++) {
			if(pDynArray[i] == pValue) {
				// The index counts the length cell, so it is one more than the item's position in
				// the result of toArray.
				return i;
			}
		}
		return -1;
	}

	/** Returns the index of the element searched in the
	 * dynamic array given as the first parameter,
	 * begining the search at index pStartAt (and including it).
	 * -1 is returned if not found,
	 */
	public static final int contains(int[] pDynArray, int pValue, int pStartAt) {
		// A start at or below 1 means the whole array is searched.
		if(pStartAt <= 1) {
			return contains(pDynArray, pValue);
		}

		if((pDynArray == null) || (pStartAt >= pDynArray[0])) {
			return -1;
		}

		for(int i = pStartAt; i < pDynArray[0]; i++) {
			if(pDynArray[i] == pValue) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Convert this dynamic array to a regular int array.
	 */
	public static final int[] toArray(int[] pDynArray) {
		if(pDynArray == null) {
			return null;
		}

		int usedlength = pDynArray[0] - 1;
		if(usedlength < 1) {
			return new int[0];
		}

		int[] tmp = new int[usedlength];
		System.arraycopy(pDynArray, 1, tmp, 0, usedlength);
		return tmp;
	}
}
