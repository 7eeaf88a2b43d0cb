package org.zalnotix.wiz.toolbox;

/**
 * Some algorithms to work with sets represented as sorted non-null primitive integer arrays,
 * for which we do not know the used length. The used length has to be provided
 * by caller.
 *
 */
public class WizIntArrays {

	//////////////////////////////////////////////////////////////////
	/// Operations between int arrays where each item is unique	   ///
	//////////////////////////////////////////////////////////////////

	///  Union of two increasing sorted arrays ///

	/** Union of two sorted arrays.
	 * Each integer is unique.
	 *
	 * @param pA1 array 1.
	 * @param pL1 length of array 1.
	 * @param pA2 array 2.
	 * @param pL2 length of array 2.
	 * @param outUnion Where the union is written. Its length must be at least pL1 + pL2.
	 * @return the length used for the union
	 */
	public static final int union(final int[] pA1, final int pL1,
			final int[] pA2, final int pL2,
			final int[] outUnion) {
		// Equal values are written once, so the result can be shorter than pL1 + pL2. Example: {1,
		// 3, 5} and {3, 4} give {1, 3, 4, 5}, returning 4.
		int z1 = 0;
		int z2 = 0;
		int z = 0;

		while((z1 < pL1) && (z2 < pL2)) {
			final int v1 = pA1[z1];
			final int v2 = pA2[z2];

			if(v1 == v2) {
				outUnion[z++] = v1;
				z1++;
				z2++;
			} else if(v1 < v2) {
				outUnion[z++] = v1;
				z1++;
			} else {
				outUnion[z++] = v2;
				z2++;
			}
		}

		// Once one array is used up, the remaining values of the other are all larger than
		// anything written, so they are copied unchanged. At most one of these two loops runs.
		while(z1 < pL1) {
			outUnion[z++] = pA1[z1++];
		}

		while(z2 < pL2) {
			outUnion[z++] = pA2[z2++];
		}

		return z;
	}

	/** Union of two sorted arrays, filtered by minimum value.
	 * No duplicate values in the union.
	 *
	 * @param pA1 array 1.
	 * @param pL1 length of array 1.
	 * @param pA2 array 2.
	 * @param pL2 length of array 2.
	 * @param outUnion where the union is written. Its length must be at least pL1 + pL2.
	 * @param pMinimumValue minimum value, all values in the union will be at least equal to it.
	 * @return the length used for the union
	 */
	public static final int unionFiltered(final int[] pA1, final int pL1,
			final int[] pA2, final int pL2,
			final int[] outUnion,
			final int pMinimumValue) {
		int z1 = 0;
		int z2 = 0;
		int z = 0;

		// z1 and z2 are always the first indices in their respective arrays
		// whose values have to be considered

		while((z1 < pL1) && (z2 < pL2)) {

			int v1 = pA1[z1];

			// A value below the minimum is skipped before the other array is read, so each pass
			// either advances one index or writes one value.
			if(v1 < pMinimumValue) {
				z1++;
				continue;
			}

			int v2 = pA2[z2];

			if(v2 < pMinimumValue) {
				z2++;
				continue;
			}

			//-- valid values

			if(v1 == v2) {
				outUnion[z] = v1;
				z1++;
				z2++;
			} else if(v1 < v2) {
				outUnion[z] = v1;
				z1++;
			} else {
				outUnion[z] = v2;
				z2++;
			}

			// z is advanced once here because every branch above writes exactly one cell.
			z++;
		}

		// The tails are still tested against the minimum, since the main loop can end before
		// either array reaches it.
		while(z1 < pL1) {
			int v1 = pA1[z1++];
			if(v1 >= pMinimumValue) {
				outUnion[z++] = v1;
			}
		}

		while(z2 < pL2) {
			int v2 = pA2[z2++];
			if(v2 >= pMinimumValue) {
				outUnion[z++] = v2;
			}
		}

		return z;
	}

