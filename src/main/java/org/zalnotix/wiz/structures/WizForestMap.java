/*
 * Keeps one forest per key and forwards every per-key call to it. Reads go through getForest,
 * which returns a single shared empty forest for an absent key. They therefore answer as an empty
 * forest would, without creating an entry. Only add creates and stores a new forest for a missing
 * key.
 */
package org.zalnotix.wiz.structures;

import java.util.List;

/**
 * A map that stores a {@link Forest} for each key; absent keys behave like empty forests.
 * 
 * @param <KT> Key type
 * @param <ET> Element type
 */
public class WizForestMap<KT, ET> extends WizMap<KT, Forest<ET>> implements ForestMap<KT, ET> {

    /** the empty forest that stands for absent keys */
    private final Forest<ET> mEmpty = new WizForest<ET>();

    /**
     * The shared empty forest is never stored under a key. removeLeaf, updateOrder and invertOrder
     * on an absent key act on it and leave the map unchanged; removeLeaf then returns false.
     */
    private Forest<ET> getForest(KT pKey) {
        Forest<ET> forest = super.get(pKey);
        return forest == null ? mEmpty : forest;
    }

    @Override
    public boolean add(KT pKey, ET pElement, ET pParent) {
        // Unlike the read methods, this uses the stored forest directly, so the shared empty
        // forest never receives elements.
        Forest<ET> forest = super.get(pKey);
        if (forest == null) {
            forest = new WizForest<ET>();
            super.put(pKey, forest);
        }
        return forest.add(pElement, pParent);
    }

    @Override
    public boolean contains(KT pKey, ET pElement) {
        return getForest(pKey).contains(pElement);
    }

    @Override
    public boolean containsLeaf(KT pKey, ET pElement) {
        return getForest(pKey).containsLeaf(pElement);
    }

    @Override
    public int indexOfLeaf(KT pKey, ET pElement) {
        return getForest(pKey).indexOfLeaf(pElement);
    }

    @Override
    public ET getLeaf(KT pKey, int pIndex) {
        return getForest(pKey).getLeaf(pIndex);
    }

    @Override
    public int numberOfLeafs(KT pKey) {
        return getForest(pKey).numberOfLeafs();
    }

    @Override
    public List<ET> getLeafs(KT pKey) {
        // Both leaf getters return the same fresh copy in display order.
        return getForest(pKey).getLeafsInOrder();
    }

    @Override
    public List<ET> getLeafsInOrder(KT pKey) {
        return getForest(pKey).getLeafsInOrder();
    }

    @Override
    public List<ET> getRoots(KT pKey) {
        return getForest(pKey).getRoots();
    }

    @Override
    public int getDepth(KT pKey) {
        return getForest(pKey).getDepth();
    }

    @Override
    public List<ET> getElements(KT pKey, int pDepth) {
        return getForest(pKey).getElements(pDepth);
    }

    @Override
    public List<ET> getElements(KT pKey, ET pParent) {
        return getForest(pKey).getElements(pParent);
    }

    @Override
    public boolean removeLeaf(KT pKey, ET pLeaf, boolean pRemoveEmptyParents) {
        return getForest(pKey).removeLeaf(pLeaf, pRemoveEmptyParents);
    }

    @Override
    public void updateOrder(KT pKey, List<ET> pNewOrder) {
        getForest(pKey).updateOrder(pNewOrder);
    }

    @Override
    public void invertOrder(KT pKey) {
        getForest(pKey).invertOrder();
    }
}
