/*
 * Robolectric tests of the play screen and PlayService together. runService plays the host's part:
 * it idles the main looper and passes every queued startService intent to a single
 * ServiceController. Each test first clears PlayService's static player and flags, and gives every
 * media source a known length. Playback is checked through ShadowMediaPlayer's state and its data
 * source, compared with the asset's own descriptor.
 */
package com.lu.ringlfs;

import static com.lu.ringlfs.PhoneRingActivityTest.click;
import static com.lu.ringlfs.PhoneRingActivityTest.clickMenu;
import static com.lu.ringlfs.PhoneRingActivityTest.message;
import static com.lu.ringlfs.PhoneRingActivityTest.nextPage;
import static com.lu.ringlfs.PhoneRingActivityTest.shownDialog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.ImageButton;
import android.widget.TextView;
import com.android.providers.media.DeviceMediaStore;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The play screen and PlayService, joined as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The controller is created on the first intent and then reused, so later intents reach the
	 * same instance, as on a device.
	 */
	private ServiceController<PlayService> service;

	@Before
	public void host() {
		PhoneRingActivityTest.resetSettings();
		// PlayService keeps its player and flags in statics, so one test's player must not leak
		// into the next.
		PlayService.mp3Player = null;
		PlayService.isPlaying = false;
		PlayService.isPause = true;
		PlayService.isReleased = false;
		// Every data source gets a 1000 ms length and no preparation delay, so prepare and start
		// finish at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// an asset's data source is told by its offset in the resource apk
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
	}

	/** The host's part: hands each intent given to startService to one running PlayService. */
	private void runService() {
		// Idling first lets startService calls posted by activity callbacks run before the queue
		// is drained.
		ShadowLooper.idleMainLooper();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (service == null) {
				service = Robolectric.buildService(PlayService.class, intent).create();
			}
			// Each intent becomes one onStartCommand, in the order the intents were sent.
			service.withIntent(intent).startCommand(0, 0);
		}
	}

	private DataSource asset(String name) throws Exception {
		// The descriptor points into the resource apk, so the start offset tells one asset from
		// another under the transform set above.
		AssetFileDescriptor afd = app.getAssets().openFd("ring/" + name);
		// DataSources compare by their string form. This matches the player's source only if the
		// service opened the same asset.
		return DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
	}

	private static State state() {
		// This throws if PlayService holds no player.
		return shadowOf(PlayService.mp3Player).getState();
	}

	private static int icon(PlayActivity activity) {
		ImageButton pause = activity.findViewById(R.id.pause);
		// The resource id the drawable was loaded from tells the start icon from the pause icon.
		return shadowOf(pause.getDrawable()).getCreatedFromResId();
	}

	/** Taps a row of the list and opens the play screen it starts. */
	private ActivityController<PlayActivity> tapRow(int position) {
		PhoneRingActivity list = Robolectric.setupActivity(PhoneRingActivity.class);
		// Positions start at 0, so tapRow(2) picks "Phone Ringtone 3" and the file ring3.mp3.
		shadowOf(list.getListView()).performItemClick(position);
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), started.getComponent().getClassName());
		// setup drives the screen through resume. runService then delivers whatever it asked the
		// service to do.
		ActivityController<PlayActivity> play = Robolectric.buildActivity(PlayActivity.class, started).setup();
		runService();
		return play;
	}

	@Test
	public void tapPlaysTheRingtoneLooped() throws Exception {
		PlayActivity play = tapRow(2).get();
		SharedPreferences pref = app.getSharedPreferences("pref", 0);
		// The tapped row's title and file name are stored under Mp3Title and Mp3Name.
		assertEquals("Phone Ringtone 3", pref.getString("Mp3Title", null));
		assertEquals("ring3.mp3", pref.getString("Mp3Name", null));
		assertEquals("Phone Ringtone 3", ((TextView) play.findViewById(R.id.mp3FileName)).getText().toString());
		assertEquals(R.drawable.pause, icon(play));

		assertEquals(State.STARTED, state());
		assertTrue(PlayService.mp3Player.isLooping());
		assertEquals(asset("ring3.mp3"), shadowOf(PlayService.mp3Player).getDataSource());

		// another row replaces the player
		MediaPlayer first = PlayService.mp3Player;
		tapRow(6);
		// Tapping another row releases the old player before the new one plays.
		assertEquals(State.END, shadowOf(first).getState());
		assertEquals(asset("ring7.mp3"), shadowOf(PlayService.mp3Player).getDataSource());
	}

	@Test
	public void pauseButtonTogglesPlaybackAndRestoresTheLastChoice() throws Exception {
		// commit writes synchronously, so the screen sees the choice when it is created.
		app.getSharedPreferences("pref", 0).edit().putString("Mp3Title", "Phone Ringtone 4")
				.putString("Mp3Name", "ring4.mp3").commit();
		// The screen is started without an intent, so the title comes from the stored choice.
		// Nothing plays yet, so the icon is start.
		PlayActivity play = Robolectric.setupActivity(PlayActivity.class);
		assertEquals("Phone Ringtone 4", ((TextView) play.findViewById(R.id.mp3FileName)).getText().toString());
		assertEquals(R.drawable.start, icon(play));
		ImageButton pause = play.findViewById(R.id.pause);

		// no player yet: the button starts one
		pause.performClick();
		runService();
		assertEquals(R.drawable.pause, icon(play));
		assertEquals(State.STARTED, state());
		assertEquals(asset("ring4.mp3"), shadowOf(PlayService.mp3Player).getDataSource());

		pause.performClick();
		runService();
		assertEquals(R.drawable.start, icon(play));
		assertEquals(State.PAUSED, state());
		// Pausing shows the recommend dialog under the default settings.
		AlertDialog rec = shownDialog();
		assertEquals(app.getString(R.string.rec_app), message(rec));
		click(rec, AlertDialog.BUTTON_NEGATIVE);

		pause.performClick();
		runService();
		assertEquals(R.drawable.pause, icon(play));
		assertEquals(State.STARTED, state());
		// Resuming shows no dialog.
		assertNull(shownDialog());
	}

	@Test
	public void moreAppsOpensTheSellerPage() {
		PlayActivity play = tapRow(0).get();
		play.findViewById(R.id.more_app).performClick();
		assertEquals("samsungapps://SellerDetail/" + CommonUtil.SELLER_ID, nextPage(play));
	}

	@Test
	public void menuRecommendOpensTheStorePage() {
		PlayActivity play = tapRow(0).get();
		clickMenu(play, R.string.menu_rec);
		assertEquals(PhoneRingActivityTest.REC_PAGE, nextPage(play));
	}

	@Test
	public void leavingThePlayScreenStopsPlayback() {
		ActivityController<PlayActivity> play = tapRow(0);
		MediaPlayer player = PlayService.mp3Player;
		// Back releases the player and sets PlayService.mp3Player to null.
		play.get().onBackPressed();
		runService();
		assertEquals(State.END, shadowOf(player).getState());
		assertNull(PlayService.mp3Player);

		// Home: the screen saves its state and playback stops
		play = tapRow(1);
		player = PlayService.mp3Player;
		// Pausing, saving state and stopping follows the order Android uses when Home is pressed.
		play.pause().saveInstanceState(new Bundle()).stop();
		runService();
		assertEquals(State.END, shadowOf(player).getState());
		assertEquals(R.drawable.start, icon(play.get()));
	}

	@Test
	public void ringingCallPausesAndAlarmStops() {
		PlayActivity play = tapRow(0).get();
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The shadow notifies the screen's call-state listener, and idling lets it run.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		ShadowLooper.idleMainLooper();
		assertEquals(State.PAUSED, state());
		assertEquals(R.drawable.start, icon(play));

		MediaPlayer player = PlayService.mp3Player;
		// The stop for the alarm goes through the service, so runService is needed before
		// checking.
		app.sendBroadcast(new Intent("com.android.deskclock.ALARM_ALERT"));
		runService();
		assertEquals(State.END, shadowOf(player).getState());
		assertNull(PlayService.mp3Player);
	}

	@Test
	public void setAsRingtoneThenNotification() throws Exception {
		// With the card removed, choosing a sound copies nothing, sets nothing and shows no toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Authority "media" must be served so that the MediaStore inserts and updates have
		// somewhere to go.
		Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
		PlayActivity play = tapRow(1).get();

		// with no card nothing is copied, so no missing file is set
		chooseSound(play, 0);
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
		assertNull(ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		chooseSound(play, 0);
		File copy = new File(Environment.getExternalStorageDirectory(), "PhoneRing/ring2.mp3");
		try (InputStream in = app.getAssets().open("ring/ring2.mp3")) {
			// The copy must match the asset byte for byte.
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(copy.toPath()));
		}
		Uri row = onlyRow(copy, MediaStore.Audio.Media.IS_RINGTONE);
		assertEquals(row, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
		assertEquals(app.getString(R.string.set_as_ringtone), ShadowToast.getTextOfLatestToast());

		// onlyRow still finds one row, so the second choice updates the row made by the first
		// instead of inserting another.
		chooseSound(play, 1);
		assertEquals(row, onlyRow(copy, MediaStore.Audio.Media.IS_NOTIFICATION));
		assertEquals(row, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
		assertEquals(app.getString(R.string.set_as_notification), ShadowToast.getTextOfLatestToast());
	}

	private static void chooseSound(PlayActivity play, int item) {
		play.findViewById(R.id.set_ring).performClick();
		AlertDialog dialog = shownDialog();
		// Item 0 is ringtone and item 1 is notification.
		assertEquals(play.getString(R.string.set_ringtone), shadowOf(dialog).getTitle().toString());
		shadowOf(dialog).clickOnItem(item);
		ShadowLooper.idleMainLooper();
	}

	/** The one MediaStore row for file, which has flag set; its content uri. */
	private Uri onlyRow(File file, String flag) {
		// The content uri is chosen from the path, which lies under external storage here.
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getPath());
		try (Cursor c = app.getContentResolver().query(uri, new String[] { "_id", flag },
				"_data=?", new String[] { file.getPath() }, null)) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			// Column 1 is the flag, which must be 1.
			assertEquals(1, c.getInt(1));
			return Uri.withAppendedPath(uri, c.getString(0));
		}
	}
}
