/*
 * Runs hierarchical power-graph extraction and wraps it with timing, progress logging, an optional
 * equality check, statistics and a text description attached to the result. There are two parallel
 * entry points: one takes a SimpleGraph and calls PGEHierarchical to build an EvGraph<String>, and
 * the other takes an IntGraphAccess and calls OogPGEHierarchical to build an OogGraph. Both follow
 * the same order: count the input, time the extract call, optionally compare the underlying
 * graphs, compute edge reduction, conversion rate and pg-index, then store a description with a
 * human-readable part and one "#PARSE#" line of key=value pairs. Two nested enums map short string
 * IDs to an algorithm and to a confidence accumulation method, falling back to a default when the
 * ID is not recognised.
 */
package org.zalnotix.eaglevista.pge;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.zalnotix.eaglevista.graph.EvGraph;
import org.zalnotix.eaglevista.graph.IntGraphAccess;
import org.zalnotix.eaglevista.graph.OogGraph;
import org.zalnotix.eaglevista.graph.SimpleEdge;
import org.zalnotix.eaglevista.graph.SimpleGraph;
import org.zalnotix.eaglevista.pge.hierarchical.OogPGEHierarchical;
import org.zalnotix.eaglevista.pge.hierarchical.PGEHierarchical;
import org.zalnotix.eaglevista.toolbox.EvGraphMath;
import org.zalnotix.eaglevista.toolbox.EvGraphToolBox;
import org.zalnotix.eaglevista.toolbox.OogGraphMath;
import org.zalnotix.wiz.io.LoggingTools;

/**
 * Provides a standardized interface to the different node clustering algorithms in this
 * package.
 */
public class PGExtractor {

    /**
     * Enumeration holding the different node clustering algorithms provided in this
     * package.
     */
    public enum PGEAlgorithm {
        /**
         * This is the enum's only constant, and which() returns it for a null or unknown ID, so a
         * mistyped ID still selects this algorithm without any error.
         */
        HierarchicalClustering("hc");       // hierarchical node clustering

        /** Algorithm identifier */
        private final String                mID;

        /** Private constructor to initialize the algorithm identifiers */
        private PGEAlgorithm(final String pID) {
            // The stored ID is the string that which() compares against and that ID() returns.
            mID = pID;
        }

        /** @return the raw string ID of this algorithm */
        public final String ID() {
            return mID;
        }

        /**
         * @param pPGEAlgStr
         *            the identifying string corresponding to a valid algorithm
         * @return the algorithm that is associated with pPGEAlgStr (or hierarchical clustering if
         *         pPGEAlgStr was not found in the enumeration); e.g., call
         *         PGEAlgorithm.which("hc") to return the hierarchical clustering algorithm
         */
        public static final PGEAlgorithm which(final String pPGEAlgStr) {
            // A null argument skips the loop and goes straight to the fallback, so which(null)
            // never throws.
            if (pPGEAlgStr != null) {
                for (PGEAlgorithm pgea : values()) {
                    // String.equals is case-sensitive, so "HC" does not match "hc" and ends up at
                    // the fallback below.
                    if (pPGEAlgStr.equals(pgea.mID)) {
                        return pgea;
                    }
                }
            }

            return HierarchicalClustering;      // fallback solution: return hierarchical clustering algorithm
        }
    }

    /**
     * Enumeration holding all predefined methods to accumulate the confidence of newly introduced
     * power edges (average, minimum, maximum or median). The fallback is the average.
     */
    public enum PoweredgeConfidenceMethod {
        /**
         * which() resolves these lowercase IDs to their constants; any other string, including
         * null, resolves to AVG.
         */
        AVG("avg"),
        MIN("min"),
        MAX("max"),
        MED("med");

        /** Enumeration member identifier */
        private final String mID;

        /** Private constructor to initialize the enumeration member identifier */
        private PoweredgeConfidenceMethod(final String pID) {
            mID = pID;
        }

        /** @return the raw string ID of this method */
        public final String ID() {
            return mID;
        }

