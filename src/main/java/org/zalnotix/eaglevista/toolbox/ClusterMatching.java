package org.zalnotix.eaglevista.toolbox;

import org.zalnotix.eaglevista.graph.Node;

/**
 * This class describes a relationship between two clusters (given by their root nodes). Additionally information about
 * the number of nodes in each cluster as well as in the union and intersection of both clusters is attached. The
 * relationship knows how to calculate different indicators of the similarity between the clusters.
 *
 */
public class ClusterMatching {

	private Node<String> mPowernodeA = null;
	private Node<String> mPowernodeB = null;

	// Measures
	private int mSizeA;
	private int mSizeB;
	private int mSizeIntersection;
	private int mSizeUnion;

	/**
	 * Creates and returns a new instance of the {@link ClusterMatching} class.
	 * 
	 * @param pPowerNodeA
	 * @param pPowerNodeB
	 * @param pSizeA
	 * @param pSizeB
	 * @param pSizeIntersection
	 * @param pSizeUnion
	 */
	public ClusterMatching(Node<String> pPowerNodeA, Node<String> pPowerNodeB, int pSizeA, int pSizeB,
			int pSizeIntersection, int pSizeUnion) {
		mPowernodeA = pPowerNodeA;
		mPowernodeB = pPowerNodeB;
		mSizeA = pSizeA;
		mSizeB = pSizeB;
		mSizeIntersection = pSizeIntersection;
		mSizeUnion = pSizeUnion;
	}

	/**
	 * @return The power node within the clustering A.
	 */
	public Node<String> getPowerNodeA() {
		return mPowernodeA;
	}

	/**
	 * @return The power node within the clustering B.
	 */
	public Node<String> getPowerNodeB() {
		return mPowernodeB;
	}

	/**
	 * Returns the other power node compared to the given one. If the given power node is not part of this relation,
	 * <code>null</code> is returned.
	 * 
	 * @param pPowerNode
	 *            The power node, the corresponding partner to be returned.
	 * 
	 * @return The other power node
	 */
	public Node<String> getOtherPowerNode(Node<String> pPowerNode) {
		if (pPowerNode.equals(mPowernodeA)) {
			return mPowernodeB;
		}
		if (pPowerNode.equals(mPowernodeB)) {
			return mPowernodeA;
		} else {
			return null;
		}
	}

	/**
	 * @return The number of nodes in cluster A.
	 */
	public Integer getSizeOfPNA() {
		return mSizeA;
	}

	/**
	 * @return The number of nodes in cluster B.
	 */
	public Integer getSizeOfPNB() {
		return mSizeB;
	}

	/**
	 * @return The size of the intersection of clustering A and B.
	 */
	public Integer getSizeOfIntersection() {
		return mSizeIntersection;
	}

	/**
	 * @return The size of the union of clustering A and B, as given on construction.
	 */
	public Integer getSizeOfUnion() {
		return mSizeUnion;
	}

	/**
	 * @return Normalized version of the size of the intersection of both clusters (computed as
	 *         {@link #getSizeOfIntersection()}/ {@link #getSizeOfPNA()}). Note, that this represents a different
	 *         quality indicator than computing the normalized size for cluster B.
	 */
	public Double getValueAinB() {
		return (double) mSizeIntersection / mSizeA;
	}

	/**
	 * @return Normalized version of the size of the intersection of both clusters (computed as
	 *         {@link #getSizeOfIntersection()}/ {@link #getSizeOfPNB()}). Note, that this represents a different
	 *         quality indicator than computing the normalized size for cluster A.
	 */
	public Double getValueBinA() {
		return (double) mSizeIntersection / mSizeB;
	}

	/**
	 * @return The squared size of the intersection of the two clusters, normalized by the size of cluster A multiplied
	 *         by the size of cluster B.
	 */
	public Double getProduct() {
		return (double) (mSizeIntersection * mSizeIntersection) / (mSizeA * mSizeB);
	}

	/**
	 * Returns the Jaccard similarity index (sometimes called Jaccard similarity coefficient) compares members for two
	 * sets to see which members are shared and which are distinct. It is a measure of similarity for the two sets of
	 * data, with a range from 0% to 100%. The higher the percentage, the more similar the two populations.
	 * 
	 * @return The Jaccard similarity index between A and B, that is |A AND B|/|A u B|.
	 */
	public Double getJaccardIndex() {
		return (double) mSizeIntersection / mSizeUnion;
	}

	/**
	 * Returns the F1 score of the two clusters, that is the harmonic mean of {@link #getValueAinB()} and
	 * {@link #getValueBinA()}.
	 * 
	 * @return The F1 score between A and B.
	 */
	public Double getF1Score() {
		double r = getValueAinB();
		double p = getValueBinA();
		if (r + p == 0) {
			return 0.0;
		}
		return 2 * r * p / (r + p);
	}
}
