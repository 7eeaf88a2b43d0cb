package org.zalnotix.eaglevista.io;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.zalnotix.eaglevista.graph.OogGraph;
import org.zalnotix.eaglevista.graph.StringNodeFactory;
import org.zalnotix.wiz.io.LoggingTools;
import org.zalnotix.wiz.structures.ListMap;
import org.zalnotix.wiz.structures.SparseMatrix.SparseMatrix;
import org.zalnotix.wiz.structures.WizMap;
import org.zalnotix.wiz.structures.WizSet;
import org.zalnotix.wiz.toolbox.WizArrays;
import org.zalnotix.wiz.toolbox.WizDynIntArrays;
import org.zalnotix.wiz.toolbox.WizIntArrays;

/**
 * This class can create a graph by reading one of the file types classified in 
 * <code>GraphFileReaderToolbox.Ext</code>.
 * 
 * @see GraphFileReaderToolbox.Ext
 */
public class GraphFileReader3 extends GraphFileReaderToolbox {

	// - - - - - - - G R A P H - L O A D I N G - - - - - - -

	/**
	 * Creates a graph by reading one of the edge list file types classified in 
	 * <code>GraphFileReaderToolbox.Ext</code>.
	 * 
	 * @param pFile a file
	 * @param pReadConfidences true if confidence values of edges are present and should be loaded
	 * @return the graph represented in pFile, <code>null</code> in case it could not be loaded
	 * 
	 * @see GraphFileReaderToolbox.Ext
	 */
	static public final OogGraph<String> loadGraph(File pFile, boolean pReadConfidences) {

		return loadGraphImpl(pFile, pReadConfidences, false);
	}

	/**
	 * Creates a graph by reading one of the edge list file types classified in 
	 * <code>GraphFileReaderToolbox.Ext</code>.
	 * 
	 * @param pFile a file
	 * @param pReadConfidences true if confidence values of edges are present and should be loaded
	 * @param pAddPossiblePoweredges in case <code>true</code> PowerEdges are created for BBL/PGF-files reporting genes/proteins in powernodes
	 * @return the graph represented in pFile, <code>null</code> in case it could not be loaded
	 * 
	 * @see GraphFileReaderToolbox.Ext
	 */
	static public final OogGraph<String> loadGraph(File pFile, boolean pReadConfidences,
			boolean pAddPossiblePoweredges) {

		return loadGraphImpl(pFile, pReadConfidences, pAddPossiblePoweredges);
	}
	
	/**
	 * Creates a graph by reading an edge list file types classified in 
	 * <code>GraphFileReaderToolbox.Ext</code>.
	 * 
	 * @param pInputStream a stream on the content of a file
	 * @param pPath the "fake" complete path of the file (e.g. <code>public/biogrid/graphs/mygraph.sif</code>)
	 * @param pReadConfidences true if confidence values of edges are present and should be loaded
	 * @return the graph represented in pInputStream, <code>null</code> in case it could not be loaded
	 * 
	 * @see GraphFileReaderToolbox.Ext
	 */
	static public final OogGraph<String> loadGraph(InputStream pInputStream, String pPath,
			boolean pReadConfidences) {

		return loadGraphImpl(pInputStream, pPath, pReadConfidences, false);
	}

	/**
	 * Creates a graph by reading an edge list file types classified in 
	 * <code>GraphFileReaderToolbox.Ext</code>.
	 * 
	 * @param pInputStream a stream on the content of a file
	 * @param pPath the "fake" complete path of the file (e.g. <code>public/biogrid/graphs/mygraph.sif</code>)
	 * @param pReadConfidences true if confidence values of edges are present and should be loaded
	 * @param pAddPossiblePoweredges in case <code>true</code> PowerEdges are created for BBL/PGF-files reporting genes/proteins in powernodes
	 * @return the graph represented in pInputStream, <code>null</code> in case it could not be loaded
	 * 
	 * @see GraphFileReaderToolbox.Ext
	 */
	static public final OogGraph<String> loadGraph(InputStream pInputStream, String pPath,
			boolean pReadConfidences, boolean pAddPossiblePoweredges) {
		
		return loadGraphImpl(pInputStream, pPath, pReadConfidences, pAddPossiblePoweredges);
	}

	/**
	 * SubMethod for loading a graph file
	 */
	static private final OogGraph<String> loadGraphImpl (File pFile, boolean pReadConfidences,
			boolean pAddPossiblePoweredges) {

		// Only the name is passed on as the path, and the file type is chosen from its extension.
		String fileName = pFile.getName();
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(pFile);
		} catch (FileNotFoundException e) {
			System.err.println ("<EE> File not found: " + pFile.toString() + "\n");
			return null;
		}

