package com.drabelor.ebook.wiget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.image.ImageDownload;
import com.drabelor.ebook.wiget.image.ImageToLoad;
import com.drabelor.ebook.wiget.image.ImageToLoadDrawableResource;
import com.drabelor.ebook.wiget.image.ImageToLoadUrl;

import java.util.List;

/**
 * Rows of a HorizontalListView: one image each (layout item_horizontal_book). A URL image shows
 * its default drawable until the download arrives; a drawable resource is shown at once. With
 * isAutoSetWidth the row width follows the list height at the 2:3 shape of a book cover;
 * otherwise the row keeps the width of its layout.
 */
public class HorizontalImageScrollerAdapter extends BaseAdapter {

	private static final float COVER_WIDTH_PER_HEIGHT = 2f / 3f;

	protected List<ImageToLoad> mImages;
	private LayoutInflater mInflater;
	private boolean mAutoSetWidth;

	public HorizontalImageScrollerAdapter(Context context, List<ImageToLoad> images, boolean isAutoSetWidth) {
		mImages = images;
		mAutoSetWidth = isAutoSetWidth;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mImages == null ? 0 : mImages.size();
	}

	@Override
	public Object getItem(int position) {
		return mImages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.item_horizontal_book, parent, false);
		}
		if (mAutoSetWidth && parent != null && parent.getHeight() > 0) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.width = (int) (parent.getHeight() * COVER_WIDTH_PER_HEIGHT);
			view.setLayoutParams(params);
		}
		ImageView imageView = (ImageView) view.findViewById(R.id.item_horizontal_book_image);
		ImageToLoad image = mImages.get(position);
		if (image instanceof ImageToLoadUrl) {
			ImageToLoadUrl imageUrl = (ImageToLoadUrl) image;
			imageView.setImageResource(imageUrl.getResourceDefault());
			ImageDownload.setDrawableForImageViewFromUrl(imageUrl.getUrl(), imageView);
		} else if (image instanceof ImageToLoadDrawableResource) {
			// Clears the URL tag, so a download still running for this recycled view is dropped.
			imageView.setTag(null);
			imageView.setImageResource(((ImageToLoadDrawableResource) image).getResourceId());
		}
		return view;
	}
}
