/*
 * Tests the photo flow from the filter screen to the upload queue, the my-photos grid and viewer,
 * and ShareActivity. A blank 600 by 600 bitmap is first saved to the cache; PhotoResultActivity is
 * launched with its path and skin index 3, and saving or sharing there adds an UploadItem to
 * ImageLibrary, which is uploaded to the test API. The ImageLibrary, CurrentGameInfo and
 * SnapfanUser singletons carry state from step to step, so tests sign in and load the first game
 * before they launch a screen. The outcome of an upload is read from the notifications held by
 * Robolectric's NotificationManager shadow.
 */
package com.lanrerio.snapfan;

import static com.lanrerio.snapfan.AppTestSupport.await;
import static com.lanrerio.snapfan.AppTestSupport.signIn;
import static com.lanrerio.snapfan.AppTestSupport.tap;
import static com.lanrerio.snapfan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrerio.adapter.PagerAdapter;
import com.lanrerio.core.Constant;
import com.lanrerio.core.CurrentGameInfo;
import com.lanrerio.core.HttpRequest;
import com.lanrerio.core.ImageLibrary;
import com.lanrerio.core.SnapfanUser;
import com.lanrerio.entity.UploadItem;
import com.lanrerio.request.GameImagesRequest;
import com.lanrerio.response.GameImagesResponse;
import com.lanrerio.util.PictureSaver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Jobs 11 (filter screen), 12 (upload), 13 (my photos and the photo viewer) and 22 (ShareActivity).
 * GPUImage's OpenGL filters don't run here: the tests work on the NONE page (page 0).
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobTest {
	/**
	 * The application context, used to build intents and to reach the cache and files directories.
	 */
	private final Context context = SnapfanApplication.getAppContext();

	/** Signed in with the first game (21) as the current game, and a picture in the cache as MainFragment.showFilters leaves it. */
	private String cachedPicture() throws Exception {
		signIn();
		await("kFIRST_GAME", () -> HttpRequest.getInstance().getFirstGame());
		// The returned name is resolved against the cache directory further down to check that the
		// picture is deleted.
		return PictureSaver.savePictureToCache(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888), context);
	}

	private PhotoResultActivity filterScreen(String picture) {
		// Skin index 3 is carried onto the saved UploadItem and into the skin fragment's tag.
		Intent intent = new Intent(context, PhotoResultActivity.class).putExtra("picturePath", picture).putExtra("skinIndex", 3);
		return Robolectric.buildActivity(PhotoResultActivity.class, intent).setup().get();
	}

	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) SnapfanApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void filterScreenSavesAndTheSavedPictureIsUploaded() throws Exception {
		String picture = cachedPicture();
		PhotoResultActivity screen = filterScreen(picture);
		ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpagerFilters);
		// The pager has one page for each SnapfanFilter value.
		assertEquals(Constant.SnapfanFilter.values().length, pager.getAdapter().getCount());
		assertEquals("Original", text(screen, R.id.filterNameTextView));
		// Changing pages without smooth scrolling happens at once, so the filter name label
		// updates before the assert.
		pager.setCurrentItem(2, false);
		assertEquals("Black & White", text(screen, R.id.filterNameTextView));
		// Back on page 0, the NONE page, the only one whose picture can load here.
		pager.setCurrentItem(0, false);
		assertEquals("Original", text(screen, R.id.filterNameTextView));
		// getItem(0) gives the NONE page's fragment, whose view holds the picture and the skin.
		View page = ((PagerAdapter) pager.getAdapter()).getItem(0).getView();
		waitFor("the picture", () -> ((ImageView) page.findViewById(R.id.imageViewTeamA)).getDrawable() != null);
		// The tag's number comes from skinIndex 3 in the launch intent.
		assertNotNull(page.findViewWithTag("skin_fragment_3"));

		tap(screen.findViewById(R.id.saveButton2));
		// A successful save finishes the screen with RESULT_OK.
		waitFor("the save", () -> screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The save adds the picture as the first item of the upload queue.
		UploadItem item = ImageLibrary.getInstance().images.get(0);
		assertTrue(item.getComposedImagePath().startsWith(new File(Environment.getExternalStorageDirectory(), "Snapfan").getPath()));
		assertTrue(new File(item.getComposedImagePath()).isFile());
		assertEquals(3, item.getSkinIndex());
		// Filter 0 is the NONE page that was on screen; the event id comes from the current game,
		// 21.
		assertEquals(0, item.getFilter());
		assertEquals(21, item.getEventId());

		// Job 12: uploaded to game 21, marked and saved, and the notification bar says so.
		waitFor("the upload", () -> item.isUploaded());
		waitFor("the notification", () -> notifications().size() == 1);
		assertEquals("Your photo has been uploaded", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Field instance = ImageLibrary.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the private static instance makes the next getInstance build a new library, so
		// the uploaded flag below is what was stored, not what was held in memory.
		instance.set(null, null);
		assertTrue(ImageLibrary.getInstance().images.get(0).isUploaded());
		// A one-element array lets the lambda hand back the response it receives.
		GameImagesResponse[] got = new GameImagesResponse[1];
		new GameImagesRequest(21, (response, cached) -> got[0] = response, null).execute();
		waitFor("the game's photos", () -> got[0] != null);
		// The server now has exactly one photo for game 21, under the signed-in user's name.
		assertEquals(1, got[0].getData().getTotal());
		assertEquals("Alex M.", got[0].getData().getItems()[0].getUserName());
	}

	@Test
	public void aSaveThatFailsSaysSoAndStaysOnTheScreen() throws Exception {
		PhotoResultActivity screen = filterScreen(cachedPicture());
		// The storage can't take it: a file stands where the Snapfan folder goes.
		File folder = new File(Environment.getExternalStorageDirectory(), "Snapfan");
		folder.getParentFile().mkdirs();
		// A plain file stands where the folder goes, so the folder can't be made; createNewFile
		// returns false if the name already exists, which the assert rules out.
		assertTrue(folder.createNewFile());
		tap(screen.findViewById(R.id.saveButton2));
		waitFor("the alert", () -> AccountJobTest.shows(screen.getWindow().getDecorView(), "Error saving the picture"));
		// After the failure the progress bar is hidden again, the screen stays open and nothing is
		// queued.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.progressBar1).getVisibility());
		assertFalse(screen.isFinishing());
		assertTrue(ImageLibrary.getInstance().images.isEmpty());
	}

	@Test
	public void filterScreenSharesThenCancels() throws Exception {
		String picture = cachedPicture();
		PhotoResultActivity screen = filterScreen(picture);
		// This button shares instead of saving.
		tap(screen.findViewById(R.id.saveButton));
		ShadowActivity.IntentForResult[] chooser = new ShadowActivity.IntentForResult[1];
		// The assignment inside the lambda keeps the started intent once it appears.
		waitFor("the chooser", () -> (chooser[0] = shadowOf(screen).getNextStartedActivityForResult()) != null);
		assertEquals(153, chooser[0].requestCode);
		// The chooser intent wraps the send intent as its EXTRA_INTENT.
		Intent share = chooser[0].intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/jpeg", share.getType());
		File shared = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(shared.isFile());
		// Sharing also queues the picture, and it gets uploaded.
		waitFor("the queued upload", () -> ImageLibrary.getInstance().images.size() == 1 && ImageLibrary.getInstance().images.get(0).isUploaded());
		// Delivering the chooser's result to the screen deletes the shared file.
		shadowOf(screen).receiveResult(chooser[0].intent, Activity.RESULT_OK, null);
		assertFalse(shared.exists());

		tap(screen.findViewById(R.id.backButton));
		waitFor("the cancel", () -> screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		// Cancelling also removes the cached picture the screen was opened with.
		assertFalse(new File(context.getCacheDir(), picture).exists());
	}

	private static UploadItem savedPicture(String name) throws Exception {
		// Writes a blank 612 by 612 JPEG at quality 90 into the files directory and queues it with
		// the current game.
		File file = new File(SnapfanApplication.getAppContext().getFilesDir(), name + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(612, 612, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return ImageLibrary.getInstance().addToUpload(file.getPath(), file.getPath(), CurrentGameInfo.getInstance(), 0, 0);
	}

	@Test
	public void myPhotosGridAndViewer() throws Exception {
		signIn();
		await("kFIRST_GAME", () -> HttpRequest.getInstance().getFirstGame());
		// Launched with a game already known, as when the app is opened again.
		ActivityController<MainActivity> launched = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = launched.get();
		tap(main.findViewById(R.id.menuButton));
		tap(main.findViewById(R.id.myPhotosButton));
		// The my-photos tap only starts an intent; that intent is used below to build
		// MyPhotosActivity.
		Intent open = shadowOf(main).getNextStartedActivity();
		// Pausing stops the menu's 15 s timer, so it asks nothing in later tests.
		launched.pause();
		assertEquals(MyPhotosActivity.class.getName(), open.getComponent().getClassName());
		MyPhotosActivity grid = Robolectric.buildActivity(MyPhotosActivity.class, open).setup().get();
		// With an empty queue the grid shows its empty text.
		assertEquals(View.VISIBLE, grid.findViewById(R.id.emptyTextView).getVisibility());

		UploadItem first = savedPicture("first");
		// The first picture is marked uploaded, so only the second offers an upload in the viewer.
		first.setUploaded(true);
		UploadItem second = savedPicture("second");
		// Built again so that the grid reads the queue as it is now.
		grid = Robolectric.buildActivity(MyPhotosActivity.class, open).setup().get();
		assertEquals(View.INVISIBLE, grid.findViewById(R.id.emptyTextView).getVisibility());
		GridView gridView = (GridView) grid.findViewById(R.id.grid_view);
		assertEquals(2, gridView.getAdapter().getCount());
		// The grid keeps queue order.
		assertEquals(first, gridView.getAdapter().getItem(0));
		assertEquals(second, gridView.getAdapter().getItem(1));
		// Tapping the second cell opens the viewer at index 1.
		tap(gridView.getChildAt(1));
		Intent full = shadowOf(grid).getNextStartedActivity();
		assertEquals(FullMyPhotoActivity.class.getName(), full.getComponent().getClassName());

		FullMyPhotoActivity viewer = Robolectric.buildActivity(FullMyPhotoActivity.class, full).setup().get();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewpager);
		assertEquals(1, pager.getCurrentItem());
		// With only two photos the position counter stays hidden.
		assertEquals(View.INVISIBLE, viewer.findViewById(R.id.pagePosTextView).getVisibility());
		tap(viewer.findViewById(R.id.shareButton));
		ShadowActivity.IntentForResult chooser = shadowOf(viewer).getNextStartedActivityForResult();
		assertEquals(153, chooser.requestCode);
		Intent share = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.parse("file://" + second.getComposedImagePath()), share.getParcelableExtra(Intent.EXTRA_STREAM));

		PagerAdapter pages = (PagerAdapter) pager.getAdapter();
		// An uploaded photo's page hides the upload button; a tap on the other page's button hides
		// it at once while the upload runs.
		assertEquals(View.INVISIBLE, pages.getItem(0).getView().findViewById(R.id.uploadButton).getVisibility());
		View upload = pages.getItem(1).getView().findViewById(R.id.uploadButton);
		assertEquals(View.VISIBLE, upload.getVisibility());
		tap(upload);
		assertEquals(View.INVISIBLE, upload.getVisibility());
		waitFor("the upload", () -> second.isUploaded());

		// From 20 pictures on, a counter replaces the dots.
		for (int i = 2; i < 20; i++)
			savedPicture("more" + i);
		// The 2 photos above plus 18 more make 20; imageIndex 4 opens at the fifth one.
		viewer = Robolectric.buildActivity(FullMyPhotoActivity.class, new Intent(full).putExtra("imageIndex", 4)).setup().get();
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.pagePosTextView).getVisibility());
		// The counter is 1-based: index 4 of 20 reads "5/20".
		assertEquals("5/20", text(viewer, R.id.pagePosTextView));
	}

	@Test
	public void failedUploadStaysQueuedAndSaysWhy() throws Exception {
		cachedPicture();
		UploadItem item = savedPicture("lost");
		// The server refuses the upload with this session token, so the answer's success flag is
		// false.
		SnapfanUser.getInstance().setSessionToken("expired");
		assertFalse(await("kUPLOAD", () -> HttpRequest.getInstance().notifyUpload(item.getId())).getBoolean("success"));
		assertFalse(item.isUploaded());
		waitFor("the notification", () -> notifications().size() == 1);
		// The notification asks the user to sign in again, and the item stays not uploaded.
		assertEquals("Please sign in again", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void shareActivityShowsTheCachedPicture() throws Exception {
		// No sign-in is needed: ShareActivity only reads the cached picture.
		String picture = PictureSaver.savePictureToCache(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888), context);
		Intent intent = new Intent(context, ShareActivity.class).putExtra("picturePath", picture);
		ShareActivity screen = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.resultImageView)).getDrawable()).getBitmap();
		// The 600-pixel picture is shown 450 pixels wide.
		assertEquals(450, shown.getWidth());
		// Loading the picture deletes it from the cache.
		assertFalse(new File(context.getCacheDir(), picture).exists());
	}
}
