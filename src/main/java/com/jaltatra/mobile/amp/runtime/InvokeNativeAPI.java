/*
 * Bridges callers to Java code through reflection. InvokeAPI takes a target (an object, a Class,
 * or a class name string), a member name, one of the invoke constants, up to ten arguments and an
 * InvokeNativeError that receives a code and message. It then calls a public method, builds an
 * instance with a public constructor, or reads or writes a public field. For method calls, an
 * ArrayList first argument is first converted to the array type the method declares, and
 * TypeIsSame checks that argument against the parameter. For some three-argument calls, StrToJsA,
 * StrDelChar and IsMac parse loose JSON-like text. The shorter InvokeAPI overloads only pass the
 * argument count and pad the unused slots.
 */
package com.jaltatra.mobile.amp.runtime;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers and constants, with no instance state, so calls share nothing except
 * the InvokeNativeError each caller passes in.
 */
public class InvokeNativeAPI {
	//call object static method
	public final static int STATIC_INVOKE = 1;
	//call object method
	public final static int OBJECT_INVOKE = 2;
	/**
	 * Reads the public field named by lpszMethod from the target and returns its value.
	 */
	public final static int GETPROPERTY_INVOKE = 3;
	/**
	 * Assigns p1 to the public field named by lpszMethod, then returns the value read back from
	 * that field.
	 */
	public final static int SETPROPERTY_INVOKE = 4;
	/**
	 * InvokeAPI has no branch for this value, so passing it returns null and leaves err as it was;
	 * the same holds for any value outside 1 to 4.
	 */
	public final static int OBJECT_DESTROY = 5;
	
	//compare the type character is same or not
	public static boolean TypeIsSame(String l_sParam, String l_sBase) {
		// False when the declared type is a primitive or "String"; such types then match only by
		// exact name, and the looser rules below apply only to reference types.
		boolean bIsBaseObject = true;
		// Primitive names are mapped to their wrapper class because l_sParam is the runtime class
		// name of a boxed argument; for example, base "int" becomes "java.lang.Integer" and then
		// matches param "java.lang.Integer".
		if (l_sBase.equalsIgnoreCase("byte")) {
			bIsBaseObject = false; 
			l_sBase = "java.lang.Byte";
		} else if (l_sBase.equalsIgnoreCase("char")) {
			bIsBaseObject = false;
			l_sBase = "java.lang.Character";
		} else if (l_sBase.equalsIgnoreCase("boolean")) {
			bIsBaseObject = false;
			l_sBase = "java.lang.Boolean";
		} else if (l_sBase.equalsIgnoreCase("short")) {
			bIsBaseObject = false;
			l_sBase = "java.lang.Short";
		} else if (l_sBase.equalsIgnoreCase("int")) {
			bIsBaseObject = false;
			l_sBase = "java.lang.Integer";
		} else if (l_sBase.equalsIgnoreCase("long")) {
			bIsBaseObject = false;
			l_sBase = "java.lang.Long";
		} else if (l_sBase.equalsIgnoreCase("float")) {
			bIsBaseObject = false;
			l_sBase = "java.lang.Float";
		} else if (l_sBase.equalsIgnoreCase("double")) {
			bIsBaseObject = false;
			l_sBase = "java.lang.Double";
		} else if (l_sBase.equalsIgnoreCase("String")) {
			bIsBaseObject = false;
		}
		
		// Checks run in order: exact name, a null argument, an Object parameter, an ArrayList for
		// an array parameter, then the package test. The package test cuts base at its last '.',
		// so base "java.util.List" matches param "java.util.ArrayList" through "java.util". A base
		// with no '.' makes substring(0, -1) throw, and InvokeAPI reports that as -20.
		if(l_sParam.equalsIgnoreCase(l_sBase)) {
			//param:java.lang.Float  base:java.lang.Float
			return true;
			
		} else if(bIsBaseObject && l_sParam.equalsIgnoreCase("null")) {
			//param:null  base:java.lang.Float
			return true;
			
		} else if(bIsBaseObject && l_sBase.equalsIgnoreCase("java.lang.Object")) {
			//param:java.lang.String  base:java.lang.Object
			return true;
			
		} else if(bIsBaseObject && l_sBase.indexOf("[")==0 && l_sParam.equalsIgnoreCase("java.util.ArrayList")) {
			//param:java.util.ArrayList  base:[Ljava.lang.String;
			return true;
			
		} else if (bIsBaseObject && l_sParam.indexOf(l_sBase.substring(0, l_sBase.lastIndexOf('.')))>=0) {
			//param contains the package of base
			return true;
		}
		// Reached for primitives and String whose names differ, and for reference types that pass
		// none of the tests above.
		return false;
	}

	/**
	 * Trims, then removes one pair of double quotes only when the text starts and ends with one.
	 * For example, `  "abc" ` gives abc, while a lone `"` stays as it is because the closing index
	 * must be above 0.
	 */
	public static String StrDelChar(String l_sKey) {
		String l_sRet = l_sKey.trim();
		int iIndex1 = l_sRet.indexOf("\"");
		// Without a leading quote, the trimmed text is returned as is, so quotes inside or only at
		// the end are kept.
		if (iIndex1 != 0) {
			return l_sRet;
		}
		int iIndex2 = l_sRet.lastIndexOf("\"");
		if (iIndex2 > 0 && iIndex2 == (l_sRet.length() - 1)) {
			l_sRet = l_sRet.substring(1, l_sRet.length() - 1);
		}
		return l_sRet;
	}

