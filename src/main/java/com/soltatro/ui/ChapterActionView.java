/*
 * Shows the book's table of contents in a popup anchored to a view. Each constructor inflates
 * popup_vertical as the window content and keeps its tracks container. show() first runs the
 * inherited preShow(), then rebuilds that container with a toc_popup_tablet panel whose title and
 * list come from the reader app's model, and finally opens the window at the top-right. The inner
 * adapter draws each entry; when an entry with a text reference is run, it dismisses the window
 * and moves the book view to that paragraph. cancel() from DialogInterface also dismisses it.
 */
package com.soltatro.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenritia.drabelor.ebook.R;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.ZLTreeAdapter;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.tree.ZLTree;

public class ChapterActionView extends CustomPopupWindow implements View.OnClickListener, DialogInterface {
	private final Context context;
	private final View root;

	private final LayoutInflater inflater;
	
	/**
	 * After each show() this holds the one row built by createLayout.
	 */
	protected ViewGroup mTrack;

    protected BaseAdapter mAdapter;

	public ChapterActionView(View anchor) {
		super(anchor);
		context = anchor.getContext();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		root = inflater.inflate(R.layout.popup_vertical, null);
		setContentView(root);

		mTrack = (ViewGroup) root.findViewById(R.id.tracks);
		root.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
	}
	
	public ChapterActionView(FBReaderApp fbReaderApp, FBReader fbReader, View anchor) {
	    super(fbReaderApp, fbReader, anchor);
	    context = anchor.getContext();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		root = inflater.inflate(R.layout.popup_vertical, null);
		setContentView(root);
		
		mTrack = (ViewGroup) root.findViewById(R.id.tracks);
		root.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
	}
	
	/**
	 * Static factory over the three-argument constructor, which passes the reader app and activity
	 * on to the base popup.
	 */
	public static ChapterActionView Builder(FBReaderApp fbReaderApp, FBReader fbReader, View anchor) {
	    return new ChapterActionView(fbReaderApp, fbReader, anchor);
	}
	
	public ChapterActionView setOnClickListener(DialogInterface.OnClickListener listener) {
	    
	    return this;
	}
	
	public void show() {
		this.preShow();
		// Each show() puts a new row in mTrack in place of the earlier one.
		createLayout();

		int xPos, yPos;

		int[] location = new int[2];

		anchor.getLocationOnScreen(location);

		Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ anchor.getWidth(), location[1] + anchor.getHeight());
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		root.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		int rootHeight = root.getMeasuredHeight();

		int rootWidth = root.getMeasuredWidth();

		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();

		// automatically get X coord of popup (top left)
		if ((anchorRect.centerX() - (rootWidth / 2)) >= 0) {
			xPos = (anchorRect.centerX() - (rootWidth / 2));
			if ((xPos + rootWidth) > screenWidth) {
				xPos = xPos - (xPos + rootWidth - screenWidth);
			}
		} else 
			xPos = 0;

		int dyTop = anchorRect.top;
		int dyBottom = screenHeight - anchorRect.bottom;

		// Ties go below: with equal space above and below, onTop is false and yPos starts at the
		// anchor's bottom.
		boolean onTop = dyTop > dyBottom ? true : false;

		if (onTop) {
			if (rootHeight > dyTop) {
				yPos = anchorRect.top - rootHeight;

			} else {
				yPos = anchorRect.top - rootHeight;
			}
		} else {
			yPos = anchorRect.bottom;
		}

		// automatically get Y coord of popups (top left)
		if ((anchorRect.centerY() - (rootHeight / 2)) >= 0) {
			yPos = (anchorRect.centerY() - (rootHeight / 2));
			if ((yPos + rootHeight) > screenHeight) {
				yPos = yPos - (yPos + rootHeight - screenHeight);
			}
		} else {
			yPos = 0;
		}

		Log.i("QuickAction","xp="+ xPos);
		Log.i("QuickAction","yp="+ yPos);
		Log.i("QuickAction", "screenWidth=" + screenWidth);
		Log.i("QuickAction", "rootWidth=" + rootWidth);
		Log.i("QuickAction", "screenWidth - rootWidth - 20=" + (screenWidth - rootWidth - 20));
		
