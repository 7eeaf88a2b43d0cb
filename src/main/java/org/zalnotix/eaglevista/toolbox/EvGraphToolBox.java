package org.zalnotix.eaglevista.toolbox;

import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;

import org.zalnotix.eaglevista.graph.EvEdge;
import org.zalnotix.eaglevista.graph.EvGraph;
import org.zalnotix.eaglevista.graph.EvNode;
import org.zalnotix.eaglevista.graph.Node;
import org.zalnotix.eaglevista.graph.PowerGraph;
import org.zalnotix.eaglevista.graph.SimpleEdge;
import org.zalnotix.eaglevista.graph.SimpleGraph;
import org.zalnotix.wiz.comparators.SetSizeDescComparator;
import org.zalnotix.wiz.structures.MapMap;
import org.zalnotix.wiz.structures.SetMap;
import org.zalnotix.wiz.structures.WizMap;
import org.zalnotix.wiz.structures.WizMapMap;
import org.zalnotix.wiz.structures.WizSet;
import org.zalnotix.wiz.structures.WizSetMap;

/**
 * The Class EvGraphToolBox. Provides several static methods to perform common
 * tasks on graphs.
 */

public class EvGraphToolBox {

	/**
	 * Calc the neighborhood for all nodes in the given graph.
	 * 
	 * @param <NT>
	 *            The generic class of the nodes
	 * @param <ET>
	 *            The generic class of the edges
	 * @param pGraph
	 *            The given graph
	 * @return A {@link SetMap} of all discovered neighbors
	 */
	public static <NT, ET extends SimpleEdge<NT>> SetMap<NT, NT> getNeighborhood(
			final SimpleGraph<NT, ET> pGraph) {
		// Each edge is entered in both directions, so every node lists every other endpoint
		// regardless of edge direction. Repeated pairs collapse in the sets.
		SetMap<NT, NT> neighbors = new WizSetMap<NT, NT>();
		for (ET e : pGraph.getEdges()) {
			neighbors.add(e.getSource(), e.getTarget());
			neighbors.add(e.getTarget(), e.getSource());
		}
		return neighbors;
	}

	/**
	 * Calc the neighborhood for all nodes in the given graph.
	 * 
	 * @param <NT>
	 *            The generic class of the nodes
	 * @param <ET>
	 *            The generic class of the edges
	 * @param pEdges
	 *            The given edge-set
	 * @return A {@link SetMap} of all discovered neighbors
	 */
	public static <NT, ET extends SimpleEdge<NT>> SetMap<NT, NT> getNeighborhood(
			final Set<ET> pEdges) {
		SetMap<NT, NT> neighbors = new WizSetMap<NT, NT>();
		for (ET e : pEdges) {
			neighbors.add(e.getSource(), e.getTarget());
			neighbors.add(e.getTarget(), e.getSource());
		}
		return neighbors;
	}

	/**
	 * Calc the neighborhood for all nodes in the given graph.
	 * 
	 * @param <NT>
	 *            The generic class of the nodes
	 * @param <ET>
	 *            The generic class of the edges
	 * @param pGraph
	 *            The given graph
	 * @return A {@link MapMap} of all discovered neighbors with their
	 *         confidence
	 */
	public static <NT, ET extends SimpleEdge<NT>> MapMap<NT, NT, Double> getNeighborhoodWithConfidences(
			final SimpleGraph<NT, ET> pGraph) {
		MapMap<NT, NT, Double> neighbors = new WizMapMap<NT, NT, Double>();
		for (ET e : pGraph.getEdges()) {
			// Both directions carry the same confidence. When several edges join one pair, the
			// stored value follows the map's put behavior for an existing pair.
			neighbors.put(e.getSource(), e.getTarget(), e.getConfidence());
			neighbors.put(e.getTarget(), e.getSource(), e.getConfidence());
		}
		return neighbors;
	}

	/**
	 * Calc the neighborhood for all nodes in the given graph.
	 * 
	 * @param <NT>
	 *            The generic class of the nodes
	 * @param <ET>
	 *            The generic class of the edges
	 * @param pEdges
	 *            The given edge-set
	 * @return A {@link MapMap} of all discovered neighbors with their
	 *         confidence
	 */
	public static <NT, ET extends SimpleEdge<NT>> MapMap<NT, NT, Double> getNeighborhoodWithConfidences(
			final Set<ET> pEdges) {
		MapMap<NT, NT, Double> neighbors = new WizMapMap<NT, NT, Double>();
		for (ET e : pEdges) {
			neighbors.put(e.getSource(), e.getTarget(), e.getConfidence());
			neighbors.put(e.getTarget(), e.getSource(), e.getConfidence());
		}
		return neighbors;
	}

