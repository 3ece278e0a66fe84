// Stand-in for the MobclickAgent analytics and online-config SDK, which no registry serves: it
// sends nothing and has no online-config server. getConfigParams answers only what a test has
// put in CONFIG_PARAMS; nothing is there by default.
package com.mobclick.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
	public static final Map<String, String> CONFIG_PARAMS = new HashMap<String, String>();

	public static void updateOnlineConfig(Context context) {
	}

	public static String getConfigParams(Context context, String key) {
		return CONFIG_PARAMS.get(key);
	}

	public static void onError(Context context) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void update(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}
}
