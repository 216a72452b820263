/*
 * Shows one of the server's information pages (terms of use, user guide or about us) in an
 * embedded WebView, with a title bar and a loading progress bar. onCreate reads the integer extra
 * "web_type", picks the title and page address, and passes the address to initWebView. initWebView
 * configures the view, starts loading, and installs clients that drive the progress bar and keep
 * link clicks inside the same WebView. onKeyDown then lets the back key step back through that
 * in-view history before the key reaches the superclass.
 */
package com.quateren.meiyun.ui.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quateren.meiyun.engine.api.IRequestClient;
import com.quateren.meiyun.ui.BaseActivity;
import com.quateren.meiyun.utils.MyLog;
import com.quateren.smartmami.R;

public class WebActivity extends BaseActivity {
	private WebView webView;
	private TextView titleView;
	private ProgressBar progressBar;

	/**
	 * Holds the address chosen in onCreate; initWebView takes the address as a parameter and does
	 * not read this field.
	 */
	private String url = null;
	/**
	 * Each address is the shared server base plus a path; the two groups of constants differ only
	 * in the trailing segment, 0 or 1.
	 */
	private static final String meiyun_useright = IRequestClient.URLConstants.SERVER_URL + "/index.php/api/app/direction/0";
	private static final String meiyun_aboutmeright = IRequestClient.URLConstants.SERVER_URL + "/index.php/api/app/aboutus/0";
	private static final String meiyun_copyright = IRequestClient.URLConstants.SERVER_URL + "/index.php/api/app/agreement/0";

	private static final String yuejing_useright = IRequestClient.URLConstants.SERVER_URL + "/index.php/api/app/direction/1";
	private static final String yuejing_aboutmeright = IRequestClient.URLConstants.SERVER_URL + "/index.php/api/app/aboutus/1";
	private static final String yuejing_copyright = IRequestClient.URLConstants.SERVER_URL + "/index.php/api/app/agreement/1";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhongchou_web);

		titleView = (TextView) findViewById(R.id.tv_title_text);
		findViewById(R.id.iv_back_btn)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						WebActivity.this.finish();
					}
				});
		webView = (WebView) findViewById(R.id.webView);
		progressBar = (ProgressBar) findViewById(R.id.progress);

		// A missing extra defaults to 0, and any value other than 1 or 2 falls through to the
		// about-us page; for example, web_type 1 gives the terms-of-use title with the agreement
		// address.
		int type = getIntent().getIntExtra("web_type", 0);
		String title = null;
		if (type == 1) {
			title = getString(R.string.mine_sub_title_terms_of_use);
			url = meiyun_copyright;
		} else if (type == 2) {
			title = getString(R.string.user_guide_text);
			url = meiyun_useright;
		} else {
			title = getString(R.string.mine_sub_title_about_us);
			url = meiyun_aboutmeright;
		}
		titleView.setText(title);
		MyLog.i("remote_url" + url);
		initWebView(url);
	}

	private void initWebView(String url) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings wSet = webView.getSettings();
		wSet.setAllowFileAccess(false);
		wSet.setBuiltInZoomControls(true);
		// A null or empty address falls back to a fixed external page, but the addresses chosen in
		// onCreate are concatenated constants and never empty.
		if (TextUtils.isEmpty(url)) {
			webView.loadUrl("http://z.jd.com/project/details/25378.html");
		} else
			webView.loadUrl(url);
		// Progress runs from 0 to 100; the bar follows it and is hidden once a load reports 100.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setProgress(newProgress);
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {// 使当点击webview中的新连接时跳转页面在本程序内，而不是跳转到系统连接webview的页面
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// The explicit loadUrl performs the navigation in this view, and returning
						// true tells WebView the request is already handled.
						view.loadUrl(url);
						return true;
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { // 设置回退
		// 覆盖默认的后退功能
		if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
