/*
 * Adapter for the favorites list in FavoritesActivity, where each row shows a title, an update
 * time and a remove icon. Every one of those views carries the row's ViewHolder as its tag, so the
 * single onClick can tell which row was hit. Tapping the text loads all favorites from the DAO,
 * finds the entry with the same news id and opens NewsDetailActivity at that index with the whole
 * group. Tapping the icon removes the row, deletes the favorite from the database and starts
 * TasksService with a toggle-favorite request, and exceptions on either path go to app.error.
 */
package com.solvario.chinesehln.adapter;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvario.chinesehln.HLNApp;
import com.solvario.chinesehln.R;
import com.solvario.chinesehln.activity.FavoritesActivity;
import com.solvario.chinesehln.activity.NewsDetailActivity;
import com.solvario.chinesehln.services.TasksService;
import com.news.entities.FavoriteEntity;
import com.news.entities.GroupEntity;
import com.news.entities.NewsEntity;

/**
 * Adapter for favorite news list.
 */
public class FavoritesAdapter extends BaseGroupAdapter<FavoriteEntity> implements
		View.OnClickListener {

	private LayoutInflater mInflater;
	private final static String TAG = "FavoritesAdapter";
	private FavoritesActivity mContent = null;
	/**
	 * Target of the Messenger handed to TasksService in removeFavorite; MyHandler acts on no
	 * message.
	 */
	public Handler mHandler = new MyHandler(mContent);
	HLNApp app;

	public FavoritesAdapter(HLNApp app, FavoritesActivity content) {
		super(content);
		this.app = app;
		this.mContent = content;
		mInflater = LayoutInflater.from(content);
	}

	public void removeItem(int position) throws IndexOutOfBoundsException {
		group.remove(position);
		notifyDataSetInvalidated();
	}

	public class ViewHolder {
		TextView title;
		ImageView removeButton;
		TextView text;
		/**
		 * Position captured when the row was bound, used by the remove path to drop the right
		 * group entry.
		 */
		int position;
		FavoriteEntity ety;
	}

	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder;
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = mInflater.inflate(R.layout.favorites_list_item, null);
			holder.title = (TextView) contentView.findViewById(R.id.itemTitle);
			holder.text = (TextView) contentView.findViewById(R.id.itemText);
			holder.removeButton = (ImageView) contentView.findViewById(R.id.remove_button);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		FavoriteEntity ety = getItem(position);
		if (ety != null) {
			holder.ety = ety;
			holder.position = position;
			TextView title = holder.title;
			TextView text = holder.text;
			ImageView imageView = holder.removeButton;
			title.setOnClickListener(this);
			text.setOnClickListener(this);
			imageView.setOnClickListener(this);
			title.setText(ety.getNewsTitle());
			text.setText(ety.getUpdateTime());
			imageView.setTag(holder);
			text.setTag(holder);
			title.setTag(holder);
			// The holder becomes the row's tag here, so a recycled view reaches the getTag branch
			// above with its holder.
			contentView.setTag(holder);
		}
		return contentView;
	}

	@Override
	public void onClick(View v) {
		try {
			ViewHolder viewHolder = (ViewHolder) v.getTag();
			// Title and time are TextViews and open the detail page; the remove icon is an
			// ImageView and is checked second.
			if (v instanceof TextView) {
				String ID = viewHolder.ety.getNewsID();
				if (ID != null) {
					// The index must come from the DAO's favorites group, not from this adapter's
					// position, because that group is what the detail page receives; e.g. an id
					// matching the third DAO entry opens with SELECTED set to 2.
					GroupEntity<NewsEntity> gp = app.getDao().getFavorites();
					for (int i = 0; i < gp.size(); i++) {
						String localId = gp.get(i).getNewsID();
						if (ID.equals(localId)) {
							gotoDetailPage(gp, i);
							break;
						}
					}
				}
			} else if (v instanceof ImageView) {
				// The row leaves the adapter first, by the position stored at bind time, and then
				// the database row goes by news id.
				removeItem(viewHolder.position);
				SQLiteDatabase db = app.getDao().getWritableDatabase();
				app.getDao().delFavoriteById(db, viewHolder.ety.getNewsID());
				notifyDataSetChanged();
				// After the local delete, the service is told about the change through a
				// toggle-favorite request.
				removeFavorite(viewHolder.ety.getNewsID());
			}
		} catch (Exception ex) {
			app.error(TAG, ex.getMessage(), ex);
		}
	}

	private void gotoDetailPage(GroupEntity<NewsEntity> gp, int index) {
		Intent intent = new Intent(mContent, NewsDetailActivity.class);
		// NewsDetailActivity reads the start index from "SELECTED" and the list from "GROUPENTRY".
		intent.putExtra("SELECTED", index);
		intent.putExtra("GROUPENTRY", gp);
		mContent.startActivity(intent);
	}

	/**
	 * 去掉该收藏
	 * 
	 * @param id
	 */
	private void removeFavorite(String id) {
		Intent intent = new Intent(mContent, TasksService.class);
		Messenger msger = new Messenger(mHandler);
		// The request array holds the request type first and the news id second.
		String[] request = new String[] { TasksService.TOGGLE_FAVORITE_TYPE, id };
		intent.putExtra("Messenger", msger);
		intent.putExtra("toggleFavorite", request);
		mContent.startService(intent);
	}

	@Override
	public void addItem(FavoriteEntity it) {
		group.add(it);
		// Invalidated after each add so the list rebuilds with the new entry.
		notifyDataSetInvalidated();
	}

	static class MyHandler extends Handler {

		FavoritesActivity mActivty;

		public MyHandler(FavoritesActivity activty) {
			mActivty = activty;
		}

		/**
		 * Empty, so replies sent by TasksService through the Messenger are dropped.
		 */
		public void handleMessage(final Message msg) {
		}
	}
}
