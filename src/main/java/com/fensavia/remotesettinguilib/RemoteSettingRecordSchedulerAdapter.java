/*
 * Fills each row of a list of record-schedule entries. getView inflates a shared row layout once
 * for each new view, hides its camera column and separator, and caches the text fields in a
 * ViewHolder stored as the view's tag. Each call then writes the item's enable mode, day set, and
 * start and end times through the holder. The holder turns enum values into string resources and
 * shows hours in 12- or 24-hour form, following the setting read through the activity. The adapter
 * reads the list it was given on every call, so rows follow whatever that list holds when the list
 * view next asks.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tw.com.fensavia.streaminglib.RecordSchedulerItem;
import tw.com.fensavia.streaminglib.RemoteSetting;

public class RemoteSettingRecordSchedulerAdapter extends BaseAdapter {
	/**
	 * The caller's list, held by reference. getCount, getItem and getView index into it, so any
	 * position asked for must be below its size.
	 */
	private ArrayList<RecordSchedulerItem> _recordList;
	private LayoutInflater myInflater;
	/**
	 * Context used by ViewHolder for string lookups and for the 24-hour check.
	 */
	private Activity _activity;
	public RemoteSettingRecordSchedulerAdapter(Context context, ArrayList<RecordSchedulerItem> recordList, Activity activity) {
		myInflater = LayoutInflater.from(context);
		_recordList = recordList;
		_activity = activity;
	}
	
	/**
	 * The flag is accepted and ignored; no state changes.
	 */
	@SuppressWarnings("unused")
	public void setTwoPages(boolean twoPages)
	{   	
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
		// Returns the index of the first element equal to the item at position. This equals
		// position unless an earlier element is equal to it.
		return _recordList.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int layoutItem=R.layout.remote_setting_record_scheduler_item;
		if (convertView == null) {
			// A recycled convertView skips this branch, so layout lookups and hiding happen once
			// per view, not once per bind.
			convertView = myInflater.inflate(layoutItem, null);
			TextView camera=(TextView) convertView.findViewById(R.id.RecordSchedulerItemCameras);
			View separated=convertView.findViewById(R.id.remote_Setting_detail_separated_2);
			// This adapter fills no camera field. A recycled view keeps its GONE state, so hiding
			// it only at inflation is enough.
			camera.setVisibility(View.GONE);
			separated.setVisibility(View.GONE);
			// Caches the lookups so later binds of this view need no findViewById calls.
			holder = new ViewHolder(_activity, 
					(TextView) convertView.findViewById(R.id.RecordSchedulerItemMode),
					(TextView) convertView.findViewById(R.id.RecordSchedulerItemDateIndex),
					(TextView) convertView.findViewById(R.id.StartHour),
					(TextView) convertView.findViewById(R.id.StartMinute),
					(TextView) convertView.findViewById(R.id.EndHour),
					(TextView) convertView.findViewById(R.id.EndtMinute),
					(TextView) convertView.findViewById(R.id.StartFormat),
					(TextView) convertView.findViewById(R.id.EndFormat));
			
			// The tag carries the holder to the else branch when the list view hands this view
			// back for another position.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Runs for fresh and recycled rows alike, replacing the values left by the row's earlier
		// item.
		holder.setMode(_recordList.get(position).recordEnableMode());
		holder.setDateIndex(_recordList.get(position).recordDateIndex());
		holder.setStartTime(_recordList.get(position).recordStartHour()
				, _recordList.get(position).recordStartMinute());
		holder.setEndTime(_recordList.get(position).recordEndHour()
				, _recordList.get(position).recordEndMinute());
		return convertView;
		
	}

	/**
	 * Inner class holding one row's text views plus the activity used to read strings and the
	 * clock setting.
	 */
	private class ViewHolder {
		private Activity _activity;
		TextView txtMode;
		TextView txtDate;
		TextView txtStartHour;
		TextView txtStartMinute;
		TextView txtEndHour;
		TextView txtEndMinute;
		TextView txtStartFormat;
		TextView txtEndFormat;

		public ViewHolder(Activity activity, TextView mode, TextView date , TextView startHour, TextView startMinute, TextView endHour, TextView endMinute, TextView startFormat, TextView endFormat)  {
			txtMode = mode;
			txtDate = date;
			txtStartHour = startHour;
			txtStartMinute = startMinute;
			txtEndHour = endHour;
			txtEndMinute = endMinute;
			txtStartFormat = startFormat;
			txtEndFormat = endFormat;
			_activity = activity;
		}
		
		/**
		 * Maps the enum to a localized label. A null mode throws NullPointerException at the
		 * switch, and a value with no case leaves the text as it was.
		 */
		public void setMode(RemoteSetting.RecordSchedulerEnable mode)
		{
			switch (mode) {
			case Clear:
				txtMode.setText(_activity.getString(R.string.remote_setting_record_schedule_mode_clear));
				break;
			case Continuous_Recording:
				txtMode.setText(_activity.getString(R.string.remote_setting_record_schedule_mode_cotinue));
				break;
			case Motion_Detection_Recording:
				txtMode.setText(_activity.getString(R.string.remote_setting_record_schedule_mode_motion_detect));
				break;
			}
		}

		/**
		 * Maps the day-set enum to its label. As in setMode, null throws and an unmatched value
		 * keeps the previous text.
		 */
		public void setDateIndex(RemoteSetting.RecordSchedulerDate date)
		{
			switch (date) {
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
			// Read on every call, so a change to the clock setting shows on rows bound after it.
			boolean is24Hour = DateFormat.is24HourFormat(_activity );
			if(is24Hour)
			{
				// Cleared so a view last bound in 12-hour form does not keep its AM or PM label.
				txtStartFormat.setText("");
				txtStartHour.setText(String.valueOf(hour));
			}
			else{
				// For example, hour 14 shows as 2 with the PM label, noon as 12 PM and midnight as
				// 12 AM.
				if(hour >= 12)
				{
					txtStartFormat.setText(_activity.getString(R.string.remote_setting_record_schedule_time_pm));
					txtStartHour.setText(String.valueOf(hour > 12 ? hour-12 : hour));
				}
				else
				{
					txtStartFormat.setText(_activity.getString(R.string.remote_setting_record_schedule_time_am));
					txtStartHour.setText(String.valueOf(hour == 0 ? 12 : hour));
				}
			}
			// Minutes are shown unpadded: minute 5 shows as 5, not 05.
			txtStartMinute.setText(String.valueOf(minute));
		}
		
		/**
		 * Same conversion as setStartTime, applied to the end fields. For example, hour 23 shows
		 * as 11 with the PM label, and hour 0 as 12 AM.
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
