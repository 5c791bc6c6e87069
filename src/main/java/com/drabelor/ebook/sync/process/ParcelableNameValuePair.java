/*
 * An immutable name/value pair that fits the Apache NameValuePair type used for HTTP form fields
 * and is written to a Parcel as two strings.
 */
package com.drabelor.ebook.sync.process;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.http.NameValuePair;

/**
 * A form field that can travel in an Intent to the services.
 */
public class ParcelableNameValuePair implements NameValuePair, Parcelable {
	private final String mName;
	private final String mValue;

	public ParcelableNameValuePair(String name, String value) {
		mName = name;
		mValue = value;
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public String getValue() {
		return mValue;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mName);
		dest.writeString(mValue);
	}

	public static final Parcelable.Creator<ParcelableNameValuePair> CREATOR = new Parcelable.Creator<ParcelableNameValuePair>() {
		@Override
		public ParcelableNameValuePair createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the first string read becomes the name
			// and the second the value, matching the order in writeToParcel.
			return new ParcelableNameValuePair(source.readString(), source.readString());
		}

		@Override
		public ParcelableNameValuePair[] newArray(int size) {
			return new ParcelableNameValuePair[size];
		}
	};
}
