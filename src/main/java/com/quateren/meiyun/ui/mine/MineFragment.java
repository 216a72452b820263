/*
 * Shows the account screen: a header with the user's avatar and nickname, a hidden "my state" row,
 * and a list of menu entries that each open another screen. onCreateView inflates and caches the
 * root view once, onActivityCreated wires the header and the list, and onResume refreshes the
 * header and the state text each time the fragment comes back. Login status is read from the user
 * bean held by GlobalManager. Entries that need an account send a logged-out user to the password
 * login screen instead. updateUserInfo relies on onActivityCreated having assigned the header
 * views first.
 */
package com.quateren.meiyun.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quateren.meiyun.chat.BluetoothChat;
import com.quateren.meiyun.engine.model.UserInfoBean;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.ui.BaseFragment;
import com.quateren.meiyun.ui.login.LoginWithPwdActivity;
import com.quateren.meiyun.utils.BitmapUtil;
import com.quateren.meiyun.utils.MyLog;
import com.quateren.meiyun.utils.SharedPreferencesUtil;
import com.quateren.smartmami.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class MineFragment extends BaseFragment {

	private static final String tag = MineFragment.class.getSimpleName();

	/**
	 * One menu row: id selects the action in the click handler, while title and iconRes feed the
	 * adapter.
	 */
	public class MineMenuItem {
		public int id;
		public String title;
		public int iconRes;

		public MineMenuItem(int id, String title, int iconRes) {
			this.id = id;
			this.title = title;
			this.iconRes = iconRes;
		}
	}

	/**
	 * Builds ten entries with ids 0 to 9 but returns five, in display order favorites, remember,
	 * rate, question, setting. Clicks dispatch on id, not position, so reordering this list moves
	 * rows without changing what they open.
	 */
	private List<MineMenuItem> initMenuData(Context context) {
		List<MineMenuItem> datas = new ArrayList<MineMenuItem>();
		String gestureTitle = context.getString(R.string.mine_sub_title_gesture);
		MineMenuItem gesture = new MineMenuItem(0, gestureTitle, R.drawable.meiyun_mine_code);
		String rememberTitle = context.getString(R.string.mine_sub_title_remember);
		MineMenuItem remember = new MineMenuItem(1, rememberTitle, R.drawable.meiyun_mine_edit);
		String termsTitle = context.getString(R.string.mine_sub_title_terms_of_use);
		MineMenuItem terms = new MineMenuItem(2, termsTitle, R.drawable.meiyun_mine_clause);
		String aboutTitle = context.getString(R.string.mine_sub_title_about_us);
		MineMenuItem about = new MineMenuItem(3, aboutTitle, R.drawable.meiyun_mine_about);
		String questionTitle = context.getString(R.string.mine_sub_title_question);
		MineMenuItem question = new MineMenuItem(4, questionTitle, R.drawable.meiyun_mine_faq);
		String rateTitle = context.getString(R.string.mine_sub_title_rate_app);
		MineMenuItem rate = new MineMenuItem(5, rateTitle, R.drawable.meiyun_mine_rate_start);
		String favoritesTitle = context.getString(R.string.mine_item_my_favorites);
		MineMenuItem favorites = new MineMenuItem(6, favoritesTitle, R.drawable.meiyun_mine_like);
		String settingTitle = context.getString(R.string.mine_item_setting);
		MineMenuItem setting = new MineMenuItem(7, settingTitle, R.drawable.icon_setting);
		String invitedTitle = context.getString(R.string.mine_item_invited_friend);
		MineMenuItem invited = new MineMenuItem(8, invitedTitle, R.drawable.meiyun_mine_like);
		String coinsTitle = context.getString(R.string.mine_item_my_coins);
		MineMenuItem mycoins = new MineMenuItem(9, coinsTitle, R.drawable.meiyun_mine_edit);
		// Only some of the items are shown in the list
		datas.add(favorites);
		datas.add(remember);
		datas.add(rate);
		datas.add(question);
		datas.add(setting);

		return datas;
	}

	protected TextView titleView;
	private View view;
	ImageView headerView;
	TextView nameView;

	TextView statusView;

	/**
	 * Shared by the avatar and the name: a logged-in user opens the profile screen, otherwise the
	 * login screen opens.
	 */
	private View.OnClickListener userClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			if (GlobalManager.getManager().getUserInfoBean() != null) {
				Intent intent = new Intent(getActivity(), UserInfoActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				getActivity().startActivity(intent);
			} else {
				enterLoginUI();
			}
		}
	};
	private SharedPreferencesUtil sp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The cached view may still be attached to the container from an earlier view creation. A
		// view can have only one parent, so it is detached before being returned again.
		if (view != null) {
			if (null != view.getParent()) {
				((ViewGroup) view.getParent()).removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.fragment_mine, null);
			LinearLayout ll_parent = (LinearLayout) view.findViewById(R.id.ll_mine_parent);

			// sp is created only on first inflation, alongside the cached view; onResume reads it,
			// so it depends on onCreateView having run at least once.
			sp = new SharedPreferencesUtil(getActivity());
			LayoutInflater mInflater = LayoutInflater.from(getActivity());
			// The state row is inflated on its own and appended to ll_parent; statusView keeps a
			// reference to it so onResume can set its text.
			View converView = mInflater.inflate(R.layout.mine_list_item, null);
			TextView subNameView = (TextView) converView.findViewById(R.id.tv_item_sign);
			ImageView iconView = (ImageView) converView.findViewById(R.id.iv_list_icon);
			iconView.setImageResource(R.drawable.meiyun_mine_state);
			subNameView.setText(R.string.mine_sub_title_mystate);

			statusView = (TextView) converView.findViewById(R.id.tv_item_status);
			converView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(), ChangeStateActivity.class);
					intent.putExtra("from", "setting");
					startActivity(intent);
				}
			});

			ll_parent.addView(converView);
			// The whole parent, state row included, is hidden; its text is still refreshed in
			// onResume.
			ll_parent.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A fresh menu list and adapter are built each time the activity is created. The click
		// listener closes over this same list, so positions map to the items the adapter shows.
		final List<MineMenuItem> menuItems = initMenuData(getActivity());
		final MineAdapter adapter = new MineAdapter(getActivity(), menuItems);

		headerView = (ImageView) view.findViewById(R.id.iv_user_head_icon);
		nameView = (TextView) view.findViewById(R.id.tv_meiyu_name);

		headerView.setOnClickListener(userClickListener);
		nameView.setOnClickListener(userClickListener);
		// Placeholder text first; updateUserInfo replaces it when a user is logged in.
		nameView.setText(R.string.click_to_login);
		updateUserInfo();

		ListView lv = (ListView) view.findViewById(R.id.lv_content_list);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				// Position is translated to the item's id, for example tapping position 2 yields
				// the rate entry, id 5.
				int id = menuItems.get(position).id;
				if (id == 0) {

					if (GlobalManager.getManager().getUserInfoBean() != null) {
						Intent codeintent = new Intent(getActivity(), PasswordMgrActivity.class);
						codeintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						getActivity().startActivity(codeintent);
					} else {
						enterLoginUI();
					}
				} else if (id == 1) {
					Intent alarmIntent = new Intent(getActivity(), AlarmRemenderActivity.class);
					alarmIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					getActivity().startActivity(alarmIntent);
				} else if (id == 2) {
					Intent intent = new Intent(getActivity(), CopyRightActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					getActivity().startActivity(intent);
				} else if (id == 3) {
					// In debug builds this entry opens the Bluetooth chat screen instead of the
					// about page.
					if (MyLog.isDebuging()) {
						startActivity(new Intent(getActivity(), BluetoothChat.class));
					} else {
						Intent intent = new Intent(getActivity(), AboutUsActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						getActivity().startActivity(intent);
					}
				} else if (id == 4) {
					if (GlobalManager.getManager().getUserInfoBean() != null) {
						Intent questionintent = new Intent(getActivity(), AnswerQuestionActivity.class);
						questionintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						getActivity().startActivity(questionintent);

					} else {
						enterLoginUI();
					}
				} else if (id == 5) {
					// Try the market app, then the web store page, then sharing the link
					try {
						Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
						Intent marketIntent = new Intent("android.intent.action.VIEW", uri);
						// startActivity throws when no app handles the market scheme, and that
						// exception is what moves control to the catch block.
						marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(marketIntent);

					} catch (Exception e) {
						MyLog.i("没有找到android市场，");
						e.printStackTrace();

						// The fallback web page address is built from the same package name and is
						// also reused as the shared text below.
						String appDownloadUrl = "http://sj.qq.com/myapp/detail.htm?apkName="
								+ getActivity().getPackageName();
						try {
							Intent downloadIntent = new Intent(Intent.ACTION_VIEW);
							downloadIntent.setData(Uri.parse(appDownloadUrl));
							startActivity(downloadIntent);
						} catch (Exception e1) {
							e1.printStackTrace();

							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_SEND);
							intent.setType("text/*");
							intent.putExtra(Intent.EXTRA_TEXT, "美孕给你好孕，推荐备孕神器：" + appDownloadUrl);
							startActivity(intent);
						}
					}
				} else if (id == 6) {
					if (GlobalManager.getManager().getUserInfoBean() != null) {
						Intent favoritesintent = new Intent(getActivity(), FavoritesActivity.class);
						favoritesintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						getActivity().startActivity(favoritesintent);

					} else {
						enterLoginUI();
					}
				} else if (id == 7) {
					Intent setting = new Intent(getActivity(), SettingActivity.class);
					setting.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					getActivity().startActivity(setting);

				}
			}
		});
	}

	/**
	 * Reads the logged-in user and fills the header; it calls getView(), so it must run after
	 * onCreateView has returned.
	 */
	private void updateUserInfo() {
		final UserInfoBean user = GlobalManager.getManager().getUserInfoBean();
		View iv_edit = getView().findViewById(R.id.iv_edit);
		if (user != null) {
			iv_edit.setVisibility(View.VISIBLE);
			String username = user.getNickname();
			// An empty nickname or the literal text null is shown as a fixed fallback name.
			if (TextUtils.isEmpty(username) || username.equals("null")) {
				username = "我";
			}
			nameView.setText(username);

			String picUrl = user.getAvatar();
			// The avatar loads asynchronously and is cropped to a circle on completion. With no
			// avatar URL the header keeps whatever image it already shows.
			if (!TextUtils.isEmpty(picUrl)) {
				ImageLoader.getInstance().displayImage(picUrl, headerView, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						((ImageView) view).setImageBitmap(BitmapUtil.getCircleBitmap(loadedImage));
					}
				});
			}
		} else {
			iv_edit.setVisibility(View.GONE);

			// Logged out: the header is reset to the login prompt and default avatar, undoing a
			// previous user's details.
			nameView.setText(R.string.click_to_login);
			headerView.setImageResource(R.drawable.meiyun_profile_avatar);
		}

	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		updateUserInfo();
		// A missing app_state defaults to 0, which shows the first state string; any other value
		// shows the second.
		if (sp.getValue("app_state", 0) == 0)
			statusView.setText(R.string.state_beiyun);
		else
			statusView.setText(R.string.state_biyun);

	}

	private static int state_pregnancy = 0;
	private static int state_contraception = 1;

	/**
	 * Opens the password login screen; every entry that requires an account routes here when the
	 * user bean is null.
	 */
	private void enterLoginUI() {
		Intent intent = new Intent(getActivity(), LoginWithPwdActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

}
