/*
 * Holds numeric constants named after Win32 window, message, show, style, z-order, edit,
 * message-box, mouse and key codes, plus program message numbers built as offsets from two base
 * values, and activity request codes. The class has no methods or state, and every member is a
 * compile-time constant, so readers get the values inlined and must be recompiled when a value
 * changes. Style masks are long, and single-bit flags combine with | and are tested with &. Show,
 * message and result codes are int values compared for equality.
 */
package com.jaltatra.mobile.amp.define;

public class WindowsMacroDef {

    public static final int MAINWINDOW_ID = 255;
    /**
     * As an int literal 0x80000000 is Integer.MIN_VALUE (-2147483648), and widening it to long
     * keeps it negative, unlike WS_POPUP below.
     */
    public static final int CW_USEDEFAULT = 0x80000000;

    //ShowWindow(uCmdShow)
    public static final int SW_HIDE             = 0;
    public static final int SW_NORMAL           = 1;
    /**
     * Some show codes share values: SW_NORMAL and SW_SHOWNORMAL are both 1, SW_MAXIMIZE and
     * SW_SHOWMAXIMIZED are both 3, and SW_FORCEMINIMIZE and SW_MAX are both 11. Only one name of
     * each pair can be a case label in one switch.
     */
    public static final int SW_SHOWNORMAL       = 1;
    public static final int SW_SHOW             = 5;
    public static final int SW_SHOWMINIMIZED    = 2;   
    public static final int SW_MINIMIZE         = 6;
    public static final int SW_SHOWNOACTIVATE   = 4;            
    public static final int SW_SHOWNA           = 8;
    public static final int SW_SHOWMINNOACTIVE = 7;
    public static final int SW_SHOWDEFAULT      = 10;
    public static final int SW_MAXIMIZE         = 3;
    public static final int SW_SHOWMAXIMIZED    = 3;
    public static final int SW_RESTORE          = 9;
    public static final int SW_FORCEMINIMIZE    = 11;    
    public static final int SW_MAX              = 11;
    
    //DefWindowProc(uMsg)
    public static final int WM_USER = 0x0400;   
    
    /**
     * Standard message numbers, all below WM_USER (0x0400), the point from which Win32 leaves
     * numbers free for private messages.
     */
    public static final int WM_PAINT = 0x0F;
    public static final int WM_QUIT = 0x12;
    public static final int WM_SETCURSOR = 0x20;
    public static final int WM_COMMAND = 0x0111;
    public static final int WM_MOUSEMOVE = 0x200;
    public static final int WM_LBUTTONDOWN = 0x201;
    public static final int WM_LBUTTONUP = 0x202;
    public static final int WM_LBUTTONDBLCLK = 0x203;
    public static final int WM_KEYDOWN = 0x100;
    public static final int WM_KEYUP = 0x101;
    public static final int WM_CHAR = 0x102;
    public static final int WM_TIMER = 0x113;
    public static final int EN_CHANGE = 0x300;
    /**
     * 0x10300 is 66304, so EON_WM_MOB_MAPLOADSUCCESS at offset 7 is 66311. Every value built on
     * this base lies above 0xFFFF and above every other message number in this class.
     */
    public static final int WM_EONMOB_BASE = 0x10300;
    public static final long WS_OVERLAPPED = 0x00000000;
    /**
     * The L suffix keeps this at +2147483648. As an int literal it would sign-extend to
     * 0xFFFFFFFF80000000 and set all upper 32 bits of a long style.
     */
    public static final long WS_POPUP = 0x80000000L;
    public static final long WS_CHILD = 0x40000000;
    public static final long WS_MINIMIZE = 0x20000000;
    public static final long WS_VISIBLE = 0x10000000;
    public static final long WS_DISABLED = 0x08000000;
    public static final long WS_CLIPSIBLINGS = 0x04000000;
    public static final long WS_CLIPCHILDREN = 0x02000000;
    public static final long WS_MAXIMIZE = 0x01000000;
    /**
     * WS_CAPTION is WS_BORDER | WS_DLGFRAME (0x800000 | 0x400000), so check a caption with (style
     * & WS_CAPTION) == WS_CAPTION; a nonzero result alone also matches either single bit.
     */
    public static final long WS_CAPTION = 0x00C00000;
    public static final long WS_BORDER = 0x00800000;
    public static final long WS_DLGFRAME = 0x00400000;
    public static final long WS_VSCROLL = 0x00200000;
    public static final long WS_HSCROLL = 0x00100000;
    public static final long WS_SYSMENU = 0x00080000;
    public static final long WS_THICKFRAME = 0x00040000;
    public static final long WS_GROUP = 0x00020000;
    public static final long WS_TABSTOP = 0x00010000;

