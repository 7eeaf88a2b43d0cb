package org.zalnotix.wiz.structures;

import java.util.Map;

/**
 * A map with two levels of keys whose second level is a {@link UniversalMap}.
 * 
 * @param <KT1> Key 1 type
 * @param <KT2> Key 2 type
 * @param <OT1> Other value type 1
 * @param <OT2> Other value type 2
 */
public interface UniversalMapMap<KT1, KT2, OT1, OT2> extends Map<KT1, UniversalMap<KT2, OT1, OT2>> {

    /** Returns the Integer of the key pair, or null. */
    Integer getInt(KT1 pKey1, KT2 pKey2);

    /** Returns the Double of the key pair, or null. */
    Double getDbl(KT1 pKey1, KT2 pKey2);

    /** Returns the value of type 1 of the key pair, or null. */
    OT1 getOt1(KT1 pKey1, KT2 pKey2);

    /** Returns the value of type 2 of the key pair, or null. */
    OT2 getOt2(KT1 pKey1, KT2 pKey2);

    /** Stores the Integer of the key pair and returns the previous one. */
    Integer putInt(KT1 pKey1, KT2 pKey2, Integer pValue);

    /** Stores the Double of the key pair and returns the previous one. */
    Double putDbl(KT1 pKey1, KT2 pKey2, Double pValue);

    /** Stores the value of type 1 of the key pair and returns the previous one. */
    OT1 putOt1(KT1 pKey1, KT2 pKey2, OT1 pValue);

    /** Stores the value of type 2 of the key pair and returns the previous one. */
    OT2 putOt2(KT1 pKey1, KT2 pKey2, OT2 pValue);
}
