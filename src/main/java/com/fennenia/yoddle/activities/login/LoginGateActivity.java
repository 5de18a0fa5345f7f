/*
 * Acts as the entry gate before the main feed: on create it configures the network base URL and
 * image loader, then loads cached user data. A logged-in user goes straight to the feed, with the
 * tutorial opened above it if its preference flag isn't set. Otherwise the social login fragment
 * is attached and reports Facebook or Twitter logins back here. Each social callback prepares
 * createUsernameIntent before asking the server about the account; the reply either starts the
 * username step for a new user or opens the feed. Results from the signup, username and regular
 * login screens choose the next screen in onActivityResult, and any other result goes to the
 * Facebook session.
 */
package com.fennenia.yoddle.activities.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.drarevan.lib.ImageLoader;
import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.util.NetworkUtils;
import com.facebook.Session;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.BaseActivity;
import com.fennenia.yoddle.activities.TutorialActivity;
import com.fennenia.yoddle.activities.main.TheKnowActivity;
import com.fennenia.yoddle.clients.SocialNetworkUserClient;
import com.fennenia.yoddle.fragments.LoginGateSocialFragment;
import com.fennenia.yoddle.managers.UserManager;

public class LoginGateActivity extends BaseActivity implements LoginGateSocialFragment.LoginGateSocialListener {


	// Request codes used when returning from another Activity within this process
	private final static int SIGNUP_REQUEST_CODE = 44;
	private final static int CREATE_NEW_REQUEST_CODE = 45;
	private final static int REGULAR_LOGIN_REQUEST_CODE = 46;

	private LoginGateSocialFragment loginGateSocialFragment;
	/**
	 * Built by the social login callbacks before the server request and read when the reply says
	 * "NewUser", so each callback must set it before calling the client.
	 */
	private Intent createUsernameIntent;
	

	private final SocialNetworkUserClient snUserClient = new SocialNetworkUserClient(new BaseClient.ClientListener<String>() {
		@Override
		public void didExecuteWithResult(String result) {
			
			Log.i(TAG, result);
            Intent i;
            // Only the exact text "NewUser" starts the username step; any other successful reply
            // is treated as an existing account.
            if(result.equals("NewUser")){
    			startActivityForResult(createUsernameIntent, CREATE_NEW_REQUEST_CODE);
            }else{            	
                i = new Intent(LoginGateActivity.this, TheKnowActivity.class);
        		startActivity(i);
        		SharedPreferences prefs = getSharedPreferences("com.fennenia.yoddle", MODE_PRIVATE);
				// The tutorial is started after the feed so it opens on top of it; finish then
				// removes this gate from the back stack.
				boolean appTutoDone = prefs.getBoolean(TutorialActivity.ARG_TUTO_DONE,false); 
				if(!appTutoDone)
				{
					i = new Intent(LoginGateActivity.this, TutorialActivity.class);
					startActivity(i); 
				}
        		finish();
            }
		}
		@Override
		public void didFail(String errorMessage) {
			Log.i("error message",errorMessage);
		}
	});

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		NetworkUtils.baseUrl = "https://203.0.113.10/api/";
		ImageLoader.getInstance().setup(getApplicationContext(), "https://203.0.113.10/api/", getResources().getDrawable(R.drawable.icon_user_placeholder));

		// Check if we have login info cached on the device
		UserManager userManager = UserManager.getInstance();
		userManager.loadLocalUserData();

