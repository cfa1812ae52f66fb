/*
 * Plain value holder pairing an alarm code with a day ID; toString prints both.
 */
package com.rennenia.diettimer.tabbedmenu.scheduler.extended;

public class Alarm {
	
	private int code;
	private int dayId;
	
	@Override
	public String toString() {
		return "alarm code: "+code+" alarm day ID: "+dayId;
	}
	
	
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public int getDayId() {
		return dayId;
	}
	public void setDayId(int dayId) {
		this.dayId = dayId;
	}
	
}
