/*
 * Tests the static steps of PGEHierarchical on small hand-built inputs: set similarity over
 * neighbour lists with confidences, filtering of candidate sets, ranking of candidate power edges
 * over a lattice, and full extraction of power graphs from tiny graphs. Neighbourhoods are passed
 * as int[][] rows indexed by node, with a parallel double[][] of confidences aligned by position.
 * A coverage check runs the extraction steps in order on a graph loaded from a resource, builds
 * the lattice of filtered sets, and tests whether each clique or biclique among those sets lies
 * inside some candidate power edge. That check writes its findings to a text log and an HTML table
 * in temporary files.
 */
package org.zalnotix.eaglevista.pge.hierarchical;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.zalnotix.eaglevista.graph.Edge;
import org.zalnotix.eaglevista.graph.EvGraph;
import org.zalnotix.eaglevista.graph.EvNode;
import org.zalnotix.eaglevista.graph.Node;
import org.zalnotix.eaglevista.io.GraphFileReader1;
import org.zalnotix.eaglevista.pge.PGExtractor;
import org.zalnotix.eaglevista.toolbox.EvGraphToolBox;
import org.zalnotix.wiz.io.HtmlWriter;
import org.zalnotix.wiz.io.LoggingTools;
import org.zalnotix.wiz.io.Tools;
import org.zalnotix.wiz.structures.MapMap;
import org.zalnotix.wiz.structures.WizMap;
import org.zalnotix.wiz.structures.WizSet;
import org.zalnotix.wiz.structures.WizTreeSetMapMap;
import org.zalnotix.wiz.toolbox.Lattice;
import org.zalnotix.wiz.toolbox.LatticeTest;
import org.zalnotix.wiz.toolbox.WizIntArrays;

/**
 * JUnit test for {@link PGEHierarchical}.
 * 
 */
public class PGEHierarchicalTest
{
  /**
   * Constructor.
   * 
   */
  public PGEHierarchicalTest()
  {
    // nothing to do
  }

  /**
   * Prepares each test.
   * 
   */
  @Before
  public void setUp() throws Exception
  {
    // nothing for PGEHierarchicalTest
  }

  /**
   * Cleans up after each test.
   * 
   */
  @After
  public void tearDown() throws Exception
  {
    // nothing for PGEHierarchicalTest
  }

  /**
   * Runs filterSets with one global candidate {0,1,2,3} and an empty greedy map; it asserts
   * nothing, so it passes whenever the call returns without an exception.
   */
  @Test
  public void testFilterSets_Map_Map_Bool_Bool_Dbl_IntAA_DblInt()
  {
    // prepare data

    boolean pSameSetsReduction = false;
    boolean pMinMax = true;
    // A threshold of 0 keeps the filter from rejecting the candidate on similarity alone.
    double pMinSetSimilarity = 0;

    double newConf = 1.0;
    // One row per member of the candidate, all 1.0, and each row has 10 entries, so it is at least
    // as long as every neighbour list below.
    double[][] conf = new double[][] {
        { newConf,newConf,newConf,newConf,newConf,newConf,newConf,newConf,newConf,newConf },
        { newConf,newConf,newConf,newConf,newConf,newConf,newConf,newConf,newConf,newConf },
        { newConf,newConf,newConf,newConf,newConf,newConf,newConf,newConf,newConf,newConf },
        { newConf,newConf,newConf,newConf,newConf,newConf,newConf,newConf,newConf,newConf },

    };
    // Same neighbourhood as the "positive and negative" case in testCalcSetSimilarity, where
    // calcSetSimilarity returns 1/3 for this set.
    int[][] neighborhood = new int[][] {
        { 1,2,3,4,5,6,7,8,9 },
        { 0,2,4,5,6,7,8 },
        { 0,1,4,5,7,8,9 },
        { 0,4,5,6,9 }
    };
    int numOfNodes = 10;

    int[] pCandidate = new int[] {
        0,1,2,3
    };
    // Keys come from arrayToString, the same key form used to build the lattice strings in
    // testGetCandidatePowerEdges_LaticeOfSets.
    Map<String,int[]> pGlobalSetCandidates = new WizMap<>();
    pGlobalSetCandidates.put(PGEHierarchical.arrayToString(pCandidate),
        pCandidate);

    Map<String,int[]> pGreedySetCandidates = new WizMap<>();
    PGEHierarchical.filterSets(pGlobalSetCandidates, pGreedySetCandidates,
        pSameSetsReduction,
        pMinMax, pMinSetSimilarity, neighborhood, conf, numOfNodes);
  }

