package org.zalnotix.wiz.structures.SparseMatrix;

import java.util.Iterator;

/**
 * 
 * <code>SparseMatrixIterator</code>.java Iterate dynamic sparse matrix, elements must be
 *         placed in order When matrix is symmetric, use the
 *         makeSymmetricMatrixAsymmetric param to get an Asymmetric view of the matrix
 * 
 */
public class SparseMatrixIterator implements Iterator<SparseMatrixCell> {
    /** the sparse matrix */
    SparseMatrix mSM;
    /** if true, ignore all cells where row index is greater than col index */
    boolean mMakeAsymmetric;
    /**
     * when current p reaches the current column length, moves on to the next column; false once
     * no column is left
     */
    boolean mHasNext;
    /** current cell */
    SparseMatrixCell mCur;
    /** current column index */
    int mX;
    /** current pointer into current column */
    int mP;
    /** current column cache, contains row index of each cell in current column */
    int[] mCurCol;
    /** current column length */
    int mColLen;
    /** current column values, contains values of each cell in current column */
    double[] mCurValues;

    /**
     * 
     * Constructor
     *
     * @param pSM
     */
    public SparseMatrixIterator(SparseMatrix pSM) {
        mSM = pSM;
        mHasNext = true;
        mCur = new SparseMatrixCell();
        // Starts at -1 so the pre-increment in getNextColumn() lands on column 0.
        mX = -1;
        getNextColumn();
    }

    /**
     * 
     * Constructor
     *
     * @param pSM
     * @param pMakeSymmetricMatrixAsymmetric
     */
    public SparseMatrixIterator(SparseMatrix pSM, boolean pMakeSymmetricMatrixAsymmetric) {
        mSM = pSM;
        mMakeAsymmetric = pMakeSymmetricMatrixAsymmetric;
        mHasNext = true;
        mCur = new SparseMatrixCell();
        mX = -1;
        getNextColumn();
    }

    @Override
    public boolean hasNext() {
        return mHasNext;
    }

    @Override
    public SparseMatrixCell next() {
        if (mHasNext) {
            // mCur is one shared instance that is overwritten on each call.
            mCur.x = mX;
            mCur.y = mCurCol[mP];
            mCur.v = (mCurValues != null && mCurValues.length > mP) ? mCurValues[mP] : Double.NaN;
            // Advances after filling mCur, so hasNext() already tells whether a further cell
            // exists.
            getNextCell();
            return mCur;
        }
        return null;
    }

    @Override
    public void remove() {
    }

    private void getNextColumn() {
        while (++mX < mSM.mUsedCapX) {
            mCurCol = mSM.mMatrix[mX];
            if (mCurCol != null) {
                mColLen = mCurCol[mCurCol.length - 1];
                if (mColLen > 0) {
                    if (mX < mSM.mValuesCap) {
                        mCurValues = mSM.mValues[mX];
                    } else {
                        // Cleared so that values from an earlier column are not read for a column
                        // without values.
                        mCurValues = null;
                    }
                    mP = 0;
                    if (mMakeAsymmetric) {
                        // Rows within a column must be ascending. If the first row already exceeds
                        // the column index, every cell of the column is skipped.
                        if (mCurCol[mP] > mX) {
                            continue;
                        }
                    }
                    return;
                }
            }
        }
        // Reached when no column at or after mX has a kept cell, including when the matrix is
        // empty.
        mHasNext = false;
    }

    private void getNextCell() {
        mP++;
        if (mP == mColLen) {
            getNextColumn();
        } else {
            if (mMakeAsymmetric) {
                // With ascending rows, the rest of this column lies past the diagonal, so the
                // iterator jumps to the next column.
                if (mCurCol[mP] > mX) {
                    getNextColumn();
                }
            }
        }
    }
}
