// Stand-in for the StartApp ad SDK, which this build does not hold: it shows no ad.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;

public class StartAppAd {
	/**
	 * The context is ignored and nothing is kept here, while the StartApp class holds it for
	 * loading ads.
	 */
	public StartAppAd(Context context) {
	}

	public static void showSlider(Activity activity) {
	}
}