        /**
         * @param pPEConfMethodStr
         *            the identifying string corresponding to a valid confidence accumulation
         *            method
         * @return the accumulation method that is associated with pPEConfMethodStr (or average
         *         confidence accumulation if pPEConfMethodStr was not found in the enumeration);
         *         e.g., call PoweredgeConfidenceMethod.which("min") to return the minimum
         *         confidence accumulation method
         */
        public static final PoweredgeConfidenceMethod which(final String pPEConfMethodStr) {
            // A null argument skips the scan, so which(null) returns AVG instead of throwing.
            if (pPEConfMethodStr != null) {
                for (PoweredgeConfidenceMethod pcm : values()) {
                    // The match is exact and case-sensitive, so for example "Min" or " min" falls
                    // through and yields AVG.
                    if (pPEConfMethodStr.equals(pcm.mID)) {
                        return pcm;
                    }
                }
            }

            return AVG;     // fallback solution: return average confidence accumulation
        }
    }

    /**
     * Extracts a power graph from a generic SimpleGraph. Every option except pCheckEquality goes
     * to PGEHierarchical.extract unchanged, and pCheckEquality only controls the logged comparison
     * here. The returned graph carries a description that records the input counts, the option
     * values, the timing and the resulting statistics.
     */
    public static <NT, ET extends SimpleEdge<NT>> EvGraph<String> hierarchicalNodeClustering(final SimpleGraph<NT, ET> pGraph,
                                                                                             final boolean pGlobalClustering,
                                                                                             final boolean pGreedyClustering,
                                                                                             final boolean pLocalClustering,
                                                                                             final double pMinSetSimilarity,
                                                                                             final boolean pMinMax,
                                                                                             final String pFilename_GlobalSets,
                                                                                             final String pFilename_GreedySets,
                                                                                             final String pFilename_Lattice,
                                                                                             final boolean pCandidatePowerEdgeCutting,
                                                                                             final PoweredgeConfidenceMethod pConfMethod,
                                                                                             final boolean pCheckEquality) {
        // start extraction
        long t0 = System.currentTimeMillis();
        // The counts are read after t0 is taken, so the reported extraction time also covers this
        // counting, the average degree calculation and the opening log lines.
        int nN = pGraph.getNodes().size();
        int nE = pGraph.getEdges().size();
        // The average degree comes from the input's node and edge counts, and it is reused later
        // for the pg-index and in both parts of the description.
        double ad = EvGraphMath.getAverageDegree(nE, nN);

        LoggingTools.logInfo(LoggingTools.VerboseLevel.StatusInformation, "#nodes: " + nN + "   #edges: " + nE + "   <degree>: " + ad + "\n");

        LoggingTools.logState(LoggingTools.VerboseLevel.ImportantMessagesOnly, "Extracting power graph ... ");
        LoggingTools.log(LoggingTools.VerboseLevel.DetailedStatusInformation, "\n");
        // This is paired with decIndent right after extract, so any messages the extractor logs
        // while it runs appear one indentation level deeper.
        LoggingTools.incIndent();
        EvGraph<String> newPG = PGEHierarchical.extract(pGraph, pGlobalClustering, pGreedyClustering, pLocalClustering, pMinSetSimilarity, pMinMax,
                                                        pFilename_GlobalSets, pFilename_GreedySets, pFilename_Lattice, pCandidatePowerEdgeCutting, pConfMethod);
        LoggingTools.decIndent();
        // The elapsed wall-clock time is in milliseconds and is measured with currentTimeMillis,
        // so its resolution depends on the platform clock.
        long t = System.currentTimeMillis() - t0;

        boolean useStdOut = LoggingTools.useStdOut(LoggingTools.VerboseLevel.DetailedStatusInformation);
        boolean useLog = LoggingTools.useLog(LoggingTools.VerboseLevel.DetailedStatusInformation);
        LoggingTools.logState("Power graph extraction took " + t + "ms\n", 0, useStdOut, useLog);
        // Each channel (stdout or log) gets at most one of the two timing messages. The short
        // "done (t ms)" line goes only to a channel that did not get the detailed line and that
        // has ImportantMessagesOnly enabled. For example, if stdout is at the detailed level and
        // the log is at ImportantMessagesOnly, stdout gets "Power graph extraction took 42ms" and
        // the log gets "done (42ms)". Either line completes the "Extracting power graph ... " line
        // started earlier.
        useStdOut = !useStdOut && LoggingTools.useStdOut(LoggingTools.VerboseLevel.ImportantMessagesOnly);
        useLog = !useLog && LoggingTools.useLog(LoggingTools.VerboseLevel.ImportantMessagesOnly);
        LoggingTools.log("done (" + t + "ms)\n", 0, useStdOut, useLog);

        // The comparison only produces log output, and the returned graph is the same whether the
        // graphs match or not.
        if (pCheckEquality) {
            // check equality
            LoggingTools.logResult(LoggingTools.VerboseLevel.StatusInformation, "Equality check ... ");
            boolean areEqual = EvGraphToolBox.equalUnderlyingGraph(pGraph, newPG, false);
            LoggingTools.log(LoggingTools.VerboseLevel.StatusInformation, "Underlying graphs are " + (areEqual ? "" : "NOT ") + "equal\n");
            // A mismatch is repeated as a warning at the lower ImportantMessagesOnly level, framed
            // by blank lines, so it still shows when detailed status output is off.
            if (!areEqual) {
                LoggingTools.log(LoggingTools.VerboseLevel.ImportantMessagesOnly, "\n");
                LoggingTools.logWarning(LoggingTools.VerboseLevel.ImportantMessagesOnly, "Underlying graphs are *NOT* equal!\n");
                LoggingTools.log(LoggingTools.VerboseLevel.ImportantMessagesOnly, "\n");
            }
        }

        // print statistics
        final double er = EvGraphMath.getEdgeReduction(nE, newPG.getPowerEdges().size() + newPG.getNonPowerEdges().size(), newPG.getCliques().size());
        // Both ratios use the original edge count nE and the result's power-edge count plus
        // non-power-edge count. Edge reduction also takes the clique count, while conversion rate
        // takes the bubble count instead.
        final double cr = EvGraphMath.getConversionRate(nE, newPG.getPowerEdges().size() + newPG.getNonPowerEdges().size(), newPG.getBubbles().size());
        // The pg-index combines the edge reduction just computed with the input's average degree,
        // so it has to be computed after er.
        final double pgi = EvGraphMath.getPowerGraphIndex(er, ad);

        LoggingTools.logInfo(LoggingTools.VerboseLevel.StatusInformation, "<degree>: " + ad + "   edge reduction:  " + er + "\n");
        LoggingTools.logInfo(LoggingTools.VerboseLevel.StatusInformation, "pg-index: " + pgi + "   conversion rate: " + cr + "\n");

        // create new graph description
        int nPN = newPG.getBubbles().size();
        int nNPE = newPG.getNonPowerEdges().size();
        int nPPE = newPG.getPowerEdges().size();
        int nCPE = newPG.getCliques().size();
        // The total counts reflexive (clique), singleton (non-power) and other power edges. For
        // example, 3 non-power edges, 5 power edges and 2 cliques give 10, which is printed as "10
        // (reflexive:2/single:3/other:5)".
        int nPE = nNPE + nPPE + nCPE;

        // The description has two parts. The first is human-readable lines that start with "#" and
        // are aligned with tabs. The second begins after "#\n#PARSE#\t" and is a single line of
        // key=value pairs separated by ";" and ending in a newline. The date appears only in the
        // human-readable part, formatted with a 12-hour clock and an AM/PM marker using the JVM's
        // default locale and time zone.
        StringBuilder descr = LoggingTools.buildString("# Graph properties:\n",
                                                       "#\t#nodes:\t\t\t\t", nN, "\n",
                                                       "#\t#edges:\t\t\t\t", nE, "\n",
                                                       "#\t<degree>:\t\t\t", ad, "\n",
                                                       "#\tsource:\t\t\t\t", pGraph.getSource(), "\n",
                                                       "# Power graph extraction:\n",
                                                       "#\tdate:\t\t\t\t", new SimpleDateFormat("yyyy/MM/dd hh:mm a").format(new Date()), "\n",
                                                       "#\tmin set similarity:\t\t", pMinSetSimilarity, "\n",
                                                       "#\tglobal clustering:\t\t", pGlobalClustering, "\n",
                                                       "#\tgreedy clustering:\t\t", pGreedyClustering, "\n",
                                                       "#\tlocal clustering:\t\t", pLocalClustering, "\n",
                                                       "#\tminmax:\t\t\t\t", pMinMax, "\n",
                                                       "#\tcandidate pe cutting:\t\t", pCandidatePowerEdgeCutting, "\n",
                                                       "#\tconfidence accumulation method:\t", pConfMethod, "\n",
                                                       "# Power graph properties:\n",
                                                       "#\textraction time:\t\t", t, "ms\n",
                                                       "#\t#power nodes:\t\t\t", nPN, "\n",
                                                       "#\t#power edges:\t\t\t", nPE, " (reflexive:", nCPE, "/single:", nNPE, "/other:", nPPE, ")\n",
                                                       "#\tedge reduction:\t\t\t", er, "\n",
                                                       "#\tconversion rate:\t\t", cr, "\n",
                                                       "#\tpg-index:\t\t\t", pgi, "\n",
                                                       "#\n#PARSE#\t",
                                                       "#nodes=", nN, ";",
                                                       "#edges=", nE, ";",
                                                       "<degree>=", ad, ";",
                                                       "source=", pGraph.getSource(), ";",
                                                       "extractionTime=", t, ";",
                                                       "#powerNodes=", nPN, ";",
                                                       "#powerEdges=", nPE, ";",
                                                       "#reflexivePE=", nCPE, ";",
                                                       "#singletonPE=", nNPE, ";",
                                                       "#otherPE=", nPPE, ";",
                                                       "edgeReduction=", er, ";",
                                                       "conversionRate=", cr, ";",
                                                       "pg-index=", pgi, "\n");
        // The description is set on the result only after all statistics are known, and the same
        // graph instance returned by extract is handed back.
        newPG.setDescription(descr);
        return newPG;
    }

