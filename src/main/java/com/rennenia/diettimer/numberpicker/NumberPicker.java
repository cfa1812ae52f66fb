package com.rennenia.diettimer.numberpicker;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A number field between two step buttons: child 0 steps the number up, child 1 is the EditText
 * that shows it, and child 2 steps it down. Stepping keeps the number inside the range.
 */
public class NumberPicker extends LinearLayout implements View.OnClickListener {

	private final Button increment;
	private final EditText text;
	private final Button decrement;
	private int start;
	private int end;

	public NumberPicker(Context context) {
		super(context);
		setOrientation(VERTICAL);
		increment = new Button(context);
		increment.setText("+");
		increment.setOnClickListener(this);
		text = new EditText(context);
		text.setInputType(InputType.TYPE_CLASS_NUMBER);
		text.setGravity(Gravity.CENTER);
		decrement = new Button(context);
		decrement.setText("-");
		decrement.setOnClickListener(this);
		addView(increment);
		addView(text);
		addView(decrement);
	}

	/**
	 * Sets the bounds, both included, and shows the first one.
	 */
	public void setRange(int start, int end) {
		this.start = start;
		this.end = end;
		text.setText(String.valueOf(start));
	}

	@Override
	public void onClick(View v) {
		int number;
		try {
			number = Integer.parseInt(text.getText().toString());
		} catch (NumberFormatException e) {
			number = start;
		}
		number += (v == increment) ? 1 : -1;
		text.setText(String.valueOf(Math.max(start, Math.min(end, number))));
	}

}
