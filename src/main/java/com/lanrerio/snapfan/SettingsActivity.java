/*
 * Shows the account settings screen and edits the account. It fills the name and email fields from
 * SnapfanUser, and hides the email and password fields for Facebook-connected users. Logout stops
 * socket listening and calls HttpRequest logout before finishing. Save checks the fields, stops at
 * the first problem with an alert, and on success updates and saves SnapfanUser, notifies
 * HttpRequest, sends editAccount and finishes.
 */
package com.lanrerio.snapfan;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.lanrerio.core.HttpRequest;
import com.lanrerio.core.SnapfanSocket;
import com.lanrerio.core.SnapfanUser;
import com.lanrerio.ui.CroutonBuilder;
import com.lanrerio.ui.PressedStateOnTouchListener;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.regex.Pattern;

public class SettingsActivity extends SherlockFragmentActivity {
	final String TAG = "SettingsActivity";
	TextView emailTextView;
	TextView passwordTextView;

	@Override
	public void onResume() {
		super.onResume();
		Crouton.cancelAllCroutons();
		// A screen view is sent on every resume, not only when the activity is first created.
		EasyTracker.getInstance(SnapfanApplication.getAppContext()).set(Fields.SCREEN_NAME, "Settings");
		EasyTracker.getInstance(SnapfanApplication.getAppContext()).send(MapBuilder.createAppView().build());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Crouton.cancelAllCroutons();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Crouton.cancelAllCroutons();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		getSupportActionBar().hide();
		
		TextView buildTextView = (TextView) findViewById(R.id.buildTextView);
		String buildVersionString = "Snapfan - ";
		// "v" is appended before the lookup, so a failed lookup gives "Snapfan - v - " plus the
		// build date; with versionName "1.2" it gives "Snapfan - v1.2  - " plus the date, with two
		// spaces.
		try {
			buildVersionString += "v";
			buildVersionString += getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			buildVersionString += " ";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		buildVersionString += " - " + getString(R.string.build_date);
		
		buildTextView.setText(buildVersionString);
		
		ImageButton closeButton = (ImageButton) findViewById(R.id.backButton);
		emailTextView = (TextView) findViewById(R.id.emailTextView);
		passwordTextView = (TextView) findViewById(R.id.passwordEditText);
		final TextView firstNameTextView = (TextView) findViewById(R.id.fristNameEditText);
		final TextView lastNameTextView = (TextView) findViewById(R.id.nameTextView);
		final CheckBox partnersCheckBox = (CheckBox) findViewById(R.id.partnersCheckBox);
		// The partners option is never shown and its value is not read on save.
		partnersCheckBox.setVisibility(View.GONE);
		
		RelativeLayout logoutButton = (RelativeLayout) findViewById(R.id.logoutButton);
		emailTextView.setInputType(InputType.TYPE_CLASS_TEXT);
		// Combining the text class with the password variation masks the typed characters.
		passwordTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		emailTextView.setText(SnapfanUser.getInstance().getEmail());
		firstNameTextView.setText(SnapfanUser.getInstance().getFirstName());
		lastNameTextView.setText(SnapfanUser.getInstance().getLastName());

		
		// Facebook users have no email or password to edit here, so both fields are hidden.
		if (SnapfanUser.getInstance().isFacebookConnected()) {
			emailTextView.setVisibility(View.GONE);
			passwordTextView.setVisibility(View.GONE);
		} else {
			emailTextView.setVisibility(View.VISIBLE);
			passwordTextView.setVisibility(View.VISIBLE);
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			 closeButton.setOnTouchListener(new PressedStateOnTouchListener(closeButton.getAlpha()));
		}

		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			 logoutButton.setOnTouchListener(new PressedStateOnTouchListener(logoutButton.getAlpha()));
		}
		
		logoutButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Socket listening is stopped first, then HttpRequest logout is called, and the
				// screen closes right after.
				SnapfanSocket.getInstance().stopListenning();
				HttpRequest.getInstance().logout();
		    	EasyTracker.getInstance(SnapfanApplication.getAppContext()).send(MapBuilder.createEvent("user", "log_out", null, null).build());
				finish();
			}
		});
		
		ImageButton saveButton = (ImageButton) findViewById(R.id.saveButton2);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			 saveButton.setOnTouchListener(new PressedStateOnTouchListener(saveButton.getAlpha()));
		}
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Collects errors so that only one "Please check the fields" alert shows; for
				// example, an empty email and an empty last name give one alert, not two.
				boolean hasError = false;
				String email = emailTextView.getText().toString();
				String password = passwordTextView.getText().toString();
				String lastName = lastNameTextView.getText().toString();
				String firstName = firstNameTextView.getText().toString();
				
				if (!SnapfanUser.getInstance().isFacebookConnected()) {
					if (email.length() == 0) {
						hasError = true;
						CroutonBuilder.showAlert1(SettingsActivity.this, "Please check the fields",R.id.croutonContainer4);
					}
				}

				// Both names are required for every account, Facebook-connected or not.
				if (lastName.length() == 0 || firstName.length() == 0) {
					if (!hasError)
						CroutonBuilder.showAlert1(SettingsActivity.this, "Please check the fields",R.id.croutonContainer4);
					hasError = true;
			    } else {
					    // Like the empty check, skipped for Facebook accounts, whose email field is
					    // hidden.
					    Pattern emailPattern = Patterns.EMAIL_ADDRESS;
					    if (!SnapfanUser.getInstance().isFacebookConnected() && !emailPattern.matcher(email).matches()) {
							hasError = true;
							CroutonBuilder.showAlert1(SettingsActivity.this, "Email incorrect",R.id.croutonContainer4);
					    }
			    }

				if (!hasError) {
					SnapfanUser.getInstance().setEmail(email);
					SnapfanUser.getInstance().setFirstName(firstName);
					SnapfanUser.getInstance().setLastName(lastName);
					
					// The user is saved locally before the server is told, and the password goes
					// to editAccount exactly as typed, empty if the field was left blank.
					SnapfanUser.getInstance().save(getApplicationContext());
					HttpRequest.getInstance().notifyUpdateUserInfos();
					HttpRequest.getInstance().editAccount(email, password, firstName, lastName);
			    	EasyTracker.getInstance(SnapfanApplication.getAppContext()).send(MapBuilder.createEvent("user", "update_account", null, null).build());
					finish();
				}
			}
		});
	}
	

}
