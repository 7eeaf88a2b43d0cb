/*
 * Maintains a hierarchy of power nodes over a fixed set of plain nodes as a parent array: plain
 * nodes take the indices below mNumberOfNodes and power nodes the indices after them. It also
 * keeps optional symmetric and reflexive power edges between those indices.
 * decomposeCandidatePowernode finds the lowest common ancestor of a cluster and the parts the
 * cluster splits into, and addPowerNode takes that ancestor as pSuperParent. remPowerNode frees a
 * slot by moving the last power node into it and rewrites parents and edges to match. The
 * findIntersecting and cutPowerEdge methods compare the member sets of candidates and stored edges
 * by overlap and size.
 */
package org.zalnotix.eaglevista.pge.hierarchical;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.zalnotix.wiz.structures.SetMap;
import org.zalnotix.wiz.structures.WizSetMap;
import org.zalnotix.wiz.toolbox.WizArrays;
import org.zalnotix.wiz.toolbox.WizIntArrays;

public class FastGraphStructureCOPY {

	protected int mNumberOfNodes;
	protected int mNumberOfPowerNodes;
	/**
	 * Parent index of each plain node and power node, -1 for a root; sized mNumberOfNodes +
	 * mCapacity, and power node k sits at index mNumberOfNodes + k.
	 */
	protected int[] mParent;
	/**
	 * Member arrays of the power nodes, slot k for global index mNumberOfNodes + k; only the first
	 * mNumberOfPowerNodes slots are live.
	 */
	protected int[][] mPowerNodes;
	protected int mCapacity;
	/**
	 * The only constructor always overwrites this default with its argument.
	 */
	protected int mCapacityIncrement = 500;	
	
	/**
	 * Adjacency for non-reflexive power edges, stored in both directions; like
	 * mReflexivePowerEdges it is null unless enabled at construction, and the edge methods then
	 * throw NullPointerException.
	 */
	protected SetMap<Integer, Integer> mPowerEdges;
	protected Set<Integer> mReflexivePowerEdges;
	
	//=======================================
	public FastGraphStructureCOPY(int pNumberOfNodes, int pCapacityIncrement, boolean pEnablePowerEdges)
	{
		mNumberOfNodes = pNumberOfNodes;
		mCapacity = pCapacityIncrement;
		mCapacityIncrement = pCapacityIncrement;
		
		// Filling with -1 makes every plain node start as a root.
		mParent = new int[mNumberOfNodes+mCapacity];
		mPowerNodes = new int[mCapacity][];
		mNumberOfPowerNodes = 0;
		Arrays.fill(mParent, -1); 
		
		if (pEnablePowerEdges) {
			mPowerEdges = new WizSetMap<Integer, Integer>();
			mReflexivePowerEdges = new HashSet<Integer>();
		}
	}	
	
