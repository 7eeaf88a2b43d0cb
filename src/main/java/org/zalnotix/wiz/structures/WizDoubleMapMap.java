package org.zalnotix.wiz.structures;

/**
 * A map with two levels of keys holding double values.
 * 
 * @param <KT1> Key 1 type
 * @param <KT2> Key 2 type
 */
public class WizDoubleMapMap<KT1, KT2> extends WizMap<KT1, DoubleMap<KT2>> implements DoubleMapMap<KT1, KT2> {

    @Override
    public Double add(KT1 pKey1, KT2 pKey2, double pValue) {
        DoubleMap<KT2> sndLevelMap = super.get(pKey1);
        // The second-level map is created on first use and kept even if it later becomes empty.
        if (sndLevelMap == null) {
            sndLevelMap = new WizDoubleMap<KT2>();
            super.put(pKey1, sndLevelMap);
        }
        Double value = sndLevelMap.get(pKey2);
        // An absent pair starts at pValue, so it counts as 0.
        value = value == null ? pValue : value + pValue;
        sndLevelMap.put(pKey2, value);
        return value;
    }
}
