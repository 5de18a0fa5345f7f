/*
 * Shows a title-less dialog with a message and two buttons: cancel only dismisses it, while login
 * opens LoginGateActivity from the dialog's context and then dismisses. The message is chosen
 * through setMessage and copied into the view only in onCreate, which runs on first show, so
 * setMessage has to be called before the dialog is shown for its text to appear.
 */
package com.fennenia.yoddle.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.login.LoginGateActivity;

public class LoginDialog extends Dialog implements android.view.View.OnClickListener {
	
	public enum LoginMessageType
	{
		DEFAULT_MSG,
		YOFILE_MSG,
		NOTIF_MSG,
		CREATE_SCENE_MSG,
		LOCATE_FRIENDS_MSG
	}
	
	private String message;
	private TextView msgTextView;
	private Button positiveBtn;
	private Button negativeBtn;
	
	private Context dialogContext;

	public LoginDialog(Context context) {
		super(context);
		// Kept so the login button can start the activity from the same context the dialog was
		// built with.
		dialogContext = context;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, because Android throws if a window feature is requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_login);
		negativeBtn = findViewById(R.id.dialog_login_cancel_btn);
		positiveBtn = findViewById(R.id.dialog_login_login_btn);
		msgTextView = findViewById(R.id.dialog_login_msg_textView);
		msgTextView.setText(message);
		
		negativeBtn.setOnClickListener(this);
		positiveBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch ( v.getId() )
		{
			case R.id.dialog_login_cancel_btn:
				dismiss();
				break;
				
			case R.id.dialog_login_login_btn:
				Intent loginIntent = new Intent(dialogContext, LoginGateActivity.class);
				loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // <-- Clear activities above LoginGate & go straight to it
				dialogContext.startActivity(loginIntent);				
				dismiss();
				break;
				
		}
	}
	
	/**
	 * Maps each enum value to a fixed text; a null type throws NullPointerException, since
	 * switching on a null enum dereferences it.
	 */
	public void setMessage(LoginMessageType messageType) {
		switch ( messageType)
		{
			case DEFAULT_MSG:
				this.message = "You must Login to use this feature!";
				break;
				
			case YOFILE_MSG:
				this.message = "This is where you view your Profile Info!";
				break;
				
			case NOTIF_MSG:
				this.message = "This is where you view your Scene Invites and Friend Requests!";
				break;
				
			case CREATE_SCENE_MSG:
				this.message = "This is where you create your own Scenes!";
				break;
				
			case LOCATE_FRIENDS_MSG:
				this.message = "This is where you locate your Yoddle friends!";
				break;
	
			default:
				this.message = "You must Login to use this feature!";
				break;
		}
		
	}
	
}
