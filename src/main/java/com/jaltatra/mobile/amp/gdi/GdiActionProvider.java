/*
 * Runs numbered graphics commands whose arguments come from a shared MemoryBlock and whose replies
 * go back into it, drawing with Android Canvas onto bitmaps kept in the tables of the GDI object
 * given to setGdiObject. ActionDispatch calls Prepare on the calling thread, where arguments are
 * read and most replies are written; queries and object creation finish there. DoAction then runs
 * inline or, for thread-crossing actions called off the main thread, on a worker HandlerThread.
 * Objects are addressed by integer handles, and whatever a handle held before being replaced is
 * posted to the worker for release. Window lookups and density scaling depend on values
 * BindRunTimeService installs.
 */
package com.jaltatra.mobile.amp.gdi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.HandlerThread;
import android.util.Log;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.inf.ActionProvider;
import com.jaltatra.mobile.amp.inf.ImplAction;
import com.jaltatra.mobile.amp.runtime.AppRuntimeService;
import com.jaltatra.mobile.amp.runtime.MemoryBlock;
import com.jaltatra.mobile.amp.runtime.MobServiceApp;
import com.jaltatra.mobile.amp.runtime.ObjectToIndexMap;
import com.jaltatra.mobile.amp.wnd.AMWindow;

import java.util.Vector;

public class GdiActionProvider implements ActionProvider, JaltatraActivity.ActivityResultListener {
	/**
	 * One action object per ENU_Gdi_Action index, filled once in the constructor. ActionDispatch
	 * reuses these instances, so their fields hold the arguments of the latest call unless the
	 * instance is cloned before being queued.
	 */
	private ImplAction[] mActGather = new ImplAction[ENU_Gdi_Action.Act_End];
	/**
	 * Shared argument and reply block. Each Prepare calls Reset before reading, so reads start at
	 * the beginning, and calls Reset again before writing, so the reply overwrites the request.
	 * The order of the get calls must match the order in which the caller wrote the values.
	 */
	private MemoryBlock AppMB;
	/**
	 * Owner of the object tables, the densities and the runtime service. setGdiObject must be
	 * called before the first dispatch, because the actions dereference this field without a null
	 * check.
	 */
	private GDI mGdi_Action;

	/**
	 * Handle recorded by LoadImage when the file name contains a fixed substring. DrawImage and
	 * GetBitmapSize compare handles against it, and a match sets dc.trackDebug in DrawImage's
	 * Prepare. globalDC is the last DC that DrawImage's Prepare resolved.
	 */
	int globalHImg = 0;
	DC globalDC = null;
	// deliberately raises an ArithmeticException when the condition fails
	private void assertTrue(boolean condition) {
		if(!condition) {
			int a = 99/0;
		}
	}
	public void setGdiObject(GDI mGdi_Action) {
		this.mGdi_Action = mGdi_Action;
	}

	/**
	 * Handler bound to the thread started in the constructor. It receives the actions that
	 * ActionDispatch moves off the caller's thread and the DelayReleaseObject runnables, so both
	 * run on that thread. ReleaseGDI quits its looper.
	 */
	private GdiActionHandler mHandler;

	/**
	 * Starts the worker thread first, so that mHandler has a looper to bind to. Each action is
	 * built with two flags. The first (strideThread) lets DoAction move to the worker when the
	 * caller is not the main thread. The second (mustSyncCall) keeps the shared instance from
	 * being cloned before it is queued. Query actions such as GetPixel, GetTextMetrics or
	 * PtInRegion have the first flag false and do all their work in Prepare.
	 */
	public GdiActionProvider(Activity activity, MemoryBlock arMB, ObjectToIndexMap mActMap) {
		HandlerThread ht = new HandlerThread("jaltatra_thread");
		ht.start();
		mHandler = new GdiActionHandler(ht.getLooper());
		AppMB = arMB;
		mActGather[ENU_Gdi_Action.Act_Release_GDI] = new ReleaseGDI(false,false);
		mActGather[ENU_Gdi_Action.Act_Create_DC] = new CreateDC(false,false);
		mActGather[ENU_Gdi_Action.Act_ReleaseDC] = new ReleaseDC(true,false);
		mActGather[ENU_Gdi_Action.Act_ReleaseObject] = new ReleaseObject(false,false);
		mActGather[ENU_Gdi_Action.Act_GetBitmap] = new GetBitmap(false,true);
		mActGather[ENU_Gdi_Action.Act_CreateBitmap] = new CreateBitmap(false,false);
		mActGather[ENU_Gdi_Action.Act_CreateFont] = new CreateFont(false,false);
		mActGather[ENU_Gdi_Action.Act_CloneObject] = new CloneObject(false,false);
		mActGather[ENU_Gdi_Action.Act_SetDcFont] = new SetDcFont(true,false);
		mActGather[ENU_Gdi_Action.Act_SetDcBitmap] = new SetDcBitmap(true,false);
		mActGather[ENU_Gdi_Action.Act_SetDcBrush] = new SetDcBrush(true,false);
		mActGather[ENU_Gdi_Action.Act_SetDcPen] = new SetDcPen(true,false);
		mActGather[ENU_Gdi_Action.Act_SetDcRgn] = new SetDcRgn(true,false);
		mActGather[ENU_Gdi_Action.Act_SetDcParameter] = new SetDcParameter(true,false);
		mActGather[ENU_Gdi_Action.Act_SetDcEdgeProp] = new SetDcEdgeProp(true,false);
		mActGather[ENU_Gdi_Action.Act_CreateEllipticRgn] = new CreateEllipticRgn(false,false);
		mActGather[ENU_Gdi_Action.Act_CreatePolygonRgn] = new CreatePolygonRgn(false,false);
		mActGather[ENU_Gdi_Action.Act_CreateRectRgn] = new CreateRectRgn(false,false);
		mActGather[ENU_Gdi_Action.Act_CreateRoundRectRgn] = new CreateRoundRectRgn(false,false);
		mActGather[ENU_Gdi_Action.Act_CombineRgn] = new CombineRgn(true,false);
		mActGather[ENU_Gdi_Action.Act_DrawRgn] = new DrawRgn(true,false);
		mActGather[ENU_Gdi_Action.Act_GetRgnBox] = new GetRgnBox(false,true);
		mActGather[ENU_Gdi_Action.Act_OffsetRgn] = new OffsetRgn(true,false);
		mActGather[ENU_Gdi_Action.Act_PtInRegion] = new PtInRegion(false,true);
		mActGather[ENU_Gdi_Action.Act_RectInRegion] = new RectInRegion(false,true);
		mActGather[ENU_Gdi_Action.Act_PtVisible] = new PtVisible(false,true);
		mActGather[ENU_Gdi_Action.Act_Rectangle] = new Rectangle(true,false);
		mActGather[ENU_Gdi_Action.Act_FillRect] = new FillRect(true,false);
		mActGather[ENU_Gdi_Action.Act_FrameRect] = new FrameRect(true,false);
		mActGather[ENU_Gdi_Action.Act_DrawFocusRect] = new DrawFocusRect(true,false);
		mActGather[ENU_Gdi_Action.Act_DrawEdge] = new DrawEdge(true,false);
		mActGather[ENU_Gdi_Action.Act_RoundRect] = new RoundRect(true,false);
		mActGather[ENU_Gdi_Action.Act_AngleArc] = new AngleArc(true,false);
		mActGather[ENU_Gdi_Action.Act_Arc] = new Arc(true,false);
		mActGather[ENU_Gdi_Action.Act_Ellipse] = new Ellipse(true,false);
		mActGather[ENU_Gdi_Action.Act_LineTo] = new LineTo(true,false);
		mActGather[ENU_Gdi_Action.Act_MoveToEx] = new MoveToEx(true,false);
		mActGather[ENU_Gdi_Action.Act_Polygon] = new Polygon(true,false);
		mActGather[ENU_Gdi_Action.Act_Polyline] = new Polyline(true,false);
		mActGather[ENU_Gdi_Action.Act_GetPixel] = new GetPixel(false,true);
		mActGather[ENU_Gdi_Action.Act_StretchBlt] = new StretchBlt(true,false);
		mActGather[ENU_Gdi_Action.Act_GetTextMetrics] = new GetTextMetrics(false,true);
		mActGather[ENU_Gdi_Action.Act_GetTextExtentPoint32] = new GetTextExtentPoint32(false,true);
		mActGather[ENU_Gdi_Action.Act_DrawText] = new DrawText(true,false);
		mActGather[ENU_Gdi_Action.Act_TextOut] = new TextOut(true,false);
		mActGather[ENU_Gdi_Action.Act_BindRunTimeService] = new BindRunTimeService(true,true);
		mActGather[ENU_Gdi_Action.Act_LoadImage] = new LoadImage(false,true);
		mActGather[ENU_Gdi_Action.Act_SaveImage] = new SaveImage(true,true);
		mActGather[ENU_Gdi_Action.Act_GetBitmapSize] = new GetBitmapSize(false,true);
		mActGather[ENU_Gdi_Action.Act_DrawImage] = new DrawImage(true,true);
		mActGather[ENU_Gdi_Action.Act_EonRect] = new EonRect(true,false);
		mActGather[ENU_Gdi_Action.Act_EonEllipse] = new EonEllipse(true,false);
		mActGather[ENU_Gdi_Action.Act_DrawLabelString] = new DrawLabelString(true,false);
		mActGather[ENU_Gdi_Action.Act_SetDragImage] = new SetDragImage(true,false);
		mActGather[ENU_Gdi_Action.Act_CreateTrackHintRgn] = new CreateTrackHintRgn(false,false);
		mActGather[ENU_Gdi_Action.Act_CreateHalfRoundRectRgn] = new CreateHalfRoundRectRgn(false,false);
		mActGather[ENU_Gdi_Action.Act_FillDC] = new FillDC(true,false);
		mActGather[ENU_Gdi_Action.Act_SetWindowEdgeProp] = new SetWindowEdgeProp(true,false);
		mActGather[ENU_Gdi_Action.Act_CreateThread] = new CreateThread(true,false);
		mActGather[ENU_Gdi_Action.Act_DelayReleaseImage] = new DelayReleaseImage(true,false);
		mActGather[ENU_Gdi_Action.Act_CalcAndDrawText] = new CalcAndDrawText(false,true);
		mActGather[ENU_Gdi_Action.Act_MoveToExASync] = new MoveToExASync(true,false);
		mActGather[ENU_Gdi_Action.Act_SyncWait] = new SyncWait(true,true);
	}

	public void	Release(){
	}
	public void onResult(int requestCode)
	{
	}

	public int ActionDispatch(int nIndex)
	{
		// Indexes at or beyond Act_End return 0 without touching AppMB.
		if (nIndex >= ENU_Gdi_Action.Act_End) return 0;
		// Actions not flagged to cross threads run Prepare and DoAction back to back on the
		// caller's thread. A false Prepare skips DoAction and returns 0.
		if (!mActGather[nIndex].StrideThread())
		{
			if (!mActGather[nIndex].Prepare()) return 0;
			return mActGather[nIndex].DoAction();
		}
		else if (Thread.currentThread().getId() == MobServiceApp.Instance().getMainThreadId()) {
			if (!mActGather[nIndex].Prepare()) return 0;
			return mActGather[nIndex].DoAction();
		}
		else
		{
			// From any other thread, an action that need not be synchronous is cloned, so the
			// queued copy keeps its own arguments while the next call of the same index reuses the
			// shared instance. A synchronous one is sent as the shared instance. Prepare still
			// runs here on the caller's thread, so AppMB is read and any immediate reply is
			// written before the hand-off. The dispatch result comes from SendActionToThread.
			ImplAction act = mActGather[nIndex];
			if (!mActGather[nIndex].MustSyncCall())
				act = mActGather[nIndex].clone();
			if (!act.Prepare())return 0;
			return mHandler.SendActionToThread(act);
		}
	}

	/**
	 * Runnable posted to mHandler with the object a handle held before it was replaced or
	 * released, so the release runs on the worker thread instead of on the caller. Only BitmapEx
	 * and DC objects are recycled; the DC is recycled with false, where ReleaseDC passes true.
	 * Other values, such as regions or typefaces, are simply dropped for the garbage collector.
	 */
	class DelayReleaseObject implements Runnable {
		private Object DelayRelObj;
		public DelayReleaseObject(Object aObj) {
			DelayRelObj = aObj;
		}
		public void run()
		{
			if (DelayRelObj != null){
				if (DelayRelObj instanceof BitmapEx) {
					((BitmapEx)DelayRelObj).recycle();
				}
				else if (DelayRelObj instanceof DC) {
					((DC)DelayRelObj).recycle(false);
				}
			}
	    }
	 }

	class BindRunTimeService extends ImplAction{
		private float density, fontDensity, ScreenDensity, LineDensity;
		private Object obj;
		public BindRunTimeService(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		/**
		 * Reads fields in this fixed order: the runtime service object, then the density, font
		 * density, screen density and line density floats. The values are applied only in
		 * DoAction, which the caller waits for, so the actions it issues next see them.
		 */
		public boolean Prepare() {
			AppMB.Reset();
			// The service object is fetched by passing the int read just before it to getString.
			obj = AppMB.getString(AppMB.getInt());
			density = AppMB.getFloat();
			fontDensity = AppMB.getFloat();
			ScreenDensity = AppMB.getFloat();
			LineDensity = AppMB.getFloat();
			return true;
		}
		public ImplAction clone() {
			return new BindRunTimeService(StrideThread, MustSyncCall);
		}
		/**
		 * Copies the four densities into the GDI object, then stores the service object and, when
		 * it is present, hands it a reference back to the GDI object. The densities are set even
		 * when the service object is null, but the result is 1 only when it is non-null.
		 */
		public int DoAction(){
			mGdi_Action.mDensity = density;
			mGdi_Action.mFontDensity = fontDensity;
			mGdi_Action.mScreenDensity = ScreenDensity;
			mGdi_Action.mLineDensity = LineDensity;
			mGdi_Action.mARS = (AppRuntimeService)obj;
			if (mGdi_Action.mARS != null) {
				mGdi_Action.mARS.setGdiActionObject(mGdi_Action);
			}
			return mGdi_Action.mARS != null ? 1 : 0;
		}
		public void Return(){}
	}

