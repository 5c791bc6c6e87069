/*
 * Shows category names as rows with alternating even and odd backgrounds, inflating a new row view
 * on each call. The update methods take either a category's subcategories or a given list, and
 * both keep the current list when given null. Neither calls notifyDataSetChanged, so the caller
 * must. The position-based getters read a category's id, name and subcategory flag.
 */
package com.drabelor.ebook.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.json.model.Category;
import com.drabelor.ebook.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ListCategoryAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Starts as an empty list, so getCount is 0 before any update.
	 */
	private List<Category> categories = new ArrayList<Category>();
	
	public ListCategoryAdapter(Context mContext) {
		this.mContext = mContext;
	}
	
	/**
	 * A category with null subcategories leaves the previous list in place.
	 */
	public void update(Category category) {
		if (category.subCategories != null) {
			categories = category.subCategories;
		}
	}
	
	public void update(List<Category> objects) {
		if (objects != null) {
			this.categories = objects;
		}
	}

	@Override
	public int getCount() {
		return (categories == null) ? 0 : categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers identify categories through getCategoryId.
		return 0;
	}

	public String getCategoryId(int position) {
		return categories.get(position).categoryId;
	}
	
	public String getCategoryName(int position) {
		return categories.get(position).categoryName;
	}
	
	public boolean hasSubCate(int position)
	{
	    return categories.get(position).hasSubCate;
	}
	
	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated each time and the recycled view is not reused.
		View view = inflater.inflate(R.layout.list_item_category, null);
		 
		if (position % 2 == 0) {
			view.setBackgroundResource(R.drawable.background_category_even);
		}else if (position % 2 == 1) {
			view.setBackgroundResource(R.drawable.background_category_odd);
		}
		TextView textViewCategory = (TextView) view.findViewById(R.id.list_item_category_textview);
		textViewCategory.setText(categories.get(position).categoryName);
		// Logs each bound category name under an empty tag.
		LogUtils.LOGI("", categories.get(position).categoryName);
		return view;
	}
	
}
