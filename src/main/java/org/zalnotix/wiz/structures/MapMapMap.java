package org.zalnotix.wiz.structures;

import java.util.Map;
import java.util.Set;

/**
 * A map with three levels of keys.
 * 
 * @param <KT1> Key 1 type
 * @param <KT2> Key 2 type
 * @param <KT3> Key 3 type
 * @param <VT> Value type
 */
public interface MapMapMap<KT1, KT2, KT3, VT> extends Map<KT1, MapMap<KT2, KT3, VT>> {

    /** Stores a value under the three keys and returns the previous value. */
    VT put(KT1 pKey1, KT2 pKey2, KT3 pKey3, VT pValue);

    /** Returns the value stored under the three keys, or null. */
    VT get(KT1 pKey1, KT2 pKey2, KT3 pKey3);

    /** Returns the second-level keys of the first key. */
    Set<KT2> keySet(KT1 pKey1);

    /** Returns the third-level keys of the first two keys. */
    Set<KT3> keySet(KT1 pKey1, KT2 pKey2);
}
