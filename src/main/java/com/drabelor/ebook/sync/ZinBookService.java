/*
 * Runs each queued request intent as a server call, an optional cache read and a delivery of the
 * result. onHandleIntent reads the "type_request" extra and sends the intent to one handler; types
 * it does not match go to the generic performCallServer. Handlers read their parameters from the
 * "parcel_data" list into a shared field, call RestHelper, and report back either through the
 * ResultReceiver in the "callback" extra or through ServiceProcess.onDoFinish with an action name.
 * Several list handlers read a cached JSON file before asking the server, successful category and
 * book lists are written to the content provider through store, and the login handlers save the
 * returned account with AccountUtils.
 */
package com.drabelor.ebook.sync;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.biz.BookBiz;
import com.drabelor.ebook.constants.Constant;
import com.drabelor.ebook.constants.ErrorCode;
import com.drabelor.ebook.json.BookHandler;
import com.drabelor.ebook.json.CategoryHandler;
import com.drabelor.ebook.json.model.Book;
import com.drabelor.ebook.json.model.BookDetail;
import com.drabelor.ebook.json.model.Books;
import com.drabelor.ebook.json.model.Categories;
import com.drabelor.ebook.json.model.CategoryDetail;
import com.drabelor.ebook.json.model.ChangePass;
import com.drabelor.ebook.json.model.Comments;
import com.drabelor.ebook.json.model.General;
import com.drabelor.ebook.json.model.Login;
import com.drabelor.ebook.json.model.Messages;
import com.drabelor.ebook.json.model.ProfileModel;
import com.drabelor.ebook.library.BookStatus;
import com.drabelor.ebook.library.LibraryBiz;
import com.drabelor.ebook.provider.ZinBookContract;
import com.drabelor.ebook.rest.RestHelper;
import com.drabelor.ebook.sync.process.ParcelableNameValuePair;
import com.drabelor.ebook.sync.process.ServiceProcess;
import com.drabelor.ebook.utils.AccountUtils;
import com.drabelor.ebook.utils.FileUtils;
import com.drabelor.ebook.utils.JsonUtils;
import com.drabelor.ebook.utils.LogUtils;
import com.drabelor.ebook.utils.Utils;
import com.drabelor.ebook.utils.ZinBookApplication;
import com.drabelor.ebook.utils.twitter.TwitterUtils;

import java.util.ArrayList;

import twitter4j.Twitter;
import twitter4j.User;

/**
 * As an IntentService it handles intents one at a time on a worker thread, so each handler may
 * block on network and file I/O without overlapping another handler.
 */
public class ZinBookService extends IntentService implements IZinBookService {

	/**
	 * performLoginTwitter passes this client to TwitterUtils.getUserInformation and then sets it
	 * to null, so it has to be assigned again before every Twitter login request.
	 */
	public static Twitter twitter;
	/**
	 * Overwritten at the start of each handler with that intent's parameters; because intents are
	 * handled one after another, a handler only ever sees its own list.
	 */
	private ArrayList<ParcelableNameValuePair> parcelableNameValuePair;

