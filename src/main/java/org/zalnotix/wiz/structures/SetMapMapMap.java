package org.zalnotix.wiz.structures;

import java.util.Map;
import java.util.Set;

/**
 * A map with three levels of keys that stores a set of values for each key triple.
 * 
 * @param <KT1> Key 1 type
 * @param <KT2> Key 2 type
 * @param <KT3> Key 3 type
 * @param <VT> Value type
 */
public interface SetMapMapMap<KT1, KT2, KT3, VT> extends Map<KT1, SetMapMap<KT2, KT3, VT>> {

    /** Adds a value to the set of the three keys. */
    boolean add(KT1 pKey1, KT2 pKey2, KT3 pKey3, VT pValue);

    /** Adds values to the set of the three keys. */
    boolean addAll(KT1 pKey1, KT2 pKey2, KT3 pKey3, Set<VT> pValues);

    /** Returns the set of the three keys, or null. */
    Set<VT> get(KT1 pKey1, KT2 pKey2, KT3 pKey3);

    /** Returns the second-level keys of the first key. */
    Set<KT2> keySet(KT1 pKey1);

    /** Returns the third-level keys of the first two keys. */
    Set<KT3> keySet(KT1 pKey1, KT2 pKey2);
}
