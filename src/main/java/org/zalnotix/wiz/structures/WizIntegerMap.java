/*
 * Keeps integer counters per key on top of the map's own get and put. Each update reads the stored
 * value, treats an absent one as 0 and writes the result back.
 */
package org.zalnotix.wiz.structures;

/**
 * A map of integer counters; an absent key counts as 0.
 * 
 * @param <KT> Key type
 */
public class WizIntegerMap<KT> extends WizMap<KT, Integer> implements IntegerMap<KT> {

    @Override
    public Integer inc(KT pKey) {
        return add(pKey, 1);
    }

    @Override
    public Integer dec(KT pKey) {
        return add(pKey, -1);
    }

    @Override
    public Integer add(KT pKey, int pValue) {
        Integer value = super.get(pKey);
        // An absent key takes pValue directly; for example, add(k, 5) on a new key stores 5.
        value = value == null ? pValue : value + pValue;
        super.put(pKey, value);
        return value;
    }

    @Override
    public Integer div(KT pKey, int pDivisor) {
        Integer value = super.get(pKey);
        // An absent key is stored as 0 without dividing. A stored value divided by 0 throws
        // ArithmeticException.
        value = value == null ? 0 : value / pDivisor;
        super.put(pKey, value);
        return value;
    }

    @Override
    public Integer max(KT pKey, int pValue) {
        Integer value = super.get(pKey);
        // Writes only when the new number is larger or the key is absent.
        if (value == null || value < pValue) {
            value = pValue;
            super.put(pKey, value);
        }
        return value;
    }
}