	/** Union of two sorted non-null arrays, restricted to the values found in a third sorted array.
	 * No duplicate values in outUnion.
	 *
	 * @param pA1 array 1.
	 * @param pL1 length of array 1.
	 * @param pA2 array 2.
	 * @param pL2 length of array 2.
	 * @param outUnion where the union between pA1 and pA2 is written. Its length must be at least pL1 + pL2.
	 * @param pFilter the sorted values allowed in the union. The
	 *                 elements must be unique in pFilter.
	 * @param pLFilter the length of pFilter.
	 * @return the length used for the union in outUnion.
	 */
	public static final int unionFiltered(final int[] pA1, final int pL1,
			final int[] pA2, final int pL2,
			final int[] outUnion,
			final int[] pFilter, final int pLFilter) {

		int z1 = 0;
		int z2 = 0;
		int z = 0;
		int zF = 0;

		// z1 and z2 are always the first indices in their respective arrays
		// whose values have to be considered

		while((z1 < pL1) && (z2 < pL2) && (zF < pLFilter)) {

			// The three indices walk in step. A value is written only when it equals the current
			// filter value, and zF advances on every write because filter values are unique.
			final int vF = pFilter[zF];
			final int v1 = pA1[z1];

			if(v1 < vF) {
				z1++;
				continue;
			}

			final int v2 = pA2[z2];

			if(v2 < vF) {
				z2++;
				continue;
			}

			// valid values
			if((v1 == vF) || (v2 == vF)) {
				if(v1 == v2) {
					outUnion[z++] = v1; //  = v2
					z1++;
					z2++;
					zF++;
				} else if(v1 < v2) {
					outUnion[z++] = v1;
					z1++;
					zF++;
				} else { // v2 < v1
					outUnion[z++] = v2;
					z2++;
					zF++;
				}
			} else {
				zF++;
			}
		}

		// filter the left array 1
		while((z1 < pL1) && (zF < pLFilter)) {
			final int vF = pFilter[zF];
			final int v1 = pA1[z1];

			if(v1 == vF) {
				outUnion[z++] = v1;
				z1++;
				zF++;
			} else if(v1 < vF) {
				z1++;
			} else {
				zF++;
			}

		}

		// filter the left array 2
		while((z2 < pL2) && (zF < pLFilter)) {
			final int vF = pFilter[zF];
			final int v2 = pA2[z2];

			if(v2 == vF) {
				outUnion[z++] = v2;
				z2++;
				zF++;
			} else if(v2 < vF) {
				z2++;
			} else {
				zF++;
			}
		}

		return z;
	}

	/** Union of two sorted non-null arrays, restricted to the values found in a third sorted array
	 * that are at least equal to a minimum value.
	 * No duplicate values in outUnion.
	 *
	 * @param pA1 array 1.
	 * @param pL1 length of array 1.
	 * @param pA2 array 2.
	 * @param pL2 length of array 2.
	 * @param outUnion where the union is written. Its length must be at least pL1 + pL2.
	 * @param pMinimumValue the minimum value, all values in the union will be at least equal to it.
	 * @param pFilter the sorted values allowed in the union. The
	 *                 elements must be unique in pFilter.
	 * @param pLFilter the length of pFilter.
	 * @return the length used for the union in outUnion.
	 */
	public static final int unionFilteredAnd(final int[] pA1, final int pL1,
			final int[] pA2, final int pL2,
			final int[] outUnion,
			final int pMinimumValue,
			final int[] pFilter, final int pLFilter) {

		int z1 = 0;
		int z2 = 0;
		int z = 0;
		int zF = 0;

		// find the first valid item in the filters
		for(zF = 0; zF < pLFilter; zF++) {
			if(pFilter[zF] >= pMinimumValue) {
				break;
			}
		}

		// z1 and z2 are always the first indices in their respective arrays
		// whose values have to be considered

		while((z1 < pL1) && (z2 < pL2) && (zF < pLFilter)) {

			final int vF = pFilter[zF];
			final int v1 = pA1[z1];

			if(v1 < vF) {
				z1++;
				continue;
			}

			final int v2 = pA2[z2];

			if(v2 < vF) {
				z2++;
				continue;
			}

			// valid values
			if((v1 == vF) || (v2 == vF)) {
				if(v1 == v2) {
					outUnion[z++] = v1; //  = v2
					z1++;
					z2++;
					zF++;
				} else if(v1 < v2) {
					outUnion[z++] = v1;
					z1++;
					zF++;
				} else { // v2 < v1
					outUnion[z++] = v2;
					z2++;
					zF++;
				}
			} else {
				zF++;
			}
		}

		// filter the left array 1
		while((z1 < pL1) && (zF < pLFilter)) {
			final int vF = pFilter[zF];
			final int v1 = pA1[z1];

			if(v1 == vF) {
				outUnion[z++] = v1;
				z1++;
				zF++;
			} else if(v1 < vF) {
				z1++;
			} else {
				zF++;
			}

		}

		// filter the left array 2
		while((z2 < pL2) && (zF < pLFilter)) {
			final int vF = pFilter[zF];
			final int v2 = pA2[z2];

			if(v2 == vF) {
				outUnion[z++] = v2;
				z2++;
				zF++;
			} else if(v2 < vF) {
				z2++;
			} else {
				zF++;
			}
		}

		return z;
	}

