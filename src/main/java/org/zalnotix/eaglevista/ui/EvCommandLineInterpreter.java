/*
 * Parses command-line arguments into a key-value map and runs one graph-processing subcommand on
 * the graph files they select: convert, compress, add noise, time extraction, re-extract, compare,
 * compute statistics or draw images. The public run overloads all funnel into runImpl. It first
 * fixes verbosity, the working and output directories and the optional log file. It then picks the
 * command with Command.which, prints help when the help flag is present, and collects input and
 * attribute files. Finally it passes them with the command's options to GraphFileConverter,
 * EVGraphComparator or GraphImageFactory. A set of accepted keys grows in each branch and is
 * checked against the given arguments before work starts, and the log is closed on each normal
 * return path.
 */
package org.zalnotix.eaglevista.ui;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.zalnotix.eaglevista.attributes.AttributeFileReader;
import org.zalnotix.eaglevista.io.GraphFileReader1;
import org.zalnotix.eaglevista.io.GraphFileWriter;
import org.zalnotix.eaglevista.pge.PGExtractor.PGEAlgorithm;
import org.zalnotix.eaglevista.pge.PGExtractor.PoweredgeConfidenceMethod;
import org.zalnotix.eaglevista.toolbox.EVGraphComparator;
import org.zalnotix.eaglevista.toolbox.EVGraphComparator.AttributeTypes;
import org.zalnotix.eaglevista.toolbox.EVGraphNoise.NoiseType;
import org.zalnotix.eaglevista.toolbox.GraphFileConverter;
import org.zalnotix.eaglevista.ui.GraphImageFactory.ImageFormat;
import org.zalnotix.wiz.io.LoggingTools;
import org.zalnotix.wiz.io.LoggingTools.VerboseLevel;
import org.zalnotix.wiz.io.Tools;
import org.zalnotix.wiz.structures.SetMap;
import org.zalnotix.wiz.structures.WizSet;
import org.zalnotix.wiz.structures.WizSetMap;
import org.zalnotix.wiz.toolbox.StaticVoidMainTools;
import org.zalnotix.wiz.toolbox.StaticVoidMainTools.CommonParam;

/**
 * The Class EvCommandLineInterpreter.
 */
public class EvCommandLineInterpreter {
	
	/** The Constant V_TXT. */
	public static final String V_TXT = "txt";
	
	/** The Constant V_HTML. */
	public static final String V_HTML = "html";

	/**
	 * The main method calling {@link #run(File, String[])}.
	 * 
	 * @param args command line arguments
	 */
	public static void main(String[] args) {
		// Uses the process's current directory as the starting working directory; a
		// working-directory argument can still replace it inside runImpl.
		run(new File("."), args);
	}
	
	/**
	 * Run the command line interpreter with arguments <code>args</code>.
	 * 
	 * @param args command line arguments
	 */
	public final static void run(String[] args) {
		// Same entry as main, for callers that already hold an argument array and want the current
		// directory as the working directory.
		run(new File("."), args);
	}
	
	/**
	 * Run the command line interpreter with String <code>pCommandlineString</code>
	 * of arguments.
	 * 
	 * @param pCommandlineString a String with command line arguments
	 */
	public final static void run(String pCommandlineString) {
		// Splits on each single space or tab, so runs of whitespace yield empty tokens; for
		// example "-convert  -v" becomes "-convert", "", "-v", and the empty token reaches
		// getArguments unchanged.
		String[] args = pCommandlineString.split(" |\t");
		run(new File("."), args);
	}
	
	/**
	 * Run the command line interpreter in directory <code>pWorkingDirectory</code>
	 * with arguments <code>args</code>.
	 * 
	 * @param pWorkingDirectory a directory
	 * @param args command line arguments
	 */
	public final static void run(File pWorkingDirectory, final String[] args) {
		// Thin wrapper so every public overload shares one implementation with the same order of
		// setup steps.
		runImpl(pWorkingDirectory, args);
	}
	
