package org.zalnotix.eaglevista.attributes;

import org.zalnotix.eaglevista.graph.Node;

/**
 * The frequency of a domain among the leafs of a power node.
 */
public class DomainOccurrence {

	/**
	 * All three fields are fixed at construction. The size of the power node is not stored;
	 * getSizeOfPN reads it from the node on each call, so it follows later changes to the node's
	 * leafs.
	 */
	private final Node<String> mPowernode;
	private final String mDomain;
	private final Double mFrequency;

	/**
	 * @param pPowernode the power node
	 * @param pDomain the domain
	 * @param pFrequency the fraction of the leafs of the power node carrying the domain
	 */
	public DomainOccurrence(Node<String> pPowernode, String pDomain, Double pFrequency) {
		mPowernode = pPowernode;
		mDomain = pDomain;
		mFrequency = pFrequency;
	}

	/** @return the power node */
	public Node<String> getPowernode() { return mPowernode; }
	/** @return the domain */
	public String getDomain() { return mDomain; }
	/** @return the fraction of the leafs of the power node carrying the domain */
	public Double getFrequency() { return mFrequency; }
	/** @return the number of leafs of the power node */
	public Integer getSizeOfPN() { return mPowernode.numberOfLeafDescendants(); }
}