	class GetBitmapSize extends ImplAction{
		private long	ret;
		private int h;
		public GetBitmapSize(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new GetBitmapSize(StrideThread, MustSyncCall);
		}
		public int DoAction(){
			return 1;
		}

		/**
		 * Answers at once in Prepare. The reply is one long with the width in the high 32 bits and
		 * the height in the low 32 bits, or -1 when the handle holds no image. For example, 640 by
		 * 480 gives 640 << 32 plus 480, which is 2748779069920.
		 */
		public boolean Prepare() {
			ret = -1;
			AppMB.Reset();
			h = AppMB.getInt();
			if(h==globalHImg) {
				h = globalHImg;
			}
			BitmapEx bmpEx = (BitmapEx)mGdi_Action.getObject(h);
			if (bmpEx != null) {
				ret = bmpEx.getWidth();
				ret = (ret << 32);
				ret += bmpEx.getHeight();
			}
			AppMB.Reset();
			AppMB.putLong(ret);
			return true;
		}
		public void Return(){}
	}


	class LoadImage extends ImplAction{
		private long	ret;
		private int hImg;
		private String	fileName;
		private boolean bFromAssets,bHavHdpi;
		public LoadImage(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new LoadImage(StrideThread, MustSyncCall);
		}
		public int DoAction(){
			return 1;
		}

		/**
		 * Loads the file on the caller's thread, using the mDensity set by BindRunTimeService, and
		 * stores the image at hImg. An image that is not ready becomes null before setObject, so a
		 * failed load clears the handle instead of keeping an older image. The previous object, if
		 * any, is posted for release either way. The reply has GetBitmapSize's packed width and
		 * height layout, or -1 on failure.
		 */
		public boolean Prepare() {
			ret = -1;
			AppMB.Reset();
			hImg = AppMB.getInt();
			fileName = AppMB.getString();
			bFromAssets = AppMB.getInt() != 0;
			bHavHdpi = AppMB.getInt() != 0;

			// Remembers this handle in globalHImg when the file name contains the fixed substring;
			// DrawImage and GetBitmapSize compare against it.
			if(fileName.contains("login_bg1.jpg")){
				globalHImg = hImg;
			}

			EonImage bmpEx = new EonImage(fileName, bFromAssets, bHavHdpi, mGdi_Action.mDensity);
			if (!bmpEx.isReady()) bmpEx = null;
			Object o = mGdi_Action.setObject(hImg, bmpEx);
			if (o != null) {
				mHandler.post(new DelayReleaseObject(o));
			}

			if (bmpEx != null) {
				ret = bmpEx.getWidth();
				ret = (ret << 32);
				ret += bmpEx.getHeight();
			}
			AppMB.Reset();
			AppMB.putLong(ret);
			return true;
		}
		public void Return(){}
	}

	class SaveImage extends ImplAction{
		private int  hImg, width,height,resultVal;private String filename;
		private Object o;
		public SaveImage(boolean strideThread, boolean mustSyncCall) {
			super(strideThread,mustSyncCall);
		}
		public ImplAction clone() {
			return new SaveImage(StrideThread,MustSyncCall);
		}
		/**
		 * Only reads the arguments and looks up the object. The reply 1 is written here, before
		 * DoAction has tried to save, so it does not tell whether the file was written; DoAction's
		 * 1 or 0 is what ActionDispatch returns.
		 */
		public boolean Prepare() {
			AppMB.Reset();
			hImg = AppMB.getInt();
			filename = AppMB.getString();
			width = AppMB.getInt();
			height= AppMB.getInt();
			o= mGdi_Action.getObject(hImg);
			AppMB.Reset();
			AppMB.putInt(1);
			return true;
		}
		@Override
		public int DoAction() {
			// A DC handle saves the DC's bitmap. getBitmap is called with true before saveToFile,
			// and width and height go to saveToFile exactly as read from AppMB.
			if(o!=null) {
				if(o instanceof DC) o = ((DC) o).mBmp;
				BitmapEx eImage = (BitmapEx)o;
				eImage.getBitmap(mGdi_Action, true);
				if (eImage.saveToFile(filename, width, height))  {
					return (resultVal = 1);
				}
				return (resultVal = 0);
			}
			return (resultVal = 0);
		}

		@Override
		public void Return() {
		}

	}
	class DrawImage extends ImplAction{

		private int hDc, hImage,srcX,srcY,srcR,srcB,dstX,dstY,dstR,dstB,enType, enWrapMode;
		private BitmapEx bmpEx;
		private DC dc;
		private int resultVal;
		public DrawImage(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new DrawImage(StrideThread, MustSyncCall);
		}
		/**
		 * Checks run in this order. With no canvas, the result is 0 without locking. A failed
		 * lockDc gives 0. After that, every path ends with unLockDc, whose result becomes the
		 * return value. A missing image is accepted only for the gray type, which draws the DC's
		 * own bitmap onto itself; for any other type the DC is simply unlocked.
		 */
		public int DoAction(){
			if(hImage==globalHImg) {
				hImage = globalHImg;
			}
			if(dc.mCanvas == null) return (resultVal = 0);
			if(!mGdi_Action.lockDc(dc))	return (resultVal = 0);
			if(bmpEx == null) {
				if(GDI.EonGL_IMAGE_TYPE_GRAY == enType) {
					bmpEx = dc.mBmp;
				}
				else {
					return (resultVal = (mGdi_Action.unLockDc(dc) ? 1 : 0));
				}
			}

			// The image is locked while its Bitmap is fetched and drawn. It is unlocked on both
			// the drawn path and the null-bitmap path.
			bmpEx.lock(true);
			Bitmap bmp = bmpEx.getBitmap(mGdi_Action, false);
			if(bmp != null) {
				// Right and bottom both 0 mean the whole bitmap, so a source of 0,0,0,0 becomes
				// 0,0,width,height.
				if(srcR==0&&srcB==0)
				{
					srcR = bmp.getWidth();
					srcB = bmp.getHeight();
				}

				// The colour filter for enType is set on the DC paint for this draw only and
				// cleared with setColorFilter(0) afterwards, so later draws through the same paint
				// are unfiltered.
				dc.setColorFilter(enType);
				// Any wrap mode other than EONGL_WRAP_MODE_TILE takes the tiling path below;
				// EONGL_WRAP_MODE_TILE itself takes the single stretched draw in the else branch.
				// Tiles are copied at source size and never scaled.
				if(enWrapMode!=GDI.EONGL_WRAP_MODE_TILE) {
					assertTrue(enWrapMode!=GDI.EONGL_WRAP_MODE_TILE);
					int tilex,tiley, sRight, sBottom;
					// sRight and sBottom are the source tile's width and height. TILEFLIPX caps
					// the destination height to one tile, so tiles repeat only across. TILEFLIPY
					// caps the width, so tiles repeat only down.
					sRight = srcR-srcX;
					sBottom = srcB-srcY;
					if(GDI.EONGL_WRAP_MODE_TILEFLIPX==enWrapMode) {
						if(dstB> dstY+sBottom) dstB= dstY +sBottom;
					}
					else if(GDI.EONGL_WRAP_MODE_TILEFLIPY==enWrapMode)		{
						if(dstR> dstX+sRight) dstR= dstX +sRight;
					}
					// Steps through the destination one tile at a time and trims the last tile in
					// each direction. Example: a source from x 0 to 32 and a destination from x 0
					// to 80 draw 32-wide tiles at 0 and 32. They then draw one tile at 64 that is
					// 16 wide, taken from the source's left 16 columns.
					for(int ypos= dstY;ypos<dstB; ypos+=sBottom) {
						tiley = dstB-ypos;
						if(tiley> sBottom) tiley = sBottom;
						for (int xpos= dstX;xpos<dstR; xpos+= sRight) {
							tilex = dstR-xpos;
							if(tilex>sRight) tilex = sRight;
							dc.mCanvas.drawBitmap(bmp, new Rect(srcX,srcY, srcX+tilex, srcY+tiley), new Rect(xpos,ypos, xpos+tilex, ypos+tiley), dc.mPaint);
						}
					}
				}
				else {
					assertTrue(dc.mCanvas!=null);
					if(dc.mCanvas!=null) dc.mCanvas.drawBitmap(bmp, new Rect(srcX,srcY,srcR,srcB), new Rect(dstX,dstY,dstR,dstB), dc.mPaint);
				}

				dc.setColorFilter(0);

				bmpEx.lock(false);

				// Bitmaps bigger than 262144 pixels (such as 512x512) are recycled straight after
				// drawing to save memory, unless the image has been marked for delayed release or
				// is the DC's own bitmap.
				if (bmpEx != dc.mBmp && !bmpEx.GetDelayRelease() && bmpEx.getWidth()*bmpEx.getHeight() > 262144) {
					bmpEx.recycle();
				}
			}
			else {
				bmpEx.lock(false);
				Log.e("GdiActionProvider", "DrawImage-DoAction-getBitmap error,bmp is null!");
			}

			return (resultVal = (mGdi_Action.unLockDc(dc) ? 1 : 0));
		}
		public void Return(){}
		/**
		 * Reads twelve ints in order: the DC handle, the image handle, the source left, top, right
		 * and bottom, the destination left, top, right and bottom, the type and the wrap mode. The
		 * DC is found by masking the handle straight into mDcObjs. With no DC, the reply is 0 and
		 * Prepare returns false, so DoAction never runs. Otherwise the reply 1 is written before
		 * any drawing.
		 */
		public boolean Prepare() {
			AppMB.Reset();
			hDc = AppMB.getInt();
			hImage = AppMB.getInt();
			srcX = AppMB.getInt();
			srcY = AppMB.getInt();
			srcR = AppMB.getInt();
			srcB = AppMB.getInt();
			dstX = AppMB.getInt();
			dstY = AppMB.getInt();
			dstR = AppMB.getInt();
			dstB = AppMB.getInt();
			enType = AppMB.getInt();
			enWrapMode = AppMB.getInt();

			if (hDc != 0) dc = (DC)mGdi_Action.mDcObjs.get(hDc & GDI.HANDLE_INDEX_MASK);
			else dc = null;
			if(dc == null) {
				AppMB.Reset();
				AppMB.putInt(0);
				return false;
			}

			globalDC = dc;
			if(hImage==globalHImg){
				dc.trackDebug = true;
				hImage = globalHImg;
			}

			// The image is resolved here on the caller's thread, so this call keeps the object the
			// handle held at this moment even if the handle is replaced before DoAction runs.
			bmpEx = (BitmapEx)mGdi_Action.getObject(hImage);

			AppMB.Reset();
			AppMB.putInt(1);

			return true;
		}
	}

	class EonEllipse extends ImplAction{

		private int hDc,color;
		private DC dc;
		private float left,top,right,bottom,linewidth;
		private int resultVal;
		public EonEllipse(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new EonEllipse(StrideThread, MustSyncCall);
		}
		/**
		 * Draws only when the DC locks and applyEonGL accepts the colour and line width. unLockDc
		 * runs whether or not the lock succeeded, and its result is the return value.
		 */
		public int DoAction(){
			if(mGdi_Action.lockDc(dc) && dc.applyEonGL(color, linewidth)) {
				RectF rect = new RectF(left,top,right, bottom);
				dc.mCanvas.drawOval(rect, dc.mPaint);
			}
			return (resultVal = (mGdi_Action.unLockDc(dc) ? 1 : 0));
		}
		public void Return(){}
		/**
		 * Reads the DC handle, four float edges, an int colour and a float line width. The reply 1
		 * goes out before any drawing.
		 */
		public boolean Prepare() {
			AppMB.Reset();
			hDc = AppMB.getInt();
			left = AppMB.getFloat();
			top = AppMB.getFloat();
			right = AppMB.getFloat();
			bottom = AppMB.getFloat();
			color = AppMB.getInt();
			linewidth = AppMB.getFloat();
			if (hDc != 0) dc = (DC)mGdi_Action.mDcObjs.get(hDc & GDI.HANDLE_INDEX_MASK);
			else dc = null;
			AppMB.Reset();
			AppMB.putInt(1);
			return true;
		}
	}

	class EonRect extends ImplAction{

		private int hDc,color;
		private DC dc;
		private float left,top,right,bottom,ellipseWidth,ellipseHeight,linewidth;
		private int resultVal;
		public EonRect(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new EonRect(StrideThread, MustSyncCall);
		}
		/**
		 * A corner size under 1 in either direction means square corners. In that case a nonzero
		 * line width outlines the rectangle with drawRectLines, and a zero width draws it with
		 * drawRect using whatever paint state applyEonGL left. When both corner sizes are 1 or
		 * more, a rounded rectangle with those radii is drawn.
		 */
		public int DoAction(){
			if(mGdi_Action.lockDc(dc) && dc.applyEonGL(color, linewidth)) {
				if(ellipseWidth<1.f || ellipseHeight<1.f) {
					if(linewidth!=0) {
						dc.drawRectLines(left, top, right, bottom);
					}
					else {
						if(dc.mCanvas!=null) {
							dc.mCanvas.drawRect(left, top, right, bottom, dc.mPaint);
						}
					}
				}
				else {
					RectF rect = new RectF(left,top,right, bottom);
					dc.mCanvas.drawRoundRect(rect, ellipseWidth, ellipseHeight, dc.mPaint);
				}
			}

			return (resultVal = (mGdi_Action.unLockDc(dc) ? 1 : 0));
		}
		public void Return(){}
		public boolean Prepare() {
			AppMB.Reset();
			hDc = AppMB.getInt();
			left = AppMB.getFloat();
			top = AppMB.getFloat();
			right = AppMB.getFloat();
			bottom = AppMB.getFloat();
			ellipseWidth = AppMB.getFloat();
			ellipseHeight = AppMB.getFloat();
			color = AppMB.getInt();
			linewidth = AppMB.getFloat();
			if (hDc != 0) dc = (DC)mGdi_Action.mDcObjs.get(hDc & GDI.HANDLE_INDEX_MASK);
			else dc = null;
			AppMB.Reset();
			AppMB.putInt(1);
			return true;
		}
	}

