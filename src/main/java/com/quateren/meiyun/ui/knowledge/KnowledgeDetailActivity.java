/*
 * Shows one knowledge article, fetched by the topic id in the launching intent, and lets the user
 * share it, mark it as a favorite and like it. onCreate wires the share grid, the cover view and
 * the article views, then requests the article detail. The response fills the shared article
 * field. The share, favorite and like handlers check that field first, and while it is still null
 * they only show a loading toast. Favorite and like clicks change the icon and the article's flag
 * at once, then send the request and restore both if it fails.
 */
package com.quateren.meiyun.ui.knowledge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quateren.meiyun.engine.api.IRequestClient;
import com.quateren.meiyun.engine.model.KnowledgeArticle;
import com.quateren.meiyun.engine.model.UserInfoBean;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.ui.BaseActivity;
import com.quateren.meiyun.ui.login.ThirdPartyHandler;
import com.quateren.meiyun.utils.MyLog;
import com.quateren.meiyun.utils.NetworkUtil;
import com.quateren.smartmami.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeDetailActivity extends BaseActivity {
	
	private TextView topicTitleView, topicDateView, topicContentView;
	private ImageView topicIconView, btAddFavorites, btAddLikes;
	/**
	 * title_content and mlinear_listview are only looked up, in initTitlebar. sharePanel and
	 * rlCover are always shown and hidden together, and a tap on rlCover closes the panel.
	 */
	private View title_content, mlinear_listview, sharePanel, rlCover;
	private Animation showAnim, hideAnim;
	private ProgressDialog pd;
	
	/**
	 * Null until the detail request succeeds. Every click handler tests it before reading article
	 * data.
	 */
	private KnowledgeArticle article;
	private ThirdPartyHandler thirdParty;
	
	/**
	 * Holds the like count as decimal text. The like handler parses it with Integer.valueOf and
	 * writes it back adjusted by one.
	 */
	private TextView tvLikeCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_view);
		
		// initTitlebar must run before the fetch below, because the success callback writes to
		// btAddFavorites, btAddLikes and tvLikeCount, which are looked up there.
		initTitlebar();
		pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.loading_ch));
		pd.setCanceledOnTouchOutside(false);
		
		thirdParty = new ThirdPartyHandler(this);
		
		GridView shared = (GridView) findViewById(R.id.gv_shared_btns);
		List<ShareSocial> datas = makeData();
		
		// The adapter keeps the list from makeData, so grid positions follow that list's order.
		ShareGridViewAdapter adapter = new ShareGridViewAdapter(this, datas);
		shared.setAdapter(adapter);
		
		
		sharePanel = findViewById(R.id.ll_shared_panel);
		// Both animations are loaded once and reused each time the panel is shown or hidden.
		showAnim = AnimationUtils.loadAnimation(this,R.anim.botton_to_top_in);
		hideAnim = AnimationUtils.loadAnimation(this,R.anim.top_to_botton_out);
		
		shared.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Before the detail arrives there is nothing to share, so only a loading toast is
				// shown.
				if(article == null) {
					Toast.makeText(getApplicationContext(), R.string.loading_ch, Toast.LENGTH_SHORT).show();
				} else {
					String website = "http://www.example-maker.example";
					// The link appends a fixed 0 segment and the topic id to the share base URL;
					// topic id 57 gives the base plus "/0/57".
					String targetUrl = IRequestClient.URLConstants.NEW_KNOWLEDGE_SHARE_ARTICLE_URL
							+ "/" + "0" + "/" + article.getTopicId();
					// The description is the first 20 characters of the content plus "...". A
					// 12-character body is kept whole and still gets the ellipsis.
					thirdParty.setShareContent(article.getTitle(),
							article.getContent().substring(0, Math.min(20, article.getContent().length())) + "...", 
							article.getIconUrl(), targetUrl, website);
					
					startHideSharePanel();
					
					// positions follow the order built in makeData()
					SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
					// Any position outside 0 to 4 keeps the WEIXIN default set above.
					if(position == 0){
						platform = SHARE_MEDIA.WEIXIN_CIRCLE;
					} else if(position == 1){
						platform = SHARE_MEDIA.WEIXIN;
					} else if(position == 2){
						platform = SHARE_MEDIA.SINA;
					} else if(position == 3){
						platform = SHARE_MEDIA.QZONE;
					} else if(position == 4){
						platform = SHARE_MEDIA.QQ;
					}
					// Content is set above on every click before this call, so each share carries
					// the current article.
					thirdParty.performShare(platform);
				}
			}
		});
		
		rlCover = findViewById(R.id.rl_cover);
		rlCover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startHideSharePanel();
			}
		});
		
		topicTitleView = (TextView) findViewById(R.id.tv_knowleage_title);
		topicDateView = (TextView) findViewById(R.id.tv_knowleage_sub_title);
		topicContentView = (TextView) findViewById(R.id.tv_knowleage_content);
		topicIconView = (ImageView) findViewById(R.id.iv_knowleage_image);
		
		// With no network no request is made and the title shows the failure text. The article
		// stays null, so later share, favorite and like clicks take their null-article branches.
		if(NetworkUtil.isNetworkAvailable(this)){
			// The id is read with getStringExtra, so the launching screen has to store it under
			// "topic_id" as a String.
			String topicId = getIntent().getStringExtra("topic_id");
			pd.show();
			GlobalManager.getManager().getRequestClient().fetchKnowTopicDetail(GlobalManager.getManager().getUserInfoBean(), topicId, new IRequestClient.RequestListener() {
				
				@Override
				public void onRequestSucceed(Object object) {
					
					// The dialog is dismissed first in both callbacks, whatever the outcome.
					if(pd != null){
						pd.dismiss();
					}
					
					// The result is cast to KnowledgeArticle; from here on the click handlers act
					// on it.
					article = (KnowledgeArticle)object;
					
					topicTitleView.setText(article.getTitle());
					topicTitleView.setGravity(Gravity.LEFT);
					// The subtitle is the add time followed directly by the read-count label and
					// the count, with no separator added here.
					topicDateView.setText(article.getAddTime() + 
							getString(R.string.read_count_title) + article.getReadCount());
					
					topicContentView.setText(article.getContent());
					
					// Adds 2 pixels to each line and multiplies the line height by 1.2.
					topicContentView.setLineSpacing(2f, 1.2f);
					
					MyLog.i("iscollect =" + article.isCollect());
					// Both icons start from the server's flags, which the click handlers then
					// toggle.
					btAddFavorites.setImageResource(article.isCollect() ?
							R.drawable.add_favorites_select:R.drawable.add_favorites_unselect);
					
					btAddLikes.setImageResource(article.isLike() ? 
							R.drawable.add_good_clicked : R.drawable.add_good_unclicked);
					// The like button becomes visible only once an article is loaded, while
					// initTitlebar shows the favorite button at once.
					btAddLikes.setVisibility(View.VISIBLE);
					
					tvLikeCount.setText("" + article.getLikeCount());
					
					
					// The image comes from getXiconUrl, while the share content uses getIconUrl.
					ImageLoader.getInstance().displayImage(article.getXiconUrl(), topicIconView, new SimpleImageLoadingListener());
				}

				@Override
				public void onRequestFailed(int errorNo, String strMsg) {
					if(pd != null){
						pd.dismiss();
					}
					MyLog.i("get fail, reson = " + strMsg);
					// Failure leaves article null and centers the failure text in the title.
					topicTitleView.setText(R.string.loading_fail);
					topicTitleView.setGravity(Gravity.CENTER);
				}
			});
		} else {
			Toast.makeText(getApplicationContext(), R.string.net_connect_error, Toast.LENGTH_SHORT).show();
			topicTitleView.setText(R.string.loading_fail);
			topicTitleView.setGravity(Gravity.CENTER);
		}
	}
	
	/**
	 * Makes the panel and the cover visible together, then plays the slide-in animation.
	 */
	private void startShowSharePanel() {
		sharePanel.setVisibility(View.VISIBLE);
		rlCover.setVisibility(View.VISIBLE);
		sharePanel.setAnimation(showAnim);
		sharePanel.startAnimation(showAnim);
	}
	
	/**
	 * Sets both views GONE before starting the hide animation. The share button reads sharePanel's
	 * visibility as the open or closed state.
	 */
	private void startHideSharePanel() {
		sharePanel.setVisibility(View.GONE);
		rlCover.setVisibility(View.GONE);
		sharePanel.setAnimation(hideAnim);
		sharePanel.startAnimation(hideAnim);
	}
	
	
	/**
	 * Looks up the title bar views and attaches their handlers. The fetch callback in onCreate
	 * reads the fields set here.
	 */
	private void initTitlebar() {
		title_content = findViewById(R.id.title_content);
		mlinear_listview = findViewById(R.id.mlinear_listview);
		
		
		View backActionView = findViewById(R.id.iv_back_btn);
		backActionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				KnowledgeDetailActivity.this.finish();
			}
		});
		
		View btShare = findViewById(R.id.iv_title_right_btn);
		btShare.setVisibility(View.VISIBLE);
		btShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The panel's visibility alone decides whether this click opens or closes it.
				if (sharePanel.getVisibility() == View.VISIBLE) {
					startHideSharePanel();
				} else {
					startShowSharePanel();
				}

			}
		});
		
		
		btAddFavorites = (ImageView) findViewById(R.id.iv_title_right_second_btn);
		btAddFavorites.setVisibility(View.VISIBLE);
		btAddFavorites.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfoBean user = GlobalManager.getManager().getUserInfoBean();
				// A user who is not logged in gets a warning and startLoginPage is called; no flag
				// or icon changes.
				if(user == null) {
					Toast.makeText(getApplicationContext(), R.string.warning_not_login, Toast.LENGTH_SHORT).show();
					startLoginPage();
				} else {
					if(article == null) {
						Toast.makeText(getApplicationContext(), R.string.loading_ch, Toast.LENGTH_SHORT).show();
					} else {
						// The icon and article flag flip before the request is sent, and flip back
						// when it fails.
						boolean isAddfavorites = article.isCollect();
						if(!isAddfavorites){
							isAddfavorites = true;
							btAddFavorites.setImageResource(R.drawable.add_favorites_select);
						}
						else{
							isAddfavorites = false;
							btAddFavorites.setImageResource(R.drawable.add_favorites_unselect);
						}
						article.setIsCollect(isAddfavorites);
						
						// The request carries the new state, true to add and false to remove, with
						// the user's id and token.
						GlobalManager.getManager().getRequestClient().markTopicPageFavorites(
								user.getUserId(), 
								user.getToken(), 
								article.getTopicId(), 
								isAddfavorites, 
								new IRequestClient.RequestListener() {

							@Override
							public void onRequestSucceed(Object object) {
								MyLog.i("onRequestSucceed");
							}

							@Override
							public void onRequestFailed(int errorNo, String strMsg) {
								MyLog.i("onRequestFailed");
								// Inverts the current flag instead of restoring a saved value, so
								// it undoes exactly one toggle.
								article.setIsCollect(!article.isCollect());
								btAddFavorites.setImageResource(article.isCollect() ? R.drawable.add_favorites_select : R.drawable.add_favorites_unselect);
							}
						});
						
					}
				}
			}
		});
		
		btAddLikes = (ImageView) findViewById(R.id.iv_title_right_third_btn);
		tvLikeCount = (TextView) findViewById(R.id.tv_like_count);
		btAddLikes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfoBean user = GlobalManager.getManager().getUserInfoBean();
				if(user == null) {
					Toast.makeText(getApplicationContext(), R.string.warning_not_login, Toast.LENGTH_SHORT).show();
					startLoginPage();
				} else {
					if(article == null) {
						Toast.makeText(getApplicationContext(), R.string.loading_ch, Toast.LENGTH_SHORT).show();
					} else {
						boolean isAddLikes = article.isLike();
						// The count comes from the view's text, not the article, so it includes
						// earlier local changes. With "5" shown, a like writes "6" and an unlike
						// writes "4".
						String strCount = tvLikeCount.getText().toString();
						if(!isAddLikes){
							isAddLikes = true;
							btAddLikes.setImageResource(R.drawable.add_good_clicked);
							tvLikeCount.setText(String.valueOf(Integer.valueOf(strCount) + 1));
						}
						else{
							isAddLikes = false;
							btAddLikes.setImageResource(R.drawable.add_good_unclicked);
							tvLikeCount.setText(String.valueOf(Integer.valueOf(strCount) - 1));
						}
						// The flag is updated locally so the next click toggles from the new
						// state, even before the server answers; a failure undoes the change.
						article.setIsLike(isAddLikes);
						
						// Sends the new like state with the user's id and token. The count shown
						// was already changed above.
						GlobalManager.getManager().getRequestClient().markTopicPageLike(
								user.getUserId(), 
								user.getToken(), 
								article.getTopicId(), 
								isAddLikes, 
								new IRequestClient.RequestListener() {

							@Override
							public void onRequestSucceed(Object object) {
								MyLog.i("onRequestSucceed");
							}

							@Override
							public void onRequestFailed(int errorNo, String strMsg) {
								MyLog.i("onRequestFailed");
								article.setIsLike(!article.isLike());
								btAddLikes.setImageResource(article.isLike() ? R.drawable.add_good_clicked : R.drawable.add_good_unclicked);
								// The count moves with the restored flag. After a failed like the
								// flag is false again, so "6" goes back to "5".
								tvLikeCount.setText(String.valueOf(Integer.valueOf(tvLikeCount.getText().toString()) + (article.isLike() ? 1 : -1)));
							}
						});
						
					}
				}
			}
		});
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The dialog is dismissed whenever the activity stops, whether or not the fetch has
		// finished.
		if(pd != null){
			pd.dismiss();
		}
	}
	
	/**
	 * One grid entry: a drawable resource id and a label.
	 */
	public class ShareSocial {
		public int iconResId;
		public String socialName;
		
		public ShareSocial(int pid, String pName) {
			iconResId = pid;
			socialName = pName;
		}
	}
	
	
	/**
	 * Builds five entries in the order WEIXIN_CIRCLE, WEIXIN, SINA, QZONE, QQ. The click handler
	 * in onCreate maps positions 0 to 4 by this same order, so reordering here needs the same
	 * change there.
	 */
	public List<ShareSocial> makeData() {
		List<ShareSocial> datas = new ArrayList<ShareSocial>();
		ShareSocial dataQQ = new ShareSocial(R.drawable.ic_meiyun_share_qq, getString(R.string.share_qq));
		ShareSocial dataQQZone = new ShareSocial(R.drawable.ic_meiyun_share_qq_zone, getString(R.string.share_qq_zone));
		ShareSocial dataWeixin = new ShareSocial(R.drawable.ic_meiyun_share_wechat, getString(R.string.share_weixin));
		ShareSocial dataWeixinCircle = new ShareSocial(R.drawable.ic_meiyun_share_wechat_c, getString(R.string.share_weixin_circle));
		ShareSocial dataWeibo = new ShareSocial(R.drawable.ic_meiyun_share_weibo, getString(R.string.share_sina_weibo));
		
		datas.add(dataWeixinCircle);
		datas.add(dataWeixin);
		datas.add(dataWeibo);
		datas.add(dataQQZone);
		datas.add(dataQQ);
		
		return datas;
	}
	
	public class ShareGridViewAdapter extends BaseAdapter {
		
		/**
		 * The constructor replaces this list, and the adapter then reads the caller's list
		 * directly.
		 */
		private List<ShareSocial> datas = new ArrayList<ShareSocial>();
		private LayoutInflater inflater;
		
		public ShareGridViewAdapter(Context context, List<ShareSocial> datas) {
			inflater = LayoutInflater.from(context);
			this.datas = datas;
		}

		@Override
		public int getCount() {
			return datas.size();
		}
		
		@Override
		public Object getItem(int position) { return datas.get(position); }
		
		@Override
		public long getItemId(int position) { return position; }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is passed in. The icon and label are
			// set on every call, so a reused view shows the current position's data.
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.tab_spec_main, null);
			}
			
			ImageView image = (ImageView)convertView.findViewById(R.id.tab_item_icon);
			TextView labelView = (TextView)convertView.findViewById(R.id.tab_item_text);
			
			ShareSocial data = datas.get(position);
			image.setImageResource(data.iconResId);
			labelView.setText(data.socialName);
			
			return convertView;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result also goes to the third-party handler, after the base class has handled it.
		thirdParty.onActivityResult(requestCode, resultCode, data);
	}
}
