package com.rennenia.diettimer.tabbedmenu.sounds;

/**
 * One row of the Sounds list: a ringtone's title, its RingtoneManager position and whether it is
 * the chosen one.
 */
public class RingtoneData {

	private String name;
	private int position;
	private boolean isSet;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isSet() {
		return isSet;
	}

	public void setSet(boolean isSet) {
		this.isSet = isSet;
	}

}
