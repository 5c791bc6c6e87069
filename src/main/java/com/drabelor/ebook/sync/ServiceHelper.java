/*
 * Turns UI requests into service intents. Each request's parameters are built as a name/value
 * list, usually by ServiceProcess. Most requests start ZinBookService with that list and a request
 * type, while a few static methods go through NewZinbookService with a server method name and a
 * ResultReceiver. The static map isPending keeps a second request of the same type from starting
 * while one is in flight. Login, register, change-password and recharge clear their flag 500 ms
 * after the result arrives. Other flagged types are set here but not cleared by this class.
 */
package com.drabelor.ebook.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import com.drabelor.ebook.constants.Constant;
import com.drabelor.ebook.json.model.Book;
import com.drabelor.ebook.json.model.Books;
import com.drabelor.ebook.library.LibraryBiz;
import com.drabelor.ebook.sync.process.ParcelableNameValuePair;
import com.drabelor.ebook.sync.process.ServiceProcess;
import com.drabelor.ebook.utils.JsonUtils;
import com.drabelor.ebook.utils.LogUtils;
import com.drabelor.ebook.utils.Utils;
import com.drabelor.ebook.utils.ZinBookApplication;

import java.util.ArrayList;
import java.util.Hashtable;

/*
 * A helper class that builds request parameters and starts ZinBookService
 * or NewZinbookService to call the server.
 */
public class ServiceHelper implements IHelper {
	protected static final String TAG = "ServiceHelper";

	/**
	 * Used to build intents and to start and stop ZinBookService.
	 */
	private Context mContext;

	/**
	 * Static, so it is shared by every ServiceHelper instance. The key is a request type. A
	 * missing key or false lets a new request of that type start; true blocks it.
	 */
	public static Hashtable<Integer, Boolean> isPending = new Hashtable<Integer, Boolean>();

	/**
	 * Only set by the two-argument constructor. The login, Facebook login, register,
	 * change-password and recharge receivers call it, so those methods need that constructor.
	 */
	private Handler mHandler;

	public ServiceHelper(Context context) {
		mContext = context;
	}

	public ServiceHelper(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	private void startService(ArrayList<ParcelableNameValuePair> list, int type) {
		startService(list, type, null);
	}

	/**
	 * No callback receiver is attached here. If startService throws, the exception is only
	 * printed, and any isPending flag the caller set stays true.
	 */
	private void startService(ArrayList<ParcelableNameValuePair> list,
			int type, Book book) {
		Intent intent = new Intent(mContext, ZinBookService.class);
		intent.putExtra("parcel_data", list);
		intent.putExtra("type_request", type);
		if (book != null) {
			// The Book is added only when given, so the service can tell a book-carrying request
			// by the presence of bundle_object.
			intent.putExtra("bundle_object", book);
		}
		intent.setClass(mContext, ZinBookService.class);

		try {
			mContext.startService(intent);
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void performLogin(String email, String password,String deviceId) {
		// The flag is set before the intent is built, so a second tap during setup is already
		// rejected.
		if (!isPending.containsKey(Constant.TYPE_LOGIN)
				|| isPending.get(Constant.TYPE_LOGIN) == false) {
			isPending.put(Constant.TYPE_LOGIN, true);
			// The whole result bundle is forwarded to mHandler. The flag is then cleared 500 ms later
			// through a Handler created on the thread that runs this callback.
			ResultReceiver result = new ResultReceiver(mHandler) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					// The result code is ignored. The message carries what=0 and the bundle as
					// obj, so mHandler's owner must read return_code from the bundle itself.
					mHandler.obtainMessage(0, 0, 0, resultData).sendToTarget();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							isPending.put(Constant.TYPE_LOGIN,
									false);
						}
					}, 500);

				}
			};

			ArrayList<ParcelableNameValuePair> parcelableNameValuePair = ServiceProcess
					.getInstance().addParamLogin(email, password, deviceId);

			Intent intent = new Intent(mContext, ZinBookService.class);
			intent.putExtra("parcel_data", parcelableNameValuePair);
			intent.putExtra("callback", result);
			intent.putExtra("type_request",
					Constant.TYPE_LOGIN);
			intent.setClass(mContext, ZinBookService.class);

