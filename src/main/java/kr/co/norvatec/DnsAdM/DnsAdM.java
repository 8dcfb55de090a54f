/*
 * Puts one banner ad network's view inside this vertical layout and switches to another network
 * when the current one fails or returns an unusable ad. init picks the allowed networks from the
 * SIM or network country and the locale. onResume starts a banner through ChangeAd, the SDK
 * callbacks below report results and call ChangeAd again, and onPause clears everything so the
 * next onResume starts fresh. Results go to an optional OnDnsADAckListener, and the Adam and Cauly
 * interstitial requests share the same callbacks, told apart by two flags.
 */
package kr.co.norvatec.DnsAdM;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulyAdInfoBuilder;
import com.fsn.cauly.CaulyAdView;
import com.fsn.cauly.CaulyAdViewListener;
import com.fsn.cauly.CaulyInterstitialAd;
import com.fsn.cauly.CaulyInterstitialAdListener;
import com.fsn.cauly.Logger;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;

import java.util.Locale;

import net.daum.adam.publisher.AdInterstitial;
import net.daum.adam.publisher.AdView;
import net.daum.adam.publisher.impl.AdError;

/**
 * Acts as the listener for all three SDKs, so every banner and interstitial callback arrives on
 * this one object and is checked against CurrentAD.
 */
