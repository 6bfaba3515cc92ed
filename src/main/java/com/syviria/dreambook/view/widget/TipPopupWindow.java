package com.syviria.dreambook.view.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syviria.dreambook.R;

/**
 * A small tip bubble showing a text above a view (below it when there is no room above). A touch
 * outside closes it.
 */
public class TipPopupWindow extends PopupWindow {
	private final TextView tipText;

	public TipPopupWindow(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.popup_tip, null),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tipText = (TextView) getContentView().findViewById(R.id.tv_tip);
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		setFocusable(false);
	}

	public void setText(String text) {
		tipText.setText(text);
	}

	/** Shows the tip centred over the anchor view. */
	public void showAt(View anchor) {
		View content = getContentView();
		content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int width = content.getMeasuredWidth();
		int height = content.getMeasuredHeight();
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		int x = location[0] + (anchor.getWidth() - width) / 2;
		int y = location[1] - height;
		if (y < 0) {
			y = location[1] + anchor.getHeight();
		}
		if (isShowing()) {
			update(x, y, -1, -1);
		} else {
			showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
		}
	}
}
