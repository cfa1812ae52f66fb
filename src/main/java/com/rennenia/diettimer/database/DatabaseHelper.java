/*
 * Stores the meal planner's data in SQLite through Android's open-helper: the schema is created on
 * first open and dropped and rebuilt on a version change, and then there is one method for each
 * read or write. Each method opens the database with getWritableDatabase or getReadableDatabase,
 * runs one statement or query, and closes before it returns, so no cursor or connection outlives a
 * call. Reads build Day, MealName, Alarm and Meal objects from fixed column indexes in
 * DatabaseMapping, so those indexes must follow the column order of the create statements.
 * Booleans are written as 1 or 0 and read back as true only for 1. Meal hours are stored in
 * 24-hour form and split again on read when the device uses a 12-hour clock.
 */
package com.rennenia.diettimer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateFormat;

import com.rennenia.diettimer.database.model.Day;
import com.rennenia.diettimer.tabbedmenu.scheduler.extended.Alarm;
import com.rennenia.diettimer.tabbedmenu.scheduler.extended.Meal;
import com.rennenia.diettimer.tabbedmenu.scheduler.extended.MealName;

import java.util.ArrayList;

/**
 * Reads and writes the schedule database laid out in DatabaseMapping: meal names, day names,
 * the per-day schedule, the meal schedule and the alarms that were set. Each call closes the
 * connection it opened, since callers keep their helpers without closing them.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Kept so the methods can read the first-launch preference and the device's 12/24-hour
	 * setting.
	 */
	private final Context context;

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs the first time a connection is opened on a device that has no database file yet.
		db.execSQL(DatabaseMapping.DB_CREATE_DAYS_TABLE);
		db.execSQL(DatabaseMapping.DB_CREATE_DAY_NAMES_TABLE);
		db.execSQL(DatabaseMapping.DB_CREATE_MEALS_TABLE);
		db.execSQL(DatabaseMapping.DB_CREATE_MEAL_SCHEDULE_TABLE);
		db.execSQL(DatabaseMapping.DB_CREATE_ALARMS_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A higher version drops all five tables with their rows and rebuilds them empty through
		// onCreate, so no stored schedule, meal or alarm is carried over.
		db.execSQL(DatabaseMapping.DROP_DAYS_TABLE);
		db.execSQL(DatabaseMapping.DROP_DAY_NAMES_TABLE);
		db.execSQL(DatabaseMapping.DROP_MEALS_TABLE);
		db.execSQL(DatabaseMapping.DROP_MEAL_SCHEDULE_TABLE);
		db.execSQL(DatabaseMapping.DROP_ALARMS_TABLE);
		onCreate(db);
	}

	/**
	 * Opens the database, which creates it on first use. The argument is not used.
	 */
	public void createDatabase(SQLiteDatabase database) {
		getWritableDatabase();
		// Closing at once leaves the file created, with onCreate already run, and no connection
		// held open.
		close();
	}

	/**
	 * Empties the meals, day names and days tables, and restarts their ids at 1, only before the
	 * first launch seeds them; later launches keep their rows.
	 */
	public void clearMealsAndDaysTables() {
		// An unset flag reads as true, so a fresh install is cleared. This method only reads the
		// flag, so while it stays true or unset, every call empties the three tables again.
		if (!context.getSharedPreferences(DatabaseMapping.PREFS_FILENAME, Context.MODE_PRIVATE)
				.getBoolean("first_launch", true)) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		db.delete(DatabaseMapping.DB_TABLE_MEALS, null, null);
		db.delete(DatabaseMapping.DB_TABLE_DAY_NAMES, null, null);
		db.delete(DatabaseMapping.DB_TABLE, null, null);
		// sqlite_sequence is where SQLite keeps AUTOINCREMENT counters. Deleting these tables'
		// rows from it is what restarts the ids; without it, an emptied table would still go on
		// from its highest id, so 8 would follow seven earlier rows.
		db.delete("sqlite_sequence", "name IN (?, ?, ?)", new String[] {
				DatabaseMapping.DB_TABLE_MEALS, DatabaseMapping.DB_TABLE_DAY_NAMES,
				DatabaseMapping.DB_TABLE });
		close();
	}

	public void insertNewMeal(String name) {
		ContentValues values = new ContentValues();
		values.put(DatabaseMapping.KEY_MEALS_NAME, name);
		// insert returns -1 on failure, and that result is ignored here.
		getWritableDatabase().insert(DatabaseMapping.DB_TABLE_MEALS, null, values);
		close();
	}

	public void insertNewDayName(String name) {
		ContentValues values = new ContentValues();
		values.put(DatabaseMapping.KEY_DAY_NAMES_NAME, name);
		getWritableDatabase().insert(DatabaseMapping.DB_TABLE_DAY_NAMES, null, values);
		close();
	}

	public void updateMeal(int id, String name) {
		ContentValues values = new ContentValues();
		values.put(DatabaseMapping.KEY_MEALS_NAME, name);
		// An id that matches no row changes nothing, and the count that update returns is not
		// checked.
		getWritableDatabase().update(DatabaseMapping.DB_TABLE_MEALS, values,
				DatabaseMapping.KEY_ID_MEALS + " = ?", new String[] { String.valueOf(id) });
		close();
	}

	public ArrayList<MealName> getMeals() {
		ArrayList<MealName> meals = new ArrayList<MealName>();
		// Rows come back ordered by id, and an empty table gives an empty list, not null.
		Cursor cursor = getReadableDatabase().query(DatabaseMapping.DB_TABLE_MEALS, null, null,
				null, null, null, DatabaseMapping.KEY_ID_MEALS);
		while (cursor.moveToNext()) {
			meals.add(new MealName(cursor.getInt(DatabaseMapping.ID_COLUMN_MEALS),
					cursor.getString(DatabaseMapping.MEALS_NAME_COLUMN)));
		}
		cursor.close();
		close();
		return meals;
	}

	public ArrayList<String> getDayNames() {
		ArrayList<String> names = new ArrayList<String>();
		Cursor cursor = getReadableDatabase().query(DatabaseMapping.DB_TABLE_DAY_NAMES, null,
				null, null, null, null, DatabaseMapping.KEY_ID_DAY_NAMES);
		while (cursor.moveToNext()) {
			names.add(cursor.getString(DatabaseMapping.DAY_NAMES_NAME_COLUMN));
		}
		cursor.close();
		close();
		return names;
	}

	/**
	 * Writes the row whose _id is the day's id, replacing the one written before.
	 */
	public void insertDaySchedule(Day day) {
		ContentValues values = new ContentValues();
		values.put(DatabaseMapping.KEY_ID, day.getId());
		values.put(DatabaseMapping.KEY_DAY_ID, day.getDayId());
		values.put(DatabaseMapping.KEY_IS_ACTIVE, day.isActive() ? 1 : 0);
		values.put(DatabaseMapping.KEY_IS_BASIC, day.isBasic() ? 1 : 0);
		values.put(DatabaseMapping.KEY_IS_FREQ, day.isFreq() ? 1 : 0);
		values.put(DatabaseMapping.KEY_IS_EVERYDAY, day.isEveryday() ? 1 : 0);
		values.put(DatabaseMapping.KEY_HOUR, day.getHour());
		values.put(DatabaseMapping.KEY_MINUTE, day.getMinute());
		values.put(DatabaseMapping.KEY_EVERY, day.getEvery());
		values.put(DatabaseMapping.KEY_TIMES, day.getTimes());
		values.put(DatabaseMapping.KEY_FROM, day.getFrom());
		values.put(DatabaseMapping.KEY_TO, day.getTo());
		// REPLACE on a matching _id deletes the old row and inserts this one, so every column is
		// rewritten, not only the changed ones.
		getWritableDatabase().insertWithOnConflict(DatabaseMapping.DB_TABLE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
		close();
	}

	public ArrayList<Day> getDays() {
		ArrayList<Day> days = new ArrayList<Day>();
		Cursor cursor = getReadableDatabase().query(DatabaseMapping.DB_TABLE, null, null, null,
				null, null, DatabaseMapping.KEY_ID);
		while (cursor.moveToNext()) {
			days.add(new Day(cursor.getInt(DatabaseMapping.ID_COLUMN),
					cursor.getInt(DatabaseMapping.DAY_ID_COLUMN),
					cursor.getInt(DatabaseMapping.IS_ACTIVE_COLUMN) == 1,
					cursor.getInt(DatabaseMapping.IS_BASIC_COLUMN) == 1,
					cursor.getInt(DatabaseMapping.IS_FREQ_COLUMN) == 1,
					cursor.getInt(DatabaseMapping.IS_EVERYDAY_COLUMN) == 1,
					cursor.getInt(DatabaseMapping.HOUR_COLUMN),
					cursor.getInt(DatabaseMapping.MINUTE_COLUMN),
					cursor.getInt(DatabaseMapping.EVERY_COLUMN),
					cursor.getInt(DatabaseMapping.TIMES_COLUMN),
					cursor.getInt(DatabaseMapping.FROM_COLUMN),
					cursor.getInt(DatabaseMapping.TO_COLUMN)));
		}
		cursor.close();
		close();
		return days;
	}

	public void insertNewAlarm(int code, int dayId) {
		ContentValues values = new ContentValues();
		values.put(DatabaseMapping.KEY_ALARMS_CODE, code);
		values.put(DatabaseMapping.KEY_ALARMS_DAY_ID, dayId);
		// This is a plain insert with no check for an existing pair, so saving the same code and
		// day twice makes two rows, and deleteExistingAlarm then removes both.
		getWritableDatabase().insert(DatabaseMapping.DB_TABLE_ALARMS, null, values);
		close();
	}

	public ArrayList<Alarm> getAlarms() {
		ArrayList<Alarm> alarms = new ArrayList<Alarm>();
		Cursor cursor = getReadableDatabase().query(DatabaseMapping.DB_TABLE_ALARMS, null, null,
				null, null, null, DatabaseMapping.KEY_ID_ALARMS);
		while (cursor.moveToNext()) {
			Alarm alarm = new Alarm();
			alarm.setCode(cursor.getInt(DatabaseMapping.ALARMS_CODE_COLUMN));
			alarm.setDayId(cursor.getInt(DatabaseMapping.ALARMS_DAY_ID_COLUMN));
			alarms.add(alarm);
		}
		cursor.close();
		close();
		return alarms;
	}

	public void deleteExistingAlarm(int code, int dayId) {
		// Deletes every row whose code and day id both match; when no row matches, nothing happens
		// and no error is raised.
		getWritableDatabase().delete(DatabaseMapping.DB_TABLE_ALARMS,
				DatabaseMapping.KEY_ALARMS_CODE + " = ? AND " + DatabaseMapping.KEY_ALARMS_DAY_ID
						+ " = ?", new String[] { String.valueOf(code), String.valueOf(dayId) });
		close();
	}

	/**
	 * Writes the row of the meal's (meal id, day id) pair, replacing the one written before. The
	 * hour is stored in 24-hour form, so a PM hour kept in 12-hour form gets its 12 back.
	 */
	public void insertMealSchedule(Meal meal) {
		String[] pair = { String.valueOf(meal.getMealId()), String.valueOf(meal.getDayId()) };
		ContentValues values = new ContentValues();
		values.put(DatabaseMapping.KEY_MEAL_SCHEDULE_MEAL_ID, meal.getMealId());
		values.put(DatabaseMapping.KEY_MEAL_SCHEDULE_DAY_ID, meal.getDayId());
		// For example, 7 with isPM gives 19 and 7 without it stays 7; an unset hour of -1 stays -1
		// as long as isPM is false.
		values.put(DatabaseMapping.KEY_MEAL_SCHEDULE_HOUR, meal.getHours() + (meal.isPM() ? 12 : 0));
		values.put(DatabaseMapping.KEY_MEAL_SCHEDULE_MINUTE, meal.getMinutes());
		values.put(DatabaseMapping.KEY_MEAL_SCHEDULE_IS_SET, meal.isSet() ? 1 : 0);
		SQLiteDatabase db = getWritableDatabase();
		// The row is updated first and inserted only when no row matched, so the (meal id, day id)
		// pair acts as a key whatever constraints the table has.
		if (db.update(DatabaseMapping.DB_TABLE_MEAL_SCHEDULE, values,
				DatabaseMapping.KEY_MEAL_SCHEDULE_MEAL_ID + " = ? AND "
						+ DatabaseMapping.KEY_MEAL_SCHEDULE_DAY_ID + " = ?", pair) == 0) {
			db.insert(DatabaseMapping.DB_TABLE_MEAL_SCHEDULE, null, values);
		}
		close();
	}

	/**
	 * Every meal schedule row, with the name of its meal after the table's own columns. On a
	 * 12-hour clock an hour after 12 is split as DayFragment's time picker does: 19 is 7 with PM.
	 */
	public ArrayList<Meal> getMealSchedule() {
		ArrayList<Meal> meals = new ArrayList<Meal>();
		// The LEFT JOIN keeps a schedule row whose meal id has no row in meals, and that row's
		// name comes back null. Because s.* comes first, the meal name is the column right after
		// the schedule table's own columns.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT s.*, m."
				+ DatabaseMapping.KEY_MEALS_NAME + " FROM "
				+ DatabaseMapping.DB_TABLE_MEAL_SCHEDULE + " s LEFT JOIN "
				+ DatabaseMapping.DB_TABLE_MEALS + " m ON m." + DatabaseMapping.KEY_ID_MEALS
				+ " = s." + DatabaseMapping.KEY_MEAL_SCHEDULE_MEAL_ID + " ORDER BY s."
				+ DatabaseMapping.KEY_ID_MEAL_SCHEDULE, null);
		// The setting is read once per call, so a change to the device clock shows up on the next
		// call.
		boolean twelveHour = !DateFormat.is24HourFormat(context);
		while (cursor.moveToNext()) {
			int hour = cursor.getInt(DatabaseMapping.MEAL_SCHEDULE_HOUR_COLUMN);
			// The name is read at IS_SET_COLUMN + 1, which holds only while is_set is the schedule
			// table's last column. On a 12-hour clock 23 becomes 11 with PM set, while 12, 0 and
			// an unset -1 pass through unchanged with PM false; insertMealSchedule adds the 12
			// back.
			Meal meal = new Meal(cursor.getInt(DatabaseMapping.MEAL_SCHEDULE_MEAL_ID_COLUMN),
					cursor.getInt(DatabaseMapping.MEAL_SCHEDULE_DAY_ID_COLUMN),
					cursor.getInt(DatabaseMapping.ID_COLUMN_MEAL_SCHEDULE),
					twelveHour && hour > 12 ? hour - 12 : hour,
					cursor.getInt(DatabaseMapping.MEAL_SCHEDULE_MINUTE_COLUMN),
					cursor.getInt(DatabaseMapping.MEAL_SCHEDULE_IS_SET_COLUMN) == 1,
					cursor.getString(DatabaseMapping.MEAL_SCHEDULE_IS_SET_COLUMN + 1));
			meal.setPM(twelveHour && hour > 12);
			meals.add(meal);
		}
		cursor.close();
		close();
		return meals;
	}

}
