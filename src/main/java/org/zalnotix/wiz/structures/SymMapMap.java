package org.zalnotix.wiz.structures;

import java.util.Set;

/**
 * A two-level map whose key pairs are symmetric.
 * 
 * @param <KT> Key type
 * @param <VT> Value type
 */
public interface SymMapMap<KT, VT> extends MapMap<KT, KT, VT> {

    /** Returns the keys of both levels. */
    Set<KT> symKeySet();

    /** Returns the number of keys of both levels. */
    int symSize();
}
