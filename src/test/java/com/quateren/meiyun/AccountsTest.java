/*
 * Drives the account, profile and feedback screens under Robolectric against the BackendServer
 * started before each test. Verification codes are read straight from that server. Each test takes
 * a fresh number from newPhone and creates an account through register when its flow needs one. It
 * then clicks through the activity and checks shared preferences, GlobalManager's current user,
 * the next started activity, the latest dialog and the latest toast. call turns the client's
 * listener callbacks into a return value, so tests can also query the server directly, for example
 * by logging in with a changed password.
 */
package com.quateren.meiyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.quateren.meiyun.engine.api.IRequestClient;
import com.quateren.meiyun.engine.model.UserInfoBean;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.ui.MainActivity;
import com.quateren.meiyun.ui.login.FirstSetPeriodActivity;
import com.quateren.meiyun.ui.login.ForgotPwdActivity;
import com.quateren.meiyun.ui.login.LoginActivity;
import com.quateren.meiyun.ui.login.LoginWithPwdActivity;
import com.quateren.meiyun.ui.login.RegisterActivity;
import com.quateren.meiyun.ui.mine.AnswerQuestionActivity;
import com.quateren.meiyun.ui.mine.BindPhoneActivity;
import com.quateren.meiyun.ui.mine.ChangePwdActivity;
import com.quateren.meiyun.ui.mine.NickNameEditActivty;
import com.quateren.meiyun.ui.mine.SettingActivity;
import com.quateren.meiyun.ui.mine.UserInfoActivity;
import com.quateren.meiyun.utils.BitmapUtil;
import com.quateren.meiyun.utils.DateCommonUtils;
import com.quateren.meiyun.utils.SharedPreferencesUtil;
import com.quateren.meiyun.view.pickerview.WheelView;
import com.quateren.smartmami.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import server.BackendServer;

