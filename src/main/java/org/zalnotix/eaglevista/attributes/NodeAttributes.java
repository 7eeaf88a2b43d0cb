/*
 * Stores string attribute values per node id in a three-level map: node id, then attribute name,
 * then a set of values. It also keeps a separate set of source names. Optional allow-lists of
 * attribute names and node ids make addAttribute reject entries that fall outside them. join sends
 * another store's entries through the same check, so this store's limits apply to merged data.
 * annotationCount and print walk the same three levels the map is built from.
 */
package org.zalnotix.eaglevista.attributes;

import java.util.Collection;
import java.util.Set;

import javolution.util.FastSet;

import org.zalnotix.wiz.io.LoggingTools;
import org.zalnotix.wiz.structures.SetMapMap;
import org.zalnotix.wiz.structures.WizSetMapMap;

public class NodeAttributes implements Attributes<String,String> {

	/**
	 * Keyed by node id, then attribute name; each pair holds a set of values.
	 */
	private SetMapMap<String, String, String> mAttributes;
	private Set<String> mPossibleNodeIds;
	private Set<String> mPossibleAttributes;
	/**
	 * True only when mPossibleNodeIds is non-null and non-empty, so an empty allow-list means no
	 * limit.
	 */
	private boolean mNodeIdsLimited;
	private boolean mAttributesLimited;
	private Set<String> mSources;
	private String mName;
	
	public NodeAttributes() {
		mName = "SomeAttributes";
		mAttributes = new WizSetMapMap<String, String, String>();
		mSources = new FastSet<String>();
		
		mNodeIdsLimited = false;
		mAttributesLimited = false;
	}
	
	public NodeAttributes(Set<String> pPossibleAttributes) {
		this();
		mPossibleAttributes = pPossibleAttributes;
		// Same rule for attribute names: passing null or an empty set leaves every attribute
		// accepted.
		mAttributesLimited = (mPossibleAttributes != null && !mPossibleAttributes.isEmpty());
	}
	
	public NodeAttributes(Set<String> pPossibleAttributes, Set<String> pPossibleNodeIds) {
		this(pPossibleAttributes);
		mPossibleNodeIds = pPossibleNodeIds;
		mNodeIdsLimited = (mPossibleNodeIds != null && !mPossibleNodeIds.isEmpty());
	}
	
	public NodeAttributes(String pName) {
		this();
		// A null name keeps the default name set by the no-argument constructor.
		if (pName != null)
			mName = pName;
	}
	
	public NodeAttributes(String pName, Set<String> pPossibleAttributes) {
		this(pName);
		mPossibleAttributes = pPossibleAttributes;
		mAttributesLimited = (mPossibleAttributes != null && !mPossibleAttributes.isEmpty());
	}
	
	public NodeAttributes(String pName, Set<String> pPossibleAttributes, Set<String> pPossibleNodeIds) {
		this(pName, pPossibleAttributes);
		mPossibleNodeIds = pPossibleNodeIds;
		mNodeIdsLimited = (mPossibleNodeIds != null && !mPossibleNodeIds.isEmpty());
	}
	
	public String toString() { return mName; }
	/**
	 * Returns the live map, so entries added through it skip the allow-list checks.
	 */
	public SetMapMap<String,String,String> getAttributesMap() { return mAttributes; }
	public Set<String> getSources() { return mSources; }
	
	public boolean addAttribute(String pNodeId, String pAttribute, String pValue) {
		// Both checks run before insertion, so a rejected entry returns false and leaves the map
		// untouched.
		if(mNodeIdsLimited && !mPossibleNodeIds.contains(pNodeId)) return false;
		if(mAttributesLimited && !mPossibleAttributes.contains(pAttribute)) return false;
		return mAttributes.add(pNodeId, pAttribute, pValue);
	}
	
	public boolean addSource(String pSource) {
		return mSources.add(pSource);
	}
	
	/**
	 * Collects the union of attribute names over all nodes; for example, n1 with {a,b} and n2 with
	 * {b,c} gives {a,b,c}.
	 */
	public Set<String> getAttributes() {
		Set<String> attributes = new FastSet<String>();
		for(String n : mAttributes.keySet()) {
			attributes.addAll((Collection) mAttributes.keySet(n));
		}
		return attributes;
	}
	
	/**
	 * Each value goes through addAttribute, so entries of pOther outside this store's limits are
	 * dropped without notice.
	 */
	public void join(Attributes<String,String> pOther) {
		for(String n : pOther.getAttributesMap().keySet()) {
			for(String a : pOther.getAttributesMap().keySet(n)) {
				for(String v : pOther.getAttributesMap().get(n, a)) {
					addAttribute(n, a, v);
				}
			}
		}
	}
	
	/**
	 * Returns {node count, node-attribute pair count, value count}; for n1 with a={x,y} and b={z}
	 * the result is {1,2,3}.
	 */
	public int[] annotationCount() {
		int[] c = new int[3];
		for(String n : mAttributes.keySet()) {
			c[0]++;
			for(String a : mAttributes.keySet(n)) {
				c[1]++;
				c[2] += mAttributes.get(n, a).size();
			}
		}
		return c;
	}
	
	/**
	 * Prints one tab-separated line per node, attribute and value, between two separator lines.
	 */
	public void print() {
		LoggingTools.println("--------------------------------------------");
		for(String n : mAttributes.keySet()) {
			for(String a : mAttributes.keySet(n)) {
				for(String v : mAttributes.get(n, a)) {
					LoggingTools.println(LoggingTools.TABULATOR,n, a, v);
				}
			}
		}
		LoggingTools.println("--------------------------------------------");
	}
}
