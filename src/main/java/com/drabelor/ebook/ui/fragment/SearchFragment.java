/*
 * Search results list. search clears loaded results, resets to page 0 and requests the first page
 * for a new query, while setQuery only stores the query. The title reads "searching" with the
 * query in bold italic while a request runs, then switches to the result label when a SEARCH_BOOK
 * reply arrives.
 */
package com.drabelor.ebook.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.constants.Constant;
import com.drabelor.ebook.sync.ServiceHelper;

public class SearchFragment extends BaseTopFragment {
	
	private String mQuery;

	@Override
	protected void requestBook() {
		if (helper == null)
			helper = new ServiceHelper(getActivity());
		
		mTitleText.setText(Html.fromHtml(getResources().getString(R.string.searching) + " " 
		+ "<i><b>\"" + mQuery + "\"</b></i>"));
		
		helper.performSearchBook(Constant.LANGUAGE_ISO, Constant.CURRENCY_ISO, mQuery, pageNo, pageSize);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// These are set before super.onCreate runs; the title is written from the query instead.
		mTitleId = 0;
		mGetBookFilterName = "com.drabelor.ebook.SEARCH_BOOK";
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onLoadFinish(Intent intent) {
		if(intent.getAction().equals(mGetBookFilterName)){
			String searchQuery = getResources().getString(R.string.search_result)
					+ " " + "<i><b>\"" + mQuery + "\"</b></i>";
			mTitleText.setText(Html.fromHtml(searchQuery));
		}
		super.onLoadFinish(intent);
	}
	
	public void setQuery(String query){
		mQuery = query;
	}
	
	public void search(String query){
		if(mAdapter != null){
			mAdapter.removeData();
			pageNo = 0;
		}
		mQuery = query;
		mLoaddingProgress.setVisibility(View.VISIBLE);
		requestBook();
	}
	
	@Override
	protected boolean isShowPrice() {
		return true;
	}
}