	/**
	 * The actual implementation of running the command line interpreter.
	 * 
	 * @param pWorkingDirectory the working directory
	 * @param args command line arguments
	 */
	private final static void runImpl(File pWorkingDirectory, final String[] args) {
		// All later lookups read this map; nothing below looks at the raw args again except the
		// copies forwarded to produceNoisyGraphs and convert.
		Map<String, String> argMap = StaticVoidMainTools.getArguments(args);
		// Only a status above zero counts as a help request; it is recorded now but acted on after
		// the command is known, so help can be specific to that command.
		boolean questionMark = (StaticVoidMainTools.getStatusFromArgs(argMap,
				StaticVoidMainTools.CommonParam.Help.IDs()) > 0);
		// Set before the banner is logged so the banner and every later message respect the
		// requested verbosity.
		LoggingTools.setVerboseLevel(StaticVoidMainTools.getVerboseLevelFromArgs(argMap));
		
		// The working directory may be replaced by an argument here, and the output directory is
		// resolved afterwards because it is derived from this final working directory.
		pWorkingDirectory = StaticVoidMainTools.getDirectoryFromArgs(
				argMap, pWorkingDirectory,
				StaticVoidMainTools.CommonParam.WorkingDirectory.IDs());
		File outputdir = StaticVoidMainTools.getOutputDirectoryFromArgs(argMap,
				pWorkingDirectory);
		
		// A log file is opened only when a log verbosity is given; the log is created in the
		// output directory, so that directory must be resolved first.
		LoggingTools.VerboseLevel logVerboseLevel = StaticVoidMainTools.getLogVerboseLevelFromArgs(argMap);
		if (logVerboseLevel != null) {
			LoggingTools.setLogVerboseLevel(logVerboseLevel);
			// The path is built by plain string concatenation of the output directory, the
			// separator and a fixed file name, so each run with logging writes to the same file
			// name in that directory.
			LoggingTools.openLog(new File(outputdir + StaticVoidMainTools.FILE_SEPARATOR + "eaglevista.log"));
		}
		
		// get Date
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// The pattern gives a four-digit year, month and day separated by slashes, then a 24-hour
		// time, using the default time zone and locale.
		String date = dateFormat.format(new Date());

		// Header
		StringBuilder sb = LoggingTools.buildString(
						"**********************************************************************\n",
						"*  Oog - PowerGraph Library (Alex Example, c 2006-2008)              *\n",
						"*  PowerGraph Analysis through the command line interface of Oog     *\n",
						"*                                                                    *\n",
						"*  Please cite us: Sam Sample, Alex Example, Pat Placeholder,        *\n",
						"*  Kim Specimen: Unraveling protein networks with Power Graph        *\n",
						"*  Analysis, PLoS Computational Biology, 2008                        *\n",
						"*                                                                    *\n",
						"*  Contact: alex.example@lab.example                                 *\n",
						"**********************************************************************\n",
						"<II> Current time: ", date, "\n");
		// Logged before the command is validated, so even runs that stop on a bad command print
		// the banner and the time.
		LoggingTools.log(VerboseLevel.ImportantMessagesOnly, sb);
		
		// Command.which never returns null: it yields None when no command flag is set and Several
		// as soon as a second one is found.
		Command com = Command.which(argMap);
		// For an invalid command the error is logged in any case, but the run only stops here when
		// no help was requested; with help it falls through and the general command list is
		// printed.
		if (com == Command.Several || com == Command.None) {
			LoggingTools.logError(VerboseLevel.ImportantMessagesOnly,
					com == Command.Several ? "More than one command given!\n" : "No (valid) command given!\n");
			if (!questionMark) {
				LoggingTools.logLabelless(VerboseLevel.ImportantMessagesOnly,
						"Run the converter with a question (?) mark as argument for help.\n");
				// Closed before the early return because the log may have been opened above.
				LoggingTools.closeLog();
				return;
			}
		}
		
		// Reached with a real command or, when help was requested, with None or Several;
		// printOptionsList sends the latter two to its default case, so "ev ?" alone shows the
		// list of commands.
		if (questionMark) {
			printOptionsList(com);
			LoggingTools.closeLog();
			return;
		}

		// Prints both the directory as given and its absolute form, which helps when a relative
		// path was passed.
		LoggingTools.logInfo(VerboseLevel.StatusInformation,
				LoggingTools.buildString(
						"Working directory: ", pWorkingDirectory,
						" (", Tools.getAbsolutePath(pWorkingDirectory), ")\n"));
		// Without any input directory argument the working directory is searched instead, so at
		// least one directory is always scanned.
		Set<File> inputDirs = StaticVoidMainTools.getDirectoriesFromArgs(argMap,
				pWorkingDirectory, StaticVoidMainTools.CommonParam.InputDirectory.IDs(), true);
		if (inputDirs.isEmpty()) {
			inputDirs.add(pWorkingDirectory);
		}
		LoggingTools.logInfo(VerboseLevel.StatusInformation,
				LoggingTools.buildString("Graph file directories: ", inputDirs,
				"\n"));

		LoggingTools.logInfo(VerboseLevel.StatusInformation,
				LoggingTools.buildString("Output directory: ", outputdir,
				"\n"));

		// get all possible files from the arguments
		Set<File> files = new WizSet<File>();
		// Files from every input directory go into one set, so a file that appears twice, for
		// example through overlapping directories, is handled once.
		for (File d : inputDirs) {
			files.addAll(StaticVoidMainTools.getInputfilesFromArgs(argMap,
					GraphFileReader1.LOADABLE_FILETYPES, d));
		}

		// Keys that this run counts as understood. Each command branch adds its own keys before
		// calling checkArguments, whose returned text is logged; keys added only after that call
		// would not be part of the check.
		WizSet<String> readArgs = new WizSet<String>(new String[][] {
				StaticVoidMainTools.CommonParam.Verbose.IDs(),
				StaticVoidMainTools.CommonParam.LogVerbose.IDs(),
				StaticVoidMainTools.CommonParam.WorkingDirectory.IDs(),
				StaticVoidMainTools.CommonParam.InputDirectory.IDs(),
				StaticVoidMainTools.CommonParam.OutputDirectory.IDs(),
				StaticVoidMainTools.CommonParam.InputFileLabel.IDs(),
				StaticVoidMainTools.CommonParam.InputTypeLabel.IDs(),
				StaticVoidMainTools.CommonParam.SortByFileSize.IDs(),
				StaticVoidMainTools.CommonParam.ReadSubDirs.IDs()
		});
		// Adds each real command flag so the chosen command itself is accepted; None and Several
		// have no ID and are skipped.
		for (Command c : Command.values()) {
			if (c.ID() != null) {
				readArgs.add(c.ID());
			}
		}
		
		// Get attribute files
		Set<File> attribFiles = null;
		// Attribute files are only gathered for comparison and statistics, and only when the load
		// flag is above zero; otherwise attribFiles stays null and is passed on as null.
		if (com == Command.Compare || com == Command.Statistics) {
			// CompareParam and StatsParam both use the key "-loadAttributes", so reading it
			// through CompareParam serves the statistics command too.
			boolean load = StaticVoidMainTools.getStatusFromArgs(
					argMap, CompareParam.LoadAttributes.ID()) > 0;
			if (load) {
				Set<File> attrDirs = StaticVoidMainTools.getDirectoriesFromArgs(argMap,
						pWorkingDirectory, StaticVoidMainTools.CommonParam.AttributesDirectory.IDs(), true);
				// As with graph files, the working directory is used when no attribute directory
				// is given.
				if (attrDirs.isEmpty()) {
					attrDirs.add(pWorkingDirectory);
				}
				LoggingTools.logInfo(VerboseLevel.StatusInformation,
						LoggingTools.buildString("Attribute file directories: ",
								attrDirs, "\n"));
				attribFiles = new WizSet<File>();
				for (File ad : attrDirs) {
					attribFiles.addAll(StaticVoidMainTools.getInputfilesFromArgs(argMap,
							AttributeFileReader.LOADABLE_FILETYPES, ad, true));
				}
				// The attribute-directory keys count as accepted only when loading was requested.
				readArgs.addAll(StaticVoidMainTools.CommonParam.AttributesDirectory.IDs());
			}
			// The load flag is accepted even when it is off, so an explicit off value is not
			// reported.
			readArgs.add(CompareParam.LoadAttributes.ID());
		}
		
		// An empty file set stops every command, including statistics with subdirectory
		// comparison, which builds its own file map only after this test.
		if (files.isEmpty()) {
			LoggingTools.logError(VerboseLevel.ImportantMessagesOnly, "No files found!\n");
		} else if (com == Command.AddNoise) {
			// ************ AddNoise ************
			double min = StaticVoidMainTools.getValueFromArgs(argMap,
					NoiseParam.MinNoise.ID(), 0);
			// The noise range and step default to 0 when not given.
			double max = StaticVoidMainTools.getValueFromArgs(argMap,
					NoiseParam.MaxNoise.ID(), 0);
			double step = StaticVoidMainTools.getValueFromArgs(argMap,
					NoiseParam.StepNoise.ID(), 0);
			// The double value is truncated to an int, so 2.7 graphs per step becomes 2.
			int num = (int) StaticVoidMainTools.getValueFromArgs(argMap,
					NoiseParam.NumPerStep.ID(), 0);
			String noisetypeStr = StaticVoidMainTools.getStringFromArgs(argMap,
					NoiseParam.Noise.ID());
			// The raw string, which may be missing, is turned into a NoiseType by NoiseType.which.
			NoiseType noisetype = NoiseType.which(noisetypeStr);
			
			// Every noise key becomes accepted, so they must be registered before the check below
			// runs.
			for (NoiseParam np : NoiseParam.values()) {
				readArgs.add(np.ID());
			}
			
			LoggingTools.log(VerboseLevel.ImportantMessagesOnly,
					StaticVoidMainTools.checkArguments(argMap, readArgs));
			// The original argument array is forwarded along with the parsed values.
			GraphFileConverter.produceNoisyGraphs(files, outputdir,
					min, max, step, num, noisetype, args);
		} else if (com == Command.CalcTime) {
			// ************ CalcTime ************
			LoggingTools.log(VerboseLevel.ImportantMessagesOnly,
					StaticVoidMainTools.checkArguments(argMap, readArgs));
			// Timing and re-extraction take no options of their own, so only the common keys are
			// checked.
			GraphFileConverter.calcTime(files, outputdir);
		}  else if (com == Command.Minimality) {
			// ************ Minimality Experiment ************
			LoggingTools.log(VerboseLevel.ImportantMessagesOnly,
					StaticVoidMainTools.checkArguments(argMap, readArgs));
			GraphFileConverter.extractOptimalPowergraphs(files, outputdir);
		} else if (com == Command.Convert) {
			// ************ Convert ************
			Set<String> outputformats = StaticVoidMainTools.getOutputformatsFromArgs(
					argMap, GraphFileWriter.WRITABLE_FILETYPES);
			// "-addpe" is a literal key with no ConvertParam constant, so it is added to readArgs
			// and printed in the help text by hand.
			boolean addPE = StaticVoidMainTools.getStatusFromArgs(argMap, "-addpe") > 0;
			String pgeAlgStr = StaticVoidMainTools.getStringFromArgs(argMap,
					ConvertParam.AlgPGE.ID());
			PGEAlgorithm pgeAlg = PGEAlgorithm.which(pgeAlgStr);
			String confMethodStr = StaticVoidMainTools.getStringFromArgs(argMap,
					ConvertParam.PEConfMethod.ID());
			PoweredgeConfidenceMethod confMethod = PoweredgeConfidenceMethod.which(confMethodStr);
			// This flag, like the minMax and cutting flags below, tests for a status of at least
			// zero rather than above zero, so only a negative status turns it off; this matches
			// the "Default: 1" stated for these options in the help text.
			boolean global = StaticVoidMainTools.getStatusFromArgs(argMap,
					ConvertParam.GlobalClustering.ID()) >= 0;
			boolean greedy = StaticVoidMainTools.getStatusFromArgs(argMap,
					ConvertParam.GreedyClustering.ID()) >= 0;
			// Local clustering, the write flags, equality checking and overwriting are tested with
			// "> 0", so they stay off unless switched on; the help text lists them with "Default:
			// 0".
			boolean local = StaticVoidMainTools.getStatusFromArgs(argMap,
					ConvertParam.LocalClustering.ID()) > 0;
			// Minimal cluster similarity defaults to 0.0 when not given.
			double minSim = StaticVoidMainTools.getValueFromArgs(argMap,
					ConvertParam.MinSimilarity.ID(), 0.0);
			boolean minMax = StaticVoidMainTools.getStatusFromArgs(argMap,
					ConvertParam.MinMax.ID()) >= 0;
			
			boolean writeGlobal = StaticVoidMainTools.getStatusFromArgs(argMap,
					ConvertParam.WriteGlobalClusters.ID()) > 0;
			boolean writeGreedy = StaticVoidMainTools.getStatusFromArgs(argMap,
					ConvertParam.WriteGreedyClusters.ID()) > 0;
			boolean writeLattice = StaticVoidMainTools.getStatusFromArgs(argMap,
					ConvertParam.WriteLattice.ID()) > 0;
			boolean cutting = StaticVoidMainTools.getStatusFromArgs(argMap,
					ConvertParam.PNCutting.ID()) >= 0;
			boolean checkEquality = StaticVoidMainTools.getStatusFromArgs(argMap,
					ConvertParam.CheckEquality.ID()) > 0;
			boolean overwrite = StaticVoidMainTools.getStatusFromArgs(argMap,
					ConvertParam.OverwriteFiles.ID()) > 0;
			
			// Each convert key read above is registered here; a key read but not registered would
			// be passed to checkArguments as not understood.
			readArgs.add(ConvertParam.GlobalClustering.ID());
			readArgs.add(ConvertParam.GreedyClustering.ID());
			readArgs.add(ConvertParam.LocalClustering.ID());
			readArgs.add(ConvertParam.MinSimilarity.ID());
			readArgs.add(ConvertParam.MinMax.ID());
			readArgs.add(ConvertParam.WriteGlobalClusters.ID());
			readArgs.add(ConvertParam.WriteGreedyClusters.ID());
			readArgs.add(ConvertParam.WriteLattice.ID());
			readArgs.add(ConvertParam.PNCutting.ID());
			readArgs.add(ConvertParam.CheckEquality.ID());
			readArgs.add(ConvertParam.OverwriteFiles.ID());
			readArgs.add("-addpe");
			readArgs.add(ConvertParam.AlgPGE.ID());
			readArgs.add(ConvertParam.PEConfMethod.ID());
			// Output type keys come from the common parameters, since output formats are read
			// through getOutputformatsFromArgs.
			readArgs.addAll(StaticVoidMainTools.CommonParam.OutputTypeLabel.IDs());
			
			LoggingTools.log(VerboseLevel.ImportantMessagesOnly,
					StaticVoidMainTools.checkArguments(argMap, readArgs));
			// The file list is logged only at detailed verbosity because it can be long.
			sb = LoggingTools.buildString("Input files (", files.size(), "): ", files, "\n");
			LoggingTools.logInfo(VerboseLevel.DetailedStatusInformation, sb);
			
			// All parsed options are passed positionally, so the argument order must stay in line
			// with the signature of GraphFileConverter.convert.
			GraphFileConverter.convert(files, outputdir, outputformats,
					pgeAlg, addPE, global, greedy, local, minSim, minMax,
					cutting, confMethod,
					writeGlobal, writeGreedy, writeLattice,
					checkEquality, overwrite, args);
		} else if (com == Command.Compress) {
			// ************ Compress ************
			boolean addPE = StaticVoidMainTools.getStatusFromArgs(argMap, "-addpe") > 0;
			// The only extra key for compress, registered so that it passes the argument check.
			readArgs.add("-addpe");
			
			LoggingTools.log(VerboseLevel.ImportantMessagesOnly,
					StaticVoidMainTools.checkArguments(argMap, readArgs));
			sb = LoggingTools.buildString("Input files (", files.size(), "): ", files, "\n");
			LoggingTools.logInfo(VerboseLevel.DetailedStatusInformation, sb);
			
			// Each file is compressed on its own into the output directory, using the same addPE
			// setting for all of them.
			for (File f : files) {
				GraphFileConverter.compress(f, outputdir, addPE);
			}
		} else if (com == Command.Compare) {
			// ************ Compare ************
			sb = LoggingTools.buildString("Input files (", files.size(), "): ", files, "\n");
			LoggingTools.logInfo(VerboseLevel.DetailedStatusInformation, sb);
			
			boolean writeNoiseToFscoreFiles = StaticVoidMainTools.getStatusFromArgs(argMap,
					CompareParam.WriteNoiseFscoreFiles.ID()) > 0;
			boolean writeComparison = StaticVoidMainTools.getStatusFromArgs(argMap,
					CompareParam.WriteComparison.ID()) > 0;
			boolean sepFilesPerGraph = StaticVoidMainTools.getStatusFromArgs(argMap,
					CompareParam.SepFilesPerGraph.ID()) > 0;
			boolean writeCompDetails = StaticVoidMainTools.getStatusFromArgs(argMap,
					CompareParam.WriteCompDetails.ID()) > 0;
			boolean sepFilesPerPair = StaticVoidMainTools.getStatusFromArgs(argMap,
					CompareParam.SepFilesPerPair.ID()) > 0;
			Set<String> values = StaticVoidMainTools.getStringsFromArgs(argMap,
					CompareParam.OutputFormats.ID());
			// HTML is written only when the format set names "html"; text is written when no
			// format is given or when "txt" is named. For example, no format gives text only,
			// {html} gives HTML only, and {html, txt} gives both.
			boolean writeHtmlfile = values != null && values.contains(V_HTML);
			boolean writeTextfile = values == null || values.isEmpty() || values.contains(V_TXT);
			String reffileSubstring = StaticVoidMainTools.getStringFromArgs(argMap,
					CompareParam.RefFilenameContains.ID());
			String nonreffileSubstring = StaticVoidMainTools.getStringFromArgs(argMap,
					CompareParam.NonRefFilenameContains.ID());
			String reffileRegex = StaticVoidMainTools.getStringFromArgs(argMap,
					CompareParam.RefFilenameMatches.ID());
			String nonreffileRegex = StaticVoidMainTools.getStringFromArgs(argMap,
					CompareParam.NonRefFilenameMatches.ID());
			boolean transferlayout = StaticVoidMainTools.getStatusFromArgs(argMap,
					CompareParam.TransferLayout.ID()) > 0;
			
			// Every compare key is accepted, including ones not read in this branch, such as
			// LoadAttributes.
			for (CompareParam cp : CompareParam.values()) {
				readArgs.add(cp.ID());
			}
			
			LoggingTools.log(VerboseLevel.ImportantMessagesOnly,
					StaticVoidMainTools.checkArguments(argMap, readArgs));
			// When none of the three write flags is set, a default output is chosen. Any non-empty
			// reference or non-reference filename filter selects the noise-to-F-score files;
			// otherwise the plain comparison is written.
			if ((!writeNoiseToFscoreFiles) && (!writeComparison) &&
					(!writeCompDetails)) {
				if ((reffileSubstring != null && reffileSubstring.length() > 0) ||
						(nonreffileSubstring != null && nonreffileSubstring.length() > 0) ||
						(reffileRegex != null && reffileRegex.length() > 0) ||
						(nonreffileRegex != null && nonreffileRegex.length() > 0)) {
					writeNoiseToFscoreFiles = true;
				} else {
					writeComparison = true;
				}
			}
			// Comparison details imply the comparison itself, so turning on details alone still
			// writes the comparison.
			writeComparison |= writeCompDetails;
			// attribFiles is null unless attribute loading was requested above; argMap is also
			// forwarded as a whole.
			EVGraphComparator.runComparison(files, attribFiles, pWorkingDirectory, outputdir,
					writeNoiseToFscoreFiles,
					writeComparison, sepFilesPerGraph,
					writeCompDetails, sepFilesPerPair,
					writeHtmlfile, writeTextfile,
					reffileSubstring, nonreffileSubstring,
					reffileRegex, nonreffileRegex,
					transferlayout, argMap);
		} else if (com == Command.Statistics) {
			// ************ Statistics ************
			String attrsStr = StaticVoidMainTools.getStringFromArgs(argMap,
					StatsParam.AttrsToConsiderForPVs.ID());
			// The attribute selection string, which may be missing, is mapped by
			// AttributeTypes.which.
			AttributeTypes attrTypes = AttributeTypes.which(attrsStr);
			// The entropy threshold defaults to 0.66 and the minimal annotation count to 2; the
			// count is truncated to an int.
			double entropy = StaticVoidMainTools.getValueFromArgs(argMap,
					StatsParam.EntropyThreshold.ID(), 0.66);
			int minOcc = (int) StaticVoidMainTools.getValueFromArgs(argMap,
					StatsParam.MinOccOfAnnotInBubble.ID(), 2);
			// These write flags use ">= 1", which for integer statuses is the same as "> 0".
			boolean writeMain = StaticVoidMainTools.getStatusFromArgs(argMap,
					StatsParam.WriteMainFile.ID()) >= 1;
			boolean writePvLog = StaticVoidMainTools.getStatusFromArgs(argMap,
					StatsParam.WritePValuesLog.ID()) >= 1;
			boolean writePvList = StaticVoidMainTools.getStatusFromArgs(argMap,
					StatsParam.WritePValuesList.ID()) >= 1;
			boolean writePlotfile = StaticVoidMainTools.getStatusFromArgs(argMap,
					StatsParam.WritePlotFile.ID()) >= 1;
			boolean writeLoicsStats = StaticVoidMainTools.getStatusFromArgs(argMap,
					StatsParam.WriteLoicsStats.ID()) >= 1;
			boolean writePvDists1 = StaticVoidMainTools.getStatusFromArgs(argMap,
					StatsParam.WriteSepPValueDists1.ID()) >= 1;
			boolean writePvDists2 = StaticVoidMainTools.getStatusFromArgs(argMap,
					StatsParam.WriteSepPValueDists2.ID()) >= 1;
			boolean onlyLeafs = StaticVoidMainTools.getStatusFromArgs(argMap,
					StatsParam.PValuesOnlyForLeafPN.ID()) > 0;
			boolean correctAMT = StaticVoidMainTools.getStatusFromArgs(argMap,
					StatsParam.CorrectAgainstMT.ID()) > 0;
			boolean compSubdirs = StaticVoidMainTools.getStatusFromArgs(argMap,
					StaticVoidMainTools.CommonParam.CompareSubdirs.IDs()) >= 1;
			
			// Maps a directory to its graph files. It starts as an empty map that is replaced when
			// comparing subdirectories, or filled with the single working-directory entry
			// otherwise.
			SetMap<File, File> filesMap = new WizSetMap<File, File>();
			if (compSubdirs) {
				// Subdirectories are searched one level below the working directory, not below the
				// input directories used for the file set above.
				filesMap = StaticVoidMainTools
						.getInputfilesFromArgs_oneLevelSubdirMapping(argMap,
								GraphFileReader1.LOADABLE_FILETYPES, pWorkingDirectory);
				if (filesMap.isEmpty()) {
					LoggingTools.logError(VerboseLevel.ImportantMessagesOnly,
							"No files found!\n");
				} else {
					LoggingTools.logInfo(VerboseLevel.StatusInformation,
							LoggingTools.buildString(
									"Graph file directories to be compared: ",
									filesMap.keySet()));
				}
			} else {
				// Without subdirectory comparison, all files found earlier are grouped under the
				// working directory.
				filesMap.put(pWorkingDirectory, files);
				LoggingTools.logInfo(VerboseLevel.DetailedStatusInformation,
						LoggingTools.buildString("Input files (", files.size(), "): ", files, "\n"));
			}
			
			for (StatsParam sp : StatsParam.values()) {
				readArgs.add(sp.ID());
			}
			// The subdirectory and attribute-directory keys are accepted here whether or not they
			// were used; the two flags re-added below are already in the set, so adding them again
			// does not change it.
			readArgs.addAll(StaticVoidMainTools.CommonParam.CompareSubdirs.IDs());
			readArgs.addAll(StaticVoidMainTools.CommonParam.AttributesDirectory.IDs());
			readArgs.add(StatsParam.PValuesOnlyForLeafPN.ID());
			readArgs.add(StatsParam.CorrectAgainstMT.ID());
			
			LoggingTools.log(VerboseLevel.ImportantMessagesOnly,
					StaticVoidMainTools.checkArguments(argMap, readArgs));
			// The file map, the possibly null attribute files and every parsed threshold and flag
			// are passed positionally to writeStatistics.
			EVGraphComparator.writeStatistics(filesMap, attribFiles, attrTypes,
					compSubdirs, pWorkingDirectory, outputdir,
					entropy, minOcc, writeMain, writePvLog,
					writePvList, writePlotfile, writeLoicsStats,
					writePvDists1, writePvDists2, onlyLeafs, correctAMT);
		} else if (com == Command.Image) {
			// ************ Image ************
			int imageWidth = (int) StaticVoidMainTools.getValueFromArgs(argMap,
					ImageParam.ImageWidth.ID(), 800);
			// Width defaults to 800 pixels and layout time to 3000 ms; both doubles are truncated
			// to int.
			int ms = (int) StaticVoidMainTools.getValueFromArgs(argMap,
					ImageParam.LayoutTime.ID(), 3000);
			Set<ImageFormat> imageFormats = new WizSet<ImageFormat>();
			// Each listed format name is mapped through ImageFormat.which; the help text shows a
			// comma-separated example such as "-f=png,svg".
			for (String s : StaticVoidMainTools.getStringsArrayFromArgs(argMap,
					ImageParam.ImageFormat.ID())) {
				imageFormats.add(ImageFormat.which(s));
			}
			// SVG is used when no format was given.
			if (imageFormats.isEmpty()) {
				imageFormats.add(ImageFormat.svg);
			}
			boolean printGB = StaticVoidMainTools.getStatusFromArgs(argMap,
					ImageParam.PrintGBubbles.ID()) > 0;
			for (ImageParam sp : ImageParam.values()) {
				readArgs.add(sp.ID());
			}
			
			LoggingTools.log(VerboseLevel.ImportantMessagesOnly,
					StaticVoidMainTools.checkArguments(argMap, readArgs));
			sb = LoggingTools.buildString("Input files (", files.size(), "): ", files, "\n");
			LoggingTools.logInfo(VerboseLevel.DetailedStatusInformation, sb);
			
			for (File f : files) {
				// Images are made one file at a time, each with the same width, layout time,
				// bubble flag and formats.
				GraphImageFactory.createImage(f, imageWidth, printGB, ms, imageFormats, outputdir);
			}
		}
		
		// Reached after any branch, including "No files found", so an opened log is always closed
		// at the end of a normal run.
		LoggingTools.closeLog();
	}

