/*
 * Feeds a horizontal image scroller with book covers, keeping a book list beside the parent's
 * image list mImages, so book i goes with image i. updateBook appends to both lists, and addBook
 * moves or inserts at the front of both, which keeps the pairing. When bViewInfo is true, getView
 * also sets a download progress bar and a download button on each parent-built cell from the
 * book's library status.
 */
package com.drabelor.ebook.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.json.model.Book;
import com.drabelor.ebook.library.BookStatus;
import com.drabelor.ebook.library.LibraryBiz;
import com.drabelor.ebook.wiget.HorizontalImageScrollerAdapter;
import com.drabelor.ebook.wiget.image.ImageToLoad;
import com.drabelor.ebook.wiget.image.ImageToLoadUrl;

import java.util.ArrayList;
import java.util.List;

public class HorizontalBookAdapter extends HorizontalImageScrollerAdapter {

    private List<Book> mBooks;
    private boolean bViewButtons;

    public HorizontalBookAdapter(Context context, List<ImageToLoad> listImage, List<Book> listBook, boolean isAutoSetWidth, boolean bViewInfo) {
        super(context, listImage, isAutoSetWidth);
        this.mBooks = listBook;
        bViewButtons = bViewInfo;
    }

    /**
     * Appends both lists in the given order. The two arguments need equal lengths, or books and
     * images drift apart.
     */
    public void updateBook(List<Book> listBook, List<ImageToLoad> listImage) {
        if (this.mBooks == null) {
            this.mBooks = new ArrayList<Book>();
        }
        if (this.mImages == null) {
            this.mImages = new ArrayList<ImageToLoad>();
        }
        this.mBooks.addAll(listBook);
        this.mImages.addAll(listImage);
        this.notifyDataSetChanged();
    }

    public Book getBook(int position) {
        // Returns null only when no book list was ever set.
        return mBooks != null ? mBooks.get(position) : null;
    }
    
    public List<Book> getBookList() {
		return mBooks;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        // The progress bar shows only while downloading. The button shows only for a book in the
        // library that is not yet downloaded. A null book counts as downloaded and not in the
        // library, so both stay hidden.
        if (bViewButtons) {
            ProgressBar prg = (ProgressBar) v.findViewById(R.id.progress_library_downloading);
            ImageView img = (ImageView) v.findViewById(R.id.item_recent_download_button);
            Book book = mBooks.get(position);
            boolean inLibrary = false;
            BookStatus bookStatus = BookStatus.Downloaded;
            if (book != null) {
                inLibrary = book.inLibrary;
                bookStatus = LibraryBiz.getInstance().getBookStatus(book.bookId, false);
            }
            prg.setVisibility(bookStatus == BookStatus.Downloading ? View.VISIBLE : View.GONE);
            img.setVisibility(inLibrary && bookStatus == BookStatus.NotYetDownloaded ? View.VISIBLE : View.GONE);
        }
        return v;
    }

    /**
     * Moves an existing book with the same bookId to the front, or inserts a new one there, its
     * image with it.
     */
    public void addBook(Book book) {
        int i = 0, size = mBooks.size();
        while (i < size) {
            if (mBooks.get(i).bookId.equals(book.bookId)) {
                break;
            }
            i++;
        }
        if (i < size) {
            mBooks.remove(i);
            // The image is removed and reinserted from the same index, so it reaches the front
            // with its book. Example: with ids a, b, c, adding c again gives i = 2, and both lists
            // end up in the order c, a, b.
            mImages.add(0, mImages.remove(i));
        } else {
            // A new book gets an image loaded from its cover URL, with book_default as the
            // placeholder.
            mImages.add(0, new ImageToLoadUrl(book.coverUrl, R.drawable.book_default));
        }
        mBooks.add(0, book);
        this.notifyDataSetChanged();
    }


}
