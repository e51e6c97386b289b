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

/**
 * Power-saving page with a single-choice list of modes and, for setting types 1 and 2, a
 * wake-up-on-motion switch. The setters must be called before onCreateView, which reads the lists,
 * the checked text, the menu fragment and the setting object.
 */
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
	private ArrayList<String> powerSavingListStr = new ArrayList<String>();
	private ArrayList<RemoteSetting.PowerSaving> powerSavingObjList = new ArrayList<RemoteSetting.PowerSaving>();
	private ArrayAdapter<String>  powerSavingAdapter= null;
	private String checkStr = null;
	private TextView wackupOnMotionText = null;
	private Button wackupOnMotionButton = null;
    private ToggleButton wackupOnMotionToggle = null;
    private Switch wackupOnMotionSwitch = null;
    private RelativeLayout wackupOnMotionLayout = null;
    private View poserSavingIntervalSeparated = null;
    private View wackupOnMotionSeparated =null;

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
	
	/**
	 * The adapter uses this list as given. The list passed to setObjList must hold the matching
	 * mode at the same index.
	 */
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
		// indexOf gives -1 when checkStr is null or not in the list.
		powerSavingList.setItemChecked(powerSavingListStr.indexOf(checkStr), true);
		powerSavingList.setItemsCanFocus(true);
		powerSavingList.setOnItemClickListener( new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				 
				// ArrayAdapter uses the position as the row id, so id indexes both parallel lists.
				int index = (int) id;
				String tmp = powerSavingListStr.get(index);
				// Clicking the entry that is already chosen does nothing. Otherwise the menu text,
				// the checked string and the stored mode are updated together.
				if (!tmp.equals(checkStr))
				{
					menuFragment.updatePowerSavingInfo(tmp);
					checkStr = tmp;
					_remoteSetting.setPowerSaving(powerSavingObjList.get(index));
				}
			}
		});
		if(_remoteSetting.getSettingType()==RemoteSetting.SettingType.Setting_Type_1
				||_remoteSetting.getSettingType()==RemoteSetting.SettingType.Setting_Type_2){
		LinearLayout poserSaving_ll= (LinearLayout) baseView.findViewById(R.id.remote_setting_detail_linear_layout);
		poserSavingIntervalSeparated= inflater.inflate(R.layout.remote_setting_item_separated, poserSaving_ll,false);
		poserSaving_ll.addView(poserSavingIntervalSeparated);

		wackupOnMotionText = new TextView(_activity,null,android.R.attr.textAppearanceLarge);
		wackupOnMotionText.setText(_activity.getString(R.string.remote_setting_wakeup_on_motion));
		wackupOnMotionText.setVisibility(View.VISIBLE);
		wackupOnMotionLayout=(RelativeLayout) inflater.inflate(R.layout.remote_setting_relative_layout, poserSaving_ll,false);
		RelativeLayout.LayoutParams  params_menu = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
		// -1 is RelativeLayout.TRUE, which turns the rule on.
		params_menu.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		// Margins are in pixels.
		params_menu.setMargins(10, 05, 5, 5);
		wackupOnMotionLayout.addView(wackupOnMotionText, params_menu);
		wackupOnMotionLayout.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams lparams_menu = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
	    		LinearLayout.LayoutParams.WRAP_CONTENT);
		lparams_menu.setMargins(0, 10, 0, 0);
		poserSaving_ll.addView(wackupOnMotionLayout,lparams_menu);
		
		wackupOnMotionSeparated = inflater.inflate(R.layout.remote_setting_sub_item_separated, poserSaving_ll,false);
		poserSaving_ll.addView(wackupOnMotionSeparated);

		// Switch exists from API 14, so older devices get a ToggleButton. Both are compound
		// buttons held in one Button field, so they share the listener and layout.
		if(Build.VERSION.SDK_INT>=14){
        	wackupOnMotionSwitch = new Switch(_activity);
        	wackupOnMotionButton =wackupOnMotionSwitch;
        	if(_remoteSetting.getWackupOnMotion())
    			wackupOnMotionSwitch.setChecked(true);
        	else
    			wackupOnMotionSwitch.setChecked(false);
    		// The listener is attached after the initial state is set, so loading the stored value
    		// does not write it back.
    		wackupOnMotionSwitch.setOnCheckedChangeListener(wackupOnMotionChangeListener);
        }else{
        	wackupOnMotionToggle=new ToggleButton(_activity);
        	wackupOnMotionButton =wackupOnMotionToggle;
        	if(_remoteSetting.getWackupOnMotion())
        		wackupOnMotionToggle.setChecked(true);
        	else
        		wackupOnMotionToggle.setChecked(false);
    		wackupOnMotionToggle.setOnCheckedChangeListener(wackupOnMotionChangeListener);
        }
		RelativeLayout.LayoutParams params_switch = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params_switch.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		wackupOnMotionLayout.addView(wackupOnMotionButton,params_switch);
		}
		if (!isTwoPages )
		{
			_fragmentLevel.enterFragment();
		}
		
		return baseView;
	}
	/**
	 * Writes the new state only when it differs from the stored one.
	 */
	private android.widget.CompoundButton.OnCheckedChangeListener wackupOnMotionChangeListener = new android.widget.CompoundButton.OnCheckedChangeListener(){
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
