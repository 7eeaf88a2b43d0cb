/*
 * Stores values under triples of keys as a map from the first key to a two-level map, which put
 * creates on demand. Reads pass the remaining keys to that inner map and never create levels. When
 * the first key is absent, get yields null and both keySet overloads return a new empty set.
 */
package org.zalnotix.wiz.structures;

import java.util.Set;

/**
 * A map with three levels of keys.
 * 
 * @param <KT1> Key 1 type
 * @param <KT2> Key 2 type
 * @param <KT3> Key 3 type
 * @param <VT> Value type
 */
public class WizMapMapMap<KT1, KT2, KT3, VT> extends WizMap<KT1, MapMap<KT2, KT3, VT>> implements MapMapMap<KT1, KT2, KT3, VT> {

    @Override
    public VT put(KT1 pKey1, KT2 pKey2, KT3 pKey3, VT pValue) {
        MapMap<KT2, KT3, VT> sndLevelMap = super.get(pKey1);
        // Without this step the put for a new first key would have no inner map to store into.
        if (sndLevelMap == null) {
            sndLevelMap = new WizMapMap<KT2, KT3, VT>();
            super.put(pKey1, sndLevelMap);
        }
        return sndLevelMap.put(pKey2, pKey3, pValue);
    }

    @Override
    public VT get(KT1 pKey1, KT2 pKey2, KT3 pKey3) {
        MapMap<KT2, KT3, VT> sndLevelMap = super.get(pKey1);
        return sndLevelMap == null ? null : sndLevelMap.get(pKey2, pKey3);
    }

    @Override
    public Set<KT2> keySet(KT1 pKey1) {
        MapMap<KT2, KT3, VT> sndLevelMap = super.get(pKey1);
        return sndLevelMap == null ? new WizSet<KT2>() : sndLevelMap.keySet();
    }

    @Override
    public Set<KT3> keySet(KT1 pKey1, KT2 pKey2) {
        MapMap<KT2, KT3, VT> sndLevelMap = super.get(pKey1);
        // When only the second key is missing, the inner map decides what keySet(pKey2) returns.
        return sndLevelMap == null ? new WizSet<KT3>() : sndLevelMap.keySet(pKey2);
    }
}
