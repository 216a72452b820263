/*
 * Robolectric tests of the knowledge tab, article pages, questions with comments and the
 * favourites, run against the local backend and the data it serves. setUp starts the backend and
 * clears three first-run preference flags before each test. The helpers work together: logIn signs
 * in through the request client and waits for its answer, page switches a MainActivity to its
 * knowledge tab and returns the child fragment of a given type, and click presses a list row and
 * drains the main looper. Tests then open the next screen from the intent that nextStarted pops,
 * so each started activity is taken in order.
 */
package com.quateren.meiyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quateren.meiyun.engine.api.IRequestClient;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.ui.MainActivity;
import com.quateren.meiyun.ui.knowledge.ImagePagerActivity;
import com.quateren.meiyun.ui.knowledge.KnowledgeDetailActivity;
import com.quateren.meiyun.ui.knowledge.KnowledgeFragment;
import com.quateren.meiyun.ui.knowledge.KnowledgeTopicActivity;
import com.quateren.meiyun.ui.knowledge.QasDetailActivity;
import com.quateren.meiyun.ui.knowledge.QasFragment;
import com.quateren.meiyun.ui.login.LoginWithPwdActivity;
import com.quateren.meiyun.ui.mine.FavoritesActivity;
import com.quateren.meiyun.ui.mine.FavoritesFragment;
import com.quateren.meiyun.utils.BitmapUtil;
import com.quateren.meiyun.utils.SharedPreferencesUtil;
import com.quateren.smartmami.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import server.BackendServer;

