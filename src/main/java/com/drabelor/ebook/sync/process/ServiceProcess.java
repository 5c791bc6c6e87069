/*
 * Builds the name/value parameter lists sent with server requests, and turns each finished
 * request's parsed result into an app-internal broadcast. onDoFinish looks up a handler by action
 * string in a static map that initFuncsMap fills; the handler casts the first argument to the
 * expected model type and passes it to a private send method. Each send method wraps the model in
 * an Intent carrying that same action string, and most of them first set a request-type flag in
 * ServiceHelper.isPending to false. sendAppBroadcast then limits delivery to this app's package.
 * The addParam methods share no state; each returns a new list whose pairs are in a fixed order.
 */
package com.drabelor.ebook.sync.process;

import android.content.Intent;
import android.os.Bundle;

import com.drabelor.ebook.constants.Constant;
import com.drabelor.ebook.constants.ErrorCode;
import com.drabelor.ebook.json.model.BookDetail;
import com.drabelor.ebook.json.model.Books;
import com.drabelor.ebook.json.model.Categories;
import com.drabelor.ebook.json.model.CategoryDetail;
import com.drabelor.ebook.json.model.Comments;
import com.drabelor.ebook.json.model.General;
import com.drabelor.ebook.json.model.Login;
import com.drabelor.ebook.json.model.Messages;
import com.drabelor.ebook.sync.ServiceHelper;
import com.drabelor.ebook.utils.Utils;
import com.drabelor.ebook.utils.ZinBookApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import twitter4j.User;

/**
 * Lazily created singleton; the handler map is static, so every caller dispatches through the same
 * table.
 */
public class ServiceProcess implements IPutParamToService {
	/**
	 * Callback stored per action; every handler registered below reads only obj[0] and ignores any
	 * further arguments.
	 */
	public interface DelegateFunc {
		public void processFunc(Object... obj);
	}

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static ServiceProcess mInstance;
	/**
	 * Keyed by the same action string that the handler later uses as the Intent action, so
	 * receivers listen for the string that was dispatched.
	 */
	private static Map<String, DelegateFunc> mDelegateMap;

