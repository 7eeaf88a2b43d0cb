package org.zalnotix.wiz.io;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Picks elements from a map of candidates by their values.
 *
 * @param <KT> The key type of the candidates
 * @param <PT> The value type by which is picked
 */
public interface Picker<KT, PT> {

    /**
     * Picks the keys of the candidates that fulfil the picker's criterion.
     */
    Set<KT> pick(Map<KT, PT> pElements);

    /**
     * Groups the keys of the candidates by the picker's criterion.
     */
    List<Set<KT>> group(Map<KT, PT> pElements);
}
