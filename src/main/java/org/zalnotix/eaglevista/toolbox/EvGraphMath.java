package org.zalnotix.eaglevista.toolbox;

import DistLib.hypergeometric;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javolution.util.FastMap;

import org.zalnotix.eaglevista.attributes.Attributes;
import org.zalnotix.eaglevista.graph.SimpleEdge;
import org.zalnotix.eaglevista.graph.SimpleGraph;
import org.zalnotix.eaglevista.graph.SimplePowerGraph;
import org.zalnotix.wiz.structures.DoubleMap;
import org.zalnotix.wiz.structures.IntegerMap;
import org.zalnotix.wiz.structures.IntegerMapMap;
import org.zalnotix.wiz.structures.MapMap;
import org.zalnotix.wiz.structures.SetMap;
import org.zalnotix.wiz.structures.WizDoubleMap;
import org.zalnotix.wiz.structures.WizIntegerMap;
import org.zalnotix.wiz.structures.WizIntegerMapMap;
import org.zalnotix.wiz.structures.WizKeyValue;
import org.zalnotix.wiz.structures.WizMap;
import org.zalnotix.wiz.structures.WizMapMap;
import org.zalnotix.wiz.structures.WizSet;

/**
 * This class provides mathematical methods on simple graphs.
 */
public class EvGraphMath < NT, ET extends SimpleEdge < NT >>
{
   /*--------------------------------------------------------------
    * Instance variables
    */

   private SimpleGraph< NT, ET >          mGraph;
   private SetMap< NT, NT >               mNeighborhood;
   private IntegerMapMap< NT, NT >        mDistanceMatrix;
   private Map< Set< NT >, Set< ET >>     mComponents;
   private Set< NT >                      mSingleNodes;

   /*==============================================================
    * Static methods
    */

   public static <NT, ET extends SimpleEdge<NT>> double getLineReduction ( SimplePowerGraph<NT,ET> pGraph ) {
      // Determine the necessary number of lines in the expressed
      // graph
      int numOfLinesInUnderlyingGraph = pGraph.getEdges().size();
      int numOfLinesInPowerGraph = pGraph.getPowerNodes().size() +
            pGraph.getPowerEdges().size() + pGraph.getNonPowerEdges().size();
      
      // This is the fraction of lines saved. Example: 10 edges against 3 power nodes + 2 power
      // edges + 1 non-power edge gives 1 − 6/10 = 0.4. A graph with no edges makes this −∞ or NaN.
      return 1. - (double)numOfLinesInPowerGraph/numOfLinesInUnderlyingGraph;
   }
   
   public static <NT, ET extends SimpleEdge< NT >> int getNestingLevel ( SimplePowerGraph< NT, ET > pGraph ) {
      
      Map<NT,Integer> depthMap = new WizMap< NT, Integer >();
      Set<NT> relevantNodes = new WizSet< NT >( pGraph.getPowerNodes() );
      relevantNodes.addAll( pGraph.getCliques() );

      for( NT n : relevantNodes ) {
         Integer d = depthMap.get( n );
         if( d != null ) continue;
         d = 1;
         // Depths count upward. The starting node gets 1 and each power node or clique on its
         // parent chain gets one more, so a node ends with the length of the longest nested chain
         // below it. Other ancestors are passed without counting.
         for( NT curNode = n; curNode != null; curNode = pGraph.getParent( curNode ) ) {
            
            Integer readDepth = depthMap.get( curNode );
            // A recorded depth at least as large means a longer chain has already raised this
            // ancestor and all above it, so the walk stops. Example: nesting A ⊂ B ⊂ C visited in
            // the order C, B, A stores C=1, then C=2, then B=2 and C=3, so the result is 3.
            if( readDepth != null && readDepth >= d ) {
               break;
            }
            else {
               if( relevantNodes.contains( curNode ) )
                     depthMap.put( curNode, d++ );
            }
         }
      }
      
      // This stays 0 when there are no power nodes or cliques.
      int max = 0;
      for( NT n : depthMap.keySet() )
         max = Math.max( max, depthMap.get( n ) );
      
      return max;
   }

   
   public static < NT >
   Map< String, Double >
   getBestPValue(
         int pSizeOfWorld, int pSizeOfCluster,
         IntegerMap< String > pLokalFreqMap, IntegerMap< String > pGlobalFreqMap ) {

      String attr = "";
      double pvalue = Double.POSITIVE_INFINITY;
      for( String attribute : pLokalFreqMap.keySet() ) {
         Integer nLokal = pLokalFreqMap.get( attribute );
         Integer nGlobal = pGlobalFreqMap.get( attribute );
         if( nGlobal != null ) {
            double pv = calcPValue(
               pSizeOfWorld, nGlobal, pSizeOfCluster, nLokal );
            // The smallest p-value wins, and ties keep the first in iteration order. Local
            // attributes missing from the global map are skipped, and if none remain the returned
            // map is empty.
            if( pv < pvalue ) {
               pvalue = pv;
               attr = attribute;
            }
         }
      }

      Map< String, Double > ret = new FastMap< String, Double >();
      if( attr.length() > 0 )
         ret.put( attr, pvalue );
      return ret;
   }
   

