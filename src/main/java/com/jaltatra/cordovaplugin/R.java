package com.jaltatra.cordovaplugin;

/** 
 *生成CordovaPlugin插件jar时使用的替代R文件，提供资源id。<br/>
 */
public final class R {
	public static final class style {
		public static final int AppBaseTheme = 0x7f030000; 
		public static final int AppTheme = 0x7f030001; 
	}

	public static final class string{
		public static final int app_name = 0x7f020000;
	}

	public static final class drawable{
		public static final int ic_launcher = 0x7f010000;
	}
}
