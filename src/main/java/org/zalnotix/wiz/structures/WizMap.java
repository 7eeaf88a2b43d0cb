/*
 * Map built on javolution's FastMap, adding a constructor that pairs a list of keys with a list of
 * values by position.
 */
package org.zalnotix.wiz.structures;

import java.util.List;
import java.util.Map;

import javolution.util.FastMap;

/**
 * @param <KT> Key type
 * @param <VT> Value type
 * 
 */
public class WizMap<KT, VT> extends FastMap<KT, VT> implements Map<KT, VT> {

    private static final long serialVersionUID = -7511679772571756553L;

    public WizMap(List<KT> pKeys, List<VT> pValues) {
        super();
        // Each key is paired with the value at its own position, and the loop stops at the first
        // key that has no value left, so keys [a, b, c] with values [1, 2] give a → 1 and b → 2,
        // and c is dropped.
        int nK = 0;
        for (KT k : pKeys) {
            if (pValues.size() < nK + 1)
                break;
            else {
                int nV = 0;
                for (VT v : pValues) {
                    if (nK == nV) {
                        super.put(k, v);
                    }
                    ++nV;
                }
                ++nK;
            }

        }
    }

    public WizMap() {
        super();
    }

    public WizMap(int cap) {
        super(cap);
    }

    public WizMap(Map<? extends KT, ? extends VT> pMap) {
        super(pMap);
    }

}
