/*
 * Maintains a power graph: leaf nodes joined by plain edges, power nodes (bubbles) that group
 * nodes into a parent/child hierarchy, power edges that stand for every edge between the leaves
 * under their two ends, and cliques, which are bubbles whose leaves are all linked to one another.
 * Adding a power edge or clique deletes the plain edges and power edges it now covers, and
 * removing one restores them one level down, so getEdges rebuilds the full leaf-level edge set on
 * demand. mNodeToAdjEdgesMap indexes plain and power edges by endpoint and is kept in step with
 * mEdges and mPowerEdges, while mAllNodesMap maps every stored node and bubble to its own
 * instance. Mutating calls record their outcome in mManiRes, and batch calls gather those outcomes
 * into mManiResSet, so a caller reads the result right after the call that produced it.
 */
package org.zalnotix.eaglevista.graph;

import static org.zalnotix.eaglevista.graph.EvGraphManipulationResult.Operation.*;
import static org.zalnotix.eaglevista.graph.EvGraphManipulationResult.Reason.*;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.zalnotix.eaglevista.toolbox.PowernodeSizeComparator;
import org.zalnotix.wiz.io.Tools;
import org.zalnotix.wiz.structures.SetMap;
import org.zalnotix.wiz.structures.SparseMatrix.SparseMatrix;
import org.zalnotix.wiz.structures.WizMap;
import org.zalnotix.wiz.structures.WizSet;
import org.zalnotix.wiz.structures.WizSetMap;
import org.zalnotix.wiz.toolbox.WizDynIntArrays;

/* ---------------------------------------------------------------------- */
public class EvGraph<IT> implements PowerGraph<Node<IT>, Edge<Node<IT>>, IT>
{
    //============================================================
    // prop
    private   String                             mSource; //can stay null
    /**
     * Only passed through the getter and setter; the getter hands out this very builder, so a
     * caller's appends change the graph's description.
     */
    private   StringBuilder                  mDescription; //can stay null
    /**
     * Leaf nodes only: addNode refuses nodes that already have children, and bubbles are kept in
     * mBubbles instead.
     */
    private   Set<Node<IT>>                         mNodes;
    /**
     * Bubbles created by addPowerNode; each one is also a key in mAllNodesMap, which is what
     * containsKey checks elsewhere rely on for bubbles.
     */
    private   Set<Node<IT>>                       mBubbles;
    /**
     * Maps each stored node and bubble to itself, so an equal probe object, such as the one
     * getNode builds from an ID, resolves to the stored instance with its parent and child links;
     * it also serves as the membership test for both kinds.
     */
    private   Map<Node<IT>,Node<IT>>          mAllNodesMap; //optimizations
    /**
     * Bubbles carrying a reflexive power edge; addClique drops the direct children of a new clique
     * from this set, and deconstructClique puts child bubbles back when the outer clique goes
     * away.
     */
    private   Set<Node<IT>>                       mCliques; //optimizations
    /**
     * Holds plain edges and power edges under both endpoints; getPowerEdges(Node) and
     * getNonPowerEdges(Node) split an entry again by testing membership in mPowerEdges. Cliques
     * have no entry here.
     */
    private   SetMap<Node<IT>, Edge<Node<IT>>> mNodeToAdjEdgesMap; //optimizations
    /**
     * Plain edges between two leaves that are not implied by any power edge or clique covering
     * them.
     */
    private   Set<Edge<Node<IT>>>                   mEdges;
    /**
     * Edges with at least one bubble end; each one stands in for the edges between the leaves
     * below its two ends.
     */
    private   Set<Edge<Node<IT>>>              mPowerEdges;
    //results of manipulation
    private   EvGraphManipulationResult      mManiRes; //can stay null
    /**
     * Replaced by a fresh set at the start of each batch method, so it only describes the latest
     * batch.
     */
    private   Set<EvGraphManipulationResult> mManiResSet; //can stay null

    //============================================================
    // cons
    public EvGraph(String pSource) { 
        mSource = pSource;
        mNodes                 = new WizSet<Node<IT>>();
        mBubbles               = new WizSet<Node<IT>>();
        mAllNodesMap           = new WizMap<Node<IT>, Node<IT>>();
        mCliques               = new WizSet<Node<IT>>();
        mNodeToAdjEdgesMap     = new WizSetMap<Node<IT>, Edge<Node<IT>>>();
        mEdges                 = new WizSet<Edge<Node<IT>>>();
        mPowerEdges            = new WizSet<Edge<Node<IT>>>();
        // Stays null until the first operation, so getManipulationResult returns null on a fresh
        // graph.
        mManiRes               = null;
        mManiResSet            = null;
    }

    //============================================================
    // object overrides
    @SuppressWarnings("PMD.SuspiciousEqualsMethodName")
    public boolean equals(Object pOther) {
        if(pOther == this) {
            return true ;
        }
        if(pOther == null) {
            return false ;
        }
        // The class extends nothing, so super.equals is the identity test of Object; two graphs
        // with the same content are not equal. hashCode is content based, which stays consistent
        // because only identical objects compare equal.
        return super.equals(pOther) ;
    }

    public int hashCode()
    {
        // XOR over plain and power edges makes the result independent of iteration order; for
        // example edge hashes 5 and 3 give 6. Nodes, bubbles and cliques add nothing, and the
        // value changes with every edge change, so a graph must not be mutated while it is a key
        // in a hash-based collection.
        int hc = 0 ;
        for(Edge<Node<IT>> e : mEdges) {
            hc ^= e.hashCode() ;
        }
        for(Edge<Node<IT>> e : mPowerEdges) {
            hc ^= e.hashCode() ;
        }
        return hc ;
    }
    
    public String toString()
    {
        // The counts come from the stored sets, so #e excludes edges hidden in power edges or
        // cliques; a graph with four nodes, one bubble, two plain edges and one power edge from
        // source "file" prints EvGraph (#n=4,#b=1,#e=2,#pe=1 (file)).
        return new StringBuilder("EvGraph (#n=")
            .append(getNodes().size()).append(",#b=").append(getBubbles().size())
            .append(",#e=").append(getNonPowerEdges().size()).append(",#pe=").append(getPowerEdges().size())
            .append(mSource != null ? new StringBuilder(" (").append(mSource).append(")").toString() : "")
            .toString();
    }

    //============================================================
    //getter setter
    public String getSource()                               { return mSource;          }
    /**
     * Returns the live builder, not a copy.
     */
    public StringBuilder getDescription()                   { return mDescription;     }
    public void setDescription(StringBuilder description)   { mDescription = description; }
    //unmodificatble sets
    public Set<Node<IT>> getNodes()                { return Collections.unmodifiableSet(mNodes); }
    /**
     * Unlike getBubbles, only bubbles that are an end of some power edge or are cliques are
     * returned; bubbles that merely group nodes are left out. A new set is built on each call.
     */
    public Set<Node<IT>> getPowerNodes()
    {
        Set<Node<IT>> powernodes = new WizSet<Node<IT>>() ;
        for(Edge<Node<IT>> pe: mPowerEdges) {
            Node<IT> s = pe.getSource() ;
            Node<IT> t = pe.getTarget() ;
            if(mBubbles.contains(s)) powernodes.add(s) ;
            if(mBubbles.contains(t)) powernodes.add(t) ;
        }
        powernodes.addAll(mCliques) ; //even the cliques without adj edges are important
        return powernodes ;
    }
    /**
     * All bubbles, including those without power edges; the view is read-only but follows later
     * changes.
     */
    public Set<Node<IT>> getBubbles()               { return Collections.unmodifiableSet(mBubbles);  }
    /**
     * A fresh union of leaves and bubbles, so later changes to the graph do not show up in it.
     */
    public Set<Node<IT>> getAllNodes()
    { 
        Set<Node<IT>> allNodes = new WizSet<Node<IT>>() ;
        allNodes.addAll(mNodes);
        allNodes.addAll(mBubbles);
        return allNodes ;
    }
    public Set<Node<IT>> getCliques()               { return Collections.unmodifiableSet(mCliques); }
    /**
     * Rebuilds the leaf-level edge set: stored plain edges plus the expansion of each power edge
     * and clique. Expanded edges are new EvEdge objects made without a confidence argument.
     * Example: a power edge from bubble {a,b} to leaf c contributes a–c and b–c.
     */
    public Set<Edge<Node<IT>>> getEdges()          {
        Set<Edge<Node<IT>>> edges = new WizSet<Edge<Node<IT>>>() ;
        edges.addAll(mEdges) ;
        for(Edge<Node<IT>> pe : mPowerEdges) edges.addAll(getUnderlyingEdges(pe)) ;
        for(Node<IT> c: mCliques) edges.addAll(getUnderlyingEdges(c)) ;
        return edges ;
    }
    public Set<Edge<Node<IT>>> getPowerEdges()     { return Collections.unmodifiableSet(mPowerEdges); }
    public Set<Edge<Node<IT>>> getNonPowerEdges()  { return Collections.unmodifiableSet(mEdges); }

    //============================================================
    //Query basic graph
    public boolean containsNode(Node<IT> pNode)                  { return mNodes.contains(pNode); }
    /**
     * Only checks stored plain edges, so an edge implied by a power edge or clique reports false;
     * getEdges gives the expanded view.
     */
    public boolean containsEdge(SimpleEdge<Node<IT>> pEdge)      { return mEdges.contains(pEdge); }
    /**
     * Any stored bubble counts, whether or not it has power edges.
     */
    public boolean containsPowerNode(Node<IT> pPowerNode)      { return mBubbles.contains(pPowerNode); }
    public boolean containsPowerEdge(SimpleEdge<Node<IT>> pPowerEdge)  { return mPowerEdges.contains(pPowerEdge); }
    /**
     * Looks the node up through a probe built from the ID alone; returns null when no stored node
     * or bubble matches it.
     */
    public Node<IT> getNode(IT pNodeID) { return mAllNodesMap.get(new EvNode<IT>(pNodeID)); }

