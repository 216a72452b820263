package com.quateren.meiyun.utils;

import java.util.Timer;
import java.util.TimerTask;

/** Counts down once a second to a deadline; the callbacks run on a timer thread. */
public class CountDownForLimit {

	public interface CountDownListener {
		void onPerSecondChanged(String leftTime);

		void onCountDownEnd();
	}

	public static void startCountdownTimer(final long deadline, final CountDownListener listener) {
		final Timer timer = new Timer(true);
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				long left = (deadline - System.currentTimeMillis() + 999) / 1000;
				if (left <= 0) {
					timer.cancel();
					listener.onCountDownEnd();
				} else {
					listener.onPerSecondChanged(left + "s");
				}
			}
		}, 0, 1000);
	}
}
