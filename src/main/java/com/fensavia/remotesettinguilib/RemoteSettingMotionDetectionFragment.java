/*
 * Shows and edits the per-channel motion detection settings held in a RemoteSetting obtained from
 * a StreamingRx: an on/off control, a sensitivity chosen from three levels, and a stop condition
 * chosen from even numbers starting at 8. onCreateView builds the screen with four channel tabs
 * that share one content frame. Switching tabs sets _channel and reloads the texts and the on/off
 * state from RemoteSetting. List dialogs built by showListDialog write a choice back only when it
 * differs from the shown text. The host must call setStreamingRx with a non-null object, and
 * setFragmentLevel unless two-page mode is on, before the view is created.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Arrays;

import tw.com.fensavia.streaminglib.RemoteSetting;
import tw.com.fensavia.streaminglib.StreamingRx;

/**
 * Fields outlive a view re-creation on the same instance, so onCreateView clears and refills the
 * option lists, while the tab names are filled only on the first pass.
 */
public class RemoteSettingMotionDetectionFragment extends RemoteSettingFragmentBase {

    /**
     * Stored in motionSensitivityListInt at the same index as the matching high, medium and low
     * entries of the other two sensitivity lists.
     */
    private final static int REMOTE_SETTING_MOTION_SENSITIVITY_HIGH = 201;
    private final static int REMOTE_SETTING_MOTION_SENSITIVITY_MEDIUM = 202;
    private final static int REMOTE_SETTING_MOTION_SENSITIVITY_LOW = 203;

    private FragmentActivity _activity;
    private View baseView;

    private StreamingRx _streamingRx;
    private RemoteSetting _remoteSetting;

    /**
     * Channel being edited; values 0 to 3 match the four tabs in order, and the tab change
     * listener overwrites it.
     */
    private int _channel = 0;
    /**
     * When false, onCreateView calls enterFragment on _fragmentLevel, so setFragmentLevel must
     * have been called first.
     */
    private boolean isTwoPages = false;

    private RelativeLayout motionDetectionEnableLayout;
    private LinearLayout motionSensitivityLayout;
    private LinearLayout motionStopConditionLayout;

    private TextView motionSensitivityInfo;
    private TextView motionStopConditionInfo;

    private TabHost tabHost;

    /**
     * The three sensitivity lists run in parallel: index 0 is high, 1 medium, 2 low, so the index
     * a dialog reports picks the matching MotionSensitivity.
     */
    private ArrayList<String> motionSensitivityListStr = new ArrayList<>();
    private ArrayList<Integer> motionSensitivityListInt = new ArrayList<>();
    private ArrayList<RemoteSetting.MotionSensitivity> motionSensitivityListMap = new ArrayList<>();

    /**
     * Choices shown by the stop condition dialog, kept as text so they can be compared with the
     * info text directly.
     */
    private ArrayList<String> motionStopConditionListStr = new ArrayList<>();

    /**
     * Tab tags in tab order; the position of a tag in this list is its channel number.
     */
    private ArrayList<String> channelTabStrList = new ArrayList<>();

    private FragmentLevel _fragmentLevel;

    private Button motionDetectionEnableButton;

    private Switch motionDetectionEnableSwitch;
    private ToggleButton motionDetectionEnableToggle;

    /**
     * Stop condition choices run from stopConditionMinNum to stopConditionMaxNum in steps of
     * stopConditionInterval; stopConditionDefault is shown when the stored value is below the
     * minimum.
     */
    private short stopConditionMinNum = 8;
    private short stopConditionMaxNum = 120;
    private short stopConditionInterval = 2;
    private short stopConditionDefault = 14;

    /**
     * Highlight put behind a row while its dialog is open; it is loaded after the click listeners
     * are registered, but still before any click can run.
     */
    private Drawable selectDrawable;

    public void setChannel(int channel) {
        _channel = channel;
    }

    public void setFragmentLevel(FragmentLevel level) {
        _fragmentLevel = level;
    }

    /**
     * Also caches the RemoteSetting; a null argument leaves _remoteSetting as it was, while
     * onCreateView dereferences both fields.
     */
    public void setStreamingRx(StreamingRx _rx) {
        _streamingRx = _rx;
        if (_streamingRx != null)
            _remoteSetting = _streamingRx.getRemoteSettingObj();
    }

