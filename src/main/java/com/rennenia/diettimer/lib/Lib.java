/*
 * Holds the screen size and helpers that size and position views from it. getDisplaySize must run
 * first, because it stores the default display's pixel width in a field that fitView reads.
 * Without that call the width stays 0. addMargins changes margins of views laid out in a
 * RelativeLayout.
 */
package com.rennenia.diettimer.lib;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class Lib {

	private int screenWidth;
	private int screenHeight;

	/**
	 * Returns {width, height} in pixels and also stores them in the fields for later fitView
	 * calls.
	 */
	public int[] getDisplaySize(Activity activity, int width, int height) {

		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);

		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;

		this.screenWidth = displayMetrics.widthPixels;
		this.screenHeight = displayMetrics.heightPixels;

		Log.d("SLEEP_SHEEP", "width: " + screenWidth);
		Log.d("SLEEP_SHEEP", "height: " + screenHeight);
		int[] screenSizeWH = { screenWidth, screenHeight };
		return screenSizeWH;
	}

	/**
	 * Scales a drawable's bounds to ptg of the stored screen width and returns that target width,
	 * even when the original size is applied. Example: screen 1000, ptg 0.3 and image 500x200 give
	 * aspect 0.6, so the view becomes 300x120. A 200x80 image is narrower than 300, so without
	 * customPTG it keeps 200x80; customPTG forces 300x120.
	 */
	public int fitView(Resources res, View view, double ptg, int id,
			boolean heightOnly, boolean customPTG, boolean widthOnly) {
		ViewGroup.LayoutParams params = view.getLayoutParams();

		// first we get dimenions of image
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, id, opt);
		int width = opt.outWidth;
		int height = opt.outHeight;
		// now we have dimensions

		double aspect = (screenWidth * ptg) / width;
		// widthOnly keeps the image's own height while the width is still changed.
		if (!widthOnly) {
			height = (int) (height * aspect);
		}
		if (!heightOnly) {
			width = (int) (screenWidth * ptg);
		} else {
			width = screenWidth;
		}

		if (opt.outWidth > width || customPTG) {
			params.height = height;
			params.width = width;
			view.setLayoutParams(params);
		} else {
			params.height = opt.outHeight;
			params.width = opt.outWidth;
			view.setLayoutParams(params);
		}

		return width;
	}

	public void addMargins(View view, int left, int top, int right, int bottom) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
				.getLayoutParams();

		// -1 leaves the corresponding margin unchanged
		if (bottom != -1) {
			layoutParams.bottomMargin = bottom;
		}
		if (top != -1) {
			layoutParams.topMargin = top;
		}
		if (left != -1) {
			layoutParams.leftMargin = left;
		}
		if (right != -1) {
			layoutParams.rightMargin = right;
		}

		view.setLayoutParams(layoutParams);
	}

}
