/*
 * A drawing context that wraps an off-screen MemBitmap with an Android Canvas and one shared
 * Paint, and maps GDI-style state (pens, brushes, background mode, text color, fill mode, clip and
 * window regions) onto that Paint. Every apply method (applyText, applyEonGL, Pen.apply,
 * Brush.apply) rewrites the Paint's shader, path effect, style, width and color, so state must be
 * applied right before each draw. When the bitmap is swapped out, lockBitmap and prepareToCanvas
 * reload it through GDI, and innerRestore rebinds the canvas, repaints the window background and
 * reapplies the clip. draw copies the bitmap to an activity canvas scaled by the density.
 */
package com.jaltatra.mobile.amp.gdi;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.Log;

import com.jaltatra.mobile.amp.runtime.MobServiceApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class DC{
	// fields for GDI
	GDI mGdiAction;
	int mWnd;
	/**
	 * Multiplied into dash lengths, hatch tile size and the output size in draw; prepareToCanvas
	 * replaces it.
	 */
	float mDensity;

	// fields for DC inner
	MemBitmap mBmp;
	/**
	 * Stays null when no MemBitmap is given; createBrushBitmap and createCapture point it at other
	 * bitmaps for a moment, and innerRestore points it back.
	 */
	Canvas mCanvas;
	/**
	 * One Paint shared by every draw; recycle sets it to null, which the apply methods check so
	 * they return false afterwards.
	 */
	Paint mPaint;
	
	// fields for Property Operate
	int mBkColor;
	/**
	 * Compared with TRANSPARENT and OPAQUE; OPAQUE makes textOut fill the text background and
	 * hatch tiles paint the background color.
	 */
	int mBkMode;
	int mTextColor;
	Pen mPen;
	Brush mBrush;
	float mX = 0;
	float mY = 0;
	float mLastX = 0;
	float mLastY = 0;
	
	Typeface tfSaved = null;
	boolean isUnderlineTextSaved = false;
	boolean isStrikeThruTextSaved = false;
	float fTextSizeSaved = 0;
	int mFontEscapementSaved = -1;
	int mTextAlign = 0;
	
	/**
	 * ALTERNATE maps to EVEN_ODD in getPolyFillMode; any other value maps to WINDING.
	 */
	int mPolyfillMode = ALTERNATE;
	int mhClipRgn = 0;
	RegionEx mClipRgn = null;
	int mFontEscapement = 0;
	
	/**
	 * True until prepareToCanvas succeeds; while true, recycle(false) frees the bitmap, and
	 * afterwards only recycle(true) does.
	 */
	boolean mIsInnerManagered = true;
	/**
	 * Painted over the whole bitmap by innerRestore when a reloaded bitmap had not been
	 * initialized.
	 */
	Brush mWndBkBrush = null;
	/**
	 * Intersected with mClipRgn in clip and used as the edge outline in prepareToCanvas.
	 */
	RegionEx mWndRgn = null;
	int mEdgeColor = 0;
	float mEdgeWidth = 0;
	int mHRgnTmp = 0;

	/**
	 * When the wrapper has no bitmap yet, an unbound Canvas is made here and innerRestore binds it
	 * later.
	 */
	public DC(GDI gdiAction, MemBitmap bmpWrapper, int wnd, float density ) {
		mGdiAction = gdiAction;
		mWnd = wnd;
		mDensity = density;
		mBmp = bmpWrapper;
		if( mBmp != null ) {
			Bitmap bitmap = mBmp.getBitmapDirect();
			if( bitmap != null ) {
				mCanvas = new Canvas(bitmap);
			} else {
				mCanvas = new Canvas();
			}
		}
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
	}
	public void recycle( boolean isForce ) {
		// Frees resources only for an inner-managed DC or when forced.
		if( mIsInnerManagered || isForce ) {
			if( mBmp != null ) {
				mBmp.recycle();
				mBmp = null;
			}
			mGdiAction = null;
			mCanvas = null;
			mPaint = null;
		}
	}
	
	public boolean trackDebug = false;
	Path.FillType getPolyFillMode() {
		return mPolyfillMode == ALTERNATE ? Path.FillType.EVEN_ODD : Path.FillType.WINDING;
	} 
	
	public int swap() {
		// Returns whatever MemBitmap.swap returns for this GDI.
		return mBmp.swap(mGdiAction);
	}
	/**
	 * Draw to activity's surface
	 * @param canvas
	 */
	public void draw(Canvas canvas) {
		try{
			if( trackDebug ) {
				trackDebug = true;
			}
			// Does nothing after recycle, since mGdiAction is then null.
			if( mBmp != null && mGdiAction != null ) {
				Bitmap bitmap = mBmp.getBitmap(mGdiAction, false);
				if( bitmap != null ) {
					final int w = bitmap.getWidth();
					final int h = bitmap.getHeight();
					float scale = mDensity;
					// Scales the whole bitmap by the density, e.g. a 100x50 bitmap at density 1.5
					// fills a 150x75 area; any RuntimeException is swallowed, so that frame draws
					// nothing.
					canvas.drawBitmap(bitmap, new Rect( 0, 0, w, h ), new RectF( 0, 0, w * scale, h * scale), null);
					
				}
			}
		}catch( RuntimeException ex ) {}
	}
	// Writes the bitmap to external storage as a PNG file.
	public void saveBitmap(Bitmap bitmap) 
	{   
        // Uses a fixed file name and deletes an existing file first, so each call overwrites it;
        // IO errors only print a stack trace.
        File f = new File("/sdcard/", "yrc_"+1+".PNG");   
        if (f.exists()) {   
            f.delete();   
        }   
        try {   
            FileOutputStream out = new FileOutputStream(f);   
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);   
            out.flush();   
            out.close();   
            } catch (FileNotFoundException e) {   
            	e.printStackTrace();   
            } 
              catch (IOException e) {   
            	e.printStackTrace();   
            }
    }
	/**
	 * Copy of the current bitmap, scaled only on large displays.
	 */
	public Bitmap createScaledBitmap(float scaleX, float scaleY) {
		try{
			Bitmap bitmap = mBmp.getBitmap(mGdiAction, false);
			if( bitmap != null ) {
				int screenWidth = MobServiceApp.Instance().getMainActivity().getWindowManager().getDefaultDisplay().getWidth();
				int screenHeight = MobServiceApp.Instance().getMainActivity().getWindowManager().getDefaultDisplay().getHeight();
				Log.i("createScaledBitmap", "w:" + bitmap.getWidth() + ",h:" + bitmap.getHeight());
				// The scale is applied only when both screen sides exceed 800 pixels, e.g. 0.5 on
				// a 1080x1920 screen turns 400x300 into 200x150; smaller screens get an unscaled
				// copy.
				if( screenWidth > 800 && screenHeight > 800 ) {
					Matrix matrix = new Matrix();
					matrix.setScale(scaleX, scaleY);
					return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				}
				return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
			}
		}catch( RuntimeException ex ) {}
		// Reached when no bitmap is available or a RuntimeException was thrown.
		return null;
	}
	boolean isTransParent() {
		return mBkMode == TRANSPARENT;
	}
	boolean isOpaque() {
		return mBkMode == OPAQUE;
	}
	/**
	 * For font
	 * @param textColor
	 * @return
	 */
	boolean applyText( int textColor ) {
		if( mPaint == null ) {
			return false;
		}
		if( mPaint.getShader() != null ) {
			mPaint.setShader( null );
		}
		if( mPaint.getPathEffect() != null ) {
			mPaint.setPathEffect( null );
		}
		// A thin stroke together with FILL_AND_STROKE draws glyphs filled, with a slight outline.
		mPaint.setStrokeWidth( 0.1f );
		mPaint.setTextAlign( android.graphics.Paint.Align.LEFT );
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// Color 0 (all ARGB bits clear) returns false so the caller skips drawing.
		if( textColor != 0 ) {
			mPaint.setColor(textColor);
			return true;
		}
		return false;
	}
	/**
	 * For others
	 * @param edgeColor
	 * @param edgeWidth
	 * @return
	 */
	boolean applyEonGL( int edgeColor, float edgeWidth ) {
		if( mPaint == null ) {
			return false;
		}
		if( mPaint.getShader() != null ) {
			mPaint.setShader( null );
		}
		mPaint.setColor(edgeColor);
		PathEffect pathEffect = null;
		// Width 0 fills; a negative width strokes a dotted line of the absolute width, e.g. -2
		// gives a dotted stroke 2 wide.
		if( 0.0f == edgeWidth ) {
			mPaint.setStyle(Paint.Style.FILL);
		} else {
			mPaint.setStyle(Paint.Style.STROKE);
			if( edgeWidth < 0 ) {
				pathEffect = getPathEffect(Pen.PS_DOT);
				edgeWidth = -edgeWidth;
			}
			mPaint.setStrokeWidth(edgeWidth);
		}
		// Reference check, so the Paint is only updated when the effect differs.
		if( mPaint.getPathEffect() != pathEffect ) {
			mPaint.setPathEffect(pathEffect);
		}
		return edgeColor != 0;
	}
	void applyFont( Typeface typeface, boolean underline, boolean strikeThruText, float textSize, int escapement) {
		if( mPaint == null ) {
			return;
		}
		mPaint.setUnderlineText( underline );
		mPaint.setStrikeThruText( strikeThruText );
		mPaint.setTextSize( textSize);
		// Escapement is only stored here; the Paint is not rotated.
		mFontEscapement = escapement;
		mPaint.setTypeface(typeface == null ? Typeface.DEFAULT : typeface);
	}
	/**
	 * Get the dash effect of the pen style
	 * @param penStyle
	 * @return
	 */
	private PathEffect getPathEffect( int penStyle ) {
		// Dash intervals scale with density, e.g. PS_DASH at density 2 gives 36 on and 12 off;
		// PS_SOLID and unknown styles return null, a solid line; each call builds a new effect,
		// which Pen caches.
		PathEffect pathEffect = null;
		switch(penStyle) {
		case Pen.PS_DASH:
			pathEffect = new android.graphics.DashPathEffect( new float[]{ mDensity * 18, mDensity * 6 }, 0);
			break;
		case Pen.PS_DOT:
			pathEffect = new android.graphics.DashPathEffect( new float[]{ mDensity * 3, mDensity * 3 }, 0);
			break;
		case Pen.PS_DASHDOT:
			pathEffect = new android.graphics.DashPathEffect( new float[]{ mDensity * 9, mDensity * 6, mDensity * 3, mDensity * 6 }, 0);
			break;
		case Pen.PS_DASHDOTDOT:
			pathEffect = new android.graphics.DashPathEffect( new float[]{ mDensity * 8, mDensity * 4, mDensity * 2, mDensity * 4, 
																		mDensity *2, mDensity * 4}, 0);
			break;
		case Pen.PS_SOLID:
		default:
		}
		return pathEffect;
	}
	/**
	 * Prepare to do clip
	 * @param self
	 */
	void clip(boolean self) {
		if( mBmp == null ) {
			return;
		}
		// A swapped-out bitmap has no usable canvas state to clip.
		if( mBmp.isSwaped() ) {
			return;
		}
		// A clip region alone is used as is, both regions are intersected, and a window region
		// alone becomes the clip.
		RegionEx clipRgn = mClipRgn;
		RegionEx wndRgn = mWndRgn;
		if( wndRgn == null && clipRgn != null ) {
		} else if( wndRgn != null && clipRgn != null ) {
			RegionEx rgn = new RegionEx();
			rgn.op(clipRgn, wndRgn, RegionEx.RGN_AND);
			clipRgn = rgn;
		} else if( wndRgn != null ){
			clipRgn = wndRgn;
		}
		if( clipRgn != null ) {
			clipRgn.clipCanvas(mCanvas);
		} else {
			// With no region at all, self=true still limits drawing to the bitmap bounds.
			if( self ){
				Rect r =  new Rect(0, 0, mBmp.getWidth(), mBmp.getHeight());
				RegionEx.clipRect(mCanvas, r);
				
			}
		}
	}
	// restore the dc reset to the original
	void innerRestore( boolean useBackgroud ) {
		if( mBmp == null ) {
			return;
		}
		Bitmap bitmap = mBmp.getBitmapDirect();
		if( bitmap != null ) {
			// Needed after the canvas was pointed at another bitmap, and after a reload.
			mCanvas.setBitmap(bitmap);
			if( useBackgroud && mWndBkBrush != null ) {
				RegionEx wndRgn = mWndRgn;
				if( wndRgn != null ) {
					// Keeps the background inside the window shape.
					wndRgn.clipCanvas(mCanvas); 
				}
				int backup = mBkColor;
				// mBkColor holds -1 while the window brush is applied, so a hatch tile built in
				// that call uses -1 as its background; the DC value is restored after.
				mBkColor = -1;
				if( mWndBkBrush.apply(0) ) {
					mCanvas.drawRect(0, 0, mBmp.getWidth(), mBmp.getHeight(), mPaint);
				}
				mBkColor = backup;
			}
			// False skips the full-bitmap fallback in clip.
			clip( false );
		}
	}
	
	boolean lockBitmap() {
		if( mBmp == null ) {
			return false;
		}
		mBmp.lock(true);
		// A resident bitmap is usable right away; only a swapped one needs reloading.
		if( !mBmp.isSwaped() ) {
			return true;
		}
		// Read before the reload, so the background is painted only if the bitmap was not
		// initialized before this call.
		boolean hasInited = mBmp.hasInited();
		Bitmap bitmap = mBmp.getBitmap(mGdiAction, true);
		if( bitmap != null ) {
			innerRestore( !hasInited );
			return true;
		}
		android.util.Log.e("DC","init (lock) DC failed, skip...");
		return false;
	}
	
	// if mBmp is swaped, the bmp is needed and prepared.
	boolean prepareToCanvas(boolean mayHasEdge, float density) {
		if( mBmp == null ) {
			return false;
		}
		if( trackDebug ) {
			trackDebug = true;
		}
		// An uninitialized bitmap is prepared only when an edge may be drawn and a window brush
		// exists; otherwise false.
		if( !mBmp.hasInited() ) {		
			if( mayHasEdge && mWndBkBrush != null ) {
			} else {
				if( trackDebug ) {
					trackDebug = true;
				}
				return false;
			}
		}
		// the window has edge and has been initialized.
		boolean isEdged = mWndRgn != null && mEdgeColor != 0;
		if( isEdged ||  !mBmp.hasInited() ) {
			if( !lockBitmap() ) {
				return false;
			}
			if( isEdged ) {
				mWndRgn.clipCanvas(mCanvas);
				// The path is clipped to the window region, so the outer half of the stroke is cut
				// off; doubling the width leaves mEdgeWidth visible inside.
				applyEonGL(mEdgeColor, mEdgeWidth * 2);
				mCanvas.drawPath(mWndRgn.getPath(true), mPaint);
			}
		}
		// From here the bitmap belongs to the outer owner, so recycle(false) no longer frees it.
		mIsInnerManagered = false;
		// the mBmp is managed by outer.
		mBmp.lock( false );
		mDensity = density;
		return true;
	}
	
	// GDI operation...
	final class Pen {
		static final int PS_SOLID = 0;
		static final int PS_DASH = 1;
		static final int PS_DOT = 2;
		static final int PS_DASHDOT = 3;
		static final int PS_DASHDOTDOT = 4;
		static final int PS_NULL = 5;
		int mColor;
		int mStyle;
		float mWidth;
		/**
		 * Cached dash effect; update clears it only when the style changes.
		 */
		private PathEffect mEffect = null;
		Pen( int color, int penStyle, float width) {
			mColor = color;
			mStyle = penStyle;
			mWidth = width;
		}
		void update( int color, int penStyle, float width) {
			mColor = color;
			if( mStyle != penStyle ) {
				mStyle = penStyle;
				mEffect = null;
			}
			mWidth = width;
		}
		boolean apply() {
			if( mPaint == null ) {
				return false;
			}
			switch(mStyle) {
			case PS_NULL:
				// PS_NULL returns false so the caller skips the outline.
				return false;
			}
			// Solid pens keep a null effect, which also clears any dash left on the Paint.
			if( mEffect == null && mStyle != PS_SOLID ) {
				mEffect = getPathEffect(mStyle);
			}
			if( mEffect != mPaint.getPathEffect() ) {
				mPaint.setPathEffect(mEffect);
			}
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(mWidth);
			mPaint.setColor(mColor);
			if( mPaint.getShader() != null ) {
				mPaint.setShader(null);
			}
			return true;
		}
		
	}
	
	final class Brush {
		static final int HS_HORIZONTAL =  0; 
		static final int HS_VERTICAL =  1;
		static final int HS_FDIAGONAL =  2; 
		static final int HS_BDIAGONAL =  3;
		static final int HS_CROSS =  4;
		static final int HS_DIAGCROSS =  5;
		/**
		 * BS_NULL skips painting, BS_HATCHED uses a tiled pattern, any other style fills with
		 * mColor.
		 */
		static final int BS_NULL =  1; 
		static final int BS_HATCHED =  2;
		int mColor;
		int mStyle;
		
		int mHatchStyle;
		boolean mForceOpaque;
		private BitmapShader mShader = null;
		Brush( int color, int style, int hatchStyle, boolean isForceOpaque ) {
			mColor = color;
			mStyle = style;
			mHatchStyle = hatchStyle;
			mForceOpaque = isForceOpaque;
		}
		void update( int color, int style, int hatchStyle, boolean isForceOpaque ) {
			// If the value is updated, We need reset the shader for hatch.
			if( mShader != null
					&&(mForceOpaque != isForceOpaque|| mColor != color || mStyle != style || mHatchStyle != hatchStyle)) {
				mShader = null;
			}
			mColor = color;
			mStyle = style;
			mHatchStyle = hatchStyle;
			mForceOpaque = isForceOpaque;
			
		}
		
		private Bitmap createHatchBitmap(int bkColor) {
			// Tile side is round(density * 8), e.g. 12 pixels at density 1.5; lines cross the tile
			// with stroke width equal to the density so the pattern repeats seamlessly.
			int size = Math.round(mDensity * 8);
			Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888 );
			if( bitmap != null ) {
				Canvas canvas = new Canvas(bitmap);
				Paint paint = new Paint();
				
				paint.setColor(mColor);
				paint.setStrokeWidth(mDensity);
				// draw to canvas...
				if( isOpaque() || mForceOpaque ) {
					canvas.drawColor(bkColor);
				}
				switch(mHatchStyle) {
				case HS_BDIAGONAL:
					canvas.drawLine(mDensity * 8, 0, 0, mDensity * 8, paint);
					break;
				case HS_CROSS:
					canvas.drawLine(0, mDensity * 3, mDensity * 8, mDensity * 3, paint);
					canvas.drawLine(mDensity * 4, 0, mDensity * 4, mDensity * 8, paint);
					break;
				case HS_DIAGCROSS:
					canvas.drawLine( 0, 0, mDensity * 8, mDensity * 8, paint );
					canvas.drawLine( mDensity * 8, 0, 0, mDensity * 8, paint );
					break;
				case HS_FDIAGONAL:
					canvas.drawLine( 0, 0, mDensity * 8, mDensity * 8, paint );
					break;
				case HS_HORIZONTAL:
					canvas.drawLine(0, mDensity * 3, mDensity * 8, mDensity * 3, paint);
					break;
				case HS_VERTICAL:
					canvas.drawLine( mDensity * 3, 0, mDensity * 3, mDensity * 8, paint );
					break;
				}	
			}
			return bitmap;
		}
		boolean apply(float penWidth ) {
			if( mPaint == null ) {
				return false;
			}
			switch(mStyle) {
			case BS_NULL:
				return false;
			}
			if( mShader == null && mStyle == BS_HATCHED ) {
				// The hatch tile is built from the DC background color at first use and then
				// cached.
				Bitmap bitmap = createHatchBitmap(mBkColor);
				if( bitmap != null ) {
					mShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				}
			}
			if( mShader != mPaint.getShader() ) {
				mPaint.setShader(mShader);
			}
			mPaint.setColor(mColor);
			
			// A positive pen width strokes the shape with the brush instead of filling it.
			if( penWidth > 0.001f ) {
				if( mPaint.getPathEffect() != null ) {
					mPaint.setPathEffect( null );
				}
				mPaint.setStrokeWidth( penWidth );
				mPaint.setStyle( Paint.Style.STROKE );
			} else {
				mPaint.setStyle( Paint.Style.FILL );
			}
			return true;
		}
	}
	// Operation for GDI
	// Fills the rectangle (left, top) - (right, bottom) with the given color.
	boolean fillRect(float left, float top, float right, float bottom, int color) {
		// Color 0 draws nothing but still reports success.
		if( color != 0 ) {
			if( mPaint.getShader() != null ) {
				mPaint.setShader(null);
			}
			mPaint.setColor(color);
			mPaint.setStyle(Paint.Style.FILL);
			mCanvas.drawRect(left, top, right, bottom, mPaint);
		}
		return true;
	}
	
	void drawRectLines( float left, float top, float right, float bottom ) {
		// Horizontal lines reach half the stroke past each corner and vertical lines stop half a
		// stroke short, e.g. width 4 gives dw 2, so corners are covered once.
		float dw = mPaint.getStrokeWidth() / 2;
		mCanvas.drawLine(left - dw, top, right+dw, top, mPaint );
		mCanvas.drawLine(right, top + dw, right, bottom - dw, mPaint );
		mCanvas.drawLine(right + dw, bottom, left - dw, bottom, mPaint );
		mCanvas.drawLine(left, bottom - dw, left, top + dw, mPaint );
	}
	Bitmap createBrushBitmap(int width, int height) {
		Bitmap bmp = mGdiAction.createBitmap(width, height, true);
		if( bmp != null ) {
			// Brush pixels go into the new bitmap; innerRestore then rebinds the canvas.
			mCanvas.setBitmap( bmp );
			if( mBrush.apply(0) ) {
				mCanvas.drawRect(0, 0, width, height, mPaint);
			} else {
				// Black is used when the brush style is BS_NULL.
				bmp.eraseColor(Color.BLACK);
			}
			innerRestore( false );
		}
		return bmp;
	}
	Bitmap createCapture(int x, int y, int srcWidth, int srcHeight, int width, int height) {
		Bitmap bmp = mGdiAction.createBitmap(width, height, true);
		if( bmp != null ) {
			Rect src = new Rect(x, y, x + srcWidth, y + srcHeight);
			// Out-of-range source areas start black, so uncovered parts of the capture stay black.
			if( x < 0 || y < 0 || src.right > mBmp.getWidth() || src.bottom > mBmp.getHeight() ) {
				bmp.eraseColor(Color.BLACK);
			}
			Bitmap cursrBmp = mBmp.getBitmapDirect();
			if( cursrBmp != null ) {
				mCanvas.setBitmap(bmp);
				// Scales the source area into width x height.
				mCanvas.drawBitmap(cursrBmp, src, new Rect( 0, 0, width, height ), mPaint);
				innerRestore( false );
			} else {
				// No current bitmap means no capture; the new bitmap is freed and null returned.
				bmp.recycle();
				bmp = null;
			}
		}
		return bmp;
	}
	
	boolean textOut(String str, int start, int end, float x, float top, Rect r) {
		if( mPaint == null )
			return false;
		if( mPaint.getPathEffect() != null )
			mPaint.setPathEffect( null );
		if( isOpaque () ) {
			// r is relative to the baseline at top, e.g. baseline 100 with r.top -12 and r.bottom
			// 3 fills from 88 to 103.
			fillRect(x, top + r.top, x + r.right, top + r.bottom, mBkColor);
		}
		if( applyText(mTextColor) ) {
			mCanvas.drawText(str, start, end, x, top, mPaint);
			return true;
		}
		return false;
	}
	
	static final int TRANSPARENT = 1; // Background mode: TRANSPARENT
	static final int OPAQUE = 2; // Background mode: OPAQUE
	static final int ALTERNATE = 1;
	static final int WINDING = 2;
	
	/**
	 * Each row of these 4x5 color matrices computes one output channel from R, G, B, A plus an
	 * offset.
	 */
	private static final float[] mSelectedColorFilter = new float[] {
        0.286f,1.543f, -0.829f, 0, 0,		// R
        0.109f, 0.528f, 0.363f, 0, 0,		// G
        1.025f,0.135f, -0.16f, 0, 0,		// B
        0, 0, 0, 1, 0 };					// A
	private static final float[] mHighLightColorFilter = new float[] {
        13.281f,-2.011f, -0.271f, 0, 23,		// R
        -1.018f, 12.289f, -0.271f, 0, 23,		// G
        -1.018f, -2.011f, 14.029f, 0, 23,		// B
        0, 0, 0, 1, 0 };					// A
	/**
	 * All three rows share the same weights, so every channel gets the same weighted sum and the
	 * result is grey.
	 */
	private static final float[] mGrayColorFilter = new float[] {
        0.213f,0.715f, 0.072f, 0, 0,		// R
        0.213f, 0.715f, 0.072f, 0, 0,		// G
        0.213f,0.715f, 0.072f, 0, 0,		// B
        0, 0, 0, 1, 0 };					// A
	/**
	 * Each color channel becomes 255 minus itself; alpha is kept.
	 */
	private static final float[] mReverseColorFilter = new float[] {
        -1, 0, 0, 0, 255,		// R
        0, -1, 0, 0, 255,		// G
        0, 0, -1, 0, 255,		// B
        0, 0, 0, 1, 0 };					// A
	private static final float[] mOldTimeColorFilter = new float[] {
        0.393f,0.769f, 0.189f, 0, 0,		// R
        0.349f, 0.686f, 0.168f, 0, 0,		// G
        0.272f,0.534f, 0.131f, 0, 0,		// B
        0, 0, 0, 1, 0 };					// A
	void setColorFilter( int filterIndex ) {
		if( mPaint == null ) {
			return;
		}
		// Index 0 removes the filter, 1 to 5 pick the matrices in array order; other indexes throw
		// ArrayIndexOutOfBoundsException.
		ColorFilter colorFilter = mEonGLColorFilter[filterIndex];
		if( mPaint.getColorFilter() != colorFilter ) {
			mPaint.setColorFilter( colorFilter );
		}
	}
	/**
	 * Order must match the indexes passed to setColorFilter.
	 */
	final static private ColorFilter[] mEonGLColorFilter = new ColorFilter[] {
		null,
		new ColorMatrixColorFilter( DC.mSelectedColorFilter ),
		new ColorMatrixColorFilter( DC.mHighLightColorFilter ),
		new ColorMatrixColorFilter( DC.mGrayColorFilter ),
		new ColorMatrixColorFilter( DC.mReverseColorFilter ),
		new ColorMatrixColorFilter( DC.mOldTimeColorFilter ),
	};
}