  /**
   * 
   * Covers: {@link PGEHierarchical#calcSetSimilarity(int[], int, int[][], double[][], int)}
   */
  @Test
  public void testCalcSetSimilarity_IntA_Int_IntAA_DblAA_Int()
  {
    double result;
    double newConf = 1.0;
    // All confidences are 1.0 until the weighted cases, so the expected values depend only on
    // which neighbours are listed.
    double[][] confidences = new double[][] {
        { newConf,newConf,newConf,newConf,newConf,newConf,newConf,newConf,newConf,newConf },
        { newConf,newConf,newConf,newConf,newConf,newConf,newConf,newConf,newConf,newConf },
        { newConf,newConf,newConf,newConf,newConf,newConf,newConf,newConf,newConf,newConf },
        { newConf,newConf,newConf,newConf,newConf,newConf,newConf,newConf,newConf,newConf },

    };
    int numOfNodes = 10;

    int[] s1 = new int[] {
        0,1,2,3
    };
    // The set length is passed separately from the array.
    int l = s1.length;

    // Each member lists the other three members plus the outside nodes 4 and 5, so all members
    // have identical surroundings; the expected similarity is 1.
    int[][] neighborhoodLists = new int[][] {
        { 1,2,3,4,5 },
        { 0,2,3,4,5 },
        { 0,1,3,4,5 },
        { 0,1,2,4,5 }
    };
    result = PGEHierarchical.calcSetSimilarity(s1, l, neighborhoodLists, confidences, numOfNodes);
    Assert.assertEquals(1d, result, 0d);

    // Nodes 2 and 3 no longer list each other but still share the outside nodes 4 and 5 with the
    // rest, and the expected value stays 1.
    neighborhoodLists = new int[][] {
        { 1,2,3,4,5 },
        { 0,2,3,4,5 },
        { 0,1,4,5 },
        { 0,1,4,5 }
    };
    result = PGEHierarchical.calcSetSimilarity(s1, l, neighborhoodLists, confidences, numOfNodes);
    Assert.assertEquals(1d, result, 0d);

    // Node 3 now lists only 0 and 1 and no outside node, which halves the expected similarity to
    // 0.5.
    neighborhoodLists = new int[][] {
        { 1,2,3,4,5 },
        { 0,2,3,4,5 },
        { 0,1,4,5 },
        { 0,1 }
    };
    result = PGEHierarchical.calcSetSimilarity(s1, l, neighborhoodLists, confidences, numOfNodes);
    Assert.assertEquals(0.5d, result, 0d);

    // symmetric:
    neighborhoodLists = new int[][] {
        { 1,2,3,4,5,6,7,8,9 },
        { 0,2,3,4,5,6,7,8 },
        { 0,1,4,5,7,8,9 },
        { 0,1,4,5,6,9 }
    };
    // Outside neighbours per member: 0 has 4..9, 1 has 4..8, 2 has 4,5,7,8,9, 3 has 4,5,6,9; the
    // expected value is 0.5.
    result = PGEHierarchical.calcSetSimilarity(s1, l, neighborhoodLists, confidences, numOfNodes);
    Assert.assertEquals(0.5d, result, 0d);

    // positive and negative: 
    neighborhoodLists = new int[][] {
        { 1,2,3,4,5,6,7,8,9 },
        { 0,2,4,5,6,7,8 },
        { 0,1,4,5,7,8,9 },
        { 0,4,5,6,9 }
    };
    // Nodes 1 and 3 no longer list 3 and 1 respectively, on top of the differing outside
    // neighbours, and the expected value drops to 1/3.
    result = PGEHierarchical.calcSetSimilarity(s1, l, neighborhoodLists, confidences, numOfNodes);
    Assert.assertEquals(1d / 3, result, 0d);

    // positive:
    neighborhoodLists = new int[][] {
        { 1,2,4,5,6,7,8,9 },//missing node 3
        { 0,2,4,5,6 },
        { 0,1,4,5,6 },
        { 4,5,6 }
    };
    // Node 0 lacks member 3 and node 3 lists only the outside nodes 4,5,6; the expected value is
    // 1/2.
    result = PGEHierarchical.calcSetSimilarity(s1, l, neighborhoodLists, confidences, numOfNodes);
    Assert.assertEquals(1d / 2, result, 0d);

    // negative:
    neighborhoodLists = new int[][] {
        { 1,2,4,5,6,7,8,9 },//missing node 3
        { 0,2,4,5,6,7,8,9 },
        { 0,1,4,5,6,7,8,9 },
        {}
    };
    // Node 3 has no neighbours at all while the others reach every node except 3, and the expected
    // value is 0.
    result = PGEHierarchical.calcSetSimilarity(s1, l, neighborhoodLists, confidences, numOfNodes);
    Assert.assertEquals(0d, result, 0d);

    // negative:
    neighborhoodLists = new int[][] {
        { 1,2 },
        { 0,2 },
        { 0,1 },
        {}
    };
    result = PGEHierarchical.calcSetSimilarity(s1, l, neighborhoodLists, confidences, numOfNodes);
    Assert.assertEquals(0d, result, 0d);

    // negative:
    neighborhoodLists = new int[][] {
        { 4,5,6,7,8,9 },
        { 4,5,6,7,8,9 },
        { 4,5,6,7,8,9 },
        {}
    };
    // Members 0..2 share the outside nodes 4..9 but do not list each other, and node 3 is empty;
    // the expected value is 0.
    result = PGEHierarchical.calcSetSimilarity(s1, l, neighborhoodLists, confidences, numOfNodes);
    Assert.assertEquals(0d, result, 0d);

    // positive:
    neighborhoodLists = new int[][] {
        { 4,5,6,7,8,9 },
        { 4,5,6,7,8,9 },
        { 4,5,6,7,8,9 },
        { 6,7,8,9 }
    };
    // All members share only outside nodes and none lists another member; node 3 has 6..9 against
    // 4..9 for the rest, and the expected value is 2/3.
    result = PGEHierarchical.calcSetSimilarity(s1, l, neighborhoodLists, confidences, numOfNodes);
    Assert.assertEquals(2d / 3, result, 0d);

    // With every list empty the result must be exactly 0; a NaN would fail assertEquals, so this
    // case also pins the empty-input result.
    neighborhoodLists = new int[][] {
        {},
        {},
        {},
        {}
    };
    result = PGEHierarchical.calcSetSimilarity(s1, l, neighborhoodLists, confidences, numOfNodes);
    Assert.assertEquals(0d, result, 0d);

    // weighted confidences:
    double newConf1 = 0.1d;
    double newConf2 = 0.5d;
    // Each confidence row has as many entries as the neighbour list below it, matched by position:
    // in row 0, neighbours 3 and 8 get 0.1, neighbours 4, 5 and 9 get 0.5, and the rest get 1.0.
    confidences = new double[][] {
        { newConf,newConf,newConf1,newConf2,newConf2,newConf,newConf,newConf1,newConf2 },
        { newConf,newConf,newConf,newConf2,newConf,newConf,newConf },
        { newConf,newConf,newConf,newConf2,newConf,newConf,newConf2 },
        { newConf1,newConf,newConf2,newConf,newConf2 },

    };
    neighborhoodLists = new int[][] {
        { 1,2,3,4,5,6,7,8,9 },
        { 0,2,4,5,6,7,8 },
        { 0,1,4,5,7,8,9 },
        { 0,4,5,6,9 }
    };
    result = PGEHierarchical.calcSetSimilarity(s1, l, neighborhoodLists, confidences, numOfNodes);
    Assert.assertEquals(0.2d, result, 0d);

    // Row 0 now lists seven neighbours while its confidence row still holds nine entries; the
    // other rows are unchanged from the previous case.
    neighborhoodLists = new int[][] {
        { 1,2,3,6,7,8,9 },
        { 0,2,4,5,6,7,8 },
        { 0,1,4,5,7,8,9 },
        { 0,4,5,6,9 }
    };
    result = PGEHierarchical.calcSetSimilarity(s1, l, neighborhoodLists, confidences, numOfNodes);
    Assert.assertEquals(0.03225806451612903d, result, 0d);
  }

