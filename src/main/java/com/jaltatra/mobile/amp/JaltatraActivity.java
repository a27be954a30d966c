/*
 * Hosts a Cordova web view and a native runtime in one activity, and connects Android events to
 * that runtime. onCreate holds a partial wake lock, loads the start page, puts a desktop view with
 * a full-screen splash image in place, registers the activity and system services with the
 * MobServiceApp singleton, and reads an optional "url=" deep link. RunAwsApp then sets up the
 * native side on a background thread and calls AmpMain. Back presses, orientation changes, pinch
 * gestures and payment results are posted to native threads by id through NDKAppFunction.
 * Lifecycle events go to the registered status listeners, and camera or album picks leave their
 * file path in mStrResultFile for getResultFile. The static helpers turn a Cordova PluginResult
 * into a semicolon-separated string and post it to threadId.
 */
package com.jaltatra.mobile.amp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jaltatra.mobile.amp.define.WindowsMacroDef;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;
import com.jaltatra.mobile.amp.runtime.AppAWSService;
import com.jaltatra.mobile.amp.runtime.AppRuntimeService;
import com.jaltatra.mobile.amp.runtime.ContainerView;
import com.jaltatra.mobile.amp.runtime.MobServiceApp;
import com.jaltatra.mobile.amp.util.AwsInit;
import com.jaltatra.mobile.amp.util.SysMiscUtils;
import com.jaltatra.mobile.amp.wnd.AMDesktopView;
import com.jaltatra.mobile.amp.wnd.AMMapViewContainer;
import com.mirario.mobile.R;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONException;

public class JaltatraActivity extends CordovaActivity 
{
	/**
	 * Request codes that onActivityResult dispatches on. Only 1, 2, 3 and 5 get their own
	 * handling. Every code, including 0, 4 and 7, still reaches mResultListener afterwards.
	 */
	public static final int ACTIVITY_RESULT_GPS_SETTINGS  = 0;
	public static final int ACTIVITY_RESULT_CAMERA_PHOTO  = 1;
	public static final int ACTIVITY_RESULT_CAMERA_VIDEO  = 2;
	public static final int ACTIVITY_RESULT_ALBUMS_PHOTO  = 3;
	public static final int ACTIVITY_RESULT_ALBUMS_VIDEO  = 4;
	public static final int ACTIVITY_RESULT_PAYMENT  	  = 5;
	public static final int ACTIVITY_RESULT_MAIL  	  	  = 7;
	
	/**
	 * Loaded into the Cordova web view during onCreate, before the desktop view becomes the
	 * content view.
	 */
	private static final String START_URL  				  = "file:///android_asset/www/index.html";

	/** device size type */
	private static final int eDeviPhone4   				  = 104;
	/**
	 * RunAwsApp picks one of these from the inch value returned by SysMiscUtils.Init: up to 4.9
	 * gives 104, up to 6.9 gives 105, and anything larger gives 2. The chosen value is passed to
	 * AmpMain.
	 */
	private static final int eDeviPhone5   				  = 105;
	private static final int eDeviPad 	   				  = 2;
		
	/**
	 * Set only when initNDK fails to load a native library. In that mode the back key without a
	 * listener falls to default handling, and onDestroy does not call System.exit.
	 */
	private static boolean   mTestMode		   		      = false;
	private ImageView   	 mSplashView                  = null;
	/**
	 * Partial wake lock acquired once in onCreate and released in onDestroy.
	 */
	private PowerManager.WakeLock wakeLock                = null;
	
	/**
	 * Target thread for sendPluginResultEx. While it is 0, plugin results are dropped.
	 */
	public  static long 	 threadId; // Thread that receives plugin results.
	
	/**
	 * When true, onPaymentResult ignores every result and onDestroy stops PayPalService.
	 */
	private boolean  bIsPayPalActivity                    = false;
	/**
	 * Thread id and view handle that onPaymentResult posts its payment event messages to.
	 */
	private long     nPayPalThreadID                      = 0;
	private int      nPayPalRootView 	                  = 0;
	private int 	 mAppIcon                 			  = 0;
	/**
	 * Notified in registration order on pause, resume and new intent. A listener added twice gets
	 * each callback twice, because add does not check for duplicates.
	 */
	private ArrayList<ActivityStatusListener> mStatusListener = new ArrayList<ActivityStatusListener>();
	
	private ActivityReturnKeyListener mReturnKeyListener  = null;
	private ActivityResultListener    mResultListener     = null;
	private OrientationEventListener  mOrientationListener;
	/**
	 * Written by the RunAwsApp thread with the native thread id. Back presses are posted there
	 * once it is nonzero.
	 */
	public  static long mThreadId                         = 0;
	/**
	 * Passed unchanged to AmpMain as its test-case argument.
	 */
	public static long pTestCaseProc                      = 0;
	