    //============================================================
    //Access nodes
    public Set<Node<IT>> getNeighbors(Node<IT> pNode)
    {
        // Neighbours are reported as leaves: edges at the node and at each of its ancestors are
        // followed, and the leaves of the nearest enclosing clique are added on top.
        Set<Node<IT>> neighbors = new WizSet<Node<IT>>() ;
        neighbors.addAll(getNeighborsRekursive(pNode));
        
        // Cliques have no entries in the adjacency map, so the edges they imply are added here;
        // pNode is then removed because it is one of the clique's own leaves.
        Node<IT> clique = belongsToClique(pNode);
        if(clique != null) {
            neighbors.addAll((Collection) clique.getLeafDescendants()) ;
            neighbors.remove(pNode) ;
        }
        return neighbors ;
    }
    
    /**
     * A power edge at an ancestor reaches every leaf below that ancestor, hence the climb up the
     * parent chain; each far end is expanded with getLeafs, which yields the node itself for a
     * leaf. Example: leaf a in bubble B, power edge B–C with C={x,y} gives {x,y}.
     */
    private Set<Node<IT>> getNeighborsRekursive(Node<IT> pNode)
    {
        Set<Node<IT>> neighbors = new WizSet<Node<IT>>() ;
        Set<Edge<Node<IT>>> adjEdges = mNodeToAdjEdgesMap.get(pNode);
        if(adjEdges != null) {
            for(Edge<Node<IT>> e : adjEdges) {
                neighbors.addAll(getLeafs(e.getOtherNode(pNode))) ;
            }
        }
        if(pNode.hasParent())  {
            neighbors.addAll(getNeighborsRekursive(pNode.getParent())) ;
        }
        return neighbors ;
    }
    
    /**
     * Returns null rather than an empty set for a node that is not stored; only power edges
     * attached directly to pNode are listed, not those of its ancestors.
     */
    public Set<Edge<Node<IT>>> getPowerEdges(Node<IT> pNode)
    {
        if(! mAllNodesMap.containsKey(pNode)) return null ;
        Set<Edge<Node<IT>>> edges = new WizSet<Edge<Node<IT>>>() ;
        Set<Edge<Node<IT>>> adjEdges = mNodeToAdjEdgesMap.get(pNode);
        if(adjEdges != null) {
            for(Edge<Node<IT>> e : adjEdges) {
                if(mPowerEdges.contains(e)) {
                    edges.add(e) ;
                }
            }
        }
        return edges ;
    }
    
    /**
     * Same contract as getPowerEdges(Node), but keeps the plain edges attached directly to pNode.
     */
    public Set<Edge<Node<IT>>> getNonPowerEdges(Node<IT> pNode)
    {
        if(! mAllNodesMap.containsKey(pNode)) return null ;
        Set<Edge<Node<IT>>> edges = new WizSet<Edge<Node<IT>>>() ;
        Set<Edge<Node<IT>>> adjEdges = mNodeToAdjEdgesMap.get(pNode);
        if(adjEdges != null) {
            for(Edge<Node<IT>> e : adjEdges) {
                if(! (mPowerEdges.contains(e))) {
                    edges.add(e) ;
                }
            }
        }
        return edges ;
    }

    /**
     * A copy of everything attached directly to pNode, plain and power edges alike, so the caller
     * may modify it; null for an unknown node.
     */
    public Set<Edge<Node<IT>>> getPGEdges(Node<IT> pNode)
    {
        if(! mAllNodesMap.containsKey(pNode)) return null ;
        Set<Edge<Node<IT>>> adjEdges = mNodeToAdjEdgesMap.get(pNode);
        return (adjEdges != null) ? new WizSet<Edge<Node<IT>>>(adjEdges) : new WizSet<Edge<Node<IT>>>() ;
    }
    
    //============================================================
    //Manage (Power)Nodes
    //-------------------------------------
    //Insert (Power)Nodes
    public boolean addNode(Node<IT> pNode)
    {
        // Refused when null, without ID, equal to a stored node or bubble, or already having
        // children; bubbles must be created through addPowerNode.
        if(pNode == null || pNode.getID() == null || mAllNodesMap.get(pNode) != null || pNode.hasChildren()) {  
            mManiRes = new EvGraphManipulationResult(false, AddingNode, BadArgument); 
            return false ;
        }
        //insert into the parent bubble
        Node<IT> p = pNode.getParent();
        // The node may arrive with its parent link already set; it is hooked into that parent only
        // if the parent is a stored bubble, otherwise the link is cleared and the node enters at
        // top level.
        if(p != null) {
            if(containsPowerNode(p)) {
                //break all cliques the new node does not fit in
                Node<IT> superClique = belongsToClique(pNode);
                // The new leaf must be adjacent to every leaf of each enclosing clique. Clique by
                // clique, the nearest one is deconstructed with its edges restored, which turns
                // its child bubbles into cliques, so the lookup repeats until one fits or none is
                // left. A fresh node with no recorded edges has no neighbours, so isBiclique fails
                // for any clique with leaves, and every enclosing clique is broken up.
                if(superClique != null) {
                    Node<IT> clique = superClique;
                    while(clique != null && !isBiclique(pNode, clique)) {
                        deconstructClique(clique, true);
                        clique = belongsToClique(pNode);
                    }
                }
                //add to parent
                p.addChild(pNode);
                //remove the poweredges of the ancestors the new node does not fit in
                while(p != null) {         //all ancestors
                    // Every power edge on an ancestor must now also cover the new leaf; one whose
                    // other end is not fully adjacent to pNode is removed with remPowerEdge(pe,
                    // true, false), which restores its edges one level down. getPowerEdges builds
                    // a new set, so removing inside the loop does not change the collection being
                    // iterated.
                    if(mNodeToAdjEdgesMap.get(p) != null) {
                        for(Edge<Node<IT>> pe : getPowerEdges(p)) {
                            if(! isBiclique(pNode, pe.getOtherNode(p))) {
                                remPowerEdge(pe, true, false);
                            }
                        }
                    }
                    p = p.getParent();
                }
            } else {
                //parent is no bubble
                pNode.setParent(null);
            }
        }
        //add
        mAllNodesMap.put(pNode, pNode) ;
        // Added to mNodes after the map, so both hold the node once it has been linked into the
        // hierarchy.
        mNodes.add(pNode) ;
        // The result carries the stored instance, which is pNode itself after the put above.
        mManiRes = new EvGraphManipulationResult(AddingNode, mAllNodesMap.get(pNode));
        return true ;
    }
    /**
     * Results are collected in iteration order; a rejected node still contributes its failure
     * result.
     */
    public void addNodes(Set<Node<IT>> pNodes)
    {
        // Started before the loop so the set holds exactly this batch's results.
        mManiResSet = new WizSet<EvGraphManipulationResult>() ;
        for(Node<IT> n : pNodes) {
            addNode(n) ;
            mManiResSet.add(mManiRes);
        }
    }
    //---
    public Node<IT> addPowerNode(IT pPowernodeID, Set<Node<IT>> pChildren)
    {
        // With both flags false, every descendant of the given children must already be stored.
        return addPowerNode(pPowernodeID, pChildren, false, false);
    }
    /**
     * Creates a bubble over pChildren. With both flags false all descendants must exist; with only
     * the sub-power-node flag the leaves must exist and missing inner bubbles are built
     * recursively; with both flags any missing child is added as a node or bubble; with only the
     * new-nodes flag the inner bubbles must exist and the leaves are added. Returns the new
     * bubble, an existing element it would duplicate, or null.
     */
    public Node<IT> addPowerNode(IT pPowernodeID, Set<Node<IT>> pChildren, 
                                      boolean pAddNewNodesInsteadOfRejectingPowerNode,
                                      boolean pAddSubPowerNodesInsteadOfRejectingPowerNode)
    {
        // Rejects a null or already used ID and a null or empty child set before any change is
        // made.
        if(pPowernodeID == null || mAllNodesMap.get(new EvNode<IT>(pPowernodeID)) != null || pChildren == null || pChildren.isEmpty()) { 
            mManiRes = new EvGraphManipulationResult(false, AddingPowerNode, BadArgument); 
            return null ;
        }
        if(!pAddNewNodesInsteadOfRejectingPowerNode && !pAddSubPowerNodesInsteadOfRejectingPowerNode) {
            // A temporary node over pChildren is built here only to collect their descendants for
            // the check.
            if(! mAllNodesMap.keySet().containsAll(new EvNode<IT>(pChildren).getAllDescendants())) {
                mManiRes = new EvGraphManipulationResult(false, AddingPowerNode, NotAllSubelementsExist); 
                return null ;
            }
        } else if(!pAddNewNodesInsteadOfRejectingPowerNode) {
            // Only leaves must exist here; inner nodes may be missing and are created in the loop
            // below.
            if(! mAllNodesMap.keySet().containsAll(new EvNode<IT>(pChildren).getLeafDescendants())) {
                mManiRes = new EvGraphManipulationResult(false, AddingPowerNode, NotAllSubelementsExist); 
                return null ;
            }
            //add lowlevel-PNs
            for(Node<IT> n : new EvNode<IT>(pChildren).getAllDescendants()) {
                if(!mAllNodesMap.keySet().contains(n)) {
                    addPowerNode(n.getID(), n.getChildren(), false, true) ;
                }
            }
        } else if(pAddSubPowerNodesInsteadOfRejectingPowerNode) {
            // Each child that is not stored is added: a leaf through addNode, an inner node
            // through a recursive call with both flags, so a missing subtree is built bottom-up
            // before this bubble.
            for(Node<IT> c : pChildren) {
                if(!mAllNodesMap.keySet().contains(c)) {                 //c is no even added
                    if(! c.hasChildren()) {
                        //C is NN
                        addNode(c) ;
                    } else {
                        //C is add as PN
                        addPowerNode(c.getID(), c.getChildren(), true, true) ;
                    }
                }
            }
        } else { //pAddNewNodesInsteadOfRejectingPowerNode && !pAddSubPowerNodesInsteadOfRejectingPowerNode
            // Inner nodes are all descendants minus the leaves; they must already exist, and the
            // leaves are then added through addNodes, which also replaces mManiResSet.
            Set<Node<IT>> subPowerNodes = new EvNode<IT>(pChildren).getAllDescendants() ;
            subPowerNodes.removeAll(new EvNode<IT>(pChildren).getLeafDescendants()) ;
            if(! mAllNodesMap.keySet().containsAll(subPowerNodes)) {
                mManiRes = new EvGraphManipulationResult(false, AddingPowerNode, NotAllSubelementsExist); 
                return null ;
            }
            //add nnodes
            addNodes(new EvNode<IT>(pChildren).getLeafDescendants()) ;
        }
        //check children
        //because some child may occure more than once
        Set<Node<IT>> children = new WizSet<Node<IT>>();
        // Inputs are swapped for their stored instances; a size mismatch means two inputs resolved
        // to the same entry, for instance two missing ones that both give null.
        for(Node<IT> c: pChildren) { children.add(mAllNodesMap.get(c)); }
        if(children.size() != pChildren.size()) { 
            mManiRes = new EvGraphManipulationResult(false, AddingPowerNode, OperationError); 
            return null ; 
        }
        // A single child: an existing bubble would only be grouped again, so it is returned with
        // NotANewElement and a failure result; a single leaf gives SizeError and null.
        if(children.size() == 1) {
            //because there is info lost: false return on existing bubble
            Node<IT> child = null ;
            for(Node<IT> n : children) { child = n; }
            if(child.hasChildren()) { 
                mManiRes = new EvGraphManipulationResult(false, AddingPowerNode, NotANewElement, child); 
                return child;
            } else {
                mManiRes = new EvGraphManipulationResult(false, AddingPowerNode, SizeError); 
                return null;
            }
        }
        //build hierarchy
        Node<IT> newPN = buildPowerNodeInHierarchy(pPowernodeID, children);
        //test
        Node<IT> parent = newPN.getParent();
        // When the enclosing bubble's only child is the new one, both group the same nodes, so the
        // new bubble is unlinked and the parent returned. Example: bubble P={a,b} and a request
        // for {a,b} places the new bubble under P as its sole child, so P is returned.
        if(parent != null) { //-> newPN had only one child before
            if(parent.numberOfChildren() == 1) { //-> newPN is removed by remPowerNodeFromHierarchy
                remPowerNodeFromHierarchy(newPN);
                mManiRes = new EvGraphManipulationResult(false, AddingPowerNode, NotANewElement, parent); 
                return parent;
            }
        }
        // The children reduced to a single element, which happens when one child lies inside
        // another; for example {a, Q} with a inside bubble Q both reduce to Q, so Q is unlinked
        // from the new bubble and returned.
        if(newPN.numberOfChildren() == 1) { //-> newPN is removed by remPowerNodeFromHierarchy
            remPowerNodeFromHierarchy(newPN);
            for(Node<IT> n : newPN.getChildren()) {
                mManiRes = new EvGraphManipulationResult(false, AddingPowerNode, NotANewElement, n); 
                return n;
            }
        }
        //add
        mAllNodesMap.put(newPN, newPN) ;
        // Registered in both structures before addClique, whose checks look at the stored
        // hierarchy and edges.
        mBubbles.add(newPN) ;
        // The clique test runs on every new bubble; if its children are not fully connected
        // addClique reports NotAClique and the bubble stays a plain grouping. That result is
        // dropped because mManiRes is set right after.
        addClique(newPN, true); //also removes underlying edges
        //----
        mManiRes = new EvGraphManipulationResult(AddingPowerNode, newPN);
        return newPN;
    }

