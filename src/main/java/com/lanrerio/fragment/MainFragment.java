/*
 * Shows a square live camera preview or an imported gallery picture, lets the user capture or
 * confirm it, and hands the result to the activity together with the selected skin page. A
 * two-value state decides what fills the preview container: refreshViewForCurrentState swaps a
 * CameraPreview for an ImageView and relabels the buttons, and in imported mode the flash button
 * becomes a close button. A capture runs autofocus, then takePicture, then pictureCallback, which
 * rotates the JPEG and calls showFilters. An import arrives through onActivityResult and reaches
 * showFilters when confirmed. The fragment also observes HttpRequest notifications so it can build
 * or refresh the skin pager once game info is known.
 */
package com.lanrerio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.lanrerio.adapter.SkinPagerAdapter;
import com.lanrerio.core.CameraPreview;
import com.lanrerio.core.CurrentGameInfo;
import com.lanrerio.core.HttpRequest;
import com.lanrerio.snapfan.MainActivity;
import com.lanrerio.snapfan.R;
import com.lanrerio.ui.CroutonBuilder;
import com.lanrerio.ui.PressedStateOnTouchListener;
import com.lanrerio.ui.SquareRelativeLayout;
import com.lanrerio.ui.SquareViewPager;
import com.lanrerio.util.PictureSaver;
import com.lanrerio.util.Utils;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class MainFragment extends SherlockFragment implements CameraPreview.PreviewReadyCallback, Observer {

    public static final String TAG = "MainFragment";

    // Camera
    private CameraPreview mPreview;
    /**
     * Only ever 0 or 1; the switch-camera button toggles it, and each new CameraPreview and
     * startCameraPreview use it.
     */
    private int mCameraIndex = 0;
    /**
     * Position in mSupportedFlashModes; onCameraChanged resets it to 0 whenever it rebuilds that
     * list.
     */
    private int mFlashIndex = 0;
    /**
     * The camera's supported modes filtered to auto, on and off, kept in that order; the flash
     * button cycles through them.
     */
    private List<String> mSupportedFlashModes = new ArrayList<String>();

    // Containers
    private SquareRelativeLayout mPreviewContainer, mSkinContainer;

    // Buttons
    private ImageButton mSwitchCameraButton,mFlashModeButton,pictureButton;
    private Button photoButton;
    private SkinPagerAdapter mPagerAdapter;
    ImageButton menuButton;
    
    /**
     * Selects which branch refreshViewForCurrentState builds and what the flash and picture
     * buttons do on click.
     */
    private MainFragmentState mState;

    private ViewPager mPager;
    SquareViewPager mViewPager;
    ImageView mResultImageView;
    private View mInflatedView;
    private MainActivity mainActivity;
    
    // Progress bar
    private ProgressBar mProgressBar;
    
    // Preview bitmap
    private Bitmap mPickedUpBitmap;
    
    // Indicator
    PageIndicator mIndicator;

    /**
     * Makes sure only one takePicture starts per capture even if the autofocus callback fires
     * again; showFilters clears it.
     */
    private boolean isTakingPicture = false;

    /**
     * CAMERA_PICTURE shows the live preview; IMPORTED_PICTURE shows mPickedUpBitmap in its place.
     */
    public enum MainFragmentState {
        CAMERA_PICTURE, IMPORTED_PICTURE
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.main_fragment, container, false);
        // Paired with deleteObserver in onDestroy; notifications arrive in update.
        HttpRequest.getInstance().addObserver(this); 
        mProgressBar= (ProgressBar) inflatedView.findViewById(R.id.progressBar1);
        mainActivity = (MainActivity) getActivity();

        mState = MainFragmentState.CAMERA_PICTURE;

        mPreviewContainer = (SquareRelativeLayout) inflatedView
                .findViewById(R.id.camera_preview);

        mSkinContainer = (SquareRelativeLayout) inflatedView.findViewById(R.id.skinView);

        mPager = (SquareViewPager) inflatedView.findViewById(R.id.viewpagerSkin);
        mIndicator = (PageIndicator) inflatedView.findViewById(R.id.indicator);
        // While the game id is -1 the pager is left without an adapter and the spinner shows until
        // update receives a successful kFIRST_GAME.
        if(CurrentGameInfo.getInstance().getGameId() != -1){    
        	refreshSkins();
        } else {
        	showLoading(true);
        }
        mFlashModeButton = (ImageButton) inflatedView.findViewById(R.id.flashButton);
        mSwitchCameraButton = (ImageButton) inflatedView.findViewById(R.id.switchCameraButton);

        // PressedStateOnTouchListener is given getAlpha(), a View method from API 11, so older
        // devices get no pressed-state feedback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	mSwitchCameraButton.setOnTouchListener(new PressedStateOnTouchListener(mSwitchCameraButton.getAlpha()));
        }
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	mFlashModeButton.setOnTouchListener(new PressedStateOnTouchListener(mFlashModeButton.getAlpha()));
        }
        mFlashModeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In camera mode a click advances the flash mode; in imported mode the button
                // shows close_button, so a click drops the import and rebuilds the camera view.
                if (mState == MainFragmentState.CAMERA_PICTURE) {
                    mFlashIndex++;
                    // Wraps around: with [auto, on, off] and index 2, a click gives 3, which
                    // resets to 0, so auto is applied. With an empty list the index wraps to 0 and
                    // the button is hidden instead.
                    if (mFlashIndex >= mSupportedFlashModes.size()) {
                        mFlashIndex = 0;
                    }
                    if(mSupportedFlashModes.size() != 0){
	                    mPreview.setFlashMode(mSupportedFlashModes.get(mFlashIndex));
	                    Log.v("FLASH ", mSupportedFlashModes.get(mFlashIndex));
	
	                    updateFlashModeUi();
                    } else {
                    	 mFlashModeButton.setVisibility(View.INVISIBLE);
                    }
                } else {
                    mState = MainFragmentState.CAMERA_PICTURE;
                    refreshViewForCurrentState();

                }
            }
        });

         pictureButton = (ImageButton) inflatedView.findViewById(R.id.saveButton);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	pictureButton.setOnTouchListener(new PressedStateOnTouchListener(pictureButton.getAlpha()));
        }
        pictureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            	if (mState == MainFragmentState.CAMERA_PICTURE) {
            		// Null when no camera is open; the tap is then ignored.
            		Camera camera = mPreview.getCurrentCamera(); 
            		if(camera != null){
            			// Re-enabled only in showFilters, once a captured or imported picture has
            			// been handed on. With no camera open no capture starts, so it stays enabled.
            			pictureButton.setEnabled(false);
            			// The picture is taken only from the autofocus callback; its success flag
            			// is not checked, so a failed focus still captures.
            			camera.autoFocus(new Camera.AutoFocusCallback() {
            				Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback(){
            	        		@Override
            	        		public void onShutter() {
            	        		}
            	        	};
            	        	
            	            @Override
            	            public void onAutoFocus(boolean success, Camera camera) {
            	            		if(!isTakingPicture){
                	            		isTakingPicture = true;
                	            		Camera.Parameters cameraParams = camera.getParameters();
                	            		camera.setParameters(cameraParams);
                	            		// No raw callback; the third argument receives the JPEG
                	            		// bytes.
                	            		camera.takePicture(shutterCallback, null, pictureCallback);
                	                }
            	            }
            	        });
            		}
                } else {
                	// In imported mode the same button confirms the picked picture; with no bitmap
                	// held nothing happens.
                	if(mPickedUpBitmap != null){
                		showFilters(mPickedUpBitmap);
                	}
                }            	
            }
        });
       
        menuButton = (ImageButton) inflatedView.findViewById(R.id.menuButton);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	menuButton.setOnTouchListener(new PressedStateOnTouchListener(menuButton.getAlpha()));
        }
        menuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mainActivity.toggleMenu();
            }
        });
        
        ImageButton pickupButton = (ImageButton) inflatedView.findViewById(R.id.pelliculeButton);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	pickupButton.setOnTouchListener(new PressedStateOnTouchListener(pickupButton.getAlpha()));
        }
        
        pickupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	 Intent intent = new Intent();
                 intent.setType("image/*");
                 intent.setAction(Intent.ACTION_GET_CONTENT);
                 intent.addCategory(Intent.CATEGORY_OPENABLE);
                 // 152 is the request code matched in onActivityResult.
                 startActivityForResult(intent, 152);
            }
        });
        
        mInflatedView = inflatedView;
        // State is CAMERA_PICTURE here, so this creates the first CameraPreview; onCameraChanged
        // then reads flash modes only if that preview already has an open camera.
        refreshViewForCurrentState();
        onCameraChanged();       
        
        return inflatedView;
    }
    
    /**
     * Builds a fresh adapter on each call, on the child fragment manager, and rebinds the
     * indicator to it. It is called from onCreateView when a game id is known and from update on
     * kFIRST_GAME. setSaveEnabled(false) keeps the pager from saving and restoring its own state.
     */
    void refreshSkins(){
    	 mPagerAdapter = null;
    	 mPagerAdapter = new SkinPagerAdapter(getChildFragmentManager());
         mPager.setAdapter(mPagerAdapter);
         mPager.setSaveEnabled(false);
         
         mIndicator.setViewPager(mPager);
    }
    
    private void showLoading(boolean show){
    	if (show) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        else {
        	mProgressBar.setVisibility(View.INVISIBLE);
        }
    }
   
    public void changePreviewSize(Camera.Size newSize) {
    	
    }
    
    /**
     * Common end point of both capture paths. It caches a square copy, resets the capture flag and
     * button, then passes the cache path and the skin index to the activity (the current page, so
     * page 0 gives 0).
     */
    public void showFilters(Bitmap pbitmap){
    	// savePictureToCache returns null when the save fails. The flag and the button are reset
    	// before that check, so both outcomes re-arm capture.
    	String picture = PictureSaver.savePictureToCache(Utils.squareImage(pbitmap), getActivity().getBaseContext());
        isTakingPicture = false;
        pictureButton.setEnabled(true);
        if (picture == null) {
            CroutonBuilder.showAlert(getActivity(),"Error saving to cache directory");
        } else {
            int index = mPager.getCurrentItem();
            mainActivity.showResultImage(picture, index);
        }
    }

    /**
     * Decodes the JPEG and rotates it by the camera id: id 0 gets 90 degrees and any other id 270,
     * so after switching to index 1 the picture is turned 270 degrees before it is squared.
     */
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Bitmap bitmapPicture = BitmapFactory.decodeByteArray(data, 0,data.length);
            bitmapPicture = Utils.rotate(bitmapPicture, mPreview.getCameraId() == 0 ? 90 : 270);
            showFilters(bitmapPicture);
        }
    };

    /**
     * Called from onCreateView and from startCameraPreview's timer thread, which is why the work
     * is posted to the UI thread. Example: a camera that lists [off, on, torch] yields [on, off];
     * index 0 then applies on and shows the flash icon.
     */
    public void onCameraChanged() {
        final Camera camera = mPreview.getCurrentCamera();
        
        if (camera != null) {
            getActivity().runOnUiThread(new Runnable() {

                public void run() {
                	Camera.Parameters camParams = camera.getParameters();
                    List<String> flashModes = camParams.getSupportedFlashModes();
                    if(flashModes != null && flashModes.size() != 0){
	                    mSupportedFlashModes.clear();
	                    if (flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
	                        mSupportedFlashModes.add(Camera.Parameters.FLASH_MODE_AUTO);
	                    }
	                    if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
	                        mSupportedFlashModes.add(Camera.Parameters.FLASH_MODE_ON);
	                    }
	                    if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
	                        mSupportedFlashModes.add(Camera.Parameters.FLASH_MODE_OFF);
	                    }
	
	                    mFlashIndex = 0;
	                    mPreview.setFlashMode(mSupportedFlashModes.get(mFlashIndex));
	                    
	                    // The button is re-shown here because a camera with no flash modes hides
	                    // it.
	                    mFlashModeButton.setVisibility(View.VISIBLE);
	                    updateFlashModeUi();
                    } else {
                    	 mFlashModeButton.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * The list holds the Camera.Parameters constants themselves, added in onCameraChanged, and
     * each branch matches one of them to its icon. mFlashIndex must be inside the list when this
     * runs.
     */
    public void updateFlashModeUi() {

        String flashMode = mSupportedFlashModes.get(mFlashIndex);
        
        if (flashMode == Camera.Parameters.FLASH_MODE_AUTO) {
            mFlashModeButton.setImageResource(R.drawable.flash_auto);
        }
        else if (flashMode == Camera.Parameters.FLASH_MODE_ON) {
            mFlashModeButton.setImageResource(R.drawable.flash);
        }
        else if (flashMode == Camera.Parameters.FLASH_MODE_OFF) {
            mFlashModeButton.setImageResource(R.drawable.flash_off);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v(TAG, "onStart");
    }

    @Override
    public void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();

        // A new Timer on each resume restarts the preview 250 ms later on the timer's thread
        // rather than inside onResume.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Read once: the UI thread may replace or clear it meanwhile.
                CameraPreview preview = mPreview;
                if (preview != null) {
                    preview.restart();
                }
            }
        }, 250);
        
        
    }

    @Override
    public void onPause() {
        Log.v(TAG, "onPause");
        super.onPause();
        // Stopping the preview on pause lets onResume's delayed restart reopen it.
        if (mPreview != null) {
            mPreview.stop();
        }
        
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * After 500 ms, on a timer thread, opens camera mCameraIndex on the current preview, then
     * reloads flash modes through onCameraChanged.
     */
    public void startCameraPreview() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (mPreview != null) {

                	mPreview.setCamera(mCameraIndex);
                	onCameraChanged();
                }
            }
        }, 500);
        
    }

    @Override
    public void onPreviewReady() {
        Log.v(TAG, "onPreviewReady");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        Log.v(TAG, "onDestroy");
        mPager = null;
        System.gc();
        Runtime.getRuntime().gc();
        
        // Matches the addObserver call in onCreateView.
        HttpRequest.getInstance().deleteObserver(this); 
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { 
        switch (requestCode) {
	        case 152:
	            if (resultCode == Activity.RESULT_OK) {
	         	   // Without a content URI the method returns before calling super.
	         	   if(data == null || data.getData() == null)
	                	   return;
	         	   
	         	   // The previous import is recycled before it is replaced, so only one picked
	         	   // bitmap is held at a time.
	         	   if(mPickedUpBitmap != null){
	         		   mPickedUpBitmap.recycle();
	         	   }
	         	   
	         	   // The image is squared and resized with a size of 450, then shown by the
	         	   // imported-state branch.
	         	   mPickedUpBitmap = Utils.squareAndResizeFromPickedUp(getActivity(), data.getData(),450);
	         	   mState = MainFragmentState.IMPORTED_PICTURE;
	         	   refreshViewForCurrentState();
	            }
	        break;
        }
        super.onActivityResult(requestCode, resultCode, data);
     }
    
    /**
     * Camera branch: removes any result image, builds a new CameraPreview on each call and puts
     * the flash button 15 dp from its left edge. Imported branch: removes the preview, reuses or
     * creates the ImageView, hides camera switching, turns the flash button into a close button
     * and clears its margin.
     */
    private void refreshViewForCurrentState(){
    	
    	if (mState == MainFragmentState.CAMERA_PICTURE) {
    		if(mResultImageView != null){
				mPreviewContainer.removeView(mResultImageView);
				mResultImageView = null;
			}
        	pictureButton.setImageResource(R.drawable.take_picture_button_2);
        	menuButton.setVisibility(View.VISIBLE);
        	mPreview = new CameraPreview(getActivity(), mCameraIndex,CameraPreview.LayoutMode.NoBlank);
            mPreview.setOnPreviewReady(MainFragment.this);
            mPreview.setFragment(MainFragment.this);
            mPreviewContainer.addView(mPreview);
            if(Utils.hasFrontCamera()){
	            mSwitchCameraButton.setVisibility(View.VISIBLE);
	            // Replaces the preview instead of reconfiguring it: index 0 becomes 1 and 1
	            // becomes 0, and a new CameraPreview is added for that index.
	            mSwitchCameraButton.setOnClickListener(new View.OnClickListener() {
	
	                @Override
	                public void onClick(View v) {
	                    mPreviewContainer.removeView(mPreview);
	                    mPreview = null;
	
	                    mCameraIndex = mCameraIndex == 0 ? 1 : 0;
	                    mPreview = new CameraPreview(getActivity(),
	                            mCameraIndex, CameraPreview.LayoutMode.NoBlank);
	                    // As for the first preview, so the new camera's flash modes are read.
	                    mPreview.setOnPreviewReady(MainFragment.this);
	                    mPreview.setFragment(MainFragment.this);
	                    mPreviewContainer.addView(mPreview);
	                }
	            });
            } else {
            	mSwitchCameraButton.setVisibility(View.INVISIBLE);
            }
            mFlashModeButton.setImageResource(R.drawable.flash);
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mFlashModeButton.getLayoutParams();
            p.setMargins((int)Utils.convertDpToPixel(15, getActivity()), 0, 0, 0); 
            mFlashModeButton.setLayoutParams(p);
        } else {
        	if(mPreview != null){
        		mPreviewContainer.removeView(mPreview);
	            mPreview = null;
        	}
        	
        	pictureButton.setImageResource(R.drawable.ok_button);
        	
        	// The ImageView is created once and then only given the new bitmap on later imports.
        	if(mResultImageView == null){
        		mResultImageView = new ImageView(getActivity());
        		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        		mResultImageView.setLayoutParams(params);
        		mPreviewContainer.addView(mResultImageView);
        	}
        	
        	mResultImageView.setImageBitmap(mPickedUpBitmap);
        	
        	mSwitchCameraButton.setVisibility(View.INVISIBLE);
        	mFlashModeButton.setImageResource(R.drawable.close_button);
        	
        	RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mFlashModeButton.getLayoutParams();
            p.setMargins(0, 0, 0, 0); 
            mFlashModeButton.setLayoutParams(p);
        }
    }
    
    /**
     * data must be a Bundle carrying a "notif" key. On kFIRST_GAME a failure shows the error and
     * leaves the spinner up, while success builds the pager and hides it. kGET_USER_PLACE
     * refreshes pages only on success, with a known game and an adapter.
     * kUPDATE_CURRENT_GAME_INFOS refreshes whenever an adapter exists.
     */
    @Override
	public void update(Observable observable, Object data) {
    	Bundle bData = (Bundle) data;
    	String notif = bData.getString("notif");
    	
    	if(notif.equals("kFIRST_GAME")){
    		boolean success = bData.getBoolean("success");
    		if(!success){
    			CroutonBuilder.showAlert(getActivity(), bData.getString("error_message"));			
    		} else {
    			refreshSkins();
	    		showLoading(false);
    		}
    	} else if(notif.equals("kGET_USER_PLACE")) {
    		boolean success = bData.getBoolean("success");
    		if(success && CurrentGameInfo.getInstance().getGameId() != -1 && mPagerAdapter != null){
    			mPagerAdapter.notifyDataSetChanged();
    			mPagerAdapter.refreshFragments();
    		}
    	} else if(notif.equals("kUPDATE_CURRENT_GAME_INFOS")) {
    		if(mPagerAdapter != null){
    			mPagerAdapter.notifyDataSetChanged();
    			mPagerAdapter.refreshFragments();
    		}

    		// Bundle.getBoolean returns false when the key is absent, so the menu stays unless the
    		// sender sets it.
    		boolean hideMenu = bData.getBoolean("hideMenu");
    		if(hideMenu){
	    		mainActivity.hideMenu();
    		}
    		
    	}
	}
}
