package org.zalnotix.eaglevista.toolbox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.zalnotix.eaglevista.graph.IntGraphAccess;
import org.zalnotix.wiz.structures.SparseMatrix.SparseMatrix;
import org.zalnotix.wiz.toolbox.WizArrays;
import org.zalnotix.wiz.toolbox.WizBitArray;

/**
 * Nodes with more leaf descendants sort first; equal counts give 1, never 0.
 */
public class OogGraphToolBox {
	
	/**
	 * assigns each node to its connected component
	 * @param pNbrhd symmetric neighborhood
	 * @param pNumOfNodes number of nodes
	 * @return array containing the component id of each node
	 */
	public static final int[] getConnectedComponents(SparseMatrix pNbrhd, int pNumOfNodes) {
		int s=pNumOfNodes;
		int[] ccs = new int[s];
		Arrays.fill(ccs, -1);
		Map<Integer, Integer> mergingMap = new HashMap<>();
		int pos=0;
		int curCC=0;
		while (pos < s) {
			getConnectedComponentsRec(curCC, ccs, new int[]{pos},pNbrhd, mergingMap);
			curCC++;
			// determine new pos
			while (pos < s && ccs[pos] != -1) pos++;
		}
		if (!mergingMap.isEmpty()) {
			// merge entries
			int[] rep = new int[curCC];
			Arrays.fill(rep, -1);
			for(int oldCC:mergingMap.keySet()) {
				int newCC = mergingMap.get(oldCC);
				// Merge chains are followed to their end, so a component merged into one that was
				// merged again gets the final id. The ids left afterwards may have gaps.
				while (mergingMap.containsKey(newCC)) {
					newCC = mergingMap.get(newCC);
				}
				rep[oldCC] = newCC;
			}
			for(int i=0;i<s;i++) {
				int x = ccs[i];
				if (rep[x] != -1)
					ccs[i] = rep[x];
			}
		}
		return ccs;
	}

	private static final void getConnectedComponentsRec(int pCurCC, int[] pCCs, int[] pNodes,
			SparseMatrix pNbrhd, Map<Integer, Integer> outMergedCCs) {
		int l=pNodes.length;
		int k=0;
		int[] newNodes = new int[l];
		for(int i=0;i<l;i++) {
			//check if node has already been assigned
			int n=pNodes[i];
			int x=pCCs[n];
			if (x!=pCurCC) {
				// This node is already labelled by an earlier component, so the two components are
				// joined. This is only possible when an entry is reachable in this direction but
				// not the reverse.
				if (x!=-1) {
					// check if cc has already been merged into pCurCC
					Integer pre = outMergedCCs.get(x);
					if (pre != null)
						outMergedCCs.put(pre, pCurCC);
					outMergedCCs.put(x, pCurCC);
				} else {
					pCCs[n]=pCurCC;
					newNodes[k++]=n;
				}
			}
		}
		for(int i=0;i<k;i++) {
			int n=newNodes[i];
			int[] nbrs = pNbrhd.getColumn(n);
			if (nbrs!=null)
				getConnectedComponentsRec(pCurCC, pCCs, nbrs,pNbrhd,outMergedCCs);
		}
	}
	