	/**
	 * Calc the neighborhood for all nodes in the given power graph, using both
	 * its power edges and its non-power edges.
	 */
	public static <NT, ET extends SimpleEdge<NT>, IT> SetMap<NT, NT> getPowergraphNeighborhood(
			final PowerGraph<NT, ET, IT> pGraph) {
		SetMap<NT, NT> neighbors = new WizSetMap<NT, NT>();
		// Power and non-power edges are merged into one neighbor map without being told apart.
		for (ET e : pGraph.getPowerEdges()) {
			neighbors.add(e.getSource(), e.getTarget());
			neighbors.add(e.getTarget(), e.getSource());
		}
		for (ET e : pGraph.getNonPowerEdges()) {
			neighbors.add(e.getSource(), e.getTarget());
			neighbors.add(e.getTarget(), e.getSource());
		}
		return neighbors;
	}

	/**
	 * Calc for a given graph a map where for each node all adjacent edges are
	 * listed.
	 * 
	 * @param <NT>
	 *            The generic class of the nodes
	 * @param <ET>
	 *            The generic class of the edges
	 * @param pGraph
	 *            The given graph
	 * @return A {@link SetMap} linking each node with its adjacent edges
	 */
	public static <NT, ET extends SimpleEdge<NT>> SetMap<NT, ET> getAdjacentEdges(
			final SimpleGraph<NT, ET> pGraph) {
		SetMap<NT, ET> adjEdges = new WizSetMap<NT, ET>();
		for (ET e : pGraph.getEdges()) {
			// Each edge is listed under both endpoints. This is the layout that getComponents and
			// getBicoComponents walk.
			adjEdges.add(e.getSource(), e);
			adjEdges.add(e.getTarget(), e);
		}
		return adjEdges;
	}

	/**
	 * Return all connected components of size > 1.
	 * 
	 * @param <NT>
	 *            The generic class of the nodes
	 * @param <ET>
	 *            The generic class of the edges
	 * @param pGraph
	 *            The given graph
	 * @param outSingleNodes
	 * 			  Optional output parameter where all nodes are collected that
	 *            are not connected to any other node
	 * @return A {@link Map} linking each {@link Set} of nodes with their edges
	 */
	public static <NT, ET extends SimpleEdge<NT>> Map<Set<NT>, Set<ET>> getComponents(
			final SimpleGraph<NT, ET> pGraph, Set<NT> outSingleNodes) {
		return getComponents(pGraph.getSource(), pGraph.getNodes(),
				getAdjacentEdges(pGraph), outSingleNodes);
	}

	/**
	 * Return all connected components of size > 1.
	 * 
	 * @param <NT>
	 *            The generic class of the nodes
	 * @param <ET>
	 *            The generic class of the edges
	 * @param pGraph
	 *            The given graph
	 * @param pAdjacentEdges
	 *            Optional map linking each node with all their adjacent edges
	 *            (speed up computation but can be {@link null})
	 * @param outSingleNodes
	 * 			  Optional output parameter where all nodes are collected that
	 *            are not connected to any other node
	 * @return A {@link Map} linking each {@link Set} of nodes with their edges
	 */
	public static <NT, ET extends SimpleEdge<NT>> Map<Set<NT>, Set<ET>> getComponents(
			final SimpleGraph<NT, ET> pGraph,
			SetMap<NT, ET> pAdjacentEdges, Set<NT> outSingleNodes) {
		// The adjacency map is built only when the caller does not supply one.
		if (pAdjacentEdges == null)
			pAdjacentEdges = getAdjacentEdges(pGraph);
		return getComponents(pGraph.getSource(), pGraph.getNodes(),
				pAdjacentEdges, outSingleNodes);
	}

