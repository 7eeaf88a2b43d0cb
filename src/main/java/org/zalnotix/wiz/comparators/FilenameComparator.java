package org.zalnotix.wiz.comparators;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by their name; files with the same name (in different directories) by their path,
 * so that a {@link java.util.TreeSet} keeps all of them.
 */
public class FilenameComparator implements Comparator<File> {

	@Override
	public int compare(File p1, File p2) {
		int c = p1.getName().compareTo(p2.getName());
		// Names compare case-sensitively. Ties fall to File.compareTo, whose path ordering is
		// platform-dependent.
		return c != 0 ? c : p1.compareTo(p2);
	}
}
