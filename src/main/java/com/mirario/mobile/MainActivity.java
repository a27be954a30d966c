/*
 * Sets up the app's activity on top of JaltatraActivity: class loading passes a server address to
 * initNDK, attachBaseContext installs MultiDex, and onCreate keeps the screen on and replaces the
 * VM policy. The superclass then calls back for the splash image, for an ordered table of scanner
 * resource IDs, and with each scanned code.
 */
package com.mirario.mobile;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.multidex.MultiDex;

public class MainActivity extends JaltatraActivity {

	static {
		// Runs once when the class is loaded, before any instance exists.
		initNDK("http://203.0.113.10:8080/bm");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the flag is already on the window during the superclass's
		// setup.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		super.onCreate(savedInstanceState);

		setApplicationIcon(R.drawable.launcher_icon);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // for android 7.0 or higher
			// A builder with no detect calls yields a policy that checks nothing, and it replaces
			// any earlier VM policy.
			final StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder().build();
			StrictMode.setVmPolicy(policy);
		}
	}

	@Override
	public void onStartSplash(ImageView imageSplash) {
		Configuration configuration = this.getResources().getConfiguration();
		// Any orientation other than landscape, including undefined, gets the portrait image.
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			imageSplash.setImageResource(R.drawable.launcher_image_landscape);
		} else {
			imageSplash.setImageResource(R.drawable.launcher_image_portrait);
		}
		// FIT_XY stretches the image to the view's bounds without keeping its aspect ratio.
		imageSplash.setScaleType(ScaleType.FIT_XY);
	}

	@Override
	public void onEndSplash() {
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Called after super.attachBaseContext, so the activity already has its base context.
		MultiDex.install(this);
	}

	@Override
	public int[] GetResourceID() {
		// Entries are positional; the 0 values at indices 0, 1 and 4 supply no resource for those
		// slots.
		return new int[] {
				0,
				0,
				com.mirario.mobile.R.layout.capture,
				com.mirario.mobile.R.id.viewfinder_view,
				0,
				com.mirario.mobile.R.id.preview_view,
				com.mirario.mobile.R.raw.beep,
				com.mirario.mobile.R.id.auto_focus,
				com.mirario.mobile.R.id.restart_preview,
				com.mirario.mobile.R.id.decode_succeeded,
				com.mirario.mobile.R.id.decode_failed,
				com.mirario.mobile.R.id.decode,
				com.mirario.mobile.R.id.return_scan_result,
				com.mirario.mobile.R.id.launch_product_query,
				com.mirario.mobile.R.id.quit,
				com.mirario.mobile.R.color.viewfinder_mask,
				com.mirario.mobile.R.color.result_view,
				com.mirario.mobile.R.color.viewfinder_frame,
				com.mirario.mobile.R.color.viewfinder_laser,
				com.mirario.mobile.R.color.possible_result_points,
		};
	}

	@Override
	public void SetQRCode(String scancode) {
		// The scanned text is only shown in a long toast; nothing else is done with it.
		Toast.makeText(
				MainActivity.this,
				scancode,
				Toast.LENGTH_LONG
		).show();
	}
}
