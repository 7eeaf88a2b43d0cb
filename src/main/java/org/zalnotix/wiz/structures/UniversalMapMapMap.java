package org.zalnotix.wiz.structures;

import java.util.Map;

/**
 * A map with three levels of keys whose third level is a {@link UniversalMap}.
 * 
 * @param <KT1> Key 1 type
 * @param <KT2> Key 2 type
 * @param <KT3> Key 3 type
 * @param <OT1> Other value type 1
 * @param <OT2> Other value type 2
 */
public interface UniversalMapMapMap<KT1, KT2, KT3, OT1, OT2> extends Map<KT1, UniversalMapMap<KT2, KT3, OT1, OT2>> {

    /** Returns the {@link UniversalMap} of the first two keys, or null. */
    UniversalMap<KT3, OT1, OT2> get(KT1 pKey1, KT2 pKey2);

    /** Returns the Integer of the three keys, or null. */
    Integer getInt(KT1 pKey1, KT2 pKey2, KT3 pKey3);

    /** Stores the Integer of the three keys and returns the previous one. */
    Integer putInt(KT1 pKey1, KT2 pKey2, KT3 pKey3, Integer pValue);

    /** Stores the Double of the three keys and returns the previous one. */
    Double putDbl(KT1 pKey1, KT2 pKey2, KT3 pKey3, Double pValue);

    /** Stores the value of type 1 of the three keys and returns the previous one. */
    OT1 putOt1(KT1 pKey1, KT2 pKey2, KT3 pKey3, OT1 pValue);
}
