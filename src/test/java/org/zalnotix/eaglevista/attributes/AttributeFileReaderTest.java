/*
 * Checks that AttributeFileReader loads the same attributes from three resource files of different
 * formats. Also checks that a name map given to loadAttributes both selects and renames
 * attributes. Results are read through the three-level attribute map: entity key, attribute name,
 * set of values.
 */
package org.zalnotix.eaglevista.attributes;

import java.io.File;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;
import org.zalnotix.eaglevista.io.TestToolbox_ExampleGraphs;
import org.zalnotix.wiz.structures.SetMapMap;
import org.zalnotix.wiz.structures.WizMap;
import org.zalnotix.wiz.structures.WizSet;

/**
 * {@link AttributeFileReader}: the three formats hold the same attributes.
 */
public class AttributeFileReaderTest {

	@Test
	public void test_loadAttributes_txtAtrEdg() {
		// The file name serves as the assertion message, so a failure shows which format differs.
		for (String name : new String[] {"attributes.txt", "attributes.atr", "attributes.edg"}) {
			File f = TestToolbox_ExampleGraphs.getResourceFile(AttributeFileReaderTest.class, name);
			Attributes<String, String> attrs = new AttributeFileReader().loadAttributes(f);
			SetMapMap<String, String, String> m = attrs.getAttributesMap();
			Assert.assertEquals(name, new WizSet<String>("A", "C"), m.keySet());
			// values are lower-cased, attribute names kept
			Assert.assertEquals(name, new WizSet<String>("pf00069", "pf07714"), m.get("A", "DOMAIN"));
			Assert.assertEquals(name, new WizSet<String>("0005737"), m.get("A", "GO"));
			Assert.assertEquals(name, new WizSet<String>("DOMAIN"), m.keySet("C"));
			Assert.assertEquals(name, new WizSet<String>("pf00017"), m.get("C", "DOMAIN"));
			// Each load records its own file name as the only source.
			Assert.assertEquals(name, new WizSet<String>(name), attrs.getSources());
		}
	}

	@Test
	public void test_loadAttributes_selectedAndRenamed() {
		File f = TestToolbox_ExampleGraphs.getResourceFile(AttributeFileReaderTest.class, "attributes.atr");
		// Only attributes named among the map's keys are loaded, stored under the map's values.
		// Here DOMAIN is read as domain, and GO is left out of A's keys.
		Map<String, String> toLoad = new WizMap<String, String>();
		toLoad.put("DOMAIN", "domain");
		SetMapMap<String, String, String> m = new AttributeFileReader().loadAttributes(f, toLoad).getAttributesMap();
		Assert.assertEquals(new WizSet<String>("domain"), m.keySet("A"));
		Assert.assertEquals(new WizSet<String>("pf00069", "pf07714"), m.get("A", "domain"));
		// C keeps its single domain under the new name as well.
		Assert.assertEquals(new WizSet<String>("pf00017"), m.get("C", "domain"));
	}
}
