package org.zalnotix.eaglevista.graph;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.zalnotix.eaglevista.toolbox.EvGraphToolBox;
import org.zalnotix.wiz.structures.IntegerMapMap;
import org.zalnotix.wiz.structures.IntegerMapMapMap;
import org.zalnotix.wiz.structures.SetMap;
import org.zalnotix.wiz.structures.WizIntegerMapMapMap;
import org.zalnotix.wiz.structures.WizMap;
import org.zalnotix.wiz.structures.WizSet;
import org.zalnotix.wiz.structures.WizSetMap;

/**
 * An {@code PGOrganizer} is a {@code class} whose instances are objects that
 * perform automatic organization of the contents of power graphs by adding
 * bubbles, i.e. power nodes grouping {@code Nodes}. The kinds of bubbles the
 * organizer can add are the following ones:
 * <ul>
 * <li>a bubble around the whole graph,</li>
 * <li>a bubble around the single nodes of a bubble, i.e., children having no
 * children and no connections,</li>
 * <li>a bubble around each connected component,</li>
 * <li>a bubble around each subcomponent of the children of a bubble that is not
 * connected to the outside of that bubble,</li>
 * <li>a bubble around each tree structure formed by childless children of a
 * bubble,</li>
 * <li>a bubble around a tree structure together with the only bubble it is
 * connected to (cluster),</li>
 * <li>a bubble grouping childless children with their neighbor having the most
 * descendants,</li>
 * <li>a bubble around each chain of children.</li>
 * </ul>
 * The {@code Bubbles} added by the {@code PGOrganizer} all have a
 * {@code String} ID with one fix and one variable part. The first, the fix,
 * part identifies the type of bubble. The second part is an extension that
 * keeps bubbles of the same type distinct.
 * <p>
 * The set of {@code Nodes} put into the same bubble is always a set of
 * children of a single bubble, so no bubble introduced by the organizer crosses
 * the boundaries of a bubble already in the graph.
 */
public class PGOrganizer<ET extends SimpleEdge<Node<String>>> {

	// IDs of the different bubbles the organizer can generate
	/**
	 * The fix ID starting the IDs of bubbles around the whole graph.
	 */
	public final static String GraphBundleBubbleBaseID = "GrphBbble";
	/**
	 * The static methods append an underscore and a letter to a base (SnglNodes_A), while
	 * addBubble appends a number (SnglNodes1). Each base must differ from the others so that types
	 * stay apart.
	 */
	private final static String SingleNodesBubbleBaseID = "SnglNodes";
	private final static String ComponentBundleBubbleBaseID = "CompBbble";
	private final static String SubComponentBubbleBaseID = "SubCompBbble";
	private final static String TreeStructureBubbleBaseID = "TreeStructBbble";
	private final static String ClusterBubbleBaseID = "ClusterBbble";
	private final static String NodeToBubbleBubbleBaseID = "NodeToBbblBbble";
	private final static String ChainBubbleBaseID = "ChainBbble";
	public final static String EditorBubbleBaseID = "EdtrBbble";

	/**
	 * If true, prints the connections computed by the organizer each time they
	 * are computed.
	 */
	private final static boolean PRINT_CONNECTIONS = false;
	/**
	 * If true, prints the organizer log.
	 */
	private final static boolean PRINT_ORGANIZER_LOG = false;

	/**
	 * The graph this organizer will work on.
	 */
	private PowerGraph<Node<String>, ET, String> mGraph;

	/**
	 * The top node of the portion of the graph to be organized.
	 */
	private Node<String> mTopPowernode;

	/**
	 * The inner connections of the bubbles: for each bubble, the pairs of its
	 * children that are connected by an edge between them or their
	 * descendants. Each pair is stored only once. Built by
	 * {@code PGOrganizer.computeConnections()}.
	 */
	private SetMap<Node<String>, Node[]> mInnerCons;

	/**
	 * The outer connections of the bubbles: for each bubble, the pairs made of
	 * one of its children and the node outside the bubble the child (or one of
	 * its descendants) is connected to. Built by
	 * {@code PGOrganizer.computeConnections()}.
	 */
	private SetMap<Node<String>, Node[]> mOuterCons;

	/**
	 * Maps every bubble base ID to the ID extension from which the search for
	 * a free ID starts the next time a bubble of that type is added.
	 */
	private Map<String, Integer> mLastUsedIdExt;

	/**
	 * It is true if the inner and outer connection maps
	 * {@code PGOrganizer.mOuterCons} and {@code PGOrganizer.mInnerCons}
	 * have been computed and no bubble has been added by the organizer since
	 * then.
	 */
	private boolean mConsUpToDate;

	/**
	 * The listeners notified of the bubbles added by the organizer.
	 */
	private Set<PGOrganizerListener<Node<String>, ET, String>> mListeners;

	/**
	 * Adds to the graph the bubble containing all graph's nodes, a bubble for
	 * each connected component and a bubble containing all single nodes.
	 * 
	 * @param pGraph
	 *            The power graph where the bubbles will be added.
	 * @param pListener
	 *            The listener to be informed of the power nodes added to the
	 *            graph.
	 */
	public static <NT, ET extends SimpleEdge<NT>> void addGlobalBundleBubbles(
			PowerGraph<NT, ET, String> pGraph,
			PGOrganizerListener<NT, ET, String> pListener) {
		addGlobalBundleBubbles(pGraph, pListener, true, true, true);
	}

	/**
	 * Adds to the graph the bubble containing all graph's nodes, the bubble of
	 * each of graph's connected components and a bubble of all single nodes,
	 * as selected by the arguments.
	 * 
	 * @param pGraph
	 *            The power graph where the bubbles will be added.
	 * @param pListener
	 *            The listener to be informed of the power nodes added to the
	 *            graph.
	 * @param pGraphBB
	 *            If equals 'true', the bubble containing all nodes of the graph
	 *            is added.
	 * @param pComponentBB
	 *            If equals 'true', a bubble containing all nodes belonging to
	 *            a same component is added for every component.
	 * @param pSingleBB
	 *            If equals 'true', the bubble containing all single nodes is
	 *            added.
	 */
	public static <NT, ET extends SimpleEdge<NT>> void addGlobalBundleBubbles(
			PowerGraph<NT, ET, String> pGraph,
			PGOrganizerListener<NT, ET, String> pListener, boolean pGraphBB,
			boolean pComponentBB, boolean pSingleBB) {
		// snglNodes stays null when single nodes are not requested, and the bubble step below then
		// skips it.
		Set<NT> snglNodes = null;
		if (pSingleBB)
			snglNodes = new WizSet<NT>();
		Map<Set<NT>, Set<ET>> components = null;

		// When only single nodes are wanted, getComponents is still called, only to fill
		// snglNodes, and its result is discarded.
		if (pComponentBB)
			components = EvGraphToolBox.getComponents(pGraph, snglNodes);
		else if (pSingleBB)
			EvGraphToolBox.getComponents(pGraph, snglNodes);

		addGlobalBundleBubbles(pGraph, pListener, pGraphBB, components,
				snglNodes);
	}

