/*
 * Bridges an Android app and a native engine loaded from the "tridad" library. The constructor
 * prepares the resource folders, copies script and image files out of the app's assets and can
 * unpack a zipped package. setViewSize then creates the native instance on its first call and
 * resizes it on later calls, and draw delivers queued messages before running one native frame.
 * notifyMessage calls the native side directly only from the thread that last called setViewSize;
 * other threads' messages wait in a locked queue until the next draw, and nowFinishing, set by
 * finalize, stops transfers that are still running. The other public methods cover text drawing
 * into a bitmap, sound players keyed by integer IDs, HTTP downloads and posts, image decoding,
 * screen capture, hit-test rectangles and stored values; notifyToAndroid handles two message types
 * itself and passes messages on to the listener.
 */
package com.zenvedex.tridad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.FloatMath;
import android.util.Log;
import android.view.View;
import android.view.Window;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TriDBrowser {

	public static final String SHOWKEYBOARD_MSGTYPE = "_SHOW_KEYBOARD";
	public static final String HIDEKEYBOARD_MSGTYPE = "_HIDE_KEYBOARD";
	public static final String IME_MSGTYPE = "_SET_IME_COMPOSITION";
	
	public static final String ACCELERATION_MSGTYPE = "_SENSOR_ACCELERATION";
	public static final String ORIENTATION_MSGTYPE = "_SENSOR_ORIENTATION";
	
	private static final String GOTOBACKGROUND_MSGTYPE = "_GO_TO_BACKGROUND";
	private static final String GOTOURL_MSGTYPE = "_GO_TO_URL";
	private static final String SETWAITSCRIPT_MSGTYPE = "_SET_WAIT_SCRIPT";
	private static final String SETLOADINGGUIFILE_MSGTYPE = "_SET_LOADING_GUI_FILE";
	private static final String SHOWWEB_MSGTYPE = "_SHOW_WEB_";
	
	private static final String CHECKHITTEST_MSGTYPE = "_CHECK_HIT_TEST";
	
	private static final String LOADING_GUI_FILE = "tridadloadingui.lua";
	
	/**
	 * Buffer size in bytes (100 KiB) for copying assets and unpacking archives.
	 */
	private static final int BUFFER = 102400;

	/**
	 * Background music always uses ID 0. lastSoundID also starts at this value, so the first other
	 * sound gets ID 1.
	 */
	private static final int BACKGROUND_MUSIC_ID = 0;
	
	/**
	 * Values of infoType for getSystemInfo and setSystemInfo.
	 */
	private static final int INFO_SYSTEM = 0;
	private static final int INFO_ACCOUNT = 1;
	
	public static native int getVersion();
	
	
	
	/**
	 * One message held until the creating thread drains the queue.
	 */
	private class NotifyData {
		public NotifyData(String type, String data) {
			msgType = type;
			msgData = data;
		}
		public String msgType;
		public String msgData;
	}
	/**
	 * Guarded by synchronizing on the vector itself. notifyMessage adds to it from other threads
	 * and processNotifyMessages empties it.
	 */
	private Vector<NotifyData> delayedNotifyVector;
	
	
	
    private Context context;
    private String startPage;
    private String argument;
    private String path;
    private String externalPath;
    private boolean initForDeviceLost;
    private OnNotifyListener notifyListener;
    /**
     * Native handle returned by init. 0 means the engine is not created yet, and setViewSize,
     * deviceLost, initFordeviceLost and pause check it.
     */
    private long interfacePointer;
    /**
     * Set by finalize. getHttpFile and sendHttpData check it between reads and give up the
     * transfer when it is true.
     */
    private boolean nowFinishing;
    
    private Paint textPaint;
    private Bitmap textBitmap, tempBitmap;
    private Canvas textCanvas;

    private HashMap<Integer, MediaPlayer> soundMap;
    private HashMap<Integer, Integer> pausedSoundMap;
    /**
     * The last sound ID handed out. It is incremented before use (1, 2, 3, ...) and IDs are not
     * reused after resetSound.
     */
    private int lastSoundID;
	
	/**
	 * Thread recorded by setViewSize. Thread IDs are positive, so while this is still -1 every
	 * notifyMessage call goes into the queue.
	 */
	private long createdThreadID;

    TriDBrowser(Context con, String assetPackageName, String strStartPage, String strArgument,
            OnNotifyListener listener, String enginePath, boolean useExternalPath, boolean loadDirectly) {

    			// Fields set before the load attempt keep these values if a catch below returns
    			// early. startPage then stays null, which makes setViewSize return at once.
    			nowFinishing = false;
    			createdThreadID = -1;
    			
    			// to tell loadLibrary success or not.
    			notifyListener = null;
    			
            Log.d("log", "TriDBrowser - creating.");
            
    	    	try {	                      
    	    		// for backup in the case of explicitly load 
    	    		if(loadDirectly) {
                Log.d("log", "TriDBrowser - loading engine directly.");
    	    			
    		    		System.loadLibrary("tridad");
    	    		}
    	    	} catch(Exception e) {
    	    		e.printStackTrace();
    	    		Log.e("error", "TriDBrowser - can not load engine [1].");
    	    		return;
    	    	} catch (StackOverflowError soe) {
  	    		Log.e("error", "TriDBrowser - can not load engine [2]." + soe);
  	    		return;
    	      } catch (Error err) {
  	    		Log.e("error", "TriDBrowser - can not load engine [3]." + err);
  	    		return;
    	      } catch (Throwable t) {
	    		Log.e("error", "TriDBrowser - can not load engine [4].");
      	    	return;
    	      }
    	    	    	    	
            // When a package is given, the start page is resolved inside the folder it is unzipped
            // into. For example, path "/d", package "pkg.zip" and start "main.lua" give
            // "/d/pkg.zip/main.lua", the same folder that unzipFile extracts into.
            boolean hasAsset = !(assetPackageName == null || assetPackageName.equals(""));
            boolean noStartPage = (strStartPage == null || strStartPage.equals(""));
            if(noStartPage) Log.d("error", "TriDBrowser - no strStartPage.");
            
            argument = strArgument;
            // An empty argument makes goToApp send the URL on its own.
            if(argument == null) argument = "";
            notifyListener = listener;
            interfacePointer = 0;
            
            textPaint = new Paint();
            soundMap = new HashMap<Integer, MediaPlayer>();
            pausedSoundMap = new HashMap<Integer, Integer>();
            
            delayedNotifyVector = new Vector<NotifyData>();
            guiRectsForHitTest = new HashMap<Integer, Rect>();
            
            lastSoundID = BACKGROUND_MUSIC_ID;
    
            // Must come before startPage is built and before the copies, because both use path.
            initPath(con, enginePath, useExternalPath);
            
	        	startPage = "";
	        	if(!noStartPage) {
	        		if(hasAsset) startPage = path + "/" + assetPackageName + "/" + strStartPage;
	        		else startPage = strStartPage;
	        	}
	        	
        	// Must be set before copyCommonResource, which reads the assets through context.
        	context = con;
        	initForDeviceLost = false;
        	
        	
        	// copy LoadingGUI and Caulys
        	copyCommonResource("tridadcauly.lua", "tridadcauly.lua");
        	copyCommonResource("tridadloadingui.lua", LOADING_GUI_FILE);
        	copyCommonResource("logo_total0.png", "logo_total0.png");

        	// The startup scripts are copied only when the library was loaded here.
        	if(loadDirectly) {
            	copyCommonResource("tridcommon.lua", "_TriDCommon.lua");
            	copyCommonResource("triddynamicdata.lua", "_TriDDynamicData.lua");
            	copyCommonResource("tridstartup.lua", "_TriDStartup.lua");
            	copyCommonResource("json.lua", "json.lua");
        	}
        	
        	if(hasAsset) unzipCommonResources(assetPackageName);
    }
    
    
    
    
    // the native engine is created on the first call, later calls only resize it
    public void setViewSize(int width, int height) {
    		// Null only when the constructor returned early because the library failed to load.
    		if (startPage == null) return;
    		
    		// Recorded on every call, so the thread that resizes last becomes the one allowed to
    		// call the native side directly.
    		createdThreadID = Thread.currentThread().getId();
    		
		if (interfacePointer == 0) {
        	    	// init gets an empty script path and argument. The loading screen and the
        	    	// start page are then sent as messages, which go straight to the native side
        	    	// because createdThreadID now matches this thread.
        	    	interfacePointer = init(this.path, this.externalPath, width, height, "", "");
			notifyMessage(SETWAITSCRIPT_MSGTYPE,  this.path + "/" + LOADING_GUI_FILE);
			if(!startPage.equals("")) {
		            goToApp(startPage, argument);
			}
		} else {
			// On later calls, sends the "false" device-lost message first if initFordeviceLost was
			// called since the last resize.
			initFordeviceLostBody();
			setSize(interfacePointer, width, height);
		}
	}

    /**
     * Tells the engine the device was lost. initFordeviceLost marks it for recovery, and the next
     * setViewSize sends "false".
     */
    public void deviceLost() {
		if (interfacePointer != 0) {
            if (showLog) Log.d("log", "deviceLost");
			notifyMessage("_DEVICE_LOST", "true");
		}
    }
    public void initFordeviceLost() {
		if (interfacePointer != 0) {
			initForDeviceLost = true;
		}
    }
    
    /**
     * When pausing, players are paused before the engine is told. When resuming, they are
     * restarted before the engine is told.
     */
    public void pause(boolean pause) {
		if(interfacePointer == 0) return;
        if (pause) {
        		pauseAllSounds();
			notifyMessage(GOTOBACKGROUND_MSGTYPE, "true");
        } else {
        		resumeAllSounds();
			notifyMessage(GOTOBACKGROUND_MSGTYPE, "false");
        }
    }

    
    /**
     * With an argument, the URL is quoted and the argument follows after a space. For example,
     * "a/b.lua" with "x=1" is sent as "\"a/b.lua\" x=1". The loading screen file is sent again
     * after each URL.
     */
    public void goToApp(String appURL, String argument) {   
	    		String str = appURL;
	    		if(argument != null && !argument.equals("")) {
	    			str = "\"" + appURL + "\" " + argument;
	    		}
			notifyMessage(GOTOURL_MSGTYPE, str);
			notifyMessage(SETLOADINGGUIFILE_MSGTYPE, this.path + "/" + LOADING_GUI_FILE);
    }
    

    public void draw() {
	    	// A wrong thread is only logged; the frame still runs.
	    	if(this.createdThreadID != Thread.currentThread().getId()) {
	    		Log.d("error", "TriDBrowser.draw - can not run in other thread.");
	    	}
    		// Queued messages are delivered before run, so they take effect in this frame.
    		processNotifyMessages();
		run(interfacePointer);
    }
    
    public void sendTouchMessage(final int wndMsg, final long wParam, final long lParam) {
    	   	if(this.createdThreadID != Thread.currentThread().getId()) {
    	   		Log.d("error", "TriDBrowser.sendTouchMessage - can not run in other thread.");
    	   	}

        		touchMessage(interfacePointer, wndMsg, wParam, lParam);
    }
    
   /**
    * Returns 0 when the message is queued, otherwise the native result.
    */
   public int notifyMessage(String msgType, String msg) {
	   	if(this.createdThreadID != Thread.currentThread().getId()) {
			NotifyData newData = new NotifyData(msgType, msg);
			synchronized(delayedNotifyVector) {
				delayedNotifyVector.add(newData);
			}
			return 0;
	   	}
   		return notify(interfacePointer, msgType, msg);
   }

   private void processNotifyMessages() {
		synchronized(delayedNotifyVector) {
			// A quick check under the lock avoids allocating a copy when nothing is queued.
			if(delayedNotifyVector.size() == 0) return;
		}
		
		Vector<NotifyData> copiedDataList = new Vector<NotifyData>();
		// Copies and clears the queue under the lock, then sends the messages outside it. Other
		// threads can keep queueing while the native calls run.
		synchronized(delayedNotifyVector) {
			Iterator<NotifyData> iter = delayedNotifyVector.iterator();
			while(iter.hasNext()) {
				NotifyData d = iter.next();
				copiedDataList.add(new NotifyData(d.msgType, d.msgData));
			}
			delayedNotifyVector.clear();
		}
		
		Iterator<NotifyData> iter = copiedDataList.iterator();
		while(iter.hasNext()) {
			NotifyData d = iter.next();
			// Called from draw's thread, so these go straight to native notify.
			notifyMessage(d.msgType, d.msgData);
		}
		copiedDataList.clear();
   }
    
   @Override
   protected void finalize() throws Throwable {
	    	Log.d("TriDBrowser", "TriDBrowser - finalize start. " + this);

	    	// abort running transfers
	    	nowFinishing = true;
		uninit(interfacePointer);
	    	Log.d("TriDBrowser", "TriDBrowser - finalize ok. " + this);
	    	super.finalize();
   }
   
   /**
    * Sets path from enginePath and builds externalPath. For example, external storage "/sdcard"
    * and package "com.a" give "/sdcard/com.a/resource/"; otherwise it is a "resource" folder under
    * the app's files directory. mkdirs creates missing parents and does nothing if the folder
    * exists.
    */
   private void initPath(Context context, String enginePath, boolean useExternalPath) {
	    	this.path = enginePath;
	   	String name = context.getPackageName();

	   	if (useExternalPath) {
	   		File extSt = Environment.getExternalStorageDirectory();
    			this.externalPath = extSt.getAbsolutePath() + "/" + name + "/resource/";
	   	} else {
			this.externalPath = context.getFilesDir().getAbsolutePath() + "/resource/";
	   	}
		File f = new File(this.externalPath);
		f.mkdirs();
   }

   
   private void initFordeviceLostBody() {
		// Clears the flag, so "false" is sent once for each initFordeviceLost call.
		if (initForDeviceLost) {
            if (showLog) Log.d("initFordeviceLostBody", "initFordeviceLostBody");
			initForDeviceLost = false;
			notifyMessage("_DEVICE_LOST", "false");
		}
    }

   /**
    * Copies one asset to path/targetName, overwriting any existing file. A failure is only logged,
    * and the constructor goes on with the next file.
    */
   private void copyCommonResource(String fileName, String targetName) {
      try {
	    	   AssetManager am = context.getAssets();
	       InputStream is = am.open(fileName);
	       BufferedOutputStream dest = null;
	       BufferedInputStream bis = new BufferedInputStream(is, BUFFER);
	               byte data[] = new byte[BUFFER];
              	String location = this.path + "/";
               FileOutputStream fos = new FileOutputStream(location + targetName);
               dest = new BufferedOutputStream(fos, BUFFER);
               int count;
               while ((count = bis.read(data, 0, BUFFER)) != -1) {
                   dest.write(data, 0, count);
               }
               dest.flush();
               dest.close();
               bis.close();
       } catch (Exception e) {
           e.printStackTrace();
           Log.d("error", "can not copy common files.");
       }
   }
   
   private void unzipCommonResources(String assetPackageName) {
       try {
       	AssetManager am = context.getAssets();
       	// The asset is itself a zip archive, unpacked into path/assetPackageName.
       	InputStream is = am.open(assetPackageName);
       	unzipFile(is, this.path, assetPackageName);
       } catch (Exception e) {
           e.printStackTrace();
           Log.e("error", "unzipCommonResources - can not unzip common files.");
       }
   }
   
   /**
    * Unpacks a zip stream into path, or into path/folder when folder is not null, creating that
    * folder first. Entries that resolve outside the target are skipped. Returns false on any
    * exception, which can leave a partial extraction behind.
    */
   public static boolean unzipFile(InputStream is, String path, String folder) {
      try {      
   	   ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is, BUFFER));
	       ZipEntry entry;
	       BufferedOutputStream dest = null;
	       String location = path + "/";
	       if(folder != null) {
	       		location += folder + "/";
	       		File f = new File(location);
	       		f.mkdirs();
	       }
	
	       while ((entry = zis.getNextEntry()) != null) {
	           System.out.println("Extracting: " + entry);
	           int count;
	           String zippingPath = entry.getName();
	           
	           // Compares canonical paths, so names containing ".." or links that point outside
	           // the target folder are caught here.
	           if(!isInsideFolder(new File(location), new File(location + zippingPath))) {
	               Log.e("error", "unzipFile - entry outside of target folder: " + zippingPath);
	               continue;
	           }
	           
	           if(entry.isDirectory()) {
	               File f = new File(location + zippingPath);
	               f.mkdirs();
	           } else {
	               byte data[] = new byte[BUFFER];
	               // an archive need not list the folders of its files
	               new File(location + zippingPath).getParentFile().mkdirs();
	               FileOutputStream fos = new FileOutputStream(location + zippingPath);
	               dest = new BufferedOutputStream(fos, BUFFER);
	               while ((count = zis.read(data, 0, BUFFER)) != -1) {
	                   dest.write(data, 0, count);
			           Thread.sleep(0);
	               }
	               dest.flush();
	               dest.close();
	           }
	       }
	       zis.close();
	
	       	return true;
      } catch (Exception e) {
          e.printStackTrace();
          Log.e("error", "unzipFile - can not unzip files.");
          return false;
      }
   }

   /**
    * Canonical paths resolve "." and "..". For example, base "/d/pkg" with entry "../x" gives
    * "/d/x", which fails the "/d/pkg/" prefix. A separator is appended so that a sibling such as
    * "/d/pkg2" does not match. An IOException goes up to unzipFile's catch and ends the
    * extraction.
    */
   private static boolean isInsideFolder(File base, File target) throws IOException {
      String basePath = base.getCanonicalPath();
      String targetPath = target.getCanonicalPath();
      if(targetPath.equals(basePath)) return true;
      String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
      return targetPath.startsWith(prefix);
   }

    /**
     * Each native call except init takes the handle that init returned.
     */
    private native long init(String path, String externalPath, int width, int height, String scriptPath, String scriptArgument);
    private native void uninit(long pointer);
    private native void setSize(long pointer, int width, int height);
    private native void run(long pointer);
    private native int notify(long pointer, String msgType, String msg);
    private native void touchMessage(long pointer, int wndMsg, long wParam, long lParam);

    
    
    
    // text drawing
    public void setFont(String fontName, int fontSize, int fontStyle) {
        // Unknown names fall back to sans-serif. The font, size and alignment stay in textPaint
        // for later getStringSize and drawText calls.
        Typeface newFont;
        if(fontName.equalsIgnoreCase("sans")) {
        		newFont = Typeface.create(Typeface.SANS_SERIF, fontStyle);
        } else if(fontName.equalsIgnoreCase("serif")) {
        		newFont = Typeface.create(Typeface.SERIF, fontStyle);
        } else if(fontName.equalsIgnoreCase("monospace")) {
        		newFont = Typeface.create(Typeface.MONOSPACE, fontStyle);
        } else {
        		newFont = Typeface.create(Typeface.SANS_SERIF, fontStyle);        	
        }
        textPaint .setTypeface(newFont);
        textPaint.setTextSize(fontSize);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * size needs at least 2 entries. The width is measureText truncated to an int. The height is
     * font spacing plus 2, rounded up; for example, spacing 18.4 gives ceil(20.4) = 21.
     */
    public void getStringSize(String text, int[] size) {
    		Rect rect = new Rect();
    		textPaint.getTextBounds(text, 0, text.length(), rect);
    		float width = textPaint.measureText(text); 
    		size[0] = (int)width;
    		size[1] = (int)FloatMath.ceil(textPaint.getFontSpacing() + 2);	// add extra 2 pixels
    }
    
    /**
     * This must run before fillRect, drawText or getPixels, since all of them use textBitmap or
     * textCanvas. eraseColor(Color.TRANSPARENT) starts the bitmap fully transparent.
     */
    public void createTextBitmap(int w, int h) {
    		textBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    		textCanvas = new Canvas(textBitmap);
    		textBitmap.eraseColor(Color.TRANSPARENT);
    }
    
    public void fillRect(int left, int top, int right, int bottom, int color) {
		// SRC mode replaces the destination pixels, alpha included, so a transparent color clears
		// the rectangle instead of blending over it.
		Paint fillPaint = new Paint();
		fillPaint.setColor(color);
		PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
		fillPaint.setXfermode(mode);
		textCanvas.drawRect(left, top, right, bottom, fillPaint);
    }
    
    public void drawText(String text, int x, int y, int color) {
		Rect rect = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), rect);
		// The color stays set on the shared textPaint after this call.
		textPaint.setColor(color);
		// adjust height
		// this may be the value which user wants.
		float space = Math.abs(rect.top);
		
		textCanvas.drawText(text, x, y + space, textPaint);
    }
    
    public void getPixels(int w, int h, int[] pixels) {
    		// Reads the top-left w by h area with a row stride equal to the bitmap width, so
    		// pixels must be sized in rows of that width.
    		textBitmap.getPixels(pixels, 0, textBitmap.getWidth(), 0, 0, w, h);
    }
    
    public void createTemporaryBitmap(int w, int h, int[] pixels) {
    		// The pixels are read as ARGB, w entries per row.
    		tempBitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888); 
    }
    

    
    
    
    
    
    
    // sound
    public int playSound(String filePath, float volume, boolean loop, boolean backGround) {
    	
    		int soundID = -1;
    		MediaPlayer mediaPlayer = null;
    		
    		// A background request releases the old background player and puts a new one under ID
    		// 0. Any other request gets a fresh ID.
    		if(backGround) {
    			mediaPlayer = soundMap.get(BACKGROUND_MUSIC_ID);
    			if(mediaPlayer != null) {
    				mediaPlayer.release();
    				mediaPlayer = null;
    			}
    			mediaPlayer = new MediaPlayer();
    	        soundMap.put(BACKGROUND_MUSIC_ID, mediaPlayer);
    	        soundID = BACKGROUND_MUSIC_ID;
    		} else {
        	    	soundID = ++lastSoundID;
       	    	mediaPlayer = new MediaPlayer();	
    	    		soundMap.put(soundID, mediaPlayer);
    		}
    	
	        // Any failure during setup is only printed. The ID is still returned and the player
	        // stays in soundMap.
	        try {
	            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	            
	            FileInputStream fis = new FileInputStream(filePath);
	            FileDescriptor fd = fis.getFD();
	            mediaPlayer.setDataSource(fd);
	            fis.close();
	            mediaPlayer.prepare();
	            

	            mediaPlayer.setLooping(loop);
	            mediaPlayer.setVolume(volume, volume);
	            mediaPlayer.start();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return soundID;
    }
    /**
     * Pauses rather than stops, and returns the position in milliseconds so playSoundByID can
     * resume from it. An unknown ID returns 0.
     */
    public int stopSound(int id) {
    		// get current position
    		MediaPlayer mediaPlayer = soundMap.get(id);
    		if(mediaPlayer != null) {
    			mediaPlayer.pause();
    			return mediaPlayer.getCurrentPosition();
    		}
    		return 0;
    }
    public void playSoundByID(int id, float volume, int position) {
    		MediaPlayer mediaPlayer = soundMap.get(id);
    		// Only a player that exists and is not playing is restarted, at the given position.
    		if(mediaPlayer != null && !mediaPlayer.isPlaying()) {
	            mediaPlayer.setVolume(volume, volume);
	            mediaPlayer.seekTo(position);
	            mediaPlayer.start();
    		} else {
    			Log.d("Warning", "playSoundByID - can not find mediaPlayer, nor mediaPlayer is not playing.");
    		}
    }
    
    /**
     * An id of -1 sets the device's music volume. For example, volume 0.5 with a maximum of 15
     * gives (int)7.5 = 7; flag 0 shows no volume UI. Any other id sets that player's left and
     * right volume.
     */
    public void setVolume(int id, float volume) {
    		if(id == -1) {
        		AudioManager mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        		if(mAudioManager != null) {
	        		int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	        		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(volume * maxVolume), 0);
        		}
    		} else {
	    		MediaPlayer mediaPlayer = soundMap.get(id);
	    		if(mediaPlayer != null) {
		            mediaPlayer.setVolume(volume, volume);
	    		}        	
    		}
    }
    /**
     * Releases the player and removes its entry. Later calls with this ID find nothing.
     */
    public void resetSound(int id) {
		MediaPlayer mediaPlayer = soundMap.get(id);
		if(mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
			soundMap.remove(id);
		}
    }
    
    private void pauseAllSounds() {
    	    try {
	    		if(showLog) Log.d("inform", "pauseAllSounds - 1");
	    		
	    	    // pausedSoundMap is used as a set: only players that were playing are recorded, so
	    	    // resumeAllSounds restarts only those.
	    	    java.util.Iterator<Integer> myVeryOwnIterator = soundMap.keySet().iterator();
	    	    while(myVeryOwnIterator.hasNext()) {
	    	        Integer _id = myVeryOwnIterator.next();
	    	        
	    	        MediaPlayer mediaPlayer = soundMap.get(_id);
	    	        if(mediaPlayer != null && mediaPlayer.isPlaying()) {
	    	        		if(showLog) Log.d("inform", "pause " + _id);
	    	    			pausedSoundMap.put(_id, _id);
	    	            mediaPlayer.pause();
	    	        }
	    	    }
	    	    
	    		if(showLog) Log.d("inform", "pauseAllSounds - 2");
    	    } catch (Exception e) {
    	    	e.printStackTrace();
    			Log.e("error", "pauseAllSounds - [1].");
	    	  } catch (StackOverflowError soe) {
			Log.e("error", "pauseAllSounds - [2]." + soe);
    	    } catch (Error err) {
			Log.e("error", "pauseAllSounds - [3]." + err);
	    	  } catch (Throwable t) {
	
    			Log.e("error", "pauseAllSounds - [4].");
    	      }
    }
    private void resumeAllSounds() {
	    	try {
	    		if(showLog) Log.d("inform", "resumeAllSounds - 1");
	    		
	    	    java.util.Iterator<Integer> myVeryOwnIterator = pausedSoundMap.keySet().iterator();
	    	    while(myVeryOwnIterator.hasNext()) {
	    	        Integer _id = myVeryOwnIterator.next();
	
	    	        // A player released since the pause is no longer in soundMap and is skipped.
	    	        MediaPlayer mediaPlayer = soundMap.get(_id);
	    	        if(mediaPlayer != null && !mediaPlayer.isPlaying()) {
	    	        		if(showLog) Log.d("inform", "resume " + _id);
	    	            mediaPlayer.start();
	    	        }
	    	    }
	    	    // Cleared so that the next pause starts with a fresh set.
	    	    pausedSoundMap.clear();
    	    
	    		if(showLog) Log.d("inform", "resumeAllSounds - 2");
    	    } catch (Exception e) {
    	    	e.printStackTrace();
			Log.e("error", "resumeAllSounds - [1].");
	    	  } catch (StackOverflowError soe) {
    			Log.e("error", "resumeAllSounds - [2]." + soe);
    	    } catch (Error err) {
    			Log.e("error", "resumeAllSounds - [3]." + err);
	    	  } catch (Throwable t) {
    			Log.e("error", "resumeAllSounds - [4].");
    	      }
    }
    
    
    
    
    
    
	
	
	public int notifyToAndroid(String msgType, String msg) {

		// Opens msg as a URL in a browsable activity and returns 0 without telling the listener.
		if(msgType.equals(SHOWWEB_MSGTYPE)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setData(Uri.parse(msg));
			context.startActivity(intent);

            if (showLog) Log.d("notifyToAndroid", "SHOWWEB_MSGTYPE:" + msg);
			
			return 0;
		}
		// Turns hit testing on or off. The message is still passed to the listener below.
		if(msgType.equals(CHECKHITTEST_MSGTYPE)) {
            Log.d("notifyToAndroid", "CHECKHITTEST_MSGTYPE:" + msg);
			checkHitTest = msg.equals("true");
		}
			
		// notify message to listener
		if(notifyListener != null) {
			// The listener's return value goes back to the caller; without a listener the result
			// is 0.
			return notifyListener.onNotify(msgType, msg);
		} else {
            if (showLog) Log.d("notifyToAndroid", "no listener");
			return 0;
		}
	}
	

	
	
    /** downloadFile */
    public static int downloadFile(String url, String local) {
		// Returns 0 on success and -1 on a non-200 status or any exception. The body goes to local
		// + ".tmp" and is renamed to local only after the whole body is written.
		int result = 0;
    		BufferedOutputStream out = null;
		try {
			// Rebuilding through the multi-argument URI constructor quotes illegal characters, so
			// a space in the path becomes %20.
			Uri parsedURI = Uri.parse(url);
			URI uri = new URI(parsedURI.getScheme(), parsedURI.getAuthority(), parsedURI.getPath(), parsedURI.getQuery(),
						parsedURI.getFragment());
			String encodedURL = uri.toString();
			if(!encodedURL.equals(url)) Log.d("log", "downloadFile - " + encodedURL);

			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet(encodedURL);
			HttpResponse response = client.execute(request);
			int code = response.getStatusLine().getStatusCode();
			if (code != HttpStatus.SC_OK) {
				Log.d("TriDBrowser", "downloadFile - " + encodedURL + "[" + code + "]");
				return -1;
			}
			InputStream is = response.getEntity().getContent();
       			String localTempPath = local + ".tmp";
			final int SIZE = 32 * 1024;
	        out = new BufferedOutputStream(new FileOutputStream(localTempPath), SIZE);
	        byte[] bytes = new byte[SIZE];
	        int numRead = 0;
	        while ((numRead = is.read(bytes, 0, SIZE)) > 0) {
	        	out.write(bytes, 0, numRead);
			Thread.sleep(0);	// for multi-task
	        }
	        out.close();
	        out = null;

	        // rename to the actual local path
	        new File(localTempPath).renameTo(new File(local));

		} catch (Exception e) {
			result = -1;
			e.printStackTrace();
		} finally {
			if(out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    		return result;
    }
    
    /** getHttpFile */
    public int getHttpFile(String url, String local) {
		// Same result codes as downloadFile, but the transfer is also abandoned when nowFinishing
		// becomes true.
		int result = 0;
    		BufferedOutputStream out = null;
		try {
			Uri parsedURI = Uri.parse(url);
			URI uri = new URI(parsedURI.getScheme(), parsedURI.getAuthority(), parsedURI.getPath(), parsedURI.getQuery(),
						parsedURI.getFragment());
			String encodedURL = uri.toString();
			if(!encodedURL.equals(url) && showLog) Log.d("log", "getHttpFile - " + encodedURL);

			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet(encodedURL);
			HttpResponse response = client.execute(request);
			int code = response.getStatusLine().getStatusCode();
			if (code != HttpStatus.SC_OK) {
				Log.d("TriDBrowser", "getHttpFile - " + encodedURL + "[" + code + "]");
				return -1;
			}
			long t = System.currentTimeMillis();
			InputStream is = response.getEntity().getContent();
       			// The temporary name includes the start time in milliseconds, so downloads to the
       			// same target started at different times use separate temporary files.
       			String localTempPath = local + ".tmp" + t;
			final int SIZE = 32 * 1024;
	        out = new BufferedOutputStream(new FileOutputStream(localTempPath), SIZE);
	        byte[] bytes = new byte[SIZE];
	        int numRead = 0;
	        int totalRead = 0;
	        while (!nowFinishing && (numRead = is.read(bytes, 0, SIZE)) > 0) {
	        	out.write(bytes, 0, numRead);
	        	totalRead += numRead;
	        }
	        out.close();
	        out = null;
	        // An abandoned transfer deletes its partial file and returns -1.
	        if(nowFinishing) {
	        		boolean deletionResult = new File(localTempPath).delete();
			Log.d("TriDBrowser", "getHttpFile - now finishing : " + encodedURL + " : " + totalRead + " : " +  deletionResult);
	        		result = -1;
	        } else {
		        // rename to the actual local path
		        new File(localTempPath).renameTo(new File(local));
	        }

		} catch (Exception e) {
			result = -1;
			e.printStackTrace();
		} finally {
			if(out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    		return result;
    }

    /** posts data (optionally with a file) and returns the response body */
    public String sendHttpData(String url, String data, int wait, String uploadFilePath, String uploadFileName, String postVarName) {
        // Returns the response body, or null on a missing upload file, a non-200 status on the
        // form path, an exception, or when finishing.
        String result = null;
        HttpClient httpclient = new DefaultHttpClient();
        try {
			InputStream is = null;

   	     // A wait of 0 or less means 10000 ms. These timeouts are set on httpclient, which only
   	     // the form branch below uses.
   	     int waitTime = wait > 0? wait:10*1000;
			HttpParams params = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(params, waitTime);
			HttpConnectionParams.setSoTimeout(params, waitTime);
	            
			if(showLog) Log.d("sendHttpData", "sendHttpData1 - " + url);
	        
	        // uploadFilePath must not be null. A non-empty path switches to a multipart upload
	        // over HttpURLConnection.
	        if(!uploadFilePath.equals("")) {
	            File file = new File (uploadFilePath);
	            if(!file.exists()) {
	    			Log.e("error", "sendHttpData - no file data.." + uploadFilePath);
	    			return null;
	            }
	        	
		        URL connectURL = new URL(url);
		        HttpURLConnection conn = (HttpURLConnection)connectURL.openConnection();
		            
	            String boundary =  "_pup_Xu02=$";
	            conn.setDoInput(true);
	            conn.setDoOutput(true);
	            conn.setUseCaches(false);
	            conn.setRequestMethod("POST");
	            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
	            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
	            
	            // param
	            dos.writeBytes("--" + boundary + "\r\n");
	            // The first part is a form field named postVarName holding data. The second part
	            // is the file, under the field name "file1".
	            dos.writeBytes("Content-Disposition: form-data; name=\"" + postVarName + "\"\r\n\r\n"
	            		+ data + "\r\n--" + boundary + "\r\n");
	            
	            // zipped file
	            dos.writeBytes("Content-Disposition: form-data; name=\"file1\"; filename=\"" + uploadFileName +
	            		"\"\r\nContent-Type: application/octet-stream\r\n\r\n");
	            
	            FileInputStream fileInputStream = new FileInputStream(file);
	            // For a file, available() gives the bytes left, so each chunk is the smaller of
	            // that and 32768. For example, a 40000-byte file is sent as 32768 and 7232 bytes,
	            // after which read returns 0 and the loop ends.
	            int bytesAvailable = fileInputStream.available();
	            int maxBufferSize = 32 * 1024;
	            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
	            byte[]buffer = new byte[bufferSize];
	            
	            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
	            while(bytesRead > 0 && !nowFinishing) {	
		            dos.write(buffer,0,bytesRead);
		            bytesAvailable = fileInputStream.available();
		            bufferSize = Math.min(bytesAvailable,maxBufferSize);
		            bytesRead = fileInputStream.read(buffer, 0, bufferSize);
	            }
	            fileInputStream.close();
	            
	            if(nowFinishing) {
	            		if(showLog) Log.d("TriDBrowser", "sendHttpData - now finishing1 : " + url);
	            		return null;
	            }
	            
	            dos.writeBytes("\r\n");
	            dos.writeBytes("--" + boundary + "--" + "\r\n");
	            dos.flush();
	            
	            is = conn.getInputStream();
	            
	        } else {
	            // make POST request
				HttpPost httppost = new HttpPost(url);
	            httppost.setHeader("Content-type", "application/x-www-form-urlencoded");

		        // With an empty postVarName the body is data as given; otherwise it is
		        // "name=data".
		        String postData = null;
		        if(postVarName.equals("")) postData = data;
		        else postData = postVarName + "=" + data;
	            StringEntity se = new StringEntity(postData);
	            httppost.setEntity(se);
	            
	            // send data and get response
	            HttpResponse response = httpclient.execute(httppost);

				int code = response.getStatusLine().getStatusCode();
				if (code != HttpStatus.SC_OK) {
					if(showLog) Log.d("log", "sendHttpData - " + url + "[" + code + "]");
					return null;
				}
	
	            is = response.getEntity().getContent();
	        }
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            String line = "";
            StringBuilder responseString = new StringBuilder();
            // Lines are joined without separators, so a body "a\nb" becomes "ab".
            while (!nowFinishing && (line = in.readLine()) != null) {
                responseString.append(line);
            }
            in.close();
            if(nowFinishing) {
            		if(showLog) Log.d("TriDBrowser", "sendHttpData - now finishing2 : " + url);
            		return null;
            }
            
			if(showLog) {
				Log.d("sendHttpData", "response : " + responseString.toString());
			}

            result = responseString.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
		return result;
    }

	/** getImageSize */
	public static void getImageSize(String imagePath, int[] size) {
		// inJustDecodeBounds reads only the dimensions without allocating pixels. If decoding
		// fails, both sizes come back as -1.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		size[0] = options.outWidth;
		size[1] = options.outHeight;
	}
	
	/** getImagePixels */
	public static int getImagePixels(String imagePath, int[] pixels) {
		// pixels must hold width*height entries, e.g. as reported by getImageSize. The method
		// returns 1 if the image has alpha, and -1 if it can't be decoded.
		Bitmap src = BitmapFactory.decodeFile(imagePath);
		if (src == null) return -1;
		// The row stride equals the image width, so the rows are packed with no gaps.
		src.getPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
		return src.hasAlpha() ? 1 : 0;
	}
	
	/** capture screen shot */
	public boolean captureScreen(int x, int y, int w, int h, String outPath, int jpgQuality) {
		
		// The extension is taken after the last dot and lowercased, so "shot.PNG" counts as png.
		// Only png and jpg are accepted.
		int lastPos = outPath.lastIndexOf(".");
		if(lastPos == -1) {
			Log.e("error", "captureScreen - invalid file name.");
			return false;
		}
		String ext = outPath.substring(lastPos + 1, outPath.length()).toLowerCase();
		boolean isPNG = ext.equals("png");
		boolean isJPG = ext.equals("jpg");
		if(!isPNG && !isJPG) {
			Log.e("error", "captureScreen - only support for png or jpg.");
			return false;
		}

		// context must be an Activity, or this cast throws.
		Activity parent = (Activity)context;
	    View view = parent.getWindow().getDecorView();
	    
	    Rect rect = new Rect();
	    Window win = parent.getWindow();
	    
	    // status bar height
	    win.getDecorView().getWindowVisibleDisplayFrame(rect);
	    // The top of the visible frame is the height of the status bar.
	    int statusBarHeight = rect.top;
		
	    // top of the content view
		Rect contentRect = new Rect();
		win.findViewById(android.R.id.content).getWindowVisibleDisplayFrame(contentRect);
		int contentViewTop = win.findViewById(android.R.id.content).getTop();
	    // Falls back to the status bar height when the content view reports a top of 0.
	    if(contentViewTop == 0 && statusBarHeight > 0) {
	    	contentViewTop = statusBarHeight;
	    }
	    Log.d("captureScreen", "statusBarHeight = " + statusBarHeight + " full BarHeight = " + contentViewTop + " rect = " + contentRect);
	    
	    view.setDrawingCacheEnabled(true);
		Bitmap screenBitmap = view.getDrawingCache();

		Bitmap saveImage = screenBitmap;
	    // x and y are given relative to the content area and clamped to the screen. For example,
	    // on a 720x1280 screen with content top 50, a request of y=1200, h=100 becomes y=1250 and
	    // h=30.
	    if(w > 0 && h > 0) {
	    	if(x < 0) x = 0;
	    	if(y < 0) y = 0;
	    	y += contentViewTop;		// add
	    	
	    	if(x + w > screenBitmap.getWidth()) {
	    		w = screenBitmap.getWidth() - x;
	    	}
	    	if(y + h > screenBitmap.getHeight()) {
	    		h = screenBitmap.getHeight() - y;
	    	}
	    	
	    	if(w <= 0 || h <= 0) {
	    		Log.e("error", "captureScreen - out of range.");
	    		return false;
	    	}
	    	
	    	// trim
			saveImage = Bitmap.createBitmap(screenBitmap, x, y, w, h);
	    } else {
	    	// With w or h 0 or less, the whole screen is captured without the area above the
	    	// content.
	    	if(contentViewTop > 0) {
		    	saveImage = Bitmap.createBitmap(screenBitmap, 0, contentViewTop, screenBitmap.getWidth(), screenBitmap.getHeight() - contentViewTop);
	    	}
	    }
	    
        boolean success = false;
        try {
            File f = new File(outPath);
            f.createNewFile();
            
			OutputStream outStream = new FileOutputStream(f);
			
			if(isPNG) {
				saveImage.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			} else if(isJPG) {
				// A JPEG quality of 0 or less becomes 90. PNG is lossless, so its quality value of
				// 100 is ignored.
				if(jpgQuality <= 0) jpgQuality = 90;
				saveImage.compress(Bitmap.CompressFormat.JPEG, jpgQuality, outStream);
			}
			outStream.close();
			
			success = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

	    // Turned off again after saving, whether or not saving worked.
	    view.setDrawingCacheEnabled(false);
	    return success;
	}

	
	
	
	// hit-test
	private HashMap<Integer, Rect> guiRectsForHitTest;
	/**
	 * While this is false, checkHitTest reports every point as a hit. notifyToAndroid sets it.
	 */
	private boolean checkHitTest = false;
	public void setGUIRectForHitTest(int GUIID, int x, int y, int w, int h) {
		// Width and height become right and bottom edges. Rect.contains includes the left and top
		// edges but excludes the right and bottom ones. A repeated ID replaces its rectangle.
		synchronized(guiRectsForHitTest) { guiRectsForHitTest.put(GUIID, new Rect(x, y, x + w, y + h)); }
	}
	public void resetGUIRectForHitTest(int GUIID) {
		synchronized(guiRectsForHitTest) {
			Rect r = guiRectsForHitTest.get(GUIID);
			if(r != null) guiRectsForHitTest.remove(GUIID);
		}
	}
	/**
	 * With hit testing on, a point hits only if it lies in at least one registered rectangle; with
	 * none registered, the result is false.
	 */
	public boolean checkHitTest(int x, int y) {
		if (!checkHitTest) return true;
		
		synchronized(guiRectsForHitTest) {
			
			if(guiRectsForHitTest.size() == 0) return false;
			
			java.util.Iterator<Integer> iter = guiRectsForHitTest.keySet().iterator();
			while(iter.hasNext()) {
		        Integer _id = iter.next();
		        Rect value = guiRectsForHitTest.get(_id);
		        if(value.contains(x, y)) {
		        	return true;
		        }
			}
		}
		return false;
	}
	
	
	
	
	
	// System Infomation
	public String getSystemInfo(int infoType, String strType) {
		// Returns SDK level, model, language, package name and device ID joined by tabs. An empty
		// field is replaced by a space so that no field between the tabs is empty.
		if(infoType == INFO_SYSTEM) {
			String model = Build.MODEL;
			if(model.equals("")) model = " ";
			String lang = Locale.getDefault().getLanguage();
			if(lang.equals("")) lang = " ";
			String packageName = context.getPackageName();
			if(packageName.equals("")) packageName = " ";
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if(androidId.equals("")) androidId = " ";
			return Build.VERSION.SDK_INT + "\t" + model + "\t" + lang + "\t" + packageName + "\t" + androidId;
		} else if(infoType == INFO_ACCOUNT) {
			// Values are stored in the app-private preferences file named after the package. A
			// missing key gives "".
			SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			return prefs.getString(strType, "");
		}
		return "";
	}
	
	public void setSystemInfo(int infoType, String strType, String data) {
		if(infoType == INFO_ACCOUNT) {
			SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		    SharedPreferences.Editor edit = prefs.edit();
		    // Empty data removes the key, so getSystemInfo returns "" in both cases. commit writes
		    // the change before returning.
		    if(data.equals("")) {
		    	edit.remove(strType);
		    } else {
		    	edit.putString(strType, data);
		    }
		    edit.commit();
		}
	}
	
	public void enableLog(boolean on) {
		showLog = on;
	}

	/**
	 * Off by default. It gates most of the debug logs in this class.
	 */
	private boolean showLog = false;
}
