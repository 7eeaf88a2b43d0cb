/*
 * Turns a graph into a picture: a graph is read from a file or stream, laid out by a force-based
 * arranger for a fixed wall-clock time, and then drawn as circles, edges and labels into PNG/JPG
 * bitmaps or an SVG document. Both entry points (createImage and sifToPng) follow the same path:
 * arrangeGraph, then getExtremes for the bounding box, then a scale that fits the box to the
 * target width, widened again for labels, then drawGraph, which calls drawNode and drawEdge. Each
 * step has two parallel versions: one walks Node and Edge objects of a SimpleGraph, the other
 * walks integer indices of an IntGraphAccess. The finished image goes to ImageIO or to Batik's SVG
 * streamer, and write failures are logged instead of thrown.
 */
package org.zalnotix.eaglevista.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

import javax.imageio.ImageIO;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.svggen.SVGGraphics2DIOException;
import org.zalnotix.eaglevista.graph.Edge;
import org.zalnotix.eaglevista.graph.EvGraph;
import org.zalnotix.eaglevista.graph.IntGraphAccess;
import org.zalnotix.eaglevista.graph.Node;
import org.zalnotix.eaglevista.graph.OogGraph;
import org.zalnotix.eaglevista.graph.OogPGArranger;
import org.zalnotix.eaglevista.graph.PGArranger;
import org.zalnotix.eaglevista.graph.SimpleEdge;
import org.zalnotix.eaglevista.graph.SimpleGraph;
import org.zalnotix.eaglevista.graph.SimplePowerGraph;
import org.zalnotix.eaglevista.io.GraphFileReader3;
import org.zalnotix.eaglevista.pge.PGExtractor;
import org.zalnotix.wiz.io.LoggingTools;
import org.zalnotix.wiz.structures.SparseMatrix.SparseMatrixCell;
import org.zalnotix.wiz.structures.SparseMatrix.SparseMatrixIterator;
import org.zalnotix.wiz.toolbox.StaticVoidMainTools;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

public class GraphImageFactory {


	/**
	 * Each constant's ID is both the ImageIO format name and the file extension that the writers
	 * append.
	 */
	public enum ImageFormat {
		png("png"),
		jpg("jpg"),
		svg("svg");

		private final String mID;

		private ImageFormat(final String pID) {
			this.mID=pID;
		}

		public final String ID() {return this.mID;}

		/**
		 * Linear search by exact, case-sensitive match on the ID, so "PNG" or any unknown string
		 * falls back to svg rather than failing; a null argument throws NullPointerException at
		 * equals.
		 */
		public static final ImageFormat which(final String pStr) {
			for (final ImageFormat f: ImageFormat.values()) {
				if (pStr.equals(f.mID)) {
					return f;
				}
			}
			return svg;
		}
	}


	/**
	 * @param pFile
	 * @param pWidth The width of the result image in pixel. The height is adapted accordingly.
	 * @param pPrintGBubbles For BiNGO input graphs: Print no gene bubbles if <code>false</code> respectively print them if <code>true</code>
	 * @param pLayoutMilliseconds The number of milliseconds for which the layout algorithm is working.
	 * @param pImageFormats
	 * @param pOutputdir
	 */
 	public static void createImage(final File pFile, final int pWidth, final boolean pPrintGBubbles, final int pLayoutMilliseconds, final Set<ImageFormat> pImageFormats, final File pOutputdir)
	{
		//TODO: implement SIF
 		final OogGraph<String> fastaEvGraph = GraphFileReader3.loadGraph(pFile, true);
		// TODO : implement as automatic graph layouter
		// do time postprocessing
		arrangeGraph(fastaEvGraph, pLayoutMilliseconds);
		// The input file name keeps its own extension and the writers append the format's one, so
		// "graph.txt" written as PNG into "out" becomes "out" + separator + "graph.txt.png".
		final String baseOutputFilename=pOutputdir+StaticVoidMainTools.FILE_SEPARATOR+pFile.getName();
		// Draw graphs
		// 1. Bitmap image
		RenderedImage renderedImage=null;
		// The set holds each format at most once, so the SVG branch runs at most once per call.
		for (final ImageFormat f:pImageFormats) {
			switch (f) {
			case svg:
				final SVGGraphics2D svgGraphics=getSVGGraphicsOfGraph(fastaEvGraph, pPrintGBubbles);
				// Print graph picture
				writeSVG(svgGraphics, baseOutputFilename);
				break;
			default:
				// The bitmap is rendered only on the first bitmap format and then reused, so
				// asking for both png and jpg lays out and draws the graph only once.
				if (renderedImage==null) {
					renderedImage=getImageOfGraph(fastaEvGraph, pWidth, pPrintGBubbles);
				}
				writeBitmap(renderedImage, f, baseOutputFilename);
				break;
			}
		}
	}


