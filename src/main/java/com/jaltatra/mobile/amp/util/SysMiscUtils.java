/*
 * Collects date, time, number, language and screen values from Android and Java locale APIs and
 * hands them to native code. Init reads the system date format, registers the time-zone receiver
 * and runs AwsInit. It then passes paths, density and screen sizes to the native Init and returns
 * the screen diagonal in inches. LowLevelInit pushes locale strings one key at a time through
 * UpdateLocalInfoVal, and the UpdateArray helpers map consecutive array entries onto consecutive
 * keys. UnInit unregisters the receiver that Init registered, so it must come after Init.
 */
package com.jaltatra.mobile.amp.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Display;

import java.text.DateFormatSymbols;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class SysMiscUtils {
	
	/**
	 * Keys sent to the native UpdateLocalInfoVal. Array values such as month and day names take
	 * consecutive keys starting at the listed one.
	 */
	private final static int LOCALE_S1159 = 40;
	private final static int LOCALE_SDAYNAME1 = 42;
	private final static int LOCALE_IMEASURE = 13;
	private final static int LOCALE_SSHORTDATE = 31;
	private final static int LOCALE_SMONTHNAME1 = 56;
	private final static int LOCALE_SABBREVDAYNAME1 = 49;
	private final static int LOCALE_SDECIMAL = 14;
	private final static int LOCALE_STIMEFORMAT = 0x1003;
	private final static int LOCALE_SABBREVMONTHNAME1 = 68;
	private final static int LOCALE_SCURRENCY = 20;
	private final static int LOCALE_SLONGDATE = 32;
	private final static int LOCALE_STHOUSAND = 15;
	
	native public static void SetStartAppUrl(String strUrl);
	
	/**
	 * The receiver field is only set by RegisterTo inside Init, so calling this without a prior
	 * Init has no receiver to remove.
	 */
	public static void UnInit(Context context){
		TimeZoneChangedReceiver.UnRegisterFrom(context);		
	}
	
	public static double Init( Activity act ){
		// The system DATE_FORMAT setting may be null or empty. TextUtils.isEmpty covers both cases
		// and falls back to the medium date format of the application context.
		String dateFormatStr = Settings.System.getString(act.getContentResolver(), Settings.System.DATE_FORMAT);
		SimpleDateFormat sdf = TextUtils.isEmpty(dateFormatStr)? (SimpleDateFormat)DateFormat.getMediumDateFormat(act.getApplicationContext()):
			new SimpleDateFormat(dateFormatStr);
		UpdateLocalInfoVal(33, sdf.toPattern());
		TimeZoneChangedReceiver.RegisterTo(act);
		
		// Runs before the native Init below, which reads AwsInit's CA file, data directory and URL
		// fields.
		AwsInit si = new AwsInit(act);
		si.Execuate();
		
		DisplayMetrics physicalScreenMetrics = new DisplayMetrics();
        Display d = act.getWindowManager().getDefaultDisplay();
        d.getMetrics(physicalScreenMetrics);
        
        //Compute screen pixel diff
        Point size = new Point();        
        // The real size includes the system bars, while the metrics above exclude them. For
        // example, real 1080x2340 against metrics 1080x2200 gives wDiff 0 and hDiff 140.
        d.getRealSize(size);
        int wDiff = size.x - physicalScreenMetrics.widthPixels;
        int hDiff = size.y - physicalScreenMetrics.heightPixels;
        // The larger of the two gaps is kept (140 in that example), so the value does not depend
        // on which axis the bars lie along.
        int diff = wDiff>hDiff? wDiff : hDiff;
        
        // Short and long sides are chosen so the order does not depend on rotation. For example,
        // 2340x1080 gives shortSide 1080 and longSide 2340.
        int shortSide = size.x <= size.y? size.x : size.y;
        int longSide = size.x > size.y? size.x : size.y;
        
        //invoke native init
        Init(AwsInit.mCaFile.getPath(), si.mAppDataDir.getPath(), AwsInit.mNativeAppUrl, physicalScreenMetrics.density, physicalScreenMetrics.scaledDensity, shortSide, longSide, diff);
        

        // Each side in pixels is divided by its own dpi (int over float, so no truncation). For
        // example, 1080/400 = 2.7 and 2340/400 = 5.85, giving sqrt(7.29 + 34.2225), about 6.44
        // inches.
        double screenInches= Math.sqrt( Math.pow( size.x / physicalScreenMetrics.xdpi, 2) + Math.pow( size.y / physicalScreenMetrics.ydpi, 2 ) );
        
        return screenInches;
	}
	
	native private static void Init(String strCaPem, String native_ConfigPath, String appUrl, 
			float density, float scaledDensity, int shortSide, int longSide, int heightDiff);
	
	/**
	 * Uses only the default locale and needs no Activity.
	 */
	public static void LowLevelInit(){
		Locale deflocale = Locale.getDefault();		
                
		String strLang = deflocale.getLanguage();
		// Chinese is split by script: exactly zh_TW becomes zh-Hant, and every other zh locale,
		// such as zh_CN or zh_HK, becomes zh-Hans.
		if(strLang.compareTo("zh") == 0) {
		  	if(deflocale.toString().compareTo("zh_TW") == 0) {
		     	strLang = "zh-Hant";
			} else {
				strLang = "zh-Hans";
			}
		}
		
		// Key -1 carries the language tag.
		UpdateLocalInfoVal(-1, strLang);
		
		DateFormatSymbols d = new DateFormatSymbols(deflocale);
		
		//Month name
		UpdateArray(d.getMonths(), LOCALE_SMONTHNAME1);
		
		//Month abbreviation
		UpdateArray(d.getShortMonths(), LOCALE_SABBREVMONTHNAME1);
		
		//Day name
		String[] s = d.getWeekdays();
		// getWeekdays leaves index 0 unused and runs Sunday (1) to Saturday (7). Indices 2..7
		// (Monday..Saturday) go to keys 42..47, and the next line puts Sunday at key 48, so the
		// keys run Monday first.
		UpdateArray(s, LOCALE_SDAYNAME1, 2, s.length);
		UpdateLocalInfoVal(LOCALE_SDAYNAME1+6, s[1]);
		
		//Day abbreviation
		s = d.getShortWeekdays();
		// Same Monday-first layout for abbreviations: keys 49..54 hold Monday..Saturday, and
		// Sunday goes to 55.
		UpdateArray(s, LOCALE_SABBREVDAYNAME1, 2, s.length);
		UpdateLocalInfoVal(LOCALE_SABBREVDAYNAME1+6, s[1]);
		
		//AM PM
		UpdateArray(d.getAmPmStrings(), LOCALE_S1159);
		
		//Short date String
		SimpleDateFormat sdf = (SimpleDateFormat)java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT, deflocale);
		UpdateLocalInfoVal(LOCALE_SSHORTDATE, sdf.toPattern());
		//Long date String
		sdf = (SimpleDateFormat)java.text.DateFormat.getDateInstance(java.text.DateFormat.LONG, deflocale);
		UpdateLocalInfoVal(LOCALE_SLONGDATE, sdf.toPattern());

		//Time String
		sdf = (SimpleDateFormat)java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT, deflocale);
		// The AM/PM letter of the Java pattern is rewritten, so "h:mm a" is sent as "h:mm tt".
		String strFormat = sdf.toPattern().replace("a", "tt");
		UpdateLocalInfoVal(LOCALE_STIMEFORMAT, strFormat);
		
		//Currency
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(deflocale);
		// Currency, decimal and grouping symbols go through the char overload, which wraps each
		// char in a one-character string.
		UpdateLocalInfoVal(LOCALE_SCURRENCY, dfs.getCurrencySymbol());
		//Decimal
		UpdateLocalInfoVal(LOCALE_SDECIMAL, dfs.getDecimalSeparator());
		//Thousand
		UpdateLocalInfoVal(LOCALE_STHOUSAND, dfs.getGroupingSeparator());
		//Measure system
		UpdateLocalInfoVal(LOCALE_IMEASURE, deflocale.getCountry().compareTo("US") == 0 ? "1" : "0");
		
	}
	
	private static void UpdateArray(String s[], int nStartKey){
		UpdateArray(s, nStartKey, 0, s.length);
	}
	
	/**
	 * i walks the half-open range [nIdxStart, nIdxEnd) while nKey counts from 0, so entry i goes
	 * to key nStartKey + (i - nIdxStart). An empty range makes no native call.
	 */
	private static void UpdateArray(String s[], int nStartKey, int nIdxStart, int nIdxEnd){
		for(int i = nIdxStart, nKey = 0; i < nIdxEnd; ++i, ++nKey)
			UpdateLocalInfoVal(nStartKey + nKey, s[i]);
	}
	
	private static void UpdateLocalInfoVal(int nKey, char c){
		final char[] chars = new char[1]; 
		chars[0] = c; 
		UpdateLocalInfoVal(nKey, String.valueOf(chars));
	}
	
	native private static void UpdateLocalInfoVal(int nKey, String val);

	
}
