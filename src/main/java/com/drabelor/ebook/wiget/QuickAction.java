package com.drabelor.ebook.wiget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.constants.Constant;
import com.drabelor.ebook.constants.ErrorCode;
import com.drabelor.ebook.json.model.Message;
import com.drabelor.ebook.json.model.Messages;
import com.drabelor.ebook.sync.ServiceHelper;
import com.drabelor.ebook.ui.adapter.InboxAdapter;
import com.drabelor.ebook.ui.fragment.InboxFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Tablet inbox: a popup under the action bar's inbox item holding the message list
 * (fragment_private_messenger_box). show() requests the first page; the owning activity passes
 * each GET_MESSAGES result to updateAdapter(), and scrolling to the end requests the next page.
 */
public class QuickAction {
	private static final int PAGE_LENGTH = 10;
	private static final int WIDTH = 650;
	private static final int HEIGHT = 400;

	private Context mContext;
	private PopupWindow mWindow;
	private View mRootView;
	private ListviewLoadMore mListView;
	private TextView mEditStatus;
	private TextView mEmptyText;
	private InboxAdapter mAdapter;
	private List<Message> mMessages = new ArrayList<Message>();
	private int mPageNo = 0;

	public QuickAction(Context context) {
		mContext = context;
		mWindow = new PopupWindow(context);
		mWindow.setWidth(WIDTH);
		mWindow.setHeight(HEIGHT);
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		mWindow.setOutsideTouchable(true);
		mWindow.setFocusable(true);
	}

	/** Builds the message list; isReader is handed to the InboxAdapter (opened from the reader). */
	public void addView(boolean isReader) {
		mRootView = LayoutInflater.from(mContext).inflate(R.layout.fragment_private_messenger_box, null);
		mListView = (ListviewLoadMore) mRootView.findViewById(R.id.fpmb_lv_messengers);
		mEditStatus = (TextView) mRootView.findViewById(R.id.fpmb_tv_edit_status);
		mEditStatus.setTextColor(Color.BLACK);
		mEmptyText = (TextView) mRootView.findViewById(R.id.inbox_text_empty);
		mAdapter = new InboxAdapter(mContext, mMessages, this, isReader);
		mListView.setAdapter(mAdapter);
		mListView.setOnLoadMoreListener(new ListviewLoadMore.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				mPageNo++;
				requestMessages();
			}
		});
		mRootView.findViewById(R.id.fpmb_btn_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// InboxAdapter shows the delete buttons from this shared flag.
				InboxFragment.isEditButton = !InboxFragment.isEditButton;
				mAdapter.notifyDataSetChanged();
				updateEditStatus();
			}
		});
		updateEditStatus();
		mWindow.setContentView(mRootView);
	}

	/** Shows the popup with its right edge at the anchor's right and its top yOffset below the anchor's top. */
	public void show(View anchor, int yOffset) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		int x = Math.max(0, location[0] + anchor.getWidth() - WIDTH);
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, location[1] + yOffset);
		requestMessages();
	}

	/** Appends one page of messages while the popup shows; a page shorter than PAGE_LENGTH is the last one. */
	public void updateAdapter(Messages messages) {
		if (mAdapter == null || !mWindow.isShowing() || messages == null || messages.code != ErrorCode.SUCCESS || messages.listMessengers == null) {
			return;
		}
		mMessages.addAll(messages.listMessengers);
		mAdapter.update(mMessages);
		mAdapter.notifyDataSetChanged();
		mListView.onLoadMoreComplete();
		if (messages.listMessengers.size() < PAGE_LENGTH) {
			mListView.onLoadTotalItem();
		}
		boolean empty = mAdapter.isEmpty();
		mEmptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
		mListView.setVisibility(empty ? View.GONE : View.VISIBLE);
	}

	/** Closes the popup. */
	public void onDismiss() {
		if (mWindow.isShowing()) {
			mWindow.dismiss();
		}
	}

	private void requestMessages() {
		new ServiceHelper(mContext).performGetMessenger(mContext, mPageNo, PAGE_LENGTH, Constant.LANGUAGE_ISO, Constant.CURRENCY_ISO);
	}

	private void updateEditStatus() {
		mEditStatus.setText(InboxFragment.isEditButton ? R.string.button_ok : R.string.button_edit);
	}
}
