/*
 * Lists the comments on one news item and opens the editor to add another. Each onResume asks
 * TasksService for the comment list of the news id from the "NEWSENTITY" extra, passing a
 * Messenger over MyHandler. A REFRESH_RESULT reply replaces the adapter's list and redraws it.
 * Because the refresh runs on every resume, coming back from the editor reloads the list, so a
 * newly sent comment can appear.
 */
package com.solvario.chinesehln.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvario.chinesehln.R;
import com.solvario.chinesehln.services.TasksService;
import com.news.entities.CommentEntity;
import com.news.entities.GroupEntity;
import com.news.entities.NewsEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.logging.Logger;

public class CommentListActivity extends Activity implements View.OnClickListener {
	ListView mListView;

	TextView mTitleTxt;

	NewsEntity newsEntity;

	ImageView mBackButton;

	ImageButton mCommentButton;

	protected static final Logger log = Logger
			.getLogger(CommentListActivity.class.getCanonicalName());

	/**
	 * Public so the static MyHandler can reach the adapter through its weak reference to the
	 * activity.
	 */
	public ListViewAdapter mListViewAdapter;

	Handler mHandler = new MyHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comments_list);
		mListView = (ListView) findViewById(R.id.lst_comments);
		mTitleTxt = (TextView) findViewById(R.id.toolbar_title);
		mCommentButton = (ImageButton) findViewById(R.id.comment_button);
		mTitleTxt.setText(R.string.comment_title);

		mListViewAdapter = new ListViewAdapter();
		mListView.setAdapter(mListViewAdapter);

		mCommentButton.setOnClickListener(this);
		newsEntity = (NewsEntity) getIntent().getExtras().get("NEWSENTITY");
		mBackButton = (ImageView) findViewById(R.id.back_button);
		if (mBackButton != null) {
			mBackButton.setOnClickListener(this);
		}

	}

	@Override
	public void onClick(View v) {

		if (v == mCommentButton) {
			Intent intent = new Intent(this, CommentEitorActivity.class);
			intent.putExtra("NEWSENTITY", newsEntity);
			startActivity(intent);
		} else if (v == mBackButton) {
			finish();
		}
	}

	/**
	 * Backs the list view with an ArrayList of comments that setGroup replaces as a whole.
	 */
	public class ListViewAdapter extends BaseAdapter {
		ArrayList<CommentEntity> mList = new ArrayList<CommentEntity>();

		@Override
		public int getCount() {
			return mList.size();
		}

		/**
		 * Keeps the passed list itself as the backing list. The handler passes a GroupEntity here,
		 * so GroupEntity has to be an ArrayList subtype for that call to compile.
		 */
		public void setGroup(ArrayList group) {
			this.mList = group;
		}

		public void clear(){
			mList.clear();
		}
		
		@Override
		public CommentEntity getItem(int position) {
			// Returns null instead of throwing when position is past the end, which covers every
			// position when the list is empty.
			if (mList.size() == 0 || mList.size() <= position)
				return null;
			else
				return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the row id.
			return position;
		}

		/**
		 * Reuses convertView when the list view offers one and inflates comments_list_item
		 * otherwise. It then fills the nickname, comment and post date from the entity at that
		 * position.
		 */
		public View getView(int position, View convertView,
				ViewGroup parent) {
			CommentEntity ety = CommentListActivity.this.mListViewAdapter
					.getItem(position);
			if (ety != null) {
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) CommentListActivity.this
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(
							R.layout.comments_list_item, null);
				}

				if ( ety != null) {

					TextView txtNickName = (TextView) convertView
							.findViewById(R.id.txt_nick_name);
					TextView txtComment = (TextView) convertView
							.findViewById(R.id.txt_comment);
					TextView txtPostDate = (TextView) convertView
							.findViewById(R.id.txt_post_date);

					txtNickName.setText(ety.getNickName());
					txtComment.setText(ety.getComment());
					txtPostDate.setText(ety.getPostDate());
				}
			}

			return convertView;
		}
	}

	/**
	 * Static and holding only a weak reference, so a pending service reply does not keep a
	 * finished activity reachable.
	 */
	static class MyHandler extends Handler {

		WeakReference<CommentListActivity> mActivity;

		MyHandler(CommentListActivity activity) {
			mActivity = new WeakReference<CommentListActivity>(activity);
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TasksService.REFRESH_RESULT:
				// A reply that comes after the activity is gone finds no activity and is dropped.
				if (msg.obj != null && mActivity.get() != null) {
					GroupEntity<CommentEntity> group = (GroupEntity<CommentEntity>) msg.obj;
					// Clearing first empties the old list object, which setGroup then swaps for
					// the group that arrived.
					mActivity.get().mListViewAdapter.clear();
					mActivity.get().mListViewAdapter.setGroup(group);
					mActivity.get().mListViewAdapter.notifyDataSetChanged();
				}
				break;

			}
		};
	}

	/**
	 * Sends only the request type and the news id. The reply comes back to mHandler as
	 * REFRESH_RESULT.
	 */
	private void refresh() {
		String[] requests = new String[] { TasksService.COMMENT_LIST_TYPE,newsEntity.getNewsID() };

			Intent intent = new Intent(this, TasksService.class);
			Messenger msger = new Messenger(mHandler);
			intent.putExtra("request_refresh", requests);
			intent.putExtra("Messenger", msger);
			startService(intent);
	}

	/**
	 * Runs on the first resume after onCreate and again whenever the screen returns to the front,
	 * such as after the comment editor closes.
	 */
	public void onResume() {
		super.onResume();
		refresh();
	}
}
