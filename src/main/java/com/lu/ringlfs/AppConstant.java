/*
 * Static, mutable values that every class in the process reads and writes. The SETTING strings may
 * be replaced while the app runs, so tests set them back before each case.
 */
package com.lu.ringlfs;

/**
 * Shared settings and state. SETTING holds the defaults that stand until an online value
 * replaces them; MP3INFO holds the ringtone chosen on the list.
 */
public class AppConstant {
	public static class SETTING {
		// "on" shows the recommend dialog on the 2nd, 5th, 8th... launch
		public static String REC_SWITCH = "on";
		// "off" asks to confirm exit on Back; otherwise Back shows the recommend dialog
		public static String BACK_SWITCH = "on";
		// "off" opens Samsung Apps; otherwise the Android market
		public static String MARKET_SWITCH = "on";
		// the app that the recommend dialog and menu point at
		public static String REC_APP_PACKAGE_NAME = "com.lu.ringlfs";
	}

	public static class MP3INFO {
		/**
		 * This is null until a ringtone is chosen. It is a static field, so it outlives any one
		 * screen.
		 */
		public static Mp3Info mp3info = null;
	}
}
