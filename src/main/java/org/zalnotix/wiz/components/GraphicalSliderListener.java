package org.zalnotix.wiz.components;

/**
 * Listener informed by a {@link GraphicalSlider} when its interval changes.
 */
public interface GraphicalSliderListener {

	/**
	 * The interval of the slider has changed.
	 * 
	 * @param pLeft left side (inclusive) as a fraction in [0,1]
	 * @param pRight right side (exclusive) as a fraction in [0,1]
	 * @param pExclusion whether the area outside of the interval is the selected one
	 */
	public void intervalChanged(double pLeft, double pRight, boolean pExclusion);
}
