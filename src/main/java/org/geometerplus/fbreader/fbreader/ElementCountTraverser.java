/*
 * Counts text elements while ZLTextTraverser walks the view. Every word, control element, space,
 * paragraph end and other element adds one to a single counter, which getCount returns.
 */
package org.geometerplus.fbreader.fbreader;

import org.geometerplus.zlibrary.text.view.ZLTextControlElement;
import org.geometerplus.zlibrary.text.view.ZLTextTraverser;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.ZLTextWord;

class ElementCountTraverser extends ZLTextTraverser {
    /**
     * Starts at 0 and is never reset here, so a second traversal on the same instance adds to the
     * earlier total.
     */
    protected int myCount;

    ElementCountTraverser(ZLTextView textView) {
        super(textView);
    }

    @Override
    protected void processWord(ZLTextWord word) {
        ++myCount;
    }

    @Override
    protected void processControlElement(ZLTextControlElement control) {
        ++myCount;
    }

    @Override
    protected void processSpace() {
        ++myCount;
    }

    @Override
    protected void processEndOfParagraph() {
        ++myCount;
    }

    public int getCount() {
        return myCount;
    }

    @Override
    protected void processOther() {
        ++myCount;
    }
}
