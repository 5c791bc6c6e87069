/*
 * Turns a subclass's action bar into a drop-down list navigator whose entries come from the title
 * array in resources. onCreate hides the bar title, wraps the array in the inner adapter and
 * registers the activity itself as the navigation listener. A concrete subclass must therefore
 * implement onNavigationItemSelected and supply its content layout id. The adapter fills both the
 * collapsed spinner view and the open drop-down rows from the same array, by position.
 */
package com.drabelor.ebook.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.zenritia.drabelor.ebook.R;

public abstract class AbstractNavigatorActivity
	extends CommonActivity
	implements ActionBar.OnNavigationListener {

	/**
	 * Method will return Id of Content Fragment.
	 * 
	 * @return contentLayoutId Id of Content Fragment.
	 * */
	protected abstract int getContentLayoutId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set up the action bar to show a dropdown list for navigation.
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// Set up the dropdown list navigation in the action bar.
		final TypedArray titles = getResources().obtainTypedArray(R.array.title);
		// The adapter keeps this TypedArray and reads a title from it on every view request, so
		// the array has to stay open while the list is shown.
		final NavigationListAdapter navigationListApdater
			= new NavigationListAdapter(getBaseContext(), titles);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		// Passing this as the callback means selections arrive in the subclass's
		// onNavigationItemSelected, with the position and the id from getItemId.
		getSupportActionBar().setListNavigationCallbacks(navigationListApdater, this);
	}

	/**
	 * Spinner adapter with one item per entry of the title array; the item at position n shows
	 * entry n.
	 */
	private final class NavigationListAdapter
		extends BaseAdapter
		implements SpinnerAdapter {

		private LayoutInflater mLayoutInflater;

		private TypedArray mTitles;

		public NavigationListAdapter(Context context, TypedArray titles) {
			mLayoutInflater = LayoutInflater.from(context);
			mTitles = titles;
		}

		@Override
		public int getCount() {
			return mTitles.length();
		}

		@Override
		public Object getItem(int position) {
			// Gives back the position itself, boxed as an Integer, not the title text.
			return position;
		}

		@Override
		public long getItemId(int position) {
			// The id is the resource id stored in that array slot, or 0 when the slot holds no
			// resource reference, so a plain string array gives every entry the id 0.
			return mTitles.getResourceId(position, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused when one is offered; inflating with attachToRoot false
			// leaves attaching the row to the spinner.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_navigation, parent, false);
			}

			final TextView title = (TextView) convertView.findViewById(R.id.title_navigation);
			title.setText(mTitles.getString(position));

			return convertView;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.dropdown_navigation, parent, false);
			}

			final TextView title = (TextView) convertView.findViewById(R.id.dropdown_title_navigation);
			title.setText(mTitles.getString(position));
			return convertView;
		}
	}
}
