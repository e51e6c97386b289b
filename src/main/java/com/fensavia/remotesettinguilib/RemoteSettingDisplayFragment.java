/*
 * Builds the remote setting screen that toggles which overlays the remote device displays, and
 * writes each toggle straight into the RemoteSetting object taken from the StreamingRx. The host
 * must call setStreamingRx with a non-null receiver, and setFragmentLevel unless two-page mode is
 * on, before the view is created. onAttach keeps the activity that later owns the created
 * controls. onCreateView wraps the current setting values in Disp state objects, builds one Switch
 * or ToggleButton per shown row through setButtonsListener, and hides the rows that do not apply
 * to the setting type. The anonymous listeners then push user changes back to RemoteSetting.
 */
package com.fensavia.remotesettinguilib;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.ToggleButton;

import tw.com.fensavia.streaminglib.RemoteSetting;
import tw.com.fensavia.streaminglib.StreamingRx;

public class RemoteSettingDisplayFragment extends RemoteSettingFragmentBase{
	private View baseView;
	private FragmentActivity _activity;
	
	private StreamingRx _streamingRx;
	private RemoteSetting _remoteSetting;
	/**
	 * When true, onCreateView skips _fragmentLevel.enterFragment, so a FragmentLevel is only
	 * needed in single-page mode.
	 */
	private boolean isTwoPages = false;
	
	private RelativeLayout displayRSSILayout;
	private RelativeLayout displayDateLayout;
	private RelativeLayout displayRecordDateLayout;
	private RelativeLayout displaySDUSBStatusLayout;
	private RelativeLayout displayCameraLayout;
	private RelativeLayout displayNetworkLayout;
	
	private View displayDateSeparated;
	private View displayRecordDateSeparated;
	private View displaySDUSBStatusSeparated;
	private View displayCameraSeparated;
	private View displayNetworkSeparated;
	
	private Button displayRSSIButton;
	private Button displayDateButton;
	private Button displayRecordDateButton;
	private Button displaySDUSBButton;
	private Button displayCameraButton;
	private Button displayNetworkButton;
	
	private Switch displayRSSISwitch;
	private Switch displayDateSwitch;
	private Switch displayRecordDateSwitch;
	private Switch displaySDUSBSwitch;
	private Switch displayCameraSwitch;
	private Switch displayNetworkSwitch;
	
	private ToggleButton displayRSSIToggle;
	private ToggleButton displayDateToggle;
	private ToggleButton displayRecordDateToggle;
	private ToggleButton displaySDUSBToggle;
	private ToggleButton displayCameraToggle;
	private ToggleButton displayNetworkToggle;
	
	private FragmentLevel _fragmentLevel;
	
	/**
	 * Created in onCreateView from _remoteSetting; setButtonsListener reads them only once, to
	 * seed the initial checked state of each control.
	 */
	DispRSSI _dispRSSI;
	DispDate _dispDate;
	DispRecordDate _dispRecordDate;
	DispSDUSB _dispSDUSB;
	DispCamera _dispCamera;
	DispNetwork _dispNetwork;
	
	
	/**
	 * Calls the setter only when the new checked state differs from the stored RSSI flag; for
	 * example, stored true and checked true leaves RemoteSetting untouched, while stored true and
	 * checked false calls setRSSI(false).
	 */
	private CompoundButton.OnCheckedChangeListener displayRSSIChangeListener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			boolean needChange = false;
			if(isChecked){
				if(!_remoteSetting.getRSSI())
					needChange = true;
			}else{
				if(_remoteSetting.getRSSI())
					needChange = true;
			}
			
