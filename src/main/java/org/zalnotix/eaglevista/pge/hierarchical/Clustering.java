package org.zalnotix.eaglevista.pge.hierarchical;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.zalnotix.wiz.io.LoggingTools;
import org.zalnotix.wiz.toolbox.WizArrays;
import org.zalnotix.wiz.toolbox.WizIntArrays;

/**
 * Hierarchical clustering of nodes based on their neighborhoods.
 * 
 * In each step the most similar pair (taken from the {@link SimilarityMatrix}) is merged
 * into a new cluster, until no pair reaches the minimum similarity or the maximum number
 * of iterations is reached.
 */
public class Clustering {
	
	protected int[][] mNeighborhood;
	protected double[][] mConfidences;
	protected int mNumberOfNodes;
	private int mCapacity;
	protected int mNumberOfAllClusters;
	private int[] mNodeIndices;
	
	// each cluster is stored as the pair of merged ids, the smaller one first
	protected int[][] mClusters;
	private int[][] mModifiedNeighborhood;
	private double[][] mModifiedConfidences;
	
	// Pseudo--Gene Neighborhood
	private int[][] mPGNeighborhood;
	
	private int[] mClusterSize;
	
	/**
	 * Creates a clustering over the given nodes' neighborhoods and confidences.
	 */
	public Clustering(int[][] pNeighborhood, double[][] pConfidences) {
		mNeighborhood = pNeighborhood;
		mConfidences = pConfidences;
		mNumberOfNodes = pNeighborhood.length;
		mCapacity = mNumberOfNodes;
		mNumberOfAllClusters = mNumberOfNodes;
	}
	
	/**
	 * Execute the hierarchical clustering.
	 * 
	 * @param pNodeIndices The initial nodes in the dataset.
	 * @param pCapacityIncrement the initial capacity to expand
	 * 
	 */
	public final void cluster(int[] pNodeIndices, int pCapacityIncrement, boolean pMinMax, double pMinSimilarity, int pMaxIterations) {

		// Ids below mNumberOfNodes are original nodes. Higher ids are clusters, stored at offset
		// id - mNumberOfNodes in mClusters, mModifiedNeighborhood and mModifiedConfidences.
		// mClusterSize and mPGNeighborhood are indexed by the full id.
		mNodeIndices = pNodeIndices;
		mCapacity = mNumberOfNodes + pCapacityIncrement;
		mClusterSize = new int[mNumberOfNodes + pCapacityIncrement];
		
		// Every node starts as a singleton of size 1. Cluster slots are overwritten with the
		// merged size when the cluster is created.
		Arrays.fill(mClusterSize, 1);
		
		// pCapacityIncrement must be positive. With 0 these arrays are empty, expandCapacity adds
		// no slots, and the first merge has nowhere to store its cluster.
		mClusters = new int[pCapacityIncrement][];
		mModifiedNeighborhood = new int[pCapacityIncrement][];
		mModifiedConfidences = new double[pCapacityIncrement][];
		
		mPGNeighborhood = new int[mNumberOfNodes + pCapacityIncrement][];
		
		// 2nd Neighborhood
		int[][] sndNeighborhood = buildSecondNeighborhood(pNodeIndices, mNeighborhood);
		
		// Compute number of pairs
		int numOfPairs = 0;
		for (int[] nbrs : sndNeighborhood) numOfPairs += nbrs.length;
		
		// Construct similarity matrix, size is bound by the number of existing pairs
		SimilarityMatrix simMat = new SimilarityMatrix(pNodeIndices, sndNeighborhood, numOfPairs, this, pMinMax);
		
		// clusterBestPair
		for(int k = 0; simMat.getLength() > 0 && (1.0 - simMat.getSimilarity(0)) >= pMinSimilarity && k < pMaxIterations; k++) {
			// check if we have exhausted our capacity to store new clusters
			if(mNumberOfAllClusters == mCapacity) {
				expandCapacity(pCapacityIncrement);
			}
			clusterBestPair(pNodeIndices, simMat, pMinMax);
		}
	}

