package org.zalnotix.eaglevista.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UnknownFormatFlagsException;

import org.zalnotix.eaglevista.graph.Edge;
import org.zalnotix.eaglevista.graph.EvEdge;
import org.zalnotix.eaglevista.graph.EvGraph;
import org.zalnotix.eaglevista.graph.EvNode;
import org.zalnotix.eaglevista.graph.Node;
import org.zalnotix.eaglevista.graph.SimpleEdge;
import org.zalnotix.wiz.io.LoggingTools;
import org.zalnotix.wiz.structures.ListMap;
import org.zalnotix.wiz.structures.MapMap;
import org.zalnotix.wiz.structures.SetMap;
import org.zalnotix.wiz.structures.WizListMap;
import org.zalnotix.wiz.structures.WizMap;
import org.zalnotix.wiz.structures.WizMapMap;
import org.zalnotix.wiz.structures.WizSet;
import org.zalnotix.wiz.structures.WizSetMap;

/**
 * Essential methods for reading graph files.
 *
 */
public class GraphFileReaderToolbox {

    /**
     * Command line parameter to declare that possible power edges of the input graph shall be added.
     */
    public static final String ADDPOSSIBLEPOWEREDGES = "-addpe";

    /**
     * Definitions of the compound/command names in input files.
     *
     */
    public enum DefID {
        EdgeFormat("EDGEFORMAT"),
        NodeFilter("NODEFILTER"),
        ConfidenceValueThreshold("CONFIDENCEVALUETHRESHOLD"),
        ConfidenceValueMin("CONFIDENCEVALUEMIN"),
        ConfidenceValueMax("CONFIDENCEVALUEMAX"),
        Confid("CONFID"),
        Node("NODE"),
        Star("STAR"),
        Set("SET"),
        In("IN"),
        Edge("EDGE"),
        Attribute("ATTR"),
        /**
         * These constants carry no keyword, so which() never returns them. readInputFile assigns
         * Firstline, Singletokenlines and Multitokenlines directly.
         */
        Firstline(null),
        Singletokenlines(null),
        Multitokenlines(null),
        Unknown(null);



        /**
         * String representation of the compound/command names.
         */
        private final String mID;

        /**
         * Constructor.
         *
         * @param pID string representation
         */
        DefID(String pID) {
            mID = pID;
        }

        /**
         * Returns the string representation of this ID.
         *
         * @return string representation
         */
        public final String ID() {
            return mID;
        }

        /**
         * Returns the ID whose string representation equals pStr
         *
         * @param pStr
         * @return matching ID or {@link #Unknown}
         */
        public static final DefID which(String pStr) {
            for (DefID d : DefID.values()) {
                // Exact, case-sensitive match. pStr must be non-null because equals is called on
                // it.
                if (d.mID != null && pStr.equals(d.mID)) {
                    return d;
                }
            }

            return Unknown;
        }


    }

    /**
     * Known file types.
     */
    protected enum Ext {
        /**
         * Other has an empty suffix that every path ends with, so it must stay declared last.
         * which() checks constants in declaration order and returns the first match. Matching is
         * case-sensitive, so "graph.EDG" yields Other.
         */
        EDG(".edg"), SIF(".sif"), BBL(".bbl"), PGF(".pgf"), Other("");

        /** File extensions. */
        private final String mFileExtension;

        /**
         * Constructor.
         *
         * @param pFileExtension file extension
         */
        Ext(String pFileExtension) {
            mFileExtension = pFileExtension;
        }

        /**
         * Returns the file extension.
         *
         * @return file extension
         */
        public final String getSuffix() {
            return mFileExtension;
        }

        /**
         * Returns the ID associated with pPath
         *
         * @param pPath
         * @return matching file type or {@link #Other}
         */
        public static final Ext which(String pPath) {
            for (Ext ext : Ext.values()) {
                if (pPath.endsWith(ext.mFileExtension)) {
                    return ext;
                }
            }

            // Not reached while Other is declared with "", since that suffix always matches.
            return Other;
        }
    }

    /**
     * Bare suffixes without the dot, unlike Ext. xml has no Ext constant and maps to Ext.Other.
     */
    public static final Set<String> LOADABLE_FILETYPES = new WizSet<>(new String[] {"edg", "sif", "bbl", "pgf", "xml"});

    /**
     * Node ID's can contain blanks.
     * For this reason, the space characters are replaced by this string.
     */
    protected static final String SpaceReplacement = "_";

    /**
     * Reads a {@link ListMap<DefID, String[]>} from InputStream pInputStream (which assumed to be loaded from file pPath).
     *
     * @param pInputStream
     * @param pPath
     * @return map of input lines
     */
    protected static final ListMap<DefID, String[]> readInputFile(InputStream pInputStream, String pPath) {
        // Within each key, token arrays keep file order. Getters that read only the first entry
        // therefore see the first occurrence in the file.
        ListMap<DefID, String[]> lines = new WizListMap<DefID, String[]>(DefID.values().length);
        boolean errors = false;

        try {
            // Decoded with the platform default charset. Closing this reader at the end also
            // closes pInputStream.
            BufferedReader input = new BufferedReader(new InputStreamReader(pInputStream));

            // lineNumber counts only lines that reach the header check or the tokenizer. Blank,
            // space-led and comment lines skip the increment. The header test and the logged line
            // numbers refer to this count.
            int lineNumber = 1;
            String line;

            // Lines starting with a space are skipped whole, even with content after the space.
            // Tab-led lines are kept and get an empty first token.
            while ((line = input.readLine()) != null) {
                //Wird die Zeile ignoriert?
                if (line.length() == 0 || line.equals("") || line.startsWith(" ")) {
                    continue;
                }

                // Only the first counted line may be the header. Blank lines before it don't
                // change that, and any later '#' line falls to the comment rule below.
                if (lineNumber == 1 && line.startsWith("#")) {
                    //Kopfzeile
                    lines.add(DefID.Firstline, new String[] {line});
                    lineNumber++;
                    continue;
                }

                // ATTR is matched as a prefix, so any longer keyword starting with it is dropped
                // as well.
                if (line.startsWith("/") || line.startsWith("%") || line.startsWith("#") || line.startsWith(DefID.Attribute.mID)) {
                    //Kommentar oder Attribut
                    continue;
                }

                // split drops trailing empty fields, so a trailing tab adds no token. Empty fields
                // between two tabs stay and are counted.
                String[] tokens = line.split("\t");
                int numTokens = tokens.length;
                String fstTkn = tokens[0];
                DefID defID = null;

                try {
                    //Alternative Kodierungen von z.B. Node : 'NODEC'
                    if (fstTkn.equals("NODEC")) {
                        defID = DefID.Node;
                        fstTkn = DefID.Node.mID;
                    }
                    if (fstTkn.equals("SETC")) {
                        defID = DefID.Set;
                        fstTkn = DefID.Set.mID;
                    }

                    // Keywords are matched by prefix, so each family shares one token check.
                    // EDGEFORMAT counts as EDGE and needs at least 3 tokens, keyword included.
                    // NODEFILTER counts as NODE, and CONFIDENCEVALUETHRESHOLD, MIN and MAX count
                    // as CONFID; these need at least 2. The exact keyword is resolved afterwards
                    // by DefID.which.
                    if (fstTkn.startsWith(DefID.Confid.mID) || fstTkn.startsWith(DefID.Node.mID) || fstTkn.equals(DefID.Star.mID) || fstTkn.equals(DefID.Set.mID)) {
                        //Einzelne Knoten
                        if (numTokens < 2) {
                            // The message holds the minimum token count, keyword included, which
                            // the catch below prints as the expected value.
                            throw new IndexOutOfBoundsException("2");
                        }

                    } else if (fstTkn.startsWith(DefID.Edge.mID) || fstTkn.equals(DefID.In.mID)) {
                        //Einzelne Kanten oder Mengen (IN - Befehle)
                        if (numTokens < 3) {
                            throw new IndexOutOfBoundsException("3");
                        }

                    } else if (!lines.containsKey(DefID.Edge) && !lines.containsKey(DefID.Node) && !lines.containsKey(DefID.Set)&& !lines.containsKey(DefID.In) && !lines.containsKey(DefID.EdgeFormat) && !lines.containsKey(DefID.Star)
                        && !lines.containsKey(DefID.ConfidenceValueThreshold) && !lines.containsKey(DefID.ConfidenceValueMin) && !lines.containsKey(DefID.ConfidenceValueMax) && !lines.containsKey(DefID.NodeFilter)){
                        //Nachbarschaftsinformation ohne dazu gehoerende Knoten- oder Kantenbefehle

                        if (numTokens == 1) {
                            //Es sind nur Knotennamen ohne Kanten definiert
                            defID = DefID.Singletokenlines;
                        } else {
                            //Es sind auch auch Kanten definiert
                            defID = DefID.Multitokenlines;
                        }

                    } else {
                        // Reached only when a line with an unrecognised first token comes after at
                        // least one keyword line has been stored. Before any keyword line, such
                        // lines are stored as Singletokenlines or Multitokenlines. So the first
                        // keyword line switches the rest of the file into keyword mode, and
                        // earlier adjacency lines stay stored.
                        throw new UnknownFormatFlagsException(fstTkn);
                    }

                    if (defID == null) {
                        defID = DefID.which(fstTkn); //Ist Unknown falls unbekannt
                    }

                    // A first token that passes the prefix check but matches no keyword exactly,
                    // such as NODEX, becomes Unknown here. It is dropped without setting errors.
                    if (defID != DefID.Unknown) {
                        lines.add(defID, tokens);
                    }


                    //Ungenuegend viele Anweisungen fuer den Befehl
                } catch (IndexOutOfBoundsException e) {
                    errors = true;
                    LoggingTools.logWarning(LoggingTools.VerboseLevel.DetailedStatusInformation,
                        LoggingTools.buildString("Too few tokens behind '", fstTkn, "' on line ", lineNumber,
                        " (Expected: ", e.getMessage(), ")!\n"));

                    //Unknown token
                } catch (UnknownFormatFlagsException e) {
                    errors = true;
                    LoggingTools.logAttention(LoggingTools.VerboseLevel.DetailedStatusInformation,
                        LoggingTools.buildString("Unknown first token '", fstTkn, "' on line ", lineNumber, "!\n"));
                }

                lineNumber++;
            }

            input.close();

        } catch (IOException e) {
            System.err.println(new StringBuilder("<EE> IOException while reading ")
                .append(pPath).append("!\n").toString());
            e.printStackTrace();
            // null signals a read failure, which callers must tell apart from an empty map.
            return null;
        }

        // Per-line details are logged at a higher verbose level; this summary appears once at the
        // lowest level.
        if (errors) {
            LoggingTools.logWarning(LoggingTools.VerboseLevel.ImportantMessagesOnly,
                "The file contains definitions with too few tokens or an unknown first token!\n");
            LoggingTools.logLabelless(LoggingTools.VerboseLevel.ImportantMessagesOnly,
                "These definitions are ignored! For more details increase the verbose level.\n");
        }

        return lines;
    }


