package org.zalnotix.wiz.structures;

/**
 * A map of double values; an absent key counts as 0.
 * 
 * @param <KT> Key type
 */
public class WizDoubleMap<KT> extends WizMap<KT, Double> implements DoubleMap<KT> {

    @Override
    public Double inc(KT pKey) {
        Double value = super.get(pKey);
        value = value == null ? 1.0 : value + 1.0;
        super.put(pKey, value);
        return value;
    }

    @Override
    public Double div(KT pKey, int pDivisor) {
        Double value = super.get(pKey);
        // An absent key is stored as 0.0; a divisor of 0 yields infinity or NaN instead of an
        // exception.
        value = value == null ? 0.0 : value / pDivisor;
        super.put(pKey, value);
        return value;
    }
}
