/*
 * One category node as read from JSON, with its id, name and a has-sub flag. It also holds an
 * optional list of child categories of the same type, so nesting can repeat.
 */
package com.drabelor.ebook.json.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Category extends General implements Serializable{
	
	@SerializedName("cate_id")
	public String categoryId;
	@SerializedName("cate_name")
	public String categoryName;
	@SerializedName("has_sub_cates")
	public boolean hasSubCate;
	@SerializedName("sub_cates")
	public List<Category> subCategories;
	
}
