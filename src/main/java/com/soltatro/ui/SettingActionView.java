/*
 * Builds a popup panel, anchored to a view, in which the reader sets font size, font family and
 * color theme, and applies them when OK is pressed. show() calls preShow, then createLayout, which
 * inflates the settings layout into a new row of the tracks container; setDilogClickListeners
 * wires that layout's controls. show() then measures the root and opens the window at the anchor's
 * vertical center. In each group of three check boxes (fonts, themes), checking one box unchecks
 * the other two and locks the checked one. OK writes the choices into the shared style and color
 * options, redraws the reader and closes the window. createActionList can instead lay out adapter
 * items in rows, and a tapped item's flat index is reported to a DialogInterface.OnClickListener.
 */
package com.soltatro.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenritia.drabelor.ebook.R;

import java.util.ArrayList;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.fbreader.ColorProfile;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.text.view.style.ZLTextBaseStyle;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;
import org.geometerplus.zlibrary.ui.android.view.AndroidFontUtil;

public class SettingActionView extends CustomPopupWindow implements View.OnClickListener, DialogInterface {

	protected LinearLayout scroller;

	/**
	 * Container found as R.id.tracks. Each createLayout or createActionList call appends child
	 * rows to it, and getRowIndex walks those rows to turn a tapped view into a flat index.
	 */
	protected ViewGroup mTrack;

	/**
	 * Items per row in createActionList. Zero or a negative value means rows break only on
	 * measured width. createActionList sets this back to -1 as soon as a row runs out of screen
	 * width.
	 */
	protected int mNumColumns = -1;

	/**
	 * Must be set before createActionList runs, because that method calls getCount and getView on
	 * it without a null check.
	 */
	protected BaseAdapter mAdapter;

	/**
	 * Receives (this, flat index) from onClick. While this is null, taps are ignored.
	 */
	private DialogInterface.OnClickListener mClickListener;

	private final View root;

	private final Context context;

	private final LayoutInflater inflater;

	/**
	 * Inflates popup_vertical with no parent, so the root has no layout params until show assigns
	 * WRAP_CONTENT.
	 */
	public SettingActionView(View anchor) {
		super(anchor);
		context = anchor.getContext();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		root = inflater.inflate(R.layout.popup_vertical, null);

		setContentView(root);
		mTrack = (ViewGroup) root.findViewById(R.id.tracks);

	}

	/**
	 * Also hands the app and activity to the superclass. show reads myFbReader, and
	 * setDilogClickListeners reads myFbReader and myFbReaderApp; Builder uses this constructor.
	 */
	public SettingActionView(FBReaderApp fbReaderApp, FBReader fbReader, View anchor) {

		super(fbReaderApp, fbReader, anchor);
		context = anchor.getContext();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		root = inflater.inflate(R.layout.popup_vertical, null);

		setContentView(root);
		mTrack = (ViewGroup) root.findViewById(R.id.tracks);

	}

	public void setNumColumns(int value) {
		mNumColumns = value;
	}

	public int getNumColumns() {
		return mNumColumns;
	}

	public void setAdapter(BaseAdapter adapter) {
		mAdapter = adapter;
	}

	/**
	 * Factory that returns a new instance on each call.
	 */
	public static SettingActionView Builder(FBReaderApp fbReaderApp, FBReader fbReader, View anchor) {
		return new SettingActionView(fbReaderApp, fbReader, anchor);
	}

	/**
	 * Returns this, so a caller can chain it after Builder.
	 */
	public SettingActionView setOnClickListener(DialogInterface.OnClickListener listener) {
		mClickListener = listener;
		return this;
	}

