/*
 * Hosts the app's tabbed home screen, where each tab runs its own activity and each tab change is
 * reported to the app as an event. When started with a FIRST extra, it asks TasksService for
 * version information and passes a Messenger, so the reply reaches DefaultHandler on this
 * activity's thread. A version reply opens a MessageActivity dialog with this activity as its
 * button listener, and onClick then opens the store page or the link saved from the reply. The
 * back key always opens an exit confirmation, which broadcasts an intent and finishes the
 * activity.
 */
package com.solvario.chinesehln.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;

import com.solvario.chinesehln.HLNApp;
import com.solvario.chinesehln.R;
import com.solvario.chinesehln.services.TasksService;
import com.news.entities.MessageEntity;

import java.util.logging.Logger;

public class MainActivity extends TabActivity implements DialogInterface.OnClickListener {
	protected static final String TAG = "HLNMainActivity";
	protected static final Logger log = Logger.getLogger(MainActivity.class.getCanonicalName());
	private TabHost mTabHost;
	private String updateUrl = null;
	private DefaultHandler mHandler;

	private TabHost.OnTabChangeListener tabHostListerer = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
			app.onEvent(tabId);
		}
	};

	private void checkVersion() {
		// The service gets a Messenger wrapping mHandler, so checkVersion must run only after
		// mHandler exists, as onCreate arranges.
		Intent intent = new Intent(this, TasksService.class);
		String[] requests = { "z" };
		intent.putExtra("Messenger", new Messenger(mHandler));
		intent.putExtra("z", requests);
		startService(intent);
	}

	/**
	 * Set in onCreate before initTabHost, because the tab specs and the tab-change listener both
	 * call it.
	 */
	HLNApp app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = ((HLNApp) getApplication());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_view);
		initTabHost();

		// Must come before checkVersion, which wraps this handler in the Messenger it sends.
		mHandler = new DefaultHandler(this);
		if (getIntent().getStringExtra("FIRST") != null) {
			checkVersion();
		}
	}

	private void initTabHost() {
		// Guards against a second initialisation, which would add the tabs again.
		if (this.mTabHost != null) {
			throw new IllegalStateException("Trying to intialize already initializd TabHost");
		} else {
			mTabHost = getTabHost();
			// Shrinks the bottom padding by 5 pixels.
			mTabHost.setPadding(mTabHost.getPaddingLeft(), mTabHost.getPaddingTop(), mTabHost.getPaddingRight(),
					mTabHost.getPaddingBottom() - 5);

			String catId = null;
			Intent it = new Intent(this, NewsListActivity.class);
			// The news tab opens the category named by the SELECT_TAB_KEY extra, or else the first
			// entry of catalog_ids.
			if (getIntent().getStringExtra("SELECT_TAB_KEY") != null) {
				catId = getIntent().getStringExtra("SELECT_TAB_KEY");
			} else {
				String[] ids = getResources().getStringArray(R.array.catalog_ids);
				catId = ids[0];
			}
			it.putExtra("SELECT_TAB_KEY", catId);
			// The news, blog, favorites and settings tabs use FLAG_ACTIVITY_CLEAR_TOP; the video
			// tab does not.
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			TabHost.TabSpec newsTab = mTabHost.newTabSpec(app.getR(R.string.USER_SELECTED_NEWS_TAB))
					.setIndicator(getResources().getString(R.string.news), getResources().getDrawable(R.drawable.news_button))
					.setContent(it);

			mTabHost.addTab(newsTab);

			TabHost.TabSpec videoTab = mTabHost.newTabSpec(app.getR(R.string.USER_SELECTED_VIDEO_TAB))
					.setIndicator(getResources().getString(R.string.video), getResources().getDrawable(R.drawable.video_button))
					.setContent(new Intent(this, VideoListActivity.class));
			mTabHost.addTab(videoTab);

			TabHost.TabSpec blogTab = mTabHost.newTabSpec(app.getR(R.string.USER_SELECTED_BLOG_TAB))
					.setIndicator(getResources().getString(R.string.blog), getResources().getDrawable(R.drawable.blog_button))
					.setContent(new Intent(this, BlogListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			mTabHost.addTab(blogTab);

			TabHost.TabSpec favoritesTab = mTabHost.newTabSpec(app.getR(R.string.USER_SELECTED_FAVORITES_TAB))
					.setIndicator(getResources().getString(R.string.favorites), getResources().getDrawable(R.drawable.favorites_button))
					.setContent(new Intent(this, FavoritesActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			mTabHost.addTab(favoritesTab);

			TabHost.TabSpec sysSettingsTab = mTabHost.newTabSpec(app.getR(R.string.USER_SELECTED_SYS_SETTINGS_TAB))
					.setIndicator(getResources().getString(R.string.setting), getResources().getDrawable(R.drawable.setting_button))
					.setContent(new Intent(this, SysSettingsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			mTabHost.addTab(sysSettingsTab);

			mTabHost.setOnTabChangedListener(tabHostListerer);
			for (int i = 0; i < mTabHost.getChildCount(); i++) {
				mTabHost.getChildAt(i).setPadding(0, 0, 0, 0);
			}
			// Sent once per creation of the tab host, before any tab change is reported.
			app.onEvent(app.getR(R.string.USER_LOGIN_APPLICITION));

			updateTabBackground(mTabHost);
			// Always starts on the news tab, whichever category was chosen.
			mTabHost.setCurrentTab(0);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		((HLNApp) getApplication()).startFlurry(this);
	}

	@Override
	public void onStop() {
		((HLNApp) getApplication()).stopFlurry(this);
		super.onStop();
	}

	private void updateTabBackground(TabHost tabHost) {
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			View v = tabHost.getTabWidget().getChildAt(i);
			if (tabHost.getCurrentTab() == i) {
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.black));
			} else {
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.black));
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret;
		// The back key is always consumed, so it never closes the activity by itself. The dialog
		// opens only on the first ACTION_DOWN, so the matching key-up and held-key repeats open no
		// extra dialogs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				dialog();
			}
			ret = true;
		} else {
			ret = super.dispatchKeyEvent(event);
		}

		return ret;
	}

	private void dialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setMessage(R.string.exit_if);
		alertDialog.setTitle(R.string.prompt);
		alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setAction("CloseApp");
				// Broadcast before finishing, so any receivers registered for this action can
				// close too.
				sendBroadcast(intent);
				MainActivity.this.finish();
			}
		});

		alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.create().show();
	}

	/**
	 * Static, holding the activity through a field. Only VERSION_RESULT is handled, and other
	 * message codes are ignored.
	 */
	private static class DefaultHandler extends Handler {
		private MainActivity mActivity;

		public DefaultHandler(MainActivity activity) {
			this.mActivity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// version message received: offer the update dialog
			case TasksService.VERSION_RESULT: {
				if (msg.obj != null) {
					MessageEntity ety = (MessageEntity) msg.obj;

					MessageActivity msgAty = new MessageActivity(mActivity);
					msgAty.setContent(ety.getMessage());
					msgAty.setSubTitle(ety.getTitle2());
					msgAty.setTitle(ety.getTitle());
					// The activity listens to both buttons, but its onClick acts only on the
					// positive one, so the negative button simply closes the dialog.
					msgAty.setOkButton(mActivity);
					msgAty.setNoButton(mActivity);
					// Saved for onClick, which falls back to this link when no app opens market
					// links.
					mActivity.updateUrl = ety.getLink();
					msgAty.show();
				}
				break;
			}
			}
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any button other than positive does nothing here.
		switch (which) {
		case AlertDialog.BUTTON_POSITIVE:
			try {
				// Opens the store page for this package. If no activity handles market: links, the
				// stored updateUrl opens in the stock browser, or else in any browser.
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.setData(Uri.parse(updateUrl));
				// The intent is pinned to the stock browser first; the inner catch clears that
				// component.
				it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
				try {
					startActivity(it);
				} catch (ActivityNotFoundException noStockBrowser) {
					// Without the stock browser, any app that views the link opens it.
					startActivity(it.setComponent(null));
				}
			}
			break;
		}
	}
}
