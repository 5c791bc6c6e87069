/*
 * Stand-in for the e-book reader's ZLApplication: the application object that holds the actions
 * and popups by id (runAction, showPopup, getPopupById, hideActivePopup, showButton) and the view
 * widget. Written from the app's callers.
 */
package org.geometerplus.zlibrary.core.application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.geometerplus.zlibrary.core.view.ZLViewWidget;

public abstract class ZLApplication {
	private static ZLApplication ourInstance;

	public static ZLApplication Instance() {
		return ourInstance;
	}

	private final HashMap<String, ZLAction> myIdToActionMap = new HashMap<String, ZLAction>();
	private final LinkedHashMap<String, PopupPanel> myPopups = new LinkedHashMap<String, PopupPanel>();
	private final LinkedHashMap<String, PopupPanel> myButtons = new LinkedHashMap<String, PopupPanel>();
	private PopupPanel myActivePopup;
	private ZLViewWidget myViewWidget;

	protected ZLApplication() {
		ourInstance = this;
	}

	public final void setViewWidget(ZLViewWidget widget) {
		myViewWidget = widget;
	}

	public final ZLViewWidget getViewWidget() {
		return myViewWidget;
	}

	public final void addAction(String actionId, ZLAction action) {
		myIdToActionMap.put(actionId, action);
	}

	/**
	 * Runs the action registered under the id; an unknown id does nothing.
	 */
	public final void runAction(String actionId, Object... params) {
		final ZLAction action = myIdToActionMap.get(actionId);
		if (action != null) {
			action.run(params);
		}
	}

	public final void addPopup(PopupPanel popup) {
		if (myActivePopup != null && myActivePopup.getId().equals(popup.getId())) {
			myActivePopup = null;
		}
		myPopups.put(popup.getId(), popup);
	}

	/**
	 * A button is a popup shown by showButton; it never becomes the active popup.
	 */
	public final void addButton(PopupPanel button) {
		myButtons.put(button.getId(), button);
	}

	public final PopupPanel getPopupById(String id) {
		final PopupPanel popup = myPopups.get(id);
		return popup != null ? popup : myButtons.get(id);
	}

	public final PopupPanel getActivePopup() {
		return myActivePopup;
	}

	/**
	 * Shows the popup and makes it the active one. With hideOthers every other popup is hidden
	 * first; without it, popups already shown stay (the top and bottom menus show together).
	 */
	public final void showPopup(String id, boolean hideOthers) {
		final PopupPanel popup = myPopups.get(id);
		if (popup == null) {
			return;
		}
		if (hideOthers) {
			for (PopupPanel p : myPopups.values()) {
				if (p != popup) {
					p.hide_();
				}
			}
		}
		myActivePopup = popup;
		popup.show_();
	}

	public final void hideActivePopup() {
		if (myActivePopup != null) {
			myActivePopup.hide_();
			myActivePopup = null;
		}
	}

	public final void hidePopup(String id) {
		final PopupPanel popup = myPopups.get(id);
		if (popup != null) {
			if (popup == myActivePopup) {
				myActivePopup = null;
			}
			popup.hide_();
		}
	}

	public final void showButton(String id) {
		final PopupPanel button = myButtons.get(id);
		if (button != null) {
			button.show_();
		}
	}

	public final void removeButton(String id) {
		final PopupPanel button = myButtons.remove(id);
		if (button != null) {
			button.hide_();
		}
	}

	public final ArrayList<PopupPanel> buttons() {
		return new ArrayList<PopupPanel>(myButtons.values());
	}

	public final void removeButtons() {
		for (PopupPanel button : myButtons.values()) {
			button.hide_();
		}
		myButtons.clear();
	}

	public static abstract class ZLAction {
		protected abstract void run(Object... params);
	}

	public static abstract class PopupPanel {
		public final ZLApplication Application;

		protected PopupPanel(ZLApplication application) {
			Application = application;
		}

		public abstract String getId();

		protected abstract void update();

		protected abstract void show_();

		protected abstract void hide_();
	}
}
