/*
 * Stand-in for the e-book reader's ZLTextBaseStyle: the stored font size and font family of the
 * book text.
 */
package org.geometerplus.zlibrary.text.view.style;

import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;

public final class ZLTextBaseStyle {
	public final ZLIntegerRangeOption FontSizeOption =
		new ZLIntegerRangeOption("Style", "Base:fontSize", 8, 48, 18);
	public final ZLStringOption FontFamilyOption =
		new ZLStringOption("Style", "Base:fontFamily", "sans-serif");

	ZLTextBaseStyle() {
	}
}
