/*
 * Checks how the app answers window actions 93, 94, 115, 151 and 152, which open system screens
 * for a result. A test runs a script, waits for the intent the activity starts for a result, and
 * feeds a result back through the shadow activity. It then reads the engine's printed answer.
 * Photos are real JPEG files with an EXIF orientation in a temp directory, so the upright check
 * can compare decoded bounds. Two content providers act as the document provider and the media
 * store for path lookups. One test drives CameraView directly with no script.
 */
package com.mirario.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.runtime.ContainerView;
import com.jaltatra.mobile.amp.runtime.MobServiceApp;
import com.jaltatra.mobile.amp.wnd.CameraView;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** Window actions 93, 94, 115, 151, 152: system screens started for a result, and the scanner. */
@RunWith(RobolectricTestRunner.class)
public class ResultActionTest
{
	private AppRun run;
	/**
	 * A fresh temp directory per instance; JUnit 4 builds one instance per test method, so each
	 * test gets its own directory.
	 */
	private final File dir;

	public ResultActionTest() throws Exception
	{
		dir = Files.createTempDirectory("results").toFile();
	}

	@After
	public void quit()
	{
		if (run != null)
			run.quit();
	}

	/** Waits for the next screen the app starts for a result. */
	private ShadowActivity.IntentForResult started()
	{
		final ShadowActivity shadow = shadowOf(run.activity);
		// peek leaves the entry in place, so idling can stop once it appears. get then removes it,
		// so a second call waits for the next screen.
		AppRun.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null, "a screen started for a result");
		return shadow.getNextStartedActivityForResult();
	}

	private File photo(int width, int height, int orientation) throws Exception
	{
		File file = new File(dir, "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank bitmap is enough, because only its size is checked, through size().
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The orientation tag is written after compressing because Bitmap.compress writes no EXIF;
		// saveAttributes rewrites the file in place.
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
		return file;
	}

	private static BitmapFactory.Options size(File file)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds only: no pixels are decoded and decodeFile returns null, but outWidth and
		// outHeight are filled in.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		return options;
	}

	@Test
	public void photoResultIsTurnedUprightAndReported() throws Exception
	{
		File file = photo(40, 20, ExifInterface.ORIENTATION_ROTATE_90);
		// In these scripts i:0 asks for a photo and i:1 for a video. The path is where the camera
		// screen is told to write.
		run = AppRun.script("window 93 i:0 s:\"" + file + "\" -> i s");

		ShadowActivity.IntentForResult capture = started();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		assertEquals(JaltatraActivity.ACTIVITY_RESULT_CAMERA_PHOTO, capture.requestCode);
		assertEquals(Uri.fromFile(file), capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		// RESULT_OK with no data means the app works from the file it named as EXTRA_OUTPUT. It
		// turns the image by the ROTATE_90 tag, so 40x20 becomes 20x40, and answers -1 with the
		// path.
		shadowOf(run.activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
		assertEquals("engine: window 93 -> 1 [-1 \"" + file + "\"]", run.await("engine: window 93"));
		assertEquals(20, size(file).outWidth);
		assertEquals(40, size(file).outHeight);
	}

	@Test
	public void cameraPreviewKeepsThePictureShapeAndAListedSize() throws Exception
	{
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo()); // one camera, facing back
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CameraView front = new CameraView(activity, true); // none facing front: no preview
		front.surfaceCreated(front.getHolder());
		front.surfaceChanged(front.getHolder(), 0, 200, 100);
		front.surfaceDestroyed(front.getHolder());

		CameraView view = new CameraView(activity, false);
		view.setLayoutParams(new ContainerView.LayoutParams(200, 100, 0, 0));
		view.surfaceCreated(view.getHolder());
		// Fits the 4:3 picture shape to the 100-pixel height: 100 * 4 / 3 is 133 after integer
		// division, so the width drops from 200 to 133.
		view.surfaceChanged(view.getHolder(), 0, 200, 100);
		assertEquals(133, view.getLayoutParams().width); // 1280x960 pictures, 4:3
		// hCamera is private, so reflection reads the opened camera to check which preview size it
		// was given.
		Field field = CameraView.class.getDeclaredField("hCamera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(view);
		assertEquals(320, camera.getParameters().getPreviewSize().width); // a listed size (320x240, 640x480)
	}

	@Test
	public void cancelledScreensAnswerCancelledWithoutAnEarlierFile() throws Exception
	{
		File file = photo(40, 20, ExifInterface.ORIENTATION_ROTATE_90);
		// Two actions queued in order; started() is called once for each screen they open.
		run = AppRun.script("window 93 i:0 s:\"" + file + "\" -> i s", "window 94 -> i s");

		// A cancelled photo answers 0 and leaves the file as it was: still 40 wide and not
		// rotated.
		shadowOf(run.activity).receiveResult(started().intent, Activity.RESULT_CANCELED, null);
		assertEquals("engine: window 93 -> 1 [0 \"" + file + "\"]", run.await("engine: window 93"));
		assertEquals(40, size(file).outWidth);

		// the album pick after it does not answer the photo's path
		shadowOf(run.activity).receiveResult(started().intent, Activity.RESULT_CANCELED, null);
		assertEquals("engine: window 94 -> 1 [0 null]", run.await("engine: window 94"));
	}

	/** The document provider knows the picked image only by id; the media store has its file. */
	public static class Media extends ContentProvider
	{
		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			// Columns follow the caller's projection, and each row carries a single value.
			MatrixCursor cursor = new MatrixCursor(projection);
			// The media authority answers a file only for selection argument "42"; any other
			// authority answers one null row. So the picked document's path has to come from the
			// media query by id.
			if (uri.getAuthority().equals("media") && "42".equals(args[0]))
				cursor.addRow(new Object[] {"/sdcard/DCIM/IMG_42.jpg"});
			else if (!uri.getAuthority().equals("media"))
				cursor.addRow(new Object[] {null});
			return cursor;
		}

		@Override
		public String getType(Uri uri)
		{
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args)
		{
			return 0;
		}
	}

	/** The media store: its newest video only. */
	public static class Store extends Media
	{
		/**
		 * Static so the test can set it before Robolectric builds the provider; it is the row
		 * answered for every video query.
		 */
		static String video;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			MatrixCursor cursor = new MatrixCursor(projection);
			// Only URIs whose path mentions video get a row; any other query comes back empty.
			if (uri.getPath().contains("video"))
				cursor.addRow(new Object[] {video});
			return cursor;
		}
	}

	@Test
	public void videoWithoutADataUriIsTheNewestVideo() throws Exception
	{
		// The clip is written into dir, and the script below names the same dir, so the test can
		// check that the answered copy lands there.
		Store.video = Files.write(new File(dir, "clip.mp4").toPath(), "clip".getBytes()).toString();
		Robolectric.buildContentProvider(Store.class).create("media");
		run = AppRun.script("window 93 i:1 s:\"" + dir + "\" -> i s");
		// An empty Intent has no data URI, so the app has to find the video in the store, where
		// the newest one is the clip.
		shadowOf(run.activity).receiveResult(started().intent, Activity.RESULT_OK, new Intent());
		String line = run.await("engine: window 93");
		assertTrue(line, line.startsWith("engine: window 93 -> 1 [-1 \"" + dir + "/"));
		// The copy's path is the text between the first and last quote of the answer line.
		File copy = new File(line.substring(line.indexOf('"') + 1, line.lastIndexOf('"')));
		assertEquals("clip", new String(Files.readAllBytes(copy.toPath())));
	}

	@Test
	public void albumDocumentPathIsResolved() throws Exception
	{
		// One provider class serves both the media authority and the documents authority named in
		// the picked URI.
		Robolectric.buildContentProvider(Media.class).create("media");
		Robolectric.buildContentProvider(Media.class).create("com.android.providers.media.documents");
		run = AppRun.script("window 94 -> i s");

		ShadowActivity.IntentForResult pick = started();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		assertEquals(JaltatraActivity.ACTIVITY_RESULT_ALBUMS_PHOTO, pick.requestCode);

		// image%3A42 is the document id image:42 in URL encoding; its 42 is what Media.query
		// matches.
		Intent picked = new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A42"));
		shadowOf(run.activity).receiveResult(pick.intent, Activity.RESULT_OK, picked);
		assertEquals("engine: window 94 -> 1 [-1 \"/sdcard/DCIM/IMG_42.jpg\"]", run.await("engine: window 94"));
	}

	@Test
	public void unpaidAnswerIsPosted() throws Exception
	{
		// The handle from action 7 is kept in $desk and passed to 152, whose i:7 comes back as w=7
		// in the posted message. The wait line holds the script until message 66337 is seen.
		run = AppRun.script("$desk = window 7 -> i", "window 151 s:\"mock\" s:\"client\"",
				"window 152 $desk i:7 s:\"9.99\" s:\"USD\" s:\"Ticket\"", "wait 66337 20000");

		ShadowActivity.IntentForResult pay = started();
		// Besides the payment screen, a PayPal service start is queued, and it must carry the
		// configuration extra.
		Intent service = shadowOf(run.activity).getNextStartedService();
		assertEquals(PayPalService.class.getName(), service.getComponent().getClassName());
		assertNotNull(service.getParcelableExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION));

		assertEquals(PaymentActivity.class.getName(), pay.intent.getComponent().getClassName());
		assertEquals(JaltatraActivity.ACTIVITY_RESULT_PAYMENT, pay.requestCode);
		PayPalPayment payment = pay.intent.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
		assertTrue(payment.toJSONObject().toString(), payment.isProcessable());
		assertEquals("9.99", payment.toJSONObject().getString("amount"));

		// nothing completes a payment: the screen comes back cancelled
		shadowOf(run.activity).receiveResult(pay.intent, Activity.RESULT_CANCELED, null);
		// The hwnd in the message is the desktop view's hashCode, the same value window action 7
		// answers.
		int desk = MobServiceApp.Instance().GetAWSDesktopWindow().view.hashCode();
		assertEquals("engine: message 66337 thread=" + JaltatraActivity.mThreadId + " hwnd=" + desk + " w=7 l=2",
				run.await("engine: message 66337"));
		assertEquals("engine: wait 66337 done hwnd=" + desk + " w=7 l=2", run.await("engine: wait 66337"));
		// A cancelled payment leaves no payment info on the activity.
		assertNull(run.activity.getPaymentInfo());
	}

	@Test
	public void scannedCodeIsShown() throws Exception
	{
		BitMatrix matrix = new QRCodeWriter().encode("Ticket 42", BarcodeFormat.QR_CODE, 120, 120);
		Bitmap bmp = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		// Set modules become black pixels and the rest white, giving the app's decoder a real code
		// to read.
		for (int y = 0; y < 120; y++)
			for (int x = 0; x < 120; x++)
				bmp.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
		File picture = new File(dir, "code.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		run = AppRun.script("window 115 s:\"" + picture + "\" -> i");
		// The answer 1 and a toast with the encoded text show the code was read.
		assertEquals("engine: window 115 -> 1 [1]", run.await("engine: window 115"));
		assertEquals("Ticket 42", ShadowToast.getTextOfLatestToast());
	}
}
