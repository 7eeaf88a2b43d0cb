/*
 * Two-level map from a first key to a WizSetMap, which holds a set of values for each second key.
 * Adds create the inner map on demand and leave the set to the inner map. The three-argument
 * removals pass through to the inner map and drop the first key once its inner map has no second
 * keys left. With a WizSetMap inside, a set that becomes empty has already removed its second key,
 * so the cleanup cascades.
 */
package org.zalnotix.wiz.structures;

import java.util.Set;

/**
 * This structure is to manage a multilevel map of sets
 * 
 * @param <KT1> Key 1 type
 * @param <KT2> Key 2 type
 * @param <VT> Value type
 * 
 */
public class WizSetMapMap<KT1, KT2, VT> extends WizMap<KT1, SetMap<KT2, VT>> implements SetMapMap<KT1, KT2, VT> {

    @Override
    public boolean add(KT1 pKey1, KT2 pKey2, VT pValue) {
        SetMap<KT2, VT> sndLevelMap = super.get(pKey1);

        if (sndLevelMap == null) {
            sndLevelMap = new WizSetMap<KT2, VT>();
            super.put(pKey1, sndLevelMap);
        }
        // Returns the inner add result, which tells whether the value was new for (pKey1, pKey2).
        return sndLevelMap.add(pKey2, pValue);
    }

    @Override
    public boolean addAll(KT1 pKey1, KT2 pKey2, Set<VT> pValues) {
        SetMap<KT2, VT> sndLevelMap = super.get(pKey1);

        if (sndLevelMap == null) {
            sndLevelMap = new WizSetMap<KT2, VT>();
            super.put(pKey1, sndLevelMap);
        }
        return sndLevelMap.addAll(pKey2, pValues);
    }

    @Override
    public boolean remove(KT1 pKey1, KT2 pKey2, VT pValue) {
        SetMap<KT2, VT> sndLevelMap = super.get(pKey1);

        if (sndLevelMap != null) {
            boolean res = sndLevelMap.remove(pKey2, pValue);
            // The no-argument isEmpty checks whether any second keys are left, not whether any
            // values are left.
            if (sndLevelMap.isEmpty())
                super.remove(pKey1);
            return res;
        } else {
            return false;
        }
    }

    @Override
    public boolean removeAll(KT1 pKey1, KT2 pKey2, Set<VT> pValues) {
        SetMap<KT2, VT> sndLevelMap = super.get(pKey1);

        if (sndLevelMap != null) {
            boolean res = sndLevelMap.removeAll(pKey2, pValues);
            if (sndLevelMap.isEmpty())
                super.remove(pKey1);
            return res;
        } else {
            return false;
        }
    }

    @Override
    public Set<VT> remove_2(KT1 pKey1, KT2 pKey2) {
        final SetMap<KT2, VT> sndLevelMap = super.get(pKey1);

        // Removes the whole set under pKey2 and returns it, or null. Unlike remove, this leaves
        // pKey1 in place even when its inner map becomes empty.
        return sndLevelMap == null ? null : sndLevelMap.remove(pKey2);
    }

    @Override
    public Set<VT> get(KT1 pKey1, KT2 pKey2) {

        SetMap<KT2, VT> sndLevelMap = super.get(pKey1);

        return sndLevelMap == null ? null : sndLevelMap.get(pKey2);
    }

    @Override
    public Set<KT2> keySet(KT1 pKey) {
        SetMap<KT2, VT> sndLevelMap = super.get(pKey);
        return sndLevelMap == null ? new WizSet<KT2>() : sndLevelMap.keySet();
    }

    @Override
    public int size(KT1 pKey1, KT2 pKey2) {
        SetMap<KT2, VT> sndLevelMap = super.get(pKey1);
        // Counts the values under both keys, whereas size(pKey) counts the second keys under one
        // first key.
        return sndLevelMap == null ? 0 : sndLevelMap.size(pKey2);

    }

    @Override
    public int size(KT1 pKey) {
        SetMap<KT2, VT> sndLevelMap = super.get(pKey);
        return sndLevelMap == null ? 0 : sndLevelMap.size();
    }

}
