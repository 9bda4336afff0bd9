/*
 * Client for a news service's HTTP API: each public method builds one GET request, sends it
 * through the shared HttpApi and turns the reply into entities with a JSON parser chosen for that
 * call. Every call except the version check goes to the same script under the base URL fixed at
 * construction and sets its operation in an action parameter, with paging, language, token or id
 * values beside it. List calls wrap an item parser in GroupParser, and several of them then stamp
 * a type value onto each parsed item. No call depends on an earlier one; the only shared state is
 * the HTTP client and the base URL, both set once in the constructor.
 */
package com.news;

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
import com.news.http.AbstractHttpApi;
import com.news.http.HttpApi;
import com.news.http.HttpApiWithBasicAuth;
import com.news.parsers.json.BlogParser;
import com.news.parsers.json.CommentParser;
import com.news.parsers.json.FavoriteParser;
import com.news.parsers.json.GroupParser;
import com.news.parsers.json.LikeNLikeParser;
import com.news.parsers.json.MessageParser;
import com.news.parsers.json.NewsParser;
import com.news.parsers.json.TweetsParser;
import com.news.parsers.json.VideoParser;
import com.news.parsers.json.WeatherParser;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

class ChineseHLNHttpApiV1 implements NewsApi {

	/**
	 * Values sent under the action key; since the list, detail, favourite, tweet, comment and
	 * weather calls all hit api2.php, this value is what tells those requests apart.
	 */
	private static final String GET_NEWS_LIST_ACTICON = "news.getList";
	private static final String GET_VEDIO_LIST_ACTICON = "news.videoList";
	private static final String GET_BLOG_LIST_ACTICON = "news.blogList";
	private static final String GET_WEATHER_LIST_ACTICON = "weather.getWeatherInfo";
	private static final String GET_NEWS_DETAIL_ACTICON = "news.getDetail";
	private static final String TOGGLEFAVORITE_ACTICON = "news.toggleFavorite";
	private static final String GET_FAVORITE_ACTICON = "news.getFavoriteList";
	private static final String GET_TWEETS_LIST_ACTICON = "news.getTweets";
	/**
	 * NEWS_ID_TYPE and PACKAGE_ID_TYPE share the key "id" but go to different endpoints, so
	 * changing one does not change the other.
	 */
	private static final String NEWS_ID_TYPE = "id";
	private static final String GET_COMMENTS_ACTICON = "news.getComments";
	private static final String PACKAGE_ID_TYPE = "id";
	private static final String ADD_COMMENT_ACTICON = "news.postComment";
	private static final String COMMENT_TYPE = "comment";
	private static final String NICK_NAME_TYPE = "nick_name";
	private static final String CITY_TYPE = "city";

	/**
	 * Query parameter names shared by several calls; a rename here changes what every request
	 * using the key sends.
	 */
	private static final String CATEGORY_ID = "category";
	private static final String ACTICON_TYPE = "action";
	private static final String VERSION_TYPE = "version";
	private static final String TOKEN_TYPE = "token";
	private static final String LANG_TYPE = "lang";
	private static final String FONTSIZE_TYPE = "fontsize";
	private static final String START_INDEX = "start";
	private static final String PAGE_SIZE = "pagesize";

	private static final String API2_URL = "api2.php";

	/**
	 * One client per instance, created before the constructor body runs so it can be handed to
	 * mHttpApi there; every request from this class goes through it.
	 */
	private final DefaultHttpClient mHttpClient = AbstractHttpApi
			.createHttpClient();

	private final String mApiBaseUrl;

	private HttpApi mHttpApi;

	public ChineseHLNHttpApiV1(String domain, String clientVersion) {

		mApiBaseUrl = "http://" + domain + "/";

		mHttpApi = new HttpApiWithBasicAuth(mHttpClient, clientVersion);
	}

	@Override
	public GroupEntity<NewsEntity> getNewsList(String type, String startIndex,
			String pageSize, String lang) throws IOException,
			HLNNewsException {

		final HttpGet get = mHttpApi.createHttpGet(fullURL(API2_URL),
				new BasicNameValuePair(ACTICON_TYPE, GET_NEWS_LIST_ACTICON),
				new BasicNameValuePair(CATEGORY_ID, type), new BasicNameValuePair(
						START_INDEX, startIndex), new BasicNameValuePair(
						PAGE_SIZE, pageSize), new BasicNameValuePair(
						LANG_TYPE, lang));

		// The parser returns an untyped result, so the cast rests on GroupParser filling the group
		// with NewsParser results.
		GroupEntity<NewsEntity> ne = (GroupEntity<NewsEntity>) mHttpApi
				.doHttpRequest(get, new GroupParser(new NewsParser()));
		// The server's items do not carry the requested category, so each one is stamped with the
		// type passed in; a null result is returned as is.
		if (ne != null) {
			for (int index = 0; index < ne.size(); index++) {
				ne.get(index).setType(type);
			}
		}

		return ne;
	}

