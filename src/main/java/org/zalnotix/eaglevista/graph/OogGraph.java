/*
 * Holds a fixed undirected graph of leaves with edge confidences, plus a mutable power-graph layer
 * of nested bubbles, power edges between nodes and reflexive (clique) power edges on bubbles.
 * Leaves take indices 0 to mNumberOfNodes-1 and bubbles follow them; mIDs and mIndices translate
 * between labels and indices. Most queries come in a label form and an index form whose name ends
 * in an underscore. Bubble nesting and power edges live in mFastGraphStructure, while this class
 * keeps per-bubble edge counts, confidences, coordinates and one bit per stored neighbour marking
 * which plain edges no power edge covers yet. Every power-edge change must be paired with
 * updateNPE and updateNumberOfPE, and every mutator for leaves or plain edges throws.
 */
package org.zalnotix.eaglevista.graph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.zalnotix.eaglevista.toolbox.OogGraphToolBox;
import org.zalnotix.wiz.structures.MapMap;
import org.zalnotix.wiz.structures.SetMap;
import org.zalnotix.wiz.structures.SparseMatrix.FilteredSparseMatrixColumnIterator;
import org.zalnotix.wiz.structures.SparseMatrix.FilteredSparseMatrixIterator;
import org.zalnotix.wiz.structures.SparseMatrix.SparseMatrix;
import org.zalnotix.wiz.structures.SparseMatrix.SparseMatrixCell;
import org.zalnotix.wiz.structures.SparseMatrix.SparseMatrixColumnIterator;
import org.zalnotix.wiz.structures.SparseMatrix.SparseMatrixIterator;
import org.zalnotix.wiz.structures.WizMapMap;
import org.zalnotix.wiz.structures.WizSet;
import org.zalnotix.wiz.structures.WizTreeSetMap;
import org.zalnotix.wiz.toolbox.WizArrays;
import org.zalnotix.wiz.toolbox.WizBitArray;
import org.zalnotix.wiz.toolbox.WizIntArrays;

/**
 * @param <IT>
 *           The data type used as an identifier/label for nodes
 */


public class OogGraph<IT> implements PowerGraph<IT, Edge<IT>, IT>, IntGraphAccess<IT> {

    /**
     * Label passed in by the constructors; only returned by getSource.
     */
    private String mSource;
    private StringBuilder mDescription;

    /**
     * Label of each index: leaves first, then bubbles in creation order; kept in step with
     * mIndices.
     */
    private ArrayList<IT> mIDs;
    /**
     * Reverse of mIDs, mapping every leaf and bubble label to its current index.
     */
    private Map<IT, Integer> mIndices;
    private int mNumberOfNodes;
    /**
     * Symmetric adjacency of the leaves, with each edge stored in both columns together with its
     * confidence; columns are searched by binary search and merged against sorted leaf sets, so
     * they must stay ascending.
     */
    private SparseMatrix mNbrhd;
    /**
     * Component number of each leaf, computed once at construction.
     */
    private int[] mCompAssignments;
    /**
     * Leaf indices of each connected component, one row per component.
     */
    private int[][] mComponents;
    
    /**
     * One bit array per leaf, parallel to that leaf's column in mNbrhd: bit p is true while the
     * edge stored at position p is not covered by any power edge.
     */
    private WizBitArray[] mNbrhd_NPE;
    /**
     * Count of undirected plain edges whose bits are still true; each edge has two bits, so
     * updateNPE halves its flip count.
     */
    private int mNumberOfNPE;
    
    /**
     * Bubble hierarchy (parents, leaf sets) and the power edges, indexed by the same numbers as
     * mIDs.
     */
    ExtendedFastGraphStructure mFastGraphStructure;
    
    /**
     * Leaves plus bubbles; the next bubble is recorded at this position in mIDs.
     */
    private int mNumberOfAllNodes;
    /**
     * Bubbles with at least one power edge; it rises when a bubble's count leaves zero and falls
     * when the count returns to zero.
     */
    private int mNumberOfPowerNodes;
    /**
     * Power edges per bubble, indexed by bubble index minus mNumberOfNodes; a reflexive edge adds
     * one.
     */
    private int[] mNumberOfPowerEdges;
    /**
     * Confidence per bubble, using the same offset; new bubbles start at 1.
     */
    private double[] mPowerNodeConfidence;
    /**
     * Confidence per power edge, keyed by the smaller index and then the larger, so both
     * directions share one entry.
     */
    private WizMapMap<Integer, Integer, Double> mPowerEdgeConfidence;
    /**
     * Length of the per-bubble arrays; it grows by mCapacityIncrement once every slot is used.
     */
    private int mPowernodeCapacity;
    /**
     * Passed as 100 to the fast structure's constructor, then commonContruction_pt2 replaces it
     * with min(leaves, 100).
     */
    private int mCapacityIncrement = 100;
    
    /**
     * Creates labels for bubbles made without a caller-supplied label.
     */
    private NodeFactory<IT> mPowernodeFactory;
    
    
    private boolean mCoordinatesEnabled = false;
    /**
     * Position and radius for every node index, allocated only while coordinates are enabled and
     * sized to leaves plus bubble capacity.
     */
    double[] mX, mY, mR;
    
   
    
    /**
     * Builds from a prepared leaf adjacency whose column order must match pIdentifiers; the matrix
     * object itself becomes mNbrhd.
     */
    public OogGraph(String pSource, SparseMatrix pNbrhdWithConfidences, ArrayList<IT> pIdentifiers, NodeFactory<IT> pPowernodeFactory){
        commonContruction_pt1(pIdentifiers);
        commonContruction_pt2(pSource, pPowernodeFactory, pNbrhdWithConfidences);
    }
    
    /**
     * Copies another graph's leaves and edges and, unless pCopyOnlyUnderlyingGraph is set, its
     * bubbles and power edges, keeping every index the same.
     */
    public OogGraph(String pSource, IntGraphAccess<IT> pGraph, boolean pCopyOnlyUnderlyingGraph){
        // read basic graph structure
        int nNodes = pGraph.getNumberOfNodes();
        ArrayList<IT> ids = new ArrayList<IT>(nNodes);
        for (int i=0; i<nNodes; i++)
            ids.add(pGraph.getID_(i));
        commonContruction_pt1(ids);
        SparseMatrix nbrhd = new SparseMatrix(nNodes, 10);
        // Each yielded cell is written at (x,y) and at (y,x), so the copy holds both directions,
        // which the neighbour columns and the halved edge count rely on.
        SparseMatrixIterator smi = pGraph.getEdgeIterator_();
        while (smi.hasNext()){
            SparseMatrixCell smc = smi.next();
            nbrhd.set(smc.x, smc.y, smc.v);
            nbrhd.set(smc.y, smc.x, smc.v);
        }
        commonContruction_pt2(pSource, pGraph.getPowernodeFactory(), nbrhd);
        
        // read power graph structure
        if (!pCopyOnlyUnderlyingGraph){
            int nAllNodes = pGraph.getNumberOfAllNodes();
            // Bubbles are added in ascending source index so each should receive the same index
            // here, which is why setConfidence_ reuses i.
            for (int i=nNodes; i<nAllNodes; i++){
                int[] leafs = pGraph.getLeafDescendants_(i);
                IT id = pGraph.getID_(i);
                addPowerNode(id, leafs);
                setConfidence_(i, pGraph.getConfidence_(i));
            }
            int[][] pes = pGraph.getPowerEdgeList();
            for (int[] pe : pes){
                int first = pe[0], second = pe[1];
                // Passing check=false skips the adjacency test because the source already held
                // these power edges; overlapping edges are still resolved.
                addPowerEdge(first, second, false);
                setConfidence_(first, second, pGraph.getConfidence_(first, second));
            }
        }
        
        // Coordinates are copied for leaves and bubbles alike; this runs after the bubbles exist
        // so every index lies within the arrays.
        if (pGraph.getCoordinatesEnabled()){
            setCoordinatesEnabled(true);
            for (int i=0; i<getNumberOfAllNodes(); i++)
                setXYR_(i, pGraph.getXYR_(i));
        }
    }
    
    /**
     * Builds the subgraph induced by pSubsetOfNodes, renumbering its leaves densely and cutting
     * each selected bubble down to its selected leaves.
     */
    public OogGraph(String pSource, IntGraphAccess<IT> pGraph, Set<Integer> pSubsetOfNodes, boolean pCopyOnlyUnderlyingGraph){
        // read basic graph structure
        ArrayList<IT> ids = new ArrayList<IT>(pSubsetOfNodes.size());
        int nNodes = pGraph.getNumberOfNodes();
        int newN = pCopyOnlyUnderlyingGraph ? nNodes : pGraph.getNumberOfAllNodes();
        // mask maps an old index to its new one, or to -1 when dropped; it covers bubble indices
        // too unless only the plain graph is copied.
        int[] mask = new int[newN];
        Arrays.fill(mask, -1);
        int k=0;
        // Leaves take new indices in the set's iteration order, while bubble indices wait for the
        // bubble pass. Example: with nNodes = 8 and iteration order 7, 2, 9, mask[7]=0, mask[2]=1,
        // and 9 is left for later.
        for (int i : pSubsetOfNodes){
            if (i<nNodes){
                ids.add(pGraph.getID_(i));
                mask[i] = k;
                k++;
            }
        }
        commonContruction_pt1(ids);
        SparseMatrix nbrhd = new SparseMatrix(nNodes, 10);
        SparseMatrixIterator smi = pGraph.getEdgeIterator_();
        while (smi.hasNext()){
            SparseMatrixCell smc = smi.next();
            int newX = mask[smc.x];
            int newY = mask[smc.y];
            // An edge survives only when both ends are kept, and self-loops are not copied.
            if ((newX!=-1) && (newY!=-1)){
                if (newX != newY){
                    nbrhd.set(newX, newY, smc.v);
                    nbrhd.set(newY, newX, smc.v);
                }
            }
        }
        commonContruction_pt2(pSource, pGraph.getPowernodeFactory(), nbrhd);
       
        
        
        // read power graph structure
        if (!pCopyOnlyUnderlyingGraph){
            int nAllNodes = pGraph.getNumberOfAllNodes();
            for (int i=nNodes; i<nAllNodes; i++){
                // Bubbles are visited in ascending old index, restricted to those in the subset;
                // their leaves are translated through mask.
                if (pSubsetOfNodes.contains(i)){
                    int[] oldLeafs = pGraph.getLeafDescendants_(i);
                    IT id = pGraph.getID_(i);
                    int[] leafs = new int[oldLeafs.length];
                    int h=0;
                    for (int j : oldLeafs){
                        if (mask[j] != -1){
                            leafs[h] = mask[j];
                            h++;
                        }
                    }
                    // Two or more surviving leaves give a new bubble, which gets a clique edge if
                    // those leaves are pairwise adjacent; exactly one leaf makes mask point at
                    // that leaf; none leaves mask at -1, so the bubble's power edges are dropped.
                    if (h > 1){
                        leafs = WizArrays.trim(leafs, h);
                        // Sorted because the leaf-set routines merge and binary-search over
                        // ascending arrays.
                        Arrays.sort(leafs);
                        IT newID = addPowerNode(id, leafs);
                        // addPowerNode may return the label of an existing node, so the index is
                        // looked up rather than assumed to be the last one.
                        int newIndex = mIndices.get(newID);
                        mask[i] = newIndex;
                        addReflexivePowerEdge(newIndex, true);
                        setConfidence_(newIndex, pGraph.getConfidence_(i));
                    }
                    else if (h == 1)
                        mask[i] = leafs[0];
                }
            }
            int[][] pes = pGraph.getPowerEdgeList();
            for (int[] pe : pes){
                int first = pe[0], second = pe[1];
                // Both ends go through mask, so an edge to a bubble that shrank to one leaf
                // becomes an edge to that leaf.
                int newI = mask[first];
                int newJ = mask[second];
                if ( (newI!=-1) && (newJ!=-1) ){
                    addPowerEdge(newI, newJ, false);
                    setConfidence_(newI, newJ, pGraph.getConfidence_(first, second));
                }
            }
        }
        
        if (pGraph.getCoordinatesEnabled()){
            setCoordinatesEnabled(true);
            // Only old indices below newN are scanned, and positions of dropped nodes are ignored.
            for (int i=0; i<newN; i++){
                int newIdx = mask[i];
                if (newIdx != -1){
                    setXYR_(newIdx, pGraph.getXYR_(i));
                }
            }
        }
    }
    
        
    /**
     * Builds from a nested map of neighbour confidences; every label seen as an outer or inner key
     * becomes a leaf.
     */
    public OogGraph(String pSource, MapMap<IT, IT, Double> pNbrhdWithConfidences, NodeFactory<IT> pPowernodeFactory){
        Set<IT> allNodes = new WizSet<IT>();
        for (IT n1 : pNbrhdWithConfidences.keySet()){
            allNodes.add(n1);
            for (IT n2 : pNbrhdWithConfidences.keySet(n1))
                allNodes.add(n2);
        }
        // Leaf indices follow the WizSet's iteration order.
        commonContruction_pt1(new ArrayList<IT>(allNodes));
        SparseMatrix nbrhd = new SparseMatrix(mNumberOfNodes, 5);
        if (mNumberOfNodes > 0)
            nbrhd.addColumn(mNumberOfNodes-1, 5);
        for (int i1=0; i1<mNumberOfNodes; i1++){
            IT n = mIDs.get(i1);
            Map<IT, Double> nbrs = pNbrhdWithConfidences.get(n);
            // Only labels that are outer keys get a column filled here; a label seen only as an
            // inner key keeps whatever the matrix holds for it.
            if (nbrs != null){
                int s = nbrs.size();
                // One slot more than the s neighbours; after the neighbour indices are sorted
                // together with their confidences, that last slot receives s before the column is
                // stored.
                int[] nbrA = new int[s+1];
                double[] confA = new double[s];
                int i2=0;
                for (IT n2 : nbrs.keySet()){
                    nbrA[i2] = mIndices.get(n2);
                    confA[i2] = nbrs.get(n2);
                    i2++;
                }
                WizArrays.sort(nbrA, confA);
                nbrA[s] = s;
                nbrhd.setColumn(i1, nbrA, true, confA);
            }
        }
        commonContruction_pt2(pSource, pPowernodeFactory, nbrhd);
    }

