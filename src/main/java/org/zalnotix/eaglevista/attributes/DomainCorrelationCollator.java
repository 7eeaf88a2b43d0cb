/*
 * Command-line tool that merges all given attribute files, then for each graph file counts how
 * often each "domain" value occurs among the leaf descendants of every power node.
 * collateCorrelation builds four shared structures (a global sorted occurrence set, per-node
 * sorted occurrences, a domain-to-leaf-ids map and per-node interactor strings) and hands them to
 * the writers. Three outputs are written per graph: an attribute file colouring leaves by their
 * power node's most frequent domain, plus a full and a short text report. A graph that cannot be
 * loaded gives no output.
 */
package org.zalnotix.eaglevista.attributes;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javolution.util.FastMap;
import javolution.util.FastSet;

import org.zalnotix.eaglevista.graph.Edge;
import org.zalnotix.eaglevista.graph.EvGraph;
import org.zalnotix.eaglevista.graph.Node;
import org.zalnotix.eaglevista.graph.SimpleNode;
import org.zalnotix.eaglevista.io.GraphFileReader1;
import org.zalnotix.wiz.toolbox.StaticVoidMainTools;

public class DomainCorrelationCollator {
	
	public static void main (String[] args) {
		Map<String, String> arguments = StaticVoidMainTools.getArguments(args);
		Set<File> graphfiles = StaticVoidMainTools.getInputfilesFromArgs(arguments, GraphFileReader1.LOADABLE_FILETYPES);
		Set<File> attrbfiles = StaticVoidMainTools.getInputfilesFromArgs(arguments, AttributeFileReader.LOADABLE_FILETYPES);
		
		// Returns without output unless at least one attribute file and one graph file were found.
		if (attrbfiles.isEmpty() || graphfiles.isEmpty()) {
			return;
		}
		
		System.out.println(graphfiles);
		System.out.println(attrbfiles);
		Attributes<String, String> nodeAttrs = loadAllAttributes(attrbfiles);
		
		for (File gf : graphfiles) {
			collateCorrelation(gf, nodeAttrs);
		}
	}


	/**
	 * Copies every node, attribute and value triple of each file into one NodeAttributes and
	 * gathers all their sources, so later reports list every file.
	 */
	private static Attributes<String, String> loadAllAttributes (Set<File> pInputFiles) {
		NodeAttributes collectedAttributs = new NodeAttributes();
		for (File f : pInputFiles) {
			Attributes<String, String> attributes = loadAttributeFile(f);
			for (String nodeId : attributes.getAttributesMap().keySet()) {
				for (String attribute : attributes.getAttributesMap().keySet(nodeId)) {
					for (String value : attributes.getAttributesMap().get(nodeId, attribute)) {
						collectedAttributs.addAttribute(nodeId, attribute, value);
					}
				}
			}
			for (String s : attributes.getSources()) {
				collectedAttributs.addSource(s);
			}
		}
		
		return collectedAttributs;
	}
	
	private static Attributes<String, String> loadAttributeFile (File pInputFile) {
		Attributes attributes = new AttributeFileReader().loadAttributes(pInputFile);
		if (attributes==null)
			System.err.println(new StringBuilder()
						.append("Couldn't read file (").append(pInputFile.toString()).append(")!")
						.toString());
		return attributes;
	}
	