	//=======================================
	public ArrayList<int[]> decomposeCandidatePowernode(int[] pCluster, int[] outSuperParent) throws ArrayIndexOutOfBoundsException
	{
		//====================================
		// find the superparent.
		ArrayList<Integer> ancestors = new ArrayList<Integer>();
		// Example with 6 plain nodes, power node 6 = {0,1,2} as a root and 7 = {0,1} under it: for
		// cluster {0,2}, node 0 gives ancestors [7,6,-1]; node 2 meets 6 and trims the list to
		// [6,-1], so superParent is 6. Branch 7 is only partly covered, which gives the parts {0}
		// and {2}.
		int superParent = -1;
		
		{
			boolean firstElem = true;
			int curParent;
			for (int node : pCluster)
			{
				if (node > mNumberOfNodes) {
					throw new ArrayIndexOutOfBoundsException();
				}
	
				// Once only the -1 sentinel is left, no later node can narrow the common ancestor,
				// so the remaining nodes are skipped.
				if (ancestors.size() == 1) {
					continue;
				}
				
				// The first node seeds the list with its ancestor chain, nearest first, ending
				// with -1.
				if (firstElem) {
					firstElem = false;
					curParent = mParent[node];
					while (curParent >= 0) {
						ancestors.add(curParent);
						curParent = mParent[curParent];
					}
					ancestors.add(-1);
					continue;
				}
				
				// Climbs until reaching an entry of the list, with -1 counting as one, then drops
				// nearer entries so the list head stays the lowest ancestor shared so far.
				curParent = mParent[node];
				while ((curParent >= 0) && (ancestors.indexOf(curParent) == -1)) {
					curParent = mParent[curParent];
				}
				while (curParent != ancestors.get(0)) {
					ancestors.remove(0);
				}
			}
		}
		// An empty cluster leaves the list empty, and get(0) throws.
		superParent = ancestors.get(0);
	
		//====================================
		// collect all top-level nodes and all overlapping children-branches.
		ArrayList<int[]> ret = new ArrayList<int[]>();
		// The remainder shrinks as branches are cut out of it; each lookup is a binary search, so
		// the cluster must be sorted ascending.
		int[] remainingPartOfCluster = pCluster;
		int usedlengthInRPOC = remainingPartOfCluster.length;
		
		int[] topLevelNodes = null;
		int usedlengthInTLN = 0;
		
		for (int node : pCluster) {
			if (WizArrays.binarySearch(remainingPartOfCluster, node, 0, usedlengthInRPOC) < 0) {
				continue;
			}
			// A node whose parent is superParent stays in the remainder and ends up in the
			// top-level part.
			int curParent = mParent[node];
			if (curParent == superParent) {
				continue;
			}
			// Climbs to the child of superParent that holds this node; it is a power node, since
			// only power-node indices are ever stored as parents.
			while (mParent[curParent] != superParent) {
				curParent = mParent[curParent];
			}
			int curIndex = curParent - mNumberOfNodes;
			int[] curPowerNode = mPowerNodes[curIndex];
			int curSize = curPowerNode.length;
			
			int[] intersection = new int[Math.min(curSize, usedlengthInRPOC)];
			
			int[] restOfCluster = new int[usedlengthInRPOC];

			// The returned pair is used as the filled lengths of intersection and restOfCluster.
			int[] usedlengths = WizIntArrays.cut(remainingPartOfCluster, usedlengthInRPOC, curPowerNode, curSize, intersection, restOfCluster);
			
			// A branch that lies wholly inside the cluster is kept whole by merging its members
			// into topLevelNodes; a partial overlap becomes a part of its own.
			if (usedlengths[0] == curSize) {
				int[] union = new int[usedlengthInTLN+usedlengths[0]];
				usedlengthInTLN = WizIntArrays.union(topLevelNodes, usedlengthInTLN, intersection, usedlengths[0], union);
				topLevelNodes = union;
			}
			else {
				ret.add(WizArrays.trim(intersection, usedlengths[0]));
			}
			
			remainingPartOfCluster = restOfCluster;
			usedlengthInRPOC = usedlengths[1];
			if (usedlengthInRPOC == 0) {
				break;
			}
		}

		//====================================
		// compile the result
		if ((usedlengthInRPOC > 0) && (usedlengthInTLN > 0)) {
			int[] union = new int[usedlengthInRPOC+usedlengthInTLN];
			int unionLength = WizIntArrays.union(remainingPartOfCluster, usedlengthInRPOC, topLevelNodes, usedlengthInTLN, union); 
			ret.add(WizArrays.trim(union, unionLength));
		}
		else if (usedlengthInRPOC > 0) {
			ret.add(WizArrays.trim(remainingPartOfCluster, usedlengthInRPOC));
		}
		else if (usedlengthInTLN > 0) {
			ret.add(WizArrays.trim(topLevelNodes, usedlengthInTLN));
		}

		outSuperParent[0] = superParent;
		
		// null when the cluster is exactly its super parent power node
		return ((ret.size() == 1) && (superParent != -1) && (mPowerNodes[superParent-mNumberOfNodes].length == pCluster.length)) ? null : ret;
	}

