/*
 * Service-side handlers, one per server request, each reading its inputs from the Intent that
 * started the service. The intents ServiceHelper builds carry "parcel_data", "type_request" and,
 * for some requests, "callback" or "bundle_object".
 */
package com.drabelor.ebook.sync;

import android.content.Intent;

public interface IZinBookService {
	public void performLogin(Intent intent);

	public void performRegister(Intent intent);

	public void performChangPass(Intent intent);

	public void performLoginTwitter(Intent intent);

	public void performGetCategory(Intent intent);

	public void performGetCategoryDetail(Intent intent);

	public void performGetBook(Intent intent);

	public void performGetBookInCategory(Intent intent);

	public void performGetRelateBook(Intent intent);

	public void performGetRecentBook(Intent intent);

	public void performSearchBook(Intent intent);

	public void performGetBookDetail(Intent intent);

	public void performGetComment(Intent intent);

	public void performPostComment(Intent intent);

	public void performGetUserProfile(Intent intent);
	
	public void performGetLibrary(Intent intent);
	
	public void performUpdateProfile(Intent intent);
	
	public void performBuyBook(Intent intent);

}
