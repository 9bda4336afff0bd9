/*
 * Shows the saved favorites in a pull-to-refresh list with a banner ad above it. The list is
 * handed to ListPullToRefreshHelper with the favorites request type and a FavoritesAdapter built
 * on the app. No ticker bar is passed.
 */
package com.solvario.chinesehln.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.solvario.chinesehln.HLNApp;
import com.solvario.chinesehln.R;
import com.solvario.chinesehln.adapter.FavoritesAdapter;
import com.solvario.chinesehln.services.TasksService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class FavoritesActivity extends Activity {

	private TextView mTitleTxt;

	private AdView adView;
	private HLNApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorites_list);

		app = (HLNApp) getApplication();

		mTitleTxt = (TextView) findViewById(R.id.toolbar_title);
		mTitleTxt.setText(getResources().getString(R.string.favorites));

		LinearLayout adLayout = (LinearLayout) findViewById(R.id.ad_layout_id);
		adView = new AdView(this, AdSize.SMART_BANNER,
				app.getR(R.string.admob_publish_id));
		adLayout.addView(adView);
		adView.loadAd(new AdRequest());

		// Bind the pull-to-refresh list to the saved favorites
		PullToRefreshListView mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		ListPullToRefreshHelper helper = new ListPullToRefreshHelper();
		// The null tickerBar means this screen has no scrolling notice. no_favorite_saved is the
		// message resource given for an empty list.
		helper.bindPullToRefreshView(mPullRefreshListView, this, null,
				TasksService.FAVORITE_LIST_TYPE,
				new FavoritesAdapter((HLNApp) getApplication(),this),R.string.no_favorite_saved);
		// Called after binding, so it replaces any item click listener the helper set. Taps on a
		// favorite are not handled through this view.
		mPullRefreshListView.setOnItemClickListener(null);

	}
}
