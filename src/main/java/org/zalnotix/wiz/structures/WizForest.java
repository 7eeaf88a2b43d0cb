/*
 * Keeps an ordered forest of unique, non-null elements in three structures: the root list, a child
 * list for each element and a parent for each non-root element. Every element is a key of
 * mChildren, so membership and leaf tests go through it. The leaves in depth-first order and the
 * padded layers are built lazily from these structures and cached. Every mutation calls
 * invalidate, so the next read rebuilds them. updateOrder and invertOrder reorder the sibling
 * lists in place, which changes the leaf order that indexOfLeaf and getLeaf report.
 */
package org.zalnotix.wiz.structures;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * An ordered forest of unique elements, see {@link Forest}.
 * 
 * @param <ET> Element type
 */
public class WizForest<ET> implements Forest<ET> {

    /** the roots in display order */
    private List<ET> mRoots = new WizList<ET>();
    /** the children of each element in display order (empty for leaves) */
    private Map<ET, List<ET>> mChildren = new WizMap<ET, List<ET>>();
    /** the parent of each element that is no root */
    private Map<ET, ET> mParents = new WizMap<ET, ET>();
    /** cached leaves in display order, null if outdated */
    private List<ET> mLeafs;
    /** cached layers, null if outdated */
    private List<List<ET>> mLayers;

    /** Creates an empty forest. */
    public WizForest() {
    }

    /** Creates a copy of another forest. */
    public WizForest(Forest<ET> pOther) {
        for (ET root : pOther.getRoots())
            copy(pOther, root, null);
    }

    /**
     * Walks depth-first and adds each parent before its children, so add's check that the parent
     * is present always passes.
     */
    private void copy(Forest<ET> pOther, ET pElement, ET pParent) {
        add(pElement, pParent);
        for (ET child : pOther.getElements(pElement))
            copy(pOther, child, pElement);
    }

    @Override
    public boolean add(ET pRoot) {
        return add(pRoot, null);
    }

    @Override
    public boolean add(ET pElement, ET pParent) {
        // Rejects null, an element already present anywhere in the forest, and a parent that is
        // not present; none of these cases changes the forest.
        if (pElement == null || contains(pElement) || (pParent != null && !contains(pParent)))
            return false;
        if (pParent == null) {
            mRoots.add(pElement);
        } else {
            mChildren.get(pParent).add(pElement);
            mParents.put(pElement, pParent);
        }
        // Every new element starts as a leaf with an empty child list; its key in mChildren is
        // what makes contains true.
        mChildren.put(pElement, new WizList<ET>());
        invalidate();
        return true;
    }

    @Override
    public boolean contains(ET pElement) {
        return pElement != null && mChildren.containsKey(pElement);
    }

    @Override
    public boolean containsLeaf(ET pElement) {
        return contains(pElement) && mChildren.get(pElement).isEmpty();
    }

    @Override
    public int getDepth() {
        return getLayers().size();
    }

    @Override
    public List<ET> getLeafsInOrder() {
        // Returns a copy, so callers cannot alter the cached list.
        return new WizList<ET>(getLeafs());
    }

    @Override
    public int indexOfLeaf(ET pLeaf) {
        return getLeafs().indexOf(pLeaf);
    }

    @Override
    public ET getLeaf(int pIndex) {
        List<ET> leafs = getLeafs();
        return pIndex < 0 || pIndex >= leafs.size() ? null : leafs.get(pIndex);
    }

    @Override
    public int numberOfLeafs() {
        return getLeafs().size();
    }

    @Override
    public List<ET> getRoots() {
        return new WizList<ET>(mRoots);
    }

    @Override
    public List<ET> getElements(int pDepth) {
        List<List<ET>> layers = getLayers();
        // A depth outside the layers gives an empty list. Deeper layers may hold null entries that
        // pad below shallower leaves.
        return pDepth < 0 || pDepth >= layers.size() ? new WizList<ET>() : new WizList<ET>(layers.get(pDepth));
    }

    @Override
    public List<ET> getElements(ET pParent) {
        return contains(pParent) ? new WizList<ET>(mChildren.get(pParent)) : null;
    }

    @Override
    public ET getElement(int pDepth, int pIndex) {
        return getLayers().get(pDepth).get(pIndex);
    }

    @Override
    public ET getParent(ET pElement) {
        return pElement == null ? null : mParents.get(pElement);
    }

