package org.zalnotix.wiz.structures;

import java.util.Map;

/**
 * A map with three levels of keys holding integer counters.
 * 
 * @param <KT1> Key 1 type
 * @param <KT2> Key 2 type
 * @param <KT3> Key 3 type
 */
public interface IntegerMapMapMap<KT1, KT2, KT3> extends Map<KT1, IntegerMapMap<KT2, KT3>> {

    /** Adds a number to the value of the three keys and returns the new value. */
    Integer add(KT1 pKey1, KT2 pKey2, KT3 pKey3, int pValue);

    /** Adds 1 to the value of the three keys and returns the new value. */
    Integer inc(KT1 pKey1, KT2 pKey2, KT3 pKey3);
}
