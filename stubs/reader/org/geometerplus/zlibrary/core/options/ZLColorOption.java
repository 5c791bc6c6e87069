/*
 * Stand-in for the e-book reader's ZLColorOption: a stored ZLColor (kept as its RGB int).
 */
package org.geometerplus.zlibrary.core.options;

import org.geometerplus.zlibrary.core.util.ZLColor;

public final class ZLColorOption extends ZLOption {
	private final ZLColor myDefaultValue;

	public ZLColorOption(String group, String optionName, ZLColor defaultValue) {
		super(group, optionName);
		myDefaultValue = defaultValue;
	}

	public ZLColor getValue() {
		try {
			return new ZLColor(Integer.parseInt(getConfigValue(String.valueOf(myDefaultValue.getIntValue()))));
		} catch (NumberFormatException e) {
			return myDefaultValue;
		}
	}

	public void setValue(ZLColor value) {
		if (value != null) {
			setConfigValue(String.valueOf(value.getIntValue()));
		}
	}
}
