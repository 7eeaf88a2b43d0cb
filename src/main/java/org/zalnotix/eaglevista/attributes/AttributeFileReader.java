/*
 * Reads tab-separated attribute files into a NodeAttributes result, choosing a parser by the
 * path's ending: "txt" lines hold ATTRIBUTE, node id, name and values; in "edg" files a NODE line
 * sets the node for the ATTRIBUTE lines after it; "atr" lines hold node id, name and values. Every
 * public overload ends in loadAttributesImpl, which builds the result with the allowed stored
 * names and node filter, records the file name as a source and then dispatches. An optional map
 * renames attribute names from the file to stored names and skips names it lacks. Values are
 * lowercased, and a read error prints a message but keeps what was already added.
 */
package org.zalnotix.eaglevista.attributes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Set;

import org.zalnotix.wiz.io.LoggingTools;
import org.zalnotix.wiz.structures.WizMap;
import org.zalnotix.wiz.structures.WizSet;

public class AttributeFileReader {
	
	/**
	 * Endings that callers use to pick input files; loadAttributesImpl tests the same three
	 * endings against the end of the path.
	 */
	public static final Set<String> LOADABLE_FILETYPES = new WizSet<String>(new String[]{"txt", "atr", "edg"});
	
	
	public Attributes<String, String> loadAttributes (File pFile) {
		return loadAttributesImpl(pFile, null, null);
	}
	
	/**
	 * The set becomes an identity map, so each listed name is stored under itself; the set must
	 * not be null because it is iterated directly.
	 */
	public Attributes<String, String> loadAttributes (File pFile, Set<String> pAttributesToLoad) {
		Map<String, String> attrsToLoad = new WizMap<String, String>();
		for (String s : pAttributesToLoad) {
			attrsToLoad.put(s, s);
		}
		return loadAttributesImpl(pFile, attrsToLoad, null);
	}
	
	/**
	 * Keys are attribute names as written in the file and values are the names to store them
	 * under, e.g. {"dom" -> "domain"} stores "dom" values as "domain" and skips every other
	 * attribute.
	 */
	public Attributes<String, String> loadAttributes (File pFile, Map<String, String> pAttributesToLoad) {
		return loadAttributesImpl(pFile, pAttributesToLoad, null);
	}
	
	/**
	 * pNodeFilter goes to the NodeAttributes constructor unchanged; what it filters is decided
	 * there.
	 */
	public Attributes<String, String> loadAttributes (File pFile, Map<String, String> pAttributesToLoad, Set<String> pNodeFilter) {
		return loadAttributesImpl(pFile, pAttributesToLoad, pNodeFilter);
	}
	
	
	
	private Attributes<String, String> loadAttributesImpl (File pFile, Map<String, String> pAttributesToLoad, Set<String> pNodeFilter) {
		LoggingTools.logInfo(LoggingTools.VerboseLevel.ImportantMessagesOnly, LoggingTools.buildString(
				"Loading attributes (", pFile.toString(), ") ... "));
		long startTime = System.currentTimeMillis();
		
		// The names handed to NodeAttributes are the map's values, the stored names, not its keys;
		// without a map this stays null.
		Set<String> possibleAttributes = null;
		if (pAttributesToLoad != null) {
			possibleAttributes = new WizSet<String>();
			for (String s : pAttributesToLoad.values()) {
				possibleAttributes.add(s);
			}
		}
		NodeAttributes attributes = new NodeAttributes(possibleAttributes, pNodeFilter);
		// Only the bare file name is recorded; DomainCorrelationCollator later prints these
		// sources in its reports.
		attributes.addSource(pFile.getName());
		
		// A path with none of the three endings is logged and returned with its source recorded
		// but no attributes read.
		if (pFile.toString().endsWith("txt"))	// filename ends with "txt"
			loadAttributes_fetchedAttributes (pFile, pAttributesToLoad, attributes);
		else if (pFile.toString().endsWith("edg"))	// filename ends with "edg"
			loadAttributes_fromEdgFile (pFile, pAttributesToLoad, attributes);
		else if (pFile.toString().endsWith("atr"))	// filename ends with "atr"
			loadAttributes_cyNodeAttributes_atrFile (pFile, pAttributesToLoad, attributes);
		
		// Finishes the log line begun above with the elapsed milliseconds.
		LoggingTools.log(LoggingTools.VerboseLevel.ImportantMessagesOnly, LoggingTools.buildString(Long.valueOf(System.currentTimeMillis()-startTime), "ms\n"));
		return attributes;
	}



