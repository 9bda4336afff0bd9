/*
 * Answers NewsApi calls from responses already stored by a RemoteResourceManager. Each supported
 * method builds the same api2.php query URL a server request would use and reads the stored body
 * through getString. It parses that body into a group with a GroupParser and tags the items with a
 * type code. When reading fails, it asks the manager to fetch that URL and returns null, so a
 * caller can fall back to another source. Tweets, favorites, comments, adding a comment, the
 * version check and weather return null without any lookup.
 */
package com.news;

import android.net.Uri;

import com.news.entities.CommentEntity;
import com.news.entities.FavoriteEntity;
import com.news.entities.GroupEntity;
import com.news.entities.LikeNLikeEntity;
import com.news.entities.MessageEntity;
import com.news.entities.NewsEntity;
import com.news.entities.TweetsEntity;
import com.news.entities.WeatherEntity;
import com.news.error.HLNNewsException;
import com.news.error.ParserException;
import com.news.parsers.json.BlogParser;
import com.news.parsers.json.GroupParser;
import com.news.parsers.json.NewsParser;
import com.news.parsers.json.VideoParser;
import com.news.utils.JSONUtils;
import com.news.utils.RemoteResourceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class ChineseHLNCacheApiV1 implements NewsApi {
    private final String mApiBaseUrl;
    /**
     * Query parameter names; values are appended after "=" without URL encoding.
     */
    private static final String PAGE_SIZE = "pagesize";
    private static final String START_INDEX = "start";
    private static final String CATEGORY_ID = "category";
    private static final String NEWS_ID_TYPE = "id";
    private static final String COMMENT_TYPE = "comment";
    private static final String TOKEN_TYPE = "token";
    private static final String NICK_NAME_TYPE = "nick_name";
    private static final String LANG_TYPE = "lang";
    private static final String FONTSIZE_TYPE = "fontsize";
    private static final String VERSION_TYPE = "version";
    private static final String ACTICON_TYPE = "action";

    /**
     * The single endpoint used for all list and detail actions, which are told apart by the action
     * parameter.
     */
    private static final String API2_URL = "api2.php";
    private static final String AD_URL = "ad1.php";
    /**
     * Has the same value as NEWS_ID_TYPE.
     */
    private static final String PACKAGE_ID_TYPE = "id";

    /**
     * Values for the action parameter, one per kind of request.
     */
    private static final String GET_NEWS_LIST_ACTICON = "news.getList";
    private static final String GET_NEWS_DETAIL_ACTICON = "news.getDetail";
    private static final String GET_VEDIO_LIST_ACTICON = "news.videoList";
    private static final String GET_TWEETS_LIST_ACTICON = "news.getTweets";
    private static final String GET_WEATHER_LIST_ACTICON = "weather.getWeatherInfo";
    private static final String GET_BLOG_LIST_ACTICON = "news.blogList";
    private static final String TOGGLEFAVORITE_ACTICON = "news.toggleFavorite";
    private static final String GET_FAVORITE_ACTICON = "news.getFavoriteList";
    private static final String GET_COMMENTS_ACTICON = "news.getComments";
    private static final String ADD_COMMENT_ACTICON = "news.postComment";

    /**
     * Shared with ApiManager; used both to read stored responses and to queue downloads of missing
     * ones.
     */
    private final RemoteResourceManager mRRM;

    ChineseHLNCacheApiV1(String domain,RemoteResourceManager rrm) {
        mApiBaseUrl = "http://"+domain+"/";
        mRRM = rrm;
    }

    @Override
    public GroupEntity<NewsEntity> getNewsList(String type, String startIndex, String pageSize,
            String lang) throws IOException, HLNNewsException {
        // The resulting string is both the lookup key and the download request, so parameter order
        // matters. For example, type "1", start "0", lang "en" and size "20" give
        // api2.php?action=news.getList&category=1&start=0&lang=en&pagesize=20 under the base URL.
        StringBuffer urlSB = new StringBuffer(fullURL(API2_URL)).append("?").append(ACTICON_TYPE)
                .append("=").append(GET_NEWS_LIST_ACTICON).append("&").append(CATEGORY_ID)
                .append("=").append(type).append("&").append(START_INDEX).append("=")
                .append(startIndex).append("&").append(LANG_TYPE).append("=").append(lang)
                .append("&").append(PAGE_SIZE).append("=").append(pageSize);
        String content = getString(urlSB.toString());
        GroupEntity<NewsEntity > group = null;
        if(content != null){
            // Each element of the JSON group goes through NewsParser; the raw cast supplies the
            // NewsEntity element type.
            group = (GroupEntity) JSONUtils.consume(
                    new GroupParser(new NewsParser()), content);

            if (group != null) {
                for (int i = 0; i < group.size(); i++) {
                    // Every parsed item gets the category id that was requested as its type.
                    group.get(i).setType(type);
                }
            }
        }else{
            // not cached yet: schedule a download for next time
            mRRM.request(Uri.parse(urlSB.toString()));
        }


        // Null when reading failed or the parser produced nothing.
        return group;

    }

    
    
    @Override
    public NewsEntity getNewsDetail(String newsId, String lang, String fontSize) throws IOException, HLNNewsException {
        // Detail URL carries id, lang and fontsize in that order, so different font sizes are
        // stored and found under different keys.
        StringBuffer urlSB = new StringBuffer(fullURL(API2_URL)).append("?").append(ACTICON_TYPE)
                .append("=").append(GET_NEWS_DETAIL_ACTICON).append("&").append(NEWS_ID_TYPE)
                .append("=").append(newsId).append("&").append(LANG_TYPE).append("=")
                .append(lang).append("&").append(FONTSIZE_TYPE).append("=")
                .append(fontSize);
        String content = getString(urlSB.toString());
        NewsEntity ety = null;
        if(content != null){
            GroupEntity<NewsEntity> gp = (GroupEntity) JSONUtils.consume(new GroupParser(
                    new NewsParser()), content);
            // Every loop pass reads index 0, so the result is the first parsed item whatever the
            // group size.
            if(gp != null && gp.size() > 0){
                for(int i = 0 ;i<gp.size();i++){
                    ety = gp.get(0);
                }
            }
        }else{
            // Same fallback as the list methods: queue the URL for download and return null.
            mRRM.request(Uri.parse(urlSB.toString()));
        }
        

        return ety;
    }

    @Override
    public GroupEntity<NewsEntity> getVedioList(String startIndex, String pageSize, String lang)
            throws ParserException, IOException, HLNNewsException {
        // The parameter order here is start, pagesize, lang, which differs from the news list URL;
        // the key must match this exact string.
        StringBuffer urlSB = new StringBuffer(fullURL(API2_URL)).append("?").append(ACTICON_TYPE)
                .append("=").append(GET_VEDIO_LIST_ACTICON).append("&").append(START_INDEX)
                .append("=").append(startIndex).append("&").append(PAGE_SIZE).append("=")
                .append(pageSize).append("&").append(LANG_TYPE).append("=").append(lang);
        String content = getString(urlSB.toString());
        GroupEntity<NewsEntity> gp = null;
        if(content != null){
            gp = (GroupEntity) JSONUtils.consume(
                    new GroupParser(new VideoParser()), content);
            if (gp != null) {
                for (int i = 0; i < gp.size(); i++) {
                    // "90" is the same code TasksService uses as VIDEO_TYPE.
                    gp.get(i).setType("90");
                }
            }
        }else{
            mRRM.request(Uri.parse(urlSB.toString()));
        }
        return gp;
    }

    public WeatherEntity getWeatherInfo(String city) throws ParserException, IOException,
            HLNNewsException {
        // Always null; there is no weather lookup here.
        return null;

    }

    @Override
    public GroupEntity<TweetsEntity> getTweets(String lang) throws ParserException, IOException,
            HLNNewsException {
        // Always null, so ApiManager goes to HTTP for tweets.
        return null;
    }

    @Override
    public GroupEntity<NewsEntity> getBlogList(String startIndex, String pageSize, String lang)
            throws IOException, HLNNewsException {
        StringBuffer urlSB = new StringBuffer(fullURL(API2_URL)).append("?").append(ACTICON_TYPE)
                .append("=").append(GET_BLOG_LIST_ACTICON).append("&").append(START_INDEX)
                .append("=").append(startIndex).append("&").append(PAGE_SIZE).append("=")
                .append(pageSize).append("&").append(LANG_TYPE).append("=").append(lang);
        String content = getString(urlSB.toString());
        GroupEntity<NewsEntity> gp = null;
        if(content != null){
            gp = (GroupEntity) JSONUtils.consume(
                    new GroupParser(new BlogParser()), content);
            if (gp != null) {
                for (int i = 0; i < gp.size(); i++) {
                    // "91" is the same code TasksService uses as BLOG_TYPE.
                    gp.get(i).setType("91");
                }
            }
        }else{
            mRRM.request(Uri.parse(urlSB.toString()));
        }

        return gp;
    }

    private String fullURL(String url) {
        return mApiBaseUrl + url;

    }

    @Override
    public LikeNLikeEntity toggleFavorite(String id, String token, String lang)
            throws ParserException, IOException, HLNNewsException {
        // Toggling, listing favorites, comments and the version check never answer from storage;
        // each returns null here.
        return null;
    }

    @Override
    public GroupEntity<FavoriteEntity> getFavorites(String startIndex, String token, String lang)
            throws ParserException, IOException, HLNNewsException {
        return null;
    }

    @Override
    public GroupEntity<CommentEntity> getComments(String newsId, String lang)
            throws ParserException, IOException, HLNNewsException {
        return null;
    }

    @Override
    public GroupEntity addComment(String newsId, String comment, String token, String nickName,
            String lang) throws ParserException, IOException, HLNNewsException {
        return null;
    }

    /**
     * Absolute URL of ad1.php on the same host.
     */
    public String getAdURL() {
        return fullURL(AD_URL);
    }

    @Override
    public MessageEntity checkVersion(String packagdId, String version) throws ParserException,
            IOException, HLNNewsException {
        return null;
    }
    
    
    /**
     * Reads the stored body for a URL as one string, joining lines with no separator, so line
     * breaks are dropped. If the manager returns no stream, the result is an empty string, not
     * null. Null comes back only when opening or reading throws IOException, and only null makes
     * callers queue a download.
     */
    private String getString(String url) {
        InputStream is = null;
        BufferedReader in = null;
        StringBuilder buffer = new StringBuilder();
        try {
            is = mRRM.getInputStream(Uri.parse(url));
            if (is != null) {
                in = new BufferedReader(new InputStreamReader(is));
                String line = null;
                while ((line = in.readLine()) != null) {
                    buffer.append(line);
                }
            }
            return buffer.toString();
        } catch (IOException e) {
            return null;
        } finally {
            // The reader wraps this stream, so closing the stream releases the stored resource; a
            // failure to close is only printed.
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
