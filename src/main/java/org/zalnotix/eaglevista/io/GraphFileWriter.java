package org.zalnotix.eaglevista.io;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Set;

import org.zalnotix.eaglevista.graph.SimpleEdge;
import org.zalnotix.eaglevista.graph.SimplePowerGraph;
import org.zalnotix.eaglevista.io.GraphFileReaderToolbox.Ext;
import org.zalnotix.wiz.io.LoggingTools;
import org.zalnotix.wiz.io.LoggingTools.VerboseLevel;
import org.zalnotix.wiz.structures.WizSet;
import org.zalnotix.wiz.toolbox.WizMath;

/**
 * This class manages the writing of power-graphs. A standard and simple
 * text format is used, which includes the information of the possible bubble
 * confidences, bubble parental relations and direct edges. The same
 * format is used to write simple graphs, which simply do not include any of
 * the power-graph specific information.
 */
public class GraphFileWriter {

	/**
	 * Only these extensions produce output; saveGraphImpl picks the format from the file name
	 * alone.
	 */
	public static final Set<String> WRITABLE_FILETYPES = new WizSet<String>(new String[]{"bbl", "pgf", "edg","sif"});
	/**
	 * These are the formats that carry bubble, parent and clique information; edg and sif keep
	 * only plain edges and nodes.
	 */
	public static final Set<String> POWERGRAPH_FILETYPES = new WizSet<String>(new String[]{"bbl", "pgf"});
	public static final String PGF_V11_INTRO = "#PGF-1.1";
	public static final String PGF_V12_INTRO = "#PGF-1.2";
	public static final String BBL_INTRO = "#BBL-1.0";
	
	/**
	 * PGF coordinates, diameters and bubble confidences are passed to WizMath.round with this many
	 * decimal places; edge confidences are not rounded.
	 */
	private static final int PLACES = 4;
	
	/**
	 * Save a graph.
	 * 
	 * @param pFileName
	 *            The file to create. The extension will determine
	 *            how to save the graph. Accepted format extensions are:
	 *            bbl, pgf, sif and edg.
	 * @param pComment
	 *            A comment to be added at the top of the file
	 *            (null to ignore)
	 * @param pGraph
	 *            The graph to save
	 * @return True if successful, false otherwise.
	 */
	public static final <IT> boolean saveGraph(String pFileName,
			StringBuilder pComment,
			SimplePowerGraph<IT, ? extends SimpleEdge<IT>> pGraph) {

		return saveGraphImpl(new File(pFileName), pComment, pGraph);
	}
	
	/**
	 * See the other {@link #saveGraph} method above for details.
	 * 
	 * @param pOutputFile
	 *            The file to create
	 * @param pComment
	 *            A comment to be added at the top of the file
	 *            (null to ignore)
	 * @param pGraph
	 *            The graph to save
	 */
	public static final <IT> boolean saveGraph(File pOutputFile,
			StringBuilder pComment,
			SimplePowerGraph<IT, ? extends SimpleEdge<IT>> pGraph) {

		return saveGraphImpl(pOutputFile, pComment, pGraph);
	}
	
	/**
	 * This method is used by the public saveGraph methods to save graphs.
	 */
	private static final <IT> boolean saveGraphImpl(File pOutputFile,
			StringBuilder pComment,
			SimplePowerGraph<IT, ? extends SimpleEdge<IT>> pGraph) {
		
		boolean success = false;
		
		String fileName = pOutputFile.getName();
		// The format comes from the file name's extension, not from the content of pGraph.
		Ext ext = Ext.which(fileName);
		
		FileWriter fw = null;
		try {
			fw = new FileWriter(pOutputFile);
			
			// Only BBL and PGF files start with a version line, and PGF is always written as 1.2,
			// never 1.1.
			if (ext == Ext.BBL) {
				fw.write(BBL_INTRO + "\n");
			} else if (ext == Ext.PGF) {
				fw.write(PGF_V12_INTRO + "\n");
			}
			
			fw.write("# File written by the graph file writer of EagleVista" +
					"\n\n");
			
			// checkComment reads the first character, so it must never get an empty builder; the
			// length check guards that.
			if (pComment!=null && pComment.length()>0) {
				// The caller's StringBuilder is changed in place: '#' is added to each line that
				// lacks one.
				checkComment(pComment);
				fw.write(pComment.toString() + "\n");
			}
			
			switch(ext) {
				case EDG:
				case SIF:
					writeEDGorSIF(fw, ext, pGraph);
					success = true;
					break;
				
				case BBL:
					writeBBL(fw, pGraph);
					success = true;
					break;
				
				case PGF:
					writePGF(fw, pGraph);
					success = true;
					break;
					
				// For any other extension the file is still created, holding only the header, and
				// false is returned.
				default:
					break;
			}
		} catch (IOException e) {
			LoggingTools.logError(
					VerboseLevel.ImportantMessagesOnly,
					LoggingTools.buildString("Could not create file (", 
							pOutputFile.getName(), ")!\n"));
		} finally {
			try {
				if (fw != null) {
					fw.close();
				}
			} catch (IOException ioe) {
				// close() flushes buffered output, so a failed close can lose data that was
				// already written; it turns an earlier success into false.
				success = false;
				LoggingTools.logError(
						VerboseLevel.ImportantMessagesOnly,
						LoggingTools.buildString("Could not close file (", 
								pOutputFile.getName(), ")!\n"));
			}
		}
		
		if (success) {
			LoggingTools.logInfo(
					VerboseLevel.ImportantMessagesOnly,
					LoggingTools.buildString("Power graph written (", fileName, ")\n"));
	
		}

		return success;
	}
	