	/**
	 * Returns a graph in SIF format as PNG file (written to the given output stream).
	 * The graph of the input stream is assembled into a power graph.
	 * @param pInputStream
	 * @param pOutputStream
	 * @param pWidth The width of the result image in pixel. The height is adapted accordingly.
	 * @param pLayoutMilliseconds The number of milliseconds for which the layout algorithm is working.
	 */
 	public static void sifToPng(final InputStream pInputStream, final OutputStream pOutputStream, final int pWidth, final int pLayoutMilliseconds) {
 		// The stream is read with a fixed name, "stream.sif", and a false flag, where createImage
 		// passes true.
 		final OogGraph<String> fevGraph=GraphFileReader3.loadGraph(pInputStream, "stream.sif", false);
 		// The loaded graph is clustered into a power graph before layout; every option is passed
 		// by position, so their order must match the PGExtractor signature.
 		final EvGraph<String> evGraph=PGExtractor.hierarchicalNodeClustering(fevGraph, true, true, false,
			0.0, true, null, null, null,
			true, PGExtractor.PoweredgeConfidenceMethod.AVG, false
			);
		// TODO : implement as automatic graph layouter
		// do time postprocessing
		arrangeGraph(evGraph, pLayoutMilliseconds);
		// Draw graphs
		// 1. Bitmap image
		final RenderedImage renderedImage=getImageOfGraph(evGraph, pWidth);
		// This path always writes PNG, whatever formats exist.
		writeBitmapOutputStream(renderedImage, ImageFormat.png, pOutputStream);
	}



