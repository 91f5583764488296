package com.alterio.sdk;

import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.io.ByteArrayInputStream;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class Utils {

	public static String getMD5(String value) {
		try {
			// Any failure, a null value included, returns "" instead of throwing.
			return toHex(MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8")), "");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The digest of the app's first signing certificate, as upper-case hex pairs joined by ':'.
	 */
	public static String getCertificateSHA1MD5Fingerprint(Context context, String algorithm) {
		try {
			// Only signatures[0] is read, so an app with several signers gets the first one's
			// digest; any failure returns "".
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X509")
					.generateCertificate(new ByteArrayInputStream(info.signatures[0].toByteArray()));
			return toHex(MessageDigest.getInstance(algorithm).digest(cert.getEncoded()), ":").toUpperCase();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The separator goes only between pairs: {0x0a, 0xff} with ":" gives "0a:ff", which the caller
	 * upper-cases to "0A:FF".
	 */
	private static String toHex(byte[] bytes, String separator) {
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0) {
				hex.append(separator);
			}
			hex.append(String.format("%02x", bytes[i] & 0xff));
		}
		return hex.toString();
	}
}
