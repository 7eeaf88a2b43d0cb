/*
 * Computes statistics for power graphs read from graph files and compares power graphs of the same
 * network with each other. run reads the command-line options, collects graph and attribute files
 * and passes them to compare. compare groups the files by network name, loads each graph, scores
 * every pair by overlapping their power nodes and cliques on shared leaf nodes, can compute
 * attribute p-values, and writes comparison, detail and noise/F-score tables through HtmlWriter.
 * writeStatistics takes files grouped by directory, gathers per-graph and per-directory measures
 * and p-value distributions in nested maps, and writes them as html and text tables. All working
 * state lives in local maps that the methods hand to each other.
 */
package org.zalnotix.eaglevista.toolbox;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javolution.util.FastList;
import javolution.util.FastMap;
import javolution.util.FastSet;

import org.zalnotix.eaglevista.attributes.AttributeFileReader;
import org.zalnotix.eaglevista.attributes.Attributes;
import org.zalnotix.eaglevista.attributes.NodeAttributes;
import org.zalnotix.eaglevista.attributes.PValue;
import org.zalnotix.eaglevista.graph.Edge;
import org.zalnotix.eaglevista.graph.EvGraph;
import org.zalnotix.eaglevista.graph.Node;
import org.zalnotix.eaglevista.io.GraphFileReader1;
import org.zalnotix.eaglevista.io.GraphFileWriter;
import org.zalnotix.eaglevista.io.ParsedGraphProperties;
import org.zalnotix.wiz.comparators.DoubleDescComparator;
import org.zalnotix.wiz.comparators.FilenameComparator;
import org.zalnotix.wiz.io.HtmlWriter;
import org.zalnotix.wiz.io.IntGroupsPicker;
import org.zalnotix.wiz.io.IntMinPicker;
import org.zalnotix.wiz.io.LoggingTools;
import org.zalnotix.wiz.io.OutputWriter;
import org.zalnotix.wiz.io.Tools;
import org.zalnotix.wiz.structures.DoubleMap;
import org.zalnotix.wiz.structures.DoubleMapMap;
import org.zalnotix.wiz.structures.IntegerMap;
import org.zalnotix.wiz.structures.IntegerMapMap;
import org.zalnotix.wiz.structures.IntegerMapMapMap;
import org.zalnotix.wiz.structures.ListMap;
import org.zalnotix.wiz.structures.MapMap;
import org.zalnotix.wiz.structures.SetMap;
import org.zalnotix.wiz.structures.SetMapMapMap;
import org.zalnotix.wiz.structures.UniversalMap;
import org.zalnotix.wiz.structures.UniversalMapMap;
import org.zalnotix.wiz.structures.UniversalMapMapMap;
import org.zalnotix.wiz.structures.WizDoubleMapMap;
import org.zalnotix.wiz.structures.WizIntegerMap;
import org.zalnotix.wiz.structures.WizIntegerMapMap;
import org.zalnotix.wiz.structures.WizIntegerMapMapMap;
import org.zalnotix.wiz.structures.WizList;
import org.zalnotix.wiz.structures.WizListMap;
import org.zalnotix.wiz.structures.WizMap;
import org.zalnotix.wiz.structures.WizMapMap;
import org.zalnotix.wiz.structures.WizSet;
import org.zalnotix.wiz.structures.WizSetMap;
import org.zalnotix.wiz.structures.WizSetMapMapMap;
import org.zalnotix.wiz.structures.WizUniversalMapMap;
import org.zalnotix.wiz.structures.WizUniversalMapMapMap;
import org.zalnotix.wiz.toolbox.StaticVoidMainTools;
import org.zalnotix.wiz.toolbox.WizMath;

/**
 * Holds only static members: option handling, the statistics report and the pairwise comparison,
 * plus fixed lookup tables used by them.
 */
public class GraphStatistics
{
    /**
     * Command-line flag; when set, compare copies power node positions from the pgf graph of each
     * compared pair onto the other graph and saves the result.
     */
    private static final String TransferLayout = "-transferlayout";

    /**
     * Returns a tab-indented help line for the layout-transfer flag and the empty string for any
     * other label, so printOptionsList can concatenate descriptions without checking which labels
     * are known.
     */
    public static String getDescriptionOf(String pSettingLabel)
    {
        if (pSettingLabel.equals(TransferLayout))
            return "\t" + pSettingLabel + "\t\t" + "Transfers powergraph layouts from read pgf files\n";
        else
            return "";
    }

    /**
     * Attribute category sets, used as keys of AttributeLabels and meant to be passed as
     * pAttributesToConsider of writeStatistics; the category names match the values that
     * loadAttributeFiles maps source labels to.
     */
    public static final Set<String> DOMAINS_AND_GOTERMS = new WizSet<String>(new String[]{"DOMAIN", "GO"});
    public static final Set<String> DOMAINS_ONLY = new WizSet<String>(new String[]{"DOMAIN"});
    public static final Set<String> GOTERMS_ONLY = new WizSet<String>(new String[]{"GO"});

    private static final boolean WriteStatistics = false;
    
    /**
     * Passed by run to compare as pWriteComparison, so the comparison table of each network is
     * built.
     */
    private static final boolean WriteComparisons = true;

    // Filehandling
    private static final boolean SeparateFilesPerGraph = true;
    /**
     * Passed by run to compare; with SeparateFilesPerPair false, the pair details of a network all
     * go into one shared details writer instead of one file per pair.
     */
    private static final boolean WriteComparisonDetails = true;
    private static final boolean SeparateFilesPerPair = false;


    /**
     * Pairs the three attribute sets with short labels by position in the two lists, so both lists
     * must keep the same length and order.
     */
    static final Map<Set<String>, String> AttributeLabels = new WizMap<Set<String>, String>(
            new WizList(new Set[]{DOMAINS_ONLY, GOTERMS_ONLY, DOMAINS_AND_GOTERMS} ),
            new WizList(new String[]{"domain", "GO", "domain_GO"} ) );

    /**
     * Renames directory names to short display names in writeStatistics; a directory without an
     * entry keeps its own name as its key and column label.
     */
    private static final Map<String, String> SHORTdStringReplacements = new WizMap<String, String>(
            new WizList(new String[]{"bbl-bill", "bbl-loic", "bbl-matt", "edg"} ),
            new WizList(new String[]{"mulic", "hierarchical", "greedy", "non-powergraph"} ) );

    /**
     * Maps the short display names to long column headers for the edge reduction table; other
     * names are used unchanged as headers.
     */
    private static final Map<String, String> LONGdStringReplacements = new WizMap<String, String>(
            new WizList(new String[]{"mulic", "hierarchical", "greedy"} ),
            new WizList(new String[]{"mulic - based power graph extraction algorithm",
                        "hierarchical - based power graph extraction algorithm",
                        "greedy - based power graph extraction algorithm"} ) );
    // ======================================================================================================================

    public static void main(String[] args)
    {
        // Uses the process's current directory as the working directory for resolving input files.
        run(new File("."), args);
    }

    /**
     * Parses the arguments, answers the help option, and otherwise starts a pairwise comparison of
     * all loadable graph files found from the arguments, together with any attribute files found.
     */
    public static void run( File pWorkingDirectory, String[] args)
    {
        // The argument map is what every later getStatusFromArgs and getInputfiles call reads
        // from.
        Map<String, String> arguments = StaticVoidMainTools.getArguments(args);

        // Help takes priority: the options are printed and nothing is read or written.
        if (StaticVoidMainTools.getStatusFromArgs(arguments, StaticVoidMainTools.CommonParam.Help.IDs()) > 0)
        {
            printOptionsList();
            return;
        }
        // A positive status means the compare-subdirectories option was given.
        boolean bCompsubdirs = (StaticVoidMainTools.getStatusFromArgs(arguments, StaticVoidMainTools.CommonParam.CompareSubdirs.IDs()) > 0);
        Attributes attributes = null;


        SetMap<File, File> files = new WizSetMap<File, File>();

        if (bCompsubdirs)
        {
            // Maps each one-level subdirectory to the loadable graph files inside it; the
            // directory names are only printed here.
            files = StaticVoidMainTools.getInputfilesFromArgs_oneLevelSubdirMapping(arguments, GraphFileReader1.LOADABLE_FILETYPES, pWorkingDirectory);
            if (!files.isEmpty())
                System.out.println("Directories: " + files.keySet());
        }
        else
        {
            // Without the subdirectory option, all found files are filed under the current
            // directory as a single group.
            Set<File> files1 = StaticVoidMainTools.getInputfilesFromArgs(arguments, GraphFileReader1.LOADABLE_FILETYPES, pWorkingDirectory);
            if (!files1.isEmpty())
            {
                System.out.println(files1);
                files.put(new File("."), files1);
            }
        }

        // The graph files handed to compare are looked up again from the arguments, independently
        // of the directory mapping above.
        Set<File> graphfiles = StaticVoidMainTools.getInputfilesFromArgs(arguments, GraphFileReader1.LOADABLE_FILETYPES, pWorkingDirectory);
        // Attribute files are found by their own loadable file types; compare groups them by graph
        // name and uses them for p-values.
        Set<File> attrbfiles = StaticVoidMainTools.getInputfilesFromArgs(arguments, AttributeFileReader.LOADABLE_FILETYPES, pWorkingDirectory, true);

        // Get information what to do
        int transferlayoutStatus = StaticVoidMainTools.getStatusFromArgs(arguments, TransferLayout);
        
        // Nothing runs when no graph file is found. compare gets both html and text output, no
        // noise/F-score file, and no reference filters.
        if (!graphfiles.isEmpty())
            compare(graphfiles, transferlayoutStatus > 0, attrbfiles, pWorkingDirectory, new File("."), WriteComparisons, SeparateFilesPerGraph,
                    WriteComparisonDetails, SeparateFilesPerPair, true, true, false, null, null, null, null);
    }

    /**
     * Prints the option descriptions of the shared input-file handling, the subdirectory options,
     * the layout-transfer flag and help, in that order.
     */
    private static void printOptionsList()
    {
        System.out.print("Options:\n"
                + StaticVoidMainTools.getDescriptionOfInputfilehandling()
                + StaticVoidMainTools.getDescriptionOf(StaticVoidMainTools.CommonParam.CompareSubdirs.IDs()[0])
                + StaticVoidMainTools.getDescriptionOf(StaticVoidMainTools.CommonParam.ReadSubDirs.IDs()[0])
                + getDescriptionOf(TransferLayout)

                + StaticVoidMainTools.getDescriptionOf(StaticVoidMainTools.CommonParam.Help.IDs()[0])
                );
    }