	/**
	 * @param pIndex a node or cluster index
	 * @return the 1st neighborhood of the node or cluster
	 */
	protected int[] getNeighborhood(int pIndex) {
		return pIndex<mNumberOfNodes ? mNeighborhood[pIndex] : mModifiedNeighborhood[pIndex-mNumberOfNodes];
	}

	/**
	 * @param pIndex a node or cluster index
	 * @return the pseudo-gene neighborhood, or the 1st neighborhood if none was set
	 */
	private int[] getPGNeighborhood(int pIndex) {
		// The fallback reads mNeighborhood, so it only works for original node ids. Every cluster
		// id gets its entry in setNeighborhood when it is created.
		return mPGNeighborhood[pIndex] == null ? mNeighborhood[pIndex] : mPGNeighborhood[pIndex];
	}

	/**
	 * @param pIndex a node or cluster index
	 * @return the confidences of the node's or cluster's 1st neighborhood
	 */
	protected double[] getConfidences(int pIndex) {
		return pIndex<mNumberOfNodes ? mConfidences[pIndex] : mModifiedConfidences[pIndex-mNumberOfNodes];
	}

	/**
	 * @return for every cluster the sorted set of nodes it contains
	 */
	public final int[][] getExpandedSets() {

		int[][] clusters = new int[mNumberOfAllClusters-mNumberOfNodes][];
		int leafs[];		
		
		// Clusters are expanded in creation order. Both parts of a cluster have smaller ids, so an
		// earlier cluster's leaf set is already in clusters[]. For example, parts 2 and 5, where 5
		// is a cluster holding {3,7}, give {2,3,5,7}.
		for(int i=0, numOfClusters = mNumberOfAllClusters-mNumberOfNodes; i<numOfClusters; i++) {
			int cluster[] = mClusters[i];
			
			int o1 = cluster[0]; int o2 = cluster[1];

			int[] parts1 = o1<mNumberOfNodes ? new int[] {o1} : clusters[o1-mNumberOfNodes];
			int[] parts2 = o2<mNumberOfNodes ? new int[] {o2} : clusters[o2-mNumberOfNodes];

			int l1 = parts1.length; int l2 = parts2.length;

			leafs = new int[l1+l2];
			
			WizIntArrays.union(parts1, l1, parts2, l2, leafs);
			
			clusters[i] = leafs;
		}

		return clusters;
	}

	/**
	 * Store the 1st neighborhood, confidences and pseudo-gene neighborhood of a cluster.
	 */
	private void setNeighborhood(int pIndex, int[] pNeighborhood, double[] pConfidences, int[] pPGNeighborhood) {
		mModifiedNeighborhood[pIndex-mNumberOfNodes] = pNeighborhood;
		mModifiedConfidences[pIndex-mNumberOfNodes] = pConfidences;
		
		mPGNeighborhood[pIndex] = pPGNeighborhood;
	}