			try {
				mContext.startService(intent);
			} catch (RuntimeException ex) {
				ex.printStackTrace();
			}
		}
	}

	public void performLoginByFacebook(String facebook_id, String first_name,
			String last_name, String birthdate, String gender,String device_id) {
		// Shares the TYPE_LOGIN pending flag with email login, so only one login of either kind
		// can be in flight. The service still receives TYPE_LOGIN_FACEBOOK as the request type.
		if (!isPending.containsKey(Constant.TYPE_LOGIN)
				|| isPending.get(Constant.TYPE_LOGIN) == false) {
			isPending.put(Constant.TYPE_LOGIN, true);
			ResultReceiver result = new ResultReceiver(mHandler) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					mHandler.obtainMessage(0, 0, 0, resultData).sendToTarget();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							isPending.put(Constant.TYPE_LOGIN,
									false);
						}
					}, 500);

				}
			};

			ArrayList<ParcelableNameValuePair> parcelableNameValuePair = ServiceProcess
					.getInstance().addParamLoginByFacebook(facebook_id,
							first_name, last_name, birthdate, gender,device_id);

			Intent intent = new Intent(mContext, ZinBookService.class);
			intent.putExtra("parcel_data", parcelableNameValuePair);
			intent.putExtra("callback", result);
			intent.putExtra("type_request",
					Constant.TYPE_LOGIN_FACEBOOK);
			intent.setClass(mContext, ZinBookService.class);

			try {
				mContext.startService(intent);
			} catch (RuntimeException ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void performRegister(String email, String password) {
		// Unlike login, the pending flag is set only just before startService, after the device id
		// and name have been read.
		if (!isPending.containsKey(Constant.TYPE_REGISTER)
				|| isPending.get(Constant.TYPE_REGISTER) == false) {
			ResultReceiver result = new ResultReceiver(mHandler) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					mHandler.obtainMessage(0, 0, 0, resultData).sendToTarget();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							isPending.put(Constant.TYPE_REGISTER,
									false);
						}
					}, 500);

				}
			};

			// The device id and device name from Utils are sent with the credentials.
			String imei = Utils.getDeviceId(mContext);
			String deviceName = Utils.getDeviceName();
			ArrayList<ParcelableNameValuePair> parcelableNameValuePair = ServiceProcess
					.getInstance().addParamRegister(email, password, imei,
							deviceName);

			Intent intent = new Intent(mContext, ZinBookService.class);
			intent.putExtra("parcel_data", parcelableNameValuePair);
			intent.putExtra("callback", result);
			intent.putExtra("type_request",
					Constant.TYPE_REGISTER);
			intent.setClass(mContext, ZinBookService.class);
			isPending.put(Constant.TYPE_REGISTER, true);
			try {
				mContext.startService(intent);
			} catch (RuntimeException ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void performChangePass(String oldPass, String newPass) {
		if (!isPending.containsKey(Constant.TYPE_CHANGE_PASS)
				|| isPending.get(Constant.TYPE_CHANGE_PASS) == false) {
			ResultReceiver result = new ResultReceiver(mHandler) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					mHandler.obtainMessage(0, 0, 0, resultData).sendToTarget();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							isPending
									.put(Constant.TYPE_CHANGE_PASS,
											false);
						}
					}, 500);
				}
			};
			// The flag is set before the parameters are built, as in login.
			isPending.put(Constant.TYPE_CHANGE_PASS, true);
			ArrayList<ParcelableNameValuePair> parcelableNameValuePair = ServiceProcess
					.getInstance().addParamChangePass(oldPass, newPass);
			Intent intent = new Intent(mContext, ZinBookService.class);
			intent.putExtra("parcel_data", parcelableNameValuePair);
			intent.putExtra("callback", result );
			intent.putExtra("type_request",
					Constant.TYPE_CHANGE_PASS);
			intent.setClass(mContext, ZinBookService.class);
			try {
				mContext.startService(intent);
			} catch (RuntimeException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public void performRechargeAccount(String pinCode, String seriaCode, String cardTypeId) {
		// The same literal 21 serves as the pending key, the flag reset and the request type, so
		// all three must change together.
		if (!isPending.containsKey(21)
				|| isPending.get(21) == false) {
			ResultReceiver result = new ResultReceiver(mHandler) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					mHandler.obtainMessage(0, 0, 0, resultData).sendToTarget();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							isPending
									.put(21,
											false);
						}
					}, 500);
				}
			};
			isPending.put(21, true);
			ArrayList<ParcelableNameValuePair> parcelableNameValuePair = ServiceProcess
					.getInstance().addParamRechargeAccount(pinCode, seriaCode, cardTypeId);
			Intent intent = new Intent(mContext, ZinBookService.class);
			intent.putExtra("parcel_data", parcelableNameValuePair);
			intent.putExtra("callback", result );
			intent.putExtra("type_request",
					21);
			intent.setClass(mContext, ZinBookService.class);
			try {
				mContext.startService(intent);
			} catch (RuntimeException ex) {
				ex.printStackTrace();
			}
		}
	}

	public void performLoginTwitter() {
		// Sends a null parameter list and does no pending check, so every call starts the service.
		startService(null, Constant.TYPE_LOGIN_TWITTER);

	}

	@Override
	public void performGetCategory(String language) {
		if (!isPending.containsKey(Constant.TYPE_GET_CATEGORY)
				|| isPending
						.get(Constant.TYPE_GET_CATEGORY) == false) {
			isPending.put(Constant.TYPE_GET_CATEGORY, true);
			ArrayList<ParcelableNameValuePair> parcelableNameValuePair = ServiceProcess
					.getInstance().addParamGetCategory(language);
			startService(parcelableNameValuePair,
					Constant.TYPE_GET_CATEGORY);
		}
	}

	@Override
	public void performGetCategoryDetail(String language, String category_id) {
		if (!isPending
				.containsKey(Constant.TYPE_GET_CATEGORY_DETAIL)
				|| isPending
						.get(Constant.TYPE_GET_CATEGORY_DETAIL) == false) {
			isPending.put(Constant.TYPE_GET_CATEGORY_DETAIL, true);
			ArrayList<ParcelableNameValuePair> parcelableNameValuePair = ServiceProcess
					.getInstance().addParamGetCategoryDetail(language,
							category_id);
			startService(parcelableNameValuePair,
					Constant.TYPE_GET_CATEGORY_DETAIL);
		}
	}

	@Override
	public void performGetBook(String language, String current_lang,
			String orderby, int page, int page_size) {
		// The book listing, detail, search and profile requests have no pending guard, so repeated
		// calls each start the service.
		ArrayList<ParcelableNameValuePair> parcelableNameValuePair = ServiceProcess
				.getInstance().addParamGetBook(language, current_lang, orderby,
						page, page_size);
		startService(parcelableNameValuePair,
				Constant.TYPE_GET_BOOKS);

	}

	@Override
	public void performGetBookInCategory(String language, String current_lang,
			String category_id, int page, int page_size) {
		ArrayList<ParcelableNameValuePair> parcelableNameValuePair = ServiceProcess
				.getInstance().addParamGetBookInCategory(language, current_lang,
						category_id, page, page_size);
		startService(parcelableNameValuePair,
				Constant.TYPE_GET_BOOK_IN_CATEGORY);
	}

	@Override
	public void performGetRelateBook(String language, String current_lang,
			String book_id, int page, int page_size) {
		ArrayList<ParcelableNameValuePair> parcelableNameValuePair = ServiceProcess
				.getInstance().addParamGetRelateBook(language, current_lang,
						book_id, page, page_size);
		startService(parcelableNameValuePair,
				Constant.TYPE_GET_RELATE_BOOK);
	}

	@Override
	public void performGetRecentBook(String language, String current_lang,
			int page, int page_size) {
		ArrayList<ParcelableNameValuePair> parcelableNameValuePair = ServiceProcess
				.getInstance().addParamGetRecentBook(language, current_lang,
						page, page_size);
		startService(parcelableNameValuePair,
				Constant.TYPE_GET_RECENT_BOOK);
	}

	@Override
	public void performSearchBook(String language, String current_lang,
			String query, int page, int page_size) {
		ArrayList<ParcelableNameValuePair> parcelableNameValuePair = ServiceProcess
				.getInstance().addParamSearchBook(language, current_lang,
						query, page, page_size);
		startService(parcelableNameValuePair,
				Constant.TYPE_GET_SEARCH_BOOK);
	}

	@Override
	public void performGetBookDetail(String language, String current_lang,
			String book_id) {
		ArrayList<ParcelableNameValuePair> parcelableNameValuePair = ServiceProcess
				.getInstance().addParamGetBookDetail(language, current_lang,
						book_id);
		startService(parcelableNameValuePair,
				Constant.TYPE_GET_BOOK_DETAIL);
	}

	@Override
	public void performGetComment(String book_id, int page, int page_size) {
		if (!isPending.containsKey(Constant.TYPE_GET_BOOK_COMMENT)
				|| isPending.get(Constant.TYPE_GET_BOOK_COMMENT) == false) {
			isPending.put(Constant.TYPE_GET_BOOK_COMMENT, true);
			ArrayList<ParcelableNameValuePair> parcelableNameValuePair = ServiceProcess
					.getInstance().addParamGetComment(book_id, page, page_size);
			startService(parcelableNameValuePair,
					Constant.TYPE_GET_BOOK_COMMENT);
		}
	}

	@Override
	public void performPostComment(String book_id, String title,
			String comment, int rate) {
		if (!isPending.containsKey(Constant.TYPE_POST_BOOK_COMMENT)
				|| isPending.get(Constant.TYPE_POST_BOOK_COMMENT) == false) {
			isPending.put(Constant.TYPE_POST_BOOK_COMMENT, true);
			ArrayList<ParcelableNameValuePair> parcelableNameValuePair = ServiceProcess
					.getInstance().addParamPostComment(book_id, title, comment,
							rate);
			startService(parcelableNameValuePair,
					Constant.TYPE_POST_BOOK_COMMENT);
		}
	}

	public void performGetUserProfile() {
		// Sends an empty list rather than null, unlike the Twitter login and new-message checks.
		ArrayList<ParcelableNameValuePair> parcelableNameValuePair = new ArrayList<ParcelableNameValuePair>();
		startService(parcelableNameValuePair,
				Constant.TYPE_GET_USER_PROFILE);
	}

	public void performUpdateProfile(String firstName, String lastName,
			String birthday, String gender) {
		ArrayList<ParcelableNameValuePair> parcelableNameValuePair = ServiceProcess
				.getInstance().addParamUpdateProfile(firstName, lastName,
						birthday, gender);
		startService(parcelableNameValuePair,
				Constant.TYPE_UPDATE_PROFILE);
	}

	/**
	 * Stops ZinBookService only; NewZinbookService runs are not affected.
	 */
	public void stopService() {
		Intent intent = new Intent(mContext, ZinBookService.class);
		mContext.stopService(intent);
	}

	/**
	 * Call service to buy a book; the book is passed along to the service.
	 * 
	 * @param book
	 */
	@Override
	public void performBuyBook(Book book) {
		// The book must be non-null because its bookId is read first. It is sent with request type
		// 22 and also attached under bundle_object.
		ArrayList<ParcelableNameValuePair> parcelableNameValuePair = ServiceProcess
				.getInstance().addParamBuyBook(book.bookId);
		startService(parcelableNameValuePair,
				22, book);
	}

	/**
	 * Call service to update read book information. The server response is
	 * only logged.
	 * 
	 * @param context
	 * @param book
	 */
	public static void performUpdateReadBook(Context context, Book book) {
		// Goes through NewZinbookService as method "update_read_book_time". The time sent is the
		// current moment formatted by Utils.
		ArrayList<ParcelableNameValuePair> param = new ArrayList<ParcelableNameValuePair>();
		param.add(new ParcelableNameValuePair("book_id",
				book.bookId));
		param.add(new ParcelableNameValuePair("time", Utils
				.getFormatedTime(System.currentTimeMillis())));
		// With a null handler, onReceiveResult runs on whichever thread calls send: the service
		// worker, or the caller if the service failed to start. In the failure case return_code is
		// absent and null is logged.
		ResultReceiver result = new ResultReceiver(null) {

			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				String response = resultData.getString("return_code");
				Log.i(TAG, "update_read_book_time: " + response);
				Intent intent = new Intent();
			}
		};
		NewZinbookService.startService(context, param, result,
				Constant.TYPE_UPDATE_READ_BOOK,
				"update_read_book_time");
	}

	public void performGetMessenger(Context context, int pageNo,
			int currenPageSize, String lang_iso_code, String curr_iso_code) {
		ArrayList<ParcelableNameValuePair> param = new ArrayList<ParcelableNameValuePair>();
		// Page values are sent as decimal strings, so page 2 with size 20 gives "2" and "20".
		param.add(new ParcelableNameValuePair("page", ""
				+ pageNo));
		param.add(new ParcelableNameValuePair("page_size", ""
				+ currenPageSize));
		param.add(new ParcelableNameValuePair("lang_iso_code",
				lang_iso_code));
		param.add(new ParcelableNameValuePair("curr_iso_code",
				curr_iso_code));
		startService(param, Constant.TYPE_GET_MESSAGE);
	}

	public static void performReadMessenger(final Context context,
			String msg_id) {
		// Sends only msg_id, to the server method "read_message".
		ArrayList<ParcelableNameValuePair> param = new ArrayList<ParcelableNameValuePair>();
		param.add(new ParcelableNameValuePair("msg_id",
				msg_id));

		// Runs on the worker thread. It broadcasts the raw response under the extra "message", as a
		// read-message change.
		ResultReceiver result = new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				String response = resultData.getString("return_code");
				Log.e("read message", "" + response);
				Intent intent = new Intent("com.drabelor.ebook.CHANGE_READ_MESSAGE");
				intent.putExtra("message", response);
				context.sendBroadcast(intent);
			}
		};
		NewZinbookService.startService(context, param, result,
				Constant.TYPE_READ_MESSAGE,
				"read_message");
	}

	public static void performCheckDeviceActive(Context context,
			String device_id, ResultReceiver result) {
		ArrayList<ParcelableNameValuePair> param = new ArrayList<ParcelableNameValuePair>();
		param.add(new ParcelableNameValuePair("device_id",
				device_id));
		NewZinbookService.startService(context, param, result,
				Constant.TYPE_CHECK_DEVICE,
				"check_device");
	}

	public static void performDeleteMessenger(Context context, String msg_id,
			ResultReceiver result) {
		ArrayList<ParcelableNameValuePair> param = new ArrayList<ParcelableNameValuePair>();
		param.add(new ParcelableNameValuePair("msg_id",
				msg_id));
		NewZinbookService.startService(context, param, result,
				Constant.TYPE_DELETE_MESSAGE,
				"delete_message");
	}

	public static void performGetLibrary(final Context context,
			String language, String lang, final int pageNo, final int pageSize) {
		// The receiver below always broadcasts a Books result: from the server when it succeeds,
		// otherwise a page from the local library.
		ArrayList<ParcelableNameValuePair> param = new ArrayList<ParcelableNameValuePair>();
		param.add(new ParcelableNameValuePair("page", ""
				+ pageNo));
		param.add(new ParcelableNameValuePair("page_size", ""
				+ pageSize));
		param.add(new ParcelableNameValuePair("lang_iso_code",
				language));
		param.add(new ParcelableNameValuePair("curr_iso_code",
				lang));
		ResultReceiver result = new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				String response = resultData.getString("return_code");
				Log.i(TAG, "get_library: " + response);
				Books books = null;
				// A server answer with code 0 is merged into the local library through addBooks
				// and then broadcast unchanged.
				if (response != null) {
					books = JsonUtils.fromJson(response, Books.class);
					if (books != null && books.code == 0) {
						LibraryBiz.getInstance().addBooks(books.books);
					}
				}

				// fall back to the local library when the server call failed
				if (books == null || books != null && books.code != 0) {
					LogUtils.LOGI(TAG, "Load from library");
					books = new Books();
					books.code = 0;
					books.books = LibraryBiz.getInstance().getBooks(pageNo,
							pageSize);
				}
				Intent intent = new Intent(
						"com.drabelor.ebook.GET_LIBRARY");
				intent.putExtra("bundle_object", books);
				// Broadcasts through the application instance rather than the passed context, so
				// the broadcast does not depend on the caller's context staying alive.
				ZinBookApplication.getInstance().sendBroadcast(intent);
			}
		};
		NewZinbookService.startService(context, param, result,
				Constant.TYPE_GET_LIBRARY, "get_library");
	}
	
	public void performCheckNewMessage() {
		// Like the Twitter login, sends null parameters with no pending check.
		startService(null, Constant.TYPE_CHECK_NEW_MESSAGE);
	}
}
