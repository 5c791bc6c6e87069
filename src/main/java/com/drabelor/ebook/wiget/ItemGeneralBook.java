/*
 * A list row that shows one book's cover, title, rating and price, plus one action area picked
 * from its library status: buy, download, download progress or read. The constructor stores the
 * book and the price flag, inflates the row layout and calls update, which fills the fixed views
 * and then calls updateBookStatus. updateBookStatus reads the status from LibraryBiz, writes it
 * back onto the Book and calls one or more initStub methods. Each of those inflates its ViewStub
 * on first use, shows its own area and hides the others, so the last one called decides what is
 * visible.
 */
package com.drabelor.ebook.wiget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.biz.BookBiz;
import com.drabelor.ebook.image.ImageDownload;
import com.drabelor.ebook.json.model.Book;
import com.drabelor.ebook.library.BookStatus;
import com.drabelor.ebook.library.LibraryBiz;
import com.drabelor.ebook.utils.Utils;

public class ItemGeneralBook extends LinearLayout implements View.OnClickListener
{
	/**
	 * The Book reference is kept as given, so the status fields written by updateBookStatus change
	 * the caller's object too.
	 */
	private Book mBook;

	private ViewStub mStubDownload, mStubProgress, mStubRead, mStubBuy,
			mStubPreview;
	private Button mDownloadButton, mReadButton, mBuyButton, mGroupBuyButton;
	private ImageView mImageViewCover;
	private TextView mTextViewTitle, mTextViewPrice;

	/**
	 * A ViewStub can be inflated only once, so each initStub method checks its flag before
	 * inflating and afterwards reuses the buttons it found the first time.
	 */
	private boolean isStubBuyInflate, isStubDownloadInflate, isStubProgressInflate, isStubReadInflate;
	private float mTextTitleWidth;
	private Context mContext;
	private RatingBar mRateBook;
	private boolean isShowPrice;

	/**
	 * The fields must be set before initView runs, because initView reads isShowPrice and passes
	 * mBook to update.
	 */
	public ItemGeneralBook(Context context, Book book, boolean showPrice)
	{
		super(context);
		this.mContext = context;
		mBook = book;
		isStubBuyInflate = false;
		isStubDownloadInflate = false;
		isStubProgressInflate = false;
		isStubReadInflate = false;
		mTextTitleWidth = 0;
		isShowPrice = showPrice;
		initView();
	}

	private void initView()
	{
		// The layout is attached to this LinearLayout itself, so the findViewById calls below
		// search the inflated children.
		LayoutInflater.from(getContext()).inflate(R.layout.list_item_book, this,
				true);
		mImageViewCover = (ImageView) findViewById(R.id.list_item_book_image_book);
		mRateBook = (RatingBar)findViewById(R.id.list_item_book_image_rate);
		mTextViewPrice = (TextView) findViewById(R.id.list_item_book_text_price);
		mTextViewTitle = (TextView) findViewById(R.id.list_item_book_text_title);

		mStubBuy = (ViewStub) findViewById(R.id.list_item_book_stub_buy);
		mStubDownload = (ViewStub) findViewById(R.id.list_item_book_stub_download);
		mStubProgress = (ViewStub) findViewById(R.id.list_item_book_stub_progress);
		mStubRead = (ViewStub) findViewById(R.id.list_item_book_stub_read);
		mStubPreview = (ViewStub) findViewById(R.id.list_item_book_stub_preview);
		// INVISIBLE rather than GONE hides the price but keeps its space in the row.
		if(!isShowPrice)
		{
			mTextViewPrice.setVisibility(View.INVISIBLE);
		}
		update(mBook);
	}

