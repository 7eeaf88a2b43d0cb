package org.zalnotix.eaglevista.graph;

import java.util.Arrays;
import java.util.Set;

import org.zalnotix.eaglevista.Oog;
import org.zalnotix.eaglevista.toolbox.EvGraphVisual;
import org.zalnotix.wiz.comparators.DoubleDescComparator;
import org.zalnotix.wiz.structures.IntStack;
import org.zalnotix.wiz.structures.SetMap;
import org.zalnotix.wiz.structures.SetMapMap;
import org.zalnotix.wiz.structures.SparseMatrix.SparseMatrixCell;
import org.zalnotix.wiz.structures.SparseMatrix.SparseMatrixIterator;
import org.zalnotix.wiz.structures.WizSetMap;
import org.zalnotix.wiz.structures.WizSetMapMap;
import org.zalnotix.wiz.structures.WizTreeSetMap;
import org.zalnotix.wiz.toolbox.WizArrays;
import org.zalnotix.wiz.toolbox.WizBitArrays;
import org.zalnotix.wiz.toolbox.WizDynIntArrays;

/**
 * Force-directed layout algorithm for the PowerGraph.
 * 
 * If no top power node is given (or it has no children), a bundle bubble is added with
 * {@code OogPGOrganizer.addGraphBundleBubble(...)} and used as the top element of the layout.
 * Bubbles added this way are removed from the graph again at the end of the construction.
 * 
 * Implemented optimizations:
 * 1. Detection of angular configurations (dots around a solid circle),
 * 2. Detection of central sub-bubble when a group is attached only to one element,
 * 3. Natural hierarchy for the forces which are acting on inner and outer elements.
 * 
 * <p>Instance life cycle:</p>
 * <p>After an instance of this class is created, the layout is started by calling {@code start(...)}.</p>
 * <p>{@code wait_Oog()} keeps the thread alive without doing any computations, {@code resume()} ends the
 * waiting, reloads the coordinates from the graph and creates a new thread if none is running.</p>
 * <p>{@code pause()} and {@code stop()} end the thread after posting the current coordinates.</p>
 * <p>{@code freeze()} tries to finish the layout once the current cycle is completed.</p>
 */
public class OogPGArranger<IT> implements Runnable {

	/** Key for the power graph arranger state */
	public final static String PGA_STATE = "PGAState";
	
	/** Key for the power graph arranger force coefficient */
	public final static String PGA_FORCE_COEFF = "PGAForceCoeff";
	
	/** Possible states for the power graph arranger */
	public enum PGArrangerState {Running, Sleeping, Paused, Inactive, Undefined};
	
	//--------------------------------------------------
	//Constants that need to be scaled according to the scaling of the whole GUI. 
	//--------------------------------------------------
	
	/** Default radius of all Nodes in the visualization */
	public static final double NodeRadius = Oog.getNodeRadius();
	
	private static final double RadiusInitializationSpace = 1.5 * NodeRadius;    //Space between elements (until computing forces)
	private static final double MaxNumOfAvoidCollisionSteps = 1.0;
	private static final double DampingCoef = 0.92;           // < 1
	private static final double RepulsiveForceCoefFactor = 1 * NodeRadius;
	private static final double AttractiveForceCoefFactor = 1 * NodeRadius;
	private static final double RadiusDecreaseForceFactor = 0.1 * NodeRadius;
	private static final double GapThreshold = 0.5 * NodeRadius;          // 0 < x << NodeRadius
	private static final double PatternEps = 0.15 * NodeRadius;          // 0 < x << NodeRadius
	
	private static final double Max_Acceleration = 0.05 * NodeRadius;
	private static final double Max_Velocity = 0.5 * NodeRadius;
	private static final double Max_Velocity_sqr = Max_Velocity * Max_Velocity;
	private static final double VelocityEnergyThreshold = Math.pow(Math.E, -11);
	public static final double DefaultForceCoefficientMaster = 0.003;
	private static final double PlaneRadius = 125 * NodeRadius;
	private static final double FrontierSpaceNoOuterCons = 0.5 * NodeRadius;
	private static final double FrontierSpaceOuterCons = 2 * NodeRadius;
	
	// Constants for rarely changing behaviours
	private static final boolean MoveChildrenOnUnbalancedPressure = true;
	
	// Debugging flags
	private static final boolean PrintConnections = false;//print connections
	private static final boolean PrintArrangerLog = false;//print arranger log each cycle
	private static final boolean PrintEnergyStates = false;//non-verbose one
	private static final boolean PrintEnergyValues = false; 
	private static final boolean PrintRadiusModifications = false;//by group extension systems 
	private static final boolean PrintChildrenMovementOUP = false;//movement of children by outer attractive forces
	
	// Energy states
	private static final int NRJ_HIGH = 10;
	private static final int NRJ_ZERO = 0;
	private static final int NRJ_FROZEN = -1; 
	private static final int NRJ_FINISHED = -2; 
	private static final int RMC_THRESHOLD = 10;
	
	//MATH CONSTANTS used in arranging the singleton patterns
	private static final double GOLDEN_ANGLE = 2.0 * Math.PI * (1.0 - 2.0 / (1.0 + StrictMath.sqrt(5.0))); // (~ 137° in radian)
	private static final double ReciprocalPI = 1.0 / Math.PI;

	//--------------------------------------------------
	
	 private Thread mArrangerThread = null;
	 private OogPGArrangerListener mListeners[];
	 private int mNumListeners;
	 private OogGraph<IT> mGraph;
	
	
	//----------initialization/start methods------------------------------------------------------------------------------------
	/**  
	 * Initializes OogPGArranger with the given power graph, using a bundle bubble as the root.
	 * Please see the class description for more details.
	 * @param pPowerGraph
	 */
	public OogPGArranger(OogGraph<IT> pPowerGraph) {
		// -1 means no top power node, so a bundle bubble becomes the root.
		this(pPowerGraph, -1);
	}
	
	
	public OogPGArranger(OogGraph<IT> pPowerGraph, IT pTopPowernode) throws NullPointerException{
		this(pPowerGraph, pPowerGraph.getIndex(pTopPowernode));
	}
	
	public OogPGArranger(OogGraph<IT> pPowerGraph, int pTopPowernode) {
		mGraph = pPowerGraph;
		// Read before setTopPowernode, which may add a bundle bubble. mNumOfElems below includes
		// that bubble, and mNumOfElemsInGraph does not. Only the first mNumOfElemsInGraph entries
		// are ever copied to or from the graph.
		mNumOfElemsInGraph = mGraph.getNumberOfAllNodes();
		setTopPowernode(pTopPowernode);
		//Decompose the set of elements into Nodes and Power Nodes
		mNumOfElems = mGraph.getNumberOfAllNodes();
		mNumOfNodes = mGraph.getNumberOfNodes();
		mNumOfBubbles = mNumOfElems - mNumOfNodes;
		//Prepare local data for fast arranging
		prepareArrangerData();
		
		// Both steps walk parents through mGraph, so they must run while the added bundle bubble
		// is still in the graph. The local arrays were already copied in prepareArrangerData.
		computeConnections();
		getCentralBubblesRec(mTopElem);
		removeAddedGroupingBubblesFromGraph(mNumOfElemsInGraph);
		
		mListeners = new OogPGArrangerListener[8];
		mNumListeners = 0;
		
		//as the last step initialize force coefficients according to the default master
		setForceCoefficientMaster(DefaultForceCoefficientMaster);
	}
		
	
	/**
	 * Sets a top powernode as a starting point in arranging process.
	 * If it is not set, a special group root element will be created as a starting point,
	 * and removed from the graph at the end of the construction.
	 * @param pTopPowernodeIdx - global index of the power node
	 */
	private void setTopPowernode(int pTopPowernodeIdx)
	{
		mTopElem = pTopPowernodeIdx;
		
		// A root without children would give nothing to arrange.
		if ((mTopElem == -1) || (!mGraph.hasChildren_(mTopElem)))
		{
			IT n = OogPGOrganizer.addGraphBundleBubble(mGraph);
			mTopElem = mGraph.getIndex(n);
		} 
	}

	
	private int mTopElem;
	private int mNumOfElemsInGraph;
	
	//The local element of the arranger, which are organized as index-based collection 
	//(for the sake of performance).
	// indices 0..mNumOfNodes-1 are reserved for Nodes
	// indices mNumOfNodes..mNumOfElems-1 are reserved for Bubbles
	private int mNumOfElems;
	private int mNumOfNodes;
	private int mNumOfBubbles;
	
	private int mStartElemIndex;                       //index of top power node
	private double[] mX, mY, mR;				//local copy of graphData's node coordinates that are directly needed
	private double[] mInitialR;
	private double[] mFX, mFY, mAX, mAY, mVX, mVY;  // Forces, Accelerations, Velocities in the local coordinate system
	private double[] mFR,mAR,mVR;
	private int[] mRMC, mROC; //radius modification counter and radius orientation counter
	private double[] mVFX, mVFY;                 // Filtered Velocities (for fading out the forces) 
	private double[] mVFR;
	private int[] mCentral;
	
	private int[] mParent;
	private int[][] mChildren;    //fields for hierarchical structure (copied from graphData)
	private int[] mEnergyState;
	//field for detected connections:
	private int[][][][] mInnerCons;   // [bubble][pair of children] ---> {anchors in 1st, anchors in 2nd} for direct cons, {{#2nd level neighbours of 1st}, {#2nd level neighbours of 2nd}, intermediate bubbles} for 2nd level cons, or null
	private int[] mNumOfInnerCons;   //number of direct inner connections between the children of a bubble
	private int[][] mOuterCons;  // Outer connections for all elements  --- [element] ---> [outer connection] or null if there are no outer cons detected
	
	private int[] mHasChildWithOuterCon;    // if [bubbleIndex]==0 then none of its child bubbles has outer connections
	private int[] mMoved;
	private int[] mResized;             //set and reset in gui loop
	
	//------------------Initialization Methods---------------------------------------------------------------------------------
	
