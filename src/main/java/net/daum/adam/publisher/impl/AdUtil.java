/*
 * Static helpers for an ad library on Android: they load images from app assets, from the
 * library's own jar, or over HTTP, and convert bitmaps to and from base64 text. They also build
 * messages and recursively release a view tree's drawables. configureProxy copies two properties
 * into the JVM proxy settings. fetchImage reads through SkippingInputStream, and
 * loadResourceBitmap looks resources up through AdLog's class loader. No state is shared between
 * calls.
 */
package net.daum.adam.publisher.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.jar.JarFile;

import net.daum.adam.publisher.impl.util.Base64;

import org.apache.http.HttpHost;

public class AdUtil 
{
	private static final String TAG = "AdUtil";
	
    public static boolean hasContentView(View v) {
        View contentView = v.getRootView().findViewById(android.R.id.content);
        return contentView != null;
    }
    
    /**
     * Returns the asset scaled up by 1.5 with filtering, for example 100x40 becomes 150x60. It
     * returns null if the asset fails to decode or cannot be opened.
     */
    public static Drawable loadAssetDrawable(Context context, String filename)
    {
		try {
			InputStream is = context.getAssets().open(filename);
			Bitmap b = BitmapFactory.decodeStream(is);
			is.close();
			if (b == null) {
				AdLog.debug(TAG, "FILE : " + filename + " STATUS : " + false);
				return null;
			}
			// The (int) casts truncate, so a 15-pixel edge becomes 22, not 23.
			b = Bitmap.createScaledBitmap(b, (int)(b.getWidth() * 1.5), (int)(b.getHeight() * 1.5), true);
			if (b == null) {
				AdLog.debug(TAG, "FILE : " + filename + " STATUS : " + false);
				return null;
			}
			return new BitmapDrawable(b);
		} catch (IOException e) {
            AdLog.debug(TAG, e.toString());
			return null;
		}
    }
    