	class DrawLabelString extends ImplAction{
		private int resultVal;
		private int hDc,left,top,right,bottom,textAlign, textLineAlign,textColor,bkColor;
		private String s;
		private DC dc;
		public DrawLabelString(boolean strideThread, boolean mustSyncCall) {
			super(strideThread,mustSyncCall);
		}
		public ImplAction clone() {
			return new DrawLabelString(StrideThread,MustSyncCall);
		}
		/**
		 * Argument order is the DC handle, the string, four int edges, the horizontal and vertical
		 * alignment, the text colour and the background colour.
		 */
		public boolean Prepare() {
			AppMB.Reset();
			hDc = AppMB.getInt();
			s = AppMB.getString();
			left = AppMB.getInt();
			top = AppMB.getInt();
			right = AppMB.getInt();
			bottom = AppMB.getInt();
			textAlign = AppMB.getInt();
			textLineAlign = AppMB.getInt();
			textColor = AppMB.getInt();
			bkColor = AppMB.getInt();
			if (hDc != 0) dc = (DC)mGdi_Action.mDcObjs.get(hDc & GDI.HANDLE_INDEX_MASK);
			else dc = null;
			AppMB.Reset();
			AppMB.putInt(1);
			return true;
		}
		@Override
		public int DoAction() {
			// The background is filled whenever the DC locks, even when applyText refuses the
			// colour and no text is drawn.
			if(mGdi_Action.lockDc(dc)) {
				dc.fillRect(left, top, right, bottom, bkColor);
				if(dc.applyText(textColor)) {
					Rect b = new Rect();
					dc.mPaint.getTextBounds(s, 0, s.length(), b);
					int x=0,y=0;
					// Horizontally, near starts at left, centre uses (left + right - bounds right)
					// / 2, and any other value puts the bounds' right edge on right. Vertically,
					// near subtracts the bounds' top, which is negative above the baseline, so the
					// glyph tops touch top, and far puts the lowest descender on bottom. Example:
					// top 0, bottom 40, bounds top -15 and bottom 5 centre at y = (0 + 40 - 5 +
					// 15) / 2 = 25, so the glyphs span 10 to 30.
					switch (textAlign) {
						case GDI.EonGL_TEXT_ALIGN_NEAR : x=left; break;
						case GDI.EonGL_TEXT_ALIGN_CENTER : x=(left+right-b.right)/2; break;
						default: x=right-b.right; break;
					}
					switch (textLineAlign) {
						case GDI.EonGL_TEXT_LINE_ALIGN_NEAR : y=top-b.top; break;
						case GDI.EonGL_TEXT_LINE_ALIGN_CENTER : y=(top+bottom-b.bottom-b.top)/2; break;
						default: y=bottom-b.bottom; break;
					}
					dc.mCanvas.drawText(s, x, y, dc.mPaint);
				}
			}
			return (resultVal = (mGdi_Action.unLockDc(dc) ? 1 : 0));
		}
		public void Return(){}
	}

	class SetDragImage extends ImplAction{
		private BitmapEx bmp;
		private int resultVal;
		private int hImage;
		public SetDragImage(boolean strideThread, boolean mustSyncCall) {
			super(strideThread,mustSyncCall);
		}
		public ImplAction clone() {
			return new SetDragImage(StrideThread,MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			hImage = AppMB.getInt();
			bmp = (BitmapEx)mGdi_Action.getObject(hImage);
			AppMB.Reset();
			AppMB.putInt(1);
			return true;
		}
		@Override
		public int DoAction() {
			if(bmp!=null) {
				bmp.lock(true);
				Bitmap btmp = bmp.getBitmap(mGdi_Action, true);
				mGdi_Action.mARS.SetDragBitmap(btmp);
				if(null!=mGdi_Action.mDragImage) {
					mGdi_Action.mDragImage.lock(false);
				}
				mGdi_Action.mDragImage = bmp;
				return (resultVal = 1);
			}
			return (resultVal = 0);
		}
		public void Return(){}
	}

	class SetWindowEdgeProp extends ImplAction{
		private int hRgn, hWnd, Color, resultVal;
		private AMWindow wnd;
		private RegionEx r;
		private float width;
		public SetWindowEdgeProp(boolean strideThread, boolean mustSyncCall) {
			super(strideThread,mustSyncCall);
		}
		public ImplAction clone() {
			return new SetWindowEdgeProp(StrideThread,MustSyncCall);
		}
		/**
		 * The window and region are resolved on the caller's thread. The edge is applied in
		 * DoAction with the factor mScreenDensity / mDensity, the inverse of the factor
		 * CreateTrackHintRgn uses. Example: a screen density of 3 and a density of 2 pass 1.5.
		 */
		public boolean Prepare() {
			AppMB.Reset();
			hWnd = AppMB.getInt();
			hRgn = AppMB.getInt();
			Color = AppMB.getInt();
			width = AppMB.getFloat();
			wnd = mGdi_Action.mARS.GetWindow(hWnd);
			r = (RegionEx)mGdi_Action.getObject(hRgn);
			AppMB.Reset();
			AppMB.putInt(1);
			return true;
		}
		@Override
		public int DoAction() {
			if(wnd != null&&r != null) {
				wnd.view.SetEdgeProp(r,Color,width,mGdi_Action.mScreenDensity/mGdi_Action.mDensity);
				return (resultVal = 1);
			}
			return (resultVal = 0);
		}
		public void Return(){}
	}

	class CreateTrackHintRgn extends ImplAction{
		private int  hRgn, hWnd, iHintDirect;
		private float tipH,tipW,dim;
		public CreateTrackHintRgn(boolean strideThread, boolean mustSyncCall) {
			super(strideThread,mustSyncCall);
		}
		public ImplAction clone() {
			return new CreateTrackHintRgn(StrideThread,MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			hRgn = AppMB.getInt();
			hWnd = AppMB.getInt();
			iHintDirect = AppMB.getInt();
			tipH = AppMB.getFloat();
			tipW = AppMB.getFloat();
			dim = AppMB.getFloat();
			AMWindow wnd = mGdi_Action.mARS.GetWindow(hWnd);
			RegionEx r = null;
			if(wnd!=null) {
				r = new RegionEx();
				float fscale = mGdi_Action.mDensity/mGdi_Action.mScreenDensity;
				r.createTrackHint(wnd.width*fscale, wnd.height*fscale, iHintDirect, tipH, tipW, dim);
			}
			Object o = mGdi_Action.setObject(hRgn, r);
			if (o != null) {
				mHandler.post(new DelayReleaseObject(o));
			}
			return true;
		}

		@Override
		public int DoAction() {
			return 1;
		}

		@Override
		public void Return() {
		}
	}

	class CreateHalfRoundRectRgn extends ImplAction{
		private int  hRgn, hWnd;
		private float topCorner, bottomCorner;
		public CreateHalfRoundRectRgn(boolean strideThread, boolean mustSyncCall) {
			super(strideThread,mustSyncCall);
		}
		public ImplAction clone() {
			return new CreateHalfRoundRectRgn(StrideThread,MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			hRgn = AppMB.getInt();
			hWnd = AppMB.getInt();
			topCorner = AppMB.getFloat();
			bottomCorner = AppMB.getFloat();
			AMWindow wnd = mGdi_Action.mARS.GetWindow(hWnd);
			RegionEx r = null;
			if(wnd!=null) {
				r = new RegionEx();
				float fscale = mGdi_Action.mDensity/mGdi_Action.mScreenDensity;
				r.createHalfRoundRect(wnd.width*fscale, wnd.height*fscale,topCorner,bottomCorner);
			}
			Object o = mGdi_Action.setObject(hRgn, r);
			if (o != null) {
				mHandler.post(new DelayReleaseObject(o));
			}
			return true;
		}

		@Override
		public int DoAction() {
			return 1;
		}

		@Override
		public void Return() {
		}
	}

	class SetDcEdgeProp extends ImplAction {
		private int hDc,edgeColor, resultVal;
		private DC dc;
		private float edgeWidth;
		public SetDcEdgeProp(boolean strideThread, boolean mustSyncCall) {
			super(strideThread,mustSyncCall);
		}
		public ImplAction clone() {
			return new SetDcEdgeProp(StrideThread,MustSyncCall);
		}
		/**
		 * Only stores the colour and width on the DC, to be used by later drawing; nothing is
		 * drawn here.
		 */
		public boolean Prepare() {
			AppMB.Reset();
			hDc = AppMB.getInt();
			edgeColor = AppMB.getInt();
			edgeWidth = AppMB.getFloat();
			dc = (DC)mGdi_Action.getObject(hDc);
			AppMB.Reset();
			AppMB.putInt(1);
			return true;
		}
		public int DoAction(){
			if(dc != null) {
				dc.mEdgeColor = edgeColor;
				dc.mEdgeWidth = edgeWidth;
				return (resultVal = 1);
			}
			return (resultVal = 0);
		}
		public void Return(){}
	}

	class DelayReleaseImage extends ImplAction {
		private int   hImage, resultVal;
		private BitmapEx bmpEx;
		public DelayReleaseImage(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new DelayReleaseImage(StrideThread, MustSyncCall);
		}
		/**
		 * Marks the image so that DrawImage's size-based recycle skips it. The reply 1 is written
		 * before DoAction sets the mark, and a missing image makes DoAction return 0.
		 */
		public boolean Prepare() {
			AppMB.Reset();
			hImage = AppMB.getInt();
			bmpEx = (BitmapEx)mGdi_Action.getObject(hImage);
			AppMB.Reset();
			AppMB.putInt(1);
			return true;
		}
		public int DoAction() {
			if(bmpEx==null) return (resultVal = 0);
			bmpEx.SetDelayRelease(true);
			return (resultVal = 1);
		}
		public void Return(){}
	}

	class CreateThread extends ImplAction {
		private long lpStartAddress,lpParameter;
		private int resultVal;
		public CreateThread(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new CreateThread(StrideThread, MustSyncCall);
		}
		/**
		 * Reads two longs, a start address and a parameter, and writes no reply.
		 */
		public boolean Prepare() {
			AppMB.Reset();
			lpStartAddress = AppMB.getLong();
			lpParameter = AppMB.getLong();
			return true;
		}
		public int DoAction() {
			// The fields are copied into final locals, so the new thread keeps this call's values
			// even if the same instance is prepared again for a later call. nativeRun runs on a
			// fresh Java thread, not on the worker. DoAction returns 1 as soon as that thread is
			// started, without waiting for it.
			final long tlpStartAddress = lpStartAddress;
			final long tlpParameter = lpParameter;
			Thread gdiVmThread = new Thread() {
				public void run(){
					mGdi_Action.nativeRun(tlpStartAddress, tlpParameter);
				}
			};
			gdiVmThread.start();
			return (resultVal = 1);
		}
		public void Return(){
			AppMB.Reset();
			AppMB.putInt(resultVal);
		}
	}

	class DrawText extends ImplAction {
		private int   hDc, uFormat;
		private boolean bCal;
		private String s;
		private DC dc;
		private float returnVal;
		private float[] rect;
		public DrawText(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new DrawText(StrideThread, MustSyncCall);
		}
		/**
		 * Replies at once with mDensity as a float, before any drawing.
		 */
		public boolean Prepare() {
			bCal = false;
			AppMB.Reset();
			hDc = AppMB.getInt();
			s = AppMB.getString();
			rect = new float[4];
			for(int i=0; i<4; i++)
			{
				rect[i] = AppMB.getFloat();
			}
			uFormat = AppMB.getInt();
			dc = (DC)mGdi_Action.getObject(hDc);
			returnVal = mGdi_Action.mDensity;
			AppMB.Reset();
			AppMB.putFloat(returnVal);
			return true;
		}
		/**
		 * Measurement requests are recognised by DrawTextExec.isCalc and return without drawing;
		 * CalcAndDrawText is where they are computed. Drawing locks the DC's bitmap with
		 * lockBitmap, calls execDraw and unlocks the bitmap. DoAction returns 1 on every path, so
		 * a skipped draw and a completed one look the same to the caller.
		 */
		public int DoAction(){
			returnVal = 0;
			if (dc != null)	{
				DrawTextExec DTE = new DrawTextExec(dc, s, rect, uFormat);
				if (DTE.isCalc()) return 1;
				if (!dc.lockBitmap()) return 1;
				returnVal = DTE.execDraw();
				dc.mBmp.lock(false);
			}
			return 1;
		}
		public void Return(){}
	}