	/**
	 * Return all connected components of size > 1.
	 * 
	 * @param <NT>
	 *            The generic class of the nodes
	 * @param <ET>
	 *            The generic class of the edges
	 * @param pGraphSource
	 *            The label that should be used for logging (no logging if
	 *            {@code null})
	 * @param pNodes
	 *            The nodes to consider
	 * @param pAdjacentEdges
	 *            Map linking each node with all their adjacent edges
	 * @param outSingleNodes
	 * 			  Optional output parameter where all nodes are collected that
	 *            are not connected to any other node
	 * @return A {@link Map} linking each {@link Set} of nodes with their edges
	 */
	public static <NT, ET extends SimpleEdge<NT>> Map<Set<NT>, Set<ET>> getComponents(
			final String pGraphSource, final Set<NT> pNodes,
			final SetMap<NT, ET> pAdjacentEdges,
			final Set<NT> outSingleNodes) {
		// A null source means silent, and a non-null one brackets the run with a progress line on
		// stdout.
		if (pGraphSource != null)
			System.out.print(new StringBuilder("<II> Computing connected components (").append(pGraphSource).append(") ... ").toString());
		Map<Set<NT>, Set<ET>> components = new WizMap<Set<NT>, Set<ET>>();
		Set<NT> visitedNodes = new WizSet<NT>();
		for (NT curNode : pNodes) {
			if (!visitedNodes.contains(curNode)) {
				Set<NT> compNodes = new WizSet<NT>();
				Set<ET> compEdges = new WizSet<ET>();
				// The start node is added before the search, so the DFS never walks back into it.
				// A component that stays at size 1 had no edge leading to another node.
				compNodes.add(curNode);
				depthFirstSearch(curNode, compNodes, compEdges, pAdjacentEdges);
				visitedNodes.addAll(compNodes);
				if (compNodes.size() == 1) {
					if (outSingleNodes != null)
						outSingleNodes.add(curNode);
				} else
					components.put(compNodes, compEdges);
			}
		}
		if (pGraphSource != null)
			System.out.println("DONE");
		return components;
	}

	/**
	 * Perform a depth-first search to calculate connected components.
	 * 
	 * @param <NT>
	 *            The generic class of the nodes
	 * @param <ET>
	 *            The generic class of the edges
	 * @param pNode
	 *            The node where the DFS for the current component starts
	 * @param pCompNodes
	 *            A {@link Set} of all component nodes
	 * @param pCompEdges
	 *            A {@link Set} of all component edges
	 * @param pAdjEdges
	 *            A map linking each node with all their adjacent edges
	 */
	private static <NT, ET extends SimpleEdge<NT>> void depthFirstSearch(
			NT pNode, Set<NT> pCompNodes, Set<ET> pCompEdges,
			SetMap<NT, ET> pAdjEdges) {
		Set<ET> adjEdges = pAdjEdges.get(pNode);
		if (adjEdges == null || adjEdges.isEmpty())
			return;
		for (ET adjEdge : adjEdges) {
			NT adjNode = adjEdge.getOtherNode(pNode);
			// The edge is recorded even when its other node is already in the component, so edges
			// closing a cycle are kept.
			pCompEdges.add(adjEdge);
			// Set.add returns false for a known node, which ends the recursion. The recursion
			// depth grows with the component size, so a very long path can exhaust the Java call
			// stack.
			if (pCompNodes.add(adjNode))
				depthFirstSearch(adjNode, pCompNodes, pCompEdges, pAdjEdges);
		}
	}

	/**
	 * Create a simple {@link EvGraph} for the given component.
	 * 
	 * @param <NT>
	 *            The generic class of the nodes
	 * @param <ET>
	 *            The generic class of the edges
	 * @param pNodes
	 *            All nodes of the component
	 * @param pEdges
	 *            All edges of the component
	 * @return A simple {@link EvGraph} for the component
	 */
	public static <NT, ET extends SimpleEdge<NT>> EvGraph<String> getComponentGraph(
			Set<NT> pNodes, Set<ET> pEdges) {
		EvGraph<String> graph = new EvGraph<String>("component");
		// Nodes are identified by toString, so edge endpoints are found through the same labels.
		// Endpoints are therefore expected among pNodes.
		for (NT n : pNodes)
			graph.addNode(new EvNode<String>(n.toString()));
		for (ET e : pEdges)
			graph.addEdge(graph.getNode(e.getSource().toString()),
					graph.getNode(e.getTarget().toString()), e.getConfidence());
		return graph;
	}

