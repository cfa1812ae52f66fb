package com.rennenia.diettimer.tabbedmenu.scheduler.extended;

/**
 * One meal slot of a day: a row of the meal_schedule table plus the meal's name. Hours and
 * minutes of -1 mean no time is set; isPM marks an hour kept in 12-hour form.
 */
public class Meal {

	private int mealId;
	private int dayId;
	private int id;
	private int hours;
	private int minutes;
	private boolean isSet;
	private boolean isPM;
	private String name;

	public Meal(int mealId, int dayId, int id, int hours, int minutes, boolean isSet, String name) {
		this.mealId = mealId;
		this.dayId = dayId;
		this.id = id;
		this.hours = hours;
		this.minutes = minutes;
		this.isSet = isSet;
		this.name = name;
	}

	@Override
	public String toString() {
		return "meal ID: " + mealId + " day ID: " + dayId + " time: " + hours + ":" + minutes
				+ " set: " + isSet + " name: " + name;
	}

	public int getMealId() {
		return mealId;
	}

	public void setMealId(int mealId) {
		this.mealId = mealId;
	}

	public int getDayId() {
		return dayId;
	}

	public void setDayId(int dayId) {
		this.dayId = dayId;
	}

	public int getHours() {
		return hours;
	}

	public void setHours(int hours) {
		this.hours = hours;
	}

	public int getMinutes() {
		return minutes;
	}

	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}

	public boolean isSet() {
		return isSet;
	}

	public void setSet(boolean isSet) {
		this.isSet = isSet;
	}

	public boolean isPM() {
		return isPM;
	}

	public void setPM(boolean isPM) {
		this.isPM = isPM;
	}

	public String getName() {
		return name;
	}

}
