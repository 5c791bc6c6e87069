/*
 * Static helpers shared by screens and services: device and network checks, number and date
 * formatting, alerts and toasts, and broadcasts asking the running screen to show a toast, a
 * dialog or an error. One progress dialog and two counters live in static fields shared by the
 * whole process; the counters are touched only under the class lock, and createProgress closes any
 * previous dialog before showing a new one.
 */
package com.drabelor.ebook.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drabelor.ebook.constants.DialogId;
import com.drabelor.ebook.constants.ErrorCode;
import com.drabelor.ebook.json.model.Category;
import com.drabelor.ebook.sync.ServiceHelper;
import com.drabelor.ebook.ui.BaseActivity;
import com.drabelor.ebook.ui.PaymentActivity;
import com.zenritia.drabelor.ebook.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

public class Utils {
	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
	/**
	 * The one open progress dialog, or null; it holds the Context it was made with until
	 * dismissProgress clears it.
	 */
	private static ProgressDialog mProgress;
	private static int mNumberMessage;
	private static int mNumberComment;

	public interface AlertListener {
		void onPositiveClick();

		void onNegativeClick();
	}

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isTablet(Context context) {
		// Keeps only the size bits of screenLayout; the size constants rise with screen size, so
		// large and xlarge screens both count as tablets.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean InternetChecking(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean checkEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/**
	 * The Android id, or an id made once and kept where the device has none.
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(id)) {
			SharedPreferences share = context.getSharedPreferences("device", Context.MODE_PRIVATE);
			id = share.getString("device_id", null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				share.edit().putString("device_id", id).commit();
			}
		}
		return id;
	}

	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String getFormatedTime(long time) {
		// A new formatter per call, since SimpleDateFormat is not safe to share across threads; it
		// uses the device's time zone, and Locale.US keeps ASCII digits.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
	}

	public static String getPriceString(double price, String currency) {
		// Grouped, no decimals, currency appended without a space: 1234567.4 with "USD" gives
		// "1,234,567USD".
		return String.format(Locale.US, "%1$,.0f", price) + currency;
	}

	/**
	 * Cover height in pixels: 140dp on a phone, 200dp on a tablet.
	 */
	public static int getHeightBook(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Example: a phone with density 2.0 gives 140 * 2.0 = 280 pixels, and a tablet with
		// density 1.5 gives 300.
		return (int) ((isTablet(context) ? 200 : 140) * density);
	}

	public static void initRateImage(RatingBar ratingBar, int rate) {
		ratingBar.setRating(rate);
	}

	/**
	 * The entry that stands for every book of the category.
	 */
	public static Category getCategoryAllBook(String categoryId) {
		Category category = new Category();
		category.categoryId = categoryId;
		category.categoryName = ZinBookApplication.getInstance().getString(R.string.all_books);
		return category;
	}

	/**
	 * Shows the text, shrunk until it fits the given width.
	 */
	public static void measureTextSize(TextView textView, String text, float width) {
		textView.setText(text);
		textView.setVisibility(View.VISIBLE);
		// The text is set and the view shown before this check, so a null text or a width of zero
		// or less still shows the view, just without shrinking.
		if (text == null || width <= 0) {
			return;
		}
		float size = textView.getTextSize();
		// Lowers the Paint's size one pixel at a time and measures again, stopping at 8 pixels
		// even if the text is still too wide; it changes the Paint directly rather than calling
		// setTextSize.
		while (size > 8 && textView.getPaint().measureText(text) > width) {
			size -= 1;
			textView.getPaint().setTextSize(size);
		}
	}

	/**
	 * The unread count; -1 stands for one message read.
	 */
	public static synchronized void putMessage(int number) {
		if (number == -1) {
			// Clamped at 0, so a read with no unread messages left keeps the count at 0; any other
			// value, including other negatives, replaces the count.
			mNumberMessage = Math.max(0, mNumberMessage - 1);
		} else {
			mNumberMessage = number;
		}
	}

	public static synchronized int getMessage() {
		return mNumberMessage;
	}

	public static void setTextNotify(TextView textView, int number) {
		if (number > 0) {
			textView.setText(String.valueOf(number));
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	public static synchronized void putNumberComment(int number) {
		mNumberComment = number;
	}

	public static synchronized int getNumberComment() {
		return mNumberComment;
	}

	public static void postComment(Context context, String title, String content, int rate,
			ServiceHelper helper, String bookId, EditText contentEditText) {
		// content must not be null. Empty text marks the field first, a missing network shows a
		// toast next, and only then is the progress dialog opened and the request started; the
		// dialog stays up until something calls dismissProgress.
		if (content.length() == 0) {
			contentEditText.setError(context.getString(R.string.error_comment_empty));
			contentEditText.requestFocus();
		} else if (!InternetChecking(context)) {
			showToast(context, R.string.error_network);
		} else {
			createProgress(context, R.string.updating);
			helper.performPostComment(bookId, title, content, rate);
		}
	}

	public static void showToast(Context context, int messageId) {
		Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void createProgress(Context context, int messageId) {
		createProgress(context, context.getString(messageId));
	}

	public static void createProgress(Context context, String message) {
		dismissProgress();
		mProgress = new ProgressDialog(context);
		mProgress.setMessage(message);
		// Not cancelable, so back does not close it; only dismissProgress or the next
		// createProgress does.
		mProgress.setCancelable(false);
		mProgress.show();
	}

	public static void updateProgress(String message) {
		if (mProgress != null) {
			mProgress.setMessage(message);
		}
	}

	public static void dismissProgress() {
		if (mProgress != null) {
			try {
				mProgress.dismiss();
			} catch (RuntimeException e) {
				// the window it was shown in is gone
			}
			// Cleared even when dismiss threw, so the next createProgress does not try to close a
			// dead dialog again.
			mProgress = null;
		}
	}

	public static void showAlert(Context context, int title, int message, int positive, int negative,
			AlertListener listener) {
		showAlert(context, context.getString(title), context.getString(message),
				context.getString(positive), context.getString(negative), listener);
	}

	/**
	 * A null button text leaves that button out.
	 */
	public static void showAlert(Context context, String title, String message, String positive,
			String negative, final AlertListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title)
				.setMessage(message).setCancelable(false);
		if (positive != null) {
			builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null) {
						listener.onPositiveClick();
					}
				}
			});
		}
		if (negative != null) {
			builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null) {
						listener.onNegativeClick();
					}
				}
			});
		}
		builder.show();
	}

	public static void showDialog(final Activity activity, int dialogId) {
		if (dialogId == DialogId.CHARGE_MONEY_TO_BUY_BOOK) {
			showAlert(activity, R.string.charge_money_title, R.string.charge_money_message,
					R.string.confirm_yes, R.string.confirm_no, new AlertListener() {
						@Override
						public void onPositiveClick() {
							activity.startActivity(new Intent(activity, PaymentActivity.class));
						}

						@Override
						public void onNegativeClick() {
						}
					});
		}
	}

	/**
	 * The toast for a failed call. A purchase that was short of money, already owned or unanswered
	 * has been told of by the purchase service itself.
	 */
	public static void showErrorMessage(Context context, String filterName, int code) {
		// Example: code NOT_ENOUGH_MONEY on the BUY_BOOK action returns silently, while the same
		// code on any other action falls through and shows the network error.
		if ("com.drabelor.ebook.BUY_BOOK".equals(filterName) && (code == ErrorCode.ALREADY_IN_LIBRARY
				|| code == ErrorCode.NOT_ENOUGH_MONEY || code == ErrorCode.NOT_RESPONSE)) {
			return;
		}
		// Only NOT_RESPONSE gets its own text; every other code is reported as a network error.
		showToast(context, code == ErrorCode.NOT_RESPONSE ? R.string.error_not_response : R.string.error_network);
	}

	/**
	 * The flag argument exists only from API 33. Not exporting the receiver keeps broadcasts from
	 * other apps out of it.
	 */
	public static void registerNotExported(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	public static void requestShowToast(Context context, String message) {
		// An implicit broadcast on the show-message action; only the text extra is set here, and
		// the overload below sets only the resource id.
		Intent intent = new Intent(BaseActivity.INTENT_FILTER_SHOW_MESAGE);
		intent.putExtra(BaseActivity.KEY_MESAGE, message);
		context.sendBroadcast(intent);
	}

	public static void requestShowToast(Context context, int messageId) {
		Intent intent = new Intent(BaseActivity.INTENT_FILTER_SHOW_MESAGE);
		intent.putExtra(BaseActivity.KEY_MESAGE_ID, messageId);
		context.sendBroadcast(intent);
	}

	public static void requestShowDialog(Context context, int dialogId) {
		Intent intent = new Intent(BaseActivity.INTENT_FILTER_SHOW_DIALOG);
		intent.putExtra(BaseActivity.KEY_DIALOG_ID, dialogId);
		context.sendBroadcast(intent);
	}

	public static void sendBroadcast(int code, String message) {
		Intent intent = new Intent(BaseActivity.INTENT_FILTER_GOT_ERROR);
		intent.putExtra(BaseActivity.KEY_ERROR_CODE, code);
		intent.putExtra(BaseActivity.KEY_MESAGE, message);
		// Sent through the application object, so services and other code without a Context can
		// report an error; the application's onCreate must have run first.
		ZinBookApplication.getInstance().sendBroadcast(intent);
	}
}
