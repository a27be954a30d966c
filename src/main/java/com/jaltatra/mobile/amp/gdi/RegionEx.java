/*
 * Wraps a shape held as an android Region, a Path, or both, with mClipRect as its integer bounding
 * box. Rectangles and op results start as a Region, and the other shapes start as a Path. getPath
 * and getRegion build and cache the missing form on demand, and the region form is clipped to
 * mClipRect. getType checks the Region first. The static clip helpers restore and then re-save the
 * canvas before clipping.
 */
package com.jaltatra.mobile.amp.gdi;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

/**
 * 非矩形区域包装类
 */
public final class RegionEx {
	
	/**
	 * Type codes returned by getType, offset, getBox and op; ERROR means neither form is set, or
	 * that op got an unknown command.
	 */
	static final int ERROR = 0;
	static final int NULLREGION = 1;
	static final int SIMPLEREGION = 2;
	static final int COMPLEXREGION = 3;

	/**
	 * Commands for op; RGN_COPY reads only region1.
	 */
	static final int RGN_AND = 1;
	static final int RGN_OR = 2;
	static final int RGN_XOR = 3;
	static final int RGN_DIFF = 4;
	static final int RGN_COPY = 5;
	
	private Region mRgn = null;
	private Path mPath = null;
	private Rect mClipRect = null;
	
	RegionEx(){}
	
	RegionEx(RegionEx src) {
		clone(src);
	}
	
	int getWidth(){
		return mClipRect.width();
	}

	int getHeight(){
		return mClipRect.height();
	}
	
	/**
	 * Copies each of the three fields into new objects, so later changes to src do not reach this
	 * one; a null src or a self-copy changes nothing.
	 */
	void clone(RegionEx src){
		if (null==src || src==this) {
			return;
		}
		
		if (src.mRgn!=null) {
			mRgn = new Region(src.mRgn);
		}else {
			mRgn = null;
		}
		
		if (src.mPath!=null) {
			mPath = new Path(src.mPath);
		}else {
			mPath = null;
		}
		
		if (src.mClipRect!=null) {
			mClipRect = new Rect(src.mClipRect);
		}else {
			mClipRect = null;
		}
	}

	private void updateClipRect(float left, float top, float right, float bottom) {
		// The cast keeps left and top as integers, and right and bottom are rounded, e.g. (1.7,
		// 2.2, 10.4, 20.5) gives (1, 2, 10, 21).
		mClipRect = new Rect((int) left, (int) top, Math.round(right), Math.round(bottom));
	}
	
	/**
	 * A path-only shape is never SIMPLEREGION, even when it traces a rectangle.
	 */
	int getType() {
		if (null!=mRgn) {
			if (mRgn.isEmpty()) {
				return NULLREGION;
			}

			if (mRgn.isRect()) {
				return SIMPLEREGION;
			}

			return COMPLEXREGION;
		}
		
		if (null!=mPath) {
			return mPath.isEmpty() ? NULLREGION : COMPLEXREGION;
		}
		
		return ERROR;
	}
	
	void createElliptic(float left, float top, float right, float bottom){
		mPath = new Path();
		RectF rc = new RectF(left, top, right, bottom);
		mPath.addOval(rc, Path.Direction.CW);

		updateClipRect(left, top, right, bottom);
	}

	/**
	 * points holds x,y pairs, and the first pair is the start vertex; an odd length throws when
	 * the last y is read. Example: {0,0, 4,1, 2,5} gives the box (0,0,4,5).
	 */
	void createPolygon(float[] points, boolean alternate) {
		mPath = new Path();

		int i = 0;
		float minX = points[i++];
		float minY = points[i++];
		float maxX = minX;
		float maxY = minY;

		Path.FillType type = alternate ? Path.FillType.EVEN_ODD : Path.FillType.WINDING;
		mPath.setFillType(type);
		mPath.moveTo(minX, minY);

		for (; i < points.length;) {
			float x = points[i++];
			float y = points[i++];
			mPath.lineTo(x, y);

			if (minX>x) {
				minX = x;
			}

			if (maxX<x) {
				maxX = x;
			}

			if (minY>y) {
				minY = y;
			}

			if (maxY<y) {
				maxY = y;
			}
		}

		mPath.close();
		updateClipRect(minX, minY, maxX, maxY);
	}
	
	void createRect(int left, int top, int right, int bottom){
		mClipRect = new Rect(left, top, right, bottom);
		mRgn = new Region(left, top, right, bottom);
	}
	
	void createRoundRect(float left, float top, float right, float bottom, float rx, float ry){
		mPath = new Path();
		RectF rc = new RectF(left, top, right, bottom);
		mPath.addRoundRect(rc, rx, ry, Path.Direction.CW);
		
		updateClipRect(left, top, right, bottom);
	}
	
	private static final int eTDTop = 0;
	private static final int eTDBottom = 1;
	private static final int eTDLeft = 2;
	private static final int eTDRight = 3;
	