	// judge property value whether is MAC
	public static boolean IsMac(String l_sKey) {
		// Checks only the shape: 17 characters after unquoting, with colons at positions 2, 5, 8,
		// 11 and 14, as in aa:bb:cc:dd:ee:ff. The other characters are not checked.
		boolean bRet = false;
		String l_sTmp = StrDelChar(l_sKey);
		// This check must come first, because charAt(14) on a shorter string would throw.
		if (l_sTmp.length() == 17)
		{
			if (l_sTmp.charAt(2) == ':' && l_sTmp.charAt(5) == ':'
					&& l_sTmp.charAt(8) == ':' && l_sTmp.charAt(11) == ':'
					&& l_sTmp.charAt(14) == ':') {
				bRet = true;
			}
		}
		return bRet;
	}
	
	// change the string to JSONArray
	public static JSONArray StrToJsA(String l_sJAException) {
		// Parses strict JSON first; if that fails, it prints the stack trace and falls back to
		// splitting the text by hand.
		JSONArray l_jaRet = null;
		try {
			l_jaRet = new JSONArray(l_sJAException);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//If it isn't JSON string, use resolution string to generate it.
		if(l_jaRet==null)
		{
			l_jaRet = new JSONArray();
			// Each '}'-ended chunk that holds a '{' becomes one object, built from the text after
			// its first '{'. For example, {a:1,b:"x"}{c:2} gives [{"a":"1","b":"x"},{"c":"2"}],
			// and every value stays a string. Braces and quotes are not tracked, so nested objects
			// and commas inside quoted values are split as well.
			String[] arrE = l_sJAException.split("\\}");
			for(int i=0; i<arrE.length; i++)
			{
				String l_sE = arrE[i];
				int ibrace = l_sE.indexOf("{");
				// Skips text with no opening brace, such as anything after the last '}'.
				if(ibrace<0) {
					continue;
				}
				JSONObject l_jo = new JSONObject();
				String sObj = l_sE.substring(ibrace + 1);
				String[] arrObj = sObj.split("\\,");
				for(int j=0; j<arrObj.length; j++)
				{
					String l_sO = arrObj[j];
					// An item without a colon is added to the outer array itself as a bare string,
					// ahead of the object it appeared in.
					if(l_sO.indexOf(":")<0) {
						l_jaRet.put(StrDelChar(l_sO));
					} else
					{
						int imao = l_sO.indexOf(":");
						if(imao>=0)
						{
							// A MAC-like item is kept whole, because splitting at its first colon
							// would break it into a key and a value.
							if(IsMac(l_sO))
								l_jaRet.put(StrDelChar(l_sO));
							else
							{
								// Splits at the first colon only, so "t:12:30" gives key t and
								// value 12:30.
								String sKey = l_sO.substring(0,imao);
								String sValue = l_sO.substring(imao + 1,l_sO.length());
								String pname = StrDelChar(sKey);
								String pvalue = StrDelChar(sValue);
								try {
									l_jo.put(pname, pvalue);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
				// Chunks that held only bare items or nothing produce no empty object.
				if(l_jo.length()>0)
					l_jaRet.put(l_jo);
			}
		}
		return l_jaRet;		
	}
	
	//call the native API
	public static Object InvokeAPI(Object objP, String lpszMethod, int i_invoke,int paramNum, 
			Object p1, Object p2, Object p3, Object p4, Object p5, 
			Object p6, Object p7, Object p8, Object p9, Object p10, InvokeNativeError err) {
		
		// Holds the result of the one path taken: a method's return value, a new instance, a field
		// value, or a Class. Every path reports its status through err, with 0 for success and a
		// negative code otherwise; a caught exception always leaves null here.
		Object objectRet = null;
		try {
			// A null objP throws here, and the final catch reports it as -20.
			Class c = objP.getClass();
			// When objP is itself a Class, reflection works on that class rather than on
			// java.lang.Class, so its static members can be reached.
			boolean isClass = c.toString().equalsIgnoreCase("class java.lang.Class");
			if (isClass) {
				c = (Class)objP;
			}
			
			if (i_invoke == STATIC_INVOKE || i_invoke == OBJECT_INVOKE) {	
				if (i_invoke == STATIC_INVOKE) {
					// For static calls, objP is normally a class name. The suffix "::class"
					// returns the Class itself; for example, "java.util.Date::class" gives
					// java.util.Date's Class. n > 0 ignores a name that starts with the suffix.
					String szClassName = objP.toString();
					int n = szClassName.indexOf("::class");
					if (n > 0) {
						//"name::class" asks for the class itself
						Class clazz = Class.forName(szClassName.substring(0, n));
						err.errorCode = 0;
						err.errorMsg = "";
						return clazz;
					} else {
						// errorCode -13 is set by the class-not-found retry below, which calls
						// again with a Class loaded by the application. An err that already holds
						// -13 is read as that retry, so callers should start with a different
						// code.
						if (err.errorCode == -13 || isClass) {						
							c = (Class)objP;
						} 
						else {
							// A name this loader cannot find throws ClassNotFoundException, which
							// leads to the single retry below.
							c = Class.forName(objP.toString());
						}
					}
				}
				
				// The method name "EonCreate" asks for a new instance instead of a method call.
				if(i_invoke == STATIC_INVOKE && lpszMethod.equalsIgnoreCase("EonCreate")) {
					// The status only ever moves down: -1 means no public constructor, -2 wrong
					// arity, -3 wrong type. The deepest stage reached is the one reported.
					int StatusObj = -1;
					if(paramNum ==0) {
						StatusObj = 0;
					} else {
						// getConstructors returns only public constructors, in no guaranteed
						// order.
						Constructor[] ctts = c.getConstructors();
						for (int i=0; i<ctts.length; i++) {							
							Constructor cttor = ctts[i];
							@SuppressWarnings("rawtypes")
							Class[] cs = cttor.getParameterTypes();//the type of the parameters
							if (StatusObj > -2)
								StatusObj = -2;//-2 for "Incorrect number of parameters."
							if (cs.length == paramNum)
							{
								if (StatusObj > -3)
									StatusObj = -3;  //-3 for "Incorrect parameter type."
								@SuppressWarnings("rawtypes")
								Vector<Class> v = new Vector<Class>();
								// All ten slots are checked, so a null argument here throws
								// NullPointerException (reported as -20). Unused slots hold
								// Integer 0 from the overloads, so they are never null.
								v.add(p1.getClass());v.add(p2.getClass());v.add(p3.getClass());v.add(p4.getClass());v.add(p5.getClass());
								v.add(p6.getClass());v.add(p7.getClass());v.add(p8.getClass());v.add(p9.getClass());v.add(p10.getClass());
								int bok=0;
								// The loop has no early exit, so bok always reaches cs.length and
								// the first constructor with the right arity is chosen. Any type
								// that differs is replaced by the declared one.
								for(bok=0;bok<cs.length; bok++)
								{
									String n1 = (v.get(bok)).getName();
									String n2 = (cs[bok]).getName();
									if(!n1.equalsIgnoreCase(n2)) {
										// Boxed arguments are mapped to primitive classes so
										// getDeclaredConstructor finds signatures such as (int,
										// String). For example, arguments Integer and String give
										// v = [int.class, String.class], and newInstance unboxes
										// the Integer.
										if(n2.equalsIgnoreCase("byte") && n1.equalsIgnoreCase("java.lang.Byte"))
											v.set(bok, byte.class);
										else if(n2.equalsIgnoreCase("char") && n1.equalsIgnoreCase("java.lang.Character"))
											v.set(bok, char.class);
										else if(n2.equalsIgnoreCase("boolean") && n1.equalsIgnoreCase("java.lang.Boolean"))
											v.set(bok, boolean.class);
										else if(n2.equalsIgnoreCase("short") && n1.equalsIgnoreCase("java.lang.Short"))
											v.set(bok, short.class);
										else if(n2.equalsIgnoreCase("int") && n1.equalsIgnoreCase("java.lang.Integer"))
											v.set(bok, int.class);
										else if(n2.equalsIgnoreCase("long") && n1.equalsIgnoreCase("java.lang.Long"))
											v.set(bok, long.class);
										else if(n2.equalsIgnoreCase("float") && n1.equalsIgnoreCase("java.lang.Float"))
											v.set(bok, float.class);
										else if(n2.equalsIgnoreCase("double") && n1.equalsIgnoreCase("java.lang.Double"))
											v.set(bok, double.class);
										else
											v.set(bok, cs[bok]);//no primitive conversion, use the declared type
									}
								}
								if (bok == cs.length)//0 for success.
								{
									err.errorCode = 0;//success
									err.errorMsg = "";
									StatusObj = 0;
									//just support 10 param
									if(paramNum==1)
										objectRet = c.getDeclaredConstructor(v.get(0)).newInstance(p1);
									else if(paramNum==2)
										objectRet = c.getDeclaredConstructor(v.get(0),v.get(1)).newInstance(p1,p2);
									else if(paramNum==3)
										objectRet = c.getDeclaredConstructor(v.get(0),v.get(1),v.get(2)).newInstance(p1,p2,p3);
									else if(paramNum==4)
										objectRet = c.getDeclaredConstructor(v.get(0),v.get(1),v.get(2),v.get(3)).newInstance(p1,p2,p3,p4);
									else if(paramNum==5)
										objectRet = c.getDeclaredConstructor(v.get(0),v.get(1),v.get(2),v.get(3),v.get(4)).newInstance(p1,p2,p3,p4,p5);
									else if(paramNum == 6)
										objectRet = c.getDeclaredConstructor(v.get(0),v.get(1),v.get(2),v.get(3),v.get(4),v.get(5)).newInstance(p1,p2,p3,p4,p5,p6);
									else if(paramNum == 7)
										objectRet = c.getDeclaredConstructor(v.get(0),v.get(1),v.get(2),v.get(3),v.get(4),v.get(5),v.get(6)).newInstance(p1,p2,p3,p4,p5,p6,p7);
									else if(paramNum == 8)
										objectRet = c.getDeclaredConstructor(v.get(0),v.get(1),v.get(2),v.get(3),v.get(4),v.get(5),v.get(6),v.get(7)).newInstance(p1,p2,p3,p4,p5,p6,p7,p8);
									else if(paramNum == 9)
										objectRet = c.getDeclaredConstructor(v.get(0),v.get(1),v.get(2),v.get(3),v.get(4),v.get(5),v.get(6),v.get(7),v.get(8)).newInstance(p1,p2,p3,p4,p5,p6,p7,p8,p9);
									else if(paramNum == 10)
										objectRet = c.getDeclaredConstructor(v.get(0),v.get(1),v.get(2),v.get(3),v.get(4),v.get(5),v.get(6),v.get(7),v.get(8),v.get(9)).newInstance(p1,p2,p3,p4,p5,p6,p7,p8,p9,p10);
									// Stops at the first constructor that succeeded. If an
									// argument does not fit, newInstance throws before this point.
									break;
								}
							}
						}
					}
					// With no arguments, the no-argument constructor is used whatever the search
					// above found.
					if (paramNum == 0) {
						err.errorCode = 0;
						err.errorMsg = "";
						objectRet = c.newInstance();

						String sCN = objectRet.getClass().getName();
				
						// A new CordovaPlugin whose class name contains "org." or "com." is wired
						// to the main Cordova interface and web view from MobServiceApp before it
						// is returned.
						if ((sCN.indexOf("org.")>=0 || sCN.indexOf("com.")>=0) && objectRet instanceof CordovaPlugin) {
							((CordovaPlugin)objectRet).privateInitialize("ServiceNameNoUse", 
									MobServiceApp.EonGetMainCordovaInterfaceImpl(), MobServiceApp.EonGetMainWebView(), null);
						}
					}
					else
					{
						// These codes apply only when no constructor succeeded.
						if (StatusObj == -1) {
							err.errorCode = StatusObj;
							err.errorMsg = "Failed to find the function.";
							return objectRet;	
						}
						else if (StatusObj == -2)
						{
							err.errorCode = StatusObj;
							err.errorMsg = "Incorrect number of parameters in the function.";
							return objectRet;
						}
						else if (StatusObj == -3)
						{
							err.errorCode = StatusObj;
							err.errorMsg = "Incorrect parameter type in the function.";
							return objectRet;
						} 
					}
					// Success with no instance, for example a paramNum above 10 that matches a
					// constructor's arity but runs no newInstance branch, is reported as -4.
					if (err.errorCode == 0 && objectRet == null) {
						err.errorCode = -4;
						err.errorMsg = "Return null.";
					}
				}
				else {
					// getMethods lists public methods, inherited ones included. Names are compared
					// without regard to case, and overloads are tried in array order until one
					// succeeds.
					Method methodnative=null;
					Method[] nl = c.getMethods();
					ArrayList<Integer> alInt = null;
					ArrayList<Long> alLong = null;				
					ArrayList<Float> alFloat = null;
					ArrayList<Double> alDouble = null;				
					ArrayList<Object> aloObject = null;				
					ArrayList<Boolean> alBoolean = null;				
					ArrayList<Character> alCharacter = null;				
					ArrayList<Short> alShort = null;	
					ArrayList<Byte> alByte = null;
					ArrayList<String>alString = null;					
					//for plugin objects p2 is turned into a JSONArray only once; p3 is taken over and passed as null
					int p3Value = 0;
					
					// 0 means a candidate was invoked, -91 and -99 mean its invocation threw, and
					// -1 to -3 have the same meaning as in the constructor path.
					int StatusObj = -1;  //-1 for not find the function.
					for (int i = 0;i < nl.length; i++)
					{
						Class[] cs = nl[i].getParameterTypes();//the type of the parameters				
						if (nl[i].getName().toString().equalsIgnoreCase(lpszMethod)) {
							if (StatusObj > -2)
								StatusObj = -2;//-2 for "Incorrect number of parameters."
							// Only candidates with exactly paramNum parameters are tried.
							if (cs.length == paramNum) {
								methodnative = nl[i];
								
								// A null p1 keeps the name "null", which TypeIsSame accepts for
								// any non-primitive parameter other than String.
								String n1 = "null";
								String n2 = null;
								if (paramNum >= 1) {
									if (p1 != null) {
										n1 = p1.getClass().getName();//the type of the parameters									
									}
									// Only the first argument is type-checked here. A mismatch in
									// any later argument surfaces as IllegalArgumentException from
									// invoke, reported as -91.
									n2 = (cs[0]).getName();
									Log.w("n1:" + n1, "Jaltatra-Java");
									Log.w("n2:" + n2, "Jaltatra-Java");
									// An ArrayList is copied into the array type named by the
									// parameter's descriptor, such as "[I" for int[]. p1 itself is
									// replaced, so later candidates see the converted value. A
									// null element unboxed into a primitive array throws, reported
									// as -20.
									if (n1.equalsIgnoreCase("java.util.ArrayList")) {
										if (n2.equalsIgnoreCase("[B")) {
											alByte = (ArrayList<Byte>)p1;
											byte[] b = new byte[alByte.size()];
											for (int inx=0; inx < alByte.size(); inx++)
												b[inx] = alByte.get(inx);
											p1 = b;
										}
										else if (n2.equalsIgnoreCase("[Ljava.lang.Byte;")) {
											alByte = (ArrayList<Byte>)p1;
											Byte[] ib = new Byte[alByte.size()];
											for (int inx=0; inx < alByte.size(); inx++)
												ib[inx] = alByte.get(inx);
											p1 = ib;
										}
										else if (n2.equalsIgnoreCase("[C")) {
											alCharacter = (ArrayList<Character>)p1;
											char[] b = new char[alCharacter.size()];
											for (int inx=0; inx < alCharacter.size(); inx++)
												b[inx] = alCharacter.get(inx);
											p1 = b;
										}
										else if (n2.equalsIgnoreCase("[Ljava.lang.Character;")) {
											alCharacter = (ArrayList<Character>)p1;
											Character[] Cb = new Character[alCharacter.size()];
											for (int inx=0; inx < alCharacter.size(); inx++)
												Cb[inx] = alCharacter.get(inx);
											p1 = Cb;
										}
										else if (n2.equalsIgnoreCase("[Z")) {
											alBoolean = (ArrayList<Boolean>)p1;
											boolean[] bb = new boolean[alBoolean.size()];
											for (int inx=0; inx < alBoolean.size(); inx++)
												bb[inx] = alBoolean.get(inx);
											p1 = bb;
										}
										else if (n2.equalsIgnoreCase("[Ljava.lang.Boolean;")) {
											alBoolean = (ArrayList<Boolean>)p1;
											Boolean[] Bb = new Boolean[alBoolean.size()];
											for (int inx=0; inx < alBoolean.size(); inx++)
												Bb[inx] = alBoolean.get(inx);
											p1 = Bb;
										}
										else if (n2.equalsIgnoreCase("[S")) {
											alShort = (ArrayList<Short>)p1;
											short[] sb = new short[alShort.size()];
											for (int inx=0; inx < alShort.size(); inx++)
												sb[inx] = alShort.get(inx);
											p1 = sb;
										}
										else if (n2.equalsIgnoreCase("[Ljava.lang.Short;")) {
											alShort = (ArrayList<Short>)p1;
											Short[] SB = new Short[alShort.size()];
											for (int inx=0; inx < alShort.size(); inx++)
												SB[inx] = alShort.get(inx);
											p1 = SB;
										}
										else if (n2.equalsIgnoreCase("[I")) {
											alInt = (ArrayList<Integer>)p1;
											int[] i_b = new int[alInt.size()];
											for (int ii = 0; ii < alInt.size(); ii++)
												i_b[ii] = alInt.get(ii);
											p1 = i_b;
										}
										else if (n2.equalsIgnoreCase("[Ljava.lang.Integer;")) {
											alInt = (ArrayList<Integer>)p1;
											//use Integer not use int to compatible "null" value
											Integer[] ii_b = new Integer[alInt.size()];
											for (int ii = 0; ii < alInt.size(); ii++)
												ii_b[ii] = alInt.get(ii);
											p1 = ii_b;
										}
										else if (n2.equalsIgnoreCase("[J")) {
											alLong = (ArrayList<Long>)p1;
											long[] l_b = new long[alLong.size()];
											for (int ii = 0; ii < alLong.size(); ii++)
												l_b[ii] = alLong.get(ii);
											p1 = l_b;
										}
										else if (n2.equalsIgnoreCase("[Ljava.lang.Long;")) {
											alLong = (ArrayList<Long>)p1;
											//use Long not use long to compatible "null" value
											Long[] l_B = new Long[alLong.size()];
											for (int ii = 0; ii < alLong.size(); ii++)
												l_B[ii] = alLong.get(ii);
											p1 = l_B;
										}
										else if (n2.equalsIgnoreCase("[F")) {
											alFloat = (ArrayList<Float>)p1;
											float[] f_b = new float[alFloat.size()];
											for (int ii = 0; ii < alFloat.size(); ii++)
												f_b[ii] = alFloat.get(ii);
											p1 = f_b;
										}
										else if (n2.equalsIgnoreCase("[Ljava.lang.Float;")) {
											alFloat = (ArrayList<Float>)p1;
											//use Float not use float to compatible "null" value
											Float[] Ff_b = new Float[alFloat.size()];
											for (int ii = 0; ii < alFloat.size(); ii++)
												Ff_b[ii] = alFloat.get(ii);
											p1 = Ff_b;
										}
										else if (n2.equalsIgnoreCase("[D")) {
											alDouble = (ArrayList<Double>)p1;
											double[] d_b = new double[alDouble.size()];
											for (int ii = 0; ii < alDouble.size(); ii++)
												d_b[ii] = alDouble.get(ii);
											p1 = d_b;
										}
										else if (n2.equalsIgnoreCase("[Ljava.lang.Double;")) {
											alDouble = (ArrayList<Double>)p1;
											//use Double not use double to compatible "null" value
											Double[] D_B = new Double[alDouble.size()];
											for (int ii = 0; ii < alDouble.size(); ii++)
												D_B[ii] = alDouble.get(ii);
											p1 = D_B;
										}
										else if (n2.equalsIgnoreCase("[Ljava.lang.String;")) {
											alString = (ArrayList<String>)p1;
											String[] s_b = new String[alString.size()];
											for (int ii = 0; ii < alString.size(); ii++)
												s_b[ii] = alString.get(ii);
											p1 = s_b;										
										}
										else if (n2.equalsIgnoreCase("[Ljava.lang.Object;")) {
											aloObject = (ArrayList<Object>)p1;
											Object[] o_b = new Object[aloObject.size()];
											for (int ii = 0; ii < aloObject.size(); ii++)
												o_b[ii] = aloObject.get(ii);
											p1 = o_b;
										}
										else
										{
											// Any other parameter type, including a non-array such
											// as java.util.List, receives null in place of the
											// list.
											p1 = null;	
										}
									}
								}
								
								// n1 still holds the list's class name after conversion, so an
								// array parameter passes through TypeIsSame's ArrayList rule.
								if (paramNum == 0 || TypeIsSame(n1, n2)) {
								    Log.w("invoke:", "Jaltatra-Java");
									err.errorCode = 0;
									err.errorMsg = "";
									// Lets a void method that returns null count as done, where a
									// null from a non-void method moves on to the next overload.
									boolean isVoid = nl[i].getReturnType().getName().equalsIgnoreCase("void");
									StatusObj = 0;
									if (paramNum == 0)
									{
										try {
											// For a static method, invoke ignores objP, so a class
											// name string or Class works as the receiver.
											objectRet = methodnative.invoke(objP);
										} catch (IllegalArgumentException e) {
											e.printStackTrace();
											// -91 marks arguments the method would not accept. -99
											// covers everything else, including exceptions thrown
											// by the method itself, which are caught here rather
											// than by the outer -12 handler.
											StatusObj = -91;
											err.errorCode = StatusObj;
											err.errorMsg = e.toString();	
										} catch (Exception e) {
											StatusObj = -99;
											err.errorCode = StatusObj;
											err.errorMsg = e.toString();	
											e.printStackTrace();
										}
									}
									else if(paramNum == 1)
									{
										try {
											objectRet = methodnative.invoke(objP, p1);
										} catch (IllegalArgumentException e) {
											e.printStackTrace();
											StatusObj = -91;
											err.errorCode = StatusObj;
											err.errorMsg = e.toString();	
										} catch (Exception e) {
											StatusObj = -99;
											err.errorCode = StatusObj;
											err.errorMsg = e.toString();	
											e.printStackTrace();
										}
									}
									else if(paramNum == 2)
									{
										try {
											objectRet = methodnative.invoke(objP, p1, p2);
										} catch (IllegalArgumentException e) {
											e.printStackTrace();
											StatusObj = -91;
											err.errorCode = StatusObj;
											err.errorMsg = e.toString();	
										} catch (Exception e) {
											StatusObj = -99;
											err.errorCode = StatusObj;
											err.errorMsg = e.toString();	
											e.printStackTrace();
										}
									}
									else if(paramNum == 3)
									{
										try {
											String sObjClass = objP.getClass().getName();
											// For a target whose class name contains "org." or
											// "com.", p2 must be text, which StrToJsA turns into a
											// JSONArray. p3 must be an Integer, which is kept in
											// p3Value and passed on as null. A nonzero p3Value
											// stops this conversion from running again for later
											// overloads.
											if ((sObjClass.indexOf("org.") >= 0 || sObjClass.indexOf("com.") >= 0) && p3Value == 0) {
												p2 = StrToJsA((String) p2);
												p3Value = (Integer) p3;
												p3 = null;
											}
											objectRet = methodnative.invoke(objP, p1, p2, p3);
										} catch (IllegalArgumentException e) {
											e.printStackTrace();
											StatusObj = -91;
											err.errorCode = StatusObj;
											err.errorMsg = e.toString();	
										}catch (Exception e) {
											StatusObj = -99;
											err.errorCode = StatusObj;
											err.errorMsg = e.toString();	
											e.printStackTrace();
										}
									}
									else if(paramNum == 4)
									{
										try {
											objectRet = methodnative.invoke(objP, p1, p2, p3, p4);
										} catch (IllegalArgumentException e) {
											e.printStackTrace();
											StatusObj = -91;
											err.errorCode = StatusObj;
											err.errorMsg = e.toString();	
										}catch (Exception e) {
											StatusObj = -99;
											err.errorCode = StatusObj;
											err.errorMsg = e.toString();	
											e.printStackTrace();
										}
									}
									else if(paramNum == 5)
									{
										try {
											objectRet = methodnative.invoke(objP, p1, p2, p3, p4, p5);
										} catch (IllegalArgumentException e) {
											e.printStackTrace();
											StatusObj = -91;
											err.errorCode = StatusObj;
											err.errorMsg = e.toString();	
										} catch (Exception e) {
											StatusObj = -99;
											err.errorCode = StatusObj;
											err.errorMsg = e.toString();	
											e.printStackTrace();
										}
									}
									else if(paramNum == 6)
									{
										try {
											objectRet = methodnative.invoke(objP, p1, p2, p3, p4, p5, p6);
										} catch (IllegalArgumentException e) {
											e.printStackTrace();
											StatusObj = -91;
											err.errorCode = StatusObj;
											err.errorMsg = e.toString();	
										}catch (Exception e) {
											StatusObj = -99;
											err.errorCode = StatusObj;
											err.errorMsg = e.toString();	
											e.printStackTrace();
										}
									}
									else if(paramNum == 7)
									{
										try {
											objectRet = methodnative.invoke(objP, p1, p2, p3, p4, p5, p6, p7);
										} catch (IllegalArgumentException e) {
											e.printStackTrace();
											StatusObj = -91;
											err.errorCode = StatusObj;
											err.errorMsg = e.toString();	
										}catch (Exception e) {
											StatusObj = -99;
											err.errorCode = StatusObj;
											err.errorMsg = e.toString();	
											e.printStackTrace();
										}
									}
									else if(paramNum == 8)
									{
										try {
											objectRet = methodnative.invoke(objP, p1, p2, p3, p4, p5, p6, p7, p8);
										} catch (IllegalArgumentException e) {
											e.printStackTrace();
											StatusObj = -91;
											err.errorCode = StatusObj;
											err.errorMsg = e.toString();	
										}catch (Exception e) {
											StatusObj = -99;
											err.errorCode = StatusObj;
											err.errorMsg = e.toString();	
											e.printStackTrace();
										}
									}
									else if(paramNum == 9)
									{
										try {
											objectRet = methodnative.invoke(objP, p1, p2, p3, p4, p5, p6, p7, p8, p9);
										} catch (IllegalArgumentException e) {
											e.printStackTrace();
											StatusObj = -91;
											err.errorCode = StatusObj;
											err.errorMsg = e.toString();	
										}catch (Exception e) {
											StatusObj = -99;
											err.errorCode = StatusObj;
											err.errorMsg = e.toString();	
											e.printStackTrace();
										}
									}
									else if(paramNum == 10)
									{
										try {
											// Passing the explicit array is the same as listing
											// the ten arguments.
											objectRet = methodnative.invoke(objP,new Object[]{p1, p2, p3, p4, p5, p6, p7, p8, p9, p10});
										} catch (IllegalArgumentException e) {
											e.printStackTrace();
											StatusObj = -91;
											err.errorCode = StatusObj;
											err.errorMsg = e.toString();	
										}catch (Exception e) {
											StatusObj = -99;
											err.errorCode = StatusObj;
											err.errorMsg = e.toString();	
											e.printStackTrace();
										}
									}

									//stop at the first call that returned a value or a void call that did not fail
									if (objectRet != null || (isVoid && StatusObj > -90)) {
										// Otherwise the search continues, and err keeps the code
										// of the last failed invoke unless a later candidate
										// succeeds.
										break;
									}
								}
								else {
									// A same-arity overload whose first parameter does not fit is
									// skipped, and the -3 status is kept.
									Log.w("<- continue:", "Jaltatra-Java");
									if (StatusObj > -3)
										StatusObj = -3;  //-3 for "Incorrect parameter type."
								}
							}
						}
					}
					
					// Only the search statuses get messages here; 0, -91 and -99 were already
					// written to err inside the loop.
					if (StatusObj == -1) {//-1 for not find the function."
						err.errorCode = StatusObj;
						err.errorMsg = "Failed to find the function.";
					}
					else if (StatusObj == -2) {//-2 for "Incorrect number of parameters."
						err.errorCode = StatusObj;
						err.errorMsg = "Incorrect number of parameters in the function.";
					}
					else if (StatusObj == -3)
					{
						err.errorCode = StatusObj;
						err.errorMsg = "Incorrect parameter type in the function.";
					}
				}
			}
			else if (i_invoke == GETPROPERTY_INVOKE) {
				// getField finds public fields, inherited ones included; a missing field throws
				// and is reported as -16.
				Field f = c.getField(lpszMethod);
				//return the object value of the native class
				objectRet = f.get(objP);
				Log.w("GetProperty:" + (objectRet == null ? null : objectRet.getClass()), "Jaltatra-Java");
			}
			else if (i_invoke == SETPROPERTY_INVOKE) {
				Field f = c.getField(lpszMethod);
				// A value of the wrong type throws IllegalArgumentException, reported as -20.
				f.set(objP, p1);
				Log.w("SetProperty:" + (p1 == null ? null : p1.getClass()), "Jaltatra-Java");
				//return the object value of the native class
				objectRet = f.get(objP);
			}
		} catch (IllegalAccessException e) {
			// Outer codes: -11 access denied, -12 a constructor threw, -13 class not found, -14
			// instantiation failed, -15 no such constructor, -16 no such field, -20 anything else.
			err.errorCode = -11;
			err.errorMsg = e.toString();
			e.printStackTrace();
			objectRet = null;
		} catch (InvocationTargetException e) {
			err.errorCode = -12;
			err.errorMsg = e.toString();
			e.printStackTrace();
			objectRet = null;
		}  catch (ClassNotFoundException e) {
			// Setting -13 before the retry makes the recursive call skip this block, so the
			// application loader is tried once only.
			if (err.errorCode != -13) {
				err.errorCode = -13;
				err.errorMsg = e.toString();
			
				//retry once with the class loaded by the application
				String szClassName = objP.toString();
				int n = szClassName.indexOf("::class");
				// The "::class" suffix is removed before loading, the same way as in the first
				// attempt.
				Class clazz = MobServiceApp.LoadClass(n > 0 ? szClassName.substring(0, n) : szClassName);
				if (clazz != null && n > 0) {
					//"name::class" asks for the class itself
					err.errorCode = 0;
					err.errorMsg = "";
					return clazz;
				}
				// The recursive call gets the Class itself, so its isClass check uses it directly.
				// If LoadClass returns null, the call ends with -13 and null.
				if (clazz != null)
					return InvokeAPI(clazz, lpszMethod, i_invoke, paramNum, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, err);
			}
			
			e.printStackTrace();
			objectRet = null;
		} catch (InstantiationException e) {
			err.errorCode = -14;
			err.errorMsg = e.toString();
			e.printStackTrace();
			objectRet = null;
		} catch (NoSuchMethodException e) {
			err.errorCode = -15;
			err.errorMsg = e.toString();
			e.printStackTrace();
			objectRet = null;
		} catch (NoSuchFieldException e) {
			err.errorCode = -16;
			err.errorMsg = e.toString();
			e.printStackTrace();
			objectRet = null;
		} catch (Exception e) {
			err.errorCode = -20;
			err.errorMsg = e.toString();
			e.printStackTrace();
			objectRet = null;
		}
		
		return objectRet;
	}
	
	public static Object InvokeAPI(Object objP, String lpszMethod, int i_invoke,  
			Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7, Object p8, Object p9, Object p10, InvokeNativeError err) {
		// Each shorter overload passes its own argument count and pads the unused slots with
		// Integer 0, so the constructor path's getClass calls never see null padding.
		return InvokeAPI(objP, lpszMethod, i_invoke, 10, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, err);
	}
	
	public static Object InvokeAPI(Object objP, String lpszMethod, int i_invoke,  
			Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7, Object p8, Object p9, InvokeNativeError err) {
		// Nine arguments; the tenth slot is padding.
		return InvokeAPI(objP, lpszMethod, i_invoke, 9, p1, p2, p3, p4, p5, p6, p7, p8, p9, 0, err);
	}
	
	//call the native API
	public static Object InvokeAPI(Object objP, String lpszMethod, int i_invoke, 
			Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7, Object p8, InvokeNativeError err) {
		// Eight arguments; two padded slots.
		return InvokeAPI(objP, lpszMethod, i_invoke, 8, p1, p2, p3, p4, p5, p6, p7, p8, 0, 0, err);
	}
	
	public static Object InvokeAPI(Object objP, String lpszMethod, int i_invoke,  
			Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7, InvokeNativeError err) {
		// Seven arguments; three padded slots.
		return InvokeAPI(objP, lpszMethod, i_invoke, 7, p1, p2, p3, p4, p5, p6, p7, 0, 0, 0, err);
	}
	
	//call the native API
	public static Object InvokeAPI(Object objP, String lpszMethod, int i_invoke,  
			Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, InvokeNativeError err) {
		// Six arguments; four padded slots.
		return InvokeAPI(objP, lpszMethod, i_invoke, 6, p1, p2, p3, p4, p5, p6, 0, 0, 0, 0, err);
	}

	//call the native API
	public static Object InvokeAPI(Object objP, String lpszMethod, int i_invoke,  
			Object p1, Object p2, Object p3, Object p4, Object p5, InvokeNativeError err) {
		// Five arguments; five padded slots.
		return InvokeAPI(objP, lpszMethod, i_invoke, 5, p1, p2, p3, p4, p5, 0, 0, 0, 0, 0, err);
	}

	//call the native API
	public static Object InvokeAPI(Object objP, String lpszMethod, int i_invoke,  
			Object p1, Object p2, Object p3, Object p4, InvokeNativeError err) {
		// Four arguments; six padded slots.
		return InvokeAPI(objP, lpszMethod, i_invoke, 4, p1, p2, p3, p4, 0, 0, 0, 0, 0, 0, err);
	}

	//call the native API
	public static Object InvokeAPI(Object objP, String lpszMethod, int i_invoke,  
			Object p1, Object p2, Object p3, InvokeNativeError err) {
		// Three arguments; this is the count that can trigger the JSONArray conversion of p2
		// above.
		return InvokeAPI(objP, lpszMethod, i_invoke, 3, p1, p2, p3, 0, 0, 0, 0, 0, 0, 0, err);
	}
	
	//call the native API
	public static Object InvokeAPI(Object objP, String lpszMethod, int i_invoke,  
			Object p1, Object p2, InvokeNativeError err) {
		// Two arguments; eight padded slots.
		return InvokeAPI(objP, lpszMethod, i_invoke, 2, p1, p2, 0, 0, 0, 0, 0, 0, 0, 0, err);
	}
	
	//call the native API
	public static Object InvokeAPI(Object objP, String lpszMethod, int i_invoke,  
			Object p1, InvokeNativeError err) {
		// One argument; this is the only slot that undergoes ArrayList conversion and type
		// checking.
		return InvokeAPI(objP, lpszMethod, i_invoke, 1, p1, 0, 0, 0, 0, 0, 0, 0, 0, 0, err);
	}
	
	//call the native API
	public static Object InvokeAPI(Object objP, String lpszMethod, int i_invoke,  
			InvokeNativeError err) {
		// No arguments; used for no-argument methods, EonCreate with the default constructor, and
		// reading a field.
		return InvokeAPI(objP, lpszMethod, i_invoke, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, err);
	}
}