	/**
	 * Create simple {@link EvGraph}s for the given components.
	 * 
	 * @param <NT>
	 *            The generic class of the nodes
	 * @param <ET>
	 *            The generic class of the edges
	 * @param pComponents
	 *            The components
	 * @return A {@link Set} of simple {@link EvGraph}s for the components
	 */
	public static <NT, ET extends SimpleEdge<NT>> Set<EvGraph<String>> getComponentGraphs(
			final Map<Set<NT>, Set<ET>> pComponents) {
		Set<EvGraph<String>> graphs = new WizSet<EvGraph<String>>();
		for (Set<NT> nodes : pComponents.keySet()) {
			graphs.add(getComponentGraph(nodes, pComponents.get(nodes)));
		}
		return graphs;
	}

	/**
	 * Return all bi-connected components of size > 2.
	 * 
	 * @param <NT>
	 *            The generic class of the nodes
	 * @param <ET>
	 *            The generic class of the edges
	 * @param pGraph
	 *            The given graph
	 * @param outSingleNodes
	 * 			  Optional output parameter where all nodes are collected that
	 *            are not contained in any bi-connected component
	 * @param outDiscoNodes
	 * 			  Optional output parameter where all nodes are collected whose
	 * 			  deletion cuts the connected graph into two or more connected
	 * 			  components
	 * @return A {@link Map} linking each {@link Set} of nodes with their edges
	 */
	public static <NT, ET extends SimpleEdge<NT>> Map<Set<NT>, Set<ET>> getBicoComponents(
			final SimpleGraph<NT, ET> pGraph,
			Set<NT> outSingleNodes, Set<NT> outDiscoNodes) {
		return getBicoComponents(pGraph, null, outSingleNodes, outDiscoNodes);
	}

	/**
	 * Return all bi-connected components of size > 2.
	 * 
	 * @param <NT>
	 *            The generic class of the nodes
	 * @param <ET>
	 *            The generic class of the edges
	 * @param pGraph
	 *            The given graph
	 * @param pAdjacentEdges
	 *            Optional map linking each node with all their adjacent edges
	 *            (speed up computation but can be {@link null})
	 * @param outSingleNodes
	 * 			  Optional output parameter where all nodes are collected that
	 *            are not contained in any bi-connected component
	 * @param outDiscoNodes
	 * 			  Optional output parameter where all nodes are collected whose
	 * 			  deletion cuts the connected graph into two or more connected
	 * 			  components
	 * @return A {@link Map} linking each {@link Set} of nodes with their edges
	 */
	public static <NT, ET extends SimpleEdge<NT>> Map<Set<NT>, Set<ET>> getBicoComponents(
			final SimpleGraph<NT, ET> pGraph,
			SetMap<NT, ET> pAdjacentEdges, Set<NT> outSingleNodes,
			Set<NT> outDiscoNodes) {
		if (pAdjacentEdges == null)
			pAdjacentEdges = getAdjacentEdges(pGraph);
		return getBicoComponents(pGraph.getNodes(), pAdjacentEdges,
				outSingleNodes, outDiscoNodes);
	}

	/**
	 * Return all bi-connected components of size > 2.
	 * 
	 * @param <NT>
	 *            The generic class of the nodes
	 * @param <ET>
	 *            The generic class of the edges
	 * @param pNodes
	 *            The nodes to consider
	 * @param pAdjacentEdges
	 *            Map linking each node with all their adjacent edges
	 * @param outSingleNodes
	 * 			  Optional output parameter where all nodes are collected that
	 *            are not contained in any bi-connected component
	 * @param outDiscoNodes
	 * 			  Optional output parameter where all nodes are collected whose
	 * 			  deletion cuts the connected graph into two or more connected
	 * 			  components
	 * @return A {@link Map} linking each {@link Set} of nodes with their edges
	 */
	public static <NT, ET extends SimpleEdge<NT>> Map<Set<NT>, Set<ET>> getBicoComponents(
			Set<NT> pNodes, SetMap<NT, ET> pAdjacentEdges,
			Set<NT> outSingleNodes, Set<NT> outDiscoNodes) {
		// A TreeMap keeps one entry for keys that its comparator reports as equal, so
		// SetSizeDescComparator decides both the order of components and which of them can sit
		// side by side.
		TreeMap<Set<NT>, Set<ET>> bicos = new TreeMap<Set<NT>, Set<ET>>(
				new SetSizeDescComparator());
		if (pNodes.size() > 0) {
			Map<NT, Integer> nodeBCNum1Map = new WizMap<NT, Integer>();
			Map<NT, Integer> nodeBCNum2Map = new WizMap<NT, Integer>();
			for (NT curNode : pNodes) {
				nodeBCNum1Map.put(curNode, -1);
				nodeBCNum2Map.put(curNode, -1);
			}
			for (NT curNode : pNodes)
				if (nodeBCNum1Map.get(curNode) == -1)
					calcBicosRecursiv(bicos, curNode, null, new Stack<Object>(), pNodes
							.size(), nodeBCNum1Map, nodeBCNum2Map, pAdjacentEdges,
							new WizSet<ET>(), (outDiscoNodes != null) ? outDiscoNodes
									: new WizSet<NT>());
		}
		// A singles set is needed whenever cut nodes are wanted, because single nodes are removed
		// from the cut nodes below.
		if (outSingleNodes == null && outDiscoNodes != null)
			outSingleNodes = new WizSet<NT>();
		if (outSingleNodes != null) {
			outSingleNodes.addAll(pNodes);
			for (Set<NT> bicoNodes : bicos.keySet()) {
				outSingleNodes.removeAll(bicoNodes);
			}
		}
		if (outDiscoNodes != null)
			outDiscoNodes.removeAll(outSingleNodes);
		return bicos;
	}

