/*
 * Shows and edits the signed-in user's profile: avatar, nickname, birthday, phone, menstrual start
 * date, menstrual duration and cycle length. onCreate reads the user from GlobalManager, builds
 * six rows with makeUserData, and routes row taps by position either to another activity or to a
 * picker dialog. The picker dialogs change the same user object in place, store some values in
 * shared preferences, and send the user with modifyUserInfo. Picked or captured images come back
 * through onActivityResult, are turned into a file by uploadHeader, uploaded, and then shown as a
 * circle. A GlobalManager observer, added in onCreate and removed in onDestroy, rebuilds the rows
 * whenever user info changes.
 */
package com.quateren.meiyun.ui.mine;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quateren.meiyun.MeiyunApplication;
import com.quateren.meiyun.engine.api.IRequestClient;
import com.quateren.meiyun.engine.model.UserInfoBean;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.ui.BaseActivity;
import com.quateren.meiyun.utils.BitmapUtil;
import com.quateren.meiyun.utils.DateCommonUtils;
import com.quateren.meiyun.utils.MyLog;
import com.quateren.meiyun.utils.ScreenInfo;
import com.quateren.meiyun.utils.SharedPreferencesUtil;
import com.quateren.meiyun.view.MyAlertDialog;
import com.quateren.meiyun.view.WheelMain;
import com.quateren.meiyun.view.pickerview.NumericWheelAdapter;
import com.quateren.meiyun.view.pickerview.WheelView;
import com.quateren.smartmami.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UserInfoActivity extends BaseActivity {

	/**
	 * Stays null when no user was found in onCreate, because the list is only set up on that
	 * branch.
	 */
	private UserItemAdapter adapter;
	/**
	 * Shared progress dialog. It is shown during the avatar upload and the date update, and
	 * dismissed in both the success and the failure callbacks.
	 */
	private ProgressDialog pd;
	/**
	 * Avatar view. It is filled in onCreate and filled again after a successful upload.
	 */
	ImageView setHeaderView;
	private GlobalManager.UserInfoChangedObserver observer = new GlobalManager.UserInfoChangedObserver() {

		@Override
		public void onUserInfoChanged() {
			// Rebuilds every row from the user reference taken in onCreate, then lets the adapter
			// refresh the list.
			adapter.setData(makeUserData(UserInfoActivity.this, user));
		}
	};


	/**
	 * Row titles by index. makeUserData uses indexes 0 to 5 for the rows, and the click handler
	 * reuses 3 to 5 as dialog titles.
	 */
	private String[] itemStr = { "昵称", "生日", "手机号码", "月经开始时间","月经持续时长",
	"月经周期" };
	/**
	 * One reference taken in onCreate. The dialogs edit this object directly before sending it to
	 * the server.
	 */
	UserInfoBean user = null;
	
	/**
	 * Wheel bounds. The max values are exclusive, so the cycle wheel offers 15 to 60 and the
	 * duration wheel offers 3 to 15.
	 */
	private int maxNumber = 61, minNumber = 15;
	private int max_interval = 16, min_interval = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		initTitlebar();

		// Built once here and reused. Tapping outside cannot dismiss it, so only the request
		// callbacks close it.
		pd = new ProgressDialog(UserInfoActivity.this);
		pd.setMessage("loading ...");
		pd.setCanceledOnTouchOutside(false);
		setHeaderView = (ImageView) findViewById(R.id.iv_set_user_header);

		View setView = findViewById(R.id.rl_set_avatar);
		setView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BitmapUtil.createPickerImageDialog(UserInfoActivity.this);
			}
		});

		ListView listView = (ListView) findViewById(R.id.lv_content_list);

		// Without a user, the activity goes to the login page and finishes instead of building the
		// list.
		user = GlobalManager.getManager().getUserInfoBean();
		if (user != null) {
			ImageLoader.getInstance().displayImage(user.getAvatar(),
					setHeaderView, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							((ImageView) view).setImageBitmap(BitmapUtil.getCircleBitmap(loadedImage));
						}
					});
			List<InfoMenuItem> datas = makeUserData(UserInfoActivity.this, user);
			adapter = new UserItemAdapter(UserInfoActivity.this, datas);
			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
										final int position, long arg3) {
					// The row's value view is passed to the dialogs so they can write the chosen
					// value straight into the row.
					final TextView valueView = (TextView) view.findViewById(R.id.tv_item_sub_name);
					// These positions must follow the item order built in makeUserData. The ids 0
					// to 5 there equal list positions.
					if (position == 0) {// 修改昵称
						Intent intent = new Intent(UserInfoActivity.this,
								NickNameEditActivty.class);
						startActivity(intent);
					} else if (position == 1) {// 修改生日
						showTimeAlert("我的生日",0, valueView);
					} else if (position == 2) {// 修改手机号码
						// A phone value that is empty or the literal text "null" counts as not
						// bound and offers the binding screen. A bound number makes this tap do
						// nothing.
						if(TextUtils.isEmpty(user.getPhone())||user.getPhone().equals("null")){
							new MyAlertDialog(UserInfoActivity.this)
							.builder()
							.setTitle(getString(R.string.alert_title))
							.setMsg("亲，您还未绑定手机号")
							.setPositiveButton(getString(R.string.goto_bind),
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent intent = new Intent(UserInfoActivity.this,BindPhoneActivity.class);
											startActivity(intent);
										}
									}).show();
						}
					} else if (position == 3) {// 修改月经开始时间

						showTimeAlert(itemStr[3],1, valueView);

					} else if (position == 4) {// 设置月经持续时长
						// The last argument picks the duration branch (1) of
						// setMentrualIntervalAlert. Row 5 passes 0 for the cycle branch.
						setMentrualIntervalAlert(itemStr[4], max_interval, min_interval, valueView, 1);
					} else if (position == 5) {// 设置月经周期
						setMentrualIntervalAlert(itemStr[5], maxNumber, minNumber, valueView, 0);
					}
				}
			});
		} else {
			startLoginPage();
			finish();
		}
		// 添加用户信息改变的监听器
		GlobalManager.getManager().addObserver(observer);
	}

	/* 退出方法 */
	private void createLogoutDialog() {
		// On a successful logout, the global user is cleared, two preference flags are set, and
		// the login page replaces this screen. On failure, only a toast is shown and the session
		// is kept.
		MyAlertDialog dialog = new MyAlertDialog(UserInfoActivity.this).builder()
				.setTitle("温馨提示").setMsg("确定要退出登录吗？").setNegativeButton("取消", null)
				.setPositiveButton("确定", new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						GlobalManager.getManager().getRequestClient()
								.logout(GlobalManager.getManager().getUserInfoBean(), new IRequestClient.RequestListener() {
                                    @Override
                                    public void onRequestSucceed(Object result) {
                                        GlobalManager.getManager().setUserInfoBean(null);

                                        MeiyunApplication.getSharedPreferencesUtil().setValue("first_show_login", true);
                                        MeiyunApplication.getSharedPreferencesUtil().setValue("open_draw_pwd", false);
                                        startLoginPage();
                                        finish();
                                    }

                                    @Override
                                    public void onRequestFailed(int errorNo, String strMsg) {
                                        MyLog.i("error code " + errorNo + ",strMg =" + strMsg);
                                        Toast.makeText(UserInfoActivity.this.getApplicationContext(), "登出失败！", Toast.LENGTH_SHORT).show();
                                    }
                                });
					}
				});
		dialog.show();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the manager does not keep calling into this
		// destroyed activity.
		GlobalManager.getManager().removeObserver(observer);
	}

	/**
	 * 生成用户数据
	 */
	private List<InfoMenuItem> makeUserData(Context context,UserInfoBean user) {

		// A null result is allowed, because UserItemAdapter.getCount treats a null list as zero
		// rows.
		if (user==null) {
			return null;
		}
		List<InfoMenuItem> datas = new ArrayList<InfoMenuItem>();
		String username = user.getNickname();
		String birthday= user.getBirthday();
		String phone= user.getPhone();// 手机号码
		String startTime= user.getStartMentrualTime();
		int period = user.getMentralPeriod();// 月经周期
		int days=user.getMentrualDays();// 月经持续时间（天）

		String nickTitle=itemStr[0];
		// The server value may be the literal text "null", so it is treated the same as empty and
		// replaced by a hint.
		if (TextUtils.isEmpty(username)||username.equals("null")) {
			username =getString(R.string.text_not_set_hint);
		}
		InfoMenuItem ime = new InfoMenuItem(0, nickTitle, username);
		datas.add(ime);

		String birthdayTitle=itemStr[1];
		if (TextUtils.isEmpty(birthday)||birthday.equals("null")) {
			birthday =getString(R.string.text_not_set_hint);
		}
		ime = new InfoMenuItem(1, birthdayTitle,birthday);
		datas.add(ime);

		String phoneTitle=itemStr[2];
		if (TextUtils.isEmpty(phone)||phone.equals("null")) {
			phone =getString(R.string.not_bind_device);
		}
		ime = new InfoMenuItem(2, phoneTitle,phone);
		datas.add(ime);

		// The start date falls back to the preference that showTimeAlert writes. If that
		// preference is also missing, the row shows an empty string.
		String defaultStartTime = MeiyunApplication.getSharedPreferencesUtil().getValue("mentruation_start_day","");
		String startTimeTitle=itemStr[3];
		if (TextUtils.isEmpty(startTime)||startTime.equals("null")) {
			startTime =defaultStartTime;
		}

		ime = new InfoMenuItem(3, startTimeTitle,startTime);
		datas.add(ime);

		int intervalDefault = MeiyunApplication.getSharedPreferencesUtil().getValue("mentruation_interval_day",0); // 默认月经周期

		int daysDefault = MeiyunApplication.getSharedPreferencesUtil().getValue("mentruation_days",0);//默认月经持续天数

		String daysTitle=itemStr[4];//月经持续天数标题
		// Zero means unset and falls back to the stored preference. For example, days = 0 with a
		// stored 5 shows "5天". If both are 0, the row shows "0天".
		String daysText = "" + (days!=0?days:daysDefault) + "天";	//月经持续天数内容
		ime = new InfoMenuItem(4, daysTitle,daysText);
		datas.add(ime);

		String periodTitle=itemStr[5];//月经周期标题
		String periodText = "" + (period!=0?period:intervalDefault) + "天";	//月经周期内容
		ime = new InfoMenuItem(5, periodTitle,periodText);
		datas.add(ime);

		return datas;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent, so later getIntent calls see the newest one rather than the
		// one that started the activity.
		setIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every request code depends on the shared BitmapUtil.imageUri, so nothing is handled
		// without it.
		if(BitmapUtil.imageUri==null){
			Toast.makeText(getApplicationContext(), "获取图片失败", Toast.LENGTH_LONG).show();
			return;
		}
		if(requestCode == 1) {
			if(resultCode !=  RESULT_OK){
				Toast.makeText(getApplicationContext(), "获取图片失败", Toast.LENGTH_LONG).show();
			}else if(data == null){
				Toast.makeText(getApplicationContext(), "获取图片失败", Toast.LENGTH_LONG).show();
			}else{
				Uri selectedImageUri = data.getData();
				// Some pickers return no data URI. In that case the shared imageUri is used.
				if (selectedImageUri == null) {
					selectedImageUri = BitmapUtil.imageUri;
				}
				uploadHeader(selectedImageUri);
			}
		}else if(requestCode ==2){
			if(resultCode !=  RESULT_OK){
				Toast.makeText(getApplicationContext(), "获取图片失败", Toast.LENGTH_LONG).show();
			}else{
				MyLog.i("camera=" + data);
				// If cropPhoto returns false, the captured image is uploaded without cropping. If
				// it returns true, the upload waits for a later result.
				boolean success = BitmapUtil.cropPhoto(this, BitmapUtil.imageUri, 1, 400);
				if (!success) {
					uploadHeader(BitmapUtil.imageUri);
				}
			}
		}else if(requestCode == 3){
			// Request code 3 uploads the shared imageUri without checking resultCode.
			uploadHeader(BitmapUtil.imageUri);
		}
	}
	
	private void uploadHeader(Uri selectedImageUri){
		if(selectedImageUri==null){
			Toast.makeText(GlobalManager.getManager().getContext(),"头像生成失败",Toast.LENGTH_LONG).show();
			return;
		}
		 final UserInfoBean user = GlobalManager.getManager().getUserInfoBean();
	        if(user == null){
                Toast.makeText(GlobalManager.getManager().getContext(), "您还没有登录账户！", Toast.LENGTH_LONG).show();
				return;
	        }
		File picture = null;
		// A "file" URI already holds a path. Any other scheme is resolved through the MediaStore
		// DATA column. The cursor is closed in finally even if the read throws.
		if(!selectedImageUri.getScheme().equals("file")){
			String[] filePathColumn = {MediaStore.Images.Media.DATA};
			Cursor cursor = null;
			try {
				cursor = getContentResolver().query(selectedImageUri,filePathColumn, null,null, null);
				if (cursor != null) {  
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String filePath = cursor.getString(columnIndex);
					picture = new File(filePath);
				}  
			}finally{
				if(cursor!=null){
					cursor.close();
				}
			}
		}else{
			picture = new File(selectedImageUri.getPath());
		}
		
		MyLog.i("photo path=" + selectedImageUri.getPath());
		
		// The dialog stays up until the upload callback dismisses it.
		pd.show();
		GlobalManager.getManager().getRequestClient().uploadUserAvatar(user, picture, new IRequestClient.RequestListener() {
			
			@Override
			public void onRequestSucceed(Object result) {
				Toast.makeText(GlobalManager.getManager().getContext(),"头像上传成功",Toast.LENGTH_LONG).show();
				if(pd != null)
					pd.dismiss();
				// Both caches are cleared so that displayImage fetches the avatar URL again
				// instead of showing the cached old image.
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().clearDiskCache();
				ImageLoader.getInstance().displayImage(user.getAvatar(),setHeaderView, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								((ImageView) view).setImageBitmap(BitmapUtil.getCircleBitmap(loadedImage));
							}
						});
			}
			
			@Override
			public void onRequestFailed(int errorNo, String strMsg) {
				Toast.makeText(GlobalManager.getManager().getContext(),"头像上传失败",Toast.LENGTH_LONG).show();
				if(pd != null)
					pd.dismiss();
			}
		});
	}
	/**
	 * 初始化标题
	 * 
	 */
	private void initTitlebar() {
		TextView titleTV = (TextView) findViewById(R.id.tv_title_text);
		titleTV.setText(R.string.mine_sub_title_user_info);

		View backView = findViewById(R.id.iv_back_btn);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 日期选择
	 * 
	 * @param title
	 * @param type
	 *            0:选择出生日期 1: 选择月经开始日期
	 * @param showView
	 */
	private void showTimeAlert(final String title, final int type,
			final TextView showView) {
		// The type parameter chooses the wheel's starting date and what the confirm button does.
		LayoutInflater inflater = LayoutInflater.from(this);
		final View timepickerview = inflater
				.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		final WheelMain wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		if (type == 0) {
			// For a birthday, the wheel starts 20 years before the current year. For example, a
			// current year of Y opens on Y-20, with today's month and day.
			year -= 20;
		}
		wheelMain.initDateTimePicker(year, month, day);
		final MyAlertDialog dialog = new MyAlertDialog(this).builder().setTitle(title)
				.setView(timepickerview).setCanceledOnTouchOutside(false);
		dialog.setPositiveButton(getString(R.string.first_set_period_commit),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (type == 0) {
							// For a birthday, only the user object changes; the row text is not
							// set here.
							user.setBirthday(wheelMain.getTime());
						} else {
							// Only today or an earlier day is accepted. Otherwise a warning is
							// shown and nothing is written to preferences or sent.
							int diffDays = DateCommonUtils.timeDifference(wheelMain.getTime(),DateCommonUtils.getTodayStr());
							if(diffDays < 0){
								Toast.makeText(getApplicationContext(), getString(R.string.warning_starttime_after_today), Toast.LENGTH_SHORT).show();
								return;
							}
							user.setStartMentrualTime(wheelMain.getTime());
				            SharedPreferencesUtil sp = MeiyunApplication.getSharedPreferencesUtil();
							sp.setValue("mentruation_start_day", wheelMain.getTime());
							// The start date is written to the user, to preferences and to the row
							// before the update is sent, so these stay changed even if the request
							// fails.
							showView.setText(wheelMain.getTime());
						}
						// Both types send the whole user. The progress dialog closes whether the
						// request succeeds or fails.
						pd.show();
						GlobalManager.getManager().getRequestClient()
						        .modifyUserInfo(user, new IRequestClient.RequestListener() {
							        @Override
							        public void onRequestSucceed(Object result) {
                                        MyLog.i("msg = " + result.toString());
                                        if (pd != null)
                                            pd.dismiss();
							        }
							        
							        @Override
							        public void onRequestFailed(int errorNo, String strMsg) {
                                        MyLog.i("strMsg = "+strMsg);
								        if (pd != null)
								        	pd.dismiss();
							        }
						        });
					}
				});
		dialog.show();
	}
	private void setMentrualIntervalAlert(String str, int max, int min, final TextView interval, final int type){
		// 从布局器中获取布局文件
		LayoutInflater flater = LayoutInflater.from(UserInfoActivity.this);
		View view = flater.inflate(R.layout.menstruation_dialog, null);
		 // 左边轮
		final WheelView leftWv = (WheelView) view.findViewById(R.id.leftWv);
		// The wheel shows min to max-1. For example, the cycle range 15 to 61 gives 46 entries,
		// with left[0] = 15 and left[45] = 60.
		int len = max - min;
		final Integer[] left = new Integer[len];
		for (int i = min; i < max; i++) {
			left[i - min] = i;
		}
        // The adapter range has to match the left array so that the wheel's current index can be
        // used to read that array.
        leftWv.setAdapter(new NumericWheelAdapter(min,max-1));
        leftWv.setCyclic(true);
        // The default positions are chosen so the wheel opens on 28 days for the cycle (28 - 15 =
        // index 13) and on 5 days for the duration (5 - 3 = index 2).
        leftWv.setCurrentItem(type==0?28-min:5-min);
        // This uses integer division. A screen height of 1920 gives 1920 / 100 = 19, then 19 * 3 =
        // 57.
        leftWv.TEXT_SIZE = MeiyunApplication.screenHeight/100*3;

        MyAlertDialog dialog = new MyAlertDialog(UserInfoActivity.this).builder().setTitle(str).setView(view).setCanceledOnTouchOutside(false);
		dialog.setPositiveButton(getString(R.string.first_set_period_commit),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						interval.setText(String.valueOf(left[leftWv.getCurrentItem()]) + getString(R.string.text_day));

						// The preference is written before the server update and whether or not a
						// user exists. makeUserData reads it back as the default.
						SharedPreferencesUtil sp = MeiyunApplication.getSharedPreferencesUtil();
						int value = left[leftWv.getCurrentItem()];
						if (type == 0) {
							sp.setValue("mentruation_interval_day", value);
						}
						else {
							sp.setValue("mentruation_days", value);
						}

						if (user != null) {
//							显示修改的数据
							if (type == 0) {
								user.setMentralPeriod(value);
							}
							else {
								user.setMentrualDays(value);
							}
//							与服务器交互数据修改
							GlobalManager.getManager().getRequestClient().modifyUserInfo(user, new IRequestClient.RequestListener() {
								@Override
								public void onRequestSucceed(Object result) {
									MyLog.i("msg = " + result.toString());

								}

								@Override
								public void onRequestFailed(int errorNo, String strMsg) {
									MyLog.i("strMsg = "+strMsg);
								}
							});
						}
					}
                });
		dialog.show();
	}
	/**
	 * A single row of the profile list. The id set in makeUserData equals the row's list position.
	 */
	public class InfoMenuItem {
		public int id;
		public String title;
		public String value;
		public String imageUrl;

		public InfoMenuItem(int id, String title, String value) {
			super();
			this.id = id;
			this.title = title;
			this.value = value;
		}

	}

	/**
	 * Adapter for the profile rows. It holds the list as given and swaps it in through setData.
	 */
	public class UserItemAdapter extends BaseAdapter {
		private List<InfoMenuItem> datas;
		private LayoutInflater inflater;

		public UserItemAdapter(Context context, List<InfoMenuItem> datas) {
			this.datas = datas;
			this.inflater = LayoutInflater.from(context);
		}

		public void setData(List<InfoMenuItem> datas) {
			this.datas = datas;
			notifyDataSetChanged();
		}

		public List<InfoMenuItem> getDatas() {
			return datas;
		}

		@Override
		public int getCount() {
			// A null list, as returned by makeUserData when there is no user, shows as an empty
			// list instead of failing.
			return (datas == null ? 0 : datas.size());
		}

		@Override
		public Object getItem(int location) {
			return datas.get(location);
		}

		@Override
		public long getItemId(int position) {
			// The position is used as the id, which matches the ids given in makeUserData.
			return position;
		}

		@Override
		public View getView(int location, View converView, ViewGroup parent) {
			if (converView == null) {
				// A recycled row is reused, and only its two texts are set again for the new
				// position.
				converView = inflater.inflate(R.layout.userinfo_list_item, null);
			}
			TextView subNameView = (TextView) converView
					.findViewById(R.id.tv_item_sign);
			TextView valueView = (TextView) converView
					.findViewById(R.id.tv_item_sub_name);

			InfoMenuItem data = datas.get(location);
			subNameView.setText(data.title);
			valueView.setText(data.value);

			return converView;
		}
	}

}
