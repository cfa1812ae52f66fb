package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for Google+'s +1 button, which no registry here serves. It takes its slot in the
 * layout and contacts nobody.
 */
public class PlusOneButton extends View {

	public PlusOneButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initialize(String url, int activityRequestCode) {
	}

}
