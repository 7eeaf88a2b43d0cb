package org.zalnotix.wiz.structures.SparseMatrix;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.Iterator;

import org.zalnotix.wiz.toolbox.WizArrays;
import org.zalnotix.wiz.toolbox.WizDynIntArrays;

/**
 * This class provides an implementation of sparse matrix, Each cell can
 * optionally have value of type double associated with it.<br>
 * It allows for adding or removing cells via {@link #add(int, int)},
 * {@link #set(int, int, double)} and {@link #rem(int, int)}<br>
 * The internal representation of columns might contain surplus elements,
 * which are kept at the end of the internal arrays.
 *
 */
public class SparseMatrix implements Iterable<SparseMatrixCell> {
	/**
	 * The expansion factor
	 */
	double mExpansionFactorX = 1.5;
	/**
	 * The expansion factor
	 */
	double mExpansionFactorY = 1.5;
	/**
	 * The initial capacity of a new dynamic row/column-array (for
	 * translation-tables)
	 */
	int mInitialCapacityY = 10;
	/**
	 * The maximal capacity of the first entry of the sparse matrix
	 */
	int mMaxCapacityX = 0;
	/**
	 * The maximal capacity of a new dynamic row/column-array (for
	 * translation-tables)
	 */
	int mMaxCapacityY = 0;
	/**
	 * The sparse matrix
	 */
	int[][] mMatrix;
	/**
	 * Number of filled sparse matrix cells
	 */
	int mNumOfCells;
	/**
	 * The current length of the matrix array, which is automatically expanded.
	 * This doesn't indicate the used length
	 */
	int mLengthX;
	/**
	 * The length used so far
	 */
	int mUsedCapX;
	/**
	 * Associated values for each cell, if they exist
	 */
	double[][] mValues;
	/**
	 * The current length of the values array
	 */
	int mValuesCap;
	/**
	 * Used for holding multiple results from a function which allows only one
	 * return value
	 */
	private int[] HELPCELL = new int[1];

	/**
	 * Constructor
	 *
	 * @param pInitialCapacityX
	 *            The initial capacity of the first entry of the sparse matrix.
	 * @param pInitialCapacityY
	 *            The initial capacity of the second entry of the sparse matrix.
	 */
	public SparseMatrix(final int pInitialCapacityX,
			final int pInitialCapacityY) {
		// Each column is an int[] whose last slot holds the number of used cells; the first that
		// many entries are distinct y values in ascending order, and the slots in between are
		// spare capacity. mValues[x] is matched to the column by position, not by y. It may be
		// null or shorter than the column, and any missing value reads as NaN. mValues starts
		// empty and only grows once a non-NaN value has to be stored.
		mInitialCapacityY = pInitialCapacityY;
		mUsedCapX = 0;
		// A negative initial capacity becomes 0, so the first set or addColumn grows the matrix.
		mLengthX = Math.max(0, pInitialCapacityX);
		mMatrix = new int[mLengthX][];
		mNumOfCells = 0;
		mValues = new double[0][];
		mValuesCap = 0;
	}

	/**
	 * Constructor
	 *
	 * @param pInitialCapacityX
	 *            The initial capacity of the first entry of the sparse matrix.
	 * @param pInitialCapacityY
	 *            The initial capacity of the second entry of the sparse matrix.
	 * @param pMaxCapacityX
	 *            The maximal capacity of the first entry of the sparse matrix.
	 * @param pMaxCapacityY
	 *            The maximal capacity of the second entry of the sparse matrix.
	 */
	public SparseMatrix(final int pInitialCapacityX,
			final int pInitialCapacityY, final int pMaxCapacityX,
			final int pMaxCapacityY) {
		this(pInitialCapacityX, pInitialCapacityY);
		setMaximalCapacityX(pMaxCapacityX);
		setMaximalCapacityY(pMaxCapacityY);
	}

	/**
	 * Constructor
	 *
	 * @param pInitialCapacityX
	 *            The initial capacity of the first entry of the sparse matrix.
	 * @param pInitialCapacityY
	 *            The initial capacity of the second entry of the sparse matrix.
	 * @param pExpansionFactorX
	 *            The expansion factor of the first dimension of the sparse
	 *            matrix.
	 * @param pExpansionFactorY
	 *            The expansion factor of the second dimension of the sparse
	 *            matrix.
	 */
	public SparseMatrix(final int pInitialCapacityX,
			final int pInitialCapacityY, final double pExpansionFactorX,
			final double pExpansionFactorY) {
		this(pInitialCapacityX, pInitialCapacityY);
		setExpansionFactorX(pExpansionFactorX);
		setExpansionFactorY(pExpansionFactorY);
	}

	/**
	 * Constructor
	 *
	 * @param pInitialCapacityX
	 *            The initial capacity of the first entry of the sparse matrix.
	 * @param pInitialCapacityY
	 *            The initial capacity of the second entry of the sparse matrix.
	 * @param pExpansionFactorX
	 *            The expansion factor of the first dimension of the sparse
	 *            matrix.
	 * @param pExpansionFactorY
	 *            The expansion factor of the second dimension of the sparse
	 *            matrix.
	 * @param pMaxCapacityX
	 *            The maximal capacity of the first entry of the sparse matrix.
	 * @param pMaxCapacityY
	 *            The maximal capacity of the second entry of the sparse matrix.
	 */
	public SparseMatrix(final int pInitialCapacityX,
			final int pInitialCapacityY, final double pExpansionFactorX,
			final double pExpansionFactorY, final int pMaxCapacityX,
			final int pMaxCapacityY) {
		this(pInitialCapacityX, pInitialCapacityY, pExpansionFactorX,
				pExpansionFactorY);
		setMaximalCapacityX(pMaxCapacityX);
		setMaximalCapacityY(pMaxCapacityY);
	}

