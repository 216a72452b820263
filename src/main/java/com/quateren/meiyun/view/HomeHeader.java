/*
 * Builds the home screen header: a circular progress ring for today's pregnancy possibility, a
 * horizontal strip of day bars, a tip line and a device-binding entry. The constructor inflates
 * the layout and wires the click handlers. fillData then fills the strip and tip from one
 * prediction result, and updateView refreshes the mode label and binding entry from shared
 * preferences. A background thread animates today's percentage by posting messages to the handler,
 * which updates the ring on the thread that created this header.
 */
package com.quateren.meiyun.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norratix.smartMami.outPutData;
import com.quateren.meiyun.MeiyunApplication;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.ui.bluetoothdevice.SearchDeviceActivity;
import com.quateren.meiyun.utils.DateCommonUtils;
import com.quateren.meiyun.utils.PlistHandler;
import com.quateren.meiyun.utils.UIUtils;
import com.quateren.smartmami.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 主界面的HeaderView
 */
public class HomeHeader {

	private Context context;
	public TextView plainTextView;
	private TextView nameView;
	public CircleProgressBar progressView;
	private View headerView;
	// 显示一个月数据
	private LinearLayout dataView;

	private TextView status;

	
	/**
	 * Labels indexed by the day phase in fillData.
	 */
	private final static int[] stateStr = {
		R.string.period_mentrual,
		R.string.period_safe,
		R.string.period_easy,
		R.string.period_safe,
		R.string.period_ovulation,
	};

	public View bindView;// 绑定设备的view

	/**
	 * inflater must be set before initView runs, since initView inflates with it. context is
	 * assigned afterward; this works because initView reads context only inside click listeners
	 * that run later.
	 */
	public HomeHeader(LayoutInflater inflater) {
		this.inflater = inflater;
		headerView = initView();
		context = inflater.getContext();
	}

	public View getHeadView() {
		return headerView;
	}

	private LayoutInflater inflater;

	/**
	 * Expects the past arrays to hold at least 6 entries and the forecast arrays at least 30. The
	 * list holds 35 days in date order. First come five days from today-5 to today-1, read from
	 * past index 5 down to 1. Then come today and the next 29 days, read from forecast index 0 up
	 * to 29.
	 */
	public void fillData(outPutData data) {
		List<CylinderData> datas = new ArrayList<CylinderData>();

		Date today = new Date();
		for (int i = 5; i > 0; i--) {
			CylinderData cylinderData = new CylinderData(DateCommonUtils.getOneDate(-i,
					today), data.PastPregnantPossibility[i],
					data.PastDayPhase[i]);
			datas.add(cylinderData);
		}
		for (int i = 0; i < 30; i++) {
			CylinderData cylinderData = new CylinderData(DateCommonUtils.getOneDate(i,
					today), data.ForePregnantPossibility[i],
					data.DayPhase[i]);
			datas.add(cylinderData);
		}

		// Clearing first lets fillData be called again without piling up bars.
		dataView.removeAllViews();
		for (int i = 0; i < datas.size(); i++) {
			View view = inflater.inflate(R.layout.period_data_item, null);
			TextView textView = (TextView) view
					.findViewById(R.id.tv_month_text);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.iv_show_status);
			final CylinderData cylinder = datas.get(i);
			int res = R.drawable.tuoyuan_period;
			// Only the entry dated today gets the highlighted drawable, the label 今 and the
			// animated ring; the others show their day of month.
			if (DateCommonUtils.daysBetween(cylinder.monthDay, today) == 0) {
				textView.setText("今");
				res = R.drawable.tuoyuan_period_today;
				textView.setTextColor(Color.WHITE);
				// 显示今天的受孕可能性
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Counts from 0 up to at least 10 and ends on the possibility; with
						// possibility 40 it sends 0 to 40, with 0 it sends 0 to 10 and then 0, one
						// step every 20ms.
						int pregnantPossible = 11;
						if (cylinder.pregnantPossible > pregnantPossible) {
							pregnantPossible = cylinder.pregnantPossible;
						}
						for (int j = 0; j <= pregnantPossible; j++) {
							Message message = handler.obtainMessage(UPDATE_PROGRESS);
							message.arg1 = j < pregnantPossible ? j : cylinder.pregnantPossible;
							handler.sendMessage(message);
							try {
								Thread.sleep(20);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();
			} else {
				textView.setText(String.valueOf(cylinder.monthDay.getDate()));
			}
			 
			// Bar height adds the possibility, in dp, to a square base. With width 30px, density 2
			// and possibility 40, the bar is 30+80=110px tall.
			int layoutHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, cylinder.pregnantPossible,
					context.getResources().getDisplayMetrics());
			imageView.setImageResource(res);
			imageView
					.getLayoutParams().height = imageView
					.getLayoutParams().width + layoutHeight;
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Scales only vertically, from a quarter to full height, pivoting at the bar's
			// bottom-right corner. Each bar grows upward over 300ms and keeps its final size.
			ScaleAnimation animation = new ScaleAnimation(1f, 1f, 0.25f, 1f,
					Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF,
					1);
			animation.setDuration(300);
			animation.setFillAfter(true);
			imageView.setAnimation(animation);
			imageView.startAnimation(animation);

			dataView.addView(view);
		}

		// 将hs移动到初级位置
		hs.smoothScrollTo(0, 0);

		// Today's tip uses forecast phase 0. When tips are loaded, the phase is clamped to 0..3,
		// with values above 3 mapped to 2, and that number is both the tip key and the label
		// index.
		int todayState = data.DayPhase[0];
		// 显示tips
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日, ");
		PlistHandler physiologyListHandler = GlobalManager.getManager().getPlistLoader().getPhysiologyListHandler();
		String tips;
		if( null == physiologyListHandler ){
			tips = "美孕，越用越好孕！";
		}else{
			if( todayState > 3 ){
				todayState = 2;
			}
			if(todayState < 0){
				todayState = 0;
			}
			tips = physiologyListHandler.pickConfigStringRandomly(String.valueOf(todayState));
		}
		
		// The status line is rewritten only when the phase changes. A second call with the same
		// phase keeps the earlier date and tip, even though a new tip was picked.
		if(lastState != todayState){
			lastState = todayState;
			status.setText(sdf.format(today) + 
					context.getString(stateStr[todayState]) + tips);
		}
		
			
	}
	
