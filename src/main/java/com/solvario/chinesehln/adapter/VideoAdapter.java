/*
 * Binds video news items to rows with a title and an icon, reading icons from a shared
 * RemoteResourceManager. setGroup and addItem start a handler-driven runnable that steps through
 * the items, requesting one missing icon every 200 ms. The walk starts at mLoadedPhotoIndex, which
 * is reset or moved back first. The adapter observes the manager and, when it reports a change,
 * posts notifyDataSetChanged so rows reload their icons in getView. Calling removeObserver stops
 * the walk and detaches the observer from the manager.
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

public class VideoAdapter extends BaseGroupAdapter<NewsEntity> implements ObservableAdapter {
    private LayoutInflater mInflater;
    private RemoteResourceManager mRrm;
    private RemoteResourceManagerObserver mResourcesObserver;
    private Handler mHandler;

    /**
     * Next position whose icon the prefetch runnable requests. setGroup resets it to 0, and
     * addItem points it at the new item unless an earlier one is still waiting.
     */
    private int mLoadedPhotoIndex;

    public VideoAdapter(Context context, RemoteResourceManager rrm) {
        super(context);
        mInflater = LayoutInflater.from(context);
        // Created on the constructing thread, the handler runs both the prefetch steps and the
        // posted refreshes on that thread's looper.
        mHandler = new Handler();
        mRrm = rrm;

        mResourcesObserver = new RemoteResourceManagerObserver();
        mRrm.addObserver(mResourcesObserver);
    }

    @Override
    public void addItem(NewsEntity ety) {
        group.add(ety);
        // The prefetch goes on from the first item not yet reached. For example, after a finished
        // run over 3 items the index stays 3, so a fourth item is fetched and the run stops at
        // 4 == getCount(). The item is added without notifying.
        mLoadedPhotoIndex = Math.min(mLoadedPhotoIndex, group.size()-1);
        // A short delay starts the walk from the index chosen above.
        mHandler.postDelayed(mRunnableLoadPhotos, 10);
    }

    public void removeObserver() {
        // Cancelling the pending runs before detaching stops further icon requests once the
        // adapter is dropped.
        mHandler.removeCallbacks(mRunnableLoadPhotos);
        mRrm.deleteObserver(mResourcesObserver);
    }

    @Override
    public void setGroup(GroupEntity<NewsEntity> g) {
        super.setGroup(g);
        // A new group is walked from its first item.
        mLoadedPhotoIndex = 0;
        mHandler.postDelayed(mRunnableLoadPhotos, 10);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The row is inflated only when no recycled view is supplied; otherwise its holder is
        // taken from the tag.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.video_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView)convertView.findViewById(R.id.vedio_title);
            viewHolder.video_icon = (ImageView)convertView.findViewById(R.id.vedio_image_icon);
            viewHolder.refresh_icon = (ImageView)convertView.findViewById(R.id.vedio_refresh_icon);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        NewsEntity ety = getItem(position);
        if (null != ety) {
            viewHolder.title.setText(ety.getNewsTitle());
            Uri uri = Uri.parse(ety.getIconURL());

            try {
                // The icon's drawing cache is disabled while its old bitmap is recycled, then
                // restored to its previous setting.
                Bitmap bitmap = viewHolder.video_icon.getDrawingCache();
                boolean cacheEnabled = viewHolder.video_icon.isDrawingCacheEnabled();
                viewHolder.video_icon.setDrawingCacheEnabled(false);
                if ((null != bitmap) && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                viewHolder.video_icon.setDrawingCacheEnabled(cacheEnabled);
                // An IOException while reading the icon stream from the manager sends the row to
                // the default icon in the catch below.
                InputStream input = mRrm.getInputStream(uri);
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
                viewHolder.video_icon.setImageBitmap(bitmap);
            } catch (IOException e) {
                viewHolder.video_icon.setImageResource(R.drawable.default_news);
            }
        } else {
            viewHolder.video_icon.setImageResource(R.drawable.default_news);
        }
        return convertView;
    }

    class ViewHolder{
        public ImageView video_icon;
        public ImageView refresh_icon;
        public TextView title;
    }

    private Runnable mRunnableLoadPhotos = new Runnable() {
        public void run() {
            // Each run checks a single item. It requests that item's icon only when the manager
            // lacks it, then reposts itself 200 ms later. The walk ends on the first run that
            // finds the index at getCount.
            if (mLoadedPhotoIndex < getCount()) {
                NewsEntity news = getItem(mLoadedPhotoIndex++);
                Uri photoUri = Uri.parse(news.getIconURL());
                if (!mRrm.exists(photoUri)) {
                    mRrm.request(photoUri);
                }
                // 200毫秒后装载下一张新闻图片。
                mHandler.postDelayed(mRunnableLoadPhotos, 200);
            }
        }
    };

    private class RemoteResourceManagerObserver implements Observer {
        public void update(Observable observable, Object data) {
            // The manager may notify from any thread, so the refresh is posted to run on the
            // handler's thread.
            mHandler.post(new Runnable() {
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

}