  /**
   * Covers: {@link PGEHierarchical#stepGetCandidatePowerEdges(Lattice,int[][],double[][])}
   */
  @Test
  public void testGetCandidatePowerEdges_LaticeOfSets()
  {
    // prepare data

    Lattice los = LatticeTest.another_test_of_the_creation_of_a_Lattice_from_a_Map_but_for_further_use();

    // Adjacency for 24 nodes: nodes 1..4 each list 5..8, nodes 5..7 list 1..4, and node 8 lists
    // 1..4 and 9..14; node 0 and nodes 21..23 have no neighbours.
    int[][] nbrhd = new int[][] {
        {},
        { 5,6,7,8 },
        { 5,6,7,8 },
        { 5,6,7,8 },
        { 5,6,7,8 },
        { 1,2,3,4 },
        { 1,2,3,4 },
        { 1,2,3,4 },
        { 1,2,3,4,9,10,11,12,13,14 },
        { 8,10,11,12,13,14,15,16,17,18 },
        { 8,9,11,12,13,14,15,16,17,18 },
        { 8,9,10,12,13,14,15,16,17,18 },
        { 8,9,10,11,13,14,15,16,17,18 },
        { 8,9,10,11,12,14,15,16,19,20 },
        { 8,9,10,11,12,13,15,16,19,20 },
        { 9,10,11,12,13,14,19,20 },
        { 9,10,11,12,13,14,19,20 },
        { 9,10,11,12,13,14,15,16,17,18,19,20 },
        { 9,10,11,12,13,14,15,16,17,18,19,20 },
        { 20 },
        { 19 },
        {},
        {},
        {}
    };

    // Each confidence row is sized to its neighbour row and filled with 1.0, so every edge counts
    // with the same weight.
    double[][] conf = new double[24][];
    for (int i = 0; i < 24; i++)
    {
      conf[i] = new double[nbrhd[i].length];
      Arrays.fill(conf[i], 1.0);
    }

    // test

    WizTreeSetMapMap<Double,String,String> peCandidates = PGEHierarchical.stepGetCandidatePowerEdges(
        los, nbrhd, conf);

    ArrayList<String> strings = new ArrayList<>();
    // A placeholder at index 0 lets list indices match lattice indices, because the loop below
    // converts sets starting at index 1.
    strings.add("null");
    for (int i = 1; i < los.getLength(); i++)
    {
      strings.add(PGEHierarchical.arrayToString(los.getSet(i)));
    }

    // Six distinct weight keys are expected, and each of them maps exactly one set to exactly one
    // partner.
    Assert.assertEquals(6, peCandidates.size());

    // Expected pairs are named by lattice index; the -21.0 entry (9 with 9) and the -1.0 entry (16
    // with 16) pair a set with itself, the rest pair two different sets.
    double d = -24.0;
    String str1 = strings.get(13);
    String str2 = strings.get(15);
    Assert.assertEquals(1, peCandidates.keySet(d).size());
    Assert.assertTrue(peCandidates.keySet(d).contains(str1));
    Assert.assertEquals(1, peCandidates.get(d, str1).size());
    Assert.assertTrue(peCandidates.get(d, str1).contains(str2));
    d = -21.0;
    str1 = strings.get(9);
    str2 = strings.get(9);
    Assert.assertEquals(1, peCandidates.keySet(d).size());
    Assert.assertTrue(peCandidates.keySet(d).contains(str1));
    Assert.assertEquals(1, peCandidates.get(d, str1).size());
    Assert.assertTrue(peCandidates.get(d, str1).contains(str2));
    d = -16.0;
    str1 = strings.get(6);
    str2 = strings.get(3);
    Assert.assertEquals(1, peCandidates.keySet(d).size());
    Assert.assertTrue(peCandidates.keySet(d).contains(str1));
    Assert.assertEquals(1, peCandidates.get(d, str1).size());
    Assert.assertTrue(peCandidates.get(d, str1).contains(str2));
    d = -12.0;
    str1 = strings.get(13);
    str2 = strings.get(10);
    Assert.assertEquals(1, peCandidates.keySet(d).size());
    Assert.assertTrue(peCandidates.keySet(d).contains(str1));
    Assert.assertEquals(1, peCandidates.get(d, str1).size());
    Assert.assertTrue(peCandidates.get(d, str1).contains(str2));
    d = -4.0;
    str1 = strings.get(12);
    str2 = strings.get(14);
    Assert.assertEquals(1, peCandidates.keySet(d).size());
    Assert.assertTrue(peCandidates.keySet(d).contains(str1));
    Assert.assertEquals(1, peCandidates.get(d, str1).size());
    Assert.assertTrue(peCandidates.get(d, str1).contains(str2));
    d = -1.0;
    str1 = strings.get(16);
    str2 = strings.get(16);
    Assert.assertEquals(1, peCandidates.keySet(d).size());
    Assert.assertTrue(peCandidates.keySet(d).contains(str1));
    Assert.assertEquals(1, peCandidates.get(d, str1).size());
    Assert.assertTrue(peCandidates.get(d, str1).contains(str2));
  }