	/**
	 * Recursive DFS step of the bi-connected component search. Each node gets
	 * a descending DFS number (map 1) and the highest number reachable from
	 * its subtree (map 2); -1 marks an unvisited node. Visited edges are put
	 * on the stack together with their start node.
	 */
	private static <NT, ET extends SimpleEdge<NT>> void calcBicosRecursiv(
			Map<Set<NT>, Set<ET>> pBicos, NT pNode, NT pPreviousNode,
			Stack<Object> pStack, int pBCNum, Map<NT, Integer> pNodeBCNum1Map,
			Map<NT, Integer> pNodeBCNum2Map, SetMap<NT, ET> pAdjEdges,
			Set<ET> pVisitedEdges, Set<NT> pDiscoNodes) {
		// Each node gets its DFS number in map 1 and starts with the same value in map 2. The
		// numbers count down from the node count, so a higher number means a node reached earlier.
		// Map 2 then rises to the highest number reachable from the node's subtree.
		pNodeBCNum1Map.put(pNode, pBCNum);
		pNodeBCNum2Map.put(pNode, pBCNum);
		pBCNum--;
		Set<ET> adjEdges = pAdjEdges.get(pNode);
		if (adjEdges == null)
			return;
		int treeChildren = 0;
		for (ET adjEdge : adjEdges) {
			NT adjNode = adjEdge.getOtherNode(pNode);
			// The edge back to the DFS parent is skipped, so it never counts as a back edge.
			if (adjNode != pPreviousNode) {
				// Each edge goes on the stack once, preceded by the node it was entered from. The
				// node entries let popFromBiconStack know where a block ends.
				if (!pVisitedEdges.contains(adjEdge)) {
					pStack.push(pNode);
					pStack.push(adjEdge);
					pVisitedEdges.add(adjEdge);
				}
				if (pNodeBCNum1Map.get(adjNode) == -1) {
					treeChildren++;
					calcBicosRecursiv(pBicos, adjNode, pNode, pStack, pBCNum,
							pNodeBCNum1Map, pNodeBCNum2Map, pAdjEdges,
							pVisitedEdges, pDiscoNodes);
					// The child's subtree reaches nothing numbered above pNode, so pNode separates
					// that subtree from the rest. All edges stacked since pNode's marker form one
					// bi-connected block.
					if (pNodeBCNum2Map.get(adjNode) <= pNodeBCNum1Map
							.get(pNode)) {
						// The DFS root is a cut node only when it has more than one tree child.
						// Any other node is one as soon as the condition above holds.
						if (pPreviousNode != null || treeChildren > 1)
							pDiscoNodes.add(pNode);
						Set<NT> bicoNodes = new WizSet<NT>();
						Set<ET> bicoEdges = new WizSet<ET>();
						// This pops edges down to and including pNode's marker. Blocks with only
						// two nodes are single edges and are not kept.
						popFromBiconStack(pStack, pNode, bicoNodes, bicoEdges);
						if (bicoNodes.size() > 2)
							pBicos.put(bicoNodes, bicoEdges);
						// The pop consumed pNode as its stop marker, so it is pushed again for the
						// edges pNode still explores.
						pStack.push(pNode);
					}
					Integer nodeBCNum2 = pNodeBCNum2Map.get(pNode);
					Integer adjNodeBCNum2 = pNodeBCNum2Map.get(adjNode);
					// -1 marks an unvisited node and is passed on as is, rather than being taken
					// as a number by Math.max.
					if (nodeBCNum2 == -1 || adjNodeBCNum2 == -1)
						pNodeBCNum2Map.put(pNode, -1);
					else
						pNodeBCNum2Map.put(pNode, Math.max(nodeBCNum2,
								adjNodeBCNum2));
				} else {
					// pNode reaches an already numbered node through a non-tree edge, which can
					// only raise pNode's reachable maximum.
					Integer nodeBCNum2 = pNodeBCNum2Map.get(pNode);
					Integer adjNodeBCNum1 = pNodeBCNum1Map.get(adjNode);
					if (nodeBCNum2 == -1 || adjNodeBCNum1 == -1)
						pNodeBCNum2Map.put(pNode, -1);
					else
						pNodeBCNum2Map.put(pNode, Math.max(nodeBCNum2,
								adjNodeBCNum1));
				}
			}
		}
	}

