/*
 * Intercepts JavaScript prompt dialogs to carry a message channel between Cordova plugins and the
 * PB side. The prompt text names the command and, for data commands, the field lengths, while the
 * default value carries the payload. A poll pops one queued message from the shared
 * ExposedJsApiForCordovaPlugin; event and return commands are sliced by the given lengths and
 * forwarded to it. Any prompt that is not handled falls through to the Cordova base client.
 */
package com.jaltatra.mobile.amp;

import android.webkit.JsPromptResult;
import android.webkit.WebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebViewEngine;

/** *
 *此webclient用做处理cordova的插件通过prompt对话框发来的指令
 *1 "Jaltatra$CordovaPlugin$:<msg" 做为prompt对话框的参数1、"<" 做为参数2时，取出一条待发消息，通过JsPromptResult.confirm传回web端
 *2 "Jaltatra$CordovaPlugin$:num.num.num.num" 做为参数1时，参数2按各段长度拆分后回调事件
 *3 "Jaltatra$EXECJSWITHRETURN$:num.num.num" 做为参数1时，参数2按各段长度拆分后传递JS调PB的返回消息
 *其它情况交给父方法处理
 */
class JaltatraWebChromClient extends SystemWebChromeClient {
	
	private JaltatraActivity Activity = null;
	private ExposedJsApiForCordovaPlugin JSApi = null;
	
	private Pattern pattern1 = null;
	private Pattern pattern2 = null;

	public JaltatraWebChromClient(JaltatraActivity cordovaInterface) {
		super((SystemWebViewEngine)cordovaInterface.getCordovaWebViewEngine());
		
		// Groups capture the decimal lengths of msg, lTag, func and event name, in that order;
		// pattern2 has no event-name length.
		pattern1 = Pattern.compile("^Jaltatra\\$CordovaPlugin\\$:([0-9]+)\\.([0-9]+)\\.([0-9]+)\\.([0-9]+)$");
		pattern2 = Pattern.compile("^Jaltatra\\$EXECJSWITHRETURN\\$:([0-9]+)\\.([0-9]+)\\.([0-9]+)$");
		
		JSApi = cordovaInterface.getJaltatraJSApiObject();
		Activity = cordovaInterface;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) 
	{
		//对弹窗的message和defaultValue进行解析与回应，未处理则传递给父方法，进行处理

		Matcher m = null;
		
		//这里要判断defaultValue参数是否是包含指令参数的，还是一般要弹窗的
		if(defaultValue != null)
		{
			// A null message still reaches the base class below as an ordinary prompt.
			if(message == null)
			{
				//message为空时，视作要普通弹出的框
			}
			else
			{
				//获取请求web端消息函数
				if(message.compareTo("Jaltatra$CordovaPlugin$:<msg") == 0 && defaultValue.compareTo("<") == 0)
				{
					String rmsg = JSApi.PopMessage(); //取得要回应消息，并传回web端
					result.confirm(rmsg);
					return true;
				}
				
				//由web发送消息到java端
				m = pattern1.matcher(message);				
				if(m.find())	//判断指令格式
				{
					int msgLen,lTagLen,funcLen;
					
					msgLen 	= Integer.parseInt(m.group(1)); 
					lTagLen   = Integer.parseInt(m.group(2)); 
					funcLen   = Integer.parseInt(m.group(3)); 
					int EvtNameLen = Integer.parseInt(m.group(4));
										
					// A zero msg or func length skips this command and lets the prompt fall
					// through; an empty lTag is not rejected here.
					if(msgLen <= 0 || funcLen <= 0)	//长度参数检查
					{
						;
					}
					else
					{
						// Lengths 3.2.4 with defaultValue "abc1712.3click" give msg "abc", lTag
						// "17", func "12.3" and EvtName "click"; the event name is whatever
						// follows func, and lengths past the end throw
						// StringIndexOutOfBoundsException.
						String msg = defaultValue.substring(0,msgLen);
						String lTag = defaultValue.substring(msgLen, msgLen+lTagLen);
						String func = defaultValue.substring(msgLen+lTagLen,msgLen+lTagLen+funcLen);
						String EvtName = defaultValue.substring(msgLen+lTagLen+funcLen);
						String sRet = JSApi.CallbackEvent(func,EvtName,lTag,msg);
						result.confirm(sRet);
						return true;
					}
				}
				
				//EXECJSWITHRETURN，是执行js代码，返回PB函数的消息
				m = pattern2.matcher(message);				
				if(m.find())	//判断指令格式
				{
					int msgLen,lTagLen,funcLen;
					
					msgLen 	= Integer.parseInt(m.group(1)); 
					lTagLen   = Integer.parseInt(m.group(2)); 
					funcLen   = Integer.parseInt(m.group(3)); 
										
					// Here lTag, not func, must be non-empty; an empty func has no dot, so
					// CallFunctionWithRet returns false and the page still gets an empty confirm.
					if(msgLen <= 0 || lTagLen <=0)	//长度参数检查
					{
						;
					}
					else
					{
						String msg = defaultValue.substring(0,msgLen);
						String lTag = defaultValue.substring(msgLen, msgLen+lTagLen);
						String func = defaultValue.substring(msgLen+lTagLen,msgLen+lTagLen+funcLen);
						JSApi.CallFunctionWithRet(func,lTag,msg);
						result.confirm("");
						return true;
					}
				}
				
				//其它情况的message参数都会传递给父方法

			}
		}
	
		return super.onJsPrompt(view, url, message, defaultValue, result);
	}
}