	/**
	 * Adds to the graph the bubble containing all graph's nodes, a bubble for
	 * each of the given components and a bubble of the given single nodes.
	 * 
	 * @param pGraph
	 *            The power graph where the bubbles will be added.
	 * @param pListener
	 *            The listener to be informed of the power nodes added to the
	 *            graph.
	 * @param pGraphBB
	 *            If equals 'true', the bubble containing all nodes of the graph
	 *            is added.
	 * @param pComponents
	 *            For every set of nodes in the key set, a bubble containing
	 *            them is added. If null, no component bubble is added.
	 * @param pSingleNodes
	 *            The bubble containing nodes in this set is added if the set is
	 *            not null and not empty.
	 */
	public static <NT, ET extends SimpleEdge<NT>> void addGlobalBundleBubbles(
			PowerGraph<NT, ET, String> pGraph,
			PGOrganizerListener<NT, ET, String> pListener, boolean pGraphBB,
			Map<Set<NT>, Set<ET>> pComponents, Set<NT> pSingleNodes) {

		if (pGraphBB) {
			String id = GraphBundleBubbleBaseID;
			char suffix = 'A';
			while (pGraph.getNode(id) != null)
				id = new StringBuilder(GraphBundleBubbleBaseID).append('_')
						.append(suffix++).toString();
			NT gbb = pGraph.addPowerNode(id, pGraph.getNodes());

			// The listener is told only when the returned node's string form matches the chosen
			// ID. The code uses this to tell a newly created bubble from an existing node returned
			// in its place.
			if (pListener != null && gbb.toString().equals(id))
				pListener.onBubbleAdded(pGraph, gbb);
		}

		if (pSingleNodes != null && !pSingleNodes.isEmpty()) {
			String id = SingleNodesBubbleBaseID;
			char suffix = 'A';
			while (pGraph.getNode(id) != null)
				id = new StringBuilder(SingleNodesBubbleBaseID).append('_')
						.append(suffix++).toString();
			NT sbb = pGraph.addPowerNode(id, pSingleNodes);

			if (pListener != null && sbb.toString().equals(id))
				pListener.onBubbleAdded(pGraph, sbb);
		}

		if (pComponents != null) {
			Integer count = 1;
			String id;
			// Components are numbered from 1 in key set order. A number already in use gets a
			// letter suffix, e.g. CompBbble1_A.
			for (Set<NT> compNodes : pComponents.keySet()) {
				id = new StringBuilder(ComponentBundleBubbleBaseID).append(
						count).toString();
				char suffix = 'A';
				while (pGraph.getNode(id) != null)
					id = new StringBuilder(ComponentBundleBubbleBaseID).append(
							count).append('_').append(suffix++).toString();
				NT cbb = pGraph.addPowerNode(id, compNodes);

				if (pListener != null && cbb.toString().equals(id))
					pListener.onBubbleAdded(pGraph, cbb);
				
				++count;
			}
		}
	}

	/**
	 * Instantiates an {@code PGOrganizer} with no listener for organizer
	 * events. A bubble containing all nodes of the graph is added as top power
	 * node of the organization.
	 * 
	 * @param pPowerGraph
	 *            The power graph to be organized by the created instance of the
	 *            class.
	 */
	public PGOrganizer(PowerGraph<Node<String>, ET, String> pPowerGraph) {
		this(pPowerGraph, null);
	}

	/**
	 * Instantiates an {@code PGOrganizer} and adds the given listener
	 * receiving the notifications on bubbles added by the organizer to the
	 * graph. A bubble containing all nodes of the graph is added as top power
	 * node of the organization, and the listener is notified of it.
	 * 
	 * @param pPowerGraph
	 *            The power graph to be organized by the created instance of the
	 *            class.
	 * @param pListener
	 *            The listener waiting for organizer events.
	 */
	public PGOrganizer(PowerGraph<Node<String>, ET, String> pPowerGraph,
			PGOrganizerListener<Node<String>, ET, String> pListener) {

		mGraph = pPowerGraph;

		// The listener is registered before the top node is created so that it can receive that
		// first event.
		mListeners = new WizSet<PGOrganizerListener<Node<String>, ET, String>>();
		if (pListener != null)
			mListeners.add(pListener);

		// The bubble count is taken first so that the listener is notified only if the graph
		// really grew, since addPowerNode may return an existing node.
		int bblNum = mGraph.getBubbles().size();
		mTopPowernode = getTopPowernode(null);
		if (mGraph.getBubbles().size() > bblNum)
			fireBubbleAddedEvent(mTopPowernode);

		mLastUsedIdExt = new WizMap<String, Integer>();

		// Starts stale, so the first organizing call computes the connections.
		mConsUpToDate = false;

	}
	
	/**
	 * Returns the given node if it is a power node of the graph having
	 * children, otherwise adds to the graph and returns a power node with all
	 * nodes as children.
	 * 
	 * @param pTopPowernode
	 *            The proposed top node.
	 */
	private Node<String> getTopPowernode(Node<String> pTopPowernode) {

		// A proposed node is rejected if it is null, has no children, or is not a power node of
		// this graph. A bubble over all nodes is then added with the first free ID: the base, then
		// the base followed by _A, _B and so on. The constructor always passes null.
		if (pTopPowernode == null || !pTopPowernode.hasChildren()
				|| !mGraph.containsPowerNode(pTopPowernode)) {
			String id = GraphBundleBubbleBaseID;
			char suffix = 'A';
			while (mGraph.getNode(id) != null)
				id = new StringBuilder(GraphBundleBubbleBaseID).append('_')
						.append(suffix++).toString();
			pTopPowernode = mGraph.addPowerNode(id, mGraph.getNodes());
		}

		return pTopPowernode;
	}

