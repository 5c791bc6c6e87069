/*
 * Shows one book's details: title, publisher, read-only rating, comment count, cover, an HTML
 * description, action buttons chosen from its library status and price, and a paged horizontal
 * strip of related books. onActivityCreated binds the views, fills them from the static mBook and
 * requests the book detail through the inherited helper. onLoadFinish handles intents for the five
 * actions listed in getFilters: a detail reply replaces mBook, refreshes the views and may request
 * the first page of related books, and later pages are requested from horizontal scroll events
 * while isLockScroll is false. The flags isInflateStatusStub and isRelateBookInflate stop views
 * from being looked up or inflated twice.
 */
package com.drabelor.ebook.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.biz.BookBiz;
import com.drabelor.ebook.constants.Constant;
import com.drabelor.ebook.image.ImageDownload;
import com.drabelor.ebook.json.model.Book;
import com.drabelor.ebook.json.model.BookDetail;
import com.drabelor.ebook.json.model.Books;
import com.drabelor.ebook.library.BookStatus;
import com.drabelor.ebook.library.LibraryBiz;
import com.drabelor.ebook.sync.ServiceHelper;
import com.drabelor.ebook.ui.ActionReaderActivity;
import com.drabelor.ebook.ui.OverviewActivity;
import com.drabelor.ebook.ui.adapter.BookAdapter;
import com.drabelor.ebook.ui.adapter.HorizontalBookAdapter;
import com.drabelor.ebook.utils.LogUtils;
import com.drabelor.ebook.utils.Utils;
import com.drabelor.ebook.wiget.ExpandablePanel;
import com.drabelor.ebook.wiget.HorizontalListView;
import com.drabelor.ebook.wiget.image.ImageToLoad;
import com.drabelor.ebook.wiget.image.ImageToLoadUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OverviewFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Static, so every instance, including one made with the no-argument constructor, reads and
     * writes the same book. Most methods dereference it without a null check, so it must be set
     * before initStatus or the click handlers run.
     */
    public static Book mBook;

    private WebView mDescription;
    private TextView mTitleTextview;
    private LinearLayout mCommentLayout;
    private TextView mPublisherTextView;
    private TextView mCommentNumber;
    private ExpandablePanel mExpandPanel;
    private ImageView mCoverImageView;
    private RatingBar mRatingBook;
    private HorizontalListView mHorizontalRelateBook;
    private HorizontalBookAdapter mAdapterRelateBook;
    private Button mGroupBuyButton;
    private Button mBuyButton;
    private Button mPreviewButton;
    private Button mFreeButton;
    private Button mDownloadButton;
    private Button mReadButton;
    private ProgressBar mDownloadProgressBar;
    private LinearLayout mLayoutBuy;
    private ProgressBar mCommentWaitting;
    private ViewStub mRelateBookStubView;
    /**
     * When true, initStatus reuses the cached button references. It is reset in onStop and before
     * switching to another fragment so the next initStatus looks them up again in whatever view is
     * current.
     */
    private boolean isInflateStatusStub;
    /**
     * Guards the ViewStub in updateRelateBook, which can be inflated only once.
     */
    private boolean isRelateBookInflate;

    /**
     * Zero-based index of the next related-book page to request. It is reset in onActivityCreated
     * and advanced once per non-null page received.
     */
    private int pageNo;
    private int pageSize;
    /**
     * True while a related-book request is in flight or no further page is expected. It starts
     * true and is cleared only when a page comes back full.
     */
    private boolean isLockScroll;

    public OverviewFragment() {
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    /**
     * Replaces the shared static book for all instances, not only this one.
     */
    public OverviewFragment(Book book) {
        mBook = book;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Both layouts must contain every id looked up in this class, because the lookups below are
     * not null-checked.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (Utils.isTablet(getActivity())) {
            return inflater.inflate(R.layout.fragment_overview_large, container, false);
        } else {
            return inflater.inflate(R.layout.fragment_overview, container, false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTitleTextview = (TextView) getView().findViewById(R.id.activity_overview_text_title);
        mPublisherTextView = (TextView) getView().findViewById(R.id.activity_overview_text_publisher);
        mCommentNumber = (TextView) getView().findViewById(R.id.activity_overview_text_number_comment);
        mDescription = (WebView) getView().findViewById(R.id.description_text);
        mExpandPanel = (ExpandablePanel) getView().findViewById(R.id.activity_overview_layout_description);
        mCoverImageView = (ImageView) getView().findViewById(R.id.activity_overview_image_cover);
        mRatingBook = (RatingBar) getView().findViewById(R.id.activity_overview_image_rate);
        mCommentLayout = (LinearLayout) getView().findViewById(R.id.activity_overview_layout_comment);
        mRelateBookStubView = (ViewStub) getView().findViewById(R.id.stub_relate_book);
        mCommentWaitting = (ProgressBar) getView().findViewById(R.id.progress_comment_waitting);
        // The comment spinner stays visible until a detail reply marked newest from the server
        // arrives in onLoadFinish.
        mCommentWaitting.setVisibility(View.VISIBLE);
        pageNo = 0;
        pageSize = 10;
        // Scroll paging stays locked until the first related page arrives full.
        isLockScroll = true;
        isRelateBookInflate = false;

        mCommentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openCommentPage();
            }
        });
        updateBook();
        // With no book there is nothing to request, and the views keep their layout defaults.
        if (mBook != null) {
            if (helper == null) {
                helper = new ServiceHelper(getActivity());
            }
            helper.performGetBookDetail(Constant.LANGUAGE_ISO, Constant.CURRENCY_ISO, mBook.bookId);
        }
    }

    private void openCommentPage() {
        // isInflateStatusStub is cleared because this fragment's view is replaced, and its cached
        // buttons would otherwise be reused.
        Fragment fragment = new CommentPagerFragment(mBook);
        isInflateStatusStub = false;
        overViewSwitchFragment(fragment, true);
    }

    /**
     * Called on first display, after each detail reply and on UPDATE_DATA. It refreshes the header
     * fields and then the buttons through initStatus, but not the description.
     */
    private void updateBook() {
        if (mBook != null) {
            mTitleTextview.setText(mBook.title);
            if (mBook.publisher != null) {
                LogUtils.LOGE("abc", mBook.publisher + "");
                mPublisherTextView.setText(mBook.publisher);
            }

            // The cast truncates, so a rate of 3.7 is passed as 3.
            Utils.initRateImage(mRatingBook, (int) mBook.rate);
            // Consume all touches so the rating bar stays read-only
            mRatingBook.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            // For example, a commentCount of 12 shows the comment string followed by "(12)".
            mCommentNumber.setText(getResources().getString(R.string.comment) + "(" + mBook.commentCount + ")");
            Utils.putNumberComment(mBook.commentCount);
            // With a null or empty URL the image view keeps whatever the layout gave it.
            if (mBook.coverUrl != null && !mBook.coverUrl.isEmpty()) {
                ImageDownload.setDrawableForImageViewFromUrl(mBook.coverUrl, mCoverImageView);
            }
            initStatus();
        }
    }

    /**
     * Called only from the detail reply, so the description appears only after the server answers.
     */
    private void setDescription() {
        if (mBook != null) {
            // Starts with the collapsed arrow; the listener set in setExpandablePanel switches it
            // on expand and collapse.
            mExpandPanel.setResourceHandler(R.drawable.arrow_down);

            ViewTreeObserver vto = mDescription.getViewTreeObserver();
            // The listener is never removed, so setExpandablePanel is scheduled again on every
            // global layout of the tree, not only the first.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    setExpandablePanel();
                }

            });
            // An empty or null description shows a placeholder string resource instead.
            if (mBook.description == null || mBook.description.equals("")) {
                String header = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
                mDescription.loadData(header + getResources().getString(R.string.overview_description), "text/html; charset=UTF-8", null);
            } else {
                String header = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
                // Unlike loadData, this takes the text as it is, a "%" or "#" in it included.
                mDescription.loadDataWithBaseURL(null, header + mBook.description, "text/html", "UTF-8", null);
            }
        }
    }

    /**
     * Hides every button and the progress bar first, then shows only those that fit the current
     * state, so calling it repeatedly is how each handler refreshes the buttons. It expects mBook
     * to be non-null.
     */
    private void initStatus() {
        if (!isInflateStatusStub) {
            isInflateStatusStub = true;
            mGroupBuyButton = (Button) getView().findViewById(R.id.button_group_buy_book);
            mBuyButton = (Button) getView().findViewById(R.id.button_buy_book);
            mBuyButton.setEnabled(true);
            mReadButton = (Button) getView().findViewById(R.id.button_read_book);
            mDownloadButton = (Button) getView().findViewById(R.id.button_download_book);
            mDownloadProgressBar = (ProgressBar) getView().findViewById(R.id.download_book_progress);
            mFreeButton = (Button) getView().findViewById(R.id.button_free_book);
            mPreviewButton = (Button) getView().findViewById(R.id.button_preview_book);
            mLayoutBuy = (LinearLayout) getView().findViewById(R.id.layout_buy);
        }

        mGroupBuyButton.setVisibility(View.GONE);
        mLayoutBuy.setVisibility(View.GONE);
        mBuyButton.setVisibility(View.GONE);
        mReadButton.setVisibility(View.GONE);
        mDownloadButton.setVisibility(View.GONE);
        mDownloadProgressBar.setVisibility(View.GONE);
        mFreeButton.setVisibility(View.GONE);
        mPreviewButton.setVisibility(View.GONE);

        LibraryBiz biz = LibraryBiz.getInstance();
        // Status for the full book and for the preview are read separately. The boolean argument
        // selects the preview.
        mBook.status = biz.getBookStatus(mBook.bookId, false);
        mBook.previewStatus = biz.getBookStatus(mBook.bookId, true);
        // Membership is decided by whether the library holds a record for this id, not by the
        // status value.
        mBook.inLibrary = (biz.getBook(mBook.bookId) != null);

        if (mBook.inLibrary) {
            // There is no default case, so any other status leaves all buttons hidden.
            switch (mBook.status) {
                case NotYetDownloaded:
                    mDownloadButton.setVisibility(View.VISIBLE);
                    mDownloadButton.setOnClickListener(this);
                    break;

                case Downloading:
                    mDownloadProgressBar.setVisibility(View.VISIBLE);
                    break;

                case Downloaded:
                    mDownloadProgressBar.setVisibility(View.GONE);
                    mReadButton.setVisibility(View.VISIBLE);
                    mReadButton.setOnClickListener(this);
                    break;
            }
        } else if (mBook.price == 0) {
            mFreeButton.setVisibility(View.VISIBLE);
            mDownloadButton.setVisibility(View.VISIBLE);
            mDownloadButton.setOnClickListener(this);
        } else {
            // Priced and not owned: preview (if allowed), the buy button showing the price and,
            // when flagged, group buy.
            updatePreviewButton();
            mLayoutBuy.setVisibility(View.VISIBLE);
            String currency;
            // Falls back to a default currency string resource when the book carries none.
            if (mBook.currency == null) {
                currency = getResources().getString(R.string.default_currency);
            } else {
                currency = mBook.currency;
            }
            mBuyButton.setText(Utils.getPriceString(mBook.price, currency));
            mBuyButton.setVisibility(View.VISIBLE);
            // Re-enables the button that onClick disabled when the purchase started.
            mBuyButton.setEnabled(true);
            mBuyButton.setOnClickListener(this);
            if (mBook.hasGroupBuy) {
                mGroupBuyButton.setVisibility(View.VISIBLE);
                mGroupBuyButton.setOnClickListener(this);
            }
        }
    }

    /**
     * Does nothing when the book cannot be previewed, leaving the preview button hidden from
     * initStatus.
     */
    private void updatePreviewButton() {
        if (mBook.canPreview) {
            int resid = 0;
            mPreviewButton.setEnabled(true);
            switch (mBook.previewStatus) {
                case NotYetDownloaded:

                    resid = R.string.button_download_preview;
                    mPreviewButton.setVisibility(View.VISIBLE);

                    break;
                // While the preview downloads, the shared download progress bar is shown and the
                // preview button stays hidden, though its text and listener are still set.
                case Downloading:

                    resid = R.string.button_download_preview;
                    mDownloadProgressBar.setVisibility(View.VISIBLE);

                    break;
                case Downloaded:

                    resid = R.string.button_read_preview;
                    mPreviewButton.setVisibility(View.VISIBLE);

                    break;
            }
            mPreviewButton.setText(resid);
            mPreviewButton.setOnClickListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Clearing the flag makes the next initStatus re-find the buttons rather than trust references
     * from a view that may be rebuilt.
     */
    @Override
    public void onStop() {
        super.onStop();
        isInflateStatusStub = false;
    }

    /**
     * Schedules the expand and collapse listener 300 ms later on a Handler bound to the calling
     * thread, which is the UI thread when reached from the layout callback.
     */
    private void setExpandablePanel() throws NullPointerException {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mExpandPanel.setOnExpandListener(new ExpandablePanel.OnExpandListener() {

                    @Override
                    public void onExpand(View handle, View content) {
                        mExpandPanel.setResourceHandler(R.drawable.arrow_up);
                    }

                    @Override
                    public void onCollapse(View handle, View content) {
                        mExpandPanel.setResourceHandler(R.drawable.arrow_down);
                    }
                });
            }
        }, 300);

    }

    /**
     * The first call inflates the related-book strip from the stub and hides its spinner. Each
     * call then adds one page of books. For example, with pageSize 10, a first page of 10 creates
     * the adapter, sets pageNo to 1 and unlocks scrolling. A second page of 4 goes to the
     * adapter's updateBook, sets pageNo to 2 and leaves scrolling locked, so no more pages are
     * requested.
     */
    private void updateRelateBook(List<Book> books) {
        if (!isRelateBookInflate) {
            mRelateBookStubView.setLayoutResource(R.layout.home_horizontal_recomment_book);
            mRelateBookStubView.inflate();
            mHorizontalRelateBook = (HorizontalListView) getView().findViewById(R.id.fragment_home_horizontal_scroll_recomment_book);
            TextView tv = (TextView) getView().findViewById(R.id.fragment_home_textview_horizontal_recomment_book);
            tv.setText(getString(R.string.relate_book));
            isRelateBookInflate = true;
            getView().findViewById(R.id.recomment_progress).setVisibility(View.GONE);
        }
        ProgressBar progressWaittingRelateBook = (ProgressBar) getView().findViewById(R.id.progress_waitting_relate_book);
        progressWaittingRelateBook.setVisibility(View.GONE);
        // Height is the book_height dimension plus 15 pixels, so covers fit without clipping the
        // strip.
        mHorizontalRelateBook.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                (int) (getActivity().getResources().getDimension(R.dimen.book_height) + 15)));
        List<ImageToLoad> images = new ArrayList<ImageToLoad>();
        List<ImageToLoadUrl> imageUrls = new ArrayList<ImageToLoadUrl>();
        if (books != null) {
            for (Book book : books) {
                // Each cover URL is paired with a default drawable used when it cannot be shown.
                ImageToLoadUrl imageToLoadUrl = new ImageToLoadUrl(book.coverUrl, R.drawable.book_default);
                imageUrls.add(imageToLoadUrl);
            }
            images.addAll(imageUrls);
            // Only the first page creates the adapter and attaches the click and scroll listeners.
            // Later pages assume mAdapterRelateBook already exists.
            if (pageNo == 0) {
                mAdapterRelateBook = new HorizontalBookAdapter(
                        getActivity(), images, books, false, false);
                if (mAdapterRelateBook != null && mHorizontalRelateBook != null) {
                    mHorizontalRelateBook.setAdapter(mAdapterRelateBook);
                    mHorizontalRelateBook.setOnItemClickListener(onItemRelateClickListener);
                    mHorizontalRelateBook.setHorizontalScrollListener(onHorizontalScrollListener);
                }
            } else {
                mAdapterRelateBook.updateBook(books, images);
            }
            pageNo++;
            // A full page means more related books may follow
            if (books.size() == pageSize) {
                isLockScroll = false;
            }
        }
    }

    /**
     * On tablets the related book opens in a dialog tagged with its title. On phones the
     * activity's book is replaced and this fragment is swapped for a new OverviewFragment, whose
     * constructor also overwrites the static mBook.
     */
    AdapterView.OnItemClickListener onItemRelateClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (Utils.isTablet(getActivity())) {
                DialogFragment dialog = new OverviewDialogFragment(mAdapterRelateBook.getBook(position));
                dialog.show(getActivity().getSupportFragmentManager(),
                        "dialog" + mAdapterRelateBook.getBook(position).title);
            } else {
                Book book = mAdapterRelateBook.getBook(position);
                ((OverviewActivity) getActivity()).setBook(book);
                OverviewFragment fragment = new OverviewFragment(book);
                isInflateStatusStub = false;
                ((OverviewActivity) getActivity()).switchFragmentContent(fragment, true);
            }
        }
    };

    /**
     * Setting the lock before the request makes a burst of scroll events send one request.
     * updateRelateBook unlocks only when the reply fills a page.
     */
    HorizontalListView.OnHorizontalScroll onHorizontalScrollListener = new HorizontalListView.OnHorizontalScroll() {
        @Override
        public void onHorizontalScroll() {
            if (!isLockScroll) {
                isLockScroll = true;
                helper.performGetRelateBook(Constant.LANGUAGE_ISO, Constant.CURRENCY_ISO, mBook.bookId, pageNo, pageSize);
            }
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    protected void onLoadFinish(Intent intent) {
        // Detail replies replace mBook with the server copy and refresh header, buttons and
        // description. Related books are requested only for a reply marked newest from the server,
        // so an earlier non-newest reply does not start paging.
        if (intent.getAction().equals("com.drabelor.ebook.GET_BOOK_DETAIL")) {
            // The helper may still be null here, and it is needed for the related-book request
            // below.
            if (helper == null) {
                helper = new ServiceHelper(getActivity());
            }
            BookDetail book = (BookDetail) intent
                    .getSerializableExtra("bundle_object");
            if (book != null && book.book != null) {
                mBook = book.book;
                updateBook();
                setDescription();
                if (book.isNewestFromServer) {
                    mCommentWaitting.setVisibility(View.GONE);
                    helper.performGetRelateBook(Constant.LANGUAGE_ISO, Constant.CURRENCY_ISO, mBook.bookId, pageNo, pageSize);
                }
                // A non-zero code is reported in a toast even though the returned book is still
                // displayed.
                if (book.code != 0) {
                    Utils.showToast(getActivity(), "error: " + book.code);
                }
            } else {
                Utils.showAlert(getActivity(), getResources().getString(R.string.alert_title_update_error),
                        getResources().getString(R.string.error_network),
                        null, getResources().getString(R.string.alert_close),
                        null);
            }
        } else if (intent.getAction().equals("com.drabelor.ebook.GET_BOOK_RELATE")) {
            Books books = (Books) intent
                    .getSerializableExtra("bundle_object");
            // Failed or empty related replies are ignored. The lock stays set, so no further page
            // is requested.
            if (books.code == 0 && books.books != null) {
                updateRelateBook(books.books);
            }
        } else if (intent.getAction().equals("com.drabelor.ebook.BUY_BOOK")) {
            BookDetail book = (BookDetail) intent
                    .getSerializableExtra("bundle_object");
            // The purchase progress is dismissed and the buttons refreshed before checking the
            // result, so the buy button is re-enabled on failure too.
            Utils.dismissProgress();
            initStatus();
            if (book.code == 0) {
                mLayoutBuy.setVisibility(View.GONE);
                mBuyButton.setVisibility(View.GONE);
                mDownloadProgressBar.setVisibility(View.VISIBLE);
                // The map is static on BookAdapter and created lazily. Marking this id as bought
                // records the purchase outside this fragment.
                if (BookAdapter.mListUpdateBuyBooks == null) {
                    BookAdapter.mListUpdateBuyBooks = new HashMap<>();
                }
                BookAdapter.mListUpdateBuyBooks.put(mBook.bookId, true);
            } else {
                Utils.showErrorMessage(getActivity(), "com.drabelor.ebook.BUY_BOOK", book.code);
            }
        } else if (intent.getAction().equals("com.drabelor.ebook.BookDownloadStatusIntent")) {
            initStatus();
        } else if (intent.getAction().equals("com.drabelor.ebook.UPDATE_DATA")) {
            updateBook();
        }
    }

    /**
     * Each action here needs a matching branch in onLoadFinish, and the two must be changed
     * together.
     */
    @Override
    protected List<String> getFilters() {
        List<String> filters = new ArrayList<String>();
        filters.add("com.drabelor.ebook.GET_BOOK_DETAIL");
        filters.add("com.drabelor.ebook.GET_BOOK_RELATE");
        filters.add("com.drabelor.ebook.BUY_BOOK");
        filters.add("com.drabelor.ebook.BookDownloadStatusIntent");
        filters.add("com.drabelor.ebook.UPDATE_DATA");
        return filters;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_preview_book:
                // The boolean argument marks a preview. If opening fails, the buttons are
                // refreshed to match the actual status.
                if (!BookBiz.openBook(getActivity(), mBook, true)) {
                    initStatus();
                }
                break;

            case R.id.button_read_book:
                // Only when hosted by ActionReaderActivity is its dialog listener cleared before
                // the book opens.
                if (getActivity() instanceof ActionReaderActivity) {
                    ((ActionReaderActivity) getActivity()).setDialogListener(null);
                }
                if (!BookBiz.openBook(getActivity(), mBook, false)) {
                    initStatus();
                }
                break;
            case R.id.button_download_book:
                // The button state changes only if the download was started. Otherwise the current
                // buttons stay as they are.
                if (BookBiz.downloadBook(getActivity(), mBook, false)) {
                    mDownloadButton.setVisibility(View.GONE);
                    if (mFreeButton != null) {
                        mFreeButton.setVisibility(View.GONE);
                    }
                    mDownloadProgressBar.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.button_buy_book:
                BookBiz.buyBook(getActivity(), mBook);
                // Stays disabled until the BUY_BOOK reply runs initStatus, which prevents a second
                // purchase request in the meantime.
                mBuyButton.setEnabled(false);
                break;
            case R.id.button_group_buy_book:
                // Opens the product page for this book id in an external viewer instead of buying
                // in the app.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://bookstore.example/index.php?controller=product&id_product=" + mBook.bookId));
                getActivity().startActivity(intent);
                break;
            default:
                break;
        }
    }

}
