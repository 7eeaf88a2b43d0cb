package org.zalnotix.wiz.structures;

/**
 * A map with three levels of keys whose third level is a {@link UniversalMap}.
 * 
 * @param <KT1> Key 1 type
 * @param <KT2> Key 2 type
 * @param <KT3> Key 3 type
 * @param <OT1> Other value type 1
 * @param <OT2> Other value type 2
 */
public class WizUniversalMapMapMap<KT1, KT2, KT3, OT1, OT2> extends WizMap<KT1, UniversalMapMap<KT2, KT3, OT1, OT2>>
        implements UniversalMapMapMap<KT1, KT2, KT3, OT1, OT2> {

    @Override
    public UniversalMap<KT3, OT1, OT2> get(KT1 pKey1, KT2 pKey2) {
        UniversalMapMap<KT2, KT3, OT1, OT2> sndLevelMap = super.get(pKey1);
        // Null for an unknown first key; reads never create levels.
        return sndLevelMap == null ? null : sndLevelMap.get(pKey2);
    }

    @Override
    public Integer getInt(KT1 pKey1, KT2 pKey2, KT3 pKey3) {
        UniversalMapMap<KT2, KT3, OT1, OT2> sndLevelMap = super.get(pKey1);
        // Null when the first key is unknown, the same result as a missing int.
        return sndLevelMap == null ? null : sndLevelMap.getInt(pKey2, pKey3);
    }

    @Override
    public Integer putInt(KT1 pKey1, KT2 pKey2, KT3 pKey3, Integer pValue) {
        return getOrCreate(pKey1).putInt(pKey2, pKey3, pValue);
    }

    @Override
    public Double putDbl(KT1 pKey1, KT2 pKey2, KT3 pKey3, Double pValue) {
        return getOrCreate(pKey1).putDbl(pKey2, pKey3, pValue);
    }

    @Override
    public OT1 putOt1(KT1 pKey1, KT2 pKey2, KT3 pKey3, OT1 pValue) {
        return getOrCreate(pKey1).putOt1(pKey2, pKey3, pValue);
    }

    /**
     * Creates the second level on the first put only; the getters leave an unknown first key
     * absent.
     */
    private UniversalMapMap<KT2, KT3, OT1, OT2> getOrCreate(KT1 pKey1) {
        UniversalMapMap<KT2, KT3, OT1, OT2> sndLevelMap = super.get(pKey1);
        if (sndLevelMap == null) {
            sndLevelMap = new WizUniversalMapMap<KT2, KT3, OT1, OT2>();
            super.put(pKey1, sndLevelMap);
        }
        return sndLevelMap;
    }
}