	@Override
	public NewsEntity getNewsDetail(String newsId, String lang,
			String fontsize) throws IOException, HLNNewsException {
		final HttpGet get = mHttpApi.createHttpGet(fullURL(API2_URL),
				new BasicNameValuePair(ACTICON_TYPE, GET_NEWS_DETAIL_ACTICON),
				new BasicNameValuePair(NEWS_ID_TYPE, String.valueOf(newsId)),
				new BasicNameValuePair(LANG_TYPE, lang), new BasicNameValuePair(
						FONTSIZE_TYPE, fontsize)

		);

		// The detail reply is parsed with the same list parser as getNewsList and only the first
		// item is kept; a null or empty group gives null instead of an exception.
		GroupEntity<NewsEntity> ne = (GroupEntity<NewsEntity>) mHttpApi
				.doHttpRequest(get, new GroupParser(new NewsParser()));

		return (ne != null && ne.size() > 0) ? ne.get(0) : null;

	}

	@Override
	public GroupEntity<NewsEntity> getVedioList(String start, String pageSize,
			String lang) throws ParserException, IOException,
			HLNNewsException {

		final HttpGet get = mHttpApi.createHttpGet(fullURL(API2_URL),
				new BasicNameValuePair(ACTICON_TYPE, GET_VEDIO_LIST_ACTICON),

				new BasicNameValuePair(START_INDEX, start),
				new BasicNameValuePair(PAGE_SIZE, pageSize), new BasicNameValuePair(
						LANG_TYPE, lang));

		// Video items are parsed into NewsEntity so they can share list handling with ordinary
		// news.
		GroupEntity<NewsEntity> ne = (GroupEntity<NewsEntity>) mHttpApi
				.doHttpRequest(get, new GroupParser(new VideoParser()));
		if (ne != null) {
			for (int index = 0; index < ne.size(); index++) {
				// Every video item gets the fixed type "90", no matter what the server sent.
				ne.get(index).setType("90");
			}
		}

		return ne;
	}

	/**
	 * NewsApi does not declare this method, so callers need this concrete class to use it.
	 */
	public WeatherEntity getWeatherInfo(String city) throws ParserException,
			IOException, HLNNewsException {
		final HttpGet get = mHttpApi.createHttpGet(fullURL(API2_URL),
				new BasicNameValuePair(ACTICON_TYPE, GET_WEATHER_LIST_ACTICON),
				new BasicNameValuePair(CITY_TYPE, city));
		return (WeatherEntity) mHttpApi.doHttpRequest(get, new WeatherParser());
	}

	@Override
	public GroupEntity<TweetsEntity> getTweets(String lang)
			throws ParserException, IOException, HLNNewsException {
		final HttpGet get = mHttpApi.createHttpGet(fullURL(API2_URL),
				new BasicNameValuePair(ACTICON_TYPE, GET_TWEETS_LIST_ACTICON),
				new BasicNameValuePair(LANG_TYPE, lang));

		return (GroupEntity<TweetsEntity>) mHttpApi.doHttpRequest(get,
				new GroupParser(new TweetsParser()));
	}

	@Override
	public GroupEntity<NewsEntity> getBlogList(String start, String pageSize,
			String lang) throws IOException, HLNNewsException {
		final HttpGet get = mHttpApi.createHttpGet(fullURL(API2_URL),
				new BasicNameValuePair(ACTICON_TYPE, GET_BLOG_LIST_ACTICON),
				new BasicNameValuePair(START_INDEX, start),
				new BasicNameValuePair(PAGE_SIZE, pageSize), new BasicNameValuePair(
						LANG_TYPE, lang));

		GroupEntity<NewsEntity> ne = (GroupEntity<NewsEntity>) mHttpApi
				.doHttpRequest(get, new GroupParser(new BlogParser()));
		// Blog items all get the fixed type "91"; null and empty results come back unchanged.
		if (ne != null && ne.size() > 0) {
			for (int index = 0; index < ne.size(); index++) {
				ne.get(index).setType("91");
			}
		}

		return ne;

	}

