/*
 * Keeps a fixed-size off-screen bitmap whose pixels can be moved out to a native buffer and
 * rebuilt later. The parent class drives doSwap, freeSwap and doReload. mNativeBuf is non-zero
 * only while the pixels are held natively; a reload with nothing saved fills a new bitmap with
 * mInitColor.
 */
package com.jaltatra.mobile.amp.gdi;

import android.util.Log;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 内存缓冲图
 */
public final class MemBitmap extends BitmapEx {
	
	private int mInitColor = 0;
	private long mNativeBuf = 0;
	private final ReentrantLock mLock = new ReentrantLock();

	public MemBitmap(int w, int h, int color) {
		mWidth = w;
		mHeight = h;
		// A zero color leaves a freshly created bitmap as it comes back from createBitmap.
		mInitColor = color;
	}

	public boolean hasInited(){
		return mBitmap!=null || mNativeBuf!=0;
	}
	
	@Override
	protected void freeSwap() {
		// 释放swap
		if (mNativeBuf!=0) {
			nativeSwap(null, mNativeBuf);
			mNativeBuf = 0;
		}
	}

	@Override
	protected boolean doSwap(GDI gdi) {

		// 复制图片到native内存
		mNativeBuf = nativeSwap(mBitmap, 0);
		if (0 == mNativeBuf) {
			Log.e(Tag, "swap bitmap to native buffer failed!");
			return false;
		}
		return true;
	}

	@Override
	protected boolean doReload(GDI gdi, boolean reset) {
		try {
			mLock.lock();
			// 没状态需要恢复
			if (!reset && mNativeBuf==0) {
				return true;
			}

			// 还原状态
			mBitmap = gdi.createBitmap(mWidth, mHeight, false);
			if (null == mBitmap) {
				return false;
			}

			if (mNativeBuf!=0) {
				// 将数据加载到图片，释放native内存
				mNativeBuf = nativeSwap(mBitmap, mNativeBuf);
				// Restoring succeeds only when nativeSwap returns 0, so any other value drops the
				// buffer and recycles the bitmap.
				if (0 != mNativeBuf) {
					Log.e(Tag, "swap bitmap from native buffer failed!");
					mNativeBuf = 0;
					recycle();
					return false;
				}
			} else if (mInitColor!=0) {
				// 初始化设置颜色
				mBitmap.eraseColor(mInitColor);
			}
		} finally {
			mLock.unlock();
		}
		return true;
	}

	private native long nativeSwap(Object bitmap, long swapBuffer);
}
