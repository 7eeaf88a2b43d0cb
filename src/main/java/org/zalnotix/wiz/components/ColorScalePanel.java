/*
 * Builds a vertical legend of threshold rows in a GridBagLayout. Each addPoint call appends one
 * row: a label in a narrow column, then a color swatch that stretches across the rest of the row.
 * All rows share one constraints object, and its weightx and gridwidth are rewritten for each
 * component, so adding the label before the swatch is what makes each row end correctly. clear
 * empties the panel and resets the constraints.
 */
package org.zalnotix.wiz.components;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.OverlayLayout;

public class ColorScalePanel extends JPanel {

	private GridBagConstraints mGridBagConstraints;
	
	public ColorScalePanel() {

		super(new GridBagLayout());
		initGridBagConstraints();
	}
	
	public void addPoint(Double pPoint, Color pColorEqualOrAbove) {
		
		String labeltext = ""; // no label for null point
		
		if (pPoint != null) {
			// Whole values print with no decimals, so 3.0 gives ">= 3", while 2.5 gives ">= 2.50".
			labeltext = ">= " + (pPoint - Math.round(pPoint) == 0
					? String.format("%d", (int) Math.round(pPoint))
							: String.format("%.2f", pPoint));
		}
		
		JLabel pointLabel = new JLabel(labeltext);
		mGridBagConstraints.weightx = 0;
		mGridBagConstraints.gridwidth = 1;
		add(pointLabel, mGridBagConstraints);
		
		JPanel colorPanel = new JPanel();
		colorPanel.setBackground(pColorEqualOrAbove);
		mGridBagConstraints.weightx = 1;
		// REMAINDER closes the row, so the next label added starts a new row.
		mGridBagConstraints.gridwidth = GridBagConstraints.REMAINDER; // last in row
		add(colorPanel, mGridBagConstraints);
	}

	public void addPoint(Double pPoint, Color pColorBelow, Color pColorEqualOrAbove) {
		
		String labeltext = ""; // no label for null point
		
		if (pPoint != null) {
			// Uses the same number formatting as the two-argument variant, but without the ">= "
			// prefix.
			labeltext = (pPoint - Math.round(pPoint) == 0
					? String.format("%d", (int) Math.round(pPoint))
							: String.format("%.2f", pPoint));
		}
		
		JLabel pointLabel = new JLabel(labeltext);
		mGridBagConstraints.weightx = 0;
		mGridBagConstraints.gridwidth = 1;
		add(pointLabel, mGridBagConstraints);
		
		JPanel colorSubpanel1 = new JPanel();
		colorSubpanel1.setBackground(pColorBelow);
		colorSubpanel1.setAlignmentX(0.0f);
		colorSubpanel1.setAlignmentY(1.0f); // bottom
		
		JPanel colorSubpanel2 = new JPanel();
		colorSubpanel2.setBackground(pColorEqualOrAbove);
		colorSubpanel2.setAlignmentX(0.0f);
		colorSubpanel2.setAlignmentY(0.0f); // top
		
		JPanel colorPanel = new JPanel();
		// OverlayLayout stacks both subpanels in the same cell and places them by their
		// alignmentX/alignmentY values.
		OverlayLayout overlayLayout = new OverlayLayout(colorPanel);
		colorPanel.setLayout(overlayLayout);
		colorPanel.add(colorSubpanel1);
		colorPanel.add(colorSubpanel2);
		
		mGridBagConstraints.weightx = 1;
		mGridBagConstraints.gridwidth = GridBagConstraints.REMAINDER; // last in row
		add(colorPanel, mGridBagConstraints);
	}

	public void clear() {
		
		removeAll();
		// Builds fresh constraints so that rows added after clearing start again from the base
		// settings.
		initGridBagConstraints();
	}
	
	
	private void initGridBagConstraints() {

		mGridBagConstraints = new GridBagConstraints();		
		// Every row has the same nonzero weighty, so rows share extra height evenly.
		mGridBagConstraints.weighty = 0.1;
		mGridBagConstraints.insets = new Insets(0, 5, 0, 0);
		mGridBagConstraints.fill = GridBagConstraints.BOTH;
		mGridBagConstraints.anchor = GridBagConstraints.EAST;
	}
}
