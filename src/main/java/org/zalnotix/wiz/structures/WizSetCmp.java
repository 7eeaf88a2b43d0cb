/*
 * WizSet whose equality looks at contents: two such sets are equal when they have the same size
 * and every element of one is contained in the other.
 */
package org.zalnotix.wiz.structures;

import java.util.Iterator;
import java.util.Set;

/**
 * @param <ET> Element type
 * 
 */
public class WizSetCmp<ET> extends WizSet<ET> implements Set<ET> {

    private static final long serialVersionUID = 7280692709635949566L;

    public WizSetCmp(ET pElement) {
        super();
        super.add(pElement);
    }

    public WizSetCmp(ET... pElements) {
        super();
        for (ET e : pElements)
            super.add(e);
    }

    public WizSetCmp() {
        super();
    }

    public WizSetCmp(Set<? extends ET> pSet) {
        super(pSet);
    }

    @Override
    public boolean equals(Object obj) {
        // Only another WizSetCmp can be equal, so a plain set with the same elements is not.
        if (obj instanceof WizSetCmp<?>) {
            @SuppressWarnings("unchecked")
            WizSetCmp<ET> other = (WizSetCmp<ET>) obj;
            if (this.size() != other.size())
                return false;

            for (ET e : this) {
                if (!other.contains(e))
                    return false;
            }

            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hc = 0;
        // The XOR of the element hashes does not depend on iteration order, so equal sets get
        // equal codes; for example, hashes 5 and 3 give 6.
        for (ET e : this) {
            hc = hc ^ e.hashCode();
        }
        return hc;
    }
}