	/**
	 * Gets the expansion factor
	 *
	 * @return The expansion factor
	 */
	public double getExpansionFactorX() {
		return mExpansionFactorX;
	}

	/**
	 * Sets the expansion factor
	 *
	 * @param pExpansionFactorX
	 *            The expansion factor
	 */
	public void setExpansionFactorX(final double pExpansionFactorX) {
		// Factors of 1 or below are ignored, and the current factor (1.5 by default) stays in
		// place.
		if (pExpansionFactorX > 1) {
			mExpansionFactorX = pExpansionFactorX;
		}
	}

	/**
	 * Gets the expansion factor
	 *
	 * @return The expansion factor
	 */
	public double getExpansionFactorY() {
		return mExpansionFactorY;
	}

	/**
	 * Sets the expansion factor
	 *
	 * @param pExpansionFactorY
	 *            The expansion factor
	 */
	public void setExpansionFactorY(final double pExpansionFactorY) {
		if (pExpansionFactorY > 1) {
			mExpansionFactorY = pExpansionFactorY;
		}
	}

	/**
	 * Gets the initial capacity of the second level arrays
	 *
	 * @return The initial capacity of the second level arrays
	 */
	public int getInitialCapacityY() {
		return mInitialCapacityY;
	}

	/**
	 * Sets the initial capacity of the second level arrays
	 *
	 * @param pInitialCapacityY
	 *            The initial capacity of the second level arrays
	 */
	public void setInitialCapacityY(final int pInitialCapacityY) {
		// Non-positive capacities are ignored here, while the constructor stores whatever it is
		// given.
		if (pInitialCapacityY > 0) {
			mInitialCapacityY = pInitialCapacityY;
		}
	}

	/**
	 * Gets the maximal capacity of first entry of the sparse matrix
	 *
	 * @return The maximal capacity of first entry of the sparse matrix
	 */
	public int getMaximalCapacityX() {
		return mMaxCapacityX;
	}

	/**
	 * Sets the maximal capacity of first entry of the sparse matrix
	 *
	 * @param pMaxCapacityX
	 *            The maximal capacity of first entry of the sparse matrix
	 */
	public void setMaximalCapacityX(final int pMaxCapacityX) {
		mMaxCapacityX = pMaxCapacityX;
	}

	/**
	 * Gets the maximal capacity of second entry of the sparse matrix
	 *
	 * @return The maximal capacity of second entry of the sparse matrix
	 */
	public int getMaximalCapacityY() {
		return mMaxCapacityY;
	}

	/**
	 * Sets the maximal capacity of second entry of the sparse matrix
	 *
	 * @param pMaxCapacityY
	 *            The maximal capacity of second entry of the sparse matrix
	 */
	public void setMaximalCapacityY(final int pMaxCapacityY) {
		mMaxCapacityY = pMaxCapacityY;
	}

	/**
	 * Gets the number of the columns that are in use.
	 *
	 * @return The highest used column index plus one
	 */
	public int getLengthX() {
		return mUsedCapX;
	}

	/**
	 * Gets the length of a column, i.e., the highest y+1 of its cells that has
	 * value.<br>
	 * For example, if a column is: {@code [0,1]} or {@code [1]} or
	 * {@code [0,2]} the length is 2.
	 *
	 * @param x
	 *            The column to get the length of.
	 * @return The length of the column, i.e., the highest y+1 of its cells that
	 *         has value. 0 indicates that the column doesn't exist or it is
	 *         empty.
	 */
	public int getLengthY(final int x) {
		if (x >= mUsedCapX) {
			return 0;
		}

		int[] column = mMatrix[x];
		if (column == null) {
			return 0;
		}

		// The used cells are sorted, so the last used entry is the largest y. For example, used
		// cells {0, 2} give 2 + 1 = 3.
		int lColumn = column[column.length - 1];
		if (lColumn == 0) {
			return 0;
		}

		return column[lColumn - 1] + 1;
	}

	/**
	 * Gets an iterator of all the Cells
	 *
	 * @return An iterator of all cells
	 */
	@Override
	public Iterator<SparseMatrixCell> iterator() {
		return new SparseMatrixIterator(this);
	}

	/**
	 * Gets the number of active cells in the sparse matrix
	 *
	 * @return The number of active cells in the sparse matrix
	 */
	public int getNumOfCells() {
		return mNumOfCells;
	}

	/**
	 * Gets the number of active cells in the given x-column
	 *
	 * @param x
	 *            Column number
	 * @return The number of active cells in the given x-column
	 */
	public int getNumOfCellsY(final int x) {
		if (x >= mUsedCapX) {
			return 0;
		}

		int[] column = mMatrix[x];
		// Negative x is not checked here or in the other readers, so it throws
		// ArrayIndexOutOfBoundsException.
		return column == null ? 0 : column[column.length - 1];
	}

	/**
	 * Checks if there are no active cells in the given x-column
	 *
	 * @param x
	 *            Column number
	 * @return true if there are no active cells in the given x-column
	 */
	public boolean isEmptyY(final int x) {
		if (getNumOfCellsY(x) == 0) {
			return true;
		}

		return false;
	}

	/**
	 * Get a copy of the column itself
	 *
	 * @param x
	 *            The column ID
	 * @return The column itself, or null if the line doesn't exist
	 */
	public int[] getColumn(final int x) {
		if (x >= mUsedCapX) {
			return null;
		}

		int[] column = mMatrix[x];
		if (column == null) {
			return null;
		}

		int lColumn = column[column.length - 1];
		if (lColumn == 0) {
			return null;
		}

		int[] ret = new int[lColumn];
		System.arraycopy(column, 0, ret, 0, lColumn);
		return ret;
	}