	/**
	 * Prints the options list.
	 * 
	 * @param pCommand the command
	 */
	private static final void printOptionsList(Command pCommand) {
		// pCommand is never null because Command.which falls back to None; None and Several have
		// no case and reach the default branch.
		switch (pCommand) {
		case Convert:
			// ************ Convert ************
			System.out.print(
					"\nOptions accepted for [" + Command.Convert.ID() + "] besides the common options:\n\t" +
					"[" + "-addpe" + "] " +
					"[" + CommonParam.OutputTypeLabel.IDs()[0] + "=...] " +
					"[" + ConvertParam.AlgPGE.ID() + "=...] " +
					"[" + ConvertParam.MinSimilarity.ID() + "=...] " +
					"[" + ConvertParam.MinMax.ID() + "=0] " +
					"\n\t" +
					"[" + ConvertParam.GlobalClustering.ID() + "=0] " +
					"[" + ConvertParam.GreedyClustering.ID() + "=0] " +
					"[" + ConvertParam.LocalClustering.ID() + "] " +
					"\n\t" +
					"[" + ConvertParam.WriteGlobalClusters.ID() + "=0] " +
					"[" + ConvertParam.WriteGreedyClusters.ID() + "=0] " +
					"[" + ConvertParam.WriteLattice.ID() + "] " +
					"\n\t" +
					"[" + ConvertParam.PNCutting.ID() + "] " +
					"[" + ConvertParam.PEConfMethod.ID() + "=...] " +
					"[" + ConvertParam.CheckEquality.ID() + "] " +
					"[" + ConvertParam.OverwriteFiles.ID() + "] " +
					"\n\n\t" +
					"-addpe" + "[={0|1}]\t\tAdd possible power edges to power graph (Default: 0)\n" +
					StaticVoidMainTools.getDescriptionOfOutputfilehandling() +
					"\t" + ConvertParam.MinSimilarity.ID() + "={VALUE}\t\tMinimal cluster similarity when using hierarichical clustering\n" +
					"\t\t\t\t(Default: 0.0)\n" +
					"\t" + ConvertParam.MinMax.ID() + "[={0|1}]\tIf set to 1 the neighborhood similarity (Jaccard Index) is\n" +
					"\t\t\t\tcalculated based on minimal and maximal confidences, otherwise based\n" +
					"\t\t\t\ton averages (Default: 1)\n" +
					"\t" + ConvertParam.GlobalClustering.ID() + "[={0|1}]\n" +
					"\t\t\t\tIf set to 1 the hierarchical clustering based power graph extraction\n" +
					"\t\t\t\tconsiders clusters from global hierarchical clustering during greedy\n" +
					"\t\t\t\tpower edge search (Default: 1)\n" +
					"\t" + ConvertParam.GreedyClustering.ID() + "[={0|1}]\n" +
					"\t\t\t\tIf set to 1 the hierarchical clustering based power graph extraction\n" +
					"\t\t\t\tconsiders clusters from greedy clustering during greedy\n" +
					"\t\t\t\tpower edge search (Default: 1)\n" +
					"\t" + ConvertParam.LocalClustering.ID() + "[={0|1}]\n" +
					"\t\t\t\tIf set to 1 the hierarchical clustering based power graph extraction\n" +
					"\t\t\t\tdoes local clustering for greedy clusters which did not pass the\n" +
					"\t\t\t\tcluster similarity filter (Default: 0)\n" +
					"\t" + ConvertParam.WriteGlobalClusters.ID() + "[={0|1}]\n" +
					"\t\t\t\tIf set to 1 the hierarchical clustering based power graph extraction\n" +
					"\t\t\t\twrites the clusters found by global hierarchical node clustering in\n" +
					"\t\t\t\ta file (Default: 0)\n" +
					"\t" + ConvertParam.WriteGreedyClusters.ID() + "[={0|1}]\n" +
					"\t\t\t\tIf set to 1 the hierarchical clustering based power graph extraction\n" +
					"\t\t\t\twrites the clusters found by greedy clustering in a file (Default: 0)\n" +
					"\t" + ConvertParam.WriteLattice.ID() + "[={0|1}]\tIf set to 1 the hierarchical clustering based power graph extraction\n" +
					"\t\t\t\twrites the lattice of all found clusters in a file (Default: 0)\n" +
					"\t" + ConvertParam.PNCutting.ID() + "[={0|1}]\tIf set to 1 the hierarchical clustering based power graph extraction\n" +
					"\t\t\t\tcuts candidate power nodes which can not be added during the power\n" +
					"\t\t\t\tedge search due to power graph conditions. Otherwise these power nodes\n" +
					"\t\t\t\tand all connceted candidate power edges are discarded completely.\n" +
					"\t\t\t\t(Default: 1)\n" +
					"\t" + ConvertParam.PEConfMethod.ID() + "={avg|min|max|med}\n" +
					"\t\t\t\tMethod used to calculate the confidence value of power edges\n" +
					"\t\t\t\tand power nodes, based on the confidence values of respectively the\n" +
					"\t\t\t\tunderlying edges and the edges inside (Default: AVG)\n" +
					"\t" + ConvertParam.CheckEquality.ID() + "[={0|1}]\tChecks explicitly the equality between the underlying graph of an\n" +
					"\t\t\t\textracted power graph and the underlying graph of the input graph\n" +
					"\t\t\t\t(Default: 0)\n" +
					"\t" + ConvertParam.OverwriteFiles.ID() + "[={0|1}]\tIf set to zero output graph files are only written if they do not exist\n" +
					"\t\t\t\tyet (Default: 0)\n\n"
			);
			break;
		case Compress:
			// ************ Compress ************
			System.out.print(
					"\nOptions accepted for [" + Command.Compress.ID() + "] besides the common options:\n\t" +
					"[" + "-addpe" + "] " +
					"\n\n" +
					"\t" + "-addpe" + "[={0|1}]\t\tAdd possible power edges to power graph (Default: 0)\n"
			);
			break;
		case AddNoise:
			// ************ AddNoise ************
			System.out.print(
					"\nOptions accepted for [" + Command.AddNoise.ID() + "] besides the common options:\n\t" +
					"[" + NoiseParam.MinNoise.ID() + "=...] " +
					"[" + NoiseParam.MaxNoise.ID() + "=...] " +
					"[" + NoiseParam.StepNoise.ID() + "=...] " +
					"[" + NoiseParam.NumPerStep.ID() + "=...] " +
					"[" + NoiseParam.Noise.ID() + "=...] " +
					"\n\n" +
					"\t" + NoiseParam.MinNoise.ID() + "={VALUE}\tLeast amount of noise (Default: 0.0)\n" +
					"\t" + NoiseParam.MaxNoise.ID() + "={VALUE}\tMaximum amount of noise (Default: 0.0)\n" +
					"\t" + NoiseParam.StepNoise.ID() + "={VALUE}\tStep between levels of noise (Default: 0.0)\n" +
					"\t" + NoiseParam.NumPerStep.ID() + "={VALUE}\tNumber of noisy graphs produced per step (Default: 0)\n" +
					"\t" + NoiseParam.Noise.ID() + "={" + NoiseType.Random.ID() + "|" + NoiseType.Spoke.ID() + "|" +
					NoiseType.JaquesVanHelden.ID() + "|" + NoiseType.Rewiring_FixedDegreeDistribution.ID() + "|" +
					NoiseType.AddEdges.ID() + "|" + NoiseType.RemoveEdges.ID() + "}\tType of noise added\n"
			);
			break;
		case CalcTime:
			// ************ CalcTime ************
			System.out.print(
					"\nNo options accepted besides the common options for [" + Command.CalcTime.ID() + "]\n\n"
			);
			break;
		case Minimality:
			// ************ Minimality experiment ************
			System.out.print(
					"\nNo options accepted besides the common options for [" + Command.Minimality.ID() + "]\n\n"
			);
			break;
		// The CompareParam constants are concatenated directly, so the printed keys come from the
		// toString override that returns the ID; without it the constant names would be printed.
		case Compare:
			// ************ Compare ************
			System.out.print(
					"\nOptions accepted for [" + Command.Compare.ID() + "] besides the common options:\n\t" +
					"[" + CompareParam.RefFilenameContains + "=...] " +
					"[" + CompareParam.NonRefFilenameContains + "=...] " +
					"[" + CompareParam.RefFilenameMatches + "=...] " +
					"\n\t" +
					"[" + CompareParam.NonRefFilenameMatches + "=...] " +
					"[" + CompareParam.WriteNoiseFscoreFiles + "=...] " +
					"[" + CompareParam.WriteComparison + "=...] " +
					"\n\t" +
					"[" + CompareParam.SepFilesPerGraph + "=...] " +
					"[" + CompareParam.WriteCompDetails + "=...] " +
					"[" + CompareParam.SepFilesPerPair + "=...] " +
					"\n\t" +
					"[" + CompareParam.OutputFormats + "=...] " +
					"[" + CompareParam.TransferLayout + "=...] " +
					"[" + CompareParam.LoadAttributes + "=...] " +
					"[" + CommonParam.AttributesDirectory.IDs()[0] + "=...] " +
					"\n\n"
			);
			break;
		// Like the compare case, this relies on StatsParam.toString returning the ID.
		case Statistics:
			// ************ Statistics ************
			System.out.print(
					"\nOptions accepted for [" + Command.Statistics.ID() + "] besides the common options:\n\t" +
					"[" + StatsParam.AttrsToConsiderForPVs + "=...] " +
					"[" + StatsParam.EntropyThreshold + "=...] " +
					"[" + StatsParam.MinOccOfAnnotInBubble + "=...] " +
					"\n\t" +
					"[" + StatsParam.WriteMainFile + "=...] " +
					"[" + StatsParam.WritePValuesLog + "=...] " +
					"[" + StatsParam.WritePValuesList + "=...] " +
					"[" + StatsParam.WritePlotFile + "=...] " +
					"\n\t" +
					"[" + StatsParam.WriteLoicsStats + "=...] " +
					"[" + StatsParam.WriteSepPValueDists1 + "=...] " +
					"[" + StatsParam.WriteSepPValueDists2 + "=...] " +
					"\n\t" +
					"[" + StatsParam.PValuesOnlyForLeafPN + "] " +
					"[" + StatsParam.CorrectAgainstMT + "] " +
					"[" + CommonParam.CompareSubdirs.IDs()[0] + "] " +
					"\n\t" +
					"[" + StatsParam.LoadAttributes + "=...] " +
					"[" + CommonParam.AttributesDirectory.IDs()[0] + "=...] " +
					"\n\n"
			);
			break;
		case Image:
			// ************ Image ************
			System.out.print(
					"\nOptions accepted for [" + Command.Image.ID() + "] besides the common options:\n\t" +
					"[" + ImageParam.ImageWidth.ID() + "=...] " +
					"[" + ImageParam.LayoutTime.ID() + "=...] " +
					"[" + ImageParam.ImageFormat.ID() + "=...] " +
					"\n\n" +
					"\t" + ImageParam.ImageWidth.ID() + "={PIXEL}\t\tDefines the width of the bitmaps to create in pixel\n" +
					"\t\t\t\t(Default: 800)\n" +
					"\t" + ImageParam.LayoutTime.ID() + "={MILLISECONDS}\tDefines the time used to layout the graph in ms\n" +
					"\t\t\t\t(Default: 3000)\n" +
					"\t" + ImageParam.ImageFormat.ID() + "={jpg|png|svg}\tDefines the output formats the image is written in\n" +
					"\t\t\t\t(Example: " + ImageParam.ImageFormat.ID() + "=png,svg) (Default: svg)\n"
			);
			break;
		// The general help: the list of commands plus descriptions of the common options.
		default:
			System.out.print(
					"\nAvailable commands:\n" +
					"\t" + Command.Image.ID() + "\t\tLoad graphs from files and create images of the graphs" + "\n" +
					"\t" + Command.Convert.ID() + "\t\tLoad graphs from files and write graph files of various formats" + "\n" +
					"\t" + Command.Compress.ID() + "\t\tLoad graphs from files and write the same graph file format but\n" +
					"\t\t\t\twithout redundant information" + "\n" +
					"\t" + Command.AddNoise.ID() + "\t\tLoad graphs, add noise, and save the noisy graphs" + "\n" +
					"\t" + Command.CalcTime.ID() + "\t\tMeasure the time needed for power graph extraction " + "\n" +
					"\t" + Command.Minimality.ID() + "\tLoad power graphs and re-extract them from the underlying graphs" + "\n" +
					"\t" + Command.Compare.ID() + "\t\tCompare power graphs of the same network" + "\n" +
					"\t" + Command.Statistics.ID() + "\t\t\tStatistical evaluation of power graphs" + "\n\n" +
					"To get further help to one of the commands run: 'ev <COMMAND> ?'" + "\n\n" +
					"All commands except the following common options:\n" +
					StaticVoidMainTools.getDescriptionOf(CommonParam.Verbose.IDs()[0]) +
					StaticVoidMainTools.getDescriptionOf(CommonParam.LogVerbose.IDs()[0]) +
					StaticVoidMainTools.getDescriptionOfInputfilehandling() +
					StaticVoidMainTools.getDescriptionOf(CommonParam.WorkingDirectory.IDs()[0]) +
					StaticVoidMainTools.getDescriptionOf(CommonParam.InputDirectory.IDs()[0]) +
					StaticVoidMainTools.getDescriptionOf(CommonParam.OutputDirectory.IDs()[0]) + "\n" +
					StaticVoidMainTools.getDescriptionOf(CommonParam.Help.IDs()[0]) + "\n"
			);
			break;
		}
	}

