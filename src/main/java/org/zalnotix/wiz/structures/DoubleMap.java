package org.zalnotix.wiz.structures;

import java.util.Map;

/**
 * A map of double values; an absent key counts as 0.
 * 
 * @param <KT> Key type
 */
public interface DoubleMap<KT> extends Map<KT, Double> {

    /** Adds 1 to the value of the key and returns the new value. */
    Double inc(KT pKey);

    /** Divides the value of the key and returns the new value. */
    Double div(KT pKey, int pDivisor);
}
