package org.zalnotix.wiz.toolbox;

import java.util.Arrays;
import java.util.Map;

/**
 *
 * <code>Lattice</code>.java
 *         Implementation of one-way relation of a collection of sets as typical 
 * 		   Directed Acyclic Graph (DAG) data structure
 *        
 */
public class Lattice {
	/**
	 * Index 0 is the null root. It is treated as a superset of every set, so every node hangs
	 * below it.
	 */
	protected int[][] mSets;
	/**
	 * Dynamic arrays whose element 0 holds the used length, counting itself. Entries sit at
	 * 1..[0]-1, and null means none.
	 */
	protected int[][] mSubsets;
	protected int[][] mSupersets;
	
	protected int mLength;
	
	private int mCapacity;
	
	// default: allocate automatically when necessary
	private int mCapacityIncrement = 100;
	private int mDynArraySizeIncrement = 3;
	private int mDynArraySizeIncrement2 = 10;
	
	/**
	 * 
	 * Constructor: Creating a lattice from existing sets
	 * 
	 * @param pSortedSets: the candidate set to build the lattice
	 * @param pCapacityIncrement : the amount of capacity to allocate each time when the current
	 *            capacity is not enough for a further AddSpace operation
	 * 
	 */

	public Lattice(Map<String, int[]> pSortedSets,  int pCapacityIncrement,
            int pDynArraySizeIncrement) {
		// One more than the number of sets, because slot 0 is taken by the root.
		int expectedLength = pSortedSets.size() + 1;
		mSets = new int[expectedLength][];
	    mSets[0] = null;
		mSubsets = new int[expectedLength][];
		mSupersets = new int[expectedLength][];
	    mCapacity = expectedLength;
	    mCapacityIncrement = pCapacityIncrement;
        mDynArraySizeIncrement = pDynArraySizeIncrement;
        // The chain buffers grow three times faster than the subset and superset lists.
        mDynArraySizeIncrement2 = 3 * pDynArraySizeIncrement;

		// Two bits of visit state per node, covering the root and all candidate slots.
		int[] visited = WizBitArrays.getBitArray2(expectedLength);
		
		mLength = 1;

		for (String s : pSortedSets.keySet()){
			// Visit states belong to a single insertion, so they are cleared for every set.
			Arrays.fill(visited, 0);
			
			int[] c = pSortedSets.get(s);
			mSets[mLength] = c;
			mSubsets[mLength] = null;
			mSupersets[mLength] = null;
			insert(mLength, c, c.length, visited);
			// mSupersets stays null when an equal set was already present. mLength then does not
			// advance, and the next set overwrites this slot.
			if (mSupersets[mLength] != null) {
				mLength++;
			}	
		}
	}

	/**
	 * 
	 * Constructor: Creating a lattice from existing sets
	 * 
	 * @param pSortedSets: the candidate set to build the lattice
	 * @param pCapacityIncrement : the amount of capacity to allocate each time when the current
	 *            capacity is not enough for a further AddSpace operation
	 * 
	 */

	public Lattice(Map<String, int[]> pSortedSets,  int pCapacityIncrement) {
		this(pSortedSets, pCapacityIncrement, 3);
	}
	
	/**
	 * 
	 * Constructor: Creating an empty Lattice
	 * 
	 * @param pCapacityIncrement : the amount of capacity to allocate each time when the current
	 *            capacity is not enough for a further insertion
	 * 
	 */
	public Lattice(int pCapacityIncrement) {
		mLength = 1;
		// pCapacityIncrement must be at least 1 because slot 0 is written at once.
		mSets = new int[pCapacityIncrement][];
	    mSets[0] = null;
		mSubsets = new int[pCapacityIncrement][];
		mSupersets = new int[pCapacityIncrement][];
	    mCapacityIncrement = pCapacityIncrement;
	    mCapacity = pCapacityIncrement;
	}
	
	/**
	 * @return	the length of the lattice
	 */
	public final int getLength() {
		return mLength;	
	}
	
	/**
	 * @param 	index of the set
	 * 
	 * @return 	the set corresponding to the given index
	 * 			returns null if the index is out of range
	 */
	public final int[] getSet(int pIndex) {
		return (pIndex < mLength && pIndex >= 0) ? mSets[pIndex] : null;	
	}

