/*
 * Resizes the activity's first content child to fit above the soft keyboard. assistActivity
 * registers a global layout listener, and each layout pass recomputes the height only when the
 * visible window frame has changed. The listener holds the only reference to the instance.
 */
package com.pelronor.hybird.md.engine.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 软键盘弹出或收起时调整内容视图的高度
 */

public class SoftKeyboardAssist {

	private View contentView;
	private int visibleHeight;
	private FrameLayout.LayoutParams contentParams;

	public static void assistActivity(Activity activity) {
		new SoftKeyboardAssist(activity);
	}

	private SoftKeyboardAssist(Activity activity) {
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		contentView = content.getChildAt(0);
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(this));
		contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
	}

	final void adjustForKeyboard() {
		int visibleHeightNew = getVisibleHeight();
		if (visibleHeightNew != visibleHeight) {
			int rootHeight =contentView.getRootView().getHeight();
			int heightDif = rootHeight - visibleHeightNew;
			// The keyboard counts as open when more than a quarter of the root height is hidden.
			// With a root of 2000 and 1200 visible, 800 is hidden, which is more than 500, so the
			// height becomes 1200; with 1900 visible, only 100 is hidden and the height returns to
			// 2000.
			if (heightDif > (rootHeight / 4)) {//有键盘
				contentParams.height = rootHeight - heightDif;
			} else {//无键盘
				contentParams.height = rootHeight;
			}
			contentView.requestLayout();
			visibleHeight = visibleHeightNew;
		}
	}

	private int getVisibleHeight() {
		Rect rect = new Rect();
		contentView.getWindowVisibleDisplayFrame(rect);
		return rect.bottom - rect.top;
	}
}