    /**
     * This is the IntGraphAccess variant of the method above. Node and edge counts come straight
     * from the interface, and the statistics are computed by OogGraphMath from the extracted graph
     * itself rather than from separately gathered counts.
     */
    public static <IT> OogGraph<IT> hierarchicalNodeClustering_(final IntGraphAccess<IT> pGraph,
                                                                final boolean pGlobalClustering,
                                                                final boolean pGreedyClustering,
                                                                final boolean pLocalClustering,
                                                                final double pMinSetSimilarity,
                                                                final boolean pMinMax,
                                                                final String pFilename_GlobalSets,
                                                                final String pFilename_GreedySets,
                                                                final String pFilename_Lattice,
                                                                final boolean pCandidatePowerEdgeCutting,
                                                                final PoweredgeConfidenceMethod pConfMethod,
                                                                final boolean pCheckEquality) {
        // start extraction
        long t0 = System.currentTimeMillis();
        int nN = pGraph.getNumberOfNodes();
        int nE = pGraph.getNumberOfEdges();
        // The average degree is computed from the graph object, not from the nE and nN values just
        // read, but it plays the same role in the logs, the description and the pg-index.
        double ad = OogGraphMath.calcAverageDegree(pGraph);

        LoggingTools.logInfo(LoggingTools.VerboseLevel.StatusInformation, "#nodes: " + nN + "   #edges: " + nE + "   <degree>: " + ad + "\n");

        LoggingTools.logState(LoggingTools.VerboseLevel.ImportantMessagesOnly, "Extracting power graph ... ");
        LoggingTools.log(LoggingTools.VerboseLevel.DetailedStatusInformation, "\n");
        // This is balanced by decIndent after extract, so messages logged during extraction are
        // nested one level.
        LoggingTools.incIndent();
        OogGraph<IT> newPG = OogPGEHierarchical.extract(pGraph, pGlobalClustering, pGreedyClustering, pLocalClustering, pMinSetSimilarity, pMinMax,
                pFilename_GlobalSets, pFilename_GreedySets, pFilename_Lattice, pCandidatePowerEdgeCutting, pConfMethod);
        LoggingTools.decIndent();
        // As in the other variant, the time starts before the counts are read, so it includes that
        // setup work as well as extract.
        long t = System.currentTimeMillis() - t0;

        boolean useStdOut = LoggingTools.useStdOut(LoggingTools.VerboseLevel.DetailedStatusInformation);
        boolean useLog = LoggingTools.useLog(LoggingTools.VerboseLevel.DetailedStatusInformation);
        LoggingTools.logState("Power graph extraction took " + t + "ms\n", 0, useStdOut, useLog);
        // The channel selection is the same as in the other variant: each output gets either the
        // detailed timing line or the short "done" line, never both.
        useStdOut = !useStdOut && LoggingTools.useStdOut(LoggingTools.VerboseLevel.ImportantMessagesOnly);
        useLog = !useLog && LoggingTools.useLog(LoggingTools.VerboseLevel.ImportantMessagesOnly);
        LoggingTools.log("done (" + t + "ms)\n", 0, useStdOut, useLog);

        if (pCheckEquality) {
            // check equality
            LoggingTools.logResult(LoggingTools.VerboseLevel.StatusInformation, "Equality check ... ");
            // With pCheckEquality set, pGraph must actually be a SimpleGraph, because the cast is
            // done at runtime and would fail with a ClassCastException for any other
            // IntGraphAccess.
            boolean areEqual = EvGraphToolBox.equalUnderlyingGraph((SimpleGraph) pGraph, newPG, false);
            LoggingTools.log(LoggingTools.VerboseLevel.StatusInformation, "Underlying graphs are " + (areEqual ? "" : "NOT ") + "equal\n");
            if (!areEqual) {
                LoggingTools.log(LoggingTools.VerboseLevel.ImportantMessagesOnly, "\n");
                LoggingTools.logWarning(LoggingTools.VerboseLevel.ImportantMessagesOnly, "Underlying graphs are *NOT* equal!\n");
                LoggingTools.log(LoggingTools.VerboseLevel.ImportantMessagesOnly, "\n");
            }
        }

        // print statistics
        final double er = OogGraphMath.calcEdgeReduction(newPG);
        // All three statistics are computed from newPG alone, so they do not use the nN, nE or ad
        // values gathered above.
        final double cr = OogGraphMath.calcConversionRate(newPG);
        // Unlike the other variant, the pg-index here is computed directly from newPG rather than
        // from er and ad.
        final double pgi = OogGraphMath.calcPowerGraphIndex(newPG);

        LoggingTools.logInfo(LoggingTools.VerboseLevel.StatusInformation, "<degree>: " + ad + "   edge reduction:  " + er + "\n");
        LoggingTools.logInfo(LoggingTools.VerboseLevel.StatusInformation, "pg-index: " + pgi + "   conversion rate: " + cr + "\n");

        // create new graph description
        int nPN = newPG.getNumberOfBubbles();
        int nNPE = newPG.getNumberOfNonPowerEdges();
        int nPPE = newPG.getNumberOfPowerEdges();
        // Reflexive power edges fill the slot that cliques fill in the other variant, so the
        // "#reflexivePE" key means the same thing in both descriptions.
        int nRPE = newPG.getNumberOfReflexivePowerEdges();
        int nPE = nNPE + nPPE + nRPE;

        // The layout and keys match the other variant line for line, so a reader of the "#PARSE#"
        // line can handle output from either entry point.
        StringBuilder descr = LoggingTools.buildString("# Graph properties:\n",
                "#\t#nodes:\t\t\t\t", nN, "\n",
                "#\t#edges:\t\t\t\t", nE, "\n",
                "#\t<degree>:\t\t\t", ad, "\n",
                "#\tsource:\t\t\t\t", pGraph.getSource(), "\n",
                "# Power graph extraction:\n",
                "#\tdate:\t\t\t\t", new SimpleDateFormat("yyyy/MM/dd hh:mm a").format(new Date()), "\n",
                "#\tmin set similarity:\t\t", pMinSetSimilarity, "\n",
                "#\tglobal clustering:\t\t", pGlobalClustering, "\n",
                "#\tgreedy clustering:\t\t", pGreedyClustering, "\n",
                "#\tlocal clustering:\t\t", pLocalClustering, "\n",
                "#\tminmax:\t\t\t\t", pMinMax, "\n",
                "#\tcandidate pe cutting:\t\t", pCandidatePowerEdgeCutting, "\n",
                "#\tconfidence accumulation method:\t", pConfMethod, "\n",
                "# Power graph properties:\n",
                "#\textraction time:\t\t", t, "ms\n",
                "#\t#power nodes:\t\t\t", nPN, "\n",
                "#\t#power edges:\t\t\t", nPE, " (reflexive:", nRPE, "/single:", nNPE, "/other:", nPPE, ")\n",
                "#\tedge reduction:\t\t\t", er, "\n",
                "#\tconversion rate:\t\t", cr, "\n",
                "#\tpg-index:\t\t\t", pgi, "\n",
                "#\n#PARSE#\t",
                "#nodes=", nN, ";",
                "#edges=", nE, ";",
                "<degree>=", ad, ";",
                "source=", pGraph.getSource(), ";",
                "extractionTime=", t, ";",
                "#powerNodes=", nPN, ";",
                "#powerEdges=", nPE, ";",
                "#reflexivePE=", nRPE, ";",
                "#singletonPE=", nNPE, ";",
                "#otherPE=", nPPE, ";",
                "edgeReduction=", er, ";",
                "conversionRate=", cr, ";",
                "pg-index=", pgi, "\n");
        // The description is attached last, once the timing and statistics are final, and then the
        // extracted graph is returned.
        newPG.setDescription(descr);
        return newPG;
    }
}
