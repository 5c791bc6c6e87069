/*
 * Shows a floating panel telling the user they are reading a preview of the current book, with OK
 * and Cancel buttons. run() places the panel and shows it under ID. show_ and update refill the
 * message from the open book's title. Either button clears StartPosition, hides the active popup,
 * and resets and repaints the view widget; OK first starts a purchase through buyBook.
 */
package org.geometerplus.android.fbreader;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabelor.ebook.biz.BookBiz;
import com.drabelor.ebook.json.model.Book;
import com.drabelor.ebook.library.LibraryBiz;
import com.zenritia.drabelor.ebook.R;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.resources.ZLResource;

public class RequestBuyPopup extends PopupPanel {
	final static String ID = "RequestBuyPopup";
	/**
	 * The activity passed to BookBiz.buyBook; setReader can replace it after construction.
	 */
	private FBReader myReader;

	
	RequestBuyPopup(FBReaderApp application, FBReader fbReader) {
		super(application);
		myReader = fbReader;
	}	
	
	public void run() {
        if (myWindow == null || myWindow.getVisibility() == View.GONE) {
        	initPosition();
            Application.showPopup(RequestBuyPopup.ID, false);
        }
    }
	
	@Override
	public void createControlPanel(final FBReader activity, RelativeLayout root) {
		if (myWindow == null || activity != myWindow.getActivity()) {
			myWindow = new PopupWindow(activity, root, PopupWindow.Location.Floating, true, false);

			final View layout = activity.getLayoutInflater().inflate(R.layout.request_buy_dialog, myWindow, false);			

			final Button btnOk = (Button) layout.findViewById(R.id.request_buy_dialog_btn_ok);
			final Button btnCancel = (Button) layout.findViewById(R.id.request_buy_dialog_btn_cancel);
			final View.OnClickListener listener = new View.OnClickListener() {		
							
				@Override
				public void onClick(View view) {																		
										
					// The condition holds exactly when the OK button was tapped.
					if (view != btnCancel && view == btnOk) {
						buyBook();
					} 
						
					// Runs for both buttons, before the popup is hidden.
					StartPosition = null;						
					
					Application.hideActivePopup();
					// Redraws the page once the panel has gone.
					getReader().getViewWidget().reset();
					getReader().getViewWidget().repaint();
				}
			};
			
			btnOk.setOnClickListener(listener);
			btnCancel.setOnClickListener(listener);
						
			final ZLResource dialogResource = ZLResource.resource("dialog");
			final ZLResource buttonResource = dialogResource.getResource("button");
			
			// The labels come from the "dialog" → "button" resources, not from the layout.
			btnOk.setText(buttonResource.getResource("ok").getValue());
			btnCancel.setText(buttonResource.getResource("cancel").getValue());
			
			myWindow.addView(layout);
		}

	}

	@Override
	public String getId() {		
		return ID;
	}
	
	@Override
	protected void show_() {
		super.show_();		
		// Unlike update, this does not check myWindow, so createControlPanel must have run first.
		setupDialog(myWindow);		
	}	

	@Override
	protected void update() {
		if (myWindow != null) {
			setupDialog(myWindow);
		}		
	}
	
	private void setupDialog(PopupWindow panel) {
		
		TextView textMsg = (TextView) panel.findViewById(R.id.request_buy_dialog_message1);
		// With no open book, the message falls back to a generic line without a title.
		if(getReader().Model.Book != null)
		{
			textMsg.setText("Bạn đang đọc thử quyển sách \"" + getReader().Model.Book.getTitle() + "\"");
		}
		else
		{
			textMsg.setText("Bạn đang đọc thử quyển sách này");
		}

	}
	/**
	 * Buys the previewed book through the store's buy path: the book that BookBiz.openBook cached,
	 * found by the id in the opened file's path.
	 */
	private void buyBook()
	{
		String bookId = LibraryBiz.getBookIdFromPath(getReader().Model.Book.File.getPath());
		Book book = LibraryBiz.getBookInfoInCache(bookId);
		// When the cache has no entry, a Book carrying only the id is bought instead.
		BookBiz.buyBook(myReader, book != null ? book : new Book(bookId));
	}
	public void setReader(FBReader mFbReader) {
		myReader = mFbReader;
	}
}
