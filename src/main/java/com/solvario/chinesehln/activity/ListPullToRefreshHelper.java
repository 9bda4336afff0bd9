/*
 * Binds a pull-to-refresh list to the app's news loading, so that pulling down reloads the list
 * and pulling up asks for the next page. Requests go through the application object with a
 * handler, and their results come back as messages to DefaultHandler. The handler reads and
 * changes the helper's fields directly: it swaps or extends the adapter's items, tracks pageIndex,
 * sets empty views and ends the refresh indicator. bindPullToRefreshView must run first, because
 * the click listener and the handler use the activity, adapter and views it stores.
 */
package com.solvario.chinesehln.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvario.chinesehln.HLNApp;
import com.solvario.chinesehln.R;
import com.solvario.chinesehln.adapter.BaseGroupAdapter;
import com.solvario.chinesehln.services.TasksService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.news.entities.FavoriteEntity;
import com.news.entities.GroupEntity;
import com.news.entities.NewsEntity;

public class ListPullToRefreshHelper {
    private static final String TAG = "NewsPullToRefreshHelper";

    private HLNApp app;

    private String mType;

    private BaseGroupAdapter mListAdapter;

    private int mEmptyRestId;

    private TextView mTickerBar;

    private DefaultHandler mHandler;

    private PullToRefreshListView mPullRefreshListView;

    private Activity mActivity;

    /**
     * Stores the views and settings, wires the click and pull listeners, and then starts a first
     * load after a short delay. A null adapter keeps whatever adapter an earlier bind set.
     */
    public void bindPullToRefreshView(PullToRefreshListView pullToRefreshListView, Activity activity, TextView tickerBar,String type,
                                      BaseGroupAdapter baseadapter,int emptyRestId) {
        this.mPullRefreshListView = pullToRefreshListView;
        this.mEmptyRestId = emptyRestId;
        this.mActivity = activity;
        this.mTickerBar = tickerBar;
        this.mType=type;

        // Created only on the first bind, so later binds reuse the same handler, which always
        // points at this helper.
        if (mHandler == null) {
            mHandler = new DefaultHandler(mActivity, this);
        }
        app = (HLNApp) mActivity.getApplication();

        mPullRefreshListView.setOnItemClickListener(mItemClickListener);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        if(this.mTickerBar!=null){
            mTickerBar.setText(app.getTicker(app.getPref()));
        }

        // New Pull Listener
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The handler treats a REFRESH_RESULT as a whole new list and resets pageIndex to
                // 0.
                app.refershNews(mActivity, mType, app.getLanguageIndex(), mHandler);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pageIndex counts the pages appended since the list was last replaced, so this
                // asks for the page after them; it moves on only when that page arrives.
                app.loadMoreNews(mActivity, mType, pageIndex + 1, app.getLanguageIndex(), mHandler);
            }

        });

        ListView actualListView = mPullRefreshListView.getRefreshableView();
        if (baseadapter != null) {
            mListAdapter = baseadapter;
        }
        actualListView.setAdapter(mListAdapter);

        // Shows the loading indicator at once; the real request follows 500 ms later.
        mPullRefreshListView.setRefreshing(true);

        // A no-argument Handler posts to the looper of the calling thread, so the delayed refresh
        // runs on that thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                app.refershNews(mActivity,mType, app.getLanguageIndex(), mHandler);
            }
        }, 500);
    }
    
    /**
     * Example: after a refresh it is 0, a pull-up asks for page 1, and its arrival makes it 1, so
     * the next pull-up asks for page 2. A failed load leaves it unchanged, so the same page is
     * asked for again.
     */
    private int pageIndex=0;
    
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Passes the adapter's row id, not the position; the cast keeps only the low 32 bits
            // of the long.
            gotoDetail((int) id);
        }
    };

    private void gotoDetail(int index) {
        Intent intent = new Intent(mActivity, NewsDetailActivity.class);
        intent.putExtra("SELECTED", index);
        // The detail screen gets the whole current item list along with the selected index.
        intent.putExtra("GROUPENTRY", mListAdapter.getAllItems());
        mActivity.startActivity(intent);
    }

    /**
     * Static, so it holds no hidden outer reference; the helper and activity are held through
     * explicit fields instead.
     */
    private static class DefaultHandler extends Handler {
        private Activity mActivity;

        private ListPullToRefreshHelper mHelper;

        public DefaultHandler(Activity activity, ListPullToRefreshHelper helper) {
            this.mActivity = activity;
            this.mHelper = helper;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // 4: list refreshed, 8: more items loaded
            case TasksService.REFRESH_RESULT:
            case TasksService.REFRESH_MORE_RESULT: {
                // A null result updates nothing, but the refresh indicator is still stopped below.
                if (msg.obj != null) {
                    GroupEntity group = (GroupEntity) msg.obj;
                    if (group == null || group.size() == 0) {
                        // An empty result on an empty list shows the caller's empty text. If rows
                        // already exist, they stay, and only the last-updated label reports that
                        // nothing was found.
                        if (mHelper.mListAdapter.getCount() == 0) {
                            TextView textView = new TextView(mActivity);
                            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                            textView.setText(mHelper.mEmptyRestId);
                            mHelper.mPullRefreshListView.setEmptyView(textView);
                        } else {
                            mHelper.mPullRefreshListView.setLastUpdatedLabel(mActivity.getString(R.string.not_found_data));
                            mHelper.mPullRefreshListView.setEmptyView(null);
                        }
                    } else {
                        // A refresh replaces all items, while a load-more result is appended after
                        // the existing rows.
                        if(msg.what==TasksService.REFRESH_RESULT) {
                            mHelper.mListAdapter.setGroup(group);
                            mHelper.pageIndex = 0;
                        }
                        else if(msg.what==TasksService.REFRESH_MORE_RESULT) {
                            // The counter moves on before any items are added, even if none of
                            // them turns out to be added.
                            mHelper.pageIndex++;
                            int size = group.size();
                            for (int i = 0; i < size; i++) {
                                // Only NewsEntity and FavoriteEntity items are added; nulls and
                                // other types are skipped.
                                if (group.get(i) != null) {
                                    if (group.get(i) instanceof NewsEntity) {
                                        mHelper.mListAdapter.addItem((NewsEntity) group.get(i));
                                    }
                                    else if(group.get(i) instanceof FavoriteEntity){
                                        mHelper.mListAdapter.addItem((FavoriteEntity) group.get(i));
                                    }
                                }
                            }
                        }
                        mHelper.mListAdapter.notifyDataSetChanged();
                    }
                }
                // Reached for both result kinds, whether the group was null, empty or full, so the
                // pull indicator always stops.
                mHelper.mPullRefreshListView.onRefreshComplete();
                break;
            }
            // connection error
            case TasksService.REFRESH_FAIL: {
                // pageIndex is left as it was, and the empty text appears only when the list has
                // no rows at all.
                Toast.makeText(mActivity, mActivity.getString(R.string.connect_error_title), Toast.LENGTH_SHORT).show();
                if (mHelper.mListAdapter.getCount() == 0) {
                    TextView textView = new TextView(mActivity);
                    textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                    textView.setText(R.string.not_found_data);
                    mHelper.mPullRefreshListView.setEmptyView(textView);
                }
                mHelper.mPullRefreshListView.onRefreshComplete();
                break;
            }

            }
        }
    }
}
