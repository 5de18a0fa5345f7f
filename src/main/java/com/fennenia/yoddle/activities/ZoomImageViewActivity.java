package com.fennenia.yoddle.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.drarevan.lib.ImageLoader;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.managers.ShareManager;
import com.fennenia.yoddle.models.PhotoData;
import com.fennenia.yoddle.util.TouchImageView;

/**
 * Shows one image, given by path, with zoom and a share button.
 */
public class ZoomImageViewActivity extends Activity {

	/**
	 * Shows an image that can be zoomed and shared.
	 */
	private Button shareButton;
	private TouchImageView touchImage;
	private String imagePath;
	
	// click to share the image
	private View.OnClickListener shareListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			SharePhoto();	
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_zoom_image_view);
		
		touchImage = findViewById(R.id.zoom_imageview);
		// The caller must put "PINCH_IMAGE_PATH" in the extras; with no extras this line throws.
		imagePath = this.getIntent().getExtras().getString("PINCH_IMAGE_PATH");
		shareButton = findViewById(R.id.zoom_share_button);
		shareButton.setOnClickListener(shareListener);
		sourceImage();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.zoom_image_view, menu);
		return true;
	}
	
	// Load image from its path:
		public void sourceImage(){
			// A null or empty path leaves the view without an image.
			if (imagePath != null && !imagePath.equals("")) {
				ImageLoader.getInstance().offthreadedImageForPath(imagePath, touchImage, null);
			}
		}
		
		// Load the image as a bitmap, then share it:
		public void SharePhoto() {
			ImageLoader.ImageLoadingFunction imageLoadCallback = new ImageLoader.ImageLoadingFunction() {
				@Override
				public void execute(Object param) {
					SharePhoto((Bitmap)param);
				}
			};
			
			// The image is loaded again by path with no target view; the bitmap reaches the
			// callback and is shared from there.
			ImageLoader.getInstance().offthreadedImageForPath(imagePath, null, imageLoadCallback);
		}
		
	// Share photo:
		public void SharePhoto(Bitmap image) {
			// A new PhotoData with no fields set is passed along with the bitmap.
			PhotoData photo = new PhotoData();
			ShareManager.getInstance().SharePhoto(
					photo,
					image,
					this);	}
	

}
