/*
 * Shows a form for commenting on one book, with the book's cover, publisher and title. Pressing
 * the post button reads a title, text and star rating. postComment passes these to
 * Utils.postComment along with the helper and the book id, and the reply arrives in onLoadFinish
 * under the post action. On success the form is cleared, the stored comment count goes up by one
 * and the screen goes back; otherwise a network error toast appears.
 */
package com.drabelor.ebook.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.image.ImageDownload;
import com.drabelor.ebook.json.model.Book;
import com.drabelor.ebook.json.model.Comments;
import com.drabelor.ebook.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CommentFragment extends BaseFragment {
	private TextView mPublisherTextView;
	private TextView mTitleTextView;
	private EditText mTitleCommentEditText;
	private EditText mCommentEditText;
	private RatingBar mRate;
	private Button mPostButton;
	private ImageView mCoverImageView;

	/**
	 * Set in the constructor and again from the arguments in onActivityCreated; postComment reads
	 * its bookId.
	 */
	private Book mBook;

	public CommentFragment() {
	}

	public CommentFragment(Book book) {
		super();
		mBook = book;
		Bundle args = new Bundle();
		args.putSerializable("book", book);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (Utils.isTablet(getActivity())) {
			return inflater.inflate(R.layout.fragment_comment_large, container, false);
		} else {
			return inflater.inflate(R.layout.fragment_comment, container, false);
		}
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A form the framework rebuilt has its book in its arguments.
		mBook = (Book) getArguments().getSerializable("book");

		mPublisherTextView = (TextView) getView().findViewById(R.id.fragment_comment_text_publisher);
		mTitleTextView = (TextView) getView().findViewById(R.id.activity_overview_text_title);
		mRate = (RatingBar) getView().findViewById(R.id.fragment_comment_rating_bar);
		mCoverImageView = (ImageView) getView().findViewById(R.id.fragment_comment_image_cover);

		mCommentEditText = (EditText) getView().findViewById(R.id.fragment_comment_edittext_comment);
		mTitleCommentEditText = (EditText) getView().findViewById(R.id.fragment_comment_edittext_title);
		mPostButton = (Button) getView().findViewById(R.id.fragment_comment_button_post);

		// Without a book the cover, publisher and title are left unset.
		if (mBook != null) {
			ImageDownload.setDrawableForImageViewFromUrl(mBook.coverUrl, mCoverImageView);
			mPublisherTextView.setText(mBook.publisher);
			mTitleTextView.setText(mBook.title);
		}

		mPostButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				postComment();
			}
		});

		// While a field has focus its hint is blanked; when focus leaves, the hint text is read
		// back from resources, so it reappears on an empty field.
		mTitleCommentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mTitleCommentEditText.setHint("");
				} else {
					mTitleCommentEditText.setHint(getResources().getString(R.string.comment_title_hint));
				}
			}
		});

		mCommentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mCommentEditText.setHint("");
				} else {
					mCommentEditText.setHint(getResources().getString(R.string.comment_content_hint));
				}
			}
		});

	}

	private void postComment() {
		String title = mTitleCommentEditText.getText().toString().trim();
		String content = mCommentEditText.getText().toString().trim();
		// The rating is truncated to a whole number, so 3.5 stars posts as 3.
		int rate = (int) mRate.getRating();
		Utils.postComment(getActivity(), title, content, rate, helper, mBook.bookId, mCommentEditText);
	}

	@Override
	protected void onLoadFinish(Intent intent) {
		if (intent.getAction().equals("com.drabelor.ebook.POST_BOOK_COMMENT")) {
			Comments result = (Comments) intent.getSerializableExtra("bundle_object");
			// The progress is dismissed whether or not the post succeeded.
			Utils.dismissProgress();
			if (result.code == 0) {
				mTitleCommentEditText.setText("");
				mCommentEditText.setText("");
				// This stored count is the number CommentDetailFragment shows above its comment
				// list.
				Utils.putNumberComment(Utils.getNumberComment() + 1);
				// Leaves the form once the comment is accepted.
				getActivity().onBackPressed();
			} else {
				Utils.showToast(getActivity(), getResources().getString(R.string.error_network));
			}
		}
	}

	@Override
	protected List<String> getFilters() {
		// Lists only the post action, the one action that onLoadFinish handles.
		List<String> filters = new ArrayList<String>();
		filters.add("com.drabelor.ebook.POST_BOOK_COMMENT");
		return filters;
	}

}