	/**
	 * rearranges components assignments and corresponding entries of the neighborhood & neighborhood
	 * confidence matrices according to size of connected components
	 * @param pComponentAssignment array indicating of to which component some node belongs
	 * @param pNbrhd neighborhood matrix
	 * @param pConf confidence matrix, may be null
	 * @param outNbrhd output neighborhood matrix
	 * @param outConf output confidence matrix
	 * @return array containing the starting index of each component
	 */
	public static final int[] rearrangeComponents(final int[] pComponentAssignment, 
			final int[][] pNbrhd, final double[][] pConf, final int[][] outNbrhd, final double[][] outConf) {
		int s=pComponentAssignment.length;
		int[] ccSizes = new int[s];
		int[] indices = new int[s];
		try {
			for(int i=0;i<s;i++) {
				// Sizes are stored negated so that an ascending sort puts the largest component
				// first. Component ids must lie in [0, length).
				ccSizes[pComponentAssignment[i]]--;
				indices[i]=i;	
			}
		} catch(ArrayIndexOutOfBoundsException e) {
			System.err.println("Component assignment contains invalid entries. Valid: [0 .. n].");
			throw e;
		}
		// sort indices according to cc sizes
		WizArrays.sort(ccSizes,indices);
		// find number of components
		int numCC=Arrays.binarySearch(ccSizes, -1);
		// Only nonzero sizes are negative, so the insertion point of -1 is the component count;
		// for example, {-3,-2,0,0} gives 2. On a hit, the loop skips past the run of -1s.
		if (numCC<0)
			numCC=-numCC-1;
		else
			while (numCC<s && ccSizes[numCC]==-1) numCC++; 
		int[] pos = new int[s];
		int[] ret = new int[numCC];
		int previousPos=0;
		// pos maps a component id to its first output row; with sizes 3 and 2, ret becomes {0, 3}.
		for(int i=0;i<numCC;i++) {
			int k=indices[i];
			pos[k]=previousPos;
			ret[i]=previousPos;
			previousPos-=ccSizes[i];
		}
		for(int i=0;i<s;i++) {
			int ca=pComponentAssignment[i];
			int p=pos[ca];
			// Rows are moved unchanged and shared by reference, so their entries still name
			// original node indices. Within a component, nodes keep their input order.
			outNbrhd[p]=pNbrhd[i];
			if (pConf!=null)
				outConf[p]=pConf[i];
			pos[ca]++;
		}
		return ret;
	}
	
	/**
	 * rearranges components assignments and corresponding entries of the neighborhood
	 * matrix according to size of connected components
	 * @param pComponentAssignment array indicating of to which component some node belongs
	 * @param pNbrhd neighborhood matrix
	 * @param outNbrhd output neighborhood matrix
	 * @return array containing the starting index of each component
	 */
	public static final int[] rearrangeComponents(final int[] pComponentAssignment, 
			final int[][] pNbrhd, final int[][] outNbrhd) {
		return rearrangeComponents(pComponentAssignment, pNbrhd, null, outNbrhd, null);
	}
	
	/**
	 * collects the biconnected components with more than two nodes
	 * @param pGraph graph
	 * @param outSingleNodes if not null, receives nodes of non-trivial connected components lying in no biconnected component
	 * @param outDiscoNodes if not null, receives disconnecting nodes
	 * @return list of biconnected components
	 */
	public static final ArrayList<Set<Integer>> getBiconnectedComponents(
			final IntGraphAccess<?> pGraph,
			Set<Integer> outSingleNodes,
			Set<Integer> outDiscoNodes) {
		 ArrayList<Set<Integer>> bicos = new ArrayList<Set<Integer>>();
		int nNodes=pGraph.getNumberOfNodes();
		if (nNodes>0) {
			// init nodeBCNum array
			int[] nodeBCNum1 = new int[nNodes];
			int[] nodeBCNum2 = new int[nNodes];
			Arrays.fill(nodeBCNum1, -1);
			Arrays.fill(nodeBCNum2, -1);
			int[][] nbrhd = pGraph.getNeighborhood_();
			// init visited edge bit arrays (only for upper triangle matrix)
			WizBitArray[] visited = new WizBitArray[nNodes];
			for(int i=0;i<nNodes;i++) {
				int[] nbrs=nbrhd[i];
				int ln = nbrs.length;
				if (ln>0) {
					// Bits are indexed by the larger endpoint and sized by the row's last entry,
					// so rows are taken to be sorted ascending. Nodes without neighbours keep
					// null.
					visited[i] = new WizBitArray(nbrs[nbrs.length-1]+1);
				}
			}
			// check if singleton nodes and disconnecting nodes should be collected
			boolean collectSingleNodes = outSingleNodes!=null;
			boolean collectDiscoNodes = outDiscoNodes!=null;
			// process each connected component separately
			WizBitArray wasEndPoint = collectDiscoNodes ? new WizBitArray(nNodes) : null;
			for(int[] cc : pGraph.getConnectedComponents()) {
				int lCC=cc.length;
				if (lCC>1) {
					calcBicosRecursiv(bicos, cc[0],-1, new Stack<Integer>(), lCC, nodeBCNum1, nodeBCNum2, nbrhd, visited, wasEndPoint,outDiscoNodes);
					// All nodes of multi-node components are added here, and members of any
					// biconnected component are removed below. Single-node components never enter.
					if (collectSingleNodes)
						for(int n:cc) outSingleNodes.add(n);
				}
			}
			if (collectSingleNodes)
				for(Set<Integer> bico:bicos)
					outSingleNodes.removeAll(bico);
			// Endpoints of two-node edges count as disconnecting only if they also lie in a
			// reported component.
			if (collectDiscoNodes) {
				// fill discoNodes
				for (Set<Integer> bico:bicos)
					for(int n:bico)
						if (wasEndPoint.get(n))
							outDiscoNodes.add(n);
			}	
		}
		return bicos;
	}

