/*
 * Ties the camera screen and its sliding menu to sign-in state and to HttpRequest's notifications.
 * onCreate builds the menu and the content and registers as an observer, which onDestroy undoes.
 * onResume either launches the sign-in flow or asks once for the signed-in data. onActivityResult,
 * which Android calls before onResume, clears the launch guard or closes the app. update reacts to
 * one notification by opening the menu on the UI thread.
 */
package com.lanrerio.snapfan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lanrerio.core.HttpRequest;
import com.lanrerio.core.SnapfanUser;
import com.lanrerio.fragment.CountryMenuFragment;
import com.lanrerio.fragment.MainFragment;
import com.lanrerio.fragment.MainMenuFragment;

import java.util.Observable;
import java.util.Observer;

/**
 * The launcher. Its content is the camera screen (MainFragment) and its sliding menu holds
 * menu_frame, which starts with MainMenuFragment, above the My photos, Settings
 * and Countries buttons. A signed-out user goes through HomeContainerActivity first. It listens
 * to HttpRequest notifications while alive.
 */
public class MainActivity extends SherlockFragmentActivity implements Observer {

	final String TAG = "MainActivity";
	private SlidingMenu mSlidingMenu;

	/**
	 * True while HomeContainerActivity is open, so it is started only once at a time.
	 */
	private boolean mHomeShown = false;

	/**
	 * True once the signed-in data has been asked for. A logout clears it, so the next sign-in
	 * asks again.
	 */
	private boolean mDataAsked = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the observer added in onCreate, so HttpRequest stops calling update on a
		// destroyed activity and no longer holds it.
		HttpRequest.getInstance().deleteObserver(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.setContent(getLayoutInflater().inflate(R.layout.activity_main, null));
		View menu = getLayoutInflater().inflate(R.layout.menu_frame, null);
		mSlidingMenu.setMenu(menu);
		// The SlidingMenu itself is the whole content view, wrapping activity_main and menu_frame.
		setContentView(mSlidingMenu);
		getSupportActionBar().hide();
		// Registered before any request is made, so notifications from onResume's calls reach
		// update.
		HttpRequest.getInstance().addObserver(this);

		// After a recreation the fragment manager restores both fragments itself.
		if (savedInstanceState == null) {
			FragmentTransaction t = getSupportFragmentManager().beginTransaction();
			t.replace(R.id.content_frame, new MainFragment());
			// Untagged: each menu screen passes its own tag on to the next one, and their back buttons
			// look the main menu up by tag and cast what they find; a tagged main menu would hand
			// that tag to every screen after it. Found nothing, they build a new main menu.
			t.replace(R.id.menu_frame, new MainMenuFragment());
			t.commit();
		}

		// Listeners are set on every onCreate, since a recreated activity has new views even when
		// its fragments are restored.
		menu.findViewById(R.id.myPhotosButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, MyPhotosActivity.class));
			}
		});

		menu.findViewById(R.id.settingsButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, SettingsActivity.class));
			}
		});

		menu.findViewById(R.id.countriesButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				// Slide animations for entering and leaving, and for the two reverse moves when
				// the back key pops this change.
				ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
				// The back-stack entry is named MAIN_MENU, so popping it brings the previous menu
				// back into menu_frame.
				ft.replace(R.id.menu_frame, new CountryMenuFragment()).addToBackStack("MAIN_MENU").commit();
			}
		});
	}

	/**
	 * Signed out (at start, or back from Settings after a logout), the welcome and sign-in flow
	 * runs first. Signed in, what the camera screen and the menu show is asked for once.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Example: after the sign-in flow returns RESULT_FIRST_USER, onActivityResult has cleared
		// mHomeShown. If the user is now connected, this branch is skipped and the data is asked
		// for; otherwise the flow is launched again.
		if (!SnapfanUser.getInstance().isConnected()) {
			mDataAsked = false;
			if (!mHomeShown) {
				mHomeShown = true;
				// Request code 1 is the one onActivityResult checks.
				startActivityForResult(new Intent(this, HomeContainerActivity.class), 1);
			}
		} else if (!mDataAsked) {
			mDataAsked = true;
			HttpRequest.getInstance().getFirstGame();
			HttpRequest.getInstance().getSupportedTeams();
			HttpRequest.getInstance().notifyGetUserLocation();
		}
	}

	/**
	 * RESULT_FIRST_USER means the user is through and signed in: onResume carries on. Any other
	 * result (the flow was left with the back key) closes the app, which shows nothing to a
	 * signed-out user.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			// Cleared on every result so the next onResume may launch the flow again.
			mHomeShown = false;
			if (resultCode != RESULT_FIRST_USER) {
				finish();
			}
		}
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void toggleMenu() {
		// Opens the menu when it is closed and closes it when it is open.
		mSlidingMenu.toggle();
	}

	public void hideMenu() {
		// Slides the menu away and shows the content.
		mSlidingMenu.showContent();
	}

	/**
	 * Opens the filter screen on the cached picture, with the skin chosen on the camera screen.
	 */
	public void showResultImage(String picturePath, int skinIndex) {
		Intent intent = new Intent(this, PhotoResultActivity.class);
		intent.putExtra("picturePath", picturePath);
		intent.putExtra("skinIndex", skinIndex);
		startActivity(intent);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Expects a Bundle with a non-null "notif" string.
		Bundle b = (Bundle) data;
		String notif = b.getString("notif");
		// Other notifications are ignored here.
		if (notif.equals("kPLAY_MENU_ANIM")) {
			// Shows the new user the menu once, after the welcome flow.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mSlidingMenu.showMenu();
				}
			});
		}
	}
}
