/*
 * Generic two-button confirm dialog whose message and button labels are fixed at construction and
 * applied in onCreate. Either button reports to the listener with a flag telling whether it was
 * the positive one, then the dialog closes.
 */
package com.fennenia.yoddle.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fennenia.yoddle.R;
import com.fennenia.yoddle.listeners.YoddleDialogListener;

public class YoddleDialog extends Dialog implements android.view.View.OnClickListener {

	private String message;
	private TextView msgTextView;
	private Button positiveBtn;
	private Button negativeBtn;
	private String negativeLabel;
	private String positiveLabel;
	private YoddleDialogListener responder;

	public YoddleDialog(Context context, String msg, String nLabel, String pLabel, YoddleDialogListener res) {
		super(context);
		responder = res;
		message = msg;
		negativeLabel = nLabel;
		positiveLabel = pLabel;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_yoddle);
		negativeBtn = findViewById(R.id.dialog_yoddle_negativeBtn);
		positiveBtn = findViewById(R.id.dialog_yoddle_positiveBtn);
		msgTextView = findViewById(R.id.dialog_yoddle_textView);
		negativeBtn.setText(negativeLabel);
		positiveBtn.setText(positiveLabel);
		msgTextView.setText(message);
		
		negativeBtn.setOnClickListener(this);
		positiveBtn.setOnClickListener(this);
	}
	
	public void onClick(View v) {
		// Starts false, so a click from any view other than the positive button is reported as
		// negative.
		boolean isPositiveBtn = false;
		switch ( v.getId() )
		{
			case R.id.dialog_yoddle_negativeBtn:
				isPositiveBtn = false;
				break;
			case R.id.dialog_yoddle_positiveBtn:
				isPositiveBtn = true;
				break;	
		} 
		
		// A null listener is allowed; the dialog still dismisses.
		if (responder != null ) {
			responder.onYoddleDialogClick(this, v, isPositiveBtn);
		}
		// Runs after the callback, so the listener sees the dialog still showing.
		dismiss();
	}

}
