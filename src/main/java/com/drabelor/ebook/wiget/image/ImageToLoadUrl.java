/*
 * Describes an image to be loaded from a URL string, together with an integer drawable resource id
 * stored as its default.
 */
package com.drabelor.ebook.wiget.image;

public class ImageToLoadUrl extends ImageToLoad{

	private String url;
	private int resourceDefault;
	
	public ImageToLoadUrl(String _url, int _resourceId) {
		super();
		setUrl(_url);
		setResourceDefault(_resourceId);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String _url) {
		this.url = _url;
	}

	public int getResourceDefault() {
		return resourceDefault;
	}

	public void setResourceDefault(int resourceDefault) {
		this.resourceDefault = resourceDefault;
	}
	
	
}