    /**
     * First construction step: fixes the leaf labels and their index map, so it must run before
     * anything is sized from mNumberOfNodes.
     */
    private void commonContruction_pt1(ArrayList<IT> pIDs){
        mIDs = pIDs;
        mNumberOfNodes = mIDs.size();
        mNumberOfAllNodes = mNumberOfNodes;
        mIndices = new HashMap<IT, Integer>(mNumberOfNodes);
        for (int i=0; i<mNumberOfNodes; i++)
            mIndices.put(mIDs.get(i), i);
    }
    
    /**
     * Second construction step: takes over the adjacency, creates an empty bubble layer, marks
     * every plain edge as uncovered and computes the connected components.
     */
    private void commonContruction_pt2(String pSource, NodeFactory<IT> pPowernodeFactory, SparseMatrix pNbrhdWithConfidences){
        mSource = pSource;
        mPowernodeFactory = pPowernodeFactory;

        mNbrhd = pNbrhdWithConfidences;
        
        mFastGraphStructure = new ExtendedFastGraphStructure(mNumberOfNodes, mCapacityIncrement, true);
        // From here on, capacity and increment both equal min(leaves, 100); for example, 30 leaves
        // leave room for 30 bubbles before the first growth.
        mCapacityIncrement = Math.min(mNumberOfNodes, 100);
        mPowernodeCapacity = mCapacityIncrement;
        mNumberOfPowerEdges = new int[mPowernodeCapacity];
        mNumberOfPowerNodes = 0;
        mPowerNodeConfidence = new double[mPowernodeCapacity];
        mPowerEdgeConfidence = new WizMapMap<Integer, Integer, Double>();
    
        mNbrhd_NPE = new WizBitArray[mNumberOfNodes];
        for (int i=0; i<mNumberOfNodes; i++){
            int l = mNbrhd.getLengthY(i);
            // The bit array has the column's stored length, so bit p matches neighbour position p;
            // all bits start true because no power edge exists yet.
            WizBitArray npe = new WizBitArray(l);
            npe.fill(true);
            mNbrhd_NPE[i] = npe;
        }
        // Each undirected edge occupies two cells, so for example 10 cells are 5 edges.
        mNumberOfNPE = mNbrhd.getNumOfCells() / 2;
        
        mCompAssignments = OogGraphToolBox.getConnectedComponents(mNbrhd, mNumberOfNodes);
        // Groups leaves by component: row c collects every leaf i whose assignment is c, and
        // trimming drops unused capacity.
        SparseMatrix sm = new SparseMatrix(10, 10, 2.0, 2.0, mNumberOfNodes, mNumberOfNodes);
        for (int i=0; i<mNumberOfNodes; i++)
            sm.add(mCompAssignments[i], i);
        mComponents = sm.getTrimmedSparseMatrix();
    }

    
    
    /**
     * Returns the label given at construction.
     */
    public String getSource(){
        return mSource;
    }
    
    public StringBuilder getDescription(){
        return mDescription;
    }
    public void setDescription(StringBuilder pDescription){
        mDescription = pDescription;
    }
    
    
    
    /**
     * Leaves only; bubbles are counted by getNumberOfBubbles.
     */
    public int getNumberOfNodes(){
        return mNumberOfNodes;
    }
    public int getNumberOfAllNodes(){
        return mNumberOfAllNodes;
    }
    
    /**
     * Returns the label itself when it names any leaf or bubble, otherwise null.
     */
    public IT getNode(IT pNodeID){
        if (pNodeID == null)
            return null;
        return mIndices.containsKey(pNodeID) ? pNodeID : null;
    }
    /**
     * True only for leaves; bubble labels give false.
     */
    public boolean containsNode(IT pNode){
        Integer index = mIndices.get(pNode);
        if ( index == null || index >= mNumberOfNodes )
            return false;
        return true;
    }
    
    /**
     * Leaf labels only, collected into a new set.
     */
    public Set<IT> getNodes(){
        Set<IT> nodes = new HashSet<IT>();
        for (int i=0; i<mNumberOfNodes; i++)
            nodes.add(mIDs.get(i));
        return nodes;
    }
    /**
     * Includes bubble labels as well as leaves.
     */
    public Set<IT> getAllNodes(){
        return new HashSet<IT>(mIDs);
    }
    
    
    
    /**
     * Bubbles are every non-leaf node, whether or not they carry a power edge.
     */
    public int getNumberOfBubbles(){
        return mNumberOfAllNodes - mNumberOfNodes;
    }
    

    
    /**
     * True only for labels at bubble indices.
     */
    public boolean containsBubble(IT pNode){
        Integer index = mIndices.get(pNode);
        if ( index == null || index < mNumberOfNodes )
            return false;
        return true;
    }
    
    
    public Set<IT> getBubbles(){
        Set<IT> allBubbles = new HashSet<IT>();
        for (int i=mNumberOfNodes; i<mNumberOfAllNodes; i++)
            allBubbles.add(mIDs.get(i));
        return allBubbles;
    }
    
    /**
     * Bubble indices are contiguous, so this is just mNumberOfNodes up to mNumberOfAllNodes-1.
     */
    public int[] getBubbles_(){
        int[] allBubbles = new int[mNumberOfAllNodes-mNumberOfNodes];
        int k=0;
        for (int i=mNumberOfNodes; i<mNumberOfAllNodes; i++){
            allBubbles[k] = i;
            k++;
        }
        return allBubbles;
    }
    
    
    
    public int getNumberOfPowerNodes(){
        return mNumberOfPowerNodes;
    }

    
    /**
     * A bubble counts as a power node only while its power-edge count is positive; leaves and
     * unknown labels give false.
     */
    public boolean containsPowerNode(IT pPowerNode){
        Integer idx = mIndices.get(pPowerNode);
        return ( (idx==null) || idx<mNumberOfNodes) ? false : mNumberOfPowerEdges[idx-mNumberOfNodes]>0;
    }
    public boolean isPowerNode(IT pBubble){
        Integer idx = mIndices.get(pBubble);
        return ( (idx==null) || idx<mNumberOfNodes ) ? false : mNumberOfPowerEdges[idx-mNumberOfNodes]>0;
    }
    /**
     * Throws for leaf indices as well as for out-of-range ones.
     */
    public boolean isPowerNode_(int pBubbleIdx) throws IndexOutOfBoundsException{
        if (pBubbleIdx < mNumberOfNodes || pBubbleIdx >= mNumberOfAllNodes)
            throw new IndexOutOfBoundsException();
        return mNumberOfPowerEdges[pBubbleIdx-mNumberOfNodes]>0;
    }

    
    public Set<IT> getPowerNodes(){
        Set<IT> powernodes = new HashSet<IT>();
        for ( int i=mNumberOfNodes; i<mNumberOfAllNodes; i++){
            if (mNumberOfPowerEdges[i-mNumberOfNodes]>0)
                powernodes.add( mIDs.get(i));
        }
        return powernodes;
    }
    /**
     * The array length relies on mNumberOfPowerNodes matching the number of bubbles with a
     * positive count, which updateNumberOfPE maintains.
     */
    public int[] getPowerNodes_(){
        int[] powernodes = new int[mNumberOfPowerNodes];
        int k=0;
        for ( int i=mNumberOfNodes; i<mNumberOfAllNodes; i++){
            if (mNumberOfPowerEdges[i-mNumberOfNodes]>0){
                powernodes[k] = i;
                k++;
            }
        }
        return powernodes;
    }
    
    
    
    /**
     * With pIgnoreGroupingBubbles set, only ancestors that are power nodes are counted, walking
     * the parent array up to the root marker -1; for example, a leaf under a plain bubble under a
     * power node has depth 1.
     */
    public int getDepth_(int pNodeIdx, boolean pIgnoreGroupingBubbles){
        if (!pIgnoreGroupingBubbles)
            return mFastGraphStructure.getDepth(pNodeIdx);
        int d=0, parent=pNodeIdx;
        int[] parentArray = mFastGraphStructure.getParentArray();
        while ( (parent=parentArray[parent]) != -1 ){
            if (isPowerNode_(parent))
                d++;
        }
        return d;
    }
   
  
    /**
     * Unknown labels throw explicitly; nodes whose parent is -1 report false.
     */
    public boolean hasParent(IT pNode) throws NullPointerException{
        Integer index = mIndices.get(pNode);
        if (index==null){
            throw new NullPointerException();
        }
        return ( mFastGraphStructure.getParent(index) == -1) ? false : true;
    }
    public boolean hasParent_(int pNodeIdx) throws IndexOutOfBoundsException{
        if  (pNodeIdx < 0 || pNodeIdx >= mNumberOfAllNodes){
            throw new IndexOutOfBoundsException();
        }
        return  (mFastGraphStructure.getParent(pNodeIdx) == -1) ? false : true;
    }

    
    public IT getParent(IT pNode) throws NullPointerException{
        Integer index = mIndices.get(pNode);
        if (index == null){
            throw new NullPointerException();
        }
        int p = mFastGraphStructure.getParent(index);
        return p == -1 ? null : mIDs.get(p);
    }
    /**
     * Returns -1 for a node without a parent.
     */
    public int getParent_(int pNodeIdx) throws IndexOutOfBoundsException{
        if  (pNodeIdx < 0 || pNodeIdx >= mNumberOfAllNodes){
            throw new IndexOutOfBoundsException();
        }
        return  mFastGraphStructure.getParent(pNodeIdx);
    }
    
    
    
    /**
     * Only bubbles have children here, so this tests the index range rather than the parent array.
     */
    public boolean hasChildren(IT pNode) throws NullPointerException{
        Integer index = mIndices.get(pNode);
        if (index==null){
            throw new NullPointerException();
        }
        return ( index < mNumberOfNodes) ? false : true;
    }
    public boolean hasChildren_(int pNodeIdx) throws IndexOutOfBoundsException{
        if  (pNodeIdx < 0 || pNodeIdx >= mNumberOfAllNodes){
            throw new IndexOutOfBoundsException();
        }
        return  (pNodeIdx >= mNumberOfNodes) ? true : false;
    }

    
    /**
     * Counts the nodes whose parent is this bubble by scanning the whole parent array, linear in
     * the number of nodes.
     */
    public int getNumberOfChildren(IT pNode) throws NullPointerException{
        Integer index = mIndices.get(pNode);
        if (index == null){
            throw new NullPointerException();
        }
        if (index < mNumberOfNodes)
            return 0;
        int numOfChildren = 0;
        int[] parents = mFastGraphStructure.getParentArray();
        for (int i=0; i<mNumberOfAllNodes; i++){
            if (parents[i] == index)
                numOfChildren++;
        }
        return numOfChildren;
    }
    public int getNumberOfChildren_(int pNodeIdx) throws IndexOutOfBoundsException{
        if  (pNodeIdx<0 || pNodeIdx >=mNumberOfAllNodes){
            throw new IndexOutOfBoundsException();
        }
        if (pNodeIdx < mNumberOfNodes)
            return 0;
        int numOfChildren = 0;
        int[] parents = mFastGraphStructure.getParentArray();
        for (int i=0; i<mNumberOfAllNodes; i++){
            if (parents[i] == pNodeIdx)
                numOfChildren++;
        }
        return numOfChildren;
    }
    
    
    
