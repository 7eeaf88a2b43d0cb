/*
 * Undirected relation between elements: each element maps to the set of elements linked to it, and
 * add and remove update both directions. An element whose set becomes empty is removed as a key.
 * remove_2 removes an element together with its links.
 */
package org.zalnotix.wiz.structures;

import java.util.Map;
import java.util.Set;

public class WizSymSetMap<KT> extends WizMap<KT, Set<KT>> implements SetMap<KT, KT>, Map<KT, Set<KT>> {

    public WizSymSetMap() {
        super();
    }

    public WizSymSetMap(WizSymSetMap<KT> pSource) {
        super();

        // A null or empty source gives an empty map. Otherwise each set is copied, so the two maps
        // don't share sets.
        if (pSource == null || pSource.size() <= 0)
            return;

        for (KT k : pSource.keySet())
            super.put(k, new WizSet<KT>(pSource.get(k)));
    }

    @Override
    public boolean add(KT pElem1, KT pElem2) {
        Set<KT> values = super.get(pElem1);
        if (values == null) {
            values = new WizSet<KT>();
            super.put(pElem1, values);
        }
        boolean res = values.add(pElem2);

        values = super.get(pElem2);
        if (values == null) {
            values = new WizSet<KT>();
            super.put(pElem2, values);
        }
        // Returns true only when the link was new in both directions.
        return res && values.add(pElem1);
    }

    @Override
    public boolean addAll(KT pElem1, Set<KT> pElemsSet) {

        boolean res = true;
        // The add call comes before the && so every element is processed even after a false. The
        // result is true only if every add returned true, and it is true for an empty set.
        for (KT value : pElemsSet)
            res = this.add(pElem1, value) && res;

        return res;
    }

    @Override
    public boolean remove(Object pElem1, Object pElem2) {
        boolean res = false;
        Set<KT> values = super.get(pElem1);
        if (values != null) {
            res = values.remove(pElem2);
            if (values.isEmpty())
                super.remove(pElem1);
        }
        values = super.get(pElem2);
        if (values != null) {
            res = res && values.remove(pElem1);
            if (values.isEmpty())
                super.remove(pElem2);
        }
        return res;
    }

    @Override
    public boolean removeAll(KT pElem1, Set<KT> pElemsSet) {
        boolean res = true;
        for (KT value : pElemsSet)
            res = this.remove(pElem1, value) && res;

        return res;
    }

    /**
     * Removes the element together with its symmetric links from the
     * related elements.
     * 
     */
    public Set<KT> remove_2(KT pElem) {

        Set<KT> elems = super.remove(pElem);
        if (elems != null) {
            // Each former neighbour drops pElem from its own set. pElem's set is already gone, so
            // the reverse lookup inside remove finds nothing.
            for (KT elem : elems)
                this.remove(elem, pElem);

            return elems;

        } else
            return elems;
    }

    @Override
    public int size(KT pKey) {
        final Set<KT> values = super.get(pKey);
        return values == null ? 0 : values.size();
    }

    @Override
    public int deepSize() {
        int s = 0;
        // Each link between two distinct elements is counted twice: add(a, b) alone gives a → {b}
        // and b → {a}, so the sum is 2.
        for (KT key : this.keySet())
            s += super.get(key).size();
        return s;
    }

    @Override
    public boolean isEmpty(KT pKey) {
        Set<KT> values = super.get(pKey);
        return values == null ? true : values.isEmpty();
    }

    @Override
    public boolean contains(KT pKey, KT pValue) {
        Set<KT> values = super.get(pKey);
        return values == null ? false : values.contains(pValue);
    }

}
