/*
 * Builds inbox message rows, each freshly inflated and bound through a ViewHolder whose
 * constructor applies the message's expand, read, edit-mode and gift-book state. Tapping a row
 * toggles its content. The first tap also marks the message read, calls Utils.putMessage(-1),
 * sends a read request and broadcasts a change. Deleting takes a tap on the delete icon, then a
 * tap on the confirm button it reveals. Title and time widths are shared by all rows: until both
 * are measured, a poll waits and then redraws the list so rows are rebuilt with fitted text.
 */
package com.drabelor.ebook.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.constants.ErrorCode;
import com.drabelor.ebook.json.model.Message;
import com.drabelor.ebook.sync.ServiceHelper;
import com.drabelor.ebook.ui.ActionReaderActivity;
import com.drabelor.ebook.ui.CommonActivity;
import com.drabelor.ebook.ui.InboxActivity;
import com.drabelor.ebook.ui.OverviewActivity;
import com.drabelor.ebook.ui.fragment.InboxFragment;
import com.drabelor.ebook.ui.fragment.OverviewDialogFragment;
import com.drabelor.ebook.utils.Utils;
import com.drabelor.ebook.wiget.QuickAction;

import java.util.List;

public class InboxAdapter extends BaseAdapter implements SpinnerAdapter {
	private Context mContext;
	private List<Message> listMessengers;
	private QuickAction mQuickAction;
	/**
	 * On tablets, when a message has one gift book, chooses between opening the reader activity
	 * and showing the overview dialog.
	 */
	private boolean isReader;

	public InboxAdapter(Context context, List<Message> list, boolean isReader) {
		mContext = context;
		listMessengers = list;
		this.isReader = isReader;
	}

	public InboxAdapter(Context context, List<Message> list, QuickAction quickAction, boolean isReader) {
		mContext = context;
		listMessengers = list;
		mQuickAction = quickAction;
		this.isReader = isReader;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows. getItem and isEmpty do not make this check.
		return (listMessengers == null) ? 0 : listMessengers.size();
	}

