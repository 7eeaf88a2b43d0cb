package org.zalnotix.eaglevista.pge.hierarchical;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import org.zalnotix.eaglevista.graph.EvEdge;
import org.zalnotix.eaglevista.graph.EvGraph;
import org.zalnotix.eaglevista.graph.EvNode;
import org.zalnotix.eaglevista.graph.Node;
import org.zalnotix.eaglevista.graph.SimpleEdge;
import org.zalnotix.eaglevista.graph.SimpleGraph;
import org.zalnotix.eaglevista.pge.PGExtractor.PoweredgeConfidenceMethod;
import org.zalnotix.eaglevista.toolbox.EvGraphToolBox;
import org.zalnotix.wiz.io.LoggingTools;
import org.zalnotix.wiz.io.Tools;
import org.zalnotix.wiz.structures.MapMap;
import org.zalnotix.wiz.structures.WizMap;
import org.zalnotix.wiz.structures.WizSet;
import org.zalnotix.wiz.structures.WizTreeSetMapMap;
import org.zalnotix.wiz.toolbox.Lattice;
import org.zalnotix.wiz.toolbox.WizIntArrays;

/**
 * Power graph extraction by hierarchical node clustering (power graph analysis, Royer et al.,
 * PLoS Comput Biol 2008): candidate power nodes come from a global hierarchical clustering and
 * from the neighbourhoods of the nodes (greedy clusters), are filtered by their set similarity and
 * ordered in a lattice; maximal cliques and bicliques among them are the candidate power edges,
 * which a greedy search adds largest first wherever the power graph conditions hold.
 */
public class PGEHierarchical {

	/** Capacity increment of the lattice and of the clusterings. */
	private static final int CAPACITY_INCREMENT = 100;

	/**
	 * Extracts a power graph from any graph.
	 * 
	 * @param pGraph the graph (its edges are the underlying edges of the result)
	 * @param pGlobalClustering use the sets of the global hierarchical clustering
	 * @param pGreedyClustering use the neighbourhoods of the nodes as sets
	 * @param pLocalClustering cluster the greedy sets that fail the similarity filter
	 * @param pMinSetSimilarity minimal set similarity of a candidate power node
	 * @param pMinMax min/max based similarity (otherwise average based)
	 * @param pFilename_GlobalSets file for the global clusters, or null
	 * @param pFilename_GreedySets file for the greedy clusters, or null
	 * @param pFilename_Lattice file for the lattice, or null
	 * @param pCandidatePowerEdgeCutting cut candidates that violate the power graph conditions
	 * @param pConfMethod accumulation of the confidences of power edges and power nodes
	 * @return the power graph, holding every node of pGraph
	 */
	public static <NT, ET extends SimpleEdge<NT>> EvGraph<String> extract(SimpleGraph<NT, ET> pGraph, boolean pGlobalClustering,
			boolean pGreedyClustering, boolean pLocalClustering, double pMinSetSimilarity, boolean pMinMax,
			String pFilename_GlobalSets, String pFilename_GreedySets, String pFilename_Lattice,
			boolean pCandidatePowerEdgeCutting, PoweredgeConfidenceMethod pConfMethod) {

		// Sorting by toString fixes the int index of every node. Nodes with equal strings keep the
		// order of getNodes(), since the sort is stable.
		ArrayList<NT> nodes = new ArrayList<NT>(pGraph.getNodes());
		Collections.sort(nodes, new Comparator<NT>() {
			@Override
			public int compare(NT pNode1, NT pNode2) {
				return pNode1.toString().compareTo(pNode2.toString());
			}
		});
		int numOfNodes = nodes.size();
		// The positions in nodes are the int indices used by the whole extraction.
		Clustering clustering = stepPrepareExtraction(EvGraphToolBox.getNeighborhoodWithConfidences(pGraph), numOfNodes, nodes);
		ExtractedPowerGraph pg = extract(clustering, pGlobalClustering, pGreedyClustering, pLocalClustering, pMinSetSimilarity,
				pMinMax, pFilename_GlobalSets, pFilename_GreedySets, pFilename_Lattice, pCandidatePowerEdgeCutting, pConfMethod);

		// build the result
		EvGraph<String> result = new EvGraph<String>(pGraph.getSource());
		ArrayList<Node<String>> allNodes = new ArrayList<Node<String>>();
		for (NT n : nodes) {
			// Leaf nodes are added first and in sorted order, so allNodes.get(i) is the node of
			// int index i.
			Node<String> node = new EvNode<String>(n.toString());
			result.addNode(node);
			allNodes.add(node);
		}
		int k = 0;
		for (int i = 0; i < pg.mPowerNodes.size(); i++) {
			String id;
			// IDs PN0, PN1, ... skip the ones already in use: if a node is named PN0, the first
			// power node becomes PN1. k is not reset, so each ID is tried only once.
			do {
				id = "PN" + (k++);
			} while (result.getNode(id) != null);
			Set<Node<String>> leafs = new WizSet<Node<String>>();
			for (int leaf : pg.mPowerNodes.get(i)) {
				leafs.add(allNodes.get(leaf));
			}
			Node<String> pn = result.addPowerNode(id, leafs);
			if (pn != null) {
				pn.setConfidence(pg.mPowerNodeConfidences[i]);
			}
			// Added even when null, so that power node i keeps position numOfNodes + i. The power
			// edge loop below checks for null.
			allNodes.add(pn);
		}
		for (int i = 0; i < pg.mPowerEdges.size(); i++) {
			int[] pe = pg.mPowerEdges.get(i);
			Node<String> n1 = allNodes.get(pe[0]);
			Node<String> n2 = allNodes.get(pe[1]);
			if (n1 == null || n2 == null || !result.addPowerEdge(new EvEdge<Node<String>>(n1, n2, pg.mPowerEdgeConfidences.get(i)), true)) {
				// keep the underlying graph: its edges stay single edges
				LoggingTools.logWarning(LoggingTools.VerboseLevel.DetailedStatusInformation, "Power edge " + n1 + " - " + n2
						+ " rejected, kept as single edges\n");
				// Uncovering must happen before the single edge loop below; otherwise the edges of
				// the rejected power edge would be lost.
				pg.uncover(pe);
			}
		}
		for (int x = 0; x < numOfNodes; x++) {
			int[] row = pg.mNbrhd[x];
			for (int i = 0; i < row.length; i++) {
				int y = row[i];
				// Each undirected edge is in both rows, and y > x adds it once.
				if (y > x && !pg.isCovered(x, y)) {
					// The confidence is aligned to row position i, not to the node y.
					result.addEdge(allNodes.get(x), allNodes.get(y), pg.mConf[x][i]);
				}
			}
		}
		LoggingTools.log(LoggingTools.VerboseLevel.DetailedStatusInformation, "Power graph: " + result + "\n");
		return result;
	}