	/**
	 * Computes the inner and outer connections of the bubbles from all edges
	 * of the graph having both endpoints among the descendants of the top power
	 * node. The definitions of these connections are given in the
	 * documentation of {@code PGOrganizer.mInnerCons} and
	 * {@code PGOrganizer.mOuterCons}.
	 */
	private void computeConnections() {
		if (PRINT_ORGANIZER_LOG)
			System.out.println("Computing connections");

		Set<ET> allEdges = new WizSet<ET>(mGraph.getNonPowerEdges());
		// The raw cast lets the power edges join the set typed on ET, bypassing the generic check.
		allEdges.addAll((Collection) mGraph.getPowerEdges());

		// Populating of inner and outer connections data structures
		IntegerMapMapMap<Node<String>, Node<String>, Node<String>> innerCons = new WizIntegerMapMapMap<Node<String>, Node<String>, Node<String>>();
		IntegerMapMapMap<Node<String>, Node<String>, Node<String>> outerCons = new WizIntegerMapMapMap<Node<String>, Node<String>, Node<String>>();

		for (ET curEdge : allEdges) {

			Node<String> elemA = curEdge.getSource();
			Node<String> elemB = curEdge.getTarget();

			// Only edges with two distinct endpoints inside the top power node
			// are considered.
			if (elemA != elemB && mTopPowernode.hasDescendant(elemA)
					&& mTopPowernode.hasDescendant(elemB)) {

				// The stacks hold the chains of ancestors of the endpoints.
				Stack<Node<String>> stackA = new Stack<Node<String>>();
				Stack<Node<String>> stackB = new Stack<Node<String>>();
				Set<Node<String>> list = new WizSet<Node<String>>();

				Node<String> topNode = null, topA, topB;

				// buildParentsStack1 must run first: it fills the set that buildParentsStack2
				// climbs against to find the first common ancestor of the two endpoints.
				buildParentsStack1(elemA, stackA, list);
				// Find the first common ancestor of the two endpoints.
				topNode = buildParentsStack2(elemB, stackB, list);

				// Discard the ancestors of elemA down to the common ancestor.
				while (stackA.pop() != topNode) {
				}

				// After the loop, stackA has been popped down to and including the common
				// ancestor, so topA is that ancestor's child on A's side and topB its child on B's
				// side. Example: root R with children X and Y, X with child a, edge a–Y. stackA is
				// a, X, R with R on top, and buildParentsStack2 pushes Y and returns R. The loop
				// pops R, so topA is X, topB is Y, and a is left in stackA.
				topA = stackA.pop();
				topB = stackB.pop();

				// The two siblings get an inner connection in the common ancestor, stored in both
				// directions. Its strength is the sum of both endpoint radii, truncated by the int
				// cast.
				addInnerCon(topNode, topA, topB,
						(int) (elemA.getRadius() + elemB.getRadius()),
						innerCons);

				// Every node left in stackA lies under topA and leads down to elemA. Each becomes
				// an outer connection to topB at its own level. In the example, a gets an outer
				// connection to Y inside X. The strength is the radius of the opposite endpoint.
				buildPairs(topA, topB, stackA, (int) (elemB.getRadius()),
						outerCons);

				buildPairs(topB, topA, stackB, (int) (elemA.getRadius()),
						outerCons);

			}
		}

		// Only bubbles present in the graph at this point get entries. Any bubble added later has
		// none until the next computation.
		copyConnections(innerCons, outerCons);

		mConsUpToDate = true;

		if (PRINT_CONNECTIONS)
			printConnections();

	}

	// <-------- Methods to compute connections.

	/**
	 * Pushes the given node and all its ancestors on the stack, so that the
	 * root ends on top, and adds them to the given set.
	 * 
	 * @param pNode
	 *            The node whose parents' stack is built.
	 * @param pStack
	 *            The stack that is populated with {@code pNode} and all its
	 *            ancestors.
	 * @param pExistingParents
	 *            The set receiving {@code pNode} and all its ancestors.
	 */
	private void buildParentsStack1(Node<String> pNode,
			Stack<Node<String>> pStack, Set<Node<String>> pExistingParents) {

		pExistingParents.add(pNode);
		pStack.push(pNode);
		if (pNode.hasParent())
			buildParentsStack1(pNode.getParent(), pStack, pExistingParents);
	}

	/**
	 * Pushes the given node and its ancestors on the stack, up to and
	 * excluding the first one contained in {@code pExistingParents}.
	 * 
	 * @param pNode
	 *            The node whose parents' stack is built.
	 * @param pStack
	 *            The stack that is populated.
	 * @param pExistingParents
	 *            Set of the nodes that stop the climb.
	 * @return The first node in {@code pExistingParents} met climbing from
	 *         {@code pNode}, or null if there is none.
	 */
	private Node<String> buildParentsStack2(Node<String> pNode,
			Stack<Node<String>> pStack, Set<Node<String>> pExistingParents) {

		if (pExistingParents.contains(pNode))
			return pNode;

		pStack.push(pNode);
		if (pNode.hasParent())
			return buildParentsStack2(pNode.getParent(), pStack,
					pExistingParents);
		else
			return null;
	}

	/**
	 * Adds an outer connection for every node popped from the given stack:
	 * the popped node is a child of the previously popped one
	 * ({@code pTopA} at first) and is connected to {@code pTopB}. The stack
	 * can be empty.
	 * 
	 * @param pTopA
	 *            Parent of the first popped node.
	 * @param pTopB
	 *            The outer node of all connections.
	 * @param pStackA
	 *            The stack to build the connections from.
	 * @param pMassB
	 *            The strength of the connections.
	 * @param pAllOuterCons
	 *            The data structure where to put the new connections.
	 */
	private void buildPairs(Node<String> pTopA, Node<String> pTopB,
			Stack<Node<String>> pStackA, int pMassB,
			IntegerMapMapMap<Node<String>, Node<String>, Node<String>> pAllOuterCons) {

		if (pStackA.isEmpty())
			return;

		Node<String> popA = pStackA.pop();
		addOuterCon(pTopA, popA, pTopB, pMassB, pAllOuterCons);
		buildPairs(popA, pTopB, pStackA, pMassB, pAllOuterCons);
	}

	/**
	 * Adds the connection between two children of a parent element in both
	 * directions.
	 * 
	 * @param pParentElement
	 *            The key of the first level of the three-levels
	 *            {@code IntegerMapMapMap}.
	 * @param pChild1
	 *            The first connected child.
	 * @param pChild2
	 *            The second connected child.
	 * @param pStrength
	 *            The strength with which to add the connection.
	 * @param pAllInnerCons
	 *            The three-levels {@code IntegerMapMapMap} where to add the
	 *            keys.
	 */
	private void addInnerCon(
			Node<String> pParentElement,
			Node<String> pChild1,
			Node<String> pChild2,
			int pStrength,
			IntegerMapMapMap<Node<String>, Node<String>, Node<String>> pAllInnerCons) {
		pAllInnerCons.add(pParentElement, pChild1, pChild2, pStrength);
		pAllInnerCons.add(pParentElement, pChild2, pChild1, pStrength);
	}

