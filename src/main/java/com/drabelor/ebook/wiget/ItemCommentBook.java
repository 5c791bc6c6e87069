/*
 * Custom RelativeLayout row that shows one book comment with its title, text, author name and star
 * rating. Each constructor stores the Comment before calling initView, because initView reads that
 * field to fill the inflated child views.
 */
package com.drabelor.ebook.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.json.model.Comment;
import com.drabelor.ebook.utils.LogUtils;
import com.drabelor.ebook.utils.Utils;

public class ItemCommentBook extends RelativeLayout {

    private TextView mTitle;
    private TextView mContent;
    private TextView mUser;
    private RatingBar mStarBook;
    private Comment mComment;

    public ItemCommentBook(Context context, Comment comment) {
        super(context);
        mComment = comment;
        initView();
    }

    public ItemCommentBook(Context context, AttributeSet attrs, Comment comment) {
        super(context, attrs);
        mComment = comment;
        initView();
    }

    public ItemCommentBook(Context context, AttributeSet attrs, int defStyle, Comment comment) {
        super(context, attrs, defStyle);
        mComment = comment;
        initView();
    }

    private void initView() {
        // Passing true for attachToRoot adds the inflated children directly under this layout, so
        // the findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(
                R.layout.item_comment_book, this, true);
        mTitle = (TextView) findViewById(R.id.title_comment);
        mContent = (TextView) findViewById(R.id.content_comment);
        mUser = (TextView) findViewById(R.id.user_comment);
        mStarBook = (RatingBar) findViewById(R.id.star_comment);
        // With a null comment the layout is still inflated, but the texts and stars keep their
        // layout defaults and the rating bar still accepts touch.
        if (mComment != null) {
            mTitle.setText(mComment.title);
            mContent.setText(mComment.content);
            mUser.setText(mComment.actor_name);
            LogUtils.LOGE("item comment", "rate: " + mComment.rate);
            Utils.initRateImage(mStarBook, mComment.rate);
            // Make the rating bar read-only by consuming all touch events
            mStarBook.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true marks every event as handled, so the RatingBar never
                    // processes taps or drags and the shown rate cannot change.
                    return true;
                }
            });
        }
    }
}
