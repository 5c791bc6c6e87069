/*
 * A grid cell showing one book's cover with at most one overlay control: a download button, a buy
 * button labelled with the price, or a progress bar. The constructor sizes the cell from the given
 * width, then initView sets the cover and updateView rereads the book's status from LibraryBiz and
 * picks the control. Taps on the cover or either button go to onClick, which opens or downloads
 * the book or shows its overview, and then refreshes the controls with updateView.
 */
package com.drabelor.ebook.wiget;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.biz.BookBiz;
import com.drabelor.ebook.image.ImageDownload;
import com.drabelor.ebook.json.model.Book;
import com.drabelor.ebook.library.BookStatus;
import com.drabelor.ebook.library.LibraryBiz;
import com.drabelor.ebook.ui.OverviewActivity;
import com.drabelor.ebook.ui.fragment.OverviewDialogFragment;
import com.drabelor.ebook.utils.Utils;

public class ItemThumbnailBook extends LinearLayout implements
		View.OnClickListener
{
	protected Book mBook;
	protected ImageView mImageViewCover;
	private View mBtDownload;
	private Button mBtBuy;
	public ProgressBar mDownloading;
	/**
	 * Used only on tablets, to show the overview as a dialog.
	 */
	private FragmentManager mFragmentManager;

	public ItemThumbnailBook(Context context, Book book, double widthBookInList,
			double wmargin, FragmentManager fgManager)
	{
		super(context);
		LayoutInflater.from(getContext()).inflate(
				R.layout.list_item_thumbnail_book, this, true);

		mImageViewCover = (ImageView) findViewById(R.id.list_item_book_library_image_book);
		mBtDownload = findViewById(R.id.btn_library_download_thumbnail_book);
		mBtBuy = (Button) findViewById(R.id.btn_library_buy_thumbnail_book);
		mDownloading = (ProgressBar) findViewById(R.id.progress_library_downloading);
		mBtDownload.setOnClickListener(this);
		mBtBuy.setOnClickListener(this);
		mImageViewCover.setOnClickListener(this);
		mFragmentManager = fgManager;
		// Set size for the whole view
		int imageWidth = (int) widthBookInList;
		int imageHeight = (int) (widthBookInList * 3 / 2.0);

		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				imageWidth, imageHeight);
		setLayoutParams(layoutParams);

		// Set size for Download button
		RelativeLayout.LayoutParams paramsDownload = (RelativeLayout.LayoutParams) mBtDownload
				.getLayoutParams();
		paramsDownload.height = (int) (widthBookInList / 4.0);
		paramsDownload.width = paramsDownload.height;
		paramsDownload.bottomMargin = (int) (-paramsDownload.height / 2
				+ getResources().getDimension(
						R.dimen.book_frame_padding_bottom) + imageHeight * 0.1);
		mBtDownload.setLayoutParams(paramsDownload);

		initView(book);
	}

	/* Update layout based on book */
	public void initView(Book book)
	{
		mBook = book;
		if (mBook != null)
		{
			if (mBook.coverUrl != null)
				ImageDownload.setDrawableForImageViewFromUrl(mBook.coverUrl,
						mImageViewCover);
			else
				mImageViewCover.setImageResource(R.drawable.book_default);

			updateView();
		}
	}

	/**
	 * All three controls are hidden first, so at most one is shown afterwards. A downloading book
	 * shows only the progress bar and any other status goes to updateButtonText. A downloaded
	 * library book ends with no control, and tapping the cover opens it.
	 */
	private void updateView()
	{
		LibraryBiz biz = LibraryBiz.getInstance();
		mBook.status = biz.getBookStatus(mBook.bookId, false);
		mBook.previewStatus = biz.getBookStatus(mBook.bookId, true);
		mBook.inLibrary = (biz.getBook(mBook.bookId) != null);

		mBtDownload.setVisibility(View.INVISIBLE);
		mBtBuy.setVisibility(View.INVISIBLE);
		mDownloading.setVisibility(View.INVISIBLE);

		if (mBook.status == BookStatus.Downloading)
			mDownloading.setVisibility(View.VISIBLE);
		else
			updateButtonText();

		mBtBuy.setEnabled(true);
	}

	private void updateButtonText()
	{
		// A library book shows the download button only while it is not yet downloaded. A book
		// outside the library always shows the buy button with its formatted price, with the
		// currency falling back to default_currency.
		if (mBook.inLibrary)
		{
			switch (mBook.status)
			{
			case NotYetDownloaded:
				mBtDownload.setVisibility(View.VISIBLE);
				break;
			case Downloading:
				mDownloading.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		} else
		{
			String currency;
			if (mBook.currency == null)
				currency = getResources().getString(R.string.default_currency);
			else
				currency = mBook.currency;
			mBtBuy.setText((Utils.getPriceString(mBook.price, currency)));
			mBtBuy.setVisibility(View.VISIBLE);
			mBtBuy.setEnabled(true);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// All three views share one action, chosen from the book's library state: open it if
		// downloaded, rereading the status when opening fails; download it if not yet downloaded;
		// do nothing while it downloads; show the overview if it is outside the library.
		case R.id.list_item_book_library_image_book:
		case R.id.btn_library_buy_thumbnail_book:			
		case R.id.btn_library_download_thumbnail_book:
			if (mBook.inLibrary)
			{
				if (mBook.status == BookStatus.Downloaded)
				{
					if (!BookBiz.openBook(getContext(), mBook, false))
						updateView();
				} else if (mBook.status == BookStatus.NotYetDownloaded)
					BookBiz.downloadBook(getContext(), mBook, false);
			} else
			{
				// Phones open OverviewActivity with the book as an extra, after setting its static
				// TYPE field. FLAG_ACTIVITY_NEW_TASK is needed when the context is not an
				// Activity. Tablets show OverviewDialogFragment through the FragmentManager passed
				// to the constructor.
				if(!Utils.isTablet(getContext()))
				{
					OverviewActivity.TYPE = 0;
					Intent intent = new Intent(getContext(), OverviewActivity.class);
					intent.putExtra("book", mBook);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(intent);
				} else
				{
					DialogFragment dialog = new OverviewDialogFragment(mBook);
					dialog.show(mFragmentManager, "dialog");
				}
			}
			break;

		default:
			break;
		}
		// This runs after every tap, including unhandled ids, so the controls match the status
		// LibraryBiz reports right after the action.
		updateView();
	}
}
