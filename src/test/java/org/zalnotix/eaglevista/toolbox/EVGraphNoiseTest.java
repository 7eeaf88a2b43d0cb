package org.zalnotix.eaglevista.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zalnotix.eaglevista.graph.EvGraph;
import org.zalnotix.eaglevista.graph.Node;
import org.zalnotix.eaglevista.io.GraphFileReader1;
import org.zalnotix.eaglevista.io.ParsedGraphProperties;
import org.zalnotix.eaglevista.toolbox.EVGraphNoise.NoiseType;
import org.zalnotix.wiz.io.LoggingTools;
import org.zalnotix.wiz.io.LoggingTools.VerboseLevel;

/**
 ** Tests of the -addNoise job (GraphFileConverter.produceNoisyGraphs) and of the rules of EVGraphNoise
 **/
public class EVGraphNoiseTest {

	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	@BeforeClass
	public static void setUpBeforeClass() {
		LoggingTools.setVerboseLevel(VerboseLevel.Quite);
	}

	/** the ring A..J with the chords A-F and C-H: 10 nodes, 12 edges */
	private static File ringFile() throws Exception {
		// Resolved through the class loader next to this class, and toURI keeps escaped characters
		// such as spaces from breaking the file path.
		return new File(EVGraphNoiseTest.class.getResource("noise_ring.edg").toURI());
	}

	/**
	 ** -addNoise with each noise type of the help text writes one graph per level and repetition, named
	 ** <name><type-id><NN>.edg, readable, whose #PARSE# noise is the noise between the input and the file
	 **/
	@Test(timeout = 20000)
	public void produceNoisyGraphsWritesEachNoiseType() throws Exception {
		final File in = ringFile();
		final EvGraph<String> ring = GraphFileReader1.loadGraph(in, true, false);
		// noise type, file id, min, max, step, levels (erdos and spoke take percent, the others fractions)
		final Object[][] cases = {
				{"erdos", "_randomNoise", 0., 50., 10., 6},
				{"spoke", "_spokeNoise", 25., 25., 0., 1},
				{"jvh", "_jvhNoise", 10., 20., 10., 2},
				{"rewiring_fixedDD", "_rewired", .1, .3, .1, 3},
				{"addEdges", "_edgesAdded", .1, .3, .1, 3},
				{"remEdges", "_edgesRemoved", .1, .3, .1, 3}};
		for (Object[] c : cases) {
			final String type = (String) c[0];
			final File out = mTmp.newFolder(type);
			// Two repetitions per level, so each level writes two files.
			GraphFileConverter.produceNoisyGraphs(Collections.singleton(in), out, (Double) c[2], (Double) c[3], (Double) c[4], 2,
					NoiseType.which(type), new String[0]);
			// Levels times 2 repetitions; for erdos, 0 to 50 in steps of 10 gives 6 levels and so
			// 12 files.
			final int num = 2 * (Integer) c[5];
			assertEquals(type, num, out.list().length);
			for (int i = 0; i < num; ++i) {
				// the counter is zero-padded to the width of the last one
				final File f = new File(out, "noise_ring.edg" + c[1] + String.format("%0" + ("" + (num - 1)).length() + "d", i) + ".edg");
				final EvGraph<String> noisy = GraphFileReader1.loadGraph(f, true, false);
				assertNotNull(f.getName(), noisy);
				final ParsedGraphProperties props = new ParsedGraphProperties(f);
				assertEquals(f.getName(), 12, props.getInt("#edges").intValue());
				// The noise stored in the file header must equal the noise recomputed against the
				// input graph.
				assertEquals(f.getName(), EVGraphNoise.calcAmountOfNoise(ring, noisy, null), props.getDouble("noise"), 1e-9);
			}
		}
	}

	/** rewiring swaps end points of pairs of edges: every node keeps its degree, noise 0.5 takes 2 swaps of the 12 edges */
	@Test
	public void rewiringKeepsEveryDegree() throws Exception {
		final EvGraph<String> ring = GraphFileReader1.loadGraph(ringFile(), true, false);
		final int[] steps = new int[2];
		// Each swap replaces 2 edges with 2 new ones, so 2 swaps remove 4 edges and add 4.
		final EvGraph<String> noisy = EVGraphNoise.rewireNetworkObtainingDegreeDistr(ring, .5, 100, steps);
		assertEquals(2, steps[0]);
		assertEquals(2, steps[1]);
		for (Node<String> n : ring.getNodes()) {
			// Nodes are matched by ID, not by object, because the noisy graph has its own node
			// objects.
			assertEquals(n.getID(), ring.getNeighbors(n).size(), noisy.getNeighbors(noisy.getNode(n.getID())).size());
		}
		// Index 0 counts removed edges and index 2 added ones; index 1 is not checked here.
		final int[] remComAdd = new int[3];
		assertEquals(.5, EVGraphNoise.calcAmountOfNoise(ring, noisy, remComAdd), 1e-9);
		assertEquals(4, remComAdd[0]);
		assertEquals(4, remComAdd[2]);
	}

	/** remEdges removes round(12 * level) edges (above 0.5 it picks the kept ones), addEdges adds round(12 / (1 / level - 1)) */
	@Test
	public void addAndRemoveEdgesChangeTheEdgeCount() throws Exception {
		final EvGraph<String> ring = GraphFileReader1.loadGraph(ringFile(), true, false);
		// round(12 * 0.25) = 3 removed.
		assertChange(ring, EVGraphNoise.removeEdges(ring, .25, 50, null), 3, 0);
		// round(12 * 0.75) = 9 removed, so 3 edges are kept.
		assertChange(ring, EVGraphNoise.removeEdges(ring, .75, 50, null), 9, 0);
		// 12 / (1 / 0.25 - 1) = 12 / 3 = 4 added.
		assertChange(ring, EVGraphNoise.addEdges(ring, .25, 50, null), 0, 4);
	}

	private static void assertChange(EvGraph<String> pGraph, EvGraph<String> pNoisy, int pRemoved, int pAdded) {
		final int[] remComAdd = new int[3];
		EVGraphNoise.calcAmountOfNoise(pGraph, pNoisy, remComAdd);
		assertEquals(pRemoved, remComAdd[0]);
		assertEquals(pAdded, remComAdd[2]);
		// The edge count must match exactly, so no edge may be both removed and added back.
		assertEquals(pGraph.getEdges().size() - pRemoved + pAdded, pNoisy.getEdges().size());
	}
}