	/**
	 * 
	 * Generate the sorted 2nd neighborhoods of NODEs.
	 * 
	 * @param pNodeIndices An array containing the indices of NODEs
	 * @param pNeighborhood A mapping of Nodes to its 1st neighborhood 
	 * @return the (sorted) second-neighborhood arrays
	 */
	protected final static int[][] buildSecondNeighborhood(int[] pNodeIndices, int[][] pNeighborhood) {
		
		int lNodeIndices = pNodeIndices.length;
		
		// This is the map from Nodes to its 2nd neighborhood (must be sorted)
		int[][] sndNeighborhood = new int[lNodeIndices][];
		int[] nbrs=null, nbrhd=null, sndNbrhd=null;
		int usedLength = 0, curLength=0;
		
		// Each union result is filtered against the node set, so it fits in lNodeIndices entries.
		// The neighborhoods must be sorted ascending for binarySearch and the unions.
		int[] buffer = new int[lNodeIndices];
		int i = 0;
		// The last node is not visited and gets an empty array. An empty pNodeIndices makes the
		// index lNodeIndices-1 negative and throws.
		for(int h=0, addCap=lNodeIndices; h<addCap - 1; h++) {
			
			i = pNodeIndices[h];
			
			// fetch 1st
			nbrhd = pNeighborhood[i];
			
			// Initialzie new 2nd
			sndNbrhd = new int[lNodeIndices];
			
			// Initialize with the 1st neighborhood if it contains the node itself
			usedLength = 0;
			
			if(Arrays.binarySearch(nbrhd, i) >= 0) {
				usedLength = nbrhd.length;
				System.arraycopy(nbrhd, 0, sndNbrhd, 0, usedLength);
			}
			
			// Compute union with every neighbor's neighborhood
			for(int nbr : nbrhd) {
				
				// Get 1st neighborhood of current Neighbor
				nbrs = pNeighborhood[nbr];
				curLength = nbrs.length;
								
				// compute union (everything will be sorted)

				usedLength = WizIntArrays.unionFilteredAnd(sndNbrhd, usedLength, nbrs, curLength, buffer, i+1, pNodeIndices, lNodeIndices);
								
				// switch buffer
				int[] tmp = sndNbrhd; sndNbrhd = buffer; buffer = tmp;	
			}

			// assign 2nd neighborhood
			sndNeighborhood[h] = WizArrays.trim(sndNbrhd, usedLength);
		}
		
		sndNeighborhood[lNodeIndices-1] = new int[0];

		return sndNeighborhood;
	}	
	