	/**
	 * This builds a rounded box with a triangular pointer on one edge, inside 0..w by 0..h.
	 * tipHeight is the pointer depth and tipWidth its base width. An unknown trending leaves an
	 * empty path, and getType reports NULLREGION.
	 */
	void createTrackHint(float w, float h, int trending, float tipHeight, float tipWidth, float cornerRadius){
		final float LEFT = 0;
		final float TOP = 0;
		final float RIGHT = w;
		final float BOTTOM = h;
		
		float x0,y0;
		
		// rc is a cornerRadius square moved to each corner; each arcTo also draws a straight line
		// from the previous point to the arc start, which forms the box edges.
		RectF rc = new RectF(0,0,cornerRadius,cornerRadius);
		mPath = new Path();
		
		switch (trending) {
		case eTDTop:{
			// The box stops tipHeight short of the bottom, leaving room for the tip at the bottom
			// centre.
			y0 = BOTTOM - tipHeight;
			// The tip points down at the bottom centre; for w=100 and tipWidth=20 its base runs
			// from x=60 to x=40, with the point at (50, h).
			mPath.moveTo((LEFT + RIGHT + tipWidth)/2, y0);
			mPath.lineTo((LEFT + RIGHT)/2, BOTTOM);
			mPath.lineTo((LEFT + RIGHT - tipWidth)/2, y0);
			//BottomLeft
			y0 = BOTTOM - cornerRadius - tipHeight;
			rc.offsetTo(LEFT, y0);
			mPath.arcTo(rc, 90, 90);
			//TopLeft
			rc.offsetTo(LEFT, TOP);
			mPath.arcTo(rc, 180, 90);
			//TopRight
			x0 = RIGHT - cornerRadius;
			rc.offsetTo(x0, TOP);
			mPath.arcTo(rc, 270, 90);
			//BottomRight
			rc.offsetTo(x0, y0);
			mPath.arcTo(rc, 0, 90);
		}break;
		case eTDBottom:{
			// The box starts tipHeight below the top, and the tip points up at the top centre.
			y0 = TOP + tipHeight;
			mPath.moveTo((LEFT + RIGHT - tipWidth)/2, y0);
			mPath.lineTo((LEFT + RIGHT)/2, TOP);
			mPath.lineTo((LEFT + RIGHT + tipWidth)/2, y0);
			//TopRight
			x0 = RIGHT - cornerRadius;
			rc.offsetTo(x0, y0);
			mPath.arcTo(rc, 270, 90);
			//BottomRight
			rc.offsetTo(x0, BOTTOM - cornerRadius);
			mPath.arcTo(rc, 0, 90);
			//BottomLeft
			rc.offsetTo(LEFT, BOTTOM - cornerRadius);
			mPath.arcTo(rc, 90, 90);
			//TopLeft
			rc.offsetTo(LEFT, y0);
			mPath.arcTo(rc, 180, 90);
		}break;
		case eTDLeft:{
			// The box ends tipHeight short of the right edge, and the tip touches the right edge
			// at mid-height.
			x0 = RIGHT - tipHeight;
			mPath.moveTo(x0, (TOP + BOTTOM - tipWidth)/2);
			mPath.lineTo(RIGHT, (TOP + BOTTOM)/2);
			mPath.lineTo(x0, (TOP + BOTTOM + tipWidth)/2);
			//BottomRight
			x0 = RIGHT - cornerRadius - tipHeight;
			y0 = BOTTOM - cornerRadius;
			rc.offsetTo(x0, y0);
			mPath.arcTo(rc, 0, 90);
			//BottomLeft
			rc.offsetTo(LEFT, y0);
			mPath.arcTo(rc, 90, 90);
			//TopLeft
			rc.offsetTo(LEFT, TOP);
			mPath.arcTo(rc, 180, 90);
			//TopRight
			rc.offsetTo(x0, TOP);
			mPath.arcTo(rc, 270, 90);
		}break;
		case eTDRight:{
			// The box starts tipHeight from the left edge, and the tip touches the left edge at
			// mid-height.
			x0 = LEFT + tipHeight;
			mPath.moveTo(x0, (TOP + BOTTOM + tipWidth)/2);
			mPath.lineTo(LEFT, (TOP + BOTTOM)/2);
			mPath.lineTo(x0, (TOP + BOTTOM - tipWidth)/2);
			//TopLeft
			rc.offsetTo(x0, TOP);
			mPath.arcTo(rc, 180, 90);
			//TopRight
			rc.offsetTo(RIGHT - cornerRadius, TOP);
			mPath.arcTo(rc, 270, 90);
			//BottomRight
			y0 = BOTTOM - cornerRadius;
			rc.offsetTo(RIGHT - cornerRadius, y0);
			mPath.arcTo(rc, 0, 90);
			//BottomLeft
			rc.offsetTo(x0, y0);
			mPath.arcTo(rc, 90, 90);
		}break;
		default:
			break;
		}
		mPath.close();
		// The bounds cover the whole w by h, tip included.
		updateClipRect(0,0,w,h);
	}
	
