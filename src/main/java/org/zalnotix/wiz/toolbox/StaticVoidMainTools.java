/*
 * Turns command-line arguments into a label-to-value map and answers typed questions about it:
 * flags, numbers, strings, lists, verbosity levels, directories and input/output file sets.
 * getArguments builds the map first, and every other lookup reads from it. Lookups that take a
 * String[] try the aliases in order, and the first label present decides the answer. Input-file
 * and directory helpers resolve relative names against a working directory and scan it with
 * listFiles. The help-text builders describe the CommonParam labels. checkArguments relies on the
 * caller to collect the labels it has read, because no lookup here records reads.
 */
package org.zalnotix.wiz.toolbox;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javolution.util.FastSet;

import org.zalnotix.wiz.comparators.FilenameComparator;
import org.zalnotix.wiz.comparators.FilesizeComparator;
import org.zalnotix.wiz.io.LoggingTools;
import org.zalnotix.wiz.io.Tools;
import org.zalnotix.wiz.structures.SetMap;
import org.zalnotix.wiz.structures.WizMap;
import org.zalnotix.wiz.structures.WizSet;
import org.zalnotix.wiz.structures.WizSetMap;

public class StaticVoidMainTools {
	
	/**
	 * Each constant carries one or more accepted labels. IDs()[0] is the label printed in help
	 * text, and the String[] lookups accept any of the labels, trying them in the order listed.
	 */
	public static enum CommonParam{
		Help ("?", "help", "-?", "-help"),
		WorkingDirectory ("-workingdir"),
		InputDirectory ("-inputdir"),
		OutputDirectory ("-outputdir"),
		AttributesDirectory ("-attributedir"),
		InputTypeLabel ("-inputfiles"),
		InputFileLabel ("-inputfile"),
		SortByFileSize ("-sortbyfilesize"),
		OutputTypeLabel ("-output"),
		ReadSubDirs("-readsubdirs"),
		CompareSubdirs("-compsubdirs"),
		Verbose ("-v"),
		LogVerbose ("-vlog")
		;
		
		private final String[] mIDs;
		private CommonParam(String ... pIDs){
			this.mIDs = pIDs;
		}
		/**
		 * Hands out the constant's own array rather than a copy, so writing into it changes the
		 * accepted labels for every caller.
		 */
		public final String[] IDs(){
			return this.mIDs;
		}
	}
	
	/**
	 * The platform separator, used to join the working directory with a relative input file name
	 * before the path is cleaned up.
	 */
	public static final String FILE_SEPARATOR = System.getProperty("file.separator");
	