	/**
	 * Creates local data arrays and prepares them to be initialized in the arrangement process.
	 * Child Node positions and radii are copied from graphData's arrays.
	 */
	private void prepareArrangerData()
	{
		mX = new double[mNumOfElems]; mY = new double[mNumOfElems]; mR = new double[mNumOfElems];
		mChildren = new int[mNumOfBubbles][];                                     
		mParent = new int[mNumOfElems];
		
		mGraph.setCoordinatesEnabled(true);  //Always enable coordinates computations if the Arranger is intended to be activated
		//Copy Children, Parents, Coordinates from graphData's arrays to local arrays
		getChildrenParentsAndCoordinates();
		mInnerCons = new int[mNumOfBubbles][][][];
		mNumOfInnerCons = new int[mNumOfBubbles];
		mOuterCons = new int[mNumOfElems][];
		mHasChildWithOuterCon = WizBitArrays.getBitArray1(mNumOfBubbles);

		mCentral = new int[mNumOfBubbles];
		Arrays.fill(mCentral, -1);
		
		mInitialR = new double[mNumOfElems];
		mFX = new double[mNumOfElems]; mFY = new double[mNumOfElems]; 
		mAX = new double[mNumOfElems]; mAY = new double[mNumOfElems];
		mVX = new double[mNumOfElems]; mVY = new double[mNumOfElems];
		mFR = new double[mNumOfElems]; mAR = new double[mNumOfElems];
		mVR = new double[mNumOfElems];
		mVFX = new double[mNumOfElems]; mVFY = new double[mNumOfElems];
		
		mVFR = new double[mNumOfElems]; 
		mRMC = new int[mNumOfElems];
		mROC = new int[mNumOfElems];
		mEnergyState = new int[mNumOfElems];
		
	mMoved = WizBitArrays.getBitArray1(mNumOfElems);
	mResized = WizBitArrays.getBitArray1(mNumOfElems);
	}
	
	private void getChildrenParentsAndCoordinates()
	{
		//Ini: mX, mY, mR, mFastGraphStructure.mParent 
		System.arraycopy(mGraph.mX, 0, mX, 0, mNumOfElems);
		System.arraycopy(mGraph.mY, 0, mY, 0, mNumOfElems);
		System.arraycopy(mGraph.mR, 0, mR, 0, mNumOfElems);
		System.arraycopy(mGraph.mFastGraphStructure.getParentArray(), 0, mParent, 0, mNumOfElems);
		mChildren = mGraph.getChildren_();                                                      
	}
	
	
	/**
	 * Detects all connections that cross boundaries between bubbles. Results are pairs of
	 * inner connections (siblings: C1, C2 + anchor point A), and outer cons (parts of child [A?] : X). 
	 */
	private void computeConnections()
	{
		//Auxiliary-temp structure table
		
		@SuppressWarnings("unchecked")
		SetMapMap<Integer, Integer, Integer>[] innerConsHighRes = new WizSetMapMap[mNumOfBubbles];

		IntStack stackA = new IntStack(10); // aux. data ...
		IntStack stackB = new IntStack(10);
		// Bit set of nA and all its ancestors. buildParentsStack2 stops at the first ancestor of
		// nB found here, which is the lowest common ancestor. It is cleared for every edge.
		int[] list = WizBitArrays.getBitArray1(mNumOfElems);

		int nA, nB;

		// Non-power edges:
		SparseMatrixIterator smi = mGraph.getNonPowerEdgeIterator_();
		while (smi.hasNext())
		{
			SparseMatrixCell smc = smi.next();
			nA = smc.x;
			nB = smc.y;
			
			stackA.clear();
			stackB.clear();
			Arrays.fill(list,0);
			buildParentsStack1(nA, stackA, list);
			int topNode = buildParentsStack2(nB, stackB, list);
			// stackA holds nA's ancestor chain with the root on top. Popping down to topNode
			// leaves the child of the common ancestor on the nA side on top. stackB already stops
			// just below topNode.
			while (topNode != -1 && stackA.pop() != topNode) {
				// pop stackA down to the common ancestor
			}
			//An inter-bubble connection was found.
			int topA = stackA.pop();
			int topB = stackB.pop();
			//Add inner connection between the two top children below the common ancestor
			addInnerCon(  topNode, topA, topB, nA, nB, innerConsHighRes);
			// What is left on each stack is the path from just below topA down to the edge's
			// endpoint. Every element on it gets the opposite top child as an outer connection.
			buildPairs(topA, topB, stackA);
			buildPairs(topB, topA, stackB);
			
		}

		// power edges:
		for (int[] pe : mGraph.getPowerEdgeList())
		{
				nA = pe[0];
				nB = pe[1];
				
				stackA.clear();
				stackB.clear();
				Arrays.fill(list,0);
				
				buildParentsStack1(nA, stackA, list);
				int topNode = buildParentsStack2(nB, stackB, list);
				
				while (topNode != -1 && stackA.pop() != topNode) {
					// pop stackA down to the common ancestor
				}
				//An inter-bubble connection was found.
				int topA = stackA.pop();
				int topB = stackB.pop();
				//Add inner connection between the two top children below the common ancestor
				addInnerCon(  topNode, topA, topB, nA, nB, innerConsHighRes);
				buildPairs(topA, topB, stackA);
				buildPairs(topB, topA, stackB);
		}

		for (int i=0;i<mNumOfElems;i++)
		{
			if (mOuterCons[i]!=null)
			{mOuterCons[i] = WizDynIntArrays.getIntArray(mOuterCons[i]);}
		}
		
		// Needs the complete innerConsHighRes, so it runs after both edge loops.
		fillInnerPairsHighResRec(mTopElem, innerConsHighRes);
	}

	// stacks2 aux methods for conn. comp.
	private void buildParentsStack1(int pNode, IntStack pStack, int[] pList) {
		WizBitArrays.set1(pList, pNode, true);
		pStack.push(pNode);
		int parent = mGraph.getParent_(pNode);
		if (parent != -1) {
			buildParentsStack1(parent, pStack, pList);
		}
	}

	private int buildParentsStack2(int pNode, IntStack pStack, int[] pList) {
		if (WizBitArrays.get1(pList, pNode)) {
			return pNode;
		}
		pStack.push(pNode);
		int parent = mGraph.getParent_(pNode);
		return (parent != -1) ? buildParentsStack2(parent, pStack, pList) : -1;
	}

	private void addInnerCon(int pParent, int pChild1, int pChild2, int pAnchor1,
			int pAnchor2, SetMapMap<Integer, Integer, Integer>[] pAllInnerCons) {
		int p = pParent - mNumOfNodes;
		SetMapMap<Integer, Integer, Integer> innerCons = pAllInnerCons[p];
		if (innerCons == null) {
			innerCons = new WizSetMapMap<Integer, Integer, Integer>();
			pAllInnerCons[p] = innerCons;
		}
		// Stored per direction: get(c1, c2) yields the anchors inside c2 and get(c2, c1) the
		// anchors inside c1. The pair matrix below depends on this orientation.
		innerCons.add(pChild1, pChild2, pAnchor2);
		innerCons.add(pChild2, pChild1, pAnchor1);
	}

	private void buildPairs(int pTopA, int pTopB, IntStack pStackA) {
		//builds pairs recursively, in parents stack
		if (pStackA.isEmpty()) {
			return;
		}
		int popA = pStackA.pop();
		addOuterCon(pTopA, popA, pTopB);
		buildPairs(popA, pTopB, pStackA);
	}

	private void addOuterCon(int pParentElem, int pChild, int pOuter) {
		mOuterCons[pChild] = mOuterCons[pChild] == null ? 	
		WizDynIntArrays.getDynIntArray(5, pOuter) : WizDynIntArrays.insert(mOuterCons[pChild], pOuter);
		WizBitArrays.set1(mHasChildWithOuterCon, (pParentElem - mNumOfNodes), true);
	}

	@SuppressWarnings("unchecked")
	private void fillInnerPairsHighResRec(int pParent, SetMapMap<Integer, Integer, Integer>[] pAllInnerConsHighRes) {
		int p = pParent - mNumOfNodes;
		if (p < 0) {
			return;
		}
		int[] chldrn = mChildren[p];
		int n = chldrn.length;
		int k = 0;
		int[][][] matrix = null;
		
		//matrix[pair of children] holds the first or second level connection data of the pair
		SetMapMap<Integer, Integer, Integer> innerCons = pAllInnerConsHighRes[p];
		if (innerCons != null) {
			// find 2nd level neighbors
			WizSetMap<Integer, Integer> sndLevelNeighbors = new WizSetMap<Integer, Integer>(); 
			// global indices
			for (int chld1 : innerCons.keySet()) {
				Set<Integer> nbrs = innerCons.get(chld1).keySet();
				for (Integer a : nbrs) {
					for (Integer b : nbrs) {
						// a and b share the neighbour chld1 but have no direct connection. That
						// makes them second-level neighbours; they are stored both ways.
						if (a < b && !innerCons.get(a).containsKey(b)) {
							sndLevelNeighbors.add(a, b);
							sndLevelNeighbors.add(b, a);
						}
					}
				}
			}

			// One entry per unordered child pair, in row-major order (i, j > i). For n = 4 the
			// order is (0,1)=0, (0,2)=1, (0,3)=2, (1,2)=3, (1,3)=4, (2,3)=5. Readers rebuild k
			// with the same double loop. n*(n-1) is always even, so the cast is exact.
			matrix = new int[(int) (n * (n - 1) / 2d)][][];
			k = 0;
			
			for (int i = 0; i < n; i++) {
				for (int j = i + 1; j < n; j++) {
					int glblIdx1 = chldrn[i];
					int glblIdx2 = chldrn[j];
					int[] anchorsIn2 = setToArray(innerCons.get(glblIdx1, glblIdx2));
					if (anchorsIn2.length == 0) {
						// it is a 2nd level con. or no con. at all
						Set<Integer> sln1 = sndLevelNeighbors.get(glblIdx1);
						if (sln1 != null && sln1.contains(glblIdx2)) {
							Set<Integer> sln2 = sndLevelNeighbors.get(glblIdx2);
							// find the intermediate bubbles
							Set<Integer> nbrs2 = innerCons.get(glblIdx2).keySet(); // fast!
							// The intersection can't exceed nbrs2, so this size is enough. The
							// array is trimmed to h afterwards.
							int[] intermediateBubbles = new int[nbrs2.size()];
							int h = 0;
							for (int n1 : innerCons.get(glblIdx1).keySet()) {
								// fast!
								if (nbrs2.contains(n1)) {
									intermediateBubbles[h] = n1;
									h++;
								}
							}
							intermediateBubbles = WizArrays.trim(intermediateBubbles, h);
							// Second-level entry of length 3: {number of 2nd-level neighbours of
							// the first child}, {the same for the second}, and the bubbles both
							// are directly connected to. Both counts are at least 1, because each
							// child is in the other's set.
							matrix[k] = new int[][] { { sln1.size() }, { sln2.size() }, intermediateBubbles };
						}
					} else {
						// it is a 1st level con.
						int[] anchorsIn1 = setToArray(innerCons.get(glblIdx2, glblIdx1));
						// When the only anchor is the child itself, the edge ends on the child and
						// not inside it. null means there is nothing to twist towards.
						if (anchorsIn2.length == 1 && anchorsIn2[0] == glblIdx2) {
							anchorsIn2 = null;
						}
						if (anchorsIn1.length == 1 && anchorsIn1[0] == glblIdx1) {
							anchorsIn1 = null;
						}
						matrix[k] = new int[][] { anchorsIn1, anchorsIn2 };
						mNumOfInnerCons[p]++;
					}
					k++;
				}
			}
		}
		// Stays null for bubbles without any inner connection. Readers only index it when
		// mNumOfInnerCons is positive or after a null check.
		mInnerCons[p] = matrix;
		
		for (int c : chldrn) {
			fillInnerPairsHighResRec(c, pAllInnerConsHighRes);
		}
	}