	/**
	 * Adds the connection between a child of a parent element and an outer
	 * node.
	 * 
	 * @param pParentElement
	 *            The key of the first level of the three-levels
	 *            {@code IntegerMapMapMap}.
	 * @param pChild
	 *            The connected child.
	 * @param pOuter
	 *            The outer node the child is connected to.
	 * @param pStrength
	 *            The strength with which to add the connection.
	 * @param pAllOuterCons
	 *            The three-levels {@code IntegerMapMapMap} where to add the
	 *            keys.
	 */
	private void addOuterCon(
			Node<String> pParentElement,
			Node<String> pChild,
			Node<String> pOuter,
			int pStrength,
			IntegerMapMapMap<Node<String>, Node<String>, Node<String>> pAllOuterCons) {
		pAllOuterCons.add(pParentElement, pChild, pOuter, pStrength);
	}

	/**
	 * Copies the given connections into {@code PGOrganizer.mInnerCons} and
	 * {@code PGOrganizer.mOuterCons} as arrays of two nodes for every bubble of
	 * the graph. Each inner connection is stored only once.
	 * 
	 * @param pAllInnerCons
	 *            The data structure for inner connections created by the
	 *            organizer.
	 * @param pAllOuterCons
	 *            The data structure for outer connections created by the
	 *            organizer.
	 */
	private void copyConnections(
			IntegerMapMapMap<Node<String>, Node<String>, Node<String>> pAllInnerCons,
			IntegerMapMapMap<Node<String>, Node<String>, Node<String>> pAllOuterCons) {
		mInnerCons = new WizSetMap<Node<String>, Node[]>();
		mOuterCons = new WizSetMap<Node<String>, Node[]>();

		for (Node<String> n : mGraph.getBubbles()) {

			IntegerMapMap<Node<String>, Node<String>> curInnerCons = pAllInnerCons
					.get(n);
			if (curInnerCons != null) {
				Set<Node<String>> visitedChildren = new WizSet<Node<String>>();
				Set<Node[]> innerCons = new WizSet<Node[]>();

				for (Node<String> curChild1 : curInnerCons.keySet()) {
					// Inner connections were stored in both directions, so a pair is skipped when
					// its second node has already been handled as a first key. For keys X and Y
					// with X→{Y} and Y→{X}, only [X, Y] is kept. The arrays are new objects, so
					// the set would not remove such duplicates on its own.
					for (Node<String> curChild2 : curInnerCons.keySet(curChild1)) {
						if (!visitedChildren.contains(curChild2))
							innerCons.add(new Node[] { curChild1, curChild2 });
					}
					// The first key is marked only after its pairs are collected, so its own pairs
					// are kept.
					visitedChildren.add(curChild1);
				}
				if (!innerCons.isEmpty())
					mInnerCons.put(n, innerCons);
			}

			IntegerMapMap<Node<String>, Node<String>> curOuterCons = pAllOuterCons
					.get(n);
			if (curOuterCons != null) {
				Set<Node[]> outerCons = new WizSet<Node[]>();

				for (Node<String> curChild : curOuterCons.keySet()) {
					for (Node<String> curOuter : curOuterCons.keySet(curChild))
						outerCons.add(new Node[] { curChild, curOuter });
				}

				mOuterCons.put(n, outerCons);
			}
		}
	}

	/**
	 * Print inner and outer connections. The following format is used at each
	 * line: parent_bubble num_connections inner_or_outer con1_item1 con1_item2.
	 */
	private void printConnections() {
		System.out.println("<------ Organizer connections ------>");

		System.out.printf("Top element: %s\n", mTopPowernode);
		for (Node<String> n : mInnerCons.keySet())
			for (Node[] con : mInnerCons.get(n))
				System.out.printf("%10s %10d Inner %10s %10s\n", n.getID(),
						mInnerCons.get(n).size(), con[0].getID(),
						con[1].getID());

		for (Node<String> n : mOuterCons.keySet())
			for (Node[] con : mOuterCons.get(n))
				System.out.printf("%10s %10d Outer %10s %10s\n", n.getID(),
						mOuterCons.get(n).size(), con[0].getID(),
						con[1].getID());

		System.out.println("<--- End of organizer connections --->");
	}

	// --------> Methods to compute connections.

	/**
	 * Organizes automatically all nodes in the organizer scope, with all levels
	 * of organization. More details on organization performed are given in the
	 * JavaDoc of the class. This method organizes the total top level on which
	 * the organizer is set to work.
	 * 
	 * @param pUpdateOrganizer
	 *            If equals 'true' the organizer recompute inner and outer
	 *            arrays of connections before performing any organization, if
	 *            equal to 'false' it recomputes them only if necessary, it
	 *            assumes that the connections have not changed since last
	 *            computation otherwise.
	 */
	public void organize(boolean pUpdateOrganizer) {
		organize(mTopPowernode, pUpdateOrganizer);
	}

	/**
	 * Organizes automatically all nodes in the given bubble, with all levels of
	 * organization. More details on organization performed are given in the
	 * JavaDoc of the class.
	 * 
	 * @param pOrganizationTopElem
	 *            The top level of organization.
	 * @param pUpdateOrganizer
	 *            If equals 'true' the organizer recompute inner and outer
	 *            arrays of connections before performing any organization, if
	 *            equal to 'false' it recomputes them only if necessary, it
	 *            assumes that the connections have not changed since last
	 *            computation otherwise.
	 */
	public void organize(Node<String> pOrganizationTopElem,
			boolean pUpdateOrganizer) {
		organize(pOrganizationTopElem, pUpdateOrganizer, true, true, true,
				true, true, true);
	}

