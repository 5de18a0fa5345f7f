package com.fennenia.yoddle.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.models.PhotoData;

/**
 * One page of the full-screen photo pager, showing a single photo.
 */
public class ScreenSlidePageFragment extends BaseFragment {

    private static final String ARG_PHOTO = "photo";

    private PhotoData photo;

    /**
     * The page number is only the pager position; the pager's activity reads the visible photo
     * itself, so only the photo is kept.
     */
    public static ScreenSlidePageFragment create(int pageNumber, PhotoData photo) {
        ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PHOTO, photo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photo = (PhotoData) getArguments().getSerializable(ARG_PHOTO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screen_slide_page, container, false);
        ImageView imageView = view.findViewById(R.id.full_screen_main_image);

        if (photo != null && photo.image_path != null && !photo.image_path.equals("")) {
            // Facebook pictures are full URLs; other paths are relative to the server.
            String url = photo.image_path.contains("facebook") ? photo.image_path : "http://203.0.113.10/Yoddle/" + photo.image_path;
            Picasso.with(getActivity()).load(url).placeholder(R.drawable.icon_user_placeholder).into(imageView);
        }
        return view;
    }
}