	/**
	 * Get the internal column itself without copying it
	 *
	 * @param x
	 *            The column ID
	 * @return The column itself, whether or not the column itself is null
	 */
	public int[] getColumn______(final int x) {
		// The result includes the count slot and the spare capacity, and writes to it change the
		// matrix directly. It can be null even when x is below getLengthX().
		return (x >= mUsedCapX) ? null : mMatrix[x];
	}

	/**
	 * Get a copy of the values of a column itself
	 *
	 * @param x
	 *            The column ID
	 * @return The values of the column itself, or null if the line doesn't
	 *         exist. Elements that have NaN value or do not exist will have
	 *         value of NaN
	 */
	public double[] getValues(final int x) {
		if (x >= mUsedCapX) {
			return null;
		}

		int[] column = mMatrix[x];
		if (column == null) {
			return null;
		}

		int lColumn = column[column.length - 1];
		if (lColumn == 0) {
			return null;
		}

		double[] ret = new double[lColumn];
		Arrays.fill(ret, Double.NaN);
		if (x >= mValuesCap) {
			return ret;
		}

		final double[] values = mValues[x];
		if (values == null) {
			return ret;
		}
		final int lValues = values.length;

		if (lValues > 0) {
			// The values array may be shorter than the used count, which leaves a NaN tail, or
			// longer, at column capacity, in which case the extra part is cut off.
			System.arraycopy(values, 0, ret, 0, Math.min(lValues, lColumn));
			return ret;
		}

		return ret;
	}

	public Double getMax(final int x) {
		if (x >= mUsedCapX) {
			return null;
		}

		int[] column = mMatrix[x];
		if (column == null) {
			return null;
		}

		int lColumn = column[column.length - 1];
		if (lColumn == 0) {
			return null;
		}

		double ret = Double.NaN;
		if (x < mValuesCap) {
			final double[] values = mValues[x];
			if (values != null) {

				final int lValues = values.length;
				if (lValues <= 0) {
					return ret;
				}

				// NaN entries are skipped, so a column whose cells have no values gives NaN, while
				// an absent or empty column gives null.
				for (int i = 0; i < lValues; i++) {
					double v = values[i];
					if (!Double.isNaN(v)) {
						if (Double.isNaN(ret) || v > ret) {
							ret = v;
						}
					}
				}
			}
		}
		return ret;
	}

	public Double getMin(final int x) {
		if (x >= mUsedCapX) {
			return null;
		}

		int[] column = mMatrix[x];
		if (column == null) {
			return null;
		}

		int lColumn = column[column.length - 1];
		if (lColumn == 0) {
			return null;
		}

		double ret = Double.NaN;
		if (x < mValuesCap) {
			final double[] values = mValues[x];
			if (values != null) {

				final int lValues = values.length;
				if (lValues <= 0) {
					return ret;
				}

				for (int i = 0; i < lValues; i++) {
					double v = values[i];
					if (!Double.isNaN(v)) {
						if (Double.isNaN(ret) || v < ret) {
							ret = v;
						}
					}
				}
			}
		}
		return ret;
	}

	/**
	 * If column x doesn't exist, create a new dynamic column with initial
	 * capacity pInitialCapacity
	 *
	 * @param x
	 *            The column ID. x must be non-negative
	 * @param pInitialCapacity
	 *            The initial capacity of the new column
	 * @return true if the column x has been added, false if it already existed
	 */
	public boolean addColumn(final int x, final int pInitialCapacity) {
		if (x >= mLengthX) {
			// Expand the sparse matrix, if needed (only usedCapX needed)
			int newLength = WizArrays.getNewCapacity(mLengthX,
					mExpansionFactorX, x + 1, mMaxCapacityX);
			// This only grows storage; mUsedCapX is raised below, and only when a column is
			// actually created.
			mMatrix = WizArrays.expandCapacity(mLengthX, newLength, mMatrix);
			mLengthX = newLength;
		}

		int[] column = mMatrix[x];
		if (column == null) {
			mMatrix[x] = WizDynIntArrays.getDynIntArray(pInitialCapacity);
			// The new column is empty, so mNumOfCells is unchanged, but getLengthX() now counts up
			// to x even though nothing is stored there.
			mUsedCapX = Math.max(mUsedCapX, x + 1);
			return true;
		}

		return false;
	}

	/**
	 * Set a dynamic column
	 *
	 * @param x
	 *            The column ID
	 * @param pColumnArray
	 *            The array with the row's items
	 * @param pDynamicArray
	 *            true if a "used-length" is triggered. If pDynamic=true, then
	 *            pRowArray must have reserved cell for it at the last place
	 *            (pRowArray.length must >= 2). Then pColumn.length must be >= 1
	 * @return The old column that was erased from there, or null if the line
	 *         was null
	 * @throws InvalidParameterException
	 *             If pColumnArray's length is invalid, e.g., if pDynamic=true
	 *             but there is not place for the #Used
	 */
	public int[] setColumn(final int x, int[] pColumnArray,
			final boolean pDynamicArray) throws InvalidParameterException {
		if (pColumnArray == null
				|| pColumnArray.length < (pDynamicArray ? 2 : 1)) {
			throw new InvalidParameterException();
		}

		// A dynamic array carries its count in the last slot, and a plain array is used in full.
		int l = (pDynamicArray ? pColumnArray[pColumnArray.length - 1]
				: pColumnArray.length);
		if (pDynamicArray && (l > pColumnArray.length - 1)) {
			throw new InvalidParameterException();
		}

		// All validation and copying happen before any field is touched, so an exception here
		// leaves the matrix unchanged.
		Object[] ret = createNewColumn(pColumnArray, pDynamicArray, l, null);
		int[] newCol = (int[]) ret[0];

		if (x >= mLengthX) {
			// Expand the sparse matrix, if needed (only usedCapX needed)

			int newLength = WizArrays.getNewCapacity(mLengthX,
					mExpansionFactorX, x + 1, mMaxCapacityX);
			mMatrix = WizArrays.expandCapacity(mLengthX, newLength, mMatrix);
			mLengthX = newLength;
		}

		int[] column = mMatrix[x];
		mMatrix[x] = newCol;
		mUsedCapX = Math.max(mUsedCapX, x + 1);
		if (x < mValuesCap) {
			// The old values are dropped because positions in the new column no longer line up
			// with them.
			mValues[x] = null;
		}
		// The cell total is adjusted by the difference between the new count and the old count,
		// because the old column is replaced rather than merged.
		mNumOfCells += newCol[newCol.length - 1];
		if (column != null) {
			mNumOfCells -= column[column.length - 1];
		}

		return column;
	}

