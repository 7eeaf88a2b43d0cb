package org.zalnotix.wiz.structures;

/**
 * A map that stores, per key, an Integer, a Double and a value of two other types each.
 * 
 * @param <KT> Key type
 * @param <OT1> Other value type 1
 * @param <OT2> Other value type 2
 */
public interface UniversalMap<KT, OT1, OT2> {

    /** Returns the Integer of the key, or null. */
    Integer getInt(KT pKey);

    /** Returns the Double of the key, or null. */
    Double getDbl(KT pKey);

    /** Returns the value of type 1 of the key, or null. */
    OT1 getOt1(KT pKey);

    /** Returns the value of type 2 of the key, or null. */
    OT2 getOt2(KT pKey);

    /** Stores the Integer of the key and returns the previous one. */
    Integer putInt(KT pKey, Integer pValue);

    /** Stores the Double of the key and returns the previous one. */
    Double putDbl(KT pKey, Double pValue);

    /** Stores the value of type 1 of the key and returns the previous one. */
    OT1 putOt1(KT pKey, OT1 pValue);

    /** Stores the value of type 2 of the key and returns the previous one. */
    OT2 putOt2(KT pKey, OT2 pValue);
}
