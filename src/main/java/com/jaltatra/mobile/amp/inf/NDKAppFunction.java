/*
 * JNI declarations for the native runtime; every method is static native. The native library must
 * be loaded before the first call, or an UnsatisfiedLinkError is thrown. The runtime package
 * starts applications with AppMain, keys worker threads by JavaGetCurrentThreadId, and fetches
 * dialog text with JavaGetResourceStr.
 */
package com.jaltatra.mobile.amp.inf;

public class NDKAppFunction
{
    /**
     * Returns the native id of the calling thread. It is used as the worker key in MobServiceApp
     * and as AMWindow.ThreadID.
     */
    public static native long JavaGetCurrentThreadId();

    public static native void SetSchemeParam( String str, String sValue);
    /**
     * Called on the app's worker thread; the cleanup there runs only after this returns.
     */
    public static native int AppMain(String szUrl, long communicateid, RuntimeService service);
    public static native int AmpMain(AWSService awsService, RuntimeService service, int expireation, long expid,Object assetMgr,String OEApp,String signature);


    public static native int JavaSwitchFocusToWnd(long pbThreadId, int hWnd);
    public static native boolean Is32BitAWS(int version);
    public static native int  JavaIsFocusWnd( long pbThreadId, int hWnd );
    public static native int  JavaNotifyTopFocusWnd(long pbThreadId, int hWnd);
    public static native int JavaInputCheck( long pbThreadId, String strValue, int lKeyFlag, int lKeyCode, int lScanCode, char nRepeatCount, char cShiftControl );
    
    public static native int  JavaPostJSMessage(long pbThreadId, int hWnd, String jsonData);
    public static native int  JavaSendMessage(int msgcommid, int wParam, int lParam, int msgType);
    public static native int  JavaPostGpsMessage(long pbThreadId, int hWnd, int lGpsHandle, double [] gpsData);
    public static native int  JavaPostDragMessage(long pbThreadId, int msgType, int action, int posX, long posY);
 
    public static native int  JavaCallPBEventForCordovaPlugin(long pbThreadId, int operator, String module, String json);	
    public static native int JavaPostThreadMessageEx(long pbThreadId, int hWnd, int msg, int wParam, long lParam, int x, int y, String strMsg);
    public static native int  JavaPostThreadMessage( long pbThreadId, int hWnd, int msg, int wParam, long lParam, int x, int y );
    public static native String  JavaGetResourceStr(int id);

}