	/**
	 * Set a trimmed column
	 *
	 * @param x
	 *            The column ID
	 * @param pColumnArray
	 *            The column array, without trailing un-used cells
	 * @param pDynamicArray
	 *            true if a "used-length" is triggered. If pDynamic=true, then
	 *            pRowArray must have reserved cell for it at the last place
	 *            (pRowArray.length must >= 2). Then pColumnArray.length must be
	 *            >= 1
	 * @param pValues
	 *            If null, then obviously no values need ever set to this
	 *            column. Else, If there are values for position i in
	 *            pColumnArray, then the value is pValues[i]. If i is above the
	 *            array length then the value is NaN. If i corresponds to value
	 *            NaN, then it can be either at apposition i that exceeds the
	 *            array length or have a corresponding value of NaN in the array
	 * @return An array of objects new Object[2]:<br>
	 *         [0]: The old column that was erased (as int[])<br>
	 *         [1]: The values of the old column that was erased (as double[]).<br>
	 * @throws InvalidParameterException
	 *             If pColumnArray's length is invalid, e.g., if pDynamic=true
	 *             but there is not place for the #Used
	 */
	public Object[] setColumn(final int x, int[] pColumnArray,
			final boolean pDynamicArray, final double[] pValues)
			throws InvalidParameterException {
		if (pColumnArray == null
				|| pColumnArray.length < (pDynamicArray ? 2 : 1)) {
			throw new InvalidParameterException();
		}

		int l = (pDynamicArray ? pColumnArray[pColumnArray.length - 1]
				: pColumnArray.length);
		if (pDynamicArray && (l > pColumnArray.length - 1)) {
			throw new InvalidParameterException();
		}

		int[] newCol = null;
		double[] newVal = null;
		if (pValues == null || pValues.length == 0) {
			Object[] ret = createNewColumn(pColumnArray, pDynamicArray, l, null);
			newCol = (int[]) ret[0];
		} else {
			Object[] ret = createNewColumn(pColumnArray, pDynamicArray, l,
					pValues);
			newCol = (int[]) ret[0];
			newVal = (double[]) ret[1];
		}

		// The matrix must be grown before extendValuesCap below, because that method sizes mValues
		// to mLengthX and so needs mLengthX > x.
		if (x >= mLengthX) {
			// Expand the sparse matrix, if needed (only usedCapX needed)
			int newLength = WizArrays.getNewCapacity(mLengthX,
					mExpansionFactorX, x + 1, mMaxCapacityX);
			mMatrix = WizArrays.expandCapacity(mLengthX, newLength, mMatrix);
			mLengthX = newLength;
		}

		int[] column = mMatrix[x];
		mMatrix[x] = newCol;
		mUsedCapX = Math.max(mUsedCapX, x + 1);
		double[] values = null;
		if ((x >= mValuesCap) && (newVal != null)) {
			extendValuesCap();
			mValues[x] = newVal;
		} else if (x < mValuesCap) {
			values = mValues[x];
			mValues[x] = newVal;
		}

		mNumOfCells += newCol[newCol.length - 1];
		if (column != null) {
			mNumOfCells -= column[column.length - 1];
		}

		return new Object[] { column, values };
	}

	/**
	 * @param pColumnArray
	 *            A complete dynamic array or a trimmed array if pDynamic=false
	 *            (length = number of cells)
	 * @param pIsDynamic
	 *            True if the last cell of pColumnArray holds the number of
	 *            cells
	 * @param pNumOfCells
	 *            The number of cells to take from pColumnArray
	 * @param pValues
	 *            If null, then the output values are null. Missing values are
	 *            filled with NaN
	 * @return An array of objects new Object[2]:<br>
	 *         [0]: The new column (as int[]).<br>
	 *         [1]: The new values (as double[]).
	 */
	private Object[] createNewColumn(final int[] pColumnArray,
			final boolean pIsDynamic, final int pNumOfCells,
			final double[] pValues) {
		// A dynamic array keeps its own length. A plain array gets room for its cells plus the
		// count slot: with 3 cells and an initial capacity of 10 the length is 10; with an initial
		// capacity of 2 it is max(2, 4) = 4.
		int newArrayLength = pIsDynamic ? pColumnArray.length : Math.max(
				mInitialCapacityY, pNumOfCells + 1);

		int[] newCol = new int[newArrayLength];
		newCol[newArrayLength - 1] = pNumOfCells;
		// The caller's array is copied, never sorted in place or kept, so later changes to it do
		// not affect the matrix.
		System.arraycopy(pColumnArray, 0, newCol, 0, pNumOfCells);

		boolean bVals = pValues != null;
		double[] newVal = null;
		if (bVals) {
			// The values array holds exactly the given number of cells. setValue enlarges it to
			// the column's capacity when an insert needs room.
			newVal = new double[pNumOfCells];
			System.arraycopy(pValues, 0, newVal, 0,
					Math.min(pValues.length, pNumOfCells));
			if (pValues.length < pNumOfCells) {
				Arrays.fill(newVal, pValues.length, pNumOfCells, Double.NaN);
			}
			// The y values and their values are sorted together so that each value stays at its
			// y's position.
			WizArrays.sort(newCol, newVal, 0, pNumOfCells);
		} else {
			Arrays.sort(newCol, 0, pNumOfCells);
		}
		// This collapses duplicate y values in the sorted prefix. offset - 1 is the number of
		// duplicates seen so far, and newCol[i - offset] is the last entry kept. For example, {2,
		// 2, 5} becomes {2, 5} with a count of 3 - 2 + 1 = 2. An empty input gives 0 - 1 + 1 = 0.
		int offset = 1;
		for (int i = 1; i < pNumOfCells; i++) {
			if (newCol[i] == newCol[i - offset]) {
				// This is an extra entry
				offset++;
			} else if (offset > 1) {
				// We need to shift the correct entry of the back
				int p = i - offset + 1;
				newCol[p] = newCol[i];
				if (newVal != null) {
					newVal[p] = newVal[i];
				}
			}
		}
		newCol[newArrayLength - 1] = pNumOfCells - offset + 1;

		return new Object[] { newCol, newVal };
	}