/** Jobs A2-A9, A25, A28: accounts, profile and feedback against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/**
	 * This counter is static and only ever incremented, so every test in a run draws a different
	 * phone number.
	 */
	private static int nextPhone = 0;
	private BackendServer server;
	private SharedPreferencesUtil prefs;

	@Before
	public void setUp() {
		// The returned server is kept so tests can read the codes it issued and the feedback it
		// received.
		server = Backend.start();
		prefs = MeiyunApplication.getSharedPreferencesUtil();
	}

	private static String newPhone() {
		// The result is 1380000 followed by the counter padded to four digits, so 0 gives
		// 13800000000; past 9999 the number grows by a digit.
		return String.format("1380000%04d", nextPhone++);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String dialogMessage() {
		// Reads whichever dialog opened last, so it must run after the click that shows the
		// expected dialog. String.valueOf turns a missing message into "null" rather than
		// throwing.
		return String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage());
	}

	private static void clickDialogButton(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
		// Idling the main looper runs the work the click posted, such as the dialog's button
		// listener.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Object call(java.util.function.Consumer<IRequestClient.RequestListener> request) {
		// The AtomicReference makes a value set by a callback on another thread visible to the
		// waiting test thread.
		final AtomicReference<Object> answer = new AtomicReference<Object>();
		request.accept(new IRequestClient.RequestListener() {
			@Override
			public void onRequestSucceed(Object response) {
				// A success is stored as the response, with null turned into an empty string, and
				// a failure as its Integer error code. Any answer is therefore non-null, and
				// callers tell the two apart by type, as the instanceof UserInfoBean checks do.
				answer.set(response == null ? "" : response);
			}

			@Override
			public void onRequestFailed(int errorCode, String erroMsg) {
				answer.set(errorCode);
			}
		});
		// The test goes on only once either callback has fired, so the returned value is never the
		// initial null.
		Backend.await(() -> answer.get() != null);
		return answer.get();
	}

	private static IRequestClient client() {
		return GlobalManager.getManager().getRequestClient();
	}

	/** Registers through the app's client, as RegisterActivity does, and returns the user. */
	private UserInfoBean register(String phone, String password) {
		// The code kind 0 is read back by lastCode under "0". The forgot-password and bind flows
		// use "1" and "2", and the SMS login uses "login".
		call(l -> client().fetchVerifyCode(phone, null, 0, 0, l));
		// signin receives the code the server last issued for this phone, so registration needs no
		// SMS.
		return (UserInfoBean) call(l -> client().signin(phone, server.lastCode(phone, "0"), password, l));
	}

	@Test
	public void registerWithPhoneCodeAndPassword() {
		String phone = newPhone();
		RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The invite-code row opens from its button and closes again through iv_hide before the
		// phone number is typed.
		screen.findViewById(R.id.tv_show_invite_code_btn).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_invite_code_input).getVisibility());
		screen.findViewById(R.id.iv_hide).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.ll_invite_code_input).getVisibility());

		type(screen, R.id.et_user_name, phone);
		screen.findViewById(R.id.iv_get_verify_code).performClick();
		Backend.await(() -> server.lastCode(phone, "0") != null && "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		type(screen, R.id.et_pwd, "secret1");
		// This picks a code that cannot match the real one: if the server issued 000000, the test
		// types 111111, and otherwise it types 000000.
		type(screen, R.id.et_password, "000000".equals(server.lastCode(phone, "0")) ? "111111" : "000000");
		screen.findViewById(R.id.tv_login_start_btn).performClick();
		// A wrong code brings up the registration-failure dialog and creates no session.
		Backend.await(() -> screen.getString(R.string.warning_for_register_fail).equals(dialogMessage()));

		type(screen, R.id.et_password, server.lastCode(phone, "0"));
		screen.findViewById(R.id.tv_login_start_btn).performClick();
		// A stored user_id marks a finished registration. The new account is then sent on to
		// FirstSetPeriodActivity.
		Backend.await(() -> !prefs.getValue("user_id", "").isEmpty());
		assertEquals(phone, GlobalManager.getManager().getUserInfoBean().getPhone());
		assertEquals(FirstSetPeriodActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logInWithPhoneAndPassword() {
		String phone = newPhone();
		String uid = register(phone, "secret1").getUserId();
		// Clearing the current user lets the later assertNull prove that a failed login set
		// nothing. Setting first_set_menstrual to false is what the successful login below relies
		// on to open MainActivity instead of period setup.
		GlobalManager.getManager().setUserInfoBean(null);
		prefs.setValue("first_set_menstrual", false);
		LoginWithPwdActivity screen = Robolectric.buildActivity(LoginWithPwdActivity.class).setup().get();
		type(screen, R.id.et_user_name, phone);
		type(screen, R.id.et_password, "wrong11");
		screen.findViewById(R.id.tv_login_start_btn).performClick();
		Backend.await(() -> screen.getString(R.string.warning_for_login_fail).equals(dialogMessage()));
		assertNull(GlobalManager.getManager().getUserInfoBean());

		type(screen, R.id.et_password, "secret1");
		screen.findViewById(R.id.tv_login_start_btn).performClick();
		Backend.await(() -> uid.equals(prefs.getValue("user_id", "")));
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logInWithPhoneAndSmsCode() {
		String phone = newPhone();
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(screen, R.id.et_user_name, phone);
		screen.findViewById(R.id.iv_get_verify_code).performClick();
		Backend.await(() -> server.lastCode(phone, "login") != null);
		// The start button is pressed with the code field still empty. The toast is checked at
		// once, with no wait.
		screen.findViewById(R.id.tv_login_start_btn).performClick();
		assertEquals("验证码没有输入", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.et_password, server.lastCode(phone, "login"));
		screen.findViewById(R.id.tv_login_start_btn).performClick();
		Backend.await(() -> !prefs.getValue("user_id", "").isEmpty());
		assertEquals(phone, GlobalManager.getManager().getUserInfoBean().getPhone());
	}

	@Test
	public void thirdPartyLoginKeepsOneAccountPerPlatform() {
		LoginWithPwdActivity screen = Robolectric.buildActivity(LoginWithPwdActivity.class).setup().get();
		screen.findViewById(R.id.iv_qq_login_btn).performClick();
		Backend.await(() -> !prefs.getValue("user_id", "").isEmpty());
		String qq = prefs.getValue("user_id", "");
		// user_id is blanked before each login, so each wait sees the id written by that login and
		// not a leftover one.
		prefs.setValue("user_id", "");
		screen.findViewById(R.id.iv_weibo_login_btn).performClick();
		Backend.await(() -> !prefs.getValue("user_id", "").isEmpty());
		// The second platform must get its own account, and the repeated first-platform login must
		// return the first id.
		assertFalse(qq.equals(prefs.getValue("user_id", "")));
		prefs.setValue("user_id", "");
		screen.findViewById(R.id.iv_qq_login_btn).performClick();
		Backend.await(() -> !prefs.getValue("user_id", "").isEmpty());
		assertEquals(qq, prefs.getValue("user_id", ""));
	}

	@Test
	public void forgottenPasswordIsResetWithACode() {
		String phone = newPhone();
		register(phone, "secret1");
		ForgotPwdActivity screen = Robolectric.buildActivity(ForgotPwdActivity.class).setup().get();
		type(screen, R.id.et_user_name, phone);
		screen.findViewById(R.id.iv_get_verify_code).performClick();
		Backend.await(() -> server.lastCode(phone, "1") != null);
		type(screen, R.id.et_password, server.lastCode(phone, "1"));
		// A two-character new password fails the format check.
		type(screen, R.id.et_pwd, "12");
		screen.findViewById(R.id.tv_login_start_btn).performClick();
		assertEquals(screen.getString(R.string.warning_for_wrong_format_pwd), dialogMessage());
		type(screen, R.id.et_pwd, "newpass2");
		screen.findViewById(R.id.tv_login_start_btn).performClick();
		Backend.await(() -> "密码重置成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server now accepts the new password.
		assertTrue(call(l -> client().login(phone, "newpass2", l)) instanceof UserInfoBean);
	}

	@Test
	public void passwordIsChangedAfterTheRepeatMatches() {
		String phone = newPhone();
		register(phone, "secret1");
		ChangePwdActivity screen = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
		// On this screen, et_user_name holds the old password, et_password the new one and et_pwd
		// its repeat.
		type(screen, R.id.et_user_name, "secret1");
		type(screen, R.id.et_password, "changed3");
		type(screen, R.id.et_pwd, "changed4");
		screen.findViewById(R.id.tv_login_start_btn).performClick();
		assertEquals(screen.getString(R.string.warning_for_not_match_pwd), dialogMessage());
		type(screen, R.id.et_pwd, "changed3");
		screen.findViewById(R.id.tv_login_start_btn).performClick();
		// The screen finishing marks a successful change.
		Backend.await(screen::isFinishing);
		assertTrue(call(l -> client().login(phone, "changed3", l)) instanceof UserInfoBean);
	}

	@Test
	public void aThirdPartyAccountBindsAPhone() {
		// Signing in with a third-party identity first makes the bind screen act on that account,
		// which has no phone yet.
		call(l -> client().loginWithThirdParty("sign", "qq_user", "QQ", "openid-bind", "", l));
		String phone = newPhone();
		BindPhoneActivity screen = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
		type(screen, R.id.et_user_name, phone);
		screen.findViewById(R.id.iv_get_verify_code).performClick();
		Backend.await(() -> server.lastCode(phone, "2") != null);
		type(screen, R.id.et_pwd, "secret1");
		screen.findViewById(R.id.tv_login_start_btn).performClick();
		// The password is typed but the code is not, so the empty-code dialog appears.
		assertEquals(screen.getString(R.string.warning_for_empty_code), dialogMessage());
		type(screen, R.id.et_password, server.lastCode(phone, "2"));
		screen.findViewById(R.id.tv_login_start_btn).performClick();
		Backend.await(screen::isFinishing);
		assertEquals(phone, GlobalManager.getManager().getUserInfoBean().getPhone());
		// After binding, the current user carries the phone, and the phone together with the
		// password typed here logs in on the server.
		assertTrue(call(l -> client().login(phone, "secret1", l)) instanceof UserInfoBean);
	}

	@Test
	public void logOutFromSettings() {
		register(newPhone(), "secret1");
		SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
		screen.findViewById(R.id.tv_logout).performClick();
		// Logging out needs the confirmation dialog's positive button.
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		Backend.await(() -> GlobalManager.getManager().getUserInfoBean() == null);
		// After logout, first_show_login is true again.
		assertTrue(prefs.getValue("first_show_login", false));
		assertEquals(LoginWithPwdActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aLoginElsewhereKicksThisPhoneOut() {
		String phone = newPhone();
		// The registration token is saved before a second login for the same phone replaces the
		// current user. Putting that older token back leaves this phone on the earlier session,
		// and the test expects MainActivity's startup to bring up the kicked-out dialog.
		UserInfoBean here = register(phone, "secret1");
		String token = here.getToken();
		prefs.setValue("user_id", here.getUserId());
		prefs.setValue("first_show_login", false);
		prefs.setValue("first_set_menstrual", false);
		call(l -> client().login(phone, "secret1", l));
		GlobalManager.getManager().getUserInfoBean().setToken(token);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Backend.await(() -> dialogMessage().contains("踢出"));
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertNull(GlobalManager.getManager().getUserInfoBean());
		// The default "x" shows that user_id was stored as empty, not just missing.
		assertEquals("", prefs.getValue("user_id", "x"));
		assertEquals(FirstSetPeriodActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theProfileIsSavedToTheBackendAndTheDatabase() throws Exception {
		String phone = newPhone();
		register(phone, "secret1");
		// Clearing the three first-run flags lets MainActivity open on its tabs without the login,
		// setup or alert screens.
		prefs.setValue("first_show_login", false);
		prefs.setValue("first_set_menstrual", false);
		prefs.setValue("first_show_alert", false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		// Tab index 3 is the Mine tab. Idling lets the fragment switch finish, so the head icon
		// exists and is shown.
		shadowOf(Looper.getMainLooper()).idle();
		View head = main.findViewById(R.id.iv_user_head_icon);
		assertTrue(head.isShown());
		head.performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), open.getComponent().getClassName());
		UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class, open).setup().get();

		// An 8x8 PNG written to the cache dir serves as the picture chosen from the gallery.
		File picture = new File(profile.getCacheDir(), "avatar.jpg");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		profile.findViewById(R.id.rl_set_avatar).performClick();
		// Item 1 of the avatar dialog starts the gallery. Its result is answered with the file's
		// URI, which begins the upload.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(profile).getNextStartedActivity();
		shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// The avatar turns into an http URL once the upload is stored, and fetching that URL must
		// return 200.
		Backend.await(() -> GlobalManager.getManager().getUserInfoBean().getAvatar().startsWith("http"));
		HttpURLConnection avatar = (HttpURLConnection) new URL(GlobalManager.getManager().getUserInfoBean().getAvatar()).openConnection();
		assertEquals(200, avatar.getResponseCode());

		ListView rows = (ListView) profile.findViewById(R.id.lv_content_list);
		// Row 5 opens the cycle-length picker. Its wheel starts at 15, so item 31 - 15 = 16
		// chooses 31 days.
		rows.performItemClick(rows.getAdapter().getView(5, null, rows), 5, 5);
		((WheelView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.leftWv)).setCurrentItem(31 - 15);
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		// The new length is checked on the current user only after the save reaches it.
		Backend.await(() -> GlobalManager.getManager().getUserInfoBean().getMentralPeriod() == 31);
		// The period start picker opens on today, which is taken as the first day.
		rows.performItemClick(rows.getAdapter().getView(3, null, rows), 3, 3);
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(DateCommonUtils.getTodayStr(), prefs.getValue("mentruation_start_day", ""));

		NickNameEditActivty nick = Robolectric.buildActivity(NickNameEditActivty.class).setup().get();
		type(nick, R.id.et_user_name, "小美");
		nick.findViewById(R.id.tv_save_info).performClick();
		Backend.await(nick::isFinishing);

		// The profile is read once from the local database by user id and once from the server
		// through a fresh login. Both must hold the nickname and the 31-day cycle, and the server
		// must also hold today as the start date.
		UserInfoBean stored = GlobalManager.getManager().getFinalDb()
				.findFirst(Selector.from(UserInfoBean.class).where("userid", "=", GlobalManager.getManager().getUserInfoBean().getUserId()));
		assertEquals("小美", stored.getNickname());
		assertEquals(31, stored.getMentralPeriod());
		UserInfoBean fromServer = (UserInfoBean) call(l -> client().login(phone, "secret1", l));
		assertEquals("小美", fromServer.getNickname());
		assertEquals(31, fromServer.getMentralPeriod());
		assertEquals(DateCommonUtils.getTodayStr(), fromServer.getStartMentrualTime());
		// The cycle length is also written to shared preferences.
		assertEquals(31, prefs.getValue("mentruation_interval_day", 0));
	}

	@Test
	public void feedbackReachesTheBackend() throws Exception {
		register(newPhone(), "secret1");
		AnswerQuestionActivity screen = Robolectric.buildActivity(AnswerQuestionActivity.class).setup().get();
		// Only the e-mail field is filled, so the empty-content toast appears at once.
		type(screen, R.id.et_question_title, "me@example.com");
		screen.findViewById(R.id.bt_commit_question).performClick();
		assertEquals("邮箱或意见不能为空", ShadowToast.getTextOfLatestToast());
		// Counting entries before submitting lets the new one be found by index.
		int before = server.feedback.size();
		type(screen, R.id.et_question_content, "希望增加体温提醒");
		// A picture attached from the gallery goes with it.
		screen.findViewById(R.id.iv_title_right_btn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(screen).getNextStartedActivity();
		// The gallery result carries no data. Instead the picture is written to the path of
		// BitmapUtil.imageUri, which the submission is expected to attach.
		FileOutputStream picture = new FileOutputStream(new File(BitmapUtil.imageUri.getPath()));
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, picture);
		picture.close();
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent());
		screen.findViewById(R.id.bt_commit_question).performClick();
		Backend.await(() -> server.feedback.size() == before + 1);
		assertNotNull(server.feedback.get(before));
		assertTrue(server.feedback.get(before).toString().contains("希望增加体温提醒"));
		// The submitted entry's pics array holds exactly the one attached picture.
		assertEquals(1, server.feedback.get(before).getJSONArray("pics").length());
	}
}
