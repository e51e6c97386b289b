/*
 * Shows a single-choice list of scan period labels and, when the user picks a different one,
 * passes it to the menu fragment and to the remote setting object. The host supplies, through
 * setters before the view is created, the labels, a list of ScanPeriod values at the same
 * positions, the currently checked label, the menu fragment and the StreamingRx. onCreateView
 * builds the adapter over that label list and attaches the click handler.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import tw.com.fensavia.streaminglib.RemoteSetting;
import tw.com.fensavia.streaminglib.StreamingRx;

public class RemoteSettingScanPeriodFragment extends RemoteSettingFragmentBase {
  private FragmentActivity _activity = null;
  private View baseView = null;
  private FragmentLevel _fragmentLevel;
  private StreamingRx _streamingRx;
  private boolean isTwoPages = false;
  private RemoteSetting _remoteSetting;

  private TextView scanPeriodTitle = null;
  private ListView scanPeriodList = null;
  private ArrayAdapter<String> scanPeriodAdapter = null;

  private RemoteSettingMenuFragment menuFragment = null;
  private String checkStr;
  private ArrayList<String> scanPeriodListStr = new ArrayList<String>();
  private ArrayList<RemoteSetting.ScanPeriod> scanPeriodObjList = new ArrayList<RemoteSetting.ScanPeriod>();

  public void setFragmentLevel(FragmentLevel level) {
    _fragmentLevel = level;
  }

  public void setStreamingRx(StreamingRx _rx) {
    _streamingRx = _rx;
    if (_streamingRx != null) {
      // _remoteSetting stays null when no StreamingRx is given, so a non-null one must be set
      // before the user picks a new period.
      _remoteSetting = _streamingRx.getRemoteSettingObj();
    }
  }

  public void setTwoPages(boolean twoPages) {
    isTwoPages = twoPages;
  }

  /**
   * The adapter is built over whichever list is held when onCreateView runs, so replacing the list
   * after that does not change the rows shown.
   */
  public void setListStr(ArrayList<String> listStr) {
    scanPeriodListStr = listStr;
  }

  public void setMap(Map<RemoteSetting.ScanPeriod, String> map) {

  }

  public void setObjList(ArrayList<RemoteSetting.ScanPeriod> objList) {
    scanPeriodObjList= objList;
  }

  public void setMenuFragment(RemoteSettingMenuFragment menu) {
    menuFragment = menu;
  }

  public void setChecked(String checked) {
    checkStr = checked;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    _activity = (FragmentActivity) activity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    baseView = inflater.inflate(R.layout.remote_setting_detail, container, false);
    scanPeriodTitle = (TextView) baseView.findViewById(R.id.remote_setting_detail_title);
    scanPeriodTitle.setText(R.string.remote_setting_scan_period);
    scanPeriodList = (ListView) baseView.findViewById(R.id.remote_setting_detail_listview);
    scanPeriodList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

    scanPeriodAdapter = new ArrayAdapter<String>(_activity, android.R.layout.simple_list_item_single_choice, scanPeriodListStr);
    scanPeriodList.setAdapter(scanPeriodAdapter);
    // Checks the row whose text equals checkStr; when no label matches, indexOf yields -1.
    scanPeriodList.setItemChecked(scanPeriodListStr.indexOf(checkStr), true);
    scanPeriodList.setItemsCanFocus(true);

    // --- select the scan period ---
    scanPeriodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // ArrayAdapter reports each row's id as its position, so the id indexes both the label
          // list and the ScanPeriod list, and the two lists must line up entry for entry.
          int index = (int) id;
          String item = scanPeriodListStr.get(index);
          // Tapping the label that is already checked does nothing, so no repeated update reaches
          // the menu or the remote setting.
          if (!item.equals(checkStr)) {
            menuFragment.updateScanPeriodInfo(item);
            checkStr = item;
            _remoteSetting.setScanPeriod(scanPeriodObjList.get(index));
          }
        }
    });


    // In two-page mode this fragment does not enter a new level, so _fragmentLevel is needed only
    // when isTwoPages is false.
    if (!isTwoPages) {
      _fragmentLevel.enterFragment();
    }

    return baseView;
  }
}
