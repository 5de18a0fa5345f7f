/*
 * Signs the user in with a username or email and a password. loginBtnClicked checks connectivity
 * and that both fields are non-empty, hashes the password, and calls loginClient. The listener
 * built in onCreate finishes with RESULT_OK on success or dismisses the loading dialog on failure,
 * so onCreate must have run before the button is used. The forgot-password button hands off to
 * ForgotPasswordManager.
 */
package com.fennenia.yoddle.activities.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.InternetConnectedAgent;
import com.drarevan.lib.util.HashUtils;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.BaseActivity;
import com.fennenia.yoddle.clients.LoginClient;
import com.fennenia.yoddle.managers.ForgotPasswordManager;
import com.fennenia.yoddle.managers.UserManager;

public class YoddleLoginActivity extends BaseActivity
{
	private EditText usernameEditText;
	private EditText passwordEditText;
	private LoginClient loginClient;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yoddle_login);

		usernameEditText = findViewById(R.id.yoddle_login_username_editText);
		passwordEditText = findViewById(R.id.yoddle_login_password_editText);

		loginClient = new LoginClient(new BaseClient.ClientListener()
		{
			@Override
			public void didExecuteWithResult(Object result)
			{
				// The reply object is not read here; success only returns RESULT_OK with an empty
				// intent to the caller.
				dismissLoadingDialog();
				Intent resultIntent = new Intent();
				setResult(RESULT_OK, resultIntent);
				finish();
			}

			@Override
			public void didFail(String errorMessage)
			{
				dismissLoadingDialog();
				// A server error reply was already shown by the client; anything else is told here.
				if (!errorMessage.startsWith("Error Code on Server"))
					showGenericFailMessage();
				Log.w(TAG, errorMessage);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return false;
	}

	public void forgotPassClicked(View v)
	{
		ForgotPasswordManager.getInstance().showForgotPasswordAlert(YoddleLoginActivity.this);
	}

	public void loginBtnClicked(View v)
	{
		// Without a connection this method does nothing further.
		if (InternetConnectedAgent.isConnectedToInternetWithNotification(getApplicationContext()))
		{
			String usernameOrEmail = usernameEditText.getText().toString();
			String password = passwordEditText.getText().toString();
			String errorMessage = null;
	
			// Only emptiness is checked, and a blank username is reported before a blank password.
			if (usernameOrEmail.equals(""))
				errorMessage = "Username is empty!";
			else if (password.equals(""))
				errorMessage = "Password is empty!";
	
			if (errorMessage == null)
			{
				// The typed password is replaced by its salted SHA-256 hash, so only the hash
				// reaches loginClient.
				password = HashUtils.sha256Salted(password);
	
				showLoadingDialog("Loggin In...", "Connecting to your Yoddle account...");
	
				// Set before the request is sent, so it stays true even if the login fails.
				UserManager.getInstance().willKeepSignedIn = true;
				loginClient.loginWithCredentials(usernameOrEmail, password);
			}
			else
			{
				Toast message = Toast.makeText(this, errorMessage, Toast.LENGTH_LONG);
				message.setGravity(Gravity.CENTER, 0, 0);
				message.show();
			}
		}
	}
}