	/** Union of two sorted non-null arrays, keeping the values that are at least
	 * equal to a minimum value or that are found in a third sorted array.
	 * No duplicate values in outUnion.
	 *
	 * @param pA1 array 1.
	 * @param pL1 length of array 1.
	 * @param pA2 array 2.
	 * @param pL2 length of array 2.
	 * @param outUnion where the union is written. Its length must be at least pL1 + pL2.
	 * @param pMinimumValue values at least equal to it are kept.
	 * @param pFilter the sorted values kept even if lower than pMinimumValue. The
	 *                 elements must be unique in pFilter.
	 * @param pLFilter the length of pFilter.
	 * @return the length used for the union in outUnion.
	 */
	public static final int unionFilteredOr(final int[] pA1, final int pL1,
			final int[] pA2, final int pL2,
			final int[] outUnion,
			final int pMinimumValue,
			final int[] pFilter, final int pLFilter) {
		int z1 = 0;
		int z2 = 0;
		int z = 0;
		int zF = 0;

		// z1 and z2 are always the first indices in their respective arrays
		// whose values have to be considered

		while((z1 < pL1) && (z2 < pL2) && (zF < pLFilter)) {

			final int vF = pFilter[zF];
			final int v1 = pA1[z1];

			// A value below both the minimum and the current filter value cannot match any later
			// filter value, so it is skipped.
			if((v1 < pMinimumValue) && (v1 < vF)) {
				z1++;
				continue;
			}

			final int v2 = pA2[z2];

			if((v2 < pMinimumValue) && (v2 < vF)) {
				z2++;
				continue;
			}

			// Kept when both values reach the minimum or one equals vF. Otherwise one value is
			// below the minimum but above vF, so only the filter advances.
			if(((v1 >= pMinimumValue) && (v2 >= pMinimumValue)) || (v1 == vF) || (v2 == vF)) {
				// valid values
				if(v1 == v2) {
					outUnion[z++] = v1; //  = v2
					z1++;
					z2++;
					zF++;
				} else if(v1 < v2) {
					outUnion[z++] = v1;
					z1++;
					zF++;
				} else { // v2 < v1
					outUnion[z++] = v2;
					z2++;
					zF++;
				}
			} else {
				zF++;
			}
		}

		// keep only the items of interest in the left array 1
		while((z1 < pL1) && (zF < pLFilter)) {

			final int vF = pFilter[zF];
			final int v1 = pA1[z1];

			if((v1 >= pMinimumValue) || (v1 == vF)) {
				outUnion[z++] = v1;
				z1++;
				zF++;
			} else if(v1 < vF) {
				z1++;
			} else {
				zF++;
			}
		}

		// keep only the items of interest in the left array 2
		while((z2 < pL2) && (zF < pLFilter)) {

			final int vF = pFilter[zF];
			final int v2 = pA2[z2];

			if((v2 >= pMinimumValue) || (v2 == vF)) {
				outUnion[z++] = v2;
				z2++;
				zF++;
			} else if(v2 < vF) {
				z2++;
			} else {
				zF++;
			}
		}

		// merge the rest of both arrays, filtered by minimum value
		while((z1 < pL1) && (z2 < pL2)) {

			final int v1 = pA1[z1];

			if(v1 < pMinimumValue) {
				z1++;
				continue;
			}

			final int v2 = pA2[z2];

			if(v2 < pMinimumValue) {
				z2++;
				continue;
			}

			if(v1 == v2) {
				outUnion[z] = v1;
				z1++;
				z2++;
			} else if(v1 < v2) {
				outUnion[z] = v1;
				z1++;
			} else {
				outUnion[z] = v2;
				z2++;
			}

			z++;
		}

		// filter the left array 1
		while(z1 < pL1) {
			final int v1 = pA1[z1++];
			if(v1 >= pMinimumValue) {
				outUnion[z++] = v1;
			}
		}

		// filter the left array 2
		while(z2 < pL2) {
			final int v2 = pA2[z2++];
			if(v2 >= pMinimumValue) {
				outUnion[z++] = v2;
			}
		}

		return z;
	}

