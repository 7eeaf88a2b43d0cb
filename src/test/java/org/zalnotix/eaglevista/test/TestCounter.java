package org.zalnotix.eaglevista.test;

import static org.junit.Assert.fail;
import static org.zalnotix.wiz.io.LoggingTools.log;
import static org.zalnotix.wiz.io.LoggingTools.logAttention;
import static org.zalnotix.wiz.io.LoggingTools.logError;
import static org.zalnotix.wiz.io.LoggingTools.logLabelless;
import static org.zalnotix.wiz.io.LoggingTools.VerboseLevel.ImportantMessagesOnly;

import org.zalnotix.wiz.io.LoggingTools;
import org.zalnotix.wiz.structures.IntegerMap;
import org.zalnotix.wiz.structures.WizIntegerMap;

/**
 * The test counter helps to keep track of performed tests, in particular of tests that have been skipped. For this
 * purpose, an expected number of executions can be registered for each test case.
 *
 */
public class TestCounter {

	// Management of the number of executed tests (counting corresponding warnings)
	private int mWarningCounter = 0;
	private IntegerMap<String> mExpectedNumOfTests = new WizIntegerMap<String>();
	private IntegerMap<String> mNumOfSkippedTests = new WizIntegerMap<String>();

	/**
	 * Sets the expected value for the number of performed tests for the test with the given title.
	 *
	 * @param pTitle
	 *            Title of the test.
	 * @param pExpectedNumberOfExecutions
	 *            Expected number of performed tests for the test with the given title.
	 */
	public void setExpectedNumberOfExecutions(String pTitle, int pExpectedNumberOfExecutions) {
		mExpectedNumOfTests.put(pTitle, pExpectedNumberOfExecutions);
	}

	/**
	 * Indicates that a test with the given title has been skipped.
	 *
	 * @param pTitle
	 *            Title of the skipped test.
	 */
	public void testSkipped(String pTitle) {
		mWarningCounter++;
		mNumOfSkippedTests.inc(pTitle);
	}

	/**
	 * Indicates that a test with the given title has been skipped. The given message is logged as warning.
	 *
	 * @param pTitle
	 *            Title of the skipped test.
	 * @param pMessage
	 *            Warning message to be logged.
	 */
	public void testSkipped(String pTitle, String pMessage) {
		mWarningCounter++;
		mNumOfSkippedTests.inc(pTitle);
		LoggingTools.logWarning(ImportantMessagesOnly, pMessage + "\n");
	}

	/**
	 * Logs a summary for the performed tests if any test has been skipped. In case of one or more never executed
	 * tests (compared to the expected number of performed tests), a warning summary is logged and the test fails.
	 */
	public void printResult() {

		// Nothing to do if no test has been skipped
		if (mWarningCounter <= 0) {
			return;
		}

		// Print basic information
		logLabelless(ImportantMessagesOnly, "\n");
		logAttention(ImportantMessagesOnly, "" + mWarningCounter + " test"
				+ ((mWarningCounter == 1) ? " has" : "s have")
				+ " been skipped because of missing information in the graph files (see warnings).\n");

		// Evaluate test information
		int min = Integer.MAX_VALUE;
		StringBuilder sb = new StringBuilder();
		for (String key : mExpectedNumOfTests.keySet()) {
			int exp = mExpectedNumOfTests.get(key);
			int v = exp - mNumOfSkippedTests.get(key);
			if (v < min) {
				min = v;
			}
			sb.append("\t\t");
			sb.append(v);
			sb.append("/");
			sb.append(exp);
			sb.append("\t:\t ");
			sb.append(key);
			sb.append("\n");
		}

		// Possibly announce the NEVER executed tests
		if (min == 0) {
			logError(ImportantMessagesOnly, "One or more test(s) were NEVER executed!\n");
			log(ImportantMessagesOnly, sb);
			fail("One or more test(s) was (were) NEVER executed because of missing information in the graph files (please see warnings)!");
		} else {
			// Print the summary
			logLabelless(ImportantMessagesOnly, "Each test has been executed at least once.\n");
			log(ImportantMessagesOnly, sb);
		}
	}
}