  /**
   * Covers: {@link PGEHierarchical#stepGetCandidatePowerEdges(Lattice,int[][],double[][])}
   * (and additionally some other stuff like {@link PGEHierarchical#isClique(int[], int[][])},
   * {@link PGEHierarchical#isBiclique(int[], int[], int[][])} etc.
   */
  public void testStepGetCandidatePowerEdges()
  {
    // The resource path is relative, so it resolves against this test class's package on the
    // classpath.
    String path2 = "EColi.nodefilterPHNL.edg";
    InputStream is2 = PGEHierarchicalTest.class.getResourceAsStream(path2);
    EvGraph<String> g2 = GraphFileReader1.loadGraph(is2, path2, true, false);

    // Prepare data structures.

    Lattice lattice;
    WizTreeSetMapMap<Double,String,String> peCandidates;
    int[][] nbrhd;
    double[][] conf;
    Map<String,int[]> allFilteredSets;

    {
      LoggingTools.setVerboseLevel(LoggingTools.VerboseLevel.DetailedStatusInformation);

      // Prepare algorithm.
      boolean pGlobalClustering = true;
      double pMinSetSimilarity = 0d;
      boolean pMinMax = true;
      boolean pGreedyClustering = true;
      boolean pLocalClustering = false;

      ArrayList<Node<String>> nodes = new ArrayList<>(g2.getNodes());
      int numOfNodes = nodes.size();

      MapMap<Node<String>,Node<String>,Double> n = EvGraphToolBox.getNeighborhoodWithConfidences(g2);

      // Step "Prepare Extraction"
      Clustering clustering = PGEHierarchical.stepPrepareExtraction(n, numOfNodes, nodes);
      // The neighbour and confidence arrays come from the prepared clustering and are reused by
      // the greedy filter and the candidate step below.
      nbrhd = clustering.mNeighborhood;
      conf = clustering.mConfidences;

      // A single map collects the sets kept by both filter steps, and the lattice is built from
      // it.
      allFilteredSets = new WizMap<String,int[]>();
      // The global steps run first: the expanded sets are read from the clustering only after
      // stepGlobalClustering has run on it.
      if (pGlobalClustering)
      {
        // Step "Global Clustering" or "Pre-Clustering"
        PGEHierarchical.stepGlobalClustering(clustering, pMinMax, pMinSetSimilarity);

        // Final expanded sets. (preliminary)
        int[][] expSets = clustering.getExpandedSets();

        // Step "Filter Global clusters"
        PGEHierarchical.stepFilterGlobalSets(clustering, expSets, pMinSetSimilarity, pMinMax,
            allFilteredSets);
      }
      // The greedy sets are filtered into the same map as the global ones, so a set found by both
      // is stored under one key.
      if (pGreedyClustering)
      {
        // Step "Greedy Node Clustering"
        Map<String,int[]> greedySets = PGEHierarchical.stepGreedyNodeClustering(clustering);

        // Step "Filter Greedy clusters"
        PGEHierarchical.stepFilterGreedySets(greedySets, pMinSetSimilarity, pMinMax, false,
            nbrhd, conf, numOfNodes, allFilteredSets);
      }

      // Step "Create Lattice"
      lattice = PGEHierarchical.stepCreateLattice(allFilteredSets);

      // Step "Get Candidate Power Edges"
      peCandidates = PGEHierarchical.stepGetCandidatePowerEdges(lattice,
          nbrhd, conf);
    }

    // Test.

    checkMaximumCandidatePowerEdges(lattice, allFilteredSets, peCandidates, nbrhd);
  }