    /**
     * Writes the statistics of the power graphs (grouped by directory) to pOutputfilename and the files named after it.
     * The p-values consider the attributes pAttributesToConsider; the write flags select the files.
     */
    static boolean writeStatistics(SetMap<File, File> pInputFiles, Attributes pAttributes, String pOutputfilename, boolean pCompareDirectories,
            Set<String> pAttributesToConsider, double pEntropyThreshold, int pMinOccurrenceOfAnnotInBubble, boolean pWriteMainFile,
            boolean pWritePValuesLog, boolean pWritePValuesList, boolean pWritePlotFile, boolean pWriteLoicsStats,
            boolean pWritePValueDists100, boolean pWritePValueDists1000, boolean pOnlyLeafPowerNodes, boolean pCorrectAgainstMultipleTesting)
    {
        // Convert attributes
            Attributes attrs = null;
            // Without attributes, attrs stays null and the p-value and annotation-count parts
            // below are skipped; otherwise a NodeAttributes built from pAttributesToConsider is
            // joined with the given attributes.
            if (pAttributes != null)
            {
                attrs = new NodeAttributes(pAttributesToConsider);
                attrs.join(pAttributes);
            }

        // Number of individual power-node p-values kept per graph; at 0 every loop and branch
        // indexed by it does nothing, so the per-power-node p-value columns stay empty.
        final int NumPvaluesPerGraph = 0;


        // STRINGS
        final String NG                = "#read graphs";

        // Keys of directory-level sums: edges, underlying edges and nesting levels added over all
        // graphs of a directory, later divided by the graph count.
        final String SE                = "sumE";
        final String SUE               = "sumUE";
        final String SNL               = "sumNL";

        // Suffixes appended to a calculation type to key the minimum, maximum, average and count
        // of that type's p-values.
        final String MINPV             = "minpv";
        final String MAXPV             = "maxpv";
        final String AVGPV             = "avgpv";
        final String NUMPV             = "numpv";

        // The three p-value calculation types; the strings are compared by identity below, which
        // holds because every calculation type used comes out of this set.
        final String WORST             = "worst";
        final String BEST              = "best";
        final String THRESHOLD         = "threshold";
        final Set<String> CALCULATION_TYPES = new WizSet<String>(new String[]{WORST, THRESHOLD, BEST});

        // Distribution arrays are keyed as PVDIST followed by the resolution label and the
        // calculation type, one array per directory.
        final String PVDIST            = "p-value distribution";
        final String RES100               = "res100";
        final String RES1000               = "res1000";

        // Keys of per-graph, per-directory values: edge count, power node and power edge counts,
        // and the counts of nodes inside power nodes with and without annotations.
        final String NE                = "#edges";
        final String NPN               = "#PowerNodes";
        final String NPE               = "#PowerEdges";
        final String NNipn             = "nnib";
        final String NNWDIipn          = "nnwdiib";
        
        final String PV                = "p-value";
        final String NL                = "nesting level";


        // Labels of the four coarse p-value ranges; appended to a calculation type they key the
        // counts in gdSpecialPValueDist and name the columns of the summary table.
        final String BUCKET1000  = "p < 0.001";
        final String BUCKET100  = "0.001 <= p < 0.01";
        final String BUCKET10  = "0.01 <= p < 0.1";
        final String BUCKET1    = "p >= 0.1";


        // Keys of measures that belong to a network independent of its power graph representation,
        // stored once per graph name.
        final String NN                = "#nodes";
        final String NUE               = "#uedges";
        final String NNWDI             = "nnwdi";
        final String AD                = "ad";
        final String SFE               = "s-f-exp";
        final String CI                  = "clustering index";


        // MAPS
        Set<String> dStrings = new TreeSet<String>();

        // dUniversal: OT1 p-value; OT2: p-value-distribution

        // for graph generation type
        IntegerMapMap<String, String> dIntValues = new WizIntegerMapMap<String, String>();
        // for p-value calculation type and graph generation type
        DoubleMapMap<String, String> dDblValues = new WizDoubleMapMap<String, String>();
        // Per-directory values: Ot1 holds summed PValue objects per index, Ot2 the int arrays of
        // the p-value distributions.
        UniversalMapMap<String, String, PValue<String, String>, int[]> dUniversal  = new WizUniversalMapMap<String, String, PValue<String, String>, int[]>();

        // for graph and graph generation type
        UniversalMapMapMap<String, String, String, PValue<String, String>, ?> gdUniversal = new WizUniversalMapMapMap<String, String, String, PValue<String, String>, Object>();
        // for graph and p-value calculation type
        SetMapMapMap<String, String, String, PValue<String, String>> allPValues = new WizSetMapMapMap<String, String, String, PValue<String, String>>();
        // Counts of p-values per graph, directory and calculation type plus range label, read by
        // the distribution summary table.
        IntegerMapMapMap<String, String, String> gdSpecialPValueDist = new WizIntegerMapMapMap<String, String, String>();

        // for graph
        UniversalMapMap<String, String , ? , ?> gUniversal =  new WizUniversalMapMap<String, String, Object, Object>();
        // Graph names whose measure differed between directories; read only for the additional
        // statistics file.
        Set<String> gDifferentNN = new WizSet<String>();
        Set<String> gDifferentNUE = new WizSet<String>();
        Set<String> gDifferentAD = new WizSet<String>();
        Set<String> gDifferentSFE = new WizSet<String>();
        Set<String> gDifferentCI = new WizSet<String>();


        // Loop through all graphfiles
        for (File d : pInputFiles.keySet())
        {
            // The display name of the directory is the key for all per-directory values, so two
            // directories mapping to the same name are merged.
            String dString = d.getName();
            if (SHORTdStringReplacements.get(dString) != null)
                dString = SHORTdStringReplacements.get(dString);

            dStrings.add(dString);

            for (File f : pInputFiles.get(d))
            {
                // loadGraph prints an error and returns null for unreadable files, which are then
                // skipped.
                EvGraph<String> pg = loadGraph(f);

                // Statistics
                if (pg != null)
                {
                    // With pCompareDirectories, the graph name from the file name lets the same
                    // network in different directories share one row; otherwise the file path is
                    // used with every dot followed by a slash or backslash removed, e.g.
                    // "./a/g.pgf" becomes "a/g.pgf".
                    String gString = (pCompareDirectories ? Tools.getGraphnameFromFilename(f) : f.toString().replaceAll("\\.[/\\\\]", ""));


                    // Basics
                    dIntValues.inc(dString, NG);

                    // Each clique counts as one edge next to the plain and power edges; e.g. 10
                    // plain edges, 3 power edges and 2 cliques give 15.
                    Integer nE = pg.getNonPowerEdges().size() + pg.getPowerEdges().size() + pg.getCliques().size();
                    gdUniversal.putInt(gString, dString, NE, nE);
                    dIntValues.add(dString, SE, nE);


                    Integer nPN = pg.getPowerNodes().size();
                    gdUniversal.putInt(gString, dString, NPN, nPN);

                    Integer nPE = pg.getPowerEdges().size();
                    gdUniversal.putInt(gString, dString, NPE, nPE);

                    // The nesting level is summed per directory for the average nesting level row.
                    int nl = EvGraphMath.getNestingLevel(pg);
                    gdUniversal.putInt(gString, dString, NL, nl);
                    dIntValues.add(dString, SNL, nl);


                    // Keeps the largest node count seen for a graph name: a first value of 50 is
                    // stored, a later 60 replaces it silently, and a later 40 is reported and
                    // flags the graph.
                    Integer nN = pg.getNodes().size();
                    Integer storedNN = gUniversal.getInt(gString, NN);
                    if (storedNN == null || storedNN < nN)
                        gUniversal.putInt(gString, NN, nN);
                    else if (!nN.equals(storedNN))
                    {
                        gDifferentNN.add(gString);
                        System.out.printf("<!!> Different number of nodes (%s/%s %d %d)!\n", d.getName(), f.getName(), nN, storedNN);
                    }

                    // The first underlying edge count is kept and any different later count is
                    // reported; the directory sum still adds every count.
                    Integer nUE = pg.getEdges().size();
                    Integer storedNUE = gUniversal.getInt(gString, NUE);
                    if (storedNUE == null)
                        gUniversal.putInt(gString, NUE, nUE);
                    else if (!nUE.equals(storedNUE))
                    {
                        gDifferentNUE.add(gString);
                        System.out.printf("<!!> Different number of underlying edges (%s/%s %d %d)!\n", d.getName(), f.getName(), nUE, storedNUE);
                    }
                    dIntValues.add(dString, SUE, nUE);


                    // Average degree, scale-free exponent and clustering index are replaced when
                    // nothing is stored or the node count just grew (storedNN is the value read
                    // before the update above), so they follow the graph with the most nodes.
                    double ad = EvGraphMath.getAverageDegree(pg);
                    Double storedAD = gUniversal.getDbl(gString, AD);
                    if (storedAD == null || storedNN < nN)
                        gUniversal.putDbl(gString, AD, ad);
                    else if (!storedAD.equals(ad))
                    {
                        gDifferentAD.add(gString);
                        System.out.printf("<!!> Different average degree (%s/%s %f %f)!\n", d.getName(), f.getName(), ad, storedAD);
                    }

                    // The connectivity statistics of the underlying edges are stored as the
                    // scale-free exponent of the network.
                    double sfe = EvGraphMath.calcConnectivityStatistics(pg.getEdges(), null);
                    Double storedSFE = gUniversal.getDbl(gString, SFE);
                    if (storedSFE == null || storedNN < nN)
                        gUniversal.putDbl(gString, SFE, sfe);
                    else if (!storedSFE.equals(sfe))
                    {
                        gDifferentSFE.add(gString);
                        System.out.printf("<!!> Different scale-free exponent (%s/%s %f %f)!\n", d.getName(), f.getName(), sfe, storedSFE);
                    }

                    // Clustering index is the sum of all node clustering coefficients divided by
                    // the node count; coefficients 0.5, 1.0 and 0.0 on three nodes give 0.5.
                    DoubleMap<Node<String>> ccMap = EvGraphMath.calcClusteringCoefficient(pg);
                    double ci = 0.0;
                    for (Node<String> n : ccMap.keySet())
                        ci += ccMap.get(n);
                    ci /= nN;
                    Double storedCI = gUniversal.getDbl(gString, CI);
                    if (storedCI == null || storedNN < nN)
                        gUniversal.putDbl(gString, CI, ci);
                    else if (!storedCI.equals(ci))
                    {
                        gDifferentCI.add(gString);
                        System.out.printf("<!!> Different clustering index (%s/%s %f %f)!\n", d.getName(), f.getName(), ci, storedCI);
                    }


                    // P-Values
                    if (attrs != null)
                    {
                        // Each calculation type computes its own p-value set on the same graph,
                        // with minimum annotation occurrence pMinOccurrenceOfAnnotInBubble.
                        for (String calculationType : CALCULATION_TYPES)
                        {
                            // WORST counts every node and uses no threshold, THRESHOLD counts
                            // every node but skips power nodes whose annotated share is below
                            // pEntropyThreshold, and BEST counts only annotated nodes.
                            boolean ignoreNonAnnotatedNodes = (calculationType == BEST);
                            double entropyThreshold = (calculationType == THRESHOLD) ? pEntropyThreshold : 0.0;

                            Set<PValue<String, String>> pvs = calcPValueNEW(pg, attrs, pMinOccurrenceOfAnnotInBubble, ignoreNonAnnotatedNodes, entropyThreshold,
                                    pOnlyLeafPowerNodes, pCorrectAgainstMultipleTesting);
                            // allPValues is keyed by directory, graph and calculation type; the
                            // second pass below reads nothing else.
                            allPValues.addAll(dString, gString, calculationType, pvs);
                        }


                        // IDs of every node that has an attribute entry, over all loaded
                        // attributes.
                        Set<String> nodesInAttributeMap = attrs.getAttributesMap().keySet();
                        
                        
                        int nNWDI           = 0;
                        int nNWDIinPowernodes = 0;
                        int nNinPowernodes = 0;

                        Set<Node<String>> cliques = pg.getCliques();
                        Set<Node<String>> powernodes = pg.getPowerNodes();
                        
                        // A node counts as inside a power node when any ancestor is a power node
                        // or clique; the walk stops at the first such ancestor or at the root.
                        for (Node<String> n : pg.getNodes())
                        {
                            Node<String> parent = n.getParent();
                            boolean isInPN = false;
                            while (parent != null)
                            {
                                if (cliques.contains(parent) || powernodes.contains(parent))
                                {
                                    isInPN = true;
                                    break;
                                }
                                parent = parent.getParent();
                            }
                            if (isInPN)
                                nNinPowernodes++;
                            if (nodesInAttributeMap.contains(n.getID()))
                            {
                                nNWDI++;
                                if (isInPN)
                                    nNWDIinPowernodes++;
                            }
                        }
                        // The annotated-node count is stored only for the first directory that
                        // gives the graph; later directories do not overwrite it.
                        if (gUniversal.getInt(gString, NNWDI) == null)
                            gUniversal.putInt(gString, NNWDI, nNWDI);
                        gdUniversal.putInt(gString, dString, NNipn, nNinPowernodes);
                        gdUniversal.putInt(gString, dString, NNWDIipn, nNWDIinPowernodes);
                    }
                }
            }
        }

        // Second pass: turns the collected p-values into per-graph minimum, maximum and average,
        // directory sums, fine distributions and coarse range counts.
        for (String dString : allPValues.keySet())
        {
            // Create p-value distributions for each graph generation type
            // WORST
            int res = 100;
            // Six distribution arrays per directory, for 100 and 1000 buckets times the three
            // calculation types; they are filled in the loop below through these local references.
            int[] pvDistWORST100 = new int[res];
            Arrays.fill(pvDistWORST100, 0);
            dUniversal.putOt2(dString, PVDIST + RES100+WORST, pvDistWORST100);
            // THRESHOLD
            int[] pvDistTHRESHOLD100 = new int[res];
            Arrays.fill(pvDistTHRESHOLD100, 0);
            dUniversal.putOt2(dString, PVDIST + RES100+THRESHOLD, pvDistTHRESHOLD100);
            // BEST
            int[] pvDistBEST100 = new int[res];
            Arrays.fill(pvDistBEST100, 0);
            dUniversal.putOt2(dString, PVDIST + RES100+BEST, pvDistBEST100);

            res = 1000;
            // WORST
            int[] pvDistWORST1000 = new int[res];
            Arrays.fill(pvDistWORST1000, 0);
            dUniversal.putOt2(dString, PVDIST + RES1000+WORST, pvDistWORST1000);
            // THRESHOLD
            int[] pvDistTHRESHOLD1000 = new int[res];
            Arrays.fill(pvDistTHRESHOLD1000, 0);
            dUniversal.putOt2(dString, PVDIST + RES1000+THRESHOLD, pvDistTHRESHOLD1000);
            // BEST
            int[] pvDistBEST1000 = new int[res];
            Arrays.fill(pvDistBEST1000, 0);
            dUniversal.putOt2(dString, PVDIST + RES1000+BEST, pvDistBEST1000);


            for (String gString : allPValues.keySet(dString))
            {
                for (String calculationType : allPValues.keySet(dString, gString))
                {
                    // Infinity sentinels make the first p-value both minimum and maximum; the
                    // results are stored only when at least one value was seen.
                    double min = Double.POSITIVE_INFINITY;
                    double max = Double.NEGATIVE_INFINITY;
                    double sum = 0.0;
                    int num = 0;

                    for (PValue<String, String> pv : allPValues.get(dString, gString, calculationType))
                    {
                        // With NumPvaluesPerGraph at 0 this branch does not run, so no PValue is
                        // stored under an index key.
                        if (num < NumPvaluesPerGraph)
                        {
                            gdUniversal.putOt1(gString, dString, PV + num, pv);
                            PValue<String, String> sumPV = dUniversal.getOt1(dString, PV + num);
                            if (sumPV == null)
                            {
                                sumPV = new PValue<String, String>();
                                dUniversal.putOt1(dString, PV + num, sumPV);
                            }
                            sumPV.add(pv);
                        }

                        
                        double value = pv.getValue();
                        
                        min = Math.min(min, value);
                        max = Math.max(max, value);
                        sum += value;
                        num++;

                        // Bucket is the p-value times 100, truncated; 0.237 lands in bucket 23,
                        // and a value of exactly 1.0 gives 100, which is moved into the last
                        // bucket 99. P-values are expected in [0, 1].
                        int bucket = (int) (value * 100);
                        if (bucket >= 100) bucket--;

                        if (calculationType == THRESHOLD)
                            pvDistTHRESHOLD100[bucket]++;
                        else if (calculationType == WORST)
                            pvDistWORST100[bucket]++;
                        else if (calculationType == BEST)
                            pvDistBEST100[bucket]++;

                        
                        // Same bucketing at 1000 buckets: 0.237 lands in 237 and 1.0 in 999.
                        bucket = (int) (value * 1000);
                        if (bucket >= 1000) bucket--;

                        if (calculationType == THRESHOLD)
                            pvDistTHRESHOLD1000[bucket]++;
                        else if (calculationType == WORST)
                            pvDistWORST1000[bucket]++;
                        else if (calculationType == BEST)
                            pvDistBEST1000[bucket]++;

                        
                        // Coarse ranges checked from the smallest bound up; 0.005 counts under
                        // "0.001 <= p < 0.01" and 0.1 under "p >= 0.1".
                        if (value < 0.001)
                            gdSpecialPValueDist.inc(gString, dString, calculationType + BUCKET1000);
                        else if (value < 0.01)
                            gdSpecialPValueDist.inc(gString, dString, calculationType + BUCKET100);
                        else if (value < 0.1)
                            gdSpecialPValueDist.inc(gString, dString, calculationType + BUCKET10);
                        else
                            gdSpecialPValueDist.inc(gString, dString, calculationType + BUCKET1);
                    }
                    // Per directory, the minimum, average and maximum of each graph are summed and
                    // 1.0 is added per graph, so graphs with averages 0.2 and 0.4 later give a
                    // directory average of 0.6 / 2 = 0.3.
                    if (num > 0)
                    {
                        double avg = sum / num;
                        gdUniversal.putDbl(gString, dString, calculationType +MINPV, min);
                        gdUniversal.putDbl(gString, dString, calculationType +MAXPV, max);
                        gdUniversal.putDbl(gString, dString, calculationType +AVGPV, avg);
                        
                        
                        dDblValues.add(dString, calculationType +MINPV, min);
                        dDblValues.add(dString, calculationType +AVGPV, avg);
                        dDblValues.add(dString, calculationType +MAXPV, max);
                        dDblValues.add(dString, calculationType +NUMPV, 1.0);
                    }
                }
            }
        }

        // P-values per graph and calculation type, as a log (with details) and as a list (one value per line)
        StringBuilder pvLog = new StringBuilder();
        // The log gets a header line per directory, graph and calculation type followed by the
        // details of each p-value, while the list gets one tab-separated line per p-value.
        StringBuilder pvList = new StringBuilder();
        for (String dString : allPValues.keySet())
            for (String gString : allPValues.keySet(dString))
                for (String calculationType : allPValues.keySet(dString, gString))
                {
                    pvLog.append(LoggingTools.buildString("# ", dString, "\t", gString, "\t", calculationType, "\n"));
                    for (PValue<String, String> pv : allPValues.get(dString, gString, calculationType))
                    {
                        pvLog.append(LoggingTools.buildString(pv.getCluster(), "\t", pv.getAttribute(), "\t", pv.getValue(), "\t",
                                pv.getAffectedElementsInCluster(), "/", pv.getSizeOfCluster(), "\t", pv.getAffectedElementsInWorld(), "/", pv.getSizeOfWorld(), "\n"));
                        pvList.append(LoggingTools.buildString(dString, "\t", gString, "\t", calculationType, "\t", pv.getValue(), "\n"));
                    }
                }
        // The text is built whether or not the files are requested; the flags only control
        // writing.
        if (pWritePValuesLog)
            Tools.writeFile(pOutputfilename + "_pvalues.log", pvLog.toString(), true);
        if (pWritePValuesList)
            Tools.writeFile(pOutputfilename + "_pvalues.txt", pvList.toString(), true);

        // P-value distributions with 100 and 1000 buckets, each in a separate file: a row per bucket, a column per directory and calculation type
        for (int res = 100; res <= 1000; res *= 10)
            if (res == 100 ? pWritePValueDists100 : pWritePValueDists1000)
            {
                // The distribution file has a header with one column per directory and calculation
                // type, then one row per bucket.
                StringBuilder dist = new StringBuilder("p >=");
                for (String dString : allPValues.keySet())
                    for (String calculationType : CALCULATION_TYPES)
                        dist.append(LoggingTools.buildString("\t", dString, " ", calculationType));
                // Each row starts with the lower bound of its bucket, e.g. 0.37 for bucket 37 at
                // resolution 100.
                for (int i = 0; i < res; i++)
                {
                    dist.append(LoggingTools.buildString("\n", i / (double) res));
                    for (String dString : allPValues.keySet())
                        for (String calculationType : CALCULATION_TYPES)
                            dist.append("\t").append(dUniversal.getOt2(dString, PVDIST + (res == 100 ? RES100 : RES1000) + calculationType)[i]);
                }
                // Written as the output name plus "_pvdist100.txt" or "_pvdist1000.txt".
                Tools.writeFile(pOutputfilename + "_pvdist" + res + ".txt", dist.append("\n").toString(), true);
            }


        final String GRAPHS            = "graphs";
        // Summary
        final String SUMMARY           = "summary";
        final String ER                = "edge reduction";
        final String MER               = "max edge reduction (r)";
        final String SFI               = "scale-free index";
        final String BBBL              = "power node ";
        final String ATTR              = "annot.";
        final String FRAC3             = "cluster";
        final String FRAC4             = "graph";
        final String FRAC3_DESCRIPTION = "Contains: assigned nodes in cluster/size of cluster (percentage)";
        final String FRAC4_DESCRIPTION = "Contains: assigned nodes in graph/size of graph (percentage)";

        boolean result1 = false;
        boolean result2 = false;

        // The main report: edge reduction table, p-value distribution tables and
        // missing-annotation table, written together as text and html.
        HtmlWriter writer = new HtmlWriter();

        writer.addFileHeader("POWER GRAPH ANALYSIS");
        writer.addFileDescription("Networks and annotations are from <A href=http://www.ebi.ac.uk/intact/site/index.jsf>IntAct</a> Database.");

        writer.startTable("Edgereduction", "EDGE REDUCTION");
        // The threshold percentage in the text is 100 minus 100 times the entropy threshold, e.g.
        // 40% for a threshold of 0.6.
        writer.setTableDescription(
                "- This table contains for all given networks several graph measures and p-values.",
                "- Every row belongs to one underlying network. If there are different power graphs for the same network then ",
                "  the possibly differing values will appear in different columns (read below).",
                "- The first six columns give graph measures for the network which are independent of the power graph representation.",
                "  There are the number of nodes, the number of edges in the underlying network, the average degree, the best ",
                "  edge reduction among the power graphs for a network, the scale-free index based on that edge reduction, and the",
                "  scale-free exponent.",
                "- It follow columns for each different power graph extraction. There are subcolumns with the number of power edges,",
                "  the corresponding edge reduction, the nesting level, and for p-values. There are the minimum, average, and maximum ",
                "  p-value for the p-value calculation methods 'worst' (This approach suggests for non-annotated proteins that they ",
                "  in fact do not have any annotation.), 'threshold' (Here we are ignoring clusters which contain more than " + Math.round(100 - 100 * pEntropyThreshold) + "% ",
                "  non-annotated proteins but calculate the p-values as with the 'worst'-method.), and 'best' (This method regards ",
                "  only the proteins within a cluster which have at least one annotation).");

        // Network columns come first; configuration calls follow the addColumn of the column they
        // format.
        writer.addColumn(NN, NN);
        writer.setNullSubstitute("-");
        writer.addColumn(NUE, NUE);
        writer.setNullSubstitute("-");
        writer.addColumn(AD, "avg. degree (d)");
        writer.setDoubleFormat(2);
        writer.setNullSubstitute("-");
        writer.addColumn(MER, MER);
        writer.setDoubleFormat(2);
        writer.setNullSubstitute("-");
        writer.addColumn(SFI, SFI);
        writer.setDoubleFormat(2);
        writer.setNullSubstitute("-");
        writer.addColumn(SFE, "scale-free exponent");
        writer.setDoubleFormat(2);
        writer.setNullSubstitute("-");


        // Column IDs of the edge counts and edge reductions of each directory, collected for the
        // highlighting below.
        Set<String> dStringsNe = new WizSet<String>();
        Set<String> dStringsPe = new WizSet<String>();

        // POWER EDGES
        for (String dString : dStrings)
        {
            dStringsNe.add(dString + NE);
            dStringsPe.add(dString + ER);
            
            // The header uses the long name when one is known; the column ID stays the short
            // directory name.
            String columnHeader = LONGdStringReplacements.get(dString);
            if (columnHeader == null) columnHeader = dString;
            
            writer.addColumn(dString, columnHeader);
            writer.addColumn(dString + NE, NE, dString);
            writer.setNullSubstitute("-");
            writer.setColumnDescription("Bold values are best in their row");
            writer.addColumn(dString + ER, ER, dString);
            // Edge reduction values are written as integer percentages and shown in parentheses.
            writer.setFormatString("(%s%)");
            writer.setNullSubstitute("-");
            writer.addColumn(dString + NL, NL, dString);
            writer.setNullSubstitute("-");
            
            // Does not run while NumPvaluesPerGraph is 0.
            for (int i = 0; i < NumPvaluesPerGraph; i++)
            {
                writer.addColumn(dString+BBBL+i, BBBL+i, dString);
                writer.addColumn(dString + PV+i, PV, dString+BBBL+i);
                writer.setNullSubstitute("-");
                writer.setDoubleFormat(4);

                writer.addColumn(dString + FRAC3+i, FRAC3, dString+BBBL+i);
                writer.setNullSubstitute("-");
                writer.setColumnDescription(FRAC3_DESCRIPTION);

                writer.addColumn(dString + FRAC4+i, FRAC4, dString+BBBL+i);
                writer.setNullSubstitute("-");
                writer.setColumnDescription(FRAC4_DESCRIPTION);
            }



            // For each calculation type a group column with min, avg and max subcolumns, all keyed
            // by directory plus type plus suffix.
            for (String calculationType : CALCULATION_TYPES)
            {
                writer.addColumn(dString+calculationType, calculationType, dString);
                writer.addColumn(dString+calculationType+MINPV, "min", dString+calculationType);
                writer.setNullSubstitute("-");
                writer.setDoubleFormat(4);
                writer.addColumn(dString+calculationType+AVGPV, "avg", dString+calculationType);
                writer.setNullSubstitute("-");
                writer.setDoubleFormat(4);
                writer.addColumn(dString+calculationType+MAXPV, "max", dString+calculationType);
                writer.setNullSubstitute("-");
                writer.setDoubleFormat(4);
            }
        }



        // Number of distinct graph names with stored network measures; the divisor of the summary
        // averages of network columns.
        int nG                            = gUniversal.size();
        int  sN                           = 0;
        int  sUE                          = 0;
        double  sAD                       = 0.0;
        double  sMaxER                    = 0.0;
        double  sSFI                      = 0.0;
        int nSFI = 0;
        double  sSFE                      = 0.0;
        int nSFE = 0;

        // DRAW ROWS
        writer.addRow(GRAPHS, "");

        // Foreach graph draw a row
        for (String gString : gdUniversal.keySet())
        {
            // New Row
            writer.addRow(gString, gString, GRAPHS);

            // Every graph name in gdUniversal was also given measures in gUniversal during the
            // first pass, since both are written for each loaded graph.
            UniversalMap<String, ?, ?> gUni = gUniversal.get(gString);
            
            // Nodes
            Integer nN = gUni.getInt(NN);
            if (nN != null)
            {
                writer.addEntryCurrentRow(NN, nN);
                sN += nN;
            }

            Integer nUE = gUni.getInt(NUE);
            if (nUE != null)
            {
                writer.addEntryCurrentRow(NUE, nUE);
                sUE += nUE;
            }
            Double ad = gUni.getDbl(AD);
            if (ad != null)
            {
                writer.addEntryCurrentRow(AD, ad);
                sAD += ad;
            }

            Double sfe = gUni.getDbl(SFE);
            if (sfe != null)
            {
                // Exponents below 1 or NaN are shown as N/A and left out of the exponent average,
                // which divides by nSFE.
                if (sfe < 1 || sfe.isNaN())
                    writer.addEntryCurrentRow(SFE, "N/A");
                else
                {
                    writer.addEntryCurrentRow(SFE, sfe);
                    sSFE += sfe;
                    nSFE++;
                }
            }

            // Combinations of algorithm and calculation type are now columns
            double maxER = -1;

            // Powernodes
            for (String dString : dStrings)
            {
                // Starts with maxER at -1; for each directory that has the graph, its edge count,
                // edge reduction, nesting level and p-value summaries are filled in.
                UniversalMap<String, PValue<String, String>, ?> gdUni = gdUniversal.get(gString, dString);
                
                if (gdUni != null)
                {
                    Integer nE = gdUni.getInt(NE);
                    if (nE != null)
                        writer.addEntryCurrentRow(dString + NE, nE);
                    // Edge reduction
                    if (nE != null && nUE != null)
                    {
                        // Edge reduction is the share of underlying edges saved: 100 underlying
                        // and 60 counted edges show 40% and give a fraction of 0.4 for the
                        // maximum.
                        writer.addEntryCurrentRow(dString + ER, getPercentage(nUE - nE, nUE));
                        maxER = Math.max(maxER, (nUE - nE) / (double) nUE);
                    }

                    Integer nl = gdUni.getInt(NL);
                    if (nl != null)
                        writer.addEntryCurrentRow(dString + NL, nl);

                    for (int i = 0; i < NumPvaluesPerGraph; i++)
                    {
                        PValue<String, String> pv = gdUni.getOt1(PV + i);
                        if (pv != null)
                        {
                            writer.addEntryCurrentRow(dString + PV + i, pv.getValue());
                            writer.addEntryCurrentRow(dString + ATTR + i, pv.getAttribute());
                            writer.addEntryCurrentRow(dString + FRAC3 + i, pv.getAffectedElementsInCluster() +"/"+ pv.getSizeOfCluster() + " ("+getPercentage(pv.getAffectedElementsInCluster(), pv.getSizeOfCluster())+"%)");
                            writer.addEntryCurrentRow(dString + FRAC4 + i, pv.getAffectedElementsInWorld() +"/"+ pv.getSizeOfWorld() + " ("+getPercentage(pv.getAffectedElementsInWorld(), pv.getSizeOfWorld())+"%)");
                        }
                    }
                    
                    for (String calculationType : CALCULATION_TYPES)
                    {
                        // Minimum, maximum and average are stored together, so checking the
                        // minimum is enough.
                        if (gdUni.getDbl(calculationType +MINPV) != null)
                        {
                            writer.addEntryCurrentRow(dString+calculationType+MINPV, gdUni.getDbl(calculationType +MINPV));
                            writer.addEntryCurrentRow(dString+calculationType+MAXPV, gdUni.getDbl(calculationType +MAXPV));
                            writer.addEntryCurrentRow(dString+calculationType+AVGPV, gdUni.getDbl(calculationType +AVGPV));
                        }
                    }
                }
            }
            // maxER stays negative when no directory gave both edge counts, or when every
            // representation has more edges than underlying edges; then no maximum or scale-free
            // index is written.
            if (maxER >= 0)
            {
                writer.addEntryCurrentRow(MER, maxER);
                sMaxER += maxER;
                
                // Scale-free index is ln(max edge reduction) + 2/3 ln(average degree); 0.4 and 3.0
                // give about -0.916 + 0.732 = -0.184. A maximum reduction of 0 gives negative
                // infinity.
                double sfi = Math.log(maxER) + (2.0/3.0) * Math.log(ad);
                writer.addEntryCurrentRow(SFI, sfi);
                sSFI += sfi;
                nSFI ++;
            }
        }


        // ===== Highlight best results

        Set<String> fStrings = gdUniversal.keySet();

        // Remove empty columns
        writer.removeColumnsWithoutEntry();

        // Bold marks the smallest edge count in each row; then, for each edge reduction column,
        // the smallest entry of that column is underlined over all graph rows, and those columns
        // are coloured by IntGroupsPicker with argument 10.
        writer.addHighlightingEachRowInt(new IntMinPicker<Integer>(), HtmlWriter.Highlighting.Bold.ordinal(), dStringsNe);
        for (String dStringPe : dStringsPe)
                writer.addHighlightingInt(new IntMinPicker<Integer>(), HtmlWriter.Highlighting.Underlined.ordinal(), fStrings, new WizSet<String>(new String[]{dStringPe}));
        writer.addHighlightingInt(new IntGroupsPicker<Integer>(10), HtmlWriter.Highlighting.Colors.ordinal(), fStrings, dStringsPe);

        // Sort rows
        writer.sortRowsInt(NUE);
        // Rows are sorted by underlying edge count and then reversed.
        writer.reverseOrder();

        // ===== Draw summary and graphfile-type specific average rows

        // ADD summary row
        final String AVG               = "average";
        // Summary rows come after sorting so they stay at the end.
        writer.addRow(SUMMARY, "");

        writer.addRow(NG, NG, SUMMARY);
        writer.addRow(AVG, AVG, SUMMARY);

        writer.addEntry(NG, NN, nG);
        // Network averages divide by the graph count, while max edge reduction and scale-free
        // index divide by nSFI and the exponent by nSFE; a count of zero gives NaN.
        writer.addEntry(AVG, NN, (int) Math.round(sN/(double) nG));
        writer.addEntry(AVG, NUE, (int) Math.round(sUE/(double) nG));
        writer.addEntry(AVG, AD, sAD/(double) nG);
        writer.addEntry(AVG, MER, sMaxER/(double) nSFI);
        writer.addEntry(AVG, SFI, sSFI/(double) nSFI);
        writer.addEntry(AVG, SFE, sSFE/(double) nSFE);
        
        for (String dString : dStrings)
        {
            // Directories without loaded graphs have no sums and get no summary entries.
            IntegerMap<String> dInts = dIntValues.get(dString);
            if (dInts == null)
                continue;

            // NG, SUE, SNL and SE are all added for every loaded graph, so they exist together
            // whenever the directory has an entry.
            nG = dInts.get(NG);
            sUE = dInts.get(SUE);
            int sNL = dInts.get(SNL);

            int sE = dInts.get(SE);

            writer.addEntry(NG, dString+NE, nG);
            writer.addEntry(AVG, dString+NE,  (int) Math.round(sE/(double) nG));
            // Average edge reduction is taken from the sums, not from per-graph percentages: 200
            // underlying and 120 counted edges give 40%.
            writer.addEntry(AVG, dString+ER,        getPercentage(sUE - sE, sUE));
            writer.addEntry(AVG, dString+NL,    WizMath.round(sNL/(double) nG, 2));

            for (int i = 0; i < NumPvaluesPerGraph; i++)
            {
                PValue<String, String> sumPv = dUniversal.getOt1(dString, PV + i);
                if (sumPv != null)
                {
                    writer.addEntry(AVG, dString+PV+i, sumPv.getValue()/(double) sumPv.getCount());
                    writer.addEntry(AVG, dString+FRAC3+i, (int)Math.round(sumPv.getAffectedElementsInCluster()/(double)sumPv.getCount()) +"/"+ (int)Math.round(sumPv.getSizeOfCluster()/(double)sumPv.getCount()) + " ("+getPercentage(sumPv.getAffectedElementsInCluster(), sumPv.getSizeOfCluster())+"%)");
                    writer.addEntry(AVG, dString+FRAC4+i, (int)Math.round(sumPv.getAffectedElementsInWorld()/(double)sumPv.getCount()) +"/"+ (int)Math.round(sumPv.getSizeOfWorld()/(double)sumPv.getCount()) + " ("+getPercentage(sumPv.getAffectedElementsInWorld(), sumPv.getSizeOfWorld())+"%)");
                }
            }


            DoubleMap<String> dDbls = dDblValues.get(dString);
            if (dDbls != null)
            {
                for (String calculationType : CALCULATION_TYPES)
                {
                    // The count is the number of graphs that had p-values of this type, so each
                    // average is the mean of the per-graph minima, averages or maxima.
                    Double count = dDbls.get(calculationType +NUMPV);
                    if (count != null)
                    {
                        Double sumMin = dDbls.get(calculationType +MINPV);
                        if (sumMin != null)
                            writer.addEntry(AVG, dString+calculationType+MINPV, sumMin/count);

                        Double sumAvg = dDbls.get(calculationType +AVGPV);
                        if (sumAvg != null)
                            writer.addEntry(AVG, dString+calculationType+AVGPV, sumAvg/count);

                        Double sumMax = dDbls.get(calculationType +MAXPV);
                        if (sumMax != null)
                            writer.addEntry(AVG, dString+calculationType+MAXPV, sumMax/count);
                    }
                }
            }
        }

        // ========== draw Pvalue Distributions =======================================================================================
        
        final String BELOW_THRESHOLD                            = "b.t.*";
        // The footnote threshold is the entropy threshold as a percentage, e.g. 60% for 0.6.
        final String BELOW_THRESHOLD_FOOTNOTE                 = "*b.t. = below threshold (A power node is ignored "
                + "if not at least " + Math.round(100 * pEntropyThreshold) + "% of the nodes inside have at least one annotation.)";


        writer.startTable("pvaluedistributions", "P-Value distribution");
        writer.setTableDescription(
                "- This table shows a discrete distribution over all p-values for all networks.",
                "- There are rows for each combination of power graph type and p-value calculation method.");

        {
            // The Sigma column holds the total per row; the 100 bucket columns have IDs "0" to
            // "99" and headers ".00" to ".99", e.g. bucket 5 is ".05" and bucket 42 is ".42".
            String SIG = "sig";
            String TOP = "TOP";
            writer.addColumn(SIG, "Sigma");
            writer.addColumn(TOP, "Number of power nodes with minimum p-value in given range in all graphs of one directory");

            String pre = ".0";
            for (int i = 0; i < 100; i++)
            {
                if (i == 10)
                    pre = ".";
                writer.addColumn(i+"", pre+i, TOP);
                writer.setNullSubstitute("-");
            }
        }

        // One row per directory with, for each calculation type that has an array, a count row
        // and, when counts exist, a percentage row.
        for (String dString : dStrings)
        {
            int maxsum = 0;

            writer.addRow(dString, dString);
            for (String calculationType : CALCULATION_TYPES)
            {
                int[] pvDist  = dUniversal.getOt2(dString, PVDIST + RES100+calculationType);
                if (pvDist != null)
                {
                    writer.addRow(dString+calculationType, calculationType, dString);
                    writer.addRow(dString+calculationType+"absolute", "#", dString+calculationType);

                    // Count the p-values
                    int sum = 0;
                    for (Integer i = 0; i < 100; i++)
                    {
                        int v = pvDist[i];
                        if (v > 0)
                        {
                            writer.addEntryCurrentRow(i.toString(), v);
                            sum += v;
                        }
                    }
                    // maxsum holds the total of the latest WORST or BEST type in the loop, so
                    // THRESHOLD percentages are relative to that total and show how many p-values
                    // the threshold dropped.
                    if (calculationType != THRESHOLD)
                        maxsum = sum;
                    if (sum > 0)
                    {
                        writer.addEntryCurrentRow("sig", sum);
                        writer.addRow(dString+calculationType+"pct", "%", dString+calculationType);
                        for (int i = 0; i < 100; i++)
                        {
                            int v = pvDist[i];
                            if (v > 0)
                                writer.addEntryCurrentRow(i+"", getPercentage(v,maxsum));
                        }
                        writer.addEntryCurrentRow("sig", getPercentage(sum, maxsum));
                    }				
                }
            }
        }
        // Drops rows of directories or types that received no entries.
        writer.removeRowsWithoutEntry();


        String SIG = "sig";

        // Summary of the coarse ranges per graph: for each directory and calculation type, the
        // share of p-values in each range, plus a below-threshold share for THRESHOLD.
        writer.startTable("pvaluedistributions2", "P-Value distribution summary");
        writer.setTableDescription("This table summarizes the distribution from the table above. It shows for each graph (rows) and combination of",
                "power graph type and p-value calculation (columns) the percentages of p-values in interesting ranges (columns).");
        for (String dString : dStrings)
        {
            writer.addColumn(dString+"", dString);
            for (String calculationType : CALCULATION_TYPES)
            {
                writer.addColumn(dString+calculationType, calculationType, dString);

                
                writer.addColumn(dString+calculationType+BUCKET1000, BUCKET1000, dString+calculationType);
                writer.setNullSubstitute("-");
                writer.setFormatString("%s%");
                
                writer.addColumn(dString+calculationType+BUCKET100, BUCKET100, dString+calculationType);
                writer.setNullSubstitute("-");
                writer.setFormatString("%s%");
                
                writer.addColumn(dString+calculationType+BUCKET10, BUCKET10, dString+calculationType);
                writer.setNullSubstitute("-");
                writer.setFormatString("%s%");
                
                writer.addColumn(dString+calculationType+BUCKET1, BUCKET1, dString+calculationType);
                writer.setNullSubstitute("-");
                writer.setFormatString("%s%");
                
                if (calculationType == THRESHOLD)
                {
                    writer.addColumn(dString+calculationType + BELOW_THRESHOLD, BELOW_THRESHOLD, dString+calculationType);
                    writer.setNullSubstitute("-");
                    writer.setFormatString("%s%");
                }
            }
        }
        
        for (String gString : gdUniversal.keySet())
        {
            writer.addRow(gString, gString);
            IntegerMapMap<String, String> dSpecialPValueDist = gdSpecialPValueDist.get(gString);
            if (dSpecialPValueDist != null)
            {
                for (String dString : dStrings)
                {
                    IntegerMap<String> specialPValueDist = dSpecialPValueDist.get(dString);
                    if (specialPValueDist != null)
                    {
                        // As in the table above, maxsum carries the total of the latest WORST or
                        // BEST type, and THRESHOLD shares are taken against it.
                        int maxsum = 0;
                        for (String calculationType : CALCULATION_TYPES)
                        {
                            Integer v1000 = specialPValueDist.get(calculationType + BUCKET1000);
                            if (v1000 == null) v1000 = 0;
                            Integer v100 = specialPValueDist.get(calculationType + BUCKET100);
                            if (v100 == null) v100 = 0;
                            Integer v10 = specialPValueDist.get(calculationType + BUCKET10);
                            if (v10 == null) v10 = 0;
                            Integer v1 = specialPValueDist.get(calculationType + BUCKET1);
                            if (v1 == null) v1 = 0;

                            int sum = v1000 + v100 + v10 + v1;
                            if (calculationType != THRESHOLD)
                                maxsum = sum;
                            if (sum > 0)
                            {
                                writer.addEntry(gString, dString+calculationType+BUCKET1000, getPercentage(v1000, maxsum));
                                writer.addEntry(gString, dString+calculationType+BUCKET100, getPercentage(v100, maxsum));
                                writer.addEntry(gString, dString+calculationType+BUCKET10, getPercentage(v10, maxsum));
                                writer.addEntry(gString, dString+calculationType+BUCKET1, getPercentage(v1, maxsum));
                                
                                // Below-threshold share is the part of that total missing from
                                // THRESHOLD: 50 values for the other type and 30 for THRESHOLD
                                // give 40%.
                                if (calculationType == THRESHOLD)
                                    writer.addEntry(gString, dString+calculationType + BELOW_THRESHOLD, getPercentage(maxsum - sum, maxsum));
                            }
                        }
                    }
                }
            }
        }

        // The footnote is added only when some column kept entries.
        writer.removeColumnsWithoutEntry();
        if (!writer.tableIsEmpty())
            writer.addTextRow(BELOW_THRESHOLD_FOOTNOTE);


        // NODE SPECIFIC INFORMATIONS
        
        final String ALL  = "all nodes";
        final String Nipn  = "nipn";
        final String NWODI  = "nwdi";
        final String NNWODI  = "nnwodi";
        final String PNWODI  = "pnwodi";
        final String WITHOUT_ANY_ANNOT  = "wo.a.a.*";

        final String WITHOUT_ANY_ANNOT_FOOTNOTE  = "* wo.a.a. = without any annotation";



        // Table of missing annotations: all nodes of each network, and per directory only the
        // nodes inside power nodes.
        writer.startTable("domainInformation", "Missing annotations");
        writer.setTableDescription(
                "- This table summarizes the lack of domain/go annotations.",
                "- Each entry in this table consists of three values, the number of nodes, the number of nodes without any annotation,",
                "  and the percentage of non-annotated nodes.",
                "- There are one row for each network and two main columns. The first one considers all nodes in the network, the second",
                "  one has a subcolumn for each kind of power graph. These subcolumns consider only the nodes within power nodes since",
                "  these are relevant for p-value calculation.");
        writer.addTextRow(WITHOUT_ANY_ANNOT_FOOTNOTE);
        writer.addColumn(ALL, ALL);
        writer.addColumn(NN, "#", ALL);
        writer.setNullSubstitute("-");
        writer.addColumn(NWODI, WITHOUT_ANY_ANNOT, ALL);
        writer.addColumn(NNWODI, "#", NWODI);
        writer.setNullSubstitute("-");
        writer.addColumn(PNWODI, "%", NWODI);
        writer.setNullSubstitute("-");
        writer.setFormatString("%s%");
        writer.addColumn(Nipn, "nodes in powernodes");
        for (String dString : dStrings)
        {
            writer.addColumn(dString, dString, Nipn);
            writer.addColumn(dString+NN, "#", dString);
            writer.setNullSubstitute("-");
            writer.addColumn(dString+NWODI, WITHOUT_ANY_ANNOT, dString);
            writer.addColumn(dString+NNWODI, "#", dString+NWODI);
            writer.setNullSubstitute("-");
            writer.addColumn(dString+PNWODI, "%", dString+NWODI);
            writer.setNullSubstitute("-");
            writer.setFormatString("%s%");
        }
        
        int sNWDI = 0;
        IntegerMap<String> sNinPowernodes = new WizIntegerMap<String>();
        IntegerMap<String> sNWDIinPowernodes = new WizIntegerMap<String>();

        for (String gString : fStrings)
        {
            writer.addRow(gString, gString);
            Integer nN = gUniversal.getInt(gString, NN);
            Integer nNWDI = gUniversal.getInt(gString, NNWDI);
            // The annotated count exists only when attributes were given, so without attributes
            // these cells stay empty.
            if (nN != null && nNWDI != null)
            {
                writer.addEntryCurrentRow(NN, nN);
                // Nodes without annotation are the node count minus the annotated count; 100 nodes
                // with 70 annotated show 30 and 30%.
                writer.addEntryCurrentRow(NNWODI, nN - nNWDI);
                writer.addEntryCurrentRow(PNWODI, getPercentage(nN - nNWDI, nN));
                sNWDI += nNWDI;
            }
            
            for (String dString : dStrings)
            {
                Integer nNinPowernodes = gdUniversal.getInt(gString, dString, NNipn);
                Integer nNWDIinPowernodes = gdUniversal.getInt(gString, dString, NNWDIipn);
                if (nNinPowernodes != null && nNWDIinPowernodes != null)
                {
                    writer.addEntryCurrentRow(dString+NN, nNinPowernodes);
                    writer.addEntryCurrentRow(dString+NNWODI, nNinPowernodes - nNWDIinPowernodes);
                    writer.addEntryCurrentRow(dString+PNWODI, getPercentage(nNinPowernodes - nNWDIinPowernodes, nNinPowernodes));
                    sNinPowernodes.add(dString, nNinPowernodes);
                    sNWDIinPowernodes.add(dString, nNWDIinPowernodes);
                }
            }
        }
        // Sigma uses sN, the node total of the edge reduction table, while sNWDI only sums graphs
        // that had an annotated count.
        writer.addRow(SIG, "Sigma");
        writer.addHighlighting(HtmlWriter.Highlighting.Bold.ordinal(), 0, new WizSet<String>(new String[]{SIG}), null);
        writer.addEntryCurrentRow(NN, sN);
        writer.addEntryCurrentRow(NNWODI, sN - sNWDI);
        writer.addEntryCurrentRow(PNWODI, getPercentage(sN - sNWDI, sN));

        for (String dString : dStrings)
        {
            // Directories that never had counts inside power nodes get no sigma entry.
            if (!sNinPowernodes.containsKey(dString))
                continue;
            int sNipn = sNinPowernodes.get(dString);
            int sNWDIipn = sNWDIinPowernodes.get(dString);
            writer.addEntryCurrentRow(dString+NN, sNipn);
            writer.addEntryCurrentRow(dString+NNWODI, sNipn - sNWDIipn);
            writer.addEntryCurrentRow(dString+PNWODI, getPercentage(sNipn - sNWDIipn, sNipn));
        }


        writer.addTableOfContents(true);

        // A result counts as successful when the main file is not requested or the write reports
        // success; text goes to pOutputfilename and html to the same name with .html.
        result1 = !pWriteMainFile || writer.writeText(pOutputfilename);
        result2 = !pWriteMainFile || writer.writeHtml(pOutputfilename+".html");


        // Plain table for plotting: node count, average degree, and per directory edge reduction
        // as a fraction and nesting level.
        HtmlWriter writer1 = new HtmlWriter();

        // For plotting
        writer1.startTable("T", "");
        writer1.addColumn(NN, NN);
        writer1.addColumn(AD, AD);
        for (String dString : dStrings)
        {
            writer1.addColumn(dString+ER, "edge reduction("+dString+")");
            writer1.addColumn(dString+NL, "nesting level("+dString+")");
        }

        // DRAW ROWS
        // Foreach graph draw a row
        for (String gString : gdUniversal.keySet())
        {
            // New Row
            writer1.addRow(gString, gString);

            UniversalMap<String, ?, ?> gUni = gUniversal.get(gString);

            // Nodes
            Integer nN = gUni.getInt(NN);
            if (nN != null)
                writer1.addEntryCurrentRow(NN, nN);

            Double ad = gUni.getDbl(AD);
            if (ad != null)
                writer1.addEntryCurrentRow(AD, ad);

            Integer nUE = gUni.getInt(NUE);
            // Powernodes
            for (String dString : dStrings)
            {
                UniversalMap<String, PValue<String, String>, ?> gdUni = gdUniversal.get(gString, dString);

                if (gdUni != null)
                {
                    Integer nE = gdUni.getInt(NE);

                    // Edge reduction
                    if (nE != null && nUE != null)
                        writer1.addEntryCurrentRow(dString + ER, (double) (nUE - nE) / (double) nUE);

                    Integer nl = gdUni.getInt(NL);
                    if (nl != null)
                        writer1.addEntryCurrentRow(dString + NL, nl);
                }
            }
        }
        if (pWritePlotFile)
            writer1.writeText(pOutputfilename+"_plotting"+".txt", 200);

        // Additional statistics: the clustering index and the measures in which the power graphs of a network differ
        if (pWriteLoicsStats)
        {
            // The difference column lists the keys of the measures that differed between the power
            // graphs of a network.
            final String DIFF = "power graphs differ in";
            HtmlWriter writer2 = new HtmlWriter();
            writer2.startTable("A", "");
            writer2.addColumn(CI, CI);
            writer2.addColumn(DIFF, DIFF);
            for (String gString : gUniversal.keySet())
            {
                writer2.addRow(gString, gString);
                writer2.addEntryCurrentRow(CI, gUniversal.getDbl(gString, CI));
                writer2.addEntryCurrentRow(DIFF, (gDifferentNN.contains(gString) ? NN + " " : "") + (gDifferentNUE.contains(gString) ? NUE + " " : "")
                        + (gDifferentAD.contains(gString) ? AD + " " : "") + (gDifferentSFE.contains(gString) ? SFE + " " : "") + (gDifferentCI.contains(gString) ? CI : ""));
            }
            writer2.writeText(pOutputfilename+"_additional"+".txt", 200);
        }


        // The method returns true only when both main-file writes succeeded or were not requested.
        boolean result3 = true;
        boolean result4 = true;


        if (result1 && result2 && result3 && result4)
            return true;
        else
            return false;
    }
    /**
     * Rounds n as a percentage of N to the nearest integer: 1 of 3 gives 33 and 2 of 3 gives 67.
     */
    private static final int getPercentage(int n, int N)
    {
        return (int)Math.round(n/(double)N*100);
    }