	/**
	 * A null book is ignored and the previous book stays shown. The cover is reset to the default
	 * image first, so a row never keeps an earlier book's cover when the new book has no coverUrl.
	 */
	public void update(Book book)
	{
		if (book != null)
		{
			mBook = book;
			if (mBook != null)
			{
				mTextViewTitle.setText(mBook.title);
				mImageViewCover.setImageResource(R.drawable.book_default);
				if (mBook.coverUrl != null)
				{
					ImageDownload.setDrawableForImageViewFromUrl(mBook.coverUrl,
							mImageViewCover);
				}
				// If rate is fractional, the int cast drops the fraction, e.g. 3.7 gives 3.
				Utils.initRateImage(mRateBook, (int)(mBook.rate));
				// The rating bar is display-only; swallow all touches
				mRateBook.setOnTouchListener(new OnTouchListener()
				{
					
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						
						return true;
					}
				});
				// Only a positive price is formatted; zero or a negative price shows the free
				// string, and a missing currency falls back to the default_currency resource.
				if (mBook.price > 0)
				{
					String currency;
					if (mBook.currency == null)
						currency = getResources().getString(R.string.default_currency);
					else
						currency = mBook.currency;
					mTextViewPrice.setText(Utils.getPriceString(mBook.price,  currency));
				} 
				else
				{
					mTextViewPrice.setText(getResources().getString(R.string.free));
				}
				updateBookStatus();
			}
		}
	}

	/**
	 * The status is reread from LibraryBiz on every call rather than taken from the Book. A
	 * library book gets the stub for its own download status; for any other status nothing is
	 * called and the previous area stays. A book outside the library runs two choices in turn and
	 * the second one wins; e.g. a paid book whose preview is downloading first gets the buy area,
	 * then the progress area, which hides it.
	 */
	private void updateBookStatus()
	{
		LibraryBiz biz = LibraryBiz.getInstance();
		mBook.status = biz.getBookStatus(mBook.bookId, false);
		mBook.previewStatus = biz.getBookStatus(mBook.bookId, true);
		mBook.inLibrary = (biz.getBook(mBook.bookId) != null);

		if(mBook.inLibrary)
		{
			switch (mBook.status) {
			case NotYetDownloaded:
				initStubDownload();
				break;
			case Downloading:
				initStubDownloadProgress();
				break;
			case Downloaded:
				initStubRead();
				break;
			default:
				break;
			}
		} else
		{
			if(mBook.price == 0)
			{
				initStubDownload();
			} else
			{
				initStubBuy();
			}
			if(mBook.previewStatus == BookStatus.Downloading)
			{
				initStubDownloadProgress();
			} else if(mBook.price > 0)
			{
				if(mBook.canPreview)
					initStubPreview();
				initStubBuy();
			} else
			{
				initStubDownload();
			}
		}
	}

	private void initStubPreview()
	{
		
	}

	/**
	 * Once inflated, a ViewStub passes setVisibility on to the view it inflated, so these calls
	 * show and hide the inflated areas; an uninflated stub set to GONE stays uninflated.
	 */
	private void initStubBuy()
	{
		if (!isStubBuyInflate)
		{
			mStubBuy.setLayoutResource(R.layout.stub_buy);
			mStubBuy.inflate();
			isStubBuyInflate = true;
			mBuyButton = (Button) findViewById(R.id.stub_buy_button_buy);
			mGroupBuyButton = (Button) findViewById(R.id.stub_buy_button_group_buy);
		}
		mBuyButton.setEnabled(true);
		// Without a group buy the button is GONE, so it takes no space in the row.
		if(mBook.hasGroupBuy)
			mGroupBuyButton.setVisibility(View.VISIBLE);
		else
			mGroupBuyButton.setVisibility(View.GONE);
		if(mBook.canPreview)
			initStubPreview();
		mStubBuy.setVisibility(View.VISIBLE);
		mStubDownload.setVisibility(View.GONE);
		mStubProgress.setVisibility(View.GONE);
		mStubRead.setVisibility(View.GONE);
		mBuyButton.setOnClickListener(this);
		mGroupBuyButton.setOnClickListener(this);
	}

	private void initStubDownload()
	{
		if (!isStubDownloadInflate)
		{
			mStubDownload.setLayoutResource(R.layout.stub_download);
			mStubDownload.inflate();
			isStubDownloadInflate = true;
			mDownloadButton = (Button) findViewById(R.id.stub_download_button_download);
		}
		mStubBuy.setVisibility(View.GONE);
		mStubDownload.setVisibility(View.VISIBLE);
		mStubProgress.setVisibility(View.GONE);
		mStubRead.setVisibility(View.GONE);
		mStubPreview.setVisibility(View.GONE);
		mDownloadButton.setOnClickListener(this);
	}

	/**
	 * The progress area has no button, so nothing is looked up or given a listener here.
	 */
	private void initStubDownloadProgress()
	{
		if (!isStubProgressInflate)
		{
			mStubProgress.setLayoutResource(R.layout.stub_downloading);
			mStubProgress.inflate();
			isStubProgressInflate = true;
		}
		mStubBuy.setVisibility(View.GONE);
		mStubDownload.setVisibility(View.GONE);
		mStubProgress.setVisibility(View.VISIBLE);
		mStubRead.setVisibility(View.GONE);
		mStubPreview.setVisibility(View.GONE);
	}

	private void initStubRead()
	{
		if (!isStubReadInflate)
		{
			mStubRead.setLayoutResource(R.layout.stub_read);
			mStubRead.inflate();
			isStubReadInflate = true;
			mReadButton = (Button) findViewById(R.id.stub_read_button_read);
		}
		mStubBuy.setVisibility(View.GONE);
		mStubDownload.setVisibility(View.GONE);
		mStubProgress.setVisibility(View.GONE);
		mStubRead.setVisibility(View.VISIBLE);
		mReadButton.setOnClickListener(this);
		mStubPreview.setVisibility(View.GONE);
	}

	/**
	 * Taps are routed by view id. Group buy opens the book's product page, built from its bookId,
	 * in whichever app handles ACTION_VIEW. If the read button fails to open the book, the status
	 * is reread so the row matches the library's current state.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.stub_buy_button_buy:
			buyBook();
			break;
			
		case R.id.stub_buy_button_group_buy:
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://bookstore.example/index.php?controller=product&id_product=" + mBook.bookId));
			getContext().startActivity(intent);
			break;
			
		case R.id.stub_download_button_download:
			BookBiz.downloadBook(getContext(), mBook, false);
			break;
			
		case R.id.stub_preview_button_preview:
			BookBiz.openBook(getContext(), mBook, true);
			break;
			
		case R.id.stub_read_button_read:
			if (!BookBiz.openBook(getContext(), mBook, false))
			{
				updateBookStatus();
			}
			break;

		default:
			break;
		}
	}

	private Handler mTitleHandler;
	/**
	 * Checks the title width and retries every 100 ms until it is nonzero, then fits the title
	 * text to that width.
	 */
	Runnable runable = new Runnable()
	{
		@Override
		public void run()
		{
			if (mTextTitleWidth != 0)
			{
				Utils.measureTextSize(mTextViewTitle, mBook.title,
						mTextTitleWidth);
			} else
				mTitleHandler.postDelayed(this, 100);
		}
	};
	
	private void buyBook()
	{
		if(mBook != null)
		{
			BookBiz.buyBook(mContext, mBook);
		}
	}
}
