/*
 * Edits the receiver's mode-3 record schedule in a tabbed list with an edit dialog. setStreamingRx
 * and onAttach must run before onCreateView, which fills the label lists once, builds the tabs
 * over one shared list view and shows the list of _tabSelect. A row tap opens a dialog filled from
 * that schedule item. The mode and date rows open their own choice lists, which write the chosen
 * label into the info text. OK reads the labels and pickers back into the item, hands the tab's
 * list to the matching setter and rebuilds the adapter.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Arrays;

import tw.com.fensavia.streaminglib.RecordSchedulerItem;
import tw.com.fensavia.streaminglib.RemoteSetting;
import tw.com.fensavia.streaminglib.RemoteSetting.RecordSchedulerDate;
import tw.com.fensavia.streaminglib.RemoteSetting.RecordSchedulerEnable;
import tw.com.fensavia.streaminglib.StreamingRx;

/**
 * This class shows the mode-3 record schedules: one tab for all channels and one per channel,
 * each with its five fixed entries. Tapping a row edits that entry in a dialog; the mode Clear
 * empties it, since every list must keep its five entries. The tab's whole list is written back
 * to the remote setting on each change.
 */
public class RemoteSettingRecordSchedulerFragmentList extends RemoteSettingFragmentBase {

    /**
     * Set in onAttach and needed by every string lookup, adapter and dialog here.
     */
    private FragmentActivity _activity;
    private View baseView;
    private TabHost tabHost;
    private ListView schedulerListView;
    private RemoteSetting _remoteSetting;
    private StreamingRx _streamingRx;
    private FragmentLevel _fragmentLevel;
    private boolean isTwoPages = false;
    /**
     * The last edit dialog built. onStop cancels it, and the OK handler reads the views from it.
     */
    private Dialog settingDialog;
    /**
     * Tab 0 is the all-channels list, tabs 1 to 4 are channels 0 to 3.
     */
    private int _tabSelect = 0;

    /**
     * Tab labels, also used as the tab tags, so a tab's index is its position in this list.
     */
    private ArrayList<String> tabStrList = new ArrayList<String>();
    /**
     * Each label list is index-aligned with its enum list. Text shown in the dialog is converted
     * back to an enum by its position.
     */
    private ArrayList<String> modeStrList = new ArrayList<String>();
    /**
     * Clear sits at position 0, so picking the first mode label sets Clear.
     */
    private ArrayList<RecordSchedulerEnable> modeEnumList = new ArrayList<RecordSchedulerEnable>(
            Arrays.asList(RecordSchedulerEnable.Clear, RecordSchedulerEnable.Continuous_Recording,
                    RecordSchedulerEnable.Motion_Detection_Recording));
    /**
     * Eleven labels, filled in onCreateView in the same order as dateEnumList.
     */
    private ArrayList<String> dateStrList = new ArrayList<String>();
    /**
     * Example: the fifth label, for Monday, is at position 4 and maps to RecordSchedulerDate.Mun.
     */
    private ArrayList<RecordSchedulerDate> dateEnumList = new ArrayList<RecordSchedulerDate>(
            Arrays.asList(RecordSchedulerDate.Mon_Fri, RecordSchedulerDate.Mon_Sat, RecordSchedulerDate.Sat_Sun,
                    RecordSchedulerDate.Sun, RecordSchedulerDate.Mun, RecordSchedulerDate.Tue,
                    RecordSchedulerDate.Wed, RecordSchedulerDate.Thr, RecordSchedulerDate.Fri,
                    RecordSchedulerDate.Sat, RecordSchedulerDate.Everyday));

    public void setFragmentLevel(final FragmentLevel level) {
        this._fragmentLevel = level;
    }

    /**
     * This must be called with a non-null rx before onCreateView.
     */
    public void setStreamingRx(StreamingRx _rx) {
        this._streamingRx = _rx;
        if (this._streamingRx != null) {
            // A null rx leaves _remoteSetting as it was.
            this._remoteSetting = _streamingRx.getRemoteSettingObj();
        }
    }

