/*
 * Stand-in for the e-book reader's ButtonsPopupPanel: a popup made of image buttons, each running
 * the action whose id it was added with.
 */
package org.geometerplus.android.fbreader;

import android.view.View;
import android.widget.ImageButton;

import java.util.HashMap;

import org.geometerplus.zlibrary.core.application.ZLApplication;

public abstract class ButtonsPopupPanel extends PopupPanel implements View.OnClickListener {
	private final HashMap<String, ImageButton> myButtons = new HashMap<String, ImageButton>();

	protected ButtonsPopupPanel(ZLApplication application) {
		super(application);
	}

	protected void addButton(String actionId, boolean isCloseButton, int imageId) {
		addButton(actionId, isCloseButton, imageId, false);
	}

	/**
	 * Adds the button to the current window. The two flags are kept by the callers' signature;
	 * the stand-in lays every button out alike.
	 */
	protected void addButton(String actionId, boolean isCloseButton, int imageId, boolean isFirst) {
		final ImageButton button = new ImageButton(myWindow.getActivity());
		button.setImageResource(imageId);
		button.setTag(actionId);
		button.setOnClickListener(this);
		myWindow.addView(button);
		myButtons.put(actionId, button);
	}

	public void onClick(View view) {
		Application.runAction((String)view.getTag());
	}

	public void enableButton(String actionId) {
		setButtonEnabled(actionId, true);
	}

	public void disableButton(String actionId) {
		setButtonEnabled(actionId, false);
	}

	private void setButtonEnabled(String actionId, boolean enabled) {
		final ImageButton button = myButtons.get(actionId);
		if (button != null) {
			button.setEnabled(enabled);
			button.setAlpha(enabled ? 1.0f : 0.4f);
		}
	}

	@Override
	protected void update() {
	}
}
