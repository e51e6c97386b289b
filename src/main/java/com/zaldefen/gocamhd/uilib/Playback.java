/*
 * Holds the state of one channel's playback from a storage: the requested date and time, the play,
 * reverse and finished flags, and a speed value. setPlayed always resets the direction to forward,
 * with speed 1 when playing and 0 when stopped. Forward and reverse switch to speed 4.
 */
package com.zaldefen.gocamhd.uilib;

public class Playback {
				
	private int channelId = -1;             
    
    private int year = 0;
    private short month = 0;
	private short day = 0;
    private short hour = 0;
	private short minute = 0;
	private short second = 0;
	
	private boolean isPlayed = false;
	private boolean isReverse = false;
	private boolean isFinish = false;

	private int speed = 0;	
	private String storage;
	private boolean setFileOk = false;
	
	public Playback(String recStorage, int ch) {
		storage = recStorage;
		channelId = ch; 
	}
	
	public void setDate(int y, short m, short d) {
		year = y; 
		month = m; 
		day = d;
	}
	
	public void setTime(short h, short mm, short ss) {
		hour = h; 
		minute = mm; 
		second = ss;
	}
	
	public void setPlayed(boolean played) {
		isPlayed = played;
		
		if(played){
			isReverse = false;
			speed = 1;
		}else{
			isReverse = false;
			speed = 0;
		}
	}
	
	/**
	 * Leaving reverse always gives forward at speed 4, even if not playing; otherwise only a
	 * playing session changes speed.
	 */
	public void setForward() {
		if(isReverse){
			isReverse = false;
			speed = 4;
		}else{
			if (isPlayed) {
				speed = 4;
			} 
		}
	}
	
	/**
	 * Reverse is entered only while playing and not already reversed; other calls change nothing.
	 */
	public void setReverse() {
		if (!isReverse) {
			if (isPlayed) {
				isReverse = true;
				speed = 4;
			} 
		}
	}

	public void setFinished(){
		
		// Finishing stops play but leaves speed and direction as they were until the next
		// setPlayed call.
		isFinish = true;
		isPlayed = false;
	}

	public void clearFinished(){
		
		isFinish = false;
	}	

	public String getStorage(){
		return storage;
	}
	
	public int getChannel(){
		return channelId;
	}

	/* flag telling whether the playback parameters were set successfully */
	public void clearSetFile() {
		setFileOk = false;
	}
	
	public void setFileOK() {
		setFileOk = true;
	}

	public boolean isSetFileOK() {
		return setFileOk;
	}

	public int getYear() {
		return year;
	}
	
	public short getMonth() {
		return month;
	}

	public short getDay() {
		return day;
	}
	
	public short getHour() {
		return hour;
	}

	public short getMinute() {
		return minute;
	}

	public short getSecond() {
		return second;
	}

	public boolean getIsPlayed() {
		return isPlayed;
	}
	
	public boolean getIsReverse() {
		return isReverse;
	}
	
	public boolean getIsFinished(){
		return isFinish;
	}
	
	
	public int getSpeed() {
		return speed;
	}

	private void changeSpeed() {
		int speed = this.speed;
	}
}
