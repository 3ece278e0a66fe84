// Stand-in for the UMFeedbackService feedback SDK, which no registry serves: it opens no
// feedback screen and sends nothing.
package com.feedback;

import android.content.Context;

public class UMFeedbackService {
	public static void openUmengFeedbackSDK(Context context) {
	}
}
