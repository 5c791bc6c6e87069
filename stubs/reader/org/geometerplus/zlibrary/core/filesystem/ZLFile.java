/*
 * Stand-in for the e-book reader's ZLFile: a file named by its path.
 */
package org.geometerplus.zlibrary.core.filesystem;

import java.io.File;

public class ZLFile {
	private final String myPath;

	protected ZLFile(String path) {
		myPath = path;
	}

	public static ZLFile createFileByPath(String path) {
		return path != null ? new ZLFile(path) : null;
	}

	public String getPath() {
		return myPath;
	}

	public String getShortName() {
		return new File(myPath).getName();
	}

	public boolean exists() {
		return new File(myPath).exists();
	}
}
