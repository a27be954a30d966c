/*
 * Keeps Android graphics objects (device contexts, bitmaps, images, fonts, regions) in per-type
 * tables addressed by integer handles, and runs GDI-style drawing calls on them. A handle's top
 * four bits pick a table in mObjs and its low 16 bits pick the slot; create methods store objects
 * with setObject and later calls fetch them with getObject. Most drawing methods follow one order:
 * lockDc sets the shared dc field and locks its bitmap, the method draws on dc.mCanvas with
 * dc.mPaint set up by a brush or pen, and unLockDc unlocks the bitmap and clears dc. Sizes are
 * returned packed, with width in the high 32 bits and height in the low 32. When a bitmap
 * allocation runs out of memory, swap asks the stored DCs and bitmaps to give back memory before
 * one retry.
 */
package com.jaltatra.mobile.amp.gdi;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import com.jaltatra.mobile.amp.runtime.AppRuntimeService;
import com.jaltatra.mobile.amp.wnd.AMWindow;

import java.util.Vector;

public final class GDI {
	private long mNativeHandle;

	/**
	 * DC chosen by the last lockDc(int) call; drawing methods read it between lockDc and unLockDc,
	 * and unLockDc sets it back to null.
	 */
	DC dc=null;

	private static final int FALSE = 0;
	private static final int TRUE = 1;

	/**
	 * Side-selection bits for DrawEdge; they can be combined, e.g. 5 selects the left and right
	 * edges.
	 */
	static final int BF_LEFT = 1;
	static final int BF_TOP = 2;
	static final int BF_RIGHT = 4;
	static final int BF_BOTTOM = 8;

	/**
	 * Text alignment bits read by TextOut. TA_CENTER's bits include TA_RIGHT's, and TA_BASELINE's
	 * include TA_BOTTOM's, so the wider value must be tested first.
	 */
	static final int TA_RIGHT =  2;
    static final int TA_CENTER = 6;
    static final int TA_BOTTOM = 8;
    static final int TA_BASELINE = 24;
    static final int EonGL_TEXT_ALIGN_NEAR      = 1;
    static final int EonGL_TEXT_ALIGN_CENTER    = 2;
    static final int EonGL_TEXT_LINE_ALIGN_NEAR    = 1;
    static final int EonGL_TEXT_LINE_ALIGN_CENTER  = 2;

	/**
	 * Handle type numbers, equal to the index of the matching table in mObjs.
	 */
	static final int	EN_AMP_GDI_OBJECT_TYPE_FONT 		= 0x04 ;
	static final int	EN_AMP_GDI_OBJECT_TYPE_REGION 		= 0x06 ;		
	/**
	 * A handle keeps its type in bits 28 to 31 and its table slot in the low 16 bits, e.g.
	 * 0x40000003 is slot 3 of the font table.
	 */
	static final int	HANDLE_TYPE_RSHIFT					= 28; 
	static final int	HANDLE_INDEX_MASK					= 0x0000FFFF ;
	
	static final int	EONGL_WRAP_MODE_TILE					= 0;
	static final int	EONGL_WRAP_MODE_TILEFLIPX				= 1;
	static final int	EONGL_WRAP_MODE_TILEFLIPY				= 2;
	static final int	EonGL_IMAGE_TYPE_GRAY			= 3 ;

	static final String Tag = "JavaGDIAction";


	/**
	 * Raster operation codes that StretchBlt switches on; any other code goes to nativeBitBlt
	 * unchanged.
	 */
	static final int BLACKNESS	=	66;
	static final int WHITENESS	=	16711778;
	static final int MERGECOPY	=	12583114;
	static final int PATCOPY	=	15728673;
	static final int PATPAINT	=	16452105;
	static final int SRCCOPY	=	13369376;
	static final int PATINVERT	=	5898313;
	
	AppRuntimeService mARS;

	/**
	 * Per-type object tables, each addressed by a handle's slot index; a null slot means no
	 * object.
	 */
	final Vector<Object> mDefaultObjs = new Vector<Object>(128);
	final Vector<Object> mImgObjs = new Vector<Object>(128);
	final Vector<Object> mBmpsObjs = new Vector<Object>(128);
	final Vector<Object> mFontsObjs = new Vector<Object>(128);
	final Vector<Object> mRegionObjs = new Vector<Object>(512);
	final Vector<Object> mDcObjs = new Vector<Object>(1024);

	/**
	 * Maps the handle type (index 0 to 15) to its table; null entries are types that have no table
	 * here. Index 10 is the static system image table, which all instances share.
	 */
	final Object[] mObjs = { null, mDcObjs, mBmpsObjs, mDefaultObjs, mFontsObjs, null, mRegionObjs, null, null, mImgObjs, mSysImgObjs, null, null, null, null, null };

	/**
	 * Handle 0 stands for "no object" and returns null without touching any table.
	 */
	public Object getObject(int handle) {
		if (handle != 0)
			return ((Vector<Object>)mObjs[handle >>> HANDLE_TYPE_RSHIFT]).get(handle & HANDLE_INDEX_MASK);

		return null;
	}
    /**
     * Stores obj at the handle's slot. A slot index equal to the table size appends, so slots are
     * filled in order; any other index replaces the current slot. A replaced BitmapEx or DC is
     * returned so the caller can release it, and every other replaced object is dropped.
     */
    Object setObject(int handle, Object obj) {
        int i = handle & HANDLE_INDEX_MASK;
        Vector<Object> vec = (Vector<Object>)mObjs[handle >>> HANDLE_TYPE_RSHIFT];
        if(vec.size() == i)
            vec.add(obj);
        else {
            Object rmObj = vec.set(i, obj);
            if(rmObj != null) {
                if(rmObj instanceof BitmapEx) {
                    return rmObj;
                }
                    
                else if (rmObj instanceof DC) {
                    return rmObj;
                }
            }
        }
        return null;
    }
    /**
     * Same placement as setObject, but a replaced BitmapEx or DC is recycled at once, and null is
     * always returned.
     */
    Object setObjectAndDelObj(int handle, Object obj) {
        int i = handle & HANDLE_INDEX_MASK;
        Vector<Object> vec = (Vector<Object>)mObjs[handle >>> HANDLE_TYPE_RSHIFT];
        if(vec.size() == i)
            vec.add(obj);
        else {
            Object rmObj = vec.set(i, obj);
            if(rmObj != null) {
                if(rmObj instanceof BitmapEx) {
                    ((BitmapEx) rmObj).recycle();
                }

                else if (rmObj instanceof DC) {
                  ((DC) rmObj).recycle(false);
                }
            }
        }
        return null;
    }

	
	String i2a(int i) {
		return Integer.toString(i);
	}
	String i2h(int i) {
		return Integer.toHexString(i);
	}