	/**
	 * @param 	index of the set
	 * 
	 * @return 	number of set-subsets of the set that is given, return 0 if no subset
	 */
	public final int getNumOfSubsets(int pIndex) {
		int[] subsets = mSubsets[pIndex];
		// Element 0 counts itself. For example, [3, 5, 7] holds two subsets.
		return subsets == null ? 0 : subsets[0] - 1;
	}
	
	/**
	 * @param 	index of the set
	 * 
	 * @param	position of subset-to-get
	 * 
	 * @return 	index of subset
	 * 			return -1 if pos is out of range
	 */
	public final int getSubsetIndex(int pIndex, int pPos) {
		int[] subsets = mSubsets[pIndex];
		// Valid positions are 0..count-1, and they are stored shifted by one.
		return subsets != null && pPos >= 0 && pPos <= subsets[0] - 2 ? subsets[pPos + 1] : -1;
	}

	/**
	 * @param 	index of the set
	 * 
	 * @return 	number of set-supersets of the set that is given, return 0 if no superset
	 */
	public final int getNumOfSupersets(int pIndex) {
		int[] supersets = mSupersets[pIndex];
		return supersets == null ? 0 : supersets[0] - 1;
	}
	
	/**
	 * @param 	index of the set
	 * 
	 * @param	position of superset-to-get
	 * 
	 * @return 	index of supersets
	 * 			return -1 if pos is out of range
	 */
	public final int getSupersetIndex(int pIndex, int pPos) {
		int[] supersets = mSupersets[pIndex];
		return supersets != null && pPos >= 0 && pPos <= supersets[0] - 2 ? supersets[pPos + 1] : -1;
	}
	
	/**
	 * @param 	index of the set
	 * 
	 * @return all indexes of set-subsets of the set that is given, null if there is no subset
	 */
	public final int[] getSubsets(int pIndex) {
		int[] subsets = mSubsets[pIndex];
		// With no subsets this returns null, not an empty array.
		return subsets == null ? null: WizDynArrays.toArray(subsets);
	}

	/**
	 * @param 	index of the set
	 * 
	 * @return all the indexes of set-supersets of the set that is given, null if there is no superset
	 */
	public final int[] getSupersets(int pIndex) {
		int[] supersets = mSupersets[pIndex];
		return supersets == null ? null: WizDynArrays.toArray(supersets);
	}
	
	/**
	 * 
	 * Insert a set into the lattice
	 *
	 * @param pSet
	 * @return false if the set was not added because an equal set is already in the lattice,
	 * 		   otherwise set the Superset and Subset and return true
	 */
	public boolean insert(int[] pSet) {
		// Grows before the write at mLength, which would otherwise fall outside the arrays.
		if(mCapacity == mLength){
			expandCapacity(mCapacityIncrement);
		}
		mSets[mLength] = pSet;
		mSubsets[mLength] = null;
		mSupersets[mLength] = null;
		// Visit states are needed only for the existing nodes 0..mLength-1, which the traversal
		// reaches.
		int[] visited = WizBitArrays.getBitArray2(mLength);
		// The set is placed in its slot first because the recursion reads sets by index.
		insert(mLength, pSet, pSet.length, visited);
		if (mSupersets[mLength] != null) {
			mLength++;
			return true;
		}
		return false;
	}
	
	/**
	 * First links the new node under its minimal supersets and gathers chains, meaning existing
	 * subsets found below them. Degree 1 marks a bottom that was a direct child of a superset: it
	 * gets linked below the new node, and its old parent edge is dropped. Degree 2 marks a bottom
	 * found deeper, which is linked only. Degree 0 only drops the edge.
	 */
	private final void insert(int pNewIndex, int[] pNewSet, int pNewLength, int[] pVisited) {
		// chains[0]: direct parent, chains[1]: bottom node, chains[2]: degree;
		// element 0 of each dynamic array holds its used length
		int[][] chains = {WizDynArrays.getDynArray(mDynArraySizeIncrement2), 
					WizDynArrays.getDynArray(mDynArraySizeIncrement2),
					WizDynArrays.getDynArray(mDynArraySizeIncrement2)};
		insert(pNewIndex, pNewSet, pNewLength, 0, pVisited, chains);
		int l = chains[0][0];
		for (int i = 1; i < l; i++) {
			int b = chains[1][i]; // bottom
			int d = chains[2][i]; // degree
			if (d >= 1) {
				mSupersets[b] = WizDynArrays.append(mSupersets[b], pNewIndex, 
						mDynArraySizeIncrement);
				mSubsets[pNewIndex] = WizDynArrays.append(mSubsets[pNewIndex], b, 
						mDynArraySizeIncrement);
			}
			if (d <= 1) {
				int p = chains[0][i]; // direct parent
				WizDynArrays.remove(mSupersets[b], p);
				WizDynArrays.remove(mSubsets[p], b);
				// mark those upper node still as visited but not as children
				for (int x = WizDynArrays.contains(chains[1], b, i + 1); x > 0; x = 
						WizDynArrays.contains(chains[1], b, x + 1)) {
					chains[2][x] = 0;
				}
			}
		}
	}
	