	/**
	 * Organizes automatically all nodes in the given bubble, and its contained
	 * subbubbles, with possibility of restricting the organization to the
	 * selected subset of organization flavours.
	 * 
	 * @param pOrganizationTopElem
	 *            The top level of organization. If this bubble is also the top
	 *            one in the scope of the organizer, this call is equal to call
	 *            {@code PGOrganizer.organize(boolean pUpdateOrganizer)}.
	 * @param pUpdateOrganizer
	 *            If equals 'true' the organizer recompute inner and outer
	 *            arrays of connections before performing any organization, if
	 *            equal to 'false' it recomputes them only if necessary, it
	 *            assumes that the connections have not changed since last
	 *            computation otherwise.
	 * @param pGroupSingleNodes
	 *            If {@code true} children having no children and no
	 *            connections are grouped together.
	 * @param pGroupComponents
	 *            If {@code true} groups of connected children not connected to
	 *            the outside of their bubble are put into separate subbubbles.
	 * @param pGroupTreeStructure
	 *            If {@code true} tree structures of childless children are put
	 *            into subbubbles, and grouped with the only bubble they are
	 *            connected to, if any.
	 * @param pGroupChains
	 *            If {@code true} chains of nodes are placed together in a
	 *            subbubble.
	 * @param pGroupLonelyNodes
	 *            If {@code true} childless children are grouped with their
	 *            neighbor having the most descendants. In case of ties, the
	 *            first one found is chosen.
	 * @param pOrganizeRecursively
	 *            If true, single nodes and subcomponents are grouped also in
	 *            the subbubbles, otherwise only in the given bubble.
	 */
	public void organize(Node<String> pOrganizationTopElem,
			boolean pUpdateOrganizer, boolean pGroupSingleNodes,
			boolean pGroupComponents, boolean pGroupTreeStructure,
			boolean pGroupChains, boolean pGroupLonelyNodes,
			boolean pOrganizeRecursively) {

		// The steps run in a fixed order. Each one marks the connections stale when it adds a
		// bubble, and the later steps recompute them before reading them.
		if (!mConsUpToDate || pUpdateOrganizer)
			computeConnections();

		if (pGroupSingleNodes) {
			if (!pOrganizeRecursively)
				groupSingleNodes(pOrganizationTopElem, false);
			else
				groupSingleNodesRecursive(pOrganizationTopElem, false);
		}

		if (pGroupComponents) {
			if (!pOrganizeRecursively)
				groupSubComponents(pOrganizationTopElem, false);
			else
				groupSubComponentsRecursive(pOrganizationTopElem, false);
		}

		if (pGroupTreeStructure) {
			if (!mConsUpToDate)
				computeConnections();
			groupTreeStructuresRecursive(pOrganizationTopElem);
		}

		if (pGroupLonelyNodes) {
			if (!mConsUpToDate)
				computeConnections();
			groupTopNodesWithBubbles(pOrganizationTopElem);
		}

		if (pGroupChains) {
			if (!mConsUpToDate)
				computeConnections();
			// Chain grouping repeats until a pass adds no new bubble.
			while (groupChainsRecursive(pOrganizationTopElem))
				;
		}
	}

	/**
	 * Groups all single children of the given bubble, i.e. children having no
	 * children and no connections, in a new bubble added as one of its
	 * children, if there are at least two of them.
	 * 
	 * @param pBubble
	 *            The bubble to be organized.
	 * @param pUpdateOrganizer
	 *            If equals 'true' the organizer recompute inner and outer
	 *            arrays of connections before performing any organization, if
	 *            equal to 'false' it recomputes them only if necessary, it
	 *            assumes that the connections have not changed since last
	 *            computation otherwise.
	 */
	public void groupSingleNodes(Node<String> pBubble,
			boolean pUpdateOrganizer) {

		// organize passes false here because it has just refreshed the connections.
		if (!mConsUpToDate || pUpdateOrganizer)
			computeConnections();

		// The bubble is added only if it contains two or more nodes
		boolean b = addBubble(getSingleNodes(pBubble), SingleNodesBubbleBaseID);

		// if a bubble has been added the connections are no more up to date,
		// and shall be recomputed next time update is required
		if (b)
			mConsUpToDate = false;
	}

	/**
	 * Groups the single children of each bubble in the subtree rooted in the
	 * top power node of the organizer, as done by
	 * {@link PGOrganizer#groupSingleNodes(Node, boolean)}.
	 * 
	 * @param pUpdateOrganizer
	 *            If equals 'true' the organizer recompute inner and outer
	 *            arrays of connections before performing any organization, if
	 *            equal to 'false' it recomputes them only if necessary, it
	 *            assumes that the connections have not changed since last
	 *            computation otherwise.
	 */
	public void groupSingleNodesRecursive(boolean pUpdateOrganizer) {
		if (!mConsUpToDate || pUpdateOrganizer)
			computeConnections();
		groupSingleNodesRecursiveP(mTopPowernode);
	}

	/**
	 * Groups the single children of each bubble in the subtree rooted in the
	 * given {@code pTopBubble}, as done by
	 * {@link PGOrganizer#groupSingleNodes(Node, boolean)}.
	 * 
	 * @param pTopBubble
	 *            The top bubble of the subtree to be processed.
	 * @param pUpdateOrganizer
	 *            If equals 'true' the organizer recompute inner and outer
	 *            arrays of connections before performing any organization, if
	 *            equal to 'false' it recomputes them only if necessary, it
	 *            assumes that the connections have not changed since last
	 *            computation otherwise.
	 */
	public void groupSingleNodesRecursive(Node<String> pTopBubble,
			boolean pUpdateOrganizer) {

		if (!mConsUpToDate || pUpdateOrganizer)
			computeConnections();
		groupSingleNodesRecursiveP(pTopBubble);
	}

	/**
	 * Adds a bubble for the single children of each bubble in the given
	 * subtree.
	 * 
	 * @param pTopBubble
	 *            The top bubble of the subtree to be processed.
	 */
	private void groupSingleNodesRecursiveP(Node<String> pTopBubble) {

		// The single children are collected before the subbubbles are visited, and the new bubble
		// is added only after the loop, so the loop never meets that bubble.
		Set<Node<String>> sngl = getSingleNodes(pTopBubble);

		for (Node<String> c : pTopBubble.getChildren())
			if (c.hasChildren())
				groupSingleNodesRecursiveP(c);

		boolean b = addBubble(sngl, SingleNodesBubbleBaseID);

		// if a bubble has been added the connections are no more up to date,
		// and shall be recomputed next time update is required
		if (b)
			mConsUpToDate = false;
	}

	/**
	 * Returns a set containing all children of the given bubble that have no
	 * children and are neither connected to other children of the bubble nor
	 * to nodes outside it.
	 */
	private Set<Node<String>> getSingleNodes(Node<String> pBubble) {

		// This reads mInnerCons and mOuterCons, so computeConnections must have run at least once.
		// Outer connections have the child in position 0.
		Set<Node<String>> nodes = new WizSet<Node<String>>();
		// collect all childless children of the bubble
		for (Node<String> c : pBubble.getChildren())
			if (!c.hasChildren())
				nodes.add(c);

		// remove the children connected to other children
		if (mInnerCons.get(pBubble) != null)
			for (Node[] con : mInnerCons.get(pBubble)) {
				nodes.remove(con[0]);
				nodes.remove(con[1]);
			}
		// remove the children connected to the outside of the bubble
		if (mOuterCons.get(pBubble) != null)
			for (Node[] con : mOuterCons.get(pBubble))
				nodes.remove(con[0]);

		return nodes;
	}

