/*
 * Lets the user request a password reset by email and then returns to the login screen. The send
 * button checks the address locally, shows the spinner and asks the shared HttpRequest to reset
 * it. The fragment listens as an Observer of that singleton from onCreateView until onDestroy.
 * Replies arrive through update as Bundles, and only kRESET_PASSWORD is handled. Success shows a
 * message and returns to LoginFragment after three seconds, while failure shows the reply's error
 * text.
 */
package com.lanrerio.fragment;

import android.app.Activity;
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
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.lanrerio.core.Helper;
import com.lanrerio.core.HttpRequest;
import com.lanrerio.snapfan.R;
import com.lanrerio.snapfan.SnapfanApplication;
import com.lanrerio.ui.CroutonBuilder;
import com.lanrerio.ui.PressedStateOnTouchListener;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class ForgottenPasswordFragment extends SherlockFragment implements Observer {

	private ProgressBar progress;
	private TextView emailTextView;
	/**
	 * Package-private; showLoading hides it while a request is in flight and restores it
	 * afterwards.
	 */
	TextView send;

	@Override
	public void onResume() {
		super.onResume();
		// Clears croutons still queued from other screens; onPause and onDestroy do the same so
		// none outlive this one.
		Crouton.cancelAllCroutons();
		EasyTracker.getInstance(SnapfanApplication.getAppContext()).set(Fields.SCREEN_NAME, "Forgotten Password");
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
		// Pairs with addObserver in onCreateView so the singleton stops calling back into a
		// destroyed fragment.
		HttpRequest.getInstance().deleteObserver(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View inflatedView = inflater.inflate(R.layout.forgotten_password_fragment, null);
		HttpRequest.getInstance().addObserver(this);
		progress = (ProgressBar) inflatedView.findViewById(R.id.progressBar1);
		emailTextView = (TextView) inflatedView.findViewById(R.id.emailTextView);

		Typeface font2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/avenir_medium_oblique.ttf");
		send = (TextView) inflatedView.findViewById(R.id.connectButton);
		send.setTypeface(font2);

		// View.getAlpha exists only from API 11, so older devices get no pressed-state listener.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			send.setOnTouchListener(new PressedStateOnTouchListener(send.getAlpha()));
		}
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				boolean error = false;
				String email = emailTextView.getText().toString();
				// Checked locally against the platform email pattern, and an empty field fails it
				// as well.
				if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
					error = true;
					CroutonBuilder.showAlert1(getActivity(), "Email incorrect", R.id.croutonContainer2);

				}
				if (!error) {
					// Hiding the button also stops a second tap from sending another request until
					// update restores it.
					showLoading(true);
					HttpRequest.getInstance().resetPassword(email);
				}

			}
		});

		ImageButton backButton = (ImageButton) inflatedView.findViewById(R.id.backButton);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			backButton.setOnTouchListener(new PressedStateOnTouchListener(backButton.getAlpha()));
		}
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backToPrev();
			}
		});

		showLoading(false);
		return inflatedView;

	}

	public void backToPrev() {

		Helper.hideKeyboard(getActivity());
		// Replaces main_frame with a fresh LoginFragment using slide transitions; a new fragment
		// has no tag yet, so it is added without one.
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_left, R.anim.slide_out_left);
		LoginFragment loginFragment = new LoginFragment();
		ft.replace(R.id.main_frame, loginFragment, loginFragment.getTag()).commit();
	}

	public void showLoading(boolean b) {
		if (b) {
			send.setVisibility(View.INVISIBLE);
			progress.setVisibility(View.VISIBLE);
		} else {
			send.setVisibility(View.VISIBLE);
			progress.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Every notification from HttpRequest is cast to a Bundle and must carry a notif string;
		// notifications for other requests are ignored.
		final Bundle bData = (Bundle) data;
		String notif = bData.getString("notif");
		if (notif.equals("kRESET_PASSWORD")) {
			// Views are changed only inside runOnUiThread, so this works whichever thread sends
			// the notification.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {

					showLoading(false);

					boolean success = bData.getBoolean("success");
					if (success) {
						CroutonBuilder.showSuccess(getActivity(), "A new password has been sent to your email address", R.id.croutonContainer2);
						EasyTracker.getInstance(SnapfanApplication.getAppContext()).send(MapBuilder.createEvent("user", "reset_password", null, null).build());
						// The task runs on the Timer's own background thread, hence the second hop
						// to the UI thread below.
						Timer t = new Timer();
						// Go back to the login screen after a short delay
						TimerTask tTask = new TimerTask() {

							@Override
							public void run() {
								// Null once the user has left this screen: there is nothing to go
								// back from.
								Activity activity = getActivity();
								if (activity != null) activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										backToPrev();

									}
								});
							}

						};

						// 3000 ms leaves the success message on screen before the login screen
						// slides in.
						t.schedule(tTask, 3000);
					} else {
						// Shows the reply's error_message text as it is.
						String error = bData.getString("error_message");
						CroutonBuilder.showAlert1(getActivity(), error, R.id.croutonContainer2);
					}
				}
			});
		}

	}
}
