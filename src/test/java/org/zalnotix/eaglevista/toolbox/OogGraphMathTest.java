/*
 * Checks the OogGraphMath statistics against expected values stored with each loaded test graph in
 * TestGraphs, looping over graph indices and reading expected numbers by key from that graph's
 * properties. Most tests call both the graph-based overload and the count-based overload of a
 * calculation, and both must give the same value within a tolerance. A missing expected value
 * either fails the test or, for per-node and matrix results, is recorded as skipped with a shared
 * static counter. That counter is created before any test runs and prints its summary after the
 * class. The distance matrix and degree array computed in one test feed the private helper checks
 * for eccentricities, closenesses and the degree distribution, while the p-value test compares two
 * implementations on random inputs.
 */
package org.zalnotix.eaglevista.toolbox;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zalnotix.eaglevista.graph.IntGraphAccess;
import org.zalnotix.eaglevista.graph.OogGraph;
import org.zalnotix.eaglevista.graph.StringNodeFactory;
import org.zalnotix.eaglevista.test.TestCounter;
import org.zalnotix.eaglevista.test.TestGraphs;
import org.zalnotix.wiz.io.LoggingTools;
import org.zalnotix.wiz.structures.SparseMatrix.SparseMatrix;
import org.zalnotix.wiztest.WizAssert;

public class OogGraphMathTest {

    /**
     * Middle part of every skip message, placed between the graph path and the name of the missing
     * data, as in path + S + "eccentricities!".
     */
    private static final String S = " does not contain information about ";
    /**
     * Static, so every test and helper shares it; it exists only after setUpBeforeClass has run.
     */
    private static TestCounter mTestCounter;

    @BeforeClass
    public static void setUpBeforeClass() throws Exception {
        // Both the verbose level and the log verbose level are lowered to important messages only
        // before any test runs.
        LoggingTools.setVerboseLevel(LoggingTools.VerboseLevel.ImportantMessagesOnly);
        LoggingTools.setLogVerboseLevel(LoggingTools.VerboseLevel.ImportantMessagesOnly);

        //
        // Preparations
        //
        mTestCounter = new TestCounter();
    }

    @AfterClass
    public static void tearDownAfterClass() throws Exception {
        // Prints the collected skip results once, after every test in the class has run, relying
        // on mTestCounter having been set in setUpBeforeClass.
        mTestCounter.printResult();
    }

    @Test
    public void testLoadedGraphs(){
        // Starts at index 1, so the graph at index 0 is not checked here or in the three reduction
        // and conversion tests below, while the later tests start at 0.
        for(int i=1; i<TestGraphs.mN; ++i){
            String keys[] = {"#nodes","#edges","#cliques","#pe","#pn","#bubbles"};
            IntGraphAccess<?> g= TestGraphs.mGraphs.get(i);
            // keys and values are paired by position: keys[j] names the property whose stored
            // value must equal values[j], so both arrays must keep the same order and length; for
            // example "#pe" is checked against getNumberOfPowerEdges.
            int values[] = {g.getNumberOfNodes()
                    , g.getNumberOfEdges()
                    , g.getNumberOfReflexivePowerEdges()
                    , g.getNumberOfPowerEdges()
                    , g.getNumberOfPowerNodes()
                    , g.getNumberOfBubbles()};

            for( int j = 0; j < keys.length; ++j  ){
                Integer ai = TestGraphs.mProps[i].getInt( keys[j] );
                // A key missing from a graph's properties fails the test instead of being skipped,
                // unlike the per-node checks further down.
                if( ai != null){
                    Assert.assertEquals( new StringBuilder().append(TestGraphs.mPaths[i]).append(": ").append( keys[j] ).append(":").toString()
                        , ai.intValue()
                        , values[j]);
                }else
                    Assert.fail(new StringBuilder().append(TestGraphs.mPaths[i]).append(": Couldn't read expected value from graph file").toString());
            }
        }
    }

