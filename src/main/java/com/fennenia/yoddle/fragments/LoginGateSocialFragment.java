package com.fennenia.yoddle.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.twitter.signin.TwitterSignIn;
import com.fennenia.yoddle.R;

import java.util.Arrays;

/**
 * The login gate's buttons. Facebook and Twitter sign-in happen here and their accounts go to the
 * listener; the Yoddle login and sign-up buttons call their handlers on the host activity.
 */
public class LoginGateSocialFragment extends BaseFragment {

	public interface LoginGateSocialListener {
		/**
		 * birthday is MM/dd/yyyy.
		 */
		void didFacebookLoggedIn(String name, String email, String birthday, String id, String gender);

		void didTwitterLoggedIn(String userName, long userId);
	}

	private LoginGateSocialListener loginGateSocialListener;

	public void setLoginGateSocialListener(LoginGateSocialListener listener) {
		this.loginGateSocialListener = listener;
	}

	/**
	 * The gate hands the activity results it does not handle to the active session, so there is
	 * one from the start, as the SDK's lifecycle helper keeps it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Session.getActiveSession() == null) {
			Session.setActiveSession(new Session(getActivity()));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_login_gate, container, false);
		view.findViewById(R.id.authButton).setOnClickListener(facebookBtnClickListener);
		view.findViewById(R.id.activity_login_gate_twitter_button).setOnClickListener(twitterBtnClickListener);
		return view;
	}

	private final View.OnClickListener facebookBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Session.openActiveSession(getActivity(), true, Arrays.asList("email", "user_birthday"), facebookStatusCallback);
		}
	};

	/**
	 * Once the session is open, the user's own Graph entry gives the account details.
	 */
	private final Session.StatusCallback facebookStatusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (session.isOpened()) {
				Request.newMeRequest(session, new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {
						if (user != null && loginGateSocialListener != null) {
							loginGateSocialListener.didFacebookLoggedIn(user.getName(), (String) user.getProperty("email"),
									user.getBirthday(), user.getId(), (String) user.getProperty("gender"));
						}
					}
				}).executeAsync();
			} else if (exception != null) {
				showToast("Facebook login failed. Please try again!");
				Log.w(TAG, exception);
			}
		}
	};

	private final View.OnClickListener twitterBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TwitterSignIn.signIn(new TwitterSignIn.Callback() {
				@Override
				public void success(String screenName, long userId) {
					if (loginGateSocialListener != null) {
						loginGateSocialListener.didTwitterLoggedIn(screenName, userId);
					}
				}

				@Override
				public void failure(Exception exception) {
					showToast("Twitter login failed. Please try again!");
					Log.w(TAG, exception);
				}
			});
		}
	};
}
