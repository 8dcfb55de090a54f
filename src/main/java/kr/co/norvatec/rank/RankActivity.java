/*
 * Shows a ranking web view from the Rank helper above a bottom ad strip, with both configured from
 * intent extras, and requests an interstitial ad once per day. onCreate reads the orientation,
 * zoom, scale, game index and score extras, keeps the screen on with a wake lock, builds the
 * layout in code, and starts the web view only when a game index was given. When the ad is closed,
 * the current day is saved as a yyyymmdd integer in shared preferences. onResume compares that
 * value with today, so the interstitial is requested on every resume until a close has been
 * recorded for the current day. The lifecycle methods pass on to the ad view, and onDestroy
 * releases the wake lock.
 */
package kr.co.norvatec.rank;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Calendar;
import java.util.Locale;

import kr.co.norvatec.DnsAdM.DnsAdM;
import kr.co.norvatec.DnsAdM.DnsAdM.OnDnsADAckListener;

public class RankActivity extends Activity{

	public static final String TAG = "Rank";

	public static final String RANK_BACK_GRAOUND_COLOR = "kr.co.dns.rank.backgraoundcolor";
	public static final String RANK_BACK_GRAOUND_RESOURCE = "kr.co.dns.rank.backgraoundresource";
	public static final String RANK_WEBVIW_SCALE = "kr.co.dns.rank.hybridWebview.scale";
	public static final String RANK_DEFAULT_ZOOM = "kr.co.dns.rank.hybridWebviewdefaultzoom";
	public static final String RANK_ORIENTATION = "kr.co.rank.orientation";
	public static final String RANK_ORIENTATION_PORTRAIT = "kr.co.rank.orientation.portrait";
	public static final String RANK_ORIENTATION_LANDSCAPE = "kr.co.rank.orientation.landscape";

	public static final String GAME_IDX			= "kr.co.dns.gameidx";
	public static final String GAME_SCORE		= "kr.co.dns.gamescore";
	public static final String GAME_CODE		= "kr.co.dns.gamecode";

	private DnsAdM mDnsAdM = null;
	public static final int RANK_ZOOM_DENSITY_FAR 		= 1;
	public static final int RANK_ZOOM_DENSITY_MEDIUM 	= 2;
	public static final int RANK_ZOOM_DENSITY_CLOSE 	= 3;

	private String mScore = null;

	/**
	 * Holds the last day an interstitial was closed, as the integer from getCurrentDay; OnCloseAd
	 * writes it and showCaulyAd reads it.
	 */
	public static final String DATE_PREFS_KEY = "mPreferences_Date";
	public static final String PREFERENCES_NAME = "mPreferences";

	Rank RankClass;
	public WakeLock wakeLock = null;
	/**
	 * Display density, set in onCreate before getDp is first called; getDp returns 0 for any input
	 * until then.
	 */
	float dp;

	private final Handler handler = new Handler(); 