    /**
     * Retrieves the edge format instruction from {@link DefID#EdgeFormat}.
     * <b>Example: </b> EDGEFORMAT	2	3	4<br/>
     * Columns 2 and 3 contain the IDs of the edge's nodes, column 4 contains the confidence value.
     * The default arguments are {1, 2, 3}, i.e., the column behind the keyword has the index 1.
     * @param pLines input lines
     * @return edge format int[3]: [fstn idc, sndn idc, cifvl idc (-1 if not given)]
     */
    protected static final int[] getEdgeFormat(ListMap<DefID, String[]> pLines) {
        // Column indexes count the keyword as column 0.
        int[] edgeFormat = new int[] {1, 2, 3};
        List<String[]> list = pLines.get(DefID.EdgeFormat);
        if (list == null) {
            //Not defined
            return edgeFormat;
        }

        Iterator<String[]> iterator = list.iterator();
        // Only the first EDGEFORMAT line counts.
        if (iterator.hasNext()) {
            String[] efTokens = iterator.next();

            //Nur EDGEFORMAT angegeben
            if (efTokens == null || efTokens.length <= 2) {
                return edgeFormat;
            }

            try {
                //Spaltennummern einlesen
                int c1 = new Integer(efTokens[1]);
                int c2 = new Integer(efTokens[2]);

                // Both node columns must be positive and distinct; otherwise the whole definition
                // falls back to {1, 2, 3}.
                if (c1 < 1 || c2 < 1 || c1 == c2) {
                    throw new NumberFormatException();
                }

                int c3 = efTokens.length > 3 ? new Integer(efTokens[3]).intValue() : -1;

                // The fields are written only after all parsing succeeded. A malformed third
                // argument therefore still leaves all defaults intact.
                edgeFormat[0] = c1;
                edgeFormat[1] = c2;
                // A confidence column that is non-positive or equal to a node column becomes -1
                // instead of failing. Example: EDGEFORMAT 2 1 2 gives {2, 1, -1}; EDGEFORMAT 3 1 2
                // gives {3, 1, 2}.
                edgeFormat[2] = c3 > 0 && c3 != c1 && c3 != c2 ? c3 : -1;

            } catch (NumberFormatException e) {
                StringBuilder sb = new StringBuilder();
                sb.append("'");
                sb.append(DefID.EdgeFormat.mID);
                sb.append("' definition has (an) invalid argument(s) and is ignored (");
                sb.append(efTokens[1]);
                for (int i = 2; i < efTokens.length; i++) {
                    sb.append("\t");
                    sb.append(efTokens[i]);
                }
                sb.append(")!\n");
                LoggingTools.logWarning(LoggingTools.VerboseLevel.StatusInformation, sb);

                return edgeFormat;

            }

        }

        return edgeFormat;
    }

    /**
     * Retrieves the confidence threshold instructions from {@link DefID#ConfidenceValueThreshold},
     * {@link DefID#ConfidenceValueMin}, and {@link DefID#ConfidenceValueMax}.
     * <b>Example: </b> CONFIDENCEVALUETHRESHOLD	0.3<br/>
     * If an argument is not given, the corresponding threshold is infinite.
     *
     * @param pLines input lines of the graph file
     * @return double array containing the thresholds [minimum, maximum]
     */
    protected static final double[] getConfidenceValueThresholds(ListMap<DefID, String[]> pLines) {
        // Infinite bounds mean no filtering; getNeighborhood skips the test when both stay
        // infinite.
        double[] cvt = new double[] {Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY};

        //Get ConfidenceValueThreshold
        List<String[]> list = pLines.get(DefID.ConfidenceValueThreshold);
        if (list != null) {
            Iterator<String[]> iterator = list.iterator();
            if (iterator.hasNext()) {
                String[] cTokens = iterator.next();

                if (cTokens != null && cTokens.length > 1) {
                    try {
                        cvt[0] = new Double(cTokens[1]);

                    } catch (NumberFormatException e) {
                        LoggingTools.logWarning(LoggingTools.VerboseLevel.StatusInformation,
                            LoggingTools.buildString("'", DefID.ConfidenceValueThreshold.mID,
                            "' definition has an invalid argument and is ignored: ", cTokens[1], "\n"));
                    }
                }
            }
        }


        //Get ConfidenceValueMin
        list = pLines.get(DefID.ConfidenceValueMin);

        // CONFIDENCEVALUEMIN is read after CONFIDENCEVALUETHRESHOLD and both set the minimum, so
        // MIN wins when both are given. Only the first line of each keyword counts, and an invalid
        // value leaves the bound as it was.
        if (list != null) {
            Iterator<String[]> iterator = list.iterator();
            if (iterator.hasNext()) {
                String[] cTokens = iterator.next();

                if (cTokens != null && cTokens.length > 1) {
                    try {
                        cvt[0] = new Double(cTokens[1]);

                    } catch (NumberFormatException e) {
                        LoggingTools.logWarning(LoggingTools.VerboseLevel.StatusInformation,
                            LoggingTools.buildString("'", DefID.ConfidenceValueMin.mID,
                            "' definition has an invalid argument and is ignored: ", cTokens[1], "\n"));
                    }
                }
            }
        }


        //Get ConfidenceValueMax
        list = pLines.get(DefID.ConfidenceValueMax);

        if (list != null) {
            Iterator<String[]> iterator = list.iterator();
            if (iterator.hasNext()) {
                String[] cTokens = iterator.next();

                if (cTokens != null && cTokens.length > 1) {
                    try {
                        cvt[1] = new Double(cTokens[1]);

                    } catch (NumberFormatException e) {
                        LoggingTools.logWarning(LoggingTools.VerboseLevel.StatusInformation,
                            LoggingTools.buildString("'", DefID.ConfidenceValueMax.mID,
                            "' definition has an invalid argument and is ignored: ", cTokens[1], "\n"));
                    }
                }
            }
        }

        return cvt;
    }


    /**
     * Retrieves the node filter instructions ({@link DefID#NodeFilter}).
     * For example, the token<br/>
     *      NODEFILTER	N29	-1<br/>
     * adds N29 to the node set that is excluded from the (final) graph visualization.
     * <br/><b>Note</b>: <br/>
     *     - A negative value -i is stored as -i-1, so that also '-0' is negative.
     *
     * @param pLines input lines of the graph file
     *
     * @return node filters instructions [nodeID, depth]
     */
    protected static final Map<String, Integer> getNodefilters(ListMap<DefID, String[]> pLines) {
        Map<String, Integer> filters = new WizMap<String, Integer>();
        List<String[]> list = pLines.get(DefID.NodeFilter);

        //No node filters defined
        if (list == null) {
            return filters;
        }

        for (String[] tokens : list) {
            // Without a depth argument the depth is 0, which covers only the node itself.
            Integer depth = 0;
            if (tokens.length > 2) {
                try {
                    depth = new Integer(tokens[2]);

                    // The sign is checked on the text because the parsed value of "-0" equals 0.
                    // Encoding: "3" stays 3, "-0" becomes -1 and "-2" becomes -3.
                    // collectFilteredNodes recovers the hop count as -depth-1, i.e. 0 and 2.
                    if (tokens[2].startsWith("-")) {
                        //Subtract 1 so that '-0' is also negative
                        depth = depth - 1;
                    }

                } catch (NumberFormatException e) {
                    LoggingTools.logWarning(LoggingTools.VerboseLevel.StatusInformation,
                        LoggingTools.buildString("'", DefID.NodeFilter.mID,
                        "' definition has an invalid argument (0 is used instead): ", tokens[2], "\n"));
                }
            }
            // A node listed twice keeps the depth of its last line. tokens[1] exists because
            // readInputFile rejects NODE-prefixed lines with fewer than two tokens.
            filters.put(trimID(tokens[1]), depth);
        }

        return filters;
    }