	/**
	 * The arranger is driven by the time as criterion for the warm-up and complete-stop time.
	 * So this is not really deterministic, however, here it does not really matter.
	 * @param pGraph
	 * @param pMilliseconds
	 */
	private final static void arrangeGraph(final EvGraph<String> pGraph, final long pMilliseconds) {
		LoggingTools.logInfo(
			LoggingTools.VerboseLevel.ImportantMessagesOnly,
			"Arrange Graph ... "
			);
		// Timing starts before the arranger is built, so the construction cost can be split out
		// below.
		final long startTime=System.currentTimeMillis();
		final PGArranger<Edge<Node<String>>, String> arranger=new PGArranger<Edge<Node<String>>, String>(pGraph);
		// Start and first move to a good position
		arranger.setForceCoefficientMaster(0.1);
		// setupTime covers only construction and the first coefficient; the final log prints the
		// rest of the run (the two waits, stop and update) followed by the setup time in brackets.
		final long setupTime=System.currentTimeMillis()-startTime;
		// The layout time is wall-clock: after start this thread sleeps for pMilliseconds with
		// force coefficient 0.1, then for a fixed 1000 ms with 0.01, so the run lasts about
		// pMilliseconds + 1000 ms whatever the graph size.
		arranger.start(arranger.getTopElem(), false, true);
		try {
			// An interrupt only ends this wait early; the method still goes on to the fine phase
			// and the stop.
			Thread.sleep(pMilliseconds);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Do time postprocessing
		arranger.setForceCoefficientMaster(0.01);
		try {
	        Thread.sleep(1000);
        } catch (InterruptedException e) {
	        e.printStackTrace();
        }
		// Last print
		arranger.stop();
		// The arranger is stopped before the positions are pushed to the graph, so the drawing
		// code sees one final, stable layout.
		arranger.updateGraphAndInformListeners();
		LoggingTools.log(
			LoggingTools.VerboseLevel.ImportantMessagesOnly,
			new StringBuilder(String.valueOf(System.currentTimeMillis()-startTime-setupTime)).append("ms (").append(setupTime).append("ms)\n").toString()
			);
	}

	/**
	 * Same two-phase timed schedule as the EvGraph version, but on an index-based OogGraph through
	 * OogPGArranger, started from the top element's index.
	 */
	private final static <IT> void arrangeGraph(final OogGraph<IT> pGraph, final long pMilliseconds) {
		LoggingTools.logInfo(
			LoggingTools.VerboseLevel.ImportantMessagesOnly,
			"Arrange Graph ... "
			);
		final long startTime=System.currentTimeMillis();
		final OogPGArranger<IT> arranger=new OogPGArranger<IT>(pGraph);
		// Start and first move to a good position
		arranger.setForceCoefficientMaster(0.1);
		final long setupTime=System.currentTimeMillis()-startTime;
		arranger.start(arranger.getTopElemIndex(), false, true);
		try {
			Thread.sleep(pMilliseconds);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Do time postprocessing
		arranger.setForceCoefficientMaster(0.01);
		try {
	        Thread.sleep(1000);
        } catch (InterruptedException e) {
	        e.printStackTrace();
        }
		// Last print
		arranger.stop();
		arranger.updateGraphAndInformListeners();
		LoggingTools.log(
			LoggingTools.VerboseLevel.ImportantMessagesOnly,
			new StringBuilder(String.valueOf(System.currentTimeMillis()-startTime-setupTime)).append("ms (").append(setupTime).append("ms)\n").toString()
			);
	}

	/**
	 * Builds a Batik SVG DOM and draws into it at a fixed scale of 5 output units per layout unit,
	 * with no target width. The canvas width is the box width times 5, raised to reach the
	 * rightmost label; the canvas height is the box height times 5.
	 */
	private final static SVGGraphics2D getSVGGraphicsOfGraph(final IntGraphAccess<?> pGraph, final boolean pPrintGB) {
		LoggingTools.logInfo(
			LoggingTools.VerboseLevel.ImportantMessagesOnly,
			"Create SVG ... "
			);
		final long startTime=System.currentTimeMillis();
		// Create a SVG document
    	// Get a DOMImplementation.
    	final DOMImplementation domImpl=GenericDOMImplementation.getDOMImplementation();
    	// Create an instance of org.w3c.dom.Document.
    	final String svgNS="http://www.w3.org/2000/svg";
    	final Document document=domImpl.createDocument(svgNS, "svg", null);
    	// Create an instance of the SVG Generator.
    	final SVGGraphics2D svgGenerator=new SVGGraphics2D(document);
		// Canvas of the whole graph, labels included
		final double[] extremes=getExtremes(pGraph, pPrintGB);
		// The extremes array holds {minY, minX, maxY, maxX}; for example minX -10 and maxX 30 give
		// a starting width of ceil(40*5) = 200.
		int width=(int)Math.ceil((extremes[3]-extremes[1])*5);
		// Only indices below getNumberOfNodes carry labels, so only those can push the canvas
		// wider.
		for (int i=0; i<pGraph.getNumberOfNodes(); i++) {
			final double[] xyr=pGraph.getXYR_(i);
			width=Math.max(width, getRightLabelExtreme(svgGenerator.getFontMetrics(), xyr[0], xyr[2], pGraph.getID_(i).toString(), extremes[1], 5));
		}
		// Labels can widen the canvas but never make it taller.
		svgGenerator.setSVGCanvasSize(new Dimension(width, (int)Math.ceil((extremes[2]-extremes[0])*5)));
		// Print components
		drawGraph(pGraph, svgGenerator, pPrintGB, extremes[1], extremes[0], 5);
		LoggingTools.log(
			LoggingTools.VerboseLevel.ImportantMessagesOnly,
			new StringBuilder(String.valueOf(System.currentTimeMillis()-startTime)).append("ms\n").toString()
			);
		return svgGenerator;
	}

	/**
	 * Uses the layout's own x extent as the pixel width, which gives a scale just under one pixel
	 * per layout unit.
	 */
	private final static <NT extends Node<?>, ET extends SimpleEdge<NT>> RenderedImage getImageOfGraph(final SimpleGraph<NT, ET> pGraph) {
		final double[] extremes=getExtremes(pGraph);
		return getImageOfGraphImpl(pGraph, (int)Math.ceil(extremes[3]-extremes[1]), extremes);
	}

	/**
	 * Object-based variant that takes an explicit pixel width.
	 */
	private final static <NT extends Node<?>, ET extends SimpleEdge<NT>> RenderedImage getImageOfGraph(final SimpleGraph<NT, ET> pGraph, final int pWidth) {
		final double[] extremes=getExtremes(pGraph);
		return getImageOfGraphImpl(pGraph, pWidth, extremes);
	}

	/**
	 * Index-based variant; pPrintGB also decides which hidden nodes count toward the bounding box.
	 */
	private final static RenderedImage getImageOfGraph(final IntGraphAccess<?> pGraph, final int pWidth, final boolean pPrintGB) {
		final double[] extremes=getExtremes(pGraph, pPrintGB);
		return getImageOfGraphImpl(pGraph, pWidth, pPrintGB, extremes);
	}

	/**
	 * Fits the bounding box to pWidth pixels, then shrinks the scale if labels would run past the
	 * right edge, keeping the pixel width fixed and making the image shorter.
	 */
	private final static <NT extends Node<?>, ET extends SimpleEdge<NT>> RenderedImage getImageOfGraphImpl(final SimpleGraph<NT, ET> pGraph, final int pWidth, final double[] pGraphExtremes) {
		LoggingTools.logInfo(
			LoggingTools.VerboseLevel.ImportantMessagesOnly,
			"Create Bitmap ... "
			);
		final long startTime=System.currentTimeMillis();
		// Calculate bitmap dimensions
		final double offX=pGraphExtremes[1];
		final double offY=pGraphExtremes[0];
		// The width minus one maps the box onto pixel columns 0 to pWidth-1; with pWidth 801 and
		// an x span of 400, scale is 2.
		double scale=(double)(pWidth-1)/(pGraphExtremes[3]-offX);
		// With that scale, a y span of 150 gives a height of ceil(300)+1 = 301 pixels.
		int imageHeight=(int)Math.ceil((pGraphExtremes[2]-offY)*scale)+1;
		BufferedImage bufferedImage=new BufferedImage(pWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
		// Create graphics2d
		final Graphics2D g2d=bufferedImage.createGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Background
		g2d.setColor(Color.white);
		// TYPE_INT_RGB has no alpha, so the white fill is the visible background for everything
		// not drawn over.
		g2d.fillRect(0, 0, pWidth, imageHeight);
		// Draw graph elements
		// 1. Recalculate bitmap dimensions
		int extreme=pWidth;
		// Label ends are measured with the font of this Graphics2D, so the check matches the text
		// that is drawn later.
		for (final Node<?> node:pGraph.getNodes()) {
			extreme=Math.max(extreme, getRightLabelExtreme(g2d.getFontMetrics(), node.getX(), node.getRadius(), node.toString(), offX, scale));
		}
		if (extreme>pWidth) {
			// Re-calculate bitmap dimensions
			scale=scale/(double)extreme*(double)(pWidth-1);
			imageHeight=(int)Math.ceil((pGraphExtremes[2]-offY)*scale)+1;
			// getSubimage shares its pixel data with the larger buffer, so drawing through g2d,
			// which belongs to the original buffer, still appears in the cropped image that is
			// returned.
			bufferedImage=bufferedImage.getSubimage(0, 0, pWidth, imageHeight);
		}
		// 2. Draw graph
		drawGraph(pGraph, g2d, offX, offY, scale);
		// Clean up
		g2d.dispose();
		LoggingTools.log(
			LoggingTools.VerboseLevel.ImportantMessagesOnly,
			new StringBuilder(String.valueOf(System.currentTimeMillis()-startTime)).append("ms\n").toString()
			);
		return bufferedImage;
	}

	/**
	 * Index-based twin of the method above: nodes are read as {x, y, r} arrays, labels come from
	 * getID_, and pPrintGB goes on to drawGraph.
	 */
	private final static RenderedImage getImageOfGraphImpl(final IntGraphAccess<?> pGraph, final int pWidth, final boolean pPrintGB, final double[] pGraphExtremes) {
		LoggingTools.logInfo(
			LoggingTools.VerboseLevel.ImportantMessagesOnly,
			"Create Bitmap ... "
			);
		final long startTime=System.currentTimeMillis();
		// Calculate bitmap dimensions
		final double offX=pGraphExtremes[1];
		final double offY=pGraphExtremes[0];
		double scale=(double)(pWidth-1)/(pGraphExtremes[3]-offX);
		int imageHeight=(int)Math.ceil((pGraphExtremes[2]-offY)*scale)+1;
		BufferedImage bufferedImage=new BufferedImage(pWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
		// Create graphics2d
		final Graphics2D g2d=bufferedImage.createGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Background
		g2d.setColor(Color.white);
		g2d.fillRect(0, 0, pWidth, imageHeight);
		// Draw graph elements
		// 1. Recalculate bitmap dimensions
		int extreme=pWidth;
		double[] xyr;
		for (int i=0; i<pGraph.getNumberOfNodes(); i++) {
			xyr=pGraph.getXYR_(i);
			// Only the first getNumberOfNodes indices have labels, so only they are checked
			// against the right edge.
			extreme=Math.max(extreme, getRightLabelExtreme(g2d.getFontMetrics(), xyr[0], xyr[2], pGraph.getID_(i).toString(), offX, scale));
		}
		if (extreme>pWidth) {
			// Re-calculate bitmap dimensions
			scale=scale/(double)extreme*(double)(pWidth-1);
			imageHeight=(int)Math.ceil((pGraphExtremes[2]-offY)*scale)+1;
			bufferedImage=bufferedImage.getSubimage(0, 0, pWidth, imageHeight);
		}
		// 2. Draw graph
		drawGraph(pGraph, g2d, pPrintGB, offX, offY, scale);
		// Clean up
		g2d.dispose();
		LoggingTools.log(
			LoggingTools.VerboseLevel.ImportantMessagesOnly,
			new StringBuilder(String.valueOf(System.currentTimeMillis()-startTime)).append("ms\n").toString()
			);
		return bufferedImage;
	}

	/**
	 * Draws in layers so later items cover earlier ones: power nodes as black outlines, cliques as
	 * green 2-pixel outlines, plain edges in gray from centre to centre, power edges in black cut
	 * at both circle rims, and finally every node as a filled dark-gray disc with its label.
	 */
	private final static <NT extends Node<?>, ET extends SimpleEdge<NT>> void drawGraph(
		final SimpleGraph<NT, ET> pGraph,
		final Graphics2D pG2D, final double pOffX, final double pOffY, final double pFactor
		)
	{
		// Nodes and edges
		Node<?> source, target;
		if (pGraph instanceof SimplePowerGraph<?, ?>) {
			final SimplePowerGraph<NT, ET> powergraph=(SimplePowerGraph<NT, ET>)pGraph;
			// 1. Power nodes
			pG2D.setColor(Color.black);
			for (final Node<?> node:powergraph.getPowerNodes()) {
				drawNode(pG2D, false, node.getX(), node.getY(), node.getRadius(), null, pOffX, pOffY, pFactor);
			}
			// 2. Clique nodes
			pG2D.setColor(Color.green);
			// A stroke stays set on the Graphics2D until it is replaced, so the edge sections
			// reset it explicitly.
			pG2D.setStroke(new BasicStroke(2));
			for (final Node<?> node:powergraph.getCliques()) {
				drawNode(pG2D, false, node.getX(), node.getY(), node.getRadius(), null, pOffX, pOffY, pFactor);
			}
			// 3. Edges
			pG2D.setColor(Color.gray);
			pG2D.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
			for (final SimpleEdge<? extends Node<?>> edge:powergraph.getNonPowerEdges()) {
				source=edge.getSource();
				target=edge.getTarget();
				// Radii of 0 make plain edges run from centre to centre; the filled node discs
				// drawn last then cover the line ends.
				drawEdge(pG2D, source.getX(), source.getY(), 0, target.getX(), target.getY(), 0, pOffX, pOffY, pFactor);
			}
			pG2D.setColor(Color.black);
			pG2D.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
			for (final SimpleEdge<? extends Node<?>> edge:powergraph.getPowerEdges()) {
				source=edge.getSource();
				target=edge.getTarget();
				drawEdge(pG2D, source.getX(), source.getY(), source.getRadius(), target.getX(), target.getY(), target.getRadius(), pOffX, pOffY, pFactor);
			}
		} else {
			pG2D.setColor(Color.gray);
			pG2D.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
			for (final SimpleEdge<? extends Node<?>> edge:pGraph.getEdges()) {
				source=edge.getSource();
				target=edge.getTarget();
				drawEdge(pG2D, source.getX(), source.getY(), 0, target.getX(), target.getY(), 0, pOffX, pOffY, pFactor);
			}
		}
		// Nodes are filled and labelled last, so no edge or outline is drawn over a label.
		pG2D.setColor(Color.darkGray);
		for (final Node<?> node:pGraph.getNodes()) {
			drawNode(pG2D, true, node.getX(), node.getY(), node.getRadius(), node.toString(), pOffX, pOffY, pFactor);
		}
	}

	/**
	 * Index-based drawing: indices from getNumberOfNodes up to getNumberOfAllNodes are the
	 * non-leaf nodes, drawn as outlines only; clique is checked before power node, and any other
	 * such node is drawn in thin light gray only when pPrintGB is true.
	 */
	private final static void drawGraph(
		final IntGraphAccess<?> pGraph,
		final Graphics2D pG2D, final boolean pPrintGB, final double pOffX, final double pOffY, final double pFactor
		)
	{
		// Nodes and edges
		// Nodes (power and clique nodes are normally at the end)
		boolean bPrint;
		double[] xyr;
		for (int i=pGraph.getNumberOfNodes(); i<pGraph.getNumberOfAllNodes(); i++) {
			// bPrint is reset for each index so a skipped node never inherits the previous node's
			// decision.
			bPrint=false;
			if (pGraph.isClique_(i)) {
				bPrint=true;
				pG2D.setColor(Color.green);
				pG2D.setStroke(new BasicStroke(2));
			} else {if (pGraph.isPowerNode_(i)) {
				bPrint=true;
				pG2D.setColor(Color.black);
				pG2D.setStroke(new BasicStroke(1));
			} else {if (pPrintGB) {
				bPrint=true;
				pG2D.setColor(Color.lightGray);
				pG2D.setStroke(new BasicStroke(0.5F));
			}}}
			if (bPrint) {
				xyr=pGraph.getXYR_(i);
				drawNode(pG2D, false, xyr[0], xyr[1], xyr[2], null, pOffX, pOffY, pFactor);
			}
		}
		SparseMatrixIterator edgeIterator;
		SparseMatrixCell cell;
		double[] source, target;
		// Edges
		pG2D.setColor(Color.gray);
		pG2D.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
		edgeIterator=pGraph.getNonPowerEdgeIterator_();
		while(edgeIterator.hasNext()) {
			cell=edgeIterator.next();
			// Avoid drawing an edge two times
			if (cell.x>cell.y) {
				source=pGraph.getXY_(cell.x);
				target=pGraph.getXY_(cell.y);
				drawEdge(pG2D, source[0], source[1], 0, target[0], target[1], 0, pOffX, pOffY, pFactor);
			}
		}
		pG2D.setColor(Color.black);
		pG2D.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
		// Power edges come as {source index, target index} pairs and are cut at both radii, so
		// they touch the outlines of the nodes they join.
		for (final int[] e:pGraph.getPowerEdgeList()) {
			source=pGraph.getXYR_(e[0]);
			target=pGraph.getXYR_(e[1]);
			drawEdge(pG2D, source[0], source[1], source[2], target[0], target[1], target[2], pOffX, pOffY, pFactor);
		}
		// Node labels at the end (to support best readability)
		pG2D.setColor(Color.darkGray);
		// Labelled leaf nodes are drawn last so their labels are readable on top of edges and
		// outlines.
		for (int i=0; i<pGraph.getNumberOfNodes(); i++) {
			xyr=pGraph.getXYR_(i);
			drawNode(pG2D, true, xyr[0], xyr[1], xyr[2], pGraph.getID_(i).toString(), pOffX, pOffY, pFactor);
		}
	}

	/**
	 * Gives the pixel column where a node's label ends: the right rim of the circle plus the text
	 * width. For example x 10, r 2, offset 0 and factor 5 give 60 plus the string width.
	 */
	private final static int getRightLabelExtreme(final FontMetrics pFontMetrics, final double pX, final double pR, final String pID, final double pOffsetX, final double pFactor) {
		final int x=(int)Math.round((pX+pR-pOffsetX)*pFactor);
		return x+pFontMetrics.stringWidth(pID);
	}

	private final static void drawNode(
		final Graphics2D pGraphics2d, final boolean pFilled,
		final double pX, final double pY, final double pR, final String pID,
		final double pOffsetX, final double pOffsetY, final double pFactor
		)
	{
		// x and y are the top-left corner of the circle's bounding square in pixels; centre (10,
		// 10) with r 2, offset 0 and factor 5 give (40, 40) and a diameter of 20.
		final int x=(int)Math.round((pX-pR-pOffsetX)*pFactor);
		final int y=(int)Math.round((pY-pR-pOffsetY)*pFactor);
		final int diameter=(int)Math.round((2.0*pR)*pFactor);
		if (pFilled) {
			pGraphics2d.fillOval(x, y, diameter, diameter);
		} else {
			pGraphics2d.drawOval(x, y, diameter, diameter);
		}
		// Print name
		if (pID!=null) {
			// x plus diameter is the circle's right rim, and the baseline sits a quarter of the
			// diameter below the top, so the label starts beside the upper part of the circle.
			pGraphics2d.drawString(
				pID,
				(int)x+diameter,
				(int)y+(int)(int)(diameter/4.0)
				);
		}
	}

	private final static void drawEdge(
		final Graphics2D pGraphics2d,
		final double pX1, final double pY1, final double pR1,
		final double pX2, final double pY2, final double pR2,
		final double pOffsetX, final double pOffsetY, final double pFactor
		)
	{
		// Each end is moved toward the other by its radius along the unit direction, so a radius
		// of 0 keeps the end at the node centre.
		final double dX=pX2-pX1;
		final double dY=pY2-pY1;
		final double length=Math.sqrt(dX*dX+dY*dY);
		// For example, from (0,0) with r 1 to (3,4) with r 2 the length is 5, so the line runs
		// from (0.6,0.8) to (1.8,2.4) before offset and scale.
		final int x1=(int)Math.round((pX1+(dX/length*pR1)-pOffsetX)*pFactor);
		final int y1=(int)Math.round((pY1+(dY/length*pR1)-pOffsetY)*pFactor);
		final int x2=(int)Math.round((pX2-(dX/length*pR2)-pOffsetX)*pFactor);
		final int y2=(int)Math.round((pY2-(dY/length*pR2)-pOffsetY)*pFactor);
		// For a plain line the drawing direction makes no difference.
		pGraphics2d.drawLine(x2, y2, x1, y1);
	}

	/**
	 * The array starts at zeros, so the box always contains the origin even when every node lies
	 * on one side of it; power nodes and cliques count too, since their circles can reach past the
	 * leaf nodes.
	 */
	private final static <NT extends Node<?>, ET extends SimpleEdge<NT>> double[] getExtremes(final SimpleGraph<NT, ET> pGraph) {
		final double[] extremes=new double[4];
		for (final Node<?> node:pGraph.getNodes()) {
			updateExtremes(extremes, node.getX(), node.getY(), node.getRadius());
		}
		if (pGraph instanceof SimplePowerGraph<?, ?>) {
			final SimplePowerGraph<NT, ET> powergraph=(SimplePowerGraph<NT, ET>)pGraph;
			for (final Node<?> node:powergraph.getPowerNodes()) {
				updateExtremes(extremes, node.getX(), node.getY(), node.getRadius());
			}
			for (final Node<?> node:powergraph.getCliques()) {
				updateExtremes(extremes, node.getX(), node.getY(), node.getRadius());
			}
		}
		return extremes;
	}

	/**
	 * A labelled node always counts; a higher index counts when it is a power node, or for any
	 * index when pPrintGB is true, so the box matches what drawGraph may draw.
	 */
	private final static double[] getExtremes(final IntGraphAccess<?> pGraph, final boolean pPrintGB) {
		final double[] extremes=new double[4];
		final int numOfNodes=pGraph.getNumberOfNodes();
		double[] xyr;
		for (int i=0; i<pGraph.getNumberOfAllNodes(); i++) {
			if (pPrintGB || i<numOfNodes || pGraph.isPowerNode_(i)) {
				xyr=pGraph.getXYR_(i);
				updateExtremes(extremes, xyr[0], xyr[1], xyr[2]);
			}
		}
		return extremes;
	}

	/**
	 * Widens the box in place by the node's circle; the slots are min Y, min X, max Y, max X in
	 * that order, matching what the callers read.
	 */
	private final static void updateExtremes(final double[] pExtremes, final double pX, final double pY, final double pR) {
		if (pY-pR<pExtremes[0]) {pExtremes[0]=pY-pR;} // Min Y
		if (pX-pR<pExtremes[1]) {pExtremes[1]=pX-pR;} // Min X
		if (pY+pR>pExtremes[2]) {pExtremes[2]=pY+pR;} // Max Y
		if (pX+pR>pExtremes[3]) {pExtremes[3]=pX+pR;} // Max X
	}

	private final static void writeBitmap(final RenderedImage pRenderedImage, final ImageFormat pImageFormat, final String pFileName) {
		// Filename
		final String necessaryExt=new StringBuilder(".").append(pImageFormat.ID()).toString();
		final String filename=new StringBuilder(
			pFileName).append(
			pFileName.endsWith(necessaryExt)?"":necessaryExt
			).toString();
		try {
			final File file=new File(filename);
			// An IOException is logged and not rethrown, so createImage goes on with the remaining
			// formats.
			ImageIO.write(pRenderedImage, pImageFormat.ID(), file);
			LoggingTools.logInfo(
				LoggingTools.VerboseLevel.ImportantMessagesOnly,
				LoggingTools.buildString("Image written (", filename, ")\n")
				);
		} catch (final IOException e) {
			LoggingTools.logError(
				LoggingTools.VerboseLevel.ImportantMessagesOnly,
				LoggingTools.buildString("IOException while trying to write the file ", filename, "\n")
				);
		}
	}

	private final static void writeSVG(final SVGGraphics2D pSVGGraphics2D, final String pFileName) {
		// Filename
		final String necessaryExt=new StringBuilder(".").append(ImageFormat.svg.ID()).toString();
		final String filename=new StringBuilder(
			pFileName).append(pFileName.endsWith(necessaryExt)?"":necessaryExt
			).toString();
		// First, we need a boolean value which tells whether we use CSS as style sheeting
		// or XML presentation attributes.
		final boolean useCSS=true;
		try {
			// Batik serialises the whole DOM built so far into the named file, so all drawing must
			// be done before this call.
			pSVGGraphics2D.stream(filename, useCSS);
			LoggingTools.logInfo(
				LoggingTools.VerboseLevel.ImportantMessagesOnly,
				LoggingTools.buildString("Image written (", filename, ")\n")
				);
		} catch (final SVGGraphics2DIOException e) {
			// The output file can't be written for some reason
			LoggingTools.logError(
				LoggingTools.VerboseLevel.ImportantMessagesOnly,
				LoggingTools.buildString("IOException while trying to write the file ", filename, "\n")
				);
		}
	}

	private final static void writeBitmapOutputStream(final RenderedImage pRenderedImage, final ImageFormat pImageFormat, final OutputStream pOutputStream) {
		try {
			// The caller's stream is written to but not closed here, so the caller still owns it.
			ImageIO.write(pRenderedImage, pImageFormat.ID(), pOutputStream);
			LoggingTools.logInfo(
				LoggingTools.VerboseLevel.ImportantMessagesOnly,
				"Image written to given output stream\n"
				);
		} catch (final IOException e) {
			LoggingTools.logError(
				LoggingTools.VerboseLevel.ImportantMessagesOnly,
				"IOException while trying to write to given output stream\n"
				);
			e.printStackTrace();
		}
	}
}