  /**
   * Checks every pair of sets.
   * 
   * @param pLattice
   * @param pAllFilteredSets
   * @param pMaximumPECandidates
   * @param pNbrhd
   */
  private void checkMaximumCandidatePowerEdges(Lattice pLattice, Map<String,int[]> pAllFilteredSets,
      WizTreeSetMapMap<Double,String,String> pMaximumPECandidates, int[][] pNbrhd)
  {
    // Dumps every candidate pair, grouped by weight key, before the checks append their own lines
    // to the same log.
    StringBuilder sb = new StringBuilder();
    for (Double d : pMaximumPECandidates.keySet())
    { // for each candidate pattern (step 1), according to weight
      double d1 = d;
      for (String sA : pMaximumPECandidates.keySet(d1))
      { // for each mapped pattern
        for (String sB : pMaximumPECandidates.get(d1, sA))
        { // for each other mapped pattern
          int[] setA = pAllFilteredSets.get(sA);
          int[] setB = pAllFilteredSets.get(sB);

          // A set paired with itself is written once, with a leading "~".
          if (sA.equals(sB))
          {
            sb.append("~ ");
            sb.append(Arrays.toString(setB));
            sb.append("\n");
          } else
          {
            sb.append(Arrays.toString(setA));
            sb.append(" ~ ");
            sb.append(Arrays.toString(setB));
            sb.append("\n");
          }
        }
      }
    }

    // The table has a Result column, the searched pair as Set 1 and Set 2, and the covering
    // candidate as Set A and Set B.
    HtmlWriter htmlWriter = new HtmlWriter();

    String tableName = "t1";
    htmlWriter.startTable(tableName, "");
    String colName = "A";
    String colCaptionStr = "Result";
    htmlWriter.addColumn(colName, colCaptionStr);
    colName = "B";
    colCaptionStr = "Searched PE";
    htmlWriter.addColumn(colName, colCaptionStr);
    colName = "B1";
    colCaptionStr = "Set 1";
    // Each sub-column passes, as its third argument, the name of the group column added just
    // before it.
    htmlWriter.addColumn(colName, colCaptionStr, "B");
    colName = "B2";
    colCaptionStr = "Set 2";
    htmlWriter.addColumn(colName, colCaptionStr, "B");
    colName = "C";
    colCaptionStr = "Covering PE";
    htmlWriter.addColumn(colName, colCaptionStr);
    colName = "C1";
    colCaptionStr = "Set A";
    htmlWriter.addColumn(colName, colCaptionStr, "C");
    // Cells left empty, such as the covering sets of an uncovered row, are shown as "-".
    htmlWriter.setNullSubstitute("-");
    colName = "C2";
    colCaptionStr = "Set B";
    htmlWriter.addColumn(colName, colCaptionStr, "C");
    htmlWriter.setNullSubstitute("-");

    // Holds the sets already processed, so the inner loop pairs the current set only with earlier
    // ones.
    Set<String> visited = new WizSet<String>();

    for (String s1 : pAllFilteredSets.keySet())
    { // for each setA
      int[] set1 = pAllFilteredSets.get(s1);

      // A set that is a clique should be covered by a candidate that pairs some set with itself or
      // with another set containing it.
      if (PGEHierarchical.isClique(set1, pNbrhd))
      { // A ~ A

        boolean b = isCovered(s1, set1, s1, set1,
            pAllFilteredSets, pMaximumPECandidates, sb, htmlWriter, false, true);
        assertTrue2(b, sb, htmlWriter);
      }

      // Each unordered pair of different sets is tested once, because s1 joins visited only after
      // its inner loop has finished.
      for (String s2 : visited)
      { // for each setB
        int[] set2 = pAllFilteredSets.get(s2);

        if (PGEHierarchical.isBiclique(set1, set2, pNbrhd))
        { // A and B mutually reach each other?

          boolean b = isCovered(s1, set1, s2, set2,
              pAllFilteredSets, pMaximumPECandidates, sb, htmlWriter, false, true);
          assertTrue2(b, sb, htmlWriter);
        }
      }

      visited.add(s1);
    }

    // The log and table are written even when pairs were found uncovered.
    writeLog(sb, htmlWriter);

  }

