/*
 * Converts, compresses, adds noise to and benchmarks graph files. Each public method loads inputs
 * with GraphFileReader1, may run PGExtractor's hierarchical node clustering, and saves results
 * with GraphFileWriter. convert guards each output file with a sibling ".lock" file: it creates
 * the lock before loading and deletes it after saving or after a failed load. The benchmarking
 * methods gather per-file numbers in maps keyed by input file name, then write them as one table
 * with HtmlWriter.
 */
package org.zalnotix.eaglevista.toolbox;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.zalnotix.eaglevista.graph.Edge;
import org.zalnotix.eaglevista.graph.EvGraph;
import org.zalnotix.eaglevista.graph.Node;
import org.zalnotix.eaglevista.io.GraphFileReader1;
import org.zalnotix.eaglevista.io.GraphFileWriter;
import org.zalnotix.eaglevista.pge.PGExtractor;
import org.zalnotix.eaglevista.pge.PGExtractor.PoweredgeConfidenceMethod;
import org.zalnotix.eaglevista.toolbox.EVGraphNoise.NoiseType;
import org.zalnotix.wiz.io.HtmlWriter;
import org.zalnotix.wiz.io.LoggingTools;
import org.zalnotix.wiz.io.LoggingTools.VerboseLevel;
import org.zalnotix.wiz.io.Tools;
import org.zalnotix.wiz.structures.WizMap;
import org.zalnotix.wiz.structures.WizSet;
import org.zalnotix.wiz.toolbox.StaticVoidMainTools;

/**
 * Toolbox to convert/manipulate graph files using the Eagle Vista libraries.
 */
public class GraphFileConverter {

	// Public Static Constants
	public static final String ID_Converted = "_converted";
	/**
	 * Suffix for the marker file created next to an output file while it is being produced.
	 * createNewFile fails if the marker already exists, so two runs cannot claim the same output.
	 */
	public static final String ID_Lock = ".lock";

