/*
 * Shared constants: string keys, integer type codes, broadcast action names, server links, intent
 * extra keys and a few mutable runtime values.
 */
package com.drabelor.ebook.constants;

public class Constant {
	/**
	 * VND holds a single symbol character, while USD holds the three-letter code text.
	 */
	public static final String VND = "đ";
	public static final String USD = "USD";
	/**
	 * Several of these key strings differ from their constant names. For example, CATEGORY_NAME
	 * holds category_id and PASSWORD holds pwd, so use the constant rather than retyping the text.
	 */
	public static final String AUTHOR = "author";
	public static final String DESCRIPTION = "description";
	public static final String PUBLISHER = "publisher";
	public static final String COVER_URL = "cover_url";
	public static final String GROUP_ON_URL = "groupon_url";
	public static final String TITLE = "title";
	public static final String ACC_BALANCE = "acc_balance";
	public static final String BALANCE = "balancce";
	public static final String CURRENCY = "currency";
	public static final String EMAIL = "email";
	public static final String SEX = "sex";
	public static final String GENDER = "gender";
	public static final String BIRTHDAY = "birthday";
	public static final String LAST_NAME = "last_name";
	public static final String FIRST_NAME = "first_name";
	public static final String FULL_NAME = "full_name";
	public static final String PASSWORD = "pwd";
	public static final String OLD_PASS = "old_pwd";
	public static final String NEW_PASS = "new_pwd";
	public static final String TYPE_REQUEST = "type_request";
	public static final String RATE = "rate";
	public static final String PAGE_NO = "page";
	public static final String PAGE_SIZE = "page_size";
	public static final String MODE = "mode";
	public static final String QUERY = "query";
	public static final String CATEGORY_NAME = "category_id";
	public static final String SUB_CATEGORY = "sub_cates";
	public static final String DEVICE_ID = "device_id";
	public static final String DEVICE_NAME = "device_name";
	public static final String BOOK_ID = "book_id";
	public static final String TOKEN = "token";
	public static final String CALLBACK = "callback";
	public static final String TIME = "time";
	public static final String FILE_API = "file_api";
	public static final String FILE_TYPE = "file_type";
	public static final String FILE_PAGE = "file_page";
	public static final String LANGUAGE_CODE = "lang_iso_code";
	public static final String LANGUAGE_CURRENT = "curr_iso_code";
	/**
	 * Neither field is final, so any code can reassign them at runtime and every later reader sees
	 * the new value. They start as vn and vnd.
	 */
	public static String LANGUAGE_ISO = "vn";
	public static String CURRENCY_ISO = "vnd";

	/**
	 * Type codes are not unique across groups. For example, 4 is both TYPE_LOGIN_FACEBOOK and
	 * TYPE_LIBRARY_BOOK, so a code's meaning depends on which group the receiver expects.
	 */
	public static final int TYPE_READ_MESSAGE = 25;
	public static final int TYPE_DELETE_MESSAGE = 26;
	public static final int TYPE_CHECK_NEW_MESSAGE = 27;
	public static final int TYPE_LOGIN_FACEBOOK = 4;
	public static final String FACEBOOK_ID = "fb_id";
	public static final int TYPE_REGISTER_FACEBOOK = 6;

	public static final int TYPE_LOGIN_TWITTER = 5;
	public static final String TWITTER_ID = "tw_id";
	public static final int TYPE_REGISTER_TWITTER = 7;

