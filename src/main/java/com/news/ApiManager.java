/*
 * Combines two NewsApi sources, a cache reader and an HTTP client, behind the NewsApi interface
 * itself. Each call asks one source and falls back to the other only when the first returns null;
 * an exception from the first source propagates and the second is never tried. Most methods ask
 * the cache first. getNewsDetail asks HTTP first. In the cache class shown, tweets, favorites,
 * comments, adding a comment and the version check always return null, so those calls always reach
 * HTTP.
 */
package com.news;

import com.news.entities.CommentEntity;
import com.news.entities.FavoriteEntity;
import com.news.entities.GroupEntity;
import com.news.entities.LikeNLikeEntity;
import com.news.entities.MessageEntity;
import com.news.entities.NewsEntity;
import com.news.entities.TweetsEntity;
import com.news.error.HLNNewsException;
import com.news.error.ParserException;
import com.news.utils.RemoteResourceManager;

import java.io.IOException;

public class ApiManager implements NewsApi {
    /**
     * Built with the domain and client version; only this delegate receives the client version.
     */
    private NewsApi apiHttp = null;
    /**
     * Reads responses that the shared RemoteResourceManager has already stored, and asks it to
     * download anything missing.
     */
    private NewsApi apiCache = null;
    RemoteResourceManager mRrm = null;

    /**
     * Both delegates get the same domain, so cache lookups and network calls target the same
     * server base.
     */
    public ApiManager(String domain, String clientVersion, RemoteResourceManager rrm) {
        apiHttp = new ChineseHLNHttpApiV1(domain, clientVersion);
        apiCache = new ChineseHLNCacheApiV1(domain, rrm);
        mRrm = rrm;
    }

    @Override
    public GroupEntity<NewsEntity> getNewsList(String catgoryId, String startIndex,
            String pageSize, String lang) throws IOException, HLNNewsException {
        GroupEntity<NewsEntity> gp = null;
        // A null from the cache means nothing usable was stored (the cache has then queued a
        // download), so the same arguments go to HTTP.
        gp = apiCache.getNewsList(catgoryId, startIndex, pageSize, lang);
        if (gp == null) {
            gp = apiHttp.getNewsList(catgoryId, startIndex, pageSize, lang);
        }
        return gp;
    }

    @Override
    public NewsEntity getNewsDetail(String newsId, String lang, String fontSize) throws IOException, HLNNewsException {
        NewsEntity ety = null;
        // The order is reversed here: the network result wins, and the stored copy is used only
        // when HTTP returns null, not when it throws.
        ety = apiHttp.getNewsDetail(newsId, lang, fontSize);
        if(ety == null){
            ety = apiCache.getNewsDetail(newsId, lang, fontSize);
        }
        return ety;
    }

    @Override
    public GroupEntity<TweetsEntity> getTweets(String lang) throws ParserException, IOException,
            HLNNewsException {
        GroupEntity<TweetsEntity> gp = null;
        // The cache's getTweets always returns null, so tweets always come from HTTP.
        gp = apiCache.getTweets(lang);
        if (gp == null) {
            gp = apiHttp.getTweets(lang);
        }
        return gp;
    }

    @Override
    public GroupEntity<NewsEntity> getBlogList(String startIndex, String pageSize, String lang)
            throws IOException, HLNNewsException {
        GroupEntity<NewsEntity> gp = null;
        gp = apiCache.getBlogList(startIndex, pageSize, lang);
        if (gp == null) {
            gp = apiHttp.getBlogList(startIndex, pageSize, lang);
        }
        return gp;
    }

    @Override
    public GroupEntity<NewsEntity> getVedioList(String startIndex, String pageSize, String lang)
            throws ParserException, IOException, HLNNewsException {
        GroupEntity<NewsEntity> gp = null;
        gp = apiCache.getVedioList(startIndex, pageSize, lang);
        if (gp == null) {
            gp = apiHttp.getVedioList(startIndex, pageSize, lang);
        }
        return gp;
    }

    @Override
    public LikeNLikeEntity toggleFavorite(String id, String token, String lang)
            throws ParserException, IOException, HLNNewsException {
        LikeNLikeEntity ety = null;
        // The cache's toggleFavorite always returns null, so every toggle reaches the network.
        ety = apiCache.toggleFavorite(id, token, lang);
        if (ety == null) {
            ety = apiHttp.toggleFavorite(id, token, lang);
        }
        return ety;
    }

    @Override
    public GroupEntity<FavoriteEntity> getFavorites(String startIndex, String token, String lang)
            throws ParserException, IOException, HLNNewsException {
        GroupEntity<FavoriteEntity> gp = null;
        // The cache's getFavorites always returns null, so this always falls through to HTTP.
        gp = apiCache.getFavorites(startIndex, token, lang);
        if (gp == null) {
            gp = apiHttp.getFavorites(startIndex, token, lang);
        }
        return gp;
    }

    @Override
    public GroupEntity<CommentEntity> getComments(String newsId, String lang)
            throws ParserException, IOException, HLNNewsException {
        GroupEntity<CommentEntity> gp = null;
        // The cache's getComments always returns null, so comments always come from HTTP.
        gp = apiCache.getComments(newsId, lang);
        if (gp == null) {
            gp = apiHttp.getComments(newsId, lang);
        }
        return gp;
    }

    @Override
    public GroupEntity addComment(String newsId, String comment, String token, String nickName,
            String lang) throws ParserException, IOException, HLNNewsException {
        GroupEntity<CommentEntity> gp = null;
        // The cache's addComment always returns null, so every posted comment goes through HTTP;
        // the raw GroupEntity return type matches the interface signature.
        gp = apiCache.addComment(newsId, comment, token, nickName, lang);
        if (gp == null) {
            gp = apiHttp.addComment(newsId, comment, token, nickName, lang);
        }
        return gp;
    }

    @Override
    public MessageEntity checkVersion(String packagdId, String version) throws ParserException,
            IOException, HLNNewsException {
        MessageEntity ety = null;
        // The cache's checkVersion always returns null, so version checks always go to HTTP.
        ety = apiCache.checkVersion(packagdId, version);
        if (ety == null) {
            ety = apiHttp.checkVersion(packagdId, version);
        }
        return ety;
    }

}
