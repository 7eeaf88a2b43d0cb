/*
 * Declares access to a graph whose nodes are int indices, covering plain nodes, power nodes with
 * parent and child queries, bubbles, and ordinary, non-power, power and reflexive power edges.
 * Callers turn their own identifier type IT into an index with getIndex and back with getID_. They
 * then pass that index to the per-node queries for hierarchy, edges, neighbours, components,
 * confidences and layout coordinates. Most index-taking methods end in an underscore and declare
 * an index exception. Those exceptions are unchecked, so the throws clauses only document the
 * contract and force no catch blocks.
 */
package org.zalnotix.eaglevista.graph;

import java.util.Iterator;
import java.util.Set;

import org.zalnotix.wiz.structures.SparseMatrix.SparseMatrixCell;
import org.zalnotix.wiz.structures.SparseMatrix.SparseMatrixIterator;

/**
 * The {@code IntGraphAccess} interface provides the fundamental methods for accessing
 * an integer based extended powergraph structure.
 * The identifier type IT is used to identify domain nodes on interface level.
 */
public interface IntGraphAccess<IT> {


	public String getSource();
	public StringBuilder getDescription();	
	
	
	public int getNumberOfNodes();
	public int getNumberOfAllNodes();
	public int getNumberOfBubbles();
	public int[] getBubbles_();

	public int getNumberOfPowerNodes();
	/**
	 * The hierarchy queries from here on declare IndexOutOfBoundsException for a node index
	 * outside the graph's range.
	 */
	public boolean isPowerNode_(int node) throws IndexOutOfBoundsException;
	public int[] getPowerNodes_();	
	
	public int getDepth_(int node, boolean overallMax);
	public int getFirstCommonAncestor_(int[] nodes);
	public int[] getConnectedLeafSet_(int[] nodes);

	public boolean hasParent_(int node) throws IndexOutOfBoundsException;
	
	public int getParent_(int node) throws IndexOutOfBoundsException;
	public boolean hasChildren_(int node) throws IndexOutOfBoundsException;
	public int getNumberOfChildren_(int node) throws IndexOutOfBoundsException;
	public int[] getChildren_(int node) throws IndexOutOfBoundsException;
	public int getNumberOfDescendants_(int node) throws IndexOutOfBoundsException;
	public int[] getDescendants_(int pNode) throws IndexOutOfBoundsException;
	public int getNumberOfLeafDescendants_(int node) throws IndexOutOfBoundsException;
	public int[] getLeafDescendants_(int pNode) throws IndexOutOfBoundsException;
	public int getNumberOfLeafs_(int node) throws IndexOutOfBoundsException;
	public int[] getLeafs_(int pNode) throws IndexOutOfBoundsException;

	public int getNumberOfEdges();
	/**
	 * Edges can be read as a Set of Edge objects or through a SparseMatrixIterator. Membership can
	 * be tested with either a SimpleEdge or a source/target pair of indices.
	 */
	public Set<Edge<Integer>> getEdges_();
	public SparseMatrixIterator getEdgeIterator_();
	public boolean containsEdge_(SimpleEdge<Integer> edge) throws IndexOutOfBoundsException;
	public boolean containsEdge_(int source, int target) throws IndexOutOfBoundsException;
	
