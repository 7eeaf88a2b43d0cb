/*
 * Ranks node pairs by ascending distance, where a pair's distance is one minus a weighted overlap
 * of the two nodes' neighbor lists, scored by compare or compare_MinMax from the Clustering's
 * sorted neighbor and confidence arrays. The constructor scores each node in pSets against its
 * second neighborhood and sorts the three parallel arrays together. Callers then read entries by
 * position from 0 to getLength()-1. update rescores one set, drops old pairs touching either
 * child, and merges the two sorted runs so the order holds. The toString variants print pairs with
 * each distance turned back into a similarity.
 */
package org.zalnotix.eaglevista.pge.hierarchical;

import org.zalnotix.wiz.toolbox.WizArrays;

public final
class SimilarityMatrix
{
	/**
	 * Holds one minus the similarity, so lower means closer; only the first mLength slots are
	 * valid.
	 */
	private double[]		mSimilarities;
	private int[]			mNode1Array;
	private int[]			mNode2Array;
	/**
	 * Count of valid entries, which can be below the array length because self pairs are skipped
	 * and update drops pairs.
	 */
	private int				mLength;
	
	
	// TODO clean-up !!!
	protected
	SimilarityMatrix(int[] pSets, int[][] pSndNeighborhood, int pNumOfPairs, Clustering pClustering, boolean pMinMax)
	{
		// pNumOfPairs must be at least the number of non-self pairs produced below, or the writes
		// at k run past the arrays.
		mSimilarities			= new double[pNumOfPairs];
		mNode1Array				= new int[pNumOfPairs];
		mNode2Array				= new int[pNumOfPairs];

		final int numOfNodes	= pClustering.mNumberOfNodes;
		
		double s;
		int node1;
		int node2;
		int k=0;
		if (pMinMax)
			for (int h=0; h<pSets.length; h++)
			{
				node1 = pSets[h];
				for (int j : pSndNeighborhood[h])
				{
					node2 = j;
					if (node1!=node2)
					{
						s = compare_MinMax(node1,pClustering.getNeighborhood(node1),pClustering.getConfidences(node1),
							node2,pClustering.getNeighborhood(node2),pClustering.getConfidences(node2),numOfNodes);
						// Storing 1-s lets an ascending sort put the most similar pairs first.
						mSimilarities[k]	= 1D-s;
						mNode1Array[k]		= node1;
						mNode2Array[k]		= node2;
						k++;
					}
				}
			}
		else
			for (int h=0; h<pSets.length; h++)
			{
				node1 = pSets[h];
				for (int j : pSndNeighborhood[h])
				{
					node2 = j;
					if (node1!=node2)
					{
						s = compare(node1,pClustering.getNeighborhood(node1),pClustering.getConfidences(node1),
							node2,pClustering.getNeighborhood(node2),pClustering.getConfidences(node2),numOfNodes);
						mSimilarities[k]	= 1D-s;
						mNode1Array[k]		= node1;
						mNode2Array[k]		= node2;
						k++;
					}
				}
			}


		// Only the k filled slots are ordered; update's merge relies on this range being ascending
		// with both node arrays kept aligned.
		WizArrays.sort(mSimilarities,mNode1Array,mNode2Array,0,k);

				
		mLength = k;
	}

	protected
	double getSimilarity(int pIndex)
	{
		// The index is not checked against mLength, so slots past it hold stale or zero values.
		return mSimilarities[pIndex];
	}

	protected
	int getNode1(int pIndex)
	{
		return mNode1Array[pIndex];
	}
	
	protected
	int getNode2(int pIndex)
	{
		return mNode2Array[pIndex];
	}
	

