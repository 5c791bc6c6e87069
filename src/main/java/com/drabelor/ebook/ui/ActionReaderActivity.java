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
    Book book = (Book) getIntent().getSerializableExtra("book");
    
    dialog = new OverviewDialogFragment(book, this, 1);
    FragmentManager fm =  this.getSupportFragmentManager();
    dialog.show(fm, "dialog");
  }

	@Override
	public void onDismiss() {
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
