/*
 * Edits the push notification options of the RemoteSetting taken from the StreamingRx: on/off, the
 * allowed time period and the minimum push interval. onCreateView reads the current values into
 * the widgets and wires listeners that write each change straight back to the RemoteSetting. For
 * this reason, setStreamingRx must come before the view is created. The enable control is a Switch
 * or a ToggleButton depending on the API level. The interval is picked from a single-choice dialog
 * whose choices depend on the setting type.
 */
package com.fensavia.remotesettinguilib;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Arrays;

import tw.com.fensavia.streaminglib.RemoteSetting;
import tw.com.fensavia.streaminglib.StreamingRx;

public class RemoteSettingPushSettingFragment extends RemoteSettingFragmentBase {
	
	private FragmentLevel _fragmentLevel;
	private StreamingRx _streamingRx;
	private RemoteSetting _remoteSetting;
	private FragmentActivity _activity;
	private View baseView;
	private boolean isTwoPages = false;
	
	private RelativeLayout pushSettingEnableLayout;
	private Switch pushSettingEnableSwitch;
	private ToggleButton pushSettingEnableToggle;
	private Button pushSettingEnableButton;
	
	private LinearLayout pushSettingIntervalLayout;
	private TextView pushSettingIntervalInfo;
	private byte pushInterval;
	private ArrayList<String> pushIntervalListStr = new ArrayList<String>();
	
	/**
	 * Local copies of the time period; each picker listener updates its own half and writes all
	 * four back together.
	 */
	private byte startHour, startMinute, endHour, endMinute;
	TimePicker startTimeInfo, endTimeInfo;
	
	private Drawable selectDrawable;
	
	public RemoteSettingPushSettingFragment() {
		
	}
	
	public void setFragmentLevel(FragmentLevel level) {
		_fragmentLevel = level;
	}
	
	/**
	 * Keeps the setting object used by every widget; onCreateView dereferences it, so a null rx
	 * here leaves it unset.
	 */
	public void setStreamingRx(StreamingRx _rx) {
		_streamingRx = _rx;
		
		if(_streamingRx != null) 
			_remoteSetting = _streamingRx.getRemoteSettingObj();
	}
	
	public void setHandler(Handler handler) {
	}
	
	public void setTwoPages(boolean twoPages) {
		isTwoPages = twoPages;
	}
	
	@Override
    public void onAttach (Activity activity) {
        super.onAttach(activity);
        _activity = (FragmentActivity)activity;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		baseView = inflater.inflate(R.layout.remote_setting_push_setting, container, false);
		
		pushSettingIntervalInfo = (TextView)baseView.findViewById(R.id.Push_Setting_Interval_Info);
		pushSettingIntervalLayout = (LinearLayout)baseView.findViewById(R.id.Push_Setting_Interval_Layout);
		pushSettingEnableLayout = (RelativeLayout)baseView.findViewById(R.id.Push_Setting_Enable_RelativeLayout);
		
		startTimeInfo = (TimePicker)baseView.findViewById(R.id.Push_Setting_Time_Period_Start);
		endTimeInfo = (TimePicker)baseView.findViewById(R.id.Push_Setting_Time_Period_End);
		
		// Switch needs API 14; older systems get a ToggleButton instead. Either one is also kept
		// as pushSettingEnableButton, so the code that adds it to the layout does not depend on
		// which was made.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			pushSettingEnableSwitch = new Switch(_activity);
			pushSettingEnableButton = pushSettingEnableSwitch;
			
			pushSettingEnableSwitch.setChecked(_remoteSetting.getEnablePushNotification());
			pushSettingEnableSwitch.setOnClickListener(pushSettingEnableclickListener);
		} else {
			pushSettingEnableToggle = new ToggleButton(_activity);
			pushSettingEnableButton = pushSettingEnableToggle;
			
			pushSettingEnableToggle.setChecked(_remoteSetting.getEnablePushNotification());
			pushSettingEnableToggle.setOnClickListener(pushSettingEnableclickListener);
		}
		
		// The created control is pinned to the right edge of the enable row.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		pushSettingEnableLayout.addView(pushSettingEnableButton, params);
		
		// Setting_Type_3 hides the on/off row entirely.
		if(_remoteSetting.getSettingType() == RemoteSetting.SettingType.Setting_Type_3) {
			pushSettingEnableLayout.setVisibility(View.GONE);
		}
		
		startHour = _remoteSetting.getPushTimePeriodStartHour();
		startMinute = _remoteSetting.getPushTimePeriodStartMinute();
		endHour = _remoteSetting.getPushTimePeriodEndHour();
		endMinute = _remoteSetting.getPushTimePeriodEndMinute();
		
		// The pickers follow the device's 12- or 24-hour preference; the stored hours are still
		// set as 0 to 23 values.
		startTimeInfo.setIs24HourView(DateFormat.is24HourFormat(_activity));
		endTimeInfo.setIs24HourView(DateFormat.is24HourFormat(_activity));
		
		startTimeInfo.setCurrentHour((int)startHour);
		startTimeInfo.setCurrentMinute((int)startMinute);
		endTimeInfo.setCurrentHour((int)endHour);
		endTimeInfo.setCurrentMinute((int)endMinute);
		
