package org.zalnotix.wiz.structures;

import java.util.Map;

/**
 * A map of integer counters; an absent key counts as 0.
 * 
 * @param <KT> Key type
 */
public interface IntegerMap<KT> extends Map<KT, Integer> {

    /** Adds 1 to the value of the key and returns the new value. */
    Integer inc(KT pKey);

    /** Subtracts 1 from the value of the key and returns the new value. */
    Integer dec(KT pKey);

    /** Adds a number to the value of the key and returns the new value. */
    Integer add(KT pKey, int pValue);

    /** Divides the value of the key (integer division) and returns the new value. */
    Integer div(KT pKey, int pDivisor);

    /** Stores the maximum of the value of the key and the given number and returns it. */
    Integer max(KT pKey, int pValue);
}
