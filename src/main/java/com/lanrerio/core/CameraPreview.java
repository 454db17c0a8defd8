/*
 * Owns one android.hardware.Camera bound to this view's surface. The surface callbacks drive it:
 * creation marks the surface ready and either hands over to MainFragment or opens the camera here,
 * and destruction releases the camera. Every method that touches the camera is synchronized on
 * this view, so setCamera, restart, stop and setFlashMode never interleave across threads.
 */
package com.lanrerio.core;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lanrerio.fragment.MainFragment;

/**
 * The live preview of one camera, drawn on this SurfaceView. When its surface is ready it tells
 * the fragment, which opens the camera through setCamera; a preview without a fragment opens its
 * own camera. The camera is released when the surface goes away. setCamera, restart and stop can
 * run on a timer thread as well as the UI thread.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "CameraPreview";

	/**
	 * NoBlank: the preview fills the whole view, leaving no blank band around it. A preview added
	 * to its container without layout parameters is measured to the container's size.
	 */
	public enum LayoutMode {
		NoBlank
	}

	public interface PreviewReadyCallback {
		void onPreviewReady();
	}

	private Camera mCamera;
	private int mCameraId;
	/**
	 * Volatile because the surface callbacks write it on the UI thread while restart may read it
	 * from another thread.
	 */
	private volatile boolean mSurfaceReady = false;
	private PreviewReadyCallback mPreviewReadyCallback;
	private MainFragment mFragment;

	public CameraPreview(Activity activity, int cameraIndex, LayoutMode mode) {
		super(activity);
		mCameraId = cameraIndex;
		getHolder().addCallback(this);
	}

	public void setOnPreviewReady(PreviewReadyCallback callback) {
		mPreviewReadyCallback = callback;
	}

	public void setFragment(MainFragment fragment) {
		mFragment = fragment;
	}

	/**
	 * The open camera, or null while none is open.
	 */
	public synchronized Camera getCurrentCamera() {
		return mCamera;
	}

	public int getCameraId() {
		return mCameraId;
	}

	/**
	 * Releases any open camera, then opens camera cameraId in portrait, starts its preview on this
	 * surface and calls onPreviewReady. A camera that can't be opened leaves none open.
	 */
	public synchronized void setCamera(int cameraId) {
		// Releasing first keeps at most one camera open, since a camera this view still holds
		// could not be opened again.
		stop();
		mCameraId = cameraId;
		try {
			mCamera = Camera.open(cameraId);
			// 90 degrees turns the sensor's landscape image upright on a portrait screen.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(getHolder());
			mCamera.startPreview();
		} catch (Exception e) {
			Log.e(TAG, "camera " + cameraId + " can't be opened", e);
			// Releases a camera opened before the failing step, so mCamera ends null and
			// getCurrentCamera reports no camera.
			stop();
			return;
		}
		// Runs on the thread that called setCamera, with this view's lock still held, and only
		// after the preview has started.
		if (mPreviewReadyCallback != null) {
			mPreviewReadyCallback.onPreviewReady();
		}
	}

	public synchronized void setFlashMode(String flashMode) {
		// Ignored while no camera is open; the mode is not kept for the next camera.
		if (mCamera != null) {
			Camera.Parameters params = mCamera.getParameters();
			params.setFlashMode(flashMode);
			mCamera.setParameters(params);
		}
	}

	/**
	 * Reopens the camera that stop released, once the surface is there.
	 */
	public synchronized void restart() {
		// Does nothing while a camera is already open, or while there is no surface to preview on.
		if (mCamera == null && mSurfaceReady) {
			setCamera(mCameraId);
		}
	}

	public synchronized void stop() {
		if (mCamera != null) {
			// The preview stops before release, and the field is nulled because a released Camera
			// can't be used again.
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Set before the camera is opened, so a restart from another thread can see the surface as
		// ready.
		mSurfaceReady = true;
		if (mFragment != null) {
			mFragment.startCameraPreview();
		} else {
			setCamera(mCameraId);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The flag drops before the release, so a restart that runs after this point leaves the
		// camera closed.
		mSurfaceReady = false;
		stop();
	}
}
