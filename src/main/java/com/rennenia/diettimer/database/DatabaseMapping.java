/*
 * Holds the SQLite schema as constants: table names, column names with their SQL type clauses,
 * zero-based cursor column indexes, and ready-made CREATE and DROP statements built from them.
 * Five tables are described: days, day names, meals, meal schedule and alarms. Each CREATE string
 * is joined from its KEY_ and _OPTIONS pairs when the class loads, so changing a column's name or
 * type means editing only that pair. The index constants assume a query returns every column in
 * declaration order, so they must be kept in step with the CREATE strings.
 */
package com.rennenia.diettimer.database;

public class DatabaseMapping {
	
	public static final String PREFS_FILENAME = "PREFS";
	
	//Days table
	public static final String DB_PATH ="/data/data/com.rennenia.diettimer/databases/";
	public static final String DB_NAME = "schedule_database.db";
	/**
	 * Schema version number; if it is handed to Android's SQLiteOpenHelper, raising it makes the
	 * helper run its upgrade path, where the DROP statements below let tables be rebuilt.
	 */
	public static final int DB_VERSION = 1;
	public static final String DB_TABLE = "days";
	
	/**
	 * Cursor positions for the days table, valid only when all columns are fetched in the order of
	 * DB_CREATE_DAYS_TABLE: _id is 0 (ID_COLUMN), and day_id through to_when follow as 1 to 11.
	 */
	public static final int DAY_ID_COLUMN = 1;
	public static final int IS_ACTIVE_COLUMN = 2;
	public static final int IS_BASIC_COLUMN = 3;
	public static final int IS_FREQ_COLUMN = 4;
	public static final int IS_EVERYDAY_COLUMN = 5;
	public static final int HOUR_COLUMN = 6;
	public static final int MINUTE_COLUMN = 7;
	public static final int EVERY_COLUMN = 8;
	public static final int TIMES_COLUMN = 9;
	public static final int FROM_COLUMN = 10;
	public static final int TO_COLUMN = 11;
	
	public static final int ID_COLUMN = 0;
	
	public static final String KEY_ID = "_id";
	/**
	 * AUTOINCREMENT makes SQLite issue ids that are never reused, even after the row holding the
	 * highest id is deleted.
	 */
	public static final String ID_OPTIONS = "INTEGER PRIMARY KEY AUTOINCREMENT";
	public static final String KEY_DAY_ID = "day_id";
	public static final String DAY_ID_OPTIONS = "INTEGER NOT NULL";
	public static final String KEY_IS_ACTIVE = "is_active";
	/**
	 * Flag columns are plain INTEGERs defaulting to 0, so a row inserted without them reads back
	 * as false, and its time and count columns read back as zero.
	 */
	public static final String IS_ACTIVE_OPTIONS = "INTEGER DEFAULT 0";
	public static final String KEY_IS_BASIC = "is_basic";
	public static final String IS_BASIC_OPTIONS = "INTEGER DEFAULT 0";
	public static final String KEY_IS_FREQ = "is_freq";
	public static final String IS_FREQ_OPTIONS = "INTEGER DEFAULT 0";
	public static final String KEY_IS_EVERYDAY = "is_everyday";
	public static final String IS_EVERYDAY_OPTIONS = "INTEGER DEFAULT 0";
	public static final String KEY_HOUR = "hour";
	public static final String HOUR_OPTIONS = "INTEGER DEFAULT 0";
	public static final String KEY_MINUTE = "minute";
	public static final String MINUTE_OPTIONS = "INTEGER DEFAULT 0";
	public static final String KEY_EVERY = "every";
	public static final String EVERY_OPTIONS = "INTEGER DEFAULT 0";
	public static final String KEY_TIMES = "times";
	public static final String TIMES_OPTIONS = "INTEGER DEFAULT 0";
	/**
	 * The columns are named from_when and to_when because FROM and TO are SQL keywords, and a bare
	 * column named from would need quoting in every statement.
	 */
	public static final String KEY_FROM = "from_when";
	public static final String FROM_OPTIONS = "INTEGER DEFAULT 0";
	public static final String KEY_TO = "to_when";
	public static final String TO_OPTIONS = "INTEGER DEFAULT 0";
	
