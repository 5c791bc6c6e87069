/*
 * Stand-in for the e-book reader's ColorProfile: the stored page background, text and selection
 * colours, and the colours of the three themes (classic, night, sepia).
 */
package org.geometerplus.fbreader.fbreader;

import org.geometerplus.zlibrary.core.options.ZLColorOption;
import org.geometerplus.zlibrary.core.util.ZLColor;

public class ColorProfile {
	public static final ZLColor BackgroundColorClassic = new ZLColor(255, 255, 255);
	public static final ZLColor BackgroundColorNight = new ZLColor(0, 0, 0);
	public static final ZLColor BackgroundColorSepia = new ZLColor(244, 236, 216);
	public static final ZLColor TextColorBlack = new ZLColor(0, 0, 0);
	public static final ZLColor TextColorWhite = new ZLColor(255, 255, 255);
	public static final ZLColor SelectionColorDefaut = new ZLColor(82, 131, 194);

	public final ZLColorOption BackgroundOption =
		new ZLColorOption("Colors", "Background", BackgroundColorClassic);
	public final ZLColorOption RegularTextOption =
		new ZLColorOption("Colors", "Text", TextColorBlack);
	public final ZLColorOption SelectionBackgroundOption =
		new ZLColorOption("Colors", "SelectionBackground", SelectionColorDefaut);

	public void setSelectionBackgroundOption(ZLColor color) {
		SelectionBackgroundOption.setValue(color);
	}
}