    //-------------------------------------
    // Remove (Power)Nodes
    public boolean remNode(Node<IT> pNode) { 
        // By default the node's edges are removed with it.
        return remNode(pNode, false) ; 
    }
    /**
     * Works on leaves only; a bubble passed here is reported as ElementDidNotExist, since bubbles
     * are not in mNodes.
     */
    public boolean remNode(Node<IT> pNode, boolean pKeepAdjacentEdges)
    {
        if(mNodes.contains(pNode)) {
            mNodes.remove(pNode) ;
            mAllNodesMap.remove(pNode) ;
            if(!pKeepAdjacentEdges) {
                // Power edges in this set go through remPowerEdge and try to restore their edges
                // one level down; the ones that would touch pNode are refused, because pNode has
                // already left mNodes and mAllNodesMap.
                Set<Edge<Node<IT>>> edges = mNodeToAdjEdgesMap.remove(pNode) ; //optimization
                if(edges != null) {
                    remEdges(edges) ; //need not be removed from mNodeToAdjEdgesMap!
                }
            }
            // A bubble left with fewer than two children no longer groups anything and is removed,
            // which moves its last child up to the grandparent. Example: removing a from bubble
            // {a,b} removes the bubble and lifts b.
            Node<IT> p = pNode.getParent() ;
            if(p != null) {
                p.remChild(pNode) ;
                if(p.numberOfChildren() <2) {
                    remPowerNode(p) ;
                }
            }
            mManiRes = new EvGraphManipulationResult(RemovingNode, pNode);
            return true ;
        } else {
            mManiRes = new EvGraphManipulationResult(false, RemovingNode, ElementDidNotExist, pNode);
        }
        return false ;
    }
    /**
     * Default removes each node's edges too.
     */
    public void remNodes(Set<Node<IT>> pNodes) { 
        remNodes(pNodes, false); 
    }
    /**
     * One result per node is added to mManiResSet in iteration order.
     */
    public void remNodes(Set<Node<IT>> pNodes, boolean pKeepAdjacentEdges)
    {
        mManiResSet = new WizSet<EvGraphManipulationResult>() ;
        for(Node<IT> n : pNodes) {
            remNode(n, pKeepAdjacentEdges) ;
            mManiResSet.add(mManiRes);
        }
    }
    //---
    public boolean remPowerNode(Node<IT> pPowerNode)
    {
        if(mBubbles.contains(pPowerNode)) { //implies it is in AllNodesMap
            //PoweredgeMap
            Set<Edge<Node<IT>>> poweredges = mNodeToAdjEdgesMap.remove(pPowerNode) ; //optimization
            if(poweredges != null) remPowerEdges(poweredges);
            //if it is a clique
            if(mCliques.contains(pPowerNode)) {
                mCliques.remove(pPowerNode);
                restoreEdgesOfClique(pPowerNode.getChildren());
            }
            //Hierachy
            remPowerNodeFromHierarchy(pPowerNode); 
            //-
            mAllNodesMap.remove(pPowerNode); 
            // Dropped from mBubbles last, after its children have been lifted to its former
            // parent.
            mBubbles.remove(pPowerNode); 
            mManiRes = new EvGraphManipulationResult(RemovingPowerNode, pPowerNode);
            return true;
        } else {
            mManiRes = new EvGraphManipulationResult(false, RemovingPowerNode, ElementDidNotExist, pPowerNode);
        }
        return false; 
    }
    /**
     * One result per bubble in iteration order.
     */
    public void remPowerNodes(Set<Node<IT>> pPowerNodes)
    {
        mManiResSet = new WizSet<EvGraphManipulationResult>() ;
        for(Node<IT> pn : pPowerNodes) {
            remPowerNode(pn) ;
            mManiResSet.add(mManiRes);
        }
    }
    
    //============================================================
    //Manage Edges & PowerEdges
    //-------------------------------------
    // Insert Edges & PowerEdges
    public boolean addEdge(Node<IT> pNode1, Node<IT> pNode2, double pConfidence) { return addEdge(pNode1, pNode2, pConfidence, false) ; }
    /**
     * Adds a plain edge between two leaves with the given confidence; if either end is a bubble
     * the call becomes addPowerEdge with the sub-edge flag on, which skips the biclique check.
     */
    @SuppressWarnings("fallthrough")
    public boolean addEdge(Node<IT> pNode1, Node<IT> pNode2, double pConficence, boolean pAddNewNodesInsteadOfRejectingEdge) {
        //even an edge in a power-hierachy needs to have its two endpoints in mNodes 
        //(only then an underlying poweredge can create new edges)
        //--
        //If one of the endpoints is a power node, add it as a poweredge
        if(isPowerEdge(pNode1, pNode2)) return addPowerEdge(pNode1, pNode2, pConficence, true, false) ;
        //--
        if(pNode1.equals(pNode2)) {
            // Self-loops on leaves are refused; a loop on a bubble was handled above as a clique.
            mManiRes = new EvGraphManipulationResult(false, AddingEdge, ReflexivEdge);
            return false ;
        }
        // Without auto-add, both ends must already be leaves in mNodes.
        if(!pAddNewNodesInsteadOfRejectingEdge && (!mNodes.contains(pNode1) || !mNodes.contains(pNode2))) {
            mManiRes = new EvGraphManipulationResult(false, AddingEdge, NotBothNodesExist);
            return false ;
        }
        // An edge already implied by an enclosing clique or a power edge on either side is refused
        // rather than stored twice.
        if(belongsToClique(pNode1, pNode2) == null && belongsToPowerEdge(pNode1, pNode2) == null) {
            Edge<Node<IT>> newEdge = new EvEdge<Node<IT>>(pNode1, pNode2, pConficence) ;
            // add returns false when an equal edge is already stored, which leaves the set
            // unchanged and skips indexing.
            if(mEdges.add(newEdge)) { //optimization
                // The edge is entered first, then each end through addNode; addNode returns false
                // for an end already present, so only ends added here are removed again if either
                // end is still missing afterwards.
                if(pAddNewNodesInsteadOfRejectingEdge) {
                    boolean sAdded = this.addNode(pNode1) ;
                    boolean tAdded = this.addNode(pNode2) ;
                    if(!(this.containsNode(pNode1)) || !(this.containsNode(pNode2))) {
                        if(sAdded) this.remNode(pNode1) ;
                        if(tAdded) this.remNode(pNode2) ;
                        mEdges.remove(newEdge) ;
                        mManiRes = new EvGraphManipulationResult(false, AddingEdge, CannotAddBothNodes, newEdge);
                        return false ;
                    }
                }
                // Both ends are indexed so getDirectNeighbors and the adjacency queries see the
                // edge from each side.
                mNodeToAdjEdgesMap.add(pNode1, newEdge) ;
                mNodeToAdjEdgesMap.add(pNode2, newEdge) ;
                mManiRes = new EvGraphManipulationResult(AddingEdge, newEdge);
                return true;
            } else {
                mManiRes = new EvGraphManipulationResult(false, AddingEdge, NotANewElement, newEdge);
                return false;
            }
        }
        // Reached when a clique or power edge already covers the pair; both cases report
        // PartOfAPoweredge.
        mManiRes = new EvGraphManipulationResult(false, AddingEdge, PartOfAPoweredge);
        return false ;
    }
    