   public static < NT >
   Map< String, Double >
   getPValueOfMostFrequentAttribute(
         int pSizeOfWorld, int pSizeOfCluster,
         IntegerMap< String > pLokalFreqMap, IntegerMap< String > pGlobalFreqMap ) {

      Map< String, Double > ret = new FastMap< String, Double >();

      String mostFreqAttr = getMostFrequentAttribute( pLokalFreqMap );

      if( mostFreqAttr != null ) {
         Integer nLokal = pLokalFreqMap.get( mostFreqAttr );
         Integer nGlobal = pGlobalFreqMap.get( mostFreqAttr );
         if( nGlobal != null ) {
            ret.put( mostFreqAttr,
               calcPValue( pSizeOfWorld, nGlobal, pSizeOfCluster, nLokal ) );
         }
      }
      
      return ret;
   }

   
   public static < NT >
   double
   getPValue(
         String pAttribute,
         int pSizeOfWorld, int pSizeOfCluster,
         IntegerMap< String > pLokalFreqMap, IntegerMap< String > pGlobalFreqMap ) {

      if( pAttribute != null ) {
         Integer nLokal = pLokalFreqMap.get( pAttribute );
         Integer nGlobal = pGlobalFreqMap.get( pAttribute );
         if( nGlobal != null && nLokal != null )
            return calcPValue(
                  pSizeOfWorld, nGlobal, pSizeOfCluster, nLokal );
      }
      // −1 marks that no p-value could be computed, so callers must test for it.
      return -1.;
   }


   @SuppressWarnings("unchecked")
   public static < NT, ET extends SimpleEdge <NT> >
   MapMap< NT, String, Double >
   getPValues( SimplePowerGraph< NT, ET > pPowerGraph,
               Attributes< String, String > pAttributes,
               int pMinBubbleSize ) {

      MapMap< NT, String, Double > pValues
      = new WizMapMap< NT, String, Double >();
      
      IntegerMap< String > globalAttrFreqMap = null;

      for( NT pn : pPowerGraph.getPowerNodes() ) {
         
         Set< NT > leafs = pPowerGraph.getLeafDescendants( pn );

         // Power nodes with fewer leaves than pMinBubbleSize are skipped.
         if( leafs.size() < pMinBubbleSize ) continue;
         
         // Get global attribute frequencies of the graph if the first
         // time...
         if( globalAttrFreqMap == null ) {
            // Global frequencies are computed once, and only if some power node qualifies.
            globalAttrFreqMap = getAttributeFrequencies(
               pPowerGraph.getNodes(), pAttributes );
         }

         // Get local frequencies of the nodes representing the
         // cluster
         IntegerMap< String > localAttrFreqMap = getAttributeFrequencies(
            leafs, pAttributes );

         String mostFreqAttr = getMostFrequentAttribute( localAttrFreqMap );

         // Clusters without attribute values are skipped. For the rest, the attribute's global
         // count is unboxed below and throws NullPointerException if it is absent. The world size
         // is every node of the power graph.
         if( mostFreqAttr == null )
            continue;

         // p-value of the most frequent attribute in the cluster
         double pvalue = calcPValue( pPowerGraph.getNodes().size(),
            globalAttrFreqMap.get( mostFreqAttr ),
            leafs.size(), localAttrFreqMap.get( mostFreqAttr ) );

         pValues.put( pn, mostFreqAttr, pvalue );
      }

      return pValues;
   }

   
   public static <NT> IntegerMap<String> getAttributeFrequencies(
         Set<NT> pNodes, Attributes<String,String> pAttributes ) {
      
      IntegerMap<String> freq = new WizIntegerMap< String >();
      
      for( NT n : pNodes ) {
         // Attributes are looked up by the node's toString(). Values under all attribute keys go
         // into one count, so the same value under two keys counts twice.
         String nStr = n.toString();
         Set<String> sndLvlKS
         = pAttributes.getAttributesMap().keySet( nStr );
         for( String s : sndLvlKS ) {
            for( String v : pAttributes.getAttributesMap().get( nStr, s ) ) {
               freq.inc( v );
            }
         }
      }

      return freq;
   }
   
   
   public static String getMostFrequentAttribute(
         IntegerMap< String > pAttributeFrequencyMap ) {
      
      String ret = null;

      int f = 0;
      for( String s : pAttributeFrequencyMap.keySet() ) {
         // The strict > keeps the first of tied counts in iteration order. The result is null when
         // the map is empty or holds no positive count.
         if( pAttributeFrequencyMap.get( s ) > f ) {
            f = pAttributeFrequencyMap.get( s );
            ret = s;
         }
      }

      return ret;
   }