	protected
	int getLength()
	{
		return mLength;
	}
	
	
	/**
	 * Both neighbor arrays must be sorted ascending for the merge, with confidences at matching
	 * positions.
	 */
	protected static final
	double compare(int pI1, int[] pN1, double[] pC1, int pI2, int[] pN2, double[] pC2, final int pNumOfNodes)
	{
		// i1 < pN1[0] < pN1[1] < pN1[2]...
		// i2 < pN2[0] < pN2[1] < pN2[2]...
		
		final int l1 = pN1.length;
		final int l2 = pN2.length;
		int z1=0, z2=0;
		
		double intersection=0, union=0, cliqueIntersection=0;
		int cliqueIntersectionParts=0;
		
		int v1,v2;
		
		while ((z1<l1) && (z2<l2))
		{
			v1 = pN1[z1];
			// A neighbor equal to either compared node is kept apart in cliqueIntersection instead
			// of counting as shared or unshared.
			if ((v1==pI1) || (v1==pI2))
			{
				cliqueIntersection+=pC1[z1++];
				cliqueIntersectionParts++;
				continue;
			}
			
			v2 = pN2[z2];
			if ((v2==pI2) || (v2==pI1))
			{
				cliqueIntersection+=pC2[z2++];
				cliqueIntersectionParts++;
				continue;
			}
			
			if (v1==v2)
			{
				// Both confidences are added here, which is why intersection is halved after the
				// merge.
				intersection	+= pC1[z1++] + pC2[z2++];
			}
			else if (v1<v2)
				union+=pC1[z1++];
			else if (v2<v1)
				union+=pC2[z2++];
		}

		while (z1<l1)
		{
			v1 = pN1[z1];
			if ((v1==pI1) || (v1==pI2))
			{
				cliqueIntersection+=pC1[z1++];
				cliqueIntersectionParts++;
				continue;
			}

			union+=pC1[z1++];
		}
				
		while (z2<l2)
		{
			v2 = pN2[z2];
			if ((v2==pI2) || (v2==pI1))
			{
				cliqueIntersection+=pC2[z2++];
				cliqueIntersectionParts++;
				continue;
			}

			union+=pC2[z2++];
		}
		
		// Each compared node below pNumOfNodes adds one part, so the total reaches 4 only with
		// both nodes counted and both mutual links seen.
		if (pI1 < pNumOfNodes) cliqueIntersectionParts++;
		if (pI2 < pNumOfNodes) cliqueIntersectionParts++;
		
		// copperation
		if (cliqueIntersectionParts==4)
			intersection+=cliqueIntersection;
		else
			union+=cliqueIntersection;

		intersection/=2D;
		
		// Example: pI1=0, pN1={1,2}, pC1={0.4,0.6}, pI2=1, pN2={0,2}, pC2={0.4,0.8},
		// pNumOfNodes=10 gives clique 0.8 over 4 parts, intersection (1.4+0.8)/2=1.1, union 0,
		// result 1.0. Empty lists with no parts yield 0/0, which is NaN.
		return intersection/(union+intersection);
	}
		

