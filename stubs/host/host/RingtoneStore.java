package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Stand-in for the device's ringtone store, MediaStore's internal audio table, which Robolectric
 * leaves empty. It holds a few ringtones with titles, answers the queries of RingtoneManager and
 * Ringtone under the "media" authority, and lets each one play under Robolectric's media player.
 * The start and the tests install it as the host's part.
 */
public class RingtoneStore extends ContentProvider {

	private static final String[] TITLES = { "Bell", "Chime", "Marimba" };
	private static final String INTERNAL_PATH = "/internal/audio/media";

	public static void install(Context context) {
		Robolectric.setupContentProvider(RingtoneStore.class, "media");
		ShadowMediaPlayer.setMediaInfoProvider(
				dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		context.getSystemService(AudioManager.class)
				.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * The whole table, or the one row of an item uri. A quoted column, such as RingtoneManager's
	 * uri column, is a literal, as in SQL. The external volume holds nothing.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		if (!uri.getPath().startsWith(INTERNAL_PATH)) {
			return cursor;
		}
		long only = uri.getPath().equals(INTERNAL_PATH) ? -1 : ContentUris.parseId(uri);
		for (int i = 0; i < TITLES.length; i++) {
			long id = i + 1;
			if (only != -1 && only != id) {
				continue;
			}
			Object[] row = new Object[projection.length];
			for (int c = 0; c < projection.length; c++) {
				String column = projection[c];
				if (column.startsWith("\"")) {
					row[c] = column.substring(1, column.length() - 1);
				} else if (column.equals("_id")) {
					row[c] = id;
				} else if (column.equals("title")) {
					row[c] = TITLES[i];
				} else if (column.equals("title_key")) {
					row[c] = TITLES[i].toLowerCase();
				}
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "audio/ogg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

}
