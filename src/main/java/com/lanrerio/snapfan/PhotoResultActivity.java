/*
 * Shows a captured picture through a pager with one FilterPhotoFragment page per filter, each
 * given the filter index, the skin index and the picture path from the launching intent. The back
 * button deletes the cached picture on a worker thread and then finishes with RESULT_CANCELED.
 * Share and save both capture the container layout as a bitmap on a worker thread, write it to
 * disk, and queue an upload through ImageLibrary and HttpRequest; share then opens a chooser,
 * while save finishes with RESULT_OK. The activity observes HttpRequest from onCreate until
 * onDestroy and refreshes the pager's skins when game info updates arrive.
 */
package com.lanrerio.snapfan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.lanrerio.adapter.PagerAdapter;
import com.lanrerio.core.Constant;
import com.lanrerio.core.CurrentGameInfo;
import com.lanrerio.core.Helper;
import com.lanrerio.core.HttpRequest;
import com.lanrerio.core.ImageLibrary;
import com.lanrerio.entity.UploadItem;
import com.lanrerio.fragment.FilterPhotoFragment;
import com.lanrerio.ui.CroutonBuilder;
import com.lanrerio.ui.PressedStateOnTouchListener;
import com.lanrerio.ui.SquareViewPager;
import com.lanrerio.util.PictureSaver;
import com.lanrerio.util.Utils;
import com.viewpagerindicator.PageIndicator;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.File;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

public class PhotoResultActivity extends SherlockFragmentActivity implements Observer {
	final String TAG = "PhotoResultActivity";
	private String mOriginalImagePath;
	private Bitmap mPhoto;
	private SquareViewPager mPager;
	PageIndicator mIndicator;
	private PagerAdapter mPagerAdapter;
	private MainActivity mainActivity;
	RelativeLayout mContainerLayout;
	ProgressBar mProgressBar;
	ViewPager mViewPager;
	String picturePath;
	/**
	 * Set by onPageScrolled and stored with each queued upload as its filter.
	 */
	int mFilterIndex;
	/**
	 * Set by onPageSelected; getCurrentBitmap uses it to find the page whose comment it hides and
	 * shows.
	 */
	int mPagerPosition;
	/**
	 * Written by the share worker thread and read in onActivityResult, which deletes the file once
	 * the chooser returns.
	 */
	File sharingFile;
	private int mSkinIndex;
	
