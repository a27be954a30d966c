/*
 * Holds fields of every primitive type plus a String, each with a fixed initial value, and methods
 * that either return a fixed number or return their argument unchanged. The three FunTest1
 * overloads (static with no arguments, static taking an int, instance taking a String) return 10,
 * 11 and 12, so a caller can tell from the result which overload ran. The FunTestb methods hand
 * back their argument with its own type.
 */
package com.jaltatra.mobile.amp.test;

import android.util.Log;

public class TestInvokeNativeAPI {

	//instance member (non-static)
	public int x1 = 101;
	public int x2 = 102;
	int    x3 = 103;
	/**
	 * Private, unlike the other fields, with the same value as x1.
	 */
	private int x4 = 101;
	protected int x5 = 105;
	
	public byte b1 = 23;
	public char c2 = 'p';
	public boolean b3 = true;
	public short si4 = 111;
	public int i5 = 22334455;
	public long l6 = 66667777L;
	public float f7 = 12.456789f;
	public double d8 = 99.7890123456;
	public String s9 = "abc";
	
	public static int FunTest1() {
		Log.w("TestInvokeNativeAPI::FunTest1:", "Jaltatra-Java");
		return 10;
	}

	public static int FunTest1(int d) {
		Log.w("TestInvokeNativeAPI::FunTest1 int:", "Jaltatra-Java");
		return 11;
	}
	
	/**
	 * Instance method, so it needs an object, unlike the two static overloads.
	 */
	public int FunTest1(String d) {
		Log.w("FunTest1 String:", "Jaltatra-Java");
		return 12;		
	}
	
	public static byte FunTestb1(byte b1) {
		return b1;
	}
	
	public static char FunTestb2(char c2) {
		return c2;
	}

	public static boolean FunTestb3(boolean b3) {
		return b3;
	}
	
	public static short FunTestb4(short i5) {
		return i5;
	}
	

	public static int FunTestb5(int i5) {
		return i5;
	}

	public static long FunTestb6(long L6) {
		return L6;
	}
	
	public static float FunTestb7(float f7) {
		return f7;
	}

	public static double FunTestb8(double d8) {
		return d8;
	}

	public static String FunTestb9(String s9) {
		return s9;
	}


}