		// The same feed-then-tutorial-then-finish order is used on every path that leaves this
		// screen.
		if (userManager.isLoggedIn()) {
			// Go to main feed
			Intent i = new Intent(this, TheKnowActivity.class);
			startActivity(i);
			

    		SharedPreferences prefs = getSharedPreferences("com.fennenia.yoddle", MODE_PRIVATE);
		    boolean appTutoDone = prefs.getBoolean(TutorialActivity.ARG_TUTO_DONE, false);
		    
    		if(!appTutoDone)
    		{
    			Intent tuto = new Intent(this, TutorialActivity.class);
    			startActivity(tuto);
    		}
			finish();
		} else {
			
			// The restored session is not kept here; only whether the restore worked is logged.
			if(savedInstanceState != null) {
				Session session = Session.restoreSession(this, null, null, savedInstanceState);
				if(session == null) {
				    Log.i("i tried","session restore failed");
				} else {
				    Log.i("i tried","session restore succeeded");
				}
			}
			
			// On recreation the fragment manager has already re-added the fragment, so it is
			// looked up instead of added twice; the listener is set again either way because the
			// activity instance is new.
			if(savedInstanceState == null) {
				loginGateSocialFragment = new LoginGateSocialFragment();
				getSupportFragmentManager().beginTransaction().add(android.R.id.content, loginGateSocialFragment).commit();
			} else {
				loginGateSocialFragment = (LoginGateSocialFragment)getSupportFragmentManager().findFragmentById(android.R.id.content);
			}

			loginGateSocialFragment.setLoginGateSocialListener(this);
		}

	}
	
	@Override
    public void onBackPressed() {
		// Without a call to super, Back does nothing once a user has logged in on this device.
		if (!UserManager.getInstance().userHasLoggedInOnDevice()) {
			this.finish();
		}
    }
	
	public void loginBtnWasClicked(View v) {
		Intent i = new Intent(this, YoddleLoginActivity.class);
		startActivityForResult(i, REGULAR_LOGIN_REQUEST_CODE);
	}
	public void signupBtnWasClicked(View v) {
		Intent i = new Intent(this, SignupActivity.class);
		startActivityForResult(i, SIGNUP_REQUEST_CODE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Intent i;
		SharedPreferences prefs = getSharedPreferences("com.fennenia.yoddle", MODE_PRIVATE);
    	boolean appTutoDone = prefs.getBoolean(TutorialActivity.ARG_TUTO_DONE, false);
    	
		// Signup and username creation both lead to the profile creation gate; only a regular
		// login goes straight to the feed.
		if (requestCode == SIGNUP_REQUEST_CODE && resultCode == RESULT_OK) {
			i = new Intent(this, YofileCreateGateActivity.class);
			startActivity(i);
			
			if(!appTutoDone)
    		{
    			Intent tuto = new Intent(this, TutorialActivity.class);
    			startActivity(tuto);
    		}
			
			finish();
		} else if (requestCode == CREATE_NEW_REQUEST_CODE && resultCode == RESULT_OK) {
			i = new Intent(this, YofileCreateGateActivity.class);
			startActivity(i); 
			
			if(!appTutoDone)
    		{
    			Intent tuto = new Intent(this, TutorialActivity.class);
    			startActivity(tuto);
    		}
			
			finish();
		} else if (requestCode == REGULAR_LOGIN_REQUEST_CODE && resultCode == RESULT_OK) {
			i = new Intent(this, TheKnowActivity.class);
			startActivity(i);
			
			if(!appTutoDone)
    		{
    			Intent tuto = new Intent(this, TutorialActivity.class);
    			startActivity(tuto);
    		}

			finish();
		} else {
			// Every other request code, and any non-OK result for the three codes above, is passed
			// on to the active Facebook session.
			super.onActivityResult(requestCode, resultCode, data);
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void didFacebookLoggedIn(String name, String email, String birthday, String id, String gender) {
		// The Twitter id is sent as "0" so the username step always receives a value for both ids.
		createUsernameIntent = new Intent(this, CreateUsernameActivity.class);
		
		createUsernameIntent.putExtra(CreateUsernameActivity.ARG_EMAIL, email);
		createUsernameIntent.putExtra(CreateUsernameActivity.ARG_BIRTHDAY, birthday);
		createUsernameIntent.putExtra(CreateUsernameActivity.ARG_FB_ID, id);
		createUsernameIntent.putExtra(CreateUsernameActivity.ARG_TWITTER_ID, "0");
		createUsernameIntent.putExtra(CreateUsernameActivity.ARG_GENDER, gender);
		
		snUserClient.registerFacebookClient(name, email, birthday, id, gender);
	}
	@Override
	public void didTwitterLoggedIn(String userName, long userId) {
		// A callback with a zero id or no name is ignored, so nothing is registered with the
		// server.
		if (userId != 0 && userName != null) {
			createUsernameIntent = new Intent(this, CreateUsernameActivity.class);
			
			createUsernameIntent.putExtra(CreateUsernameActivity.ARG_EMAIL, "");
			createUsernameIntent.putExtra(CreateUsernameActivity.ARG_BIRTHDAY, "00/00/0000");
			createUsernameIntent.putExtra(CreateUsernameActivity.ARG_FB_ID, "0");
			createUsernameIntent.putExtra(CreateUsernameActivity.ARG_TWITTER_ID, Long.toString(userId));
			createUsernameIntent.putExtra(CreateUsernameActivity.ARG_GENDER, "");
			
			snUserClient.registerTwitterClient(userName, userId);
		}
	}
}
