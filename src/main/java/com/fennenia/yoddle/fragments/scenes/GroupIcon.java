/*
 * Renders a cluster of map items as one marker. With more than one object it shows a main bubble
 * with the group image, plus count bubbles for ordinary scenes and places, for sponsored places
 * and for friends. Otherwise it shows a single pin chosen by item type. reloadIcon fetches the
 * group thumbnail off the main thread only for multi-object groups, caches a circle crop on the
 * main thread and redraws. Single-object groups are redrawn at once. Redraws reuse the marker
 * field and the inflater saved by the last getBitmapDescriptor call.
 */
package com.fennenia.yoddle.fragments.scenes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarevan.lib.ImageLoader;
import com.drarevan.lib.ui.RoundedImageView;
import com.drarevan.lib.util.BitmapUtils;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.models.YoPlace;
import com.fennenia.yoddle.models.YoddleItem;
import com.fennenia.yoddle.models.YoddleItemGroup;

import java.util.ArrayList;

public class GroupIcon extends BaseIcon {

    /**
     * Each element of group.places is cast to YoPlace, so that list must hold only YoPlace
     * objects.
     */
    public YoddleItemGroup group;
    public double distance;

    /**
     * Circle-cropped group thumbnail; reloadIcon loads it only when numObjects exceeds 1.
     */
    private Bitmap iconImage = null;
    private LayoutInflater layoutInflater;

    public GroupIcon(YoddleItemGroup group) {
        this.group = group;
    }

    @SuppressLint("NewApi")
	public void reloadAddress(Context ctx) {
    }

    public void reloadIcon() {
        // A single-object group draws a static pin, so no image is fetched and the marker is just
        // redrawn.
        if (group.numObjects > 1) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            String imgPath = ImageLoader.getImageThumbnailPath(group.image_path);
            imageLoader.offthreadedImageForPath(imgPath, null, new ImageLoader.ImageLoadingFunction() {
                public void execute(Object param) {
                    // We have a callback. Switch to the main thread and update the marker
                    final Runnable task = new Runnable() {
                        public void run() {
                            // Put code dealing with the ui here
                            iconImage = BitmapUtils.getCircleCroppedBitmap((Bitmap) param);
                            refreshImageForMap();
                        }
                    };
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(task);
                }
            });
        } else {
            // Has no effect until a marker is attached and getBitmapDescriptor has saved an
            // inflater.
            refreshImageForMap();
        }
    }

    public BitmapDescriptor getBitmapDescriptor(LayoutInflater inflater) {
        // Saved so refreshImageForMap can re-render with the same inflater.
        layoutInflater = inflater;

        View view = inflater.inflate(R.layout.fragment_group_icon, null);
        TextView sceneCountLabel = view.findViewById(R.id.group_scene_count_label);
        TextView friendCountLabel = view.findViewById(R.id.group_friends_count_label);
        TextView sponsoredSceneCountLabel = view.findViewById(R.id.group_sponsored_scenes_count_label);
        ImageView scenesBubble = view.findViewById(R.id.group_scenes_bubble);
        ImageView friendsBubble = view.findViewById(R.id.group_friends_bubble);
        ImageView sponsoredScenesBubble = view.findViewById(R.id.group_sponsored_scenes_bubble);
        ImageView mainBackground = view.findViewById(R.id.group_main_bubble);
        ImageView singleIconBackground = view.findViewById(R.id.group_single_icon);
        RoundedImageView sceneIconImageView = view.findViewById(R.id.group_profile_image);

        // Set all to invisible so we can enable those that apply
        sceneCountLabel.setVisibility(View.INVISIBLE);
        friendCountLabel.setVisibility(View.INVISIBLE);
        sponsoredSceneCountLabel.setVisibility(View.INVISIBLE);
        scenesBubble.setVisibility(View.INVISIBLE);
        friendsBubble.setVisibility(View.INVISIBLE);
        sponsoredScenesBubble.setVisibility(View.INVISIBLE);
        mainBackground.setVisibility(View.INVISIBLE);
        singleIconBackground.setVisibility(View.INVISIBLE);
        sceneIconImageView.setVisibility(View.INVISIBLE);

        // numObjects picks the layout, not the list sizes. For example, numObjects 3 with 2 scenes
        // and 1 sponsored place shows the scenes bubble "2" and the sponsored bubble "1", while
        // the friends bubble stays hidden.
        if (group.numObjects > 1) {
            mainBackground.setVisibility(View.VISIBLE);
            sceneIconImageView.setVisibility(View.VISIBLE);

            ArrayList<YoddleItem> scenesAndPlaces = new ArrayList<YoddleItem>();
            ArrayList<YoddleItem> sponsoredPlaces = new ArrayList<YoddleItem>();

            // Scenes come first and non-sponsored places are appended after them; both share a
            // single count.
            scenesAndPlaces.addAll(0, group.scenes);

            // Loop through places and sort normal places from sponsored
            for (int x = 0; x < group.places.size(); x++) {
                // A place counts as sponsored only when its is_sponsored flag is set.
                YoPlace place = (YoPlace)group.places.get(x);
                if (place.is_sponsored) {
                    sponsoredPlaces.add(place);
                } else {
                    scenesAndPlaces.add(place);
                }
            }

            // Each bubble and its label become visible only when that count is non-zero.
            if (scenesAndPlaces.size() > 0) {
                sceneCountLabel.setVisibility(View.VISIBLE);
                scenesBubble.setVisibility(View.VISIBLE);
                sceneCountLabel.setText(Integer.toString(scenesAndPlaces.size()));
            }

            if (sponsoredPlaces.size() > 0) {
                sponsoredSceneCountLabel.setVisibility(View.VISIBLE);
                sponsoredScenesBubble.setVisibility(View.VISIBLE);
                sponsoredSceneCountLabel.setText(Integer.toString(sponsoredPlaces.size()));
            }

            if (group.friends.size() > 0) {
                friendCountLabel.setVisibility(View.VISIBLE);
                friendsBubble.setVisibility(View.VISIBLE);
                friendCountLabel.setText(Integer.toString(group.friends.size()));
            }

            // Until the thumbnail loads, the layout's default image shows.
            if (iconImage != null) {
                sceneIconImageView.setImageBitmap(iconImage);
            }
        } else {
            // Show the individual icon
            singleIconBackground.setVisibility(View.VISIBLE);

            // Priority is scenes first, then the first place (sponsored pin if flagged), then
            // friends. If every list is empty, the single pin keeps its layout image.
            if (group.scenes.size() > 0) {
                singleIconBackground.setImageResource(R.drawable.pin_single_small);
            } else if (group.places.size() > 0) {
                YoPlace p = (YoPlace)group.places.get(0);
                if (p.is_sponsored) {
                    singleIconBackground.setImageResource(R.drawable.pin_single_small_sponsored);
                } else {
                    singleIconBackground.setImageResource(R.drawable.pin_single_small);
                }
            } else if (group.friends.size() > 0) {
                singleIconBackground.setImageResource(R.drawable.pin_single_small_friend);
            }
        }

        // The whole inflated view, hidden parts included, is snapshotted into the marker bitmap.
        return BitmapDescriptorFactory.fromBitmap(BitmapUtils.getBitmapFromView(view));
    }

    public void refreshImageForMap() {
        // Any exception while re-rendering is printed and swallowed.
        if (marker != null && layoutInflater != null) {
            try {
                marker.setIcon(getBitmapDescriptor(layoutInflater));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