	/**
	 * Calls {@link PGOrganizer#groupSubComponents(Node, boolean)} on each
	 * bubble of the subtree rooted in the top power node of the organizer.
	 * 
	 * @param pUpdateOrganizer
	 *            If equals 'true' the organizer recompute inner and outer
	 *            arrays of connections before performing any organization, if
	 *            equal to 'false' it recomputes them only if necessary, it
	 *            assumes that the connections have not changed since last
	 *            computation otherwise.
	 */
	public void groupSubComponentsRecursive(boolean pUpdateOrganizer) {
		if (!mConsUpToDate || pUpdateOrganizer)
			computeConnections();
		groupSubComponentsRecursiveP(mTopPowernode);
	}

	/**
	 * Calls {@link PGOrganizer#groupSubComponents(Node, boolean)} on each
	 * bubble of the subtree rooted in the given bubble.
	 * 
	 * @param pTopBubble
	 *            The top bubble of the subtree to be processed.
	 * @param pUpdateOrganizer
	 *            If equals 'true' the organizer recompute inner and outer
	 *            arrays of connections before performing any organization, if
	 *            equal to 'false' it recomputes them only if necessary, it
	 *            assumes that the connections have not changed since last
	 *            computation otherwise.
	 */
	public void groupSubComponentsRecursive(Node<String> pTopBubble,
			boolean pUpdateOrganizer) {

		if (!mConsUpToDate || pUpdateOrganizer)
			computeConnections();
		groupSubComponentsRecursiveP(pTopBubble);
	}

	/**
	 * Adds a bubble for each subcomponent of each bubble in the subtree rooted
	 * in {@code pTopBubble}.
	 * 
	 * @param pTopBubble
	 *            Top bubble over which organization is performed.
	 */
	private void groupSubComponentsRecursiveP(Node<String> pTopBubble) {

		// As with single nodes, the subcomponents are computed before recursing, and their bubbles
		// are added only after the loop over the children.
		Set<Set<Node<String>>> comps = getSubcomponents(pTopBubble);

		for (Node<String> c : pTopBubble.getChildren())
			if (c.hasChildren())
				groupSubComponentsRecursiveP(c);

		boolean modified = false;
		for (Set<Node<String>> g : comps) {
			if (addBubble(g, SubComponentBubbleBaseID))
				modified = true;
		}

		// if a bubble has been added the connections are no more up to date,
		// and shall be recomputed next time update is required
		if (modified)
			mConsUpToDate = false;
	}

	/**
	 * Adds a bubble around each subcomponent of the children of the given
	 * bubble that has at least two elements and is not connected to the
	 * outside of the bubble.
	 * 
	 * @param pBubble
	 *            The bubble to be processed.
	 * @param pUpdateOrganizer
	 *            If equals 'true' the organizer recompute inner and outer
	 *            arrays of connections before performing any organization, if
	 *            equal to 'false' it recomputes them only if necessary, it
	 *            assumes that the connections have not changed since last
	 *            computation otherwise.
	 */
	public void groupSubComponents(Node<String> pBubble,
			boolean pUpdateOrganizer) {

		if (!mConsUpToDate || pUpdateOrganizer)
			computeConnections();

		boolean modified = false;
		for (Set<Node<String>> g : getSubcomponents(pBubble)) {
			if (addBubble(g, SubComponentBubbleBaseID))
				modified = true;
		}

		// if a bubble has been added the connections are no more up to date,
		// and shall be recomputed next time update is required
		if (modified)
			mConsUpToDate = false;
	}

	/**
	 * Returns the subcomponents of the children of the given bubble that have
	 * at least two elements and whose elements are not connected to the
	 * outside of the bubble.
	 * 
	 * @param pBubble
	 *            The bubble to compute subcomponents of.
	 * @return A set of subcomponents, each represented by the set of its
	 *         elements.
	 */
	private Set<Set<Node<String>>> getSubcomponents(Node<String> pBubble) {

		// Compute the groups of children connected to each other by inner
		// connections.
		Set<Set<Node<String>>> groups = new WizSet<Set<Node<String>>>();
		if (mInnerCons.get(pBubble) != null)
			for (Node[] con : mInnerCons.get(pBubble)) {

				// The existing group containing one of the connected nodes is
				// found and merged with a second such group, if any.
				Set<Node<String>> newGroup = null;
				// Groups are kept disjoint, so a pair's endpoints lie in at most two groups. The
				// first group found takes in the second, which is emptied, and the scan stops.
				// Example: with {a,b} and {c,d}, the pair (b,c) gives {a,b,c,d} and leaves an
				// empty set behind.
				for (Set<Node<String>> g : groups) {
					if (g.contains(con[0]) || g.contains(con[1])) {
						if (newGroup != null) {
							newGroup.addAll(g);
							g.clear();
							break;
						} else
							newGroup = g;
					}
				}
				if (newGroup == null) {
					newGroup = new WizSet<Node<String>>();
					groups.add(newGroup);
				}
				newGroup.add(con[0]);
				newGroup.add(con[1]);
			}

		Set<Node<String>> nodes = new WizSet<Node<String>>();
		if (mOuterCons.get(pBubble) != null)
			for (Node[] con : mOuterCons.get(pBubble))
				nodes.add(con[0]);

		// Keep only groups of at least two elements having no element
		// connected to the outside of the bubble.
		Set<Set<Node<String>>> ret = new WizSet<Set<Node<String>>>();
		for (Set<Node<String>> g : groups) {
			// This drops the groups emptied by merging. Every other group already holds a
			// connected pair.
			if (g.size() < 2)
				continue;

			// A group is kept only if none of its members, nor their descendants, is connected
			// outside the bubble, i.e. none appears as the child of an outer connection.
			boolean independent = true;
			for (Node<String> n : g) {
				if (nodes.contains(n)) {
					independent = false;
					break;
				}
			}

			if (independent)
				ret.add(g);
		}

		return ret;
	}

