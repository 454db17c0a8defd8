/*
 * Checks MainActivity's camera screen under Robolectric. It takes pictures on shadow cameras while
 * cycling flash modes and switching cameras, imports a gallery picture through a result intent,
 * and checks the skin pages drawn over the preview with the current game, comment and prediction.
 * start signs in and waits for the eight skin pages. opened creates the preview's surface by hand
 * and polls for the camera the app opens on another thread. assertFiltersOpened reads the next
 * started intent, and launched keeps the controller so the @After method can pause it.
 */
package com.lanrerio.snapfan;

import static com.lanrerio.snapfan.AppTestSupport.signIn;
import static com.lanrerio.snapfan.AppTestSupport.tap;
import static com.lanrerio.snapfan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrerio.core.CameraPreview;
import com.lanrerio.core.CurrentGameInfo;
import com.lanrerio.core.HttpRequest;
import com.lanrerio.entity.GeolocPlaceItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Jobs 8 and 9: take a picture on the shadow camera, or import one from the gallery; both go to
 * the filter screen with the skin shown. Job 10: the skins over the camera screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraJobTest {

	private ActivityController<MainActivity> launched;

	/** Pausing the screen stops the main menu's 15 s timer, so it asks nothing in later tests. */
	@After
	public void pauseTheScreen() {
		// Stays null when a test fails before start builds the activity.
		if (launched != null)
			launched.pause();
	}

	private MainActivity start() throws Exception {
		signIn();
		launched = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = launched.get();
		ViewPager skins = (ViewPager) main.findViewById(R.id.viewpagerSkin);
		// The adapter is set asynchronously; the tests use its 8 pages as indexes 0 to 7.
		waitFor("the skins", () -> skins.getAdapter() != null && skins.getAdapter().getCount() == 8);
		return main;
	}

	private static View child(Activity a, int containerId) {
		// The container holds either the preview or the imported picture as its first child, and
		// switching replaces that child.
		return ((ViewGroup) a.findViewById(containerId)).getChildAt(0);
	}

	private static int imageOf(Activity a, int id) {
		// getCreatedFromResId gives the resource the drawable was loaded from, so icons are
		// compared by resource id.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void assertFiltersOpened(MainActivity main, int skinIndex) {
		// getNextStartedActivity consumes the recorded intent, so each call checks one new start;
		// a null here would fail on getComponent.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(PhotoResultActivity.class.getName(), next.getComponent().getClassName());
		// picturePath is a name relative to the cache directory, and the file must already exist
		// when the filter screen starts.
		assertTrue(new File(main.getCacheDir(), next.getStringExtra("picturePath")).isFile());
		assertEquals(skinIndex, next.getIntExtra("skinIndex", -1));
	}

	/**
	 * The surface the host doesn't create, then the camera MainFragment opens 500 ms later; what
	 * it then posts to the screen is left queued.
	 */
	private static Camera opened(CameraPreview preview) throws Exception {
		preview.surfaceCreated(preview.getHolder());
		// The camera opens on another thread, so this polls in real time for up to 5 s and returns
		// null on timeout; it does not idle the looper, so what the opening posts stays queued.
		long end = System.currentTimeMillis() + 5000;
		while (preview.getCurrentCamera() == null && System.currentTimeMillis() < end)
			Thread.sleep(10);
		return preview.getCurrentCamera();
	}

	@Test
	public void takesAPictureWithFlashModesAndEitherCamera() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// Both cameras are registered before the activity starts, so a front camera exists for the
		// switch.
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		MainActivity main = start();
		CameraPreview preview = (CameraPreview) child(main, R.id.camera_preview);
		// No camera is open yet: a tap on the shutter takes no picture and leaves it on.
		ImageButton shutter = (ImageButton) main.findViewById(R.id.saveButton);
		// No camera is open yet, so the shutter ignores the tap and stays enabled.
		tap(shutter);
		assertTrue(shutter.isEnabled());
		// Past onResume's 250 ms restart.
		Thread.sleep(500);
		Camera camera = opened(preview);
		// Flash modes are added on the shadow parameters after opening; the icon is then expected
		// to settle on auto.
		shadowOf(camera.getParameters()).setSupportedFlashModes("off", "on", "auto", "torch");
		ImageButton flash = (ImageButton) main.findViewById(R.id.flashButton);
		waitFor("the flash modes", () -> imageOf(main, R.id.flashButton) == R.drawable.flash_auto);
		assertEquals(View.VISIBLE, flash.getVisibility());
		// the camera controls lie below the skins' square, clear of every skin's text
		for (int id : new int[] {R.id.flashButton, R.id.switchCameraButton})
			assertTrue(main.findViewById(id).getTop() >= main.findViewById(R.id.skinView).getBottom());
		// Starting from auto, each tap moves on to on, off, then auto, and both the camera
		// parameters and the icon must agree after each tap.
		String[] modes = {"on", "off", "auto"};
		int[] images = {R.drawable.flash, R.drawable.flash_off, R.drawable.flash_auto};
		for (int i = 0; i < 3; i++) {
			tap(flash);
			assertEquals(modes[i], camera.getParameters().getFlashMode());
			assertEquals(images[i], imageOf(main, R.id.flashButton));
		}

		ViewPager skins = (ViewPager) main.findViewById(R.id.viewpagerSkin);
		// On the first and the last skin page, the picture's skinIndex must follow the page shown.
		for (int page : new int[] {0, 7}) {
			skins.setCurrentItem(page, false);
			tap(shutter);
			// The shutter stays disabled while the autofocus callback is pending.
			assertFalse(shutter.isEnabled());
			// The shadow camera calls autofocus back only when told to; true reports that focus
			// was reached.
			shadowOf(camera).invokeAutoFocusCallback(true, camera);
			assertTrue(shutter.isEnabled());
			assertFiltersOpened(main, page);
		}

		tap(main.findViewById(R.id.switchCameraButton));
		// Switching puts a new preview in the container for camera 1, which has to be opened
		// again.
		CameraPreview frontPreview = (CameraPreview) child(main, R.id.camera_preview);
		assertEquals(1, frontPreview.getCameraId());
		Camera frontCamera = opened(frontPreview);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(frontCamera).isPreviewing());
		// The flash follows the front camera's own modes.
		shadowOf(frontCamera.getParameters()).setSupportedFlashModes("off");
		waitFor("the front camera's flash", () -> imageOf(main, R.id.flashButton) == R.drawable.flash_off);
		tap(flash);
		assertEquals("off", frontCamera.getParameters().getFlashMode());
	}

	@Test
	public void importsAPictureFromTheGallery() throws Exception {
		MainActivity main = start();
		tap(main.findViewById(R.id.pelliculeButton));
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// Only the low 16 bits are compared, because a request started from a support fragment
		// carries the fragment's index in the upper bits.
		assertEquals(152, pick.requestCode & 0xffff);

		// A cancelled pick changes nothing.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertTrue(child(main, R.id.camera_preview) instanceof CameraPreview);

		File jpeg = new File(main.getFilesDir(), "pick.jpg");
		FileOutputStream out = new FileOutputStream(jpeg);
		// An 800x600 JPEG is written to the files directory so the app can decode it from a file
		// URI.
		Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
		ImageView picked = (ImageView) child(main, R.id.camera_preview);
		// The decoded picture is scaled: 800 pixels wide in, 450 wide in the shown bitmap.
		assertEquals(450, ((android.graphics.drawable.BitmapDrawable) picked.getDrawable()).getBitmap().getWidth());
		// While a picture is shown, the flash and shutter buttons turn into close and OK.
		assertEquals(R.drawable.close_button, imageOf(main, R.id.flashButton));
		assertEquals(R.drawable.ok_button, imageOf(main, R.id.saveButton));

		tap(main.findViewById(R.id.saveButton));
		assertFiltersOpened(main, 0);
	}

	private static String texts(View v) {
		// Each text ends with "|" so the texts of separate views don't run together.
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		String s = "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	@Test
	public void skinsDrawTheGameTheCommentAndThePrediction() throws Exception {
		MainActivity main = start();
		ViewPager skins = (ViewPager) main.findViewById(R.id.viewpagerSkin);
		CurrentGameInfo info = CurrentGameInfo.getInstance();
		// As ChoosePlaceMenuFragment sets a place (game 21, live: PSG 1 - 0 OL; long names give short ones).
		info.setPlace(new GeolocPlaceItem(1, "Le Penalty Bar"));
		// This notification makes the skin pages redraw with the new place.
		HttpRequest.getInstance().notifyUpdateCurrentGameInfos(true);
		// Pages go from 7 down, with an idle after each, so the page's fragment is created and
		// drawn before its texts are read.
		for (int i = 7; i >= 0; i--) {
			skins.setCurrentItem(i, false);
			shadowOf(Looper.getMainLooper()).idle();
			String text = texts(skins.findViewWithTag("skin_fragment_" + i)).replace("\n", "").toUpperCase();
			for (String part : new String[] {"PSG", "OL", "LE PENALTY BAR"})
				assertTrue(i + ": " + text, text.contains(part));
			// Pages 0 and 1 show the date as dd/MM/yy, the other pages as dd.MM.yy.
			assertTrue(i + ": " + text, text.contains(info.getFormattedDate(i < 2 ? "dd/MM/yy" : "dd.MM.yy")));
		}
		View skin = skins.findViewWithTag("skin_fragment_0");
		assertEquals("PSG 1", ((TextView) skin.findViewById(R.id.team1TextView)).getText().toString());
		assertEquals("OL 0", ((TextView) skin.findViewById(R.id.team2TextView)).getText().toString());
		assertEquals(View.GONE, skin.findViewById(R.id.pronosticImageView).getVisibility());

		// The comment: OK sets it; emptied, the default comes back.
		TextView comment = (TextView) skin.findViewById(R.id.searchTitleTextView);
		for (String typed : new String[] {"Allez Paris", ""}) {
			tap(comment);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			EditText input = (EditText) shadowOf(dialog).getView();
			// The dialog opens with the current comment: empty the first time, then "Allez Paris".
			assertEquals(typed.isEmpty() ? "Allez Paris" : "", input.getText().toString());
			input.setText(typed);
			tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
			shadowOf(Looper.getMainLooper()).idle();
			// Confirming an empty comment brings back DEFAULT_COMMENT rather than leaving the text
			// empty.
			assertEquals(typed.isEmpty() ? CurrentGameInfo.DEFAULT_COMMENT : typed, comment.getText().toString());
		}

		// Prediction mode, as MatchGamblingMenuFragment and ChoosePlaceMenuFragment set it: one page.
		info.getGame().setScoreTeamA(3);
		info.setPronosticMode(true);
		HttpRequest.getInstance().notifyUpdateCurrentGameInfos(true);
		shadowOf(Looper.getMainLooper()).idle();
		// Prediction mode leaves a single skin page, and that page shows the prediction image.
		assertEquals(1, skins.getAdapter().getCount());
		skin = skins.findViewWithTag("skin_fragment_0");
		assertEquals(View.VISIBLE, skin.findViewById(R.id.pronosticImageView).getVisibility());
		assertEquals("PSG 3", ((TextView) skin.findViewById(R.id.team1TextView)).getText().toString());
	}
}
