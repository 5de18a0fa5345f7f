/*
 * Shows YoddleItems in a ListView through a KnowListArrayAdapter that is handed this fragment's
 * own list, so updates refill that same list and notify the adapter rather than building a new
 * one. didStart is true between onStart and onStop, and the close bar asks the TheKnowActivity
 * host to hide the list.
 */
package com.fennenia.yoddle.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drarevan.lib.ui.CustomImageButton;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.main.TheKnowActivity;
import com.fennenia.yoddle.array_adapters.KnowListArrayAdapter;
import com.fennenia.yoddle.models.YoddleItem;

import java.util.ArrayList;

public class KnowListFragment extends BaseContentFragment {
	public boolean didStart = false;
	
	private ListView listView;
	private KnowListArrayAdapter adapter;
	private ArrayList<YoddleItem> tableData;
	private CustomImageButton swipeBar;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once here; setItemsToDisplay and clearTable use it, so they must not be called
		// before onCreate.
		tableData = new ArrayList<YoddleItem>();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_know_list, container, false);
		
	    listView = view.findViewById(R.id.know_item_list);
	    swipeBar = view.findViewById(R.id.close_list_button);
	    
	    adapter = null; // a new view needs its own adapter
	    refreshListView();
	    
		swipeBar.setOnClickListener(closeBtnClickListener);
		return view; 
	}
	
	@Override
    public void onStart() {
        super.onStart();
        refreshUI();
        didStart = true;
    }
	
	@Override
	public void onStop() {
		super.onStop();
		didStart = false;
	}
	
	
	public void setItemsToDisplay(ArrayList<YoddleItem> data){
		// Cleared and refilled in place because the adapter holds this same list; a null data list
		// throws.
		tableData.clear();
		tableData.addAll(data);
		refreshListView();  
	}
	
	public void clearTable(){
		tableData.clear();
		refreshListView();  
	}
	
    private void refreshListView() {

        // With no adapter yet, listView must already exist, so the first call needs onCreateView
        // to have run.
        if (adapter == null) {
            adapter = new KnowListArrayAdapter(this.getActivity(), R.layout.cell_user_profile, tableData);
            listView.setAdapter(adapter);

        } else {
            adapter.notifyDataSetChanged();
        }
    }
    
    private final View.OnClickListener closeBtnClickListener = new View.OnClickListener() {

        public void onClick(View v) {
        	// The cast throws if the host is not a TheKnowActivity.
        	TheKnowActivity know = ((TheKnowActivity)getActivity());
        	know.hideList();
       }
    };

}