	/**
	 * Converts (eliminates all possible power edges) and stores the given graph
	 * input files to the given output directory using the given file formats.
	 * The resulting file will have the same name as the input file with
	 * ID_Converted appended.
	 * 
	 * @param pInputFiles
	 *            The Input files.
	 * @param pOutputDir
	 *            The output directory.
	 * @param pOutputformats
	 *            The output formats (file types). This MUST not be null!
	 * @param pAddPossiblePoweredges
	 *            Set this to true, if the input graph should be enhanced with
	 *            all possible power edges (but without any guarantees) before
	 *            converting it. Converting such an completely/heavily
	 *            "power-edged" network might be time consuming though.
	 */
	@SuppressWarnings("fallthrough")
	public static final void convert(final Set<File> pInputFiles, final File pOutputDir,
			final Set<String> pOutputformats, final PGExtractor.PGEAlgorithm pPgeAlgorithm, final boolean pAddPossiblePoweredges,
			final boolean pGlobalClustering, final boolean pGreedyClustering, final boolean pLocalClustering,
			final double pMinSim, final boolean pMinMax, final boolean pCandidatePowerEdgeCutting,
			final PoweredgeConfidenceMethod pConfMethod, final boolean pWriteGlobalClusters, final boolean pWriteGreedyClusters,
			final boolean pWriteLattice, final boolean pCheckEquality, final boolean pOverwriteFiles, final String[] args) {
		// Used only in the progress line, for example "-------- 3/10 ...", where k counts the
		// files started so far.
		final int numOfInputfiles = pInputFiles.size();
		int k = 1;
		for (final File pInputFile : pInputFiles) {
			LoggingTools.log(VerboseLevel.StatusInformation, LoggingTools.buildString("-------- ", k++, "/",  numOfInputfiles, " ------------------------------------------------------------------------------------\n"));
			// Shared prefix for every output of this input. Converted files get ID_Converted and
			// the format extension, so "a.sif" with format "bbl" becomes "a.sif_converted.bbl".
			// Cluster and lattice dumps use the prefix without ID_Converted.
			final String outputBasestring = pOutputDir + StaticVoidMainTools.FILE_SEPARATOR + pInputFile.getName();
			// check whether all resulting outputfiles will be accessable
			final Set<String> outFormats = new WizSet<String>(pOutputformats);
			// Iterates over the caller's set but removes entries only from the copy, so skipped
			// formats never alter pOutputformats. After this loop, every format left in outFormats
			// holds a lock that must be released.
			for (final String s : pOutputformats) {
				final String outputFilename = outputBasestring + ID_Converted + "." + s;
				// Existing files are skipped before locking is tried, so no lock is created for
				// them.
				if (!pOverwriteFiles && new File(outputFilename).exists()) {
					outFormats.remove(s);
					LoggingTools.logInfo(VerboseLevel.ImportantMessagesOnly, 
							LoggingTools.buildString("File already exists (Overwriting is disabled): ", outputFilename, "\n"));
					continue;
				}
				// A format whose lock cannot be created is dropped. This happens when another run
				// holds it or an IOException occurs. That output is left to whoever owns the lock.
				if (!lockOutputfile(outputFilename, true))
					outFormats.remove(s);
			}
			// If every format was dropped, the input is never loaded.
			if (!outFormats.isEmpty()) {
				// Loading the input graph
				EvGraph<String> pg = GraphFileReader1.loadGraph(pInputFile, true, pAddPossiblePoweredges);
				// A failed load must still release the locks taken above, or later runs would
				// treat these outputs as locked.
				if (pg == null) {
					LoggingTools.logError(VerboseLevel.ImportantMessagesOnly, 
							"Couldn't read file (" + pInputFile.toString() + ")!");
					for (final String s : outFormats) {
						final String outputFilename = outputBasestring + ID_Converted + "." + s;
						unlockOutputfile(outputFilename, true);
					}
					continue;
				}
				// Extract range of edge confidence values
				double min = Double.MAX_VALUE;
				double max = Double.MIN_VALUE;
				for (final Edge<Node<String>> e : pg.getEdges()) {
					final double v = e.getConfidence();
					if (v < min)
						min = v;
					if (v > max)
						max = v;
				}
				// If the input is no power graph yet, compress it
				// If the graph has bubbles, we assume it was already computed
				if (pg.getBubbles().size() == 0) {
					// Check, if the output file formats include any power graph formats
					boolean powerGraphFormatsNeeded = false;
					// Compression runs only if at least one requested format is a power graph
					// type. Plain formats are written from the graph as loaded.
					for (final String s : GraphFileWriter.POWERGRAPH_FILETYPES)
						if (outFormats.contains(s)) {
							powerGraphFormatsNeeded = true;
							break;
						}
					// Apply compression if the output formats include power graph formats
					if (powerGraphFormatsNeeded) {
						// Apply compression
						switch (pPgeAlgorithm) {
							// The switch has only a default branch, so every PGEAlgorithm value
							// takes this path.
							default: {
								// A null name turns off writing of that intermediate result.
								// Otherwise it is written under the shared prefix without
								// ID_Converted.
								final String fnGlobal = !pWriteGlobalClusters ? null : outputBasestring + "_globalClusters";
								final String fnGreedy = !pWriteGreedyClusters ? null : outputBasestring + "_greedyClusters";
								final String fnLattice = !pWriteLattice ? null : outputBasestring + "_lattice";
								pg = PGExtractor.hierarchicalNodeClustering(pg, pGlobalClustering, pGreedyClustering, pLocalClustering,
										pMinSim, pMinMax, fnGlobal, fnGreedy, fnLattice, pCandidatePowerEdgeCutting, pConfMethod,
										pCheckEquality);
							}
						}
					}
				}
				// Extend description
				StringBuilder descr = pg.getDescription();
				// Graphs without a description get a fresh builder, so the argument line can
				// always be added.
				if (descr == null)
					descr = new StringBuilder();
				descr.append(LoggingTools.buildString("#\n# Command line arguments:\t", Arrays.toString(args), "\n"));
				pg.setDescription(descr);
				// Each format is saved, then its lock is deleted, so a lock marks an output still
				// being written.
				for (final String s : outFormats) {
					final String outputFilename = outputBasestring + ID_Converted + "." + s;
					// Save power graph
					GraphFileWriter.saveGraph(outputFilename, pg.getDescription(), pg);
					unlockOutputfile(outputFilename, true);
				}
			}
		}
	}

	
	/**
	 * Returns true only if this call created the lock file. It returns false if the file already
	 * exists, which is logged when pLogFailure is set. An IOException also returns false, without
	 * logging.
	 */
	private static final boolean lockOutputfile(final String pOutputfilename, final boolean pLogFailure) {
		boolean success = false;
		try {
			// Create the lock file
			success = new File(pOutputfilename + ID_Lock).createNewFile();
			if (!success && pLogFailure)
				LoggingTools.logInfo(VerboseLevel.ImportantMessagesOnly, 
					LoggingTools.buildString("Output file is locked: ", pOutputfilename, "\n"));
		} catch (final IOException e) {
		}
		return success;
	}

	
	/**
	 * Deletes the lock file. A false result from delete, for example because the lock is already
	 * gone, is only logged as an error and never thrown.
	 */
	private static final void unlockOutputfile(final String pOutputfilename, final boolean pLogFailure) {
		final String lockfilename = pOutputfilename + ID_Lock;
		final boolean lockRemoved = new File(lockfilename).delete();
		if (pLogFailure && !lockRemoved)
			LoggingTools.logError(VerboseLevel.ImportantMessagesOnly, 
					LoggingTools.buildString("Lock file could not be deleted: ", lockfilename, "\n"));
	}

	
	/**
	 * Loads the input, optionally with possible power edges added, and saves the graph. The file
	 * type is taken from the last extension of the input name.
	 */
	public static final void compress(final File pInputFile, final File pOutputDir, final boolean pAddPossiblePoweredges) {
		// loading the input graph
		final EvGraph<String> pg = GraphFileReader1.loadGraph(pInputFile, true, pAddPossiblePoweredges);
		if (pg == null) {
			System.err.println("Couldn't read file (" + pInputFile.toString() + ")!");
			return;
		}
		String filename = pInputFile.getName();
		// reduce filename
		int index = filename.indexOf(".");
		while (filename.indexOf(".", index + 1) >= 0)
			index = filename.indexOf(".", index + 1);
		final String outputFilename = pOutputDir + StaticVoidMainTools.FILE_SEPARATOR + filename + "_compressed."
				+ filename.substring(index + 1);
		// save power graph
		GraphFileWriter.saveGraph(outputFilename, null, pg);
	}

	
	/**
	 * @param pInputFiles
	 *            The Input files.
	 * @param pOutputDir
	 *            The output directory.
	 */
	public static final void produceNoisyGraphs(final Set<File> pInputFiles, final File pOutputDir, final double pMinPercentage, 
			final double pMaxPercentage, final double pStep, final int pNumPerStep, final NoiseType pNoiseType, final String[] args) {
		// compute required digits (without a step only the least noise level)
		final double step = pStep > 0 ? pStep : Double.POSITIVE_INFINITY;
		// Digits needed to number every copy of one input. With a range of 0 to 0.5, a step of 0.1
		// and 10 copies per step, log10((0.5/0.1+1)*10) = log10(60), which rounds up to 2. With no
		// step, the ratio is 0 and only pNumPerStep counts. One copy gives 0 digits, so no
		// padding.
		final int dim = (int) Math.ceil(Math.log10(((pMaxPercentage - pMinPercentage) / step + 1) * pNumPerStep));
		// The suffix names the noise type in the output file name. An unmatched type gives an
		// empty suffix.
		final String id = pNoiseType == NoiseType.Random ? "_randomNoise" : (
				pNoiseType == NoiseType.Spoke ? "_spokeNoise" : (
				pNoiseType == NoiseType.JaquesVanHelden ? "_jvhNoise" : (
				pNoiseType == NoiseType.Rewiring_FixedDegreeDistribution ? "_rewired" : (
				pNoiseType == NoiseType.AddEdges ? "_edgesAdded" : (
				pNoiseType == NoiseType.RemoveEdges ? "_edgesRemoved" : "")))));
		
		
		for (final File f : pInputFiles) {
			// The counter restarts for each input file, so numbering is per input.
			int counter = 0;
			LoggingTools.log(VerboseLevel.StatusInformation, "--------------------------------------------------------------------------------------------\n");
			final String filename = f.getName();
			// loading the input graph
			final EvGraph<String> pg = GraphFileReader1.loadGraph(f, true, false);
			if (pg == null) {
				System.err.println("Couldn't read file (" + f.toString() + ")!");
				continue;
			}
			// The 1e-9 tolerance keeps the last level despite rounding; 0.1 added three times is
			// slightly above 0.3. With an infinite step, p becomes infinite after the first pass,
			// so only pMinPercentage runs.
			for (double p = pMinPercentage; p <= pMaxPercentage + 1e-9; p += step)
				for (int i = 0; i < pNumPerStep; ++i) {
					// Two slots filled by the rewiring, add and remove methods. They appear in the
					// description as "[1]/[0]".
					final int[] rewiringSteps = new int[2];
					// generating a noisy copy of the source graph
					final EvGraph<String> noisyGraph = pNoiseType == NoiseType.Random ? EVGraphNoise.addNoise(pg, p, false) : (
									pNoiseType == NoiseType.Spoke ? EVGraphNoise.addSpokeNoise(pg, p, 10) : (
									pNoiseType == NoiseType.JaquesVanHelden ? EVGraphNoise.addJaquesVanHeldenNoise(pg) : (
									pNoiseType == NoiseType.Rewiring_FixedDegreeDistribution ? EVGraphNoise.rewireNetworkObtainingDegreeDistr(pg, p, 10, rewiringSteps) : (
									pNoiseType == NoiseType.AddEdges ? EVGraphNoise.addEdges(pg, p, 50, rewiringSteps) : (
									pNoiseType == NoiseType.RemoveEdges ? EVGraphNoise.removeEdges(pg, p, 50, rewiringSteps) : null )))));
					// A copy that could not be produced still uses up its number, so file numbers
					// can have gaps.
					if (noisyGraph == null) {
						++counter;
						continue;
					}
					// create file
					String s = new Integer(counter).toString();
					// Left-pads with zeros to dim digits: counter 7 with dim 2 becomes "07", so
					// the names sort in order.
					while (s.length() < dim)
						s = "0" + s;
					final String outputFilename = pOutputDir + StaticVoidMainTools.FILE_SEPARATOR + filename + id + s + ".edg";
					++counter;
					// collect statistics
					final int nN = pg.getNodes().size();
					final int nE = pg.getEdges().size();
					final double ad = EvGraphMath.getAverageDegree(nE, nN);
					final int[] numOfEdges = new int[3];
					// Fills numOfEdges. Slot 0 is printed as edges removed and slot 2 as edges
					// added.
					final double noise = EVGraphNoise.calcAmountOfNoise(pg, noisyGraph, numOfEdges);
					// create description
					final StringBuilder substring1 = (pNoiseType != NoiseType.Rewiring_FixedDegreeDistribution && pNoiseType != NoiseType.RemoveEdges && pNoiseType != NoiseType.AddEdges) ? new StringBuilder() : 
							LoggingTools.buildString("#\tsteps:\t\t", rewiringSteps[1], "/", rewiringSteps[0], "\n"); 
					// Human-readable lines, followed by one "#PARSE#" line of key=value pairs
					// separated by semicolons for machine reading.
					final StringBuilder descr = LoggingTools.buildString(
							"# Graph properties:\n",
							"#\t#nodes:\t\t", nN, "\n",
							"#\t#edges:\t\t", nE, "\n",
							"#\t<degree>:\t", ad, "\n",
							"#\tsource:\t\t", pg.getSource(), "\n",
							"# Added noise:\n",
							"#\tdate:\t\t", new SimpleDateFormat("yyyy/MM/dd hh:mm a").format(new Date()), "\n",
							"#\tmethod:\t\t", pNoiseType.toString(), "\n",
									substring1,
							"#\tedges removed:\t", numOfEdges[0], "\n",
							"#\tedges added:\t", numOfEdges[2], "\n",
							"#\tnoise:\t\t", noise, "\n",
							"#\tdesired noise:\t", p, "\n", "#\n",
							"#PARSE#\t#nodes=", nN, ";#edges=", nE, ";<degree>=", ad, ";#edgesRemoved=", numOfEdges[0], ";#edgesAdded=", numOfEdges[2], ";noise=", noise, ";source=", pg.getSource(), "\n",
							"#\n# Command line arguments:\t", Arrays.toString(args), "\n");
					// store resulting file
					GraphFileWriter.saveGraph(outputFilename, descr, noisyGraph);
				}
		}
	}

	
	/**
	 * Times hierarchical clustering on each input and writes a table of node count and
	 * milliseconds per file.
	 */
	public static final void calcTime(final Set<File> pInputFiles, final File pOutputDir) {
		final Map<String, Integer> nNodes = new WizMap<String, Integer>();
		final Map<String, Integer> tHierar = new WizMap<String, Integer>();
		for (final File f : pInputFiles) {
			final String filename = f.getName();
			// loading the input graph
			EvGraph<String> pg = GraphFileReader1.loadGraph(f, true, false);
			if (pg == null) {
				System.err.println("Couldn't read file (" + filename + ")!");
				continue;
			}
			nNodes.put(filename, pg.getNodes().size());
			
			// Only the clustering call is timed, not loading. The long difference is cast to int
			// for the table.
			long t2 = System.currentTimeMillis();
			// Global and greedy clustering are on, local clustering off. Minimum similarity is 0,
			// with candidate cutting and average power-edge confidence, and no intermediate files.
			pg = PGExtractor.hierarchicalNodeClustering(pg, true, true, false, 0, true, null, null, null, true, PoweredgeConfidenceMethod.AVG, false);
			long t3 = System.currentTimeMillis();
			tHierar.put(filename, (int) (t3 - t2));
		}
		final HtmlWriter writer = new HtmlWriter();
		writer.startTable("T", "");
		writer.addColumn("nN", "#Nodes");
		writer.addColumn("tG", "t(Greedy)");
		writer.addColumn("tH", "t(Hier.)");
		// Rows follow nNodes, whose keys match tHierar because both are filled for every file that
		// loads.
		for (final String s : nNodes.keySet()) {
			writer.addRow(s, s);
			writer.addEntryCurrentRow("nN", nNodes.get(s));
			writer.addEntryCurrentRow("tH", tHierar.get(s));
		}
		final String outputFilename = pOutputDir + StaticVoidMainTools.FILE_SEPARATOR 
				+ Tools.getDirectoryName(new File(".")) + ".time.txt";
		writer.writeText(outputFilename);
	}

	
	/**
	 * Compares the loaded graph's size against the expanded edge list and hierarchical clustering.
	 * For each input it writes an edge-list copy and a clustered ".bbl" file, then one table of
	 * edge reductions.
	 */
	public static final void extractOptimalPowergraphs(final Set<File> pInputFiles, final File pOutputDir) {
		final String outputBasestring = pOutputDir + StaticVoidMainTools.FILE_SEPARATOR;
		final Map<String, Integer> nUE = new WizMap<String, Integer>();
		final Map<String, Integer> nN = new WizMap<String, Integer>();
		final Map<String, Double> ad = new WizMap<String, Double>();
		final Map<String, Integer> nEOptima = new WizMap<String, Integer>();
		final Map<String, Integer> nEGreedy = new WizMap<String, Integer>();
		final Map<String, Integer> nEHierar = new WizMap<String, Integer>();
		for (final File f : pInputFiles) {
			final String filename = f.getName();
			// loading the input graph
			EvGraph<String> pg = GraphFileReader1.loadGraph(f, true, false);
			if (pg == null) {
				System.err.println("Couldn't read file (" + filename + ")!");
				continue;
			}
			// The loaded graph's size is counted as plain edges plus power edges plus cliques. It
			// is recorded as the "optimal" value.
			nEOptima.put(filename, pg.getNonPowerEdges().size() + pg.getPowerEdges().size() + pg.getCliques().size());
			final File edgFile = new File(outputBasestring + filename + ".edg");
			// Saving as ".edg" and loading again gives the plain edge list, whose size is the
			// baseline for all reduction ratios.
			GraphFileWriter.saveGraph(edgFile, null, pg);
			EvGraph<String> ug = GraphFileReader1.loadGraph(edgFile, true, false);
			nUE.put(filename, ug.getEdges().size());
			nN.put(filename, pg.getNodes().size());
			ad.put(filename, EvGraphMath.getAverageDegree(ug));
			
			// Uses the same clustering settings as calcTime.
			pg = PGExtractor.hierarchicalNodeClustering(pg, true, true, false, 0, true, null, null, null, true, PoweredgeConfidenceMethod.AVG, false);
			// The output name adds "_hc2.bbl" to the ".edg" name, for example "a.bbl.edg_hc2.bbl".
			GraphFileWriter.saveGraph(outputBasestring + edgFile.getName() + "_hc2.bbl", null, pg);
			nEHierar.put(filename, pg.getNonPowerEdges().size() + pg.getPowerEdges().size() + pg.getCliques().size());
		}
		final HtmlWriter writer = new HtmlWriter();
		writer.startTable("T", "");
		writer.addColumn("nUE", "#UEdges");
		writer.addColumn("nN", "#Nodes");
		writer.addColumn("ad", "AD");
		writer.addColumn("nEO", "#Edges(Optimal)");
		writer.addColumn("erO", "ER(Optimal)");
		writer.addColumn("nEG", "#Edges(Greedy)");
		writer.addColumn("erG", "ER(Greedy)");
		writer.addColumn("nEH", "#Edges(Hier.)");
		writer.addColumn("erH", "ER(Hier.)");
		for (final String s : nUE.keySet()) {
			final int nue = nUE.get(s);
			final int neO = nEOptima.get(s);
			final Integer neG = nEGreedy.get(s); // no greedy extraction: cells stay empty
			final int neH = nEHierar.get(s);
			writer.addRow(s, s);
			writer.addEntryCurrentRow("nUE", nue);
			writer.addEntryCurrentRow("nN", nN.get(s));
			writer.addEntryCurrentRow("ad", ad.get(s));
			writer.addEntryCurrentRow("nEO", neO);
			// Edge reduction is the share of plain edges saved: 100 plain edges compressed to 40
			// give (100-40)/100 = 0.6. A graph with no edges divides by zero, which gives NaN.
			writer.addEntryCurrentRow("erO", (double) (nue - neO) / (double) nue);
			if (neG != null) {
			writer.addEntryCurrentRow("nEG", neG);
			writer.addEntryCurrentRow("erG", (double) (nue - neG) / (double) nue);
			}
			writer.addEntryCurrentRow("nEH", neH);
			writer.addEntryCurrentRow("erH", (double) (nue - neH) / (double) nue);
		}
		// Same name rule as calcTime, with a different suffix.
		writer.writeText(outputBasestring +  Tools.getDirectoryName(new File(".")) + ".edgereduction.txt", 200);
	}

}