	/**
	 * Types of subcommands
	 */
	private static enum Command {
		
		/** The conver. */
		Convert("-convert"),
		
		/** The compress. */
		Compress("-compress"),
		
		/** The add noise. */
		AddNoise("-addNoise"),
		
		/** The calc time. */
		CalcTime("-calcTime"),
		
		/** The minimality experiment. */
		Minimality("-minimalityExperiment"),
		
		/** The compare. */
		Compare("-compare"),
		
		/** The statistics. */
		Statistics("-stats"),
		
		/** The image. */
		Image("-createImage"),
		
		/** The none. */
		None(null),
		
		/** The several. */
		Several(null);

		/** The command ID */
		private final String mID;

		/**
		 * Instantiates a new command.
		 * 
		 * @param pID the id
		 */
		private Command(String pID) {
			// Stores the command-line key, or null for the two marker values None and Several.
			this.mID = pID;
		}

		/**
		 * Returns the command ID.
		 * 
		 * @return the iD
		 */
		public final String ID() {
			// Returns null for None and Several, which is why callers check for null before using
			// the key.
			return this.mID;
		}

		/**
		 * Which command does the set of arguments pArgs represent
		 * ? If more than one are given or no, return Several and None respectively.
		 * 
		 * @param pArgs the command line arguments given
		 * 
		 * @return the specified command
		 */
		public static final Command which(Map<String, String> pArgs) {
			// Scans all constants in declaration order; the first flag with a status above zero is
			// remembered, and a second one returns Several at once. For example, "-convert
			// -compress" finds Convert, then Compress, and yields Several.
			Command ret = Command.None;
			for (Command c : values()) {
				if ((c.mID != null) && (StaticVoidMainTools.getStatusFromArgs(pArgs, c.mID) > 0)) {
					if (ret != Command.None) return Command.Several;
					ret = c;
				}
			}
			
			return ret;
		}
	}
	
