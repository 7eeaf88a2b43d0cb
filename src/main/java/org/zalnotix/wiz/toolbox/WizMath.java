package org.zalnotix.wiz.toolbox;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Static mathematical helpers.
 */
public final class WizMath {

	/**
	 * Rounds pValue half up to pDecimalPlaces decimal places; NaN and infinite values are returned
	 * unchanged.
	 */
	public static double round(double pValue, int pDecimalPlaces) {
		// BigDecimal cannot hold NaN or infinity; valueOf would throw NumberFormatException.
		if (Double.isNaN(pValue) || Double.isInfinite(pValue))
			return pValue;
		// valueOf goes through Double.toString, so 2.675 rounds to 2.68, not to 2.67 as its exact
		// binary value would.
		return BigDecimal.valueOf(pValue).setScale(pDecimalPlaces, RoundingMode.HALF_UP).doubleValue();
	}
}