		// Hours 0 to 23 and minutes 0 to 59 fit in a byte, so the casts keep the values. The end
		// values come from the fields, so changing only the start keeps the last end time.
		startTimeInfo.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {
				startHour = (byte)hourOfDay;
				startMinute = (byte)minute;
				_remoteSetting.setPushTimePeriod(startHour, startMinute, endHour, endMinute);
			}
		});
		
		endTimeInfo.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {
				endHour = (byte)hourOfDay;
				endMinute = (byte)minute;
				_remoteSetting.setPushTimePeriod(startHour, startMinute, endHour, endMinute);
			}
		});
		
		// For types 1 and 2, a stored interval outside 1 to 30 is shown as 5; for example 0 or 45
		// becomes 5, while 10 stays 10. Other types show the stored value as is.
		pushInterval = _remoteSetting.getMinPushInterval();
		switch(_remoteSetting.getSettingType()) {
			case Setting_Type_1:
			case Setting_Type_2:
				if(pushInterval < 1 || pushInterval > 30)
					pushInterval = 5;
				break;
			default:
				// do nothing
		}
		// Displays the interval followed by the localized minute word, for example 5 and that
		// word.
		pushSettingIntervalInfo.setText(new String(pushInterval + " " + 
				_activity.getString(
						R.string.remote_setting_push_notification_setting_interval_minute)));
		
		// Types 1 and 2 offer 2 to 30 minutes, and other types offer 1 to 20. The list is filled
		// afresh each time the view is made.
		pushIntervalListStr.clear();
		switch(_remoteSetting.getSettingType()) {
			case Setting_Type_1:
			case Setting_Type_2:
				pushIntervalListStr.add("2");
				pushIntervalListStr.add("5");
				pushIntervalListStr.add("10");
				pushIntervalListStr.add("20");
				pushIntervalListStr.add("30");
				break;
			default:
				pushIntervalListStr.add("1");
				pushIntervalListStr.add("2");
				pushIntervalListStr.add("5");
				pushIntervalListStr.add("10");
				pushIntervalListStr.add("20");
		}
		
		// Tapping the interval row highlights it and opens a single-choice dialog of the choices,
		// with the current interval preselected.
		pushSettingIntervalLayout.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onClick(View v) {
				final View layoutView = v;
				
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
					layoutView.setBackgroundDrawable(selectDrawable);
				else
					layoutView.setBackground(selectDrawable);
				
				DialogInterface.OnClickListener ListClick = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Only a different choice is written: choosing 10 while the interval is 5
						// stores and shows 10, but choosing 5 again just closes the dialog.
						if(Integer.parseInt(pushIntervalListStr.get(which)) != pushInterval) {
							
							pushInterval = (byte)Integer.parseInt(pushIntervalListStr.get(which));
							
							Log.d("Remote Pust Setting", "pushInterval:" + pushInterval);
							
							_remoteSetting.setMinPushInterval(pushInterval);
							pushSettingIntervalInfo.setText(new String(pushInterval + " " + 
									_activity.getString(R.string.remote_setting_push_notification_setting_interval_minute)));
							
							
						}
						
						// The highlight is cleared whether or not the value changed.
						if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
							layoutView.setBackgroundDrawable(null);
						else
							layoutView.setBackground(null);
						
						dialog.cancel();
					}
				};
				
				// The row's current text becomes the dialog title, and the interval as a string is
				// matched against the choices to pick the checked item.
				showListDialog((String)pushSettingIntervalInfo.getText(), pushIntervalListStr.toArray(new String[pushIntervalListStr.size()]), 
						new String("" + pushInterval), ListClick, layoutView);
			}
		});
		
		// Loaded after the click listener is set; this works because the drawable is only used
		// when the row is tapped, after onCreateView has finished.
		selectDrawable = _activity.getResources().getDrawable(R.drawable.list_item_pressed);
		
		// Forcing the pressed and focused states makes the drawable show its pressed look while
		// the dialog is open.
		selectDrawable.setState(new int[]{android.R.attr.state_pressed, android.R.attr.state_focused});
		
		if(!isTwoPages)
			_fragmentLevel.enterFragment();
		
		return baseView;
	}
	
	/**
	 * Copies the checked state of whichever control was created, chosen by the same API check as
	 * in onCreateView, into the setting.
	 */
	private View.OnClickListener pushSettingEnableclickListener = new View.OnClickListener() {
		@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		@Override
		public void onClick(View arg0) {
				
			Log.d("Remote Setting Push setting", "OnClickListener");
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				if(pushSettingEnableSwitch.isChecked())
					_remoteSetting.setEnalbePushNotification(true);
				else
					_remoteSetting.setEnalbePushNotification(false);
					
			} else {
				if(pushSettingEnableToggle.isChecked())
					_remoteSetting.setEnalbePushNotification(true);
				else
					_remoteSetting.setEnalbePushNotification(false);
			}
		}
	};
	
	/**
	 * Builds and shows the single-choice dialog. Picking an item is handled by the given listener,
	 * and Cancel only clears the row's highlight.
	 */
	private void showListDialog(String title, String listStr[], String checkedStr, DialogInterface.OnClickListener listener, final View v) {
		final View layoutView = v;
		
		AlertDialog.Builder listDialog = new AlertDialog.Builder(_activity);
		
		int checkedItem;
		
		ArrayList<String> list = new ArrayList<String>(Arrays.asList(listStr));
		
		DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {
			
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
					layoutView.setBackgroundDrawable(null);
				else
					layoutView.setBackground(null);
			}
		};
		
		// Finds the index of checkedStr among the choices; if none matches, checkedItem ends equal
		// to the list size, for example an interval of 3 against 2, 5, 10, 20 and 30 gives 5.
		for(checkedItem = 0; checkedItem < list.size(); checkedItem++) {
			if(list.get(checkedItem).equals(checkedStr)) {
				break;
			}
		}
		listDialog.setTitle(title);
		listDialog.setNegativeButton(_activity.getString(R.string.button_cancel), cancelClick);
		listDialog.setSingleChoiceItems(listStr, checkedItem, listener);
		listDialog.show();
	}
	
}
