/*
 * Checks both cleanup paths by building a neighbourhood where node A links to B, C, D and so on,
 * one letter per input value. Each case runs a cleanup and compares every A-to-letter confidence
 * with a hand-computed expectation, within 1E-11. The map test walks through replacements, range
 * widening with a bound of 0, rescaling with and without stretch, and a case that leaves finite
 * values alone. The graph test checks the survey fields, the values in both directions, and that
 * an all-equal graph is not rescaled.
 */
package org.zalnotix.eaglevista.toolbox;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.zalnotix.eaglevista.graph.OogGraph;
import org.zalnotix.eaglevista.graph.StringNodeFactory;
import org.zalnotix.wiz.structures.MapMap;
import org.zalnotix.wiz.structures.WizMapMap;

public class GraphConfidencesHandlingTest {

	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void testConfidenceCleanup() {

		MapMap<String,String,Double> mmd;

		mmd = getNbrhd(new Double[] {Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NaN, 6.0, 1.0, 3.0, 0.5, 6.0, 5.0, 8.0, 8.0, 4.0});
		double nmi = 0.001;
		double nma = 1.0;
		// The bounds of 0.0 lower the scanned minimum from 0.5 to 0.0, so the expectations below
		// use x*scal+nmi. NaN is replaced by nma here, so it becomes 1.0, the same as positive
		// infinity.
		GraphConfidencesHandling.confidencesCleanup(mmd, nmi, nma, false, nmi, nma, nma,0.0,0.0);
		double m1 = 0.0;
		double m2 = 8.0;
		double cd = m2-m1;
		double gd = nma-nmi;
		double scal = gd/cd;
		testNbrhd(mmd, new Double[] {1.0, nmi, 1.0, 6.0*scal+nmi, 1.0*scal+nmi, 3.0*scal+nmi, 0.5*scal+nmi, 6.0*scal+nmi, 5.0*scal+nmi, 1.0, 1.0, 4.0*scal+nmi});


		mmd = getNbrhd(new Double[] {Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NaN, 6.0, 1.0, 3.0, 0.5, 6.0, 5.0, 8.0, 8.0, 4.0});
		nmi = 0.001;
		nma = 1.0;
		// No bounds, so the range is the data's own [0.5,8]. Each 8.0 maps exactly to nma, since
		// (8-0.5)*scal+nmi = 0.999+0.001.
		GraphConfidencesHandling.confidencesCleanup(mmd, nmi, nma, false, true, nma);
		m1 = 0.5;
		m2 = 8.0;
		cd = m2-m1;
		gd = nma-nmi;
		scal = gd/cd;
		testNbrhd(mmd, new Double[] {nma, nmi, nma, (6.0-m1)*scal+nmi, (1.0-m1)*scal+nmi, (3.0-m1)*scal+nmi, (0.5-m1)*scal+nmi, (6.0-m1)*scal+nmi, (5.0-m1)*scal+nmi, nma, nma, (4.0-m1)*scal+nmi});

		mmd = getNbrhd(new Double[] {Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NaN, 6.0, 1.0, 3.0, 0.5, -3.0, 5.0, 8.0, -5.0, 4.0});
		nmi = 0.001;
		nma = 1.0;
		// The most negative value, -5, lands on nmi, and NaN becomes the midpoint 0.5005.
		GraphConfidencesHandling.confidencesCleanup(mmd, nmi, nma, false, nmi, nma, (nmi+nma)/2, 0.0, 0.0); // With negative numbers in the map and nan
		m1 = -5.0;
		m2 = 8.0;
		cd = m2-m1;
		gd = nma-nmi;
		scal = gd/cd;
		testNbrhd(mmd, new Double[] {1.0, (m1-m1)*scal+nmi, (nmi+nma)/2, (6.0-m1)*scal+nmi, (1.0-m1)*scal+nmi, (3.0-m1)*scal+nmi, (0.5-m1)*scal+nmi, (-3.0-m1)*scal+nmi, (5.0-m1)*scal+nmi, 1.0, (m1-m1)*scal+nmi, (4.0-m1)*scal+nmi});

		mmd = getNbrhd(new Double[] {Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NaN, 6.0, 1.0, 3.0, 0.5, -3.0, 5.0, 8.0, -5.0, 4.0});
		nmi = -10.0;
		nma = 10.0;
		// The old range [-5,8] fits inside [-10,10] and stretch is off, so finite values must come
		// back unchanged. Only the infinities and NaN are replaced.
		GraphConfidencesHandling.confidencesCleanup(mmd, nmi, nma, false, nmi, nma, (nmi+nma)/2, 0.0, 0.0); // With negative numbers in the map and nan
		m1 = -5.0;
		m2 = 8.0;
		cd = m2-m1;
		gd = nma-nmi;
		scal = gd/cd;
		testNbrhd(mmd, new Double[] {nma, nmi, 0.0, 6.0, 1.0, 3.0, 0.5, -3.0, 5.0, 8.0, -5.0, 4.0});
		
		mmd = getNbrhd(new Double[] {Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NaN, 6.0, 1.0, 3.0, 0.5, -3.0, 5.0, 8.0, -5.0, 4.0});
		nmi = -10.0;
		nma = 10.0;
		// Stretch forces rescaling of the same data: -5 maps to -10 and 8 maps to 10, with scal
		// 20/13.
		GraphConfidencesHandling.confidencesCleanup(mmd, nmi, nma, true, nmi, nma, (nmi+nma)/2, 0.0, 0.0); // With negative numbers in the map and nan
		m1 = -5.0;
		m2 = 8.0;
		cd = m2-m1; // Same scaling that previous
		gd = nma-nmi;
		scal = gd/cd;
		testNbrhd(mmd, new Double[] {nma, nmi, 0.0, (6.0-m1)*scal+nmi, (1.0-m1)*scal+nmi, (3.0-m1)*scal+nmi, (0.5-m1)*scal+nmi, (-3.0-m1)*scal+nmi, (5.0-m1)*scal+nmi, (8.0-m1)*scal+nmi, (m1-m1)*scal+nmi, (4.0-m1)*scal+nmi});

	}

