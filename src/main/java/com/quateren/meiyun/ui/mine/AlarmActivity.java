/*
 * Opens when the daily reminder fires: it turns the screen on, plays the sound chosen in settings
 * and shows a dialog. "我知道了" opens the main screen with from=alarm. The snooze button schedules a
 * one-shot broadcast five minutes ahead. Cancelling only stops the sound. Each of these three
 * paths stops the sound and then finishes this activity.
 */
package com.quateren.meiyun.ui.mine;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.quateren.meiyun.MeiyunApplication;
import com.quateren.meiyun.ui.BaseActivity;
import com.quateren.meiyun.ui.MainActivity;
import com.quateren.meiyun.utils.SoundManager;
import com.quateren.meiyun.view.MyAlertDialog;
import com.quateren.smartmami.R;

import java.util.Calendar;

public class AlarmActivity extends BaseActivity {
	private Handler mTimeHandler = new Handler();
	/**
	 * Ordered like the settings list after its first entry, so a stored audio_index n from 1 to 3
	 * plays audioRes[n-1]; 0 means the system ringtone.
	 */
	private static int [] audioRes = new int[]{R.raw.see_you_again, R.raw.tonghua, R.raw.tiankongzhicheng};  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		LinearLayout layout = new LinearLayout(this);
		
		layout.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT));
		setContentView(layout);

		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP makes acquiring the full wake lock turn the screen on, and
		// ON_AFTER_RELEASE keeps it lit briefly after release.
		final WakeLock mPowerWakeLock = powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK |
				PowerManager.ACQUIRE_CAUSES_WAKEUP |
				PowerManager.ON_AFTER_RELEASE, "AlarmActivity");
		mPowerWakeLock.acquire();
		// The lock is held for 5000 ms and then released from the handler; the delayed post is not
		// removed in this class, so the release still runs after the activity finishes.
		mTimeHandler.postDelayed(new Runnable() {                 //阻止手机锁屏5秒后
			@Override
			public void run() {
				mPowerWakeLock.release();
			}
		}, 5000);
		this.showAlarmAlert(this);
		// Example: audio_index 2 plays audioRes[1], R.raw.tonghua. stopSound is called first on
		// both branches so a sound already playing in SoundManager is ended before the new one
		// starts.
		int index = MeiyunApplication.getSharedPreferencesUtil().getValue("audio_index", 0);
		if(index > 0){
			SoundManager.getInstance().stopSound();
			SoundManager.getInstance().playSound(audioRes[index-1], 3);
		}else{
			SoundManager.getInstance().stopSound();
			SoundManager.getInstance().playDefaultRing();
		}
	}

	private void showAlarmAlert(final Context context) {
		MyAlertDialog alertDialog = new MyAlertDialog(this);
		alertDialog.builder().setTitle("闹钟提醒").setMsg("亲，美孕提醒您，该记录了").setPositiveButton("我知道了",
			new OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundManager.getInstance().stopSound();
					Intent intent = new Intent(AlarmActivity.this, MainActivity.class);
					// The extra marks that MainActivity was opened from the alarm screen.
					intent.putExtra("from", "alarm");
					startActivity(intent);
					finish();
				}
				
		}).setNegativeButton("五分钟后提醒", new OnClickListener(){
			@Override
			public void onClick(View v) {
				SoundManager.getInstance().stopSound();
				// Snooze is a one-shot alarm five minutes from now. Its request code 1 keeps it
				// apart from the daily reminder's 0, so the repeating daily alarm stays pending.
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				calendar.add(Calendar.MINUTE, 5);
				PendingIntent sender = PendingIntent.getBroadcast(context,
						1, new Intent("com.quateren.smartmami.alarm_everyday"),
						Intent.FLAG_ACTIVITY_NEW_TASK);
				// 获取AlarmManager系统服务
				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
				finish();
			}
		})
		.setCanceledOnTouchOutside(false).setCancelListener(new OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				SoundManager.getInstance().stopSound();
				finish();
			}
		}).show();
	}
}
