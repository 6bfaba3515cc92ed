/*
 * TextView that draws its text itself, one character at a time, instead of using the standard
 * layout. It starts a new line on each '\n' and whenever the next character would overflow the
 * width minus padding. The character array and usable width are captured on the first draw and
 * reused until refresh() is called.
 */
package com.syviria.dreambook.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

// 计算text文字排版的类
public class TextViewComposing extends TextView {

	private Paint paint1 = new Paint();
	private float mTextShowWidth; // 可用的屏幕宽度
	private char[] mTextCharArray = null;
	private boolean mIsFirstRunning = true;
	/**
	 * These are read from the TextView during construction, so later changes to size, colour or
	 * padding are not picked up by drawing.
	 */
	private String text = this.getText().toString();
	private float textSize = this.getTextSize();
	private int textColor = this.getTextColors().getDefaultColor();
	private float paddingLeft = this.getPaddingLeft();
	private float paddingRight = this.getPaddingRight();

	public TextViewComposing(Context context, AttributeSet attr) {
		super(context, attr);
		paint1.setTextSize(textSize);
		paint1.setColor(textColor);
		paint1.setAntiAlias(true);
	}

	/**
	 * Makes the next onDraw re-read the text and the measured width.
	 */
	public void refresh() {
		mIsFirstRunning = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int line = 0;
		float sumWidth = 0;
		float wordWidth = 0;
		if (mIsFirstRunning == true) {
			// 可用的屏幕宽度 = （总宽度－差值）
			mTextShowWidth = this.getMeasuredWidth() - paddingLeft
					- paddingRight;
			text = this.getText().toString();
			if (text == null) {
				return;
			}
			mTextCharArray = text.toCharArray();
			mIsFirstRunning = false;
		}
		for (int i = 0; i < mTextCharArray.length; i++) {
			wordWidth = paint1.measureText(mTextCharArray, i, 1);
			if (mTextCharArray[i] == '\n') {
				line++;
				sumWidth = 0;
				continue;
			}
			// Example: with a width of 100, 95 already used and a character 10 wide, 100 minus 95
			// is under 10, so the character wraps.
			if ((mTextShowWidth - sumWidth < wordWidth)) {
				line++;
				sumWidth = 0;
			}
			canvas.drawText(mTextCharArray, i, 1, paddingLeft + sumWidth,
					textSize * (line + 1), paint1);
			sumWidth += wordWidth;
		}

	}
}