	/**
	 * Runs the int-level extraction on the prepared clustering.
	 * 
	 * @return the power nodes and power edges on the indices of the clustering's nodes
	 */
	static ExtractedPowerGraph extract(Clustering pClustering, boolean pGlobalClustering, boolean pGreedyClustering,
			boolean pLocalClustering, double pMinSetSimilarity, boolean pMinMax, String pFilename_GlobalSets,
			String pFilename_GreedySets, String pFilename_Lattice, boolean pCandidatePowerEdgeCutting,
			PoweredgeConfidenceMethod pConfMethod) {

		int[][] nbrhd = pClustering.mNeighborhood;
		double[][] conf = pClustering.mConfidences;
		int numOfNodes = pClustering.mNumberOfNodes;

		Map<String, int[]> allFilteredSets = new WizMap<String, int[]>();
		// Global clustering needs at least two nodes to form a set.
		if (pGlobalClustering && numOfNodes > 1) {
			LoggingTools.logState(LoggingTools.VerboseLevel.DetailedStatusInformation, "Global clustering\n");
			stepGlobalClustering(pClustering, pMinMax, pMinSetSimilarity);
			int[][] expSets = pClustering.getExpandedSets();
			stepFilterGlobalSets(pClustering, expSets, pMinSetSimilarity, pMinMax, allFilteredSets);
			if (pFilename_GlobalSets != null) {
				Tools.writeFile(pFilename_GlobalSets, pClustering.toString(expSets, allFilteredSets), false);
			}
		}
		if (pGreedyClustering) {
			LoggingTools.logState(LoggingTools.VerboseLevel.DetailedStatusInformation, "Greedy clustering\n");
			Map<String, int[]> greedySets = stepGreedyNodeClustering(pClustering);
			Map<String, int[]> filteredGreedySets = new WizMap<String, int[]>();
			stepFilterGreedySets(greedySets, pMinSetSimilarity, pMinMax, false, nbrhd, conf, numOfNodes, filteredGreedySets);
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, int[]> e : greedySets.entrySet()) {
				boolean passed = filteredGreedySets.containsKey(e.getKey());
				sb.append(passed ? "SET" : "#FLTRD").append("\t").append(e.getKey()).append("\n");
				// Only greedy sets that failed the filter are clustered further. Their
				// sub-clusters are filtered with the same-set check, so sets already accepted are
				// not put again.
				if (!passed && pLocalClustering) {
					// local clustering of the rejected greedy set
					Clustering local = new Clustering(nbrhd, conf);
					local.cluster(e.getValue(), e.getValue().length, pMinMax, pMinSetSimilarity, Integer.MAX_VALUE);
					Map<String, int[]> localSets = new WizMap<String, int[]>();
					for (int[] set : local.getExpandedSets()) {
						localSets.put(arrayToString(set), set);
					}
					filterSets(localSets, filteredGreedySets, true, pMinMax, pMinSetSimilarity, nbrhd, conf, numOfNodes);
				}
			}
			allFilteredSets.putAll(filteredGreedySets);
			if (pFilename_GreedySets != null) {
				Tools.writeFile(pFilename_GreedySets, sb.toString(), false);
			}
		}

		// filterSets drops sets of fewer than two nodes, so single nodes are added here. A node
		// with at least two neighbours can be one side of a star biclique.
		for (int v = 0; v < numOfNodes; v++) { // single nodes: the centres of stars
			if (nbrhd[v].length >= 2) {
				allFilteredSets.put(arrayToString(new int[] { v }), new int[] { v });
			}
		}
		LoggingTools.logState(LoggingTools.VerboseLevel.DetailedStatusInformation, "Lattice of " + allFilteredSets.size() + " sets\n");
		Lattice lattice = stepCreateLattice(allFilteredSets);
		if (pFilename_Lattice != null) {
			Tools.writeFile(pFilename_Lattice, lattice.toString(), false);
		}