	/**
	 * Matches only the first ID of each parameter, so the alias "help" returns "" just like an
	 * unknown label. The tab counts line the descriptions up in columns.
	 */
	public static String getDescriptionOf(String pSettingLabel ){
		if(pSettingLabel.equals(CommonParam.Help.IDs()[0]))
			return "\t"+pSettingLabel+"\t\t\t"+"Prints this list\n";
		else if(pSettingLabel.equals(CommonParam.ReadSubDirs.IDs()[0]))
			return "\t"+pSettingLabel+"\t\t\t"+"Read also files in subdirectories\n";
		else if(pSettingLabel.equals(CommonParam.CompareSubdirs.IDs()[0]))
			return "\t"+pSettingLabel+"\t\t"+"Compare files between subdirectories\n";
		else if(pSettingLabel.equals(CommonParam.WorkingDirectory.IDs()[0]))
			return "\t"+pSettingLabel+"={VALUE}\t"+"Working directory (Default: .)\n";	
		else if(pSettingLabel.equals(CommonParam.InputDirectory.IDs()[0]))
			return "\t"+pSettingLabel+"={VALUE}\t"+"Input directories for graph files separated by \',\' (Default: .)\n";
		else if(pSettingLabel.equals(CommonParam.OutputDirectory.IDs()[0]))
			return "\t"+pSettingLabel+"={VALUE}\t"+"Output directory (Default: .)\n";
		else if(pSettingLabel.equals(CommonParam.AttributesDirectory.IDs()[0]))
			return "\t"+pSettingLabel+"={VALUE}\t"+"Input directories for attribute files separated by \',\' (Default: .)\n";
		else if(pSettingLabel.equals(CommonParam.Verbose.IDs()[0]))
			return LoggingTools.buildString(
					"\t", pSettingLabel, "={0..3}","\t\t", "Level of detail for console output (Default: 1, -v equals -v=2)\n",
					"\t\t\t\t   0 - Only errors and important messages\n",
					"\t\t\t\t   1 - Additionally: Status information (Off-default)\n",
					"\t\t\t\t   2 - Additionally: Detailed status information (On-default)\n",
					"\t\t\t\t   3 - All details\n").toString();
		else if(pSettingLabel.equals(CommonParam.LogVerbose.IDs()[0]))
			return LoggingTools.buildString(
					"\t", pSettingLabel, "={0..3}","\t\t", "Level of detail for log (Default: -1, -vlog equals -vlog=2)\n",
					"\t\t\t\t  -1 - No log file is written\n",
					"\t\t\t\t   0 - Only errors and important messages\n",
					"\t\t\t\t   1 - Additionally: Status information (Off-default)\n",
					"\t\t\t\t   2 - Additionally: Detailed status information (On-default)\n",
					"\t\t\t\t   3 - All details\n").toString();
		return "";
	}
	/**
	 * Builds the help text from the labels themselves, so renaming an ID in CommonParam updates
	 * this text automatically.
	 */
	public static String getDescriptionOfInputfilehandling(){
		String f = CommonParam.InputFileLabel.IDs()[0];
		String t = CommonParam.InputTypeLabel.IDs()[0];
		String s = CommonParam.SortByFileSize.IDs()[0];
		return "\t"+f+"={FILENAME}\t"+"Adding single input files (Example: "+f+"=file1.bbl,file2.bbl)\n"+
		"\t\t\t\t"+"Can be combined with ["+t+"]\n"+
		"\t"+t+"={EXTENSION}\t"+"Adding all files of the given types in the input directory\n"+
		"\t\t\t\t(Example: "+t+"=bbl,pgf). Can be combined with ["+f+"]\n"+
		"\t"+t+"=ALL\t\t"+"Adding all files of all readable types in the input directory\n"+
		"\t\t\t\t"+"Can be combined with ["+f+"]\n"+
		"\t"+s+"\t\t"+"Sort files by increasing filesize instead of filenames\n";
	}
	
	public static String getDescriptionOfOutputfilehandling(){
		String t = CommonParam.OutputTypeLabel.IDs()[0];
		return "\t"+t+"={EXTENSION}\t"+"Set output types (Example: "+t+"=bbl,sif)\n"+
		"\t"+t+"=ALL\t\t"+"Add all writable types as output types\n";	
	}

	/**
	 * Merges continuation lines and stores each entry as label and value. Each argument is trimmed
	 * and then split on newlines. A piece ending in a backslash has that backslash replaced by a
	 * space and waits to be joined with the next piece. Example: "-inputfile=a\" followed by
	 * "b.bbl" becomes the single entry "-inputfile=a b.bbl". A later entry with the same label
	 * overwrites the earlier one.
	 */
	public static Map<String, String> getArguments(String[] args) {
		Map<String, String> map = new WizMap<String,String>();
		String lastEntry = "";
		for(String arg: args){
			arg = arg.trim();
			// Skipping blank arguments keeps them from being stored as an empty label.
			if(arg.isEmpty())
				continue;
			for(String argTok: arg.split("\n")){
				// A new option starts while a continuation is still pending, so the pending entry
				// is stored first. The substring drops the space that replaced its backslash.
				if((!lastEntry.isEmpty())&&(argTok.startsWith("-"))){
					addArgToMap(lastEntry.substring(0, lastEntry.length()-1),map);
					lastEntry = "";
				}
				lastEntry += argTok;
				// multiple rows condition (rows can end with \ for a space and a line break in one entry)
				if(lastEntry.endsWith("\\")){
					lastEntry = lastEntry.substring(0, lastEntry.length()-1) +" ";
				} else {
					addArgToMap(lastEntry, map);
					lastEntry = "";
				}
			}
		}
		return map;
	}
	