	private int[] setToArray(Set<Integer> pSet) {
		if (pSet == null || pSet.size() == 0) {
			return new int[0];
		}
		int[] pIndices = new int[pSet.size()];
		int k = 0;
		for (int n : pSet) {
			pIndices[k++] = n;
		}
		return pIndices;
	}

	/**
	 * Recursively finds out all hierarchical elements to which all other elements in the given bubble are connected.
	 * @param pElemIndex - elements index to which the search should be performed
	 */
	private void getCentralBubblesRec(int pElemIndex)
	{
		int p = pElemIndex - mNumOfNodes;
		int[] chldrn = mChildren[p];
		int lChldrn = chldrn.length;
		int[][][] innerCons = mInnerCons[p];
		
		int n = 0;//number of child bubbles
		int bIndex = -1;
		for (int c: chldrn) 
		{
			if (c < mNumOfNodes) {continue;}//that is, only bubbles

			if (n == 0) {bIndex = c;}
			n++;
			getCentralBubblesRec(c);			
		}
		
		if (n == 1) //the only child bubble is central if there are several inner cons or children with outer cons
		{
			if ((mNumOfInnerCons[p] > 1) || (WizBitArrays.get1(mHasChildWithOuterCon, p))) 
			{
				// A single child bubble is pinned to the centre when several siblings connect or
				// some child has outer connections.
				mCentral[p] = bIndex;
			}
		}
		else
		{
			if (mNumOfInnerCons[p] > 1)
			{
				boolean centralOne = true;
				int centralIndex =0;
				int otherIndex = 0;
				
				int count = 0, k=0;
				for (int i = 0; i < lChldrn; i++)
				{
					for (int j = i+1; j < lChldrn; j++) 
					{
						int[][] con = innerCons[k++];
						if (con != null && con.length == 2)// a pair of siblings was found; we are interested in direct cons
						{
							if (count == 0) {centralIndex = i; otherIndex = j;}
							else if ((count == 1 && otherIndex == i) || otherIndex == j) {centralIndex = otherIndex;}
							
							++count;
							if (!(centralIndex == i || centralIndex == j)) 
							{
								centralOne = false; break;
							}
						}
																												
					}
				}
				// centralIndex is a position in chldrn, so it is mapped to the global index here.
				if (centralOne) {mCentral[p] = chldrn[centralIndex];}
			}
			
		}
		
	}
	
	//Removes the bubbles added after the original elements; each removal takes place at the first
	//added index.
	private void removeAddedGroupingBubblesFromGraph(int pOriginalNumOfNodes)
	{
		for (int i = pOriginalNumOfNodes; i < mNumOfElems; i++)
		{
			// The loop runs mNumOfElems - pOriginalNumOfNodes times. The local arrays keep their
			// entries for these bubbles.
			mGraph.remPowerNode_(pOriginalNumOfNodes);
		}
	}
        
	//--------------------Console outputs-------------------------------------------------------------------------------------------
	private void printConnections() {
		System.out.println("<------------ Arranger connections -------------------------------->");
		System.out.printf("Top element: %s\n", mGraph.getID_(mTopElem));
		System.out.println("Inner Connections:\tID(#cons/#pairs) // 1st child // 2nd child // Anchors|2ndLevelCons");
		for (int h = mNumOfNodes; h < mNumOfElems; h++) {
			int p = h - mNumOfNodes;
			int[][][] iphr = mInnerCons[p];
			
			if (iphr != null) {
				int[] chldrn = mChildren[p];
				int lChldrn = chldrn.length;
				int k = 0;
				String s0 = mGraph.getID_(h).toString();
				String s1 = new StringBuilder("(").append(mNumOfInnerCons[p]).append("/").append(iphr.length).append(")")
						.toString();
				for (int i = 0; i < lChldrn; i++) {
					String s2 = mGraph.getID_(chldrn[i]).toString();
					for (int j = i + 1; j < lChldrn; j++) {
						int[][] x = iphr[k];
						if (x != null) {
							System.out.printf("%10s %10s %10s %10s\t", s0, s1, s2, mGraph.getID_(chldrn[j]));
							System.out.println(x.length == 3 ? new StringBuilder("\t2nd: ").append(x[0][0]).append(", ")
									.append(x[1][0]).append(", ").append(indexAToStr(x[2])).toString()
									: (x[0] == null && x[1] == null) ? "+" : new StringBuilder("+\t")
											.append(indexAToStr(x[0])).append("\t").append(indexAToStr(x[1])).toString());
						}
						k++;
					}
				}
			}
		}
		
		System.out.println("Outer Connections:\tID // Has Child with outer connection // Own outer connections");
		for (int i = 0; i < mNumOfElems; i++) {
			int p = i - mNumOfNodes;
			int[] o = mOuterCons[i];
			if (p >= 0 || o != null) {
				String s1 = p < 0 ? "" : WizBitArrays.get1(mHasChildWithOuterCon, p) ? "+" : "-";
				String s2 = o == null ? "--" : indexAToStr(o).toString();
				System.out.printf("%10s\t%s\t%s\n", mGraph.getID_(i), s1, s2);
			}
		}
		System.out.println("<------------ End of arranger connections ------------------------->");
	}
	

	private void printCentralBubbles() {
		System.out.println("<------------ Central bubbles ------------------------------------->");
		for (int i=mNumOfNodes; i < mNumOfElems; i++) 
		{
			int p = i - mNumOfNodes;
			if (mCentral[p] > 0)
			{
		
				System.out.printf("%s in %s\n",  mGraph.getID_(mCentral[p]), mGraph.getID_(i));
			}	
		}
		System.out.println("<------------ End of central bubbles ------------------------------>");
	}

	private StringBuffer indexAToStr(int[] pIndexArray) {
		if (pIndexArray == null) {
			return new StringBuffer("null");
		}
		if (pIndexArray.length == 0) {
			return new StringBuffer("[]");
		}
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		for (int i : pIndexArray) {
			sb.append((i == -1 ? "--" : mGraph.getID_(i)) + ", ");
		}
		if (pIndexArray.length > 0) {
			sb.replace(sb.length() - 2, sb.length(), "]");
		}
		return sb;
	}

	//------------Working with thread-------------------------------------------------------------------------------------------
	
	
	private boolean mPostChanges = true;
	private boolean mNewArrangement;
	private boolean mWaiting;
	private boolean mStopped;
	private boolean mPaused;
	private boolean mTryToFreeze;
	private double mSleepConstant;    //sleep time per cycle in microseconds
	private final int MaxSleepConstant = 100;
	private int mCycleCounter = 0;
	private long mNanoCounter = 0;
	
	/** 
	 * Creates a new thread for the arranger and runs arranging. If the thread is already running, resets 
	 * the arranger state without creating another thread.
	 * @param pPostLayoutEvolution Whether to post coordinate modifications during the evolution of the layout.
	 */
	public void start(int pTopElem, boolean pPostLayoutEvolution, boolean pNewArrangement) {
		mStartElemIndex = pTopElem;
		mPostChanges = pPostLayoutEvolution;
		mNewArrangement = pNewArrangement;
		 
		mWaiting = false;
		mStopped = false;
		mPaused = false;
		mTryToFreeze = false;
		mSleepConstant = 1.0;
		mCycleCounter = 0;
		mNanoCounter = 0;
		Arrays.fill(mEnergyState, NRJ_HIGH);
		Arrays.fill(mROC, 0);
		Arrays.fill(mRMC, 0);
		Arrays.fill(mAX, 0);
		Arrays.fill(mAY, 0);
		Arrays.fill(mVX, 0);
		Arrays.fill(mVY, 0);
		Arrays.fill(mAR, 0);
		Arrays.fill(mVR, 0);
		// Filtered velocities start at Max_Velocity_sqr, so no bubble counts as calm in its first
		// cycles.
		Arrays.fill(mVFX, Max_Velocity_sqr);
		Arrays.fill(mVFY, Max_Velocity_sqr);
		Arrays.fill(mVFR, Max_Velocity_sqr);
		if (mArrangerThread == null) {
			mArrangerThread = new Thread(this, "PowerGraphArranger");
			mArrangerThread.start();
		}
	}

	/**
	 * Pauses the algorithm by keeping the thread alive and running but not doing any computations. 
	 * Can be used to temporarily interrupt the layout process, for example by other algorithms which
	 * have to work with the same graph.
	 * @see #resume()
	 */
	public void wait_Oog() {
		mWaiting = true;
	}
        
	/** Resumes the algorithm if the thread is waiting, otherwise creates a new thread. */
	public void resume() {
		mWaiting = false;
		mStopped = false;
		mPaused = false;
		updateArrangerData();
		if (mArrangerThread == null) {
			mArrangerThread = new Thread(this, "PowerGraphArranger");
			mArrangerThread.start();
		}
	}
    
	/** Stops the running arranging thread */
	public void stop() {
		mStopped = true;
	}
	
	/** Pauses the running thread */
	public void pause() {
		mPaused = true;
	}
        
	/** 
	 * Once the current arranging cycle is completed, tries to freeze the layout: if the layout passes
	 * the layout check, all elements are marked as finished.
	 * After that, the original energy can be restored by using updateArrangerData.
	 */
	public void freeze() {
		mTryToFreeze = true;
	}