/** Jobs A21-A24: knowledge, articles, questions with comments, and the favourites. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest {

	private BackendServer server;

	@Before
	public void setUp() {
		// Only the first call in the run creates the server; later tests share it and the data it
		// has stored.
		server = Backend.start();
		SharedPreferencesUtil prefs = MeiyunApplication.getSharedPreferencesUtil();
		// These three flags are set false before each test.
		prefs.setValue("first_show_login", false);
		prefs.setValue("first_set_menstrual", false);
		prefs.setValue("first_show_alert", false);
	}

	/**
	 * Pops the oldest activity intent the application started, or null if none; each call consumes
	 * one.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void logIn(String openid) {
		// A one-slot array lets the anonymous listener store the answer; either callback fills it,
		// so the wait ends on success or failure alike and a failed login only shows in later
		// assertions.
		final Object[] user = new Object[1];
		GlobalManager.getManager().getRequestClient().loginWithThirdParty("sign", openid, "QQ", openid, "",
				new IRequestClient.RequestListener() {
					public void onRequestSucceed(Object response) {
						user[0] = response;
					}

					public void onRequestFailed(int errorCode, String erroMsg) {
						user[0] = erroMsg;
					}
				});
		// Blocks until the request client's callback has run, polling while the main looper
		// drains.
		Backend.await(() -> user[0] != null);
	}

	/** The fragment of the knowledge tab's pager of the given type. */
	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T page(MainActivity main, Class<T> type) {
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		// Draining the looper lets the tab switch attach the tab's fragment before it is looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		// The knowledge tab fragment is found by the tag equal to its title string, and its pager
		// pages are its child fragments.
		Fragment tab = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab_knowledge));
		for (Fragment page : tab.getChildFragmentManager().getFragments())
			if (type.isInstance(page))
				return (T) page;
		// Reaching this point means no child fragment has the type, which fails the test.
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static void click(ListView list, int position) {
		// The row's view is built from the adapter and the position is also passed as the id; the
		// looper is drained so the click's handlers run.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void categoriesOnlineAndOfflineThenArticlesAndAnArticle() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		KnowledgeFragment knowledge = page(main, KnowledgeFragment.class);
		final ListView categories = (ListView) knowledge.getView().findViewById(R.id.lv_content_list);
		// One leading row plus four categories; clicking the leading row opens nothing, as 459
		// checks.
		Backend.await(() -> categories.getAdapter().getCount() == 1 + 4);
		click(categories, 0);
		assertEquals(null, nextStarted());
		click(categories, 4);
		Intent topic = nextStarted();
		// Row 4 is the fourth category, whose id is "4" and which holds two articles.
		assertEquals("4", topic.getStringExtra("category_id"));
		assertEquals(2, topic.getIntExtra("article_count", 0));

		KnowledgeTopicActivity articles = Robolectric.buildActivity(KnowledgeTopicActivity.class, topic).setup().get();
		final ListView list = (ListView) articles.findViewById(R.id.lv_content_list);
		Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
		// The first article sits just after any header views, so its position is the header count;
		// it has topic id "7".
		list.performItemClick(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), list.getHeaderViewsCount(), 0);
		Intent detail = nextStarted();
		assertEquals("7", detail.getStringExtra("topic_id"));
		KnowledgeDetailActivity article = Robolectric.buildActivity(KnowledgeDetailActivity.class, detail).setup().get();
		Backend.await(() -> "怎样测量基础体温".equals(((TextView) article.findViewById(R.id.tv_knowleage_title)).getText().toString()));

		// Removing the active network makes the app treat the device as offline.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView local = (ListView) page(offline, KnowledgeFragment.class).getView().findViewById(R.id.lv_content_list);
		// Without a wait, the offline tab already lists more than the leading row once page has
		// drained the looper.
		assertTrue(local.getAdapter().getCount() > 1);
	}

	@Test
	public void anArticleIsFavouredLikedAndShared() {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), KnowledgeDetailActivity.class).putExtra("topic_id", "1");
		KnowledgeDetailActivity guest = Robolectric.buildActivity(KnowledgeDetailActivity.class, open).setup().get();
		final TextView likes = (TextView) guest.findViewById(R.id.tv_like_count);
		Backend.await(() -> "0".equals(likes.getText().toString()));
		// As a guest, pressing this title button opens the password login screen instead of
		// acting.
		guest.findViewById(R.id.iv_title_right_second_btn).performClick();
		assertEquals(LoginWithPwdActivity.class.getName(), nextStarted().getComponent().getClassName());

		logIn("reader-1");
		KnowledgeDetailActivity article = Robolectric.buildActivity(KnowledgeDetailActivity.class, open).setup().get();
		final TextView count = (TextView) article.findViewById(R.id.tv_like_count);
		Backend.await(() -> "0".equals(count.getText().toString()));
		// Signed in, the second title button and then the third are pressed; the like count rises
		// to "1" at once, without waiting.
		article.findViewById(R.id.iv_title_right_second_btn).performClick();
		article.findViewById(R.id.iv_title_right_third_btn).performClick();
		assertEquals("1", count.getText().toString());
		KnowledgeDetailActivity again = Robolectric.buildActivity(KnowledgeDetailActivity.class, open).setup().get();
		// A fresh page for the same article reads "1", so the like was stored on the backend and
		// not only shown.
		Backend.await(() -> "1".equals(((TextView) again.findViewById(R.id.tv_like_count)).getText().toString()));

		article.findViewById(R.id.iv_title_right_btn).performClick();
		GridView share = (GridView) article.findViewById(R.id.gv_shared_btns);
		// The share grid's item 1 is pressed; success shows as a toast.
		share.performItemClick(share.getAdapter().getView(1, null, share), 1, 1);
		Backend.await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aQuestionIsCommentedWithAPictureLikedAndTheCommentDeleted() throws Exception {
		// A question that cannot be had closes its loading dialog.
		Robolectric.buildActivity(QasDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), QasDetailActivity.class)
				.putExtra("topic_id", "999")).setup();
		Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing());

		logIn("asker-1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView questions = (ListView) page(main, QasFragment.class).getView().findViewById(R.id.lv_content_list);
		// One leading row plus three questions; row 1 opens the question with id "101".
		Backend.await(() -> questions.getAdapter().getCount() == 1 + 3);
		click(questions, 0);
		click(questions, 1);
		Intent open = nextStarted();
		assertEquals("101", open.getStringExtra("topic_id"));

		QasDetailActivity question = Robolectric.buildActivity(QasDetailActivity.class, open).setup().get();
		final ListView comments = (ListView) question.findViewById(R.id.lv_content_list);
		// The input row becomes visible once the question has loaded.
		Backend.await(() -> question.findViewById(R.id.rl_input_comment).getVisibility() == View.VISIBLE);
		question.findViewById(R.id.bt_send_comment).performClick();
		// Sending with an empty input is refused with a toast at once.
		assertEquals("你没有输入内容", ShadowToast.getTextOfLatestToast());

		question.findViewById(R.id.iv_choose_image).performClick();
		// Item 1 of the picture dialog starts a gallery request, which is popped next and answered
		// at 533.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = nextStarted();
		// An 8 by 8 PNG is written to the path in BitmapUtil.imageUri so the screen finds a
		// picture there when the gallery result arrives.
		FileOutputStream picture = new FileOutputStream(new File(BitmapUtil.imageUri.getPath()));
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, picture);
		picture.close();
		shadowOf(question).receiveResult(gallery, Activity.RESULT_OK, new Intent());
		question.findViewById(R.id.bt_edit_comment).performClick();
		assertTrue(question.findViewById(R.id.bt_send_comment).isShown());
		((EditText) question.findViewById(R.id.et_comments)).setText("我也是这样");
		// A send that the server refuses gives back the text and the picture.
		String token = GlobalManager.getManager().getUserInfoBean().getToken();
		// A token the server rejects makes the send fail; the real token is kept and restored at
		// 543.
		GlobalManager.getManager().getUserInfoBean().setToken("stale");
		question.findViewById(R.id.bt_send_comment).performClick();
		Backend.await(() -> "评论失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("我也是这样", ((EditText) question.findViewById(R.id.et_comments)).getText().toString());
		GlobalManager.getManager().getUserInfoBean().setToken(token);
		question.findViewById(R.id.bt_edit_comment).performClick();
		question.findViewById(R.id.bt_send_comment).performClick();
		// The list then holds one leading row plus the new comment.
		Backend.await(() -> comments.getAdapter().getCount() == 1 + 1);
		// Sending closes the input row; the bar with 写评论 and the like button stays.
		assertFalse(question.findViewById(R.id.bt_send_comment).isShown());
		assertTrue(question.findViewById(R.id.bt_edit_comment).isShown());

		// Back in the list, which now counts the comment, the question opens again.
		final ListView refreshed = (ListView) page(Robolectric.buildActivity(MainActivity.class).setup().get(), QasFragment.class)
				.getView().findViewById(R.id.lv_content_list);
		Backend.await(() -> refreshed.getAdapter().getCount() == 1 + 3);
		click(refreshed, 1);
		open = nextStarted();
		// The question list now passes a comment count of 1 to the question page.
		assertEquals(1, open.getIntExtra("commentCount", 0));
		QasDetailActivity reopened = Robolectric.buildActivity(QasDetailActivity.class, open).setup().get();
		final ListView stored = (ListView) reopened.findViewById(R.id.lv_content_list);
		Backend.await(() -> stored.getAdapter() != null && stored.getAdapter().getCount() == 1 + 1);
		// Row 1 is the stored comment, with its text and picture group.
		View row = stored.getAdapter().getView(1, null, stored);
		assertEquals("我也是这样", ((TextView) row.findViewById(R.id.tv_comment_content)).getText().toString());
		row.findViewById(R.id.ll_image_group).performClick();
		assertEquals(ImagePagerActivity.class.getName(), nextStarted().getComponent().getClassName());

		// The favourite and like buttons of the question are pressed; the comment's like button
		// then opens a popup whose tv_zan entry likes it.
		reopened.findViewById(R.id.iv_title_right_second_btn).performClick();
		reopened.findViewById(R.id.iv_like_btn).performClick();
		ImageView likeComment = (ImageView) row.findViewById(R.id.iv_like_btn);
		likeComment.performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_zan).performClick();
		// The liked art shows: nothing is drawn over the button's background.
		assertNull(likeComment.getDrawable());
		assertEquals(R.drawable.good_answer_clicked, shadowOf(likeComment.getBackground()).getCreatedFromResId());
		// A second press opens the popup again; its delete entry removes the comment, leaving only
		// the leading row.
		likeComment.performClick();
		TextView delete = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_delete);
		delete.performClick();
		Backend.await(() -> stored.getAdapter().getCount() == 1);
		// The extra now claims 30 comments, yet the list still has one row, so it is built from
		// what the server returns.
		QasDetailActivity afterDelete = Robolectric.buildActivity(QasDetailActivity.class, open.putExtra("commentCount", 30)).setup().get();
		final ListView left = (ListView) afterDelete.findViewById(R.id.lv_content_list);
		Backend.await(() -> afterDelete.findViewById(R.id.rl_input_comment).getVisibility() == View.VISIBLE);
		assertEquals(1, left.getAdapter().getCount());
	}

	@Test
	public void favouritesShowQuestionsAndArticles() throws Exception {
		// A guest is sent to log in, and the page closes to be opened again signed in.
		FragmentActivity guest = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
		assertEquals(LoginWithPwdActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(guest.isFinishing());

		logIn("collector-1");
		// Question "102" and article "5" are marked as favourites one after the other, each
		// request awaited before the next.
		for (String tid : new String[] { "102", "5" }) {
			final Object[] done = new Object[1];
			GlobalManager.getManager().getRequestClient().markTopicPageFavorites(GlobalManager.getManager().getUserInfoBean().getUserId(),
					GlobalManager.getManager().getUserInfoBean().getToken(), tid, true, new IRequestClient.RequestListener() {
						public void onRequestSucceed(Object response) {
							done[0] = response;
						}

						public void onRequestFailed(int errorCode, String erroMsg) {
							done[0] = erroMsg;
						}
					});
			Backend.await(() -> done[0] != null);
		}
		FragmentActivity favourites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
		// Done when two of the activity's fragments each show a list with exactly one row.
		Backend.await(() -> {
			int lists = 0;
			for (Fragment page : favourites.getSupportFragmentManager().getFragments()) {
				ListView list = page.getView() == null ? null : (ListView) page.getView().findViewById(R.id.lv_content_list);
				if (list != null && list.getAdapter() != null && list.getAdapter().getCount() == 1)
					lists++;
			}
			return lists == 2;
		});

		// Removing the question from the favourites on its page takes it off the list.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), QasDetailActivity.class).putExtra("topic_id", "102");
		QasDetailActivity question = Robolectric.buildActivity(QasDetailActivity.class, open).setup().get();
		Backend.await(() -> question.findViewById(R.id.rl_input_comment).getVisibility() == View.VISIBLE);
		// Pressing the favourite button of a favoured question removes it; the half-second real
		// sleep gives that request time before the favourites are fetched again.
		question.findViewById(R.id.iv_title_right_second_btn).performClick();
		Thread.sleep(500);
		FragmentActivity after = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
		Backend.await(() -> {
			// The loop returns on the first FavoritesFragment with a view, so only that fragment's
			// empty text is checked.
			for (Fragment page : after.getSupportFragmentManager().getFragments())
				if (page instanceof FavoritesFragment && page.getView() != null)
					return "列表为空".equals(((TextView) page.getView().findViewById(R.id.tv_empty_text)).getText().toString());
			return false;
		});
	}
}