	/**
	 * The label is the text before the first '='. The value is the text up to the next '=', or ""
	 * when there is none. Example: "-v" maps to "", which getStatusFromArgs treats as 1 and the
	 * verbosity lookups treat as a bare flag.
	 */
	private static final void addArgToMap(String pString, Map<String, String> pArgmap){
			String[] tokens = pString.split("=");
			String label = tokens[0];
			String value = tokens.length > 1 ? tokens[1] : "";
			pArgmap.put(label, value);
	}
	
	/**
	 * Check for all created arguments whether they are read or not - if there is an argument somewhere what is not used
	 * somewhere then this results in informative text.
	 */
	public static StringBuilder checkArguments(Map<String, String> pArgs, Set<String> pArgsRead){
		// The header is always built, but the caller gets an empty builder when every key was
		// read. Unknown keys appear in the map's iteration order.
		StringBuilder sb = new StringBuilder();
		sb.append("\n");
		sb.append("<ii> The following arguments are either unknown or not used in this context:\n");
		sb.append("\t");
		
		boolean hasUnknown = false;
		for(String s: pArgs.keySet()){
			if(!pArgsRead.contains(s)){
				sb.append(s+" ");
				hasUnknown = true;
			}
		}
		sb.append("\n\n");
		return (hasUnknown ? sb : new StringBuilder());
	}

	/**
	 * Basic get-Methods with return-statuses
	 * 0: undefined (key not existing) 
	 * +-1: key existing with defined state true/false
	 */
	public static int getStatusFromArgs(Map<String, String> pArgs, String pParamLabel){
		String value = pArgs.get(pParamLabel);
		if(value == null)
			return 0;
		else
			if(!value.equals("false")&&!value.equals("no")&&!value.equals("0"))
				return 1;
			else
				return -1;
	}
	
	/**
	 * Basic get-Methods with return-statuses
	 * 0: undefined (no keys existing) 
	 * +-1: one key existing with defined state true/false
	 */
	public static int getStatusFromArgs(Map<String, String> pArgs, String[] pParamLabels){
		// Only the first alias present is looked at. A later alias with a different value is
		// ignored.
		for(String paramLabel: pParamLabels){
			String value = pArgs.get(paramLabel);
			if(value != null){
				return (!value.equals("false")&&!value.equals("no")&&!value.equals("0")) ? 1 : -1;
			}
		}
		return 0;
	}
	
	/**
	 * A bare flag has the value "", which fails to parse. That case, like any unparsable text,
	 * logs a message and returns pDefault.
	 */
	public static double getValueFromArgs(Map<String, String> pArgs, String pParamLabel, double pDefault){
		
		String valueStr = pArgs.get(pParamLabel);
		if(valueStr != null) {
			try {
				return new Double(valueStr);		
			} catch (NumberFormatException e) {
				LoggingTools.logAttention(LoggingTools.VerboseLevel.ImportantMessagesOnly,
						LoggingTools.buildString("Value of ",pParamLabel, " is not parsable: ",valueStr,"\n"));
				return pDefault;
			}
			
		} else {
			return pDefault;
		}
	}
	
	/**
	 * If the first present alias does not parse, the method returns pDefault at once and does not
	 * try the later aliases.
	 */
	public static double getValueFromArgs(Map<String, String> pArgs, String[] pParamLabels, double pDefault){
		
		for(String paramLabel : pParamLabels) {
		
			String valueStr = pArgs.get(paramLabel);
			if(valueStr != null) {
				try {
					return new Double(valueStr);		
				} catch (NumberFormatException e) {
					LoggingTools.logAttention(LoggingTools.VerboseLevel.ImportantMessagesOnly,
							LoggingTools.buildString("Value of ",paramLabel, " is not parsable: ",valueStr,"\n"));
					return pDefault;
				}
			}
		}
		return pDefault;
	}
	
	
	public static String getStringFromArgs(Map<String, String> pArgs, String pParamLabel){
		// Returns null when the label is absent and "" for a bare flag, so callers can tell the
		// two apart.
		return pArgs.get(pParamLabel);
	}
	
