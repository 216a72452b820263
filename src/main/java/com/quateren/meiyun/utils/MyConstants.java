/*
 * String constants for broadcast actions and SharedPreferences key names, app-mode ids, and
 * numeric limits for temperature and saliva input. Keys in SharedConfigKey are passed to the
 * application's shared-preferences helper; for example, CommonUtils reads CONFIG_AUDIO_INDEX and
 * PushBroadcastReceiver reads CONFIG_IS_SHOW_ALARM.
 */
package com.quateren.meiyun.utils;

public class MyConstants {
	// 监听本地关闭mainactivity的广播
	public static final String FINISH_MAIN_ACTIVITY = "com.quateren.smartmami.finsh.main.activity";
	public static final String FINISH_BIND_DEVICE_ACTIVITY = "com.quateren.smartmami.finsh.binddevice.activity";

	// 保存绑定的蓝牙设备地址
	public static final String BLUETOOTH_BIND_FROM = "bluetooth_device_address_bind_from";

	/**
	 * Preference key names; renaming a value here makes previously saved settings unreadable under
	 * the new key.
	 */
	public static final class SharedConfigKey {
		/* 是否重置密码 */
		public static final String CONFIG_IS_RESET_PWD = "isResetPwd";
		
		/* 设置的用户状态*/
		public static final String CONFIG_APP_STATE = "app_state";
		
		// 首次登录
		public static final String CONFIG_FIRST_SHOW_LOGIN = "first_show_login";
		// 第一次设置经期相关参数
		public static final String CONFIG_FIRST_SET_MENSTRUAL = "first_set_menstrual";
		// 初始化一次性数据库更新
		public static final String CONFIG_UPDATE_DB = "need_update_db";

		/* 设置登陆返回的密钥 */
		public static final String CONFIG_USER_TOKEN = "user_token";
		/* 设置登陆返回的用户id */
		public static final String CONFIG_USER_ID = "user_id";

		/**
		 * Read with a default of 0 by CommonUtils.createNotification; only index 0 adds the
		 * default notification sound.
		 */
		public static final String CONFIG_AUDIO_INDEX = "audio_index";

		/**
		 * Read with a default of false by PushBroadcastReceiver, so the alarm screen opens only
		 * after this flag has been saved as true.
		 */
		public static final String CONFIG_IS_SHOW_ALARM = "is_show_alarm";

		/**
		 * 经期天数
		 */
		public static final String CONFIG_USER_MENTRUATION_DAYS = "mentruation_days";

		/**
		 * 经期间隔
		 */
		public static final String CONFIG_USER_MENTRUATION_INTERVAL_DAY = "mentruation_interval_day";

		/**
		 * 经期起始日期
		 */
		public static final String CONFIG_USER_MENTRUATION_START_DAY = "mentruation_start_day";

		/**
		 * 记录最近手动设置的经期起始日期
		 */
		public static final String CONFIG_USER_SET_START_DAY = "user_set_start_day";

		/**
		 * 记录最近手动设置的经期结束日期
		 */
		public static final String CONFIG_USER_SET_END_DAY = "user_set_end_day";

		/**
		 * 行为习惯 测量pin
		 */
		public static final String CONFIG_USER_DRAW_PWD = "user_draw_pwd";

		/**
		 * 行为习惯 是否开启测量pin
		 */
		public static final String CONFIG_OPEN_DRAWPWD = "open_draw_pwd";

		/**
		 * 闹钟-小时
		 */
		public static final String CONFIG_ALARM_HOUR = "alarm_hour";

		/**
		 * 闹钟-分钟
		 */
		public static final String CONFIG_ALARM_MINUTE = "alarm_minute";
		
		/**
		 * 蓝牙设备地址
		 */
		public static final String BLUETOOTH_DEVICE_ADDRESS = "bluetooth_device_address";
		
		//上传版本
		public static final String CONFIG_UPLOAD_VERSION = "upload_version";
	}

	public static final int APP_MEIYUN = 0;
	public static final int APP_YUEJING = 1;

	/**
	 * Unlike the other constants, these two are not final. They start as APP_MEIYUN and
	 * APP_YUEJING respectively and can be reassigned at runtime.
	 */
	public static int state_pregnancy = APP_MEIYUN;
	public static int state_contraception = APP_YUEJING;

	public static final float LOW_BBT = 36.42f;
	public static final float HIGH_BBT = 36.72f;
	public static final float BBT_GROWTH = 0.5f;
	public static final int FORECAST_DAY = 100;
	public static final int NOMAL_CYCLE = 28;
	public static final int INPUT_NUMBER = 100;
	/**
	 * Input bounds are whole numbers: temperature 34..44 and saliva resistance 0..500.
	 * TemperlatureLineActivity uses its own display clamps (35.5..40 and 25..249) rather than
	 * these constants.
	 */
	public static final int MIN_BBT = 34; // 体温最小值
	public static final int MAX_BBT = 44; // 体温最大值
	public static final int MIN_SALIVARES = 0; // 唾液电阻最小值
	public static final int MAX_SALIVARES = 500; // 唾液电阻最大值

}
