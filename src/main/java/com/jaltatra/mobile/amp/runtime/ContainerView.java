/*
 * Lays out child views at absolute x/y offsets taken from its own LayoutParams, and paints either
 * a DC snapshot handed in through PaintView, a scaled edge outline, or a plain background with an
 * optional gray border. The snapshot is shared between the caller's thread and onDraw, so
 * PaintView, Release and onDraw all synchronize on the view. When nothing is available to draw,
 * onDraw posts a WM_PAINT message to the thread id stored under Tag_ThreadID. Visibility changes
 * pause or resume map containers through nested ContainerViews, and the enabled state is passed to
 * direct AMWebView children.
 */
package com.jaltatra.mobile.amp.runtime;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jaltatra.mobile.amp.define.WindowsMacroDef;
import com.jaltatra.mobile.amp.gdi.DC;
import com.jaltatra.mobile.amp.gdi.RegionEx;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;
import com.jaltatra.mobile.amp.wnd.AMMapViewContainer;
import com.jaltatra.mobile.amp.wnd.AMWebView;
import com.jaltatra.mobile.amp.wnd.WindowActionProvider;
import com.mirario.mobile.R;

public class ContainerView extends ViewGroup {

	/**
	 * Only when true does setEnabled forward the state to AMWebView children.
	 */
	public boolean m_bContainWebView;
	/**
	 * Key for the view tag holding the owning thread id that onDraw reads.
	 */
	public static final int Tag_ThreadID = R.raw.beep;
	public static final int Tag_WindowObj = 2131165185;
	public boolean IsDesktop;
	private int ContainerViewBackgroundColor;
	/**
	 * When true, onDraw skips the edge outline and the repaint request.
	 */
	private boolean FillColorOnly;
	private boolean DrawBorder;
	private WindowActionProvider.TouchMessager touchMsger;
	private DC mDc = null;
	private RegionEx mEdgeRgn = null;
	private Paint mEdgePaint = null;
	/**
	 * Stays negative until a repaint request has been posted; onDraw then sets it to 1, and
	 * SetEdgeProp overwrites it with the caller's scale.
	 */
	private float mEdgeScale = -1;

	private String strText = "";

	/**
	 * x and y are the child's offset inside the container, read by onLayout; w and h repeat the
	 * width and height.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public int x;
		public int y;

		public int w;
		public int h;

		public LayoutParams(int w, int h, int x, int y) {
			super(w, h);
			this.x = x;
			this.y = y;

			this.w = w;
			this.h = h;
		}

		/**
		 * Used by generateLayoutParams, so converted params keep x and y at 0 and the child lands
		 * at the padded top-left corner.
		 */
		private LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	public ContainerView(Context context) {
		super(context);
		// ViewGroups skip onDraw by default; this turns it back on.
		setWillNotDraw(false);
	}

