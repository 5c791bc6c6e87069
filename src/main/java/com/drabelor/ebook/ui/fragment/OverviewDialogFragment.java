/*
 * Shows a book in a dialog with Overview and Comment tabs. The tab fragments read the book from
 * static fields set on OverviewFragment and CommentTabletFragment. Every constructed dialog pushes
 * its book onto a static stack, and the back key pops the previous book, updates those fields,
 * broadcasts UPDATE_DATA and dismisses. A static list of open dialogs lets the close button
 * dismiss all of them at once. TabManager keeps one child fragment attached in the tab container,
 * creating each one the first time its tab is shown.
 */
package com.drabelor.ebook.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.json.model.Book;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class OverviewDialogFragment extends SherlockDialogFragment {

    private Book mBook;
    private TabHost mTabHost;
    /**
     * Index of the tab shown first, 0 for Overview and 1 for Comment; saved and restored with the
     * book.
     */
    private int mPosition;
    private ImageView mCloseImageView;
    private TabManager mTabManager;
    /**
     * Static list of every dialog open, so the close button can dismiss them all at once. A
     * dismissed dialog leaves it.
     */
    public static List<DialogFragment> listDialog;

    /**
     * Called by the close button, and again from onDismiss when the dialog is resumed.
     */
    private onDismissListener listener;

    /**
     * Shared by every instance and never cleared by a dismissal; it holds the books in the order
     * their dialogs were built.
     */
    private static Stack<Book> mStackBook;
    /**
     * True after a back press has popped twice; until the next constructor resets it, later back
     * presses pop once and the next push re-adds mBookBackup.
     */
    private static boolean isFirstBack;
    /**
     * The book reached by the last back press; the next constructor pushes it again while
     * isFirstBack is true.
     */
    private static Book mBookBackup;

    public interface onDismissListener {
        public void onDismiss();
    }

    /** For the framework, which restores the book and tab in onCreate. */
    public OverviewDialogFragment() {
    }

    /**
     * Opens on the Overview tab. isFirstBack is reset only after the push, so the push still sees
     * the value left by the last back press.
     */
    public OverviewDialogFragment(Book book) {
        mBook = book;
        mPosition = 0;
        pushBookToStack(book);
        isFirstBack = false;
    }

    public OverviewDialogFragment(Book book, onDismissListener dismiss, int pos) {
        mBook = book;
        listener = dismiss;
        mPosition = pos;
        pushBookToStack(book);
        isFirstBack = false;
    }


    /**
     * Example: dialogs for A then B give [A, B]. Back in B pops to A and empties the stack,
     * leaving isFirstBack true. A new dialog for C then pushes the backup A and C, giving [A, C].
     */
    private void pushBookToStack(Book book) {
        if (mStackBook == null) {
            mStackBook = new Stack<>();
        }
        if (isFirstBack) {
            mStackBook.add(mBookBackup);
        }

        mStackBook.add(book);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_overview, container,
                false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mBook = (Book) savedInstanceState.getSerializable("book");
            mPosition = savedInstanceState.getInt("position");
        }
        // The no-title style with the DialogNotitle theme.
        int style = SherlockDialogFragment.STYLE_NO_TITLE;
        setStyle(style, R.style.DialogNotitle);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the book and tab go into the bundle; the static stack, list and flags are not
        // saved.
        outState.putSerializable("book", mBook);
        outState.putInt("position", mPosition);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mCloseImageView = (ImageView) getDialog().findViewById(R.id.button_close);
        mTabHost = (TabHost) getDialog().findViewById(android.R.id.tabhost);

        mTabHost.setup();

        mTabManager = new TabManager(getActivity(), this, mTabHost,
                R.id.overview_tab_content);


        // The tabs are added with null arguments, so these static fields are how the tab fragments
        // get the book.
        OverviewFragment.mBook = mBook;
        CommentTabletFragment.mBook = mBook;

        // Each tag is both the key in mTabs and the child fragment's tag, and the last argument
        // picks the indicator layout.
        mTabManager.addTab(mTabHost.newTabSpec("Overview").setIndicator("Overview"), OverviewFragment.class, null, 0);
        mTabManager.addTab(mTabHost.newTabSpec("Comment").setIndicator("Comment"), CommentTabletFragment.class, null, 1);

        mTabHost.setCurrentTab(mPosition);

        // Created on demand because the close button sets the list to null, so the next dialog
        // starts a new one.
        if (listDialog == null)
            listDialog = new ArrayList<DialogFragment>();
        listDialog.add(this);

        // Dismisses every listed dialog, including this one, then drops the list, and tells the
        // listener. If the list is already gone, only this dialog closes.
        mCloseImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listDialog != null) {


                    for (DialogFragment dialog : listDialog)
                        if (dialog != null)
                            dialog.dismiss();

                    listDialog = null;
                } else {
                    dismiss();
                }

                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                try {
                    // Example: with [A, B], the first pop gives B; since isFirstBack is false, it
                    // becomes true and a second pop gives A, which is shown through the static
                    // fields and UPDATE_DATA. With only [A], the second pop throws, the handler
                    // resets isFirstBack, and false is returned so the key is not consumed.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (mStackBook != null){
                            mBook = mStackBook.pop();
                            if (!isFirstBack) {
                                isFirstBack = true;
                                mBook = mStackBook.pop();
                            }
                            mBookBackup = mBook;

                            OverviewFragment.mBook = mBook;
                            CommentTabletFragment.mBook = mBook;

                            Intent intent = new Intent("com.drabelor.ebook.UPDATE_DATA");
                            getActivity().sendBroadcast(intent);

                            dialog.dismiss();
                            return true;
                        }

                    }
                } catch (EmptyStackException exception) {
                    // No book before this one: the next dialog pushes no backup.
                    isFirstBack = false;
                    System.gc();
                }
                return false;
            }
        });


    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listDialog != null) {
            // Keeps the list to dialogs that are still open.
            listDialog.remove(this);
        }
        // A dialog hidden only because its screen is rebuilt tells no one.
        if (listener != null && isResumed()) {
            listener.onDismiss();
        }
    }

    public onDismissListener getDismissListener() {
        return listener;
    }

    public void setDismissListener(onDismissListener listener) {
        this.listener = listener;
    }

    /**
     * Swaps child fragments of the dialog into one container as tabs change, detaching the
     * previous tab's fragment and attaching or creating the new one.
     */
    static class TabManager implements TabHost.OnTabChangeListener {
        private final FragmentActivity mActivity;
        private final TabHost mTabHost;
        private final int mContainerId;
        /**
         * Tab info keyed by tag, which is the id passed to onTabChanged.
         */
        private final HashMap<String, TabInfo> mTabs = new HashMap<String, TabInfo>();
        TabInfo mLastTab;
        private final Fragment mFragment;

        static final class TabInfo {
            private final String tag;
            private final Class<?> clss;
            private final Bundle args;
            private Fragment fragment;

            TabInfo(String _tag, Class<?> _class, Bundle _args) {
                tag = _tag;
                clss = _class;
                args = _args;
            }
        }

        /**
         * Gives each tab's TabHost content an empty view with no minimum size; the visible content
         * is the child fragment placed in the container.
         */
        static class DummyTabFactory implements TabHost.TabContentFactory {
            private final Context mContext;

            public DummyTabFactory(Context context) {
                mContext = context;
            }

            @Override
            public View createTabContent(String tag) {
                View v = new View(mContext);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        }

        public TabManager(FragmentActivity activity, Fragment fragment,
                          TabHost tabHost, int containerId) {
            mActivity = activity;
            mFragment = fragment;
            mTabHost = tabHost;
            mContainerId = containerId;
            // Registered here so every tab change goes through onTabChanged.
            mTabHost.setOnTabChangedListener(this);

        }

        public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args, int position) {
            tabSpec.setContent(new DummyTabFactory(mActivity));
            String tag = tabSpec.getTag();

            TabInfo info = new TabInfo(tag, clss, args);


            // Check to see if we already have a fragment for this tab, probably
            // from a previously saved state. If so, deactivate it, because
            // our initial state is that a tab isn't shown.
            info.fragment = mFragment.getChildFragmentManager().findFragmentByTag(tag);
            if (info.fragment != null && !info.fragment.isDetached()) {
                FragmentTransaction ft = mFragment.getChildFragmentManager().beginTransaction();
                ft.detach(info.fragment);
                ft.commit();
            }
            View tabIndicator = null;
            // Position 0 uses the overview indicator and 1 the comment indicator; any other
            // position passes a null indicator view.
            if (position == 0) {
                tabIndicator = LayoutInflater.from(mActivity).inflate(R.layout.overview_indicator, mTabHost.getTabWidget(), false);
            } else if (position == 1) {
                tabIndicator = LayoutInflater.from(mActivity).inflate(R.layout.comment_indicator, mTabHost.getTabWidget(), false);
            }
            mTabs.put(tag, info);
            mTabHost.addTab(tabSpec.setIndicator(tabIndicator));

        }

        @Override
        public void onTabChanged(String tabId) {
            if (mFragment == null) {
                return;
            }
            TabInfo newTab = mTabs.get(tabId);
            // Selecting the tab that is already shown does nothing.
            if (mLastTab != newTab) {
                FragmentTransaction ft = mFragment.getChildFragmentManager().beginTransaction();
                if (mLastTab != null) {
                    if (mLastTab.fragment != null) {
                        ft.detach(mLastTab.fragment);
                    }
                }
                if (newTab != null) {
                    // A tab's fragment is made the first time it is shown, then attached again.
                    if (newTab.fragment == null) {
                        newTab.fragment = Fragment.instantiate(mActivity, newTab.clss.getName(), newTab.args);
                        ft.add(mContainerId, newTab.fragment, newTab.tag);
                    } else {
                        ft.attach(newTab.fragment);
                    }
                }
                mLastTab = newTab;
                // Committing while allowing state loss avoids an exception after the state is
                // saved, and executing pending transactions applies the swap at once.
                ft.commitAllowingStateLoss();
                mFragment.getChildFragmentManager().executePendingTransactions();
            }
        }
    }
}
