package org.zalnotix.wiz.structures;

import java.util.List;

/**
 * An ordered forest of unique elements. The order in which children are added is the display
 * order. Layer (depth) 0 holds the roots; a leaf above the deepest layer is represented by
 * <code>null</code> in each layer below it, so that every layer lists one position per leaf
 * position that it does not cover by an element.
 * 
 * @param <ET> Element type
 */
public interface Forest<ET> {

    /** Adds a new root; returns false if the element is null or already exists. */
    boolean add(ET pRoot);

    /**
     * Adds a new last child to a parent (a root if the parent is null); returns false if the element
     * is null or already exists or the parent does not exist.
     */
    boolean add(ET pElement, ET pParent);

    /** Returns true if the element is in the forest. */
    boolean contains(ET pElement);

    /** Returns true if the element is a leaf of the forest. */
    boolean containsLeaf(ET pElement);

    /** Returns the number of layers (0 for an empty forest). */
    int getDepth();

    /** Returns a copy of the leaves in display order. */
    List<ET> getLeafsInOrder();

    /** Returns the index of a leaf in display order, or -1. */
    int indexOfLeaf(ET pLeaf);

    /** Returns the leaf at an index in display order, or null. */
    ET getLeaf(int pIndex);

    /** Returns the number of leaves. */
    int numberOfLeafs();

    /** Returns a copy of the roots in display order. */
    List<ET> getRoots();

    /** Returns a copy of a layer (may contain nulls, see the class comment). */
    List<ET> getElements(int pDepth);

    /** Returns a copy of the children of an element, or null if the element is not in the forest. */
    List<ET> getElements(ET pParent);

    /** Returns the element of a layer at a position (see the class comment). */
    ET getElement(int pDepth, int pIndex);

    /** Returns the parent of an element, or null for roots and absent elements. */
    ET getParent(ET pElement);

    /**
     * Removes a leaf; returns false if it is no leaf of the forest. If pRemoveEmptyParents is true,
     * parents that are left without children are removed as well.
     */
    boolean removeLeaf(ET pLeaf, boolean pRemoveEmptyParents);

    /**
     * Reorders the children of every element and the roots by the first position of their leaves in
     * the given order (leaves missing in it keep their relative order behind the others).
     */
    void updateOrder(List<ET> pNewLeafOrder);

    /** Reverses the order of the roots and of the children of every element. */
    void invertOrder();
}
