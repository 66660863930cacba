/*
 * Converts between dip, px and sp by the display metrics.
 */
package cn.uc.gamesdk.lib.util;

import android.content.Context;

/** dip, px and sp by the display metrics. */
public class DensityUtil {

	public static int dipToPx(Context context, float dip) {
		// Adding 0.5 before the cast rounds to nearest: 3 dip at density 1.5 is 4.5, giving 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	@SuppressWarnings("deprecation")
	public static int pxToSp(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}
}
