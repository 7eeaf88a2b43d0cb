package org.zalnotix.eaglevista.toolbox;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.zalnotix.eaglevista.graph.IntGraphAccess;
import org.zalnotix.wiz.structures.SparseMatrix.SparseMatrix;

/**
 * Graph and power graph measures on the int indices of an {@link IntGraphAccess}: the
 * counterparts of the formulas in {@link EvGraphMath}.
 */
public class OogGraphMath {

	/**
	 * @return 2E/N, or 0 without nodes or edges
	 */
	public static double calcAverageDegree(int pNumberOfEdges, int pNumberOfNodes) {
		return EvGraphMath.getAverageDegree(pNumberOfEdges, pNumberOfNodes);
	}

	/**
	 * @return the average degree of the underlying graph
	 */
	public static double calcAverageDegree(IntGraphAccess<?> pGraph) {
		return calcAverageDegree(pGraph.getNumberOfEdges(), pGraph.getNumberOfNodes());
	}

	/**
	 * @return 1 - (NPE + PE + RPE) / E
	 */
	public static double calcEdgeReduction(int pNumberOfEdges, int pNumberOfNonPowerEdges, int pNumberOfPowerEdges,
			int pNumberOfReflexivePowerEdges) {
		// The cast before dividing avoids integer division. For example, E=10, NPE=2, PE=3 and
		// RPE=1 give 1 - 6/10 = 0.4. With no edges the double division by zero yields infinity or
		// NaN, not an exception.
		return 1. - (double) (pNumberOfNonPowerEdges + pNumberOfPowerEdges + pNumberOfReflexivePowerEdges) / pNumberOfEdges;
	}

	/**
	 * @return the edge reduction of the power graph
	 */
	public static double calcEdgeReduction(IntGraphAccess<?> pGraph) {
		return calcEdgeReduction(pGraph.getNumberOfEdges(), pGraph.getNumberOfNonPowerEdges(), pGraph.getNumberOfPowerEdges(),
				pGraph.getNumberOfReflexivePowerEdges());
	}

	/**
	 * @return (E - (NPE + PE + RPE)) / PN: the edges saved per power node
	 */
	public static double calcConversionRate(int pNumberOfEdges, int pNumberOfNonPowerEdges, int pNumberOfPowerEdges,
			int pNumberOfReflexivePowerEdges, int pNumberOfPowerNodes) {
		// For example, E=10, NPE+PE+RPE=6 and PN=2 give 2.0. With no power nodes the result is
		// infinity or NaN.
		return (double) (pNumberOfEdges - pNumberOfNonPowerEdges - pNumberOfPowerEdges - pNumberOfReflexivePowerEdges)
				/ pNumberOfPowerNodes;
	}

	/**
	 * @return the conversion rate of the power graph
	 */
	public static double calcConversionRate(IntGraphAccess<?> pGraph) {
		return calcConversionRate(pGraph.getNumberOfEdges(), pGraph.getNumberOfNonPowerEdges(), pGraph.getNumberOfPowerEdges(),
				pGraph.getNumberOfReflexivePowerEdges(), pGraph.getNumberOfPowerNodes());
	}

	/**
	 * @return ln(edge reduction) + 2/3 ln(average degree)
	 */
	public static double calcPowerGraphIndex(IntGraphAccess<?> pGraph) {
		return EvGraphMath.getPowerGraphIndex(calcEdgeReduction(pGraph), calcAverageDegree(pGraph));
	}

	/**
	 * @return 1 - (PN + PE + NPE) / E
	 */
	public static double calcLineReduction(int pNumberOfEdges, int pNumberOfNonPowerEdges, int pNumberOfPowerEdges,
			int pNumberOfPowerNodes) {
		// Unlike the edge reduction, this counts power nodes in place of reflexive power edges.
		// For example, E=10, PN=2, PE=3 and NPE=2 give 0.3.
		return 1. - (double) (pNumberOfPowerNodes + pNumberOfPowerEdges + pNumberOfNonPowerEdges) / pNumberOfEdges;
	}

	/**
	 * @return the line reduction of the power graph
	 */
	public static double calcLineReduction(IntGraphAccess<?> pGraph) {
		return calcLineReduction(pGraph.getNumberOfEdges(), pGraph.getNumberOfNonPowerEdges(), pGraph.getNumberOfPowerEdges(),
				pGraph.getNumberOfPowerNodes());
	}