	/**
	 * The second null check inside the lock stops two threads that both passed the outer check
	 * from each creating an instance.
	 */
	public static ServiceProcess getInstance() {
		if (mInstance == null) {
			synchronized (ServiceProcess.class) {
				if (mInstance == null) {
					mInstance = new ServiceProcess();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Builds the table only when no map exists yet, so a map filled by an earlier initFuncsMap
	 * call is kept.
	 */
	private ServiceProcess() {
		if (mDelegateMap == null) {
			initFuncsMap();
		}
	}

	/**
	 * Safe to call again: put replaces the handler under each existing key instead of adding
	 * duplicates, and the map is created only if it is missing.
	 */
	public void initFuncsMap() {
		if (mDelegateMap == null) mDelegateMap = new HashMap<String, ServiceProcess.DelegateFunc>();
		mDelegateMap.put("com.drabelor.ebook.GET_CATEGORY", new DelegateFunc() {
			@Override
			public void processFunc(Object... obj) {
				// A non-Categories first argument throws ClassCastException, and an empty argument
				// list throws ArrayIndexOutOfBoundsException; the other handlers behave the same
				// way for their own types.
				Categories data = (Categories) obj[0];
				sendCategory(data);
			}
		});
		mDelegateMap.put("com.drabelor.ebook.GET_CATEGORY_DETAIL", new DelegateFunc() {
			@Override
			public void processFunc(Object... obj) {
				CategoryDetail result = (CategoryDetail) obj[0];
				sendCategoryDetail(result);
			}
		});
		// Every Books action, including library, related and search results, goes through sendBook
		// and differs only in the action string it passes on.
		mDelegateMap.put("com.drabelor.ebook.GET_RECENT_BOOK", new DelegateFunc() {
			@Override
			public void processFunc(Object... obj) {
				Books data = (Books) obj[0];
				sendBook("com.drabelor.ebook.GET_RECENT_BOOK", data);
			}
		});
		mDelegateMap.put("com.drabelor.ebook.GET_BOOK_NEWEST", new DelegateFunc() {
			@Override
			public void processFunc(Object... obj) {
				Books data = (Books) obj[0];
				sendBook("com.drabelor.ebook.GET_BOOK_NEWEST", data);
			}
		});
		mDelegateMap.put("com.drabelor.ebook.GET_BOOK_RECOMMEND", new DelegateFunc() {
			@Override
			public void processFunc(Object... obj) {
				Books data = (Books) obj[0];
				sendBook("com.drabelor.ebook.GET_BOOK_RECOMMEND", data);
			}
		});
		mDelegateMap.put("com.drabelor.ebook.GET_BOOK_BEST_BUY", new DelegateFunc() {
			@Override
			public void processFunc(Object... obj) {
				Books data = (Books) obj[0];
				sendBook("com.drabelor.ebook.GET_BOOK_BEST_BUY", data);
			}
		});
		mDelegateMap.put("com.drabelor.ebook.GET_BOOK_FREE", new DelegateFunc() {
			@Override
			public void processFunc(Object... obj) {
				Books data = (Books) obj[0];
				sendBook("com.drabelor.ebook.GET_BOOK_FREE", data);
			}
		});
		mDelegateMap.put("com.drabelor.ebook.GET_BOOK_GROUP_BUY", new DelegateFunc() {
			@Override
			public void processFunc(Object... obj) {
				Books data = (Books) obj[0];
				sendBook("com.drabelor.ebook.GET_BOOK_GROUP_BUY", data);
			}
		});
		mDelegateMap.put("com.drabelor.ebook.GET_BOOK_IN_CATEGORY", new DelegateFunc() {
			@Override
			public void processFunc(Object... obj) {
				Books data = (Books) obj[0];
				sendBook("com.drabelor.ebook.GET_BOOK_IN_CATEGORY", data);
			}
		});
		mDelegateMap.put("com.drabelor.ebook.GET_USER_PROFILE", new DelegateFunc() {
			@Override
			public void processFunc(Object... obj) {
				Login data = (Login)obj[0];
				sendUserData(data);
			}
		});
		// Book detail and book purchase results are both BookDetail and share sendBookDetail, so
		// both reset the same pending flag.
		mDelegateMap.put("com.drabelor.ebook.GET_BOOK_DETAIL", new DelegateFunc() {
			@Override
			public void processFunc(Object... obj) {
				BookDetail data = (BookDetail) obj[0];
				sendBookDetail(data, "com.drabelor.ebook.GET_BOOK_DETAIL");
			}
		});
		mDelegateMap.put("com.drabelor.ebook.GET_BOOK_RELATE", new DelegateFunc() {
			@Override
			public void processFunc(Object... obj) {
				Books data = (Books) obj[0];
				sendBook("com.drabelor.ebook.GET_BOOK_RELATE", data);
			}
		});
		mDelegateMap.put("com.drabelor.ebook.SEARCH_BOOK", new DelegateFunc() {
			@Override
			public void processFunc(Object... obj) {
				Books data = (Books) obj[0];
				sendBook("com.drabelor.ebook.SEARCH_BOOK", data);
			}
		});
		// Posting and fetching comments share sendComment, which resets TYPE_POST_BOOK_COMMENT in
		// both cases.
		mDelegateMap.put("com.drabelor.ebook.POST_BOOK_COMMENT", new DelegateFunc() {
			@Override
			public void processFunc(Object... obj) {
				Comments data = (Comments)obj[0];
				sendComment(data, "com.drabelor.ebook.POST_BOOK_COMMENT");
			}
		});
		mDelegateMap.put("com.drabelor.ebook.GET_BOOK_COMMENT", new DelegateFunc() {
			@Override
			public void processFunc(Object... obj) {
				Comments data = (Comments)obj[0];
				sendComment(data, "com.drabelor.ebook.GET_BOOK_COMMENT");
			}
		});
		// Twitter login and the new-message check both carry a Login result and use sendLoginData,
		// which changes no pending flag.
		mDelegateMap.put("com.drabelor.ebook.LOGIN_TWITTER", new DelegateFunc() {
			@Override
			public void processFunc(Object... obj) {
				Login data = (Login)obj[0];
				sendLoginData(data, "com.drabelor.ebook.LOGIN_TWITTER");
			}
		});
		// Connect, password change, profile update and recharge only report a General result code;
		// sendGeneralCode changes no pending flag.
		mDelegateMap.put("com.drabelor.ebook.CONNECT_SERVER", new DelegateFunc() {
			@Override
			public void processFunc(Object... obj) {
				General data = (General)obj[0];
				sendGeneralCode(data, "com.drabelor.ebook.CONNECT_SERVER");
			}
		});
		mDelegateMap.put("com.drabelor.ebook.CHANGE_PASSWORD", new DelegateFunc() {
			@Override
			public void processFunc(Object... obj) {
				General data = (General)obj[0];
				sendGeneralCode(data, "com.drabelor.ebook.CHANGE_PASSWORD");
			}
		});
		mDelegateMap.put("com.drabelor.ebook.UPDATE_PROFILE", new DelegateFunc() {
			@Override
			public void processFunc(Object... obj) {
				General data = (General)obj[0];
				sendGeneralCode(data, "com.drabelor.ebook.UPDATE_PROFILE");
			}
		});
		mDelegateMap.put("com.drabelor.ebook.RECHARGE_ACCOUNT", new DelegateFunc() {
			@Override
			public void processFunc(Object... obj) {
				General data = (General)obj[0];
				sendGeneralCode(data, "com.drabelor.ebook.RECHARGE_ACCOUNT");
			}
		});
		mDelegateMap.put("com.drabelor.ebook.GET_LIBRARY", new DelegateFunc() {
			@Override
			public void processFunc(Object... obj) {
				Books data = (Books) obj[0];
				sendBook("com.drabelor.ebook.GET_LIBRARY", data);
			}
		});
		mDelegateMap.put("com.drabelor.ebook.BUY_BOOK", new DelegateFunc() {
			@Override
			public void processFunc(Object... obj) {
				BookDetail data = (BookDetail) obj[0];
				sendBookDetail(data, "com.drabelor.ebook.BUY_BOOK");
			}
		});
		mDelegateMap.put("com.drabelor.ebook.GET_MESSAGES", new DelegateFunc() {
			@Override
			public void processFunc(Object... obj) {
				Messages data = (Messages) obj[0];
				sendMessages(data, "com.drabelor.ebook.GET_MESSAGES");
			}
		});
		mDelegateMap.put("com.drabelor.ebook.CHECK_NEW_MESSAGE", new DelegateFunc() {
			@Override
			public void processFunc(Object... obj) {
				Login data = (Login) obj[0];
				sendLoginData(data, "com.drabelor.ebook.CHECK_NEW_MESSAGE");
			}
		});
	}

	/**
	 * An action with no registered handler makes get return null and this line throw
	 * NullPointerException; obj is passed on as the same varargs array.
	 */
	public void onDoFinish(String action, Object... obj) {
		mDelegateMap.get(action).processFunc(obj);
	}

	@Override
	public ArrayList<ParcelableNameValuePair> addParamLogin(String userName, String pass, String deviceId) {
		final ArrayList<ParcelableNameValuePair> list = new ArrayList<ParcelableNameValuePair>(); 
		list.add(new ParcelableNameValuePair("email", userName));
		list.add(new ParcelableNameValuePair("pwd", pass));
		list.add(new ParcelableNameValuePair("device_id", deviceId));
		list.add(new ParcelableNameValuePair("device_name", Utils.getDeviceName()));
		return list;
	}

	@Override
	public ArrayList<ParcelableNameValuePair> addParamLoginByFacebook(String uid, String firstName, String lastName, String birthday, String gender, String deviceId) {
		final ArrayList<ParcelableNameValuePair> list = new ArrayList<ParcelableNameValuePair>(); 
		list.add(new ParcelableNameValuePair("fb_id", uid));
		list.add(new ParcelableNameValuePair("first_name", firstName));
		list.add(new ParcelableNameValuePair("last_name", lastName));
		list.add(new ParcelableNameValuePair("birthday", birthday));
		list.add(new ParcelableNameValuePair("gender", gender));
		list.add(new ParcelableNameValuePair("device_id", deviceId));

		return list;
	}

	@Override
	public ArrayList<ParcelableNameValuePair> addParamGetCategory(String langIsoCode) {
		final ArrayList<ParcelableNameValuePair> list = new ArrayList<ParcelableNameValuePair>(); 
		list.add(new ParcelableNameValuePair("lang_iso_code", langIsoCode));
		return list;
	}

	@Override
	public ArrayList<ParcelableNameValuePair> addParamGetCategoryDetail(String lang, String categoryId) {
		final ArrayList<ParcelableNameValuePair> list = new ArrayList<ParcelableNameValuePair>(); 
		list.add(new ParcelableNameValuePair("lang_iso_code", lang));
		list.add(new ParcelableNameValuePair("cate_id", categoryId));
		return list;
	}

	@Override
	public ArrayList<ParcelableNameValuePair> addParamGetBook(String language,
			String current_lang, String action, int page, int pageSize) {
		// The mode pair is added only when action is non-null; page and pageSize become decimal
		// strings, so page 2 is sent as "2".
		final ArrayList<ParcelableNameValuePair> list = new ArrayList<ParcelableNameValuePair>(); 
		list.add(new ParcelableNameValuePair("lang_iso_code", language));
		list.add(new ParcelableNameValuePair("curr_iso_code", current_lang));
		if (action != null) {
			list.add(new ParcelableNameValuePair("mode", action));
		}
		list.add(new ParcelableNameValuePair("page", page+""));
		list.add(new ParcelableNameValuePair("page_size", pageSize+""));

		return list;
	}

	/**
	 * Not part of the interface; the list holds only the book id.
	 */
	public ArrayList<ParcelableNameValuePair> addParamBuyBook(String bookId) {
		final ArrayList<ParcelableNameValuePair> reulst = new ArrayList<ParcelableNameValuePair>();
		reulst.add(new ParcelableNameValuePair("book_id", bookId));
		return reulst;
	}
	
	@Override
	public ArrayList<ParcelableNameValuePair> addParamGetBookInCategory(
			String language, String current_lang, String categoryId, int page, int pageSize) {
		// Same shape as addParamGetBook, with the category id in place of the optional mode pair.
		final ArrayList<ParcelableNameValuePair> list = new ArrayList<ParcelableNameValuePair>(); 
		list.add(new ParcelableNameValuePair("lang_iso_code", language));
		list.add(new ParcelableNameValuePair("curr_iso_code", current_lang));
		list.add(new ParcelableNameValuePair("cate_id", categoryId));
		list.add(new ParcelableNameValuePair("page", page+""));
		list.add(new ParcelableNameValuePair("page_size", pageSize+""));

		return list;
	}

	@Override
	public ArrayList<ParcelableNameValuePair> addParamGetRelateBook(
			String language, String current_lang, String bookId, int page, int pageSize) {
		// Related books are requested by book id with the same language, currency and paging
		// pairs.
		final ArrayList<ParcelableNameValuePair> list = new ArrayList<ParcelableNameValuePair>(); 
		list.add(new ParcelableNameValuePair("lang_iso_code", language));
		list.add(new ParcelableNameValuePair("curr_iso_code", current_lang));
		list.add(new ParcelableNameValuePair("book_id", bookId));
		list.add(new ParcelableNameValuePair("page", page+""));
		list.add(new ParcelableNameValuePair("page_size", pageSize+""));

		return list;
	}

	@Override
	public ArrayList<ParcelableNameValuePair> addParamGetRecentBook(String language,
			String current_lang, int page, int pageSize) {
		final ArrayList<ParcelableNameValuePair> list = new ArrayList<ParcelableNameValuePair>(); 
		list.add(new ParcelableNameValuePair("lang_iso_code", language));
		list.add(new ParcelableNameValuePair("curr_iso_code", current_lang));
		list.add(new ParcelableNameValuePair("page", page+""));
		list.add(new ParcelableNameValuePair("page_size", pageSize+""));

		return list;
	}

	@Override
	public ArrayList<ParcelableNameValuePair> addParamSearchBook(String language,
			String currentLang, String key, int page, int pageSize) {
		// The search text is sent under "query" between the currency and paging pairs.
		final ArrayList<ParcelableNameValuePair> list = new ArrayList<ParcelableNameValuePair>(); 
		list.add(new ParcelableNameValuePair("lang_iso_code", language));
		list.add(new ParcelableNameValuePair("curr_iso_code", currentLang));
		list.add(new ParcelableNameValuePair("query", key));
		list.add(new ParcelableNameValuePair("page", page+""));
		list.add(new ParcelableNameValuePair("page_size", pageSize+""));
		return list;
	}

	@Override
	public ArrayList<ParcelableNameValuePair> addParamGetBookDetail(
			String lang, String currentLang, String bookId) {
		final ArrayList<ParcelableNameValuePair> list = new ArrayList<ParcelableNameValuePair>(); 
		list.add(new ParcelableNameValuePair("lang_iso_code", lang));
		list.add(new ParcelableNameValuePair("curr_iso_code", currentLang));
		list.add(new ParcelableNameValuePair("book_id", bookId));
		return list;
	}

	@Override
	public ArrayList<ParcelableNameValuePair> addParamGetComment(String bookId,
			int page, int pageSize) {
		// Comment paging needs no language or currency pairs.
		final ArrayList<ParcelableNameValuePair> list = new ArrayList<ParcelableNameValuePair>(); 
		list.add(new ParcelableNameValuePair("book_id", bookId));
		list.add(new ParcelableNameValuePair("page", page+""));
		list.add(new ParcelableNameValuePair("page_size", pageSize+""));

		return list;
	}

	@Override
	public ArrayList<ParcelableNameValuePair> addParamPostComment(String bookId,
			String title, String content, int ratting) {
		// The rating is sent as a decimal string, with content placed before subject.
		final ArrayList<ParcelableNameValuePair> list = new ArrayList<ParcelableNameValuePair>(); 
		list.add(new ParcelableNameValuePair("book_id", bookId));
		list.add(new ParcelableNameValuePair("comment_content", content));
		list.add(new ParcelableNameValuePair("comment_subject", title));
		list.add(new ParcelableNameValuePair("rate", ratting+""));
		return list;
	}

	/**
	 * Like addParamLogin, but the caller supplies the device name.
	 */
	public ArrayList<ParcelableNameValuePair> addParamRegister(String emailAddress, String pass, String deviceId, String deviceName) {
		final ArrayList<ParcelableNameValuePair> list = new ArrayList<ParcelableNameValuePair>(); 
		list.add(new ParcelableNameValuePair("email", emailAddress));
		list.add(new ParcelableNameValuePair("pwd", pass));
		list.add(new ParcelableNameValuePair("device_id", deviceId));
		list.add(new ParcelableNameValuePair("device_name", deviceName));
		return list;
	}

	/**
	 * Builds the Twitter login list from the twitter4j User; a null user returns null instead of a
	 * list, so callers must check.
	 */
	public ArrayList<ParcelableNameValuePair> addParamLogin(User userData) {
		if (userData != null) {
			final ArrayList<ParcelableNameValuePair> list = new ArrayList<ParcelableNameValuePair>(); 
			long id = userData.getId();
			String names = userData.getName();
			// Splitting on single spaces means "Ann Lee Smith" gives first_name "Ann" and
			// last_name "Lee", and "Smith" is dropped. A one-word name such as "Ann" adds
			// first_name only, with no last_name pair.
			String[] nameArray = names.split(" ");
			list.add(new ParcelableNameValuePair("tw_id", id +""));
			// Reached only when split returns no elements, for example for a name made only of
			// spaces, because trailing empty strings are removed. The list then has an empty
			// last_name and no first_name. An empty name gives [""], so first_name is "".
			if (nameArray.length < 1) {
				list.add(new ParcelableNameValuePair("last_name", ""));
			}
			for (int i = 0; i < nameArray.length; i++) {
				if (i == 0) {
					list.add(new ParcelableNameValuePair("first_name", nameArray[i]));
				} else if (i == 1) {
					list.add(new ParcelableNameValuePair("last_name", nameArray[i]));
				}
			}
			// Birthday and gender are always sent empty, because the Twitter user data used here
			// does not supply them.
			list.add(new ParcelableNameValuePair("birthday", ""));
			list.add(new ParcelableNameValuePair("gender", ""));

			// Reads the device id through the application instance, so ZinBookApplication must
			// already exist.
			list.add(new ParcelableNameValuePair("device_id", Utils.getDeviceId(ZinBookApplication.getInstance())));
			list.add(new ParcelableNameValuePair("device_name", Utils.getDeviceName()));
			return list;
		}
		return null;
	}

	/**
	 * Sends the old and new passwords as they are; no comparison or checks happen here.
	 */
	public ArrayList<ParcelableNameValuePair> addParamChangePass(String currentPass, String newPass) {
		final ArrayList<ParcelableNameValuePair> list = new ArrayList<ParcelableNameValuePair>(); 
		list.add(new ParcelableNameValuePair("old_pwd", currentPass));
		list.add(new ParcelableNameValuePair("new_pwd", newPass));
		return list;
	}

	public ArrayList<ParcelableNameValuePair> addParamRechargeAccount(String pinCode, String seriaCode,
			String cardTypeId) {
		// Card pin, serial and type id are forwarded as given for the recharge request.
		final ArrayList<ParcelableNameValuePair> list = new ArrayList<ParcelableNameValuePair>(); 
		list.add(new ParcelableNameValuePair("pin_number", pinCode));
		list.add(new ParcelableNameValuePair("card_serial", seriaCode));
		list.add(new ParcelableNameValuePair("card_type_id", cardTypeId));
		return list;
	}
	
	public ArrayList<ParcelableNameValuePair> addParamUpdateProfile(String firstName, String lastName, String date, String gender) {
		final ArrayList<ParcelableNameValuePair> list = new ArrayList<ParcelableNameValuePair>(); 
		list.add(new ParcelableNameValuePair("first_name", firstName));
		list.add(new ParcelableNameValuePair("last_name", lastName));
		list.add(new ParcelableNameValuePair("birthday", date));
		list.add(new ParcelableNameValuePair("gender", gender));
		return list;
	}
	
	/**
	 * Unlike the other lists, this one puts the token in the parameters and places paging before
	 * language and currency.
	 */
	public ArrayList<ParcelableNameValuePair> addParamGetMessenger(String token, int page, int pageSize, String langIsoCode, String currIsoCode) {
		final ArrayList<ParcelableNameValuePair> list = new ArrayList<ParcelableNameValuePair>(); 
		list.add(new ParcelableNameValuePair("token", token));
		list.add(new ParcelableNameValuePair("page", page+""));
		list.add(new ParcelableNameValuePair("page_size", pageSize+""));
		list.add(new ParcelableNameValuePair("lang_iso_code", langIsoCode));
		list.add(new ParcelableNameValuePair("curr_iso_code", currIsoCode));
		return list;
	}
	// Send broadcast
	private void sendCategory(Categories item) {
		Intent intent = new Intent("com.drabelor.ebook.GET_CATEGORY");
		Bundle bundle = new Bundle();
		bundle.putParcelable("bundle_object", item);
		intent.putExtra("bundle", bundle);
		// The flag is set to false before broadcasting, so a receiver that reacts by issuing a new
		// category request sees it as not pending.
		ServiceHelper.isPending.put(Constant.TYPE_GET_CATEGORY, false);
		sendAppBroadcast(intent);
	}

	private void sendCategoryDetail(CategoryDetail result) {
		Intent intent = new Intent("com.drabelor.ebook.GET_CATEGORY_DETAIL");
		intent.putExtra("bundle_object", result);
		ServiceHelper.isPending.put(Constant.TYPE_GET_CATEGORY_DETAIL, false);
		sendAppBroadcast(intent);
	}

	/**
	 * A null result is replaced with an empty Books whose code is ErrorCode.NOT_RESPONSE, so
	 * receivers always get an object and can tell a missing response apart.
	 */
	private void sendBook(String action, Books data) {
		Intent intent = new Intent(action);
		if (data == null) {
			data = new Books();
			data.code = ErrorCode.NOT_RESPONSE;
		}
		intent.putExtra("bundle_object", data);
		// All Books actions share the single TYPE_GET_BOOKS flag, whatever list was requested.
		ServiceHelper.isPending.put(Constant.TYPE_GET_BOOKS, false);
		sendAppBroadcast(intent);
	}

	/**
	 * The profile is put in the Intent without a null check.
	 */
	private void sendUserData(Login data) {
		Intent intent = new Intent("com.drabelor.ebook.GET_USER_PROFILE");
		intent.putExtra("bundle_object", data);
		ServiceHelper.isPending.put(Constant.TYPE_GET_USER_PROFILE, false);
		sendAppBroadcast(intent);
	}

	/**
	 * Applies the same NOT_RESPONSE placeholder as sendBook when no BookDetail arrived.
	 */
	private void sendBookDetail(BookDetail data, String action) {
		Intent intent = new Intent(action);
		if (data == null) {
			data = new BookDetail();
			data.code = ErrorCode.NOT_RESPONSE;
		}
		intent.putExtra("bundle_object", data);
		ServiceHelper.isPending.put(Constant.TYPE_GET_BOOK_DETAIL, false);
		sendAppBroadcast(intent);
	}

	/**
	 * Does not replace a null result, so a missing response reaches receivers as a null extra.
	 */
	private void sendComment(Comments data, String action) {
		Intent intent = new Intent(action);
		intent.putExtra("bundle_object", data);
		ServiceHelper.isPending.put(Constant.TYPE_POST_BOOK_COMMENT, false);
		sendAppBroadcast(intent);
	}

	/**
	 * A null Messages result is passed on unchanged, as in sendComment.
	 */
	private void sendMessages(Messages data, String action) {
		Intent intent = new Intent(action);
		intent.putExtra("bundle_object", data);
		ServiceHelper.isPending.put(Constant.TYPE_GET_MESSAGE, false);
		sendAppBroadcast(intent);
	}
	
	/**
	 * Sets no pending flag, unlike the senders above.
	 */
	private void sendLoginData(Login data, String action) {
		Intent intent = new Intent(action);
		intent.putExtra("bundle_object", data);
		sendAppBroadcast(intent);
	}

	/**
	 * Only the action string tells receivers which request the General code answers.
	 */
	private void sendGeneralCode(General data, String action) {
		Intent intent = new Intent(action);
		intent.putExtra("bundle_object", data);
		sendAppBroadcast(intent);
	}

	/**
	 * setPackage restricts the implicit broadcast to components in this app's own package.
	 */
	private void sendAppBroadcast(Intent intent) {
		ZinBookApplication app = ZinBookApplication.getInstance();
		intent.setPackage(app.getPackageName());
		app.sendBroadcast(intent);
	}
}