	/**
	 * Copies the object behind hSrc into the hDst slot, but only for fonts (a new Typeface with
	 * the same style) and regions (through the RegionEx copy constructor). Any other source type
	 * throws. A null source still stores null at hDst and returns true.
	 */
	private boolean CloneObject(int hDst, int hSrc) {
		if(hDst == 0 || hSrc == 0)
			return false;

		Object rt = null;
		int type = hSrc >>> HANDLE_TYPE_RSHIFT;
		Object src = ((Vector<Object>)mObjs[type]).get(hSrc & HANDLE_INDEX_MASK);
		if(src != null) {
			switch (type) {
			case EN_AMP_GDI_OBJECT_TYPE_FONT: {
				Typeface s = (Typeface) src;
				rt = Typeface.create(s, s.getStyle());
			}
			break;
			case EN_AMP_GDI_OBJECT_TYPE_REGION:
				rt = new RegionEx((RegionEx)src);
				break;
			default:
				throw new RuntimeException("invalid CloneObject type: " + i2a(type));
			}
		}
		setObject(hDst, rt);
		return true;
	}

	/**
	 * Empties every per-instance table and drops the runtime service link. The shared system image
	 * table is not cleared, and the stored bitmaps are dropped without calling recycle.
	 */
	private void ReleaseGDI() {
			mDefaultObjs.clear();
			mImgObjs.clear();
			mBmpsObjs.clear();
			mFontsObjs.clear();
			mRegionObjs.clear();
			mDcObjs.clear();

		mARS = null;
	System.gc();
	}

	/**
	 * Must run before any window-based call, because CreateDC, ReleaseDC and the window-sized
	 * region builders all read mARS and the density ratios stored here. The service also gets this
	 * object as its GDI action target.
	 */
	private boolean BindRunTimeService(Object ars, float density, float fontDensity, float screenDensity, float LineDensity) {
		mDensity = density;
		mFontDensity = fontDensity;
		mScreenDensity = screenDensity;
		mLineDensity = LineDensity;
		mARS = (AppRuntimeService)ars;
		if(mARS != null)
			mARS.setGdiActionObject(this);
		return mARS != null;
	}

	private void ReleaseObject(int handle) {
		setObject(handle, null);
	}
		
	/**
	 * Packs the size as width << 32 plus height, e.g. 800x600 gives (800 << 32) + 600. A null
	 * bitmap gives -1.
	 */
	private long bitmapSize2Long(BitmapEx bmp) {
		return bmp != null ? ((long)bmp.getWidth() << 32) + bmp.getHeight() : -1;
	}

	/**
	 * An image that fails to load leaves a null slot and returns -1, so callers can tell failure
	 * apart from any real packed size.
	 */
	private long LoadImage(int imageObjHandle, String imagePath, boolean fromAssets, boolean autoScale) {
		BitmapEx bmp = new EonImage(imagePath, fromAssets, autoScale, mDensity);
		if(!bmp.isReady())
			bmp = null;
		setObject(imageObjHandle, bmp);
		return bitmapSize2Long(bmp);
	}

	private boolean SaveImage(int handle, String imagePath, int width, int height) {
		Object obj = getObject(handle);
		if (obj != null) {
			// A DC handle saves the bitmap it draws into, and any other handle is treated as a
			// BitmapEx itself.
			BitmapEx bmp = obj instanceof DC ? ((DC) obj).mBmp : (BitmapEx) obj;
			bmp.getBitmap(this, true);
			return bmp.saveToFile(imagePath, width, height);
		}
		return false;
	}

	private long GetBitmapSize(int handle) {
		return bitmapSize2Long((BitmapEx)getObject(handle));
	}
	/**
	 * A nonzero isOpaque starts the bitmap as opaque black (0xFF000000); otherwise it starts fully
	 * transparent. The return value is whatever MemBitmap.getBytes reports.
	 */
	private int CreateBitmap(int isOpaque, int handle, int width, int height) {
		int color = isOpaque != 0 ? 0xFF000000 : 0;
		MemBitmap bitmap = new MemBitmap(width, height, color);
		setObject(handle, bitmap);
		return bitmap.getBytes();
	}

	private Object GetBitmap(int handle) {
		Object obj = getObject(handle);
		if(obj instanceof DC)
			obj = ((DC) obj).mBmp;
		if (obj instanceof BitmapEx)
			return ((BitmapEx) obj).getBitmap(this, true);
		return null;
	}

	/**
	 * The style flags are OR-ed together, so bold and italic give Typeface.BOLD | Typeface.ITALIC,
	 * which is BOLD_ITALIC.
	 */
	private void CreateFont(int handle, boolean bold, boolean italic, String name) {
            int isBold = 0;
            int isItalic = 0;
            if(bold)
                isBold= Typeface.BOLD;
            if(italic)
                isItalic= Typeface.ITALIC;
            Typeface tf = Typeface.create(name, isBold|isItalic);
            setObject(handle,tf);
	}

	/**
	 * Builds a DC that either targets a window, sized from the window, or wraps an existing
	 * MemBitmap given by the bitmap handle. A window handle takes priority over bitmap, and having
	 * neither throws. If no bitmap can be had, a null is stored at the handle and false is
	 * returned.
	 */
	private boolean CreateDC(int wnd, int handle
						, int bitmap
						, int wndRgn
						, int wndBkBrush_Color, int wndBkBrush_Hatch, int wndBkBrush_Style
			) {
		MemBitmap bmp = null;
		if(wnd != 0) {
			AMWindow w = mARS.GetWindow(wnd);
			if(w==null) {
				throw new RuntimeException("invalid Window:" + i2h(wnd));
			}
			// Converts window size from screen density to drawing density, rounding to nearest: a
			// width of 300 with mDensity 2 and mScreenDensity 3 gives 300*2/3 + 0.5 = 200.5, which
			// becomes 200.
			final int width = (int) (w.width * mDensity / mScreenDensity + 0.5f);
			final int height = (int) (w.height * mDensity / mScreenDensity + 0.5f);
			if(width>0 && height>0) {
				bmp = new MemBitmap(width, height, 0 );
			} else {
				Log.e(Tag, "CreateDC->Window:" + i2h(wnd) + ": " + w.toString() +
						"  old size: " + i2a(width) + " x " + i2a(height) +
						" calced size: " + i2a(w.width) + " x " + i2a(w.height));
				bmp = null;
			}
		} else if (bitmap == 0) {
			throw new RuntimeException("CreateDc: invalid parameter!");
		} else {
			bmp = (MemBitmap) getObject(bitmap);
			if (bmp == null)
				Log.e(Tag, "invalid MemBitmap: " + i2h(bitmap));
		}
		DC rt = null;
		if(bmp != null) {
			rt = new DC(this, bmp, wnd, mLineDensity);
			if (wndRgn != 0)
				rt.mWndRgn = (RegionEx) getObject(wndRgn);
			// Any negative colour, -1 included, means no window background brush. This also covers
			// ARGB values whose alpha byte is 0x80 or more, because as an int they are negative.
			if (wndBkBrush_Color > -1)
				rt.mWndBkBrush = rt.new Brush(wndBkBrush_Color, wndBkBrush_Style, wndBkBrush_Hatch, true);
		}

		setObject(handle, rt);
		return rt != null;
	}

