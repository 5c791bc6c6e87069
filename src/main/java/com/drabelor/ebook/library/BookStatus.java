/*
 * Download state of a book file: not yet downloaded, downloading or downloaded.
 */
package com.drabelor.ebook.library;

public enum BookStatus {
	NotYetDownloaded, Downloading, Downloaded
}
