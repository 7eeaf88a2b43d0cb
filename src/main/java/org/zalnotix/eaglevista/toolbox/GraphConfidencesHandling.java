/*
 * Cleans up edge confidences in two kinds of input: a nested node-to-node map of boxed doubles,
 * and an integer-indexed graph read through its edge iterator. Each public overload fills in
 * defaults and forwards to a protected impl. The impl first scans the finite values for the
 * current min and max, widens them with optional bounds, and stores the result in a
 * ConfidencesCleanupSurvey. It then passes that survey to normalizeConfidences, which rewrites the
 * values in place. In that pass, infinities and NaN get their replacements, and finite values are
 * mapped linearly from the old range onto the new one.
 */
package org.zalnotix.eaglevista.toolbox;

import org.zalnotix.eaglevista.graph.IntGraphAccess;
import org.zalnotix.wiz.structures.MapMap;
import org.zalnotix.wiz.structures.SparseMatrix.SparseMatrixCell;
import org.zalnotix.wiz.structures.SparseMatrix.SparseMatrixIterator;

public class GraphConfidencesHandling {

	/**
	 * Full-control overload: every replacement and both range bounds are given as primitives, so
	 * they are boxed and all of them are active.
	 */
	@SuppressWarnings("boxing")
	public static final <NT> ConfidencesCleanupSurvey<NT> confidencesCleanup(final MapMap<NT,NT,Double> pNbrhd, final double pNewMin, final double pNewMax, final boolean pAlsoStretch, final double pNegInfinityPreplacement, final double pPosInfinityPreplacement, final double pNaNReplacement,final double pMaximalCurMin, final double pMinimalCurMax) {
		return confidencesCleanupImpl(pNbrhd, pNewMin, pNewMax, pAlsoStretch, pNegInfinityPreplacement, pPosInfinityPreplacement, pNaNReplacement, pMaximalCurMin, pMinimalCurMax);
	}
	
	/**
	 * Same as the full overload but without range bounds, so the old range comes only from the
	 * finite values in the map.
	 */
	@SuppressWarnings("boxing")
	public static final <NT> ConfidencesCleanupSurvey<NT> confidencesCleanup(final MapMap<NT,NT,Double> pNbrhd, final double pNewMin, final double pNewMax, final boolean pAlsoStretch, final double pNegInfinityPreplacement, final double pPosInfinityPreplacement, final double pNaNReplacement) {
		return confidencesCleanupImpl(pNbrhd, pNewMin, pNewMax, pAlsoStretch, pNegInfinityPreplacement, pPosInfinityPreplacement, pNaNReplacement, null, null);
	}
	
	/**
	 * When the flag is set, negative infinity becomes pNewMin and positive infinity becomes
	 * pNewMax; otherwise both are passed as null and infinities stay. A null pNaNReplacement
	 * leaves NaN entries untouched.
	 */
	@SuppressWarnings("boxing")
	public static final <NT> ConfidencesCleanupSurvey<NT> confidencesCleanup(final MapMap<NT,NT,Double> pNbrhd, final double pNewMin, final double pNewMax, final boolean pAlsoStretch, final boolean pReplaceInfinitiesByNewBorders, final Double pNaNReplacement) {
		return confidencesCleanupImpl(pNbrhd, pNewMin, pNewMax, pAlsoStretch, pReplaceInfinitiesByNewBorders ? pNewMin : null, pReplaceInfinitiesByNewBorders ? pNewMax : null, pNaNReplacement, null, null);
	}

	/**
	 * Only rescales finite values; infinities and NaN are kept as they are, because every
	 * replacement is null.
	 */
	@SuppressWarnings("boxing")
	public static final <NT> ConfidencesCleanupSurvey<NT> confidencesCleanup(final MapMap<NT,NT,Double> pNbrhd, final double pNewMin, final double pNewMax, final boolean pAlsoStretch) {
		return confidencesCleanupImpl(pNbrhd, pNewMin, pNewMax, pAlsoStretch, null, null, null, null, null);
	}	
	

