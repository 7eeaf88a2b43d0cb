package org.zalnotix.wiz.statistics;

import java.util.Arrays;
import java.util.HashMap;

import org.zalnotix.wiz.io.LoggingTools;

/**
 * A histogram with associated methods, such as getting the smallest and largest value. Allows
 * adding values, returning information about the histogram as well as returning an image showing
 * the distribution of values inside the histogram. Adding and removing values has constant
 * amortized time and needs as much space as the number of values of the histogram.
 */
public class Histogram {

    /**
     * Mapping values of the histogram --> number of occurrences of that value.
     */
    private HashMap<Double, Integer> mValues = new HashMap<Double, Integer>();

    /** Number of values added (counting each occurrence). */
    private int mNum = 0;

    /** Sum of all values (counting each occurrence). */
    private double mSum = 0;

    /** Smallest value of histogram so far. */
    private double mMin = Double.MAX_VALUE;

    /**
     * Indicating whether mMin is up to date. A call to getMin() will invoke updateMinMax first, so
     * that mMin is up to date.
     */
    private boolean mMinUptoDate = true;

    /** Largest value of histogram so far. */
    private double mMax = Double.MIN_VALUE;

    /**
     * Indicating whether max is up to date. A call to getMax() will invoke updateMinMax() first, so
     * that mMax is up to date.
     */
    private boolean mMaxUptoDate = true;

    /**
     * Sorted array of values, valid iff mValuesArrayUpToDate.
     */
    private double[] mValuesArray = null;

    /*
     * Indicating whether mValuesArray is up to date.
     */
    private boolean mValuesArrayUpToDate = false;

    /**
     * Number of occurrences of sorted array of values, accumulated at each array element, valid iff
     * mValuesCountsUpToDate.
     */
    private int[] mValuesCounts = null;

    /**
     * Indicating whether mValuesCounts is up to date. As mentioned, the array is an
     * accumulated-counts array, so if one of the values is changed, then all down to the end of the
     * array have to be updated.
     */
    private boolean mValuesCountsUpToDate = false;

    /**
     * Add a value to this histogram.
     * 
     * @param pValue
     *            non-negative value to be added to the histogram
     */
    public void addValue(double pValue) {

        // Keys are boxed Doubles compared with Double.equals. As a result, 0.0 and -0.0 are
        // separate keys and NaN matches an earlier NaN.
        Integer count = mValues.get(pValue);
        if (count == null) { // new value
            // min and max change?
            if (pValue <= mMin) {
                mMin = pValue;
                mMinUptoDate = true;
            }
            if (pValue >= mMax) {
                mMax = pValue;
                mMaxUptoDate = true;
            }
            // add value to mValues
            mValues.put(pValue, 1);
            // A new key changes the sorted array of distinct values. updateArrays rebuilds the
            // counts whenever it rebuilds the array.
            mValuesArrayUpToDate = false;
        }
        else { // value already present
            mValues.put(pValue, count + 1);
            // The set of distinct values is unchanged, so only the cumulative counts go stale.
            mValuesCountsUpToDate = false;
        }
        mNum++;
        mSum += pValue;
    }

    /**
     * Add a value to this histogram pCount times.
     * 
     * @param pValue
     *            non-negative value to be added to the histogram pCount times
     */
    public void addValue(double pValue, int pCount) {

        // A count of zero or less leaves every field unchanged.
        if (pCount <= 0) {
            return;
        }

        Integer curCount = mValues.get(pValue);
        if (curCount == null) { // new value
            // min and max change?
            if (pValue <= mMin) {
                mMin = pValue;
                mMinUptoDate = true;
            }
            if (pValue >= mMax) {
                mMax = pValue;
                mMaxUptoDate = true;
            }
            // add value to mValues
            mValues.put(pValue, pCount);
            mValuesArrayUpToDate = false;
        }
        else { // value already present
            mValues.put(pValue, curCount + pCount);
            mValuesCountsUpToDate = false;
        }
        mNum += pCount;
        // int times double is evaluated in double, so the sum cannot overflow as an int.
        mSum += pCount * pValue;
    }

    /**
     * Remove a value from this histogram.
     * 
     * @param pValue
     *            non-negative value to be removed from the histogram
     * 
     * @return <code>true</code> if and only if the value was found (e.g. added previously with
     *         {@link #addValue(double)}) and one occurrence of it was removed
     */
    public boolean remValue(double pValue) {

        Integer count = mValues.get(pValue);
        if (count == null) { // value not present
            return false;
        }
        // value present
        if (count > 1) { // reduce number of occurrences of value by one
            mValues.put(pValue, count - 1);
            mValuesCountsUpToDate = false;
        }
        else {
            mValues.remove(pValue);
            // Removing the last occurrence of an extreme only marks it stale. getMin, getMax and
            // getImage recompute it when needed.
            if (pValue == mMin) {
                mMinUptoDate = false;
            }
            if (pValue == mMax) {
                mMaxUptoDate = false;
            }
            mValuesArrayUpToDate = false;
        }
        mNum--;
        mSum -= pValue;

        return true;
    }

