package org.zalnotix.eaglevista.io;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.zalnotix.eaglevista.graph.OogGraph;
import org.zalnotix.eaglevista.graph.StringNodeFactory;
import org.zalnotix.wiz.io.LoggingTools;
import org.zalnotix.wiz.structures.ListMap;
import org.zalnotix.wiz.structures.MapMap;
import org.zalnotix.wiz.structures.SetMap;
import org.zalnotix.wiz.structures.WizMap;
import org.zalnotix.wiz.structures.WizMapMap;
import org.zalnotix.wiz.structures.WizSet;
import org.zalnotix.wiz.structures.WizSetMap;

@Deprecated
public class GraphFileReader2 extends GraphFileReaderToolbox {
	
	public static final OogGraph<String> loadGraph(File pFile, boolean pReadConfidences) {
		return loadGraphImpl(pFile, pReadConfidences, false);
	}
	
	public static final OogGraph<String> loadGraph(File pFile, boolean pReadConfidences, boolean pAddPossiblePoweredges) {
		return loadGraphImpl(pFile, pReadConfidences, pAddPossiblePoweredges);
	}
	
	public static final OogGraph<String> loadGraph(InputStream pInputStream, String pPath, boolean pReadConfidences){
		return loadGraphImpl(pInputStream, pPath, pReadConfidences, false);
	}
	
	public static final OogGraph<String> loadGraph(InputStream pInputStream, String pPath, boolean pReadConfidences, boolean pAddPossiblePoweredges){
		return loadGraphImpl(pInputStream, pPath, pReadConfidences, pAddPossiblePoweredges);
	}
	
	private static final OogGraph<String> loadGraphImpl(File pFile, boolean pReadConfidences, boolean pAddPossiblePoweredges) {
		String fileName = pFile.toString();
		
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(pFile);
		} catch (FileNotFoundException e) {
			System.err.println("<EE> File not found: " + pFile.toString() + "\n");
			return null;
		}
		
