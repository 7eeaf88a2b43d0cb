package org.zalnotix.wiz.structures;

import java.util.Comparator;
import java.util.Set;
import java.util.TreeMap;

/**
 * A set of values for each key pair, with the keys of both levels iterated in sorted order.
 * 
 * @param <KT1> Key 1 type
 * @param <KT2> Key 2 type
 * @param <VT> Value type
 */
public class WizTreeSetMapMap<KT1, KT2, VT> extends TreeMap<KT1, SetMap<KT2, VT>> {

    /**
     * Null after the no-arg constructor; second levels then sort by natural order.
     */
    private Comparator<KT2> mComparator2;

    /** Sorts the keys of both levels by the given comparators. */
    public WizTreeSetMapMap(Comparator<KT1> pComparator1, Comparator<KT2> pComparator2) {
        super(pComparator1);
        mComparator2 = pComparator2;
    }

    /** Sorts the keys of both levels by their natural order. */
    public WizTreeSetMapMap() {
        super();
    }

    /** Adds a value to the set of the key pair; creates the levels if needed. */
    public boolean add(KT1 pKey1, KT2 pKey2, VT pValue) {
        SetMap<KT2, VT> sndLevelMap = super.get(pKey1);
        if (sndLevelMap == null) {
            // Every second level gets the same comparator, so all second-level key sets sort
            // alike.
            sndLevelMap = mComparator2 != null ? new WizTreeSetMap<KT2, VT>(mComparator2) : new WizTreeSetMap<KT2, VT>();
            super.put(pKey1, sndLevelMap);
        }
        return sndLevelMap.add(pKey2, pValue);
    }

    /** Returns the set of the key pair, or null. */
    public Set<VT> get(KT1 pKey1, KT2 pKey2) {
        SetMap<KT2, VT> sndLevelMap = super.get(pKey1);
        // Null if either key is unknown.
        return sndLevelMap == null ? null : sndLevelMap.get(pKey2);
    }

    /** Returns the second-level keys of the first key in sorted order. */
    public Set<KT2> keySet(KT1 pKey) {
        SetMap<KT2, VT> sndLevelMap = super.get(pKey);
        // Sorted for a known first key; for an unknown one, a new empty set that is not stored.
        return sndLevelMap == null ? new WizSet<KT2>() : sndLevelMap.keySet();
    }
}