    /**
     * Remove a value from this histogram pCount-many times.
     * 
     * @param pValue
     *            non-negative value to be removed from the histogram pCount(-many times)
     * 
     * @return the number of times the value was removed (i.e. either pCount or, if there were
     *         fewer occurrences, the number of occurrences) or zero if value is not in histogram
     */
    public int remValue(double pValue, int pCount) {

        Integer count = mValues.get(pValue);
        if (count == null) { // value not present
            return 0;
        }
        // value present
        if (count > pCount) { // reduce number of occurrences of value by count
            mValues.put(pValue, count - pCount);
            mValuesCountsUpToDate = false;
        }
        else {
            mValues.remove(pValue);
            // The removal is clamped to the stored occurrences. For example, 3 present and pCount
            // 5 removes 3 and returns 3.
            pCount = count;
            if (pValue == mMin) {
                mMinUptoDate = false;
            }
            if (pValue == mMax) {
                mMaxUptoDate = false;
            }
            mValuesArrayUpToDate = false;
        }
        mNum -= pCount;
        mSum -= pCount * pValue;

        return pCount;
    }

    /**
     * Get the number of values of this histogram, i.e. the number of remaining occurrences, taking
     * into account that the same value may be present several times.
     * 
     * @return number of values of this histogram, i.e. number of remaining occurrences
     */
    public int getCount() {
        return mNum;
    }

    /**
     * Get the number of occurrences of a given value in the underlying histogram.
     * 
     * @param pValue
     *            non-negative value the number of occurrences of which is to be returned
     * @return number of occurrences of given value
     */
    public int getCount(double pValue) {

        Integer count = mValues.get(pValue);
        return (count == null ? 0 : count);
    }

    /**
     * Get the sum over all values, that is, each value is multiplied with its number of
     * occurrences, which are then all added together.
     * 
     * @return sum over all values
     */
    public double getSum() {
        return mSum;
    }

    /**
     * Get the smallest histogram value.
     * 
     * @return smallest histogram value
     */
    public double getMin() {
        // Only removals clear this flag, so a histogram that only grows never rescans.
        if (!mMinUptoDate) {
            updateMinMax();
        }
        return mMin;
    }

    /**
     * Get the largest histogram value.
     * 
     * @return largest histogram value
     */
    public double getMax() {
        if (!mMaxUptoDate) {
            updateMinMax();
        }
        return mMax;
    }

    /**
     * Get the average value.
     * 
     * @return average value, if {@link #getCount()} = 0, the number returned is zero too (to avoid
     *         NaN)
     */
    public double getAverage() {
        return (mNum == 0 ? 0 : mSum / mNum);
    }

    /**
     * Get an image of this histogram. Note that the image only reflects the discrete behavior of
     * the underlying histogram, that is, it picks the values out of an interval of values according
     * to the width of the columns (which are computed as equal-sized intervals between getMin() and
     * getMax()). The image will have at most a certain number of columns, but it will have fewer if
     * the overall width of the span between getMin() and getMax() is small compared to the
     * smallest distance between two values of the histogram.
     * 
     * @param pMaxNumOfBars
     *            maximal number of "bars" (i.e. columns) of the histogram there can be; note that
     *            the histogram will have fewer bars if the histogram width (which is getMax() -
     *            getMin()) divided by twice the smallest distance between two values is smaller
     * 
     * @param pLogY
     *            whether or not the y-axis should be in log scale
     * 
     * @return an image showing the histogram, using very simple gray color legends
     */
    public HistogramImage getImage(int pMaxNumOfBars, boolean pLogY) {

        // updateArrays also refreshes stale extremes from the sorted array. The separate scan is
        // needed only when the arrays are already current.
        if (!mValuesArrayUpToDate || !mValuesCountsUpToDate) {
            updateArrays();
        } else if (!mMinUptoDate || !mMaxUptoDate) {
            updateMinMax();
        }

        int numDifferentValues = mValues.size();
        double diff = mMax - mMin;

        // With a single distinct value, deltaMin stays MAX_VALUE and diff is 0. The formula below
        // then gives 1.5, truncated to 1 bar.
        double deltaMin = Double.MAX_VALUE; // minimal distance between two successive values
        for (int i = 1; i < numDifferentValues; i++) {
            double d = mValuesArray[i] - mValuesArray[i - 1];
            if (d < deltaMin) {
                deltaMin = d;
            }
        }

        // Adding 1.5 and truncating rounds diff / 2 / deltaMin + 1 to the nearest integer.
        // Example: values 0 to 10 in steps of 1 give 10 / 2 / 1 + 1.5 = 6.5, so at most 6 bars.
        int numOfBars = Math.min(pMaxNumOfBars, (int)((diff / 2 / deltaMin + 1.5)));
        // note: there are at most (diff / deltaMin) + 1 different values; half that number of
        // intervals is used, because otherwise only separated single values would show up

        double intervalWidth = diff / numOfBars;

        int[] counts = new int[numOfBars];

        // start with the 0th interval, which initially holds the number of occurrences of the
        // smallest value:

        int maxCount = mValuesCounts[0];
        // Because mValuesCounts is cumulative, its first entry is the occurrence count of the
        // smallest value alone.
        counts[0] = maxCount;
        int k = 0;
        double intervalMax = mMin + intervalWidth; // upper bound of the current interval
        for (int i = 1; i < numDifferentValues; i++) {
            double v = mValuesArray[i]; // the new value
            // A value exactly on intervalMax stays in the lower interval.
            if (v > intervalMax) {
                // the current interval is complete, check its count and move up intervals
                if (counts[k] > maxCount) {
                    maxCount = counts[k];
                }
                do {
                    k++;
                    intervalMax += intervalWidth;
                }
                while (v > intervalMax);
                // if the value is beyond the last interval, then put it in the last one
                if (k >= numOfBars) {
                    // Rounding in the repeated additions of intervalWidth can leave the largest
                    // value just above the last bound. It is then counted in the last bar.
                    k = k - 1;
                }
            }
            // The difference of successive cumulative counts is the number of occurrences of value
            // i.
            counts[k] += mValuesCounts[i] - mValuesCounts[i - 1];
        }
        // maxCount is updated only when an interval is left, so the final interval has to be
        // checked separately.
        if (counts[numOfBars - 1] > maxCount) { // last count has to make it
            // through the race as well
            maxCount = counts[numOfBars - 1];
        }

        // log values or not
        double[] values = new double[numOfBars];
        for (int i = 0; i < numOfBars; i++) {
            int c = counts[i];
            // Empty bars stay 0 instead of log(0), which is negative infinity. In log scale a
            // count of 1 also maps to 0.
            values[i] = (c == 0 ? 0 : (pLogY ? Math.log(c) : c));
        }

        double maxValue = (pLogY ? Math.log(maxCount) : maxCount);

        return new HistogramImage(numOfBars, values, maxValue);
    }

