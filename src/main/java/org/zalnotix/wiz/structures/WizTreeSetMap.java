/*
 * Maps each key to a set of values inside a sorted TreeMap. The set is created on the first add or
 * addAll for a key and dropped once removals leave it empty. The size, emptiness and containment
 * queries treat a key without a set as having an empty one. deepSize sums the sizes of all sets.
 */
package org.zalnotix.wiz.structures;

import java.util.Comparator;
import java.util.Set;
import java.util.TreeMap;

/**
 * A set of values for each key, with the keys iterated in sorted order.
 * 
 * @param <KT> Key type
 * @param <VT> Value type
 */
public class WizTreeSetMap<KT, VT> extends TreeMap<KT, Set<VT>> implements SetMap<KT, VT> {

    /** Sorts the keys by the given comparator. */
    public WizTreeSetMap(Comparator<KT> pComparator) {
        // Both key order and lookups go through the comparator, so keys it rates as equal share
        // one set.
        super(pComparator);
    }

    /** Sorts the keys by their natural order. */
    public WizTreeSetMap() {
        super();
    }

    @Override
    public boolean add(KT pKey, VT pValue) {
        Set<VT> values = super.get(pKey);
        if (values == null) {
            values = new WizSet<VT>();
            super.put(pKey, values);
        }
        return values.add(pValue);
    }

    @Override
    public boolean addAll(KT pKey, Set<VT> pValues) {
        Set<VT> values = super.get(pKey);
        // With an empty pValues, a new key still gets an empty set stored and stays among the
        // keys.
        if (values == null) {
            values = new WizSet<VT>();
            super.put(pKey, values);
        }
        return values.addAll(pValues);
    }

    @Override
    public boolean remove(Object pKey, Object pValue) {
        Set<VT> values = super.get(pKey);
        if (values != null) {
            boolean res = values.remove(pValue);
            // Dropping an emptied set removes its key from keySet and iteration, so only keys that
            // still hold values are listed.
            if (values.isEmpty())
                super.remove(pKey);
            return res;
        } else {
            return false;
        }
    }

    @Override
    public boolean removeAll(KT pKey, Set<VT> pValues) {
        Set<VT> values = super.get(pKey);
        if (values != null) {
            boolean res = values.removeAll(pValues);
            if (values.isEmpty())
                super.remove(pKey);
            return res;
        } else {
            return false;
        }
    }

    @Override
    public int size(KT pKey) {
        final Set<VT> values = super.get(pKey);
        return values == null ? 0 : values.size();
    }

    @Override
    public int deepSize() {
        int s = 0;
        // Example: sets of sizes 2 and 3 under two keys give 5.
        for (Set<VT> values : this.values())
            s += values.size();
        return s;
    }

    @Override
    public boolean isEmpty(KT pKey) {
        Set<VT> values = super.get(pKey);
        return values == null ? true : values.isEmpty();
    }

    @Override
    public boolean contains(KT pKey, VT pValue) {
        Set<VT> values = super.get(pKey);
        return values == null ? false : values.contains(pValue);
    }
}
