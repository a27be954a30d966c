/*
 * Lists the test case titles of the category named in the starting intent. Tapping a row opens
 * TestCaseActivity with that category and the tapped title.
 */
package com.jaltatra.mobile.amp.test;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class TestCaseListActivity extends ListActivity {
	
	/**
	 * Extra key that TestCatogaryActivity fills in.
	 */
	public static final String EXTRA_CATEGORY = "com.jaltatra.mobile.demo.TestCaseListActivity.EXTRA_CATEGORY";

	/**
	 * Kept so a tap can forward the category to TestCaseActivity.
	 */
	public String strTestCategory;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//hide the title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		strTestCategory = intent.getStringExtra(EXTRA_CATEGORY);

		AmpTester tester = AmpTester.getTester();
		// Null for an unknown or empty category, which is shown as an empty list.
		String[] strTestCases = tester.getTestCases(strTestCategory);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				strTestCases != null ? strTestCases : new String[0]);

		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Rows from simple_list_item_1 are TextViews, so the row's text is the title used as the
		// lookup key.
		String strTestCaseTitle = ((TextView)v).getText().toString();

		Intent intent = new Intent(this, TestCaseActivity.class);
		intent.putExtra(TestCaseActivity.EXTRA_CATEGORY, strTestCategory);
		intent.putExtra(TestCaseActivity.EXTRA_TESTCASE, strTestCaseTitle);
		startActivity(intent);
	}
}