	/**
	 * The links below share this host but are written as full strings rather than built from
	 * SERVER, so changing SERVER alone does not move them.
	 */
	public static final String SERVER = "http://bookstore.example/";
	public static final String APP_ID = "YOUR_APP_ID";
	public static final String DEVELOPER_ID = "YOUR_DEVELOPER_ID";
	/**
	 * Pager and list type codes numbered 1 to 8. Their values overlap codes in other groups here,
	 * such as 3 for TYPE_CHANGE_PASS and 8 for TYPE_GET_BOOKS.
	 */
	public static final int TYPE_PAGER_TOP = 2;
	public static final int TYPE_PAGER_LIBRARY = 1;
	public static final int TYPE_PAGE_INBOX = 3;
	public static final int TYPE_LIBRARY_BOOK = 4;
	public static final int TYPE_SEARCH_BOOK = 5;
	public static final int TYPE_NEWEST_BOOK = 6;
	public static final int TYPE_BEST_BUY_BOOK = 7;
	public static final int TYPE_TOP_FREE_BOOK = 8;
	/**
	 * Uppercase id strings whose values do not always match the names. For example, VINA_CARD_ID
	 * holds VNP and VTC_CARD_ID holds VCOIN.
	 */
	public static final String MOBI_CARD_ID = "VMS";
	public static final String VIETTEL_CARD_ID = "VIETTEL";
	public static final String VINA_CARD_ID = "VNP";
	public static final String VTC_CARD_ID = "VCOIN";
	public static final String GATE_CARD_ID = "GATE";
	/**
	 * Each link ending in amount= is complete only once the amount is appended, for example
	 * LINK_PAYPAL + "50000". LINK_GROUP_ON ends in id_product= and needs a product id appended the
	 * same way.
	 */
	public static final String LINK_PAYPAL = "http://bookstore.example/recharge?gateway=paypal&amount=";
	public static final String LINK_VISA = "http://bookstore.example/recharge?gateway=onepay_international&amount=";
	public static final String LINK_BAO_KIM = "http://bookstore.example/recharge?gateway=baokim&amount=";
	public static final String LINK_NGAN_LUONG = "http://bookstore.example/recharge?gateway=nganluong&amount=";
	public static final String LINK_GROUP_ON = "http://bookstore.example/index.php?controller=product&id_product=";
	public static final String LINK_ATM = "http://bookstore.example/recharge?gateway=onepay_atm&amount=";
	/**
	 * These two links are already complete and need nothing appended.
	 */
	public static final String LINK_FORGOT_PASSWORD = "http://bookstore.example/index.php?controller=password";
	public static final String LINK_TERM_OF_USE = "http://bookstore.example/index.php?controller=redirect&dest=term_of_use";
	/**
	 * PIN_CODE holds pin_number and SERIA_CODE holds card_serial, so these keys also differ from
	 * their names.
	 */
	public static final String PRICE = "price";
	public static final String PIN_CODE = "pin_number";
	public static final String SERIA_CODE = "card_serial";
	public static final String CARD_TYPE_ID = "card_type_id";
	public static final String RETURN_CODE = "return_code";
	/**
	 * The two request codes, 109 and 110, are distinct so results returned with them can be told
	 * apart.
	 */
	public static final int REQUEST_CODE_BROWER = 109;
	public static final int REQUEST_CODE_OPEN_PHONE_PAY = 110;
	public static final String SHARE_ZINBOOK = "Bookshelf";
	/**
	 * The account type string and the PARAM_ key names used alongside it.
	 */
	public static final String ACCOUNT_TYPE = "com.drabelor.ebook.account";
	public static final String PARAM_CONFIRMCREDENTIALS = "confirmCredentials";
	public static final String PARAM_PASSWORD = "password";
	public static final String PARAM_USERNAME = "username";
	public static final String PARAM_AUTHTOKEN_TYPE = "authtokenType";

	public static final String NUMBER_MESSAGE = "numbermessage";
	/**
	 * ACTIVITY_ values 0 and 1 also appear as codes in other groups in this class.
	 */
	public static final int ACTIVITY_OVERVIEW_BOOK = 0;
	public static final int ACTIVITY_INBOX = 1;
	public static final String MSG_ID = "msg_id";
	public static final String MESSAGE = "message";
	public static final String COMMENT_TITLE = "comment_subject";
	public static final String COMMENT_CONTENT = "comment_content";



	/**
	 * CATEGORY_ID holds cate_id, while CATEGORY_NAME above holds category_id, so the two keys are
	 * not interchangeable.
	 */
	public static final String IS_ZINBOOK_LOGIN = "iszinbooklogin";
	public static final String CATEGORY_ID = "cate_id";