	//----------Individual methods------------------------------------------------------------------------------------	
	/** 
	 * Main run method of PowerGraphArranger (as a Thread). 
	 * Arranges the graph elements ~ Heart of the arranger.
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// pause and stop clear mArrangerThread, so the continue below ends this loop. start and
		// resume then create a fresh thread.
		while (Thread.currentThread() == mArrangerThread) {
			if (mStopped || mPaused) {
				updateGraphAndInformListeners();
				mArrangerThread = null;
				if (mStopped)
					fireAlgorithmStateChangedEvent(PGArrangerState.Inactive);
				else
					fireAlgorithmStateChangedEvent(PGArrangerState.Paused);
				continue;
			}
			if (mTryToFreeze) {
				updateGraphAndInformListeners();
				//test if it really was possible to freeze the layout
				boolean res = EvGraphVisual.checkLayout(mGraph, false, false);
				if (res)
					Arrays.fill(mEnergyState, NRJ_FINISHED);
				mTryToFreeze = false;
				continue;
			}
			// While finished, the sleep grows by 1.2 per cycle up to MaxSleepConstant: 1, 1.2,
			// 1.44, ... It is capped after about 26 cycles.
			if (mEnergyState[mStartElemIndex] == NRJ_FINISHED) {
				double a = mSleepConstant * 1.2;
				mSleepConstant = (a <= MaxSleepConstant) ? a : MaxSleepConstant;
				fireAlgorithmStateChangedEvent(PGArrangerState.Sleeping);
			} else
				mSleepConstant = 1.0;
			if (!mWaiting) {
				arrange(mNewArrangement);
				mCycleCounter++;
				// Initial placement and radius initialization happen only in the first cycle after
				// start.
				mNewArrangement = false;
			}

			try {
				Thread.sleep(0, (int) mSleepConstant * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	//------Main algorithm----------------------------------------------------------------------------------------------------
	/**
	 * Scans the element tree recursively from the root bubble.
	 * Initializes the radii of all bubbles which will then be used in the arranging algorithm.
	 *
	 * A bubble's radius is the larger of sqrt(sum of r*r) and r1 + r2 over its children, where the
	 * children's radii are extended by RadiusInitializationSpace (twice for children larger than a node),
	 * and r1, r2 are the two largest extended radii. Bubbles with inner connections but without children
	 * with outer connections get a 1.25 times larger radius.
	 *
	 * @param pElemIndex - index of the power node to be initialized
	 * @param pRecursive - if true, initialization is performed recursively over the whole tree structure; 
	 * 						otherwise just for the given pElemIndex and its direct children
	 * @return - radius of the given power node 
	 */
	private double initRadii(int pElemIndex, boolean pRecursive)
	{
		int p = pElemIndex - mNumOfNodes;
		double ret = 0;
		double extension = 0; 
		double r1 = 0, r2 = 0;
		double r;
		if (p >=0)//bubble
		{
			for (int curChildIndex : mChildren[p]) 
			{
				r = pRecursive ? initRadii(curChildIndex, pRecursive) : mR[curChildIndex];
                r += (r > NodeRadius ? 2 : 1) * RadiusInitializationSpace;
				
				if (r > r1) {r2 = r1; r1 = r;} 
				else if (r > r2) {r2 = r;}
				extension += r*r;
			}
			// Example with two node children: each extended radius is R + 1.5R = 2.5R, a = sqrt(2
			// * 6.25R^2), about 3.54R, and b = 5R, so the radius is 5R. With inner but no outer
			// connections it becomes 6.25R.
			double a =  StrictMath.sqrt(extension);
			double b = r1+r2;
			// we compare two packing indicators: circle-circle and square-circle, the bigger is to be used
            ret = (a >= b) ? a : b;
            if (mInnerCons[p]!=null)
	        	ret *= (WizBitArrays.get1(mHasChildWithOuterCon, p) ? 1d : 1.25d);
                        
		}else{//just a node
			ret = NodeRadius;
		}                                                                                                         
		
		mInitialR[pElemIndex] = ret;
		mR[pElemIndex] = ret;
		WizBitArrays.set1(mResized, pElemIndex, true);
		return ret;
	}
	
	/**
	 * Initializes the positions of all children of the given bubble by placing
	 * them randomly within their parent.
	 * @param pElemIndex - index of the element (most likely bubble) to be initialized
	 */
	private void initPositionsRandomly(int pElemIndex)
	{
		Arrays.fill(mMoved, 0);
                
		for (int curChildIndex : mChildren[pElemIndex - mNumOfNodes])
	    {   
			placeRandomlyWithinParent(curChildIndex);
	    	WizBitArrays.set1(mMoved, curChildIndex, true);
	    }
	}
	
	/**
	 * Initializes the positions of all children of the given bubble pIndex according to the connections
	 * which are connecting them.
	 * @param pElemIndex - number of the element (Power Node)
	 */
	private void initPositionsByConnections(int pElemIndex)
	{
		Arrays.fill(mMoved, 0);
		
		int p = pElemIndex - mNumOfNodes;
		int[] chldrn = mChildren[p];
		int lChldrn = chldrn.length;

		//1
		//place the elements next to their outer connections
		if (WizBitArrays.get1(mHasChildWithOuterCon, p))
		{
			for (int c: chldrn)
			{
				int[] outerCons = mOuterCons[c];
				if (outerCons != null)
				{
					placeNextToOuterElem(c, outerCons[0]);
					WizBitArrays.set1(mMoved, c, true);
				}
			}
		}

		//2
		if (mNumOfInnerCons[p] > 0)
		{
			// Descending keys let the pairs with the largest member be placed first; smaller
			// elements then attach to them. Pairs with equal radius share a key.
			SetMap<Double, int[]> sortedByRadius = new WizTreeSetMap<Double, int[]>(new DoubleDescComparator());
			int[][][] innerCons = mInnerCons[p];    //global
			
			int k = 0;
			for (int i = 0; i < lChldrn; i++)
			{
				 for (int j = i+1; j < lChldrn; j++)
				 {                                     
					 int[][] con = innerCons[k++];
					 if (con!=null && con.length==2)// pair of siblings that are in direct connection
					 {
						 int c0 = chldrn[i];
						 int c1 = chldrn[j];
						 double r0 = mR[c0];
						 double r1 = mR[c1];
						 sortedByRadius.add(r0 > r1 ? r0 : r1, new int[] {c0, c1});
					 }
				}
			}
			for (double r : sortedByRadius.keySet())
			{
				for (int[] curCon : sortedByRadius.get(r))
				{
					int elemAIndex = curCon[0];
					int elemBIndex = curCon[1];
					boolean placedA = WizBitArrays.get1(mMoved, elemAIndex);
					boolean placedB = WizBitArrays.get1(mMoved, elemBIndex);

					// An unplaced pair puts its larger element at random and the smaller one next
					// to it. Otherwise the missing element is placed beside the one already
					// placed.
					if (placedA && placedB) {continue;}

					else if (!placedA && !placedB)
					{
						double rA = mR[elemAIndex];
						double rB = mR[elemBIndex];
						if (rA > rB)
						{
							placeRandomlyWithinParent(elemAIndex);
							placeNextToInnerElem(elemBIndex, elemAIndex); 
						}
						else
						{
							placeRandomlyWithinParent(elemBIndex);
							placeNextToInnerElem(elemAIndex, elemBIndex); 
						}
					}
					else if (placedA) //just B is not initialized
					{
						placeNextToInnerElem(elemBIndex, elemAIndex); 
					}
					else if (placedB) //just A is not initialized
					{
						placeNextToInnerElem(elemAIndex, elemBIndex); 
					}
					WizBitArrays.set1(mMoved, elemAIndex, true);
					WizBitArrays.set1(mMoved, elemBIndex, true);
				}
			}
		}
		
		if (p >= 0)
		{
			for (int c: chldrn)
			{
				if (WizBitArrays.get1(mMoved, c)) {continue;}
				
				placeRandomlyWithinParent(c);
				WizBitArrays.set1(mMoved, c, true);
			}
		}
		
	}
	
	//methods used in arranging by connections
	private void placeRandomlyWithinParent(int pIndex)
	{
		int parentIndex = mParent[pIndex];
		if (parentIndex != -1)
		{
			int i = 0;
			do
			{
				double z1 = Math.random();
				double z2 = Math.random();
				double dist = z1  * (mR[parentIndex] - mR[pIndex]);
				double angle = z2 * 2 * Math.PI;
				mX[pIndex] = mX[parentIndex] + dist * Math.cos(angle);
				mY[pIndex] = mY[parentIndex] + dist * Math.sin(angle);
				i++;
			}
			while (collidesWithAnySibling(pIndex) && i < MaxNumOfAvoidCollisionSteps);
		}
		else//for the case it is a top element
		{
			double z1 = Math.random();
			double z2 = Math.random();
			mX[pIndex] = z1 * PlaneRadius * 2.0;
			mY[pIndex] = z2 * PlaneRadius * 2.0;
		}
	}
	
	private void placeNextToOuterElem(int pIndex, int pOuterIndex)
	{
		int parentIndex = mParent[pIndex];
		if (parentIndex == -1)
		{
			placeNextToInnerElem(pIndex, pOuterIndex);
			return;
		}
		
		// The child goes to 0.75 * (Rp - Rc) from the parent centre towards the outer element,
		// plus random jitter up to 0.25 * (Rp - Rc). For Rp = 10 and Rc = 2 that is 6 plus up to
		// 2.
		double flexibleDist = 0.25 * (mR[parentIndex] - mR[pIndex]);
		double dist = mR[parentIndex] - mR[pIndex] - flexibleDist; 
		double dX = mX[pOuterIndex] - mX[parentIndex];
		double dY = mY[pOuterIndex] - mY[parentIndex];
		double f = dist / StrictMath.sqrt(dX*dX + dY*dY);

		mX[pIndex] = mX[parentIndex] + dX * f;
		mY[pIndex] = mY[parentIndex] + dY * f;

		moveRandomlyWithinParent(pIndex, flexibleDist);
	}
	
	private void placeNextToInnerElem(int pIndex, int pOtherIndex)
	{
		int parentIndex = mParent[pIndex];
		int i = 0;
		do
		{
			double z = Math.random();                                   //direction
			double dist = mR[pOtherIndex] + mR[pIndex] + 
							Math.random() * RadiusInitializationSpace;   //actual distance betwen bubble centers
			double angle = z * 2 * Math.PI;

			mX[pIndex] = mX[pOtherIndex] + dist * Math.cos(angle);
			mY[pIndex] = mY[pOtherIndex] + dist * Math.sin(angle);
			i++;
		}
		while ( (collidesWithAnySibling(pIndex) || collidesWithParentsFrontier(pIndex, parentIndex)) && i < MaxNumOfAvoidCollisionSteps );
		// With a maximal distance of 0, the move only clamps the child back inside its parent.
		if (collidesWithParentsFrontier(pIndex, parentIndex)) {moveRandomlyWithinParent(pIndex, 0);}
	}
	
