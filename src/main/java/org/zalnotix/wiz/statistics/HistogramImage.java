package org.zalnotix.wiz.statistics;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;

import org.zalnotix.wiz.components.DynamicImage;
import org.zalnotix.wiz.components.DynamicImageAdapter;

/**
 * Class representing a histogram image, which can be added to a GUI. At construction time it takes
 * an array of non-negative double values along with the maximum of that array. The column
 * geometry is only recomputed in the paint method when the width changes.
 */
public class HistogramImage extends DynamicImageAdapter {

    /** Number of bars (columns) of this histogram. */
    private int mNumberOfBars;

    /** The values (heights) of the bars of this histogram. */
    private double[] mValues;

    /**
     * The largest value of mValues.
     */
    private double mMaxValue;

    /** Color of bars (except possibly for the bar representing the maximum). */
    private Color mBarColor;

    /** Color of the maximum bar. */
    private Color mMaxColor;

    /** The last width (of paint) for which the column geometry was computed. */
    private int mLastWidth = -1;

    /** The height compared against in paint; as it stays -1, bar heights are computed on every paint. */
    private int mLastHeight = -1;

    /**
     * Width of one column in pixels. Note that the bar can be smaller than the width of the entire
     * column.
     */
    private double mColumnWidth;

    /**
     * The offset (in pixels) of each bar within its column, a sixth of the column width, so that
     * the bar is centered in the column.
     */
    private double mBarXOffset;

    /**
     * Width of one bar in pixels.
     */
    private int mBarWidth;

    /** Array of size mNumberOfBars storing offsets (in pixels) for each bar. */
    private int[] mBarXOffsets;

    /**
     * Array of size mNumberOfBars storing height (in pixels) for each bar. If the entry is zero,
     * then the corresponding value is zero. If the value is negative this signals drawing the
     * maximum bar in maxColor. In all other cases (e.g. the value is positive), drawing will be in
     * mBarColor.
     */
    private int[] mBarHeights;

    /** Layers that will also be painted. */
    private ArrayList<DynamicImage> mLayers;

    /** Whether there are any layers. */
    private boolean mThereAreLayers = false;

    /**
     * Set up a HistogramImage.
     * 
     * @param pNumberOfBars
     *            the number of columns (i.e. bars) of the histogram
     * @param pValues
     *            the actual values for each bar of the histogram; they must be non-negative (i.e.
     *            either zero or positive).
     * @param pMaxValue
     *            the maximum of pValues, which is used to set the scaling of the histogram to
     *            avoid iterating over the values (again).
     */
    public HistogramImage(int pNumberOfBars, double[] pValues, double pMaxValue) {

        mNumberOfBars = pNumberOfBars;
        // The array is stored, not copied. Later changes by the caller show up on the next paint.
        mValues = pValues;
        mMaxValue = pMaxValue;
        mBarXOffsets = new int[mNumberOfBars];
        mBarHeights = new int[pNumberOfBars];

        // default colors of histogram:
        mBarColor = Color.GRAY;
        mMaxColor = Color.DARK_GRAY;
    }

    /**
     * Returns the number of bars of this histogram.
     */
    public int getNumberOfBars() {
        return mNumberOfBars;
    }

    /**
     * Returns the color in which the bars of this histogram are painted (except possibly for the
     * maximum bar, which has its own color (see getMaxColor()).
     */
    public Color getBarColor() {
        return mBarColor;
    }

    /**
     * Returns the color in which the maximum bar of this histogram is painted.
     */
    public Color getMaxColor() {
        return mMaxColor;
    }

    /**
     * Set colors for histogram columns and the maximum column.
     */
    public void setColors(Color pBarColor, Color pMaxColor) {
        mBarColor = pBarColor;
        mMaxColor = pMaxColor;
    }

    /**
     * Add a layer to this histogram, that is, an image that will be painted on top.
     * 
     * @param pDynamicImage An image that will also be painted.
     */
    public void addLayer(DynamicImage pDynamicImage) {

        if (pDynamicImage != null) {

            // The list is created only when the first non-null layer arrives. mThereAreLayers
            // guards every use of it.
            if (!mThereAreLayers) {
                mThereAreLayers = true;
                mLayers = new ArrayList<DynamicImage>();
            }

            mLayers.add(pDynamicImage);
        }
    }

    /**
     * Paint the histogram bars and then the layers. To avoid heavy computations, the number of
     * pixels per column is only recomputed if the width changes.
     */
    @Override
    public void paint(Graphics pGraphics, int pX, int pY, int pWidth, int pHeight) {

        /*
         * The width of the component is split into intervals of length mColumnWidth, whereas each
         * bar is drawn starting from an offset of mBarXOffset in each interval, upwards from the
         * bottom of the component. The bar for the element in mValues that attains the maximal
         * value (mMaxValue) is marked by a negative value in mBarHeights and drawn in mMaxColor.
         */

        // check whether width of pGraphics has changed since this basically determines everything:
        if (pWidth != mLastWidth) {

            mLastWidth = pWidth;

            // recompute number of pixels per column:
            mColumnWidth = pWidth / (double)mNumberOfBars;

            // An offset of one sixth and a width of two thirds leave one sixth free on each side,
            // which centres the bar. Example: a 60 px column gives an offset of 10 and a bar width
            // of 40.
            mBarXOffset = mColumnWidth / 6;
            mBarWidth = (int)((mColumnWidth * 2d / 3) + 0.5);
        }

        // check whether height of pGraphics has changed to recompute bar offsets and heights:

        if (pHeight != mLastHeight) {

            // The tallest bar uses 95% of the height, leaving a margin at the top.
            double maxBarHeight = 0.95 * pHeight;
            for (int i = 0; i < mNumberOfBars; i++) {
                double v = mValues[i];
                // Offsets are computed only for positive values. Bars of height 0 are never drawn,
                // so they need no offset.
                if (v > 0) {
                    // intervals start at multiples of mColumnWidth, and the bars are at mBarXOffset
                    // from the start of each interval:
                    mBarXOffsets[i] = (int)((i * mColumnWidth) + mBarXOffset + 0.5);
                    // note the minus sign to mark the maximum bar:
                    mBarHeights[i] = (v == mMaxValue ? -(int)(maxBarHeight + 0.5) : Math
                        .max(1, (int)((maxBarHeight / mMaxValue) * v + 0.5)));
                }
                else {
                    mBarHeights[i] = 0;
                }
            }
        }

        // paint the bars; the maximum bar is painted in its own color:
        pGraphics.setColor(mBarColor);
        for (int i = 0; i < mNumberOfBars; i++) {
            int h = mBarHeights[i];
            if (h < 0) { // maxBar with maxColor
                pGraphics.setColor(mMaxColor);
                // h is negative here, so pY + pHeight + h is the top of the bar and -h is its
                // height.
                pGraphics.fillRect(pX + mBarXOffsets[i], pY + pHeight + h, mBarWidth, -h);
                // The bar colour is restored so that later bars are not drawn in the maximum
                // colour.
                pGraphics.setColor(mBarColor);
            }
            else if (h > 0) {
                pGraphics.fillRect(pX + mBarXOffsets[i], pY + pHeight - h, mBarWidth, h);
            }
        }

        // now give layers the opportunity to paint:
        if (mThereAreLayers) {
            // Layers are painted after the bars and in the order they were added, so later layers
            // cover earlier ones.
            for (DynamicImage dynImg : mLayers) {
                dynImg.paint(pGraphics, pX, pY, pWidth, pHeight);
            }
        }
    }
    
}
