package org.zalnotix.eaglevista.io;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.zalnotix.eaglevista.graph.Edge;
import org.zalnotix.eaglevista.graph.EvEdge;
import org.zalnotix.eaglevista.graph.EvGraph;
import org.zalnotix.eaglevista.graph.EvNode;
import org.zalnotix.eaglevista.graph.Node;
import org.zalnotix.wiz.io.LoggingTools;
import org.zalnotix.wiz.structures.ListMap;
import org.zalnotix.wiz.structures.MapMap;
import org.zalnotix.wiz.structures.SetMap;
import org.zalnotix.wiz.structures.WizMap;
import org.zalnotix.wiz.structures.WizMapMap;
import org.zalnotix.wiz.structures.WizSet;
import org.zalnotix.wiz.structures.WizSetMap;

/**
 * GraphFileReader reads a graph file and constructs a power graph from its contents.
 * The class reads BBL files, PGF files, PsiMi25 XML and GraphML files.
 */
public class GraphFileReader1 extends GraphFileReaderToolbox

{ 
	public static final EvGraph<String> loadGraph(final File pFile, final boolean pReadConfidences)
	{
		// By default no possible power edges are added.
		return loadGraphImpl(pFile, pReadConfidences, false);
	}

	/**
	 * @param pFile  a BBL, PGF, PiMi25 XML, or Graphmls XML file
	 * 
	 * @return a power graph loaded from the given file
	 */
	public static final EvGraph<String> loadGraph(final File pFile, final boolean pReadConfidences, final boolean pAddPossiblePoweredges)
	{
		return loadGraphImpl(pFile, pReadConfidences, pAddPossiblePoweredges);
	}

	public static final EvGraph<String> loadGraph(final InputStream pInputStream, String pPath, final boolean pReadConfidences)
	{
		return loadGraphImpl(pInputStream, pPath, pReadConfidences, false);
	}

	public static final EvGraph<String> loadGraph(final InputStream pInputStream, String pPath, final boolean pReadConfidences, final boolean pAddPossiblePoweredges)
	{
		return loadGraphImpl(pInputStream, pPath, pReadConfidences, pAddPossiblePoweredges);
	}