	/**
	 * Only window DCs are handled here; a memory-bitmap DC is left as it is. The window view
	 * paints from the DC when prepareToCanvas succeeds with the inverse density ratio; if it fails
	 * or the window is gone, the DC is recycled.
	 */
	private void ReleaseDC(int dc, boolean bPaintWnd) {
		DC d = (DC) getObject(dc);
		if(d != null && d.mWnd != 0) {
			AMWindow wnd = mARS.GetWindow(d.mWnd);
			if(wnd != null && d.prepareToCanvas(bPaintWnd, mScreenDensity / mDensity))
				wnd.view.PaintView(d);
			else
				d.recycle(true);
		}
	}

	/**
	 * The edge is applied to the window's view with the same screen-to-drawing density ratio that
	 * ReleaseDC uses.
	 */
	private boolean SetWindowEdgeProp(int window, int region, int edgeColor, float edgeWidth) {	
		AMWindow w = mARS.GetWindow(window);
		RegionEx rgn = (RegionEx)getObject(region);
		if(w != null && rgn != null) {
			w.view.SetEdgeProp(rgn, edgeColor, edgeWidth, mScreenDensity / mDensity);
			return true;
		}
		return false;
	}

	/**
	 * applyFont runs even if the font handle resolves to null. The result is 1 only when the DC
	 * exists and a Typeface was found.
	 */
	private int SetDcFont(int dc, int font, boolean underline, boolean strikeOut,
			float size, int escapement) {
		DC d = (DC) getObject(dc);
		Typeface f;
		int rt = 0;
		if (d != null) {
			f = (Typeface) getObject(font);
			d.applyFont(f,underline, strikeOut,  size, escapement);
		
			rt = f != null ? 1 : 0;
		}
		return rt;
	}

	private int SetDcParameter(int dc, int bkColor, int textColor, int bkMode,
			int textAlign, int polyFillMode) {

		DC d = (DC) getObject(dc);
		if (d != null) {
			d.mBkColor = bkColor;
			d.mTextColor = textColor;
			d.mBkMode = bkMode;
			d.mTextAlign = textAlign;
			d.mPolyfillMode = polyFillMode;
			return 1;
		}
		return 0;
	}

	/**
	 * After the bitmap is swapped, innerRestore(false) runs so the DC's drawing state follows the
	 * new bitmap. Both handles must resolve, or nothing changes and 0 is returned.
	 */
	private int SetDcBitmap(int dc, int bitmap) {
		DC d = (DC) getObject(dc);
		MemBitmap b = (MemBitmap)getObject(bitmap);
		if(d != null && b != null) {
			d.mBmp = b;
			d.innerRestore(false);
			return 1;
		}
		return 0;
	}

	/**
	 * Reuses the DC's existing brush object when there is one, so earlier references to it pick up
	 * the new values.
	 */
	private int SetDcBrush(int dc, int color, int style, int hatch) {
		DC d = (DC) getObject(dc);
		if (d != null) {
			if(d.mBrush != null)
				d.mBrush.update(color, style, hatch, false);
			else
				d.mBrush = d.new Brush(color, style, hatch, false);
			return 1;
		}
		return 0;
	}

	private int SetDcPen(int dc, int color, int penStyle, float penWidth) {
		DC d = (DC) getObject(dc);
		if (d != null) {
			if(d.mPen != null)
				d.mPen.update(color, penStyle, penWidth);
			else
				d.mPen = d.new Pen(color, penStyle, penWidth);
			return 1;
		}
		return 0;
	}
	
	private int SetDcEdgeProp(int dc, int edgeColor, float edgeWidth) {
		DC d = (DC) getObject(dc);
		if(d != null) {
			d.mEdgeColor = edgeColor;
			d.mEdgeWidth = edgeWidth;
			return 1;
		}
		return 0;
	}
	
	/**
	 * The clip is rebuilt only when the handle changes, so setting the same region twice costs
	 * nothing. The result is the region's type, SIMPLEREGION when the handle resolves to no
	 * region, or 0 when the DC is missing.
	 */
	private int SetDcRgn(int dc, int rgn) {
		DC d = (DC) getObject(dc);
		RegionEx rgnObj = (RegionEx)getObject(rgn);
		if(d != null) {
			if(rgn != d.mhClipRgn) {
				d.mhClipRgn = rgn;
				d.mClipRgn = rgnObj;
				d.clip(true);
			}
			return rgnObj != null ? rgnObj.getType() : RegionEx.SIMPLEREGION;
		}
		return 0;
	}


	private void CreateEllipticRgn(int handle, float left,float top,float right,float bottom )
	{
		RegionEx rgn = new  RegionEx();
		rgn.createElliptic(left,top,right,bottom);
		setObject(handle, rgn);
	}

	/**
	 * Points are flat x,y pairs; DC.ALTERNATE selects the alternate fill rule and any other value
	 * selects the other rule.
	 */
	private void CreatePolygonRgn( int handle, float[] points, int fillType )
	{
		RegionEx rgn = new  RegionEx();
		rgn.createPolygon(points,fillType==DC.ALTERNATE);
		setObject(handle, rgn);
	}

	private void CreateRectRgn( int handle,int left,int top,int right,int bottom )
	{
		RegionEx rgn = new  RegionEx();
		rgn.createRect(left,top,right,bottom);
		setObject(handle, rgn);
	}

	private void CreateRoundRectRgn(int handle,float left,float top, float right,float bottom,float rx,float ry )
	{
		RegionEx rgn = new  RegionEx();
		rgn.createRoundRect(left,top,right,bottom,rx,ry);
		setObject(handle, rgn);
	}

	/**
	 * The region is sized to the target window, converted by mDensity / mScreenDensity as in
	 * CreateDC. A missing window stores null at the handle.
	 */
	private void CreateTrackHintRgn(int handle,int wnd,int trending,float tipHeight,float tipWidth,float cornerRadius)
	{
		AMWindow wndObj = mARS.GetWindow(wnd);
		RegionEx rgn = null;
		if(wndObj != null) {
			rgn = new  RegionEx();
			final float scaleRate = mDensity / mScreenDensity;
			float width = wndObj.width * scaleRate;
			float height = wndObj.height * scaleRate;
			rgn.createTrackHint(width, height, trending, tipHeight, tipWidth, cornerRadius);
		}
		setObject(handle, rgn);
	}
	private void CreateHalfRoundRectRgn(int handle,int wnd,float topRadius,float bottomRadius)
	{
		AMWindow wndObj = mARS.GetWindow(wnd);
		RegionEx rgn = null;
		if(wndObj != null) {
			rgn = new  RegionEx();
			final float scaleRate = mDensity / mScreenDensity;
			float width = wndObj.width * scaleRate;
			float height = wndObj.height * scaleRate;
			rgn.createHalfRoundRect(width, height, topRadius, bottomRadius);
		}
		setObject(handle, rgn);
	}