    // no used
    public void setHandler(Handler handler) {
    }

    public void setTwoPages(boolean twoPages) {
        this.isTwoPages = twoPages;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires a FragmentActivity host; _activity supplies strings, resources and the
        // dialog context for everything that follows.
        this._activity = (FragmentActivity) activity;

    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Shared detail layout with a tab host; the motion section below is reused as the content
        // of every tab.
        baseView = inflater.inflate(R.layout.remote_setting_detail_tabs, container, false);

        // hide motion detection title
        TextView motionTitle = (TextView) baseView.findViewById(R.id.Motion_Detection_Title);

        // The page title is written into the tabs title view below, so the section title and its
        // separator are hidden to avoid showing it twice.
        motionTitle.setVisibility(View.GONE);
        View motionTitleSeparated = baseView.findViewById(R.id.Motion_Detection_Title_Separated_1);

        motionTitleSeparated.setVisibility(View.GONE);

        TextView titleTabs = (TextView) baseView.findViewById(R.id.remote_setting_detail_tabs_title);
        titleTabs.setText(_activity.getString(R.string.remote_setting_motion_detection));


        motionSensitivityInfo = (TextView) baseView.findViewById(R.id.Motion_Sensitivity_Info);
        motionStopConditionInfo = (TextView) baseView.findViewById(R.id.Motion_Stop_Condition_Info);

        // for initialize list dialogs; a view made again on the same instance fills them afresh
        motionSensitivityListStr.clear();
        motionSensitivityListInt.clear();
        motionSensitivityListMap.clear();
        motionStopConditionListStr.clear();

        motionSensitivityListStr.add(_activity.getString(R.string.remote_setting_motion_sensitifity_high));
        motionSensitivityListStr.add(_activity.getString(R.string.remote_setting_motion_sensitifity_medium));
        motionSensitivityListStr.add(_activity.getString(R.string.remote_setting_motion_sensitifity_low));

        motionSensitivityListInt.add(REMOTE_SETTING_MOTION_SENSITIVITY_HIGH);
        motionSensitivityListInt.add(REMOTE_SETTING_MOTION_SENSITIVITY_MEDIUM);
        motionSensitivityListInt.add(REMOTE_SETTING_MOTION_SENSITIVITY_LOW);

        motionSensitivityListMap.add(RemoteSetting.MotionSensitivity.HIGH);
        motionSensitivityListMap.add(RemoteSetting.MotionSensitivity.MEDIUM);
        motionSensitivityListMap.add(RemoteSetting.MotionSensitivity.LOW);


        // Setting_Type_1 limits the motion detection stop condition to 30s
        switch (_remoteSetting.getSettingType()) {
            case Setting_Type_1:
               stopConditionMaxNum = 30;
                break;
            default:
               stopConditionMaxNum = 120;
        }


        // Example: with a maximum of 120 this yields 8, 10, ..., 120, which is 57 entries; with 30
        // it yields 8 to 30, which is 12 entries.
        for (short i = stopConditionMinNum; i <= stopConditionMaxNum; i += stopConditionInterval)
            motionStopConditionListStr.add("" + i);


        //for initialize motionSensitivity & motionStopCondition text
        loadInfoStr();

        motionDetectionEnableLayout = (RelativeLayout) baseView.findViewById(R.id.Motion_Detection_Enable_RelativeLayout);
        motionSensitivityLayout = (LinearLayout) baseView.findViewById(R.id.Motion_Sensitivity_Layout);
        motionStopConditionLayout = (LinearLayout) baseView.findViewById(R.id.Motion_Stop_Condition_Layout);

        motionSensitivityLayout.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {

                // Kept final so the dialog listener created below can clear this row's highlight
                // after a choice.
                final View layoutView = v;

                // setBackground exists only from API 16, so older systems use
                // setBackgroundDrawable; the same split appears wherever the highlight is set or
                // cleared.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    layoutView.setBackgroundDrawable(selectDrawable);
                else
                    layoutView.setBackground(selectDrawable);

                DialogInterface.OnClickListener ListClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("Remote Setting Motion", "motion sensitivity: " + motionSensitivityListStr.get(which));

                        // Only a choice that differs from the shown text is sent, so picking the
                        // current level again makes no remote call. Example: shown medium, picking
                        // index 0 sends MotionSensitivity.HIGH and shows the high label.
                        if (motionSensitivityInfo.getText().equals(motionSensitivityListStr.get(which)) == false) {

                            _remoteSetting.setChannelMotionSensitivity(_channel, motionSensitivityListMap.get(which));

                            updateListSubItem(motionSensitivityInfo, motionSensitivityListStr.get(which));
                        }

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                            layoutView.setBackgroundDrawable(null);
                        else
                            layoutView.setBackground(null);

                        // Cancelling also fires the cancel listener set in showListDialog, which
                        // clears the row background a second time.
                        dialog.cancel();
                    }

                };

