package org.zalnotix.eaglevista.attributes;

/**
 * The p-value of an attribute VT in a cluster IT, with the counts it was computed from.
 * Used as a sum of p-values when built empty and filled by {@link #add(PValue)}.
 */
public class PValue<IT, VT> {

	private double mValue;
	private IT mCluster;
	private VT mAttribute;
	private int mSizeOfCluster;
	private int mSizeOfWorld;
	private int mAffectedInCluster;
	private int mAffectedInWorld;
	private int mCount;

	/** Creates an empty sum of p-values. */
	public PValue() {
	}

	/**
	 * @param pValue the p-value
	 * @param pCluster the cluster (power node)
	 * @param pAttribute the attribute
	 * @param pSizeOfCluster the number of elements in the cluster
	 * @param pSizeOfWorld the number of elements in the world
	 * @param pAffectedInCluster the number of elements with the attribute in the cluster
	 * @param pAffectedInWorld the number of elements with the attribute in the world
	 */
	public PValue(double pValue, IT pCluster, VT pAttribute, int pSizeOfCluster, int pSizeOfWorld,
			int pAffectedInCluster, int pAffectedInWorld) {
		mValue = pValue;
		mCluster = pCluster;
		mAttribute = pAttribute;
		mSizeOfCluster = pSizeOfCluster;
		mSizeOfWorld = pSizeOfWorld;
		mAffectedInCluster = pAffectedInCluster;
		mAffectedInWorld = pAffectedInWorld;
		// A single p-value counts as one. The empty constructor leaves the count at 0, so a sum of
		// n single p-values has count n.
		mCount = 1;
	}

	/** Adds the value and the counts of the given p-value(s) to these. */
	public void add(PValue<IT, VT> pOther) {
		// Only the value and the counts add up. Cluster and attribute stay those of this object,
		// which are null for an empty sum. Dividing by getCount gives means: values 0.02 and 0.04
		// sum to 0.06 with count 2, a mean of 0.03.
		mValue += pOther.mValue;
		mSizeOfCluster += pOther.mSizeOfCluster;
		mSizeOfWorld += pOther.mSizeOfWorld;
		mAffectedInCluster += pOther.mAffectedInCluster;
		mAffectedInWorld += pOther.mAffectedInWorld;
		mCount += pOther.mCount;
	}

	/** @return the p-value (or the sum of p-values) */
	public double getValue() { return mValue; }
	/** @return the cluster */
	public IT getCluster() { return mCluster; }
	/** @return the attribute */
	public VT getAttribute() { return mAttribute; }
	/** @return the number of elements in the cluster */
	public int getSizeOfCluster() { return mSizeOfCluster; }
	/** @return the number of elements in the world */
	public int getSizeOfWorld() { return mSizeOfWorld; }
	/** @return the number of elements with the attribute in the cluster */
	public int getAffectedElementsInCluster() { return mAffectedInCluster; }
	/** @return the number of elements with the attribute in the world */
	public int getAffectedElementsInWorld() { return mAffectedInWorld; }
	/** @return the number of p-values summed up */
	public int getCount() { return mCount; }
}
