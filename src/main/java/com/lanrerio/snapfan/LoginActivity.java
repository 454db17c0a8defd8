/*
 * Hosts a LoginFragment in the main frame with the action bar hidden; HomeContainerActivity starts
 * it for a result.
 */
package com.lanrerio.snapfan;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lanrerio.fragment.LoginFragment;

public class LoginActivity extends SherlockFragmentActivity {

	final String TAG = "LoginActivity";
	protected LoginFragment mLoginFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		getSupportActionBar().hide();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction t = fm.beginTransaction();
		mLoginFragment = new LoginFragment();
		t.replace(R.id.main_frame, mLoginFragment);
		t.commit();
	}

	public void showForgottenPassword() {
	}
	
	public void backToLogin() {
	}
	
	/**
	 * Overridden without calling super, so the back key does not close this screen.
	 */
	@Override
	public void onBackPressed() {
	}
}
