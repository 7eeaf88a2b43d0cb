package org.zalnotix.wiz.structures;

import java.util.List;
import java.util.Map;

/**
 * A map that stores a {@link Forest} for each key; absent keys behave like empty forests.
 * 
 * @param <KT> Key type
 * @param <ET> Element type
 */
public interface ForestMap<KT, ET> extends Map<KT, Forest<ET>> {

    /** Adds an element below a parent (as a root if the parent is null), see {@link Forest#add(Object, Object)}. */
    boolean add(KT pKey, ET pElement, ET pParent);

    /** Returns true if the forest of the key contains the element. */
    boolean contains(KT pKey, ET pElement);

    /** Returns true if the element is a leaf of the forest of the key. */
    boolean containsLeaf(KT pKey, ET pElement);

    /** Returns the index of a leaf in display order, or -1. */
    int indexOfLeaf(KT pKey, ET pElement);

    /** Returns the leaf at an index in display order, or null. */
    ET getLeaf(KT pKey, int pIndex);

    /** Returns the number of leaves of the forest of the key. */
    int numberOfLeafs(KT pKey);

    /** Returns the leaves in display order. */
    List<ET> getLeafs(KT pKey);

    /** Returns the leaves in display order. */
    List<ET> getLeafsInOrder(KT pKey);

    /** Returns the roots in display order. */
    List<ET> getRoots(KT pKey);

    /** Returns the number of layers of the forest of the key. */
    int getDepth(KT pKey);

    /** Returns a layer of the forest of the key, see {@link Forest#getElements(int)}. */
    List<ET> getElements(KT pKey, int pDepth);

    /** Returns the children of an element, or null if it is not in the forest of the key. */
    List<ET> getElements(KT pKey, ET pParent);

    /** Removes a leaf, see {@link Forest#removeLeaf(Object, boolean)}. */
    boolean removeLeaf(KT pKey, ET pLeaf, boolean pRemoveEmptyParents);

    /** Reorders the forest of the key by a new leaf order, see {@link Forest#updateOrder(List)}. */
    void updateOrder(KT pKey, List<ET> pNewOrder);

    /** Reverses the order of the forest of the key. */
    void invertOrder(KT pKey);
}