		return loadGraphImpl(inputStream, fileName, pReadConfidences, pAddPossiblePoweredges);
	}
	
	private static final OogGraph<String> loadGraphImpl(InputStream pInputStream, String pPath, boolean pReadConfidences, boolean pAddPossiblePoweredges){
		GraphmlXMLParser2 graphml = null;
		// XML input returns straight from the parser, so it gets no timing log and no possible
		// power edges.
		if(pPath.endsWith(".xml")){
			// Without mark and reset the parser would miss the first 8 bytes. The 8 reads stay
			// well inside the 100-byte mark limit, so reset can always rewind.
			BufferedInputStream bis = new BufferedInputStream(pInputStream);

			// peek at the first characters to tell GraphML from PSI-MI
			bis.mark(100);
			try {
				String firstChars = "";
				for (int i = 0; i < 8; i++){
					firstChars += (char) bis.read();
				}
				bis.reset();

				// Only a document that begins literally with "<graphml" is read as GraphML. Any
				// prolog before it, such as an XML declaration, sends it to PSI-MI.
				if (firstChars.startsWith("<graphml")){
					graphml = new GraphmlXMLParser2();
					return graphml.parse(bis, pPath);
				} else {
					PsiMi25XMLParser2 psimi= new PsiMi25XMLParser2();
					return psimi.parse(bis, pPath);
				}
			} catch (IOException e) {
				// An I/O error while peeking or parsing yields null, the same result as a missing
				// file.
				return null;
			}
		}
		
		LoggingTools.logInfo(LoggingTools.VerboseLevel.ImportantMessagesOnly, "Loading graph (" + pPath + ") ... ");
        OogGraph<String> graph = null;
        long startTime = System.currentTimeMillis();

        // ---------------------
        // get the format type
        //----------------------
        Ext ext = Ext.which(pPath);
        
        graph = loadGraphProcessing(pInputStream, pPath, ext, pReadConfidences);
        
        //adds poweredges 
        if(pAddPossiblePoweredges && graph != null && (pPath.endsWith(".bbl") || pPath.endsWith(".pgf"))){
        	int num = graph.createPossiblePowerEdges();
        	if(num > 0){
        		LoggingTools.logInfo(LoggingTools.VerboseLevel.ImportantMessagesOnly,
        				LoggingTools.buildString(Integer.valueOf(num), " additional PowerEdges added!"));
        	}
        }
        
        LoggingTools.log(LoggingTools.VerboseLevel.ImportantMessagesOnly,
        		Long.toString(System.currentTimeMillis() - startTime) + "ms\n");

        return graph;
	}
	
	private static final OogGraph<String> loadGraphProcessing(InputStream pInputStream, String pPath, Ext pExt, boolean pReadConfidences) {
		//0) read file
		ListMap<DefID, String[]> lines = readInputFile(pInputStream, pPath);
		
		int[] edgeFormat = getEdgeFormat(lines);
		double[] confLimits = pReadConfidences ? getConfidenceValueThresholds(lines) : null;
		
		// 1) read neighborhood
		MapMap<String, String, Double> nbrhd = getNeighborhood(lines, edgeFormat, confLimits, pExt);
		
		// 2) read hierarchy and node coordinates (+confidences)
		Map<String, double[]> coords = new WizMap<String, double[]>();
		SetMap<String, String> hierarchy = null;
	    // For PGF the hierarchy, coordinates and terminal self-loops are all written into the
	    // output arguments here. Other formats take the hierarchy from the parsed lines.
	    if(pExt == Ext.PGF){
	    	hierarchy = new WizSetMap<String, String>();
	    	readPGFfile(lines, nbrhd, coords, hierarchy);
	    }else{
	    	hierarchy = getHierarchy(lines, pExt);
	    	getPowerNodeConfidences(lines, pExt, coords);
	    }
	    
		// 3) build connected flat neighborhood
	    makeDataConsistent(nbrhd, hierarchy);
		MapMap<String, String, Double> flatNbrhd = getFlatNeighborhood(hierarchy, nbrhd);

		// 4) read power edges
		MapMap<String, String, Double> poweredges = getPowerEdges(hierarchy, nbrhd);

		// 5) The graph is created if there is a flat nbrhd. Otherwise there is no graph
		if (nbrhd == null || hierarchy == null || nbrhd.isEmpty()){
			return null;
		}
		
		// 6) apply node filter
		Map<String, Integer> nodeFilters = getNodefilters(lines);
		// This updates flatNbrhd, hierarchy and poweredges in place. An empty result from it makes
		// the next check return null.
		applyNodeFilters(nodeFilters, flatNbrhd, hierarchy, poweredges);


		// 7) The graph is created if there is a flat nbrhd after filtering. Otherwise there 
		// is no graph
		if(flatNbrhd.isEmpty()){
			return null;
		}

		// 8) Create the graph
		return buildPowergraph(pPath, flatNbrhd, poweredges, hierarchy, coords);
	}
	
	
	/**
	 * Reads the confidences of the sets of a BBL file into pCoords.
	 */
	private static final void getPowerNodeConfidences(ListMap<DefID, String[]> pLines, Ext pExt, Map<String, double[]> pCoords){
		if(pExt != Ext.BBL){
			return;
		}

		List<String[]> list = pLines.get(DefID.Set);
		if(list == null){
			return;
		}
		for(String[] tokens : list){
			if(tokens.length > 2){
				// A non-numeric token throws NumberFormatException. "NaN" parses and is skipped.
				// The one-element array holds only a confidence, which buildPowergraph's length >
				// 1 check then skips for positions.
				Double confidence = new Double(tokens[2]);
				if(!confidence.isNaN()){
					String id = trimID(tokens[1]);
					pCoords.put(id, new double[] { confidence });
				}
			}
		}
	}
	
	/**
	 * Reads a PGF file, choosing the reader by the version in the first line.
	 */
	private static final void readPGFfile(ListMap<DefID, String[]> pLines, MapMap<String, String, Double> outNbrhd, Map<String, double[]> outCoords, SetMap<String, String> outHierarchy){
	    List<String[]> list = pLines.get(DefID.Firstline);
	    if(list == null){
	    	return;
	    }
	    String firstline = null;
	    // Keeps the first token of the last Firstline entry.
	    for (String[] tokens : list) {
	    	firstline = tokens[0];
	    }
	    if(firstline != null){
	    	//accept both v1.1 and v1.2 as v1.2
	    	if(firstline.equals("#PGF-1.2") || firstline.equals("#PGF-1.1")){
	    		readPGFfile_v12(pLines, outNbrhd, outCoords, outHierarchy);
	    	}else{
	    		readPGFfile_v10(pLines, outNbrhd, outCoords, outHierarchy);
	    	}
	    }
	}
	
	private static final void readPGFfile_v12(ListMap<DefID, String[]> pLines, MapMap<String, String, Double> outNbrhd, Map<String, double[]> outCoords, SetMap<String, String> outHierarchy){
		for (DefID defId : new DefID[] { DefID.Node, DefID.Set }) {
		    List<String[]> list = pLines.get(defId);
		    if(list == null){
		    	continue;
		    }
		    for (String[] tokens : list) {
		    	// The v1.2 tokens are type, id, parent ("null" for a root), x, y, diameter and
		    	// confidence. The defaults are confidence 1.0, origin and size 20.
		    	if (tokens.length >= 3) {
		    		String id = trimID(tokens[1]);
		    		
					if (!tokens[2].equals("null")) {
						outHierarchy.add(trimID(tokens[2]), id);
					}
					
					double[] coords =new double[]{1.0, 0.0, 0.0, 20.0};//Confidence, X, Y, Size
					if (tokens.length >= 6){
						Double x = new Double(tokens[3]);
						Double y = new Double(tokens[4]);
						Double r = new Double(tokens[5]);
						
						// The position is applied only if all three values parse to numbers. The
						// diameter is halved, so "40" gives size 20.
						if(!x.isNaN() && !y.isNaN() && !r.isNaN()){
							coords[1] = x;//x
							coords[2] = y;//y
							coords[3] = r / 2.0;//size
						}
					}
					// Without a seventh token the self-loop keeps NaN while coords[0] stays 1.0.
					Double conf = Double.NaN;
					if(tokens.length >= 7){
						conf = new Double(tokens[6]);
						if(!conf.isNaN()){
							coords[0] = conf;//conf
						}
					}
					outCoords.put(id, coords);
					
					// A type ending in "C" marks a terminal. The self-loop keeps it as a
					// neighborhood key even without edges, and buildPowergraph strips the loop
					// again.
					if (tokens[0].endsWith("C")) {// is terminal?
						outNbrhd.put(id, id, conf);// reflexive edge
					}
		    	}
		    }
		}
	}
	
	private static final void readPGFfile_v10 (ListMap<DefID, String[]> pLines, MapMap<String, String, Double> outNbrhd, Map<String, double[]> outCoords, SetMap<String, String> outHierarchy){
		Map<String, String> indexidMap = new WizMap<String, String>();
		SetMap<String, String> hierarchy = new WizSetMap<String, String>();
		List<String[]> list = pLines.get(DefID.Node);
		if(list == null){
			return;
		}
		for (String[] tokens : list) {
			// The v1.0 tokens are type, id, _, index, parent index ("0" for a root), x, y,
			// diameter. Parents are given by index, and the default size here is 0.
			if (tokens.length >= 5) {
				String id = trimID(tokens[1]);
				if (!tokens[4].equals("0")) {
					hierarchy.add(trimID(tokens[4]), id);
				}
				double[] coords =new double[]{1.0, 0.0, 0.0, 0.0};//Confidence, X, Y, Size
				if (tokens.length >= 8){
					if(!(new Double(tokens[5]).isNaN()) && !(new Double(tokens[6]).isNaN()) && !(new Double(tokens[7]).isNaN())){
						coords[1] = new Double(tokens[5]);//X
						coords[2] = new Double(tokens[6]);//Y
						coords[3] = new Double(tokens[7]) / 2.0;//Rad.->size
					}
				}
				outCoords.put(id, coords);
				
				indexidMap.put(tokens[3], id);
				
				if (tokens[0].endsWith("C")) {// is terminal?
					outNbrhd.put(id, id, Double.NaN);// reflexive edge
				}
			}
		}

		// the hierarchy refers to parents by index; map them to their ids
		for (String setID : hierarchy.keySet()) {
			String id = indexidMap.get(setID);
			// put replaces the whole child set for that id.
			outHierarchy.put(id, hierarchy.get(setID));
		}
	}

	/**
	 * read power edges <sourceId, targetId, conf>
	 * - only pe if one of the nodes is a power node
	 * - add duplicate pe
	 * 
	 * @param pHierarchy
	 * @param pNbrhd
	 * @return the power edges
	 */
	protected static final MapMap<String, String, Double> getPowerEdges(Map<String, Set<String>> pHierarchy, MapMap<String, String, Double> pNbrhd){
	  MapMap<String, String, Double> pe = new WizMapMap<String, String, Double>();
	
	  // if there is no hierarchy, there are no power edges
	  if (pHierarchy.isEmpty()) return pe;
	  
	  Set<String> bubbles = pHierarchy.keySet();
	  for(String n1 : pNbrhd.keySet()) {
	    Set<String> subkeys = pNbrhd.keySet(n1);
	    for(String n2 : subkeys) {
	      // An edge is a power edge when either end is a set, meaning a hierarchy key. Both stored
	      // directions are kept.
	      if (!bubbles.contains(n1) && !bubbles.contains(n2)) continue;
	      pe.put(n1, n2, pNbrhd.get(n1, n2));
	    }
	  }
	
	  return pe;
	}
  
	/**
	 * pFilters consists of ids (key) and actions should be done with this nodes(value).
	 * @param pFilters
	 * @param pFlatNbrhd
	 * @param pHierarchy
	 * @param pPowerEdges
	 */
	private static final void applyNodeFilters(Map<String, Integer> pFilters, MapMap<String, String, Double> pFlatNbrhd, SetMap<String, String> pHierarchy, MapMap<String, String, Double> pPowerEdges){
    	if(pFilters == null || pFilters.isEmpty()){
    		return;
    	}
    	Set<String> inclNodes = new WizSet<String>();
    	Set<String> exclNodes = new WizSet<String>();
    	collectFilteredNodes(pFilters, pFlatNbrhd, inclNodes, exclNodes);
    	
		if(inclNodes.isEmpty() && exclNodes.isEmpty()){
			return;
		}
		
		// With include filters, excludes are subtracted. If nothing is left, the neighborhood and
		// hierarchy are emptied but the power edges are left as they are.
		if(!inclNodes.isEmpty()){
			inclNodes.removeAll(exclNodes);
			if(inclNodes.isEmpty()){
				pFlatNbrhd.clear();
				pHierarchy.clear();
				return;
			}
		}else{
			// With only exclude filters, every flat node except the excluded ones is kept.
			inclNodes.addAll(pFlatNbrhd.keySet());
			inclNodes.removeAll(exclNodes);
		}
		
		SetMap<String, String> updatedHierarchy = new  WizSetMap<String, String>();
		Set<String> removeList = new WizSet<String>();
		Map<String, String> synonyms = new  WizMap<String, String>();
		// The hierarchy must be rebuilt first. Both updateNbrhd calls use its new key set and the
		// removeList and synonyms it fills.
		updateHierarchy(inclNodes, removeList, synonyms, pHierarchy, updatedHierarchy);
		pHierarchy.clear();
		pHierarchy.putAll(updatedHierarchy);
		
		MapMap<String, String, Double> updatedNbrhd = new WizMapMap<String, String, Double>();
		updateNbrhd(inclNodes, pHierarchy.keySet(), removeList, synonyms, pFlatNbrhd, updatedNbrhd);
		pFlatNbrhd.clear();
		pFlatNbrhd.putAll(updatedNbrhd);
		
		MapMap<String, String, Double> updatedPE = new WizMapMap<String, String, Double>();
		updateNbrhd(inclNodes, pHierarchy.keySet(), removeList, synonyms, pPowerEdges, updatedPE);
		pPowerEdges.clear();
		pPowerEdges.putAll(updatedPE);
    }

	/**
	 * The flat nbrhd and hierarchy contain all data from the graph.
	 * With power nodes:
	 * 	- add all power edges
	 *  - add all power nodes - support of powernodes 2 nodes and more than 2 nodes
	 * 
	 * @param pFileName
	 * @param pNbrhd
	 * @param pPE
	 * @param pHierarchy
	 * @param pCoords
	 * @return the new graph
	 */
	private static final OogGraph<String> buildPowergraph(String pFileName, MapMap<String, String, Double> pNbrhd, MapMap<String, String, Double> pPE, SetMap<String, String> pHierarchy, Map<String, double[]> pCoords){
		// This must run before the graph is built, so terminals become isolated nodes and not
		// self-loops.
		removeReflexiveEdgesFromFlatNbrhd(pNbrhd);
		OogGraph<String> newGraph = new OogGraph<String>(pFileName, pNbrhd, new StringNodeFactory());
		
		boolean writeCoords = false;
		//write node coordinates to graph
		for(String nodeId : pNbrhd.keySet()){
			double[] coords = pCoords.get(nodeId);
			if(coords != null && coords.length > 1){
				if(!writeCoords){
					// Coordinates are switched on only at the first node or set that has a
					// position.
					newGraph.setCoordinatesEnabled(true);
					writeCoords = true;
				}
				newGraph.setXYR(nodeId, coords[1], coords[2], coords[3]);
			}
		}
		
		Set<String> sets = pHierarchy.keySet();

		//add power nodes to the new graph
		Map<String, String> synonyms = new WizMap<String, String>();
		for(String setID : sets) {
		    Set<String> leafs = new WizSet<String>();
		    for(String leafId : getLeafsRec(setID, pHierarchy, sets, new WizSet<String>())) {
		        leafs.add(newGraph.getNode(leafId));
		    }
		
		    // Only sets with more than one leaf become power nodes. A set with no leaves gets no
		    // node and no synonym.
		    if(leafs.size() > 1) {
		    	String newPN = newGraph.addPowerNode(setID, leafs);
		    	// addPowerNode may return an id other than setID. Edges are then redirected
		    	// through synonyms, and that set's coordinates and confidence are not applied.
		    	if(!newPN.equals(setID)) {
		    		synonyms.put(setID, newPN);
		    	}else{
		    		double[] coords = pCoords.get(setID);
		    		if(coords != null){
		    			if(coords.length > 1){
		    				if(!writeCoords){
		    					newGraph.setCoordinatesEnabled(true);
		    					writeCoords = true;
		    				}
		    				newGraph.setXYR(setID, coords[1], coords[2], coords[3]);
		    			}
		    			// This also covers BBL one-element arrays, where coords[0] is the only
		    			// value.
		    			newGraph.setConfidence(setID, coords[0]);
		    		}
		    	}
		    }else if(leafs.size() == 1){
		    	//a set with a single leaf stands for that leaf
		    	for(String n : leafs){
		    		synonyms.put(setID, n);
		    	}
		    }
		}
		
		//add power edges to the new graph
		for(String n1 : pPE.keySet()) {
		    Map<String, Double> nbrs = pPE.get(n1);
		    if(nbrs == null || nbrs.isEmpty()) continue;

		    String syn1 = synonyms.containsKey(n1) ? synonyms.get(n1) : n1;
		
		    for(String n2 : nbrs.keySet()) {
		      // as the edges have been duplicated, we only add each edge (n1,n2) in the
		      // direction n1 -> n2 where n2 >= n1. 
		      if(n2.compareTo(n1) >= 0) {
		          String syn2 = synonyms.containsKey(n2) ? synonyms.get(n2) : n2;
		          newGraph.addPowerEdge(syn1, syn2);
		          newGraph.setConfidence(syn1, syn2, pPE.get(n1, n2));
		      }
		    }
		}
		
		return newGraph;
	}
	
	  private static final void removeReflexiveEdgesFromFlatNbrhd(MapMap<String, String, Double> pNbrhd){
		    // The keys are copied because entries are replaced while iterating.
		    HashSet<String> keys = new HashSet<String>(pNbrhd.keySet());
		    for(String n : keys) {
		      Map<String, Double> nbrs = pNbrhd.get(n);
		      if(nbrs != null && nbrs.containsKey(n)){
		      	if(nbrs.size() <= 1){
		      		// A node whose only neighbor is itself keeps its key with a null map, so it
		      		// stays in the graph as an isolated node.
		      		pNbrhd.put(n, null);
		      	}else{
		      		nbrs.remove(n);
		      	}
		      }
		    }
	  }
}