    /**
     * Compares the power graphs of each network (files grouped by Tools.getGraphnameFromFilename) pairwise and writes the
     * comparison, details and noise/F-score files that the flags select into pOutputDir, as text and/or html.
     * The four filters select the reference and non-reference graphs of the noise/F-score files (see getNoiseRole).
     */
    static void compare(Set<File> pInputFiles, boolean pTransferLayout, Set<File> pAttributeFiles, File pWorkingdirectory, File pOutputDir,
            boolean pWriteComparison, boolean pSepFilesPerGraph, boolean pWriteCompDetails, boolean pSepFilesPerPair, boolean pWriteHtml,
            boolean pWriteText, boolean pWriteNoiseToFscore, String pRefSubstr, String pNonrefSubstr, String pRefRegex, String pNonrefRegex)
    {
        // Files are sorted by FilenameComparator; the loop treats a change of graph name as the
        // start of a new network, so the files of one network must be consecutive in this order.
        Set<File> inputfiles = new TreeSet<File>(new FilenameComparator());
        inputfiles.addAll(pInputFiles);
        // Attribute files are grouped by the graph name taken from their file names, so they are
        // matched to graph files of the same name.
        SetMap<String, File> attrbfiles = new WizSetMap<String, File>();
        if (pAttributeFiles != null)
            for (File af : pAttributeFiles)
                attrbfiles.add(Tools.getGraphnameFromFilename(af), af);
        // p-values are computed only when attribute files exist; an .edg input also switches this
        // on below.
        boolean correlate = !attrbfiles.isEmpty();

        // A null writer disables its output; the shared details writer is null when each pair gets
        // its own writer.
        HtmlWriter comparisonWriter = pWriteComparison ? new HtmlWriter() : null;
        HtmlWriter cmpDetailsWriter = pWriteCompDetails && !pSepFilesPerPair ? new HtmlWriter() : null;
        HtmlWriter noiseWriter = pWriteNoiseToFscore ? new HtmlWriter() : null;
        // loadedGraphs and pairScores hold the current network and are cleared at each new
        // network, while noise levels and roles are kept per file for the whole run.
        Map<File, EvGraph<String>> loadedGraphs = new FastMap<File, EvGraph<String>>();
        ListMap<File, PValue<String, String>> pValues = new WizListMap<File, PValue<String, String>>();
        MapMap<File, File, Double> pairScores = new WizMapMap<File, File, Double>();
        Map<File, Double> noiseLevels = new FastMap<File, Double>();
        Map<File, Integer> noiseRoles = new FastMap<File, Integer>();

        // Starting with the empty name makes the first file trigger a network change with nothing
        // loaded, so nothing is written for it.
        String lastNetworkName = "";
        for (File file1: inputfiles)
        {
            String s1 = Tools.getGraphnameFromFilename(file1);

            // An .edg graph file also serves as an attribute file for its own network.
            if (file1.getName().endsWith(".edg"))
            {
                attrbfiles.add(s1, file1);
                correlate = true;
            }

            // On a new network name, the previous network is finished: p-values from its attribute
            // files, then its tables, then the writers' files when each network gets its own
            // files.
            if (!s1.equals(lastNetworkName))
            {
                if (correlate)
                {
                    Set<File> af = attrbfiles.get(lastNetworkName);
                    if (af != null)
                    {
                        Attributes attribs = loadAttributeFiles(af);
                        for (File f : loadedGraphs.keySet())
                            pValues.put(f, calcPValue(loadedGraphs.get(f), attribs, 1, 100));
                    }
                }

                if (!loadedGraphs.isEmpty())
                {
                    if (comparisonWriter != null)
                        writeComparison(comparisonWriter, lastNetworkName, loadedGraphs, pairScores, pValues);
                    if (noiseWriter != null)
                        writeNoiseToFscore(noiseWriter, lastNetworkName, loadedGraphs.keySet(), pairScores, noiseLevels, noiseRoles);
                    if (pSepFilesPerGraph)
                    {
                        writeFiles(pOutputDir + StaticVoidMainTools.FILE_SEPARATOR + lastNetworkName, pWriteText, pWriteHtml,
                                comparisonWriter, cmpDetailsWriter, noiseWriter);
                        // Fresh writers after writing, so the next network's tables start in empty
                        // files.
                        comparisonWriter = pWriteComparison ? new HtmlWriter() : null;
                        cmpDetailsWriter = pWriteCompDetails && !pSepFilesPerPair ? new HtmlWriter() : null;
                        noiseWriter = pWriteNoiseToFscore ? new HtmlWriter() : null;
                    }
                }

                // Scores and graphs are cleared only after the previous network's tables were
                // written from them.
                pairScores.clear();
                loadedGraphs.clear();
                lastNetworkName = s1;
            }

            EvGraph<String> pgA = loadedGraphs.get(file1);
            if (pgA == null)	pgA = loadGraph(file1);
            // Files that cannot be loaded are skipped and never compared.
            if (pgA == null)	continue;
            if (noiseWriter != null)
            {
                // Noise level and role are needed only for the noise/F-score table and for
                // choosing which pairs to compare.
                noiseLevels.put(file1, getNoiseLevel(file1));
                noiseRoles.put(file1, getNoiseRole(file1.getName(), noiseLevels.get(file1), pRefSubstr, pNonrefSubstr, pRefRegex, pNonrefRegex));
            }

            // Each graph is compared with every earlier graph of the same network, so each
            // unordered pair is compared once, with the newer file as A.
            for (File file2: loadedGraphs.keySet())
            {
                HtmlWriter pairWriter = pWriteCompDetails && pSepFilesPerPair ? new HtmlWriter() : cmpDetailsWriter;
                // Without comparison and details, only reference/non-reference pairs are needed
                if (comparisonWriter == null && pairWriter == null && (noiseWriter == null || noiseRoles.get(file1) * noiseRoles.get(file2) != -1))
                    continue;
                EvGraph<String> pgB = loadedGraphs.get(file2);

                // A differing underlying graph is only reported; the pair is still compared.
                if (!EvGraphToolBox.equalUnderlyingGraph(pgA, pgB, true))
                    System.out.printf("<EE> Different underlying Graph (%s, %s)!\n", file1.getName(), file2.getName());

                // scores[0] is the A-to-B score and scores[1] the B-to-A score; the result is null
                // when either graph has no power nodes or cliques.
                Double[] scores = compare(pgA, pgB, pTransferLayout, file1.toString(), file2.toString(), pairWriter, pOutputDir);
                if (pairWriter != null)
                {
                    // Details of consecutive pairs in one writer are separated by a horizontal
                    // line.
                    pairWriter.resumeLastTable();
                    pairWriter.addHorizontalLine();
                }
                // A per-pair writer is written at once to its own details file named after both
                // files; this also skips the case where both writers are null.
                if (pairWriter != cmpDetailsWriter)
                    writeFiles(pOutputDir + StaticVoidMainTools.FILE_SEPARATOR + file1.getName() + "_" + file2.getName(), pWriteText, pWriteHtml,
                            null, pairWriter, null);

                if (scores != null)
                {
                    // pairScores.get(x, y) holds the score of matching x's clusters in y, which
                    // writeComparison and writeNoiseToFscore read in both orders.
                    pairScores.put(file1, file2, scores[0]);
                    pairScores.put(file2, file1, scores[1]);
                }
            }

            // The graph is added only after its comparisons, so it is never compared with itself.
            loadedGraphs.put(file1,  pgA);
        }

        // The loop only finishes a network when the name changes, so the last network is finished
        // here.
        if (correlate)
        {
            Set<File> af = attrbfiles.get(lastNetworkName);
            if (af != null)
            {
                Attributes attribs = loadAttributeFiles(af);
                for (File f : loadedGraphs.keySet())
                    pValues.put(f, calcPValue(loadedGraphs.get(f), attribs, 1, 100));
            }
        }

        if (comparisonWriter != null)
            writeComparison(comparisonWriter, lastNetworkName, loadedGraphs, pairScores, pValues);
        if (noiseWriter != null)
            writeNoiseToFscore(noiseWriter, lastNetworkName, loadedGraphs.keySet(), pairScores, noiseLevels, noiseRoles);
        // Without per-network files, the writers hold all networks and the file is named after the
        // working directory.
        writeFiles(pOutputDir + StaticVoidMainTools.FILE_SEPARATOR + (pSepFilesPerGraph ? lastNetworkName : Tools.getDirectoryName(pWorkingdirectory)),
                pWriteText, pWriteHtml, comparisonWriter, cmpDetailsWriter, noiseWriter);
    }