	private static boolean collateCorrelation (File pInputFile, Attributes<String, String> pAttributes) {
		
		
		// A null graph ends this file's processing with false before any output is written.
		EvGraph<String> pg = loadGraph(pInputFile);
		if (pg==null)
			return false;
		
		final String DOMAIN = "domain";
		// Sorted by DomainOccurrenceComparator: highest frequency first, then larger power node;
		// since that comparator never returns 0, equal occurrences are all kept.
		Set<DomainOccurrence> allDOs                             = new TreeSet<DomainOccurrence>(new DomainOccurrenceComparator());
		Map<Node<String>, Set<DomainOccurrence>> pnDOsMap        = new FastMap<Node<String>, Set<DomainOccurrence>>();
		Map<String, Set<String>> domainNodesMap                  = new FastMap<String, Set<String>>();
		Map<Node<String>, Set<String>> interactorStringsMap  = new FastMap<Node<String>, Set<String>>();
		
		// fill "allDOs"
		// fill "pnDOsMap"
		// fill "domainNodesMap"
		// fill "interactorStringsMap"
		// map domains to powernodes and create allDOs set, iterate over all powernodes
		for (Node<String> pn : pg.getPowerNodes()) {
			// count occurrences of domains in powernode
			Map<String, Integer> domainCountMap = new FastMap<String, Integer>();
			// domainNodesMap is shared across all power nodes, mapping each domain to the ids of
			// every leaf that carries it.
			for (SimpleNode<String> n : pn.getLeafDescendants()) {
				if (pAttributes.getAttributesMap().get(n.getID(), DOMAIN) != null)
				for (String dom : pAttributes.getAttributesMap().get(n.getID(), DOMAIN)) {
					if (dom==null) continue;
					// count occurrences of domains in domainCountMap
					Integer c = domainCountMap.get(dom);
					domainCountMap.put(dom, (c==null) ? 1 : c+1);
					// create reverse map "domainNodesMap", needed to write node-attribute file
					Set<String> nodes = domainNodesMap.get(dom);
					if (nodes==null) { nodes=new FastSet<String>(); domainNodesMap.put(dom, nodes); }
					nodes.add(n.getID());
				}
				
				// get all interaction partners of the powernode, store in set for output
				Set<String> interactorStrings = new FastSet<String>();
				// This set is rebuilt for each leaf, but its entries depend only on pn's power
				// edges, so the last one put for pn is what the writers read.
				interactorStringsMap.put(pn, interactorStrings);
				for (Edge<Node<String>> ae : pg.getPowerEdges(pn)) {
					Node<String> otherNode = ae.getOtherNode(pn);
					String interactorString = new StringBuilder("Interactor: ").append(otherNode.getID()).toString();
					// Leaf partners get their domains in parentheses, e.g. "Interactor: P7 (sh2,
					// sh3)", or "()" when they have none; power-node partners show only their id.
					if (otherNode.hasChildren()==false) {
						interactorString += " (";
						boolean first = true;
						if (pAttributes.getAttributesMap().get(otherNode.getID(), DOMAIN) != null)
						for (String dom : pAttributes.getAttributesMap().get(otherNode.getID(), DOMAIN)) {
							if (dom==null) continue;
							if (first==false) {
								interactorString += ", ";
							} else first = false;
							interactorString += dom;
						}
						interactorString += ")";
					}
					interactorStrings.add(interactorString);
				} 
			}
			// create a DomainOccurrence for each domain
			for (String dom : domainCountMap.keySet()) {
				// Share of leaves carrying the domain, e.g. 3 of 4 leaves with "sh2" gives 0.75.
				Double frequency = (double)domainCountMap.get(dom) / pn.getLeafDescendants().size();
				allDOs.add(new DomainOccurrence(pn, dom, frequency));
				Set<DomainOccurrence> dos = pnDOsMap.get(pn);
				if (dos==null) {
					// Uses the same ordering, so the first element of each per-node set is that
					// node's most frequent domain.
					dos = new TreeSet<DomainOccurrence>(new DomainOccurrenceComparator());
					pnDOsMap.put(pn, dos);
				}
				dos.add(new DomainOccurrence(pn, dom, frequency));
			}
		}
		
		// write node-attribute-file (eg. for cytoscape)
		// write _domaincorrelation.out-file
		// write _shortdomcor.out-file
		boolean success1 = true;
		boolean success2 = true;
		boolean success3 = true;
		// The attribute file is named after the full input path, so it sits beside the graph file,
		// while both reports use only the file name and land in the working directory; all three
		// writers run even if one fails.
		success1 = writeNodeAttributeFile(pnDOsMap, domainNodesMap, pInputFile.toString());
		success2 = writeNodeDomaincorrelationFile(false, pAttributes, pnDOsMap, interactorStringsMap, allDOs, pInputFile.getName());
		success3 = writeNodeDomaincorrelationFile(true, pAttributes, pnDOsMap, interactorStringsMap, allDOs, pInputFile.getName());
		
		if (success1 && success2 && success3)
			return true;
		return false;
	}



