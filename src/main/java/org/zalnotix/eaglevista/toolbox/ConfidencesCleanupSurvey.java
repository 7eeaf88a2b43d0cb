package org.zalnotix.eaglevista.toolbox;

import org.zalnotix.wiz.structures.SetMap;
import org.zalnotix.wiz.structures.WizSetMap;

/**
 * The survey of a confidences cleanup ({@link GraphConfidencesHandling}): the old and new range, the
 * replacements of infinities and NaN (null means not replaced) and the node pairs whose confidence was replaced.
 */
public class ConfidencesCleanupSurvey<NT> {

	/**
	 * The constructor stores the ranges as given and does not check that a minimum is at most its
	 * maximum.
	 */
	private final double mOldMin;
	private final double mOldMax;
	private final double mNewMin;
	private final double mNewMax;
	/**
	 * The replacements are boxed so that null can mean "not replaced". This keeps it apart from
	 * every double, NaN included.
	 */
	private final Double mNegInfinityReplacement;
	private final Double mPosInfinityReplacement;
	private final Double mNaNReplacement;
	/**
	 * This is not final and stays false until setNormalized is called after construction.
	 */
	private boolean mNormalized;
	/**
	 * Each map is keyed by the first node as passed to the register method. The getters return
	 * these maps themselves, so a caller's changes show up in the survey.
	 */
	private final SetMap<NT, NT> mPreviousNegInfinities = new WizSetMap<NT, NT>();
	private final SetMap<NT, NT> mPreviousPosInfinities = new WizSetMap<NT, NT>();
	private final SetMap<NT, NT> mPreviousNaNs = new WizSetMap<NT, NT>();

	/**
	 * @param pOldMin the minimum of the finite confidences
	 * @param pOldMax the maximum of the finite confidences
	 * @param pNewMin the minimum of the new range
	 * @param pNewMax the maximum of the new range
	 * @param pNegInfinityReplacement the replacement of negative infinity, null for none
	 * @param pPosInfinityReplacement the replacement of positive infinity, null for none
	 * @param pNaNReplacement the replacement of NaN, null for none
	 */
	public ConfidencesCleanupSurvey(double pOldMin, double pOldMax, double pNewMin, double pNewMax,
			Double pNegInfinityReplacement, Double pPosInfinityReplacement, Double pNaNReplacement) {
		mOldMin = pOldMin;
		mOldMax = pOldMax;
		mNewMin = pNewMin;
		mNewMax = pNewMax;
		mNegInfinityReplacement = pNegInfinityReplacement;
		mPosInfinityReplacement = pPosInfinityReplacement;
		mNaNReplacement = pNaNReplacement;
	}

	/** @return the minimum of the finite confidences */
	public double getOldMin() { return mOldMin; }
	/** @return the maximum of the finite confidences */
	public double getOldMax() { return mOldMax; }
	/** @return the minimum of the new range */
	public double getNewMin() { return mNewMin; }
	/** @return the maximum of the new range */
	public double getNewMax() { return mNewMax; }
	/** @return the replacement of negative infinity, null for none */
	public Double getNegInfinityReplacement() { return mNegInfinityReplacement; }
	/** @return the replacement of positive infinity, null for none */
	public Double getPosInfinityReplacement() { return mPosInfinityReplacement; }
	/** @return the replacement of NaN, null for none */
	public Double getNaNReplacement() { return mNaNReplacement; }

	/** @param pNormalized true if the finite confidences were rescaled */
	public void setNormalized(boolean pNormalized) { mNormalized = pNormalized; }
	/** @return true if the finite confidences were rescaled */
	public boolean isNormalized() { return mNormalized; }

	/** Registers the pair whose confidence was negative infinity. */
	public void registerPreviousNegInfinity(NT pNode1, NT pNode2) { mPreviousNegInfinities.add(pNode1, pNode2); }
	/** Registers the pair whose confidence was positive infinity. */
	public void registerPreviousPosInfinity(NT pNode1, NT pNode2) { mPreviousPosInfinities.add(pNode1, pNode2); }
	/** Registers the pair whose confidence was NaN. */
	public void registerPreviousNaN(NT pNode1, NT pNode2) { mPreviousNaNs.add(pNode1, pNode2); }

	/** @return the pairs (first node to second nodes) whose confidence was negative infinity */
	public SetMap<NT, NT> getPreviousNegInfinities() { return mPreviousNegInfinities; }
	/** @return the pairs (first node to second nodes) whose confidence was positive infinity */
	public SetMap<NT, NT> getPreviousPosInfinities() { return mPreviousPosInfinities; }
	/** @return the pairs (first node to second nodes) whose confidence was NaN */
	public SetMap<NT, NT> getPreviousNaNs() { return mPreviousNaNs; }
}
