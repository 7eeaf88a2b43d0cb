package org.zalnotix.wiz.structures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import org.junit.Test;
import org.zalnotix.wiz.structures.SparseMatrix.FilteredSparseMatrixColumnIterator;
import org.zalnotix.wiz.structures.SparseMatrix.FilteredSparseMatrixIterator;
import org.zalnotix.wiz.structures.SparseMatrix.SparseMatrix;
import org.zalnotix.wiz.structures.SparseMatrix.SparseMatrixCell;
import org.zalnotix.wiz.toolbox.WizBitArray;

/**
 * Tests the rules of the wiz structures that the program's jobs rest on.
 */
public class WizStructuresTest {

	/** remove(key, value) through the SetMap type removes one value and drops keys left empty. */
	@Test
	public void setMapRemoveDropsEmptyKeys() {
		// Adding a pair that is already stored returns false and stores nothing more.
		SetMap<String, Integer> m = new WizSetMap<String, Integer>();
		assertTrue(m.add("a", 1));
		assertFalse(m.add("a", 1));
		m.add("a", 2);
		assertTrue(m.remove("a", 1));
		assertTrue(m.containsKey("a"));
		// Removing the last value of a key also removes the key, as the next assertion shows.
		assertTrue(m.remove("a", 2));
		assertFalse(m.containsKey("a"));
		// Once the key is gone, remove returns false instead of failing.
		assertFalse(m.remove("a", 2));

		SetMapMap<String, String, Integer> mm = new WizSetMapMap<String, String, Integer>();
		mm.add("x", "a", 1);
		assertTrue(mm.remove("x", "a", 1));
		// At the second level, the outer key goes as soon as its inner map is left empty.
		assertFalse(mm.containsKey("x"));

		SetMap<String, String> sym = new WizSymSetMap<String>();
		sym.add("a", "b");
		// The symmetric map answers for both directions, so removing the reversed pair empties it.
		assertTrue(sym.contains("b", "a"));
		assertTrue(sym.remove("b", "a"));
		assertTrue(sym.isEmpty());
	}

	/** Sorting orders by value, whereas indexOf and remove find an entry by its key only. */
	@Test
	public void keyValueOrdersByValueAndEqualsByKey() {
		Vector<WizKeyValue<String, Integer>> buffer = new Vector<WizKeyValue<String, Integer>>();
		buffer.add(new WizKeyValue<String, Integer>("a", 3));
		buffer.add(new WizKeyValue<String, Integer>("b", 1));
		buffer.add(new WizKeyValue<String, Integer>("c", 2));
		Collections.sort(buffer);
		assertEquals("b", buffer.firstElement().getKey());
		// The key-only constructor finds "a" at index 2, its place after sorting by value (1, 2,
		// 3).
		assertEquals(2, buffer.indexOf(new WizKeyValue<String, Integer>("a")));
		// The value 99 differs from the stored 2, yet the entry is found and removed by its key.
		assertTrue(buffer.remove(new WizKeyValue<String, Integer>("c", 99)));
		assertEquals(2, buffer.size());
	}

	/** Tree set maps iterate their keys (of both levels) in comparator order. */
	@Test
	public void treeSetMapsIterateSorted() {
		SetMap<Double, String> m = new WizTreeSetMap<Double, String>(Collections.<Double> reverseOrder());
		m.add(1.0, "s");
		m.add(3.0, "l");
		m.add(2.0, "m");
		m.add(3.0, "l2");
		// The reverse comparator gives descending keys; the second value under 3.0 adds no key.
		assertEquals(Arrays.asList(3.0, 2.0, 1.0), new Vector<Double>(m.keySet()));
		// deepSize counts values over all keys: 2 under 3.0, plus 1 and 1, gives 4.
		assertEquals(4, m.deepSize());

		WizTreeSetMapMap<Integer, Double, String> mm = new WizTreeSetMapMap<Integer, Double, String>(
				Collections.<Integer> reverseOrder(), Collections.<Double> reverseOrder());
		mm.add(1, 0.5, "a");
		mm.add(4, 0.5, "b");
		mm.add(4, 1.0, "c");
		assertEquals(Arrays.asList(4, 1), new Vector<Integer>(mm.keySet()));
		assertEquals(Arrays.asList(1.0, 0.5), new Vector<Double>(mm.keySet(4)));
		assertEquals(Collections.singleton("c"), mm.get(4, 1.0));
	}