			if(needChange){
				_remoteSetting.setRSSI(isChecked);
			}
		}		
	};
	
	/**
	 * Same compare-then-set rule as the RSSI listener, applied to the display date/time flag.
	 */
	private CompoundButton.OnCheckedChangeListener displayDateChangeListener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			boolean needChange = false;
			if(isChecked){
				if(!_remoteSetting.getDisplayDateTime())
					needChange = true;
			}else{
				if(_remoteSetting.getDisplayDateTime())
					needChange = true;
			}
			
			if(needChange){
				_remoteSetting.setDisplayDateTime(isChecked);
			}
		}		
	};
	
	/**
	 * Same compare-then-set rule, applied to the record date/time flag.
	 */
	private CompoundButton.OnCheckedChangeListener displayRecordDateChangeListener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			boolean needChange = false;
			if(isChecked){
				if(!_remoteSetting.getRecordDateTime())
					needChange = true;
			}else{
				if(_remoteSetting.getRecordDateTime())
					needChange = true;
			}
			
			if(needChange){
				_remoteSetting.setRecordDateTime(isChecked);
			}
		}		
	};
	
	/**
	 * Same compare-then-set rule, applied to the SD/USB status flag.
	 */
	private CompoundButton.OnCheckedChangeListener displaySDUSBChangeListener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			boolean needChange = false;
			if(isChecked){
				if(!_remoteSetting.getDispSDUSBStatus())
					needChange = true;
			}else{
				if(_remoteSetting.getDispSDUSBStatus())
					needChange = true;
			}
			
			if(needChange){
				_remoteSetting.setDispSDUSBStatus(isChecked);
			}
		}		
	};
	
	
	/**
	 * Same compare-then-set rule, applied to the camera display flag.
	 */
	private CompoundButton.OnCheckedChangeListener displayCameraChangeListener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			boolean needChange = false;
			if(isChecked){
				if(!_remoteSetting.getDispCamera())
					needChange = true;
			}else{
				if(_remoteSetting.getDispCamera())
					needChange = true;
			}
			
			if(needChange){
				_remoteSetting.setDispCamera(isChecked);
			}
		}		
	};
	
	/**
	 * Same compare-then-set rule, applied to the network display flag.
	 */
	private CompoundButton.OnCheckedChangeListener displayNetworkChangeListener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			boolean needChange = false;
			if(isChecked){
				if(!_remoteSetting.getDispNetwork())
					needChange = true;
			}else{
				if(_remoteSetting.getDispNetwork())
					needChange = true;
			}
			
			if(needChange){
				_remoteSetting.setDispNetwork(isChecked);
			}
		}		
	};
	
	public void setFragmentLevel(FragmentLevel level){
		_fragmentLevel = level;
	}
	
	/**
	 * With a null receiver _remoteSetting keeps its previous value, and if it was never set,
	 * onCreateView fails when it asks for the setting type.
	 */
	public void setStreamingRx(StreamingRx _rx){
		_streamingRx = _rx;
		if(_streamingRx != null)
			_remoteSetting = _streamingRx.getRemoteSettingObj();
	}
	
	public void setTwoPages(boolean twoPages){
		isTwoPages = twoPages;
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		// The host activity has to be a FragmentActivity or this cast throws ClassCastException;
		// the activity is later the context for the controls built in setButtonsListener.
		_activity = (FragmentActivity) activity;
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){	
		// Inflated with attachToRoot false because the fragment manager attaches the returned view
		// itself.
		baseView = inflater.inflate(R.layout.remote_setting_display, container, false);
		displayRSSILayout = (RelativeLayout)baseView.findViewById(R.id.Display_RSSI_RelativeLayout);
		displayDateLayout = (RelativeLayout)baseView.findViewById(R.id.Display_Date_RelativeLayout);	
		displayRecordDateLayout = (RelativeLayout)baseView.findViewById(R.id.Display_Record_Date_RelativeLayout);
		displaySDUSBStatusLayout = (RelativeLayout)baseView.findViewById(R.id.Display_SD_USB_Status_RelativeLayout);
		displayCameraLayout = (RelativeLayout)baseView.findViewById(R.id.Display_Camera_RelativeLayout);
		displayNetworkLayout = (RelativeLayout)baseView.findViewById(R.id.Display_Network_RelativeLayout);
		
		displayDateSeparated = baseView.findViewById(R.id.Display_Date_Separated);
		displayRecordDateSeparated = baseView.findViewById(R.id.Display_Record_Date_Separated);
		displaySDUSBStatusSeparated = baseView.findViewById(R.id.Display_SD_USB_Status_Separated);
		displayCameraSeparated = baseView.findViewById(R.id.Display_Camera_Separated);
		displayNetworkSeparated = baseView.findViewById(R.id.Display_Network_Separated);
		
		// All six wrappers are built, whatever the setting type, even though only some rows get a
		// control below.
		_dispRSSI = new DispRSSI(_remoteSetting);
		_dispDate = new DispDate(_remoteSetting);
		_dispRecordDate = new DispRecordDate(_remoteSetting);
		_dispSDUSB = new DispSDUSB(_remoteSetting);
		_dispCamera = new DispCamera(_remoteSetting);
		_dispNetwork = new DispNetwork(_remoteSetting);
		
		// The RSSI row gets a control for every setting type.
		setButtonsListener(displayRSSIButton, displayRSSISwitch, displayRSSIToggle, _dispRSSI, displayRSSIChangeListener, displayRSSILayout);
		
		// Setting_Type_1 and Setting_Type_2 get SD/USB, camera and network controls; every other
		// type gets date and record-date controls instead.
		switch(_remoteSetting.getSettingType()){
			case Setting_Type_1:
			case Setting_Type_2:
				setButtonsListener(displaySDUSBButton, displaySDUSBSwitch, displaySDUSBToggle, _dispSDUSB, displaySDUSBChangeListener, displaySDUSBStatusLayout);
				setButtonsListener(displayCameraButton, displayCameraSwitch, displayCameraToggle, _dispCamera, displayCameraChangeListener, displayCameraLayout);
				setButtonsListener(displayNetworkButton, displayNetworkSwitch, displayNetworkToggle, _dispNetwork, displayNetworkChangeListener, displayNetworkLayout);				
				break;
			default:
				setButtonsListener(displayDateButton, displayDateSwitch, displayDateToggle, _dispDate, displayDateChangeListener, displayDateLayout);
				setButtonsListener(displayRecordDateButton, displayRecordDateSwitch, displayRecordDateToggle, _dispRecordDate, displayRecordDateChangeListener, displayRecordDateLayout);
				break;
		}
		
		// The date row and its separator are hidden for every setting type, even when the default
		// branch above attached a control to it.
		displayDateLayout.setVisibility(View.GONE);
		displayDateSeparated.setVisibility(View.GONE);
		// Hides the rows of the group not used by this type: types 1 and 2 lose the record-date
		// row, and any other type loses the SD/USB, camera and network rows.
		switch(_remoteSetting.getSettingType()){
			case Setting_Type_1:
			case Setting_Type_2:
				displayRecordDateLayout.setVisibility(View.GONE);
				displayRecordDateSeparated.setVisibility(View.GONE);
				break;
			default:
				displaySDUSBStatusLayout.setVisibility(View.GONE);
				displaySDUSBStatusSeparated.setVisibility(View.GONE);
				displayCameraLayout.setVisibility(View.GONE);
				displayCameraSeparated.setVisibility(View.GONE);
				displayNetworkLayout.setVisibility(View.GONE);
				displayNetworkSeparated.setVisibility(View.GONE);
				break;			
		}		
		
		if(!isTwoPages)
			_fragmentLevel.enterFragment();
		return baseView;
	}
	
	/**
	 * Adds the control to the row with wrap-content size, pinned to the row's right edge.
	 */
	private void setButtonOnRelativeLayout(Button button, RelativeLayout layout){
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);	
		// -1 is the value of RelativeLayout.TRUE, which switches the ALIGN_PARENT_RIGHT rule on.
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);	
		layout.addView(button, rlp);
	}	
	
	/**
	 * Creates a fresh control, seeds its checked state from _disp and attaches _listener, then
	 * places it at the right of _layout.
	 */
	private void setButtonsListener(Button _button, Switch _switch, ToggleButton _toggle, DispState _disp, CompoundButton.OnCheckedChangeListener _listener, RelativeLayout _layout){
		CompoundButton compoundBt = null;
		// API 14 and above get a Switch; older platforms fall back to ToggleButton, because Switch
		// only exists from API 14 onward.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){			
			/*ICS*/
			compoundBt = new Switch(_activity);
			// The checked state is set before the listener is attached, so seeding the control
			// does not fire the listener and write the value back.
			if(_disp.getState())
				((Switch)compoundBt).setChecked(true);
			else
				((Switch)compoundBt).setChecked(false);
			((Switch)compoundBt).setOnCheckedChangeListener(_listener);
		}else{
			/*GB*/				
			compoundBt = new ToggleButton(_activity);
			if(_disp.getState())
				((ToggleButton)compoundBt).setChecked(true);
			else
				((ToggleButton)compoundBt).setChecked(false);
			((ToggleButton)compoundBt).setOnCheckedChangeListener(_listener);
		}
		setButtonOnRelativeLayout(compoundBt, _layout);
	}
}
