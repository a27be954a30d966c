/*
 * Wraps an Android Bitmap that can be swapped out to free memory and reloaded on demand.
 * Subclasses supply doReload, doSwap and freeSwap. A null mBitmap means the pixels are not held.
 * getBitmap reloads them and, between failed attempts, asks the GDI to swap out space. swap does
 * nothing while lock(true) is in force.
 */
package com.jaltatra.mobile.amp.gdi;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 封装android原生的Bitmap类的扩展类。
 *
 */

public abstract class BitmapEx {

    protected static final String Tag = "BitmapEx";

    protected int mWidth = -1;
    protected int mHeight = -1;

    protected Bitmap mBitmap = null;

    private boolean mDisableSwap = false;

    private boolean mDelayRelease = false;

    Bitmap getBitmapDirect() {
        return mBitmap;
    }

    boolean isReady() {
        return mWidth > -1 && mHeight > -1;
    }

    int getWidth() {
        return mWidth;
    }

    int getHeight() {
        return mHeight;
    }

    int getBytes() {
        // Unset sizes (-1 x -1) give 4, not 0. A 100 x 50 bitmap gives 20000.
        return mWidth * mHeight * 4; // 按每像素4字节估算
    }

    boolean isSwaped() {
        return mBitmap == null;
    }

    /**
     * 锁定该位图。
     * lock(true)后该位图调用swap()将不会换出。
     * @param exclusive 锁定时候为true。
     */
    void lock(boolean exclusive) {
        mDisableSwap = exclusive;
    }

    /**
     * 如果绘制BitMap的时候希望等待一定的时间另外再释放，可以将这个属性设置为true。
     */
    public void SetDelayRelease(boolean delayRelease)
    {
        mDelayRelease = delayRelease;
    }

    public boolean GetDelayRelease()
    {
        return mDelayRelease;
    }

    /**
     * 释放位图引用；若位图已换出，则释放换出的数据。
     */
    void recycle() {
        if(mBitmap != null) {
            mBitmap = null;
        } else {
            freeSwap();
        }
    }

    public Bitmap getBitmap(GDI gdi, boolean manageMemory) {
        if (mBitmap != null) {
            return mBitmap;
        }
        // Up to five reloads are tried. After each failure gdi.swap is asked for this bitmap's
        // estimated size before the next try. With no gdi, getBitmap returns after the first
        // failure with mBitmap as doReload left it.
        for (int i = 0; i < 5; i++) {
            boolean ret = doReload(gdi, manageMemory);
            if (!ret) {
                if (gdi != null) {
                    gdi.swap(getBytes());
                } else {
                    return mBitmap;
                }
            } else {
                break;
            }
        }
        return mBitmap;
    }

    /**
     * 换出该位图以释放其所持有的内存。
     * @param gdi 目标GDI句柄。
     * @return 换出的字节数，未换出时为0。
     */
    int swap(GDI gdi) {
        if ((mBitmap == null) || mDisableSwap) {
            return 0;
        }
        if (!doSwap(gdi)) {
            return 0;
        }
        // recycle runs only after doSwap succeeds. With mBitmap still set, it drops the reference
        // and keeps the swapped data that a later reload needs.
        this.recycle();
        return this.getBytes();
    }

    boolean saveToFile(String fileName, int width, int height) {
        if (mBitmap == null) {
            return false;
        }
        FileOutputStream fileOutput = null;
        try {
            Bitmap target = mBitmap;
            // Scales only when both sizes are positive and both differ: 100x50 saved as 200x50
            // stays unscaled.
            if (width > 0 && width != mWidth && height > 0 && height != mHeight) {
                target = Bitmap.createScaledBitmap(target, width, height, true);
            }
            fileOutput = new FileOutputStream(fileName);
            // The match is case-sensitive, so ".JPG" or ".jpeg" names are written as PNG.
            boolean jpg = fileName.endsWith(".jpg");
            return jpg ? target.compress(Bitmap.CompressFormat.JPEG, 99, fileOutput) :
                target.compress(Bitmap.CompressFormat.PNG, 100, fileOutput);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileOutput != null) {
                    fileOutput.close();
                }
            } catch (IOException ii) { }
        }
        return false;
    }

    protected abstract boolean doReload(GDI gdi, boolean manageMemory);

    protected abstract boolean doSwap(GDI gdi);

    protected abstract void freeSwap();

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append(" - " ).append(mWidth).append(" x ").append(mHeight).append(" Bitmap ").append(mBitmap);
        return sb.toString();
    }
}