    /**
     * Direct children only, found by scanning the parent array; getDescendants covers deeper
     * levels.
     */
    public Set<IT> getChildren(IT pNode) throws NullPointerException{
        Integer index = mIndices.get(pNode);
        if (index == null)
            throw new NullPointerException();
        if (index < mNumberOfNodes)
            return new WizSet<IT>();
        Set<IT> children = new WizSet<IT>();
        int[] parents = mFastGraphStructure.getParentArray();
        for (int i=0; i<mNumberOfAllNodes; i++){
            if (parents[i] == index)
                children.add(mIDs.get(i));
        }
        return children;
    }
    public int[] getChildren_(int pNodeIdx) throws IndexOutOfBoundsException{
        if  (pNodeIdx < 0 || pNodeIdx >= mNumberOfAllNodes){
            throw new IndexOutOfBoundsException();
        }
        if (pNodeIdx < mNumberOfNodes)
            return new int[0];
        // The buffer holds mNumberOfNodes+1-bubbles entries; for example, 10 leaves and 3 bubbles
        // give room for 8, and the result is trimmed to the count found.
        int[] children = new int[(mNumberOfNodes<<1)+1-mNumberOfAllNodes];
        int p=0;
        int[] parents = mFastGraphStructure.getParentArray();
        for (int i=0; i<mNumberOfAllNodes; i++){
            if (parents[i] == pNodeIdx){
                children[p] = i;
                p++;
            }
        }
        return WizArrays.trim(children, p);
    }
    /**
     * Returns the child lists of all bubbles in one pass over the parent array; row k belongs to
     * bubble mNumberOfNodes+k.
     */
    public int[][] getChildren_(){
        int nBubbles = mNumberOfAllNodes - mNumberOfNodes;
        int[] counter = new int[nBubbles];
        int[][] chldrn = new int[nBubbles][];
        // Each row gets the same upper bound as getChildren_(int) before trimming.
        int nMaxChildren = mNumberOfNodes+1-nBubbles;
        for (int i=0; i<nBubbles; i++)
            chldrn[i] = new int[nMaxChildren]; 
        int[] parents = mFastGraphStructure.getParentArray();
        for (int i=0; i<mNumberOfAllNodes; i++){
            int p = parents[i];
            // Nodes with parent -1 are skipped; transidx assumes any other parent is a bubble
            // index.
            if (p>=0){
                int transidx = p-mNumberOfNodes;
                chldrn[transidx][counter[transidx]++]=i;
            }
        }
        for (int i=0; i<nBubbles; i++){
            chldrn[i] = WizArrays.trim(chldrn[i], counter[i]);
        }
        return chldrn;
    }
    
    
    
    /**
     * Counts the leaves below the bubble plus every intermediate bubble between them and it.
     */
    public int getNumberOfDescendants(IT pNode) throws NullPointerException{
        Integer index = mIndices.get(pNode);
        if (index == null){
            throw new NullPointerException();
        }
        if (index < mNumberOfNodes)
            return 0;
        int num = 0, parent;
        Set<Integer> pns = new HashSet<Integer>();
        for (int leaf : mFastGraphStructure.getPowerNode(index)){
            num++;
            parent = leaf;
            // Climbs from each leaf toward the bubble, recording the bubbles on the way; meeting
            // one already recorded stops the climb because the rest of that path was recorded
            // before. Example: leaves 0 and 1 under bubble 6 under bubble 5 give 6 from leaf 0, a
            // stop at 6 from leaf 1, and 2 + 1 = 3.
            while ((parent = mFastGraphStructure.getParent(parent)) != index){
                if ( !pns.contains(parent) ){
                    pns.add(parent);
                }
                else
                    break;
            }
        }
        return num + pns.size();
    }
    /**
     * Index form of the same walk.
     */
    public int getNumberOfDescendants_(int pNodeIdx) throws IndexOutOfBoundsException{
        if  (pNodeIdx <0  || pNodeIdx >=mNumberOfAllNodes){
            throw new IndexOutOfBoundsException();
        }
        if (pNodeIdx < mNumberOfNodes)
            return 0;
        int num = 0, parent;
        Set<Integer> pns = new HashSet<Integer>();
        for (int leaf : mFastGraphStructure.getPowerNode(pNodeIdx)){
            num++;
            parent = leaf;
            while ((parent = mFastGraphStructure.getParent(parent)) != pNodeIdx){
                if ( !pns.contains(parent) ){
                    pns.add(parent);
                }
                else
                    break;
            }
        }
        return num + pns.size();
    }
    
    
    
    /**
     * Same walk as getNumberOfDescendants, returning labels instead of a count.
     */
    public Set<IT> getDescendants(IT pNode) throws NullPointerException{
        Integer index = mIndices.get(pNode);
        if (index == null){
            throw new NullPointerException();
        }
        if (index < mNumberOfNodes)
            return new WizSet<IT>();
        Set<IT> descendants = new WizSet<IT>();
        Set<Integer> pns = new HashSet<Integer>();
        int[] leafs = mFastGraphStructure.getPowerNode(index);
        for (int leaf : leafs){
            descendants.add(mIDs.get(leaf));
            int parent = leaf;
            while ((parent = mFastGraphStructure.getParent(parent)) != index){
                if ( !pns.contains(parent) )
                    pns.add(parent);
                else
                    break;
            }
        }
        for (int i : pns)
            descendants.add(mIDs.get(i));
        return descendants;
    }
    /**
     * The result lists the leaves in the fast structure's order first, then the intermediate
     * bubbles sorted ascending.
     */
    public int[] getDescendants_(int pNodeIdx) throws IndexOutOfBoundsException{
        if  (pNodeIdx < 0 || pNodeIdx >= mNumberOfAllNodes){
            throw new IndexOutOfBoundsException();
        }
        if (pNodeIdx < mNumberOfNodes)
            return new int[0];
        int[] leafs = mFastGraphStructure.getPowerNode(pNodeIdx);
        Set<Integer> pns = new HashSet<Integer>();
        for (int leaf : leafs){
            int parent = leaf;
            while ((parent = mFastGraphStructure.getParent(parent)) != pNodeIdx){
                if ( !pns.contains(parent) ){
                    pns.add(parent);
                }
                else
                    break;
            }
        }
        int l1 = leafs.length;
        int l2 = pns.size();
        int[] descendants = new int[l1+l2];
        System.arraycopy(leafs, 0, descendants, 0, l1);
        if (l2 > 0){
            int w = l1;
            for (int i : pns){
                descendants[w] = i;
                w++;
            }
            Arrays.sort(descendants, l1, l1+l2);
        }
        return descendants;
    }
    
    
    
    /**
     * Leaves have no descendants, so this is 0 for them, unlike getNumberOfLeafs, which counts a
     * leaf as its own leaf.
     */
    public int getNumberOfLeafDescendants(IT pNode) throws NullPointerException{
        Integer index = mIndices.get(pNode);
        if (index == null){
            throw new NullPointerException();
        }
        return index < mNumberOfNodes ? 0 : mFastGraphStructure.getPowerNode(index).length;
    }
    public int getNumberOfLeafDescendants_(int pNodeIdx) throws IndexOutOfBoundsException{
        if  (pNodeIdx < 0 || pNodeIdx >= mNumberOfAllNodes){
            throw new IndexOutOfBoundsException();
        }
        return pNodeIdx < mNumberOfNodes ? 0 : mFastGraphStructure.getPowerNode(pNodeIdx).length;
    }
    
    
    
    public Set<IT> getLeafDescendants(IT pNode) throws NullPointerException{
        Integer index = mIndices.get(pNode);
        if (index == null){
            throw new NullPointerException();
        }
        if (index < mNumberOfNodes)
            return new WizSet<IT>();
        Set<IT> leafDescendants = new WizSet<IT>();
        for (int i : mFastGraphStructure.getPowerNode(index)){
            leafDescendants.add(mIDs.get(i));
        }
        return leafDescendants;
    }
    /**
     * Returns a fresh copy of the leaf array, so callers may change it freely.
     */
    public int[] getLeafDescendants_(int pNodeIdx) throws IndexOutOfBoundsException{
        if  (pNodeIdx < 0 || pNodeIdx >= mNumberOfAllNodes){
            throw new IndexOutOfBoundsException();
        }
        if (pNodeIdx < mNumberOfNodes)
            return new int[0];
        int[] leafs = mFastGraphStructure.getPowerNode(pNodeIdx);
        int lLeafs = leafs.length;
        int[] leafDescendants = new int[lLeafs];
        System.arraycopy(leafs, 0, leafDescendants, 0, lLeafs);
        return leafDescendants;
    }
    
    
    
    /**
     * A leaf counts as one leaf of itself.
     */
    public int getNumberOfLeafs(IT pNode) throws NullPointerException{
        Integer index = mIndices.get(pNode);
        if (index == null){
            throw new NullPointerException();
        }
        return index < mNumberOfNodes ? 1 : mFastGraphStructure.getPowerNode(index).length;
    }
    public int getNumberOfLeafs_(int pNodeIdx) throws IndexOutOfBoundsException{
        if  (pNodeIdx < 0 || pNodeIdx >= mNumberOfAllNodes){
            throw new IndexOutOfBoundsException();
        }
        return pNodeIdx < mNumberOfNodes ? 1 : mFastGraphStructure.getPowerNode(pNodeIdx).length;
    }
    
    
    
    public Set<IT> getLeafs(IT pNode) throws NullPointerException{
        Integer index = mIndices.get(pNode);
        if (index == null){
            throw new NullPointerException();
        }
        if (index < mNumberOfNodes){
            Set<IT> leafs = new WizSet<IT>();
            leafs.add(pNode);
            return leafs;
        }
        Set<IT> leafs = new WizSet<IT>();
        for (int i : mFastGraphStructure.getPowerNode(index)){
            leafs.add(mIDs.get(i));
        }
        return leafs;
    }
    /**
     * A leaf returns itself, and a bubble returns a copy of its leaf array.
     */
    public int[] getLeafs_(int pNodeIdx) throws IndexOutOfBoundsException{
        if  (pNodeIdx < 0 || pNodeIdx >= mNumberOfAllNodes){
            throw new IndexOutOfBoundsException();
        }
        if (pNodeIdx < mNumberOfNodes)
            return new int[]{pNodeIdx}; 
        int[] leafs = mFastGraphStructure.getPowerNode(pNodeIdx);
        int lLeafs = leafs.length;
        int[] leafsCopy = new int[lLeafs];
        System.arraycopy(leafs, 0, leafsCopy, 0, lLeafs);
        return leafsCopy;
    }
    
    
    
    
    /**
     * Halved because each edge is stored in both columns.
     */
    public int getNumberOfEdges(){
        return mNbrhd.getNumOfCells() / 2;
    }
    /**
     * Builds one edge object for each cell the iterator yields, carrying the stored confidence.
     */
    public Set<Edge<IT>> getEdges(){
        Set<Edge<IT>> edges = new WizSet<Edge<IT>>();
        Iterator<SparseMatrixCell> smi = getEdgeIterator_();
        while (smi.hasNext()){
            SparseMatrixCell smc = smi.next();
            edges.add(new EvEdge<>(mIDs.get(smc.x), mIDs.get(smc.y), smc.v));
        }
        return edges;
    }
    public Set<Edge<Integer>> getEdges_(){
        Set<Edge<Integer>> edges = new WizSet<Edge<Integer>>();
        Iterator<SparseMatrixCell> smi = getEdgeIterator_();
        while (smi.hasNext()){
            SparseMatrixCell smc = smi.next();
            edges.add(new EvEdge<>(Integer.valueOf(smc.x), Integer.valueOf(smc.y), smc.v));
        }
        return edges;
        
    }
    /**
     * Each returned cell carries the two leaf indices in x and y and the stored confidence in v.
     */
    public SparseMatrixIterator getEdgeIterator_(){
        return new SparseMatrixIterator(mNbrhd, true);
    }
    
    
    
    /**
     * Both ends must be leaves; a bubble or unknown label gives false instead of an exception.
     */
    public boolean containsEdge(SimpleEdge<IT> pEdge) throws NullPointerException{
        IT id1 = pEdge.getSource();
        IT id2 = pEdge.getTarget();
        Integer index1 = mIndices.get(id1);
        Integer index2 = mIndices.get(id2);
        if (index1 != null && index2 != null && index1<mNumberOfNodes && index2<mNumberOfNodes)
            return mNbrhd.contains(index1, index2);
        return false;
    }
    /**
     * Unlike containsEdge, indices outside the leaf range throw.
     */
    public boolean containsEdge_(SimpleEdge<Integer> pEdge) throws NullPointerException, IndexOutOfBoundsException{
        int idx1 = pEdge.getSource();
        if (idx1<0 || idx1>=mNumberOfNodes){
            throw new IndexOutOfBoundsException();
        }
        int idx2 = pEdge.getTarget();
        if (idx2<0 || idx2>=mNumberOfNodes){
            throw new IndexOutOfBoundsException();
        }
        return mNbrhd.contains(idx1, idx2);
    }
    public boolean containsEdge_(int pNodeIdx1, int pNodeIdx2) throws IndexOutOfBoundsException{
        if (pNodeIdx1<0 || pNodeIdx1>=mNumberOfNodes || pNodeIdx2<0 || pNodeIdx2>=mNumberOfNodes)
            throw new IndexOutOfBoundsException();
        return mNbrhd.contains(pNodeIdx1, pNodeIdx2);
    }
    
    
    
