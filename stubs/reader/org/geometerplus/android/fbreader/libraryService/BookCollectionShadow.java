/*
 * Stand-in for the e-book reader's BookCollectionShadow: the book collection. There is no
 * library service; binding keeps the context and runs the callback at once. Each book's position
 * and bookmarks are kept in a small JSON file per book under the app's files folder
 * (files/reader/), so they survive reopening the book.
 */
package org.geometerplus.android.fbreader.libraryService;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.geometerplus.fbreader.Paths;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.IBookCollection;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

/**
 * Keeps each book's state in a cache keyed by book path: state() reads the book's JSON file on
 * first use, an unreadable or broken file giving an empty state at position 0, 0, 0, and every
 * change rewrites that whole file through save(). Unbinding, or binding with another application
 * context, empties the cache; while no context is bound, nothing is read or written.
 */
public class BookCollectionShadow implements IBookCollection {
	private static final class BookState {
		int Paragraph;
		int Element;
		int Char;
		ArrayList<Bookmark> Bookmarks = new ArrayList<Bookmark>();
	}

	private final Gson myGson = new Gson();
	private final HashMap<String, BookState> myStates = new HashMap<String, BookState>();
	private Context myContext;

	public BookCollectionShadow() {
	}

	public synchronized void bindToService(Context context, Runnable onBindAction) {
		if (myContext == null || myContext != context.getApplicationContext()) {
			myContext = context.getApplicationContext();
			myStates.clear();
		}
		if (onBindAction != null) {
			onBindAction.run();
		}
	}

	public synchronized void unbind() {
		myContext = null;
		myStates.clear();
	}

	private File stateFile(String bookPath) {
		if (myContext == null) {
			return null;
		}
		final File dir = new File(myContext.getFilesDir(), "reader");
		dir.mkdirs();
		return new File(dir, bookPath.replaceAll("[^A-Za-z0-9._-]", "_") + ".json");
	}

	private BookState state(String bookPath) {
		BookState state = myStates.get(bookPath);
		if (state == null) {
			final File file = stateFile(bookPath);
			if (file != null && file.exists()) {
				try {
					final Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
					try {
						state = myGson.fromJson(reader, BookState.class);
					} finally {
						reader.close();
					}
				} catch (IOException e) {
					state = null;
				} catch (RuntimeException e) {
					state = null;
				}
			}
			if (state == null) {
				state = new BookState();
			}
			if (state.Bookmarks == null) {
				state.Bookmarks = new ArrayList<Bookmark>();
			}
			myStates.put(bookPath, state);
		}
		return state;
	}

	private void save(String bookPath) {
		final File file = stateFile(bookPath);
		if (file == null) {
			return;
		}
		try {
			final Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			try {
				myGson.toJson(state(bookPath), writer);
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			android.util.Log.w("BookCollectionShadow", "cannot write " + file, e);
		}
	}

	/**
	 * The EPUB files under the books folder.
	 */
	public synchronized List<Book> books() {
		final ArrayList<Book> books = new ArrayList<Book>();
		addBooks(new File(Paths.BooksDirectoryOption().getValue()), books);
		return books;
	}

	private void addBooks(File dir, List<Book> books) {
		final File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				addBooks(file, books);
			} else if (file.getName().toLowerCase().endsWith(".epub")) {
				try {
					books.add(BookModel.createModel(ZLFile.createFileByPath(file.getPath())).Book);
				} catch (IOException e) {
					// not a readable book
				}
			}
		}
	}

	public synchronized List<Bookmark> bookmarks(Book book) {
		return new ArrayList<Bookmark>(state(book.File.getPath()).Bookmarks);
	}

	public synchronized void saveBookmark(Bookmark bookmark) {
		final BookState state = state(bookmark.getBookPath());
		if (bookmark.getId() < 0) {
			long id = 0;
			for (Bookmark b : state.Bookmarks) {
				id = Math.max(id, b.getId());
			}
			bookmark.setId(id + 1);
		}
		for (int i = 0; i < state.Bookmarks.size(); ++i) {
			if (state.Bookmarks.get(i).getId() == bookmark.getId()) {
				state.Bookmarks.remove(i);
				break;
			}
		}
		state.Bookmarks.add(bookmark);
		save(bookmark.getBookPath());
	}

	public synchronized void deleteBookmark(Bookmark bookmark) {
		final BookState state = state(bookmark.getBookPath());
		for (int i = 0; i < state.Bookmarks.size(); ++i) {
			if (state.Bookmarks.get(i).getId() == bookmark.getId()) {
				state.Bookmarks.remove(i);
				save(bookmark.getBookPath());
				return;
			}
		}
	}

	public synchronized ZLTextPosition getStoredPosition(Book book) {
		final BookState state = state(book.File.getPath());
		return new ZLTextFixedPosition(state.Paragraph, state.Element, state.Char);
	}

	public synchronized void storePosition(Book book, ZLTextPosition position) {
		final BookState state = state(book.File.getPath());
		state.Paragraph = position.getParagraphIndex();
		state.Element = position.getElementIndex();
		state.Char = position.getCharIndex();
		save(book.File.getPath());
	}
}
