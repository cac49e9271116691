package com.valdario;

import android.content.Context;

public class ScreenUtils {

	/**
	 * Density-independent pixels to pixels on this screen: 20 dp at density 1.5 gives 30.
	 */
	public static float dpToPx(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
