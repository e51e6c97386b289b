/*
 * Presents the receiver's detection settings as a three-row list and edits them through
 * single-choice dialogs. setStreamingRx supplies the RemoteSetting object and onAttach the
 * activity, and both must have run before onCreateView. onCreateView builds the choice labels and
 * the rows once and keeps them in fields, so they survive the view being created again. A row tap
 * picks that row's label list. The position chosen in the dialog is mapped through the matching
 * enum list and passed to the setting's setter, and the row's sub-item text is updated to match.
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
import tw.com.fensavia.streaminglib.RemoteSetting.MotionDetect;
import tw.com.fensavia.streaminglib.RemoteSetting.MotionRecordTime;
import tw.com.fensavia.streaminglib.RemoteSetting.VideoLoss;
import tw.com.fensavia.streaminglib.StreamingRx;

/**
 * Shows three rows: the motion alarm, the motion record time and the video loss alarm. Tapping a
 * row opens a single-choice dialog, and the chosen value is written back through the remote
 * setting object.
 */
public class RemoteSettingDetectionFragmentList extends RemoteSettingFragmentBase {
    private View baseView;
    /**
     * Set in onAttach. It supplies strings, the adapter context and the dialog builders, so none
     * of these can be built before attach.
     */
    private FragmentActivity _activity;
    private RemoteSetting _remoteSetting;
    private StreamingRx _streamingRx;
    /**
     * Stays false unless setTwoPages changes it; while false, onCreateView calls enterFragment on
     * _fragmentLevel.
     */
    private boolean isTwoPages = false;
    private SimpleAdapter detectionAdapter;
    private ListView detectionList;
    private FragmentLevel _fragmentLevel;

    /**
     * Row positions in detectionItemlist and detectionListStr. The choice listener switches on
     * them to pick the setter, so they must match the order in which addItem is called.
     */
    private final static int MotionDetectIndex = 0;
    private final static int MotionRecordIndex = 1;
    private final static int VideoLossIndex = 2;

    /**
     * Backing data of the SimpleAdapter. Each map holds the row title under listItem and the
     * current choice label under listSubItem. It is kept across view recreation, so rows show the
     * first device read plus any later edits.
     */
    private ArrayList<HashMap<String, String>> detectionItemlist = new ArrayList<HashMap<String, String>>();
    /**
     * One list of choice labels per row, each index-aligned with that row's enum list below.
     */
    private ArrayList<ArrayList<String>> detectionListStr = new ArrayList<ArrayList<String>>();
    /**
     * Position i here pairs with label i of the motion row, for example Time_5_sec at 1. indexOf
     * gives -1 for any value not listed.
     */
    private ArrayList<MotionDetect> motionDetectMap = new ArrayList<MotionDetect>(
            Arrays.asList(MotionDetect.OFF, MotionDetect.Time_5_sec, MotionDetect.Time_10_sec));
    /**
     * The record-time row has no off choice; its positions 0, 1 and 2 are the 30, 60 and 120
     * second values.
     */
    private ArrayList<MotionRecordTime> motionRecordTimeMap = new ArrayList<MotionRecordTime>(
            Arrays.asList(MotionRecordTime.Time_30_sec, MotionRecordTime.Time_60_sec, MotionRecordTime.Time_120_sec));
    private ArrayList<VideoLoss> videoLossMap = new ArrayList<VideoLoss>(
            Arrays.asList(VideoLoss.OFF, VideoLoss.Time_5_sec, VideoLoss.Time_10_sec));

    /**
     * Map keys bound to text1 and text2 of simple_list_item_2 by the adapter below.
     */
    private final static String listItem = "Item";
    private final static String listSubItem = "SubItem";