	/**
	 * Take the best pair (; the one with the biggest similarity)
	 * and merge the 2 elements into a new Cluster.
	 * 
	 * @param pNodeIndices the initial nodes
	 * @param pSimMat the similarity matrix, updated with the new cluster
	 * @param pMinMax passed on to the similarity matrix update
	 */
	private  final void clusterBestPair(int[] pNodeIndices, SimilarityMatrix pSimMat, boolean pMinMax) {

		// Best pair
		int n1 = pSimMat.getNode1(0), n2 = pSimMat.getNode2(0), s1, s2, sC, cID = mNumberOfAllClusters;		
		
		s1 = mClusterSize[n1];
		s2 = mClusterSize[n2];
		sC = s1+s2;

		// Merge first neighborhoods
		int[] nbrs1 = getNeighborhood(n1);
		int[] nbrs2 = getNeighborhood(n2);
		
		int l1 = nbrs1.length, l2 = nbrs2.length;
		int[] cNbrs = new int[l1+l2];
		double[] cConf = new double[l1+l2];
		
		// Update 1st neighborhood of the cluster
		int usedsize1 = merge(n1, s1, nbrs1, getConfidences(n1), l1, n2, s2, nbrs2, getConfidences(n2), l2, cNbrs, cConf);
		
		cNbrs = WizArrays.trim(cNbrs, usedsize1);			
		
		// Merge Peusdo-Gene Neighborhoods
		int[] pgnA = getPGNeighborhood(n1);
		int[] pgnB = getPGNeighborhood(n2);

		int lA = pgnA.length, lB = pgnB.length;
		int[] cPGN = new int[lA+lB];
		
		int usedsizeA = mergePGN(n1, s1, pgnA, lA, n2, s2, pgnB, lB, cID, cPGN); //update PGen neighborhood	
		
		cPGN = WizArrays.trim(cPGN, usedsizeA);			

		int[] cSndNbrs = new int[0]; int usedlength2 = 0;
		
		// Update 2nd neighborhood of the cluster; and all the elements in its 1st neighborhood
		if(usedsizeA != 0) {
			
			// new cSndNeighborhood will contain the cluster's parts
			if(cPGN[usedsizeA-1] == cID) {
				cSndNbrs = cPGN;
				usedlength2 = usedsizeA;
			} 
		
			int[] curPGN, mergedSnd;
			int curPGNbr, curUsedLength, maxlength, curNewPGN[];

			for(int i=0, steps=cPGN.length; i<steps; i++) {

				curPGNbr = cPGN[i];

				// skip the new cluster itself
				if(curPGNbr == cID) continue;

				// fetch curPGNbr's Pseudo-Gene Neighborhood
				curPGN = getPGNeighborhood(curPGNbr);

				// Adds one slot for the cluster id that updatePGN always appends. Removing n1 and
				// n2 can leave entries unused, hence the trim below.
				maxlength = curPGN.length + 1;
				curNewPGN = new int[maxlength]; //update PNeighborhood size 

				// update curPGNbr's Pseudo-Gene Neighborhood (by removing n1 & n2 and adding the new cluster id)
				curUsedLength = updatePGN(curPGN, maxlength-1, cID, n1, n2, curNewPGN);
				
				// trim?
				if(curUsedLength < maxlength)
					curNewPGN = WizArrays.trim(curNewPGN, curUsedLength);
				
				// replace old with new
				mPGNeighborhood[curPGNbr] = curNewPGN;

				// update the cluster's 2nd neighborhood with curPGNbr's pseudo-gene neighborhood
				mergedSnd = new int[usedlength2+curUsedLength];
				usedlength2 = WizIntArrays.union(cSndNbrs, usedlength2, curNewPGN, curUsedLength, mergedSnd);

				// get new neighborhood
				cSndNbrs = mergedSnd;				
			}

			// Filter the merged 2nd neighborhood against the initial set of Nodes
			final int[] filteredSnd = new int[usedlength2];

			// The union with an empty array is used only to apply the filter against pNodeIndices.
			int usedlength3 = WizIntArrays.unionFilteredOr(cSndNbrs, usedlength2, (new int[0]), 0, filteredSnd, (mNumberOfNodes), pNodeIndices, pNodeIndices.length);

			// get new neighborhood
			cSndNbrs = WizArrays.trim(filteredSnd, usedlength3);
		} else {
			
			// INFO
			LoggingTools.log(LoggingTools.VerboseLevel.All, new StringBuilder().append("EMPTY MERGED NEIGHBORHOOD").append("\t")
					.append(n1).append("\t").append(s1).append("\t").append(Arrays.toString(nbrs1)).append("\t")
					.append(Arrays.toString(getConfidences(n1))).append("\t").append(n2).append("\t").append(s2).append("\t")
					.append(Arrays.toString(nbrs2)).append("\t").append(Arrays.toString(getConfidences(n2))).append("\n").toString(), 0);
		}
		
		// The pair is stored with the smaller id first.
		mClusters[cID-mNumberOfNodes] = n1<n2 ? new int[] {n1, n2} : new int[] {n2, n1};		
		setNeighborhood(cID, cNbrs, cConf, cPGN);

		mClusterSize[cID] = sC;
		
		mNumberOfAllClusters++;
		
		// INFO
		LoggingTools.log(LoggingTools.VerboseLevel.All, new StringBuilder().append("New Cluster ")
				.append(cID).append(":\t").append(Arrays.toString(mClusters[cID-mNumberOfNodes])).append("\tSize: ")
				.append(sC).append("\tSimilarity: ")
				.append(1.0-pSimMat.getSimilarity(0)).append("\tNeighborhood: ")
				.append(Arrays.toString(cNbrs)).append("\t2nd-Nbrhd: ")
				.append(Arrays.toString(cSndNbrs)).append("\n").toString(), 0);
		
		// Called last, so the new cluster's neighborhood, size and counter are in place when this
		// object is passed to the update.
		pSimMat.update(cID, cSndNbrs, n1, n2, this, pMinMax);
	}

