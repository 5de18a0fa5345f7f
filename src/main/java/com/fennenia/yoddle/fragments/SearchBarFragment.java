/*
 * Runs a map search bar made of a text field, a clear/exit button and a current-location button,
 * and the clear/exit button is visible only while the field holds text. Pressing Enter sends the
 * text, with trailing whitespace removed, to the hosting TheKnowActivity so it can show results.
 * The exit button either closes those results or only clears the text. The
 * isDisplayingSearchResults flag ties the two paths together: Enter sets it, and the exit button
 * reads it and resets it. The location button does nothing until a map wrapper has been passed to
 * setGoogleMapWrapper.
 */
package com.fennenia.yoddle.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.drarevan.lib.ui.CustomImageButton;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.main.TheKnowActivity;
import com.fennenia.yoddle.models.GoogleMapWrapper;

public class SearchBarFragment extends BaseFragment
{
    private EditText editText;
    private CustomImageButton currentLocBtn;
    private CustomImageButton exitBtn;
    private GoogleMapWrapper googleMapWrapper;
    /**
     * Set when Enter opens the results and cleared when the exit button hides them, and it decides
     * whether exit closes the results or only clears the text.
     */
    private boolean isDisplayingSearchResults = false;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_search_bar, container, false);

        editText = view.findViewById(R.id.search_bar_fragment_edit_text);
        exitBtn = view.findViewById(R.id.search_bar_fragment_exitBtn);
        currentLocBtn = view.findViewById(R.id.search_bar_fragment_current_loc_btn);

        // Listeners
        editText.setOnKeyListener(keyListener);
        exitBtn.setOnClickListener(btnClickListener);
        currentLocBtn.setOnClickListener(btnClickListener);

        // Visibility
        exitBtn.setVisibility(View.GONE);

        // Registered after the button is set to GONE, so the button starts hidden, and from then
        // on only the watcher toggles it by text length.
        editText.addTextChangedListener(textWatcher);

        return view;
    }

    public void onStart()
    {
        super.onStart();
    }

    /**
     * Does nothing before onCreateView has assigned editText, so a hint set that early is lost.
     */
    public void setSearchBarHint(String hint)
    {
        if (this.editText != null)
        {
            this.editText.setHint(hint);
        }
    }

    public void setGoogleMapWrapper(GoogleMapWrapper gMapWrapper)
    {
        this.googleMapWrapper = gMapWrapper;
    }

    //region Button Listener
    private final View.OnClickListener btnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Only the two CustomImageButtons get this listener, so the cast holds, and each is
            // matched by identity against the stored fields.
            CustomImageButton btn = (CustomImageButton) v;

            if (btn == currentLocBtn)
            {
                currentLocBtnTapped(v);
            }
            else if (btn == exitBtn)
            {
                exitBtnTapped(v);
            }
        }
    };

    public void currentLocBtnTapped(View v)
    {
        // With no wrapper set, the tap is ignored.
        if (googleMapWrapper != null)
        {
            googleMapWrapper.zoomMapToMyLocation();
        }
    }

    public void exitBtnTapped(View v)
    {
        // matches("") is true only for an empty string, so a field holding only spaces does not
        // count as empty. When either condition holds and the host is TheKnowActivity, the results
        // fragment is hidden and the flag is reset. In every case the text is then cleared, which
        // fires the watcher and hides this button again.
        if (isDisplayingSearchResults || editText.getText().toString().matches(""))
        {
            Activity parentActivity = getActivity();

            if (parentActivity instanceof TheKnowActivity)
            {
                TheKnowActivity theKnowActivity = (TheKnowActivity) parentActivity;
                theKnowActivity.hideSearchResultsFragment();
                this.isDisplayingSearchResults = false;
                this.editText.clearFocus();
                this.dismissKeyboard();
            }
        }

        editText.setText("");
        this.dismissKeyboard();
    }
    //endregion

    //region Keyboard Listener
    private final TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void afterTextChanged(Editable s)
        {
            // Typing "a" gives length 1 and shows the exit button, while deleting it, or the exit
            // button's setText(""), gives length 0 and hides it.
            if (s.length() == 0)
            {
                exitBtn.setVisibility(View.GONE);
            }
            else
            {
                exitBtn.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }
    };

    private final View.OnKeyListener keyListener = new View.OnKeyListener()
    {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            // Checking ACTION_DOWN makes one Enter press search once rather than a second time on
            // the key-up event.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
            {
                // Strip trailing whitespace from the search term
                String searchString = editText.getText().toString().replaceAll("\\s+$", "");
                // The trimmed term (for example "cafe  " becomes "cafe", and leading spaces stay)
                // is sent only when the host is TheKnowActivity, and under any other host Enter
                // does nothing.
                Activity parentActivity = getActivity();

                if (parentActivity instanceof TheKnowActivity)
                {
                    TheKnowActivity theKnowActivity = (TheKnowActivity) parentActivity;
                    theKnowActivity.showSearchResultsFragment(searchString);
                    isDisplayingSearchResults = true;
                    dismissKeyboard();
                }
            }
            // Returning false leaves the key event unconsumed, so the EditText still runs its
            // default Enter handling.
            return false;
        }
    };
    //endregion

    private void dismissKeyboard()
    {
        // Needs an attached activity because getActivity() is dereferenced directly, and the
        // window token of editText selects the window whose keyboard is hidden.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.editText.getWindowToken(), 0);
    }
}
