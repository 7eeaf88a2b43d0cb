/*
 * Exercises the static helpers of GraphFileReaderToolbox that turn parsed definition lines and a
 * node hierarchy into reader settings. Definition lines are built in a WizListMap keyed by DefID,
 * each value an array whose first element is the definition's ID followed by its arguments. The
 * tests assert which defaults and fallbacks are chosen for missing, repeated, out-of-range or
 * unparsable arguments. The hierarchy test runs several rounds over one fixed tree and
 * neighbourhood. Each round clears the shared outputs, lets updateHierarchy fill the pruned
 * hierarchy, remove list and synonyms from a set of included nodes, and then hands those same
 * objects to updateNbrhd to rebuild the neighbourhood.
 */
package org.zalnotix.eaglevista.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.zalnotix.eaglevista.io.GraphFileReaderToolbox.getEdgeFormat;

import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zalnotix.eaglevista.io.GraphFileReaderToolbox.DefID;
import org.zalnotix.wiz.io.LoggingTools;
import org.zalnotix.wiz.structures.MapMap;
import org.zalnotix.wiz.structures.SetMap;
import org.zalnotix.wiz.structures.WizListMap;
import org.zalnotix.wiz.structures.WizMap;
import org.zalnotix.wiz.structures.WizMapMap;
import org.zalnotix.wiz.structures.WizSet;
import org.zalnotix.wiz.structures.WizSetMap;
import org.zalnotix.wiztest.WizAssert;

public class GraphFileReaderToolboxTest {

  @BeforeClass
  public static void setUpBeforeClass() throws Exception {
    // Runs once before all tests in the class; the verbosity level is set first, then the log is
    // closed.
    LoggingTools.setVerboseLevel(LoggingTools.VerboseLevel.Quite);
    LoggingTools.closeLog();
  }

  @AfterClass
  public static void tearDownAfterClass() throws Exception {
  }

  @Before
  public void setUp() throws Exception {
  }

  @After
  public void tearDown() throws Exception {
  }

  @Test
  public void testGetEdgeFormat() {
    // EF serves both as the map key and, through EF.ID(), as the first array element, so each
    // array reads like a parsed line whose first token names the definition.
    DefID EF = DefID.EdgeFormat;
    WizListMap<DefID, String[]> lines = new WizListMap<DefID, String[]>();
    // All formats undefined
    WizAssert.assertArrayEquals(new int[]{1, 2, 3}, getEdgeFormat(lines));

    // Test format
    lines.add(EF, new String[]{EF.ID(), "2", "4", "12"});
    // The three numbers after the ID come back as the edge format in the same order, so "2", "4",
    // "12" gives {2, 4, 12}.
    WizAssert.assertArrayEquals(new int[]{2, 4, 12}, getEdgeFormat(lines));
    // Only the first definition counts
    lines.add(EF, new String[]{EF.ID(), "8", "9", "10"});
    WizAssert.assertArrayEquals(new int[]{2, 4, 12}, getEdgeFormat(lines));

    // Missing format element
    lines.clear();
    lines.add(EF, new String[]{EF.ID(), "8", "9"});
    // With only two numbers the third slot is -1 rather than the default 3, so a partial line is
    // kept, not discarded.
    WizAssert.assertArrayEquals(new int[]{8, 9, -1}, getEdgeFormat(lines));

    // Wrong format
    lines.clear();
    lines.add(EF, new String[]{EF.ID(), "-1", "9"});
    // A negative first position rejects the whole line and the default {1, 2, 3} is returned.
    WizAssert.assertArrayEquals(new int[]{1, 2, 3}, getEdgeFormat(lines));
    lines.clear();
    lines.add(EF, new String[]{EF.ID(), "1", "-9"});
    // A negative second position is rejected the same way.
    WizAssert.assertArrayEquals(new int[]{1, 2, 3}, getEdgeFormat(lines));
    lines.clear();
    lines.add(EF, new String[]{EF.ID(), "1", "1"});
    // Equal first and second positions (1 and 1) also fall back to the default.
    WizAssert.assertArrayEquals(new int[]{1, 2, 3}, getEdgeFormat(lines));
    lines.clear();
    lines.add(EF, new String[]{EF.ID(), "1", "2", "-2"});
    // A bad third value only blanks that slot: -2 becomes -1 while 1 and 2 are kept.
    WizAssert.assertArrayEquals(new int[]{1, 2, -1}, getEdgeFormat(lines));
    lines.clear();
    lines.add(EF, new String[]{EF.ID(), "1", "2", "0"});
    // Zero in the third slot counts as invalid too, so positions are expected to be at least 1.
    WizAssert.assertArrayEquals(new int[]{1, 2, -1}, getEdgeFormat(lines));
    lines.clear();
    lines.add(EF, new String[]{EF.ID(), "6", "7", "6"});
    // A third value equal to the first (6) is dropped to -1, and the next case does the same for
    // one equal to the second (7).
    WizAssert.assertArrayEquals(new int[]{6, 7, -1}, getEdgeFormat(lines));
    lines.clear();
    lines.add(EF, new String[]{EF.ID(), "6", "7", "7"});
    WizAssert.assertArrayEquals(new int[]{6, 7, -1}, getEdgeFormat(lines));
    lines.clear();
    lines.add(EF, new String[]{EF.ID(), "6", "7", "d"});
    // Unlike a negative or repeated third value, a non-numeric one ("d") discards the whole line
    // and yields the default.
    WizAssert.assertArrayEquals(new int[]{1, 2, 3}, getEdgeFormat(lines));
  }