	@Override
	public Object getItem(int position) {
		return listMessengers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Passed with each delete request. Its result is ignored.
	 */
	private ResultReceiver result = new ResultReceiver(null) {

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {

		}
	};

	@Override
	public View getView(final int position, View arg1, ViewGroup arg2) {
		// A new view is inflated on every call and the recycled one is not used. Each row
		// therefore starts from layout defaults, and its listeners close over the current message.
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.item_private_messenger, null);
		final Message mess = listMessengers.get(position);
		final ViewHolder holder = new ViewHolder(view, mess);
		// Both widths start at 0, so this holds for every row built before the title width is
		// measured. Each such row starts its own poll.
		if (tvTitleWidth <= 0.0f || tvTimeWidth < 0.0f) {
			holder.loadTextViewSize();
		}
		if (position % 2 == 0) {
			view.setBackgroundResource(R.drawable.background_category_even);
		} else {
			view.setBackgroundResource(R.drawable.background_category_odd);
		}
		holder.llMain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The bold title from an unread message returns to normal on the first tap.
				holder.tvTitle.setTypeface(null, Typeface.NORMAL);
				// The expanded state is stored on the Message, so it survives the row being
				// rebuilt on the next redraw.
				if (mess.isExpand) {
					holder.ivExpand
							.setImageResource(R.drawable.zinbook_default_next_icon);
					holder.llContentView.setVisibility(View.GONE);
					mess.isExpand = false;
				} else {
					holder.ivExpand
							.setImageResource(R.drawable.zinbook_default_expand_icon);
					holder.llContentView.setVisibility(View.VISIBLE);
					mess.isExpand = true;
				}
				// Runs only on the first tap of an unread message, because read is set true before
				// anything else.
				if (!mess.read) {
					mess.read = true;
					Utils.putMessage(-1);
					ServiceHelper.performReadMessenger(mContext, mess.id);
					Intent intent = new Intent(
							"com.drabelor.ebook.CHANGE_READ_MESSAGE");
					mContext.sendBroadcast(intent);
				}
			}
		});
		holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The first tap swaps the expand icon for the confirm button. A second tap on the
                // delete icon swaps them back and cancels.
                if (!holder.isConfirmDelete) {
                    holder.ivConfirmDelete.setVisibility(View.VISIBLE);
                    holder.ivExpand.setVisibility(View.GONE);
                    holder.isConfirmDelete = true;
                    holder.ivConfirmDelete.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            // Removes by the position captured at bind time, redraws, then sends
                            // the delete request with the message id captured at bind time.
                            listMessengers.remove(position);
                            reloadInputView();
                            ServiceHelper.performDeleteMessenger(mContext, mess.id, result);
                        }
                    });
                } else {
                    holder.ivConfirmDelete.setVisibility(View.GONE);
                    holder.ivExpand.setVisibility(View.VISIBLE);
                    holder.isConfirmDelete = false;
                }
            }
        });
		holder.btnGift.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A single gift book opens directly. Several books are handed to InboxActivity
				// through its static books field before it starts.
				if (mess.listBooks.size() == 1) {
					if (Utils.isTablet(mContext)) {
						if (isReader) {
							Intent intent = new Intent(mContext, ActionReaderActivity.class);
							intent.putExtra("book", mess.listBooks.get(0));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						} else {
							DialogFragment dialog = new OverviewDialogFragment(mess.listBooks.get(0));
							// mContext must be a CommonActivity here for its fragment manager.
							dialog.show(((CommonActivity) mContext).getSupportFragmentManager(), "dialog");
						}
					} else {
						// The phone path adds no new-task flag, so this start relies on mContext
						// being an activity.
						Intent intent = new Intent(mContext, OverviewActivity.class);
						intent.putExtra("book", mess.listBooks.get(0));
						OverviewActivity.TYPE = 0;
						mContext.startActivity(intent);
					}
				} else {
					if (mQuickAction != null) {
						mQuickAction.onDismiss();
					}
					InboxActivity.books = mess.listBooks;
					Intent intent = new Intent(mContext, InboxActivity.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("isreader", true);
					intent.putExtra("bundle", bundle);
					mContext.startActivity(intent);
				}
			}
		});

		return view;
	}

	@SuppressWarnings("unused")
    class ViewHolder {

		public Button ivConfirmDelete;
        public LinearLayout llMain, llTitle, llContentView, llExpand;
		public ImageView ivDelete, ivExpand;
		public TextView tvTitle, tvTime, tvContent, btnGift;
		public boolean isConfirmDelete = false;

		public ViewHolder(View view) {
			tvTitle = (TextView) view.findViewById(R.id.ipm_tv_title);
			tvTime = (TextView) view.findViewById(R.id.ipm_tv_time);
		}
		/**
		 * Binds everything at construction: it resets delete confirmation, applies edit mode and
		 * gift visibility, restores the expand state, fits title and time, and sets bold for
		 * unread messages.
		 */
		public ViewHolder(View view, Message mess) {
			llMain = (LinearLayout) view.findViewById(R.id.ipm_ll_main);
			llTitle = (LinearLayout) view.findViewById(R.id.ipm_ll_title);
			llContentView = (LinearLayout) view
					.findViewById(R.id.ipm_ll_content_view);
			ivDelete = (ImageView) view.findViewById(R.id.ipm_iv_delete);
			tvTitle = (TextView) view.findViewById(R.id.ipm_tv_title);
			tvTime = (TextView) view.findViewById(R.id.ipm_tv_time);
			tvContent = (TextView) view.findViewById(R.id.ipm_tv_content);
			btnGift = (TextView) view.findViewById(R.id.ipm_tv_gift_books);
			llExpand = (LinearLayout) view.findViewById(R.id.ipm_ll_expand);
			ivExpand = (ImageView) view.findViewById(R.id.ipm_iv_expand);
			ivConfirmDelete = (Button) view
					.findViewById(R.id.ipm_iv_confirm_delete);
			
			ivConfirmDelete.setVisibility(View.GONE);
			ivExpand.setImageResource(R.drawable.zinbook_default_next_icon);

			if (isConfirmDelete) {
				ivConfirmDelete.setVisibility(View.VISIBLE);
			} else {
				ivConfirmDelete.setVisibility(View.GONE);
			}
			
			// The delete icon follows InboxFragment's static edit flag, read when the row is
			// built.
			if (InboxFragment.isEditButton) {
                ivDelete.setVisibility(View.VISIBLE);
            } else {
                ivDelete.setVisibility(View.GONE);
            }
			
			// With a null book list, the gift button keeps its layout visibility.
			if (mess.listBooks != null) {
                if (mess.listBooks.size() > 0) {
                    btnGift.setVisibility(View.VISIBLE);
                } else {
                    btnGift.setVisibility(View.GONE);
                }
            }
			if (mess.isExpand) {
				ivExpand.setImageResource(R.drawable.zinbook_default_expand_icon);
				llContentView.setVisibility(View.VISIBLE);
			} else {
				ivExpand.setImageResource(R.drawable.zinbook_default_next_icon);
				llContentView.setVisibility(View.GONE);
			}
			// Title and time are set only once both widths are known. Rows built earlier leave
			// these views untouched.
			if (tvTitleWidth > 0 && tvTimeWidth > 0) {
				Utils.measureTextSize(tvTitle, mess.title, tvTitleWidth);
				Utils.measureTextSize(tvTime, mess.time, tvTimeWidth);
			}
			// Message content is rendered as HTML.
			tvContent.setText(Html.fromHtml(mess.content));
			if (!mess.read) {
				tvTitle.setTypeface(null, Typeface.BOLD);
			} else {
				tvTitle.setTypeface(null, Typeface.NORMAL);
			}
		}

		/**
		 * Records each view's width on layout until it is known, then polls, first after 10 ms and
		 * then every 100 ms. Once both widths are non-zero it refreshes the list so rows are rebuilt
		 * with fitted text. If a width stays 0, polling never stops.
		 */
		public void loadTextViewSize() {
			ViewTreeObserver vtoTitle = tvTitle.getViewTreeObserver();
			vtoTitle.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				@SuppressWarnings("deprecation")
				public void onGlobalLayout() {
					tvTitleWidth = tvTitle.getMeasuredWidth();
					if (tvTitleWidth > 0) {
						tvTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				}
			});
			ViewTreeObserver vtoTime = tvTime.getViewTreeObserver();
			vtoTime.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				@SuppressWarnings("deprecation")
				public void onGlobalLayout() {
					tvTimeWidth = tvTime.getMeasuredWidth();
					if (tvTimeWidth > 0) {
						tvTime.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				}
			});
			// Each call replaces the shared mTitleHandler, and every pending poll reposts through
			// whichever handler is current when it runs.
			mTitleHandler = new Handler();
			mTitleHandler.postDelayed(runable, 10);
		}
		Runnable runable = new Runnable() {

			@Override
			public void run() {
				// Retries while either width is still exactly 0. After both are known, it stops
				// and redraws once.
				if (tvTitleWidth == 0.0f || tvTimeWidth == 0.0f) {
					Log.e("Inbox", "reload data");
					mTitleHandler.postDelayed(this, 100);
				} else {
					Log.e("Inbox", "reloaded data");
					reloadInputView();
				}
			}
		};
	}

	@Override
	public boolean isEmpty() {
		return listMessengers.isEmpty();
	}
	/**
	 * Widths shared by all rows: 0 means not yet measured. They are set by the layout listeners in
	 * ViewHolder.loadTextViewSize.
	 */
	private float tvTitleWidth, tvTimeWidth;
	private Handler mTitleHandler;
	/**
	 * Reads return_code from the Bundle in msg.obj. NOT_RESPONSE shows an error alert with a close
	 * button, and other codes are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Bundle data = (Bundle) msg.obj;
			int ret = data.getInt("return_code");
			switch (ret) {
			case ErrorCode.NOT_RESPONSE: {
				Resources resource = mContext.getResources();
				String title = resource.getString(R.string.alert_title_error);
				String content = resource.getString(R.string.error_not_response);
				String btnLeft = resource.getString(R.string.alert_close);
				Utils.showAlert(mContext, title, content, null, btnLeft, null);
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Sends the delete request with the id before removing the message locally, since removal
	 * shifts later positions.
	 */
	public void removeMessage(int position) {
		ServiceHelper.performDeleteMessenger(mContext,
				listMessengers.get(position).id, result);
		listMessengers.remove(position);
		reloadInputView();
	}
	public void reloadInputView() {
		Log.e("inbox", "reload data 1");
		notifyDataSetChanged();
	}

	/**
	 * Replaces the list but does not redraw, so the caller has to call reloadInputView.
	 */
	public void update(List<Message> listMessages) {
		listMessengers = listMessages;
	}

}
