/*
 * Keeps a hierarchy of power nodes over a fixed set of leaf nodes. Leaves use indices 0 to
 * mNumberOfNodes-1 and power node k uses mNumberOfNodes+k; the parent array links them, and
 * optional power edges join those indices. A decompose method splits a candidate cluster of leaves
 * against the current hierarchy into parts and reports their lowest common ancestor, the kind of
 * super parent the add methods take. Removal moves the last power node into the freed slot, so a
 * power node's index and its edges can change, and the returned old index says which one moved.
 * decomposeCandidatePowernode reads mDepth, which addPowerNode and remPowerNode update and the
 * methods ending in 1 leave untouched.
 */
package org.zalnotix.eaglevista.pge.hierarchical;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.zalnotix.wiz.structures.SetMap;
import org.zalnotix.wiz.structures.WizSetMap;
import org.zalnotix.wiz.toolbox.WizArrays;
import org.zalnotix.wiz.toolbox.WizBitArray;
import org.zalnotix.wiz.toolbox.WizIntArrays;

public class FastGraphStructure {
	/**
	 * Leaf count; indices below it are leaves, indices at or above it are power nodes.
	 */
	protected int						mNumberOfNodes;
	/**
	 * Power nodes in use; slots 0 to this count minus one of mPowerNodes are occupied.
	 */
	protected int						mNumberOfBubbles;

	/**
	 * Parent of each leaf or power node in the combined index space, or -1 at top level.
	 */
	protected int[]						mParent;
	/**
	 * Number of power node ancestors above an entry, so 0 at top level; a top-level power node has
	 * depth 0 and a leaf directly inside it has depth 1.
	 */
	protected int[]						mDepth;
	/**
	 * Member leaves of each power node; the decomposition code binary-searches, cuts and merges
	 * these arrays, so they are treated as sorted ascending.
	 */
	protected int[][]					mPowerNodes;
	/**
	 * Allocated power node slots; mParent and mDepth hold mNumberOfNodes plus this many entries.
	 */
	protected int						mCapacity;
	/**
	 * Growth step for the power node slots; the constructor overwrites this default.
	 */
	protected int						mCapacityIncrement = 500;
	/**
	 * Adjacency of non-reflexive power edges, stored in both directions; null when power edges are
	 * disabled.
	 */
	protected SetMap<Integer, Integer>	mPowerEdges;
	/**
	 * Indices that carry an edge to themselves; null when power edges are disabled.
	 */
	protected Set<Integer>				mReflexivePowerEdges;

	/**
	 * The initial slot count equals the growth step, and mDepth starts at zero for every index.
	 */
	public FastGraphStructure(int pNumberOfNodes, int pCapacityIncrement, boolean pEnablePowerEdges) {
		mNumberOfNodes = pNumberOfNodes;
		mCapacity = pCapacityIncrement;
		mCapacityIncrement = pCapacityIncrement;
		int allCap = mNumberOfNodes + mCapacity;
		mParent = new int[allCap];
		mPowerNodes = new int[mCapacity][];
		mNumberOfBubbles = 0;
		mDepth = new int[allCap];
		// Every leaf starts at top level with no parent.
		Arrays.fill(mParent, -1);
		// Without this flag the edge containers stay null, so the edge methods throw
		// NullPointerException. The remove methods return early instead.
		if (pEnablePowerEdges) {
			mPowerEdges = new WizSetMap<Integer, Integer>();
			mReflexivePowerEdges = new HashSet<Integer>();
		}
	}

