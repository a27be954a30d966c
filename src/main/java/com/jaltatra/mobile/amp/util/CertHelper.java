/*
 * Builds a PEM bundle from the device's trusted CA certificates and writes it to the file
 * AwsInit.mCaFile points at. readCertFromSystem loads the platform store: a BKS file below API 14,
 * the AndroidCAStore keystore from 14 on. For every X.509 certificate entry it appends a BEGIN
 * line, the Base64 DER body and an END line to an in-memory buffer. extractSystemCert dumps that
 * buffer to disk and logs how long it took.
 */
package com.jaltatra.mobile.amp.util;

import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

public class CertHelper {
	static private ByteArrayOutputStream readCertFromSystem() {
		final byte[] CERT_STD_HEAD  = "-----BEGIN CERTIFICATE-----\n".getBytes();
		final byte[] CERT_STD_TAIL  = "-----END CERTIFICATE-----\n".getBytes();
		// Starts at 256 KB to avoid regrowth for a typical store; the buffer still grows if more
		// is needed.
		ByteArrayOutputStream stream = new ByteArrayOutputStream(256*1024);
		
		try {
			KeyStore ks;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				ks = KeyStore.getInstance("BKS");
				FileInputStream in = new FileInputStream("/system/etc/security/cacerts.bks");
				ks.load(in,null);
				in.close();
			}
			else {
				ks = KeyStore.getInstance("AndroidCAStore");
				ks.load(null,null);
			}

	        Enumeration<String> enumeration = ks.aliases();
	        while (enumeration.hasMoreElements()) {
	        	String alias = enumeration.nextElement();
	        	// Only certificate entries are exported; aliases for key entries are skipped.
	        	if (ks.isCertificateEntry(alias)) {
    	            Certificate cert = ks.getCertificate(alias);
    	            if (cert instanceof X509Certificate) {
    	            	stream.write(CERT_STD_HEAD);

    	            	byte[] buffer = Base64.encode(cert.getEncoded(), Base64.DEFAULT);
    	            	stream.write(buffer);
    	            	
    	            	if (buffer[buffer.length-1]!='\n') { // make sure the encoded block ends with a line feed
        	            	stream.write('\n');
    	            	}

    	            	stream.write(CERT_STD_TAIL);
    	            }
    	        }
	        }
		} catch (IOException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// On any exception the partly filled buffer is still returned, so certificates written
		// before the failure still reach the file.
		return stream;
	}

	static public void extractSystemCert() {
		long startTime = System.currentTimeMillis();

		ByteArrayOutputStream cert = readCertFromSystem();
		if (cert != null) {
			try {
				// Truncates and rewrites the CA file on each call rather than appending.
				FileOutputStream outCert = new FileOutputStream(AwsInit.mCaFile);
				cert.writeTo(outCert);
				outCert.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		long duration = System.currentTimeMillis() - startTime;

		Log.i("Cert", "extract to " + AwsInit.mCaFile + " ("+ duration + " ms)" );
	}
}
