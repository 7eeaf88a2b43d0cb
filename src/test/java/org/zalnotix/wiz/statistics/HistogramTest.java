package org.zalnotix.wiz.statistics;

import org.junit.Assert;
import org.junit.Test;

public class HistogramTest {

	/** Counts, minimum, maximum and average follow adding and removing values (min/max recomputed when removed). */
	@Test
	public void statisticsFollowAddAndRemove() {
		Histogram h = new Histogram();
		h.addValue(2);
		// Adds 5 twice: (2 + 5 + 5 + 9) / 4 = 5.25.
		h.addValue(5, 2);
		h.addValue(9);
		Assert.assertEquals(4, h.getCount());
		Assert.assertEquals(2, h.getCount(5));
		Assert.assertEquals(2, h.getMin(), 0);
		Assert.assertEquals(9, h.getMax(), 0);
		Assert.assertEquals(5.25, h.getAverage(), 1e-12);

		Assert.assertTrue(h.remValue(9));
		// Removing an absent value returns false and changes nothing.
		Assert.assertFalse(h.remValue(7));
		Assert.assertEquals(5, h.getMax(), 0);
		// (2 + 5 + 5) / 3 = 4.
		Assert.assertEquals(4, h.getAverage(), 1e-12);
		Assert.assertTrue(h.remValue(2));
		Assert.assertEquals(5, h.getMin(), 0);

		// removing more than present removes what is there
		Assert.assertEquals(2, h.remValue(5, 3));
		Assert.assertEquals(0, h.getCount());
		// An empty histogram averages 0.
		Assert.assertEquals(0, h.getAverage(), 0);

		// a new value after the stale minimum and maximum is both of them
		h.addValue(3);
		Assert.assertEquals(3, h.getMin(), 0);
		Assert.assertEquals(3, h.getMax(), 0);
	}

	/** The image has at most the asked number of bars, and fewer when the values are sparse: span / 2 / smallest gap + 1.5. */
	@Test
	public void imageBarsAreLimitedBySpanAndGap() {
		Histogram h = new Histogram();
		for (int i = 1; i <= 10; i++) {
			h.addValue(i, i);
		}
		// Values 1..10 have span 9 and smallest gap 1: 9 / 2 / 1 + 1.5 = 6, so asking for 4 gives
		// 4.
		Assert.assertEquals(4, h.getImage(4, false).getNumberOfBars());
		Assert.assertEquals(6, h.getImage(20, true).getNumberOfBars());
		h.remValue(10, 10);
		h.addValue(13);
		// Values 1..9 and 13 have span 12: 12 / 2 / 1 + 1.5 = 7.5, giving 7 bars.
		Assert.assertEquals(7, h.getImage(20, false).getNumberOfBars());
	}
}
