/*
 * Plain in-memory form of one row of the days table: each field mirrors a column, and the 0/1 flag
 * columns are held as booleans. It has no logic beyond field access, so any conversion to or from
 * cursors has to happen outside this class.
 */
package com.rennenia.diettimer.database.model;

public class Day {

	private int id;
	private int dayId;
	private boolean isActive;
	private boolean isBasic;
	private boolean isFreq;
	private boolean isEveryday;
	private int hour;
	private int minute;
	private int every;
	private int times;
	private int from;
	private int to;
	
	/**
	 * Leaves every int at 0 and every flag false, the same values the days table's column defaults
	 * give.
	 */
	public Day() {
	}
	
	/**
	 * Joins all twelve fields with " , " in table column order, for example 3 , 1 , true , false ,
	 * ... , which suits log output.
	 */
	public String toString() {
		return id + " , " + dayId + " , " + isActive + " , " + isBasic + " , " + isFreq + " , " 
					+ isEveryday + " , " + hour + " , " + minute + " , " + every + " , " + times + " , "
					+ from + " , " + to;
	}

	/**
	 * Arguments follow the table's column order with _id first, so values read from a cursor by
	 * index can be passed straight through.
	 */
	public Day(int id, int dayId, boolean isActive, boolean isBasic,
			boolean isFreq, boolean isEveryday, int hour, int minute, int every, int times, int from, int to) {
		this.id = id;
		this.dayId = dayId;
		this.isActive = isActive;
		this.isBasic = isBasic;
		this.isFreq = isFreq;
		this.isEveryday = isEveryday;
		this.hour = hour;
		this.minute = minute;
		this.every = every;
		this.times = times;
		this.from = from;
		this.to = to;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDayId() {
		return dayId;
	}

	public void setDayId(int dayId) {
		this.dayId = dayId;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	public boolean isBasic() {
		return isBasic;
	}

	public void setBasic(boolean isBasic) {
		this.isBasic = isBasic;
	}

	public boolean isFreq() {
		return isFreq;
	}

	public void setFreq(boolean isFreq) {
		this.isFreq = isFreq;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getEvery() {
		return every;
	}

	public void setEvery(int every) {
		this.every = every;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public boolean isEveryday() {
		return isEveryday;
	}

	public void setEveryday(boolean isEveryday) {
		this.isEveryday = isEveryday;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public int getTo() {
		return to;
	}

	public void setTo(int to) {
		this.to = to;
	}
	
}