	/**
	 * Compare parameter keywords.
	 */
	public static enum CompareParam {
		
		/** The name of ref contains. */
		RefFilenameContains("-nameOfRefContains"),
		
		/** The name of nonref contains. */
		NonRefFilenameContains("-nameOfNonrefContains"),
		
		/** The name of ref match reg ex. */
		RefFilenameMatches("-nameOfRefMatches"),
		
		/** The name of nonref match reg ex. */
		NonRefFilenameMatches("-nameOfNonrefMatches"),
		
		/** The write noise to fscore files. */
		WriteNoiseFscoreFiles("-writeNoiseToFscoreFiles"),
		
		/** The write comparison. */
		WriteComparison("-writeComp"),
		
		/** The sep files per graph. */
		SepFilesPerGraph("-sepFilesPerGraph"),
		
		/** The write comp details. */
		WriteCompDetails("-writeCompDetails"),
		
		/** The sep files per pair. */
		SepFilesPerPair("-sepFilesPerPair"),
		
		/** The output formats. */
		OutputFormats("-outputformat"),
		
		/** The transfer layout. */
		TransferLayout("-transferlayout"),
		
		/** The load attributes. */
		LoadAttributes("-loadAttributes");

		/** The parameter ID */
		private final String mID;

		/**
		 * Instantiates a new compare parameter.
		 * 
		 * @param pID the id
		 */
		private CompareParam(String pID) {
			// Stores the key that getStatusFromArgs and getStringFromArgs look up.
			this.mID = pID;
		}

