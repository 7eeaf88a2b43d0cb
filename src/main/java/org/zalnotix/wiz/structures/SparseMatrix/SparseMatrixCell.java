package org.zalnotix.wiz.structures.SparseMatrix;

/**
 * <code>SparseMatrixCell</code>.java A cell of a sparse matrix: column x, row y and value v (NaN
 * if the matrix stores no value).
 */
public class SparseMatrixCell {
	/** column index */
	public int x;
	/** row index */
	public int y;
	/** value, NaN if there is none */
	public double v;

	/** Creates a cell (0, 0, 0.0). */
	public SparseMatrixCell() {
	}

	/** Creates a cell with the given column, row and value. */
	public SparseMatrixCell(int pX, int pY, double pV) {
		// Fields are public and mutable; the filtered iterators refill one instance per call, so
		// stored cells must be copies.
		x = pX;
		y = pY;
		v = pV;
	}
}