	class TextOut extends ImplAction {
		private int   hDc, resultVal;
		private float nXStart, nYStart;
		private String s;
		private DC dc;
		public TextOut(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new TextOut(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			hDc = AppMB.getInt();
			nXStart = AppMB.getFloat();
			nYStart = AppMB.getFloat();
			s = AppMB.getString();
			if (hDc != 0) dc = (DC)mGdi_Action.mDcObjs.get(hDc & GDI.HANDLE_INDEX_MASK);
			else dc = null;
			AppMB.Reset();
			AppMB.putInt(1);
			return true;
		}
		public int DoAction(){
			// Alignment shifts the anchor using the text bounds. TA_CENTER is tested before
			// TA_RIGHT, so a value that satisfies both centres the text. Vertically, TA_BASELINE
			// draws at nYStart, and TA_BOTTOM lifts the text by the bounds' bottom so the
			// descenders end at nYStart. The default subtracts the negative bounds top, so the
			// glyph tops start at nYStart. Example: bounds right 60 with TA_RIGHT at x 100 starts
			// the text at 40.
			if(mGdi_Action.lockDc(dc)) {
				Rect b = new Rect();
				dc.mPaint.getTextBounds(s, 0, s.length(), b);
				float x, y;
				if ((dc.mTextAlign & GDI.TA_CENTER) == GDI.TA_CENTER) x = nXStart - (b.right + b.left) / 2;
				else if ((dc.mTextAlign & GDI.TA_RIGHT) == GDI.TA_RIGHT) x = nXStart - b.right;
				else x = nXStart;
				if ((dc.mTextAlign & GDI.TA_BASELINE) == GDI.TA_BASELINE) y = nYStart;
				else if ((dc.mTextAlign & GDI.TA_BOTTOM) == GDI.TA_BOTTOM) y = nYStart - b.bottom;
				else y = nYStart - b.top;
				// Save, rotate, draw and restore happen while the canvas monitor is held, so other
				// code synchronizing on the same canvas cannot draw between save and restore. The
				// rotation pivots on the requested start point, not on the aligned point; an
				// escapement of 900 rotates by -90 degrees.
				synchronized (dc.mCanvas) {
					// the escapement is given in tenths of a degree
					if (dc.mFontEscapement != 0) {
						dc.mCanvas.save();
						Log.i("GdiActionProvider", "Canvas.rotate-save-angle: " + String.valueOf(dc.mFontEscapement));
						dc.mCanvas.rotate(dc.mFontEscapement / -10.0f, nXStart, nYStart);
					}
					dc.textOut(s, 0, s.length(), x, y, b);
					if (dc.mFontEscapement != 0) {
						dc.mCanvas.restore();
						Log.i("GdiActionProvider", "Canvas.rotate-restore-angle: " + String.valueOf(dc.mFontEscapement));
					}
				}
			}
			return (resultVal = (mGdi_Action.unLockDc(dc) ? 1 : 0));
		}
		public void Return(){}
	}

	class CalcAndDrawText extends ImplAction {
		private int   hDc, uFormat;
		private boolean bCal;
		private String s;
		private DC dc;
		private float returnVal;
		private float[] rect;
		public CalcAndDrawText(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new CalcAndDrawText(StrideThread, MustSyncCall);
		}
		/**
		 * Measures entirely in Prepare on the caller's thread, using a temporary DC built from the
		 * font values SetDcFont saved on the real DC. The measurement therefore follows the latest
		 * SetDcFont even while its DoAction is still queued, and the live DC paint is left alone.
		 * A missing DC returns false before anything is written, so AppMB still holds the request.
		 */
		public boolean Prepare() {
			bCal = false;
			AppMB.Reset();
			hDc = AppMB.getInt();
			s = AppMB.getString();
			dc = (DC)mGdi_Action.getObject(hDc);
			if(dc == null)	return false;
			DC tempdc = new DC(null,null,0, dc.mDensity);
			tempdc.applyFont(dc.tfSaved, dc.isUnderlineTextSaved, dc.isStrikeThruTextSaved, dc.fTextSizeSaved, dc.mFontEscapementSaved);
			rect = new float[4];
			for(int i=0; i<4; i++) {
				rect[i] = AppMB.getFloat();
			}
			uFormat = AppMB.getInt();
			returnVal = 0;
			if (dc != null)	{
				DrawTextExec DTE = new DrawTextExec(tempdc, s, rect, uFormat);
				if (DTE.isCalc()) {
					bCal = true;
					returnVal = DTE.execCalc();
				}
			}
			// The reply layout depends on the format. When DrawTextExec reports a calculation, the
			// four floats of rect after execCalc come first, then the result float; otherwise only
			// one float, 0, is written. The temporary DC is recycled last.
			AppMB.Reset();
			if(true==bCal) {
				for(int i=0; i<4; i++){
					AppMB.putFloat(rect[i]);
				}
			}
			AppMB.putFloat(returnVal);
			tempdc.recycle(true);
			return true;
		}
		public int DoAction(){
			return 1;
		}
		public void Return(){
		}
	}

	class GetTextExtentPoint32 extends ImplAction {
		private int   hDc;
		private long ret;
		private String s;
		private DC dc;
		public GetTextExtentPoint32(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new GetTextExtentPoint32(StrideThread, MustSyncCall);
		}
		/**
		 * Uses the same saved-font temporary DC as CalcAndDrawText. A missing DC replies -1 and
		 * returns false. Example: bounds 57 wide at text size 24 reply 57 << 32 plus 24, and a
		 * fractional text size is truncated by the long cast.
		 */
		public boolean Prepare() {
			ret = -1;
			AppMB.Reset();
			hDc = AppMB.getInt();
			s = AppMB.getString();
			dc = (DC)mGdi_Action.getObject(hDc);
			if(dc == null){
				AppMB.Reset();
				AppMB.putLong(ret);
				return false;
			}
			DC tempdc = new DC(null,null,0, dc.mDensity);
			tempdc.applyFont(dc.tfSaved, dc.isUnderlineTextSaved, dc.isStrikeThruTextSaved, dc.fTextSizeSaved, dc.mFontEscapementSaved);
			Rect b = new Rect();
			tempdc.mPaint.getTextBounds(s, 0, s.length(), b);
			// width in the high 32 bits, text size in the low 32 bits
			ret = b.width();
			ret = ret << 32;
			ret += (long) tempdc.mPaint.getTextSize();
			tempdc.recycle(true);
			AppMB.Reset();
			AppMB.putLong(ret);
			return true;
		}
		public int DoAction(){
			return 1;
		}
		public void Return(){
		}
	}
	class GetTextMetrics extends ImplAction {
		private int   hDc,resultVal;
		private float[] mtr;
		private DC dc;
		public GetTextMetrics(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new GetTextMetrics(StrideThread, MustSyncCall);
		}
		/**
		 * Replies with twenty floats and then an int: 1 on success, or twenty zeros and 0 when the
		 * DC is missing. The floats come from the saved font through a temporary DC, not from the
		 * live DC paint.
		 */
		public boolean Prepare() {
			AppMB.Reset();
			hDc = AppMB.getInt();
			mtr = new float[20];
			dc = (DC)mGdi_Action.getObject(hDc);
			if(dc == null)
			{
				AppMB.Reset();
				for (int i=0;i<20;i++)
					AppMB.putFloat(0);
				AppMB.putInt(0);
				return false;
			}
			DC tempdc = new DC(null,null,0, dc.mDensity);
			tempdc.applyFont(dc.tfSaved, dc.isUnderlineTextSaved, dc.isStrikeThruTextSaved, dc.fTextSizeSaved, dc.mFontEscapementSaved);
			resultVal = 0;
			Rect b = new Rect();
			tempdc.mPaint.getTextBounds(GDI.txMetricsTest, 0, GDI.txMetricsTest.length(), b);
			Paint.FontMetrics fms = tempdc.mPaint.getFontMetrics();
			// Android reports ascent as a negative value, so absolute values are taken. Slot 0 is
			// ascent plus descent, and slots 1 to 3 are ascent, descent and leading.
			mtr[0] = Math.abs(fms.descent)+Math.abs(fms.ascent);
			mtr[1] = Math.abs(fms.ascent);
			mtr[2] = Math.abs(fms.descent);
			mtr[3] = Math.abs(fms.leading);
			mtr[4] = 0;
			// Slot 5 is the mean glyph width over GDI.txMetricsTest: bounds 260 wide over 26
			// characters would give 10. Slots 8 and 9 are fixed at 96. Slots 15 to 17 report
			// italic, underline and strike-through as 1 or 0, slot 19 is always 1, and the rest
			// are 0.
			mtr[5] = (float)(b.right-b.left)/GDI.txMetricsTest.length();
			mtr[6]=mtr[7]=0.f;
			mtr[8]=mtr[9]=96.f;
			mtr[10]=mtr[11]=mtr[12]=mtr[13]=mtr[14]=0.f;
			mtr[15]= tempdc.mPaint.getTypeface().isItalic()? 1.f : 0.f;
			mtr[16]= tempdc.mPaint.isUnderlineText()? 1.f : 0.f;
			mtr[17]= tempdc.mPaint.isStrikeThruText()? 1.f : 0.f;
			mtr[18]=0.f;
			mtr[19]=1.f;

			resultVal = 1;

			AppMB.Reset();
			for (int i=0;i<20;i++)
				AppMB.putFloat(mtr[i]);

			AppMB.putInt(resultVal);
			tempdc.recycle(true);
			return true;
		}
		public int DoAction(){
			return 1;
		}
		public void Return(){}
	}

	class StretchBlt extends ImplAction {
		private int hdcDest, hdcSrc, nXDest, nYDest, nWidthDest, nHeightDest, nXSrc, nYSrc,  nWidthSrc, nHeightSrc, dwRop, resultVal;
		private DC dcD, dcS;
		public StretchBlt(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new StretchBlt(StrideThread,MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			hdcDest = AppMB.getInt();
			nXDest = AppMB.getInt();
			nYDest = AppMB.getInt();
			nWidthDest = AppMB.getInt();
			nHeightDest = AppMB.getInt();
			hdcSrc = AppMB.getInt();
			nXSrc = AppMB.getInt();
			nYSrc = AppMB.getInt();
			nWidthSrc = AppMB.getInt();
			nHeightSrc = AppMB.getInt();
			dwRop = AppMB.getInt();
			dcD = (DC)mGdi_Action.getObject(hdcDest);
			dcS = (DC)mGdi_Action.getObject(hdcSrc);
			AppMB.Reset();
			AppMB.putInt(1);
			return true;
		}
		/**
		 * The destination bitmap is locked first and unlocked once, after the switch, whichever
		 * case ran. A missing DC, a failed lockBitmap or a null bitmap returns 0 before the
		 * switch. The destination rectangle is built from origin plus size, so width 50 at x 10
		 * spans 10 to 60.
		 */
		public int DoAction() {
			resultVal = 0;
			if(dcD == null) return (resultVal = 0);
			if (!dcD.lockBitmap()) return (resultVal = 0);
			Bitmap bmpD = dcD.mBmp.getBitmapDirect();
			if (bmpD == null)  {
				dcD.mBmp.lock(false);
				return (resultVal = 0);
			}
			Rect dstc = new Rect(nXDest, nYDest, nXDest+nWidthDest, nYDest+nHeightDest);
			// Raster op codes follow Win32 ROP values. PATINVERT
			// blends the DC brush through nativeBitBlt. The three brush cases fill dstc with the
			// brush first; PATCOPY stops there, and the other two fall through into the
			// default.
			switch (dwRop){
				case	GDI.BLACKNESS:   resultVal = (dcD.fillRect(dstc.left, dstc.top, dstc.right, dstc.bottom, 0xff000000) ? 1 : 0); break; //BLACKNESS-黑色
				case	GDI.PATINVERT:
				{
					// The brush is rendered into its own bitmap the size of the destination,
					// blended in at offset 0,0, and recycled right after.
					Bitmap bmpB = dcD.createBrushBitmap(nWidthDest, nHeightDest);
					if (bmpB != null) {
						resultVal = (mGdi_Action.nativeBitBlt(bmpD, nXDest, nYDest, nWidthDest, nHeightDest, bmpB, 0, 0, dwRop) ? 1 : 0);
						bmpB.recycle();
					}
					break;
				}
				case 	GDI.MERGECOPY:
				case  	GDI.PATCOPY:
				case 	GDI.PATPAINT:
					if (dcD.mBrush.apply(0))	{
						dcD.mCanvas.drawRect(dstc, dcD.mPaint);
					}
					if (dwRop == GDI.PATCOPY) break;
				default:
					// Other codes blit through nativeBitBlt. If the destination size differs from
					// the source size, the source is first captured and scaled to the destination
					// size. The source origin then becomes 0,0, because the capture already starts
					// at the requested point. bmpS stays null when there is no source DC or its
					// bitmap cannot be locked, and it is passed to nativeBitBlt as it is.
					Bitmap bmpS = null;
					if (dcS != null && dcS.lockBitmap()) {
						bmpS = dcS.mBmp.getBitmapDirect();
					}
					if (bmpS != null) {//拉伸 至少有一个不为0
						if (nWidthDest != nWidthSrc || nHeightDest != nHeightSrc)	{
							bmpS = dcS.createCapture(nXSrc, nYSrc, nWidthSrc, nHeightSrc, nWidthDest, nHeightDest);
							nYSrc = nXSrc = 0;
						}
					}
					resultVal = (mGdi_Action.nativeBitBlt(bmpD, nXDest, nYDest, nWidthDest, nHeightDest, bmpS, nXSrc, nYSrc, dwRop) ? 1 : 0);
					// Unlocks the source and recycles only a capture made by createCapture; the
					// source DC's own bitmap is kept.
					if (dcS != null && dcS.mBmp != null) {
						dcS.mBmp.lock(false);
						if (bmpS != null && bmpS != dcS.mBmp.getBitmapDirect()) //释放用createCapture 生成的图片
						{
							bmpS.recycle();
						}
					}
					break;
				// Copies through the canvas, scaling the source rectangle onto the destination
				// rectangle without a capture. resultVal stays 0 if the source cannot be locked or
				// has no bitmap.
				case	GDI.SRCCOPY://SRCCOPY-直接复制源图像到目的地
					if (dcS != null && dcS.lockBitmap())	{
						Bitmap bS = dcS.mBmp.getBitmapDirect();
						if (bS != null) {
							Rect srcc = new Rect(nXSrc, nYSrc, nXSrc + nWidthSrc, nYSrc + nHeightSrc);
							dcD.mCanvas.drawBitmap(bS, srcc, dstc, dcD.mPaint);
							resultVal = 1;
						}
						dcS.mBmp.lock(false);
					}
					break;
				case 	GDI.WHITENESS:	resultVal = (dcD.fillRect(dstc.left, dstc.top, dstc.right, dstc.bottom, 0xffffffff) ? 1 : 0); break; //WHITENESS-白色
			}
			dcD.mBmp.lock(false);
			return resultVal;
		}
		public void Return() {}
	}
	class GetPixel extends ImplAction {
		private int X, Y, hBitmap, resultVal;
		public GetPixel(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new GetPixel(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			hBitmap = AppMB.getInt();
			X = AppMB.getInt();
			Y = AppMB.getInt();
			BitmapEx bmpEx = (BitmapEx)mGdi_Action.getObject(hBitmap);
			// Replies -1 when the bitmap is missing or the coordinate is outside it.
			resultVal = -1;
			// The image is locked around getBitmap and getPixel and unlocked whether or not a
			// pixel was read. The reply is the ARGB int from Bitmap.getPixel.
			if(bmpEx!=null) {
				bmpEx.lock(true);
				Bitmap bitmap = bmpEx.getBitmap(mGdi_Action, false);
				if(bitmap!=null && X >= 0 && Y >= 0 && X < bitmap.getWidth() && Y < bitmap.getHeight()) {
					resultVal = bitmap.getPixel(X, Y);
				}
				bmpEx.lock(false);
			}
			AppMB.Reset();
			AppMB.putInt(resultVal);
			return true;
		}
		public int DoAction() {
			return 1;
		}
		public void Return() {}
	}
	class Polyline extends ImplAction {
		private int nCount,hDc,Color, resultVal;
		private float lineWidth;
		private float[] pts;
		private DC dc;
		public Polyline(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new Polyline(StrideThread, MustSyncCall);
		}
		/**
		 * The count read is a number of points. It is doubled to get the number of floats, which
		 * follow as x,y pairs, and then come the colour and the line width.
		 */
		public boolean Prepare() {
			AppMB.Reset();
			hDc = AppMB.getInt();
			nCount = AppMB.getInt()*2;
			pts = new float[nCount];
			for (int i=0;i<nCount;i++)
				pts[i] = AppMB.getFloat();
			Color = AppMB.getInt();
			lineWidth= AppMB.getFloat();
			if (hDc != 0) dc = (DC)mGdi_Action.mDcObjs.get(hDc & GDI.HANDLE_INDEX_MASK);
			else dc = null;
			AppMB.Reset();
			AppMB.putInt(1);
			return true;
		}