    /**
     * Writes the comparison, details and noise/F-score writers (null ones are skipped) to pBasename with the suffixes
     * .comparison.out, .cmpdetails.out and .noisefscore.out, as text and/or (with .html appended) html.
     */
    private static void writeFiles(String pBasename, boolean pText, boolean pHtml, HtmlWriter... pWriters)
    {
        // Suffixes are chosen by argument position, so callers pass the comparison, details and
        // noise writers in that order; the per-pair call passes only the details slot. A base name
        // "out/net" gives "out/net.comparison.out" and "out/net.comparison.out.html".
        final String[] suffixes = {".comparison.out", ".cmpdetails.out", ".noisefscore.out"};
        for (int i = 0; i < pWriters.length; i++)
            if (pWriters[i] != null)
            {
                if (pText)
                    pWriters[i].writeText(pBasename + suffixes[i]);
                if (pHtml)
                    pWriters[i].writeHtml(pBasename + suffixes[i] + ".html");
            }
    }

    /**
     * Role of a graph file in the noise/F-score files: 1 reference, -1 non-reference, 0 neither. A reference matches the ref
     * filters given (substring and/or regular expression); without ref filters, a graph is a reference if it fails the nonref
     * filters given or, without any filter, if it has no noise level. Every other graph that passes the nonref filters given is a non-reference.
     */
    private static int getNoiseRole(String pFilename, Double pNoise, String pRefSubstr, String pNonrefSubstr, String pRefRegex, String pNonrefRegex)
    {
        // Examples: with no filters, a file with noise 0.1 is -1 and one without noise is 1; with
        // only a nonref substring "noise", "g_noise.pgf" is -1 and "g.pgf" is 1; with both ref and
        // nonref filters, a file matching neither is 0.
        Boolean ref = matches(pFilename, pRefSubstr, pRefRegex);
        Boolean nonref = matches(pFilename, pNonrefSubstr, pNonrefRegex);
        if (ref == null)
            ref = (nonref == null) ? pNoise == null : !nonref;
        return ref ? 1 : (nonref == null || nonref) ? -1 : 0;
    }

