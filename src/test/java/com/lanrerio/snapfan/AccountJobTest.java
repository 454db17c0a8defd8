/*
 * Drives the register, sign-in, forgotten-password and settings screens through Robolectric as a
 * user would: it types into fields, taps buttons, then checks the alert shown, the activity result
 * and the SnapfanUser singleton. Server round-trips go through AppTestSupport.await, which
 * observes HttpRequest before the action runs, and through waitFor, which idles the main looper
 * until a condition holds. The HttpRequest and SnapfanUser singletons are shared by every test.
 * Each test therefore sets the state a step reads (chosen team, needFbInfos, email) just before
 * that step. Alert texts are read from a named crouton container through WelcomeJobTest.alert.
 */
package com.lanrerio.snapfan;

import static com.lanrerio.snapfan.AppTestSupport.await;
import static com.lanrerio.snapfan.AppTestSupport.signIn;
import static com.lanrerio.snapfan.AppTestSupport.tap;
import static com.lanrerio.snapfan.AppTestSupport.waitFor;
import static com.lanrerio.snapfan.WelcomeJobTest.alert;
import static com.lanrerio.snapfan.WelcomeJobTest.className;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrerio.core.HttpRequest;
import com.lanrerio.core.SnapfanUser;
import com.lanrerio.entity.TeamItem;
import com.lanrerio.fragment.ForgottenPasswordFragment;
import com.lanrerio.fragment.LoginFragment;
import com.lanrerio.fragment.RegisterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * Jobs 4 to 7 and 21: register by email and with Facebook, sign in, forgotten password, settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {

	/**
	 * Sets the text directly with no key events; the cast means id must name a TextView, or a
	 * subclass such as EditText, in the activity's current layout.
	 */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Goes through tap, so the click is a real touch at the view's centre, and a view drawn over
	 * it would take the touch instead.
	 */
	static void click(Activity a, int id) {
		tap(a.findViewById(id));
	}

	/** Is text shown anywhere under v (Crouton's own info text is added to the window)? */
	static boolean shows(View v, String text) {
		// Compares the whole text, not a substring, so "Please check" would not match "Please
		// check the fields".
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return true;
		// The loop condition tests instanceof on every pass, so a plain View or an empty group
		// falls straight to false; the search is depth-first and stops at the first match.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (shows(((ViewGroup) v).getChildAt(i), text))
				return true;
		return false;
	}

	/** Is the password typed into this field hidden? */
	static boolean masked(Activity a, int id) {
		// Only the transformation method's class is checked, so a field hidden some other way
		// would count as not masked.
		return ((TextView) a.findViewById(id)).getTransformationMethod() instanceof PasswordTransformationMethod;
	}

	/** A team from the welcome list, as WelcomeTeamFragment's tap chooses it. */
	static TeamItem chooseTeam(int index) throws Exception {
		// Loads page 0 of the welcome teams and waits for its notification, so welcomeTeams is
		// filled before it is indexed; an index past its end throws IndexOutOfBoundsException.
		await("kWELCOME_TEAMS", () -> HttpRequest.getInstance().getWelcomeTeams(0));
		// The registration reads welcomeChoiceTeam on the shared HttpRequest as the favourite
		// team, so it has to be set before the send that needs one.
		return HttpRequest.getInstance().welcomeChoiceTeam = HttpRequest.getInstance().welcomeTeams.get(index);
	}

	@Test
	public void registerByEmail() throws Exception {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		assertTrue(masked(a, R.id.passwordTextView));
		// With every field empty the send is refused on the device and no request is made, so no
		// await is needed.
		click(a, R.id.sendButton);
		assertEquals("Please check the fields", alert(a, R.id.croutonContainer3));

		type(a, R.id.emailTextView, "fan@example.com");
		type(a, R.id.passwordTextView, "pass1234");
		type(a, R.id.firstNameTextView, "Sam");
		type(a, R.id.nameTextView, "Lee");
		// All fields are filled but no team is chosen yet; this message is searched for in the
		// whole decor view because it is not put in croutonContainer3.
		click(a, R.id.sendButton);
		assertTrue(shows(a.getWindow().getDecorView(), "Please choose your favorite team first"));

		TeamItem team = chooseTeam(5);
		await("kREGISTER", () -> click(a, R.id.sendButton));
		assertEquals("This email address is already registered", alert(a, R.id.croutonContainer3));

		type(a, R.id.emailTextView, "sam@example.com");
		click(a, R.id.sendButton);
		// An accepted registration finishes the activity; waitFor idles the looper until
		// isFinishing is true or 10 s pass.
		waitFor("the end of the registration", a::isFinishing);
		// The registration path sets RESULT_FIRST_USER, whereas the email sign-in below sets
		// RESULT_OK.
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(a).getResultCode());
		assertTrue(SnapfanUser.getInstance().isConnected());
		assertFalse(HttpRequest.getInstance().registerInProgress);
		// The follow of the chosen team can complete after the finish, so it is polled until
		// follow(team) returns true.
		waitFor("the followed team", () -> SnapfanUser.getInstance().follow(team));
		assertEquals("sam@example.com", SnapfanUser.getInstance().getEmail());
	}

	@Test
	public void registerWithFacebookUpToFacebooksService() throws Exception {
		TeamItem team = chooseTeam(0);
		ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class).setup();
		RegisterActivity a = c.get();
		View fb = a.findViewById(R.id.fbButton);
		// Read by reflection: the Facebook button must ask for email and birthday and be bound to
		// the fragment in main_frame, so that the login result reaches RegisterFragment.
		assertEquals(Arrays.asList("email", "user_birthday"), ReflectionHelpers.callInstanceMethod(fb, "getPermissions"));
		assertSame(a.getSupportFragmentManager().findFragmentById(R.id.main_frame), ReflectionHelpers.getField(fb, "parentFragment"));
		click(a, R.id.fbButton);
		// Robolectric records started activities without launching them, so only the class name of
		// the intent is checked.
		assertEquals("com.facebook.LoginActivity", className(shadowOf(a).getNextStartedActivity()));

		// Facebook hands back a new user: RegisterFragment's Graph callback registers it.
		HttpRequest.getInstance().registerInProgress = true;
		// Set by hand before calling registerFb directly, because the Facebook reply that would
		// lead here is not run.
		HttpRequest.getInstance().registerFb("200002", "fb-token", "sam@example.com", "Sam", "Lee", "", null);
		waitFor("the end of the registration", a::isFinishing);
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(a).getResultCode());
		assertEquals("200002", SnapfanUser.getInstance().getFbUserId());
		waitFor("the followed team", () -> SnapfanUser.getInstance().follow(team));
		// The first activity is torn down so that only b is on screen for the second reply.
		c.pause().stop().destroy();

		// A Facebook user who has an account: the "already registered" reply signs them in.
		RegisterActivity b = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		RegisterFragment f = (RegisterFragment) b.getSupportFragmentManager().findFragmentById(R.id.main_frame);
		// The fragment's Facebook id and token are set as the login callback would set them, so
		// the "already registered" reply can sign in with them.
		ReflectionHelpers.setField(f, "mFacebookId", "100001");
		ReflectionHelpers.setField(f, "mFacebookToken", "fb-token");
		// The notification awaited is kSIGNIN_FB, not a registration one, because the refusal is
		// turned into a Facebook sign-in.
		await("kSIGNIN_FB", () -> HttpRequest.getInstance().registerFb("100001", "fb-token", "julie@example.com", "Julie", "Bernard", "", null));
		waitFor("the sign-in", b::isFinishing);
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(b).getResultCode());
		assertEquals("julie@example.com", SnapfanUser.getInstance().getEmail());
		assertTrue(SnapfanUser.getInstance().isFacebookConnected());
	}

	@Test
	public void aFacebookSignInOrRegistrationThatFailsLetsTheNextLoginRetry() throws Exception {
		// Facebook handed the profile back (which clears needFbInfos), then the server refuses.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		LoginFragment login = (LoginFragment) a.getSupportFragmentManager().findFragmentById(R.id.main_frame);
		// needFbInfos is cleared as if Facebook had already returned the profile; the refused
		// reply must set it back to true, so the next login asks Facebook again.
		ReflectionHelpers.setField(login, "needFbInfos", false);
		// Facebook id 300003 has no account on the server, so this sign-in is refused.
		await("kSIGNIN_FB", () -> HttpRequest.getInstance().signInFb("fb-token", "300003"));
		assertEquals("No account for this Facebook user, please register", alert(a, R.id.croutonContainer));
		assertTrue((Boolean) ReflectionHelpers.getField(login, "needFbInfos"));

		chooseTeam(0);
		RegisterActivity b = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		RegisterFragment register = (RegisterFragment) b.getSupportFragmentManager().findFragmentById(R.id.main_frame);
		ReflectionHelpers.setField(register, "needFbInfos", false);
		await("kFBREGISTER", () -> HttpRequest.getInstance().registerFb("300003", "fb-token", "fan@example.com", "Sam", "Lee", "", null));
		assertEquals("This email address is already registered", alert(b, R.id.croutonContainer3));
		assertTrue((Boolean) ReflectionHelpers.getField(register, "needFbInfos"));
	}

	@Test
	public void signInByEmail() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With no dot after the @, the email check fails on the device before any request.
		type(a, R.id.emailTextView, "fan@example");
		type(a, R.id.passwordTextView, "secret");
		click(a, R.id.connectButton);
		assertEquals("Email incorrect", alert(a, R.id.croutonContainer));

		type(a, R.id.emailTextView, "fan@example.com");
		type(a, R.id.passwordTextView, "wrong");
		// A well-formed email with a wrong password does reach the server; await waits for its
		// kSIGNIN_EMAIL reply.
		await("kSIGNIN_EMAIL", () -> click(a, R.id.connectButton));
		assertEquals("Wrong email or password", alert(a, R.id.croutonContainer));

		type(a, R.id.passwordTextView, "secret");
		click(a, R.id.connectButton);
		waitFor("the sign-in", a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// Clearing the static instance makes getInstance build a new user, so the checks below
		// pass only if the sign-in state was persisted.
		ReflectionHelpers.setStaticField(SnapfanUser.class, "instance", null);
		assertTrue(SnapfanUser.getInstance().isConnected());
		assertEquals("Alex", SnapfanUser.getInstance().getFirstName());
	}

	@Test
	public void forgottenPassword() throws Exception {
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity a = c.get();
		// The forgotten button swaps the fragment in main_frame; the check below reads the new
		// fragment back.
		click(a, R.id.forgottenButton);
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof ForgottenPasswordFragment);
		// "fan" fails the email check on the device; this screen reports it in croutonContainer2.
		type(a, R.id.emailTextView, "fan");
		click(a, R.id.connectButton);
		assertEquals("Email incorrect", alert(a, R.id.croutonContainer2));

		type(a, R.id.emailTextView, "nobody@example.com");
		await("kRESET_PASSWORD", () -> click(a, R.id.connectButton));
		assertEquals("Unknown email address", alert(a, R.id.croutonContainer2));

		type(a, R.id.emailTextView, "fan@example.com");
		await("kRESET_PASSWORD", () -> click(a, R.id.connectButton));
		assertEquals("A new password has been sent to your email address", alert(a, R.id.croutonContainer2));
		// After the success message the screen goes back to LoginFragment by itself after a delay,
		// so it is polled for.
		waitFor("the sign-in screen", () -> a.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof LoginFragment);

		// The device turned before the 3 s return: the timer then finds no screen to leave, and
		// nothing crashes.
		Throwable[] crash = new Throwable[1];
		// The default handler is replaced to catch a crash on any thread during the delayed
		// return, and the finally block puts the previous one back for later tests.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		try {
			click(a, R.id.forgottenButton);
			type(a, R.id.emailTextView, "fan@example.com");
			await("kRESET_PASSWORD", () -> click(a, R.id.connectButton));
			// Recreating the activity after the reply but before the 3 s return leaves the timer
			// with no screen to leave; the 3.5 s sleep lets the timer fire first.
			c.recreate();
			Thread.sleep(3500);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		assertNull(crash[0]);
	}

	@Test
	public void settingsSaveAndLogout() throws Exception {
		// Connects and saves the account before MainActivity is built.
		signIn();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		tap(main.findViewById(R.id.menuButton));
		tap(main.findViewById(R.id.settingsButton));
		// Settings opens as a new activity; building it from the recorded intent gives it the same
		// extras.
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), className(settings));
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
		assertEquals("fan@example.com", ((TextView) s.findViewById(R.id.emailTextView)).getText().toString());
		assertEquals("Alex", ((TextView) s.findViewById(R.id.fristNameEditText)).getText().toString());
		assertEquals("Martin", ((TextView) s.findViewById(R.id.nameTextView)).getText().toString());
		assertTrue(masked(s, R.id.passwordEditText));

		// An empty first name is refused on the device, before any save.
		type(s, R.id.fristNameEditText, "");
		click(s, R.id.saveButton2);
		assertEquals("Please check the fields", alert(s, R.id.croutonContainer4));
		type(s, R.id.fristNameEditText, "Alexis");
		type(s, R.id.passwordEditText, "newpass");
		click(s, R.id.saveButton2);
		// The save finishes the screen at once; the update on the server is checked by signing in
		// again with the new password.
		assertTrue(s.isFinishing());
		// The local name is overwritten so the next assertion can pass only if the sign-in reply
		// brings "Alexis" back from the server.
		SnapfanUser.getInstance().setFirstName("?");
		assertTrue(await("kSIGNIN_EMAIL", () -> HttpRequest.getInstance().signInEmail("fan@example.com", "newpass")).getBoolean("success"));
		assertEquals("Alexis", SnapfanUser.getInstance().getFirstName());

		// The main screen is paused while settings is open, so the resume below finds the user
		// logged out and starts HomeContainerActivity.
		c.pause();
		tap(main.findViewById(R.id.settingsButton));
		SettingsActivity out = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		click(out, R.id.logoutButton);
		assertTrue(out.isFinishing());
		assertFalse(SnapfanUser.getInstance().isConnected());
		// Logout clears both the connected flag and the session token.
		assertNull(SnapfanUser.getInstance().getSessionToken());
		c.resume();
		assertEquals(HomeContainerActivity.class.getName(), className(shadowOf(main).getNextStartedActivity()));
		// Pausing stops the menu's 15 s timer, so it asks nothing in later tests.
		c.pause();

		// A Facebook account with no email (none given to the app) saves a new name.
		await("kSIGNIN_FB", () -> HttpRequest.getInstance().signInFb("fb-token", "100001"));
		// With the email removed, saving must still succeed for a Facebook account.
		SnapfanUser.getInstance().setEmail(null);
		SettingsActivity fb = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		type(fb, R.id.fristNameEditText, "Juliette");
		click(fb, R.id.saveButton2);
		assertTrue(fb.isFinishing());
		assertEquals("Juliette", SnapfanUser.getInstance().getFirstName());
	}
}
