/*
 * Lists book categories. onActivityCreated asks the service for them, and the GET_CATEGORY
 * broadcast fills the adapter through onLoadFinish while the fragment is resumed. Tapping a row
 * opens the category detail screen if the row has subcategories, or the book list if it has none.
 */
package com.drabelor.ebook.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.constants.Constant;
import com.drabelor.ebook.constants.ErrorCode;
import com.drabelor.ebook.json.model.Categories;
import com.drabelor.ebook.json.model.Category;
import com.drabelor.ebook.sync.ServiceHelper;
import com.drabelor.ebook.ui.CategoryDetailActivity;
import com.drabelor.ebook.ui.ListBookActivity;
import com.drabelor.ebook.ui.adapter.ListCategoryAdapter;
import com.drabelor.ebook.utils.Utils;
import com.drabelor.ebook.wiget.ListviewLoadMore;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends BaseFragment {

	private ListviewLoadMore mListCategory;
	private ListCategoryAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The tablet and phone layouts differ, but both are expected to hold the
		// fragment_category_listview looked up below.
		return Utils.isTablet(getActivity()) ? inflater.inflate(R.layout.fragment_category_tablet, container, false) : inflater.inflate(
				R.layout.fragment_category, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Looked up through the activity, so the view is searched for in the host's whole view
		// hierarchy.
		mListCategory = (ListviewLoadMore) getActivity().findViewById(R.id.fragment_category_listview);

		adapter = new ListCategoryAdapter(getActivity());
		mListCategory.setAdapter(adapter);
		// A local helper is used because the inherited helper field is only created in onResume,
		// which has not run yet.
		ServiceHelper serviceHelper = new ServiceHelper(getActivity());
		serviceHelper.performGetCategory(Constant.LANGUAGE_ISO);

		mListCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Both target screens receive the same categoryId and categoryName extras; only
				// the activity that is started differs.
				if (adapter.hasSubCate(position)) {
					Intent intent = new Intent(getActivity(), CategoryDetailActivity.class);
					intent.putExtra("categoryId", adapter.getCategoryId(position));
					intent.putExtra("categoryName", adapter.getCategoryName(position));
					startActivity(intent);
				}
				else {
					Intent intent = new Intent(getActivity(), ListBookActivity.class);
					intent.putExtra("categoryId", adapter.getCategoryId(position));
					String catName = adapter.getCategoryName(position);
					intent.putExtra("categoryName", catName);
					startActivity(intent);
				}

			}
		});

	}

	@Override
	protected void onLoadFinish(Intent intent) {

		if (intent.getAction().equalsIgnoreCase("com.drabelor.ebook.GET_CATEGORY")) {
			// The result is a parcelable inside a nested bundle extra. Codes other than 0 are
			// ignored without any message, just like NOT_RESPONSE.
			Bundle bundle = intent.getBundleExtra("bundle");
			Categories cate = (Categories) bundle.getParcelable("bundle_object");
			if (cate != null) {
				// no answer from the server: nothing to show
				if (cate.code == ErrorCode.NOT_RESPONSE) {
					return;
				}

				if (cate.code == 0) {
					onGetCategory(cate.categories);
				}
			}
		}
	}

	@Override
	protected List<String> getFilters() {
		List<String> filters = new ArrayList<String>();
		filters.add("com.drabelor.ebook.GET_CATEGORY");
		return filters;
	}

	/**
	 * The progress bar is hidden only when a list arrives; a null list leaves it showing.
	 */
	private void onGetCategory(List<Category> listCategory) {
		if (listCategory != null) {
			adapter.update(listCategory);
			adapter.notifyDataSetChanged();
			mListCategory.showProgressBar(false);
		}

	}
}