	/**
	 * Returns the resulting region type from RegionEx, or 0 when a needed region is missing. For
	 * RGN_COPY, src2 is never looked up.
	 */
	private int CombineRgn(int dst, int src1, int src2, int combineMode )
	{
		RegionEx gpRgnDst = (RegionEx)getObject(dst);
		RegionEx gpRgnSrc1 = (RegionEx)getObject(src1);
		if(gpRgnSrc1 == null || gpRgnDst == null)
			return 0;

		// mode 5: copy the first source region
		if(combineMode == RegionEx.RGN_COPY) {
			gpRgnDst.clone(gpRgnSrc1);
			return gpRgnDst.getType();
		}

		RegionEx gpRgnSrc2 = (RegionEx)getObject(src2);

		if(gpRgnSrc2 != null)
			return gpRgnDst.op(gpRgnSrc1, gpRgnSrc2, combineMode);
		return 0;
	}

	private int GetRgnBox(int handle, float[] box)
	{
		RegionEx obj = (RegionEx)getObject(handle);
		if(obj != null)
			return obj.getBox(box);
		return 0;
	}

	private int OffsetRgn(int handle,int x,int y)
	{
		RegionEx obj = (RegionEx)getObject(handle);
		if(obj != null)
			return obj.offset(x,y);
		return 0;
	}

	/**
	 * A missing region counts as not containing the point.
	 */
	boolean PtInRegion(int handle, int x, int y) {
		RegionEx obj = (RegionEx) getObject(handle);
		if (obj != null)
			return obj.contains(x, y);
		return false;
	}

	private boolean RectInRegion(int handle, int x, int y, int w, int h) {
		RegionEx obj = (RegionEx) getObject(handle);
		if (obj != null)
			return obj.contains(new Rect(x, y, w, h));
		return false;
	}

	/**
	 * Checks the point against the DC's bitmap bounds first, then against the clip region when one
	 * is set; with no clip region, any point inside the bitmap is visible. Negative coordinates
	 * only fail through the clip check.
	 */
	private boolean PtVisible(int handle, int x, int y) {
		boolean rt = false;
		DC d = (DC) getObject(handle);
		if (d != null) {
			do {
				if (d.mBmp.getWidth() <= x || d.mBmp.getHeight() <= y)
					break;

				if (d.mhClipRgn != 0) {
					return PtInRegion(d.mhClipRgn, x, y);
				}
				rt = true;
			} while (false);
		}
		return rt;
	}
	
	/**
	 * Uses only the handle's slot bits to index the DC table, and records the DC in the shared dc
	 * field even when locking its bitmap fails.
	 */
	boolean lockDc(int handle) {
		if(handle != 0)
			dc = (DC)mDcObjs.get(handle & HANDLE_INDEX_MASK);
		else
			dc = null;
		return dc != null && dc.lockBitmap();
	}

	boolean lockDc(DC d) {
		if(d != null)
			return d.lockBitmap();
		return false;
	}

	/**
	 * Returns true whenever a DC had been recorded, so drawing methods report success by whether
	 * the DC was found, not by whether anything was drawn.
	 */
	boolean unLockDc() {
		if(dc != null) {
			if(dc.mBmp != null)
				dc.mBmp.lock(false);
			dc = null;
            return true;
		}
		return false;
    }

    boolean unLockDc(DC d) {
        if(d != null) {
            if(d.mBmp != null)
                d.mBmp.lock(false);
            return true;
        }
        return false;
    }
	
	/**
	 * Brush fill and pen outline both reuse dc.mPaint, so each apply call reconfigures it before
	 * its draw. The right and bottom edges are pulled in by one line width, e.g. x1 = 100 with
	 * mLineDensity 2 draws to 98.
	 */
	private boolean RoundRect(int hdc,
			float x0, float y0, float x1, float y1,
			float ellipseWidth,float ellipseHeight
			) {
		if (lockDc(hdc)) {
			float rightMost = x1 - mLineDensity;
			float bottomMost = y1 - mLineDensity;
			RectF rect = new RectF(x0, y0, rightMost, bottomMost);
			if(dc.mBrush.apply(0))
				dc.mCanvas.drawRoundRect(rect, ellipseWidth, ellipseHeight, dc.mPaint);
			if (dc.mPen.apply())
				dc.mCanvas.drawRoundRect(rect, ellipseWidth, ellipseHeight, dc.mPaint);
		}
		return unLockDc();
	}

	private boolean Rectangle(int hdc, float x0, float y0, float x1, float y1) {
		if (lockDc(hdc)) {
			float rightMost = x1 - mLineDensity;
			float bottomMost = y1 - mLineDensity;
			if (dc.mBrush.apply(0))
				dc.mCanvas.drawRect(x0, y0, rightMost, bottomMost, dc.mPaint);
			if (dc.mPen.apply())
				dc.drawRectLines(x0, y0, rightMost, bottomMost);
			
		}
		return unLockDc();
	}

	/**
	 * The brush is built just for this call, so the DC's selected brush is not changed; the
	 * rectangle is given by its edges, not by width and height.
	 */
	private boolean FillRect(int hdc, float x, float y, float w, float h,
			int brushColor, int brushStyle, int brushHatch) {
		if (lockDc(hdc)) {
			DC.Brush brush = dc.new Brush(brushColor, brushStyle, brushHatch, true);
			if (brush.apply(0))
				dc.mCanvas.drawRect(x, y, w, h, dc.mPaint);
		}
		return unLockDc();
	}

	/**
	 * The brush is applied with a line width of mLineDensity, so it draws a frame instead of a
	 * fill, inset by one line width at the right and bottom.
	 */
	private boolean FrameRect(int hdc, float x, float y, float w, float h,
			int brushColor, int brushStyle, int brushHatch) {
		if (lockDc(hdc)) {
			DC.Brush b = dc.new Brush(brushColor, brushStyle, brushHatch, true);
			if (b.apply(mLineDensity))
				dc.mCanvas.drawRect(x, y, w - mLineDensity, h - mLineDensity, dc.mPaint);
		}
		return unLockDc();
	}

	private boolean DrawFocusRect(int hdc, float x1, float y1, float x2, float y2) {
		if (lockDc(hdc)) {
			DC.Pen p = dc.new Pen(0xFFB9B9B9, DC.Pen.PS_DOT, mLineDensity);
			if (p.apply())
				dc.drawRectLines(x1, y1, x2 - mLineDensity, y2 - mLineDensity);
		}
		return unLockDc();
	}

