/*
 * Lists the storage targets that can be formatted: SD card, USB, an optional partition-and-format
 * USB entry and one entry per known USB partition. A tap asks for confirmation, and OK posts the
 * matching MessageType to the host's Handler. The host then drives a progress dialog through the
 * setFormat...Schedule methods and closes it with setFormatFinish, which restarts the UI timeout
 * timer that each progress update cancels. Partition data arrives through
 * updateUsbPartitionIndexMap and updatePartitionUSB and appears after refreshStorageList rebuilds
 * the list in place.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import tw.com.fensavia.streaminglib.MessageType;
import tw.com.fensavia.streaminglib.StreamingRx;

public class RemoteSettingStorageFormatFragmentList extends RemoteSettingFragmentBase {
  private FragmentActivity _activity = null;
  private View baseView = null;
  private FragmentLevel _fragmentLevel;
  private boolean isTwoPages = false;
  private StreamingRx _streamingRx;
  private ArrayAdapter<String> storageAdapter;
  private ArrayList<String> storageItems = new ArrayList<String>();
  private ListView storageList;
  private MyCountDownTimer _uiTimeoutTimer;
  private Handler handler;
  private CustomProgressDialog _formatProgress = null;
  /**
   * Maps a partition key to its partition index as supplied by the host; null means no partitions
   * are known.
   */
  private Map<String, Integer> _usbPartitionIndexMap = null;
  /**
   * Maps each displayed partition label back to its partition index, so a tapped row can send that
   * index.
   */
  private Map<String, Integer> _usbPartitionIndexRemoteSettingMap = new HashMap<String, Integer>();
  private boolean _partitionUSB = false;

  public void setFragmentLevel(FragmentLevel _level) {
    _fragmentLevel = _level;
  }
  public void setStreamingRx(StreamingRx _rx) {
    _streamingRx = _rx;
  }
  public void setHandler(Handler _handler) {
    handler = _handler;
  }
  public void setTwoPages(boolean twoPages) {
    isTwoPages = twoPages;
  }
  public void setFormatUSBSchedule(int schedule) {
    // Uses the text of the first list row as the storage name in the progress title.
    setFormatSchedule(storageItems.get(0), schedule);
  }
  public void setFormatSDCardSchedule(int schedule) {
    setFormatSchedule(storageItems.get(1), schedule);
  }
  public void setFormatSchedule(int schedule) {
    // Passes an empty storage name, so the title is the progress title alone.
    setFormatSchedule("", schedule);
  }
  public void setFormatSchedule(int schedule, int step, int total_steps){
    setFormatSchedule("", schedule, step, total_steps);
  }
  public void setUITimeoutTimer(MyCountDownTimer timer) {
    _uiTimeoutTimer = timer;
  }          
  public void updateUsbPartitionIndexMap(Map<String, Integer> index) {
    _usbPartitionIndexMap = index;
  }
  public void updatePartitionUSB(boolean partitionUSB) {
    _partitionUSB = partitionUSB;
  }

  /**
   * Needs onCreateView to have run so storageAdapter exists; listStorageItems changes the same
   * list the adapter holds, which is why notifyDataSetChanged is enough to show the new rows.
   */
  public void refreshStorageList() {
    listStorageItems();
    storageAdapter.notifyDataSetChanged();
  }
  
  private void setFormatSchedule(String storage, int schedule, String sub_title) {
    // The dialog is created on the first update and reused until setFormatFinish clears it;
    // schedule is read against a max of 100.
    if (_formatProgress == null) {
      _formatProgress = new CustomProgressDialog(_activity, 8, 8);
      if (sub_title != null) {
        _formatProgress.setTitle(getString(R.string.remote_setting_storage_format_progress_title)+storage+sub_title);
      } else {
        _formatProgress.setTitle(getString(R.string.remote_setting_storage_format_progress_title)+storage);
      }
      _formatProgress.setMessage(_activity.getString(R.string.remote_setting_storage_format_progress_context));
      _formatProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      _formatProgress.setProgress(schedule);
      _formatProgress.setMax(100);
      _formatProgress.setCancelable(false);
      _formatProgress.show();
    }

    // On later calls the title changes only when a step sub-title is given; a call without one
    // keeps the earlier title.
    if (sub_title != null) {
      _formatProgress.setTitle(getString(R.string.remote_setting_storage_format_progress_title)+storage+sub_title);
    }
    _formatProgress.setProgress(schedule);

    // Every progress update stops the UI timeout timer, so _uiTimeoutTimer must be set before
    // formatting starts; setFormatFinish starts it again.
    _uiTimeoutTimer.cancel();
  }

  private void setFormatSchedule(String storage, int schedule) {
    setFormatSchedule(storage, schedule, null);
  }

  private void setFormatSchedule(String storage, int schedule, int step, int total_steps){
    String subTitle = null;
    // For step 2 of 3 this gives " (2/3)", which is appended after the storage name in the title.
    subTitle = " ("+step+"/"+total_steps+")";
    setFormatSchedule(storage, schedule, subTitle);
  }

  public void setFormatFinish(){
    if (_formatProgress != null) {
      // Clearing the field lets the next format create a fresh dialog with a new title.
      _formatProgress.cancel();
      _formatProgress = null;
    }
    _uiTimeoutTimer.start();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // A host that is not a FragmentActivity fails here with a ClassCastException.
    _activity = (FragmentActivity) activity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    baseView = inflater.inflate(R.layout.remote_setting_detail, container, false);
    TextView title = (TextView) baseView.findViewById(R.id.remote_setting_detail_title);
    title.setText(_activity.getString(R.string.remote_setting_storage_format));
    storageList = (ListView) baseView.findViewById(R.id.remote_setting_detail_listview);
    listStorageItems();
    // simple_list_item_1 rows carry no check state, so a tap only opens the confirmation dialog.
    storageAdapter = new ArrayAdapter<String>(_activity, android.R.layout.simple_list_item_1, storageItems);
    storageList.setAdapter(storageAdapter);
 
    storageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int index, long id) {
          String message = _activity.getString(R.string.remote_setting_storage_format_ask)+
                " "+storageItems.get(index);
          // Any row whose text contains the USB label, including partition rows, gets the second
          // confirmation text.
          if (storageItems.get(index).contains(_activity.getString(R.string.remote_setting_storage_USB))) {
            message = _activity.getString(R.string.remote_setting_storage_format_ask_2)+
                " "+storageItems.get(index);
          }
          Dialog dialog = genDialog(
              _activity.getString(R.string.dialog_confirm_title),
              message,
              android.R.drawable.ic_dialog_alert,
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  // One chain: a plain USB entry is formatted whole; other entries containing the
                  // USB label are partitions, whose index is looked up by their text.
                  if (storageItems.get(index).equals(_activity.getString(R.string.remote_setting_storage_SD))){
                    handler.sendEmptyMessage(MessageType.FormatStorageSDCard.ordinal());
                  } else if (storageItems.get(index).equals(_activity.getString(R.string.remote_setting_storage_USB))){
                    handler.sendEmptyMessage(MessageType.FormatStorageUSB.ordinal());
                  } else if (storageItems.get(index).equals(_activity.getString(R.string.remote_setting_storage_partition_format_USB))){
                    handler.sendEmptyMessage(MessageType.PartitionAndFormatUSB.ordinal());
                  } else if (storageItems.get(index).contains(_activity.getString(R.string.remote_setting_storage_USB))) {
                    // The message object is the partition index looked up by the row text; a row
                    // missing from the map sends null.
                    handler.obtainMessage(MessageType.FormatStorageUSBPartitions.ordinal(), _usbPartitionIndexRemoteSettingMap.get(storageItems.get(index))).sendToTarget();
                  }
                }
              },
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
              });
          dialog.show();
        }
    });

    if (!isTwoPages) {
      // In two-page mode no new fragment level is entered, so _fragmentLevel must be set only when
      // isTwoPages is false.
      _fragmentLevel.enterFragment();
    }

    return baseView;
  }
  private void listStorageItems() {
    storageItems.clear();
    if (storageItems.isEmpty()) {
      // Without partition data, partition mode lists SD, then partition-and-format USB, then USB;
      // otherwise USB comes before SD.
      if(_partitionUSB){
        storageItems.add(_activity.getString(R.string.remote_setting_storage_SD));
        storageItems.add(_activity.getString(R.string.remote_setting_storage_partition_format_USB));
        storageItems.add(_activity.getString(R.string.remote_setting_storage_USB));
      } else {
        storageItems.add(_activity.getString(R.string.remote_setting_storage_USB));
        storageItems.add(_activity.getString(R.string.remote_setting_storage_SD));
      }
    }

    // With known USB partitions, list SD first, then USB and one entry per partition
    if (_usbPartitionIndexMap != null) {
      String[] key_arr = _usbPartitionIndexMap.keySet().toArray(new String[_usbPartitionIndexMap.size()]);
      Arrays.sort(key_arr);
      // Rebuilt from the current partition map, so partitions that are gone are not listed.
      _usbPartitionIndexRemoteSettingMap.clear();
      for(String key : key_arr) {
        // Each label is the USB label, a space and the index, so index 2 gives the USB label
        // followed by " 2". Two keys with the same index yield one label, and the later put keeps
        // that index.
        String usbPartitionStr = String.format("%s %d", _activity.getString(R.string.remote_setting_storage_USB), _usbPartitionIndexMap.get(key));
        _usbPartitionIndexRemoteSettingMap.put(usbPartitionStr, _usbPartitionIndexMap.get(key));
      }

      storageItems.clear();
      storageItems.add(_activity.getString(R.string.remote_setting_storage_SD));
      if(_partitionUSB) {
        storageItems.add(_activity.getString(R.string.remote_setting_storage_partition_format_USB));
      }
      storageItems.add(_activity.getString(R.string.remote_setting_storage_USB));
      key_arr = _usbPartitionIndexRemoteSettingMap.keySet().toArray(new String[_usbPartitionIndexRemoteSettingMap.size()]);
      // Labels sort as strings, so a partition with index 10 is listed before one with index 2.
      Arrays.sort(key_arr);

      for(String key : key_arr) {
        storageItems.add(key);
      }

    }
  }

  private Dialog genDialog(String title, String message, int title_icon, DialogInterface.OnClickListener positiveEvent, DialogInterface.OnClickListener negativeEvent) {
    AlertDialog.Builder dialog = new AlertDialog.Builder(_activity)
    .setIcon(title_icon)
    .setTitle(title)
    .setMessage(message);

    // Buttons are added only for non-null listeners, and because the dialog is not cancelable, it
    // closes only through a button.
    if (positiveEvent!= null) {
      dialog.setPositiveButton(_activity.getString(R.string.button_ok), positiveEvent);
    }
    if (negativeEvent != null) {
      dialog.setNegativeButton(_activity.getString(R.string.button_cancel), negativeEvent);
    }
    dialog.setCancelable(false);

    return dialog.create();
  }
}
