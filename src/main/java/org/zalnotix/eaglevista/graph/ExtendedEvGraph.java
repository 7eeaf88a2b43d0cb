/*
 * Extends the power-edge graph so that power edges and cliques may be "incomplete", covering node
 * pairs that are not all real edges. updatePotentialPoweredges derives candidate power edges from
 * the current edges. It gives each candidate a completeness ratio and stores it in maps sorted by
 * size. updateIncompletePoweredges strips the current power edges, re-adds every candidate at or
 * above a threshold, and reports the changes in two output maps. Every successful manipulation
 * override sets mGraphModified, which the candidate computation clears; the query methods read the
 * incomplete sets so they can report the edges that actually exist.
 */
package org.zalnotix.eaglevista.graph;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.zalnotix.wiz.comparators.DoubleDescComparator;
import org.zalnotix.wiz.comparators.IntegerDescComparator;
import org.zalnotix.wiz.structures.DoubleMap;
import org.zalnotix.wiz.structures.IntegerMap;
import org.zalnotix.wiz.structures.SetMap;
import org.zalnotix.wiz.structures.WizDoubleMap;
import org.zalnotix.wiz.structures.WizIntegerMap;
import org.zalnotix.wiz.structures.WizList;
import org.zalnotix.wiz.structures.WizMap;
import org.zalnotix.wiz.structures.WizSet;
import org.zalnotix.wiz.structures.WizSetMap;
import org.zalnotix.wiz.structures.WizTreeSetMapMap;

public class ExtendedEvGraph<IT> extends EvGraph<IT> {

	/**
	 * Non-reflexive power edges added by updateIncompletePoweredges; their real edges are looked
	 * up in mPotentialIPE_UnderlyingEdges, not in the base graph.
	 */
	private Set<Edge<Node<IT>>> mCurrentIncompletePowerEdges = new WizSet<>();
	/**
	 * Nodes whose reflexive candidate (c,c) was added as a power edge by
	 * updateIncompletePoweredges.
	 */
	private Set<Node<IT>> mCurrentIncompleteCliques = new WizSet<>();
	/**
	 * Candidates keyed first by their maximum leaf-pair count, then by completeness, both iterated
	 * in descending order.
	 */
	private WizTreeSetMapMap<Integer, Double, Edge<Node<IT>>> mSizeAndCompleteness;
	/**
	 * Maps each candidate power edge to the graph edges that produced it in addRelationsForEdge.
	 */
	private SetMap<Edge<Node<IT>>, Edge<Node<IT>>> mPotentialIPE_UnderlyingEdges;
	/**
	 * Number of leaf pairs a candidate's underlying edges actually cover.
	 */
	private IntegerMap<Edge<Node<IT>>> mPotentialIPE_Size;
	private DoubleMap<Edge<Node<IT>>> mPotentialIPE_Completeness;
	/**
	 * Node to its reflexive candidate edge (node,node).
	 */
	private Map<Node<IT>, Edge<Node<IT>>> mPotentialICliques;
	/**
	 * Starts true because no candidates exist yet; set by each successful manipulation and cleared
	 * only at the end of updatePotentialPoweredges.
	 */
	private boolean mGraphModified = true;

