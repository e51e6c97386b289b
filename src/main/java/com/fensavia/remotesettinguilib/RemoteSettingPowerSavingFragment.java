/*
 * Fragment that lets the user pick one power-saving mode from a single-choice list and, for
 * setting types 1 and 2, toggle wake-up on motion. Before the view is created, the caller supplies
 * parallel lists of labels and RemoteSetting.PowerSaving values, the currently checked label, the
 * menu fragment and the StreamingRx. Tapping a new label at once writes the matching PowerSaving
 * to RemoteSetting and updates the menu fragment. The wake-up control writes through a shared
 * listener, with no confirmation step in either path.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Map;

import tw.com.fensavia.streaminglib.RemoteSetting;
import tw.com.fensavia.streaminglib.StreamingRx;

public class RemoteSettingPowerSavingFragment extends RemoteSettingFragmentBase {
	
	private FragmentActivity _activity = null;
	private View baseView = null;
	private FragmentLevel _fragmentLevel = null;
	private StreamingRx _streamingRx = null;
	private RemoteSetting _remoteSetting = null;
	private boolean isTwoPages = false;
	private TextView powerSavingTitle = null;
	private ListView powerSavingList = null;
	private RemoteSettingMenuFragment menuFragment = null;
	/**
	 * Labels shown in the list. Index i must match index i of powerSavingObjList, because a click
	 * uses one index for both.
	 */
	private ArrayList<String> powerSavingListStr = new ArrayList<String>();
	private ArrayList<RemoteSetting.PowerSaving> powerSavingObjList = new ArrayList<RemoteSetting.PowerSaving>();
	private ArrayAdapter<String>  powerSavingAdapter= null;
	/**
	 * Label of the selected mode. Clicks compare against it, so tapping the current item again
	 * sends nothing.
	 */
	private String checkStr = null;
	private TextView wakeupOnMotionText = null;
	private Button wakeupOnMotionButton = null;
    private ToggleButton wakeupOnMotionToggle = null;
    private Switch wakeupOnMotionSwitch = null;
    private RelativeLayout wakeupOnMotionLayout = null;
    private View powerSavingIntervalSeparated = null;
    private View wakeupOnMotionSeparated =null;

	public void setFragmentLevel(FragmentLevel current)
	{
		_fragmentLevel = current;
	}

	public void setStreamingRx(StreamingRx rx)
	{
		_streamingRx = rx;
		if( _streamingRx != null )
		{
			_remoteSetting = _streamingRx.getRemoteSettingObj();
		}
	}
	
	public void setTwoPages(boolean twoPages)
	{
		isTwoPages = twoPages;
	}
	
	public void setListStr(ArrayList<String> listStr)
	{
		powerSavingListStr = listStr;
	}
	
	public void setMap(Map<RemoteSetting.PowerSaving, String> map)
	{
		
	}

	public void setObjList(ArrayList<RemoteSetting.PowerSaving> objList)
	{
		powerSavingObjList = objList;
	}
	
	public void setMenuFragment(RemoteSettingMenuFragment menu)
	{
		menuFragment = menu;
	}
	
	public void setChecked(String check)
	{
		checkStr = check;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		_activity = (FragmentActivity)activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		baseView = inflater.inflate( R.layout.remote_setting_detail, container,false);

		powerSavingTitle = (TextView) baseView.findViewById(R.id.remote_setting_detail_title);
		powerSavingTitle.setText(R.string.remote_setting_power_saving);
		powerSavingList = (ListView) baseView.findViewById(R.id.remote_setting_detail_listview);
		powerSavingList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		powerSavingAdapter = new ArrayAdapter<String>( _activity, android.R.layout.simple_list_item_single_choice,  powerSavingListStr);;
		powerSavingList.setAdapter( powerSavingAdapter);
		// indexOf gives -1 when checkStr is null or not in the list. Labels are matched with
		// equals, so when labels repeat, the first one is checked.
		powerSavingList.setItemChecked(powerSavingListStr.indexOf(checkStr), true);
		powerSavingList.setItemsCanFocus(true);
		powerSavingList.setOnItemClickListener( new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				 
				// ArrayAdapter item ids equal positions, so the id serves as the index into both
				// parallel lists.
				int index = (int) id;
				String item = powerSavingListStr.get(index);
				if (!item.equals(checkStr))
				{
					// The menu label is updated first, then the selection is recorded, then the
					// PowerSaving at the same index is written. menuFragment must have been set,
					// or this dereference throws.
					menuFragment.updatePowerSavingInfo(item);
					checkStr = item;
					_remoteSetting.setPowerSaving(powerSavingObjList.get(index));
				}
			}
		});
		// Only setting types 1 and 2 get the wake-up-on-motion row. Its parts (separator, label on
		// the left, control on the right, sub-separator) are appended to the list's linear layout
		// in that order.
		if(_remoteSetting.getSettingType()==RemoteSetting.SettingType.Setting_Type_1
				||_remoteSetting.getSettingType()==RemoteSetting.SettingType.Setting_Type_2){
		LinearLayout powerSaving_ll= (LinearLayout) baseView.findViewById(R.id.remote_setting_detail_linear_layout);
		powerSavingIntervalSeparated= inflater.inflate(R.layout.remote_setting_item_separated, powerSaving_ll,false);
		powerSaving_ll.addView(powerSavingIntervalSeparated);

		wakeupOnMotionText = new TextView(_activity,null,android.R.attr.textAppearanceLarge);
		wakeupOnMotionText.setText(_activity.getString(R.string.remote_setting_wakeup_on_motion));
		wakeupOnMotionText.setVisibility(View.VISIBLE);
		wakeupOnMotionLayout=(RelativeLayout) inflater.inflate(R.layout.remote_setting_relative_layout, powerSaving_ll,false);
		RelativeLayout.LayoutParams  params_menu = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
		// -1 is RelativeLayout.TRUE and turns the rule on. The margins are in pixels.
		params_menu.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		params_menu.setMargins(10, 05, 5, 5);
		wakeupOnMotionLayout.addView(wakeupOnMotionText, params_menu);
		wakeupOnMotionLayout.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams lparams_menu = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
	    		LinearLayout.LayoutParams.WRAP_CONTENT);
		lparams_menu.setMargins(0, 10, 0, 0);
		powerSaving_ll.addView(wakeupOnMotionLayout,lparams_menu);
		
		wakeupOnMotionSeparated = inflater.inflate(R.layout.remote_setting_sub_item_separated, powerSaving_ll,false);
		powerSaving_ll.addView(wakeupOnMotionSeparated);

		// Uses a Switch on API 14 and up and a ToggleButton below that. Both start from the stored
		// flag, and both are kept in wakeupOnMotionButton so the layout code below adds whichever
		// one exists.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
        	wakeupOnMotionSwitch = new Switch(_activity);
        	wakeupOnMotionButton =wakeupOnMotionSwitch;
        	if(_remoteSetting.getWackupOnMotion())
    			wakeupOnMotionSwitch.setChecked(true);
        	else
    			wakeupOnMotionSwitch.setChecked(false);
    		wakeupOnMotionSwitch.setOnCheckedChangeListener(wakeupOnMotionChangeListener);
        }else{
        	wakeupOnMotionToggle=new ToggleButton(_activity);
        	wakeupOnMotionButton =wakeupOnMotionToggle;
        	if(_remoteSetting.getWackupOnMotion())
        		wakeupOnMotionToggle.setChecked(true);
        	else
        		wakeupOnMotionToggle.setChecked(false);
    		wakeupOnMotionToggle.setOnCheckedChangeListener(wakeupOnMotionChangeListener);
        }
		RelativeLayout.LayoutParams params_switch = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params_switch.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		wakeupOnMotionLayout.addView(wakeupOnMotionButton,params_switch);
		}
		// Single-page mode registers the entry with _fragmentLevel, which must be set beforehand.
		if (!isTwoPages )
		{
			_fragmentLevel.enterFragment();
		}
		
		return baseView;
	}
	/**
	 * The field initializer runs at construction, so the listener exists before onCreateView
	 * attaches it. It writes only when the new state differs from the stored flag, so checking
	 * while the flag is already true sends nothing.
	 */
	private android.widget.CompoundButton.OnCheckedChangeListener wakeupOnMotionChangeListener = new android.widget.CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				if(!_remoteSetting.getWackupOnMotion())
					_remoteSetting.setWackupOnMotion(isChecked);
			}else{
				if(_remoteSetting.getWackupOnMotion())
					_remoteSetting.setWackupOnMotion(isChecked);
			}
		}
		
	};
	    

}