    /**
     * Constructs from the input lines pLines a {@link MapMap} representing the (weighted) graph.
     *
     * @param pLines input lines
     * @param pEdgeFormat edge format (see {@link #getEdgeFormat(ListMap)})
     * @param pConfidenceThresholds
     * @param pExt
     *
     * @return (weighted) graph (map of maps)
     */
    protected static final MapMap<String, String, Double> getNeighborhood(ListMap<DefID, String[]> pLines, int[] pEdgeFormat, double[] pConfidenceThresholds, Ext pExt) {
        //Edge format
        int posN1 = pEdgeFormat[0];
        int posN2 = pEdgeFormat[1];
        int posCF = pEdgeFormat[2];
        // Confidences are read only when thresholds are supplied and a confidence column is set;
        // otherwise every edge weighs 1.0.
        boolean readConfidences = pConfidenceThresholds != null && posCF > 0;

        //Thresholds
        double cMin = Double.NEGATIVE_INFINITY;
        double cMax = Double.POSITIVE_INFINITY;
        boolean checkThresholds = true;

        if (readConfidences) {
            if (pConfidenceThresholds.length > 0) {
                //Minimum
                cMin = pConfidenceThresholds[0];

                if (pConfidenceThresholds.length > 1) {
                    //Maximum
                    cMax = pConfidenceThresholds[1];
                }

                if (cMin == Double.NEGATIVE_INFINITY && cMax == Double.POSITIVE_INFINITY) {
                    checkThresholds = false;
                }
            }
        }


        //Built graph
        MapMap<String, String, Double> nbrhd = new WizMapMap<String, String, Double>();

        // SIF lines are ID1, type, ID2; the type column is ignored and every edge weighs 1.0.
        // Keyword lists are not consulted for SIF.
        if (pExt == Ext.SIF) {
            List<String[]> list;

            //Nodes with no edges
            list = pLines.get(DefID.Singletokenlines);
            if (list != null) {
                for (String[] tokens : list) {
                    // An isolated node is a key with a null neighbour map.
                    nbrhd.put(trimID(tokens[0]), null);
                }
            }

            //Nodes with edges
            list = pLines.get(DefID.Multitokenlines);
            if (list != null) {
                for (String[] tokens : list) {
                    if (tokens.length > 2) {
                        //Possible confidence values are ignored
                        String t0 = trimID(tokens[0]);
                        String t2 = trimID(tokens[2]);
                        // Stored in both directions so the map stays symmetric, which
                        // getFlatNeighborhood and updateNbrhd rely on.
                        nbrhd.put(t0, t2, 1.0);
                        nbrhd.put(t2, t0, 1.0);
                    }
                }
                return nbrhd;
            }

            return nbrhd;
        }


        boolean definitionsFound = false;
        List<String[]> list;

        //Edges with confidence values
        list = pLines.get(DefID.Edge);
        if (list != null) {
            definitionsFound = true;

            for (String[] tokens : list) {
                double c = 1.0;
                boolean add = true;

                // The confidence is looked up only when the line has more than three tokens,
                // whatever posCF is. Shorter lines keep 1.0 and pass the range test unchecked.
                if (readConfidences && tokens.length > 3) {
                    try {
                        c = new Double(tokens[posCF]);

                        if (checkThresholds && (c < cMin || c > cMax)) {
                            add = false;
                        }

                    } catch (Exception e) {
                        // Any failure drops the edge and logs it. This includes a confidence
                        // column past the end of the line, e.g. EDGEFORMAT 1 2 5 with a four-token
                        // EDGE line.
                        add = false;

                        StringBuilder sb = new StringBuilder();
                        sb.append("Error reading confidence value. Edge IGNORED! (");
                        sb.append(tokens[0]);
                        for (int i = 1; i < tokens.length; i++) {
                            sb.append("\t");
                            sb.append(tokens[i]);
                        }
                        sb.append(")\n");
                        LoggingTools.logError(LoggingTools.VerboseLevel.StatusInformation, sb);
                    }

                }

                if (add) {
                    String n1 = trimID(tokens[posN1]);
                    String n2 = trimID(tokens[posN2]);
                    nbrhd.put(n1, n2, c);
                    nbrhd.put(n2, n1, c);
                }
            }
        }


        // Node IDs
        list = pLines.get(DefID.Node);
        if (list != null) {
            definitionsFound = true;

            for (String[] tokens : list) {
                String t1 = trimID(tokens[1]);
                // EDGE lines are processed first. The guard keeps a NODE line from calling put(id,
                // null) on a node that already has edges.
                if (!nbrhd.containsKey(t1)) {
                    nbrhd.put(t1, null);
                }
            }
        }


        //STAR edge definitions (not weighted, i.e., confidence is not read)
        list = pLines.get(DefID.Star);
        if (list != null) {
            definitionsFound = true;

            if (readConfidences) {
                LoggingTools.logWarning(LoggingTools.VerboseLevel.StatusInformation,
                    LoggingTools.buildString("The confidence values of the edges of ",
                    DefID.Star.mID, "-definitions are condidered as 1.0!\n"));
            }

            for (String[] tokens : list) {
                String t1 = trimID(tokens[1]);

                // A STAR line with only its centre declares an isolated node.
                if (tokens.length == 2) {
                    if (!nbrhd.containsKey(t1)) {
                        nbrhd.put(t1, null);
                    }
                    continue;
                }

                for (int i = 2; i < tokens.length; i++) {
                    // Empty fields between consecutive tabs are skipped.
                    if (tokens[i].length() > 0) {
                        String ti = trimID(tokens[i]);

                        nbrhd.put(t1, ti, 1.0);
                        nbrhd.put(ti, t1, 1.0);
                    }
                }
            }
        }

        // Fallback only for .edg files without any EDGE, NODE or STAR line. Each line then holds
        // ID1 or ID1,ID2 and was stored by readInputFile as a single-token line.
        if (!definitionsFound && pExt == Ext.EDG) {
            //Special case

            LoggingTools.logInfo(LoggingTools.VerboseLevel.All, "File is a non-standard edge file\n");

            //Lines of the form ID1 or ID1,ID2
            list = pLines.get(DefID.Singletokenlines);
            if (list != null) {
                for (String[] tokens : list) {
                    String[] subtokens = tokens[0].split(",");
                    String st0 = trimID(subtokens[0]);

                    if (subtokens.length == 1 && !nbrhd.containsKey(st0)) {
                        nbrhd.put(st0, null);
                        continue;
                    }

                    // Lines with three or more comma parts fall through to the warning below.
                    if (subtokens.length == 2) {
                        String st1 = trimID(subtokens[1]);
                        nbrhd.put(st0, st1, 1.0);
                        nbrhd.put(st1, st0, 1.0);
                        continue;
                    }

                    LoggingTools.logWarning(LoggingTools.VerboseLevel.DetailedStatusInformation,
                        LoggingTools.buildString("Cannot read line of nonstandard edg file: ", tokens[0], "\n"));
                }
                return nbrhd;
            }
        }


        return nbrhd;
    }

    /**
     * Collects by evaluating the {@link DefID#In} definitions of pLines the hierarchy of the graph.
     *
     * @param pLines input lines of the file
     * @param pExt file extension
     *
     * @return set map representing the hierarchy
     */
    protected static final SetMap<String, String> getHierarchy(ListMap<DefID, String[]> pLines, Ext pExt) {
        // Only .bbl files carry a hierarchy; other types get an empty map.
        SetMap<String, String> hierarchy = new WizSetMap<String, String>();

        //Not a .bbl-file (no hierarchy)
        if (pExt != Ext.BBL) {
            return hierarchy;
        }

        // Hier werden nun die Hierarchien erstellt!! \\
        //Eintragung der Vererbungsbeziehungen
        List<String[]> list = pLines.get(DefID.In);

        //No children definitions
        if (list == null) {
            return hierarchy;
        }

        for (String[] tokens : list) {
            // In "IN child parent", the parent in column 2 becomes the key. Example: IN A S maps S
            // to {A}. Three tokens are ensured by readInputFile.
            hierarchy.add(trimID(tokens[2]), trimID(tokens[1]));
        }

        return hierarchy;
    }


    /**
     * Makes the data of the neighborhood pNbrhd and the hierarchy pHierarchy consistent.
     * <br/>For instance, if pHierarchy contains a IN-definition IN pA pB
     * the nodes pA and pB are added to pNbrhd, if they are absent.
     *
     * @param pNbrhd neighborhood graph
     * @param pHierarchy set map representing the hierarchy
     */
    protected static final void makeDataConsistent(MapMap<String, ?, ?> pNbrhd, SetMap<String, String> pHierarchy) {
        // Every parent and child becomes a node key, with a null neighbour map when absent, so
        // later lookups by ID find it.
        for (String id1 : pHierarchy.keySet()) {
            if (!pNbrhd.containsKey(id1)) {
                pNbrhd.put(id1, null);
            }
            for (String id2 : pHierarchy.get(id1)) {
                if (!pNbrhd.containsKey(id2)) {
                    pNbrhd.put(id2, null);
                }
            }
        }
    }


    /**
     * Collects the nodes to filter from the graph by applying the filter instructions pFilters to pFlatNbrhd.
     * The nodes reached from filters with non-negative depth are added to outInclNodes,
     * the nodes reached from filters with negative depth are added to outExclNodes.
     *
     * @param pFilters filter instructions
     * @param pFlatNbrhd flat neighborhood graph (map of maps without hierarchical substructures)
     * @param outInclNodes collected nodes to include
     * @param outExclNodes collected nodes to exclude
     */
    protected static final void collectFilteredNodes(Map<String, Integer> pFilters, MapMap<String, String, ?> pFlatNbrhd, Set<String> outInclNodes, Set<String> outExclNodes) {
        for (String filter : pFilters.keySet()) {
            // Filters naming a node absent from the graph are ignored.
            if (pFlatNbrhd.keySet().contains(filter)) {
                int depth = pFilters.get(filter).intValue();

                // Hop count from the getNodefilters encoding: 2 → 2, -1 → 0, -3 → 2.
                int lDepth = (depth < 0 ? -depth-1 : depth);

                Set<String> newNodes = new WizSet<String>();
                Set<String> newLastRound = new WizSet<String>();
                newNodes.add(filter);
                newLastRound.add(filter);

                //Get the IDs of newNodes
                for (int i = 0; i < lDepth; i++) {
                    // Breadth-first search: only nodes first reached in the previous round are
                    // expanded, so each node is expanded at most once.
                    Set<String> newThisRound = new WizSet<String>();

                    for (String s : newLastRound) {
                        Set<String> nbrs = pFlatNbrhd.keySet(s);
                        if (nbrs != null) {
                            for (String nbr : nbrs) {
                                if (!newNodes.contains(nbr)) {
                                    newThisRound.add(nbr);
                                }
                            }
                        }
                    }

                    //Montonicity property of the neighborhoods
                    if (newThisRound.isEmpty()) {
                        break;
                    }

                    newNodes.addAll(newThisRound);
                    newLastRound = newThisRound;
                }

                // Example: depth 1, a filter on A and edges A–B, B–C include A and B. Depth -1
                // puts only A in the excluded set.
                if (depth < 0) {
                    outExclNodes.addAll(newNodes);
                } else {
                    outInclNodes.addAll(newNodes);
                }
            }
        }
    }



    /**
     * Calls {@link GraphFileReaderToolbox#updateFlatNeighborhoodRec(String, String, Double, Map, MapMap)} for each edge in pNbrhd.
     * @param pHierarchy bubble hierarchy (map-of-sets structure)
     * @param pNbrhd neighborhood map-of-maps structure
     * @return flat neighborhood map-of-maps structure
     */
    protected static final MapMap<String, String, Double> getFlatNeighborhood(Map<String, Set<String>> pHierarchy, MapMap<String, String, Double> pNbrhd){

        //Nothing to do
        if (pHierarchy.isEmpty()) {
            // Returns pNbrhd itself, so changes to the result reach the input.
            return pNbrhd;
        }

        MapMap<String, String, Double> flatNbrhd = new WizMapMap<String, String, Double>();

        for (String n1 : pNbrhd.keySet()) {
            Set<String> subkeys = pNbrhd.keySet(n1);

            if (subkeys == null || subkeys.isEmpty()) {
                // Isolated set nodes are omitted, while isolated leaves are kept.
                if (!flatNbrhd.containsKey(n1) && !pHierarchy.containsKey(n1)) {
                    flatNbrhd.put(n1, null);
                }
                continue;
            }

            for (String n2 : subkeys) {

                //Symmetrizing
                if (n2.compareTo(n1) < 0) {
                    continue;
                }

                updateFlatNeighborhoodRec(n1, n2, pNbrhd.get(n1, n2), pHierarchy, flatNbrhd);
            }
        }

        return flatNbrhd;
    }

