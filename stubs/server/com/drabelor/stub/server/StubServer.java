/*
 * Stand-in for the app's remote bookstore API (apis_v2): a local HTTP server on 127.0.0.1 that
 * answers the app's form POSTs with the JSON its models read. It keeps accounts (e-mail, Facebook,
 * Twitter), sign-in tokens, the bound device, balances, phone cards, libraries, reading history,
 * messages and comments in memory, pages the catalogue of catalog.json, and serves EPUB downloads
 * and cover images built from each book's data.
 */
package com.drabelor.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
	private static final Pattern API = Pattern.compile("^/apis_v2/+([a-z_]+)/?$");
	private static final Pattern COVER = Pattern.compile("^/covers/(\\w+)\\.png$");
	private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
	private static final Pattern BIRTHDAY = Pattern.compile("^\\d{4}-\\d{1,2}-\\d{1,2}$");
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	static class Account {
		int id;
		String email, pwd, first = "", last = "", birthday = "", device, deviceName, token;
		int gender;
		double balance;
		List<String> library = new ArrayList<String>();
		List<String> recent = new ArrayList<String>();
		List<Msg> messages = new ArrayList<Msg>();
	}

	static class Msg {
		String id, title, content, time;
		boolean read;
		List<String> books;
	}

	static class Card {
		String type, pin, serial;
		long amount;
		boolean used;
	}

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Catalog catalog;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Account> byEmail = new HashMap<String, Account>();
	private final Map<String, Account> byToken = new HashMap<String, Account>();
	private final Map<String, Account> byFacebook = new HashMap<String, Account>();
	private final Map<String, Account> byTwitter = new HashMap<String, Account>();
	private final List<Card> cards = new ArrayList<Card>();
	private int lastAccountId, lastMessageId;

	private StubServer(int port) throws IOException {
		catalog = Catalog.load(System.getProperty("drabelor.catalog", "stubs/server/catalog.json"));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(executor);
		server.createContext("/apis_v2/", this::handleApi);
		server.createContext("/covers/", this::handleCover);
		server.start();
	}

	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String apiBase() {
		return "http://127.0.0.1:" + port() + "/apis_v2/";
	}

	public HttpServer httpServer() {
		return server;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The only way to raise a balance: recharge_acc accepts this card once. */
	public synchronized void registerCard(String cardType, String pin, String serial, long amount) {
		Card c = new Card();
		c.type = cardType;
		c.pin = pin;
		c.serial = serial;
		c.amount = amount;
		cards.add(c);
	}

	public static void main(String[] args) throws InterruptedException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Stand-in bookstore API listening on " + s.apiBase());
		Thread.currentThread().join();
	}

	// ---- HTTP ----

	private void handleApi(HttpExchange ex) throws IOException {
		try {
			Matcher m = API.matcher(ex.getRequestURI().getPath());
			if (!m.matches()) {
				send(ex, 404, null, null);
				return;
			}
			Map<String, String> p = form(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod())) {
				p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			}
			String name = m.group(1);
			if (name.equals("get_full") || name.equals("get_sample")) {
				download(ex, name.equals("get_sample"), p);
				return;
			}
			JsonObject out;
			synchronized (this) {
				out = call(name, p);
			}
			if (out == null) {
				send(ex, 404, null, null);
			} else {
				send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=UTF-8", GSON.toJson(result(1, message(String.valueOf(e))))
					.getBytes(StandardCharsets.UTF_8));
		}
	}

	private void handleCover(HttpExchange ex) throws IOException {
		Matcher m = COVER.matcher(ex.getRequestURI().getPath());
		Catalog.Book b = m.matches() ? catalog.book(m.group(1)) : null;
		if (b == null) {
			send(ex, 404, null, null);
		} else {
			send(ex, 200, "image/png", Epub.cover(catalog.books.indexOf(b)));
		}
	}

	private void download(HttpExchange ex, boolean sample, Map<String, String> p) throws IOException {
		Catalog.Book b = catalog.book(p.get("book_id"));
		int status;
		synchronized (this) {
			Account a = byToken.get(p.get("token"));
			if (a == null) {
				status = 401;
			} else if (b == null || (sample && !b.preview)) {
				status = 404;
			} else if (!sample && !a.library.contains(b.id) && b.price > 0) {
				status = 403;
			} else {
				if (!sample && !a.library.contains(b.id)) a.library.add(0, b.id);
				status = 200;
			}
		}
		if (status != 200) {
			send(ex, status, null, null);
			return;
		}
		ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + b.id + ".epub\"");
		send(ex, 200, "application/epub+zip", Epub.build(b, sample));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		if (type != null) ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		ex.close();
	}

	/** Form or query fields by name; a field sent twice keeps its last value (the appended token). */
	private static Map<String, String> form(String s) {
		Map<String, String> map = new HashMap<String, String>();
		if (s == null || s.isEmpty()) return map;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return map;
	}

	// ---- API ----

	private JsonObject call(String name, Map<String, String> p) {
		switch (name) {
		case "login": {
			String email = lower(p.get("email")), pwd = p.get("pwd");
			if (empty(email) || empty(pwd) || empty(p.get("device_id"))) return result(4);
			Account a = byEmail.get(email);
			if (a == null) return result(1);
			if (!pwd.equals(a.pwd)) return result(7);
			return signIn(a, p);
		}
		case "reg": {
			String email = lower(p.get("email")), pwd = p.get("pwd");
			if (empty(email) || empty(pwd) || empty(p.get("device_id"))) return result(4);
			if (!EMAIL.matcher(email).matches()) return result(2);
			if (byEmail.containsKey(email)) return result(3);
			Account a = newAccount(email);
			a.pwd = pwd;
			byEmail.put(email, a);
			return signIn(a, p);
		}
		case "login_by_fb":
		case "login_by_tw": {
			boolean fb = name.equals("login_by_fb");
			String id = p.get(fb ? "fb_id" : "tw_id");
			if (empty(id) || empty(p.get("device_id"))) return result(4);
			Map<String, Account> map = fb ? byFacebook : byTwitter;
			Account a = map.get(id);
			if (a == null) {
				a = newAccount((fb ? "fb" : "tw") + id + (fb ? "@facebook.local" : "@twitter.local"));
				a.first = nz(p.get("first_name"));
				a.last = nz(p.get("last_name"));
				Matcher d = Pattern.compile("^(\\d{1,2})/(\\d{1,2})/(\\d{4})$").matcher(nz(p.get("birthday")));
				a.birthday = d.matches() ? d.group(3) + "-" + d.group(1) + "-" + d.group(2) : "";
				String g = nz(p.get("gender"));
				a.gender = g.equals("male") ? 0 : g.equals("female") ? 1 : -1;
				map.put(id, a);
			}
			return signIn(a, p);
		}
		}

		Account user = byToken.get(p.get("token"));
		if (user == null) return result(-1, message("Your session has expired. Please sign in again."));
		switch (name) {
		case "chg_pwd": {
			if (user.pwd == null || !user.pwd.equals(p.get("old_pwd"))) return result(2);
			if (empty(p.get("new_pwd"))) return result(4);
			user.pwd = p.get("new_pwd");
			JsonObject data = message("OK");
			data.addProperty("token", newToken(user));
			return result(0, data);
		}
		case "get_user_profile":
			return result(0, loginData(user));
		case "update_user_profile": {
			String birthday = p.get("birthday"), gender = p.get("gender");
			if (!empty(birthday) && !BIRTHDAY.matcher(birthday).matches()) return result(4);
			if (gender != null && !gender.matches("^\\d+$")) return result(4);
			if (p.containsKey("first_name")) user.first = p.get("first_name");
			if (p.containsKey("last_name")) user.last = p.get("last_name");
			if (birthday != null) user.birthday = birthday;
			if (gender != null) {
				int g = Integer.parseInt(gender);
				user.gender = g == 1 || g == 2 ? g - 1 : -1;
			}
			return result(0, loginData(user));
		}
		case "recharge_acc":
			for (Card c : cards) {
				if (!c.used && c.type.equals(p.get("card_type_id")) && c.pin.equals(p.get("pin_number"))
						&& c.serial.equals(p.get("card_serial"))) {
					c.used = true;
					user.balance += c.amount;
					return result(0);
				}
			}
			return result(1);
		case "check_device":
			if (user.device != null && user.device.equals(p.get("device_id"))) return result(0, message(""));
			return result(1, message("This account is now used on another device. See the device change policy."));
		case "check_new_message": {
			JsonObject data = new JsonObject();
			data.addProperty("number_notification", unread(user));
			return result(0, data);
		}
		case "get_messages": {
			JsonArray list = new JsonArray();
			for (Msg msg : page(user.messages, p)) {
				JsonObject o = new JsonObject();
				o.addProperty("msg_id", msg.id);
				o.addProperty("title", msg.title);
				o.addProperty("content", msg.content);
				o.addProperty("time", msg.time);
				o.addProperty("read", msg.read);
				o.add("books", books(ids(msg.books), user));
				list.add(o);
			}
			return result(0, list);
		}
		case "read_message":
		case "delete_message": {
			for (Msg msg : user.messages) {
				if (msg.id.equals(p.get("msg_id"))) {
					if (name.equals("read_message")) msg.read = true;
					else user.messages.remove(msg);
					return result(0);
				}
			}
			return result(3);
		}
		case "get_cates": {
			JsonArray list = new JsonArray();
			for (Catalog.Category c : catalog.categories) list.add(category(c));
			return result(0, list);
		}
		case "get_cate_details": {
			Catalog.Category c = catalog.category(p.get("cate_id"));
			return c == null ? result(3) : result(0, category(c));
		}
		case "get_books": {
			List<Catalog.Book> list = new ArrayList<Catalog.Book>();
			String mode = nz(p.get("mode"));
			for (Catalog.Book b : catalog.books) {
				if (mode.equals("newest") || mode.equals("best_buy") || (mode.equals("free") && b.price == 0)
						|| (mode.equals("group_buy") && b.group > 0)
						|| (mode.equals("recommended") && b.rec && !user.library.contains(b.id))) {
					list.add(b);
				}
			}
			if (mode.equals("newest")) list.sort(Comparator.comparing((Catalog.Book b) -> b.added).reversed());
			else if (mode.equals("best_buy") || mode.equals("free")) list.sort(Comparator.comparingInt((Catalog.Book b) -> b.sold).reversed());
			else if (!mode.equals("group_buy") && !mode.equals("recommended")) return result(2);
			return result(0, books(page(list, p), user));
		}
		case "get_books_in_cate": {
			Catalog.Category c = catalog.category(p.get("cate_id"));
			List<Catalog.Book> list = c == null ? new ArrayList<Catalog.Book>() : catalog.booksIn(c);
			return result(0, books(page(list, p), user));
		}
		case "get_recent_books":
			return result(0, books(page(ids(user.recent), p), user));
		case "search_books": {
			String q = lower(p.get("query"));
			List<Catalog.Book> list = new ArrayList<Catalog.Book>();
			for (Catalog.Book b : catalog.books) {
				if (!empty(q) && (lower(b.title).contains(q) || lower(b.author).contains(q))) list.add(b);
			}
			return result(0, books(page(list, p), user));
		}
		case "get_related_books": {
			Catalog.Book b = catalog.book(p.get("book_id"));
			if (b == null) return result(3);
			List<Catalog.Book> list = ids(b.related);
			list.remove(b);
			return result(0, books(page(list, p), user));
		}
		case "get_book_details": {
			Catalog.Book b = catalog.book(p.get("book_id"));
			return b == null ? result(3) : result(0, book(b, user));
		}
		case "buy_book": {
			Catalog.Book b = catalog.book(p.get("book_id"));
			if (b == null) return result(3);
			if (user.library.contains(b.id)) return result(1);
			if (user.balance < b.price) return result(2);
			user.balance -= b.price;
			user.library.add(0, b.id);
			b.sold++;
			return result(0);
		}
		case "get_library":
			return result(0, books(page(ids(user.library), p), user));
		case "update_read_book_time": {
			Catalog.Book b = catalog.book(p.get("book_id"));
			if (b == null) return result(3);
			user.recent.remove(b.id);
			user.recent.add(0, b.id);
			return result(0);
		}
		case "get_book_comments": {
			Catalog.Book b = catalog.book(p.get("book_id"));
			if (b == null) return result(3);
			JsonArray list = new JsonArray();
			for (Catalog.Comment c : page(b.comments, p)) list.add(comment(c));
			return result(0, list);
		}
		case "write_book_comment": {
			Catalog.Book b = catalog.book(p.get("book_id"));
			if (b == null) return result(3);
			if (empty(p.get("comment_content")) && empty(p.get("comment_subject"))) return result(4);
			Catalog.Comment c = new Catalog.Comment();
			c.actorId = String.valueOf(user.id);
			c.actorName = (user.first + " " + user.last).trim();
			if (c.actorName.isEmpty()) c.actorName = user.email.substring(0, user.email.indexOf('@'));
			c.rate = Math.max(0, Math.min(5, nz(p.get("rate")).matches("^\\d+$") ? Integer.parseInt(p.get("rate")) : 0));
			c.subject = nz(p.get("comment_subject"));
			c.content = nz(p.get("comment_content"));
			c.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
			b.comments.add(0, c);
			JsonArray list = new JsonArray();
			list.add(comment(c));
			return result(0, list);
		}
		default:
			return null;
		}
	}

	// ---- accounts ----

	private Account newAccount(String email) {
		Account a = new Account();
		a.id = ++lastAccountId;
		a.email = email;
		String now = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(new Date());
		for (Catalog.Welcome w : catalog.welcome) {
			Msg msg = new Msg();
			msg.id = String.valueOf(++lastMessageId);
			msg.title = w.title;
			msg.content = w.content;
			msg.time = now;
			msg.books = w.books;
			for (String id : w.books) {
				if (catalog.book(id) != null && !a.library.contains(id)) a.library.add(0, id);
			}
			a.messages.add(0, msg);
		}
		return a;
	}

	/** Binds the device (an account stays on the device it was first signed in on) and opens a session. */
	private JsonObject signIn(Account a, Map<String, String> p) {
		String device = p.get("device_id");
		if (a.device != null && !a.device.equals(device)) return result(5);
		a.device = device;
		if (!empty(p.get("device_name"))) a.deviceName = p.get("device_name");
		newToken(a);
		return result(0, loginData(a));
	}

	/** A new token replaces the account's previous one. */
	private String newToken(Account a) {
		if (a.token != null) byToken.remove(a.token);
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) s.append(String.format("%02x", x));
		a.token = s.toString();
		byToken.put(a.token, a);
		return a.token;
	}

	private static int unread(Account a) {
		int n = 0;
		for (Msg msg : a.messages) {
			if (!msg.read) n++;
		}
		return n;
	}

	// ---- JSON ----

	private static JsonObject result(int code) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		return o;
	}

	private static JsonObject result(int code, JsonElement data) {
		JsonObject o = result(code);
		o.add("data", data);
		return o;
	}

	private static JsonObject message(String text) {
		JsonObject o = new JsonObject();
		o.addProperty("message", text);
		return o;
	}

	private static JsonObject loginData(Account a) {
		JsonObject o = new JsonObject();
		o.addProperty("token", a.token);
		o.addProperty("email", a.email);
		o.addProperty("first_name", a.first);
		o.addProperty("last_name", a.last);
		o.addProperty("gender", a.gender);
		o.addProperty("birthday", a.birthday);
		o.addProperty("acc_balance", a.balance);
		o.addProperty("number_notification", unread(a));
		return o;
	}

	private JsonObject book(Catalog.Book b, Account user) {
		double rate = b.rate;
		for (Catalog.Comment c : b.comments) rate += c.rate;
		JsonObject o = new JsonObject();
		o.addProperty("book_id", b.id);
		o.addProperty("title", b.title);
		o.addProperty("author", b.author);
		o.addProperty("publisher", b.publisher);
		o.addProperty("description", "<p>" + Epub.esc(b.desc) + "</p>");
		o.addProperty("cover_url", "http://127.0.0.1:" + port() + "/covers/" + b.id + ".png");
		o.addProperty("price", b.price);
		o.addProperty("curency", "đ");
		o.addProperty("rate", Math.round(rate / (1 + b.comments.size()) * 10) / 10.0);
		o.addProperty("comment_count", b.comments.size());
		o.addProperty("can_preview", b.preview);
		o.addProperty("in_library", user.library.contains(b.id));
		o.addProperty("has_group_buy", b.group > 0);
		o.addProperty("is_group_buying", b.group == 2);
		o.addProperty("groupon_url", "");
		return o;
	}

	private JsonArray books(List<Catalog.Book> list, Account user) {
		JsonArray a = new JsonArray();
		for (Catalog.Book b : list) a.add(book(b, user));
		return a;
	}

	private List<Catalog.Book> ids(List<String> ids) {
		List<Catalog.Book> list = new ArrayList<Catalog.Book>();
		for (String id : ids) {
			if (catalog.book(id) != null) list.add(catalog.book(id));
		}
		return list;
	}

	private static JsonObject category(Catalog.Category c) {
		JsonObject o = new JsonObject();
		o.addProperty("cate_id", c.id);
		o.addProperty("cate_name", c.name);
		o.addProperty("has_sub_cates", !c.subs.isEmpty());
		JsonArray subs = new JsonArray();
		for (Catalog.Category s : c.subs) subs.add(category(s));
		o.add("sub_cates", subs);
		return o;
	}

	private static JsonObject comment(Catalog.Comment c) {
		JsonObject o = new JsonObject();
		o.addProperty("actor_id", c.actorId);
		o.addProperty("actor_name", c.actorName);
		o.addProperty("rate", c.rate);
		o.addProperty("comment_subject", c.subject);
		o.addProperty("comment_content", c.content);
		o.addProperty("comment_time", c.time);
		return o;
	}

	/** Items [page*page_size, (page+1)*page_size), pages counted from 0. */
	private static <T> List<T> page(List<T> list, Map<String, String> p) {
		int page = number(p.get("page"), 0), size = number(p.get("page_size"), 24);
		long from = (long) page * size;
		if (page < 0 || size <= 0 || from >= list.size()) return new ArrayList<T>();
		return new ArrayList<T>(list.subList((int) from, (int) Math.min(list.size(), from + size)));
	}

	private static int number(String s, int fallback) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	private static String lower(String s) {
		return s == null ? null : s.trim().toLowerCase(Locale.ROOT);
	}
}
