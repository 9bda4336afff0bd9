/*
 * Application singleton for a news reader: on startup it applies the saved interface language,
 * wipes web, database and image caches when a mobile or Wi-Fi connection is up, then builds a
 * RemoteResourceManager and the NewsApi that depends on it. Activities get the DAO, API,
 * preferences and device details from this shared object, and ask it to queue news refreshes on
 * TasksService. A CLOSE_APPLICATION_ACTION broadcast, or a direct call, runs closeApplication.
 * That method prunes caches according to the requestClearCache flag and then ends the process.
 */
package com.solvario.chinesehln;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.solvario.chinesehln.dao.HLNDao;
import com.solvario.chinesehln.services.TasksService;
import com.solvario.chinesehln.utils.FlurryHandler;
import com.solvario.chinesehln.utils.JavaLoggingHandler;
import com.news.ApiManager;
import com.news.NewsApi;
import com.news.utils.NullDiskCache;
import com.news.utils.RemoteResourceManager;

import java.io.File;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HLNApp extends Application {
	private static final String TAG="HLNApp";
	
	/**
	 * Number of items per request; loadMoreNews also uses it to work out the start offset of a
	 * page.
	 */
	public static final int PAGE_SIZE = 20;
	protected final static Logger log = Logger.getLogger(HLNApp.class.getCanonicalName());
	public final static String CLOSE_APPLICATION_ACTION="CloseApp";

	NewsApi news;
	
	private HLNDao dao;

	String mVersion;
	private String appEnName;
 
    boolean isNeedClearCache;
	// Cache
	
	
	private RemoteResourceManager mRemoteResourceManager;
	private final String BASE_CACHE_DIRTORY=Environment.getExternalStorageDirectory().getAbsolutePath()+"/chineseHLN";
	
	
    static {
    	// These handlers attach to the same logger as the log field, since for a top-level class
    	// the canonical name and the plain name match.
    	Logger.getLogger(HLNApp.class.getName()).addHandler(new JavaLoggingHandler());
    	 Logger.getLogger(HLNApp.class.getName()).addHandler(new FlurryHandler());
			Logger.getLogger(HLNApp.class.getName()).setLevel(Level.ALL);
    }
	
	@Override
	public void onTerminate() {
		unregisterReceiver(broadcastReceiver);
		super.onTerminate();
	}
	
	/**
	 * Image files live on external storage, so nothing is pruned when no card is mounted.
	 */
	private void clearImageCache(int numDays){
		if(hasSDCard()){
			clearSDCardCache(numDays);
		}
	}
	public void clearPrivateCache()
	{
		File file = getCacheDir();
		// Only direct children are deleted; File.delete fails on non-empty subdirectories, and the
		// cache directory itself then stays as well.
		if (file != null && file.exists() && file.isDirectory()) 
		{
			for (File item : file.listFiles()) 
			{
				item.delete();
			}
			file.delete();
		}
		 deleteDatabase("webview.db");
		 deleteDatabase("webviewCache.db");
	}
	public void requestClearCache(){
		 isNeedClearCache=true;
	}
	
	
	
	
	/**
	 * Created on first use, so any caller, including clearAllCache during onCreate, gets a ready
	 * DAO.
	 */
	public HLNDao getDao(){
		if ( dao == null )
		{
			dao = new HLNDao(this, "chineseHLN.db");
		}
		return dao;
	}
	
	
	
	// Recursively deletes entries last modified at least numDays days ago
	public int clearCacheFolder(File dir, long numDays) {
        int deletedFiles = 0;
        // Children are handled before their parent, so a directory emptied by the recursion can
        // itself be deleted in the same pass.
        if (dir!= null && dir.isDirectory()) {
            try {
                for (File child:dir.listFiles()) {
                	if( child.isDirectory() ){
                		deletedFiles += clearCacheFolder(child, numDays);
                	}
                    // Age in whole days by integer division. A file changed 50 hours ago gives
                    // 180000000/86400000 = 2, so it is removed when numDays is 2 but kept when it
                    // is 3; numDays 0 matches every entry.
                    long modifiDay=(System.currentTimeMillis()-child.lastModified())/(1000*60*60*24);
                   
                    if (modifiDay >= numDays ) {
                    	Log.i("HLNApp",child.getAbsolutePath());
                    	if( child.delete() ) {
                            deletedFiles++;              		
                    	}
                    }
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }
	
	public boolean hasSDCard()
	{
		return Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED); 
	}
	
	public int clearSDCardCache(int numDays){
		try{
			int count=0;
			// The fixed path is tried first, then the path reported by Environment. When neither
			// exists the count stays 0.
			File f = new File("/sdcard/chineseHLN");

			if (f.exists()) {
				count=clearCacheFolder(f, numDays);
			} else {
				 f = new File(Environment.getExternalStorageDirectory()
				 .getAbsolutePath() + "/chineseHLN");
					if (f.exists()) {
					count=clearCacheFolder(f, numDays);
				}
			}
			return count;
		}catch (Throwable e) {
			throw e;
		}
	}
		
	
	
@Override
    public void onCreate()
    { 
		// The language is applied before super.onCreate so that the resources used from here on
		// carry the chosen locale.
		Log.i(TAG, "Lang:" + getLanguageStr() );
		
		appEnName = getString(R.string.app_en_name);
		setLanguageStr(getLanguageStr());
        super.onCreate();
      
     
        // Caches are wiped only while a connection is up, so the content can be downloaded again.
        if(isMobileNetWorkState()||isWifiState()){
        	clearAllCache();
        }
        // Must run before createAPI, which passes mRemoteResourceManager into the ApiManager.
        loadResourceManagers();
        createAPI();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(CLOSE_APPLICATION_ACTION);
        registerReceiver(broadcastReceiver, intentFilter);
       
    }
	public void clearAllCache() {
		clearCacheFolder(getCacheDir(),0);
		deleteDatabase("webview.db");
		deleteDatabase("webviewCache.db");
		
		// Dropping the data and then recreating the tables leaves an empty schema, so later DAO
		// queries still find their tables.
		getDao().clearData(getDao().getWritableDatabase());

		getDao().createTables(getDao().getWritableDatabase());
	    clearImageCache(0);
        Log.i(TAG,"clear app cache all.");
	}
	
	   public boolean isMobileNetWorkState()
	   {
		    ConnectivityManager conMan = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		    
		     NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		     if (mobileInfo == null) {
		     return false;
		     }
		     NetworkInfo.State mobile = mobileInfo.getState();
		     // A connection that is still connecting counts as online.
		     if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
		     return true;
		    } else
		    {
		     return false;
		    }
	   }
	   
	   public boolean isWifiState()
	   {
		    ConnectivityManager cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		    if (wifiInfo == null) {
		      return false;
		    }
		    NetworkInfo.State wifi = wifiInfo.getState();
		    if(wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING){ 
		      return true;
		    }
		    return false;
	   }
	public RemoteResourceManager getRemoteResourceManager() {
		return mRemoteResourceManager;
	}
	
	private void createAPI() {
		mVersion = getAppVersion();
		news = new ApiManager(getR( R.string.news_domain), mVersion, mRemoteResourceManager);
	}

	private void loadResourceManagers() {
		try {
			Log.d(TAG, "Attempting to load RemoteResourceManager(cache)");
			mRemoteResourceManager = new RemoteResourceManager(BASE_CACHE_DIRTORY,
					"cache");
		} catch (IllegalStateException e) {
			Log.d(TAG,
					"Falling back to NullDiskCache for RemoteResourceManager");
			mRemoteResourceManager = new RemoteResourceManager(new NullDiskCache());
		}
	}

   /**
    * Every CLOSE_APPLICATION_ACTION broadcast ends the process through closeApplication;
    * onTerminate unregisters it.
    */
   private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
       @Override
       public void onReceive(Context context, Intent intent) {
           closeApplication();
       }
   };
	
   public NewsApi getApi()
    {
        return news;
    }

		public void startFlurry(Activity activity)
		{
			FlurryAgent.onStartSession( activity, getResources().getString(R.string.phone_gap) );
		}
		public void stopFlurry(Activity activity)
		{
			FlurryAgent.onEndSession( activity );
		}

		public String getToken()
		{
			// Fallback order: the installation id, then a stored random_key, then a fresh "AND"
			// plus current millis. The new key is committed so later calls return the same value.
			String key = Installation.id( this );
			if ( key == null )
			{
				key = getPref().getString("random_key", null);
				if ( key == null )
				{
					key = ( "AND" + String.valueOf( System.currentTimeMillis() ) );
					SharedPreferences.Editor editor = getPref().edit();
					editor.putString("random_key", key);
					editor.commit();
				}
			}
			return key;
		}

	    public String getR(int string) {
	        return getResources().getString(string);
	    }
	    
		private void setLanguage(Locale locale)
		{
			Resources resources = getResources();
			Configuration config = resources.getConfiguration();
			DisplayMetrics dm = resources.getDisplayMetrics();
			config.locale = locale;
			resources.updateConfiguration(config, dm);
		}
     public void setLanguageStr(String lang){
    	 
    	 // Only the first two titles are recognised: index 0 selects simplified Chinese, index 1
    	 // selects Locale.TAIWAN. Any other string leaves the locale unchanged.
    	 String chs= getResources().getStringArray(R.array.language_array_titles) [0];	 
    	 String hk= getResources().getStringArray(R.array.language_array_titles) [1];
    	 if(chs.equals(lang)){
    		 Log.i(TAG,"setLanguageStr:"+lang );
    		 setLanguage(Locale.SIMPLIFIED_CHINESE);
    	 }

    	 if(hk.equals(lang)){
    		 Log.i(TAG,"setLanguageStr:"+lang );
    		 setLanguage(Locale.TAIWAN);
    	 }
     
     }
		
     
     public void saveFontSize(String fontSize) {
    	 SharedPreferences.Editor editor = getPref().edit();
         editor.putString("defaut_font_size_key", fontSize);
         // commit writes synchronously; a false result is only logged.
         if (!editor.commit()) {
 			Log.e(TAG, "can not  save font size");
 		}
	}
     public String getCnFontSize() {
    	 // Reads the same key that getEnFontSize reads, but when nothing is saved the default
    	 // comes from the second entry of the Chinese size array.
    	 return getPref().getString("defaut_font_size_key", getResources().getStringArray(R.array.cn_font_size_array)[1]);
     }

     
     
     public String getCnFontSize(String key) {
    	 int id=0;
    	 String[] enFonts=getResources().getStringArray(R.array.en_font_size_array);
    	 // id ends at the position of key in the English array, so the Chinese label at the same
    	 // index is returned. The key must be one of the English entries, because an unmatched key
    	 // leaves id equal to the array length.
    	 for(String font:enFonts){
    		 if(key.equals(font)){
    			 break;
    		 }
    		 id++;
    	 }
         return getResources().getStringArray(R.array.cn_font_size_array)[id];
    }
	 
     public String getEnFontSize() {
    	 return getPref().getString("defaut_font_size_key", getResources().getStringArray(R.array.en_font_size_array)[1]);
    }
		public boolean isReady()
		{
			return true;
		}

		public String getLanguageStr()
		{  
			
		
			// A stored index of "0" yields the second title; any other index yields the first.
			return "0".equals(getLanguageIndex())?getResources().getStringArray(R.array.language_array_titles) [1] : getResources().getStringArray(R.array.language_array_titles) [0];

		} 
 
		public String getLanguageIndex()
		{
			// With nothing saved, the first entry of language_array_values is used as the index.
			return this.getPref().getString("lang_language_key", getResources().getStringArray(R.array.language_array_values)[0]);
		}

		public SharedPreferences getPref()
		{
			return PreferenceManager.getDefaultSharedPreferences( this );
		}

		public String getTicker( SharedPreferences pref )
		{
			return this.getPref().getString("ticker", "");
		}

		public void setTicker( SharedPreferences.Editor editor, String ticker )
		{
			// The caller supplies the editor, so any other edits already pending on it are
			// committed together with the ticker.
			editor.putString("ticker", ticker);
			if (!editor.commit()) {
				Log.e(TAG, "can not save ticker");
			}
		}

		public void closeApplication() {
			onEvent(getR(R.string.USER_EXIT_APPLICITION));
			 Intent intent = new Intent();
		        intent.setAction("com.news.action.closeApplication");
		        sendBroadcast(intent);
		        // With the flag set by requestClearCache, the private cache and every image are
		        // removed. Otherwise only images at least two days old are removed, and only when
		        // a card is mounted.
		        if(isNeedClearCache){
		        	clearPrivateCache();
		        	clearImageCache(0);
		        	 Log.i(TAG,"clear app cache all.");
		        }else{
		        	if(hasSDCard()){
			        	clearImageCache(2);
			        }
		        }
				// Exits after the close broadcast has been sent and the caches have been cleaned.
				System.exit(0);
		}

		public void info( String tag, String msg )
		{
			Log.i( tag, msg );
		}

		public void error( String tag, String msg, Throwable tr )
		{
			Log.e( tag, msg, tr );
		}

		public void onEvent( String event )
		{
			FlurryAgent.onEvent( event );
		}

		public void onError( String event, String desc, String className )
		{
			FlurryAgent.onError( event, desc, className);
		}

		public String getAppVersion()
		{
			PackageManager pm = getPackageManager();
			String ver = "";
			try {
				// If the package cannot be found the stack trace is printed and an empty string is
				// returned.
				PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
				ver = pi.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return ver;
		}
	
		public String getVersionCode(Context context) {
			PackageManager pm = context.getPackageManager();
			String versonCode = "";
			try {
				// The context supplies the PackageManager, but the package looked up is always
				// this application's own.
				PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
				versonCode=String.valueOf(pi.versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return versonCode;
		}

		public String getGmail() {
			AccountManager accountManager = AccountManager.get(this); 
			Account[] accounts = accountManager.getAccounts(); 
			   
			String gmail="";
			if(accounts.length>0){
				// Returns the name of the first account AccountManager lists, whatever its type,
				// or an empty string when there are none.
				gmail = accounts[0].name;
			}
			return gmail;
		}


		public String getAppEnName() {
			return appEnName;
		}

		
		public String getDeviceType(){
			return android.os.Build.BRAND+"-"+Build.DEVICE;			
		} 
		public String getOsVersion(){
			return Build.VERSION.SDK;
		}


		public void refershNews(Context context, String catalog_id, String language, Handler mHandler) {
			Intent intent=new Intent(context, TasksService.class);
			// Replies from the service reach mHandler through this Messenger.
			Messenger messenger=new Messenger(mHandler);
			// Request layout: catalog id, start offset, page size, language. A refresh always
			// starts at offset "0" and is sent under the extra "request_refresh".
			String[] refersh=new String[4];
			
			refersh[0]=catalog_id;
			refersh[1]="0";
			refersh[2]=PAGE_SIZE+"";
			refersh[3]=language;
			intent.putExtra("Messenger", messenger);
			intent.putExtra("request_refresh", refersh);
			 context.startService(intent);
			
		}

		public void loadMoreNews(Context context, String catalog_id, int index, String language,
				Handler mHandler) {
			Intent intent=new Intent(context, TasksService.class);
			Messenger messenger=new Messenger(mHandler);
			String[] refersh=new String[4];
			refersh[0]=catalog_id;
			// A later page starts at index*PAGE_SIZE+1. For example, index 2 gives a start of 41
			// with 20 items, sent under "request_more".
			refersh[1]=(index*PAGE_SIZE+1)+"";
			refersh[2]=PAGE_SIZE+"";
			refersh[3]=language;
			intent.putExtra("Messenger", messenger);
			intent.putExtra("request_more", refersh);
			 context.startService(intent);
			
		}
}