	/**
	 * This writes an EDG or SIF from a PowerGraph. The strategy is to write
	 * one line per edge (source, target and, for EDG, confidence), and a
	 * single node line for every node not already covered by an edge.
	 */
	private static final <IT> void writeEDGorSIF(FileWriter pFileWriter,
			Ext pExt, SimplePowerGraph<IT, ? extends SimpleEdge<IT>> pPowerGraph)
			throws IOException {
		
		// Output, with example values: EDG is "EDGE\ta\tb\t0.5", SIF is "a\t--\tb".
		boolean edg = (pExt == Ext.EDG);  // otherwise it's a SIF
		String eTok0 = edg ? "EDGE\t" : "";
		String eTok2 = edg ? "\t" : "\t--\t";
		String nTok0 = edg ? "NODE\t" : "";
		
		// Nodes are matched by their toString() form, so two nodes with equal strings count as
		// one.
		Set<String> dealtNodes = new WizSet<String>(); 
		
		try {
			for (SimpleEdge<?> e : pPowerGraph.getEdges()) {
				String s = e.getSource().toString();
				String t = e.getTarget().toString();
				double d = e.getConfidence();
				
				pFileWriter.write(eTok0 + s + eTok2 + t +
						(edg ? "\t" + d : "") + "\n");
				
				dealtNodes.add(s);
				dealtNodes.add(t);
			}
			
			// Only nodes that appear in no edge get a line of their own, so every node shows up at
			// least once.
			for (Object o : pPowerGraph.getNodes()) {
				String n = o.toString();
				
				if (!dealtNodes.contains(n)) {
					pFileWriter.write(nTok0 + n + "\n");
				}
			}
		} catch (IOException e) {
			throw(e);
		}
	}
	
	/**
	 * Write a graph to a bbl (BuBbLes) file.
	 */
	private static final <IT> void writeBBL(FileWriter pFileWriter,
			SimplePowerGraph<IT,? extends SimpleEdge<IT>> pPG) throws IOException {
		
		// Every SET line is written before any IN line that names that set.
		try {
			// write the nodes: 
			// NODE     nodeID  
			for (IT n : pPG.getNodes()) {
				pFileWriter.write("NODE\t" + n + "\n");
			}

			// write the sets: 
			// SET      setID   confidence
			for (IT n : pPG.getBubbles()) {
				pFileWriter.write("SET\t" + n + "\t" + pPG.getConfidence(n) + "\n");
			}

			// write the node/set parental relationships: 
			// IN      nodeID  setID
			for (IT n : pPG.getNodes()) {
				IT p = pPG.getParent(n);

				if (p != null) {
					pFileWriter.write("IN\t" + n + "\t" + p + "\n");
				}
			}

			// write the set/set parental relationships: 
			// IN      setID   setID
			for (IT n : pPG.getBubbles()) {
				IT p = pPG.getParent(n);

				if (p != null) {
					pFileWriter.write("IN\t" + n + "\t" + p + "\n");
				}
			}

			// write the edges connecting nodes (or node sets): 
			// EDGE    sourceID    targetID    confidence
			for (IT n : pPG.getCliques()) {
				// A clique has no edge list of its own, so it is stored as a self-edge on its
				// bubble, with the bubble's confidence.
				pFileWriter.write("EDGE\t" + n + "\t" + n + "\t" + pPG.getConfidence(n) + "\n");
			}
			
			for (SimpleEdge<IT> e : pPG.getNonPowerEdges()) {
				pFileWriter.write("EDGE\t" + e.getSource() + "\t" + e.getTarget() + "\t" + e.getConfidence() + "\n");
			}
			
			for (SimpleEdge<IT> e : pPG.getPowerEdges()) {
				pFileWriter.write("EDGE\t" + e.getSource() + "\t" + e.getTarget() + "\t" + e.getConfidence() + "\n");
			}
		} catch (IOException e) {
			throw (e);
		}
	}
	