  @Test
  public void testGetConfidenceValueThresholds() {
    // Results are read as {lower bound, upper bound}; with nothing defined, the range is unbounded
    // on both sides.
    DefID CT = DefID.ConfidenceValueThreshold;
    DefID CMIN = DefID.ConfidenceValueMin;
    DefID CMAX = DefID.ConfidenceValueMax;
    WizListMap<DefID, String[]> lines = new WizListMap<DefID, String[]>();
    // Nothing defined
    WizAssert.assertArrayEquals(
        new double[]{Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY},
        GraphFileReaderToolbox.getConfidenceValueThresholds(lines));

    // Test format
    lines.add(CT, new String[]{CT.ID(), "55.45"});
    // A threshold alone fills the lower bound and leaves the upper bound at positive infinity.
    WizAssert.assertArrayEquals(
        new double[]{55.45, Double.POSITIVE_INFINITY},
        GraphFileReaderToolbox.getConfidenceValueThresholds(lines));
    lines.add(CMIN, new String[]{CMIN.ID(), "70.45"});
    lines.add(CMAX, new String[]{CMAX.ID(), "71.45"});
    // An explicit minimum overrides the threshold, so the lower bound is 70.45, not 55.45.
    WizAssert.assertArrayEquals(new double[]{70.45, 71.45},
        GraphFileReaderToolbox.getConfidenceValueThresholds(lines));
    lines.remove(CMIN);
    // Once the minimum line is removed, the threshold supplies the lower bound again, so a minimum
    // takes precedence over a threshold.
    WizAssert.assertArrayEquals(
        new double[]{55.45, 71.45},
        GraphFileReaderToolbox.getConfidenceValueThresholds(lines));
    lines.remove(CT);
    // With neither a minimum nor a threshold, the lower bound returns to negative infinity while
    // the maximum stays.
    WizAssert.assertArrayEquals(
        new double[]{Double.NEGATIVE_INFINITY, 71.45},
        GraphFileReaderToolbox.getConfidenceValueThresholds(lines));
    lines.clear();
    lines.add(CMIN, new String[]{CMIN.ID(), "70.45dsds"});
    lines.add(CMAX, new String[]{CMAX.ID(), "///"});
    lines.add(CT, new String[]{CT.ID(), "ss"});
    // Each unparsable value ("70.45dsds", "///", "ss") is ignored, giving the same result as
    // nothing defined; a string with only a numeric prefix is not accepted.
    WizAssert.assertArrayEquals(
        new double[]{Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY},
        GraphFileReaderToolbox.getConfidenceValueThresholds(lines));
  }