	/**
	 * Splits the cluster into parts, each lying inside one child of the cluster's lowest common
	 * ancestor. For example, with top-level power nodes 6 = {0,1,2} and 7 = {3,4}, cluster
	 * {0,1,2,3} gets super parent -1 and yields [{3}, {0,1,2}]. It returns null when the result is
	 * one part and the super parent's member array has the cluster's length.
	 */
	public ArrayList<int[]> decomposeCandidatePowernode1(int[] pCluster, int[] outSuperParent)
			throws IndexOutOfBoundsException {
		ArrayList<Integer> ancestors = new ArrayList<Integer>();
		int superParent = -1;
		boolean firstElem = true;
		for (int node : pCluster) {
			if (node >= mNumberOfNodes)
				throw new IndexOutOfBoundsException();
			// Once only the -1 sentinel is left, the ancestor cannot get any higher, so later
			// leaves are only range-checked.
			if (ancestors.size() == 1)
				continue;
			if (firstElem) {
				firstElem = false;
				int curParent = mParent[node];
				while (curParent >= 0) {
					ancestors.add(curParent);
					curParent = mParent[curParent];
				}
				// The sentinel makes a climb that reaches the top match the list, which is then
				// trimmed to -1.
				ancestors.add(-1);
			} else {
				int curParent = mParent[node];
				// Climb from this leaf until the first ancestor shared with the first leaf's
				// chain, then drop every deeper list entry so the head becomes the common
				// ancestor.
				while (curParent >= 0 && ancestors.indexOf(curParent) == -1) {
					curParent = mParent[curParent];
				}
				// curParent is the youngest common ancestor of curNode and
				// original node
				while (curParent != ancestors.get(0)) {
					ancestors.remove(0);
				}
			}
		}
		// An empty cluster leaves the list empty, so get(0) throws IndexOutOfBoundsException.
		superParent = ancestors.get(0);

		ArrayList<int[]> ret = new ArrayList<int[]>();
		int[] remainingPartOfCluster = pCluster;
		int usedlengthInRPOC = remainingPartOfCluster.length;
		int[] topLevelNodes = null;
		int usedlengthInTLN = 0;
		// A leaf already taken out by an earlier cut is skipped. A leaf whose parent is the super
		// parent stays in the remainder and ends up in the final merged part.
		for (int node : pCluster) {
			if (WizArrays.binarySearch(remainingPartOfCluster, node, 0, usedlengthInRPOC - 1) >= 0) {
				int curParent = mParent[node];
				if (curParent != superParent) {
					// Walks up to the child of the super parent that holds this leaf; the cut
					// below then removes that child's members from the remainder.
					while (mParent[curParent] != superParent)
						curParent = mParent[curParent];
					int curIndex = curParent - mNumberOfNodes;
					int[] curPowerNode = mPowerNodes[curIndex];
					int curSize = curPowerNode.length;
					int[] intersection = new int[Math.min(curSize, usedlengthInRPOC)];
					int[] restOfCluster = new int[usedlengthInRPOC];
					int[] usedlengths = WizIntArrays.cut(remainingPartOfCluster,
							usedlengthInRPOC, curPowerNode, curSize, intersection,
							restOfCluster);
					// The child is fully inside the cluster, so its leaves join the top-level
					// part, not a separate one.
					if (usedlengths[0] == curSize) {
						// top level nodes
						int[] union = new int[usedlengthInTLN + usedlengths[0]];
						usedlengthInTLN = WizIntArrays.union(topLevelNodes, usedlengthInTLN,
								intersection, usedlengths[0], union);
						topLevelNodes = union;
					} else {
						// Partial overlap becomes its own part, trimmed to the intersection
						// length.
						ret.add(WizArrays.trim(intersection, usedlengths[0]));
					}
					remainingPartOfCluster = restOfCluster;
					usedlengthInRPOC = usedlengths[1];
					if (usedlengthInRPOC == 0)
						break;
				}
			}
		}
		// The final part is the untouched remainder merged with the leaves of fully covered
		// children.
		if (usedlengthInRPOC > 0 && usedlengthInTLN > 0) {
			int[] union = new int[usedlengthInRPOC + usedlengthInTLN];
			int unionLength = WizIntArrays.union(remainingPartOfCluster, usedlengthInRPOC,
					topLevelNodes, usedlengthInTLN, union);
			ret.add(WizArrays.trim(union, unionLength));
		} else if (usedlengthInRPOC > 0) {
			ret.add(WizArrays.trim(remainingPartOfCluster, usedlengthInRPOC));
		} else if (usedlengthInTLN > 0) {
			ret.add(WizArrays.trim(topLevelNodes, usedlengthInTLN));
		}
		outSuperParent[0] = superParent;
		// Because every cluster leaf sits under the super parent, a single part as long as the
		// super parent's member array is reported as null.
		return ret.size() == 1 && superParent != -1
				&& mPowerNodes[superParent - mNumberOfNodes].length == pCluster.length ? null : ret;
	}

	/**
	 * Creates a power node from pCluster under pSuperParent. It moves each member leaf, or the
	 * ancestor of that leaf just below pSuperParent, under the new node. It returns the new index.
	 * If a member is not under pSuperParent, the climb passes -1 and indexes mParent with it.
	 */
	public int addPowerNode1(int[] pCluster, int pSuperParent)
			throws ArrayIndexOutOfBoundsException, NullPointerException {
		if (mNumberOfBubbles == mCapacity)
			expandPowernodeCapacity(mCapacityIncrement);

		// The array is stored without copying, so later changes by the caller change the power
		// node.
		mPowerNodes[mNumberOfBubbles] = pCluster;
		int indexInMParent = mNumberOfBubbles + mNumberOfNodes;
		mParent[indexInMParent] = pSuperParent;
		for (int node : pCluster) {
			int curParent = mParent[node];
			if (curParent == pSuperParent) {
				mParent[node] = indexInMParent;
			} else {
				// Stops early when a previous leaf of the same subtree has already relinked its
				// top ancestor to the new node.
				while (mParent[curParent] != pSuperParent && mParent[curParent] != indexInMParent)
					curParent = mParent[curParent];
				mParent[curParent] = indexInMParent;
			}
		}
		// Returns the index before the increment, that is, mNumberOfNodes plus the old count.
		return mNumberOfNodes + mNumberOfBubbles++;
	}

