/*
 * Fills the profile from the preference cache when the activity is created, then again when a
 * GET_USER_PROFILE reply reaches onLoadFinish after each resume. Every profile shown is first
 * written back to the cache by setUserInformation. Birthday and gender edits stay in the year,
 * month, day and genderID fields until Save builds the update request. The UPDATE_PROFILE reply
 * closes the progress dialog and, on success, fetches the profile again. The date and gender
 * dialogs snapshot the old value when opened so that cancelling can restore it.
 */
package com.drabelor.ebook.ui.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.json.model.General;
import com.drabelor.ebook.json.model.Login;
import com.drabelor.ebook.json.model.LoginData;
import com.drabelor.ebook.sync.ServiceHelper;
import com.drabelor.ebook.ui.ChangePasswordActivity;
import com.drabelor.ebook.ui.PaymentActivity;
import com.drabelor.ebook.ui.SignInActivity;
import com.drabelor.ebook.utils.AccountUtils;
import com.drabelor.ebook.utils.Utils;
import com.drabelor.ebook.utils.ZinBookApplication;
import com.drabelor.ebook.utils.twitter.Twitter4jModel;
import com.drabelor.ebook.utils.twitter.Twitter4jModelFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Shows and edits the signed-in user's profile. It reads a cached copy from the "Drabelor"
 * preferences, refreshes from the server on every resume, and listens for the GET_USER_PROFILE and
 * UPDATE_PROFILE broadcasts.
 */
public class ProfileFragment extends BaseFragment {

	private TextView mTextBirthday;
	private TextView mTextChangePass;
	private TextView mTextGender;
	private TextView mTextMoney;
	private TextView mTextEmail;
	private TextView mLayoutTitle;
	private EditText mEdittextName;
	private Button mButtonSave;
	private Button mButtonLogout;
	private RelativeLayout mLayoutChangePass;
	private RelativeLayout mLayoutMoney;
	private RelativeLayout mLayoutBirthday;
	private RelativeLayout mLayoutGender;
	private RelativeLayout mPasswordLayout;
	private LinearLayout mEmailLayout;
	/**
	 * year, month and day hold the birthday with a 1-based month, while the date picker takes and
	 * returns a 0-based month.
	 */
	private int year;
	private int month;
	private int day;
	/**
	 * genderID is 0 for male and 1 for female, as shown by setGenderTextView.
	 */
	private int genderID;
	/**
	 * The selection when the gender dialog opened, restored on cancel; -1 means the label matched
	 * neither choice.
	 */
	private int oldGenderID;
	
