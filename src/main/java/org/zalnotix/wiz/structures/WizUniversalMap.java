package org.zalnotix.wiz.structures;

import java.util.Map;

/**
 * A map that stores, per key, an Integer, a Double and a value of two other types each.
 * 
 * @param <KT> Key type
 * @param <OT1> Other value type 1
 * @param <OT2> Other value type 2
 */
public class WizUniversalMap<KT, OT1, OT2> implements UniversalMap<KT, OT1, OT2> {

    /**
     * One map per value type: a key may hold an Integer but no Double. Putting one type never
     * changes or removes another type's value under the same key.
     */
    private Map<KT, Integer> mInts = new WizMap<KT, Integer>();
    private Map<KT, Double> mDbls = new WizMap<KT, Double>();
    private Map<KT, OT1> mOt1s = new WizMap<KT, OT1>();
    private Map<KT, OT2> mOt2s = new WizMap<KT, OT2>();

    @Override
    public Integer getInt(KT pKey) {
        return mInts.get(pKey);
    }

    @Override
    public Double getDbl(KT pKey) {
        return mDbls.get(pKey);
    }

    @Override
    public OT1 getOt1(KT pKey) {
        return mOt1s.get(pKey);
    }

    @Override
    public OT2 getOt2(KT pKey) {
        return mOt2s.get(pKey);
    }

    @Override
    public Integer putInt(KT pKey, Integer pValue) {
        return mInts.put(pKey, pValue);
    }

    @Override
    public Double putDbl(KT pKey, Double pValue) {
        return mDbls.put(pKey, pValue);
    }

    @Override
    public OT1 putOt1(KT pKey, OT1 pValue) {
        return mOt1s.put(pKey, pValue);
    }

    @Override
    public OT2 putOt2(KT pKey, OT2 pValue) {
        return mOt2s.put(pKey, pValue);
    }
}
