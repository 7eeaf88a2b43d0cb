/*
 * Key-sorted map from each key to a list of values, built on a TreeMap with an optional
 * comparator. Adds and set first create a WizList for a key not yet present. Removals drop a key
 * whose list becomes empty. Reads return null, 0, true or -1 for a missing key instead of failing.
 */
package org.zalnotix.wiz.structures;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

/**
 * @param <KT> Key type
 * @param <VT> Value type
 */
public class WizTreeListMap<KT, VT> extends TreeMap<KT, List<VT>> implements ListMap<KT, VT> {

    public WizTreeListMap(Comparator<KT> pComparator) {
        // A null comparator falls back to the keys' natural ordering, as TreeMap does.
        super(pComparator);
    }

    public WizTreeListMap() {
        super();
    }

    @Override
    public boolean add(KT pKey, VT pValue) {
        List<VT> values = super.get(pKey);
        if (values == null) {
            values = new WizList<VT>();
            super.put(pKey, values);
        }
        return values.add(pValue);
    }

    @Override
    public boolean addAll(KT pKey, List<VT> pValues) {
        List<VT> values = super.get(pKey);
        if (values == null) {
            values = new WizList<VT>();
            super.put(pKey, values);
        }
        return values.addAll(pValues);
    }

    @Override
    public VT set(KT pKey, int pIndex, VT pValue) {
        List<VT> values = super.get(pKey);
        if (values == null) {
            values = new WizList<VT>();
            super.put(pKey, values);
        }
        return values.set(pIndex, pValue);
    }

    @Override
    public boolean remove(Object pKey, Object pValue) {
        List<VT> values = super.get(pKey);
        if (values != null) {
            // pValue is typed Object, so List.remove(Object) runs and removes the first equal
            // element rather than an index, even for Integer values.
            boolean res = values.remove(pValue);
            if (values.isEmpty())
                super.remove(pKey);
            return res;
        } else {
            return false;
        }
    }

    @Override
    public boolean removeAll(KT pKey, Collection<VT> pValues) {
        List<VT> values = super.get(pKey);
        if (values != null) {
            // Removes every element equal to one in pValues and returns true if any was removed.
            boolean res = values.removeAll(pValues);
            if (values.isEmpty())
                super.remove(pKey);
            return res;
        } else {
            return false;
        }
    }

    @Override
    public VT get(KT pKey, int pIndex) {
        List<VT> values = super.get(pKey);
        // An index out of range for an existing list is left to the list's get; only a missing key
        // gives null.
        if (values != null)
            return values.get(pIndex);
        return null;
    }

    @Override
    public int size(KT pKey) {
        final List<VT> values = super.get(pKey);
        return values == null ? 0 : values.size();
    }

    @Override
    public boolean isEmpty(KT pKey) {
        List<VT> values = super.get(pKey);
        return values == null ? true : values.isEmpty();
    }

    @Override
    public boolean contains(KT pKey, VT pValue) {
        List<VT> values = super.get(pKey);
        return values == null ? false : values.contains(pValue);
    }

    @Override
    public int indexOf(KT pKey, VT pValue) {
        List<VT> values = super.get(pKey);
        return values == null ? -1 : values.indexOf(pValue);
    }

}