	protected static final
	double compare_MinMax(int pI1, int[] pN1, double[] pC1, int pI2, int[] pN2, double[] pC2, final int pNumOfNodes)
	{
		// i1 < pN1[0] < pN1[1] < pN1[2]...
		// i2 < pN2[0] < pN2[1] < pN2[2]...
		
		final int l1 = pN1.length;
		final int l2 = pN2.length;
		int z1=0, z2=0;
		
		double intersection=0, union=0,  cliqueIntersection=0;
		int cliqueIntersectionParts=0;
		
		int v1,v2;
		
		while ((z1<l1) && (z2<l2))
		{
			v1 = pN1[z1];
			if ((v1==pI1) || (v1==pI2))
			{
				cliqueIntersection+=pC1[z1++];
				cliqueIntersectionParts++;
				continue;
			}
			
			v2 = pN2[z2];
			if ((v2==pI2) || (v2==pI1))
			{
				cliqueIntersection+=pC2[z2++];
				cliqueIntersectionParts++;
				continue;
			}
			
			if (v1==v2)
			{
				// TODO refactor: very costly: double condition: once in mergin, the second
				// after the merging, is it possible to take out this condition ???
				
				double p1 = pC1[z1++];
				double p2 = pC2[z2++];
				// For a shared neighbor the smaller confidence goes to intersection and the larger
				// to union.
				if (p1 < p2)
				{
					intersection	+= p1;
					union	+= p2;
				}
				else
				{
					intersection	+= p2;
					union	+= p1;
				}
			}
			else if (v1<v2)
				union+=pC1[z1++];
			else if (v2<v1)
				union+=pC2[z2++];
		}

		while (z1<l1)
		{
			v1 = pN1[z1];
			if ((v1==pI1) || (v1==pI2))
			{
				cliqueIntersection+=pC1[z1++];
				cliqueIntersectionParts++;
				continue;
			}

			union+=pC1[z1++];
		}
				
		while (z2<l2)
		{
			v2 = pN2[z2];
			if ((v2==pI2) || (v2==pI1))
			{
				cliqueIntersection+=pC2[z2++];
				cliqueIntersectionParts++;
				continue;
			}

			union+=pC2[z2++];
		}
		
		if (pI1 < pNumOfNodes) cliqueIntersectionParts++;
		if (pI2 < pNumOfNodes) cliqueIntersectionParts++;

		// The mutual links are averaged, then added to union every time but to intersection only
		// when all 4 parts are present.
		cliqueIntersection /= 2D;

		// copperation
		if (cliqueIntersectionParts==4)
			intersection+=cliqueIntersection;
		union+=cliqueIntersection;

		// Same inputs as the compare example: intersection 0.6+0.4=1.0, union 0.8+0.4=1.2, result
		// about 0.833.
		return intersection/union;
	}


	
	/**
	 * Body matches compare_MinMax step for step, so results are identical for the same inputs.
	 */
	protected static final
	double compare_MinMax_NEW(int pI1, int[] pN1, double[] pC1, int pI2, int[] pN2, double[] pC2, final int pNumOfNodes)
	{
		// i1 < pN1[0] < pN1[1] < pN1[2]...
		// i2 < pN2[0] < pN2[1] < pN2[2]...
		
		final int l1 = pN1.length;
		final int l2 = pN2.length;
		int z1=0, z2=0;
		
		double intersection=0, union=0,  cliqueIntersection=0;
		int cliqueIntersectionParts=0;
		
		int v1,v2;
		
		while ((z1<l1) && (z2<l2))
		{
			v1 = pN1[z1];
			if ((v1==pI1) || (v1==pI2))
			{
				cliqueIntersection+=pC1[z1++];
				cliqueIntersectionParts++;
				continue;
			}
			
			v2 = pN2[z2];
			if ((v2==pI2) || (v2==pI1))
			{
				cliqueIntersection+=pC2[z2++];
				cliqueIntersectionParts++;
				continue;
			}
			
			if (v1==v2)
			{
				// TODO refactor: very costly: double condition: once in mergin, the second
				// after the merging, is it possible to take out this condition ???
				
				double p1 = pC1[z1++];
				double p2 = pC2[z2++];
				if (p1 < p2)
				{
					intersection	+= p1;
					union	+= p2;
				}
				else
				{
					intersection	+= p2;
					union	+= p1;
				}
			}
			else if (v1<v2)
				union+=pC1[z1++];
			else if (v2<v1)
				union+=pC2[z2++];
		}

		while (z1<l1)
		{
			v1 = pN1[z1];
			if ((v1==pI1) || (v1==pI2))
			{
				cliqueIntersection+=pC1[z1++];
				cliqueIntersectionParts++;
				continue;
			}

			union+=pC1[z1++];
		}
				
		while (z2<l2)
		{
			v2 = pN2[z2];
			if ((v2==pI2) || (v2==pI1))
			{
				cliqueIntersection+=pC2[z2++];
				cliqueIntersectionParts++;
				continue;
			}

			union+=pC2[z2++];
		}
		
		if (pI1 < pNumOfNodes) cliqueIntersectionParts++;
		if (pI2 < pNumOfNodes) cliqueIntersectionParts++;

		cliqueIntersection /= 2D;

		// copperation
		if (cliqueIntersectionParts==4)
			intersection+=cliqueIntersection;
		union+=cliqueIntersection;

		return intersection/union;
	}


