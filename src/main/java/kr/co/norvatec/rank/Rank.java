/*
 * Drives a ranking web page and stores the credentials that the page sends back. Every
 * StartWebView call builds a form body from the phone number, the Installation id, and the stored
 * id and password. It adds the game index and an optional score, then posts the body to BaseUrl in
 * the owned HybridWebView. The page calls back through the HybridApp JavaScript interface with an
 * id and password string. That string is parsed on the handler's thread and saved to private
 * SharedPreferences for the next request. Score submission without the page goes through
 * DnsNetWork, and the remaining public methods pass view settings to the web view.
 */
package kr.co.norvatec.rank;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import kr.co.flayservice.NetWork.DnsNetWork;
import kr.co.norvatec.Utility.PhonNumber;

import org.apache.http.util.EncodingUtils;

public class Rank {
	public final String BaseUrl = "http://rank.example/mobile/index.php";
	public static final String KEY_PREFERENCE = "kr.co.dns.DnsRank";
	public static final String PREFERENCE_KEY_ID = "kr.co.dns.DnsRank.Id";
	private final String PREFERENCE_KEY_PWD = "kr.co.dns.DnsRank.Pwd";
	private final String URL_PARAM_CELLPHONE = "cellphone";
	private final String URL_PARAM_DEVICE_ID = "deviceId";
	private final String URL_PARAM_GAME_IDX = "gameIdx";
	private final String URL_PARAM_GAME_ID = "Id";
	private final String URL_PARAM_GAME_PWD = "Pwd";
	private final String URL_PARAM_GAME_SCORE = "score";
	private final String JAVA_SCRIPT_INTERFACE = "HybridApp";
	private final String  STRING_PWD= ", pwd:";
	/**
	 * Bound to the looper of the thread that constructs Rank, so construction must happen on a
	 * looper thread such as the UI thread; bridge calls are handed to it.
	 */
	private final Handler handler = new Handler(); 
	
	/**
	 * Both are opened lazily by initSharedPreferences and then reused, so one editor serves every
	 * write.
	 */
	private SharedPreferences SP = null;
	private SharedPreferences.Editor SPeditor = null;
	private Context context;
	private HybridWebView webviw;
	
	private DnsNetWork mDnsNetWork;

	// My rank from the last registration, filled by XmlHandler.
	public static Scores myScore = new Scores("", "", "", "");

	public Rank(Context _context) {
		context = _context;
		webviw = new HybridWebView(context);
		webviw.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The page reaches AndroidBridge as window.HybridApp; only its annotated setMessage method
		// is exposed.
		webviw.addJavascriptInterface(new AndroidBridge(), JAVA_SCRIPT_INTERFACE);
		mDnsNetWork = new DnsNetWork(_context);
	}

	public HybridWebView getHybridWebView(){
		return webviw;
	}

	public void StartWebView(String GameIdx) {
		HybridWebView.MakeURL makeurl = getWebViewURL();
		makeurl.addURL(URL_PARAM_GAME_IDX, GameIdx);
		// Each start builds a fresh MakeURL, so parameters from an earlier call never carry over.
		startPostUrl(makeurl.getURL());
	}

	public void StartWebView(int GameIdx) {
		HybridWebView.MakeURL makeurl = getWebViewURL();
		makeurl.addURL(URL_PARAM_GAME_IDX, GameIdx);
		startPostUrl(makeurl.getURL());
	}

	public void StartNetworkSendScore(String value){
		mDnsNetWork.parseStart(value);
	}
	
	public void StartNetworkSendScore(int value){
		// Uses DnsNetWork rather than the web view; the int is first turned into its decimal
		// string.
		mDnsNetWork.parseStart(String.valueOf(value));
	}
	
	public void StartWebView(String GameIdx, String GameScore) {
		HybridWebView.MakeURL makeurl = getWebViewURL();
		makeurl.addURL(URL_PARAM_GAME_IDX, GameIdx);
		// The score follows the game index, so the body order is cellphone, deviceId, Id, Pwd,
		// gameIdx, score.
		makeurl.addURL(URL_PARAM_GAME_SCORE, GameScore);
		startPostUrl(makeurl.getURL());
	}

	public void StartWebView(int GameIdx, int GameScore) {
		HybridWebView.MakeURL makeurl = getWebViewURL();
		makeurl.addURL(URL_PARAM_GAME_IDX, GameIdx);
		makeurl.addURL(URL_PARAM_GAME_SCORE, GameScore);
		startPostUrl(makeurl.getURL());
	}

