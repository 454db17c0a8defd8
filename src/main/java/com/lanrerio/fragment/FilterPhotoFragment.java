/*
 * Shows one captured picture with a photo filter applied, and hosts a skin fragment in a child
 * container. onCreate reads the skin index, filter ordinal and cached picture path from the
 * arguments and loads the bitmap. It then filters the bitmap on a worker thread, which hands the
 * result to the UI thread. onCreateView builds the square container and embeds the SkinFragment,
 * and getPicureResult snapshots that container once the view exists.
 */
package com.lanrerio.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.lanrerio.core.Constant.SnapfanFilter;
import com.lanrerio.core.Helper;
import com.lanrerio.snapfan.R;
import com.lanrerio.snapfan.SnapfanApplication;
import com.lanrerio.ui.SquareRelativeLayout;
import com.lanrerio.util.PictureSaver;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class FilterPhotoFragment extends SherlockFragment {
	/**
	 * onCreate replaces this from the arguments' filterIndex, and NONE skips the GPU pass
	 * entirely.
	 */
	private SnapfanFilter mFilter;
	private int mSkinIndex;
	public static final String TAG = "FilterPhotoFragment";

	private ImageView mImageView;
	private ProgressBar mProgressBar;
	private SquareRelativeLayout mContainerLayout;
	/**
	 * Null until onCreateView creates it, which is why refreshSkin checks it first.
	 */
	public SkinFragment mSkinFragment;
	/**
	 * Starts as the cached picture and, unless the filter is NONE, is replaced by the filtered
	 * copy on the worker thread.
	 */
	private Bitmap mImage;

	private GPUImage mGpuImage;

	@Override
	public void onResume() {
		super.onResume();

		EasyTracker.getInstance(SnapfanApplication.getAppContext()).set(Fields.SCREEN_NAME, "Camera picture taken");
		EasyTracker.getInstance(SnapfanApplication.getAppContext()).send(MapBuilder.createAppView().build());
	}

	public void refreshSkin() {
		if (mSkinFragment != null)
			mSkinFragment.refreshFragment();
	}

	/**
	 * onCreate overwrites this from the arguments, and setting it later does not rerun the filter.
	 */
	public void setFilter(SnapfanFilter filter) {
		mFilter = filter;
	}

	/**
	 * A bitmap set before onCreate is recycled there and replaced by the cached picture.
	 */
	public void setImage(Bitmap b) {
		mImage = b;
	}

	public void setSkinIdex(int index) {
		mSkinIndex = index;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Bundle.getInt yields 0 for a missing key, so skin 0 and the first filter are the
		// fallbacks either way.
		mSkinIndex = getArguments() != null ? getArguments().getInt("skinIndex") : 0;
		int filterIndex = getArguments() != null ? getArguments().getInt("filterIndex") : 0;
		// filterIndex is an ordinal: 0 picks the first constant, and a value outside the enum's
		// range throws here.
		mFilter = SnapfanFilter.values()[filterIndex];
		String path = getArguments() != null ? getArguments().getString("picturePath") : "";
		// Frees a bitmap handed in through setImage before the field is overwritten.
		if (mImage != null)
			mImage.recycle();
		mImage = PictureSaver.loadPictureFromCache(path, getActivity().getBaseContext());

		// Apply the filter off the UI thread, then show the result
		new Thread() {
			public void run() {
				if (mFilter != SnapfanFilter.NONE) {
					if (mGpuImage == null) {
						mGpuImage = new GPUImage(getActivity());
					}
					mGpuImage.setImage(mImage);
					mGpuImage.setFilter(Helper.getFilter(mFilter));
					// The filtered copy replaces mImage, and the runnable below reads that field
					// to show it.
					mImage = mGpuImage.getBitmapWithFilterApplied(mImage);
				}
				// Views may only be touched on the UI thread. Null once the user has left the
				// screen, and then there is nothing to show.
				Activity activity = getActivity();
				if (activity != null) activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mImageView.setImageBitmap(mImage);
						mProgressBar.setVisibility(View.INVISIBLE);
					}
				});
			}
		}.start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View inflatedView = inflater.inflate(R.layout.filter_photo_fragment, container, false);
		mContainerLayout = (SquareRelativeLayout) inflatedView.findViewById(R.id.SquareRelativeLayout1);
		mImageView = (ImageView) inflatedView.findViewById(R.id.imageViewTeamA);
		mProgressBar = (ProgressBar) inflatedView.findViewById(R.id.progressBar1);
		// The worker may not have finished yet, so this can show the unfiltered picture until its
		// runnable replaces it.
		mImageView.setImageBitmap(mImage);
		mProgressBar.setVisibility(View.INVISIBLE);

		mSkinFragment = SkinFragment.newInstance(mSkinIndex, true);
		// The child fragment manager ties the skin fragment's lifetime to this fragment's.
		getChildFragmentManager().beginTransaction().replace(R.id.skinContainer, mSkinFragment).commit();
		return inflatedView;
	}

	/**
	 * Only valid after onCreateView; it returns the square container's current drawing cache,
	 * rebuilt on each call.
	 */
	public Bitmap getPicureResult() {
		mContainerLayout.setDrawingCacheEnabled(true);
		mContainerLayout.buildDrawingCache();
		return mContainerLayout.getDrawingCache();
	}
}