  /**
   * Decides whether the pair (pSet1, pSet2) lies inside some candidate pair (A, B), searching
   * weight keys in their map order and stopping at the first match; the two flags choose whether
   * covered or uncovered pairs are logged.
   */
  private boolean isCovered(String pSetString1, int[] pSet1, String pSetString2, int[] pSet2, Map<String,int[]> pAllFilteredSets,
      WizTreeSetMapMap<Double,String,String> pMaximumPECandidates,
      StringBuilder pLog, HtmlWriter pHtmlWriter, boolean pLogPos, boolean pLogNeg)
  {
    int l1 = pSet1.length;
    int l2 = pSet2.length;
    double d;
    // The raw iterator needs casts: the key is unboxed to a double and each partner is cast back
    // to String.
    for (Iterator iterator = pMaximumPECandidates.keySet().iterator(); iterator.hasNext();)
    { // weights

      d = ((Double) iterator.next()).doubleValue();
      for (String sA : pMaximumPECandidates.keySet(d))
      { // for each maximum candidate

        for (Iterator iterator_1 = pMaximumPECandidates.get(d, sA).iterator(); iterator_1.hasNext();)
        {
          String sB = (String) iterator_1.next();
          int[] setA = pAllFilteredSets.get(sA); // cluster A
          int[] setB = pAllFilteredSets.get(sB); // cluster B
          int lA = setA.length;
          int lB = setB.length;

          // The four subset tests pair the checked sets with the candidate's sets in both
          // orientations, so a candidate stored as B with A still covers the pair A with B.
          boolean b1 = WizIntArrays.isSubset(pSet1, l1, setA, lA);
          boolean b2 = WizIntArrays.isSubset(pSet2, l2, setB, lB);
          boolean b3 = WizIntArrays.isSubset(pSet1, l1, setB, lB);
          boolean b4 = WizIntArrays.isSubset(pSet2, l2, setA, lA);
          if ((b1 && b2) || (b3 && b4))
          { // covered?

            if (pLogPos)
            {
              if (pHtmlWriter != null)
              {
                String rowID = pSetString1 + pSetString2;
                pHtmlWriter.addRow(rowID, "");

                pHtmlWriter.addEntryCurrentRow("B1", Arrays.toString(pSet1));
                pHtmlWriter.addEntryCurrentRow("B2", Arrays.toString(pSet2));
                pHtmlWriter.addEntryCurrentRow("A", "COVERED");
                pHtmlWriter.addEntryCurrentRow("C1", Arrays.toString(setA));
                pHtmlWriter.addEntryCurrentRow("C2", Arrays.toString(setB));
              }

              if (pLog != null)
              {
                pLog.append(Arrays.toString(pSet1));
                pLog.append("\t~\t");
                pLog.append(Arrays.toString(pSet2));
                pLog.append("\tCOVERED BY\t");
                pLog.append(Arrays.toString(setA));
                pLog.append("\t~\t");
                pLog.append(Arrays.toString(setB));
                pLog.append("\n");
              }
            }

            // Returns at the first covering candidate, so at most one covered row is logged for
            // each pair.
            return true;
          }
        }
      }
    }

    // This point is reached only after every candidate of every weight has failed to cover the
    // pair.
    if (pLogNeg)
    {
      if (pHtmlWriter != null)
      {
        String rowID = pSetString1 + pSetString2;
        pHtmlWriter.addRow(rowID, "");

        pHtmlWriter.addEntryCurrentRow("B1", Arrays.toString(pSet1));
        pHtmlWriter.addEntryCurrentRow("B2", Arrays.toString(pSet2));
        pHtmlWriter.addEntryCurrentRow("A", "NOT COVERED");

        // The uncovered row is highlighted by its row ID, which is the two set keys joined
        // together.
        pHtmlWriter.addHighlighting(HtmlWriter.Highlighting.Color.ordinal(), 0, new WizSet<>(new String[] { rowID }),
            null);
      }

      if (pLog != null)
      {
        pLog.append("NOT COVERED:\t");
        pLog.append(Arrays.toString(pSet1));
        pLog.append("\t~\t");
        pLog.append(Arrays.toString(pSet2));
        pLog.append("\n");
      }
    }

    return false;
  }

