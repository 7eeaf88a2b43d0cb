package org.zalnotix.wiz.structures;

import java.util.Arrays;
import java.util.EmptyStackException;

/**
 * A growing stack of primitive ints.
 */
public class IntStack {

    private int[] mValues;
    private int mSize;

    /** Creates an empty stack with the given initial capacity. */
    public IntStack(int pInitialCapacity) {
        // At least 1 so that doubling in push always grows the array; a capacity of 0 would double
        // to 0.
        mValues = new int[Math.max(pInitialCapacity, 1)];
    }

    /** Puts a value on top of the stack. */
    public void push(int pValue) {
        if (mSize == mValues.length)
            mValues = Arrays.copyOf(mValues, mSize * 2);
        mValues[mSize++] = pValue;
    }

    /**
     * Removes and returns the top value.
     * 
     * @throws EmptyStackException if the stack is empty
     */
    public int pop() {
        if (mSize == 0)
            throw new EmptyStackException();
        return mValues[--mSize];
    }

    /** Returns true if the stack holds no value. */
    public boolean isEmpty() {
        return mSize == 0;
    }

    /** Removes all values. */
    public void clear() {
        // Only the size is reset; old values stay in the array until later pushes overwrite them.
        mSize = 0;
    }
}