	private boolean DrawEdge(int hdc, float x, float y, float x1, float y1,
			int flag) {
		if (lockDc(hdc)) {
			DC.Pen p = dc.new Pen(0xFFC8D0D4, DC.Pen.PS_SOLID, mLineDensity);
			if (p.apply()) {
				// Half the stroke width extends each edge line past its ends so that corners meet
				// without notches.
				float t = dc.mPaint.getStrokeWidth() / 2;
				float x2 = x1 - mLineDensity;
				float y2 = y1 - mLineDensity;
				if ((flag & BF_LEFT) > 0)
					dc.mCanvas.drawLine(x, y - t, x, y2 + t, dc.mPaint);
				if ((flag & BF_TOP) > 0)
					dc.mCanvas.drawLine(x - t, y, x2 + t, y, dc.mPaint);
				if ((flag & BF_RIGHT) > 0)
					dc.mCanvas.drawLine(x2, y - t, x2, y2 + t, dc.mPaint);
				if ((flag & BF_BOTTOM) > 0)
					dc.mCanvas.drawLine(x - t, y2, x2 + t, y2, dc.mPaint);
			}
		}
		return unLockDc();
	}
	
	private boolean Ellipse(int hdc, float x0, float y0, float x1, float y1) {
		if(lockDc(hdc)) {
			RectF rect = new RectF(x0, y0, x1 - mLineDensity, y1 - mLineDensity);
			if(dc.mBrush.apply(0))
				dc.mCanvas.drawOval(rect, dc.mPaint);
			if (dc.mPen.apply())
				dc.mCanvas.drawOval(rect, dc.mPaint);
		}
		return unLockDc();
	}

	/**
	 * Draws a line from the current position to the arc start, then the arc, as GDI does. Angles
	 * are mirrored (360 - start) because canvas angles grow clockwise with y pointing down. For
	 * example start 30 and sweep 90 give startAngle 330 and an arc from 240 through 90 degrees.
	 * The current position moves to the arc end even when the pen draws nothing.
	 */
	private boolean AngleArc(int hdc, float x, float y, float r, float startAngle, float sweepAngle) {
		if(lockDc(hdc)) {
			RectF rectF = new RectF(x - r, y - r, x + r, y + r);
			startAngle = 360 - startAngle;
			if (dc.mPen.apply()) {
				double ar = startAngle * (Math.PI / 180);
				dc.mCanvas.drawLine(dc.mX, dc.mY, (float)(x + r * Math.cos(ar)), (float)(y + r * Math.sin(ar)), dc.mPaint);
				float realA;
				float realSweep;
				if (sweepAngle > 0) {
					realA = startAngle - sweepAngle;
					realSweep = sweepAngle;
				} else {
					realA = startAngle;
					realSweep = -sweepAngle;
				}
				dc.mCanvas.drawArc(rectF, realA, realSweep, false, dc.mPaint);
			}
			double ar = (startAngle - sweepAngle) * (Math.PI / 180);
			// The arc end point is rounded to whole pixels before it is stored as the current
			// position.
			dc.mX = (int)Math.round(x + r * Math.cos(ar));
			dc.mY = (int)Math.round(y + r * Math.sin(ar));
		}
		return unLockDc();
	}

	/**
	 * The start and end angles come from the radial points through atan2, in degrees, and the arc
	 * runs from the end angle to the start angle. For example start at (cx+r, cy) is 0 and end at
	 * (cx, cy-r) is -90, giving arc 90 drawn from -90. With pie set, the brush fills the wedge and
	 * the pen outline includes the centre lines.
	 */
	private boolean Arc(int hdc, float x, float y, float x1, float y1,
			float startX, float startY, float endX, float endY, boolean pie) {
		if (lockDc(hdc)) {
			RectF rect = new RectF(x, y, x1, y1);
			float cx = (x + x1) / 2;
			float cy = (y + y1) / 2;
			float sweep1 = (float) (Math.atan2(startY - cy, startX - cx) * (180 / Math.PI));
			float sweep2 = (float) (Math.atan2(endY - cy, endX - cx) * (180 / Math.PI));
			float arc = sweep1 - sweep2;
			// A negative difference is wrapped into 0..360 so drawArc always gets a forward sweep.
			arc = arc < 0 ? (arc + 360) : arc;
			if (pie && dc.mBrush.apply(0))
				dc.mCanvas.drawArc(rect, sweep2, arc, true, dc.mPaint);
			if (dc.mPen.apply())
				dc.mCanvas.drawArc(rect, sweep2, arc, pie, dc.mPaint);
		}
		return unLockDc();
	}

	private boolean LineTo(int hdc, float x, float y) {
		if(lockDc(hdc)) {
			if (dc.mPen.apply()) {
				// Horizontal and vertical lines are drawn without anti-aliasing so they stay on
				// whole pixels; anti-aliasing is turned back on afterwards because the paint is
				// shared.
				boolean bNoAlias = x == dc.mX || y == dc.mY;
				if(bNoAlias)
					dc.mPaint.setAntiAlias(false);
				dc.mCanvas.drawLine(dc.mX, dc.mY, x, y, dc.mPaint);
				if(bNoAlias)
					dc.mPaint.setAntiAlias(true);
			}
			
			dc.mX = x;
			dc.mY = y;
		}
		return unLockDc();
	}

	/**
	 * Swaps the DC's current position with xy: on return, xy holds the previous position.
	 */
	private boolean MoveToEx(int dc,float[] xy) {
		boolean rt = false;
		DC dcObj = (DC) getObject(dc); 
		if (dcObj != null) {
			float t = dcObj.mX;
			dcObj.mX = xy[0];
			xy[0] = t;
			
			t = dcObj.mY;
			dcObj.mY = xy[1];
			xy[1] = t;
			
			rt = true;
		}
		return rt;
	}

	private boolean Polygon(int hdc, float[] points) {
		if(lockDc(hdc)) {
			Path path = new Path();
			// points holds flat x,y pairs starting at points[0]; the path is closed back to the
			// first point.
			path.setFillType(dc.getPolyFillMode());
			path.moveTo(points[0], points[1]);
			for (int i = 2; i < points.length; i+=2) {
				path.lineTo(points[i], points[i + 1]);
			}
			path.close();
			if(dc.mBrush.apply(0))
				dc.mCanvas.drawPath(path, dc.mPaint);
			if(dc.mPen.apply())
				dc.mCanvas.drawPath(path, dc.mPaint);
		}
		return unLockDc();
	}
	
	/**
	 * A lineWidth of 0 draws with the DC's selected pen; any other width draws with applyEonGL's
	 * colour and width. Consecutive points are joined, e.g. 6 floats give 2 segments.
	 */
	private boolean Polyline(
			int hdc, float[] points
			, int color
    		, float lineWidth) {
        if (lockDc(hdc)) {
            if (0.0 == lineWidth ? dc.mPen.apply() : dc.applyEonGL(color, lineWidth))
			for (int i = 0; i < points.length - 3; i+=2) {
                dc.mCanvas.drawLine(points[i], points[i+1], points[i+2], points[i+3], dc.mPaint);
			}
		}
		return unLockDc();
	}
	
	private int GetPixel(int bmp, int x, int y) {
		BitmapEx bmpObj = (BitmapEx)getObject(bmp);
		// 0xFFFFFFFF is returned when the bitmap is missing or the point is outside it.
		int rt = 0xFFFFFFFF;
		if(bmpObj != null) {
			bmpObj.lock(true);
			// The bitmap is held locked while it is read so it cannot be swapped out in the
			// meantime.
			final Bitmap b = bmpObj.getBitmap(this, false);
			if(b != null && x >= 0 && y >= 0 && x < b.getWidth() && y < b.getHeight())
				rt = b.getPixel(x, y);
			bmpObj.lock(false);
		}
		return rt;
	}

