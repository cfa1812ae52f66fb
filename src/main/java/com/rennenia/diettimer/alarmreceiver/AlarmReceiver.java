/*
 * Turns an alarm broadcast into the alarm window: the title, message and time extras are copied
 * into an intent for AlarmWindowActivity, which is then started.
 */
package com.rennenia.diettimer.alarmreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class AlarmReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Intent alarmIntent = new  Intent(context, AlarmWindowActivity.class);
		alarmIntent.putExtra("ALARM_MESSAGE", bundle.getString("ALARM_MESSAGE"));
		alarmIntent.putExtra("ALARM_TITLE", bundle.getString("ALARM_TITLE"));
		alarmIntent.putExtra("ALARM_TIME", bundle.getString("ALARM_TIME"));
		// A receiver's context is not an activity, so the activity must start in a new task; it is
		// also kept out of recents.
		alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		context.startActivity(alarmIntent);
		
	}
}
