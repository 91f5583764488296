/*
 * Static bridge that creates one glyph atlas bitmap and its manager, then lets callers draw text
 * into the bound texture and read back each character's placement as bytes. initBitmap must run
 * first, because drawTexture and getCharacterInfo use the manager it creates. A shared flag gates
 * drawing: when the atlas fills, a message goes out through UnityPlayer and drawing stops until
 * setClearFlag changes the flag.
 */
package com.alterio.font;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;

import com.alterio.font.algorithm.NormalCharSeatMgr;
import com.alterio.font.common.CharacterInfo;
import com.unity3d.player.UnityPlayer;

public class AlterioBitmap {
	private static NormalCharSeatMgr mNormalMgr = null;
	/**
	 * 0 draws normally, 1 makes drawTexture return without drawing, and 2 clears the atlas once
	 * and then draws.
	 */
	private static int mNeedClear = 0;
	private static void clearTexture() {
		mNormalMgr.clear();
		mNeedClear = 0;
	}
	
	public static void drawTexture(byte[] utf, int fontsize) {
		if (mNeedClear == 1) {
			return;
		}
		if (mNeedClear == 2) {
			clearTexture();
		}

		int len = utf.length;
		if (len <= 0 || fontsize <= 0) {
			return;
		}
		
		int nFlag = mNormalMgr.draw(utf, fontsize);
		if (nFlag == 1) {	//纹理满了，清空纹理
			UnityPlayer.UnitySendMessage("MainGame", "OnClearFontTexture", "0");
			mNeedClear = 1;
		}
	}

	public static byte[] getCharacterInfo(int symbol, int fontSize) {
		CharacterInfo charInfo = mNormalMgr.getCharacterInfo(symbol, fontSize);
		if (null == charInfo) {
			// A one-byte array is returned when nothing is cached for this character and size.
			return new byte[1];
		}
		return charInfo.getBytes();
	}

	public static void setClearFlag(int nFlag) {
		mNeedClear = nFlag;
	}

	public static void initBitmap(boolean isFont, String codingType, int textureID, int width, int height, int fontSize) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
		Canvas canvas = new Canvas(bitmap);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0 ,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG |
				Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG));
		
		Paint paint = new Paint();
		if(!isFont) {
			paint.setTypeface(Typeface.createFromAsset(UnityPlayer.currentActivity.getAssets(), "fashionfont.ttf"));
		} else {
			paint.setTypeface(Typeface.DEFAULT);
		}
		
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
		paint.setColor(Color.WHITE);
		paint.setAlpha(255);
		// Right alignment makes the x passed to drawText the glyph's right edge, which is why the
		// managers store drawX equal to the vertex xMax.
		paint.setTextAlign(Paint.Align.RIGHT);
		
		mNormalMgr = new NormalCharSeatMgr(textureID, codingType, width, height, 0, height, bitmap, canvas, paint, fontSize);
	}
}