		int left = (int)(50 * context.getResources().getDisplayMetrics().density - 15);
		int top  = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics()));
		int bottom = anchor.getHeight();

		// Gravity TOP|RIGHT makes the offsets count from the top-right corner, so the popup sits
		// flush right and starts one anchor height down.
		window.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, 0, bottom);
		root.getLocationOnScreen(location);
	}

	private void createLayout() {
	    // A wrap_content LinearLayout wraps the inflated panel so the row sizes to its content.
	    ViewGroup v = new LinearLayout(context);
	    
	    final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    v.setLayoutParams(params);

	    mTrack.removeAllViews();
	    mTrack.addView(v);
	    
	    
	    addCustomView(v);
	}
	
	private void addCustomView(ViewGroup root) {
		
		View v = inflater.inflate(R.layout.toc_popup_tablet, null);
		
		v.setFocusable(true);
		v.setClickable(true);
		
		v.setOnClickListener(this);
		
		setDialogClickListeners(v);
		
		root.addView(v);
		
		int dialogWidth = v.getMeasuredWidth();
		int dialogHeight = v.getMeasuredHeight();
		
		Log.i("QuickAction", "dialogWidth=" + dialogWidth);
		Log.i("QuickAction", "dialogHeight=" + dialogHeight);
	}
	
	private void setDialogClickListeners(final View dialog) {

		
		ListView tocListView = (ListView)dialog.findViewById(R.id.toc_listview);
		tocListView.setAnimationCacheEnabled(true);
		tocListView.setAlwaysDrawnWithCacheEnabled(true);
		tocListView.setCacheColorHint(0);

		TextView tocBookTitle = (TextView)dialog.findViewById(R.id.toc_book_title);
		final String title = myFbReaderApp.Model.Book.getTitle();
		tocBookTitle.setText(title);
		// A NullPointerException from the model lookups or from building the adapter is printed
		// and swallowed, so show() still opens the popup with its title already set.
		try {	    
		    TOCTree root = myFbReaderApp.Model.TOCTree;
		    TOCTree treeToSelect = myFbReaderApp.getCurrentTOCElement();
		    TOCAdapter adapter = new TOCAdapter(tocListView, root, treeToSelect);
		    adapter.selectItem(treeToSelect);
		} catch (NullPointerException ex) {
		    ex.printStackTrace();
		}
    }

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void cancel() {
		// Closing through DialogInterface simply dismisses the popup window.
		this.dismiss();
	}
	
	private final class TOCAdapter extends ZLTreeAdapter {
        TOCAdapter(ListView listView, TOCTree root, TOCTree selectedItem) {
            super(listView, root);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	View view;
        	// convertView is reused when the list recycles a row; otherwise toc_tree_item is
        	// inflated against parent without attaching, so its layout params apply.
        	if (convertView != null) {
        		view = convertView;
        	} else {
        		view = LayoutInflater.from(parent.getContext()).inflate(R.layout.toc_tree_item, parent, false);
        	}
        
        	TOCTree tree = (TOCTree)getItem(position);
        	
        	TextView textView = (TextView)view.findViewById(R.id.toc_tree_item_text);

        	textView.setText(tree.getText());
        	
        	LinearLayout rootLayout = (LinearLayout)view.findViewById(R.id.toc_tree_item_layout);
        	
        	// Rows alternate backgrounds by position: 0, 2 and 4 get background_category_odd,
        	// while 1 and 3 get background_category_even.
        	if (position%2 == 0) {
        		rootLayout.setBackgroundResource(R.drawable.background_category_odd);
        	} else {
        		rootLayout.setBackgroundResource(R.drawable.background_category_even);
        	}      	
        	return view;
        }
        
		void openBookText(TOCTree tree) {
			final TOCTree.Reference reference = tree.getReference();
			// Entries without a reference do nothing and leave the popup open. Otherwise the
			// window closes first, and an invisible bookmark is added before gotoPosition moves
			// the view to the start of the referenced paragraph. Then the book text view is shown.
			if (reference != null) {
				window.dismiss();
				final FBReaderApp fbreader = (FBReaderApp)ZLApplication.Instance();
				fbreader.addInvisibleBookmark();
				fbreader.BookTextView.gotoPosition(reference.ParagraphIndex, 0, 0);
				fbreader.showBookTextView();
			}
		}

		@Override
		protected boolean runTreeItem(ZLTree<?> tree) {
			// The entry is opened as text only when the base implementation returns false;
			// returning true in every case reports the item as handled.
			if (!super.runTreeItem(tree)) {
				openBookText((TOCTree) tree);
			}
			return true;
		}
    }
}
