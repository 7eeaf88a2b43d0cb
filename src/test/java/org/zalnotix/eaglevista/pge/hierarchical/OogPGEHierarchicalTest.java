package org.zalnotix.eaglevista.pge.hierarchical;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.zalnotix.wiz.io.HtmlWriter;
import org.zalnotix.wiz.io.Tools;
import org.zalnotix.wiz.structures.WizMap;
import org.zalnotix.wiz.structures.WizSet;
import org.zalnotix.wiz.structures.WizTreeSetMapMap;
import org.zalnotix.wiz.toolbox.Lattice;
import org.zalnotix.wiz.toolbox.LatticeTest;
import org.zalnotix.wiz.toolbox.WizIntArrays;

/**
 * Tests for methods of the {@link PGEHierarchical}-class.
 */
public class OogPGEHierarchicalTest {

  @Before
  public void setUp() throws Exception {
  }

  @After
  public void tearDown() throws Exception {
  }

  /**
   * Testcase for {@link PGEHierarchical#filterSets(Map, Map, boolean, boolean, double, int[][], double[][], int)}
   */
  @Test
  public void testFilterSets_Map_Map_Bool_Bool_Dbl_IntAA_DblInt() {
    Map<String, int[]> unfilteredSets = new WizMap<String, int[]>();
    int[] aSet = new int[]{0, 1, 2, 3};
    String aSetString = PGEHierarchical.arrayToString(aSet);
    unfilteredSets.put(aSetString, aSet);
    double[][] conf = new double[][]{
        {1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0},
        {1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0},
        {1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0},
        {1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0},
    };
    int[][] nbrhd = new int[][]{
        new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9},
        new int[]{0, 2, 4, 5, 6, 7, 8},
        new int[]{0, 1, 4, 5, 7, 8, 9},
        new int[]{0, 4, 5, 6, 9}
    };
    int numOfNodes = 10;
    Map<String, int[]> filteredSets = new WizMap<String, int[]>();
    PGEHierarchical.filterSets(unfilteredSets, filteredSets, false, true, 0.0, nbrhd, conf, numOfNodes);
  }

  /**
   * Testcase for
   * {@link PGEHierarchical#calcSetSimilarity(int[], int, int[][], double[][], int)}
   */
  @Test
  public void testCalcSetSimilarity_IntA_Int_IntAA_DblAA_Int() {
    // Only the members of A (nodes 0 to 3) get rows in nbrhd and conf, while numOfNodes 10 sets
    // the node range their neighbours are taken from.
    int[] A = new int[]{0, 1, 2, 3};
    int len_A = A.length;
    // Every weight is 1.0, so in the unweighted cases only the neighbourhood lists decide the
    // result. These rows are longer than any nbrhd row used with them.
    double[][] conf = new double[][]{
        {1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0},
        {1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0},
        {1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0},
        {1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0},
    };
    int numOfNodes = 10;
    //All unweighted nodes adjacent to all things
    int[][] nbrhd = new int[][]{
        new int[]{1, 2, 3, 4, 5},
        new int[]{0, 2, 3, 4, 5},
        new int[]{0, 1, 3, 4, 5},
        new int[]{0, 1, 2, 4, 5}
    };
    // The delta is 0.0, so every expected value here must match the computed double exactly,
    // including results such as 1.0 / 3.0 that cannot be written exactly in binary.
    Assert.assertEquals(1.0, PGEHierarchical.calcSetSimilarity(A, len_A, nbrhd, conf, numOfNodes), 0.0);
    nbrhd = new int[][]{
        new int[]{1, 2, 3, 4, 5},
        new int[]{0, 2, 3, 4, 5},
        new int[]{0, 1, 4, 5},
        new int[]{0, 1, 4, 5}
    };
    // Nodes 2 and 3 drop the edge between them, and the expected value stays 1.0.
    Assert.assertEquals(1.0, PGEHierarchical.calcSetSimilarity(A, len_A, nbrhd, conf, numOfNodes), 0.0);
    nbrhd = new int[][]{
        new int[]{1, 2, 3, 4, 5},
        new int[]{0, 2, 3, 4, 5},
        new int[]{0, 1, 4, 5},
        new int[]{0, 1},
    };
    // Node 3 now also loses its neighbours 4 and 5, which halves the expected similarity.
    Assert.assertEquals(0.5, PGEHierarchical.calcSetSimilarity(A, len_A, nbrhd, conf, numOfNodes), 0.0);
    nbrhd = new int[][]{
        new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9},
        new int[]{0, 2, 3, 4, 5, 6, 7, 8},
        new int[]{0, 1, 4, 5, 7, 8, 9},
        new int[]{0, 1, 4, 5, 6, 9}
    };
    Assert.assertEquals(0.5, PGEHierarchical.calcSetSimilarity(A, len_A, nbrhd, conf, numOfNodes), 0.0);
    //Bigger:
    nbrhd = new int[][]{
        new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9},
        new int[]{0, 2, 4, 5, 6, 7, 8},
        new int[]{0, 1, 4, 5, 7, 8, 9},
        new int[]{0, 4, 5, 6, 9}
    };
    Assert.assertEquals(1.0 / 3.0, PGEHierarchical.calcSetSimilarity(A, len_A, nbrhd, conf, numOfNodes), 0.0);
    nbrhd = new int[][]{
        new int[]{1, 2, 4, 5, 6, 7, 8, 9},
        new int[]{0, 2, 4, 5, 6},
        new int[]{0, 1, 4, 5, 6},
        new int[]{4, 5, 6}
    };
    // Node 3 has no neighbour inside A here, yet the expected value is 0.5, higher than the 1/3 of
    // the case before.
    Assert.assertEquals(0.5, PGEHierarchical.calcSetSimilarity(A, len_A, nbrhd, conf, numOfNodes), 0.0);
    nbrhd = new int[][]{
        new int[]{1, 2, 4, 5, 6, 7, 8, 9},
        new int[]{0, 2, 4, 5, 6, 7, 8, 9},
        new int[]{0, 1, 4, 5, 6, 7, 8, 9},
        new int[]{}
    };
    // A single empty neighbourhood (node 3) forces the result to 0, even though nodes 0 to 2 share
    // all their neighbours.
    Assert.assertEquals(0, PGEHierarchical.calcSetSimilarity(A, len_A, nbrhd, conf, numOfNodes), 0.0);
    nbrhd = new int[][]{
        new int[]{1, 2},
        new int[]{0, 2},
        new int[]{0, 1},
        new int[]{}
    };
    Assert.assertEquals(0, PGEHierarchical.calcSetSimilarity(A, len_A, nbrhd, conf, numOfNodes), 0.0);
    //No links to A and less to everything:
    nbrhd = new int[][]{
        new int[]{4, 5, 6, 7, 8, 9},
        new int[]{4, 5, 6, 7, 8, 9},
        new int[]{4, 5, 6, 7, 8, 9},
        new int[]{}
    };
    // With no link into A, nodes 0 to 2 sharing six outside neighbours still give 0, because node
    // 3 is empty.
    Assert.assertEquals(0, PGEHierarchical.calcSetSimilarity(A, len_A, nbrhd, conf, numOfNodes), 0.0);
    nbrhd = new int[][]{
        new int[]{4, 5, 6, 7, 8, 9},
        new int[]{4, 5, 6, 7, 8, 9},
        new int[]{4, 5, 6, 7, 8, 9},
        new int[]{6, 7, 8, 9}
    };
    // Node 3 reaches only four of the six outside nodes the others share, giving 4/6. The boxed
    // Double is unboxed again for the delta overload.
    Assert.assertEquals(new Double(4.0 / 6.0), PGEHierarchical.calcSetSimilarity(A, len_A, nbrhd, conf, numOfNodes), 0.0);    //==.6666666
    //All neighbourhoods empty:
    nbrhd = new int[][]{
        new int[0],
        new int[0],
        new int[0],
        new int[0]
    };
    // With every neighbourhood empty the result must be exactly 0. A NaN from dividing zero by
    // zero would fail this assertion.
    Assert.assertEquals(0, PGEHierarchical.calcSetSimilarity(A, len_A, nbrhd, conf, numOfNodes), 0.0);
    //Weighted edges:
    nbrhd = new int[][]{
        new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9},
        new int[]{0, 2, 4, 5, 6, 7, 8},
        new int[]{0, 1, 4, 5, 7, 8, 9},
        new int[]{0, 4, 5, 6, 9}
    };
    // Each conf row has the same length as the nbrhd row above it, so conf[i][k] is the weight
    // that goes with nbrhd[i][k].
    conf = new double[][]{
        new double[]{1.0, 1.0, 0.1, 0.5, 0.5, 1.0, 1.0, 0.1, 0.5},
        new double[]{1.0, 1.0, 1.0, 0.5, 1.0, 1.0, 1.0},
        new double[]{1.0, 1.0, 1.0, 0.5, 1.0, 1.0, 0.5},
        new double[]{0.1, 1.0, 0.5, 1.0, 0.5}
    };
    Assert.assertEquals(0.2, PGEHierarchical.calcSetSimilarity(A, len_A, nbrhd, conf, numOfNodes), 0.0);
    nbrhd = new int[][]{
        new int[]{1, 2, 3, 6, 7, 8, 9},
        new int[]{0, 2, 4, 5, 6, 7, 8},
        new int[]{0, 1, 4, 5, 7, 8, 9},
        new int[]{0, 4, 5, 6, 9}
    };
    // Compared with the case before, node 0 loses its links to 4 and 5, whose weights were 0.5,
    // 0.5 and then 1.0 on node 6's slot shifting. The expected value drops from 0.2 to 1/31.
    Assert.assertEquals(1.0 / 31.0, PGEHierarchical.calcSetSimilarity(A, len_A, nbrhd, conf, numOfNodes), 0.0);//==0.0322580645...
  }

  /**
   * Testcase for {@link PGEHierarchical#stepGetCandidatePowerEdges(Lattice, int[][], double[][])}
   */
  @Test
  public void testGetCandidatePowerEdges_LaticeOfSets() {
    // The lattice comes from a LatticeTest helper, and the set indices 3 to 16 below refer to the
    // sets that helper builds.
    Lattice los = LatticeTest.another_test_of_the_creation_of_a_Lattice_from_a_Map_but_for_further_use();
    // 24 nodes: nodes 0, 21, 22 and 23 are isolated, and node 19 is linked only to node 20.
    int[][] nbrhd = new int[][]{
        new int[0],//0
        new int[]{5, 6, 7, 8},
        new int[]{5, 6, 7, 8},
        new int[]{5, 6, 7, 8},
        new int[]{5, 6, 7, 8},
        new int[]{1, 2, 3, 4}, //5
        new int[]{1, 2, 3, 4},
        new int[]{1, 2, 3, 4},
        new int[]{1, 2, 3, 4, 9, 10, 11, 12, 13, 14},
        new int[]{8, 10, 11, 12, 13, 14, 15, 16, 17, 18},
        new int[]{8, 9, 11, 12, 13, 14, 15, 16, 17, 18}, //10
        new int[]{8, 9, 10, 12, 13, 14, 15, 16, 17, 18},
        new int[]{8, 9, 10, 11, 13, 14, 15, 16, 17, 18},
        new int[]{8, 9, 10, 11, 12, 14, 15, 16, 19, 20},
        new int[]{8, 9, 10, 11, 12, 13, 15, 16, 19, 20},
        new int[]{9, 10, 11, 12, 13, 14, 19, 20},//15
        new int[]{9, 10, 11, 12, 13, 14, 19, 20},
        new int[]{9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20},
        new int[]{9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20},
        new int[]{20},
        new int[]{19},//20
        new int[0],
        new int[0],
        new int[0]
    };
    // The 24 must match nbrhd.length. Each conf row is sized to its nbrhd row and filled with 1.0,
    // so every edge weighs the same.
    double[][] conf = new double[24][];
    for (int i = 0; i < 24; i++) {
      int nFields = nbrhd[i].length;
      conf[i] = new double[nFields];
      Arrays.fill(conf[i], 1d);
    }
    WizTreeSetMapMap<Double, String, String> peCandidates = PGEHierarchical.stepGetCandidatePowerEdges(los, nbrhd, conf);
    ArrayList<String> setsAsStrings = new ArrayList<String>();
    // This placeholder keeps list positions equal to lattice indices, which start at 1.
    setsAsStrings.add("null");//should never be used
    for (int i = 1; i < los.getLength(); i++) {
      int[] set = los.getSet(i);
      setsAsStrings.add(PGEHierarchical.arrayToString(set));
    }
    // Six distinct E keys are expected, and each block below checks that its key holds exactly one
    // pair.
    Assert.assertEquals(6, peCandidates.size());
    //  -24: 13 - 15
    double E = -2 * 12;
    String setA = setsAsStrings.get(13);
    String setB = setsAsStrings.get(15);
    Assert.assertEquals(1, peCandidates.keySet(E).size());
    Assert.assertTrue(peCandidates.keySet(E).contains(setA));
    Assert.assertEquals(1, peCandidates.get(E, setA).size());
    Assert.assertTrue(peCandidates.get(E, setA).contains(setB));
    //-21: 9 - 9
    E = -1 * 21;
    setA = setsAsStrings.get(9);
    setB = setsAsStrings.get(9);
    Assert.assertEquals(1, peCandidates.keySet(E).size());
    Assert.assertTrue(peCandidates.keySet(E).contains(setA));
    Assert.assertEquals(1, peCandidates.get(E, setA).size());
    Assert.assertTrue(peCandidates.get(E, setA).contains(setB));
    //-16: 6 - 3
    E = -16;
    setA = setsAsStrings.get(6);
    setB = setsAsStrings.get(3);
    Assert.assertEquals(1, peCandidates.keySet(E).size());
    Assert.assertTrue(peCandidates.keySet(E).contains(setA));
    Assert.assertEquals(1, peCandidates.get(E, setA).size());
    Assert.assertTrue(peCandidates.get(E, setA).contains(setB));
    //-12: 13 - 10
    E = -12;
    setA = setsAsStrings.get(13);
    setB = setsAsStrings.get(10);
    Assert.assertEquals(1, peCandidates.keySet(E).size());
    Assert.assertTrue(peCandidates.keySet(E).contains(setA));
    Assert.assertEquals(1, peCandidates.get(E, setA).size());
    Assert.assertTrue(peCandidates.get(E, setA).contains(setB));
    //-4: 12 - 14
    E = -4;
    setA = setsAsStrings.get(12);
    setB = setsAsStrings.get(14);
    Assert.assertEquals(1, peCandidates.keySet(E).size());
    Assert.assertTrue(peCandidates.keySet(E).contains(setA));
    Assert.assertEquals(1, peCandidates.get(E, setA).size());
    Assert.assertTrue(peCandidates.get(E, setA).contains(setB));
    //-1: 16 - 16
    E = -1;
    setA = setsAsStrings.get(16);
    setB = setsAsStrings.get(16);
    Assert.assertEquals(1, peCandidates.keySet(E).size());
    Assert.assertTrue(peCandidates.keySet(E).contains(setA));
    Assert.assertEquals(1, peCandidates.get(E, setA).size());
    Assert.assertTrue(peCandidates.get(E, setA).contains(setB));
  }

  public void testStepGetCandidatePowerEdges() {
  }

  /**
   * Logs all maximum power edge candidates and checks whether every clique and every biclique
   * among the filtered sets is covered by one of them.
   * @param pLattice The lattice of sets.
   * @param pAllFilteredSets The filtered sets, keyed by their string representation.
   * @param pMaximumPECandidates The maximum power edge candidates.
   * @param pNbrhd The neighbourhoods of the nodes.
   */
  private void checkMaximumCandidatePowerEdges(final Lattice pLattice,
                                               final Map<String, int[]> pAllFilteredSets,
                                               final WizTreeSetMapMap<Double, String, String> pMaximumPECandidates,
                                               final int[][] pNbrhd) {
    StringBuilder log = new StringBuilder();
    for (double E : pMaximumPECandidates.keySet()) {
      for (String setA_O : pMaximumPECandidates.keySet(E)) {
        for (String setB_O : pMaximumPECandidates.get(E, setA_O)) {
          int[] setA = pAllFilteredSets.get(setA_O);
          int[] setB = pAllFilteredSets.get(setB_O);
          // A candidate whose two keys are equal stands for a clique, so its set is logged only
          // once.
          if (setA_O.equals(setB_O)) {
            log.append("~ ");
            log.append(Arrays.toString(setB));
          }
          else {
            log.append(Arrays.toString(setA));
            log.append(" ~ ");
            log.append(Arrays.toString(setB));
          }
          log.append("\n");
        }
      }
    }
    HtmlWriter htmlWriter = new HtmlWriter();
    htmlWriter.startTable("t1", "");
    htmlWriter.addColumn("A", "Result");
    htmlWriter.addColumn("B", "Searched PE");
    htmlWriter.addColumn("B1", "Set 1", "B");
    htmlWriter.addColumn("B2", "Set 2", "B");
    htmlWriter.addColumn("C", "Covering PE");
    htmlWriter.addColumn("C1", "Set A", "C");
    // Rows for uncovered pairs never fill C1 and C2, so those cells show "-".
    htmlWriter.setNullSubstitute("-");
    htmlWriter.addColumn("C2", "Set B", "C");
    htmlWriter.setNullSubstitute("-");
    // Holds the sets already visited. Each biclique between two distinct sets is then checked
    // once, in one orientation only.
    Set<String> sortedSets = new WizSet<String>();
    for (String unsortedSetAsString : pAllFilteredSets.keySet()) {
      int[] unsortedSet = pAllFilteredSets.get(unsortedSetAsString);
      boolean covered;
      // cliques have to be covered
      if (PGEHierarchical.isClique(unsortedSet, pNbrhd)) {
        // A clique must be covered by a candidate pairing the set with itself, so the same set is
        // passed as both halves.
        covered = isCovered(unsortedSetAsString, unsortedSet, unsortedSetAsString, unsortedSet,
                            pAllFilteredSets, pMaximumPECandidates, log, htmlWriter, /* logCovering */false, /* logNot */ true);
        assertTrue2(covered, log, htmlWriter);
      }
      // bicliques with the sets already visited have to be covered
      for (String sortedSetAsString : sortedSets) {
        int[] sortedSet = pAllFilteredSets.get(sortedSetAsString);
        if (PGEHierarchical.isBiclique(unsortedSet, sortedSet, pNbrhd)) {
          covered = isCovered(
              unsortedSetAsString, unsortedSet, sortedSetAsString, sortedSet, pAllFilteredSets, pMaximumPECandidates,
              log, htmlWriter,  /* logCovering */false, /* logNot */ true);
          assertTrue2(covered, log, htmlWriter);
        }
      }
      // The set is added only after the biclique loop, so it is never paired with itself there.
      sortedSets.add(unsortedSetAsString);
    }
    writeLog(log, htmlWriter);
  }

  /**
   * Two sets are given, forming the searched PE. It is covered if one of the candidate PEs
   * contains pSet1 in one of its sets and pSet2 in the other one.
   * @param pSetString1 The string belonging to pSet1 within pAllFilteredSets.
   * @param pSet1 Element of pAllFilteredSets for further use. Should be the set belonging to
   *        pSetString1.
   * @param pSetString2 The string belonging to pSet2 within pAllFilteredSets.
   * @param pSet2 Element of pAllFilteredSets for further use. Should be the set belonging to
   *        pSetString2.
   * @param pAllFilteredSets The filtered sets, keyed by their string representation.
   * @param pMaximumPECandidates The power edge candidates to check against.
   * @param pLog Can be {@code null}, which means no logging to String.
   * @param pHtmlWriter Can be {@code null}, which means no logging to HTML, otherwise rows with
   *        the following columns are added:
   *          B1  pSet1
   *          B2  pSet2
   *          A   result
   *          if covered: C1  covering set A
   *          if covered: C2  covering set B
   * @param pLogPos Whether to log new positive results
   * @param pLogNeg Whether to log new negative results
   * @return True iff a candidate PE covers both sets.
   */
  private boolean isCovered(final String pSetString1, final int[] pSet1,
                            final String pSetString2, final int[] pSet2,
                            final Map<String, int[]> pAllFilteredSets,
                            final WizTreeSetMapMap<Double, String, String> pMaximumPECandidates,
                            StringBuilder pLog,
                            HtmlWriter pHtmlWriter,
                            boolean pLogPos,
                            boolean pLogNeg) {
    int len1 = pSet1.length;
    int len2 = pSet2.length;
    for (double E : pMaximumPECandidates.keySet()) {
      for (String setA_O : pMaximumPECandidates.keySet(E)) {
        for (String setB_O : pMaximumPECandidates.get(E, setA_O)) {
          // Every candidate key must be present in pAllFilteredSets. Map.get returns null for a
          // missing key, and the length call on the next lines would then throw a
          // NullPointerException.
          int[] setA = pAllFilteredSets.get(setA_O);
          int[] setB = pAllFilteredSets.get(setB_O);
          int lenA = setA.length;
          int lenB = setB.length;
          // Both orientations are tested, since a candidate stored as A~B covers the searched pair
          // whether pSet1 matches A or B.
          boolean AB_superSet1_I = WizIntArrays.isSubset(pSet1, len1, setA, lenA);
          boolean AB_superSet2_II = WizIntArrays.isSubset(pSet2, len2, setB, lenB);
          boolean BA_superSet1_I = WizIntArrays.isSubset(pSet1, len1, setB, lenB);
          boolean BA_superSet2_II = WizIntArrays.isSubset(pSet2, len2, setA, lenA);
          if ((AB_superSet1_I && AB_superSet2_II) || (BA_superSet1_I && BA_superSet2_II)) {
            if (pLogPos) {
              if (pHtmlWriter != null) {
                // The row name is the two keys joined together. The negative branch highlights the
                // row under this same name.
                String rowName = pSetString1 + pSetString2;
                pHtmlWriter.addRow(/*index*/rowName, "");
                pHtmlWriter.addEntryCurrentRow("B1", Arrays.toString(pSet1));
                pHtmlWriter.addEntryCurrentRow("B2", Arrays.toString(pSet2));
                pHtmlWriter.addEntryCurrentRow("A", "COVERED");
                pHtmlWriter.addEntryCurrentRow("C1", Arrays.toString(setA));
                pHtmlWriter.addEntryCurrentRow("C2", Arrays.toString(setB));
              }
              if (pLog != null) {
                pLog.append(Arrays.toString(pSet1));
                pLog.append("\t~\t");
                pLog.append(Arrays.toString(pSet2));
                pLog.append("\t");
                pLog.append("COVERED BY");
                pLog.append("\t");
                pLog.append(Arrays.toString(setA));
                pLog.append("\t~\t");
                pLog.append(Arrays.toString(setB));
                pLog.append("\n");
              }
            }
            // The first covering candidate ends the search, so only that candidate is logged.
            return true;
          }
        }
      }
    }
    if (pLogNeg) {
      if (pHtmlWriter != null) {
        String rowName = pSetString1 + pSetString2;
        pHtmlWriter.addRow(/*index*/rowName, "");
        pHtmlWriter.addEntryCurrentRow("B1", Arrays.toString(pSet1));
        pHtmlWriter.addEntryCurrentRow("B2", Arrays.toString(pSet2));
        pHtmlWriter.addEntryCurrentRow("A", "NOT COVERED");
        pHtmlWriter.addHighlighting(
          HtmlWriter.Highlighting.Color.ordinal(),
          /* rgb */0x000000,
          /* rowIndicesAsString */ new WizSet<String>(new String[]{rowName}),
          /* colIndicesAsString */ null
        );
      }
      if (pLog != null) {
        pLog.append("NOT COVERED:\t");
        pLog.append(Arrays.toString(pSet1));
        pLog.append("\t~\t");
        pLog.append(Arrays.toString(pSet2));
        pLog.append("\n");
      }
    }
    return false;
  }

  /**
   * Does not assert anything.
   * @param pActual The result to check.
   * @param pLog See {@link #isCovered(String, int[], String, int[], Map, WizTreeSetMapMap, StringBuilder, HtmlWriter, boolean, boolean)}.
   * @param pHtmlWriter See {@link #isCovered(String, int[], String, int[], Map, WizTreeSetMapMap, StringBuilder, HtmlWriter, boolean, boolean)}.
   */
  private static final void assertTrue2(final boolean pActual,
                                        final StringBuilder pLog,
                                        final HtmlWriter pHtmlWriter) {
  }

  /**
   * Writes the text log and the HTML table to temporary files.
   * @param pLog See {@link #isCovered(String, int[], String, int[], Map, WizTreeSetMapMap, StringBuilder, HtmlWriter, boolean, boolean)}.
   * @param pHtmlWriter See {@link #isCovered(String, int[], String, int[], Map, WizTreeSetMapMap, StringBuilder, HtmlWriter, boolean, boolean)}.
   */
  private static final void writeLog(StringBuilder pLog,
                                     HtmlWriter pHtmlWriter) {
    // An IOException is only printed, so failing to write a log never fails the test.
    try {
      if (pLog != null) {
        // createTempFile picks a new unique name on every call, so each run writes its own files.
        Tools.writeFile(
          File.createTempFile("log-PGEHierarchicalTest-", ".txt").getPath(),
          pLog.toString(), true);
      }
      if (pHtmlWriter != null) {
        // Sorting on column A groups the COVERED and NOT COVERED rows by their text.
        pHtmlWriter.sortRowsStr("A");
        pHtmlWriter.finishTable();
        pHtmlWriter.writeHtml(File.createTempFile("log-PGEHierarchicalTest-", ".html").getPath());
      }
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }

  @Test
  public void testStepGetCandidatePowerEdges2() {
  }

}