    /**
     * Maintained incrementally by updateNPE rather than recounted.
     */
    public int getNumberOfNonPowerEdges(){
        return mNumberOfNPE;
    }
    public Set<Edge<IT>> getNonPowerEdges(){
        Set<Edge<IT>> edges = new WizSet<Edge<IT>>();
        Iterator<SparseMatrixCell> smi = getNonPowerEdgeIterator_();
        while (smi.hasNext()){
            SparseMatrixCell smc = smi.next();
            edges.add(new EvEdge<>(mIDs.get(smc.x), mIDs.get(smc.y), smc.v));
        }
        return edges;
    }
    public Set<Edge<Integer>> getNonPowerEdges_(){
        Set<Edge<Integer>> edges = new WizSet<Edge<Integer>>();
        Iterator<SparseMatrixCell> smi = getNonPowerEdgeIterator_();
        while (smi.hasNext()){
            SparseMatrixCell smc = smi.next();
            edges.add(new EvEdge<>(Integer.valueOf(smc.x), Integer.valueOf(smc.y), smc.v));
        }
        return edges;
    }
    /**
     * Yields only cells whose bit in mNbrhd_NPE is still true.
     */
    public SparseMatrixIterator getNonPowerEdgeIterator_(){
        return new FilteredSparseMatrixIterator(mNbrhd, mNbrhd_NPE, true);
    }
    


    /**
     * Returns null, not an empty set, for bubbles and unknown labels.
     */
    public Set<Edge<IT>> getNonPowerEdges(IT pNode){
        Integer idx = mIndices.get(pNode);
        if (idx == null || idx>=mNumberOfNodes)
            return null;
        Set<Edge<IT>> edges = new HashSet<Edge<IT>>();
        Iterator<SparseMatrixCell> smci = getNonPowerEdgeIterator_(idx);
        while (smci.hasNext()){
            SparseMatrixCell smc = smci.next();
            edges.add(new EvEdge<>(pNode, mIDs.get(smc.y), smc.v));
        }
        return edges;
    }
    public Set<Edge<Integer>> getNonPowerEdges_(int pNodeIdx) throws IndexOutOfBoundsException{
        if (pNodeIdx < 0 || pNodeIdx >= mNumberOfNodes){
            throw new IndexOutOfBoundsException();
        }
        Set<Edge<Integer>> edges = new HashSet<Edge<Integer>>();
        Iterator<SparseMatrixCell> smci = getNonPowerEdgeIterator_(pNodeIdx);
        while (smci.hasNext()){
            SparseMatrixCell smc = smci.next();
            edges.add(new EvEdge<>(Integer.valueOf(pNodeIdx), Integer.valueOf(smc.y), smc.v));
        }
        return edges;
    }
    /**
     * Iterates one leaf's column, skipping positions whose bit marks the edge as covered.
     */
    public Iterator<SparseMatrixCell> getNonPowerEdgeIterator_(int pNodeIdx){
        if (pNodeIdx < 0 || pNodeIdx >= mNumberOfNodes){
            throw new IndexOutOfBoundsException();
        }
        return new FilteredSparseMatrixColumnIterator(mNbrhd, pNodeIdx, mNbrhd_NPE);
    }
    
    
    
    public boolean containsNonPowerEdge(SimpleEdge<IT> pEdge) throws NullPointerException{
        IT id1 = pEdge.getSource();
        IT id2 = pEdge.getTarget();
        Integer idx1 = mIndices.get(id1);
        Integer idx2 = mIndices.get(id2);
        if (idx1 == null || idx2 == null || idx1>=mNumberOfNodes || idx2>=mNumberOfNodes)
            return false;
        // getPosition gives the neighbour's slot in idx1's column, and the same slot indexes
        // idx1's bit array; a negative value means no edge.
        int pos = mNbrhd.getPosition(idx1, idx2);
        return pos<0 ? false : mNbrhd_NPE[idx1].get(pos);
    }
    public boolean containsNonPowerEdge_(SimpleEdge<Integer> pEdge) throws NullPointerException, IndexOutOfBoundsException{
        int idx1 = pEdge.getSource();
        if (idx1<0 || idx1>=mNumberOfNodes)
            throw new IndexOutOfBoundsException();
        int idx2 = pEdge.getTarget();
        if (idx2<0 || idx2>=mNumberOfNodes)
            throw new IndexOutOfBoundsException();
        int pos = mNbrhd.getPosition(idx1, idx2);
        return pos<0 ? false : mNbrhd_NPE[idx1].get(pos);
    }
    public boolean containsNonPowerEdge_(int pNodeIdx1, int pNodeIdx2) throws IndexOutOfBoundsException{
        if (pNodeIdx1<0 || pNodeIdx1>=mNumberOfNodes || pNodeIdx2<0 || pNodeIdx2>=mNumberOfNodes)
            throw new IndexOutOfBoundsException();
        int pos = mNbrhd.getPosition(pNodeIdx1, pNodeIdx2);
        return pos<0 ? false : mNbrhd_NPE[pNodeIdx1].get(pos);
    }
    
    
    
    /**
     * Each non-reflexive power edge is stored under both endpoints, so the total is halved;
     * reflexive edges are counted by getNumberOfReflexivePowerEdges.
     */
    public int getNumberOfPowerEdges(){
        return (mFastGraphStructure.getPowerEdges().deepSize()) >> 1;
    }
    public Set<Edge<IT>> getPowerEdges(){
        Set<Edge<IT>> retSet = new WizSet<Edge<IT>>();
        SetMap<Integer, Integer> powerEdges = mFastGraphStructure.getPowerEdges();
        // Each pair appears in both directions, and keeping only pnA<pnB reports it once.
        for (int pnA : powerEdges.keySet()){
            for (int pnB : powerEdges.get(pnA)){
                if ( pnA < pnB )
                    retSet.add(new EvEdge<>(mIDs.get(pnA), mIDs.get(pnB), getConfidence_(pnA, pnB)));
            }
        }
        return retSet;
    }
    public Set<Edge<Integer>> getPowerEdges_(){
        Set<Edge<Integer>> retSet = new WizSet<Edge<Integer>>();
        SetMap<Integer, Integer> powerEdges = mFastGraphStructure.getPowerEdges();
        for (int pnA : powerEdges.keySet()){
            for (int pnB : powerEdges.get(pnA)){
                if ( pnA < pnB )
                    retSet.add(new EvEdge<>(Integer.valueOf(pnA), Integer.valueOf(pnB), getConfidence_(pnA, pnB)));
            }
        }
        return retSet;
    }
    /**
     * Returns each power edge once as {smaller, larger}, the format the copying constructors read
     * back.
     */
    public int[][] getPowerEdgeList(){
        SetMap<Integer, Integer> powerEdges = mFastGraphStructure.getPowerEdges();
        int[][] ret = new int[powerEdges.deepSize()>>1][];
        int k=0;
        for (int pnA : powerEdges.keySet()){
            for (int pnB : powerEdges.get(pnA)){
                if ( pnA < pnB ){
                    ret[k] = new int[]{pnA, pnB};
                    k++;
                }
            }
        }
        return ret;
    }
    
    
    
    /**
     * Each edge has the given node as its source, paired with each stored power-edge neighbour and
     * its confidence, or NaN if none was set.
     */
    public Set<Edge<IT>> getPowerEdges(IT pNode){
        Integer index = mIndices.get(pNode);
        if (index == null)
            return null;
        Set<Edge<IT>> ret = new HashSet<Edge<IT>>();
        Set<Integer> powerEdges = mFastGraphStructure.getPowerEdges().get(index);
        if (powerEdges != null){
            for (int o : powerEdges){
                ret.add(new EvEdge<>(pNode, mIDs.get(o), getConfidence_(index, o)));
            }
        }
        return ret;
        
    }
    /**
     * Index form; valid for leaves and bubbles.
     */
    public Set<Edge<Integer>> getPowerEdges_(int pNodeIdx) throws IndexOutOfBoundsException{
        if (pNodeIdx<0 || pNodeIdx>=mNumberOfAllNodes)
            throw new IndexOutOfBoundsException();
        Set<Edge<Integer>> ret = new HashSet<Edge<Integer>>();
        Set<Integer> powerEdges = mFastGraphStructure.getPowerEdges().get(pNodeIdx);
        if (powerEdges != null){
            for (int o : powerEdges){
                ret.add(new EvEdge<>(Integer.valueOf(pNodeIdx), Integer.valueOf(o), getConfidence_(pNodeIdx, o)));
            }
        }
        return ret;
    }
    /**
     * Returns a new set, so changing it leaves the stored power edges untouched.
     */
    public Set<Integer> getPowerEdgeNeighbors_(int pNodeIdx) throws IndexOutOfBoundsException{
        if (pNodeIdx<0 || pNodeIdx>=mNumberOfAllNodes)
            throw new IndexOutOfBoundsException();
        Set<Integer> ret = new HashSet<Integer>();
        Set<Integer> nbrs = mFastGraphStructure.getPowerEdges().get(pNodeIdx);
        if (nbrs != null)
            ret.addAll(nbrs);
        return ret;
    }
    
    
    
    /**
     * A pair of two leaves is a plain edge and gives false, while equal ends ask about a reflexive
     * power edge.
     */
    public boolean containsPowerEdge(SimpleEdge<IT> pPowerEdge) throws NullPointerException{
        IT id1 = pPowerEdge.getSource();
        IT id2 = pPowerEdge.getTarget();
        Integer idx1 = mIndices.get(id1);
        Integer idx2 = mIndices.get(id2);
        if ( idx1==null || idx2==null)
            return false;
        if ( idx1<mNumberOfNodes && idx2<mNumberOfNodes)
            return false;
        if (idx1 == idx2)
            return mFastGraphStructure.getReflexivePowerEdges().contains(idx1);
        return mFastGraphStructure.getPowerEdges().contains(idx1, idx2);
    }
    /**
     * Unlike the label form, out-of-range or leaf-only pairs throw instead of returning false.
     */
    public boolean containsPowerEdge_(SimpleEdge<Integer> pPowerEdge) throws NullPointerException, IndexOutOfBoundsException{
        int idx1 = pPowerEdge.getSource();
        if (idx1<0 || idx1>=mNumberOfAllNodes)
            throw new IndexOutOfBoundsException();
        int idx2 = pPowerEdge.getTarget();
        if (idx2<0 || idx2>=mNumberOfAllNodes)
            throw new ArrayIndexOutOfBoundsException();
        if ( idx1<mNumberOfNodes && idx2<mNumberOfNodes)
            throw new ArrayIndexOutOfBoundsException();
        if (idx1 == idx2)
            return mFastGraphStructure.getReflexivePowerEdges().contains(idx1);
        return mFastGraphStructure.getPowerEdges().contains(idx1, idx2);
    }
    /**
     * Leaf-leaf pairs throw here, while the label form returns false for them.
     */
    public boolean containsPowerEdge_(int pNodeIdx1, int pNodeIdx2) throws NullPointerException, IndexOutOfBoundsException{
        if ( ((pNodeIdx1<0) || (pNodeIdx1>=mNumberOfAllNodes)))
            throw new IndexOutOfBoundsException();
        if ((pNodeIdx2>=mNumberOfAllNodes) || (pNodeIdx2<0))
            throw new IndexOutOfBoundsException();
        if ( pNodeIdx1<mNumberOfNodes && pNodeIdx2<mNumberOfNodes)
            throw new IndexOutOfBoundsException();
        if (pNodeIdx1 == pNodeIdx2)
            return mFastGraphStructure.getReflexivePowerEdges().contains(pNodeIdx1);
        return mFastGraphStructure.getPowerEdges().contains(pNodeIdx1, pNodeIdx2);
    }
    
    
    
    /**
     * Counted separately from getNumberOfPowerEdges.
     */
    public int getNumberOfReflexivePowerEdges(){
        return mFastGraphStructure.getReflexivePowerEdges().size();
    }
    public Set<IT> getReflexivePowerEdges(){
        return getCliques();
    }
    /**
     * Returns the labels of bubbles that carry a reflexive power edge, that is, whose leaves are
     * covered as a clique.
     */
    public Set<IT> getCliques(){
        Set<IT> retSet = new HashSet<IT>();
        Set<Integer> reflexivePowerEdges = mFastGraphStructure.getReflexivePowerEdges();
        for (int i : reflexivePowerEdges){
            retSet.add(mIDs.get(i));
        }
        return retSet;
    }
    /**
     * A new set holding the fast structure's reflexive indices.
     */
    public Set<Integer> getReflexivePowerEdges_(){
        return new HashSet<Integer>(mFastGraphStructure.getReflexivePowerEdges());
    }
    public Set<Integer> getCliques_(){
        return getReflexivePowerEdges_();
    }
    
    
    
    public boolean isClique(IT pBubble){
        Integer idx = mIndices.get(pBubble);
        return idx != null ? mFastGraphStructure.getReflexivePowerEdges().contains(idx) : false;
    }
    /**
     * No range check is made; any index without a reflexive edge gives false.
     */
    public boolean isClique_(int pBubbleIdx){
        return mFastGraphStructure.getReflexivePowerEdges().contains(pBubbleIdx);
    }
    
    
    public boolean containsReflexivePowerEdge(IT pBubble){
        return isClique(pBubble);
    }
    public boolean containsReflexivePowerEdge_(int pBubble){
        return isClique_(pBubble);
    }
    
    
    

