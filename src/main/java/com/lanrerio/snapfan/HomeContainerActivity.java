/*
 * Drives the entry flow between the welcome, login and registration screens, launching each for a
 * result and routing on the codes they return. Request code 1 covers welcome and register, and
 * code 2 covers login. When login succeeds, or the welcome screen returns RESULT_FIRST_USER, it
 * passes RESULT_FIRST_USER to its own caller, tells HttpRequest to play the menu animation, and
 * closes. It observes HttpRequest from onCreate until onDestroy.
 */
package com.lanrerio.snapfan;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lanrerio.core.HttpRequest;
import com.lanrerio.fragment.WelcomeFragment;

import java.util.Observable;
import java.util.Observer;

public class HomeContainerActivity extends SherlockFragmentActivity implements Observer {

	    protected WelcomeFragment mWelcomeFragment;
	    
	    @Override
		protected void onDestroy() {
			super.onDestroy();
			// Unregisters from the shared HttpRequest so it keeps no reference to this finished
			// activity.
			HttpRequest.getInstance().deleteObserver(this);
		}
	    
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	    	
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_home_container);
	        getSupportActionBar().hide();
	        HttpRequest.getInstance().addObserver(this);
	        	Intent welcomeIntent = new Intent(this, WelcomeActivity.class);
	        	startActivityForResult(welcomeIntent, 1);
	    }
	    
	    @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			
			if(requestCode == 1)
			{
				if(resultCode == RESULT_OK)
				{
		        	Intent loginIntent = new Intent(this, LoginActivity.class);
		        	startActivityForResult(loginIntent, 2);
				}
				else if(resultCode == RESULT_FIRST_USER)
				{
					setResult(RESULT_FIRST_USER);
					HttpRequest.getInstance().notifyPlayMenuAnim();
					finish();
				}
				else if(resultCode == RESULT_CANCELED) //go to register
				{
					Intent welcomeIntent = new Intent(this, WelcomeActivity.class);
					welcomeIntent.putExtra("register",true);
					startActivityForResult(welcomeIntent, 1);
					this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
				}
				else if(resultCode == 222) //register user
				{
					// Launched under code 1, so its result is routed the same way as the welcome
					// screen's.
					Intent registerItent = new Intent(this, RegisterActivity.class);
			        startActivityForResult(registerItent, 1);
			        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				}
			}
			else if (requestCode == 2) {
				if(resultCode == RESULT_OK)
				{
					setResult(RESULT_FIRST_USER);
					HttpRequest.getInstance().notifyPlayMenuAnim();
					finish();
				}
				else if(resultCode == RESULT_FIRST_USER)
				{
					// A login that returns RESULT_FIRST_USER goes back to the welcome screen with
					// register false; other login results do nothing here.
					Intent welcomeIntent = new Intent(this, WelcomeActivity.class);
					welcomeIntent.putExtra("register",false);
		        	startActivityForResult(welcomeIntent, 1);
				}
			}
		}

		@Override
		public void update(Observable observable, final Object data) {
			// Expects each notification to be a Bundle with a notif string. Any other object fails
			// the cast, and a missing notif fails the equals call.
			Bundle b = (Bundle) data;
			String notif = b.getString("notif");
			if(notif.equals("kREGISTER_FORM"))
			{
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
					}
				});
			}		
		}
}
