/*
 * Shows the registration screen: on creation it sets the register layout, hides the action bar and
 * places a new RegisterFragment in main_frame with one replace transaction.
 */
package com.lanrerio.snapfan;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lanrerio.fragment.RegisterFragment;

/**
 * Hosts RegisterFragment in main_frame. HomeContainerActivity starts it with request code 1 and
 * reads its result.
 */
public class RegisterActivity extends SherlockFragmentActivity {

	final String TAG = "RegisterActivity";
	protected RegisterFragment mRegisterFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		getSupportActionBar().hide();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction t = fm.beginTransaction();
		mRegisterFragment = new RegisterFragment();
		// replace drops whatever main_frame already holds, so a fragment restored after
		// re-creation is swapped for the new one instead of stacked under it.
		t.replace(R.id.main_frame, mRegisterFragment);
		t.commit();
	}
}
