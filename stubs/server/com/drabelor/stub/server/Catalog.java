/*
 * Stand-in for the app's remote bookstore API: the catalogue. Reads catalog.json (categories with
 * their sub-categories, books, welcome messages) with gson, and answers the catalogue's questions:
 * a book by id, a category by id, the books of a category and its sub-categories.
 */
package com.drabelor.stub.server;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Catalog {
	public static class Category {
		public String id;
		public String name;
		public List<Category> subs = new ArrayList<Category>();
	}

	public static class Book {
		public String id;
		public String title;
		public String author;
		public String publisher;
		public String cate;
		public double price;
		public double rate;
		public boolean preview;
		/** 0 no group buy, 1 has a group-buy offer, 2 has one and it is running now. */
		public int group;
		public boolean rec;
		public int sold;
		public String added;
		public int chapters;
		public List<String> related = new ArrayList<String>();
		public String desc;
		/** Comments, newest first; filled at run time. */
		transient List<Comment> comments = new ArrayList<Comment>();
	}

	public static class Comment {
		String actorId;
		String actorName;
		int rate;
		String subject;
		String content;
		String time;
	}

	public static class Welcome {
		public String title;
		public String content;
		public List<String> books = new ArrayList<String>();
	}

	public List<Category> categories = new ArrayList<Category>();
	public List<Book> books = new ArrayList<Book>();
	public List<Welcome> welcome = new ArrayList<Welcome>();
	private transient Map<String, Book> byId;

	public static Catalog load(String path) throws IOException {
		Catalog c;
		try (Reader in = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
			c = new Gson().fromJson(in, Catalog.class);
		}
		c.byId = new LinkedHashMap<String, Book>();
		for (Book b : c.books) {
			if (b.chapters < 2) b.chapters = 3;
			c.byId.put(b.id, b);
		}
		return c;
	}

	public Book book(String id) {
		return id == null ? null : byId.get(id);
	}

	public Category category(String id) {
		for (Category c : categories) {
			if (c.id.equals(id)) return c;
			for (Category s : c.subs) {
				if (s.id.equals(id)) return s;
			}
		}
		return null;
	}

	/** The books of a category, including those of its sub-categories. */
	public List<Book> booksIn(Category cate) {
		List<String> ids = new ArrayList<String>();
		ids.add(cate.id);
		for (Category s : cate.subs) ids.add(s.id);
		List<Book> list = new ArrayList<Book>();
		for (Book b : books) {
			if (ids.contains(b.cate)) list.add(b);
		}
		return list;
	}
}
