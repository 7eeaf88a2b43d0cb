package org.zalnotix.eaglevista.graph;

import java.util.Set;

import org.zalnotix.eaglevista.pge.hierarchical.FastGraphStructure;
import org.zalnotix.wiz.structures.FastBoundedIntegerSet;
import org.zalnotix.wiz.structures.SetMap;
import org.zalnotix.wiz.toolbox.WizArrays;
import org.zalnotix.wiz.toolbox.WizBitArray;
import org.zalnotix.wiz.toolbox.WizDynIntArrays;
import org.zalnotix.wiz.toolbox.WizIntArrays;

/**
 * Subclass of FastGraphStructure which provides (quick) access
 * to specific structure elements which extended graphs offer, such 
 * as power nodes etc.
 */
public class ExtendedFastGraphStructure extends FastGraphStructure {

	public ExtendedFastGraphStructure(int pNumberOfNodes, int pCapacityIncrement, boolean pEnablePowerEdges) {
		super(pNumberOfNodes, pCapacityIncrement, pEnablePowerEdges);
	}

	/**
	 * @return number of power nodes in the graph
	 */
	protected final int getNumberOfPowerNodes(){
		// Power nodes are counted as bubbles, and their indices follow the leaves.
		return mNumberOfBubbles;
	}
	
	/**
	 * @param pIndex index of the power node (mNumberOfNodes <= pIndex < mNumberOfNodes + getNumberOfPowerNodes())
	 * @return leaf set of the corresponding power node, or null if the index is no power node
	 */
	protected final int[] getPowerNode(int pIndex){
		if(pIndex < mNumberOfNodes || pIndex >= mNumberOfNodes+mNumberOfBubbles)
			return null;
		else 
			return mPowerNodes[pIndex-mNumberOfNodes];
	}
	
	/**
	 * Returns the depth of node in it's containing tree.
	 * 
	 * @param pIndex index of the node. Can be both leaf or power node.
	 * 
	 * @return depth of the given node
	 */
	protected final int getDepth(int pIndex) {
		if(pIndex < 0 || pIndex >= mNumberOfNodes+mNumberOfBubbles) 
			return -1;
		else
			return mDepth[pIndex];
	}
	
	/**
	 * Returns the parent of a node. 
	 * @param pIndex index of the node. Can be both leaf or power node.
	 * @return index of the parent node.
	 */
	protected final int getParent(int pIndex){
		if(pIndex < 0 || pIndex >= mNumberOfNodes+mNumberOfBubbles)
			return -1;
		else
			return mParent[pIndex];
	}
	
	/**
	 * @return the parent-array itself (i = 0 -> numberOfNodes-1 for leafs, numberOfNodes -> (numberOfNodes+numberOfBubbles)-1 for power nodes)
	 */
	protected final int[] getParentArray(){
		// The field itself is returned, so writes to the array change the structure.
		return mParent;
	}
	
	protected final SetMap<Integer, Integer> getPowerEdges(){
		return mPowerEdges;
	}
	
	protected final Set<Integer> getReflexivePowerEdges(){
		return mReflexivePowerEdges;
	}
	
	/**
	 * Calculates to first nodes index which is the common ancestor of all requested nodes.
	 * Leafs and power nodes can be mixed.
	 * 
	 * @param pIndices array containing the indexes of the requested nodes
	 * @return the first common ancestor index of all requested nodes. -1 if there is no more -> separate trees
	 * @throws NullPointerException if no valid arguments are given
	 * @throws IndexOutOfBoundsException if one of the indexes does not fit within graphs boundaries
	 */
	protected final int getFirstCommonAncestor(int[] pIndices) throws IndexOutOfBoundsException{
		// Sized for leaves plus power nodes so any index fits.
		FastBoundedIntegerSet ancestors = new FastBoundedIntegerSet(mNumberOfNodes+mNumberOfBubbles);
		// first put all nodes ancestors to the set <-- for fast contains, for linear runtime
		int parent = pIndices[0];
		// A leaf is never put in the set itself, so the result is always a power node or -1.
		if(parent >= mNumberOfNodes) ancestors.add(parent); // if one of the nodes is a power node, itself is the ancestor
		while((parent = mParent[parent]) != -1) ancestors.add(parent);
		
		if(ancestors.isEmpty()) return -1; // the first node is a root
		
		// now find the first one in the ancestors set, which corresponds to the least common ancestor
		int current = pIndices[0];
		// Leaves start from their parent and power nodes from themselves, matching how the set was
		// filled.
		int curCommonAncestor = current >= mNumberOfNodes ? current : mParent[current];
		int curDepth = mDepth[curCommonAncestor];
		
		int count = pIndices.length;
		for (int i = 1; i < count; i++) {
			current = pIndices[i];
			int aIdx = current < mNumberOfNodes ? mParent[current] : current;
			if(aIdx == -1) return -1;
			int d = mDepth[aIdx];
			// Each step up lowers the depth by one, so d tracks the depth of aIdx without another
			// lookup.
			while (!ancestors.contains(aIdx)) {
				aIdx = mParent[aIdx];
				if(aIdx == -1) return -1;
				d--;
			}
			// The ancestor common to all nodes is the shallowest of the meeting points with the
			// first node's chain.
			if (d < curDepth){
				curCommonAncestor = aIdx; 
				curDepth = d;
			}
		}
		return curCommonAncestor;
	}
	
	/**
	 * Gathers the leaves under each child of the common ancestor that holds one of pNodes. A power
	 * node that is itself a direct child contributes its whole leaf set.
	 */
	public int[] getConnectedLeafSet(int[] pNodes){
		int firstCommonAncestor = getFirstCommonAncestor(pNodes);
		
		WizBitArray visited = new WizBitArray(mNumberOfNodes + mNumberOfBubbles);

		// The last slot holds the number of used entries, with the leaves placed in front of it.
		int[] set = new int[mNumberOfNodes + 1];
		for (int node : pNodes) {
			int curParent = node < mNumberOfNodes ? mParent[node] : node;
			int nxtParent;
			if (curParent == firstCommonAncestor) {
				if (node < mNumberOfNodes) /* node is leaf */
					WizDynIntArrays.insert(set, node);
				else { /* node is powerNode */
					int[] subset = mPowerNodes[node - mNumberOfNodes];
					int setLength = set[mNumberOfNodes];
					int[] newSet = new int[mNumberOfNodes + 1];
					int usedlength = WizIntArrays.union(set, setLength, subset, subset.length, newSet);
					newSet[mNumberOfNodes] = usedlength;
					set = newSet;
				}
			} else if (!visited.get(curParent)) {
				visited.set(curParent, true);
				nxtParent = mParent[curParent];
				// Climbing stops at a visited node, because the branch above it was already
				// merged.
				while (nxtParent != firstCommonAncestor && !visited.get(nxtParent)) {
					visited.set(nxtParent, true);
					curParent = nxtParent;
					nxtParent = mParent[nxtParent];
				}
				// Only a climb that reached the common ancestor merges anything; curParent is then
				// that ancestor's child on this path.
				if (nxtParent == firstCommonAncestor) {
					int[] subset = mPowerNodes[curParent - mNumberOfNodes];
					int setLength = set[mNumberOfNodes];
					int[] newSet = new int[mNumberOfNodes + 1];
					int usedlength = WizIntArrays.union(set, setLength, subset, subset.length, newSet);
					newSet[mNumberOfNodes] = usedlength;
					set = newSet;
				}
			}
		}
		return WizArrays.trim(set, set[mNumberOfNodes]);
	}
}
