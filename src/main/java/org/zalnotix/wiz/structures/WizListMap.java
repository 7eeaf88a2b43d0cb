package org.zalnotix.wiz.structures;

import java.util.Collection;
import java.util.List;

/**
 * Maps each key to a list of values. Lists are created on first write, and a key is dropped once
 * removals leave its list empty.
 */
public class WizListMap<KT, VT> extends WizMap<KT, List<VT>> implements ListMap<KT, VT> {
    public WizListMap() {
        super();
    }

    public WizListMap(int cap) {
        super(cap);
    }

    /**
     * Each key gets a new WizList built from the other map's list, not the same list instance.
     */
    public WizListMap(ListMap<KT, VT> pOther) {
        super();
        for (KT k : pOther.keySet())
            this.put(k, new WizList<VT>(pOther.get(k)));
    }

    /**
     * Adds a value to the list stored under its key.
     * 
     * If the key is not yet assigned with a list of objects, the new list is first created
     * 
     */
    @Override
    public boolean add(KT pKey, VT pValue) {
        // The list is created lazily, so adding to an unknown key never fails for lack of a list.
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

    /**
     * Sets an object at the target index in the stored list of objects related to the given key.
     * 
     * If there is no list related to the key, first a new list is assigned to the key.
     * 
     */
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
        // Removing the last value also removes the key, so keySet() never lists keys with empty
        // lists after removals.
        List<VT> values = super.get(pKey);
        if (values != null) {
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
        // An unknown key gives null; a known key still needs pIndex within the list's bounds.
        List<VT> values = super.get(pKey);
        if (values != null)
            return values.get(pIndex);
        return null;
    }

    @Override
    public int size(KT pKey) {
        List<VT> values = super.get(pKey);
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
        // Gives -1 for an unknown key, the same as for a value not in the list.
        return values == null ? -1 : values.indexOf(pValue);
    }

}