	public static String getStringFromArgs(Map<String, String> pArgs, String[] pParamLabels){
		
		for(String paramLabel : pParamLabels) {
		
			String value = pArgs.get(paramLabel);
			if(value != null)
				return value;
		}
		return null;
	}
	
	/**
	 * Returns null when the label is absent, unlike the array variants, which return an empty
	 * array. split drops trailing empty elements, so "a,b," gives {a, b}.
	 */
	public static Set<String> getStringsFromArgs(Map<String, String> pArgs, String pParamLabel){
		String valueStr = pArgs.get(pParamLabel);
		if(valueStr == null)
			return null;
		String[] values = valueStr.split(",");
		return new WizSet<String>(values);
	}
	
	public static Set<String> getStringsFromArgs(Map<String, String> pArgs, String[] pParamLabels){
		
		for(String paramLabel : pParamLabels) {
		
			String valueStr = pArgs.get(paramLabel);
			if(valueStr != null) {
				String[] values = valueStr.split(",");
				return new WizSet<String>(values);
			}
		}
		return null;
	}
	
	/**
	 * An absent label gives an empty array. A bare flag gives a one-element array holding "",
	 * because "".split(",") returns [""].
	 */
	public static String[] getStringsArrayFromArgs(Map<String, String> pArgs, String pParamLabel){
		String valueStr = pArgs.get(pParamLabel);
		if(valueStr == null)
			return new String[0];
		return valueStr.split(",");
	}
	
	public static String[] getStringsArrayFromArgs(Map<String, String> pArgs, String[] pParamLabels){
		
		for(String paramLabel : pParamLabels) {
		
			String valueStr = pArgs.get(paramLabel);
			if(valueStr != null)
				return valueStr.split(",");
		}
		return new String[0];
	}
	
	
	/**
	 * Returns the {@link LoggingTools.VerboseLevel} from Arguments
	 */
	public static LoggingTools.VerboseLevel getVerboseLevelFromArgs(Map<String, String> pArgs){
		String verboseStr = getStringFromArgs(pArgs, CommonParam.Verbose.IDs());
		if(verboseStr == null)
			return LoggingTools.VerboseLevel.StatusInformation;	//standard verbose: 1
		if(verboseStr.length()==0)
			return LoggingTools.VerboseLevel.DetailedStatusInformation;
		try {
			int v = new Integer(verboseStr);
			switch(v){
				case 0: return LoggingTools.VerboseLevel.ImportantMessagesOnly;
				case 1: return LoggingTools.VerboseLevel.StatusInformation;
				case 2: return LoggingTools.VerboseLevel.DetailedStatusInformation;
				case 3: return LoggingTools.VerboseLevel.All;	
				default: return LoggingTools.VerboseLevel.DetailedStatusInformation;
			}
		} catch(NumberFormatException e){
			return LoggingTools.VerboseLevel.DetailedStatusInformation;
		}	
	}
	
	/**
	 * Returns the {@link LoggingTools.VerboseLevel} for the log files from Arguments. Returns 'null' if no log file is requested.
	 */
	public static LoggingTools.VerboseLevel getLogVerboseLevelFromArgs(Map<String, String> pArgs){
		String verboseStr = getStringFromArgs(pArgs, CommonParam.LogVerbose.IDs());
		if(verboseStr == null)
			return null;	//standard verbose: null
		if(verboseStr.length()==0)
			return LoggingTools.VerboseLevel.DetailedStatusInformation;
		try {
			int v = new Integer(verboseStr);
			if(v<0)
				return null;
			switch(v){
				case 0: return LoggingTools.VerboseLevel.ImportantMessagesOnly;
				case 1: return LoggingTools.VerboseLevel.StatusInformation;
				case 2: return LoggingTools.VerboseLevel.DetailedStatusInformation;
				case 3: return LoggingTools.VerboseLevel.All;	
				default: return LoggingTools.VerboseLevel.DetailedStatusInformation;
			}
		} catch(NumberFormatException e){
			return LoggingTools.VerboseLevel.DetailedStatusInformation;
		}	
	}
	