	///////////////////////////////////////////////////////////////////////
	///  Intersection of two increasing sorted arrays where the items   ///
	///  in each array are unique.										///
	///////////////////////////////////////////////////////////////////////

	/** Intersection of two increasing sorted arrays
	 * where the item in each array is unique.
	 *
	 * @param pA1 array 1.
	 * @param pL1 length of array 1.
	 * @param pA2 array 2.
	 * @param pL2 length of array 2.
	 * @param outIntersection where the intersection is written.
	 * @return the length used for the intersection
	 */
	public static final int intersection(final int[] pA1, final int pL1,
			final int[] pA2, final int pL2,
			final int[] outIntersection) {

		int z1 = 0;
		int z2 = 0;
		int z = 0;

		// The result length is at most the smaller of pL1 and pL2. Example: {1, 3, 5} and {3, 5,
		// 8} give {3, 5}, returning 2.
		while((z1 < pL1) && (z2 < pL2)) {
			final int v1 = pA1[z1];
			final int v2 = pA2[z2];

			if(v1 == v2) {
				outIntersection[z++] = v1;
				z1++;
				z2++;
			} else if(v1 < v2) {
				z1++;
			} else {
				z2++;
			}
		}

		return z;
	}

	/////////////////////////////////////////////////////////
	/// Difference between two increasing sorted arrays	///
	/// where each item is unique in its array	///
	/////////////////////////////////////////////////////////

	/** Difference between two increasing sorted arrays.
	 *
	 * @param pA1 array 1.
	 * @param pL1 length of array 1.
	 * @param pA2 array 2.
	 * @param pL2 length of array 2.
	 * @param outA1MinusA2 where the difference is written (array 1 minus array 2).
	 * @return the length used for the difference
	 */
	public static final int difference(final int[] pA1, final int pL1,
			final int[] pA2, final int pL2,
			final int[] outA1MinusA2) {
		int z1 = 0;
		int z2 = 0;
		int z = 0;

		while((z1 < pL1) && (z2 < pL2)) {
			final int v1 = pA1[z1];
			final int v2 = pA2[z2];

			if(v1 == v2) {
				z1++;
				z2++;
			} else if(v1 < v2) {
				outA1MinusA2[z++] = v1;
				z1++;
			} else {
				// Values of array 2 that are not in array 1 are passed over; the tail of array 2
				// is ignored after the loop.
				z2++;
			}
		}

		while(z1 < pL1) {
			outA1MinusA2[z++] = pA1[z1++];
		}

		return z;
	}

	//////////////////////////////////////////////////
	/// one -> two								  ///
	//////////////////////////////////////////////////

	/** Intersection of two increasing sorted arrays
	 * where each item in each array is unique.
	 * And remainder of pA1 outside pA2.
	 *
	 * @param pA1 array 1.
	 * @param pL1 length of array 1.
	 * @param pA2 array 2.
	 * @param pL2 length of array 2.
	 * @param outIntersection where the intersection is written.
	 * @param outRestOfA1 Array 1 minus array 2.
	 * @return an array of 2 index: for each new array outIntersection and outRestOfA1,
	 *  the length used inside.
	 */
	public static final int[] cut(final int[] pA1, final int pL1,
	        final int[] pA2, final int pL2,
	        final int[] outIntersection, 
	        final int[] outRestOfA1) {
		
		int z1 = 0;
		int z2 = 0;
		int zI = 0;
		int zR = 0;

		// Each value of array 1 goes to exactly one output, so the two returned lengths add up to
		// pL1.
		while((z1 < pL1) && (z2 < pL2)) {
			final int v1 = pA1[z1];
			final int v2 = pA2[z2];

			if(v1 == v2) {
				outIntersection[zI++] = v1;
				z1++;
				z2++;
			} else if(v1 < v2) {
				outRestOfA1[zR++] = v1;
				z1++;
			} else {
				z2++;
			}
		}

		while(z1 < pL1) {
			outRestOfA1[zR++] = pA1[z1++];
		}

		return new int[] { zI, zR };
	}

	//////////////////////////////////////////////////
	/// one -> three							  ///
	//////////////////////////////////////////////////

