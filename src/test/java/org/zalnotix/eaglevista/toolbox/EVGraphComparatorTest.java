/*
 * Runs the command line interpreter with -compare and -stats on temporary copies of the hand-made
 * power graphs and checks what it writes. GraphStatisticsTest.copy puts the named resources into a
 * fresh directory, and that directory is passed to run as the working directory, so -outputdir=out
 * resolves inside it. Assertions cover output file names, scores printed in the comparison and
 * noise files, and the counts in the p-value files.
 */
package org.zalnotix.eaglevista.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zalnotix.eaglevista.ui.EvCommandLineInterpreter;

/**
 * The commands -compare and -stats on the hand-made power graphs of GraphStatisticsTest.
 */
public class EVGraphComparatorTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private static String read(File pFile) throws Exception {
		// The bytes are decoded with the platform default charset, and the checked substrings are
		// plain digits, letters and tabs.
		return new String(Files.readAllBytes(pFile.toPath()));
	}

	@Test
	public void compareWritesComparisonAndDetailsAsTextAndHtml() throws Exception {
		File dir = GraphStatisticsTest.copy(this.mFolder, "cmp", "net.sif_a.bbl", "net.sif_b.bbl");
		EvCommandLineInterpreter.run(dir, new String[] { "-compare", "-writeCompDetails", "-sepFilesPerGraph",
				"-outputformat=txt,html", "-outputdir=out" });
		File out = new File(dir, "out");
		for (String name : new String[] { "net.sif.comparison.out", "net.sif.cmpdetails.out" })
			assertTrue(name, new File(out, name).exists() && new File(out, name + ".html").exists());
		// a's power nodes in b: (2/3 + 1)/2 = 83%, b's in a: 100%, mean 92%
		assertTrue(read(new File(out, "net.sif.comparison.out")).contains("83/92"));
		// 0.9167 is the mean (0.8333 + 1) / 2 printed to four decimals, which is the same score
		// the comparison file shows rounded to 92.
		assertTrue(read(new File(out, "net.sif.cmpdetails.out")).contains("Score\t\t0.9167"));
	}

	@Test
	public void compareWritesNoiseLevelsAgainstFscores() throws Exception {
		File dir = GraphStatisticsTest.copy(this.mFolder, "noise", "net.sif_a.bbl", "net.sif_noise10.bbl", "net.sif_noise20.bbl");
		EvCommandLineInterpreter.run(dir, new String[] { "-compare", "-writeNoiseToFscoreFiles", "-nameOfRefContains=_a.", "-outputdir=out" });
		File out = new File(dir, "out");
		// one file for all networks, named after the working directory; no comparison file
		String noise = read(new File(out, "noise.noisefscore.out"));
		// Neither -writeCompDetails nor -sepFilesPerGraph is given here, and the comparison file
		// must then be absent.
		assertFalse(new File(out, "noise.comparison.out").exists());
		// noise10 vs a: scores 1 and 5/6, F = 10/11; noise20 vs a: 5/6 and 5/6
		assertTrue(noise.contains("net.sif_noise10.bbl\tnet.sif_a.bbl\t0.1\t0.9091"));
		// noise20 scores 5/6 in both directions, so its F-score is 5/6 = 0.8333. The reference
		// column is a because -nameOfRefContains=_a. matches only net.sif_a.bbl.
		assertTrue(noise.contains("net.sif_noise20.bbl\tnet.sif_a.bbl\t0.2\t0.8333"));
	}

	@Test
	public void statsWritesMainPlotAndPValueFiles() throws Exception {
		File dir = GraphStatisticsTest.copy(this.mFolder, "stats", "net.sif_a.bbl", "net.sif_b.bbl", "net.sif_attributes.atr");
		EvCommandLineInterpreter.run(dir, new String[] { "-stats", "-loadAttributes", "-writeMainFile", "-writePlotfile", "-writePvLog",
				"-writePvList", "-writeSepPvDist1", "-writeSepPvDist2", "-outputdir=out" });
		File out = new File(dir, "out");
		// The _pvalues.txt and _pvdist1000.txt files are not in this list. They are read directly
		// below, so a missing one fails with an exception from Files.readAllLines.
		for (String name : new String[] { "", ".html", "_plotting.txt", "_pvalues.log", "_pvdist100.txt" })
			assertTrue(name, new File(out, "stats.statistics.out" + name).exists());
		// two power nodes with a p-value in each of the two graphs and three calculation types
		assertEquals(12, Files.readAllLines(new File(out, "stats.statistics.out_pvalues.txt").toPath()).size());
		List<String> dist = Files.readAllLines(new File(out, "stats.statistics.out_pvdist1000.txt").toPath());
		int sum = 0;
		// The first line is skipped. Every other line has a leading field up to its first tab,
		// followed by tab-separated counts that are summed.
		for (String line : dist.subList(1, dist.size()))
			for (String count : line.substring(line.indexOf('\t') + 1).split("\t"))
				sum += Integer.parseInt(count);
		// 1001 lines means the skipped first line plus 1000 count lines, and the counts over all
		// of them must add up to the 12 p-values listed above.
		assertEquals(1001, dist.size());
		assertEquals(12, sum);
	}
}
