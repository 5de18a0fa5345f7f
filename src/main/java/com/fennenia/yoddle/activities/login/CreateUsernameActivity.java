/*
 * Runs the username step of a social sign-up: it takes the email, birthday, gender and social ids
 * passed in the Intent, lets the user type a username, and sends the account to the server. Each
 * edit sends the text to the check client once it is at least four characters long. The reply sets
 * the shared usernameIsValid flag and the list of suggested names, which drive the check/X icon,
 * the Enter key handling and the final form check. A successful create stores the returned user
 * data, returns RESULT_OK to the caller and closes this screen.
 */
package com.fennenia.yoddle.activities.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.InternetConnectedAgent;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.BaseActivity;
import com.fennenia.yoddle.clients.CheckUsernameClient;
import com.fennenia.yoddle.clients.CreateUserClient;
import com.fennenia.yoddle.managers.UserManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateUsernameActivity extends BaseActivity {

	// Intent keys
	public static final String ARG_EMAIL = "EMAIL";
	public static final String ARG_BIRTHDAY = "BIRTHDAY";
	public static final String ARG_FB_ID = "FB_ID";
	public static final String ARG_TWITTER_ID = "TWITTER_ID";
	public static final String ARG_GENDER = "GENDER";

	// Maximum allowable username length
	private static final int MAX_USERNAME_LENGTH = 64;
	// Minimum allowable username length
	private static final int MIN_USERNAME_LENGTH = 4;

	private String email;
	private String birthday;
	private String gender;
	private String facebook_id;
	private String twitter_id;

	/**
	 * True only after the server has answered "ok" for a check request; every edit sets it back to
	 * false until a new reply arrives.
	 */
	private boolean usernameIsValid;

	private EditText usernameEditText;
	private ImageView usernameTakenImageView;
	/**
	 * Names from the latest "taken" reply; kept until showUsernameSuggestionDialog shows them once
	 * and clears them.
	 */
	private JSONArray suggestedNameData;
	
	private final TextWatcher usernameTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		@Override
		public void afterTextChanged(Editable s) {
			String usernameToCheck = usernameEditText.getText().toString();
			
			// The icon starts hidden in onCreate and first appears on the first edit, so no X is
			// shown before the user types.
			if (usernameTakenImageView.getVisibility() == View.GONE) {
				usernameTakenImageView.setVisibility(View.VISIBLE);
			}
			
			// Cleared before the request so a stale "ok" can't stand for new text; typing "abc"
			// sends nothing and shows the X, while "abcd" sends a check and waits for the reply.
			usernameIsValid = false;
			if (!usernameToCheck.equals("") && usernameToCheck.length() >= MIN_USERNAME_LENGTH) {
				checkUsernameClient.checkUsername(usernameToCheck);
			}
			
			updateUsernameCheckMark();
		}
	};
	private final View.OnKeyListener keyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_ENTER:
					EditText editTextClicked = ((EditText)v);
					
					if (editTextClicked == usernameEditText) {
						// Enter on a name the server rejected shows the suggestions first, then
						// any length error below is shown as well.
						if (!usernameIsValid && suggestedNameData != null) {
							showUsernameSuggestionDialog();
						}
					}
					
					String errorMsg = checkEditTextForErrors(editTextClicked);
					if (errorMsg != null) {
						Toast toast = Toast.makeText(getBaseContext(), errorMsg, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					
					break;
				}
			}
			
			// Returning false leaves the key event unconsumed, so the EditText still handles Enter
			// itself.
			return false;
		}
	};
	private final CheckUsernameClient checkUsernameClient = new CheckUsernameClient(new BaseClient.ClientListener<JSONObject>() {
		@Override
		public void didExecuteWithResult(JSONObject result) {
			Boolean hasMessageField = result.has("message");
			
			try {
				// A reply without a "message" field changes nothing, so the name stays
				// unconfirmed.
				if (hasMessageField) {
					if (result.getString("message").equals("ok")) {
						usernameIsValid = true;
					} else {
						usernameIsValid = false;
						// If the array is absent this throws, the catch below only logs it, and
						// the icon update is skipped; the flag is already false.
						suggestedNameData = result.getJSONArray("suggested usernames");
					}
					
					updateUsernameCheckMark();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void didFail(String errorMessage) {
			showGenericFailMessage();
			Log.w(TAG, errorMessage);
		}
	});
	private final CreateUserClient createUserClient = new CreateUserClient(new BaseClient.ClientListener<JSONObject>() {
		@Override
		public void didExecuteWithResult(JSONObject result) {
			dismissLoadingDialog();

			// Update the cached user data.
			UserManager.getInstance().updateLocalUserData(result);

			Intent i = new Intent();
			setResult(Activity.RESULT_OK, i);
			finish();
		}
		@Override
		public void didFail(String errorMessage) {
			dismissLoadingDialog();
			// Errors whose text starts with this server prefix are only logged, with no generic
			// message shown.
			if (!errorMessage.startsWith("Error Code on Server"))
				showGenericFailMessage();
			Log.w(getClass().getSimpleName(), errorMessage);
		}
	});


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_username);

		Intent i = getIntent();
		
		email = i.getStringExtra(ARG_EMAIL);
		gender = i.getStringExtra(ARG_GENDER);
		facebook_id = i.getStringExtra(ARG_FB_ID);
		twitter_id = i.getStringExtra(ARG_TWITTER_ID);
		birthday = i.getStringExtra(ARG_BIRTHDAY);

		usernameEditText = findViewById(R.id.signup_username_editText1);
		usernameTakenImageView = findViewById(R.id.signup_usernameTaken_imageView);

		usernameTakenImageView.setVisibility(View.GONE);

		usernameEditText.setOnKeyListener(keyListener);
		usernameEditText.addTextChangedListener(usernameTextWatcher);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	public void createAcctBtnClicked(View v) {
		// Short-circuit order: connectivity is checked, with its own notification, only after the
		// form passes, so an invalid form never shows a network warning.
		if (isSignupFormReady() && InternetConnectedAgent.isConnectedToInternetWithNotification(this)) {
			showLoadingDialog("Signing up...", "Creating your Yoddle Account...");

			String username = usernameEditText.getText().toString();
			String password = "";
			
			createUserClient.createUser(username, password, email, facebook_id, twitter_id, gender, birthday);
		}
	}
	private void updateUsernameCheckMark() {
		if (usernameIsValid) {
			usernameTakenImageView.setImageResource(R.drawable.icon_check);
		} else {
			usernameTakenImageView.setImageResource(R.drawable.icon_x);
		}
	}
	private String checkEditTextForErrors(EditText editText) {
		String errorMsg = null;
		String text = editText.getText().toString();

		if (editText == usernameEditText) {
			if (text.equals("")) {
				errorMsg = "You must enter a Username!";
			} else if (text.length() >= MAX_USERNAME_LENGTH) {
				errorMsg = "Username too long!";
			} else if (text.length() < MIN_USERNAME_LENGTH) {
				errorMsg = "Username too short!";
			}
		}

		return errorMsg;
	}
	/**
	 * Returns true only when the username has no length error and the server has confirmed it; the
	 * first error found is shown as a centred toast.
	 */
	private boolean isSignupFormReady() {
		String errorMsg = null;
		EditText[] editTexts = new EditText[] { usernameEditText };

		for (int i = 0; i < editTexts.length; i++) {
			EditText editText = editTexts[i];
			errorMsg = checkEditTextForErrors(editText);
			if (errorMsg != null) {
				break;
			}
		}

		// This also fires while a check reply is still pending, because the flag stays false until
		// "ok" arrives; the dialog only opens if suggestions are held.
		if (!usernameIsValid && errorMsg == null) {
			errorMsg = "Username is already taken!";
			showUsernameSuggestionDialog();
		}

		if (errorMsg != null) {
			Toast toast = Toast.makeText(getBaseContext(), errorMsg, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

		return (errorMsg == null);
	}
	private void showUsernameSuggestionDialog() {
		if (suggestedNameData != null) {
			StringBuilder names = new StringBuilder();
			int len = suggestedNameData.length();

			// Joins the names with ", " and ends with "."; ["bob1", "bob2"] gives "bob1, bob2.".
			// An entry that can't be read is skipped, so the text ends without a period if that
			// entry was the last.
			for (int i = 0; i < len; i++) {
				try {
					String name = suggestedNameData.getString(i);
					
					if (i == (len - 1)) {
						names.append(name + ".");
					} else {
						names.append(name + ", ");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("Suggested Usernames");
			alertDialog.setMessage("Your username is already taken, try one of these instead: " + names.toString());
			alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			alertDialog.show();
			// After this, Enter and the form check can't reopen the dialog until a new "taken"
			// reply stores fresh suggestions.
			suggestedNameData = null; // clear this so this dialog doesn't keep getting shown
		}
	}
}