    /** Whether pName contains pSubstr and matches pRegex (those that are given), or null if neither is given. */
    private static Boolean matches(String pName, String pSubstr, String pRegex)
    {
        // An empty filter string counts as not given; with both given, the name must contain the
        // substring and fully match the regular expression.
        boolean sub = pSubstr != null && pSubstr.length() > 0;
        boolean re = pRegex != null && pRegex.length() > 0;
        return (sub || re) ? ((!sub || pName.contains(pSubstr)) && (!re || pName.matches(pRegex))) : null;
    }

    /**
     * The noise level of the #PARSE# line of a graph file (as -addNoise writes it) or, if absent, of the file named by its source
     * entry (taken beside pFile if that path does not exist from the current directory).
     */
    private static Double getNoiseLevel(File pFile)
    {
        // Reads the properties of the file; a missing noise value falls back to one level of the
        // source file and no further.
        ParsedGraphProperties props = new ParsedGraphProperties(pFile);
        Double noise = props.getDouble("noise");
        File source = props.get("source") == null ? null : new File(props.get("source"));
        if (noise == null && source != null)
            noise = new ParsedGraphProperties(source.exists() ? source : new File(pFile.getParentFile(), source.getName())).getDouble("noise");
        return noise;
    }

    /**
     * Adds a table that lists for each non-reference graph its noise level and the F-score of the two matching scores
     * of the power node comparison with each reference graph.
     */
    private static void writeNoiseToFscore(OutputWriter<String> pWriter, String pGraphName, Set<File> pFiles, MapMap<File, File, Double> pPairScores,
            Map<File, Double> pNoiseLevels, Map<File, Integer> pNoiseRoles)
    {
        final String REF = "reference";
        final String NOISE = "noise";
        final String FSCORE = "F-score";
        boolean tableCreated = false;
        // Walks all ordered pairs of the network's files and keeps those with a reference first, a
        // non-reference second, and scores in both directions.
        for (File ref : pFiles)
            for (File nonref : pFiles)
            {
                Double scoreNonref = pPairScores.get(nonref, ref);
                Double scoreRef = pPairScores.get(ref, nonref);
                if (pNoiseRoles.get(ref) == 1 && pNoiseRoles.get(nonref) == -1 && scoreNonref != null && scoreRef != null)
                {
                    // The table is started only for the first qualifying pair, so networks without
                    // pairs add no table.
                    if (!tableCreated)
                    {
                        pWriter.startTable(pGraphName + "noisefscore", "NOISE AND F-SCORE");
                        pWriter.addColumn(REF, REF);
                        pWriter.addColumn(NOISE, NOISE);
                        pWriter.setNullSubstitute("-");
                        pWriter.addColumn(FSCORE, FSCORE);
                        pWriter.setDoubleFormat(4);
                        tableCreated = true;
                    }
                    // The row ID joins both file names, so a non-reference graph gets one row per
                    // reference.
                    pWriter.addRow(ref.getName() + nonref.getName(), nonref.getName());
                    pWriter.addEntryCurrentRow(REF, ref.getName());
                    if (pNoiseLevels.get(nonref) != null)
                        pWriter.addEntryCurrentRow(NOISE, pNoiseLevels.get(nonref));
                    // F-score is the harmonic mean of both scores: 0.8 and 0.6 give 2 × 0.48 / 1.4
                    // ≈ 0.6857; two zero scores give NaN.
                    pWriter.addEntryCurrentRow(FSCORE, 2 * scoreNonref * scoreRef / (scoreNonref + scoreRef));
                }
            }
        if (tableCreated)
            pWriter.finishTable();
    }