    /**
     * Updates the flat neighborhood nbrhd by incorporating the edge from pS to pT.
     * The distribution of this edge is done according to the bubble hierarchy in pHierarchy.
     *
     * @param pS start node of the edge
     * @param pT terminal node of the edge
     * @param pC confidence/cost/weight value of the edge
     * @param pHierarchy bubble hierarchy (map-of-sets structure)
     * @param outNbrhd flat neighborhood map-of-maps structure (is updated)
     */
    private static final void updateFlatNeighborhoodRec(String pS, String pT, Double pC, Map<String, Set<String>> pHierarchy, MapMap<String, String, Double> outNbrhd) {
        
        //Recursively distribute edges to all sub-bubbles of start node...
        if (pHierarchy.containsKey(pS)) {
            // The source is expanded fully before the target, so every output edge joins two
            // leaves. Example: S = {a, b} and T = {c} turn the edge S–T into a–c and b–c. The
            // recursion terminates only for an acyclic hierarchy.
            for (String s : pHierarchy.get(pS)) {
            	updateFlatNeighborhoodRec(s, pT, pC, pHierarchy, outNbrhd);
            }
            return;
        }

        //...and of terminal node
        if (pHierarchy.containsKey(pT)) {
            for (String t : pHierarchy.get(pT)) {
            	updateFlatNeighborhoodRec(pS, t, pC, pHierarchy, outNbrhd);
            }
            return;
        }


        // Pairs that meet on a single leaf after expansion are dropped instead of stored as
        // self-loops. Example: S = {a, b} with an edge S–a yields b–a only.
        if (!pS.equals(pT)) {
            //Nodes of the recursively modified graph edge (pS, pT, pC)
            outNbrhd.put(pS, pT, pC);
            outNbrhd.put(pT, pS, pC);
        }
    }


    /**
     * Updates the bubble hierarchy pHierarchy by removing and summarizing nodes that are not in pInclNodes or contained in pRemoveList.
     * The removal/summarization is achieved by calling {@link #updateHierarchyRec(String, Set, Set, Map, SetMap, SetMap)}
     * for each bubble in pHierarchy.
     *
     * @param pInclNodes receiving non-filtered nodes
     * @param outRemoveList receiving bubbles that must be removed, i.e., bubbles that do not contain nodes of pInclNodes
     * @param outSynonyms node synonyms (map of strings)
     * @param pHierarchy hierarchy to update (map of sets)
     * @param outUpdatedHierarchy updated hierarchy structure (map of sets)
     */
    protected static final void updateHierarchy(Set<String> pInclNodes, Set<String> outRemoveList, Map<String, String> outSynonyms, SetMap<String, String> pHierarchy, SetMap<String, String> outUpdatedHierarchy) {
        // After the loop, each bubble of pHierarchy sits in exactly one of outUpdatedHierarchy,
        // outRemoveList and outSynonyms.
        for (String bubble : pHierarchy.keySet()) {

            /// Systematic descent ///
            if (outUpdatedHierarchy.containsKey(bubble) || outRemoveList.contains(bubble) || outSynonyms.containsKey(bubble)) {
                continue;
            }

            //No treatment of 'bubble' was done previously.
            //For this use a recursive descent beginning at 'bubble'
            updateHierarchyRec(bubble, pInclNodes, outRemoveList, outSynonyms, pHierarchy, outUpdatedHierarchy);
        }
    }
    
    /**
     * Computes a possibly updated node id regarding the sets in pHierarchy.
     * The cases depend on the state of the bubble argument 'pBubble' and is investigated using the support objects of pInclNodes, pRemoveList, and outUpdatedHierarchy.
     * <ul>
     * <li>If 'pBubble' leads to no children, 'pRemoveList' gets 'pBubble' and 'null' is returned.</li>
     * <li>If 'pBubble' leads to a single child, 'pBubble' becomes a synonym of this child and the child is returned.</li>
     * <li>Otherwise, 'pBubble' becomes entry in outUpdatedHierarchy and is mapped to an updated set of its children.</li>
     * </ul>
     * @param pBubble
     * @param pInclNodes
     * @param pRemoveList removal list
     * @param outSynonyms synonyms map
     * @param pHierarchy hierarchy map of sets (tree structure)
     * @param outUpdatedHierarchy updated hierarchy (receives updated 'pBubble')
     * @return updated pBubble
     */
    private static final String updateHierarchyRec(String pBubble, Set<String> pInclNodes, Set<String> pRemoveList, Map<String, String> outSynonyms, SetMap<String, String> pHierarchy, SetMap<String, String> outUpdatedHierarchy) {
        
        Set<String> children = pHierarchy.get(pBubble);
        Set<String> newChildren = new WizSet<String>();
        
        
        if (children != null && !children.isEmpty()) {
            // Each child is tested in this order: removed, already a synonym, already kept,
            // unresolved bubble, leaf. A child that is neither a bubble nor in pInclNodes is
            // dropped.
            for (String child : children) {

                if (pRemoveList.contains(child)) {
                    //'outChild' is removeable => nothing to add
                    
                } else if (outSynonyms.containsKey(child)) {
                    //'child' is already known as synonym
                    newChildren.add(outSynonyms.get(child));
                    
                } else if (outUpdatedHierarchy.containsKey(child)) {
                    //'child' has been already investigated and has children
                    newChildren.add(child);
                    
                } else if (pHierarchy.containsKey(child)) {
                    //'child' has not been updated
                    //recursive call of the method for the child
                    String s = updateHierarchyRec(child, pInclNodes, pRemoveList, outSynonyms, pHierarchy, outUpdatedHierarchy);
                    // The recursive call returns what replaces the child: a leaf, a kept bubble,
                    // or null when the child was removed. The recursion terminates only for an
                    // acyclic hierarchy.
                    if (s != null) {
                        newChildren.add(s);
                    }
                  
                    
                } else  if (pInclNodes.contains(child)) {
                    //'child' is hierarchical leaf
                    newChildren.add(child);
                }
            }
        }
        
        if (newChildren.isEmpty()) {
            // A bubble left without children is removed, and its parent then skips it.
            pRemoveList.add(pBubble);
            return null;

        } else if (newChildren.size() == 1) {
            //Special case (resolve the hierarchy, because no dummy bubbles are desired)
            String singleChild = null;
            // Takes the one element of the set.
            for (String s : newChildren) {
                singleChild = s;
            }
            // Synonym values are always a leaf or a kept bubble, never another synonym, because
            // the value returned below is already resolved. Example: A = {B, z} and B = {x}, with
            // x included and z not. B becomes a synonym of x, then A has the single child x and
            // becomes a synonym of x too.
            outSynonyms.put(pBubble, singleChild);
            
            return singleChild;
                        
        } else {
            //Default case

            outUpdatedHierarchy.put(pBubble, newChildren);
            return pBubble;
        }
    }
    
    

    /**
     * Traverses the neighborhood map pNbrhd.
     * The nodes are replaced by their synonyms in pSynonyms and stored in outUpdatedNbrhd.
     * Furthermore, an edge is processed if both of its endpoints are contained in pInclNodes, pSets, or the synonym keys
     * and not in pRemoveList.
     *
     * @param pInclNodes included nodes
     * @param pSets set IDs
     * @param pRemoveList removal list
     * @param pSynonyms synonyms map
     * @param pNbrhd neighborhood map
     * @param outUpdatedNbrhd updated neighborhood map
     */
    protected static final void updateNbrhd(Set<String> pInclNodes, Set<String> pSets, Set<String> pRemoveList, Map<String, String> pSynonyms, MapMap<String, String, Double> pNbrhd, MapMap<String, String, Double> outUpdatedNbrhd) {
        
        Set<String> obsNames = pSynonyms.keySet();
        
        for (String n1 : pNbrhd.keySet()) {
            
            //Check if 'n1' is still needed
            if (pRemoveList.contains(n1)) {
                continue;
            }
            
            // A node stays when it is included, a set, or a synonym key, and is not removed.
            // Synonym keys must pass so that their edges can be renamed to the synonym's target.
            if (!pInclNodes.contains(n1) && !pSets.contains(n1) && !obsNames.contains(n1)) {
                continue;
            }
            
            Map<String, Double> nbrs = pNbrhd.get(n1);
            String syn1 = (pSynonyms.containsKey(n1) ? pSynonyms.get(n1) : n1);
            
            if (nbrs == null || nbrs.isEmpty()) {
                if (!outUpdatedNbrhd.containsKey(syn1)) {
                    outUpdatedNbrhd.put(syn1, null);
                }
                continue;
            }
            
            //Construct all edges (n1, n2)
            for (String n2 : nbrs.keySet()) {
                
                //Check if 'n2' is still needed
                if (pRemoveList.contains(n2)) {
                    continue;
                }
                
                if (!pInclNodes.contains(n2) && !pSets.contains(n2) && !obsNames.contains(n2)) {
                    continue;
                }
                
                String syn2 = (pSynonyms.containsKey(n2) ? pSynonyms.get(n2) : n2);
                // Only the syn1 → syn2 direction is written here. The reverse comes when n2 is
                // visited as n1, which relies on pNbrhd being symmetric.
                outUpdatedNbrhd.put(syn1, syn2, pNbrhd.get(n1, n2));
            }
            
            // Keeps syn1 as a node even when every neighbour was filtered out.
            if (!outUpdatedNbrhd.containsKey(syn1)) {
                outUpdatedNbrhd.put(syn1, null);
            }
        }
    }

    /**
     * Recursively collects all non-set nodes that can be reached through by the nested structure of pHierarchy,
     * where set nodes are defined by pSetIDs.
     *
     * @param pPowerNode the node from which the nodes of the nested structure shall be retrieved.
     * @param pHierarchy map of sets
     * @param pSetIDs set IDs
     * @param outLeafs resulting node nodes
     *
     * @return node nodes
     */
    protected static final Set<String> getLeafsRec(String pPowerNode, SetMap<String, String> pHierarchy, Set<String> pSetIDs, Set<String> outLeafs) {
        // pPowerNode must be a key of pHierarchy, and so must every ID of pSetIDs reached here.
        // Nested sets are descended into, so only non-set IDs reach outLeafs. The same set is
        // returned for chaining.
        for (String s : pHierarchy.get(pPowerNode)) {
            if (pSetIDs.contains(s)) {
                getLeafsRec(s, pHierarchy, pSetIDs, outLeafs);
            } else {
                outLeafs.add(s);
            }
        }

        return outLeafs;
    }


