/*
 * Shows a picture loaded from the cache path in the "picturePath" extra, then trims the app cache.
 * Back simply finishes the activity.
 */
package com.lanrerio.snapfan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lanrerio.util.PictureSaver;
import com.lanrerio.util.Utils;

public class ShareActivity extends SherlockFragmentActivity {
	final String TAG = "ShareActivity";
	private Bitmap mPhoto;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		getSupportActionBar().hide();

		Intent pictureIntent = getIntent();
		
		String picturePath = pictureIntent.getStringExtra("picturePath");
		mPhoto = PictureSaver.loadPictureFromCache(picturePath, getBaseContext());
		
		// Runs after the picture has been loaded into memory, so the bitmap shown does not depend
		// on the cached file remaining.
		Utils.trimCache(getApplicationContext());
		
		ImageView resultImageView = (ImageView) findViewById(R.id.resultImageView);
		resultImageView.setImageBitmap(mPhoto);
		
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

}