    /**
     * Counts every stored cell in the column, whether or not a power edge covers it.
     */
    public int getNumberOfNeighbors_(int pNodeIdx){
        return mNbrhd.getNumOfCellsY(pNodeIdx);
    }
    public Set<IT> getNeighbors(IT pNode){
        Integer index = mIndices.get(pNode);
        if (index == null || index >= mNumberOfNodes)
            return null;
        Set<IT> nbrs = new HashSet<IT>();
        Iterator<SparseMatrixCell> smi = getNeighborsIterator_(index);
        while(smi.hasNext()){
            nbrs.add(mIDs.get(smi.next().y));
        }
        return nbrs;
    }
    /**
     * Bubbles have no plain neighbours, and null rather than an empty set is returned for them.
     */
    public Set<Integer> getNeighbors_(int pNodeIdx) throws IndexOutOfBoundsException{
        if (pNodeIdx >= mNumberOfAllNodes || pNodeIdx < 0)
            throw new IndexOutOfBoundsException();
        if (pNodeIdx >= mNumberOfNodes)
            return null;
        Set<Integer> nbrs = new HashSet<Integer>();
        Iterator<SparseMatrixCell> smi = getNeighborsIterator_(pNodeIdx);
        while(smi.hasNext()){
            nbrs.add(smi.next().y);
        }
        return nbrs;
    }
    /**
     * Iterates every stored neighbour of the column, covered or not.
     */
    public Iterator<SparseMatrixCell> getNeighborsIterator_(int pNodeIdx) throws IndexOutOfBoundsException{
        return new SparseMatrixColumnIterator(mNbrhd, pNodeIdx);
    }
   
    
    
    /**
     * Combines the node's power edges with, for leaves, the plain edges no power edge covers,
     * which together are its edges in the power-graph view.
     */
    public Set<Edge<IT>> getPGEdges(IT pNode){
        Integer index = mIndices.get(pNode);
        if (index == null)
            return null;
        Set<Edge<IT>> edges = getPowerEdges(pNode);
        Set<Edge<IT>> nonPowerEdges = getNonPowerEdges(pNode);
        if (nonPowerEdges != null)
            edges.addAll(nonPowerEdges);
        return edges;
    }
    /**
     * Bubbles contribute only power edges; leaves add their uncovered plain edges.
     */
    public Set<Edge<Integer>> getPGEdges_(int pNodeIdx) throws IndexOutOfBoundsException{
        if (pNodeIdx < 0 || pNodeIdx >= mNumberOfAllNodes)
            throw new IndexOutOfBoundsException();
        Set<Edge<Integer>> edges = getPowerEdges_(pNodeIdx);
        if (pNodeIdx < mNumberOfNodes)
            edges.addAll(getNonPowerEdges_(pNodeIdx));
        return edges;
    }
    /**
     * Same union as getPGEdges, returning only neighbour labels.
     */
    public Set<IT> getPGNeighbors(IT pNode){
        Integer index = mIndices.get(pNode);
        if (index == null)
            return null;
        Set<IT> nbrs = new HashSet<IT>();
        Set<Integer> nbrsInt = mFastGraphStructure.getPowerEdges().get(index);
        if (nbrsInt != null){
            for (int nbr : nbrsInt){
                nbrs.add(mIDs.get(nbr));
            }
        }
        if (index < mNumberOfNodes){
            Iterator<SparseMatrixCell> smi = getNonPowerEdgeIterator_(index);
            while (smi.hasNext()){
                SparseMatrixCell smc = smi.next();
                nbrs.add(mIDs.get(smc.y));
            }
        }
        return nbrs;
    }
    public Set<Integer> getPGNeighbors_(int pNodeIdx) throws IndexOutOfBoundsException{
        if (pNodeIdx < 0 || pNodeIdx >= mNumberOfAllNodes)
            throw new IndexOutOfBoundsException();
        Set<Integer> nbrs = new HashSet<Integer>();
        Set<Integer> pes = mFastGraphStructure.getPowerEdges().get(pNodeIdx);
        if (pes != null)
            nbrs.addAll(pes);
        if (pNodeIdx < mNumberOfNodes){
            Iterator<SparseMatrixCell> smi = getNonPowerEdgeIterator_(pNodeIdx);
            while (smi.hasNext()){
                SparseMatrixCell smc = smi.next();
                nbrs.add(smc.y);
            }
        }
        return nbrs;
    }
    
    
    /**
     * Neighbour lists of the leaves, trimmed to their used length.
     */
    public int[][] getNeighborhood_(){
        return mNbrhd.getTrimmedSparseMatrix(mNumberOfNodes);
    }

    /**
     * The same lists paired with their confidences, in the layout getTrimmedSparseMatrixAndValues
     * defines.
     */
    public Object[] getNeighborhoodWithConfidences_(){
        return mNbrhd.getTrimmedSparseMatrixAndValues(mNumberOfNodes);
    }
    
    
    
    
    public int getNumberOfConnectedComponents(){
        return mComponents.length;
    }
    /**
     * Computed once at construction; it never needs recomputing because leaves and plain edges
     * never change.
     */
    public int[][] getConnectedComponents(){
        return mComponents;
    }
    public int[] getComponentAssignments(){
        return mCompAssignments;
    }
    
    
    
    
    public NodeFactory<IT> getPowernodeFactory(){
        return mPowernodeFactory;
    }
    /**
     * The factory receives the set of labels already in use, and Char is the isolator used when
     * none is given.
     */
    public IT getNewPowernode(){
        return mPowernodeFactory.getNewNode(NodeFactory.IDIsolator.Char, mIndices.keySet());
    }
    public IT getNewPowernode(String pDesiredID){
        return mPowernodeFactory.getNewNode(pDesiredID, NodeFactory.IDIsolator.Char, mIndices.keySet());
    }
    public IT getNewPowernode(String pDesiredID, NodeFactory.IDIsolator pIdIsolator){
        return mPowernodeFactory.getNewNode(pDesiredID, pIdIsolator, mIndices.keySet());
    }
    
    
    public int getFirstCommonAncestor_(int[] pIndices){
        return mFastGraphStructure.getFirstCommonAncestor(pIndices);
    }

    public int[] getConnectedLeafSet_(int[] pChildren){
        return mFastGraphStructure.getConnectedLeafSet(pChildren);
    }

    
    

    /**
     * Adds a bubble over the given children after replacing each bubble child by its leaves;
     * returns its label, the label of an existing node, or null when rejected.
     */
    public IT addPowerNode(IT pPowernodeID, Set<IT> pChildren){
        // A null set, a null label or a label already in use is rejected before any work.
        if ( (pChildren == null) || (pPowernodeID==null) || mIndices.containsKey(pPowernodeID)){
            return null;
        }
        int numOfChildren = pChildren.size();
        // Fewer than two children cannot form a bubble; this count still includes unknown labels,
        // which the loop then skips.
        if (numOfChildren <= 1){
            return null;
        }
        int[] children = new int[numOfChildren];
        ArrayList<int[]> subpowernodes = new ArrayList<int[]>();
        int subpowernodesize = 0;
        int k=0;
        for (IT c : pChildren){
            Integer i = mIndices.get(c);
            // Unknown children are skipped, so the bubble may end up with fewer leaves than
            // pChildren has members.
            if (i==null){ // unknown child
                continue;
            }
            if (i < mNumberOfNodes) // regular node
                children[k++] = i;
            else{ // power node
                int[] pn = mFastGraphStructure.getPowerNode(i);
                if (pn != null){
                    subpowernodes.add(pn);
                    subpowernodesize += pn.length;
                }
            }
        }
       
        // Merges in the leaves of bubble children, then sorts and removes duplicates in place.
        // Example: leaf [2] plus a bubble over [2,5] gives [2,2,5], which collapses to [2,5] with
        // k=2.
        if (subpowernodesize > 0){ // then at least one of the children is a powernode
            children = WizArrays.expandCapacity(k, k+subpowernodesize, children);
            for (int[] subpn : subpowernodes){
                System.arraycopy(subpn, 0, children, k, subpn.length);
                k+= subpn.length;
            }
            Arrays.sort(children, 0, k);
            // i is the write position: each value is copied forward, and i advances only when the
            // value differs from the last one kept, so duplicates are overwritten.
            int i=1;
            for (int j=1; j<k; j++){
                children[i] = children[j];
                if (children[i]!=children[i-1])
                    i++;
            }
            k=i;
        }
        // After removing duplicates and unknowns, fewer than two leaves may remain, for example a
        // leaf together with a bubble that already contains it.
        if (k <= 1)
            return null;
        if (k < children.length)
            children = WizArrays.trim(children, k);
        // Without bubble children the array has not been sorted yet, and the leaf set must be
        // ascending for the merge and binary-search routines.
        if (subpowernodesize==0)
            Arrays.sort(children);
        return addPowerNodeF(pPowernodeID, children);
    }
    
    /**
     * Index form of the set-based addPowerNode with the same merging of bubble children; child
     * indices are taken as given.
     */
    public IT addPowerNode_(IT pPowernodeID, Set<Integer> pChildren){
        if ( (pChildren == null) || (pPowernodeID==null) || mIndices.containsKey(pPowernodeID)){
            return null;
        }
        int numOfChildren = pChildren.size();
        if (numOfChildren <= 1){
            return null;
        }
        int[] children = new int[numOfChildren];
        ArrayList<int[]> subpowernodes = new ArrayList<int[]>();
        int subpowernodesize = 0;
        int k=0;
        for (int i : pChildren){
            if (i < mNumberOfNodes) // regular node
                children[k++] = i;
            else{ // power node
                int[] pn = mFastGraphStructure.getPowerNode(i);
                if (pn != null){
                    subpowernodes.add(pn);
                    subpowernodesize += pn.length;
                }
            }
        }
       
        if (subpowernodesize > 0){ // then at least one of the children is a powernode
            children = WizArrays.expandCapacity(k, k+subpowernodesize, children);
            for (int[] subpn : subpowernodes){
                System.arraycopy(subpn, 0, children, k, subpn.length);
                k+= subpn.length;
            }
            Arrays.sort(children, 0, k);
            int i=1;
            for (int j=1; j<k; j++){
                children[i] = children[j];
                if (children[i]!=children[i-1])
                    i++;
            }
            k=i;
        }
        if (k <= 1)
            return null;
        if (k < children.length)
            children = WizArrays.trim(children, k);
        if (subpowernodesize==0)
            Arrays.sort(children);
        return addPowerNodeF(pPowernodeID, children);
    }
    
    /**
     * Passes the array on without sorting or merging; the set-based overloads do that work before
     * reaching addPowerNodeF.
     */
    public IT addPowerNode(IT pPowernodeID, int[] pChildren){
        if ( (pChildren == null) || (pPowernodeID==null) || mIndices.containsKey(pPowernodeID)){
            return null;
        }
        int numOfChildren = pChildren.length;
        if (numOfChildren <= 1){
            return null;
        } 
        return addPowerNodeF(pPowernodeID, pChildren);
    }
    
    /**
     * Takes a fresh label from the factory and returns the resulting index, which for an existing
     * node returned by addPowerNodeF is that node's index.
     */
    public Integer addPowerNode_(int[] pChildren){
        if ( pChildren == null){
            return null;
        }
        int numOfChildren = pChildren.length;
        if (numOfChildren <= 1){
            return null;
        }
        IT id = addPowerNodeF(getNewPowernode(), pChildren);
        return mIndices.get(id);
    }
    
    /**
     * Central bubble creation: the fast structure decides where the leaf set fits in the hierarchy
     * before anything is recorded here.
     */
    private IT addPowerNodeF(IT pPowernodeID, int[] pChildren){
        int[] superParent = new int[1];
        // superParent receives a node index; if no decomposition is returned, that node's label is
        // returned and nothing is added, and a decomposition into more than one part rejects the
        // set.
        ArrayList<int[]> decomposition = mFastGraphStructure.decomposeCandidatePowernode(pChildren, superParent);
        if (decomposition == null){
            return mIDs.get(superParent[0]);
        }
        if (decomposition.size() > 1){
            return null;
        }
        
        // The new bubble is placed under superParent[0].
        int i = mFastGraphStructure.addPowerNode(pChildren, superParent[0]);
        // Grows the per-bubble arrays once every slot is used, before the new bubble's confidence
        // is written; for example, with 100 leaves and capacity 100 this happens when
        // mNumberOfAllNodes reaches 200.
        if (mPowernodeCapacity + mNumberOfNodes == mNumberOfAllNodes){
            this.extendPowernodeCapacity(mCapacityIncrement);
        }
        
        // mIDs.add appends at position mNumberOfAllNodes, so the index i from the fast structure
        // must equal that position for labels and indices to agree.
        mIndices.put(pPowernodeID, i);
        mIDs.add(pPowernodeID);
        mNumberOfAllNodes++;
        mPowerNodeConfidence[i - mNumberOfNodes] = 1;
        return pPowernodeID;
    }
    
