/*
 * Shows one question-and-answer topic loaded over the network, as a header above its list of
 * comments, and lets a logged-in user comment (with an optional image), delete comments, like,
 * favorite and share it. onCreate wires every view and listener and ends by calling
 * fetchTopicDetails, whose success callback fills article; the share, like, favorite and comment
 * actions all read that field, so it must be loaded before they can act. An image picked through
 * BitmapUtil comes back in onActivityResult and goes to showPicture, which stores uploadPicPath;
 * sending a comment or removeImage clears it. The rlCover overlay is shown with the share or
 * comment panel, and tapping it or pressing back closes them.
 */
package com.quateren.meiyun.ui.knowledge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quateren.meiyun.engine.api.IRequestClient.RequestListener;
import com.quateren.meiyun.engine.api.IRequestClient.URLConstants;
import com.quateren.meiyun.engine.model.TopicComment;
import com.quateren.meiyun.engine.model.TopicDetails;
import com.quateren.meiyun.engine.model.UserInfoBean;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.ui.BaseActivity;
import com.quateren.meiyun.ui.knowledge.CommentsAdapter.OndeleteCommentsListener;
import com.quateren.meiyun.ui.login.ThirdPartyHandler;
import com.quateren.meiyun.utils.BitmapUtil;
import com.quateren.meiyun.utils.MyLog;
import com.quateren.meiyun.utils.NetworkUtil;
import com.quateren.smartmami.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问答详情页面
 */
public class QasDetailActivity extends BaseActivity {
	/**
	 * Null until fetchTopicDetails succeeds; share, like and favorite clicks show a loading toast
	 * while it is null.
	 */
	private TopicDetails article;
	/**
	 * Created only inside the details success callback, so it is null before the topic has loaded.
	 */
	private CommentsAdapter commentsAdapter;

	private EditText etComment;

	private Button btSendComment;

	private View commentPanel;
	private View addImagePanel;
	/**
	 * Full-screen overlay made visible with the share and comment panels; a tap on it closes all
	 * open panels.
	 */
	private View rlCover;

	private InputMethodManager imm;
	/**
	 * Holds the like count as plain digits; the like button parses this text to add or subtract
	 * one.
	 */
	private TextView likeCountView;

	/**
	 * 加载对话框
	 */
	private ProgressDialog pd;

	/**
	 * 编辑按钮
	 */
	private Button editBtn;

	/**
	 * 选择图片按钮
	 */
	private View chooseImageView;

	/**
	 * 删除所选图片按钮
	 */
	private View deleteView;

	/**
	 * 第三方分享类
	 */
	private ThirdPartyHandler thirdParty;
	/**
	 * 显示评论的lv
	 */
	private ListView commentsLV;

	/**
	 * 分享界面
	 */
	private View sharePanel;
	/**
	 * 分享界面显示动画
	 */
	private Animation showAnim;
	/**
	 * 分享界面隐藏动画
	 */
	private Animation hideAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initTitlebar sets listeners that use sharePanel and rlCover, which are assigned further
		// down; this works because those fields are read only when a click happens.
		setContentView(R.layout.activity_qas_detail);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initTitlebar();
		likeCountView = (TextView) findViewById(R.id.tv_like_count);

		pd = new ProgressDialog(this);
		pd.setMessage("Loading ...");
		pd.setCanceledOnTouchOutside(false);
		thirdParty = new ThirdPartyHandler(this);
		GridView sharedGrid = (GridView) findViewById(R.id.gv_shared_btns);
		List<ShareSocial> datas = makeData();
		ShareGridViewAdapter adapter = new ShareGridViewAdapter(this, datas);
		sharedGrid.setAdapter(adapter);
		sharePanel = findViewById(R.id.ll_shared_panel);
		
