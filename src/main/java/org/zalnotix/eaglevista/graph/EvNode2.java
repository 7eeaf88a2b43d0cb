/*
 * The same id-based tree node as EvNode, with a parent link, a child set, layout values and a
 * confidence, and with identical recursive descendant and leaf queries. Its layout values are
 * plain double fields, read and written without locking. Parent and child links are kept
 * separately, and equality and hashing depend on the id alone.
 */
package org.zalnotix.eaglevista.graph;

import java.util.Collections;
import java.util.Set;

import javolution.util.FastSet;

import org.zalnotix.wiz.labeling.AbstractLabelable;
import org.zalnotix.wiz.structures.WizSet;

public class EvNode2<IDT> extends AbstractLabelable implements Node<IDT> {

	/**
	 * Null when the node is built only from a set of children.
	 */
	private IDT mIdentifier;
	private Node<IDT> mParent;
	private Set<Node<IDT>> mChildren;
	
	//TODO zukunftig in GraphElement auslagern, wenn notwendig
	private double 	mX;
	private double 	mY;
	private double 	mR;
	private double 	mM;
	private double mConfidence;
	
	
	/**
	 * 
	 * @param pNodeName
	 *            The id of the new node.
	 * 
	 */
	public EvNode2(IDT pNodeName) {
		mIdentifier = pNodeName;
		mParent = null;
		mChildren = new FastSet<Node<IDT>>();
		
		
		mX = 0.0d;					//TODO zukunftig in GraphElement auslagern, wenn notwendig
		mY = 0.0d;
		// Starts at the origin with radius 20, mass 1 and confidence 1.
		mR = 20.0d;
		mM = 1.0d;
		mConfidence = 1.0d;
	}

	/**
	 * 
	 * @param pNodeName
	 *            The id of the new node.
	 * @param pChildren
	 *            A Set of the children of that node.
	 */
	public EvNode2(IDT pNodeName, Set<Node<IDT>> pChildren) {
		this(pNodeName);
		if(pChildren != null)
			mChildren.addAll(pChildren);
	}

	/**
	 * 
	 * @param pChildren
	 *            A Set of the children of that (anonymous) node.
	 */
	public EvNode2(Set<Node<IDT>> pChildren) {
		this(null, pChildren);
	}

	@SuppressWarnings("unchecked")
	public boolean equals(Object pOther) {
		
		if (pOther == this) return true;
		if(pOther == null) return false;
		Node<IDT> other = (Node<IDT>)pOther;
		// A null-id node equals only itself, and its hash is the identity hash, which keeps the
		// two consistent.
		return mIdentifier != null && mIdentifier.equals(other.getID());
		
	}
	
	public int hashCode() {
		return mIdentifier == null ? System.identityHashCode(this) : mIdentifier.hashCode();
	}
	
	public String toString() {
		return String.valueOf(mIdentifier);
	}
	
	public IDT getID() {
		return mIdentifier;
	}
	
	public boolean hasParent() {
		if ( mParent!= null)
			return true;
		return false;
	}
	
	
	public Node<IDT> getParent() {
		return mParent;
	}
	
	public boolean hasChildren() {
		if ( mChildren.size() > 0)
			return true;
		return false;
	}
	
	
	public Set<Node<IDT>> getChildren() {
		// Callers get a read-only view that still follows later addChild and remChild calls.
		return Collections.unmodifiableSet(mChildren);
	}
	
	/**
	 * Each child is added after its own subtree; a child a with children b and c yields {a,b,c}.
	 */
	public Set<Node<IDT>> getAllDescendants() {
		Set<Node<IDT>> descendants = new WizSet<Node<IDT>>();
		for (Node<IDT> c : mChildren) {
			if ( c.hasChildren()) {
				descendants.addAll(c.getAllDescendants());
			}
			descendants.add(c);
		}
		return descendants;
	}
	
	/**
	 * Inner nodes are skipped and only childless ones are collected, so that tree yields {b,c}.
	 */
	public Set<Node<IDT>> getLeafDescendants() {
		Set<Node<IDT>> descendants = new WizSet<Node<IDT>>();
		for (Node<IDT> c : mChildren) {
			if ( c.hasChildren()) {
				descendants.addAll(c.getLeafDescendants());
			} else {
				descendants.add(c);
			}
		}
		return descendants;
	}
	
	public Set<Node<IDT>> getLeafs() {
		if ( mChildren.isEmpty()) {
			// A childless node returns a one-element set that holds itself.
			return new WizSet<Node<IDT>>(this);
		}else {
			return getLeafDescendants();
		}
	}
	public int numberOfLeafs() {
		int ret = numberOfLeafDescendants();
		// Zero leaf descendants means this node is its own single leaf, giving 1.
		return (ret == 0 ? 1 : ret);
	}
	
	public int numberOfChildren() {
		return mChildren.size();
	}
	
	/**
	 * Adds one per child plus that child's own count, so the example tree gives 3.
	 */
	public int numberOfDescendants() {
		int ret = 0;
		for (Node<IDT> c : mChildren) {
			if ( c.hasChildren()) {
				ret += c.numberOfDescendants();
			}	
			ret ++;
		}
		return ret;
	}
	

	public int numberOfLeafDescendants() {
		int ret = 0;
		for (Node<IDT> c : mChildren) {
			if ( c.hasChildren()) {
				ret += c.numberOfLeafDescendants();
			}else {
				ret ++;
			}
		}
		return ret;
	}
	

	public boolean hasChild(Node<IDT> pNode) {
		return mChildren.contains(pNode);
	}
	
	/**
	 * Checks the direct children first, then searches each subtree in turn.
	 */
	public boolean hasDescendant(Node<IDT> pNode) {
		if(hasChild(pNode)) return true;
		for(Node<IDT> n : mChildren) {
			if(n.hasDescendant(pNode)) return true;
		}
		return false;
	}
	
	public Set<Node<IDT>> getSiblings() {
		if ( hasParent()) {
			// The result includes this node, since it belongs to its parent's children.
			return getParent().getChildren();
		}else {
			return null;
		}
	}
	
	
	public void setParent(Node<IDT> pElem) {
		mParent = pElem;
	}
	
	public void setChildren(Set<Node<IDT>> pChildren) {
		// Stores the given set itself rather than a copy; null becomes an empty set.
		mChildren = (pChildren == null ? new FastSet<Node<IDT>>() : pChildren);
	}
	
	public boolean addChild(Node<IDT> pElem) {
		 return mChildren.add(pElem);
	}
	
	public boolean remChild(Node<IDT> pElem) {
		 return mChildren.remove(pElem);
	}
	
	public double getConfidence() {
		return mConfidence;
	}
	
	public void setConfidence(double pConfidenceValue) {
		mConfidence = pConfidenceValue;
	}
	
	public double getX() {
		return mX;
	}

	public double getY() {
		return mY;
	}

	public double getRadius() {
		return mR;
	}

	public double getMass() {
		return mM;
	}

	public void setX(double pX) {
		mX = pX;
	}

	public void setY(double pY) {
		mY = pY;
	}

	public void setRadius(double pR) {
		mR = pR;
	}

	public void setMass(double pM) {
		mM = pM;
	}

}