    /**
     * No auto-add: both ends must already be stored.
     */
    public boolean addEdge(SimpleEdge<Node<IT>> pEdge) {
        return addEdge(pEdge.getSource(), pEdge.getTarget(), pEdge.getConfidence(), false);
    }
    public boolean addEdge(SimpleEdge<Node<IT>> pEdge, boolean pAddNewNodesInsteadOfRejectingEdge) {
        return addEdge(pEdge.getSource(), pEdge.getTarget(), pEdge.getConfidence(), pAddNewNodesInsteadOfRejectingEdge);
    }
    /**
     * Default no auto-add; each result is collected in mManiResSet.
     */
    public void addEdges(Set<? extends SimpleEdge<Node<IT>>> pEdges) { addEdges(pEdges, false); }
    public void addEdges(Set<? extends SimpleEdge<Node<IT>>> pEdges, boolean pAddNewNodesInsteadOfRejectingEdges)
    {
        mManiResSet = new WizSet<EvGraphManipulationResult>() ;
        for(SimpleEdge<Node<IT>> e : pEdges) {
            addEdge(e.getSource(), e.getTarget(), e.getConfidence(), pAddNewNodesInsteadOfRejectingEdges) ;
            mManiResSet.add(mManiRes);
        }
    }
    //---
    public boolean addPowerEdge(Node<IT> pNode1, Node<IT> pNode2) 
    { 
        // Confidence 1.0 and strict mode: the biclique check applies.
        return addPowerEdge(pNode1, pNode2, 1.0, false, false); 
    }
    /**
     * Confidence is fixed at 1.0 here.
     */
    public boolean addPowerEdge(Node<IT> pNode1, Node<IT> pNode2, boolean pAddNewSubEdgesInsteadOfRejectingPowerEdge) 
    { 
        return addPowerEdge(pNode1, pNode2, 1.0, pAddNewSubEdgesInsteadOfRejectingPowerEdge, false); //FALSE, because NotImplementedYet. Adding a PE only works, if the PE already exists but some underlying edges are missing.
    }
    /**
     * One routine for cliques, where the ends are equal or nested, and for power edges between
     * disjoint ends; both ends may be nodes or bubbles but must be stored.
     */
    private boolean addPowerEdge(Node<IT> pNode1, Node<IT> pNode2, double pConfidence,
                                     boolean pAddNewSubEdgesInsteadOfRejectingPowerEdge, boolean pMakeItAddNewPEs)
    {
        if(!mAllNodesMap.containsKey(pNode1) || !mAllNodesMap.containsKey(pNode2)) {
            mManiRes = new EvGraphManipulationResult(false, AddingPowerEdge, NotBothNodesExist);
            return false ;
        }
        //Spezialcases
        if(pNode1.equals(pNode2)) {
            //PowerClique
            Node<IT> clique = pNode1 ;
            // A self-loop is a clique request; creating new power edges for it is refused.
            if(pMakeItAddNewPEs) {
                mManiRes = new EvGraphManipulationResult(false, AddingReflexivePowerEdge, OptionNotImplementedYet);
                return false;
            }
            // The clique check is skipped when sub-edges may be added.
            mManiRes = addClique(clique, !pAddNewSubEdgesInsteadOfRejectingPowerEdge);
            // addClique reports success with reason PartOfAPoweredge when an enclosing clique
            // already covers the bubble; that is turned into false here, since nothing was added.
            return (mManiRes.hasSucceeded() && mManiRes.getReason() == PartOfAPoweredge) ? false : mManiRes.hasSucceeded() ; //Otherwhise it would be possible to add NE via the senseless option 'neverAddNewEdges'
        } else if(pNode1.hasDescendant(pNode2)) {
            // An edge from a bubble into its own descendant is taken as a clique on that
            // descendant; a leaf descendant cannot form one.
            if(pNode2.hasChildren()) {
                //PowerClique
                mManiRes = addClique(pNode2, !pAddNewSubEdgesInsteadOfRejectingPowerEdge);
                return (mManiRes.hasSucceeded() && mManiRes.getReason() == PartOfAPoweredge) ? false : mManiRes.hasSucceeded() ; //Otherwhise it would be possible to add NE via the senseless option 'neverAddNewEdges'
            } else {
                mManiRes = new EvGraphManipulationResult(false, AddingPowerEdge, NotAPoweredge);
                return false;
            }
        } else if(pNode2.hasDescendant(pNode1)) {
            // Mirror case with the ends swapped: pNode1 lies inside pNode2.
            if(pNode1.hasChildren()) {
                //PowerClique
                mManiRes = addClique(pNode1, !pAddNewSubEdgesInsteadOfRejectingPowerEdge);
                return (mManiRes.hasSucceeded() && mManiRes.getReason() == PartOfAPoweredge) ? false : mManiRes.hasSucceeded() ; //Otherwhise it would be possible to add NE via the senseless option 'neverAddNewEdges'
            } else {
                mManiRes = new EvGraphManipulationResult(false, AddingPowerEdge, NotAPoweredge);
                return false;
            }
        } else { //general case: pNode1 != pNode2
            // A power edge needs at least one end with children.
            if(!isPowerEdge(pNode1, pNode2)) {
                mManiRes = new EvGraphManipulationResult(false, AddingPowerEdge, NotAPoweredge);
                return false;
            } else if(belongsToClique(pNode1, pNode2) == null && belongsToPowerEdge(pNode1, pNode2) == null) {
                // Refused when a stored power edge crosses this one, each having an end inside an
                // end of the other.
                if(getInterlockingPowerEdge(new EvEdge<Node<IT>>(pNode1, pNode2)) != null) {
                    mManiRes = new EvGraphManipulationResult(false, AddingPowerEdge, InterlockingPoweredge,
                                                             getInterlockingPowerEdge(new EvEdge<Node<IT>>(pNode1, pNode2)));
                    return false;
                } else {
                    // In strict mode every leaf under pNode2 must already be a neighbour of
                    // pNode1; only pNode1's side is checked.
                    if(!pAddNewSubEdgesInsteadOfRejectingPowerEdge && !isBiclique(pNode1, pNode2)) {
                        mManiRes = new EvGraphManipulationResult(false, AddingPowerEdge, NotABiclique);
                        return false;
                    }
                    EvEdge<Node<IT>> newPowerEdge = new EvEdge<Node<IT>>(pNode1, pNode2) ;
                    // After indexing both ends, the edges between the two ends' descendants are
                    // removed, since the new power edge now stands for them.
                    if(mPowerEdges.add(newPowerEdge)) { //optimization
                        mNodeToAdjEdgesMap.add(pNode1, newPowerEdge) ;
                        mNodeToAdjEdgesMap.add(pNode2, newPowerEdge) ;
                        removeEdgesOfPowerEdge(newPowerEdge);
                        // Set after removeEdgesOfPowerEdge because the remEdge calls inside it
                        // overwrite mManiRes.
                        mManiRes = new EvGraphManipulationResult(AddingPowerEdge, newPowerEdge);
                        newPowerEdge.setConfidence(pConfidence);
                        return true;
                    } else {
                        mManiRes = new EvGraphManipulationResult(false, AddingPowerEdge, NotANewElement, newPowerEdge);
                        return false;
                    }
                }
            }
        }
        // Reached when a clique or power edge already covers the pair.
        mManiRes = new EvGraphManipulationResult(false, AddingPowerEdge, PartOfAPoweredge);
        return false ;
    }
    
    /**
     * Strict mode with the edge's own confidence.
     */
    public boolean addPowerEdge(SimpleEdge<Node<IT>> pPowerEdge) {
        return addPowerEdge(pPowerEdge.getSource(), pPowerEdge.getTarget(), pPowerEdge.getConfidence(), false, false);
    }
    public boolean addPowerEdge(SimpleEdge<Node<IT>> pPowerEdge, boolean pAddNewSubEdgesInsteadOfRejectingPowerEdge) {
        return addPowerEdge(pPowerEdge.getSource(), pPowerEdge.getTarget(), pPowerEdge.getConfidence(), pAddNewSubEdgesInsteadOfRejectingPowerEdge, false);
    }
    /**
     * Strict mode by default; each result is collected in mManiResSet.
     */
    public void addPowerEdges(Set<? extends SimpleEdge<Node<IT>>> pPowerEdges) { addPowerEdges(pPowerEdges, false); }
    public void addPowerEdges(Set<? extends SimpleEdge<Node<IT>>> pPowerEdges, boolean pAddNewSubEdgesInsteadOfRejectingPowerEdges)
    {
        mManiResSet = new WizSet<EvGraphManipulationResult>() ;
        for(SimpleEdge<Node<IT>> pe : pPowerEdges) {
            addPowerEdge(pe.getSource(), pe.getTarget(), pe.getConfidence(), pAddNewSubEdgesInsteadOfRejectingPowerEdges, false) ;
            mManiResSet.add(mManiRes);
        }
    }
    
