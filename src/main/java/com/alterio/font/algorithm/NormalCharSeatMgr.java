/*
 * Lays glyphs of one fixed font size into the atlas row by row, left to right, wrapping to a new
 * row when a glyph passes the texture width. Each placement follows from the previous one held in
 * mLastCharInfo, and draw reports 1 once a baseline goes past mDrawYMax. Placements are cached by
 * character code, and the bitmap is uploaded after any call that added glyphs.
 */
package com.alterio.font.algorithm;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.alterio.font.common.CharacterInfo;
import com.alterio.font.common.CommonFun;
import com.alterio.font.common.UV;
import com.alterio.font.common.Vert;

import java.util.HashMap;
import java.util.Map;

/**
 * 换行的渲染
 */
@SuppressLint("UseSparseArrays")
public class NormalCharSeatMgr extends CharSeatMgr {
	
	private byte mFontSpacingX = 2;
	private int mFontSize = 18;
	/**
	 * Row height, descent minus ascent of the metrics taken in the constructor; rows advance by
	 * this amount.
	 */
	private float mHeight = 32;
	private Paint.FontMetrics mFontMetrics = null;
	
	private CharacterInfo mLastCharInfo = null;//用于计算当前字符的坐标位置
	//已渲染字符的信息，以字符编码为键
	private Map<Integer, CharacterInfo> mCharacterMap;
	
	public NormalCharSeatMgr() {
		mCharacterMap = new HashMap<Integer, CharacterInfo>();
	}
	
	public NormalCharSeatMgr(int textureID, String type, int width, int height,
			int ymin, int ymax, Bitmap bitmap, Canvas canvas, Paint paint, int fontSize) {
		mTextureId = textureID;
		mCharsetType = type;
		mTextureWidth = width;
		mTextureHeight = height;
		mFontSize = fontSize;
		mDrawYMin = ymin;
		mDrawYMax = ymax;
		mBitmap = bitmap;
		mCanvas = canvas;
		mPaint = paint;
		mPaint.setTextSize(fontSize);
		mFontMetrics = mPaint.getFontMetrics();
		mHeight = mFontMetrics.descent - mFontMetrics.ascent;

		mCharacterMap = new HashMap<Integer, CharacterInfo>();
	}
	
/**
 * 计算字符的坐标
 * @param		待计算的字符
 * @param		用于测量的画笔
 * @return		返回此字符对应CharacterInfo包含了屏幕坐标和UV坐标
 */
	
	private CharacterInfo findCharacterInfo(char symbol, Paint paint) {
		CharacterInfo result = new CharacterInfo();
		Vert vert = new Vert();
		UV uv = new UV();
		
		//计算字体渲染坐标
		float txtWidth = paint.measureText(String.valueOf(symbol));
		// Example with width 256 and mHeight 20: after a glyph whose drawX is 250, a 10-wide glyph
		// gives 250+10+2 = 262 > 256, so it wraps to drawX 12 and a baseline 20 lower.
		if(null == mLastCharInfo) {
			result.drawX = mFontSpacingX + txtWidth;
			result.drawY = mDrawYMin + mHeight;
		}
		else {
			result.drawX = mLastCharInfo.drawX + txtWidth + mFontSpacingX;
			result.drawY = mLastCharInfo.drawY;
			if(result.drawX > mTextureWidth) {
				result.drawX = mFontSpacingX + txtWidth;
				result.drawY = mLastCharInfo.drawY + mHeight;
			}
		}
		
		//计算顶点坐标
		vert.xMin = result.drawX - txtWidth;
		// The box spans one row height ending at the baseline plus fm.bottom, so it covers the
		// lowest pixels the font can draw.
		vert.yMin = result.drawY - mHeight + mFontMetrics.bottom;
		vert.xMax = result.drawX;
		vert.yMax = result.drawY + mFontMetrics.bottom;
		
		//计算UV坐标
		uv.xMin = vert.xMin / mTextureWidth;
		uv.yMin = vert.yMin / mTextureHeight;
		uv.xMax = vert.xMax / mTextureWidth ;
		uv.yMax = vert.yMax / mTextureHeight ;
		vert.width = txtWidth;
		vert.height = mHeight;
		uv.width = txtWidth / mTextureWidth;
		uv.height = mHeight / mTextureHeight;
		
		// mLastCharInfo is replaced even for a placement that overflows, and baselines only grow,
		// so once draw returns 1 every later new glyph overflows too until clear resets it.
		result.width = txtWidth;
		result.vert = vert;
		result.uv = uv;
		result.symbol = symbol;
		result.size = mFontSize;
		result.index = symbol;
		
		//修改最后一个字符缓存
		mLastCharInfo = result;
		
		return result;
	}

/**
 * 清理
 */
	@Override
	public void clear() {
		super.clear();
		// Dropping the last placement restarts layout at the top-left of the drawable range.
		mLastCharInfo = null;
		mCharacterMap.clear();
	}

/* 
 * 绘制文字
 * @param		需要绘制文字对应的字符指针
 * @return		纹理满时返回1
 */
	@Override
	public int draw(byte[] utf, int fontSize) {
		// Sizes other than the construction size are logged and ignored with 0, not 1, so callers
		// get no full-texture signal.
		if(fontSize != mFontSize) {
			Log.e("Unity", "字体大小不匹配." + fontSize);
			return 0;
		}
		
		boolean bAddedChar = false;

		//UTF-8格式的文字转换字符串
		String text = CommonFun.getString(utf, mCharsetType);
		if (null == text || "".equals(text)) {
			return 0;
		}

		mCanvas.drawColor(Color.TRANSPARENT);//每次调用先清空画布

		CharacterInfo charInfo = null;
		// Resetting the shared paint's size keeps measureText consistent with the stored metrics.
		mPaint.setTextSize(mFontSize);

		for (char symbol : text.toCharArray()) {
			//排除不需要渲染的字符，换行、回车、制表等
			if (CommonFun.isUnDrawChar(symbol))
				continue;

			//检测是否已经渲染过该字符，已经渲染过一律跳过
			if (mCharacterMap.containsKey((int) symbol)) {
				continue;
			}
			
			charInfo = findCharacterInfo(symbol, mPaint);
			// A baseline below mDrawYMax means the texture is full; earlier glyphs in this call
			// are uploaded first.
			if (charInfo.drawY > mDrawYMax) {
				if(bAddedChar) {
					bindToTexture();
				}
				return 1;//表示纹理满了,空间不够分配
			}
			mCanvas.drawText(String.valueOf(symbol),
					charInfo.drawX, charInfo.drawY, mPaint);
			if(!mCharacterMap.containsKey(symbol)) {
				mCharacterMap.put((int)symbol, charInfo);
			}
			
			if(!bAddedChar) {
				bAddedChar = true;
			}
		}
		
		if(bAddedChar) {
			bindToTexture();
		}
		
		return 0;
	}

/*
 * 返回给定字符的信息
 * @param		传入的字符
 * @return		返回此字符的信息
 */
	@Override
	public CharacterInfo getCharacterInfo(int symbol, int fontSize) {
		CharacterInfo result = null;
		// Only the construction font size has entries; other sizes yield null.
		if(fontSize != mFontSize) {
			return result;
		}
		
		if(mCharacterMap.containsKey(symbol)) {
			result = mCharacterMap.get(symbol);
		}
		
		return result;
	}

	public int getFontSize() {
		return mFontSize;
	}
}
