// Stand-in for the PAManager push-ad SDK, which no registry serves: it fetches and shows no
// messages.
package com.pekg.p;

import android.content.Context;

public class PAManager {
	private static final PAManager INSTANCE = new PAManager();

	public static PAManager getInstance(Context context) {
		return INSTANCE;
	}

	public void getMessage(Context context, boolean show) {
	}
}
