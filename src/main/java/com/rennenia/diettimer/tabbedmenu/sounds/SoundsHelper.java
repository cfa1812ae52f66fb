/*
 * Keeps one static RingtoneManager, cursor and current Ringtone so the ringtone saved under
 * RINGTONE_CODE can be played and stopped from anywhere. initRingtoneManager must run before
 * playRingtone, which reads the code from the given preferences with a default of 0. It must also
 * run before stopRingtone, which also closes the cursor.
 */
package com.rennenia.diettimer.tabbedmenu.sounds;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;

public class SoundsHelper {
	
	private Context context;
	
	private static Cursor cursor;
	
	private static RingtoneManager manager=null;
	private static Ringtone ringtone;
	
	public final static String RINGTONE_CODE = "RINGTONE_CODE";
	
	public SoundsHelper(Context context) {
		this.context = context;
	}
	
	public static void initRingtoneManager(Context context) {
		manager = new RingtoneManager(context);
		cursor = manager.getCursor();
	}

	public static void playRingtone(SharedPreferences tmpSettings) {
		// Replaces the reference to any earlier ringtone without stopping it.
		ringtone = manager.getRingtone(tmpSettings.getInt(RINGTONE_CODE, 0));
		ringtone.play();
	}
	
	public static void stopRingtone(SharedPreferences tmpSettings) {
		// Also closes the cursor, even when nothing has played yet. Any exception is printed and
		// swallowed.
		try {
			if (ringtone != null) {
				ringtone.stop();
			}
			cursor.close();
		}
		catch(Exception exc) {
			exc.printStackTrace();
		}
	}
	
	public static boolean isPlaying(SharedPreferences tmpSettings) {
		if (ringtone != null) {
			return ringtone.isPlaying();
		}
		else {
			return false;
		}
	}
}
