package org.zalnotix.wiz.toolbox;

/**
 * 
 * <code>WizBitArray</code>.java
 *         An encapsulation class of the int array of bits
 * 
 */
public class WizBitArray {

    private int[] mArray;

    /**
     * 
     * Constructor
     * 
     * @param pLength
     */
    public WizBitArray(int pLength) {
        // One bit per index, packed 32 to each int.
        mArray = WizBitArrays.getBitArray1(pLength);
    }

    /**
     * 
     * Fill every bit with the given state.
     * 
     * @param pState
     */
    public void fill(boolean pState) {
        // The fill also sets the padding bits past the requested length.
        WizBitArrays.fill1(mArray, pState);
    }

    /**
     * 
     * get the state of one bit
     * 
     * @param pIndex
     * @return the state of the bit with the given index
     */
    public boolean get(int pIndex) {
        return WizBitArrays.get1(mArray, pIndex);
    }

    /**
     * 
     * set bit
     * 
     * @param pIndex
     * @param pState
     */
    public void set(int pIndex, boolean pState) {
        WizBitArrays.set1(mArray, pIndex, pState);
    }

    /**
     * 
     * set bit to true
     * 
     * @param pIndex
     */
    public void or(int pIndex) {
        WizBitArrays.or1(mArray, pIndex);
    }

    /**
     * @return the size of this array
     */
    public int length() {
        // Rounded up to whole ints, so it can exceed the constructor length. For example, 40 gives
        // 2 ints, so this returns 64.
        return mArray.length << 5;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        int[] is;
        int len = (is = mArray).length;
        sb.append("[");
        for (int i = 0; i < len; ++i) {
            int r = is[i];
            // Leading zeros are dropped and bit 0 is rightmost, so word widths vary.
            sb.append(Integer.toBinaryString(r));
            sb.append(" ");
        }
        sb.append("]");
        return sb.toString();
    }
}