    //-------------------------------------
    // Remove Edges & PowerEdges
    //---
    public boolean remEdge(SimpleEdge<Node<IT>> pEdge) {
        // The ends are copied into a new EvEdge, the type the private overload takes.
        return remEdge(new EvEdge<Node<IT>>(pEdge.getSource(), pEdge.getTarget()));
    }
    private boolean remEdge(Node<IT> pSource, Node<IT> pTarget) {
        // Used when removing covered edges by pair.
        return remEdge(new EvEdge<Node<IT>>(pSource, pTarget));
    }
    /**
     * A pair with a bubble end is handed to remPowerEdge, which by default restores the edges one
     * level down.
     */
    private boolean remEdge(EvEdge<Node<IT>> pEdge) {
        if(isPowerEdge(pEdge)) return remPowerEdge(pEdge) ;
        //---------------
        int nEdges = mEdges.size() ;
        mEdges.remove(pEdge) ;
        // Comparing sizes tells whether the edge was stored; the index is only touched when it
        // was.
        if(mEdges.size() < nEdges) { //optimization
            mNodeToAdjEdgesMap.remove(pEdge.getSource(), pEdge) ;
            mNodeToAdjEdgesMap.remove(pEdge.getTarget(), pEdge) ;
            mManiRes = new EvGraphManipulationResult(RemovingEdge, pEdge);
            return true;
        } else {
            mManiRes = new EvGraphManipulationResult(false, RemovingEdge, ElementDidNotExist, pEdge);
        }
        return false ;
    }
    /**
     * With the flag set and the edge not stored directly, the structures covering it are
     * dismantled until none is left, the now-restored edge is removed, and if that still fails the
     * first covering clique or power edge is put back.
     */
    public boolean remEdge(SimpleEdge<Node<IT>> pEdge, boolean pAlsoIfItIsPartOfACliqueOrPowerEdge)
    {
        if(isPowerEdge(pEdge)) return remPowerEdge(pEdge, pAlsoIfItIsPartOfACliqueOrPowerEdge, false) ;
        //---------------
        boolean result = false ;
        if(pAlsoIfItIsPartOfACliqueOrPowerEdge && ! mEdges.contains(pEdge)) {
            Node<IT> superClique = belongsToClique(pEdge);
            if(superClique != null) {
                Node<IT> clique = superClique;
                // Deconstructing turns child bubbles into cliques, which may still cover the edge,
                // so the lookup repeats until no clique does.
                while(clique != null) {
                    deconstructClique(clique, true) ;
                    clique = belongsToClique(pEdge);
                }
                result = remEdge(pEdge) ;
                // Put back without the clique check.
                if(!result) addClique(superClique, false);
                return result;
            } else {
                Edge<Node<IT>> superPoweredge = belongsToPowerEdge(pEdge);
                if(superPoweredge != null) {
                    Edge<Node<IT>> poweredge = belongsToPowerEdge(pEdge);
                    while(poweredge != null) {
                        // Each covering power edge is removed with its edges restored one level
                        // down; a nested one still covering the pair is found on the next round.
                        remPowerEdge(poweredge, pAlsoIfItIsPartOfACliqueOrPowerEdge, false);
                        poweredge = belongsToPowerEdge(pEdge);
                    }
                    result = remEdge(pEdge) ;
                    // Re-added in strict mode with the power edge's own confidence.
                    if(!result) addPowerEdge(superPoweredge);
                    return result;
               }
            }
            return result;
        } else {
            return remEdge(pEdge) ;
        }
    }
    public void remEdges(Set<? extends SimpleEdge<Node<IT>>> pEdges) { remEdges(pEdges, false); }
    public void remEdges(Set<? extends SimpleEdge<Node<IT>>> pEdges, boolean pAlsoIfItIsPartOfACliqueOrPowerEdge)
    {
        mManiResSet = new WizSet<EvGraphManipulationResult>() ;
        for(SimpleEdge<Node<IT>> e : pEdges) {
            remEdge(e, pAlsoIfItIsPartOfACliqueOrPowerEdge) ;
            mManiResSet.add(mManiRes);
        }
    }
    //---
    public boolean remPowerEdge(SimpleEdge<Node<IT>> pPowerEdge) { return remPowerEdge(pPowerEdge, false, false) ; }
    /**
     * Plain removal from mPowerEdges and the index, without restoring any edges.
     */
    private boolean remPowerEdgeF(EvEdge<Node<IT>> pPowerEdge) {
        int nEdges = mPowerEdges.size() ;
        mPowerEdges.remove(pPowerEdge) ;
        if(mPowerEdges.size() < nEdges) { //optimization
            mNodeToAdjEdgesMap.remove(pPowerEdge.getSource(), pPowerEdge) ;
            mNodeToAdjEdgesMap.remove(pPowerEdge.getTarget(), pPowerEdge) ;
            mManiRes = new EvGraphManipulationResult(RemovingPowerEdge, pPowerEdge);
            return true;
        } else {
            mManiRes = new EvGraphManipulationResult(false, RemovingPowerEdge, ElementDidNotExist, pPowerEdge);
        }
        return false ;
    }
    
    /**
     * Removes a power edge; pRemoveSubEdges true means its edges are not restored one level down.
     * With the flag set and the power edge not stored directly, covering cliques or power edges
     * are dismantled first, as in remEdge.
     */
    public boolean remPowerEdge(SimpleEdge<Node<IT>> pPowerEdge, boolean pAlsoIfItIsPartOfACliqueOrPowerEdge, boolean pRemoveSubEdges)
    {
        if(pPowerEdge.getSource().equals(pPowerEdge.getTarget())) { //if it is a power clique -> it must be deconstructed
            boolean deconstructed = deconstructClique(pPowerEdge.getSource(), !pRemoveSubEdges); //even if no edges are restored, it is important to remove all parent edges, because otherwise some child edges would be restored.
            mManiRes = deconstructed ? new EvGraphManipulationResult(RemovingPowerEdge, pPowerEdge)
                                     : new EvGraphManipulationResult(false, RemovingPowerEdge, ElementDidNotExist, pPowerEdge);
            return deconstructed;
        }
        boolean removed = false ;
        // Only used when the exact power edge is not stored but may be implied by an enclosing
        // clique or power edge.
        if(pAlsoIfItIsPartOfACliqueOrPowerEdge && ! mPowerEdges.contains(pPowerEdge)) {
            Node<IT> superClique = belongsToClique(pPowerEdge);
            if(superClique != null) {
                Node<IT> clique = superClique;
                // Deconstruction can leave child bubbles as cliques that still cover the pair, so
                // it repeats until none does.
                while(clique != null) {
                    deconstructClique(clique, true) ;
                    clique = belongsToClique(pPowerEdge);
                }
                //---
                removed = remPowerEdgeF(new EvEdge<Node<IT>>((Node<IT>) pPowerEdge.getSource(), (Node<IT>) pPowerEdge.getTarget())) ;
                if(!removed) addClique(superClique, false); //because the default-option in remPowerEdge is also adding new edges, even if they are not wanted. So to be consistent to this, and for the case of pRemoveSubEdges==true the default option is used here too.
            } else {
                Edge<Node<IT>> superPoweredge = belongsToPowerEdge(pPowerEdge);
                if(superPoweredge != null) {
                    Edge<Node<IT>> poweredge = superPoweredge;
                    while(poweredge != null) {
                        // Each covering power edge is removed with restoration; the loop continues
                        // until no power edge covers the pair.
                        remPowerEdge(poweredge, pAlsoIfItIsPartOfACliqueOrPowerEdge, false);
                        poweredge = belongsToPowerEdge(pPowerEdge);
                    }
                    //---
                    removed = remPowerEdgeF(new EvEdge<Node<IT>>((Node<IT>) pPowerEdge.getSource(), (Node<IT>) pPowerEdge.getTarget())) ;
                    // Put back in strict mode if the requested power edge could not be removed
                    // afterwards.
                    if(!removed) addPowerEdge(superPoweredge);
                }
            }
        } else {
            removed = remPowerEdgeF(new EvEdge<Node<IT>>((Node<IT>) pPowerEdge.getSource(), (Node<IT>) pPowerEdge.getTarget())) ;
        }
        // Restoring happens only after an actual removal. Example: removing the power edge between
        // B={a,b} and C={x,y} adds a–x, a–y, b–x and b–y with confidence 1.0; children that are
        // bubbles get power edges instead.
        if(removed && !pRemoveSubEdges) {
            restoreEdgesOfPowerEdge(new EvEdge<Node<IT>>((Node<IT>) pPowerEdge.getSource(), (Node<IT>) pPowerEdge.getTarget()));
        }
        return removed;
    }
    public void remPowerEdges(Set<? extends SimpleEdge<Node<IT>>> pPowerEdges) { remPowerEdges(pPowerEdges, false, false); }
    public void remPowerEdges(Set<? extends SimpleEdge<Node<IT>>> pPowerEdges, boolean pAlsoIfItIsPartOfACliqueOrPowerEdge, boolean pRemoveSubEdges)
    {
        mManiResSet = new WizSet<EvGraphManipulationResult>() ;
        for(SimpleEdge<Node<IT>> pe : pPowerEdges) {
            remPowerEdge(pe, pAlsoIfItIsPartOfACliqueOrPowerEdge, pRemoveSubEdges) ;
            mManiResSet.add(mManiRes);
        }
    }
    /**
     * Bubbles are visited in PowernodeSizeComparator order; a TreeSet keeps only one of any
     * bubbles the comparator ranks equal. Each bubble is first tried as a clique, then linked in
     * strict mode to each node adjacent to all its children, and the number of power edges added
     * is returned.
     */
    public int createPossiblePowerEdges()
    {
        int num = 0 ;
        Set<Node<IT>> bubbles = new TreeSet<Node<IT>>(new PowernodeSizeComparator());
        bubbles.addAll(mBubbles) ;
        for(Node<IT> b : bubbles) {
            addClique(b, true);
            for(Node<IT> n : getCommonNeighborsOfDescendants(b)) {
                if(addPowerEdge(b, n)) num++ ;
            }
        }
        return num;
    }
    