	/**
	 * Merge two sorted 1st neighborhoods and weight their confidences by the sizes of the merged elements.
	 * 
	 * @return the number of entries written to outN and outC
	 */
	private final static int merge(int pObs1, int pSz1, int[] pN1, double[] pC1, int pL1,
								   int pObs2, int pSz2, int[] pN2, double[] pC2, int pL2,
								   int[] outN, double[] outC) {
		int z1 = 0, z2 = 0, z = 0, v1, v2;
		
		int sz = pSz1+pSz2; 
		
		while(z1 < pL1 && z2 < pL2) {
			
			v1 = pN1[z1];
			v2 = pN2[z2];
						
			// Same
			if(v1 == v2) {

				outN[z] = v1;
				// The weighted average of both confidences by cluster size.
				outC[z] = ((pC1[z1] * pSz1)+(pC2[z2] * pSz2))/sz;
				
				// move both
				z1++; z2++; z++;
				
			// v1 comes first 
			} else if (v1 < v2) {


				outN[z] = v1;
				// A neighbor found on one side only is weighted by that side's size. If that
				// neighbor is the other merged element, it counts as 1 from that side. For
				// example, sizes 1 and 1 with confidence 0.5 give (0.5 + 1)/2 = 0.75.
				outC[z] = ((pC1[z1] * pSz1)+(v1==pObs2?1:0))/sz;
				
				// move
				z1++; z++;
			
			// v2 comes first 
			} else if (v2 < v1) {
				
				outN[z] = v2;
				outC[z] = ((pC2[z2] * pSz2)+(v2==pObs1?1:0))/sz;

				// move
				z2++; z++;
			}
		} 

		while(z1 < pL1) {

			v1 = pN1[z1];
			outN[z] = v1;
			outC[z] = ((pC1[z1] * pSz1)+(v1==pObs2?1:0))/sz;
			
			z1++; z++;
		}

		while(z2 < pL2) {
			
			v2 = pN2[z2];
			outN[z] = v2;
			outC[z] = ((pC2[z2] * pSz2)+(v2==pObs1?1:0))/sz;
			
			z2++; z++;
		}
		
		return z;
	}
	
	/**
	 * 
	 * Update the pseudo-gene neighborhood. 
	 * 
	 * @param pObs1 id of cluster 1 that is merged into a single partition
	 * @param pSz1 the size of the cluster 1 expressed in number of genes
	 * @param pObs2 id of cluster 2 that is merged into a single partition
	 * @param pSz2 the size of the cluster 2 expressed in number of genes
	 * @param pNew the id of the new cluster
	 * @return the number of entries written to outPGN
	 */
	private final static int mergePGN(int pObs1, int pSz1, int[] pPGN1, int pL1,
			   int pObs2, int pSz2, int[] pPGN2, int pL2, int pNew,
			   int[] outPGN) {

		int z1 = 0, z2 = 0, z = 0, v1, v2;


		// count of clique parts, starting with the merged singletons
		int numOfCliquePrts = (pSz1==1?1:0)+(pSz2==1?1:0);


		// two-pointer loop to merge PGN1 and PGN2
		while(z1 < pL1 && z2 < pL2) {

			v1 = pPGN1[z1];
			v2 = pPGN2[z2];

			// check if its either Nbr1 or Nbr2
			if(v1 == pObs1 ||  v1 == pObs2) {
				// Only one side is dropped per pass, so equal entries are still compared on the
				// next pass.
				numOfCliquePrts++; // we shortly will remove the part so we add it to the clique parts.
				z1++;
				continue;
			} else if (v2 == pObs2 || v2 == pObs1) {
				numOfCliquePrts++; // we shortly will remove the part so we add it to the clique parts.
				z2++;
				continue;
			}
			
			// Same
			if(v1 == v2) {

				// Ids in both lists are written once.
				outPGN[z] = v1;
				
				// move both
				z1++; z2++; z++;
				
			// v1 comes first 
			} else if (v1 < v2) {

				outPGN[z] = v1;
				
				// move
				z1++; z++;
			
			// v2 comes first 
			} else if (v2 < v1) {

				outPGN[z] = v2;
				
				// move
				z2++; z++;
			}
		} 
		
		
		// finalize
		while(z1 < pL1) {

			// get next
			v1 = pPGN1[z1++];

			// good part?
			if(v1 == pObs1) { numOfCliquePrts++; continue; }
			if(v1 == pObs2) { numOfCliquePrts++; continue; }

			outPGN[z++] = v1;
		}

		// finalize
		while(z2 < pL2) {

			// get next
			v2 = pPGN2[z2++];

			// good part?
			if(v2 == pObs2) { numOfCliquePrts++; continue; }
			if(v2 == pObs1) { numOfCliquePrts++; continue; }

			outPGN[z++] = v2;
		}

		// just one more to go...
		if(numOfCliquePrts == 4) 
			outPGN[z++] = pNew; // add the new id


		return z;
	}