	// method based on Hopcroft-Tarjan algorithm
	private static final void calcBicosRecursiv(
			final ArrayList<Set<Integer>> pBicos, final int pNode,
			final int pPreviousNode, final Stack<Integer> pStack,
			int pBCNum, final int[] pNodeBCNum1,
			final int[] pNodeBCNum2, final int[][] pNbrhd,
			final WizBitArray[] pVisitedEdges, final WizBitArray pWasEndPoint,
			final Set<Integer> pDiscoNodes) {
		boolean collectDiscoNodes = pDiscoNodes!=null;
		// A node's first number is lCC minus its depth, so it is at least 1 and never the -1
		// unvisited mark. The second number holds the highest number reachable from its subtree.
		pNodeBCNum1[pNode]=pBCNum;
		pNodeBCNum2[pNode]=pBCNum;
		pBCNum--;
		for(int nbr:pNbrhd[pNode]) {
			// discover node if it is different from previous node and edge has not been visited 
			if (nbr!=pPreviousNode) {
				boolean nbrLTpNode = nbr<pNode; 
				// Each undirected edge's bit lives in the smaller endpoint's array. pNode is
				// pushed once per newly visited edge.
				if (nbrLTpNode ? !pVisitedEdges[nbr].get(pNode) : !pVisitedEdges[pNode].get(nbr)){
					pStack.push(pNode);
					if (nbrLTpNode)
						pVisitedEdges[nbr].set(pNode, true);
					else
						pVisitedEdges[pNode].set(nbr, true);
				}	
				if (pNodeBCNum1[nbr]==-1) {
					calcBicosRecursiv(pBicos, nbr, pNode, pStack, pBCNum, 
							pNodeBCNum1, pNodeBCNum2, pNbrhd, pVisitedEdges,
							pWasEndPoint, pDiscoNodes);
					// Numbers shrink with depth, so a child subtree that reaches nothing above
					// pNode is cut off by pNode.
					if (pNodeBCNum2[nbr] <= pNodeBCNum1[pNode]) {
						Set<Integer> bicoNodes = new HashSet<>();
						popFromBiconStack(pStack, pNode, bicoNodes);
						// Two-node results are single edges; they are not reported, and pNode is
						// only marked as an edge endpoint.
						if (bicoNodes.size()>2) {
							pBicos.add(bicoNodes);
								// The search root is never added here.
								if (collectDiscoNodes && pPreviousNode!=-1) pDiscoNodes.add(pNode);
						} else if (collectDiscoNodes)
							pWasEndPoint.set(pNode,true);
					}
					pNodeBCNum2[pNode]=Math.max(pNodeBCNum2[pNode],pNodeBCNum2[nbr]);
				} else
					pNodeBCNum2[pNode]=Math.max(pNodeBCNum2[pNode],pNodeBCNum1[nbr]);
			}
		}
	}

	private static void popFromBiconStack(final Stack<Integer> pStack, final int pNode,
			Set<Integer> outBicoNodes) {
		int otherNode = -1;
		// Pops up to and including the first pNode. pNode is added again in case the stack empties
		// first.
		while (!pStack.isEmpty() && (otherNode == -1 || otherNode != pNode)) {
			otherNode=pStack.pop();
			outBicoNodes.add(otherNode);
		}
		outBicoNodes.add(pNode);
	}
}