		/**
		 * A line width of 0 uses the DC's own pen; any other width uses applyEonGL with the
		 * request's colour. Each pair of consecutive points gives one segment: three points (six
		 * floats) draw two segments, at i = 0 and i = 2, and fewer than two points draw nothing.
		 * The DC's current position is not changed.
		 */
		public int DoAction() {
			if(mGdi_Action.lockDc(dc)) {
				boolean appy = false;
				if (0==lineWidth)	appy = dc.mPen.apply();
				else appy = dc.applyEonGL(Color, lineWidth);
				if (appy)
				{
					for (int i=0;i < pts.length - 3;i += 2)
					{
						dc.mCanvas.drawLine(pts[i], pts[i+1], pts[i+2], pts[i+3], dc.mPaint);
					}
				}
			}
			return (resultVal = (mGdi_Action.unLockDc(dc) ? 1 : 0));
		}
		public void Return(){}
	}

	class Polygon extends ImplAction {
		private int nCount, hDc, resultVal;
		private float[] lpPoints;
		private DC dc;
		public Polygon(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new Polygon(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			hDc = AppMB.getInt();
			nCount = AppMB.getInt()*2;
			lpPoints = new float[nCount];
			for (int i=0;i<nCount;i++)
				lpPoints[i] = AppMB.getFloat();

			if (hDc != 0) dc = (DC)mGdi_Action.mDcObjs.get(hDc & GDI.HANDLE_INDEX_MASK);
			else dc = null;
			AppMB.Reset();
			AppMB.putInt(1);
			return true;
		}

		/**
		 * The path runs from the first point through the rest and is closed, with its fill type
		 * taken from the DC. It is filled with the DC brush and then stroked with the DC pen, each
		 * only if its apply succeeds, so the outline lies over the fill.
		 */
		public int DoAction() {
			if(mGdi_Action.lockDc(dc)) {
				Path path = new Path();
				path.setFillType(dc.getPolyFillMode());
				path.moveTo(lpPoints[0], lpPoints[1]);
				for (int i = 2; i < lpPoints.length; i+=2)
				{
					path.lineTo(lpPoints[i], lpPoints[i+1]);
				}
				path.close();
				if (dc.mBrush.apply(0))	{
					dc.mCanvas.drawPath(path , dc.mPaint);
				}
				if (dc.mPen.apply())
				{
					dc.mCanvas.drawPath(path , dc.mPaint);
				}
			}
			return (resultVal = (mGdi_Action.unLockDc(dc) ? 1 : 0));
		}
		public void Return(){}
	}

	class MoveToEx extends ImplAction {
		private int   hDc,resultVal;
		private float[] pt;
		private DC dc;
		public MoveToEx(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new MoveToEx(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			hDc = AppMB.getInt();
			pt = new float[2];
			pt[0] = AppMB.getFloat();
			pt[1] = AppMB.getFloat();
			dc = (DC)mGdi_Action.getObject(hDc);
			resultVal = 0;
			// Replies with the DC's current position, the one this move replaces.
			AppMB.Reset();
			if (dc != null)
			{
				AppMB.putFloat(dc.mX);
				AppMB.putFloat(dc.mY);
			}
			else{
				AppMB.putFloat(0);
				AppMB.putFloat(0);
			}
			// The trailing int is always 0 in this reply; whether the move happened is DoAction's
			// return value.
			AppMB.putInt(resultVal);
			return true;
		}
		/**
		 * Keeps the replaced position in mLastX and mLastY before moving, so the previous point
		 * stays available on the DC.
		 */
		public int DoAction() {
			if (dc != null)
			{
				dc.mLastX = dc.mX;
				dc.mLastY = dc.mY;
				dc.mX = pt[0];				dc.mY = pt[1];
				return (resultVal = 1);
			}
			return (resultVal = 0);
		}

		public void Return(){}
	}


	class MoveToExASync extends ImplAction {
		private int   hDc,resultVal;
		private float[] pt;
		private DC dc;
		public MoveToExASync(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new MoveToExASync(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			hDc = AppMB.getInt();
			pt = new float[2];
			pt[0] = AppMB.getFloat();
			pt[1] = AppMB.getFloat();
			dc = (DC)mGdi_Action.getObject(hDc);

			AppMB.Reset();
			AppMB.putInt(1);
			return true;
		}
		/**
		 * Swaps the new point with the DC's current one, so afterwards the DC holds the request
		 * and pt holds the previous position. The reply 1 is written in Prepare, so the previous
		 * position never reaches AppMB. Unlike MoveToEx, mLastX and mLastY are not updated.
		 */
		public int DoAction() {
			if (dc != null)
			{

				float prevX = dc.mX;
				dc.mX = pt[0];
				pt[0] = prevX;

				float prevY = dc.mY;
				dc.mY = pt[1];
				pt[1] = prevY;


				return (resultVal = 1);
			}
			return (resultVal = 0);
		}

		public void Return(){

		}
	}

	class LineTo extends ImplAction {
		private float X,Y;
		private int hDc, resultVal;
		private DC dc;
		public LineTo(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new LineTo(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			hDc = AppMB.getInt();
			X = AppMB.getFloat();
			Y = AppMB.getFloat();
			if (hDc != 0) dc = (DC)mGdi_Action.mDcObjs.get(hDc & GDI.HANDLE_INDEX_MASK);
			else dc = null;
			AppMB.Reset();
			AppMB.putInt(1);
			return true;
		}
		/**
		 * Draws from the DC's current position to X,Y with the DC pen, then makes X,Y the current
		 * position; the position moves even when the pen does not apply. After an axis-aligned
		 * line, anti-aliasing is set back to true, not to whatever it was before.
		 */
		public int DoAction(){
			if(mGdi_Action.lockDc(dc)) {
				if (dc.mPen.apply())
				{
					boolean bNeedAntiLow = (X == dc.mX) || (Y == dc.mY); // horizontal and vertical lines are drawn without anti-aliasing
					if(bNeedAntiLow) dc.mPaint.setAntiAlias(false);
					dc.mCanvas.drawLine(dc.mX, dc.mY, X, Y, dc.mPaint);
					if(bNeedAntiLow) dc.mPaint.setAntiAlias(true);
				}
				dc.mX = X; dc.mY = Y;
			}
			return (resultVal = (mGdi_Action.unLockDc(dc) ? 1 : 0));
		}
		public void Return(){}
	}

	class Ellipse extends ImplAction {
		private float left,top,right,bottom;
		private int hDc, resultVal;
		private DC dc;
		public Ellipse(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new Ellipse(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			hDc = AppMB.getInt();
			left = AppMB.getFloat();		top = AppMB.getFloat();
			right = AppMB.getFloat();		bottom = AppMB.getFloat();
			if (hDc != 0) dc = (DC)mGdi_Action.mDcObjs.get(hDc & GDI.HANDLE_INDEX_MASK);
			else dc = null;
			AppMB.Reset();
			AppMB.putInt(1);
			return true;
		}
		/**
		 * The bounding box is pulled in on the right and bottom by mLineDensity before the brush
		 * fill and the pen outline. With mLineDensity 2, the box 0,0,100,50 becomes 0,0,98,48.
		 */
		public int DoAction(){
			if(mGdi_Action.lockDc(dc)) {
				float extendPen = mGdi_Action.mLineDensity;
				RectF rectf = new RectF(left, top, right-extendPen, bottom-extendPen);
				if (dc.mBrush.apply(0))
				{
					dc.mCanvas.drawOval(rectf, dc.mPaint);
				}
				if (dc.mPen.apply())
				{
					dc.mCanvas.drawOval(rectf, dc.mPaint);
				}
			}
			return (resultVal = (mGdi_Action.unLockDc(dc) ? 1 : 0));
		}
		public void Return(){}
	}

	class Arc extends ImplAction {
		private int hDc, resultVal;
		private boolean useCenter;
		private DC dc;
		private float nLeftRect, nTopRect, nRightRect, nBottomRect, nXStartArc, nYStartArc, nXEndArc, nYEndArc;
		public Arc(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new Arc(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			hDc = AppMB.getInt();
			nLeftRect = AppMB.getFloat();		nTopRect = AppMB.getFloat();
			nRightRect = AppMB.getFloat();		nBottomRect = AppMB.getFloat();
			nXStartArc = AppMB.getFloat();		nYStartArc = AppMB.getFloat();
			nXEndArc = AppMB.getFloat();		nYEndArc = AppMB.getFloat();
			useCenter = AppMB.getInt() != 0;
			if (hDc != 0) dc = (DC)mGdi_Action.mDcObjs.get(hDc & GDI.HANDLE_INDEX_MASK);
			else dc = null;
			AppMB.Reset();
			AppMB.putInt(1);
			return true;
		}

		/**
		 * Returns the angle, in degrees from -180 to 180, of the point x2,y2 seen from x1,y1.
		 * Because y grows downward, a point straight above the centre gives -90.
		 */
		private float getAngle(float x1, float y1, float x2, float y2)
		{
			double xDis = x2 - x1;
			double yDis = y2 - y1;

			return (float) (Math.atan2(yDis, xDis) * 180 / Math.PI);
		}
		public int DoAction(){
			if(mGdi_Action.lockDc(dc)) {
				RectF rect = new RectF(nLeftRect, nTopRect, nRightRect, nBottomRect);
				float cx = (nLeftRect + nRightRect) / 2;
				float cy = (nTopRect + nBottomRect) / 2;
				float start = getAngle(cx, cy, nXStartArc, nYStartArc);
				float end = getAngle(cx, cy, nXEndArc, nYEndArc);
				// drawArc sweeps clockwise on screen, so the arc is drawn from the end angle round
				// to the start angle, adding 360 when start is smaller so the sweep stays
				// positive. Example: centre 0,0, start point 10,0 (0 degrees) and end point 0,-10
				// (-90 degrees) give sweep 90, drawn from -90 to 0, the quarter from the top round
				// to the right.
				float sweep = start < end ? (start - end + 360.0f) : start - end;
				// With useCenter, the brush fills a pie slice and the pen then outlines it
				// including the radii to the centre; without it, only the open arc is stroked.
				if (useCenter)
				{
					if (dc.mBrush.apply(0))
					{
						dc.mCanvas.drawArc(rect, end, sweep, true, dc.mPaint);
					}
				}
				if (dc.mPen.apply())
				{
						dc.mCanvas.drawArc(rect, end, sweep, useCenter, dc.mPaint);
				}
			}
			return (resultVal = (mGdi_Action.unLockDc(dc) ? 1 : 0));
		}
		public void Return(){}
	}

	class AngleArc extends ImplAction {
		private int hDc, resultVal;
		private float X, Y,R,StartAngle, sweepAngle;
		private DC dc;
		public AngleArc(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new AngleArc(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			hDc = AppMB.getInt();
			X = AppMB.getFloat();
			Y = AppMB.getFloat();
			R = AppMB.getFloat();
			StartAngle = AppMB.getFloat();
			sweepAngle = AppMB.getFloat();
			if (hDc != 0) dc = (DC)mGdi_Action.mDcObjs.get(hDc & GDI.HANDLE_INDEX_MASK);
			else dc = null;
			AppMB.Reset();
			AppMB.putInt(1);
			return true;
		}

		/**
		 * StartAngle arrives counter-clockwise and is turned into Android's clockwise measure by
		 * 360 - StartAngle. A line joins the current position to the arc's start point, then the
		 * arc is drawn. A positive sweep starts sweep degrees earlier and runs up to the start
		 * angle; a negative sweep starts at the start angle and runs its absolute value.
		 */
		public int DoAction(){
			if(mGdi_Action.lockDc(dc)) {
				RectF rect = new RectF(X - R, Y - R, X + R, Y + R);
				StartAngle = 360 - StartAngle;
				if (dc.mPen.apply())
				{
					double X_A = X + R * Math.cos(Math.toRadians(StartAngle));
					double Y_A = Y + R * Math.sin(Math.toRadians(StartAngle));
					dc.mCanvas.drawLine(dc.mX, dc.mY, (float)X_A, (float)Y_A, dc.mPaint);
					float s = StartAngle;
					float sweep = sweepAngle;
					if (sweep > 0) {
						s -= sweep;
					}
					else {
						sweep = -sweep;
					}
					dc.mCanvas.drawArc(rect, s, sweep, false, dc.mPaint);
				}
				// The new current position is the far end of the arc, rounded to whole units, and
				// it is set even when the pen fails. Example: centre 0,0, radius 10, start 0 and
				// sweep 90 turn StartAngle into 360. The line goes to 10,0, the arc covers 270 to
				// 360, and the position ends at 0,-10.
				double X1 = X + R * Math.cos(Math.toRadians(StartAngle-sweepAngle));
				double Y1 = Y + R * Math.sin(Math.toRadians(StartAngle-sweepAngle));
				dc.mX = (int) Math.round(X1); dc.mY = (int) Math.round(Y1);
			}
			return (resultVal = (mGdi_Action.unLockDc(dc) ? 1 : 0));
		}
		public void Return(){}
	}

