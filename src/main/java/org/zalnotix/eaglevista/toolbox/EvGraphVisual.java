package org.zalnotix.eaglevista.toolbox;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.zalnotix.eaglevista.graph.IntGraphAccess;
import org.zalnotix.eaglevista.graph.Node;
import org.zalnotix.eaglevista.graph.OogGraph;
import org.zalnotix.eaglevista.graph.OogPGArranger;
import org.zalnotix.eaglevista.graph.SimplePowerGraph;
import org.zalnotix.eaglevista.io.GraphFileReader1;
import org.zalnotix.eaglevista.io.GraphFileReader3;
import org.zalnotix.wiz.toolbox.StaticVoidMainTools;

/**
 * Collection of static utility functions for graph and power graph visualization.
 */
public class EvGraphVisual
	{
	
	/**
	 * Mean of a half-side and the half-diagonal of a square with that half-side, about 1.207.
	 * Example: half-extents rX=4 and rY=2 give a radius of 1.207*4 ≈ 4.83.
	 */
	private static final double R_FACTOR=0.5*(1.0+Math.sqrt(2.0));
	
	/** Calculates radius and position of the specified {@link IntGraphAccess} node. */
	public static void initRadiusAndPosition(final IntGraphAccess<?> pGraph,final int pNode)
		{
		if (pGraph.hasChildren_(pNode))
			{
			//Get the boundary box of the node as tight as possible using the positions of the children.
			double minX=Double.POSITIVE_INFINITY;
			double maxX=Double.NEGATIVE_INFINITY;
			double minY=Double.POSITIVE_INFINITY;
			double maxY=Double.NEGATIVE_INFINITY;
			double x,y;
			double[] xy;
			// Only child centres enter the box; child radii are ignored. A single child gives
			// rX=rY=0, so the parent gets that child's position and radius 0.
			for (int c:pGraph.getChildren_(pNode))
				{	
				xy=pGraph.getXY_(c);
				x=xy[0];						
				if (x>maxX){maxX=x;}
				if (x<minX){minX=x;}						
				y=xy[1];					
				if (y>maxY){maxY=y;}					
				if (y<minY){minY=y;}					
				}//for					
			//Init (x,y,r): Calculate smallest rectangle, and radius to embed it in a circle.
			double rX=0.5*(maxX-minX);
			double rY=0.5*(maxY-minY);
			// Centre is the box midpoint. Example: x in [2,10] and y in [1,5] give centre (6,3)
			// and radius 1.207*4 ≈ 4.83.
			pGraph.setXYR_(pNode,minX+rX,minY+rY,R_FACTOR*Math.max(rX,rY));
			}//if pNode not leaf
		else //leaf node
			{pGraph.setR_(pNode,OogPGArranger.NodeRadius);}
		}
	
	/**
	 * Same computation as the IntGraphAccess variant, on a Node. Here a leaf always gets radius 1,
	 * not OogPGArranger.NodeRadius.
	 */
	public static void initRadiusAndPosition(final Node<?> pNode)
		{
		if (pNode.numberOfChildren()>0)
			{
			//Get the boundary box of the node as tight as possible using the positions of the children.
			double minX=Double.POSITIVE_INFINITY;
			double maxX=Double.NEGATIVE_INFINITY;
			double minY=Double.POSITIVE_INFINITY;
			double maxY=Double.NEGATIVE_INFINITY;
			double x,y;
			for (Node<?> curNode:pNode.getChildren())
				{	
				x=curNode.getX();						
				if (x>maxX){maxX=x;}
				if (x<minX){minX=x;}						
				y=curNode.getY();					
				if (y>maxY){maxY=y;}					
				if (y<minY){minY=y;}					
				}//for					
			//Init (x,y,r): Calculate smallest rectangle, and radius to embed it in a circle.
			double rX=(0.5)*(maxX-minX);
			double rY=(0.5)*(maxY-minY);
			pNode.setX(minX+rX);
			pNode.setY(minY+rY);
			pNode.setRadius(R_FACTOR*Math.max(rX,rY));
			}//if pNode not leaf
		else
			{
			pNode.setRadius(1.); //1 (i. e. diameter is 2), constant value.
			}
		}
	
	/**
	 * Check the layout of a power graph, as in
	 * <blockquote>
	 * 	a) Every relevant descendant of a power node is drawn entirely within the power node's
	 * 		"interior" area (bounded by its radius).
	 * 	<br>b) No two relevant descendants of the same power node are overlapping.
	 * </blockquote>
	 * 
	 * @param pPowerGraph - power graph to be checked
	 * @param pCheckALLbubbles - if <code>false</code>, only power nodes are checked as descendants, otherwise all bubbles
	 * @param pOutput - receives the log messages; if <code>null</code> they are printed to <code>System.out</code>
	 * @return whether the check was passed:
	 * <blockquote><code>false</code>: "improper" layout, at least one condition fails;
	 * <br><code>true</code>: proper layout, both conditions pass.</blockquote>
	 */
	public static boolean checkLayout
			(final IntGraphAccess<?> pPowerGraph,final boolean pCheckALLbubbles,final StringBuffer pOutput)
		{
		return (checkLayout(pPowerGraph,pCheckALLbubbles,true,pOutput));
		}

	/** Variant of {@link #checkLayout(IntGraphAccess, boolean, StringBuffer)}*/
	public static <IT> boolean checkLayout
			(final IntGraphAccess<?> pPowerGraph,final boolean pCheckALLbubbles,final boolean pLog)
		{
		return (checkLayout(pPowerGraph,pCheckALLbubbles,pLog,null));
		}

	private static boolean checkLayout
		(final IntGraphAccess<?> pGraph,final boolean pCheckALLbubbles,final boolean pLog,
		final StringBuffer pOutput)
		{
		boolean result=true;
		Set<Integer> relevantChildren;
		// Indices below getNumberOfNodes() are plain nodes, and the ones from there up to
		// getNumberOfAllNodes() are bubbles. So only bubbles are scanned, and of those only power
		// nodes are checked.
		for (int i=pGraph.getNumberOfNodes();i<pGraph.getNumberOfAllNodes();i++)
			{
			if (pGraph.isPowerNode_(i))
				{
				//Collect
				relevantChildren=getRelevantChildren(pGraph,i,pCheckALLbubbles);
				//Check
				if (!checkLayout(pGraph,i,relevantChildren,pLog,pOutput))
					{
					// With logging on, every failing power node is reported and checking goes on.
					// Without logging, the first failure ends the check.
					if (pLog)
						{
						result=false;
						}
					else
						{
						return false;
						}
					}
				}
			}
		return result;
		}
	
	/**
	 * Collects the nodes that must lie inside pNode. Bubbles that don't count are looked through
	 * recursively, so their children are checked against the nearest counting ancestor. The set
	 * drops duplicates.
	 */
	private static Set<Integer> getRelevantChildren(IntGraphAccess<?> pGraph,int pNode,boolean pCheckALLbubbles)
		{
		final HashSet<Integer> relevantChildren=new HashSet<Integer>();
		for (int c:pGraph.getChildren_(pNode))
			{
			if (c<pGraph.getNumberOfNodes()) //c is "plain" edge node.
				{
				relevantChildren.add(c);
				}
			else //c is bubble
				{
				if (pCheckALLbubbles || pGraph.isPowerNode_(c))
					{
					relevantChildren.add(c);
					}
				else //Look Lower.
					{
					relevantChildren.addAll(getRelevantChildren
																	(pGraph,c,pCheckALLbubbles));
					}
				}//if not plain node
			}//for all children
		return relevantChildren;		
		}
		
	/**
	 * Checks one power node. Each child is tested for containment, and each pair of children is
	 * tested once for overlap.
	 */
	private static boolean checkLayout
			(final IntGraphAccess<?> pGraph,final int pNode,final Set<Integer> pRelevantChildren,
			final boolean pLog,final StringBuffer pOutput)
		{
		boolean result=true;
		// Holds the children already visited, so each unordered pair is compared only once.
		HashSet<Integer> secondSet=new HashSet<Integer>();
		final double[] pNodeXYR=pGraph.getXYR_(pNode);
		//a) All descendants entirely within parent.
		for (Integer child :pRelevantChildren)
			{
			final int n1=child;
			final double[] n1XYR=pGraph.getXYR_(n1);
			if (!isEntirelyIn(pNodeXYR,n1XYR))
				{
				if (pLog)
					{
					String log="<Log> Descendant ("+pGraph.getID_(n1)+") isn't drawn entirely within " +
							"ancestor ("+pGraph.getID_(pNode)+")!\n";
					if (pOutput!=null) {pOutput.append(log);}
					else {System.out.print(log);}
					result=false;
					}
				else
					{return false;}
				}//false conclusion a
			//b) All sibling bubbles non-overlapping.
			for (Integer other :secondSet)
				{
				final int n2=other;
				if (n1==n2){continue;}
				final double[] n2XYR=pGraph.getXYR_(n2);
				if (isPartiallyIn(n1XYR,n2XYR))
					{
					if (pLog)
						{
						String log="<Log> Two sibling nodes ("+pGraph.getID_(n1)+" and "+pGraph.getID_(n2)+") " +
								"are overlapping!\n";
						if (pOutput!=null) {pOutput.append(log);}
						else {System.out.print(log);}
						result=false;
						}
					else {return false;}//false conclusion b
					}
				}//for inner sibling set				
			secondSet.add(n1);
			}//for outer sibling set
		return result;
		}//checkLayout

	/** Tests whether the circle (x,y,r) of the child lies entirely within the circle of the parent. */
	private static final boolean isEntirelyIn(final double[] pParentXYR,final double[] pChildXYR)
		{
		final double x=pParentXYR[0]-pChildXYR[0];
		final double y=pParentXYR[1]-pChildXYR[1];
		final double R=pParentXYR[2]-pChildXYR[2]; //difference of radii
		// Compares squared distance with squared radius difference, so no sqrt is needed. R>0 is
		// required because squaring would hide a child larger than its parent. Strict '<' means a
		// child touching the boundary counts as outside. Example: parent r=5, child r=2 at
		// distance 2 gives R=3, and 4<9 is true.
		if (R>0 && x*x+y*y<R*R) {return true;}
		else {return false;}
		}

	/** Tests whether the two circles (x,y,r) intersect */
	private static final boolean isPartiallyIn(final double[] pParentXYR,final double[] pChildXYR)
		{
		final double x=pParentXYR[0]-pChildXYR[0];
		final double y=pParentXYR[1]-pChildXYR[1];
		final double R=pParentXYR[2]+pChildXYR[2]; //sum of radii
		// Strict '<', so circles that only touch (distance equal to the sum of radii) are not
		// reported as overlapping.
		if (x*x+y*y<R*R) {return true;}
		else {return false;}
		}

	
	
	/**
	 * Check the layout of a {@link SimplePowerGraph}, as in
	 * <ol type="a">
	 * <li>Every relevant descendant of a checked bubble lies entirely within the bubble's "interior" area (bounded by its radius);</li>
	 * <li>no two relevant descendants of the same bubble are overlapping.</li>
	 * </ol>
	 * 
	 * @param pCheckALLbubbles - when <code>true</code> all bubbles are checked, otherwise only the power nodes.
	 */
	@Deprecated
	public static boolean checkLayout_
	(final SimplePowerGraph<? extends Node<?>,?> pPowerGraph,final boolean pCheckALLbubbles,final StringBuffer pOutput)
		{
		return (checkLayout_
				(pPowerGraph,pCheckALLbubbles,true,pOutput));
		}

	/** Variant of {@link #checkLayout_(SimplePowerGraph, boolean, StringBuffer)}*/
	@Deprecated
	public static boolean checkLayout_
		(final SimplePowerGraph<? extends Node<?>,?> pPowerGraph,final boolean pCheckALLbubbles,final boolean pLog)
		{
		return (checkLayout_
				(pPowerGraph,pCheckALLbubbles,pLog,null));
		}

	@Deprecated
	private static boolean checkLayout_
			(final SimplePowerGraph<? extends Node<?>,?> pPowerGraph,final boolean pCheckALLbubbles,final boolean pLog,final StringBuffer pOutput)
		{
		boolean result=true;
		// Which bubbles get checked also decides where the descent in getRelevantChildren_ stops.
		Set<? extends Node<?>> relevantBubbles=pCheckALLbubbles?pPowerGraph.getBubbles():pPowerGraph.getPowerNodes();
		//Collect ALL nodes that are relevant for the check to iterate through!
		Set<Node<?>> allRelevantNodes=new HashSet<Node<?>>();
		// Plain nodes must be in the set so the descent stops at them. Without them, leaves would
		// be looked through and yield nothing.
		allRelevantNodes.addAll(pPowerGraph.getNodes()); //Add all plain nodes.
		allRelevantNodes.addAll(relevantBubbles); //Add all relevant power nodes!!!
		
		Set<Node<?>> relevantChildren;
		for (Node<?> pn :relevantBubbles)
			{
			//Collect
			relevantChildren=getRelevantChildren_
				(pn,allRelevantNodes);
			//Check
			if (!checkLayout_
					(pn,relevantChildren,pLog,pOutput))
				{
				if (pLog)
					{
					result=false;
					}
				else
					{
					return false;
					}
				}
			}
		return result;
		}
	
	@Deprecated
	private static Set<Node<?>> getRelevantChildren_
			(final Node<?> pNode,final Set<Node<?>> pAllRelevantNodes)
		{
		final HashSet<Node<?>> relevantChildren=new HashSet<Node<?>>();
		for (Node<?> c:pNode.getChildren())
			{
			//If child is of interest, stop here.
			if (pAllRelevantNodes.contains(c))
				{
				relevantChildren.add(c);
				}
			//Else look at the children of the child too.
			else
				{relevantChildren.addAll
					(getRelevantChildren_
							(c,pAllRelevantNodes));}
			}
		return relevantChildren;
		}
	@Deprecated
	private static boolean checkLayout_
			(final Node<?> pNode,final Set<Node<?>> pRelevantChildren,final boolean pLog,final StringBuffer pOutput)
		{
		boolean result=true;
		HashSet<Node<?>> secondSet=new HashSet<Node<?>>();
		//a) All sub-nodes inside parent.
		for (Node<?> n1 :pRelevantChildren)
			{
			if (!isEntirelyIn_(n1,pNode))
				{
				if (pLog)
					{
					String log="<Log> Descendant ("+n1.getID()+") isn't drawn entirely within " +
							"ancestor ("+pNode.getID()+")!\n";
					if (pOutput!=null) {pOutput.append(log);}
					else {System.out.print(log);}
					result=false;
					}
				else
					{return false;}
				}//false conclusion a
			//b) All sibling bubbles non-overlapping.
			for (Node<?> n2  :secondSet)
				{
				if (n1.equals(n2)){continue;}
				if (isPartiallyIn_(n1,n2))
					{
					if (pLog)
						{
						String log="<Log> Two sibling nodes ("+n1.getID()+" and "+n2.getID()+") " +
								"are overlapping!\n";
						if (pOutput!=null) {pOutput.append(log);}
						else {System.out.print(log);}
						result=false;
						}
					else {return false;}//false conclusion b
					}
				}//for inner sibling set				
			secondSet.add(n1);
			}//for outer sibling set
		return result;
		}//checkLayout

	/** Tests whether the first {@link Node} lies entirely within the "parent" node*/
	@Deprecated
	private static final boolean isEntirelyIn_(final Node<?> pNode,final Node<?> pPowerNode)
		{
		final double x=pPowerNode.getX()-pNode.getX();
		final double y=pPowerNode.getY()-pNode.getY();
		// Uses the distance itself, unlike isEntirelyIn. Touching the boundary counts as outside.
		if ((Math.sqrt(x*x+y*y)+pNode.getRadius())<pPowerNode.getRadius()) {return true;}
		else {return false;}
		}

	/** Tests whether the two {@link Node}s intersect */
	@Deprecated
	private static final boolean isPartiallyIn_(final Node<?> pNode,final Node<?> pPowerNode)
		{
		final double x=pPowerNode.getX()-pNode.getX();
		final double y=pPowerNode.getY()-pNode.getY();
		// Touching circles are not counted as overlapping.
		if ((Math.sqrt(x*x+y*y))<(pNode.getRadius()+pPowerNode.getRadius())) {return true;}
		else {return false;}
		}



	/**
	 * Loads the input file(s) given as arguments and checks the layout of each graph with
	 * {@link #checkLayout(IntGraphAccess, boolean, boolean)}, printing whether it is clean or faulty.
	 */
	public static void main(String[] args)
		{
		Set<File> files=null;
		Map<String,String> argMap=StaticVoidMainTools.getArguments(args);

		files=StaticVoidMainTools.getInputfilesFromArgs(argMap,GraphFileReader1.LOADABLE_FILETYPES);
		// With no input files there is nothing to check or print.
		if (files.isEmpty()){return;}
		System.out.println(files);
		for (File f:files)
			{
			OogGraph<?> graph=loadGraph(f);
			if (graph==null){continue;}
			// Checks only power nodes, with logging off, so each graph stops at its first failure
			// and prints only the verdict line.
			boolean res=checkLayout(graph,false,false);
			System.out.printf("%s layout in %s\n",res?"<++> Clean":"<!!> Faulty",f.getName());
			}
		}
	
	private static OogGraph<?> loadGraph(final File pInputFile)
		{
		// A null result is reported on System.err, and main skips that file.
		final OogGraph<?> pg=GraphFileReader3.loadGraph(pInputFile,false,false);
		if (pg==null)
			{System.err.println("Couldn't read file ("+pInputFile.toString()+")!");}
		return pg;
		}
	
	}//EvGraphVisual
