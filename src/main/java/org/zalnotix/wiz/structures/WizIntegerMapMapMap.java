package org.zalnotix.wiz.structures;

/**
 * A map with three levels of keys holding integer counters.
 * 
 * @param <KT1> Key 1 type
 * @param <KT2> Key 2 type
 * @param <KT3> Key 3 type
 */
public class WizIntegerMapMapMap<KT1, KT2, KT3> extends WizMap<KT1, IntegerMapMap<KT2, KT3>> implements IntegerMapMapMap<KT1, KT2, KT3> {

    @Override
    public Integer add(KT1 pKey1, KT2 pKey2, KT3 pKey3, int pValue) {
        IntegerMapMap<KT2, KT3> sndLevelMap = super.get(pKey1);
        // A missing first key gets a new second level, whose add then creates the level for pKey2
        // as needed.
        if (sndLevelMap == null) {
            sndLevelMap = new WizIntegerMapMap<KT2, KT3>();
            super.put(pKey1, sndLevelMap);
        }
        return sndLevelMap.add(pKey2, pKey3, pValue);
    }

    @Override
    public Integer inc(KT1 pKey1, KT2 pKey2, KT3 pKey3) {
        return add(pKey1, pKey2, pKey3, 1);
    }
}