    //============================================================
    // Access hierarchy
    public boolean hasParent(Node<IT> pNode)            { return mAllNodesMap.get(pNode).hasParent(); }
    public Node<IT> getParent(Node<IT> pNode)           { return mAllNodesMap.get(pNode).getParent(); }
    //---
    public boolean hasChildren(Node<IT> pNode)          { return mAllNodesMap.get(pNode).hasChildren(); }
    public Set<Node<IT>> getChildren(Node<IT> pNode)         { return mAllNodesMap.get(pNode).getChildren(); }
    public Set<Node<IT>> getDescendants(Node<IT> pNode)      { return mAllNodesMap.get(pNode).getAllDescendants(); }
    public Set<Node<IT>> getLeafDescendants(Node<IT> pNode)  { return mAllNodesMap.get(pNode).getLeafDescendants(); }
    /**
     * A leaf yields a one-element set holding itself, a bubble its leaf descendants.
     */
    public Set<Node<IT>> getLeafs(Node<IT> pNode)  { if(getNumberOfLeafDescendants(pNode) == 0) { WizSet<Node<IT>> set = new WizSet<Node<IT>>(); set.add(pNode); return set; } return mAllNodesMap.get(pNode).getLeafDescendants(); }
    //---
    public int getNumberOfChildren(Node<IT> pNode)           { return mAllNodesMap.get(pNode).numberOfChildren(); }
    public int getNumberOfDescendants(Node<IT> pNode)        { return mAllNodesMap.get(pNode).numberOfDescendants(); }
    public int getNumberOfLeafDescendants(Node<IT> pNode)    { return mAllNodesMap.get(pNode).numberOfLeafDescendants(); }
    /**
     * Counts a leaf as one: a leaf gives 1, a bubble over three leaves gives 3.
     */
    public int getNumberOfLeafs(Node<IT> pNode)   { int l = mAllNodesMap.get(pNode).numberOfLeafDescendants() ; return (l == 0) ? 1 : l ; }

    /**
     * The throws clause states the NullPointerException for nodes that are not stored.
     */
    public double getConfidence(Node<IT> pNode) throws NullPointerException { return mAllNodesMap.get(pNode).getConfidence(); }
    public double getX(Node<IT> pNode) throws NullPointerException          { return mAllNodesMap.get(pNode).getX(); }
    public double getY(Node<IT> pNode) throws NullPointerException          { return mAllNodesMap.get(pNode).getY(); }
    public double getR(Node<IT> pNode) throws NullPointerException          { return mAllNodesMap.get(pNode).getRadius(); }
    /**
     * Coordinates are reported as available for every graph.
     */
    public boolean getCoordinatesEnabled() { return true; }

    //============================================================
    //Manipulation results
    public EvGraphManipulationResult getManipulationResult()                    { return mManiRes; }
    /**
     * Null until the first batch method has run.
     */
    public Set<EvGraphManipulationResult> getManipulationResultSet()   { return mManiResSet; }

    //============================================================
    // to UIT
    public IntGraphAccess<IT> getIntGraphAccess()
    {
        // Exports to an index-based OogGraph: leaves get indexes 0 to n-1 in the iteration order
        // of mNodes, and ids holds each leaf's ID at its index.
        Set<Node<IT>> nodes = getNodes();
        int numberOfNodes = nodes.size();
        Set<Node<IT>> bubbles = getBubbles();
        int numberOfBubbles = bubbles.size();
        int numberOfAllNodes = numberOfNodes + numberOfBubbles;
        ArrayList<IT> ids = new ArrayList<IT>(numberOfAllNodes);
        HashMap<IT, Integer> idx = new HashMap<IT, Integer>(numberOfAllNodes);
        int k = 0;
        for (Node<IT> node : nodes) {
          IT id = node.getID();
          ids.add(id);
          idx.put(id, k);
          ++k;
        }
        // Rows and columns are sized by the leaf count; bubbles get their indexes inside g.
        SparseMatrix nbrhd = new SparseMatrix(numberOfNodes, 10);
        // getEdges supplies the expanded leaf-level edges; each is written in both directions so
        // the matrix stays symmetric.
        Set<Edge<Node<IT>>> edges = getEdges();
        for (Edge<Node<IT>> edge : edges) {
            int sourceIdx = (idx.get(edge.getSource().getID()));
            int targetIdx = (idx.get(edge.getTarget().getID()));
            double confidence = edge.getConfidence();
            nbrhd.set(sourceIdx, targetIdx, confidence);
            nbrhd.set(targetIdx, sourceIdx, confidence);
        }
        OogGraph<IT> g = new OogGraph<IT>(getSource(), nbrhd, ids, null);
        g.setCoordinatesEnabled(true);
        // Each bubble is registered by the indexes of its leaves, collected with WizDynIntArrays
        // and passed as a plain int array.
        for (Node<IT> b : bubbles) {
            IT id = b.getID();
            Set<Node<IT>> leafs = b.getLeafDescendants();
            int[] leafIdcs = WizDynIntArrays.getDynIntArray(leafs.size());
            for (Node<IT> leaf : leafs) {
                WizDynIntArrays.insert(leafIdcs, idx.get(leaf.getID()));
            }
            g.addPowerNode(id, WizDynIntArrays.getIntArray(leafIdcs));
            g.setConfidence(id, getConfidence(b));
        }
        Set<Node<IT>> cliques = getCliques();
        // Cliques are exported as a reflexive power edge on the bubble's ID, after all bubbles
        // exist in g.
        for (Node<IT> clique : cliques) {
            IT id = clique.getID();
            g.addPowerEdge(id, id);
            g.setConfidence(id, getConfidence(clique));
        }
        Set<Edge<Node<IT>>> powerEdges = getPowerEdges();
        for (Edge<Node<IT>> pe : powerEdges) {
            // Power edge ends may be bubbles, which only have indexes in g, so the indexes are
            // looked up there.
            int sourceIdx = g.getIndex(pe.getSource().getID());
            int targetIdx = g.getIndex(pe.getTarget().getID());
            g.addPowerEdge_(sourceIdx, targetIdx);
            g.setConfidence_(sourceIdx, targetIdx, pe.getConfidence());
        }

        // Coordinates are copied last, once every leaf and bubble is registered in g.
        for (Node<IT> node : nodes) {
            g.setXYR(node.getID(), node.getX(), node.getY(), node.getRadius());
        }
        for (Node<IT> bbbl : bubbles) {
            g.setXYR(bbbl.getID(), bbbl.getX(), bbbl.getY(), bbbl.getRadius());
        }

        return g;
    }

    //============================================================
    // Function ID -> Node
    // compatibility to edges functions:
    // analog to the definition over edges via their id's
    // the addition and deletion of strc-nodes is dominated by the value of the corresponding id 
    public boolean setConfidenceValue(IT pNodeID1, IT pNodeID2, double pConfidenceValue)
    {
        // Returns false when either ID is unknown or no matching stored element exists.
        Node<IT> n1 = getNode(pNodeID1);
        if(n1 == null) return false;
        // A null or equal second ID addresses the bubble itself; only a clique's confidence can be
        // set that way.
        if(pNodeID2 == null || pNodeID1.equals(pNodeID2)) { //strc-func
            if(mCliques.contains(n1)) {
                n1.setConfidence(pConfidenceValue);
                return true;
            }
            return false;
        }
        Node<IT> n2 = getNode(pNodeID2);
        if(n2 == null) return false;
        Edge<Node<IT>> edge = new EvEdge<Node<IT>>(n1, n2, pConfidenceValue); 
        // Two leaves address a plain edge; if either end is a bubble, a power edge.
        Set<Edge<Node<IT>>> relevantEdges = ((!n1.hasChildren()) && (!n2.hasChildren())) ? mEdges : mPowerEdges;
        int sizeBefore = relevantEdges.size();
        // Remove then add swaps the stored object for the new one carrying the new confidence,
        // since adding an element already present to a Set leaves the old one in place.
        relevantEdges.remove(edge);
        int sizeAfter = relevantEdges.size(); 
        // Nothing removed means no such edge, and nothing is added.
        if(sizeAfter >= sizeBefore) return false;
        relevantEdges.add(edge);
        // The index entries are swapped the same way so that both ends point to the new object.
        mNodeToAdjEdgesMap.remove(n1, edge);
        mNodeToAdjEdgesMap.remove(n2, edge);
        mNodeToAdjEdgesMap.add(n1, edge);
        mNodeToAdjEdgesMap.add(n2, edge);
        return true;
    }
    
    //--------------------
    //Restoring
    protected Set<Edge<Node<IT>>> getUnderlyingEdges(Edge<Node<IT>> pPowerEdge) {
        // Expands a power edge to leaf pairs; clique self-loops use the single-node overload
        // instead.
        return getUnderlyingEdges(pPowerEdge.getSource(), pPowerEdge.getTarget());
    }
    /**
     * Splits the source down to leaves first, then the target. Example: source B={a,b} and leaf
     * target c give a–c and b–c; if c were a bubble {c1,c2}, each of a and b would pair with c1
     * and c2.
     */
    private Set<Edge<Node<IT>>> getUnderlyingEdges(Node<IT> pSource, Node<IT> pTarget) {
        Set<Edge<Node<IT>>> edges = new WizSet<Edge<Node<IT>>>() ;
        if(pSource.hasChildren()) {
            for(Node<IT> n: pSource.getChildren()) {
                edges.addAll(getUnderlyingEdges(n, pTarget));
            }
            return edges;
        } else if(pTarget.hasChildren()) {
            for(Node<IT> n: pTarget.getChildren()) {
                edges.addAll(getUnderlyingEdges(pSource, n));
            }
            return edges;
        } else { //is not a power edge any more
            edges.add(new EvEdge<Node<IT>>(pSource, pTarget));
            return edges;
        }
    }
    
