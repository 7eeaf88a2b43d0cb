package org.zalnotix.wiz.structures;

import java.util.Collection;
import java.util.List;

import javolution.util.FastList;

/**
 * @param <ET> Element type
 * 
 */
public class WizList<ET> extends FastList<ET> implements List<ET> {

    private static final long serialVersionUID = -2386051474723108413L;

    /** Creates an empty list. */
    public WizList() {
        super();
    }

    /** Creates a list of the given values. */
    public WizList(Collection<? extends ET> pValues) {
        super(pValues);
    }

    /** Creates a list of the given values. */
    @SafeVarargs
    public WizList(ET... pValues) {
        super();
        // Keeps the order of the arguments; a call with no values gives an empty list.
        for (ET v : pValues)
            super.add(v);
    }
}
