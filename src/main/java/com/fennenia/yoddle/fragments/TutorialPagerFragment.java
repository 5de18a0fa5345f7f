/*
 * Shows one tutorial page with a top image, a bottom image and either a fixed welcome view or a
 * clickable caption. The init factory packs two drawable resource ids and the caption into the
 * fragment arguments, onCreate reads them back, and onCreateView applies them to the inflated
 * views. Caption clicks are reported through TutorialListener, and the host TutorialActivity is
 * registered as that listener.
 */
package com.fennenia.yoddle.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.TutorialActivity;

public class TutorialPagerFragment extends BaseFragment {

	/**
	 * Argument bundle keys written by init and read in onCreate.
	 */
	public static final String ARG_DRAWABLE_TOP = "page_index_top";
	public static final String ARG_DRAWABLE_BOT = "page_index_bot";
	public static final String ARG_TEXT = "page_index_text";

	private ImageView topImageView;
	private ImageView botImageView;
	private TextView textView;
	private TextView welcomeTextView;
	
	/**
	 * init does not set this; it stays 0 unless setPageNumber is called.
	 */
	private int pageNumber;
	private int drawableTopRes;
	private int drawableBotRes;
	private String text;
	private TutorialListener tutorialListener;

	/**
	 * Values go into the arguments rather than fields so they survive when the system re-creates
	 * the fragment.
	 */
	public static TutorialPagerFragment init(int topVal, int botVal, String text) {
		TutorialPagerFragment fragment = new TutorialPagerFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_DRAWABLE_TOP, topVal);
		args.putInt(ARG_DRAWABLE_BOT, botVal);
		args.putString(ARG_TEXT, text);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, both images fall back to resource value 1 and the caption to an empty
		// string.
		drawableTopRes = getArguments() != null ? getArguments().getInt(ARG_DRAWABLE_TOP) : 1;
		drawableBotRes = getArguments() != null ? getArguments().getInt(ARG_DRAWABLE_BOT) : 1;
		text = getArguments() != null ? getArguments().getString(ARG_TEXT, "") : "";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {       
		final ViewGroup rootView = (ViewGroup) inflater
				.inflate(R.layout.fragment_tutorial_pager, container, false);

		topImageView = rootView.findViewById(R.id.fragment_tutorial_pager_top_imageView);
		botImageView = rootView.findViewById(R.id.fragment_tutorial_pager_bottom_imageView);
		textView = rootView.findViewById(R.id.fragment_tutorial_pager_text_textView);
		welcomeTextView = rootView.findViewById(R.id.fragment_tutorial_pager_welcome_textView);
		
		topImageView.setImageResource(drawableTopRes);
		botImageView.setImageResource(drawableBotRes);
		// This is an exact, case-sensitive match. On the welcome page the caption view keeps its
		// layout text and gets no click listener.
		if(text.equals("Welcome")){
			welcomeTextView.setVisibility(View.VISIBLE);
		} else {
			welcomeTextView.setVisibility(View.GONE);
			textView.setText(text);
			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Checked because the listener is assigned only further down, and only when
					// the fragment is attached to an activity.
					if(tutorialListener != null){
						tutorialListener.onTutorialTextClicked();				
					}
				}
			});
		}
		
		// The cast needs the host to be a TutorialActivity, and passing it here means that class
		// implements TutorialListener.
		if(getActivity() != null){
			setTutorialListener((TutorialActivity)getActivity());
		}

		return rootView;
	}
	
	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}
	
	public void setTutorialListener(TutorialListener tutorialListener){
		this.tutorialListener = tutorialListener;
	}
	
	public interface TutorialListener {
		public void onTutorialTextClicked();
	}
}
