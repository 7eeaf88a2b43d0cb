/*
 * Checks the tool box's connected-component, biconnected-component and component-regrouping
 * routines. The first two tests loop over the shared TestGraphs fixtures and read each graph's
 * expected node sets from its property record. They compare those sets with the tool box's output.
 * A property that is missing is not failed but logged as a skipped check in the static
 * TestCounter, which is created before any test runs and prints its tally after all of them. The
 * third test builds nine-node SparseMatrix neighborhoods by hand. It checks the exact label array
 * from getConnectedComponents, then passes that array with the trimmed matrix to
 * rearrangeComponents and checks the regrouped rows and block offsets.
 */
package org.zalnotix.eaglevista.toolbox;

import static org.junit.Assert.assertArrayEquals;

import java.util.ArrayList;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zalnotix.eaglevista.graph.IntGraphAccess;
import org.zalnotix.eaglevista.test.TestCounter;
import org.zalnotix.eaglevista.test.TestGraphs;
import org.zalnotix.wiz.io.LoggingTools;
import org.zalnotix.wiz.structures.FastBoundedIntegerSet;
import org.zalnotix.wiz.structures.SparseMatrix.SparseMatrix;
import org.zalnotix.wiz.structures.WizSetMap;
import org.zalnotix.wiztest.WizAssert;

public class OogGraphToolBoxTest
{
  /**
   * Middle of every skip message, placed between the graph's path and the check title.
   */
  private static final String S = " does not contain information about ";
  /**
   * Shared by all tests in the class; it exists only after setUpBeforeClass has run, and
   * tearDownAfterClass prints what it collected.
   */
  private static TestCounter mTestCounter;
  /**
   * Lowers both console and log verbosity so the fixture loops print only important messages, then
   * creates the counter the tests report skips to.
   */
  @BeforeClass
  public static void setUpBeforeClass() throws Exception
  {
    LoggingTools.setVerboseLevel(LoggingTools.VerboseLevel.ImportantMessagesOnly);
    LoggingTools.setLogVerboseLevel(LoggingTools.VerboseLevel.ImportantMessagesOnly);
    mTestCounter = new TestCounter();
  }

  @AfterClass
  public static void tearDownAfterClass() throws Exception
  {
    mTestCounter.printResult();
  }

