/*
 * Declares the callback that receives a loaded list of categories.
 */
package com.drabelor.ebook.sync.async;

import com.drabelor.ebook.json.model.Category;

import java.util.List;

public class CategoryTask {

	public interface OnGetCategory {
		public void onGetCategory(List<Category> data);
	}
}