    @Test
    public void test_getLineReduction() {
        for( int i = 1; i < TestGraphs.mN; i++ ) {
            // The expected value is checked twice, once from the graph and once from its four
            // counts, so the count overload must reach the same result within 1e-7.
            Double expected = TestGraphs.mProps[i].getDouble("lineReduction");
            if( expected != null){
                Assert.assertEquals( new StringBuilder().append(TestGraphs.mPaths[i]).append(":").toString()
                        , expected.doubleValue()
                        , OogGraphMath.calcLineReduction(TestGraphs.mGraphs.get(i))
                        , 1e-7 );
                Assert.assertEquals( new StringBuilder().append(TestGraphs.mPaths[i]).append(":").toString()
                        , expected.doubleValue()
                        , OogGraphMath.calcLineReduction( TestGraphs.mGraphs.get(i).getNumberOfEdges()
                        , TestGraphs.mGraphs.get(i).getNumberOfNonPowerEdges()
                        , TestGraphs.mGraphs.get(i).getNumberOfPowerEdges()
                        , TestGraphs.mGraphs.get(i).getNumberOfPowerNodes() )
                        , 1e-7 );
            }else   // expected value NOT found!
                Assert.fail(new StringBuilder().append(TestGraphs.mPaths[i]).append(": Couldn't read expected value from graph file").toString());
        }
    }

    @Test
    public void test_getEdgeReduction() {
        for( int i = 1; i < TestGraphs.mN; i++ ) {
            // Same two-way check as the line reduction, but the count overload takes the reflexive
            // power edge count in place of the power node count.
            Double expected = TestGraphs.mProps[i].getDouble("edgeReduction");
            if( expected != null){
                Assert.assertEquals( new StringBuilder().append(TestGraphs.mPaths[i]).append(":").toString()
                        , expected.doubleValue()
                        , OogGraphMath.calcEdgeReduction(TestGraphs.mGraphs.get(i))
                        , 1e-7 );
                Assert.assertEquals( new StringBuilder().append(TestGraphs.mPaths[i]).append(":").toString()
                        , expected.doubleValue()
                        , OogGraphMath.calcEdgeReduction( TestGraphs.mGraphs.get(i).getNumberOfEdges()
                        , TestGraphs.mGraphs.get(i).getNumberOfNonPowerEdges()
                        , TestGraphs.mGraphs.get(i).getNumberOfPowerEdges()
                        , TestGraphs.mGraphs.get(i).getNumberOfReflexivePowerEdges())
                        , 1e-7 );
            }else   // expected value NOT found!
                Assert.fail(new StringBuilder().append(TestGraphs.mPaths[i]).append(": Couldn't read expected value from graph file").toString());
        }
    }

    @Test
    public void test_getConversionRate() {
        for ( int i = 1; i < TestGraphs.mN; i++ ) {
            // Conversion rate uses all five counts: edges, non-power edges, power edges, reflexive
            // power edges and power nodes.
            Double expected = TestGraphs.mProps[i].getDouble("conversionRate");
            if( expected != null){
                Assert.assertEquals( new StringBuilder().append(TestGraphs.mPaths[i]).append(":").toString()
                        , expected.doubleValue()
                        , OogGraphMath.calcConversionRate( TestGraphs.mGraphs.get(i) )
                        , 1e-7 );
                Assert.assertEquals( new StringBuilder().append(TestGraphs.mPaths[i]).append(":").toString()
                        , expected.doubleValue()
                        , OogGraphMath.calcConversionRate( TestGraphs.mGraphs.get(i).getNumberOfEdges()
                        , TestGraphs.mGraphs.get(i).getNumberOfNonPowerEdges()
                        , TestGraphs.mGraphs.get(i).getNumberOfPowerEdges()
                        , TestGraphs.mGraphs.get(i).getNumberOfReflexivePowerEdges()
                        , TestGraphs.mGraphs.get(i).getNumberOfPowerNodes() )
                        , 1e-7 );
            }else   // expected value NOT found!
                Assert.fail(new StringBuilder().append(TestGraphs.mPaths[i]).append(": Couldn't read expected value from graph file").toString());
        }
    }

