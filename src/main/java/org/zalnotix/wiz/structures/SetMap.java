package org.zalnotix.wiz.structures;

import java.util.Map;
import java.util.Set;

/**
 * A map that stores a set of values for each key.
 * 
 * @param <KT> Key type
 * @param <VT> Value type
 */
public interface SetMap<KT, VT> extends Map<KT, Set<VT>> {

    /** Adds a value to the set of the key; creates the set if needed. */
    boolean add(KT pKey, VT pValue);

    /** Adds values to the set of the key; creates the set if needed. */
    boolean addAll(KT pKey, Set<VT> pValues);

    /** Removes a value from the set of the key; a key whose set becomes empty is removed. */
    @Override
    boolean remove(Object pKey, Object pValue);

    /** Removes values from the set of the key; a key whose set becomes empty is removed. */
    boolean removeAll(KT pKey, Set<VT> pValues);

    /** Returns the number of values stored under the key (0 if absent). */
    int size(KT pKey);

    /** Returns the number of values stored under all keys. */
    int deepSize();

    /** Returns true if no value is stored under the key. */
    boolean isEmpty(KT pKey);

    /** Returns true if the value is stored under the key. */
    boolean contains(KT pKey, VT pValue);
}
