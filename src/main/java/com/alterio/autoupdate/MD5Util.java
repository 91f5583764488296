package com.alterio.autoupdate;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/** The file's MD5 as 32 lowercase hex characters. */
	public static String getFileMD5String(File file) throws IOException {
		MessageDigest digest;
		try {
			// A missing MD5 provider surfaces as IOException, so callers handle a single exception
			// type.
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[64 * 1024];
			int n;
			// Reads until end of stream; the stream is closed even when reading fails.
			while ((n = in.read(buffer)) > 0) {
				digest.update(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : digest.digest()) {
			// The mask stops negative bytes sign-extending, so 0xAB prints "ab".
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
