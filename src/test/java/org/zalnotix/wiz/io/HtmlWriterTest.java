package org.zalnotix.wiz.io;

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

}
