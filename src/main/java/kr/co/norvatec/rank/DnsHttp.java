/*
 * Sends ranking requests to the configured host over plain HTTP and hands the raw response stream
 * back for the caller to parse. Callers set the game index, user id, score and game code through
 * the constructor or the setters, then call getTopRanks or regMyScore. Each call reads device
 * details from TelephonyManager, builds a URL-encoded query and posts it with an empty body. Both
 * methods return null when any request step fails or the response has no entity, so callers must
 * check for null.
 */
package kr.co.norvatec.rank;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DnsHttp {
	
	private final static String TAG = "DnsHttp";
	
	private TelephonyManager mTelephonyManager;
	private Context mContext;
	private String mUid = "";	//id
	private String mUpw = "";	//pw
	private String mScore = "";	//score
	private String mGameIdx = "";	//gidx
	private String mGameCode = "";  // gameCode
	

	
	/**
	 * Every request field starts empty, so setUid must be called before regMyScore or it sends
	 * nothing and returns null.
	 */
	public DnsHttp(Context context) {
		mContext 	= context;
		mUid	= "";
		mUpw	= "";
		mScore	= "";
		mGameIdx = "";
		mGameCode = "";
	}
	
	public DnsHttp(Context context, String uid, String upw, String score, String idx, String code) {
		mContext 	= context;
		mUid	= uid;
		mUpw	= upw;
		mScore	= score;
		mGameIdx = idx;
		mGameCode = code;
	}
	
	public void setScore(String score) {
		mScore = score;
	}
	public void setUid(String uid) {
		mUid = uid;
	}
	
	public void setUpw(String upw) {
		mUpw = upw;
	}
	
	public void setGameIdx(String idx) {
		mGameIdx = idx;
	}
	
	public void setGameCode(String code) {
		mGameCode = code;
	}
	
	public String getScore() {
		return mScore;
	}
	
	/**
	 * @return	stream of Top Ranks
	 */
	public InputStream getTopRanks() {
		InputStream		is = null;
		
		// The service is looked up again on every call. Reading the device id and line number
		// needs the phone-state permission, and the SecurityException raised without it is not
		// among the exceptions caught below.
		mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		ArrayList<NameValuePair> nvPairs = new ArrayList<NameValuePair>();
		nvPairs.add(new BasicNameValuePair("gidx", mGameIdx));
		nvPairs.add(new BasicNameValuePair("a", Conf.PHPPW));
		nvPairs.add(new BasicNameValuePair("d", mTelephonyManager.getDeviceId()));
		nvPairs.add(new BasicNameValuePair("e", mTelephonyManager.getLine1Number()));
		// The id is sent only when it is non-null and non-empty. Trimming happens after this
		// check, so an id of spaces is still sent, as an empty value.
		if (mUid != null && (mUid.compareTo("") != 0)) {
			nvPairs.add(new BasicNameValuePair("i", mUid.trim()));
		}
		
		try {
			// Parameters travel in the query string, not the POST body. format encodes them as
			// UTF-8 form data, so gidx 7 and id "x y" become gidx=7 and i=x+y.
			URI uri = URIUtils.createURI("http", Conf.URI_HOST, 80, Conf.GET_TOP_RANKS_URI_PATH, URLEncodedUtils.format(nvPairs, "UTF-8"), null);
			HttpParams 	hp 	= new BasicHttpParams();
			//set timeout
			HttpConnectionParams.setConnectionTimeout(hp, 10000);
			HttpConnectionParams.setSoTimeout(hp, 10000);
			
			HttpClient 	hc 	= new DefaultHttpClient(hp);
			HttpPost	hm	= new HttpPost(uri);
			
			// A network failure or timeout lands in the IOException branch, which only logs, so
			// the method returns null.
			HttpEntity resEntity = hc.execute(hm).getEntity();
			
			if (resEntity != null) {
				is = resEntity.getContent();
			}
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return is;
	}

	/**
	 * @return	stream of registered Score
	 */
	public InputStream regMyScore() {
		InputStream is = null;
		
		mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		ArrayList<NameValuePair> nvPairs = new ArrayList<NameValuePair>();
		nvPairs.add(new BasicNameValuePair("gidx", mGameIdx));	//Game Index
		nvPairs.add(new BasicNameValuePair("a", Conf.PHPPW));
		// Registration sends more than the top-ranks query: the game code plus network country,
		// SIM country and SIM operator name.
		nvPairs.add(new BasicNameValuePair("c", mGameCode));
		nvPairs.add(new BasicNameValuePair("d", mTelephonyManager.getDeviceId())); 
		nvPairs.add(new BasicNameValuePair("e", mTelephonyManager.getLine1Number()));
		nvPairs.add(new BasicNameValuePair("f", mTelephonyManager.getNetworkCountryIso()));
		nvPairs.add(new BasicNameValuePair("g", mTelephonyManager.getSimCountryIso()));
		nvPairs.add(new BasicNameValuePair("h", mTelephonyManager.getSimOperatorName()));
		// Without a user id no request is made at all and null is returned.
		if (mUid != null && (mUid.compareTo("") != 0)) {
			nvPairs.add(new BasicNameValuePair("n", mUid.trim()));
			// The score is optional; an id-only registration omits parameter s.
			if(mScore != null && mScore.compareTo("") != 0) {
				nvPairs.add(new BasicNameValuePair("s", mScore.trim()));
			}
			
			try {
				URI uri = URIUtils.createURI("http", Conf.URI_HOST, 80, Conf.REG_MY_SCORE_URI_PATH, URLEncodedUtils.format(nvPairs, "UTF-8"), null);
				HttpParams 	hp 	= new BasicHttpParams();
				//set timeout
				HttpConnectionParams.setConnectionTimeout(hp, 10000);
				HttpConnectionParams.setSoTimeout(hp, 10000);
				
				HttpClient 	hc 	= new DefaultHttpClient(hp);
				HttpPost	hm	= new HttpPost(uri);
				
				HttpEntity resEntity = hc.execute(hm).getEntity();
				
				if (resEntity != null) {
					is = resEntity.getContent();
				}
			} catch (URISyntaxException e1) {
				e1.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return is;
	}
	

}
