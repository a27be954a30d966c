/*
 * Copies bundled configuration assets into an app data directory and prepares a CA certificate
 * bundle file. The constructor picks the target directory (external files dir when mUseSdCard is
 * set, otherwise the internal files dir) and fixes mCaFile inside it, so setUseSdCard only takes
 * effect if called before construction. Execuate then overwrites the two versioned XML files on
 * every call. It copies the whole config asset tree only when aws.xml is missing, writes system
 * certificates through CertHelper when isNeedInitSSL allows, and unpacks the zip asset when a
 * native app URL is set and its directory is absent.
 */
package com.jaltatra.mobile.amp.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class AwsInit {

	private static final String Tag = "AwsInit";

	/**
	 * Existence of this directory under mAppDataDir is the marker Execuate uses to skip unpacking
	 * the zip again.
	 */
	private static final String mNativeAppDir = "App_running$";

	private static final String mNativeAppZip = "App_running$.zip";

	/**
	 * Asset folder copied when no native app URL is set; mAwsEx is used instead when one is.
	 */
	private static final String mAws = "config/Aws";

	private static final String mAwsEx = "config/AwsEx";

	private static final String mCertFile = "cacert.pem";

	private AssetManager mAssets;

	File mAppDataDir;

	/**
	 * Static, so each new instance overwrites it with its own context's external files dir.
	 */
	private static File mAppSdDataDir;

	private static boolean mUseSdCard = true;

	/**
	 * Null or empty means no native app; the value also decides through isNeedInitSSL whether
	 * certificates are written.
	 */
	static String mNativeAppUrl;

	/**
	 * Read by CertHelper.extractSystemCert as its output path, so an AwsInit must be constructed
	 * before that call.
	 */
	static File mCaFile;

	public static void setNativeAppUrl(String url) {
		mNativeAppUrl = url;
	}

	public static boolean getIsNativeApp() {
		return mNativeAppUrl != null && ! mNativeAppUrl.isEmpty();
	}

	public static boolean getIsUseSdCard() {
		return mUseSdCard;
	}

	public static void setUseSdCard(boolean value) {
		mUseSdCard = value;
	}

	public static File getAppSdDataDir() {
    	return mAppSdDataDir;
    }
	
	public AwsInit(Context ctx) {
		mAssets = ctx.getResources().getAssets();
		mAppSdDataDir = ctx.getExternalFilesDir(null);

		if (mUseSdCard) {
			mAppDataDir = mAppSdDataDir;
		}
		else {
	    	Context appContext = ctx.getApplicationContext();
	    	mAppDataDir = appContext.getFilesDir();
		}

		mCaFile = new File(mAppDataDir, mCertFile);
	}

	private boolean isNeedInitSSL() {
		if (mNativeAppUrl == null) {
			return true;
		}

		if (mNativeAppUrl.length() > "https".length()) {
			String https = mNativeAppUrl.substring(0, "https".length());
			return https.compareToIgnoreCase("https") == 0;			
		}

		return false;
	}
	
	public void Execuate() {
		File awsxml = new File(mAppDataDir, "aws.xml");
		File awsxmlV1 = new File(mAppDataDir, "awsV1.xml");
		File awsxmlV104 = new File(mAppDataDir, "aws104V1.xml");
		// These two files are re-extracted on every run, replacing whatever copy is already on
		// disk.
		extractAssetFile("config/Aws/awsV1.xml", awsxmlV1);
		extractAssetFile("config/Aws/aws104V1.xml", awsxmlV104);
		// aws.xml acts as the marker of an earlier full copy, so the tree is copied once and later
		// local edits survive.
		if (!awsxml.exists()) {
			String awsData = getIsNativeApp()?mAwsEx:mAws;

			extractConfig(awsData, mAppDataDir);
		}

		if (isNeedInitSSL()) {
			CertHelper.extractSystemCert();
		}

		if (getIsNativeApp()) {
			File nativeAppDir = new File(mAppDataDir, mNativeAppDir);
			if(!nativeAppDir.exists()){
				extractAppData();
			}
		}
	}

	/**
	 * Walks the asset folder recursively, creating targetParent first. An entry whose name has no
	 * dot is treated as a subfolder and recursed into; one with a dot is copied as a file. An
	 * IOException from listing ends the walk silently.
	 */
	private void extractConfig(String name, File targetParent) {
		try {
			if (!targetParent.exists()) {
				targetParent.mkdirs();
			}

			String[] entries = mAssets.list(name);
			for (String entry : entries) {
				String entryName = name + "/" + entry;
				File f = new File(targetParent, entry);
				int pos = entry.indexOf('.');
				if (pos < 0) {
					extractConfig(entryName, f);
				}
				else
					extractAssetFile(entryName, f);
			}

		} catch (IOException e) {
		}
	}

	/**
	 * Reads the whole asset in one read sized by available() and writes it at offset 0. setLength
	 * then trims leftovers from an older, longer file: a 500-byte old file overwritten with 300
	 * bytes is cut to 300. Errors are only printed. Both streams are closed in finally, output
	 * first.
	 */
	private void extractAssetFile(String name, File target) {
		InputStream in = null;
		RandomAccessFile out = null;
		try {
			try {
				in = mAssets.open(name);
				out = new RandomAccessFile(target, "rw");

				int avaliable = in.available();
				byte[] buffer = new byte[avaliable];
				in.read(buffer);

				out.write(buffer);
				out.setLength(avaliable);
				
				Log.d(Tag, "extract " + name + " to " + target);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} finally {
			closeIo(out);
			closeIo(in);

		}
	}

	/**
	 * Entry names resolve relative to mAppDataDir. Directory entries use mkdir, which creates a
	 * single level, and file entries get no parent creation. A zip must therefore list each
	 * directory before the files inside it.
	 */
	private void extractAppData() {
		InputStream in = null;
		ZipInputStream zipin = null;
		try {
			try {
				in = mAssets.open(mNativeAppZip);
				zipin = new ZipInputStream(in);
				ZipEntry entry = null;
				File outfile = null;
				while ((entry = zipin.getNextEntry()) != null) {
					outfile = new File(mAppDataDir, entry.getName());
					if (entry.isDirectory()) {
						outfile.mkdir();
					} else {
						extractZipEntry(zipin, outfile);
					}
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		} finally {
			closeIo(zipin);
			closeIo(in);
		}
	}

	/**
	 * Copies the current entry in 1 KB chunks until read returns -1; a zero-length read just
	 * loops. It returns the number of bytes written, or the count reached before an error.
	 */
	private int extractZipEntry(ZipInputStream zipin, File outfile) {
		final int READ_BUFFER_SIZE = 1024;
	    int len = 0;
	    int size = 0;
	    byte[] buf = new byte[READ_BUFFER_SIZE];
		FileOutputStream out = null;
	    try 
	    {
	      outfile.createNewFile();
	      out = new FileOutputStream(outfile);
	      while (true) {
	        size = zipin.read(buf, 0, READ_BUFFER_SIZE);
	        if (size > 0) {
	          out.write(buf, 0, size);
	          len += size;
	        }
	        if (size == -1) break;
	      }
	    }
	    catch (FileNotFoundException e) {
	      e.printStackTrace();
	    } 
	    catch (IOException e) {
	      e.printStackTrace();
	    }
	    finally {
		  closeIo(out);
	    }
	    return len;
	}

	/**
	 * Accepts null and ignores close failures, so callers can close in finally without extra
	 * checks.
	 */
	private void closeIo(Closeable strm) {
		if (strm != null) {
			try {
				strm.close();
			} catch (IOException e) {
			}
		}
	}
}