public class DnsAdM extends LinearLayout implements  AdListener, AdView.OnAdClickedListener, AdView.OnAdClosedListener, AdView.OnAdFailedListener,
		AdView.OnAdLoadedListener, AdView.OnAdWillLoadListener, CaulyAdViewListener, CaulyInterstitialAdListener {
	public final static String LANG_KR = "KR";

	private boolean isDebug = false;
	public boolean isDebug(){
		return isDebug;
	}
	public void setDebug(boolean mode){
		isDebug = mode;
	}
	private Locale mLocale;
	private TelephonyManager mTelephonyManager;
	/**
	 * Upper-cased, trimmed ISO code from the SIM, or from the network when the SIM gives none; it
	 * is compared with LANG_KR.
	 */
	private String SimCountryIso;

	private com.google.ads.AdView adViewAdmob = null;
	private com.google.ads.AdRequest AdMob_request= null;
	
	private AdView adViewAdam = null;
	
	private AdInterstitial mAdInterstitial = null;
	private boolean isAdamshowInterstitial = false;
	
	private CaulyAdView adViewCauly = null;
	private CaulyAdInfo adinfoCauly;
	private boolean isCaulyshowInterstitial = false;
	
	private Context mContext;

	private static final String AD_ADAM_ID = "YOUR_ADAM_CLIENT_ID";
	private String SET_AD_ADAM_ID = "";
	private static final String AD_CAULY_ID = "YOUR_CAULY_APP_CODE";
	private String SET_AD_CAULY_ID = "";
	private static final String AD_ADMOB_ID = "YOUR_ADMOB_PUBLISHER_ID";
	private String SET_AD_ADMOB_ID = "";
	
	/**
	 * With a limit of 1, an Adam banner that fails with a nonzero error ordinal keeps the slot
	 * once, and the next failure moves on to Cauly.
	 */
	private final int MAX_ADAM_HASAD = 1;
	private int AdamHasAdCount;
	
	private static final int AD_ADAM = 1;
	private static final int AD_CAULY = 2;
	private static final int AD_ADMOB = 3;
	/**
	 * Holds AD_ADAM, AD_CAULY or AD_ADMOB for the network now shown, or 0 after onPause and before
	 * the first onResume.
	 */
	private int CurrentAD;
	
	/**
	 * Allow flags checked by ChangeAd; init sets them from the region, the setters can override
	 * them, and a Cauly invalid app code clears OkCauly.
	 */
	private boolean OkAdam;
	private boolean OkCauly;
	private boolean OkAdmob;

	private boolean isKR;
	
	/**
	 * Cauly error code that turns Cauly off for the life of this view.
	 */
	final int CAULY_INVALID_APPCODE = 400;

	/**
	 * Optional; every callback checks it for null before reporting.
	 */
	protected OnDnsADAckListener mDnsADAckListener;
	
	  /**
	   * The IDs are stored before init runs, so init only fills in defaults for empty strings; a
	   * null ID is not empty and stays null.
	   */
	  public DnsAdM(Context context, String AdamId, String CaulyId, String AdmobId){
		   super(context);
		   SET_AD_ADAM_ID = AdamId;
		   SET_AD_CAULY_ID = CaulyId;
		   SET_AD_ADMOB_ID = AdmobId;
		   init( context );
	  }
	  public DnsAdM(Context context){
		   super(context);
		   init( context );
	  }
	  public DnsAdM(Context context, android.util.AttributeSet attrs){
		   super(context, attrs);
		   init( context );
	  }
	  public void setOkAdam(boolean ok){
		  OkAdam = ok;
	  }
	  public void setOkCauly(boolean ok){
		  OkCauly = ok;
	  }
	  public void setOkAdmob(boolean ok){
		  OkAdmob = ok;
	  }
	  private void init( Context context ) {
			mContext = context;
			mTelephonyManager = 
				  (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);

			// getSimCountryIso is upper-cased before the empty check, so the network-country
			// fallback below applies only to an empty SIM code.
			SimCountryIso = mTelephonyManager.getSimCountryIso().toUpperCase().trim();
			// fall back to the network country when no SIM country is available
			if ( SimCountryIso == null || SimCountryIso.isEmpty() ) SimCountryIso = mTelephonyManager.getNetworkCountryIso().toUpperCase().trim();
			mLocale = mContext.getResources().getConfiguration().locale;

			// Korea by SIM country or locale allows Adam and Cauly and blocks AdMob; any other
			// region allows only AdMob.
			if ( SimCountryIso.equals(LANG_KR)||
				 mLocale.equals(Locale.KOREA)||
				 mLocale.equals(Locale.KOREAN) ) {
				isKR = true;
				OkAdam = true;
				OkCauly = true;
				OkAdmob = false;
			} else {
				isKR = false;
				OkAdam = false;
				OkCauly = false;
				OkAdmob = true;
			}
		   LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		   
		   this.setOrientation(VERTICAL);
		   this.setLayoutParams(lp);
		   this.setBackgroundColor(0x00FFFFFF);
		   
		   // Each empty ID falls back to its class constant.
		   if ( "".equals(SET_AD_ADAM_ID) ) SET_AD_ADAM_ID = AD_ADAM_ID;
		   if ( "".equals(SET_AD_CAULY_ID) ) SET_AD_CAULY_ID = AD_CAULY_ID;
		   if ( "".equals(SET_AD_ADMOB_ID) ) SET_AD_ADMOB_ID = AD_ADMOB_ID;

	  }

	  // Shows the requested network, falling through to the next one when it is not allowed
	  private void ChangeAd(int AD){
		if(isDebug())Log.e("####","ChangeAd CurrentAD "+CurrentAD+" "+AD);  
		switch(AD){
		  case AD_ADMOB:
			// The CurrentAD check keeps a live AdMob view from being reloaded; when it fails or
			// AdMob is not allowed, control falls through to the Cauly case.
			if(OkAdmob && CurrentAD != AD_ADMOB){
			  CurrentAD = AD_ADMOB;
			  this.initAdMob();
			  if(isDebug())Log.v("####", "AdMob!!!!!!!!!!!!!!!!!!!!!!!!!!");
			  this.DisableAd(AD_ADAM);
			  this.DisableAd(AD_CAULY);
			  this.removeAllViews();
			  this.addView(this.adViewAdmob);
			  this.adViewAdmob.setVisibility(View.VISIBLE);
			  this.adViewAdmob.loadAd(AdMob_request);
			  break;
			}
		  // Cauly needs no explicit load here; when OkCauly is false, control falls through to
		  // Adam.
		  case AD_CAULY:
			if(OkCauly){
			  CurrentAD = AD_CAULY;
			  this.initCauly();
			  if(isDebug())Log.v("####", "Cauly!!!!!!!!!!!!!!!!!!!!!!!!!!");
			  this.DisableAd(AD_ADAM);
			  this.DisableAd(AD_ADMOB);
			  this.removeAllViews();
			  this.addView(this.adViewCauly);
			  this.adViewCauly.setVisibility(View.VISIBLE);
			  break;
			}
		  // AD_ADAM lands here directly. With all three flags false, nothing is shown and
		  // CurrentAD keeps its old value.
		  default:
			if(OkAdam){
			  CurrentAD = AD_ADAM;
			  this.initAdam();
			  if(isDebug())Log.v("####", "Adam!!!!!!!!!!!!!!!!!!!!!!!!!!");
			  this.DisableAd(AD_ADMOB);
			  this.DisableAd(AD_CAULY);
			  this.removeAllViews();
			  this.addView(this.adViewAdam);
			  this.adViewAdam.setVisibility(View.VISIBLE);
			}
			break;
		}
	  }

	  /**
	   * Only hides views (AdMob also stops loading); views stay created so ChangeAd can show them
	   * again. Unknown codes are ignored.
	   */
	  private void DisableAd(int AD){
		if(isDebug())Log.e("####", "DisableAd AD "+AD);  
		switch(AD){
		  case AD_ADMOB:
			if(this.adViewAdmob != null){
			  this.adViewAdmob.setVisibility(View.GONE);
			  this.adViewAdmob.stopLoading();
			}
			break;
		  case AD_CAULY:
			if(this.adViewCauly != null){
			  this.adViewCauly.setVisibility(View.GONE);
			}
			break;
		  case AD_ADAM:
			if(this.adViewAdam != null){
			  this.adViewAdam.setVisibility(View.GONE);
			}
			break;
		}
	  }
	  
	  private void initAdam(){
		if(adViewAdam == null){
		  adViewAdam = new AdView(mContext);
		  adViewAdam.setOnAdFailedListener(this);
		  adViewAdam.setOnAdLoadedListener(this);
		  adViewAdam.setOnAdWillLoadListener(this);
		  adViewAdam.setClientId(SET_AD_ADAM_ID);
		  adViewAdam.setRequestInterval(30); //30초 간격 Refresh
		  adViewAdam.setAnimationType(AdView.AnimationType.FADE); //광고 전환 시 Animation 설정
		  adViewAdam.setThreadPriority(1); //optional.
		  LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		  adViewAdam.setLayoutParams(lp);
		}
	  }
	  
	  public void AdamInterstitial(Activity actvity) {
		// 전면 광고 객체 생성
		mAdInterstitial = new AdInterstitial(actvity);
		// 애드엠 AAT 등록 후 받으신 광고 영역 ID를 입력
		mAdInterstitial.setClientId(SET_AD_ADAM_ID);
		// Interstitial 광고 리스너 지정
		mAdInterstitial.setOnAdFailedListener(this);
		mAdInterstitial.setOnAdLoadedListener(this);
		mAdInterstitial.setOnAdClosedListener(this);
		// The flag makes OnAdLoaded and OnAdFailed ignore banner handling until OnAdClosed clears
		// it.
		this.isAdamshowInterstitial = true;
		// 광고 데이터를 load
		mAdInterstitial.loadAd();
	  }

	  private void initAdMob(){
		if(adViewAdmob == null){
		  // The context must be an Activity here, or the cast throws ClassCastException.
		  adViewAdmob = new com.google.ads.AdView((Activity) mContext, AdSize.BANNER, SET_AD_ADMOB_ID);
		  AdMob_request = new AdRequest();
		  adViewAdmob.setAdListener(this);
		  adViewAdmob.loadAd(AdMob_request);
		}
	  }
	  
	  private void initCauly(){
			if( adViewCauly == null	  ){
				// 캐울리 광고 설정
				Logger.setLogLevel(Logger.LogLevel.None);
				adinfoCauly = new CaulyAdInfoBuilder(SET_AD_CAULY_ID)
				.effect("FadeIn").bannerHeight("Fixed")
				.threadPriority(5).build();
			// 캐울리 광고 삽입
			adViewCauly = new CaulyAdView(mContext);
			adViewCauly.setAdInfo(adinfoCauly);
			adViewCauly.setAdViewListener(this);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			adViewCauly.setLayoutParams(lp);
			// Starts hidden; ChangeAd makes it visible after adding it to the layout.
			adViewCauly.setVisibility(View.GONE);
			}
	   }
	  
	    public void CaulyInterstitial(Activity actvity){
			CaulyAdInfo adInfo = new CaulyAdInfoBuilder(SET_AD_CAULY_ID).build();
			CaulyInterstitialAd interstial = new CaulyInterstitialAd();
			interstial.setAdInfo(adInfo);
			interstial.setInterstialAdListener(this);
			interstial.requestInterstitialAd(actvity);
			// The flag is read when the ad arrives, so setCaulyshowInterstitial(false) before then
			// cancels it instead of showing it.
			this.isCaulyshowInterstitial = true;
		}
	  public void setCaulyshowInterstitial(boolean ok) {
			this.isCaulyshowInterstitial = ok;
		}
	/**
	 * The Cauly view is only dropped, not destroyed; later calls rebuild any view through the init
	 * methods.
	 */
	public void onDestroy() {
		if(this.adViewAdam != null) {
			this.adViewAdam.destroy();
			this.adViewAdam = null;
		}

		if(this.adViewCauly != null) {
			this.adViewCauly = null;
		}		
		if(this.adViewAdmob != null) {
			this.adViewAdmob.destroy();
			this.adViewAdmob = null;
		}		
	}

	/**
	 * In Korea, Adam is tried first when allowed, otherwise Cauly. Elsewhere ChangeAd(AD_ADMOB)
	 * falls through to Cauly or Adam if AdMob is off or already current.
	 */
	public void onResume() {
        if(isKR) {
          if(OkAdam){
			this.ChangeAd(AD_ADAM);
		  }else {
			this.ChangeAd(AD_CAULY);
		  }
        }else {
			this.ChangeAd(AD_ADMOB);
        }
	}
	public void onPause() {
		this.removeAllViews();
		// No network shows now, so the next onResume shows the allowed one again.
		CurrentAD = 0;
		this.DisableAd(AD_CAULY);
		this.DisableAd(AD_ADAM);
		this.DisableAd(AD_ADMOB);
		if(this.adViewAdam != null) this.adViewAdam.pause();
		// The Cauly view is detached and dropped, so its late callbacks stop and the next onResume
		// builds a new one through initCauly.
		if(this.adViewCauly != null) {
			this.adViewCauly.setAdViewListener(null);
			this.adViewCauly = null;
		}
		if(this.adViewAdmob != null) this.adViewAdmob.stopLoading();
	}
	
	@Override
	public void OnAdWillLoad(String url) {
		
	}
	@Override
	public void OnAdLoaded() {
		// While an Adam interstitial is pending, this callback belongs to it, not to the banner.
		if(this.isAdamshowInterstitial) return;
		if(isDebug())Log.e("####", "AD_ADAM CurrentAD "+CurrentAD);  
		if(CurrentAD == AD_ADAM){
		  if(this.mDnsADAckListener != null) this.mDnsADAckListener.OnSuccess(AD_ADAM);
		  AdamHasAdCount = 0;
		}else{
		  this.DisableAd(AD_ADAM);
		}
	}
	@Override
	public void OnAdFailed(AdError error, String message) {
		// Failures are reported before the interstitial check, so interstitial failures reach the
		// listener too.
		if(this.mDnsADAckListener != null) this.mDnsADAckListener.OnFailure(AD_ADAM, error.ordinal(),message);
		if(this.isAdamshowInterstitial) return;
		if(isDebug())Log.e("####", "AD_ADAM OnAdFailed AdamHasAdCount :"+AdamHasAdCount);  
		// Example: the first failure with ordinal 2 sets the count to 1 and keeps Adam; the second
		// resets it to 0 and calls ChangeAd(AD_CAULY). Ordinal 0 always moves on at once.
		if(AdamHasAdCount < MAX_ADAM_HASAD &&  error.ordinal() != 0){
		  AdamHasAdCount++;
		  this.adViewAdam.setVisibility(View.VISIBLE);
		}  else {
		  AdamHasAdCount = 0;
          this.ChangeAd(AD_CAULY);
		}
	}
	@Override
	public void OnAdClosed() {
		if(this.isAdamshowInterstitial) {
			this.isAdamshowInterstitial = false;
			if(this.mDnsADAckListener != null) this.mDnsADAckListener.OnCloseAd();
		}
	}

	@Override
	public void OnAdClicked() {
		
	}

	@Override
	public void onShowLandingScreen(CaulyAdView adView) {
		
	}

	@Override
	public void onCloseLandingScreen(CaulyAdView adView) {
		
	}

	@Override
	public void onFailedToReceiveAd(CaulyAdView adView, int code, String msg) {
	    // After OkCauly is cleared, ChangeAd below skips Cauly; in Korea, where AdMob is off, it
	    // lands on Adam if allowed.
	    if(code == this.CAULY_INVALID_APPCODE){
	    	OkCauly = false;
	    	Toast.makeText(mContext, "CAULY_INVALID_APPCODE", Toast.LENGTH_SHORT).show();
	    }
		if(this.mDnsADAckListener != null) this.mDnsADAckListener.OnFailure(AD_CAULY, code,msg);
		// When Cauly is still allowed and AdMob is not, this falls through and shows Cauly again.
		this.ChangeAd(AD_ADMOB);
	}

	@Override
	public void onReceiveAd(CaulyAdView adView, boolean isChargeableAd) {
		if(isDebug())Log.e("####", "AD_CAULY CurrentAD "+CurrentAD); 
		if(CurrentAD == AD_CAULY){
		  // A non-chargeable ad is reported as 20 (AD_CAULY * 10) and AdMob is tried next; only a
		  // chargeable ad is reported as 2.
		  if(!isChargeableAd) {
             if(this.mDnsADAckListener != null) this.mDnsADAckListener.OnSuccess(AD_CAULY * 10);
			 this.ChangeAd(AD_ADMOB);
		  }else{
			if(this.mDnsADAckListener != null) this.mDnsADAckListener.OnSuccess(AD_CAULY);	  
		  }
		} else {
		  this.DisableAd(AD_CAULY);	
		}
	}

	@Override
	public void onClosedInterstitialAd(CaulyInterstitialAd interstialAd) {
		if(interstialAd != null) interstialAd.cancel();
		if(this.mDnsADAckListener != null) this.mDnsADAckListener.OnCloseAd();
	}

	@Override
	public void onFailedToReceiveInterstitialAd(CaulyInterstitialAd interstialAd, int errCode, String errMsg) {
		if(isDebug())Log.e("####", "AD_CAULY : InterstitialAd Failed "+errCode+" : "+errMsg);
	}

	@Override
	public void onReceiveInterstitialAd(CaulyInterstitialAd interstialAd, boolean isChargeableAd) {
		if (!isChargeableAd) {
			if(isDebug())Log.e("####", "AD_CAULY : InterstitialAd not ChargeableAD Recieved");
		} else {
			// Only chargeable interstitials are shown; other ones are just logged and never
			// cancelled.
			if (isCaulyshowInterstitial) interstialAd.show();
			else interstialAd.cancel();
		}
	}
	@Override
	public void onReceiveAd(Ad ad) {
		  if(isDebug())Log.e("####", "AD_ADMOB CurrentAD "+CurrentAD);  
		  if(CurrentAD == AD_ADMOB){
			// 광고 수신 성공
			  if(!ad.isReady()) {
				  if(this.mDnsADAckListener != null) this.mDnsADAckListener.OnSuccess(AD_ADMOB*10);
				  this.ChangeAd(AD_ADAM);
			  }else{
				  if(this.mDnsADAckListener != null) this.mDnsADAckListener.OnSuccess(AD_ADMOB);  
			  }
		  } else {
			this.DisableAd(AD_ADMOB);	
		  }
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		if(this.mDnsADAckListener != null) this.mDnsADAckListener.OnFailure(AD_ADMOB, errorCode.ordinal(),errorCode.name());
		 // Outside Korea this calls ChangeAd(AD_ADMOB) while CurrentAD is already AD_ADMOB, so it
		 // falls through to Cauly or Adam and does nothing when neither is allowed.
		 onResume();
	}

	@Override
	public void onDismissScreen(Ad ad) {
		
	}

	@Override
	public void onLeaveApplication(Ad ad) {
		
	}

	@Override
	public void onPresentScreen(Ad ad) {
		
	}
	
	public void setOnDnsADAckListener(OnDnsADAckListener listener) {
		this.mDnsADAckListener = listener;
	}	

	/** 광고 응답 리스너 */
	public interface OnDnsADAckListener {
		/**
		 * 성공 리스너
		 */
		void OnSuccess(int AD_TYPE);

		/**
		 * 실패 리스너
		 */
		void OnFailure(int AD_TYPE, int errCode, String errMsg);
		
		/**
		 * Called when an Adam or Cauly interstitial closes. OnSuccess receives 1, 2 or 3, or 20 or
		 * 30 for unusable ads; OnFailure receives the network code with an SDK enum ordinal or the
		 * raw Cauly code.
		 */
		void OnCloseAd();
	}
}