	/**
	 * Clear the content of a line
	 *
	 * @param x
	 *            The column ID to clear
	 * @return An array of objects new Object[2]:<br>
	 *         [0]: Returns the old column array (as int[]).<br>
	 *         [1]: Returns the old values set to this column (as double[]). If
	 *         Values are null for column x, null is returned here too.
	 */
	public Object[] remColumn(final int x) {
		if (x >= mUsedCapX) {
			return null;
		}

		// decreaseUsedCap never looks at column x itself, only at the columns before it, so it can
		// run before the column is cleared. It also runs when x turns out to be null or empty.
		decreaseUsedCap(x);

		int[] column = mMatrix[x];
		if (column == null) {
			return null;
		}

		mMatrix[x] = null;

		int lColumn = column[column.length - 1];
		if (lColumn == 0) {
			return null;
		}

		// Values are only cleared when mValues reaches x; otherwise there were none to return.
		mNumOfCells -= lColumn;

		if (x >= mValuesCap) {
			return new Object[] { column, null };
		}

		double[] values = mValues[x];
		mValues[x] = null;

		return new Object[] { column, values };
	}

	/**
	 * If needed, decreases the mUsedCapX capacity
	 *
	 * @param x
	 *            the position that should be checked
	 */
	private void decreaseUsedCap(final int x) {
		// This only shrinks when x is the last used column, stepping back past empty columns. For
		// example, with mUsedCapX 5, x = 4, column 3 empty and column 2 used, the result is 3. The
		// caller must be emptying column x.
		if (x == mUsedCapX - 1) {
			while ((--mUsedCapX > 0) && (isEmptyY(mUsedCapX - 1))) {
				// Do nothing.
			}
		}
	}

	/**
	 * Get the (x,y) cell
	 *
	 * @param x
	 *            The x position of the cell to get
	 * @param y
	 *            The y position of the cell to get
	 * @return The values associated with (x,y) (may be NaN). If the cell
	 *         doesn't exist then null is returned.<br>
	 *         Elements that do not exist or have value NaN will have value of
	 *         NaN.
	 */
	public Double get(final int x, final int y) {
		if (x >= mUsedCapX) {
			return null;
		}
		int[] column = mMatrix[x];
		if (column == null) {
			return null;
		}
		int lColumn = column[column.length - 1];
		if (lColumn == 0) {
			return null;
		}

		int p = WizArrays.binarySearch(column, y, 0, lColumn - 1);
		if (p < 0) {
			return null;
		}

		if (x >= mValuesCap) {
			return Double.NaN;
		}
		final double[] values = mValues[x];
		if (values == null) {
			return Double.NaN;
		}

		final int lValues = values.length;
		if (p >= lValues) {
			return Double.NaN;
		}
		return values[p];
	}

	/**
	 * Get the first entry of the sparse matrix.<br>
	 * <br>
	 * First is in term of columns, i.e. first means the left-most cell on the
	 * first non-empty column.<br>
	 *
	 * @param pRemove
	 *            If true, the first entry is removed, Instead of just being
	 *            returned.
	 * @return The first entry of the sparse matrix or null if it is empty
	 */
	public SparseMatrixCell getFirst(final boolean pRemove) {
		if (mUsedCapX == 0) {
			return null;
		}
		int x = 0;

		// Empty columns can sit below mUsedCapX, so the scan skips them.
		for (; x < mUsedCapX && getNumOfCellsY(x) == 0; x++) {
			// Find the first not empty column.
		}
		if (x >= mUsedCapX) {
			return null;
		}

		final int[] column = mMatrix[x];
		// Cells are sorted, so position 0 holds the smallest y of the column.
		final int y = column[0];
		if (pRemove) {
			int lColumn = column[column.length - 1];
			if (lColumn == 1) {
				// This is the only entry in this column.
				mMatrix[x] = null;
				decreaseUsedCap(x);
			} else {
				// This is not the only entry in this column.
				System.arraycopy(column, 1, column, 0, lColumn - 1);
				column[column.length - 1] = lColumn - 1;
			}
			mNumOfCells--;
		}

		double v = Double.NaN;
		if (x < mValuesCap) {
			final double[] values = mValues[x];
			if (values != null) {
				final int lValues = values.length;
				if (lValues > 0) {
					v = values[0];
					if (pRemove) {
						if (lValues == 1) {
							// This is the only entry in this column.
							mValues[x] = null;
						} else {
							// This is not the only entry in this column.
							System.arraycopy(values, 1, values, 0, lValues - 1);
							// The freed last slot is set to NaN so that it does not read as a
							// value for a later cell.
							values[lValues - 1] = Double.NaN;
						}
					}
				}
			}
		}

		return new SparseMatrixCell(x, y, v);
	}