	/**
	 * Scales a size relative to a density of 1.5 and truncates the result; for example d=72 at
	 * density 3.0 gives 72*3.0/1.5 = 144 pixels, and at density 1.5 it gives 72 unchanged.
	 */
	private int getDp(int d) {
		return (int) (d * dp / 1.5);
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String Rank_orientation = null;
		String mGameIdx = null;
		int Rank_Default_Zoom 	= 0;
		int Rank_Webview_Scale 	= 0;

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// An empty string counts as absent, so the orientation stays null and is not forced.
			if (extras.getString(RANK_ORIENTATION) != null && !extras.getString(RANK_ORIENTATION).equals("")){
				Rank_orientation = extras.getString(RANK_ORIENTATION);
			}

			if (extras.getInt(RANK_BACK_GRAOUND_COLOR) != 0){
				extras.getInt(RANK_BACK_GRAOUND_COLOR);
			}

			if (extras.getInt(RANK_BACK_GRAOUND_RESOURCE) != 0){
				extras.getInt(RANK_BACK_GRAOUND_RESOURCE);
			}

			// Bundle.getInt returns 0 for a missing key, so 0 means not given, and the zoom switch
			// and the scale call below are skipped.
			if (extras.getInt(RANK_DEFAULT_ZOOM) != 0){
				Rank_Default_Zoom = extras.getInt(RANK_DEFAULT_ZOOM);
			}

			if (extras.getInt(RANK_WEBVIW_SCALE) != 0){
				Rank_Webview_Scale = extras.getInt(RANK_WEBVIW_SCALE);
			}

			if (extras.getString(GAME_IDX) != null && !extras.getString(GAME_IDX).equals("")){
				mGameIdx = extras.getString(GAME_IDX);
			}

			if (extras.getString(GAME_SCORE) != null && !extras.getString(GAME_SCORE).equals("")){
				mScore = extras.getString(GAME_SCORE);
			}
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The lock is created and acquired once per instance, and onDestroy releases it, so the
		// two calls stay paired.
		if (wakeLock == null) { // lazy loading: first call, create wakeLock via PowerManager.
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "wakelock");
			wakeLock.acquire();
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		dp = metrics.density;
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
		.getDefaultDisplay();

		//화면 회전 고정
		if(Rank_orientation != null)
		{
			// Any value other than the landscape constant forces portrait.
			if(Rank_orientation.equals(RANK_ORIENTATION_LANDSCAPE))
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		final int PhonWidth;
		// In landscape the height is taken instead, so the web view width is the display's shorter
		// side in both orientations, as measured at this point.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			PhonWidth = display.getWidth(); // deprecated
		}
		else
		{
			PhonWidth = display.getHeight();
		}

		RelativeLayout rank = new RelativeLayout(RankActivity.this);
    	rank.setBackgroundColor(Color.BLACK);
    	rank.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		
		// This one params object is used for both the ad container and LinearLayout_Main: full
		// width, 72 scaled units tall, pinned to the bottom.
		RelativeLayout.LayoutParams LinearLayout_Main_Params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, getDp(72));
		LinearLayout_Main_Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		// 광고영역
		RelativeLayout RelativeLayout_admob = new RelativeLayout(RankActivity.this); 
		RelativeLayout_admob.setGravity(Gravity.BOTTOM);
		RelativeLayout_admob.setLayoutParams(LinearLayout_Main_Params);  
	
		LinearLayout LinearLayout_Main = new LinearLayout(RankActivity.this);
		// The ABOVE rule on webview_Params refers to this id, so the web view area ends where the
		// ad strip begins.
		LinearLayout_Main.setId(3);
		LinearLayout_Main.setLayoutParams(LinearLayout_Main_Params);