	/**
	 * Grows all three arrays by the same step so the combined index space stays aligned; each is
	 * passed its used length and its new length.
	 */
	private void expandPowernodeCapacity(int pIncrement) {
		mCapacity += pIncrement;
		mParent = WizArrays.expandCapacity(mNumberOfNodes + mNumberOfBubbles, mNumberOfNodes
				+ mCapacity, mParent);
		mDepth = WizArrays.expandCapacity(mNumberOfNodes + mNumberOfBubbles, mNumberOfNodes
				+ mCapacity, mDepth);
		mPowerNodes = WizArrays.expandCapacity(mNumberOfBubbles, mCapacity, mPowerNodes);
	}

	/**
	 * Removes a power node by moving the last power node into its slot. Children of the removed
	 * node are reparented to its parent, and its power edges are dropped and reported through the
	 * out collections when these are non-null. It returns the moved node's former index, or -2
	 * when the removed node was the last one.
	 */
	public int remPowerNode1(int pIndex, Set<Integer> outRemovedPEs,
			ArrayList<Integer> outRemovedRflxvPEs) throws ArrayIndexOutOfBoundsException {
		int indexAmongPNs = pIndex - mNumberOfNodes;
		if (indexAmongPNs < 0 || indexAmongPNs >= mNumberOfBubbles)
			throw new ArrayIndexOutOfBoundsException();
		// TODO: change all this to be efficient (in case they delete similar
		// powernodes...)
		int oldIndexOfMovedPowerNode = -2;
		// -2 rather than -1 keeps the rewiring loop from matching top-level entries, whose parent
		// is -1.
		--mNumberOfBubbles;
		if (indexAmongPNs < mNumberOfBubbles) {
			mPowerNodes[indexAmongPNs] = mPowerNodes[mNumberOfBubbles];
			oldIndexOfMovedPowerNode = mNumberOfNodes + mNumberOfBubbles;
		}
		// If the removed node's parent is the moved node, that parent will live at pIndex after
		// the move.
		int parent = mParent[pIndex];
		// in this case the parent has to change
		if (parent == oldIndexOfMovedPowerNode)
			parent = pIndex;
		if (oldIndexOfMovedPowerNode >= 0) {
			// The moved node takes over the slot's parent. If its parent was the removed node,
			// this sets mParent[pIndex] to pIndex, and the loop below then replaces that with the
			// removed node's parent.
			mParent[pIndex] = mParent[oldIndexOfMovedPowerNode];
		}
		// The bound uses the decremented count, so the vacated last slot is not scanned.
		for (int i = 0; i < mNumberOfNodes + mNumberOfBubbles; ++i) {
			int curP = mParent[i];
			if (curP == pIndex) {
				mParent[i] = parent;
			} else if (curP == oldIndexOfMovedPowerNode) {
				mParent[i] = pIndex;
			}
		}

		// delete power edges
		if (mPowerEdges == null)
			return oldIndexOfMovedPowerNode;
		// The removed node's reflexive edge is dropped before the moved node's edge is renamed to
		// pIndex; in the other order the renamed edge would be deleted.
		if (mReflexivePowerEdges.contains((Integer) pIndex)) {
			mReflexivePowerEdges.remove(pIndex);
			if (outRemovedRflxvPEs != null)
				outRemovedRflxvPEs.add(pIndex);
		}
		if (mReflexivePowerEdges.remove((Integer) oldIndexOfMovedPowerNode))
			mReflexivePowerEdges.add(pIndex);
		// Drops the removed node's neighbour set and each mirrored entry; this happens before the
		// moved node's edges are re-keyed onto the same index.
		Set<Integer> nbrs = mPowerEdges.remove(pIndex);
		if (nbrs != null && !nbrs.isEmpty()) {
			if (outRemovedPEs != null)
				outRemovedPEs.addAll(nbrs);
			for (int n : nbrs) {
				mPowerEdges.remove(n, pIndex);
			}
		}
		// The moved node's edges are re-keyed to pIndex in both directions.
		nbrs = mPowerEdges.remove(oldIndexOfMovedPowerNode);
		if (nbrs != null && !nbrs.isEmpty()) {
			// now the newer powernode that has moved to this index must inherit
			// this power edges
			mPowerEdges.put(pIndex, nbrs);
			for (int n : nbrs) {
				mPowerEdges.remove(n, oldIndexOfMovedPowerNode);
				mPowerEdges.add(n, pIndex);
			}
		}
		return oldIndexOfMovedPowerNode;
	}

