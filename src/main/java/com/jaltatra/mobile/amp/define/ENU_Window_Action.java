/*
 * Declares integer action codes for window-level operations: window tree and geometry,
 * edit-control text and styling, timers, drag state, device info, GPS, NFC, WebView, maps,
 * payment, printing and the Cordova and PB worker bridge. Every value is a distinct int from 0 to
 * 170, but the declaration order does not follow numeric order and the numbering has gaps. Code
 * that switches on these must therefore match by value, not by position. Act_End, 171, sits one
 * past the highest code.
 */
package com.jaltatra.mobile.amp.define;

public class ENU_Window_Action {
	/**
	 * Codes 0 to 10 cover sync, creation, destruction, window lookup and text queries; 11 is
	 * skipped before Act_Is_Window.
	 */
	public final static int Act_Window_Sync = 0;
	public final static int Act_Create_Window = 1;
	public final static int Act_Destroy_Window = 2;
	public final static int Act_Get_Parent = 3;
	public final static int Act_Get_Top_Window = 4;
	public final static int Act_Get_Window = 5;
	public final static int Act_Get_Window_Rect = 6;
	public final static int Act_Get_Desktop_Window = 7;
	public final static int Act_Get_Window_Text = 8;
	public final static int Act_Get_Window_Text_Length = 9;
	public final static int Act_Is_Child = 10;
	public final static int Act_Is_Window = 12;
	public final static int Act_Is_Window_Visible = 13;

	/**
	 * Geometry and parent changes take 15 to 17; no constant here uses 14 or 18.
	 */
	public final static int Act_Move_Window = 15;
	public final static int Act_Set_Parent = 16;
	public final static int Act_Bring_Window_To_Top = 17;

	/**
	 * 19 and 20 follow, then 22 with 21 skipped.
	 */
	public final static int Act_Set_Window_Text = 19;
	public final static int Act_Show_Window = 20;
	public final static int Act_Window_From_Point = 22;

	/**
	 * Client-rect and enable queries resume at 26, after the gap from 23 to 25.
	 */
	public final static int Act_Get_Client_Rect = 26;
	public final static int Act_Enable_Window = 27;
	public final static int Act_Is_Window_Enabled = 28;

	/**
	 * Act_Set_Edit_Selection (33) is declared before Act_Set_Edit_Text (32); the edit-control
	 * codes then run 32 to 53 without gaps.
	 */
	public final static int Act_Set_Edit_Selection = 33;
	public final static int Act_Set_Edit_Text = 32;

	public final static int Act_Replace_Selection = 34;
	public final static int Act_Edit_Copy = 35;
	public final static int Act_Edit_Paste = 36;
	public final static int Act_Edit_Cut = 37;
	public final static int Act_Set_Edit_BgColor = 38;
	public final static int Act_Set_Edit_FontName = 39;
	public final static int Act_Set_Edit_FontColor = 40;
	public final static int Act_Set_Edit_FontSize = 41;
	public final static int Act_Set_Edit_FontType = 42;
	public final static int Act_Set_Focus = 43;
	public final static int Act_Set_KillFocus = 44;
	public final static int Act_Set_Edit_MaxLen = 45;
	public final static int Act_Set_Edit_ReadOnly = 46;
	public final static int Act_Set_Edit_TextAlign = 47;
	public final static int Act_Show_Edit_Button = 48;
	public final static int Act_Set_Edit_ClearText = 49;
	public final static int Act_Get_Edit_Selection = 50;

	public final static int Act_Set_Edit_PwdInput = 51;
	public final static int Act_Set_Edit_InputType = 52;
	public final static int Act_Update_Edit_Style = 53;


	/**
	 * 54 brings a window to the bottom; 55 to 57 are declared further down with the coordinate
	 * conversions.
	 */
	public final static int Act_Bring_Window_To_Bottom = 54;

	//Timer
	public final static int Act_Set_Timer = 58;
	public final static int Act_Kill_Timer = 59;

	/**
	 * The message box takes 60, right after the timer pair 58 and 59; 61 is skipped.
	 */
	public final static int Act_Message_Box = 60;


	/**
	 * Drag-status codes are consecutive, 62 to 65, after which 66 and 67 are skipped.
	 */
	public final static int Act_Init_Drag_Status = 62;
	public final static int Act_Get_Drag_Status = 63;
	public final static int Act_Set_Drag_Status = 64;
	public final static int Act_Set_Drag_Source = 65;