    @Test
    public void test_getNestingLevel() {
        for ( int i = 0; i < TestGraphs.mN; i++ ) {
            // Depth is an integer, so it is compared exactly with no tolerance; this loop includes
            // index 0.
            Integer expected = TestGraphs.mProps[i].getInt("depth");
            if( expected != null){
                Assert.assertEquals( new StringBuilder().append(TestGraphs.mPaths[i]).append(":").toString()
                        , expected.intValue()
                    , OogGraphMath.calcNestingLevel( TestGraphs.mGraphs.get(i) ) );
            }else   // expected value NOT found!
                Assert.fail(new StringBuilder().append(TestGraphs.mPaths[i]).append(": Couldn't read expected value from graph file").toString());
        }
    }

    @Test
    public void test_getAverageDegree() {
        for ( int i = 0; i < TestGraphs.mN; i++ ) {
            Double expected = TestGraphs.mProps[i].getDouble("<degree>");
            // When no "<degree>" value is stored, the expected value is derived from #nodes and
            // #edges as 2m/n, since each edge adds to the degree of two nodes; for example 3 edges
            // over 4 nodes gives 6/4 = 1.5.
            if( expected == null){ // expected value NOT found!
                Integer inN = TestGraphs.mProps[i].getInt( "#nodes" );
                Integer inM = TestGraphs.mProps[i].getInt( "#edges" );
                if( inN != null && inM != null)
                    expected = inM.intValue() == 0
                            ? Double.valueOf(0)
                            : inM.intValue() * 2.0 / inN.intValue();
                else
                    Assert.fail(new StringBuilder().append(TestGraphs.mPaths[i]).append(": Couldn't read expected value from graph file").toString());
            }
            Assert.assertEquals( new StringBuilder().append(TestGraphs.mPaths[i]).append(":").toString()
                    , expected.doubleValue()
                    , OogGraphMath.calcAverageDegree( TestGraphs.mGraphs.get(i) )
                    , 1e-7 );
            Assert.assertEquals( new StringBuilder().append(TestGraphs.mPaths[i]).append(":").toString()
                    , expected.doubleValue()
                    , OogGraphMath.calcAverageDegree( TestGraphs.mGraphs.get(i).getNumberOfEdges()
                    , TestGraphs.mGraphs.get(i).getNumberOfNodes() )
                    , 1e-7 );
        } // for i

        // Test for graph with no edges.
        ArrayList<String> list = new ArrayList<String>();
        // Builds a single-node graph labelled H with no edges, for which the graph overload must
        // return 0; the count overload is then checked with 0 edges and 100 nodes, which must also
        // give 0.
        list.add("H");
        OogGraph<String> g = new OogGraph<>("",new SparseMatrix(10,0),list,new StringNodeFactory());
        Assert.assertEquals(0.0, OogGraphMath.calcAverageDegree(g),1e-7);
        Assert.assertEquals(0.0, OogGraphMath.calcAverageDegree(0,100),1e-7);
    }

    @Test
    public void test_calcDistanceMatrix() {
        for ( int i = 0; i < TestGraphs.mN; i++ ) {
            IntGraphAccess<String> g = TestGraphs.mGraphs.get(i);
            int nNodes = g.getNumberOfNodes();
            SparseMatrix expected = TestGraphs.mProps[i].getIntMatrixForNodes("distMatrix", g);
            // The distance matrix is computed even when no expected matrix is stored, because the
            // eccentricity and closeness helpers below reuse it for the same graph.
            SparseMatrix distMatrix = OogGraphMath.calcDistanceMatrix(g);
            if( expected == null){ // expected value NOT found!
                String testTitle = "distance matrix";
                // Each skip registers mN as the expected number of executions for its title and
                // then records the skipped graph with its message.
                mTestCounter.setExpectedNumberOfExecutions(testTitle, TestGraphs.mN);
                mTestCounter.testSkipped(
                        testTitle,new StringBuilder().append(TestGraphs.mPaths[i]).append(S).append("the distance matrix!").toString());
            }else{
                // Element 0 is cast to int[][] and element 1 to double[][], and both parts of the
                // expected and actual matrices must match deeply.
                Object obj[] = expected.getTrimmedSparseMatrixAndValues();
                Object objA[] = distMatrix.getTrimmedSparseMatrixAndValues();
                WizAssert.assertArrayDeepEquals( new StringBuilder().append(TestGraphs.mPaths[i]).append(":").toString()
                        , (int[][]) obj[0]
                        , (int[][]) objA[0] );
                WizAssert.assertArrayDeepEquals( new StringBuilder().append(TestGraphs.mPaths[i]).append(":").toString()
                                , (double[][]) obj[1]
                        , (double[][]) objA[1] );
            }
            // Both helpers run for every graph, with or without a stored distance matrix, and
            // receive the node count so they need not query the graph again.
            test_calcEccentricities( i, nNodes, distMatrix );
            test_calcClosenesses( i, nNodes , distMatrix );
         } // for i
    }