   /**
    * Sums the hypergeometric densities from k up to min(R, n).
    */
   public static final double calcPValueExternally( int pG, int pN, int pC, int pK ) {
      int R = pN;
      int B = pG - pN;
      int n = pC;
      int k = pK;

      // R counts marked nodes, B unmarked nodes and n the nodes drawn. The loop sums P(X = kk) for
      // kk from k up to min(R, n), which is the upper tail P(X ≥ k). Clamping k means a count
      // above min(R, n) still yields one term.
      if( k > R )
         k = R;

      if( k > n )
         k = n;

      double ZW = 0;

      double min = Math.min(R,n);
      for( double kk=k; kk <= min; kk++ ) {
         ZW += hypergeometric.density( kk, R, B, n );
      }
      
      return ZW;
   }


   /**
    * p-value for finding pK marked nodes in a cluster of size pC when pN of
    * the pG nodes are marked.
    */
   public static double calcPValue( int pG, int pN, int pC, int pK ) {
       // The result is the upper tail P(X ≥ pK), computed as 1 minus the terms for i = 0..pK−1. pK
       // = 0 returns exactly 1, and the example above with pK=1 gives 5/6. pG is the world size,
       // pN the marked nodes in the world, pC the cluster size and pK the marked nodes in the
       // cluster.
       double zw = 1.;
       for( int i=0; i < pK; i++ ) {
          double zzw = 1.;

          for( double j=0; j < pN; j++ ) {
             // This builds P(X = i) for the hypergeometric count X as a product of per-step ratios
             // C(pC,i)·C(pG−pC,pN−i)/C(pG,pN), so no whole binomial coefficient is ever formed and
             // large worlds do not overflow. Example with pG=4, pN=2, pC=2, i=0: step 0 gives
             // 1·2/4 and step 1 gives 1·0.5/1.5, so the product is 1/6.
             zzw *= ( binom( pC, i, j ) * binom( pG - pC, pN - i, j ) ) / binom( pG, pN, j );
          }
       
          zw -= zzw;
       }
       return zw;
   }

   
   /**
    * One factor of a binomial coefficient, or 1 once pStep reaches pK.
    */
   private static double binom( double pN, double pK, double pStep ) {
      // This is factor pStep of C(pN,pK) = Π (pN − j)/(j + 1) over j < pK. Steps at or beyond pK,
      // and any negative pK, contribute 1, so one shared loop bound can serve coefficients with
      // different pK.
      return pStep >= pK || pK < 0  ? 1. : ( pN - pStep ) / ( pStep + 1. );
   }


   public static <NT, ET extends SimpleEdge <NT>>
   IntegerMapMap< NT, NT > calcDistanceMatrix( SimpleGraph < NT, ET > pGraph ) {
      return calcDistanceMatrix( pGraph, null );
   }