	private boolean collidesWithAnySibling(int pIndex)
	{
        for (int c : mChildren[mParent[pIndex] - mNumOfNodes])
        {
		   	// Only siblings already marked in mMoved count. The init methods clear mMoved first
		   	// for this reason.
		   	if (WizBitArrays.get1(mMoved, c))
		   	{
		   		double dX = mX[c] - mX[pIndex];
		   		double dY = mY[c] - mY[pIndex];
		   		double sR = mR[c] + mR[pIndex];
			
		   		if ( dX * dX + dY * dY < sR * sR) {return true;}
		   	}
        }
        return false;
	}
	
	private boolean collidesWithParentsFrontier(int pIndex, int pParentIndex)
	{
		double dX = mX[pParentIndex] - mX[pIndex];
   		double dY = mY[pParentIndex] - mY[pIndex];
   		double dR = mR[pParentIndex] - mR[pIndex];		
	
   		// The child fits inside the parent exactly when its centre distance is at most Rp - Rc.
   		if (dX * dX + dY * dY > dR * dR){return true;}
   		
   		return false;
	}
	
	private void moveRandomlyWithinParent(int pIndex, double pMaxDist)
	{
		int parentIndex = mParent[pIndex];
		double z1 = Math.random();
		double z2 = Math.random();
		double dist = z1  * pMaxDist;
		double angle = z2 * 2 * Math.PI;
		mX[pIndex] += dist * Math.cos(angle);
		mY[pIndex] += dist * Math.sin(angle);
		
		if (parentIndex != -1)
		{
			double dX = mX[pIndex] - mX[parentIndex];
			double dY = mY[pIndex] - mY[parentIndex];
			double dR = mR[pIndex] - mR[parentIndex];
			// f is the squared ratio of centre distance to allowed distance. For allowed 8 and
			// actual 10, f = 1.5625 and s = 1.25, which puts the child back at 8. The sign of dR
			// doesn't matter once squared.
			double f = (dX*dX + dY*dY) / (dR*dR);
			if (f > 1)
			{
				double s = StrictMath.sqrt(f);
				mX[pIndex] = mX[parentIndex] + dX / s;
				mY[pIndex] = mY[parentIndex] + dY / s;
			}
		}
	}
	
	private void moveInRandomDirection(int pIndex, double pDist)
	{
		double z1 = Math.random();
		double angle = z1 * 2 * Math.PI;
		mX[pIndex] += pDist * Math.cos(angle);
		mY[pIndex] += pDist * Math.sin(angle);
	}
	
	//other features and force applications
	private boolean mApplyRepulsiveForces = true;
	private boolean mApplyInnerAttractiveForces = true;
	private boolean mApplyInnerAttractiveTwistingForces = true;
    private boolean mApplySndLevelRepulsiveForces = true;
    private boolean mApplyOuterAttractiveForces = true;
    private boolean mApplyForcesOnRadii = true;
 
    //variable force coefficients
    private double mRepulsiveForceCoef;
    private double mAttractiveForceCoef;
    private double mRadiusDecreaseForce;
    
    //============================MAIN ARRANGING METHOD======================================
    /**
	 * Basic arranging (and stabilization) method. Takes the element recursively, starting
	 * from the start element, applies the forces and moves the children accordingly.
	 * @param pNewArrangement
	 */
    
	public void arrange(boolean pNewArrangement) {
		
		Arrays.fill(mFX, 0);
		Arrays.fill(mFY, 0);
		Arrays.fill(mFR, 0);

		// A node as start element has no children to lay out.
		if (mStartElemIndex < mNumOfNodes) {
			return;
		}

		if (pNewArrangement) {
			initRadii(mStartElemIndex, true);
		}

		boolean updateListeners = mCycleCounter % 20 == 0;
		// Twisting forces are applied only every 10th cycle. Listeners are updated every 20th.
		mApplyInnerAttractiveTwistingForces = mCycleCounter % 10 == 0;
		// After 50 cycles the central pinning is dropped so these children move freely.
		if (mCycleCounter == 50) {
			Arrays.fill(mCentral,  -1);
		}

		long l = (-System.nanoTime());
		arrangeRec(mStartElemIndex, pNewArrangement);
		l += System.nanoTime();
		mNanoCounter += l;

		if (updateListeners && mPostChanges) {
			updateGraphAndInformListeners();
			mNanoCounter = 0;
		}
	}

	
	/** 
	 * @param pElemIndex Index of the bubble to be arranged (most likely bubble)
	 * @param pNewArrangement If true; positions of the children will be re-arranged
	 */
	private void arrangeRec(int pElemIndex, boolean pNewArrangement) {
		
		int p = pElemIndex - mNumOfNodes;
			
		// A finished bubble skips its whole subtree, including child bubbles.
		if (mEnergyState[pElemIndex] == NRJ_FINISHED) {
			return;
		}
		
		if (pNewArrangement) {
			boolean patternApplied = lookForPattern(pElemIndex);
			if (!patternApplied) {initPositionsByConnections(pElemIndex);}
		}
		
		// Energy runs NRJ_HIGH (10) down to NRJ_ZERO over calm cycles, then NRJ_FROZEN, then
		// NRJ_FINISHED. A frozen bubble is only finished once no child bubble has energy >= 0;
		// otherwise it stays frozen and is checked again next cycle.
		if (mEnergyState[pElemIndex] == NRJ_FROZEN) {
			mEnergyState[pElemIndex] = NRJ_FINISHED;
			for (int idx: mChildren[p])
			{
				if (idx >= mNumOfNodes && mEnergyState[idx] >=0)
				{
					mEnergyState[pElemIndex] = NRJ_FROZEN; break;
				}
			}	
		}else if (mEnergyState[pElemIndex] == NRJ_ZERO){
			mEnergyState[pElemIndex] = NRJ_FROZEN;
		}
		
		//Arrange children' positions according to forces between them
		else if (mEnergyState[pElemIndex] > NRJ_ZERO){
			arrangeChildren(pElemIndex); 
		}

		for (int idx : mChildren[p]) {
			if (idx >= mNumOfNodes) {
				arrangeRec(idx, pNewArrangement);
			}
		}
	}
	
	private void arrangeChildren2(int pIndex)
	{
		
		int pp = pIndex - mNumOfNodes;//bubble index
		int[] cc = mChildren[pp];
		double xx = mX[pIndex];
		double yy = mY[pIndex];
		double rr = mR[pIndex];
		int ct = mCentral[pp];

		boolean hasOuterCons = WizBitArrays.get1(mHasChildWithOuterCon, pp);
		boolean hasInnerCons = mNumOfInnerCons[pp] > 0;        //at least one first level inner connection
		
		//1
		if( !hasInnerCons &&  !hasOuterCons && lookForPattern(pIndex))
		{
			return;
		}
		//2
		//Correct the position of the group's central element, if there is one
		if (ct >= 0) {mX[ct] = xx; mY[ct] = yy;}
	}
	
