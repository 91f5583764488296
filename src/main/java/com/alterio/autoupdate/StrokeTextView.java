/*
 * Draws text with a white outline, the same way as StrokeBlackTextView: an unattached copy
 * TextView painted in stroke style is drawn under the normal text. Size, layout and params are
 * mirrored to it.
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

public class StrokeTextView extends TextView {
	private TextView borderText = null;

	public StrokeTextView(Context context) {
		super(context);
		borderText = new TextView(context);
		init();
	}

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderText = new TextView(context, attrs);
		init();
	}

	public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		borderText = new TextView(context, attrs, defStyle);
		init();
	}

	public void init() {

		TextPaint tp1 = borderText.getPaint();
		// Thinner stroke than StrokeBlackTextView's 10, so the outline is narrower.
		tp1.setStrokeWidth(5);
		tp1.setStyle(Paint.Style.STROKE);
		borderText.setTextColor(getResources().getColor(R.color.white));
		borderText.setGravity(getGravity());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The copy must be drawn first; drawn after, the stroke would cover the filled text.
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
		// Keeps the outline text in step with this view's text; the copy is only refreshed during
		// measuring.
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