	public final static int Act_Set_Desktop_Window = 68;
	public final static int Act_Window_API_Debug = 69;
	public final static int Act_Register_Moving_Window = 70;
	/**
	 * Declared among 68 to 70 but numbered 138, between the last NFC code and the first WebView
	 * code.
	 */
	public final static int Act_Get_Screen_LogicSize = 138;

	public final static int Act_Set_Cursor = 71;
	/**
	 * Act_Get_Edit_Modify (73) is listed before Act_Set_Edit_Modify (72); together with
	 * Act_Set_Cursor they fill 71 to 73.
	 */
	public final static int Act_Get_Edit_Modify = 73;
	public final static int Act_Set_Edit_Modify  = 72;

	/**
	 * Mail, WebView URL, orientation and keyboard visibility take 74 to 77; 78 to 92 are declared
	 * later.
	 */
	public final static int Act_Send_Mail = 74;
	public final static int Act_Set_WebView_Url = 75;
	public final static int Act_Screen_Orientation = 76;
	public final static int Act_Keyboard_Visible = 77;


	/**
	 * Camera, album and media playback take 93 to 95.
	 */
	public final static int Act_Camera_Takefile  = 93;

	public final static int Act_GetImage_Albums = 94;
	public final static int Act_Media_Play = 95;

	/**
	 * These three fill 55 to 57, the gap between 54 and the timers at 58, in reverse order for 55.
	 */
	public final static int Act_Client_To_Screen = 56;
	public final static int Act_Screen_To_Client = 57;
	public final static int Act_Child_Window_From_Point   =  55;

	/**
	 * GPS codes run 88 to 92, directly after the map codes 78 to 87.
	 */
	public final static int Act_Gps_GetLastError = 88;
	public final static int Act_Gps_IsLocationEnabled = 89;
	public final static int Act_Gps_StartLocation = 90;
	public final static int Act_Gps_StopLocation = 91;
	public final static int Act_Gps_GetCurLocation = 92;

	/**
	 * Notifications take 96 and 97, just before device info starts at 98.
	 */
	public final static int Act_Notification_Add = 96;
	public final static int Act_Notification_Remove = 97;

	//DeviceInfo
	public final static int Act_Device_GetSysParam = 98;
	/**
	 * Device-info codes run 98 to 114 without gaps.
	 */
	public final static int Act_Device_GetStatusbarStatus = 99;
	public final static int Act_Device_SetStatusbarStatus = 100;
	public final static int Act_Device_GetIpAddress = 101;
	public final static int Act_Device_GetMemoryInfo = 102;
	public final static int Act_Device_GetOrientation = 103;
	public final static int Act_Device_GetScreenPoints = 104;
	public final static int Act_Device_GetNetConnectInfo = 105;
	public final static int Act_Device_OpenMailCfgView = 106;
	public final static int Act_Device_AvailableLanguage = 107;
	public final static int Act_Device_CompletionForPartialWord = 108;
	public final static int Act_Device_FirstMisSpelledWord = 109;
	public final static int Act_Device_HasLearnedWord = 110;
	public final static int Act_Device_GuessesWords = 111;
	public final static int Act_Device_IgnoreWords = 112;
	public final static int Act_Device_LearnWord = 113;
	public final static int Act_Device_UnLearnWord = 114;

	//Scan
	public final static int Act_BarCode_Get = 115;
	/**
	 * Scanning and URL browsing continue at 115 to 117, then the window background color takes
	 * 118.
	 */
	public final static int Act_BarCode_Create = 116;
	public final static int Act_Browse_Url = 117;

	public final static int Act_Set_WndBackgroundColor = 118;

	//NFC
	public final static int Act_Nfc_Open = 119;
	/**
	 * NFC codes run 119 to 137 without gaps; 138 belongs to Act_Get_Screen_LogicSize.
	 */
	public final static int Act_Nfc_Close = 120;
	public final static int Act_Nfc_SetTimeOut = 121;
	public final static int Act_Nfc_GetTimeOut = 122;
	public final static int Act_Nfc_GetSize = 123;
	public final static int Act_Nfc_GetBlockSize = 124;
	public final static int Act_Nfc_GetMaxBlockCount = 125;
	public final static int Act_Nfc_GetMaxSelectorCount = 126;
	public final static int Act_Nfc_GetTagId = 127;
	public final static int Act_Nfc_GetNdefRecordCount = 128;
	public final static int Act_Nfc_GetNdefRecord = 129;