   /**
    * Calculates the distance matrix, i.e. a matrix whose entries are the
    * distances of any two nodes. If two nodes are separated,  the distance
    * is infinite and is represented here by an absent map entry in the
    * returned matrix. This method calculates the matrix via a
    * modified BFS.
    * 
    * @param pGraph
    *           the regarded graph
    * @param pNeighborship
    *           the neighborhood of the nodes, or null to compute it
    * @return the distance matrix
    */
   public static <NT, ET extends SimpleEdge <NT>>
   IntegerMapMap< NT, NT > calcDistanceMatrix(
         SimpleGraph< NT, ET > pGraph, SetMap<NT,NT> pNeighborship ) {

      IntegerMapMap< NT, NT > nodenodedistances = new WizIntegerMapMap< NT, NT >();

      // The progress text goes to standard output without a line break until the matching "DONE".
      System.out.print( "<II> Computing node node distances (" + pGraph.getSource() + ") ... " );

      // With fewer than two nodes the matrix is empty, so even a node's distance to itself is
      // absent. With two or more nodes every row holds its own node at 0.
      if( pGraph.getNodes().size() < 2 )
         return nodenodedistances;

      if( pNeighborship == null ) {
         pNeighborship = EvGraphToolBox.getNeighborhood( pGraph );
      }

      // breadth first search of each node
      for( NT curNode : pGraph.getNodes() ) {
         // holds distances of node and all remaining nodes
         IntegerMap< NT > nodeDistMap = new WizIntegerMap< NT >();
         nodeDistMap.put( curNode, 0 );

         // all nodes except curNode
         Set<NT> unvisitedNodes = new WizSet< NT >();
         unvisitedNodes.addAll( pGraph.getNodes() );
         unvisitedNodes.remove( curNode );

         // create buffer for expanding neighbors of curNode
         // vector is used for easy sorting
         Vector< WizKeyValue< NT, Integer > > buffer =
            new Vector< WizKeyValue< NT, Integer > >();

         // initialize buffer for expanding neighbors of curNode
         Set<NT> neighbors = pNeighborship.get( curNode );
         if( neighbors != null ) for( NT neighbor : neighbors ) {
            nodeDistMap.put( neighbor, 1 );
            buffer.add( new WizKeyValue< NT, Integer >( neighbor, 1 ) );
         }

         // iterate nodes in buffer
         while( !buffer.isEmpty() ) {
            Collections.sort( buffer );

            // get key value storing node with smallest distance in buffer
            WizKeyValue< NT, Integer > curKV = buffer.firstElement();
            // remove this node from buffer
            buffer.remove( curKV );
            unvisitedNodes.remove( curKV.getKey() );

            // calculate distance for each neighbor of curNode
            for( NT neighbor : pNeighborship.get( curKV.getKey() ) ) {
               int newDia = curKV.getValue() + 1;
               Integer oldDia = nodeDistMap.get( neighbor );

               // Only a strictly shorter distance is stored and queued, which lets the search end.
               // The start node is fixed at 0 and so is never entered again.
               if( !(oldDia != null && newDia >= oldDia) ) {
                  int i;

                  nodeDistMap.put( neighbor, newDia );

                  i = buffer.indexOf( new WizKeyValue< NT, Integer >( neighbor ) );
                  if( i >= 0 ) {
                     buffer.get( i ).setValue( newDia );
                  }
                  else {
                     buffer.add( new WizKeyValue< NT, Integer >( neighbor, newDia ) );
                  }
               }
            }
         }

         // nodes never reached have no connection to curNode and therefore
         // dist = infinity (not stored)

         // save calculated distances (node - node)
         nodenodedistances.put( curNode, nodeDistMap );
      }

      System.out.println( "DONE" );

      return nodenodedistances;
   }