  @Test
  public void testGetNodefilters() {
    DefID NF = DefID.NodeFilter;
    WizListMap<DefID, String[]> lines = new WizListMap<DefID, String[]>();

    // Nothing defined
    assertEquals(0, GraphFileReaderToolbox.getNodefilters(lines).size());

    // Each line holds a name and a count; the lines cover a repeated name, zero, negatives, "-0",
    // a non-number and a missing count.
    lines.add(NF, new String[]{NF.ID(), "A", "1"});
    lines.add(NF, new String[]{NF.ID(), "B", "2"});
    lines.add(NF, new String[]{NF.ID(), "C", "3"});
    lines.add(NF, new String[]{NF.ID(), "D", "0"});
    lines.add(NF, new String[]{NF.ID(), "A", "-2"});
    lines.add(NF, new String[]{NF.ID(), "E", "a"});
    lines.add(NF, new String[]{NF.ID(), "F"});
    lines.add(NF, new String[]{NF.ID(), "G", "-0"});

    Map<String, Integer> filters =
        GraphFileReaderToolbox.getNodefilters(lines);

    // Seven distinct names A to G give seven entries; the two lines for A collapse into one.
    assertEquals(7, filters.size());
    // A's lines "1" and "-2" end as -3, which matches "-2" being stored one lower, just as G's
    // "-0" becomes -1.
    assertEquals(Integer.valueOf(-3), filters.get("A"));
    assertEquals(Integer.valueOf(2), filters.get("B"));
    assertEquals(Integer.valueOf(3), filters.get("C"));
    assertEquals(Integer.valueOf(0), filters.get("D"));
    // A non-numeric count ("a") and a missing count (F) both give 0 rather than dropping the name.
    assertEquals(Integer.valueOf(0), filters.get("E"));
    assertEquals(Integer.valueOf(0), filters.get("F"));
    // "-0" gives -1, not 0, so a negative zero stays distinguishable from D's plain "0".
    assertEquals(Integer.valueOf(-1), filters.get("G"));
  }

