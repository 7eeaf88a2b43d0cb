package org.zalnotix.eaglevista.graph;

import java.util.Collection;

/**
 * Generates String node IDs that are unique among the already existing nodes.
 *
 */
public class StringNodeFactory implements NodeFactory<String>{
	private static final String BaseID = "Node";
	
	public StringNodeFactory(){ }
	
	/**
	 * Returns a new node with the default base ID ("Node")
	 * @param pExistingNodes Currently already created nodes.
	 */
	@Override
	public String getNewNode(Collection<String> pExistingNodes) {
		// The default isolator is Char.
		return getNewNodeImpl(BaseID, IDIsolator.Char, pExistingNodes);
	}
	
	/**
	 * Returns a new node with the default base ID ("Node")
	 * @param idIsolator
	 * @param pExistingNodes Currently already created nodes.
	 */
	@Override
	public String getNewNode(IDIsolator idIsolator, Collection<String> pExistingNodes){
		return getNewNodeImpl(BaseID, idIsolator, pExistingNodes);
	}
	
	/**
	 * Returns a new node with a user supplied base ID
	 * @param pDesiredID Will not always be the exact nodes id to prevent duplicates if PDesiredID is used more than once.
	 * @param pExistingNodes Currently already created nodes.
	 */
	@Override
	public String getNewNode(String pDesiredID, Collection<String> pExistingNodes){
		return getNewNodeImpl(pDesiredID, IDIsolator.Char, pExistingNodes);
	}
	
	/**
	 * Returns a new node with a user supplied base ID.
	 * @param idIsolator
	 * @param pDesiredID Will not always be the exact nodes id to prevent duplicates if PDesiredID is used more than once.
	 * @param pExistingNodes Currently already created nodes.
	 */
	@Override
	public String getNewNode(String pDesiredID, IDIsolator idIsolator, Collection<String> pExistingNodes){
		return getNewNodeImpl(pDesiredID, idIsolator, pExistingNodes);
	}
	
	
	/**
	 * Returns pBaseID itself if unused, otherwise the first free suffixed form. For example, with
	 * "Node" and "Node_A" taken, Char yields "Node_B" and Integer yields "Node_0".
	 */
	private String getNewNodeImpl(String pBaseID, IDIsolator pIdIsolator, Collection<String> pExistingNodes){
		String id = pBaseID;
		switch(pIdIsolator){
			case Char:
				// Char suffixes count up from 'A' through the char range; past 'Z' they continue
				// into non-letters such as '['.
				char c = 'A';
				while(pExistingNodes.contains(id)) id = new StringBuilder(String.valueOf(pBaseID)).append("_").append(c++).toString();
				break;
			// Every isolator other than Char uses a decimal counter starting at 0.
			default:
				int i = 0;
				while(pExistingNodes.contains(id)) id = pBaseID + "_" + i++;
		}
		return id;
	}
}
