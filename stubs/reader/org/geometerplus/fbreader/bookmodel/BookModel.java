/*
 * Stand-in for the e-book reader's BookModel: the open book read from its EPUB file. The title is
 * the OPF's dc:title (found through META-INF/container.xml), the text is the spine's documents cut
 * into paragraphs, and the TOCTree is built from the NCX's navPoints, each pointing at the first
 * paragraph of its document.
 */
package org.geometerplus.fbreader.bookmodel;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;

/**
 * Builds a book from an EPUB zip as plain text only. The spine's documents, in spine order, are
 * stripped of markup and split into paragraph strings. The NCX points each table-of-contents entry
 * at the first paragraph of its whole document, with the part after "#" dropped. FBReader's own
 * book model keeps formatted text with styles, images and in-document anchors, so the flat
 * paragraphs and document-level links seen here say nothing about it.
 */
public final class BookModel {
	public final Book Book;
	public final TOCTree TOCTree = new TOCTree();
	public final List<String> Paragraphs = new ArrayList<String>();

	public BookModel(Book book) {
		Book = book;
	}

	/**
	 * Reads the EPUB file; throws IOException when it is missing or is no EPUB.
	 */
	public static BookModel createModel(ZLFile file) throws IOException {
		final ZipFile zip = new ZipFile(file.getPath());
		try {
			final String opfPath = readRootFile(zip);
			final HashMap<String, String> hrefs = new HashMap<String, String>();
			final HashMap<String, String> types = new HashMap<String, String>();
			final ArrayList<String> spine = new ArrayList<String>();
			final String[] titleAndToc = new String[2];
			readOpf(xml(zip, opfPath), hrefs, types, spine, titleAndToc);

			String title = titleAndToc[0];
			if (title == null || title.length() == 0) {
				title = file.getShortName().replaceFirst("\\.[^.]*$", "");
			}
			final BookModel model = new BookModel(new Book(file, title));

			final String opfDir = directory(opfPath);
			final HashMap<String, Integer> documentStarts = new HashMap<String, Integer>();
			for (String idref : spine) {
				final String href = hrefs.get(idref);
				if (href == null) {
					continue;
				}
				final String path = resolve(opfDir, href);
				final ZipEntry entry = zip.getEntry(path);
				if (entry == null) {
					continue;
				}
				documentStarts.put(path, model.Paragraphs.size());
				model.addParagraphs(read(zip, entry));
			}

			String ncxId = titleAndToc[1];
			if (ncxId == null || !hrefs.containsKey(ncxId)) {
				ncxId = null;
				for (String id : types.keySet()) {
					if ("application/x-dtbncx+xml".equals(types.get(id))) {
						ncxId = id;
					}
				}
			}
			if (ncxId != null) {
				final String ncxPath = resolve(opfDir, hrefs.get(ncxId));
				if (zip.getEntry(ncxPath) != null) {
					model.readNcx(xml(zip, ncxPath), directory(ncxPath), documentStarts);
				}
			}
			return model;
		} catch (XmlPullParserException e) {
			throw new IOException(e.getMessage());
		} finally {
			zip.close();
		}
	}