  @Test
  public void testUpdateHierarchy_and_testUpdateNbrhd() {
    // Parent-to-children tree: V over X and W, X over Y, D and E, Y over A, B and C, W over I, J
    // and K, and Z as a second root over G and H. F belongs to no set but appears in the
    // neighbourhood.
    SetMap<String, String> hierarchy = new WizSetMap<String, String>();

    // Define hierarchy
    hierarchy.put("V", new WizSet<String>(new String[]{"X", "W"}));
    hierarchy.put("W", new WizSet<String>(new String[]{"I", "J", "K"}));
    hierarchy.put("X", new WizSet<String>(new String[]{"Y", "D", "E"}));
    hierarchy.put("Y", new WizSet<String>(new String[]{"A", "B", "C"}));
    hierarchy.put("Z", new WizSet<String>(new String[]{"G", "H"}));

    // Links join nodes at any level and are stored in both directions; every weight is NaN except
    // F to G at 0.3, which lets the test check that weights are carried over.
    MapMap<String, String, Double> nbrhd = new WizMapMap<String, String, Double>();
    // Define nbrhd
    nbrhd.put("W", "Y", Double.NaN);
    nbrhd.put("Y", "W", Double.NaN);
    nbrhd.put("W", "E", Double.NaN);
    nbrhd.put("E", "W", Double.NaN);
    nbrhd.put("F", "Y", Double.NaN);
    nbrhd.put("Y", "F", Double.NaN);
    nbrhd.put("F", "G", 0.3);
    nbrhd.put("G", "F", 0.3);
    nbrhd.put("Z", "X", Double.NaN);
    nbrhd.put("X", "Z", Double.NaN);

    SetMap<String, String> updatedNCM = new WizSetMap<String, String>();
    Set<String> removeList = new WizSet<String>();
    Map<String, String> synonyms = new WizMap<String, String>();
    MapMap<String, String, Double> updatedNbrhd = new WizMapMap<String, String, Double>();
    // Names of the five parent nodes V, W, X, Y and Z; these stay fixed for all rounds because the
    // hierarchy itself is never modified, only the updatedNCM output.
    Set<String> sets = new WizSet<String>(hierarchy.keySet());

    // All leaves included, so nothing is removed
    Set<String> inclNodes =
        new WizSet<String>(new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K"});
    // Since no set loses a child, updatedNCM comes out as a full copy of the five sets.
    GraphFileReaderToolbox.updateHierarchy(inclNodes, removeList, synonyms, hierarchy, updatedNCM);
    // No synonyms
    assertTrue(synonyms.isEmpty());
    // Check updateNCM
    assertEquals(5, updatedNCM.size());

    assertEquals(2, updatedNCM.get("V").size());
    assertTrue(updatedNCM.contains("V", "X"));
    assertTrue(updatedNCM.contains("V", "W"));

    assertEquals(3, updatedNCM.get("W").size());
    assertTrue(updatedNCM.contains("W", "I"));
    assertTrue(updatedNCM.contains("W", "J"));
    assertTrue(updatedNCM.contains("W", "K"));

    assertEquals(3, updatedNCM.get("X").size());
    assertTrue(updatedNCM.contains("X", "Y"));
    assertTrue(updatedNCM.contains("X", "D"));
    assertTrue(updatedNCM.contains("X", "E"));

    assertEquals(3, updatedNCM.get("Y").size());
    assertTrue(updatedNCM.contains("Y", "A"));
    assertTrue(updatedNCM.contains("Y", "B"));
    assertTrue(updatedNCM.contains("Y", "C"));

    assertEquals(2, updatedNCM.get("Z").size());
    assertTrue(updatedNCM.contains("Z", "G"));
    assertTrue(updatedNCM.contains("Z", "H"));

    // Check updateNbrhd
    GraphFileReaderToolbox.updateNbrhd(inclNodes, sets, removeList, synonyms, nbrhd, updatedNbrhd);
    // Every key of nbrhd survives with its links, including links between different levels such as
    // set W to leaf E and set Z to set X.
    assertEquals(7, updatedNbrhd.size());

    assertTrue(updatedNbrhd.containsKey("W"));
    assertEquals(2, updatedNbrhd.get("W").size());
    assertTrue(updatedNbrhd.get("W").containsKey("Y"));
    assertTrue(updatedNbrhd.get("W").containsKey("E"));

    assertTrue(updatedNbrhd.containsKey("Y"));
    assertEquals(2, updatedNbrhd.get("Y").size());
    assertTrue(updatedNbrhd.get("Y").containsKey("W"));
    assertTrue(updatedNbrhd.get("Y").containsKey("F"));

    assertTrue(updatedNbrhd.containsKey("E"));
    assertEquals(1, updatedNbrhd.get("E").size());
    assertTrue(updatedNbrhd.get("E").containsKey("W"));

    assertTrue(updatedNbrhd.containsKey("F"));
    assertEquals(2, updatedNbrhd.get("F").size());
    assertTrue(updatedNbrhd.get("F").containsKey("Y"));
    assertTrue(updatedNbrhd.get("F").containsKey("G"));
    assertEquals(Double.valueOf(0.3), updatedNbrhd.get("F", "G"));

    assertTrue(updatedNbrhd.containsKey("G"));
    assertEquals(1, updatedNbrhd.get("G").size());
    assertTrue(updatedNbrhd.get("G").containsKey("F"));
    assertEquals(Double.valueOf(0.3), updatedNbrhd.get("G", "F"));

    assertTrue(updatedNbrhd.containsKey("Z"));
    assertEquals(1, updatedNbrhd.get("Z").size());
    assertTrue(updatedNbrhd.get("Z").containsKey("X"));

    assertTrue(updatedNbrhd.containsKey("X"));
    assertEquals(1, updatedNbrhd.get("X").size());
    assertTrue(updatedNbrhd.get("X").containsKey("Z"));
    // NaN weights are copied through unchanged; this assertion can pass because Double.equals
    // treats NaN as equal to itself.
    assertEquals(Double.valueOf(Double.NaN), updatedNbrhd.get("X", "Z"));

    // Drop D, E and G so that X and Z each keep a single child
    nbrhd.clear();
    // The first round's output becomes the input neighbourhood; its content equals the original,
    // since nothing was pruned.
    nbrhd.putAll(updatedNbrhd);
    inclNodes = new WizSet<String>(new String[]{"A", "B", "C", "F", "H", "I", "J", "K"});
    updatedNCM.clear();
    removeList.clear();
    synonyms.clear();
    // Removing D and E leaves X with only Y, and removing G leaves Z with only H; a set left with
    // a single child is replaced by that child and recorded as a synonym.
    GraphFileReaderToolbox.updateHierarchy(inclNodes, removeList, synonyms, hierarchy, updatedNCM);

    // Check synonyms
    assertEquals(2, synonyms.size());
    assertEquals("H", synonyms.get("Z"));
    assertEquals("Y", synonyms.get("X"));

    // Check updateNCM
    assertEquals(3, updatedNCM.size());

    // V now lists Y directly where X stood, and X and Z no longer appear as keys.
    assertEquals(2, updatedNCM.get("V").size());
    assertTrue(updatedNCM.contains("V", "Y"));
    assertTrue(updatedNCM.contains("V", "W"));

    assertEquals(3, updatedNCM.get("W").size());
    assertTrue(updatedNCM.contains("W", "I"));
    assertTrue(updatedNCM.contains("W", "J"));
    assertTrue(updatedNCM.contains("W", "K"));

    assertEquals(3, updatedNCM.get("Y").size());
    assertTrue(updatedNCM.contains("Y", "A"));
    assertTrue(updatedNCM.contains("Y", "B"));
    assertTrue(updatedNCM.contains("Y", "C"));

    // Check nbrhd
    updatedNbrhd.clear();
    GraphFileReaderToolbox.updateNbrhd(inclNodes, sets, removeList, synonyms, nbrhd, updatedNbrhd);
    // Links are rewritten through the synonyms, so Z to X becomes H to Y and Y gains a third
    // neighbour; W to E and F to G are dropped because E and G are excluded.
    assertEquals(4, updatedNbrhd.size());

    assertTrue(updatedNbrhd.containsKey("W"));
    assertEquals(1, updatedNbrhd.get("W").size());
    assertTrue(updatedNbrhd.get("W").containsKey("Y"));

    assertTrue(updatedNbrhd.containsKey("Y"));
    assertEquals(3, updatedNbrhd.get("Y").size());
    assertTrue(updatedNbrhd.get("Y").containsKey("W"));
    assertTrue(updatedNbrhd.get("Y").containsKey("F"));
    assertTrue(updatedNbrhd.get("Y").containsKey("H"));

    assertTrue(updatedNbrhd.containsKey("F"));
    assertEquals(1, updatedNbrhd.get("F").size());
    assertTrue(updatedNbrhd.get("F").containsKey("Y"));

    assertTrue(updatedNbrhd.containsKey("H"));
    assertEquals(1, updatedNbrhd.get("H").size());
    assertTrue(updatedNbrhd.get("H").containsKey("Y"));

    // Drop the Y and Z subtrees and all of W but I
    inclNodes = new WizSet<String>(new String[]{"D", "E", "F", "I"});
    updatedNCM.clear();
    removeList.clear();
    synonyms.clear();
    // A, B and C are all excluded, so Y vanishes rather than becoming a synonym, and X keeps D and
    // E; with G and H gone Z vanishes, and W keeps only I.
    GraphFileReaderToolbox.updateHierarchy(inclNodes, removeList, synonyms, hierarchy, updatedNCM);

    // Check synonyms
    assertEquals(1, synonyms.size());
    assertEquals("I", synonyms.get("W"));

    // Check updateNCM
    assertEquals(2, updatedNCM.size());

    assertEquals(2, updatedNCM.get("V").size());
    assertEquals(2, updatedNCM.get("V").size());
    assertTrue(updatedNCM.contains("V", "X"));
    assertTrue(updatedNCM.contains("V", "I"));

    assertEquals(2, updatedNCM.get("X").size());
    assertTrue(updatedNCM.contains("X", "D"));
    assertTrue(updatedNCM.contains("X", "E"));

    // Check nbrhd
    updatedNbrhd.clear();
    GraphFileReaderToolbox.updateNbrhd(inclNodes, sets, removeList, synonyms, nbrhd, updatedNbrhd);
    assertEquals(4, updatedNbrhd.size());

    assertTrue(updatedNbrhd.containsKey("E"));
    assertEquals(1, updatedNbrhd.get("E").size());
    assertTrue(updatedNbrhd.get("E").containsKey("I"));

    assertTrue(updatedNbrhd.containsKey("I"));
    assertEquals(1, updatedNbrhd.get("I").size());
    assertTrue(updatedNbrhd.get("I").containsKey("E"));

    // Nodes left without neighbours
    assertTrue(updatedNbrhd.containsKey("F"));
    // F and X stay as keys mapped to null: an included leaf or a surviving set whose every link
    // was removed is still listed.
    assertNull(updatedNbrhd.get("F"));
    assertTrue(updatedNbrhd.containsKey("X"));
    assertNull(updatedNbrhd.get("X"));

    // Find synonyms when multiple top nodes remain
    inclNodes = new WizSet<String>(new String[]{"A", "B", "C", "F", "G", "H"});
    updatedNCM.clear();
    removeList.clear();
    synonyms.clear();
    // W loses I, J and K and is removed, and X keeps only Y, so X maps to Y. V is then left with X
    // alone and also maps to Y rather than to X, so the synonym chain is followed to its end.
    GraphFileReaderToolbox.updateHierarchy(inclNodes, removeList, synonyms, hierarchy, updatedNCM);

    // Check synonyms
    assertEquals(2, synonyms.size());
    assertEquals("Y", synonyms.get("X"));
    assertEquals("Y", synonyms.get("V"));

    // Check updateNCM
    assertEquals(2, updatedNCM.size());

    // Neither V nor X remains as a key; only Y and the untouched root Z are left.
    assertEquals(3, updatedNCM.get("Y").size());
    assertTrue(updatedNCM.contains("Y", "A"));
    assertTrue(updatedNCM.contains("Y", "B"));
    assertTrue(updatedNCM.contains("Y", "C"));

    assertEquals(2, updatedNCM.get("Z").size());
    assertTrue(updatedNCM.contains("Z", "G"));
    assertTrue(updatedNCM.contains("Z", "H"));

    // Check nbrhd
    updatedNbrhd.clear();
    GraphFileReaderToolbox.updateNbrhd(inclNodes, sets, removeList, synonyms, nbrhd, updatedNbrhd);
    // Z to X becomes Z to Y through X's synonym, and F to G survives with both ends included.
    assertEquals(4, updatedNbrhd.size());

    assertTrue(updatedNbrhd.containsKey("Y"));
    assertEquals(2, updatedNbrhd.get("Y").size());
    assertTrue(updatedNbrhd.get("Y").containsKey("Z"));
    assertTrue(updatedNbrhd.get("Y").containsKey("F"));

    assertTrue(updatedNbrhd.containsKey("F"));
    assertEquals(2, updatedNbrhd.get("F").size());
    assertTrue(updatedNbrhd.get("F").containsKey("Y"));
    assertTrue(updatedNbrhd.get("F").containsKey("G"));

    assertTrue(updatedNbrhd.containsKey("G"));
    assertEquals(1, updatedNbrhd.get("G").size());
    assertTrue(updatedNbrhd.get("G").containsKey("F"));

    assertTrue(updatedNbrhd.containsKey("Z"));
    assertEquals(1, updatedNbrhd.get("Z").size());
    assertTrue(updatedNbrhd.get("Z").containsKey("Y"));

    // Find synonyms on two levels below the top node V
    inclNodes = new WizSet<String>(new String[]{"B", "E", "F", "G", "H"});
    updatedNCM.clear();
    removeList.clear();
    synonyms.clear();
    // Y keeps only B, so Y maps to B, while X holds B and E and stays a set. V, with only X left,
    // maps to X and no further, because X itself kept two children.
    GraphFileReaderToolbox.updateHierarchy(inclNodes, removeList, synonyms, hierarchy, updatedNCM);

    // Check synonyms
    assertEquals(2, synonyms.size());
    assertEquals("X", synonyms.get("V"));
    assertEquals("B", synonyms.get("Y"));

    // Check updateNCM
    assertEquals(2, updatedNCM.size());

    // X now lists B in Y's place.
    assertEquals(2, updatedNCM.get("X").size());
    assertTrue(updatedNCM.contains("X", "B"));
    assertTrue(updatedNCM.contains("X", "E"));

    assertEquals(2, updatedNCM.get("Z").size());
    assertTrue(updatedNCM.contains("Z", "G"));
    assertTrue(updatedNCM.contains("Z", "H"));

    // Check nbrhd
    updatedNbrhd.clear();
    GraphFileReaderToolbox.updateNbrhd(inclNodes, sets, removeList, synonyms, nbrhd, updatedNbrhd);
    // F to Y becomes F to B, and both of W's links vanish with W, leaving E keyed to null; that
    // makes six keys.
    assertEquals(6, updatedNbrhd.size());

    assertTrue(updatedNbrhd.containsKey("B"));
    assertEquals(1, updatedNbrhd.get("B").size());
    assertTrue(updatedNbrhd.get("B").containsKey("F"));

    assertTrue(updatedNbrhd.containsKey("F"));
    assertEquals(2, updatedNbrhd.get("F").size());
    assertTrue(updatedNbrhd.get("F").containsKey("B"));
    assertTrue(updatedNbrhd.get("F").containsKey("G"));

    assertTrue(updatedNbrhd.containsKey("G"));
    assertEquals(1, updatedNbrhd.get("G").size());
    assertTrue(updatedNbrhd.get("G").containsKey("F"));

    assertTrue(updatedNbrhd.containsKey("Z"));
    assertEquals(1, updatedNbrhd.get("Z").size());
    assertTrue(updatedNbrhd.get("Z").containsKey("X"));

    assertTrue(updatedNbrhd.containsKey("X"));
    assertEquals(1, updatedNbrhd.get("X").size());
    assertTrue(updatedNbrhd.get("X").containsKey("Z"));

    // Node left without neighbours
    assertTrue(updatedNbrhd.containsKey("E"));
    assertNull(updatedNbrhd.get("E"));

    // Find synonyms when only one of the subtrees remains
    inclNodes = new WizSet<String>(new String[]{"B"});
    updatedNCM.clear();
    removeList.clear();
    synonyms.clear();
    // With only B kept, Y, X and V each collapse in turn and all three map straight to B, while W
    // and Z, having nothing left, are removed.
    GraphFileReaderToolbox.updateHierarchy(inclNodes, removeList, synonyms, hierarchy, updatedNCM);

    // Check synonyms
    assertEquals(3, synonyms.size());
    assertEquals("B", synonyms.get("V"));
    assertEquals("B", synonyms.get("X"));
    assertEquals("B", synonyms.get("Y"));

    // Check updateNCM
    assertEquals(0, updatedNCM.size());

    // Check nbrhd
    updatedNbrhd.clear();
    GraphFileReaderToolbox.updateNbrhd(inclNodes, sets, removeList, synonyms, nbrhd, updatedNbrhd);
    // B is listed through the synonym for Y but has no neighbours, since F is not included and Z
    // is removed.
    assertEquals(1, updatedNbrhd.size());

    // Node left without neighbours
    assertTrue(updatedNbrhd.containsKey("B"));
    assertNull(updatedNbrhd.get("B"));
  }

  @Test
  public void testApplyNodefilter() {
  }
}