    /**
     * These reuse the bits of WS_GROUP and WS_TABSTOP (0x20000 and 0x10000), so the bits alone
     * cannot tell the pairs apart.
     */
    public static final long WS_MINIMIZEBOX = 0x00020000L;
    public static final long WS_MAXIMIZEBOX = 0x00010000L;
    public static final long WS_TILED = WS_OVERLAPPED;
    public static final long WS_ICONIC = WS_MINIMIZE;
    public static final long WS_SIZEBOX = WS_THICKFRAME;
    public static final long WS_USEROBJECT = 0x00008800L;
    
    
    public static final long WS_EX_APPWINDOW = 0x00040000L;

    public static final long WS_EX_DLGMODALFRAME	= 0x00000001L;
    public static final long WS_EX_NOPARENTNOTIFY	= 0x00000004L;
    public static final long WS_EX_TOPMOST			= 0x00000008L;
    public static final long WS_EX_ACCEPTFILES		= 0x00000010L;
    public static final long WS_EX_TRANSPARENT		= 0x00000020L;
    public static final long WS_EX_MDICHILD			= 0x00000040L;
    public static final long WS_EX_TOOLWINDOW		= 0x00000080L;
    public static final long WS_EX_WINDOWEDGE		= 0x00000100L;
    public static final long WS_EX_CLIENTEDGE		= 0x00000200L;
    public static final long WS_EX_CONTEXTHELP		= 0x00000400L;

    /**
     * WS_EX_LEFT, WS_EX_LTRREADING and WS_EX_RIGHTSCROLLBAR are 0: OR-ing them changes nothing and
     * (style & WS_EX_LEFT) is always 0, so test for the absence of the nonzero partner flag
     * instead.
     */
    public static final long WS_EX_RIGHT			= 0x00001000;
    public static final long WS_EX_LEFT				= 0x00000000;
    public static final long WS_EX_RTLREADING		= 0x00002000;
    public static final long WS_EX_LTRREADING		= 0x00000000;
    public static final long WS_EX_LEFTSCROLLBAR	= 0x00004000;
    public static final long WS_EX_RIGHTSCROLLBAR	= 0x00000000;

    public static final long WS_EX_CONTROLPARENT	= 0x00010000L;
    public static final long WS_EX_STATICEDGE		= 0x00020000L;
    /**
     * WS_EX_OVERLAPPEDWINDOW is 0x100 | 0x200 = 0x300, and WS_EX_PALETTEWINDOW is 0x100 | 0x80 |
     * 0x8 = 0x188.
     */
    public static final long WS_EX_OVERLAPPEDWINDOW	= (WS_EX_WINDOWEDGE | WS_EX_CLIENTEDGE);
    public static final long WS_EX_PALETTEWINDOW    = (WS_EX_WINDOWEDGE | WS_EX_TOOLWINDOW | WS_EX_TOPMOST);
    public static final long EON_WS_EX_MOBTITLEBARWINDOW	= 0x20000000;

    public static final int EON_WS_RESIZE_END				= 0x01;
    public static final int EON_WS_RESIZE_CANCEL			= 0x02;


