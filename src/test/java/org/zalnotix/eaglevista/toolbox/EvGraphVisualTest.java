package org.zalnotix.eaglevista.toolbox;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The layout check of EvGraphVisual.main.
 */
public class EvGraphVisualTest {

	/** clean.pgf has every child inside its power node; in faulty.pgf node B sticks out of P1. */
	@Test
	public void mainPrintsCleanOrFaultyLayout() throws Exception {
		final String clean = new File(EvGraphVisualTest.class.getResource("clean.pgf").toURI()).getPath();
		final String faulty = new File(EvGraphVisualTest.class.getResource("faulty.pgf").toURI()).getPath();
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final PrintStream stdout = System.out;
		// Captures everything main prints, decoded as UTF-8 when read at the end.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			// Both files go in one comma-separated -inputfile, so a single run reports on each.
			EvGraphVisual.main(new String[] { "-inputfile=" + clean + "," + faulty });
		} finally {
			// Restored in finally, so later tests print to the real console even when main throws.
			System.setOut(stdout);
		}
		final String printed = out.toString("UTF-8");
		assertTrue(printed, printed.contains("<++> Clean layout in clean.pgf"));
		assertTrue(printed, printed.contains("<!!> Faulty layout in faulty.pgf"));
	}
}