		showAnim = AnimationUtils.loadAnimation(this,
				R.anim.botton_to_top_in);
		hideAnim = AnimationUtils.loadAnimation(this,
				R.anim.top_to_botton_out);
		sharedGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The shared title, summary and link all come from article, so sharing is refused
				// until details have loaded.
				if (article==null) {
					Toast.makeText(getApplicationContext(), R.string.loading_ch,
							Toast.LENGTH_SHORT).show();
					return;
				}
				String appWebSide = "http://www.appsite.example";
			   // The link is the share base URL, then "/0/", then the topic id; for topic id 57 it
			   // ends in "/0/57".
			   String url = URLConstants.NEW_TOPICS_SHARE_ARTICLE_URL+"/"+ "0"+"/"+article.getTopicId();
				String content = article.getContent();
				// The summary is at most the first 20 characters plus "..."; an 8-character
				// content is sent whole with "..." appended.
				thirdParty.setShareContent(article.getTitle(), content.substring(0, Math.min(20, content.length()))+"...",
						article.getIconUrl(),url, appWebSide);
				startHideSharePanel();
				SHARE_MEDIA shareMedia = SHARE_MEDIA.WEIXIN;
				// Positions follow the order of makeData: 0 wechatCircle, 1 wechat, 2 weibo, 3
				// qqZone, 4 qq. Reordering makeData without changing these branches would send
				// items to the wrong target; any other position keeps the WEIXIN default.
				if (position == 0) {
					shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
				} else if (position == 1) {
					shareMedia = SHARE_MEDIA.WEIXIN;
				} else if (position == 2) {
					shareMedia = SHARE_MEDIA.SINA;
				} else if (position == 3) {
					shareMedia = SHARE_MEDIA.QZONE;
				} else if (position == 4) {
					shareMedia = SHARE_MEDIA.QQ;
				}
				thirdParty.performShare(shareMedia);
			}
		});
		rlCover = findViewById(R.id.rl_cover);
		rlCover.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startHideSharePanel();
				commentPanel.setVisibility(View.GONE);
				addImagePanel.setVisibility(View.GONE);
				imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
			}
		});
		commentsLV = (ListView) findViewById(R.id.lv_content_list);

		commentPanel = findViewById(R.id.ll_comment_panel);
		etComment = (EditText) findViewById(R.id.et_comments);
		btSendComment = (Button) findViewById(R.id.bt_send_comment);
		btSendComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				// Panels and keyboard close before the checks, so they are closed even when the
				// send is refused.
				addImagePanel.setVisibility(View.GONE);
				commentPanel.setVisibility(View.GONE);

				imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
				rlCover.setVisibility(View.GONE);
				final UserInfoBean user = GlobalManager.getManager()
						.getUserInfoBean();
				if (user == null) {
					Toast.makeText(getApplicationContext(),
							R.string.warning_not_login, Toast.LENGTH_SHORT)
							.show();
					startLoginPage();
					return;
				}
				// A comment needs text or an image; an image with empty text is accepted.
				if (TextUtils.isEmpty(etComment.getText())
						&& uploadPicPath == null) {
					Toast.makeText(getApplicationContext(), "你没有输入内容",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// Text and image path are copied into finals before the fields are cleared, so
				// both callbacks still see what was sent.
				final String content = etComment.getText().toString();
				final String picPath = uploadPicPath;
				MyLog.i("content =" + content);
				GlobalManager.getManager()
						.getRequestClient()
						.commentTopic(user, article.getTopicId(),
								content, pictureFile(uploadPicPath),
								new RequestListener() {
									@Override
									public void onRequestSucceed(Object obj) {
										MyLog.i("评论成功" + obj);
										// If "data" is missing or not an object, the JSONException
										// is caught and cid and localpic stay empty strings, so
										// the comment is still shown locally.
										JSONObject jsonobj = (JSONObject) obj;
										JSONObject data;
										String cid = "";
										String localpic = "";
										try {
											data = jsonobj
													.getJSONObject("data");
											if (data != null) {
												cid = data.optString("cid");
												localpic = data.optString("pic");
											}

										} catch (JSONException e) {
											e.printStackTrace();
										}
										// The comment is built from the local user's data with
										// "刚刚" as its time, so it appears without reloading the
										// topic.
										TopicComment comment = new TopicComment(
												cid, user.getUserId(), content,
												user.getAvatar(), "刚刚", false,
												user.getNickname(), true, 0,
												localpic);
										comment.setLocalpic(picPath);
										// The list is changed on article itself and then passed to
										// the adapter again, keeping the shown comments and
										// article in step.
										article.getComments().add(comment);
										commentsAdapter.setComments(article
												.getComments());
										// This jumps to the newest row first and then scrolls
										// smoothly, so the new comment ends up in view. The
										// list's positions count its header too.
										commentsLV.setSelection(commentsLV
												.getCount() - 1);
										commentsLV
												.smoothScrollToPosition(commentsLV
														.getCount() - 1);
									}

									@Override
									public void onRequestFailed(int errorNo,
											String strMsg) {
										// The text and image come back, to be sent again.
										Toast.makeText(getApplicationContext(), "评论失败，请重试", Toast.LENGTH_SHORT).show();
										etComment.setText(content);
										if (picPath != null) {
											// The image preview is rebuilt from the saved file
											// path, which also sets uploadPicPath again for the
											// retry.
											showPicture(Uri.fromFile(new File(picPath)));
										}
									}
								});
				// The text and chosen image are cleared as soon as the request is issued; a failure
				// restores them.
				etComment.setText("");
				removeImage();
			}

		});
		editBtn = (Button) findViewById(R.id.bt_edit_comment);
		// Opens the comment panel with focus and keyboard, and shows the overlay so a tap outside
		// closes it.
		editBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				commentPanel.setVisibility(View.VISIBLE);
				etComment.requestFocus();

				imm.showSoftInput(etComment, 0);
				rlCover.setVisibility(View.VISIBLE);
			}
		});
		addImagePanel = findViewById(R.id.ll_add_image);
		addImageView = (ImageView) findViewById(R.id.add_image);
		deleteView = findViewById(R.id.iv_delete_image);
		chooseImageView = findViewById(R.id.iv_choose_image);
		chooseImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The image panel is shown before the picker opens, so the preview slot is visible
				// when the result arrives.
				addImagePanel.setVisibility(View.VISIBLE);
				BitmapUtil.createPickerImageDialog(QasDetailActivity.this);
			}
		});
		addImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				BitmapUtil.createPickerImageDialog(QasDetailActivity.this);
			}
		});
		deleteView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the delete icon is hidden here; removeImage resets the preview and path but
				// not this icon.
				view.setVisibility(View.INVISIBLE);
				removeImage();
			}
		});
		// Runs last because its callback uses commentsLV, likeCountView and the title buttons, all
		// of which are looked up above.
		fetchTopicDetails();

	}

	/**
	 * 当前图片的上传路径
	 */
	private String uploadPicPath = null;
	/**
	 * 评论回复上传图片的imageView
	 */
	private ImageView addImageView;

	/**
	 * 根据路径生成待上传的图片文件，路径为空时返回null
	 * 
	 * @param picturePath
	 */
	private File pictureFile(String picturePath) {
		// Null and "" both give null, so a text-only comment passes no file to commentTopic.
		if (TextUtils.isEmpty(picturePath)) {
			return null;
		}
		return new File(picturePath);
	}

	private void fetchTopicDetails() {
		// Without a network nothing is requested and article stays null, so the page stays in its
		// loading state.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			Toast.makeText(getApplicationContext(), R.string.net_connect_error,
					Toast.LENGTH_SHORT).show();
			return;
		}

		String topicId = getIntent().getStringExtra("topic_id");
		// Asks for as many comments as the caller passed in "commentCount", or 30 if it passed
		// none.
		int count = getIntent().getIntExtra("commentCount", 30);
		// uid stays null when nobody is logged in, so details can still be fetched anonymously.
		String uid = null;
		UserInfoBean user = GlobalManager.getManager().getUserInfoBean();
		if (user != null) {
			uid = user.getUserId();
		}
		pd.show();
		GlobalManager
				.getManager()
				.getRequestClient()
				.fetchTopicDetails(topicId, uid, 0, count, new RequestListener() {
					@Override
					public void onRequestSucceed(Object obj) {
						// Guarded because pd may already be dismissed by onStop; dismissing it
						// again is harmless.
						if (pd != null) {
							pd.dismiss();
						}
						MyLog.i("detail =" + obj);
						article = (TopicDetails) obj;

						LayoutInflater inflater = LayoutInflater
								.from(QasDetailActivity.this);
						View headerView = inflater.inflate(
								R.layout.detail_header, null);
						TextView titleTV = (TextView) headerView
								.findViewById(R.id.tv_knowleage_title);
						TextView timeTV = (TextView) headerView
								.findViewById(R.id.tv_reply_time);
						TextView detailTV = (TextView) headerView
								.findViewById(R.id.tv_knowleage_content);
						ImageView detailIV = (ImageView) headerView
								.findViewById(R.id.iv_knowleage_image);
						TextView commentTV = (TextView) headerView
								.findViewById(R.id.tv_comment_count);

						titleTV.setText(article.getTitle());
						titleTV.setGravity(Gravity.LEFT);
						timeTV.setText(article.getAddTime());
						commentTV.setVisibility(View.VISIBLE);
						commentTV.setText(getString(R.string.rate_label)
								+ article.getCommentCount());
						detailTV.setText(article.getContent());
						detailTV.setLineSpacing(2, 1.2f);
						// The adapter starts with no list; setComments at the end of this callback
						// gives it the comments.
						commentsAdapter = new CommentsAdapter(
								QasDetailActivity.this, null);
						// The header is added before setAdapter; older ListView versions reject
						// headers added after the adapter is set. Because of it, list positions
						// are shifted by one.
						commentsLV.addHeaderView(headerView);
						commentsLV.setAdapter(commentsAdapter);
						commentsAdapter
								.setOndeleteCommentsListener(new OndeleteCommentsListener() {
									@Override
									public void onDelete(
											final TopicComment comment) {
										// Deletion needs the current user; with nobody logged in
										// the request is skipped with no message.
										final UserInfoBean user = GlobalManager
												.getManager()
												.getUserInfoBean();
										if (user == null) {
											return;
										}
										MyLog.i("article = " + article
												+ ",comment = " + comment);
										GlobalManager
												.getManager()
												.getRequestClient()
												.deleteTopicComment(
														user,
														article.getTopicId(),
														comment.getTopicId(),
														new RequestListener() {
															@Override
															public void onRequestSucceed(
																	Object obj) {
																// Only after the server confirms is the comment
																// removed from article's list and the list redrawn;
																// a failed delete leaves the list unchanged.
																article.getComments().remove(
																		comment);
																commentsAdapter
																		.notifyDataSetChanged();
															}

															@Override
															public void onRequestFailed(
																	int errorNo,
																	String strMsg) {

															}
														});

									}

								});
						// Written as digits so the like click can parse it with Integer.valueOf.
						likeCountView.setText(article.getLikesCount() + "");
						// The input row appears only once a topic is loaded.
						findViewById(R.id.rl_input_comment).setVisibility(
								View.VISIBLE);
						MyLog.i("iscollect =" + article.isCollect());
						// Both title icons are set from the loaded flags, which the click handlers
						// then toggle.
						btAddFavorites
								.setImageResource(article.isCollect() ? R.drawable.add_favorites_select
										: R.drawable.add_favorites_unselect);
						btAddLikes
								.setImageResource(article.isLike() ? R.drawable.add_good_btn_clicked
										: R.drawable.add_good_btn_unclicked);
						// 显示
						btAddLikes.setVisibility(View.VISIBLE);

						ImageLoader.getInstance().displayImage(
								article.getIconUrl(), detailIV,
								new SimpleImageLoadingListener());
						commentsAdapter
								.setComments(article.getComments());
					}

					@Override
					public void onRequestFailed(int errorNo, String strMsg) {
						if (pd != null) {
							pd.dismiss();
						}
						MyLog.i("get fail, reson = " + strMsg);
					}

				});
	}

	/**
	 * 开始显示分享界面
	 */
	private void startShowSharePanel() {
		sharePanel.setVisibility(View.VISIBLE);
		rlCover.setVisibility(View.VISIBLE);
		// The panel becomes visible and the show animation plays; the overlay comes up with it so
		// a tap outside closes it.
		sharePanel.setAnimation(showAnim);
		sharePanel.startAnimation(showAnim);
	}

	private void startHideSharePanel() {
		// Visibility changes at once, before the hide animation plays; the title button toggle
		// reads this visibility to decide between show and hide.
		sharePanel.setVisibility(View.GONE);
		rlCover.setVisibility(View.GONE);
		sharePanel.setAnimation(hideAnim);
		sharePanel.startAnimation(hideAnim);
	}

	private ImageView btAddFavorites;
	private ImageView btAddLikes;

	/**
	 * 初始化title
	 */
	private void initTitlebar() {
		TextView titleTextView = (TextView) findViewById(R.id.tv_title_text);
		titleTextView.setText(R.string.mine_tab_title_qas);
		View backBtn = findViewById(R.id.iv_back_btn);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		View btShareAdd = findViewById(R.id.iv_title_right_btn);
		btShareAdd.setVisibility(View.VISIBLE);
		btShareAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share button opens the panel when it is hidden and closes it when it is
				// shown.
				if (sharePanel.getVisibility() == View.VISIBLE) {
					startHideSharePanel();
				} else {
					startShowSharePanel();

				}
			}
		});
		btAddFavorites = (ImageView) findViewById(R.id.iv_title_right_second_btn);
		btAddFavorites.setVisibility(View.VISIBLE);
		btAddFavorites.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: not logged in opens login, then an unloaded topic shows a
				// loading toast, and only then is the flag toggled.
				final UserInfoBean user = GlobalManager.getManager()
						.getUserInfoBean();
				if (user == null) {
					Toast.makeText(getApplicationContext(),
							R.string.warning_not_login, Toast.LENGTH_SHORT)
							.show();
					startLoginPage();
				} else if(article==null){
					 Toast.makeText(getApplicationContext(), R.string.loading_ch, Toast.LENGTH_SHORT).show();
				}else {
					// The icon and article.isCollect change before the request is sent; the
					// callbacks only log, so a failed request leaves the local state toggled.
					boolean isAddfavorites = article.isCollect();
					if (!isAddfavorites) {
						isAddfavorites = true;
						btAddFavorites
								.setImageResource(R.drawable.add_favorites_select);
					} else {
						isAddfavorites = false;
						btAddFavorites
								.setImageResource(R.drawable.add_favorites_unselect);
					}
					article.setIsCollect(isAddfavorites);
					GlobalManager
							.getManager()
							.getRequestClient()
							.markTopicPageFavorites(user.getUserId(),
									user.getToken(), article.getTopicId(),
									isAddfavorites, new RequestListener() {
										@Override
										public void onRequestSucceed(Object obj) {
											MyLog.i("onRequestSucceed");
										}

										@Override
										public void onRequestFailed(
												int errorNo, String strMsg) {
											MyLog.i("onRequestFailed");
										}
									});
				}
			}
		});
		btAddLikes = (ImageView) findViewById(R.id.iv_like_btn);
		btAddLikes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final UserInfoBean user = GlobalManager.getManager()
						.getUserInfoBean();
				if (user == null) {
					Toast.makeText(getApplicationContext(),
							R.string.warning_not_login, Toast.LENGTH_SHORT)
							.show();
					startLoginPage();
				} else if(article==null){
					 Toast.makeText(getApplicationContext(), R.string.loading_ch, Toast.LENGTH_SHORT).show();
				}else {
					boolean isAddLike = article.isLike();
					// The count on screen is adjusted in place: text "12" becomes "13" on like and
					// "11" on unlike; the text must hold only digits for Integer.valueOf.
					String countText = likeCountView.getText().toString();
					if (!isAddLike) {
						isAddLike = true;
						btAddLikes
								.setImageResource(R.drawable.add_good_btn_clicked);
						likeCountView.setText(String.valueOf(Integer
								.valueOf(countText) + 1));
					} else {
						isAddLike = false;
						btAddLikes
								.setImageResource(R.drawable.add_good_btn_unclicked);
						likeCountView.setText(String.valueOf(Integer
								.valueOf(countText) - 1));
					}
					// As with favorites, the change is made locally before the request and is not
					// reverted if it fails.
					article.setIsLike(isAddLike);
					GlobalManager
							.getManager()
							.getRequestClient()
							.markTopicPageLike(user.getUserId(),
									user.getToken(), article.getTopicId(),
									isAddLike, new RequestListener() {
										@Override
										public void onRequestSucceed(Object obj) {
											MyLog.i("onRequestSucceed");
										}

										@Override
										public void onRequestFailed(
												int errorNo, String strMsg) {
											MyLog.i("onRequestFailed");
										}
									});
				}
			}
		});
	}

	@Override
	protected void onStop() {

		super.onStop();
		// The loading dialog is closed when the activity stops, so it is not left up over a page
		// that is no longer shown.
		if (pd != null) {
			pd.dismiss();
		}
	}

	/**
	 * Fills the share grid from the ShareSocial list; item positions are list indexes, which the
	 * grid click maps to share targets.
	 */
	public class ShareGridViewAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<ShareSocial> datas = new ArrayList<ShareSocial>();

		public ShareGridViewAdapter(Context context, List<ShareSocial> datas) {
			inflater = LayoutInflater.from(context);
			this.datas = datas;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when there is no recycled view to reuse; the icon and label
			// are set on every call.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.tab_spec_main, null);
			}
			ImageView icon = (ImageView) convertView
					.findViewById(R.id.tab_item_icon);
			TextView title = (TextView) convertView
					.findViewById(R.id.tab_item_text);
			ShareSocial data = datas.get(position);
			icon.setImageResource(data.iconResId);
			title.setText(data.socialName);
			return convertView;
		}
	}

	/**
	 * The order items are added fixes their grid positions, and the share click handler relies on
	 * that order.
	 */
	public List<ShareSocial> makeData() {
		List<ShareSocial> datas = new ArrayList<ShareSocial>();
		ShareSocial qq = new ShareSocial(R.drawable.ic_meiyun_share_qq, "QQ");
		ShareSocial qqZone = new ShareSocial(
				R.drawable.ic_meiyun_share_qq_zone, "QQ空间");
		ShareSocial wechat = new ShareSocial(
				R.drawable.ic_meiyun_share_wechat, "微信");
		ShareSocial wechatCircle = new ShareSocial(
				R.drawable.ic_meiyun_share_wechat_c, "朋友圈");
		ShareSocial weibo = new ShareSocial(R.drawable.ic_meiyun_share_weibo,
				"新浪微博");
		datas.add(wechatCircle);
		datas.add(wechat);

		datas.add(weibo);
		datas.add(qqZone);
		datas.add(qq);
		return datas;
	}

	/**
	 * One share grid cell: a drawable resource id and the label shown under it.
	 */
	public class ShareSocial {
		public int iconResId;
		public String socialName;

		public ShareSocial(int iconResId, String socialName) {
			super();
			this.iconResId = iconResId;
			this.socialName = socialName;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back with the overlay visible closes the overlay, comment panel and share panel and
		// consumes the key; the image panel and keyboard are left as they are.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& rlCover.getVisibility() == View.VISIBLE) {
			rlCover.setVisibility(View.GONE);
			commentPanel.setVisibility(View.GONE);
			sharePanel.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is checked for a missing BitmapUtil.imageUri first, whatever its request
		// code.
		if (BitmapUtil.imageUri == null) {
			Toast.makeText(getApplicationContext(), "获取图片失败",
					Toast.LENGTH_LONG).show();
			return;
		}
		// Request code 1 is a crop result and is shown only when the activity returned RESULT_OK.
		if (requestCode == 1) {
			if (resultCode != RESULT_OK) {
				Toast.makeText(getApplicationContext(), "获取图片失败",
						Toast.LENGTH_LONG).show();
				return;
			}
			showPicture(BitmapUtil.imageUri);
		} else if (requestCode == 2) {
			if (resultCode != RESULT_OK) {
				Toast.makeText(getApplicationContext(), "获取图片失败",
						Toast.LENGTH_LONG).show();
				return;
			}
			// Request code 2 is a camera result; it goes to cropPhoto, whose result comes back
			// with code 1.
			MyLog.i("camera=" + data);
			// 裁剪结果以请求码1返回
			boolean iscroped = BitmapUtil.cropPhoto(this, BitmapUtil.imageUri,
					1, 400);
			// When cropPhoto returns false the photo is shown uncropped.
			if (!iscroped) {
				showPicture(BitmapUtil.imageUri);
			}
		} else if (requestCode == 3) {
			// Request code 3 is shown without checking resultCode.
			showPicture(BitmapUtil.imageUri);
		}
	}

	/**
	 * @param imageUri
	 *            加载选中的图片并显示预览
	 */
	private void showPicture(Uri imageUri) {
		Bitmap bitmap;
		try {
			// The path is stored before decoding. If it cannot be read it is reset to null, so
			// a failed pick is never uploaded.
			uploadPicPath = imageUri.getPath();
			// Only IOException is caught; the stream is closed after a successful decode.
			InputStream in = getContentResolver().openInputStream(imageUri);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
			addImageView.setImageBitmap(bitmap);
			// The delete icon appears only once a preview is set.
			deleteView.setVisibility(View.VISIBLE);
		} catch (IOException e) {
			uploadPicPath = null;
			Toast.makeText(getApplicationContext(), "获取图片失败",
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	/**
	 * 删除图片
	 */
	private void removeImage() {
		// Puts back the add-image icon; with uploadPicPath null, the next send carries no image.
		addImageView.setImageResource(R.drawable.add_image_big_icon);
		uploadPicPath = null;
	}
}
