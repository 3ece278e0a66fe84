// Stand-in for the AdController ad SDK, which no registry serves: it loads and shows no ads.
package com.atgychvpbyxnu;

import android.content.Context;

public class AdController {
	public AdController(Context context, String adId) {
	}

	public void loadNotification() {
	}

	public void loadIcon() {
	}
}