    /**
     * Returns at most pMaxPValues p-values, one per power node with at least pMinClusterSize
     * leaves, tested on the most frequent attribute of its leaves; cliques are not included.
     */
    private static List<PValue<String, String>> calcPValue(EvGraph<String> pPG, Attributes pAttributes, int pMinClusterSize, int pMaxPValues)
    {
        List<PValue<String, String>> ret = new FastList<PValue<String, String>>();

        // Attribute frequencies over all nodes are computed only when the first power node passes
        // the size check.
        IntegerMap<String> globalFreqMap = null; // done on demand

        String mostFreqAttr;
        int sizeOfWorld, sizeOfCluster;
        Set<Node<String>> leafs;
        IntegerMap<String> localFreqMap;

        sizeOfWorld = pPG.getNodes().size();

    // Power nodes are visited in PowernodeSizeComparator order; power nodes it ranks equal are
    // kept only once by the TreeSet.
    Set<Node<String>> sortedPowernodes = new TreeSet<Node<String>>(new PowernodeSizeComparator());
        sortedPowernodes.addAll(pPG.getPowerNodes());
        int k = 0;

        // Foreach powernode:
        for (Node<String> pn : sortedPowernodes)
        {
            // Get leaf descendants
            leafs = pn.getLeafDescendants();
            sizeOfCluster = leafs.size();
            if (leafs.size() < pMinClusterSize)
                continue;
            if (globalFreqMap == null)
            {
                globalFreqMap = EvGraphMath.getAttributeFrequencies(pPG.getNodes(), pAttributes);
            }

            localFreqMap = EvGraphMath.getAttributeFrequencies(leafs, pAttributes);
            mostFreqAttr = EvGraphMath.getMostFrequentAttribute(localFreqMap);

            if (mostFreqAttr != null)
            {
                double pvalue = EvGraphMath.getPValue(mostFreqAttr, sizeOfWorld, sizeOfCluster, localFreqMap, globalFreqMap);
                // A p-value of -1 from getPValue means no value, and such power nodes are not
                // counted toward the limit.
                if (pvalue != -1)
                {
                    PValue<String, String> pv = new PValue<String, String>(pvalue, pn.getID(), mostFreqAttr,
                            sizeOfCluster, sizeOfWorld, localFreqMap.get(mostFreqAttr), globalFreqMap.get(mostFreqAttr));
                    ret.add(pv);
                    k++;
                }

            }
            // k counts only added p-values, so the loop stops once pMaxPValues were kept.
            if (k == pMaxPValues)
                break;
        }

        return ret;
    }


    /**
     * Returns one p-value per qualifying power node, for the attribute with the smallest p-value
     * among its leaves, optionally Bonferroni-corrected over every test made in the graph.
     */
    private static Set<PValue<String, String>> calcPValueNEW(EvGraph<String> pPG, Attributes pAttributes, int pMinClusterSize, 
            boolean pIgnoreNonAnnotetedProteins, double pEntropyThreshold, boolean pOnlyLeafPowerNodes, boolean pCorrectAgainstMultipleTesting)
    {
        Set<PValue<String, String>> ret = new WizSet<PValue<String, String>>();

        // Annotated nodes are narrowed to those of this graph, since the attribute map can cover
        // several graphs.
        Set<String> annotatedNodesInAllLoadedGraphs = pAttributes.getAttributesMap().keySet();
        Set<String> annotatedNodes = new WizSet<String>();
        for (Node<String> n : pPG.getNodes())
            if(annotatedNodesInAllLoadedGraphs.contains(n.getID()))
                annotatedNodes.add(n.getID());
                
        final int numAnnotatedNodes = annotatedNodes.size();
        final int numNodes = pPG.getNodes().size();
        
        // With pIgnoreNonAnnotetedProteins, only annotated nodes make up the world and each
        // cluster.
        final int sizeOfWorld = (pIgnoreNonAnnotetedProteins ? numAnnotatedNodes : numNodes);
        
        // Global frequencies always count all nodes of the graph, whatever the world size.
        final IntegerMap<String> globalFreqMap = EvGraphMath.getAttributeFrequencies(pPG.getNodes(), pAttributes);
        
        // Counts every attribute test across all power nodes; the correction below multiplies by
        // this total.
        int numTests = 0;
        for (Node<String> pn : pPG.getPowerNodes())
        {
            final Set<Node<String>> allLeafs = pn.getLeafDescendants();
            // With pOnlyLeafPowerNodes, power nodes that contain other non-leaf nodes are skipped.
            if (pOnlyLeafPowerNodes && pn.getAllDescendants().size() > allLeafs.size())
                continue;
            final Set<Node<String>> annotatedLeafs = new WizSet<Node<String>>();
            for (final Node<String> l : allLeafs)
                if (annotatedNodes.contains(l.getID()))
                    annotatedLeafs.add(l);
            
            final int numAnnotatedLeafs = annotatedLeafs.size();
            final int numAllLeafs = allLeafs.size();



            // Power nodes whose annotated share is below the threshold are skipped: 3 annotated of
            // 8 leaves (0.375) fail a threshold of 0.5. With threshold 0, none are skipped; an
            // empty power node gives NaN, passes here and is dropped by the size check.
            if (!((double) numAnnotatedLeafs / numAllLeafs < pEntropyThreshold))
            {
                // Calculate size of cluster considering that annotated nodes only would have been read
                final int sizeOfCluster = (pIgnoreNonAnnotetedProteins ? numAnnotatedLeafs : numAllLeafs);

                // Clusters of fewer than two counted nodes are never tested.
                if (sizeOfCluster < 2 || sizeOfCluster < pMinClusterSize)
                    continue;

                final IntegerMap<String> localFreqMap = EvGraphMath.getAttributeFrequencies(allLeafs, pAttributes);

                PValue<String, String> pvalue = null;
                double min = Double.POSITIVE_INFINITY;
                for (String attribute : localFreqMap.keySet())
                {
                    int nGlobal = globalFreqMap.get(attribute);
                    int nLocal = localFreqMap.get(attribute);
                    
                    // Attributes found fewer than pMinClusterSize times in the cluster are neither
                    // tested nor counted as tests.
                    if (nLocal < pMinClusterSize)
                        continue;
                    
                    // Keep the attribute with the smallest p-value
                    double value = EvGraphMath.calcPValue(sizeOfWorld, nGlobal, sizeOfCluster, nLocal);
                    numTests++;
                    // Only a strictly smaller value replaces the kept one, so on equal p-values
                    // the first attribute in iteration order stays.
                    if (value < min)
                    {
                        min = value;
                        pvalue = new PValue<String, String>(value, pn.getID(), attribute,
                            sizeOfCluster, sizeOfWorld, nLocal, nGlobal);
                    }
                }
                if (pvalue != null)
                    ret.add(pvalue);
            }
        }
        // Uncorrected p-values are returned as they are.
        if (!pCorrectAgainstMultipleTesting)
            return ret;
        // Bonferroni correction: multiply by the number of tests
        Set<PValue<String, String>> corrected = new WizSet<PValue<String, String>>();
        // Each value is multiplied by the test count and capped at 1.0: 0.002 over 40 tests
        // becomes 0.08. New PValue objects carry the other fields over unchanged.
        for (PValue<String, String> pv : ret)
            corrected.add(new PValue<String, String>(Math.min(1.0, pv.getValue() * numTests), pv.getCluster(), pv.getAttribute(),
                    pv.getSizeOfCluster(), pv.getSizeOfWorld(), pv.getAffectedElementsInCluster(), pv.getAffectedElementsInWorld()));
        return corrected;
    }


