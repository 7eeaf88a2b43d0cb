/*
 * Runs the hierarchical power graph extraction on an IntGraphAccess and writes its result into a
 * new OogGraph. The graph's int neighbourhoods and confidences are patched so each node has a row
 * and each confidence is a number, then passed to PGEHierarchical's int-level extract as a
 * Clustering. The returned power nodes are leaf index sets and are added first, each with a name
 * from a node factory, so that the power edges, which name power node k as numOfNodes + k, can be
 * mapped to OogGraph indices.
 */
package org.zalnotix.eaglevista.pge.hierarchical;

import java.util.Set;

import org.zalnotix.eaglevista.graph.IntGraphAccess;
import org.zalnotix.eaglevista.graph.NodeFactory;
import org.zalnotix.eaglevista.graph.OogGraph;
import org.zalnotix.eaglevista.graph.StringNodeFactory;
import org.zalnotix.eaglevista.pge.PGExtractor.PoweredgeConfidenceMethod;
import org.zalnotix.wiz.io.LoggingTools;
import org.zalnotix.wiz.structures.WizSet;

/**
 * Power graph extraction of {@link PGEHierarchical} on an {@link IntGraphAccess}, building an
 * {@link OogGraph}.
 */
public class OogPGEHierarchical {

	/**
	 * Extracts a power graph; the parameters are those of
	 * {@link PGEHierarchical#extract(org.zalnotix.eaglevista.graph.SimpleGraph, boolean, boolean, boolean, double, boolean, String, String, String, boolean, PoweredgeConfidenceMethod)}.
	 * 
	 * @return a new power graph on the nodes and edges of pGraph
	 */
	@SuppressWarnings("unchecked")
	public static <IT> OogGraph<IT> extract(IntGraphAccess<IT> pGraph, boolean pGlobalClustering, boolean pGreedyClustering,
			boolean pLocalClustering, double pMinSetSimilarity, boolean pMinMax, String pFilename_GlobalSets,
			String pFilename_GreedySets, String pFilename_Lattice, boolean pCandidatePowerEdgeCutting,
			PoweredgeConfidenceMethod pConfMethod) {

		int numOfNodes = pGraph.getNumberOfNodes();
		Object[] nc = pGraph.getNeighborhoodWithConfidences_();
		int[][] nbrhd = (int[][]) nc[0];
		double[][] conf = (double[][]) nc[1];
		for (int i = 0; i < numOfNodes; i++) {
			// A node without a row gets empty arrays, and conf[i] is replaced with it so both
			// arrays stay aligned for the clustering.
			if (nbrhd[i] == null) {
				nbrhd[i] = new int[0];
				conf[i] = new double[0];
			}
			for (int j = 0; j < conf[i].length; j++) {
				if (Double.isNaN(conf[i][j])) { // no confidences stored
					conf[i][j] = 1.0;
				}
			}
		}
		PGEHierarchical.ExtractedPowerGraph pg = PGEHierarchical.extract(new Clustering(nbrhd, conf), pGlobalClustering,
				pGreedyClustering, pLocalClustering, pMinSetSimilarity, pMinMax, pFilename_GlobalSets, pFilename_GreedySets,
				pFilename_Lattice, pCandidatePowerEdgeCutting, pConfMethod);

		OogGraph<IT> result = new OogGraph<IT>(pGraph.getSource(), pGraph, true);
		NodeFactory<IT> factory = pGraph.getPowernodeFactory();
		// The String fallback looks only at the ID of node 0, so an empty graph never gets a
		// factory here.
		if (factory == null && numOfNodes > 0 && pGraph.getID_(0) instanceof String) {
			factory = (NodeFactory<IT>) (NodeFactory<?>) new StringNodeFactory();
		}
		// A null factory is accepted only when the extraction found no power nodes to name.
		if (factory == null && !pg.mPowerNodes.isEmpty()) {
			throw new IllegalArgumentException("No power node factory to name the power nodes");
		}
		// Holds every ID taken so far, so each new name differs from all nodes and from earlier
		// power nodes.
		Set<IT> ids = new WizSet<IT>(result.getAllNodes());
		int[] index = new int[pg.mPowerNodes.size()];
		for (int k = 0; k < index.length; k++) {
			IT id = factory.getNewNode(ids);
			ids.add(id);
			index[k] = result.getIndex(result.addPowerNode(id, pg.mPowerNodes.get(k)));
			result.setConfidence_(index[k], pg.mPowerNodeConfidences[k]);
		}
		for (int i = 0; i < pg.mPowerEdges.size(); i++) {
			int[] pe = pg.mPowerEdges.get(i);
			// Leaf indices pass through unchanged; with 10 nodes, index 12 means power node 2,
			// that is index[2].
			int i1 = pe[0] < numOfNodes ? pe[0] : index[pe[0] - numOfNodes];
			int i2 = pe[1] < numOfNodes ? pe[1] : index[pe[1] - numOfNodes];
			if (result.addPowerEdge_(i1, i2)) {
				result.setConfidence_(i1, i2, pg.mPowerEdgeConfidences.get(i));
			} else { // its edges stay single edges
				LoggingTools.logWarning(LoggingTools.VerboseLevel.DetailedStatusInformation, "Power edge " + i1 + " - " + i2
						+ " rejected, kept as single edges\n");
			}
		}
		return result;
	}
}