	//=======================================
	public int addPowerNode(int[] pCluster, int pSuperParent) throws ArrayIndexOutOfBoundsException, NullPointerException
	{
		// Grows both arrays before the slot write, because mParent needs room at mNumberOfNodes +
		// mNumberOfPowerNodes.
		if (mNumberOfPowerNodes == mCapacity) {
			expandPowernodeCapacity(mCapacityIncrement);
		}
		
		mPowerNodes[mNumberOfPowerNodes] = pCluster;
		int indexInMParent = mNumberOfPowerNodes + mNumberOfNodes;
		// The new node hangs where the cluster's common ancestor was.
		mParent[indexInMParent] = pSuperParent;
		
		// For each member, the branch directly under pSuperParent that holds it (or the member
		// itself) is moved under the new node; the climb also stops at a branch already moved for
		// an earlier member.
		for (int node : pCluster)
		{
			int curParent = mParent[node];
			if (curParent == pSuperParent) {
				mParent[node] = indexInMParent;
				continue;
			}
			while ((mParent[curParent] != pSuperParent)&&(mParent[curParent] != indexInMParent)) {
				curParent = mParent[curParent];
			}
			mParent[curParent] = indexInMParent;
		}
		
		++mNumberOfPowerNodes;
		// Returns the global index of the new node.
		return mNumberOfNodes + mNumberOfPowerNodes-1;
	}
	
	//=======================================
	private void expandPowernodeCapacity(int pIncrement)
	{
		mCapacity += pIncrement;
		// mParent keeps its plain-node offset, so its new length is mNumberOfNodes + mCapacity.
		mParent = WizArrays.expandCapacity(mNumberOfNodes+mNumberOfPowerNodes, mNumberOfNodes + mCapacity, mParent);
		mPowerNodes = WizArrays.expandCapacity(mNumberOfPowerNodes, mCapacity, mPowerNodes);
	}

	//=======================================
	public int remPowerNode(int pIndex, Set<Integer> outRemovedPEs, ArrayList<Integer> outRemovedRflxvPEs) throws ArrayIndexOutOfBoundsException
	{
		// Removes the power node at global index pIndex by moving the last power node into its
		// slot. It returns the moved node's former global index so callers can remap it, or -2
		// when the removed node was the last one.
		int indexAmongPNs = pIndex - mNumberOfNodes;
		if ((indexAmongPNs < 0) || (indexAmongPNs >= mNumberOfPowerNodes)) {
			throw new ArrayIndexOutOfBoundsException();
		}
		
		// -2 never equals a stored parent (those are -1 or higher), so when no node moves, the
		// re-parenting and edge steps for the moved node change nothing.
		int oldIndexOfMovedPowerNode = -2;

		--mNumberOfPowerNodes;
		
		// the last power node takes over the freed slot
		if (indexAmongPNs < mNumberOfPowerNodes)
		{
			mPowerNodes[indexAmongPNs] = mPowerNodes[mNumberOfPowerNodes];
			oldIndexOfMovedPowerNode = mNumberOfNodes + mNumberOfPowerNodes;
		}
		
		{
			// Children of the removed node go to its parent; if that parent is the node being
			// moved, it will live at pIndex afterwards.
			int parent = mParent[pIndex];
			if (parent == oldIndexOfMovedPowerNode) {
				parent = pIndex;
			}

			if (oldIndexOfMovedPowerNode >= 0) {
				// The moved node inherits the slot's parent entry; if that entry equals pIndex
				// (the moved node was a child of the removed one), the loop below rewrites it.
				mParent[pIndex] = mParent[oldIndexOfMovedPowerNode];
			}
			
			// Scanning stops before the moved node's old slot, which now lies outside the live
			// range. Example: with 6 plain nodes and power nodes 6, 7 and 8, removing 6 moves 8
			// into index 6; children of the old 6 take its parent, and children of 8 now point to
			// 6.
			for (int i = 0; i < mNumberOfNodes+mNumberOfPowerNodes; ++i)
			{
				int curP = mParent[i];
				if (curP == pIndex) {
					mParent[i] = parent;
				}
				else if (curP == oldIndexOfMovedPowerNode) {
					mParent[i] = pIndex;
				}
			}
		}
		
		if (mPowerEdges != null) {
			// Edges of the removed node are dropped in both directions and reported through the
			// optional out-parameters.
			if (mReflexivePowerEdges.contains(pIndex)) {
				mReflexivePowerEdges.remove(pIndex);
				if (outRemovedRflxvPEs != null) {
					outRemovedRflxvPEs.add(pIndex);
				}
			}
			
			Set<Integer> nbrs = mPowerEdges.remove(pIndex);
			if ((nbrs != null) && (!nbrs.isEmpty()))
			{
				if (outRemovedPEs != null) {
					outRemovedPEs.addAll(nbrs);
				}
				
				for (int n : nbrs) {
					mPowerEdges.remove(n, pIndex);
				}
			}
			
			// The moved node's edges are renamed from its old index to pIndex, both under its own
			// key and on each neighbour's side.
			if (mReflexivePowerEdges.remove(oldIndexOfMovedPowerNode)) {
				mReflexivePowerEdges.add(pIndex);
			}
			
			nbrs = mPowerEdges.remove(oldIndexOfMovedPowerNode);
			if ((nbrs != null) && (!nbrs.isEmpty()))
			{
				mPowerEdges.put(pIndex, nbrs);
				for (int n : nbrs) {
					mPowerEdges.remove(n, oldIndexOfMovedPowerNode);
					mPowerEdges.add(n, pIndex);
				}
			}
		}
		
		return oldIndexOfMovedPowerNode;
	}
	
