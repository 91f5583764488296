/*
 * Draws text with a black outline by keeping a second TextView, built with the same attributes and
 * never attached to a parent, painted in stroke style and drawn just before the normal text.
 * Measure, layout and layout params are copied to that copy so both glyph runs line up.
 */
package com.alterio.autoupdate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alterio.lovedance.commonlibrary.R;

public class StrokeBlackTextView extends TextView {
	private TextView borderText = null;

	public StrokeBlackTextView(Context context) {
		super(context);
		borderText = new TextView(context);
		init();
	}

	public StrokeBlackTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderText = new TextView(context, attrs);
		init();
	}

	public StrokeBlackTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		borderText = new TextView(context, attrs, defStyle);
		init();
	}

	public void init() {

		TextPaint tp1 = borderText.getPaint();
		// Stroke width is in pixels; half of it falls outside the glyphs and forms the visible
		// outline.
		tp1.setStrokeWidth(10);
		tp1.setStyle(Paint.Style.STROKE);
		borderText.setTextColor(getResources().getColor(R.color.black));
		borderText.setGravity(getGravity());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Outline first, then the normal text on top, which covers the inner half of the stroke.
		borderText.draw(canvas);
		super.onDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		borderText.layout(left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		CharSequence tt = borderText.getText();
		// Text is copied only here, so a text change reaches the outline once a measure pass runs.
		if (tt == null || !tt.equals(this.getText())) {
			borderText.setText(getText());
			postInvalidate();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		borderText.measure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		borderText.setLayoutParams(params);
	}
}
