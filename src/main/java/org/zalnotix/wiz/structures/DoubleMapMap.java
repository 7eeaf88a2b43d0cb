package org.zalnotix.wiz.structures;

import java.util.Map;

/**
 * A map with two levels of keys holding double values.
 * 
 * @param <KT1> Key 1 type
 * @param <KT2> Key 2 type
 */
public interface DoubleMapMap<KT1, KT2> extends Map<KT1, DoubleMap<KT2>> {

    /** Adds a number to the value of the key pair (absent counts as 0) and returns the new value. */
    Double add(KT1 pKey1, KT2 pKey2, double pValue);
}