	/**
	 * Expands to CREATE TABLE days( _id INTEGER PRIMARY KEY AUTOINCREMENT, day_id INTEGER NOT
	 * NULL, is_active INTEGER DEFAULT 0, ..., to_when INTEGER DEFAULT 0); with the columns in
	 * exactly the order the index constants assume.
	 */
	public static final String DB_CREATE_DAYS_TABLE = "CREATE TABLE " + DB_TABLE + "( "
			+ KEY_ID + " " + ID_OPTIONS + ", "
			+ KEY_DAY_ID + " " + DAY_ID_OPTIONS + ", "
			+ KEY_IS_ACTIVE + " " + IS_ACTIVE_OPTIONS + ", "
			+ KEY_IS_BASIC + " " + IS_BASIC_OPTIONS + ", "
			+ KEY_IS_FREQ + " " + IS_FREQ_OPTIONS + ", "
			+ KEY_IS_EVERYDAY + " " + IS_EVERYDAY_OPTIONS + ", "
			+ KEY_HOUR + " " + HOUR_OPTIONS + ", "
			+ KEY_MINUTE + " " + MINUTE_OPTIONS + ", "
			+ KEY_EVERY + " " + EVERY_OPTIONS + ", "
			+ KEY_TIMES + " " + TIMES_OPTIONS + ", "
			+ KEY_FROM + " " + FROM_OPTIONS + ", "
			+ KEY_TO + " " + TO_OPTIONS
			+ ");";
	
	/**
	 * IF EXISTS keeps the drop from failing when the table was never created, so it can safely run
	 * before a fresh CREATE.
	 */
	public static final String DROP_DAYS_TABLE = "DROP TABLE IF EXISTS " + DB_TABLE;
	
	//Day names table
	public static final String DB_TABLE_DAY_NAMES = "day_names";
	public static final int DAY_NAMES_NAME_COLUMN = 1;
	public static final int ID_COLUMN_DAY_NAMES = 0;
	public static final String KEY_ID_DAY_NAMES = "_id";
	public static final String ID_OPTIONS_DAY_NAMES = "INTEGER PRIMARY KEY AUTOINCREMENT";
	public static final String KEY_DAY_NAMES_NAME = "name";
	public static final String DAY_NAMES_NAME_OPTIONS = "TEXT NOT NULL";
	/**
	 * Produces CREATE TABLE day_names( _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL);
	 * the name column rejects null, so every insert must supply it.
	 */
	public static final String DB_CREATE_DAY_NAMES_TABLE = "CREATE TABLE " +
			DB_TABLE_DAY_NAMES + "( " + KEY_ID_DAY_NAMES + " " + ID_OPTIONS_DAY_NAMES +
			", " + KEY_DAY_NAMES_NAME + " " + DAY_NAMES_NAME_OPTIONS + ");";
	public static final String DROP_DAY_NAMES_TABLE = "DROP TABLE IF EXISTS " + DB_TABLE_DAY_NAMES;
	
	//Meals table
	public static final String DB_TABLE_MEALS = "meals";
	public static final int MEALS_NAME_COLUMN = 1;
	public static final int ID_COLUMN_MEALS = 0;
	public static final String KEY_ID_MEALS = "_id";
	public static final String ID_OPTIONS_MEALS = "INTEGER PRIMARY KEY AUTOINCREMENT";
	public static final String KEY_MEALS_NAME = "name";
	public static final String MEALS_NAME_OPTIONS = "TEXT NOT NULL";
	/**
	 * Same two-column shape as day_names, so cursor index 0 is _id and index 1 is name in both
	 * tables.
	 */
	public static final String DB_CREATE_MEALS_TABLE = "CREATE TABLE " +
			DB_TABLE_MEALS + "( " + KEY_ID_MEALS + " " + ID_OPTIONS_MEALS +
			", " + KEY_MEALS_NAME + " " + MEALS_NAME_OPTIONS + ");";
	public static final String DROP_MEALS_TABLE = "DROP TABLE IF EXISTS " + DB_TABLE_MEALS;
	
	//Meal schedule table
	public static final String DB_TABLE_MEAL_SCHEDULE = "meal_schedule";
	
	/**
	 * Cursor positions 1 to 5 follow the column order of DB_CREATE_MEAL_SCHEDULE_TABLE, with _id
	 * at 0.
	 */
	public static final int MEAL_SCHEDULE_MEAL_ID_COLUMN = 1;
	public static final int MEAL_SCHEDULE_DAY_ID_COLUMN = 2;
	public static final int MEAL_SCHEDULE_HOUR_COLUMN = 3;
	public static final int MEAL_SCHEDULE_MINUTE_COLUMN = 4;
	public static final int MEAL_SCHEDULE_IS_SET_COLUMN = 5;
	
