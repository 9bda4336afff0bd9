/*
 * Connects a pull-to-refresh news grid to the app's loading calls and keeps the grid's adapter in
 * step with the replies. bindPullToRefreshView must run first: it stores the views, adapter and
 * request type, sets the ticker text and schedules a first refresh three seconds later. Pull-down
 * asks HLNApp to refresh, and pull-up asks for the next page. Both reply to DefaultHandler, which
 * replaces or appends items, moves pageIndex, and shows a not-found view or a toast on empty or
 * failed replies.
 */
package com.solvario.chinesehln.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvario.chinesehln.HLNApp;
import com.solvario.chinesehln.R;
import com.solvario.chinesehln.adapter.BaseGroupAdapter;
import com.solvario.chinesehln.services.TasksService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.news.entities.FavoriteEntity;
import com.news.entities.GroupEntity;
import com.news.entities.NewsEntity;

public class GridPullToRefereshHelper {
	private Activity mActivity;
	private BaseGroupAdapter mGridAdapter;
	private HLNApp mApp;
	private String mType;

	private DefaultHandler mHandler;

	private GridView mGridView;

	private PullToRefreshGridView mPullRefreshGridView;

	/**
	 * The pages appended since the grid was last replaced: a pull-up asks for the page after them,
	 * and this moves on only when that page arrives.
	 */
	private int pageIndex = 0;

	private TextView mTickerBar;

	/**
	 * 绑定一个新闻展示的视图
	 * 
	 * @param pullRefreshGridView
	 *            PullToRefreshGridView对象
	 * @param activity
	 *            所属的Activity
	 * @param tickerBar
	 *            显示滚动公告的TextView
	 * @param type
	 *            所要请求的数据类型
	 * @param adapter
	 *            这个 PullToRefreshGridView 需要映射的adapter
	 */
	public void bindPullToRefreshView(
			PullToRefreshGridView pullRefreshGridView, Activity activity,TextView tickerBar,String type, BaseGroupAdapter adapter) {
		mPullRefreshGridView = pullRefreshGridView;
		mGridView = mPullRefreshGridView.getRefreshableView();
		mPullRefreshGridView.setOnItemClickListener(mItemClickListener);
		mGridAdapter = adapter;
		mGridView.setAdapter(mGridAdapter);
		mActivity = activity;
		mTickerBar = tickerBar;
		mType = type;
		mApp = (HLNApp) mActivity.getApplication();
		// tickerBar must not be null here, since its text is set straight away from the app's
		// ticker for the current preferences.
		mTickerBar.setText(mApp.getTicker(mApp.getPref()));

		// The handler is created only once. Binding again keeps the same handler, still tied to
		// the first activity.
		if (mHandler == null)
			mHandler = new DefaultHandler(mActivity,this);

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						mApp.refershNews(mActivity, mType, mApp.getLanguageIndex(), mHandler);

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Example: after two pages have been appended, pageIndex is 2, so this
						// pull-up requests page 3.
						mApp.loadMoreNews(mActivity, mType, pageIndex + 1, mApp.getLanguageIndex(), mHandler);
					}
				});

		// Shows the refreshing indicator at once while the first load waits out the delay below.
		mPullRefreshGridView.setRefreshing(true);

		// The first refresh is posted 3000 ms later. Its reply reaches DefaultHandler, which ends
		// the refreshing state through onRefreshComplete.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mApp.refershNews(mActivity, mType, mApp.getLanguageIndex(), mHandler);
			}
		}, 3000); // 相隔3秒

	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Passes the row id, not the position, as the SELECTED index for the detail page.
			gotoDetailPage((int)id);
		}
	};

	/**
	 * 跳转到详情页
	 */
	private void gotoDetailPage(int position) {
		
		Intent intent = new Intent(mActivity, NewsDetailActivity.class);
		intent.putExtra("SELECTED", position);
		// The detail page receives every item currently in the adapter, together with the selected
		// index.
		intent.putExtra("GROUPENTRY", mGridAdapter.getAllItems());
		mActivity.startActivity(intent);
	}
 
	/**
	 * Reaches the helper's adapter, grid and paging counter directly through mHelper.
	 */
	private static class DefaultHandler extends Handler {
		private Activity mActivity;
		private GridPullToRefereshHelper mHelper;

		public DefaultHandler(Activity activity,GridPullToRefereshHelper helper) {
			mActivity = activity;
			mHelper = helper;
		}

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case TasksService.REFRESH_RESULT:
			// Both reply kinds share the empty-group handling. They differ only when items arrive:
			// a refresh replaces, a load-more appends.
			case TasksService.REFRESH_MORE_RESULT: {

				if (msg.obj != null) {
					GroupEntity group = (GroupEntity) msg.obj;
					// group cannot be null inside this branch. An empty group on an empty grid
					// sets the not-found text as the empty view. An empty page after existing
					// items only changes the last-updated label.
					if (group == null || group.size() == 0) {
						// 判断是首次加载数据为0 ， 还是服务器没有更多的数据
						if (mHelper.mGridAdapter.getCount() == 0) {

							TextView tv = new TextView(mActivity);
							tv.setGravity(Gravity.CENTER);
							tv.setText(R.string.not_found_data);
							mHelper.mPullRefreshGridView.setEmptyView(tv);

						} else {
							mHelper.mPullRefreshGridView.setLastUpdatedLabel(mActivity.getString(R.string.not_found_data));
							mHelper.mPullRefreshGridView.setEmptyView(null);
						}
					} else {
						if (msg.what == TasksService.REFRESH_RESULT) {
							// A refresh replaces all items and resets paging, so the next pull-up
							// asks for page 1 again.
							mHelper.mGridAdapter.setGroup(group);
							mHelper.pageIndex = 0;
						} else if (msg.what == TasksService.REFRESH_MORE_RESULT) {
							// pageIndex moves only when a non-empty page is appended. An empty or
							// failed load-more asks for the same page next time.
							mHelper.pageIndex++;

							int size = group.size();
							for (int i = 0; i < size; i++) {
								if (group.get(i) != null) {
									// Only NewsEntity and FavoriteEntity items are added. Nulls
									// and entries of any other type are skipped.
									if(group.get(i) instanceof NewsEntity){
										mHelper.mGridAdapter.addItem((NewsEntity) group.get(i));
									}else if(group.get(i) instanceof FavoriteEntity){
										mHelper.mGridAdapter.addItem((FavoriteEntity) group.get(i));
									}
								}
							}
						}
						mHelper.mGridAdapter.notifyDataSetChanged();
					}
				}

				// Reached for both reply kinds, even when obj is null, so the pull indicator is
				// released whether or not a group came back.
				mHelper.mPullRefreshGridView.onRefreshComplete();
				break;
			}

			// A failure keeps the existing items. The not-found empty view is set only when the
			// grid holds none.
			case TasksService.REFRESH_FAIL: {
				Toast.makeText(mActivity,
						mActivity.getString(R.string.connect_error_title),
						Toast.LENGTH_SHORT).show();
				
				if (mHelper.mGridAdapter.getCount() == 0) {

					TextView tv = new TextView(mActivity);
					tv.setGravity(Gravity.CENTER);
					tv.setText(R.string.not_found_data);
					mHelper.mPullRefreshGridView.setEmptyView(tv);
				}
				mHelper.mPullRefreshGridView.onRefreshComplete();
				break;

			}

			default:
				break;
			}
		}
	}
}
