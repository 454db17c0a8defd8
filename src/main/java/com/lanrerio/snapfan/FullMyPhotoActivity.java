/*
 * Shows the photos held by ImageLibrary full screen in a ViewPager, one FullPhotoFragment per
 * image, opening at the imageIndex extra. Each fragment gets its position as the index argument,
 * so page positions and library indices match, which the share button relies on. The position is
 * shown as text such as 3/12, or by a page indicator when there are fewer than 20 images. The back
 * button closes with a slide animation, and the share button sends the current photo's file to a
 * chooser.
 */
package com.lanrerio.snapfan;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lanrerio.adapter.PagerAdapter;
import com.lanrerio.core.ImageLibrary;
import com.lanrerio.entity.UploadItem;
import com.lanrerio.fragment.FullPhotoFragment;
import com.lanrerio.ui.PressedStateOnTouchListener;
import com.viewpagerindicator.PageIndicator;

import java.util.List;
import java.util.Vector;

public class FullMyPhotoActivity extends SherlockFragmentActivity {

	PageIndicator mIndicator;

	private PagerAdapter mPagerAdapter;
	private ViewPager mPager;
	private TextView mPosTextView;
	private int countImages;

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_my_photo);
		getSupportActionBar().hide();
		
        // Defaults to 0, the first photo, when the extra is missing.
        int index = getIntent().getIntExtra("imageIndex", 0);
		
		mPager = (ViewPager) findViewById(R.id.viewpager);
		
				
        List<Fragment> photoFragments = new Vector<Fragment>();
		// The image count is read once here; the pager does not follow later changes to the
		// library.
		for (int i = 0; i < ImageLibrary.getInstance().images.size(); i++) {
			FullPhotoFragment tmp = (FullPhotoFragment) android.support.v4.app.Fragment.instantiate(FullMyPhotoActivity.this, FullPhotoFragment.class.getName());
			Bundle args = new Bundle();
			args.putInt("index", i);
			tmp.setArguments(args);
			photoFragments.add(tmp);
		}
		
        FragmentManager fragmentManager = getSupportFragmentManager();
		mPagerAdapter = new PagerAdapter(fragmentManager, photoFragments);

        mPager.setOffscreenPageLimit(0);
		mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(index);
        mPosTextView = (TextView) findViewById(R.id.pagePosTextView);
        // Positions are zero-based and the label one-based: index 2 of 5 images reads 3/5.
        int sel = index + 1;
        countImages = photoFragments.size();
        mPosTextView.setText(String.valueOf(sel) + "/" + countImages);
        // Below 20 images the text is hidden and the indicator is attached. From 20 up, the
        // indicator stays null and the text is shown.
        if(countImages<20){
        	mPosTextView.setVisibility(View.INVISIBLE);
        	mIndicator = (PageIndicator) findViewById(R.id.indicator2);
        	mIndicator.setViewPager(mPager);
        }
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// Null when 20 or more images are shown, since the indicator is then never set up.
				if (mIndicator != null) {
					mIndicator.onPageScrolled(arg0, arg1, arg2);
				}
			}

			@Override
			public void onPageSelected(int arg0) {
				 int sel = arg0 + 1;
				 mPosTextView.setText(String.valueOf(sel) + "/" + countImages);
			}
		});
        
		
		ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
		// View.getAlpha exists only from Honeycomb on, so older devices get no pressed-state
		// effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			backButton.setOnTouchListener(new PressedStateOnTouchListener(backButton.getAlpha()));
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			}			
		});
		
		ImageButton shareButton = (ImageButton) findViewById(R.id.shareButton);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			shareButton.setOnTouchListener(new PressedStateOnTouchListener(shareButton.getAlpha()));
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // The pager position doubles as the library index, since the fragments were built
                // in library order.
                UploadItem img = ImageLibrary.getInstance().images.get(mPager.getCurrentItem());
				
				Intent share = new Intent(android.content.Intent.ACTION_SEND);
				share.setType("image/jpeg");
				// The composed image is shared through its local path as a file URI.
				Uri URI = android.net.Uri.parse("file://" + img.getComposedImagePath());
				
				share.putExtra(android.content.Intent.EXTRA_STREAM, URI);
				
				 startActivityForResult(
						 Intent.createChooser(share, "Share Image"),
						 153);
			}
		});
	}
}
