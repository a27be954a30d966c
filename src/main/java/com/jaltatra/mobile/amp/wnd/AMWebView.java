/*
 * Wraps an Android WebView inside a ContainerView and forwards its page events to native code as
 * thread messages. Init must be called first: it builds the WebView, hooks prompts starting with
 * JaltatraEvent>, exposes a bridge object named eon_android to page scripts, and loads an empty
 * page. runJavaScript and WaitForJSReturn work as a pair through mJSLock and bJSReturned: the
 * first clears the flag and queues the script, and the second blocks until the page calls
 * getJSResult. Load state and the last error are kept in fields that the public accessors read.
 */
package com.jaltatra.mobile.amp.wnd;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaltatra.mobile.amp.define.WindowsMacroDef;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;
import com.jaltatra.mobile.amp.runtime.ContainerView;

public class AMWebView extends ContainerView {
	private WebView mWebView = null;
	private int iErrorCode = 0;                                   //网页错误码
	private String mStrError = "";                                //错误描述
	public String strJSResult = ""; //接收javascript 返回值
	public Object mJSLock = new Object();
	private boolean bJSReturned = false; // set by getJSResult, cleared by runJavaScript; under mJSLock
	private boolean bIsLoading = false;
	
	public AMWebView(Context context) {
		super(context);
	}	
	
	/**
	 * Blocks the caller until getJSResult sets bJSReturned; the loop guards against spurious
	 * wakeups. An interrupt ends the wait early and leaves strJSResult unchanged.
	 */
	public void WaitForJSReturn(){
		synchronized (mJSLock) {
			try {
				while (!bJSReturned)
					mJSLock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void Init(Context context) {
	    createWebView(context);
	}
	@SuppressWarnings({ "deprecation", "static-access" })
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void createWebView(Context context) {

        // Calling Init again replaces the previous WebView rather than stacking a second one.
        if(mWebView != null)
            removeView(mWebView);
		mWebView = new WebView(context);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setDisplayZoomControls(false);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		// 拦截prompt中以JaltatraEvent>开头的事件消息
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsPrompt(WebView view, String url,
					String message, String defaultValue, JsPromptResult result) {
                if(message != null && message.startsWith("JaltatraEvent>")){
                    // Drops the 14-character JaltatraEvent> prefix, so a prompt of
                    // JaltatraEvent>save posts save with length 4.
                    String strEventData = message.substring(14);
                    TrackMessage(WindowsMacroDef.WM_EONMOB_WEBVIEW_APPEONEVENT,strEventData.length(),strEventData);
                    /*
					* 通过result.confirm()方法,对定义在javascript中prompt()的值进行返回
					*/
                    result.confirm("");
                    // Returning true after confirm answers the prompt here, so no prompt dialog is
                    // shown.
                    return true;
				}

				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
		});

		// 创建javascipt实例，可直接被包含script的html文档访问
		class JsObject {
			/**
			 * 接收通过evaluateJavascript执行的脚本的结果值，并唤醒WaitForJSReturn中的等待
			 * @param strJSReturnVal javascript返回值
			 */
			@JavascriptInterface
			public void getJSResult(String strJSReturnVal) {
				synchronized (mJSLock) {
					strJSResult = strJSReturnVal;
					bJSReturned = true;
					mJSLock.notify();
				}
			}

			@JavascriptInterface
			public void callbackappeon(String value) {

				// Script callbacks go to native code addressed by the parent's hash code and the
				// thread id stored in this view's tag. Without a parent or a tag, the value is
				// dropped.
				ContainerView parent = (ContainerView) getParent();
				if(parent == null){
					return;
				}
				
				final Object ThreadID = getTag(ContainerView.Tag_ThreadID);
				if(ThreadID != null){
					NDKAppFunction.JavaPostJSMessage(Long.valueOf(String.valueOf(ThreadID)),
						parent.hashCode(), value);
				}
			}
		}

		// 注册javascipt实例  eon_android
		mWebView.addJavascriptInterface(new JsObject(), "eon_android");

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				bIsLoading = false;
				TrackMessage(WindowsMacroDef.WM_EONMOB_WEBVIEW_ENDLOAD ,0 ,0);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				bIsLoading = true;
				TrackMessage(WindowsMacroDef.WM_EONMOB_WEBVIEW_STARTLOAD,0,0);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				iErrorCode = errorCode;
				mStrError  = description;             //获取网页错误描述
				TrackMessage(WindowsMacroDef.WM_EONMOB_WEBVIEW_LOADFAILED, 0, 0);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation is loaded in this same WebView instead of being handed to
				// another app.
				view.loadUrl(url);
				return true;
			}

		});

		addView(mWebView);

