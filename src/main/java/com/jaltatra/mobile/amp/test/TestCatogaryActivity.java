/*
 * Entry list of test categories. The static block initializes the native layer when the class
 * loads. onCreate then hands the AmpTester singleton to the native Initialize before reading the
 * categories, so whatever that call registers gets listed. A tap opens TestCaseListActivity for
 * the tapped category.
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

import com.jaltatra.mobile.amp.JaltatraActivity;

public class TestCatogaryActivity extends ListActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//hide the title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		AmpTester tester = AmpTester.getTester();
		
		// Must come before getCategories, which reads what has been registered by then.
		TestInterfaceNdk.Initialize(tester);
		
		String[] strCategories = tester.getCategories();
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, strCategories);
		
		setListAdapter(adapter);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {		
		String strCategory = ((TextView)v).getText().toString();
		
		Intent intent = new Intent(this, TestCaseListActivity.class);
		intent.putExtra(TestCaseListActivity.EXTRA_CATEGORY, strCategory);
		startActivity(intent);
	}
	
	static{
		// Runs once at class load, before onCreate makes any native call.
		JaltatraActivity.initNDK(null);
	}

}
