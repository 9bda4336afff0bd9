/*
 * Settings screen built from a preference resource, with setup wiring each preference to this
 * activity's change and click callbacks. Those callbacks update summaries, save the font size,
 * clear the app cache, broadcast a language change or show small dialogs. A version check starts
 * TasksService with a Messenger wrapping DefaultHandler, which either shows an update dialog and
 * stores its link in updateUrl, or toasts that the app is current. The update dialog reports its
 * buttons to onClick, where the positive button opens the store page or falls back to updateUrl in
 * a browser.
 */
package com.solvario.chinesehln.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.solvario.chinesehln.HLNApp;
import com.solvario.chinesehln.R;
import com.solvario.chinesehln.services.TasksService;
import com.solvario.chinesehln.utils.AppUtils;
import com.news.entities.MessageEntity;

public class SysSettingsActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener,
		DialogInterface.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String TAG = "SysSettingsActivity";
	/**
	 * Receives the version-check messages; it is created in onCreate right after setup, before any
	 * click can reach checkVersion.
	 */
	private DefaultHandler mHandler;
	/**
	 * Link from the latest update message, set by DefaultHandler and read by gotoMarketUpgate only
	 * when no store app exists; null until such a message arrives.
	 */
	private String updateUrl = null;
	ListPreference mLangPreference, fontPreference;
	CheckBoxPreference mNewsPlusPreference;
	Preference clearcachePreference, mAboutPreference, mTelPreference,
			mEmailPreference, mSystemVersionPreference, mCheckVersionPreference;
	HLNApp app;
	AsyncTask<Void, Void, Void> mRegisterTask;
	/**
	 * Counts taps on the fixed-version row; the fourth tap shows the version dialog and resets it
	 * to zero.
	 */
	int clickTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setup();
		mHandler = new DefaultHandler(this);
	}

	public void setup() {
		// Preferences must be inflated before the lookups below; a key missing from the resource
		// makes findPreference return null and the setter calls below throw.
		this.addPreferencesFromResource(R.layout.system_setting);
		app = (HLNApp) getApplication();
		mLangPreference = (ListPreference) getPreferenceManager().findPreference("lang_language_key");
		fontPreference = (ListPreference) getPreferenceManager().findPreference("defaut_font_size_key");
		clearcachePreference = getPreferenceManager().findPreference("clear_cache_key");
		mAboutPreference = getPreferenceManager().findPreference("about_detail_key");
		mTelPreference = getPreferenceManager().findPreference("about_detail_tel_key");
		mEmailPreference = getPreferenceManager().findPreference("about_detail_email_key");
		mSystemVersionPreference = getPreferenceManager().findPreference("fixed_key");
		mCheckVersionPreference = getPreferenceManager().findPreference("check_version_key");
		mNewsPlusPreference=(CheckBoxPreference)findPreference("push_news_key");

		mLangPreference.setOnPreferenceChangeListener(this);
		mLangPreference.setOnPreferenceClickListener(this);

		fontPreference.setOnPreferenceChangeListener(this);
		fontPreference.setOnPreferenceClickListener(this);

		clearcachePreference.setOnPreferenceClickListener(this);
		mAboutPreference.setOnPreferenceClickListener(this);
		mTelPreference.setOnPreferenceClickListener(this);
		mEmailPreference.setOnPreferenceClickListener(this);
		mSystemVersionPreference.setOnPreferenceClickListener(this);
		mCheckVersionPreference.setOnPreferenceClickListener(this);

		mCheckVersionPreference.setSummary(String.format(
				getString(R.string.current_app_version), app.getAppVersion()));
		// getEntry returns the label of the stored value, so both summaries show the saved choice
		// when the screen opens.
		mLangPreference.setSummary(mLangPreference.getEntry());
		fontPreference.setSummary(fontPreference.getEntry());

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);  
		prefs.registerOnSharedPreferenceChangeListener(this);  
		mNewsPlusPreference.setOnPreferenceChangeListener(this);  
		clickTime=0;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean isHandle = true;
		if (mLangPreference == preference) {
			// Maps the new value to a title index: "1" picks the first title and any other value
			// the second, e.g. "0" shows language_array_titles[1].
			int ix = "1".equals(newValue) ? 0 : 1;
			String txt = getResources()
					.getStringArray(R.array.language_array_titles)[ix];
			mLangPreference.setSummary(txt);

			// 设置完成之后清空缓存
			app.requestClearCache();

			Toast.makeText(
					this,
					txt
							+ getResources().getString(
									R.string.setting_completed),
					Toast.LENGTH_SHORT).show();
			// The broadcast carries the display title, not the stored value, under the extra
			// "language".
			Intent intent = new Intent("com.news.broadcast.lan");
			intent.putExtra("language", txt);
			sendBroadcast(intent);
		} else if (fontPreference == preference) {
			app.saveFontSize(newValue.toString());
			// Shows the label whose entry value equals newValue; if none matches, the summary
			// keeps its old text.
			for (int i = 0; i < fontPreference.getEntryValues().length; i++) {
				if (fontPreference.getEntryValues()[i].equals(newValue)) {
					fontPreference.setSummary(fontPreference.getEntries()[i]);
				}
			}

		} else if(mNewsPlusPreference==preference){
			// Returning true lets the preference persist newValue; false keeps the old value.
			isHandle=true;
		}else {
			isHandle = false;
		}
		return isHandle;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Before the list dialog opens, the default value is reset from the language index the app
		// has stored.
		if (mLangPreference == preference) {
			String str = app.getLanguageIndex();
			mLangPreference.setDefaultValue(("1".equals(str)) ? "1" : "0");
		}
		// True marks the click as consumed; rows that return false still get the framework's own
		// click handling.
		boolean isHandle = true;
		if (mAboutPreference == preference) {
			showDialog(mAboutPreference.getTitle().toString(),
					app.getR(R.string.about_detail));
		} else if (clearcachePreference == preference) {
			// 完成清空缓存
			app.requestClearCache();
			showDialog(clearcachePreference.getTitle().toString(),
					getResources().getString(R.string.clear_cache_completed));
		} else if (mTelPreference == preference) {
			isHandle = false;
		} else if (mCheckVersionPreference == preference) {
			checkVersion();
		} else if (mEmailPreference == preference) {
			AppUtils.sendEmail(this, mEmailPreference.getSummary().toString());
			isHandle = false;
		} else if (mSystemVersionPreference == preference) {
			clickTime++;
			// Taps one to three only count; the fourth shows the dialog and restarts the count.
			if (clickTime > 3) {
				clickTime = 0;
				showDialog(getResources().getString(R.string.version), app.getAppVersion());
			}
			isHandle = false;
		} else {
			// Language, font and unlisted rows land here and reset the tap counter, so they break
			// a tap run on the version row.
			clickTime = 0;
			isHandle = false;
		}
		return isHandle;
	}

	private void checkVersion() {
		Intent intent = new Intent(this, TasksService.class);
		// DefaultHandler handles the VERSION_RESULT and REFRESH_FAIL messages sent back through
		// this Messenger.
		String[] request = new String[] { "z" };
		intent.putExtra("Messenger", new Messenger(mHandler));
		intent.putExtra("z", request);
		startService(intent);
	}

	private void showDialog(String titel, String msg) {
		// Not cancelable, so only the OK button closes it.
		new AlertDialog.Builder(this).setTitle(titel).setMessage(msg)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setCancelable(false).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandle = false;
		// Finishes on the first back press only; key repeats from holding the button go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			isHandle = true;
		} else {
			isHandle = super.onKeyDown(keyCode, event);
		}
		return isHandle;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button of the update dialog acts; any other button does nothing here.
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			gotoMarketUpgate();
			break;
		}
	}

	/**
	 * Tries the store page for this package first. If no app handles market URIs, it opens
	 * updateUrl from the last update message in the stock browser, or else in any browser.
	 */
	private void gotoMarketUpgate() {
		try {
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		} catch (ActivityNotFoundException ex) {
			// No app handles market URIs, so the link from the last update message is tried next.
			ex.printStackTrace();
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(updateUrl));
			intent.setClassName("com.android.browser",
					"com.android.browser.BrowserActivity");
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException noStockBrowser) {
				// Without the stock browser, any app that views the link opens it.
				startActivity(intent.setComponent(null));
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels a pending registration task, interrupting it, before the activity goes away.
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Static nested handler holding an explicit activity reference, so a message can update the
	 * activity's fields, including updateUrl.
	 */
	static private class DefaultHandler extends Handler {
		private SysSettingsActivity mActivity;

		public DefaultHandler(SysSettingsActivity activity) {
			this.mActivity = activity;
		}

		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case TasksService.VERSION_RESULT:
				// a newer version is available
				MessageEntity ety=(MessageEntity) msg.obj;
				MessageActivity msgAty=new MessageActivity(mActivity);
				msgAty.setContent(ety.getMessage());
				msgAty.setSubTitle(ety.getTitle2());
				msgAty.setTitle(ety.getTitle());
				// The activity is the listener for both buttons, so a tap arrives in onClick with
				// BUTTON_POSITIVE or another button code.
				msgAty.setOkButton(mActivity);
				msgAty.setNoButton(mActivity);
				// Stored before the dialog is shown, so the link is ready when the positive button
				// is tapped.
				mActivity.updateUrl = ety.getLink();
				msgAty.show();
				break;
			case TasksService.REFRESH_FAIL:
				// already on the latest version
				Toast.makeText(
						mActivity,
						mActivity.getResources().getString(
								R.string.ready_latest_version),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp,
			String key) {
		if (mCheckVersionPreference==sp) {
			   mCheckVersionPreference.setSummary(String.format(getString(R.string.current_app_version), app.getAppVersion()));
		   }
	}
}
