package com.quateren.meiyun.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

/** Plays the reminder's sounds, one at a time. */
public class SoundManager {

	private static SoundManager instance;
	private final Context context;
	private MediaPlayer player;

	private SoundManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static SoundManager getInstance(Context context) {
		if (instance == null)
			instance = new SoundManager(context);
		return instance;
	}

	public static SoundManager getInstance() {
		return instance;
	}

	/** Plays a raw sound the given number of times in a row. */
	public void playSound(int rawResId, final int times) {
		stopSound();
		player = MediaPlayer.create(context, rawResId);
		if (player == null)
			return;
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			int left = times - 1;

			@Override
			public void onCompletion(MediaPlayer mp) {
				if (left-- > 0)
					mp.start();
			}
		});
		player.start();
	}

	/** The phone's own alarm tone, looped until stopSound. */
	public void playDefaultRing() {
		stopSound();
		Uri ring = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		player = ring == null ? null : MediaPlayer.create(context, ring);
		if (player != null) {
			player.setLooping(true);
			player.start();
		}
	}

	public void stopSound() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

}