   public static <NT, ET extends SimpleEdge <NT>>
   double getAverageDegree( SimpleGraph< NT, ET > pGraph ) {
      int numNodes = pGraph.getNodes().size();
      int numEdges = pGraph.getEdges().size();
      
      // Each edge adds to two degrees, so 3 edges on 4 nodes give 1.5. An empty graph gives 0.
      return numNodes == 0 || numEdges == 0 ? 0. : (double)(2*numEdges)/numNodes;
   }
   
   
   public static double getAverageDegree( int pNumberOfEdges, int pNumberOfNodes ) {
      return pNumberOfNodes == 0 || pNumberOfEdges == 0 ?
            0. : (double)2.* pNumberOfEdges / pNumberOfNodes;
   }
   
   
   public static double getEdgeReduction( int pNumberOfEdgesBefore, int pNumberOfEdges, int pNumberOfCliques ) {
      // Example: 20 edges before, 8 after and 2 cliques give 1 − 10/20 = 0.5.
      return 1. - (double)(pNumberOfEdges + pNumberOfCliques)/pNumberOfEdgesBefore;
   }
   
   
   public static double getConversionRate( int pNumberOfEdgesBefore, int pNumberOfEdges, int pNumberOfPowerNodes ) {
      // Example: 20 edges before, 8 after and 4 power nodes give 3 edges removed per power node.
      return (double)(pNumberOfEdgesBefore - pNumberOfEdges)/pNumberOfPowerNodes;
   }
   
   
   public static double getPowerGraphIndex( double pEdgeReduction, double pAverageDegree ) {
      // Example: a reduction of 0.5 and a degree of 4 give −0.693 + 0.924 ≈ 0.231. A reduction of
      // 0 gives −∞, and a negative one gives NaN.
      return Math.log( pEdgeReduction ) + (2./3.)*Math.log( pAverageDegree );
   }


   /**
    * Calculates how many edges are attached to each node.
    *
    * @param pGraph the graph
    * @return a {@link IntegerMap} which maps each node to the number of adjacent edges.
    */
   public static <NT, ET extends SimpleEdge < NT >> IntegerMap<NT>
   calcConnectivities( SimpleGraph<NT,ET> pGraph ) {
      return calcConnectivities( pGraph.getEdges() );
   }
   
   public static <NT, ET extends SimpleEdge < NT >> IntegerMap< NT >
   calcConnectivities( Set< ET > pEdges ) {
      IntegerMap< NT > connectivities = new WizIntegerMap< NT >();
      for( SimpleEdge<NT> e : pEdges ) {
         // A self-loop adds 2 to its node. Nodes without edges get no entry.
         connectivities.inc( e.getSource() );
         connectivities.inc( e.getTarget() );
      }
      
      return connectivities;
   }


   /**
    * Calculates the power law exponent of the degree distribution.
    *
    * @param pGraph
    * @param outDegreeDistr
    *           gets filled with the degree distribution, or null
    */
   public static <NT, ET extends SimpleEdge < NT >> double calcConnectivityStatistics(
         SimpleGraph< NT, ET > pGraph, IntegerMap< Integer > outDegreeDistr ) {
      return calcConnectivityStatistics( pGraph.getEdges(), outDegreeDistr );
   }
   
   
   public static <NT, ET extends SimpleEdge < NT >> double calcConnectivityStatistics(
         Set< ET > pEdges, IntegerMap< Integer > outDegreeDistr ) {

      if( outDegreeDistr == null ) {
         outDegreeDistr = new WizIntegerMap< Integer >();
      }
      else {
         // A supplied map is cleared first, so its earlier contents are lost.
         outDegreeDistr.clear();
      }

      IntegerMap< NT > connectivities = calcConnectivities( pEdges );
      for( NT curNode : connectivities.keySet() ) {
         outDegreeDistr.inc( connectivities.get( curNode ) );
      }

      /*
       * Calculate the power law exponent alpha. Calculate this from the
       * log-log-relation through linear regression.
       */
      // remap values to logarithmic scale
      DoubleMap< Double > lLogConnectivity = new WizDoubleMap< Double >();
      for( int lK : outDegreeDistr.keySet() ) {
         // ignore values which cannot be processed in logarithmic space
         if( lK == 0 || outDegreeDistr.get( lK ) == 0 ) continue;
         // Zero degrees and zero counts are skipped because their logarithm is −∞.
         lLogConnectivity.put( Math.log( lK ), Math.log( outDegreeDistr.get( lK ) ) );
      }

      // initialize sums
      double lSigmaX = 0, lSigmaY = 0, lSigmaX2 = 0, lSigmaY2 = 0, lSigmaXY = 0;
      double lN = lLogConnectivity.size();

      // linear regression
      for( double lLogK : lLogConnectivity.keySet() ) {
         double lLogNK = lLogConnectivity.get( lLogK );

         lSigmaX += lLogK;
         lSigmaY += lLogNK;
         lSigmaX2 += lLogK * lLogK;
         lSigmaY2 += lLogNK * lLogNK;
         lSigmaXY += lLogK * lLogNK;
      }

      // This is the least-squares slope of log count over log degree, and the exponent is its
      // negation. Example: 8 nodes of degree 1 and 2 of degree 2 give the points (0, 2.079) and
      // (0.693, 0.693), a slope of −2 and an exponent of 2. With fewer than two distinct degrees
      // both numerator and denominator are 0, so the result is NaN.
      double b = (lN * lSigmaXY - lSigmaX * lSigmaY) / (lN * lSigmaX2 - Math.pow( lSigmaX, 2 ));

      double lPowerLawExponent = -b;

      return lPowerLawExponent;
   }


