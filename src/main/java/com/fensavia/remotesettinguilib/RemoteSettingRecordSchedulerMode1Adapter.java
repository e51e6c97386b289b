/*
 * Fills each row of a list of mode-1 record-schedule entries using the same row layout as the
 * other schedule adapter, but hides the mode column and shows a camera name instead. getView
 * inflates once for each new view, caches the fields in a ViewHolder tag, and then writes camera,
 * day set or fixed date, and start and end times from the item at that position. The holder reads
 * the camera name list, the date format and the device date from the outer adapter when it binds.
 * So setCameraStrList must be called before any row is drawn, and setDateFormat before any
 * fixed-day item is drawn. The device date bundle is optional.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import tw.com.fensavia.streaminglib.RecordSchedulerItemMode1;
import tw.com.fensavia.streaminglib.RemoteSetting;

public class RemoteSettingRecordSchedulerMode1Adapter extends BaseAdapter {
	private ArrayList<RecordSchedulerItemMode1> _recordList;
	private LayoutInflater myInflater;
	private Activity _activity;
	/**
	 * Camera labels indexed by the item's camera number. Null or too short, it makes setCamera
	 * throw.
	 */
	private ArrayList<String> _cameraStrList;
	/**
	 * Formats fixed-day dates. It must be set before a FixedDay item is bound.
	 */
	private SimpleDateFormat _dateFormat;
	/**
	 * Optional device date with keys year (short), month (byte, 1-based) and day (byte). When it
	 * is null, fixed-day items with no year keep the phone's current date.
	 */
	private Bundle deviceDateTime = null;

	public RemoteSettingRecordSchedulerMode1Adapter(Context context, ArrayList<RecordSchedulerItemMode1> recordList, Activity activity) {
		myInflater = LayoutInflater.from(context);
		_recordList = recordList;
		_activity = activity;
	}

	@SuppressWarnings("unused")
	public void setTwoPages(boolean twoPages)
	{   	
	}
	/**
	 * The list passed in is not stored; this method changes nothing.
	 */
	@SuppressWarnings("unused")
	public void setDateStrList(ArrayList<String> cameraStrList) {
	}
	public void setCameraStrList(ArrayList<String> cameraStrList) {
		_cameraStrList = cameraStrList;
	}
	public void setDateFormat(SimpleDateFormat format) {
		_dateFormat = format;
	}
	/**
	 * Read at bind time, so it takes effect only for rows bound after this call.
	 */
	public void setDeviceDateTime(Bundle date_time) {
		this.deviceDateTime = date_time;
	}
	
	@Override
	public int getCount() {
		return _recordList.size();
	}

	@Override
	public Object getItem(int position) {
		return _recordList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Index of the first element equal to the item at position. This equals position unless an
		// earlier element is equal to it.
		return _recordList.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int layoutItem=R.layout.remote_setting_record_scheduler_item;
		if (convertView == null) {
			convertView = myInflater.inflate(layoutItem, null);
			TextView itemMode=(TextView) convertView.findViewById(R.id.RecordSchedulerItemMode);
			View separated=convertView.findViewById(R.id.remote_Setting_detail_separated);
			// Mode column and first separator are hidden only at inflation; a recycled view keeps
			// its GONE state.
			itemMode.setVisibility(View.GONE);
			separated.setVisibility(View.GONE);
			// The hidden mode view is still passed in, so setMode writes text that is not shown.
			holder = new ViewHolder(_activity, 
					(TextView) convertView.findViewById(R.id.RecordSchedulerItemMode),
					(TextView) convertView.findViewById(R.id.RecordSchedulerItemCameras),
					(TextView) convertView.findViewById(R.id.RecordSchedulerItemDateIndex),
					(TextView) convertView.findViewById(R.id.StartHour),
					(TextView) convertView.findViewById(R.id.StartMinute),
					(TextView) convertView.findViewById(R.id.EndHour),
					(TextView) convertView.findViewById(R.id.EndtMinute),
					(TextView) convertView.findViewById(R.id.StartFormat),
					(TextView) convertView.findViewById(R.id.EndFormat));
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setMode(_recordList.get(position).recordEnableModeMode1());

		// Index into _cameraStrList. An index outside the list throws IndexOutOfBoundsException.
		holder.setCamera(_recordList.get(position).recordCamera());
		// Passes the whole item, because fixed-day rows need its year, month and day, not only the
		// day-set value.
		holder.setDateIndex(_recordList.get(position));

		holder.setStartTime(_recordList.get(position).recordStartHour()
			, _recordList.get(position).recordStartMinute());
		holder.setEndTime(_recordList.get(position).recordEndHour()
			, _recordList.get(position).recordEndMinute());

		return convertView;

	}

/**
 * Inner non-static class, so it reads _cameraStrList, _dateFormat and deviceDateTime from the
 * adapter each time it binds.
 */
private class ViewHolder {

	private Activity _activity;
	TextView txtMode;		
	TextView txtCamera;
	TextView txtDate;

	TextView txtStartHour;
	TextView txtStartMinute;
	TextView txtEndHour;
	TextView txtEndMinute;

	TextView txtStartFormat;
	TextView txtEndFormat;

	public ViewHolder(Activity activity, TextView mode, TextView camera , TextView date, TextView startHour, TextView startMinute, TextView endHour, TextView endMinute, TextView startFormat, TextView endFormat)  {
		txtMode = mode;
		txtCamera = camera;
		txtDate = date;
		txtStartHour = startHour;
		txtStartMinute = startMinute;
		txtEndHour = endHour;
		txtEndMinute = endMinute;
		txtStartFormat = startFormat;
		txtEndFormat = endFormat;
		_activity = activity;
	}

	public void setMode(RemoteSetting.RecordSchedulerEnableMode1 mode)
	{
		// A null mode throws at the switch, and a value with no case leaves the earlier text.
		switch (mode) {
			case Disable:
				txtMode.setText(_activity.getString(R.string.remote_setting_record_schedule_mode1_disable));
				break;
			case Enable:
				txtMode.setText(_activity.getString(R.string.remote_setting_record_schedule_mode1_enable));
				break;
		}
	}
	public void setCamera(int camera)
	{
		txtCamera.setText(_cameraStrList.get(camera));
	}

	public void setDateIndex(RecordSchedulerItemMode1 item)
	{

		switch (item.recordDate()) {
			case FixedDay:
				// Starts from the current date and time. Only year, month and day are overwritten
				// below, so the time-of-day fields keep their current values.
				Calendar c = Calendar.getInstance();

				// Years before 2000 are not set; fall back to the device's date
				if(item.recordYear() >= 2000)
				{
					c.set(Calendar.YEAR, item.recordYear());
					// Calendar months are zero-based, so stored month 3 becomes 2 and stored month
					// 12 becomes 11.
					c.set(Calendar.MONTH, item.recordMonth()-1);
					c.set(Calendar.DAY_OF_MONTH, item.recordDay());

				}
				else
				{
					if(deviceDateTime != null)
					{
						// The bundle month is also 1-based and shifted the same way. Missing keys
						// read as 0, so month would become -1 and Calendar rolls it back into the
						// previous year.
						c.set(Calendar.YEAR, deviceDateTime.getShort("year"));
						c.set(Calendar.MONTH, deviceDateTime.getByte("month")-1);
						c.set(Calendar.DAY_OF_MONTH, deviceDateTime.getByte("day"));
					}
				}
				// Throws if setDateFormat was never called.
				String strDate = _dateFormat.format(c.getTime());

				txtDate.setText(strDate);
				break;
			// The remaining cases map day sets to fixed labels, as in the other adapter.
			case Mon_Fri:
				txtDate.setText(_activity.getString(R.string.remote_setting_record_schedule_date_mon_fri));
				break;
			case Mon_Sat:
				txtDate.setText(_activity.getString(R.string.remote_setting_record_schedule_date_mon_sat));
				break;
			case Sat_Sun:
				txtDate.setText(_activity.getString(R.string.remote_setting_record_schedule_date_sat_sun));
				break;
			case Sun:
				txtDate.setText(_activity.getString(R.string.remote_setting_record_schedule_date_sun));
				break;
			case Mun:
				txtDate.setText(_activity.getString(R.string.remote_setting_record_schedule_date_mon));
				break;
			case Tue:
				txtDate.setText(_activity.getString(R.string.remote_setting_record_schedule_date_tue));
				break;
			case Wed:
				txtDate.setText(_activity.getString(R.string.remote_setting_record_schedule_date_wed));
				break;
			case Thr:
				txtDate.setText(_activity.getString(R.string.remote_setting_record_schedule_date_thr));
				break;
			case Fri:
				txtDate.setText(_activity.getString(R.string.remote_setting_record_schedule_date_fri));
				break;
			case Sat:
				txtDate.setText(_activity.getString(R.string.remote_setting_record_schedule_date_sat));
				break;
			case Everyday:
				txtDate.setText(_activity.getString(R.string.remote_setting_record_schedule_date_everyday));
				break;
		}
	}

	public void setStartTime(int hour, int minute)
	{
		// Read on every bind, so rows bound after a change of clock setting pick it up.
		boolean is24Hour = DateFormat.is24HourFormat(_activity );
		if(is24Hour)
		{
			// Cleared so a view last bound in 12-hour form drops its AM or PM label.
			txtStartFormat.setText("");
			txtStartHour.setText(String.valueOf(hour));
		}
		else{
			if(hour >= 12)
			{
				txtStartFormat.setText(_activity.getString(R.string.remote_setting_record_schedule_time_pm));
				// Hour 12 stays 12 with PM, and hour 15 becomes 3 with PM.
				txtStartHour.setText(String.valueOf(hour > 12 ? hour-12 : hour));
			}
			else
			{
				txtStartFormat.setText(_activity.getString(R.string.remote_setting_record_schedule_time_am));
				// Hour 0 shows as 12 with AM, and hours 1 to 11 show unchanged.
				txtStartHour.setText(String.valueOf(hour == 0 ? 12 : hour));
			}
		}
		// Minutes are shown unpadded, so minute 7 shows as 7.
		txtStartMinute.setText(String.valueOf(minute));
	}

	/**
	 * Same conversion as setStartTime, applied to the end fields. For example, hour 23 shows as 11
	 * PM.
	 */
	public void setEndTime(int hour, int minute)
	{
		boolean is24Hour = DateFormat.is24HourFormat(_activity );
		if(is24Hour)
		{
			txtEndFormat.setText("");
			txtEndHour.setText(String.valueOf(hour));
		}
		else
		{
			if(hour >= 12)
			{
				txtEndFormat.setText(_activity.getString(R.string.remote_setting_record_schedule_time_pm));
				txtEndHour.setText(String.valueOf(hour > 12 ? hour-12 : hour));
			}
			else
			{
				txtEndFormat.setText(_activity.getString(R.string.remote_setting_record_schedule_time_am));
				txtEndHour.setText(String.valueOf(hour == 0 ? 12 : hour));
			}
		}
		txtEndMinute.setText(String.valueOf(minute));
	}
}

}
