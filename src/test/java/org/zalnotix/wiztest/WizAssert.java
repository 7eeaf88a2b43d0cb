package org.zalnotix.wiztest;

import java.util.Arrays;

import org.junit.Assert;

/**
 * Overloaded assert methods with caring about rounded floating point numbers.
 * 
 * Required libraries: junit-4.x.jar
 */
public class WizAssert {

	/**
	 * Asserts that two int arrays are equal. If they are not, an
	 * AssertionError is thrown. assertArrayEquals("", expected, actual)
	 * 
	 * @param pExpected
	 *            arrays with expected int values.
	 * @param pActual
	 *            arrays with actual int values.
	 */
	public static final void assertArrayEquals(int[] pExpected, int[] pActual) {
		// The message is empty, so a failure starts with " expected:".
		assertArrayEquals("", pExpected, pActual);
	}

	/**
	 * Asserts that two int arrays are equal. If they are not, an
	 * AssertionError is thrown.
	 * 
	 * @param pMessage
	 *            the identifying message for the AssertionError
	 *            (null okay)
	 * @param pExpected
	 *            arrays with expected int values.
	 * @param pActual
	 *            arrays with actual int values.
	 */
	public static final void assertArrayEquals(String pMessage,
			int[] pExpected, int[] pActual) {
		// Arrays.equals also passes when both are null; only one null fails with the message
		// below.
		if (!Arrays.equals(pExpected, pActual)) {
			Assert.fail(pMessage + " expected: " + Arrays.toString(pExpected)
					+ " but was: " + Arrays.toString(pActual));
		}
	}

	/**
	 * Asserts that two double arrays are equal. If they are not, an
	 * AssertionError is thrown. assertArrayEquals("", expected, actual)
	 * 
	 * @param pExpected
	 *            arrays with expected double values.
	 * @param pActual
	 *            arrays with actual double values.
	 */
	public static final void assertArrayEquals(double[] pExpected,
			double[] pActual) {
		assertArrayEquals("", pExpected, pActual);
	}

	/**
	 * Asserts that two double arrays are equal. If they are not, an
	 * AssertionError is thrown.
	 * 
	 * @param pMessage
	 *            the identifying message for the AssertionError
	 *            (null okay)
	 * @param pExpected
	 *            arrays with expected double values.
	 * @param pActual
	 *            arrays with actual double values.
	 */
	public static final void assertArrayEquals(String pMessage,
			double[] pExpected, double[] pActual) {
		// Arrays.equals compares doubles by bits: NaN equals NaN, 0.0 differs from -0.0, and no
		// rounding is allowed.
		if (!Arrays.equals(pExpected, pActual)) {
			Assert.fail(pMessage + " expected: " + Arrays.toString(pExpected)
					+ " but was: " + Arrays.toString(pActual));
		}
	}

	/**
	 * @param pExpected
	 *            - array of expected double values.
	 * @param pActual
	 *            - array of actual double values.
	 * @param pDelta
	 *            - allowed difference for floating point comparison.
	 */
	public static final void assertArrayEquals(double[] pExpected,
			double[] pActual, double pDelta) {
		assertArrayEquals("", pExpected, pActual, pDelta);
	}

	/**
	 * @param pMessage
	 *            - error message
	 * @param pExpected
	 *            - array of expected double values.
	 * @param pActual
	 *            - array of actual double values.
	 * @param pDelta
	 *            - allowed difference for floating point comparison.
	 */
	public static final void assertArrayEquals(String pMessage,
			double[] pExpected, double[] pActual, double pDelta) {
		// Both null count as equal.
		if (pExpected == null && pActual == null)
			return;
		// Assert.fail throws, so the lengths below are never read from a null array.
		if (pExpected == null)
			Assert.fail(pMessage + " expected is null");
		else if (pActual == null)
			Assert.fail(pMessage + " actual is null");

		int lE = pExpected.length;
		int lA = pActual.length;
		if (lE != lA) {
			Assert.fail(pMessage + " length different: expected: " + lE
					+ " but was: " + lA);
		}
		for (int i = 0; i < lE; i++) {
			// Double.compare lets NaN and equal infinities pass, whose difference is NaN and fails
			// any delta; 0.0 and -0.0 pass the delta test.
			if (Double.compare(pExpected[i], pActual[i]) != 0
					&& !(Math.abs(pExpected[i] - pActual[i]) <= pDelta)) {
				Assert.fail(pMessage + " different at position " + i
						+ " expected: " + pExpected[i] + " but was: "
						+ pActual[i]);
			}
		}
	}

	/**
	 * Asserts that two object arrays are deeply equal. If they are not, an
	 * AssertionError is thrown. assertArrayDeepEquals("", expected, actual)
	 * 
	 * @param pExpected
	 *            array with expected values.
	 * @param pActual
	 *            array with actual values.
	 */
	public static final void assertArrayDeepEquals(Object[] pExpected,
			Object[] pActual) {
		WizAssert.assertArrayDeepEquals("", pExpected, pActual);
	}

	/**
	 * Asserts that two object arrays are deeply equal. If they are not, an
	 * AssertionError is thrown.
	 * 
	 * @param pMessage
	 *            the identifying message for the AssertionError
	 *            (null okay)
	 * @param pExpected
	 *            array with expected values.
	 * @param pActual
	 *            array with actual values.
	 */
	public static final void assertArrayDeepEquals(String pMessage,
			Object[] pExpected, Object[] pActual) {
		// deepEquals also compares nested arrays by content.
		if (!Arrays.deepEquals(pExpected, pActual)) {
			Assert.fail(pMessage + " expected: "
					+ Arrays.deepToString(pExpected) + " but was: "
					+ Arrays.deepToString(pActual));
		}
	}

	/**
	 * Asserts that one int is > the other. If not, an AssertionError is
	 * thrown.
	 * 
	 * @param pGreater
	 *            The int that is expected to be greater.
	 * @param pLess
	 *            The int that is expected to be lesser.
	 */
	public static final void assertGreaterThan(int pGreater, int pLess) {
		if (!(pGreater > pLess)) {
			Assert.fail("not true: " + pGreater + ">" + pLess);
		}
	}

	/**
	 * Asserts that one double is > the other. If not, an
	 * AssertionError is thrown.
	 * 
	 * @param pGreater
	 *            The double that is expected to be greater.
	 * @param pLess
	 *            The double that is expected to be lesser.
	 */
	public static final void assertGreaterThan(double pGreater, double pLess) {
		// Any NaN argument fails, since every comparison with NaN is false.
		if (!(pGreater > pLess)) {
			Assert.fail("not true: " + pGreater + ">" + pLess);
		}
	}

	/**
	 * Asserts pGreater >= pLess; as above, any NaN argument fails.
	 */
	public static final void assertGreaterOrEqualThan(double pGreater,double pLess)
	{
		if (!(pGreater >= pLess)) {
			Assert.fail("not true: " + pGreater + ">=" + pLess);
		}
	}
}