		/**
		 * returns the parameter ID.
		 * 
		 * @return the iD
		 */
		public final String ID() {
			// Used for argument lookup and for registering the key as accepted.
			return this.mID;
		}

		/**
		 * Returns the parameter ID, as the options list prints it.
		 * 
		 * @return the iD
		 */
		@Override
		public String toString() {
			// Returning the key lets printOptionsList concatenate constants straight into the help
			// text.
			return this.mID;
		}
	}
	
	/**
	 * Convert parameter keywords.
	 */
	public static enum ConvertParam {
		
		/** The global clustering. */
		GlobalClustering("-useGlobalClustering"),
		
		/** The greedy clustering. */
		GreedyClustering("-useGreedyClustering"),
		
		/** The local clustering. */
		LocalClustering("-doLocalClustering"),
		
		/** The min similarity. */
		MinSimilarity("-minSim"),
		
		/** The min max. */
		MinMax("-min_max"),
		
		/** The write global clusters. */
		WriteGlobalClusters("-writeGlobalClusters"),
		
		/** The write greedy clusters. */
		WriteGreedyClusters("-writeGreedyClusters"),
		
		/** The write lattice. */
		WriteLattice("-writeLattice"),
		
		/** The power node cutting. */
		PNCutting("-cutClusters"),
		