	@Override
	public void onResume() {
		super.onResume();
		// Clears any alert left over from earlier, so it does not show over this screen.
		Crouton.cancelAllCroutons();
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
		// Pairs with the addObserver call in onCreate, so update stops arriving once the activity
		// is gone.
		HttpRequest.getInstance().deleteObserver(this);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered before the adapter exists, which is why update checks mPagerAdapter for null.
		HttpRequest.getInstance().addObserver(this);
		setContentView(R.layout.activity_photo_result);
		getSupportActionBar().hide();
		mContainerLayout = (RelativeLayout) findViewById(R.id.SquareRelativeLayout1);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		mProgressBar.setVisibility(View.INVISIBLE);
		Intent pictureIntent = getIntent();
		mSkinIndex = pictureIntent.getIntExtra("skinIndex", 0);
		
		mPager = (SquareViewPager) findViewById(R.id.viewpagerFilters);
		picturePath = pictureIntent.getStringExtra("picturePath");
		
		// The resolved path is later passed to addToUpload as the original image beside the
		// filtered file.
		mOriginalImagePath = PictureSaver.getPathFromCache(picturePath, getBaseContext());
		List<Fragment> fragments = new Vector<Fragment>();

		// One page per available filter
		for (int i = 0; i < Constant.SnapfanFilter.values().length; i++) {

			FilterPhotoFragment filterPhotoFragment = (FilterPhotoFragment) Fragment.instantiate(this, FilterPhotoFragment.class.getName());
			Bundle bundle = new Bundle();
			bundle.putInt("filterIndex", i);
			bundle.putInt("skinIndex", mSkinIndex);
			bundle.putString("picturePath", picturePath);
			filterPhotoFragment.setArguments(bundle);
			fragments.add(filterPhotoFragment);
			
		}
		
		mPagerAdapter = new PagerAdapter(getSupportFragmentManager(), fragments);
		mPager.setAdapter(mPagerAdapter);
		mIndicator = (PageIndicator) findViewById(R.id.indicator2);
		mIndicator.setViewPager(mPager);
		final TextView filterTextView = (TextView) findViewById(R.id.filterNameTextView);
		// The pager starts on page 0, so the label shows the first filter name until
		// onPageSelected changes it.
		filterTextView.setText(Constant.SnapfanFilter.values()[0].toString());
		
		Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/avenir_medium_oblique.ttf");
		filterTextView.setTypeface(myTypeface);
		// Matches the pager's first page, so a save without any swipe records filter 0.
		mFilterIndex = 0;
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				filterTextView.setText(Constant.SnapfanFilter.values()[position].toString());
				mPagerPosition = position;
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// Forwards scroll events to the indicator so it keeps tracking the pager while
				// this listener is set.
				mFilterIndex = position;
				mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
				
			}
		});
		
		ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
		// View.getAlpha exists only from API 11, so older devices get no pressed-state listener.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			 backButton.setOnTouchListener(new PressedStateOnTouchListener(backButton.getAlpha()));
		} 
		 
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EasyTracker.getInstance(SnapfanApplication.getAppContext()).send(MapBuilder.createEvent("picture", "canceled", null, null).build());
				showLoading(true);
				// The cache file is deleted off the UI thread, and finish runs only after the
				// delete has returned.
				Thread thread = new Thread() {
			        public void run() {
			        	PictureSaver.deletePictureFromCache(picturePath, getBaseContext());
			        	runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								showLoading(false);
								setResult(RESULT_CANCELED);
								finish();
							}
						});
			        }
				};
				thread.start();
			}
		});
		
		ImageButton shareButton = (ImageButton) findViewById(R.id.saveButton);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoading(true);
				Thread thread = new Thread() {
			        public void run() { 
			    		// Runs on the worker thread because getCurrentBitmap blocks on a latch
			    		// until the UI thread has hidden the comment.
			    		Bitmap bitmap = getCurrentBitmap();
			    		// A null result means the save failed; on success the file is removed
			    		// later in onActivityResult after the chooser returns.
			    		sharingFile = PictureSaver.savePicture(bitmap, "Snapfan/.sharecache" , "");
			    		
			    		if (sharingFile == null) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									CroutonBuilder.showAlert(PhotoResultActivity.this, "Error saving to cache directory");
									showLoading(false);
								}
							});
							// Returning here means nothing is shared and nothing is queued for
							// upload.
							return;
			    		}
			    		
			    		Intent share = new Intent(Intent.ACTION_SEND);
						
			    		share.setType("image/jpeg");
			    		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sharingFile));
			    		runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								showLoading(false);
								int index = mPager.getCurrentItem();
					        	EasyTracker.getInstance(SnapfanApplication.getAppContext()).send(MapBuilder.createEvent("picture", "active_filter", Helper.filterNameForIndex(index), null).build());
								EasyTracker.getInstance(SnapfanApplication.getAppContext()).send(MapBuilder.createEvent("picture", "share", null, null).build());
					    		// Request code 153 is the one onActivityResult checks before
					    		// deleting the shared file.
					    		startActivityForResult(Intent.createChooser(share, "Share Image"), 153);
							}
						});
					
						// Runs on the worker thread right after the chooser is posted, so queuing
						// the upload does not wait for the user to pick a target.
						UploadItem item = ImageLibrary.getInstance().addToUpload(mOriginalImagePath, sharingFile.getAbsolutePath(), CurrentGameInfo.getInstance(), mSkinIndex, mFilterIndex);
						ImageLibrary.getInstance().save(getBaseContext());
						HttpRequest.getInstance().notifyUpload(item.getId());
			        	
			        }
				};
				thread.start();
			}	 	
		});
	
		
		ImageButton saveButton = (ImageButton) findViewById(R.id.saveButton2);
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showLoading(true);
				// Read on the UI thread before the worker starts, and sent only as the active
				// filter event.
				int index = mPager.getCurrentItem();
	        	EasyTracker.getInstance(SnapfanApplication.getAppContext()).send(MapBuilder.createEvent("picture", "active_filter", Helper.filterNameForIndex(index), null).build());
				Thread thread = new Thread() {
			        public void run() {
			        	Bitmap bitmap = getCurrentBitmap();
			    		File file = PictureSaver.savePicture(bitmap, "Snapfan", "");
			    		// As in sharing, a failed save is shown and nothing is queued for upload.
			    		if (file == null) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									CroutonBuilder.showAlert(PhotoResultActivity.this, "Error saving the picture");
									showLoading(false);
								}
							});
							return;
			    		}
						
				    	// The library is saved and HttpRequest notified with the new item's id
				    	// before the activity finishes.
				    	UploadItem item = ImageLibrary.getInstance().addToUpload(mOriginalImagePath, file.getAbsolutePath(), CurrentGameInfo.getInstance(), mSkinIndex, mFilterIndex);
						ImageLibrary.getInstance().save(getBaseContext());
						HttpRequest.getInstance().notifyUpload(item.getId());
			        	
			        	runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								setResult(RESULT_OK);
								finish();
							}
						});
			        }
				};
				thread.start();
			}
		});

	}
	
	/**
	 * INVISIBLE rather than GONE keeps the bar's space in the layout.
	 */
	public void showLoading(boolean yes) {
		if (yes) {
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mProgressBar.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Called from worker threads. The hide and show calls are posted to the UI thread, and the
	 * capture waits until the hide has run. The show call is posted even when no hide was.
	 */
	public Bitmap getCurrentBitmap() {
		
		// The comment is hidden only when the current comment is the default one; otherwise the
		// capture includes it.
		if (CurrentGameInfo.getInstance().isDefaultComment()) {
			final CountDownLatch hidden = new CountDownLatch(1);
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					FilterPhotoFragment item = (FilterPhotoFragment) mPagerAdapter.getItem(mPagerPosition);
					item.mSkinFragment.hideComment();
					hidden.countDown();
				}
			});
			try {
				// If interrupted, the stack trace is printed and the capture goes on, possibly
				// before the hide has run.
				hidden.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
			
		mContainerLayout.setDrawingCacheEnabled(true);
		mContainerLayout.buildDrawingCache();
		// The copy is immutable ARGB_8888, and it stays valid after destroyDrawingCache frees the
		// cache.
		Bitmap bitmap = mContainerLayout.getDrawingCache(true).copy(Bitmap.Config.ARGB_8888, false);
		mContainerLayout.destroyDrawingCache();
		mContainerLayout.setDrawingCacheEnabled(false);
		// Every captured picture is scaled to 612 by 612 pixels before it is saved.
		bitmap = Utils.getResizedBitmap(bitmap, 612, 612);

		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Uses mPagerPosition as it is when the runnable runs on the UI thread.
				FilterPhotoFragment item = (FilterPhotoFragment) mPagerAdapter.getItem(mPagerPosition);
				item.mSkinFragment.showComment();
				
			}
		});
		return bitmap;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The shared file is deleted whatever the result code, as soon as the chooser returns.
		if (requestCode == 153 && sharingFile != null) {
			sharingFile.delete();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void update(Observable observable, Object data) {
		Bundle bundle = (Bundle) data;
		// Only this notification is handled; any other value of "notif" is ignored.
		if (bundle.getString("notif").equals("kUPDATE_CURRENT_GAME_INFOS")) {
			if (mPagerAdapter != null) {
				// Observable notifies on the caller's thread, so the skin refresh is posted to the
				// UI thread.
				runOnUiThread( new Runnable() {
					@Override
					public void run () {
						mPagerAdapter.refreshSkins();
					}
				});
					
				}
			}
	}
}
