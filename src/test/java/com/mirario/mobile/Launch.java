package com.mirario.mobile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: the host's part of the start. `mvn test -Dtest=Launch -Durl=<script>` starts the
 * activity named by -Dactivity (default MainActivity) with the intent extra url, idles the main
 * looper while the engine runs (until the activity finishes or -Dseconds pass), prints the view
 * tree and saves the screen as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
	@Test
	public void launch() throws Exception
	{
		String name = System.getProperty("activity", MainActivity.class.getName());
		String url = System.getProperty("url");
		long seconds = Long.parseLong(System.getProperty("seconds", "10"));
		Intent intent = new Intent();
		if (url != null)
			intent.putExtra("url", url);

		// The mark is taken before the activity is built, so lines printed while it starts belong
		// to this run.
		AppRun.mark();
		final Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
				.setup().get();
		// The deadline counts from the end of setup, not from the test's start, so a slow start
		// does not eat into -Dseconds.
		final long end = System.currentTimeMillis() + seconds * 1000;
		AppRun.idleUntil(() -> activity.isFinishing() || System.currentTimeMillis() > end, "the app");

		View root = activity.getWindow().getDecorView();
		print(root, "");
		// createBitmap throws on a zero width or height, as a decor view that was never laid out
		// would give; 1x1 is the floor.
		Bitmap screen = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png.getAbsolutePath());
	}

	private static void print(View view, String indent)
	{
		System.out.println(indent + view.getClass().getName() + " id=" + view.getId() + " " + view.getLeft() + ","
				+ view.getTop() + " " + view.getWidth() + "x" + view.getHeight()
				+ (view.getVisibility() == View.VISIBLE ? "" : " hidden"));
		// Children are printed two spaces deeper than their parent, so the indent shows the tree.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