	/**
	 * @return the largest number of nested power nodes (bubbles with power edges) on a chain of
	 *         parents, 0 without power nodes
	 */
	public static int calcNestingLevel(IntGraphAccess<?> pGraph) {
		int max = 0;
		for (int pn : pGraph.getPowerNodes_()) {
			int d = 0;
			// The walk climbs parents until -1 and counts only power nodes on the chain, including
			// pn itself. A power node inside another power node gives 2.
			for (int n = pn; n != -1; n = pGraph.getParent_(n)) {
				if (pGraph.isPowerNode_(n)) {
					d++;
				}
			}
			max = Math.max(max, d);
		}
		return max;
	}

	/**
	 * Distances of all pairs of connected nodes (breadth first search), stored at (i,j) with i &lt;= j;
	 * the pairs of separated nodes are absent.
	 * 
	 * @return the distance matrix
	 */
	public static SparseMatrix calcDistanceMatrix(IntGraphAccess<?> pGraph) {
		int n = pGraph.getNumberOfNodes();
		int[][] nbrhd = pGraph.getNeighborhood_();
		SparseMatrix dist = new SparseMatrix(n, 5);
		// The arrays are reused for every source. -1 marks an unvisited node, and a queue of n
		// suffices because each node is enqueued at most once per source.
		int[] d = new int[n];
		int[] queue = new int[n];
		for (int s = 0; s < n; s++) {
			Arrays.fill(d, -1);
			d[s] = 0;
			int head = 0, tail = 0;
			queue[tail++] = s;
			while (head < tail) {
				int x = queue[head++];
				// Only the upper triangle (x >= s) is stored, including (s,s)=0. So each unordered
				// pair is kept once, and readers must go through getDistance.
				if (x >= s) {
					dist.set(s, x, d[x]);
				}
				for (int y : nbrhd[x]) {
					if (d[y] == -1) {
						d[y] = d[x] + 1;
						queue[tail++] = y;
					}
				}
			}
		}
		return dist;
	}

	/**
	 * @return the distance of nodes i and j, or null if they are separated
	 */
	private static Double getDistance(SparseMatrix pDist, int pI, int pJ) {
		// The indices are ordered to match the upper triangle. Absent pairs mean separated nodes.
		return pDist.get(Math.min(pI, pJ), Math.max(pI, pJ));
	}

	/**
	 * @return for each node its largest distance to a node it is connected to
	 */
	public static int[] calcEccentricities(int pNumberOfNodes, SparseMatrix pDist) {
		// Entries start at 0, so an isolated node has eccentricity 0.
		int[] ecc = new int[pNumberOfNodes];
		for (int i = 0; i < pNumberOfNodes; i++) {
			for (int j = 0; j < pNumberOfNodes; j++) {
				Double d = getDistance(pDist, i, j);
				if (d != null) {
					ecc[i] = Math.max(ecc[i], d.intValue());
				}
			}
		}
		return ecc;
	}

	/**
	 * Closeness 1 - 2 * (sum of the distances to the connected nodes) / (n (n-1)).
	 * 
	 * @param outCentroids receives the nodes of maximal closeness, or null
	 * @return the closeness of each node
	 */
	public static double[] calcClosenesses(int pNumberOfNodes, SparseMatrix pDist, Set<Integer> outCentroids) {
		int[] all = new int[pNumberOfNodes];
		for (int i = 0; i < pNumberOfNodes; i++) {
			all[i] = i;
		}
		double[] clo = new double[pNumberOfNodes];
		calcClosenesses(all, pDist, clo, outCentroids);
		return clo;
	}

	/**
	 * Closenesses of all nodes or, with pPerConnectedComponent, within each connected component
	 * (n being the size of the component; the centroids are those of every component).
	 * 
	 * @return the closeness of each node
	 */
	public static double[] calcClosenesses(IntGraphAccess<?> pGraph, SparseMatrix pDist, boolean pPerConnectedComponent,
			Set<Integer> outCentroids) {
		if (!pPerConnectedComponent) {
			return calcClosenesses(pGraph.getNumberOfNodes(), pDist, outCentroids);
		}
		double[] clo = new double[pGraph.getNumberOfNodes()];
		for (int[] component : pGraph.getConnectedComponents()) {
			calcClosenesses(component, pDist, clo, outCentroids);
		}
		return clo;
	}

