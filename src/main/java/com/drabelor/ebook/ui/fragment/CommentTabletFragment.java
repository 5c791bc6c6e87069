/*
 * Extends the comment list with a posting form on the same screen and always uses the large
 * layout. The parent's onActivityCreated runs first, which loads the first page and binds the
 * list, and then the form views are bound. On post, the entered values are kept in mNewComment and
 * sent through Utils.postComment. When the post reply succeeds, that comment is appended to the
 * list and the shown count goes up by one, with no new page request. onLoadFinish passes every
 * reply to the parent first, so list pages keep arriving through the inherited path.
 */
package com.drabelor.ebook.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.json.model.Book;
import com.drabelor.ebook.json.model.Comment;
import com.drabelor.ebook.json.model.Comments;
import com.drabelor.ebook.utils.AccountUtils;
import com.drabelor.ebook.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CommentTabletFragment extends CommentDetailFragment {

	private TextView mTitleTextView;
	private EditText mTitleCommentEditText;
	private EditText mCommentEditText;
	private RatingBar mRate;
	private Button mPostButton;

	private Comment mNewComment;

	public CommentTabletFragment() {
		super();
	}

	public CommentTabletFragment(Book book) {
		super(book);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Unlike the parent, this ignores device size, so the large layout must hold both the list
		// views and the form views found below.
		return inflater.inflate(R.layout.fragment_detail_comment_large, container, false);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		// Must come first: it reads the book from the arguments, which the title below uses, and
		// binds mLayoutMain and mNumberComment, which are used after a post.
		super.onActivityCreated(savedInstanceState);

		mTitleTextView = (TextView) getView().findViewById(R.id.activity_overview_text_title);
		mRate = (RatingBar) getView().findViewById(R.id.fragment_comment_rating_bar);

		mCommentEditText = (EditText) getView().findViewById(R.id.fragment_comment_edittext_comment);
		mTitleCommentEditText = (EditText) getView().findViewById(R.id.fragment_comment_edittext_title);
		mPostButton = (Button) getView().findViewById(R.id.fragment_comment_button_post);

		if (mBook != null) {
			mTitleTextView.setText(mBook.title);
		}

		mPostButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				postComment();
			}
		});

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
		int rate = (int) mRate.getRating();
		// Kept so the comment can be shown locally once the post succeeds
		mNewComment = new Comment();
		mNewComment.rate = rate;
		mNewComment.content = content;
		mNewComment.title = title;
		// The author name comes from the stored account, because the comment is shown locally
		// without a reload.
		mNewComment.actor_name = AccountUtils.getName(getActivity());

		Utils.postComment(getActivity(), title, content, rate, helper, mBook.bookId, mCommentEditText);
	}

	@Override
	protected void onLoadFinish(Intent intent) {
		// The parent acts only on the list-page action, so a post reply passes through it with no
		// effect.
		super.onLoadFinish(intent);
		if (intent.getAction().equals("com.drabelor.ebook.POST_BOOK_COMMENT")) {
			Comments result = (Comments) intent.getSerializableExtra("bundle_object");
			Utils.dismissProgress();
			if (result.code == 0) {
				mTitleCommentEditText.setText("");
				mCommentEditText.setText("");
				// The new comment goes after the rows already loaded, at the end of the list.
				showComment(mNewComment);
				Utils.putNumberComment(Utils.getNumberComment() + 1);
				// Builds the same text as the parent, now with the raised count.
				mNumberComment.setText(new StringBuilder(getResources().getString(R.string.number_of_comment_begin)).append(" ").append(Utils.getNumberComment()).append(" ")
						.append(getResources().getString(R.string.number_of_comment_end)).toString());
				// Cleared once shown; each post builds a fresh one.
				mNewComment = null;
			} else {
				Utils.showToast(getActivity(), getString(R.string.error_network));
			}
		}
	}

	@Override
	protected List<String> getFilters() {
		// This replaces the parent's list, so the page-loading action is repeated here for the
		// inherited handling in super.onLoadFinish.
		List<String> filters = new ArrayList<String>();
		filters.add("com.drabelor.ebook.POST_BOOK_COMMENT");
		filters.add("com.drabelor.ebook.GET_BOOK_COMMENT");
		return filters;
	}

}