	/**
	 * Groups recursively, in the given bubble and in all its descendants, the
	 * tree structures formed by childless children connected to each other.
	 * Each structure with more than one node is put in a new bubble, and the
	 * structures connected to only one bubble are grouped with that bubble in
	 * a cluster bubble.
	 * 
	 * @param pBubble
	 *            The top bubble of the hierarchy handled.
	 */
	public void groupTreeStructuresRecursive(Node<String> pBubble) {

		if (mInnerCons.get(pBubble) != null) {

			// Map of the children and their neighbors by connection
			SetMap<Node<String>, Node<String>> neighborsMap = getNeighborsMap(pBubble);

			Set<Node<String>> treatedNodes = new WizSet<Node<String>>();
			Set<Set<Node<String>>> newGroups = new WizSet<Set<Node<String>>>();
			SetMap<Node<String>, Node<String>> clusters = new WizSetMap<Node<String>, Node<String>>();

			// Children with children are never marked as treated, so each one is visited again as
			// a start, where it only reports itself as a bubble.
			for (Node<String> c : pBubble.getChildren()) {
				if (!treatedNodes.contains(c)) {
					Set<Node<String>> nodes = new WizSet<Node<String>>();
					Set<Node<String>> bubbles = new WizSet<Node<String>>();
					getTreeStructureRecursive(c, nodes, bubbles, neighborsMap);
					treatedNodes.addAll(nodes);

					// A single childless node is not bubbled as a tree structure, but it can still
					// join a cluster.
					if (nodes.size() > 1)
						newGroups.add(nodes);

					// A cluster is formed only when the structure touches exactly one bubble.
					// Structures touching none or several are left alone. Clusters are keyed by
					// that bubble, so every structure attached to it joins the same cluster, and
					// the bubble itself is added when the cluster is created.
					if (bubbles.size() == 1) {
						Node<String> bubble = null;
						for (Node<String> b : bubbles)
							bubble = b;
						Set<Node<String>> cluster = clusters.get(bubble);
						if (cluster == null) {
							cluster = new WizSet<Node<String>>();
							clusters.put(bubble, cluster);
							cluster.add(bubble);
						}
						cluster.addAll(nodes);
					}
				}
			}
			// Tree structure bubbles are added before cluster bubbles.
			for (Set<Node<String>> newGroup : newGroups)
				if (addBubble(newGroup, TreeStructureBubbleBaseID))
					mConsUpToDate = false;
			for (Node<String> b : clusters.keySet())
				if (addBubble(clusters.get(b), ClusterBubbleBaseID))
					mConsUpToDate = false;

		}

		// Any bubble added above has no entry in mInnerCons until the connections are recomputed,
		// so for such a bubble only this recursion runs.
		for (Node<String> n : pBubble.getChildren())
			groupTreeStructuresRecursive(n);

	}

	/**
	 * Recursively collects the childless nodes connected to the given one and
	 * the bubbles they are connected to.
	 * 
	 * @param pCurNode
	 *            The node the visit starts from.
	 * @param pNodes
	 *            The set receiving all childless nodes reached.
	 * @param pBubbles
	 *            The set receiving all bubbles reached.
	 * @param pNeighborsMap
	 *            The map of the neighbors of each child.
	 */
	private void getTreeStructureRecursive(Node<String> pCurNode,
			Set<Node<String>> pNodes, Set<Node<String>> pBubbles,
			SetMap<Node<String>, Node<String>> pNeighborsMap) {

		// Children with children are recorded as bubbles touched by the structure, and the walk
		// does not go through them. Only childless nodes are expanded.
		if (!pCurNode.hasChildren()) {
			pNodes.add(pCurNode);
			Set<Node<String>> neighbors = pNeighborsMap.get(pCurNode);

			if (neighbors != null)
				for (Node<String> n : neighbors)
					if (!pNodes.contains(n))
						getTreeStructureRecursive(n, pNodes, pBubbles,
								pNeighborsMap);
		} else
			pBubbles.add(pCurNode);
	}

	/**
	 * Groups each childless child of the given bubble that has neighbors with
	 * its neighbor having the most descendants, in case of ties the first one
	 * found. A new bubble is added for each such neighbor. If the given bubble
	 * has no inner connections, its children are processed recursively.
	 * 
	 * @param pBubble
	 *            The top bubble of the hierarchy handled.
	 */
	public void groupTopNodesWithBubbles(Node<String> pBubble) {

		// Children are descended into only when this bubble has no inner connections. A bubble
		// with inner connections is handled at its own level only.
		if (mInnerCons.get(pBubble) != null) {
			Map<Node<String>, Set<Node<String>>> neighborsMap = getNeighborsMap(pBubble);

			Map<Node<String>, Set<Node<String>>> newGroups = new WizMap<Node<String>, Set<Node<String>>>();

			for (Node<String> c : pBubble.getChildren()) {
				if (!c.hasChildren()) {
					Set<Node<String>> neighbors = neighborsMap.get(c);
					Node<String> largestBubble = null;
					// Starting at -1 lets any neighbor win, even one with no descendants, so the
					// chosen node need not be a bubble.
					int size = -1;
					if (neighbors != null) {
						for (Node<String> n : neighbors)

							if (n.numberOfDescendants() > size) {
								largestBubble = n;
								size = n.numberOfDescendants();
							}

						// Childless children that choose the same neighbor are put into one group
						// with it.
						Set<Node<String>> newGroup = newGroups
								.get(largestBubble);
						if (newGroup == null) {
							newGroup = new WizSet<Node<String>>();
							newGroup.add(largestBubble);
							newGroups.put(largestBubble, newGroup);
						}
						newGroup.add(c);
					}
				}
			}

			for (Node<String> n : newGroups.keySet())
				if (addBubble(newGroups.get(n), NodeToBubbleBubbleBaseID))
					mConsUpToDate = false;
		} else
			for (Node<String> n : pBubble.getChildren())
				groupTopNodesWithBubbles(n);
	}