	/**
	 * Pop edges from the stack until the given node is reached and collect
	 * them with their nodes as one bi-connected component.
	 */
	@SuppressWarnings("unchecked")
	private static <NT, ET extends SimpleEdge<NT>> void popFromBiconStack(
			Stack<Object> pStack, NT pNode, Set<NT> outBicoNodes,
			Set<ET> outBicoEdges) {
		NT otherNode = null;
		// The loop stops after popping a node entry equal to pNode, or when the stack runs empty.
		// Every edge popped before that, with both of its endpoints, joins the block.
		while (!pStack.isEmpty()
				&& (otherNode == null || !otherNode.equals(pNode))) {
			Object curObject = pStack.pop();
			if (curObject instanceof SimpleEdge) {
				ET curEdge = (ET) curObject;
				outBicoNodes.add(curEdge.getSource());
				outBicoNodes.add(curEdge.getTarget());
				outBicoEdges.add(curEdge);
			} else
				otherNode = (NT) curObject;
		}
	}

	/**
	 * Calculate the number of removed and added edges between the given graphs.
	 * 
	 * @param <NT>
	 *            The generic class of the nodes
	 * @param <ET>
	 *            The generic class of the edges
	 * @param pRefGraph
	 *            The given reference graph
	 * @param pGraph
	 *            The given edited graph
	 * @return The number of removed (int[0]) and added (int[1]) edges between
	 *         the given graphs.
	 */
	public static <NT, ET extends SimpleEdge<NT>> int[] calcNoise(
			SimpleGraph<NT, ET> pRefGraph, SimpleGraph<NT, ET> pGraph) {
		int[] result = new int[2];
		Set<ET> refEdges = pRefGraph.getEdges();
		Set<ET> edges = pGraph.getEdges();
		Node<String> s, t;
		EvEdge<Node<String>> e;
		for (ET curEdge : refEdges) {
			// The lookup builds an EvEdge over string-labelled nodes. A reference edge only counts
			// as present when the edited graph's edge set holds an edge equal to that one.
			s = new EvNode<String>(curEdge.getSource().toString());
			t = new EvNode<String>(curEdge.getTarget().toString());
			e = new EvEdge<Node<String>>(s, t);
			if (!edges.contains(e))
				result[0]++;
		}
		// Added edges are the edited count minus the edges it shares with the reference. Example:
		// the reference has 10 edges, 3 of them are missing, and the edited graph has 12, so 12 -
		// 10 + 3 = 5 edges were added.
		result[1] = pGraph.getEdges().size() - refEdges.size() + result[0];
		return result;
	}

