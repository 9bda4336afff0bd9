/*
 * Shows one news article from a list passed in the launching intent, in a WebView, with previous
 * and next paging, sharing, font size, favorites and a link to comments. loadDetail is the centre:
 * it shows a cached copy after a delay or loads the URL, then asks TasksService for the like and
 * comment counts. Paging past either end of the list asks the service for another page. Replies
 * come back through a Messenger to MyHandler, which swaps mGroup and reloads. mGroup and
 * mSelectedIndex are shared by every step and together pick the entry being shown.
 */
package com.solvario.chinesehln.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.solvario.chinesehln.HLNApp;
import com.solvario.chinesehln.R;
import com.solvario.chinesehln.services.TasksService;
import com.news.entities.LikeNLikeEntity;
import com.news.entities.NewsEntity;
import com.news.utils.RemoteResourceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 新闻详细内容页面
 * 
 */
public class NewsDetailActivity extends Activity implements View.OnClickListener{

	/**
	 * Log tag, also used as the prefix of the lifecycle log tags in onStart and onStop.
	 */
	protected static final String TAG = "NewsDetailActivity";

	// 图标ICON
	private static final int ICON_LIST_ICON_CLICK = 0x65;

	/**
	 * Dialog ids passed to showDialog and routed back through onCreateDialog: 0x65 is the share
	 * action and 0x66 the font size list.
	 */
	private static final int FONT_SIZE_ICON_CLICK = 0x66;
	
	private AdView adView;
	
	// 分享、字体选项菜单、我的最爱、留言板
	ImageButton imgShareView, imgFontView, imgLikeView, imgCommentView;
	
	/**
	 * Previous and next entry buttons; initUI makes them visible and wires them to previousPage
	 * and nextPage.
	 */
	ImageButton mPreviousButton, mNextButton;

	TextView mTitleTxt;

	/**
	 * Article view, also reused to show the loading text and the not-found page as inline HTML.
	 */
	WebView mWebView;
	
	// 评论、喜欢
	TextView txtLikeView, txtCommentView;
	
	private ImageView mBackButton;

	/**
	 * Index into mGroup of the entry being shown; every button action and handler reply reads the
	 * entry at this index. mPageIndex, below, counts the pages moved away from the list the screen
	 * opened with, 0 being that list.
	 */
	private int mSelectedIndex=0;
	
	// 下一页
	private int mPageIndex;

	/**
	 * Receives TasksService replies; refreshDetail, toggleFavorite and refershNews each wrap it in
	 * a Messenger, so the replies run here on the main thread.
	 */
	Handler mHandler = new MyHandler(this);

	// Shows a cached page after its delay, unless another page is loaded first.
	Handler mPageHandler = new Handler();

	public HLNApp app;
	
	/**
	 * Entries of the current page: first taken from the GROUPENTRY extra, later replaced by
	 * REFRESH_RESULT replies.
	 */
	ArrayList<NewsEntity> mGroup;

	/**
	 * Intent of the last detail request, kept so the next refreshDetail can stop that service
	 * first.
	 */
	private Intent currIntent;

	
	/**
	 * Opens a link tapped in the article as an mp4 video in an external viewer; a null link gets a
	 * connection-error alert instead.
	 */
	private void playVideo(String url) {
		if(url==null) {
			new AlertDialog.Builder(NewsDetailActivity.this)
			.setTitle(app.getR(R.string.connect_error_title))
			.setMessage(app.getR(R.string.connect_error_summary))
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setCancelable(true).show();
		}else{
        Intent it = new Intent(Intent.ACTION_VIEW);  
        // Every "video::" marker in the link is removed, so the rest is used as the address; links
        // without the marker pass unchanged.
        Uri uri = Uri.parse(url.contains("video::")?url.replaceAll("video::", ""):url);  
        it.setDataAndType(uri, "video/mp4");  
        startActivity(it); 
		}
	}

