/*
 * Holds a graph, a list of bubble IDs, a sparse matrix sized from the graph's connected-component
 * count, and a growable listener array whose live length is mNumListeners. A static helper wraps
 * every node of a graph in one power node.
 */
package org.zalnotix.eaglevista.graph;

import java.util.ArrayList;

import org.zalnotix.wiz.structures.SparseMatrix.SparseMatrix;

public class OogPGOrganizer<IT> {

	/**
	 * Base IDs used when bubbles are created. ID() gives the short text, so Graph.ID() is "Graph"
	 * and NodeToBubble.ID() is "NodeToBbbl".
	 */
	public enum BubbleBaseID{
		Graph("Graph"),
		SingleNodes("SnglNodes"),
		Component("Component"),
		SubComponent("SubComponent"),
		TreeStructure("TreeStructure"),
		Cluster("Cluster"),
		NodeToBubble("NodeToBbbl"),
		Chain("Chain"),
		FromEditor("EdtrBbble");
		
		private final String mID;
		
		private BubbleBaseID(String id){
			mID = id;
		}
		
		public final String ID(){
			return mID;
		}
	}
	
	
	/*==================================================================
	 *  Organization
	 *=================================================================*/
	
	private OogPGOrganizerListener[] mListeners;
	private int mNumListeners;
	private OogGraph<IT>  mGraph;
	private ArrayList<String> mBubbleIDs;
	private SparseMatrix  mGroups;
	
	
	
	
	public OogPGOrganizer(OogGraph<IT> pPowergraph){
		mGraph = pPowergraph;
		int numberOfComponents = mGraph.getNumberOfConnectedComponents();
		mBubbleIDs = new ArrayList<String>(numberOfComponents + 1);
		mGroups = new SparseMatrix(numberOfComponents + 1, 10, 2.0, 2.0);
		mListeners = new OogPGOrganizerListener[8];
		mNumListeners = 0;
	}
	
	
	
	// Adds a power node containing all nodes of the graph
	public final static <IT> IT addGraphBundleBubble(OogGraph<IT> pPowergraph){
		// Requests a fresh power-node identifier built from the "Graph" base, then lists indices 0
		// to numOfNodes-1 as its children. With 5 nodes the children are {0,1,2,3,4}.
		IT pn = pPowergraph.getNewPowernode(BubbleBaseID.Graph.ID());
		int numOfNodes = pPowergraph.getNumberOfNodes();
		int[] children = new int[numOfNodes];
		for(int i = 0; i < numOfNodes; i++) children[i] = i;
		// The result of addPowerNode replaces pn, so the caller gets that value rather than the
		// one from getNewPowernode.
		pn = pPowergraph.addPowerNode(pn, children);
		
		return pn;
	}
	
	
	
	
	
	
	
	/*==================================================================
	 *  Observation
	 *=================================================================*/

	public void addOrganizerListener(OogPGOrganizerListener pListener){
		if(pListener != null){
			// Null is ignored and a listener that is already equal to a registered one is skipped,
			// so each listener is stored once.
			for(int i = 0; i < mNumListeners; i++){ if(mListeners[i].equals(pListener)) return; }
			int cap = mListeners.length;
			// Doubles the capacity when the array is full, so it grows 8, 16, 32 and so on.
			if(cap == mNumListeners){
				OogPGOrganizerListener[] newA = new OogPGOrganizerListener[cap*2];
				System.arraycopy(mListeners, 0, newA, 0, mNumListeners);
				mListeners = newA;
			}
			mListeners[mNumListeners] = pListener;
			mNumListeners++;
		}
	}
	
	public void remOrganizerListener(OogPGOrganizerListener pListener){
		for(int i = 0; i < mNumListeners; i++){
			if(mListeners[i].equals(pListener)){
				mNumListeners--;
				// move the last listener into the freed slot
				if(i < mNumListeners) mListeners[i] = mListeners[mNumListeners];
				break;
			}
		}
	}
	
}
