/*
 * Holds mutable static int identifiers numbered 1 through 0x13 (19) in declaration order. Because
 * the fields are not final, they are not compile-time constants, so they cannot be switch case
 * labels and can be reassigned at run time.
 */
package com.jaltatra.mobile.amp;

public class ResourceID {
    public static int button1 = 0x00000001;  
    public static int capture = 0x00000002;  
    public static int viewfinder_view = 0x00000003;  
    public static int btn_cancel_scan = 0x00000004;  
    public static int preview_view = 0x00000005;  
    public static int beep = 0x00000006;  
    public static int auto_focus = 0x00000007;  
    public static int restart_preview = 0x00000008;  
    public static int decode_succeeded = 0x00000009;  
    public static int decode_failed = 0x0000000a;  
    public static int decode = 0x0000000b;  
    public static int return_scan_result = 0x0000000c;  
    public static int launch_product_query = 0x0000000d;  
    public static int quit = 0x0000000e;  
    public static int viewfinder_mask = 0x0000000f;  
    public static int result_view = 0x00000010;  
    public static int viewfinder_frame = 0x00000011;  
    public static int viewfinder_laser = 0x00000012;  
    public static int possible_result_points = 0x00000013;  
	/**
	 * Has no initializer, so it holds 0 until assigned, a value no numbered field here uses.
	 */
	public static int test_activity_from_amp;
}
