/*
 * Stand-in for the e-book reader's PopupWindow: the row a popup's views go in, added to the
 * reader's root RelativeLayout at the place its Location names, hidden (GONE) until shown.
 */
package org.geometerplus.android.fbreader;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenritia.drabelor.ebook.R;

public class PopupWindow extends LinearLayout {
	public static enum Location {
		Top,
		BottomMenu,
		MenuButton,
		LeftMenu,
		NoBorder,
		SmallButton,
		Floating
	}

	private final FBReader myActivity;

	/**
	 * The two flags are kept by the callers' signature; the stand-in places the window by its
	 * location alone.
	 */
	public PopupWindow(FBReader activity, RelativeLayout root, Location location, boolean a, boolean b) {
		super(activity);
		myActivity = activity;
		setVisibility(GONE);
		setGravity(android.view.Gravity.CENTER_VERTICAL);

		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
		);
		switch (location) {
			case Top:
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				break;
			case BottomMenu:
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				break;
			case NoBorder:
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				break;
			case MenuButton:
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				break;
			case LeftMenu:
			{
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				final ImageView arrow = new ImageView(activity);
				arrow.setId(R.id.left_popup_arrow_image);
				arrow.setBackgroundColor(Color.DKGRAY);
				arrow.setVisibility(GONE);
				addView(arrow, new LinearLayout.LayoutParams(8, 24));
				break;
			}
			case SmallButton:
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				break;
			case Floating:
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				break;
		}
		root.addView(this, params);
	}

	public FBReader getActivity() {
		return myActivity;
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}
}