	public ContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		m_bContainWebView = false;
	}

	public ContainerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);

	}

	/**
	 * Synchronized so the DC is not recycled while onDraw is drawing it.
	 */
	public synchronized void Release() {
		if (mDc != null) {
			mDc.recycle(true);
			mDc = null;
		}
	}

	public void SetFillColorOnly(boolean mode) {
		FillColorOnly = mode;
	}

	public void SetDrawBorder(boolean value) {
		DrawBorder = value;
	}
	
	public void SetContainerViewBackgroundColor(int nColor) {
		ContainerViewBackgroundColor = nColor;
	}

	/**
	 * Only a different region object (compared by reference) is applied, so new color or stroke
	 * values for the same region are ignored; the stroke is doubled, e.g. 1.5 becomes 3.
	 */
	public void SetEdgeProp(RegionEx edgeRgn, int edgeColor, float edgeStroke,
			float edgeScale) {
		if (edgeRgn != mEdgeRgn) {
			if (mEdgePaint == null) {
				mEdgePaint = new Paint();
				mEdgePaint.setStyle(Paint.Style.STROKE);
			}
			mEdgePaint.setColor(edgeColor);
			mEdgePaint.setStrokeWidth(edgeStroke * 2);
			mEdgeRgn = edgeRgn;
			mEdgeScale = edgeScale;

			// postInvalidate lets this be called off the UI thread.
			postInvalidate();
		}
	}

	public void SetWindowText(String str) {
		strText = str;
	}

	public String GetWindowText() {
		return strText;
	}

	/**
	 * Takes ownership of dc. The previous DC is recycled only after the swap and the invalidate
	 * request, and the swap waits for a running onDraw, so onDraw never sees a recycled DC through
	 * mDc. Passing null clears the snapshot.
	 */
	public synchronized void PaintView(DC dc) {
		DC last = mDc;
		mDc = dc;
		if (mDc != null && mDc.trackDebug)
			mDc.trackDebug = true; // just for track
		postInvalidate();
		if (last != null) {
			last.recycle(true);
		}

		if (mDc != null && mDc.trackDebug)
			mDc.trackDebug = true; // just for track
	}

	@Override
	public synchronized void onDraw(Canvas canvas) {
		if (mDc != null && mDc.trackDebug)
			mDc.trackDebug = true; // just for track
		// The snapshot or background fills the view, and the border is drawn over it.
		if (FillColorOnly) {

			if (mDc != null) {
				mDc.draw(canvas); // 绘制window 子窗口所有控件图
			} else {
				canvas.drawColor(ContainerViewBackgroundColor);
			}
			if (DrawBorder) {
				// For a 100x50 view the top and bottom edges run along rows 0 and 49, and the left
				// and right edges along columns 0 and 99.
				int nLineHeight = this.getHeight();
				int nLineWidth = this.getWidth();
				Paint paint = new Paint();
				paint.setARGB(255, 128, 128, 128);// 灰色的边框
				canvas.drawLine(0, 0, nLineWidth - 1, 0, paint);// 上横线
				canvas.drawLine(0, 0, 0, nLineHeight, paint);// 左竖线
				paint.setARGB(255, 128, 128, 128);// 灰色的边框
				canvas.drawLine(nLineWidth, nLineHeight - 1, 1, nLineHeight - 1,
						paint);// 下横线
				canvas.drawLine(nLineWidth - 1, nLineHeight, (nLineWidth - 1), 0,
						paint);// 右竖线
			}
			return;
		}

		// The snapshot is drawn first so the edge outline lands on top of it.
		if (mDc != null || mEdgeRgn != null) {
			if (mDc != null) {
				mDc.draw(canvas); // 绘制window 子窗口所有控件图
			}

			if (mEdgeRgn != null) {
				// The save and restore keep the scale from affecting later drawing; a scale of 2
				// doubles every path coordinate around the origin.
				canvas.save();
				canvas.scale(mEdgeScale, mEdgeScale);
				canvas.drawPath(mEdgeRgn.getPath(true), mEdgePaint);
				canvas.restore();
			}
			return;
		}

		// Nothing to draw yet: ask the owning thread once to repaint this window
		if (mEdgeScale < 0) {
			// Without the tag nothing is posted, and the check runs again on each draw.
			Object threadID = this.getTag(Tag_ThreadID);
			if (threadID != null) {
				// The tag is parsed through its string form, so a non-numeric tag throws
				// NumberFormatException; hashCode identifies this window to the receiving thread.
				NDKAppFunction.JavaPostThreadMessage(Long
						.valueOf(String.valueOf(threadID)), hashCode(),
						WindowsMacroDef.WM_PAINT, 0, 0L, 0, 0);
				// Stops further requests until SetEdgeProp lowers the scale again.
				mEdgeScale = 1;
			}
		}
	}

	public void SetDesktopFlag() {
		IsDesktop = true;
	}

	public void setTouchMsger(WindowActionProvider.TouchMessager touchMsger) {
		this.touchMsger = touchMsger;
		this.setOnTouchListener(touchMsger);
	}

	/**
	 * Children get the parent's specs, but this view's own size is forced to its layout params'
	 * width and height.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final ViewGroup.LayoutParams lp = this.getLayoutParams();
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		final int widthSize = MeasureSpec.makeMeasureSpec(lp.width,
				MeasureSpec.EXACTLY);
		final int heightSize = MeasureSpec
				.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		this.setMeasuredDimension(widthSize, heightSize);
	}

	/**
	 * Every child must carry ContainerView.LayoutParams, which checkLayoutParams and
	 * generateLayoutParams enforce, because of the cast.
	 */
	@Override
	protected void onLayout(boolean changes, int l, int t, int r, int b) {
		final int size = this.getChildCount();

		for (int i = 0; i < size; i++) {
			final View view = this.getChildAt(i);
			final ContainerView.LayoutParams lp = (ContainerView.LayoutParams) view
					.getLayoutParams();
			final int x = lp.x + getPaddingLeft();
			final int y = lp.y + getPaddingTop();
			view.layout(x, y, x + view.getMeasuredWidth(), y
					+ view.getMeasuredHeight());
		}
	}

	/**
	 * Recursion only enters nested ContainerViews; VISIBLE resumes maps, while INVISIBLE or GONE
	 * pauses them.
	 */
	public void CheckContainMap(ViewGroup parent, int visibility) {
		final int size = parent.getChildCount();
		for (int i = 0; i < size; i++) {
			View child = parent.getChildAt(i);
			if (child instanceof AMMapViewContainer) {
				if (visibility == View.VISIBLE) {
					((AMMapViewContainer) child).ResumeMap();
				} else {
					((AMMapViewContainer) child).PauseMap();
				}
			} else if (child instanceof ContainerView) {
				CheckContainMap((ViewGroup) child, visibility);
			}
		}
	}

	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		CheckContainMap(this, visibility);
	}
	
	/**
	 * Passes the enabled state on to the contained web views.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Only direct children are checked.
		if(m_bContainWebView){
			int nCount = getChildCount();
			for (int i = 0; i < nCount; i++) {
				View child = getChildAt(i);
				if (child instanceof AMWebView) {
					child.setEnabled(enabled);
				}
			}
		}
		
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof ContainerView.LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new ContainerView.LayoutParams(p);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new ContainerView.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 0, 0);
	}

	/**
	 * Children show their pressed state at once instead of after a delay.
	 */
	@Override
	public boolean shouldDelayChildPressedState() {
		return false;
	}

}