	private void arrangeChildren(int pIndex)
	{
		
		int pp = pIndex - mNumOfNodes;//bubble index
		int[] cc = mChildren[pp];
		double xx = mX[pIndex];
		double yy = mY[pIndex];
		double rr = mR[pIndex];
		int ct = mCentral[pp];

		boolean hasOuterCons = WizBitArrays.get1(mHasChildWithOuterCon, pp);
		boolean hasInnerCons = mNumOfInnerCons[pp] > 0;        //at least one first level inner connection
		
		//1
		if( !hasInnerCons &&  !hasOuterCons && lookForPattern(pIndex))
		{
			return;
		}
		
		//local variables
		double movementOnUnbalancedPressureDX = 0;
		double movementOnUnbalancedPressureDY = 0;
		
		//2
		//Correct the position of the group's central element, if there is one
		if (ct >= 0) {mX[ct] = xx; mY[ct] = yy;}
			
		//3.1 - INNER - REPULSIVE FORCES -----------------------------------------------------------------------------------------
		int k = -1;
		// Pair index k walks the pairs (ii, jj) with ii < jj in the same row-major order in which
		// fillInnerPairsHighResRec filled mInnerCons. It is advanced before the zero-distance
		// continue, so it never falls out of step with that matrix.
		for (int ii = 0; ii < cc.length; ii++) {
			int i = cc[ii];
			for (int jj = ii +1; jj < cc.length; jj++) {
				int j = cc[jj];
				k++;
				
				double dx = mX[i] - mX[j];
				double dy = mY[i] - mY[j];
				double dist = StrictMath.sqrt(dx*dx + dy*dy);

				// Coincident centres give no direction. j is nudged by half a node radius and the
				// pair is skipped for this cycle.
				if (dist == 0.0) {
					moveInRandomDirection(j, 0.5 * NodeRadius);
					continue;
				}
				
				// ********* repulsive forces ******************************************************************************
				double _RadiiSum = mR[i]+mR[j];
				// Repulsion reaches up to the radii sum plus 2R plus the smaller radius. For two
				// nodes of radius R the desired minimum distance is 2R + 3R = 5R. At distance 4R
				// the gap is R > GapThreshold, so the factor is (R / 3R) * coef / 4R. Overlapping
				// pairs get full strength.
				double repulForceEps = 2 * NodeRadius + ((mR[i] <= mR[j]) ? mR[i] : mR[j]);
				double _DesiredMinDist = _RadiiSum + repulForceEps;
				double _RepGap = _DesiredMinDist - dist;

				if (mApplyRepulsiveForces && _RepGap > GapThreshold){
					double factor = (dist <= _RadiiSum ? 1.0 : _RepGap / repulForceEps) * mRepulsiveForceCoef / dist;

					if (i!= ct) {
						mFX[i] += dx * factor * _RadiiSum;
						mFY[i] += dy * factor * _RadiiSum;
					}
					if (j!= ct) {
						mFX[j] += -dx * factor * _RadiiSum;
						mFY[j] += -dy * factor * _RadiiSum;
					}
				}else if(hasInnerCons) {
					int[][] conState = mInnerCons[pp][k];
					// Attraction band for two nodes: min eps 3R + 3R = 6R and max 18R. Pull starts
					// beyond 8R, ramps linearly and is full at 20R or more. Each element is pulled
					// in proportion to its partner's radius.
					double minAttrForceEps = repulForceEps+3*NodeRadius;
					double maxAttrForceEps = 3*minAttrForceEps;
					
					// ******** attractive forces ************************************************************************
					if(mApplyInnerAttractiveForces && conState!=null && conState.length==2) 
						{
						double reciprocalAttrForceEpsDiff = 1d / (maxAttrForceEps-minAttrForceEps);
						
						double _DesiredMaxDist = _RadiiSum + minAttrForceEps;
						double _AttrGap = dist - _DesiredMaxDist;
							if (_AttrGap > GapThreshold){
								double factor = (dist >= _RadiiSum + maxAttrForceEps ? 1.0 : _AttrGap*reciprocalAttrForceEpsDiff) *mAttractiveForceCoef/dist;
								
								if (i != ct){
									mFX[i] += -dx * factor*mR[j];
									mFY[i] += -dy * factor*mR[j];
								}
								if (j != ct){
									mFX[j] += dx * factor*mR[i];
									mFY[j] += dy * factor*mR[i];
								}
							}else if (mApplyInnerAttractiveTwistingForces){//twist the pair towards the anchors of their connections
								for (int c = 0; c < 2; c++) {
									int solid = (c==0) ? i : j;
									int mobil = (c==0) ? j : i;
									int[] anchorElements = conState[c];
									
									if(anchorElements!=null){
										double length = anchorElements.length;

										//barycenter of the anchors
										double aX = 0.0;
										double aY = 0.0;
										for (int anchor:anchorElements) {
											aX += mX[anchor];aY += mY[anchor];
										}
										double reciprocalDivisor = 1 / length;
										aX *= reciprocalDivisor;aY *= reciprocalDivisor;

										double maDX = aX - mX[mobil];
										double maDY = aY - mY[mobil];
										double maDist = StrictMath.sqrt(maDX*maDX + maDY*maDY); 
										
										double caDX = aX - mX[solid];
										double caDY = aY - mY[solid];
										double caDist = StrictMath.sqrt(caDX*caDX + caDY*caDY); 
										
										double maDesiredMaxDist = _DesiredMaxDist - caDist;
										double maAttrGap = maDist - maDesiredMaxDist;
										if (maAttrGap > 0.0){
											//project the mobile-anchor vector onto the normal of the pair's axis
											double scalarProductT = -dy * maDX + dx * maDY;
											double projFactorT = scalarProductT / (dx * dx + dy * dy);
											double p_maDX = -dy *projFactorT;
											double p_maDY = dx * projFactorT;
											double factor = (maDist >= maDesiredMaxDist-minAttrForceEps+maxAttrForceEps ? 1.0 : maAttrGap*reciprocalAttrForceEpsDiff) * mAttractiveForceCoef / (maDist) *mR[solid];
											if (mobil != ct){
												mFX[mobil] += p_maDX*factor;
												mFY[mobil] += p_maDY*factor;
											}
										}
									}
								}
							}
						}
					// ************* second-level repulsive forces ***********************************************************								
					else if(mApplySndLevelRepulsiveForces && hasInnerCons && conState!=null && conState.length==3)
						{
							//intermediate is the 3rd element in conState
							double intermediateRadius = NodeRadius;
							for (int intermediate:conState[2]) 
								{
								if (mR[intermediate]>intermediateRadius){
									intermediateRadius = mR[intermediate];
								}
								}
							
							double distThreshold = _RadiiSum + 2 * (intermediateRadius + maxAttrForceEps) ;
												
								if (dist < distThreshold) {
									double factor = mRepulsiveForceCoef / dist;
									if (i != ct) {
										// Dividing by the count of second-level neighbours weakens
										// the push on elements that have many such relations. The
										// count is never zero.
										mFX[i] += dx * factor/conState[0][0];
										mFY[i] += dy * factor/conState[0][0];
									}
									if (j != ct){
										mFX[j] += -dx * factor/conState[1][0];
										mFY[j] += -dy * factor/conState[1][0];
									}
								}
							}
				}
			}
		}

		
		// 3.2 OUTER - ATTRACTIVE FORCES 
		if(mApplyOuterAttractiveForces && hasOuterCons)
		{
			for (int iIndex : cc) {
				int[] curGroup = mOuterCons[iIndex];
				if (curGroup == null) {continue;}
				
				double oX = 0, oY = 0;
				for (int idx = 0; idx < curGroup.length; idx++)
				{
					oX += mX[curGroup[idx]];
					oY += mY[curGroup[idx]];
				}
				double reciprocalDivisor = 1.0 / curGroup.length;
				oX *= reciprocalDivisor;
				oY *= reciprocalDivisor;
				
				double poDX = oX - xx;
				double poDY = oY - yy;
				double poDist = StrictMath.sqrt(poDX*poDX + poDY*poDY);
				
				double prDist = rr - mR[iIndex] - FrontierSpaceOuterCons;
				// Target is the outer barycentre, pulled onto the circle of radius prDist when it
				// lies outside. Example: parent 10R, child R, frontier 2R gives prDist 7R; a
				// barycentre 14R away gives f = 0.5 and a target 7R from the centre.
				double f = (poDist < prDist) ? 1.0 : prDist / poDist;
				
				double rX = xx + f * poDX;
				double rY = yy + f * poDY;
				
				double irDX = rX - mX[iIndex];
				double irDY = rY - mY[iIndex];
				double irDist = StrictMath.sqrt(irDX*irDX + irDY*irDY);
				double factor = (mRepulsiveForceCoef / irDist) * mR[iIndex];
				if (irDist > GapThreshold)
				{
					mFX[iIndex] += irDX * factor;
					mFY[iIndex] += irDY * factor;
				}
			}
		}
		
		//2.3 RADIUS MODIFICATION-----------------------------------------------------------------------------------------------------------
		if (mApplyForcesOnRadii)
		{
			double absoluteBorderF = 0
				, relativeBorderFX = 0
				, relativeBorderFY = 0
				, centerDX, centerDY
				, centerSqrDist, centerDist, space;
			int nBorderTouchingChildren = 0;
			double minPositiveSpace = rr;
			
			double r1 = Double.NEGATIVE_INFINITY, r2 = Double.NEGATIVE_INFINITY;
			for (int  idx: cc)
			{		
				//local variables as they depend on inner variables	
				centerDX = mX[idx] - xx;
				centerDY = mY[idx] - yy;
				centerSqrDist = centerDX*centerDX + centerDY*centerDY;
				centerDist = StrictMath.sqrt(centerSqrDist);
				space = rr - centerDist - mR[idx] - ((mOuterCons[idx]!=null) ? FrontierSpaceOuterCons : FrontierSpaceNoOuterCons);
				
				// The child is at or beyond the frontier. Its outward force is split: the normal
				// part is absorbed as border pressure and only the tangential part is kept as its
				// force.
				if (space <= 1e-7)
				{
					if (centerDist != 0.0)
					{
						if (mFX[idx]==0.0 && mFY[idx]==0.0)//no force from the siblings: push towards the center
						{
							double factor = mRepulsiveForceCoef / centerDist * mR[idx];
							mFX[idx] += -centerDX * factor;
							mFY[idx] += -centerDY * factor;
						}
						else{
							// split the force into a part normal to the border and a tangential one
							double scalarProductN = centerDX * mFX[idx] + centerDY * mFY[idx];
							double scalarProductT = -centerDY * mFX[idx] + centerDX * mFY[idx];
							double sqrLengthCenterVector = centerDX * centerDX + centerDY * centerDY;
							double projFactorN = scalarProductN / sqrLengthCenterVector;
							double projFactorT = scalarProductT / sqrLengthCenterVector;
							double fxN = centerDX * projFactorN;
							double fyN = centerDY * projFactorN;
							mFX[idx] = -centerDY * projFactorT;
							mFY[idx] = centerDX * projFactorT;
							absoluteBorderF += StrictMath.sqrt(fxN*fxN + fyN*fyN);

							relativeBorderFX += fxN;
							relativeBorderFY += fyN;
							nBorderTouchingChildren ++;
						}
					}
				}
				else	{
					if (space < minPositiveSpace) {minPositiveSpace = space;}
				}
				if (idx != ct){
					if (mR[idx] > r1) {r2 = r1; r1 = mR[idx];} 
					else if (mR[idx] > r2) {r2 = mR[idx];}
				}
			}
			
			double relativeBorderF = StrictMath.sqrt(relativeBorderFX*relativeBorderFX + relativeBorderFY*relativeBorderFY);
	
			// Pressure from opposite sides largely cancels, so the absolute sum exceeds twice the
			// resultant and the bubble grows by the mean pressure. Low total pressure lets it
			// shrink by mRadiusDecreaseForce.
			if (absoluteBorderF > 2.0 * relativeBorderF)
			{
				mFR[pIndex] += absoluteBorderF / nBorderTouchingChildren;
			}
			else if (absoluteBorderF < mRepulsiveForceCoef)          //Only a little accumulated pressure from children
			{
				mFR[pIndex] -= mRadiusDecreaseForce;
			}
			
			double fs = hasOuterCons ? FrontierSpaceOuterCons : FrontierSpaceNoOuterCons;
				
			// First value in minRR accomodates surface packing ---> grid-like packing (lower values, more dencely set)
			double a = (r1 + r2) + fs + 0.5 * ( (r1<=r2) ? r1 : r2 );
			double b = (ct == -1) ? 0 : mR[ct] + ( (r1<=mR[ct]) ? r1 : mR[ct] ) + 2*r1 + fs;
			double minRR = (a >= b) ? a : b;
			double oldRR = mR[pIndex];
			mR[pIndex] = (minRR >= mR[pIndex] + mVR[pIndex]) ? minRR : mR[pIndex] + mVR[pIndex];
			
			if (oldRR != mR[pIndex]) 
			{
				WizBitArrays.set1(mResized, pIndex, true);
				int parentsParent = mParent[pIndex];
				if (parentsParent != -1)
				{
					// Once the parent has calmed down, a child bubble that keeps resizing more
					// than RMC_THRESHOLD times re-energizes the parent. The counter restarts while
					// the parent is active.
					if (mEnergyState[parentsParent] <= NRJ_ZERO)
					{
						mRMC[pIndex]++;
						if (mRMC[pIndex] > RMC_THRESHOLD)
						{
							mEnergyState[parentsParent] = NRJ_HIGH;
							mRMC[pIndex] = 0;
						}
					}
					else {mRMC[pIndex] = 0;}
				}
			}
			mVR[pIndex] = DampingCoef * mVR[pIndex] + mAR[pIndex];
			mVR[pIndex] = (Max_Velocity <= mVR[pIndex]) ? Max_Velocity : mVR[pIndex];
			// Radial acceleration is dropped once the radius rests exactly on its lower bound.
			mAR[pIndex] = (oldRR == mR[pIndex] && oldRR == minRR) ? 0 : ((Max_Acceleration <= mFR[pIndex]) ? Max_Acceleration : mFR[pIndex]);  
			mVFR[pIndex] = 0.9 * mVFR[pIndex] + 0.1 * mVR[pIndex];
						
			relativeBorderFX /= nBorderTouchingChildren;
			relativeBorderFY /= nBorderTouchingChildren;
			// One-sided pressure moves all children by half the mean normal force, against it,
			// instead of resizing.
			if (2.0 * relativeBorderF > absoluteBorderF )
			{
				movementOnUnbalancedPressureDX = -0.5 * relativeBorderFX;
				movementOnUnbalancedPressureDY = -0.5 * relativeBorderFY;
			}
		}
		
		// 2.4 COLLISION RESOLVING AND CHILD-ARRANGEMENT
		double maxFilteredVelocity = 2.0 * mVFR[pIndex] * mVFR[pIndex];
		
		for (int idx: cc) {
			double dx = 0.0;
			double dy = 0.0;
			
			if (MoveChildrenOnUnbalancedPressure) {
				dx += movementOnUnbalancedPressureDX;
				dy += movementOnUnbalancedPressureDY;
			}
			dx += mVX[idx];
			dy += mVY[idx];
                                        
            // Displacement uses last cycle's velocity, velocity uses last cycle's acceleration,
            // and the new acceleration is force / radius, so larger elements react more slowly.
            // With constant maximal acceleration the terminal speed would be 0.05R / (1 - 0.92) =
            // 0.625R, so the 0.5R velocity cap takes effect first.
            double b = DampingCoef * mVX[idx] + mAX[idx];
            mVX[idx] = (Max_Velocity <= b ) ? Max_Velocity : ((b <= -Max_Velocity) ? -Max_Velocity : b);
            b = DampingCoef * mVY[idx] + mAY[idx];
            mVY[idx] = (Max_Velocity <= b) ? Max_Velocity : ((b <= -Max_Velocity) ? -Max_Velocity : b);
            b = mFX[idx]/mR[idx];
            mAX[idx] = (Max_Acceleration <= b) ? Max_Acceleration : ((b <= -Max_Acceleration) ? -Max_Acceleration : b);
            b = mFY[idx]/mR[idx];
            mAY[idx] = (Max_Acceleration <= b) ? Max_Acceleration : ((b <= -Max_Acceleration) ? -Max_Acceleration : b);                            
            mVFX[idx] = 0.9*mVFX[idx] + 0.1*dx;                                 
            mVFY[idx] = 0.9*mVFY[idx] + 0.1*dy;                        
            
	    	double b2 =  mVFX[idx]*mVFX[idx] + mVFY[idx]*mVFY[idx];
	    	maxFilteredVelocity = (maxFilteredVelocity >= b2 ) ? maxFilteredVelocity : b2;
                    
            double centerDX = mX[idx] + dx - xx;
            double centerDY = mY[idx] + dy - yy;
            double centerSqrDist = centerDX*centerDX + centerDY*centerDY;
            double maxCenterDist = rr - mR[idx] - ((mOuterCons[idx]!=null) ? FrontierSpaceOuterCons : FrontierSpaceNoOuterCons); 
            double maxCenterSqrDist = maxCenterDist * maxCenterDist;
            double newSpace = maxCenterSqrDist - centerSqrDist;
                    
            // A step that would leave the allowed circle is shortened so the child ends on its
            // frontier.
            if (newSpace < 0 && centerSqrDist != 0)     //Adjusting coordinates
            {
            	double centerDist = StrictMath.sqrt(centerSqrDist);
            	double space = maxCenterDist - centerDist;
				dx += (centerDX / centerDist) * space;
				dy += (centerDY / centerDist) * space;
            }	
                    
            mX[idx] += dx;
            mY[idx] += dy;
                    
            WizBitArrays.set1(mMoved, idx, true);
            //move all children of the current element
            propagateMovement(idx, dx, dy);
		}
		
		//if velocities are sufficiently small, mark this element as one with zero force applied
		if (maxFilteredVelocity < VelocityEnergyThreshold)
		{
			mEnergyState[pIndex]--;
		}
		else
		{
			mEnergyState[pIndex] =  NRJ_HIGH;
		}
	}
	