    /**
     * Must be called with a non-null receiver before the view is created.
     */
    public void setStreamingRx(StreamingRx _rx) {
        _streamingRx = _rx;
        if (_streamingRx != null) {
            // With a null rx, _remoteSetting keeps whatever it held before.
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
        // The cast throws ClassCastException if the host activity is not a FragmentActivity.
        _activity = (FragmentActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        baseView = inflater.inflate(R.layout.remote_setting_detail,
                container, false);
        TextView title = (TextView) baseView
                .findViewById(R.id.remote_setting_detail_title);
        title.setText(_activity.getString(R.string.remote_setting_detection));

        // Row order is MotionDetectIndex, MotionRecordIndex, VideoLossIndex.
        if (detectionListStr.isEmpty()) {
            // Built only once. The labels are read from the resources at the first view creation,
            // so later creations reuse them as they were.
            detectionListStr.add(getStringList(R.string.remote_setting_detection_motion_detect_off,
                    R.string.remote_setting_detection_motion_detect_time_slow,
                    R.string.remote_setting_detection_motion_detect_time_long));
            detectionListStr.add(getStringList(R.string.remote_setting_detection_motion_record_time_30s,
                    R.string.remote_setting_detection_motion_record_time_60s,
                    R.string.remote_setting_detection_motion_record_time_120s));
            detectionListStr.add(getStringList(R.string.remote_setting_detection_video_loss_off,
                    R.string.remote_setting_detection_video_loss_time_slow,
                    R.string.remote_setting_detection_video_loss_time_long));
        }

        // Rows are built from the device values only while the list is empty. A value with no
        // choice, such as Error, leaves the sub-item unset.
        if (detectionItemlist.isEmpty()) {
            // Example: a device motion value of Time_5_sec gives index 1 in motionDetectMap, so
            // the sub-item becomes the motion_detect_time_slow label.
            addItem(R.string.remote_setting_detection_motion_detect, MotionDetectIndex,
                    motionDetectMap.indexOf(_remoteSetting.getMotionDetect()));
            addItem(R.string.remote_setting_detection_motion_record, MotionRecordIndex,
                    motionRecordTimeMap.indexOf(_remoteSetting.getMotionRecordTime()));
            addItem(R.string.remote_setting_detection_video_loss, VideoLossIndex,
                    videoLossMap.indexOf(_remoteSetting.getVideoLoss()));
        }

        // The adapter wraps the same detectionItemlist object, so changes made to its maps appear
        // once the list rebinds.
        detectionAdapter = new SimpleAdapter(_activity,
                detectionItemlist,
                android.R.layout.simple_list_item_2, new String[]{listItem,
                listSubItem},
                new int[]{android.R.id.text1,
                        android.R.id.text2});

        detectionList = (ListView) baseView
                .findViewById(R.id.remote_setting_detail_listview);
        detectionList.setAdapter(detectionAdapter);

        detectionList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // SimpleAdapter returns the position as the item id, so this is the row index.
                final int index = (int) id;
                // The row index selects the matching label list; index 1, for example, gives the
                // three record-time labels.
                final ArrayList<String> choices = detectionListStr.get(index);

                // which is the chosen position in choices, and the same position picks the enum
                // from that row's map list.
                OnClickListener ListClick = new OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Only a changed choice updates the row and the setting.
                        if (!choices.get(which).equals(detectionItemlist.get(index).get(listSubItem))) {
                            updateListSubItem(index, choices.get(which));
                            // index selects which setter runs. With the three rows built above,
                            // the default branch is not reached.
                            switch (index) {
                                case MotionDetectIndex:
                                    _remoteSetting.setMotionDetect(motionDetectMap.get(which));
                                    break;
                                case MotionRecordIndex:
                                    _remoteSetting.setMotionRecordTime(motionRecordTimeMap.get(which));
                                    break;
                                case VideoLossIndex:
                                    _remoteSetting.setVideoLoss(videoLossMap.get(which));
                                    break;
                                default:
                                    break;
                            }
                        }

                        // Closes the choice list after any pick, including one equal to the
                        // current value, since a single-choice list does not close by itself.
                        dialog.cancel();
                    }
                };

                // The current sub-item decides which choice starts checked; a row with no sub-item
                // passes null.
                showListDialog(detectionItemlist.get(index).get(listItem),
                        choices.toArray(new String[choices.size()]),
                        detectionItemlist.get(index).get(listSubItem), ListClick);
            }
        });

        // _fragmentLevel is only used here, so it must be set whenever isTwoPages is false.
        if (!isTwoPages) {
            _fragmentLevel.enterFragment();
        }

        return baseView;
    }

    /**
     * Resolves each resource id to its string in argument order, so the list follows the order of
     * the ids given.
     */
    private ArrayList<String> getStringList(int... ids) {
        ArrayList<String> list = new ArrayList<String>();
        for (int id : ids) {
            list.add(_activity.getString(id));
        }
        return list;
    }

    /**
     * row picks the label list and choice the label within it; a choice below zero adds the row
     * without a sub-item. Rows are appended, so the calls must come in row-index order.
     */
    private void addItem(int titleId, int row, int choice) {
        HashMap<String, String> item = new HashMap<String, String>();
        item.put(listItem, _activity.getString(titleId));
        if (choice >= 0) {
            item.put(listSubItem, detectionListStr.get(row).get(choice));
        }
        detectionItemlist.add(item);
    }

    private void showListDialog(String title, String[] listStr,
                                String checkedStr, DialogInterface.OnClickListener listener) {
        // Builds a fresh dialog on each tap, so nothing is kept between two openings.
        AlertDialog.Builder listDialog = new AlertDialog.Builder(_activity);
        // -1 when the current value is not among the choices, so nothing is checked.
        int checkedItem = Arrays.asList(listStr).indexOf(checkedStr);
        // This listener does nothing; pressing the negative button closes the dialog without any
        // change.
        OnClickListener cancelClick = new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        listDialog.setTitle(title);
        listDialog.setNegativeButton(_activity.getString(R.string.button_cancel),
                cancelClick);
        // A tap on an item calls listener with its position, and the listener closes the dialog
        // itself.
        listDialog.setSingleChoiceItems(listStr, checkedItem, listener);
        listDialog.show();
    }

    private void updateListSubItem(int index, String subItem) {
        // Setting the adapter again makes the ListView rebind its rows, so the new label appears.
        detectionItemlist.get(index).put(listSubItem, subItem);
        // Example: choosing the 60s label on row 1 replaces that map's sub-item in place, and this
        // call redraws the row with it.
        detectionList.setAdapter(detectionAdapter);
    }

}
