package org.zalnotix.wiz.toolbox;

import java.util.Iterator;
import java.util.List;

/**
 * A series of related strings which can be concatenated instead of linked, to
 * improve memory complexity. Alternative of linking and deep making might be
 * implementing some CompactString class, specially useful if there's lots of
 * links, however if most string are already the same like in layer index case,
 * this class is more efficient
 */
public class StringGroup implements Iterable<String> {
    private String mSeparator;
    private String mStr;
    private int[] mCuts;

    /**
     * 
     * Constructor
     * 
     * @param pSubStrings
     *            an ordered list of the related strings to store
     * @param pSeparator
     *            a localized, internal repeated seperator string between the
     *            stored strings
     */
    public StringGroup(List<String> pSubStrings, String pSeparator) {
        // A null separator is treated as empty.
        mSeparator = pSeparator == null ? "" : pSeparator;
        mCuts = new int[pSubStrings.size()];
        int i = 0;
        StringBuilder sb = new StringBuilder();
        for (String s : pSubStrings) {
            // Start offset of each string. For example, ["ab","c","de"] with "," gives "ab,c,de"
            // and cuts [0, 3, 5].
            mCuts[i++] = sb.length();
            sb.append(s);
            // No separator follows the last string.
            if (i < mCuts.length) {
                sb.append(mSeparator);
            }
        }
        mStr = sb.toString();
    }

    /**
     * @return the concatenated whole string
     */
    public String getString() {
        return mStr;
    }

    /**
     * @param pIndex
     *            the index of string to get
     * @return a single string with the given index
     */
    public String getString(int pIndex) {
        // The last string runs to the end. The others stop before the separator ahead of the next
        // start, so index 0 gives substring(0, 3-1) = "ab". A separator inside a stored string
        // does not affect this.
        return pIndex == mCuts.length - 1 ? mStr.substring(mCuts[pIndex]) : mStr.substring(
                        mCuts[pIndex], mCuts[pIndex + 1] - mSeparator.length());
    }

    /**
     * @return the number of strings in this class
     */
    public int size() {
        // An empty list gives 0, and then getString throws for any index.
        return mCuts.length;
    }

    @Override
    public Iterator<String> iterator() {
        return new Iterator<String>() {
            private int pointer = 0;

            @Override
            public void remove() {
                throw new UnsupportedOperationException(
                                "Cannot remove element from this iterator.");
            }

            @Override
            public String next() {
                return getString(pointer++);
            }

            @Override
            public boolean hasNext() {
                if (pointer < mCuts.length) {
                    return true;
                } else {
                    return false;
                }
            }
        };
    }
}
