package org.zalnotix.wiz.structures;

import java.util.Set;

/**
 * A map with three levels of keys that stores a set of values for each key triple.
 * 
 * @param <KT1> Key 1 type
 * @param <KT2> Key 2 type
 * @param <KT3> Key 3 type
 * @param <VT> Value type
 */
public class WizSetMapMapMap<KT1, KT2, KT3, VT> extends WizMap<KT1, SetMapMap<KT2, KT3, VT>> implements SetMapMapMap<KT1, KT2, KT3, VT> {

    @Override
    public boolean add(KT1 pKey1, KT2 pKey2, KT3 pKey3, VT pValue) {
        return getOrCreate(pKey1).add(pKey2, pKey3, pValue);
    }

    @Override
    public boolean addAll(KT1 pKey1, KT2 pKey2, KT3 pKey3, Set<VT> pValues) {
        return getOrCreate(pKey1).addAll(pKey2, pKey3, pValues);
    }

    /**
     * Only add and addAll call this, so the read methods never add an unknown first key.
     */
    private SetMapMap<KT2, KT3, VT> getOrCreate(KT1 pKey1) {
        SetMapMap<KT2, KT3, VT> sndLevelMap = super.get(pKey1);
        if (sndLevelMap == null) {
            sndLevelMap = new WizSetMapMap<KT2, KT3, VT>();
            super.put(pKey1, sndLevelMap);
        }
        return sndLevelMap;
    }

    @Override
    public Set<VT> get(KT1 pKey1, KT2 pKey2, KT3 pKey3) {
        SetMapMap<KT2, KT3, VT> sndLevelMap = super.get(pKey1);
        // Null, not an empty set, for an unknown first key; callers have to check.
        return sndLevelMap == null ? null : sndLevelMap.get(pKey2, pKey3);
    }

    @Override
    public Set<KT2> keySet(KT1 pKey1) {
        SetMapMap<KT2, KT3, VT> sndLevelMap = super.get(pKey1);
        // For an unknown first key this is a new empty set that is not stored; changes to it are
        // lost.
        return sndLevelMap == null ? new WizSet<KT2>() : sndLevelMap.keySet();
    }

    @Override
    public Set<KT3> keySet(KT1 pKey1, KT2 pKey2) {
        SetMapMap<KT2, KT3, VT> sndLevelMap = super.get(pKey1);
        return sndLevelMap == null ? new WizSet<KT3>() : sndLevelMap.keySet(pKey2);
    }
}
