/*
 * Stores four kinds of value under pairs of keys: an Integer, a Double and one value of each of
 * the two other types. Each first key maps to its own UniversalMap. The put methods go through
 * getOrCreate, which creates and stores that inner map on first use. The get methods only read and
 * return null for an unknown first key. Each kind has its own slot in the inner map, so putInt and
 * putDbl for the same pair do not overwrite each other.
 */
package org.zalnotix.wiz.structures;

/**
 * A map with two levels of keys whose second level is a {@link UniversalMap}.
 * 
 * @param <KT1> Key 1 type
 * @param <KT2> Key 2 type
 * @param <OT1> Other value type 1
 * @param <OT2> Other value type 2
 */
public class WizUniversalMapMap<KT1, KT2, OT1, OT2> extends WizMap<KT1, UniversalMap<KT2, OT1, OT2>> implements UniversalMapMap<KT1, KT2, OT1, OT2> {

    @Override
    public Integer getInt(KT1 pKey1, KT2 pKey2) {
        UniversalMap<KT2, OT1, OT2> sndLevelMap = super.get(pKey1);
        // Null here means either an unknown first key or no Integer stored for the second key; the
        // two cases are not told apart.
        return sndLevelMap == null ? null : sndLevelMap.getInt(pKey2);
    }

    @Override
    public Double getDbl(KT1 pKey1, KT2 pKey2) {
        UniversalMap<KT2, OT1, OT2> sndLevelMap = super.get(pKey1);
        return sndLevelMap == null ? null : sndLevelMap.getDbl(pKey2);
    }

    @Override
    public OT1 getOt1(KT1 pKey1, KT2 pKey2) {
        UniversalMap<KT2, OT1, OT2> sndLevelMap = super.get(pKey1);
        return sndLevelMap == null ? null : sndLevelMap.getOt1(pKey2);
    }

    @Override
    public OT2 getOt2(KT1 pKey1, KT2 pKey2) {
        UniversalMap<KT2, OT1, OT2> sndLevelMap = super.get(pKey1);
        return sndLevelMap == null ? null : sndLevelMap.getOt2(pKey2);
    }

    @Override
    public Integer putInt(KT1 pKey1, KT2 pKey2, Integer pValue) {
        // Returns the previous Integer for the pair, as the inner put does, which is null the
        // first time.
        return getOrCreate(pKey1).putInt(pKey2, pValue);
    }

    @Override
    public Double putDbl(KT1 pKey1, KT2 pKey2, Double pValue) {
        return getOrCreate(pKey1).putDbl(pKey2, pValue);
    }

    @Override
    public OT1 putOt1(KT1 pKey1, KT2 pKey2, OT1 pValue) {
        return getOrCreate(pKey1).putOt1(pKey2, pValue);
    }

    @Override
    public OT2 putOt2(KT1 pKey1, KT2 pKey2, OT2 pValue) {
        return getOrCreate(pKey1).putOt2(pKey2, pValue);
    }

    /**
     * All four put methods share this, so a first key gets one inner map however many kinds of
     * value are stored under it.
     */
    private UniversalMap<KT2, OT1, OT2> getOrCreate(KT1 pKey1) {
        UniversalMap<KT2, OT1, OT2> sndLevelMap = super.get(pKey1);
        if (sndLevelMap == null) {
            sndLevelMap = new WizUniversalMap<KT2, OT1, OT2>();
            super.put(pKey1, sndLevelMap);
        }
        return sndLevelMap;
    }
}