	class RoundRect extends ImplAction {
		private float left,top,right,bottom,width,height;
		private int hDc, resultVal;
		private DC dc;
		public RoundRect(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new RoundRect(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			hDc = AppMB.getInt();
			left = AppMB.getFloat();		top = AppMB.getFloat();
			right = AppMB.getFloat();		bottom = AppMB.getFloat();
			width = AppMB.getFloat();		height = AppMB.getFloat();
			if (hDc != 0) dc = (DC)mGdi_Action.mDcObjs.get(hDc & GDI.HANDLE_INDEX_MASK);
			else dc = null;
			AppMB.Reset();
			AppMB.putInt(1);
			return true;
		}
		/**
		 * Applies the same pull-in by mLineDensity as Ellipse. width and height go to
		 * drawRoundRect as corner radii for both the brush fill and the pen outline.
		 */
		public int DoAction(){
			if(mGdi_Action.lockDc(dc)) {
				float extendPen = mGdi_Action.mLineDensity;
				RectF rect = new RectF(left, top, right-extendPen, bottom-extendPen);
				if (dc.mBrush.apply(0))
				{
					dc.mCanvas.drawRoundRect(rect, width, height, dc.mPaint);
				}
				if (dc.mPen.apply())
				{
					dc.mCanvas.drawRoundRect(rect, width, height, dc.mPaint);
				}
			}
			return (resultVal = (mGdi_Action.unLockDc(dc) ? 1 : 0));
		}
		public void Return(){}
	}

	class DrawEdge extends ImplAction {
		private float left,top,right,bottom;
		private int hDc, flag,resultVal;
		private DC dc;
		public DrawEdge(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new DrawEdge(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			hDc = AppMB.getInt();
			left = AppMB.getFloat();		top = AppMB.getFloat();
			right = AppMB.getFloat();		bottom = AppMB.getFloat();
			flag = AppMB.getInt();
			if (hDc != 0) dc = (DC)mGdi_Action.mDcObjs.get(hDc & GDI.HANDLE_INDEX_MASK);
			else dc = null;
			AppMB.Reset();
			AppMB.putInt(1);
			return true;
		}
		/**
		 * Uses its own fixed-colour solid pen of width mLineDensity instead of the DC pen, but it
		 * still writes into the DC paint. Right and bottom are pulled in by mLineDensity. Each
		 * side selected by the BF flags is extended by half the stroke width at both ends, so
		 * adjoining sides meet at the corners.
		 */
		public int DoAction(){
			if(mGdi_Action.lockDc(dc)) {
				DC.Pen edgePen = dc.new Pen(0xffC8D0D4, DC.Pen.PS_SOLID, mGdi_Action.mLineDensity);
				if(edgePen.apply()){
					float halfPenW = dc.mPaint.getStrokeWidth()/2;
					right -= mGdi_Action.mLineDensity;
					bottom -= mGdi_Action.mLineDensity;
					if ((flag & GDI.BF_LEFT) > 0)  { //left
						dc.mCanvas.drawLine(left, top - halfPenW, left, bottom+halfPenW, dc.mPaint);
					}
					if ((flag & GDI.BF_TOP) > 0)  {// top
						dc.mCanvas.drawLine(left - halfPenW, top, right+halfPenW, top, dc.mPaint);
					}
					if ((flag & GDI.BF_RIGHT) > 0) { // right
						dc.mCanvas.drawLine(right, top - halfPenW, right, bottom+halfPenW, dc.mPaint);
					}
					if ((flag & GDI.BF_BOTTOM) > 0) { // bot
						dc.mCanvas.drawLine(left - halfPenW, bottom, right+halfPenW, bottom, dc.mPaint);
					}
				}
			}
			return (resultVal = (mGdi_Action.unLockDc(dc) ? 1 : 0));
		}
		public void Return(){}
	}

	class DrawFocusRect extends ImplAction {
		private float left,top,right,bottom;
		private int hDc, resultVal;
		private DC dc;
		public DrawFocusRect(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new DrawFocusRect(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			hDc = AppMB.getInt();
			left = AppMB.getFloat();		top = AppMB.getFloat();
			right = AppMB.getFloat();		bottom = AppMB.getFloat();
			if (hDc != 0) dc = (DC)mGdi_Action.mDcObjs.get(hDc & GDI.HANDLE_INDEX_MASK);
			else dc = null;
			AppMB.Reset();
			AppMB.putInt(1);
			return true;
		}
		/**
		 * Outlines with a fixed-colour dotted pen of width mLineDensity, pulled in on the right
		 * and bottom by the same amount.
		 */
		public int DoAction(){
			if(mGdi_Action.lockDc(dc)) {
				DC.Pen dotPen = dc.new Pen(0xffB9B9B9, DC.Pen.PS_DOT, mGdi_Action.mLineDensity);
				if(dotPen.apply()){
					dc.drawRectLines(left, top, right - mGdi_Action.mLineDensity, bottom - mGdi_Action.mLineDensity);
				}
			}
			return (resultVal = (mGdi_Action.unLockDc(dc) ? 1 : 0));
		}
		public void Return(){}
	}

	class FrameRect extends ImplAction {
		private float left,top,right,bottom;
		private int Color,style,hDc,hatchstyle, resultVal;
		private DC dc;
		public FrameRect(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new FrameRect(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			hDc = AppMB.getInt();
			left = AppMB.getFloat();		top = AppMB.getFloat();
			right = AppMB.getFloat();		bottom = AppMB.getFloat();
			Color = AppMB.getInt();	style = AppMB.getInt();  hatchstyle = AppMB.getInt();
			if (hDc != 0) dc = (DC)mGdi_Action.mDcObjs.get(hDc & GDI.HANDLE_INDEX_MASK);
			else dc = null;
			AppMB.Reset();
			AppMB.putInt(1);
			return true;
		}
		/**
		 * A brush is built for this call only from the request's colour, style and hatch style, so
		 * the DC's selected brush is not replaced. apply receives mLineDensity, where FillRect
		 * passes 0, and the rectangle is pulled in on the right and bottom by that amount.
		 */
		public int DoAction(){
			if(mGdi_Action.lockDc(dc)) {
				DC.Brush brush = dc.new Brush(Color, style, hatchstyle, true);
				if(brush.apply(mGdi_Action.mLineDensity))
				{
					dc.mCanvas.drawRect(left, top, right - mGdi_Action.mLineDensity, bottom - mGdi_Action.mLineDensity, dc.mPaint);
				}
			}
			return (resultVal = (mGdi_Action.unLockDc(dc) ? 1 : 0));
		}
		public void Return(){}
	}

	class FillRect extends ImplAction {
		private float left,top,right,bottom;
		private int Color,style,hDc,hatchstyle, resultVal;
		private DC dc;
		public FillRect(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new FillRect(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			hDc = AppMB.getInt();
			left = AppMB.getFloat();		top = AppMB.getFloat();
			right = AppMB.getFloat();		bottom = AppMB.getFloat();
			Color = AppMB.getInt();	style = AppMB.getInt();  hatchstyle = AppMB.getInt();
			if (hDc != 0) dc = (DC)mGdi_Action.mDcObjs.get(hDc & GDI.HANDLE_INDEX_MASK);
			else dc = null;
			AppMB.Reset();
			AppMB.putInt(1);
			return true;
		}
		/**
		 * Uses the same per-call brush as FrameRect, applied with 0, and draws the full rectangle
		 * with no pull-in.
		 */
		public int DoAction(){
			if(mGdi_Action.lockDc(dc)) {
				DC.Brush brush = dc.new Brush(Color, style, hatchstyle, true);
				if(brush.apply(0)) {
					if(dc.mCanvas!=null) dc.mCanvas.drawRect(left, top, right, bottom, dc.mPaint);
				}
			}
			return (resultVal = (mGdi_Action.unLockDc(dc) ? 1 : 0));
		}
		public void Return(){}
	}

