/*
 * Shows a date picker and a time picker seeded from a caller-given calendar and, on API 11 and
 * later, bounded by caller-given minimum and maximum dates. Pressing the update button packs the
 * picked values into a Bundle, sends it to the caller's Handler as a SetDeviceDateTime message,
 * and writes a formatted copy into the menu fragment's date-time row. setCurrentDate, and on API
 * 11 and later setMaxDate and setMinDate, must precede onCreateView. setHandler and
 * setMenuFragment must precede a button press.
 */
package com.fensavia.remotesettinguilib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

import tw.com.fensavia.streaminglib.MessageType;
import tw.com.fensavia.streaminglib.StreamingRx;

public class RemoteSettingDateTimeFragment extends RemoteSettingFragmentBase {
	
	private FragmentActivity _activity = null;
	private FragmentLevel _fragmentLevel;
	private StreamingRx _streamingRx;
	private View baseView;
	private Handler handler;
	private boolean isTwoPages = false;
	/**
	 * Receives the new text through updateDateTimeSubInfo on each update press, so it must be
	 * non-null by then.
	 */
	private RemoteSettingMenuFragment menuFragment = null;
	Button dateTimeUpdate;
	DatePicker dateInfo;
	TimePicker timeInfo;
	/**
	 * Read only in onCreateView: current seeds both pickers, and max and min bound the date picker
	 * on API 11 and later.
	 */
	Calendar currentCalendar;
	Calendar maxCalendar;
	Calendar minCalendar;
	
	public void setFragmentLevel(FragmentLevel level) {
		_fragmentLevel = level;
	}
	public void setStreamingRx(StreamingRx _rx) {
		_streamingRx = _rx;
	}
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	public void setTwoPages(boolean twoPages) {
		isTwoPages = twoPages;
	}
	public void setMenuFragment(RemoteSettingMenuFragment menu) {
		menuFragment = menu;
	}
	public void setCurrentDate(Calendar c) {
		currentCalendar = c;
	}
	public void setMaxDate(Calendar c) {
		maxCalendar = c;
	}
	public void setMinDate(Calendar c) {
		minCalendar = c;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires a FragmentActivity host; any other Activity throws ClassCastException
		// here.
		_activity = (FragmentActivity) activity;
	}
		
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		baseView = inflater.inflate(R.layout.remote_setting_date_time, container, false);
		dateTimeUpdate = (Button)baseView.findViewById(R.id.Date_Time_Update);
		dateInfo = (DatePicker)baseView.findViewById(R.id.Date_Time_datePicker);
		timeInfo = (TimePicker)baseView.findViewById(R.id.Date_Time_timePicker);
		// setCalendarViewShown only exists from API 11, like the bounds below.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			dateInfo.setCalendarViewShown(false);
		// Follows the device's 12- or 24-hour setting; the picker still reports hours from 0 to
		// 23.
		timeInfo.setIs24HourView(DateFormat.is24HourFormat(_activity));
		// Calendar and DatePicker both number months from 0, so MONTH passes through unchanged.
		dateInfo.updateDate(currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DAY_OF_MONTH));
		timeInfo.setCurrentHour(currentCalendar.get(Calendar.HOUR_OF_DAY));
		timeInfo.setCurrentMinute(currentCalendar.get(Calendar.MINUTE));
		dateTimeUpdate.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Bundle dateTimeBundle = new Bundle();
				// Year goes as a short and the rest as bytes; each range (month 1 to 12, day 1 to
				// 31, hour 0 to 23, minute 0 to 59) fits a signed byte.
				dateTimeBundle.putShort("year", (short)dateInfo.getYear());
				dateTimeBundle.putByte("month", (byte)(dateInfo.getMonth()+1));//start from zero
				dateTimeBundle.putByte("day", (byte)dateInfo.getDayOfMonth());
				dateTimeBundle.putByte("hour", (byte)timeInfo.getCurrentHour().intValue());
				dateTimeBundle.putByte("minute", (byte)timeInfo.getCurrentMinute().intValue());
				// The message code is the enum's ordinal, so the receiving handler must match on
				// MessageType.SetDeviceDateTime.ordinal().
				Message msg = handler.obtainMessage(MessageType.SetDeviceDateTime.ordinal());
				msg.setData(dateTimeBundle);
				msg.sendToTarget();
				// The row shows the locale date plus " HH:mm", the form the menu reads it back in.
				String newDateTime = DateFormat.getDateFormat(_activity).format(new GregorianCalendar(dateInfo.getYear(), dateInfo.getMonth(), dateInfo.getDayOfMonth()).getTime())
						+ String.format(" %02d:%02d", timeInfo.getCurrentHour(), timeInfo.getCurrentMinute());
				menuFragment.updateDateTimeSubInfo(newDateTime);
			}
		});
		
		// Runs after the pickers are seeded; on these versions both bound calendars must be
		// non-null.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			dateInfo.setMaxDate(maxCalendar.getTimeInMillis());
			dateInfo.setMinDate(minCalendar.getTimeInMillis());
		}	
		// In two-page mode this is skipped, so _fragmentLevel may stay unset.
		if(!isTwoPages) _fragmentLevel.enterFragment();
		
		return baseView;
	}
}
