/*
 * Shows a web page in a WebView. The page's address comes from the "url" string extra of the
 * launching intent.
 */
package com.solvario.chinesehln.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.solvario.chinesehln.HLNApp;
import com.solvario.chinesehln.R;

import java.util.logging.Logger;

/**
 * 展示广告的Activity
 */
public class AdvActivity extends Activity {

	protected static final Logger log = Logger.getLogger(AdvActivity.class
			.getCanonicalName());

	WebView mAdWebView;

	HLNApp app;
	String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.adv);
		url = getIntent().getStringExtra("url");
		mAdWebView = (WebView) findViewById(R.id.ad_web_view_id);
		// Without the extra, the WebView is left blank and nothing is loaded.
		if (url != null) {
			mAdWebView.loadUrl(url);
		}
	}
}
