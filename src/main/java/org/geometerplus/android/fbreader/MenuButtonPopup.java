/*
 * Popup holding a small menu button and a vertical panel of comment, search, share, navigate and
 * settings buttons; switchMenuState shows or hides that panel. run() shows the popup through the
 * application when its window is missing or gone. createControlPanel builds the window and its
 * listeners once per activity, and move(int) pins the window to the parent's right edge. Every
 * panel button hides the active popup and the top menu before acting.
 */
package org.geometerplus.android.fbreader;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenritia.drabelor.ebook.R;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class MenuButtonPopup extends PopupPanel {
	public final static String ID = "MenuButtonPopup";

	private int mTopMargin;
	private FBReader myReader;
	private LinearLayout menuVertical;

	public MenuButtonPopup(FBReaderApp fbreader, FBReader activity) {
		super(fbreader);

		myReader = activity;
		// Starts with no window, so run() and the null checks treat the popup as not yet built.
		myWindow = null;
	}

	@Override
	public String getId() {

		return ID;
	}

	@Override
	protected void show_() {
		super.show_();
		if (myWindow != null)
			setupButton(myWindow);
	}

	public void hide() {
		hide_();
	}

	public void run() {
		// Does nothing while the window exists and is VISIBLE or INVISIBLE; only a missing or GONE
		// window leads to a show.
		if (myWindow == null || myWindow.getVisibility() == View.GONE) {
			initPosition();
			Application.showPopup(ID, false);
		}
	}

	public void switchMenuState() {
		// menuVertical is set only in createControlPanel; before that this call just logs an error
		// and changes nothing.
		if (menuVertical != null) {
			if (menuVertical.getVisibility() == View.VISIBLE) {
				menuVertical.setVisibility(View.GONE);
			} else {
				menuVertical.setVisibility(View.VISIBLE);
			}
		} else {
			Log.e("TAG", "Menu nulll");
		}
	}

	@Override
	public void createControlPanel(FBReader activity, RelativeLayout root) {
		if (myWindow == null || activity != myWindow.getActivity()) {
			myWindow = new PopupWindow(activity, root,
					PopupWindow.Location.MenuButton, false, true);

			final View layout = activity.getLayoutInflater().inflate(
					R.layout.setting_small_button, myWindow, false);
			// The vertical panel lives inside the inflated layout, and the five panel buttons
			// below are looked up within it, so their ids must sit under that panel.
			menuVertical = (LinearLayout) layout
					.findViewById(R.id.bottom_menu_tablet);
			Button menuButtonSmall = (Button) layout
					.findViewById(R.id.setting_small_button);
			menuButtonSmall.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each listener hides the active popup and the popup registered as "TopMenu"
					// before acting; that popup must exist and be a TopMenu, or the cast or call
					// fails.
					getReader().hideActivePopup();
					((TopMenu) Application.getPopupById("TopMenu")).hide();
					Application.runAction("showMenuTablet");
				}
			});

			ImageButton commentButton = (ImageButton) menuVertical
					.findViewById(R.id.bottom_menu_comment);
			commentButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getReader().hideActivePopup();
					((TopMenu) Application.getPopupById("TopMenu")).hide();
					comment();
				}
			});
			ImageButton searchButton = (ImageButton) menuVertical
					.findViewById(R.id.bottom_menu_search);
			searchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getReader().hideActivePopup();
					((TopMenu) Application.getPopupById("TopMenu")).hide();
					Application.runAction("search");
				}
			});
			ImageButton sharebtn = (ImageButton) menuVertical
					.findViewById(R.id.bottom_menu_share);
			sharebtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getReader().hideActivePopup();
					((TopMenu) Application.getPopupById("TopMenu")).hide();
					Application.runAction("shareBook");
				}
			});

			// Declared final because the settings listener below passes it to showSettingPopup, so
			// that call receives the navigate button, not the settings button.
			final ImageButton navigateButton = (ImageButton) menuVertical
					.findViewById(R.id.bottommenu_navigate);
			navigateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getReader().hideActivePopup();
					((TopMenu) Application.getPopupById("TopMenu")).hide();
					Application.runAction("navigate");

				}
			});

			ImageButton settingButton = (ImageButton) menuVertical
					.findViewById(R.id.bottommenu_setting);
			settingButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getReader().hideActivePopup();
					((TopMenu) Application.getPopupById("TopMenu")).hide();
					myActivity.showSettingPopup(navigateButton);
				}
			});

			myWindow.addView(layout);
		}
	}

	private void setupButton(PopupWindow window) {

	}

	public void move(int h) {
		if (myWindow == null) {
			return;
		}

		// New params replace any earlier ones, so any margins set before are dropped and the popup
		// sits at the top right of the parent, sized to its content.
		synchronized (myWindow) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			myWindow.setLayoutParams(lp);

		}
	}

	@Override
	protected void update() {
	}

	public void setTopMargin(int height) {
		mTopMargin = height;

	}

	public int getTopMargin() {
		return mTopMargin;
	}


	@Override
	protected void hide_() {
		super.hide_();
	}

	private void comment() {
		Application.runAction("comment");

	}
}
