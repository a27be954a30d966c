/*
 * A non-interactive view that draws one bitmap inside its parent container, centred or squeezed to
 * fit. SetInit(true) inserts it at index 0 of the parent and sizes it from an image asset.
 * SetBitmap stores a density-scaled bitmap and flags a pending resize, which UpdateLayout applies;
 * ShowView calls UpdateLayout before showing or hiding. MoveWindow converts screen coordinates
 * into parent-relative ones. Display density is read once into a static field shared by all
 * instances.
 */
package com.jaltatra.mobile.amp.wnd;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;

import com.jaltatra.mobile.amp.runtime.ContainerView;

import java.io.InputStream;

public class AMCursorView extends ContainerView{
	/**
	 * 0 means not yet read; the first constructor call fills it for all later instances.
	 */
	private static float m_fDensity = 0;
	private Bitmap m_hBitmap = null;
	private Bitmap m_hBitmapBack = null;
	private boolean m_bInit = false;
	private boolean m_bNeedUpdateLayout = false;
	private Paint drawPaint = null;
	private Activity mActivity = null;
	
	public AMCursorView(Context context) {
		super(context);
		// The context must be an Activity, or this cast throws ClassCastException.
		mActivity = (Activity)context;
		if(m_fDensity == 0){
			DisplayMetrics metrics = new DisplayMetrics();   
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);   
			m_fDensity = metrics.density; 
		}
		