	protected final
	void update(int pSet, int[] pSndNeighborhood, int pChild1, int pChild2, Clustering pClustering, boolean pMinMax)
	{
		int numOfPairs = pSndNeighborhood.length;
		
		// Scores pSet against each entry of pSndNeighborhood with the same constructor, giving a
		// second sorted run that skips the self pair.
		SimilarityMatrix newSimMat = new SimilarityMatrix(new int[] {pSet}, new int[][] {pSndNeighborhood}, numOfPairs, pClustering, pMinMax);

		final double[] newS		= newSimMat.mSimilarities;
		final int[] newN1		= newSimMat.mNode1Array;
		final int[] newN2		= newSimMat.mNode2Array;
		
		
		int l1 = mLength;
		int l2 = newSimMat.mLength;

		int z1=0, z2=0,z=0;
		
		final double[] similarities		= mSimilarities;
		final int[] node1array			= mNode1Array;
		final int[] node2array			= mNode2Array;
		
		int n11,n12;
		
		// New arrays sized for the worst case; the old ones stay in the local variables for the
		// merge.
		int maxlength=l1+l2;
		mSimilarities	= new double[maxlength];
		mNode1Array		= new int[maxlength];
		mNode2Array		= new int[maxlength];
		
		while ((z1<l1) && (z2<l2))
		{
			n11	= node1array[z1];
			n12	= node2array[z1];
			// Old pairs touching either child are skipped, which is why the result can be shorter
			// than maxlength.
			if ((n11==pChild1) || (n11==pChild2) || (n12==pChild1) || (n12==pChild2))
			{
				z1++;
				continue;
			}
			
			double s1 = similarities[z1];
			double s2 = newS[z2];
			
			if (s1<=s2)
			{
				mSimilarities[z] = s1;
				mNode1Array[z]	= n11;
				mNode2Array[z]	= n12;
				z++;
				z1++;
			}

			// This is a separate check rather than an else, so on equal distances both entries are
			// emitted in the same pass.
			if (s2<=s1)
			{
				mSimilarities[z] = s2;
				mNode1Array[z]	= newN1[z2];
				mNode2Array[z]	= newN2[z2];
				z++;
				z2++;
			}
		}
		
		while (z1<l1)
		{
			n11	= node1array[z1];
			n12	= node2array[z1];
			if ((n11==pChild1) || (n11==pChild2) || (n12==pChild1) || (n12==pChild2))
			{
				z1++;
				continue;
			}
			
			mSimilarities[z] = similarities[z1];
			mNode1Array[z]	= n11;
			mNode2Array[z]	= n12;
			z++;
			z1++;
		}

		// New entries are copied without the child filter, so they are kept even if they mention a
		// child.
		while (z2<l2)
		{
			mSimilarities[z] = newS[z2];
			mNode1Array[z]	= newN1[z2];
			mNode2Array[z]	= newN2[z2];
			z++;
			z2++;
		}
		
		
		// z counts the merged entries, so later reads stop before the unused tail.
		mLength = z;
	}
	
	
	@Override
	public final
	String toString()
	{
		StringBuilder sb = new StringBuilder();
		for (int i=0; i<mLength; i++)
			sb.append(mNode1Array[i]+"\t~ "+mNode2Array[i]+"\t"+(1D-mSimilarities[i])+"\n");
		return sb.toString();
	}

	public final
	String toString(final int pLength)
	{
		StringBuilder sb = new StringBuilder();
		// Prints the first rows up to the smaller of mLength and pLength; a non-positive pLength
		// gives an empty string.
		for (int i=0; i<mLength && i<pLength; i++)
			sb.append(mNode1Array[i]+"\t~ "+mNode2Array[i]+"\t"+(1D-mSimilarities[i])+"\n");
		return sb.toString();
	}

	public final
	String toString(int[] pIndices)
	{
		StringBuilder sb = new StringBuilder();
		for (int i=0; i<mLength; i++)
		{
			for (int j : pIndices)
				if ((mNode1Array[i]==j) || (mNode2Array[i]==j))
				{
					sb.append(mNode1Array[i]+"\t~ "+mNode2Array[i]+"\t"+(1D-mSimilarities[i])+"\n");
					// The break prints a row once even if both of its nodes are in pIndices.
					break;
				}
		}
		return sb.toString();
	}

}