    /**
     * Test method for {@link OogGraphMath#calcEccentricities(int, SparseMatrix)} .
     */
    private void test_calcEccentricities(int pGrphIdx, int pNumberOfNodes, SparseMatrix pDistMatrix) {
        // Expected eccentricities are read per node of the graph; a missing entry is recorded as
        // skipped rather than failing.
        int expectedEccs[] = TestGraphs.mProps[pGrphIdx].getIntArrayForNodes("eccentricities", TestGraphs.mGraphs.get(pGrphIdx));
        int actualEccs[] = OogGraphMath.calcEccentricities(pNumberOfNodes, pDistMatrix);
        if( expectedEccs == null){ // expected value NOT found!
            String testTitle = "eccentricities";
            mTestCounter.setExpectedNumberOfExecutions(testTitle, TestGraphs.mN);
            mTestCounter.testSkipped(
                            testTitle,new StringBuilder().append(TestGraphs.mPaths[pGrphIdx]).append(S).append("eccentricities!").toString());
        }else{
            WizAssert.assertArrayEquals( new StringBuilder().append(TestGraphs.mPaths[pGrphIdx]).append(":").toString(), expectedEccs, actualEccs );
        }
    }

    /**
     * Test method for {@link OogGraphMath#calcClosenesses(int, SparseMatrix, Set)} .
     */
    private void test_calcClosenesses(int pGrphIdx, int pNumberOfNodes, SparseMatrix pDistMatrix ) {
        double expectedClos[] = TestGraphs.mProps[pGrphIdx].getDoubleArrayForNodes("closenesses", TestGraphs.mGraphs.get(pGrphIdx));
        Set<Integer> centroids = TestGraphs.mProps[pGrphIdx].getSetOfNodes("centroids", TestGraphs.mGraphs.get(pGrphIdx));
        // calcClosenesses fills this empty set with the centroid node indices it finds, and it is
        // then compared as a set with the stored centroids, so order does not matter.
        Set<Integer> centroidsA = new HashSet<Integer>();
        // The closeness call runs before the check for expected data, so the centroid set is
        // filled even when stored closenesses are missing.
        double actualClos [] = OogGraphMath.calcClosenesses(pNumberOfNodes, pDistMatrix, centroidsA );
        if( expectedClos == null){ // expected value NOT found!
            String testTitle = "closenesses";
            mTestCounter.setExpectedNumberOfExecutions(testTitle, TestGraphs.mN);
            mTestCounter.testSkipped(
                            testTitle,new StringBuilder().append(TestGraphs.mPaths[pGrphIdx]).append(S).append("closenesses!").toString());
        }else{
            WizAssert.assertArrayEquals( new StringBuilder().append(TestGraphs.mPaths[pGrphIdx]).append(":").toString(), expectedClos, actualClos, 1e-8 );
        }
        if( centroids == null){ // expected value NOT found!
            String testTitle = "centroids";
            mTestCounter.setExpectedNumberOfExecutions(testTitle, TestGraphs.mN);
            mTestCounter.testSkipped(
                            testTitle,new StringBuilder().append(TestGraphs.mPaths[pGrphIdx]).append(S).append("the centroids!").toString());
        }else{
            Assert.assertEquals( new StringBuilder().append(TestGraphs.mPaths[pGrphIdx]).append(":").toString(), centroids, centroidsA );
        }

        // Test again for closenesses per connected component:
        expectedClos = TestGraphs.mProps[pGrphIdx].getDoubleArrayForNodes("closenessesPerCC", TestGraphs.mGraphs.get(pGrphIdx));
        centroids = TestGraphs.mProps[pGrphIdx].getSetOfNodes("centroidsPerCC", TestGraphs.mGraphs.get(pGrphIdx));
        // A new empty set keeps the centroids from the whole-graph call from mixing with those of
        // the per-component call.
        centroidsA = new HashSet<Integer>();
        // This overload takes the graph itself with the flag true and is checked against the
        // stored per connected component closenesses and centroids.
        actualClos = OogGraphMath.calcClosenesses(TestGraphs.mGraphs.get(pGrphIdx), pDistMatrix, true, centroidsA );
        if( expectedClos == null){ // expected value NOT found!
            String testTitle = "closenesses per connected component";
            mTestCounter.setExpectedNumberOfExecutions(testTitle, TestGraphs.mN);
            mTestCounter.testSkipped(
                            testTitle,new StringBuilder().append(TestGraphs.mPaths[pGrphIdx]).append(S).append("closenesses per connected component!").toString());
        }else{
            WizAssert.assertArrayEquals( new StringBuilder().append(TestGraphs.mPaths[pGrphIdx]).append(":").toString(), expectedClos, actualClos, 1e-8 );
        }
        if( centroids == null){ // expected value NOT found!
            String testTitle = "centroids per connected component";
            mTestCounter.setExpectedNumberOfExecutions(testTitle, TestGraphs.mN);
            mTestCounter.testSkipped(
                            testTitle,new StringBuilder().append(TestGraphs.mPaths[pGrphIdx]).append(S).append("the centroids per connected component!").toString());
        }else{
            Assert.assertEquals( new StringBuilder().append(TestGraphs.mPaths[pGrphIdx]).append(":").toString(), centroids, centroidsA );
        }
    }