	/**
	 * Adds a new bubble for each chain of children of the given bubble, i.e.
	 * a connected set of children having at most two neighbors each, that is
	 * attached to the rest of the children through one or two fringe
	 * elements. If the given bubble has no inner connections, its children
	 * are processed recursively.
	 * 
	 * @param pBubble
	 *            The top bubble of the hierarchy handled.
	 * @return If new bubbles were added.
	 */
	public boolean groupChainsRecursive(Node<String> pBubble) {

		boolean newBubbles = false;
		// As in groupTopNodesWithBubbles, subbubbles are visited only when this bubble has no
		// inner connections.
		if (mInnerCons.get(pBubble) != null) {
			Map<Node<String>, Set<Node<String>>> neighborsMap = getNeighborsMap(pBubble);

			Set<Node<String>> treatedNodes = new WizSet<Node<String>>();
			Map<Node<String>, Set<Node<String>>> newGroups = new WizMap<Node<String>, Set<Node<String>>>();

			for (Node<String> n : neighborsMap.keySet()) {
				if (treatedNodes.contains(n))
					continue;

				Set<Node<String>> neighbors = neighborsMap.get(n);

				// Nodes with more than two neighbors never start a chain. They can only be reached
				// as fringe elements.
				if (neighbors == null || neighbors.size() > 2)
					continue;

				Set<Node<String>> clique = new WizSet<Node<String>>();
				Set<Node<String>> fringeElems = new WizSet<Node<String>>();
				getChainsRecursive(n, clique, fringeElems, neighborsMap);

				treatedNodes.addAll(clique);

				if (clique.size() > 1) {
					// With one fringe element the clique still contains it, so the chain is
					// grouped together with the node it hangs from. Example: a–b–F, with F having
					// more than two neighbors, gives the group {a, b, F}. Groups are keyed by the
					// fringe element, so all chains hanging from the same node share one bubble.
					if (fringeElems.size() == 1) {
						Node<String> fringeElem = null;
						for (Node<String> f : fringeElems)
							fringeElem = f;
						Set<Node<String>> newGroup = newGroups.get(fringeElem);
						if (newGroup == null) {
							newGroup = new WizSet<Node<String>>();
							newGroups.put(fringeElem, newGroup);
						}
						newGroup.addAll(clique);
					}
					// A chain between two fringe elements is grouped without
					// them.
					else if (fringeElems.size() == 2) {
						// For F1–a–b–F2 the group is {a, b}, keyed by its first remaining node. If
						// a single node lies between the two fringe elements, one node is left and
						// addBubble adds nothing. Sets with no fringe element, or more than two,
						// are never grouped.
						clique.removeAll(fringeElems);
						Node<String> fringeElem = null;
						for (Node<String> f : clique) {
							fringeElem = f;
							break;
						}
						Set<Node<String>> newGroup = newGroups.get(fringeElem);
						if (newGroup == null) {
							newGroup = new WizSet<Node<String>>();
							newGroups.put(fringeElem, newGroup);
						}
						newGroup.addAll(clique);
					}
				}
			}

			for (Node<String> n : newGroups.keySet())
				if (addBubble(newGroups.get(n), ChainBubbleBaseID))
					newBubbles = true;
		} else
			for (Node<String> n : pBubble.getChildren())
				if (groupChainsRecursive(n))
					newBubbles = true;

		if (newBubbles)
			mConsUpToDate = false;
		return newBubbles;
	}

	/**
	 * Recursively collects the chain containing the given node. Nodes having
	 * more than two neighbors end the chain and are added as fringe elements.
	 * 
	 * @param pCurNode
	 *            The node the visit starts from.
	 * @param pClique
	 *            The set receiving all nodes of the chain.
	 * @param pFringeElems
	 *            The set receiving the fringe elements of the chain.
	 * @param pNeighborsMap
	 *            The map of the neighbors of each child.
	 * @return True if exactly one fringe element has been found.
	 */
	private boolean getChainsRecursive(Node<String> pCurNode,
			Set<Node<String>> pClique, Set<Node<String>> pFringeElems,
			Map<Node<String>, Set<Node<String>>> pNeighborsMap) {
		pClique.add(pCurNode);
		Set<Node<String>> neighbors = pNeighborsMap.get(pCurNode);
		// A node with more than two neighbors ends the walk. It is added both to the clique and to
		// the fringe elements and is not expanded further.
		if (neighbors.size() <= 2) {
			for (Node<String> n : neighbors)
				if (!pClique.contains(n))
					getChainsRecursive(n, pClique, pFringeElems,
							pNeighborsMap);
		} else
			pFringeElems.add(pCurNode);

		if (pFringeElems.size() == 1)
			return true;
		else
			return false;
	}

	/**
	 * Returns a map associating the connected children of the given bubble
	 * with their set of neighboring children.
	 * 
	 * @param pElem
	 *            Element whose children participate in the map.
	 */
	private SetMap<Node<String>, Node<String>> getNeighborsMap(Node<String> pElem) {
		SetMap<Node<String>, Node<String>> neighborsMap = new WizSetMap<Node<String>, Node<String>>();

		Set<Node[]> innerCons = mInnerCons.get(pElem);
		if (innerCons != null) {
			for (Node[] con : innerCons) {
				// Connections are entered in both directions, so the map is symmetric and every
				// neighbor reached is also a key.
				neighborsMap.add(con[0], con[1]);
				neighborsMap.add(con[1], con[0]);
			}
		}

		return neighborsMap;
	}

	/**
	 * Adds to the graph a bubble having as children the nodes of the given
	 * set, if the set contains more than one node. The ID of the bubble is the
	 * given template followed by the first numeric extension not already used
	 * by a node of the graph.
	 * 
	 * @param pNodes
	 *            The set of nodes to group in the new bubble.
	 * @param pBubbleTemplate
	 *            The template used as first part of the ID of the added bubble.
	 * @return True if a new bubble was added by this call, false if the set
	 *         has fewer than two nodes or the graph already returned an
	 *         existing bubble.
	 */
	private boolean addBubble(Set<Node<String>> pNodes, String pBubbleTemplate) {

		// Sets of fewer than two nodes never produce a bubble, and the stored extension is left
		// untouched.
		if (pNodes.size() > 1) {
			Integer idSuffix = mLastUsedIdExt.get(pBubbleTemplate);
			// Initially there is no stored extension for the template and the
			// suffix has value 1.
			if (idSuffix == null)
				idSuffix = 1;
			// Skip the extensions already taken by nodes of the graph.
			String id = new StringBuilder(pBubbleTemplate).append(idSuffix)
					.toString();
			// The increment is a post-increment, so the first retry rebuilds the same ID before
			// advancing. If T1 is taken and T2 free, the loop builds T1 (suffix becomes 2), then
			// T2 (suffix becomes 3), and 3 is stored. If T1 is free, T1 is used and 1 is stored
			// again. The extension is stored before addPowerNode, even if no new bubble results.
			while (mGraph.getNode(id) != null)
				id = new StringBuilder(pBubbleTemplate).append(idSuffix++)
						.toString();

			// Remember where to start the search next time
			mLastUsedIdExt.put(pBubbleTemplate, idSuffix);

			Node<String> bubble = mGraph.addPowerNode(id, pNodes);
			// If the graph hands back an existing power node for these nodes, its ID differs from
			// the one chosen. Then no event is fired and false is returned, so callers keep the
			// connections marked up to date.
			boolean isNew = bubble.getID().equals(id);
			if (isNew)
				fireBubbleAddedEvent(bubble);
			return isNew;
		} else
			return false;
	}

	public void addListener(
			PGOrganizerListener<Node<String>, ET, String> pListener) {
		mListeners.add(pListener);
	}

	public void addListener(
			Set<PGOrganizerListener<Node<String>, ET, String>> pListener) {
		mListeners.addAll(pListener);
	}

	public void removeArrangerListener(
			PGOrganizerListener<Node<String>, ET, String> pListener) {
		mListeners.remove(pListener);
	}

	/**
	 * Listeners are notified in the iteration order of the listener set.
	 */
	private void fireBubbleAddedEvent(Node<String> pAddedNode) {
		for (PGOrganizerListener<Node<String>, ET, String> l : mListeners)
			l.onBubbleAdded(mGraph, pAddedNode);
	}

}
