/*
 * Lists the photos held by ImageLibrary in a grid through MyPhotosAdapter, and opens
 * FullMyPhotoActivity at the tapped position. The empty message stays visible only when the
 * library was empty at creation. Each resume refreshes the grid and reports a 'User Pictures'
 * screen view to Google Analytics through EasyTracker.
 */
package com.lanrerio.snapfan;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.lanrerio.adapter.MyPhotosAdapter;
import com.lanrerio.core.ImageLibrary;
import com.lanrerio.ui.PressedStateOnTouchListener;

public class MyPhotosActivity extends SherlockFragmentActivity {

	private MyPhotosAdapter mAdapter; 
	
	@Override
	public void onResume() {			
		super.onResume();
		
		// Refreshes the grid so photos changed while another screen was open show up.
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
		EasyTracker.getInstance(SnapfanApplication.getAppContext()).set(Fields.SCREEN_NAME, "User Pictures");
		EasyTracker.getInstance(SnapfanApplication.getAppContext()).send(MapBuilder.createAppView().build());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_photos);
		getSupportActionBar().hide();
		
		
		TextView emptyTextView = (TextView)findViewById(R.id.emptyTextView);
		// Checked only here, so the empty message is not updated when photos change later.
		int size = ImageLibrary.getInstance().images.size();
		if (size > 0)
			emptyTextView.setVisibility(View.INVISIBLE);
		
		
		GridView gridView = (GridView) findViewById(R.id.grid_view);
        
		mAdapter = new MyPhotosAdapter(MyPhotosActivity.this, 0);
        gridView.setAdapter(mAdapter);
		
        //Listener for clicks on a gridview item.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i = new Intent(getApplicationContext(), FullMyPhotoActivity.class);
				
				// FullMyPhotoActivity reads the grid position as the ImageLibrary index to open.
				i.putExtra("imageIndex", position);
				
				startActivity(i);
				MyPhotosActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
		});
        
        
        
      //create a listener for the back button.
		ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
		// getAlpha needs Honeycomb or later, so the pressed-state effect is skipped on older
		// devices.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			backButton.setOnTouchListener(new PressedStateOnTouchListener(backButton.getAlpha()));
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//finish this activity.
				finish();
			}
		});		
	}	
}
