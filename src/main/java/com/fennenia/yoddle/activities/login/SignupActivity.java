/*
 * Runs the account sign-up form. It checks each field locally when the user presses Enter, asks
 * the server on every username edit whether that name is free, and sends the collected data to
 * create the account. Username availability flows from usernameTextWatcher through
 * checkUsernameClient to its listener, which sets usernameIsValid and may store suggestedNameData
 * for showUsernameSuggestionDialog to show once. The toggle and date-picker handlers set gender
 * and birthday fields, and isSignupFormReady reads all this shared state before
 * createAcctBtnClicked hashes the password and calls createUserClient. A successful reply stores
 * the user data and finishes with RESULT_OK.
 */
package com.fennenia.yoddle.activities.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.InternetConnectedAgent;
import com.drarevan.lib.ui.CustomToggleImageButton;
import com.drarevan.lib.util.HashUtils;
import com.drarevan.lib.util.StringUtils;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.BaseActivity;
import com.fennenia.yoddle.clients.CheckUsernameClient;
import com.fennenia.yoddle.clients.CreateUserClient;
import com.fennenia.yoddle.managers.UserManager;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends BaseActivity
{
	// Static
	private static final int MIN_USERNAME_LENGTH = 4;
	/**
	 * All maxima are compared with >=, so a value whose length equals its maximum is rejected.
	 */
	private static final int MAX_USERNAME_LENGTH = 64;
	private static final int MAX_EMAIL_LENGTH = 255;
	private static final int MIN_PASSWORD_LENGTH = 4;
	private static final int MAX_PASSWORD_LENGTH = 15;

	// UI and Data
	private EditText usernameEditText;
	private EditText emailEditText;
	private EditText emailConfirmEditText;
	private EditText passwordEditText;
	private EditText passwordConfirmEditText;
	private CustomToggleImageButton maleBtn;
	private CustomToggleImageButton femaleBtn;
	private TextView dayTextView;
	private TextView monthTextView;
	private TextView yearTextView;
	private TextView passwordStrengthTextView;
	private ImageView usernameTakenImageView;

	/**
	 * Names the server proposed after reporting the typed username as taken; cleared once the
	 * suggestion dialog shows them, so each reply is offered only once.
	 */
	private JSONArray suggestedNameData;
	/**
	 * Stays "N" unless a gender toggle is pressed; isSignupFormReady does not require a gender, so
	 * "N" can be sent.
	 */
	private String selectedGender = "N";
	/**
	 * Month is zero-based, as DatePicker and Calendar use it; onCreate seeds these three values
	 * only as the picker's starting point.
	 */
	private int selectedYear;
	private int selectedMonth;
	private int selectedDay;
	/**
	 * Only setSelectedDate sets this, so the seeded date never counts as an entered birthday.
	 */
	private boolean didEnterBirthday = false;
	/**
	 * False from each username edit until the server answers "ok"; read by the key listener, the
	 * check mark and isSignupFormReady.
	 */
	private boolean usernameIsValid;

	private final TextWatcher usernameTextWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// The indicator shows from the first edit onward. Only names of at least
			// MIN_USERNAME_LENGTH are sent to the server; shorter ones are marked invalid locally.
			// Until the reply arrives, the name counts as invalid.
			String usernameToCheck = usernameEditText.getText().toString();
			if (usernameTakenImageView.getVisibility() == View.GONE)
				usernameTakenImageView.setVisibility(View.VISIBLE);
			usernameIsValid = false;
			if (!usernameToCheck.equals("") && usernameToCheck.length() >= MIN_USERNAME_LENGTH)
				checkUsernameClient.checkUsername(usernameToCheck);
			updateUsernameCheckMark();
		}
	};

	private final TextWatcher passwordTextWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// The strength label stays hidden until the password is first edited, and stays
			// visible after that.
			if (passwordStrengthTextView.getVisibility() == View.GONE)
			{
				passwordStrengthTextView.setVisibility(View.VISIBLE);
			}

			String password = passwordEditText.getText().toString();
			StringUtils.PasswordStrength passwordStrength = StringUtils.getStrengthOfPassword(password);

			switch (passwordStrength)
			{
				case WEAK:
					passwordStrengthTextView.setText("Strength: Weak");
					passwordStrengthTextView.setTextColor(Color.RED);
					break;
				case AVERAGE:
					passwordStrengthTextView.setText("Strength: Ok");
					passwordStrengthTextView.setTextColor(Color.YELLOW);
					break;
				case STRONG:
					passwordStrengthTextView.setText("Strength: Good");
					passwordStrengthTextView.setTextColor(Color.GREEN);
					break;
				// Any other strength value leaves the previous label text and colour in place.
				default:
					break;
			}
		}
	};

	/**
	 * Shared by all five fields: on Enter key-down it validates only the field that received the
	 * key and shows that field's first problem as a centred toast.
	 */
	private final View.OnKeyListener keyListener = new View.OnKeyListener()
	{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
			{
				EditText editText = (EditText) v;
				// For a username the server rejected, the suggestions dialog appears before the
				// field's own checks run.
				if (editText == usernameEditText
						&& !usernameIsValid
						&& suggestedNameData != null)
					showUsernameSuggestionDialog();
				String errorMessage = checkEditTextForErrors(editText);
				if (errorMessage != null)
				{
					Toast message = Toast.makeText(getBaseContext(), errorMessage, Toast.LENGTH_LONG);
					message.setGravity(Gravity.CENTER, 0, 0);
					message.show();
				}
			}
			// Returning false leaves the key unconsumed, so the EditText still handles Enter
			// normally.
			return false;
		}
	};

	/**
	 * Declared before checkUsernameClient because field initializers run in text order; otherwise
	 * the client would receive null.
	 */
	private final BaseClient.ClientListener<JSONObject> checkUsernameClientListener =
			new BaseClient.ClientListener<JSONObject>()
			{
				@Override
				public void didExecuteWithResult(JSONObject result)
				{
					// Replies without a "message" key change nothing. If a non-"ok" reply lacks
					// the "suggested usernames" array, the exception skips the mark update,
					// leaving the X the text watcher already set.
					if (result.has("message"))
						try
						{
							if (result.getString("message").equals("ok"))
								usernameIsValid = true;
							else
							{
								usernameIsValid = false;
								suggestedNameData = result.getJSONArray("suggested usernames");
							}
							updateUsernameCheckMark();
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
				}

				@Override
				public void didFail(String errorMessage)
				{
					showGenericFailMessage();
					Log.w(getClass().getSimpleName(), errorMessage);
				}
			};
	private final CheckUsernameClient checkUsernameClient = new CheckUsernameClient(checkUsernameClientListener);

	/**
	 * Must also precede createUserClient, for the same initialization-order reason.
	 */
	private final BaseClient.ClientListener<JSONObject> createUserClientListener =
			new BaseClient.ClientListener<JSONObject>()
			{
				@Override
				public void didExecuteWithResult(JSONObject result)
				{
					dismissLoadingDialog();
					// Update the local user data and then finish this activity
					// with result code RESULT_OK
					UserManager.getInstance().updateLocalUserData(result);
					Intent resultIntent = new Intent();
					setResult(RESULT_OK, resultIntent);
					finish();
				}

				@Override
				public void didFail(String errorMessage)
				{
					dismissLoadingDialog();
					// Failures whose message starts with this prefix get no generic message here,
					// only the log entry.
					if (!errorMessage.startsWith("Error Code on Server"))
						showGenericFailMessage();
					Log.w(getClass().getSimpleName(), errorMessage);
				}
			};
	private final CreateUserClient createUserClient = new CreateUserClient(createUserClientListener);

	/**
	 * Forwards the picked date, with its zero-based month, to setSelectedDate.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay)
		{
			setSelectedDate(selectedDay, selectedMonth, selectedYear);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);

		// Initialize data and UI
		selectedYear = 1985;
		selectedMonth = 0;
		selectedDay = 1;

		// Both toggles start unselected, matching selectedGender's initial "N".
		maleBtn = findViewById(R.id.signup_maleBtn);
		femaleBtn = findViewById(R.id.signup_femaleBtn);
		maleBtn.setImagesForSelectionStates(R.drawable.button_male_on, R.drawable.button_male_off);
		femaleBtn.setImagesForSelectionStates(R.drawable.button_female_on, R.drawable.button_female_off);
		maleBtn.setIsSelected(false);
		femaleBtn.setIsSelected(false);

		usernameEditText = findViewById(R.id.signup_username_editText);
		emailEditText = findViewById(R.id.signup_email_editText);
		emailConfirmEditText = findViewById(R.id.signup_emailConfirm_editText);
		passwordEditText = findViewById(R.id.signup_password_editText);
		passwordConfirmEditText = findViewById(R.id.signup_passwordConfirm_editText);

		dayTextView = findViewById(R.id.signup_dayTextView);
		monthTextView = findViewById(R.id.signup_monthTextView);
		yearTextView = findViewById(R.id.signup_yearTextView);
		passwordStrengthTextView = findViewById(R.id.signup_passwordStrength_textView);
		usernameTakenImageView = findViewById(R.id.signup_usernameTaken_imageView);

		// Both indicators stay hidden until the first edit; the text watchers reveal them.
		passwordStrengthTextView.setVisibility(View.GONE);
		usernameTakenImageView.setVisibility(View.GONE);

		// Every field validates on Enter, but only username and password get live watchers below.
		usernameEditText.setOnKeyListener(keyListener);
		emailEditText.setOnKeyListener(keyListener);
		emailConfirmEditText.setOnKeyListener(keyListener);
		passwordEditText.setOnKeyListener(keyListener);
		passwordConfirmEditText.setOnKeyListener(keyListener);

		usernameEditText.addTextChangedListener(usernameTextWatcher);
		passwordEditText.addTextChangedListener(passwordTextWatcher);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returning false keeps the activity from showing an options menu.
		return false;
	}

	public void datePickerClicked(View v)
	{
		// Opens at the last picked date, or at the onCreate values before any pick.
		DatePickerDialog dateDialog = new DatePickerDialog(SignupActivity.this,
				datePickerListener,
				selectedYear,
				selectedMonth,
				selectedDay);
		dateDialog.show();
	}

	public void maleFemaleToggleClicked(View v)
	{
		// set male and female to false
		maleBtn.setIsSelected(false);
		// Clearing both first leaves exactly one selected; selectedGender is then read back from
		// the male button's state.
		femaleBtn.setIsSelected(false);
		// set whichever button was pressed to true
		((CustomToggleImageButton) v).setIsSelected(true);
		// set the selectedGender
		if (maleBtn.getIsSelected())
			selectedGender = "M";
		else
			selectedGender = "F";
	}

	public void createAcctBtnClicked(View v)
	{
		// The form check runs first and shows its own toast; because && stops at the first false,
		// connectivity is checked only after the form passes.
		if (isSignupFormReady()
				&& InternetConnectedAgent.isConnectedToInternetWithNotification(this))
		{
			showLoadingDialog("Signing up...", "Creating your Yoddle Account...");

			// make api calls with form data
			String username = usernameEditText.getText().toString();
			// Only the salted SHA-256 hash of the password is passed to the client; the confirm
			// fields are checked but not sent.
			String password = HashUtils.sha256Salted(passwordEditText.getText().toString());
			String email = emailEditText.getText().toString();
			// Both social ids are sent as "0" for accounts made through this form.
			String facebook_id = "0";
			String twitter_id = "0";
			// Calendar months are zero-based, hence the +1: month index 0 with day 5 builds "1/5/"
			// followed by the year, in month/day/year order.
			String birthday = Integer.toString(selectedMonth + 1) + "/"
					+ Integer.toString(selectedDay) + "/"
					+ Integer.toString(selectedYear);
			createUserClient.createUser(username, password, email, facebook_id, twitter_id,
					selectedGender, birthday);
		}
	}

	@SuppressLint({"NewApi", "InlinedApi"})
	private void setSelectedDate(int day, int month, int year)
	{
		selectedDay = day;
		selectedMonth = month;
		selectedYear = year;

		// create calendar object to get date info
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, selectedYear);
		calendar.set(Calendar.MONTH, selectedMonth);
		calendar.set(Calendar.DAY_OF_MONTH, selectedDay);

		// create monthName using calendar object, api level dependant call
		String monthName;
		// Gets the month's full name in US English; lower API levels use the %tB format
		// conversion, which also gives the full month name.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) // gingerbread
			monthName = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US);
		else
			monthName = String.format(Locale.US, "%tB", calendar);

		// display date in the date text views
		dayTextView.setText(Integer.toString(selectedDay));
		monthTextView.setText(monthName);
		yearTextView.setText(Integer.toString(selectedYear));
		didEnterBirthday = true;
	}

	private void updateUsernameCheckMark()
	{
		if (usernameIsValid)
			usernameTakenImageView.setImageResource(R.drawable.icon_check);
		else
			usernameTakenImageView.setImageResource(R.drawable.icon_x);
	}

	/**
	 * Returns the message of the first failing rule for the given field, or null when the field
	 * passes or is not one of the five form fields.
	 */
	private String checkEditTextForErrors(EditText editText)
	{
		// Check for form errors
		String errorMsg = null;
		String text = editText.getText().toString();
		if (editText == usernameEditText)
		{
			// For example, a 3-character name is too short and a 64-character one too long;
			// lengths 4 to 63 pass.
			if (text.equals(""))
				errorMsg = "You must enter a Username!";
			else if (text.length() >= MAX_USERNAME_LENGTH)
				errorMsg = "Username too long!";
			else if (text.length() < MIN_USERNAME_LENGTH)
				errorMsg = "Username too short!";
		}
		else if (editText == emailEditText)
		{
			// Format is checked before length, so an over-long malformed address reports the
			// format error.
			if (text.equals(""))
				errorMsg = "You must enter an Email!";
			else if (text.equals("") || !StringUtils.isValidEmail(text))
				errorMsg = "Not a valid email address!";
			else if (text.length() >= MAX_EMAIL_LENGTH)
				errorMsg = "Email address too long!";
		}
		else if (editText == emailConfirmEditText)
		{
			// Exact comparison, case included; two empty fields match here, and the empty case is
			// left to the email field's own check.
			String emailText = emailEditText.getText().toString();
			String emailConfirmText = emailConfirmEditText.getText().toString();
			if (!emailText.equals(emailConfirmText))
				errorMsg = "Emails do not match!";
		}
		else if (editText == passwordEditText)
		{
			// Accepted password lengths run from 4 to 14 characters.
			if (text.equals(""))
				errorMsg = "You must enter a Password!";
			else if (text.length() >= MAX_PASSWORD_LENGTH)
				errorMsg = "Password too long!";
			else if (text.length() < MIN_PASSWORD_LENGTH)
				errorMsg = "Password too short!";
		}
		else if (editText == passwordConfirmEditText)
		{
			String passwordText = passwordEditText.getText().toString();
			String passwordConfirmText = passwordConfirmEditText.getText().toString();
			if (!passwordText.equals(passwordConfirmText))
				errorMsg = "Passwords do not match!";
		}

		return errorMsg;
	}

	/**
	 * Checks run in a fixed order and only the first error is shown: field checks in form order,
	 * then username availability, then birthday.
	 */
	private boolean isSignupFormReady()
	{
		String errorMessage = null;

		EditText[] editTextsToCheck = { usernameEditText, emailEditText,
										emailConfirmEditText, passwordEditText,
										passwordConfirmEditText };

		for (int i = 0; i < editTextsToCheck.length; i++)
		{
			EditText editText = editTextsToCheck[i];
			errorMessage = checkEditTextForErrors(editText);
			if (errorMessage != null) break;
		}

		// usernameIsValid is also false while a reply is pending, so this message appears then
		// too; the dialog opens only if suggestions were stored.
		if (!usernameIsValid
				&& errorMessage == null)
		{
			errorMessage = "Username is already taken!";
			showUsernameSuggestionDialog();
		}

		if (!didEnterBirthday && errorMessage == null)
			errorMessage = "Please Enter a Birthday!";

		if (errorMessage != null)
		{
			Toast message = Toast.makeText(getBaseContext(), errorMessage, Toast.LENGTH_LONG);
			message.setGravity(Gravity.CENTER, 0, 0);
			message.show();
		}

		return errorMessage == null;
	}

	private void showUsernameSuggestionDialog()
	{
		if (suggestedNameData != null)
		{
			int len = suggestedNameData.length();
			String usernameList = "";
			// Joins the names with ", " and ends with "."; for example, ["ann","bo"] gives "ann,
			// bo.". An unreadable entry is skipped, and an empty array gives an empty list but
			// still shows the dialog.
			for (int i = 0; i < len; i++)
			{
				try
				{
					String username = suggestedNameData.getString(i);
					if (i == len - 1)
						usernameList += username + ".";
					else
						usernameList += username + ", ";
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(SignupActivity.this);
			alertDialog.setTitle("Suggested Usernames");
			alertDialog.setMessage("Your username is already taken, try one of these instead: "
					+ usernameList);
			alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});
			alertDialog.show();
			// Cleared so the same suggestions are not shown again until a new reply stores some.
			suggestedNameData = null;
		}
	}
}
