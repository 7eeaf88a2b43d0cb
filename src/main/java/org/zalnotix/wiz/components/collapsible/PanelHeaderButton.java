/*
 * Draws a small square header button as a JLabel: a white box with a gray outline, moved down by
 * mTopInset pixels, holding a black glyph chosen by the button type. The glyph is a minus or plus
 * for collapse or expand, a filled triangle for moving up or down, and a filled rectangle for
 * attach or detach. The tooltip text is set on each paint from the same type.
 */
package org.zalnotix.wiz.components.collapsible;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

import javax.swing.JLabel;

public class PanelHeaderButton extends JLabel {

	protected static enum PanelHeaderButtonType {
		ExpandButton,
		CollapseButton,
		MoveUpButton,
		MoveDownButton,
		AttachButton,
		DetachButton
	}

	private PanelHeaderButtonType	mPanelHeaderButtonType;
	/**
	 * Pixels left blank above the box, so the box itself is h - mTopInset tall.
	 */
	private int						mTopInset;

	public PanelHeaderButton(PanelHeaderButtonType pPanelHeaderButtonType) {
		this(pPanelHeaderButtonType, 0);
	}

	public PanelHeaderButton(PanelHeaderButtonType pPanelHeaderButtonType, int pTopInset) {
		mPanelHeaderButtonType = pPanelHeaderButtonType;
		mTopInset = pTopInset;
	}

	public PanelHeaderButton(PanelHeaderButtonType pPanelHeaderButtonType, Dimension pDim) {
		this(pPanelHeaderButtonType, pDim, 0);
	}

	public PanelHeaderButton(PanelHeaderButtonType pPanelHeaderButtonType, Dimension pDim, int pTopInset) {
		mPanelHeaderButtonType = pPanelHeaderButtonType;
		mTopInset = pTopInset;
		// With a Dimension, preferred, maximum and minimum size are all fixed to it, so layouts
		// keep the button at that size.
		setPreferredSize(pDim);
		setMaximumSize(pDim);
		setMinimumSize(pDim);
	}

	@Override
	protected void paintComponent(Graphics g) {
		int h = getSize().height;
		int w = getSize().width;
		Graphics2D g2d = (Graphics2D) g;
		g2d.setColor(Color.WHITE);
		g2d.fillRect(0, 0 + mTopInset, w - 1, h - 1 - mTopInset);
		g2d.setColor(Color.GRAY);
		g2d.drawRect(0, 0 + mTopInset, w - 1, h - 1 - mTopInset);
		g2d.setColor(Color.BLACK);
		Polygon p;
		int hh;
		switch (mPanelHeaderButtonType) {
		case ExpandButton:
			// The vertical stroke runs from 2 pixels below the inset to 3 pixels above the bottom
			// edge.
			g2d.drawLine(w / 2, 2 + mTopInset, w / 2, h - 3);
			setToolTipText("Expand panel");
			// falls through to draw the horizontal bar of the plus sign
		case CollapseButton:
			// The bar sits midway down the box, not the whole label; with h = 12 and mTopInset = 2
			// it is at y = 10 / 2 + 2 = 7.
			hh = (h - mTopInset) / 2 + mTopInset;
			g2d.drawLine(2, hh, w - 3, hh);
			// Needed because the expand case also reaches this code and has already set its own
			// tooltip.
			if (mPanelHeaderButtonType == PanelHeaderButtonType.CollapseButton)
				setToolTipText("Collapse panel");
			break;
		case MoveUpButton:
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// The half-pixel shift is undone after filling, so it only moves this anti-aliased
			// triangle and not later drawing.
			g2d.translate(.5, -.3);
			p = new Polygon(new int[] { w / 2, w - 2, 1 }, new int[] { 2 + mTopInset, h - 2, h - 2 }, 3);
			g2d.fillPolygon(p);
			g2d.translate(-.5, .3);
			setToolTipText("Move panel up");
			break;
		case MoveDownButton:
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.translate(.5, .3);
			p = new Polygon(new int[] { w / 2, w - 2, 1 }, new int[] { h - 2, 2 + mTopInset, 2 + mTopInset }, 3);
			g2d.fillPolygon(p);
			g2d.translate(-.5, -.3);
			setToolTipText("Move panel down");
			break;
		case AttachButton:
			// The attach square is drawn wider than the detach square, which is inset further from
			// the left and top.
			g2d.fillRect(1, 2 + mTopInset, w - 2, h - 4 - mTopInset);
			setToolTipText("Attach window to the registered tool panel");
			break;
		case DetachButton:
			g2d.fillRect(3, 3 + mTopInset, w - 4, h - 4 - mTopInset);
			setToolTipText("Detach this panel");
			break;
		default:
			break;
		}
	}
}
