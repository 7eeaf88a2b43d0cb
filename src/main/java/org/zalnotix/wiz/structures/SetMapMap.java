package org.zalnotix.wiz.structures;

import java.util.Map;
import java.util.Set;

/**
 * A map with two levels of keys that stores a set of values for each key pair.
 * 
 * @param <KT1> Key 1 type
 * @param <KT2> Key 2 type
 * @param <VT> Value type
 */
public interface SetMapMap<KT1, KT2, VT> extends Map<KT1, SetMap<KT2, VT>> {

    /** Adds a value to the set of the key pair. */
    boolean add(KT1 pKey1, KT2 pKey2, VT pValue);

    /** Adds values to the set of the key pair. */
    boolean addAll(KT1 pKey1, KT2 pKey2, Set<VT> pValues);

    /** Removes a value from the set of the key pair; empty levels are removed. */
    boolean remove(KT1 pKey1, KT2 pKey2, VT pValue);

    /** Removes values from the set of the key pair; empty levels are removed. */
    boolean removeAll(KT1 pKey1, KT2 pKey2, Set<VT> pValues);

    /** Removes the set of the key pair and returns it. */
    Set<VT> remove_2(KT1 pKey1, KT2 pKey2);

    /** Returns the set of the key pair, or null. */
    Set<VT> get(KT1 pKey1, KT2 pKey2);

    /** Returns the second-level keys of the first key. */
    Set<KT2> keySet(KT1 pKey);

    /** Returns the number of values of the key pair. */
    int size(KT1 pKey1, KT2 pKey2);

    /** Returns the number of second-level keys of the first key. */
    int size(KT1 pKey);
}
