/*
 * Decimal division helper.
 */
package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数値計算のユーティリティ。
 */
public class NumberUtils {

	/**
	 * a / b を小数で返す。
	 */
	public static BigDecimal divide(int a, float b) {
		// Float.toString keeps 0.1f as "0.1", so 1 / 0.1f gives 10.000000.
		return new BigDecimal(a).divide(new BigDecimal(Float.toString(b)), 6, RoundingMode.HALF_UP);
	}
}
