/*
 * Callback interface that receives a changed value as a Serializable.
 */
package com.drabelor.ebook.json.model;

import java.io.Serializable;

public interface OnDataChangeListener {
	void onDataChange(Serializable o);
}
