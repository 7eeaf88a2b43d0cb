package org.zalnotix.eaglevista.toolbox;

import java.io.File;
import java.util.Map;
import java.util.Set;

import org.zalnotix.wiz.io.Tools;
import org.zalnotix.wiz.structures.SetMap;
import org.zalnotix.wiz.toolbox.StaticVoidMainTools;

/**
 * Entry points of the commands -compare and -stats; both drive the code of {@link GraphStatistics}.
 */
public class EVGraphComparator {
	/**
	 * The attribute sets considered for p-values, named by the labels of GraphStatistics.AttributeLabels.
	 */
	public static enum AttributeTypes {
		/** Domains only. */
		DOMAINS_ONLY(GraphStatistics.DOMAINS_ONLY),
		/** GO terms only. */
		GOTERMS_ONLY(GraphStatistics.GOTERMS_ONLY),
		/** Domains and GO terms. */
		DOMAINS_AND_GOTERMS(GraphStatistics.DOMAINS_AND_GOTERMS);

		/** The attribute names of this type. */
		private final Set<String> mAttributes;

		/**
		 * The enum keeps the attribute set from GraphStatistics as it is. writeStatistics passes
		 * that same set on.
		 */
		private AttributeTypes(Set<String> pAttributes) {
			mAttributes = pAttributes;
		}

		/**
		 * Returns the type labelled pLabel (domain, GO or domain_GO, case-insensitive), or DOMAINS_ONLY for any other value.
		 */
		public static AttributeTypes which(String pLabel) {
			// The first type in declaration order whose label matches pLabel, ignoring case, wins.
			for (AttributeTypes t : values())
				if (GraphStatistics.AttributeLabels.get(t.mAttributes).equalsIgnoreCase(pLabel))
					return t;
			// Unknown labels fall back to DOMAINS_ONLY. So does null, because
			// equalsIgnoreCase(null) is false.
			return DOMAINS_ONLY;
		}
	}

	/**
	 * Compares the power graphs of each network pairwise (-compare) and writes the selected files into pOutDir;
	 * see GraphStatistics.compare. A details file per pair implies the details; pArgs is not used.
	 */
	public static void runComparison(Set<File> pFiles, Set<File> pAttribFiles, File pWorkDir, File pOutDir, boolean pWriteNoiseToFscoreFiles,
			boolean pWriteComparison, boolean pSepFilesPerGraph, boolean pWriteCompDetails, boolean pSepFilesPerPair, boolean pWriteHtmlfile,
			boolean pWriteTextfile, String pRefSubstr, String pNonrefSubstr, String pRefRegex, String pNonrefRegex, boolean pTransferLayout,
			Map<String, String> pArgs) {
		// Writing separate files per pair forces the details flag on, even when pWriteCompDetails
		// is false.
		GraphStatistics.compare(pFiles, pTransferLayout, pAttribFiles, pWorkDir, pOutDir, pWriteComparison, pSepFilesPerGraph,
				pWriteCompDetails || pSepFilesPerPair, pSepFilesPerPair, pWriteHtmlfile, pWriteTextfile, pWriteNoiseToFscoreFiles,
				pRefSubstr, pNonrefSubstr, pRefRegex, pNonrefRegex);
	}

	/**
	 * Writes the statistics of the power graphs grouped by directory (-stats) to pOutDir/&lt;name of pWorkDir&gt;.statistics.out
	 * and the files named after it; see GraphStatistics.writeStatistics.
	 */
	public static boolean writeStatistics(SetMap<File, File> pFilesMap, Set<File> pAttribFiles, AttributeTypes pAttrTypes, boolean pCompSubdirs,
			File pWorkDir, File pOutDir, double pEntropy, int pMinOcc, boolean pWriteMain, boolean pWritePvLog, boolean pWritePvList,
			boolean pWritePlotfile, boolean pWriteLoicsStats, boolean pWritePvDists1, boolean pWritePvDists2, boolean pOnlyLeafs,
			boolean pCorrectAMT) {
		// A null set of attribute files passes null instead of loading. With pOutDir "out" and a
		// work directory named "run1", the output is out/run1.statistics.out on a system whose
		// separator is "/".
		return GraphStatistics.writeStatistics(pFilesMap, pAttribFiles == null ? null : GraphStatistics.loadAttributeFiles(pAttribFiles),
				pOutDir + StaticVoidMainTools.FILE_SEPARATOR + Tools.getDirectoryName(pWorkDir) + ".statistics.out", pCompSubdirs,
				pAttrTypes.mAttributes, pEntropy, pMinOcc, pWriteMain, pWritePvLog, pWritePvList, pWritePlotfile, pWriteLoicsStats,
				pWritePvDists1, pWritePvDists2, pOnlyLeafs, pCorrectAMT);
	}
}