	/**
	 * Has two roles. Before a capture, a caller sets it through setResultFilePath: the photo path
	 * for the camera, or a directory for video. After a video capture or album pick, it is
	 * overwritten with the resulting file's path, or with null when an album path can't be
	 * resolved.
	 */
	private String   mStrResultFile;
	private String   mStrTempFile;
	private String   mstrPaymentErrorInfo;
	private String   mstrPaymentInfo;
	private int      nPaymentHandle;
	private int      mLastRotation  	                  = 0;
	/**
	 * Starts at 0, which is neither portrait nor landscape, so the first configuration change with
	 * either orientation counts as a rotation.
	 */
	private int      mLastScreenOrientation               = 0;
	
	/**
	 * Taken from the "url" string extra of the launching intent. RunAwsApp passes it to
	 * SysMiscUtils.SetStartAppUrl when it is not null, and getStarApp returns it.
	 */
	private String   mStrStartAppUrl                      = null;
	private ScaleGestureDetector scaleGD                  = null;
	private ViewScaleGestureListener viewScaleListen      = new ViewScaleGestureListener();
	private JaltatraWebChromClient JaltatraWebClient          = null;
	private ExposedJsApiForCordovaPlugin JaltatraJSAPI      = null;
	
	static {		
		// Runs once, when the class is first initialized. The EonAmp library is therefore loaded
		// before any other code of this class runs, including the static initNDK.
		System.loadLibrary("EonAmp");
		
		SysMiscUtils.LowLevelInit();
	}
	
	@SuppressLint("Wakelock")
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{  
		// Taken before super.onCreate. The tag is the class's canonical name.
		if (wakeLock == null)
		{
			PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getCanonicalName());  
		    wakeLock.acquire();
		}
		
        super.onCreate(savedInstanceState);  
        
		// Android requires window features to be requested before content is set, so this comes
		// ahead of setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  	    
		
		mStrStartAppUrl = getIntent().getStringExtra("url");
		
		// Set properties for cordova webview
		JaltatraJSAPI = new ExposedJsApiForCordovaPlugin(this);	
		// The Cordova web view must exist before its chrome client is replaced on the following
		// lines.
		super.loadUrl(START_URL);	    

		// The cast assumes the system web view engine, whose view is a SystemWebView.
		JaltatraWebClient = new JaltatraWebChromClient(this);
	    ((SystemWebView)getCordovaWebView()).setWebChromeClient(JaltatraWebClient);
	    
		// The desktop view replaces the activity's content and carries the main window id. The
		// splash image is its first child.
		AMDesktopView view = new AMDesktopView(this);
		view.setId(WindowsMacroDef.MAINWINDOW_ID);
		setContentView(view);
		 
		// Create splash view
		mSplashView = new ImageView(this);
		view.addView(mSplashView);
		// addView gave the splash ContainerView layout params. They are stretched so the splash
		// covers the whole desktop.
		ContainerView.LayoutParams pView = (ContainerView.LayoutParams)mSplashView.getLayoutParams(); 	
		pView.width = ViewGroup.LayoutParams.MATCH_PARENT; pView.height = ViewGroup.LayoutParams.MATCH_PARENT; 
		mSplashView.setLayoutParams(pView); 
		// Subclasses may fill the splash view here. It stays on top until destroySplash removes
		// it.
		onStartSplash(mSplashView);
		
		view.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		Activity activity = this;
		String urlparam = "";
		String url = "";

		// Other code reaches the activity and the UI thread id through the singleton, including
		// the RunAwsApp thread, which reads getMainActivity.
		MobServiceApp.Instance().setMainActivity(activity);
		MobServiceApp.Instance().setMainThreadId(Thread.currentThread().getId());

		MobServiceApp.Instance().setClipManager(getSystemService(CLIPBOARD_SERVICE));
		MobServiceApp.Instance().setInputManager(getSystemService(Context.INPUT_METHOD_SERVICE));
		MobServiceApp.Instance().InitWifiLock();	
		MobServiceApp.Instance().InitScaleGD(activity);
		
		// Deep-link parsing, used only when the query starts with "url=". "url=abc&x=1" gives url
		// "abc" and urlparam "x=1". "url=abc" gives url "abc" and urlparam "". "a=1&url=b" gives
		// url "" but keeps the whole query as urlparam. A URI without a query gives url "" and
		// urlparam null.
		Uri uri = getIntent().getData();
		if (uri != null) {
			urlparam = uri.getQuery();
			if (urlparam != null) {
				int index = urlparam.indexOf("url=");
				if (index == 0)
				{
					String tmpParam = urlparam.substring(index + 4);
					int index2 = tmpParam.indexOf('&');
					if (index2 != -1) {
						url = tmpParam.substring(0, index2);
						urlparam = tmpParam.substring(index2 + 1);
					} else
					{
						url = tmpParam;
						urlparam = "";
					}

					// The consumed link is replaced in the intent so onResume, which parses the
					// intent data again, does not deliver it a second time.
					Uri newUri = Uri.parse("");
					getIntent().setData(newUri);
				}
				else
					url = "";
			} else {
				url = "";
			}
		} else
			url = "";