	/**
	 * These overloads default the working directory to "." and take the read-subdirectories switch
	 * from the arguments when it is not passed in.
	 */
	public static  Set<File> getInputfilesFromArgs(Map<String, String> pArgs, Set<String> pLoadableFiletypes) {
		return getInputfilesFromArgs(pArgs, pLoadableFiletypes, new File("."), getStatusFromArgs(pArgs,CommonParam.ReadSubDirs.IDs())>0);
	}
	
	public static Set<File> getInputfilesFromArgs(Map<String, String> pArgs, Set<String> pLoadableFiletypes, boolean pReadSubdirs) {
		return getInputfilesFromArgs(pArgs, pLoadableFiletypes, new File("."), pReadSubdirs);
	}
	
	public static Set<File> getInputfilesFromArgs(Map<String, String> pArgs, Set<String> pLoadableFiletypes, File pWorkingDirectory) {
		return getInputfilesFromArgs(pArgs, pLoadableFiletypes, pWorkingDirectory, getStatusFromArgs(pArgs,CommonParam.ReadSubDirs.IDs())>0);
	}
	
	/**
	 * Collects input files in order of the chosen comparator. Explicit -inputfile names are kept
	 * only if their extension is loadable and the resolved file exists. The extension is the text
	 * after the last '.', or the whole name when there is no dot. -inputfiles adds loadable types
	 * to scan for, and "ALL" adds every loadable type.
	 */
	public static Set<File> getInputfilesFromArgs(Map<String, String> pArgs, Set<String> pLoadableFiletypes, File pWorkingDirectory, boolean pReadSubdirs) {
		boolean sortBySize = getStatusFromArgs(pArgs,CommonParam.SortByFileSize.IDs())>0;
		Set<File> files = new TreeSet<File>((sortBySize ? new FilesizeComparator() : new FilenameComparator()));
		String value;
		Set<String> filetypes = new WizSet<String>();
		// Files
		value = getStringFromArgs(pArgs, CommonParam.InputFileLabel.IDs());
		if(value != null){
			for(String s: value.split(",")){
				// Types named in -inputfiles that are not loadable are silently ignored.
				if(pLoadableFiletypes.contains(s.substring(s.lastIndexOf(".")+1))){
					File f = new File(Tools.cleanupPath(pWorkingDirectory +FILE_SEPARATOR+ s));
					if(!f.exists())
						continue;
					files.add(f);
				}
			}
		}
		value = getStringFromArgs(pArgs, CommonParam.InputTypeLabel.IDs());
		if(value != null){
			if(!value.equals("ALL")){
				for(String s: value.split(",")){
					if(pLoadableFiletypes.contains(s))
						filetypes.add(s);
				}
			} else {
				filetypes.addAll(pLoadableFiletypes);
			}
		}
		
		
		// All loadable types are scanned only when neither option produced anything. Example:
		// "-inputfile=a.bbl" alone yields just that file, with no directory scan.
		if((filetypes.isEmpty())&&(files.isEmpty())){
			filetypes.addAll(pLoadableFiletypes);
		}
		if(!filetypes.isEmpty())
			addFiles(pWorkingDirectory, filetypes, files, pReadSubdirs);
		return files;
	}
	
	public static SetMap<File,File> getInputfilesFromArgs_oneLevelSubdirMapping(Map<String, String> pArgs, Set<String> pLoadableFiletypes) {
		return getInputfilesFromArgs_oneLevelSubdirMapping(pArgs, pLoadableFiletypes, new File("."));
	}
	
	/**
	 * Maps each immediate subdirectory of the working directory to the files of the chosen types
	 * directly inside it. -inputfile is not consulted here. Type selection follows the same rules
	 * as above, and an empty selection falls back to all loadable types.
	 */
	public static SetMap<File, File> getInputfilesFromArgs_oneLevelSubdirMapping(Map<String, String> pArgs, Set<String> pLoadableFiletypes, File pWorkingDirectory) {
		String value;
		Set<String> filetypes = new FastSet<String>();
		
		value = getStringFromArgs(pArgs, CommonParam.InputTypeLabel.IDs());
		if(value != null){
			if(!value.equals("ALL")){
				for(String s: value.split(",")){
					if(pLoadableFiletypes.contains(s))
						filetypes.add(s);
				}
			} else {
				filetypes.addAll(pLoadableFiletypes);
			}
		}
		if(filetypes.isEmpty()){
			filetypes.addAll(pLoadableFiletypes);
		}
		SetMap<File,File> files =new WizSetMap<File, File>();
		if(!filetypes.isEmpty()){
			Set<File> subdirs = getSubdirs(pWorkingDirectory);
			// No subdirectories, or an unreadable working directory, gives an empty map.
			if(subdirs.isEmpty())
				return files;
			for(File d: subdirs)
				files.addAll(d, getFiles(filetypes,d));

		}
		return files;
	}	
	
