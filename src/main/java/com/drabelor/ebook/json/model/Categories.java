/*
 * A Gson-filled list of categories that can cross to other components in a Parcel: the inherited
 * code is written first and the list second, and createFromParcel reads them back in that same
 * order.
 */
package com.drabelor.ebook.json.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The get_cates response: the top-level categories under "data".
 */
public class Categories extends General implements Parcelable {
	private static final long serialVersionUID = 1L;
	@SerializedName("data")
	public List<Category> categories;

	public Categories() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(code);
		// Copied into an ArrayList because writeSerializable needs a Serializable object and List
		// does not promise one; each Category must be Serializable too.
		dest.writeSerializable(categories == null ? null : new ArrayList<Category>(categories));
	}

	public static final Parcelable.Creator<Categories> CREATOR = new Parcelable.Creator<Categories>() {
		@SuppressWarnings("unchecked")
		@Override
		public Categories createFromParcel(Parcel source) {
			Categories result = new Categories();
			result.code = source.readInt();
			result.categories = (List<Category>) source.readSerializable();
			return result;
		}

		@Override
		public Categories[] newArray(int size) {
			return new Categories[size];
		}
	};
}
