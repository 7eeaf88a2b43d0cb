/*
 * Describes a node in a hierarchy with one parent, a set of children, derived sets of descendants,
 * leafs and siblings, and a radius and x/y position for drawing.
 */
package org.zalnotix.eaglevista.graph;

import java.util.Set;

import org.zalnotix.wiz.labeling.LabelableElement;

/**
 * Interface for hierarchical nodes with a parent, children, a radius and coordinates.
 */
public interface Node<IT> extends SimpleNode<IT>, LabelableElement{

	public Node<IT> getParent();
	public Set<Node<IT>> getChildren();
	public Set<Node<IT>> getAllDescendants();
	public Set<Node<IT>> getLeafDescendants();
	public Set<Node<IT>> getLeafs();
	
	
	public boolean hasDescendant(Node<IT> node);
	public boolean hasChild(Node<IT> node);
	public Set<Node<IT>> getSiblings();
	
	/**
	 * setParent and addChild are separate calls, so the interface alone does not keep both
	 * directions of a link in step.
	 */
	public void setParent(Node<IT> parent);
	public void setChildren(Set<Node<IT>> children);
	public boolean addChild(Node<IT> child);
	public boolean remChild(Node<IT> child);
	
	
	
	public double getRadius();
	public double getX();
	public double getY();
	
	public void setRadius(double radius);
	public void setX(double x);
	public void setY(double y);
	
}