		// Focus, clicks and long clicks are all turned off so the view never takes input.
		setFocusable(false);
		setLongClickable(false);
		setClickable(false);
		setEnabled(false);		
		setAlpha(1);
	  
	}
	
	public boolean IsInit() { return m_bInit; }
	 
	public void SetInit(boolean bInit, ContainerView parent){
	  // Only the true path loads anything; false just clears the flag.
	  if(bInit){
	   //Insert the cursor to the bottom
		  if(null != parent)
			  parent.addView(this, 0);
	   
		  InputStream is = null;
		  try 
		  { 
		    AssetManager am = mActivity.getAssets();
		    is = am.open("images/waitcursorbk.png");
		    m_hBitmapBack = BitmapFactory.decodeStream(is);
		    LayoutParams params = (LayoutParams)getLayoutParams();
		    if(m_hBitmapBack != null)
		    {
		      // The asset's pixel size is scaled by density, so a 40x40 image at density 2.75
		      // gives 110x110.
		      params.width = (int)(m_hBitmapBack.getWidth() * m_fDensity);
		      params.height = (int)(m_hBitmapBack.getHeight() * m_fDensity);
		    }
		    else
		    {
		      // If decoding fails, a 100-unit square is used instead, for example 275x275 at
		      // density 2.75.
		      params.width = (int)(100 * m_fDensity);
		      params.height = (int)(100 * m_fDensity);
		    }
		    
		    // The bitmap is upscaled only when density is above 1. At 1 or below it is kept as
		    // decoded.
		    if(m_fDensity > 1)
		    { 
		      Matrix matrix = new Matrix();
		      matrix.postScale(m_fDensity, m_fDensity);
		      m_hBitmapBack = Bitmap.createBitmap(m_hBitmapBack, 0, 0, m_hBitmapBack.getWidth(), 
		          m_hBitmapBack.getHeight(), matrix, true);  
		    }
		    setLayoutParams(params );
		    // Any exception, including the missing asset or absent layout params, is swallowed;
		    // m_bInit is still set afterwards, and the asset is closed either way.
		  }
		  catch(Exception ex){}
		  finally
		  {
		    try { if(is != null) is.close(); } catch(Exception ex){}
		  }
	  }
	  m_bInit = bInit;
	}
 
	public void SetBitmap(Bitmap hBitmap){
		// A null bitmap is ignored, and any previous bitmap stays.
		if(hBitmap == null)
			return;
		setBackgroundColor(Color.TRANSPARENT);		
		if(m_fDensity > 1){
			Matrix matrix = new Matrix();
			matrix.postScale(m_fDensity, m_fDensity);
			// For example, a 32x32 bitmap at density 2 becomes 64x64.
			m_hBitmap = Bitmap.createBitmap(hBitmap, 0, 0, hBitmap.getWidth(), 
					hBitmap.getHeight(), matrix, true);	
		}
		else
			m_hBitmap = hBitmap;
		
		// The size change is deferred until UpdateLayout, which ShowView calls.
		m_bNeedUpdateLayout = true;
	
	}
	
	public void UpdateLayout(){
		if(m_bNeedUpdateLayout && m_hBitmap != null){
			LayoutParams params = (LayoutParams)getLayoutParams();
			if(params != null){
				// The view takes exactly the scaled bitmap's pixel size. The flag is cleared even
				// when there are no params, so the resize is not retried.
				params.width = m_hBitmap.getWidth();
				params.height = m_hBitmap.getHeight();
				setLayoutParams(params );
			}
			m_bNeedUpdateLayout = false;
		}
	}
	
	@Override
	public void onDraw(Canvas canvas){  
		if(m_hBitmap != null){
			if(drawPaint == null)
				drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);	
			
			RectF dstRectF = new RectF();
			dstRectF.left = 0;
			dstRectF.top = 0;
			// When the bitmap fits, it is centred by integer division. For example, in a 200x200
			// view a 64x64 bitmap lands at (68,68)-(132,132).
			if(m_hBitmap.getWidth() <= getWidth() && m_hBitmap.getHeight() <= getHeight() ){
				dstRectF.left = (getWidth() - m_hBitmap.getWidth())/2; 
				dstRectF.right = m_hBitmap.getWidth() + dstRectF.left;
				dstRectF.top = (getHeight() - m_hBitmap.getHeight())/2;
				dstRectF.bottom = m_hBitmap.getHeight() + dstRectF.top;
			}
			else{
				// An axis where the bitmap is too large spans the whole view from 0, so it is
				// squeezed on that axis, while the other axis stays centred. For example, 300x64
				// in 200x200 gives (0,68)-(200,132).
				if(m_hBitmap.getWidth() > getWidth())
					dstRectF.right = getWidth();
				else
				{dstRectF.left = (getWidth() - m_hBitmap.getWidth())/2;dstRectF.right = m_hBitmap.getWidth() + dstRectF.left;}
				if(m_hBitmap.getHeight() > getHeight())
					dstRectF.bottom = getHeight();
				else
				{dstRectF.top = (getHeight() - m_hBitmap.getHeight())/2; dstRectF.bottom = m_hBitmap.getHeight() + dstRectF.top;}
			}
			
			// A null source rectangle draws the whole bitmap, scaled into dstRectF.
			canvas.drawBitmap(m_hBitmap, null, dstRectF, drawPaint);	  
			
		}
	}

	public void ShowView(boolean bShow){
		UpdateLayout();
		if(bShow){
			setVisibility(View.VISIBLE);
			// Lifts the view above siblings added after it, undoing the bottom position given by
			// SetInit.
			bringToFront();
		}
		else
			setVisibility(View.INVISIBLE);
	}
	
	public void MoveWindow(int x, int y){
		try 
		{
			final View parent = (View) getParent();
			int[] parentCoordinates = new int[2];
			parentCoordinates[0] = (int)parent.getX();
			parentCoordinates[1] = (int)parent.getY();
			parent.getLocationOnScreen(parentCoordinates);
			// Screen coordinates become parent-relative. For example, a parent at (0,80) on screen
			// turns (300,500) into (300,420).
			x -= parentCoordinates[0];
			y -= parentCoordinates[1];
			LayoutParams p = (LayoutParams)getLayoutParams();
			// The position goes into the params, and layout() moves the view at once with its
			// current width and height. Any failure, such as no parent, is swallowed and the view
			// stays where it was.
			p.x = x;
			p.y = y;
			layout(x, y,  this.getWidth()+x,y + this.getHeight());
		}
		catch(Exception ex){}

	}
}
