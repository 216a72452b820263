/*
 * Shows a web page in a WebView, with a progress bar and a title that track loading. The address
 * comes from the "zhongchou_url" intent extra, and a fixed default page is used when it is missing
 * or empty. Links open inside the same view. The back key steps through the view's history before
 * leaving the screen, and the back button closes the screen at once.
 */
package com.quateren.meiyun.ui.bluetoothdevice;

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

import com.quateren.meiyun.ui.BaseActivity;
import com.quateren.meiyun.utils.MyLog;
import com.quateren.smartmami.R;

public class ZhongchouActivity extends BaseActivity {
	private TextView titleView;
	private WebView wv;
	private ProgressBar pb;
	private String url = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhongchou_web);

		titleView = (TextView) findViewById(R.id.tv_title_text);
		findViewById(R.id.iv_back_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ZhongchouActivity.this.finish();
					}
				});
		wv = (WebView) findViewById(R.id.webView);
		pb = (ProgressBar) findViewById(R.id.progress);
		url = getIntent().getStringExtra("zhongchou_url");
		MyLog.i("zhongchou_url" + url);
		initWebView(url);
	}

	private void initWebView(String url) {
		// JavaScript is turned on for the loaded page, along with file access and built-in zoom
		// controls below.
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings settings = wv.getSettings();
		settings.setAllowFileAccess(true);
		settings.setBuiltInZoomControls(true);
		// isEmpty covers both a missing extra (null) and an empty string.
		if (TextUtils.isEmpty(url)) {
			wv.loadUrl("http://z.jd.com/project/details/25378.html");
		} else {
			wv.loadUrl(url);
		}

		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden and the title shows that loading is done; below 100 the
				// bar tracks progress and the title shows loading.
				if (newProgress == 100) {
					titleView.setText("加载完成");
					pb.setVisibility(View.GONE);
				} else {
					titleView.setText("加载中.......");
					pb.setProgress(newProgress);
				}
			}
		});

		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this WebView.
				view.loadUrl(url);
				return true;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves through the WebView history while it can; the key is consumed, and only after
		// that does the default back handling run.
		if (wv.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			wv.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