	/**
	 * Resolves each index to its member set, a leaf becoming a one-element set, and delegates.
	 */
	public int[] findIntersectingPowerEdge(int pPowernodeIndex1, int pPowernodeIndex2,
			boolean pCheckNonreflexivePE, boolean pCheckReflexivePE)
			throws ArrayIndexOutOfBoundsException, NullPointerException {
		int[] set1 = pPowernodeIndex1 < mNumberOfNodes ? new int[] { pPowernodeIndex1 }
				: mPowerNodes[pPowernodeIndex1 - mNumberOfNodes];
		int[] set2 = pPowernodeIndex2 < mNumberOfNodes ? new int[] { pPowernodeIndex2 }
				: mPowerNodes[pPowernodeIndex2 - mNumberOfNodes];
		return findIntersectingPowerEdgeVirtually(set1, set2, pCheckNonreflexivePE,
				pCheckReflexivePE);
	}

	/**
	 * Looks for a stored power edge that crosses the candidate edge between pSet1 and pSet2. It
	 * returns {end matched with pSet1, end matched with pSet2, type}, or null when the two sets
	 * overlap or nothing crosses. With a check enabled and power edges disabled, this throws
	 * NullPointerException.
	 */
	public int[] findIntersectingPowerEdgeVirtually(int[] pSet1, int[] pSet2,
			boolean pCheckNonreflexivePE, boolean pCheckReflexivePE)
			throws ArrayIndexOutOfBoundsException, NullPointerException {
		int len1 = pSet1.length;
		int len2 = pSet2.length;
		// Sets that share a member are not treated as a candidate edge, so the method returns null
		// without searching.
		if (!WizIntArrays.areDisjoint(pSet1, len1, pSet2, len2))
			return null;

		if (pCheckNonreflexivePE)
			for (int pnA : mPowerEdges.keySet()) {
				for (int pnB : mPowerEdges.get(pnA)) {
					// warning: here duplicate valued powernodes might come into
					// the picture.
					// it is not clear how this should be interpreted
					if (pnA < pnB) {
						// Each undirected edge is stored twice; pnA < pnB visits it once. An edge
						// crosses when each candidate end meets a different edge end; once pSet1
						// meets A, only the A-B orientation is tested.
						int[] setA = pnA < mNumberOfNodes ? new int[] { pnA } : mPowerNodes[pnA
								- mNumberOfNodes];
						int[] setB = pnB < mNumberOfNodes ? new int[] { pnB } : mPowerNodes[pnB
								- mNumberOfNodes];
						int lenA = setA.length;
						int lenB = setB.length;
						if (WizIntArrays.areDisjoint(pSet1, len1, setA, lenA)) {
							if (WizIntArrays.areDisjoint(pSet1, len1, setB, lenB)
									|| WizIntArrays.areDisjoint(pSet2, len2, setA, lenA)) {
								continue;
							}

							// 1: one side smaller and the other larger, 0: equal sizes,
							// -1: both sides at least as large, -2: otherwise
							int typeOfIntersection = (len1 < lenB && len2 > lenA)
									|| (len1 > lenB && len2 < lenA) ? 1
									: (len1 == lenB && len2 == lenA) ? 0
											: (len1 >= lenB && len2 >= lenA) ? -1
													: -2;
							return new int[] { pnB, pnA, typeOfIntersection };
						}
						if (WizIntArrays.areDisjoint(pSet2, len2, setB, lenB))
							continue;
						// Type 1 means one side is strictly smaller and the other strictly larger,
						// 0 equal sizes on both sides, -1 both at least as large, -2 otherwise.
						// For example, a pSet1 of size 2 meeting A of size 3 and a pSet2 of size 5
						// meeting B of size 4 gives 2<3 and 5>4, so type 1.
						int typeOfIntersection = (len1 < lenA && len2 > lenB)
								|| (len1 > lenA && len2 < lenB) ? 1
								: (len1 == lenA && len2 == lenB) ? 0
										: (len1 >= lenA && len2 >= lenB) ? -1
												: -2;

						return new int[] { pnA, pnB, typeOfIntersection };
					}
				}
			}
		// A reflexive edge crosses when its power node meets both sets and has at least len1+len2
		// members.
		if (pCheckReflexivePE) {
			Set<Integer> reflexivePEs = mReflexivePowerEdges;
			for (int pn : reflexivePEs) {
				int[] setA = pn < mNumberOfNodes ? new int[] { pn } : mPowerNodes[pn
						- mNumberOfNodes];
				int lenA = setA.length;
				if (lenA < len1 + len2 || WizIntArrays.areDisjoint(pSet1, len1, setA, lenA)
						|| WizIntArrays.areDisjoint(pSet2, len2, setA, lenA))
					continue;

				return new int[] { pn, pn, -2 };
			}
		}
		return null;
	}