	/**
	 * Column layout of GraphStatistics: a leaf root beside a root with a leaf child and an inner
	 * child. Layers list one null per leaf position covered by a shallower leaf (HtmlWriter counts
	 * them as positions).
	 */
	@Test
	public void forestLayersAndLeafOrder() {
		Forest<String> f = new WizForest<String>();
		assertTrue(f.add("NN"));
		f.add("D");
		f.add("NE", "D");
		f.add("B", "D");
		f.add("PV", "B");
		f.add("FR", "B");
		// An element already present is not added again under another parent, and an unknown
		// parent is refused.
		assertFalse(f.add("PV", "D"));
		assertFalse(f.add("X", "unknown"));

		// The longest path is D, B, PV, so the depth is 3.
		assertEquals(3, f.getDepth());
		assertEquals(Arrays.asList("NN", "NE", "PV", "FR"), f.getLeafsInOrder());
		assertEquals(Arrays.asList("NN", "D"), f.getElements(0));
		// The null stands at the position of NN, a leaf already on layer 0.
		assertEquals(Arrays.asList(null, "NE", "B"), f.getElements(1));
		assertEquals(Arrays.asList(null, null, "PV", "FR"), f.getElements(2));
		// The index counts the null positions, so index 2 of layer 1 is B.
		assertEquals("B", f.getElement(1, 2));
		assertEquals(Arrays.asList("PV", "FR"), f.getElements("B"));
		// A null parent gives null, not the roots.
		assertNull(f.getElements((String) null));

		// the copy is independent
		Forest<String> copy = new WizForest<String>(f);
		copy.removeLeaf("NN", true);
		// Removing a leaf from the copy leaves the original with all 4 leafs.
		assertEquals(4, f.numberOfLeafs());

		// removing the last children removes empty parents only on request
		assertTrue(f.removeLeaf("PV", true));
		// With false, B stays after its last child is removed and becomes a leaf itself.
		assertTrue(f.removeLeaf("FR", false));
		assertTrue(f.containsLeaf("B"));
		assertTrue(f.removeLeaf("B", true));
		assertTrue(f.removeLeaf("NE", true));
		assertEquals(Arrays.asList("NN"), f.getRoots());
	}

	/** Re-parenting each leaf in turn (HtmlWriter.addEntryRowNumeration) keeps the leaf order. */
	@Test
	public void forestReparentingKeepsOrder() {
		Forest<String> f = new WizForest<String>();
		f.add("A");
		f.add("a1", "A");
		f.add("a2", "A");
		f.add("r");
		// Each leaf gets a new parent named with an added "n" at its old place and moves one layer
		// deeper.
		for (String leaf : f.getLeafsInOrder()) {
			String parent = f.getParent(leaf);
			if (parent == null)
				f.add(leaf + "n");
			else
				f.add(leaf + "n", parent);
			f.removeLeaf(leaf, false);
			f.add(leaf, leaf + "n");
		}
		assertEquals(Arrays.asList("a1", "a2", "r"), f.getLeafsInOrder());
		// r was a root, so its new parent rn takes its place among the roots.
		assertEquals(Arrays.asList("A", "rn"), f.getRoots());
		// The null is the position of rn, a leaf-free root whose child sits on layer 1.
		assertEquals(Arrays.asList("a1", "a2", null), f.getElements(2));
	}

