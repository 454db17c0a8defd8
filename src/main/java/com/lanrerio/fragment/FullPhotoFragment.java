/*
 * Shows one saved picture full size and lets the user upload it if it has not been uploaded yet.
 * newInstance stores the picture's index in the arguments, and onCreate reads it. onCreateView
 * looks up the matching UploadItem in the shared ImageLibrary, loads its composed image file with
 * Picasso and wires the upload button. The upload itself is handed to HttpRequest on a new thread.
 */
package com.lanrerio.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.lanrerio.core.HttpRequest;
import com.lanrerio.core.ImageLibrary;
import com.lanrerio.entity.UploadItem;
import com.lanrerio.snapfan.R;
import com.lanrerio.ui.CroutonBuilder;
import com.lanrerio.ui.PressedStateOnTouchListener;
import com.squareup.picasso.Picasso;

import java.io.File;

public class FullPhotoFragment extends SherlockFragment {

	public static final String TAG = "FilterPhotoFragment";

	private ImageView mImageView;
	private RelativeLayout mUploadButton;
	private int mIndex;

	/**
	 * Use this rather than the constructor so the index survives re-creation through the
	 * arguments.
	 */
	public static FullPhotoFragment newInstance(int index) {
		FullPhotoFragment f = new FullPhotoFragment();

		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the first picture, index 0, is shown.
		mIndex = getArguments() != null ? getArguments().getInt("index") : 0;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View inflatedView = inflater.inflate(R.layout.full_photo_fragment, container, false);
		mImageView = (ImageView) inflatedView.findViewById(R.id.imageView2);
		mUploadButton = (RelativeLayout) inflatedView.findViewById(R.id.uploadButton);
		// mIndex must be a valid position in the library's images when the view is built, and the
		// item is kept final for the click handler.
		final UploadItem uploadItem = ImageLibrary.getInstance().images.get(mIndex);
		Picasso.with(getActivity()).load(new File(uploadItem.getComposedImagePath())).into(mImageView);
		// Items already uploaded get no visible upload button.
		if (uploadItem.isUploaded())
			mUploadButton.setVisibility(View.INVISIBLE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mUploadButton.setOnTouchListener(new PressedStateOnTouchListener(mUploadButton.getAlpha()));
		}
		mUploadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hidden at once; an invisible view takes no touches, so a second tap cannot start
				// the same upload again.
				mUploadButton.setVisibility(View.INVISIBLE);
				CroutonBuilder.showInfo(getActivity(), "Upload started, check the notification bar", R.id.RelativeLayout1);
				// notifyUpload runs on its own thread so the UI thread is not blocked, and nothing
				// here waits for or reacts to its result.
				new Thread() {
					public void run() {
						HttpRequest.getInstance().notifyUpload(uploadItem.getId(), true);
					}
				}.start();

			}
		});

		return inflatedView;
	}
}
