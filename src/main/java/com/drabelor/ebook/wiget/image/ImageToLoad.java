package com.drabelor.ebook.wiget.image;

/**
 * One image of a HorizontalImageScrollerAdapter. The subclass tells where the image comes from:
 * ImageToLoadUrl (downloaded, with a default drawable meanwhile) or ImageToLoadDrawableResource.
 */
public abstract class ImageToLoad {

	public ImageToLoad() {
	}

}