    /**
     * Builds each unordered pair of distinct leaves twice, once per order; a clique over a, b and
     * c produces a–b, b–a and so on.
     */
    protected Set<Edge<Node<IT>>> getUnderlyingEdges(Node<IT> pCliquePowerNode) {
        Set<Edge<Node<IT>>> edges = new WizSet<Edge<Node<IT>>>() ;
        Set<Node<IT>> leafs = getLeafDescendants(pCliquePowerNode) ;
        for(Node<IT> n1 : leafs) for(Node<IT> n2 : leafs) {
                          if(! n1.equals(n2)) edges.add(new EvEdge<Node<IT>>(n1, n2));
                      } 
        return edges ;
    }
    
    //---
    protected boolean isPowerEdge(Node<IT> pSource, Node<IT> pTarget) { //handles selfloops (pSource==pTarget)
        // With equal ends this is true only for a bubble, which is how a self-loop marks a clique.
        return pSource.hasChildren() || pTarget.hasChildren() ;
    }
    private boolean isPowerEdge(SimpleEdge<Node<IT>> pEdge) { //handles selfloops (pSource==pTarget)
        // Same test for an edge object.
        return pEdge.getSource().hasChildren() || pEdge.getTarget().hasChildren() ;
    }
    
    //============================================================
    //--------------------
    //A hierarchie
    private Node<IT> buildPowerNodeInHierarchy(IT pPowernodeID, Set<Node<IT>> pChildren)
    {
        // Finds the lowest ancestor shared by all children and inserts the new bubble under it;
        // each child is represented by its ancestor just below that shared one, so a whole
        // intermediate bubble moves in, including its children not listed in pChildren.
        Node<IT> newPowerNode = new EvNode<IT>(pPowernodeID, pChildren);
        //--
        Node<IT> superParent = null ;
        // Starts as the first child's parent chain from nearest to top, with null added as the
        // top-level marker.
        ArrayList<Node<IT>> ancestors = new ArrayList<Node<IT>>() ;
        //ancestors containing the parents of the cur considered child
        boolean firstElement = true ;
        for (Node<IT> curChild : pChildren) {
            if(firstElement) {
                firstElement = false ;  //toggle
                //insert parents in ancestors
                Node<IT> curParent = curChild.getParent();
                while(curParent != null) {
                    ancestors.add(curParent) ;
                    curParent = curParent.getParent() ;
                }
                ancestors.add(null) ;  //test-extension for restriction (!nodes are natural MultiEC's)
            } else {
                Node<IT> curParent = curChild.getParent();
                // Each further child climbs until it meets a node in the list; null is in the
                // list, so the climb always ends.
                while(curParent != null && ancestors.indexOf(curParent) == -1) {      //-1 = not found
                    curParent = curParent.getParent() ;
                }
                //drop the ancestors below the common one
                while(curParent != ancestors.get(0)) {
                    ancestors.remove(0);
                    if(ancestors.size() == 0) {
                        System.err.println(curParent + "<EE> Bubbles which crosses other bubbles can't be created!");
                        return null;
                    }
                }
            }
        }
        superParent = ancestors.get(0) ;    //top node
        //jetzt sind alle Eltern gleich
        //rename Eltern
        Set<Node<IT>> elemsToReplace = new WizSet<Node<IT>>();
        // Continuing the example, a is replaced by P and b stays b, so the new bubble gets {P, b};
        // the set collapses children that share the same representative.
        for (Node<IT> curChild : pChildren) {
            Node<IT> curElem = curChild ;
            while (curElem.getParent()!=null && curElem.getParent().equals(superParent) == false) 
                curElem = curElem.getParent();
            if(superParent != null) superParent.remChild(curElem); //anything else is an error
            elemsToReplace.add(curElem);
        }
        //ersetze und erstelle in hierarchie
        for (Node<IT> curElem : elemsToReplace) {
            // Reparented only after every representative has been found, since the climb above
            // reads the old parent links.
            curElem.setParent(newPowerNode);
        }
        newPowerNode.setChildren(elemsToReplace);
        //connect
        newPowerNode.setParent(superParent); //including root=null
        if(superParent != null) superParent.addChild(newPowerNode);
        //return
        return newPowerNode;
    }
    
    /**
     * The children move up to the removed bubble's parent, or to top level when it had none; the
     * bubble keeps its own child set.
     */
    private void remPowerNodeFromHierarchy(Node<IT> pPowerNode)
    {
        Node<IT> parent = pPowerNode.getParent() ;
        if(parent != null) parent.remChild(pPowerNode) ;
        //---
        Set<Node<IT>> oldChildren = pPowerNode.getChildren() ;
        if(oldChildren != null) {
            for(Node<IT> n : oldChildren) {
                n.setParent(parent) ;
                if(parent != null) {
                    parent.addChild(n) ;
                }
            }
        }
    }
    
