/*
 * List adapter for news items showing author, title and an icon held by RemoteResourceManager.
 * setGroup resets a cursor and starts a Runnable on the Handler that requests one missing icon
 * every 200 ms until it passes the last item. getView decodes whatever icon the manager already
 * holds, falling back to a default drawable. The manager's observer posts notifyDataSetChanged
 * back through the Handler so rows redraw as icons arrive, and removeObserver undoes both the
 * pending loader and the registration made in the constructor.
 */
package com.solvario.chinesehln.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvario.chinesehln.R;
import com.news.entities.GroupEntity;
import com.news.entities.NewsEntity;
import com.news.utils.RemoteResourceManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Observable;
import java.util.Observer;

public class BlogListViewAdapter extends BaseGroupAdapter<NewsEntity> implements ObservableAdapter{

	private LayoutInflater mInflater;
	private Handler mHandler;
	/**
	 * Next position the loader requests; reset to 0 by each setGroup.
	 */
	private int mLoadedPhotoIndex;
	private RemoteResourceManager mRrm;
	private RemoteResourceManagerObserver mResourcesObserver;

	public BlogListViewAdapter(Context content, RemoteResourceManager rrm) {
		super(content);
		mInflater = LayoutInflater.from(content);
		mHandler = new Handler();

		mRrm = rrm;
		mResourcesObserver = new RemoteResourceManagerObserver();
		mRrm.addObserver(mResourcesObserver);
	}

	@Override
	public void setGroup(GroupEntity<NewsEntity> g) {
		super.setGroup(g);
		mLoadedPhotoIndex = 0;
		// Starts the loader 10 ms after a new group is set.
		mHandler.postDelayed(mRunnableLoadPhotos, 10);
	}

	public void removeObserver() {
		mHandler.removeCallbacks(mRunnableLoadPhotos);
		mRrm.deleteObserver(mResourcesObserver);
	}

	// requests the icons one at a time so the list stays responsive
	private Runnable mRunnableLoadPhotos = new Runnable() {
		public void run() {
			// With 5 items the runs request indices 0 to 4; the sixth run fails this check and
			// posts nothing more, ending the chain.
			if (mLoadedPhotoIndex < getCount()) {
				NewsEntity ety = getItem(mLoadedPhotoIndex++);
				Uri photoUri = Uri.parse(ety.getIconURL());
				// Icons already held are skipped, but the chain still waits 200 ms before the next
				// item.
				if (!mRrm.exists(photoUri)) {
					mRrm.request(photoUri);
				}
				mHandler.postDelayed(mRunnableLoadPhotos, 200);
			}
		}
	};

	public void removeItem(int position) throws IndexOutOfBoundsException {
		group.remove(position);
		// Invalidated rather than changed, so the list rebuilds its rows after the removal.
		notifyDataSetInvalidated();
	}


	class ViewHolder {
		TextView title;
		ImageView icon;
		TextView itemText;
	}

	public void addItem(NewsEntity it) {
		// Adds without notifying, so the list shows the item after the next notify call.
		group.add(it);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.news_list_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.itemTitle);
			holder.itemText = (TextView) convertView.findViewById(R.id.itemText);
			holder.icon = (ImageView) convertView.findViewById(R.id.itemImage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		NewsEntity ety = getItem(position);

		if (ety != null) {
			holder.title.setText(ety.getAuthor());
			holder.itemText.setText(ety.getNewsTitle());
			Uri uri = Uri.parse(ety.getIconURL());
			try {
				// If the stream cannot be opened, the catch shows the default icon; the observer's
				// refresh redraws the row later.
				final InputStream input = mRrm.getInputStream(uri);
				final Bitmap bitmap = BitmapFactory.decodeStream(input);
				input.close();
				holder.icon.setImageBitmap(bitmap);
			} catch (IOException e) {
				holder.icon.setImageResource(R.drawable.default_news);
			}
		} else {
			holder.icon.setImageResource(R.drawable.default_news);
		}
		return convertView;
	}

	private class RemoteResourceManagerObserver implements Observer {
		public void update(Observable observable, Object data) {
			// Posting to mHandler runs notifyDataSetChanged on the thread that created the
			// adapter, whatever thread reports the change.
			mHandler.post(new Runnable() {
				public void run() {
					notifyDataSetChanged();
				}
			});
		}
	}

}
