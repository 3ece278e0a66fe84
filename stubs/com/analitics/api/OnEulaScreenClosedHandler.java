// Stand-in for the AppwizSDK EULA callback, which no registry serves.
package com.analitics.api;

public interface OnEulaScreenClosedHandler {
	void continueToApp(int val);
}
