/*
 * Renders a user as a Google Maps marker icon. getBitmapDescriptor inflates a layout with the
 * user's shortened name, distance in miles and a chat-style time, then snapshots it into a bitmap.
 * reloadIcon fetches the profile thumbnail off the main thread. On the main thread it stores a
 * circle-cropped copy and redraws the marker. A redraw happens only once the marker field is set
 * and getBitmapDescriptor has run at least once, because that call saves the inflater used later.
 */
package com.fennenia.yoddle.fragments.scenes;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.drarevan.lib.ImageLoader;
import com.drarevan.lib.ui.RoundedImageView;
import com.drarevan.lib.util.BitmapUtils;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.array_adapters.ChatCellArrayAdapter;
import com.fennenia.yoddle.managers.UserManager;
import com.fennenia.yoddle.models.User;
import com.fennenia.yoddle.models.YoddleItem;

import java.text.DecimalFormat;

public class FriendIcon extends BaseIcon {

    /**
     * Names of 20 or more characters are cut to 17 characters plus "...", giving 20 in all.
     */
    private static final int MAX_NAME_LEN = 20;

    public User user;
    public double distance;

    private Bitmap iconImage = null;
    private LayoutInflater layoutInflater;

    public FriendIcon(User user) {
        this.user = user;
    }

    @Override
    public boolean isItemSame(YoddleItem item) {
        if (item instanceof User) {
            User u = (User)item;
            // Needs both the same id and an equal profile image, so a changed image makes this
            // return false.
            if (u.user_id == user.user_id && u.getProfileImage().equals(user.getProfileImage())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void syncItem(YoddleItem item) {
        if (item instanceof User) {
            // Replaces the held user outright, unlike the place and scene icons, which update
            // their model object in place.
            user = (User)item;
        }
    }

    public void reloadIcon() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        String imgPath = ImageLoader.getImageThumbnailPath(user.getProfileImage());
        imageLoader.offthreadedImageForPath(imgPath, null, new ImageLoader.ImageLoadingFunction() {
            public void execute(Object param) {
                // We have a callback. Switch to the main thread and update the marker
                final Runnable task = new Runnable() {
                    public void run() {
                        // Put code dealing with the ui here
                        iconImage = BitmapUtils.getCircleCroppedBitmap((Bitmap) param);
                        // iconImage is assigned here on the main thread, the same thread on which
                        // the redraw reads it.
                        refreshImageForMap();
                    }
                };
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(task);
            }
        });
    }

    public BitmapDescriptor getBitmapDescriptor(LayoutInflater inflater) {
        // Saved so refreshImageForMap can re-render later with the same inflater.
        layoutInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_friend_icon, null);
        TextView nameTextView = view.findViewById(R.id.friend_icon_name);
        TextView distanceTextView = view.findViewById(R.id.friend_icon_distance);
        TextView timeTextView = view.findViewById(R.id.friend_icon_epoch);
        RoundedImageView sceneIconImageView = view.findViewById(R.id.scene_icon_profileImageView);

        // Computed fresh on every render; the public distance field is not read here.
        double distance = UserManager.getInstance().distanceToUserInMiles(user);
            String name = user.username;

            if (name.length() >= MAX_NAME_LEN) {
                name = name.substring(0, MAX_NAME_LEN - 3);
                name = name + "...";
            }

        // At most one decimal digit, e.g. 2.34 shows as "2.3" and 3.0 as "3".
        DecimalFormat df = new DecimalFormat("#.#");

        nameTextView.setText(name);
        distanceTextView.setText("(" + df.format(distance) + "mi)");
        // The L suffix keeps the seconds-to-milliseconds product in long arithmetic.
        timeTextView.setText(ChatCellArrayAdapter.getDateTextForChat(user.epoch * 1000L));

        // Until the thumbnail arrives, the layout's default image is kept.
        if (iconImage != null) {
            sceneIconImageView.setImageBitmap(iconImage);
        }

        return BitmapDescriptorFactory.fromBitmap(BitmapUtils.getBitmapFromView(view));
    }

    public void refreshImageForMap() {
        // Does nothing before a marker is attached and the icon has been drawn once. Any exception
        // while re-rendering is printed and swallowed.
        if (marker != null && layoutInflater != null) {
            try {
                marker.setIcon(getBitmapDescriptor(layoutInflater));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
