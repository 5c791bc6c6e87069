/*
 * Describes an image to load from a drawable resource, carrying only its integer resource id.
 */
package com.drabelor.ebook.wiget.image;

public class ImageToLoadDrawableResource extends ImageToLoad{
    
	private int resourceId;	

	public ImageToLoadDrawableResource(int id) {
		super();
		setResourceId(id);
	}

	public int getResourceId() {
		return resourceId;
	}

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}			
	
}
