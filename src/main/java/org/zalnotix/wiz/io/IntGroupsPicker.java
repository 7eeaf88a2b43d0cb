package org.zalnotix.wiz.io;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javolution.util.FastSet;

import org.zalnotix.wiz.structures.SetMap;
import org.zalnotix.wiz.structures.WizSetMap;

/**
 * Int groups picker.  This picker groups elements depending on the integer value they get
 * as the grouping value.
 * 
 * @param <KT>    The key type.
 */
public class IntGroupsPicker <KT> implements Picker<KT, Integer> {

    /** Number of groups. Cannot be changed once set. */
    private int                     mNumOfGroups;
    
    /**
     * The number of groups is fixed for the life of the picker. Values are spread over indices 0
     * to pNumOfGroups - 1.
     */
    public IntGroupsPicker (int pNumOfGroups) {
        mNumOfGroups = pNumOfGroups;
    }
    
    /**
     * Pick an element from a given map.
     * 
     * @param pElements  The pick candidates.
     * @return The picked element.
     */
    @Override
    public Set<KT> pick (Map<KT, Integer> pElements) {
        // Group 0 holds the keys with the lowest values, so this returns the low end of the range.
        List<Set<KT>> lGrouping = group(pElements);
        
        // Return first group.
        return lGrouping.get(0);
    }
    
    /**
     * Group pick candidates by certain criteria.
     * 
     * @param pElements The pick candidates.
     * @return  The grouping result.
     */
    @Override
    public List<Set<KT>> group (Map<KT, Integer> pElements) {
        
        // determine min and max.
        int lMin = 0;
        int lMax = 0;
        
        // The first value seeds both min and max, so all-negative inputs work. An empty map leaves
        // both at 0 and every group empty.
        boolean lFirst = true;
        
        // find min and max value.
        for (KT k : pElements.keySet()) {
            Integer v = pElements.get(k);
            
            if (lFirst) {
                lFirst = false;
                lMax = v;
                lMin = v;
            } else {
                if (v > lMax) {
                    lMax = v;
                } else if (v < lMin) {
                    lMin = v;
                }
            }
        }
        
        int dif = lMax - lMin;
        
        SetMap<Integer, KT> lGrouping = new WizSetMap<Integer, KT>();
                
        // group
        for (KT k : pElements.keySet()) {
            int value = pElements.get(k);
            
            // Maps the value range linearly onto the groups. When dif is 0 (all values equal, or
            // one key), everything goes to group 0 and no division by zero happens. Example: min
            // 0, max 10, 4 groups gives value 5 -> 20/10 = 2 and value 10 -> 40/10 = 4, which is
            // clamped to 3 below.
            int group = (dif == 0) ? 0 : (((value - lMin) * mNumOfGroups) / dif);
            
            // the maximum value belongs to the last group
            group = Math.min(group, mNumOfGroups - 1);
            
            lGrouping.add(group, k);
        }
        
        List<Set<KT>> ret = new ArrayList<Set<KT>> (10);
        
        // create return list
        for (int i = 0; i < mNumOfGroups; i++) {
            Set<KT> s = lGrouping.get(i);
            
            // Empty groups get an empty set, so the list always has mNumOfGroups entries and index
            // i is group i.
            ret.add(i, ((s == null) ? new FastSet<KT>() : s));
        }
        
        return ret;
    }

}
