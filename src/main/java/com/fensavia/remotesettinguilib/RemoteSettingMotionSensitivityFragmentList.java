/*
 * Shows one list row per camera channel with that channel's current motion sensitivity, read from
 * the streaming receiver's remote-setting object, and lets the user pick a new level from a
 * single-choice dialog. The host calls setChannels and setStreamingRx before the view is created,
 * and calls setFragmentLevel too unless two-page mode is on; onAttach supplies the activity used
 * for strings, the adapter and dialogs. Rows and the enum list are built once and kept for the
 * life of the instance, while the dialog labels are rebuilt on each view creation. A choice at
 * dialog position which is paired by index with motionSensitivityMap, and a changed choice updates
 * the row and passes the matching enum value to setChannelMotionSensitivity for that channel.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import tw.com.fensavia.streaminglib.RemoteSetting;
import tw.com.fensavia.streaminglib.RemoteSetting.CameraResolutionSupport;
import tw.com.fensavia.streaminglib.RemoteSetting.MotionSensitivity;
import tw.com.fensavia.streaminglib.StreamingRx;

public class RemoteSettingMotionSensitivityFragmentList extends RemoteSettingFragmentBase {
    private View baseView;
    /**
     * Set in onAttach and used by onCreateView, the click handlers and showListDialog, so it is
     * present before any of them run.
     */
    private FragmentActivity _activity;
    /**
     * Filled only by setStreamingRx with a non-null receiver; onCreateView dereferences it, so
     * that call must come first.
     */
    private RemoteSetting _remoteSetting;
    private StreamingRx _streamingRx;
    /**
     * When true, onCreateView skips _fragmentLevel.enterFragment, so the level object is only
     * needed in single-page mode.
     */
    private boolean isTwoPages = false;
    /**
     * Row count, and the channel indices 0 to _channels - 1 used for reading and writing
     * sensitivity; zero gives an empty list.
     */
    private int _channels;
    private SimpleAdapter motionSensitivityAdapter;
    private ListView motionSensitivityList;
    private FragmentLevel _fragmentLevel;


    /**
     * One map per channel in channel order, so a row position equals its channel index; keyed by
     * listItem and listSubItem.
     */
    private ArrayList<HashMap<String, String>> motionSensitivityItemlist = new ArrayList<HashMap<String, String>>();
    /**
     * Enum values in the same order as the dialog labels in motionSensitivityListStr.
     */
    private ArrayList<MotionSensitivity> motionSensitivityMap = new ArrayList<MotionSensitivity>();
    private ArrayList<String> motionSensitivityListStr = new ArrayList<String>();

    /**
     * Map keys the adapter binds to text1 and text2 of the two-line row layout.
     */
    private final static String listItem = "Item";
    private final static String listSubItem = "SubItem";

    /**
     * Only read when the rows are first built; once motionSensitivityItemlist holds rows, a new
     * count has no effect.
     */
    public void setChannels(int channels) {
        _channels = channels;
    }

    /**
     * A null receiver leaves any earlier _remoteSetting in place.
     */
    public void setStreamingRx(StreamingRx _rx) {
        _streamingRx = _rx;
        if (_streamingRx != null) {
            _remoteSetting = _streamingRx.getRemoteSettingObj();
        }
    }

    public void setFragmentLevel(FragmentLevel level) {
        _fragmentLevel = level;
    }

    public void setTwoPages(boolean twoPages) {
        isTwoPages = twoPages;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast needs a FragmentActivity host; any other activity throws ClassCastException
        // here.
        _activity = (FragmentActivity) activity;
    }


    /**
     * Inflates the detail layout, fills rows and choice lists, wires the click handler and, in
     * single-page mode, tells the fragment level this page was entered.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.remote_setting_detail,
                container, false);
        TextView title = (TextView) baseView
                .findViewById(R.id.remote_setting_detail_title);
        title.setText(_activity.getString(R.string.remote_setting_motion_sensitifity));

        // Built only on the first view creation; later calls on the same instance reuse these
        // maps, including labels already changed by the dialog.
        if (motionSensitivityItemlist.isEmpty()) {
            for (int i = 0; i < _channels; i++) {
                HashMap<String, String> item = new HashMap<String, String>();
                // For channel index 0 the title is the camera-setting string followed by " 1".
                item.put(listItem,
                        _activity.getString(R.string.remote_setting_camera_setting)
                                + " " + (i + 1));

                MotionSensitivity sensitivity = _streamingRx.getRemoteSettingObj().getChannelMotionSensitivity(i);

                // OFF and the three PIR values get the plain off/low/medium/high labels when
                // resolution support is HD_VGA and the PIR labels otherwise; LOW, MEDIUM and HIGH
                // always get plain labels. For example PIR_ON_OR_MOTION_LOW on an HD_VGA device
                // shows the "medium" label. Any other value puts no subitem in the row.
                switch (sensitivity) {
                    case OFF:
                        if (_remoteSetting.ResolutionSupport() == CameraResolutionSupport.HD_VGA) {
                            item.put(listSubItem,
                                    _activity.getString(R.string.remote_setting_motion_sensitifity_off));

                        } else {
                            item.put(listSubItem,
                                    _activity.getString(R.string.remote_setting_motion_sensitifity_PIR));
                        }
                        break;

                    case PIR_ON:
                        if (_remoteSetting.ResolutionSupport() == CameraResolutionSupport.HD_VGA) {
                            item.put(listSubItem,
                                    _activity.getString(R.string.remote_setting_motion_sensitifity_low));

                        } else {
                            item.put(
                                    listSubItem,
                                    _activity
                                            .getString(R.string.remote_setting_motion_sensitifity_PIR_motion_low));
                        }
                        break;

                    case PIR_ON_OR_MOTION_LOW:
                        if (_remoteSetting.ResolutionSupport() == CameraResolutionSupport.HD_VGA) {
                            item.put(
                                    listSubItem,
                                    _activity
                                            .getString(R.string.remote_setting_motion_sensitifity_medium));

                        } else {
                            item.put(
                                    listSubItem,
                                    _activity
                                            .getString(R.string.remote_setting_motion_sensitifity_PIR_motion_middle));
                        }
                        break;

                    case PIR_ON_OR_MOTION_HIGH:
                        if (_remoteSetting.ResolutionSupport() == CameraResolutionSupport.HD_VGA) {
                            item.put(
                                    listSubItem,
                                    _activity
                                            .getString(R.string.remote_setting_motion_sensitifity_high));

                        } else {
                            item.put(
                                    listSubItem,
                                    _activity
                                            .getString(R.string.remote_setting_motion_sensitifity_PIR_motion_high));
                        }
                        break;

                    case LOW:
                        item.put(
                                listSubItem,
                                _activity
                                        .getString(R.string.remote_setting_motion_sensitifity_low));
                        break;

                    case MEDIUM:
                        item.put(
                                listSubItem,
                                _activity
                                        .getString(R.string.remote_setting_motion_sensitifity_medium));
                        break;

                    case HIGH:
                        item.put(
                                listSubItem,
                                _activity
                                        .getString(R.string.remote_setting_motion_sensitifity_high));
                        break;

                    default:
                        break;
                }
                motionSensitivityItemlist.add(item);
            }
        }

        // A fresh adapter is made on each view creation but wraps the same row list, so later
        // edits to the maps show after the list is re-bound.
        motionSensitivityAdapter = new SimpleAdapter(_activity,
                motionSensitivityItemlist,
                android.R.layout.simple_list_item_2, new String[]{listItem,
                listSubItem},
                new int[]{android.R.id.text1,
                        android.R.id.text2});

        motionSensitivityList = (ListView) baseView
                .findViewById(R.id.remote_setting_detail_listview);
        motionSensitivityList.setAdapter(motionSensitivityAdapter);
        motionSensitivityList.setTextFilterEnabled(true);

        // Choice labels follow the same order as the enum values added to motionSensitivityMap
        // below. For example, on an HD_VGA device of a default type, position 1 is the "low" label
        // and maps to PIR_ON. They are filled afresh each time the view is made, so they stay as
        // many as the enum values.
        motionSensitivityListStr.clear();
        switch (_remoteSetting.getSettingType()) {
            case Setting_Type_1:
            case Setting_Type_2:
                motionSensitivityListStr.add(_activity
                        .getString(R.string.remote_setting_motion_sensitifity_low));
                motionSensitivityListStr
                        .add(_activity
                                .getString(R.string.remote_setting_motion_sensitifity_medium));
                motionSensitivityListStr.add(_activity
                        .getString(R.string.remote_setting_motion_sensitifity_high));
                break;
            default:
                if (_remoteSetting.ResolutionSupport() == CameraResolutionSupport.HD_VGA) {
                    motionSensitivityListStr
                            .add(_activity
                                    .getString(R.string.remote_setting_motion_sensitifity_off));
                    motionSensitivityListStr
                            .add(_activity
                                    .getString(R.string.remote_setting_motion_sensitifity_low));
                    motionSensitivityListStr
                            .add(_activity
                                    .getString(R.string.remote_setting_motion_sensitifity_medium));
                    motionSensitivityListStr
                            .add(_activity
                                    .getString(R.string.remote_setting_motion_sensitifity_high));

                } else {
                    motionSensitivityListStr.add(_activity
                            .getString(R.string.remote_setting_motion_sensitifity_PIR));
                    motionSensitivityListStr
                            .add(_activity
                                    .getString(R.string.remote_setting_motion_sensitifity_PIR_motion_low));
                    motionSensitivityListStr
                            .add(_activity
                                    .getString(R.string.remote_setting_motion_sensitifity_PIR_motion_middle));
                    motionSensitivityListStr
                            .add(_activity
                                    .getString(R.string.remote_setting_motion_sensitifity_PIR_motion_high));
                }
                break;
        }

        // Filled once, using the setting type seen at first creation: three values for types 1 and
        // 2, four otherwise, matching the three or four labels built above.
        if (motionSensitivityMap.isEmpty()) {
            switch (_remoteSetting.getSettingType()) {
                case Setting_Type_1:
                case Setting_Type_2:
                    motionSensitivityMap.add(MotionSensitivity.LOW);
                    motionSensitivityMap.add(MotionSensitivity.MEDIUM);
                    motionSensitivityMap.add(MotionSensitivity.HIGH);
                    break;

                default:
                    motionSensitivityMap.add(MotionSensitivity.OFF);
                    motionSensitivityMap.add(MotionSensitivity.PIR_ON);
                    motionSensitivityMap.add(MotionSensitivity.PIR_ON_OR_MOTION_LOW);
                    motionSensitivityMap.add(MotionSensitivity.PIR_ON_OR_MOTION_HIGH);
                    break;
            }
        }

        motionSensitivityList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // For a SimpleAdapter the item id equals the row position, so index is the channel
                // number.
                final int index = (int) id;

                OnClickListener ListClick = new OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Compares label text, so picking the level the row already shows sends
                        // nothing and only closes the dialog.
                        if (!motionSensitivityItemlist.get(index).get(listSubItem)
                                .equals(motionSensitivityListStr.get(which))) {
                            // The row label is changed before the new value is passed to the
                            // remote setting for that channel.
                            updateListSubItem(index, motionSensitivityListStr.get(which));
                            _remoteSetting.setChannelMotionSensitivity(index,
                                    motionSensitivityMap.get(which));
                        }

                        // There is no OK button; a tap on a choice applies it and closes the
                        // dialog at once.
                        dialog.cancel();
                    }
                };

                // The dialog title is the row's channel label, and the current subitem text
                // decides which choice starts checked.
                showListDialog(motionSensitivityItemlist.get((int) id).get(
                        listItem), motionSensitivityListStr
                                .toArray(new String[motionSensitivityListStr.size()]),
                        motionSensitivityItemlist.get(index).get(listSubItem), ListClick);

            }
        });

        // Only in single-page mode does this fragment report entering a level, so _fragmentLevel
        // must be set in that mode.
        if (!isTwoPages) {
            _fragmentLevel.enterFragment();
        }

        return baseView;
    }

    /**
     * Builds a single-choice dialog from listStr, finds the position whose text equals checkedStr
     * by linear search and hands choice taps to listener.
     */
    private void showListDialog(String title, String[] listStr,
                                String checkedStr, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder listDialog = new AlertDialog.Builder(_activity);
        int checkedItem;
        ArrayList<String> list = new ArrayList<String>(Arrays.asList(listStr));
        // Empty handler: the negative button only closes the dialog and changes nothing.
        OnClickListener cancelClick = new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        };

        // Ends at list.size() when the current value is not among the choices, so nothing is checked
        for (checkedItem = 0; checkedItem < list.size(); checkedItem++) {
            if (list.get(checkedItem).equals(checkedStr)) {
                break;
            }
        }
        listDialog.setTitle(title);
        listDialog.setNegativeButton(_activity.getString(R.string.button_cancel),
                cancelClick);
        // The listener gets the tapped position as which, which the caller uses to index both the
        // label and enum lists.
        listDialog.setSingleChoiceItems(listStr, checkedItem, listener);
        listDialog.show();
    }

    /**
     * Writes the new label into the row map under the same key as listSubItem, then re-sets the
     * same adapter so the list view redraws its rows from the changed data.
     */
    private void updateListSubItem(int index, String subItem) {
        motionSensitivityItemlist.get(index).put("SubItem", subItem);
        motionSensitivityList.setAdapter(motionSensitivityAdapter);
    }

}
