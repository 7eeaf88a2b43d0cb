package org.zalnotix.wiz.structures;

/**
 * A {@link WizSet} created from its elements.
 * 
 * @param <ET> Element type
 */
public class VPCSet<ET> extends WizSet<ET> {

    /** Creates a set of the given elements. */
    @SafeVarargs
    public VPCSet(ET... pElements) {
        super();
        // No arguments give an empty set; a null array throws NullPointerException.
        for (ET e : pElements)
            super.add(e);
    }
}
