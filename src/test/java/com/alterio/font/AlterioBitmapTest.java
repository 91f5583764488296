package com.alterio.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;

import com.unity3d.player.UnityPlayer;

/**
 * Native graphics mode makes Paint measure real glyph widths, which the box checks compare
 * against.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlterioBitmapTest {
	private static final int SIZE = 20;

	@Before
	public void setUp() {
		// UnityPlayer state is static, so each test resets the activity, the recorded messages and
		// the clear flag.
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.messages.clear();
		AlterioBitmap.setClearFlag(0);
	}

	private static float[] record(char c) {
		byte[] bytes = AlterioBitmap.getCharacterInfo(c, SIZE);
		// 13 little-endian floats of 4 bytes each make 52 bytes. A shorter answer means the glyph
		// is not in the texture.
		assertEquals(52, bytes.length);
		ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		float[] values = new float[13];
		for (int i = 0; i < 13; i++) {
			values[i] = buffer.getFloat();
		}
		return values;
	}

	@Test
	public void drawnCharactersReportTheirWidthAndBoxes() {
		AlterioBitmap.initBitmap(false, "UTF-8", 7, 256, 256, SIZE);
		AlterioBitmap.drawTexture("AW".getBytes(StandardCharsets.UTF_8), SIZE);

		Paint paint = new Paint();
		// The reference widths come from the same asset font, at the same size, that the texture
		// is drawn with.
		paint.setTypeface(Typeface.createFromAsset(UnityPlayer.currentActivity.getAssets(), "fashionfont.ttf"));
		paint.setTextSize(SIZE);
		float widthA = paint.measureText("A");
		float widthW = paint.measureText("W");
		assertTrue(widthA > 5 && widthW > widthA);

		float[] a = record('A');
		float[] w = record('W');
		// width, uv xMin/xMax/yMin/yMax/width/height, vert xMin/xMax/yMin/yMax/width/height
		assertEquals(widthA, a[0], 0.01f);
		// Glyphs are placed 2 px apart. 'A' starts at x 2, and 'W' starts 2 px after 'A' ends.
		assertEquals(2f, a[7], 0.01f);
		assertEquals(2f + widthA, a[8], 0.01f);
		// UV coordinates are vertex coordinates divided by the 256 px texture size. For example, x
		// 2 gives u 2/256 ≈ 0.0078.
		assertEquals(a[7] / 256f, a[1], 1e-4f);
		assertEquals(a[8] / 256f, a[2], 1e-4f);
		assertEquals(widthW, w[0], 0.01f);
		assertEquals(a[8] + 2f, w[7], 0.01f);
		assertEquals(a[8] + 2f + widthW, w[8], 0.01f);
		// Both glyphs sit on the same row, so they share yMin.
		assertEquals(a[9], w[9], 0.01f);
		assertEquals(w[12], w[10] - w[9], 0.01f);
		assertEquals(w[12] / 256f, w[6], 1e-4f);

		// Only characters that were drawn, at the size they were drawn with, have a record.
		// Anything else gets a 1-byte answer.
		assertEquals(1, AlterioBitmap.getCharacterInfo('Z', SIZE).length);
		assertEquals(1, AlterioBitmap.getCharacterInfo('A', SIZE + 1).length);
	}

	@Test
	@Config(shadows = TextureUploads.class)
	public void fullTextureAsksUnityToClearAndWaitsForTheFlag() {
		// The count is static, so it is reset here. Otherwise uploads from other tests would add
		// to it.
		TextureUploads.count = 0;
		// A 64×32 texture cannot hold eight 20 px glyphs, so drawing runs out of room.
		AlterioBitmap.initBitmap(false, "UTF-8", 7, 64, 32, SIZE);
		AlterioBitmap.drawTexture("ABCDEFGH".getBytes(StandardCharsets.UTF_8), SIZE);
		assertEquals("MainGame|OnClearFontTexture|0", UnityPlayer.messages.get(0));
		assertEquals(52, AlterioBitmap.getCharacterInfo('A', SIZE).length);
		// The glyphs that fitted are in the texture.
		assertEquals(1, TextureUploads.count);

		// With the clear flag still 0, new glyphs are not drawn.
		AlterioBitmap.drawTexture("x".getBytes(StandardCharsets.UTF_8), SIZE);
		assertEquals(1, AlterioBitmap.getCharacterInfo('x', SIZE).length);

		// After setClearFlag(2), drawing resumes on a cleared texture, so 'x' is present and 'A'
		// is gone.
		AlterioBitmap.setClearFlag(2);
		AlterioBitmap.drawTexture("x".getBytes(StandardCharsets.UTF_8), SIZE);
		assertEquals(52, AlterioBitmap.getCharacterInfo('x', SIZE).length);
		assertEquals(1, AlterioBitmap.getCharacterInfo('A', SIZE).length);
		// The clear request is sent only once, not again on later draws.
		assertEquals(1, UnityPlayer.messages.size());
	}

	/** Counts the bitmap's uploads into the GL texture. */
	@Implements(GLUtils.class)
	public static class TextureUploads {
		/**
		 * This shadow replaces the GL upload, so no GL context is needed and only the call count
		 * is kept.
		 */
		static int count;

		@Implementation
		protected static void texImage2D(int target, int level, int internalformat, Bitmap bitmap, int border) {
			count++;
		}
	}
}