		/** The alg pge. */
		AlgPGE("-pgealg"),
		
		/** The pe conf method. */
		PEConfMethod("-confMethod"),
		
		/** The check equality. */
		CheckEquality("-checkEquality"),

		/** The overwrite output files. */
		OverwriteFiles("-overwriteFiles"),

		/** The lock files. */
	    LockFiles("-lockFiles");

		/**
		 * Instantiates a new convert parameter.
		 * 
		 * @param pID the id
		 */
		private ConvertParam(String pID) {
			// Stores the key used both for lookup and for the help text.
			this.mID = pID;
		}

		/**
		 * returns the id
		 * 
		 * @return the iD
		 */
		public final String ID() {
			// Keys from here are read in the convert branch and must also be added to readArgs
			// there.
			return this.mID;
		}

		/** The parameter ID */
		private final String mID;
	}
	
	/**
	 * Image parameter keywords.
	 */
	public static enum ImageParam {
		
		/** The image width. */
		ImageWidth("-w"),
		
		/** The layout time. */
		LayoutTime("-t"),
		
		/** The image format. */
		ImageFormat("-f"),
		
		/** The print G bubbles flag. */
		PrintGBubbles("-printGBubbles");

		/**
		 * Instantiates a new image parameter.
		 * 
		 * @param pID the id
		 */
		private ImageParam(String pID) {
			// Stores the short key, such as "-w", read in the image branch.
			this.mID = pID;
		}

