/*
 * Runs one news API request per Intent on the IntentService worker thread and replies through a
 * Messenger passed in the extras. The first request key found, checked in a fixed order, sets the
 * reply's what code and supplies a String array. Its first element is a catalog code that picks
 * the API call, and the remaining elements are arguments. A tweets request instead stores the
 * joined tweet text as the app ticker and sends no reply. An IOException or HLNNewsException
 * changes what to REFRESH_FAIL, and the message is still sent.
 */
package com.solvario.chinesehln.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.solvario.chinesehln.HLNApp;
import com.news.entities.GroupEntity;
import com.news.entities.TweetsEntity;
import com.news.error.HLNNewsException;

import java.io.IOException;

public class TasksService extends IntentService {
    
    /**
     * Catalog codes expected in requests[0]; any value not listed here is passed to getNewsList as
     * a category id.
     */
    public static final String BLOG_TYPE = "91";
    public static final String NEWS_DETAIL = "96";
    public static final String VIDEO_TYPE = "90";
    public static final String COMMENT_SENT_TYPE = "92";
    public static final String COMMENT_LIST_TYPE = "93";
    public static final String TOGGLE_FAVORITE_TYPE = "94";
    public static final String FAVORITE_LIST_TYPE = "95";
    

    /**
     * Extras keys naming the kind of request; each maps to a String array, except the tweets key,
     * whose value only has to be non-null.
     */
    public static final String REQUSET_REFRESH = "request_refresh";
    public static final String REQUSET_MORE = "request_more";
    public static final String REQUSET_SEND = "request_send";
    public static final String REQUSET_TOGGLE_FAVORITE = "toggleFavorite";
    public static final String REQUSET_TWITTER = "refresh_twitter";
    public static final String REFRESH_NEWS_DETAIL = "request_news_detail";
    /**
     * Also used as the catalog code, so a version check runs only when requests[0] equals this
     * same value.
     */
    public static final String CHECKVERSION_VERSION = "z";

    /**
     * Values placed in msg.what so the receiver can tell which request finished; REFRESH_FAIL
     * replaces any of them when a call throws.
     */
    public static final int REFRESH_RESULT = 4;
    public static final int VERSION_RESULT = 2;
    public static final int REFRESH_MORE_RESULT = 8;
    public static final int SEND_RESULT = 32;
    public static final int GETDETAIL_RESULT = 64;
    public static final int REFRESH_FAIL = 16;
    public static final int TOGGLE_FAVORITE_RESULT = 128;
    public static final int REFRESH_COMMENT = 254;