    /**
     * Test method for {@link OogGraphMath#calcConnectivities(IntGraphAccess)} .
     */
    @Test
    public void test_calcConnectivities() {
        for ( int i = 0; i < TestGraphs.mN; i++ ) {
            int[] expectedDegrees = TestGraphs.mProps[i].getIntArrayForNodes("degrees", TestGraphs.mGraphs.get(i));
            // The computed degrees, not the stored ones, go on to the degree distribution check,
            // so that check still runs when no stored degrees exist.
            int[] actualDegrees = OogGraphMath.calcConnectivities(TestGraphs.mGraphs.get(i));
            if( expectedDegrees == null){ // expected value NOT found!
                String testTitle = "connectivities";
                mTestCounter.setExpectedNumberOfExecutions(testTitle, TestGraphs.mN);
                mTestCounter.testSkipped(
                            testTitle,
                            new StringBuilder().append(TestGraphs.mPaths[i]).append(S).append("node degrees!").toString());
            }else
                Assert.assertArrayEquals( new StringBuilder().append(TestGraphs.mPaths[i]).append(":").toString(),
                        expectedDegrees,
                        actualDegrees);

            test_getDegreeDistribution( i, actualDegrees );

        } // for i
    }

    /**
     * Test method for {@link OogGraphMath#calcDegreeDistribution(int[])} .
     */
    private void test_getDegreeDistribution( int pGrphIdx, int[] pDegrees ) {

        // The expected degree distribution is read as a plain int array rather than per node.
        int expectedDegreeDist[] = TestGraphs.mProps[pGrphIdx].getIntArray( "degreeDist" );
        int actualdegreeDist[] = OogGraphMath.calcDegreeDistribution( pDegrees );

        if( expectedDegreeDist == null){ // expected value NOT found!
            String testTitle = "degree distribution";
            mTestCounter.setExpectedNumberOfExecutions(testTitle, TestGraphs.mN);
            mTestCounter.testSkipped(
                            testTitle,new StringBuilder().append(TestGraphs.mPaths[pGrphIdx]).append(S).append("the degree distribution!").toString());
        }else
            Assert.assertArrayEquals( new StringBuilder().append(TestGraphs.mPaths[pGrphIdx]).append(":").toString(),
                               expectedDegreeDist,
                               actualdegreeDist);
    }