	/**
	 * Show popup window at the top right of the screen, level with the vertical center of the anchor view.
	 */
	public void show() {
		preShow();

		// createLayout adds a fresh row to mTrack on every call, so calling show twice on one
		// instance leaves two settings panels in the window.
		createLayout();

		int[] location = new int[2];

		anchor.getLocationOnScreen(location);

		Rect anchorRect =
				new Rect(location[0], location[1], location[0]
						+ anchor.getWidth(), location[1]
						+ anchor.getHeight());

		root.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		// The root is measured here so that getMeasuredHeight and getMeasuredWidth hold its size
		// before the window is shown.
		root.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		int rootHeight = root.getMeasuredHeight();
		int rootWidth = root.getMeasuredWidth();

		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();

		// dxLeft is the room left of the anchor and dxRight the room to its right. onLeft is true
		// when more room lies left of the anchor.
		int dxLeft = anchorRect.left;
		int dxRight = screenWidth - anchorRect.right;

		boolean onLeft = (dxLeft > dxRight) ? true : false;
		int yPos = anchorRect.centerY() - rootHeight;

		int xPos;
		int xOffset = 25;
		if (onLeft) {
			if (rootWidth > dxLeft) {
				xPos = screenWidth - dxLeft;
			} else {
				xPos = anchorRect.left - rootWidth;
			}
		} else {
			xPos = anchorRect.right;
		}

		// getDimension returns pixels as a float, and the cast truncates it to whole pixels.
		int padding = (int) myFbReader.getResources().getDimension(R.dimen.bottom_menu_tablet_button_spacing);
		int marginBottom = screenHeight - anchorRect.centerY();
		int anchorHeight = anchor.getHeight();
		// Example: rootHeight 600, anchorHeight 80, padding 10, screenHeight 1200 and anchor
		// centerY 1000 give marginBottom 200, so arrowPos = 600 - 120 - 10 - 200 = 270.
		int arrowPos = rootHeight - (anchorHeight * 3 / 2) - padding - marginBottom;

		Log.i("TAG", "rootHeight=" + rootHeight);
		Log.i("TAG", "anchorHeight=" + anchorHeight);
		Log.i("TAG", "spacing=" + padding);
		Log.i("TAG", "marginBottom=" + marginBottom);
		Log.i("TAG", "anchorCenterY=" + anchorRect.centerY());
		Log.i("TAG", "arrowPos=" + arrowPos);
		Log.i("TAG", "");

		showArrowRight(arrowPos);

		// With RIGHT|TOP gravity, x counts inward from the screen's right edge and y from the top.
		// With padding 10 the popup sits 15 px from the right edge, and its top lines up with the
		// anchor's center.
		this.window.showAtLocation(this.anchor, Gravity.RIGHT | Gravity.TOP, xOffset - padding, anchorRect.centerY());

		root.getLocationOnScreen(location);
	}

	private void setAnimationStyle(int screenWidth, int requestedX, boolean onTop) {

		this.window.setAnimationStyle(R.style.Animations_PopDownMenu_Fade);

	}

	/**
	 * Add a row to mTrack holding the settings view.
	 */
	private void createLayout() {
		// Row with weight 1 and wrap-content size, which holds the single settings view.
		ViewGroup newTrack = new LinearLayout(context);
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.weight = 1.0f;
		newTrack.setLayoutParams(params);
		mTrack.addView(newTrack);

		addCustomView(newTrack);
	}

	/**
	 * Create action list.
	 */
	protected void createActionList() {
		View view;
		ViewGroup screen = null;
		ViewGroup parent;

		boolean needsToCreateNewParentView = true;

		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int currentWidth = 0;

		for (int i = 0; i < mAdapter.getCount(); i++) {
			// With mNumColumns 3, new rows start at items 0, 3, 6 and so on. The width check below
			// can also force a break between those points.
			if (mNumColumns > 0 && (i % mNumColumns) == 0) {
				needsToCreateNewParentView = true;
			}

			if (needsToCreateNewParentView) {
				screen = new LinearLayout(context);
				android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				params.weight = 1.0f;
				screen.setLayoutParams(params);
				mTrack.addView(screen);
			}

			parent = screen;

			view = mAdapter.getView(i, null, parent);
			view.setFocusable(true);
			view.setClickable(true);
			view.setOnClickListener(this);

			addActionView(view, parent);

			needsToCreateNewParentView = false;

			// The row is measured after the new view is added, so the measured width includes that
			// view.
			parent.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			currentWidth = mTrack.getPaddingLeft() + mTrack.getPaddingRight()
					+ parent.getMeasuredWidth();
			// Average item width in the row. The divisor is at least 1, because a view was just
			// added. Example: screen 1080, no track padding and a row 900 wide with 3 items give
			// 300; 900 + 300 > 1080, so the next item opens a new row.
			int childWidth = currentWidth / parent.getChildCount();
			// start a new row when one more item would not fit on the screen
			if ((currentWidth + childWidth) > screenWidth) {
				mNumColumns = -1;
				needsToCreateNewParentView = true;
			}

		}
	}