  @Test
  public void test_getConnectedComponents()
  {
    // Each index selects one fixture; mGraphs, mProps and mPaths are read at the same index, so
    // they must stay aligned.
    for(int i = 0; i < TestGraphs.mN; i++)
    {
      IntGraphAccess<String> g = TestGraphs.mGraphs.get(i);
      int nNodes = g.getNumberOfNodes();

      // A null result means the property record has no such entry, and the check is then logged as
      // skipped instead of failed.
      ArrayList<Set<Integer>> expectedCC = TestGraphs.mProps[i].getSetOfSetsOfNodes("connectedComponents", g);
      Set<Integer> expectedSN = TestGraphs.mProps[i].getSetOfNodes("singleNodes", g);

      // Bounded by the node count and left empty here; getActualCC fills it with every node that
      // ends up alone in its component.
      Set<Integer> actualSN = new FastBoundedIntegerSet(nNodes);
      ArrayList<Set<Integer>> actualCC = getActualCC(g, actualSN);

      if(expectedCC != null)
      {
        // Equal counts plus every expected component appearing in the actual list means the two
        // lists hold the same components, as long as no component is listed twice.
        Assert.assertEquals(TestGraphs.mPaths[i]+":", expectedCC.size(), actualCC.size());
        for(int j = 0; j < expectedCC.size(); j++)
        {
          Set<Integer> cc = expectedCC.get(j);
          Assert.assertTrue(TestGraphs.mPaths[i]+": "+cc, actualCC.contains(cc));
        }
      }
      else
      {
        String testTitle="connected components";
        mTestCounter.setExpectedNumberOfExecutions(testTitle, TestGraphs.mN);
        mTestCounter.testSkipped(testTitle, TestGraphs.mPaths[i]+S+testTitle);
      }
      // The single-node check runs independently of the component check above, so one may be
      // skipped while the other is asserted.
      if(expectedSN == null)
      {
        String testTitle="single nodes";
        mTestCounter.setExpectedNumberOfExecutions(testTitle, TestGraphs.mN);
        mTestCounter.testSkipped(testTitle, TestGraphs.mPaths[i]+S+testTitle);
      }
      else
        Assert.assertEquals(TestGraphs.mPaths[i]+":", expectedSN, actualSN);
    }
  }
  /**
   * Copies the graph's neighbor arrays into a SparseMatrix, because getConnectedComponents takes
   * that form, and turns the returned per-node labels back into node sets. Components of size one
   * are not returned; they go into outSingleNodes instead. For example, labels {0,0,1} give one
   * returned set {0,1} and add node 2 to outSingleNodes.
   */
  private ArrayList<Set<Integer>> getActualCC(IntGraphAccess<String> pGraph, Set<Integer> outSingleNodes)
  {
    int nNodes = pGraph.getNumberOfNodes();
    int[][] nbrhd = pGraph.getNeighborhood_();
    SparseMatrix sm = new SparseMatrix(nbrhd.length, 10);
    for(int i = 0; i < nbrhd.length; i++)
      for(int j : nbrhd[i])
        sm.add(i,j);
    // One label per node, indexed by node id; nodes sharing a label form one component.
    int[] compAssignments = OogGraphToolBox.getConnectedComponents(sm, nNodes);
    // Groups node ids under their label, so each key's set is one whole component.
    WizSetMap<Integer, Integer> actualCC = new WizSetMap<>();
    for(int i = 0; i < nNodes; i++)
      actualCC.add(compAssignments[i], i);
    ArrayList<Set<Integer>> ret = new ArrayList<>();
    for(int i : actualCC.keySet())
    {
      Set<Integer> cc = actualCC.get(i);
      if(cc.size() == 1)
      {
        outSingleNodes.addAll(cc);
        continue;
      }
      // Copying into a fresh set gives the caller a set to match with List.contains, which relies
      // on the sets' equals.
      FastBoundedIntegerSet set = new FastBoundedIntegerSet();
      set.addAll(cc);
      ret.add(set);
    }
    return ret;
  }
  
  /**
   * Same fixture loop as the connected-component test, but with three expected properties: the
   * biconnected components, the tree nodes and the disconnecting nodes.
   */
  @Test
  public void test_getBiconnectedComponents()
  {
    for(int i = 0; i < TestGraphs.mN; i++)
    {
      IntGraphAccess<String> g = TestGraphs.mGraphs.get(i);
      int nNodes = g.getNumberOfNodes();

      ArrayList<Set<Integer>> expectedBCC = TestGraphs.mProps[i].getSetOfSetsOfNodes("biconnectedComponents", g);
      Set<Integer> expectedSCN = TestGraphs.mProps[i].getSetOfNodes("treeNodes", g);
      Set<Integer> expectedDCN = TestGraphs.mProps[i].getSetOfNodes("disconnectingNodes", g);

      Set<Integer> actualSCN = new FastBoundedIntegerSet(nNodes);
      Set<Integer> actualDCN = new FastBoundedIntegerSet(nNodes);
      // The two sets are passed in empty and filled by the call; the returned list holds the
      // components themselves.
      ArrayList<Set<Integer>> actualBCC = OogGraphToolBox.getBiconnectedComponents(g, actualSCN, actualDCN);

      if(expectedBCC != null)
      {
        // Same matching as in the connected-component test: equal counts, then each expected
        // component must be present.
        Assert.assertEquals(TestGraphs.mPaths[i]+":", expectedBCC.size(), actualBCC.size());
        for(int j = 0; j < expectedBCC.size(); j++)
          Assert.assertTrue(TestGraphs.mPaths[i]+":", actualBCC.contains(expectedBCC.get(j)));
      }
      else
      {
        String testTitle="bi-connected components";
        mTestCounter.setExpectedNumberOfExecutions(testTitle, TestGraphs.mN);
        mTestCounter.testSkipped(testTitle, TestGraphs.mPaths[i]+S+testTitle);
      }

      if(expectedSCN == null)
      {
        String testTitle="tree nodes";
        mTestCounter.setExpectedNumberOfExecutions(testTitle, TestGraphs.mN);
        mTestCounter.testSkipped(testTitle, TestGraphs.mPaths[i]+S+testTitle);
      }
      else
        Assert.assertEquals(TestGraphs.mPaths[i]+":", expectedSCN, actualSCN);
      if(expectedDCN == null)
      {
        String testTitle="disconnecting nodes";
        mTestCounter.setExpectedNumberOfExecutions(testTitle, TestGraphs.mN);
        mTestCounter.testSkipped(testTitle, TestGraphs.mPaths[i]+S+testTitle);
      }
      else
        Assert.assertEquals(TestGraphs.mPaths[i]+":", expectedDCN, actualDCN);
    }
  }

