/*
 * Stand-in for the e-book reader's ZLTextElementAreaVector: the element areas of a page, in text
 * order.
 */
package org.geometerplus.zlibrary.text.view;

import java.util.ArrayList;

public final class ZLTextElementAreaVector extends ArrayList<ZLTextElementArea> {
	public ZLTextElementArea getFirstAfter(ZLTextPosition position) {
		if (position == null) {
			return null;
		}
		for (ZLTextElementArea area : this) {
			if (area.compareTo(position) >= 0) {
				return area;
			}
		}
		return null;
	}

	public ZLTextElementArea getLastBefore(ZLTextPosition position) {
		if (position == null) {
			return null;
		}
		for (int i = size() - 1; i >= 0; --i) {
			final ZLTextElementArea area = get(i);
			if (area.compareTo(position) <= 0) {
				return area;
			}
		}
		return null;
	}
}