	/**
	 * Inflates the layout, builds the ad banner and configures the WebView. app must be set before
	 * this runs, because the ad id comes from app.getR.
	 */
	private void initUI() {
		setContentView(R.layout.news_detail);

		imgShareView = (ImageButton) findViewById(R.id.share_button);
		imgFontView = (ImageButton) findViewById(R.id.font_button);

		imgLikeView = (ImageButton) findViewById(R.id.img_favorites);
		imgCommentView = (ImageButton) findViewById(R.id.img_comment);

		txtLikeView = (TextView) findViewById(R.id.txt_favorites);
		txtCommentView = (TextView) findViewById(R.id.txt_comment);

		mPreviousButton = (ImageButton) findViewById(R.id.previous_button);
		mNextButton = (ImageButton) findViewById(R.id.next_button);

		mTitleTxt = (TextView) findViewById(R.id.toolbar_title);
		mBackButton = (ImageView) findViewById(R.id.back_button);
		mBackButton.setOnClickListener(this);

		// 进度条
		final ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.progress_horizontal);
		
		LinearLayout adLayout = (LinearLayout)findViewById(R.id.ad_layout_id);
		adView = new AdView(this, AdSize.SMART_BANNER, app.getR(R.string.admob_publish_id));
		adLayout.addView(adView);
		adView.loadAd(new AdRequest());