	/**
	 * Check if the given graphs have the same underlying graph. The check is
	 * solely based on the given generic classes and not on the source-ID. The
	 * underlying graphs are considered to be equal if they have the same nodes
	 * and edges.
	 * 
	 * @param <NT1>
	 *            The generic class of the nodes in the first graph
	 * @param <ET1>
	 *            The generic class of the edges in the first graph
	 * @param <NT2>
	 *            The generic class of the nodes in the second graph
	 * @param <ET2>
	 *            The generic class of the edges in the second graph
	 * @param pGraph1
	 *            The first graph
	 * @param pGraph2
	 *            The second graph
	 * @param pLog
	 *            Should the deviations between the underlying graphs be printed
	 *            to stdout?
	 * @return True if both underlying graphs are equal
	 */
	public static <NT1, ET1 extends SimpleEdge<NT1>, NT2, ET2 extends SimpleEdge<NT2>> boolean equalUnderlyingGraph(
			SimpleGraph<NT1, ET1> pGraph1, SimpleGraph<NT2, ET2> pGraph2,
			boolean pLog) {
		boolean result = true;
		Set<NT1> nodes1 = new WizSet<NT1>(pGraph1.getNodes());
		Set<NT2> nodes2 = new WizSet<NT2>(pGraph2.getNodes());
		// A copy is taken because nodes1 is reduced before it would be needed to reduce nodes2.
		Set<NT1> nodes1a = new WizSet<NT1>(nodes1);
		nodes1.removeAll(nodes2);
		nodes2.removeAll(nodes1a);
		if (!nodes1.isEmpty() || !nodes2.isEmpty()) {
			// Without logging, the first difference decides the result, so the method stops there.
			// With logging, every difference is printed and false is returned at the end.
			if (!pLog)
				return false;
			result = false;
			if (nodes1 != null)
				for (NT1 retainedNode : nodes1) {
					System.out
							.printf(
									"<EE> Node %s exists only in Graph %s!\n",
									retainedNode.toString(), pGraph1.getSource());
				}
			if (nodes2 != null)
				for (NT2 retainedNode : nodes2) {
					System.out
							.printf(
									"<EE> Node %s exists only in Graph %s!\n",
									retainedNode.toString(), pGraph2.getSource());
				}
		}
		SetMap<NT1, NT1> neighbors1 = getNeighborhood(pGraph1);
		SetMap<NT2, NT2> neighbors2 = getNeighborhood(pGraph2);
		Set<NT1> visitedNodes = new WizSet<NT1>();
		Set<NT1> curNeighbors1;
		Set<NT1> curNeighbors1a;
		Set<NT2> curNeighbors2;
		// Only nodes with at least one edge appear here. Nodes without edges are covered by the
		// node comparison above.
		for (NT1 n1 : neighbors1.keySet()) {
			curNeighbors1 = neighbors1.get(n1);
			// Graph 2's neighbors are looked up with a node of graph 1, so matching relies on
			// equals between the two node classes.
			curNeighbors2 = neighbors2.get(n1);
			if (curNeighbors1 != null && curNeighbors2 != null) {
				// Both neighbor sets are reduced to what exists only on their own side. A copy
				// keeps the original first set for the second subtraction.
				curNeighbors1a = new WizSet<NT1>(curNeighbors1);
				curNeighbors1.removeAll(curNeighbors2);
				curNeighbors2.removeAll(curNeighbors1a);
			}
			if (curNeighbors1 == null || !curNeighbors1.isEmpty()
					|| curNeighbors2 == null || !curNeighbors2.isEmpty()) {
				if (!pLog)
					return false;
				result = false;
				if (curNeighbors1 != null)
					for (NT1 retainedNode : curNeighbors1) {
						// Nodes already handled are skipped, so each undirected edge is printed
						// once rather than from both ends.
						if (!visitedNodes.contains(retainedNode))
							System.out
									.printf(
											"<EE> Edge between %s and %s exists only in Graph %s!\n",
											n1.toString(), retainedNode
													.toString(), pGraph1
													.getSource());
					}
				if (curNeighbors2 != null)
					for (NT2 retainedNode : curNeighbors2) {
						if (!visitedNodes.contains(retainedNode))
							System.out
									.printf(
											"<EE> Edge between %s and %s exists only in Graph %s!\n",
											n1.toString(), retainedNode
													.toString(), pGraph2
													.getSource());
					}
			}
			visitedNodes.add(n1);
		}
		Set<NT2> visitedNodes2 = new WizSet<NT2>();
		for (NT2 n2 : neighbors2.keySet()) {
			// Nodes with edges in graph 2 but none in graph 1 were never reached by the loop
			// above.
			if (neighbors1.get(n2) == null) {
				if (!pLog)
					return false;
				result = false;
				for (NT2 retainedNode : neighbors2.get(n2)) {
					if (!visitedNodes.contains(retainedNode)
							&& !visitedNodes2.contains(retainedNode))
						System.out
								.printf(
										"<EE> Edge between %s and %s exists only in Graph %s!\n",
										n2.toString(), retainedNode
												.toString(), pGraph2
												.getSource());
				}
				visitedNodes2.add(n2);
			}
		}
		return result;
	}

}