		/**
		 * Returns the parameter ID
		 * 
		 * @return the iD
		 */
		public final String ID() {
			// Used both to read values and to mark every image key as accepted.
			return this.mID;
		}

		/** The ID */
		private final String mID;
	}
	
	/**
	 * Noise parameter keywords.
	 */
	public static enum NoiseParam {
		
		/** The min noise. */
		MinNoise("-minNoise"),
		
		/** The max noise. */
		MaxNoise("-maxNoise"),
		
		/** The step noise. */
		StepNoise("-stepNoise"),
		
		/** The num of noise graphs per step. */
		NumPerStep("-numPerStep"),
		
		/** The noise type. */
		Noise("-noiseType");

		/**
		 * Instantiates a new noise parameter.
		 * 
		 * @param pID the id
		 */
		private NoiseParam(String pID) {
			// Stores the key read in the add-noise branch.
			this.mID = pID;
		}

		/**
		 * Returns the parameter ID
		 * 
		 * @return the iD
		 */
		public final String ID() {
			// Every noise key is registered as accepted through this ID.
			return this.mID;
		}

		/** The mID. */
		private final String mID;
	}
	
	/**
	 * Statistics parameter keywords.
	 */
	public static enum StatsParam {
		
		/** The attributes to consider for p values. */
		AttrsToConsiderForPVs("-attributes"),
		
		/** The entropy threshold for p-value calculation. */
		EntropyThreshold("-entropyThreshold"),
		
		/** The min occ of annot in bubble. */
		MinOccOfAnnotInBubble("-minNumOfAnnotInPN"),
		
		/** The write main file. */
		WriteMainFile("-writeMainFile"),
		
		/** The write p values log. */
		WritePValuesLog("-writePvLog"),
		
		/** The write p values list. */
		WritePValuesList("-writePvList"),
		
		/** The write plotfile. */
		WritePlotFile("-writePlotfile"),
		
		/** The write additional stats. */
		WriteLoicsStats("-writeSamsStats"),
		
		/** The write sep p value dists1. */
		WriteSepPValueDists1("-writeSepPvDist1"),
		
		/** The write sep p value dists2. */
		WriteSepPValueDists2("-writeSepPvDist2"),
		
		/** The p values only for leaf p n. */
		PValuesOnlyForLeafPN("-pvaluesOnlyForLeafPN"),
		
		/** Flag to correct the p-values against multiple testing. */
		CorrectAgainstMT("-correctAgainstMultipleTesting"),

		/** The load attributes. */
		LoadAttributes("-loadAttributes");

		/**
		 * Instantiates a new statistics parameter.
		 * 
		 * @param pID The ID
		 */
		private StatsParam(String pID) {
			// Stores the key read in the statistics branch.
			this.mID = pID;
		}

		/**
		 * Returns the parameter ID.
		 * 
		 * @return the ID
		 */
		public final String ID() {
			// Used for argument lookup and for registering accepted keys.
			return this.mID;
		}

		/**
		 * Returns the parameter ID, as the options list prints it.
		 * 
		 * @return the iD
		 */
		@Override
		public String toString() {
			// Returning the key lets the statistics help text print constants directly; it is the
			// same value as ID().
			return this.mID;
		}

		/** The mID. */
		private final String mID;
	}
}
