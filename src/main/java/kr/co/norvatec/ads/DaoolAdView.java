/*
 * Shows a rotating banner ad strip inside a host layout, switching between a WebView page, a T-Ad
 * view and an AdMob banner. The constructors inflate the strip, then read the locale and SIM
 * operator. If the device is online, a background thread fetches the ad list and starts the
 * rotation; if not, a static background fades in after one second. Each AdsTask picks the next
 * matching entry and posts Runnables to the UI thread that hide every ad view and then show the
 * chosen one. It then reschedules itself on the shared Timer, so rotation continues until cancel()
 * or close() drops that Timer.
 */
package kr.co.norvatec.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.weldano.tad.AdHookRenderManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class DaoolAdView {
	public static final String LANG_KR = "KR";
	public static final String LANG_CN = "CN";
	public static final String LANG_OTHER = "OTHER";
		
	public static final String DAOOLDNS = "DaoolDNS";
	public static final String T_AD = "T-Ad";
	public static final String ADMOB = "AdMob";	
	public static final String OPERATOR_KT = "KT";
	public static final String OPERATOR_LG = "LG";
	
	/**
	 * Used as the page URL when a DaoolDNS entry has a null ad id.
	 */
	private static final String DNS_AD_URL = "http://ads.example/banner_ad.html";
	
	private Locale m_Locale;	
	private String m_Lang;
	
	private Activity m_Activity;	
	private LinearLayout m_DaoolAdView;
	private ViewGroup m_ViewGroup;
	private LayoutInflater m_LayoutInflater;
	private Thread m_DaoolAds_Thread;
	private NetworkInfo m_NetworkInfo;
	
	private List<AdElement> m_AdsList = new ArrayList<AdElement>();
	/**
	 * Position in m_AdsList shared by successive AdsTask runs, so each run resumes after the entry
	 * the previous one examined; it wraps to 0.
	 */
	private int m_IdxAds = 0;
	private int m_AdsSize;
	private Timer m_Timer;
	/**
	 * Delay in milliseconds before the next AdsTask, taken from the last entry examined; a
	 * negative value stops rescheduling.
	 */
	private int m_CustomIntervalTime;
	private String m_DnsAdUrl = "";
	private WebView m_AdView_DnsAd;
	private com.weldano.tad.AdView m_AdView_TAd;
	private AdView m_AdView_AdMob = null;	
	private AdRequest AdMob_request = null;
	private Animation m_Animation_Ads_fade_in;
	
	private TelephonyManager mTelephonyManager;
	private String SimOperatorName;	
	private String m_AdMobId = null;
	private String m_PackageName = null;
	
	/**
	 * Only the RelativeLayout constructor sets these params; setAdsView applies them to the strip
	 * when they are non-null.
	 */
	private RelativeLayout.LayoutParams RelativeParams = null;

	public DaoolAdView(Activity mActivity, ViewGroup mViewGroup) {
		m_Activity = mActivity;
		mTelephonyManager = (TelephonyManager)m_Activity.getSystemService(Context.TELEPHONY_SERVICE);
		
		m_ViewGroup = mViewGroup;
		m_LayoutInflater = m_Activity.getLayoutInflater();
		setAdsView();
	}
	
	public DaoolAdView(Activity mActivity, LinearLayout mLinearLayout) {
		m_Activity = mActivity;
		mTelephonyManager = (TelephonyManager)m_Activity.getSystemService(Context.TELEPHONY_SERVICE);
		m_ViewGroup = mLinearLayout;
		m_LayoutInflater = m_Activity.getLayoutInflater();
		setAdsView();
	}
	
	/**
	 * The rule is passed to addRule on match-parent by wrap-content params, so a value such as
	 * RelativeLayout.ALIGN_PARENT_BOTTOM decides where the strip sits.
	 */
	public DaoolAdView(Activity mActivity, RelativeLayout mRelativeLayout, int rule) {
		m_Activity = mActivity;
		mTelephonyManager = (TelephonyManager)m_Activity.getSystemService(Context.TELEPHONY_SERVICE);
		RelativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeParams.addRule(rule);
		m_ViewGroup = mRelativeLayout;
		m_LayoutInflater = m_Activity.getLayoutInflater();
		setAdsView();
	}	

	/**
	 * The NetworkInfo is fetched on the first call and kept, so later calls reuse that object
	 * instead of querying ConnectivityManager again.
	 */
	private boolean isOnline() {
		ConnectivityManager m_cm;
		if (m_NetworkInfo == null) {
	        m_cm = (ConnectivityManager) m_Activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	        m_NetworkInfo = m_cm.getActiveNetworkInfo();
		}
		return m_NetworkInfo != null ?
				m_NetworkInfo.isConnectedOrConnecting() :
				 false;
	}
	
	/**
	 * Dropping the Timer discards any pending AdsTask. The AdMob view is told to stop loading only
	 * once it reports ready.
	 */
	public void cancel() {
		if (m_Timer != null) {
			m_Timer.cancel();
			m_Timer = null;
		}
		
		if (m_AdView_AdMob != null)
			if ( m_AdView_AdMob.isReady() ) {
				m_AdView_AdMob.stopLoading();
			}
	}
	
	/**
	 * Waits at most 50 ms for the fetch thread to stop, then cancels the timer. It removes a
	 * pending offline background post and nulls the strip, so queued Runnables that check
	 * m_DaoolAdView do nothing.
	 */
	public void close() {
		if (m_DaoolAds_Thread != null) {
			try {
				synchronized (m_DaoolAds_Thread) {
					m_DaoolAds_Thread.interrupt();
					m_DaoolAds_Thread.join(50);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
				m_DaoolAds_Thread = null;
			}
		}
		cancel();

		if (m_AdView_AdMob != null)
			m_AdView_AdMob.destroy();

		if (m_DaoolAdView != null) {
			m_DaoolAdView.removeCallbacks(m_DaoolBarVisible);
			m_DaoolAdView = null;
		}
	}
	
	/**
	 * Inflation happens only while m_DaoolAdView is null, so calling this again re-reads locale
	 * and operator and starts a new fetch thread without inflating twice.
	 */
	public void setAdsView() {
		if (m_DaoolAdView == null) {
			View view = m_LayoutInflater.inflate(R.layout.ads_view, m_ViewGroup);
			m_DaoolAdView = (LinearLayout) view.findViewById(R.id.LinearLayout_WebView_Ads);
		}
		
		if (RelativeParams != null)
			m_DaoolAdView.setLayoutParams(RelativeParams);
		
		m_Locale = m_Activity.getResources().getConfiguration().locale;
	    // Locale.equals compares the whole locale, so only ko_KR, ko, zh_CN and zh map to KR or
	    // CN; ko_KP or zh_TW become OTHER.
	    if (m_Locale.equals(Locale.KOREA) || m_Locale.equals(Locale.KOREAN)) {
	    	m_Lang = LANG_KR;
	    } else if (m_Locale.equals(Locale.CHINA) || m_Locale.equals(Locale.CHINESE)) {
	    	m_Lang = LANG_CN;
	    } else {
	    	m_Lang = LANG_OTHER;
	    }
	    
	    if (m_PackageName == null)
	    	m_PackageName = m_Activity.getPackageName();
	    
	    // Upper-casing and trimming let the later startsWith checks against "KT" and "LG" ignore
	    // case and leading spaces.
	    SimOperatorName = mTelephonyManager.getSimOperatorName().toUpperCase().trim();
	    
	    if (m_Animation_Ads_fade_in == null)
	    	m_Animation_Ads_fade_in = AnimationUtils.loadAnimation( m_Activity, R.anim.ads_fade_in);
	    
		if (isOnline()) {
			m_DaoolAds_Thread = new DaoolAdsThread();
			m_DaoolAds_Thread.setPriority(Thread.MAX_PRIORITY);
			m_DaoolAds_Thread.start();
		} else {
			m_DaoolAdView.postDelayed(m_DaoolBarVisible, 1000);
		}
	}
	
	/**
	 * Retries the fetch every 30 seconds until the list has at least one entry, then schedules the
	 * first AdsTask after 100 ms and exits. An interrupt during the sleep throws, which the outer
	 * catch turns into the end of the thread.
	 */
	private class DaoolAdsThread extends Thread {   
		public void run() {
			try {
				boolean isOk;
				Ads ads;

				do {
					isOk = false;
					ads = null;
					if (!currentThread().isInterrupted())
						ads = new Ads();

					if (ads != null && !currentThread().isInterrupted()) {
						m_AdsList = ads.getAdsList();
						if (m_AdsList != null)
							if ((m_AdsSize = m_AdsList.size()) > 0)
								isOk = true;

						if (m_Timer == null)
							m_Timer = new Timer();

						if (isOk)
							m_Timer.schedule(new AdsTask(), 100);
						else if (!currentThread().isInterrupted())
							Thread.sleep(30000);
					}
				} while (!currentThread().isInterrupted() && !isOk);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Posted just before a Visible Runnable on the same view, so the UI queue runs it first and
	 * only the newly chosen ad stays visible.
	 */
	private Runnable m_AdViewGone = new Runnable() {
		public void run() {
			
			if (m_DaoolAdView != null)
				m_DaoolAdView.setBackgroundColor(0x00FFFFFF);
			
			if (m_AdView_DnsAd != null) {
				m_AdView_DnsAd.stopLoading();
				m_AdView_DnsAd.setVisibility(LinearLayout.GONE);
			}
			
			if (m_AdView_TAd != null) {
				m_AdView_TAd.setVisibility(LinearLayout.GONE);			
			}
				
			
			if (m_AdView_AdMob != null)
				m_AdView_AdMob.setVisibility(LinearLayout.GONE);
		}
	};
	
	private class AdsTask extends TimerTask {
		/**
		 * True when the entry's language string does not contain m_Lang. For example, lang "KR,CN"
		 * with m_Lang "CN" keeps the entry, while lang "KR" with m_Lang "OTHER" skips it.
		 */
		private boolean isNextElement(String lang) {
			return !(lang.indexOf(m_Lang) != -1);
		}
		
		public void run() {
			try {
				boolean Next = false, forceADMOB = false;
				String name;
				AdElement adElement;
				// Two rounds of the list: one to find an entry, one more for a forced AdMob.
				int steps = 2 * m_AdsSize;

				// With three entries, at most six are examined per run; with an empty list the
				// loop never runs and the previous interval is reused.
				while (!Next && m_IdxAds < m_AdsSize && steps-- > 0) {
					adElement = m_AdsList.get(m_IdxAds);
					
					m_CustomIntervalTime = adElement.getCustomIntervalTime();
					
					// An empty name matches no branch, so the entry is skipped. A pending forced
					// AdMob ignores the language check so the next AdMob entry is used.
					name = isNextElement(adElement.getLang()) && !forceADMOB ? "" : adElement.getAdName();
					
					if (name.equals(ADMOB)) {
						if (m_DaoolAdView != null)
							m_DaoolAdView.post(m_AdViewGone);
						
						// Without a forced fallback, an AdMob entry is used only when its package
						// matches the host app's package.
						if (adElement.getPackage().equals(m_PackageName) || forceADMOB) {
				 			m_AdMobId = adElement.getAdId();
							if (m_AdMobId != null)
								if (m_DaoolAdView != null) {
									m_DaoolAdView.post(m_AdMobViewVisible);
									Next = true;
									forceADMOB = false;
								}
				 		}
					} else if (name.equals(T_AD)) {
						if (m_DaoolAdView != null) {
							boolean TadGo = true;
							// a carrier not listed for this T-Ad entry falls back to AdMob
							if (SimOperatorName.startsWith(OPERATOR_KT)) {
								if (!(adElement.getLang().indexOf(OPERATOR_KT) != -1)){
									forceADMOB = true;
									TadGo = false;
								}
							} else if (SimOperatorName.startsWith(OPERATOR_LG)) { 
								if (!(adElement.getLang().indexOf(OPERATOR_LG) != -1)){
									forceADMOB = true;
									TadGo = false;
								}
							}

							if (TadGo) {
								m_DaoolAdView.post(m_AdViewGone);
								m_DaoolAdView.post(m_TAdViewVisible);
								Next = true;
							}
						}
					} else if (name.equals(DAOOLDNS)) {
						if (m_DaoolAdView != null) {
							m_DaoolAdView.post(m_AdViewGone);
							if ( adElement.getAdId() != null )
								m_DnsAdUrl = adElement.getAdId().trim();
							else
								m_DnsAdUrl = DNS_AD_URL;
							m_DaoolAdView.post(m_DnsAdViewVisible);
							Next = true;
						}
					}
					// Advances past the examined entry and wraps. With three entries, index 2
					// becomes 3, which is not below 3, so it returns to 0.
					m_IdxAds = ++m_IdxAds < m_AdsSize ? m_IdxAds: 0;
				}
				
				// An IllegalStateException from scheduling on a cancelled Timer is caught just
				// below.
				if (m_CustomIntervalTime > -1) {
					if (m_Timer == null)				
						m_Timer = new Timer();
					
					try {
						m_Timer.schedule(new AdsTask(), m_CustomIntervalTime);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private Runnable m_DnsAdViewVisible = new Runnable() {
		public void run() {
			// The WebView is created and added once; later DaoolDNS turns reuse it and only load
			// the new URL.
			if (m_AdView_DnsAd == null) {
				m_AdView_DnsAd = new WebView(m_Activity);
				ViewGroup.LayoutParams lparam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				m_AdView_DnsAd.setLayoutParams(lparam);
				m_AdView_DnsAd.setBackgroundColor(0x00FFFFFF);
				m_AdView_DnsAd.setVerticalScrollBarEnabled(false);
				m_AdView_DnsAd.setHorizontalScrollBarEnabled(false);
				m_AdView_DnsAd.getSettings().setJavaScriptEnabled(true);
				m_AdView_DnsAd.getSettings().setSupportZoom(false);

				m_DaoolAdView.addView(m_AdView_DnsAd);
			}
			m_AdView_DnsAd.loadUrl(m_DnsAdUrl);
			m_AdView_DnsAd.setVisibility(LinearLayout.VISIBLE);
			m_AdView_DnsAd.clearAnimation();
			m_AdView_DnsAd.startAnimation(m_Animation_Ads_fade_in);
		}
	};
	
	private Runnable m_TAdViewVisible = new Runnable() {
		public void run() {			
			if (m_AdView_TAd == null) {
				// Created once through AdHookRenderManager and kept hidden until the code below
				// makes it visible.
				AdHookRenderManager adManager = new AdHookRenderManager();
				m_AdView_TAd = adManager.createAdView(m_Activity);
				m_AdView_TAd.setBackgroundColor(Color.BLACK);
				m_AdView_TAd.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				m_AdView_TAd.setVisibility(LinearLayout.GONE);

				m_DaoolAdView.addView(m_AdView_TAd);
			}
			
			m_AdView_TAd.setVisibility(LinearLayout.VISIBLE);
			m_AdView_TAd.clearAnimation();
			m_AdView_TAd.startAnimation(m_Animation_Ads_fade_in);			
			
		}
	};
	
	private Runnable m_AdMobViewVisible = new Runnable() {
		public void run() {						
			if ( m_AdView_AdMob == null) {
				// Built once with the first m_AdMobId, so later AdMob entries with other ids keep
				// using this view and request.
				m_AdView_AdMob = new AdView(m_Activity, AdSize.BANNER, m_AdMobId);
				m_DaoolAdView.addView(m_AdView_AdMob);
				AdMob_request = new AdRequest();
				// Reference comparison holds here because m_Lang is only ever assigned one of the
				// three constants.
				if (m_Lang == LANG_KR) {
					Set<String> keywords = new HashSet<String>(
						Arrays.asList(
							"게임"
							,"game"
							,"영화"
							,"음악"
							,"mp3"
							,"movie"
							)
						);
					AdMob_request.setKeywords( keywords );						
				}
			}

			
			// A new request is made only when no ad is ready; a loaded ad is shown again as is.
			if ( m_AdView_AdMob.isReady() != true ) {
				m_AdView_AdMob.loadAd(AdMob_request);
			}
			
			m_AdView_AdMob.setVisibility(AdView.VISIBLE);
			m_AdView_AdMob.clearAnimation();
			m_AdView_AdMob.startAnimation(m_Animation_Ads_fade_in);
		}
	};
	
	/**
	 * Offline fallback: the strip's own background shows a bundled image and fades in.
	 */
	private Runnable m_DaoolBarVisible = new Runnable() {
		public void run() {	
			if (m_DaoolAdView != null) {			
				m_DaoolAdView.setBackgroundResource(R.drawable.daooldns_320x50);
				m_DaoolAdView.clearAnimation();
				m_DaoolAdView.startAnimation(m_Animation_Ads_fade_in);
			}
		}
	};
}