	/**
	 * Returns the output formats.
	 * If not specified all formats will be returned
	 */
	public static Set<String> getOutputformatsFromArgs(Map<String, String> pArgs, Set<String> pWritableFiletypes){
		Set<String> formats = new WizSet<String>();
		String[] values = getStringsArrayFromArgs(pArgs, CommonParam.OutputTypeLabel.IDs());
		if((values.length==1)&&(values[0].equals("ALL")))
			return pWritableFiletypes;
		for(String s: values){
			if(pWritableFiletypes.contains(s))
				formats.add(s);
		}
		return formats.isEmpty() ? pWritableFiletypes : formats;
	}
	
	/** Returns a set of all subdirs of the directory */
	public static Set<File> getSubdirs(File pWorkingDirectory){
		Set<File> files = new FastSet<File>();
		// listFiles returns null when the path is not a readable directory; this method turns that
		// case into an empty set. Only immediate children are checked.
		File[] fileArray = pWorkingDirectory.listFiles();
		if(fileArray == null)
			return files;
		for(File f: fileArray)
			if(f.isDirectory())
				files.add(f);
		return files;
	}
	
	public static File getDirectoryFromArgs(Map<String, String> pArgs, File pWorkingDirectory, String pDirectoryParamLabel){	
		String dir = getStringFromArgs(pArgs,pDirectoryParamLabel);
		if(dir == null){
			return pWorkingDirectory;
		} else {
			// A path counts as absolute when it starts with a file-system root; anything else is
			// resolved under pWorkingDirectory.
			return (isAbsolutePath(dir) ? new File(dir) : new File(pWorkingDirectory,dir));
		}
	}
	
	public static File getDirectoryFromArgs(Map<String, String> pArgs, File pWorkingDirectory, String[] pDirectoryParamLabels){	
		for(String paramLabel : pDirectoryParamLabels) {
		
			String dirStr = getStringFromArgs(pArgs,paramLabel);
			if(dirStr != null){
				return (isAbsolutePath(dirStr) ? new File(dirStr) : new File(pWorkingDirectory,dirStr));
			}
		}
		return pWorkingDirectory;
	}
	
	/**
	 * Each comma-separated entry becomes a directory. When pCheckExitens is true, entries that do
	 * not exist are logged as errors and left out. Otherwise every entry is kept unchecked.
	 */
	public static Set<File> getDirectoriesFromArgs(Map<String, String> pArgs, File pWorkingDirectory, String pDirectoryParamLabel, boolean pCheckExitens){	
		Set<File> ret = new WizSet<File>();
		for(String dirStr : getStringsArrayFromArgs(pArgs, pDirectoryParamLabel)){
			File d = isAbsolutePath(dirStr) ? new File(dirStr) : new File(pWorkingDirectory,dirStr);
			if((pCheckExitens)&&(!d.exists())){
				LoggingTools.logError(LoggingTools.VerboseLevel.ImportantMessagesOnly,
						LoggingTools.buildString("Specified directory does not exist: ",d,"\n"));
			} else {
				ret.add(d);
			}
		}
		return ret;
	}
	
	public static Set<File> getDirectoriesFromArgs(Map<String, String> pArgs, File pWorkingDirectory, String[] pDirectoryParamLabels, boolean pCheckExitens){	
		Set<File> ret = new WizSet<File>();
		for(String dirStr : getStringsArrayFromArgs(pArgs, pDirectoryParamLabels)){
			File d = isAbsolutePath(dirStr) ? new File(dirStr) : new File(pWorkingDirectory,dirStr);
			if((pCheckExitens)&&(!d.exists())){
				LoggingTools.logError(LoggingTools.VerboseLevel.ImportantMessagesOnly,
						LoggingTools.buildString("Specified directory does not exist: ",d,"\n"));
			} else {
				ret.add(d);
			}
		}
		return ret;
	}
	
