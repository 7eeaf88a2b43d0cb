package org.zalnotix.wiz.structures;

import java.util.AbstractSet;
import java.util.BitSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A set of non-negative integers kept in a bit set. The bound given at construction is the
 * initial capacity; larger values make the set grow. Negative values are rejected with an
 * IndexOutOfBoundsException.
 */
public class FastBoundedIntegerSet extends AbstractSet<Integer> {

    private final BitSet mBits;
    /**
     * The count is kept separately so that size() does not scan the bits. It must always equal the
     * number of set bits, so every change to mBits adjusts it.
     */
    private int mSize;

    /** Creates an empty set for the values 0 to pBound-1 (larger values make it grow). */
    public FastBoundedIntegerSet(int pBound) {
        mBits = new BitSet(pBound);
    }

    /** Creates an empty set for arbitrary non-negative values. */
    public FastBoundedIntegerSet() {
        mBits = new BitSet();
    }

    @Override
    public boolean add(Integer pValue) {
        // The bit is tested before it is set, so adding a duplicate returns false and leaves mSize
        // unchanged. A null value fails on unboxing, and a negative value makes BitSet throw
        // IndexOutOfBoundsException.
        if (mBits.get(pValue))
            return false;
        mBits.set(pValue);
        mSize++;
        return true;
    }

    @Override
    public boolean contains(Object pValue) {
        // The sign test comes first because BitSet.get throws for negative indices. Non-Integer
        // objects, null and negative values are simply reported as absent.
        return pValue instanceof Integer && (Integer) pValue >= 0 && mBits.get((Integer) pValue);
    }

    @Override
    public boolean remove(Object pValue) {
        // Going through contains makes remove return false, rather than throw, for negative or
        // non-Integer values. It also ensures mSize drops only when a bit was actually set.
        if (!contains(pValue))
            return false;
        mBits.clear((Integer) pValue);
        mSize--;
        return true;
    }

    @Override
    public void clear() {
        mBits.clear();
        mSize = 0;
    }

    @Override
    public int size() {
        return mSize;
    }

    @Override
    public Iterator<Integer> iterator() {
        return new Iterator<Integer>() {
            // Iteration runs in ascending order. nextSetBit returns -1 once no set bit remains,
            // which ends the iteration.
            private int mNext = mBits.nextSetBit(0);
            private int mLast = -1;

            @Override
            public boolean hasNext() {
                return mNext >= 0;
            }

            @Override
            public Integer next() {
                if (mNext < 0)
                    throw new NoSuchElementException();
                mLast = mNext;
                // The next position is found before the current element is returned, so removing
                // mLast through the iterator does not disturb the walk.
                mNext = mBits.nextSetBit(mNext + 1);
                return mLast;
            }

            @Override
            public void remove() {
                if (mLast < 0)
                    throw new IllegalStateException();
                FastBoundedIntegerSet.this.remove(mLast);
                // mLast is reset so that a second remove() without a call to next() in between
                // throws IllegalStateException.
                mLast = -1;
            }
        };
    }
}
