package com.fennenia.yoddle.fragments.yofile.content;

import com.fennenia.yoddle.fragments.scenes.content.ScenePhotoContentFragment;
import com.fennenia.yoddle.models.User;

/**
 * The photo grid of a Yo-file: the scene photo grid filled with the user's gallery.
 */
public class YofilePhotoContentFragment extends ScenePhotoContentFragment {

	/**
	 * The user may arrive before the fragment is attached; onStart loads it then.
	 */
	@Override
	public void setUserToDisplay(User newUser) {
		super.setUserToDisplay(newUser);
		if (isResumed()) {
			refreshUI();
		}
	}

	@Override
	protected void refreshUI() {
		super.refreshUI();
		if (userToDisplay != null) {
			photoGalleryClient.requestPhotoGalleryPicsForYoFile(userToDisplay.user_id);
		}
	}

	/**
	 * No add button here: YofileActivity hands the picker's result (1001) to the profile picture.
	 */
	@Override
	public boolean canUploadPhoto() {
		return false;
	}

	@Override
	public boolean isSceneContent() {
		return false;
	}
}
