package org.zalnotix.eaglevista.graph;

import java.util.Collection;

/**
 * Being used to generate node instances with unique IDs.
 *
 */
public interface NodeFactory<NT>{

	// Can be used to determine what part of a PGNode id should be programmatically 
	// modified and what just made unique based on a default form to prevent too 
	// much clutter
	enum IDIsolator{ Char, Integer }
	
	/**
	 * Returns a new node with the default base ID ("Node")
	 * @param pExistingNodes Currently already created nodes.
	 */
	public NT getNewNode(Collection<NT> pExistingNodes);
	/**
	 * Returns a new node with the default base ID ("Node")
	 * @param idIsolator
	 * @param pExistingNodes Currently already created nodes.
	 */
	public NT getNewNode(IDIsolator idIsolator, Collection<NT> pExistingNodes);
	/**
	 * Returns a new node with a user supplied base ID
	 * @param pDesiredID If possible, the ID will contain the supplied base ID.
	 * @param pExistingNodes Currently already created nodes.
	 */
	public NT getNewNode(String pDesiredID, Collection<NT> pExistingNodes);
	/**
	 * Returns a new node with a user supplied base ID
	 * @param idIsolator
	 * @param pDesiredID If possible, the ID will contain the supplied base ID.
	 * @param pExistingNodes Currently already created nodes.
	 */
	public NT getNewNode(String pDesiredID, IDIsolator idIsolator, Collection<NT> pExistingNodes);
	
	
}
