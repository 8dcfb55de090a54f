/*
 * Shows a blocking progress dialog, checks connectivity on a background thread and, when no
 * network is active, turns Wi-Fi on and polls until it reports an IP address. The constructor
 * needs an Activity as its context and posts the progress dialog at once. check must be called
 * afterwards and ends by posting the dialog's dismissal back to the UI thread. The outcome is left
 * in the package-visible result field. isOnline is a separate static one-shot query that needs no
 * instance.
 */
package kr.co.norvatec.Utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class NetChecker {
	private Context context;
	private Activity rank;
	private static final String TAG = "NetChecker";
	/**
	 * Written by the background thread: true when a network was available, or when Wi-Fi came up
	 * with an address.
	 */
	boolean result = false;
	boolean wifiOff = true;
	int tryCnt = 20;
	public NetChecker(Context _context){
		Log.d(TAG, "NetChecker: NetChecker progUi start");
		context = _context;
		// The cast fails unless the context passed in is an Activity.
		rank = ((Activity)context);
		rank.runOnUiThread(progUi);
	}
	
	public void check(){
		// 백그라운드 스레드에서 네트워크 상태 확인, 필요시 Wifi 켜기
		Thread checkThread = new Thread(new Runnable(){
			public void run() {
				result = false;
				ConnectivityManager cMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = cMgr.getActiveNetworkInfo();
				if(netInfo != null){
					Log.d(TAG, "NetChecker: NetChecker Avail : "+netInfo.isAvailable() + " // Connected :" +netInfo.isConnected());
					// Only availability is tested here, so an available network that is not yet
					// connected still sets result to true.
					if(netInfo.isAvailable()) result = true;
				}else{
					WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
					// When Wi-Fi is already enabled but no network is active, this branch is
					// skipped and result stays false.
					if(!wifiManager.isWifiEnabled()){
						// Skips the enable request while Wi-Fi is already turning on, but waits
						// for it either way.
						if(wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLING){
							wifiManager.setWifiEnabled(true);
						}
						wifiOff = true;
						tryCnt = 20;
						// Polls every 500 ms. tryCnt is compared before it is decremented and
						// breaks only below zero, so starting from 20 the loop makes at most 22
						// passes, about 11 seconds.
						while(wifiOff){
							Log.d(TAG, "NetChecker: NetChecker wifiOff wait in while"+ String.valueOf(tryCnt));
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if(wifiManager.getWifiState()==WifiManager.WIFI_STATE_ENABLED){
								WifiInfo wi = wifiManager.getConnectionInfo();
								int ip =  wi.getIpAddress();
								// A nonzero IP address is taken as the sign that Wi-Fi is
								// connected, not just enabled.
								if(ip!=0) wifiOff = false;
							}
							if(tryCnt-- < 0 ) break;
						}
						
						if(wifiOff){
							Log.d(TAG, "NetChecker: NetChecker wifiOff wait"+ String.valueOf(tryCnt));
							result = false;
						}else{
							Log.d(TAG, "NetChecker: NetChecker wifiOn ");
							result = true;
						}
					}
					
				}
				// Posted on every branch, so the progress dialog opened in the constructor is
				// closed once the check ends.
				rank.runOnUiThread(progUiend);
			}
		});
		
		checkThread.start();
	}
	
	
	ProgressDialog pDialog;
    private Runnable progUi = new Runnable() {
            public void run() {
            	// Indeterminate and not cancelable, so the user cannot close it; only progUiend
            	// dismisses it.
            	pDialog = ProgressDialog.show(rank, "", "Processing", true, false);
            }
    };
    
    private Runnable progUiend = new Runnable() {
        public void run() {
        	// Depends on progUi having run first, which the constructor's earlier post arranges.
        	pDialog.dismiss();
        }
	};
	
	public static boolean isOnline(Context context) {
		ConnectivityManager cm =
			(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo m_NetworkInfo = cm.getActiveNetworkInfo();
		if (m_NetworkInfo != null) {
			// Counts a network that is still connecting as online, unlike check, which tests
			// isAvailable.
			return m_NetworkInfo.isConnectedOrConnecting();
		}
		return false;
	}
	
}
