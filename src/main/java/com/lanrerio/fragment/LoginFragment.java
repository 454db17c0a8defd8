/*
 * Login screen that signs a user in either with email and password or through a Facebook session.
 * A Facebook login opens the session, onSessionStateChange runs getFacebookUserInfos, and the /me
 * result fills SnapfanUser and starts signInFb, while the connect button validates the fields and
 * starts signInEmail. HttpRequest reports back through update with a Bundle keyed by "notif". A
 * successful sign-in asks for the user infos, and a successful kUSER_INFOS marks the user
 * connected, saves it, fires further requests and finishes the activity with RESULT_OK. The
 * needFbInfos flag and the two progress/button pairs are the state shared between these paths.
 */
package com.lanrerio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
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

public class LoginFragment extends SherlockFragment implements Observer {
	
	LoginButton mFbConnectButton;
	TextView mEmailTextView;
	TextView mPasswordTextView;
	static final String TAG = "LoginFragment";
	ProgressBar mButtonProgressBar;
	ProgressBar mFbProgressBar;
	TextView connectButton;
	/**
	 * Gets every lifecycle call below passed on to it so the Facebook SDK can track the session
	 * and invoke callback when its state changes.
	 */
	private UiLifecycleHelper uiHelper;
	/**
	 * Stays true until a /me request succeeds, and is set again when the sign-in after it fails.
	 * onResume replays the open state, so without this flag every resume would send the Graph
	 * request and sign-in again.
	 */
	boolean needFbInfos=true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The helper must exist before uiHelper.onCreate, and callback is already initialised here
		// because field initialisers run before onCreate.
		uiHelper = new UiLifecycleHelper(getActivity(), callback);
	    uiHelper.onCreate(savedInstanceState);
	    
	    //logout facebook from snapfan
	    Session.getActiveSession().close();	
    	
    	// Registration is paired with deleteObserver in onDestroy, so this fragment receives
    	// HttpRequest notifications for its whole lifetime.
    	HttpRequest.getInstance().addObserver(this);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    
	    // For scenarios where the main activity is launched and user
	    // session is not null, the session state change notification
	    // may not be triggered. Trigger it if it's open/closed.
	    Session session = Session.getActiveSession();
	    // When needFbInfos is already false, an open session does nothing here. A closed one only
	    // shows the connect button again.
	    if (session != null && 
	           (session.isOpened() || session.isClosed()) ) {
	            onSessionStateChange(session, session.getState(), null);
	    }
	    
	    uiHelper.onResume();
	    
	    // Clears alerts left over from an earlier visit to this screen before it becomes visible.
	    Crouton.cancelAllCroutons();
	    
	    //analytics
	    EasyTracker.getInstance(SnapfanApplication.getAppContext()).set(Fields.SCREEN_NAME, "Log in");
	    EasyTracker.getInstance(SnapfanApplication.getAppContext()).send(MapBuilder.createAppView().build());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Passes the Facebook login activity result to the session, which then moves to opened or
	    // closed and reaches callback.
	    uiHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    uiHelper.onPause();
	    
	    Crouton.cancelAllCroutons();
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    uiHelper.onDestroy();
	    
