/*
 * Bottom popup panel of the reader with navigate, settings, search, comment and share buttons.
 * Each button closes the open popups, including the popup registered as "TopMenu", and then runs a
 * named reader action. run() asks the application to show the panel only when its window is absent
 * or gone. createControlPanel builds the window and wires the buttons once per activity, and show_
 * and update then pass that window to setupMenu.
 */
package org.geometerplus.android.fbreader;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.zenritia.drabelor.ebook.R;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public final class BottomMenu extends PopupPanel {
	public final static String ID = "BottomMenu";

	private final FBReader myReader;

	BottomMenu(FBReaderApp fbreader, FBReader activity) {
		super(fbreader);
		myReader = activity;
	}
	
	@Override
	public String getId() {
		return ID;
	}

	@Override
	protected void show_() {
		super.show_();
		if (myWindow != null)
			setupMenu(myWindow);
	}

	public void hide() {
		hide_();
	}

	public void run() {
		// Calls made while the window exists and is not GONE do nothing, so an already shown panel
		// is not shown again.
		if (myWindow == null || myWindow.getVisibility() == View.GONE) {
			initPosition();
			Application.showPopup(ID, false);
		}
	}

	@Override
	public void createControlPanel(final FBReader activity,
			RelativeLayout root) {
		// The window is rebuilt when none exists or when it belongs to another activity, so a
		// recreated activity gets fresh views; otherwise the existing buttons and listeners are
		// kept.
		if (myWindow == null || activity != myWindow.getActivity()) {
			myWindow = new PopupWindow(activity, root,
					PopupWindow.Location.BottomMenu, true, false);

			final View layout = activity.getLayoutInflater().inflate(
					R.layout.bottom_menu, myWindow, false);
			ImageButton navigateButton = (ImageButton) layout
					.findViewById(R.id.bottommenu_navigate);
			navigateButton.setOnClickListener(new View.OnClickListener() {
				// Every button keeps the same order: hide the active popup, this panel and the top
				// menu, then run its action. The popup registered as "TopMenu" must exist and be a
				// TopMenu, or the cast or call fails.
				@Override
				public void onClick(View v) {
					getReader().hideActivePopup();
					hide();
					((TopMenu) Application.getPopupById("TopMenu")).hide();
					getReader().runAction("navigate");
				}
			});

			ImageButton settingButton = (ImageButton) layout
					.findViewById(R.id.bottommenu_setting);
			settingButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getReader().hideActivePopup();
					hide();
					((TopMenu) Application.getPopupById("TopMenu")).hide();
					getReader().runAction("showSetting");
				}
			});
			ImageButton searchButton = (ImageButton) layout
					.findViewById(R.id.bottom_menu_search);
			searchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getReader().hideActivePopup();
					hide();
					((TopMenu) Application.getPopupById("TopMenu")).hide();
					getReader().runAction("search");
				}
			});

			ImageButton commentButton = (ImageButton) layout
					.findViewById(R.id.bottom_menu_comment);
			commentButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getReader().hideActivePopup();
					hide();
					((TopMenu) Application.getPopupById("TopMenu")).hide();
					comment();
				}
			});

			ImageButton shareButton = (ImageButton) layout
					.findViewById(R.id.bottom_menu_share);
			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getReader().hideActivePopup();
					hide();
					((TopMenu) Application.getPopupById("TopMenu")).hide();
					share();
				}
			});
			// The layout was inflated with attach set to false, so it is attached only here, after
			// all listeners are set.
			myWindow.addView(layout);
		}
	}

	private void setupMenu(PopupWindow panel) {

}

	@Override
	protected void update() {
		if (myWindow != null)
			setupMenu(myWindow);
	}

	private void comment() {
		Application.runAction("comment");
	}

	private void share() {
		Application.runAction("shareBook");
	}
}
