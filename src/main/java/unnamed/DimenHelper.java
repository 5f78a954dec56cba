/*
 * Reads a fraction resource with both base values set to 1, so "50%" and "50%p" both yield 0.5.
 */
package unnamed;

import android.content.Context;

/**
 * リソースの寸法値を取得する。
 */
public class DimenHelper {

	/**
	 * fraction リソースの値を取得する。
	 */
	public static float getFraction(Context context, int id) {
		return context.getResources().getFraction(id, 1, 1);
	}
}
