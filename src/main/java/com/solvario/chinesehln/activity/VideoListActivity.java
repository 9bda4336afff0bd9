/*
 * Video screen: onCreate requests the indeterminate progress feature, sets the layout and calls
 * ensureUI. ensureUI adds a smart banner ad, titles the toolbar and hands the pull-to-refresh
 * grid, ticker bar, video catalog id and a VideoAdapter to GridPullToRefereshHelper. The refresh
 * button only reloads the ad, and the ad view is destroyed with the activity.
 */
package com.solvario.chinesehln.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.solvario.chinesehln.HLNApp;
import com.solvario.chinesehln.R;
import com.solvario.chinesehln.adapter.VideoAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

public class VideoListActivity extends Activity implements View.OnClickListener {
	private static String TAG = "VideoListActivity";
	TextView mTitleTxt, mTickerBar;
	ImageButton mRefreshButton;
	HLNApp app;
	/**
	 * Index into R.array.catalog_ids selecting the video catalog id; the array needs at least
	 * seven entries.
	 */
	private static final int VIDEO_TYPE_INDEX=6;
	private AdView adView;
	private PullToRefreshGridView mPullRefreshGridView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, which Android enforces by
		// throwing.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.video_list);
		app = (HLNApp) getApplicationContext();
		ensureUI();
	}

	
	private void ensureUI() {
		mTickerBar = (TextView) findViewById(R.id.ticker_bar);
		mRefreshButton = (ImageButton) findViewById(R.id.refresh_button);
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.ad_layout_id);
		mRefreshButton.setOnClickListener(this);
		// A smart banner sizes itself to the screen width; the publisher id comes from resources
		// through app.getR.
		adView = new AdView(this, AdSize.SMART_BANNER, app.getR(R.string.admob_publish_id));
		adLayout.addView(adView);
		adView.loadAd(new AdRequest());
		this.app = (HLNApp) getApplication();
		mTitleTxt = (TextView) this.findViewById(R.id.toolbar_title);
		mTitleTxt.setText(getResources().getString(R.string.video));
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		GridPullToRefereshHelper helper = new GridPullToRefereshHelper();
		// The helper receives the grid, this activity, the ticker bar, the catalog id and the
		// adapter that renders the video items.
		helper.bindPullToRefreshView(mPullRefreshGridView,
				this,
				mTickerBar,
				getResources().getStringArray(
						R.array.catalog_ids)[VIDEO_TYPE_INDEX],
				new VideoAdapter(this, app.getRemoteResourceManager()));
	}
	
	
	void updateTicker() {
		// Ticker text is built by the app from its preferences.
		mTickerBar.setText(app.getTicker(app.getPref()));
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "ononDestroy()");
		// The ad view is destroyed before super.onDestroy so it releases its resources with the
		// activity.
		adView.destroy();
		super.onDestroy();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Returning null carries nothing across a configuration change, so a rotation builds the
		// grid afresh.
		return null;
	}

	@Override
	protected void onStop() {
		app.stopFlurry(this);
		super.onStop();
	}
	
	public void loadAdv() {
		adView.loadAd(new AdRequest());
	}

	@Override
	public void onClick(View v) {
		// The refresh button only requests a new ad; the grid refreshes through its pull gesture.
		if (v == mRefreshButton) {
			loadAdv();
		}

	}

}