	private static final EvGraph<String> loadGraphImpl(final File pFile, final boolean pReadConfidences, final boolean pAddPossiblePoweredges)
	{
		// The path string is kept, and its extension later selects the file format.
		String fileName = pFile.toString();
		
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(pFile);
		} catch (final FileNotFoundException e1) {
			System.err.println("<EE> File not found: " + pFile.toString() + "\n");
			// A missing file yields null rather than an exception.
			return null;
		}
		return loadGraphImpl(inputStream, fileName, pReadConfidences, pAddPossiblePoweredges);
	}
	
	private static final EvGraph<String> loadGraphImpl(final InputStream pInputStream, String pPath, final boolean pReadConfidences, final boolean pAddPossiblePoweredges)
	{
		PsiMi25XMLParser1 parser;
		
		if (pPath.endsWith(".xml")) {
			BufferedInputStream bufferedIS = new BufferedInputStream(pInputStream);
			// The mark limit of 100 bytes covers the eight-byte peek, so reset() can rewind and
			// the chosen parser reads the stream from its first byte.
			bufferedIS.mark(100);
    
			try {
				// peek at the first characters to tell GraphML from PsiMi25
				String s = "";
				for (int i = 0; i<8; i++) {
					s += (char)bufferedIS.read();
				}
				bufferedIS.reset();
				// Only a file whose first eight bytes are exactly "<graphml" goes to the GraphML
				// parser. Anything else, including a leading XML declaration, is parsed as
				// PsiMi25.
				if (s.startsWith("<graphml")) {
					return new GraphmlXMLParser1().parse(bufferedIS, pPath);
				}
				parser = new PsiMi25XMLParser1();
				return parser.parse(bufferedIS, pPath);
			} catch (IOException e) {
			}
			// An IOException is swallowed and null returned. XML input also skips the timing log
			// and the possible power edges below.
			return null;
		}
		
		LoggingTools.logInfo(LoggingTools.VerboseLevel.ImportantMessagesOnly, new StringBuilder().append("Loading graph (").append(pPath).append(") ... ").toString());
		EvGraph<String> pg = null;
		long startTime = System.currentTimeMillis();
		
		/** -- read file --------------------------------- */
		GraphFileReaderToolbox.Ext ext = GraphFileReaderToolbox.Ext.which(pPath);
		pg = loadGraphProcessing(pInputStream, pPath, ext, pReadConfidences);
				
		/** -- Add possible Poweredges ------------------- */
		if (pAddPossiblePoweredges && (pg != null) && (pPath.endsWith(".bbl")||pPath.endsWith(".pgf"))) {
			// Possible power edges are only added for BBL and PGF input, and only when the graph
			// was built.
			int num = pg.createPossiblePowerEdges();
			if (num > 0) {
				LoggingTools.logInfo(LoggingTools.VerboseLevel.ImportantMessagesOnly, LoggingTools.buildString(num," additional PowerEdges added!"));
			}
		}
		
		LoggingTools.log(LoggingTools.VerboseLevel.ImportantMessagesOnly, System.currentTimeMillis() - startTime + "ms\n");
		return pg;
	}
	
	/**
	 *  Calls the slave methods which will process the file input
	 *  depending on structure and content of the input file and
	 *  on the structure of the already existing data structures. 
	 * 
	 * @param pInputStream
	 * @param pPath
	 * @param pExt
	 * @param pReadConfidences
	 */
	private static final EvGraph<String> loadGraphProcessing(final InputStream pInputStream, String pPath, final GraphFileReaderToolbox.Ext pExt, final boolean pReadConfidences)
	{
		/** -- load file ----------------------------------*/
        final ListMap<DefID, String[]> lines = readInputFile(pInputStream, pPath);
        
		/** --- edge confidence value ---------------------*/
        final int[] edgeFormat = getEdgeFormat(lines);
        // confLimits stays null when confidences are not read.
        final double[] confLimits = pReadConfidences?getConfidenceValueThresholds(lines):null;
        
        /** --- (binary) interactions ---------------------*/
        final MapMap<String,String,Double> nbrhd = getNeighborhood(lines, edgeFormat, confLimits, pExt);
        
        /** --- query hierarchy ---------------------------*/
        Map<String,Node<String>> nodes = new WizMap<String,Node<String>>();
        // PGF fills nodes and hierarchy from its own lines. Other formats read the hierarchy from
        // Set lines, and BBL also reads set confidences.
        SetMap<String,String> hierarchy = null;
        if (pExt == Ext.PGF) {
        	hierarchy = new WizSetMap<String, String>(); 
        	readPGFfile(lines, nbrhd, nodes, hierarchy);
        } else {
        	hierarchy = getHierarchy(lines, pExt);
        	getPowerNodeConfidences(lines, pExt, nodes); // get confidences not in the set lines
        }
        
        /** --- route neighbors to their sets -------------*/
        makeDataConsistent(nbrhd, hierarchy);
        
        /** --- get rel. nodes in the hierarchy from nbrhd */
        // nodes already loaded from the file are kept
        getNodeObjects(nbrhd, nodes);
        
        /** --- no data? ----------------------------------*/
        if ((nbrhd==null) || (nodes==null) || (hierarchy==null) || nbrhd.isEmpty() || nodes.isEmpty())
        {
        	// null means no neighbor or node data was found.
        	return null;
        }
        
		/** --- node filters ------------------------------*/
        final Map<String,Integer> nodeFilters = getNodefilters(lines);
		// Filters only prune the neighborhood and the hierarchy. Entries in nodes that are no
		// longer referenced are left in place, and the graph builder ignores them.
		applyNodeFilters(nodeFilters, nbrhd, hierarchy);
        
        /** --- has everything been filtered away? --------*/
		if (nbrhd.isEmpty()) {
			return null;
		}
		
		/** --- put everything together -> build graph! ---*/
		return buildPowergraph(pPath, nodes, nbrhd, hierarchy);
	}

	private static final void getPowerNodeConfidences(ListMap<DefID,String[]> pLines, Ext pExt, Map<String,Node<String>> pNodes) {
		if (pExt == Ext.BBL) {
			List<String[]> list = pLines.get(DefID.Set);
			if (list != null) {
				for (String[] tokens: list) {
					// For BBL, a Set line's third token holds the power node's confidence. Lines
					// without a numeric value there are skipped.
					if ((tokens.length > 2) && (!new Double(tokens[2]).isNaN())) {
						String id = trimID(tokens[1]);
						Node<String> n = new EvNode<String>(id);
						n.setConfidence(new Double(tokens[2]));
						pNodes.put(id, n);
					}
				}
			}
		}
	}

	/**
	 * get query relevant nodes from the neighborhood map
	 * @param pNbrhd
	 * @param outNodes
	 */
	private static final void getNodeObjects(final MapMap<String,?,?> pNbrhd, final Map<String,Node<String>> outNodes)
	{
		//-- get relevant nodes from nbrhd ----------------------------------------------------------------------------
		for (String n : pNbrhd.keySet()) {
			// Nodes already loaded with coordinates or confidence are not replaced by bare nodes.
			if (!outNodes.containsKey(n)) {
				outNodes.put(n, new EvNode<String>(n));
			}
		}
	}
	
	private static final void readPGFfile(ListMap<DefID, String[]> pLines, MapMap<String,String,Double> outNbrhd, Map<String, Node<String>> outNodes, SetMap<String,String> outHierarchy)
	{
		List<String[]> list = pLines.get(DefID.Firstline);
		// get pgf file format version
		if (list != null) {
			String firstline = null;
			for (String[] tokens: list) {
				// Only the last Firstline entry counts.
				firstline = tokens[0];
			}
			if (firstline != null) {
				// Versions 1.1 and 1.2 share the newer reader. Any other header goes to the v1.0
				// reader, and with no header nothing is read.
				if (firstline.equals("#PGF-1.2") || firstline.equals("#PGF-1.1")) {
					readPGFfile_v12(pLines, outNbrhd, outNodes, outHierarchy);
				} else {
					readPGFfile_v10(pLines, outNbrhd, outNodes, outHierarchy);
				}
			}
		}
	}
	
	private static final void readPGFfile_v12(ListMap<DefID, String[]> pLines, MapMap<String,String,Double> outNbrhd, Map<String,Node<String>> outNodes, SetMap<String,String> outHierarchy)
	{
		// get neighbors and powernodes from pgf ------------------------------------------------------------------------ 
		for (DefID s: new DefID[]{DefID.Node, DefID.Set}) {
		
			List<String[]> list = pLines.get(s);
			if (list != null) {
				for (String[] tokens: list) {
					// v1.1/1.2 lines are read as [type, id, parent, x, y, diameter, confidence]. A
					// parent of "null" marks a top-level entry.
					if (tokens.length >= 3) {
						String id = trimID(tokens[1]);

						// -- Hierarchic information -----------------------------------------------------------------
						// add nodes to hierarchy (filter "null"s)
						if (!tokens[2].equals("null")) {
							outHierarchy.add(trimID(tokens[2]), id);
						}
						
						// -- PowerNode details ----------------------------------------------------------------------
						Node<String> newNode = new EvNode<String>(id);
						
						if (tokens.length >= 6) {
							Double x = new Double(tokens[3]);
							Double y = new Double(tokens[4]);
							Double r = new Double(tokens[5]);
							// Position is set only when all three values parse to non-NaN.
							if (!x.isNaN() && !y.isNaN() && !r.isNaN()) {
								newNode.setX(x);
								newNode.setY(y);
								// The file value is halved before it is stored as the radius, e.g.
								// 10 gives 5.
								newNode.setRadius(r/2d);
							}
						}
						
						// -- Confidence -----------------------------------------------------------------------------
						Double conf = Double.NaN;
						if (tokens.length >= 7) {
							conf = new Double(tokens[6]);
							if (!conf.isNaN()) {
								newNode.setConfidence(conf);
							}
						}
						
						// -- save new node --------------------------------------------------------------------------
						outNodes.put(id, newNode);
						
						// -- Existence of self interactions in graph rendering --------------------------------------
						// (build this again: this is how we want the graph to be rendered. 
						// the config file might tell us to use contraction, but the pgf file makes the
						// actual decision)
						if (tokens[0].endsWith("C")) {
							// A type ending in "C" marks a self interaction. It carries the node
							// confidence, NaN when absent.
							outNbrhd.put(id, id, conf);
						}
					}
				}
			}
		}
	}
	
	private static final void readPGFfile_v10(ListMap<DefID, String[]> pLines, MapMap<String,String,Double> outNbrhd, Map<String,Node<String>> outNodes, SetMap<String,String> outHierarchy)
	{
		Map<String,String> indexidMap = new WizMap<String,String>();
		SetMap<String,String> hierarchy = new WizSetMap<String,String>();
		// get neighbors and powernodes from pgf ------------------------------------------------------------------------ 
		// everything
		List<String[]> list = pLines.get(DefID.Node); // for both cliques (sets) and nodes
		if (list != null) {
			for (String[] tokens: list) {
				// everything must have at least the format "[IdTyp] [Id] [Level]"
				if (tokens.length >= 5) {
					String id = trimID(tokens[1]);
					
					// -- Hierarchic information -----------------------------------------------------------------
					// add nodes to hierarchy (filter "0"s)
					if (!tokens[4].equals("0")) {
						hierarchy.add(trimID(tokens[4]), id);
					}
					
					// -- PowerNode details ----------------------------------------------------------------------
					Node<String> newNode = new EvNode<String>(id);
					
					// a PowerNode comes with an X/Y/R entry
					if (tokens.length == 8) {
						if (!new Double(tokens[5]).isNaN() && !new Double(tokens[6]).isNaN() && !new Double(tokens[7]).isNaN()) {
							newNode.setX(new Double(tokens[5]));
							newNode.setY(new Double(tokens[6]));
							newNode.setRadius(new Double(tokens[7])/2d);
						}
					}
					
					// -- save new node --------------------------------------------------------------------------
					outNodes.put(id, newNode);
					// The index-to-ID map is filled for every line first, so parents can be
					// translated after all lines are read.
					indexidMap.put(tokens[3], id);
					
					// -- Existence of self interactions in graph rendering --------------------------------------
					// (build this again: this is how we want the graph to be rendered. 
					// the config file might tell us to use contraction, but the pgf file makes the
					// actual decision)
					if (tokens[0].endsWith("C")) {
						outNbrhd.put(id, id, Double.NaN); // in v1 no confidence is available
					}
				}
			}
		}
		// get hierarchy from the hierarchy map
		for (String s : hierarchy.keySet()) {
			// The hierarchy is keyed by parent index here and is translated to IDs now.
			String id = indexidMap.get(s);
			outHierarchy.put(id, hierarchy.get(s));
		}
	}

	private static final void applyNodeFilters(final Map<String,Integer> pFilters, MapMap<String,String,Double> pNbrhd, SetMap<String,String> pHierarchy)
	{
		if ((pFilters!=null) && !pFilters.isEmpty()) {
			final Set<String> inclNodes = new WizSet<String>();
			final Set<String> exclNodes = new WizSet<String>();
			final MapMap<String,String,?> flatNbrhd = getFlatNeighborhood(pHierarchy, pNbrhd);
			collectFilteredNodes(pFilters, flatNbrhd, inclNodes, exclNodes);
			
			// No node matched any filter, so the data stays unchanged.
			if (inclNodes.isEmpty() && exclNodes.isEmpty()) {
				return;
			}
			
			// Include filters take priority. Excluded nodes are taken out of them, and if none
			// remain the whole graph is emptied.
			if (!inclNodes.isEmpty()) {
				inclNodes.removeAll(exclNodes);
				if (inclNodes.isEmpty()) {
					pNbrhd.clear();
					pHierarchy.clear();
					return;
				}
			} else {
				// With only exclude filters, the start is every neighborhood key.
				inclNodes.addAll(pNbrhd.keySet());
				inclNodes.removeAll(exclNodes);
			}
			
			// -- filter hierarchy first ---------------------------------------------------------------------------------------
			final SetMap<String,String> updatedHierarchy = new WizSetMap<String,String>();
			final Set<String> removeList = new WizSet<String>();
			final Map<String,String> synonyms = new WizMap<String,String>();
			// The hierarchy is filtered first because updateNbrhd uses its new key set plus the
			// removeList and synonyms filled here.
			updateHierarchy(inclNodes, removeList, synonyms, pHierarchy, updatedHierarchy);
			pHierarchy.clear();
			pHierarchy.putAll(updatedHierarchy);
			
			// -- now filter remaining nbrhd entries
			final MapMap<String,String,Double> updatedNbrhd = new WizMapMap<String,String,Double>();
			updateNbrhd(inclNodes, pHierarchy.keySet(), removeList, synonyms, pNbrhd, updatedNbrhd);
			pNbrhd.clear();
			pNbrhd.putAll(updatedNbrhd);
		}
	}

	private static final EvGraph<String> buildPowergraph(String pFileName, final Map<String,Node<String>> pNodes, final MapMap<String,String,Double> pNbrhd, final SetMap<String, String> pHierarchy)
	{
		// build power graph
		EvGraph<String> newGraph = new EvGraph<String>(pFileName);
		
		// empty clique hierarchy
		//     - simple: add the indiv. node
		Set<String> sets = pHierarchy.keySet();
		// Plain nodes must be in the graph before the power nodes, because the leaves are looked
		// up through newGraph.getNode.
		for (String s : pNbrhd.keySet()) { if (!sets.contains(s)) newGraph.addNode(pNodes.get(s)); }

		// not-empty clique hierarchy
		//     - complex: create power nodes
		Map<String,String> synonyms = new WizMap<String,String>();
		for (String setID : sets) {
			Set<Node<String>> leafs = new WizSet<Node<String>>();
			for (String s : getLeafsRec(setID, pHierarchy, sets, new WizSet<String>())) {
				leafs.add(newGraph.getNode(s));
			}
			if (leafs.size() > 1) {
				Node<String> newPN = newGraph.addPowerNode(setID, leafs);
				// is this new power node the same that is already stored within the edge list?
				if (!newPN.getID().equals(setID)) {
					synonyms.put(setID, newPN.getID());
				} else if (pNodes.get(setID) != null) {
					// now update the content of this node with the hier-loaded data: x/y/r/conf
					Node<String> loadedNode = pNodes.get(setID);
					newPN.setX(loadedNode.getX());
					newPN.setY(loadedNode.getY());
					newPN.setRadius(loadedNode.getRadius());
					newPN.setConfidence(loadedNode.getConfidence());
				}
			} else if (leafs.size() == 1) {
				// just a single leaf: add synonym
				for (Node<String> n : leafs) {
					// A set with one leaf is not turned into a power node. Edges of that set are
					// attached to the leaf itself.
					synonyms.put(setID, n.getID());
				}
			}
		}
		
		// add edges (recreate native graph structure)
		Map<String,Node<String>> newNodes = new WizMap<String,Node<String>>();
		for (String n1 : pNbrhd.keySet()) {
			Map<String, Double> nbrs = pNbrhd.get(n1);
			if (nbrs!=null && !nbrs.isEmpty()) {
				String syn1 = (synonyms.containsKey(n1)?synonyms.get(n1):n1);
				// newNodes caches graph lookups per synonym ID for reuse across the loop.
				Node<String> nN1 = newNodes.get(syn1);
				if (nN1 == null) {
					nN1 = newGraph.getNode(syn1);
					newNodes.put(syn1, nN1);
				}
				for (String n2 : nbrs.keySet()) {
					// Only pairs with n2 >= n1 are taken, so a pair listed under both ends yields
					// one edge. Self interactions, where n1 equals n2, are kept.
					if (n2.compareTo(n1)>=0) {
						String syn2 = (synonyms.containsKey(n2)?synonyms.get(n2):n2); 
						Node<String> nN2 = newNodes.get(syn2);
						if (nN2 == null) {
							nN2 = newGraph.getNode(syn2);
							newNodes.put(syn2, nN2);
						}
						Edge<Node<String>> e = new EvEdge<Node<String>>(nN1, nN2, nbrs.get(n2).doubleValue());
						// An edge becomes a power edge when either end, after synonym mapping, is
						// a set.
						if (sets.contains(syn1)||sets.contains(syn2)) {
							newGraph.addPowerEdge(e, true);
						} else {
							newGraph.addEdge(e);
						}
					}
				}
			}
		}
		return newGraph;
	}
}