    /**
     * The extra flags are ignored, so this behaves as the two-argument form.
     */
    public IT addPowerNode(IT pPowernodeID, Set<IT> pChildren, boolean pAlwaysConsideredAsFalse1, boolean pAlwaysConsideredAsFalse2){
    	return addPowerNode(pPowernodeID, pChildren);
    }

    
    /**
     * Only bubbles can be removed; leaf or unknown labels give false.
     */
    public boolean remPowerNode(IT pPowernodeID){
        Integer index = mIndices.get(pPowernodeID);
        if (index != null && index >= mNumberOfNodes)
            return remPowerNodeImpl(index, pPowernodeID);
        return false;
    }
    /**
     * Index form; leaf or out-of-range indices give false.
     */
    public boolean remPowerNode_(int pPowernodeIdx){
        if (pPowernodeIdx >= mNumberOfNodes && pPowernodeIdx < mNumberOfAllNodes)
            return remPowerNodeImpl(pPowernodeIdx, mIDs.get(pPowernodeIdx));
        return false;
    }
    /**
     * Removes a bubble and repairs the bookkeeping around the index that the fast structure moves
     * into the freed slot.
     */
    private boolean remPowerNodeImpl(int index, IT pPowerNodeID){
        Set<Integer> removedPE = new HashSet<Integer>();
        ArrayList<Integer> removedRPE = new ArrayList<Integer>();
        
        // Read before removal because the bubble's leaf set is needed afterwards to restore the
        // plain-edge bits.
        int[] leafs =  mFastGraphStructure.getPowerNode(index);
        
        // removedPE receives the nodes that had power edges to the removed bubble, and removedRPE
        // its reflexive edge; modifiedIndex is the index of the node moved into index, or negative
        // when none moved.
        int modifiedIndex = mFastGraphStructure.remPowerNode(index, removedPE, removedRPE);
        int transIndex = index - mNumberOfNodes;
        int transModifiedIndex = modifiedIndex - mNumberOfNodes;
        // The removed bubble's power edges vanish with it, so it stops counting as a power node.
        if (mNumberOfPowerEdges[transIndex] > 0)
            mNumberOfPowerNodes--;
        
        mNumberOfAllNodes--;
        
        // The moved bubble takes over the freed index: its label, edge count and confidence move
        // to index and the old slot is cleared. Example: removing 12 while 15 moves gives mIDs[12]
        // = label of 15, mIndices mapping it to 12, and entry 15 dropped.
        if (modifiedIndex >= 0){
            IT n = mIDs.get(modifiedIndex);
            mIndices.put(n, index);
            mIndices.remove(pPowerNodeID);
            mIDs.set(index, n);
            mIDs.remove(modifiedIndex);
            mNumberOfPowerEdges[transIndex] = mNumberOfPowerEdges[transModifiedIndex];
            mNumberOfPowerEdges[transModifiedIndex] = 0;
            mPowerNodeConfidence[transIndex] = mPowerNodeConfidence[transModifiedIndex];
            mPowerNodeConfidence[transModifiedIndex] = 0;
        }
        else{
            mIndices.remove(pPowerNodeID);
            mIDs.remove(index);
            mNumberOfPowerEdges[transIndex] = 0;
            mPowerNodeConfidence[transIndex] = 0;
        }
        
        // Drops the confidences keyed first by index, which belonged to the removed bubble.
        mPowerEdgeConfidence.remove(index);
        // For each former power-edge partner, its confidence entry is dropped, the plain edges
        // between the two leaf sets become uncovered again and the partner loses one power edge.
        for (int o1 : removedPE){
            remPowerEdgeConfidence(o1, index);
            // A partner that was the moved bubble now lives at index, so its leaves and count must
            // be read there.
            if (o1 == modifiedIndex) // power-power edge
                o1 = index;
            boolean b = (o1 < mNumberOfNodes);
            updateNPE(leafs,  b ? new int[]{o1} : mFastGraphStructure.getPowerNode(o1), true);
            if (!b)
                updateNumberOfPE(o1 - mNumberOfNodes, -1);
        }
        
        // Edges now held at index belong to the moved bubble, and their confidences are re-keyed
        // from modifiedIndex to index.
        Set<Integer> movedPEs = mFastGraphStructure.getPowerEdges().get(index);
        if (movedPEs != null){
            for (int n : movedPEs){
                Double c = remPowerEdgeConfidence(n, modifiedIndex);
                setPowerEdgeConfidence(index, n, c);
            }
        }
        
        // The moved bubble's reflexive-edge confidence is re-keyed the same way.
        if (modifiedIndex >= 0 && mFastGraphStructure.getReflexivePowerEdges().contains(index)){
            Double c = remPowerEdgeConfidence(modifiedIndex, modifiedIndex);
            if (c != null)
                setPowerEdgeConfidence(index, index, c);
        }
        
        // If the removed bubble had a reflexive edge, every plain edge among its leaves becomes
        // uncovered again.
        if (!removedRPE.isEmpty()){
            updateNPE(leafs, true);
       }
        
        return true;
    }
    
    /**
     * Works through labels, which stay valid while removals move other bubbles to new indices.
     */
    public void remPowerNodes(Set<IT> pPowerNodes){
        for (IT pn : pPowerNodes)
            remPowerNode(pn);
    }
    
    
    
    
    /**
     * The label forms share addPowerEdgeImpl, and the overloads with an extra flag ignore it.
     */
    public boolean addPowerEdge(IT pNode1, IT pNode2){
        return addPowerEdgeImpl(pNode1, pNode2);
    }
    public boolean addPowerEdge(IT pNode1, IT pNode2, boolean pAlwaysConsideredAsFalse){
        return addPowerEdgeImpl(pNode1, pNode2);
    }
    /**
     * Copies the edge's confidence only when the power edge was actually added; otherwise a new
     * edge keeps the 0 that addPowerEdge sets.
     */
    public boolean addPowerEdge(SimpleEdge<IT> pPowerEdge){
        IT s = pPowerEdge.getSource();
        IT t = pPowerEdge.getTarget();
        boolean b = addPowerEdgeImpl(s, t);
        if (b)
            setConfidence(s, t, pPowerEdge.getConfidence());
        return b;
    }
    public boolean addPowerEdge(SimpleEdge<IT> pPowerEdge, boolean pAlwaysConsideredAsFalse){
        return addPowerEdgeImpl(pPowerEdge.getSource(), pPowerEdge.getTarget());
    }
    /**
     * Copies each edge's confidence only for edges actually added; rejected ones are skipped
     * without notice.
     */
    public void addPowerEdges(Set<? extends SimpleEdge<IT>> pPowerEdges){
        for (SimpleEdge<IT> e : pPowerEdges){
            IT s = e.getSource();
            IT t = e.getTarget();
            boolean b = addPowerEdgeImpl(s, t);
            if (b)
                setConfidence(s, t, e.getConfidence());
        }
    }
    /**
     * Adds without copying confidences, so new edges keep confidence 0.
     */
    public void addPowerEdges(Set<? extends SimpleEdge<IT>> pPowerEdges, boolean pAlwaysConsideredAsFalse){
        for (SimpleEdge<IT> e : pPowerEdges){
            addPowerEdgeImpl( e.getSource(), e.getTarget());
        }
    }
    /**
     * Index form: at least one end must be a bubble, equal ends request a reflexive edge, and both
     * paths verify adjacency first.
     */
    public boolean addPowerEdge_(int pNodeIdx1, int pNodeIdx2) throws IndexOutOfBoundsException{
        if (pNodeIdx1 >= mNumberOfAllNodes || pNodeIdx2 >= mNumberOfAllNodes)
            throw new IndexOutOfBoundsException();
        if ( pNodeIdx1 < mNumberOfNodes && pNodeIdx2 < mNumberOfNodes)
            throw new IndexOutOfBoundsException();
        return (pNodeIdx1 == pNodeIdx2) ? addReflexivePowerEdge(pNodeIdx1, true) : addPowerEdge(pNodeIdx1, pNodeIdx2, true);
    }
    

    
    /**
     * A null label together with a known label requests a reflexive edge on the known node; a
     * non-null label that is unknown rejects the request.
     */
    private boolean addPowerEdgeImpl(IT pNode1, IT pNode2){
        Integer i1 = pNode1 == null ? null : mIndices.get(pNode1);
        Integer i2 = pNode2 == null ? null : mIndices.get(pNode2);
        if (i1==null && i2==null)
            return false;
        if (i1==null){
            return (pNode1 == null) ? addReflexivePowerEdge(i2, true) : false;
        }
        if (i2==null){
            return (pNode2 == null) ? addReflexivePowerEdge(i1, true) : false;
        }
        // i1==i2 compares Integer objects; equal labels yield the same stored object from
        // mIndices, so they take the reflexive branch.
        return (i1==i2) ? addReflexivePowerEdge(i1, true) : addPowerEdge(i1, i2, true);
    }
    
    /**
     * Adds a clique edge on bubble pI after removing the power edges it overlaps; with check set,
     * it first verifies that the leaves are pairwise adjacent.
     */
    private boolean addReflexivePowerEdge(int pI, boolean check){
        if (pI < mNumberOfNodes)
            return false;
        if (check && !isReflexivePowerEdge(pI))
            return false;
        int[] intersect;
        // Each overlapping power edge found is removed until none remain, while an entry with
        // intersect[2] != -1 ends the attempt with false.
        while ( (intersect = mFastGraphStructure.findIntersectingPowerEdge(pI, true, true)) != null){
            if (intersect[2] != -1) // conflicting intersection
                return false;
            int n1 = intersect[0], n2 = intersect[1];
            // An overlapping reflexive edge is removed and its bubble loses one power edge.
            if (n1==n2){ // reflexive power edge
                mFastGraphStructure.remReflexivePowerEdge(n1);
                updateNumberOfPE(n1 - mNumberOfNodes, -1);
                continue;
            }
            mFastGraphStructure.remPowerEdge(n1,n2);
            if (n1 >= mNumberOfNodes)
                updateNumberOfPE(n1 - mNumberOfNodes, -1);
            if (n2 >= mNumberOfNodes)
                updateNumberOfPE(n2 - mNumberOfNodes, -1);
            remPowerEdgeConfidence(n1, n2);
        }
        mFastGraphStructure.addReflexivePowerEdge(pI);
        // Marks every plain edge among the leaves as covered, lowering mNumberOfNPE by the number
        // of newly covered edges.
        updateNPE(mFastGraphStructure.getPowerNode(pI), false);
        updateNumberOfPE(pI - mNumberOfNodes, 1);
        return true;
    }
    
    /**
     * Adds a power edge between two nodes, at least one of them a bubble, after removing the power
     * edges it overlaps.
     */
    private boolean addPowerEdge(int pI1, int pI2, boolean check){
        if ( pI1 < mNumberOfNodes && pI2 < mNumberOfNodes)
            return false;
        if (check && !isPowerEdge(pI1, pI2))
            return false;
        ArrayList<int[]> removedPEs = new ArrayList<int[]>();
        int[] intersect;
        // Overlapping edges are first removed from the fast structure alone, and counts and
        // confidences change only after the loop succeeds, so on a conflict re-adding the removed
        // edges restores the earlier state.
        while ( (intersect = mFastGraphStructure.findIntersectingPowerEdge(pI1, pI2, true, true)) != null){
            if (intersect[2] != -1){ // problematic intersection
                for (int[] spe : removedPEs)
                    mFastGraphStructure.addPowerEdge(spe[0], spe[1]);
                return false;
            }
            mFastGraphStructure.remPowerEdge(intersect[0], intersect[1]);
            removedPEs.add(intersect);
        }
        for (int[] spe : removedPEs){
            int n1 = spe[0], n2 = spe[1];
            if (n1 >= mNumberOfNodes)
                updateNumberOfPE(n1 - mNumberOfNodes, -1);
            if (n2 >= mNumberOfNodes)
                updateNumberOfPE(n2 - mNumberOfNodes, -1);
            remPowerEdgeConfidence(n1, n2);
        }
        mFastGraphStructure.addPowerEdge(pI1, pI2);
        // New power edges start at confidence 0; the SimpleEdge overloads overwrite it afterwards.
        setPowerEdgeConfidence(pI1, pI2, 0);
        // A leaf end is treated as a one-leaf set so updateNPE can cover every plain edge between
        // the two sets.
        int[] pn1 = pI1 < mNumberOfNodes ? new int[]{pI1} : mFastGraphStructure.getPowerNode(pI1);
        int[] pn2 = pI2 < mNumberOfNodes ? new int[]{pI2} : mFastGraphStructure.getPowerNode(pI2);
        
        updateNPE(pn1, pn2, false);
        if (pI1 >= mNumberOfNodes)
            updateNumberOfPE(pI1 - mNumberOfNodes, 1);
        if (pI2 >= mNumberOfNodes)
            updateNumberOfPE(pI2 - mNumberOfNodes, 1);
        return true;
    }
    
    /**
     * True when the bubble's leaves are pairwise adjacent, checked by one lookup per ordered pair.
     */
    protected boolean isReflexivePowerEdge(int pI){
        if (pI < mNumberOfNodes){
            return false;
        }
        int[] leafs = mFastGraphStructure.getPowerNode(pI);
        for (int l1 : leafs){
            int[] nbrs = mNbrhd.getColumn(l1);
            if (nbrs == null)
                return false;
            for (int l2 : leafs){
                if (l1!=l2)
                    if ( !mNbrhd.contains(l1, l2))
                        return false;
            }
        }
        return true;
    }
    
