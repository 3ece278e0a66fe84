/*
 * Plays a bundled ringtone asset through PlayService and lets the user install it as the phone's
 * ringtone or notification sound. onCreate takes the selected track from the shared
 * AppConstant.MP3INFO.mp3info, or rebuilds it from the "pref" preferences, and wires up three
 * buttons: a play/pause toggle that sends MSG codes to PlayService, a set-ring button that copies
 * the asset to the SD card and registers it in MediaStore through setVoice, and a link button.
 * State flows from the service to this screen through PlayService's static flags and through
 * broadcasts caught by PlayStateReceiver, which keep the toggle icon in step.
 */
package com.lu.ringlfs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.feedback.UMFeedbackService;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;

public class PlayActivity extends Activity {
	private TextView mp3Name;
	private ImageButton pause;
	private Button setRing;
	private Button more;

	private Mp3Info mp3Info;
	private BroadcastReceiver playStateReceiver;
	private IntentFilter playStateIntentFilter;

	int ring_count;

	/**
	 * True only when the track had to be rebuilt from preferences, so that the toggle first shows
	 * the start icon instead of pause.
	 */
	private boolean isPause = false;

	private final int FEEDBACK = 2;
	private final int MYSOFTWARE = 3;
	private final int REC = 4;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play);

		mp3Name = this.findViewById(R.id.mp3FileName);
		pause = this.findViewById(R.id.pause);
		setRing = this.findViewById(R.id.set_ring);
		more = this.findViewById(R.id.more_app);

		if (more != null) {
			more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtil commonUtil = new CommonUtil(PlayActivity.this);
					commonUtil.LinkToSamsungAppsSellerPage_Lu();
				}
			});
		}

		// PlayService reads this same static to know what to play, and it ignores every command
		// while the static is null.
		mp3Info = AppConstant.MP3INFO.mp3info;

		if (mp3Name != null) {
			if (mp3Info != null) {
				mp3Name.setText(mp3Info.getMp3Title());
			} else {
				// No track was handed over, so the last one saved in "pref" is used; with nothing
				// saved this gives the title "Phone Ringtone 1" and the asset "ring1.mp3". The
				// track is written back to the shared static so PlayService can play it, and
				// isPause records that nothing is playing yet.
				SharedPreferences sp = PlayActivity.this.getSharedPreferences(
						"pref", Context.MODE_PRIVATE);
				Mp3Info mp3 = new Mp3Info();
				mp3.setMp3Title(sp.getString("Mp3Title", "Phone Ringtone 1"));
				mp3.setMp3Name(sp.getString("Mp3Name", "ring1.mp3"));
				mp3Info = mp3;
				AppConstant.MP3INFO.mp3info = mp3Info;
				mp3Name.setText(mp3Info.getMp3Title());
				isPause = true;
			}

		}

		if (pause != null) {
			if (isPause) {
				pause.setImageResource(R.drawable.start);
			} else {
				pause.setImageResource(R.drawable.pause);
			}
			pause.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The icon is chosen from the service's state before the toggle command below
					// changes it. Paused or stopped means playback is about to resume, so the
					// pause icon is shown; otherwise playback is about to pause, so the start icon
					// is shown and a dialog offers the recommended app.
					if (PlayService.isPause) {
						pause.setImageResource(R.drawable.pause);
					} else {
						pause.setImageResource(R.drawable.start);

						new AlertDialog.Builder(PlayActivity.this)
								.setMessage(R.string.rec_app)
								.setCancelable(false)
								.setPositiveButton(
										PlayActivity.this
												.getString(R.string.yes),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												CommonUtil commonUtil = new CommonUtil(
														PlayActivity.this);
												// A MARKET_SWITCH of "off" opens the alternative
												// store product page; any other value uses the
												// general market link.
												if (AppConstant.SETTING.MARKET_SWITCH
														.equals("off")) {
													commonUtil
															.LinkToSamsungAppsProductPage(AppConstant.SETTING.REC_APP_PACKAGE_NAME);
												} else {
													commonUtil
															.LinkToMarket(AppConstant.SETTING.REC_APP_PACKAGE_NAME);
												}
											}
										})
								.setNegativeButton(
										PlayActivity.this
												.getString(R.string.no),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										}).show();

					}
					// MSG 2 makes PlayService toggle between pause and resume, or start the track
					// if no player exists yet.
					Intent intent = new Intent();
					intent.putExtra("MSG", 2);
					intent.setClass(PlayActivity.this, PlayService.class);
					PlayActivity.this.startService(intent);
				}
			});
		}

		if (setRing != null) {
			setRing.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The clicked item's index is passed to setVoice as its type code: 0 for
					// ringtone, 1 for notification.
					final CharSequence[] setRing = {
							PlayActivity.this
									.getString(R.string.set_as_ringtone),
							PlayActivity.this
									.getString(R.string.set_as_notification), };
					AlertDialog alertDialog = new AlertDialog.Builder(PlayActivity.this)
							.setTitle(
									PlayActivity.this
											.getString(R.string.set_ringtone))
							.setNegativeButton(
									PlayActivity.this
											.getString(R.string.btn_cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									})
							.setSingleChoiceItems(
									setRing,
									-1,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												final int which) {
											dialog.cancel();

											// The asset "ring/<name>" is copied to PhoneRing/ only
											// when an SD card is present, and setVoice runs only
											// when that copy succeeded.
											if (mp3Info != null) {
												boolean copied = false;
												try {
													AssetFileDescriptor afd = getAssets()
															.openFd(
																	"ring/"
																			+ mp3Info
																					.getMp3Name());
													FileInputStream fi = afd
															.createInputStream();
													try {
														if (FileUtils.isSDcardExist()) {
															// Any earlier copy is deleted first, so write2SD
															// writes the asset fresh at SDPATH + "PhoneRing/" +
															// name.
															if (FileUtils
																	.isFileExist("PhoneRing/"
																			+ mp3Info
																					.getMp3Name())) {
																File file = new File(
																		FileUtils.SDPATH + "PhoneRing/"
																				+ mp3Info
																						.getMp3Name());
																file.delete();
															}
															FileUtils
																	.write2SD(
																			"PhoneRing/",
																			mp3Info.getMp3Name(),
																			fi);
															copied = true;
														}
													} finally {
														// The stream and the descriptor are closed even when
														// the copy throws; the catch below then leaves
														// copied false.
														fi.close();
														afd.close();
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
												if (copied) {
													try {
														// The same absolute path used for the copy becomes
														// the MediaStore DATA key that setVoice matches on.
														setVoice(FileUtils.SDPATH
																+ "PhoneRing/"
																+ mp3Info
																		.getMp3Name(),
																mp3Info.getMp3Name(),
																which);
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											}
										}
									}).create();
					alertDialog.show();
				}
			});
		}
		try {
			playStateReceiver = new PlayStateReceiver();
			// Registered for the life of the activity and unregistered in onDestroy.
			super.registerReceiver(playStateReceiver, getIntentFilter());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics session tracking is paired across onPause and onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.unregisterReceiver(playStateReceiver);
		super.onDestroy();
	}

	/**
	 * Built once and cached, so every call returns the same filter, holding the service's pause
	 * broadcast and the deskclock alarm action.
	 */
	private IntentFilter getIntentFilter() {
		if (playStateIntentFilter == null) {
			playStateIntentFilter = new IntentFilter();
			playStateIntentFilter.addAction("lu.ACTIVITY.PHOTO.CHANGE.ACTION");
			playStateIntentFilter.addAction("com.android.deskclock.ALARM_ALERT");
		}
		return playStateIntentFilter;
	}

	/**
	 * Marks the file at path as a ringtone (value 0), notification (1) or alarm (2) in MediaStore
	 * and makes it the system default of that type. It updates an existing row matched by DATA, or
	 * inserts a new one, because RingtoneManager needs that row's content URI. Other values write
	 * no flag and set no default. Example: value 1 puts IS_NOTIFICATION true, then sets
	 * TYPE_NOTIFICATION to the row's URI and shows the notification toast.
	 */
	private void setVoice(String path, String mp3Name, int value) {
		ContentValues cv = new ContentValues();
		// getContentUriForPath picks the internal or external audio table from the path's prefix.
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
		switch (value) {
		case 0:
			cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			break;
		case 1:
			cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
			break;
		case 2:
			cv.put(MediaStore.Audio.Media.IS_ALARM, true);
			break;

		default:
			break;
		}

		Cursor c = getContentResolver().query(uri,
				new String[] { MediaStore.Audio.Media._ID,
						MediaStore.Audio.Media.DATA },
				MediaStore.Audio.Media.DATA + "=?", new String[] { path },
				null);
		if (c != null) {
			Uri newUri = null;
			// A row already indexed for this path is updated in place, and its URI is built from
			// its _ID; for example, id 42 gives uri + "/42".
			if (c.moveToFirst() && c.getCount() > 0) {
				String id = c.getString(0);
				getContentResolver().update(uri, cv,
						MediaStore.Audio.Media.DATA + "=?",
						new String[] { path });
				newUri = ContentUris.withAppendedId(uri, Long.valueOf(id));
			} else {
				// Otherwise the file is added with its path, title and MIME type, and insert
				// returns the new row's URI.
				cv.put(MediaStore.Audio.Media.DATA, path);
				cv.put(MediaStore.Audio.Media.TITLE, mp3Name);
				cv.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp3");
				newUri = getContentResolver().insert(uri, cv);
			}

			switch (value) {
			case 0:
				RingtoneManager.setActualDefaultRingtoneUri(this,
						RingtoneManager.TYPE_RINGTONE, newUri);
				Toast.makeText(this,
						getString(R.string.set_as_ringtone),
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				RingtoneManager.setActualDefaultRingtoneUri(this,
						RingtoneManager.TYPE_NOTIFICATION, newUri);
				Toast.makeText(this,
						getString(R.string.set_as_notification),
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				RingtoneManager.setActualDefaultRingtoneUri(this,
						RingtoneManager.TYPE_ALARM, newUri);
				Toast.makeText(this, getString(R.string.set_as_alarm),
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
			c.close();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the REC item with id and order 4; selecting it opens the recommended app's store
		// page.
		menu.add(0, REC, REC, R.string.menu_rec);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == FEEDBACK) {
			UMFeedbackService.openUmengFeedbackSDK(this);
		}
		if (itemId == REC) {
			CommonUtil commonUtil = new CommonUtil(this);
			if (AppConstant.SETTING.MARKET_SWITCH.equals("off")) {
				commonUtil
						.LinkToSamsungAppsProductPage(AppConstant.SETTING.REC_APP_PACKAGE_NAME);
			} else {
				commonUtil.LinkToMarket(AppConstant.SETTING.REC_APP_PACKAGE_NAME);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving state also stops playback through MSG 3 and resets the toggle to the start icon.
		pause.setImageResource(R.drawable.start);
		Intent intent = new Intent(this, PlayService.class);
		intent.putExtra("MSG", 3);
		startService(intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back also stops playback, so the looping track does not keep playing after the screen
		// closes.
		Intent intent = new Intent(this, PlayService.class);
		intent.putExtra("MSG", 3);
		startService(intent);
	}

	/**
	 * Keeps the toggle icon in step with playback changes made outside this screen.
	 */
	class PlayStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// PlayService sends this after it pauses for an incoming call; playback is already
			// paused, so only the icon changes.
			if (action.equals("lu.ACTIVITY.PHOTO.CHANGE.ACTION")) {
				pause.setImageResource(R.drawable.start);
			}
			if (action.equals("com.android.deskclock.ALARM_ALERT")) {
				// An alarm alert stops playback entirely with MSG 3.
				pause.setImageResource(R.drawable.start);
				Intent intentTmp = new Intent(PlayActivity.this,
						PlayService.class);
				intentTmp.putExtra("MSG", 3);
				startService(intentTmp);
			}
		}
	}

}
