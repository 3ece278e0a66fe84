// Stand-in for the KAM ad SDK, which no registry serves: it shows no ads.
package com.pekg.k;

import android.content.Context;

public class KAM {
	private static final KAM INSTANCE = new KAM();

	public static KAM getInstance() {
		return INSTANCE;
	}

	public void showKuguoSprite(Context context, int type) {
	}
}