	/**
	 * Plain concatenation: mApiBaseUrl already ends in "/", so path must not start with one.
	 */
	private String fullURL(String path) {
		return mApiBaseUrl + path;
	}

	@Override
	public LikeNLikeEntity toggleFavorite(String id, String token, String lang)
			throws ParserException, IOException, HLNNewsException {
		final HttpGet get = mHttpApi.createHttpGet(fullURL(API2_URL),
				new BasicNameValuePair(ACTICON_TYPE, TOGGLEFAVORITE_ACTICON),
				new BasicNameValuePair(NEWS_ID_TYPE, id),
				new BasicNameValuePair(TOKEN_TYPE, token),
				new BasicNameValuePair(LANG_TYPE, lang));
		// The reply is parsed into a single LikeNLikeEntity, not a group.
		return (LikeNLikeEntity) mHttpApi.doHttpRequest(get,
				new LikeNLikeParser());

	}

	@Override
	public GroupEntity<FavoriteEntity> getFavorites(String start,
			String token, String lang) throws ParserException, IOException,
			HLNNewsException {
		// String.valueOf sends a null token as the text "null", so the parameter is still present;
		// start is sent last, and no page size is passed.
		final HttpGet get = mHttpApi.createHttpGet(fullURL(API2_URL),
				new BasicNameValuePair(ACTICON_TYPE, GET_FAVORITE_ACTICON),
				new BasicNameValuePair(TOKEN_TYPE, String.valueOf(token)),
				new BasicNameValuePair(LANG_TYPE, lang),
				new BasicNameValuePair(START_INDEX, start));

		return (GroupEntity<FavoriteEntity>) mHttpApi.doHttpRequest(get,
				new GroupParser(new FavoriteParser()));

	}

	@Override
	public GroupEntity<CommentEntity> getComments(String newsId, String lang)
			throws ParserException, IOException, HLNNewsException {
		final HttpGet get = mHttpApi.createHttpGet(fullURL(API2_URL),
				new BasicNameValuePair(ACTICON_TYPE, GET_COMMENTS_ACTICON),
				new BasicNameValuePair(NEWS_ID_TYPE, newsId),
				new BasicNameValuePair(LANG_TYPE, lang));

		// Only the news id and lang are sent, so there is no paging; the reply is whatever the
		// server returns in one list.
		return (GroupEntity<CommentEntity>) mHttpApi.doHttpRequest(get,
				new GroupParser(new CommentParser()));

	}

	@SuppressWarnings("unchecked")
	@Override
	public GroupEntity addComment(String newsId, String comment, String token,
			String nickName, String lang) throws ParserException, IOException,
			HLNNewsException {

		// Each String.valueOf turns a null argument into the text "null", so all five parameters
		// are always present even when a caller passes null.
		final HttpGet get = mHttpApi.createHttpGet(fullURL(API2_URL),
				new BasicNameValuePair(ACTICON_TYPE, ADD_COMMENT_ACTICON),
				new BasicNameValuePair(NEWS_ID_TYPE, String.valueOf(newsId)),
				new BasicNameValuePair(TOKEN_TYPE, String.valueOf(token)),
				new BasicNameValuePair(COMMENT_TYPE, String.valueOf(comment)),
				new BasicNameValuePair(NICK_NAME_TYPE, String
						.valueOf(nickName)), new BasicNameValuePair(
						LANG_TYPE, lang));

		// GroupParser gets no item parser, so how items in the reply are handled depends entirely
		// on GroupParser; the raw group is returned to the caller.
		return (GroupEntity) mHttpApi.doHttpRequest(get,
				new GroupParser(null));

	}

	/**
	 * 检查版本更新信息
	 * 
	 * @param packagdId
	 * @param version
	 * @return
	 * @throws ParserException
	 * @throws IOException
	 * @throws HLNNewsException
	 */
	@Override
	public MessageEntity checkVersion(String packagdId, String version)
			throws ParserException, IOException, HLNNewsException {
		// This call bypasses mApiBaseUrl and fullURL and uses a fixed absolute address, so the
		// constructor's domain has no effect on it.
		final HttpGet get = mHttpApi.createHttpGet(
				"http://api.vendor.example/versionalert/checkVersion.php",
				new BasicNameValuePair(PACKAGE_ID_TYPE, packagdId),
				new BasicNameValuePair(VERSION_TYPE, version));

		return (MessageEntity) mHttpApi.doHttpRequest(get, new MessageParser());

	}
}
