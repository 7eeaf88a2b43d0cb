/*
 * Checks that StaticVoidMainTools.getInputfilesFromArgs collects the files with a given ending
 * under a directory tree, ordered by name or, when the -sortbyfilesize argument is set, by size.
 * Files are made empty but sized inside a JUnit temporary folder.
 */
package org.zalnotix.wiz.toolbox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StaticVoidMainToolsTest {

	@Rule
	public TemporaryFolder mDir = new TemporaryFolder();

	/**
	 * Writes pSize zero bytes to pPath under the temporary root, so only the name and length of
	 * the file matter.
	 */
	private File create(String pPath, int pSize) throws IOException {
		File f = new File(mDir.getRoot(), pPath);
		// Needed for sub/a.txt, whose subdirectory does not exist yet.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[pSize]);
		out.close();
		return f;
	}

	/** Files come by name (same names in subdirectories kept) or, with -sortbyfilesize, by size. */
	@Test
	public void getInputfilesFromArgsOrdersByNameOrSize() throws IOException {
		File a = create("a.txt", 3);
		File subA = create("sub/a.txt", 1);
		File b = create("b.txt", 1);
		// Only "txt" is asked for, so this file is expected in neither result.
		create("c.dat", 0);
		Map<String, String> args = new HashMap<String, String>();
		List<File> byName = new ArrayList<File>(StaticVoidMainTools.getInputfilesFromArgs(
				args, Collections.singleton("txt"), mDir.getRoot(), true));
		Assert.assertEquals(Arrays.asList(a, subA, b), byName);
		args.put("-sortbyfilesize", "true");
		List<File> bySize = new ArrayList<File>(StaticVoidMainTools.getInputfilesFromArgs(
				args, Collections.singleton("txt"), mDir.getRoot(), true));
		// With sizes 1, 1 and 3, a.txt moves from first to last.
		Assert.assertEquals(Arrays.asList(subA, b, a), bySize);
	}
}
