package org.zalnotix.wiz.comparators;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by their size (smallest first); files of the same size like the
 * {@link FilenameComparator}, so that a {@link java.util.TreeSet} keeps all of them.
 */
public class FilesizeComparator implements Comparator<File> {

	private final FilenameComparator mByName = new FilenameComparator();

	@Override
	public int compare(File p1, File p2) {
		// Sizes are compared with Long.compare rather than by subtraction, so large length
		// differences cannot overflow the int result.
		int c = Long.compare(p1.length(), p2.length());
		// Equal sizes fall back to the name order, so two distinct files of the same size do not
		// compare as 0 and a TreeSet keeps both.
		return c != 0 ? c : mByName.compare(p1, p2);
	}
}