	/**
	 * A null replacement disables that kind of replacement, and null bounds leave the scanned
	 * range unchanged. If the map holds no finite value and no bounds are given, min stays far
	 * above max, so normalizeConfidences later decides not to rescale.
	 */
	protected static final <NT> ConfidencesCleanupSurvey<NT> confidencesCleanupImpl(final MapMap<NT,NT,Double> pNbrhd, final double pNewMin, final double pNewMax, final boolean pAlsoStretch, final Double pNegInfinityPreplacement, final Double pPosInfinityPreplacement, final Double pNaNReplacement, final Double pMaximalCurMin, final Double pMinimalCurMax) {		
		// Placeholders only: the first finite value overwrites both, so their starting values
		// matter only when nothing finite is found.
		double min = Double.MAX_VALUE;
		double max = Double.MIN_VALUE;
		
		boolean first = true;
		for (final NT n1 : pNbrhd.keySet()) {
			for (final NT n2 : pNbrhd.keySet(n1)) {
				final double d = pNbrhd.get(n1, n2);
				if (d==Double.NEGATIVE_INFINITY || d==Double.POSITIVE_INFINITY || Double.isNaN(d)) {
					// Ignore infinities and NaN for min max computation
				} else {
					if (first) {
						first = false;
						min = d;
						max = d;
					} else if (d < min) {
						min = d;
					} else if (d > max) {
						max = d;
					}	
				}
			}
		}
			
		// The bounds can only widen the range. For example, data with a minimum of 0.5 and
		// pMaximalCurMin of 0.0 give min 0.0, so the lowest datum no longer maps onto pNewMin.
		if (pMaximalCurMin!=null) {
			min = Math.min(min, pMaximalCurMin);
		}
		if (pMinimalCurMax!=null) {
			max = Math.max(max, pMinimalCurMax);
		}
		
		final ConfidencesCleanupSurvey<NT> survey = new ConfidencesCleanupSurvey<>(min, max, pNewMin, pNewMax, pNegInfinityPreplacement, pPosInfinityPreplacement, pNaNReplacement);
		
		// The survey must be built before this call, because normalizeConfidences reads the ranges
		// and replacements from it and records into it which entries it replaced.
		normalizeConfidences(pNbrhd, survey, pAlsoStretch);
		
		return survey;
	}
	
	/**
	 * Rewrites pNbrhd in place and records in pSurvey the positions of replaced infinities and
	 * NaN.
	 */
	protected static final <NT> void normalizeConfidences(final MapMap<NT,NT,Double> pNbrhd, final ConfidencesCleanupSurvey<NT> pSurvey, final boolean pAlsoStretch) {
		final double curMin = pSurvey.getOldMin();
		final double curMax = pSurvey.getOldMax();
		final double newMin = pSurvey.getNewMin();
		final double newMax = pSurvey.getNewMax();
		final Double negInfRep = pSurvey.getNegInfinityReplacement();
		final Double posInfRep = pSurvey.getPosInfinityReplacement();
		final Double nanRep = pSurvey.getNaNReplacement();
		
		final boolean replaceNegInf = (negInfRep!=null);
		final boolean replacePosInf = (posInfRep!=null);
		final boolean replaceNaN = (nanRep!=null);
		
		// Rescaling happens only for a non-empty range, and only when stretching is requested or
		// the old range sticks out of the new one. For example, old [-5,8] inside new [-10,10]
		// without stretch leaves finite values unchanged, while old [0,8] against new [0.001,1]
		// rescales because 0 < 0.001.
		final boolean normalize = (curMin<curMax) && (pAlsoStretch || (curMin<newMin) || (curMax>newMax)); // only normalize when min < max
		pSurvey.setNormalized(normalize);
		
		final double transBefore = curMin;
		final double transAfter = newMin;
		final double oldDelta = curMax - curMin;
		final double newDelta = newMax - newMin;
		// This divides even when oldDelta is zero or negative, but scaling is used only when
		// normalize holds, which requires curMin < curMax.
		final double scaling = newDelta / oldDelta;
		
		for (final NT n1 : pNbrhd.keySet()) {
			for (final NT n2 : pNbrhd.keySet(n1)) {
				double oldC = pNbrhd.get(n1, n2).doubleValue();
				// Non-finite values whose replacement is null are left in the map unchanged and
				// are not registered in the survey.
				if (oldC==Double.NEGATIVE_INFINITY) {
					if (replaceNegInf) {
						pSurvey.registerPreviousNegInfinity(n1, n2);
						pNbrhd.put(n1, n2, negInfRep);
					}
				} else if (oldC==Double.POSITIVE_INFINITY) {
					if (replacePosInf) {
						pSurvey.registerPreviousPosInfinity(n1, n2);
						pNbrhd.put(n1, n2, posInfRep);
					}
				} else if (Double.isNaN(oldC)) {
					if (replaceNaN) {
						pSurvey.registerPreviousNaN(n1, n2);
						pNbrhd.put(n1, n2, nanRep);
					}	
				} else {
					if (normalize) { 
						// Maps curMin to newMin and curMax to newMax. For example, with old [0,8]
						// and new [0.001,1], 6 becomes 6 * 0.999/8 + 0.001 = 0.75025.
						final double newC = (oldC - transBefore) * scaling + transAfter;
						pNbrhd.put(n1, n2, newC);
					}
				}
			}
		}		
	}
	
	
	/**
	 * Graph counterparts of the map overloads, with the same defaults. Node pairs are reported as
	 * integer indices, since cells carry int coordinates.
	 */
	@SuppressWarnings("boxing")
	public static final ConfidencesCleanupSurvey<Integer> confidencesCleanup(final IntGraphAccess<?> pGraph, final double pNewMin, final double pNewMax, final boolean pAlsoStretch, final double pNegInfinityPreplacement, final double pPosInfinityPreplacement, final double pNaNReplacement,final double pMaximalCurMin, final double pMinimalCurMax) {
		return confidencesCleanupImpl(pGraph, pNewMin, pNewMax, pAlsoStretch, pNegInfinityPreplacement, pPosInfinityPreplacement, pNaNReplacement, pMaximalCurMin, pMinimalCurMax);
	}

