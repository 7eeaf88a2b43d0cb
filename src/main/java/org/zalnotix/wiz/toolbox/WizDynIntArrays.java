package org.zalnotix.wiz.toolbox;

/**
 * <b>Dynamic int arrays</b>.
 * These are int arrays where the last cell contains the used length of the array.
 * The purpose of these objects is to store a sorted set of int values with some
 * spare capacity, so that the array does not have to be reallocated at every insertion.
 *
 * The array is sorted from element 0 to element (used length - 1).
 * The cells after the used ones and before the last one are free.
 * The last element length-1 is used to store the used length of the array.
 *
 * For example, {-6, 3, 6, 0, 3 } represents an int array containing
 * the integers -6, 3, 6, and whose capacity is 4.
 *
 */
public class WizDynIntArrays {
	/**
	 * Must stay above 1: the grown capacity, ceil(factor * ul), has to exceed ul to hold the new
	 * value. Example: ul 4 gives capacity 6.
	 */
	public static double mSizeExpansionFactor = 1.5;

	/////////////////
	/// factories ///
	/////////////////

	public static final int[] getDynIntArray() {
		// Capacity 3; the last cell is the used length, 0 here.
		final int[] ret = new int[1 + 3];
		return ret;
	}

	public static final int[] getDynIntArray(final int pInitialCapacity) {
		final int[] ret = new int[Math.max(pInitialCapacity, 1) + 1];
		return ret;
	}

	public static final int[] getDynIntArray(final int pInitialCapacity, final int pFirstValue) {
		final int cap = Math.max(pInitialCapacity, 1);
		final int[] ret = new int[cap + 1];
		ret[0] = pFirstValue;
		// Example: capacity 4 and value 7 give {7, 0, 0, 0, 1}.
		ret[cap] = 1;

		return ret;
	}

	//////////////	
	/// insert ///
	//////////////	
	
	/** Insert a new value in the array.
	 * No duplicate values accepted
	 *
	 * @param      pA A dynamic int array (must be not null)
	 * @param      pV value
	 * @param      pMaxSize upper bound for the capacity when the array has to be created
	 *             or expanded. Ignored if it is not larger than the used length.
	 * @param      pOutPosition (can be null) where the position of pV is written.
	 *             If the element is not in the array, then -(insertion point) - 1 is written
     *             (the argument of java.util.Arrays#binarySearch).
	 * 
	 * @return     the dynamic array pA completed (may be a new array if it had to be expanded)
	 */
	public static final int[] insert(final int[] pA,
			final int pV, final int pMaxSize, final int[] pOutPosition) {
		final int l = pA.length;

		//-- Nothing in the array
		if(l <= 1) {
			// An array of length 0 or 1 has no room for a value beside the length cell, so a new
			// one is built; -1 reports insertion point 0.
			if((pOutPosition != null) && (pOutPosition.length > 0)) {
				pOutPosition[0] = -1;
			}

			// The capacity is pMaxSize only when it is 1 to 3, otherwise it is 4.
			final int cap = (pMaxSize > 0) && (pMaxSize < 4) ? pMaxSize : 4;
			return getDynIntArray(cap, pV);
		}

		//-- The used length
		final int ul = pA[l - 1];

		if(ul == 0) { //-- Nothing in the array
			if((pOutPosition != null) && (pOutPosition.length > 0)) {
				pOutPosition[0] = -1;
			}

			pA[0] = pV;
			pA[l - 1] = 1;
			return pA;
		}

		//-- binary search
		int i = WizArrays.binarySearch(pA, pV, 0, ul - 1);

		if((pOutPosition != null) && (pOutPosition.length > 0)) {
			pOutPosition[0] = i;
		}

		if(i >= 0) { //-- Already inside
			return pA;
		}

		i = -i - 1;

		//-- Not enough capacity: extend the array
		if(ul == (l - 1)) {
			int newL = ((int)Math.ceil(mSizeExpansionFactor * ul)) + 1;

			// pMaxSize only caps growth when it still leaves room for the new value. Example: ul 4
			// grows to 7 cells, or to 6 when pMaxSize is 5.
			if((pMaxSize > ul) && (pMaxSize < newL)) {
				newL = pMaxSize + 1;
			}

			final int[] newA = new int[newL];

			// Copying around the insertion point builds the new array in one pass instead of a
			// copy followed by a shift.
			System.arraycopy(pA, 0, newA, 0, i);
			newA[i] = pV;
			System.arraycopy(pA, i, newA, i + 1, ul - i);

			newA[newL - 1] = ul + 1;

			return newA;
		}

		//-- Enough capacity
		// -- Shift arrangement

		if(i < ul) {
			System.arraycopy(pA, i, pA, i + 1, ul - i);
		}

		// -- Insert
		pA[i] = pV;
		pA[l - 1]++;

		return pA;
	}

	public static final int[] insert(final int[] pA, final int pV) {
		return insert(pA, pV, 0, null);
	}

	/////////////
	/// remove  //
	/////////////	

	public static final int[] remove(final int[]pA, final int pV, final int[] outPosition) {
		final int l = pA.length;

		//-- Nothing in the array
		if(l <= 1) {
			if((outPosition != null) && (outPosition.length > 0)) {
				outPosition[0] = -1;
			}
			return pA;
		}

		//-- The used length
		int ul = pA[l - 1];

		if(ul == 0) { //-- Nothing in the array
			if((outPosition != null) && (outPosition.length > 0)) {
				outPosition[0] = -1;
			}
			return pA;
		}

		//-- binary search
		final int i = WizArrays.binarySearch(pA, pV, 0, ul - 1);

		if(i >= 0) {
			//-- Found
			// -- Shift arrangement
			ul--;
			pA[l - 1] = ul;
			System.arraycopy(pA, i + 1, pA, i, ul - i);
		}

		if((outPosition != null) && (outPosition.length > 0)) {
			outPosition[0] = i;
		}

		return pA;
	}

	//////////////////
	/// to Int Array//
	//////////////////

	/** Returns a new copy of this dynamic array as a regular int array.
	 */
	public static final int[] getIntArray(final int[] pA) {
		return WizArrays.trim(pA, pA[pA.length - 1]);
	}
}
