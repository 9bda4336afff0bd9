/*
 * Binds news items to rows that show a title, a teaser and an icon, reading each icon from a
 * shared RemoteResourceManager. When the list is replaced or an item is added, a handler-driven
 * runnable walks the items from position 0. Every 200 ms it asks the manager for one icon the
 * manager does not hold yet. The adapter observes the manager and, on each change it reports,
 * refreshes the list so getView can read icons that have just arrived. removeObserver should be
 * called when the adapter is dropped, so that the walk stops and the manager lets go of the
 * observer.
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

/**
 *  描   述: 新闻列表适配器，对于每个列表项，新闻图片使用异步加载
*/

public class NewsListViewAdapter extends BaseGroupAdapter<NewsEntity> implements ObservableAdapter {
    private LayoutInflater mInflater;
    private RemoteResourceManager mRrm;
    private RemoteResourceManagerObserver mResourcesObserver;
    private Handler mHandler;

    /**
     * Position of the next item whose icon the prefetch runnable checks; it grows by one per run
     * and goes back to 0 in setGroup and addItem.
     */
    private int mLoadedPhotoIndex;

    /**
     * 使用新闻资源管理器初始化新闻列表。
     */
    public NewsListViewAdapter(Context content, RemoteResourceManager rrm) {
        super(content);

        mInflater = LayoutInflater.from(content);
        // The handler belongs to the looper of the thread that builds the adapter, so the prefetch
        // runs and the refresh posted by the observer both run on that thread.
        mHandler = new Handler();
        mRrm = rrm;

        mResourcesObserver = new RemoteResourceManagerObserver();
        mRrm.addObserver(mResourcesObserver);
    }

    /*
    * 获取某个序列项的 view。
    * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
    */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated and its children looked up only when no recycled view is offered;
        // recycled rows reuse the holder kept in the view's tag.
        if ( convertView == null ) {
            convertView = mInflater.inflate( R.layout.news_list_item, null );
        
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.itemTitle);
            holder.text = (TextView) convertView.findViewById(R.id.itemText);
            holder.icon = (ImageView) convertView.findViewById(R.id.itemImage);
        
            convertView.setTag( holder );
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        NewsEntity ety = getItem(position);
        if ( ety != null ) {
            // newsId is rewritten on every bind, so a recycled row carries the ID of the item it
            // currently shows.
            holder.newsId = ety.getNewsID();
            holder.title.setText( ety.getNewsTitle() );
            holder.text.setText( ety.getTeaser() );
            Uri uri = Uri.parse(ety.getIconURL());

            try {
                // The drawing cache is switched off while its old bitmap is recycled, then set
                // back to its earlier state before the new icon is loaded.
                Bitmap bitmap = holder.icon.getDrawingCache();
                boolean cacheEnabled = holder.icon.isDrawingCacheEnabled();
                holder.icon.setDrawingCacheEnabled(false);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                holder.icon.setDrawingCacheEnabled(cacheEnabled);
                // If reading the icon stream from the manager throws IOException, the catch below
                // shows the default icon instead.
                InputStream input = mRrm.getInputStream(uri);
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
                holder.icon.setImageBitmap(bitmap);
            } catch (IOException e) { //设置默认的新闻图标
                holder.icon.setImageResource(R.drawable.default_news);
            }
        } else { //设置默认的新闻图标
            holder.icon.setImageResource(R.drawable.default_news);
        }

        return convertView;
    }

    /**
     * 新闻列表的视图容器，保存视图组件。
     */
    public class ViewHolder {
        TextView title;
        //新闻ID，用于标识新闻。
        public  String   newsId;
        TextView text;
        ImageView icon;
    }

    /**
     * Each run handles one item: while the index is below getCount it requests that item's icon if
     * the manager lacks it, then reposts itself. With 3 items, runs at about 10, 210 and 410 ms
     * cover positions 0, 1 and 2, and the run at 610 ms finds 3 == getCount and stops.
     */
    private Runnable mRunnableLoadPhotos = new Runnable() {
        public void run() {
           if ( mLoadedPhotoIndex < getCount() ) {
                NewsEntity news = getItem(mLoadedPhotoIndex++);
                Uri photoUri = Uri.parse(news.getIconURL());
                if ( ! mRrm.exists(photoUri) ) {
                    mRrm.request(photoUri);
                }
				//200毫秒后装载下一张新闻图片。
                mHandler.postDelayed(mRunnableLoadPhotos, 200);
           }
        }
    };

    public void setGroup(GroupEntity<NewsEntity> g) {
        super.setGroup(g);
        mLoadedPhotoIndex = 0;
        mHandler.postDelayed(mRunnableLoadPhotos, 10);
    }

    public void removeObserver() {
        mHandler.removeCallbacks(mRunnableLoadPhotos);
        mRrm.deleteObserver(mResourcesObserver);
    }

    private class RemoteResourceManagerObserver implements Observer {
        public void update(Observable observable, Object data) {
            // update may come on whatever thread the manager notifies from; posting moves
            // notifyDataSetChanged onto the handler's thread.
            mHandler.post(new Runnable()  {
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 删除指定位置的新闻
     * */
    public void removeItem(int position) throws IndexOutOfBoundsException {
        group.remove(position);
        notifyDataSetInvalidated();
    }

    public void addItem(NewsEntity ety) {
        super.addItem(ety);
        // The walk restarts from position 0 over every item, and the exists check keeps icons the
        // manager already holds from being requested again.
        mLoadedPhotoIndex = 0;
        mHandler.postDelayed(mRunnableLoadPhotos, 10);
    }
}
