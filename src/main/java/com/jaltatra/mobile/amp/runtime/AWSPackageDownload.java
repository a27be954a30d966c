/*
 * Downloads an APK from a URL and launches its installer, reporting back to a thread that waits on
 * a lock object. run is posted to the UI thread and calls Start. Start checks that the URL ends in
 * .apk, shows a cancellable progress dialog, then copies the response to external storage on a
 * background thread. Cancel and Back set a volatile flag that is checked between chunks. The
 * waiter is notified at once for a non-APK URL; otherwise downloadFinish notifies it when the
 * download thread ends, unless installApp has already ended the process.
 */
package com.jaltatra.mobile.amp.runtime;

import ai.api.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;

import com.jaltatra.mobile.amp.inf.NDKAppFunction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class AWSPackageDownload implements Runnable
{
	private String strApkName;
	private String strURL;

	/**
	 * The result is 0 when nothing was installed, when the download was cancelled, or on an I/O
	 * failure. It is -2 on an HTTP protocol error and 1 after the installer was launched.
	 */
	private int    iResult;
	private ProgressDialog pDialog    = null;
	/**
	 * Written by dialog listeners on the UI thread and read by the download thread, hence
	 * volatile.
	 */
	private volatile boolean bStopDownload = false;

	private Activity 	MainActivity = null;
	/**
	 * Monitor the caller waits on; AppAWSService passes its Handler here.
	 */
	private Object       sysLockObject = null;

	public AWSPackageDownload(String szURL, Object sysDeskTopLock )
	{
		strApkName = "jaltatra_asw.apk";

		// Taken at construction, so the dialog and the installer use the activity that was current
		// then.
		MainActivity = MobServiceApp.Instance().getMainActivity();

		strURL = szURL;

		sysLockObject = sysDeskTopLock;
	}

	@Override
	public void run()
	{
		Start( strURL );
	}

	public int 	Start(String szURL)
	{
		// Reset so that a reused object reports only this run.
		iResult = 0;
		strURL = szURL;
		strApkName = GetApkName(szURL);

		// A non-APK URL means there is nothing to download, so the waiter is released right away.
		if( strApkName == "" )
		{
			synchronized (sysLockObject)
			{
				sysLockObject.notify();
			}
			return iResult;
		}

		showProgressDialog();

		downloadFile();

		return iResult;
	}

	public int GetResult()
	{
		return iResult;
	}


	/**
	 * Returns the last path segment only when its extension is apk in any letter case, else empty.
	 * For example, dir/App.APK gives App.APK, while dir/app.zip and a URL with no slash give
	 * empty.
	 */
	String GetApkName(String szURL)
	{
		int iLen = szURL.lastIndexOf( '/' );

		if( iLen < 0 ) return "";

		String szApp = szURL.substring( iLen+1, szURL.length() );

		iLen = szApp.lastIndexOf( '.' );

		if( iLen < 0 ) return "";

		String szAppType = szApp.substring( iLen+1, szApp.length() );

		if( szAppType.toLowerCase().equals("apk") ) return szApp;

		return "";
	}

	void showProgressDialog()
	{
		// Dialog texts come from the native resource table; an empty result falls back to the
		// English defaults below.
		String title = NDKAppFunction.JavaGetResourceStr(86);
		String message = NDKAppFunction.JavaGetResourceStr(85);
		bStopDownload = false;
		
		pDialog = new ProgressDialog(MainActivity);

		pDialog.setProgress(0);
		pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.setCancelable(false);       
		pDialog.setIcon(R.color.icon_orange_color);
		pDialog.setTitle(title.isEmpty() ? "Download App" : title);
		pDialog.setMessage(message.isEmpty() ? "Please wait..." : message);
		// This later call is the one in effect, so the dialog is cancelable.
		pDialog.setCancelable(true);
		pDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Cancel",
				new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,
					int which){
				bStopDownload = true;
			}
		});
		pDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// Back is consumed, so it stops the download without dismissing the dialog.
				// downloadFinish closes the dialog once the thread has seen the flag.
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					bStopDownload = true;
					return true;
				}else
				{
					return false;
				}

			}
		});

		pDialog.show();
	}

	void downloadFile()
	{
		Thread downFileThread = new Thread() {
			@Override
			public void run()
			{
				DefaultHttpClient client = new DefaultHttpClient();
				HttpGet getRequest = new HttpGet(strURL);
				HttpResponse getResponse;
				InputStream is = null;
				FileOutputStream fos = null;
				try
				{
					getResponse = client.execute(getRequest);
					final HttpEntity getResponseEntity = getResponse.getEntity();

					// getContentLength is -1 when the server sends no length, and the cast wraps
					// lengths beyond int range.
					int iLength = (int) getResponseEntity.getContentLength();

					pDialog.setMax(iLength);

					is = getResponseEntity.getContent();

					if( is != null )
					{
						// The file is saved at the top of external storage under the URL's file
						// name; installApp rebuilds the same path.
						File filePath = new File( Environment.getExternalStorageDirectory(), strApkName);

						fos = new FileOutputStream(filePath);

						byte [] data = new byte[1024];
						int count = 0;

						int downproccess = 0;
						count = is.read(data);

						while( -1 != count )
						{
							// The flag is checked after each read of up to 1024 bytes. A cancel
							// leaves a partial file and skips the install.
							if( bStopDownload ) break;

							fos.write(data, 0, count);

							downproccess += count;
							pDialog.setProgress(downproccess);

							count = is.read(data);
						}

						fos.flush();
						fos.close();

						{
							if( !bStopDownload )
							{
								installApp();
								iResult = 1;
								}
						}
					}
				}
				catch (ClientProtocolException e)
				{
					// Protocol errors are reported as -2; other exceptions leave the result at 0.
					iResult = -2;
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					try
					{
						if( fos != null ) fos.close();
						// Closing the response reads the rest of it first, which a cancel does not wait for.
						if( is != null && !bStopDownload ) is.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					// Runs on every exit from the try, so the dialog closes and the waiter wakes
					// after a failure or a cancel too.
					downloadFinish();
				}
			}
		};
		downFileThread.start();
	}

	void downloadFinish()
	{
		// Called from the download thread, not the UI thread.
		pDialog.cancel();
		synchronized (sysLockObject)
		{
			sysLockObject.notify();
		}
	}

	void installApp()
	{
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From Android 10 a FileProvider content URI with a read grant is used; this needs a
        // provider declared with the authority package name + ".fileprovider". Older releases get
        // a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            File file = new File(Environment.getExternalStorageDirectory(), strApkName);
            Uri uri = FileProvider.getUriForFile(MainActivity.getBaseContext(),
                    MainActivity.getBaseContext().getPackageName() + ".fileprovider", file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else
        {
            intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), strApkName)),
                    "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        MainActivity.startActivity(intent);
        
        // Ends this app's own process right after handing the APK to the installer.
        android.os.Process.killProcess(android.os.Process.myPid());
	}
}