	private static EvGraph<String> loadGraph (File pInputFile) {
		EvGraph<String> pg = GraphFileReader1.loadGraph(pInputFile, true, true);
		if (pg==null) {
			System.err.println(new StringBuilder().append("Couldn't read file (").append(pInputFile.toString()).append(")!").toString());
		}
		return pg;
	}



	private static boolean writeNodeAttributeFile (Map<Node<String>, Set<DomainOccurrence>> pPowernodeDomainoccurrencesMap, Map<String, Set<String>> pDomainNodesMap, String pInputFilename) {
		boolean success = false;
		
		File outputFile = new File(new StringBuilder(pInputFilename).append("_domaincorrelation.atr").toString());
		FileWriter fw = null;
		
		try {
			fw = new FileWriter(outputFile);
			
			for (Node<String> pn : pPowernodeDomainoccurrencesMap.keySet()) {
				Iterator<DomainOccurrence> occurrenceIterator = pPowernodeDomainoccurrencesMap.get(pn).iterator();
				if (occurrenceIterator.hasNext()) {
					// Takes the top domain of this power node from the front of its sorted set.
					DomainOccurrence domo = occurrenceIterator.next();
					// IDs of the nodes that carry the most frequent domain of this powernode
					Set<String> nodesInDomain = pDomainNodesMap.get(domo.getDomain());
					for (Node<String> c : pn.getLeafDescendants()) {
						// skip nodes that lie inside a nested powernode with its own domains
						Node<String> parent = c.getParent();
						boolean proceed = true;
						while (parent.equals(pn) == false) {
							if (pPowernodeDomainoccurrencesMap.keySet().contains(parent)) {
								proceed = false;
								break;
							}
							parent = parent.getParent();
						}
						if (proceed && c.hasChildren() == false) {
							// Only leaves that carry the top domain get a "id\tCOLOR\tdomain"
							// line.
							if (nodesInDomain.contains(c.getID()))
								fw.write(new StringBuilder().append(c.getID()).append("\tCOLOR\t").append(domo.getDomain()).append("\n").toString());
						}
					}
				}
			}
			System.out.println(new StringBuilder("<II> Attribute file saved (").append(outputFile.toString()).append(")").toString());
			// Stays true only if closing the writer also succeeds.
			success = true;
		}catch (IOException e) { System.out.printf("<EE> Couldn't create file (%s)!", outputFile.toString());
		}finally { try { if (fw!=null) fw.close();}catch (IOException e){ success = false; }
		}
		return success;
	}