	private void loadAttributes_fetchedAttributes (File pFile, Map<String, String> pAttributesToLoad, NodeAttributes pAttributes) {
		try {
			BufferedReader input = new BufferedReader(
					new InputStreamReader(new FileInputStream(pFile)));
			
			String line;
			while ((line = input.readLine()) != null) {
				String[] tokens = line.split("\t");
				
				// Skips blank and comment lines; a line of only tabs splits into zero tokens, and
				// an empty line gives one empty token, so both cases are needed.
				if (tokens.length==0 || tokens[0].equals("") || tokens[0].startsWith(" ") 
						|| tokens[0].startsWith("/") || tokens[0].startsWith("%")
						|| tokens[0].startsWith("#")) continue;
				
				// A line needs ATTRIBUTE, node id, name and at least one value; each token from
				// index 3 is added separately, so "ATTRIBUTE\tP1\tdomain\tSH2\tSH3" adds sh2 and
				// sh3 to P1's "domain".
				if (tokens.length>=4 && tokens[0].equals("ATTRIBUTE")) {
					if (pAttributesToLoad==null) {
						for (int i=3; i<tokens.length; ++i)
							pAttributes.addAttribute(tokens[1], tokens[2], tokens[i].toLowerCase());
					} else {
						String attrStr = pAttributesToLoad.get(tokens[2]);
						if (attrStr!=null) {
							for (int i=3; i<tokens.length; ++i)
								pAttributes.addAttribute(tokens[1], attrStr, tokens[i].toLowerCase());
						}
					}
				}
				
			}
			input.close();
		} catch (IOException e) {
			// Values added before the failure stay in pAttributes.
			System.err.println(new StringBuilder("<EE> IOException while reading ")
					.append(pFile.toString()).append("!\n").toString());
		}
		
	}


	/**
	 * Reads an edg file, remembers the node of the last "NODE" line and adds the values
	 * of the following "ATTRIBUTE" lines to that node in pAttributes.
	 * 
	 * @param pFile			edg file
	 * @param pAttributesToLoad maps attribute names in the file to the names they are stored under.
	 *            Attributes not in the map are skipped. If this is null, all attributes are read.
	 * @param pAttributes where results will be stored
	 * 
	 */
	private void loadAttributes_fromEdgFile (File pFile, Map<String, String> pAttributesToLoad, NodeAttributes pAttributes) {
		try {
			BufferedReader input = new BufferedReader(
					new InputStreamReader(new FileInputStream(pFile)));
			// Counts every physical line, skipped ones included, so error messages give the line
			// as it is in the file.
			int lineNumber = 1;
			String line;
			String curNodeID = null;
			while ((line = input.readLine()) != null) {
				String[] tokens = line.split("\t");
				
				if (tokens.length==0 || tokens[0].equals("") || tokens[0].startsWith(" ") 
						|| tokens[0].startsWith("/") || tokens[0].startsWith("%")
						|| tokens[0].startsWith("#")) {
					++lineNumber;
					continue;
				}
				
				// A NODE line without an id sets curNodeID to null, so ATTRIBUTE lines are ignored
				// until the next valid NODE line.
				if (tokens[0].equals("NODE")) { 		// found node definition
					if (tokens.length<2) { 		// check for wrong syntax
						System.out.printf("<EE> Wrong number of tokens behind %s on line %d (Expected: %d)!\n",
										tokens[0], lineNumber, 1);
						curNodeID = null;
					} else curNodeID = tokens[1];
				} else if (tokens[0].startsWith("ATTRIBUTE") 			// found attribute definition
							&& curNodeID != null) { 	// if curNodeID==null the node was not added or we didn't find any node definition yet
					// A line with a name but no values passes this check and adds nothing, because
					// the value loop starts at index 2.
					if (tokens.length<2) {
						System.out.printf("<EE> Too few tokens behind %s on line %d (Expected: at least %d)!\n",
										tokens[0], lineNumber, 2);
						++lineNumber;
						continue;
					}
					if (pAttributesToLoad==null) {	// read all attributes
						// all 'normal' attributes and their values go behind the current nodeID
						for (int i=2; i<tokens.length; ++i)
							pAttributes.addAttribute(curNodeID, tokens[1], tokens[i].toLowerCase());
					} else {								// read only defined attributes
						String attrStr = pAttributesToLoad.get(tokens[1]);
						if (attrStr!=null) {
							// all read attributes and their values go behind the current nodeID
							for (int i=2; i<tokens.length; ++i)
								pAttributes.addAttribute(curNodeID, attrStr, tokens[i].toLowerCase());
						}
					}
				}
				++lineNumber;
			}
			input.close();
		} catch (IOException e) {
			System.err.println(new StringBuilder("<EE> IOException while reading ")
					.append(pFile.toString()).append("!\n").toString());
		}
	}


	private void loadAttributes_cyNodeAttributes_atrFile (File pFile, Map<String, String> pAttributesToLoad, NodeAttributes pAttributes) {
		try {
			BufferedReader input = new BufferedReader(
					new InputStreamReader(new FileInputStream(pFile)));
			
			String line;
			while ((line = input.readLine()) != null) {
				String[] tokens = line.split("\t");
				
				if (tokens.length==0 || tokens[0].equals("") || tokens[0].startsWith(" ") 
						|| tokens[0].startsWith("/") || tokens[0].startsWith("%")
						|| tokens[0].startsWith("#")) continue;
				
				// Lines with fewer than three tokens (node, name, value) are skipped without a
				// message; e.g. "P1\tdomain\tSH2\tSH3" adds two values to P1.
				if (tokens.length>=3) {
					if (pAttributesToLoad==null) {
						for (int i=2; i<tokens.length; ++i)
							pAttributes.addAttribute(tokens[0], tokens[1], tokens[i].toLowerCase());
					} else {
						String attrStr = pAttributesToLoad.get(tokens[1]);
						if (attrStr!=null) {
							for (int i=2; i<tokens.length; ++i)
								pAttributes.addAttribute(tokens[0], attrStr, tokens[i].toLowerCase());
						}
					}
				}
			}
			input.close();
		} catch (IOException e) {
			System.err.println(new StringBuilder("<EE> IOException while reading ")
					.append(pFile.toString()).append("!\n").toString());
		}
	}

}
