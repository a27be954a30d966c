/*
 * Integer codes naming drawing, region, bitmap, text and thread actions. The values run
 * consecutively from 0 to 63 with no gaps or repeats, so Act_End equals the count of action codes
 * before it and can size a table or bound a range check over them. A dispatcher elsewhere can read
 * these as plain ints.
 */
package com.jaltatra.mobile.amp.gdi;

/**
 * Holds only constants and is never instantiated by the code shown.
 */
public class ENU_Gdi_Action {

	public static final int Act_Release_GDI 	= 0;
	public static final int Act_Create_DC 		= 1;
	public static final int Act_ReleaseDC		= 2; 
	public static final int Act_ReleaseObject	= 3;
	public static final int Act_GetBitmap		= 4;
	public static final int Act_CreateBitmap	= 5;
	public static final int Act_CreateFont		= 6;
	public static final int Act_CloneObject		= 7;
	public static final int Act_SetDcFont		= 8;
	public static final int Act_SetDcBitmap		= 9;
	public static final int Act_SetDcBrush		= 10;
	public static final int Act_SetDcPen		= 11;
	public static final int Act_SetDcRgn		= 12;
	public static final int Act_SetDcParameter	= 13;
	public static final int Act_SetDcEdgeProp	= 14;
	public static final int Act_CreateEllipticRgn	= 15;
	public static final int Act_CreatePolygonRgn	= 16;
	public static final int Act_CreateRectRgn	= 17;
	public static final int Act_CreateRoundRectRgn	= 18;
	public static final int Act_CombineRgn	= 19;
	public static final int Act_DrawRgn	= 20;
	public static final int Act_GetRgnBox	= 21;
	public static final int Act_OffsetRgn	= 22;
	public static final int Act_PtInRegion	= 23;
	public static final int Act_RectInRegion	= 24;
	public static final int Act_PtVisible	= 25;
	public static final int Act_Rectangle	= 26;
	public static final int Act_FillRect	= 27;
	public static final int Act_FrameRect	= 28;
	public static final int Act_DrawFocusRect	= 29;
	public static final int Act_DrawEdge	= 30;
	public static final int Act_RoundRect	= 31;
	public static final int Act_AngleArc	= 32;
	public static final int Act_Arc			= 33;
	public static final int Act_Ellipse		= 34;
	public static final int Act_LineTo  	= 35;
	public static final int Act_MoveToEx	= 36;
	public static final int Act_Polygon 	= 37;
	public static final int Act_Polyline 	= 38;
	public static final int Act_GetPixel 	= 39;
	public static final int Act_StretchBlt	= 40;
	public static final int Act_GetTextMetrics	= 41;
	public static final int Act_GetTextExtentPoint32	= 42;
	public static final int Act_DrawText	= 43;
	public static final int Act_TextOut		= 44;
	public static final int Act_BindRunTimeService		= 45;
	public static final int Act_LoadImage	= 46;
	public static final int Act_SaveImage	= 47;
	public static final int Act_GetBitmapSize	= 48;
	public static final int Act_DrawImage	= 49;
	public static final int Act_EonRect			= 50;
	public static final int Act_EonEllipse			= 51;
	public static final int Act_DrawLabelString	= 52;
	public static final int Act_SetDragImage	= 53;
	public static final int Act_CreateTrackHintRgn = 54;
	public static final int Act_CreateHalfRoundRectRgn	= 55;
	public static final int Act_FillDC			= 56;
	public static final int Act_SetWindowEdgeProp		= 57;
	public static final int Act_CreateThread	= 58;
	public static final int Act_DelayReleaseImage	= 59;
	public static final int Act_CalcAndDrawText	= 60;
	public static final int Act_MoveToExASync	= 61;
	public static final int Act_SyncWait		= 62;
	/**
	 * A new action needs an unused value; adding one before Act_End means moving Act_End up so it
	 * stays the highest value and the count stays correct.
	 */
	public static final int Act_End		= 63;
}