		// Native startup runs on its own thread, so onCreate returns while the splash is still
		// showing.
		RunAwsApp(urlparam, url);
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// OnScreenRotation fires only when the orientation value changed. screenOrientationNotify
		// runs on every configuration change anyway.
		if (mLastScreenOrientation != newConfig.orientation) {
			if (mReturnKeyListener != null)
				mReturnKeyListener.OnScreenRotation();
		}

		mLastScreenOrientation = newConfig.orientation;

		super.onConfigurationChanged(newConfig);

		screenOrientationNotify();
	}

	/**
	 * Assumes the engine's view is a WebView, as it is with the system engine.
	 */
	public WebView getCordovaWebView(){
		return (WebView) super.appView.getView();
	}
	
	public CordovaWebViewEngine getCordovaWebViewEngine(){
		return super.appView.getEngine();
	}

	/**
	 * Acts only for portrait or landscape, and only after the native app thread is known. It hides
	 * the soft keyboard using the focused view's token, or the decor view's token when nothing has
	 * focus, and forces a relayout. A separate thread then waits 800 ms before posting
	 * EONM_SCREEN_ORIENTATION, so the wait does not block the UI thread. onResume also calls this.
	 */
	public void screenOrientationNotify()
	{
		int cfgOrientation = getResources().getConfiguration().orientation;
		if ((cfgOrientation == Configuration.ORIENTATION_PORTRAIT || cfgOrientation == Configuration.ORIENTATION_LANDSCAPE) &&
			MobServiceApp.Instance().GetAWSThreadId() != 0)
		{
		    final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imm != null && getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		    }
			else
			{
				if (imm != null)
				{
					imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
				}	
			}
				
			getWindow().getDecorView().requestLayout();
			getWindow().getDecorView().invalidate();
			new Thread()
			{
				@Override
				public void run()
				{
					SleepLeft(800);
					NDKAppFunction.JavaPostThreadMessage(MobServiceApp.Instance().GetAWSThreadId(), 0, WindowsMacroDef.EONM_SCREEN_ORIENTATION, 0, 0, 0, 0);

				}
			}.start();

		}
	}
	
	/**
	 * Holds a single listener, so a new one replaces the old and null removes it. While one is
	 * set, it takes every back press.
	 */
	public void setReturnkeyListener(ActivityReturnKeyListener lis)
	{
		mReturnKeyListener = lis;
	}

	/**
	 * Returns 0 when the named resource is not found in this package, or when resources are
	 * unavailable.
	 */
	@SuppressLint("DiscouragedApi")
	public int getResourceByName(String type, String name)
	{
		int Res = 0;
		Resources res = getResources();
		if (res != null)
			Res = res.getIdentifier(name, type, this.getPackageName());

		return Res;
	}

	public void setApplicationIcon(int id)
	{
		mAppIcon = id;
	}

	public int getApplicationIcon()
	{
		return mAppIcon;
	}

	public void setResultListener(ActivityResultListener listener)
	{
		mResultListener = listener;
	}

	public void setResultFilePath(String fileName)
	{
		mStrResultFile = fileName;
	}

	public void setResultTempFile(String fileName)
	{
		mStrTempFile = fileName;
	}
	
	public String getResultFile()
	{
		return mStrResultFile;
	}

	public void setIsPaypalActivity(boolean IsPayPal)
	{
		 bIsPayPalActivity = IsPayPal;
	}

	public void setPaypalThreadID(long threadID)
	{
		 nPayPalThreadID = threadID;
	}

	public void setPaypalRootView(int handle)
	{
		 nPayPalRootView = handle;
	}

	public String getPaymentInfo()
	{
		return mstrPaymentInfo;
	}

	public String getPaymentErrorInfo()
	{
		return mstrPaymentErrorInfo;
	}

	public void setPaymentHandle(int handle)
	{
		nPaymentHandle = handle;
	}

	//FUNCTION: pause and hide all map views.
	public void pauseAllMap()
	{
		ActivityStatusListener listener;
		int count = mStatusListener.size(); 
		for(int i = 0; i < count; i++)
		{  
			listener = mStatusListener.get(i);
			if(listener != null && listener instanceof AMMapViewContainer)
			{	
				listener.onPause();
				((AMMapViewContainer)listener).hideMapView(true);
			}
		} 
	}

	//FUNCTION: resume and show all map views.
	public void resumeAllMap()
	{
		ActivityStatusListener listener;
		int count = mStatusListener.size(); 
		for(int i = 0; i < count; i++)
		{  
			listener = mStatusListener.get(i);
			if(listener != null && listener instanceof AMMapViewContainer)
			{	
				listener.onResume();
				((AMMapViewContainer)listener).hideMapView(false);
			}
		} 
	}

	public void addStatusListener(ActivityStatusListener listener)
	{
		mStatusListener.add(listener);
	}

	/**
	 * Removes only the first matching entry. Any exception is swallowed.
	 */
	public void removeStatusListener(ActivityStatusListener listener)
	{
		try 
		{
			mStatusListener.remove(listener);
		} 
		catch(Exception e)
		{ }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A return-key listener takes precedence over everything else. Without one, outside test
		// mode, back is always consumed. It is posted to the native thread only once mThreadId is
		// set, so earlier presses are ignored.
		if (mReturnKeyListener != null && keyCode == KeyEvent.KEYCODE_BACK) {
			mReturnKeyListener.OnReturn();
			return true;
		} else if (!mTestMode && keyCode == KeyEvent.KEYCODE_BACK) {
			if (mThreadId != 0)
				NDKAppFunction
						.JavaPostThreadMessage(mThreadId, 0,
								WindowsMacroDef.EONM_BACKBUTTON_CLICKED, 0, 0, 0, 0);
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	 
	
	@Override
	public void onDestroy() {  
		// Releases the lock taken in onCreate, and only if it is still held.
		if (wakeLock != null && wakeLock.isHeld())
		{
			wakeLock.release();
			wakeLock = null;
		}
		SysMiscUtils.UnInit(this);
		super.onDestroy();
		// Outside test mode, the process is ended with status 0 right after the base-class
		// teardown.
		if (!mTestMode)
			System.exit(0);

		if (bIsPayPalActivity) {
			Intent intent = new Intent(this, PayPalService.class);
			stopService(intent);
		}
 	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The per-request handlers run first, so they have filled mStrResultFile or the payment
		// fields before mResultListener hears the result code.
		if (requestCode != ACTIVITY_RESULT_GPS_SETTINGS) {
			if (ACTIVITY_RESULT_CAMERA_PHOTO == requestCode) {
				onCameraPhotoResult(resultCode, data);
			} else if (ACTIVITY_RESULT_CAMERA_VIDEO == requestCode) {
				onCameraVideoResult(resultCode, data);
			} else if (ACTIVITY_RESULT_ALBUMS_PHOTO == requestCode) {
				onAlbumsPhotoResult(resultCode, data);
			} else if (ACTIVITY_RESULT_PAYMENT == requestCode) {
				onPaymentResult(resultCode, data);
			}
		}
		if (mResultListener != null) {
			mResultListener.onResult(resultCode);
		}
	}

	/**
	 * Maps the EXIF orientation to 90, 180 or 270. Every other value, a missing tag or an
	 * IOException gives 0.
	 */
	public int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return degree;
	}

	/**
	 * Returns a rotated copy and recycles the input, so the caller must use only the returned
	 * bitmap. If memory runs out, the original comes back unrotated. If createBitmap hands back
	 * the source itself, the identity check keeps it from being recycled.
	 */
	public Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);

		Bitmap bmp = null;		
		try {
			// 创建新的图片
			bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		} catch(OutOfMemoryError e) {
			
		}
		
		if(bmp == null)
			bmp = bitmap;

		if (bitmap != bmp) {
			bitmap.recycle();
		}

		return bmp;
	}

	/**
	 * Decodes the file at full resolution with sample size 1. The result is null if the file can't
	 * be decoded.
	 */
	public Bitmap getCompressPhoto(String path) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		int inSampleSize = 1;
		options.inSampleSize = inSampleSize;
		bitmap = BitmapFactory.decodeFile(path, options);

		return bitmap;
	}

	/**
	 * Overwrites the file as JPEG at quality 30 and returns the path, or null on failure. The
	 * bitmap is recycled in every case.
	 */
	public String savePhoto(Bitmap bitmap, String path) {
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 30, outStream);
			return path;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (outStream != null)
					outStream.close();
				if (bitmap != null)
					bitmap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void onCameraPhotoResult(int resultCode, Intent data) {
		if (resultCode != RESULT_OK)
			return;

		// The camera wrote to the path stored beforehand through setResultFilePath.
		String path = getResultFile();
		try {
			// Rotate the photo upright according to its EXIF orientation.
			int ang = readPictureDegree(path);
			// Only rotated photos are decoded and re-encoded. Upright photos keep their original
			// file and quality.
			if (ang > 0) {
				Bitmap bitmap = getCompressPhoto(path);
				bitmap = rotaingImageView(ang, bitmap);
				savePhoto(bitmap, path);
			}

			long tempValue = System.currentTimeMillis();
			// Adds the photo to the media store, titled with the current time in milliseconds.
			MediaStore.Images.Media.insertImage(this.getContentResolver(),
					path, String.valueOf(tempValue), "");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void onCameraVideoResult(int resultCode, Intent data) {
		if (resultCode != RESULT_OK)
			return;

		String path = "";
		FileOutputStream outputStream = null;
		InputStream inStream = null;
		try {
			// Without a data URI, the newest row in the external video store, sorted by
			// DATE_MODIFIED, is taken as the recording.
			Uri tempUri = data.getData() != null ? data.getData()
					: MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			String[] project = { MediaStore.Images.Media.DATA };
			Cursor cursor = this.getContentResolver().query(tempUri, project,
					null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
			if (cursor.moveToNext())
				path = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATA));
			cursor.close();

			int bytesRead = 0;
			byte[] buffer = new byte[1024];

			// Read from the returned data URI when present, otherwise from the queried path.
			if (data.getData() != null)
				inStream = this.getContentResolver().openAssetFileDescriptor(data.getData(), "r").createInputStream();
			else
				inStream = new FileInputStream(path);

			if (inStream != null) {
				// The file name is the formatted time with a 12-hour hour field, plus ".3gp". If
				// that name is taken, a random number from 0 to 19 is appended once, for example
				// suffix 7.
				String strName = DateFormat.format("yyyyMMddhhmmss",
						new Date()).toString();
				File saveDir = null;
				File saveFile = null;

				// A non-empty mStrResultFile is treated as the target directory and created one
				// level deep if missing. Otherwise the app data directory from AwsInit is used.
				if (!"".equals(mStrResultFile)) {
					saveDir = new File(mStrResultFile.toString());
					if (!saveDir.exists())
						saveDir.mkdir();

					saveFile = new File(mStrResultFile, strName + ".3gp");
					if (saveFile.exists()) {
						strName = strName
								+ String.valueOf((int) (20 * (Math.random())));
						saveFile = new File(mStrResultFile, strName + ".3gp");

					}
				} else {
					saveFile = new File(AwsInit.getAppSdDataDir(), strName
							+ ".3gp");
					if (saveFile.exists()) {
						strName = strName
								+ String.valueOf((int) (20 * (Math.random())));
						saveFile = new File(AwsInit.getAppSdDataDir(), strName
								+ ".3gp");
					}

				}

				// From here on, mStrResultFile holds the full path of the copied video rather than
				// its directory.
				mStrResultFile = saveFile.toString();
				outputStream = new FileOutputStream(saveFile);
				// Copies in 1 KB chunks until read reports no more bytes.
				while ((bytesRead = inStream.read(buffer)) > 0)
					outputStream.write(buffer, 0, bytesRead);

				inStream.close();
				outputStream.close();
			} else {
				Log.e("JaltatraMobile", "Record video get data failed!");
				
				// Report the failure to the result listener.
				if (mResultListener != null) {
					mResultListener.onResult(0);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (inStream != null)
					inStream.close();
				if (outputStream != null)
					outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void onAlbumsPhotoResult(int resultCode, Intent data) {
		if (resultCode != RESULT_OK)
			return;

		// The path comes from the DATA column first. If that column is null, it is looked up
		// through the media store. If the query returns no cursor, the URI's own path is used.
		Uri uri = data.getData();
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();

			String imgPath = cursor.getString(cursor
					.getColumnIndex(proj[0]));
			if (imgPath == null) {
				// Resolve "type:id" document paths through the matching media store.
				String path = uri.getPath();
				// For a last segment "image:42", ss is ["image", "42"], so the images store is
				// queried for _id 42. A segment without ':' leaves imgPath null.
				String index = path.substring(path.lastIndexOf("/") + 1, path
						.length());
				String[] ss = index.split(":");

				String type = ss[0];
				if(ss.length >= 2)
				{
					String id = ss[1];
					Uri contentUri = null;
					if("image".equals(type)) {
						contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					}
					else if("video".equals(type)) {
						contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
					}
					else if("audio".equals(type))
						contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
					
					String selection = " _id=?";
					String[] selectionArgs = { id };
					imgPath = getDataColumn(contentUri, selection, selectionArgs);
				}
				
			}
			mStrResultFile = imgPath;
			cursor.close();
		} else {
			mStrResultFile = uri.getPath();
		}
	}

	private void onPaymentResult(int resultCode, Intent data) {
		// In the PayPal activity mode, payment results are not reported from here.
		if (bIsPayPalActivity)
			return;

		// Each outcome posts WM_EONMOB_PAYMENT_EVENT with nPaymentHandle and a status: 1 for a
		// confirmation, -1 when it can't be turned into JSON, 2 for a cancel, and 3 for result
		// code 2. RESULT_OK without a confirmation posts nothing.
		if (resultCode == Activity.RESULT_OK) {
			PaymentConfirmation confirm = (PaymentConfirmation) data
					.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
			if (confirm != null) {
				try {
					// Stored before the message is posted, so the native side can read it through
					// getPaymentInfo on receipt. The JSON is indented by 4 spaces.
					mstrPaymentInfo = confirm.toJSONObject().toString(4);
					NDKAppFunction.JavaPostThreadMessage(nPayPalThreadID,
							nPayPalRootView,
							WindowsMacroDef.WM_EONMOB_PAYMENT_EVENT,
							nPaymentHandle, 1, 0, 0);
				} catch (JSONException e) {
					mstrPaymentErrorInfo = e.toString();
					NDKAppFunction.JavaPostThreadMessage(nPayPalThreadID,
							nPayPalRootView,
							WindowsMacroDef.WM_EONMOB_PAYMENT_EVENT,
							nPaymentHandle, -1, 0, 0);
				}

			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			NDKAppFunction.JavaPostThreadMessage(nPayPalThreadID,
					nPayPalRootView, WindowsMacroDef.WM_EONMOB_PAYMENT_EVENT,
					nPaymentHandle, 2, 0, 0);
		} else if (resultCode == 2) {
			NDKAppFunction.JavaPostThreadMessage(nPayPalThreadID,
					nPayPalRootView, WindowsMacroDef.WM_EONMOB_PAYMENT_EVENT,
					nPaymentHandle, 3, 0, 0);
		}
	}
	
	/**
	 * Returns the DATA column of the first matching row. The result is null when nothing matches
	 * or the query throws.
	 */
	protected String getDataColumn(Uri uri, String selection, String[] selectionArgs) 
	{
        Cursor cursor = null;
        String path = null;
        String column = MediaStore.Images.Media.DATA;
        String[] projection = { column };
        
		try
		{
	        cursor = this.getContentResolver().query(uri, projection, selection, selectionArgs, null);
	        if(cursor != null && cursor.moveToFirst())
	        {
	            int col_index = cursor.getColumnIndexOrThrow(column);
	            path = cursor.getString(col_index);
	        }
	        
	        cursor.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
        
        return path;
	}
	
	@Override
	protected void onResume()
	{		
		super.onResume();

		// Re-sends the orientation on every resume, then resumes each listener in registration
		// order.
		screenOrientationNotify();
		
		int nSize = mStatusListener.size(); 
		for (int i = 0; i < nSize; i++) 
		{ 
			ActivityStatusListener rule = mStatusListener.get(i); 
			if (rule != null)
				rule.onResume();
		}

		// Handles links delivered through onNewIntent, which stores the new intent. Unlike
		// onCreate, the parts are handed to the running native side through SetSchemeParam. A
		// query that does not start with "url=" is ignored and left in place.
		Uri uri = getIntent().getData();
		if (uri != null) {
			String query = uri.getQuery();
			if (query != null) {
				int index = query.indexOf("url=");
				if (index == 0) {
					String url;
					String urlparam;

					String tmpParam = query.substring(index + 4);
					int index2 = tmpParam.indexOf('&');
					if (index2 != -1) {
						url = tmpParam.substring(0, index2);
						urlparam = tmpParam.substring(index2 + 1);
					} else {
						url = tmpParam;
						urlparam = "";
					}

					Uri newUri = Uri.parse("");
					getIntent().setData(newUri);

					NDKAppFunction.SetSchemeParam(urlparam, url);
				}
			}
		}
	}
	 
    @Override
    protected void onPause()
    {
    	super.onPause();
    	
    	int nSize = mStatusListener.size(); 
		for (int i = 0; i < nSize; i++) 
		{ 
			ActivityStatusListener rule = mStatusListener.get(i); 
			if (rule != null)
				rule.onPause();
		} 
    }

	@Override
	public void onNewIntent(Intent intent) 
	{  
		super.onNewIntent(intent);
		// Stored so that onResume, which follows, parses this intent's data rather than the old
		// one.
		setIntent(intent);
		
		int nSize = mStatusListener.size(); 
		for (int i = 0; i < nSize; i++) 
		{  
			ActivityStatusListener rule = mStatusListener.get(i); 
			if (rule != null)
				rule.onNewIntent(intent);
		} 
	} 

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches go to the singleton's scale-gesture handling, set up in onCreate through
		// InitScaleGD.
		return MobServiceApp.Instance().onTouchEventScaleGD(event);
	}
  
    public interface ActivityResultListener
    {
    	public void onResult(int resultCode);
    }
    
    public interface ActivityReturnKeyListener
    {
    	public void OnReturn();
    	public void OnScreenRotation();
    }
    
    public interface ActivityStatusListener {
    	
    	public void onDestroy();
    	
    	public void onPause();
    	
    	public void onResume();
    	
    	public void onNewIntent(Intent intent);
    } 
	
	public int getIdByName(String idName)
	{		
		return getResourceByName("id", idName);
	}

	public int getDrawableByName(String idName)
	{		
		return getResourceByName("drawable", idName);
	}
	
	/**
	 * Returns null here.
	 */
	public int[] GetResourceID()
	{
		return null;
	}
  
	public int getLayoutByName(String idName)
	{		
		return getResourceByName("layout", idName);
	}

	public int getStringByName(String idName)
	{		
		return getResourceByName("string", idName);
	}
	
	public void SetQRCode(String value)
	{
		
	}
	
	/**
	 * Hook with an empty body. onCreate calls it after the splash view is attached and sized to
	 * fill the desktop.
	 */
	public void onStartSplash(ImageView view)
	{
		
	}
	
	/**
	 * Hook with an empty body, called by destroySplash just before the splash is detached.
	 */
	public void onEndSplash()
	{
		
	}
	
	public void onNotificationClicked(Context ctx, Intent intent)
	{
		
	}
	
	/**
	 * Waits 10 ms, then records the native thread id, which enables back-key forwarding. It then
	 * initializes the system, picks the device type, and creates the runtime and its desktop
	 * window. The splash is kept up for at least 1000 ms from the thread's start: if setup took
	 * 300 ms, it sleeps 700 ms, and after 1200 ms it does not sleep at all. runtime.Release runs
	 * only after AmpMain returns.
	 */
	public void RunAwsApp(final String urlparam, final String url)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				final int MINIMAX_SPLASHTIME = 1000;
				long StartTime = System.currentTimeMillis();
		        
		        SleepLeft(10);		        
		        
		        Activity activity = MobServiceApp.Instance().getMainActivity();
		        
		        mThreadId = NDKAppFunction.JavaGetCurrentThreadId();
		        		
		        double nInches = SysMiscUtils.Init(activity);
		        
		        int nDeviceType = 0;
		        if(nInches <= 4.9)
		        	nDeviceType = eDeviPhone4;
		        else if(nInches <= 6.9)
		        	nDeviceType = eDeviPhone5;
		        else
		        	nDeviceType = eDeviPad;
		    
		        AppRuntimeService runtime = new AppRuntimeService();
		        runtime.Init(MobServiceApp.Instance().getMainActivity());   
		        		        
		        // Create root view.
		        runtime.CreateDesktopWindow();

		        AppAWSService awsService = new AppAWSService();
		        
		        // Keep the splash shown for at least the minimum time.
		        SleepLeft(MINIMAX_SPLASHTIME - (System.currentTimeMillis() - StartTime));
		        
		        // Do this for customized start app url.
		        if(mStrStartAppUrl != null)
		        {
		        	SysMiscUtils.SetStartAppUrl(mStrStartAppUrl);
		        }
		        
		        NDKAppFunction.AmpMain(awsService, runtime, nDeviceType, (long)pTestCaseProc, null, urlparam, url);
		            		        		        	        
		        runtime.Release();
			}
		}.start();
	}
	
	/**
	 * Removes the splash once the app reports it has loaded.
	 */
	public void onAppLoaded()
	{
		destroySplash();
	}

	public void updateSplash()
	{
		if(mSplashView != null)
		{
			mSplashView.bringToFront();
		}
	}
	
	/**
	 * Does nothing when the splash is already gone, so repeated calls are harmless. It assumes the
	 * parent is a ContainerView.
	 */
	public void destroySplash()
	{
		if(mSplashView != null)
		{
			onEndSplash();
			
			ContainerView parent = (ContainerView)mSplashView.getParent();
			if(parent != null)
				parent.removeView(mSplashView);
			
			mSplashView = null;
		}
	}
	
	public String getStarApp()
	{
		return mStrStartAppUrl;
	}
	
	/**
	 * Zero or negative waits return at once, as when setup has already used up the splash time. An
	 * interrupt ends the wait early and is only logged.
	 */
	private void SleepLeft(long nLeft)
	{
    	if (nLeft > 0)
    	{   
    		try 
    		{
				Thread.sleep(nLeft);
			} catch (InterruptedException e) 
			{
				e.printStackTrace();
			}   	
    	}
	}
    
	/**
	 * Stores the app URL and loads the native libraries. The two extra libraries are loaded only
	 * when Is32BitAWS reports true. Any UnsatisfiedLinkError switches the activity to test mode
	 * instead of failing. Calling this static method initializes the class first, so EonAmp is
	 * already loaded.
	 */
	public static void initNDK(String url)
	{	
		AwsInit.setNativeAppUrl(url);
		  		
		try 
		{
			if(NDKAppFunction.Is32BitAWS(0))
			{
				System.loadLibrary("mlcrsa17");
				System.loadLibrary("ultralitej17");
			}

			System.loadLibrary("JaltatraMobile");
		}
		catch(UnsatisfiedLinkError e)
		{	
			mTestMode = true;
		}
	}

	/**
	 * Sets the SD-card flag before delegating, so it is in place when the URL is stored.
	 */
	public static void initNDK(String url, boolean isSddCard)
	{
		AwsInit.setUseSdCard(isSddCard);
		initNDK(url);
	}
	
	public ExposedJsApiForCordovaPlugin getJaltatraJSApiObject() {
		return JaltatraJSAPI;
	}

	/**
	 * Indexed directly by PluginResult status and message type. The empty first entry of
	 * MessageTypes keeps the names aligned with type codes that start at 1.
	 */
	static public String[]	StatusMessages	 = new String[] {"No result", "OK", "Class not found", "Illegal access", "Instantiation error", "Malformed url", "IO error", "Invalid action", "JSON error", "Error"};
	static public String[]	MessageTypes     = new String[] {"", "String", "Json", "Number", "Boolean", "Null", "ArrayBuffer", "BinaryString", "Multipart"};

	/**
	 * For callback id "Cam1", instance 0, status 1, type 3 and message "5", it returns
	 * "callbackId:Cam1;jsinst:0;status:OK;messageType:Number;encodedMessage:5". The message is
	 * appended last and unescaped, so a reader should take everything after "encodedMessage:" as
	 * the message. An IllegalArgumentException yields "".
	 */
	@SuppressLint("LongLogTag")
	public static String PlugRetToString(Object pm, String callbackId, int jsInstance)
	{
		CharSequence   msg;
		PluginResult   pr;
		String 	       result, status, messageType;   
		boolean  	   keepCallback;
		int 		   nStatus, nMsgType, nJSInst;
		
		Log.w("Jaltatra-Java", "PlugRetToString 0");
		pr = (PluginResult) pm;
		result = "";
		try {
			keepCallback = pr.getKeepCallback();
			nStatus = pr.getStatus();
			nMsgType = pr.getMessageType();
			msg = pr.getMessage();
			Log.w("Jaltatra-Java", "sendPluginResultEx  [callbackId: " + callbackId + "] [encodedMessage: " + msg + "]");
			status = StatusMessages[nStatus];
			messageType = MessageTypes[nMsgType];
			nJSInst = jsInstance;
			result = "callbackId:" + callbackId + ";jsinst:" + Integer.toString(nJSInst) + ";status:" + status + ";messageType:" + messageType + ";encodedMessage:" + msg;
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return result;
	}
		
	/**
	 * Results are dropped while threadId is 0. Otherwise the formatted string is posted to that
	 * thread with the fixed message code shown.
	 */
	@SuppressLint("LongLogTag")
	public static void sendPluginResultEx(Object pm, String callbackId, int jsInstance) 
	{
		Log.w("Jaltatra-Java", "sendPluginResultEx 0");
		if(threadId == 0)
			return;
		else
		{
			String 		   callRet;

			callRet = PlugRetToString(pm, callbackId, jsInstance);	
			NDKAppFunction.JavaPostThreadMessageEx(threadId, 0, 5681, 0, 0, 0, 0, callRet);
		}
	}
	
	/**
	 * JaltatraJSAPI is created in onCreate, so this needs the activity to have been created.
	 */
	public void PushMsgForCordovaPlugin(String pszMsg)
	{
		JaltatraJSAPI.PushMessage(pszMsg);
	}
	
	public CordovaWebView GetCordovaWebView()
    {
		return super.appView;
    }
    
    public CordovaInterfaceImpl GetCordovaInterfaceImpl()
    {
    	return super.cordovaInterface;
    }
    
    /**
     * Fires the current result listener with the given code, as onActivityResult does. Nothing
     * happens without a listener.
     */
    public void SetResultListener(final int resultCode)
    {
    	if(mResultListener != null)
    		mResultListener.onResult(resultCode);
    }
    
    /**
     * Turns pinch gestures on the singleton's scale-gesture view into resize messages. The target
     * thread id is stored as the view's tag under the R.raw.beep key, and its string form is
     * parsed. view.hashCode() identifies the view in each message.
     */
    private static class ViewScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener{

    	/**
    	 * Last scale factor in percent. onScaleBegin resets it to 100 for each gesture.
    	 */
    	private int lastScale = 100;
    	
    	@Override
		public boolean onScale(ScaleGestureDetector detector) {
    		Log.d("JaltatraMobile", "onScale....");
    		
    		ContainerView view = MobServiceApp.Instance().GetScaleGestureView();
    		if (view == null)
    			return false;

    		// Because onScale returns false, the detector keeps the factor cumulative from the
    		// gesture's start. Factors of 1.05 and then 1.12 give scale 105 and then 112, which
    		// post zoom 5 and then 7.
    		int scale = (int) (detector.getScaleFactor() * 100);
    		int zoom = scale - lastScale;
    		lastScale = scale;
    		
			Object tag = view.getTag(R.raw.beep);
			
			if (zoom != 0)
			{
				final long threadId = Long.valueOf(String.valueOf(tag)).longValue();
				
				if (threadId != 0) {
					NDKAppFunction.JavaPostThreadMessage(threadId, view.hashCode(), WindowsMacroDef.WM_EONMOB_RESIZING, zoom, 0, 0, 0);
				}
			}
				
			return false;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
    		ContainerView view = MobServiceApp.Instance().GetScaleGestureView();
    		if (view == null)
    			return false;
    		
    		// Resets the baseline so the first onScale of this gesture measures from 100 percent.
    		lastScale = 100;
    		
    		Object tag = view.getTag(R.raw.beep);
    		final long threadId = Long.valueOf(String.valueOf(tag)).longValue();
    		
			if (threadId != 0) {
				NDKAppFunction.JavaPostThreadMessage(threadId, view.hashCode(), WindowsMacroDef.WM_EONMOB_WILLRESIZE, 0, 0, 0, 0);
			}
   		
			// Returning true lets the detector go on delivering onScale and onScaleEnd for this
			// gesture.
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
    		ContainerView view = MobServiceApp.Instance().GetScaleGestureView();
    		if (view == null)
    			return;
    		
			Object tag = view.getTag(R.raw.beep);
			final long threadId = Long.valueOf(String.valueOf(tag)).longValue();
    		
			if (threadId != 0) {
				// Closes the sequence that began with WM_EONMOB_WILLRESIZE, passing
				// EON_WS_RESIZE_END as the parameter.
				NDKAppFunction.JavaPostThreadMessage(threadId, view.hashCode(), WindowsMacroDef.WM_EONMOB_RESIZED, WindowsMacroDef.EON_WS_RESIZE_END, 0, 0, 0);
			} 
		}
    }
}