	public ExtendedEvGraph(String pSource) {
		super(pSource);
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	// Query Functions
	//////////////////////////////////////////////////////////////////////////////////
	
	public Set<Edge<Node<IT>>> getEdges() {
		// Incomplete power edges and cliques take their edges from the recorded underlying edges
		// rather than the base graph's expansion. Any sub-edges that addPowerEdge(e,true) created
		// to fill the gaps are therefore not reported.
		final Set<Edge<Node<IT>>> edges = new WizSet<>();
		edges.addAll(super.getNonPowerEdges());
		for (final Edge<Node<IT>> pe : super.getPowerEdges()){
			if (mCurrentIncompletePowerEdges.contains(pe))
				edges.addAll(mPotentialIPE_UnderlyingEdges.get(pe));
			else
				edges.addAll(super.getUnderlyingEdges(pe));
		}
		for (final Node<IT> c : super.getCliques()){
			if (mCurrentIncompleteCliques.contains(c))
				edges.addAll(mPotentialIPE_UnderlyingEdges.get(new EvEdge<>(c,c)));
			else
				edges.addAll(super.getUnderlyingEdges(c));
		}
		return edges;
	}
	
	public Set<Node<IT>> getCompleteCliques(){
    // Works on a copy, so the removal leaves the base graph's clique set untouched.
    final Set<Node<IT>> cliques = new WizSet<>(super.getCliques());
		cliques.removeAll(mCurrentIncompleteCliques);
		return cliques;
	}
	
	public Set<Node<IT>> getIncompleteCliques(){
		return Collections.unmodifiableSet(mCurrentIncompleteCliques);
	}
	
	public Set<Edge<Node<IT>>> getCompletePowerEdges(){
    final Set<Edge<Node<IT>>> cpes = new WizSet<>(super.getPowerEdges());
		cpes.removeAll(mCurrentIncompletePowerEdges);
		return cpes;
	}
	
	public Set<Edge<Node<IT>>> getIncompletePowerEdges(){
		return Collections.unmodifiableSet(mCurrentIncompletePowerEdges);
	}
	
	public double getCompleteness(Edge<Node<IT>> pPowerEdge){
		// Returns -1 when candidates were never computed or the edge is not a candidate; real
		// ratios are never negative.
		if (pPowerEdge == null || mPotentialIPE_Completeness == null) return -1;
		final Double c = mPotentialIPE_Completeness.get(pPowerEdge);
		return (c == null) ? -1 : c;
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	// Node Manipulation Functions
	//////////////////////////////////////////////////////////////////////////////////
	
	public boolean addNode(Node<IT> pNode){
		if (super.addNode(pNode)) {
			mGraphModified = true;
			return true;
		}
		return false;
	}
	
	public void addNodes(Set<Node<IT>> pNodes) {
		super.addNodes(pNodes); // EvGraph.addPowerNode calls it; addNode marks the graph modified
	}
	
	public Node<IT> addPowerNode(IT pPowernodeID, Set<Node<IT>> pChildren) {
		Node<IT> n = super.addPowerNode(pPowernodeID,pChildren);
		// The base call returns a node rather than a success flag, so success is read from the
		// base graph's last manipulation result.
		if(!mGraphModified && super.getManipulationResult().hasSucceeded())
			mGraphModified = true;
		return n;
	}
	
	public Node<IT> addPowerNode(IT pPowernodeID, Set<Node<IT>> pChildren, boolean pAddNewNodesInsteadOfRejectingPowerNode, boolean pAddSubPowerNodesInsteadOfRejectingPowerNode) {
		Node<IT> n = super.addPowerNode(pPowernodeID,pChildren, pAddNewNodesInsteadOfRejectingPowerNode, pAddSubPowerNodesInsteadOfRejectingPowerNode);
		if(!mGraphModified && super.getManipulationResult().hasSucceeded())
			mGraphModified = true;
		return n;
	}

	public boolean remNode(Node<IT> pNode) {
		if (super.remNode(pNode)) {
			mGraphModified = true;
			return true;
		}
		return false;
	}

	public boolean remNode(Node<IT> pNode, boolean pKeepAdjacentEdges) {
		if (super.remNode(pNode, pKeepAdjacentEdges)) {
			mGraphModified = true;
			return true;
		}
		return false;
	}
	
	public void remNodes(Set<Node<IT>> pNodes) {
		// Throws on every call; remove nodes one at a time through remNode, which keeps the
		// modification flag current.
		throw new UnsupportedOperationException("Do not use that function on that graph! See api for alternatives");
	}
	
	public void remNodes(Set<Node<IT>> pNodes, boolean pKeepAdjacentEdges) {
		throw new UnsupportedOperationException("Do not use that function on that graph! See api for alternatives");
	}
	
	public boolean remPowerNode(Node<IT> pPowerNode) {
		if(super.remPowerNode(pPowerNode)) {
			mGraphModified = true;
			return true;
		}
		return false;
	}

	public void remPowerNodes(Set<Node<IT>> pPowerNodes) {
		throw new UnsupportedOperationException("Do not use that function on that graph! See api for alternatives");
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	// Edge Manipulation Functions
	//////////////////////////////////////////////////////////////////////////////////
	
	public boolean addEdge(Node<IT> pNode1, Node<IT> pNode2, double pConfidence) {
		if(super.addEdge(pNode1, pNode2, pConfidence)) {
			mGraphModified = true;
			return true;
		} 
		return false;
	}
	
	public boolean addEdge(Node<IT> pNode1, Node<IT> pNode2, double pConfidence, boolean pAddNewNodesInsteadOfRejectingEdge) {
		if(super.addEdge(pNode1, pNode2, pConfidence, pAddNewNodesInsteadOfRejectingEdge)) {
			mGraphModified = true;
			return true;
		} 
		return false;
	}
	
	public boolean addEdge(SimpleEdge<Node<IT>> pEdge) {
		if(super.addEdge(pEdge)) {
			mGraphModified = true;
			return true;
		}
		return false;
	}
	
	public boolean addEdge(SimpleEdge<Node<IT>> pEdge, boolean pAddNewNodesInsteadOfRejectingEdge) {
		if(super.addEdge(pEdge, pAddNewNodesInsteadOfRejectingEdge)) {
			mGraphModified = true;
			return true;
		} 
		return false;
	}
	
	public void addEdges(Set<? extends SimpleEdge<Node<IT>>> pEdges) {
		// Throws on every call; add edges one at a time through addEdge, which sets the
		// modification flag.
		throw new UnsupportedOperationException("Do not use that function on that graph! See api for alternatives");
	}
	
	public void addEdges(Set<? extends SimpleEdge<Node<IT>>> pEdges, boolean pAddNewNodesInsteadOfRejectingEdges) {
		throw new UnsupportedOperationException("Do not use that function on that graph! See api for alternatives");
	}
	
	public boolean addPowerEdge(Node<IT> pNode1, Node<IT> pNode2) {
		if(super.addPowerEdge(pNode1, pNode2)) {
			mGraphModified = true;
			return true;
		} 
		return false;
	}
	
	public boolean addPowerEdge(Node<IT> pNode1, Node<IT> pNode2, boolean pAddNewSubEdgesInsteadOfRejectingPowerEdge) {
		if(super.addPowerEdge(pNode1, pNode2, pAddNewSubEdgesInsteadOfRejectingPowerEdge)) {
			mGraphModified = true;
			return true;
		} 
		return false;
	}
	
	public boolean addPowerEdge(SimpleEdge<Node<IT>> pPowerEdge) {
		if(super.addPowerEdge(pPowerEdge)) {
			mGraphModified = true;
			return true;
		} 
		return false;
	}
	
	public boolean addPowerEdge(SimpleEdge<Node<IT>> pPowerEdge, boolean pAddNewSubEdgesInsteadOfRejectingPowerEdge) {
		if(super.addPowerEdge(pPowerEdge, pAddNewSubEdgesInsteadOfRejectingPowerEdge)) {
			mGraphModified = true;
			return true;
		} 
		return false;
	}
	
	public void addPowerEdges(Set<? extends SimpleEdge<Node<IT>>> pPowerEdges) {
		throw new UnsupportedOperationException("Do not use that function on that graph! See api for alternatives");
	}
	
	public void addPowerEdges(Set<? extends SimpleEdge<Node<IT>>> pPowerEdges, boolean pAddNewSubEdgesInsteadOfRejectingPowerEdges) {
		throw new UnsupportedOperationException("Do not use that function on that graph! See api for alternatives");
	}
	
	public boolean remEdge(SimpleEdge<Node<IT>> pEdge) {
		if(super.remEdge(pEdge)) {
			mGraphModified = true;
			return true;
		} 
		return false;
	}

	public boolean remEdge(SimpleEdge<Node<IT>> pEdge, boolean pAlsoIfItIsPartOfACliqueOrPowerEdge) {
		if(super.remEdge(pEdge, pAlsoIfItIsPartOfACliqueOrPowerEdge)) {
			mGraphModified = true;
			return true;
		} 
		return false;
	}
	
	public void remEdges(Set<? extends SimpleEdge<Node<IT>>> pEdges) {
		super.remEdges(pEdges); // EvGraph.remNode calls it; remEdge marks the graph modified
	}
	
	public void remEdges(Set<? extends SimpleEdge<Node<IT>>> pEdges, boolean pAlsoIfItIsPartOfACliqueOrPowerEdge) {
		super.remEdges(pEdges, pAlsoIfItIsPartOfACliqueOrPowerEdge);
	}
	
	public boolean remPowerEdge(SimpleEdge<Node<IT>> pPowerEdge) {
		if (super.remPowerEdge(pPowerEdge)) {
			mGraphModified = true;
			return true;
		}
		return false;
	}
	
	public boolean remPowerEdge(SimpleEdge<Node<IT>> pPowerEdge, boolean pAlsoIfItIsPartOfACliqueOrPowerEdge, boolean pRemoveSubEdges) {
		if (super.remPowerEdge(pPowerEdge, pAlsoIfItIsPartOfACliqueOrPowerEdge, pRemoveSubEdges)) {
			mGraphModified = true;
			return true;
		}
		return false;
	}
	
	public void remPowerEdges(Set<? extends SimpleEdge<Node<IT>>> pPowerEdges) {
		super.remPowerEdges(pPowerEdges);
		// Skips the scan once the flag is already set; otherwise any single successful removal in
		// the result set marks the graph modified.
		if(mGraphModified) return;
		for(EvGraphManipulationResult manires : super.getManipulationResultSet()){
			if(manires.hasSucceeded()) {
				mGraphModified = true;
				return;
			}
		}
	}
	
	public void remPowerEdges(Set<? extends SimpleEdge<Node<IT>>> pPowerEdges, boolean pAlsoIfItIsPartOfACliqueOrPowerEdge, boolean pRemoveSubEdges) {
		super.remPowerEdges(pPowerEdges, pAlsoIfItIsPartOfACliqueOrPowerEdge, pRemoveSubEdges);
		if(mGraphModified) return;
		for(EvGraphManipulationResult manires : super.getManipulationResultSet()){
			if(manires.hasSucceeded()) {
				mGraphModified = true;
				return;
			}
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	// Power Edge Management Functions
	//////////////////////////////////////////////////////////////////////////////////

	public void updateIncompletePoweredges(double pMinCompleteness, SetMap<Edge<Node<IT>>,Edge<Node<IT>>> outRemovedPowerEdges, SetMap<Edge<Node<IT>>,Edge<Node<IT>>> outAddedPowerEdges) {
		// Candidates are computed lazily, here only when none exist yet, and from all of the base
		// graph's edges.
		if (mSizeAndCompleteness == null) updatePotentialPoweredges(false);
		for (final Edge<Node<IT>> pe : super.getPowerEdges()){
			// Sub-edge removal is off, so the plain edges under each power edge stay in the graph
			// and can feed the candidates again.
			super.remPowerEdge(pe,false,false);
			outRemovedPowerEdges.put(pe, mPotentialIPE_UnderlyingEdges.get(pe));
		}
		// Incomplete cliques are removed as their reflexive edge (c,c), the same key used in
		// mPotentialIPE_UnderlyingEdges.
		for (final Node<IT> c : mCurrentIncompleteCliques){
			Edge<Node<IT>> pe = new EvEdge<>(c,c);
			super.remPowerEdge(pe);
			outRemovedPowerEdges.put(pe, mPotentialIPE_UnderlyingEdges.get(pe));
		}
		while (super.getPowerEdges().size() > 0){ // rerun this a second time, to be sure we got all of them
			for (final Edge<Node<IT>> pe : super.getPowerEdges())
				super.remPowerEdge(pe,false,false);
		}
		mCurrentIncompletePowerEdges.clear();
		mCurrentIncompleteCliques.clear();
		// Larger candidates are offered to the base graph first, and within one size the more
		// complete ones; the outer descending order decides which candidate is tried first when
		// several overlap.
		for (final int size : mSizeAndCompleteness.keySet())
			for (final double completeness : mSizeAndCompleteness.keySet(size))
				if (completeness >= pMinCompleteness){
					for (final Edge<Node<IT>> e : mSizeAndCompleteness.get(size, completeness)){
						// True lets the base graph add missing sub-edges instead of rejecting an
						// incomplete power edge; only edges it accepts are tracked as incomplete.
						if (super.addPowerEdge(e,true)){
							if (e.getSource().equals(e.getTarget()))
								mCurrentIncompleteCliques.add(e.getSource());
							else
								mCurrentIncompletePowerEdges.add(e);
							// A candidate that was removed above and is now re-added counts as
							// unchanged, so it leaves the removed map instead of entering the
							// added map.
							if (outRemovedPowerEdges.containsKey(e)) outRemovedPowerEdges.remove(e);
							else outAddedPowerEdges.put(e, mPotentialIPE_UnderlyingEdges.get(e));
						}
					}
				}
	}

	private void updatePotentialPoweredges(boolean pConsiderOnlyAdditionalPowerEdges) {
		mSizeAndCompleteness = new WizTreeSetMapMap<>(new IntegerDescComparator(), new DoubleDescComparator());
		mPotentialIPE_UnderlyingEdges = new WizSetMap<>();
		mPotentialIPE_Completeness = new WizDoubleMap<>();
		mPotentialIPE_Size = new WizIntegerMap<>();
		mPotentialICliques = new WizMap<>();
		// collect potential Power Edges (including Incomplete Cliques)
				
		if (pConsiderOnlyAdditionalPowerEdges){
			// Both branches feed every edge through addRelationsForEdge; only the source of the
			// edge sets differs.
			for (final Edge<Node<IT>> npe : super.getNonPowerEdges())
        addRelationsForEdge(npe,mPotentialIPE_UnderlyingEdges);
			for (final Edge<Node<IT>> pe : super.getPowerEdges())
				addRelationsForEdge(pe,mPotentialIPE_UnderlyingEdges);
		}
		else
			for (final Edge<Node<IT>> e : super.getEdges())
				addRelationsForEdge(e,mPotentialIPE_UnderlyingEdges);
		
		// evaluate each potential Power Edge
		for (final Edge<Node<IT>> pIPE : mPotentialIPE_UnderlyingEdges.keySet()) {
			// Reflexive candidates (c,c) represent cliques inside a single node.
			boolean isReflexivEdge = pIPE.getSource().equals(pIPE.getTarget());

			// update size and completeness
			int size = 0;
			for (final Edge<Node<IT>> ue : mPotentialIPE_UnderlyingEdges.get(pIPE)) {
				// Each underlying edge covers every pairing of its endpoints' leaves; a plain
				// leaf-to-leaf edge adds 1, and an edge between nodes with 2 and 3 leaves adds 6.
				size += super.getNumberOfLeafs(ue.getSource()) * super.getNumberOfLeafs(ue.getTarget());
			}
			// For a reflexive candidate on a node with 4 leaves, max is 16, then (16-4)/2 = 6, the
			// number of unordered distinct leaf pairs. Three underlying leaf edges then give
			// completeness 3/6 = 0.5.
			int max = super.getNumberOfLeafs(pIPE.getSource()) * super.getNumberOfLeafs(pIPE.getTarget());
			if (isReflexivEdge) max = (max - super.getNumberOfLeafs(pIPE.getSource())) / 2; // do not count dual connections and this-this connections
			double completeness = (double) size / (double) max;

			// put into maps, for later use
			mSizeAndCompleteness.add(max, completeness, pIPE);
			mPotentialIPE_Completeness.put(pIPE, completeness);
			mPotentialIPE_Size.put(pIPE, size);
			if (isReflexivEdge)
				mPotentialICliques.put(pIPE.getSource(), pIPE);
		}
		mGraphModified = false;
	}
	
	/**
	 * Records pEdge as an underlying edge of every candidate power edge that would contain it.
	 * Example: source a under P under R, and target b under Q under R. S becomes [a,P] and T
	 * becomes [b,Q]. Pairs (a,Q), (P,b) and (P,Q) are recorded, while (a,b), the leaf edge itself,
	 * is skipped. (R,R) and a reflexive pair for each ancestor of R are also recorded.
	 */
	private void addRelationsForEdge(Edge<Node<IT>> pEdge, SetMap<Edge<Node<IT>>, Edge<Node<IT>>> pUnderlyingCompleteEdges) {
		final List<Node<IT>> ancestorsS = new WizList<>();
		for (Node<IT> source = pEdge.getSource(); source != null; source = source.getParent())
			ancestorsS.add(source);
		final List<Node<IT>> ancestorsT = new WizList<>();
		Node<IT> target = pEdge.getTarget();
		// When source equals target, the source node itself is the common ancestor, so ancestorsS
		// ends up empty and only reflexive candidates are produced.
		final List<Node<IT>> ancestorsCommon = new WizList<>(); // store separately, because reflexiv-cliques
		// walk up from the target until a common ancestor is reached
		while (target != null) {
			// Stops at the first target ancestor shared with the source chain, which is the lowest
			// common ancestor.
			if (!ancestorsS.contains(target)) {
				ancestorsT.add(target);
				target = target.getParent();
			} else {
				final int index = ancestorsS.indexOf(target);
				// Cuts the source chain at the common ancestor, so ancestorsS keeps only the nodes
				// below it.
				while (ancestorsS.size() > index)
					ancestorsS.remove(index);
				for (; target != null; target = target.getParent())
					ancestorsCommon.add(target);
				break;
			}
		}

		// now connect all the dual-ancestor nodes underneath this node
		boolean firstPair = true;
		for (final Node<IT> aS : ancestorsS) {
			for (final Node<IT> aT : ancestorsT) {
				// Only the very first pair (the edge's own endpoints) is checked. It is skipped
				// when both endpoints are leaves, because a leaf-to-leaf pair is the edge itself
				// and not a power edge.
				if (firstPair && !aS.hasChildren() && !aT.hasChildren())
					; // do nothing
				else{
					pUnderlyingCompleteEdges.add(new EvEdge<>(aS,aT),pEdge);
				}
				if (firstPair) firstPair = false;
			}
		}
		// now add the dual-common-ancestors, in case there are any
		for (final Node<IT> aCommon : ancestorsCommon) {
			// Each common ancestor contains both endpoints, so pEdge also counts toward a clique
			// on that ancestor.
			pUnderlyingCompleteEdges.add(new EvEdge<>(aCommon,aCommon),pEdge);
		}
	}


}
