/*
 * Subclass with more fixed-result and echo methods covering arrays, boxed types, an enum, a raw
 * ArrayList and Handler. Its x1 hides the inherited field: read through a TestInvokeNativeAPI
 * reference it gives 101, through this type 2101. Its static FunTest1(int) likewise hides the
 * parent's, while the no-argument and String overloads are inherited. z1 is static and shared by
 * all instances. Several methods log a tag before returning, and FunTest33 picks its outcome from
 * the int it receives.
 */
package com.jaltatra.mobile.amp.test;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

public class TestInvokeNativeAPI2 extends TestInvokeNativeAPI {

	//static
	public static int z1 = 301;

	//instance member
	public int x1 = 2101;
	public int y1 = 201;

	public int y2 = 202;
	/**
	 * Each new instance builds its own parent-type object here.
	 */
	public TestInvokeNativeAPI o20 = new TestInvokeNativeAPI();

	/**
	 * Sets nothing, so all fields keep their initializer values.
	 */
	public TestInvokeNativeAPI2() {
	}

	/**
	 * Both arguments are ignored; the field o20 still gets a fresh object, not the parameter.
	 */
	public TestInvokeNativeAPI2(TestInvokeNativeAPI o20, int i) {
	}

	/**
	 * Returns the object argument itself, ignoring the int.
	 */
	public Object FunTestc20(TestInvokeNativeAPI o20, int c20) {
		return o20;
	}

	/**
	 * Takes one parameter of each type, reads none of them, and always returns 30.
	 */
	public int FunTestc10(byte b1,char c2,boolean b3,short s4,int i5,long L6,float f7,double d8,String s9,TestInvokeNativeAPI o20) {
		Log.w("FunTest1 1-10:", "Jaltatra-Java");
		return 30;		
	}

	/**
	 * Static, so it hides rather than overrides: TestInvokeNativeAPI2.FunTest1(0) gives 21 while
	 * TestInvokeNativeAPI.FunTest1(0) gives 11.
	 */
	public static int FunTest1(int d) {
		Log.w("TestInvokeNativeAPI2::FunTest1 int:", "Jaltatra-Java");
		return 21;
	}

	//non-static
	public int FunTest2(int d) {
		Log.w("TestInvokeNativeAPI2::FunTest2 int:", "Jaltatra-Java");
		return 22;		
	}

	/**
	 * Builds a new two-element array on each call.
	 */
	public static String[] FunTest23() {
		Log.w("TestInvokeNativeAPI2::FunTest23:", "Jaltatra-Java");
		String[] ret = new String[2];
		ret[0] = "111";
		ret[1] = "aaa";		
		return ret;
	}

	public static int[] FunTest24() {
		Log.w("TestInvokeNativeAPI2::FunTest24:", "Jaltatra-Java");
		int[] ret = new int[2];
		ret[0] = 11;
		ret[1] = 22;		
		return ret;
	}

	/**
	 * Boxed counterpart of FunTest24, filled by autoboxing 33 and 44.
	 */
	public static Integer[] FunTest25() {
		Log.w("TestInvokeNativeAPI2::FunTest25:", "Jaltatra-Java");
		Integer[] ret = new Integer[2];
		ret[0] = 33;
		ret[1] = 44;		
		return ret;
	}
	
	/**
	 * In each pair from here, the name ending in 1 takes a primitive array and the one ending in 2
	 * the boxed form. Each returns the same array reference it was given, null included.
	 */
	public static byte[] FunTest2511(byte b[]) {
		Log.w("TestInvokeNativeAPI2::FunTest2511:", "Jaltatra-Java");
		return b;
	}
	public static Byte[] FunTest2512(Byte b[]) {
		Log.w("TestInvokeNativeAPI2::FunTest2512:", "Jaltatra-Java");
		return b;
	}

	public static char[] FunTest2521(char b[]) {
		Log.w("TestInvokeNativeAPI2::FunTest2521:", "Jaltatra-Java");
		return b;
	}
	public static Character[] FunTest2522(Character b[]) {
		Log.w("TestInvokeNativeAPI2::FunTest2522:", "Jaltatra-Java");
		return b;
	}

	public static boolean[] FunTest2531(boolean b[]) {
		Log.w("TestInvokeNativeAPI2::FunTest2531:", "Jaltatra-Java");
		return b;
	}
	public static Boolean[] FunTest2532(Boolean b[]) {
		Log.w("TestInvokeNativeAPI2::FunTest2532:", "Jaltatra-Java");
		return b;
	}

	public static short[] FunTest2541(short b[]) {
		Log.w("TestInvokeNativeAPI2::FunTest2541:", "Jaltatra-Java");
		return b;
	}
	public static Short[] FunTest2542(Short b[]) {
		Log.w("TestInvokeNativeAPI2::FunTest2542:", "Jaltatra-Java");
		return b;
	}

