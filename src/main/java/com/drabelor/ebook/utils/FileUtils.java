package com.drabelor.ebook.utils;

import com.drabelor.ebook.sync.process.ParcelableNameValuePair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Cached server responses, one file per request type and parameters.
 */
public class FileUtils {
	private static final String FOLDER = "responses";

	private static File getFolder() {
		File folder = new File(ZinBookApplication.getInstance().getFilesDir(), FOLDER);
		folder.mkdirs();
		return folder;
	}

	/**
	 * The token is left out, so a name taken before a request matches the one taken after the
	 * token is added to the same list.
	 */
	public static String getFileName(int type, ArrayList<ParcelableNameValuePair> params) {
		StringBuilder key = new StringBuilder();
		if (params != null) {
			for (ParcelableNameValuePair param : params) {
				if (!"token".equals(param.getName())) {
					key.append(param.getName()).append('=').append(param.getValue()).append('&');
				}
			}
		}
		return type + "_" + Integer.toHexString(key.toString().hashCode());
	}

	public static void createFile(String fileName, String data) throws FileNotFoundException {
		FileOutputStream out = new FileOutputStream(new File(getFolder(), fileName));
		try {
			out.write(data.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				out.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Gives "" when there is no such file.
	 */
	public static String readFile(String fileName) {
		File file = new File(getFolder(), fileName);
		if (!file.exists()) {
			return "";
		}
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				byte[] data = new byte[(int) file.length()];
				int read = 0;
				while (read < data.length) {
					int n = in.read(data, read, data.length - read);
					if (n < 0) {
						break;
					}
					read += n;
				}
				return new String(data, 0, read, "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return "";
		}
	}

	public static void deleteAllFile() {
		File[] files = getFolder().listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
