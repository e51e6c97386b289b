/*
 * Shows the entries of a RemotePushSetting as a checkable list and reports the unchecked ones to a
 * handler. The host passes in the fragment level, the handler and the two-page flag. It then calls
 * updatePushList to fill pushList, which the adapter built in onCreateView shares. Tapping a row
 * flips its checked flag and mirrors the change into the setting's del-push entries. The update
 * button rebuilds those entries from all unchecked rows and posts them as a
 * RemovePushSettingDeviceList message.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Map;

import tw.com.fensavia.streaminglib.MessageType;
import tw.com.fensavia.streaminglib.RemotePushSetting;
import tw.com.fensavia.streaminglib.StreamingRx;

public class RemoteSettingPushListFragment extends RemoteSettingFragmentBase {
	private FragmentLevel _fragmentLevel;
	private StreamingRx _streamingRx;
	
	
	private FragmentActivity _activity;
	private View baseView;
	
	private boolean isTwoPages = false;
	
	private Handler handler;
		
	private RemoteSettingPushListAdapter pushListAdapter;
	private ListView pushListView;
	private Button updateButton;
	/**
	 * Shared by reference with the adapter built in onCreateView; updatePushList refills it in
	 * place, so the adapter shows the new rows once it is set on the list view again.
	 */
	private ArrayList<RemoteSettingPushListItem> pushList = new ArrayList<RemoteSettingPushListItem>();
	
	private RemotePushSetting remotePushSetting;
	
	public RemoteSettingPushListFragment() {
		
	}
	
	public void setFragmentLevel(FragmentLevel level) {
		_fragmentLevel = level;
	}
	
	public void setStreamingRx(StreamingRx _rx) {
		_streamingRx = _rx;
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	public void setTwoPages(boolean twoPages) {
		isTwoPages = twoPages;
	}
	
	/**
	 * Replaces the rows with one item per entry of the given setting, each starting checked, and
	 * keeps the setting for later clicks and updates.
	 */
	public void updatePushList(RemotePushSetting remotePushList) {
		ArrayList<Map.Entry<Integer, String>> list = remotePushList.getPushList();
		pushList.clear();
		
		remotePushSetting = remotePushList;
		for(int i = 0; i < list.size(); i++) {
			RemoteSettingPushListItem pushListItem = new RemoteSettingPushListItem(list.get(i));
			pushList.add(pushListItem);
		}
		
		// This may run before the view exists, so the list is refreshed only when both view and
		// adapter are present.
		if(pushListView != null && pushListAdapter != null) {
			pushListView.setAdapter(pushListAdapter);
		}
	}
	
	@Override
    public void onAttach (Activity activity) {
        super.onAttach(activity);
        _activity = (FragmentActivity)activity;
        
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		baseView = inflater.inflate(R.layout.remote_setting_push_list, container, false);
		
		pushListView = (ListView)baseView.findViewById(R.id.Push_List_LlistView);
		updateButton = (Button)baseView.findViewById(R.id.Push_List_Update_Button);
		
		pushListAdapter = new RemoteSettingPushListAdapter(_activity.getBaseContext(), pushList, _activity);
		pushListView.setAdapter(pushListAdapter);
		pushListView.setOnItemClickListener(pushListItemListener);
		
		updateButton.setOnClickListener(updateListener);
		
		// In single-page mode the fragment level must be set before the view is created.
		if(!isTwoPages)
			_fragmentLevel.enterFragment();

		return baseView;
	}
	
	AdapterView.OnItemClickListener pushListItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row id, not the position, indexes pushList, so the adapter's ids must match list
			// positions.
			int index = (int)id;
			
			RemoteSettingPushListItem listItem = pushList.get(index);
			
			Log.d("Push List", "click " + index + " " + listItem.getName());
			
			// A checked row becomes unchecked and its entry goes into the setting's del-push
			// entries; an unchecked row is checked again and its entry is removed.
			if(listItem.getChecked()) {
				listItem.setChecked(false);
				remotePushSetting.PutDelPushEntry(listItem.getEntry());
			} else {
				listItem.setChecked(true);
				remotePushSetting.removeDelPushEntry(listItem.getEntry());
			}
			
			// Setting the same adapter again redraws the rows with their new checked state.
			pushListView.setAdapter(pushListAdapter);
			
		}
	};
	
	View.OnClickListener updateListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// pushList is filled only by updatePushList, which also sets remotePushSetting, so a
			// non-empty list implies the setting is present; the handler must have been given
			// through setHandler.
			if(!pushList.isEmpty()) {
				// The del-push entries are cleared and rebuilt from every unchecked row so they
				// match the list exactly; walking backwards adds them in reverse list order.
				remotePushSetting.ClearDelPush();
				for(int i = pushList.size() - 1; i >= 0; i--) {
					if(!pushList.get(i).getChecked())
						remotePushSetting.PutDelPushEntry(pushList.get(i).getEntry());
				}
				
				handler.obtainMessage(MessageType.RemovePushSettingDeviceList.ordinal(), 
						remotePushSetting.getDelPushList()).sendToTarget();
			} else {
				Log.d("Push List", "list is empty");
			}
			
		}
	};
}