	/**
	 * frameWidth goes to the brush's apply, the same argument FillRect passes as 0 and FrameRect
	 * passes as the line width.
	 */
	private boolean DrawRgn(int hdc, int rgn, float frameWidth, int brushColor, int brushStyle, int brushHatch) {
		if(lockDc(hdc)) {
			DC.Brush brush = dc.new Brush(brushColor, brushStyle, brushHatch, false);
			if(brush.apply(frameWidth)) {
				RegionEx r = (RegionEx)getObject(rgn);
				if(r != null) {
					Path path = r.getPath(true);
					dc.mCanvas.drawPath(path, dc.mPaint);
				}
			}
		}
		return unLockDc();
	}

	/**
	 * Fills a 20-slot metrics array. Slot 0 is ascent plus descent, slots 1 to 3 are ascent,
	 * descent and leading, slot 5 is the average glyph width over txMetricsTest, and slots 15 to
	 * 17 are 1 or 0 for italic, underline and strikeout. The other slots are fixed values.
	 */
	private boolean GetTextMetrics(int dc, float[] tm) {
		DC dcObj = (DC) getObject(dc);
		if(dcObj != null) {
			Rect bounds = new Rect();
			dcObj.mPaint.getTextBounds(txMetricsTest, 0, txMetricsTest.length(), bounds);
			Paint.FontMetrics fm = dcObj.mPaint.getFontMetrics();
			tm[0] = Math.abs(fm.descent) + Math.abs(fm.ascent);
			tm[1] = Math.abs(fm.ascent);
			tm[2] = Math.abs(fm.descent);
			tm[3] = Math.abs(fm.leading);
			tm[4] = 0;
			tm[5] = (bounds.right - bounds.left) / (float) txMetricsTest.length();
			tm[6] = 0;
			tm[7] = 0;
			tm[8] = 96;
			tm[9] = 96;
			tm[10] = 0;
			tm[11] = 0;
			tm[12] = 0;
			tm[13] = 0;
			tm[14] = 0;
			tm[15] = dcObj.mPaint.getTypeface().isItalic() ? 1f : 0f;
			tm[16] = dcObj.mPaint.isUnderlineText() ? 1f : 0f;
			tm[17] = dcObj.mPaint.isStrikeThruText() ? 1f : 0f;
			tm[18] = 0;
			tm[19] = 1f;
			return true;
		}
		return false;
	}

	/**
	 * Packs the ink bounds of the text as width << 32 plus height; a missing DC gives -1.
	 */
	private long GetTextExtentPoint32(int dc, String text) {
		DC dcObj = (DC) getObject(dc);
		if(dcObj != null) {
			Rect rect = new Rect();
			dcObj.mPaint.getTextBounds(text, 0, text.length(), rect);
			return ((long) rect.width() << 32) + rect.height();
		}
		return -1;
	}

	/**
	 * Measuring mode needs no bitmap, so the bitmap is locked only for drawing; this path locks
	 * the DC directly and leaves the shared dc field alone. Returns the height from DrawTextExec,
	 * or 0.
	 */
	private float DrawText(int dc, String text, float[] rect, int boundFormat) {
		DC dcObj = (DC) getObject(dc);
		if(dcObj != null) {
			DrawTextExec t = new DrawTextExec(dcObj, text, rect, boundFormat);
			if(t.isCalc())
				return t.execCalc();
			else if(dcObj.lockBitmap()) {
				float h = t.execDraw();
				dcObj.mBmp.lock(false);
				return h;
			}
		}
		return 0;
	}
	
	private boolean TextOut(int hdc, float x, float y, String text) {
		if (lockDc(hdc)) {
			Rect bounds = new Rect();
			dc.mPaint.getTextBounds(text, 0, text.length(), bounds);
			float x1 = x;
			float y1 = y;
			// Centre is tested before right because TA_CENTER's bits contain TA_RIGHT's; centring
			// subtracts the middle of the text bounds.
			if ((dc.mTextAlign & TA_CENTER) == TA_CENTER) {
				int t = (bounds.right + bounds.left) / 2;
				x1 = x - t;
			} else if ((dc.mTextAlign & TA_RIGHT) == TA_RIGHT) {
				x1 = x - bounds.right;
			}

			if ((dc.mTextAlign & TA_BASELINE) == TA_BASELINE) {
				y1 = y;
			}
			else if ((dc.mTextAlign & TA_BOTTOM) == TA_BOTTOM) {
				y1 = y - bounds.bottom;
			} else {
				y1 = y - bounds.top;
			}
			final boolean bLandscape = dc.mFontEscapement != 0;

			if(bLandscape) {
				dc.mCanvas.save();
				// Escapement is in tenths of a degree, counter-clockwise, so 900 rotates the
				// canvas by -90 degrees around the anchor. save and restore keep the rotation from
				// affecting later drawing.
				dc.mCanvas.rotate(dc.mFontEscapement / -10.f, x, y);
			}

			dc.textOut(text, 0, text.length(), x1, y1, bounds);

			if(bLandscape)
				dc.mCanvas.restore();
		}
		return unLockDc();
	}

	private boolean FillDC(int hdc, int bkColor) {
		if(lockDc(hdc)) {
			dc.fillRect(0, 0, dc.mBmp.getWidth(), dc.mBmp.getHeight(), bkColor);
		}
		return unLockDc();
	}

	/**
	 * Marks the image so DrawImage does not recycle it after drawing, even when it is large.
	 */
	private void DelayReleaseImage(int handle) {
		BitmapEx bmp = (BitmapEx) getObject(handle);
		if (bmp == null)
			return;

		bmp.SetDelayRelease(true);
	}

