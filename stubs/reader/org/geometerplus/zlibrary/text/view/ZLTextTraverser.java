/*
 * Stand-in for the e-book reader's ZLTextTraverser: a visitor over the elements of a text view.
 * Only what the app's subclass overrides is given.
 */
package org.geometerplus.zlibrary.text.view;

public abstract class ZLTextTraverser {
	protected final ZLTextView myView;

	protected ZLTextTraverser(ZLTextView view) {
		myView = view;
	}

	protected abstract void processWord(ZLTextWord word);

	protected abstract void processControlElement(ZLTextControlElement control);

	protected abstract void processSpace();

	protected abstract void processEndOfParagraph();

	protected abstract void processOther();
}
