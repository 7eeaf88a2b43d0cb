package org.zalnotix.wiz.structures.SparseMatrix;

import org.zalnotix.wiz.toolbox.WizBitArray;

/**
 * <code>FilteredSparseMatrixColumnIterator</code>.java Iterates the cells of one column of a sparse
 * matrix whose bit is set in a filter: pFilter[x].get(p) for the cell at position p of column x.
 */
public class FilteredSparseMatrixColumnIterator extends SparseMatrixColumnIterator {
	/** the bits of the column, indexed by the position within the column */
	private WizBitArray mFilter;
	/** whether mNextCell holds a cell that passed the filter */
	private boolean mHasNextCell;
	/** the next cell that passed the filter */
	private SparseMatrixCell mNextCell = new SparseMatrixCell();
	/** the cell returned by next() */
	private SparseMatrixCell mOut = new SparseMatrixCell();

	/**
	 * Constructor
	 *
	 * @param pSM
	 * @param pX
	 * @param pFilter
	 */
	public FilteredSparseMatrixColumnIterator(SparseMatrix pSM, int pX, WizBitArray[] pFilter) {
		super(pSM, pX);
		mFilter = pFilter[pX];
		// Looks ahead at once so that hasNext is correct before the first call to next.
		findNextCell();
	}

	private void findNextCell() {
		while (super.hasNext()) {
			// The filter is indexed by the position read before super.next(), which is the
			// position of the cell that call returns.
			int p = mP;
			SparseMatrixCell cell = super.next();
			if (mFilter.get(p)) {
				// Values are copied into a cell owned by this iterator because the search for the
				// following cell calls super.next() again.
				mNextCell.x = cell.x;
				mNextCell.y = cell.y;
				mNextCell.v = cell.v;
				mHasNextCell = true;
				return;
			}
		}
		mHasNextCell = false;
	}

	@Override
	public boolean hasNext() {
		return mHasNextCell;
	}

	@Override
	public SparseMatrixCell next() {
		// Returns null instead of throwing when no filtered cell is left.
		if (!mHasNextCell)
			return null;
		// Copied out before findNextCell overwrites mNextCell; every call returns the same mOut
		// object, so callers must copy values they keep.
		mOut.x = mNextCell.x;
		mOut.y = mNextCell.y;
		mOut.v = mNextCell.v;
		findNextCell();
		return mOut;
	}
}
