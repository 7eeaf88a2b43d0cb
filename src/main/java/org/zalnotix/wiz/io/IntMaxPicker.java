package org.zalnotix.wiz.io;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javolution.util.FastSet;

/**
 * Int max picker.
 * 
 * @param <KT>    The key type.
 */
public class IntMaxPicker <KT> implements Picker<KT, Integer> {

    /**
     * Pick an element from a given map.
     * 
     * @param pElements  The pick candidates.
     * @return The picked element.
     */
    @Override
    public Set<KT> pick (Map<KT, Integer> pElements) {
        
        // Collects every key that shares the largest value, so all ties come back. An empty map
        // gives an empty set.
        Set<KT> ret = new FastSet<KT>();
        
        int lMax = 0;
        
        boolean lFirst = true;
        
        // find max value.
        for (KT k : pElements.keySet()) {
            Integer v = pElements.get(k);
            
            // The first value seeds the maximum in place of the initial 0, so all-negative values
            // are handled.
            if (lFirst) {
                lFirst = false;
                
                lMax = v;
                ret.add(k);
            } else {
                if (v > lMax) {
                    lMax = v;
                    // A new maximum drops the keys gathered for the old one.
                    ret.clear();
                    ret.add(k);
                } else if (v == lMax) {
                    ret.add(k);
                }
            }
        }
        
        return ret;
    }
    
    /**
     * Group pick candidates by certain criteria.
     * 
     * @param pElements The pick candidates.
     * @return  The grouping result.
     */
    @Override
    public List<Set<KT>> group (Map<KT, Integer> pElements) {
        // Returns a one-element list holding the picked set. No other groups are formed.
        List<Set<KT>> ret = new ArrayList<Set<KT>>();
        
        Set<KT> picked = pick(pElements);
        
        ret.add(picked);
        
        return ret;
    }

}