		mWebView = (WebView) findViewById(R.id.news_detail_webview);
		// The progress bar follows load progress, shows when a page starts and hides when it
		// finishes or fails.
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				mProgressBar.setProgress(progress);
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {

			// Every link tapped in the page is taken over and handed to playVideo, so the WebView
			// itself never navigates away from the article.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i(TAG, "Processing webview url click...");
				playVideo(url);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				if (mProgressBar != null) {
					mProgressBar.setVisibility(View.GONE);
				};
				Log.i(TAG, "Finished loading URL: " + url);
				super.onPageFinished(view, url);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mProgressBar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			// On a load error the page is replaced by the not_found_data string rendered as HTML.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// 加载错误网页时转到here中
				view.loadData(getString(R.string.not_found_data), "text/html; charset=UTF-8", null);
				mProgressBar.setVisibility(View.GONE);
			}
		});
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Cache-first mode lets the WebView show a stored copy without network when it has one.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_INSET);
		mPreviousButton.setVisibility(View.VISIBLE);
		mNextButton.setVisibility(View.VISIBLE);
		mPreviousButton.setOnClickListener(this);
		mNextButton.setOnClickListener(this);
		imgShareView.setOnClickListener(this);
		imgFontView.setOnClickListener(this);
		imgLikeView.setOnClickListener(this);
		imgCommentView.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before super.onCreate and setContentView add content,
		// or Android throws. app is assigned before initUI, which reads it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		app = (HLNApp) getApplication();

		super.onCreate(savedInstanceState);
		initUI();

		// Both extras are required; SELECTED is unboxed to an int, so it must be present.
		mSelectedIndex = (Integer) getIntent().getExtras().get("SELECTED");
		mGroup = (ArrayList) getIntent().getExtras().get("GROUPENTRY");
		// Applies the saved size to the WebView before the first load.
		changeFont(app.getEnFontSize());
		// 初始化内容
		if (mGroup.get(mSelectedIndex).getHtmlURL2() != null) {
			// The title comes from catalogs at the index where catalog_ids matches the entry's
			// type; if no id matches, the title keeps its layout text. An entry with no detail URL
			// loads nothing.
			String catalog = mGroup.get(mSelectedIndex).getType();
			final int size = getResources().getStringArray(R.array.catalog_ids).length;
			for (int i = 0; i < size; i++) {
				if (getResources().getStringArray(R.array.catalog_ids)[i].equals(catalog)) {
					mTitleTxt.setText(getResources().getStringArray(R.array.catalogs)[i]);
					break;
				}
			}
			loadDetail(mGroup.get(mSelectedIndex).getHtmlURL2());
		}
	}

	/**
	 * Nothing is retained across a configuration change. A recreated screen starts again from the
	 * intent extras, with mPageIndex 0 and the entry that was first selected.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		return null;
	}

	/**
	 * Asks TasksService for the detail of the selected entry. The reply, GETDETAIL_RESULT, updates
	 * the like and comment counts and the original URL. The id sent is taken from mGroup at
	 * mSelectedIndex.
	 */
	private void refreshDetail(String newsid) {

		if (currIntent != null) {
			// Stops the service started by the previous call before starting another.
			stopService(currIntent);
		}
		currIntent = new Intent(this, TasksService.class);

		Messenger msger = new Messenger(mHandler);
		String[] requests = new String[] {TasksService.NEWS_DETAIL, mGroup.get(mSelectedIndex).getNewsID() };
		currIntent.putExtra("Messenger", msger);
		currIntent.putExtra("request_news_detail", requests);
		startService(currIntent);
	}

	/**
	 * Sends a favorite toggle for the selected entry; TOGGLE_FAVORITE_RESULT then updates the
	 * count and the local favorites table.
	 */
	private void toggleFavorite() {

		Intent intent = new Intent(this, TasksService.class);
		Messenger msger = new Messenger(mHandler);
		String[] requests = new String[] {TasksService.TOGGLE_FAVORITE_TYPE, mGroup.get(mSelectedIndex).getNewsID() };
		intent.putExtra("Messenger", msger);
		intent.putExtra("toggleFavorite", requests);
		startService(intent);
	}

	// 跳转至评论列表
	private void gotoCommentList() {

		Intent intent = new Intent(this, CommentListActivity.class);
		intent.putExtra("NEWSENTITY", mGroup.get(mSelectedIndex));
		startActivity(intent);
	}

	/**
	 * Requests one page of entries. The start index and page size travel as strings, and the
	 * REFRESH_RESULT reply replaces mGroup.
	 */
	private void refershNews(String catalogId, String startIndex, String pageSize, String lang) {

		Intent intent = new Intent(this, TasksService.class);

		Messenger msger = new Messenger(mHandler);
		String[] requests = new String[] {catalogId, startIndex, pageSize, lang };
		intent.putExtra("Messenger", msger);
		intent.putExtra("request_refresh", requests);
		startService(intent);
	}

	/**
	 * Reloads the entry at mSelectedIndex; MyHandler calls it after a new page arrives.
	 */
	private void refreshCurrentPage() {
		loadDetail(mGroup.get(mSelectedIndex).getHtmlURL2());
	}

	// 前一页
	private void previousPage() {
		// At the first entry of a later page, the previous page is fetched and the last entry is
		// selected. MyHandler case 4 then loads it. Example: page size 20, mPageIndex 2 becomes 1,
		// start "21", as nextPage counts. The previous page is a full one even when the current
		// page is shorter.
		if (mSelectedIndex <= 0) {
			if (mPageIndex != 0) {
				Toast.makeText(this, getResources().getText(R.string.loading), Toast.LENGTH_SHORT).show();
				String catID = String.valueOf(mGroup.get(mSelectedIndex).getType());
				String startId = String.valueOf(--mPageIndex * HLNApp.PAGE_SIZE + 1);
				mSelectedIndex = HLNApp.PAGE_SIZE - 1;
				refershNews(catID,startId,String.valueOf(HLNApp.PAGE_SIZE),app.getLanguageIndex());
			} else {
				mSelectedIndex = 0;
				Toast.makeText(this, getResources().getText(R.string.the_first), Toast.LENGTH_SHORT).show();
			}

		} else {
			// Inside the page the index moves down first, and the entry loads without a list
			// request.
			loadDetail(mGroup.get(--mSelectedIndex).getHtmlURL2());
		}
	}

	// 后一页
	private void nextPage() {
		// Past the last entry, the next page is requested and entry 0 is selected. The start index
		// uses the current list size: with 20 entries and mPageIndex 0, mPageIndex becomes 1 and
		// the start is 1 * 20 + 1 = 21.
		if (mSelectedIndex + 1 >= mGroup.size()) {
			Toast.makeText(this, getResources().getText(R.string.loading), Toast.LENGTH_SHORT).show();
			String catID = String.valueOf(mGroup.get(mSelectedIndex).getType());
			String startId = String.valueOf((++mPageIndex * mGroup.size()) + 1);
			mSelectedIndex = 0;
			refershNews(catID, startId, String.valueOf(HLNApp.PAGE_SIZE), app.getLanguageIndex());
			
		} else {
			// Otherwise the index moves up first and the next entry loads directly.
			loadDetail(mGroup.get(++mSelectedIndex).getHtmlURL2());
		}
	}

	@Override
	public void onClick(View view) {

		// The four toolbar checks are separate ifs. Back, previous and next form one chain, and at
		// most one of those three runs.
		if (view == imgShareView) {
			showDialog(ICON_LIST_ICON_CLICK);
		}
		if (view == imgFontView) {
			showDialog(FONT_SIZE_ICON_CLICK);
		}

		if (view == imgLikeView) {
			toggleFavorite();
		}
		if (view == imgCommentView && mGroup.get(mSelectedIndex) != null) {
			gotoCommentList();
		}
		if (view == mBackButton) {
			finish();
		} else if (view == mPreviousButton) {
			previousPage();
		} else if (view == mNextButton) {
			nextPage();
		}
	}
	/**
	 * Shows an entry. Any load in progress and any pending cached page are cancelled first, so a
	 * quick tap on next cannot show an older page over the new one. The loading text shows
	 * meanwhile.
	 */
	public void loadDetail(String url) {
		mWebView.stopLoading();
		mPageHandler.removeCallbacksAndMessages(null);
		mWebView.loadData(getString(R.string.loading), "text/html; charset=UTF-8", null);
		// The size is appended with "&", so url is expected to carry a query already. The URL used
		// for both the cache and the network therefore differs for each size.
		String s = url + "&fontsize=" + app.getEnFontSize();
		Uri uri = Uri.parse(s);
		InputStream is = null;
		RemoteResourceManager mRrm = app.getRemoteResourceManager();
		try {
			is = mRrm.getInputStream(uri);
			if (is != null) {
				Log.i(TAG, "Use Cache:" + s);
				// Lines are joined without the line breaks that readLine strips.
				BufferedReader in = new BufferedReader(new InputStreamReader(is));
				final StringBuilder buffer = new StringBuilder();
				String line;
				while ((line = in.readLine()) != null) {
					buffer.append(line);
				}
				// The cached copy is shown 3000 ms later. The next loadDetail drops it through
				// removeCallbacksAndMessages if another entry is chosen first.
				mPageHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mWebView.loadData(buffer.toString(), "text/html; charset=UTF-8", null);
					}
				}, 3000);
			}
		} catch (IOException e) {
			// If reading fails and nothing is cached, the URL is queued for download and loaded
			// live in the WebView.
			if (!mRrm.exists(uri)) {
				mRrm.request(uri);
				mWebView.loadUrl(s);
			}
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The counts request runs on every load, whether the page came from the cache or not.
		refreshDetail(mGroup.get(mSelectedIndex).getNewsID());
	}

	/**
	 * Saves the size and sets the WebView text size: 16px to LARGER, 14px to NORMAL, 12px to
	 * SMALLER. Any other value is saved but leaves the text size unchanged. The page is not
	 * reloaded here.
	 */
	private void changeFont(String theSize) {
		app.saveFontSize(theSize);
		if ("16px".equals(theSize)) {
			mWebView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
		} else if ("14px".equals(app.getEnFontSize())) {
			mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		} else if ("12px".equals(app.getEnFontSize())) {
			mWebView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
		}
	}

	// 对话框
	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog creates each id's dialog once through here and reuses it afterwards.
		switch (id) {
		case ICON_LIST_ICON_CLICK:
			// Sharing needs Wi-Fi or mobile data. This branch starts the chooser directly with the
			// entry's title and original URL and returns no dialog for this id.
			if (app.isWifiState() || app.isMobileNetWorkState()) {
				NewsEntity ety = mGroup.get(mSelectedIndex);
				shareByDefault(ety.getNewsTitle(), ety.getOriginalUrl());
			} else {
				Toast.makeText(this, getString(R.string.connect_error_title), Toast.LENGTH_SHORT).show();
			}
			break;
		case FONT_SIZE_ICON_CLICK:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.font_size));
			builder.setItems(R.array.cn_font_size_array, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int which) {

					// Item positions 0, 1 and 2 map to 12px, 14px and 16px, so cn_font_size_array
					// must list the sizes in that order.
					switch (which) {

					case 0:
						changeFont("12px");
						break;

					case 1:
						changeFont("14px");
						break;

					case 2:
						changeFont("16px");
						break;
					}

				}

			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			return builder.create();
		}
		return null;
	}

	/**
	 * 选择分享工具
	 * 
	 * @param text
	 */
	public void shareByDefault(String subject, String text) {
		// Plain-text share; the chooser lets the user pick the receiving app each time.
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");

		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(intent, getString(R.string.share)));
	}

	@Override
	protected void onResume() {
		app.info(TAG, "onResume()");
		super.onResume();
		// Counts are fetched again whenever the screen comes back, for example from the comment
		// list.
		refreshDetail(mGroup.get(mSelectedIndex).getNewsID());
	}

	@Override
	public void onStart() {
		Log.i(TAG + ".onStart()", "onStart()");
		super.onStart();
		((HLNApp) getApplication()).startFlurry(this);
	}

	@Override
	public void onStop() {
		Log.i(TAG + ".onStop()", "onStop");

		if (mWebView.removeCallbacks(null)) {

		}

		((HLNApp) getApplication()).stopFlurry(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The list is emptied only after paging away from the list this screen was opened with.
		// A stopped screen still shows it when it returns.
		if (mPageIndex > 0) {
			mGroup.clear();
		}
		super.onDestroy();
	}
	
	/**
	 * Requests a new ad into the banner built in initUI.
	 */
	public void loadAdv(){
		adView.loadAd(new AdRequest());
	}
	
	/**
	 * Holds the activity and applies each reply according to msg.what. A reply that arrives after
	 * a paging step acts on the current mGroup and mSelectedIndex.
	 */
	static class MyHandler extends Handler {
		NewsDetailActivity mActivty;

		public MyHandler(NewsDetailActivity activty) {
			this.mActivty = activty;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// 刷新列表
			case TasksService.REFRESH_RESULT:
				// A null or empty page leaves mGroup as it was and only shows an error toast.
				if (msg.obj != null && ((ArrayList<?>) msg.obj).size() > 0) {
					mActivty.mGroup = (ArrayList<NewsEntity>) msg.obj;
					// previousPage asks for the last entry, which a short page holds before
					// PAGE_SIZE - 1.
					mActivty.mSelectedIndex = Math.min(mActivty.mSelectedIndex, mActivty.mGroup.size() - 1);
					mActivty.refreshCurrentPage();
				} else {
					Toast.makeText(mActivty, mActivty.getString(R.string.connect_error_title), Toast.LENGTH_SHORT).show();
				}
				break;

			case TasksService.TOGGLE_FAVORITE_RESULT:
				// A like value of "1" stores the entry in the local favorites table; any other
				// value deletes it by news id.
				LikeNLikeEntity ety = (LikeNLikeEntity) msg.obj;
				Toast.makeText(mActivty, ety.getMessage(), Toast.LENGTH_SHORT).show();
				if (mActivty.txtLikeView != null) {
					mActivty.txtLikeView.setText(ety.getLike());
				}
				if (ety != null) {
					if ("1".equals(ety.getLike())) {
						mActivty.app.getDao().addFavorite(mActivty.app.getDao().getWritableDatabase(), mActivty.mGroup.get(mActivty.mSelectedIndex));
					} else {
						mActivty.app.getDao().delFavoriteById(mActivty.app.getDao().getWritableDatabase(), mActivty.mGroup.get(mActivty.mSelectedIndex).getNewsID());
					}

				}
				break;
				//更新点赞、评论统计
			case TasksService.GETDETAIL_RESULT:
				// A reply whose id differs from the selected entry still sets the counts, but does
				// not change that entry's original URL.
				NewsEntity nety = (NewsEntity) msg.obj;
				if(nety!=null){
					if(nety!=null && nety.getLike()!=null){
						mActivty.txtLikeView.setText(nety.getLike());
					}
					if(nety!=null && nety.getCommentCount()!=null){
						mActivty.txtCommentView.setText(nety.getCommentCount());
					}
					NewsEntity ety2 = mActivty.mGroup.get(mActivty.mSelectedIndex);
					//更新当前新闻的原文地址
					if(ety2.getNewsID().equals(nety.getNewsID())){
						// The original URL is what the share action sends.
						ety2.setOriginalUrl(nety.getOriginalUrl());
					}
				}
				break;
			}
		}
	}
}
