/*
 * Produces grayscale copies of bitmaps by drawing them through a zero-saturation color matrix onto
 * a new bitmap; the resource overload decodes the image from the current Unity activity's
 * resources first and then hands off to the bitmap overload.
 */
package com.alterio.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.unity3d.player.UnityPlayer;

public class BitmapUtils {

	public static Bitmap grayImage(int resId) {
		Bitmap oldBitmap = BitmapFactory.decodeResource(
				UnityPlayer.currentActivity.getResources(), resId);
		return grayImage(oldBitmap);
	}

	public static Bitmap grayImage(Bitmap oldBitmap) {
		int width, height;
		height = oldBitmap.getHeight();
		width = oldBitmap.getWidth();

		// The source bitmap is left untouched, and the output is always ARGB_8888 at the source's
		// size.
		Bitmap bmpGrayscale = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmpGrayscale);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		c.drawBitmap(oldBitmap, 0, 0, paint);
		return bmpGrayscale;
	}

}
