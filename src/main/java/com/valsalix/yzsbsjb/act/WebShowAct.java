/*
 * Loads the "url" extra into a WebView that has a progress bar. The plain WebViewClient keeps link
 * taps inside this view, and the WebChromeClient drives the bar. The back button closes the whole
 * page rather than stepping back through web history.
 */
package com.valsalix.yzsbsjb.act;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.valsalix.yzsbsjb.R;
import com.valsalix.yzsbsjb.base.BaseActivity;
import com.valsalix.yzsbsjb.uitls.ActUtils;

/** 网页显示，地址由 "url" 传入 */
public class WebShowAct extends BaseActivity implements OnClickListener {

	Button btn_back;
	ProgressBar pb_;
	WebView wv_;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_web_show);
		findViews();
		control();
	}

	private void findViews() {
		btn_back = (Button) findViewById(R.id.btn_back);
		pb_ = (ProgressBar) findViewById(R.id.pb_);
		wv_ = (WebView) findViewById(R.id.wv_);
	}

	private void control() {
		btn_back.setOnClickListener(this);
		wv_.setWebViewClient(new WebViewClient());
		wv_.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				pb_.setProgress(newProgress);
				// The bar hides once progress reaches 100 and shows again when a new page reports
				// progress below 100.
				pb_.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
		wv_.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			ActUtils.killAct(this);
			break;
		}
	}
}