	/**
	 * -1 matches no phase, so the first fillData with a phase of 0 or more writes the status line.
	 */
	private int lastState = -1;

	HorizontalScrollView hs = null;

	public void updateView() {
		// An app_state of 0, which is also the default, selects pregnancy mode and its label; any
		// other value selects the contraception label.
		boolean isPregnancy = false;
		if (MeiyunApplication.getSharedPreferencesUtil().getValue("app_state", 0) == 0) {
			isPregnancy = true;
		}
		plainTextView
				.setText(isPregnancy ? R.string.pregnant_prpbability : R.string.contraception_prpbability);
		String blueToothAddress = MeiyunApplication.getSharedPreferencesUtil().getValue(
				"bluetooth_device_address", "");
		// 未绑定设备时显示绑定入口
		boolean notBound = TextUtils.isEmpty(blueToothAddress);
		// The binding entry is shown only while no device address is stored.
		bindView.setVisibility(notBound ? View.VISIBLE : View.GONE);
	}

	/**
	 * 初始化并返回header的view
	 * 
	 * @return View 返回类型
	 */
	protected View initView() {
		View view = inflater.inflate(R.layout.home_list_header, null);

		bindView = view.findViewById(R.id.tv_bind_device); // 绑定
		plainTextView = (TextView) view.findViewById(R.id.tv_meiyu_name);

		// The left button callback does nothing; the right one starts SearchDeviceActivity.
		// Casting context to Activity requires the inflater to come from an Activity.
		bindView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIUtils.builderAlert((Activity) context,
						context.getString(R.string.bluetooth_alert_title),
						context.getString(R.string.bind_alert_content),
						context.getString(R.string.not_bind),
						context.getString(R.string.goto_bind),
						new UIUtils.AlertClickListener() {

							@Override
							public void onRightButtonClick() {
								context.startActivity(new Intent(context,
										SearchDeviceActivity.class));
							}

							@Override
							public void onLeftButtonClick() {
								return;
							}
						});
			}
		});
		hs = (HorizontalScrollView) view.findViewById(R.id.hs_scrollView);

		nameView = (TextView) view.findViewById(R.id.tv_meiyun_zhishu);
		progressView = (CircleProgressBar) view
				.findViewById(R.id.custom_progress_bar);
		// The ring and number start at zero until fillData's animation posts values.
		progressView.setProgressColor(Color.parseColor("#be2477"));
		progressView.setProgress(0.0f);
		nameView.setText("0");

		// 显示所有天的数据 点击后滑动到初始位置
		dataView = (LinearLayout) view.findViewById(R.id.ll_show_data_view);
		// Tapping the strip scrolls it back to its first bar, the oldest past day.
		dataView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hs.smoothScrollTo(0, 0);
			}
		});

		// 显示confidence 的tips
		status = (TextView) view.findViewById(R.id.tv_show_tips);
		// 点击显示弹窗提示
		progressView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

					// The mode is read at click time, so the dialog follows the current app_state.
					boolean isPregnancy = MeiyunApplication.getSharedPreferencesUtil()
							.getValue("app_state", 0) == 0;
					if (isPregnancy) {
						UIUtils.builderAlert((Activity) context,
								context.getString(R.string.meiyun_plain_title),
								context.getString(R.string.meiyun_plain_text),
								context.getString(R.string.meiyun_plain_btn),
								null, null);
					} else {
						UIUtils.builderAlert((Activity) context, context
								.getString(R.string.biyun_plain_title),
								context.getString(R.string.biyun_plain_text),
								context.getString(R.string.meiyun_plain_btn),
								null, null);
					}
					
				}
		});

		return view;
	}

	public class CylinderData {
		private Date monthDay;
		private int pregnantPossible;
		private int state;

		public CylinderData(Date monthDay, int pregnantPossible, int state) {
			super();
			this.monthDay = monthDay;
			this.pregnantPossible = pregnantPossible;
			this.state = state;
		}

	}

	// 更新进度
	protected static final int UPDATE_PROGRESS = 0;
	/**
	 * Created without a Looper argument, so it runs on the thread that built the header; the
	 * animation thread posts here instead of touching views directly. arg1 is shown as a
	 * percentage and set as the ring's progress.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int progress = msg.arg1;
			nameView.setText(progress + "%");
			progressView.setProgress(progress);
		}
	};

}
