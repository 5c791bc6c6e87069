/*
 * Stand-in for the app's remote bookstore API: builds the files it serves from a book's own data.
 * An EPUB 2 zip (mimetype stored first, container.xml, content.opf, toc.ncx, one XHTML file per
 * chapter made from the description; a sample keeps only the first chapters), and a plain
 * solid-colour PNG cover.
 */
package com.drabelor.stub.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Epub {
	private static final int[] PALETTE = { 0x8E3B46, 0x2E5E8C, 0x3C7A4A, 0xB5762A, 0x6A4C93,
			0x1F7A7A, 0x9C4F2E, 0x4A5A6A };

	/** Chapters in the sample: a third of the book, at least one, always fewer than the full book. */
	public static int sampleChapters(Catalog.Book b) {
		return Math.max(1, b.chapters / 3);
	}

	public static byte[] build(Catalog.Book b, boolean sample) throws IOException {
		int count = sample ? sampleChapters(b) : b.chapters;
		String uid = "urn:bookstore:" + b.id + (sample ? ":sample" : "");
		String title = esc(b.title) + (sample ? " (sample)" : "");
		String lang = (b.title + b.author).matches("\\p{ASCII}*") ? "en" : "vi";
		String[] sentences = b.desc.split("(?<=[.!?])\\s+");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);

		byte[] mime = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
		ZipEntry m = new ZipEntry("mimetype");
		m.setMethod(ZipEntry.STORED);
		m.setSize(mime.length);
		CRC32 crc = new CRC32();
		crc.update(mime);
		m.setCrc(crc.getValue());
		zip.putNextEntry(m);
		zip.write(mime);
		zip.closeEntry();

		put(zip, "META-INF/container.xml", "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
				+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");

		StringBuilder manifest = new StringBuilder("<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>");
		StringBuilder spine = new StringBuilder();
		StringBuilder nav = new StringBuilder();
		for (int i = 1; i <= count; i++) {
			String file = "chapter" + i + ".xhtml";
			String head = "Chapter " + i;
			manifest.append("<item id=\"ch").append(i).append("\" href=\"").append(file)
					.append("\" media-type=\"application/xhtml+xml\"/>");
			spine.append("<itemref idref=\"ch").append(i).append("\"/>");
			nav.append("<navPoint id=\"np").append(i).append("\" playOrder=\"").append(i)
					.append("\"><navLabel><text>").append(head).append("</text></navLabel><content src=\"")
					.append(file).append("\"/></navPoint>");
			StringBuilder body = new StringBuilder();
			for (int k = 0; k < sentences.length; k++) {
				body.append("<p>").append(esc(sentences[(i - 1 + k) % sentences.length])).append("</p>");
			}
			put(zip, "OEBPS/" + file, "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + head
					+ "</title></head><body><h1>" + head + "</h1><h2>" + esc(b.title) + "</h2>" + body + "</body></html>");
		}
		put(zip, "OEBPS/content.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"BookId\">"
				+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:opf=\"http://www.idpf.org/2007/opf\">"
				+ "<dc:title>" + title + "</dc:title><dc:creator opf:role=\"aut\">" + esc(b.author) + "</dc:creator>"
				+ "<dc:publisher>" + esc(b.publisher) + "</dc:publisher><dc:language>" + lang + "</dc:language>"
				+ "<dc:identifier id=\"BookId\">" + uid + "</dc:identifier></metadata>"
				+ "<manifest>" + manifest + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>");
		put(zip, "OEBPS/toc.ncx", "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><head>"
				+ "<meta name=\"dtb:uid\" content=\"" + uid + "\"/><meta name=\"dtb:depth\" content=\"1\"/>"
				+ "<meta name=\"dtb:totalPageCount\" content=\"0\"/><meta name=\"dtb:maxPageNumber\" content=\"0\"/></head>"
				+ "<docTitle><text>" + title + "</text></docTitle><navMap>" + nav + "</navMap></ncx>");
		zip.close();
		return bytes.toByteArray();
	}

	private static void put(ZipOutputStream zip, String name, String xml) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A 120x160 cover of one colour, picked from the book's position in the palette. */
	public static byte[] cover(int index) throws IOException {
		int w = 120, h = 160, rgb = PALETTE[Math.abs(index) % PALETTE.length];
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int i = 0, y = 0; y < h; y++) {
			raw[i++] = 0;
			for (int x = 0; x < w; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
			z.write(raw);
		}
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(ihdr);
		d.writeInt(w);
		d.writeInt(h);
		d.write(new byte[] { 8, 2, 0, 0, 0 });
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(png);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeInt(data.length);
		out.write(t);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
