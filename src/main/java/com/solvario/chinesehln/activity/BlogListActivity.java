/*
 * Shows the blog section as a pull-to-refresh news list with a banner ad above it. onCreate sets
 * up the window and layout, then builds the title, ad and list. Loading and paging of the list are
 * handed to ListPullToRefreshHelper, keyed by the blog catalog id. Flurry tracking is started in
 * onStart and stopped in onStop.
 */
package com.solvario.chinesehln.activity;

import android.app.Activity;
import android.os.Bundle;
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
import com.solvario.chinesehln.adapter.NewsListViewAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class BlogListActivity extends Activity implements View.OnClickListener {

	private AdView adView;
	private HLNApp app;
	private ImageButton mRefreshButton;
	/**
	 * Index into the catalog_ids string array that selects the catalog id passed to the list
	 * helper as the request type.
	 */
	private final static int BLOG_TYPE = 7;

	private TextView mTitleTxt;

	private TextView mTickerBar;

	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView, which is why both calls come
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_list);

		// app must be set before ensureUI runs, because ensureUI reads the ad publisher id and the
		// remote resource manager from it.
		app = (HLNApp) getApplication();

		ensureUI();
		loadAdv();
	}

	public void ensureUI() {

		
		mTickerBar = (TextView) findViewById(R.id.ticker_bar);
		mTitleTxt = (TextView) findViewById(R.id.toolbar_title);
		mTitleTxt.setText(getResources().getString(R.string.blog));

		LinearLayout adLayout = (LinearLayout) findViewById(R.id.ad_layout_id);
		// SMART_BANNER lets the ad size itself to the screen width. The publisher id comes from
		// string resources through the app.
		adView = new AdView(this, AdSize.SMART_BANNER,
				app.getR(R.string.admob_publish_id));
		adLayout.addView(adView);
		adView.loadAd(new AdRequest());
		
		// Bind the pull-to-refresh list to the blog catalog
		PullToRefreshListView mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		ListPullToRefreshHelper helper = new ListPullToRefreshHelper();
		// The request type is the blog entry of catalog_ids, and the adapter loads remote
		// resources through the app's manager.
		helper.bindPullToRefreshView(mPullRefreshListView, this, mTickerBar,
				getResources().getStringArray(R.array.catalog_ids)[BLOG_TYPE], new NewsListViewAdapter(this,app.getRemoteResourceManager()),R.string.not_found_data);

	}

	@Override
	public void onStart() {
		super.onStart();
		((HLNApp) getApplication()).startFlurry(this);
	}

	public void onClick(View v) {
		if (v == mRefreshButton) {
		}
	}

	public void onDestroy() {
		// Releases the banner ad before the activity's own teardown. adView is assigned in
		// ensureUI, so this relies on onCreate having completed.
		adView.destroy();
		super.onDestroy();
	}

	public void loadAdv() {
		adView.loadAd(new AdRequest());
	}

	public void onStop() {
		app.stopFlurry(this);
		super.onStop();
	}

}
