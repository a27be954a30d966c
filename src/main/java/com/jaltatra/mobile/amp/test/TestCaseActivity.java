/*
 * Reads the category and title from the starting intent and looks the case up in the AmpTester
 * singleton. It copies the case's procedure value into JaltatraActivity's static field, then
 * builds a screen of absolutely positioned views. An unknown case shows an info dialog and returns
 * before createUI, so no Run button is created. The button starts JaltatraActivity only for a
 * nonzero procedure value. Back posts a quit message to the native thread whose id
 * JaltatraActivity holds.
 */
package com.jaltatra.mobile.amp.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.AbsoluteLayout.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.R;
import com.jaltatra.mobile.amp.define.WindowsMacroDef;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;
import com.jaltatra.mobile.amp.runtime.ContainerView;

/**
 * Shows one test case's title and description and launches JaltatraActivity to run it.
 */
public class TestCaseActivity extends Activity {
	
	/**
	 * Extra keys that TestCaseListActivity fills in when it starts this activity.
	 */
	public static final String EXTRA_CATEGORY = "com.jaltatra.mobile.demo.TestCaseActivity.EXTRA_CATEGORY";	
	public static final String EXTRA_TESTCASE = "com.jaltatra.mobile.demo.TestCaseActivity.EXTRA_TESTCASE";	
	
	/**
	 * Lets the anonymous click listener pass this activity as the intent's context.
	 */
	public Activity mActivity = this;
	
	public String strTestCategory;
	public String strTestCaseTitle;
	public String strTestCaseDescription;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//hide the title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Must follow requestWindowFeature, which the platform rejects once content has been set.
		setContentView(R.layout.activity_main);

		Intent intent = getIntent();
		strTestCategory = intent.getStringExtra(EXTRA_CATEGORY);
		strTestCaseTitle = intent.getStringExtra(EXTRA_TESTCASE);
		
		AmpTester tester = AmpTester.getTester();
		AmpTester.TestCase testCase = tester.getTestCase(strTestCategory, strTestCaseTitle);
		// Also covers missing extras. Returning here skips createUI, so the screen stays empty
		// apart from the dialog.
		if(testCase == null) {
			Builder msgBuilder = new AlertDialog.Builder(this);
			msgBuilder.setTitle("info");
			msgBuilder.setMessage("unknown testcase [" + strTestCaseTitle + "].");
			msgBuilder.create().show();			
			return;
		}
		
		strTestCaseDescription = testCase.strDescription;

		// Handed over through a static field; JaltatraActivity reads it after this activity starts
		// it, so it must be set before the button can be pressed.
		JaltatraActivity.pTestCaseProc = testCase.pTestCaseProc;

		createUI();
	}
	
	/**
	 * Adds an AbsoluteLayout to the MainView container from activity_main and places three views
	 * in pixel positions taken from the visible display frame.
	 */
	private void createUI() {
		AbsoluteLayout mainContent = new AbsoluteLayout(this);

		ContainerView mainContainer = (ContainerView) findViewById(R.id.MainView);
		mainContainer.addView(mainContent);
		mainContainer.setPadding(0, 0, 0, 0);
		
		Rect rect = new Rect();
		Window win = this.getWindow();

		// Example: a frame from (0,50) to (1080,1920) gives width 1080 and height 1870. The title
		// sits at y 50 with height 100, the description at y 120 with height 1570, and the button
		// at y 1620 with height 100.
		win.getDecorView().getWindowVisibleDisplayFrame(rect);
		int nScreenWidth = rect.right - rect.left;
		int nScreenHeight = rect.bottom - rect.top;
		
		LayoutParams lParam1 = new LayoutParams(nScreenWidth, 100, rect.left, rect.top);
		TextView txtTestCaseTitle =  new TextView(this);
		txtTestCaseTitle.setLayoutParams(lParam1);
		txtTestCaseTitle.setText(strTestCaseTitle);
		mainContent.addView(txtTestCaseTitle);

		LayoutParams lParam2 = new LayoutParams(nScreenWidth, nScreenHeight - 300, 0, 120);
		TextView txtTestCaseDesc =  new TextView(this);
		txtTestCaseDesc.setLayoutParams(lParam2);
		txtTestCaseDesc.setGravity(Gravity.TOP | Gravity.LEFT);
		txtTestCaseDesc.setText(strTestCaseDescription);
		mainContent.addView(txtTestCaseDesc);
		
		LayoutParams lParam3 = new LayoutParams(nScreenWidth, 100, 0, nScreenHeight - 250);
		Button startButton = new Button(this);
		startButton.setLayoutParams(lParam3);
		startButton.setText("Run TestCase");
		mainContent.addView(startButton);
		startButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Zero stands for no procedure, so a dialog is shown instead of launching.
				if(JaltatraActivity.pTestCaseProc != 0) {
					Intent intent = new Intent();
					
					// setClass names the component explicitly, so the target is JaltatraActivity
					// in this package.
					intent.setPackage("com.jaltatra.mobile.amp");
					intent.setClass(mActivity, JaltatraActivity.class);
					startActivity(intent);
				}
				else {
					Builder msgBuilder = new AlertDialog.Builder(TestCaseActivity.this);
					msgBuilder.setTitle("info");
					msgBuilder.setMessage("unknown testcase procedure.");
					msgBuilder.create().show();			
				}
	        }
		});
		
	}
	

	@Override
	public void onBackPressed() {
		//post message 18 to the native thread before leaving
		NDKAppFunction.JavaPostThreadMessage(JaltatraActivity.mThreadId, 0, WindowsMacroDef.WM_QUIT, 0, 0, 0, 0);
		// The message is posted first, and the default handling then finishes this activity.
		super.onBackPressed();
	}
	
}