    /**
     * Trims pID and replaces spaces with {@link #SpaceReplacement}.
     *
     * @param pID name or ID
     * @return ID that shall not contain spaces
     */
    protected static final String trimID(String pID) {
        // Only leading and trailing whitespace is trimmed; each inner space becomes one
        // replacement. Example: " my  node " gives "my__node". Definitions and references must
        // both pass through here to match.
        return pID.trim().replace(" ", SpaceReplacement);
    }






    //***** Deprecated methods *****\\

    /**
     * Builds a graph out of the data in the .edg/.sif-input file.
     *
     * @param pInputStream input stream
     * @param pPath file path (contains file name)
     * @param pReadConfidences
     *              read confidence or not.
     * @return machine (graph)
     */
    @Deprecated
    private static final EvGraph<String> loadGraph_edgORsifFormat(InputStream pInputStream, String pPath, boolean pReadConfidences) {
        Map<String, Node<String>> nodes = new WizMap<String, Node<String>>();
        Map<String, Integer> nodefilters = new WizMap<String, Integer>();
        Map<String, Set<String>> nodeChildrenMap = new WizMap<String, Set<String>>();
        Set<SimpleEdge<String>> edges = new WizSet<SimpleEdge<String>>();

        // The suffix is tested without the dot, so any path ending in "edg" counts.
        boolean isEDGfile = pPath.endsWith("edg");
        boolean isNonstandardEDGfile = false;

        //Default line format
        int columnOfFstNodeId = 1;
        int columnOfSndNodeID = 2;
        int columnOfConfValue = 3;

        //Default confidence value thresholds
        double cvt = Double.NEGATIVE_INFINITY;
        double cMin = Double.MIN_VALUE;
        double cMax = Double.MAX_VALUE;

        try {
            BufferedReader input = new BufferedReader(new InputStreamReader(pInputStream));

            int lineNumber = 1;
            String line;

            while ((line = input.readLine()) != null) {
                //Tokenize the line
                String[] tokens = line.split("\t");

                for (int i = 0; i < tokens.length; i++) {
                    // Removes every space inside a token, unlike trimID, which replaces inner
                    // spaces.
                    tokens[i] = tokens[i].replaceAll(" ", "");
                }

                //Hints for nonstandard EDG file
                //1st line and there is not a EDGE, EDGEFORMAT, etc. statement
                //1st token is a pair of the format i1,i2
                if (lineNumber == 1 && isEDGfile && tokens.length == 1 && tokens[0].split(",").length == 2) {
                    isNonstandardEDGfile = true;
                }

                if (isNonstandardEDGfile) {
                    if (tokens.length != 1) {
                        System.out.printf("<EE> Unexpected number of tokens on line %d (Expected: %d)!\n", lineNumber, 1);

                    } else {
                        //Tokenize further
                        String[] subtokens = tokens[0].split(",");

                        if (subtokens.length == 1) {
                            // ID1
                            nodes.put(subtokens[0], new EvNode<String>(subtokens[0]));

                        } else if (subtokens.length == 2) {
                            // ID1,ID2
                            nodes.put(subtokens[0], new EvNode<String>(subtokens[0]));
                            nodes.put(subtokens[1], new EvNode<String>(subtokens[1]));
                            edges.add(new EvEdge<String>(subtokens[0], subtokens[1]));

                        } else {
                            System.out.printf("<EE> Cannot read line %d of nonstandard edg file!\n", lineNumber);
                        }
                    }

                } else if (!isEDGfile) {
                    //*** Expected format: ID1 <type> ID2 ***\\
                    if (tokens.length == 1) {
                        //Single nodes
                        nodes.put(tokens[0], new EvNode<String>(tokens[0]));

                    } else if (tokens.length < 3) {
                        System.out.printf("<EE> Unexpected number of tokens on line %d (Expected: 1 or 3)!\n", lineNumber);

                    } else {
                        nodes.put(tokens[0], new EvNode<String>(tokens[0]));
                        nodes.put(tokens[2], new EvNode<String>(tokens[2]));
                        edges.add(new EvEdge<String>(tokens[0], tokens[2]));
                    }

                } else if (isEDGfile) {
                    //*** Interpretation of the .edg-format ***\\
                    if (tokens[0].equals("EDGEFORMAT")) {
                        // *** EDGEFORMAT Command ***\\
                        if (tokens.length > 2) {
                            columnOfFstNodeId = new Integer(tokens[1]);
                            columnOfSndNodeID = new Integer(tokens[2]);

                            if (pReadConfidences && tokens.length > 3) {
                                columnOfConfValue = new Integer(tokens[3]);
                            } else {
                                //No confidence column => not read
                                pReadConfidences = false;
                            }
                        }

                        // *** CONFIDENCEVALE ***\\
                        cvt = new Double(tokens[1]);

                    } else if (tokens[0].equals("CONFIDENCEVALUETHRESHOLD")) {
                        cvt = new Double(tokens[1]);

                    } else if (tokens[0].equals("NODEFILTER")) {
                        //E.g., NODEFILTER	4	1
                        if (tokens.length < 2) {
                            System.out.printf("<EE> Too few tokens behind '%s' on line %d (Expected: %d or %d)!\n", tokens[0], lineNumber, 1, 2);

                        } else {
                            // Depth is stored as written, without the shift of getNodefilters.
                            // applyNodeFilters therefore expands "-2" by one hop and treats "-0"
                            // as 0.
                            Integer depth = 0;
                            if (tokens.length >= 3) {
                                depth = new Integer(tokens[2]);
                            }

                            if (depth == null) {
                                depth = 0;
                            }

                            nodefilters.put(tokens[1], depth);
                        }

                    } else if (tokens[0].equals("NODE")) {
                        if (tokens.length < 2) {
                            System.out.printf("<EE> Too few tokens behind '%s' on line %d (Expected: %d)!\n", tokens[0], lineNumber, 1);

                        } else {
                            nodes.put(tokens[1], new EvNode<String>(tokens[1]));
                        }

                    } else if (tokens[0].equals("STAR")) {
                        if (tokens.length < 2) {
                            System.out.printf("<EE> Too few tokens behind '%s' on line %d (Expected: at least %d)!\n", tokens[0], lineNumber, 1);

                        } else {
                            nodes.put(tokens[1], new EvNode<String>(tokens[1]));

                            for (int i = 2; i < tokens.length; i++) {
                                if (tokens[i].length() > 0) {
                                    nodes.put(tokens[i], new EvNode<String>(tokens[i]));
                                    edges.add(new EvEdge<String>(tokens[1], tokens[i]));
                                }
                            }
                        }

                    } else if (tokens[0].equals("EDGE")) {
                        if (tokens.length < 3) {
                            System.out.printf("<EE> Too few tokens behind '%s' on line %d (Expected: %d)!\n", tokens[0], lineNumber, 2);

                        } else {
                            if (!pReadConfidences || tokens.length <= 3) {
                                nodes.put(tokens[columnOfFstNodeId], new EvNode<String>(tokens[columnOfFstNodeId]));
                                nodes.put(tokens[columnOfSndNodeID], new EvNode<String>(tokens[columnOfSndNodeID]));
                                edges.add(new EvEdge<String>(tokens[columnOfFstNodeId], tokens[columnOfSndNodeID]));

                            } else {
                                try {
                                    double c = new Double(tokens[columnOfConfValue]);
                                    if (c > cMax) {
                                        cMax = c;
                                    }
                                    if (c < cMin) {
                                        cMin = c;
                                    }

                                    //Ignore low-confidence edges
                                    if (c >= cvt) {
                                        nodes.put(tokens[columnOfFstNodeId], new EvNode<String>(tokens[columnOfFstNodeId]));
                                        nodes.put(tokens[columnOfSndNodeID], new EvNode<String>(tokens[columnOfSndNodeID]));
                                        edges.add(new EvEdge<String>(tokens[columnOfFstNodeId], tokens[columnOfSndNodeID], c));
                                    }

                                } catch (NumberFormatException e) {
                                    nodes.put(tokens[columnOfFstNodeId], new EvNode<String>(tokens[columnOfFstNodeId]));
                                    nodes.put(tokens[columnOfSndNodeID], new EvNode<String>(tokens[columnOfSndNodeID]));
                                    edges.add(new EvEdge<String>(tokens[columnOfFstNodeId], tokens[columnOfSndNodeID]));
                                }
                            }
                        }


                    } else if (!tokens[0].equals("ATTRIBUTE") &&
                               !tokens[0].startsWith("/") && !tokens[0].startsWith("%") && !tokens[0].startsWith("#") &&
                               tokens.length != 0) {
                        if (!tokens[0].equals("") && !tokens[0].startsWith(" ")) {
                            System.out.printf("<!!> Unknown first token on line %d (Expected: EDGE or NODE)!\n", lineNumber);
                        }
                    }
                }

                lineNumber++;
            }

            input.close();

        } catch (IOException e) {
            System.err.println(new StringBuilder("<EE> IOException while reading ")
                .append(pPath).append("!\n").toString());
            return null;
        }

        return applyNodeFilters(pPath, nodes, nodefilters, nodeChildrenMap, edges);
    }