		// Starts with a blank page, so the view has content before any URL is set.
		mWebView.loadData("", "text/html", null);

	}
	
	/**
	 * Posts a message to the native thread whose id is stored in this view's tag, targeting the
	 * parent by its hash code. Nothing is sent before Init, before the view has a parent, or when
	 * no thread tag is set. The tag must have a string form that parses as a long.
	 */
	public void TrackMessage(int iMsgID ,int iParam1,int iParam2){
		
		if(mWebView == null){
			return;
		}

		ContainerView parent = (ContainerView) getParent();
		if(parent == null){
			return;
		}


		final Object ThreadID = getTag(ContainerView.Tag_ThreadID);
		if(ThreadID != null){
			NDKAppFunction.JavaPostThreadMessage(Long.valueOf(String.valueOf(ThreadID)),
				parent.hashCode(), iMsgID, iParam1, iParam2, 0, 0);
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if(mWebView!=null){
			mWebView.getSettings().setSupportZoom(enabled);
			if (enabled) {//WebView不可用时，监听所有的TouchEvent,自己消耗掉
				mWebView.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});
			} else {
				// Consuming every touch while disabled keeps the WebView from receiving taps,
				// scrolls or pinches.
				mWebView.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
			}
		}
	}
	
	/**
	 * Uses the same routing as the int overload but carries a string payload through the extended
	 * post call, as the prompt hook does with its event data.
	 */
	public void TrackMessage(int iMsgID, int iParam1, String sUrl){
		
        if(mWebView == null){
            return;
        }

        ContainerView parent = (ContainerView) getParent();
        if(parent == null){
            return;
        }


        final Object ThreadID = getTag(ContainerView.Tag_ThreadID);
        if(ThreadID != null){
            NDKAppFunction.JavaPostThreadMessageEx(Long.valueOf(String.valueOf(ThreadID)),
                    parent.hashCode(), iMsgID, iParam1, 0L, 0, 0, sUrl);
        }

    }

	/**
	 * Makes the WebView fill this container from its own origin; laid out at l=10 and r=110, it
	 * gets width 100 at x 0.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mWebView.layout(0, 0, r - l, b - t);//修改时，要注意LayoutParams的宽、高类型：MATCH_PARENT不能改为WRAP_CONTENT
	}
	
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		// Mirrors the container's params onto the WebView, so Init must have run first.
		mWebView.setLayoutParams(params);
	}

    public void setUrl(String url){
        // URLs ending in pdf are shown through the Google Docs viewer page with wide viewport
        // turned off; setHelpUrl turns wide viewport back on.
        if(url.endsWith("pdf")){
            mWebView.getSettings().setUseWideViewPort(false);
            url = "http://docs.google.com/gview?embedded=true&url=" + url;
        }
        mWebView.loadUrl(url);
    }

    public void setHelpUrl(String url){
		mWebView.getSettings().setUseWideViewPort(true);
        mWebView.loadUrl(url);
    }

    public void stoploading(){
        mWebView.stopLoading();
    }

    public void reload(){
        mWebView.reload();
    }

    public void goback(){
        mWebView.goBack();
    }
	public void goforward(){
		mWebView.goForward();
	}

    public boolean cangoback(){
        return mWebView.canGoBack();
    }
	public boolean cangoforward(){
		return mWebView.canGoForward();
	}

    public String getLastError(){
        return mStrError;
    }

    public int getLastErrorCode(){
        return iErrorCode;
    }

    @SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES . KITKAT)
    public void runJavaScript(final String strScript) {
        // Wraps the script in eval and stores its value in the page global strResult. Double
        // quotes are escaped and an optional 11-character javascript: prefix is dropped, so a="b"
        // becomes a=\"b\" inside the eval string.
        final String strJSTran = "javascript:var strResult = eval(\""
								+ (strScript.startsWith("javascript:") ? strScript.substring(11).replace("\"", "\\\"") : 
								strScript.replace("\"", "\\\"")) + "\")";
        // The flag is cleared before any script runs, so WaitForJSReturn cannot return on an
        // earlier script's result.
        synchronized (mJSLock) {
            bJSReturned = false;
        }
        // The three scripts run in order. The first evaluates the script, the second sends
        // strResult to getJSResult through the eon_android bridge, and the third resets strResult
        // to an empty string. evaluateJavascript is used from API 19, and javascript: URLs before
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(strJSTran, null);
            mWebView.evaluateJavascript("javascript:eon_android.getJSResult(strResult)", null);
            mWebView.evaluateJavascript("javascript:strResult = \"\"", null);
        }
		else{
        	mWebView.loadUrl(strJSTran);
        	mWebView.loadUrl("javascript:eon_android.getJSResult(strResult)");
        	mWebView.loadUrl("javascript:strResult = \"\"");
		}
    }

    //加载手机上的本地文件，须指定路径
    public void loadLocalFile(String strFileName) {
        String strFileFullName = "file:///" + strFileName ;
        mWebView.loadUrl(strFileFullName);
    }

    //加载Html格式的字符串，注意加载时的编码格式，要与html文档上的一致，否则会出现中文乱码
    public void loadHtmlString(String strHtml) {
        mWebView.loadDataWithBaseURL("", strHtml, "text/html", "UTF-8", "");
    }

    public  void destroyWebView(){
    	mWebView.destroy();
    }

	public boolean isLoading() {
		return bIsLoading;
	}
}
