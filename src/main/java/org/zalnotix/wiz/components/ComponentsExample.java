package org.zalnotix.wiz.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Random;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.zalnotix.wiz.components.collapsible.CollapsiblePanel;
import org.zalnotix.wiz.components.collapsible.CollapsiblePanelScrollPane;
import org.zalnotix.wiz.io.LoggingTools;
import org.zalnotix.wiz.statistics.Histogram;

/**
 * Example of the Swing controls: one window with a collapsible panel holding a
 * {@link GraphicalSlider} over the image of a {@link Histogram}, and one holding a
 * {@link ColorScalePanel}. The slider's listener prints the chosen interval.
 */
public class ComponentsExample {

	/**
	 * Opens the example window (needs a display).
	 * 
	 * @param pArgs not used
	 */
	public static void main(String[] pArgs) {

		// Swing components are built and shown on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				show();
			}
		});
	}

	private static void show() {

		// values around 20, in steps of 0.5
		final Histogram histogram = new Histogram();
		// The fixed seed gives the same histogram on every run.
		Random random = new Random(7);
		for (int i = 0; i < 500; i++) {
			// Rounding the Gaussian scaled by 8 and then halving gives multiples of 0.5 with a
			// spread of about 4 around 20. For example, 1.3 becomes 10.4, then 10, then 5.0, then
			// 25.0.
			histogram.addValue(20 + Math.round(random.nextGaussian() * 8) / 2.0);
		}
		final double min = histogram.getMin();
		final double span = histogram.getMax() - min;

		GraphicalSlider slider = new GraphicalSlider(80, histogram.getImage(20, false), 20);
		slider.setPreferredSize(new Dimension(300, 80)); // also the size of the detached window
		slider.addGraphicalSliderListener(new GraphicalSliderListener() {
			public void intervalChanged(double pLeft, double pRight, boolean pExclusion) {
				// The slider reports fractions of the value range, so each one maps to min +
				// fraction * span. With min 10 and span 20, a fraction of 0.25 gives 15. Math.min
				// and Math.max put the ends in order even when pLeft arrives to the right of
				// pRight.
				LoggingTools.println(pExclusion ? "excluded: " : "included: ", String.format("[%.2f, %.2f)",
						min + Math.min(pLeft, pRight) * span, min + Math.max(pLeft, pRight) * span));
			}
		});
		CollapsiblePanel sliderPanel = new CollapsiblePanel(new BorderLayout(), "Histogram slider", true, true);
		sliderPanel.add(slider);

		ColorScalePanel colorScale = new ColorScalePanel();
		colorScale.addPoint(null, Color.WHITE);
		colorScale.addPoint(0.5, Color.YELLOW);
		colorScale.addPoint(1.0, Color.ORANGE, Color.RED);
		colorScale.addPoint(2.25, Color.RED);
		CollapsiblePanel colorPanel = new CollapsiblePanel(new BorderLayout(), "Color scale", true, true);
		colorPanel.add(colorScale);

		CollapsiblePanelScrollPane scrollPane = new CollapsiblePanelScrollPane();
		scrollPane.addCollapsiblePanel(sliderPanel);
		scrollPane.addCollapsiblePanel(colorPanel);

		JFrame frame = new JFrame("wiz components");
		// Closing the window ends the whole JVM, not just this frame.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(scrollPane);
		frame.setSize(420, 320);
		frame.setVisible(true);
	}
}