   public static < NT, ET extends SimpleEdge < NT>> DoubleMap< NT >
   calcClusteringCoefficient( SimpleGraph< NT, ET > pGraph ) {
      return calcClusteringCoefficient( pGraph, null );
   }
   
   
   public static < NT, ET extends SimpleEdge < NT>> DoubleMap< NT >
   calcClusteringCoefficient( SimpleGraph< NT, ET > pGraph, SetMap< NT, NT > pNeighborhood ) {
      if( pNeighborhood == null )
         pNeighborhood = EvGraphToolBox.getNeighborhood( pGraph );
      return calcClusteringCoefficient( pGraph.getNodes(), pNeighborhood );
   }
   

   /**
    * Calculates the <i>clustering coefficient</i> for the
    * nodes in a graph. This method does not just return a single value for the
    * coefficient but a {@link DoubleMap} storing the clustering coefficient for
    * each node. Note that coefficients differ between nodes.
    */
   public static < NT, ET extends SimpleEdge < NT>> DoubleMap< NT >
   calcClusteringCoefficient( Set< NT > pNodes, SetMap< NT, NT > pNeighborhood ) {

      DoubleMap< NT > res = new WizDoubleMap< NT >();
      Set< NT > pTreatedNodes  = new WizSet< NT >();

      // treat each pair of neighbors only once
      for( NT node : pNodes ) {
         // Marking the node before its neighbors are scanned also skips a self-loop entry.
         pTreatedNodes.add( node );

         Set< NT > neighbors = pNeighborhood.get( node );

         if( neighbors == null ) continue;

         // count number of connections of neighbors to each node
         for( NT neighbor : neighbors ) {

            // A neighbor that comes earlier in pNodes has already handled this pair, so each pair
            // (node, neighbor) is counted only once.
            if( pTreatedNodes.contains( neighbor ) ) continue;

            Set< NT > neighborsOfNeighbor = pNeighborhood.get( neighbor );
            // TODO sort neighborsOfNeighbor and neighbors and use more efficient algorithm
            for( NT curNeighborOfNeighbor : neighborsOfNeighbor ) {
               // iterate over each neighbor of neighbor if it points to node then n(node) is connected to n(neighbor)
               if( neighbors.contains( curNeighborOfNeighbor ) ) {
                  // Every common neighbor adds 1 to both ends of the pair. A triangle therefore
                  // adds 2 to each of its three corners, which matches 2T in 2T/(k(k−1)).
                  res.inc( node );
                  res.inc( neighbor );
               }
            }

         }
      }

      // construct fraction
      for( NT node : res.keySet() ) {
         // Only nodes on at least one triangle are in res; all other nodes get no entry rather
         // than 0. Example: in a triangle each corner has degree 2, so 2/(2·1) = 1.
         int n = pNeighborhood.get( node ).size();
         res.div( node, n * (n - 1) );
      }

      return res;
   }


