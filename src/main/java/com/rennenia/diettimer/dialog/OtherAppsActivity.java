/*
 * Shows a dialog promoting other apps and reports the user's choice to the activity that started
 * it through result codes. Eight views open store pages for two apps, and the yes button opens a
 * store search for the publisher's apps; all of these launch with request code 0. The no button
 * and the back key close the dialog with result codes 2 and 5, and onActivityResult closes it with
 * 2 once the store returns without a result, so the caller has to tell these codes apart.
 */
package com.rennenia.diettimer.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rennenia.diettimer.R;

public class OtherAppsActivity extends Activity implements View.OnClickListener{
	
	private Button yesButton;
	private Button noButton;
	private Button jokesButton;
	private Button tieButton;
	private TextView jokeTitle;
	private TextView jokeDescr;
	private TextView jokeExa;
	private TextView tieTitle;
	private TextView tieDescr;
	private TextView tieExa;
	/**
	 * The + becomes a space once the value sits in the query part of the market URI.
	 */
	private String publisher = "Example+Publisher";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.apps_dialog_layout);
		initializeElements();
	}

	private void initializeElements() {

		// Every clickable view shares this activity as its listener, so onClick tells them apart
		// by view id.
		yesButton = (Button) findViewById(R.id.apps_dialog_yes_button);
		yesButton.setOnClickListener(this);

		noButton = (Button) findViewById(R.id.apps_dialog_no_button);
		noButton.setOnClickListener(this);
		
		jokesButton = (Button) findViewById(R.id.apps_dialog_jokes_icon);
		jokesButton.setOnClickListener(this);
		
		tieButton = (Button) findViewById(R.id.apps_dialog_httat_icon);
		tieButton.setOnClickListener(this);
		
		jokeTitle = (TextView) findViewById(R.id.apps_jokes_rec);
		jokeDescr = (TextView) findViewById(R.id.apps_jokes_rec_descr);
		jokeExa = (TextView) findViewById(R.id.apps_jokes_rec_exa);
		tieTitle = (TextView) findViewById(R.id.apps_tie_rec);
		tieDescr = (TextView) findViewById(R.id.apps_tie_rec_descr);
		tieExa = (TextView) findViewById(R.id.apps_tie_rec_exa);
		
		jokeTitle.setOnClickListener(this);
		jokeDescr.setOnClickListener(this);
		jokeExa.setOnClickListener(this);
		tieTitle.setOnClickListener(this);
		tieDescr.setOnClickListener(this);
		tieExa.setOnClickListener(this);

	}

	/**
	 * For each promoted app, the icon, title, description and third text all open the same store
	 * page; views with any other id match no case and do nothing.
	 */
	public void onClick(View v) {
		Intent webBrowserIntent;
		switch(v.getId()) {
		case R.id.apps_dialog_jokes_icon:
			webBrowserIntent = new Intent(Intent.ACTION_VIEW);
			webBrowserIntent.setData(Uri.parse("market://details?id=com.rennenia.thermometer"));
			// Launched for a result with request code 0, so onActivityResult can close the dialog
			// when the store returns.
			startActivityForResult(webBrowserIntent, 0);
			break;
		case R.id.apps_jokes_rec:
			webBrowserIntent = new Intent(Intent.ACTION_VIEW);
			webBrowserIntent.setData(Uri.parse("market://details?id=com.rennenia.thermometer"));
			startActivityForResult(webBrowserIntent, 0);
			break;
		case R.id.apps_jokes_rec_exa:
			webBrowserIntent = new Intent(Intent.ACTION_VIEW);
			webBrowserIntent.setData(Uri.parse("market://details?id=com.rennenia.thermometer"));
			startActivityForResult(webBrowserIntent, 0);
			break;
		case R.id.apps_jokes_rec_descr:
			webBrowserIntent = new Intent(Intent.ACTION_VIEW);
			webBrowserIntent.setData(Uri.parse("market://details?id=com.rennenia.thermometer"));
			startActivityForResult(webBrowserIntent, 0);
			break;
		case R.id.apps_dialog_httat_icon:
			webBrowserIntent = new Intent(Intent.ACTION_VIEW);
			webBrowserIntent.setData(Uri.parse("market://details?id=com.rennenia.sleepsheep"));
			startActivityForResult(webBrowserIntent, 0);
			break;
		case R.id.apps_tie_rec:
			webBrowserIntent = new Intent(Intent.ACTION_VIEW);
			webBrowserIntent.setData(Uri.parse("market://details?id=com.rennenia.sleepsheep"));
			startActivityForResult(webBrowserIntent, 0);
			break;
		case R.id.apps_tie_rec_exa:
			webBrowserIntent = new Intent(Intent.ACTION_VIEW);
			webBrowserIntent.setData(Uri.parse("market://details?id=com.rennenia.sleepsheep"));
			startActivityForResult(webBrowserIntent, 0);
			break;
		case R.id.apps_tie_rec_descr:
			webBrowserIntent = new Intent(Intent.ACTION_VIEW);
			webBrowserIntent.setData(Uri.parse("market://details?id=com.rennenia.sleepsheep"));
			startActivityForResult(webBrowserIntent, 0);
			break;
		case R.id.apps_dialog_no_button:
			// Result code 2 signals a refusal; the same code is sent after returning from the
			// store, while back sends 5.
			setResult(2);
			finish();
			break;

		case R.id.apps_dialog_yes_button:
			webBrowserIntent = new Intent(Intent.ACTION_VIEW,
					   Uri.parse("market://search?q=pub:"+publisher));
			startActivityForResult(webBrowserIntent, 0);
			break;

		}
	}
	
	@Override
	public void onBackPressed() {
		// Sends 5 instead of letting default back handling finish with RESULT_CANCELED, so the
		// caller can tell a back press from the no button.
		setResult(5);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_CANCELED is what the caller receives when the launched activity sets no result.
		// Returning from the store therefore closes the dialog as if No were pressed.
		if(requestCode == 0 && resultCode == RESULT_CANCELED) {
			setResult(2);
			finish();
		}
	}
}