    //--------------------
    //Optimization Cliques
    private boolean isClique(Set<Node<IT>> pNodes)
    {
        //sub power nodes must be cliques themselves
        for(Node<IT> n: pNodes) {
            // A child bubble must itself be a registered clique, otherwise the links among its own
            // leaves are not known.
            if(n.hasChildren() && ! mCliques.contains(n)) {
                return false;
            }
        }
        //every node must be connected to all of its siblings
        for(Node<IT> n1: pNodes) {
            // A copy, because checkNextGeneration_isClique removes entries from the set it
            // receives.
            Set<Node<IT>> siblings = Tools.getCopyAsSet(pNodes);
            siblings.remove(n1);
            // Neighbours of n1 are its direct ones plus those shared by all of its descendants,
            // which covers a child bubble joined through power edges below it.
            Set<Node<IT>> directNeighbors = getDirectNeighbors(n1);
            directNeighbors.addAll(getCommonNeighborsOfDescendants(n1));
            if(!checkNextGeneration_isClique(directNeighbors, siblings)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Each essential node not directly covered must be a bubble whose children are all covered,
     * checked recursively; an uncovered leaf fails. Example: siblings {b, C={x,y}} with neighbours
     * {b, x, y}: C is not listed, but its children x and y are, so the check passes.
     */
    private boolean checkNextGeneration_isClique(Set<Node<IT>> pDirectNeighbors, Set<Node<IT>> pEssentialNeighbors)
    {
        pEssentialNeighbors.removeAll(pDirectNeighbors);
        for(Node<IT> en : pEssentialNeighbors) {
            if(! en.hasChildren()) {
                return false;
            }
            if(! checkNextGeneration_isClique(pDirectNeighbors, Tools.getCopyAsSet(en.getChildren()))) {
                return false;
            }
        }
        return true;
    }
    
    //----. . .
    private boolean isBiclique(Node<IT> pNode1, Node<IT> pNode2)
    {
        // One-directional test: every leaf under pNode2, or pNode2 itself when it is a leaf, must
        // be among pNode1's neighbours expanded to leaves.
        Set<Node<IT>> directNeighbors = getDirectNeighbors(pNode1);
        directNeighbors.addAll(getCommonNeighborsOfDescendants(pNode1));
        Set<Node<IT>> neighbors = new WizSet<Node<IT>>();
        for(Node<IT> dn : directNeighbors) {
            if(dn.hasChildren()) {
                neighbors.addAll(dn.getLeafDescendants());
            } else {
                neighbors.add(dn);
            }
        }
        Set<Node<IT>> otherside = pNode2.getLeafDescendants();
        // A leaf has no leaf descendants, so it stands for itself.
        if(otherside.isEmpty()) otherside.add(pNode2);
        otherside.removeAll(neighbors);
        return otherside.isEmpty();
    }
    
    //-x-. . .
    private Edge<Node<IT>> getInterlockingPowerEdge(Edge<Node<IT>> pPowerEdge)
    {
        // Linear scan of all power edges; the first crossing one is returned.
        for(Edge<Node<IT>> pe : mPowerEdges) {
            if(areInterlocking(pe, pPowerEdge)) {
                return pe ;
            }
        }
        return null ;
    }

    private boolean areInterlocking(Edge<Node<IT>> pPowerEdge1, Edge<Node<IT>> pPowerEdge2)
    {
        // Two power edges cross when an end of the first contains an end of the second while the
        // second's other end contains the first's other end. Example: P–y and x–Q with x inside P
        // and y inside Q match the first clause.
        Node<IT> n1S = pPowerEdge1.getSource(), n1T = pPowerEdge1.getTarget();
        Node<IT> n2S = pPowerEdge2.getSource(), n2T = pPowerEdge2.getTarget();
        if(
           (n1S.hasDescendant(n2S) && n2T.hasDescendant(n1T)) ||
           (n1S.hasDescendant(n2T) && n2S.hasDescendant(n1T)) ||
           (n1T.hasDescendant(n2S) && n2T.hasDescendant(n1S)) ||
           (n1T.hasDescendant(n2T) && n2S.hasDescendant(n1S))
           ) {
            return true;
        } else {
            return false;
        }
    }
    
    //--
    private Set<Node<IT>> getDirectNeighbors(Node<IT> pNode)
    {
        // Other ends of plain and power edges attached to this exact node, without climbing to
        // ancestors or expanding bubbles.
        Set<Node<IT>> neighbors = new WizSet<Node<IT>>();
        Set<Edge<Node<IT>>> adjedges = mNodeToAdjEdgesMap.get(pNode);
        if(adjedges != null) {
            for(Edge<Node<IT>> e : adjedges) {
                neighbors.add(e.getOtherNode(pNode)) ;
            }
            return neighbors;
        }
        return neighbors;
    }
    
    /**
     * Nodes adjacent to every child of pNode, directly or through that child's own descendants,
     * intersected across children; a node without children gives an empty set. Example: children a
     * and b with a–x, b–x and a–y give {x}.
     */
    private Set<Node<IT>> getCommonNeighborsOfDescendants(Node<IT> pNode)
    {
        Set<Node<IT>> neighbors = new WizSet<Node<IT>>() ;
        boolean firstChild = true ;
        Set<Node<IT>> children = pNode.getChildren() ;
        if(children != null) {
            for(Node<IT> c : children) {
                if(firstChild) {
                    firstChild = false ;
                    neighbors.addAll(getDirectNeighbors(c)) ;
                    neighbors.addAll(getCommonNeighborsOfDescendants(c)) ;
                    //In this moment neighbors == essential neighbors:
                    neighbors = new EvNode<IT>(neighbors).getAllDescendants() ;
                } else {
                    // Each later child's neighbours are expanded the same way before intersecting,
                    // so a power edge to a bubble counts as reaching the nodes inside it.
                    Set<Node<IT>> curNeighbors = getDirectNeighbors(c);
                    curNeighbors.addAll(getCommonNeighborsOfDescendants(c)) ;
                    //Also nn's are important to the round of the following iteration
                    //Therefor they needs to be transformed to leafs
                    curNeighbors = new EvNode<IT>(curNeighbors).getAllDescendants() ;
                    neighbors.retainAll(curNeighbors) ;
                }
            }
            return neighbors;
        }
        return neighbors;
    }
    
    //--------------------
    //Manage Power Edges
    private EvGraphManipulationResult addClique(Node<IT> pNode, boolean pCheckClique)
    {
        // An enclosing clique already covers this bubble: success with reason PartOfAPoweredge,
        // and nothing changes.
        if(belongsToClique(pNode) != null) return new EvGraphManipulationResult(true, AddingReflexivePowerEdge, PartOfAPoweredge);
        Set<Node<IT>> children = pNode.getChildren();
        // A leaf cannot be a clique.
        if(children == null || children.isEmpty()) {
            return new EvGraphManipulationResult(false, AddingReflexivePowerEdge, NotAPowernode);
        }
        // The check is skipped when the caller restores or re-adds a known clique.
        if(pCheckClique && !isClique(children)) {
            return new EvGraphManipulationResult(false, AddingReflexivePowerEdge, NotAClique);
        }
        mCliques.add(pNode) ;
        //if any child is a clique itselfe and in mCliques it is replaced by the outer one
        for(Node<IT> c : children) {
            // Only direct children are dropped, since the outer clique implies their links.
            mCliques.remove(c);
        }
        //remove old edges
        removeEdgesOfClique(children) ;
        // The result is returned, not stored; mManiRes may instead hold the outcome of the last
        // edge removal done above.
        return new EvGraphManipulationResult(AddingReflexivePowerEdge);
    }

    private boolean deconstructClique(Node<IT> pClique, boolean pRestoreSubEdges)
    {
        // Finds the nearest clique at or above pClique.
        Node<IT> superClique = pClique;
        while(superClique != null && !mCliques.contains(superClique)) {
            superClique = superClique.getParent();
        }
        if(superClique != null && mCliques.contains(superClique)) {
            // Its child bubbles become cliques so the links inside them are kept.
            mCliques.remove(superClique) ;
            Set<Node<IT>> children = superClique.getChildren();
            //child power nodes become cliques themselves
            for(Node<IT> c : children) {
                if(c.hasChildren()) mCliques.add(c) ;
            }
            // Edges among the children are restored if asked, and always when the clique found is
            // an ancestor, since only pClique is meant to go; the recursion then removes pClique
            // itself. Example: C inside clique A: A is removed, its children are relinked with C
            // marked a clique, then C is removed on the second pass.
            if(pRestoreSubEdges || superClique != pClique) restoreEdgesOfClique(children);
            if(superClique != pClique) deconstructClique(pClique, pRestoreSubEdges);
            return true;
        } else {
            return false;
        }
    }
    
    private void removeEdgesOfClique(Set<Node<IT>> pNodes) //not only the clique itselfe but the related edges between the descendants
    {
        //not pNodes.getLeafDescendants() but both sets of descendants remainde in the clique structure!
        Set<Node<IT>> descendants = new WizSet<Node<IT>>();
        // Pairs are taken among children and all their descendants, inner bubbles included, so
        // power edges between them are removed too; such pairs go through remPowerEdge.
        descendants.addAll(pNodes);
        for(Node<IT> n : pNodes) {
            descendants.addAll(n.getAllDescendants());
        }
        for(Node<IT> d1 : descendants) {
            for(Node<IT> d2 : descendants) {
                if(! d1.equals(d2)) {
                    remEdge(d1, d2) ;
                }
            }
        }
    }

    private void restoreEdgesOfClique(Set<Node<IT>> pNodes)
    {
        // Growing a second set visits each unordered pair once. Example: {a, b, C} adds b–a, then
        // C–a and C–b as power edges, then marks C a clique.
        Set<Node<IT>> secondSet = new WizSet<Node<IT>>();
        for(Node<IT> n1 : pNodes) {
            for(Node<IT> n2 : secondSet) {
                // Restored edges get confidence 1.0; a pair with a bubble end becomes a power edge
                // through addEdge without the biclique check.
                addEdge(n1, n2, 1.0);
            }
            secondSet.add(n1);
            //child power nodes are kept as cliques
            if(n1.hasChildren()) {
                // Re-marked without the clique check, since its inside was a clique before.
                addClique(n1, false);
            }
        }
    }
    
    //--------------------
    //Manage Edges
    private void removeEdgesOfPowerEdge(EvEdge<Node<IT>> pPowerEdge)
    {
        // Both ends plus their descendants; every cross pair except the power edge itself is
        // removed, whether plain or power edge.
        Set<Node<IT>> descendantsS = getDescendants(pPowerEdge.getSource()) ;
        descendantsS.add(pPowerEdge.getSource()) ;
        Set<Node<IT>> descendantsT = getDescendants(pPowerEdge.getTarget()) ;
        descendantsT.add(pPowerEdge.getTarget());
        for(Node<IT> d1 : descendantsS) {
            for(Node<IT> d2 : descendantsT) {
                //the original edge between the two nodes is kept
                if(!(d1.equals(pPowerEdge.getSource()) && d2.equals(pPowerEdge.getTarget()))) { 
                    remEdge(d1, d2) ;
                }
            }
        }
    }

    private void restoreEdgesOfPowerEdge(Edge<Node<IT>> pPowerEdge)
    {
        // Restores one level down only: child to child when both ends are bubbles, otherwise the
        // bubble's children to the other end. Confidence is 1.0, so earlier values are not carried
        // over.
        Set<Node<IT>> childrenS = pPowerEdge.getSource().getChildren();
        Set<Node<IT>> childrenT = pPowerEdge.getTarget().getChildren();
        if(childrenS != null && !(childrenS.isEmpty()) && childrenT != null && !(childrenT.isEmpty())) {
            for( Node<IT> cS : childrenS) {
                for(Node<IT> cT: childrenT) {
                    addEdge(cS, cT, 1.0);
                }
            }
        } else if(childrenS != null && !(childrenS.isEmpty())) {
            for( Node<IT> cS : childrenS) {
                addEdge(cS, pPowerEdge.getTarget(), 1.0);
            }
        } else if(childrenT != null && !(childrenT.isEmpty())) {
            for(Node<IT> cT: childrenT) {
                addEdge(pPowerEdge.getSource(), cT, 1.0);
            }
        }
    }
    
    //--------------------
    //Do one of the three exist?
    private Edge<Node<IT>> belongsToPowerEdge(SimpleEdge<Node<IT>> pEdge) {
        // Used for edges given as objects.
        return belongsToPowerEdge(pEdge.getSource(), pEdge.getTarget());
    }
    /**
     * Climbs only the source's ancestors; at each level a power edge whose other end is pTarget or
     * contains it is returned, which also covers power edges at the target's ancestors.
     * getPowerEdges returns null for an unknown node, which ends the search.
     */
    private Edge<Node<IT>> belongsToPowerEdge(Node<IT> pSource, Node<IT> pTarget) //includes selfloop!
    {
        Set<Edge<Node<IT>>> adjPoweredgesS = getPowerEdges(pSource);
        if(adjPoweredgesS == null) return null;
        for(Edge<Node<IT>> pe: adjPoweredgesS) {
            if(pe.getOtherNode(pSource).hasDescendant(pTarget)
               || pe.getOtherNode(pSource).equals(pTarget)) {
                return pe;
            }
        }
        //else recursiv call
        Node<IT> parentS = pSource.getParent() ;
        return (parentS != null) ? belongsToPowerEdge(parentS, pTarget) : null ;
    }
    
    private Node<IT> belongsToClique(SimpleEdge<Node<IT>> pEdge) {
        // Used for edges given as objects.
        return belongsToClique(pEdge.getSource(), pEdge.getTarget());
    }
    private Node<IT> belongsToClique(Node<IT> pSource, Node<IT> pTarget)
    {
        // Only the nearest clique above pSource is considered; it is returned only if pTarget lies
        // under it.
        Node<IT> parentS = pSource.getParent() ;
        return (parentS == null) ? null : !mCliques.contains(parentS) ? 
                belongsToClique(parentS, pTarget) : (getDescendants(parentS).contains(pTarget)) ? parentS : null ;
    }

    private Node<IT> belongsToClique(Node<IT> pNode)
    {
        // The node itself is never tested; only its strict ancestors are.
        Node<IT> p = pNode.getParent() ;
        while(p != null && !mCliques.contains(p)) {
            p = p.getParent() ;
        }
        return (p != null && mCliques.contains(p)) ? p : null ;
    }
    
    
    //============================================================
    //============================================================

}
/* ---------------------------------------------------------------------- */