	    Crouton.cancelAllCroutons();
	    // Without this the HttpRequest singleton would keep a reference to the destroyed fragment
	    // and keep calling update on it.
	    HttpRequest.getInstance().deleteObserver(this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View inflatedView = inflater.inflate(R.layout.login_fragment, null);
		
		// One font, loaded from assets, is shared by the register, forgotten-password and connect
		// buttons.
		Typeface font2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/avenir_medium_oblique.ttf");
		
		mButtonProgressBar = (ProgressBar)inflatedView.findViewById(R.id.progressBar1);
		mButtonProgressBar.setVisibility(View.INVISIBLE);
		
		mEmailTextView = (TextView)inflatedView.findViewById(R.id.emailTextView);
		mPasswordTextView = (TextView)inflatedView.findViewById(R.id.passwordTextView);
		
		mFbProgressBar = (ProgressBar)inflatedView.findViewById(R.id.progressBarFb3);
		mFbProgressBar.setVisibility(View.INVISIBLE);
		
		
		RelativeLayout relativeLayout = (RelativeLayout)inflatedView.findViewById(R.id.RelativeLayout1);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Helper.hideKeyboard(getActivity());
			}
		});
        
        
        ImageButton backButton = (ImageButton)inflatedView.findViewById(R.id.backButton);
        // PressedStateOnTouchListener is given the view's current alpha, and View.getAlpha only
        // exists from Honeycomb, so older devices get no pressed-state effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	backButton.setOnTouchListener(new PressedStateOnTouchListener(backButton.getAlpha()));
        }
        backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The back and register buttons both end the activity with RESULT_FIRST_USER
				// rather than RESULT_OK, so the caller sees that no login happened.
				getActivity().setResult(Activity.RESULT_FIRST_USER);
				getActivity().finish();
			}
		});
        
        TextView registerButton = (TextView)inflatedView.findViewById(R.id.registerButton);
        registerButton.setTypeface(font2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	registerButton.setOnTouchListener(new PressedStateOnTouchListener(registerButton.getAlpha()));
        }
        registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//go back
				getActivity().setResult(Activity.RESULT_FIRST_USER);
				getActivity().finish();
			}
		});
        
        
        mFbConnectButton = (LoginButton) inflatedView.findViewById(R.id.fbButtonLogin);
        // Binding the button to this fragment makes the Facebook login result return through this
        // fragment's onActivityResult.
        mFbConnectButton.setFragment(this);
        // The "email" permission is what lets getFacebookUserInfos read the email property of the
        // Graph user.
        mFbConnectButton.setReadPermissions(Arrays.asList("email", "user_birthday"));
        
        
        TextView forgottenPasswordButton = (TextView)inflatedView.findViewById(R.id.forgottenButton);
        forgottenPasswordButton.setTypeface(font2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	forgottenPasswordButton.setOnTouchListener(new PressedStateOnTouchListener(forgottenPasswordButton.getAlpha()));
        }
        forgottenPasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//replace by the forgotten password fragment
				Helper.hideKeyboard(getActivity());
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			    ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
			    ForgottenPasswordFragment fp = new ForgottenPasswordFragment();
			    // Adding the transaction to the back stack lets Back return to this login
			    // fragment, with the reverse slide animations.
			    ft.replace(R.id.main_frame, fp, fp.getTag()).addToBackStack("LoginFragment").commit();
			}
		});
        
        connectButton = (TextView)inflatedView.findViewById(R.id.connectButton);
        connectButton.setTypeface(font2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	connectButton.setOnTouchListener(new PressedStateOnTouchListener(connectButton.getAlpha()));
        }
        connectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Progress is shown before validation, so every failing branch below has to hide
				// it again.
				showButtonProgress(true);
				Crouton.cancelAllCroutons();
				
				//look if all fields are filled
				String email = mEmailTextView.getText().toString();
		        String password = mPasswordTextView.getText().toString();
		        boolean error = false;
		        // For example, a filled email with an empty password shows "Please check the
		        // fields" and skips the email pattern check altogether.
		        if ( email.length()==0 || password.length()==0) {
		        	error = true;
		        	CroutonBuilder.showAlert1(getActivity(), "Please check the fields", R.id.croutonContainer);
		        }
		        else {
		        	// Check for a valid email address.
		            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
		            	error = true;
				       	CroutonBuilder.showAlert1(getActivity(), "Email incorrect", R.id.croutonContainer);
		            }
		        }
		        if (error) {
		        	showButtonProgress(false);
		        }
		        else {
		        	// The outcome arrives later in update as a kSIGNIN_EMAIL notification. The
		        	// progress stays visible until then.
		        	HttpRequest.getInstance().signInEmail(email, password);
		        }
			}
		});
        
        Helper.hideKeyboard(getActivity());
		
		return inflatedView;
	}
	
	
	/**
	 * Every session transition reported by the SDK is routed into onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
	    @Override
	    public void call(Session session, SessionState state, Exception exception) {
	        onSessionStateChange(session, state, exception);
	    }
	};
	
	private void getFacebookUserInfos(final Session session) {
		// The Facebook button is hidden behind its progress bar while the Graph request and the
		// sign-in that follows it run.
		showFbProgress(true);
		
		
		Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
			
			@Override
			public void onCompleted(GraphUser user, Response response) {
				// A null user means the /me request failed. Closing the session here sends a
				// closed state through callback.
				if (user==null) {
					CroutonBuilder.showAlert1(getActivity(), "Check your internet connection", R.id.croutonContainer);
			       	
			       	//logout facebook from snapfan
			       	Session.getActiveSession().close();	
			       	
			       	showFbProgress(false);
				}
				else {
					// Cleared once the profile is fetched. A failed sign-in or user-info request sets
					// it again, so a reopened session fetches the profile again.
					needFbInfos=false;
					// The user is reset first, then filled from the Graph user and the session
					// token. signInFb receives the same token and id.
					SnapfanUser.getInstance().cleanUser();
		        	SnapfanUser.getInstance().setFbToken(session.getAccessToken()); 
		        	SnapfanUser.getInstance().setEmail((String) user.getProperty("email"));
		        	SnapfanUser.getInstance().setFirstName(user.getFirstName());
		        	SnapfanUser.getInstance().setLastName(user.getLastName());
		        	SnapfanUser.getInstance().setFbUserId(user.getId());
		        	// The outcome arrives in update as kSIGNIN_FB.
		        	HttpRequest.getInstance().signInFb(session.getAccessToken(), user.getId());
				}
				
			}
		});
    }
	
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
	    // Only an open session with needFbInfos still true starts a profile fetch, which keeps
	    // replayed open states from signing in twice.
	    if (state.isOpened()) {
	    	
	    	if (needFbInfos)
	    		getFacebookUserInfos(session);
			
	    } else if (state.isClosed()) {
	        // A closed session only restores the email connect button. The Facebook progress is
	        // reset by the callers that close the session.
	        showButtonProgress(false);
	    	showButtonProgress(false);
	    }
	}
	
	private void showFbProgress(final Boolean b) {
		// When the fragment is detached, getActivity is null and the visibility change is silently
		// dropped.
		if(getActivity()!=null) {
			getActivity().runOnUiThread(new Runnable() {
	  			 @Override
	  			 public void run() {
	  				if (b) {
	  					mFbProgressBar.setVisibility(View.VISIBLE);
	  					mFbConnectButton.setVisibility(View.INVISIBLE);
	  				}
	  				else {
	  					mFbProgressBar.setVisibility(View.INVISIBLE);
	  					mFbConnectButton.setVisibility(View.VISIBLE);
	  				}
	  			 }
	  		});
		}
	}
	private void showButtonProgress(final Boolean b) {
		// Works the same way as showFbProgress for the email connect button: exactly one of the
		// bar and the button is visible after each call.
		if(getActivity()!=null) {
			getActivity().runOnUiThread(new Runnable() {
	  			 @Override
	  			 public void run() {
	  				if (b) {
	  					mButtonProgressBar.setVisibility(View.VISIBLE);
	  					connectButton.setVisibility(View.INVISIBLE);
	  				}
	  				else {
	  					mButtonProgressBar.setVisibility(View.INVISIBLE);
	  					connectButton.setVisibility(View.VISIBLE);
	  				}
	  			 }
	  		});
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// data must be a Bundle with a "notif" string, or the cast or equals throws. Notifications
		// with any other "notif" value are ignored.
		final Bundle bData = (Bundle)data;
		String notif = bData.getString("notif");
		if (notif.equals("kSIGNIN_FB")) {
			boolean success = bData.getBoolean("success");
			// Both sign-in kinds share the next step: on success getUserInfos is requested, and
			// its result comes back as kUSER_INFOS.
			if (success) {
				// get user details
				HttpRequest.getInstance().getUserInfos();
				
				//analytics
				EasyTracker.getInstance(SnapfanApplication.getAppContext()).send(MapBuilder.createEvent("login", "type", "facebook", null).build());
			}
			else {
				// show error
				if (getActivity()!=null) {
		      		getActivity().runOnUiThread(new Runnable() {
		      			 @Override
		      			 public void run() {
		      				// Setting the flag again lets the next open session fetch the profile
		      				// and retry the Facebook sign-in.
		      				needFbInfos=true;
		      				CroutonBuilder.showAlert1(getActivity(), bData.getString("error_message"), R.id.croutonContainer);
		           			showFbProgress(false);
		      			 }
		      		});
				}
	      		
			}
		}
		else if (notif.equals("kSIGNIN_EMAIL")) {
			boolean success = bData.getBoolean("success");
			if (success) {
				// get user details
				HttpRequest.getInstance().getUserInfos();
				
				//analytics
				EasyTracker.getInstance(SnapfanApplication.getAppContext()).send(MapBuilder.createEvent("login", "type", "email", null).build());
			}
			else {
				if (getActivity()!=null) {
					getActivity().runOnUiThread(new Runnable() {
		      			 @Override
		      			 public void run() {
		      				showButtonProgress(false);
							CroutonBuilder.showAlert1(getActivity(), bData.getString("error_message"), R.id.croutonContainer);
							// The Facebook session is closed on an email sign-in failure as well.
							// That closed state also reaches onSessionStateChange.
							Session.getActiveSession().close();	
		      			 }
		      		});
				}
			}
		}
		else if (notif.equals("kUSER_INFOS")) {
			boolean success = bData.getBoolean("success");
			// Success is acted on only while an activity is attached. The user is saved and the
			// follow-up requests are started before the activity finishes with RESULT_OK.
			if (success) {
				// leave activity
				if (getActivity()!=null) {
					SnapfanUser.getInstance().setConnected(true);
		        	SnapfanUser.getInstance().save(getActivity());
		        	HttpRequest.getInstance().getFirstGame();
		        	HttpRequest.getInstance().getSupportedTeams();
		        	HttpRequest.getInstance().getMyGames();
		        	
		        	getActivity().setResult(Activity.RESULT_OK);
		        	getActivity().finish();
		        	
		        	showFbProgress(false);
				}
	      		
			}
			else {
				// show error
				showButtonProgress(false);
				CroutonBuilder.showAlert1(getActivity(), "Check your internet connection", R.id.croutonContainer);
		       	
		       	//logout facebook from snapfan
		       	Session.getActiveSession().close();	
		       	needFbInfos=true;
		       	
		       	showFbProgress(false);
			}
		}
		
	}
}