    /**
     * Builds a powergraph (hierarchical graph) represented by pInputStream.
     *
     * @param pInputStream input stream
     * @param pPath file path (contains file name)
     * @return controller (graph)
     */
    @Deprecated
    private static final EvGraph<String> loadPowerGraph_bblFormat(InputStream pInputStream, String pPath) {
        // *** Tokenlisten fuer jede Zeile der Eingabe ***\\
        Map<String, Node<String>> nodes = new WizMap<String, Node<String>>();
        Map<String, Integer> nodefilters = new WizMap<String, Integer>();
        Map<String, Set<String>> nodeChildrenMap = new WizMap<String, Set<String>>();
        Set<SimpleEdge<String>> edges = new WizSet<SimpleEdge<String>>();

        //*** Eingabealgorithmus fuer das .bbl-Dateiformat ***\\
        try {
            BufferedReader input = new BufferedReader(new InputStreamReader(pInputStream));

            int lineNumber = 1;
            String line;

            while ((line = input.readLine()) != null) {
                // Split tokens
                String[] tokens = line.split("\t");

                for (int i = 0; i < tokens.length; i++) {
                    tokens[i] = tokens[i].trim();
                }

                if (tokens.length > 0) {
                    // NODEFILTER must be tested before the NODE prefix branch, which would
                    // otherwise catch it.
                    if (tokens[0].equals("NODEFILTER")) {
                        //E.g., NODEFILTER	N29	1
                        if (tokens.length < 2) {
                            System.out.printf("<EE> Too few tokens behind '%s' on line %d (Expected: %d or %d)!\n", tokens[0], lineNumber, 1, 2);

                        } else {
                            Integer depth = 0;
                            if (tokens.length >= 3) {
                                depth = new Integer(tokens[2]);
                            }

                            if (depth == null) {
                                depth = 0;
                            }

                            nodefilters.put(tokens[1], depth);
                        }

                    //*** Nodes ***\\
                    } else if (tokens[0].startsWith("NODE")) {
                        // E.g., NODE	N286
                        if (tokens.length > 1) { // Hinzufuegen des Knotens
                            nodes.put(tokens[1], new EvNode<String>(tokens[1]));

                        } else {
                            System.out.printf("<EE> Wrong number of arguments behind %s on line %d (Expected: %d)!\n", tokens[0], lineNumber, 1);
                        }

                    } else if (tokens[0].startsWith("SET")) {
                        // E.g., SET	SN300
                        if (tokens.length > 1) { // Hinzufuegen des Knotens
                            Node<String> n = new EvNode<String>(tokens[1]);
                            nodes.put(tokens[1], n);

                            if (tokens.length > 2) {
                                try {
                                    double c = new Double(tokens[2]);
                                    n.setConfidence(c);

                                } catch (NumberFormatException e) {}

                            }

                        } else {
                            System.out.printf("<EE> Wrong number of arguments behind %s on line %d (Expected: at least 1)!\n", tokens[0], lineNumber);
                        }


                    //*** Childrens ***\\
                    } else if (tokens[0].startsWith("IN")) {
                        // E.g., IN	SN300	SN377
                        if (tokens.length == 3) {
                            //Hinzufuegen der Childrenrelation
                            Set<String> c = nodeChildrenMap.get(tokens[2]);
                            // In "IN child parent", the parent in column 2 keys the child set.
                            if (c == null) {
                                c = new WizSet<String>();
                                nodeChildrenMap.put(tokens[2], c);
                            }

                            c.add(tokens[1]);

                        } else {
                            System.out.printf("<EE> Wrong number of arguments behind %s on line %d (Expected: %d)!\n", tokens[0], lineNumber, 2);
                        }


                    //*** Kanten ***\\
                    } else if (tokens[0].startsWith("EDGE")) {
                        // E.g., EDGE	N286	N285
                        if (tokens.length > 2) {
                            edges.add(new EvEdge<String>(tokens[1], tokens[2]));

                        } else {
                            System.out.printf("<EE> Wrong number of arguments behind %s on line %d (Expected: %d)!\n", tokens[0], lineNumber, 2);
                        }


                    } else if (tokens[0].startsWith("//") || tokens[0].startsWith("%") ||
                        tokens[0].startsWith("#") || (lineNumber == 1 && line.equals("#BBL-1.0"))) {
                        //Wird ignoriert

                    } else {
                        System.out.printf("<EE> Couldn't process line %d ('%s')!\n", lineNumber, line);
                    }
                }

                lineNumber++;
            }

            input.close();

        } catch (IOException e) {
            System.err.println(new StringBuilder("<EE> IOException while reading ")
                .append(pPath).append("!\n").toString());
            return null;
        }

        //*** Nodes der Kanten hinzufuegen ***\\
        StringBuffer sb = new StringBuffer();
        // Endpoints used by EDGE or IN lines without their own NODE or SET line are created here
        // and reported.
        for (SimpleEdge<String> e : edges) {
            if (!nodes.keySet().contains(e.getSource())) {
                // Ein Knoten in einer Kante wurde nicht hinzugefuegt, weil er nicht explizit definiert wurde.
                nodes.put(e.getSource(), new EvNode<String>(e.getSource()));
                sb.append(new StringBuilder("Node ").append(e.getSource()).append(" added (EDGE ")
                    .append(e.getSource()).append(" ").append(e.getTarget()).append(")\n").toString());
            }

            if (!nodes.keySet().contains(e.getTarget())) {
                // Ein Knoten in einer Kante wurde nicht hinzugefuegt, weil er nicht explizit definiert wurde.
                nodes.put(e.getTarget(), new EvNode<String>(e.getTarget()));
                sb.append(new StringBuilder("Node ").append(e.getTarget()).append(" added (EDGE ")
                    .append(e.getSource()).append(" ").append(e.getTarget()).append(")\n").toString());
            }
        }

        //*** Nodes der IN-Befehle hinzufuegen ***\\
        for (String parent : nodeChildrenMap.keySet()) {
            if (!nodes.keySet().contains(parent)) {
                // Ein Knoten in einem IN-Befehl wurde nicht hinzugefuegt, weil er nicht explizit definiert wurde.
                nodes.put(parent, new EvNode<String>(parent));
                sb.append(new StringBuilder("Set ").append(parent).append(" added (IN *** ")
                    .append(parent).append(")\n").toString());
            }

            for (String child : nodeChildrenMap.get(parent)) {
                if (!nodes.keySet().contains(child)) {
                    // Ein Knoten in einem IN-Befehl wurde nicht hinzugefuegt, weil er nicht explizit definiert wurde.
                    nodes.put(child, new EvNode<String>(child));
                    sb.append(new StringBuilder("Node ").append(child).append(" added (IN ")
                        .append(child).append(" ").append(parent).append(")\n").toString());
                }
            }
        }

        if (sb.length() > 0) {
            System.out.println(sb);
        }

        return applyNodeFilters(pPath, nodes, nodefilters, nodeChildrenMap, edges);
    }


    /**
     * Builds a powergraph (hierarchical graph) represented by pInputStream.
     *
     * @param pInputStream input stream
     * @param pPath file path (contains file name)
     * @return controller (graph)
     */
    @Deprecated
    private static final EvGraph<String> loadPowerGraph_pgfFormat(InputStream pInputStream, String pPath) {
        try {
            BufferedReader input = new BufferedReader(new InputStreamReader(pInputStream));

            String line = input.readLine();
            if (line == null) {
                return null;

            } else if (line.equals("#PGF-1.2") || line.equals("#PGF-1.1")) {
                return loadPowerGraph_pgfFormat_v12(input, pPath);

            } else {
                return loadPowerGraph_pgfFormat_v10(input, pPath);
            }

        } catch (IOException e) {
            System.err.println(new StringBuilder("<EE> IOException while reading ")
                .append(pPath).append("!\n").toString());
            return null;
        }
    }


    /**
     * Builds a powergraph (hierarchical graph) represented by pInput.
     *
     * @param pInput buffered reader
     * @param pPath file path (contains file name)
     * @return controller (graph)
     */
    @Deprecated
    private static final EvGraph<String> loadPowerGraph_pgfFormat_v12(BufferedReader pInput, String pPath) {
        // *** Tokenlisten fuer jede Zeile der Eingabe ***\\
        Map<String, Node<String>> nodes = new WizMap<String, Node<String>>();
        Map<String, Integer> nodefilters = new WizMap<String, Integer>();
        Map<String, Set<String>> nodeChildrenMap = new WizMap<String, Set<String>>();
        Set<SimpleEdge<String>> edges = new WizSet<SimpleEdge<String>>();

        //*** Eingabealgorithmus fuer das .pgf-Dateiformat ***\\
        try {
            int lineNumber = 2; // Line 1 was already loaded within 'loadPowerGraph_pgfFormat'
            String line;

            while ((line = pInput.readLine()) != null) {
                // Split tokens
                String[] tokens = line.split("\t");

                for (int i = 0; i < tokens.length; i++) {
                    tokens[i] = tokens[i].replaceAll(" ", "");
                }

                if (tokens.length > 0) {
                    // NODEFILTER must be tested before the NODE prefix branch.
                    if (tokens[0].equals("NODEFILTER")) {
                        //E.g., NODEFILTER	N29	1
                        if (tokens.length < 2) {
                            System.out.printf("<EE> Too few tokens behind '%s' on line %d (Expected: %d or %d)!\n", tokens[0], lineNumber, 1, 2);

                        } else {
                            Integer depth = 0;
                            if (tokens.length >= 3) {
                                depth = new Integer(tokens[2]);
                            }

                            if (depth == null) {
                                depth = 0;
                            }

                            nodefilters.put(tokens[1], depth);
                        }

                    //*** Nodes ***\\
                    } else if (tokens[0].startsWith("NODE") || tokens[0].startsWith("SET")) {
                        // E.g., NODE	ID	PARENT_ID	X	Y	DIAMETER

                        if (tokens.length >= 3) {
                            // "null" in the parent column marks a top-level element.
                            if (!tokens[2].equals("null")) {
                                //Hinzufuegen der Childrenrelation
                                Set<String> c = nodeChildrenMap.get(tokens[2]);
                                if (c == null) {
                                    c = new WizSet<String>();
                                    nodeChildrenMap.put(tokens[2], c);
                                }

                                c.add(tokens[1]);
                            }

                            Node<String> newNode = new EvNode<String>(tokens[1]);

                            // *** Position und Groesse ***\\
                            if (tokens.length >= 6 && !new Double(tokens[3]).isNaN() && !new Double(tokens[4]).isNaN() && !new Double(tokens[5]).isNaN()) {
                                newNode.setX(new Double(tokens[3]));
                                newNode.setY(new Double(tokens[4]));
                                newNode.setRadius(new Double(tokens[5]) / 2);
                            }

                            nodes.put(tokens[1], newNode);

                            // Elemente mit Endung 'C' erhalten eine Selbstschleife
                            if (tokens[0].endsWith("C")) {
                                edges.add(new EvEdge<String>(tokens[1], tokens[1]));
                            }

                        } else {
                            System.out.printf("<EE> Wrong number of arguments behind %s on line %d (Expected: %d or %d)!\n", tokens[0], lineNumber, 3, 6);
                        }


                    //*** Kanten ***\\
                    } else if (tokens[0].startsWith("EDGE")) {
                        // E.g., EDGE	278	45	1
                        if (tokens.length >= 3) {
                            edges.add(new EvEdge<String>(tokens[1], tokens[2]));

                        } else {
                            System.out.printf("<EE> Wrong number of arguments behind %s on line %d (Expected: %d)!\n", tokens[0], lineNumber, 2);
                        }

                    } else {
                        System.out.printf("<EE> Couldn't process line %d ('%s')!\n", lineNumber, line);
                    }

                } else {
                    System.out.printf("<EE> Ignoring empty line (line %d)!\n", lineNumber);
                }

                lineNumber++;
            }

            pInput.close();

        } catch (IOException e) {
            System.err.println(new StringBuilder("<EE> IOException while reading ")
                .append(pPath).append("!\n").toString());
            return null;
        }

        return finalProcessing_pgfFormat(pPath, nodes, nodefilters, nodeChildrenMap, edges);
    }


