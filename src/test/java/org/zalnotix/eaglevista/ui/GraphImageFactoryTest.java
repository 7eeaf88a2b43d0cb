package org.zalnotix.eaglevista.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.EnumSet;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.zalnotix.eaglevista.ui.GraphImageFactory.ImageFormat;

/**
 * The image jobs: -createImage (GraphImageFactory.createImage) and GraphImageFactory.sifToPng.
 */
public class GraphImageFactoryTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	/**
	 * A power graph (.bbl) and a laid-out power graph (.pgf) of the same 8 nodes and 3 power nodes
	 * give a PNG and a JPG of the asked width and an SVG whose canvas holds every node, edge and label.
	 */
	@Test
	public void createImageWritesSvgPngJpgOfTheWholeGraph() throws Exception {
		final File out = this.mFolder.getRoot();
		for (final String name : new String[] { "tiny.bbl", "tiny_layout.pgf" }) {
			final File in = new File(GraphImageFactoryTest.class.getResource(name).toURI());
			// EnumSet.allOf writes every image format in one call.
			GraphImageFactory.createImage(in, 300, false, 100, EnumSet.allOf(ImageFormat.class), out);
			for (final String ext : new String[] { "png", "jpg" }) {
				final BufferedImage image = ImageIO.read(new File(out, name + "." + ext));
				assertEquals(300, image.getWidth());
			}
			final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Without this Xerces feature, a doctype in the SVG would make the parser fetch the
			// external DTD.
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			final Document svg = dbf.newDocumentBuilder().parse(new File(out, name + ".svg"));
			final double width = Double.parseDouble(svg.getDocumentElement().getAttribute("width"));
			final double height = Double.parseDouble(svg.getDocumentElement().getAttribute("height"));
			// the power edge P1-P2 and the edge D-E
			assertEquals(2, svg.getElementsByTagName("line").getLength());
			final NodeList circles = svg.getElementsByTagName("circle");
			// Each of the 8 nodes and each of the 3 power nodes is drawn as a circle.
			assertEquals(8 + 3, circles.getLength());
			for (int i = 0; i < circles.getLength(); i++) {
				final Element c = (Element) circles.item(i);
				final double x = Double.parseDouble(c.getAttribute("cx"));
				final double y = Double.parseDouble(c.getAttribute("cy"));
				final double r = Double.parseDouble(c.getAttribute("r"));
				// One unit of slack absorbs rounding of coordinates at the canvas edge.
				assertTrue(name, x - r >= -1 && y - r >= -1 && x + r <= width + 1 && y + r <= height + 1);
			}
			final TreeSet<String> labels = new TreeSet<String>();
			final NodeList texts = svg.getElementsByTagName("text");
			for (int i = 0; i < texts.getLength(); i++) {
				// The TreeSet sorts the labels and drops duplicates, so each label must appear but
				// may repeat.
				labels.add(texts.item(i).getTextContent().trim());
			}
			assertEquals("[A, B, C, D, E, F, G, H]", labels.toString());
		}
	}

	/** A SIF stream gives a PNG of the asked width. */
	@Test
	public void sifToPngWritesThePngOfThePowerGraph() throws Exception {
		// SIF lines are tab-separated source, interaction type and target: 8 edges.
		final String sif = "A\tpp\tC\nA\tpp\tD\nB\tpp\tC\nB\tpp\tD\nE\tpp\tF\nE\tpp\tG\nF\tpp\tG\nD\tpp\tE\n";
		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		GraphImageFactory.sifToPng(new ByteArrayInputStream(sif.getBytes("UTF-8")), png, 200, 100);
		final BufferedImage image = ImageIO.read(new ByteArrayInputStream(png.toByteArray()));
		assertEquals(200, image.getWidth());
	}
}