	    mDnsAdM = new DnsAdM(RankActivity.this);
	    mDnsAdM.setOnDnsADAckListener(new OnDnsADAckListener() {
			
			@Override
			public void OnSuccess(int code) {
				Log.e(TAG, "OnDnsADAckListener OnSuccess!! " + code);
			}
			
			@Override
			public void OnFailure(int code, int detail, String message) {
				Log.e(TAG, "OnDnsADAckListener OnFailure!! code : "+code+" " +detail+" / msg : "+ message);	
			}
			
			@Override
			public void OnCloseAd() {
				// Saving today's date here makes showCaulyAd skip the interstitial until
				// getCurrentDay returns a larger value.
				SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME,
						Context.MODE_PRIVATE);

				int curDate = getCurrentDay();
				saveLastAdViewDate(prefs, curDate);
				
				Log.e(TAG, "OnCloseAd Interstitial!!");		
			}
		});
	    LinearLayout_Main.addView(mDnsAdM);
	    LinearLayout_Main.invalidate();
	    rank.addView(LinearLayout_Main);		
		
		RelativeLayout.LayoutParams webview_Params = new RelativeLayout.LayoutParams(PhonWidth, LayoutParams.FILL_PARENT);
		webview_Params.addRule(RelativeLayout.ABOVE, LinearLayout_Main.getId());

    	RankClass = new Rank(RankActivity.this);
		RankClass.getHybridWebView().setBackgroundColor(Color.BLACK);

		
    	RelativeLayout ranklayout = new RelativeLayout(RankActivity.this); 
    	ranklayout.setLayoutParams(webview_Params);
    	ranklayout.addView(RankClass.getHybridWebView());
    	
    	
    	// WebView Default Zoom Level을 FAR로 고정 (unless a medium or close zoom was requested).
    	RankClass.getHybridWebView().post(new Runnable() {
            @Override
            public void run() {
            	// The runnable runs after onCreate returns, so it runs after the switch below; it
            	// reads the extra again because the local is out of scope. An absent value, FAR or
            	// any unknown value ends as FAR, while MEDIUM and CLOSE keep what setDefaultZoom
            	// set.
            	int zoom = getIntent().getIntExtra(RANK_DEFAULT_ZOOM, 0);
            	if (zoom != RANK_ZOOM_DENSITY_MEDIUM && zoom != RANK_ZOOM_DENSITY_CLOSE)
            		RankClass.getHybridWebView().getSettings().setDefaultZoom(ZoomDensity.FAR);
            }
    	});

    	
    	setContentView(rank);    	
    	rank.addView(ranklayout);

		if(Rank_Default_Zoom != 0)
		{
			switch (Rank_Default_Zoom) {
			case RANK_ZOOM_DENSITY_FAR:
				RankClass.setDefaultZoom(WebSettings.ZoomDensity.FAR);
				break;
				
			case RANK_ZOOM_DENSITY_MEDIUM:
				RankClass.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
				break;
				
			case RANK_ZOOM_DENSITY_CLOSE:
				RankClass.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
				break;

			default:
				break;
			}
		}

		if(Rank_Webview_Scale != 0)
		{
			RankClass.setInitialScale(extras.getInt(RANK_WEBVIW_SCALE));
		}

		// The score is optional and selects the StartWebView overload; without a game index the
		// web view is never started.
		if(mGameIdx != null)
		{
			if(mScore != null)
				RankClass.StartWebView(mGameIdx, mScore);
			else 
				RankClass.StartWebView(mGameIdx);
		}
	}
	
	
	public void showCaulyAd() {
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);

		int curDate = getCurrentDay();
		int lastAdDate = prefs.getInt(DATE_PREFS_KEY, 0);

		// A missing key reads as 0, so the first run always requests the ad. Because the integer
		// grows with each calendar day, any date saved on an earlier day compares smaller.
		if (lastAdDate < curDate) {
			mDnsAdM.CaulyInterstitial(RankActivity.this); // 하루 한번 전면광고 호출
		}
	}
	
	private int getCurrentDay() {
		Calendar mCalendar = Calendar.getInstance(Locale.KOREA);
		// MONTH is zero-based, hence the +1. For example, month index 0 and day 5 add 1*100 + 5 =
		// 105 to year*10000, so the value reads as yyyymmdd.
		return (mCalendar.get(Calendar.YEAR) * 10000)
				+ ((mCalendar.get(Calendar.MONTH) + 1) * 100)
				+ mCalendar.get(Calendar.DAY_OF_MONTH);
	}	
	
	private void saveLastAdViewDate(SharedPreferences prefs, int newAdViewDate) {
		Editor ed = prefs.edit();
		ed.putInt(DATE_PREFS_KEY, newAdViewDate);
		// commit writes before it returns, so a resume that follows at once already sees the new
		// date.
		ed.commit();
	}

	@Override
	protected void onResume() {
		if (mDnsAdM != null) {
			// Passes the resume on to the ad view before the activity resumes; onPause and
			// onDestroy pass on the same way.
			mDnsAdM.onResume();
		}
		super.onResume();
		// This runs on every resume, including the first one after onCreate, which is what makes
		// the once-per-day check take effect.
		showCaulyAd();
	}	
	

	@Override
	protected void onPause() {
		if (mDnsAdM != null) {
			mDnsAdM.onPause();
		}
		super.onPause();
	}

    
    public void onStop() {
        super.onStop();
        
    }

    public void onRestart() {
        super.onRestart();
    }
    


	@Override
	public void onDestroy() {
		if (mDnsAdM != null) {
			mDnsAdM.onDestroy();
		}	
		// The lock is released only if it is held, and the field is nulled so the release cannot
		// happen twice.
		if(wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
		super.onDestroy();
	}
	

}
