package org.zalnotix.wiz.io;

import java.io.File;
import java.nio.file.Files;

import org.junit.Assert;
import org.junit.Test;

public class HtmlWriterTest {

	/** Moving left goes to the previous column and right to the next one, each wrapping at the table's edge. */
	@Test
	public void movingLeftAndRightStepsOneColumnAndWraps() {
		HtmlWriter writer = new HtmlWriter();
		writer.startTable("t", null);
		writer.addColumn("a", "A");
		writer.addColumn("b", "B");
		writer.addColumn("c", "C");
		Assert.assertEquals(1, writer.jumpToColumn("b"));
		Assert.assertEquals(0, writer.moveLeft());
		Assert.assertEquals(2, writer.moveLeft());
		Assert.assertEquals(0, writer.moveRight());
		writer.move(OutputWriter.Direction.Right);
		Assert.assertEquals(2, writer.moveRight());
	}

	/** A first table without rows or columns is left out of the text file, and the later tables are written. */
	@Test
	public void textFileSkipsAnEmptyFirstTable() throws Exception {
		HtmlWriter writer = new HtmlWriter();
		writer.startTable("empty", "Empty");
		writer.finishTable();
		writer.startTable("t", "Table");
		writer.addColumn("c", "C");
		writer.addRow("r", "R");
		writer.addEntry("r", "c", "entry");
		File file = File.createTempFile("HtmlWriterTest-", ".txt");
		file.deleteOnExit();
		Assert.assertTrue(writer.writeText(file.getPath()));
		String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		Assert.assertTrue(text, text.contains("entry"));
		Assert.assertFalse(text, text.contains("Empty"));
	}
}
