package org.zalnotix.wiz.structures;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A map that stores a list of values for each key.
 * 
 * @param <KT> Key type
 * @param <VT> Value type
 */
public interface ListMap<KT, VT> extends Map<KT, List<VT>> {

    /** Appends a value to the list of the key; creates the list if needed. */
    boolean add(KT pKey, VT pValue);

    /** Appends values to the list of the key; creates the list if needed. */
    boolean addAll(KT pKey, List<VT> pValues);

    /** Sets the value at an index of the list of the key. */
    VT set(KT pKey, int pIndex, VT pValue);

    /** Removes a value from the list of the key; a key whose list becomes empty is removed. */
    @Override
    boolean remove(Object pKey, Object pValue);

    /** Removes values from the list of the key; a key whose list becomes empty is removed. */
    boolean removeAll(KT pKey, Collection<VT> pValues);

    /** Returns the value at an index of the list of the key, or null if the key is absent. */
    VT get(KT pKey, int pIndex);

    /** Returns the length of the list of the key (0 if absent). */
    int size(KT pKey);

    /** Returns true if no value is stored under the key. */
    boolean isEmpty(KT pKey);

    /** Returns true if the value is stored under the key. */
    boolean contains(KT pKey, VT pValue);

    /** Returns the index of the value in the list of the key, or -1. */
    int indexOf(KT pKey, VT pValue);
}
