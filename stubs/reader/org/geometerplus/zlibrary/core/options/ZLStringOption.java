/*
 * Stand-in for the e-book reader's ZLStringOption: a stored string.
 */
package org.geometerplus.zlibrary.core.options;

public final class ZLStringOption extends ZLOption {
	private final String myDefaultValue;

	public ZLStringOption(String group, String optionName, String defaultValue) {
		super(group, optionName);
		myDefaultValue = defaultValue != null ? defaultValue : "";
	}

	public String getValue() {
		return getConfigValue(myDefaultValue);
	}

	public void setValue(String value) {
		setConfigValue(value != null ? value : "");
	}
}