		WizTreeSetMapMap<Double, String, String> candidates = stepGetCandidatePowerEdges(lattice, nbrhd, conf);
		LoggingTools.logState(LoggingTools.VerboseLevel.DetailedStatusInformation, "Greedy power edge search\n");
		return stepSearchPowerEdges(candidates, allFilteredSets, nbrhd, conf, pCandidatePowerEdgeCutting, pConfMethod);
	}

	/**
	 * Builds the sorted int neighbourhoods with their confidences.
	 * 
	 * @param pNbrhd the neighbours of each node with the edge confidences
	 * @param pNumOfNodes the number of nodes
	 * @param pNodes the nodes; their positions are the int indices
	 * @return a clustering on the int neighbourhoods
	 */
	static <NT> Clustering stepPrepareExtraction(MapMap<NT, NT, Double> pNbrhd, int pNumOfNodes, ArrayList<NT> pNodes) {
		Map<NT, Integer> index = new WizMap<NT, Integer>();
		for (int i = 0; i < pNumOfNodes; i++) {
			index.put(pNodes.get(i), i);
		}
		int[][] nbrhd = new int[pNumOfNodes][];
		double[][] conf = new double[pNumOfNodes][];
		for (int i = 0; i < pNumOfNodes; i++) {
			NT node = pNodes.get(i);
			Set<NT> nbrs = pNbrhd.keySet(node);
			// A node missing from pNbrhd gets an empty row.
			int[] row = new int[nbrs == null ? 0 : nbrs.size()];
			int l = 0;
			if (nbrs != null) {
				for (NT nbr : nbrs) {
					// Every neighbour must be one of pNodes. Otherwise index.get returns null and
					// the unboxing throws a NullPointerException.
					row[l++] = index.get(nbr);
				}
			}
			// Rows must be sorted for the binary searches and set operations that follow. The
			// confidences are read after the sort, so c[j] belongs to row[j].
			Arrays.sort(row);
			double[] c = new double[l];
			for (int j = 0; j < l; j++) {
				Double d = pNbrhd.get(node, pNodes.get(row[j]));
				// Missing and NaN confidences count as 1.0.
				c[j] = d == null || d.isNaN() ? 1.0 : d;
			}
			nbrhd[i] = row;
			conf[i] = c;
		}
		return new Clustering(nbrhd, conf);
	}

	/**
	 * Global hierarchical clustering of all nodes.
	 */
	static void stepGlobalClustering(Clustering pClustering, boolean pMinMax, double pMinSetSimilarity) {
		int[] nodeIndices = new int[pClustering.mNumberOfNodes];
		for (int i = 0; i < nodeIndices.length; i++) {
			nodeIndices[i] = i;
		}
		pClustering.cluster(nodeIndices, CAPACITY_INCREMENT, pMinMax, pMinSetSimilarity, Integer.MAX_VALUE);
	}

	/**
	 * Adds the expanded clusters passing the similarity filter to outAllFilteredSets.
	 */
	static void stepFilterGlobalSets(Clustering pClustering, int[][] pExpandedSets, double pMinSetSimilarity, boolean pMinMax,
			Map<String, int[]> outAllFilteredSets) {
		Map<String, int[]> sets = new WizMap<String, int[]>();
		for (int[] set : pExpandedSets) {
			sets.put(arrayToString(set), set);
		}
		filterSets(sets, outAllFilteredSets, false, pMinMax, pMinSetSimilarity, pClustering.mNeighborhood,
				pClustering.mConfidences, pClustering.mNumberOfNodes);
	}

	/**
	 * Greedy clusters: the neighbourhood of every node.
	 * 
	 * @return the neighbourhoods with at least two nodes, keyed by {@link #arrayToString(int[])}
	 */
	static Map<String, int[]> stepGreedyNodeClustering(Clustering pClustering) {
		Map<String, int[]> sets = new WizMap<String, int[]>();
		for (int i = 0; i < pClustering.mNumberOfNodes; i++) {
			int[] row = pClustering.mNeighborhood[i];
			// Rows are sorted, so binarySearch finds a self-loop. The self-loop is cut out so that
			// a node is not in its own greedy set.
			int pos = Arrays.binarySearch(row, i);
			int[] set = row;
			if (pos >= 0) { // without a self-loop
				set = new int[row.length - 1];
				System.arraycopy(row, 0, set, 0, pos);
				System.arraycopy(row, pos + 1, set, pos, row.length - pos - 1);
			}
			// Sets of fewer than two nodes cannot be power nodes. Equal neighbourhoods share a key
			// and give one set.
			if (set.length >= 2) {
				sets.put(arrayToString(set), set);
			}
		}
		return sets;
	}

	/**
	 * Adds the greedy sets passing the similarity filter to outAllFilteredSets.
	 */
	static void stepFilterGreedySets(Map<String, int[]> pGreedySets, double pMinSetSimilarity, boolean pMinMax,
			boolean pSameSetsReduction, int[][] pNbrhd, double[][] pConf, int pNumOfNodes, Map<String, int[]> outAllFilteredSets) {
		filterSets(pGreedySets, outAllFilteredSets, pSameSetsReduction, pMinMax, pMinSetSimilarity, pNbrhd, pConf, pNumOfNodes);
	}

	/**
	 * @return the lattice of the sets
	 */
	static Lattice stepCreateLattice(Map<String, int[]> pAllFilteredSets) {
		return new Lattice(pAllFilteredSets, CAPACITY_INCREMENT);
	}

	/**
	 * Filters sets (of at least two nodes) by their set similarity.
	 * 
	 * @param pUnfiltered the sets to filter
	 * @param outFiltered receives the sets with a similarity of at least pMinSetSimilarity
	 * @param pSameSetsReduction skip the sets already in outFiltered
	 * @param pMinMax min/max based similarity, otherwise average based
	 */
	static void filterSets(Map<String, int[]> pUnfiltered, Map<String, int[]> outFiltered, boolean pSameSetsReduction,
			boolean pMinMax, double pMinSetSimilarity, int[][] pNbrhd, double[][] pConf, int pNumOfNodes) {
		for (int[] set : pUnfiltered.values()) {
			if (set.length < 2) {
				continue;
			}
			String key = arrayToString(set);
			if (pSameSetsReduction && outFiltered.containsKey(key)) {
				continue;
			}
			double sim = pMinMax ? calcSetSimilarity(set, set.length, pNbrhd, pConf, pNumOfNodes)
					: calcSetSimilarityAvg(set, set.length, pNbrhd, pConf, pNumOfNodes);
			// >= keeps a set that lies exactly on the threshold, e.g. 0.5 with pMinSetSimilarity
			// 0.5.
			if (sim >= pMinSetSimilarity) {
				outFiltered.put(key, set);
			}
		}
	}

	/**
	 * Min/max weighted Jaccard index of a set: the larger one of the index over the members'
	 * outside neighbours (the set as side of a biclique) and of the index over the links among the
	 * members (the set as clique). Only the rows of the members are read.
	 * 
	 * @param pSet sorted set of node indices
	 * @param pLength used length of pSet
	 * @param pNbrhd sorted neighbourhoods
	 * @param pConf confidences aligned to pNbrhd
	 * @param pNumOfNodes number of nodes
	 * @return the set similarity in [0,1]
	 */
	static double calcSetSimilarity(int[] pSet, int pLength, int[][] pNbrhd, double[][] pConf, int pNumOfNodes) {
		double[] min = new double[pNumOfNodes];
		double[] max = new double[pNumOfNodes];
		int[] count = new int[pNumOfNodes];
		boolean[] member = countNeighbours(pSet, pLength, pNbrhd, pConf, pNumOfNodes, min, max, count, null);
		// Example: set {0,1}, where node 2 is linked to both with confidences 1.0 and 0.5, node 3
		// only to 0 with 1.0, and 0 and 1 are not linked. Then extMin = 0.5 and extMax = 2.0, so
		// the result is 0.25.
		double extMin = 0, extMax = 0, intMin = 0, intMax = 0;
		for (int v = 0; v < pNumOfNodes; v++) {
			if (count[v] == 0) {
				continue;
			}
			if (member[v]) {
				intMax += max[v];
				// A member adds its minimum only if it is linked to all other pLength - 1 members.
				// Otherwise only its maximum adds, which lowers the ratio.
				intMin += count[v] == pLength - 1 ? min[v] : 0;
			} else {
				extMax += max[v];
				// An outside node adds its minimum only if it is in the rows of all members.
				extMin += count[v] == pLength ? min[v] : 0;
			}
		}
		return Math.max(extMax == 0 ? 0 : extMin / extMax, intMax == 0 ? 0 : intMin / intMax);
	}

	/**
	 * Average based set similarity: the mean confidence of a neighbour over the members, averaged
	 * over the neighbours; the larger one of the outside and the inside value.
	 */
	static double calcSetSimilarityAvg(int[] pSet, int pLength, int[][] pNbrhd, double[][] pConf, int pNumOfNodes) {
		double[] sum = new double[pNumOfNodes];
		int[] count = new int[pNumOfNodes];
		boolean[] member = countNeighbours(pSet, pLength, pNbrhd, pConf, pNumOfNodes, new double[pNumOfNodes],
				new double[pNumOfNodes], count, sum);
		double ext = 0, in = 0;
		int nExt = 0, nIn = 0;
		for (int v = 0; v < pNumOfNodes; v++) {
			if (count[v] == 0) {
				continue;
			}
			if (member[v]) {
				in += sum[v] / (pLength - 1);
				nIn++;
			} else {
				ext += sum[v] / pLength;
				nExt++;
			}
		}
		return Math.max(nExt == 0 ? 0 : ext / nExt, nIn == 0 ? 0 : in / nIn);
	}

	/**
	 * Counts for every node in how many members' rows it is (self-loops skipped), with the minimal,
	 * maximal and (if outSum is given) summed confidence.
	 * 
	 * @return the membership flags of the set
	 */
	private static boolean[] countNeighbours(int[] pSet, int pLength, int[][] pNbrhd, double[][] pConf, int pNumOfNodes,
			double[] outMin, double[] outMax, int[] outCount, double[] outSum) {
		boolean[] member = new boolean[pNumOfNodes];
		for (int k = 0; k < pLength; k++) {
			member[pSet[k]] = true;
		}
		for (int k = 0; k < pLength; k++) {
			int s = pSet[k];
			int[] row = pNbrhd[s];
			for (int i = 0; i < row.length; i++) {
				int v = row[i];
				// Self-loops are skipped, so a member is inside only through links to other
				// members.
				if (v == s) {
					continue;
				}
				double w = pConf[s][i];
				// The first hit sets both min and max. The arrays start at 0, and 0 would
				// otherwise stay the minimum.
				outMin[v] = outCount[v] == 0 ? w : Math.min(outMin[v], w);
				outMax[v] = outCount[v] == 0 ? w : Math.max(outMax[v], w);
				outCount[v]++;
				if (outSum != null) {
					outSum[v] += w;
				}
			}
		}
		return member;
	}

	/**
	 * The maximal candidate power edges among the sets of the lattice: cliques and bicliques,
	 * keyed by minus the number of edges they cover, then by the first set (whose rows contain the
	 * second set; the larger one, or the later one in the lattice, if both directions hold).
	 * A candidate is dropped if another one covers both its sets (or a clique covers its union).
	 * 
	 * @param pLattice the lattice of candidate power nodes
	 * @param pNbrhd sorted neighbourhoods
	 * @param pConf confidences aligned to pNbrhd (the weights count edges, not confidences)
	 * @return weight to first set to second sets, sets as {@link #arrayToString(int[])}
	 */
	static WizTreeSetMapMap<Double, String, String> stepGetCandidatePowerEdges(Lattice pLattice, int[][] pNbrhd, double[][] pConf) {
		int len = pLattice.getLength();
		// the lattice sets containing each node
		int[] count = new int[pNbrhd.length];
		// First pass: count the sets of each node, so each row of setsOfNode gets its exact size
		// before the second pass fills it. Lattice index 0 is skipped here, as in
		// hasSupersetInside.
		for (int j = 1; j < len; j++) {
			for (int v : pLattice.getSet(j)) {
				count[v]++;
			}
		}
		int[][] setsOfNode = new int[pNbrhd.length][];
		for (int v = 0; v < pNbrhd.length; v++) {
			setsOfNode[v] = new int[count[v]];
			count[v] = 0;
		}
		for (int j = 1; j < len; j++) {
			for (int v : pLattice.getSet(j)) {
				setsOfNode[v][count[v]++] = j;
			}
		}

		ArrayList<int[]> cands = new ArrayList<int[]>(); // {i, j, edges}
		// hits is reset only at the indices listed in touched. This keeps the cost of each i at
		// the size of its common neighbourhood, not at len.
		int[] hits = new int[len];
		int[] touched = new int[len];
		for (int i = 1; i < len; i++) {
			int[] setA = pLattice.getSet(i);
			int lA = setA.length;
			if (isClique(setA, pNbrhd)) {
				// A clique of lA members covers lA * (lA - 1) / 2 edges: 4 members give 6.
				cands.add(new int[] { i, i, lA * (lA - 1) / 2 });
			}
			// the lattice sets inside the common neighbourhood
			int numTouched = 0;
			// commonNeighbourhood reads pNbrhd[setA[0]], so lattice sets must not be empty.
			for (int v : commonNeighbourhood(setA, pNbrhd)) {
				for (int j : setsOfNode[v]) {
					// hits[j] counts the members of set j that lie inside the common
					// neighbourhood. The first hit records j in touched.
					if (hits[j]++ == 0) {
						touched[numTouched++] = j;
					}
				}
			}
			for (int k = 0; k < numTouched; k++) {
				int j = touched[k];
				int[] setB = pLattice.getSet(j);
				int lB = setB.length;
				// hits[j] == lB means set j lies wholly inside. If a direct superset lies inside
				// too, only that larger one is taken.
				if (hits[j] < lB || hasSupersetInside(pLattice, j, hits)) {
					continue; // not inside, or not a largest one
				}
				// If the pair also holds the other way round, it is found again from i = j. Only
				// one orientation is kept: the larger set first, or on equal sizes the later
				// lattice index.
				if (isBiclique(setB, setA, pNbrhd) && (lB > lA || (lB == lA && j > i))) {
					continue; // taken in the other orientation
				}
				// A biclique covers lA * lB edges: sets of 3 and 4 give 12.
				cands.add(new int[] { i, j, lA * lB });
			}
			for (int k = 0; k < numTouched; k++) {
				hits[touched[k]] = 0;
			}
		}

		WizTreeSetMapMap<Double, String, String> result = new WizTreeSetMapMap<Double, String, String>();
		for (int[] c : cands) {
			if (!isDominated(c, cands, pLattice)) {
				// The weight is negated so that candidates covering more edges get smaller keys.
				result.add(-(double) c[2], arrayToString(pLattice.getSet(c[0])), arrayToString(pLattice.getSet(c[1])));
			}
		}
		return result;
	}

	/**
	 * @return whether a direct superset of lattice set pIndex lies completely inside the common
	 *         neighbourhood (pHits: for each set its number of members inside)
	 */
	private static boolean hasSupersetInside(Lattice pLattice, int pIndex, int[] pHits) {
		int n = pLattice.getNumOfSupersets(pIndex);
		for (int k = 0; k < n; k++) {
			int s = pLattice.getSupersetIndex(pIndex, k);
			if (s > 0 && pHits[s] == pLattice.getSet(s).length) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return whether another candidate covers both sets of pCand (a clique, their union)
	 */
	private static boolean isDominated(int[] pCand, ArrayList<int[]> pCands, Lattice pLattice) {
		int[] a = pLattice.getSet(pCand[0]);
		int[] b = pLattice.getSet(pCand[1]);
		boolean clique = pCand[0] == pCand[1];
		for (int[] o : pCands) {
			// Only candidates covering at least as many edges can dominate this one.
			if (o == pCand || o[2] < pCand[2]) {
				continue;
			}
			int[] c = pLattice.getSet(o[0]);
			int[] d = pLattice.getSet(o[1]);
			if (o[0] == o[1]) {
				// A clique dominates if it is strictly larger than a and contains a and, for a
				// biclique candidate, b too.
				if (c.length > a.length && isSubset(a, c) && (clique || isSubset(b, c))) {
					return true;
				}
			} else if (!clique && (o[0] != pCand[0] || o[1] != pCand[1])
					&& ((isSubset(a, c) && isSubset(b, d)) || (isSubset(a, d) && isSubset(b, c)))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return whether pSmall is a subset of pBig (both sorted)
	 */
	private static boolean isSubset(int[] pSmall, int[] pBig) {
		return WizIntArrays.isSubset(pSmall, pSmall.length, pBig, pBig.length);
	}

	/**
	 * @return the sorted nodes outside pSet that are in the rows of all its members
	 */
	private static int[] commonNeighbourhood(int[] pSet, int[][] pNbrhd) {
		int[] common = pNbrhd[pSet[0]];
		int l = common.length;
		// pSet must not be empty. The loop stops early once the intersection is empty.
		for (int k = 1; k < pSet.length && l > 0; k++) {
			int[] row = pNbrhd[pSet[k]];
			// The intersection is never longer than the shorter of the two arrays.
			int[] out = new int[Math.min(l, row.length)];
			l = WizIntArrays.intersection(common, l, row, row.length, out);
			common = out;
		}
		int[] out = new int[l];
		// Members are removed at the end, so links among the members never count as common
		// neighbours.
		int lOut = WizIntArrays.difference(common, l, pSet, pSet.length, out);
		return Arrays.copyOf(out, lOut);
	}

	/**
	 * @return whether every member's row contains all other members (at least two members)
	 */
	static boolean isClique(int[] pSet, int[][] pNbrhd) {
		if (pSet.length < 2) {
			return false;
		}
		for (int a : pSet) {
			int[] row = pNbrhd[a];
			for (int b : pSet) {
				// a != b ignores self-loops. Rows must be sorted for binarySearch.
				if (a != b && Arrays.binarySearch(row, b) < 0) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * @return whether the sets are disjoint and every row of pSet1 contains pSet2
	 */
	static boolean isBiclique(int[] pSet1, int[] pSet2, int[][] pNbrhd) {
		// Checked first, so a clique is not taken as a biclique with itself.
		if (!WizIntArrays.areDisjoint(pSet1, pSet1.length, pSet2, pSet2.length)) {
			return false;
		}
		for (int a : pSet1) {
			if (!WizIntArrays.isSubset(pSet2, pSet2.length, pNbrhd[a], pNbrhd[a].length)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the string key of a sorted set
	 */
	static String arrayToString(int[] pSet) {
		// The key depends on element order, e.g. [1, 4, 7], so sets must be sorted to get one key
		// per set.
		return Arrays.toString(pSet);
	}

	/**
	 * The greedy power edge search: takes the candidates largest first and adds one where its
	 * edges are not covered yet and its sets can be power nodes (nested in or disjoint from the
	 * existing ones). A failing candidate is cut (with pCutting) and queued again with its new
	 * size, otherwise dropped; a set that cannot be a power node is then dropped with all its
	 * candidates.
	 * 
	 * @return the power nodes and power edges found
	 */
	static ExtractedPowerGraph stepSearchPowerEdges(WizTreeSetMapMap<Double, String, String> pCandidates,
			Map<String, int[]> pSets, int[][] pNbrhd, double[][] pConf, boolean pCutting, PoweredgeConfidenceMethod pConfMethod) {
		ExtractedPowerGraph pg = new ExtractedPowerGraph(pNbrhd, pConf);
		FastGraphStructure structure = new FastGraphStructure(pNbrhd.length, CAPACITY_INCREMENT, false);
		PriorityQueue<Candidate> queue = new PriorityQueue<Candidate>(11, new Comparator<Candidate>() {
			@Override
			public int compare(Candidate pC1, Candidate pC2) {
				// More edges first. On a tie, the lower mSeq, i.e. the earlier created candidate,
				// comes first, so the order is deterministic.
				return pC1.mEdges != pC2.mEdges ? (pC1.mEdges > pC2.mEdges ? -1 : 1) : pC1.mSeq - pC2.mSeq;
			}
		});
		// An array, so that every Candidate constructor draws from one shared counter.
		int[] seq = new int[1];
		for (Double d : pCandidates.keySet()) {
			for (String s1 : pCandidates.keySet(d)) {
				for (String s2 : pCandidates.get(d, s1)) {
					// Candidates are numbered in the order of pCandidates, which decides ties in
					// the queue.
					queue.add(new Candidate(pSets.get(s1), pSets.get(s2), s1.equals(s2), seq));
				}
			}
		}
		Set<String> discarded = new WizSet<String>();
		int[] superParent = new int[1];
		while (!queue.isEmpty()) {
			Candidate c = queue.poll();
			// Fewer than 2 edges is no gain over single edges. Discarded sets are not removed from
			// the queue; their candidates are skipped when they come out.
			if (c.mEdges < 2 || discarded.contains(arrayToString(c.mA)) || discarded.contains(arrayToString(c.mB))) {
				continue;
			}
			// edges covered already?
			int[] freeA = pg.withoutCovered(c.mA, c.mB, c.mClique);
			int[] freeB = c.mClique ? freeA : pg.withoutCovered(c.mB, c.mA, false);
			if (freeA.length < c.mA.length || freeB.length < c.mB.length) {
				if (pCutting) {
					// Only the larger cut is queued. With A of 3, B of 4 and one member of A
					// covered, cutA covers 2 × 4 = 8 edges. A clique cut stays a clique on freeA.
					// Cuts get new numbers and so come after older candidates of equal size.
					Candidate cutA = new Candidate(freeA, c.mClique ? freeA : c.mB, c.mClique, seq);
					Candidate cutB = new Candidate(c.mA, freeB, false, seq);
					queue.add(c.mClique || cutA.mEdges >= cutB.mEdges ? cutA : cutB);
				}
				continue;
			}
			// power graph conditions
			ArrayList<int[]> partsA = decompose(structure, c.mA, superParent);
			ArrayList<int[]> partsB = c.mClique ? partsA : decompose(structure, c.mB, superParent);
			if (partsA.size() > 1 || partsB.size() > 1) {
				if (pCutting) {
					for (int i = 0; i < partsA.size(); i++) {
						if (c.mClique) {
							// For a clique, each part becomes a clique of its own. The bicliques
							// between parts are queued for j > i only, so each pair is queued
							// once.
							queue.add(new Candidate(partsA.get(i), partsA.get(i), true, seq));
						}
						for (int j = c.mClique ? i + 1 : 0; j < partsB.size(); j++) {
							queue.add(new Candidate(partsA.get(i), partsB.get(j), false, seq));
						}
					}
				} else {
					// Without cutting, a set that cannot be a power node is discarded, and all its
					// other candidates are skipped.
					if (partsA.size() > 1) {
						discarded.add(arrayToString(c.mA));
					}
					if (partsB.size() > 1) {
						discarded.add(arrayToString(c.mB));
					}
				}
				continue;
			}
			int iA = addPowerNode(structure, c.mA, superParent);
			int iB = c.mClique ? iA : addPowerNode(structure, c.mB, superParent);
			pg.addPowerEdge(iA, iB, c.mA, c.mB, c.mClique, pConfMethod);
		}
		// Power nodes are collected after the search, in the order of structure.mPowerNodes.
		for (int i = 0; i < structure.mNumberOfBubbles; i++) {
			pg.addPowerNode(structure.mPowerNodes[i], pConfMethod);
		}
		LoggingTools.logInfo(LoggingTools.VerboseLevel.DetailedStatusInformation, "#power nodes: " + pg.mPowerNodes.size()
				+ "   #power edges: " + pg.mPowerEdges.size() + "\n");
		return pg;
	}

	/**
	 * @return the decomposition of a candidate power node against the existing power nodes (one
	 *         part if it can be added or exists already)
	 */
	private static ArrayList<int[]> decompose(FastGraphStructure pStructure, int[] pSet, int[] outSuperParent) {
		// A set of one node is never decomposed and stays a plain node.
		ArrayList<int[]> parts = pSet.length < 2 ? null : pStructure.decomposeCandidatePowernode(pSet, outSuperParent);
		if (parts == null) {
			parts = new ArrayList<int[]>();
			parts.add(pSet);
		}
		return parts;
	}

	/**
	 * @return the index of the (new or existing) power node of pSet, or the node of a singleton
	 */
	private static int addPowerNode(FastGraphStructure pStructure, int[] pSet, int[] outSuperParent) {
		// A singleton is a plain node, so its own index is returned and no power node is made.
		if (pSet.length == 1) {
			return pSet[0];
		}
		// Null means the set exists as a power node, and its index is left in outSuperParent[0].
		if (pStructure.decomposeCandidatePowernode(pSet, outSuperParent) == null) {
			return outSuperParent[0];
		}
		return pStructure.addPowerNode(pSet, outSuperParent[0]);
	}

	/**
	 * A candidate power edge of the greedy search.
	 */
	private static final class Candidate {
		final int[] mA;
		final int[] mB;
		final boolean mClique;
		final long mEdges;
		final int mSeq;

		Candidate(int[] pA, int[] pB, boolean pClique, int[] pSeq) {
			mA = pA;
			mB = pB;
			mClique = pClique;
			// long keeps large products from overflowing int: 70000 × 70000 exceeds the int range.
			mEdges = pClique ? (long) pA.length * (pA.length - 1) / 2 : (long) pA.length * pB.length;
			mSeq = pSeq[0]++;
		}
	}

	/**
	 * Result of the int-level extraction: power nodes (leaf sets; power node k has the index
	 * numberOfNodes + k), power edges on these indices (equal indices for cliques) and the
	 * covered underlying edges.
	 */
	static final class ExtractedPowerGraph {
		final int[][] mNbrhd;
		final double[][] mConf;
		final ArrayList<int[]> mPowerNodes = new ArrayList<int[]>();
		double[] mPowerNodeConfidences = new double[0];
		final ArrayList<int[]> mPowerEdges = new ArrayList<int[]>();
		final ArrayList<Double> mPowerEdgeConfidences = new ArrayList<Double>();
		private final BitSet[] mCovered;

		ExtractedPowerGraph(int[][] pNbrhd, double[][] pConf) {
			mNbrhd = pNbrhd;
			mConf = pConf;
			// The bit sets are created lazily, row by row.
			mCovered = new BitSet[pNbrhd.length];
		}

		/** @return whether the edge x-y is covered by a power edge */
		boolean isCovered(int pX, int pY) {
			// Each edge is stored under its smaller index, so x-y and y-x share one bit.
			BitSet b = mCovered[Math.min(pX, pY)];
			return b != null && b.get(Math.max(pX, pY));
		}

		private void setCovered(int pX, int pY, boolean pValue) {
			int x = Math.min(pX, pY);
			if (mCovered[x] == null) {
				mCovered[x] = new BitSet();
			}
			mCovered[x].set(Math.max(pX, pY), pValue);
		}

		/** @return pSet without the members having a covered edge to pOther (or inside pSet for a clique) */
		int[] withoutCovered(int[] pSet, int[] pOther, boolean pClique) {
			int[] out = new int[pSet.length];
			int l = 0;
			for (int a : pSet) {
				boolean free = true;
				for (int b : pOther) {
					// a != b keeps the members of a clique from being checked against themselves.
					if (a != b && isCovered(a, b)) {
						free = false;
						break;
					}
				}
				if (free) {
					out[l++] = a;
				}
			}
			return Arrays.copyOf(out, l);
		}

		/** @return the confidence of the edge x-y (1 if unknown) */
		double getConfidence(int pX, int pY) {
			// An edge may be stored in only one of the two rows. It counts as 1.0 if it is in
			// neither.
			int pos = Arrays.binarySearch(mNbrhd[pX], pY);
			if (pos >= 0) {
				return mConf[pX][pos];
			}
			pos = Arrays.binarySearch(mNbrhd[pY], pX);
			return pos >= 0 ? mConf[pY][pos] : 1.0;
		}

		/** Adds a power edge and covers its edges. */
		void addPowerEdge(int pIndexA, int pIndexB, int[] pA, int[] pB, boolean pClique, PoweredgeConfidenceMethod pConfMethod) {
			double[] values = new double[pClique ? pA.length * (pA.length - 1) / 2 : pA.length * pB.length];
			int k = 0;
			for (int a : pA) {
				for (int b : pB) {
					// a < b takes each pair of a clique once: {2,5,7} gives 2-5, 2-7 and 5-7.
					if (!pClique || a < b) {
						setCovered(a, b, true);
						values[k++] = getConfidence(a, b);
					}
				}
			}
			mPowerEdges.add(new int[] { pIndexA, pIndexB });
			// Only the first k values are accumulated.
			mPowerEdgeConfidences.add(accumulate(values, k, pConfMethod));
		}

		/** Uncovers the edges of a power edge (given on the indices of {@link #mPowerEdges}). */
		void uncover(int[] pPowerEdge) {
			int n = mNbrhd.length;
			// Indices below n are leafs, the others power nodes. mPowerNodes must already be
			// filled, as after stepSearchPowerEdges.
			int[] a = pPowerEdge[0] < n ? new int[] { pPowerEdge[0] } : mPowerNodes.get(pPowerEdge[0] - n);
			int[] b = pPowerEdge[1] < n ? new int[] { pPowerEdge[1] } : mPowerNodes.get(pPowerEdge[1] - n);
			for (int x : a) {
				for (int y : b) {
					// x != y skips the pairs of a node with itself in a clique.
					if (x != y) {
						setCovered(x, y, false);
					}
				}
			}
		}

		/** Adds a power node with the accumulated confidence of the edges inside. */
		void addPowerNode(int[] pLeafs, PoweredgeConfidenceMethod pConfMethod) {
			double[] values = new double[pLeafs.length * (pLeafs.length - 1) / 2];
			int k = 0;
			for (int i = 0; i < pLeafs.length; i++) {
				for (int j = i + 1; j < pLeafs.length; j++) {
					// A pair counts if it is in either row. Pairs without an edge are skipped, and
					// with no edges at all the confidence is 1.0.
					if (Arrays.binarySearch(mNbrhd[pLeafs[i]], pLeafs[j]) >= 0 || Arrays.binarySearch(mNbrhd[pLeafs[j]], pLeafs[i]) >= 0) {
						values[k++] = getConfidence(pLeafs[i], pLeafs[j]);
					}
				}
			}
			mPowerNodes.add(pLeafs);
			// Grows by one per power node, so the array stays aligned with mPowerNodes.
			mPowerNodeConfidences = Arrays.copyOf(mPowerNodeConfidences, mPowerNodes.size());
			mPowerNodeConfidences[mPowerNodes.size() - 1] = k == 0 ? 1.0 : accumulate(values, k, pConfMethod);
		}
	}

	/**
	 * @return the average, minimum, maximum or median of the first pLength values
	 */
	static double accumulate(double[] pValues, int pLength, PoweredgeConfidenceMethod pConfMethod) {
		if (pLength == 0) {
			return 1.0;
		}
		// Sorting a copy leaves pValues in its order.
		double[] v = Arrays.copyOf(pValues, pLength);
		Arrays.sort(v);
		// A null method counts as AVG.
		switch (pConfMethod == null ? PoweredgeConfidenceMethod.AVG : pConfMethod) {
			case MIN:
				return v[0];
			case MAX:
				return v[pLength - 1];
			case MED:
				// The median of 0.2, 0.4, 0.6 and 0.8 is (0.4 + 0.6) / 2 = 0.5. With an odd count,
				// it is the middle value.
				return pLength % 2 == 1 ? v[pLength / 2] : (v[pLength / 2 - 1] + v[pLength / 2]) / 2;
			default:
				// Covers AVG and any other method.
				double sum = 0;
				for (double d : v) {
					sum += d;
				}
				return sum / pLength;
		}
	}
}