    /**
     * True when the two leaf sets are disjoint and every leaf of one is adjacent to every leaf of
     * the other.
     */
    protected boolean isPowerEdge(int pI1, int pI2){
        int[] leafs1 = pI1 < mNumberOfNodes ? new int[]{pI1} : mFastGraphStructure.getPowerNode(pI1);
        int[] leafs2 = pI2 < mNumberOfNodes ? new int[]{pI2} : mFastGraphStructure.getPowerNode(pI2);
        int l1 = leafs1.length, l2 = leafs2.length;
        if (!WizIntArrays.areDisjoint(leafs1, l1, leafs2, l2))
            return false;
        // The outer loop then runs over the smaller set, so 2 and 50 leaves need 2 column fetches
        // rather than 50.
        if (l1 > l2){ // trying to bring the smaller set of leafs on top
            int[] h = leafs1;
            leafs1 = leafs2;
            leafs2 = h;
        }
        for (int leaf1 : leafs1){
            int[] nbrs = mNbrhd.getColumn(leaf1);
            if (nbrs != null){
                int lastPos = -1, startPos, end = nbrs.length;
                for (int leaf2 : leafs2){
                    // Because both the column and the leaf list are ascending, each search starts
                    // just past the previous hit. Example: column [1,4,7,9] and leaves [4,9] find
                    // 4 at 1, then search 9 from 2 and find it at 3.
                    startPos = lastPos + 1;
                    lastPos = Arrays.binarySearch(nbrs, startPos, end, leaf2);
                    if ( lastPos < 0)
                        return false;
                }
            }
        }
        return true;
    }
    

    /**
     * Sets the bits of every plain edge between the two sets, in both columns, to pState; the flip
     * count is halved because each edge has two bits. Example: covering {1,2} with {3} flips 4
     * bits and lowers mNumberOfNPE by 2.
     */
    private void updateNPE(int[] pPN1, int[] pPN2, boolean pState){
        int numUpdatedNPE=0;
        for (int n : pPN1){
            numUpdatedNPE += updateNPE(mNbrhd.getColumn(n), mNbrhd_NPE[n], pPN2, pState);
        }
        for (int n : pPN2){
            numUpdatedNPE += updateNPE(mNbrhd.getColumn(n), mNbrhd_NPE[n], pPN1, pState);
        }
        mNumberOfNPE += numUpdatedNPE/(pState ? 2 : -2);
    }
    
    /**
     * Same for the plain edges inside one set, as used for reflexive edges.
     */
    private void updateNPE(int[] pPN, boolean pState){
        int numUpdatedNPE=0;
        for (int n : pPN){
            numUpdatedNPE += updateNPE(mNbrhd.getColumn(n), mNbrhd_NPE[n], pPN, pState);
        }
        mNumberOfNPE += numUpdatedNPE/(pState ? 2 : -2);
    }
    
    /**
     * Walks the ascending column and the ascending subset together like a merge; on a match, p1 is
     * the column position and therefore the bit to set. Only bits that actually change are
     * counted, so repeated calls do not count twice.
     */
    private int updateNPE(int[] pNbrs, WizBitArray pBitArray, int[] pSubset, boolean pState){
        int numUpdatedNPE=0;
        int[] s1 = pNbrs, s2 = pSubset;
        int l1 = s1.length, l2 = s2.length;
        int p1=0, p2=0, v1, v2;
        while ( (p1<l1) && (p2<l2)){
            v1 = s1[p1];
            v2 = s2[p2];
            if ( v1 < v2 ){
                p1++;
            }
            else if ( v2 < v1){
                p2++;
            }
            else{
                if (pBitArray.get(p1) != pState){
                    numUpdatedNPE++;
                    pBitArray.set(p1, pState);
                }
                p1++;
                p2++;
            }
        }
        return numUpdatedNPE;
    }
    
    /**
     * Keeps mNumberOfPowerNodes equal to the number of bubbles with a positive count by acting on
     * the zero-to-positive and positive-to-zero transitions.
     */
    private void updateNumberOfPE(int pIndex, int pDelta){
        if (pDelta > 0){
            if (mNumberOfPowerEdges[pIndex]==0)
                mNumberOfPowerNodes++;
            mNumberOfPowerEdges[pIndex] += pDelta;
        }
        else if (pDelta < 0){
            mNumberOfPowerEdges[pIndex] += pDelta;
            if (mNumberOfPowerEdges[pIndex]==0)
                mNumberOfPowerNodes--;
        }
    }
    
    /**
     * Grows every per-bubble array by the increment; coordinate arrays also cover leaves, so they
     * grow from leaves plus old capacity to leaves plus new capacity.
     */
    private void extendPowernodeCapacity(int pCapacityIncrement){
        int newCapacity = mPowernodeCapacity+pCapacityIncrement;
        mNumberOfPowerEdges = WizArrays.expandCapacity(mPowernodeCapacity, newCapacity, mNumberOfPowerEdges);
        mPowerNodeConfidence = WizArrays.expandCapacity(mPowernodeCapacity, newCapacity, mPowerNodeConfidence);
        if (mCoordinatesEnabled){
            int cap2 = mNumberOfNodes+mPowernodeCapacity;
            int newCap2 = mNumberOfNodes+newCapacity;
            mX = WizArrays.expandCapacity(cap2, newCap2, mX);
            mY = WizArrays.expandCapacity(cap2, newCap2, mY);
            mR = WizArrays.expandCapacity(cap2, newCap2, mR);
        }
        mPowernodeCapacity = newCapacity;
    }
    
    
    /**
     * Greedily adds every power edge the adjacency allows, largest first, and returns how many
     * were added.
     */
    public int createPossiblePowerEdges(){
        SetMap<Integer, int[]> candidates = new WizTreeSetMap<Integer, int[]>();
        int n = mNumberOfAllNodes;
        for (int i1=0; i1<n; i1++){
            // Pairs are taken with i1<i2 and i2 a bubble, so each unordered pair with at least one
            // bubble is tested once and leaf-leaf pairs never are.
            for (int i2=Math.max(mNumberOfNodes, i1+1); i2<n; i2++){
                int size = isPowerEdge_getSize(i1, i2);
                if (size >= 0){
                    // Keyed by the negated number of plain edges covered, so ascending key order
                    // visits larger candidates first; a 4-leaf clique (6 edges) and a 2-by-3 edge
                    // (6) share key -6.
                    candidates.add(-size, new int[]{i1, i2});
                }
            }
        }
        for (int i=mNumberOfNodes; i<n; i++){
            int size = isReflexivePowerEdge_getSize(i);
            if (size >= 0)
                candidates.add(-size, new int[]{i});
        }
        int num=0;
        for (int s : candidates.keySet()){
            Set<int[]> cands = candidates.get(s);
            for (int[] cand : cands){
                // check=false because adjacency was verified above; an edge may still be rejected
                // when it conflicts with one added earlier in this loop.
                if (cand.length == 1){ // reflexive PE
                    if (addReflexivePowerEdge(cand[0], false))
                        num++;
                }
                else{
                    if (addPowerEdge(cand[0], cand[1], false)){
                        num++;
                    }
                }
            }
        }
        return num;
    }
    
    /**
     * Same test as isReflexivePowerEdge with ordered binary search, returning the l(l-1)/2 edges
     * covered (4 leaves give 6), or -1 for a leaf or a non-clique.
     */
    protected int isReflexivePowerEdge_getSize(int pI){
        if (pI < mNumberOfNodes){
            return -1;
        }
        int[] leafs = mFastGraphStructure.getPowerNode(pI);
        for (int l1 : leafs){
            int[] nbrs = mNbrhd.getColumn(l1);
            if (nbrs != null){
                int lastPos = -1, startPos, end = nbrs.length;
                for (int l2 : leafs){
                    if (l1!=l2){
                        startPos = lastPos + 1;
                        lastPos = Arrays.binarySearch(nbrs, startPos, end, l2);
                        if ( lastPos < 0)
                            return -1;
                    }
                }
            }
        }
        int l = leafs.length;
        return l*(l-1)/2;
    }
    
    /**
     * Same test as isPowerEdge, returning l1*l2 covered edges (2 and 3 leaves give 6), or -1 when
     * the pair fails.
     */
    protected int isPowerEdge_getSize(int pI1, int pI2){
        int[] leafs1 = pI1 < mNumberOfNodes ? new int[]{pI1} : mFastGraphStructure.getPowerNode(pI1);
        int[] leafs2 = pI2 < mNumberOfNodes ? new int[]{pI2} : mFastGraphStructure.getPowerNode(pI2);
        int l1 = leafs1.length, l2 = leafs2.length;
        if (!WizIntArrays.areDisjoint(leafs1, l1, leafs2, l2))
            return -1;
        if (l1 > l2){ // trying to bring the smaller set of leafs on top
            int[] h = leafs1;
            leafs1 = leafs2;
            leafs2 = h;
        }
        for (int leaf1 : leafs1){
            int[] nbrs = mNbrhd.getColumn(leaf1);
            if (nbrs != null){
                int lastPos = -1, startPos, end = nbrs.length;
                for (int leaf2 : leafs2){
                    startPos = lastPos + 1;
                    lastPos = Arrays.binarySearch(nbrs, startPos, end, leaf2);
                    if ( lastPos < 0)
                        return -1;
                }
            }
        }
        return l1*l2;
    }
    
    // remove power edges
    public boolean remPowerEdge(IT pNodeID1, IT pNodeID2){
        return remPowerEdgeImpl(pNodeID1, pNodeID2);
    }
    public boolean remPowerEdge(SimpleEdge<IT> pPowerEdge){
        return remPowerEdgeImpl(pPowerEdge.getSource(), pPowerEdge.getTarget());
    }
    public boolean remPowerEdge(SimpleEdge<IT> pPowerEdge, boolean pAlwaysConsideredAsFalse1, boolean pAlwaysConsideredAsFalse2){
        return remPowerEdgeImpl(pPowerEdge.getSource(), pPowerEdge.getTarget());
    }
    public void remPowerEdges(Set<? extends SimpleEdge<IT>> pPowerEdges){
        for (SimpleEdge<IT> e : pPowerEdges)
            remPowerEdgeImpl(e.getSource(), e.getTarget());
    }
    public void remPowerEdges(Set<? extends SimpleEdge<IT>> pPowerEdges, boolean pAlwaysConsideredAsFalse1, boolean pAlwaysConsideredAsFalse2){
        for (SimpleEdge<IT> e : pPowerEdges)
            remPowerEdgeImpl(e.getSource(), e.getTarget());
    }
    /**
     * Index form: equal indices remove a reflexive edge, and a leaf-leaf pair throws.
     */
    public boolean remPowerEdge_(int pNodeIdx1, int pNodeIdx2) throws IndexOutOfBoundsException{
        if (pNodeIdx1 >= mNumberOfAllNodes || pNodeIdx2 >= mNumberOfAllNodes)
            throw new IndexOutOfBoundsException();
        if ( pNodeIdx1 < mNumberOfNodes && pNodeIdx2 < mNumberOfNodes)
            throw new IndexOutOfBoundsException();
        return (pNodeIdx1 == pNodeIdx2) ? remReflexivePowerEdge(pNodeIdx1) : remPowerEdge(pNodeIdx1, pNodeIdx2); 
    }
    
    
    /**
     * Uses the same null-label convention as addPowerEdgeImpl, where a null label beside a known
     * one names a reflexive edge.
     */
    private boolean remPowerEdgeImpl(IT pNode1, IT pNode2){
        Integer i1 = pNode1 == null ? null : mIndices.get(pNode1);
        Integer i2 = pNode2 == null ? null : mIndices.get(pNode2);
        if (i1==null && i2==null)
            return false;
        if (i1==null){
            return (pNode1 == null) ? remReflexivePowerEdge(i2) : false;
        }
        if (i2==null){
            return (pNode2 == null) ? remReflexivePowerEdge(i1) : false;
        }
        return (i1==i2) ? remReflexivePowerEdge(i1) : remPowerEdge(i1, i2);
    }
    
    /**
     * Plain-edge bits and counts are restored only when the fast structure reports that the edge
     * existed.
     */
    private boolean remReflexivePowerEdge(int pI){
        boolean b = mFastGraphStructure.remReflexivePowerEdge(pI);
        if (b){
            updateNPE(mFastGraphStructure.getPowerNode(pI), true);
            updateNumberOfPE(pI - mNumberOfNodes, -1);
        }
        return b;
    }
    
    /**
     * On success, uncovers the plain edges between the two leaf sets, decrements the bubble counts
     * and drops the confidence entry.
     */
    private boolean remPowerEdge(int pI1, int pI2){
        boolean b = mFastGraphStructure.remPowerEdge(pI1, pI2);
        if (b){
            int[] pn1 = pI1 < mNumberOfNodes ? new int[]{pI1} : mFastGraphStructure.getPowerNode(pI1);
            int[] pn2 = pI2 < mNumberOfNodes ? new int[]{pI2} : mFastGraphStructure.getPowerNode(pI2);
            updateNPE(pn1, pn2, true);
            if (pI1 >= mNumberOfNodes)
                updateNumberOfPE(pI1 - mNumberOfNodes, -1);
            if (pI2 >= mNumberOfNodes)
                updateNumberOfPE(pI2 - mNumberOfNodes, -1);
            remPowerEdgeConfidence(pI1, pI2);
        }
        return b;
    }