    public static final int EON_WM_MOB_MAPLOADSUCCESS	= (WM_EONMOB_BASE + 7);
    public static final int EON_WM_MOB_MAPLOADFAIL		= (WM_EONMOB_BASE + 8);
    public static final int EON_WM_MOB_MAPLOADSTART		= (WM_EONMOB_BASE + 9);
    public static final int EON_WM_MOB_MAPERROR			= (WM_EONMOB_BASE + 10);
    public static final int EON_WM_MOB_MAPANNOTATIONSEL	= (WM_EONMOB_BASE + 11);
    public static final int EON_WM_MOB_MAPREGIONCHANGE	= (WM_EONMOB_BASE + 12);

    /**
     * 1280 is 0x500 (WM_USER + 256), so EONM_DRAGENTER is 1328. EONM_DRAGDROP (+51) is declared
     * after EONM_DRAGLEAVE (+50), and declaration order has no effect on the values.
     */
    public static final int EONM_BASE					= 1280;
    public static final int EONM_DRAGENTER				= (EONM_BASE+48);
    public static final int EONM_DRAGWITHIN				= (EONM_BASE+49);
    public static final int EONM_DRAGDROP				= (EONM_BASE+51);
    public static final int EONM_DRAGLEAVE				= (EONM_BASE+50);
    public static final int EONM_SCREEN_ORIENTATION		= (EONM_BASE+53);
	public static final int EONM_BACKBUTTON_CLICKED		= (EONM_BASE+54);
	public static final int EONM_SCREEN_SIZE_CHANGED = (EONM_BASE+55);
	
    
    public static final int    GW_HWNDFIRST           = 0;        
    public static final int    GW_HWNDLAST            = 1;
    public static final int    GW_HWNDNEXT            = 2;
    public static final int    GW_HWNDPREV            = 3;
    public static final int    GW_OWNER               = 4;
    public static final int    GW_CHILD               = 5;
    public static final int    GW_ENABLEDPOPUP        = 6;   
    public static final int    GW_MAX                 = 5;
    
	
	/**
	 * Each SWP_ flag is a distinct single bit, so SWP_NOSIZE | SWP_NOMOVE | SWP_NOZORDER is
	 * 0x0007.
	 */
	public static final int  SWP_NOSIZE          = 0x0001;
	public static final int  SWP_NOMOVE          = 0x0002;
	public static final int  SWP_NOZORDER        = 0x0004;
	public static final int  SWP_NOREDRAW        = 0x0008;
	public static final int  SWP_NOACTIVATE      = 0x0010;
	public static final int  SWP_FRAMECHANGED    = 0x0020;   // The frame changed: send WM_NCCALCSIZE
	public static final int  SWP_SHOWWINDOW      = 0x0040;
	public static final int  SWP_HIDEWINDOW      = 0x0080;
	public static final int  SWP_NOCOPYBITS      = 0x0100;
	public static final int  SWP_NOOWNERZORDER   = 0x0200;   // Don't do owner Z ordering
	public static final int  SWP_NOSENDCHANGING  = 0x0400;   // Don't send WM_WINDOWPOSCHANGING
	