	public static int[] FunTest2551(int b[]) {
		Log.w("TestInvokeNativeAPI2::FunTest2551:", "Jaltatra-Java");
		return b;
	}
	public static Integer[] FunTest2552(Integer b[]) {
		Log.w("TestInvokeNativeAPI2::FunTest2552:", "Jaltatra-Java");
		return b;
	}

	public static long[] FunTest2561(long b[]) {
		Log.w("TestInvokeNativeAPI2::FunTest2561:", "Jaltatra-Java");
		return b;
	}
	public static Long[] FunTest2562(Long b[]) {
		Log.w("TestInvokeNativeAPI2::FunTest2562:", "Jaltatra-Java");
		return b;
	}

	public static float[] FunTest2571(float b[]) {
		Log.w("TestInvokeNativeAPI2::FunTest2571:", "Jaltatra-Java");
		return b;
	}
	public static Float[] FunTest2572(Float b[]) {
		Log.w("TestInvokeNativeAPI2::FunTest2572:", "Jaltatra-Java");
		return b;
	}

	public static double[] FunTest2581(double b[]) {
		Log.w("TestInvokeNativeAPI2::FunTest2581:", "Jaltatra-Java");
		return b;
	}
	public static Double[] FunTest2582(Double b[]) {
		Log.w("TestInvokeNativeAPI2::FunTest2582:", "Jaltatra-Java");
		return b;
	}

	public static String[] FunTest2591(String b[]) {
		Log.w("TestInvokeNativeAPI2::FunTest2591:", "Jaltatra-Java");
		return b;
	}
	public static Object[] FunTest25101(Object b[]) {
		Log.w("TestInvokeNativeAPI2::FunTest25101:", "Jaltatra-Java");
		return b;
	}
	
	/**
	 * Reads nothing from the array and returns 26 for any input.
	 */
	public static int FunTest26(int ARG26[]) {
		Log.w("TestInvokeNativeAPI2::FunTest26:", "Jaltatra-Java");
		return 26;
	}
	/**
	 * Returns 261 for any input.
	 */
	public static int FunTest261(Integer ARG26[]) {
		Log.w("TestInvokeNativeAPI2::FunTest261:", "Jaltatra-Java");
		return 261;
	}
	
	public static int[] FunTest262(int ARG262[]) {
		Log.w("TestInvokeNativeAPI2::FunTest262:", "Jaltatra-Java");
		return ARG262;
	}

	public enum EnumTest {
		MON, TUE, WND
	}

	/**
	 * MON gives 26301; TUE, WND and null give 263, since the test compares references.
	 */
	public static int FunTest263(EnumTest enumTest) {
		Log.w("TestInvokeNativeAPI2::FunTest263:", "Jaltatra-Java");
		if(enumTest==EnumTest.MON){
			return 26301;
		}
		else {
			return 263;	
		}
		
	}

	
	/**
	 * Raw ArrayList, ignored; always 27.
	 */
	public static int FunTest27(ArrayList list) {
		Log.w("TestInvokeNativeAPI2::FunTest27:", "Jaltatra-Java");
		return 27;
	}
	
	public static ArrayList FunTest28(ArrayList list) {
		Log.w("TestInvokeNativeAPI2::FunTest28:", "Jaltatra-Java");
		return list;
	}

	/**
	 * The no-argument Handler constructor binds to the calling thread's Looper and throws on a
	 * thread that has none.
	 */
	public static Handler FunTest31() {
		Log.w("TestInvokeNativeAPI2::FunTest31:", "Jaltatra-Java");
		Handler ret = new Handler();
		return ret;
	}


	public static int FunTest32(Handler o) {
		Log.w("TestInvokeNativeAPI2::FunTest32:", "Jaltatra-Java");
		return 31;
	}	
	
	/**
	 * 1 returns a new Handler, and any value other than 1 or 2 returns null. 2 ends in an
	 * ArithmeticException from the division, so the log and return after it never run.
	 */
	public static Handler FunTest33(int i) {
		Log.w("TestInvokeNativeAPI2::FunTest33:", "Jaltatra-Java");
		Handler ret = null;
		if (i == 1) {
			ret = new Handler();
			Log.w("TestInvokeNativeAPI2::FunTest331:", "Jaltatra-Java");
		} else if (i == 2) {
			Log.w("TestInvokeNativeAPI2::FunTest332a:", "Jaltatra-Java");
			//throws ArithmeticException
			int j = 1/0;
			Log.w("TestInvokeNativeAPI2::FunTest332b:", "Jaltatra-Java");
			return null;
		} else {
			Log.w("TestInvokeNativeAPI2::FunTest339:", "Jaltatra-Java");
		}
		return ret;
	}
	
}