	public static final int ID_COLUMN_MEAL_SCHEDULE = 0;
	
	public static final String KEY_ID_MEAL_SCHEDULE = "_id";
	public static final String ID_OPTIONS_MEAL_SCHEDULE = "INTEGER PRIMARY KEY AUTOINCREMENT";
	public static final String KEY_MEAL_SCHEDULE_MEAL_ID = "meal_id";
	/**
	 * Unlike the days table, every meal schedule column is NOT NULL with no default, so an insert
	 * that omits meal_id, day_id, hour, minute or is_set fails with a constraint error.
	 */
	public static final String MEAL_SCHEDULE_MEAL_ID_OPTIONS = "INTEGER NOT NULL";
	public static final String KEY_MEAL_SCHEDULE_DAY_ID = "day_id";
	public static final String MEAL_SCHEDULE_DAY_ID_OPTIONS = "INTEGER NOT NULL";
	public static final String KEY_MEAL_SCHEDULE_HOUR = "hour";
	public static final String MEAL_SCHEDULE_HOUR_OPTIONS = "INTEGER NOT NULL";
	public static final String KEY_MEAL_SCHEDULE_MINUTE = "minute";
	public static final String MEAL_SCHEDULE_MINUTE_OPTIONS = "INTEGER NOT NULL";
	public static final String KEY_MEAL_SCHEDULE_IS_SET = "is_set";
	public static final String MEAL_SCHEDULE_IS_SET_OPTIONS = "INTEGER NOT NULL";
	
	public static final String DB_CREATE_MEAL_SCHEDULE_TABLE = "CREATE TABLE " +
			DB_TABLE_MEAL_SCHEDULE + "( " + KEY_ID_MEAL_SCHEDULE + " " + ID_OPTIONS_MEAL_SCHEDULE + ", "
			+ KEY_MEAL_SCHEDULE_MEAL_ID + " " + MEAL_SCHEDULE_MEAL_ID_OPTIONS + ", "
			+ KEY_MEAL_SCHEDULE_DAY_ID + " " + MEAL_SCHEDULE_DAY_ID_OPTIONS + ", "
			+ KEY_MEAL_SCHEDULE_HOUR + " " + MEAL_SCHEDULE_HOUR_OPTIONS + ", "
			+ KEY_MEAL_SCHEDULE_MINUTE + " " + MEAL_SCHEDULE_MINUTE_OPTIONS + ", "
			+ KEY_MEAL_SCHEDULE_IS_SET + " " + MEAL_SCHEDULE_IS_SET_OPTIONS
			+ ");";
	
	public static final String DROP_MEAL_SCHEDULE_TABLE = "DROP TABLE IF EXISTS " + DB_TABLE_MEAL_SCHEDULE;
	
	//Alarms table
	public static final String DB_TABLE_ALARMS = "alarms";
	
	public static final int ALARMS_CODE_COLUMN = 1;
	public static final int ALARMS_DAY_ID_COLUMN = 2;
	
	public static final int ID_COLUMN_ALARMS = 0;
	
	public static final String KEY_ID_ALARMS = "_id";
	public static final String ID_OPTIONS_ALARMS = "INTEGER PRIMARY KEY AUTOINCREMENT";
	public static final String KEY_ALARMS_CODE = "code";
	/**
	 * The alarms columns carry no NOT NULL or default, so a row may hold a null code or day_id.
	 */
	public static final String ALARMS_CODE_OPTIONS = "INTEGER";
	public static final String KEY_ALARMS_DAY_ID = "day_id";
	public static final String ALARMS_DAY_ID_OPTIONS = "INTEGER";
	
	public static final String DB_CREATE_ALARMS_TABLE = "CREATE TABLE " +
			DB_TABLE_ALARMS + "( " + KEY_ID_ALARMS + " " + ID_OPTIONS_ALARMS + ", "
			+ KEY_ALARMS_CODE + " " + ALARMS_CODE_OPTIONS + ", "
			+ KEY_ALARMS_DAY_ID + " " + ALARMS_DAY_ID_OPTIONS
			+ ");";
	
	public static final String DROP_ALARMS_TABLE = "DROP TABLE IF EXISTS " + DB_TABLE_ALARMS;

}
