// Stand-in for the WeChat SDK's image object (the SDK is not here): an image by URL, or a
// bitmap kept as PNG bytes (the caller recycles the bitmap right after). Left out: image paths
// and the size checks.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public String imageUrl;
	public byte[] imageData;

	public WXImageObject() {
	}

	public WXImageObject(Bitmap bmp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		imageData = out.toByteArray();
	}

	@Override
	public String toString() {
		return "WXImageObject{imageUrl=" + imageUrl + ", imageData="
				+ (imageData == null ? 0 : imageData.length) + " bytes}";
	}
}