    /**
     * Writes three tables for one network: its files by index, per-graph statistics with pairwise
     * scores, and, when p-values exist, the p-values of each graph.
     */
    private static void writeComparison(OutputWriter<String> pWriter, String pGraphName, Map<File, EvGraph<String>> pLoadedGraphs, MapMap<File, File, Double> pPairScores, ListMap<File, PValue<String, String>> pPValues)
    {
        // Files are numbered from 0 in the key order of pLoadedGraphs; these numbers are the row
        // and column IDs of the tables.
        Map<Integer, File> allfiles = new FastMap<Integer, File>();
        int i = 0;
        for (File f : pLoadedGraphs.keySet())
            allfiles.put(i++, f);

        // Only files that received a pair score get a score column.
        Set<File> psKeySet = pPairScores.keySet();

        final String FILENAME = "filename";
        pWriter.startTable(pGraphName +"files", "GRAPHFILES");
        pWriter.addColumn(FILENAME, "file name");
        for (Integer j : allfiles.keySet())
        {
            pWriter.addRow(j.toString(), j.toString());
            pWriter.addEntryCurrentRow(FILENAME, allfiles.get(j).toString());
        }

        final String STAT = "Statistics";
        final String SCORE = "Scores";
        final String N = "nodes";
        final String B = "bbbls";
        final String PN = "pndes";
        final String C = "clqus";
        final String UE = "uedgs";
        final String E = "edges";
        final String PE = "pedgs";
        final String LR = "lnrdctn";


        pWriter.startTable(pGraphName +"stats", "STATISTICS and SCORES");
        pWriter.addColumn(STAT, STAT);
        pWriter.addColumn(SCORE, SCORE);
            pWriter.addColumn(N,  "#"+N, STAT);
            pWriter.addColumn(B,  "#"+B, STAT);
            pWriter.addColumn(PN, "#"+PN, STAT);
            pWriter.addColumn(C,  "#"+C, STAT);
            pWriter.addColumn(UE, "#"+UE, STAT);
            pWriter.addColumn(E, "#"+E, STAT);
            pWriter.addColumn(PE, "#"+PE, STAT);
            pWriter.addColumn(LR, LR, STAT);
            pWriter.setFormatString("%s%");

            for (Integer j = 0; j < allfiles.size(); j++)
                if (psKeySet.contains(allfiles.get(j)))
                {
                    pWriter.addColumn(j.toString(), ":" +j.toString(), SCORE);
                    pWriter.setNullSubstitute("-");
                }

            for (Integer row = 0; row < allfiles.size(); row++)
            {
                File file1 = allfiles.get(row);
                EvGraph<String> graph1 = pLoadedGraphs.get(file1);
                pWriter.addRow(row.toString(), row.toString());

                pWriter.addEntryCurrentRow(N,  graph1.getNodes().size());
                pWriter.addEntryCurrentRow(B,  graph1.getBubbles().size());
                pWriter.addEntryCurrentRow(PN,  graph1.getPowerNodes().size());
                pWriter.addEntryCurrentRow(C,  graph1.getCliques().size());
                pWriter.addEntryCurrentRow(UE,  graph1.getEdges().size());
                pWriter.addEntryCurrentRow(E, graph1.getNonPowerEdges().size());
                pWriter.addEntryCurrentRow(PE, graph1.getPowerEdges().size());
                // Line reduction is written as a rounded percentage.
                pWriter.addEntryCurrentRow(LR,  (int) Math.round(EvGraphMath.getLineReduction(graph1)*100));

                for (Integer col = 0; col < allfiles.size(); col++)
                {
                    File file2 = allfiles.get(col);
                    if (psKeySet.contains(file2))
                    {
                        // The diagonal is marked "*"; other cells show the row file's score in
                        // percent and the mean of both directions in percent, e.g. 0.8 and 0.6
                        // give "80/70".
                        if (row == col)
                            pWriter.addEntryCurrentRow(col.toString(), "*");
                        else
                        {
                            Double score1 = pPairScores.get(file1, file2);
                            Double score2 = pPairScores.get(file2, file1);
                            if (score1 != null && score2 != null)
                                pWriter.addEntryCurrentRow(col.toString(), Math.round(score1 * 100)+"/"+Math.round((score1 + score2) * 50));
                        }
                    }
                }
            }
        
        

        // The p-value table is started only when some graph has p-values; each graph gets a group
        // row with one subrow per p-value.
        if (pPValues != null)
        {
            final String A = "attribute";
            final String PV = "p-value";
            final String IP = "interacting partners";
            final String FRAC = "fraction";
            // Create p-value table
            boolean tableCreated = false;
            for (Integer row = 0; row < allfiles.size(); row++)
            {
                File file1 = allfiles.get(row);
                EvGraph<String> graph1 = pLoadedGraphs.get(file1);
                List<PValue<String, String>> pvs =  pPValues.get(file1);

                if (pvs != null && pvs.size() > 0)
                {
                    if (!tableCreated)
                    {
                        pWriter.startTable(pGraphName+"pvalues", "P-VALUES");
                        pWriter.addColumn(A, A);
                        pWriter.addColumn(PV, PV);
                        pWriter.setDoubleFormat(4);
                        pWriter.addColumn(FRAC, FRAC);
                        pWriter.setNullSubstitute("-");
                        pWriter.setColumnDescription("Contains: (bubble size): nodes with attribute in bubble/in graph");
                        pWriter.addColumn(IP, IP);
                        tableCreated = true;
                    }

                    pWriter.addRow(row.toString(), row.toString());

                    for (PValue<String, String> pv : pvs)
                    {
                        pWriter.addRow(""+row.toString()+pv.getCluster(), pv.getCluster() + " ("+pv.getSizeOfCluster()+")", row.toString());
                        pWriter.addEntryCurrentRow(A, pv.getAttribute());
                        pWriter.addEntryCurrentRow(PV, pv.getValue());
                        pWriter.addEntryCurrentRow(FRAC, pv.getAffectedElementsInCluster()+"/"+pv.getAffectedElementsInWorld());

                        // Interacting partners are the IDs of the nodes at the other end of each
                        // power edge of the cluster; an unknown cluster ID leaves the cell empty.
                        String ip = "";
                        Node<String> pn = graph1.getNode(pv.getCluster());
                        if (pn != null)
                            for (Edge<Node<String>> e : graph1.getPowerEdges(pn))
                            {
                                if (ip.length() > 0) ip += ", ";
                                ip += e.getOtherNode(pn).getID();
                            }
                        pWriter.addEntryCurrentRow(IP, ip);
                    }
                }
            }
        }
        // Finishes the table opened last, whichever of the three that is.
        pWriter.finishTable();
    }