	@SuppressWarnings("boxing")
	public static final ConfidencesCleanupSurvey<Integer> confidencesCleanup(final IntGraphAccess<?> pGraph, final double pNewMin, final double pNewMax, final boolean pAlsoStretch, final double pNegInfinityPreplacement, final double pPosInfinityPreplacement, final double pNaNReplacement) {
		return confidencesCleanupImpl(pGraph, pNewMin, pNewMax, pAlsoStretch, pNegInfinityPreplacement, pPosInfinityPreplacement, pNaNReplacement, null, null);
	}
	
	@SuppressWarnings("boxing")
	public static final ConfidencesCleanupSurvey<Integer> confidencesCleanup(final IntGraphAccess<?> pGraph, final double pNewMin, final double pNewMax, final boolean pAlsoStretch, final boolean pReplaceInfinitiesByNewBorders, final Double pNaNReplacement) {
		return confidencesCleanupImpl(pGraph, pNewMin, pNewMax, pAlsoStretch, pReplaceInfinitiesByNewBorders ? pNewMin : null, pReplaceInfinitiesByNewBorders ? pNewMax : null, pNaNReplacement, null, null);
	}

	public static final ConfidencesCleanupSurvey<Integer> confidencesCleanup(final IntGraphAccess<?> pGraph, final double pNewMin, final double pNewMax, final boolean pAlsoStretch) {
		return confidencesCleanupImpl(pGraph, pNewMin, pNewMax, pAlsoStretch, null, null, null, null, null);
	}	
	

