package org.zalnotix.wiz.comparators;

import java.util.Comparator;
import java.util.Set;

/**
 * Orders sets by their size, largest first. Only equal sets compare as 0: different sets of the
 * same size are ordered by hash code and identity, so that they do not replace each other as keys
 * of a {@link java.util.TreeMap}.
 */
public class SetSizeDescComparator implements Comparator<Set<?>> {

	@Override
	public int compare(Set<?> p1, Set<?> p2) {
		// The arguments are swapped so that larger sets come first.
		int c = Integer.compare(p2.size(), p1.size());
		// The same instance returns 0 at once, without computing hash codes or calling equals.
		if (c != 0 || p1 == p2)
			return c;
		// Sets with different hash codes are never equal, so for equal sizes the hash order alone
		// separates them.
		c = Integer.compare(p1.hashCode(), p2.hashCode());
		if (c != 0 || p1.equals(p2))
			return c;
		return Integer.compare(System.identityHashCode(p1), System.identityHashCode(p2));
	}
}
