/*
 * A WebView set up for a hybrid page: JavaScript on, no caching, no saved passwords, and page
 * alerts shown as native dialogs. Every constructor applies these settings through
 * setWebViewValue. MakeURL builds an ampersand-joined key=value string that callers send as a POST
 * body. setBackInVisible makes the view transparent.
 */
package kr.co.norvatec.rank;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Method;

public class HybridWebView extends WebView{
	private Context context;
	public static final String STRING_BASE64 = "BASE64";
	private final String STRING_ALERT_DIALOG = "알림";
	
	/**
	 * Set only by setBaseUrl, which ignores null so that an earlier value survives.
	 */
	private String mBaseUrl = null;
	
	public HybridWebView(Context context) {
		super(context);
		this.context = context;
		setWebViewValue();
	}
	public HybridWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setWebViewValue();
	}
	public HybridWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setWebViewValue();
	}
	
	private void setWebViewValue(){
		getSettings().setJavaScriptEnabled(true);
		// With LOAD_NO_CACHE, every load is fetched from the network.
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		setVerticalScrollbarOverlay(true);
		
		//JavaScript Alert Dialog출력 
		setWebChromeClient(mWebChromeClient);
		
		//Webview 환경설정 .
		getSettings().setSavePassword(false);
	}

	public void setBaseUrl(String baseurl){
		if(baseurl != null) mBaseUrl = baseurl;
	}
	
	public void HybridWebViewReload(){
		this.reload(); 
	}
	
	public void setBackInVisible(){
		 setBackgroundColor(Color.TRANSPARENT); // transparent view
		 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			 try {
				// setLayerType is looked up by reflection so that the class still loads on
				// platforms before Honeycomb, where the method does not exist; any failure is only
				// printed.
				Method method = WebView.class.getMethod("setLayerType", int.class, Paint.class);
				method.invoke(this, View.LAYER_TYPE_SOFTWARE, null);
	 	    } catch (Exception e) {
				e.printStackTrace();
			}
		 }
	}
	
	public MakeURL getNewMakeUrl(){
		return new MakeURL();
	}
	
	/**
	 * URL stays null until the first addURL call, which decides whether an ampersand is needed.
	 */
	class MakeURL {
		String URL=null;
		public MakeURL(){
		}
		
		public void addURL(String param , String value){
			if(URL != null){
				// String values are URI-encoded; for example, adding a=1 and then b with "x y"
				// gives a=1&b=x%20y.
				URL = URL + "&" + param + "=" + Uri.encode(value);
			}else{
				URL = param + "=" + Uri.encode(value);
			}
		}
		
		public void addURL(String param , int  value){
			if(URL != null){
				// Int values are appended as they are, with no encoding.
				URL = URL + "&" + param + "=" + value;
			}else{
				URL = param + "=" + value; 
			}
		}
		
		/**
		 * Returns null when nothing has been added.
		 */
		public String getURL(){
			return URL;
		}
		
	}
	
	
	WebChromeClient mWebChromeClient = new WebChromeClient(){
		@Override 
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result)		
		{
			// The dialog is built on the constructor's context, which must be an Activity for the
			// dialog window to show.
			new AlertDialog.Builder(context)
			.setTitle(STRING_ALERT_DIALOG)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					// confirm lets the page's script continue; it waits until OK is pressed, since
					// the dialog cannot be cancelled.
					result.confirm();
				}
			})
			.setCancelable(false)
			.create()
			.show();
			// Returning true tells the WebView the alert is handled here, so its default dialog is
			// not shown.
			return true;
		}
	};
	
}