	private static String readRootFile(ZipFile zip) throws IOException, XmlPullParserException {
		final XmlPullParser parser = xml(zip, "META-INF/container.xml");
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG && "rootfile".equals(parser.getName())) {
				final String path = parser.getAttributeValue(null, "full-path");
				if (path != null) {
					return path;
				}
			}
		}
		throw new IOException("no rootfile in container.xml");
	}

	private static void readOpf(XmlPullParser parser, HashMap<String, String> hrefs, HashMap<String, String> types,
			List<String> spine, String[] titleAndToc) throws IOException, XmlPullParserException {
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			final String name = parser.getName();
			if ("title".equals(name) && titleAndToc[0] == null) {
				titleAndToc[0] = parser.nextText().trim();
			} else if ("item".equals(name)) {
				final String id = parser.getAttributeValue(null, "id");
				hrefs.put(id, parser.getAttributeValue(null, "href"));
				types.put(id, parser.getAttributeValue(null, "media-type"));
			} else if ("spine".equals(name)) {
				titleAndToc[1] = parser.getAttributeValue(null, "toc");
			} else if ("itemref".equals(name)) {
				spine.add(parser.getAttributeValue(null, "idref"));
			}
		}
	}

	private void readNcx(XmlPullParser parser, String ncxDir, HashMap<String, Integer> documentStarts)
			throws IOException, XmlPullParserException {
		final LinkedList<TOCTree> stack = new LinkedList<TOCTree>();
		stack.add(TOCTree);
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			final String name = parser.getName();
			if (event == XmlPullParser.START_TAG) {
				if ("navPoint".equals(name)) {
					stack.add(new TOCTree(stack.getLast()));
				} else if ("text".equals(name) && stack.size() > 1 && stack.getLast().getText() == null) {
					stack.getLast().setText(parser.nextText().trim());
				} else if ("content".equals(name) && stack.size() > 1) {
					String src = parser.getAttributeValue(null, "src");
					if (src != null) {
						final int hash = src.indexOf('#');
						if (hash >= 0) {
							src = src.substring(0, hash);
						}
						final Integer start = documentStarts.get(resolve(ncxDir, src));
						if (start != null) {
							stack.getLast().setReference(start);
						}
					}
				}
			} else if (event == XmlPullParser.END_TAG && "navPoint".equals(name) && stack.size() > 1) {
				stack.removeLast();
			}
		}
	}

	private static final Pattern HIDDEN = Pattern.compile("(?is)<(head|script|style)\\b.*?</\\1\\s*>");
	private static final Pattern BREAK = Pattern.compile("(?i)<br\\b[^>]*>|</(p|div|h[1-6]|li|tr|blockquote|pre|dt|dd)\\s*>");
	private static final Pattern TAG = Pattern.compile("(?s)<[^>]*>");
	private static final Pattern ENTITY = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|[a-zA-Z]+);");

	private void addParagraphs(String xhtml) {
		String text = HIDDEN.matcher(xhtml).replaceAll("");
		text = BREAK.matcher(text).replaceAll("\n");
		text = TAG.matcher(text).replaceAll("");
		for (String line : text.split("\n")) {
			final String paragraph = unescape(line).replaceAll("\\s+", " ").trim();
			if (paragraph.length() > 0) {
				Paragraphs.add(paragraph);
			}
		}
	}

	private static String unescape(String text) {
		final Matcher matcher = ENTITY.matcher(text);
		final StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			final String entity = matcher.group(1);
			String replacement;
			if (entity.startsWith("#x") || entity.startsWith("#X")) {
				replacement = new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)));
			} else if (entity.startsWith("#")) {
				replacement = new String(Character.toChars(Integer.parseInt(entity.substring(1))));
			} else if ("amp".equals(entity)) {
				replacement = "&";
			} else if ("lt".equals(entity)) {
				replacement = "<";
			} else if ("gt".equals(entity)) {
				replacement = ">";
			} else if ("quot".equals(entity)) {
				replacement = "\"";
			} else if ("apos".equals(entity)) {
				replacement = "'";
			} else if ("nbsp".equals(entity)) {
				replacement = " ";
			} else {
				replacement = matcher.group();
			}
			matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	private static XmlPullParser xml(ZipFile zip, String path) throws IOException, XmlPullParserException {
		final ZipEntry entry = zip.getEntry(path);
		if (entry == null) {
			throw new IOException("no " + path + " in the book");
		}
		final XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader(read(zip, entry)));
		return parser;
	}

	private static String read(ZipFile zip, ZipEntry entry) throws IOException {
		final InputStream stream = zip.getInputStream(entry);
		try {
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			final byte[] buffer = new byte[8192];
			for (int n = stream.read(buffer); n > 0; n = stream.read(buffer)) {
				bytes.write(buffer, 0, n);
			}
			// Every document is decoded as UTF-8 whatever encoding its XML declaration names.
			// Unlike FBReader's parser, which honours that declaration, this stub reads other
			// encodings wrongly. unescape likewise turns only numeric references and six named
			// entities into characters, and leaves any other entity as written.
			return bytes.toString("UTF-8");
		} finally {
			stream.close();
		}
	}

	private static String directory(String path) {
		final int slash = path.lastIndexOf('/');
		return slash >= 0 ? path.substring(0, slash + 1) : "";
	}

	/**
	 * The zip entry name of href, read relative to the folder dir ("" or ending with "/").
	 */
	private static String resolve(String dir, String href) throws IOException {
		final LinkedList<String> parts = new LinkedList<String>();
		for (String part : (dir + URLDecoder.decode(href.replace("+", "%2B"), "UTF-8")).split("/")) {
			if ("..".equals(part)) {
				if (!parts.isEmpty()) {
					parts.removeLast();
				}
			} else if (part.length() > 0 && !".".equals(part)) {
				parts.add(part);
			}
		}
		final StringBuilder path = new StringBuilder();
		for (String part : parts) {
			if (path.length() > 0) {
				path.append('/');
			}
			path.append(part);
		}
		return path.toString();
	}
}
