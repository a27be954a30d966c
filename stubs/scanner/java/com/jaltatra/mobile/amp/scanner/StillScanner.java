// Plain stand-in for the barcode scanner screen (not in the first commit; the camera is a device): decodes a still picture.
package com.jaltatra.mobile.amp.scanner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.jaltatra.mobile.amp.JaltatraActivity;

public class StillScanner {
	/**
	 * Decodes the barcode in the picture at path with zxing and hands its text to
	 * activity.SetQRCode. Returns false, handing nothing, when the picture cannot be read or holds
	 * no code.
	 */
	public static boolean scan(JaltatraActivity activity, String path)
	{
		Bitmap bmp = path != null ? BitmapFactory.decodeFile(path) : null;
		if (bmp == null)
			return false;
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] pixels = new int[w * h];
		bmp.getPixels(pixels, 0, w, 0, 0, w, h);
		bmp.recycle();
		try {
			String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(w, h, pixels)))).getText();
			activity.SetQRCode(text);
			return true;
		} catch (ReaderException e) {
			return false;
		}
	}
}
