/*
 * Binds news items to grid cells that show a title and an icon, reading each icon from a shared
 * RemoteResourceManager. When setGroup installs a new list, a handler-driven runnable walks the
 * items from position 0. Every 200 ms it requests one icon the manager does not hold yet. The
 * adapter observes the manager and, on each change it reports, posts notifyDataSetChanged to its
 * handler, so cells redraw with icons that have just arrived. removeObserver cancels the pending
 * walk and detaches the observer.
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
 *  描   述: 新闻图片适配器，对于每个列表项，新闻图片使用异步加载。
*/

public class PictureGirdViewAdapter extends BaseGroupAdapter<NewsEntity> implements ObservableAdapter {
    private LayoutInflater mInflater;
    private RemoteResourceManager mRrm;
    private RemoteResourceManagerObserver mResourcesObserver;
    private Handler mHandler;

    /**
     * Position of the next item the prefetch runnable checks; setGroup resets it to 0.
     */
    private int mLoadedPhotoIndex;

    /**
     * 使用新闻资源管理器初始化新闻列表。
     */
    public PictureGirdViewAdapter(Context content, RemoteResourceManager rrm) {
        super(content);

        mInflater = LayoutInflater.from(content);
        // The handler is bound to the looper of the constructing thread, which is where the
        // prefetch runs and the posted refreshes execute.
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
        // Cells are inflated only when no recycled view is offered; otherwise the holder stored in
        // the tag is reused.
        if ( convertView == null ) {
            convertView = mInflater.inflate( R.layout.pic_list_item, null );
        
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.picture_item_title);
            holder.icon = (ImageView) convertView.findViewById(R.id.picture_item_image_icon);

            convertView.setTag( holder );
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        NewsEntity ety = getItem(position);
        if ( ety != null ) {
            holder.title.setText( ety.getNewsTitle() );
            Uri uri = Uri.parse(ety.getIconURL());

            try {
                // If the manager's stream for this icon cannot be read and IOException is thrown,
                // the cell gets the default icon instead.
                InputStream input = mRrm.getInputStream(uri);
                Bitmap bitmap = BitmapFactory.decodeStream(input);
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
     * 新闻图片的视图容器，保存视图组件。
     */
    static class ViewHolder {
        TextView title;
        ImageView icon;
    }

    private Runnable mRunnableLoadPhotos = new Runnable() {
        public void run() {
           // One item per run: a missing icon is requested and the runnable reposts itself 200 ms
           // later. With 2 items it runs at about 10 and 210 ms, and the run at 410 ms finds 2 ==
           // getCount and stops.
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

    @Override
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
            // Posting keeps notifyDataSetChanged on the handler's thread whatever thread the
            // manager notifies from.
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

    @Override
    public void addItem(NewsEntity ety) {
        // The item is appended to the group only, without a notification or a new prefetch walk.
        group.add(ety);
    }
}
