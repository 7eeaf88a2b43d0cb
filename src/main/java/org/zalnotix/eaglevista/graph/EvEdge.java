/*
 * Connects two nodes of any type and carries a confidence weight and a directed flag. Equality and
 * hashing ignore direction, the flag and the confidence, so (a,b) equals (b,a). The XOR of the two
 * hashes is the same in both orders, which keeps hashCode consistent with equals in hash sets.
 */
package org.zalnotix.eaglevista.graph;

public class EvEdge<NT> implements Edge<NT> {

	private NT mSource;
	private NT mTarget;
	private boolean mDirected;
	private double mConfidence;
	
	public EvEdge(NT pSource, NT pTarget, double pConfidence, boolean pDirected) {
		mSource = pSource;
		mTarget = pTarget;
		mConfidence = pConfidence;
		mDirected = pDirected;
	}
	
	/**
	 * These convenience constructors default confidence to 1.0 and make the edge undirected.
	 */
	public EvEdge(NT pSource, NT pTarget, boolean pDirected) { this(pSource, pTarget, 1.0, pDirected); }
	public EvEdge(NT pSource, NT pTarget, double pConfidence) { this(pSource, pTarget, pConfidence, false); }
	public EvEdge(NT pSource, NT pTarget) { this(pSource, pTarget, 1.0); }
	
	@SuppressWarnings("unchecked")
	public boolean equals(Object pOther) {
		if (pOther == this) return true;
		Edge<NT> other = (Edge<NT>)pOther;
		if (mSource.equals(other.getSource()) && mTarget.equals(other.getTarget()) ||
				mSource.equals(other.getTarget()) && mTarget.equals(other.getSource())) return true;
		return false;
	}
	
	public int hashCode() {
		return mSource.hashCode() ^ mTarget.hashCode();
	}
	
	public String toString() {
		return new StringBuilder("(").append(mSource).append(",").append(mTarget).append(")").toString();
	}

	public NT getSource() { return mSource; }
	public NT getTarget() { return mTarget; }
	public boolean isDirected() { return mDirected; }
	public double getConfidence() { return mConfidence; }
	
	public NT getOtherNode(NT pNode) {
		// Returns the opposite end, or null when pNode is neither end; for a self-loop it returns
		// the same node.
		return mTarget.equals(pNode) ? mSource : mSource.equals(pNode) ? mTarget : null;
	}

	public boolean contains(NT pNode) {
		if (mTarget.equals(pNode) || mSource.equals(pNode)) return true;
		return false;
	}
	
	/**
	 * True only for an exact reversal, such as (a,b) against (b,a), and not for (a,b) against
	 * (a,b) when a and b differ.
	 */
	public boolean symmetricTo(SimpleEdge<NT> pEdge) {
		if (mTarget.equals(pEdge.getSource()) && mSource.equals(pEdge.getTarget())) return true;
		return false;
	}
	
	public void setConfidence(double pConfidenceValue) { mConfidence = pConfidenceValue; }
	
	/**
	 * The reversed copy gets the default confidence 1.0 and is undirected, whatever this edge
	 * holds.
	 */
	public Edge<NT> symmetricEdge() {
		return new EvEdge<NT>(mTarget, mSource);
	}
	
	/**
	 * Swaps the ends in place; equals and hashCode give the same results afterwards because
	 * neither depends on order.
	 */
	public void flipIt() {
		NT buffer = mSource;
		mSource = mTarget;
		mTarget = buffer;
	}
}
