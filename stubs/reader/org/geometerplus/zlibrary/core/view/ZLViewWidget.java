/*
 * Stand-in for the e-book reader's ZLViewWidget: the widget that shows the page. reset() re-reads
 * the style options, repaint() redraws the page.
 */
package org.geometerplus.zlibrary.core.view;

public interface ZLViewWidget {
	void reset();

	void repaint();
}