    /**
     * Builds a powergraph (hierarchical graph) represented by pInput.
     *
     * @param pInput buffered reader
     * @param pPath file path (contains file name)
     * @return controller (graph)
     */
    @Deprecated
    private static final EvGraph<String> loadPowerGraph_pgfFormat_v10(BufferedReader pInput, String pPath) {
        // *** Tokenlisten fuer jede Zeile der Eingabe ***\\
        Map<String, Node<String>> nodes = new WizMap<String, Node<String>>();
        Map<String, Integer> nodefilters = new WizMap<String, Integer>();
        Map<String, String> indexidMap = new WizMap<String, String>();
        Map<String, Set<String>> nodeChildrenMap = new WizMap<String, Set<String>>();
        Set<SimpleEdge<String>> edges = new WizSet<SimpleEdge<String>>();

        //*** Eingabealgorithmus fuer das .pgf-Dateiformat ***\\
        try {
            int lineNumber = 2; // Line 1 was already loaded within 'loadPowerGraph_pgfFormat'
            String line;

            while ((line = pInput.readLine()) != null) {
                // Split tokens
                String[] tokens = line.split("\t");

                for (int i = 0; i < tokens.length; i++) {
                    tokens[i] = tokens[i].replaceAll(" ", "");
                }

                if (tokens.length > 0) {
                    if (tokens[0].equals("NODEFILTER")) {
                        //E.g., NODEFILTER	N29	1
                        if (tokens.length < 2) {
                            System.out.printf("<EE> Too few tokens behind '%s' on line %d (Expected: %d or %d)!\n", tokens[0], lineNumber, 1, 2);

                        } else {
                            Integer depth = 0;
                            if (tokens.length >= 3) {
                                depth = new Integer(tokens[2]);
                            }

                            if (depth == null) {
                                depth = 0;
                            }

                            nodefilters.put(tokens[1], depth);
                        }

                    //*** Nodes ***\\
                    } else if (tokens[0].startsWith("NODE")) {
                        // E.g., NODE	ID	...	INDEX	PARENT_INDEX	X	Y	DIAMETER
                        if (!tokens[4].equals("0")) {
                            //Hinzufuegen der Childrenrelation
                            Set<String> c = nodeChildrenMap.get(tokens[4]);
                            if (c == null) {
                                c = new WizSet<String>();
                                nodeChildrenMap.put(tokens[4], c);
                            }

                            c.add(tokens[1]);
                        }

                        Node<String> newNode = new EvNode<String>(tokens[1]);

                        // *** Position und Groesse ***\\
                        if (tokens.length == 8 && !new Double(tokens[5]).isNaN() && !new Double(tokens[6]).isNaN() && !new Double(tokens[7]).isNaN()) {
                            newNode.setX(new Double(tokens[5]));
                            newNode.setY(new Double(tokens[6]));
                            newNode.setRadius(new Double(tokens[7]) / 2);
                        }

                        nodes.put(tokens[1], newNode);
                        // v10 uses INDEX (column 3) for edges, self-loops and parent references,
                        // with PARENT_INDEX 0 meaning none. indexidMap turns these indices into
                        // IDs after the whole file is read.
                        indexidMap.put(tokens[3], tokens[1]);

                        // Elemente mit Endung 'C' erhalten eine Selbstschleife
                        if (tokens[0].endsWith("C")) {
                            // The self-loop uses the index like the other v10 edges, so the
                            // translation below maps it too.
                            edges.add(new EvEdge<String>(tokens[3], tokens[3]));
                        }


                    //*** Kanten ***\\
                    } else if (tokens[0].startsWith("EDGE")) {
                        // E.g., EDGE	245	553
                        if (tokens.length == 3) {
                            edges.add(new EvEdge<String>(tokens[1], tokens[2]));

                        } else {
                            System.out.printf("<EE> Wrong number of arguments behind %s on line %d (Expected: %d)!\n", tokens[0], lineNumber, 2);
                        }
                    }
                }

                lineNumber++;
            }

            pInput.close();

        } catch (IOException e) {
            System.err.println(new StringBuilder("<EE> IOException while reading ")
                .append(pPath).append("!\n").toString());
            return null;
        }

        //Replace the indices by their node id
        Set<SimpleEdge<String>> newSetOfEdges = new WizSet<SimpleEdge<String>>();
        // Translation runs after reading because a line may refer to an index defined further
        // down. An index without a NODE line maps to null.
        for (SimpleEdge<String> e : edges) {
            newSetOfEdges.add(new EvEdge<String>(indexidMap.get(e.getSource()), indexidMap.get(e.getTarget())));
        }
        edges = newSetOfEdges;

        //Replace the indices by their node id
        Map<String, Set<String>> newNodeChildrenMap = new WizMap<String, Set<String>>();
        for (String s : nodeChildrenMap.keySet()) {
            // Only the parent keys are indices; the child sets already hold IDs from column 1.
            newNodeChildrenMap.put(indexidMap.get(s), nodeChildrenMap.get(s));
        }
        nodeChildrenMap = newNodeChildrenMap;


        return finalProcessing_pgfFormat(pPath, nodes, nodefilters, nodeChildrenMap, edges);
    }


    /**
     * Performs some consistency checks regarding the processed data of a .pgf-file.
     * After them, {@link #applyNodeFilters(String, Map, Map, Map, Set)} is called.
     *
     * @param pFileName
     * @param pNodes
     * @param pNodeFilters
     * @param pNodeChildrenMap
     * @param pEdges
     *
     * @return powergraph representing the .pgf-file content
     */
    @Deprecated
    private static final EvGraph<String> finalProcessing_pgfFormat(String pFileName, Map<String, Node<String>> pNodes, Map<String, Integer> pNodeFilters, Map<String, Set<String>> pNodeChildrenMap, Set<SimpleEdge<String>> pEdges) {
        //*** Nodes der Kanten finden ***\\
        StringBuffer sb = new StringBuffer();

        Set<SimpleEdge<String>> wrongEdges = new WizSet<SimpleEdge<String>>();
        // Bad edges are collected and removed after the loop instead of while iterating pEdges.
        for (SimpleEdge<String> e : pEdges) {
            if (!pNodes.keySet().contains(e.getSource())) {
                //Ein Knoten in einer Kante wurde nicht explizit definiert.
                //workaround: Kante wird ignoriert
                wrongEdges.add(e);
                sb.append(new StringBuilder("Node ").append(e.getSource()).append(" unknown, Edge ")
                    .append(e.getSource()).append(" - ").append(e.getTarget()).append(" removed!").toString());

            } else if (!pNodes.keySet().contains(e.getTarget())) {
                //Ein Knoten in einer Kante wurde nicht explizit definiert.
                //workaround: Kante wird ignoriert
                wrongEdges.add(e);
                sb.append(new StringBuilder("Node ").append(e.getTarget()).append(" unknown, Edge ")
                    .append(e.getSource()).append(" - ").append(e.getTarget()).append(" removed!").toString());
            }
        }

        pEdges.removeAll(wrongEdges); // Entfernen der noetigen Kanten


        //*** Nodes der IN-Befehle finden ***\\
        Set<String> wrongParentNodes = new WizSet<String>();
        // Parents without a definition lose all their child relations; undefined children are not
        // checked here.
        for (String parent : pNodeChildrenMap.keySet()) {
            if (!pNodes.keySet().contains(parent)) {
                //Ein Elternknoten wurde nicht explizit definiert.
                //workaround: Kindbeziehungen werden ignoriert
                wrongParentNodes.add(parent);
                sb.append(new StringBuilder("Node ").append(parent).append(" unknown, child relations removed!").toString());
            }
        }

        //Die Eintragungen entfernen
        for (String i : wrongParentNodes) {
            pNodeChildrenMap.remove(i);
        }

        if (sb.length() > 0) {
            System.out.println(sb);
        }


        return applyNodeFilters(pFileName, pNodes, pNodeFilters, pNodeChildrenMap, pEdges);
    }


