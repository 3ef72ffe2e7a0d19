// Stand-in for the StartApp ad SDK, which this build does not hold: it takes the call and
// shows no ad.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {
	/**
	 * The ids and returnAds are ignored, while the StartApp SDK uses them to set itself up.
	 */
	public static void init(Context context, String developerId, String appId, boolean returnAds) {
	}
}
