/*
 * Packs small fixed-width states of 1, 2, 4 or 8 bits into int arrays, holding 32, 16, 8 or 4
 * slots per int. The getBitArray methods size an array, while the get, set and or methods find
 * slot i in int i >> k at bit offset (i & mask) times the width. The fill methods write one
 * repeated pattern into every int, built by getFillValue in a shared static one-int scratch cell.
 */
package org.zalnotix.wiz.toolbox;

import java.util.Arrays;

public class WizBitArrays {

	private static final int[] mHELPCELL = new int[1];

	public static final int[] getBitArray1(int pLength) {
		// Rounds up to whole ints: a length of 32 gives (31 >> 5) + 1 = 1 int, a length of 33
		// gives 2, and a length of 0 gives (-1 >> 5) + 1 = 0.
		return new int[((pLength - 1) >> 5) + 1];
	}

	public static final int[] getBitArray2(int pLength) {
		// Sixteen 2-bit slots fit in one int, so a length of 17 gives (16 >> 4) + 1 = 2 ints.
		return new int[((pLength - 1) >> 4) + 1];
	}

	public static final int[] getBitArray4(int pLength) {
		return new int[((pLength - 1) >> 3) + 1];
	}

	public static final int[] getBitArray8(int pLength) {
		return new int[((pLength - 1) >> 2) + 1];
	}

	public static final void fill1(int[] pBitArray, boolean pState) {
		Arrays.fill(pBitArray, pState ? -1 : 0);
	}

	public static final void fill2(int[] pBitArray, int pState) {
		fill(2, pBitArray, pState & 3);
	}

	public static final void fill4(int[] pBitArray, int pState) {
		fill(4, pBitArray, pState & 15);
	}

	public static final void fill8(int[] pBitArray, int pState) {
		fill(8, pBitArray, pState & 255);
	}

	private static final void fill(int pBitsPerState, int[] pBitArray, int pState) {
		Arrays.fill(pBitArray, getFillValue(pBitsPerState, pState));
	}

	/**
	 * get the int value which is composed of the same state (as given)
	 * 
	 * @param pBitsPerState
	 *            bits per state
	 * @param pState
	 *            the state to encode
	 * @return the int with every slot set to the given state
	 */
	private static final int getFillValue(int pBitsPerState, int pState) {
		if (pState == 0) {
			return 0;
		} else if (pState == Math.pow(2.0D, (double) pBitsPerState) - 1.0D) {
			return -1;
		}

		// Every slot of the scratch cell is written, so its earlier contents never leak in; width
		// 4 with state 5 gives 0x55555555.
		for (int i = 0; i < 32 / pBitsPerState; ++i) {
			switch (pBitsPerState) {
			case 2:
				set2(mHELPCELL, i, pState);
				break;
			case 4:
				set4(mHELPCELL, i, pState);
				break;
			case 8:
				set8(mHELPCELL, i, pState);
			}
		}

		return mHELPCELL[0];
	}

	public static final boolean get1(int[] pBitArray, int pIndex) {
		return (pBitArray[pIndex >> 5] >> (pIndex & 31) & 1) >= 1;
	}

	public static final int get2(int[] pBitArray, int pIndex) {
		// Index 17 maps to int 1 at bit offset (17 & 15) << 1 = 2.
		int i = (pIndex & 15) << 1;
		return pBitArray[pIndex >> 4] >> i & 3;
	}

	public static final int get4(int[] pBitArray, int pIndex) {
		int i = (pIndex & 7) << 2;
		return pBitArray[pIndex >> 3] >> i & 15;
	}

	public static final int get8(int[] pBitArray, int pIndex) {
		int i = (pIndex & 3) << 3;
		return pBitArray[pIndex >> 2] >> i & 255;
	}

	public static final void set1(int[] pBitArray, int pIndex, boolean pState) {
		if (pState) {
			pBitArray[pIndex >> 5] |= 1 << (pIndex & 31);
		} else {
			pBitArray[pIndex >> 5] &= -1 ^ 1 << (pIndex & 31);
		}
	}

	public static final void set2(int[] pBitArray, int pIndex, int pState) {
		int i = (pIndex & 15) << 1;
		// The slot is cleared first so the new state replaces the old one.
		pBitArray[pIndex >> 4] &= -1 ^ 3 << i;
		pBitArray[pIndex >> 4] |= (pState & 3) << i;
	}

	public static final void set4(int[] pBitArray, int pIndex, int pState) {
		int i = (pIndex & 7) << 2;
		pBitArray[pIndex >> 3] &= -1 ^ 15 << i;
		pBitArray[pIndex >> 3] |= (pState & 15) << i;
	}

	public static final void set8(int[] pBitArray, int pIndex, int pState) {
		int i = (pIndex & 3) << 3;
		pBitArray[pIndex >> 2] &= -1 ^ 255 << i;
		pBitArray[pIndex >> 2] |= (pState & 255) << i;
	}

	public static final void or1(int[] pBitArray, int pIndex) {
		pBitArray[pIndex >> 5] |= 1 << (pIndex & 31);
	}

	/**
	 * Unlike set2, this only adds bits: or-ing 1 and then 2 leaves 3, and a slot can never drop
	 * back to a lower value.
	 */
	public static final void or2(int[] pBitArray, int pIndex, int pState) {
		int i = (pIndex & 15) << 1;
		pBitArray[pIndex >> 4] |= (pState & 3) << i;
	}

	public static final void or4(int[] pBitArray, int pIndex, int pState) {
		int i = (pIndex & 7) << 2;
		pBitArray[pIndex >> 3] |= (pState & 15) << i;
	}

	public static final void or8(int[] pBitArray, int pIndex, int pState) {
		int i = (pIndex & 3) << 3;
		pBitArray[pIndex >> 2] |= (pState & 255) << i;
	}
}
