/*
 * The news client's operations: paged news, video and blog lists, one article's detail, toggling
 * and listing favourites, reading and posting comments, tweets and a version check. Every method
 * is a blocking network call that returns parsed entities and reports transport failures as
 * IOException and service or parse failures as HLNNewsException or ParserException. All parameters
 * are strings, including paging values and ids, and are sent as given, so callers format numbers
 * themselves. The start and pageSize values form the paging window for the list calls.
 * getFavorites takes only start, and getComments takes no paging values.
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

import java.io.IOException;

/**
 * ChineseHLNHttpApiV1 implements this over HTTP, so callers can hold a NewsApi and not depend on
 * how requests are built. A call returns null when the parser yields nothing, and getNewsDetail
 * also returns null when the reply holds no items, so callers must check for null before use.
 */
public interface NewsApi {

	/**
	 * 
	 * @param type 列表类型
	 * @param start 起始纪录
	 * @param pageSize 获取条数
	 * @param lang 客户端类型
	 * @return
	 * @throws IOException
	 * @throws HLNNewsException
	 */
	GroupEntity<NewsEntity> getNewsList(String type, String start,String pageSize, String lang)
			throws IOException, HLNNewsException;

	/**
	 * 
	 * @param id 新闻Id
	 * @param lang 客户端类型
	 * @param fontSize 字体大小
	 * @return
	 * @throws IOException
	 * @throws HLNNewsException
	 */
	NewsEntity getNewsDetail(String id, String lang, String fontSize)
			throws IOException, HLNNewsException;

	/**
	 * @param start  起始纪录
	 * @param pageSize 获取条数
	 * @param lang 客户端类型
	 * @return
	 * @throws ParserException
	 * @throws IOException
	 * @throws HLNNewsException
	 */
	GroupEntity<NewsEntity> getVedioList(String start,String pageSize, String lang)
			throws ParserException, IOException, HLNNewsException;

	/**
	 * @param start  起始纪录
	 * @param pageSize 获取条数
	 * @param lang 客户端类型
	 * @return
	 * @throws IOException
	 * @throws HLNNewsException
	 */
	GroupEntity<NewsEntity> getBlogList(String start, String pageSize,
			String lang) throws IOException, HLNNewsException;

	/**
	 * 赞新闻
	 * @param id  新闻id
	 * @param token
	 * @param lang 客户端类型
	 * @return
	 * @throws ParserException
	 * @throws IOException
	 * @throws HLNNewsException
	 */
	LikeNLikeEntity toggleFavorite(String id, String token, String lang)
			throws ParserException, IOException, HLNNewsException;

	/**
	 * 获得赞的新闻
	 * @param start 起始纪录
	 * @param token 手机id
	 * @param lang 客户端类型
	 * @return
	 * @throws ParserException
	 * @throws IOException
	 * @throws HLNNewsException
	 */
	GroupEntity<FavoriteEntity> getFavorites(String start, String token,
			String lang) throws ParserException, IOException, HLNNewsException;

	/**
	 * 获得新闻的评论
	 * @param id  新闻id
	 * @param lang 客户端类型
	 * @return
	 * @throws ParserException
	 * @throws IOException
	 * @throws HLNNewsException
	 */
	GroupEntity<CommentEntity> getComments(String id, String lang)
			throws ParserException, IOException, HLNNewsException;

	/**
	 * 发表评论
	 * @param id  新闻id
	 * @param comment 评论内容
	 * @param token 手机id
	 * @param nickName 昵称
	 * @param lang 客户端类型
	 * @return
	 * @throws ParserException
	 * @throws IOException
	 * @throws HLNNewsException
	 */
	GroupEntity addComment(String id, String comment, String token,
			String nickName, String lang) throws ParserException, IOException,
			HLNNewsException;

	/**
	 * 转播
	 * @param lang 客户端类型
	 * @return
	 * @throws ParserException
	 * @throws IOException
	 * @throws HLNNewsException
	 */
	GroupEntity<TweetsEntity> getTweets(String lang) throws ParserException,
			IOException, HLNNewsException;

	/**
	 * 版本更新
	 * @param id 应用id
	 * @param version 版本
	 * @return
	 * @throws ParserException
	 * @throws IOException
	 * @throws HLNNewsException
	 */
	MessageEntity checkVersion(String id, String version)
			throws ParserException, IOException, HLNNewsException;
	
}