	class Rectangle extends ImplAction {
		private float left,top,right,bottom;
		private int hDc, resultVal;
		private DC dc;
		public Rectangle(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new Rectangle(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			hDc = AppMB.getInt();
			left = AppMB.getFloat();		top = AppMB.getFloat();
			right = AppMB.getFloat();		bottom = AppMB.getFloat();
			if (hDc != 0) dc = (DC)mGdi_Action.mDcObjs.get(hDc & GDI.HANDLE_INDEX_MASK);
			else dc = null;
			AppMB.Reset();
			AppMB.putInt(1);
			return true;
		}
		/**
		 * Pulls right and bottom in by mLineDensity, fills with the DC brush, then outlines with
		 * the DC pen through drawRectLines. The fields are changed in place, so each draw needs a
		 * fresh Prepare.
		 */
		public int DoAction(){
			if(mGdi_Action.lockDc(dc)) {
				right -= mGdi_Action.mLineDensity;
				bottom -= mGdi_Action.mLineDensity;
				if (dc.mBrush.apply(0)) {
					if(dc.mCanvas!=null) dc.mCanvas.drawRect(left, top, right, bottom, dc.mPaint);
				}
				if (dc.mPen.apply()){
					dc.drawRectLines(left, top, right, bottom);
				}
			}
			return (resultVal = (mGdi_Action.unLockDc(dc) ? 1 : 0));
		}
		public void Return(){}
	}
	class PtVisible extends ImplAction {
		private int X,Y,hDc, resultVal;
		private DC dc;
		public PtVisible(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new PtVisible(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			hDc = AppMB.getInt();
			X = AppMB.getInt();
			Y = AppMB.getInt();
			dc = (DC)mGdi_Action.getObject(hDc);
			// A point past the bitmap's width or height is not visible. A clip region on the DC
			// (mHRgnTmp other than 0) overrides that result.
			resultVal = 1;
			if (dc == null || dc.mBmp.getWidth() <= X || dc.mBmp.getHeight() <= Y)
				resultVal = 0;
			// mHRgnTmp is the handle SetDcRgn stores during its Prepare, so a clip set by a
			// SetDcRgn whose DoAction is still queued already counts here.
			if (dc != null && 0 != dc.mHRgnTmp)
				resultVal = mGdi_Action.PtInRegion(dc.mHRgnTmp, X, Y) ? 1 : 0;
			AppMB.Reset();
			AppMB.putInt(resultVal);
			return true;
		}
		public int DoAction(){
			return 1;
		}
		public void Return(){}
	}
	class RectInRegion extends ImplAction {
		private int left, top, right, bottom, hRgn, resultVal;
		private RegionEx r;
		public RectInRegion(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new RectInRegion(StrideThread, MustSyncCall);
		}
		/**
		 * Answers in Prepare: 1 when the region contains the whole int rectangle, and 0 when it
		 * does not or the handle holds no region.
		 */
		public boolean Prepare() {
			AppMB.Reset();
			hRgn = AppMB.getInt();
			left = AppMB.getInt();		top = AppMB.getInt();
			right = AppMB.getInt();	bottom = AppMB.getInt();
			r = (RegionEx)mGdi_Action.getObject(hRgn);
			resultVal = 0;
			if (r != null)
			{
				resultVal = (r.contains(new Rect(left, top, right, bottom)) ? 1 : 0);
			}
			AppMB.Reset();
			AppMB.putInt(resultVal);
			return true;
		}
		public int DoAction(){
			return 1;
		}
		public void Return(){}
	}
	class PtInRegion extends ImplAction {
		private int left, top, hRgn, resultVal;
		private RegionEx r;
		public PtInRegion(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new PtInRegion(StrideThread, MustSyncCall);
		}
		/**
		 * Answers in Prepare: 1 when the region contains the point, and 0 otherwise or when the
		 * handle holds no region.
		 */
		public boolean Prepare() {
			AppMB.Reset();
			hRgn = AppMB.getInt();
			left = AppMB.getInt();		top = AppMB.getInt();
			r = (RegionEx)mGdi_Action.getObject(hRgn);
			resultVal = 0;
			if (r != null)
			{
				resultVal = (r.contains(left, top) ? 1 : 0);
			}
			AppMB.Reset();
			AppMB.putInt(resultVal);
			return true;
		}
		public int DoAction(){
			return 1;
		}
		public void Return(){}
	}
	class OffsetRgn extends ImplAction {
		private int nXOffset, nYOffset, hRgn, resultVal;
		private RegionEx r;
		public OffsetRgn(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new OffsetRgn(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			hRgn = AppMB.getInt();
			nXOffset = AppMB.getInt();		nYOffset = AppMB.getInt();
			r = (RegionEx)mGdi_Action.getObject(hRgn);
			AppMB.Reset();
			AppMB.putInt(1);
			return true;
		}
		/**
		 * The region is resolved in Prepare but moved in DoAction, which returns offset's own
		 * result. The reply 1 goes out before the move.
		 */
		public int DoAction(){
			if (r != null)
			{
				return (resultVal = r.offset(nXOffset, nYOffset));
			}
			return (resultVal = 0);
		}
		public void Return(){}
	}
	class GetRgnBox extends ImplAction {
		private int hRgn, resultVal;
		private float[] rect;
		private RegionEx r;
		public GetRgnBox(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new GetRgnBox(StrideThread, MustSyncCall);
		}
		/**
		 * Replies with four floats and then the getBox result. With no region, the floats are the
		 * zeros of the fresh array and the int is 0.
		 */
		public boolean Prepare() {
			AppMB.Reset();
			hRgn = AppMB.getInt();
			rect = new float[4];
			r = (RegionEx)mGdi_Action.getObject(hRgn);
			resultVal = 0;
			if (r != null)
			{
				resultVal = r.getBox(rect);
			}
			AppMB.Reset();
			AppMB.putFloat(rect[0]);		AppMB.putFloat(rect[1]);
			AppMB.putFloat(rect[2]);		AppMB.putFloat(rect[3]);
			AppMB.putInt(resultVal);
			return true;
		}
		public int DoAction(){
			return 1;
		}
		public void Return(){}
	}
	class DrawRgn extends ImplAction {
		private int hDc, hRgn,Color,style,hatchstyle, resultVal;
		private float ForFrameWidth;
		private DC dc;
		private RegionEx r;
		public DrawRgn(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new DrawRgn(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			hDc = AppMB.getInt();
			hRgn = AppMB.getInt();
			ForFrameWidth = AppMB.getFloat();
			Color = AppMB.getInt();	style = AppMB.getInt();  hatchstyle = AppMB.getInt();
			if (hDc != 0) dc = (DC)mGdi_Action.mDcObjs.get(hDc & GDI.HANDLE_INDEX_MASK);
			else dc = null;
			r = (RegionEx)mGdi_Action.getObject(hRgn);
			AppMB.Reset();
			AppMB.putInt(1);
			return true;
		}
		/**
		 * The brush is built per call with false as its last argument and applied with the frame
		 * width from the request, then the region's path is drawn. With no region, nothing is
		 * drawn, but the DC is still locked and unlocked.
		 */
		public int DoAction() {
			if (mGdi_Action.lockDc(dc) && dc.new Brush(Color, style, hatchstyle, false).apply(ForFrameWidth))
			{
				if (r != null) {
					Path p = r.getPath(true);
					dc.mCanvas.drawPath(p , dc.mPaint);
				}
			}
			return (resultVal = (mGdi_Action.unLockDc(dc) ? 1 : 0));
		}
		public void Return(){}
	}
	class CombineRgn extends ImplAction {
		private int hrgnDest,hrgnSrc1,hrgnSrc2,fnCombineMode, resultVal;
		private RegionEx d, s1, s2;
		public CombineRgn(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new CombineRgn(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			hrgnDest = AppMB.getInt();
			hrgnSrc1 = AppMB.getInt();
			hrgnSrc2 = AppMB.getInt();
			fnCombineMode = AppMB.getInt();
			d = (RegionEx)mGdi_Action.getObject(hrgnDest);
			s1 = (RegionEx)mGdi_Action.getObject(hrgnSrc1);
			s2 = (RegionEx)mGdi_Action.getObject(hrgnSrc2);
			AppMB.Reset();
			AppMB.putInt(1);
			return true;
		}
		/**
		 * Needs the destination and the first source. Copy mode replaces the destination with the
		 * first source and returns its type. Every other mode also needs the second source and
		 * returns op's result. Any missing region gives 0 and leaves the destination unchanged.
		 */
		public int DoAction(){
			if (s1 != null && d != null)
			{
				// mode 5 copies the first source region
				if (fnCombineMode != RegionEx.RGN_COPY)
				{
					if (s2 != null)
						return (resultVal = d.op(s1, s2, fnCombineMode));
				}
				else
				{
					d.clone(s1);
					return (resultVal = d.getType());
				}
			}
			return (resultVal = 0);
		}
		public void Return(){}
	}
	class CreateRoundRectRgn extends ImplAction {
		private int  hRgn;
		private float left,top,right,bottom, widthEllipse, heightEllipse;
		public CreateRoundRectRgn(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new CreateRoundRectRgn(StrideThread,MustSyncCall);
		}
		/**
		 * Region objects are built and stored entirely in Prepare on the caller's thread; only the
		 * release of whatever the handle held before is posted to the worker. No reply is written.
		 */
		public boolean Prepare() {
			AppMB.Reset();
			hRgn = AppMB.getInt();
			left = AppMB.getFloat();		top = AppMB.getFloat();
			right = AppMB.getFloat();		bottom = AppMB.getFloat();
			widthEllipse = AppMB.getFloat();		heightEllipse = AppMB.getFloat();
			RegionEx r = new RegionEx();
			r.createRoundRect(left, top, right, bottom, widthEllipse, heightEllipse);
			Object o = mGdi_Action.setObject(hRgn, r);
			if (o != null) {
				mHandler.post(new DelayReleaseObject(o));
			}
			return true;
		}
		public int DoAction(){
			return 1;
		}
		public void Return(){}
	}
	class CreateRectRgn extends ImplAction {
		private int hRgn,left,top,right, bottom;
		public CreateRectRgn(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new CreateRectRgn(StrideThread,MustSyncCall);
		}
		/**
		 * Same pattern as CreateRoundRectRgn, with int edges.
		 */
		public boolean Prepare() {
			AppMB.Reset();
			hRgn = AppMB.getInt();
			left = AppMB.getInt();		top = AppMB.getInt();
			right = AppMB.getInt();		bottom = AppMB.getInt();
			RegionEx r = new RegionEx();
			r.createRect(left, top, right, bottom);
			Object o = mGdi_Action.setObject(hRgn, r);
			if (o != null) {
				mHandler.post(new DelayReleaseObject(o));
			}
			return true;
		}
		public int DoAction() {
			return 1;
		}
		public void Return(){}
	}
	class CreatePolygonRgn extends ImplAction {
		private int  hRgn, fnPolyFillMode;
		private float[] Pts;
		public CreatePolygonRgn(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new CreatePolygonRgn(StrideThread,MustSyncCall);
		}
		/**
		 * The point count is doubled into a float count, as in Polyline. A fill mode equal to
		 * DC.ALTERNATE passes true to createPolygon, and any other value passes false.
		 */
		public boolean Prepare() {
			AppMB.Reset();
			hRgn = AppMB.getInt();  int nCount = AppMB.getInt()*2;
			Pts = new float[nCount];
			for (int i=0;i<nCount;i++)
			{
				Pts[i] = AppMB.getFloat();
			}
			fnPolyFillMode = AppMB.getInt();
			RegionEx r = new RegionEx();
			r.createPolygon(Pts, fnPolyFillMode == DC.ALTERNATE);
			Object o = mGdi_Action.setObject(hRgn, r);
			if (o != null) {
				mHandler.post(new DelayReleaseObject(o));
			}
			return true;
		}
		public int DoAction() {
			return 1;
		}
		public void Return(){}
	}
	class CreateEllipticRgn extends ImplAction {
		private int  hRgn;
		private float left,top,right, bottom;
		public CreateEllipticRgn(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new CreateEllipticRgn(StrideThread,MustSyncCall);
		}
		/**
		 * Same pattern as CreateRoundRectRgn, with the four edges passed to createElliptic.
		 */
		public boolean Prepare() {
			AppMB.Reset();
			hRgn = AppMB.getInt();
			left = AppMB.getFloat();		top = AppMB.getFloat();
			right = AppMB.getFloat();		bottom = AppMB.getFloat();
			RegionEx r = new RegionEx();
			r.createElliptic(left, top, right, bottom);
			Object o = mGdi_Action.setObject(hRgn, r);
			if (o != null) {
				mHandler.post(new DelayReleaseObject(o));
			}
			return true;
		}
		public int DoAction(){
			return 1;
		}
		public void Return(){}
	}

	class FillDC extends ImplAction{

		private int  hDc,color, resultVal;
		private DC dc;

		public FillDC(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new FillDC(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			hDc = AppMB.getInt();
			color = AppMB.getInt();
			if (hDc != 0) dc = (DC)mGdi_Action.mDcObjs.get(hDc & GDI.HANDLE_INDEX_MASK);
			else dc = null;
			AppMB.Reset();
			AppMB.putInt(1);
			return true;
		}
		/**
		 * Fills the whole bitmap, from 0,0 to its width and height, with one colour; unLockDc
		 * still runs if the lock failed.
		 */
		public int DoAction() {
			if(mGdi_Action.lockDc(dc))	dc.fillRect(0, 0, dc.mBmp.getWidth(), dc.mBmp.getHeight(), color);
			return (resultVal = (mGdi_Action.unLockDc(dc) ? 1 : 0));
		}
		public void Return(){}
	}

	class GetBitmap extends ImplAction {
		private Object obj;
		private int Handle;

		public GetBitmap(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
			obj = null;
		}
		public ImplAction clone() {
			return new GetBitmap(StrideThread, MustSyncCall);
		}
		/**
		 * Resolves a handle down to an Android Bitmap. A DC gives its bitmap, and a BitmapEx
		 * becomes its Bitmap through getBitmap with true; anything else passes through unchanged.
		 * The result, null included, is written to AppMB as an object with JavaPutString at
		 * position 0.
		 */
		public boolean Prepare() {
			AppMB.Reset();
			Handle = AppMB.getInt();
			obj = mGdi_Action.getObject(Handle);
			if (obj instanceof DC) obj = ((DC)obj).mBmp;
			if (obj instanceof BitmapEx) {
				obj = ((BitmapEx)obj).getBitmap(mGdi_Action, true);
			}

			AppMB.Reset();
			AppMB.JavaPutString(0, obj);
			return true;
		}
		public int DoAction() {
			return 1;
		}
		public void Return() {}
	}

	class CreateBitmap extends ImplAction {
		private int hDc, handle, width, height,resultVal;
		public CreateBitmap(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new CreateBitmap(StrideThread, MustSyncCall);
		}
		/**
		 * With a DC handle of 0 the bitmap starts as 0, otherwise as 0xff000000. The reply is
		 * width times height times 4, the byte count at four bytes per pixel; 100 by 50 gives
		 * 20000.
		 */
		public boolean Prepare() {
			AppMB.Reset();
			hDc = AppMB.getInt(); handle = AppMB.getInt(); width = AppMB.getInt(); height= AppMB.getInt();

			int bgColor = 0xff000000;
			if(hDc == 0)	bgColor = 0x0;
			MemBitmap bitmap = new MemBitmap(width, height, bgColor);
			Object o = mGdi_Action.setObject(handle, bitmap);
			if (o != null) {
				mHandler.post(new DelayReleaseObject(o));
			}

			AppMB.Reset();
			AppMB.putInt(width*height*4);
			return true;
		}
		public int DoAction() {
			return 1;
		}
		public void Return() {}
	}

	class ReleaseGDI extends ImplAction {
		public ReleaseGDI(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new ReleaseGDI(StrideThread, MustSyncCall);
		}
		/**
		 * Tears everything down on the caller's thread. All six object tables are cleared, the
		 * runtime service is dropped and the worker looper is told to quit; cleared objects do not
		 * go through DelayReleaseObject. Once the looper quits, actions and releases sent to
		 * mHandler are no longer processed, so this must come last. System.gc is requested at the
		 * end.
		 */
		public boolean Prepare() {
			mGdi_Action.mDefaultObjs.clear();
			mGdi_Action.mImgObjs.clear();
			mGdi_Action.mBmpsObjs.clear();
			mGdi_Action.mFontsObjs.clear();
			mGdi_Action.mRegionObjs.clear();
			mGdi_Action.mDcObjs.clear();

			mGdi_Action.mARS = null;
			mHandler.getLooper().quit();
			System.gc();
			return true;
		}
		public int DoAction() {
			return 1;
		}
		public void Return() {}

	}

	class ReleaseObject extends ImplAction {
		public ReleaseObject(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new ReleaseObject(StrideThread, MustSyncCall);
		}
		private int hObj;
		/**
		 * Clears the slot by storing null, and the previous object is released on the worker
		 * thread. No reply is written.
		 */
		public boolean Prepare() {
			AppMB.Reset();
			hObj = AppMB.getInt();

			Object o = mGdi_Action.setObject(hObj, null);
			if (o != null) {
				mHandler.post(new DelayReleaseObject(o));
			}
			return true;
		}
		public int DoAction() {
			return 1;
		}
		public void Return() {}
	}
	class ReleaseDC extends ImplAction {
		private int  hDc;
		private boolean isPrepare, bIsEndPaint;
		private DC dc;
		private AMWindow wnd;
		public ReleaseDC(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new ReleaseDC(StrideThread, MustSyncCall);
		}
		/**
		 * Reads the handle and an end-paint flag. Only window DCs go further: a missing DC or one
		 * with mWnd 0 returns false, so DoAction does not run and ActionDispatch returns 0. The
		 * window is looked up here, on the caller's thread.
		 */
		public boolean Prepare() {
			AppMB.Reset();
			hDc = AppMB.getInt();
			bIsEndPaint = AppMB.getInt() != 0;
			isPrepare = true;
			dc = (DC)mGdi_Action.getObject(hDc);
			if (dc != null && dc.mWnd !=0) {
				wnd = mGdi_Action.mARS.GetWindow(dc.mWnd);
				return true;
			}else
				return false;
		}
		public int DoAction() {
			if (dc != null && dc.mWnd != 0)
			{
				// prepareToCanvas receives mScreenDensity / mDensity, the reverse of CreateDC's
				// scale. When it succeeds and the window has a view, the view is painted with the
				// DC, and a NullPointerException from PaintView is printed and swallowed.
				// Otherwise the DC is recycled with true. DoAction returns 1 either way.
				if (wnd != null && wnd.view != null && dc.prepareToCanvas(bIsEndPaint, mGdi_Action.mScreenDensity/mGdi_Action.mDensity))
				{
					try {
						wnd.view.PaintView(dc);
					}catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
				else
					dc.recycle(true);
			}
			return 1;
		}
		public void Return() {}
	}