	@Test
	public void testConfidenceCleanupOnIntGraphAccess() {
		// A-B NaN, A-C 2, A-D 4, A-E 6: rescaled from [2,6] to [0,1], NaN replaced by 0.5
		OogGraph<String> g = new OogGraph<String>("g", symmetric(getNbrhd(new Double[] {Double.NaN, 2.0, 4.0, 6.0})), new StringNodeFactory());
		// Stretch is off, but the old max of 6 exceeds the new max of 1, so rescaling happens: 4
		// maps to (4-2)*0.25 = 0.5, and NaN becomes 0.5.
		ConfidencesCleanupSurvey<Integer> survey = GraphConfidencesHandling.confidencesCleanup(g, 0.0, 1.0, false, false, 0.5);
		Assert.assertTrue(survey.isNormalized());
		Assert.assertEquals(2.0, survey.getOldMin(), 0.0);
		Assert.assertEquals(6.0, survey.getOldMax(), 0.0);
		Assert.assertEquals(1, survey.getPreviousNaNs().size());
		double[] expected = {0.5, 0.0, 0.5, 1.0};
		for (int i = 0; i < expected.length; i++) {
			String n = "" + (char) ('B' + i);
			Assert.assertEquals(n, expected[i], g.getConfidence("A", n), 1E-11);
			Assert.assertEquals(n, expected[i], g.getConfidence(n, "A"), 1E-11);
		}

		// all confidences equal: no rescaling (no division by zero)
		g = new OogGraph<String>("g", symmetric(getNbrhd(new Double[] {3.0, 3.0})), new StringNodeFactory());
		// Both edges hold 3.0, so min equals max and no division by a zero range takes place, even
		// with stretch requested.
		Assert.assertFalse(GraphConfidencesHandling.confidencesCleanup(g, 0.0, 1.0, true).isNormalized());
		Assert.assertEquals(3.0, g.getConfidence("A", "B"), 0.0);
	}

	/**
	 * Mirrors each A-to-n entry into n-to-A, so the graph built from this map holds both
	 * directions of every edge.
	 */
	private static final MapMap<String,String,Double> symmetric(final MapMap<String,String,Double> pNbrhd) {
		for (final String n : pNbrhd.keySet("A"))
			pNbrhd.put(n, "A", pNbrhd.get("A", n));
		return pNbrhd;
	}

	/**
	 * Values are keyed by consecutive letters from B onwards, so the position in the array decides
	 * which neighbour a value belongs to.
	 */
	private static final MapMap<String,String,Double> getNbrhd(final Double[] pValues) {
		final MapMap<String,String,Double> nbrhd = new WizMapMap<>();
		char c = 'B';
		for (final Double d:pValues) {
			nbrhd.put("A", c+"", d);
			c++;
		}		
		return nbrhd;
	}
	
	/**
	 * Reads the expectations in the same letter order as getNbrhd, so index i is checked against
	 * neighbour 'B'+i.
	 */
	private static final void testNbrhd(final MapMap<String,String,Double> pNbrhd, final Double[] pTestValues) {
		final double epsilon = 1E-11;
		char c = 'B';
		for (final Double d:pTestValues) {
			double currVal = pNbrhd.get("A", c+"").doubleValue();
			Assert.assertEquals("at pos:<"+c+"> expected:<"+d+"> but was<:"+currVal+">", d.doubleValue(), currVal, epsilon);
			c++;
		}			
	}

}