	//=======================================
	public int[] findIntersectingPowerEdge(int pPowernodeIndex1, int pPowernodeIndex2, boolean pCheckNonreflexivePE, boolean pCheckReflexivePE) throws ArrayIndexOutOfBoundsException, NullPointerException
	{
		// Plain nodes become one-element sets so both kinds of index are compared the same way.
		int[] set1 = (pPowernodeIndex1 < mNumberOfNodes)? new int[]{pPowernodeIndex1} : mPowerNodes[pPowernodeIndex1-mNumberOfNodes];
		int[] set2 = (pPowernodeIndex2 < mNumberOfNodes)? new int[]{pPowernodeIndex2} : mPowerNodes[pPowernodeIndex2-mNumberOfNodes];
	
		return findIntersectingPowerEdgeVirtually(set1, set2, pCheckNonreflexivePE, pCheckReflexivePE);
	}
	//=======================================
	public int[] findIntersectingPowerEdgeVirtually(int[] pSet1, int[] pSet2, boolean pCheckNonreflexivePE, boolean pCheckReflexivePE) throws ArrayIndexOutOfBoundsException, NullPointerException
	{
		//REQ PERFO
		int len1 = pSet1.length;
		int len2 = pSet2.length;

		// Overlapping sets yield null at once.
		if (!WizIntArrays.areDisjoint(pSet1, len1, pSet2, len2))
		{
			return null;
		}
		
		if (pCheckNonreflexivePE)
		{
			// Each edge appears twice in the symmetric map; the pnA < pnB test keeps a single
			// visit.
			for (int pnA : mPowerEdges.keySet())
			{
				for (int pnB : mPowerEdges.get(pnA))
				{
					if (pnA >= pnB) continue;
					
					int[] setA = (pnA < mNumberOfNodes)? new int[]{pnA} : mPowerNodes[pnA-mNumberOfNodes];
					int[] setB = (pnB < mNumberOfNodes)? new int[]{pnB} : mPowerNodes[pnB-mNumberOfNodes];
					
					int lenA = setA.length;
					int lenB = setB.length;
					
					// The first element of the result is the edge end meeting pSet1; the swapped
					// orientation is only tried when pSet1 misses setA.
					if (!WizIntArrays.areDisjoint(pSet1, len1, setA, lenA))
					{
						if (!WizIntArrays.areDisjoint(pSet2, len2, setB, lenB))
						{
							// The type compares sizes side by side: 1 when one side is smaller and
							// the other larger, 0 when both sides match, -1 when pSet1 and pSet2
							// are both at least as large, else -2. Example: len1 = 3, lenA = 2,
							// len2 = 1, lenB = 4 gives 1.
							int typeOfIntersection = ((len1<lenA) && (len2>lenB)) || ((len1>lenA) && (len2<lenB))? 1 :
													 ((len1==lenA) && (len2==lenB))? 0 :
													 ((len1>=lenA) && (len2>=lenB))? -1 : -2;
							return new int[]{pnA, pnB, typeOfIntersection};
						}
					}
					else if (!WizIntArrays.areDisjoint(pSet1, len1, setB, lenB))
					{
						if (!WizIntArrays.areDisjoint(pSet2, len2, setA, lenA))
						{
							int typeOfIntersection = ((len1<lenB) && (len2>lenA)) || ((len1>lenB) && (len2<lenA))? 1 :
													 ((len1==lenB) && (len2==lenA))? 0 :
													 ((len1>=lenB) && (len2>=lenA))? -1 : -2;
							return new int[]{pnB, pnA, typeOfIntersection};
						}
					}
				}
			}
		}
		
		if (pCheckReflexivePE)
		{
			for (int pn : mReflexivePowerEdges)
			{
				int[] setA = (pn < mNumberOfNodes)? new int[]{pn} : mPowerNodes[pn-mNumberOfNodes];
				int lenA = setA.length;
				
				// A reflexive node is reported only if it is at least as large as both sets
				// together and meets each of them; the result repeats its index with type -2.
				if (lenA < len1 + len2) {
					continue;
				}
				
				if (WizIntArrays.areDisjoint(pSet1, len1, setA, lenA)) {
					continue;
				}
				
				if (WizIntArrays.areDisjoint(pSet2, len2, setA, lenA)) {
					continue;
				}
				
				return new int[]{pn, pn, -2};
			}
		}
		
		return null;
	}
	