	/**
	 * Write a graph to a PGF file.
	 */
	private static final <IT> void writePGF(FileWriter pFileWriter,
			SimplePowerGraph<IT,? extends SimpleEdge<IT>> pPG) throws IOException {
		
		boolean writeCoords = pPG.getCoordinatesEnabled();
		
		try {
			// write the nodes:
			// NODE  nodeId  setParentId  x  y  r
			for (IT n : pPG.getNodes()) {
				// A node without a parent is written with the literal text "null" in the parent
				// column.
				IT p = pPG.getParent(n);
				
				if (writeCoords) {
					double x = WizMath.round(pPG.getX(n), PLACES);
					double y = WizMath.round(pPG.getY(n), PLACES);
					// The value written is twice getR, e.g. getR 1.25 is written as 2.5.
					double r = WizMath.round(pPG.getR(n) * 2d, PLACES);
					pFileWriter.write(LoggingTools.buildString("NODE", "\t", n, "\t", (p!=null)?p:"null",
							"\t", x, "\t", y, "\t", r, "\n").toString());
					
				} else {
					// With coordinates disabled the x, y and r columns still exist and hold NaN,
					// so every NODE line has the same number of columns.
					pFileWriter.write(LoggingTools.buildString("NODE", "\t", n, "\t", (p!=null)?p:"null",
							"\tNaN\tNaN\tNaN\n").toString());
				}
			}

			// write the sets: 
			// SET  setID  setParentId  x  y  r  confidence
			Set<IT> cliques = pPG.getCliques();
			for (IT n : pPG.getBubbles()) {
				IT p = pPG.getParent(n);
				double c = WizMath.round(pPG.getConfidence(n), PLACES);
				
				if (writeCoords) {
					double x = WizMath.round(pPG.getX(n), PLACES);
					double y = WizMath.round(pPG.getY(n), PLACES);
					double r = WizMath.round(pPG.getR(n) * 2d, PLACES);
					// Cliques are marked by writing "SETC" instead of "SET", not by the self-edge
					// used in BBL.
					pFileWriter.write(LoggingTools.buildString("SET",
							(cliques.contains(n) ? "C" : ""),
							"\t", n, "\t", (p!=null)?p:"null",
							"\t", x, "\t", y, "\t", r, "\t", c,
							"\n").toString());
					
				} else {
					pFileWriter.write(LoggingTools.buildString("SET",
							(cliques.contains(n) ? "C" : ""),
							"\t", n, "\t", (p!=null)?p:"null",
							"\tNaN\tNaN\tNaN\t", c,
							"\n").toString());
				}
			}

			// write the edges connecting nodes (or node sets): 
			// EDGE    sourceID  targetID  confidence
			for (SimpleEdge<IT> e : pPG.getNonPowerEdges()) {
				pFileWriter.write(LoggingTools.buildString("EDGE\t", e.getSource(),
						"\t", e.getTarget(), "\t", e.getConfidence(),
						"\n").toString());
			}
			
			for (SimpleEdge<IT> e : pPG.getPowerEdges()) {
				pFileWriter.write(LoggingTools.buildString("EDGE\t", e.getSource(),
						"\t", e.getTarget(), "\t", e.getConfidence(),
						"\n").toString());
			}
		} catch (IOException e) {
			throw (e);
		}
	}
	
	/**
	 * This modifies the StringBuilder to make sure it will be properly handled
	 * and parsed by EagleVista. Each line must start with a '#' character.
	 * 
	 * @param pComment
	 *            The comment to fix (modified in place)
	 * @return The same, modified, StringBuilder
	 */
	protected static final StringBuilder checkComment(StringBuilder pComment) {
		
		// The comment must have at least one character; getChars on index 0 fails on an empty
		// builder.
		char[] chars = new char[1];
		
		pComment.getChars(0, 1, chars, 0);
		
		if (chars[0] != '#') {
			pComment.insert(0, '#');
		}
		
		// lastIndex always points just past a newline, and 0 means no further newline was found.
		int lastIndex = pComment.indexOf("\n", 1)+1;
		
		// A trailing newline ends the loop, so no '#' is added after it; e.g. "a\nb" becomes
		// "#a\n#b".
		while (lastIndex>0 && lastIndex < pComment.length()) {
			pComment.getChars(lastIndex, lastIndex+1, chars, 0);
			
			
			if (chars[0] != '#') {
				pComment.insert(lastIndex, '#');
				// This skips past the inserted '#' so that the next search starts from the
				// original character.
				lastIndex++;
			}
			
			lastIndex = pComment.indexOf("\n", lastIndex)+1;
			
			if (lastIndex == pComment.length()) {
				// the comment block has been handled
				break;
			}
		}
		
		return pComment;
	}
}