	private boolean lookForPattern(int pElemIndex)
	{
		boolean patternApplied = false;
		int p = pElemIndex - mNumOfNodes;
		boolean hasInnerCons = mNumOfInnerCons[p]> 0; 
		boolean hasOuterCons = WizBitArrays.get1(mHasChildWithOuterCon, p); 
		int[] cc = mChildren[p];
		int numC = cc.length;
		if(!hasInnerCons && !hasOuterCons)
    	{
			double maxR = mR[cc[0]];
			double minR = maxR;
			for (int i=1; i < numC; i++)
			{
				double r = mR[cc[i]];
				if (r > maxR) {maxR = r;}
				else if (r < minR) {minR = r;}
			}	
			// Children whose radii differ by 1% of a node radius or more get a fixed pattern only
			// when there are at most three of them; otherwise forces arrange them.
			if(!((maxR-minR) < 0.01*NodeRadius))
			{
				if (numC <= 3)
				{
					applyVariousRadiiPattern(cc, mX[pElemIndex], mY[pElemIndex]);
					return true;
				}
				return false;
			}
    
			if (numC > 24)
	        {
	        	applyPhyllotaxis(pElemIndex, p, cc, maxR);
	        }
			          	
			else
	        {
				applySingletonPatterns(pElemIndex, p, cc, numC, maxR);
	        }
			patternApplied = true;
    	}
		if (patternApplied){
			int parentsParent = mParent[pElemIndex];
			if (parentsParent != -1)
			{
				if (mEnergyState[parentsParent] <= NRJ_ZERO)
				{
					// A calm parent is woken for at least one more arranging pass so it adapts to
					// the new radius.
					mEnergyState[parentsParent] = 1;
				}
			}
		}
		return patternApplied;
	}
	
	private void applySingletonPatterns(int pElemIndex,int pp , int[] cc, int numC, double cR){
		double xx = mX[pElemIndex];
		double yy = mY[pElemIndex];
		
		int[] groups = numC<=5 ? new int[] {numC} 
                  : numC<=10 ? new int[] {1,numC-1} 
                  		 : numC<=11 ? new int[] {2,numC-2} 
                  		 		: numC<=13 ? new int[] {3,numC-3} 
                  		 				: numC<=15 ? new int[] {4,numC-4} 
                  		 						: numC<=16 ? new int[] {5,numC-5} 
                  		 								: numC<=18 ? new int[] {1,5,numC-6} 
                  		 										: numC<=20 ? new int[] {1,6,numC-7} 
                  		 												: numC<=22 ? new int[] {1,7,numC-8} 
                  		 														: numC<=24 ? new int[] {1,8,numC-9} 
                  		 																: new int[] {numC};
                  
		double r = 0 , angle = Math.PI/8;
		for (int c = 0; c<numC;){
			for (int g: groups) {
				
				if (g!=1) {
					double dAngle = (2 * Math.PI) / g;
					// Ring radius for g elements of radius cR: for g = 9 and cR = R it is 2.15R *
					// 7.3 / pi, about 5.0R.
					r = (2 * cR + PatternEps) * (1.0 + 0.7 * g) * ReciprocalPI;

					// groups lists ring sizes from inside out, and 1 is a single centre element.
					// For 12 children this is {3, 9}. Each g of 1 or more consumes g children, and
					// the sizes sum to numC.
					for (int i = 0; i < g; ++i) {
						int idx = cc[c++];
						angle += dAngle;
						updateCoordinates(idx, xx + r * Math.cos(angle), yy + r * Math.sin(angle));
						WizBitArrays.set1(mMoved, idx, true);
					}
					// The next ring starts half a step further, so its elements sit between those
					// of the previous ring.
					angle += 0.5 * dAngle;
				} else // if (g = 1)
				{
					int idx = cc[c++];
					updateCoordinates(idx, xx, yy);
					WizBitArrays.set1(mMoved, idx, true);
				}
			}
		}
		// r holds the last, outermost ring here.
		mR[pElemIndex] = r + FrontierSpaceNoOuterCons + cR;
		WizBitArrays.set1(mResized, pElemIndex, true);
			
		// Energy 0 makes the next arrangeRec freeze this bubble.
		mEnergyState[pElemIndex] = 0;
	}
	