	//=======================================
	public int[] findIntersectingPowerEdge(int pPowernodeIndex, boolean pCheckReflexivePE, boolean pCheckNonreflexivePE) throws ArrayIndexOutOfBoundsException, NullPointerException
	{
		int[] set = (pPowernodeIndex < mNumberOfNodes)? new int[]{pPowernodeIndex} : mPowerNodes[pPowernodeIndex-mNumberOfNodes];
		
		return findIntersectingPowerEdgeVirtually(set, pCheckReflexivePE, pCheckNonreflexivePE);
	}
	
	//=======================================
	public int[] findIntersectingPowerEdgeVirtually(int[] pSet, boolean pCheckReflexivePE, boolean pCheckNonreflexivePE) throws ArrayIndexOutOfBoundsException, NullPointerException
	{
		//REQ PERFO
		int len = pSet.length;
		
		// Unlike the two-set variant, this one checks reflexive edges first.
		if (pCheckReflexivePE)
		{
			for (int pn : mReflexivePowerEdges)
			{
				int[] setA = (pn < mNumberOfNodes)? new int[]{pn} : mPowerNodes[pn-mNumberOfNodes];
				int lenA = setA.length;
				
				if (WizIntArrays.areDisjoint(pSet, len, setA, lenA))
					continue;
				
				// 0 when pSet and the reflexive node have the same size, -1 when pSet is larger,
				// -2 when it is smaller.
				int typeOfIntersection = 	(len==lenA)? 0 :
											(len>lenA)? -1 : -2;
						
				return new int[]{pn, pn, typeOfIntersection};
			}
		}
		
		if (pCheckNonreflexivePE)
		{
			//REQ PERFO!!!!!!!!!!!
			for (int pnA : mPowerEdges.keySet())
			{
				for (int pnB : mPowerEdges.get(pnA))
				{
					if (pnA >= pnB) continue;
					
					int[] setA = (pnA < mNumberOfNodes)? new int[]{pnA} : mPowerNodes[pnA-mNumberOfNodes];
					int[] setB = (pnB < mNumberOfNodes)? new int[]{pnB} : mPowerNodes[pnB-mNumberOfNodes];
					
					int lenA = setA.length;
					int lenB = setB.length;
					
					// An edge qualifies only if its two ends together fit within pSet's size and
					// both meet pSet; the type is always -1.
					if (len < lenA+lenB)
						continue;
					
					if (WizIntArrays.areDisjoint(pSet, len, setA, lenA))
						continue;

					if (WizIntArrays.areDisjoint(pSet, len, setB, lenB))
						continue;
					
					return new int[]{pnA, pnB, -1};
				}
			}
		}
		
		return null;
	}
	