    /**
     * (Re)build mValuesArray and mValuesCounts as far as they are not up to date, and bring mMin
     * and mMax up to date from the sorted values. This method is called on an as-needed basis by
     * {@link #getImage(int, boolean)}.
     */
    private void updateArrays() {

        if (!mValuesArrayUpToDate) {
            int numDifferentValues = mValues.size();
            mValuesArray = new double[numDifferentValues];
            int k = 0;
            for (double d : mValues.keySet()) {
                mValuesArray[k++] = d;
            }
            // The key order of a HashMap is arbitrary. The interval scan in getImage needs
            // ascending values.
            Arrays.sort(mValuesArray);
            mValuesArrayUpToDate = true;
            // Rebuilding the array can shift the index of every value, so the cumulative counts
            // must be rebuilt as well.
            mValuesCountsUpToDate = false;
        }

        if (!mValuesCountsUpToDate) {
            // re-calculate mValuesCounts for values given by mValuesArray since that wasn't valid
            // anymore (at least after mValuesArray had been rebuild);
            int numDifferentValues = mValuesArray.length;
            mValuesCounts = new int[numDifferentValues];
            int s = 0;
            for (int i = 0; i < numDifferentValues; i++) {
                s += mValues.get(mValuesArray[i]);
                mValuesCounts[i] = s;
            }
            mValuesCountsUpToDate = true;
        }

        if (!mMinUptoDate) {
            mMin = mValuesArray[0];
            mMinUptoDate = true;
        }
        if (!mMaxUptoDate) {
            mMax = mValuesArray[mValuesArray.length - 1];
            mMaxUptoDate = true;
        }
    }

    /**
     * Update the non-up-to-date values of minimum and/or maximum by iterating over all values of
     * the histogram. If both are out of date, they are computed in a single iteration. A call to
     * this method makes sure that mMax and mMin are up to date; it is automatically invoked on an
     * as-needed basis from {@link #getMin()}, {@link #getMax()} and
     * {@link #getImage(int, boolean)}, so it is usually not necessary to call this from within the
     * class.
     */
    private void updateMinMax() {

        LoggingTools.P(mMinUptoDate, mMaxUptoDate);
        // When both extremes are stale, a single pass over the keys recomputes both.
        if (!mMinUptoDate && !mMaxUptoDate) {
            // re-calculate min and max from mValues
            mMin = Double.MAX_VALUE;
            // These are the same starting sentinels the fields are initialised with.
            mMax = Double.MIN_VALUE;
            double d;
            for (double hKey : mValues.keySet()) {
                d = hKey;
                if (d < mMin) {
                    mMin = d;
                }
                if (d > mMax) {
                    mMax = d;
                }
            }
            mMinUptoDate = true;
            mMaxUptoDate = true;
        }
        else if (!mMinUptoDate) {

            // re-calculate min from mValues
            mMin = Double.MAX_VALUE;
            double d;
            for (double hKey : mValues.keySet()) {
                d = hKey;
                if (d < mMin) {
                    mMin = d;
                }
            }
            mMinUptoDate = true;
        }
        else if (!mMaxUptoDate) {

            // re-calculate max from mValues
            mMax = Double.MIN_VALUE;
            double d;
            for (double hKey : mValues.keySet()) {
                d = hKey;
                if (d > mMax) {
                    mMax = d;
                }
            }
            mMaxUptoDate = true;
        }
    }

}
