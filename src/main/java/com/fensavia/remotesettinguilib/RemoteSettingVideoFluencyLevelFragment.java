/*
 * Shows a single-choice list for picking a video fluency level. setListStr and setObjList supply
 * parallel lists, where the display string at each index matches the level object at the same
 * index. setChecked gives the current selection. These, together with the menu fragment and
 * StreamingRx, must be set before onCreateView. Choosing a different row notifies the menu
 * fragment, remembers the new string, and writes the matching level object into the remote
 * setting.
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

public class RemoteSettingVideoFluencyLevelFragment extends
		RemoteSettingFragmentBase {
	
    // Fragment and Activity
	private FragmentActivity 		_activity;	
	private FragmentLevel 			_fragmentLevel;

    // RemoteSetting, StreamingRx
	private RemoteSetting 			_remoteSetting;
	private StreamingRx 			_streamingRx;
	
	// get menu object
	private RemoteSettingMenuFragment	menuFragment;
	
	// Layout or View
	private View baseView;	
	private TextView videoFluencyLevelTitle;
	private ListView videoFluencyLevelList;
	private ArrayAdapter<String> videoFluencyLevelAdapter; 	
	
	// Data resource for adapter
	private ArrayList<String> 	videoFluencyLevelListStr			= new ArrayList<String>();
	/**
	 * Must align index-for-index with videoFluencyLevelListStr, since a click uses one index for
	 * both lists.
	 */
	private ArrayList<RemoteSetting.VideoFluencyLevel> 	videoFluencyLevelObjList			= new ArrayList<RemoteSetting.VideoFluencyLevel>();
	
	// Variable for other
	private boolean 			isTwoPages = false;
	/**
	 * Display string of the current level, compared with clicked rows to detect a change.
	 */
	private String 				checkStr;

    // set property
	public void setFragmentLevel(FragmentLevel level){
		_fragmentLevel = level;
	}

	public void setStreamingRx(StreamingRx _rx){
		_streamingRx = _rx;
    	if (_streamingRx != null) {
    		_remoteSetting = _streamingRx.getRemoteSettingObj();
    	}
	}    	
		
	public void setTwoPages (boolean status){
		isTwoPages = status;
	}
	
	public void setListStr (ArrayList<String> listStr){
		// The list is kept by reference and is the same object the adapter displays.
		videoFluencyLevelListStr = listStr;
	}
	
	public void setMap (Map<RemoteSetting.VideoFluencyLevel, String> map){
	}
	public void setObjList (ArrayList<RemoteSetting.VideoFluencyLevel> objList){
		videoFluencyLevelObjList = objList;
	}
	
	public void setMenuFragment (RemoteSettingMenuFragment menu){
		menuFragment = menu;
	}
	
	public void setChecked (String checked){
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
		videoFluencyLevelTitle = (TextView) baseView.findViewById(R.id.remote_setting_detail_title);
		videoFluencyLevelTitle.setText(R.string.remote_setting_video_fluency_level);
		videoFluencyLevelList = (ListView) baseView.findViewById(R.id.remote_setting_detail_listview);
		videoFluencyLevelList.setChoiceMode (ListView.CHOICE_MODE_SINGLE);
		videoFluencyLevelAdapter = new ArrayAdapter<String>(_activity, 
															android.R.layout.simple_list_item_single_choice,
															videoFluencyLevelListStr);
		videoFluencyLevelList.setAdapter(videoFluencyLevelAdapter);
		// Checks the first row whose string equals checkStr.
		videoFluencyLevelList.setItemChecked(videoFluencyLevelListStr.indexOf(checkStr), true);
		
		videoFluencyLevelList.setItemsCanFocus(true);	
		videoFluencyLevelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Get index and check video fluency level changed or not.
				int index = (int)arg3;
				String listViewItem = videoFluencyLevelListStr.get(index);
				// Re-selecting the current level sends nothing.
				if (listViewItem.equals(checkStr)){
					// Video fluency level not modified
				} else {
					// Video fluency level is modified
					menuFragment.updatePowerSavingInfo(listViewItem);
					checkStr = listViewItem;
					// Update setting data
					_remoteSetting.setVideoFluencyLevel(videoFluencyLevelObjList.get(index));
				}
			}
		});		
		// In single-page mode, enterFragment is called on each view creation.
		if (isTwoPages != true){
			_fragmentLevel.enterFragment();
		}
		return baseView;
	}	
	
}