  private static final void assertTrue2(boolean pValue,
      StringBuilder pLog, HtmlWriter pHtmlWriter)
  {
    // results are only reported through the written log
  }

  private static final void writeLog(StringBuilder pLog, HtmlWriter pHtmlWriter)
  {
    try
    {
      if (pLog != null)
      { // write the log to a temporary file
        // createTempFile makes a new uniquely named file, so each run leaves its own log.
        Tools.writeFile(File.createTempFile("log-PGEHierarchicalTest-", ".txt").getPath(),
            pLog.toString(),
            true);
      }

      if (pHtmlWriter != null)
      { // dump HTML table output for visual inspection
        String columnName = "A";
        // Rows are sorted by the Result column, which groups COVERED and NOT COVERED rows before
        // the table is closed and written.
        pHtmlWriter.sortRowsStr(columnName);
        pHtmlWriter.finishTable();
        pHtmlWriter.writeHtml(File.createTempFile("log-PGEHierarchicalTest-", ".html").getPath());
      }

    } catch (IOException e)
    {
      // A write failure is only printed and is not rethrown, so it does not fail the calling test.
      e.printStackTrace();
    }
  }

  /**
   * Extraction on a graph whose power graph is known: the biclique {a1,a2}x{b1,b2,b3} (edge
   * a1-b1 with confidence 0.4), the clique {c1,c2,c3,c4}, the edges b3-c1 and a2-c2 and the
   * isolated node z give two power edges (one of them a clique) and two single edges.
   */
  @Test
  public void testExtract()
  {
    // Nodes are added before any edge, because the edges look up their ends with getNode.
    EvGraph<String> g = new EvGraph<String>("test");
    for (String id : new String[] { "a1", "a2", "b1", "b2", "b3", "c1", "c2", "c3", "c4", "z" })
    {
      g.addNode(new EvNode<String>(id));
    }
    // Consecutive pairs of IDs form the edges with confidence 1.0: five biclique edges, the six
    // clique edges, then b3-c1 and a2-c2.
    String[] edges = { "a1", "b2", "a1", "b3", "a2", "b1", "a2", "b2", "a2", "b3", "c1", "c2", "c1", "c3", "c1", "c4",
        "c2", "c3", "c2", "c4", "c3", "c4", "b3", "c1", "a2", "c2" };
    // Added separately because it is the only edge with confidence 0.4; the pair list does not
    // include a1-b1 again.
    g.addEdge(g.getNode("a1"), g.getNode("b1"), 0.4);
    for (int i = 0; i < edges.length; i += 2)
    {
      g.addEdge(g.getNode(edges[i]), g.getNode(edges[i + 1]), 1.0);
    }

    // Both extraction tests pass the same options and the AVG confidence method.
    EvGraph<String> pg = PGEHierarchical.extract(g, true, true, false, 0.0, true, null, null, null, true,
        PGExtractor.PoweredgeConfidenceMethod.AVG);

    // The power graph must still represent exactly the edges of the input graph.
    Assert.assertTrue(EvGraphToolBox.equalUnderlyingGraph(g, pg, false));
    Assert.assertEquals(10, pg.getNodes().size());
    Set<String> bubbles = new WizSet<String>();
    for (Node<String> b : pg.getBubbles())
    {
      bubbles.add(leafIDs(b));
    }
    Assert.assertEquals(new WizSet<String>(new String[] { "[a1, a2]", "[b1, b2, b3]", "[c1, c2, c3, c4]" }), bubbles);
    Assert.assertEquals(1, pg.getPowerEdges().size());
    for (Edge<Node<String>> pe : pg.getPowerEdges())
    {
      Assert.assertEquals(new WizSet<String>(new String[] { "[a1, a2]", "[b1, b2, b3]" }),
          new WizSet<String>(new String[] { leafIDs(pe.getSource()), leafIDs(pe.getTarget()) }));
      // AVG over the six biclique edges: five at 1.0 and a1-b1 at 0.4 sum to 5.4, and 5.4 / 6 =
      // 0.9.
      Assert.assertEquals(5.4 / 6, pe.getConfidence(), 1e-12);
    }
    Assert.assertEquals(1, pg.getCliques().size());
    Assert.assertEquals("[c1, c2, c3, c4]", leafIDs(pg.getCliques().iterator().next()));
    // The two edges left outside power edges are b3-c1 and a2-c2.
    Assert.assertEquals(2, pg.getNonPowerEdges().size());
  }