	/**
	 * Returns true when the new set was placed at or below pBigIndex, or equals that node's set.
	 */
	private boolean insert(int pSmallIndex, int[] pSmallSet, int pSmallLength, int pBigIndex, 
				int[] pVisited, int[][] outChains) {
		// 1 = visited, a superset of the new set
		// 2 = visited during the chain search
		// 3 = visited, not a superset of the new set
		
		int visitedState = WizBitArrays.get2(pVisited, pBigIndex);
		if (visitedState == 1) {return true;}
		else if (visitedState >= 2) {return false;}
		// Marked before recursing, so a node shared by several parents is tested only once.
		WizBitArrays.or2(pVisited, pBigIndex, 1);
			
		int[] bigSet = mSets[pBigIndex];
		// Only the root has a null set, and it skips the subset test.
		if (bigSet != null) {
			int lB = bigSet.length;
			if (!WizIntArrays.isSubset(pSmallSet, pSmallLength, bigSet, lB)) {
				WizBitArrays.or2(pVisited, pBigIndex, 3);
				return false;
			}
			else if (pSmallLength == lB) {
				mSets[pSmallIndex] = null; //CLEAR UP THE INVALID ENTRY: HAS NOT BEEN ADDED TO LATTICE
				return true;
			}
		}
		
		int[] subsetsOfBig = mSubsets[pBigIndex];
		
		// big is the bottom
		if (subsetsOfBig == null) {
			mSubsets[pBigIndex] = WizDynArrays.append(subsetsOfBig, pSmallIndex, 
					mDynArraySizeIncrement);
			mSupersets[pSmallIndex] = WizDynArrays.append(mSupersets[pSmallIndex], pBigIndex, mDynArraySizeIncrement);
			return true;
		}
		
		boolean insertedAtLeastOnce = false;
		for (int i = 1; i < subsetsOfBig[0]; i++) {
			insertedAtLeastOnce |= insert(pSmallIndex, pSmallSet, pSmallLength, subsetsOfBig[i], pVisited, outChains);
		}
		
		// A child superset holds the new node, so big is not a minimal superset and gets no direct
		// edge.
		if (insertedAtLeastOnce) {return true;}
		
		// look for existing subsets of the new set below big
		for (int i = 1; i < subsetsOfBig[0]; i++) {
			// Passes big as the parent, so that a direct child of big found to be a subset has its
			// big-to-child edge dropped.
			findChains(pSmallIndex, pSmallSet, pSmallLength, subsetsOfBig[i], pBigIndex, pVisited, outChains);
		}
		
		// big is a direct superset of small
		mSubsets[pBigIndex] = WizDynArrays.append(subsetsOfBig, pSmallIndex, mDynArraySizeIncrement);
		mSupersets[pSmallIndex] = WizDynArrays.append(mSupersets[pSmallIndex], pBigIndex, mDynArraySizeIncrement);
		return true;
	}
	
	
	private final void findChains(int pNewIndex, int[] pNewSet, int pNewLength, int pOtherIndex,
				int pSupersetOfNewIndex, int[] pVisited, int[][] outChains) {
		// 1 = visited, an ancestor
		// 2 = visited, not an ancestor

		if (WizBitArrays.get2(pVisited, pOtherIndex) == 2) {
			// a superset of pOtherIndex is a superset of pNewIndex
			if (pSupersetOfNewIndex >= 0) {
				// The node was already seen by the chain search. When it is a recorded bottom and
				// is reached again from a superset of the new set, that parent edge is also
				// recorded so it can be dropped.
				int pos = WizDynArrays.contains(outChains[1], pOtherIndex);
				if (pos > 0) {
					if (outChains[2][pos] > 1) {
						outChains[0][pos] = pSupersetOfNewIndex;
						outChains[2][pos] = 1;
					}
					else {
						outChains[0] = WizDynArrays
								.append(outChains[0], pSupersetOfNewIndex, mDynArraySizeIncrement2);
						outChains[1] = WizDynArrays
								.append(outChains[1], pOtherIndex, mDynArraySizeIncrement2);
						outChains[2] = WizDynArrays.append(outChains[2], 1,
							 mDynArraySizeIncrement2);
					}
				}
			}
			return;
		}
		WizBitArrays.set2(pVisited, pOtherIndex, 2);

		int[] otherSet = mSets[pOtherIndex];
		int otherLength = otherSet.length;
		// The other set is a subset of the new set. Only maximal bottoms are kept: contained
		// bottoms are removed, and other is skipped when it lies below an existing bottom.
		if (WizIntArrays.isSubset(otherSet, otherLength, pNewSet, pNewLength)) {
			boolean add = true;
			for (int i = 1; i < outChains[0][0]; i++) {
				int bottomIndex = outChains[1][i];
				int[] bottomSet = mSets[bottomIndex];
				int bottomLength = bottomSet.length;
				// Only a longer set can strictly contain a bottom. Equal or shorter lengths are
				// tested the other way round.
				if (otherLength > bottomLength) {
					if (WizIntArrays.isSubset(bottomSet, bottomLength, otherSet, otherLength)) {
						// A bottom may appear several times, once per parent, so every entry for
						// it is removed.
						for (int pos = i; pos > 0;) {
							WizDynArrays.removeAt(outChains[0], pos);
							WizDynArrays.removeAt(outChains[1], pos);
							WizDynArrays.removeAt(outChains[2], pos);
							pos = WizDynArrays.contains(outChains[1], bottomIndex);
						}
						i--; // adjust,
								// because
								// array's
								// index
								// changed
								// once
								// after
								// the
								// removal
					}
				} else {
					if (WizIntArrays.isSubset(otherSet, otherLength, bottomSet, bottomLength)) {
						add = false;
						break; // otherSet already lies below an existing bottom
					}
				}
			}
			if (add) {
				outChains[0] = WizDynArrays.append(outChains[0], pSupersetOfNewIndex, 
					mDynArraySizeIncrement2);
				outChains[1] = WizDynArrays.append(outChains[1], pOtherIndex, mDynArraySizeIncrement2);
				outChains[2] = WizDynArrays.append(outChains[2], 
								pSupersetOfNewIndex >= 0 ? 1 : 2,
							 mDynArraySizeIncrement2);
			}
			// Nodes below a bottom are subsets of it, so the search does not descend.
			return;
		}
		int[] subsetsOfOther = mSubsets[pOtherIndex];
		if (subsetsOfOther == null) {
			return;
		}
		for (int i = 1; i < subsetsOfOther[0]; i++) {
			// -1 because deeper nodes are not direct children of a superset of the new set.
			findChains(pNewIndex, pNewSet, pNewLength, subsetsOfOther[i], -1, pVisited,
					 outChains);
		}
	}