	/**
	 * Copy a pseudo-gene neighborhood without pObs1 and pObs2 and append pNewN.
	 * 
	 * @return the number of entries written to outPGN
	 */
	private final static int updatePGN(int[] pPGN, int pL, 
				int pNewN, int pObs1, int pObs2, // the new id to append
				int[] outPGN) {

		int zA = 0, z = 0, vA;

		// copy only the good parts
		while(zA < pL) {

			// get next
			vA = pPGN[zA++]; 

			// good part?
			if(vA == pObs1) continue;
			if(vA == pObs2) continue;

			outPGN[z++] = vA;
		}

		// update PsG neighborhood by appending the new number
		outPGN[z++] = pNewN;

		return z;
	}	
	
	/**
	 * Expand the storage for new clusters.
	 * 
	 * @param pIncrement
	 */
	private final void expandCapacity(int pIncrement) {

		int newCapacity = mCapacity+pIncrement;
		
		// expand map
		int reducedCap = mCapacity-mNumberOfNodes;
		int reducedNewCap = newCapacity-mNumberOfNodes;
		
		mClusters = WizArrays.expandCapacity(reducedCap, reducedNewCap, mClusters);
		mModifiedNeighborhood = WizArrays.expandCapacity(reducedCap, reducedNewCap, mModifiedNeighborhood);
		mModifiedConfidences = WizArrays.expandCapacity(reducedCap, reducedNewCap, mModifiedConfidences);
		
		mPGNeighborhood = WizArrays.expandCapacity(mCapacity, newCapacity, mPGNeighborhood);
		mClusterSize = WizArrays.expandCapacity(mCapacity, newCapacity, mClusterSize);
		
		// finally expand capacity
		mCapacity = newCapacity;
	}
	
	/**
	 * 
	 * String representation
	 */
	@Override
	public String toString() {
		return toString(null, null);
	}
	
	/**
	 * 
	 * String representation. Sets not contained in pFilteredSets are marked as filtered.
	 * 
	 * @param pFilteredSets
	 * @return
	 */
	public String toString(Map<String, int[]> pFilteredSets) {
		return this.toString(null, pFilteredSets);
	}
	