	/**
	 * Copies or combines a source DC's pixels into the destination rectangle by raster code. The
	 * destination bitmap stays locked for the whole call and is unlocked once at the end. Canvas
	 * operations cover fills, the brush step and SRCCOPY; the other codes go to nativeBitBlt.
	 */
	private boolean StretchBlt(int hDst, int nXOriginDest, int nYOriginDest,
			int nWidthDest, int nHeightDest, int hSrc, int nXOriginSrc,
			int nYOriginSrc, int nWidthSrc, int nHeightSrc, int dwRop) {

		DC dst = (DC) getObject(hDst);
		if(dst==null) return false;
		if(!dst.lockBitmap()) return false;

		Bitmap dstBmp = dst.mBmp.getBitmapDirect();
		if(dstBmp==null) {
			dst.mBmp.lock(false);
			return false;
		}

		boolean rt = false;
		DC src = (DC)getObject(hSrc);
		Bitmap bmp = null;
		Rect rect = new Rect(nXOriginDest,
								nYOriginDest,
								nXOriginDest + nWidthDest,
								nYOriginDest + nHeightDest);
		switch (dwRop) {
		case BLACKNESS:
			rt = dst.fillRect(rect.left, rect.top, rect.right, rect.bottom, 0xFF000000);
			break;
		case WHITENESS:
			rt = dst.fillRect(rect.left, rect.top, rect.right, rect.bottom, 0xFFFFFFFF);
			break;
		case PATINVERT:
            {
                // The brush pattern is rendered into a temporary bitmap of the destination size,
                // blended at its origin, then recycled.
                Bitmap brushBmp = dst.createBrushBitmap(nWidthDest, nHeightDest);
                if(brushBmp != null) {
                    rt = nativeBitBlt(dstBmp, nXOriginDest, nYOriginDest, nWidthDest, nHeightDest, brushBmp, 0, 0, dwRop);
                    brushBmp.recycle();
                }
            }
			break;
		case MERGECOPY:
		case PATCOPY:
		case PATPAINT:
			if(dst.mBrush.apply(0))
				dst.mCanvas.drawRect(rect, dst.mPaint);

			// PATCOPY needs only the brush fill; MERGECOPY and PATPAINT go on to blend the source
			// over it.
			if(dwRop == PATCOPY)
				break;

			if (src != null && src.lockBitmap())
				bmp = src.mBmp.getBitmapDirect();
			// nativeBitBlt takes no scale, so a source of a different size is first captured and
			// resized to the destination size, and the source origin then becomes 0,0.
			if (bmp != null && (nWidthSrc != nWidthDest || nHeightSrc != nHeightDest)) {
				bmp = src.createCapture(nXOriginSrc, nYOriginSrc, nWidthSrc, nHeightSrc, nWidthDest, nHeightDest);
				nXOriginSrc = nYOriginSrc = 0;
			}
			rt = nativeBitBlt(dstBmp, nXOriginDest, nYOriginDest, nWidthDest, nHeightDest, bmp, nXOriginSrc, nYOriginSrc, dwRop);
			if(src != null && src.mBmp != null) {
				src.mBmp.lock(false);
				// Only the resized capture is recycled, never the source DC's own bitmap.
				if(bmp != null && bmp != src.mBmp.getBitmapDirect())
					bmp.recycle();
			}
			break;
		case SRCCOPY:
			if (src != null && src.lockBitmap()) {
				bmp = src.mBmp.getBitmapDirect();
				if (bmp != null) {
					Rect srcRect = new Rect(nXOriginSrc,
							nYOriginSrc,
							nXOriginSrc + nWidthSrc,
							nYOriginSrc + nHeightSrc);
					// SRCCOPY scales through Canvas.drawBitmap, so the source and destination
					// sizes may differ without a capture.
					dst.mCanvas.drawBitmap(bmp, srcRect, rect, dst.mPaint);
					rt = true;
				}
				src.mBmp.lock(false);
			}
			break;
		default:
			if (src != null && src.lockBitmap())
				bmp = src.mBmp.getBitmapDirect();
			if (bmp != null && (nWidthDest != nWidthSrc || nHeightDest != nHeightSrc)) {
				bmp = src.createCapture(nXOriginSrc, nYOriginSrc, nWidthSrc, nHeightSrc, nWidthDest, nHeightDest);
				nXOriginSrc = nYOriginSrc = 0;
			}
			rt = nativeBitBlt(dstBmp, nXOriginDest, nYOriginDest, nWidthDest, nHeightDest, bmp, nXOriginSrc, nYOriginSrc, dwRop);
			if(src != null && src.mBmp != null) {
				src.mBmp.lock(false);
				if(bmp != null && bmp != src.mBmp.getBitmapDirect())
					bmp.recycle();
			}
			break;
		}
        dst.mBmp.lock(false);
		return rt;
	}
	/**
	 * Drawing happens only if the DC locks and applyEonGL accepts the colour and width. Ellipse
	 * sizes below 1 mean square corners: a lineWidth of 0 fills the rectangle, otherwise its
	 * outline is drawn.
	 */
	private boolean EonRect(int hdc, float left, float top, float right, float bottom
			, float ellipseWidth,float ellipseHeight
			, int color
			, float lineWidth
			) {
		if (lockDc(hdc) && dc.applyEonGL(color, lineWidth)) {
			if (ellipseWidth < 1 || ellipseHeight < 1) {
				if (lineWidth != 0) {
					dc.drawRectLines(left, top, right, bottom);
				} else
					dc.mCanvas.drawRect(left, top, right, bottom, dc.mPaint);
			} else {
				RectF rect = new RectF(left, top, right, bottom);
				dc.mCanvas.drawRoundRect(rect, ellipseWidth, ellipseHeight, dc.mPaint);
			}
		}
		return unLockDc();
	}

	private boolean EonEllipse(int hdc, float left, float top, float right,	float bottom
								, int color
								, float lineWidth) {
		if (lockDc(hdc) && dc.applyEonGL(color, lineWidth)) {
			RectF rect = new RectF(left, top, right, bottom);
			dc.mCanvas.drawOval(rect, dc.mPaint);
		}
		return unLockDc();
	}

	private boolean DrawLabelString(int hdc, String s,
			int x, int y, int x1, int y1,
			int horzAlign,
			int vertAlign,
			int textColor,
			int bkColor) {
		if (lockDc(hdc)) {
			// Fills the background with bkColor before the text.
			dc.fillRect(x, y, x1, y1, bkColor);
			if(dc.applyText(textColor)) {
				Rect bound = new Rect();
				dc.mPaint.getTextBounds(s, 0, s.length(), bound);
				int tx, ty;
				// Horizontal alignment: near is the left edge, centre splits the slack, and any
				// other value aligns right.
				switch (horzAlign) {
				case EonGL_TEXT_ALIGN_NEAR:
					tx = x;
					break;
				case EonGL_TEXT_ALIGN_CENTER:
					tx = (x + x1 - bound.right) / 2;
					break;
				default:
					tx = x1 - bound.right;
					break;
				}

				switch (vertAlign) {
				case EonGL_TEXT_LINE_ALIGN_NEAR:
					ty = y - bound.top;
					break;
				case EonGL_TEXT_LINE_ALIGN_CENTER:
					// Centres the glyph bounds between y and y1 using integer division, e.g. y=0,
					// y1=40, top=-12, bottom=3 gives (40 - 3 + 12) / 2 = 24 as the baseline.
					ty = (y + y1 - bound.bottom - bound.top) / 2;
					break;
				default:
					ty = y1 - bound.bottom;
					break;
				}
				dc.mCanvas.drawText(s, tx, ty, dc.mPaint);
			}
		}
		return unLockDc();
	}

