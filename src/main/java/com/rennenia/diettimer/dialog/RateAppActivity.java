/*
 * Shows a rating prompt with three buttons and records the choice in the "PrefFile" preferences.
 * The choice is kept under "state" (3 for rate, 2 for later, 1 for no) and under the flags
 * "isRated" and "noClicked". onCreate builds the window without a title, then initializeButtons
 * reads the screen size and wires every button to onClick. Rate opens the app's store page for a
 * result and leaves the screen open until onActivityResult sees it cancelled; later and no close
 * at once. Each path that finishes sets result code 2 first.
 */
package com.rennenia.diettimer.dialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.rennenia.diettimer.R;

public class RateAppActivity extends SherlockActivity implements View.OnClickListener {

	public static final String PREF_FILE_NAME = "PrefFile";
	/**
	 * Request code for the store page; onActivityResult closes this screen only when this code
	 * comes back.
	 */
	private static final int CLOSE_APP_CODE = 0;
	private SharedPreferences preferences;
	private String publisher = "Sample+Studio";

	private TextView question;
	/**
	 * Filled in pixels by getDisplaySize from the default display; fitView and fitTextSize read
	 * the width.
	 */
	private int screenWidth;
	private int screenHeight;

	private TextView title;
	private Button yesButton;
	private Button noButton;
	private Button laterButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rate_dialog_layout);
		initializeButtons();
	}

	@Override
	public void onClick(View clickedButton) {

		// Preferences are reopened on each click, so the later branch sees the state as last
		// stored, including a 3 written by an earlier rate click.
		preferences = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor;

		switch (clickedButton.getId()) {
		case R.id.rate_dialog_rate:

			editor = preferences.edit();
			editor.putInt("state", 3);
			editor.putBoolean("isRated", true);
			editor.commit();

			preferences = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
			editor = preferences.edit();
			editor.putInt("state", 3);
			editor.putBoolean("isRated", true);
			editor.commit();

			Intent rateAppIntent = new Intent("android.intent.action.VIEW");
			rateAppIntent.setData(Uri
					.parse("market://details?id=com.rennenia.diettimer"));
			// The market page is started with request code 0, which onActivityResult checks for.
			// Without a store app to open it, the screen closes as on coming back from the store.
			try {
				startActivityForResult(rateAppIntent, CLOSE_APP_CODE);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, getString(R.string.google_play_unreachable),
						Toast.LENGTH_SHORT).show();
				setResult(2);
				finish();
			}
			break;

		case R.id.rate_dialog_later:

			// A stored 3 from rating is kept. Otherwise the state becomes 2 and noClicked is
			// cleared, and this also happens when nothing is stored and the default -1 is read.
			if (preferences.getInt("state", -1) != 3) {
				editor = preferences.edit();
				editor.putBoolean("noClicked", false);
				editor.putInt("state", 2);
				editor.commit();
			}
			setResult(2);
			finish();

			break;

		case R.id.rate_dialog_no:
			// No sets the flag and state 1 in two separate commits, and it overwrites a 3, unlike
			// the later branch.
			editor = preferences.edit();
			editor.putBoolean("noClicked", true);
			editor.commit();

			editor = preferences.edit();
			editor.putInt("state", 1);
			editor.commit();

			setResult(2);
			finish();

			break;

		default:
			break;
		}

	}

	private void initializeButtons() {

		getDisplaySize();

		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/vogue_bold.ttf");

		title = (TextView) findViewById(R.id.rate_dialog_title);
		title.setTypeface(tf);

		yesButton = (Button) findViewById(R.id.rate_dialog_rate);
		yesButton.setTypeface(tf);

		noButton = (Button) findViewById(R.id.rate_dialog_no);
		noButton.setTypeface(tf);

		laterButton = (Button) findViewById(R.id.rate_dialog_later);
		laterButton.setTypeface(tf);

		// All three buttons share this activity as their listener, so onClick tells them apart by
		// view id.
		yesButton.setOnClickListener(this);
		noButton.setOnClickListener(this);
		laterButton.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_CANCELED is the usual result when the user backs out of the market page. That
		// closes this screen with result 2. Any other result code leaves the screen open.
		if (requestCode == CLOSE_APP_CODE && resultCode == RESULT_CANCELED) {
			setResult(2);
			finish();
		}
	}

	/**
	 * The back key is swallowed, so the screen can only be left through one of its buttons or the
	 * store round trip.
	 */
	@Override
	public void onBackPressed() {
		//do nothing
	}

	/**
	 * Sizes a view from a drawable's bounds to ptg of the screen width and scales the height by
	 * the same ratio; heightOnly uses the full screen width instead. Example: screen 1080, ptg 0.5
	 * and image 270x100 give aspect 2, so the view becomes 540x200. With originalSize set, 270 is
	 * below 540, so the view stays 270x100.
	 */
	public void fitView(View view, double ptg, int id, boolean heightOnly,
			boolean originalSize) {
		ViewGroup.LayoutParams params = view.getLayoutParams();

		// first we get dimenions of image
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Only outWidth and outHeight are filled in; in this mode decodeResource returns null and
		// allocates no pixels.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), id, opt);
		int width = opt.outWidth;
		int height = opt.outHeight;
		// now we have dimensions

		double aspect = (screenWidth * ptg) / width;
		height = (int) (height * aspect);
		if (!heightOnly) {
			width = (int) (screenWidth * ptg);
		} else {
			width = screenWidth;
		}

		if (opt.outWidth < width && originalSize) {
			params.height = opt.outHeight;
			params.width = opt.outWidth;
		} else {
			params.height = height;
			params.width = width;
		}
		view.setLayoutParams(params);
	}

	private void getDisplaySize() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
	}

	/**
	 * Picks dip sizes from fixed bands of screen pixel width; a width of 900 or more leaves both
	 * sizes unchanged. Example: 720 falls in the 700 to 799 band, giving title 26 and description
	 * 16.
	 */
	private void fitTextSize(TextView title, TextView description,
			boolean onlyTitle) {
		getDisplaySize();
		if (screenWidth < 900 && screenWidth >= 800) {
			title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
			description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		}
		if (screenWidth < 800 && screenWidth >= 700) {
			title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
			description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		}
		if (screenWidth < 700 && screenWidth >= 600) {
			title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
			description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		}
		if (screenWidth < 600 && screenWidth >= 480) {
			title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		}
		if (screenWidth < 480) {
			title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		}
	}

	/**
	 * The view's layout params must be RelativeLayout.LayoutParams or the cast throws
	 * ClassCastException; all four margins are replaced.
	 */
	private void addMargins(View view, int left, int top, int right, int bottom) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		layoutParams.setMargins(left, top, right, bottom);
		view.setLayoutParams(layoutParams);
	}

}