		return loadGraphImpl(inputStream, fileName, pReadConfidences, pAddPossiblePoweredges);
	}
	
	/**
	 * SubMethod for loading a graph file
	 */
	static private final OogGraph<String> loadGraphImpl (InputStream pInputStream, String pPath,
			boolean pReadConfidences, boolean pAddPossiblePoweredges) {

		// XML files are told apart by their first 8 characters; anything not starting with
		// "<graphml" goes to the PSI-MI parser.
		if (pPath.endsWith(".xml")) {
			BufferedInputStream bufferedIS = new BufferedInputStream(pInputStream);
			bufferedIS.mark(100);
			try {
				String s = "";
				for (int i=0; i < 8; i++) {
					s += (char)bufferedIS.read(); //"<graphml".lenght() = 8;
				}
				bufferedIS.reset();
				if (s.startsWith("<graphml")) {
					return new GraphmlXMLParser2().parse(bufferedIS, pPath);
				} else
					return new PsiMi25XMLParser2().parse(bufferedIS, pPath);
				
			} catch (IOException e) {
				return null;
			}
		}
		else {

			LoggingTools.logInfo(LoggingTools.VerboseLevel.ImportantMessagesOnly, "Loading graph (" + pPath + ") ... ");

			OogGraph<String> graph = null;
			long startTime = System.currentTimeMillis();
			
			// load
			Ext ext = Ext.which(pPath);
			graph = loadGraphProcessing(pInputStream, pPath, ext, pReadConfidences);

			// create PossiblePowerEdges in BBL/PGF-types if requested
			if (pAddPossiblePoweredges) {
				// PossiblePowerEdges are added only for .bbl and .pgf, and only when loading gave
				// a graph.
				if ((graph != null) && ((pPath.endsWith(".bbl")) || (pPath.endsWith(".pgf")))) {
					int num = graph.createPossiblePowerEdges();
					if (num > 0) {
						LoggingTools.logInfo(LoggingTools.VerboseLevel.ImportantMessagesOnly, 
								LoggingTools.buildString(num, " additional PowerEdges added!"));
					}
				}
			}

			LoggingTools.log(LoggingTools.VerboseLevel.ImportantMessagesOnly, 
					(System.currentTimeMillis() - startTime) + "ms\n");

			return graph;
		}
	}

	/**
	 * Reads the lines of the given stream and builds the graph from them, 
	 * including the powernode hierarchy and the node filters.
	 * 
	 * @param pInputStream a stream on the content of the file to be imported
	 * @param pPath the path of the file to be imported
	 * @param pExt the file extension indicating the filetype to be imported
	 * @param pReadConfidences true if confidence values of edges are present and should be loaded
	 * @return the graph, <code>null</code> if it has no nodes
	 */
	static private final OogGraph<String> loadGraphProcessing(InputStream pInputStream, String pPath, Ext pExt, 
			boolean pReadConfidences) {

		ListMap<DefID, String[]> lines = readInputFile(pInputStream, pPath);

		/*
		 * Now the lines are given as Strings 
		 * arranged according to line type.
		 * Line type is determined by DefID. 
		 * For possible token 
		 * types see <code>DefID</code> enumeration.
		 */

		// - - - - - - - - - - - - - - -
		// - get "from-to" edges:
		//

		// Determine the edge format:
		// positions of both node identifiers and of the confidence value
		int[] edgeForm = getEdgeFormat(lines);

		// In case that the data file provides edges with associated confidence values
		// and these confidence values should be taken, create a threshold array which 
		// has length 0,1 or 2.
		double[] confidenceThresholds = null;
		if (pReadConfidences) {
			confidenceThresholds = getConfidenceValueThresholds(lines);
		}

		// read neighborhood
		// get unique indices of nodes
		ArrayList<String> ids = new ArrayList<String>();
		Map<String,Integer> indices = new HashMap<String,Integer>(256);
		SparseMatrix nbrhd = new SparseMatrix(256, 10, 1.5, 2.);
		getNeighborhood(lines, edgeForm, confidenceThresholds, pExt, ids, indices, nbrhd);

		// PGF and BBL ....................................
		ArrayList<double[]> pnConfsVs = new ArrayList<double[]>();
		// Maps a powernode's initial index to the initial indices of its children, with the count
		// in the last slot.
		Map<Integer,int[]> hierarchy = null;
		if (pExt == Ext.PGF) {

			hierarchy = new HashMap<Integer,int[]>();

			// PGF: create Hierarchy
			readPGFfile(lines, ids, indices, nbrhd, hierarchy, pnConfsVs);
		}
		// BBL -> set object/group indices
		else if (pExt == Ext.BBL) {

			hierarchy = getHierarchy_fromBBL(lines, pExt, ids, indices);

			getPNConfVs_fromBBL(lines, indices, pnConfsVs);
		}

		// - - - - - - - - - - - - - - -
		// - sort indices so that
		// - 1. All objects without children (i.e. the "flat nodes")
		// - 2. All powernodes 
		// - are together.
		// -
		// - The hierarchy read from the file may have depth > 1.
		// - Here it is converted to a depth 1 hierarchy and the 
		// - powernodes which are not needed anymore are excluded.
		// - Edges connected to powernodes are converted into
		// - PowerEdges.
		// 

		int numOfNodes;
		int[] indexTranslation;
		int[] indexTranslationAfterNodefiltering;

		SparseMatrix flatNbrhd;
		SparseMatrix powerEdges = null;

		// Reserves a column for the last node read, so that nodes without edges still lie within
		// the matrix size.
		nbrhd.addColumn(ids.size()-1, 5);

		// PG::Create translation array: flat nodes first, powernodes last
		int numOfAllNodes = ids.size();
		// A PGF file without parent references yields an empty hierarchy, which is treated like
		// none.
		boolean hasHierarchy = (hierarchy != null) && (hierarchy.isEmpty() == false);
		indexTranslation = getIndexTranslation(hasHierarchy 
				? hierarchy.keySet() 
						: null, numOfAllNodes);
		// PG::get number of nodes under consideration of nodes in hierarchy
		numOfNodes = indexTranslation[indexTranslation.length-1];
		// Without any flat node there is no graph to build.
		if (numOfNodes == 0) {
			return null;
		}
		// PG::create a new matrix with remapped nodes. 
		if (hasHierarchy) {
			// PG::create PowerEdges connected to powernodes
			SparseMatrix[] sms = separateFlatNbrhdAndPoweredges(ids, indices, indexTranslation, hierarchy, nbrhd);
			flatNbrhd = sms[0];
			powerEdges = sms[1];
		}
		else {
			// Here flatNbrhd is the same object as nbrhd, and prepareNbrd empties its columns. The
			// initial matrix is read again only for PowerEdge confidences, and those exist only
			// with a hierarchy.
			flatNbrhd = nbrhd;
		}

		// PG::get node filters ........................................
		Map<Integer, Integer> filters = getNodefilters(lines, indices, indexTranslation, numOfNodes);

		// PG::apply the filter and create the filtered corresponding neighborhood
		int[] indexTranslationAfterNodefiltering_recovered = applyNodeFilters(filters, flatNbrhd);

		// PG::update flat neighborhood and remap arrays ...............
		int[] inverseIndexTranslation = null;
		Map<Integer, int[]> synonyms = null;
		// A null result means no filter applies, so no node is removed; only the hierarchy is
		// flattened and the matrices remapped.
		if (indexTranslationAfterNodefiltering_recovered == null) {
			Set<Integer> remove = new WizSet<Integer>();
			Map<Integer,Integer> synonymsInt = new WizMap<Integer,Integer>();
			if (hasHierarchy) {
				hierarchy = updateHierarchy(hierarchy, numOfNodes, indexTranslation, null, remove, synonymsInt);
			}
			// Without filtering, indexTranslation only swaps pairs, so it serves as its own
			// inverse. Its last entry, numOfNodes, is the count that prepareNbrd and
			// getGapFreeListOfIdentifiers read.
			inverseIndexTranslation = indexTranslation;
			indexTranslationAfterNodefiltering = new int[numOfNodes];
			for (int i=0; i<numOfNodes; i++) {
				indexTranslationAfterNodefiltering[i] = i;
			}
			flatNbrhd = prepareNbrd(flatNbrhd, indexTranslationAfterNodefiltering, inverseIndexTranslation);
			if (powerEdges != null) {
				powerEdges = preparePE(powerEdges, numOfNodes, remove, synonymsInt, indexTranslationAfterNodefiltering);
			}
			synonyms = invertSynonyms(synonymsInt);
		}
		else {
			if (indexTranslationAfterNodefiltering_recovered.length == 0) {
				return null;
			}
			// The count of remaining flat nodes sits in the last slot.
			int numOfFilteredNodes = indexTranslationAfterNodefiltering_recovered[indexTranslationAfterNodefiltering_recovered.length-1];
			indexTranslationAfterNodefiltering = getIndexTranslation_afterNodefilterApplication(
					indexTranslationAfterNodefiltering_recovered, numOfNodes);
			inverseIndexTranslation = getInverseIndexTranslation(ids.size(), 
					numOfFilteredNodes, indexTranslation, indexTranslationAfterNodefiltering);
			Set<Integer> remove = new WizSet<Integer>();
			Map<Integer,Integer> synonymsInt = new WizMap<Integer,Integer>();
			if (hasHierarchy) {
				hierarchy = updateHierarchy(hierarchy, 
						numOfFilteredNodes, 
						indexTranslation, 
						indexTranslationAfterNodefiltering, 
						remove, 
						synonymsInt);
			}
			// "substract" filtered nodes
			flatNbrhd = prepareNbrd(flatNbrhd, indexTranslationAfterNodefiltering, inverseIndexTranslation);
			if (powerEdges != null) {
				powerEdges = preparePE(powerEdges, numOfFilteredNodes, remove, synonymsInt, indexTranslationAfterNodefiltering);
			}
			synonyms = invertSynonyms(synonymsInt);
		}

		// PG::create BasicGraph ...................................

		return buildPowergraph(pPath, ids, indices, nbrhd, pnConfsVs, flatNbrhd, powerEdges, hierarchy, synonyms, inverseIndexTranslation, 
				indexTranslation[indexTranslation.length-1]);
	}


	/**
	 * Here all forms of supported edge lists can be processed. Edges and nodes are found. 
	 * Their strings (representing node identifiers) are collected into an ArrayList
	 * and their representants are put into an "index array", which is a map: 
	 * String nodeName --> int nodeIndex.
	 * 
	 * The Strings are converted into "indices" which are returned as part of the neighborhood
	 * graph array.
	 * 
	 * @param pLines
	 * @param pEdgeFormat
	 * @param pConfidenceThresholds in case that no additional filters should be applied: pConfidenceThresholds == [-INF,INF]
	 * @param pExt
	 * @param outIDs an array which receives the String representations of nodes
	 * @param outIndices a map which receives map String nodeName --> int nodeIndex
	 * @param outNbrhd the sparse matrix which receives the remapped neighborhood graph
	 */
	static protected final void getNeighborhood(ListMap<DefID, String[]> pLines,
			int[] pEdgeFormat, double[] pConfidenceThresholds, Ext pExt,
			ArrayList<String> outIDs, Map<String, Integer> outIndices,
			SparseMatrix outNbrhd) {

		int posN1 = pEdgeFormat[0];
		int posN2 = pEdgeFormat[1];
		int posCF = pEdgeFormat[2];

		double cMin, cMax;
		// Confidences are used only when requested and when the format gives a confidence position
		// after 0.
		boolean readConfidences = (pConfidenceThresholds != null) && (posCF > 0);


		// take confidence values ?
		//
		// left value: minimal confidence of edges, right value: maximal value
		// if confidence values are given as only one value of the edges, this value 
		// is considered as the lower bound, and the upper bound is implicitly INF.

		cMin = Double.NEGATIVE_INFINITY;
		cMax = Double.POSITIVE_INFINITY;

		boolean check = true;
		if (readConfidences && pConfidenceThresholds.length > 0) {
			cMin = pConfidenceThresholds[0];
			if (pConfidenceThresholds.length > 1) {
				cMax = pConfidenceThresholds[1];
			}

			// With both bounds infinite no range test is made, so every parseable value is kept.
			if ((cMin == Double.NEGATIVE_INFINITY) && (cMax == Double.POSITIVE_INFINITY)) {
				check = false;
			}
		}

		// This is a static setting, so it also changes array growth for every later user of
		// WizDynIntArrays.
		WizDynIntArrays.mSizeExpansionFactor = 2.;

		// sif (special treatment) ......................................
		if (pExt == Ext.SIF) {
			List<String[]> list = pLines.get(DefID.Singletokenlines);
			if (list != null) {
				for (String[]tokens : list) {
					// Single-token lines are read first, so lone SIF nodes get the lowest indices.
					String id = trimID(tokens[0]);
					addNode(id, outIDs, outIndices);
				}
			}

			list = pLines.get(DefID.Multitokenlines);
			if (list != null) {
				// read edges...
				for (String[]tokens : list) {
					// SIF lines read "source type target": only the third token is taken as
					// target, and shorter lines add nothing. Other definition types are not read
					// for SIF.
					if (tokens.length > 2) {
						addEdge(trimID(tokens[0]), trimID(tokens[2]), 1.0, outIDs, outIndices, outNbrhd);
					}
				}
				return;
			}
		}
		// ..............................................................
		else {
			boolean definitionsFound = false;
			List<String[]> list = pLines.get(DefID.Edge);
			if (list != null) {
				definitionsFound = true;
				
				// read edges...
				for (String[]tokens : list) {
					double c = 1.;
					boolean add = true;

					// also read confidence information
					if (readConfidences) {
						// A confidence is read only from lines with more than three tokens;
						// shorter lines keep 1. An unparseable value drops the edge and logs the
						// line.
						if (tokens.length > 3) {
							try {
								c = Double.valueOf(tokens[posCF]);
								if (check && ((c < cMin) || (c > cMax))) {
									add = false;
								}
							} catch (Exception e) {
								add = false;
								StringBuilder sb = new StringBuilder();
								sb.append("Error reading confidence value. Edge IGNORED! (");
								sb.append(tokens[0]);
								for (int i=0; i<tokens.length; i++) {
									sb.append("\t");
									sb.append(tokens[i]);
								}
								sb.append(")\n");
								LoggingTools.logError(LoggingTools.VerboseLevel.StatusInformation, sb);
							}
						}
					}

					if (add) {
						addEdge(trimID(tokens[posN1]), trimID(tokens[posN2]), c, outIDs, outIndices, outNbrhd);
					}
				}
			}

			// read nodes...
			list = pLines.get(DefID.Node);
			if (list != null) {
				definitionsFound = true;

				for (String[]tokens : list) {
					addNode(trimID(tokens[1]), outIDs, outIndices);
				}
			}

			// read star-edges
			list = pLines.get(DefID.Star);
			if (list != null) {
				definitionsFound = true;

				if (readConfidences) {
					LoggingTools.logWarning(LoggingTools.VerboseLevel.StatusInformation, 
							"The confidence values of the edges of " + 
							DefID.Star.ID() + "-definitions are condidered as " + 1.0 + "!\n");
				}
				for (String[]tokens : list) {
					// tokens[1] is the center and the later tokens its neighbors, empty ones
					// skipped; a line with only the center adds a lone node.
					String t1 = trimID(tokens[1]);

					if (tokens.length == 2) {
						addNode(t1, outIDs, outIndices);
					}
					else {
						for (int i=2; i<tokens.length; i++) {
							if (tokens[i].length() > 0) {
								addEdge(t1, trimID(tokens[i]), 1., outIDs, outIndices, outNbrhd);
							}
						}
					}
				}
			}

			// signal found undefined edge file
			if (definitionsFound == false) {
				// The comma-separated fallback runs only for .edg files without Edge, Node or Star
				// lines. Lines with more than two fields are logged and skipped.
				if (pExt == Ext.EDG) {

					LoggingTools.logInfo(LoggingTools.VerboseLevel.All, "File is a non-standard edge file\n");

					list = pLines.get(DefID.Singletokenlines);
					if (list != null) {
						// read simple line-consisting edges...
						for (String[]tokens : list) {
							String[] subtokens = tokens[0].split(",");
							String st0 = trimID(subtokens[0]);
							if (subtokens.length == 1) {
								addNode(st0, outIDs, outIndices);
								continue;
							}
							else if (subtokens.length == 2) {
								addEdge(st0, trimID(subtokens[1]), 1., outIDs, outIndices, outNbrhd);
								continue;
							}

							LoggingTools.logWarning(LoggingTools.VerboseLevel.DetailedStatusInformation, 
									LoggingTools.buildString("Cannot read line of nonstandard edg file: ", 
											tokens[0], "\n"));
						}
					}
				}
				return;
			}

			return;
		}
	}


	static protected final Map<Integer, int[]> getHierarchy_fromBBL (ListMap<DefID, String[]> pLines, Ext pExt,
			ArrayList<String> pIDs, Map<String, Integer> pIndices) {

		Map<Integer, int[]> hierarchy = new HashMap<Integer,int[]>();

		List<String[]> list = pLines.get(DefID.In);
		if (list != null) {
			String[] tokens;
			for(Iterator<String[]> it = list.iterator(); it.hasNext(); ) {
				tokens = (String[])it.next();
				// tokens[1] is the child and tokens[2] its parent; both get node indices even
				// without edges.
				addNode(trimID(tokens[1]), trimID(tokens[2]), pIDs, pIndices, hierarchy);
			}
			return hierarchy;
		}
		return hierarchy;
	}

	/**
	 * This method looks for definitions of type DefID.Set 
	 * and interprets the value argument as a confidence
	 * value, which is then stored as the nodes' coordinate
	 * information, i.e. double[] is then an array of
	 * {<confidence>}
	 * 
	 * @param pLines
	 * @param pIndices map of identifiers vs. indices in ArrayList holding node infos
	 * @param outCoords list receiving for each node the array {confidence}
	 */
	static private final void getPNConfVs_fromBBL (ListMap<DefID, String[]> pLines, 
			Map<String, Integer> pIndices, ArrayList<double[]> outCoords) {

		String[] tokens;
		List<String[]> list = pLines.get(DefID.Set);
		if (list != null) {
			// read value...
			for(Iterator<String[]> it = list.iterator(); it.hasNext(); ) {
				tokens = it.next();

				if (tokens.length > 2) {
					Double c = new Double(tokens[2]);
					if (c.isNaN() == false) {
						Integer idx = pIndices.get(trimID(tokens[1]));
						if (idx != null) {
							// The list is indexed by initial node index, so it is padded with null
							// up to idx.
							while (outCoords.size() <= idx) {
								outCoords.add(null);
							}
							// Confidence-only entries have length 1, and buildPowergraph uses
							// coords.length > 1 to tell them from PGF coordinate arrays. Lines
							// naming an unknown ID are ignored.
							outCoords.set(idx, new double[]{c});
						}
					}
				}
			}
		}
	}

	/**
	 * Reads the nodes of a PGF file, depending on the version given in its first line.
	 * 
	 * @param pLines
	 * @param outIDs
	 * @param outIndices
	 * @param outNbrhd neighborhood array
	 * @param outHierarchy variable which holds the (recovered) hierarchy, i.e. map PN --> set of children's indices
	 * @param outCoords an array which receives for each node the array {conf, x, y, r}
	 */
	static private final void readPGFfile (ListMap<DefID, String[]> pLines
			, ArrayList<String> outIDs
			, Map<String, Integer> outIndices
			, SparseMatrix outNbrhd
			, Map<Integer,int[]> outHierarchy
			, ArrayList<double[]> outCoords) {

		List<String[]> list = pLines.get(DefID.Firstline);
		if (list != null) {
			Iterator<String[]> it = list.iterator();
			String[] token;
			String firstline = null;
			// the last given first line is taken
			while(it.hasNext()) {
				token = it.next();
				firstline = token[0];
			}
			// Only "#PGF-1.1" and "#PGF-1.2" use the newer column layout; any other first line is
			// read with the older one. Without a first line, no node is read.
			if (firstline != null) {
				if (firstline.equals("#PGF-1.2") || firstline.equals("#PGF-1.1")) {
					readPGFfile_v12(pLines, outIDs, outIndices, outNbrhd, outHierarchy, outCoords);
				}
				else {
					readPGFfile_v10(pLines, outIDs, outIndices, outNbrhd, outHierarchy, outCoords);
				}
			}
			return;
		}
	}

	/**
	 * Import function for pgf v1.1 and v1.2
	 */
	static private final void readPGFfile_v12 (ListMap<DefID,String[]> pLines,
			ArrayList<String> outIDs,
			Map<String,Integer> outIndices,
			SparseMatrix outNbrhd,
			Map<Integer,int[]> outHierarchy,
			ArrayList<double[]> outCoords) {

		Iterator<String[]> it;
		String[] tkns;
		String id, parentID;
		int idx;

		GraphFileReaderToolbox.DefID[] ns = new GraphFileReaderToolbox.DefID[]{GraphFileReaderToolbox.DefID.Node, GraphFileReaderToolbox.DefID.Set};
		// Node lines are read before Set lines, so an ID that appears in both ends up with the
		// values of its Set line.
		for (GraphFileReaderToolbox.DefID dI: ns) {
			List<String[]> list = pLines.get(dI);
			if (list != null) {
				for (it = list.iterator(); it.hasNext(); ) {
					tkns = it.next();

					// type id parentID
					if (tkns.length >= 3) {
						id = trimID(tkns[1]);

						// x, y, diameter, conf
						double[] coordArray = new double[]{1,0,0,20}; // conf, x, y, r
						Double x, y, r;
						if (tkns.length >= 6) {
							x = new Double(tkns[3]);
							y = new Double(tkns[4]);
							r = new Double(tkns[5]);
							if (x.isNaN() == false && y.isNaN() == false && r.isNaN() == false) {
								coordArray[1] = x;
								coordArray[2] = y;
								coordArray[3] = r/2;
							}
						}
						// conf stays NaN when it is absent, and the self-edge of a 'C' type is
						// then stored with NaN.
						Double conf = Double.NaN;
						if (tkns.length >= 7) {
							conf = new Double(tkns[6]);
							if (conf.isNaN() == false) {
								coordArray[0] = conf;
							}
						}

						// The literal "null" marks a top-level node, and only then is no hierarchy
						// entry created.
						if (tkns[2].equals("null")) {
							idx = addNode(id, outIDs, outIndices);
						}
						else {
							parentID = trimID(tkns[2]);
							idx = addNode(id, parentID, outIDs, outIndices, outHierarchy);
						}
						while (outCoords.size() <= idx) {
							outCoords.add(null);
						}
						outCoords.set(idx, coordArray);

						// types ending with 'C' get a self-edge
						if (tkns[0].endsWith("C")) {
							addEdge(idx, idx, conf, outNbrhd);
						}
					}
				}
			}
		}

	}

	/**
	 * Import function for older pgf versions
	 */
	static private final void readPGFfile_v10 (ListMap<DefID,String[]> pLines,
			ArrayList<String> outIDs,
			Map<String,Integer> outIndices,
			SparseMatrix outNbrhd,
			Map<Integer,int[]> outHierarchy,
			ArrayList<double[]> outCoords) {

		List<String[]> list = pLines.get(DefID.Node);
		if (list != null) {
			Iterator<String[]> it = list.iterator();
			String[] tkns;
			String id, parentID;
			int idx;

			for ( ; it.hasNext(); ) {
				tkns = it.next();

				// id at 3, parent at 4 ("0": none), x y diameter at 5..7
				if (tkns.length >= 5) {
					id = trimID(tkns[3]);
					if (tkns[4].equals("0")) {
						idx = addNode(id, outIDs, outIndices);
					}
					else {
						parentID = trimID(tkns[4]);
						idx = addNode(id, parentID, outIDs, outIndices, outHierarchy);
					}

					double[] coordArray = new double[]{1,0,0,0}; // conf, x, y, r
					if ((tkns.length >= 8) 
							&& (new Double(tkns[5]).isNaN() == false)
							&& (new Double(tkns[6]).isNaN() == false)
							&& (new Double(tkns[7]).isNaN() == false)
					) {
						coordArray[1] = new Double(tkns[5]);
						coordArray[2] = new Double(tkns[6]);
						// The diameter is halved to a radius; without coordinates the radius stays
						// 0, unlike the v1.2 default of 20.
						coordArray[3] = new Double(tkns[7])/2;
					}

					while (outCoords.size() <= idx) {
						outCoords.add(null);
					}
					outCoords.set(idx, coordArray);

					// types ending with 'C' get a self-edge
					if (tkns[0].endsWith("C")) addEdge(idx, idx, 1., outNbrhd);
				}
			}
			return;
		}
	}

	/**
	 * Adds the node specified by the identifier pID to the 
	 * node list. If no node with identifer pID has been present
	 * so far, the node is added, else the index of the current
	 * one is returned.
	 * 
	 * @param pID
	 * @param pIDs
	 * @param pIndices
	 * @return index of added/present node
	 */
	static private final int addNode(String pID, 
			ArrayList<String> pIDs, 
			Map<String,Integer> pIndices) {

		Integer i = pIndices.get(pID);
		if (i == null) {

			// node not yet present: create index
			i = pIDs.size();
			pIndices.put(pID, i);
			pIDs.add(pID);
		}
		return i;
	}

	static private final int addNode(String pID, 
			String pParentID,
			ArrayList<String> pIDs, 
			Map<String,Integer> pIndices,
			Map<Integer,int[]> pHierarchy) {

		Integer i = addNode(pID, pIDs, pIndices);
		Integer iParent = addNode(pParentID, pIDs, pIndices);

		// Add the new index i to the children of pParentID in hierarchy

		int[] children = pHierarchy.get(iParent);
		if (children == null) {
			// A new entry keeps its child count in the last of six slots.
			int[] newEntry = new int[6];
			newEntry[0] = i;
			newEntry[5] = 1;
			pHierarchy.put(iParent, newEntry);
		}
		else {
			// insert can hand back a grown array, so the map entry is replaced only when the
			// reference changed.
			children = WizDynIntArrays.insert(pHierarchy.get(iParent), i); 
			if (children != pHierarchy.get(iParent)) {
				pHierarchy.put(iParent, children);
			}
		}

		return i;
	}

	/**
	 * Adds a edge between the nodes indicated by the identifiers pID1,
	 * pID2 to the build graph by setting 
	 * pNbrhd(i1,i2) = pC or
	 * pNbrhd(i2,i1) = pC, the smaller index first.
	 * 
	 * @param pID1
	 * @param pID2
	 * @param pC edge confidence
	 * @param pIDs identifier array
	 * @param pIndices the map from id-strings to id-indices
	 * @param pNbrhd neighborhood graph array
	 */
	static private final void addEdge(String pID1, String pID2, double pC,
			ArrayList<String> pIDs, 
			Map<String, Integer> pIndices,
			SparseMatrix pNbrhd) {

		int i0, i1;
		i0 = addNode(pID1, pIDs, pIndices);
		i1 = addNode(pID2, pIDs, pIndices);

		// Each undirected edge is kept once, in the column of the smaller index. Example: indices
		// 5 and 2 are stored at (2,5). Indices are given in order of first appearance.
		if (i1 < i0) {
			pNbrhd.set(i1, i0, pC);
		}
		else {
			pNbrhd.set(i0, i1, pC);
		}
	}

	static private final void addEdge(int pIdx1, int pIdx2, double pC, SparseMatrix pNbrhd) {
		if (pIdx2 < pIdx1) {
			pNbrhd.set(pIdx2, pIdx1, pC);
		}
		else {
			pNbrhd.set(pIdx1, pIdx2, pC);
		}
	}

	/**
	 * This method separates powernode related edges from flat edges and sets them
	 * up in the corresponding nbrhd arrays.
	 * 
	 * @param pIDs
	 * @param pIndices
	 * @param pIndexTrans index translation, the last entry being the number of flat nodes
	 * @param pHierarchy old hierarchy (mapping, where hierarchy may have depth 2, yet)
	 * @param pNbrhd the initial neighborhood
	 * @return {flat neighborhood, poweredges}
	 */
	static protected final SparseMatrix[] separateFlatNbrhdAndPoweredges(ArrayList<String> pIDs, 
			Map<String, Integer> pIndices,
			int[] pIndexTrans, 
			Map<Integer, int[]> pHierarchy,
			SparseMatrix pNbrhd) {

		int numOfAllNodes = pIDs.size();
		int numOfNodes = pIndexTrans[pIndexTrans.length-1];

		SparseMatrix nbrhd = new SparseMatrix(numOfNodes, 10);
		SparseMatrix poweredges = new SparseMatrix(numOfAllNodes - numOfNodes, 10);
		// Reserves a column for the last flat node, so that the matrix size covers all flat nodes,
		// including ones without edges.
		nbrhd.addColumn(numOfNodes-1, 5);

		for (int iOld1=0; iOld1<numOfAllNodes; iOld1++) {

			int iNew1 = pIndexTrans[iOld1];
			boolean b1 = iNew1 >= numOfNodes;

			int[] nbrs = pNbrhd.getColumn(iOld1);
			if (nbrs != null) {
				int lNbrs = nbrs.length;

				for (int i=0; i<lNbrs; i++) {

					int iOld2 = nbrs[i];
					int iNew2 = pIndexTrans[iOld2];

					double c = pNbrhd.get(iOld1, iOld2);

					// edges touching powernodes
					if (b1) {
						// source is a powernode
						poweredges.set(iNew1-numOfNodes, iNew2, c);
					}
					else {
						if (iNew2 >= numOfNodes) {
							// target is a powernode: store it from the powernode's side
							poweredges.set(iNew2-numOfNodes, iNew1, c);
						}
					}
					// flat neighborhood: expand edges down to the leafs
					updateFlatNeighborhoodRec(iOld1, iOld2, c, pHierarchy, pIndexTrans, nbrhd);
				}
			}
		}
		return new SparseMatrix[]{nbrhd, poweredges};
	}

	/**
	 * This method creates an array which indicates to which position 
	 * an initial node index is moved so that all flat nodes come first
	 * and all bubbles (powernodes) come last.
	 * 
	 * Sweeping from left to right, each bubble is swapped with the
	 * rightmost remaining non-bubble index.
	 * 
	 * @param pBubbles indices of the bubbles, may be <code>null</code>
	 * @param pNumOfAllNodes number of all nodes
	 * @return translation array of length pNumOfAllNodes+1, the last entry 
	 * holding the number of flat nodes
	 */
	static protected final int[] getIndexTranslation(Set<Integer> pBubbles, int pNumOfAllNodes) {

		// Only pairs are swapped, so the array is its own inverse. Example: 5 nodes with bubble
		// {1} give {0,4,2,3,1,4}: nodes 1 and 4 trade places and the last entry says 4 flat nodes.
		int[] translation = new int[pNumOfAllNodes+1];
		if (pBubbles == null || pBubbles.isEmpty()) {
			for (int i=0; i<pNumOfAllNodes+1; i++) {
				translation[i] = i;
			}
			return translation;
		}

		// sweep from left to right

		int i = 0;
		for (i=0; i < pNumOfAllNodes; i++) {

			if (pBubbles.contains(i) == false) {
				translation[i] = i;
				continue;
			}

			// search for value
			// get first from right
			while (true) {
				pNumOfAllNodes--;
				if (pBubbles.contains(pNumOfAllNodes) && (pNumOfAllNodes > i)) {
					translation[pNumOfAllNodes] = pNumOfAllNodes;
				}
				else {
					break;
				}
			} 
			if (pNumOfAllNodes > i) {
				// replace lower value by higher one
				translation[i] = pNumOfAllNodes;
				translation[pNumOfAllNodes] = i;
			}
			else {
				translation[i] = i;
				i--;
			}
		}

		// Set the number of flat nodes as 
		// end-marker to know where to stop
		int numOfNodes = i;
		translation[translation.length-1] = numOfNodes;
		return translation;
	}

	/**
	 * Processes recursively down the path of leafs and in case that finds the lowest
	 * level entities, it adds them to the final neighborhood array.
	 * 
	 * @param pOldIdxS
	 * @param pOldIdxT
	 * @param pC
	 * @param pHierarchy
	 * @param pIndexTranslationArray
	 * @param outNbrhd
	 */
	static private final void updateFlatNeighborhoodRec(int pOldIdxS, int pOldIdxT, double pC,
			Map<Integer, int[]> pHierarchy,
			int[] pIndexTranslationArray,
			SparseMatrix outNbrhd) {

		// expand the source into its children
		if (pHierarchy.containsKey(pOldIdxS)) {
			int[] childrenS = pHierarchy.get(pOldIdxS);
			// Hierarchy entries keep their child count in the last slot, as written by addNode.
			int count = childrenS[childrenS.length-1];
			for (int i=0; i<count; i++) {
				int childS = childrenS[i];
				updateFlatNeighborhoodRec(childS, pOldIdxT, pC, pHierarchy, pIndexTranslationArray, outNbrhd);
			}
			return;
		}

		// expand the target into its children
		if (pHierarchy.containsKey(pOldIdxT)) {
			int[] childrenT = pHierarchy.get(pOldIdxT);
			int count = childrenT[childrenT.length-1];
			for (int i=0; i<count; i++) {
				int childT = childrenT[i];
				updateFlatNeighborhoodRec(pOldIdxS, childT, pC, pHierarchy, pIndexTranslationArray, outNbrhd);
			}
			return;
		}

		// Equal leaves are dropped only after both ends have been expanded. Example: an edge from
		// powernode P with children a and b to a yields only the edge b–a.
		if (pOldIdxS == pOldIdxT) {
			// self-edge
			return;
		}

		// both are flat nodes (tree leafs), 
		// so add them to the nbrhd matrix
		int newIdxS = pIndexTranslationArray[pOldIdxS];
		int newIdxT = pIndexTranslationArray[pOldIdxT];

		addEdge(newIdxS, newIdxT, pC, outNbrhd);
	}

	/**
	 * This method returns a map which determines the filter to 
	 * be applied for each specific node. A negative depth marks
	 * nodes to be excluded.
	 * 
	 * @param pLines the container for all lines read from file
	 * @param pIndices the map mapping node IDs to node indices
	 * @param pIndexTranslationArray index translation
	 * @param pNumOfNodes number of nodes under consideration of bubble-nodes
	 * @return map node index --> depth
	 */
	static protected final Map<Integer, Integer> getNodefilters(ListMap<DefID, String[]> pLines,
			Map<String, Integer> pIndices,
			int[] pIndexTranslationArray,
			int pNumOfNodes) {

		Map<Integer, Integer> filters = new WizMap<Integer, Integer>();
		List<String[]> list = pLines.get(DefID.NodeFilter);
		if (list != null) {
			for (String[] tokens : list) {
				Integer depth = 0;
				if (tokens.length > 2) {
					try {
						depth = Integer.valueOf(tokens[2]);
						// negative values are shifted by one, so that "-0" stays negative
						if (tokens[2].startsWith("-")) {
							depth = depth - 1;
						}
					} catch (NumberFormatException e) {
						LoggingTools.logWarning(LoggingTools.VerboseLevel.StatusInformation,
								LoggingTools.buildString("'", DefID.NodeFilter.ID(),
										"' definition has an invalid argument (0 is used instead): ", tokens[2], "\n"));
					}
				}
				String id = trimID(tokens[1]);
				Integer oldIdx = pIndices.get(id);
				if (oldIdx != null) {
					int newIdx = pIndexTranslationArray[oldIdx];
					// only flat nodes can be filtered
					if (newIdx < pNumOfNodes) {
						filters.put(newIdx, depth);
					}
				}
			}
			return filters;
		}
		return filters;
	}

	/**
	 * Applies the node filters to the flat neighborhood.
	 * 
	 * @param pFilters map node index --> depth
	 * @param pFlatNbrhd flat neighborhood
	 * @return sorted indices of the remaining nodes with their number at the last position, 
	 * <code>null</code> if nothing is filtered
	 */
	static private final int[] applyNodeFilters(Map<Integer, Integer> pFilters, SparseMatrix pFlatNbrhd) {

		if (pFilters == null || pFilters.isEmpty()) {
			return null;
		}

		int[][] res = collectFilteredNodes(pFilters, pFlatNbrhd);
		int[] inclNodes = res[0];
		int[] exclNodes = res[1];
		int lIncl = inclNodes[inclNodes.length-1];
		int lExcl = exclNodes[exclNodes.length-1];
		if (lIncl == 0 && lExcl == 0) {
			return null;
		}

		// no including filters: start with all nodes
		if (lIncl == 0) {
			lIncl = pFlatNbrhd.getLengthX();
			inclNodes = new int[lIncl];
			for (int i=0; i<lIncl; i++) {
				inclNodes[i] = i;
			}
		}

		// The result is included minus excluded, sorted, with the count in the last slot. Example:
		// 5 flat nodes and only node 2 excluded give {0,1,3,4,unused,4}.
		int[] diff = new int[lIncl+1];
		int lDiff = WizIntArrays.difference(inclNodes, lIncl, exclNodes, lExcl, diff);
		diff[lIncl] = lDiff;
		return diff;
	}

	/**
	 * Collects for each node filter the nodes within the given depth around
	 * the filter node. Nodes of filters with negative depth are collected
	 * as excluded nodes, the others as included nodes.
	 * 
	 * @param pFilters map node index --> depth
	 * @param pFlatNbrhd flat neighborhood
	 * @return {included nodes, excluded nodes}, each with its used length at the last position
	 */
	static protected final int[][] collectFilteredNodes(Map<Integer, Integer> pFilters, SparseMatrix pFlatNbrhd) {

		int[] inclNodes = new int[1];
		int lIncl = 0;
		int[] exclNodes = new int[1];
		int lExcl = 0;

		for (int filter : pFilters.keySet()) {

			int depth = pFilters.get(filter);
			// negative depths were shifted by one
			int lDepth = depth < 0 ? -depth - 1 : depth;

			int[] newNodes = new int[]{filter};
			int[] newLastIteration = new int[11];
			newLastIteration[0] = filter;
			newLastIteration[10] = 1;

			for (int i=0; i<lDepth; i++) {

				int[] newThisIteration = new int[10];
				int lNewLastIteration = newLastIteration[newLastIteration.length-1];

				for (int j=0; j<lNewLastIteration; j++) {
					int s = newLastIteration[j];

					// neighbors with smaller index: columns listing s
					for (int k=0; k<s; k++) {
						int[] nbrs = pFlatNbrhd.getColumn(k);
						if (nbrs != null) {
							int lNbrs = nbrs.length;
							if (WizArrays.binarySearch(nbrs, s, 0, lNbrs-1) >= 0
									&& Arrays.binarySearch(newNodes, k) < 0) {
								newThisIteration = WizDynIntArrays.insert(newThisIteration, k);
							}
						}
					}

					// neighbors in the column of s
					int[] nbrs = pFlatNbrhd.getColumn(s);
					if (nbrs != null) {
						int lNbrs = nbrs.length;
						for (int k=0; k<lNbrs; k++) {
							int nbr = nbrs[k];
							if (Arrays.binarySearch(newNodes, nbr) < 0) {
								newThisIteration = WizDynIntArrays.insert(newThisIteration, nbr);
							}
						}
					}
				}

				// nothing new found
				if (newThisIteration[newThisIteration.length-1] == 0) {
					break;
				}

				int l1 = newNodes.length;
				int l2 = newThisIteration[newThisIteration.length-1];
				int[] union = new int[l1 + l2];
				if (WizIntArrays.union(newNodes, l1, newThisIteration, l2, union) != l1 + l2) {
					System.out.println("HALLO HALLO HALLO HALLO HALLO HALLO HALLO HALLO HALLO");
				}
				newNodes = union;
				newLastIteration = newThisIteration;
			}

			// The filter node itself is always part of the collected set, also at radius 0.
			if (depth < 0) {
				int l1 = newNodes.length;
				int l2 = lExcl;
				// One slot more than the union needs, so that the count can be written into the
				// last slot after the loop.
				int[] union = new int[l1 + l2 + 1];
				lExcl = WizIntArrays.union(newNodes, l1, exclNodes, l2, union);
				exclNodes = union;
			}
			else {
				int l1 = newNodes.length;
				int l2 = lIncl;
				int[] union = new int[l1 + l2 + 1];
				lIncl = WizIntArrays.union(newNodes, l1, inclNodes, l2, union);
				inclNodes = union;
			}
		}

		exclNodes[exclNodes.length-1] = lExcl;
		inclNodes[inclNodes.length-1] = lIncl;
		return new int[][]{inclNodes, exclNodes};
	}

	/**
	 * This method creates a new index translation array after nodes
	 * have been filtered out. I.e. the NOT-FILTERED-OUT-NODES
	 * get new consecutive indices, the others -1.
	 * 
	 * @param pFilteredNodes sorted remaining nodes, their number at the last position
	 * @param pPreviousNumOfNodes number of nodes before filtering
	 * @return new translation array
	 */
	static protected final int[] getIndexTranslation_afterNodefilterApplication(int[] pFilteredNodes, 
			int pPreviousNumOfNodes) {

		int i, lF;
		// get iterator over filtered nodes
		lF = pFilteredNodes[pFilteredNodes.length - 1];
		int pF = 0;

		int j = 0;
		// Example: remaining {0,1,3,4} of 5 give {0,1,-1,2,3}; -1 marks a node filtered out.
		int[] out = new int[pPreviousNumOfNodes];
		Arrays.fill(out, -1);
		for (i=0; i<pPreviousNumOfNodes && pF < lF; i++) {
			if (i == pFilteredNodes[pF]) {
				out[i] = j;
				j++;
				pF++;
			}
		}
		return out;
	}

	/**
	 * This method updates the hierarchy once after applying a node filter. 
	 * The keys and children of the returned hierarchy are final indices.
	 * 
	 * @param pHierarchy map from <code>Integer</code>-object to <code>int[]</code>
	 * @param pNumOfNodes
	 * @param pIndexTrans
	 * @param pIndexTransAfterNodefiltering
	 * @param outRemoveList a set, in which are things to be removed (let it be null, if no values are expected)
	 * @param outSynonyms a map, in which synonymous indices are collected, i.e. bubbles with only one child
	 * @return the updated hierarchy
	 */
	static protected final Map<Integer, int[]> updateHierarchy(Map<Integer, int[]> pHierarchy, 
			int pNumOfNodes, 
			int[] pIndexTrans,
			int[] pIndexTransAfterNodefiltering,
			Set<Integer> outRemoveList,
			Map<Integer, Integer> outSynonyms) {

		Map<Integer, int[]> out = new WizMap<Integer, int[]>();
		Set<Integer> bubbleIndices = pHierarchy.keySet();
		if (outRemoveList == null) {
			outRemoveList = new HashSet<Integer>();
		}
		if (outSynonyms == null) {
			outSynonyms = new HashMap<Integer, Integer>();
		}

		for (int bubble : bubbleIndices) {
			if ((out.containsKey(bubble) == false) && outRemoveList.contains(bubble) == false
					&& outSynonyms.containsKey(bubble) == false) {
				// update
				updateHierarchyRec(bubble, pHierarchy, pNumOfNodes, pIndexTrans, 
						pIndexTransAfterNodefiltering, out, outRemoveList, outSynonyms);
			}
		}

		return out;
	}

	/**
	 * Recursive helper method
	 */
	static private final Integer updateHierarchyRec(
			int pBubbleIndex, 
			Map<Integer, int[]> pHierarchy, 
			int pNumOfNodes, 
			int[] pIdxTrans,
			int[] pIdxTransAfterFiltering,
			Map<Integer, int[]> outUpdatedHierarchy,
			Set<Integer> outRemoveList,
			Map<Integer, Integer> outSynonyms) {

		// recursively update and return bubble index or child

		// get children
		int[] givenChildren = pHierarchy.get(pBubbleIndex);
		int lGivenChildren = givenChildren[givenChildren.length-1];

		int newBubbleIndex;
		int initialIdx, intermediateIdx, finalIdx;
		int[] newChildren = new int[10];

		// get bubble index
		newBubbleIndex = pIdxTrans[pBubbleIndex];

		boolean b = (pIdxTransAfterFiltering == null);
		int oldNumOfNodes = b ? 0 : pIdxTransAfterFiltering.length;

		for (int i=0; i<lGivenChildren; i++) {

			initialIdx = givenChildren[i];
			intermediateIdx = pIdxTrans[initialIdx];
			// Flat children go through the filter translation, where -1 means filtered out.
			// Powernode children keep their intermediate index, and so does every child when no
			// filtering took place.
			finalIdx = (b == false) && intermediateIdx < oldNumOfNodes 
					? pIdxTransAfterFiltering[intermediateIdx] 
							: intermediateIdx;

			if (finalIdx != -1) {
				if (outRemoveList.contains(finalIdx) == false) {

					// Each and every one of these nodes 
					// should appear as a leaf in the new 
					// hierarchy
					if (outSynonyms.containsKey(finalIdx)) {
						int syn = outSynonyms.get(finalIdx);
						newChildren = addLeafs(syn, newChildren, pNumOfNodes, outUpdatedHierarchy);
					}
					else if (outUpdatedHierarchy.containsKey(finalIdx)) {
						// this should be an l1-powernode.
						newChildren = addLeafs(finalIdx, newChildren, pNumOfNodes, outUpdatedHierarchy);
					}
					else if (pHierarchy.containsKey(initialIdx)) {
						Integer s = updateHierarchyRec(initialIdx, pHierarchy, pNumOfNodes, pIdxTrans, 
								pIdxTransAfterFiltering, outUpdatedHierarchy, outRemoveList, outSynonyms);
						if (s != null) {
							// Fetch leaf node indices from outUpdatedHierarchy (all are in)
							newChildren = addLeafs(s, newChildren, pNumOfNodes, outUpdatedHierarchy);
						}
					}
					else {
						newChildren = addLeafs(finalIdx, newChildren, pNumOfNodes, outUpdatedHierarchy);
					}
				}
			}
		}

		int lNewChildren = newChildren[newChildren.length-1];

		// treat synonymous powernodes
		// check whether node does not have children
		if (lNewChildren == 0) {
			// no children: memorize powernode index
			// as to be removed
			outRemoveList.add(newBubbleIndex);
			return null;
		}
		else if (lNewChildren == 1) {
			// map bubble name to the index of its only child
			int singleChild = newChildren[0];
			outSynonyms.put(newBubbleIndex, singleChild);
			return singleChild;
		}
		else {
			// children length should be >= 2
			// trim array
			newChildren = WizArrays.trim(newChildren, lNewChildren);

			outUpdatedHierarchy.put(newBubbleIndex, newChildren);
			return newBubbleIndex;
		}
	}

	/**
	 * Helper for updateHierarchyRec
	 */
	static private final int[] addLeafs(int pFinalChildIndex, 
			int[] pChildren, 
			int pNumOfNodes, 
			Map<Integer, int[]> pHierarchy) {

		// Indices below pNumOfNodes are leaves. Any other index is a powernode of the updated
		// hierarchy, and its stored child array is merged over its whole length; this keeps the
		// result at depth 1.
		if (pFinalChildIndex < pNumOfNodes) {
			// it is a leaf ...
			return WizDynIntArrays.insert(pChildren, pFinalChildIndex);
		}
		// fetch all update child nodes
		int[] x;
		x = pHierarchy.get(pFinalChildIndex);
		int lX = x.length;
		int unionArrayLength = pChildren.length + lX;
		x = new int[unionArrayLength];
		int lChildren = pChildren[pChildren.length-1];
		int lUnion = WizIntArrays.union(pChildren, lChildren, pHierarchy.get(pFinalChildIndex), lX, x);
		x[unionArrayLength-1] = lUnion;
		return x;
	}

	static protected final SparseMatrix prepareNbrd(SparseMatrix pFlatNbrhd, 
			int[] pIndexTransAfterNodefiltering,
			int[] pInverseIndexTranslation) {

		int iniNumOfNodes = pIndexTransAfterNodefiltering.length;
		int finNumOfNodes = pInverseIndexTranslation[pInverseIndexTranslation.length - 1];

		SparseMatrix sm = new SparseMatrix(finNumOfNodes, 10);

		int intermediate1, fin1; // indices
		int intermediate2, fin2;
		int r, writeIdx; // array iterators
		double value; // edge value
		int outLength;

		int[] nbrs;
		int lSmNbrs;
		double[] values;

		int[] smNbrs, outNbrs;
		double[] smValues, outValues;

		for (intermediate1=0; intermediate1 < iniNumOfNodes; intermediate1++) {

			fin1 = pIndexTransAfterNodefiltering[intermediate1];
			// index was filtered out?
			if (fin1 == -1) {
				continue;
			}

			// get column array ..............................

			// get column int[] and double[]
			Object[] o = pFlatNbrhd.remColumn(intermediate1);
			if (o == null) {
				continue;
			}

			// get length
			nbrs = (int[])o[0];
			int lNbrs = nbrs[nbrs.length-1];
			values = (double[])o[1];

			// get column of sm ..............................

			// get column int[] and double[]
			smNbrs = outNbrs = null;
			smValues = outValues = null;

			writeIdx = 0;

			// remColumn takes the column out of its matrix. pFlatNbrhd is emptied by this method,
			// and a column of sm is put back by setColumn once it has been extended.
			o = sm.remColumn(fin1);

			// sm had no row for this node
			if (o == null) {

				// take old stuff
				outNbrs = nbrs;

				if (values == null) {
					outValues = new double[lNbrs];
				}
				else {
					outValues = values;
				}
			}
			// sm had an entry for fin1
			else {
				smNbrs = outNbrs = (int[])o[0];
				lSmNbrs = smNbrs[smNbrs.length-1];
				smValues = (double[])o[1];

				// expand array
				outLength = (lSmNbrs + lNbrs);
				// too small -> create new one
				if (outLength + 1 > smNbrs.length) {
					outNbrs = new int[outLength + 1];
					System.arraycopy(smNbrs, 0, outNbrs, 0, lSmNbrs);

					outValues = new double[outLength];

					if (smValues != null) {
						System.arraycopy(smValues, 0, outValues, 0, lSmNbrs);
					}
					else {
						// Earlier entries without values get NaN, so the value array stays aligned
						// with the neighbor array.
						Arrays.fill(outValues, 0, lSmNbrs, Double.NaN);
					}
				}
				else {
					outNbrs = smNbrs;
					if (smValues != null) {
						if (smValues.length < outLength) {
							outValues = new double[outLength];
							System.arraycopy(smValues, 0, outValues, 0, lSmNbrs);
						}
						else {
							outValues = smValues;
						}
					}
					else {
						outValues = new double[outLength];
						Arrays.fill(outValues, 0, lSmNbrs, Double.NaN);
					}
				}
				// take old values
				writeIdx = lSmNbrs;
			}

			// put new stuff ....................................................

			// set edges
			for (r = 0; r<lNbrs; r++) {

				intermediate2 = nbrs[r];
				fin2 = pIndexTransAfterNodefiltering[intermediate2];

				// edge affects at least one filtered out index?
				// is symmetric -> also set opposite
				if (fin2 != -1) {
					outNbrs[writeIdx] = fin2;
					// get value at intermediate2 and set it
					value = values != null ? values[r] : Double.NaN;
					outValues[writeIdx] = value;
					writeIdx++;

					// The mirrored entry makes the result hold each kept edge in both columns,
					// while the input held it only under the smaller index. That is why a column
					// of sm may already exist above and is merged instead of overwritten.
					sm.set(fin2, fin1, value);
				}
			}

			outNbrs[outNbrs.length - 1] = writeIdx;

			// put back
			if (writeIdx != 0) {
				sm.setColumn(fin1, outNbrs, true, outValues);
			}
		}

		return sm;
	}


	/**
	 * This method remaps the PowerEdges according to the node filtering, 
	 * removed powernodes and powernodes which became synonyms of a single node.
	 * Each PowerEdge is stored in the row of a powernode.
	 * 
	 * @param pPowerEdges sparse matrix with a row for each powernode
	 * @param pNewNumOfNodes number of nodes after filtering
	 * @param pRemoveList powernodes which were removed
	 * @param pSynonyms powernodes which became synonyms of another index
	 * @param pIndexTranslationAfterNodefiltering index translation after filtering
	 * @return new powerEdge matrix
	 */
	static private final SparseMatrix preparePE (SparseMatrix pPowerEdges,
			int pNewNumOfNodes,
			Set<Integer> pRemoveList, 
			Map<Integer,Integer> pSynonyms,
			int[] pIndexTranslationAfterNodefiltering
	) {

		int oldNumOfNodes = pIndexTranslationAfterNodefiltering.length;
		Set<Integer> obsNames = pSynonyms.keySet();
		int lPoweredges = pPowerEdges.getLengthX();

		int i,r;
		int lNbrs;
		int[] nbrs;
		int pnIdx1, syn1;
		int pnIdx2, syn2;
		boolean b1, b2;

		int newIdx2;

		SparseMatrix out = new SparseMatrix(lPoweredges, 5);

		for (i=0; i<lPoweredges; i++) {

			// Get neighbors
			nbrs = pPowerEdges.getColumn(i);

			if (nbrs != null) {

				// Row i belongs to powernode oldNumOfNodes + i. Powernodes are not renumbered by
				// the filter, so this is still their index.
				pnIdx1 = i + oldNumOfNodes;

				if (pRemoveList.contains(pnIdx1)) {
					// powernode was removed
					continue;
				}

				syn1 = obsNames.contains(pnIdx1) ? pSynonyms.get(pnIdx1) : pnIdx1;
				b1 = syn1 < oldNumOfNodes;

				lNbrs = nbrs.length;

				for (r=0; r<lNbrs; r++) {

					pnIdx2 = nbrs[r];

					if (pnIdx2 < oldNumOfNodes) {

						// second is a flat node
						if (b1 == false) {

							newIdx2 = pIndexTranslationAfterNodefiltering[pnIdx2];
							if (newIdx2 == -1) {

								// filtered out
								continue;
							}
							else {
								out.add(syn1-oldNumOfNodes, newIdx2);
							}
						}
					}
					else {
						// test whether set/neighbor is set to be removed
						if (pRemoveList.contains(pnIdx2)) {
							continue;
						}

						syn2 = obsNames.contains(pnIdx2) ? pSynonyms.get(pnIdx2) : pnIdx2;
						b2 = syn2 < oldNumOfNodes;

						// store the edge in the row of a remaining powernode
						if (b1 == false) {

							out.add(syn1-oldNumOfNodes, syn2);
						}
						else if (b2 == false) {

							out.add(syn2-oldNumOfNodes, syn1);
						}
					}
				}
			}
		}

		return out;
	}

	/**
	 * Inverts the map of synonyms, i.e. maps each target
	 * to all indices which are synonyms of it.
	 * 
	 * @param pSynonyms
	 * @return map target --> synonymous indices (their number at the last position)
	 */
	static private final Map<Integer, int[]> invertSynonyms (Map<Integer, Integer> pSynonyms) {

		// K: target of synonym
		// V: array containing all predecessors
		Map<Integer, int[]> out = new WizMap<Integer, int[]>();

		Set<Integer> keys = pSynonyms.keySet();

		for (int k : keys) {

			int v = pSynonyms.get(k);

			int[] otherKeys = out.get(v);
			int[] list;

			if (otherKeys == null) {
				// k is a bubble whose only child is v; the count sits in the last of five slots.
				list = new int[5];
				list[0] = k; 
				list[4] = 1;
			}
			else {
				list = WizDynIntArrays.insert(otherKeys, k);
			}

			out.put(v, list);
		}

		return out;
	}

	static private final OogGraph<String> buildPowergraph(String pFileName,
			// nodes
			ArrayList<String> pIDs, 
			Map<String,Integer> pIndices, 
			SparseMatrix pNbrhd, 
			ArrayList<double[]> pCoords, 
			// edges
			SparseMatrix pFlatNbrhd, 
			SparseMatrix pPoweredges, 
			// hierarchy
			Map<Integer,int[]> pHierarchy, 
			Map<Integer,int[]> pInverseSynonyms, 
			// translation
			int[] pInverseIndexTranslation, 
			int pNumOfNodesBeforeFiltering) {

		// get identifiers of the remaining nodes
		ArrayList<String> gapFreeIdList = getGapFreeListOfIdentifiers(pIDs, pInverseIndexTranslation);
		int numOfNodes = gapFreeIdList.size();

		// remove reflexive edges
		removeReflexiveEdgesFromFlatNbrhd(pFlatNbrhd);

		// instantiate
		OogGraph<String> newGraph = new OogGraph<String>(pFileName, pFlatNbrhd, gapFreeIdList, new StringNodeFactory());
		String setID, setID2;
		int initialIdx, initIdx1, initIdx2;
		int idx1, idx2;

		boolean writeCoords = false;
		int lCoords = pCoords.size();
		if (lCoords > 0) {

			for (int i=0; i<numOfNodes; i++) {

				initialIdx = pInverseIndexTranslation[i];

				if (lCoords <= initialIdx) {
					continue;
				}

				double[] coords = pCoords.get(initialIdx);
				if (coords != null) {
					// conf, x, y, r
					if (coords.length > 1) {
						if (writeCoords == false) {
							newGraph.setCoordinatesEnabled(true);
							writeCoords = true;
						}
						newGraph.setXYR_(i, coords[1], coords[2], coords[3]);
					}
				}
			}
		}

		// node hierarchy
		boolean hasHierarchy = (pHierarchy != null) && (pHierarchy.isEmpty() == false);
		if (hasHierarchy) {

			Set<Integer> sets = pHierarchy.keySet();
			int[] children;

			Map<Integer,String> synonyms = new WizMap<Integer,String>(); 
			// - - - - - - - - - - - - - - - - - - 
			// Power-Nodes: 
			// - - - - - - - - - - - - - - - - - - 
			for (int setIdx : sets) {

				children = pHierarchy.get(setIdx);

				initialIdx = pInverseIndexTranslation[setIdx];
				setID = pIDs.get(initialIdx);
				// addPowerNode may return an ID other than the one passed in. Such a powernode is
				// recorded as a synonym under setIdx, gets no coordinates, and its PowerEdges use
				// the returned ID.
				setID = newGraph.addPowerNode(setID, children);

				// previously registered as setIdx
				if (setID.equals(pIDs.get(initialIdx)) == false) {

					// setIdx-th powernode turned out to be a synonym
					synonyms.put(Integer.valueOf(setIdx), setID);
				}
				else if (lCoords > initialIdx) {
					double[] coords = pCoords.get(initialIdx);
					if (coords != null) {
						// conf, x, y, r
						if (coords.length > 1) {
							if (writeCoords == false) {
								newGraph.setCoordinatesEnabled(true);
								writeCoords = true;
							}
							newGraph.setXYR(setID, coords[1], coords[2], coords[3]);
						}
						newGraph.setConfidence(setID, coords[0]);
					}
				}
			}
			// - - - - - - - - - - - - - - - - - - 
			// Power-Edges: 
			// - - - - - - - - - - - - - - - - - - 
			int l1, l2;
			int[] nbrs;
			double c;
			l1 = pPoweredges.getLengthX();
			for (int i=0; i<l1; i++) {

				// Powernode rows start after the unfiltered flat count, matching preparePE and the
				// inverse translation.
				idx1 = i + pNumOfNodesBeforeFiltering;
				initIdx1 = pInverseIndexTranslation[idx1];

				// fetch neighbors
				nbrs = pPoweredges.getColumn(i);
				if (nbrs == null) {
					continue;
				}

				// add powerEdges to the new graph
				l2 = nbrs.length;
				if (l2 > 0) {

					setID = synonyms.containsKey(Integer.valueOf(idx1))
					? synonyms.get(Integer.valueOf(idx1))
							: pIDs.get(initIdx1);

					for (int pi2=0; pi2<l2; pi2++) {

						idx2 = nbrs[pi2];
						// idx2 is either a final flat index or a powernode's intermediate index;
						// the inverse translation covers both.
						initIdx2 = pInverseIndexTranslation[idx2];

						setID2 = synonyms.containsKey(Integer.valueOf(idx2))
						? synonyms.get(Integer.valueOf(idx2))
								:  pIDs.get(initIdx2);

						// Add Edge here
						newGraph.addPowerEdge(setID, setID2);

						c = getConfFromInitialNbrhd(initIdx1, initIdx2, pNbrhd, idx1, idx2, pInverseSynonyms, pInverseIndexTranslation);
						newGraph.setConfidence(setID, setID2, c);
					}
				}
			}
		}
		return newGraph;
	}

	/**
	 * Creates the array mapping each final index to its initial index.
	 * 
	 * @param pNumOfAllNodesBeforeFiltering
	 * @param pNumOfNodesAfterFiltering
	 * @param pIndexTranslation
	 * @param pIndexTransAfterNodefiltering
	 * @return inverse index translation, the number of nodes after filtering at the last position
	 */
	static protected final int[] getInverseIndexTranslation(int pNumOfAllNodesBeforeFiltering
			, int pNumOfNodesAfterFiltering, int[] pIndexTranslation, int[] pIndexTransAfterNodefiltering) {

		int finalIndex, initialIdx, intermediateIdx;
		int numOfNodesBeforeFiltering = pIndexTransAfterNodefiltering.length; 

		int l = pIndexTranslation.length;
		// Example: 5 nodes, bubble {1}, translation {0,4,2,3,1,4}, and filtering drops
		// intermediate node 2 ({0,1,-1,2}). This gives {0,4,3,-1,1,3}: final 0..2 are flat nodes,
		// 3 is a gap, 4 is the powernode, and the last entry holds 3.
		int[] inverseIT = new int[l];
		Arrays.fill(inverseIT, -1);

		for (initialIdx=0; initialIdx<pNumOfAllNodesBeforeFiltering; initialIdx++) {

			intermediateIdx = pIndexTranslation[initialIdx];

			// Flat nodes go through the filter translation. Powernodes keep their intermediate
			// index, which never falls below the unfiltered flat count, so -1 gaps remain between
			// the filtered count and the powernodes.
			if (intermediateIdx < numOfNodesBeforeFiltering) {
				finalIndex = pIndexTransAfterNodefiltering[intermediateIdx];
				if (finalIndex != -1) {
					inverseIT[finalIndex] = initialIdx;
				}
			}
			else {
				inverseIT[intermediateIdx] = initialIdx;
			}
		}

		inverseIT[l-1] = pNumOfNodesAfterFiltering;

		return inverseIT;
	}

	/**
	 * Creates the list of identifiers of the final nodes, i.e. the n'th
	 * position holds the identifier of the node with final index n.
	 * 
	 * @param pIDs
	 * @param pInverseIndexTranslation index translation giving for a final node 
	 * its initial index
	 * @return list of identifiers of the final nodes
	 */
	static private final ArrayList<String> getGapFreeListOfIdentifiers(ArrayList<String> pIDs, 
			int[] pInverseIndexTranslation) {

		int numOfAllNodesUnfiltered = pIDs.size();
		int numOfNodes = pInverseIndexTranslation[pInverseIndexTranslation.length-1];
		// Equal counts mean every node is flat and none was filtered. The given list itself is
		// then returned, not a copy.
		if (numOfAllNodesUnfiltered == numOfNodes) {
			return pIDs;
		}

		ArrayList<String> out = new ArrayList<String>(numOfNodes);
		for (int finalIndex = 0; finalIndex < numOfNodes; finalIndex++) {
			int initialIdx = pInverseIndexTranslation[finalIndex];
			out.add(pIDs.get(initialIdx));
		}
		return out;
	}

	/**
	 * Get [i1][i2] from initial neighborhood and note that
	 * [i1'][i2] or [i1][i2'] might not be in neighborhood 
	 * or final hierarchy.
	 * In this case get the first value found for the synonyms.
	 */
	static private final Double getConfFromInitialNbrhd(int pInitialIdx1, 
			int pInitialIdx2, 
			SparseMatrix pNbrhd,
			int pFinalIdx1,
			int pFinalIdx2,
			Map<Integer,int[]> pInverseSynonyms,
			int[] pInverseIndexTranslation) {

		Double c; 
		int[] syns1;
		int[] syns2;
		int iniI, finI, finI1, finI2, iniI2, iniI1,lSyn1,lSyn2;

		// PowerEdge remapping loses confidences. The pair itself is tried first, then synonyms on
		// either side, then pairs of synonyms; the first value that is not NaN wins.
		c = getConfFromInitialNbrhd(pInitialIdx1, pInitialIdx2, pNbrhd);
		if (c.isNaN() == false) {
			return c;
		}

		syns1 = pInverseSynonyms.get(pFinalIdx1);
		lSyn1 = 0;
		if (syns1 != null) {
			lSyn1 = syns1[syns1.length-1];
			for (int i = 0; i<lSyn1; i++) {

				finI = syns1[i];
				iniI = pInverseIndexTranslation[finI];

				c = getConfFromInitialNbrhd(iniI, pInitialIdx2, pNbrhd);
				if (c.isNaN() == false) {
					return c;
				}
			}
		}

		syns2 = pInverseSynonyms.get(pFinalIdx2);
		lSyn2 = 0;
		if (syns2 != null) {
			lSyn2 = syns2[syns2.length-1];
			for (int i = 0; i<lSyn2; i++) {

				finI = syns2[i];
				iniI = pInverseIndexTranslation[finI];

				c = getConfFromInitialNbrhd(pInitialIdx1, iniI, pNbrhd);
				if (c.isNaN() == false) {
					return c;
				}
			}
		}

		if (syns1 != null && syns2 != null) {
			for (int i1 = 0; i1<lSyn1; i1++) {

				finI1 = syns1[i1];
				iniI1 = pInverseIndexTranslation[finI1];

				for (int i2 = 0; i2<lSyn2; i2++) {

					finI2 = syns2[i2];
					iniI2 = pInverseIndexTranslation[finI2];

					c = getConfFromInitialNbrhd(iniI1, iniI2, pNbrhd);
					if (c.isNaN() == false) {
						return c;
					}
				}
			}
		}
		return Double.NaN;
	}

	/**
	 * Helper for <code>getConfFromInitialNbrhd</code>
	 */
	static private final Double getConfFromInitialNbrhd(int pInitialIdx1, 
			int pInitialIdx2, 
			SparseMatrix pNbrhd
	) {

		// because of symmetry
		if (pInitialIdx1 > pInitialIdx2) {
			// swap the indices, the smaller one comes first
			int swap = pInitialIdx1;
			pInitialIdx1 = pInitialIdx2;
			pInitialIdx2 = swap;
		}

		Double v = pNbrhd.get(pInitialIdx1, pInitialIdx2);
		return ((v != null) && v.isNaN() == false) ? (double)v : Double.NaN;
	}

	/**
	 * Removes self-edges (diagonal entries) from the matrix.
	 * 
	 * @param pSM sparse matrix to be modified
	 */
	static private final void removeReflexiveEdgesFromFlatNbrhd(SparseMatrix pSM) {

		int lengthX = pSM.getLengthX();
		for (int i=0; i<lengthX; i++) {
			pSM.rem(i, i);
		}
	}
}