	/**
	 * The flag order here is reflexive first, unlike the two-index overload. The method resolves
	 * the index to its members and delegates.
	 */
	public int[] findIntersectingPowerEdge(int pPowernodeIndex, boolean pCheckReflexivePE,
			boolean pCheckNonreflexivePE) throws ArrayIndexOutOfBoundsException,
			NullPointerException {
		int[] set = pPowernodeIndex < mNumberOfNodes ? new int[] { pPowernodeIndex }
				: mPowerNodes[pPowernodeIndex - mNumberOfNodes];
		return findIntersectingPowerEdgeVirtually(set, pCheckReflexivePE, pCheckNonreflexivePE);
	}

	/**
	 * Finds a stored edge that crosses a candidate reflexive edge on pSet. Reflexive edges are
	 * checked before the others, and the first match is returned as {pnA, pnB, type}.
	 */
	public int[] findIntersectingPowerEdgeVirtually(int[] pSet, boolean pCheckReflexivePE,
			boolean pCheckNonreflexivePE) throws ArrayIndexOutOfBoundsException,
			NullPointerException {
		int len = pSet.length;
		if (pCheckReflexivePE) {
			Set<Integer> reflexivePowerEdges = mReflexivePowerEdges;
			for (int pn : reflexivePowerEdges) {
				int[] setA = pn < mNumberOfNodes ? new int[] { pn } : mPowerNodes[pn
						- mNumberOfNodes];
				int lenA = setA.length;
				if (WizIntArrays.areDisjoint(pSet, len, setA, lenA))
					continue;

				// Type 0 for equal sizes, -1 when pSet is larger, -2 when it is smaller.
				int typeOfIntersection = len == lenA ? 0
						: len > lenA ? -1 : -2;

				return new int[] { pn, pn, typeOfIntersection };
			}
		}
		if (pCheckNonreflexivePE) {
			for (int pnA : mPowerEdges.keySet()) {
				for (int pnB : mPowerEdges.get(pnA)) {
					// again, this looks limited with only the first element
					// found... doesn't seem right
					if (pnA < pnB) {
						int[] setA = pnA < mNumberOfNodes ? new int[] { pnA } : mPowerNodes[pnA
								- mNumberOfNodes];
						int[] setB = pnB < mNumberOfNodes ? new int[] { pnB } : mPowerNodes[pnB
								- mNumberOfNodes];
						int lenA = setA.length;
						int lenB = setB.length;
						// A non-reflexive edge only counts when pSet has at least as many members
						// as both of its ends together and meets each end.
						if (len >= lenA + lenB) {
							if (WizIntArrays.areDisjoint(pSet, len, setA, lenA)
									|| WizIntArrays.areDisjoint(pSet, len, setB, lenB))
								continue;

							return new int[] { pnA, pnB, -1 };
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Resolves the candidate edge's ends to member sets and delegates.
	 */
	public int[][] cutPowerEdge(int[] pPoweredgeCandidate, int[] pInterlockingPoweredge) {
		int pPowernodeIndex1, pPowernodeIndex2;
		pPowernodeIndex1 = pPoweredgeCandidate[0];
		pPowernodeIndex2 = pPoweredgeCandidate[1];

		int[] set1A = pPowernodeIndex1 < mNumberOfNodes ? new int[] { pPowernodeIndex1 }
				: mPowerNodes[pPowernodeIndex1 - mNumberOfNodes];
		int[] set1B = pPowernodeIndex2 < mNumberOfNodes ? new int[] { pPowernodeIndex2 }
				: mPowerNodes[pPowernodeIndex2 - mNumberOfNodes];
		return cutPowerEdgeVirtually(set1A, set1B, pInterlockingPoweredge);
	}

	/**
	 * Returns a two-slot array with only the excess side filled. Slot 0 holds the candidate's
	 * first end minus the interlocking edge's first end, used when the former is larger; otherwise
	 * slot 1 holds the same for the second ends.
	 */
	public int[][] cutPowerEdgeVirtually(int[] pSet1A, int[] pSet1B, int[] pInterlockingPoweredge) {
		int len1A = pSet1A.length;
		int len1B = pSet1B.length;
		int pn2A = pInterlockingPoweredge[0];
		int pn2B = pInterlockingPoweredge[1];
		int[] set2A = pn2A < mNumberOfNodes ? new int[] { pn2A } : mPowerNodes[pn2A
				- mNumberOfNodes];
		int[] set2B = pn2B < mNumberOfNodes ? new int[] { pn2B } : mPowerNodes[pn2B
				- mNumberOfNodes];
		int len2A = set2A.length;
		int len2B = set2B.length;
		if (len1A > len2A) {
			// Sized by the length difference, which fits the set difference when set2A lies inside
			// pSet1A. For example, {0,1,2,3} minus {1,2} gives {0,3}.
			int[] diff = new int[len1A - len2A];
			WizIntArrays.difference(pSet1A, len1A, set2A, len2A, diff);
			// excess of reference set (a was selected as the cutting reference)
			int[][] result = new int[2][];
			result[0] = diff;
			return result;

		} else if (len1B > len2B) {
			// Reached only when the first ends do not give an excess, so the second ends are
			// compared.
			int[] diff = new int[len1B - len2B];
			WizIntArrays.difference(pSet1B, len1B, set2B, len2B, diff);

			// excess of reference set (b was selected as the cutting reference)
			int[][] result = new int[2][];
			result[1] = diff;
			return result;
		}
		// Neither candidate end is larger than the matching end of the interlocking edge.
		return null;
		// else it is null, nothing to do
	}

	/**
	 * Stores the edge in both directions so either end can find it.
	 */
	public void addPowerEdge(int pPowernodeIndex1, int pPowernodeIndex2) throws NullPointerException {
		mPowerEdges.add(pPowernodeIndex1, pPowernodeIndex2);
		mPowerEdges.add(pPowernodeIndex2, pPowernodeIndex1);
	}

	public void addReflexivePowerEdge(int pPowernodeIndex) throws NullPointerException {
		mReflexivePowerEdges.add(pPowernodeIndex);
	}

	/**
	 * Short-circuit: if the first direction is missing, the mirror is not tried, and the result is
	 * true only when both directions were removed.
	 */
	public boolean remPowerEdge(int pPowernodeIndex1, int pPowernodeIndex2)
			throws NullPointerException {
		if (mPowerEdges.remove(pPowernodeIndex1, pPowernodeIndex2)
				&& mPowerEdges.remove(pPowernodeIndex2, pPowernodeIndex1))
			return true;
		else
			return false;
	}

	/**
	 * Returns whether the reflexive edge existed before removal.
	 */
	public boolean remReflexivePowerEdge(int pPowernodeIndex) throws NullPointerException {
		if (!mReflexivePowerEdges.contains(pPowernodeIndex))
			return false;
		mReflexivePowerEdges.remove(pPowernodeIndex);
		return true;
	}

	/**
	 * Depth-based variant of the decomposition, giving the same parts for the example of the first
	 * variant. Leaves start at their parents, a leaf's ancestor is lifted while that ancestor's
	 * leaves are all in the cluster, and then the leaves are grouped by final ancestor. For 6 =
	 * {0,1,2} and 7 = {3,4}, both at depth 0, and cluster {0,1,2,3}, 7 holds only one cluster
	 * leaf, giving [{0,1,2}, {3}] with super parent -1.
	 */
	public ArrayList<int[]> decomposeCandidatePowernode(int[] pCluster, int[] outSuperParent)
			throws IndexOutOfBoundsException {
		int lCluster = pCluster.length;

		int curAncestor = 0;
		int[] ancestor = new int[lCluster];
		int curDepth = Integer.MAX_VALUE;
		// Counts the cluster leaves that have reached each power node; once a count equals that
		// node's member count, the node is fully covered and can be lifted past.
		int[] leafCount = new int[mNumberOfBubbles];
		int leafCountNoParent = 0;
		for (int i = 0; i < lCluster; ++i) {
			int e = pCluster[i];
			if (e >= mNumberOfNodes)
				throw new IndexOutOfBoundsException();
			int p = mParent[e];
			if (p != -1) {
				++leafCount[p - mNumberOfNodes];
				if (mDepth[p] < curDepth) {
					curDepth = mDepth[p];
					curAncestor = p;
				}
			} else {
				++leafCountNoParent;
				// A top-level leaf makes the shallowest depth -1, so no ancestor can replace -1
				// afterwards.
				if (curDepth != -1) {
					curDepth = -1;
					curAncestor = -1;
				}
			}
			ancestor[i] = p;
		}

		boolean updated = true;
		while (true) {
			while (true) {
				// Repeats until nothing moves, because a parent may become full only after leaves
				// handled later in the same pass were lifted into it.
				updated = false;
				for (int i = 0; i < lCluster; ++i) {

					// update this node's ancestor
					int aIdx = ancestor[i];
					if (aIdx == -1)
						continue;
					int aTrans = aIdx - mNumberOfNodes;
					// A fully covered ancestor is lifted unless it is the shallowest ancestor
					// found so far, so a full node at that depth stays as its own group.
					int d = mDepth[aIdx];
					while ((d > curDepth || d == curDepth && aIdx != curAncestor)
							&& leafCount[aTrans] == mPowerNodes[aTrans].length) {
						aIdx = mParent[aIdx];
						--d;
						updated = true;
						// reached the top, the node now counts as having no parent
						if (aIdx == -1) {
							// Reaching the top counts the leaf as having no parent.
							++leafCountNoParent;
							break;
						}
						aTrans = aIdx - mNumberOfNodes;
						// count the node in its new ancestor
						++leafCount[aTrans];
					}
					if (d < curDepth) {
						curDepth = d;
						curAncestor = aIdx;
					}
					ancestor[i] = aIdx;
				}
				if (!updated)
					break;
			}
			// Counts are never decremented on leaving a node, but a node is only left once full,
			// so each final ancestor's count equals its group size.
			ArrayList<int[]> decomposition = new ArrayList<int[]>();
			// One length slot per possible group: one for each power node, plus the top-level
			// group.
			int[] usedLength = new int[mNumberOfBubbles + 1];
			int[] pos = new int[mNumberOfBubbles];
			Arrays.fill(pos, -1);

			// Top-level leaves, if any, form group 0.
			if (leafCountNoParent > 0)
				decomposition.add(new int[leafCountNoParent]);
			for (int i = 0; i < lCluster; ++i) {
				int aIdx = ancestor[i];
				if (aIdx == -1) {
					decomposition.get(0)[usedLength[0]] = pCluster[i];
					++usedLength[0];
				} else {
					int aTrans = aIdx - mNumberOfNodes;
					if (pos[aTrans] == -1) {
						pos[aTrans] = decomposition.size();
						decomposition.add(new int[leafCount[aTrans]]);
					}
					decomposition.get(pos[aTrans])[usedLength[pos[aTrans]]] = pCluster[i];
					++usedLength[pos[aTrans]];
				}
			}

			/*
			 * Now Update Ancestors...
			 */
			if (curAncestor != -1)
				do {
					// This pass climbs without the fullness test, so every leaf's ancestor
					// converges on the lowest common ancestor or -1.
					updated = false;
					for (int i = 0; i < lCluster && curAncestor != -1; ++i) {
						// update this node's ancestor
						int aIdx = ancestor[i];
						// While curAncestor is not -1 no ancestor is -1, and the loop condition
						// stops before mDepth[-1] is read.
						int d = mDepth[aIdx];
						while (d > curDepth || d == curDepth && aIdx != curAncestor) {
							aIdx = mParent[aIdx];
							if (aIdx == -1) {
								curAncestor = -1;
								break;
							}
							--d;
							updated = true;
						}
						if (d < curDepth) {
							curDepth = d;
							curAncestor = aIdx;
						}
						ancestor[i] = aIdx;
					}
				} while (updated && curAncestor != -1);

			outSuperParent[0] = curAncestor;
			// A single group with as many leaves as the super parent's member array gives null.
			return decomposition.size() == 1 && outSuperParent[0] != -1
					&& decomposition.get(0).length == mPowerNodes[outSuperParent[0]
							- mNumberOfNodes].length ? null : decomposition;
		}

	}

	/**
	 * Same relinking as addPowerNode1, but it also keeps mDepth: the new node, each member leaf
	 * and each relinked ancestor below the super parent each gain one level.
	 */
	public int addPowerNode(int[] pCluster, int pSuperParent) throws ArrayIndexOutOfBoundsException,
			NullPointerException {
		if (mNumberOfBubbles == mCapacity)
			expandPowernodeCapacity(mCapacityIncrement);

		mPowerNodes[mNumberOfBubbles] = pCluster;
		int indexInMParent = mNumberOfBubbles + mNumberOfNodes;
		mParent[indexInMParent] = pSuperParent;
		// The depth follows the super parent, or is 0 at top level.
		mDepth[indexInMParent] = pSuperParent != -1 ? mDepth[pSuperParent] + 1 : 0;

		// Marks ancestors already deepened so that several leaves sharing a path raise each one
		// only once.
		WizBitArray marked = new WizBitArray(mNumberOfNodes + mNumberOfBubbles);
		for (int node : pCluster) {
			// Each member leaf gains the new node as an extra ancestor.
			++mDepth[node];
			int curParent = mParent[node];
			if (curParent == pSuperParent) {
				mParent[node] = indexInMParent;
			} else if (!marked.get(curParent)) {
				// we have to add 1 depth to force upper that somebody below
				// them is here
				++mDepth[curParent];
				marked.set(curParent, true);
				int nxtParent = mParent[curParent];
				while (nxtParent != pSuperParent && !marked.get(nxtParent)) {
					++mDepth[nxtParent];
					marked.set(nxtParent, true);
					curParent = nxtParent;
					nxtParent = mParent[curParent];
				}
				// Only the ancestor directly under the super parent is relinked; a climb that
				// stopped at a marked node was already handled.
				if (nxtParent == pSuperParent) {
					mParent[curParent] = indexInMParent;
				}
			}
		}
		return mNumberOfNodes + mNumberOfBubbles++;
	}

	/**
	 * Removes a power node like remPowerNode1, and also lowers by one level each member leaf and
	 * each ancestor on their paths below the removed node's parent. It returns the moved node's
	 * former index, or -2 when the last node was removed.
	 */
	public int remPowerNode(int pIndex, Set<Integer> outRemovedPEs,
			ArrayList<Integer> outRemovedRflxvPEs) throws ArrayIndexOutOfBoundsException {
		int indexAmongPNs = pIndex - mNumberOfNodes;
		if (indexAmongPNs < 0 || indexAmongPNs >= mNumberOfBubbles)
			throw new ArrayIndexOutOfBoundsException();
		// TODO: change all this to be efficient (in case they delete similar
		// powernodes...)
		int oldIndexOfMovedPowerNode = -2;
		--mNumberOfBubbles;
		// Taken before the slot is overwritten by the moved node's members.
		int pn[] = mPowerNodes[indexAmongPNs];
		if (indexAmongPNs < mNumberOfBubbles) {
			mPowerNodes[indexAmongPNs] = mPowerNodes[mNumberOfBubbles];
			oldIndexOfMovedPowerNode = mNumberOfNodes + mNumberOfBubbles;
		}
		int parent = mParent[pIndex];
		// in this case the parent has to change
		if (parent == oldIndexOfMovedPowerNode)
			parent = pIndex;
		if (oldIndexOfMovedPowerNode >= 0) {
			mParent[pIndex] = mParent[oldIndexOfMovedPowerNode];
		}
		for (int i = 0; i < mNumberOfNodes + mNumberOfBubbles; ++i) {
			int curP = mParent[i];
			if (curP == pIndex) {
				mParent[i] = parent;
			} else if (curP == oldIndexOfMovedPowerNode) {
				mParent[i] = pIndex;
			}
		}

		// The moved node keeps its depth at the new index.
		if (oldIndexOfMovedPowerNode >= 0)
			mDepth[pIndex] = mDepth[oldIndexOfMovedPowerNode];
		WizBitArray marked = new WizBitArray(mNumberOfNodes + mNumberOfBubbles);
		// Paths are walked after rewiring, so they end at the removed node's former parent; marks
		// stop shared ancestors from losing depth twice.
		for (int node : pn) {
			--mDepth[node];

			int curParent = mParent[node];
			if (curParent != parent && !marked.get(curParent)) {
				// every ancestor below the parent loses 1 depth
				--mDepth[curParent];
				marked.set(curParent, true);
				int nxtParent = mParent[curParent];
				while (nxtParent != parent && !marked.get(nxtParent)) {
					--mDepth[nxtParent];
					marked.set(nxtParent, true);
					curParent = nxtParent;
					nxtParent = mParent[curParent];
				}
			}
		}

		// delete power edges
		if (mPowerEdges == null)
			return oldIndexOfMovedPowerNode;
		// The edge bookkeeping below repeats remPowerNode1, in the same order and for the same
		// reasons.
		if (mReflexivePowerEdges.contains((Integer) pIndex)) {
			mReflexivePowerEdges.remove(pIndex);
			if (outRemovedRflxvPEs != null)
				outRemovedRflxvPEs.add(pIndex);
		}
		if (mReflexivePowerEdges.remove((Integer) oldIndexOfMovedPowerNode))
			mReflexivePowerEdges.add(pIndex);
		Set<Integer> nbrs = mPowerEdges.remove(pIndex);
		if (nbrs != null && !nbrs.isEmpty()) {
			if (outRemovedPEs != null)
				outRemovedPEs.addAll(nbrs);
			for (int n : nbrs) {
				mPowerEdges.remove(n, pIndex);
			}
		}
		nbrs = mPowerEdges.remove(oldIndexOfMovedPowerNode);
		if (nbrs != null && !nbrs.isEmpty()) {
			// now the newer powernode that has moved to this index must inherit
			// this power edges
			mPowerEdges.put(pIndex, nbrs);
			for (int n : nbrs) {
				mPowerEdges.remove(n, oldIndexOfMovedPowerNode);
				mPowerEdges.add(n, pIndex);
			}
		}
		// Callers use this to rename references held elsewhere from the returned index to pIndex.
		return oldIndexOfMovedPowerNode;
	}

}