	/**
	 * The birthday as d-m-y text when the date picker opened, parsed back on Cancel.
	 */
	private String oldBirthday;
	private Twitter4jModel model;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(Utils.isTablet(getActivity())){
			return inflater.inflate(R.layout.fragment_user_profile_tablet, container,
					false);
		}
		return inflater.inflate(R.layout.fragment_user_profile, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mTextBirthday = (TextView) getView().findViewById(R.id.fragment_user_profile_text_birthday);
		mTextChangePass = (TextView) getView().findViewById(R.id.fragment_user_profile_text_change_pass);
		mTextEmail = (TextView) getView().findViewById(R.id.fragment_user_profile_text_email);
		mTextGender = (TextView) getView().findViewById(R.id.fragment_user_profile_text_gender); 
		mTextMoney = (TextView) getView().findViewById(R.id.fragment_user_profile_text_money);
		mButtonSave = (Button) getView().findViewById(R.id.fragment_user_profile_button_save);
		mButtonLogout = (Button) getView().findViewById(R.id.fragment_user_profile_button_logout);
		mLayoutChangePass = (RelativeLayout) getView().findViewById(R.id.fragment_user_profile_layout_change_pass);
		mLayoutMoney = (RelativeLayout) getView().findViewById(R.id.fragment_user_profile_layout_money);
		mLayoutBirthday = (RelativeLayout) getView().findViewById(R.id.fragment_user_profile_layout_birthday);
		mLayoutGender = (RelativeLayout) getView().findViewById(R.id.fragment_user_profile_layout_gender);
		mEdittextName = (EditText) getView().findViewById(R.id.fragment_user_profile_edittext_name);
		// This uses the same id as mLayoutChangePass, so both fields point to one row; it is
		// hidden with the email row when the iszinbooklogin flag is false.
		mPasswordLayout = (RelativeLayout) getView().findViewById(R.id.fragment_user_profile_layout_change_pass);
		mEmailLayout = (LinearLayout) getView().findViewById(R.id.fragment_user_profile_layout_email);
		
		// The title view is only looked up on tablets; on phones mLayoutTitle stays null.
		if(Utils.isTablet(getActivity())){
			mLayoutTitle = (TextView) getView().findViewById(R.id.profile_title_layout);
			mLayoutTitle.setText("Th\u00f4ng tin ta\u0300i khoa\u0309n");
			mLayoutTitle.setVisibility(View.VISIBLE);
		}
		
		CookieSyncManager.createInstance(getActivity());

		model = Twitter4jModelFactory.getInstance(getActivity());

		
		// Shows the last cached profile at once, before the server reply requested in onResume
		// arrives.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				getUserInformationFromPreference();
			}
		});
		
		
		mLayoutBirthday.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showBirthdayPicker();
			}
		});
		
		mLayoutGender.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showGenderPicker();
			}
		});
		
		mLayoutChangePass.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
				startActivity(intent);
			}
		});
		
		mLayoutMoney.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PaymentActivity.class);
				// The balance row's current text, formatted amount included, goes to the payment
				// screen as paymentName.
				intent.putExtra("paymentName", mTextMoney.getText());
				startActivity(intent);
			}
		});
		
		
		mButtonSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveInformation();
			}
		});
		
		mButtonLogout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				logout();
			}
		});
	}
	
	/**
	 * Missing keys give empty strings, gender 0 and balance 0, so a first run shows an empty name,
	 * male and a 1-1-1970 birthday.
	 */
	private void getUserInformationFromPreference() {
		SharedPreferences share = ZinBookApplication.getInstance()
				.getSharedPreferences("Drabelor", Context.MODE_PRIVATE);
		
		String firtName = share.getString("first_name", "");
		String lastName = share.getString("last_name", "");
		String email = share.getString("email", "");
		String birthday = share.getString("birthday", "");
		int gender = share.getInt("gender", 0);
		// The balance is cached as a float, so it comes back with float precision only.
		double accBalance = share.getFloat("acc_balance", 0);
		// A missing flag counts as true, which keeps the email and password rows visible.
		boolean isZinbookLogin = share.getBoolean("iszinbooklogin", true);
		if(!isZinbookLogin){
			mEmailLayout.setVisibility(View.GONE);
			mPasswordLayout.setVisibility(View.GONE);
		}
		
		LoginData data = new LoginData();
		data.firstName = firtName;
		data.lastName = lastName;
		data.email = email;
		data.gender = gender;
		data.birthday = birthday;
		data.accBalance = accBalance;
		
		setUserInformation(data);
	}
	
	/**
	 * Uses the keys read by getUserInformationFromPreference; commit writes synchronously.
	 */
	private void saveUserInformation(LoginData data){
		SharedPreferences share = ZinBookApplication.getInstance()
				.getSharedPreferences("Drabelor", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putString("first_name", data.firstName);
		editor.putString("last_name", data.lastName);
		editor.putString("email", data.email);
		editor.putString("birthday", data.birthday);
		editor.putInt("gender", data.gender);
		editor.putFloat("acc_balance", (float) data.accBalance);
		editor.commit();
	}
	
	/**
	 * A null profile is ignored. This runs both for the cached copy and for each successful server
	 * reply.
	 */
	private void setUserInformation(LoginData data){
		if (data != null) {
			saveUserInformation(data);
			// The trim drops the joining space when the last name is empty; saveInformation splits
			// this text back on spaces.
			mEdittextName.setText((data.firstName + " " + data.lastName).trim());
			
			String email = data.email;
			mTextEmail.setText(email);
			Log.i(mTextEmail.getText().toString(), mTextEmail.getWidth() + "");
			// The width is 0 until layout, so the first fill only sets the text; later the view is
			// hidden and the text and width go to Utils.measureTextSize.
			if(mTextEmail.getWidth() != 0){
				float viewWidth = mTextEmail.getWidth();
				mTextEmail.setVisibility(View.GONE);
				Utils.measureTextSize(mTextEmail, email, viewWidth);
				
			}
			String birthday = data.birthday;
			if (birthday != null) {
				// Expects year-month-day: "1990-05-20" gives 1990, 5 and 20, displayed as
				// "20-5-1990".
				String[] arrayBirthday = birthday.split("-");
			     try {
			    	 year = Integer.parseInt(arrayBirthday[0]);
			    	 month = Integer.parseInt(arrayBirthday[1]);
			    	 day = Integer.parseInt(arrayBirthday[2]);
			    	 
			    	 // A zero part, or a part that is not a number (including an empty cached
			    	 // birthday), falls back to 1-1-1970.
			    	 if (year == 0 || month == 0 || day == 0) {
			    		 year = 1970;
							month = 1;
							day = 1;
						}
			     } catch(NumberFormatException nfe)  
			     {  
			    	 year = 1970;
						month = 1;
						day = 1;
			     } 
				birthday = day + "-" + month + "-" + year;
				mTextBirthday.setText(birthday);
			}
			genderID = data.gender;
			
			setGenderTextView(genderID);
			
			mTextChangePass.setText(getResources().getString(R.string.change_pass));
			
			// Rounds to whole units with default-locale grouping; 12345.6 shows as "12,346" in an
			// English locale.
			mTextMoney.setText(getResources().getString(R.string.account_balance) + " (" + String.format("%1$,.0f", data.accBalance) + "\u0111)");
			
		}
	}

	private void setGenderTextView(int genderID) {
		if(genderID == 0){
			mTextGender.setText(getResources().getString(R.string.male));
		}else if(genderID == 1){
			mTextGender.setText(getResources().getString(R.string.female));
		} else{
			// showGenderPicker treats this label as no selection.
			mTextGender.setText("unknown");
		}
	}
	
	/**
	 * Only sends the request; the answer comes back as the GET_USER_PROFILE broadcast.
	 */
	private void getUserInformationFromServer(){
		ServiceHelper helper = new ServiceHelper(ZinBookApplication.getInstance());
		helper.performGetUserProfile();
	}
	
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		  @Override
		  public void onDateSet(DatePicker view, int selectedYear,
		    int selectedMonth, int selectedDay) {
		   Calendar c = Calendar.getInstance();
		   // Both months are 0-based, so they compare directly; a later day in the current month
		   // still passes. A rejected date reopens the picker and leaves the fields unchanged.
		   if (((selectedYear == c.get(Calendar.YEAR)) &  (selectedMonth > c.get(Calendar.MONTH))) 
				   || selectedYear > c.get(Calendar.YEAR)) {
		       showBirthdayPicker();
		       Utils.showAlert(getActivity(), getResources().getString(R.string.alert_title_error_birthday_young), getResources().getString(R.string.error_birthday), null, getResources().getString(R.string.alert_close), null);
		}else if(selectedYear < 1900){
			showBirthdayPicker();
		       Utils.showAlert(getActivity(), getResources().getString(R.string.alert_title_error_birthday_old), getResources().getString(R.string.error_birthday), null, getResources().getString(R.string.alert_close), null);
		   }
		   else {
			   Log.i("on Date Set", selectedYear+"|"+selectedMonth+"|"+selectedDay);
			year = selectedYear;
			// A May pick arrives as 4 and is stored as 5.
			month = selectedMonth + 1;
			day = selectedDay;
			mTextBirthday.setText(day + "-" + month + "-" + year);
			}
		  }
	};
	
	private void showBirthdayPicker(){
		// After a rejected date the fields are unchanged, so the reopened picker snapshots the
		// same birthday.
		oldBirthday = day + "-" + month + "-" + year;
		DatePickerDialog picker = new DatePickerDialog(getActivity(),
				datePickerListener, year, month-1, day);
		// With the picker as its own listener, its built-in handling reports the date to
		// datePickerListener.
		picker.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.pick_date_ok), picker);
		picker.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.pick_date_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				
				// The snapshot is d-m-y, so the parts are read in day, month, year order.
				String[] arrayBirthday = oldBirthday.split("-");
			     try {
			    	 day = Integer.parseInt(arrayBirthday[0]);
			    	 month = Integer.parseInt(arrayBirthday[1]);
			    	 year = Integer.parseInt(arrayBirthday[2]);
			     } catch(NumberFormatException nfe)  
			     {  
			    	 day = 1;
			    	 month = 1;
			    	 year = 1970;
			     } 
				mTextBirthday.setText(oldBirthday);
			}
		});
		picker.show();
	}
	
	/**
	 * The preselected item is taken from the displayed label. Each tap in the list overwrites
	 * genderID, so Cancel, Back and a touch outside restore it.
	 */
	private void showGenderPicker(){
		// List positions match the gender codes, 0 male and 1 female.
		final CharSequence[] listGender = {getString(R.string.male), getString(R.string.female) };
		if(mTextGender.getText().toString().equals(getString(R.string.male))){
			oldGenderID = 0;
		}else if(mTextGender.getText().toString().equals(getString(R.string.female))){
			oldGenderID = 1;
		}else{
			oldGenderID = -1;
		}
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
		alt_bld.setTitle(getResources().getString(R.string.select_gender));
		alt_bld.setSingleChoiceItems(listGender, oldGenderID, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Taps change genderID at once; the label only changes on Done.
				genderID = item;
			}
		});
		alt_bld.setPositiveButton(getResources().getString(R.string.alert_done), new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setGenderTextView(genderID);
				oldGenderID = -1;
			}
		});
		alt_bld.setNegativeButton(getResources().getString(R.string.alert_cancel_huy), new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				genderID = oldGenderID;
			}
		});
		// Back or a touch outside cancels too.
		alt_bld.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				genderID = oldGenderID;
			}
		});
		AlertDialog alert = alt_bld.create();
		alert.show();
	}
	
	private void saveInformation(){
		// The progress dialog is closed on the empty-name path below, or when the UPDATE_PROFILE
		// reply arrives.
		Utils.createProgress(getActivity(), R.string.updating);
		
		// helper is an inherited field, created on first use and then reused.
		if (helper == null)
			helper = new ServiceHelper(getActivity());
		String fullName = mEdittextName.getText().toString().trim();
		if(fullName.equals("")){
			Utils.dismissProgress();
			Utils.showAlert(getActivity(), getResources().getString(R.string.alert_title_error), getResources().getString(R.string.error_user_null), null, getResources().getString(R.string.alert_close), null);
		}else{
			// The first word becomes the first name and the rest the last name, so "A B C" gives
			// "A" and "B C". Repeated spaces make empty pieces, and only those at the ends are
			// trimmed, so "A  B" gives "A" and "B".
			String[] name = fullName.split(" ");
			String firstName = "";
			String lastName = "";
			if(name.length == 1){
				firstName = name[0];
				lastName = "";
			}else if(name.length == 2){
				firstName = name[0];
				lastName = name[1];
			} else if(name.length > 2){
				firstName = name[0];
				for (int i = 1; i < name.length; i++) {
					lastName += name[i] + " ";
				}
				lastName = lastName.trim();
			}
			
			// Sent without zero padding, as in 1990-5-20; genderID 0 goes out as "1" and 1 as "2".
			String birthday = year + "-" + month + "-" + day;
			String gender = Integer.toString(genderID + 1);
			helper.performUpdateProfile(firstName, lastName, birthday, gender);
		}
	}
	
	private void logout(){
		// Signs out the stored account and the model, then finish removes this activity so the
		// sign-in screen replaces it.
		AccountUtils.signOut(ZinBookApplication.getInstance());
		
		model.logOut();
		Intent intent = new Intent(getActivity(), SignInActivity.class);
		startActivity(intent);
		getActivity().finish();
	}
	
	@Override
	protected List<String> getFilters() {
		List<String> filters = new ArrayList<String>();
		filters.add("com.drabelor.ebook.GET_USER_PROFILE");
		filters.add("com.drabelor.ebook.UPDATE_PROFILE");
		return filters;
	}
	
	@Override
	protected void onLoadFinish(Intent intent) {
		if(intent.getAction().equals("com.drabelor.ebook.GET_USER_PROFILE")){
			Login login = (Login)intent
					.getSerializableExtra("bundle_object");
			if(login != null){
				// Only code 0 with a profile body updates the screen and cache; any other reply is
				// ignored.
				if(login.code == 0 && login.login != null){
					setUserInformation(login.login);
				}
			}
		}else if(intent.getAction().equals("com.drabelor.ebook.UPDATE_PROFILE")){
			// Closes the progress before checking the result; a missing body is shown as a network
			// error.
			Utils.dismissProgress();
			General result = (General)intent
					.getSerializableExtra("bundle_object");
		if(result != null){
			if(result.code == 0){
				Utils.showToast(getActivity(), R.string.update_profile_success);
				// Refetching replaces the typed values with the server's copy and caches it.
				getUserInformationFromServer();
			}else{
				Utils.showToast(getActivity(), R.string.update_profile_failed);
			}
		}else{
			Utils.showToast(getActivity(), R.string.error_network);
		}
		}
	}
	
	@Override
	public void onResume() {
		// Requests a fresh profile every time the fragment resumes.
		getUserInformationFromServer();
		super.onResume();
	}
}