	private void startPostUrl(String url) {
		// The built string is turned into bytes using the charset name held in STRING_BASE64 and
		// posted as the request body, so the web view shows the server's response.
		webviw.postUrl(BaseUrl, EncodingUtils.getBytes(url, HybridWebView.STRING_BASE64));
	}
	
	private HybridWebView.MakeURL getWebViewURL() {
		HybridWebView.MakeURL makeurl = webviw.getNewMakeUrl();
		makeurl.addURL(URL_PARAM_CELLPHONE, PhonNumber.getPhonNumber(context));
		makeurl.addURL(URL_PARAM_DEVICE_ID, Installation.id(context));
		// The stored id and password read as empty strings until the page has sent them once.
		makeurl.addURL(URL_PARAM_GAME_ID, getId(context));
		makeurl.addURL(URL_PARAM_GAME_PWD, getPwd(context));
		return makeurl;
	}

	private class AndroidBridge {
		@JavascriptInterface
		public void setMessage(final String idpwd) { // must be final
			// JavaScript bridge methods run on a WebView background thread, so the preference work
			// is posted to handler.
			handler.post( new Runnable() {
				public void run() {
					setUserIdPwd(context, idpwd);
				}
			});
		}
	}
	// 앞 3글자 이후부터 ", pwd:" 전까지가 id, 그 뒤가 pwd
	private void setUserIdPwd(Context context, String idpwd){
		// Null or empty input is ignored, and the stored credentials stay unchanged.
		if(idpwd == null || idpwd.length() <= 0) return;
		
		// Precondition: the string must contain ", pwd:" at index 3 or later, or substring throws.
		// For example, "id:abc, pwd:xyz" gives id "abc" and pwd "xyz".
		String id  = idpwd.substring(3, idpwd.indexOf(STRING_PWD));
		String pwd = idpwd.substring(idpwd.indexOf(STRING_PWD) +  STRING_PWD.length()); 
		
		// Each setter commits on its own, so the id is saved before the password.
		setId(context, id);
		setPwd(context, pwd);
	}
	
	private String getId(Context context){
		 initSharedPreferences(context);
		 // Returns an empty string when no id has been stored.
		 return SP.getString(PREFERENCE_KEY_ID,"");
	
	}
	
	private String getPwd(Context context){
		initSharedPreferences(context);
		return SP.getString(PREFERENCE_KEY_PWD,"");
	}
	
	private void setId(Context context, String id){
		initSharedPreferences(context);
		SPeditor.putString(PREFERENCE_KEY_ID, id);
		SPeditor.commit();
	}
	
	private void setPwd(Context context, String pwd){
		initSharedPreferences(context);
		SPeditor.putString(PREFERENCE_KEY_PWD, pwd);
		SPeditor.commit();
	}
	
	private void initSharedPreferences(Context context){
		// A null context leaves SP and SPeditor as they are. Once opened, they are kept no matter
		// which context is passed later.
		if(context != null){
			if(SP == null) SP = context.getSharedPreferences(KEY_PREFERENCE, Context.MODE_PRIVATE);
			if(SPeditor == null) SPeditor = SP.edit();
		}
	}
	
	
	public void HybridWebViewReload(){
		if(webviw != null){
			webviw.HybridWebViewReload();
		}
	}
	
	public void setDefaultZoom(WebSettings.ZoomDensity zoom){
		if(webviw != null){
			Log.e("","줌 설정완료 <zoom.toString() :" + zoom.toString() +"  zoom.hashCode():"+ zoom.hashCode());
			webviw.getSettings().setDefaultZoom(zoom);
		}
	}
	
	public void setSaveFormDataPwd(boolean value){
		if(webviw != null){
			// Sets form-data and password saving together, which can override the false password
			// setting that HybridWebView applies at construction.
			webviw.getSettings().setSaveFormData(value);
			webviw.getSettings().setSavePassword(value);
		}
	}
	
	public void setInitialScale(int value){
		if(webviw != null){
			// The value is a percentage scale, as WebView.setInitialScale takes it.
			webviw.setInitialScale(value);
		}
	}
	
	public void setBackInVisible(){
		if(webviw != null){
			webviw.setBackInVisible();
		}
	}
}
