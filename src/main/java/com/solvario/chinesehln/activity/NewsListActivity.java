/*
 * Shows the news categories as six tabs above one content area, with an ad banner. The tab named
 * in the SELECT_TAB_KEY extra is highlighted at start. Tapping a tab rebuilds the content for its
 * category: a pull-to-refresh list for the first five tabs and a pull-to-refresh grid for the
 * sixth. Tabs are matched to categories by position in the parallel arrays catalogs and
 * catalog_ids.
 */
package com.solvario.chinesehln.activity;

import android.app.ActivityGroup;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.solvario.chinesehln.HLNApp;
import com.solvario.chinesehln.R;
import com.solvario.chinesehln.adapter.NewsListViewAdapter;
import com.solvario.chinesehln.adapter.PictureGirdViewAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class NewsListActivity extends ActivityGroup implements View.OnClickListener {

	public static final String SELECT_TAB_KEY = "SELECT_TAB_KEY";
		
	TextView mTitleTxt, mTickerBar;

	HLNApp app;

	NewsListViewAdapter mListAdapter;

	/**
	 * One view per tab, in the order of catalog_ids. The array is sized from catalog_ids, but
	 * ensureUI fills exactly six.
	 */
	private TextView[] mTextViews;

	private String[] mTabNames;

	private String[] mTabIds;

	/**
	 * Category id of the tab to open, taken from the launching intent.
	 */
	private String mCurrentTab;
	
	private AdView adView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_list);
		app = (HLNApp) getApplication();

		mTabNames = getResources().getStringArray(R.array.catalogs);
		mTabIds = getResources().getStringArray(R.array.catalog_ids);
		mCurrentTab = getIntent().getStringExtra(SELECT_TAB_KEY);
		mTextViews = new TextView[mTabIds.length];

		ensureUI();

	}

	/**
	 * The six lookups must follow the order of catalog_ids, because initNews and onClick join the
	 * views and the arrays by index.
	 */
	public void ensureUI() {
		int i = 0;
		mTextViews[i++] = (TextView) findViewById(R.id.tagbar_headline);
		mTextViews[i++] = (TextView) findViewById(R.id.tagbar_america);
		mTextViews[i++] = (TextView) findViewById(R.id.tagbar_china);
		mTextViews[i++] = (TextView) findViewById(R.id.tagbar_international);
		mTextViews[i++] = (TextView) findViewById(R.id.tagbar_entertainment);
		mTextViews[i++] = (TextView) findViewById(R.id.tagbar_picture);

		i = 0;
		while (i < 6) {
			mTextViews[i++].setOnClickListener(this);
		}

		mTickerBar = (TextView) findViewById(R.id.ticker_bar);
		mTitleTxt = (TextView) findViewById(R.id.toolbar_title);
		
		LinearLayout adLayout = (LinearLayout)findViewById(R.id.ad_layout_id);
		adView = new AdView(this, AdSize.SMART_BANNER, app.getR(R.string.admob_publish_id));
		adLayout.addView(adView);
		adView.loadAd(new AdRequest());

		mTitleTxt.setText(getResources().getString(R.string.news));
		initNews(mCurrentTab);
	}

	/**
	 * Colours the tab whose id matches yellow and the others white, and resets the selected tab's
	 * text to its name. With no match, currentId stays 0 and the first tab's content is shown.
	 */
	private void initNews(String mCurrentIdStr) {
		int currentId = 0;
		for (int i = 0; i < 6; i++) {
			if (mCurrentIdStr.equals(mTabIds[i])) {
				mTextViews[i].setText(mTabNames[i]);
				mTextViews[i].setTextColor(Color.YELLOW);
				currentId = i;
			} else {
				mTextViews[i].setTextColor(Color.WHITE);
			}

		}

		LinearLayout layout = (LinearLayout) NewsListActivity.this.findViewById(R.id.list_view_layout);
		// Indexes 0 to 4 get a list, and index 5, the picture tab, gets a grid.
		if (currentId < 5) {
			PullToRefreshListView mPullRefreshListView = null;
			// An existing child of the right kind is reused and rebound, so switching between list
			// tabs keeps the same view. A child of the other kind is removed first.
			if (layout.getChildCount() > 0) {
				View view = layout.getChildAt(0);
				if (view instanceof PullToRefreshListView) {
					mPullRefreshListView = (PullToRefreshListView) view;
				} else {
					layout.removeAllViews();
				}
			}

			if (mPullRefreshListView == null) {
				mPullRefreshListView = new PullToRefreshListView(this);
				mPullRefreshListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
				layout.addView(mPullRefreshListView);
			}
			ListPullToRefreshHelper helper = new ListPullToRefreshHelper();
			helper.bindPullToRefreshView(mPullRefreshListView, this, mTickerBar, getResources().getStringArray(R.array.catalog_ids)[currentId], new NewsListViewAdapter(
					NewsListActivity.this, app.getRemoteResourceManager()), R.string.not_found_data);

		} else {
			PullToRefreshGridView mPullRefreshGridView = null;
			if (layout.getChildCount() > 0) {
				if (layout.getChildAt(0) instanceof PullToRefreshGridView) {
					mPullRefreshGridView = (PullToRefreshGridView) layout.getChildAt(0);
				} else {
					layout.removeAllViews();
				}
			}
			if (mPullRefreshGridView == null) {
				// The grid comes from a layout resource rather than being built in code.
				mPullRefreshGridView = (PullToRefreshGridView) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_ptr_grid, null);
				layout.addView(mPullRefreshGridView);
			}
			GridPullToRefereshHelper helper = new GridPullToRefereshHelper();
			helper.bindPullToRefreshView(mPullRefreshGridView, this, mTickerBar, getResources().getStringArray(R.array.catalog_ids)[currentId], new PictureGirdViewAdapter(this,
					app.getRemoteResourceManager()));
		}

	}

	private void gotoTab(String catID) {
		initNews(catID);
	}

	@Override
	public void onClick(View v) {
		// A tab is found by matching its displayed text against mTabNames, so that text must equal
		// the name. A tap whose text matches no name does nothing.
		if (v instanceof TextView) {
			TextView tx = (TextView) v;
			String name = tx.getText().toString();
			for (int i = 0; i < mTabNames.length; i++) {
				if (name.equals(mTabNames[i])) {
					gotoTab(mTabIds[i]);
					return;
				}
			}

		} else {
			return;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		app.startFlurry(this);
	}
	
	public void loadAdv(){
		adView.loadAd(new AdRequest());
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fresh ad is requested each time the screen resumes.
		loadAdv();
	}
	
	@Override
	public void onStop() {
		app.stopFlurry(this);
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		// The banner is destroyed along with the screen.
		adView.destroy();
		super.onDestroy();
	}
}
