/*
 * Shows an about screen whose logo is sized to a share of the screen width and whose two text
 * links hand off to other apps. onCreate inflates the layout, then initializeButtons scales the
 * logo through fitView and registers the activity as the click listener for both links. fitView
 * reads the display size into shared fields before it computes the view's size, so those fields
 * are only meaningful after it has run.
 */
package com.rennenia.diettimer.dialog;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.rennenia.diettimer.R;

public class AboutUsActivity extends SherlockActivity implements View.OnClickListener {
	
	public final static String PREF_FILE_NAME = "PrefFile";
	
	private ImageView closeButton;
	
	private RelativeLayout layout;
	private ImageView logo;
	private TextView exaHomeSite;
	private TextView exaEmail;

	private int screenWidth;
	private int screenHeight;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us_layout);
		
		initializeButtons();
	}
	
	private void initializeButtons() {
		logo = (ImageView) findViewById(R.id.about_us_image_wallp);
		fitView(logo, 0.7, R.drawable.logo, false, false);
		
		exaHomeSite = (TextView) findViewById(R.id.about_us_site_link);
		exaEmail = (TextView) findViewById(R.id.about_us_email_link);
		
		exaHomeSite.setOnClickListener(this);
		exaEmail.setOnClickListener(this);
	}
	
	/**
	 * Fills screenWidth and screenHeight in pixels from the default display; fitView calls it at
	 * the start of every use, so the sizes are re-read each time.
	 */
	private void getDisplaySize() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;
		Log.d("SCREEN_WIDTH", screenWidth+ "");
		Log.d("SCREEN_HEIGHT", screenHeight+ "");
	}
	
	private BitmapFactory.Options getBitmapOptions(int id) {
		
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), id, opt);
		
		return opt;
	}
	
	/**
	 * Sizes view to ptg of the screen width while keeping the drawable's aspect ratio. With a 1080
	 * px wide screen, ptg 0.7 and a 400x200 image: aspect = 756 / 400 = 1.89, height = 378 and
	 * width = 756. With heightOnly set, the height stays but the width becomes the full screen
	 * width.
	 */
	public void fitView(View view, double ptg, int id, boolean heightOnly, boolean customPTG) {
		
		getDisplaySize();
		
		ViewGroup.LayoutParams params = view.getLayoutParams();
		
		// Read only the image bounds, not the pixels
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), id, opt);
		
		int width = opt.outWidth;
		int height = opt.outHeight;
		
		double aspect;
		int finalW, finalH;
		
		aspect = screenWidth * ptg / width;
		// The int cast truncates toward zero, so a computed height of 377.9 becomes 377.
		finalH = (int)(height * aspect);
		finalW = (int)(screenWidth * ptg);
		
		if(heightOnly) {
			finalW = screenWidth;
		}
		
		params.height = finalH;
		params.width = finalW;
		view.setLayoutParams(params);
	}

	/**
	 * The site link opens the website in a browser; the e-mail link opens a mail composer.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_us_site_link:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.site_link))));
			break;
		case R.id.about_us_email_link:
			// ACTION_SENDTO with a mailto: URI limits the handlers to mail apps, unlike
			// ACTION_SEND.
			startActivity(new Intent(Intent.ACTION_SENDTO,
					Uri.parse("mailto:" + getString(R.string.email_address))));
			break;
		default:
			break;
		}
	}

}