	/**
	 * 
	 * Print all nodes and sets the clustering contains.
	 * 
	 * @param pExpandedSets
	 * @param pFilteredSets
	 * @return
	 */
	public String toString(int[][] pExpandedSets, Map<String, int[]> pFilteredSets) {
		
		String FSET = "#FLTRD";
		String SET = "SET";
				
		StringBuilder sb = new StringBuilder();

		// mNodeIndices is set by cluster(), which must run first.
		for(int node : mNodeIndices) {
			// Node info
			sb.append("NODE").append("\t").append(node).append("\t")
			.append(Arrays.toString(mNeighborhood[node])).append("\t")
			.append(Arrays.toString(mConfidences[node])).append("\n");
		}
		
		int[][] clusters = pExpandedSets == null ? getExpandedSets() : pExpandedSets;
		
		for(int i=0, numOfSets = mNumberOfAllClusters-mNumberOfNodes; i<numOfSets; i++) {
			int[] pair = mClusters[i];
			int[] leafs = clusters[i];
			
			// pFilteredSets is keyed by this string form of a cluster's leaf set. Clusters without
			// a key are printed as filtered.
			String setString = PGEHierarchical.arrayToString(leafs);

			sb.append((pFilteredSets!=null && !(pFilteredSets.containsKey(setString))) ? FSET : SET).append("\t")
			.append(i+mNumberOfNodes).append("\t").append(i).append("\t")
			.append(Arrays.toString(pair)).append("\t").append(mClusterSize[i+mNumberOfNodes]).append("\t")
			.append(Arrays.toString(leafs)).append("\n");
		}		
		
		return sb.toString();
	}
	
	
	/**
	 * 
	 * Print the clustering in BBL format.
	 * 
	 * @param pNodes
	 * @return
	 */
	public <NT> String toBBL(Map<String, int[]> pFilteredSets, ArrayList<NT> pNodes) {
		
		StringBuilder sb = new StringBuilder();
		
		int numOfSets = mNumberOfAllClusters-mNumberOfNodes;

		// Print Nodes
		for(NT n : pNodes) {
			sb.append("NODE\t").append(n.toString()).append("\n");
		}

		// Print Sets
		for(int i=0; i<numOfSets; i++) {			
			sb.append("SET\tSet").append(i).append("\n");
		}
		
		// Print Elements inside Sets
		for(int i=0; i<numOfSets; i++) {
			for(int j=0; j<2; j++) {
				int x = mClusters[i][j];
				// pNodes is indexed by node id and must cover every id below mNumberOfNodes.
				sb.append("IN\t").append(x<mNumberOfNodes ? pNodes.get(x) : ("Set" + (x-mNumberOfNodes))).append("\tSet").append(i).append("\n");	
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * 
	 * Print the current neighborhood of all the active elements, i.e. singletons and
	 * clusters not yet merged into another cluster.
	 * 
	 * @return
	 */
	protected final <NT> String neighborhoodToString() {
		return neighborhoodToString(null);
	}
	
	/**
	 * 
	 * Print the current neighborhood of all the active elements, i.e. singletons and
	 * clusters not yet merged into another cluster.
	 * 
	 * @param pNodes give the node names
	 * @return
	 */
	protected final <NT> String neighborhoodToString(ArrayList<NT> pNodes) {

		StringBuilder sb = new StringBuilder();
		
		boolean[] clusterIndices = new boolean[mNumberOfAllClusters];
		
		// An element is active when it is not a part of any cluster.
		for (int i = 0; i < mNumberOfAllClusters - mNumberOfNodes; i++) {
			
			clusterIndices[mClusters[i][0]] = true;
			clusterIndices[mClusters[i][1]] = true;
		}
		
		for (int i = 0; i < mNumberOfAllClusters; i++) {
			if(!clusterIndices[i]) {
				
				sb.append(i).append(":\t")
				.append(i<mNumberOfNodes ? (pNodes==null ? "" : new StringBuilder().append("(").append(pNodes.get(i).toString()).append(")").toString()) : Arrays.toString(mClusters[i-mNumberOfNodes])).append("\t")
				.append(mClusterSize[i]).append("\t")
				.append(Arrays.toString(getNeighborhood(i))).append("\t")
				.append(Arrays.toString(getConfidences(i))).append("\n");
			}
		}		
		
		return sb.toString();
	}
	
	protected final static <NT> void printSndNeighborhood(int[][] pSndNeighborhood, int pNumberOfNodes, ArrayList<NT> pNodes) {
		for(int i=0; i<pSndNeighborhood.length; i++) {
			// pNodes must be non-null whenever pNumberOfNodes is above 0.
			System.out.printf("%4d: %16s  %s\n", i, (i<pNumberOfNodes ? new StringBuilder().append("(").append(pNodes.get(i).toString()).append(")").toString() : ""), 
					Arrays.toString(pSndNeighborhood[i]));
		}		
	}
}