	//=======================================
	public int[][] cutPowerEdge(int[] pPoweredgeCandidate, int[] pInterlockingPoweredge)
	{
		int pPowernodeIndex1 = pPoweredgeCandidate[0];
		int pPowernodeIndex2 = pPoweredgeCandidate[1];
		
		// Candidate ends become member sets, with singletons for plain nodes.
		int[] set1A = (pPowernodeIndex1 < mNumberOfNodes)? new int[]{pPowernodeIndex1} : mPowerNodes[pPowernodeIndex1-mNumberOfNodes];
		int[] set1B = (pPowernodeIndex2 < mNumberOfNodes)? new int[]{pPowernodeIndex2} : mPowerNodes[pPowernodeIndex2-mNumberOfNodes];
		
		return cutPowerEdgeVirtually(set1A, set1B, pInterlockingPoweredge);
	}
	//=======================================	
	public int[][] cutPowerEdgeVirtually(int[] pSet1A, int[] pSet1B, int[] pInterlockingPoweredge)
	{
		int len1A = pSet1A.length;
		int len1B = pSet1B.length;
		
		int pn2A = pInterlockingPoweredge[0];
		int pn2B = pInterlockingPoweredge[1];
	
		int[] set2A = (pn2A < mNumberOfNodes)? new int[]{pn2A} : mPowerNodes[pn2A-mNumberOfNodes];
		int[] set2B = (pn2B < mNumberOfNodes)? new int[]{pn2B} : mPowerNodes[pn2B-mNumberOfNodes];
		

		int len2A = set2A.length;
		int len2B = set2B.length;

		// Side A is checked first, so at most one side is cut, and the other entry of the result
		// stays null. The buffer is sized len1A - len2A from the lengths alone.
		if (len1A > len2A)
		{
			int[] diff = new int[len1A-len2A];
			WizIntArrays.difference(pSet1A, len1A, set2A, len2A, diff);
			
			int[][] result = new int[2][];
			result[0] = diff;
			return result;
		}

		if (len1B > len2B)
		{
			int[] diff = new int[len1B-len2B];
			WizIntArrays.difference(pSet1B, len1B, set2B, len2B, diff);
			
			int[][] result = new int[2][];
			result[1] = diff;
			return result;
		}
		
		// Reached when neither candidate side is larger than the matching side of the interlocking
		// edge.
		return null;
	}
	//=======================================
	
	
	public void addPowerEdge(int pPowernodeIndex1, int pPowernodeIndex2) throws NullPointerException
	{
		//TODO some protection
		mPowerEdges.add(pPowernodeIndex1, pPowernodeIndex2);
		// Stored in both directions so that either end finds the other.
		mPowerEdges.add(pPowernodeIndex2, pPowernodeIndex1);
	}

	public void addReflexivePowerEdge(int pPowernodeIndex) throws NullPointerException
	{
		//TODO some protection
		mReflexivePowerEdges.add(pPowernodeIndex);
	}
	
	public boolean remPowerEdge(int pPowernodeIndex1, int pPowernodeIndex2) throws NullPointerException
	{
		//TODO some protection
		boolean result;
		// Because of &&, the reverse entry is only removed when the forward one was found.
		result = mPowerEdges.remove(pPowernodeIndex1, pPowernodeIndex2)
				&& mPowerEdges.remove(pPowernodeIndex2, pPowernodeIndex1);
		return result;
	}
	public boolean remReflexivePowerEdge(int pPowernodeIndex) throws NullPointerException
	{
		//TODO some protection
		if (mReflexivePowerEdges.contains(pPowernodeIndex)) {
			mReflexivePowerEdges.remove(pPowernodeIndex);
			return true;
		}
		// Returns false when no reflexive edge was stored.
		return false;
	}

}