    // .jar 패키지 안의 리소스 읽기
	public static Bitmap loadResourceBitmap(String resourceName) {

		InputStream in = null;
		try {
			
	        URL url = AdLog.class.getClassLoader().getResource(resourceName); // 배포한 라이브러리 내 지정된 패키지 경로에서 이미지를 읽기
	
	        // The jar path is taken from the URL. Stripping "file:" and everything from '!' turns
	        // "file:/x/a.jar!/img/p.png" into "/x/a.jar". If there is no '!', the path is kept as
	        // it is.
	        String path = url.getFile(); // file:/somepath/adnw.jar!/net/daum/adam/publisher/impl/img/test.png
	        if(path.startsWith("file:")) { path = path.substring(5); } 
	        
	        int idx = path.indexOf('!');
	        if(idx > 0) { path = path.substring(0, idx); } // somepath/adnw.jar
	
	        JarFile jar = new JarFile(path);
	        
	        in = jar.getInputStream(jar.getJarEntry(resourceName));
	           
	        Bitmap originImg = BitmapFactory.decodeStream(in);
	        // The jar is closed once decoding is done. Scaling works on the decoded bitmap only.
	        jar.close();
	        // Math.round rounds half up, so a 101-pixel width becomes 152. Any failure, including
	        // a missing resource that gives a null url, is logged and null is returned.
	        return Bitmap.createScaledBitmap(originImg, java.lang.Math.round(originImg.getWidth() * 1.5f), java.lang.Math.round(originImg.getHeight() * 1.5f), false);
	        
		} catch (Exception e) {
            AdLog.debug(TAG, e.toString());
		}  
		finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					AdLog.debug(TAG, e.toString());
				}
			}
        } 
		
		return null;
    }
    
    // URL에서 이미지를 읽어 Bitmap으로 변환
    public static Bitmap fetchImage(String urlString) {

		AdLog.debug(TAG, "Fetch image : " + urlString);
		
		Bitmap bitmap = null;
		HttpURLConnection connection = null;
		InputStream stream;
		
		try {
			URL url = new URL(urlString);
			connection = (HttpURLConnection) url.openConnection();
			// Only the read timeout is set, at 3000 ms. The connect timeout keeps its default.
			connection.setReadTimeout(3000);
			connection.setDoInput(true);
			connection.connect();
			stream = connection.getInputStream();
			// The wrapper makes sure skip requests are carried out even when the network stream's
			// skip returns 0.
			SkippingInputStream in = new SkippingInputStream(stream);
			bitmap = BitmapFactory.decodeStream(in);
			return bitmap;
		} catch (MalformedURLException e) {
			AdLog.debug(TAG, "fetchImage passed invalid URL : " + urlString);
		} catch (IOException e) {
			AdLog.debug(TAG, "fetchImage IO exception : " + e);
		} catch (Exception e) {
			AdLog.debug(TAG, "fetchImage exception : " + e);
		} finally {
			if (connection != null) {
				// This runs after the return above as well, so the connection is released whether
				// decoding succeeds or fails.
				connection.disconnect(); // block이 끝났으므로 자원을 반납한다
			}
		}
		return bitmap;
	}
    
    // Bitmap을 PNG로 압축해 base64 문자열로 변환
    public static String bitmapToBase64(Bitmap bitmap) {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	// PNG is lossless, so the quality value of 100 is ignored.
    	bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
    	byte[] bytes = baos.toByteArray();

    	String base64bitmap = null;
    	try {
			base64bitmap = Base64.encodeToString(bytes, 0);
		} catch (IOException e) {
            AdLog.debug(TAG, e.toString());
		}
    	
    	// Returns null if encoding throws.
    	return base64bitmap;
    }
    
    // base64 문자열을 Bitmap으로 변환
    public static Bitmap base64ToBitmap(String base64String) {

    	Bitmap b = null;
    	try {
    		byte[] bytes = Base64.decode(base64String, 0);

    		b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
            AdLog.debug(TAG, e.toString());
		}  
		 
		return b;
    }
    
	public static Message newMessage(int what, Object obj)
	{
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		return msg;
	}
	
	/**
	 * Messages come from the handler's pool when a handler exists. With no handler, a fresh
	 * unpooled Message is made.
	 */
	public static Message obtainMessage(Handler handler, int what, Object obj)
	{
		if (handler == null) {
			return newMessage(what, obj);
		}
		
		return handler.obtainMessage(what, obj);
	}
	
	/**
	 * Works depth-first: children are released before their parent removes them. Backgrounds and
	 * ImageView drawables are cleared at each level.
	 */
	public static void releaseView(View view)
	{
		if (view == null)
			return;
		
		view.setBackgroundDrawable(null);
		
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			
			int cnt = vg.getChildCount();
			
			for (int i = 0; i < cnt; i++) {
				View child = vg.getChildAt(i);
				releaseView(child);
			}
			
			// AdapterView throws UnsupportedOperationException on removeAllViews, so its children
			// are released but left attached.
			if (! (view instanceof AdapterView)) {
				vg.removeAllViews();
			}
		}
		
		if (view instanceof ImageView) {
			ImageView iv = (ImageView) view;
			iv.setImageDrawable(null);
			iv = null;
		}
	}
	
	public static HttpHost configureProxy()
	{
		String proxyHost = AdLog.getProperty("HTTP_PROXY_HOST");
		String proxyPort = AdLog.getProperty("HTTP_PROXY_PORT");
		
		// Both values must be non-empty. The JVM-wide properties are then set for both http and
		// https before the port is parsed.
		if ((proxyHost != null) && (proxyPort != null) && (proxyHost.length() > 0) && (proxyPort.length() > 0)) {
			System.setProperty("http.proxyHost", proxyHost);
			System.setProperty("https.proxyHost", proxyHost);
			System.setProperty("http.proxyPort", proxyPort);
			System.setProperty("https.proxyPort", proxyPort);

			// A port that is not decimal throws NumberFormatException here, after the system
			// properties have already been changed.
			return new HttpHost(proxyHost, Integer.parseInt(proxyPort, 10));
		}
		
		// A missing or empty value clears all four properties, so no proxy stays set from an
		// earlier call.
		System.clearProperty("http.proxyHost");
		System.clearProperty("https.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("https.proxyPort");
		
		return null;
	}
}