	private void applyPhyllotaxis(int pElemIndex,int pp , int[] cc, double cR)
	{
		double xx = mX[pElemIndex];
		double yy = mY[pElemIndex];
		
		double radiusCoef = cR+PatternEps;
		double angle = GOLDEN_ANGLE;
		for (int idx: cc)
		{
			// The k-th element sits at angle k * GOLDEN_ANGLE (about 2.4 rad) and radius
			// sqrt(angle) * (cR + PatternEps). The first is about 1.55 * 1.15R, roughly 1.78R,
			// from the centre.
			double r = StrictMath.sqrt(angle) * radiusCoef;
			
			updateCoordinates(idx, xx + r * Math.cos(angle), yy + r * Math.sin(angle));
		            	   
			WizBitArrays.set1(mMoved, idx, true);
			angle += GOLDEN_ANGLE;
		}
		// The angle is already one step past the last element, so this radius also covers the
		// outermost element.
		mR[pElemIndex] = StrictMath.sqrt(angle) * radiusCoef + FrontierSpaceNoOuterCons + cR;
		WizBitArrays.set1(mResized, pElemIndex, true);
		mEnergyState[pElemIndex] = 0;
	}
				
	

	
	private double applyVariousRadiiPattern(int[] pCC, double pXX, double pYY)
	{
		int i0 = pCC[0];
		if (pCC.length == 1)
		{
			updateCoordinates(i0, pXX, pYY);
			WizBitArrays.set1(mMoved, i0, true);
			return mR[i0];
			
		}
		
		int i1 = pCC[1];
		double outerRadius = (mR[i0] + mR[i1] + 0.5*PatternEps);
		double x0 = pXX - outerRadius + mR[i0];
		double x1 = pXX + outerRadius - mR[i1];

		WizBitArrays.set1(mMoved, i0, true);
		WizBitArrays.set1(mMoved, i1, true);
		if (pCC.length == 2)
		{
			updateCoordinates(i0, x0, pYY);
			updateCoordinates(i1, x1, pYY);
			return outerRadius;
		}

		if (pCC.length == 3)
		{
			int i2 = pCC[2];
			double d01    = mR[i0] + mR[i1] + PatternEps; 
			double d12    = mR[i1] + mR[i2] + PatternEps; 
			double d20    = mR[i2] + mR[i0] + PatternEps;

			// Law of cosines gives the angle at i0 of the triangle of centre distances. For three
			// equal radii R every side is 2.15R and the angle is 60 degrees.
			double angle0 = Math.acos((d01*d01 + d20*d20 - d12*d12) / (2*d01*d20));
			double x2 = x0 + d20 * Math.cos(angle0);
			double y2 = pYY + d20 * Math.sin(angle0);
			WizBitArrays.set1(mMoved, i2, true);
			
			double dXXX = x2 - pXX;
			double dYYY = y2 - pYY;
			double dRRR = outerRadius - mR[i2];
			if (dXXX*dXXX + dYYY*dYYY <= dRRR*dRRR)
			{
				updateCoordinates(i0, x0, pYY);
				updateCoordinates(i1, x1, pYY);
				updateCoordinates(i2, x2, y2);
				return outerRadius;
			}
			else //approximate the centers
			{
				// Takes one outward point on each circle, intersects the perpendicular bisectors
				// of p0-p1 and p0-p2 to get their circumcentre pM, and shifts the group so pM
				// lands on the parent centre.
				double angleP0 = 0.5*angle0 + Math.PI;
				double p0X = x0 + mR[i0]*Math.cos(angleP0);
				double p0Y = pYY + mR[i0]*Math.sin(angleP0);
				double angle1 = Math.acos((d01*d01 + d12*d12 - d20*d20) / (2*d01*d12));
				double angleP1 = 2 * Math.PI - 0.5 * angle1;
				double p1X = x1 + mR[i1]*Math.cos(angleP1);
				double p1Y = pYY + mR[i1]*Math.sin(angleP1);
				double angleP2 = angle0 + 0.5*(Math.PI - angle0 - angle1);
				double p2X = x2 + mR[i2]*Math.cos(angleP2);
				double p2Y = y2 + mR[i2]*Math.sin(angleP2);
				
				double p01X = 0.5 * (p0X + p1X);
				double p01Y = 0.5 * (p0Y + p1Y);
				double p02X = 0.5 * (p0X + p2X);
				double p02Y = 0.5 * (p0Y + p2Y);
				
				double v01X = p01Y - p0Y;
				double v01Y = p0X - p01X;
				double v02X = p02Y - p0Y;
				double v02Y = p0X - p02X;
				double pdX = p01X - p02X;
				double pdY = p01Y - p02Y;
				double b = (pdY * v02X - pdX * v02Y) / (v01X * v02Y - v01Y * v02X);
				double pMX = p01X + b * v01X;
				double pMY = p01Y + b * v01Y;
				double dx = pMX - pXX;
				double dy = pMY - pYY;
				updateCoordinates(i0, x0 - dx, pYY - dy);
				updateCoordinates(i1, x1 - dx, pYY - dy);
				updateCoordinates(i2, x2 - dx, y2 - dy);
				double dXXXX = pMX - p0X;
				double dYYYY = pMY - p0Y;
				return dXXXX*dXXXX + dYYYY*dYYYY;
			}
		}
		
		return Double.NaN;
	}

	//NOT IMPLEMENTED PART
	
	private void UNUSEDapplySpiral(int pElemIndex) { }
	 
	private boolean UNUSEDcheckRadiusLength(double pOuterRadius, int[] pIndices, int pStartIndex) {
		return true;
	}
	 
	private void UNUSEDplaceElementsInCircle(double pOuterRadius, double pXX, double pYY, int[] pIndices, int pStartIndex) { }
	
	//----------------------------------------------------------------------------------------------------------------------
	//End Algorithm
	
	private void updateCoordinates(int pElemIndex, double pNewX, double pNewY)
	{
		if (pElemIndex >= mNumOfNodes)
		{
			// The delta is taken from the old position before it is overwritten, so the subtree
			// moves rigidly with its bubble.
			propagateMovement(pElemIndex, pNewX - mX[pElemIndex], pNewY - mY[pElemIndex]);
		}
		mX[pElemIndex] = pNewX;
		mY[pElemIndex] = pNewY;
	}
	
	//moves all children recursively
	private void propagateMovement(int pIndex, double pDX, double pDY){
		if (pIndex >= mNumOfNodes)
		{
			for (int curChildIndex : mChildren[pIndex - mNumOfNodes]){
	        	mX[curChildIndex] += pDX;
	        	mY[curChildIndex] += pDY;
	        	WizBitArrays.set1(mMoved, curChildIndex, true);
	        	propagateMovement(curChildIndex, pDX, pDY);
			}
		}
	}
	
	//------Helping methods----------------------------------------------------------------------------------------------------
	
	/** Sets the ForceCoefficient value for the arranger
	 * @param pForceCoefficientMaster master coefficient for all forces
	 */
	 public void setForceCoefficientMaster(double pForceCoefficientMaster) {
		 // With the default master 0.003, repulsion and attraction become 0.003R and radius
		 // decrease 0.0003R.
		 mRepulsiveForceCoef = pForceCoefficientMaster * RepulsiveForceCoefFactor;
		 mAttractiveForceCoef = pForceCoefficientMaster * AttractiveForceCoefFactor;
		 mRadiusDecreaseForce = pForceCoefficientMaster * RadiusDecreaseForceFactor;
	 }
	
	 /**
	  * @return return current value of {@code mTopElem}
	  */
	 public int getTopElemIndex()
	 {
		 return mTopElem;
	 }
	 
	 /**
	  * Updates local coordinates with fGraph's current values, then resume the arranger thread
	  * by just settings its fields to initial values.
	  */
	 public void updateArrangerData() {
		// Velocities and accelerations are kept. Energy, filtered velocities and counters are
		// reset so the layout resumes.
		System.arraycopy(mGraph.mX, 0, mX, 0, mNumOfElemsInGraph);
		System.arraycopy(mGraph.mY, 0, mY, 0, mNumOfElemsInGraph);
		System.arraycopy(mGraph.mR, 0, mR, 0, mNumOfElemsInGraph);
		
		Arrays.fill(mEnergyState, NRJ_HIGH);
		Arrays.fill(mVFX, Max_Velocity_sqr);
		Arrays.fill(mVFY, Max_Velocity_sqr);
		Arrays.fill(mVFR, Max_Velocity_sqr);
		Arrays.fill(mROC, 0);
		Arrays.fill(mRMC, 0);
		if (mArrangerThread != null) fireAlgorithmStateChangedEvent(PGArrangerState.Running);
	 }
	 
	 /**
	  * Updates local coordinates at indices in {@code pIndices} with the new coordinates
	  * in fGraph, and then resume the arranger.
	  */
	 public void updateArrangerData(int[] pIndices) {
		for (int idx : pIndices) {
			mX[idx] = mGraph.mX[idx];
			mY[idx] = mGraph.mY[idx];
			mR[idx] = mGraph.mR[idx];
		}
		Arrays.fill(mEnergyState, NRJ_HIGH);
		Arrays.fill(mVFX, Max_Velocity_sqr);
		Arrays.fill(mVFY, Max_Velocity_sqr);
		Arrays.fill(mVFR, Max_Velocity_sqr);
		Arrays.fill(mROC, 0);
		Arrays.fill(mRMC, 0);
		if (mArrangerThread != null) fireAlgorithmStateChangedEvent(PGArrangerState.Running);
	}

	public void updateArrangerData(int[] pIndices, double[] pX, double[] pY) {
		for (int i=0, n=pIndices.length;i < n;i++){
			int e = pIndices[i];
			mX[e] = pX[i];
			mY[e] = pY[i];
		}
		Arrays.fill(mEnergyState, NRJ_HIGH);
		Arrays.fill(mVFX, Max_Velocity_sqr);
		Arrays.fill(mVFY, Max_Velocity_sqr);
		Arrays.fill(mVFR, Max_Velocity_sqr);
		Arrays.fill(mROC, 0);
		Arrays.fill(mRMC, 0);
		if (mArrangerThread != null) fireAlgorithmStateChangedEvent(PGArrangerState.Running);
	}
	 
	 public void updateArrangerData(int pIdx, double pR) {
		mR[pIdx] = pR;
		Arrays.fill(mEnergyState, NRJ_HIGH);
		Arrays.fill(mVFX, Max_Velocity_sqr);
		Arrays.fill(mVFY, Max_Velocity_sqr);
		Arrays.fill(mVFR, Max_Velocity_sqr);
		Arrays.fill(mROC, 0);
		Arrays.fill(mRMC, 0);
		if (mArrangerThread != null) fireAlgorithmStateChangedEvent(PGArrangerState.Running);
	}
	 
	 public void updateGraphAndInformListeners()
	 {
		//update mGraphData coordinates and update the fGraph visual
		System.arraycopy(mX, 0, mGraph.mX, 0, mNumOfElemsInGraph);
		System.arraycopy(mY, 0, mGraph.mY, 0, mNumOfElemsInGraph);
		System.arraycopy(mR, 0, mGraph.mR, 0, mNumOfElemsInGraph);

		for (int k = 0; k < mNumListeners; k++) {
			mListeners[k].onCoordinatesModified(mMoved, mResized);
			mListeners[k].forceRedraw();			
		}
		
		// Both bit sets are cleared right after the calls, so listeners must read them during
		// onCoordinatesModified.
		Arrays.fill(mMoved, 0);
		Arrays.fill(mResized, 0);
	 }
		 
	 private void fireAlgorithmStateChangedEvent(PGArrangerState pNewState) {
		for (int k = 0; k < mNumListeners; k++) {
			mListeners[k].onLayoutAlgorithmStateChanged(pNewState);	
		}
	}
	  
	 public void addArrangerListener(OogPGArrangerListener pListener) {
		if (pListener != null) {
			for (int i = 0; i < mNumListeners; i++) {
				// Null and duplicates (by equals) are ignored, and capacity doubles when full.
				if (mListeners[i].equals(pListener)) return;
			}
			int cap = mListeners.length;
			if (cap == mNumListeners) {
				OogPGArrangerListener[] newA = new OogPGArrangerListener[cap * 2];
				System.arraycopy(mListeners, 0, newA, 0, mNumListeners);
				mListeners = newA;
			}
			mListeners[mNumListeners] = pListener;
			mNumListeners++;
		}
	}
	
	 public void remArrangerListener(OogPGArrangerListener pListener) {
		for (int i = 0; i < mNumListeners; i++) {
			if (mListeners[i].equals(pListener)) {
				mNumListeners--;
				if (i < mNumListeners) {
					// The last listener fills the gap, so notification order isn't preserved.
					mListeners[i] = mListeners[mNumListeners];
				}
				mListeners[mNumListeners] = null;
				break;
			}
		}
	}
}