	/**
	 * Request type codes. TYPE_LOGIN, TYPE_REGISTER and TYPE_CHANGE_PASS (1 to 3) share values
	 * with TYPE_BOOKS, TYPE_RECENT_BOOK and TYPE_RECOMMENT_BOOK below.
	 */
	public static final int TYPE_CHANGE_PASS = 3;
	public static final int TYPE_LOGIN = 1;
	public static final int TYPE_REGISTER = 2;
	public static final int TYPE_UPDATE_PROFILE = 20;
	public static final int TYPE_GET_LIBRARY = 10;
	public static final int TYPE_GET_RELATE_BOOK = 11;
	public static final int TYPE_GET_RECENT_BOOK = 12;
	/**
	 * TYPE_GET_BOOKS is 8, the same value as TYPE_TOP_FREE_BOOK above.
	 */
	public static final int TYPE_GET_BOOKS = 8;
	public static final int TYPE_BOOKS = 1;
	public static final int TYPE_GET_BOOK_IN_CATEGORY = 9;
	public static final int TYPE_GET_SEARCH_BOOK = 13;
	public static final int TYPE_GET_BOOK_DETAIL = 14;
	public static final int TYPE_GET_CATEGORY = 15;
	public static final int TYPE_GET_CATEGORY_DETAIL = 16;
	public static final int TYPE_GET_BOOK_COMMENT = 17;
	public static final int TYPE_POST_BOOK_COMMENT = 18;
	public static final int TYPE_GET_USER_PROFILE = 19;
	public static final int TYPE_RECENT_BOOK = 2;
	public static final int TYPE_RECOMMENT_BOOK = 3;
	/**
	 * Mode strings, each written exactly as its value, such as best_buy and group_buy.
	 */
	public static final String BOOK_MODE_BEST_BUY = "best_buy";
	public static final String BOOK_MODE_FREE = "free";
	public static final String BOOK_MODE_RECOMMEND = "recommended";
	public static final String BOOK_MODE_NEWEST = "newest";
	public static final String BOOK_MODE_GROUP_BUY = "group_buy";

	
	/**
	 * Keys for bundle and intent extras. Senders and receivers must use the same constant for a
	 * value to be found.
	 */
	public static final String BUNDLE_CATEGORY_NAME = "categoryName";
	public static final String BUNDLE_CATEGORY_ID = "categoryId";
	public static final String BUNDLE_BOOK = "book";
	public static final String EXTRA_BUNDLE = "bundle";
	public static final String EXTRA_OBJECT = "bundle_object";
	public static final String EXTRA_PARCEL = "parcel_data";