	public final static int Act_Nfc_AddRecord = 130;
	public final static int Act_Nfc_WriteRecords = 131;
	public final static int Act_Nfc_SetKey = 132;
	public final static int Act_Nfc_StartBlockOperate = 133;
	public final static int Act_Nfc_StopBlockOperate = 134;
	public final static int Act_Nfc_ReadBlock = 135;
	public final static int Act_Nfc_WriteBlock = 136;
	public final static int Act_Nfc_GetLastError = 137;

	//WebView
	public final static int Act_WebView_Create = 139;
	/**
	 * WebView codes run 139 to 150, then resume at 153 and 154 because the payment pair below
	 * holds 151 and 152.
	 */
	public final static int Act_WebView_StartLoading = 140;
	public final static int Act_WebView_StopLoading = 141;
	public final static int Act_WebView_Reload = 142;
	public final static int Act_WebView_GoBack = 143;
	public final static int Act_WebView_GoForward = 144;
	public final static int Act_WebView_CanGoBack = 145;
	public final static int Act_WebView_CanGoForward = 146;
	public final static int Act_WebView_RunJavaScript = 147;
	public final static int Act_WebView_LoadFile = 148;
	public final static int Act_WebView_LoadHtmlString = 149;
	public final static int Act_WebView_GetLastError = 150;
	public final static int Act_WebView_Close = 153;
	public final static int Act_WebView_Update = 154;
	//Payment
	public final static int Act_Payment_Init = 151;
	public final static int Act_Payment_Submit = 152;

	/**
	 * Hint text takes 155 but its color takes 168, so related codes are not always adjacent.
	 */
	public final static int Act_Set_Hint_Text = 155;
	public final static int Act_Set_Hint_TextColor = 168;
	public final static int Act_Set_ClipText = 156;
	//AirPrint
	public final static int Act_Air_Print = 157;
	public final static int Act_GetKeyState =158;	//取硬件键盘Key事件中的Shift/ctrl状态

	//JaltatraJavaCall
	public final static int Act_Invoke_Java = 162;
	
	/**
	 * Beep (161) and GUID (160) come in reverse order after Act_Invoke_Java (162).
	 */
	public final static int Act_MessageBeep = 161 ;
	
	public final static int Act_GenerateGUID = 160;
	//MapView
	public final static int Act_MapView_Open = 78;
	/**
	 * Map codes 78 to 87 close the run from 74 that continues with GPS.
	 */
	public final static int Act_MapView_Close = 79;
	public final static int Act_MapView_Update = 80;
	public final static int Act_MapView_AddAnnotation = 81;
	public final static int Act_MapView_RemoveAnnotation = 82;
	public final static int Act_MapView_RemoveAllAnnotation = 83;
	public final static int Act_MapView_SelectAnnotation = 84;
	public final static int Act_MapView_CoordinateToAddress = 85;
	public final static int Act_MapView_AddressToCoordinate = 86;
	public final static int Act_MapView_GetLastError = 87;

	public final static int Act_PB_Run = 159;						//Cordova和H5插件调用PBWorker方法，执行PB代码;
	public final static int Act_CallCordovaPluginMethod = 164;		//Cordova插件调用PB方法,AmpJs执行Javescript，间接调用JS插件方法;
	public final static int Act_Lock_PBWorkerThread = 165;			//Cordova和H5插件调用PBWorker阻塞当前消息池执行PB代码
	public final static int Act_Set_EDIT_KeyBoard_TYPE = 166;		//设置keyboard类型
	

	/**
	 * 167 and 170 are declared here, with 163 and 169 below; 168 is the hint text color.
	 */
	public final static int Act_AWS_Package_Download = 167;		//AWS下载版本信息

	public final static int Act_AWS_DYNAMIC_PERMISSIONS = 170 ;   //动态权限申请
	
	public final static int Act_CreateImageWithOptions = 163;

	public final static int Act_Toast = 169;

	/**
	 * One more than the highest code, 170, so an array indexed by these codes needs this length.
	 */
	public final static int Act_End = 171;
}
