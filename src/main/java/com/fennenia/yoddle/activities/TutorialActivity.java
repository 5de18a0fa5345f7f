/*
 * Shows a four-page tutorial pager whose dot indicator and "later" button are refreshed in
 * onPageSelected. Each page is built by the inner adapter from three parallel arrays indexed by
 * page position. Starting the activity records a preference flag marking the tutorial as done.
 * Tapping the text on page index 2 sends a share intent with the username and an app icon image.
 * Tapping it on page index 3 returns RESULT_OK and finishes, which MenuActivity uses to tap its
 * create-scene tab one second later.
 */
package com.fennenia.yoddle.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennenia.yoddle.R;
import com.fennenia.yoddle.fragments.TutorialPagerFragment;
import com.fennenia.yoddle.managers.UserManager;

import java.io.ByteArrayOutputStream;

/**
 * 
 * Shows the tutorial pages.
 * This activity should be started with startActivityForResult; RESULT_OK is returned
 * when the user chose to create a scene from the last page.
 *
 */
public class TutorialActivity extends BaseActivity implements ViewPager.OnPageChangeListener, TutorialPagerFragment.TutorialListener {
	
	// Preference key marking the tutorial as done
	public static final String ARG_TUTO_DONE = "TUTO_DONE";
	
	// UI Views
	private ViewPager pager;
	private LinearLayout dotsLayout;
	private Button laterButton;
	
	// Pager
	private TutorialPagerAdapter pagerAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_tutorial);
		
		// Initiate UI Views
		pager = findViewById(R.id.activity_tutorial_pager);
		dotsLayout = findViewById(R.id.activity_tutorial_dots_layout);
		laterButton = findViewById(R.id.activity_tutorial_later_button);
		
		// Setup pager
		pagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		
		// Select first page
		onPageSelected(0);
		// The listener is attached only after the manual onPageSelected(0) call above, which sets
		// the dots and button for the first page.
		pager.setOnPageChangeListener(this);
	}
	
	@Override
	public void onStart() {
		super.onStart();
				
		// Mark this tutorial as done
		SharedPreferences prefs = this.getSharedPreferences("com.fennenia.yoddle", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(ARG_TUTO_DONE, true);
		// Runs on every onStart, including returns from other screens, so merely opening the
		// tutorial marks it done; apply() writes to disk asynchronously.
		editor.apply();
	}
	
	// Button Callbacks
	
	public void onLaterClicked(View v) {
		finish();
	}
	
	// Get image URI
	public Uri getImageUri(Context inContext) {
	    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_114);
	    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	    icon.compress(Bitmap.CompressFormat.PNG, 100, bytes);
	    // The title gets the current time in seconds as a suffix, e.g. "YoddleIcon1700000000".
	    // insertImage can return null, in which case the method returns null and the share intent
	    // carries a null stream extra.
	    String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), icon, "YoddleIcon" + String.valueOf(System.currentTimeMillis() / 1000), null);
	    return path == null ? null : Uri.parse(path);
	}

	// Page Change callbacks
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	
	@Override
	public void onPageScrolled(int pageIndex, float positionOffset, int positionOffsetPixels) {
		
	}
	
	@Override
	public void onPageSelected(int pageIndex) {
		dotsLayout.setVisibility(View.VISIBLE);
		// Expects dotsLayout to hold at least getCount() (four) ImageView children in page order;
		// child i is white only when i equals pageIndex.
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			ImageView dotImageView = (ImageView) dotsLayout.getChildAt(i);
			if (i == pageIndex)
				dotImageView.setImageResource(R.drawable.circle_white);
			else
				dotImageView.setImageResource(R.drawable.circle_gray);
		}
		
		// Index 3 is the last page because the adapter holds four entries.
		if (pageIndex == 3) {
			laterButton.setVisibility(View.VISIBLE);
		} else {
			laterButton.setVisibility(View.GONE);
		}
	}
	
	// Inner Classes
	
	/**
	 * 
	 * Adapter for the tutorial pages
	 *
	 */
	private class TutorialPagerAdapter extends FragmentStatePagerAdapter {
		
		/**
		 * The three arrays are read at the same index, so each must have at least as many entries
		 * as topImagesRes, whose length is the page count.
		 */
		int[] topImagesRes = {R.color.transparent, R.drawable.graphic_slide2, R.drawable.graphic_slide3, R.drawable.graphic_slide4};
		int[] botImagesRes = {R.color.transparent, R.drawable.tutorial_text_slide2, R.drawable.tutorial_text_slide3, R.drawable.tutorial_text_slide1};
		String[] tutorialText = {"Welcome", "", "Invite your buddies to join Yoddle", "Create a Scene now"};
		
		public TutorialPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int pagePosition) {
			return TutorialPagerFragment.init(topImagesRes[pagePosition], botImagesRes[pagePosition], tutorialText[pagePosition]);
		}
		
		@Override
		public int getCount() {
			return this.topImagesRes.length;
		}
	}

	@Override
	public void onBackPressed() {
		if (pager != null) {
			// From page 2, for example, back moves to page 1; the activity closes only from page
			// 0.
			if (pager.getCurrentItem() == 0) {
				// User is on main page, go back normally
				super.onBackPressed();
			} else {
				// User is on any other page, swipe back one page:
				pager.setCurrentItem(pager.getCurrentItem() - 1);
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onTutorialTextClicked() {
		// Page index 2 is the invite page, so tapping its text shares the current username.
		if (pager.getCurrentItem() == 2) {
			// Share the user's username
			Intent sendIntent = new Intent();
	        sendIntent.setAction(Intent.ACTION_SEND);
	        sendIntent.putExtra(Intent.EXTRA_TEXT, "Come find me on Yoddle, my username is " + UserManager.getInstance().currentUser.username + "!");
	        sendIntent.putExtra(Intent.EXTRA_STREAM, getImageUri(this));
	        sendIntent.setType("image/*");
	        startActivity(sendIntent);
		} else if (pager.getCurrentItem() == 3) {
			// Create-a-scene
			Intent resultIntent = new Intent();
			// The empty intent carries no data; the caller only checks the result code.
			setResult(RESULT_OK, resultIntent);
			finish();
		}
	}
}