    /**
     * Extras key for the reply Messenger; if it is absent, the work still runs but nothing is sent
     * back.
     */
    public static final String MESSENGER = "Messenger";

    
    public TasksService() {
        super(TasksService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Messenger messenger = (Messenger) bundle.get(MESSENGER);
            // The message comes from the system pool; with no matching key, it is sent with what 0
            // and no obj.
            Message msg = Message.obtain();
            String[] requests = null;
            HLNApp app = (HLNApp) getApplication();
            try {
                // Only the first present key is honored, in this order: refresh, more, toggle
                // favorite, send, detail, version check, tweets.
                if (bundle.get(REQUSET_REFRESH) != null) {
                    requests = (String[]) bundle.get(REQUSET_REFRESH);
                    msg.what = REFRESH_RESULT;
                } else if (bundle.get(REQUSET_MORE) != null) {
                    requests = (String[]) bundle.get(REQUSET_MORE);
                    msg.what = REFRESH_MORE_RESULT;
                } else if (bundle.get(REQUSET_TOGGLE_FAVORITE) != null) {
                    requests = (String[]) bundle.get(REQUSET_TOGGLE_FAVORITE);
                    msg.what = TOGGLE_FAVORITE_RESULT;
                } else if (bundle.get(REQUSET_SEND) != null) {
                    requests = (String[]) bundle.get(REQUSET_SEND);
                    msg.what = SEND_RESULT;
                } else if (bundle.get(REFRESH_NEWS_DETAIL) != null) {
                    requests = (String[]) bundle.get(REFRESH_NEWS_DETAIL);
                    msg.what = GETDETAIL_RESULT;
                } else if (bundle.get(CHECKVERSION_VERSION) != null) {
                    requests = (String[]) bundle.get(CHECKVERSION_VERSION);
                    msg.what = VERSION_RESULT;
                }  else if(bundle.get(REQUSET_TWITTER) != null){
                    // Tweet messages are concatenated without separators; the text is saved only
                    // when at least one tweet came back.
                    GroupEntity<TweetsEntity> gp = app.getApi().getTweets(app.getLanguageIndex());
                    if(gp != null && gp.size() > 0){
                        StringBuilder sb = new StringBuilder();
                        for(TweetsEntity ety : gp){
                            sb.append(ety.getTweetMessage());
                        }
                        app.setTicker(app.getPref().edit(),sb.toString());
                    }   
                    // Returning here skips the reply, so a tweets request never notifies the
                    // Messenger.
                    return;
                }
                
                // True whenever the chain above set requests, since the tweets case has already
                // returned.
                if (bundle.get(REQUSET_REFRESH) != null || bundle.get(REQUSET_MORE) != null || bundle.get(REQUSET_SEND) != null || bundle.get(REQUSET_TOGGLE_FAVORITE) != null || bundle.get(REFRESH_NEWS_DETAIL) != null || bundle.get(REQUSET_TWITTER) != null || bundle.get(CHECKVERSION_VERSION) != null) {
                    // Argument count depends on the catalog. Blog, video, send and news lists read
                    // indexes 1 to 3, while comments, favorites and detail read only index 1. For
                    // example, {"1","0","20","en"} under REQUSET_REFRESH calls
                    // getNewsList("1","0","20","en") and replies with what 4.
                    String catalog = requests[0];
                    if (BLOG_TYPE.equals(catalog)) {
                        msg.obj = app.getApi().getBlogList(requests[1], requests[2],
                                requests[3]);
                    } else if (VIDEO_TYPE.equals(catalog)) {
                        msg.obj = app.getApi().getVedioList(requests[1], requests[2],
                                requests[3]);
                    } else if (COMMENT_SENT_TYPE.equals(catalog)) {
                        // The addComment result is discarded, so a successful send replies with
                        // what SEND_RESULT and a null obj. Token and language come from the app,
                        // not the array.
                        app.getApi()
                                .addComment(requests[1], requests[2], app.getToken(), requests[3]
                                , app.getLanguageIndex());
                    } else if (COMMENT_LIST_TYPE.equals(catalog)) {
                        // The language comes from the app setting, not from the request array.
                        msg.obj = app.getApi().getComments(requests[1], app.getLanguageIndex());
                    } else if (TOGGLE_FAVORITE_TYPE.equals(catalog)) {
                        msg.obj = app.getApi().toggleFavorite(requests[1], app.getToken(), app.getLanguageIndex());
                    } else if (FAVORITE_LIST_TYPE.equals(catalog)) {
                        msg.obj = app.getApi().getFavorites(requests[1], app.getToken(), app.getLanguageIndex());
                    } else if (BLOG_TYPE.equals(catalog)) {
                        msg.obj = app.getApi().getFavorites(requests[1], app.getToken(), app.getLanguageIndex());
                    } else if (NEWS_DETAIL.equals(catalog)) {
                        // Only the news id comes from the array; language and font size come from
                        // the app.
                        msg.obj = app.getApi().getNewsDetail(requests[1], app.getLanguageIndex(), app.getEnFontSize());
                    } else if(CHECKVERSION_VERSION.equals(catalog)){
                        // Ignores the array beyond the catalog; sends this package's name and the
                        // app's version.
                        msg.obj = app.getApi().checkVersion(getPackageName(), app.getAppVersion());
                    } else {
                        // Fallback for every other catalog: the code itself is the category id,
                        // followed by start, size and language.
                        msg.obj = app.getApi().getNewsList(catalog, requests[1], requests[2],
                                requests[3]);
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
                msg.what = REFRESH_FAIL;
            }catch (HLNNewsException e) {
                e.printStackTrace();
                msg.what = REFRESH_FAIL;
            }

            // RemoteException while sending is only logged; the changed what is never delivered.
            if (messenger != null) {
                try {
                    messenger.send(msg);
                } catch (RemoteException e) {
                    Log.i("error", "error");
                    msg.what = REFRESH_FAIL;
                }
            }
        }
    }
}
