/*
 * Registers a user either from an email form or through Facebook login, then finishes the hosting
 * activity once the new account follows the team chosen earlier. Both paths require
 * HttpRequest.welcomeChoiceTeam to be set; if it is null, the Facebook session is closed and an
 * info message is shown instead. Requests go through the HttpRequest singleton, and their results
 * come back through the Observer update method, keyed by the "notif" string in a Bundle. A
 * successful register of either kind leads to addTeamsToFollow, and that reply saves the connected
 * user and finishes with RESULT_FIRST_USER. A Facebook account that is already registered is
 * signed in and its user infos fetched before finishing.
 */
package com.lanrerio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.lanrerio.core.Helper;
import com.lanrerio.core.HttpRequest;
import com.lanrerio.core.SnapfanUser;
import com.lanrerio.snapfan.R;
import com.lanrerio.snapfan.SnapfanApplication;
import com.lanrerio.ui.CroutonBuilder;
import com.lanrerio.ui.PressedStateOnTouchListener;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

public class RegisterFragment extends SherlockFragment implements Observer {

	private static final String TAG = "RegisterFragment";

	private UiLifecycleHelper uiHelper;

	private TextView emailTextView;
	private TextView passwordTextView;
	private TextView firstNameTextView;
	private TextView lastNameTextView;

	/**
	 * Cleared after the first successful profile request, so later opened-state callbacks (the
	 * onResume replay and the status callback) do not send registerFb twice. A failed registration
	 * or sign-in sets it again, so the next Facebook login retries.
	 */
	private boolean needFbInfos = true;
	/**
	 * Kept so that an "already_registered" reply can call signInFb with the same credentials; both
	 * are saved in onSaveInstanceState and restored in onCreate.
	 */
	private String mFacebookId;
	private String mFacebookToken;

	private LoginButton fbButton;
	private TextView sendButton;

	private ProgressBar mProgressBar;
	private ProgressBar mFbProgressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The callback field is initialized before onCreate runs, so the helper never receives a
		// null status callback.
		this.uiHelper = new UiLifecycleHelper(getActivity(), callback);
		this.uiHelper.onCreate(savedInstanceState);

		// Starts from a closed session, so an opened session left from earlier cannot reach
		// onSessionStateChange and start a profile fetch and registration without a new login.
		Session.getActiveSession().close();

		// Stays registered until onDestroy; update receives every HttpRequest notification, so it
		// filters them by their notif string.
		HttpRequest.getInstance().addObserver(this);

