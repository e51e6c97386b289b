/*
 * Shows the device's mode-1 recording schedules in a list and lets the user add, edit and delete
 * them through dialogs, writing the whole shown list back to the remote setting after each change.
 * onCreateView builds a base date from the device date-time bundle, loads the enabled items into
 * schedulerListMode1, and fills the string lists and maps that turn dialog text into enum values
 * and back; the adapter and every dialog share these lists. The new button and a row click open
 * the same setting dialog, which setMode1DialogViewInfo fills and getSettingMode1FromDialog reads
 * back. On OK the entry is checked for equal start and end times, then by check_schedule, before
 * the list changes. setStreamingRx and setDeviceDateTime must be called before the view is
 * created, setHandler before any OK is pressed, and setFragmentLevel unless setTwoPages(true) was
 * called.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import tw.com.fensavia.streaminglib.MessageType;
import tw.com.fensavia.streaminglib.RecordSchedulerItemMode1;
import tw.com.fensavia.streaminglib.RemoteSetting;
import tw.com.fensavia.streaminglib.RemoteSetting.RecordSchedulerDateMode1;
import tw.com.fensavia.streaminglib.RemoteSetting.RecordSchedulerEnableMode1;
import tw.com.fensavia.streaminglib.StreamingRx;

public class RemoteSettingRecordSchedulerMode1FragmentList extends RemoteSettingFragmentBase{
    
    /**
     * Host activity, set in onAttach; used for strings, inflaters and dialog builders, so none of
     * the view code can run before attach.
     */
    private FragmentActivity _activity;
    private ListView schedulerListView;
    private Button newScheduleButton;
    /**
     * Taken from the StreamingRx in setStreamingRx; loadSchedulerList reads from it and every save
     * writes schedulerListMode1 back to it.
     */
    private RemoteSetting _remoteSetting;
    private StreamingRx _streamingRx;
    private View baseView;
    /**
     * Holds the add or edit dialog that is open now; the OK handlers read its views by id, and
     * onStop cancels it.
     */
    private Dialog settingDialog;
    private Dialog deleteDialog;
    private Handler handler;
    private FragmentLevel _fragmentLevel;
    /**
     * When false, onCreateView calls enterFragment on the fragment level; when true that call is
     * skipped and no fragment level is needed.
     */
    private boolean isTwoPages = false;
    
    private RemoteSettingRecordSchedulerMode1Adapter schedulerMode1Adapter;
    /**
     * Channel labels in camera-number order: index 0 is the all-channel entry and indexes 1 to 4
     * are channels 0 to 3, so a camera value is an index here.
     */
    private ArrayList<String> channelSelectStrList = new ArrayList<String>();
    private ArrayList<RecordSchedulerItemMode1> schedulerListMode1 = new ArrayList<RecordSchedulerItemMode1>();
    /**
     * Forward map from enable mode to its label; modeEnumMode1Map is the reverse, used to read the
     * dialog's mode text back into an enum.
     */
    private HashMap<RecordSchedulerEnableMode1, String> modeStrMode1Map = new HashMap<RemoteSetting.RecordSchedulerEnableMode1, String>();
    private HashMap<RecordSchedulerDateMode1, String> dateStrMode1Map = new HashMap<RemoteSetting.RecordSchedulerDateMode1, String>();
    private HashMap<String, RecordSchedulerEnableMode1> modeEnumMode1Map = new HashMap<String, RemoteSetting.RecordSchedulerEnableMode1>();
    /**
     * Maps each label shown in the date row back to its date kind; each of the 14 formatted dates
     * maps to FixedDay, so a picked date reads back as a fixed day.
     */
    private HashMap<String, RecordSchedulerDateMode1> dateEnumMode1Map = new HashMap<String, RemoteSetting.RecordSchedulerDateMode1>();
    private ArrayList<String> modeStrStrList = new ArrayList<String>();
    /**
     * Choices offered by the date picker list: the 14 fixed dates first, then the 11 weekday and
     * everyday labels.
     */
    private ArrayList<String> dateStrStrList = new ArrayList<String>();
    private ArrayList<String> fixedDayStrList = new ArrayList<String>();
    /**
     * Number of consecutive fixed days offered, starting from the device's current date.
     */
    private final int FixedDayLength = 14;
    /**
     * Device date-time bundle with keys year (short) and month, day, hour, minute, second (bytes);
     * month is 1-based, as the minus one below shows.
     */
    private Bundle deviceDateTime = null;
    /**
     * Device date and time at view creation; given to every item as its base date and used as the
     * default day for a new item.
     */
    private Calendar schedulerBaseDate = null;
    /**
     * Shared date format for the fixed-day labels; the adapter gets the same instance, and parsing
     * in getSettingMode1FromDialog relies on labels in this exact pattern.
     */
    private final SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
    
    public void setFragmentLevel(final FragmentLevel level){
        this._fragmentLevel = level;
    }
    
    /**
     * A null argument leaves any earlier _remoteSetting in place; loadSchedulerList needs a
     * non-null remote setting by the time the view is created.
     */
    public void setStreamingRx(StreamingRx _rx){
        this._streamingRx = _rx;
        if(this._streamingRx != null){
            this._remoteSetting = _streamingRx.getRemoteSettingObj();
        }
    }
    
    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }
    
    public void setTwoPages(boolean twoPages){
        this.isTwoPages = twoPages;
    }
    
    public void setDeviceDateTime(Bundle deviceDateTime){
        this.deviceDateTime = deviceDateTime;
    }
    
    @Override
    public void onAttach(Activity activity) { 
        super.onAttach(activity);
        // The cast means the host must be a FragmentActivity, otherwise a ClassCastException is
        // thrown here.
        this._activity = (FragmentActivity) activity;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        baseView = inflater.inflate(R.layout.remote_setting_record_scheduler_mode_1, container,false);
        newScheduleButton = (Button) baseView.findViewById(R.id.remote_setting_record_scheduler_mode1_new_button);
        newScheduleButton.setOnClickListener(newSchedulerButtonListener);
        
        Calendar date = Calendar.getInstance();
        // This call sets all six fields at once with the month not yet made zero-based; the
        // per-field sets below then overwrite each field, so the final month is the bundle month
        // minus one, for example bundle month 3 gives Calendar.MONTH 2, which is March.
        date.set(deviceDateTime.getShort("year"), deviceDateTime.getByte("month"), 
                deviceDateTime.getByte("day"), deviceDateTime.getByte("hour"), deviceDateTime.getByte("minute"), deviceDateTime.getByte("second"));
        date.set(Calendar.YEAR, deviceDateTime.getShort("year"));
        date.set(Calendar.MONTH, deviceDateTime.getByte("month")-1);
        date.set(Calendar.DATE, deviceDateTime.getByte("day"));
        date.set(Calendar.HOUR_OF_DAY, deviceDateTime.getByte("hour"));
        date.set(Calendar.MINUTE, deviceDateTime.getByte("minute"));
        date.set(Calendar.SECOND, deviceDateTime.getByte("second"));
        
        //set scheduler base date
        schedulerBaseDate = (Calendar) date.clone();
        
        //load from record scheduler m1
        loadSchedulerList();
        
        //channel list
        if(channelSelectStrList.isEmpty()){
            channelSelectStrList.add(_activity.getString(R.string.remote_setting_record_schedule_all_channel));
            channelSelectStrList.add(_activity.getString(R.string.remote_setting_channel_0));
            channelSelectStrList.add(_activity.getString(R.string.remote_setting_channel_1));
            channelSelectStrList.add(_activity.getString(R.string.remote_setting_channel_2));
            channelSelectStrList.add(_activity.getString(R.string.remote_setting_channel_3));
        }
        
        schedulerListView = (ListView) baseView.findViewById(R.id.RecordSchedulerListView);
        
        // The adapter gets the same list object, so later changes to schedulerListMode1 show once
        // the adapter is set on the list view again.
        schedulerMode1Adapter = new RemoteSettingRecordSchedulerMode1Adapter(_activity.getBaseContext(), schedulerListMode1, this._activity);
        modeStrMode1Map.put(RecordSchedulerEnableMode1.Disable, this._activity.getString(R.string.remote_setting_record_schedule_mode1_disable));
        modeStrMode1Map.put(RecordSchedulerEnableMode1.Enable, this._activity.getString(R.string.remote_setting_record_schedule_mode1_enable));
        
        modeEnumMode1Map.put(this._activity.getString(R.string.remote_setting_record_schedule_mode1_disable), RecordSchedulerEnableMode1.Disable);
        modeEnumMode1Map.put(this._activity.getString(R.string.remote_setting_record_schedule_mode1_enable), RecordSchedulerEnableMode1.Enable);
        
        if(modeStrStrList.isEmpty()){
            modeStrStrList.add(this._activity.getString(R.string.remote_setting_record_schedule_mode1_disable));
            modeStrStrList.add(this._activity.getString(R.string.remote_setting_record_schedule_mode1_enable));
        }
        
        
        
        //get 14day
        for(int index = 0; index < FixedDayLength; index++){
            String formattedDate = df.format(date.getTime());
            fixedDayStrList.add(formattedDate);
            date.add(Calendar.DAY_OF_MONTH, 1);
        }
        
        for(int index = 0; index < FixedDayLength; index++)
        {
            dateEnumMode1Map.put(fixedDayStrList.get(index), RecordSchedulerDateMode1.FixedDay);
        }
        
        
        dateStrMode1Map.put(RecordSchedulerDateMode1.Mon_Fri, this._activity.getString(R.string.remote_setting_record_schedule_date_mon_fri));
        dateStrMode1Map.put(RecordSchedulerDateMode1.Mon_Sat, this._activity.getString(R.string.remote_setting_record_schedule_date_mon_sat));
        dateStrMode1Map.put(RecordSchedulerDateMode1.Sat_Sun, this._activity.getString(R.string.remote_setting_record_schedule_date_sat_sun));
        dateStrMode1Map.put(RecordSchedulerDateMode1.Sun, this._activity.getString(R.string.remote_setting_record_schedule_date_sun));
        dateStrMode1Map.put(RecordSchedulerDateMode1.Mun, this._activity.getString(R.string.remote_setting_record_schedule_date_mon));
        dateStrMode1Map.put(RecordSchedulerDateMode1.Tue, this._activity.getString(R.string.remote_setting_record_schedule_date_tue));
        dateStrMode1Map.put(RecordSchedulerDateMode1.Wed, this._activity.getString(R.string.remote_setting_record_schedule_date_wed));
        dateStrMode1Map.put(RecordSchedulerDateMode1.Thr, this._activity.getString(R.string.remote_setting_record_schedule_date_thr));
        dateStrMode1Map.put(RecordSchedulerDateMode1.Fri, this._activity.getString(R.string.remote_setting_record_schedule_date_fri));
        dateStrMode1Map.put(RecordSchedulerDateMode1.Sat, this._activity.getString(R.string.remote_setting_record_schedule_date_sat));
        dateStrMode1Map.put(RecordSchedulerDateMode1.Everyday, this._activity.getString(R.string.remote_setting_record_schedule_date_everyday));
        
        dateEnumMode1Map.put(this._activity.getString(R.string.remote_setting_record_schedule_date_mon_fri), RecordSchedulerDateMode1.Mon_Fri);
        dateEnumMode1Map.put(this._activity.getString(R.string.remote_setting_record_schedule_date_mon_sat), RecordSchedulerDateMode1.Mon_Sat);
        dateEnumMode1Map.put(this._activity.getString(R.string.remote_setting_record_schedule_date_sat_sun), RecordSchedulerDateMode1.Sat_Sun);
        dateEnumMode1Map.put(this._activity.getString(R.string.remote_setting_record_schedule_date_sun), RecordSchedulerDateMode1.Sun);
        dateEnumMode1Map.put(this._activity.getString(R.string.remote_setting_record_schedule_date_mon), RecordSchedulerDateMode1.Mun);
        dateEnumMode1Map.put(this._activity.getString(R.string.remote_setting_record_schedule_date_tue), RecordSchedulerDateMode1.Tue);
        dateEnumMode1Map.put(this._activity.getString(R.string.remote_setting_record_schedule_date_wed), RecordSchedulerDateMode1.Wed);
        dateEnumMode1Map.put(this._activity.getString(R.string.remote_setting_record_schedule_date_thr), RecordSchedulerDateMode1.Thr);
        dateEnumMode1Map.put(this._activity.getString(R.string.remote_setting_record_schedule_date_fri), RecordSchedulerDateMode1.Fri);
        dateEnumMode1Map.put(this._activity.getString(R.string.remote_setting_record_schedule_date_sat), RecordSchedulerDateMode1.Sat);
        dateEnumMode1Map.put(this._activity.getString(R.string.remote_setting_record_schedule_date_everyday), RecordSchedulerDateMode1.Everyday);
        
        // The date choices are built only when empty; they copy the first 14 entries of
        // fixedDayStrList, so the fixed dates come before the weekday labels.
        if(dateStrStrList.isEmpty()){
            
            for(int index = 0; index < FixedDayLength; index++)
            {
                dateStrStrList.add(fixedDayStrList.get(index));
            }
            
            dateStrStrList.add(this._activity.getString(R.string.remote_setting_record_schedule_date_mon_fri));
            dateStrStrList.add(this._activity.getString(R.string.remote_setting_record_schedule_date_mon_sat));
            dateStrStrList.add(this._activity.getString(R.string.remote_setting_record_schedule_date_sat_sun));
            dateStrStrList.add(this._activity.getString(R.string.remote_setting_record_schedule_date_sun));
            dateStrStrList.add(this._activity.getString(R.string.remote_setting_record_schedule_date_mon));
            dateStrStrList.add(this._activity.getString(R.string.remote_setting_record_schedule_date_tue));
            dateStrStrList.add(this._activity.getString(R.string.remote_setting_record_schedule_date_wed));
            dateStrStrList.add(this._activity.getString(R.string.remote_setting_record_schedule_date_thr));
            dateStrStrList.add(this._activity.getString(R.string.remote_setting_record_schedule_date_fri));
            dateStrStrList.add(this._activity.getString(R.string.remote_setting_record_schedule_date_sat));
            dateStrStrList.add(this._activity.getString(R.string.remote_setting_record_schedule_date_everyday));
        }
        
        schedulerMode1Adapter.setDateStrList(dateStrStrList);
        schedulerMode1Adapter.setCameraStrList(channelSelectStrList);
        schedulerMode1Adapter.setDateFormat(df);
        schedulerMode1Adapter.setDeviceDateTime(deviceDateTime);
        
        // Setting the adapter makes the list view build its rows from schedulerListMode1; the add,
        // edit and delete paths set it again to refresh the rows.
        schedulerListView.setAdapter(schedulerMode1Adapter);
        
        schedulerListView.setOnItemClickListener(schedulerItemListener);
        schedulerListView.setOnItemLongClickListener(schedulerItemLongListener);
        
        if(!isTwoPages){
            _fragmentLevel.enterFragment();
        }
        
        return baseView;
    }
    
    @Override
    public void onStop(){
        super.onStop();
        // cancel closes the edit dialog without running its OK handler, so entries the user has
        // not confirmed are dropped when the fragment stops.
        closeDialog(settingDialog);
    }
    
    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // The delete question acts on this view's list, so it goes with the view.
        closeDialog(deleteDialog);
    }
    
    /**
     * Asks for confirmation, then removes the item at index from schedulerListMode1 and sends the
     * shortened list; cancel leaves everything unchanged.
     */
    private void schedulerItemDelete(final int index)
    {
        deleteDialog = genDialog(_activity.getString(R.string.remote_setting_record_schedule),
                null, 
                _activity.getString(R.string.remote_setting_record_schedule_delete_check),
                new DialogInterface.OnClickListener(){
            
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Index comes from the clicked row and is used directly on schedulerListMode1, so
                // it must still be in range when OK is pressed.
                schedulerListMode1.remove(index);
                schedulerListView.setAdapter(schedulerMode1Adapter);
                // The whole shown list is sent, not only the change.
                _remoteSetting.setRecordSchedulerM1(schedulerListMode1);
            }
                                    
                },
                new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){}
                });
        deleteDialog.show();
    }
    
    /**
     * Opens the setting dialog for the item at index; the stored item is changed only in the OK
     * branch that passes every check.
     */
    private void schedulerItemModify(final int index)
    {
        // modifyItem is a copy used only to fill the dialog, so the stored item is untouched while
        // the dialog is open or if it is cancelled.
        RecordSchedulerItemMode1 modifyItem = new RecordSchedulerItemMode1();
        RecordSchedulerItemMode1 originalItem = (RecordSchedulerItemMode1) schedulerMode1Adapter.getItem(index);
        modifyItem.setRecordEnableModeMode1(originalItem.recordEnableModeMode1());
        modifyItem.setCamera(originalItem.recordCamera());
        modifyItem.setDate(originalItem.recordDate());
        modifyItem.setYear(originalItem.recordYear());
        modifyItem.setMonth(originalItem.recordMonth());
        modifyItem.setDay(originalItem.recordDay());
        modifyItem.setStartTime(originalItem.recordStartHour(), originalItem.recordStartMinute());
        modifyItem.setEndTime(originalItem.recordEndHour(), originalItem.recordEndMinute());
        modifyItem.setBaseDate(schedulerBaseDate);
        modifyItem.CountIndex();
        
        settingDialog = genDialog(this._activity.getString(R.string.remote_setting_record_schedule),
                this._activity.getLayoutInflater().inflate(R.layout.remote_setting_record_scheduler_setting, null),
                null,
                new DialogInterface.OnClickListener(){
            
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Reads the dialog's current choices into a fresh item and gives it the base date
                // before the checks, as is done when the item is first shown.
                RecordSchedulerItemMode1 dialogItem = getSettingMode1FromDialog(settingDialog);
                RecordSchedulerItemMode1 settingItem = schedulerListMode1.get(index);
                dialogItem.setBaseDate(schedulerBaseDate);
                dialogItem.CountIndex();
                
                // Passes the edited item's list position, while the new-item path passes -1 in
                // that place.
                check_schedule checkSchedule = new check_schedule(schedulerListMode1, dialogItem, index, schedulerBaseDate);
                
                // Checks run in order: equal start and end time, then isExist, then isOverlap; the
                // first that matches posts its toast and nothing is saved. The AlertDialog button
                // closes the dialog in every case, so the user must reopen it to try again.
                if((dialogItem.recordStartHour()==dialogItem.recordEndHour()) && 
                   (dialogItem.recordStartMinute()==dialogItem.recordEndMinute()))
                {
                    // Posts a message whose what is the ShowToast ordinal and whose obj is the
                    // text, to the handler set by setHandler; a null handler here throws.
                    handler.obtainMessage(MessageType.ShowToast.ordinal(), 
                            _activity.getString(R.string.remote_setting_record_schedule_end_time_start_time_euqal)).sendToTarget();
                }else if(checkSchedule.isExist())
                {
                    handler.obtainMessage(MessageType.ShowToast.ordinal(), 
                            _activity.getString(R.string.remote_setting_record_schedule_time_duplicate)).sendToTarget();
                }else if(checkSchedule.isOverlap())
                {
                    handler.obtainMessage(MessageType.ShowToast.ordinal(), 
                            _activity.getString(R.string.remote_setting_record_schedule_overlap)).sendToTarget();
                }else{
                    
                    // Copies the accepted values into the stored object in place; per the
                    // loadSchedulerList note this is the same object the remote setting holds.
                    settingItem.setRecordEnableModeMode1(dialogItem.recordEnableModeMode1());
                    settingItem.setCamera(dialogItem.recordCamera());
                    settingItem.setDate(dialogItem.recordDate());
                    settingItem.setYear(dialogItem.recordYear());
                    settingItem.setMonth(dialogItem.recordMonth());
                    settingItem.setDay(dialogItem.recordDay());
                    settingItem.setStartTime(dialogItem.recordStartHour(), dialogItem.recordStartMinute());
                    settingItem.setEndTime(dialogItem.recordEndHour(), dialogItem.recordEndMinute());
                    settingItem.setBaseDate(schedulerBaseDate);
                    settingItem.CountIndex();
                    
                    schedulerListView.setAdapter(schedulerMode1Adapter);
                    _remoteSetting.setRecordSchedulerM1(schedulerListMode1);
                }
                
            }
        }, 
        new DialogInterface.OnClickListener(){
            
            @Override
            public void onClick(DialogInterface dialog, int which)
            {}
            
                });
        // show comes before setMode1DialogViewInfo because an AlertDialog installs its content
        // view only when it is created during show; before that findViewById returns null.
        settingDialog.show();
        setMode1DialogViewInfo(settingDialog, modifyItem);
    }
    
    private void closeDialog(Dialog _dialog){
        if( _dialog != null){
            _dialog.cancel();
        }
    }
    
    /**
     * Builds a non-cancelable alert dialog; each null argument leaves out that part, so a null
     * view gives a message dialog and a null message gives a custom-view dialog.
     */
    private Dialog genDialog(final String title, final View view,
            final String msg, final DialogInterface.OnClickListener positiveEvent, 
            final DialogInterface.OnClickListener negativeEvent){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this._activity).setTitle(title);
        if(msg != null){
            dialog.setMessage(msg);
        }
        if(positiveEvent != null){
            dialog.setPositiveButton(this._activity.getString(R.string.button_ok), positiveEvent);
        }
        if(negativeEvent != null){
            dialog.setNegativeButton(this._activity.getString(R.string.button_cancel), negativeEvent);
        }
        if(view != null){
            dialog.setView(view);
        }
        // The back key and outside touches do not close the dialog, so only the OK or Cancel
        // buttons end it.
        dialog.setCancelable(false);
        return dialog.create();
    }
    
    /**
     * Writes an item's values into the setting dialog's views and hooks the mode, date and channel
     * rows to their picker listeners; the dialog must already be shown.
     */
    private void setMode1DialogViewInfo(Dialog dialog, RecordSchedulerItemMode1 schedulerItem){
        LinearLayout modeLayout = (LinearLayout) dialog.findViewById(R.id.SchedulerSettingModeLayout);
        LinearLayout dateLayout = (LinearLayout) dialog.findViewById(R.id.SchedulerSettingDateLayout);
        LinearLayout cameraLayout = (LinearLayout) dialog.findViewById(R.id.SchedulerSettingChannelLayout);
        
        TextView mode = (TextView) dialog.findViewById(R.id.SchedulerSettingModeInfo);
        TextView camera = (TextView) dialog.findViewById(R.id.SchedulerSettingChannelInfo);
        TextView date = (TextView) dialog.findViewById(R.id.SchedulerSettingDateInfo);
        TimePicker start = (TimePicker) dialog.findViewById(R.id.SchedulerSettingStartTimePicker);
        TimePicker end = (TimePicker) dialog.findViewById(R.id.SchedulerSettingEndTimePicker);
        
        TextView modeTitle = (TextView) dialog.findViewById(R.id.SchedulerSettingModeTitle);
        View modeSeparated = dialog.findViewById(R.id.SchedulerSettingModeSeparated);
        
        // The mode row is hidden, yet its text is still set below, because
        // getSettingMode1FromDialog reads the enable mode back from that hidden text.
        modeTitle.setVisibility(View.GONE);
        mode.setVisibility(View.GONE);
        modeSeparated.setVisibility(View.GONE);
        
        // Both pickers follow the device's 12 or 24 hour setting.
        start.setIs24HourView(DateFormat.is24HourFormat(this._activity));
        end.setIs24HourView(DateFormat.is24HourFormat(this._activity));
        
        mode.setText(modeStrMode1Map.get(schedulerItem.recordEnableModeMode1()));
        // recordCamera is used as an index into the channel labels, so it must be between 0 and 4.
        camera.setText(channelSelectStrList.get(schedulerItem.recordCamera()));

        if(schedulerItem.recordDate() == RecordSchedulerDateMode1.FixedDay){
            Calendar dateCalendar = Calendar.getInstance();
            
            // A year of 2000 or less, such as the 0 stored for weekday items, is shown as the
            // device's current date instead.
            if(schedulerItem.recordYear() > 2000){
                dateCalendar.set(Calendar.YEAR, schedulerItem.recordYear());
                dateCalendar.set(Calendar.MONTH, schedulerItem.recordMonth()-1);
                dateCalendar.set(Calendar.DATE, schedulerItem.recordDay());
            }else{
                dateCalendar.set(Calendar.YEAR, deviceDateTime.getShort("year"));
                dateCalendar.set(Calendar.MONTH, deviceDateTime.getByte("month")-1);
                dateCalendar.set(Calendar.DATE, deviceDateTime.getByte("day"));
            }
            
            String formattedDate = df.format(dateCalendar.getTime());
            date.setText(formattedDate);
        }else{
            // Weekday and everyday kinds show their label from dateStrMode1Map; that label maps
            // back to the same kind through dateEnumMode1Map.
            date.setText(dateStrMode1Map.get(schedulerItem.recordDate()));
        }
        
        start.setCurrentHour(schedulerItem.recordStartHour());
        start.setCurrentMinute(schedulerItem.recordStartMinute());
        end.setCurrentHour(schedulerItem.recordEndHour());
        end.setCurrentMinute(schedulerItem.recordEndMinute());
        
        modeLayout.setOnClickListener(modeListener);
        dateLayout.setOnClickListener(dateListener);
        cameraLayout.setOnClickListener(cameraListener);
    }
    
    /**
     * Rebuilds a schedule item from the dialog's shown text and pickers by reverse lookup; each
     * label must exactly match one of the strings stored in onCreateView.
     */
    private RecordSchedulerItemMode1 getSettingMode1FromDialog(Dialog settingDialog){
        RecordSchedulerItemMode1 item = new RecordSchedulerItemMode1();
        
        TextView mode = (TextView) settingDialog.findViewById(R.id.SchedulerSettingModeInfo);
        TextView camera = (TextView) settingDialog.findViewById(R.id.SchedulerSettingChannelInfo);
        TextView date = (TextView) settingDialog.findViewById(R.id.SchedulerSettingDateInfo);
        TimePicker start = (TimePicker) settingDialog.findViewById(R.id.SchedulerSettingStartTimePicker);
        TimePicker end = (TimePicker) settingDialog.findViewById(R.id.SchedulerSettingEndTimePicker);
        
        item.setRecordEnableModeMode1(modeEnumMode1Map.get(mode.getText()));
        // The label's position in channelSelectStrList becomes the camera value; for example the
        // channel 1 label is at index 2, and a label not in the list gives -1.
        item.setCamera(channelSelectStrList.indexOf(camera.getText()));
        item.setDate(dateEnumMode1Map.get(date.getText()));
        
        // Only fixed days carry a calendar date; other kinds store year, month and day as 0.
        if(item.recordDate() == RecordSchedulerDateMode1.FixedDay){
            Calendar fixedDate = Calendar.getInstance();
            try {
                // Parses the yyyy/MM/dd label; Calendar months are zero-based, hence the plus one,
                // so a label with month 03 gives MONTH 2 and setMonth(3). On a parse failure the
                // stack trace is printed and the date fields stay unset.
                fixedDate.setTime(this.df.parse((String) date.getText()));
                item.setYear(fixedDate.get(Calendar.YEAR));
                item.setMonth(fixedDate.get(Calendar.MONTH)+1);
                item.setDay(fixedDate.get(Calendar.DAY_OF_MONTH));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else{
            item.setYear(0);
            item.setMonth(0);
            item.setDay(0);
        }
        
        item.setStartTime(start.getCurrentHour(), start.getCurrentMinute());
        item.setEndTime(end.getCurrentHour(), end.getCurrentMinute());
        
        return item;
    }
    
    /**
     * Shows a single-choice list with checkedStr preselected; the caller's listener handles a
     * pick, and Cancel only closes the list.
     */
    private void showListDialog(String title, String[] listStr, String checkedStr, DialogInterface.OnClickListener listener){
        AlertDialog.Builder listDialog = new AlertDialog.Builder(this._activity);
        int checkedItem;
        ArrayList<String> list = new ArrayList<String>(Arrays.asList(listStr));
        DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        };
        // Finds the position of checkedStr by equality; when nothing matches, the loop leaves
        // checkedItem equal to the list size, past the last entry.
        for(checkedItem = 0; checkedItem < list.size(); checkedItem++){
            if(list.get(checkedItem).equals(checkedStr)){
                break;
            }
        }
        listDialog.setTitle(title);
        listDialog.setNegativeButton(this._activity.getString(R.string.button_cancel), cancelClick);
        listDialog.setSingleChoiceItems(listStr, checkedItem, listener);
        
        listDialog.show();
    }

    View.OnClickListener newSchedulerButtonListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v)
        {
            // At most six schedules can be shown; with six already present the button does
            // nothing.
            if(schedulerListMode1.size() < 6){
                
                // Defaults for a new entry: enabled, all channels, fixed day on the base date,
                // 00:00 to 00:00. Pressing OK without changing the times is therefore refused by
                // the equal-time check.
                RecordSchedulerItemMode1 settingItem = new RecordSchedulerItemMode1();
                settingItem.setBaseDate(schedulerBaseDate);
                settingItem.setRecordEnableModeMode1(RecordSchedulerEnableMode1.Enable);
                settingItem.setCamera(0);
                settingItem.setDate(RecordSchedulerDateMode1.FixedDay);
                settingItem.setYear(schedulerBaseDate.get(Calendar.YEAR));
                settingItem.setMonth(schedulerBaseDate.get(Calendar.MONTH)+1);
                settingItem.setDay(schedulerBaseDate.get(Calendar.DAY_OF_MONTH));
                settingItem.setStartTime(0, 0);
                settingItem.setEndTime(0, 0);
                
                settingDialog = genDialog(_activity.getString(R.string.remote_setting_record_schedule),
                            _activity.getLayoutInflater().inflate(R.layout.remote_setting_record_scheduler_setting, null),
                            null,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    RecordSchedulerItemMode1 dialogItem = getSettingMode1FromDialog(settingDialog);
                                    dialogItem.setBaseDate(schedulerBaseDate);
                                    dialogItem.CountIndex();
                                    
                                    // -1 stands where the edit path passes the edited item's
                                    // position, as this item is not yet in the list.
                                    check_schedule checkSchedule = new check_schedule(schedulerListMode1, dialogItem, -1, schedulerBaseDate);
                                    
                                    if((dialogItem.recordStartHour()==dialogItem.recordEndHour()) && 
                                       (dialogItem.recordStartMinute()==dialogItem.recordEndMinute()))
                                    {
                                        handler.obtainMessage(MessageType.ShowToast.ordinal(), 
                                                _activity.getString(R.string.remote_setting_record_schedule_end_time_start_time_euqal)).sendToTarget();
                                    }else if(checkSchedule.isExist())
                                    {
                                        handler.obtainMessage(MessageType.ShowToast.ordinal(), 
                                                _activity.getString(R.string.remote_setting_record_schedule_time_duplicate)).sendToTarget();
                                    }else if(checkSchedule.isOverlap())
                                    {
                                        handler.obtainMessage(MessageType.ShowToast.ordinal(), 
                                                _activity.getString(R.string.remote_setting_record_schedule_overlap)).sendToTarget();
                                    }else{
                                        // The new item is added only after passing all three
                                        // checks, then the whole list is sent.
                                        schedulerListMode1.add(dialogItem);
                                        schedulerListView.setAdapter(schedulerMode1Adapter);
                                        _remoteSetting.setRecordSchedulerM1(schedulerListMode1);
                                    }
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {}
                            });
                    settingDialog.show();
                    setMode1DialogViewInfo(settingDialog, settingItem);
            }
        }
    };
    
    AdapterView.OnItemLongClickListener schedulerItemLongListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3)
        {
            // The row id arg3 is cast to int and used as the list index; arg2, the position, is
            // not used.
            final int index = (int) arg3;
            schedulerItemDelete(index);
            return true;
        }
    };
    
    AdapterView.OnItemClickListener schedulerItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3)
        {
            final int index = (int) arg3;
            schedulerItemModify(index);
        }
    };
    
    /**
     * The view passed in is the clicked row layout, so info and title are looked up inside it.
     */
    View.OnClickListener modeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            final TextView info = (TextView) v.findViewById(R.id.SchedulerSettingModeInfo);
            TextView title = (TextView) v.findViewById(R.id.SchedulerSettingModeTitle);
            DialogInterface.OnClickListener ListClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A pick replaces the row text only when it differs, then closes the list,
                    // leaving the setting dialog open with the new text.
                    if(!info.getText().equals(modeStrStrList.get(which))){
                        info.setText(modeStrStrList.get(which));
                    }
                    dialog.cancel();
                }
            };
            showListDialog(String.valueOf(title.getText()), modeStrStrList.toArray(new String[modeStrStrList.size()]), String.valueOf(info.getText()), ListClick);
        }
    };
    
    /**
     * Offers the 14 fixed dates and the weekday labels; the chosen label decides the date kind
     * when the dialog is read back.
     */
    View.OnClickListener dateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            final TextView info = (TextView) v.findViewById(R.id.SchedulerSettingDateInfo);
            TextView title = (TextView) v.findViewById(R.id.SchedulerSettingDateTitle);
            DialogInterface.OnClickListener ListClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Writing the label here is what changes the date kind, since
                    // getSettingMode1FromDialog maps this text to an enum.
                    if(!info.getText().equals(dateStrStrList.get(which)))
                        info.setText(dateStrStrList.get(which));
                    dialog.cancel();
                }
            };
            showListDialog(String.valueOf(title.getText()), dateStrStrList.toArray(new String[dateStrStrList.size()]), String.valueOf(info.getText()), ListClick);
        }
    };
    
    /**
     * The channel chosen here is saved as its index in channelSelectStrList.
     */
    View.OnClickListener cameraListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            final TextView info = (TextView) v.findViewById(R.id.SchedulerSettingChannelInfo);
            TextView title = (TextView) v.findViewById(R.id.SchedulerSettingChannelTitle);
            DialogInterface.OnClickListener ListClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The row keeps the label text, and getSettingMode1FromDialog turns it back
                    // into a camera index with indexOf.
                    if(!info.getText().equals(channelSelectStrList.get(which)))
                        info.setText(channelSelectStrList.get(which));
                    dialog.cancel();
                }
            };
            showListDialog(String.valueOf(title.getText()), channelSelectStrList.toArray(new String[channelSelectStrList.size()]), String.valueOf(info.getText()), ListClick);
        }
    };
    
    /**
     * Only stored items that are Enabled and for which dateOverScheduleSetting() is false go into
     * schedulerListMode1. Every save below passes schedulerListMode1, so a save sends only these
     * shown items. The list holds the same objects as the remote setting's list, not copies. It is
     * emptied first, so a view made again on the same instance does not list them twice.
     */
    private void loadSchedulerList(){
        this.schedulerListMode1.clear();
        for(int i = 0; i < _remoteSetting.getRecordSchedulerM1().size(); i++){
            // Every stored item, kept or skipped, gets the current base date before its mode and
            // date checks run.
            _remoteSetting.getRecordSchedulerM1().get(i).setBaseDate(schedulerBaseDate);
            
            if(_remoteSetting.getRecordSchedulerM1().get(i).recordEnableModeMode1() == RecordSchedulerEnableMode1.Enable){
                if(!_remoteSetting.getRecordSchedulerM1().get(i).dateOverScheduleSetting()){
                    this.schedulerListMode1.add(_remoteSetting.getRecordSchedulerM1().get(i));
                }
            }
        }
    }
}