	/** Sorting rows keeps groups together, ordered by their first leaf; inverting reverses all. */
	@Test
	public void forestUpdateAndInvertOrder() {
		ForestMap<Integer, String> rows = new WizForestMap<Integer, String>();
		rows.add(0, "A", null);
		rows.add(0, "a1", "A");
		rows.add(0, "a2", "A");
		rows.add(0, "B", null);
		rows.add(0, "b1", "B");
		// Groups follow their first listed leaf: a2 puts group A first, keeping a2 before a1, then
		// B.
		rows.updateOrder(0, Arrays.asList("a2", "b1", "a1"));
		assertEquals(Arrays.asList("a2", "a1", "b1"), rows.getLeafsInOrder(0));
		// Listed leaves come first; unlisted ones keep their previous order after them.
		rows.updateOrder(0, Arrays.asList("b1"));
		assertEquals(Arrays.asList("b1", "a2", "a1"), rows.getLeafsInOrder(0));
		rows.invertOrder(0);
		assertEquals(Arrays.asList("a1", "a2", "b1"), rows.getLeafsInOrder(0));
		assertEquals(2, rows.indexOfLeaf(0, "b1"));
		// a table without rows behaves like an empty forest
		assertEquals(0, rows.getDepth(1));
		assertEquals(-1, rows.indexOfLeaf(1, "b1"));
	}

	/** setColumn with a repeated row keeps the row once and counts it once. */
	@Test
	public void sparseMatrixSetColumnCountsRepeatedRowOnce() {
		SparseMatrix sm = new SparseMatrix(2, 4);
		// Row 2 is given twice but stored once.
		sm.setColumn(0, new int[] { 2, 1, 2 }, false);
		assertEquals(2, sm.getNumOfCellsY(0));
		assertEquals(2, sm.getNumOfCells());
	}

	/** The unbounded set takes arbitrary non-negative ints and equals other sets by content. */
	@Test
	public void fastBoundedIntegerSetGrowsAndEqualsByContent() {
		FastBoundedIntegerSet s = new FastBoundedIntegerSet();
		// 70000 is far above any initial bound and the repeated 5 is kept once.
		s.addAll(Arrays.asList(70000, 5, 5));
		assertEquals(2, s.size());
		assertEquals(new HashSet<Integer>(Arrays.asList(5, 70000)), s);
		// Iteration runs in ascending order.
		assertEquals(Arrays.asList(5, 70000), new Vector<Integer>(s));

		// Values above the given bound of 3 are still taken, and a negative lookup gives false.
		FastBoundedIntegerSet b = new FastBoundedIntegerSet(3);
		b.add(2);
		b.add(10);
		assertTrue(b.contains(10));
		assertFalse(b.contains(-1));
	}

	/**
	 * The filtered iterators (OogGraph's non-power edges) skip the cells whose bit is cleared; the
	 * matrix iterator also skips the lower triangle. Edges 0-1, 0-2, 1-2 with 0-2 filtered out.
	 */
	@Test
	public void filteredSparseMatrixIteratorsSkipClearedCells() {
		SparseMatrix sm = new SparseMatrix(3, 2);
		int[][] edges = { { 0, 1 }, { 0, 2 }, { 1, 2 } };
		for (int[] e : edges) {
			sm.set(e[0], e[1], 1.0);
			sm.set(e[1], e[0], 1.0);
		}
		WizBitArray[] filter = new WizBitArray[3];
		for (int x = 0; x < 3; x++) {
			filter[x] = new WizBitArray(sm.getLengthY(x));
			filter[x].fill(true);
		}
		// getPosition gives the cell's index within its column, so both directions of the edge 0-2
		// are cleared.
		filter[0].set(sm.getPosition(0, 2), false);
		filter[2].set(sm.getPosition(2, 0), false);

		// With true, each symmetric pair comes once, as the cell whose x exceeds its y; 2,0 is
		// filtered out.
		assertEquals("1,0 2,1 ", cells(new FilteredSparseMatrixIterator(sm, filter, true)));
		assertEquals("2,1 ", cells(new FilteredSparseMatrixColumnIterator(sm, 2, filter)));
	}

	/**
	 * Lists each cell as "x,y" followed by a space.
	 */
	private static String cells(Iterator<SparseMatrixCell> pIterator) {
		StringBuilder sb = new StringBuilder();
		while (pIterator.hasNext()) {
			SparseMatrixCell c = pIterator.next();
			sb.append(c.x + "," + c.y + " ");
		}
		return sb.toString();
	}
}
