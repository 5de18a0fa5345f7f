/*
 * Edit dialog with a title, an optional message, a prefilled text field and two buttons; either
 * button hands the field's current text and a positive flag to the listener, then closes the
 * dialog. When the title is exactly "Location", a text watcher strips whitespace after every edit
 * and, if the result passes StringUtils.isValidUSZip, asks GoogleGeocodingClient for a lookup
 * whose result string replaces the field text.
 */
package com.fennenia.yoddle.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.util.StringUtils;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.clients.GoogleGeocodingClient;
import com.fennenia.yoddle.listeners.YoddleEditDialogListener;

public class YoddleEditDialog extends Dialog implements android.view.View.OnClickListener {

	private String title;
	private String message;
	private TextView titleTextView;
	private TextView msgTextView;
	private Button positiveBtn;
	private Button negativeBtn;
	private EditText editText;
	private String negativeLabel;
	private String positiveLabel;
	private String value;
	private YoddleEditDialogListener responder;
	private boolean willUseGeoLocater = false;
	
	public YoddleEditDialog(Context context, String tl, String val, String nLabel, String pLabel, YoddleEditDialogListener res) {
		super(context);
		responder = res;
		title = tl;
		// A null message makes onCreate hide the message view.
		message = null;
		value = val;
		negativeLabel = nLabel;
		positiveLabel = pLabel;
		// Case-sensitive exact match; a null title throws NullPointerException here.
		if ( title.equals("Location") )
			willUseGeoLocater = true;
	}
	
	public YoddleEditDialog(Context context, String tl, String msg, String val, String nLabel, String pLabel, YoddleEditDialogListener res) {
		super(context);
		responder = res;
		title = tl;
		message = msg;
		value = val;
		negativeLabel = nLabel;
		positiveLabel = pLabel;
		if ( title.equals("Location") )
			willUseGeoLocater = true;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_edit_yoddle);
		negativeBtn = findViewById(R.id.dialog_edit_yoddle_negativeBtn);
		positiveBtn = findViewById(R.id.dialog_edit_yoddle_positiveBtn);
		titleTextView = findViewById(R.id.dialog_edit_yoddle_titleTextView);
		msgTextView = findViewById(R.id.dialog_edit_yoddle_msgTextView);
		editText = findViewById(R.id.dialog_edit_yoddle_editText);
		negativeBtn.setText(negativeLabel);
		positiveBtn.setText(positiveLabel);
		titleTextView.setText(title);
		editText.setText(value);
		
		negativeBtn.setOnClickListener(this);
		positiveBtn.setOnClickListener(this);
		
		if ( message == null )
			msgTextView.setVisibility(View.GONE);
		else {
			msgTextView.setVisibility(View.VISIBLE);
			msgTextView.setText(message);
		}
		
		// If we Will Use the GeoLocator then make life easier by placing zips with addresses
		if ( willUseGeoLocater )
			editText.addTextChangedListener(this.textWatcher);
	}
	
	public void onClick(View v) {
		// Any view other than the positive button is reported as negative.
		boolean isPositiveBtn = false;
		switch ( v.getId() )
		{
			case R.id.dialog_edit_yoddle_negativeBtn:
				isPositiveBtn = false;
				break;
			case R.id.dialog_edit_yoddle_positiveBtn:
				isPositiveBtn = true;
				break;	
		} 
		
		if (responder != null ) {
			// The text is read at click time, so it includes any geocoding result already written
			// into the field.
			responder.onYoddleEditDialogClick(this, v, isPositiveBtn, editText.getText().toString());
		}
		dismiss();
	}
	
	/**
	 * Both this watcher and the geocoding client are field initializers, which run before the
	 * constructor body, so they exist by the time onCreate attaches the watcher even though they
	 * are declared after it.
	 */
	private final TextWatcher textWatcher = new TextWatcher() {

        public void afterTextChanged(final Editable s) {
        	// Whitespace is removed before the check, so "9 0 2 1 0" is tested as "90210".
        	String zipToCheck = editText.getText().toString().replaceAll("\\s+", "");
        	// Text that is empty after stripping skips the lookup.
        	if ( zipToCheck != null && !zipToCheck.equals("") ) {
          		if ( StringUtils.isValidUSZip(zipToCheck) )
          			googleGeocodingClient.requestCityStateForZip(zipToCheck);
          	}
        }

        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            // empty stub
        }

        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            // empty stub
        }

    };
    
    private final GoogleGeocodingClient googleGeocodingClient = new GoogleGeocodingClient(new BaseClient.ClientListener<String>() {
        
        public void didFail(final String errorMessage) {
            // Failures are only logged; the field keeps what the user typed.
            Log.w(getClass().getSimpleName(), errorMessage);
        }

        // Writing the result fires the watcher again, which re-runs the zip check on the new text.
        public void didExecuteWithResult(String result) {
            if (editText != null) {
                editText.setText(result);
            }
        }
    });

}