	private static boolean writeNodeDomaincorrelationFile (boolean pShort, Attributes<String, String> pAttributes,
			Map<Node<String>, Set<DomainOccurrence>> pPowernodeDomainoccurrencesMap,
			Map<Node<String>, Set<String>> pInteractorStrings,
			Set<DomainOccurrence> pSortedSetOfAllDomainoccurrences,
			String pInputFilename) {
		
		boolean success = false;
		// pShort picks the file suffix and limits each power node's block to its top domain.
		File outputFile = pShort ? new File(new StringBuilder(pInputFilename).append("_shortdomcor.out").toString())
				: new File(new StringBuilder(pInputFilename.toString()).append("_domaincorrelation.out").toString());
		
		FileWriter fw = null;
		try {
			fw = new FileWriter(outputFile);
			fw.write("GRAPHFILE\n");
			fw.write("---------\n");
			fw.write(new StringBuilder(pInputFilename).append("\n\n").toString());
			fw.write("ATTRIBUTEFILES\n");
			fw.write("--------------\n");
			for (String s : pAttributes.getSources())
				fw.write(new StringBuilder(s).append("\n").toString());
			
			fw.write("\n");
			fw.write("RESULTS\n");
			fw.write("-------\n");
			
			Set<String> writtenPowernodes = new FastSet<String>();
			// Power nodes appear in order of their best occurrence; writtenPowernodes, keyed by
			// id, writes each block once, at its first and highest-ranked occurrence.
			for (DomainOccurrence o : pSortedSetOfAllDomainoccurrences) {
				
				Node<String> n = o.getPowernode();
				if (writtenPowernodes.contains(n.getID())) continue;
				writtenPowernodes.add(n.getID());
				
				// With length 0 no padding is added, giving e.g. "PN12 (5)".
				String firstPrefix = getStringOfNode(n, 0);
				// Later lines of the block start with blanks of the same width, so the
				// tab-separated columns line up.
				String otherPrefix = getSpaceStringOfSameLength(firstPrefix);
				
				boolean firstElem = true;
				// Interactor lines come first, then domain lines, and only the very first line of
				// the block carries the node label.
				for (String interactorString : pInteractorStrings.get(n)) {
					fw.write(new StringBuilder(firstElem ? firstPrefix : otherPrefix).append("\t").append(interactorString).append("\n").toString());
					firstElem = false;
				}
				
				for (DomainOccurrence o1 : pPowernodeDomainoccurrencesMap.get(n)) {
					String line = new StringBuilder().append(firstElem ? firstPrefix : otherPrefix).append("\t")
									.append(getDouble(o1.getFrequency(), 4)).append("\t")
									.append(o1.getDomain()).append("\n").toString();
					fw.write(line);
					firstElem = false;
					
					if (pShort)
						break;
				}
				// The short report has no blank line between blocks.
				if (pShort==false) {
					fw.write('\n');
				}
			}
			System.out.println(new StringBuilder().append("<II> Result saved (").append(outputFile.toString()).append(")").toString());
			success = true;
		} catch (IOException e) { System.out.printf("<EE> Couldn't create file (%s)!", outputFile.getName());
		} finally { try { if (fw!=null) fw.close();}catch (IOException e){ success = false; }
		}
		
		return success;
	}



	/**
	 * Replaces every character with a space but keeps tabs, so indentation matches when
	 * tab-aligned.
	 */
	private static String getSpaceStringOfSameLength (String pStr) {
		String result = "";
		for (int i=0; i<pStr.length(); ++i)
			result += pStr.substring(i, i+1).equals("\t") ? "\t" : " ";
		return result;
	}



	/**
	 * Rounds to pDecimals places, then pads with spaces to at least pDecimals+2 characters; for
	 * 0.75 and 4, f is 10000, round(7500)/10000 gives "0.75", padded to "0.75  ".
	 */
	private static String getDouble (double pValue, int pDecimals) {
		int f = (int)Math.pow(10.0, pDecimals);
		String text = new Double((double)Math.round(pValue*(f))/(f)).toString();
		while (text.length()<(pDecimals+2)) text += " ";
		return text;
	}


	/**
	 * Pads the id so id plus " (leafcount)" reaches at least pLength; e.g. "PN1" with 5 leaves and
	 * pLength 12 has suffix " (5)", so the id is padded to 8 characters.
	 */
	private static String getStringOfNode (SimpleNode<String> pNode, int pLength) {
		String label = pNode.getID();
		String countSuffix = new StringBuilder(" (").append(pNode.getLeafDescendants().size()).append(")").toString();
		while (label.length()<(pLength - countSuffix.length())) label += " ";
		return new StringBuilder().append(label).append(countSuffix).toString();
	}
}