	/**
	 * Closenesses among the given nodes, written to outClosenesses; adds their centroids.
	 */
	private static void calcClosenesses(int[] pNodes, SparseMatrix pDist, double[] outClosenesses, Set<Integer> outCentroids) {
		int n = pNodes.length;
		// Dividing by (n-1) first keeps the arithmetic in double, since n*(n-1) in int overflows
		// for large n. With n < 2 the coefficient is 0 and the closeness is 1. On a path a-b-c the
		// coefficient is 1/3: b scores 1 - 2/3 and a scores 1 - 3/3 = 0.
		double normalizeCoefficient = n < 2 ? 0 : (2.0 / (n - 1)) / n;
		double maxClo = Double.NEGATIVE_INFINITY;
		Set<Integer> centroids = new HashSet<Integer>();
		for (int i : pNodes) {
			double sum = 0;
			// The pair (i,i) adds 0, and separated pairs add nothing.
			for (int j : pNodes) {
				Double d = getDistance(pDist, i, j);
				if (d != null) {
					sum += d;
				}
			}
			double clo = 1 - sum * normalizeCoefficient;
			outClosenesses[i] = clo;
			// A strictly larger closeness restarts the centroid set, and ties join it.
			if (clo > maxClo) {
				maxClo = clo;
				centroids.clear();
			}
			if (clo >= maxClo) {
				centroids.add(i);
			}
		}
		if (outCentroids != null) {
			// Entries already in outCentroids are kept. In the per-component call, every
			// component's centroids accumulate here.
			outCentroids.addAll(centroids);
		}
	}

	/**
	 * @return the degree of each node in the underlying graph
	 */
	public static int[] calcConnectivities(IntGraphAccess<?> pGraph) {
		int[][] nbrhd = pGraph.getNeighborhood_();
		int[] degrees = new int[pGraph.getNumberOfNodes()];
		for (int i = 0; i < degrees.length; i++) {
			degrees[i] = nbrhd[i].length;
		}
		return degrees;
	}

	/**
	 * @return for each degree d (0 up to the largest) the number of nodes with degree d
	 */
	public static int[] calcDegreeDistribution(int[] pDegrees) {
		// Starting at -1 makes an empty input give an empty distribution.
		int max = -1;
		for (int d : pDegrees) {
			max = Math.max(max, d);
		}
		int[] dist = new int[max + 1];
		for (int d : pDegrees) {
			dist[d]++;
		}
		return dist;
	}

	/**
	 * @return for each node 2 L / (k (k-1)), L being the number of edges among its k neighbours (0
	 *         for k &lt; 2)
	 */
	public static double[] calcClusteringCoefficients(IntGraphAccess<?> pGraph) {
		int[][] nbrhd = pGraph.getNeighborhood_();
		double[] cc = new double[pGraph.getNumberOfNodes()];
		for (int i = 0; i < cc.length; i++) {
			int[] nbrs = nbrhd[i];
			int k = nbrs.length;
			if (k < 2) {
				continue;
			}
			int links = 0;
			for (int a : nbrs) {
				for (int b : nbrhd[a]) {
					// This needs each neighbourhood sorted ascending for binarySearch. Requiring b
					// > a counts each link among the neighbours once. For example, k=3 neighbours
					// with 2 links give 4/6 ≈ 0.67.
					if (b > a && Arrays.binarySearch(nbrs, b) >= 0) {
						links++;
					}
				}
			}
			cc[i] = 2.0 * links / (k * (k - 1));
		}
		return cc;
	}

	/**
	 * @return the probability to find at least v marked nodes in a cluster of u nodes when h of
	 *         the n nodes are marked
	 */
	public static double calcPValue(int pN, int pH, int pU, int pV) {
		return EvGraphMath.calcPValue(pN, pH, pU, pV);
	}

	/**
	 * @return the same as {@link #calcPValue(int, int, int, int)}, summed from the hypergeometric
	 *         densities
	 */
	public static double calcPValueExternally(int pN, int pH, int pU, int pV) {
		return EvGraphMath.calcPValueExternally(pN, pH, pU, pV);
	}
}
