/*
 * Popup of five buttons identified by action ids: a clear button and four colors. On tablets the
 * window sits at the left with an arrow and is placed by move(int) beside the selection menu. On
 * other devices a borderless window is placed by move() centred above the bottom edge. Each move
 * method returns early on the other device type.
 */
package org.geometerplus.android.fbreader;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenritia.drabelor.ebook.R;
import com.soltatro.util.Util;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.library.ZLibrary;

public class MarkColorPopup extends ButtonsPopupPanel {
	public static final String ID = "MarkColorPopup";

	MarkColorPopup(FBReaderApp fbreader) {
		super(fbreader);
	}

	@Override
	public void createControlPanel(final FBReader activity, RelativeLayout root) {
		if (myWindow == null || activity != myWindow.getActivity()) {
			if (Util.isTablet(myActivity)) {
				myWindow = new PopupWindow(activity, root,
						PopupWindow.Location.LeftMenu, false, false);
				// The arrow view is looked up inside the window itself and made visible only in
				// the tablet layout.
				ImageView arrowImage = (ImageView) myWindow
						.findViewById(R.id.left_popup_arrow_image);
				arrowImage.setVisibility(View.VISIBLE);
			} else {
				myWindow = new PopupWindow(activity, root,
						PopupWindow.Location.NoBorder, false, false);
			}

			// The clear button is added first; MarkColorAction enables or disables it by this id
			// each time the popup is shown.
			addButton("markColorClear", false, R.drawable.selection_mark_color_white, true);
			addButton("selectionMarkColorOrange", false, R.drawable.selection_mark_color_orange);
			addButton("selectionMarkColorGreen", false, R.drawable.selection_mark_color_green);
			addButton("selectionMarkColorYellow", false, R.drawable.selection_mark_color_yellow);
			addButton("selectionMarkColorPurple", false, R.drawable.selection_mark_color_purple);
		
		
		}

	}

	public void hide() {
		hide_();
	}

	@Override
	public String getId() {

		return ID;
	}

	public void move() {
		if (myWindow == null) {
			return;
		}

		if (!Util.isTablet(myActivity)) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			int dpi = ZLibrary.Instance().getDisplayDPI();

			int w = ZLibrary.Instance().getPixelWidth();
			int h = ZLibrary.Instance().getPixelHeight();
			Log.i("TAG", "w=" + w + "||h=" + h + "||dpi=" + dpi);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// Bottom margin of 50 density-independent pixels: at 320 dpi, 320*50/160 = 100 px, and
			// integer division truncates.
			lp.bottomMargin = dpi * 50 / 160;
			myWindow.setLayoutParams(lp);

		}
	}

	public void move(int top) {
		Log.d("TAG", "Mark color popup move to " + top);
		if (myWindow == null || !Util.isTablet(myActivity)) {
			return;
		}

		// Calls that lock this same window object run here one at a time.
		synchronized (myWindow) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.addRule(RelativeLayout.LEFT_OF, R.id.selection_menu);
			int dpi = ZLibrary.Instance().getDisplayDPI();
			int w = ZLibrary.Instance().getPixelWidth();
			int h = ZLibrary.Instance().getPixelHeight();
			Log.i("TAG", "w=" + w + "||h=" + h + "||dpi=" + dpi);
			// Left margin of 45 dp less 5 px: at 240 dpi, 240*45/160 - 5 = 62 px. The top margin
			// comes straight from the caller.
			lp.leftMargin = dpi * 45 / 160 - 5;
			lp.topMargin = top;
			myWindow.setLayoutParams(lp);
		}
	}

}