	public ZinBookService() {
		super("ZinbookService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing extra reads as 0; a type matching none of the branches below is handed to
		// performCallServer, which then needs KEY_METHOD_NAME and a callback in the intent.
		int requestType = intent.getIntExtra("type_request", 0);
		if (requestType == Constant.TYPE_LOGIN) {
			performLogin(intent);
		} else if (requestType == Constant.TYPE_LOGIN_FACEBOOK) {
			performLoginByFacebook(intent);
		} else if (requestType == Constant.TYPE_REGISTER) {
			performRegister(intent);
		} else if (requestType == Constant.TYPE_CHANGE_PASS) {
			performChangPass(intent);
		} else if (requestType == Constant.TYPE_GET_CATEGORY) {
			performGetCategory(intent);
		} else if (requestType == Constant.TYPE_GET_CATEGORY_DETAIL) {
			performGetCategoryDetail(intent);
		} else if (requestType == Constant.TYPE_GET_BOOKS) {
			performGetBook(intent);
		} else if (requestType == Constant.TYPE_GET_RECENT_BOOK) {
			performGetRecentBook(intent);
		} else if (requestType == Constant.TYPE_GET_BOOK_IN_CATEGORY) {
			performGetBookInCategory(intent);
		} else if (requestType == Constant.TYPE_GET_USER_PROFILE) {
			performGetUserProfile(intent);
		} else if (requestType == Constant.TYPE_GET_BOOK_DETAIL) {
			performGetBookDetail(intent);
		} else if (requestType == Constant.TYPE_GET_RELATE_BOOK) {
			performGetRelateBook(intent);
		} else if (requestType == Constant.TYPE_GET_SEARCH_BOOK) {
			performSearchBook(intent);
		} else if (requestType == Constant.TYPE_POST_BOOK_COMMENT) {
			performPostComment(intent);
		} else if (requestType == Constant.TYPE_GET_BOOK_COMMENT) {
			performGetComment(intent);
		} else if (requestType == Constant.TYPE_LOGIN_TWITTER) {
			performLoginTwitter(intent);
		} else if (requestType == Constant.TYPE_UPDATE_PROFILE) {
			performUpdateProfile(intent);
		} else if (requestType == 21) {
			performRechargeAccount(intent);
		} else if (requestType == 22) {
			performBuyBook(intent);
		}  else if (requestType == Constant.TYPE_GET_MESSAGE) {
			performGetMessages(intent);
		} else if (requestType == Constant.TYPE_CHECK_NEW_MESSAGE) {
			performCheckNewMessage();
		} else {
			performCallServer(intent);
		}
	}

	private void performGetMessages(Intent intent) {
		// No cache is consulted here, and the result is broadcast even when RestHelper returns
		// null.
		this.parcelableNameValuePair = intent
				.getParcelableArrayListExtra("parcel_data");
		Messages data = RestHelper.getMessages(parcelableNameValuePair);
		ServiceProcess.getInstance().onDoFinish("com.drabelor.ebook.GET_MESSAGES",
				data);
	}

	private void performCallServer(Intent intent) {
		this.parcelableNameValuePair = intent
				.getParcelableArrayListExtra("parcel_data");
		ResultReceiver callback = intent
				.getParcelableExtra("callback");
		String jsonResult = null;
		// The method name and request type are passed through unchanged, so this path serves any
		// request the service has no dedicated handler for.
		String methodName = intent.getExtras().getString(
				"KEY_METHOD_NAME");
		int requestType = intent.getExtras().getInt(
				"type_request");
		jsonResult = RestHelper.callServer(methodName, requestType,
				parcelableNameValuePair);
		Bundle bundle = new Bundle();
		// Unlike the other callback handlers, "return_code" here holds the raw JSON string rather
		// than an int.
		bundle.putString("return_code", jsonResult);
		// The receiver gets the request type as its result code, so one receiver can tell which
		// request finished.
		callback.send(requestType, bundle);
	}

	@Override
	public void performLogin(Intent intent) {
		this.parcelableNameValuePair = intent.getParcelableArrayListExtra("parcel_data");
		ResultReceiver callBack = intent.getParcelableExtra("callback");
		Login result = RestHelper.login(parcelableNameValuePair, Constant.TYPE_LOGIN);
		Bundle bundle = new Bundle();
		if (result != null) {
			if (result.login != null) {
				AccountUtils.login(getApplicationContext(), result.login, true);
				bundle.putInt("return_code", result.code);
			} else {
				bundle.putInt("return_code", result.code);
			}
		} else {
			bundle.putInt("return_code", ErrorCode.NOT_RESPONSE);
		}
		callBack.send(Constant.TYPE_LOGIN, bundle);
	}

	/**
	 * Same flow as performLogin, except the account is saved with false as the third
	 * AccountUtils.login argument and the callback result code is TYPE_LOGIN_FACEBOOK.
	 */
	public void performLoginByFacebook(Intent intent) {
		this.parcelableNameValuePair = intent.getParcelableArrayListExtra("parcel_data");
		ResultReceiver callBack = intent.getParcelableExtra("callback");
		Login result = RestHelper.login(parcelableNameValuePair, Constant.TYPE_LOGIN_FACEBOOK);
		Bundle bundle = new Bundle();
		if (result != null) {
			if (result.login != null) {
				AccountUtils.login(getApplicationContext(), result.login, false);
				bundle.putInt("return_code", result.code);
			} else {
				bundle.putInt("return_code", result.code);
			}
		} else {
			bundle.putInt("return_code", ErrorCode.NOT_RESPONSE);
		}
		callBack.send(Constant.TYPE_LOGIN_FACEBOOK, bundle);
	}

	@Override
	public void performRegister(Intent intent) {
		this.parcelableNameValuePair = intent.getParcelableArrayListExtra("parcel_data");
		ResultReceiver callBack = intent.getParcelableExtra("callback");
		Login result = RestHelper.register(parcelableNameValuePair);
		Bundle bundle = new Bundle();
		if (result != null) {
			if (result.login != null) {
				AccountUtils.login(getApplicationContext(), result.login, true);
				bundle.putInt("return_code", result.code);
			} else {
				bundle.putInt("return_code", result.code);
			}
		} else {
			bundle.putInt("return_code", ErrorCode.NOT_RESPONSE);
		}
		callBack.send(Constant.TYPE_REGISTER, bundle);
	}

	@Override
	public void performChangPass(Intent intent) {
		this.parcelableNameValuePair = intent.getParcelableArrayListExtra("parcel_data");
		ResultReceiver callBack = intent.getParcelableExtra("callback");

		ChangePass result = RestHelper.changePassword(parcelableNameValuePair);
		Bundle bundle = new Bundle();
		if (result != null) {
			// Only code 0 replaces the stored token, and this reads result.data.token, so a code-0
			// reply has to carry data.
			if (result.code == 0) {
				AccountUtils.updateToken(getApplicationContext(), result.data.token);
			}
			bundle.putInt("return_code", result.code);
		} else {
			bundle.putInt("return_code", ErrorCode.NOT_RESPONSE);
		}
		callBack.send(Constant.TYPE_CHANGE_PASS, bundle);
	}

	@Override
	public void performGetCategory(Intent intent) {
		this.parcelableNameValuePair = intent
				.getParcelableArrayListExtra("parcel_data");
		Categories data = null;
		String fileName = FileUtils.getFileName(Constant.TYPE_GET_CATEGORY,
				parcelableNameValuePair);
		String strJson = FileUtils.readFile(fileName);

		if (!strJson.equals("")) {
			LogUtils.LOGI("Service", strJson);
			data = JsonUtils.fromJson(strJson, Categories.class);
		} else {
			data = RestHelper.getCategory(parcelableNameValuePair);
		}
		store(data, true);

		ServiceProcess.getInstance().onDoFinish("com.drabelor.ebook.GET_CATEGORY",
				data);
	}

	/**
	 * Takes no parameters from the intent and broadcasts whatever RestHelper returns, null
	 * included.
	 */
	public void performCheckNewMessage() {
		Login data = RestHelper.checkNewMessage();
		ServiceProcess.getInstance().onDoFinish(
				"com.drabelor.ebook.CHECK_NEW_MESSAGE", data);

	}

	@Override
	public void performGetCategoryDetail(Intent intent) {
		this.parcelableNameValuePair = intent
				.getParcelableArrayListExtra("parcel_data");
		CategoryDetail data = null;
		String fileName = FileUtils.getFileName(
				Constant.TYPE_GET_CATEGORY_DETAIL, parcelableNameValuePair);
		String strJson = FileUtils.readFile(fileName);

		if (!strJson.equals("")) {
			LogUtils.LOGI("Service", strJson);
			data = JsonUtils.fromJson(strJson,
					CategoryDetail.class);
		} else {
			data = RestHelper.getCategoryDetail(parcelableNameValuePair);
		}
		ServiceProcess.getInstance().onDoFinish(
				"com.drabelor.ebook.GET_CATEGORY_DETAIL", data);
	}

	@Override
	public void performGetBook(Intent intent) {
		this.parcelableNameValuePair = intent
				.getParcelableArrayListExtra("parcel_data");
		Books data = null;
		// The third parameter must be present and names the list; "newest", "recommended", "free",
		// "best_buy" and "group_buy" each have a broadcast action, and any other value is fetched
		// and stored but nothing is broadcast.
		String key = parcelableNameValuePair.get(2).getValue();
		
		String fileName = FileUtils.getFileName(Constant.TYPE_GET_BOOKS,
					parcelableNameValuePair);
		// Only the recommended list is read from the cache; every other list always comes from the
		// server.
		if (key.equals("recommended")) {
			String strJson = FileUtils.readFile(fileName);
			
			if (!strJson.equals("")) {
				data = JsonUtils.fromJson(strJson, Books.class);
			} else {
				data = RestHelper.getBooks(parcelableNameValuePair);
			}

		} else {
			data = RestHelper.getBooks(parcelableNameValuePair);
		}
		// false selects BookHandler, so book rows, not categories, are written.
		store(data, false);

		if (key.equals("newest")) {
			ServiceProcess.getInstance().onDoFinish(
					"com.drabelor.ebook.GET_BOOK_NEWEST", data);

		} else if (key.equals("recommended")) {
			ServiceProcess.getInstance().onDoFinish(
					"com.drabelor.ebook.GET_BOOK_RECOMMEND", data);

		} else if (key.equals("free")) {
			ServiceProcess.getInstance().onDoFinish(
					"com.drabelor.ebook.GET_BOOK_FREE", data);

		} else if (key.equals("best_buy")) {
			ServiceProcess.getInstance().onDoFinish(
					"com.drabelor.ebook.GET_BOOK_BEST_BUY", data);

		} else if (key.equals("group_buy")) {
			ServiceProcess.getInstance().onDoFinish(
					"com.drabelor.ebook.GET_BOOK_GROUP_BUY", data);

		}

	}

	@Override
	public void performGetBookInCategory(Intent intent) {
		this.parcelableNameValuePair = intent
				.getParcelableArrayListExtra("parcel_data");
		Books data = null;
		String fileName = FileUtils.getFileName(
				Constant.TYPE_GET_BOOK_IN_CATEGORY, parcelableNameValuePair);
		String strJson = FileUtils.readFile(fileName);

		if (!strJson.equals("")) {
			LogUtils.LOGI("Service", strJson);
			data = JsonUtils.fromJson(strJson, Books.class);
		} else {
			data = RestHelper.getBooksInCategory(parcelableNameValuePair);
		}
		store(data, false);
		ServiceProcess.getInstance().onDoFinish(
				"com.drabelor.ebook.GET_BOOK_IN_CATEGORY", data);
	}

	@Override
	public void performGetRelateBook(Intent intent) {
		this.parcelableNameValuePair = intent
				.getParcelableArrayListExtra("parcel_data");
		Books data = null;
		String fileName = FileUtils.getFileName(
				Constant.TYPE_GET_RELATE_BOOK, parcelableNameValuePair);
		String strJson = FileUtils.readFile(fileName);

		if (!strJson.equals("")) {
			LogUtils.LOGI("Service", strJson);
			data = JsonUtils.fromJson(strJson, Books.class);
		} else {
			data = RestHelper.getRelateBook(parcelableNameValuePair);
		}
		ServiceProcess.getInstance().onDoFinish(
				"com.drabelor.ebook.GET_BOOK_RELATE", data);
	}

	@Override
	public void performGetRecentBook(Intent intent) {
		this.parcelableNameValuePair = intent
				.getParcelableArrayListExtra("parcel_data");
		Books data = null;

		data = RestHelper.getRecentBook(parcelableNameValuePair);

		ServiceProcess.getInstance().onDoFinish(
				"com.drabelor.ebook.GET_RECENT_BOOK", data);
	}

	@Override
	public void performSearchBook(Intent intent) {
		this.parcelableNameValuePair = intent
				.getParcelableArrayListExtra("parcel_data");
		Books data = null;

		data = RestHelper.searchBook(parcelableNameValuePair);

		ServiceProcess.getInstance().onDoFinish(
				"com.drabelor.ebook.SEARCH_BOOK", data);
	}

	@Override
	public void performGetBookDetail(Intent intent) {
		this.parcelableNameValuePair = intent
				.getParcelableArrayListExtra("parcel_data");
		BookDetail data = RestHelper.getBookDetail(parcelableNameValuePair);
		if (data != null) {
			data.isNewestFromServer = true;
		}
		// For example, a server reply with code 0 is sent with the flag true; a null reply or a
		// non-zero code leads to the cache, whose copy is sent with the flag false.
		if (data != null && data.code == 0) {
			ServiceProcess.getInstance().onDoFinish(
					"com.drabelor.ebook.GET_BOOK_DETAIL", data);
		} else {
			// fall back to the cached copy when the server gives no usable result
			String fileName = FileUtils.getFileName(
					Constant.TYPE_GET_BOOK_DETAIL, parcelableNameValuePair);

			String strJson = FileUtils.readFile(fileName);

			if (!strJson.equals("")) {
				LogUtils.LOGI("Service", strJson);
				data = JsonUtils.fromJson(strJson,
						BookDetail.class);
				data.isNewestFromServer = false;
				ServiceProcess.getInstance().onDoFinish(
						"com.drabelor.ebook.GET_BOOK_DETAIL", data);
			} else {
				// With no cached copy the server's own result is sent, which may be null or carry
				// a non-zero code.
				ServiceProcess.getInstance().onDoFinish(
						"com.drabelor.ebook.GET_BOOK_DETAIL", data);
			}
		}
	}

	@Override
	public void performGetComment(Intent intent) {
		this.parcelableNameValuePair = intent
				.getParcelableArrayListExtra("parcel_data");
		Comments data = null;
		data = RestHelper.getComment(parcelableNameValuePair);

		ServiceProcess.getInstance().onDoFinish(
				"com.drabelor.ebook.GET_BOOK_COMMENT", data);
	}

	@Override
	public void performPostComment(Intent intent) {
		this.parcelableNameValuePair = intent
				.getParcelableArrayListExtra("parcel_data");
		Comments data = null;
		data = RestHelper.postComment(parcelableNameValuePair);

		ServiceProcess.getInstance().onDoFinish(
				"com.drabelor.ebook.POST_BOOK_COMMENT", data);
	}

	@Override
	public void performGetUserProfile(Intent intent) {
		this.parcelableNameValuePair = intent
				.getParcelableArrayListExtra("parcel_data");
		Login data = null;
		data = RestHelper.getUserProfile(parcelableNameValuePair);
		// The broadcast goes out before ProfileModel is updated, so a listener that reads
		// ProfileModel as soon as it is notified can still see the old profile.
		ServiceProcess.getInstance().onDoFinish("com.drabelor.ebook.GET_USER_PROFILE",
				data);
		if (data != null && data.code == 0) {
			ProfileModel.getInstance().setData(data.login);
		}
	}

	@Override
	public void performLoginTwitter(Intent intent) {
		// CONNECT_SERVER with code 0 is broadcast before the server login starts, and the login
		// parameters are built from the Twitter user rather than from the intent.
		User user = TwitterUtils.getUserInformation(twitter);
		twitter = null;
		General result = new General();
		result.code = 0;
		ServiceProcess.getInstance().onDoFinish(
				"com.drabelor.ebook.CONNECT_SERVER", result);
		this.parcelableNameValuePair = ServiceProcess.getInstance()
				.addParamLogin(user);
		Login data = RestHelper.login(parcelableNameValuePair, Constant.TYPE_LOGIN_TWITTER);
		// When the login returns null, no LOGIN_TWITTER broadcast is sent at all.
		if (data != null) {
			if (data.login != null) {
				AccountUtils.login(getApplicationContext(), data.login, false);
			}
			ServiceProcess.getInstance().onDoFinish(
					"com.drabelor.ebook.LOGIN_TWITTER", data);
		}
	}

	@Override
	public void performUpdateProfile(Intent intent) {
		this.parcelableNameValuePair = intent
				.getParcelableArrayListExtra("parcel_data");
		General data = null;

		data = RestHelper.updateUserProfile(parcelableNameValuePair);

		ServiceProcess.getInstance().onDoFinish("com.drabelor.ebook.UPDATE_PROFILE",
				data);
	}

	@Override
	public void performGetLibrary(Intent intent) {
		this.parcelableNameValuePair = intent
				.getParcelableArrayListExtra("parcel_data");
		Books data = null;

		data = RestHelper.getLibrary(parcelableNameValuePair);

		ServiceProcess.getInstance().onDoFinish(
				"com.drabelor.ebook.GET_LIBRARY", data);
	}
	
	/**
	 * The result code is the server's code, or -2 when there is no reply, and the callback uses 21
	 * as its result code.
	 */
	public void performRechargeAccount(Intent intent) {
		this.parcelableNameValuePair = intent
				.getParcelableArrayListExtra("parcel_data");
		ResultReceiver callBack = intent.getParcelableExtra("callback");
		General result = RestHelper.rechargeAccount(parcelableNameValuePair);
		Bundle bundle = new Bundle();
		if (result != null) {
			bundle.putInt("return_code", result.code);
		} else {
			bundle.putInt("return_code", -2);
		}
		callBack.send(21, bundle);
	}
	
	@Override
	public void performBuyBook(Intent intent) {
		this.parcelableNameValuePair = intent
				.getParcelableArrayListExtra("parcel_data");
		Book book = (Book) intent.getSerializableExtra("bundle_object");
		General result = RestHelper.buyBook(parcelableNameValuePair);
		// The progress indicator is dismissed as soon as the server call returns, whatever the
		// outcome.
		Utils.dismissProgress();
		BookDetail data = new BookDetail();
		if (result != null) {
			String bookId = "";
			//find book id
			for (ParcelableNameValuePair item : parcelableNameValuePair) {
				if (item.getName().equals("book_id")) {
					// bookId stays empty when no "book_id" parameter was sent.
					bookId = item.getValue();
					break;
				}
			}
			
			data.code = result.code;
			data.book = book;
			// On code 0 the book is added to the library as NotYetDownloaded, listeners are told,
			// a toast names the title and the download starts; the return keeps the final
			// broadcast from firing a second time.
			if (result.code == 0) {
				//add book to library
				LibraryBiz biz = LibraryBiz.getInstance();
				biz.addBook(book);
				biz.setBookStatus(bookId, BookStatus.NotYetDownloaded, false);
				ServiceProcess.getInstance().onDoFinish("com.drabelor.ebook.BUY_BOOK", data);
				Utils.requestShowToast(getApplicationContext(), getString(R.string.buy_success, book.title));
				//start download book
		    	BookBiz.downloadBook(getApplicationContext(), book, false);
		    	return;
			} else if (result.code == 2) {
				// A result code of 2 asks for dialog 1 instead of showing a toast; every other
				// non-zero code falls through to the broadcast with no message.
				Utils.requestShowDialog(getApplicationContext(), 1);
			} else if (result.code == 1){
				//book already exists in library
				Utils.requestShowToast(getApplicationContext(), R.string.buy_failed_existed);
			}
		} else {
			// With no server reply, listeners receive code -2 and the user sees the network error
			// toast.
			data.code = -2;
			Utils.requestShowToast(getApplicationContext(), R.string.error_network);
		}
		// The one broadcast for every outcome except success, carrying the server code and the
		// book.
		ServiceProcess.getInstance().onDoFinish("com.drabelor.ebook.BUY_BOOK", data);
	}
	
	/** Applies the handler's inserts for a category or book-list response to the content provider. */
	private void store(General data, boolean categories) {
		// Nothing is written for a null reply or a non-zero code, so a failed request never
		// touches the provider.
		if (data == null || data.code != 0) {
			return;
		}
		// The model is turned back into JSON so the handlers can build the provider operations;
		// any failure is only logged, and the caller still broadcasts its data.
		try {
			String json = JsonUtils.toJson(data);
			getContentResolver().applyBatch(ZinBookContract.CONTENT_AUTHORITY, categories
					? new CategoryHandler().parseCategory(json) : new BookHandler(this).parse(json));
		} catch (Exception e) {
			LogUtils.LOGE("Service", e.toString());
		}
	}

    /**
     * Static and sent through the application instance, so code outside the service can broadcast
     * INVALID_TOKEN with a message.
     */
    public static void sendInvalidToken(String message) {  
    	Intent intent = new Intent("com.drabelor.ebook.INVALID_TOKEN");
    	intent.putExtra("message", message);
    	
    	ZinBookApplication.getInstance().sendBroadcast(intent);
    }  

}
