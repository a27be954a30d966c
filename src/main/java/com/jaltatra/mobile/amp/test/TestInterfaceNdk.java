/*
 * Native entry points: one receives the tester registry, the other runs a procedure value.
 */
package com.jaltatra.mobile.amp.test;

public class TestInterfaceNdk {
	public static native void Initialize(AmpTester tester);
	public static native int RunTestCase(long pTestCaseProc);
}