	/**
	 * Get the y at position p in x (allows for quick retrieval of known
	 * positioned items)
	 *
	 * @param x
	 *            The column to get item from
	 * @param p
	 *            The position of the item to get
	 * @return The value associated with (x, y) (can be Double.NaN), or null if
	 *         doesn't exist.<br>
	 *         The cells that do not exist or have value NaN will have value of
	 *         NaN.
	 */
	public Double getFromPosition(final int x, final int p) {
		// p is a position within the column, not a y value.
		if ((x >= mUsedCapX) || (p < 0)) {
			return null;
		}
		int[] column = mMatrix[x];
		if (column == null) {
			return null;
		}
		int lColumn = column[column.length - 1];
		if (lColumn == 0 || (p >= lColumn)) {
			return null;
		}

		if (x >= mValuesCap) {
			return Double.NaN;
		}
		final double[] values = mValues[x];
		if (values == null) {
			return Double.NaN;
		}

		final int lValues = values.length;
		if (p >= lValues) {
			return Double.NaN;
		}
		return values[p];
	}

	/**
	 * Checks if there is cell y in column x.
	 *
	 * @param x
	 *            The position of the column.
	 * @param y
	 *            The position of the cell
	 * @return true if there is a cell (x, y)<br>
	 *         The value may be NaN.
	 */
	public boolean contains(final int x, final int y) {
		if (x >= mUsedCapX) {
			return false;
		}
		int[] column = mMatrix[x];
		if (column == null) {
			return false;
		}
		int lColumn = column[column.length - 1];
		if (lColumn == 0) {
			return false;
		}

		int p = WizArrays.binarySearch(column, y, 0, lColumn - 1);
		if (p < 0) {
			return false;
		}
		return true;
	}

	/**
	 * Get the position of y in column x
	 *
	 * @param x
	 *            The column to get the position from
	 * @param y
	 *            The y to find the position for
	 * @return The position of y in sparse matrix column x. If x doesn't exist,
	 *         the position will be -1; if y doesn't exist, it is negative
	 */
	public int getPosition(final int x, final int y) {
		if (x >= mUsedCapX) {
			return -1;
		}
		int[] column = mMatrix[x];
		if (column == null) {
			return -1;
		}
		int lColumn = column[column.length - 1];
		if (lColumn == 0) {
			return -1;
		}

		return WizArrays.binarySearch(column, y, 0, lColumn - 1);
	}

	/**
	 * Adding cell (x,y) into the sparse matrix.<br>
	 * The value of cell (x, y) is NaN, unless it already had value.
	 *
	 * @param x
	 *            The first entry to add
	 * @param y
	 *            The second entry to add
	 * @return The position of y in the column
	 * @throws ArrayIndexOutOfBoundsException
	 *             If x or y is below 0<br>
	 *         <b> NOTE: It is assumed x>=0, y>=0</b>
	 */
	public int add(final int x, final int y)
			throws ArrayIndexOutOfBoundsException {
		// With NaN, setValue leaves the value of an existing cell as it is, which is how add keeps
		// a value the cell already had.
		return set(x, y, Double.NaN);
	}

	/**
	 * Adding cell (x,y) into the sparse matrix.
	 *
	 * @param x
	 *            The first entry to add
	 * @param y
	 *            The second entry to add
	 * @param v
	 *            The value to associated with (x,y), set to NaN if unknown
	 * @return The position of y in the column
	 * @throws ArrayIndexOutOfBoundsException
	 *             If x or y is below 0<br>
	 *         <b> NOTE: It is assumed x>=0, y>=0</b>
	 */
	public int set(final int x, final int y, final double v)
			throws ArrayIndexOutOfBoundsException {
		// p follows the encoding used by setValue: a non-negative p is an existing cell, and -p -
		// 1 is the insert position of a new cell. A brand-new column returns -1, meaning y was
		// inserted at position 0.
		int p = -1;
		if (x >= mLengthX) {
			// Need to expand sparse matrix
			int newLength = WizArrays.getNewCapacity(mLengthX, mExpansionFactorX, x + 1, mMaxCapacityX);
			mMatrix = WizArrays.expandCapacity(mLengthX, newLength, mMatrix);
			mLengthX = newLength;

			mMatrix[x] = WizDynIntArrays.getDynIntArray(mInitialCapacityY, y);
			// Here x >= mLengthX >= mUsedCapX, so x + 1 is already the maximum.
			mUsedCapX = x + 1;
			setValue(x, p, v);
			mNumOfCells++;
		} else {
			// Just expand the row or column with a new cell
			int[] column = mMatrix[x];
			if (column == null) {
				// Create a new mutable array
				mMatrix[x] = WizDynIntArrays.getDynIntArray(mInitialCapacityY, y);
				setValue(x, p, v);
				mNumOfCells++;
			} else {
				// Actually need to add something to an existing array
				int lBefore = column[column.length - 1];
				column = WizDynIntArrays.insert(column, y, this.mMaxCapacityY,
						HELPCELL);
				// This must be stored before setValue, because setValue sizes value arrays from
				// mMatrix[x].length.
				mMatrix[x] = column;
				p = HELPCELL[0];
				setValue(x, p, v);
				// The count difference is 0 when y was already present, so adding a duplicate does
				// not increase the total.
				mNumOfCells += column[column.length - 1] - lBefore;
			}
			mUsedCapX = Math.max(mUsedCapX, x + 1);
		}
		return p;
	}

