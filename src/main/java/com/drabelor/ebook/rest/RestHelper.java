/*
 * Wraps each server endpoint in a static method that sends the given name/value pairs through
 * RestCaller.excute, logs the raw reply, and parses it with JsonUtils into a model object. When
 * RestCaller returns null, the method builds an empty model and sets its code to an error value
 * instead of returning null. Several lookups (categories, book lists, category and book details,
 * library) also persist the raw reply through writeFile, but only when it parsed with code 0.
 * getLibrary additionally feeds LibraryBiz and falls back to it when the server gives no reply.
 * All endpoint URLs are fixed at class load from one base address.
 */
package com.drabelor.ebook.rest;

import android.content.Context;
import android.content.SharedPreferences;

import com.drabelor.ebook.constants.Constant;
import com.drabelor.ebook.constants.ErrorCode;
import com.drabelor.ebook.json.model.BookDetail;
import com.drabelor.ebook.json.model.Books;
import com.drabelor.ebook.json.model.Categories;
import com.drabelor.ebook.json.model.CategoryDetail;
import com.drabelor.ebook.json.model.ChangePass;
import com.drabelor.ebook.json.model.Comments;
import com.drabelor.ebook.json.model.General;
import com.drabelor.ebook.json.model.Login;
import com.drabelor.ebook.json.model.Messages;
import com.drabelor.ebook.library.LibraryBiz;
import com.drabelor.ebook.sync.process.ParcelableNameValuePair;
import com.drabelor.ebook.utils.FileUtils;
import com.drabelor.ebook.utils.JsonUtils;
import com.drabelor.ebook.utils.LogUtils;
import com.drabelor.ebook.utils.ZinBookApplication;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class RestHelper {
	private static final String TAG = LogUtils.makeLogTag(RestHelper.class);
	/**
	 * Read once when the class initialises, from the "drabelor.server" system property or the
	 * default. Every URL constant below is concatenated from it, so setting the property after the
	 * class has loaded changes nothing.
	 */
	private static final String SERVER = System.getProperty("drabelor.server", "http://books-api.example/apis_v2/");
	private static final String CATEGORY = SERVER + "get_cates";
	private static final String REGISTER = SERVER + "reg";
	private static final String LOGIN = SERVER + "login";
	private static final String GET_BOOK = SERVER + "get_books";
	private static final String GET_BOOK_IN_CATEGORY = SERVER + "/get_books_in_cate";
	private static final String GET_RECENT_BOOK = SERVER + "get_recent_books";
	private static final String SEARCH_BOOK = SERVER + "search_books";
	private static final String GET_RELATE_BOOK = SERVER + "get_related_books";
	private static final String LOGIN_FACEBOOK = SERVER + "login_by_fb";
	private static final String LOGIN_TWITTER = SERVER + "login_by_tw";
	private static final String CHANGE_PASS = SERVER + "chg_pwd";
	private static final String CATEGORY_DETAIL = SERVER + "get_cate_details";
	private static final String CHECK_NEW_MESSAGE = SERVER + "check_new_message";
	private static final String GET_USER_PROFILE = SERVER + "get_user_profile";
	private static final String UPDATE_USER_PROFILE = SERVER + "/update_user_profile";
	private static final String BUY_BOOK = SERVER + "buy_book";
	private static final String RECHARGE_ACCOUNT = SERVER + "recharge_acc";
	private static final String GET_BOOK_DETAIL = SERVER + "get_book_details";
	private static final String GET_COMMENT = SERVER + "get_book_comments";
	private static final String POST_COMMENT = SERVER + "write_book_comment";
	private static final String SERVER_IP = "http://books-api.example/";
	/**
	 * Built from SERVER_IP rather than SERVER, so the system property does not affect share links.
	 */
	public static final String SHARE_BOOK_LINK = SERVER_IP + "/index.php?controller=product&id_product=";
	public static final String GET_MESSAGES = SERVER + "get_messages";
	/**
	 * These five constants are bare method names with no SERVER prefix. getLibrary prefixes
	 * GET_LIBRARY itself, and callServer prefixes whatever name it is handed.
	 */
	public static final String READ_MESSAGE = "read_message";
	public static final String DELETE_MESSAGE = "delete_message";
	public static final String CHECK_DEVICE = "check_device";
	public static final String UPDATE_READ_BOOK = "update_read_book_time";
	public static final String GET_LIBRARY = "get_library";
	/**
	 * Both download bases end in "?", so getDownloadLink appends its query pairs directly.
	 */
	private static final String DOWNLOAD_BOOK = SERVER + "get_full?";
	private static final String DOWNLOAD_SAMPLE_BOOK = SERVER + "get_sample?";

	private static RestHelper mInstance;

	/**
	 * Creates the instance lazily under the class lock. Every request method is static, so the
	 * instance holds no state the methods rely on.
	 */
	public static RestHelper getInstance() {
		if (mInstance == null) {
			synchronized (RestHelper.class) {
				if (mInstance == null) {
					mInstance = new RestHelper();
				}
			}
		}
		return mInstance;
	}

	private RestHelper() {
	}

	/**
	 * The type picks the login endpoint and is passed on to RestCaller. A type matching none of
	 * the three constants sends no request, leaves response null, and returns a Login with code
	 * -1.
	 */
	public static Login login(ArrayList<ParcelableNameValuePair> params, int type) {
		String response = null;
		if (type == Constant.TYPE_LOGIN) {
			response = RestCaller.excute(LOGIN, params, Constant.TYPE_LOGIN);
		} else if (type == Constant.TYPE_LOGIN_FACEBOOK) {
			response = RestCaller.excute(LOGIN_FACEBOOK, params, Constant.TYPE_LOGIN_FACEBOOK);
		} else if (type == Constant.TYPE_LOGIN_TWITTER) {
			response = RestCaller.excute(LOGIN_TWITTER, params, Constant.TYPE_LOGIN_TWITTER);
		}
		Login login = null;
		if (response != null) {
			LogUtils.LOGI(TAG, response);
			// The parsed object is returned as JsonUtils produces it, and no code check is done
			// here.
			login = JsonUtils.fromJson(response, Login.class);
		} else {
			login = new Login();
			login.code = -1;
		}
		return login;
	}

	/**
	 * Same shape as login, with a single endpoint and code -1 when there is no reply.
	 */
	public static Login register(ArrayList<ParcelableNameValuePair> params) {
		String response = RestCaller.excute(REGISTER, params, Constant.TYPE_REGISTER);
		Login login = null;
		if (response != null) {
			LogUtils.LOGI(TAG, response);
			login = JsonUtils.fromJson(response, Login.class);
		} else {
			login = new Login();
			login.code = -1;
		}
		return login;
	}

	/**
	 * Categories are cached to a file only on success. A missing reply is reported as
	 * ErrorCode.NOT_RESPONSE rather than -1.
	 */
	public static Categories getCategory(ArrayList<ParcelableNameValuePair> params) {
		String response = RestCaller.excute(CATEGORY, params, Constant.TYPE_GET_CATEGORY);
		Categories categories = null;
		if (response != null) {
			LogUtils.LOGI(TAG, response);
			categories = JsonUtils.fromJson(response, Categories.class);
			// Store categories in file
			if (categories != null && categories.code == 0) {
				writeFile(Constant.TYPE_GET_CATEGORY, params, response);
			}
		} else {
			categories = new Categories();
			categories.code = ErrorCode.NOT_RESPONSE;
		}
		return categories;
	}

	/**
	 * params must contain at least three pairs. The log line reads the third pair's value, so a
	 * shorter list throws after the request has already been sent.
	 */
	public static Books getBooks(ArrayList<ParcelableNameValuePair> params) {
		String response = RestCaller.excute(GET_BOOK, params, Constant.TYPE_GET_BOOKS);
		Books books = null;
		if (response != null) {
			LogUtils.LOGI(TAG, params.get(2).getValue() + ":  " + response);
			books = JsonUtils.fromJson(response, Books.class);
			if (books != null && books.code == 0) {
				writeFile(Constant.TYPE_GET_BOOKS, params, response);
			}
		} else {
			books = new Books();
			books.code = ErrorCode.NOT_RESPONSE;
		}
		return books;
	}

	/**
	 * Identical to getBooks apart from the endpoint and type code, which also feed the cache file
	 * name.
	 */
	public static Books getBooksInCategory(ArrayList<ParcelableNameValuePair> params) {
		String response = RestCaller.excute(GET_BOOK_IN_CATEGORY, params, Constant.TYPE_GET_BOOK_IN_CATEGORY);
		Books books = null;
		if (response != null) {
			LogUtils.LOGI(TAG, params.get(2).getValue() + ":  " + response);
			books = JsonUtils.fromJson(response, Books.class);
			if (books != null && books.code == 0) {
				writeFile(Constant.TYPE_GET_BOOK_IN_CATEGORY, params, response);
			}
		} else {
			books = new Books();
			books.code = ErrorCode.NOT_RESPONSE;
		}
		return books;
	}

	/**
	 * Recent books are parsed and returned but never written to a file.
	 */
	public static Books getRecentBook(ArrayList<ParcelableNameValuePair> params) {
		String response = RestCaller.excute(GET_RECENT_BOOK, params, Constant.TYPE_GET_RECENT_BOOK);
		Books books = null;
		if (response != null) {
			LogUtils.LOGI(TAG, params.get(2).getValue() + ":  " + response);
			books = JsonUtils.fromJson(response, Books.class);
		} else {
			books = new Books();
			books.code = ErrorCode.NOT_RESPONSE;
		}
		return books;
	}

	/**
	 * Passes type code 5 directly instead of a Constant field. The result is not cached, and it
	 * needs at least three params for the log line.
	 */
	public static Books searchBook(ArrayList<ParcelableNameValuePair> params) {
		String response = RestCaller.excute(SEARCH_BOOK, params, 5);
		Books books = null;
		if (response != null) {
			LogUtils.LOGI(TAG, params.get(2).getValue() + ":  " + response);
			books = JsonUtils.fromJson(response, Books.class);
		} else {
			books = new Books();
			books.code = ErrorCode.NOT_RESPONSE;
		}
		return books;
	}

	/**
	 * Related books are cached under TYPE_GET_RELATE_BOOK, so the file name depends on the request
	 * params.
	 */
	public static Books getRelateBook(ArrayList<ParcelableNameValuePair> params) {
		String response = RestCaller.excute(GET_RELATE_BOOK, params, Constant.TYPE_GET_RELATE_BOOK);
		Books books = null;
		if (response != null) {
			LogUtils.LOGI(TAG, params.get(2).getValue() + ":  " + response);
			books = JsonUtils.fromJson(response, Books.class);
			if (books != null && books.code == 0) {
				writeFile(Constant.TYPE_GET_RELATE_BOOK, params, response);
			}
		} else {
			books = new Books();
			books.code = ErrorCode.NOT_RESPONSE;
		}
		return books;
	}

	/**
	 * The profile reply is parsed into the same Login model used for sign-in.
	 */
	public static Login getUserProfile(ArrayList<ParcelableNameValuePair> params) {
		String response = RestCaller.excute(GET_USER_PROFILE, params, Constant.TYPE_GET_USER_PROFILE);
		Login user = null;
		if (response != null) {
			LogUtils.LOGI(TAG, response);
			user = JsonUtils.fromJson(response, Login.class);
		} else {
			user = new Login();
			user.code = ErrorCode.NOT_RESPONSE;
		}
		return user;
	}
	/**
	 * Parses into Login like getUserProfile. The returned object carries the server's view after
	 * the update.
	 */
	public static Login updateUserProfile(ArrayList<ParcelableNameValuePair> params) {
		String response = RestCaller.excute(UPDATE_USER_PROFILE, params, Constant.TYPE_UPDATE_PROFILE);
		Login user = null;
		if (response != null) {
			LogUtils.LOGI(TAG, response);
			user = JsonUtils.fromJson(response, Login.class);
		} else {
			user = new Login();
			user.code = ErrorCode.NOT_RESPONSE;
		}
		return user;
	}

	/**
	 * Uses type code 22 and reports a missing reply as -2, not NOT_RESPONSE. Callers checking for
	 * failure must handle both values.
	 */
	public static General buyBook(ArrayList<ParcelableNameValuePair> params) {
		String response = RestCaller.excute(BUY_BOOK, params, 22);
		General general = null;
		if (response != null) {
			LogUtils.LOGI(TAG, response);
			general = (General) JsonUtils.fromJson(response, General.class);
		} else {
			general = new General();
			general.code = -2;
		}
		return general;
	}

	/**
	 * A successful category detail is cached under TYPE_GET_CATEGORY_DETAIL, keyed by the params
	 * through FileUtils.getFileName.
	 */
	public static CategoryDetail getCategoryDetail(ArrayList<ParcelableNameValuePair> params) {
		String response = RestCaller.excute(CATEGORY_DETAIL, params, Constant.TYPE_GET_CATEGORY_DETAIL);
		CategoryDetail categoryDetail = null;
		if (response != null) {
			LogUtils.LOGI(TAG, response);
			categoryDetail = JsonUtils.fromJson(response, CategoryDetail.class);
			if (categoryDetail != null && categoryDetail.code == 0) {
				writeFile(Constant.TYPE_GET_CATEGORY_DETAIL, params, response);
			}
		} else {
			categoryDetail = new CategoryDetail();
			categoryDetail.code = ErrorCode.NOT_RESPONSE;
		}
		return categoryDetail;
	}

	/**
	 * Sends null as params, so RestCaller receives no pairs. The reply is read into the Login
	 * model.
	 */
	public static Login checkNewMessage() {
		String response = RestCaller.excute(CHECK_NEW_MESSAGE, null, Constant.TYPE_CHECK_NEW_MESSAGE);
		Login userProfile = null;
		if (response != null) {
			LogUtils.LOGI(TAG, response);
			userProfile = JsonUtils.fromJson(response, Login.class);
		} else {
			userProfile = new Login();
			userProfile.code = ErrorCode.NOT_RESPONSE;
		}
		return userProfile;
	}

	/**
	 * The log prefix marks book detail replies. A successful detail is cached like the other
	 * lookups.
	 */
	public static BookDetail getBookDetail(ArrayList<ParcelableNameValuePair> params) {
		String response = RestCaller.excute(GET_BOOK_DETAIL, params, Constant.TYPE_GET_BOOK_DETAIL);
		BookDetail bookDetail = null;
		if (response != null) {
			LogUtils.LOGI(TAG, "book detail: " + response);
			bookDetail = JsonUtils.fromJson(response, BookDetail.class);
			if (bookDetail != null && bookDetail.code == 0) {
				writeFile(Constant.TYPE_GET_BOOK_DETAIL, params, response);
			}
		} else {
			bookDetail = new BookDetail();
			bookDetail.code = ErrorCode.NOT_RESPONSE;
		}
		return bookDetail;
	}

	/**
	 * The reply to a posted comment is parsed as Comments, so it can carry the comment list
	 * returned by the server.
	 */
	public static Comments postComment(ArrayList<ParcelableNameValuePair> params) {
		String response = RestCaller.excute(POST_COMMENT, params, Constant.TYPE_POST_BOOK_COMMENT);
		Comments comments = null;
		if (response != null) {
			LogUtils.LOGI(TAG, "postComment: " + response);
			comments = JsonUtils.fromJson(response, Comments.class);
		} else {
			comments = new Comments();
			comments.code = ErrorCode.NOT_RESPONSE;
		}
		return comments;
	}

	/**
	 * Messages are fetched fresh each time and are not cached.
	 */
	public static Messages getMessages(ArrayList<ParcelableNameValuePair> params) {
		String response = RestCaller.excute(GET_MESSAGES, params, Constant.TYPE_GET_MESSAGE);
		Messages messages = null;
		if (response != null) {
			LogUtils.LOGI(TAG, "getMessages: " + response);
			messages = JsonUtils.fromJson(response, Messages.class);
		} else {
			messages = new Messages();
			messages.code = ErrorCode.NOT_RESPONSE;
		}
		return messages;
	}

	/**
	 * The log reuses the "postComment" prefix. When there is no reply, the null response is also
	 * logged at error level.
	 */
	public static Comments getComment(ArrayList<ParcelableNameValuePair> params) {
		String response = RestCaller.excute(GET_COMMENT, params, Constant.TYPE_GET_BOOK_COMMENT);
		Comments comments = null;
		if (response != null) {
			LogUtils.LOGI(TAG, "postComment: " + response);
			comments = JsonUtils.fromJson(response, Comments.class);
		} else {
			comments = new Comments();
			comments.code = ErrorCode.NOT_RESPONSE;
			LogUtils.LOGE(TAG, response);
		}
		return comments;
	}

	/**
	 * The only request here whose reply is not logged before parsing.
	 */
	public static ChangePass changePassword(ArrayList<ParcelableNameValuePair> params) {
		String response = RestCaller.excute(CHANGE_PASS, params, Constant.TYPE_CHANGE_PASS);
		ChangePass changePass = null;
		if (response != null) {
			changePass = JsonUtils.fromJson(response, ChangePass.class);
		} else {
			changePass = new ChangePass();
			changePass.code = ErrorCode.NOT_RESPONSE;
		}
		return changePass;
	}

	/**
	 * Uses type code 21 and, like buyBook, reports a missing reply as -2.
	 */
	public static General rechargeAccount(ArrayList<ParcelableNameValuePair> params) {
		String response = RestCaller.excute(RECHARGE_ACCOUNT, params, 21);
		General general = null;
		if (response != null) {
			general = (General) JsonUtils.fromJson(response, General.class);
		} else {
			general = new General();
			general.code = -2;
		}
		return general;
	}

	/**
	 * The file name comes from the request type plus params, so each distinct query gets its own
	 * stored reply. A FileNotFoundException is printed and swallowed, so the caller still gets its
	 * parsed model.
	 */
	private static void writeFile(int type, ArrayList<ParcelableNameValuePair> params, String data) {
		try {
			String fileName = FileUtils.getFileName(type, params);
			LogUtils.LOGI(TAG, fileName);
			FileUtils.createFile(fileName, data);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the URL locally without any request. The token is read from the "Drabelor"
	 * preferences under "token" and is empty when absent. Example: bookId "42" with isSample true
	 * gives SERVER + "get_sample?token=" + token + "&book_id=42". ZinBookApplication.getInstance()
	 * must already be set.
	 */
	public static String getDownloadLink(String bookId, boolean isSample) {
		String link;
		SharedPreferences shared = ZinBookApplication.getInstance().getSharedPreferences("Drabelor",
				Context.MODE_PRIVATE);
		String token = shared.getString("token", "");
		if (isSample) {
			link = DOWNLOAD_SAMPLE_BOOK + "token=" + token + "&book_id=" + bookId;
		} else {
			link = DOWNLOAD_BOOK + "token=" + token + "&book_id=" + bookId;
		}
		return link;
	}

	public static Books getLibrary(ArrayList<ParcelableNameValuePair> params) {
		// The URL is SERVER + "get_library", since GET_LIBRARY holds only the method name.
		String response = RestCaller.excute(SERVER + GET_LIBRARY, params, Constant.TYPE_GET_LIBRARY);
		Books books = null;
		if (response != null) {
			LogUtils.LOGI(TAG, params.get(2).getValue() + ":  " + response);
			books = JsonUtils.fromJson(response, Books.class);
			if (books != null && books.code == 0) {
				// Written with literal type 8 rather than TYPE_GET_LIBRARY, so the cache file name
				// follows whatever FileUtils.getFileName maps 8 to.
				writeFile(8, params, response);
				// On success the returned books are also handed to LibraryBiz. The offline branch
				// below reads them back from there.
				LibraryBiz.getInstance().addBooks(books.books);
			}
		} else {
			// No response: fall back to the locally stored library
			LogUtils.LOGI(TAG, "Load from library");
			books = new Books();
			// Code 0 is set deliberately, so the offline result looks like a successful reply.
			// Callers cannot tell it apart from server data by its code.
			books.code = 0;
			// Loads from LibraryBiz.getBooks with arguments 0 and 50 instead of the server list.
			books.books = LibraryBiz.getInstance().getBooks(0, 50);
		}
		return books;

	}

	/**
	 * Sends SERVER + method with the given type code and returns the raw reply string unparsed, or
	 * null when RestCaller yields none.
	 */
	public static String callServer(String method, int methodCode, ArrayList<ParcelableNameValuePair> params) {
		return RestCaller.excute(SERVER + method, params, methodCode);
	}
}