	/**
	 * Draws an image, or with the gray type and no image, the DC's own bitmap, into the DC. A
	 * source size of 0 by 0 means the whole image. Tile mode draws once; the other modes repeat
	 * the source across the destination.
	 */
	private boolean DrawImage(int hdc, int image,
			int srcX, int srcY, int srcW, int srcH,
			int dstX, int dstY, int dstW, int dstH,
			int bytesArgbType,
			int wrapMode
			) {
		if (!lockDc(hdc)) {
			return false;
		}
		BitmapEx ibmp = (BitmapEx) getObject(image);
		if(ibmp == null) {
			if(EonGL_IMAGE_TYPE_GRAY == bytesArgbType)
				ibmp = dc.mBmp;
			else {
				return unLockDc();
			}
		}
		if(srcW == 0 && srcH == 0) {
			srcW = ibmp.getWidth();
			srcH = ibmp.getHeight();
		}
		ibmp.lock(true);
		Bitmap bmp = ibmp.getBitmap(this, false);
		if (bmp != null) {
			dc.setColorFilter(bytesArgbType);
			if(wrapMode == EONGL_WRAP_MODE_TILE) {
				dc.mCanvas.drawBitmap(bmp,
						new Rect(srcX, srcY, srcW, srcH),
						new Rect(dstX, dstY, dstW, dstH),
						dc.mPaint);
			} else {
				final int drawW = srcW - srcX;
				final int drawH = srcH - srcY;
				// TILEFLIPX keeps a single row of tiles and TILEFLIPY a single column, by clamping
				// the far edge to one tile.
				if(EONGL_WRAP_MODE_TILEFLIPX == wrapMode)
					dstH = dstY + drawH < dstH ? dstY + drawH : dstH;
				else if(EONGL_WRAP_MODE_TILEFLIPY == wrapMode)
					dstW = dstX + drawW < dstW ? dstX + drawW : dstW;
				// Tiles are clipped at the far edges, e.g. drawW 100 with dstX 0 and dstW 250
				// gives tiles at 0, 100 and 200 with widths 100, 100 and 50.
				for (int y = dstY; y < dstH; y += drawH) {
					final int curH = y + drawH < dstH ? drawH : dstH - y;
					for (int x = dstX; x < dstW; x += drawW) {
						final int curW = x + drawW < dstW ? drawW : dstW - x;
						dc.mCanvas.drawBitmap(bmp,
								new Rect(srcX, srcY, srcX + curW, srcY + curH),
								new Rect(x, y, x + curW, y + curH),
								dc.mPaint);
					}
				}
			}
			// The colour filter is cleared because dc.mPaint is shared with later drawing calls.
			dc.setColorFilter(0);
			ibmp.lock(false);
			// Images over 262144 pixels are recycled after drawing unless delayed release is set
			// or the image is the DC's own bitmap. Example: 512x512 is kept, 513x512 is freed.
			if( (ibmp != dc.mBmp && !ibmp.GetDelayRelease() && ibmp.getWidth() * ibmp.getHeight() > (1024 * 256)))
				ibmp.recycle();
		} else
			ibmp.lock(false);
		return unLockDc();
	}
	
	/**
	 * The new drag image stays locked while it is the drag image; the previous one is unlocked
	 * only when it is replaced.
	 */
	private boolean SetDragImage(int bitmap) {
		BitmapEx b = (BitmapEx) getObject(bitmap);
		if(b != null) {
			b.lock(true);
			Bitmap tmp = b.getBitmap(this, true);
			mARS.SetDragBitmap(tmp);
			if(mDragImage != null)
				mDragImage.lock(false);
			mDragImage = b;
			return true;
		}
		return false;
	}

	/**
	 * Allocates 4 bytes per pixel. On OutOfMemoryError with gcRetry set, it asks swap for
	 * width*height*4 bytes and retries once with gcRetry off, so it never recurses further. Sizes
	 * of 0 or less are logged and give null.
	 */
	Bitmap createBitmap(int width, int height, boolean gcRetry) {
		Bitmap bmp = null;
		try {
			if(width > 0 && height > 0)
				bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			else
				Log.e(Tag, "invalid createBitmap size: " + i2a(width) + " x " + i2a(height));
		}
		catch (OutOfMemoryError e)
		{
			if (gcRetry && swap(width * height * 4))
				return createBitmap(width, height, false);
			Log.e(Tag, "createBitmap(" + i2a(width) + " x " + i2a(height) + ") failed (OutOfMemory)");
		}
		return bmp;
	}

	BitmapEx mDragImage = null;
	/**
	 * Density ratios default to 1 until BindRunTimeService sets them.
	 */
	float mDensity = 1;
	float mFontDensity = 1;
	float mScreenDensity = 1;
	float mLineDensity = 1;
	/**
	 * Static, so every GDI instance shares the system images; ReleaseGDI does not clear this
	 * table.
	 */
	private final static Vector<Object> mSysImgObjs = new Vector<Object>(640);
	
	/**
	 * Adds the bytes that each stored bitmap or DC reports from its swap to curr, and stops as
	 * soon as the total reaches needSize. The table is locked while it is walked.
	 */
	private int gc_list(Vector<Object> v, int needSize, int curr) {
		synchronized (v) {
				for (Object o : v) {
					if (o != null) {
						if(o instanceof BitmapEx)
							curr += ((BitmapEx)o).swap(this);
						else if(o instanceof DC)
							curr += ((DC)o).swap();
					} else {
						continue;
					}
					if(curr >= needSize)
						return curr;
				}
		}
		return curr;
	}
	
	/**
	 * Frees memory table by table (DCs, bitmaps, images, then system images) until the target is
	 * met. The target has 128 KiB of headroom added, e.g. 4,000,000 bytes becomes 4,131,072.
	 * Returns whether enough was freed.
	 */
	boolean swap(int needSize) {
		boolean rt = false;
		int has = 128 * 1024;
		Log.w(Tag, "*** begin swap for bitmap memory ***");
		needSize += has;
		has = gc_list(mDcObjs, needSize, 0);
		do {
			if(has >= needSize) {
				return true;
			}
			has = gc_list(mBmpsObjs, needSize, has);
			if(has >= needSize) {
				return true;
			}
			has = gc_list(mImgObjs, needSize, has);
			if(has >= needSize) {
				return true;
			}
			has = gc_list(mSysImgObjs, needSize, has);
			rt = has >= needSize;
		} while (false);
		
		Log.w(Tag, "*** end swap for bitmap memory ***");
		return rt;
	}

	
	/**
	 * Sample text for average glyph width in GetTextMetrics: its ink width divided by its 20
	 * characters.
	 */
	static final String txMetricsTest = "AaBbFfGgJjMmNnPpQqWw";

	native void nativeRun(long eonAddr, long lpCallBack);
	native boolean nativeBitBlt(Object dst, int dstX, int dstY, int width, int height, Object src, int srcX, int srcY, int dwRop);
	
	/**
	 * Runs nativeRun on a new thread, so the caller returns at once.
	 */
	private void CreateThread(long eonAddr, long lpCallBack) {
		new Thread() {
			public void run() {
				nativeRun(eonAddr, lpCallBack);
			};
		}.start();
	}

	/**
	 * Keeps the native handle passed at construction.
	 */
	private GDI(long nativeHandle) {
		mNativeHandle = nativeHandle;
	}

}