	protected void addActionView(View view, ViewGroup parent) {
		parent.addView(view);
	}

	private void addCustomView(ViewGroup parent) {

		// The settings layout is inflated with no parent and then added to the row given by
		// createLayout.
		View view = inflater.inflate(R.layout.setting_dialog_tablet, null);
		view.setFocusable(true);
		view.setClickable(true);
		view.setOnClickListener(this);

		setDilogClickListeners(view);
		parent.addView(view);

	}

	private void setDilogClickListeners(View view) {
		final CheckBox fontStyleMonoCheckbox = (CheckBox) view.findViewById(R.id.setting_font_style_mono);
		final CheckBox fontStyleSansCheckbox = (CheckBox) view.findViewById(R.id.setting_font_style_sans);
		final CheckBox fontStyleSerifCheckbox = (CheckBox) view.findViewById(R.id.setting_font_style_serif);

		final SeekBar fontSizeBar = (SeekBar) view.findViewById(R.id.setting_fontsize_seekbar);

		// The size and family options are taken from the base style of this shared collection.
		// Values written on OK therefore go to that shared style and not to a copy.
		final ZLTextStyleCollection collection = ZLTextStyleCollection.Instance();
		final ZLTextBaseStyle baseStyle = collection.getBaseStyle();

		final ZLIntegerRangeOption fontSizeOption = baseStyle.FontSizeOption;
		final int minSize = fontSizeOption.MinValue;
		final int maxSize = fontSizeOption.MaxValue;
		// Example: MinValue 8 and MaxValue 72 give rangeSize 65, so the bar runs from 0 to 64, and
		// progress p stands for size 8 + p.
		final int rangeSize = maxSize - minSize + 1;

		final TextView fontSizeTextView = (TextView) view.findViewById(R.id.setting_fontsize_tv);
		fontSizeTextView.setText(String.valueOf(fontSizeOption.getValue()));

		fontSizeBar.setMax(rangeSize - 1);
		// The current size is mapped into the bar's range, so size 12 with minimum 8 gives
		// progress 4.
		fontSizeBar.setProgress(fontSizeOption.getValue() - fontSizeOption.MinValue);
		fontSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only the label follows the bar as it moves. The option itself is written only
				// when OK is pressed.
				fontSizeTextView.setText(String.valueOf((fontSizeOption.MinValue + progress)));

			}
		});

		final ArrayList<String> fonts = new ArrayList<String>();
		AndroidFontUtil.fillFamiliesList(fonts);

		final String optionValue = baseStyle.FontFamilyOption.getValue();
		// An empty family option is shown as "unchanged", and OK maps "unchanged" back to an empty
		// string.
		final String initialValue = optionValue.length() > 0 ? AndroidFontUtil.realFontFamilyName(optionValue) : "unchanged";

		Log.e("TAG", "Font Currentttttttttttttt optionValue=" + optionValue + "||initialValue=" + initialValue);
		// The first three families fill the three boxes, so the list must hold at least three
		// entries or get throws.
		fontStyleMonoCheckbox.setText(fonts.get(0));
		fontStyleSansCheckbox.setText(fonts.get(1));
		fontStyleSerifCheckbox.setText(fonts.get(2));

		for (String fontName : fonts) {

			Log.w("TAG", "fontName=" + fontName + "||realFontName=" + AndroidFontUtil.realFontFamilyName(fontName));

			// A family matches if either its listed name or its real family name equals the
			// current value. Only a family shown on one of the three boxes can get checked.
			if (initialValue.equals(fontName) || initialValue.equals(AndroidFontUtil.realFontFamilyName(fontName))) {

				if (fontStyleMonoCheckbox.getText().equals(fontName)) {
					fontStyleMonoCheckbox.setChecked(true);
					fontStyleMonoCheckbox.setClickable(false);
				} else if (fontStyleSansCheckbox.getText().equals(fontName)) {
					fontStyleSansCheckbox.setChecked(true);
					fontStyleSansCheckbox.setClickable(false);
				} else if (fontStyleSerifCheckbox.getText().equals(fontName)) {
					fontStyleSerifCheckbox.setChecked(true);
					fontStyleSerifCheckbox.setClickable(false);
				}

			}
		}

		// These listeners are attached after the initial check above, so that check does not fire
		// them. Making the checked box unclickable keeps the user from unchecking it, so one box
		// stays selected. The setChecked(false) calls fire the other listeners with false, and
		// those do nothing.
		fontStyleMonoCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					fontStyleSansCheckbox.setChecked(false);
					fontStyleSansCheckbox.setClickable(true);

					fontStyleSerifCheckbox.setChecked(false);
					fontStyleSerifCheckbox.setClickable(true);

					fontStyleMonoCheckbox.setClickable(false);

				}

			}

		});
		fontStyleSansCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					fontStyleMonoCheckbox.setChecked(false);
					fontStyleMonoCheckbox.setClickable(true);

					fontStyleSerifCheckbox.setChecked(false);
					fontStyleSerifCheckbox.setClickable(true);

					fontStyleSansCheckbox.setClickable(false);
				}

			}

		});

		fontStyleSerifCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					fontStyleSansCheckbox.setChecked(false);
					fontStyleSansCheckbox.setClickable(true);

					fontStyleMonoCheckbox.setChecked(false);
					fontStyleMonoCheckbox.setClickable(true);

					fontStyleSerifCheckbox.setClickable(false);
				}

			}

		});

		final CheckBox themeCheckBoxClassic = (CheckBox) view.findViewById(R.id.setting_theme_classic);
		final CheckBox themeCheckBoxNight = (CheckBox) view.findViewById(R.id.setting_theme_night);
		final CheckBox themeCheckBoxSepia = (CheckBox) view.findViewById(R.id.setting_theme_sepia);

		// If the background matches none of the three theme colors, no theme box is checked, and
		// OK then leaves the color profile as it is.
		final ColorProfile appColorProfile = myFbReaderApp.getColorProfile();
		final ZLColor currentBackgroundColor = appColorProfile.BackgroundOption.getValue();
		if (currentBackgroundColor.equals(ColorProfile.BackgroundColorClassic)) {
			themeCheckBoxClassic.setChecked(true);
			themeCheckBoxClassic.setClickable(false);
		} else if (currentBackgroundColor.equals(ColorProfile.BackgroundColorNight)) {
			themeCheckBoxNight.setChecked(true);
			themeCheckBoxNight.setClickable(false);
		} else if (currentBackgroundColor.equals(ColorProfile.BackgroundColorSepia)) {
			themeCheckBoxSepia.setChecked(true);
			themeCheckBoxSepia.setClickable(false);
		}

		themeCheckBoxClassic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					themeCheckBoxClassic.setClickable(false);

					themeCheckBoxNight.setChecked(false);
					themeCheckBoxNight.setClickable(true);

					themeCheckBoxSepia.setChecked(false);
					themeCheckBoxSepia.setClickable(true);
				}

			}

		});
		themeCheckBoxNight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					themeCheckBoxNight.setClickable(false);

					themeCheckBoxClassic.setChecked(false);
					themeCheckBoxClassic.setClickable(true);

					themeCheckBoxSepia.setChecked(false);
					themeCheckBoxSepia.setClickable(true);
				}

			}

		});
		themeCheckBoxSepia.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					themeCheckBoxSepia.setClickable(false);

					themeCheckBoxNight.setChecked(false);
					themeCheckBoxNight.setClickable(true);

					themeCheckBoxClassic.setChecked(false);
					themeCheckBoxClassic.setClickable(true);
				}

			}

		});

		Button okBtn = (Button) view.findViewById(R.id.setting_ok_btn);

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The bar's progress is turned back into a size by adding the minimum taken from
				// the option when the panel was built.
				fontSizeOption.setValue(minSize + fontSizeBar.getProgress());
				String fontFamily = "unchanged";
				if (fontStyleMonoCheckbox.isChecked()) {
					fontFamily = fontStyleMonoCheckbox.getText().toString();
				} else if (fontStyleSansCheckbox.isChecked()) {
					fontFamily = fontStyleSansCheckbox.getText().toString();
				} else if (fontStyleSerifCheckbox.isChecked()) {
					fontFamily = fontStyleSerifCheckbox.getText().toString();
				}
				// When no font box is checked, the family option is stored as an empty string.
				baseStyle.FontFamilyOption.setValue("unchanged".equals(fontFamily) ? "" : fontFamily);

				if (themeCheckBoxClassic.isChecked()) {
					appColorProfile.BackgroundOption.setValue(ColorProfile.BackgroundColorClassic);
					// Each theme sets both background and text color: black text on classic and
					// sepia, white on night.
					appColorProfile.RegularTextOption.setValue(ColorProfile.TextColorBlack);
				} else if (themeCheckBoxNight.isChecked()) {
					appColorProfile.BackgroundOption.setValue(ColorProfile.BackgroundColorNight);
					appColorProfile.RegularTextOption.setValue(ColorProfile.TextColorWhite);
				} else if (themeCheckBoxSepia.isChecked()) {
					appColorProfile.BackgroundOption.setValue(ColorProfile.BackgroundColorSepia);
					appColorProfile.RegularTextOption.setValue(ColorProfile.TextColorBlack);
				}

				// The widget is reset and repainted with the new options before the window closes.
				// Clearing note buttons and calling the activity's onResume then follow.
				myFbReaderApp.getViewWidget().reset();
				myFbReaderApp.getViewWidget().repaint();
				window.dismiss();
				myFbReaderApp.getTextView().clearNoteButtons();
				myFbReader.onResume();

			}

		});
	}

	private void showArrowRight(int which) {
	}

	@Override
	public void cancel() {
		dismiss();
	}

	@Override
	public void onClick(View v) {
		// This listener is attached both to adapter items and to the settings view, and any of
		// them yields an index from getChildIndex.
		int index = getChildIndex(v);

		if (index > -1 && mClickListener != null) {
			mClickListener.onClick(this, index);
		}

	}

	/**
	 * The flat index is the position within the tapped view's row plus the count of items in
	 * earlier rows. Example: with rows of 3 and 3, the third item of the second row gives 2 + 3 =
	 * 5.
	 */
	private int getChildIndex(View view) {
		ViewGroup parent = (ViewGroup) view.getParent();
		int index = getChildIndex(view, parent);
		int trackIndex = getRowIndex(parent, mTrack);

		return index + trackIndex;
	}

	/**
	 * View.equals is identity here, so this finds the exact child instance. It returns -1 when the
	 * view is not a child.
	 */
	private int getChildIndex(View view, ViewGroup parent) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (parent.getChildAt(i).equals(view)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Number of items in the rows before childTrack, or 0 if it is not a row of parent.
	 */
	private int getRowIndex(ViewGroup childTrack, ViewGroup parent) {
		int rowIndex = 0;

		for (int i = 0; i < parent.getChildCount(); i++) {
			View row = parent.getChildAt(i);
			if (row.equals(childTrack)) {
				return rowIndex;
			}

			// A row that is not a ViewGroup is counted as having as many items as childTrack.
			rowIndex = rowIndex + (row instanceof ViewGroup ? ((ViewGroup) row).getChildCount() : childTrack.getChildCount());
		}

		return 0;
	}
}