	/**
	 * Works like the map version but reads each cell of the graph's edge iterator.
	 */
	protected static final ConfidencesCleanupSurvey<Integer> confidencesCleanupImpl(final IntGraphAccess<?> pGraph, final double pNewMin, final double pNewMax, final boolean pAlsoStretch, final Double pNegInfinityPreplacement, final Double pPosInfinityPreplacement, final Double pNaNReplacement, final Double pMaximalCurMin, final Double pMinimalCurMax) {		
		double min = Double.MAX_VALUE;
		// Starts at negative infinity rather than the smallest positive double, though any finite
		// value replaces it anyway.
		double max = Double.NEGATIVE_INFINITY;
		
		boolean first = true;
		SparseMatrixIterator smi = pGraph.getEdgeIterator_();
		while (smi.hasNext()) {
			SparseMatrixCell smc = smi.next();	
			final double d = smc.v;
			if (d==Double.NEGATIVE_INFINITY || d==Double.POSITIVE_INFINITY || Double.isNaN(d)) {
				// Ignore infinities and NaN for min max computation
			} else {
				if (first) {
					first = false;
					min = d;
					max = d;
				} else if (d < min) {
					min = d;
				} else if (d > max) {
					max = d;
				}	
			}
		}
			
		if (pMaximalCurMin!=null) {
			min = Math.min(min, pMaximalCurMin);
		}
		if (pMinimalCurMax!=null) {
			max = Math.max(max, pMinimalCurMax);
		}
		
		// This runs after the bounds are applied, so with no finite edge at all the range is
		// forced to min 1 above max 0. That makes normalizeConfidences skip rescaling, whatever
		// bounds were passed.
		if (first) {
			// We have no finite data in the graph, we force min/max
			max = 0d;
			min = 1d;
		}
		
		final ConfidencesCleanupSurvey<Integer> survey = new ConfidencesCleanupSurvey<Integer>(min, max, pNewMin, pNewMax, pNegInfinityPreplacement, pPosInfinityPreplacement, pNaNReplacement);
		
		normalizeConfidences(pGraph, survey, pAlsoStretch);
		
		return survey;
	}
	
	/**
	 * Same decision and linear mapping as the map version. Each changed cell is written as both
	 * (x,y) and (y,x), so the confidences of an undirected edge stay equal in both directions.
	 */
	protected static final void normalizeConfidences(final IntGraphAccess<?> pGraph, final ConfidencesCleanupSurvey<Integer> pSurvey, final boolean pAlsoStretch) {
		final double curMin = pSurvey.getOldMin();
		final double curMax = pSurvey.getOldMax();
		final double newMin = pSurvey.getNewMin();
		final double newMax = pSurvey.getNewMax();
		final Double negInfRep = pSurvey.getNegInfinityReplacement();
		final Double posInfRep = pSurvey.getPosInfinityReplacement();
		final Double nanRep = pSurvey.getNaNReplacement();
		
		final boolean replaceNegInf = (negInfRep!=null);
		final boolean replacePosInf = (posInfRep!=null);
		final boolean replaceNaN = (nanRep!=null);
		
		final boolean normalize = (curMin<curMax) && (pAlsoStretch || (curMin<newMin) || (curMax>newMax)); // only normalize when min < max
		pSurvey.setNormalized(normalize);
		
		final double transBefore = curMin;
		final double transAfter = newMin;
		final double oldDelta = curMax - curMin;
		final double newDelta = newMax - newMin;
		final double scaling = newDelta / oldDelta;
		
		SparseMatrixIterator smi = pGraph.getEdgeIterator_();
		while (smi.hasNext()) {
			SparseMatrixCell smc = smi.next();
			// Cell coordinates are the node indices, and v is the confidence read for this edge.
			final int n1 = smc.x;
			final int n2 = smc.y;
			double oldC = smc.v;
			if (oldC==Double.NEGATIVE_INFINITY) {
				if (replaceNegInf) {
					pSurvey.registerPreviousNegInfinity(n1, n2);
					// Set in both directions
					pGraph.setConfidence_(n1, n2, negInfRep);
					pGraph.setConfidence_(n2, n1, negInfRep);
				}
			} else if (oldC==Double.POSITIVE_INFINITY) {
				if (replacePosInf) {
					pSurvey.registerPreviousPosInfinity(n1, n2);
					// Set in both directions
					pGraph.setConfidence_(n1, n2, posInfRep);
					pGraph.setConfidence_(n2, n1, posInfRep);
				}
			} else if (Double.isNaN(oldC)) {
				if (replaceNaN) {
					pSurvey.registerPreviousNaN(n1, n2);
					// Set in both directions
					pGraph.setConfidence_(n1, n2, nanRep);
					pGraph.setConfidence_(n2, n1, nanRep);
				}	
			} else {
				if (normalize) { 
					final double newC = (oldC - transBefore) * scaling + transAfter;
					// Set in both directions
					pGraph.setConfidence_(n1, n2, newC);
					pGraph.setConfidence_(n2, n1, newC);
				}
			}
		}
	}

}
