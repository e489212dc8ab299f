/*
 * Rounds half up to two decimals from the value's decimal string: 2.675 gives 2.68.
 */
package com.jalnolio.hive.util;

import java.math.BigDecimal;

public class DigitalUtil {

	/**
	 * 保留两位小数(四舍五入)
	 */
	public static double getDouble(double value) {
		return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