	public int getNumberOfNonPowerEdges();
	public Set<Edge<Integer>> getNonPowerEdges_();
	public SparseMatrixIterator getNonPowerEdgeIterator_();
	/**
	 * This overload is scoped to a single node index pNode. The iterator form returns plain
	 * SparseMatrixCell entries instead of building a Set.
	 */
	public Set<Edge<Integer>> getNonPowerEdges_(int pNode) throws IndexOutOfBoundsException;
	public Iterator<SparseMatrixCell> getNonPowerEdgeIterator_(int pNode) throws IndexOutOfBoundsException;
	public boolean containsNonPowerEdge_(SimpleEdge<Integer> edge) throws IndexOutOfBoundsException;
	public boolean containsNonPowerEdge_(int source, int target) throws IndexOutOfBoundsException;

	
	public int getNumberOfPowerEdges();
	public Set<Edge<Integer>> getPowerEdges_();
	/**
	 * Returns a jagged int[][] instead of Edge objects. Unlike its neighbours, it has no trailing
	 * underscore and declares no exception.
	 */
	public int[][] getPowerEdgeList();
	public Set<Edge<Integer>> getPowerEdges_(int node) throws IndexOutOfBoundsException;
	public Set<Integer> getPowerEdgeNeighbors_(int node) throws IndexOutOfBoundsException;
	public boolean containsPowerEdge_(SimpleEdge<Integer> edge) throws IndexOutOfBoundsException;
	public boolean containsPowerEdge_(int source, int target) throws IndexOutOfBoundsException;

	public int getNumberOfReflexivePowerEdges();
	public Set<Integer> getReflexivePowerEdges_();
	
	public Set<Integer> getCliques_();
	public boolean isClique_(int node);
	
	public boolean containsReflexivePowerEdge_(int node);
	
	public int getNumberOfNeighbors_(int node) throws IndexOutOfBoundsException;
	public Set<Integer> getNeighbors_(int node);
	public Iterator<SparseMatrixCell> getNeighborsIterator_(int node) throws IndexOutOfBoundsException;
	
	public int[][] getNeighborhood_();
	/**
	 * Returns a raw Object[], so callers must cast its elements and depend on the element types
	 * each implementation puts there.
	 */
	public Object[] getNeighborhoodWithConfidences_();
	
	public Set<Edge<Integer>> getPGEdges_(int node) throws IndexOutOfBoundsException;
	public Set<Integer> getPGNeighbors_(int node) throws IndexOutOfBoundsException;

	public int getNumberOfConnectedComponents();
	public int[][] getConnectedComponents();
	public int[] getComponentAssignments();
	
	public NodeFactory<IT> getPowernodeFactory();
	/**
	 * Returns a boxed Integer. Unboxing it into an int throws NullPointerException if an
	 * implementation returns null.
	 */
	public Integer getIndex(IT id);
	public IT getID_(int index) throws IndexOutOfBoundsException;

	/**
	 * Confidence can be set per edge (source, target) and per node. Only the edge setter returns a
	 * boolean result.
	 */
	public boolean setConfidence_(int source, int target, double confidence) throws ArrayIndexOutOfBoundsException;
	public double getConfidence_(int source, int target) throws ArrayIndexOutOfBoundsException;
	
	public void setConfidence_(int node, double con) throws ArrayIndexOutOfBoundsException;
	public double getConfidence_(int node) throws ArrayIndexOutOfBoundsException;
	
	/**
	 * Coordinates are switched on or off for the whole graph. The methods below address a node's
	 * x, y and radius r one at a time or as xy and xyr arrays.
	 */
	public void setCoordinatesEnabled(boolean enabled);
	public boolean getCoordinatesEnabled();
	
	public void setX_(int node, double x) throws ArrayIndexOutOfBoundsException;
	public void setY_(int node, double y) throws ArrayIndexOutOfBoundsException;
	public void setXY_(int node, double x, double y) throws ArrayIndexOutOfBoundsException;
	public void setXY_(int node, double[] xy) throws ArrayIndexOutOfBoundsException;	
	public void setR_(int node, double r) throws ArrayIndexOutOfBoundsException;
	public void setXYR_(int node, double x, double y, double r) throws ArrayIndexOutOfBoundsException;
	public void setXYR_(int node, double[] xyr) throws ArrayIndexOutOfBoundsException;
	
	public double getX_(int node) throws ArrayIndexOutOfBoundsException;
	public double getY_(int node) throws ArrayIndexOutOfBoundsException;
	public double[] getXY_(int node) throws ArrayIndexOutOfBoundsException;
	public double getR_(int node) throws ArrayIndexOutOfBoundsException;
	public double[] getXYR_(int node) throws ArrayIndexOutOfBoundsException;

}
