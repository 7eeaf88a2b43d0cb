/*
 * Checks the ordering rules of three comparators. A set-size comparator used as a TreeMap key
 * order must keep distinct sets of equal size as separate keys, and the Double and Integer
 * descending comparators must sort the largest value first.
 */
package org.zalnotix.wiz.comparators;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.junit.Assert;
import org.junit.Test;

public class ComparatorsTest {

	/** As in EvGraphToolBox.getBicoComponents: sets of equal size must all stay in the TreeMap. */
	@Test
	public void setSizeDescKeepsEqualSizedSets() {
		TreeMap<Set<String>, String> bicos = new TreeMap<Set<String>, String>(new SetSizeDescComparator());
		bicos.put(new HashSet<String>(Arrays.asList("a", "b")), "ab");
		bicos.put(new HashSet<String>(Arrays.asList("c", "d")), "cd");
		bicos.put(new HashSet<String>(Arrays.asList("x", "y", "z")), "xyz");
		// {b, a} equals {a, b}, so this put replaces that key's value instead of adding a fourth
		// key, and the map holds 3 keys.
		bicos.put(new HashSet<String>(Arrays.asList("b", "a")), "ba");
		Assert.assertEquals(3, bicos.size());
		Assert.assertEquals(3, bicos.firstKey().size());
		Assert.assertEquals("ba", bicos.get(new HashSet<String>(Arrays.asList("a", "b"))));
		// {c, d} is still found beside the equal-sized {a, b}, so the comparator must tell
		// equal-sized sets apart by their content.
		Assert.assertEquals("cd", bicos.get(new HashSet<String>(Arrays.asList("c", "d"))));
	}

	@Test
	public void descComparatorsPutLargestFirst() {
		List<Double> d = new ArrayList<Double>(Arrays.asList(1.0, -2.0, 3.0));
		Collections.sort(d, new DoubleDescComparator());
		// -2.0 comes last, so the order follows the signed value, not the magnitude.
		Assert.assertEquals(Arrays.asList(3.0, 1.0, -2.0), d);
		List<Integer> i = new ArrayList<Integer>(Arrays.asList(1, -2, 3));
		Collections.sort(i, new IntegerDescComparator());
		Assert.assertEquals(Arrays.asList(3, 1, -2), i);
	}
}
