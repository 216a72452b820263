/*
 * Collects feedback from the logged-in user: an email address, a message and any number of
 * pictures, all sent in one request. The title-bar button starts picture picking through
 * BitmapUtil. onActivityResult routes each result to attachPicture, which decodes the image at
 * BitmapUtil.imageUri, shows a thumbnail in attachView and records its file path in attachedPaths.
 * The submit button reads attachedPaths at click time, so every picture attached before submitting
 * goes with the request. With no stored user, the screen opens the login page and closes.
 */
package com.quateren.meiyun.ui.mine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quateren.meiyun.MeiyunApplication;
import com.quateren.meiyun.engine.api.IRequestClient;
import com.quateren.meiyun.engine.model.UserInfoBean;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.ui.BaseActivity;
import com.quateren.meiyun.utils.BitmapUtil;
import com.quateren.meiyun.utils.MyLog;
import com.quateren.meiyun.utils.StringUtil;
import com.quateren.smartmami.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AnswerQuestionActivity extends BaseActivity{

	private LinearLayout attachView;
	private ProgressDialog pd;
	/** The attached pictures' files, in the order they were attached. */
	private List<String> attachedPaths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer_question);
		attachView = (LinearLayout) findViewById(R.id.ll_attach_image);
		attachView.setVisibility(View.VISIBLE);

		pd = new ProgressDialog(this);
		pd.setMessage("loading ...");
		pd.setCanceledOnTouchOutside(false);

		initTitlebar();
		final EditText questionTitleView = (EditText) findViewById(R.id.et_question_title);
		final EditText contentView = (EditText) findViewById(R.id.et_question_content);

		final UserInfoBean user = GlobalManager.getManager().getUserInfoBean();
		// The user check runs once, in onCreate. With no user the submit listener is never set, so
		// the captured user is non-null whenever onClick posts.
		if (user == null) {
			startLoginPage();
			finish();
		} else {
			Button btSubmit = (Button)findViewById(R.id.bt_commit_question);
			btSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The title field holds the email address. Both it and the message must be
					// non-empty before the format check runs, so an empty email gets the
					// empty-field toast rather than the format one.
					String email = questionTitleView.getText().toString();
					String content = contentView.getText().toString();
					if(TextUtils.isEmpty(email) || TextUtils.isEmpty(content)){
						Toast.makeText(getApplicationContext(), "邮箱或意见不能为空" , Toast.LENGTH_SHORT).show();
					} else if (!StringUtil.isEmail(email)) {
						Toast.makeText(getApplicationContext(), "邮箱格式不正确，请检查您的输入", Toast.LENGTH_LONG).show();
					} else {
						// The screen closes straight after the request is sent, without waiting
						// for it. The listeners toast through the application context, so their
						// messages can still show after finish.
						GlobalManager.getManager().getRequestClient().postUserAdvise(user, email, content, attachedPaths, new IRequestClient.RequestListener() {
							@Override
							public void onRequestSucceed(Object result) {
								Toast.makeText(getApplicationContext(), "您的意见我们已经收到，我们会尽快给你处理" , Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onRequestFailed(int errorNo, String strMsg) {
								Toast.makeText(getApplicationContext(), "您的意见发送失败" , Toast.LENGTH_SHORT).show();
							}
						});
						AnswerQuestionActivity.this.finish();
					}
				}
			});
		}

	}

	private void initTitlebar() {
		TextView titleView = (TextView) findViewById(R.id.tv_title_text);
		titleView.setText(R.string.mine_sub_title_question);
		View backView = findViewById(R.id.iv_back_btn);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AnswerQuestionActivity.this.finish();
			}
		});
		ImageView btAttach = (ImageView)findViewById(R.id.iv_title_right_btn);
		btAttach.setImageResource(R.drawable.meiyun_mine_att);
		btAttach.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BitmapUtil.createPickerImageDialog(AnswerQuestionActivity.this);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every branch reads the shared BitmapUtil.imageUri rather than data. A null there
		// therefore fails every request code up front, before the request code is looked at.
		if(BitmapUtil.imageUri == null) {
			Toast.makeText(getApplicationContext(), "获取图片失败" , Toast.LENGTH_LONG).show();
		} else if (requestCode == 1) {
			if (resultCode != RESULT_OK) {
				Toast.makeText(getApplicationContext(), "获取图片失败" , Toast.LENGTH_LONG).show();
			} else {
				attachPicture(BitmapUtil.imageUri);
			}
		} else if (requestCode == 2) {
			if (resultCode != RESULT_OK) {
				Toast.makeText(getApplicationContext(), "获取图片失败" , Toast.LENGTH_LONG).show();
			} else {
				MyLog.i("camera=" + data);

				// For request code 2 a crop is tried first. When cropPhoto returns false, the
				// uncropped picture is attached at once; otherwise nothing is attached in this
				// call.
				boolean canCrop = BitmapUtil.cropPhoto(this , BitmapUtil.imageUri, 1,400);
				if(!canCrop) {
					attachPicture(BitmapUtil.imageUri);
				}
			}
		} else if (requestCode == 3) {
			// Request code 3 attaches without checking resultCode. attachPicture still reports a
			// failure if no image can be decoded.
			attachPicture(BitmapUtil.imageUri);
		}

	}

	/**
	 * pictureUri is only null-checked. The stream is opened from BitmapUtil.imageUri.
	 */
	private void attachPicture(Uri pictureUri) {
		if(pictureUri != null) {
			Bitmap bitmap = null;
			try {
				InputStream in = getContentResolver().openInputStream(BitmapUtil.imageUri);
				// On IOException, bitmap stays null, so the null branch below shows its toast as
				// well.
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				Toast.makeText(getApplicationContext(), "获取图片失败" , Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}

			if(bitmap != null) {
				bitmap = BitmapUtil.zoomImage(bitmap,400.0, 400.0);
				ImageView attView = new ImageView(this);
				// Each thumbnail is a quarter of the screen in each direction, less 5 pixels. For
				// example, a 1080×1920 screen gives 265×475.
				attView.setLayoutParams(new LinearLayout.LayoutParams(MeiyunApplication.screenWidth / 4 - 5,MeiyunApplication.screenHeight / 4 - 5));
				attView.setImageBitmap(bitmap);
				attachView.addView(attView);
				// The picture goes with the feedback.
				attachedPaths.add(BitmapUtil.imageUri.getPath());
			} else {
				Toast.makeText(getApplicationContext(), "获取图片失败" , Toast.LENGTH_LONG).show();
			}

		} else {
			Toast.makeText(getApplicationContext(), "获取图片失败" , Toast.LENGTH_LONG).show();
		}
	}
}