	/**
	 * ES_LEFT is 0, so left alignment shows only as neither ES_CENTER nor ES_RIGHT being set.
	 */
	public static final long  ES_LEFT		= 0x0000L;
	public static final long  ES_CENTER		= 0x0001L;
	public static final long  ES_RIGHT		= 0x0002L;
	public static final long  ES_MULTILINE	= 0x0004L;
	public static final long  ES_UPPERCASE	= 0x0008L;
	public static final long  ES_LOWERCASE	= 0x0010L;
	public static final long  ES_PASSWORD	= 0x0020L;
	public static final long  ES_AUTOVSCROLL	= 0x0040L;
	public static final long  ES_AUTOHSCROLL	= 0x0080L;
	public static final long  ES_NOHIDESEL      = 0x0100L;
	public static final long  ES_EDITMASK		= 0x0200L;
	public static final long  ES_OEMCONVERT		= 0x0400L;
	public static final long  ES_READONLY		= 0x0800L;
	public static final long  ES_WANTRETURN		= 0x1000L;
	public static final long  ES_NUMBER		= 0x2000L;
	public static final long  ES_VERTIVACAL		= 0x8000L;
	public static final long  ES_DWCOLSTYLE		= 0x4000L;
    
    
    //MessageBox
    public static final int  MB_OK = 0x00000000;
    /**
     * MB_ values are codes, not bits: MB_OKCANCEL | MB_ABORTRETRYIGNORE gives 3, which is
     * MB_YESNOCANCEL.
     */
    public static final int  MB_OKCANCEL = 0x00000001;
    public static final int  MB_ABORTRETRYIGNORE = 0x00000002;
    public static final int  MB_YESNOCANCEL = 0x00000003;
    public static final int  MB_YESNO = 0x00000004;
    public static final int  MB_RETRYCANCEL = 0x00000005;
    //ID
    public static final int    IDOK      = 1;
    /**
     * ID results overlap MB_ values numerically (IDOK and MB_OKCANCEL are both 1), so compare a
     * result only against ID constants.
     */
    public static final int    IDCANCEL  = 2;
    public static final int    IDABORT   = 3;
    public static final int    IDRETRY   = 4;
    public static final int    IDIGNORE  = 5;
    public static final int    IDYES     = 6;
    public static final int    IDNO      = 7;
    
    /**
     * Each WM_EONMOB_BASE offset used in this class (7 to 15, 19, 22 to 25, 32 to 34) appears
     * once, so these messages stay distinct.
     */
    public static final int WM_EONMOB_RESIZING = (WM_EONMOB_BASE+13);
    public static final int WM_EONMOB_RESIZED = (WM_EONMOB_BASE+14);
    public static final int WM_EONMOB_WILLRESIZE = (WM_EONMOB_BASE+15);
    
    public static final int WM_EONMOB_GPS_LOCATION = (WM_EONMOB_BASE+19);
    public static final int WM_EONMOB_NFC_TAGFOUND = (WM_EONMOB_BASE+22);
    
    public static final int WM_EONMOB_WEBVIEW_STARTLOAD = WM_EONMOB_BASE + 23;
    public static final int WM_EONMOB_WEBVIEW_ENDLOAD = WM_EONMOB_BASE + 24;
    public static final int WM_EONMOB_WEBVIEW_LOADFAILED = WM_EONMOB_BASE + 25;
    public static final int WM_EONMOB_WEBVIEW_JSCALLBACKAPPEON = WM_EONMOB_BASE + 32;
    public static final int WM_EONMOB_WEBVIEW_APPEONEVENT = WM_EONMOB_BASE + 34;
    public static final int WM_EONMOB_PAYMENT_EVENT = WM_EONMOB_BASE + 33;

	public static final int REQUEST_CODE_GPS_SETTING	= 1024;
	public static final int REQUEST_CODE_IMAGE_CAPTURE	= 1025;
	public static final int REQUEST_CODE_VIDEO_CAPTURE	= 1026;
	public static final int REQUEST_CODE_GET_CONTENT	= 1027;
	public static final int REQUEST_CODE_MEDIA_PLAY		= 1028;
	public static final int REQUEST_CODE_SEND_MAIL		= 1031;
	
    /**
     * MK_ values are single bits: left button held with Shift is 0x0001 | 0x0004 = 0x0005.
     */
    public static final int MK_LBUTTON = 0x0001;
    public static final int MK_RBUTTON = 0x0002;
    public static final int MK_SHIFT = 0x0004;
    public static final int MK_CONTROL = 0x0008;
    public static final int MK_MBUTTON = 0x0010;

    public static final int VK_BACK = 8;
    public static final int VK_ENTER = 13;
    public static final int VK_CLEAR = 12;
}