	// expand the capacity of all arrays
	private void expandCapacity(int pIncrement) {
		int newCap = mCapacity + pIncrement;
		mSets = WizArrays.expandCapacity(mCapacity, newCap, mSets);
		mSubsets = WizArrays.expandCapacity(mCapacity, newCap, mSubsets);	
		mSupersets = WizArrays.expandCapacity(mCapacity, newCap, mSupersets);	
		mCapacity = newCap;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < mLength; i++){	
			sb.append(i);
			sb.append("\t");
			// Each row holds the index, the set, the subset indexes and the superset indexes,
			// separated by tabs. The root prints as null.
			sb.append(Arrays.toString(mSets[i]));
			sb.append("\t");
			sb.append(Arrays.toString(WizDynArrays.toArray(mSubsets[i])));
			sb.append("\t");
			sb.append(Arrays.toString(WizDynArrays.toArray(mSupersets[i])));
			sb.append("\n");
		}
		return sb.toString();
	}
	
	/**
	 * Writes one EDGE line per parent-to-subset link, with the spaces removed from each set's
	 * text.
	 */
	public String toEDG() {
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < mLength; i++){	
			if(mSubsets[i] != null){
				for (int j : WizDynArrays.toArray(mSubsets[i])) {
					sb.append("EDGE\t");
					sb.append(Arrays.toString(mSets[i]).replace(" ", ""));
					sb.append("\t");
					sb.append(Arrays.toString(mSets[j]).replace(" ", ""));
					sb.append("\n");
				}
			}
		}
		return sb.toString();
	}
}
