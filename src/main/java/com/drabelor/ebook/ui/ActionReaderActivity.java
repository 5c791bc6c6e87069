/*
 * Shows an overview dialog for the book passed in the intent's "book" extra and leaves the screen
 * when that dialog is dismissed. The activity is the dialog's dismiss listener, so a dismissal
 * runs onDismiss, which performs a back press.
 */
package com.drabelor.ebook.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.json.model.Book;
import com.drabelor.ebook.ui.fragment.OverviewDialogFragment;

public class ActionReaderActivity extends SherlockFragmentActivity implements OverviewDialogFragment.onDismissListener {
	
	private DialogFragment dialog;
	
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.action_reader_activity);
    // The cast expects a Book under "book"; a missing extra yields null, which is passed to the
    // dialog as is.
    Book book = (Book) getIntent().getSerializableExtra("book");
    
    FragmentManager fm =  this.getSupportFragmentManager();
    // A recreated activity keeps the dialog the framework restored, and is again its listener.
    if (savedInstanceState == null) {
      dialog = new OverviewDialogFragment(book, this, 1);
      dialog.show(fm, "dialog");
    } else {
      dialog = (DialogFragment) fm.findFragmentByTag("dialog");
      setDialogListener(this);
    }
  }

	@Override
	public void onDismiss() {
		// Dismissal is turned into a back press, so with no fragment back stack to pop, this
		// activity finishes.
		this.onBackPressed();
	}
	
	public void setDialogListener(OverviewDialogFragment.onDismissListener listener) {
		((OverviewDialogFragment) dialog).setDismissListener(listener);
	}
	
	@Override
	 public void onBackPressed() {
	 super.onBackPressed();
	 }
}