   /**
    * Calculates the <i>eccentricity</i> for the nodes, to be derived from the
    * distance matrix.
    * 
    * @param pGraph
    *           the graph for which eccentricities are measured
    * @param pDistanceMatrix
    *           the calculated distance matrix, see
    *           {@link #calcDistanceMatrix(SimpleGraph, SetMap)}
    * @return a {@link IntegerMap} storing the eccentricity for each node
    */
   public static < NT, ET extends SimpleEdge < NT>> IntegerMap < NT >
   calcEccentricities( SimpleGraph< NT, ET > pGraph,
         IntegerMapMap< NT, NT > pDistanceMatrix ) {
      return calcEccentricities( pGraph.getNodes(), pDistanceMatrix );
   }
   
   
   public static < NT, ET extends SimpleEdge < NT>> IntegerMap < NT >
   calcEccentricities( Set< NT > pNodes, IntegerMapMap< NT, NT > pDistanceMatrix ) {

      IntegerMap< NT > res = new WizIntegerMap< NT >();

      try {
         for( NT curNode : pNodes ) {
            IntegerMap< NT > distMap = pDistanceMatrix.get( curNode );
            // largest distance of curNode to any reachable node
            TreeSet<Integer> sortedDists = new TreeSet< Integer >( distMap.values() );
            // The row contains the node itself at 0 and leaves out unreachable nodes. So
            // eccentricity is measured within the component, and an isolated node gets 0.
            int curEcc = sortedDists.last();

            res.put( curNode, curEcc );
         }
      }
      catch( NullPointerException e ) {
         // Nodes handled before the missing row keep their values, and the rest are absent.
         System.out.println( "<EE> The distance matrix is incomplete!" );
      }

      return res;
   }


   /**
    * Calculates nodes' <i>closenesses</i>.
    * 
    * @param pGraph
    *           the graph whose nodes' closenesses are measured
    * @param pDistanceMatrix
    *           the calculated distance matrix, see
    *           {@link #calcDistanceMatrix(SimpleGraph, SetMap)}
    * @param outCentroids
    *           a set which gets filled with the nodes of maximal closeness or null
    */
   public static < NT, ET extends SimpleEdge < NT>> DoubleMap< NT >
   calcClosenesses( SimpleGraph< NT, ET > pGraph,
         IntegerMapMap< NT, NT > pDistanceMatrix, Set< NT > outCentroids ) {
      return calcClosenesses( pGraph.getNodes(), pDistanceMatrix, outCentroids );
   }
   
   
   public static < NT, ET extends SimpleEdge < NT>> DoubleMap< NT >
   calcClosenesses( Set< NT > pNodes,
         IntegerMapMap< NT, NT > pDistanceMatrix, Set< NT > outCentroids ) {

      DoubleMap< NT > res = new WizDoubleMap< NT >();
      double maxClo = Double.NEGATIVE_INFINITY;

      int numberOfNodes = pNodes.size();
      // Closeness is 1 − sum·2/(N(N−1)) over the node's distances. Example: for the path a–b–c,
      // N=3 and the factor is 1/3; b sums 2 and gets 1/3, while a sums 3 and gets 0. Unreachable
      // nodes add nothing to the sum.
      double normalizeCoefficient = (2.0 / (numberOfNodes - 1)) / numberOfNodes;

      try {

         for( NT curNode : pNodes ) {

            IntegerMap< NT > distMap = pDistanceMatrix.get( curNode );
            // sum over all nodes' distances to curNode
            Integer[] distsList = distMap.values().toArray( new Integer[distMap.size()] );
            double sum = 0;
            for( int i = 0; i < distsList.length; i++ )
               sum += distsList[i];

            double curClo = 1 - (sum * normalizeCoefficient);

            // remember nodes whose closeness is maximal
            if( outCentroids != null ) {
               // if a bigger closeness is found then reset list
               if( curClo > maxClo ) {
                  // Ties are kept. A larger closeness empties outCentroids, and every node equal
                  // to the maximum is added. Because the first node clears the set, it keeps its
                  // old contents when pNodes is empty.
                  maxClo = curClo;
                  outCentroids.clear();
               }
               // add curNode if closeness matches max value
               if( curClo >= maxClo )
                  outCentroids.add( curNode );
            }
            
            res.put( curNode, curClo );
         }
         return res;
      }
      catch( NullPointerException e ) {
         // A missing row ends the loop, and the map then holds only the nodes handled before it.
         System.out.println( "<EE> The distance matrix is incomplete!" );
      }

      return res;
   }


