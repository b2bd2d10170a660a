/*
 * Draws a vertical index of 27 entries, A to Z and then '#', each in an equal slice of the view's
 * height. Touching or sliding picks the entry under the finger, highlights it, reports it to the
 * listener and shows it in the optional text view. Release or cancel clears the selection, the
 * background and the text view. The listener fires only when the entry changes, not on every move.
 */
package com.fenlerix.android.bean;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

/**
 * 右侧字母索引条 A–Z 和 #：按住或滑动时回调当前字母，并在 TextView 中显示，松开后隐藏。
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener listener;
	private TextView textDialog;
	/**
	 * Index of the highlighted entry; -1 means none.
	 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView textDialog) {
		this.textDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		float single = (float) getHeight() / LETTERS.length;
		float density = getResources().getDisplayMetrics().density;
		// 80% of a slice, capped at 14 dp, e.g. a 540 px view gives 20 px slices and 16 px text,
		// under the 42 px cap at density 3.
		paint.setTextSize(Math.min(single * 0.8f, 14 * density));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			// 选中的字母用标题栏蓝色加粗，其余灰色
			paint.setColor(getResources().getColor(i == choose ? R.color.titlebar : R.color.dark));
			paint.setFakeBoldText(i == choose);
			// Puts the text's vertical centre at the middle of its slice, since ascent is negative
			// and descent positive.
			float y = single * i + (single - paint.ascent() - paint.descent()) / 2;
			canvas.drawText(LETTERS[i], width / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Maps the touch y to a slot, e.g. y = 300 on a 540 px view gives 300 / 540 * 27 = 15, the
		// letter "P"; slots outside the table, from a drag past the view, are ignored below.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			if (textDialog != null) {
				textDialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
			break;
		default:
			// Down and move both arrive here and show a translucent background while touched.
			setBackgroundColor(0x33000000);
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[index]);
				}
				if (textDialog != null) {
					textDialog.setText(LETTERS[index]);
					textDialog.setVisibility(View.VISIBLE);
				}
				invalidate();
			}
			break;
		}
		// Consumes every event so the view keeps receiving the move and up events of the gesture.
		return true;
	}
}