	/**
	 * Update the value of an existing cell (x, y, v).
	 *
	 * @param x
	 *            The x of (x,y,v) to update. Must be >=0
	 * @param y
	 *            The y of (x,y,v) to update. Must be >=0
	 * @param v
	 *            The new value of (x,y)
	 * @return The old value of (X,y,v) (may be NaN,e.g., it the cell didn't
	 *         already have a value). If the cell didn't exist, null is returned
	 */
	public Double update(final int x, final int y, final double v)
			throws ArrayIndexOutOfBoundsException {
		if (x >= mUsedCapX) {
			return null;
		}
		final int[] column = mMatrix[x];
		if (column == null) {
			return null;
		}
		final int lColumn = column[column.length - 1];
		if (lColumn == 0) {
			return null;
		}

		final int p = WizArrays.binarySearch(column, y, 0, lColumn - 1);
		if (p < 0) {
			return null;
		}
		// x < mUsedCapX <= mLengthX here, so growing mValues to mLengthX covers x.
		if (x >= mValuesCap) {
			extendValuesCap();
		}
		final double[] values = mValues[x];
		if (values == null) {
			// The values array is sized to the used count, and cells without a value are NaN.
			mValues[x] = new double[lColumn];
			Arrays.fill(mValues[x], Double.NaN);
			mValues[x][p] = v;
			return Double.NaN;
		}

		final int lValues = values.length;
		if (p >= lValues) {
			mValues[x] = new double[lColumn];
			System.arraycopy(values, 0, mValues[x], 0, lValues);
			Arrays.fill(mValues[x], lValues, lColumn, Double.NaN);
			mValues[x][p] = v;
			return Double.NaN;
		}

		double ret = values[p];
		values[p] = v;
		return ret;
	}

	/**
	 * Set a value to position p in column x
	 *
	 * @param x
	 *            The column to set the vector to
	 * @param p
	 *            The position
	 * @param v
	 *            The value to set to position p
	 */
	private void setValue(final int x, int p, final Double v) {
		// Storing NaN on an existing cell is a no-op. A new cell with NaN still goes on, because
		// an existing values array must be shifted to stay aligned.
		if ((p >= 0) && (v.isNaN())) {
			return;
		}

		// With no values stored for this column, a NaN for a new cell is implied by the absence,
		// so nothing is allocated.
		if (x >= mValuesCap) {
			if (v.isNaN()) {
				return;
			}
			extendValuesCap();
		}

		double[] values = mValues[x];
		if (values == null) {
			if (v.isNaN()) {
				return;
			}

			// The values capacity matches the column's capacity, not counting the count slot.
			final int cap = mMatrix[x].length - 1;
			values = new double[cap];
			Arrays.fill(values, Double.NaN);
			values[(p < 0) ? (-p - 1) : p] = v;
			mValues[x] = values;
		} else if (p >= 0) {
			values[p] = v;
		} else {
			p = -p - 1;

			final int lValues = values.length;
			// lColumn already includes the newly inserted cell.
			final int lColumn = getNumOfCellsY(x);

			// If the array is too short, a new one is built at column capacity. Entries 0..lValues
			// come from the copies and v, and the rest are NaN. For example, with lValues 3, p = 1
			// and cap 6, slots 0, 2 and 3 are copied, slot 1 gets v, and slots 4 and 5 are NaN.
			if (lValues < lColumn) {// Need to add a spot in the values
									// table
				final int cap = mMatrix[x].length - 1;
				final double[] newValues = new double[cap];
				Arrays.fill(newValues, lValues + 1, cap, Double.NaN);
				if (p > 0) {
					System.arraycopy(values, 0, newValues, 0, p);
				}
				if (p < lValues) {
					System.arraycopy(values, p, newValues, p + 1, lValues - p);
				}
				newValues[p] = v;
				mValues[x] = newValues;
			} else {
				// Shifting right drops the last slot. Since lValues >= lColumn, that slot lies
				// beyond the cells that held values before the insert.
				if (p < lValues - 1) {
					System.arraycopy(values, p, values, p + 1, lValues - 1 - p);
				}
				values[p] = v;
			}
		}
	}

	/**
	 * Remove cell (x,y) from the sparse matrix<br>
	 * If the (x,y) cell has a value, then it is returned, else NaN.
	 *
	 * @param x
	 *            The first entry
	 * @param y
	 *            The second entry
	 * @return The old value associated with (x,y) (may be NaN), or null if
	 *         doesn't exist
	 */
	public Double rem(final int x, final int y) {
		if (x >= mUsedCapX) {
			return null;
		}
		int[] column = mMatrix[x];
		if (column == null) {
			return null;
		}
		int lColumn = column[column.length - 1];
		if (lColumn == 0) {
			return null;
		}

		int p = WizArrays.binarySearch(column, y, 0, lColumn - 1);
		if (p < 0) {
			return null;
		}

		// We have the position of y!

		if (lColumn == 1) {
			// The last cell is gone, so the column is released and the used width may shrink.
			mMatrix[x] = null;
			decreaseUsedCap(x);
		} else {
			if (lColumn > p + 1) {
				System.arraycopy(column, p + 1, column, p, lColumn - p - 1); // Shift
																				// back
			}
			column[column.length - 1] = lColumn - 1;
		}

		mNumOfCells--;

		if (x >= mValuesCap) {
			return Double.NaN;
		}

		double[] values = mValues[x];
		if (values == null) {
			return Double.NaN;
		}
		int lValues = values.length;
		if (p >= lValues) {
			return Double.NaN;
		}
		double v = values[p];
		if (lValues == 1) {
			mValues[x] = null;
		} else {
			if (lValues > p + 1) {
				System.arraycopy(values, p + 1, values, p, lValues - p - 1); // Shift
																					// back
			}
			// The freed tail slot is set to NaN so that it does not read as a value for a later
			// cell.
			values[lValues - 1] = Double.NaN;
		}
		return v;

	}