    @Override
    public boolean removeLeaf(ET pLeaf, boolean pRemoveEmptyParents) {
        if (!containsLeaf(pLeaf))
            return false;
        mChildren.remove(pLeaf);
        ET parent = mParents.remove(pLeaf);
        // A null parent means the leaf is a root.
        if (parent == null) {
            mRoots.remove(pLeaf);
        } else {
            List<ET> siblings = mChildren.get(parent);
            siblings.remove(pLeaf);
            // The parent has just become a leaf, so the recursive call passes containsLeaf and can
            // keep climbing while ancestors empty out.
            if (pRemoveEmptyParents && siblings.isEmpty())
                removeLeaf(parent, true);
        }
        invalidate();
        return true;
    }

    @Override
    public void updateOrder(List<ET> pNewLeafOrder) {
        // Leaves get positions by their first occurrence in the new order; non-leaves and repeats
        // are skipped. Leaves left out follow in their current order. Example: R has children A
        // (leaves a1, a2) and B (leaf b), and the new order is [b, a2]. Then b=0, a2=1 and a1=2,
        // A=1, B=0 and R=0. After sorting, R's children are B then A, and A's children are a2 then
        // a1.
        Map<ET, Integer> first = new WizMap<ET, Integer>();
        int pos = 0;
        for (ET leaf : pNewLeafOrder)
            if (containsLeaf(leaf) && !first.containsKey(leaf))
                first.put(leaf, pos++);
        for (ET leaf : getLeafs())
            if (!first.containsKey(leaf))
                first.put(leaf, pos++);
        for (ET root : mRoots)
            setFirstPositions(root, first);
        sortByFirstPosition(mRoots, first);
        for (List<ET> children : mChildren.values())
            sortByFirstPosition(children, first);
        invalidate();
    }

    /** Stores for each element the first position of its leaves and returns it. */
    private int setFirstPositions(ET pElement, Map<ET, Integer> pFirst) {
        Integer min = pFirst.get(pElement);
        if (min != null)
            return min; // a leaf
        // Starts at the maximum so that the first child's position always wins the min. An inner
        // element always has children, because an element without children is a leaf.
        min = Integer.MAX_VALUE;
        for (ET child : mChildren.get(pElement))
            min = Math.min(min, setFirstPositions(child, pFirst));
        pFirst.put(pElement, min);
        return min;
    }

    private void sortByFirstPosition(List<ET> pElements, final Map<ET, Integer> pFirst) {
        List<ET> sorted = new WizList<ET>(pElements);
        Collections.sort(sorted, new Comparator<ET>() {
            @Override
            public int compare(ET pE1, ET pE2) {
                return pFirst.get(pE1).compareTo(pFirst.get(pE2));
            }
        });
        // Refills the same list object, so the reference held in mRoots or mChildren stays valid.
        pElements.clear();
        pElements.addAll(sorted);
    }

    @Override
    public void invertOrder() {
        // Reversing every sibling list reverses the depth-first leaf order as well.
        Collections.reverse(mRoots);
        for (List<ET> children : mChildren.values())
            Collections.reverse(children);
        invalidate();
    }

    private void invalidate() {
        mLeafs = null;
        mLayers = null;
    }

    private List<ET> getLeafs() {
        if (mLeafs == null) {
            mLeafs = new WizList<ET>();
            for (ET root : mRoots)
                collectLeafs(root);
        }
        return mLeafs;
    }

    /**
     * Preorder traversal adds leaves in display order.
     */
    private void collectLeafs(ET pElement) {
        List<ET> children = mChildren.get(pElement);
        if (children.isEmpty())
            mLeafs.add(pElement);
        for (ET child : children)
            collectLeafs(child);
    }

    private List<List<ET>> getLayers() {
        if (mLayers == null) {
            // The number of layers is the largest root height; an empty forest has none.
            int depth = 0;
            for (ET root : mRoots)
                depth = Math.max(depth, getHeight(root));
            mLayers = new WizList<List<ET>>();
            for (int d = 0; d < depth; d++)
                mLayers.add(new WizList<ET>());
            for (ET root : mRoots)
                fillLayers(root, 0);
        }
        return mLayers;
    }

    /** Returns the number of layers from the element down to its deepest leaf. */
    private int getHeight(ET pElement) {
        int height = 0;
        for (ET child : mChildren.get(pElement))
            height = Math.max(height, getHeight(child));
        // A leaf has height 1.
        return height + 1;
    }

    /** Adds the element to its layer, and a null to each deeper layer if it is a leaf. */
    private void fillLayers(ET pElement, int pDepth) {
        mLayers.get(pDepth).add(pElement);
        List<ET> children = mChildren.get(pElement);
        if (children.isEmpty()) {
            // Padding puts one entry per leaf into the last layer. Example: R has children a
            // (leaf) and B, and B has child b; the layers are [R], [a, B] and [null, b].
            for (int d = pDepth + 1; d < mLayers.size(); d++)
                mLayers.get(d).add(null);
        }
        for (ET child : children)
            fillLayers(child, pDepth + 1);
    }
}
