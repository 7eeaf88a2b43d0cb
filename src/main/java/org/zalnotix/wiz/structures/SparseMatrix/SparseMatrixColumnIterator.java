package org.zalnotix.wiz.structures.SparseMatrix;

import java.util.Iterator;

/**

 * <code>SparseMatrixColumnIterator</code>.java
 * A column iterator for Sparse Matrix
 *
 */
public class SparseMatrixColumnIterator implements Iterator<SparseMatrixCell>{
	/** whether another cell remains in the column; set to false once the pointer reaches
	 * the column length
	 */
	boolean mHasNext;
	/** current cell **/
	SparseMatrixCell mCur;
	/** current column index */
	int mX;
	/** current pointer into current column */
	int mP;
	/** current column cache, contains row index of each cell in current column*/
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
	 * @param pX
	 */
	public SparseMatrixColumnIterator(SparseMatrix pSM, int pX){
		mX = pX;
		mCurCol = pSM.mMatrix[pX];
		mHasNext = false;
		if(mCurCol != null){
			// The last element of a column array holds its used length, not a row index. For
			// example, [4, 9, 2] has two cells, at rows 4 and 9.
			mColLen = mCurCol[mCurCol.length - 1];
			if(mColLen > 0){
				// Only columns below mValuesCap have a values array. Otherwise mCurValues stays
				// null and next() reports NaN.
				if(pX < pSM.mValuesCap){
					mCurValues = pSM.mValues[pX];
				}
				mP = 0;
				mHasNext = true;
				// One cell object is reused. Every next() returns the same instance, so callers
				// must copy fields they keep.
				mCur = new SparseMatrixCell();
			}
		}
	}
	
	@Override
	public boolean hasNext(){
		return mHasNext;
	}
	
	@Override
	public SparseMatrixCell next(){
		if(mHasNext){
			mCur.x = mX;
			mCur.y = mCurCol[mP];
			mCur.v = (mCurValues != null && mCurValues.length > mP) ? mCurValues[mP] : Double.NaN;
			getNextCell();
			return mCur;
		}
		return null;
	}
	
	@Override
	public void remove(){}
	
	private void getNextCell(){
		mP++;
		if(mP == mColLen){
			mHasNext = false;
		}
	}
}
