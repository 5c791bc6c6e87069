/*
 * Stand-in for the e-book reader's AndroidFontUtil: the font families offered (monospace, sans,
 * serif, in the order of the settings boxes) and the Android family each name stands for.
 */
package org.geometerplus.zlibrary.ui.android.view;

import java.util.ArrayList;

public final class AndroidFontUtil {
	private static final String[] FAMILIES = { "Monospace", "Sans Serif", "Serif" };
	private static final String[] REAL_NAMES = { "monospace", "sans-serif", "serif" };

	private AndroidFontUtil() {
	}

	public static void fillFamiliesList(ArrayList<String> families) {
		for (String family : FAMILIES) {
			if (!families.contains(family)) {
				families.add(family);
			}
		}
	}

	/**
	 * The Android family name for a listed family; any other name is given back as it is.
	 */
	public static String realFontFamilyName(String family) {
		for (int i = 0; i < FAMILIES.length; ++i) {
			if (FAMILIES[i].equalsIgnoreCase(family) || REAL_NAMES[i].equalsIgnoreCase(family)) {
				return REAL_NAMES[i];
			}
		}
		return family;
	}
}
