/*
 * Receives the daily alarm broadcast and, if the alarm setting is enabled, opens AlarmActivity.
 * The action is compared case-insensitively against CommonUtils.ACTION_FOR_EVERYDAY_PUSH; any
 * other action is ignored.
 */
package com.quateren.meiyun.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quateren.meiyun.MeiyunApplication;
import com.quateren.meiyun.ui.mine.AlarmActivity;
import com.quateren.smartmami.R;

/** 闹钟的广播 */
public class PushBroadcastReceiver extends BroadcastReceiver {
	private static int[] audioRes = { R.raw.see_you_again, R.raw.tonghua, R.raw.tiankongzhicheng };

	/** 测试获取到的闹钟 **/
	public static final int TEST_ALARM_NOTIFY = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		MyLog.i("action = " + intent.getAction());
		final String action = CommonUtils.ACTION_FOR_EVERYDAY_PUSH;
		// getAction() is called without a null check, so an intent with no action throws here.
		if (intent.getAction().equalsIgnoreCase(action)) {
			if (MeiyunApplication.getSharedPreferencesUtil().getValue(
					MyConstants.SharedConfigKey.CONFIG_IS_SHOW_ALARM, false)) {
				// 闹钟时间到
				MyLog.i("time is up");
				Intent startAlarm = new Intent(context, AlarmActivity.class);
				// NEW_TASK is required because a receiver's Context is not an Activity and has no
				// task to start into.
				startAlarm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(startAlarm);
			}

		}

	}

}
