/*
 * Shows a single-choice list of idle display options and applies the chosen option to the
 * RemoteSetting taken from the StreamingRx. Before the view is created, the host supplies the
 * labels, a parallel list of IdleDisplay values, the currently chosen label, the menu fragment and
 * the receiver through setters. When the user taps a label different from the current one, the
 * menu fragment is told the new label, and the matching IdleDisplay value at the same index is
 * written to RemoteSetting.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import tw.com.fensavia.streaminglib.RemoteSetting;
import tw.com.fensavia.streaminglib.StreamingRx;

public class RemoteSettingIdleDisplayFragment extends RemoteSettingFragmentBase{
	private View baseView;
	private TextView idleDisplayTitle;
	private ListView idleDisplayList;
	private FragmentActivity _activity;
	private ArrayAdapter<String> idleDisplayAdapter;
	private ArrayList<String> idleDisplayListStr;
	/**
	 * Index-aligned with idleDisplayListStr: the label at position i stands for the IdleDisplay
	 * value at position i.
	 */
	private ArrayList<RemoteSetting.IdleDisplay> idleDisplayObjList;
	/**
	 * Label of the current choice; it is compared against taps so that re-selecting the same item
	 * does nothing.
	 */
	private String checkStr;
	
	private StreamingRx _streamingRx;
	private RemoteSetting _remoteSetting;
	private boolean isTwoPages = false;
	private RemoteSettingMenuFragment menuFragment = null;
	
	private FragmentLevel _fragmentLevel;
	
	/**
	 * Both lists start empty so the fragment can build its view even when the setters are never
	 * called.
	 */
	public RemoteSettingIdleDisplayFragment(){
		idleDisplayListStr = new ArrayList<String>();
		idleDisplayObjList = new ArrayList<RemoteSetting.IdleDisplay>();
	}
	
	public void setFragmentLevel(FragmentLevel level){
		_fragmentLevel = level;
	}
	
	public void setStreamingRx(StreamingRx _rx){
		_streamingRx = _rx;
		if(_streamingRx != null)
			_remoteSetting = _streamingRx.getRemoteSettingObj();
	}
	
	public void setTwoPages(boolean twoPages){
		isTwoPages = twoPages;
	}
	
	/**
	 * Must be set before onCreateView, because the adapter is built over the list that is current
	 * at that point.
	 */
	public void setListStr(ArrayList<String> listStr){
		idleDisplayListStr = listStr;
	}
	
	public void setMap(Map<RemoteSetting.IdleDisplay, String> map){
	}
	
	public void setObjList(ArrayList<RemoteSetting.IdleDisplay> objList){
		idleDisplayObjList = objList;
	}
	
	public void setMenuFragment(RemoteSettingMenuFragment menu){
		menuFragment = menu;
	}
	
	public void setChecked(String checked){
		checkStr = checked;
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		_activity = (FragmentActivity) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		baseView = inflater.inflate(R.layout.remote_setting_detail, container, false);
		idleDisplayTitle = (TextView)baseView.findViewById(R.id.remote_setting_detail_title);
		idleDisplayTitle.setText(R.string.remote_setting_idle_display);
		idleDisplayList = (ListView)baseView.findViewById(R.id.remote_setting_detail_listview);	
		idleDisplayList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		idleDisplayAdapter = new ArrayAdapter<String>(_activity, android.R.layout.simple_list_item_single_choice, idleDisplayListStr);		
		idleDisplayList.setAdapter(idleDisplayAdapter);	
		// If checkStr is not among the labels, indexOf returns -1 and that value is passed on as
		// the position.
		idleDisplayList.setItemChecked(idleDisplayListStr.indexOf(checkStr), true);
		idleDisplayList.setItemsCanFocus(true);
		
		idleDisplayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the item id is used as the list index
				int idx = (int)id;
				// For example, tapping the third row gives idx 2, which selects the third label
				// and the third IdleDisplay value.
				String item = idleDisplayListStr.get(idx);
				// The menu is updated first, then checkStr is moved to the new label, then the
				// setting is written, so a second tap on the same row changes nothing.
				if(!item.equals(checkStr)){
					menuFragment.updateIdleDisplayInfo(item);
					checkStr = item;
					_remoteSetting.setIdleDisplay(idleDisplayObjList.get(idx));					
				}				
			}			
		});				
		
		// Only in single-page mode does the fragment register a level change, so setFragmentLevel
		// is required there.
		if(!isTwoPages)
			_fragmentLevel.enterFragment();
		
		return baseView;
	}
}