    /**
     * Leaves and plain edges are fixed at construction, so every node and edge mutator throws.
     */
    public boolean addNode(IT node) {
        throw new NotSupportedException("Singleton nodes cannot be added after " +
                "constructing this graph structure.\n" +
                "Only power nodes can be added");
    }
    public void addNodes(Set<IT> nodes) {
        throw new NotSupportedException("Singleton nodes cannot be added after " +
                "constructing this graph structure.\n" +
                "Only power nodes can be added");
    }
    public boolean remNode(IT node){
        throw new NotSupportedException("Singleton nodes cannot be removed after " +
                "constructing this graph structure.\n" +
                "Only power nodes can be added or removed");
    }
    public boolean remNode(IT node, boolean keepAdjacentEdges){
        throw new NotSupportedException("Singleton nodes cannot be removed after " +
                "constructing this graph structure.\n" +
                "Only power nodes can be added or removed");
    }
    public void remNodes(Set<IT> nodes){
        throw new NotSupportedException("Singleton nodes cannot be removed after " +
                "constructing this graph structure.\n" +
                "Only power nodes can be added or removed");
    }
    public void remNodes(Set<IT> nodes, boolean keepAdjacentEdges){
        throw new NotSupportedException("Singleton nodes cannot be removed after " +
                "constructing this graph structure.\n" +
                "Only power nodes can be added or removed");
    }
    public boolean addEdge(IT node1, IT node2, double confidence){
        throw new NotSupportedException("Singleton edges cannot be added after " +
                "constructing this graph structure.\n" +
                "Only power edges can be added");
    }
    public boolean addEdge(IT node1, IT node2, double confidence, boolean addNewNodesInsteadOfRejectingEdge) {
        throw new NotSupportedException("Singleton edges cannot be added after " +
                "constructing this graph structure.\n" +
                "Only power edges can be added");
    }
    public boolean addEdge(SimpleEdge<IT> edge) {
        throw new NotSupportedException("Singleton edges cannot be added after " +
                "constructing this graph structure.\n" +
                "Only power edges can be added");
    }
    public boolean addEdge(SimpleEdge<IT> edge, boolean addNewNodesInsteadOfRejectingEdge) {
        throw new NotSupportedException("Singleton edges cannot be added after " +
                "constructing this graph structure.\n" +
                "Only power edges can be added");
    }
    public void addEdges(Set<? extends SimpleEdge<IT>> edges) {
        throw new NotSupportedException("Singleton edges cannot be added after " +
                "constructing this graph structure.\n" +
                "Only power edges can be added");
    }
    public void addEdges(Set<? extends SimpleEdge<IT>> edges, boolean addNewNodesInsteadOfRejectingEdges) {
        throw new NotSupportedException("Singleton edges cannot be added after " +
                "constructing this graph structure.\n" +
                "Only power edges can be added");
    }
    public boolean remEdge(SimpleEdge<IT> edge){
        throw new NotSupportedException("Singleton edges cannot be removed after " +
                "constructing this graph structure.\n" +
                "Only power edges can be added or removed");
    }
    public boolean remEdge(SimpleEdge<IT> edge, boolean alsoIfItIsPartOfACliqueOrPowerEdge){
        throw new NotSupportedException("Singleton edges cannot be removed after " +
                "constructing this graph structure.\n" +
                "Only power edges can be added or removed");
    }
    public void remEdges(Set<? extends SimpleEdge<IT>> edges){
        throw new NotSupportedException("Singleton edges cannot be removed after " +
                "constructing this graph structure.\n" +
                "Only power edges can be added or removed");
    }
    public void remEdges(Set<? extends SimpleEdge<IT>> edges, boolean alsoIfItIsPartOfACliqueOrPowerEdge){
        throw new NotSupportedException("Singleton edges cannot be removed after " +
                "constructing this graph structure.\n" +
                "Only power edges can be added or removed");
    }

    /**
     * Returns null for unknown labels.
     */
    public Integer getIndex(IT pNode){
        return mIndices.get(pNode);
    }
    /**
     * Works for leaves and bubbles alike.
     */
    public IT getID_(int pIndex) throws IndexOutOfBoundsException{
        return mIDs.get(pIndex);
    }
    
    
    //-----------------------------------------------------------------
    // confidence related methods
    //-----------------------------------------------------------------
    
    public boolean setConfidence(IT pNode1, IT pNode2, double pConfidence) throws NullPointerException{
        // An unknown label yields a null index, and unboxing it throws NullPointerException.
        int index1 = mIndices.get(pNode1);
        int index2 = mIndices.get(pNode2);
        return setConfidence_(index1, index2, pConfidence);
    }    
    /**
     * Leaf pairs update the stored adjacency value and report whether that edge exists; any pair
     * involving a bubble is written to mPowerEdgeConfidence and returns true.
     */
    public boolean setConfidence_(int pIndex1, int pIndex2, double pConfidence)
            throws ArrayIndexOutOfBoundsException{
        if (pIndex1 < mNumberOfNodes && pIndex2 < mNumberOfNodes){
            Double d = mNbrhd.update(pIndex1, pIndex2, pConfidence);
            if (d!=null)
                return true;
            return false;
        }
        setPowerEdgeConfidence(pIndex1, pIndex2, pConfidence);
        return true;
    }
    
    
    public double getConfidence(IT pNode1, IT pNode2) throws NullPointerException{
        int index1 = mIndices.get(pNode1);
        int index2 = mIndices.get(pNode2);
        return getConfidence_(index1, index2);
    }
    /**
     * NaN marks a missing edge or a missing confidence entry.
     */
    public double getConfidence_(int pIndex1, int pIndex2)
            throws ArrayIndexOutOfBoundsException{
        if (pIndex1 < mNumberOfNodes && pIndex2 < mNumberOfNodes){
            Double d = mNbrhd.get(pIndex1, pIndex2);
            return d==null ? Double.NaN : d;
        }
        return getPowerEdgeConfidence(pIndex1, pIndex2);
    }
    /**
     * Both directions share one key ordered smaller first, so (9,4) and (4,9) read the same entry
     * (4,9).
     */
    private double getPowerEdgeConfidence(int pIndex1, int pIndex2){
        Double c = pIndex1 < pIndex2 ? mPowerEdgeConfidence.get(pIndex1, pIndex2) : mPowerEdgeConfidence.get(pIndex2, pIndex1);
        return c == null ? Double.NaN : c;
    }
    private void setPowerEdgeConfidence(int pIndex1, int pIndex2, double pConfidence){
        if (pIndex1 < pIndex2)
            mPowerEdgeConfidence.put(pIndex1, pIndex2, pConfidence);
        else
            mPowerEdgeConfidence.put(pIndex2, pIndex1, pConfidence);
    }
    /**
     * Returns the removed confidence so remPowerNodeImpl can re-key it.
     */
    private Double remPowerEdgeConfidence(int pIndex1, int pIndex2){
        if (pIndex1 < pIndex2)
            return mPowerEdgeConfidence.remove_2(pIndex1, pIndex2);
        return mPowerEdgeConfidence.remove_2(pIndex2, pIndex1);
    }
    
    
    /**
     * Bubble confidence is stored at index minus mNumberOfNodes, so a leaf label gives a negative
     * offset and throws.
     */
    public void setConfidence(IT pNode, double pConfidence) throws NullPointerException{
        int index = mIndices.get(pNode);
        mPowerNodeConfidence[index - mNumberOfNodes] = pConfidence;
    }
    public void setConfidence_(int pIndex, double pConfidence)
            throws ArrayIndexOutOfBoundsException{
        mPowerNodeConfidence[pIndex - mNumberOfNodes] = pConfidence;
    }
    
    
    public double getConfidence(IT pNode) throws NullPointerException{
        int index = mIndices.get(pNode);
        return mPowerNodeConfidence[index - mNumberOfNodes];
    }
    /**
     * Only the upper bound is checked here, and the offset is taken from mNumberOfNodes as in the
     * setter.
     */
    public double getConfidence_(int pIndex)
            throws ArrayIndexOutOfBoundsException{
        if (pIndex >= mNumberOfAllNodes)
            throw new ArrayIndexOutOfBoundsException();
        return mPowerNodeConfidence[pIndex - mNumberOfNodes];
    }

    
    
    
    /**
     * Enables allocation of memory for the x,y,r arrays. 
     */
    public void setCoordinatesEnabled(boolean pEnable){
        // Sized for leaves plus the current bubble capacity, and extendPowernodeCapacity grows it
        // later; leaves get radius 20, bubbles 0, and all positions start at 0.
        if (pEnable && !mCoordinatesEnabled){
            mCoordinatesEnabled = true;
            int l = mNumberOfNodes+mPowernodeCapacity;
            mX = new double[l];
            mY = new double[l];
            mR = new double[l];
            Arrays.fill(mR, 0, mNumberOfNodes, 20);
        }
        else if (!pEnable && mCoordinatesEnabled){
            // Disabling discards every coordinate, so enabling again starts from fresh arrays.
            mCoordinatesEnabled = false;
            mX = null;
            mY = null;
            mR = null;
        }
    }
    public boolean getCoordinatesEnabled(){
        return mCoordinatesEnabled;
    }
    
    
    /**
     * Coordinate accessors need coordinates enabled, since the arrays are null otherwise; labels
     * map through mIndices, so bubbles have coordinates too.
     */
    public void setX(IT pNode, double pX) throws NullPointerException{
        int index = mIndices.get(pNode);
        mX[index] = pX;
    }
    public void setX_(int pIndex, double pX) throws ArrayIndexOutOfBoundsException{
        mX[pIndex] = pX;
    }
    
    
    public void setY(IT pNode, double pY) throws NullPointerException{
        int index = mIndices.get(pNode);
        mY[index] = pY;
    }
    public void setY_(int pIndex, double pY) throws ArrayIndexOutOfBoundsException{
        mY[pIndex] = pY;
    }
    
    
    public void setXY(IT pNode, double pX, double pY) throws NullPointerException{
        int index = mIndices.get(pNode);
        mX[index] = pX;
        mY[index] = pY;
    }
    public void setXY_(int pIndex, double pX, double pY) throws ArrayIndexOutOfBoundsException{
        mX[pIndex] = pX;
        mY[pIndex] = pY;
    }
    /**
     * pXY holds x and then y.
     */
    public void setXY_(int pIndex, double[] pXY) throws ArrayIndexOutOfBoundsException{
        mX[pIndex] = pXY[0];
        mY[pIndex] = pXY[1];
    }
    
    
    public void setR(IT pNode, double pR) throws NullPointerException{
        int index = mIndices.get(pNode);
        mR[index] = pR;
    }
    public void setR_(int pIndex, double pR) throws ArrayIndexOutOfBoundsException{
        mR[pIndex] = pR;
    }
    
    
    public void setXYR(IT pNode, double pX, double pY, double pR) throws NullPointerException{
        int index = mIndices.get(pNode);
        mX[index] = pX;
        mY[index] = pY;
        mR[index] = pR;
    }
    public void setXYR_(int pIndex, double pX, double pY, double pR) throws ArrayIndexOutOfBoundsException{
        mX[pIndex] = pX;
        mY[pIndex] = pY;
        mR[pIndex] = pR;
    }
    /**
     * pXYR holds x, y and r, the layout getXYR_ returns and the copying constructors pass on.
     */
    public void setXYR_(int pIndex, double[] pXYR) throws ArrayIndexOutOfBoundsException{
        mX[pIndex] = pXYR[0];
        mY[pIndex] = pXYR[1];
        mR[pIndex] = pXYR[2];
    }
    
    public double getX(IT pNode) throws NullPointerException{
        int index = mIndices.get(pNode);
        return mX[index];
    }
    public double getX_(int pIndex) throws ArrayIndexOutOfBoundsException{
        return mX[pIndex];
    }
    
    
    public double getY(IT pNode) throws NullPointerException{
        int index = mIndices.get(pNode);
        return mY[index];
    }
    public double getY_(int pIndex) throws ArrayIndexOutOfBoundsException{
        return mY[pIndex];
    }
    
    /**
     * Returns a new array, so changing it leaves the stored coordinates untouched.
     */
    public double[] getXY(IT pNode) throws NullPointerException{
        int index = mIndices.get(pNode);
        return new double[]{mX[index], mY[index]};
    }
    public double[] getXY_(int pIndex) throws ArrayIndexOutOfBoundsException{
        return new double[]{mX[pIndex], mY[pIndex]};
    }


    public double getR(IT pNode) throws NullPointerException{
        int index = mIndices.get(pNode);
        return mR[index];
    }
    public double getR_(int pIndex) throws ArrayIndexOutOfBoundsException{
        return mR[pIndex];
    }
    
    public double[] getXYR(IT pNode) throws NullPointerException{
        int index = mIndices.get(pNode);
        return new double[]{mX[index], mY[index], mR[index]};
    }
    public double[] getXYR_(int pIndex) throws ArrayIndexOutOfBoundsException{
        return new double[]{mX[pIndex], mY[pIndex], mR[pIndex]};
    }
    
    
    /**
     * The graph serves as its own index-level access.
     */
    public IntGraphAccess<?> getIntGraphAccess(){
        return this;
    }
}
