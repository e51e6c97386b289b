/*
 * Shows and edits a per-channel weekly recording schedule as a grid of image buttons, with seven
 * day columns and twelve hour rows, and half of the 24 hours on screen at a time. setStreamingRx
 * must supply the RemoteSetting before onCreateView runs. Building the view selects a channel tab,
 * and the tab listener loads that channel's day-by-hour event array into editChannelEvent.
 * updateEventToTable paints every button from that array for the half chosen by firstTimeZone, and
 * the previous and next buttons flip the half. Taps on a cell, a day header or an hour label
 * change the array in place, then hand the whole array back to RemoteSetting for the selected
 * channel.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tw.com.fensavia.streaminglib.RemoteSetting;
import tw.com.fensavia.streaminglib.StreamingRx;

public class RemoteSettingRecordSchedulerMode4FragmentList extends RemoteSettingFragmentBase {

	/**
	 * Set in onAttach and used in onCreateView and generateTitleImageView for resources and
	 * strings, so the fragment must be attached before its view is built.
	 */
	private FragmentActivity _activity = null;	
	/**
	 * Comes from setStreamingRx. The tab listener reads from it and every edit listener writes to
	 * it.
	 */
	private RemoteSetting 	_remoteSetting;
	private StreamingRx _streamingRx;
	private FragmentLevel 	_fragmentLevel;
	/**
	 * Index of the channel tab last chosen. It lives on the fragment, so a rebuilt view reopens
	 * the same channel, and it names the channel in every write-back.
	 */
	private int _channelSelect = 0;

	private View baseView = null;
	private LinearLayout baseLayout = null;
	private TabHost tabHost = null;
	/**
	 * When false, onCreateView calls enterFragment on _fragmentLevel, which must then have been
	 * set.
	 */
	private boolean isTwoPages = false;
	/**
	 * Holds the names in the same order as the tabs, so a tab's position in this list is its
	 * channel number.
	 */
	private ArrayList<String> channelTabStrList=  new ArrayList<String>();

	private LinearLayout schedulerLinearLayout = null;
	private LinearLayout titleLinearLayout = null;
	private TextView titleMonday = null;
	private TextView titleTuesday = null;
	private TextView titleWednesday = null;
	private TextView titleThursday = null;
	private TextView titleFriday = null;
	private TextView titleSaturday = null;
	private TextView titleSunday = null;
	private ArrayList<TextView> titleDayViewList = new ArrayList<TextView>();
	private ArrayList<TextView> timeZoneViewList = new ArrayList<TextView>();
	/**
	 * Per-row containers and hour labels. Row r shows hour r, or hour r + 12 when firstTimeZone is
	 * false.
	 */
	private LinearLayout[] timeZoneLinearLayout = new LinearLayout[12];
	private TextView[] timeZoneTitle = new TextView[12];
	/**
	 * Indexed [day][row], with day 0 as Monday. A row is a screen position, not an hour, so edits
	 * add 12 to reach the data for the second half.
	 */
	private ImageButton[][] eventButton = new ImageButton[7][12];
	/**
	 * Labels for all 24 hours. Rows read indexes 0..11 or 12..23 depending on the half shown.
	 */
	private String[] timeZoneTitleStr = new String[24];
	private ImageButton preTimeZoneButton = null;
	private ImageButton nextTimeZoneButton = null;	
	
    /**
     * Schedule of the current channel as RemoteSetting returns it, indexed [day][hour] with hours
     * up to 23. Edits change it in place before it is written back.
     */
    private RemoteSetting.RecordSchedulerEventTypeMode4[][] editChannelEvent = null;
	
    /**
     * True while hours 0..11 are shown and false for 12..23. Every tab change sets it back to
     * true.
     */
    private boolean firstTimeZone = true;

	/**
	 * EVENT_TOTAL maps to null, so a slot of that type shows no image.
	 */
	private Map<RemoteSetting.RecordSchedulerEventTypeMode4, Drawable> EventTypeImageMap = new HashMap<RemoteSetting.RecordSchedulerEventTypeMode4, Drawable>();
	/**
	 * Reverse lookups from a grid button to its day and row, so one shared listener can tell which
	 * cell was tapped.
	 */
	private Map<ImageButton, Integer> tableToDay= new HashMap<ImageButton, Integer>();
	private Map<ImageButton, Integer> tableToTimeZone= new HashMap<ImageButton, Integer>();
	
	
	
	public RemoteSettingRecordSchedulerMode4FragmentList() {
		super();
	}

	@Override
	public void LeaveFragment() {
		super.LeaveFragment();
	}

	public void setFragmentLevel(FragmentLevel level) {
		_fragmentLevel = level;
	}

	/**
	 * Must be called before onCreateView, because the forced tab change at the end of that method
	 * reads _remoteSetting.
	 */
	public void setStreamingRx(StreamingRx _rx) {
		_streamingRx = _rx;

		if (_streamingRx != null) {
			_remoteSetting = _streamingRx.getRemoteSettingObj();
		}			
	}

	public void setTwoPages(boolean twoPages) {
		this.isTwoPages = twoPages;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		_activity = (FragmentActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		baseView = inflater.inflate(R.layout.remote_setting_record_scheduler_mode4, container, false);
		
		EventTypeImageMap.put(RemoteSetting.RecordSchedulerEventTypeMode4.Motion_Detected, _activity.getResources().getDrawable(R.drawable.recmotion));
		EventTypeImageMap.put(RemoteSetting.RecordSchedulerEventTypeMode4.Hand_Control, _activity.getResources().getDrawable(R.drawable.rechand));
		EventTypeImageMap.put(RemoteSetting.RecordSchedulerEventTypeMode4.Scheduler, _activity.getResources().getDrawable(R.drawable.recschd));
		EventTypeImageMap.put(RemoteSetting.RecordSchedulerEventTypeMode4.EVENT_TOTAL, null);
				
		// The list lives on the fragment and survives view rebuilds, and this check keeps it from
		// gaining a second copy of the names.
		if(channelTabStrList.isEmpty()) {
			channelTabStrList.add(_activity.getString(R.string.remote_setting_channel_0));
			channelTabStrList.add(_activity.getString(R.string.remote_setting_channel_1));
			channelTabStrList.add(_activity.getString(R.string.remote_setting_channel_2));
			channelTabStrList.add(_activity.getString(R.string.remote_setting_channel_3));
		} 
        
		preTimeZoneButton = (ImageButton) baseView.findViewById(R.id.RecordSchedulerPreTomeZone);
		nextTimeZoneButton = (ImageButton) baseView.findViewById(R.id.RecordSchedulerNextTomeZone);
		preTimeZoneButton.setOnClickListener(preButtonListener );
		nextTimeZoneButton.setOnClickListener(nextButtonListener );
		
		// Sets only the starting visibility. The tab change forced later in this method resets
		// both arrows for the first half.
		if(firstTimeZone) {
			preTimeZoneButton.setVisibility(View.INVISIBLE);
		} else {
			nextTimeZoneButton.setVisibility(View.INVISIBLE);
		}	
		
		tabHost = (TabHost) baseView.findViewById(R.id.tabhost);
        tabHost.setup();	
        // Each tab's id and label are the same channel string held in channelTabStrList, which the
        // tab listener matches against.
        tabHost.addTab(tabHost.newTabSpec(_activity.getString(R.string.remote_setting_channel_0)).setIndicator(_activity.getString(R.string.remote_setting_channel_0), null).setContent(R.id.infoFrame));
        tabHost.addTab(tabHost.newTabSpec(_activity.getString(R.string.remote_setting_channel_1)).setIndicator(_activity.getString(R.string.remote_setting_channel_1), null).setContent(R.id.infoFrame));
        tabHost.addTab(tabHost.newTabSpec(_activity.getString(R.string.remote_setting_channel_2)).setIndicator(_activity.getString(R.string.remote_setting_channel_2), null).setContent(R.id.infoFrame));
        tabHost.addTab(tabHost.newTabSpec(_activity.getString(R.string.remote_setting_channel_3)).setIndicator(_activity.getString(R.string.remote_setting_channel_3), null).setContent(R.id.infoFrame));
        tabHost.setOnTabChangedListener(tabListener);

        LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams llparamsItems = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);
        
        baseLayout = (LinearLayout) baseView.findViewById(R.id.RecordSchedulerMode4Layout);
        LinearLayout baseLL = (LinearLayout) baseView.findViewById(R.id.RecordSchedulerMode4LinearLayout);
        schedulerLinearLayout = new LinearLayout(baseView.getContext());
        titleLinearLayout = new LinearLayout(baseView.getContext());
                        
        // The blank corner image sits above the hour labels, so each day header lines up with its
        // column of buttons.
        titleLinearLayout.addView(generateTitleImageView(R.drawable.space));
        titleLinearLayout.addView(titleMonday = generateTitleTextView(_activity.getString(R.string.remote_setting_record_schedule_date_mon)));
        titleLinearLayout.addView(titleTuesday = generateTitleTextView(_activity.getString(R.string.remote_setting_record_schedule_date_tue)));
        titleLinearLayout.addView(titleWednesday= generateTitleTextView(_activity.getString(R.string.remote_setting_record_schedule_date_wed)));
        titleLinearLayout.addView(titleThursday= generateTitleTextView(_activity.getString(R.string.remote_setting_record_schedule_date_thr)));
        titleLinearLayout.addView(titleFriday = generateTitleTextView(_activity.getString(R.string.remote_setting_record_schedule_date_fri)));
        titleLinearLayout.addView(titleSaturday = generateTitleTextView(_activity.getString(R.string.remote_setting_record_schedule_date_sat)));
        titleLinearLayout.addView(titleSunday = generateTitleTextView(_activity.getString(R.string.remote_setting_record_schedule_date_sun)));
        
        titleLinearLayout.setLayoutParams(llparams);
        schedulerLinearLayout.setLayoutParams(llparams);
        titleLinearLayout.setGravity(Gravity.CENTER);
        titleMonday.setOnClickListener(titleDayListener);
        titleTuesday.setOnClickListener(titleDayListener);
        titleWednesday.setOnClickListener(titleDayListener);
        titleThursday.setOnClickListener(titleDayListener);
        titleFriday.setOnClickListener(titleDayListener);
        titleSaturday.setOnClickListener(titleDayListener);
        titleSunday.setOnClickListener(titleDayListener);
        // The header and hour label lists hold only this view's labels, so a label's index is its
        // day or row.
        titleDayViewList.clear();
        titleDayViewList.add(titleMonday);
        titleDayViewList.add(titleTuesday);
        titleDayViewList.add(titleWednesday);
        titleDayViewList.add(titleThursday);
        titleDayViewList.add(titleFriday);
        titleDayViewList.add(titleSaturday);
        titleDayViewList.add(titleSunday);
        
        for(int i = 0; i < 24; ++i) {
        	String timeStr = new String();
        	// For example, i = 9 gives "09:00" and i = 13 gives "13:00".
        	timeZoneTitleStr[i] = String.format("%02d:00", i);
        	
        }
        
        timeZoneViewList.clear();
        for(int i = 0; i < 12; ++i) {
            timeZoneLinearLayout[i] = new LinearLayout(baseView.getContext());
            timeZoneTitle[i] = new TextView(baseView.getContext());
            timeZoneTitle[i].setGravity(Gravity.CENTER);
            timeZoneTitle[i].setLayoutParams(llparamsItems);
            timeZoneLinearLayout[i].setLayoutParams(llparams);
            timeZoneLinearLayout[i].setGravity(Gravity.CENTER);
            timeZoneTitle[i].setOnClickListener(timeZoneListener);
        	timeZoneViewList.add(timeZoneTitle[i]);
        }
        

    	// Fill data
        
        for(int day = 0; day < 7; ++day) {
            for(int timeZone = 0; timeZone < 12; ++timeZone) {

            	// This image shows only until updateEventToTable repaints the cell from the
            	// channel data when the tab is selected below.
            	eventButton[day][timeZone] = new ImageButton(baseView.getContext());
            	eventButton[day][timeZone].setImageDrawable(_activity.getResources().getDrawable(R.drawable.recmotion));
            	eventButton[day][timeZone].setLayoutParams(llparamsItems);  
            	eventButton[day][timeZone].setOnClickListener(eventButtonListener);
            	
            	// Keyed by button identity, so each of the 84 buttons resolves to exactly one day
            	// and row.
            	tableToDay.put(eventButton[day][timeZone], day);
            	tableToTimeZone.put(eventButton[day][timeZone], timeZone);
            }        	
        }
        
        schedulerLinearLayout.setOrientation(LinearLayout.VERTICAL);
        titleLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        
        for(int timeZone = 0; timeZone < 12; ++timeZone) {
 			
        	timeZoneLinearLayout[timeZone].setOrientation(LinearLayout.HORIZONTAL);
         }

        // Each row is its hour label followed by the seven day buttons, so a row reads across the
        // week for one hour.
        for(int timeZone = 0; timeZone < 12; ++timeZone) {
            timeZoneTitle[timeZone].setText(timeZoneTitleStr[timeZone]);
            timeZoneLinearLayout[timeZone].addView(timeZoneTitle[timeZone]);
            
            for(int day = 0; day < 7; ++day) {
            	timeZoneLinearLayout[timeZone].addView(eventButton[day][timeZone]);
            }
            
         }
        
        baseLL.addView(titleLinearLayout);
        
        for(int timeZone = 0; timeZone < 12; ++timeZone) {
            schedulerLinearLayout.addView(timeZoneLinearLayout[timeZone]);
        }
        
        baseLayout.addView(schedulerLinearLayout);
        
        // dirty method to trigger the tabHost
        if(_channelSelect == 3) {
            // TabHost calls the change listener only when the current index changes, and after
            // setup tab 0 is current. Stepping to a neighbouring tab and back makes the listener
            // run for _channelSelect and load its data. Channel 3 has no tab above it, so it steps
            // down to 2.
            int tempChannel = _channelSelect;
            tabHost.setCurrentTab(_channelSelect - 1);
            tabHost.setCurrentTab(tempChannel);
        } else {
        	int tempChannel = _channelSelect;
        	// For example, _channelSelect 0 goes to tab 1 and then back to 0. The listener runs
        	// twice, and the second run loads channel 0.
        	tabHost.setCurrentTab(_channelSelect + 1);
        	tabHost.setCurrentTab(tempChannel);
        }
        
        
        // In single-page use the fragment reports itself as entered. In two-page use that call is
        // skipped.
        if(!isTwoPages) {
        	_fragmentLevel.enterFragment();
		}
		
		return baseView;
	}

	/**
	 * Weight 1 gives each header cell an equal share of the width. Every grid row also has eight
	 * weight-1 children, so the headers line up with the columns.
	 */
	private TextView generateTitleTextView(String titleStr) {
		TextView title = new TextView(baseView.getContext());
        LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);
        title.setText(titleStr);
        title.setGravity(Gravity.CENTER);
        title.setLayoutParams(llparams);
		return title;
	}
	
	/**
	 * Built with the same weight as the text headers, so the corner takes one column's width.
	 */
	private ImageView generateTitleImageView(int resource) {
		ImageView title = new ImageView(baseView.getContext());
        LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);
        title.setImageDrawable(_activity.getResources().getDrawable(resource));
        title.setLayoutParams(llparams);
		return title;
	}

	/**
	 * Acts only while the second half is shown. It returns to hours 0..11, swaps which arrow is
	 * visible and repaints.
	 */
	private View.OnClickListener preButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(!firstTimeZone) {
				firstTimeZone = true;
				nextTimeZoneButton.setVisibility(View.VISIBLE);
				preTimeZoneButton.setVisibility(View.INVISIBLE);	
				updateEventToTable();
			}
		}
	};
	
	/**
	 * Acts only while the first half is shown. It moves to hours 12..23, hides itself, shows the
	 * previous arrow and repaints.
	 */
	private View.OnClickListener nextButtonListener = new View.OnClickListener() {
		public void onClick(View v) {

			if(firstTimeZone) {
				firstTimeZone = false;
				nextTimeZoneButton.setVisibility(View.INVISIBLE);
				preTimeZoneButton.setVisibility(View.VISIBLE);
				updateEventToTable();
			}
		
		}
	};
	
	/**
	 * Repaints every hour label and button for the half shown. For example, row 3 in the second
	 * half shows "15:00" and the image for editChannelEvent[day][15]. The tab listener must have
	 * loaded editChannelEvent first.
	 */
	private void updateEventToTable() {
		if(firstTimeZone) {
	        for(int i = 0; i < 12; ++i) {
	            timeZoneTitle[i].setText(timeZoneTitleStr[i]);
	         }
	        for(int day = 0; day < 7; ++day) {
	            for(int timeZone = 0; timeZone < 12; ++timeZone) {
	            	eventButton[day][timeZone].setImageDrawable(EventTypeImageMap.get(editChannelEvent[day][timeZone]));
	            }        	
	        }
		} else {
	        for(int i = 0; i < 12; ++i) {
	            timeZoneTitle[i].setText(timeZoneTitleStr[i + 12]);
	         }
	        for(int day = 0; day < 7; ++day) {
	            for(int timeZone = 0; timeZone < 12; ++timeZone) {
	            	eventButton[day][timeZone].setImageDrawable(EventTypeImageMap.get(editChannelEvent[day][timeZone + 12]));
	            }        	
	        }			
		}
	}
	
    /**
     * Takes the channel from the first entry of channelTabStrList that ends with the tab id. For
     * example, the channel_2 tab gives i = 2 and loads getRecordSchedulerM4ByChannel(2). It then
     * shows the first half again and repaints.
     */
    private OnTabChangeListener tabListener = new OnTabChangeListener() {
		public void onTabChanged(String tabId) {
			int i = 0;

			for (i = 0; i < channelTabStrList.size(); i++) {
				if (channelTabStrList.get(i).endsWith(tabId))
					break;
			}
			
			switch(i) {
			case 0:
					editChannelEvent = _remoteSetting.getRecordSchedulerM4ByChannel(0);
				break;
			case 1:
					editChannelEvent = _remoteSetting.getRecordSchedulerM4ByChannel(1);
				break;
			case 2:
					editChannelEvent = _remoteSetting.getRecordSchedulerM4ByChannel(2);
				break;
			case 3:
					editChannelEvent = _remoteSetting.getRecordSchedulerM4ByChannel(3);
				break;
			}
			
					// Kept for the write-backs in the edit listeners and for reselecting the tab
					// when the view is rebuilt.
					_channelSelect = i;
					
					firstTimeZone = true;
					nextTimeZoneButton.setVisibility(View.VISIBLE);
					preTimeZoneButton.setVisibility(View.INVISIBLE);	
					
					updateEventToTable();					
		}
    }; 
    
    private View.OnClickListener eventButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
        	int day = tableToDay.get(v);
        	int time = tableToTimeZone.get(v);
        	int new_time;
        	// Converts the screen row to an hour. For example, row 3 with the second half shown
        	// gives hour 15.
        	if(!firstTimeZone) {
        		new_time = time + 12;
        	} else {
        		new_time = time;
        	}
        	
			// Cycles Motion_Detected to Hand_Control to Scheduler and back to Motion_Detected. An
			// EVENT_TOTAL slot, which has no image, also moves to Motion_Detected.
			switch (editChannelEvent[day][new_time]) {
			case Motion_Detected:
				editChannelEvent[day][new_time] = RemoteSetting.RecordSchedulerEventTypeMode4.Hand_Control;
				break;
			case Hand_Control:
				editChannelEvent[day][new_time] = RemoteSetting.RecordSchedulerEventTypeMode4.Scheduler;
				break;
			case Scheduler:
			case EVENT_TOTAL:
				editChannelEvent[day][new_time] = RemoteSetting.RecordSchedulerEventTypeMode4.Motion_Detected;
				break;				
			}
        	
        	Log.d("M4", "button[" + day + "][<" + new_time + ">" + timeZoneTitle[time].getText() + "]");
			// Only the tapped button is repainted, through its row index. The whole array is then
			// passed back under the selected channel.
			eventButton[day][time].setImageDrawable(EventTypeImageMap.get(editChannelEvent[day][new_time]));	
			_remoteSetting.setRecordSchedulerM4ByChannel(_channelSelect, editChannelEvent);
		}		
    };
    
	/**
	 * Sets a whole half-day for one day column. The label's index in titleDayViewList gives the
	 * day.
	 */
	private View.OnClickListener titleDayListener = new View.OnClickListener() {
		public void onClick(View v) {
        	int dayIndex = titleDayViewList.indexOf(v);
        	
        	if(dayIndex >= 0) {
    	        for(int i = 0; i < 12; ++i) {
    	        	int time = i;
    	        	if(!firstTimeZone) {
    	        		time = time + 12;
    	        	}
    	        	
    	        	// Row 0's hour is cycled, and rows 1..11 copy it, because time - i is always
    	        	// the first hour of the half. For example, tapping Tuesday in the second half
    	        	// moves hour 12 from Motion_Detected to Hand_Control, then hours 13..23 become
    	        	// Hand_Control too.
    	        	if(i == 0) {
    					switch (editChannelEvent[dayIndex][time]) {
    					case Motion_Detected:
    						editChannelEvent[dayIndex][time] = RemoteSetting.RecordSchedulerEventTypeMode4.Hand_Control;
    						break;
    					case Hand_Control:
    						editChannelEvent[dayIndex][time] = RemoteSetting.RecordSchedulerEventTypeMode4.Scheduler;
    						break;
    					case Scheduler:
    					case EVENT_TOTAL:
    						editChannelEvent[dayIndex][time] = RemoteSetting.RecordSchedulerEventTypeMode4.Motion_Detected;
    						break;				
    					}    	        		
    	        	} else {
        	        	editChannelEvent[dayIndex][time] = editChannelEvent[dayIndex][time - i];
    	        	} 
    	        	
    				// The button is addressed by row i, while the data is addressed by hour.
    				eventButton[dayIndex][i].setImageDrawable(EventTypeImageMap.get(editChannelEvent[dayIndex][time]));	
    	         }  
    	        // Written back once, after all twelve hours of the day are set.
    	        _remoteSetting.setRecordSchedulerM4ByChannel(_channelSelect, editChannelEvent);
        	}
		}		
    };
    
	/**
	 * Sets one hour across the whole week. The label's index in timeZoneViewList gives the row.
	 */
	private View.OnClickListener timeZoneListener = new View.OnClickListener() {
		public void onClick(View v) {
		        	int timeZoneIndex = timeZoneViewList.indexOf(v);
		        	
		        	if(timeZoneIndex >= 0) {
		        		int time = timeZoneIndex;
		        		if(!firstTimeZone) {
		        			time = time + 12;
		        		}
		        		
		        		for(int day = 0; day < 7; ++day) {
		        			// Monday (day 0) is cycled first, and each later day copies Monday's
		        			// new value. For example, tapping row 8 in the first half moves Monday
		        			// 08:00 from Hand_Control to Scheduler, then every day at 08:00
		        			// becomes Scheduler.
		        			if(day == 0) {
		    					switch (editChannelEvent[day][time]) {
		    					case Motion_Detected:
		    						editChannelEvent[day][time] = RemoteSetting.RecordSchedulerEventTypeMode4.Hand_Control;
		    						break;
		    					case Hand_Control:
		    						editChannelEvent[day][time] = RemoteSetting.RecordSchedulerEventTypeMode4.Scheduler;
		    						break;
		    					case Scheduler:
		    					case EVENT_TOTAL:
		    						editChannelEvent[day][time] = RemoteSetting.RecordSchedulerEventTypeMode4.Motion_Detected;
		    						break;				
		    					}
		        				
		        				
		        			}  else {
		        				editChannelEvent[day][time] = editChannelEvent[0][time];
		        			}
		        			
		    				// The column is addressed by the screen row timeZoneIndex, not by the
		    				// hour in time.
		    				eventButton[day][timeZoneIndex].setImageDrawable(EventTypeImageMap.get(editChannelEvent[day][time]));
		        			
		        		}
		        		// Written back once, after all seven days of that hour are set.
		        		_remoteSetting.setRecordSchedulerM4ByChannel(_channelSelect, editChannelEvent);
		        	}
		}		
    };
}
