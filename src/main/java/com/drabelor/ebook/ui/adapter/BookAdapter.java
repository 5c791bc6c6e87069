/*
 * Supplies book rows to an Android list or grid, drawing each book either as a thumbnail tile or
 * as a full item view, depending on the current mode. The books live in one list. The update,
 * addBook, removeBook and removeData methods change that list and then call notifyDataSetChanged
 * so the widget redraws. getView picks a row builder by mode, and each builder reuses a recycled
 * view only when its tag holder already carries the item for that mode. The copying constructor
 * takes the book list of an existing adapter, so a new adapter in another mode starts with the
 * same books.
 */
package com.drabelor.ebook.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drabelor.ebook.json.model.Book;
import com.drabelor.ebook.ui.OverviewActivity;
import com.drabelor.ebook.ui.fragment.OverviewDialogFragment;
import com.drabelor.ebook.utils.Utils;
import com.drabelor.ebook.wiget.ItemGeneralBook;
import com.drabelor.ebook.wiget.ItemThumbnailBook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookAdapter extends BaseAdapter {

    /**
     * Values for mType: TYPE_GRID draws thumbnails and TYPE_LIST draws full items. Any other value
     * makes getView return null.
     */
    public static final int TYPE_GRID = 0;
    public static final int TYPE_LIST = 1;
    private Context mContext;
    private List<Book> mListBooks;
    private int mType;
    public static HashMap<String, Boolean> mListUpdateBuyBooks;
    public static HashMap<String, Boolean> mListDownloadBooks;
    /**
     * Size handed to each ItemThumbnailBook. The two-argument constructor leaves both values at 0.
     */
    private double mItemWidth, mItemHeight;

    /**
     * Tag stored on each row view. Only the field for the mode that built the view is set, which
     * is how the builders tell whether a recycled view fits the current mode.
     */
    public static class BookHolder {
        public ItemGeneralBook book;
        public ItemThumbnailBook thumbBook;
    }

    private FragmentManager mFragmentManager;
    private boolean isShowPrice;

    public BookAdapter(Context context, int type, double width, double height, FragmentManager fragmentManager, boolean isShowPrice) {
        this.mContext = context;
        mListBooks = new ArrayList<Book>();
        this.mType = type;
        mItemWidth = width;
        mItemHeight = height;
        mFragmentManager = fragmentManager;
        this.isShowPrice = isShowPrice;
    }

    /**
     * Leaves mFragmentManager null and both item sizes at 0, so thumbnails get a size of 0 and a
     * tablet tap on a full item gets a null fragment manager.
     */
    public BookAdapter(Context context, int type) {
        this.mContext = context;
        mListBooks = new ArrayList<Book>();
        this.mType = type;
    }

    /**
     * Uses the same list object as oldAdapter, so adds and removes through either adapter show in
     * both, until removeData gives one of them a new list.
     */
    public BookAdapter(Context context, int type, BookAdapter oldAdapter, double width, double height, boolean isShowPrice) {
        this.mContext = context;
        mListBooks = oldAdapter.mListBooks;
        this.mType = type;
        mItemWidth = width;
        mItemHeight = height;
        this.mFragmentManager = oldAdapter.mFragmentManager;
        this.isShowPrice = isShowPrice;
    }

    public void update() {
        this.notifyDataSetChanged();
    }

    /**
     * Appends rather than replaces, and does not filter duplicates as addBook does. A null
     * argument is ignored and causes no redraw.
     */
    public void update(List<Book> listBooks) {
        if (listBooks != null) {
            if (mListBooks == null) {
                mListBooks = new ArrayList<Book>();
            }
            mListBooks.addAll(listBooks);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mListBooks.size();
    }

    @Override
    public Object getItem(int position) {
        return mListBooks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so positions, not ids, identify books.
        return 0;
    }

    public String getBookId(int position) {
        return mListBooks.get(position).bookId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;

        if (mType == TYPE_GRID) {
            v = getViewSimpleBook(position, convertView, parent);
        } else if (mType == TYPE_LIST) {
            v = getViewFullBook(position, convertView, parent);
        }

        return v;
    }

    /**
     * Redraws at once so visible rows are rebuilt by the other builder.
     */
    public void setType(int mType) {
        this.mType = mType;
        this.notifyDataSetChanged();
    }

    private View getViewFullBook(final int position, View convertView, ViewGroup parent) {
        final Book book = mListBooks.get(position);
        BookHolder bookHolder;
        if (convertView == null) {
            bookHolder = new BookHolder();

            convertView = new ItemGeneralBook(mContext, book, isShowPrice);
            bookHolder.book = (ItemGeneralBook) convertView;
            convertView.setTag(bookHolder);

        } else {
            // A recycled view from the other mode carries a holder whose field for this mode is
            // null, so a fresh item view is built, with a holder of its own, instead of being reused.
            bookHolder = (BookHolder) convertView.getTag();
            if (bookHolder.book == null) {
                bookHolder = new BookHolder();
                convertView = new ItemGeneralBook(mContext, book, isShowPrice);
                bookHolder.book = (ItemGeneralBook) convertView;
                convertView.setTag(bookHolder);
            }
        }

        // Binds the current book on every call, since a reused view may still show the book it was
        // built for.
        bookHolder.book.update(book);
        // A new listener replaces the old one on each bind. It looks up the book by position when
        // tapped, not when bound.
        bookHolder.book.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Phones open OverviewActivity, setting its static TYPE to 0 first. The new-task
                // flag lets a non-activity context start it.
                if (!Utils.isTablet(mContext)) {
                    OverviewActivity.TYPE = 0;
                    Intent intent = new Intent(mContext, OverviewActivity.class);
                    intent.putExtra("book", mListBooks.get(position));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } else {
                    // Tablets show the overview as a dialog, which needs the fragment manager
                    // given to the full constructor.
                    DialogFragment dialog = new OverviewDialogFragment(mListBooks.get(position));
                    dialog.show(mFragmentManager, "dialog");
                }
            }
        });
        return convertView;
    }

    private View getViewSimpleBook(final int position, View convertView, ViewGroup parent) {
        BookHolder bookHolder;
        Book book = mListBooks.get(position);

        if (convertView == null) {
            bookHolder = new BookHolder();
            convertView = new ItemThumbnailBook(mContext, mListBooks.get(position), mItemWidth, mItemHeight, mFragmentManager);

            bookHolder.thumbBook = (ItemThumbnailBook) convertView;
            convertView.setTag(bookHolder);

        } else {
            bookHolder = (BookHolder) convertView.getTag();
            if (bookHolder.thumbBook == null) {
                bookHolder = new BookHolder();
                convertView = new ItemThumbnailBook(mContext, mListBooks.get(position), mItemWidth, mItemHeight, mFragmentManager);

                bookHolder.thumbBook = (ItemThumbnailBook) convertView;
                convertView.setTag(bookHolder);
            }
        }
        // As in the list mode, the tile is re-initialised with the current book even when it was
        // reused.
        bookHolder.thumbBook.initView(book);

        return convertView;
    }

    /**
     * Swaps in a fresh empty list rather than clearing the old one, so an adapter sharing the old
     * list keeps its books.
     */
    public void removeData() {
        mListBooks = null;
        mListBooks = new ArrayList<Book>();
        this.notifyDataSetChanged();
    }

    /**
     * Skips a book whose bookId is already listed, with no redraw. Example: with ids a and b
     * listed, adding b returns at once, and adding c appends it as the third row.
     */
    public void addBook(Book book) {
        for (Book b : mListBooks) {
            if (b.bookId.equals(book.bookId)) {
                return;
            }
        }
        mListBooks.add(book);
        this.notifyDataSetChanged();
    }

    /**
     * Removes only the first book with a matching bookId. The redraw happens even when no book
     * matched.
     */
    public void removeBook(Book book) {
        int i = 0, size = mListBooks.size();
        while (i < size) {
            if (mListBooks.get(i).bookId.equals(book.bookId)) {
                break;
            }
            i++;
        }
        if (i < size) {
            this.mListBooks.remove(i);
        }
        this.notifyDataSetChanged();
    }

}
