package com.soltatro.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * Base of the reader's anchored popups (table of contents, settings): an Android PopupWindow
 * holding the content view the subclass sets, closed by a touch outside it.
 */
public class CustomPopupWindow {
	protected final View anchor;
	protected final PopupWindow window;
	protected final WindowManager windowManager;
	protected FBReaderApp myFbReaderApp;
	protected FBReader myFbReader;

	public CustomPopupWindow(View anchor) {
		this.anchor = anchor;
		window = new PopupWindow(anchor.getContext());
		windowManager = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
	}

	public CustomPopupWindow(FBReaderApp fbReaderApp, FBReader fbReader, View anchor) {
		this(anchor);
		myFbReaderApp = fbReaderApp;
		myFbReader = fbReader;
	}

	public void setContentView(View root) {
		window.setContentView(root);
	}

	/**
	 * Readies the window to be shown: sized to its content, focusable and closed by an outside
	 * touch.
	 */
	protected void preShow() {
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
	}

	public void dismiss() {
		window.dismiss();
	}
}
