/*
 * Declares the callback that receives a single Category rather than a list.
 */
package com.drabelor.ebook.sync.async;

import com.drabelor.ebook.json.model.Category;

public class SubCategoryTask {
	public interface OnGetCategoryDetail {
		public void onGetCategoryDetail(Category category);
	}
}