    /**
     * Scores how well the clusters of two power graphs match each other and, with a writer, adds
     * tables of the element counts, differing node labels and all cluster matchings. Returns null
     * when a graph is null or a side has no power nodes or cliques.
     */
    private static Double[] compare(EvGraph<String> pPowerGraphA, EvGraph<String> pPowerGraphB, boolean pTransferLayout, String pInputFileA, String pInputFileB, HtmlWriter pWriter, File pOutputDir)
    {
        if (pPowerGraphA == null || pPowerGraphB == null)
            return null;

        Set<Node<String>> nodesA = pPowerGraphA.getNodes();
        Set<Node<String>> powernodesA = pPowerGraphA.getPowerNodes();
        Set<Node<String>> bubblesA = pPowerGraphA.getBubbles();
        Set<Node<String>> cliquesA = pPowerGraphA.getCliques();
        Set<Edge<Node<String>>> edgesA = pPowerGraphA.getNonPowerEdges();
        Set<Edge<Node<String>>> poweredgesA = pPowerGraphA.getPowerEdges();

        Set<Node<String>> nodesB = pPowerGraphB.getNodes();
        Set<Node<String>> powernodesB = pPowerGraphB.getPowerNodes();
        Set<Node<String>> bubblesB = pPowerGraphB.getBubbles();
        Set<Node<String>> cliquesB = pPowerGraphB.getCliques();
        Set<Edge<Node<String>>> edgesB = pPowerGraphB.getNonPowerEdges();
        Set<Edge<Node<String>>> poweredgesB = pPowerGraphB.getPowerEdges();


        boolean write = (pWriter != null);

        if (write)
        {
            final String A = "A";
            final String B = "B";

            pWriter.startTable(pInputFileA+pInputFileB+"files", "");
            pWriter.addRow(A, A);
            pWriter.addRow(B, B);
            pWriter.addColumn("files", "Graphfiles");
            pWriter.addEntryCurrentColumn(A, pInputFileA);
            pWriter.addEntryCurrentColumn(B, pInputFileB);


            // Compare basics and create table
            {
                final String TOP = "top";
                final String N = "nodes";
                final String BB = "bbbls";
                final String PN = "pndes";
                final String C = "clqus";
                final String UE = "uedgs";
                final String E = "edges";
                final String PE = "pedgs";

                Set<String> redColumns = new FastSet<String>();

                pWriter.addColumn(TOP, "Elements");

                    pWriter.addColumn(N,  "#"+N, TOP);
                        pWriter.addEntryCurrentColumn(A, nodesA.size());
                        pWriter.addEntryCurrentColumn(B, nodesB.size());
                        // Columns whose counts differ between A and B are collected and
                        // highlighted in colour and bold.
                        if (nodesA.size() != nodesB.size()) redColumns.add(N);

                    pWriter.addColumn(BB, "#"+BB, TOP);
                        pWriter.addEntryCurrentColumn(A, bubblesA.size());
                        pWriter.addEntryCurrentColumn(B, bubblesB.size());
                        if (bubblesA.size() != bubblesB.size()) redColumns.add(BB);

                    pWriter.addColumn(PN,  "#"+PN, TOP);
                        pWriter.addEntryCurrentColumn(A, powernodesA.size());
                        pWriter.addEntryCurrentColumn(B, powernodesB.size());
                        if (powernodesA.size() != powernodesB.size()) redColumns.add(PN);

                    pWriter.addColumn(C,  "#"+C, TOP);
                        pWriter.addEntryCurrentColumn(A, cliquesA.size());
                        pWriter.addEntryCurrentColumn(B, cliquesB.size());
                        if (cliquesA.size() != cliquesB.size()) redColumns.add(C);

                    pWriter.addColumn(UE,  "#"+UE, TOP);
                        pWriter.addEntryCurrentColumn(A, pPowerGraphA.getEdges().size());
                        pWriter.addEntryCurrentColumn(B, pPowerGraphB.getEdges().size());
                        if (pPowerGraphA.getEdges().size() != pPowerGraphB.getEdges().size()) redColumns.add(UE);

                    pWriter.addColumn(E, "#"+E, TOP);
                        pWriter.addEntryCurrentColumn(A, edgesA.size());
                        pWriter.addEntryCurrentColumn(B, edgesB.size());
                        if (edgesA.size() != edgesB.size()) redColumns.add(E);

                    pWriter.addColumn(PE, "#"+PE, TOP);
                        pWriter.addEntryCurrentColumn(A, poweredgesA.size());
                        pWriter.addEntryCurrentColumn(B, poweredgesB.size());
                        if (poweredgesA.size() != poweredgesB.size()) redColumns.add(PE);

                    pWriter.addHighlightingEachRow(HtmlWriter.Highlighting.Color.ordinal(), 1, redColumns);
                    pWriter.addHighlightingEachRow(HtmlWriter.Highlighting.Bold.ordinal(), 1, redColumns);
            }
            // Check node namings for difference
            {
                Set<String> nodeidsA = new FastSet<String>();
                for (Node<String> n : nodesA)
                    nodeidsA.add(n.getID());
                Set<String> nodeidsB = new FastSet<String>();
                for (Node<String> n : nodesB)
                    nodeidsB.add(n.getID());

                Set<String> nodeidsA2 = new FastSet<String>();
                nodeidsA2.addAll(nodeidsA);
                // After removing the shared IDs, nodeidsA holds the IDs only in A and nodeidsB
                // those only in B.
                nodeidsA.removeAll(nodeidsB);
                nodeidsB.removeAll(nodeidsA2);
                // More differences exist when the unique IDs exceed the size gap: A with 10 nodes
                // and 3 unique IDs against B with 8 and 1 unique gives 3 + 1 - 2 = 2. With 2
                // unique in A and none in B, it gives 0, and the table still appears since the
                // sizes differ.
                boolean moreDifferences = nodeidsA.size() + nodeidsB.size() - Math.abs(nodesA.size() - nodesB.size()) != 0;
                if (moreDifferences || nodesA.size() - nodesB.size() != 0)
                {
                    pWriter.startTable(pInputFileA+pInputFileB+"additionalLabels", "Additional node labels");
                    pWriter.addRow(A, A);
                    pWriter.addRow(B, B);
                    pWriter.addColumn("nodelabels", "");
                    pWriter.addEntryCurrentColumn(A, "("+nodeidsA.size()+"): "+nodeidsA.toString());
                    pWriter.addEntryCurrentColumn(B, "("+nodeidsB.size()+"): "+nodeidsB.toString());

                    if (moreDifferences)
                        pWriter.addTextRow("There are more different node labels!");
                }
                nodeidsA = null;
                nodeidsB = null;
                nodeidsA2 = null;
            }
        }
        
        // Compare powernodes, produce some overlap rating, and transfer layout
        // Compare in each direction and use the best match
        {
            Double[] scores = null;


            // Power nodes and cliques together make up the clusters compared on each side.
            Set<Node<String>> cBubblesA = Tools.getCopyAsSet(powernodesA);
            cBubblesA.addAll(cliquesA);

            Set<Node<String>> cBubblesB = Tools.getCopyAsSet(powernodesB);
            cBubblesB.addAll(cliquesB);

            // Both sides need at least one cluster; otherwise scores stays null and no matching
            // tables are written.
            if (cBubblesA.size() > 0 && cBubblesB.size() > 0)
            {
                // === Correlate PowerNodes
                Set<ClusterMatching> powernodeMatchings = new FastSet<ClusterMatching>();
                for (Node<String> a : cBubblesA)
                {
                    // A matching is kept for every pair of clusters sharing at least one leaf; its
                    // values are the shared leaves over the leaf count of A and over that of B.
                    int numA = a.getLeafDescendants().size();
                    for (Node<String> b : cBubblesB)
                    {
                        int numB = b.getLeafDescendants().size();
                        Set<Node<String>> cut = a.getLeafDescendants();
                        cut.retainAll(b.getLeafDescendants());
                        int numAB = cut.size();
                        double fracAinB = numAB / (double) numA;
                        double fracBinA = numAB / (double) numB;
                        if (fracAinB > 0 || fracBinA > 0)
                            powernodeMatchings.add(new ClusterMatching(a, b, numA, numB, numAB, numAB));
                    }
                }

                // Find maxima
                // in A
                Map<Node<String>, Set<ClusterMatching>> pnFromAtoMatchings = new FastMap<Node<String>, Set<ClusterMatching>>();
                // Matchings are grouped per A cluster in a TreeSet ordered by the A-in-B value; a
                // TreeSet keeps only one of matchings its comparator ranks equal, and only the
                // first element is read.
                Set<ClusterMatching> pmsOfPN;
                for (ClusterMatching pm : powernodeMatchings)
                {
                    pmsOfPN = pnFromAtoMatchings.get(pm.getPowerNodeA());
                    if (pmsOfPN == null)
                    {
                        pmsOfPN = new TreeSet<ClusterMatching>(new ClusterMatchingComparator(ClusterMatchingComparator.CompareBy.ValueAinB));
                        pnFromAtoMatchings.put(pm.getPowerNodeA(), pmsOfPN);
                    }
                    pmsOfPN.add(pm);
                }

                // scoreA is the mean, over A clusters with any overlap, of the A-in-B value of
                // their first matching; values 1.0 and 0.5 give 0.75.
                double scoreA = 0;
                for (Node<String> n : pnFromAtoMatchings.keySet())
                    for (ClusterMatching pm : pnFromAtoMatchings.get(n))
                    {
                        scoreA += pm.getValueAinB();
                        break;
                    }
                scoreA /= (double) pnFromAtoMatchings.keySet().size();
                // A clusters without any overlapping B cluster are listed as additional and do not
                // enter the score.
                Set<Node<String>> extraNodesA = new FastSet<Node<String>>();
                extraNodesA.addAll(cBubblesA);
                extraNodesA.removeAll(pnFromAtoMatchings.keySet());

                // in B
                Map<Node<String>, Set<ClusterMatching>> pnFromBtoMatchings = new FastMap<Node<String>, Set<ClusterMatching>>();
                // Same grouping and scoring from the B side, with matchings ordered by the B-in-A
                // value.
                for (ClusterMatching pm : powernodeMatchings)
                {
                    pmsOfPN = pnFromBtoMatchings.get(pm.getPowerNodeB());
                    if (pmsOfPN == null)
                    {
                        pmsOfPN = new TreeSet<ClusterMatching>(new ClusterMatchingComparator(ClusterMatchingComparator.CompareBy.ValueBinA));
                        pnFromBtoMatchings.put(pm.getPowerNodeB(), pmsOfPN);
                    }
                    pmsOfPN.add(pm);
                }

                double scoreB = 0;
                for (Node<String> n : pnFromBtoMatchings.keySet())
                    for (ClusterMatching pm : pnFromBtoMatchings.get(n))
                    {
                        scoreB += pm.getValueBinA();
                        break;
                    }
                scoreB /=  (double)pnFromBtoMatchings.keySet().size();
                Set<Node<String>> extraNodesB = new FastSet<Node<String>>();
                extraNodesB.addAll(cBubblesB);
                extraNodesB.removeAll(pnFromBtoMatchings.keySet());

                
                // Order matters: index 0 is the A-to-B score and index 1 the B-to-A score, as
                // compare stores them.
                scores = new Double[]{scoreA, scoreB};

                // === Transfer layouts
                if (pTransferLayout)
                {
                    // The layout of a pgf graph is copied onto the other graph, using the
                    // matchings keyed by the target's clusters.
                    if (pInputFileA.endsWith("pgf")) transferLayout(pnFromBtoMatchings, pPowerGraphA, pPowerGraphB, pOutputDir);
                    if (pInputFileB.endsWith("pgf")) transferLayout(pnFromAtoMatchings, pPowerGraphB, pPowerGraphA, pOutputDir);
                }


                if (write)
                {
                    final String TOP = "top";
                    final String A = "A";
                    final String B = "B";

                    // === Output product score
                    pWriter.startTable(pInputFileA+pInputFileB+"score", "Comparison details");
                    pWriter.addColumn("Content", "");
                    pWriter.setDoubleFormat(4);
                    pWriter.addRow("Score", "Score");
                    // The overall score is the mean of both directions.
                    pWriter.addEntryCurrentCell((scoreA+scoreB)/2.0);
                    pWriter.addRow("ScoreAB", "Score A to B");
                    pWriter.addEntryCurrentCell(scoreA);
                    pWriter.addRow("ScoreBA", "Score B to A");
                    pWriter.addEntryCurrentCell(scoreB);
                    
                    
                    if (extraNodesA.size() > 0)
                    {
                        pWriter.addRow("NumAddPnA", "#Additional PowerNodes in A");
                        pWriter.addEntryCurrentCell(extraNodesA.size());
                        pWriter.addRow("AddPnA", "Additional PowerNodes in A");
                        String addPn = "";
                        for (Node<String> n : extraNodesA)
                            addPn += (addPn.length() > 0 ? ", " : "") + getStringOfNode(n);
                        pWriter.addEntryCurrentCell(addPn);
                    }

                    if (extraNodesB.size() > 0)
                    {
                        pWriter.addRow("NumAddPnA", "#Additional PowerNodes in B");
                        pWriter.addEntryCurrentCell(extraNodesB.size());
                        pWriter.addRow("AddPnA", "Additional PowerNodes in B");
                        String addPn = "";
                        for (Node<String> n : extraNodesB)
                            addPn += (addPn.length() > 0 ? ", " : "") + getStringOfNode(n);
                        pWriter.addEntryCurrentCell(addPn);
                    }



                    // ===================================================================================================
                    // === Selective tables ==============================================================================
                    
                    final String AinB = "A in B";
                    final String BinA = "B in A";
                    final String P = "Product";


                    // One table of all matchings sorted by product; copies of it are re-sorted by
                    // each share and by each side's cluster names, with equal consecutive cells in
                    // the sort column joined.
                    pWriter.startTable(pInputFileA+pInputFileB+"Product", "Powernode correlation");
                    pWriter.addColumn(TOP, "Sorted by "+P);
                    pWriter.addColumn(A, A, TOP);
                    pWriter.addColumn(B, B, TOP);
                    pWriter.addColumn(AinB, AinB, TOP);
                    pWriter.setDoubleFormat(4);
                    pWriter.addColumn(BinA, BinA, TOP);
                    pWriter.setDoubleFormat(4);
                    pWriter.addColumn(P, P, TOP);
                    pWriter.setDoubleFormat(4);

                        for (ClusterMatching pm : powernodeMatchings)
                        {
                            pWriter.addRow(pm.getPowerNodeA().getID() + pm.getPowerNodeB().getID(), "");
                            pWriter.addEntryCurrentRow(A, getStringOfNode(pm.getPowerNodeA()));
                            pWriter.addEntryCurrentRow(B, getStringOfNode(pm.getPowerNodeB()));
                            pWriter.addEntryCurrentRow(AinB, pm.getValueAinB());
                            pWriter.addEntryCurrentRow(BinA, pm.getValueBinA());
                            pWriter.addEntryCurrentRow(P, pm.getProduct());
                        }
                        pWriter.sortRowsDbl(new DoubleDescComparator(), P);
                        pWriter.joinConsecutiveCellsWithEqualEntry(P);

                        pWriter.dublicateTable(pInputFileA+pInputFileB+AinB, "", true);
                        pWriter.changeColumnHeader(TOP, "Sorted by "+AinB);
                        pWriter.sortRowsDbl(new DoubleDescComparator(), AinB);
                        pWriter.joinConsecutiveCellsWithEqualEntry(AinB);

                        pWriter.dublicateTable(pInputFileA+pInputFileB+BinA, "", true);
                        pWriter.changeColumnHeader(TOP, "Sorted by "+BinA);
                        pWriter.sortRowsDbl(new DoubleDescComparator(), BinA);
                        pWriter.joinConsecutiveCellsWithEqualEntry(BinA);

                        pWriter.dublicateTable(pInputFileA+pInputFileB+AinB, pInputFileA+pInputFileB+A+BinA, "", true);
                        pWriter.changeColumnHeader(TOP, "Sorted by Powernodes in "+A+" and "+AinB);
                        pWriter.sortRowsStr(A);
                        pWriter.joinConsecutiveCellsWithEqualEntry(A);

                        pWriter.dublicateTable(pInputFileA+pInputFileB+BinA, pInputFileA+pInputFileB+B+BinA, "", true);
                        pWriter.changeColumnHeader(TOP, "Sorted by Powernodes in "+B+" and "+BinA);
                        pWriter.sortRowsStr(B);
                        pWriter.joinConsecutiveCellsWithEqualEntry(B);

                    // Each of the five tables gets a row numbering.
                    pWriter.addEntryRowNumeration(pInputFileA+pInputFileB+P);
                    pWriter.addEntryRowNumeration(pInputFileA+pInputFileB+AinB);
                    pWriter.addEntryRowNumeration(pInputFileA+pInputFileB+BinA);
                    pWriter.addEntryRowNumeration(pInputFileA+pInputFileB+A+BinA);
                    pWriter.addEntryRowNumeration(pInputFileA+pInputFileB+B+BinA);
                }
            }
            // scores is null when a side has no clusters.
            return scores;
        }
    }

    private static String getStringOfNode(Node<String> pPowerNode)
    {
        // Formats a node as its ID followed by its leaf count, e.g. "pn3 (12)".
        return pPowerNode.getID() + " ("+pPowerNode.getLeafDescendants().size()+")";
    }

    /**
     * Copies position and radius onto the target graph: each matched power node takes them from
     * the other cluster of its first matching, then each node takes them from the source node with
     * the same ID. The changed target graph stays in memory and is saved next to pOutputDir.
     */
    private static void transferLayout(Map<Node<String>, Set<ClusterMatching>> pPowernodeMatching, EvGraph<String> pSorcePG, EvGraph<String> pTargetPG, File pOutputDir)
    {
        for (Node<String> targetPN : pTargetPG.getPowerNodes())
        {
            // Target power nodes without any overlapping source cluster keep their own layout.
            if (pPowernodeMatching.get(targetPN) == null)
                continue;
            for (ClusterMatching pm : pPowernodeMatching.get(targetPN))
            {
                Node<String> sourcePN = pm.getOtherPowerNode(targetPN);
                targetPN.setX(sourcePN.getX());
                targetPN.setY(sourcePN.getY());
                targetPN.setRadius(sourcePN.getRadius());

                break;
            }
        }

        for (Node<String> targetNode : pTargetPG.getNodes())
        {
            Node<String> sourceNode = pSorcePG.getNode(targetNode.getID());
            // Nodes missing from the source graph keep their own layout.
            if (sourceNode == null)
                continue;
            targetNode.setX(sourceNode.getX());
            targetNode.setY(sourceNode.getY());
            targetNode.setRadius(sourceNode.getRadius());
        }
        // The name joins the target's and the source's file names, e.g. "b.pgf" and "a.pgf" give
        // "b.pgfa.pgf_layouttransfered.pgf".
        final String outputFilename = pOutputDir + StaticVoidMainTools.FILE_SEPARATOR + new File(pTargetPG.getSource()).getName()
                + new File(pSorcePG.getSource()).getName() + "_layouttransfered.pgf";
        GraphFileWriter.saveGraph(outputFilename, null, pTargetPG);
    }
    
    private static EvGraph<String> loadGraph(File pInputFile)
    {
        // Reports unreadable files on standard error and returns null, which callers treat as
        // "skip this file".
        EvGraph<String> pg = GraphFileReader1.loadGraph(pInputFile, true, true);
        if (pg == null)
            System.err.println("Couldn't read file ("+pInputFile.toString()+")!");
        return pg;
    }


    /**
     * Loads and joins all readable attribute files; unreadable ones are reported and skipped, and
     * the result is null when none could be read.
     */
    static Attributes loadAttributeFiles(Set<File> pInputFiles)
    {
        // Maps attribute source labels to the two categories; INTERPRO, PFAM, SMART and PROSITE
        // all count as DOMAIN.
        Map<String, String> possibleAttrs = new WizMap<String, String>();
        possibleAttrs.put("GO", "GO");
        possibleAttrs.put("DOMAIN", "DOMAIN");
        possibleAttrs.put("INTERPRO", "DOMAIN");
        possibleAttrs.put("PFAM", "DOMAIN");
        possibleAttrs.put("SMART", "DOMAIN");
        possibleAttrs.put("PROSITE", "DOMAIN");
                
        Attributes retAttris = null;
        Attributes curAttris;
        for (File af : pInputFiles)
        {
            curAttris = (new AttributeFileReader()).loadAttributes(af, possibleAttrs);
            if (curAttris == null)
                System.err.println("Couldn't read file ("+af.getName()+")!");
            else
            {
                // The first readable file becomes the result and every later one is joined into
                // it.
                if (retAttris == null)
                    retAttris = curAttris;
                else    
                    retAttris.join(curAttris);
            }
        }
        return retAttris;
    }
}
