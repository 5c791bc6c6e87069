/*
 * Builds the home screen from a row of three navigation buttons sized from the display metrics and
 * two horizontal lists of book covers, one for recent books and one for recommended books. Each
 * list is first filled from a local cache named after the logged-in account's email, then
 * refreshed by service requests whose results arrive as broadcast intents in onLoadFinish, which
 * binds them and writes them back to the cache. Each list pages with a page index, a page size of
 * 100 and a scroll lock: a full page unlocks scrolling and advances the index, and scrolling to
 * the end locks again and requests the next page. onActivityCreated must run before any bind or
 * scroll path, because it finds the stubs, sets the page size and opens the cache.
 */
package com.drabelor.ebook.ui.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.biz.BookBiz;
import com.drabelor.ebook.constants.Constant;
import com.drabelor.ebook.json.model.Book;
import com.drabelor.ebook.json.model.Books;
import com.drabelor.ebook.library.BookStatus;
import com.drabelor.ebook.library.LibraryBiz;
import com.drabelor.ebook.provider.CacheBookDatabase;
import com.drabelor.ebook.sync.ServiceHelper;
import com.drabelor.ebook.ui.HomeActivity;
import com.drabelor.ebook.ui.OverviewActivity;
import com.drabelor.ebook.ui.adapter.HorizontalBookAdapter;
import com.drabelor.ebook.utils.AccountUtils;
import com.drabelor.ebook.utils.Utils;
import com.drabelor.ebook.wiget.HorizontalListView;
import com.drabelor.ebook.wiget.image.ImageToLoad;
import com.drabelor.ebook.wiget.image.ImageToLoadUrl;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {

	private LinearLayout mBtnTop;
	private LinearLayout mBtnCategory;
	private LinearLayout mBtnLibrary;
	private ImageView btnTop;
	private ImageView btnCategory;
	private ImageView btnLibrary;
	
	private ImageView imgHomeFooter;
	
	/**
	 * Placeholders for the two list layouts; each is inflated once per view, on the first bind of
	 * its list.
	 */
	private ViewStub mViewStubRecentBook;
	private ViewStub mViewStubRecommentBook;

	/**
	 * True once the matching stub has been inflated, so later binds reuse the views already found
	 * instead of inflating again.
	 */
	private boolean mInitViewStubRecentBook;
	private boolean mInitViewStubRecommentBook;

	private HorizontalListView mHorizontalImageScrollerRecentBook;
	private HorizontalListView mHorizontalImageScrollerRecommentBook;
	
	private ProgressBar mRecentProgressBar;
	private ProgressBar mRecommentProgressBar;

	/**
	 * While true, reaching the end of a list sends no request; it is set on each request and
	 * cleared only when a full page has been bound.
	 */
	private boolean isRecommentLockScroll;
	private boolean isRecentLockScroll;

	private HorizontalBookAdapter mAdapterRecentBook;
	private HorizontalBookAdapter mAdapterRecommentBook;
	
	/**
	 * Index of the next page to request for each list; 0 also tells the init methods to create a
	 * new adapter rather than append.
	 */
	private int pageRecentBookNo;
	private int pagerecommendBookNo;
	private int pageSize;
	
	private LinearLayout mLinearLayoutMain;
	/**
	 * Cache of the book lists in two tables, recent and recommended, opened per account in
	 * onActivityCreated.
	 */
	private CacheBookDatabase mCacheDao;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		return inflater.inflate(R.layout.fragment_home, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is retained, so its adapters survive re-creation of the activity; page
		// indexes and stub flags start again with each new view.
		setRetainInstance(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// ORIENTATION_UNDEFINED leaves the portrait test to the display width and height alone.
		initHomeButtons(Configuration.ORIENTATION_UNDEFINED);

		
		mViewStubRecentBook = (ViewStub) getActivity().findViewById(R.id.stub_recent_book);
		mViewStubRecommentBook = (ViewStub) getActivity().findViewById(R.id.stub_recomment_book);
		
		mLinearLayoutMain = (LinearLayout) getActivity().findViewById(R.id.fragment_home_layout_main);
		// The stubs are those of this new view, so they are inflated again.
		mInitViewStubRecentBook = mInitViewStubRecommentBook = false;

		pageRecentBookNo = 0;
		pagerecommendBookNo = 0;
		pageSize = 100;
		isRecommentLockScroll = isRecentLockScroll = true;
		// The email plus a fixed suffix names the cache, so each logged-in account reads its own
		// cached lists.
		mCacheDao = new CacheBookDatabase(getActivity(), AccountUtils.getDataLogin(getActivity()).email + "2");
		
		
		// Binds the cached first page at once, so the lists show covers before any network reply;
		// an empty cache leaves the progress bars showing.
		List<Book> books = mCacheDao.getBooks(pageRecentBookNo, pageSize, CacheBookDatabase.TABLE_CACHE_BOOK_RECENT);
		initRecentBook(books);
		
		List<Book> recommentBooks = mCacheDao.getBooks(pagerecommendBookNo, pageSize, CacheBookDatabase.TABLE_CACHE_BOOK_RECOMMENDED);
		initRecommentBook(recommentBooks);
		
		// Only the recommended list is requested here; the recent list is requested in onResume,
		// which runs after this method.
		ServiceHelper helper = new ServiceHelper(getActivity());
		helper.performGetBook(Constant.LANGUAGE_ISO,
				Constant.CURRENCY_ISO,
				"recommended",
				pagerecommendBookNo, pageSize);
	}
	
	/**
	 * Rebuilds the three button columns in the order Library, Top, Category inside
	 * view_home_buttons, replacing what was there, and wires each to select a navigation tab.
	 * Image sizes are fractions of the screen: for a 1080 by 1920 phone, 3840 > 3240, so the tall
	 * case gives 270 by 320 pixel images.
	 */
	private void initHomeButtons(int orientation) {
		boolean isPortrait = false;
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int w = displaymetrics.widthPixels;
		int h = displaymetrics.heightPixels;

		if (w < h) {
			isPortrait = true;
		}
		// An explicit orientation overrides the width and height test, as the metrics may still
		// hold the old size during a configuration change.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			isPortrait = true;
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isPortrait = false;
		}
		
		LinearLayout lnLayout = new LinearLayout(getActivity());
		lnLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		
		// get image resource
		int resCategory = R.drawable.zinbook_default_category_button;
		int resLibrary = R.drawable.zinbook_default_libarary_button;
		int resTop = R.drawable.zinbook_default_tops_button;
		
		// A height-to-width ratio above 3:2 keeps the default images; wider screens, such as 1920
		// by 1080 where 2160 < 5760, use the horizontal variants.
		if (h * 2 > w * 3) {
			Utils.isTablet(getActivity());
		} else {
			resCategory = R.drawable.zinbook_horizontal_category_button;
			resLibrary = R.drawable.zinbook_horizontal_libarary_button;
			resTop = R.drawable.zinbook_horizontal_tops_button;
		}
		
		// get LayoutParams
		boolean isHomeFooterImageLayout = false;
		LinearLayout.LayoutParams lpTopControl = null;
		LinearLayout.LayoutParams lptvContent = null;
		LinearLayout.LayoutParams lpr = null;
		LinearLayout.LayoutParams lpButton = null;
		
		// On tablets the row height is the image height plus 40 pixels; in portrait, for example,
		// 800 by 1280 gives 200 by 213 images and a 253 pixel row. Phones let the row and columns
		// fill their parent.
		if (Utils.isTablet(getActivity())) {
			if (isPortrait) {
				lpr = new LinearLayout.LayoutParams(w / 4, h / 6);
				isHomeFooterImageLayout = true;
				lpTopControl = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, lpr.height + 40);
				lpButton = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, lpr.height + 40);
				
			} else {
				lpr = new LinearLayout.LayoutParams(w / 9, h / 7);
				lpTopControl = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, lpr.height + 40);
				lpButton = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, lpr.height + 40);
				
			}
		} else {
			
			if (h * 2 > w * 3) {
				lpr = new LinearLayout.LayoutParams(w / 4, h / 6);
			}else{
				lpr = new LinearLayout.LayoutParams(w / 4, h / 10);
			}
			
			lpTopControl = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			lpButton = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		
		lptvContent = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lptvContent.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		// set layout params
		lnLayout.setLayoutParams(lpTopControl);
		lnLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		mBtnLibrary = new LinearLayout(getActivity());
		mBtnLibrary.setOrientation(LinearLayout.VERTICAL);
		mBtnLibrary.setLayoutParams(lpButton);
		mBtnLibrary.setGravity(Gravity.CENTER);
		
		btnLibrary = new ImageView(getActivity());
		btnLibrary.setLayoutParams(lpr);
		btnLibrary.setImageResource(resLibrary);
		mBtnLibrary.addView(btnLibrary);
		TextView tvLib = new TextView(getActivity());
		tvLib.setLayoutParams(lptvContent);
		tvLib.setGravity(Gravity.CENTER);
		tvLib.setTextAppearance(getActivity(), R.style.text_type_one_title);
		tvLib.setText(R.string.button_library);
		mBtnLibrary.addView(tvLib);
		lnLayout.addView(mBtnLibrary);

		mBtnTop = new LinearLayout(getActivity());
		mBtnTop.setOrientation(LinearLayout.VERTICAL);
		mBtnTop.setLayoutParams(lpButton);
		mBtnTop.setGravity(Gravity.CENTER);
		btnTop = new ImageView(getActivity());
		btnTop.setLayoutParams(lpr);
		btnTop.setImageResource(resTop);
		mBtnTop.addView(btnTop);
		TextView tvTop = new TextView(getActivity());
		tvTop.setLayoutParams(lptvContent);
		tvTop.setGravity(Gravity.CENTER);
		tvTop.setTextAppearance(getActivity(), R.style.text_type_one_title);
		tvTop.setText(R.string.button_tops);
		mBtnTop.addView(tvTop);
		lnLayout.addView(mBtnTop);

		mBtnCategory = new LinearLayout(getActivity());
		mBtnCategory.setOrientation(LinearLayout.VERTICAL);
		mBtnCategory.setLayoutParams(lpButton);
		mBtnCategory.setGravity(Gravity.CENTER);
		btnCategory = new ImageView(getActivity());
		btnCategory.setLayoutParams(lpr);
		btnCategory.setImageResource(resCategory);
		mBtnCategory.addView(btnCategory);
		TextView tvCategory = new TextView(getActivity());
		tvCategory.setLayoutParams(lptvContent);
		tvCategory.setGravity(Gravity.CENTER);
		tvCategory.setTextAppearance(getActivity(), R.style.text_type_one_title);
		tvCategory.setText(R.string.button_category);
		mBtnCategory.addView(tvCategory);
		lnLayout.addView(mBtnCategory);
		
		LinearLayout linearHomeSub = (LinearLayout) getView().findViewById(R.id.view_home_buttons);
		// Clearing first means a second call, such as from onConfigurationChanged, replaces the
		// old buttons rather than adding a second row.
		linearHomeSub.removeAllViews();
		// Only the tablet portrait case stacks the buttons above a 170 by 50 pixel footer image
		// pinned to the bottom centre.
		if(isHomeFooterImageLayout){
			LinearLayout linearNew = new LinearLayout(getActivity());
			LinearLayout linearLayoutImage = new LinearLayout(getActivity());
			
			linearNew.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams layoutIMG = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			linearNew.setLayoutParams(layoutIMG);
			linearLayoutImage.setLayoutParams(layoutIMG);
			linearLayoutImage.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
			
			ImageView imgFooter = new ImageView(getActivity());
			LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(170, 50);
			imgFooter.setLayoutParams(lpImage);
			imgFooter.setImageResource(R.drawable.home_book_footer);
			linearLayoutImage.addView(imgFooter);
			
			linearNew.addView(lnLayout);
			linearNew.addView(linearLayoutImage);
			
			linearHomeSub.addView(linearNew);
		}else{
			linearHomeSub.addView(lnLayout);
		}
		
		// Each button collapses the activity's search and then switches the action bar tab: 1 for
		// Library, 2 for Category, 3 for Top.
		mBtnCategory.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((HomeActivity) getActivity()).collapseSearch();
				getSupportActionBar().setSelectedNavigationItem(2);
				
			}
		});
		
		mBtnLibrary.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((HomeActivity) getActivity()).collapseSearch();
				getSupportActionBar().setSelectedNavigationItem(1);
				
			}
		});
		
		mBtnTop.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((HomeActivity) getActivity()).collapseSearch();
				getSupportActionBar().setSelectedNavigationItem(3);
				
			}
		});
	}
	
	/**
	 * Binds a page of recommended books. With page index 0 it creates a new adapter and item
	 * listener; otherwise it appends through updateBook. A null or empty list changes nothing but
	 * the list height, so the progress bar stays visible.
	 */
	private void initRecommentBook(List<Book> books) {
		if (!mInitViewStubRecommentBook) {
			mInitViewStubRecommentBook = true;

			mViewStubRecommentBook.setLayoutResource(R.layout.home_horizontal_recomment_book);
			// The stub is inflated only once per view; ViewStub throws if inflate is called a
			// second time.
			mViewStubRecommentBook.inflate();
			
			mHorizontalImageScrollerRecommentBook = (HorizontalListView) getActivity().findViewById(R.id.fragment_home_horizontal_scroll_recomment_book);
			mRecommentProgressBar = (ProgressBar) getActivity().findViewById(R.id.recomment_progress);
			mHorizontalImageScrollerRecommentBook.setHorizontalScrollListener(onHorizontalScrollRecommentBook);
			TextView tv = (TextView) getActivity().findViewById(R.id.fragment_home_textview_horizontal_recomment_book);
			tv.setText(getString(R.string.recommentbook));
		}
		RelativeLayout.LayoutParams lp = (LayoutParams) mHorizontalImageScrollerRecommentBook.getLayoutParams();
		// The list is 1.12 times a book's height with a top margin of 2% of that, truncated: a 200
		// pixel book gives 224 and a margin of 4.
		lp.height = (int) (Utils.getHeightBook(getActivity()) * 1.12);
		lp.topMargin = (int) (lp.height * 0.02);
		mHorizontalImageScrollerRecommentBook.setLayoutParams(lp);
		List<ImageToLoad> images = new ArrayList<ImageToLoad>();
		List<ImageToLoadUrl> imageUrls = new ArrayList<ImageToLoadUrl>();
		
		if (books != null && books.size() > 0) {
			mRecommentProgressBar.setVisibility(View.GONE);
			for (Book book : books) {
				ImageToLoadUrl imageToLoadUrl = new ImageToLoadUrl(book.coverUrl, R.drawable.book_default);
				imageUrls.add(imageToLoadUrl);
			}
			images.addAll(imageUrls);
			if (pagerecommendBookNo == 0) {
				mAdapterRecommentBook = new HorizontalBookAdapter(getActivity(), images, books, true, false);
				if (mAdapterRecommentBook != null && mHorizontalImageScrollerRecommentBook != null) {
					mHorizontalImageScrollerRecommentBook.setAdapter(mAdapterRecommentBook);
					mHorizontalImageScrollerRecommentBook.setOnItemClickListener(onItemRecommentClickListener);
				}
			} else {
				mAdapterRecommentBook.updateBook(books, images);
			}
			// Only an exactly full page of 100 unlocks scrolling and advances the page; a shorter
			// page means the list has ended, so the lock stays and no further request is sent.
			if(books.size() == pageSize){
				isRecommentLockScroll = false;
				pagerecommendBookNo++;
			}
		}

	}

	/**
	 * Binds a page of recent books the same way as initRecommentBook, with its own stub, adapter,
	 * page index and lock.
	 */
	private void initRecentBook(List<Book> books) {

		if (!mInitViewStubRecentBook) {
			mViewStubRecentBook.setLayoutResource(R.layout.home_horizontal_recent_book);
		    mViewStubRecentBook.inflate();		    
		    
		    mHorizontalImageScrollerRecentBook = (HorizontalListView) getActivity().findViewById(R.id.fragment_home_horizontal_scroll_recent_book);
			mRecentProgressBar = (ProgressBar) getActivity().findViewById(R.id.recent_progress);
			// The progress bar stays visible until a non-empty page arrives, since an empty cache
			// binds nothing.
			mRecentProgressBar.setVisibility(View.VISIBLE);
		    mHorizontalImageScrollerRecentBook.setHorizontalScrollListener(onHorizontalScrollRecentBook);
			mInitViewStubRecentBook = true;
		}
		
		
		
		RelativeLayout.LayoutParams lp = (LayoutParams) mHorizontalImageScrollerRecentBook.getLayoutParams();
		lp.height = (int) (Utils.getHeightBook(getActivity()) * 1.12);
		lp.topMargin = (int) (lp.height * 0.02);
		mHorizontalImageScrollerRecentBook.setLayoutParams(lp);
		List<ImageToLoad> images = new ArrayList<ImageToLoad>();
		List<ImageToLoadUrl> imageUrls = new ArrayList<ImageToLoadUrl>();
		if (books != null && books.size() > 0) {
			mRecentProgressBar.setVisibility(View.GONE);
			for (Book book : books) {
				ImageToLoadUrl imageToLoadUrl = new ImageToLoadUrl(book.coverUrl, R.drawable.book_default);
				imageUrls.add(imageToLoadUrl);
			}
			images.addAll(imageUrls);
			if (pageRecentBookNo == 0) {
				mAdapterRecentBook = new HorizontalBookAdapter(getActivity(), images, books, true, true);
				mHorizontalImageScrollerRecentBook.setAdapter(mAdapterRecentBook);
				mHorizontalImageScrollerRecentBook.setOnItemClickListener(onItemRecentClickListener);
			} else {
				mAdapterRecentBook.updateBook(books, images);
			}
			if(books.size() == pageSize){
				isRecentLockScroll = false;
				pageRecentBookNo++;
			}
			
		}

	}

	/**
	 * Opens a recent book when it is in the library and downloaded, and starts its download when
	 * it is in the library but not downloaded; any other status does nothing.
	 */
	AdapterView.OnItemClickListener onItemRecentClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			view.requestFocus();
			Book book = mAdapterRecentBook.getBook(position);
			// The status is read again from the library at click time, so the choice uses the
			// current download state rather than the one in the list.
			book.status = LibraryBiz.getInstance().getBookStatus(book.bookId, false);
			if (book.inLibrary && book.status == BookStatus.Downloaded) {
				BookBiz.openBook(getActivity(), book, false);
			} else if (book.inLibrary && book.status == BookStatus.NotYetDownloaded) {
				BookBiz.downloadBook(getActivity(), book, false);
			}
		}

	};
	
	/**
	 * Phones open the overview as a new activity, setting its static TYPE to 0 first; tablets show
	 * it as a dialog over this screen.
	 */
	AdapterView.OnItemClickListener onItemRecommentClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Book book = mAdapterRecommentBook.getBook(position);
			if (!Utils.isTablet(getActivity())) {

				OverviewActivity.TYPE = 0;
				Intent intent = new Intent(getActivity(), OverviewActivity.class);
				intent.putExtra("book", book);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {
				DialogFragment dialog = new OverviewDialogFragment(book);
				dialog.show(getActivity().getSupportFragmentManager(), "dialog");
			}
		}

	};

	HorizontalListView.OnHorizontalScroll onHorizontalScrollRecommentBook = new HorizontalListView.OnHorizontalScroll() {

		@Override
		public void onHorizontalScroll() {
			// The lock is set before the request, so more scroll events at the list end send no
			// duplicate request while this page is loading.
			if (!isRecommentLockScroll) {
				isRecommentLockScroll = true;
				helper.performGetBook(
						Constant.LANGUAGE_ISO,
						Constant.CURRENCY_ISO, 
						"recommended",
						pagerecommendBookNo,
						pageSize);
			}
		}
	};

	HorizontalListView.OnHorizontalScroll onHorizontalScrollRecentBook = new HorizontalListView.OnHorizontalScroll() {

		@Override
		public void onHorizontalScroll() {
			if (!isRecentLockScroll) {
				isRecentLockScroll = true;
				helper.performGetRecentBook(
						Constant.LANGUAGE_ISO,
						Constant.CURRENCY_ISO,
						pageRecentBookNo,
						pageSize);
			}
		}
	};

	@Override
	protected void onLoadFinish(Intent intent) {
		
		
		if (intent.getAction().equals("com.drabelor.ebook.GET_BOOK_RECOMMEND")) {
			// bind data for Fragment Home
			Books books = (Books) intent.getSerializableExtra("bundle_object");
			// A recommended page is bound only for a non-null reply with code 0 and a book list,
			// then stored in the cache.
			if (books != null && books.code == 0 && books.books != null) {
				initRecommentBook(books.books);
				mCacheDao.addBooks(books.books, CacheBookDatabase.TABLE_CACHE_BOOK_RECOMMENDED);
			}
		}
		if (intent.getAction().equals("com.drabelor.ebook.GET_RECENT_BOOK")) {
			// The loading indicator is removed for every recent reply, so it goes away on failure
			// as well as success.
			removeLoadingMore(mLinearLayoutMain);
			Books books = (Books) intent.getSerializableExtra("bundle_object");
			// Code 0 with no books binds nothing and leaves the lock set; any other code shows a
			// network error toast.
			if (books.code == 0) {
				if (books.books != null && books.books.size() > 0) {
					mCacheDao.addBooks(books.books, CacheBookDatabase.TABLE_CACHE_BOOK_RECENT);
					initRecentBook(books.books);
				}
			} else {
				Utils.showToast(getActivity(), R.string.error_network);
			}
		}
		// A download status change only redraws the recent list, so its items can reflect the new
		// state.
		if (intent.getAction().equals("com.drabelor.ebook.BookDownloadStatusIntent")) {

			if (mAdapterRecentBook != null) {
				mAdapterRecentBook.notifyDataSetChanged();
			}

		}
		
		if (intent.getAction().equals("com.drabelor.ebook.FILTER_READ_BOOK")) {

			// A book that was read is added to the recent list, once that list has an adapter from
			// a non-empty bind.
			if (mAdapterRecentBook != null) {
				Book book = (Book) intent.getExtras().get("KEY_BOOK");
				mAdapterRecentBook.addBook(book);
			}
		}

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		resetListBook();
		initHomeButtons(newConfig.orientation);
	}
	
	/**
	 * A rebind is not a new page: the lists are bound as a first page, then the page indexes and
	 * locks are put back.
	 */
	private void resetListBook() {
		// The init methods may change these values when a bound list holds exactly 100 books,
		// advancing the page and unlocking scrolling, so they are saved here and restored
		// afterwards.
		int recentPage = pageRecentBookNo, recommendPage = pagerecommendBookNo;
		boolean recentLock = isRecentLockScroll, recommendLock = isRecommentLockScroll;
		// Index 0 makes each init method build a new adapter from the adapter's whole current list
		// instead of appending it again.
		pageRecentBookNo = pagerecommendBookNo = 0;
		if (mAdapterRecentBook != null) {
			List<Book> list = mAdapterRecentBook.getBookList();
			initRecentBook(list);
		}
		if (mAdapterRecommentBook != null) {
			List<Book> list = mAdapterRecommentBook.getBookList();
			initRecommentBook(list);
		}
		pageRecentBookNo = recentPage;
		pagerecommendBookNo = recommendPage;
		isRecentLockScroll = recentLock;
		isRecommentLockScroll = recommendLock;
	}
	
	/**
	 * Resizes the existing button columns and swaps their images for the given size, with smaller
	 * fractions than initHomeButtons; for a phone wider than 3:2, images are a quarter of the
	 * width and a tenth of the height.
	 */
	protected void selectButtonStyle(int w, int h, boolean isPortrait){
		int resCategory = R.drawable.zinbook_default_category_button;
		int resLibrary = R.drawable.zinbook_default_libarary_button;
		int resTop = R.drawable.zinbook_default_tops_button;
		// The footer image shows only on tablets with a ratio above 3:2 and is hidden in every
		// other case.
		if (h * 2 > w * 3) {
			if (Utils.isTablet(getActivity())) {
				imgHomeFooter.setVisibility(View.VISIBLE);
			} else {
				imgHomeFooter.setVisibility(View.GONE);
			}
		} else {
			resCategory = R.drawable.zinbook_horizontal_category_button;
			resLibrary = R.drawable.zinbook_horizontal_libarary_button;
			resTop = R.drawable.zinbook_horizontal_tops_button;
			imgHomeFooter.setVisibility(View.GONE);
		}
		
		LinearLayout.LayoutParams lpr = null;
		if (Utils.isTablet(getActivity())) {
			if (isPortrait) {
				lpr = new LinearLayout.LayoutParams(w / 4, h / 4);
			} else {
				lpr = new LinearLayout.LayoutParams(w / 8, h / 5);
			}
		} else {
			if (h * 2 > w * 3) {
				lpr = new LinearLayout.LayoutParams(w / 4, h / 5);
			}else{
				lpr = new LinearLayout.LayoutParams(w / 4, h / 10);
			}
			
		}
		LinearLayout lnLayout = (LinearLayout) getView().findViewById(R.id.fragment_home_buttons_container);
		LinearLayout.LayoutParams lpr2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, lpr.height * 2);
		// The container ends up exactly one button tall, since the doubled height passed to the
		// constructor is replaced here.
		lpr2.height = lpr.height;
		lnLayout.setLayoutParams(lpr2);
		
		mBtnCategory.setLayoutParams(lpr);
		mBtnLibrary.setLayoutParams(lpr);
		mBtnTop.setLayoutParams(lpr);

		btnCategory.setImageResource(resCategory);
		btnLibrary.setImageResource(resLibrary);
		btnTop.setImageResource(resTop);
	}

	@Override
	protected List<String> getFilters() {

		List<String> filters = new ArrayList<String>();
		filters.add("com.drabelor.ebook.GET_BOOK_RECOMMEND");
		filters.add("com.drabelor.ebook.GET_RECENT_BOOK");
		filters.add("com.drabelor.ebook.BookDownloadStatusIntent");
		filters.add("com.drabelor.ebook.FILTER_READ_BOOK");
		return filters;
	}

	@Override
	public void onResume() {
		// Requests the recent list on each resume with the current page index, so on first display
		// this sends the first recent request.
		super.onResume();
		// update recent book
		ServiceHelper helper = new ServiceHelper(getActivity());
		helper.performGetRecentBook(
				Constant.LANGUAGE_ISO,
				Constant.CURRENCY_ISO,
				pageRecentBookNo,
				pageSize);
	}
}