     /**
     * Test method for {@link OogGraphMath#calcClusteringCoefficients(IntGraphAccess)} .
     */
    @Test
    public void test_calcClusteringCoefficients() {
        for ( int i = 0; i < TestGraphs.mN; i++ ) {
            // Coefficients are compared per node with tolerance 1e-8, tighter than the 1e-7 used
            // for the scalar measures.
            double expected[] = TestGraphs.mProps[i].getDoubleArrayForNodes("clusteringCoefficients", TestGraphs.mGraphs.get(i));
            double actual[] = OogGraphMath.calcClusteringCoefficients(TestGraphs.mGraphs.get(i));
            if( expected == null){ // expected value NOT found!
                String testTitle = "clustering coefficients";
                mTestCounter.setExpectedNumberOfExecutions(testTitle, TestGraphs.mN);
                mTestCounter.testSkipped(
                            testTitle,
                                new StringBuilder().append(TestGraphs.mPaths[i]).append(S).append("clustering coefficients!").toString());
            }else
                WizAssert.assertArrayEquals( new StringBuilder().append(TestGraphs.mPaths[i]).append(":").toString(),
                        expected,
                        actual,
                        1e-8);

        } // for i
    }

    /**
     * Test method for {@link OogGraphMath#calcPValue(int, int, int, int)} .
     */
    @Test
    public void test_calcPValue() {
        double vA, vB;
        // tA and tB add up the milliseconds spent in each p-value implementation and nTests counts
        // the calls; none of them is reset between values of n, so each log line shows running
        // totals.
        long tA = 0, tB = 0;
        int nTests = 0;
        Random r = new Random();
        // n begins at 10 and is multiplied by a random factor from 2 to 9 until it exceeds 1000;
        // for example 10, then 40, then 280, then 2520 ends the loop with three sizes tested.
        for( int n = 10; n <= 1e3; n *= r.nextInt(8)+2 ){
            // The step is 1 plus a random value below n/10; n is at least 10, so the bound passed
            // to nextInt is at least 1. For n = 10, nextInt(1) is always 0, so h and u take every
            // value from 1 to 10.
            for( int h = 1; h <= n; h += r.nextInt(n / 10) + 1) {
            for( int u = 1; u <= n; u += r.nextInt(n / 10) + 1) {
                int min = Math.min(h, u);
                // v runs from 0 up to the smaller of h and u; the step bound is min/10 but never
                // below 1, so when min is under 20 the step is 1 and every v is tried.
                int inc = r.nextInt(Math.max((int) (min / 10.), 1)) + 1;

                for (int v = 0; v <= min; v += inc) {

                    long t0 = System.currentTimeMillis();
                    // Each input goes to calcPValue and calcPValueExternally with separate timing,
                    // and both results must agree within 1e-6; the failure message names n, h, u
                    // and v.
                    vA = OogGraphMath.calcPValue(n, h, u, v);
                    tA += System.currentTimeMillis() - t0;
                    t0 = System.currentTimeMillis();
                    vB = OogGraphMath.calcPValueExternally(n, h, u, v);
                    tB += System.currentTimeMillis() - t0;
                    nTests++;

                    Assert.assertEquals("(" + n + "," + h + "," + u + "," + v + "): ", vA, vB, 1e-6);
                    // A new random step is drawn after each v, so the spacing between tested v
                    // values varies within one h, u pair.
                    inc = r.nextInt(Math.max((int) (min / 10.), 1)) + 1;
                } // for v
            } // for u
            } // for h
            // After each n, logs the size, the running test count, both accumulated times and
            // their ratio tA/tB.
            LoggingTools.P("World size:", n, "#tests:", nTests, "accumulated time [ms]:", tA, tB, (double) tA/tB);
        } // for n
    }

}
// end of file
