package org.zalnotix.eaglevista.attributes;

import java.util.Set;

import org.zalnotix.wiz.structures.SetMapMap;

/**
 * Interface for attributes of nodes: node identifier IT, attribute name, attribute values VT.
 */
public interface Attributes<IT, VT> {

	/** @return the map node to attribute name to values */
	public SetMapMap<IT, String, VT> getAttributesMap();
	/** @return the sources (e.g. files) of the attributes */
	public Set<String> getSources();
	/** Adds all attributes of the given attributes to these. */
	public void join(Attributes<IT, VT> pOther);
}