    public void setTwoPages(boolean twoPages) {
        this.isTwoPages = twoPages;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the host is not a FragmentActivity.
        this._activity = (FragmentActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false; the fragment manager adds the returned view to the container.
        baseView = inflater.inflate(R.layout.remote_setting_detail_tabs, container, false);
        TextView title = (TextView) baseView.findViewById(R.id.remote_setting_detail_tabs_title);
        title.setText(_activity.getString(R.string.remote_setting_record_schedule));

        // Only tabStrList is checked, but the mode and date lists are filled in the same block, so
        // all three are built together exactly once.
        if (tabStrList.isEmpty()) {
            tabStrList.add(_activity.getString(R.string.remote_setting_record_schedule_all_channel));
            tabStrList.add(_activity.getString(R.string.remote_setting_channel_0));
            tabStrList.add(_activity.getString(R.string.remote_setting_channel_1));
            tabStrList.add(_activity.getString(R.string.remote_setting_channel_2));
            tabStrList.add(_activity.getString(R.string.remote_setting_channel_3));

            modeStrList.add(_activity.getString(R.string.remote_setting_record_schedule_mode_clear));
            modeStrList.add(_activity.getString(R.string.remote_setting_record_schedule_mode_cotinue));
            modeStrList.add(_activity.getString(R.string.remote_setting_record_schedule_mode_motion_detect));

            dateStrList.add(_activity.getString(R.string.remote_setting_record_schedule_date_mon_fri));
            dateStrList.add(_activity.getString(R.string.remote_setting_record_schedule_date_mon_sat));
            dateStrList.add(_activity.getString(R.string.remote_setting_record_schedule_date_sat_sun));
            dateStrList.add(_activity.getString(R.string.remote_setting_record_schedule_date_sun));
            dateStrList.add(_activity.getString(R.string.remote_setting_record_schedule_date_mon));
            dateStrList.add(_activity.getString(R.string.remote_setting_record_schedule_date_tue));
            dateStrList.add(_activity.getString(R.string.remote_setting_record_schedule_date_wed));
            dateStrList.add(_activity.getString(R.string.remote_setting_record_schedule_date_thr));
            dateStrList.add(_activity.getString(R.string.remote_setting_record_schedule_date_fri));
            dateStrList.add(_activity.getString(R.string.remote_setting_record_schedule_date_sat));
            dateStrList.add(_activity.getString(R.string.remote_setting_record_schedule_date_everyday));
        }

        schedulerListView = (ListView) baseView.findViewById(R.id.RecordSchedulerListView);
        // The listener reads _tabSelect when a row is tapped, so a row always edits the list of
        // the tab in view.
        schedulerListView.setOnItemClickListener(schedulerItemListener);

        // All five tabs share the one info frame; a tab change only swaps the list shown in it.
        tabHost = (TabHost) baseView.findViewById(R.id.detail_tabhost);
        // setup must come before addTab when the TabHost is taken from a layout by id.
        tabHost.setup();
        for (String tab : tabStrList) {
            // The label serves as both tag and indicator, which tabListener relies on to recover
            // the tab index.
            tabHost.addTab(tabHost.newTabSpec(tab).setIndicator(tab, null).setContent(R.id.detail_infoFrame));
        }
        // Restores the tab chosen before the view was recreated. The listener is attached only
        // afterwards, so this call does not fire it.
        tabHost.setCurrentTab(_tabSelect);
        tabHost.setOnTabChangedListener(tabListener);
        // Called directly because the tab listener was not yet set when the current tab was
        // chosen.
        showSchedulerList();

        if (!isTwoPages) {
            // The fragment level is entered only in single-page layout.
            _fragmentLevel.enterFragment();
        }

        return baseView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // An open edit dialog is cancelled when the fragment stops; its changes are lost, since
        // only OK applies them.
        if (settingDialog != null) {
            settingDialog.cancel();
        }
    }

    /**
     * Returns the remote setting's own list for a tab, so edits to its items change the setting.
     */
    private ArrayList<RecordSchedulerItem> schedulerList(int tab) {
        if (tab == 0) {
            // Example: tab 3 reads channel 2 through getRecordSchedulerM3ByChannel(2).
            return _remoteSetting.getRecordSchedulerM3AllChannels();
        }
        return _remoteSetting.getRecordSchedulerM3ByChannel(tab - 1);
    }

    private void showSchedulerList() {
        // A fresh adapter on every call; this is how every edit and every tab change redraws the
        // rows.
        schedulerListView.setAdapter(new RemoteSettingRecordSchedulerAdapter(_activity,
                schedulerList(_tabSelect), _activity));
    }

    private void schedulerItemModify(final int tab, final int index) {
        // item is taken from the tab's list at the tapped position. tab and index are fixed when
        // the row is tapped, so OK writes to that entry.
        final RecordSchedulerItem item = schedulerList(tab).get(index);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this._activity)
                .setTitle(_activity.getString(R.string.remote_setting_record_schedule));
        // The parent is null because the dialog supplies its own when it shows the view.
        dialog.setView(_activity.getLayoutInflater().inflate(R.layout.remote_setting_record_scheduler_setting, null));
        dialog.setPositiveButton(_activity.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reads from the field settingDialog, which is the dialog built below when OK is
                // pressed.
                getSettingFromDialog(settingDialog, item);
                // Tab 0 writes the all-channels list; any other tab writes channel tab - 1.
                if (tab == 0) {
                    _remoteSetting.setRecordSchedulerM3AllChannels(schedulerList(tab));
                } else {
                    _remoteSetting.setRecordSchedulerM3ByChannel(tab - 1, schedulerList(tab));
                }
                showSchedulerList();
            }
        });
        // Cancel does nothing, so the item keeps its values.
        dialog.setNegativeButton(_activity.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Only the buttons close the dialog.
        dialog.setCancelable(false);
        settingDialog = dialog.create();
        settingDialog.show();
        // The views exist only once the dialog is shown.
        setDialogViewInfo(settingDialog, item);
    }

    /**
     * Copies item into the dialog's views and connects the mode and date rows to their choice
     * lists.
     */
    private void setDialogViewInfo(Dialog dialog, RecordSchedulerItem item) {
        TextView mode = (TextView) dialog.findViewById(R.id.SchedulerSettingModeInfo);
        TextView date = (TextView) dialog.findViewById(R.id.SchedulerSettingDateInfo);
        TimePicker start = (TimePicker) dialog.findViewById(R.id.SchedulerSettingStartTimePicker);
        TimePicker end = (TimePicker) dialog.findViewById(R.id.SchedulerSettingEndTimePicker);

        // The channel comes from the tab, so the channel row is hidden.
        dialog.findViewById(R.id.SchedulerSettingChannelLayout).setVisibility(View.GONE);
        dialog.findViewById(R.id.SchedulerSettingChannelSeparated).setVisibility(View.GONE);

        // The item's enums are looked up by position in the enum lists to pick the matching
        // labels.
        int modeIndex = modeEnumList.indexOf(item.recordEnableMode());
        int dateIndex = dateEnumList.indexOf(item.recordDateIndex());
        // An entry read with an unknown code shows empty text and keeps its value unless changed.
        mode.setText(modeIndex < 0 ? "" : modeStrList.get(modeIndex));
        date.setText(dateIndex < 0 ? "" : dateStrList.get(dateIndex));

        // The pickers follow the phone's 12- or 24-hour setting, but the hours they take and
        // return stay 0 to 23.
        start.setIs24HourView(DateFormat.is24HourFormat(this._activity));
        end.setIs24HourView(DateFormat.is24HourFormat(this._activity));
        start.setCurrentHour(item.recordStartHour());
        start.setCurrentMinute(item.recordStartMinute());
        end.setCurrentHour(item.recordEndHour());
        end.setCurrentMinute(item.recordEndMinute());

        // Each row listener receives the row layout as v, which modeListener and dateListener
        // search for their views.
        dialog.findViewById(R.id.SchedulerSettingModeLayout).setOnClickListener(modeListener);
        dialog.findViewById(R.id.SchedulerSettingDateLayout).setOnClickListener(dateListener);
    }

    /**
     * The reverse of setDialogViewInfo: labels go back to enums by position, and both pickers are
     * read into item.
     */
    private void getSettingFromDialog(Dialog dialog, RecordSchedulerItem item) {
        TextView mode = (TextView) dialog.findViewById(R.id.SchedulerSettingModeInfo);
        TextView date = (TextView) dialog.findViewById(R.id.SchedulerSettingDateInfo);
        TimePicker start = (TimePicker) dialog.findViewById(R.id.SchedulerSettingStartTimePicker);
        TimePicker end = (TimePicker) dialog.findViewById(R.id.SchedulerSettingEndTimePicker);

        // The labels are matched by equals against the label lists, and a result of -1 skips the
        // setter below.
        int modeIndex = modeStrList.indexOf(mode.getText().toString());
        int dateIndex = dateStrList.indexOf(date.getText().toString());
        if (modeIndex >= 0) {
            item.setRecordEnableMode(modeEnumList.get(modeIndex));
        }
        if (dateIndex >= 0) {
            item.setRecordDateIndex(dateEnumList.get(dateIndex));
        }
        // Start and end times are always written, even when mode and date are left unchanged.
        item.setStartTime(start.getCurrentHour(), start.getCurrentMinute());
        item.setEndTime(end.getCurrentHour(), end.getCurrentMinute());
    }

    /**
     * Opens a single-choice list checked on the label now shown in info. A pick writes that label
     * into info and closes the list; the edit dialog reads it only when OK is pressed.
     */
    private void showListDialog(String title, final ArrayList<String> list, final TextView info) {
        AlertDialog.Builder listDialog = new AlertDialog.Builder(this._activity);
        listDialog.setTitle(title);
        listDialog.setNegativeButton(this._activity.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        listDialog.setSingleChoiceItems(list.toArray(new String[list.size()]),
                list.indexOf(info.getText().toString()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        info.setText(list.get(which));
                        dialog.cancel();
                    }
                });
        listDialog.show();
    }

    AdapterView.OnItemClickListener schedulerItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // arg2 is the row position, used as the index into the current tab's list.
            schedulerItemModify(_tabSelect, arg2);
        }
    };

    /**
     * Runs on each tab switch after onCreateView has set it.
     */
    TabHost.OnTabChangeListener tabListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            // Tab tags are the tab labels, so the tag's position is the tab index.
            _tabSelect = tabStrList.indexOf(tabId);
            showSchedulerList();
        }
    };

    View.OnClickListener modeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // v is the clicked row layout, so both views are looked up inside that row.
            TextView title = (TextView) v.findViewById(R.id.SchedulerSettingModeTitle);
            showListDialog(String.valueOf(title.getText()), modeStrList,
                    (TextView) v.findViewById(R.id.SchedulerSettingModeInfo));
        }
    };

    /**
     * Works like modeListener, but for the date row and its labels.
     */
    View.OnClickListener dateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both views are searched inside the clicked date row.
            TextView title = (TextView) v.findViewById(R.id.SchedulerSettingDateTitle);
            showListDialog(String.valueOf(title.getText()), dateStrList,
                    (TextView) v.findViewById(R.id.SchedulerSettingDateInfo));
        }
    };
}