	public static final String KEY_METHOD_TYPE = "KEY_METHOD_TYPE";
	public static final String KEY_METHOD_NAME = "KEY_METHOD_NAME";
	/**
	 * Broadcast action strings, all prefixed with the package name. The request type codes 21 to
	 * 24 are interleaved among them.
	 */
	public static final String FILTER_POST_BOOK_COMMENT = "com.drabelor.ebook.POST_BOOK_COMMENT";
	public static final String FILTER_UPDATE_PROFILR = "com.drabelor.ebook.UPDATE_PROFILE";
	public static final String FILTER_RECHARGE_ACCOUNT = "com.drabelor.ebook.RECHARGE_ACCOUNT";
	public static final int TYPE_RECHARGE_ACCOUNT = 21;
	public static final String FILTER_BUY_BOOK = "com.drabelor.ebook.BUY_BOOK";
	public static final int TYPE_BUY_BOOK = 22;
	public static final String FILTER_GET_RECENT_BOOK = "com.drabelor.ebook.GET_RECENT_BOOK";
	public static final String FILTER_GET_LIBRARY = "com.drabelor.ebook.GET_LIBRARY";
	public static final String FILTER_GET_USER_PROFILE = "com.drabelor.ebook.GET_USER_PROFILE";
	public static final String FILTER_SEARCH_BOOK = "com.drabelor.ebook.SEARCH_BOOK";
	public static final String FILTER_GET_BOOK_FREE = "com.drabelor.ebook.GET_BOOK_FREE";
	public static final String FILTER_GET_BOOK_NEWEST = "com.drabelor.ebook.GET_BOOK_NEWEST";
	public static final String FILTER_GET_BOOK_BEST_BUY = "com.drabelor.ebook.GET_BOOK_BEST_BUY";
	public static final String FILTER_GET_BOOK_RECOMMEND = "com.drabelor.ebook.GET_BOOK_RECOMMEND";
	public static final String FILTER_GET_BOOK_GROUP_BUY = "com.drabelor.ebook.GET_BOOK_GROUP_BUY";
	public static final String FILTER_GET_BOOK_DETAIL = "com.drabelor.ebook.GET_BOOK_DETAIL";
	public static final String FILTER_GET_BOOK_COMMENT = "com.drabelor.ebook.GET_BOOK_COMMENT";
	public static final String FILTER_GET_MESSAGES = "com.drabelor.ebook.GET_MESSAGES";
	public static final String FILTER_CHECK_NEW_MESSAGE = "com.drabelor.ebook.CHECK_NEW_MESSAGE";
	public static final String FILTER_GET_BOOK_RELATE = "com.drabelor.ebook.GET_BOOK_RELATE";
	public static final String FILTER_GET_CATEGORY = "com.drabelor.ebook.GET_CATEGORY";

	public static final String FILTER_LOGIN_TWITTER = "com.drabelor.ebook.LOGIN_TWITTER";
	public static final int TYPE_UPDATE_READ_BOOK = 23;
	public static final String FILTER_GET_CATEGORY_DETAIL = "com.drabelor.ebook.GET_CATEGORY_DETAIL";
	public static final String FILTER_CHANGE_PASSWORD = "com.drabelor.ebook.CHANGE_PASSWORD";
	public static final int TYPE_GET_MESSAGE = 24;
	public static final String FILTER_UPDATE_DATA = "com.drabelor.ebook.UPDATE_DATA";
	public static final String FILTER_GET_BOOK_IN_CATEGORY = "com.drabelor.ebook.GET_BOOK_IN_CATEGORY";
	public static final String FILTER_READ_MESSAGE = "com.drabelor.ebook.READ_MESSAGE";
	/**
	 * BookBiz.openBook broadcasts this action, with the book under KEY_BOOK, after a full book
	 * opens successfully.
	 */
	public static final String FILTER_READ_BOOK = "com.drabelor.ebook.FILTER_READ_BOOK";
	public static final String FILTER_OPEN_BOOK_FAILED = "com.drabelor.ebook.FILTER_OPEN_BOOK_FAILED";
	public static final String FILTER_UPDATE_PAGER = "com.drabelor.ebook.UPDATE_PAGER";
	public static final String FILTER_GET_GIFT_BOOK = "com.drabelor.ebook.GET_GIFT_BOOK";
	public static final String FILTER_CHANGE_READ_MESSAGE = "com.drabelor.ebook.CHANGE_READ_MESSAGE";
	public static final String FILTER_CONNECT_TO_SERVER = "com.drabelor.ebook.CONNECT_SERVER";
	public static final String FILTER_INVALID_TOKEN = "com.drabelor.ebook.INVALID_TOKEN";
	public static final String FILTER_VIEW_MODE_CHANGE = "com.drabelor.ebook.VIEW_MODE_CHANGE";

	public static final String KEY_BOOK = "KEY_BOOK";

	/**
	 * Not final and starting at 0, so any code that reads these before they are assigned gets 0.
	 */
	public static int SCREEN_WIDTH = 0;
	public static int SCREEN_HEIGHT = 0;
	/**
	 * TYPE_CHECK_DEVICE is 9, the same value as TYPE_GET_BOOK_IN_CATEGORY.
	 */
	public static final int TYPE_CHECK_DEVICE = 9;

}