	/**
	 * First it tries to get the path from the "-outputdir" parameter. If this is not given, it uses the "-workingdir" parameter,
	 * falling back to the given working directory. If the directory cannot be created, the given working directory is returned.
	 */
	public static File getOutputDirectoryFromArgs(Map<String, String> pArgs, File pWorkingDirectory){
		// The status is used only as a presence test. Any value, even "no", is then read as a
		// directory name by getDirectoryFromArgs.
		int outdirStatus = getStatusFromArgs(pArgs, CommonParam.OutputDirectory.IDs());
		File outdir = (outdirStatus!=0 ? 
			getDirectoryFromArgs(pArgs, pWorkingDirectory, CommonParam.OutputDirectory.IDs()) :
			pWorkingDirectory);
		
		//does the output directory exist? If not, generate it - if that fails, use the working directory as output directory
		if(!outdir.exists()){
			boolean dirMade = false;
			try{
				dirMade = outdir.mkdirs(); 
			} catch(SecurityException e){}
			
			if(dirMade){
				if(outdirStatus!=0){
					LoggingTools.logAttention(LoggingTools.VerboseLevel.ImportantMessagesOnly,
							LoggingTools.buildString("Specified output directory has been created: ", outdir, "\n"));
				} else {
					LoggingTools.logAttention(LoggingTools.VerboseLevel.ImportantMessagesOnly,
							LoggingTools.buildString("Specified working directory has been created: ", outdir, "\n"));
				}
			} else {
				if(outdirStatus!=0){
					LoggingTools.logError(LoggingTools.VerboseLevel.ImportantMessagesOnly,
							LoggingTools.buildString("Specified output directory could not be created: ",
								outdir, "\n"));
				} else {
					LoggingTools.logError(LoggingTools.VerboseLevel.ImportantMessagesOnly,
							LoggingTools.buildString("Specified working directory could not be created: ",
								outdir, "\n"));
				}								
				outdir = pWorkingDirectory;
			}	
		}
		{
			// Every return path goes through cleanupPath, so callers get the same path form as the
			// input-file helpers produce.
			return new File(Tools.cleanupPath(outdir.toString()));
		}
	}
	
	/**
	 * Adds matching files under pWorkingDirectory to pFilesSet and recurses into subdirectories
	 * when pRecursive is set. Without recursion, directories go through the same extension test as
	 * files. An unreadable directory contributes nothing.
	 */
	private static void addFiles(File pWorkingDirectory, Set<String> pFiletypes, Set<File> pFilesSet, boolean pRecursive){
		File[] fileArray = pWorkingDirectory.listFiles();
		if(fileArray == null)
			return;
		for(File f: fileArray){
			if(pRecursive && f.isDirectory()){
				addFiles(f,pFiletypes, pFilesSet, pRecursive);
			} else {
				if(pFiletypes.contains(f.toString().substring(f.toString().lastIndexOf(".")+1)))
					pFilesSet.add(new File(Tools.cleanupPath(f.toString())));
			}
		}
	}
	
	/**
	 * Non-recursive and always sorted by name, whatever -sortbyfilesize says. Unlike addFiles, it
	 * stores the File objects from listFiles without cleaning up their paths.
	 */
	private static Set<File> getFiles(Set<String> pFiletypes, File pWorkingDirectory){
		Set<File> files = new TreeSet<File>(new FilenameComparator());
		File[] fileArray = pWorkingDirectory.listFiles();
		if(fileArray == null)
			return files;
		for(File f: fileArray){
			if(pFiletypes.contains(f.toString().substring(f.toString().lastIndexOf(".")+1))){
				files.add(f);
			}
		}
		return files;
	}

	/** Tests whether a path starts with one of the file system roots */
	private static boolean isAbsolutePath(final String pPath){
		for(File f: File.listRoots()){
			if(pPath.startsWith(f.toString()))
				return true;
		}
		return false;
	}
}
