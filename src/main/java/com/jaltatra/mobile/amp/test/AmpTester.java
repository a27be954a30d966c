/*
 * Keeps one shared registry of test categories and of test cases, each case holding a title, a
 * description and a long procedure value. Categories sit in a list in registration order, while
 * cases sit in per-category maps keyed by title. The two are filled separately, so a case can be
 * registered under a category never passed to registerCategory, and getCategories will not list
 * it. Lookups answer null, or 0 for the procedure value, when the category or title is absent.
 */
package com.jaltatra.mobile.amp.test;

import java.util.HashMap;
import java.util.Vector;

public class AmpTester {
	
	private Vector<String> vecTestCaseCategory;
	private HashMap<String, HashMap<String, TestCase>> mapTestCaseAndCategory;

	/**
	 * Created on the first getTester call and returned by every later call.
	 */
	private static AmpTester tester = null;
	
	private AmpTester() {
		vecTestCaseCategory = new Vector<String>();
		mapTestCaseAndCategory = new HashMap<String, HashMap<String, TestCase>>();
		
		vecTestCaseCategory.clear();
		mapTestCaseAndCategory.clear();
	}
	
	public static AmpTester getTester() {
		if (tester == null) {
			tester = new AmpTester();
		}
		return tester;
	}
	
	/**
	 * Duplicates are found by a linear equals scan; a repeat returns false and leaves the list
	 * unchanged.
	 */
	public boolean registerCategory(String strCategory) {
		for(String s : vecTestCaseCategory) {
			if(s.equals(strCategory)) {
				return false;
			}
		}
		vecTestCaseCategory.add(strCategory);
		
		return true;
	}
	
	/**
	 * The loop runs at most twice: the first pass creates and stores the missing category map, and
	 * the second finds it. A title already in that category returns false and keeps the earlier
	 * case.
	 */
	public boolean registerTestCase(String strCategory, String strTitle, String strDescription, long pTestCaseProc) {
		HashMap<String, TestCase> mapTestCase = null;
		
		while(true) {
			mapTestCase = mapTestCaseAndCategory.get(strCategory);
			if(mapTestCase != null) {
				break;
			}
			
			mapTestCase = new HashMap<String, TestCase>();
			mapTestCaseAndCategory.put(strCategory, mapTestCase);
		}
		
		TestCase testCase = mapTestCase.get(strTitle);
		if(testCase != null) {
			return false;
		}
		
		testCase = new TestCase();
		testCase.strCategory = strCategory;
		testCase.strTitle = strTitle;
		testCase.strDescription = strDescription;
		testCase.pTestCaseProc = pTestCaseProc;
		
		mapTestCase.put(strTitle, testCase);
		
		return true;
	}
	
	/**
	 * Returns null, not an empty array, when no category is registered.
	 */
	public String[] getCategories() {
		if(vecTestCaseCategory.size() <= 0) {
			return null;
		}
		
		int nIndex = 0;
		String[] strCategories = new String[vecTestCaseCategory.size()];
		for(String s : vecTestCaseCategory) {
			strCategories[nIndex] = s;
			nIndex++;
		}
		
		return strCategories;
	}
	
	/**
	 * Titles come out in HashMap key order, not registration order.
	 */
	public String[] getTestCases(String strCategory) {
		HashMap<String, TestCase> mapTestCase = mapTestCaseAndCategory.get(strCategory);
		if(mapTestCase == null) {
			return null;
		}
		if(mapTestCase.size() <= 0) {
			return null;
		}
		
		int nIndex = 0;
		String[] strTestCases = new String[mapTestCase.size()];
		for(String s : mapTestCase.keySet()) {
			strTestCases[nIndex] = s;
			nIndex++;
		}
	
		return strTestCases;
	}
	
	public TestCase getTestCase(String strCategory, String strTestCaseTitle) {
		HashMap<String, TestCase> mapTestCase = mapTestCaseAndCategory.get(strCategory);
		if(mapTestCase == null) {
			return null;
		}
		if(mapTestCase.size() <= 0) {
			return null;
		}
		
		return mapTestCase.get(strTestCaseTitle);
	}
	
	/**
	 * 0 means the category or the title is unknown.
	 */
	public long getTestCaseProc(String strCategory, String strTestCaseTitle) {
		HashMap<String, TestCase> mapTestCase = mapTestCaseAndCategory.get(strCategory);
		if(mapTestCase == null) {
			return 0;
		}
		
		TestCase testCase = mapTestCase.get(strTestCaseTitle);
		if(testCase == null) {
			return 0;
		}
		
		return testCase.pTestCaseProc;
	}
	
	class TestCase {
		String strCategory;
		String strTitle;
		String strDescription;
		long pTestCaseProc;
	}
	
}