		if (savedInstanceState != null) {
			this.mFacebookId = savedInstanceState.getString("mFacebookId");
			this.mFacebookToken = savedInstanceState.getString("mFacebookToken");
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		Session session = Session.getActiveSession();
		// Passes an already opened or closed session to the same handler the status callback uses;
		// needFbInfos keeps a second opened-state call from sending registerFb again.
		if (session != null && (session.isOpened() || session.isClosed())) {
			this.onSessionStateChange(session, session.getState(), null);
		}

		this.uiHelper.onResume();

		Crouton.cancelAllCroutons();

		EasyTracker.getInstance(SnapfanApplication.getAppContext()).set(Fields.SCREEN_NAME, "Registration");
		EasyTracker.getInstance(SnapfanApplication.getAppContext()).send(MapBuilder.createAppView().build());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		this.uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
		this.uiHelper.onPause();
		Crouton.cancelAllCroutons();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.uiHelper.onDestroy();
		Crouton.cancelAllCroutons();
		HttpRequest.getInstance().deleteObserver(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.uiHelper.onSaveInstanceState(outState);
		outState.putString("mFacebookId", this.mFacebookId);
		outState.putString("mFacebookToken", this.mFacebookToken);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View inflatedView = inflater.inflate(R.layout.register_fragment, null);

		this.emailTextView = (TextView) inflatedView.findViewById(R.id.emailTextView);
		this.passwordTextView = (TextView) inflatedView.findViewById(R.id.passwordTextView);
		this.firstNameTextView = (TextView) inflatedView.findViewById(R.id.firstNameTextView);
		this.lastNameTextView = (TextView) inflatedView.findViewById(R.id.nameTextView);

		// Email is plain text, while the password variation masks the typed characters.
		this.emailTextView.setInputType(InputType.TYPE_CLASS_TEXT);
		this.passwordTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		this.mProgressBar = (ProgressBar) inflatedView.findViewById(R.id.progressBarRegister);
		this.mProgressBar.setVisibility(View.INVISIBLE);

		this.mFbProgressBar = (ProgressBar) inflatedView.findViewById(R.id.progressBarFb);
		this.mFbProgressBar.setVisibility(View.INVISIBLE);

		// Tapping the background of the form hides the soft keyboard.
		RelativeLayout layout = (RelativeLayout) inflatedView.findViewById(R.id.RelativeLayout1);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Helper.hideKeyboard(getActivity());
			}
		});


		this.sendButton = (TextView)inflatedView.findViewById(R.id.sendButton);

		Typeface font2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/avenir_medium_oblique.ttf");
		this.sendButton.setTypeface(font2);

		// View.getAlpha exists only from Honeycomb on, so older devices get no pressed-state
		// listener.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.sendButton.setOnTouchListener(new PressedStateOnTouchListener(sendButton.getAlpha()));
		}

		this.sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The spinner replaces the button at once; every path that does not send a request
				// hides it again.
				showButtonProgress(true);
				boolean error = false;

				String email = emailTextView.getText().toString();
				String password = passwordTextView.getText().toString();
				String lastName = lastNameTextView.getText().toString();
				String firstName = firstNameTextView.getText().toString();
				// Sent as true for every email registration.
				boolean acceptPartnersOffers = true;

				// Example: an empty first name shows "Please check the fields", and the email
				// pattern is checked only when all four fields are filled.
				if (email.length() == 0 || password.length() == 0 || lastName.length() == 0 || firstName.length() == 0) {
					error = true;
					CroutonBuilder.showAlert1(getActivity(), "Please check the fields", R.id.croutonContainer3);
				} else {
					if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
						error = true;
						CroutonBuilder.showAlert1(getActivity(), "Email incorrect", R.id.croutonContainer3);
					}
				}

				if (!error) {
					if (HttpRequest.getInstance().welcomeChoiceTeam == null) {
						Session.getActiveSession().close();
						CroutonBuilder.showInfo(getActivity(), "Please choose your favorite team first");
						showButtonProgress(false);
					} else {
						// Marked in progress before the request; it is cleared only when the
						// kADD_TEAMS_TO_SUPPORT_REGISTER reply arrives.
						HttpRequest.getInstance().registerInProgress = true;
						showButtonProgress(true);
						HttpRequest.getInstance().register(email, password, firstName, lastName, acceptPartnersOffers);
					}
				} else {
					showButtonProgress(false);
				}
			}
		});

		this.fbButton = (LoginButton)inflatedView.findViewById(R.id.fbButton);
		this.fbButton.setFragment(this);
		// These permissions supply the email and birthday that getFacebookUserInfos sends to
		// registerFb.
		this.fbButton.setReadPermissions(Arrays.asList("email", "user_birthday"));

		ImageButton backButton = (ImageButton)inflatedView.findViewById(R.id.backButton);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			backButton.setOnTouchListener(new PressedStateOnTouchListener(backButton.getAlpha()));
		}

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back cancels registration, so the caller receives RESULT_CANCELED.
				getActivity().setResult(Activity.RESULT_CANCELED);
				getActivity().finish();
			}
		});

		return inflatedView;
	}

	/**
	 * Fetches the logged-in profile asynchronously and, on success, stores the id and token and
	 * sends registerFb; the reply arrives in update as kFBREGISTER.
	 */
	private void getFacebookUserInfos(final Session session) {
		showFbProgress(true);

		Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {
				if (user == null) {
					CroutonBuilder.showAlert1(getActivity(), "Error with facebook servers", R.id.croutonContainer3);
					showFbProgress(false);
				} else {
					// Cleared before registerFb is sent, so an opened-state call that comes while
					// the request is pending does not fetch the profile again.
					needFbInfos = false;
					mFacebookId = user.getId();
					mFacebookToken = session.getAccessToken();

					HttpRequest.getInstance().registerInProgress = true;

					// Stays empty when the profile has no location. The location is a place named
					// after the city.
					String city = "";
					if (user.getLocation() != null) {
						city = user.getLocation().getName();
					}

					// The email is read as a raw property of the profile and cast to String.
					HttpRequest.getInstance().registerFb(user.getId(), session.getAccessToken(), (String) user.getProperty("email"), user.getFirstName(), user.getLastName(), city, user.getBirthday());
				}
			}
		});
	}

	/**
	 * Routes Facebook session changes to onSessionStateChange through the UiLifecycleHelper.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
						 Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * Only the opened state does work: with a chosen team and needFbInfos set, it fetches the
	 * profile; without a team it closes the session so the login does not go further.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if (state.isOpened()) {
			if(this.needFbInfos) {
				if (HttpRequest.getInstance().welcomeChoiceTeam == null) {
					Session.getActiveSession().close();
					CroutonBuilder.showInfo(getActivity(), "Please choose your favorite team first");
					showButtonProgress(false);
				} else {
					this.getFacebookUserInfos(session);
				}
			}
		} else if (state.isClosed()) {
			Log.i(TAG, "Logged out...");
		}
	}

	/**
	 * Swaps the Facebook button for its spinner; INVISIBLE keeps the layout space, so the
	 * surrounding views do not move.
	 */
	private void showFbProgress(Boolean b) {
		if (b) {
			this.mFbProgressBar.setVisibility(View.VISIBLE);
			this.fbButton.setVisibility(View.INVISIBLE);
		} else {
			this.mFbProgressBar.setVisibility(View.INVISIBLE);
			this.fbButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Swaps the send button for its spinner, in the same way as showFbProgress.
	 */
	private void showButtonProgress(Boolean b) {
		if (b) {
			this.mProgressBar.setVisibility(View.VISIBLE);
			this.sendButton.setVisibility(View.INVISIBLE);
		} else {
			this.mProgressBar.setVisibility(View.INVISIBLE);
			this.sendButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void update(Observable observable, Object data) {

		// Every notification is expected to be a Bundle carrying "success" and "notif"; failures
		// also carry "error_message".
		final Bundle bData = (Bundle)data;
		final boolean success = bData.getBoolean("success");
		final String notif = bData.getString("notif");

		// A failed Facebook registration either signs in an existing account or shows the error
		// and resets the form.
		if (!success && notif.equals("kFBREGISTER")) {
			Log.v(TAG, "REGISTER ERROR");

			if (bData.getBoolean("already_registered")) {
				// The user is already registered, we will send an other request to login him
				if (mFacebookId != null && mFacebookToken != null) {
					// Signs in only when both id and token are known; the reply comes back as
					// kSIGNIN_FB.
					HttpRequest.getInstance().signInFb(mFacebookToken, mFacebookId);
				}
			} else {
				// The session is closed, so the next Facebook login fetches the profile again.
				this.needFbInfos = true;
				if (this.getActivity() != null) {
					// UI changes go through runOnUiThread, so they run on the main thread
					// whichever thread sent the notification.
					this.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Session.getActiveSession().close();
							CroutonBuilder.showAlert1(getActivity(), bData.getString("error_message"), R.id.croutonContainer3);
							showButtonProgress(false);
							showFbProgress(false);
						}
					});
				}
			}
		} else if (!success && notif.equals("kREGISTER")) {
			Log.v(TAG, "REGISTER ERROR");

			// The session is closed before the error is posted to the UI thread.
			Session.getActiveSession().close();
			if (this.getActivity() != null) {
				this.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CroutonBuilder.showAlert1(getActivity(), bData.getString("error_message"), R.id.croutonContainer3);
						showButtonProgress(false);
						showFbProgress(false);
					}
				});
			}
		} else if (notif.equals("kFBREGISTER") || notif.equals("kREGISTER")) {
			// The team id is turned into a string by appending "".
			String teamId = HttpRequest.getInstance().welcomeChoiceTeam.getId() + "";

			HttpRequest.getInstance().addTeamsToFollow(new String[] {teamId});

			EasyTracker.getInstance(SnapfanApplication.getAppContext()).send(MapBuilder.createEvent("team", "follow", HttpRequest.getInstance().welcomeChoiceTeam.getName(), null).build());
			// The event label is "facebook" for kFBREGISTER and "email" for kREGISTER.
			EasyTracker.getInstance(SnapfanApplication.getAppContext()).send(MapBuilder.createEvent("register", "type", (notif.equals("kFBREGISTER"))?"facebook":"email", null).build());
		} else if (notif.equals("kADD_TEAMS_TO_SUPPORT_REGISTER")) {
			if (this.getActivity() != null) {
				this.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showFbProgress(false);
						showButtonProgress(false);
					}
				});
			}

			HttpRequest.getInstance().registerInProgress = false;

			HttpRequest.getInstance().getFirstGame();
			HttpRequest.getInstance().getMyGames();
			HttpRequest.getInstance().getSupportedTeams();

			SnapfanUser.getInstance().setConnected(true);

			// Saving and finishing need an attached activity, but the connected flag and the data
			// requests are set even without one.
			if (this.getActivity() != null) {
				SnapfanUser.getInstance().save(this.getActivity());

				this.getActivity().setResult(Activity.RESULT_FIRST_USER);
				this.getActivity().finish();
			}
		} else if (notif.equals("kSIGNIN_FB")) {
			if (success) {
				HttpRequest.getInstance().getUserInfos();
			} else if (this.getActivity() != null) {
				this.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Set again on failure, so the next Facebook login fetches the profile and
						// registers once more.
						needFbInfos = true;
						CroutonBuilder.showAlert1(getActivity(), bData.getString("error_message"), R.id.croutonContainer3);
						showFbProgress(false);
					}
				});
			}
		} else if (notif.equals("kUSER_INFOS")) {
			if(success) {
				if (this.getActivity() != null) {
					SnapfanUser.getInstance().setConnected(true);
					SnapfanUser.getInstance().save(this.getActivity());

					HttpRequest.getInstance().getFirstGame();
					HttpRequest.getInstance().getMyGames();
					HttpRequest.getInstance().getSupportedTeams();

					this.getActivity().setResult(Activity.RESULT_FIRST_USER);
					this.getActivity().finish();

					this.showFbProgress(false);
				}
			}
		}
	}
}