	void createHalfRoundRect(float w, float h, float topRadius, float bottomRadius){
		mPath = new Path();
		RectF rc = new RectF(0, 0, w, h);
		// addRoundRect reads x,y radius pairs for the top-left, top-right, bottom-right and
		// bottom-left corners, so only the two top corners get topRadius.
		final float rcs[] = {
				topRadius,topRadius,
				topRadius,topRadius,
				bottomRadius,bottomRadius,
				bottomRadius,bottomRadius};
		mPath.addRoundRect(rc, rcs, Path.Direction.CW);
		
		updateClipRect(0, 0, w, h);
	}
	
	public Path getPath(boolean createWhenNull){
		// The path is built from the region only when no path exists; it is then cached, and
		// getType still prefers mRgn.
		if (null==mPath && createWhenNull && null!=mRgn) {
			mPath = new Path();
			mPath.setFillType(Path.FillType.WINDING);
			mRgn.getBoundaryPath(mPath);
		}
		
		return mPath;
	}
	
	public Region getRegion(boolean createWhenNull){
		// The path is turned into a region clipped to mClipRect and then cached; this depends on
		// mClipRect already being set.
		if (null==mRgn && createWhenNull && null!=mPath) {
			mRgn = new Region();
			mRgn.setPath(mPath, new Region(mClipRect));
		}
		
		return mRgn;
	}
	
	boolean contains(int x, int y) {
		// The bounding-box test comes first, so points outside it never cause a region to be
		// built.
		if (mClipRect.contains(x, y)) {
			return getRegion(true).contains(x, y);
		}
		return false;
	}
	
	boolean contains(Rect r) {
		if (mClipRect.contains(r)) {
			// quickContains is true only when the region is a single rectangle holding r, so
			// complex shapes answer false even when r fits inside.
			return getRegion(true).quickContains(r);
		}
		return false;
	}
	
	/**
	 * Every form that is present moves by the same amount, which keeps them in step.
	 */
	int offset(int xOffset, int yOffset){
		if (null!=mRgn) {
			mRgn.translate(xOffset, yOffset);
		}
		
		if (null!=mPath) {
			mPath.offset(xOffset, yOffset);
		}
		
		if (null!=mClipRect) {
			mClipRect.offset(xOffset, yOffset);
		}
		
		return getType();
	}
	
	/**
	 * rect needs at least four slots; with no clip rect yet, the region bounds are taken and kept.
	 */
	int getBox(float[] rect){
		if (null==mClipRect) {
			mClipRect = mRgn.getBounds();
		}
		
		rect[0] = mClipRect.left;
		rect[1] = mClipRect.top;
		rect[2] = mClipRect.right;
		rect[3] = mClipRect.bottom;
		
		return getType();
	}
	
	void clipCanvas(android.graphics.Canvas cvs){
		if (null!=mPath) {
			clipPath(cvs, mPath);
		}else if(null!=mRgn){
			// A region-only shape gets a boundary path built and cached before clipping.
			clipPath(cvs, getPath(true));
		}
	}
	
	// 注意，在这里强制将当前canvas restore，必须按规范要求调用save保存状态
	public static void clipPath(android.graphics.Canvas cvs, Path path) {
		try {
			// Canvas.restore throws IllegalStateException when there is no save to pop; that is
			// printed and ignored. The save then records state so the next call can undo this
			// clip.
			cvs.restore();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		cvs.save();
		cvs.clipPath(path);
	}

	public static void clipRect(android.graphics.Canvas cvs, Rect rc) {
		try {
			cvs.restore();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		cvs.save();
		cvs.clipRect(rc);
	}

	int op(RegionEx region1,RegionEx region2,int cmd){
		// The result replaces this object's shape, so any old path is dropped, once it has become
		// the region that reads this object as an operand.
		if (null==getRegion(true)) {
			// getRegion gives null only when neither form exists, so an empty region is made.
			mRgn = new Region();
		}
		mPath = null;
		
		switch(cmd){
		case RGN_AND:{
			mRgn.op(region1.getRegion(true), region2.getRegion(true), Region.Op.INTERSECT);
		}break;
		case RGN_OR:{
			mRgn.op(region1.getRegion(true), region2.getRegion(true), Region.Op.UNION);
		}break;
		case RGN_XOR:{
			mRgn.op(region1.getRegion(true), region2.getRegion(true), Region.Op.XOR);
		}break;
		case RGN_DIFF:{
			mRgn.op(region1.getRegion(true), region2.getRegion(true), Region.Op.DIFFERENCE);
		}break;
		case RGN_COPY:{
			mRgn.set(region1.getRegion(true));
		}break;
		default:
			// mPath has already been cleared here, so an unknown command still drops the path.
			return ERROR;
		}
		
		// Bounds come from the result, e.g. AND of (0,0,10,10) and (5,5,20,20) gives (5,5,10,10).
		mClipRect = mRgn.getBounds();
		
		return getType();
	}
}
