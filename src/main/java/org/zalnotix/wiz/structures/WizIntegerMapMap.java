/*
 * Keeps integer counters under pairs of keys by mapping each first key to its own second-level
 * integer map. That map is created on the first add for the key. Reads never create a level: a
 * missing first key yields null from get and an empty set from keySet.
 */
package org.zalnotix.wiz.structures;

import java.util.Set;

/**
 * A map with two levels of keys holding integer counters.
 * 
 * @param <KT1> Key 1 type
 * @param <KT2> Key 2 type
 */
public class WizIntegerMapMap<KT1, KT2> extends WizMap<KT1, IntegerMap<KT2>> implements IntegerMapMap<KT1, KT2> {

    @Override
    public Integer add(KT1 pKey1, KT2 pKey2, int pValue) {
        IntegerMap<KT2> sndLevelMap = super.get(pKey1);
        // A first key gets its inner map only when something is added, so get and keySet must
        // handle the null case.
        if (sndLevelMap == null) {
            sndLevelMap = new WizIntegerMap<KT2>();
            super.put(pKey1, sndLevelMap);
        }
        return sndLevelMap.add(pKey2, pValue);
    }

    @Override
    public Integer inc(KT1 pKey1, KT2 pKey2) {
        return add(pKey1, pKey2, 1);
    }

    @Override
    public Integer get(KT1 pKey1, KT2 pKey2) {
        IntegerMap<KT2> sndLevelMap = super.get(pKey1);
        return sndLevelMap == null ? null : sndLevelMap.get(pKey2);
    }

    @Override
    public Set<KT2> keySet(KT1 pKey1) {
        IntegerMap<KT2> sndLevelMap = super.get(pKey1);
        // The fresh set is not stored in the map, so adding to it changes nothing here.
        return sndLevelMap == null ? new WizSet<KT2>() : sndLevelMap.keySet();
    }
}
