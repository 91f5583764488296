/*
 * Holds the atlas state shared by the placement strategies (texture id and size, the drawable y
 * range, charset, and the bitmap, canvas and paint) and uploads the bitmap to the GL texture. The
 * subclass constructors that take arguments fill these package-private fields; otherwise the
 * defaults stay.
 */
package com.alterio.font.algorithm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.opengl.GLES10;
import android.opengl.GLUtils;

import com.alterio.font.common.CharacterInfo;

public abstract class CharSeatMgr {
	//绑定的纹理ID
	int mTextureId = 0;
	
	//纹理的宽度和高度
	int mTextureWidth = 256;
	int mTextureHeight = 256;
	
	//文字可以绘制的Y坐标范围
	int mDrawYMin = 0;
	int mDrawYMax = 0;
	
	String mCharsetType = "UTF-8";
	//渲染到的图片
	Bitmap mBitmap = null;
	Canvas mCanvas = null;
	Paint mPaint = null;

/**
 * 绘制字符
 * @param	输入的待绘制字符
 */
	public abstract int draw(byte[] charset, int fontSize);
	
/**
 * 绑定到纹理
 */	
	void bindToTexture() {
		// These GLES 1.0 calls, like the rest of this method, act on the GL context current on the
		// calling thread.
		GLES10.glEnable(GLES10.GL_POINT_SMOOTH);
        GLES10.glHint(GLES10.GL_POINT_SMOOTH_HINT, GLES10.GL_NICEST);
        
		GLES10.glEnable(GLES10.GL_LINE_SMOOTH);
        GLES10.glHint(GLES10.GL_LINE_SMOOTH_HINT, GLES10.GL_NICEST);
        
        //绑定纹理
        GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, mTextureId);

        //设置环绕和过滤方式
        GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S,
        		GLES10.GL_REPEAT);
        GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T,
        		GLES10.GL_REPEAT);
        GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER,
        		GLES10.GL_LINEAR);
        // After the filters, the whole bitmap is uploaded as an alpha texture at level 0,
        // replacing earlier contents, and glFinish waits for the GL to complete it.
        GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER,
        		GLES10.GL_LINEAR);
        
        //使用Android GLUtils 将位图唯一映射到已绑定的纹理
        GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, GLES10.GL_ALPHA, mBitmap, 0);

        //刷新
        GLES10.glFinish();
	}
	
/**
 * 获取字符信息
 * @param 需要被获取信息的字符
 * @return 该字符的详细信息
 */
	public abstract CharacterInfo getCharacterInfo(int symbol, int fontSize);
	
/**
 * 清理
 */	
	public void clear() {
		// CLEAR mode sets every pixel to zero, unlike a plain transparent fill.
		mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);	//清空画布上面的位图
        // Uploads the cleared bitmap, so the texture is cleared and the bound framebuffer is not.
        bindToTexture();//清空纹理
	}
}
