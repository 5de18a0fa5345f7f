/*
 * Offers two ways past profile creation; each opens TheKnowActivity with FLAG_ACTIVITY_CLEAR_TOP
 * and then finishes this screen.
 */
package com.fennenia.yoddle.activities.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.TutorialActivity;
import com.fennenia.yoddle.activities.main.TheKnowActivity;

public class YofileCreateGateActivity extends Activity
{
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yofile_create_gate);
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu)
	{
		return false;
	}

	public void laterBtnClicked (View v)
	{
		Intent intent = new Intent(getApplicationContext(), TheKnowActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		// The tutorial opens on top of TheKnowActivity unless the stored flag says it is done; a
		// missing flag counts as not done.
		if (!getSharedPreferences("com.fennenia.yoddle", MODE_PRIVATE)
				.getBoolean(TutorialActivity.ARG_TUTO_DONE, false))
		{
			Intent intentTuto = new Intent(this, TutorialActivity.class);
			startActivity(intentTuto);
		}

		finish();
	}

	public void nowBtnClicked (View v)
	{
		Intent intent = new Intent(getApplicationContext(), TheKnowActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Adding this extra is what sets this path apart from laterBtnClicked, which instead may
		// open the tutorial.
		intent.putExtra("YO_FILE_JUMP_KEY", "Jump");
		startActivity(intent);
		finish();
	}
}
