/*
 * Packs glyphs of any font size into a free-rectangle atlas: each new character is measured, given
 * the free rectangle that fits it with the least leftover on its shorter side, and drawn at that
 * rectangle's top-left corner. The used rectangle is then split into leftover strips that join the
 * free set. Placements are cached by character code and size, the bitmap is uploaded to the
 * texture once per draw call that added glyphs, and a result of 1 reports that a character found
 * no room.
 */
package com.alterio.font.algorithm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.alterio.font.common.CharacterInfo;
import com.alterio.font.common.CommonFun;
import com.alterio.font.common.UV;
import com.alterio.font.common.Vert;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BestCharSeatMgr extends CharSeatMgr
{
	/**
	 * Added to the measured width and height when reserving space but not to the stored vertex
	 * box, so neighbouring glyphs keep a gap of this many pixels.
	 */
	private byte mFontSpacing = 2; 
	private Set<Vert> mFreeSeats;
	private Map<String, CharacterInfo> mCharacterMap;

	public BestCharSeatMgr() {
		mFreeSeats = new HashSet<Vert>();
		mCharacterMap = new HashMap<String, CharacterInfo>();
	}

	public BestCharSeatMgr(int textureID, String type, int width, int height, int ymin, int ymax, Bitmap bitmap, Canvas canvas, Paint paint) {
		mTextureId = textureID;
		mCharsetType = type;
		mTextureWidth = width;
		mTextureHeight = height;
		mDrawYMin = ymin;
		mDrawYMax = ymax;
		mBitmap = bitmap;
		mCanvas = canvas;
		mPaint = paint;

		mFreeSeats = new HashSet<Vert>();
		mCharacterMap = new HashMap<String, CharacterInfo>();

		initFreeSeats();
	}

	/**
	 * Resets the free set to one rectangle spanning the full width between mDrawYMin and
	 * mDrawYMax; both the constructor and clear depend on it.
	 */
	private void initFreeSeats() {
		Vert v = new Vert();
		v.xMin = 0;
		v.yMin = mDrawYMin;
		v.width = mTextureWidth;
		v.height = mDrawYMax - mDrawYMin;
		mFreeSeats.add(v);
	}

	private CharacterInfo findCharacterInfo(char symbol, Paint paint, int fontSize) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		float w = paint.measureText(String.valueOf(symbol));
		float h = fm.descent - fm.ascent;
		Vert v = findSeat(w + mFontSpacing, h + mFontSpacing);
		CharacterInfo result = null;
		if (v != null) {
			result = new CharacterInfo();
			Vert vert = new Vert();
			UV uv = new UV();
			//计算顶点坐标
			vert.xMin = v.xMin;
			vert.yMin = v.yMin;
			vert.xMax = v.xMin + w;
			vert.yMax = v.yMin + h;
			
			//计算UV坐标
			uv.xMin = vert.xMin / mTextureWidth;
			uv.yMin = vert.yMin / mTextureHeight;
			uv.xMax = vert.xMax / mTextureWidth ;
			uv.yMax = vert.yMax / mTextureHeight ;
			vert.width = w;
			vert.height = h;
			uv.width = w / mTextureWidth;
			uv.height = h / mTextureHeight;
			
			// With right-aligned text drawX is the box's right edge, and drawY lifts the baseline
			// by fm.bottom so the font's lowest pixels end at yMax.
			result.drawX = vert.xMax;
			result.drawY = vert.yMax - fm.bottom;
			result.width = w;
			result.vert = vert;
			result.uv = uv;
			result.symbol=symbol;
			result.index = symbol;
			result.size = fontSize;
			result.height = h;
		}
		return result;
	}

	//计算一个最合适的空闲矩形
	private Vert findSeat(float w, float h) {
        Vert bestSeat = getBestSeat(w, h);
        Vert v = null;
        if (bestSeat != null) {
            v = new Vert(bestSeat.xMin, bestSeat.yMin, w, h);
            handleSeat(bestSeat, v);
        }
        return v;
    }

	//寻找最合适的空闲矩形
	private Vert getBestSeat(float w, float h) {
        // Picks the fitting seat with the smallest short-side leftover, breaking ties by the long
        // side: for a 30x18 request a 100x20 seat scores (2, 70) and a 32x40 seat scores (2, 22),
        // so the second wins. Returns null when no seat is large enough.
        Vert seat = null;
        float min_waste_1 = Integer.MAX_VALUE;
        float min_waste_2 = Integer.MAX_VALUE;
        float w2;
        float h2;
        float waste_1;
        float waste_2;

        Iterator<Vert> iter = mFreeSeats.iterator();
        while (iter.hasNext()) {
            Vert currentSeat = iter.next();
            if (currentSeat.width >= w && currentSeat.height >= h) {
                w2 = Math.abs(currentSeat.width - w);
                h2 = Math.abs(currentSeat.height - h);
                waste_1 = Math.min(w2, h2);
                waste_2 = Math.max(w2, h2);
                if (waste_1 < min_waste_1 || (waste_1 == min_waste_1 && waste_2 < min_waste_2)) {
                    seat = currentSeat;
                    min_waste_1 = waste_1;
                    min_waste_2 = waste_2;
                }
            }
        }
        return seat;
	}

	//将剩余的空闲矩形加入矩形组里面
	private boolean handleSeat(Vert seat, Vert child) {
		if (seat == null || child == null
				|| child.xMin >= seat.xMin + seat.width
				|| child.xMin + child.width <= seat.xMin
				|| child.yMin >= seat.yMin + seat.height
				|| child.yMin + child.height <= seat.yMin) {
			return false;
		}

		// findSeat places the child at the seat's top-left corner, so only the strip below (full
		// seat width) and the strip to the right (child height) are produced: a 256x256 seat at
		// the origin with a 20x24 child yields 256x232 at (0,24) and 236x24 at (20,0).
		if (child.xMin < seat.xMin + seat.width
				&& child.xMin + child.width > seat.xMin) {
			if(child.yMin > seat.yMin
					&& child.yMin < seat.yMin + seat.height) {
				Vert v = new Vert();
				v.xMin = seat.xMin;
				v.yMin  = seat.yMin;
				v.width = seat.width;
				v.height = child.yMin - seat.yMin;
				if (!mFreeSeats.contains(v)) {
					mFreeSeats.add(v);
				}
			}
			
			if (child.yMin + child.height < seat.yMin + seat.height) {
				Vert v = new Vert();
				v.xMin = seat.xMin;
				v.yMin = child.yMin + child.height;
				v.height = seat.yMin + seat.height
						- (child.yMin + child.height);
				v.width = seat.width;
				if (!mFreeSeats.contains(v)) {
					mFreeSeats.add(v);
				}
			}
		}

		if (child.yMin < seat.yMin + seat.height
				&& child.yMin + child.height > seat.yMin) {
			if (child.xMin > seat.xMin && child.xMin < seat.xMin + seat.width) {
				Vert v = new Vert();
				v.xMin = seat.xMin;
				v.yMin = seat.yMin;
				v.width = child.xMin - seat.xMin;
				v.height = seat.height;
				if (!mFreeSeats.contains(v)) {
					mFreeSeats.add(v);
				}
			}


			if (child.xMin + child.width < seat.xMin + seat.width) {
				Vert v = new Vert();
				v.xMin = child.xMin + child.width;
				v.yMin = seat.yMin;
				v.width = seat.xMin + seat.width
						- (child.xMin + child.width);
				v.height = child.height;
				if (!mFreeSeats.contains(v)) {
					mFreeSeats.add(v);
				}
			}
		}

		// Removing the split seat keeps it from being handed out again.
		if (mFreeSeats.contains(seat)) {
			mFreeSeats.remove(seat);
		}

		return true;
	}

	/**
	 * Clears the bitmap and texture through the base class, then forgets every cached placement
	 * and restores the single full free rectangle.
	 */
	public void clear() {
		super.clear();
		mCharacterMap.clear();
		mFreeSeats.clear();
		initFreeSeats();
	}

	public int draw(byte[] utf, int fontSize) {
		// Returns 0 for a non-positive size or empty text, so only a character with no seat
		// produces 1.
		if(fontSize <= 0) {//文字大小有误
			return 0;
		}
		boolean bAddedChar = false;

		//UTF-8格式的文字转换字符串
		String text = CommonFun.getString(utf, mCharsetType);
		if (null == text || "".equals(text)) {
			return 0;
		}

		// In the default blend mode a transparent fill leaves existing pixels, so glyphs from
		// earlier calls remain in the bitmap that bindToTexture uploads whole.
		mCanvas.drawColor(Color.TRANSPARENT);//每次调用先清空画布

		CharacterInfo charInfo = null;
		// Text size is set per call, so one atlas can hold several sizes, and the measurements in
		// findCharacterInfo use it.
		mPaint.setTextSize(fontSize);

		for (char symbol : text.toCharArray()) {
			//排除不需要渲染的字符，换行、回车、制表等
			if (CommonFun.isUnDrawChar(symbol)) continue;

			//检测是否已经渲染过该字符，已经渲染过一律跳过
			String charKey = (int) symbol + "-" + fontSize;
			// Keys join code and size, e.g. 'A' at 24 gives "65-24", the same form
			// getCharacterInfo builds.
			if(mCharacterMap.containsKey(charKey)) {
				continue;
			}
			
			charInfo = findCharacterInfo(symbol, mPaint, fontSize);
			if (charInfo == null) {
				// Glyphs placed earlier in this loop stay cached and are uploaded first.
				if(bAddedChar) {
					bindToTexture();
				}
				return 1;//表示纹理满了,空间不够分配
			}
			mCanvas.drawText(String.valueOf(symbol),
					charInfo.drawX, charInfo.drawY, mPaint);
			if(!mCharacterMap.containsKey(charKey)) {
				mCharacterMap.put(charKey, charInfo);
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

	public CharacterInfo getCharacterInfo(int symbol, int fontSize) {
		String charKey = symbol + "-" + fontSize;
		if (mCharacterMap.containsKey(charKey)) {
			return mCharacterMap.get(charKey);
		}
		return null;
	}
}