    /**
     * Constructs the powergraph of pNodes, pNodeChildrenMap, pEdges, and pNodeFilters.
     *
     * @param pFileName file name
     * @param pNodes node outIDs with possible filters considered
     * @param pNodeFilters node filter instructions (id, depth)
     * @param pNodeChildrenMap children data with possible filters considered
     * @param pEdges edges with possible filters considered
     * @return machine representing the data
     */
    @Deprecated
    private static final EvGraph<String> applyNodeFilters(String pFileName, Map<String, Node<String>> pNodes, Map<String, Integer> pNodeFilters, Map<String, Set<String>> pNodeChildrenMap, Set<SimpleEdge<String>> pEdges) {
        // Filter anwenden //
        if (pNodeFilters == null || pNodeFilters.isEmpty()) {
            // Without filters the data goes straight to the graph.
            return buildPowergraph(pFileName, pNodes, pNodeChildrenMap, pEdges);
        }

        //Basisgraph ohne Hierarchie
        SetMap<String, String> nbrhd = new WizSetMap<String, String>();
        // Edges touching sets are spread to their leaves, so the hop search below runs on leaves.
        for (SimpleEdge<String> e : pEdges) {
            updateFlatNeighborhood(e.getSource(), e.getTarget(), pNodeChildrenMap, nbrhd);
        }

        Set<String> inclNodes = new WizSet<String>(); // Knotenmenge, die im finalen Graph enthalten sein duerfen
        Set<String> exclNodes = new WizSet<String>();

        for (String filter : pNodeFilters.keySet()) {
            if (pNodes.keySet().contains(filter)) {
                int depth = pNodeFilters.get(filter);

                Set<String> newNodes = new WizSet<String>();
                newNodes.add(filter);

                int lDepth = (depth < 0 ? -depth-1 : depth);

                // Each round re-expands every node found so far, not only the newest, and yields
                // all nodes within lDepth hops.
                for (int i = 0; i < lDepth; i++) {
                    Set<String> newNewNodes = new WizSet<String>();
                    for (String s : newNodes) {
                        Set<String> nbrs = nbrhd.get(s);
                        if (nbrs != null) {
                            newNewNodes.addAll(nbrs);
                        }
                    }

                    newNodes.addAll(newNewNodes);
                }

                if (depth < 0) {
                    exclNodes.addAll(newNodes); // Nodes wurden im lDepth-ten Schritt erreicht
                } else {
                    inclNodes.addAll(newNodes);
                }
            }
        }


        // If any positive filter matched, only those nodes minus the excluded ones stay, and an
        // empty remainder gives an empty graph. With only negative filters, every node except the
        // excluded ones and the set IDs stays.
        if (!inclNodes.isEmpty()) {
            //Should include nodes => Remove the excluded nodes
            inclNodes.removeAll(exclNodes);

            if (inclNodes.isEmpty()) {
                //... but they are contained in exclNodes
                return buildPowergraph(pFileName, new WizMap<String, Node<String>>(), new WizMap<String, Set<String>>(), new WizSet<SimpleEdge<String>>());
            }
        }
        //else: inclNodes remains empty => all nodes except exclNodes are included.

        // Filter anwenden \\
        Map<String, Node<String>> filteredNodes = (inclNodes.isEmpty() ? new WizMap<String, Node<String>>(pNodes) : new WizMap<String, Node<String>>());


        if (!inclNodes.isEmpty()) {
            // Neue Nodes hinzufuegen
            for (String s : inclNodes) {
                filteredNodes.put(s, pNodes.get(s));
            }

        } else {
            //Set-IDs entfernen
            for (String s : pNodeChildrenMap.keySet()) {
                // Set IDs are removed here. Only sets that keep more than one child are added back
                // below.
                filteredNodes.remove(s);
            }

            // Filterung der Nodes (ohne Childrens)
            for (String s : exclNodes) {
                filteredNodes.remove(s);
            }
        }


        //Hierarchie bauen
        SetMap<String, String> intermediateNodeChildrenMap = new WizSetMap<String, String>();

        for (String s1 : pNodeChildrenMap.keySet()) {
            for (String s2 : pNodeChildrenMap.get(s1)) {

                // A child stays if it is a surviving node or a set.
                if (!filteredNodes.containsKey(s2) && !pNodeChildrenMap.containsKey(s2)) {
                    // Weder gefilterter Knoten noch Set => wird weggelassen
                    continue;
                }

                intermediateNodeChildrenMap.add(s1, s2);
            }
        }


        //Reduce Powernodes
        SetMap<String, String> filteredNodeChildrenMap = new WizSetMap<String, String>();
        Map<String, String> synonyms = new WizMap<String, String>(); //mapt Powernodes mit nur einem Kind auf dieses Kind

        for (String s1 : intermediateNodeChildrenMap.keySet()) {
            Set<String> children = intermediateNodeChildrenMap.get(s1);
            // A set with several children is flattened to its surviving leaves, so nested sets
            // vanish from the result. A set with one child becomes a synonym for it. The size
            // counts set children too.
            if (children.size() > 1) {
                //Normales Folgen
                filteredNodeChildrenMap.put(s1, getLeafs(s1, intermediateNodeChildrenMap, filteredNodes.keySet()));

            } else {
                //Nur ein Element (ansonsten gelten Knoten als Synonyme)
                for (String syn : children) {
                    synonyms.put(s1, syn);
                }
            }
        }

        for (String s : filteredNodeChildrenMap.keySet()) {
            filteredNodes.put(s, pNodes.get(s));
        }


        //Filter anwenden \\
        // Die Kanten werden zum finalen Kantenset addiert, wenn Start- und Endnode enthalten sind.
        Set<SimpleEdge<String>> filteredEdges = new WizSet<SimpleEdge<String>>();
        for (SimpleEdge<String> e : pEdges) {
            String s = e.getSource();
            // Only one synonym step is applied to each endpoint.
            if (synonyms.containsKey(s)) {
                s = synonyms.get(s);
            }

            String t = e.getTarget();
            if (synonyms.containsKey(t)) {
                t = synonyms.get(t);
            }


            // An edge survives only when both renamed endpoints are still nodes, including sets
            // added back above.
            if (filteredNodes.containsKey(s) && filteredNodes.containsKey(t)) {
                //Wenn die Kante enthalten sein soll
                filteredEdges.add(new EvEdge<String>(s, t, e.getConfidence()));
            }
        }


        return buildPowergraph(pFileName, filteredNodes, filteredNodeChildrenMap, filteredEdges);
    }


    /**
     * Gets recursively all non-set node descendants of the set pPowerNode.
     *
     * @param pPowerNode the node from which the node descendants of the nested structure shall be retrieved.
     * @param pNodeChildrenMap children data
     * @param pFilteredNodes receiving node set
     *
     * @return node set
     */
    @Deprecated
    private static final Set<String> getLeafs(String pPowerNode, Map<String, Set<String>> pNodeChildrenMap, Set<String> pFilteredNodes) {
        Set<String> leafs = new WizSet<String>();
        Set<String> powernodes = pNodeChildrenMap.keySet();

        // Nested sets are always descended into, while plain nodes count only if they passed the
        // filter. Terminates only for an acyclic hierarchy.
        for (String s : pNodeChildrenMap.get(pPowerNode)) {
            if (powernodes.contains(s)) {
                //s is also a set node
                leafs.addAll(getLeafs(s, pNodeChildrenMap, pFilteredNodes));

            } else { //Normale Nodes werden nur hinzugefuegt, wenn sie gefiltert enthalten sind
                if (pFilteredNodes.contains(s)) {
                    leafs.add(s);
                }
            }
        }

        return leafs;
    }


    /**
     * Updates the neighborhood data structure nbrhd by considering the edge (pS, pT).
     * The edge is distributed to the children of set nodes.
     *
     * @param pS edge node
     * @param pT dege node
     * @param pNodeChildrenMap set-mapping structure
     * @param outNbrhd neighborhood structure (set map)
     */
    @Deprecated
    private static final void updateFlatNeighborhood(String pS, String pT, Map<String, Set<String>> pNodeChildrenMap, SetMap<String, String> outNbrhd) {

        // Same expansion as updateFlatNeighborhoodRec, but unweighted, and pairs that end on a
        // single leaf are kept.
        if (pNodeChildrenMap.containsKey(pS)) {
            for (String s : pNodeChildrenMap.get(pS)) {
                updateFlatNeighborhood(s, pT, pNodeChildrenMap, outNbrhd);
            }
            return;
        }

        if (pNodeChildrenMap.containsKey(pT)) {
            for (String t : pNodeChildrenMap.get(pT)) {
                updateFlatNeighborhood(pS, t, pNodeChildrenMap, outNbrhd);
            }
            return;
        }

        //Nodes of the re-distributed graph edge (s, t)
        outNbrhd.add(pS, pT);
        outNbrhd.add(pT, pS);
    }


    /**
     * Constructs a hierachical graph (powergraph) from the parameters.
     *
     * @param pFileName file name
     * @param pNodes node map
     * @param pNodeChildrenMap node definition
     * @param pEdges edges
     * @return machine representing the powergraph
     */
    @Deprecated
    private static final EvGraph<String> buildPowergraph(String pFileName, Map<String, Node<String>> pNodes, Map<String, Set<String>> pNodeChildrenMap, Set<SimpleEdge<String>> pEdges) {
        EvGraph<String> newGraph = new EvGraph<String>(pFileName);
        Set<String> powernodes = pNodeChildrenMap.keySet();

        //Leaf nodes
        for (String s : pNodes.keySet()) {
            // Leaves are added first because power nodes and edges look up their members through
            // newGraph.getNode.
            if (!powernodes.contains(s)) {
                newGraph.addNode(pNodes.get(s));
            }
        }

        //Power nodes
        for (String pn : powernodes) {
            Set<Node<String>> leafs = new WizSet<Node<String>>();

            for (String s : getLeafs(pn, pNodeChildrenMap)) {
                leafs.add(newGraph.getNode(s));
            }

            Node<String> newPN = newGraph.addPowerNode(pn, leafs);
            // Every set ID must be in pNodes, since its position and radius are copied from there.
            newPN.setX(pNodes.get(pn).getX());
            newPN.setY(pNodes.get(pn).getY());
            newPN.setRadius(pNodes.get(pn).getRadius());
        }

        //Edges
        for (SimpleEdge<String> e : pEdges) {
            Edge<Node<String>> edge = new EvEdge<Node<String>>(
                newGraph.getNode(e.getSource()),
                newGraph.getNode(e.getTarget()),
                e.getConfidence());

            // An edge touching a set at either end becomes a power edge.
            if (isPowerEdge(e, powernodes)) {
                newGraph.addPowerEdge(edge, true);
            } else {
                newGraph.addEdge(edge);
            }
        }

        return newGraph;
    }


    /**
     * Traverses recrusively the hierarchical tree and collects the all non-power node descendants of the given power node pPowerNode.
     *
     * @param pPowerNode
     * @param pNodeChildrenMap
     *
     * @return node set
     */
    @Deprecated
    private static final Set<String> getLeafs(String pPowerNode, Map<String, Set<String>> pNodeChildrenMap) {
        Set<String> leafs = new WizSet<String>();
        Set<String> powernodes = pNodeChildrenMap.keySet();

        // Collects every leaf, filtered or not. Terminates only if no set contains itself through
        // nesting.
        for (String s : pNodeChildrenMap.get(pPowerNode)) {
            if (powernodes.contains(s)) {
                leafs.addAll(getLeafs(s, pNodeChildrenMap));

            } else {
                leafs.add(s);
            }
        }

        return leafs;
    }


    /**
     * Checks if the source or the target of pEdge is contained in pPowerNodes.
     *
     * @param pEdge
     * @param pPowerNodes set to check
     * @return
     *              <table>
     *              <tr><td>true</td><td>if at least one source or target are power nodes</td></tr>
     *              <tr><td>false</td><td>otherwise</td></tr>
     *              </table>
     */
    @Deprecated
    private static final boolean isPowerEdge(SimpleEdge<?> pEdge, Set<?> pPowerNodes) {
        return pPowerNodes.contains(pEdge.getSource()) || pPowerNodes.contains(pEdge.getTarget());
    }





}
