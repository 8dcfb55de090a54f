/*
 * Checks network connectivity on a background thread while a modal progress dialog shows on the
 * given Activity. The constructor queues the dialog on the UI thread, so the context passed in
 * must be an Activity. check then starts a thread that inspects the active network and, when there
 * is none, turns Wi-Fi on and polls until it gets an IP address or the retries run out. The
 * outcome is left in the package-visible field result, and the dialog is dismissed on every path.
 * isOnline is a separate, synchronous check.
 */
package kr.co.norvatec.rank;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class NetChecker {
	
	private static final String TAG = "NetChecker";
	private Context context;
	boolean result = false;
	boolean wifiOff = true;
	/**
	 * Polls run every 500 ms and the loop breaks once the post-decremented count reads below zero.
	 * Counting from 20 down to -1 that is 22 polls, about 11 seconds.
	 */
	int tryCnt = 20;//wait at least 10sec
	ProgressDialog pDialog;
	private Activity rank;
	
	public NetChecker(Context context) {
		Log.d("NetChecker", TAG+": "+"NetChecker progUi start");
		this.context = context;
		rank = (Activity) context;
		rank.runOnUiThread(progUi);
	}

	public void check() {
		
		(new Thread(new Runnable() {
			public void run() {
				// Reset so that a repeated check never reports an earlier success.
				result = false;
				ConnectivityManager cMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		        NetworkInfo netInfo = cMgr.getActiveNetworkInfo();
		        // With no active network, Wi-Fi is turned on only if it is currently disabled. If
		        // Wi-Fi is already enabled but unconnected, result stays false.
		        if(netInfo == null){
		        	WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        			if(!wifiManager.isWifiEnabled() ) {
        				if(wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLING) {
        					wifiManager.setWifiEnabled(true);
		        		}
        				wifiOff = true;
        				tryCnt = 20;
        				while(wifiOff) {
        					Log.d("NetChecker", TAG+": "+"NetChecker wifiOff wait in while"+ String.valueOf(tryCnt));
        				    try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); }
        				    if(wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED ) {
        				    	WifiInfo info = wifiManager.getConnectionInfo();
								// An enabled radio is not enough; a nonzero IP address shows the
								// connection has actually been assigned one.
								if(info.getIpAddress() != 0) {
									wifiOff = false;
								}
        				    }
        				    if(tryCnt-- < 0) {
        				    	break;
        				    }
        				}
        				if(wifiOff) {
        					Log.d("NetChecker", TAG+": "+"NetChecker wifiOff wait" + String.valueOf(tryCnt));
        					result = false;
        				} else {
        					Log.d("NetChecker", TAG+": "+"NetChecker wifiOn ");            				
        					result = true;
        				}
        			}
		        } else {
		        	Log.d("NetChecker", TAG+": "+"NetChecker Avail : " +netInfo.isAvailable() + " // Connected :"+ netInfo.isConnected());
		        	// With an active network, availability alone decides the result; isConnected
		        	// is only logged.
		        	if(netInfo.isAvailable()){
		        		result = true;
		        	}

		        }
		        // Reached on every branch, so the dialog is always dismissed.
		        rank.runOnUiThread(progUiend);
			}
		})).start();
		
		
	}


    
	/**
	 * Counts a connection still being set up as online, unlike check.
	 */
	public static boolean isOnline(Context context) {
	    ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo m_NetworkInfo = cm.getActiveNetworkInfo();
	    if(m_NetworkInfo != null) {
		    return m_NetworkInfo.isConnectedOrConnecting();
	    }
	    return false;
	}

	private Runnable progUi = new Runnable(){
		public void run() {
			// Indeterminate and not cancelable, so the user cannot dismiss it while the check
			// runs.
			pDialog = ProgressDialog.show(rank, "", "Processing", true, false);
		}
	};
	private Runnable progUiend = new Runnable(){
		public void run() {
			// pDialog is set by progUi, which the constructor queued before check can run.
			pDialog.dismiss();
		}
	};
	
}