  /**
   * Each case rebuilds the matrix, so the cases share no state. Each case checks the label array
   * first, then the regrouping that uses those labels.
   */
  @Test
  /** Tests the functions getConnectedComponents and rearrangeComponents*/
  public void test_getConnectedComponents_and_rearrangeComponents()
  {
    /** test 1: graph:
     *    0: 1 2
     *    1: 0 4
     *    2: 0 6
     *    3: 5 8
     *    4: 1
     *    5: 3
     *    6: 2
     *    8: 3
     *    (the last entry of each column is the number of neighbors)
     */
    //  Initialize SparseMatrix
    final int n = 9;
    // In every setColumn call, the entries before the final one are neighbor ids, and the final
    // one is how many of them count. Trailing zeros beyond that count are padding.
    SparseMatrix nbrhd = new SparseMatrix(n, 2);
    nbrhd.setColumn(0, new int[]{1,2,2}, true);
    nbrhd.setColumn(1, new int[]{0,4,2}, true);
    nbrhd.setColumn(2, new int[]{0,6,2}, true);
    nbrhd.setColumn(3, new int[]{5,8,2}, true);
    nbrhd.setColumn(4, new int[]{1,1}, true);
    nbrhd.setColumn(5, new int[]{3,1}, true);
    nbrhd.setColumn(6, new int[]{2,1}, true);
    nbrhd.setColumn(8, new int[]{3,1}, true);
    //  Call getConnectedComponents
    int[] compAssignment = OogGraphToolBox.getConnectedComponents(nbrhd, n);
    // Expected labels: nodes 0,1,2,4,6 get 0, nodes 3,5,8 get 1, and node 7, which has no column,
    // gets 2.
    int[] expectedAssign1 = new int[n];
    expectedAssign1[3] = 1;
    expectedAssign1[5] = 1;
    expectedAssign1[7] = 2;
    expectedAssign1[8] = 1;
    assertArrayEquals(expectedAssign1, compAssignment);

    // One row per matrix column, filled by rearrangeComponents; the returned array holds where
    // each block of rows starts.
    int[][] rearrangedNbrhd = new int[nbrhd.getLengthX()][];
    int[] positions = OogGraphToolBox.rearrangeComponents(compAssignment, nbrhd.getTrimmedSparseMatrix(), rearrangedNbrhd);
    // Rows are grouped by component, but the entries keep the original node ids. Row 3 is old node
    // 4's list {1}, and row 8 is the empty list of isolated node 7.
    int[][] expectedNbrhd1 = new int[n][];
    expectedNbrhd1[0] = new int[]{1,2};
    expectedNbrhd1[1] = new int[]{0,4};
    expectedNbrhd1[2] = new int[]{0,6};
    expectedNbrhd1[3] = new int[]{1};
    expectedNbrhd1[4] = new int[]{2};
    expectedNbrhd1[5] = new int[]{5,8};
    expectedNbrhd1[6] = new int[]{3};
    expectedNbrhd1[7] = new int[]{3};
    expectedNbrhd1[8] = new int[]{};
    WizAssert.assertArrayDeepEquals(expectedNbrhd1, rearrangedNbrhd);

    // Blocks of sizes 5, 3 and 1 start at rows 0, 5 and 8.
    int[] expectedPositions1 = new int[3];
    expectedPositions1[1] = 5;
    expectedPositions1[2] = 8;
    assertArrayEquals(expectedPositions1, positions);

    /** test 2: graph:
     *    0: 0 0 0 (zero neighbors)
     *    1: 3
     *    2: 4 5 6
     *    3: 1
     *    4: 2 5 6
     *    5: 2 4 6
     *    6: 2 4 5
     *    7: 7
     *    8: 8
     */
    //  Initialize SparseMatrix
    nbrhd = new SparseMatrix(n, 2);
    // A count of 0 gives node 0 no neighbors even though the padding entries are 0. Nodes 7 and 8
    // list only themselves.
    nbrhd.setColumn(0, new int[]{0,0,0,0}, true);
    nbrhd.setColumn(1, new int[]{3,1}, true);
    nbrhd.setColumn(2, new int[]{4,5,6,3}, true);
    nbrhd.setColumn(3, new int[]{1,1}, true);
    nbrhd.setColumn(4, new int[]{2,5,6,3}, true);
    nbrhd.setColumn(5, new int[]{2,4,6,3}, true);
    nbrhd.setColumn(6, new int[]{2,4,5,3}, true);
    nbrhd.setColumn(7, new int[]{7,1}, true);
    nbrhd.setColumn(8, new int[]{8,1}, true);
    //  Call getConnectedComponents
    compAssignment = OogGraphToolBox.getConnectedComponents(nbrhd, n);
    // Self-loops on 7 and 8 do not join them to anything, so each keeps its own label, as node 0
    // does.
    int[] expectedAssign2 = new int[n];
    expectedAssign2[1] = 1;
    expectedAssign2[2] = 2;
    expectedAssign2[3] = 1;
    expectedAssign2[4] = 2;
    expectedAssign2[5] = 2;
    expectedAssign2[6] = 2;
    expectedAssign2[7] = 3;
    expectedAssign2[8] = 4;
    assertArrayEquals(expectedAssign2, compAssignment);

    rearrangedNbrhd = new int[nbrhd.getLengthX()][];
    positions = OogGraphToolBox.rearrangeComponents(compAssignment, nbrhd.getTrimmedSparseMatrix(), rearrangedNbrhd);
    // The four-node component {2,4,5,6} fills rows 0 to 3. The pair {1,3} takes rows 4 and 5. The
    // singletons 8, 0 and 7 follow.
    WizAssert.assertArrayDeepEquals(new int[][]{
      {4,5,6}, {2,5,6}, {2,4,6}, {2,4,5}, {3}, {1}, {8}, {}, {7}
    }, rearrangedNbrhd);

    // Offsets 0, 4, 6, 7 and 8 for blocks of sizes 4, 2, 1, 1 and 1.
    int[] expectedPositions2 = new int[5];
    expectedPositions2[1] = 4;
    expectedPositions2[2] = 6;
    expectedPositions2[3] = 7;
    expectedPositions2[4] = 8;
    assertArrayEquals(expectedPositions2, positions);

    /** test 3: graph:
     *    no edges (column 8 holds an entry with zero neighbors)
     */
    //  Initialize SparseMatrix
    nbrhd = new SparseMatrix(n, 2);
    // The count is 0, so the leading 8 is not an edge and the graph has no edges at all.
    nbrhd.setColumn(8, new int[]{8,0}, true);
    //  Call getConnectedComponents
    compAssignment = OogGraphToolBox.getConnectedComponents(nbrhd, n);
    // With no edges, each of the nine nodes gets its own label, equal to its id.
    int[] expectedAssign3 = new int[n];
    expectedAssign3[1] = 1;
    expectedAssign3[2] = 2;
    expectedAssign3[3] = 3;
    expectedAssign3[4] = 4;
    expectedAssign3[5] = 5;
    expectedAssign3[6] = 6;
    expectedAssign3[7] = 7;
    expectedAssign3[8] = 8;
    assertArrayEquals(expectedAssign3, compAssignment);

    rearrangedNbrhd = new int[nbrhd.getLengthX()][];
    positions = OogGraphToolBox.rearrangeComponents(compAssignment, nbrhd.getTrimmedSparseMatrix(), rearrangedNbrhd);
    WizAssert.assertArrayDeepEquals(new int[][]{{}, {}, {}, {}, {}, {}, {}, {}, {}}, rearrangedNbrhd);

    // Nine singleton blocks, so block k starts at row k.
    int[] expectedPositions3 = new int[n];
    expectedPositions3[1] = 1;
    expectedPositions3[2] = 2;
    expectedPositions3[3] = 3;
    expectedPositions3[4] = 4;
    expectedPositions3[5] = 5;
    expectedPositions3[6] = 6;
    expectedPositions3[7] = 7;
    expectedPositions3[8] = 8;
    assertArrayEquals(expectedPositions3, positions);

    /** test 4: graph:
     *    no edges                            
     */
    //  Initialize SparseMatrix
    nbrhd = new SparseMatrix(n, 2);
    // Zero-count columns set for every node must give the same result as test 3, where almost no
    // columns are set.
    nbrhd.setColumn(0, new int[]{0,0,0,0}, true);
    nbrhd.setColumn(1, new int[]{0,0,0,0}, true);
    nbrhd.setColumn(2, new int[]{0,0,0,0}, true);
    nbrhd.setColumn(3, new int[]{0,0,0,0}, true);
    nbrhd.setColumn(4, new int[]{0,0,0,0}, true);
    nbrhd.setColumn(5, new int[]{0,0,0,0}, true);
    nbrhd.setColumn(6, new int[]{0,0,0,0}, true);
    nbrhd.setColumn(7, new int[]{0,0,0,0}, true);
    nbrhd.setColumn(8, new int[]{0,0,0,0}, true);
    //  Call getConnectedComponents
    compAssignment = OogGraphToolBox.getConnectedComponents(nbrhd, n);
    int[] expectedAssign4 = new int[n];
    expectedAssign4[1] = 1;
    expectedAssign4[2] = 2;
    expectedAssign4[3] = 3;
    expectedAssign4[4] = 4;
    expectedAssign4[5] = 5;
    expectedAssign4[6] = 6;
    expectedAssign4[7] = 7;
    expectedAssign4[8] = 8;
    assertArrayEquals(expectedAssign4, compAssignment);

    rearrangedNbrhd = new int[nbrhd.getLengthX()][];
    positions = OogGraphToolBox.rearrangeComponents(compAssignment, nbrhd.getTrimmedSparseMatrix(), rearrangedNbrhd);
    WizAssert.assertArrayDeepEquals(new int[][]{{}, {}, {}, {}, {}, {}, {}, {}, {}}, rearrangedNbrhd);

    int[] expectedPositions4 = new int[n];
    expectedPositions4[1] = 1;
    expectedPositions4[2] = 2;
    expectedPositions4[3] = 3;
    expectedPositions4[4] = 4;
    expectedPositions4[5] = 5;
    expectedPositions4[6] = 6;
    expectedPositions4[7] = 7;
    expectedPositions4[8] = 8;
    assertArrayEquals(expectedPositions4, positions);


    /** test 5: graph:
     *    0 1 2 3 5 6 7 8: 4
     *    4: 0 1 2 3 5 6 7 8
     */
    //  Initialize SparseMatrix
    nbrhd = new SparseMatrix(n, 2);
    // A star with node 4 at the center. Node 4's column lists all eight others, and each other
    // column lists only 4 with a count of 1.
    nbrhd.setColumn(0, new int[]{4,0,0,1}, true);
    nbrhd.setColumn(1, new int[]{4,0,0,1}, true);
    nbrhd.setColumn(2, new int[]{4,0,0,1}, true);
    nbrhd.setColumn(3, new int[]{4,0,0,1}, true);
    nbrhd.setColumn(4, new int[]{0,1,2,3,5,6,7,8,8}, true);
    nbrhd.setColumn(5, new int[]{4,0,0,1}, true);
    nbrhd.setColumn(6, new int[]{4,0,0,1}, true);
    nbrhd.setColumn(7, new int[]{4,0,0,1}, true);
    nbrhd.setColumn(8, new int[]{4,0,0,1}, true);
    //  Call getConnectedComponents
    compAssignment = OogGraphToolBox.getConnectedComponents(nbrhd, n);
    // The whole star is one component, so every node gets label 0.
    assertArrayEquals(new int[]{0,0,0,0,0,0,0,0,0}, compAssignment);

    rearrangedNbrhd = new int[nbrhd.getLengthX()][];
    positions = OogGraphToolBox.rearrangeComponents(compAssignment, nbrhd.getTrimmedSparseMatrix(), rearrangedNbrhd);
    expectedNbrhd1 = new int[n][];
    expectedNbrhd1[0] = new int[]{4};
    expectedNbrhd1[1] = new int[]{4};
    expectedNbrhd1[2] = new int[]{4};
    expectedNbrhd1[3] = new int[]{4};
    expectedNbrhd1[4] = new int[]{0,1,2,3,5,6,7,8};
    expectedNbrhd1[5] = new int[]{4};
    expectedNbrhd1[6] = new int[]{4};
    expectedNbrhd1[7] = new int[]{4};
    expectedNbrhd1[8] = new int[]{4};
    WizAssert.assertArrayDeepEquals(expectedNbrhd1, rearrangedNbrhd);
    // A single block yields a one-element offset array starting at row 0.
    assertArrayEquals(new int[1], positions);

    /** test 6: graph:
     *    0 1 2 3 5 6 7 8: 4
     *    4: no neighbors
     */
    //  Initialize SparseMatrix
    nbrhd = new SparseMatrix(n, 2);
    // Node 4 has an empty column here, but it is still reached through the other columns' entries.
    nbrhd.setColumn(0, new int[]{4,0,0,1}, true);
    nbrhd.setColumn(1, new int[]{4,0,0,1}, true);
    nbrhd.setColumn(2, new int[]{4,0,0,1}, true);
    nbrhd.setColumn(3, new int[]{4,0,0,1}, true);
    nbrhd.setColumn(4, new int[]{0,0,0,0}, true);
    nbrhd.setColumn(5, new int[]{4,0,0,1}, true);
    nbrhd.setColumn(6, new int[]{4,0,0,1}, true);
    nbrhd.setColumn(7, new int[]{4,0,0,1}, true);
    nbrhd.setColumn(8, new int[]{4,0,0,1}, true);
    //  Call getConnectedComponents
    compAssignment = OogGraphToolBox.getConnectedComponents(nbrhd, n);
    // One shared label for all nine nodes shows that an entry in only one endpoint's column is
    // enough to join two nodes.
    assertArrayEquals(new int[]{7,7,7,7,7,7,7,7,7}, compAssignment);

    rearrangedNbrhd = new int[nbrhd.getLengthX()][];
    positions = OogGraphToolBox.rearrangeComponents(compAssignment, nbrhd.getTrimmedSparseMatrix(), rearrangedNbrhd);
    // The rows keep their own lists in original order, so node 4's row stays empty.
    WizAssert.assertArrayDeepEquals(new int[][]{
        {4},{4},{4},{4},{},{4},{4},{4},{4}}
    , rearrangedNbrhd);
    assertArrayEquals(new int[1], positions);

    /** test 7: graph:
     *    0: 1
     *    3: 2
     *    4: 5 8
     *    5: 4 6
     *    6: 5 7
     *    7: 6 8
     *    8: 7 4
     */
    //  Initialize SparseMatrix
    nbrhd = new SparseMatrix(n, 2);
    // Node 0 lists 1 and node 3 lists 2, but nodes 1 and 2 list nothing back. Nodes 4 to 8 form a
    // cycle.
    nbrhd.setColumn(0, new int[]{1,0,0,1}, true);
    nbrhd.setColumn(1, new int[]{0,0,0,0}, true);
    nbrhd.setColumn(2, new int[]{0,0,0,0}, true);
    nbrhd.setColumn(3, new int[]{2,0,0,1}, true);
    nbrhd.setColumn(4, new int[]{5,8,0,2}, true);
    nbrhd.setColumn(5, new int[]{4,6,0,2}, true);
    nbrhd.setColumn(6, new int[]{5,7,0,2}, true);
    nbrhd.setColumn(7, new int[]{6,8,0,2}, true);
    nbrhd.setColumn(8, new int[]{7,4,0,2}, true);
    //  Call getConnectedComponents
    compAssignment = OogGraphToolBox.getConnectedComponents(nbrhd, n);
    // Nodes 0 and 1 share label 0, nodes 2 and 3 share label 2, and the cycle nodes 4 to 8 share
    // label 3.
    int[] expectedAssign7 = new int[n];
    expectedAssign7[2] = 2;
    expectedAssign7[3] = 2;
    expectedAssign7[4] = 3;
    expectedAssign7[5] = 3;
    expectedAssign7[6] = 3;
    expectedAssign7[7] = 3;
    expectedAssign7[8] = 3;
    assertArrayEquals(expectedAssign7, compAssignment);


    rearrangedNbrhd = new int[nbrhd.getLengthX()][];
    positions = OogGraphToolBox.rearrangeComponents(compAssignment, nbrhd.getTrimmedSparseMatrix(), rearrangedNbrhd);
    // The five-node cycle comes first, and node 8's {7,4} appears as {4,7}. Nodes 0 and 1 follow
    // as {1} and {}, then nodes 2 and 3 as {} and {2}.
    WizAssert.assertArrayDeepEquals(new int[][]{
      {5,8},{4,6},{5,7},{6,8},{4, 7},{1},{},{},{2}}
    , rearrangedNbrhd);

    // Blocks of sizes 5, 2 and 2 start at rows 0, 5 and 7.
    int[] expectedPositions7 = new int[3];
    expectedPositions7[1] = 5;
    expectedPositions7[2] = 7;
    assertArrayEquals(expectedPositions7, positions);



    /** test 8: graph:
     *    0: 1 6 3
     *    1: 0 3
     *    2:
     *    3: 6
     *    4:
     *    5:
     *    6: 0 1
     *    7:
     *    8: 
     */
    //  Initialize SparseMatrix
    nbrhd = new SparseMatrix(n, 2);
    // Node 0's list {1,6,3} is not in ascending order. Node 3 reaches 6 and node 6 reaches 0 and
    // 1, so 0, 1, 3 and 6 form one component.
    nbrhd.setColumn(0, new int[]{1,6,3,3}, true);
    nbrhd.setColumn(1, new int[]{0,3,0,2}, true);
    nbrhd.setColumn(2, new int[]{0,0,0,0}, true);
    nbrhd.setColumn(3, new int[]{6,0,0,1}, true);
    nbrhd.setColumn(4, new int[]{0,0,0,0}, true);
    nbrhd.setColumn(5, new int[]{0,0,0,0}, true);
    nbrhd.setColumn(6, new int[]{0,1,0,2}, true);
    nbrhd.setColumn(7, new int[]{0,0,0,0}, true);
    nbrhd.setColumn(8, new int[]{0,0,0,0}, true);
    //  Call getConnectedComponents
    compAssignment = OogGraphToolBox.getConnectedComponents(nbrhd, n);
    // The connected group keeps label 0, and the isolated nodes 2, 4, 5, 7 and 8 are labeled 1 to
    // 5 in id order.
    int[] expectedAssign8 = new int[9];
    expectedAssign8[2] = 1;
    expectedAssign8[4] = 2;
    expectedAssign8[5] = 3;
    expectedAssign8[7] = 4;
    expectedAssign8[8] = 5;
    assertArrayEquals(expectedAssign8, compAssignment);

    rearrangedNbrhd = new int[nbrhd.getLengthX()][];
    positions = OogGraphToolBox.rearrangeComponents(compAssignment, nbrhd.getTrimmedSparseMatrix(), rearrangedNbrhd);
    // The group's rows come first, with node 0's list now in ascending order as {1,3,6}, followed
    // by five empty rows.
    WizAssert.assertArrayDeepEquals(new int[][]{
      {1,3,6},{0,3},{6},{0,1},{},{},{},{},{}}
    , rearrangedNbrhd);

    // One four-row block, then five single rows starting at rows 4 to 8.
    int[] expectedPositions8 = new int[6];
    expectedPositions8[1] = 4;
    expectedPositions8[2] = 5;
    expectedPositions8[3] = 6;
    expectedPositions8[4] = 7;
    expectedPositions8[5] = 8;
    assertArrayEquals(expectedPositions8, positions);

    /** test 9: graph:
     *    0: 1 6 3
     *    1: 0 3
     *    2:
     *    3: 6
     *    4:
     *    5: 5
     *    6: 0 1 6
     *    7:
     *    8: 
     */
    //  Initialize SparseMatrix
    nbrhd = new SparseMatrix(n, 2);
    nbrhd.setColumn(0, new int[]{1,6,3,3}, true);
    nbrhd.setColumn(1, new int[]{0,3,0,2}, true);
    nbrhd.setColumn(2, new int[]{0,0,0,0}, true);
    nbrhd.setColumn(3, new int[]{6,0,0,1}, true);
    nbrhd.setColumn(4, new int[]{0,0,0,0}, true);
    nbrhd.setColumn(5, new int[]{5,0,0,1}, true);
    // Same as test 8, plus self-loops on node 5 and node 6.
    nbrhd.setColumn(6, new int[]{0,1,6,3}, true);
    nbrhd.setColumn(7, new int[]{0,0,0,0}, true);
    nbrhd.setColumn(8, new int[]{0,0,0,0}, true);
    //  Call getConnectedComponents
    compAssignment = OogGraphToolBox.getConnectedComponents(nbrhd, n);
    // The self-loops change no label; the expected array is the same as in test 8.
    int[] expectedAssign9 = new int[9];
    expectedAssign9[2] = 1;
    expectedAssign9[4] = 2;
    expectedAssign9[5] = 3;
    expectedAssign9[7] = 4;
    expectedAssign9[8] = 5;
    assertArrayEquals(expectedAssign9, compAssignment);

    rearrangedNbrhd = new int[nbrhd.getLengthX()][];
    positions = OogGraphToolBox.rearrangeComponents(compAssignment, nbrhd.getTrimmedSparseMatrix(), rearrangedNbrhd);
    // The self-loops stay in the rows. Node 6's row becomes {0,1,6}, and node 5's row {5} sits
    // among the singleton rows.
    WizAssert.assertArrayDeepEquals(new int[][]{
      {1,3,6},{0,3},{6},{0,1,6},{},{5},{},{},{}}
    , rearrangedNbrhd);

    int[] expectedPositions9 = new int[6];
    expectedPositions9[1] = 4;
    expectedPositions9[2] = 5;
    expectedPositions9[3] = 6;
    expectedPositions9[4] = 7;
    expectedPositions9[5] = 8;
    assertArrayEquals(expectedPositions9, positions);

  }
}