	/**
	 * Get a copy of the sparse matrix itself<br>
	 * The null rows/columns are returned as empty arrays of length 0.
	 *
	 * @return A trimmed sparse matrix
	 */
	public int[][] getTrimmedSparseMatrix() {
		int[][] out = new int[mUsedCapX][];
		for (int x = 0; x < mUsedCapX; x++) {
			int[] col = mMatrix[x];
			out[x] = col == null ? new int[0] : WizDynIntArrays.getIntArray(col);
		}
		return out;
	}

	/**
	 * Get a copy of the sparse matrix itself, with biggest x being pLength - 1<br>
	 * The null rows/columns are returned as empty arrays of length 0.
	 *
	 * @param pLength
	 *            the length of the first dimension of the array (i.e. pSparseMatrix.length
	 *            will be the same as pLength)
	 * @return A trimmed sparse matrix
	 */
	public int[][] getTrimmedSparseMatrix(final int pLength) {
		int[][] out = new int[pLength][];
		// A pLength below getLengthX() drops the higher columns, and a larger one pads with empty
		// arrays.
		int end = Math.min(pLength, mUsedCapX);
		for (int x = 0; x < end; x++) {
			int[] col = mMatrix[x];
			out[x] = col == null ? new int[0] : WizDynIntArrays.getIntArray(col);
		}
		for (int x = end; x < pLength; x++) {
			out[x] = new int[0];
		}
		return out;
	}

	/**
	 * Get a matrix of the sparse matrix AND THE CORRESPONDING Values (in the
	 * same order)<br>
	 * This matrix CAN be CHANGED FREELY<br>
	 * A copy is returned<br>
	 * The null rows/columns are returned as empty arrays of length 0.
	 *
	 * @return two-dimensional array, with the first dim = {sparse matrix,
	 *         Values}.
	 */
	public Object[] getTrimmedSparseMatrixAndValues() {
		int[][] out = new int[mUsedCapX][];
		double[][] outv = new double[mUsedCapX][];
		for (int x = 0; x < mUsedCapX; x++) {
			int[] col = mMatrix[x];
			// Null columns become empty arrays in both outputs so that their indices line up.
			if (col == null) {
				out[x] = new int[0];
				outv[x] = new double[0];
			} else {
				int lCol = col[col.length - 1];
				out[x] = WizArrays.trim(col, lCol);
				if ((x < mValuesCap) && (mValues[x] != null)) {
					outv[x] = WizArrays.trim(mValues[x], lCol);
				} else {
					final double[] v = new double[lCol];
					Arrays.fill(v, Double.NaN);
					outv[x] = v;
				}
			}
		}
		return new Object[] { out, outv };
	}

	/**
	 * Get a matrix of the sparse matrix AND THE CORRESPONDING Values (in the
	 * same order), with biggest x being pLength - 1<br>
	 * This matrix CAN be CHANGED FREELY<br>
	 * A copy is returned<br>
	 * The null rows/columns are returned as empty arrays of length 0.
	 *
	 * @param pLength
	 *            the length of the first dimension of each array (i.e. pSparseMatrix.length
	 *            and pValues.length, will be the same as pLength).
	 * @return two-dimensional array, with the first dim = {sparse matrix,
	 *         Values}.
	 */
	public Object[] getTrimmedSparseMatrixAndValues(final int pLength) {
		int[][] out = new int[pLength][];
		double[][] outv = new double[pLength][];
		int end = Math.min(pLength, mUsedCapX);
		for (int x = 0; x < end; x++) {
			int[] col = mMatrix[x];
			if (col == null) {
				out[x] = new int[0];
				outv[x] = new double[0];
			} else {
				int lCol = col[col.length - 1];
				out[x] = WizArrays.trim(col, lCol);
				if ((x < mValuesCap) && mValues[x] != null) {
					outv[x] = WizArrays.trim(mValues[x], lCol);
				} else {
					final double[] v = new double[lCol];
					Arrays.fill(v, Double.NaN);
					outv[x] = v;
				}
			}
		}
		for (int x = end; x < pLength; x++) {
			out[x] = new int[0];
			outv[x] = new double[0];
		}
		return new Object[] { out, outv };
	}

	/**
	 * Called when the Values array need to be extended
	 */
	private void extendValuesCap() {
		// This grows mValues to the full current matrix length in one step. Callers must already
		// have x < mLengthX.
		mValues = WizArrays.expandCapacity(mValuesCap, mLengthX, mValues);
		mValuesCap = mLengthX;
	}

	@Override
	public String toString() {
		return toString(false);
	}

	public String toString(final boolean pLinePerColumn) {
		StringBuilder sb = new StringBuilder();

		if (!pLinePerColumn) {
			sb.append("[");
		}

		for (int x = 0; x < mUsedCapX; x++) {
			if (!pLinePerColumn && (x != 0)) {
				sb.append(",");
			}

			sb.append(x + "=" + "[");
			int[] col = mMatrix[x];

			if (col != null) {
				int l = col[col.length - 1];
				for (int p = 0; p < l; p++) {
					int y = col[p];
					// p < l here, so the result is never null and unboxing it is fine.
					Double v = getFromPosition(x, p);
					if (p != 0) {
						sb.append(",");
					}
					sb.append(y);
					if (!v.isNaN()) {
						sb.append("=" + v);
					}
				}
			}

			sb.append("]");
			if (pLinePerColumn) {
				sb.append("\n");
			}
		}

		if (!pLinePerColumn) {
			sb.append("]");
		}

		return sb.toString();
	}
}
