/*
 * Hash set on javolution's FastSet, with constructors that fill it from varargs elements, from
 * several arrays or from another set.
 */
package org.zalnotix.wiz.structures;

import java.util.Set;

import javolution.util.FastSet;

/**
 * @param <ET> Element type
 * 
 */
public class WizSet<ET> extends FastSet<ET> implements Set<ET> {

    private static final long serialVersionUID = 7280692709635949566L;

    public WizSet(ET... pElements) {
        super();
        for (ET e : pElements)
            super.add(e);
    }

    public WizSet(ET[]... pElements) {
        super();
        // The arrays are read in order, and an element found in several arrays is stored once.
        for (ET[] es : pElements)
            for (ET e : es)
                super.add(e);
    }

    public WizSet() {
        super();
    }

    public WizSet(Set<? extends ET> pSet) {
        super(pSet);
    }

    public void addAll(ET[] pElements) {
        for (ET e : pElements)
            super.add(e);
    }

}
