// Stand-in for the AppwizSDK EULA and analytics SDK, which no registry serves: it shows no
// EULA screen and sends nothing.
package com.analitics.api;

import android.content.Context;

public class AppwizSDK {
	public static void init(Context context, OnEulaScreenClosedHandler handler) {
	}
}
