/*
 * Loads a bitmap from an http or https URL, an asset or a file, preferring an "@2x" variant when
 * auto-scaling with a scale above 1.001. The constructor decodes only the bounds to set logical
 * mWidth and mHeight, and doReload later decodes the pixels with density scaling. mAm is shared by
 * all instances and fetched on first construction.
 */
package com.jaltatra.mobile.amp.gdi;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.jaltatra.mobile.amp.runtime.MobServiceApp;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * @Description:图片处理类，支持从Asset、文件和URL加载, 同时支持scale-hdpi 图片(@2x)。
 */
public final class EonImage extends BitmapEx {
	private static final int baseDensity = 240;
	private static final int hdpiDensity = 480;
	private static final String x2 = "@2x";
	private static final int x2scale = 2;
	private static AssetManager mAm;
	private static final String FAIL = "Unable to decode stream: ";

	private String mFile = null;
	private float mScale = 1.0f;
	private boolean mFromAsset = false;
	private boolean mIsHdpiImage = false;

	EonImage(String filename, boolean isFromAssetFolder, boolean autoScale, float scale) {
		if (mAm == null)
			mAm = MobServiceApp.Instance().getMainActivity().getResources()
					.getAssets();
		mFromAsset = isFromAssetFolder;
		mIsHdpiImage = autoScale && scale > 1.001f;// 无论何种dpi，对于 > 1.001的也直接使用@2x 高分辨率
		mScale = scale;

		if (mIsHdpiImage) {
			int pos = filename.lastIndexOf('.');
			if (pos < 0) pos = filename.length();
			mFile = filename.substring(0, pos) + x2 + filename.substring(pos);// 取高分辨率图片
			if (decode(true))
				return;
			// If the @2x file is missing or fails to decode, the plain name is used.
			mIsHdpiImage = false;
		}

		mFile = filename;
		decode(true);
	}

	@Override
	protected boolean doReload(GDI gdi, boolean recall) {
		return decode(false);
	}
	
	// 通过url读取图片的方法
	private InputStream getStreamFromURL(String imageURL)throws IOException {   
		// 获取图片的连接
		URL url = new URL(imageURL);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// A non-200 response is only logged; getInputStream may still throw, and decode catches
		// that.
		if (conn.getResponseCode() != 200)
			Log.e(Tag, "Get stream from url fail.");

		return new BufferedInputStream(conn.getInputStream());
	}
	
	// 通过https图片的方法
	private InputStream getStreamFromHTTPSURL(String imageURL) throws IOException {
		URL url = new URL(imageURL);
		HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			if (conn.getResponseCode() != 200)
				Log.e(Tag, "Get stream from url fail.");
		return new BufferedInputStream(conn.getInputStream());
	}
	
	/**
	 * 图片解码，支持使用inJustDecodeBounds参数获取图片尺寸，采用当前设备的计算模式。
	 */
	private boolean decode(boolean justBound) {
		InputStream is = null;
		BitmapFactory.Options options = null;
		mBitmap = null;
		options = new BitmapFactory.Options();
		options.inJustDecodeBounds = justBound;

		if (justBound)
			options.inJustDecodeBounds = true;// 确保读bitmap 不分配内存,只读尺寸
		else {
			// At scale 1.5 the target is 360, so an @2x image scales by 360/480 = 0.75 and a plain
			// one by 360/240 = 1.5.
			options.inTargetDensity = (int) (mScale * baseDensity + 0.5f);
			options.inScaled = true;
			options.inDensity = mIsHdpiImage ? hdpiDensity : baseDensity;
		}
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;

		try {
			if(mFile.contains("http://")){// 图片路径包含http标识
				is = getStreamFromURL(mFile);
			}else if (mFile.contains("https://")) { // 图片路径包含https标识
				is = getStreamFromHTTPSURL(mFile);
			} else if (mFromAsset) {
				is = mAm.open(mFile);
			} else {
				is = new FileInputStream(mFile);
			}
			mBitmap = BitmapFactory.decodeStream(is, null, options);// 执行读文件操作
		} catch (FileNotFoundException notUsed) {
			// A missing file returns false without touching the sizes, and is logged only when no
			// @2x file is being tried.
			if (!mIsHdpiImage)
				Log.w(Tag, "file not found " + mFile);
			return false;
		} catch (OutOfMemoryError e) {
			options.outWidth = -1;
			options.outHeight = -1;
			Log.e(Tag, FAIL, e);
		} catch (Exception e) {
			options.outWidth = -1;
			options.outHeight = -1;
			Log.e(Tag, FAIL, e);
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
				}
		}

		// is stays null when no stream could be opened.
		if (is == null || options.outHeight == -1 || options.outWidth == -1)
			return false;

		if(justBound){
			if (mIsHdpiImage) {
				// A 200 px @2x image at scale 2.5 gives 200*2.5/2 = 250.
				mWidth = (int) (options.outWidth * mScale / x2scale + 0.5f);// 返回逻辑尺寸, @2.5x= 图片尺寸/2*2.5
				mHeight = (int) (options.outHeight * mScale / x2scale + 0.5f);
			} else {
				mWidth = (int) (options.outWidth * mScale + 0.5f);// png/jpeg 需要做scale再使用
				mHeight = (int) (options.outHeight * mScale + 0.5f);
			}
		} else {
			// A full decode already applied density scaling, so the decoded size is used as is.
			mWidth = options.outWidth;
			mHeight = options.outHeight;
		}
		
		return true;
	}

    @Override
    public String toString() {
        return new StringBuilder(super.toString()).append(" ").append(mFile).toString();
    }

	@Override
	protected boolean doSwap(GDI g) {
		//bitmap has been allocated memory in decoding, no useful if Android free bitmap automatically when swapped.
		return true;
	}

	@Override
	protected void freeSwap() {
	}

}
