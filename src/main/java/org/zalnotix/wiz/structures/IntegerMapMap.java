package org.zalnotix.wiz.structures;

import java.util.Map;
import java.util.Set;

/**
 * A map with two levels of keys holding integer counters.
 * 
 * @param <KT1> Key 1 type
 * @param <KT2> Key 2 type
 */
public interface IntegerMapMap<KT1, KT2> extends Map<KT1, IntegerMap<KT2>> {

    /** Adds a number to the value of the key pair and returns the new value. */
    Integer add(KT1 pKey1, KT2 pKey2, int pValue);

    /** Adds 1 to the value of the key pair and returns the new value. */
    Integer inc(KT1 pKey1, KT2 pKey2);

    /** Returns the value of the key pair, or null. */
    Integer get(KT1 pKey1, KT2 pKey2);

    /** Returns the second-level keys of the first key. */
    Set<KT2> keySet(KT1 pKey1);
}
