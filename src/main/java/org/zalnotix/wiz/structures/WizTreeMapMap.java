/*
 * Two-level sorted map. Outer keys are ordered by the TreeMap, and each inner map is a TreeMap
 * made by the first three-argument put for its outer key. Inner maps are ordered by mComparator2,
 * or by natural ordering when that is null. Reads with a missing outer key return null, 0 or an
 * empty set.
 */
package org.zalnotix.wiz.structures;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Data structure to implement the NavigableMap interface with two levels
 * 
 */
public class WizTreeMapMap<KT1, KT2, VT> extends TreeMap<KT1, Map<KT2, VT>> implements MapMap<KT1, KT2, VT> {

    /**
     * Ordering used for new inner maps; it stays null under the one-argument and no-argument
     * constructors.
     */
    private Comparator<KT2> mComparator2;

    public WizTreeMapMap(Comparator<KT1> pComparator1, Comparator<KT2> pComparator2) {
        super(pComparator1);
        mComparator2 = pComparator2;
    }

    public WizTreeMapMap(Comparator<KT1> pComparator) {
        super(pComparator);
    }

    public WizTreeMapMap() {
        super();
    }

    public WizTreeMapMap(WizTreeMapMap<KT1, KT2, VT> pOther) {
        super(pOther.comparator());
        mComparator2 = pOther.mComparator2;
        for (KT1 k : pOther.keySet()) {
            final Map<KT2, VT> sndLevelMap = pOther.get(k);
            // Sorted inner maps are copied into TreeMaps that keep their ordering, and other inner
            // maps become unsorted WizMaps.
            if (sndLevelMap instanceof SortedMap)
                this.put(k, new TreeMap<KT2, VT>((SortedMap<KT2, VT>) sndLevelMap));
            else
                this.put(k, new WizMap<KT2, VT>(sndLevelMap));
        }
    }

    @Override
    public VT put(KT1 pKey1, KT2 pKey2, VT pValue) {
        Map<KT2, VT> sndLevelMap = super.get(pKey1);

        if (sndLevelMap == null) {
            sndLevelMap = mComparator2 != null ? new TreeMap<KT2, VT>(mComparator2) : new TreeMap<KT2, VT>();
            super.put(pKey1, sndLevelMap);
        }
        return sndLevelMap.put(pKey2, pValue);
    }

    @Override
    public VT remove_2(KT1 pKey1, KT2 pKey2) {
        final Map<KT2, VT> sndLevelMap = super.get(pKey1);

        // The inner map stays under pKey1 even when this empties it, and toString2 then prints
        // nothing for that key.
        return sndLevelMap == null ? null : sndLevelMap.remove(pKey2);
    }

    @Override
    public VT get(KT1 pKey1, KT2 pKey2) {

        Map<KT2, VT> sndLevelMap = super.get(pKey1);

        return sndLevelMap == null ? null : sndLevelMap.get(pKey2);
    }

    @Override
    public Set<KT2> keySet(KT1 pKey) {
        Map<KT2, VT> sndLevelMap = super.get(pKey);
        // For a present key the inner map's own key set is returned; a missing key gives a new
        // empty set.
        return sndLevelMap == null ? new WizSet<KT2>() : sndLevelMap.keySet();
    }

    @Override
    public int size(KT1 pKey) {
        Map<KT2, VT> sndLevelMap = super.get(pKey);
        return sndLevelMap == null ? 0 : sndLevelMap.size();
    }

    @Override
    public String toString2() {

        StringBuffer sb = new StringBuffer();

        // Lines come out in outer key order, and in inner key order when the inner map is a
        // TreeMap. Each line is key1, key2 and the value joined by tabs.
        for (KT1 k1 : super.keySet()) {
            final Map<KT2, VT> sndLevelMap = super.get(k1);
            if (sndLevelMap != null) {
                for (KT2 k2 : sndLevelMap.keySet()) {
                    sb.append(k1);
                    sb.append("\t");
                    sb.append(k2);
                    sb.append("\t");
                    sb.append(sndLevelMap.get(k2));
                    sb.append("\n");
                }
            } else {
                sb.append(k1);
                sb.append("\n");
            }
        }
        return sb.toString();
    }
}
