package org.zalnotix.wiz.structures;

import java.util.Map;
import java.util.Set;

/**
 * A map with two levels of keys.
 * 
 * @param <KT1> Key 1 type
 * @param <KT2> Key 2 type
 * @param <VT> Value type
 */
public interface MapMap<KT1, KT2, VT> extends Map<KT1, Map<KT2, VT>> {

    /** Stores a value under both keys and returns the previous value. */
    VT put(KT1 pKey1, KT2 pKey2, VT pValue);

    /** Removes the value stored under both keys and returns it. */
    VT remove_2(KT1 pKey1, KT2 pKey2);

    /** Returns the value stored under both keys, or null. */
    VT get(KT1 pKey1, KT2 pKey2);

    /** Returns the second-level keys of the first key. */
    Set<KT2> keySet(KT1 pKey);

    /** Returns the number of second-level keys of the first key. */
    int size(KT1 pKey);

    /** Returns one line per entry: key1, key2 and value separated by tabs. */
    String toString2();
}