	class CreateDC extends ImplAction {
		public CreateDC(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		private int  hWnd, hDc, hBitmap, hWndRgn,hbrBkStyle, hbrBkHatchStyle,hbrBkColor, resultVal;
		/**
		 * Reads seven ints: the window, the new DC handle, the bitmap, the window region, the
		 * background brush style, hatch style and colour. A window DC gets a fresh bitmap sized
		 * from the window by mDensity / mScreenDensity, rounded half up: 721 wide at densities 2
		 * and 3 gives 480.67 + 0.5, truncated to 481. A zero size only logs. An unknown window, or
		 * neither window nor bitmap, throws.
		 */
		public boolean Prepare() {
			AppMB.Reset();
			hWnd = AppMB.getInt(); hDc = AppMB.getInt(); hBitmap = AppMB.getInt();
			hWndRgn = AppMB.getInt(); hbrBkStyle = AppMB.getInt();
			hbrBkHatchStyle = AppMB.getInt(); hbrBkColor = AppMB.getInt();
			MemBitmap mb = null;
			if (hWnd != 0) {
				AMWindow wnd = mGdi_Action.mARS.GetWindow(hWnd);
				if(wnd == null) throw new RuntimeException("invalid Window:"+mGdi_Action.i2h(hWnd));
				int w = (int) ((wnd.width*mGdi_Action.mDensity/mGdi_Action.mScreenDensity)+0.5f);
				int h = (int) ((wnd.height*mGdi_Action.mDensity/mGdi_Action.mScreenDensity)+0.5f);
				if (w > 0 && h > 0) {
					mb = new MemBitmap(w, h, 0);
				}else {
					Log.e(GDI.Tag, "GdiActionProvider::CreateDC->Window:"+mGdi_Action.i2h(hWnd)+": "+wnd.toString()+"  old size: "+mGdi_Action.i2a(w)
							+" x "+mGdi_Action.i2a(h)+" calced size: "+mGdi_Action.i2a(wnd.width)+" x "+mGdi_Action.i2a(wnd.height));
					mb = null;
				}
			}
			else if (hBitmap != 0)
			{
				// A bitmap DC draws into the stored MemBitmap itself; an unknown handle only logs
				// and leaves no DC.
				mb = (MemBitmap)mGdi_Action.getObject(hBitmap);
				if(mb==null) Log.e(GDI.Tag, "invalid MemBitmap: "+mGdi_Action.i2h(hBitmap));
			}
			else
			{
				throw new RuntimeException("CreateDc: invalid parameter!");
			}
			// With no bitmap, null is stored, which clears hDc and releases its old DC; the reply
			// is 1 only when a DC was made. The window region is set only for a nonzero handle,
			// and the background brush only for a style of 0 or more.
			DC dc = null;
			if (mb != null)
			{
				dc = new DC(mGdi_Action, mb, hWnd, mGdi_Action.mLineDensity);
				if (hWndRgn != 0)	dc.mWndRgn = (RegionEx)mGdi_Action.getObject(hWndRgn);
				if (hbrBkStyle > -1)	dc.mWndBkBrush = dc.new Brush(hbrBkColor, hbrBkStyle, hbrBkHatchStyle, true);
			}
			Object o = mGdi_Action.setObject(hDc, dc);
			if (o != null) {
				mHandler.post(new DelayReleaseObject(o));
			}
			resultVal = dc != null ? 1 : 0;
			AppMB.Reset();
			AppMB.putInt(resultVal);
			return true;
		}
		public ImplAction clone() {
			return new CreateDC(StrideThread, MustSyncCall);
		}
		public int DoAction() {
			return 1;
		}
		public void Return() {}
	}

	class CloneObject extends ImplAction {
		private int hSrc, hDst,resultVal;
		public CloneObject(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new CloneObject(StrideThread, MustSyncCall);
		}
		/**
		 * Clones a region or a typeface from hSrc into hDst; if either handle is 0, nothing
		 * happens and the reply is 0. An empty source slot stores null at hDst, clearing it, and
		 * still replies 1. Other object types throw. The font copy is Typeface.create with the
		 * source's own style.
		 */
		public boolean Prepare() {
			AppMB.Reset();
			hDst = AppMB.getInt();  hSrc = AppMB.getInt();
			resultVal = 0;

			if (hDst != 0 && hSrc != 0)	{
				// the top four bits of a handle select the object table
				int objType = hSrc >>> GDI.HANDLE_TYPE_RSHIFT;
				Object o = ((Vector)mGdi_Action.mObjs[objType]).get(hSrc & GDI.HANDLE_INDEX_MASK);
				Object m = null;
				if (o != null )
				{
					switch (objType) {
					case GDI.EN_AMP_GDI_OBJECT_TYPE_REGION: m = new RegionEx((RegionEx)o); break;
					case GDI.EN_AMP_GDI_OBJECT_TYPE_FONT: m = Typeface.create((Typeface)o, ((Typeface)o).getStyle()); break;
					default: throw new RuntimeException("invalid CloneObject type: "+mGdi_Action.i2a(objType));
					}
				}
				o = mGdi_Action.setObject(hDst, m);
				if (o != null) {
					mHandler.post(new DelayReleaseObject(o));
				}
				resultVal = 1;
			}
			AppMB.Reset();
			AppMB.putInt(resultVal);
			return true;
		}
		public int DoAction() {
			return 1;
		}
		public void Return() {}
	}

	class CreateFont extends ImplAction {
		private int handle;
		private String familyName;
		private boolean	bBold, bItalic;

		public CreateFont(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}

		public ImplAction clone() {
			return new CreateFont(StrideThread, MustSyncCall);
		}

		/**
		 * Style bits combine, so bold and italic together give Typeface.BOLD | Typeface.ITALIC.
		 * The family name is read after the two flags, and no reply is written.
		 */
		public boolean Prepare() {
			AppMB.Reset();
			handle = AppMB.getInt();
			bBold = AppMB.getInt() != 0;
			bItalic = AppMB.getInt() != 0;
			familyName = AppMB.getString();
			int style = 0;
			if (bBold)  style |= Typeface.BOLD;
			if (bItalic)style |= Typeface.ITALIC;
			Typeface tf = Typeface.create(familyName, style);
			Object o = mGdi_Action.setObject(handle, tf);
			if (o != null) {
				mHandler.post(new DelayReleaseObject(o));
			}

			return true;
		}

		public int DoAction() {
			return 1;
		}
		public void Return() {}
	}

	class SetDcFont extends ImplAction {
		private int hfont, hDc,nEscapement,resultVal;
		private boolean	bUnderLine, bStikeOut;
		private Typeface tf;
		private float iFontSize;
		private DC dc;

		public SetDcFont(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new SetDcFont(StrideThread, MustSyncCall);
		}
		/**
		 * Prepare writes the font settings into the DC's saved fields at once, on the caller's
		 * thread. CalcAndDrawText, GetTextExtentPoint32 and GetTextMetrics read those fields, so
		 * measurements follow this call even while its DoAction is queued. The DC paint itself
		 * changes only in DoAction, through applyFont.
		 */
		public boolean Prepare() {
			AppMB.Reset();
			hDc = AppMB.getInt();
			hfont = AppMB.getInt();
			bUnderLine = AppMB.getInt() != 0;
			bStikeOut =AppMB.getInt() != 0;
			iFontSize = AppMB.getFloat();
			nEscapement = AppMB.getInt();

			dc = (DC)mGdi_Action.getObject(hDc);

			if(dc==null)
			{
				AppMB.Reset();
				AppMB.putInt(0);
				return false;
			}

			tf = (Typeface)mGdi_Action.getObject(hfont);
			dc.tfSaved = tf;
			dc.isUnderlineTextSaved = bUnderLine;
			dc.isStrikeThruTextSaved = bStikeOut;
			dc.fTextSizeSaved = iFontSize;
			dc.mFontEscapementSaved = nEscapement;
			AppMB.Reset();
			AppMB.putInt(1);
			return true;
		}
		/**
		 * Returns 1 only when the font handle held a typeface; applyFont is still called with tf
		 * when it is null.
		 */
		public int DoAction() {
			if (dc != null) {
				dc.applyFont(tf,  bUnderLine,  bStikeOut, iFontSize, nEscapement);
				return (resultVal = (tf != null? 1 : 0));
			}
			return (resultVal = 0);
		}
		public void Return() {}
	}

	class SetDcBitmap extends ImplAction {
		private int hDc, hBitmap,resultVal;
		private DC dc;
		private MemBitmap b;
		public SetDcBitmap(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new SetDcBitmap(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			hDc = AppMB.getInt();
			hBitmap = AppMB.getInt();
			dc = (DC)mGdi_Action.getObject(hDc);
			b = (MemBitmap)mGdi_Action.getObject(hBitmap);
			AppMB.Reset();
			AppMB.putInt(1);
			return true;
		}
		/**
		 * Replaces the DC's bitmap and calls innerRestore(false). Both the DC and the MemBitmap
		 * must exist; otherwise the result is 0 and nothing changes.
		 */
		public int DoAction() {
			if (dc != null) {
				if(b!=null) {
					dc.mBmp = b;
					dc.innerRestore(false);
					return (resultVal = 1);
				}
			}
			return (resultVal = 0);
		}
		public void Return() {}
	}

	class SetDcRgn extends ImplAction {
		private boolean bNeedClip;
		private int hDc, hRgn, resultVal;
		private DC dc;
		private RegionEx r;
		public SetDcRgn(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new SetDcRgn(StrideThread, MustSyncCall);
		}
		/**
		 * mHRgnTmp is updated here at once, while the clip itself is set in DoAction, so PtVisible
		 * sees the new region before the clip is applied. A region handle of 0 or an unknown one
		 * leaves mClipRgn null, and DoAction then returns SIMPLEREGION.
		 */
		public boolean Prepare() {
			AppMB.Reset();
			hDc = AppMB.getInt();
			hRgn = AppMB.getInt();
			dc = (DC)mGdi_Action.getObject(hDc);
			r = (RegionEx)mGdi_Action.getObject(hRgn);
			if (dc != null) dc.mHRgnTmp = hRgn;
			AppMB.Reset();
			AppMB.putInt(1);
			return true;
		}
		public int DoAction() {
			if (dc != null) {
				dc.mClipRgn = r;
				dc.clip(true);
				if (r != null) return (resultVal = r.getType());
				else return (resultVal = RegionEx.SIMPLEREGION);
			}
			Log.i("GdiActionProvider", "SetDcRgn-DoAction--,dc=null,dc=null,dc=null,dc=null,dc=null--curTime"+ String.format("[%d]",System.currentTimeMillis()));
			return (resultVal = 0);
		}
		public void Return() {
			AppMB.Reset();
			AppMB.putInt(resultVal);
		}
	}

	class SetDcPen extends ImplAction {
		private int hDc, Color,style,resultVal;
		private DC dc;
		private float width;
		public SetDcPen(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new SetDcPen(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			hDc = AppMB.getInt();
			Color = AppMB.getInt();
			style = AppMB.getInt();
			width = AppMB.getFloat();
			dc = (DC)mGdi_Action.getObject(hDc);
			AppMB.Reset();
			AppMB.putInt(1);

			return true;
		}
		/**
		 * Updates the DC's pen in place, or creates one when the DC has none yet. That pen object
		 * is what the drawing actions use through mPen.apply.
		 */
		public int DoAction() {
			if (dc != null) {
				if (dc.mPen != null)
				{
					dc.mPen.update(Color, style, width);
				}
				else
				{
					dc.mPen = dc.new Pen(Color, style, width);
				}

				return (resultVal = 1);
			}
			return (resultVal = 0);
		}
		public void Return() {}
	}

	class SetDcBrush extends ImplAction {
		private int hDc, Color,style,hatchstyle, resultVal;
		private DC dc;
		public SetDcBrush(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new SetDcBrush(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			hDc = AppMB.getInt();
			Color = AppMB.getInt();
			style = AppMB.getInt();
			hatchstyle = AppMB.getInt();
			dc = (DC)mGdi_Action.getObject(hDc);
			AppMB.Reset();
			AppMB.putInt(1);
			return true;
		}
		/**
		 * Updates the DC's brush in place, or creates one with false as the last argument when the
		 * DC has none. The drawing actions use it through mBrush.apply.
		 */
		public int DoAction() {
			if (dc != null) {
				if (dc.mBrush != null)
				{
					dc.mBrush.update(Color, style, hatchstyle, false);
				}
				else
				{
					dc.mBrush = dc.new Brush(Color, style, hatchstyle, false);
				}
				return (resultVal = 1);
			}
			return (resultVal = 0);
		}
		public void Return() {}
	}

	class SetDcParameter extends ImplAction {
		private int hDc, bkColor, textColor, bkMode, alignMode, polyfillMode, resultVal;
		private DC dc;
		public SetDcParameter(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new SetDcParameter(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			hDc = AppMB.getInt();
			bkColor = AppMB.getInt();
			textColor = AppMB.getInt();
			bkMode = AppMB.getInt();
			alignMode = AppMB.getInt();
			polyfillMode = AppMB.getInt();

			dc = (DC)mGdi_Action.getObject(hDc);
			AppMB.Reset();
			AppMB.putInt(1);
			return true;
		}
		/**
		 * Stores five values on the DC. mTextAlign is the field TextOut tests for its alignment
		 * flags.
		 */
		public int DoAction() {
			if (dc != null) {
				dc.mBkColor = bkColor;
				dc.mTextColor = textColor;
				dc.mBkMode = bkMode;
				dc.mTextAlign = alignMode;
				dc.mPolyfillMode = polyfillMode;
				return (resultVal = 1);
			}
			return (resultVal = 0);
		}
		public void Return() {}
	}

	class SyncWait extends ImplAction {
		public SyncWait(boolean strideThread, boolean mustSyncCall) {
			super(strideThread,mustSyncCall);
		}

		public ImplAction clone() {
			return new SyncWait(StrideThread,MustSyncCall);
		}

		/**
		 * Has no work of its own. Both flags are true, so from a thread other than the main one
		 * ActionDispatch hands this instance to SendActionToThread uncloned, and the caller's
		 * result comes from that call.
		 */
		public boolean Prepare() {
			return true;
		}

		public int DoAction() {
			return 1;
		}

		public void Return() {
			AppMB.Reset();
			AppMB.putInt(1);
		}
	}
}