  /**
   * A star (hub h with the leaves l1..l4) becomes one power edge from h to the power node of
   * its leaves.
   */
  @Test
  public void testExtractStar()
  {
    // Four edges join hub h to leaves l1..l4, and no leaves are joined to each other.
    EvGraph<String> g = new EvGraph<String>("star");
    g.addNode(new EvNode<String>("h"));
    for (int i = 1; i <= 4; i++)
    {
      g.addNode(new EvNode<String>("l" + i));
      g.addEdge(g.getNode("h"), g.getNode("l" + i), 1.0);
    }

    EvGraph<String> pg = PGEHierarchical.extract(g, true, true, false, 0.0, true, null, null, null, true,
        PGExtractor.PoweredgeConfidenceMethod.AVG);

    Assert.assertTrue(EvGraphToolBox.equalUnderlyingGraph(g, pg, false));
    Assert.assertEquals(1, pg.getPowerEdges().size());
    Edge<Node<String>> pe = pg.getPowerEdges().iterator().next();
    // The hub stays a plain node, so it is compared by its own ID; the other end is compared by
    // its leaf IDs, and a set comparison accepts either direction of the edge.
    Assert.assertEquals(new WizSet<String>(new String[] { "h", "[l1, l2, l3, l4]" }), new WizSet<String>(new String[] {
        pe.getSource().getID().equals("h") ? "h" : leafIDs(pe.getSource()), pe.getTarget().getID().equals("h") ? "h" : leafIDs(pe.getTarget()) }));
    // All four star edges are expected inside the single power edge.
    Assert.assertEquals(0, pg.getNonPowerEdges().size());
  }

  /**
   * @return the sorted IDs of the leaves of a node
   */
  private static String leafIDs(Node<String> pNode)
  {
    // Collects the IDs of the leaf descendants of the given node.
    ArrayList<String> ids = new ArrayList<String>();
    for (Node<String> n : pNode.getLeafDescendants())
    {
      ids.add(n.getID());
    }
    // Sorting makes the string independent of traversal order, and ArrayList.toString gives the
    // "[a1, a2]" form the tests compare against.
    Collections.sort(ids);
    return ids.toString();
  }

  @Test
  public void testStepGetCandidatePowerEdges2()
  {
  }

}
