/*
 * Converts category JSON into insert operations for the Category content URI.
 * parseCategory(String) reads a Categories list and stores each entry as a top-level category with
 * an empty-string parent id. parseSubCategory reads a single Category and stores each of its
 * sub_cates with that category's id as the parent. Both paths wrap entries in ZinBookCategory and
 * pass them to the private static parseCategory, which builds one sync-adapter insert per entry.
 * Sub-categories nested below the first level are not walked.
 */
package com.drabelor.ebook.json;

import android.content.ContentProviderOperation;

import com.drabelor.ebook.json.model.Categories;
import com.drabelor.ebook.json.model.Category;
import com.drabelor.ebook.provider.ZinBookContract;
import com.drabelor.ebook.utils.JsonUtils;
import com.drabelor.ebook.utils.Lists;

import java.io.IOException;
import java.util.ArrayList;

public class CategoryHandler{
	
	/**
	 * Flattened row holding the three columns written per category; the one-argument constructor
	 * marks a top-level row by giving it an empty-string parent id.
	 */
	private class ZinBookCategory{
		
		public String categoryId;
		public String categoryName;
		public String categoryParentId;
		
		public ZinBookCategory(Category category){
			categoryId = category.categoryId;
			categoryName = category.categoryName;
			categoryParentId = "";
		}
		
		public ZinBookCategory(Category category, String parentId){
			categoryId = category.categoryId;
			categoryName = category.categoryName;
			categoryParentId = parentId;
		}
	}

	public ArrayList<ContentProviderOperation> parseCategory(String json)
			throws IOException {
		ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
		Categories parseObj = JsonUtils.fromJson(json, Categories.class);

		for (Category category : parseObj.categories){
			ZinBookCategory zinbookCategory = new ZinBookCategory(category);
			parseCategory(zinbookCategory, batch);
		}

		return batch;
	}
	
	public ArrayList<ContentProviderOperation> parseSubCategory(String json) throws IOException{
		
		ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
		Category parseObj = JsonUtils.fromJson(json, Category.class);
		
		// A missing sub_cates array yields an empty batch rather than an error.
		if (parseObj.subCategories != null){
			for (Category cate : parseObj.subCategories){
				ZinBookCategory zinbookCategory= new ZinBookCategory(cate, parseObj.categoryId);
				parseCategory(zinbookCategory, batch);
			}
		} else{
			return batch;
		}
		
		return batch;
	}

	private static void parseCategory(ZinBookCategory category, ArrayList<ContentProviderOperation> batch) {
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(ZinBookContract
						.addCallerIsSyncAdapterParameter(
								ZinBookContract.Category.CONTENT_URI));

		builder.withValue("category_id", category.categoryId);
		builder.withValue("name", category.categoryName);
		builder.withValue("parent_id", category.categoryParentId);
		batch.add(builder.build());
	}
}