	/** Intersection of two increasing sorted arrays
	 * where each item in each array is unique.
	 * And remainder of pA1 outside pA2 and of pA2 outside pA1.
	 *
	 * @param pA1 array 1.
	 * @param pL1 length of array 1.
	 * @param pA2 array 2.
	 * @param pL2 length of array 2.
	 * @param outIntersection where the intersection is written.
	 * @param outRestOfA1 Array 1 minus array 2.
	 * @param outRestOfA2 Array 2 minus array 1.
	 * @return an array of 3 index: for each new array outIntersection, outRestOfA1 and outRestOfA2,
	 *  the length used inside outIntersection, then outRestOfA1, and then outRestOfA2.
	 */
	public static final int[] cut(final int[] pA1, final int pL1,
			final int[] pA2, final int pL2,
			final int[] outIntersection,
			final int[] outRestOfA1, final int[] outRestOfA2) {
		int z1 = 0;
		int z2 = 0;
		int zI = 0;
		int zR1 = 0;
		int zR2 = 0;

		// Example: {1, 3, 5} and {3, 4} give intersection {3}, rest of array 1 {1, 5} and rest of
		// array 2 {4}, returning {1, 2, 1}.
		while((z1 < pL1) && (z2 < pL2)) {
			final int v1 = pA1[z1];
			final int v2 = pA2[z2];

			if(v1 == v2) {
				outIntersection[zI++] = v1;
				z1++;
				z2++;
			} else if(v1 < v2) {
				outRestOfA1[zR1++] = v1;
				z1++;
			} else {
				outRestOfA2[zR2++] = v2;
				z2++;
			}
		}

		while(z1 < pL1) {
			outRestOfA1[zR1++] = pA1[z1++];
		}

		while(z2 < pL2) {
			outRestOfA2[zR2++] = pA2[z2++];
		}

		return new int[] { zI, zR1, zR2 };
	}

	////////////////////////////////////////////////////////////////////////
	/// Algorithms between sorted arrays where an item can appear       ///
	/// more than once in each array. 									 ///
	////////////////////////////////////////////////////////////////////////

	//////////////////
	/// Disjonction ///
	//////////////////

	/** Whether two increasing sorted arrays are disjoint.
	 * An item can appear more than once in each array.
	 *
	 * @param pA1 array 1.
	 * @param pL1 length of array 1.
	 * @param pA2 array 2.
	 * @param pL2 length of array 2.
	 * @return whether the arrays are disjoint.
	 */
	public static final boolean areDisjoint(final int[] pA1, final int pL1,
			final int[] pA2, final int pL2) {
		int z1 = 0;
		int z2 = 0;

		while((z1 < pL1) && (z2 < pL2)) {
			final int v1 = pA1[z1];
			final int v2 = pA2[z2];

			// Duplicates do not matter here because any equal pair ends the walk. An empty array
			// is disjoint from any other.
			if(v1 == v2) {
				return false;
			} else if(v1 < v2) {
				z1++;
			} else {
				z2++;
			}
		}

		return true;
	}

	////////////////
	/// inclusion //
	////////////////

	/** Whether an increasing sorted array is included in another.
	 * None of the arrays are null.
	 * An item can appear more than once in each array.
	 *
	 * @param pSmall array included in pBig. Not Null.
	 * @param pLS length of array included in pBig.
	 * @param pBig array in which pSmall is included. Not Null.
	 * @param pLB length of array in which pSmall is included.
	 * @return whether pSmall is included in pBig.
	 */
	public static final boolean isSubset(final int[] pSmall, final int pLS,
			final int[] pBig, final int pLB) {
		//-- Trivial cases
		if(pLS > pLB) {
			return false; // pSmall has more items than pBig
		}
		if(pLS == 0) { // no item in pSmall
			return true;
		}
		final int lB = pLB - 1;
		// Because both arrays are sorted, their first and last cells are the bounds; this is an
		// early exit before any search.
		if((pSmall[0] < pBig[0])
				|| (pSmall[pLS - 1] > pBig[lB])) {
			return false; // pSmall is outside the range [min,max] of pBig
		}

		//-- Start search
		int leftIndex = -1;
		for(int i = 0; i < pLS; i++) {
			// Each search starts past the previous match, so a value repeated in pSmall needs a
			// further match in pBig after the previous one.
			leftIndex = WizArrays.binarySearch(pBig, pSmall[i], leftIndex + 1, lB);
			if(leftIndex < 0) { // not found
				return false;
			}

			// not enough items left in pBig for the rest of pSmall
			if((pLB - leftIndex) < (pLS - i)) {
				return false;
			}
		}

		return true;
	}

}
