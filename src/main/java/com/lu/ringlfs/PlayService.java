/*
 * Runs looping playback of the ringtone asset named by AppConstant.MP3INFO.mp3info, driven by
 * start-service intents whose "MSG" extra is 1 (start), 2 (toggle pause) or 3 (stop). The player
 * and its state flags are public statics that PlayActivity reads to choose its icon. A phone-state
 * listener pauses playback when a call rings and broadcasts the change so the activity can update.
 */
package com.lu.ringlfs;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PlayService extends Service {
	// 播放、暂停
	public static boolean isPlaying = false;
	/**
	 * Starts true because nothing plays until start succeeds.
	 */
	public static boolean isPause = true;
	public static boolean isReleased = false;
	public static MediaPlayer mp3Player = null;
	private PhoneStateListener listener;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 单独创建一个监听来电信息的对象并监听来电
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		listener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				switch (state) {
				// 处于响铃状态
				case TelephonyManager.CALL_STATE_RINGING:
					// Pauses only an active, unpaused player; the broadcast tells PlayActivity to
					// show the start icon.
					if (mp3Player != null && !isReleased && !isPause) {
						mp3Player.pause();
						isPause = true;
						Intent intent = new Intent();
						intent.setAction("lu.ACTIVITY.PHOTO.CHANGE.ACTION");
						sendBroadcast(intent);
					}
					break;
				default:
					break;
				}
			}
		};
		// 来电监听
		telManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onDestroy() {
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(listener,
				PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// A missing extra reads as 0, which matches no command.
			int MSG = intent.getIntExtra("MSG", 0);
			if (AppConstant.MP3INFO.mp3info != null) {
				if (MSG == 1) {
					start(AppConstant.MP3INFO.mp3info);
				}
				if (MSG == 2) {
					pause();
				}
				if (MSG == 3) {
					stop();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void start(Mp3Info mp3info) {
		// Releases any previous player first, so only one plays at a time.
		stop();
		try {
			AssetFileDescriptor afd = getAssets().openFd(
					"ring/" + mp3info.getMp3Name());
			mp3Player = new MediaPlayer();
			mp3Player.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());// set data source
			afd.close();
			mp3Player.setLooping(true);
			mp3Player.prepare();
			mp3Player.start();
			// The flags are set only after start succeeds, so a failed open or prepare leaves them
			// as stop() left them.
			isPlaying = true;
			isReleased = false;
			isPause = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void pause() {
		if (mp3Player != null) {
			if (!isReleased) {
				if (!isPause) {
					mp3Player.pause();
					isPause = true;
				} else {
					mp3Player.start();
					isPause = false;
				}
			}

		} else {
			// With no player yet, a toggle starts the track from the beginning.
			start(AppConstant.MP3INFO.mp3info);
		}
	}

	/**
	 * Stops and releases a playing, unreleased player, and releases one that never started. The
	 * reference is cleared either way, so the next toggle starts a new one.
	 */
	private void stop() {
		if (mp3Player != null) {
			if (isPlaying) {
				if (!isReleased) {
					mp3Player.stop();
					mp3Player.release();
					isReleased = true;
				}
				isPlaying = false;
				isPause = true;
			} else {
				mp3Player.release();
			}
			mp3Player = null;
		}
	}
}