                // The current text serves both as the dialog title and as the item to pre-check.
                showListDialog((String) motionSensitivityInfo.getText(),
                        motionSensitivityListStr.toArray(new String[motionSensitivityListStr.size()]),
                        (String) motionSensitivityInfo.getText(),
                        ListClick, layoutView);
            }

        });

        motionStopConditionLayout.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {

                final View layoutView = v;

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    layoutView.setBackgroundDrawable(selectDrawable);
                else
                    layoutView.setBackground(selectDrawable);

                DialogInterface.OnClickListener ListClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The comparison is on strings, so a stored 14 matches the list entry 14;
                        // the chosen string is parsed back to an int only for the remote call.
                        if (motionStopConditionInfo.getText().equals(motionStopConditionListStr.get(which)) == false) {

                            int stopCondition = Integer.parseInt(motionStopConditionListStr.get(which));

                            _remoteSetting.setChannelMotionStopCondition(_channel, stopCondition);

                            updateListSubItem(motionStopConditionInfo, motionStopConditionListStr.get(which));

                        }

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                            layoutView.setBackgroundDrawable(null);
                        else
                            layoutView.setBackground(null);

                        dialog.cancel();
                    }

                };

                showListDialog((String) motionStopConditionInfo.getText(),
                        motionStopConditionListStr.toArray(new String[motionStopConditionListStr.size()])
                        , (String) motionStopConditionInfo.getText(),
                        ListClick, layoutView);
            }

        });

        // switch button/toggle button in motion detection layout

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            // Switch needs API 14, so older systems get a ToggleButton instead;
            // motionDetectionEnableButton refers to whichever control exists so it can be placed
            // in the layout.
            motionDetectionEnableSwitch = new Switch(_activity);
            motionDetectionEnableButton = motionDetectionEnableSwitch;

            // The checked state is set before the listener is attached, so this initial fill does
            // not send a write.
            if (_streamingRx.getRemoteSettingObj().getChannelMotionEnable(_channel))
                motionDetectionEnableSwitch.setChecked(true);
            else
                motionDetectionEnableSwitch.setChecked(false);

            motionDetectionEnableSwitch.setOnCheckedChangeListener(motionDetectionEnableChangeListener);
        } else {

            motionDetectionEnableToggle = new ToggleButton(_activity);
            motionDetectionEnableButton = motionDetectionEnableToggle;

            if (_streamingRx.getRemoteSettingObj().getChannelMotionEnable(_channel))
                motionDetectionEnableToggle.setChecked(true);
            else
                motionDetectionEnableToggle.setChecked(false);

            motionDetectionEnableToggle.setOnCheckedChangeListener(motionDetectionEnableChangeListener);
        }

        // Places the control at the right edge of the enable row.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

        motionDetectionEnableLayout.addView(motionDetectionEnableButton, params);


        // for selectDrawable
        selectDrawable = (Drawable) _activity.getResources().getDrawable(R.drawable.list_item_pressed);
        final int[] checkedStateSet = {android.R.attr.state_pressed, android.R.attr.state_focused};
        selectDrawable.setState(checkedStateSet);


        // setting fragment level
        if (isTwoPages == false)
            _fragmentLevel.enterFragment();

        // set Tab's
        tabHost = (TabHost) baseView.findViewById(R.id.detail_tabhost);

        // Makes visible the frame that all four tabs use as their content; changing tab only
        // changes _channel and the data shown in it.
        baseView.findViewById(R.id.detail_motion_detection_infoFrame).setVisibility(View.VISIBLE);

        // A TabHost taken from a layout must be set up before tabs are added.
        tabHost.setup();

        // add channel_0 tab
        tabHost.addTab(tabHost
                .newTabSpec(_activity.getString(R.string.remote_setting_channel_0))
                .setIndicator(_activity.getString(R.string.remote_setting_channel_0), null)
                .setContent(R.id.detail_motion_detection_infoFrame));

        // add channel_1 tab
        tabHost.addTab(tabHost
                .newTabSpec(_activity.getString(R.string.remote_setting_channel_1))
                .setIndicator(_activity.getString(R.string.remote_setting_channel_1), null)
                .setContent(R.id.detail_motion_detection_infoFrame));

        // add channel_2 tab
        tabHost.addTab(tabHost
                .newTabSpec(_activity.getString(R.string.remote_setting_channel_2))
                .setIndicator(_activity.getString(R.string.remote_setting_channel_2), null)
                .setContent(R.id.detail_motion_detection_infoFrame));

        // add channel_3 tab
        tabHost.addTab(tabHost
                .newTabSpec(_activity.getString(R.string.remote_setting_channel_3))
                .setIndicator(_activity.getString(R.string.remote_setting_channel_3), null)
                .setContent(R.id.detail_motion_detection_infoFrame));

        //setOnTabChangedListener
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Tab tags are the channel strings, so their index is the channel number; for
                // example the channel_2 tab gives 2.
                int index = channelTabStrList.indexOf(tabId);
                _channel = index;

                loadInfoStr();
                setSwitchButton();
            }
        });

        // Filled only while empty, so a re-created view keeps a single copy of each name; it has
        // to be filled before the setCurrentTab calls below fire the listener.
        if (channelTabStrList.isEmpty()) {
            channelTabStrList.add(_activity.getString(R.string.remote_setting_channel_0));
            channelTabStrList.add(_activity.getString(R.string.remote_setting_channel_1));
            channelTabStrList.add(_activity.getString(R.string.remote_setting_channel_2));
            channelTabStrList.add(_activity.getString(R.string.remote_setting_channel_3));
        }

        //flush UI: switch to a neighbour tab and back so the tab change listener fires
        if (_channel == 3) {
            int tempChannel = _channel;
            tabHost.setCurrentTab(_channel - 1);
            tabHost.setCurrentTab(tempChannel);
        } else {
            int tempChannel = _channel;
            tabHost.setCurrentTab(_channel + 1);
            tabHost.setCurrentTab(tempChannel);
        }

        return baseView;
    }

    //listener section
    private CompoundButton.OnCheckedChangeListener motionDetectionEnableChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.d("Remote Setting Motion", "OnCheckedChangeListener");

            // Writes only when the control and RemoteSetting disagree, so the setChecked calls
            // made by setSwitchButton after a tab change, which also fire this listener, send
            // nothing.
            if (isChecked) {
                Log.d("Motion", "set Checked");

                if (_remoteSetting.getChannelMotionEnable(_channel) == false)
                    _remoteSetting.setChannelMotionEnable(_channel, true);

            } else {
                Log.d("Motion", "set Un Checked");

                if (_remoteSetting.getChannelMotionEnable(_channel) == true)
                    _remoteSetting.setChannelMotionEnable(_channel, false);
            }
        }
    };

    /**
     * Reads whichever control exists for this API level and pushes its state to RemoteSetting,
     * writing only on a mismatch like the checked-change listener.
     */
    private View.OnClickListener motionDetectionEnableclickListener = new View.OnClickListener() {
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        @Override
        public void onClick(View view) {
            Log.d("Remote Setting Motion", "OnClickListener");


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                if (motionDetectionEnableSwitch.isChecked()) {
                    if (_remoteSetting.getChannelMotionEnable(_channel) == false) {
                        _remoteSetting.setChannelMotionEnable(_channel, true);
                    }

                } else {
                    if (_remoteSetting.getChannelMotionEnable(_channel) == true) {
                        _remoteSetting.setChannelMotionEnable(_channel, false);
                    }
                }
            } else {

                if (motionDetectionEnableToggle.isChecked()) {
                    if (_remoteSetting.getChannelMotionEnable(_channel) == false) {
                        _remoteSetting.setChannelMotionEnable(_channel, true);
                    }
                } else {
                    if (_remoteSetting.getChannelMotionEnable(_channel) == true) {
                        _remoteSetting.setChannelMotionEnable(_channel, false);
                    }

                }
            }
        }
    };

    //Method Section
    private void showListDialog(String title, String[] listStr, String checkedStr, DialogInterface.OnClickListener listener, View v) {

        // Kept final so the cancel handler can clear the highlight of the row that opened the
        // dialog.
        final View layoutView = v;

        int checkedItem;


        AlertDialog.Builder listDialog = new AlertDialog.Builder(_activity);
        // Copied into a list for the lookup below; example: listStr high, medium, low with
        // checkedStr medium leaves checkedItem at 1.
        ArrayList<String> list = new ArrayList<String>(Arrays.asList(listStr));

        DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    layoutView.setBackgroundDrawable(null);
                else
                    layoutView.setBackground(null);
            }

        };


        // index of checkedStr, or list size (nothing checked) if not found
        for (checkedItem = 0; checkedItem < list.size() && !list.get(checkedItem).equals(checkedStr); checkedItem++) {
        }

        listDialog.setTitle(title);
        // The cancel button only clears the highlight; the dialog closes by itself when the button
        // is pressed.
        listDialog.setNegativeButton(_activity.getString(R.string.button_cancel), cancelClick);
        // Back or a touch outside closes the dialog without a button, so it clears the highlight
        // too.
        listDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelClick.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
        });
        // The caller's listener handles a choice, and it has to clear the highlight and close the
        // dialog itself, as both callers in onCreateView do.
        listDialog.setSingleChoiceItems(listStr, checkedItem, listener);
        listDialog.show();
    }

    /**
     * Only changes the shown text; callers write the new value to RemoteSetting before calling
     * this.
     */
    private void updateListSubItem(TextView _channelTextView, String str) {

        _channelTextView.setText(str);
    }

    private void loadInfoStr() {

        // Reads the stored sensitivity of the current channel; a value other than the three cases
        // leaves the text as it was.
        switch (_streamingRx.getRemoteSettingObj().getChannelMotionSensitivity(_channel)) {
            case LOW:
                motionSensitivityInfo.setText(_activity.getString(R.string.remote_setting_motion_sensitifity_low));
                break;

            case MEDIUM:
                motionSensitivityInfo.setText(_activity.getString(R.string.remote_setting_motion_sensitifity_medium));
                break;

            case HIGH:
                motionSensitivityInfo.setText(_activity.getString(R.string.remote_setting_motion_sensitifity_high));
                break;

            default:
                break;
        }

        // Unlike the sensitivity read above, this goes through the cached _remoteSetting, which
        // setStreamingRx took from the same StreamingRx.
        int stopCondition = _remoteSetting.getChannelMotionStopCondition(_channel);

        // Example: a stored 0 is shown as 14, while a stored 9 or 200 is shown as it is, even
        // though neither matches a list entry.
        if (stopCondition < stopConditionMinNum)
            stopCondition = stopConditionDefault;

        motionStopConditionInfo.setText("" + stopCondition);
    }


    /**
     * Copies the stored enable flag of the current channel into the control; if the state changes,
     * the checked-change listener fires but finds nothing to write.
     */
    private void setSwitchButton() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            if (_streamingRx.getRemoteSettingObj().getChannelMotionEnable(_channel))
                motionDetectionEnableSwitch.setChecked(true);
            else
                motionDetectionEnableSwitch.setChecked(false);
        } else {

            if (_streamingRx.getRemoteSettingObj().getChannelMotionEnable(_channel))
                motionDetectionEnableToggle.setChecked(true);

            else
                motionDetectionEnableToggle.setChecked(false);
        }
    }
}
