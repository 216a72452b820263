/*
 * Settings screen for the daily reminder, driven by the shared-preference keys is_show_alarm,
 * audio_index, alarm_hour and alarm_minute. A slip switch shows or hides a container holding two
 * rows built at startup: the time row (id 0) and the sound row (id 1). Tapping the time row opens
 * a wheel picker; its confirm button saves the time and schedules the repeating daily broadcast.
 * Tapping the sound row opens a single-choice list that previews and saves the sound index. Its
 * first entry hands off to the system alarm ringtone picker, whose result comes back through
 * onActivityResult.
 */
package com.quateren.meiyun.ui.mine;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateren.meiyun.MeiyunApplication;
import com.quateren.meiyun.ui.BaseActivity;
import com.quateren.meiyun.utils.DateCommonUtils;
import com.quateren.meiyun.utils.MyLog;
import com.quateren.meiyun.utils.ScreenInfo;
import com.quateren.meiyun.utils.SharedPreferencesUtil;
import com.quateren.meiyun.utils.SoundManager;
import com.quateren.meiyun.view.MyAlertDialog;
import com.quateren.meiyun.view.MySlipSwitch;
import com.quateren.meiyun.view.MySlipSwitch.OnSwitchListener;
import com.quateren.meiyun.view.WheelMain;
import com.quateren.smartmami.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AlarmRemenderActivity extends BaseActivity {
	private View rlCover;
	private View sharePanel;
	private LinearLayout parentView;
	private Animation  showAnim, hideAnim;
	SharedPreferencesUtil spu;
	private boolean isShowAlarm;
	private int audioIndex = 0;
	/**
	 * Display names indexed by audio_index: 0 is the system ringtone and 1 to 3 match
	 * AlarmActivity's audioRes songs in order, so the row text and the played sound agree.
	 */
	private String [] audioStr = new String[]{"系统铃声", "后会有期","童话","天空之城"};
	/**
	 * Request code for the system ringtone picker, checked in onActivityResult.
	 */
	protected static final int RINGTONE_NOTIFICATION = 0;
	/**
	 * 24-hour hour:minute pattern used for the time row, both at startup and after a new time is
	 * confirmed.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remender);
		initTitlebar();
		spu = MeiyunApplication.getSharedPreferencesUtil();
		isShowAlarm = spu.getValue("is_show_alarm", false);
		audioIndex = spu.getValue("audio_index", 0);
		int alarmHour = spu.getValue("alarm_hour", 0);
		int alarmMinute= spu.getValue("alarm_minute", 0);
		
		MySlipSwitch slipSwitch = (MySlipSwitch)findViewById(R.id.switch_btn);
		slipSwitch.setSwitchState(isShowAlarm);
		slipSwitch.setImageResource(R.drawable.switch_background_open,
				R.drawable.switch_background_close, R.drawable.switch_button);
		// The listener only toggles the container and the is_show_alarm flag; it does not touch
		// the AlarmManager alarm. parentView is assigned below, and the listener only reads it
		// when the user switches, after onCreate has set it.
		slipSwitch.setOnSwitchListener(new OnSwitchListener() {

			@Override
			public void onSwitched(boolean isSwitchOn) {
				if(isSwitchOn){
					parentView.setVisibility(View.VISIBLE);
					isShowAlarm = true;
					MeiyunApplication.getSharedPreferencesUtil()
						.setValue("is_show_alarm", true);
				}else{
					parentView.setVisibility(View.GONE);
					isShowAlarm = false;
					spu.setValue("is_show_alarm", false);
				}
			}
		});
		parentView = (LinearLayout) findViewById(R.id.ll_set_alarm_parent);
		parentView.setVisibility(isShowAlarm ? View.VISIBLE : View.GONE );
		// Only hour and minute of today's calendar are replaced, since only they are formatted;
		// with nothing saved the row shows 00:00.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, alarmHour);
		c.set(Calendar.MINUTE, alarmMinute);
		String title = getString(R.string.mine_sub_title_alarm_time);  //提醒时间
		String value = sdf.format(c.getTime());
		// Id 0 marks the time row; initItemView opens the time picker for it and the sound list
		// for any other id.
		InfoMenuItem timeItem = new InfoMenuItem(0, title, value);
		View itemView = initItemView(timeItem);
		parentView.addView(itemView);
		
		String soundTitle = getString(R.string.mine_sub_title_alarm_sound);
		// audio_index holds the value the sound dialog saved, from 0 to 3.
		String soundName = audioStr[audioIndex];
		InfoMenuItem soundItem = new InfoMenuItem(1, soundTitle, soundName);
		itemView = initItemView(soundItem);
		parentView.addView(itemView);
	}
	/**
	 * Inflates one row, fills its label and value, and binds a click handler; tvTipsCount is
	 * handed to the dialogs so the row's value text updates in place after a choice.
	 */
	private View initItemView(final InfoMenuItem data){
		LayoutInflater inflater = this.getLayoutInflater();
		View convertView = inflater.inflate(R.layout.remender_list_item, null);
		TextView tvTipsName = (TextView) convertView.findViewById(R.id.tv_item_sign);
		final TextView tvTipsCount = (TextView) convertView.findViewById(R.id.tv_tips_text);
		tvTipsName.setText(data.title);
		tvTipsCount.setText(data.value);
		convertView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(data.id == 0){
					showTimeAlert(data.title, data.id, tvTipsCount);
				}else{
					// The list uses audioStr, the same names as the row value, so the saved index
					// and the displayed name stay in step.
					Dialog dialog = createDialog(AlarmRemenderActivity.this, audioStr , tvTipsCount, 0);
					dialog.show();
				}
			}
		});
		return convertView;
	}
	/**
	 * Holder for one settings row: id picks the click action, title is the label and value the
	 * text shown on the right.
	 */
	public class InfoMenuItem{
		public InfoMenuItem(int i, String t, String v){
			id = i;
			title = t;
			value = v;
		}
		public int id;
		public String title;
		public String value;
		public String imageUrl;
	}
	
	private void startShowSharePanel(){
		sharePanel.setVisibility(View.VISIBLE);
		rlCover.setVisibility(View.VISIBLE);
		sharePanel.setAnimation(showAnim);
		sharePanel.startAnimation(showAnim);
	}
	private void startHideSharePanel(){
		sharePanel.setVisibility(View.GONE);
		rlCover.setVisibility(View.GONE);
		sharePanel.setAnimation(hideAnim);
		sharePanel.startAnimation(hideAnim);
	}
	private void initTitlebar() {
		TextView section = (TextView) findViewById(R.id.tv_title_text);
		section.setText(R.string.mine_sub_title_remember);
		View back = findViewById(R.id.iv_back_btn);
		back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles the result of the ringtone picker started from the sound dialog; a picked URI
		// becomes the device's default alarm sound. Any exception in this block, including from a
		// null data intent, is caught and printed.
		if (requestCode == RINGTONE_NOTIFICATION) {
			try{
				Uri uri = (Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				if (uri != null) {
					// 设为系统默认闹钟铃声
					RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM, uri);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The wheel starts at the current time, not the saved one. calendar holds that current time
	 * and is reused on confirm as the base for the first trigger.
	 */
	private void showTimeAlert(final String title, final int pos,final TextView showView){
		LayoutInflater inflater = LayoutInflater.from(this);
		final View timepickerview = inflater.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		final WheelMain wheelMain = new WheelMain(timepickerview, true);
		wheelMain.screenheight = screenInfo.getHeight();
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		final int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
		final int currentMinute =  calendar.get(Calendar.MINUTE);
		wheelMain.initTimePicker(currentHour, currentMinute);  //默认为当前时间
		MyAlertDialog dialog = new MyAlertDialog(this).builder().setTitle(title).setView(timepickerview);
		dialog.setPositiveButton(getString(R.string.first_set_period_commit),
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The picker text is parsed by taking its second space-separated token and
					// splitting that on ':' into hour and minute.
					String str = wheelMain.getTime();
					String hourmin[] = str.split(" ");   //字符串格式转换
					String time[] = hourmin[1].split(":");
					int hour = Integer.valueOf(time[0]);
					int min  = Integer.valueOf(time[1]);
					spu.setValue("alarm_hour", hour);
					spu.setValue("alarm_minute", min);
					MyLog.i("Alarm hour = " + hour  +"minute = " + min);
					// A time already passed today moves the first trigger to tomorrow. Example: at
					// 21:30, choosing 08:00 gives 08:00 tomorrow, while 21:30 or 22:00 stay today,
					// since equal hour and minute are not moved. Seconds and milliseconds keep the
					// current time's values.
					if(currentHour > hour){
						calendar.add(Calendar.DATE, 1);
					}else if(currentHour == hour && currentMinute > min){
						calendar.add(Calendar.DATE, 1);
					}
					calendar.set(Calendar.HOUR_OF_DAY, hour);
					calendar.set(Calendar.MINUTE, min);
					showView.setText(sdf.format(calendar.getTime()));
					// Request code 0 matches the previous daily alarm, so a new time replaces it. The
					// snooze in AlarmActivity uses request code 1 and stays apart. The alarm set here
					// repeats every day.
					PendingIntent sender = PendingIntent.getBroadcast(AlarmRemenderActivity.this,
							0, new Intent("com.quateren.smartmami.alarm_everyday"),
							Intent.FLAG_ACTIVITY_NEW_TASK);
					// 获取AlarmManager系统服务
					AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
					am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);
					MyLog.i("Alarm hour = " + DateCommonUtils.getDateString(calendar.getTime()));
				}
		});
		dialog.show();
	}
	/**
	 * Builds a single-choice list with nothing checked at first. Each tap previews the sound,
	 * writes its name to the row and saves which as audio_index at once, so both the OK button and
	 * cancelling keep the choice and only stop playback.
	 */
	private Dialog createDialog(Context context, final CharSequence[] str, final View itemView, int currentIndex){ 
		Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(str, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 播放铃声，方便用户进行选择
						if(which == 1){
							SoundManager.getInstance().playSound(R.raw.see_you_again, 3);
						}else if(which == 2){
							SoundManager.getInstance().playSound(R.raw.tonghua, 3);
						}else if (which == 3){
							SoundManager.getInstance().playSound(R.raw.tiankongzhicheng, 3);
						}else{
							SoundManager.getInstance().stopSound();
							Intent alarmIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
							alarmIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,RingtoneManager.TYPE_ALARM);
							alarmIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "设置闹钟铃声");
							startActivityForResult(alarmIntent, RINGTONE_NOTIFICATION);
						}
						((TextView)itemView).setText(str[which]);
						spu.setValue("audio_index", which); 
					}
		
				});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				SoundManager.getInstance().stopSound();
			}
			
		});
		builder.setOnCancelListener(new OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				SoundManager.getInstance().stopSound();
			}
		});
		return builder.create();
	}
	
	/**
	 * Finds media rows whose file path equals filePath, marks them as alarm and music, and sets
	 * the content URI of the first row, sorted by _id, as the default alarm sound. That URI is
	 * built from the value in the cursor's first column. Nothing changes when no row matches.
	 */
	public void setRington(String filePath, String title) {
		// 转化为uri，从Sd卡中生成铃音
		ContentValues cv = new ContentValues();
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		ContentResolver resolver = getContentResolver();
		Cursor cursor = resolver.query(uri, null, MediaStore.MediaColumns.DATA+"=?", 
				new String[] { filePath }, "_id");
		if(cursor.moveToFirst()){
			String id = cursor.getString(0);
			cv.put(MediaStore.Audio.Media.IS_ALARM, true);
			cv.put(MediaStore.Audio.Media.IS_MUSIC, true);
			// 更新数据库
			getContentResolver().update(uri, cv, MediaStore.MediaColumns.DATA+"=?", new String[]{filePath});
			Uri ringUri = ContentUris.withAppendedId(uri, Long.valueOf(id));
			// 选择为闹钟铃音
			RingtoneManager.setActualDefaultRingtoneUri(AlarmRemenderActivity.this,
					RingtoneManager.TYPE_ALARM, ringUri);
		}
		// The cursor is closed whether or not a row matched.
		cursor.close();
	}
}
