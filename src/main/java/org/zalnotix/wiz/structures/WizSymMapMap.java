/*
 * Two-level map whose key pair is unordered: a value put for (a, b) is found again with (b, a).
 * get, put and remove_2 first try the pair as given and then the swapped pair, so put overwrites
 * an existing entry instead of adding a second one.
 */
package org.zalnotix.wiz.structures;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * @param <KT> Key type
 * @param <VT> Value type
 * 
 */
public class WizSymMapMap<KT, VT> extends WizMapMap<KT, KT, VT> implements SymMapMap<KT, VT> {

    @Override
    public VT put(KT pKey1, KT pKey2, VT pValue) {
        Map<KT, VT> sndLevelMap = super.get(pKey1);
        VT value = sndLevelMap != null ? sndLevelMap.get(pKey2) : null;

        // A new pair is stored swapped: put(a, b, 1) on an empty map creates b → {a: 1}. A later
        // put(a, b, 2) or put(b, a, 2) finds that entry and overwrites it. A stored null counts as
        // absent.
        if (value == null) {
            sndLevelMap = super.get(pKey2);
            if (sndLevelMap == null) {
                sndLevelMap = new WizMap<KT, VT>();
                super.put(pKey2, sndLevelMap);
            }
            return sndLevelMap.put(pKey1, pValue);
        } else {
            return sndLevelMap.put(pKey2, pValue);
        }
    }

    @Override
    public VT remove_2(KT pKey1, KT pKey2) {
        Map<KT, VT> remMap = super.get(pKey1);
        VT value = remMap != null ? remMap.get(pKey2) : null;

        if (value == null) {

            remMap = super.get(pKey2);
            return remMap == null ? null : remMap.remove(pKey1);

        } else
            // An entry stored as (pKey1, pKey2) takes priority over (pKey2, pKey1)
            return remMap.remove(pKey2);

    }

    public Map<KT, VT> removeAll(KT pKey) {
        // Detaches pKey's own inner map and reuses it as the result. It then removes pKey from
        // every other inner map, so the result maps each partner key to its value.
        Map<KT, VT> remMap = super.remove(pKey);
        if (remMap == null)
            remMap = new WizMap<KT, VT>();

        VT value;
        for (KT key2 : super.keySet()) {

            value = super.get(key2).remove(pKey);

            if (value != null)
                remMap.put(key2, value);
        }
        return remMap;

    }

    @Override
    public VT get(KT pKey1, KT pKey2) {
        Map<KT, VT> sndLevelMap = super.get(pKey1);
        VT value = sndLevelMap != null ? sndLevelMap.get(pKey2) : null;

        if (value == null) {

            sndLevelMap = super.get(pKey2);
            return sndLevelMap == null ? null : sndLevelMap.get(pKey1);

        } else {
            // An entry stored as (pKey1, pKey2) takes priority over (pKey2, pKey1)
            return value;
        }
    }

    @Override
    public Set<KT> symKeySet() {

        Set<KT> keyset = new WizSet<KT>(super.keySet());

        // Adds the second-level keys to the first-level ones, so every key that appears in any
        // pair is counted once.
        for (KT key1 : super.keySet()) {

            keyset.addAll((Collection<KT>) super.get(key1).keySet());
        }
        return keyset;
    }

    @Override
    public int symSize() {

        return symKeySet().size();
    }
}
