package org.zalnotix.wiz.components;

import java.awt.Graphics;

/**
 * Image that paints itself into a given area, e.g. the foreground of a {@link GraphicalSlider}.
 */
public interface DynamicImage {

	/**
	 * Paints this image into the area of the given position and size.
	 * 
	 * @param pGraphics graphics to paint on
	 * @param pX left of the area
	 * @param pY top of the area
	 * @param pWidth width of the area
	 * @param pHeight height of the area
	 */
	public void paint(Graphics pGraphics, int pX, int pY, int pWidth, int pHeight);
}
