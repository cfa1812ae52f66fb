package com.rennenia.diettimer.tabbedmenu.scheduler.extended;

/**
 * One row of the meals table: the meal's id and its name.
 */
public class MealName {

	private int id;
	private String name;

	public MealName(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