   /**
    * The neighborhood, distance matrix and components are built on first use and never refreshed.
    * A graph changed afterwards needs a new EvGraphMath.
    */
   public EvGraphMath( SimpleGraph< NT, ET > pGraph ) {
      mGraph = pGraph;
      mSingleNodes = new WizSet< NT >();
   }


   public Set< NT > getInducedGraph( Set< NT > pNodes ) {
      
      // The induced graph ...
      Set< NT > res = new WizSet< NT >();
      
      if( mDistanceMatrix == null )
         updateDistanceMatrix();
      if( mComponents == null )
         updateComponents();
      
      Set< NT > nodeSet2 = new WizSet< NT >();
      // Each node is paired only with those before it, so every unordered pair is handled once. A
      // single input node yields an empty set.
      for( NT n1 : pNodes ) {
         for( NT n2 : nodeSet2 ) {
            
            Integer d = mDistanceMatrix.get( n1, n2 );
            
            // if there is no path between these two nodes go on
            if( d == null )
               continue;
            else for( Set< NT > comp: mComponents.keySet() ) {
               if( comp.contains( n1 ) )
                  for( NT n3 : comp ) {
                     // n3 lies on a shortest n1–n2 path exactly when the two legs add up to d. n1
                     // and n2 themselves pass because their own distance is 0. Only n1's component
                     // is searched.
                     if( mDistanceMatrix.get( n1, n3 ) + mDistanceMatrix.get( n3, n2 ) == d )
                        res.add(  n3 );
                  }
            }
         }
         nodeSet2.add( n1 );
      }

      return res;
   }
   
   
   public SimpleGraph< NT, ET > getGraph() {
      return mGraph;
   }
   
   
   public Map< Set< NT >, Set< ET > > getComponents() {
      if( mComponents == null )
         updateComponents();
      return Collections.unmodifiableMap( mComponents );
   }
   
   
   public Set< NT > getSingleNodes() {
      if( mComponents == null )
         updateComponents();
      return Collections.unmodifiableSet( mSingleNodes );
   }
   
   
   public IntegerMap< NT > calcConnectivities() {
      return calcConnectivities( mGraph );
   }
   
   
   public DoubleMap< NT > calcClusteringCoefficient() {
      if( mNeighborhood == null )
         updateNeighborhood();
      return calcClusteringCoefficient( mGraph, mNeighborhood );
   }
   
   
   public IntegerMap< NT > calcEccentricities() {
      if( mDistanceMatrix == null )
         updateDistanceMatrix();
      return calcEccentricities( mGraph, mDistanceMatrix );
   }
   
   
   /**
    * Calculates the closeness index for the nodes.
    */
   public DoubleMap< NT >
   calcClosenesses( Set< NT > outCentroids, boolean pCompsSeparate ) {
      
      if( mDistanceMatrix == null )
         updateDistanceMatrix();
      
      if( pCompsSeparate ) {
         if( mComponents == null )
            updateComponents();
         
         DoubleMap< NT > cloMap = new WizDoubleMap< NT >();
         for( Set<NT> nodes: mComponents.keySet() ) {
            // Each component is normalized by its own size, and outCentroids is not filled in this
            // mode. Only nodes inside the component sets get a value.
            cloMap.putAll( calcClosenesses( nodes, mDistanceMatrix, null ) );
         }
         return cloMap;
      }

      return calcClosenesses( mGraph, mDistanceMatrix, outCentroids );
   }


   private void updateComponents() {
      mSingleNodes = new WizSet< NT >();
      // getComponents fills the fresh mSingleNodes set, which getSingleNodes returns as a
      // read-only view.
      mComponents = EvGraphToolBox.getComponents( mGraph, mSingleNodes );
   }
   
   
   private void updateNeighborhood() {
      mNeighborhood = EvGraphToolBox.getNeighborhood( mGraph );
   }
   
   
   private void updateDistanceMatrix() {
      if( mNeighborhood == null )
         updateNeighborhood();
      mDistanceMatrix = calcDistanceMatrix( mGraph, mNeighborhood );
   };
   
}
