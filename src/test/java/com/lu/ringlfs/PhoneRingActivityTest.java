/*
 * Robolectric tests of the list screen, driven through repeated launches. Settings live in statics
 * and the launch count in SharedPreferences "pref", so state carries across launches within a
 * test, and resetSettings restores the statics first. The static helpers below, for dialogs, menus
 * and started pages, are shared with PlayActivityTest.
 */
package com.lu.ringlfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;
import com.mobclick.android.MobclickAgent;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The list screen as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class PhoneRingActivityTest {
	/**
	 * This is the page for the default REC_APP_PACKAGE_NAME with MARKET_SWITCH "on". SAMSUNG_PAGE
	 * is what the other branch opens.
	 */
	static final String REC_PAGE = "market://details?id=com.lu.ringlfs";
	static final String SAMSUNG_PAGE = "samsungapps://ProductDetail/com.lu.ringlfs";

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void defaults() {
		resetSettings();
	}

	/** The settings and online values are static, so each test starts from the defaults. */
	static void resetSettings() {
		// Once cleared, getConfigParams answers null for every key, so the defaults set below stay
		// in force.
		MobclickAgent.CONFIG_PARAMS.clear();
		AppConstant.SETTING.REC_SWITCH = "on";
		AppConstant.SETTING.BACK_SWITCH = "on";
		AppConstant.SETTING.MARKET_SWITCH = "on";
		AppConstant.SETTING.REC_APP_PACKAGE_NAME = "com.lu.ringlfs";
		AppConstant.MP3INFO.mp3info = null;
	}

	private PhoneRingActivity launch() {
		// The reset keeps getLatestAlertDialog from returning a dialog left over from an earlier
		// launch.
		ShadowAlertDialog.reset();
		return Robolectric.setupActivity(PhoneRingActivity.class);
	}

	private static List<String> titles(PhoneRingActivity activity) {
		ListView list = activity.getListView();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView builds a fresh row each time. The cast assumes every row view is
			// a TextView.
			titles.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		}
		return titles;
	}

	/** The dialog on screen, or null. */
	static AlertDialog shownDialog() {
		// The looper is idled first, so dialogs posted to the main thread are already showing.
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog that has been dismissed counts as none.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling lets the click's posted work run, such as dismissing the dialog or starting an
		// activity.
		ShadowLooper.idleMainLooper();
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	static String nextPage(android.app.Activity activity) {
		// Each call consumes one started intent, so repeated calls see successive starts. If
		// nothing was started, this fails with a NullPointerException.
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	static void clickMenu(android.app.Activity activity, int title) {
		Menu menu = shadowOf(activity).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++) {
			// Items are matched by their title in the current locale, so this works under any
			// qualifiers.
			if (menu.getItem(i).getTitle().equals(activity.getString(title))) {
				activity.onOptionsItemSelected(menu.getItem(i));
				return;
			}
		}
		throw new AssertionError("no menu item " + activity.getString(title));
	}

	/** Each launch also makes its locale's SDK calls: one that threw would leave the list empty. */
	@Test
	public void titlesFollowTheDeviceLanguage() {
		List<String> english = titles(launch());
		assertEquals(10, english.size());
		assertEquals("Phone Ringtone 1", english.get(0));
		assertEquals("Phone Ringtone 10", english.get(9));

		// The new qualifiers apply to the launches that follow.
		RuntimeEnvironment.setQualifiers("zh-rCN");
		assertEquals("手机铃声 3", titles(launch()).get(2));

		// Chinese of a country other than CN and TW falls back to English
		RuntimeEnvironment.setQualifiers("zh-rHK");
		assertEquals(english, titles(launch()));
	}

	@Test
	public void shortcutIsAskedForOnTheFirstLaunchOnly() {
		launch();
		// The first launch sends exactly one broadcast, the shortcut request.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(1, sent.size());
		Intent shortcut = sent.get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals(app.getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals(app.getResources().getResourceName(R.drawable.logo), icon.resourceName);
		Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(PhoneRingActivity.class.getName(), target.getComponent().getClassName());
		assertTrue(target.hasCategory(Intent.CATEGORY_LAUNCHER));

		// Clearing the recorded broadcasts means the second check sees only what launch 2 sent.
		shadowOf(app).clearBroadcastIntents();
		launch();
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
	}

	@Test
	public void recommendAndReviewPromptsByLaunchCount() {
		String rec = app.getString(R.string.rec_app);
		String review = app.getString(R.string.review);
		// Index n-1 holds the message expected on launch n. The recommend dialog comes on launches
		// 2, 5 and 8, and the review dialog on 4 and 7.
		String[] expected = { null, rec, null, review, rec, null, review, rec, null, null };
		for (int n = 1; n <= expected.length; n++) {
			PhoneRingActivity activity = launch();
			AlertDialog dialog = shownDialog();
			assertEquals("launch " + n, expected[n - 1], dialog == null ? null : message(dialog));
			if (n == 2) {
				click(dialog, AlertDialog.BUTTON_POSITIVE);
				// Accepting the recommend dialog opens the market page for the default package.
				assertEquals(REC_PAGE, nextPage(activity));
			} else if (n == 7) {
				click(dialog, AlertDialog.BUTTON_POSITIVE);
				// Accepting the review stores startCount 10. It opens the Samsung page even though
				// MARKET_SWITCH is still "on".
				assertEquals(10, app.getSharedPreferences("pref", 0).getInt("startCount", 0));
				assertEquals(SAMSUNG_PAGE, nextPage(activity));
			} else if (dialog != null) {
				// Any other dialog is dismissed with its negative button.
				click(dialog, AlertDialog.BUTTON_NEGATIVE);
			}
		}
		// the 11th launch would recommend, but not with REC_SWITCH "off"
		AppConstant.SETTING.REC_SWITCH = "off";
		launch();
		assertNull(shownDialog());
	}

	@Test
	public void onlineValuesReplaceDefaultsUnlessEmpty() {
		// BACK_SWITCH "off" makes Back ask to confirm exit. The empty MARKET_SWITCH must leave the
		// default in place, and the package name must replace the default.
		MobclickAgent.CONFIG_PARAMS.put("BACK_SWITCH", "off");
		MobclickAgent.CONFIG_PARAMS.put("MARKET_SWITCH", "");
		MobclickAgent.CONFIG_PARAMS.put("REC_APP_PACKAGE_NAME", "com.example.other");
		PhoneRingActivity activity = launch();

		activity.onBackPressed();
		assertEquals(app.getString(R.string.confirm_exit), message(shownDialog()));
		assertEquals("on", AppConstant.SETTING.MARKET_SWITCH);
		clickMenu(activity, R.string.menu_rec);
		// The menu recommends the package taken from the online value.
		assertEquals("market://details?id=com.example.other", nextPage(activity));
	}

	@Test
	public void menuRecommendAndExit() {
		PhoneRingActivity activity = launch();
		clickMenu(activity, R.string.menu_rec);
		assertEquals(REC_PAGE, nextPage(activity));

		// The switch is read at click time, so changing it after launch takes effect.
		AppConstant.SETTING.MARKET_SWITCH = "off";
		clickMenu(activity, R.string.menu_rec);
		assertEquals(SAMSUNG_PAGE, nextPage(activity));

		clickMenu(activity, R.string.menu_exit);
		// The exit item shows the recommend dialog rather than finishing at once.
		assertEquals(app.getString(R.string.rec_app), message(shownDialog()));
	}

	@Test
	public void backConfirmsExitOrRecommends() {
		AppConstant.SETTING.BACK_SWITCH = "off";
		PhoneRingActivity activity = launch();
		activity.onBackPressed();
		// Declining the confirmation leaves the activity running.
		click(shownDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		AlertDialog confirm = shownDialog();
		assertEquals(app.getString(R.string.confirm_exit), message(confirm));
		click(confirm, AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());

		AppConstant.SETTING.BACK_SWITCH = "on";
		activity = launch();
		activity.onBackPressed();
		AlertDialog rec = shownDialog();
		assertEquals(app.getString(R.string.rec_app), message(rec));
		click(rec, AlertDialog.BUTTON_NEGATIVE);
		// With BACK_SWITCH "on", dismissing the recommend dialog still finishes the activity.
		assertTrue(activity.isFinishing());
	}
}
