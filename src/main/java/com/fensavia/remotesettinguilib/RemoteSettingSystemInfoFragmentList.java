/*
 * Shows a remote device's system information as titled sections: firmware versions of the device
 * and four cameras, network connection settings, a system ID, a security code, and an optional RF
 * power enhance row with an on/off control. The setters must run before onCreateView, because it
 * reads _remoteSetting, handler, _fragmentLevel, isTwoPages and rfPowerEnhanceEnable. onCreateView
 * fills four lists of label/value maps and binds each to a two-line adapter. It sizes each
 * ListView to its rows, then posts GetDeviceSystemInfo through the handler. setSystemInfo later
 * overwrites the placeholder values in those same maps, so it needs onCreateView to have built
 * them. Flipping the RF control sends the new state over the streaming socket on a new thread,
 * first offering to save pending setting changes when the remote setting reports a modification.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.HashMap;

import tw.com.fensavia.rxdblib.DBGetResource;
import tw.com.fensavia.streaminglib.MessageType;
import tw.com.fensavia.streaminglib.RemoteSetting;
import tw.com.fensavia.streaminglib.StreamingRx;
import tw.com.fensavia.streaminglib.StreamingTx;

public class RemoteSettingSystemInfoFragmentList extends RemoteSettingFragmentBase {
	
    // Fragment and Activity
	private FragmentActivity _activity;
	/**
	 * Used only in single-page mode, where onCreateView calls enterFragment on it.
	 */
	private FragmentLevel _fragmentLevel;
    
    // RemoteSetting, StreamingRx
    private RemoteSetting 			_remoteSetting;
    /**
     * Supplies the remote setting object and the socket channel that the RF listener writes to, so
     * it must be non-null before the view is created or the control is flipped.
     */
    private	StreamingRx 			_streamingRx;
	
	// handler for event
	private Handler					handler;
	
	// Layout or View
	private View baseView;
	/**
	 * Section views are appended to this container in the order they should appear.
	 */
	private LinearLayout llayout;
	private View systemInfoTitleView;
	private View firmwareVersionView;
	private View connectionView;
	private View systemIdView;
	private View securityView;	
	
	/**
	 * rfPowerStateButton refers to whichever of the Switch or ToggleButton onCreateView created,
	 * and the other field stays null.
	 */
	private RelativeLayout				rfPowerEnhanceRelativeLayout;
	private View						rfPowerEnhanceView;
    private Switch						rfPowerStateSwitch;
    private ToggleButton				rfPowerStateToggle;
    private Button 						rfPowerStateButton;
	
	private TextView systemInfoTitle;
	private TextView firmwareVersionTitle;
	private TextView connectionTitle;
	private TextView systemIdTitle;
	private TextView securityTitle;
	
	private ListView firmwareVersionList;
	private ListView connectionList;
	private ListView systemIdList;
	private ListView securityList;
	
	// Data resource for adapter
	private  static final String listItem = "Item";
	/**
	 * These keys are the two map entries each row holds, bound to text1 and text2 of the two-line
	 * row layout.
	 */
	private	 static final String listSubItem = "SubItem";
	
	private SimpleAdapter firmwareVersionAdapter; 
	private SimpleAdapter connectionAdapter; 
	private SimpleAdapter systemIdAdapter;
	private SimpleAdapter securityAdapter;	
	
	/**
	 * The item lists are filled only while empty. A recreated view therefore keeps values that
	 * setSystemInfo already wrote instead of resetting them to zero.
	 */
	private ArrayList<HashMap<String, String>> firmwareVersionItems	= new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> connectionItems		= new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> systemIdItems 		= new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> securityItems		= new ArrayList<HashMap<String, String>>();
	
	// variable for other
	private boolean isTwoPages = false;
	/**
	 * Read only when the view is created, so changing it afterwards does not move an existing
	 * control.
	 */
	private boolean rfPowerEnhanceEnable = false;
	
    // set property
	public void setStreamingRx(StreamingRx _rx){
		_streamingRx = _rx;
    	// A null argument keeps the previously derived _remoteSetting.
    	if (_streamingRx != null) {
    		_remoteSetting = _streamingRx.getRemoteSettingObj();
    	}
	}    	
	public void setFragmentLevel(FragmentLevel level){
		_fragmentLevel = level;
	}
	
	// set handler
	public void setHandler (Handler handler){
		this.handler = handler;
	}
	
	public void setTwoPages (boolean status){
		isTwoPages = status;
	}
	
	/**
	 * Requires the five firmware rows and the one system ID row built by onCreateView, and a
	 * Camera_Version array of at least four ints. Otherwise get or the array index throws.
	 */
	public void setSystemInfo (Bundle systemInfo){
		// System Version.
			HashMap<String, String> item = firmwareVersionItems.get(0);
			// Formats the int in decimal, so a Device_Version of 260 shows as "260".
			item.put(listSubItem, String.format("%d", systemInfo.getInt("Device_Version")));
		
		// System Version for each camera.
		int[] cameraVersion = systemInfo.getIntArray("Camera_Version");
		// Row 0 is the device, so camera i goes to row i+1, which covers rows 1 to 4.
		for (int i=0; i<4; i++){
			item = firmwareVersionItems.get(i+1);
			item.put(listSubItem, String.format("%d", cameraVersion[i]));
		}
		// Rebinding the adapter makes the list rebuild its rows from the maps just changed in
		// place.
		firmwareVersionList.setAdapter(firmwareVersionAdapter);
		
		// System ID.
		char[] did = systemInfo.getCharArray("Device_DID");
		item = systemIdItems.get(0);
		// The DID char array becomes the value text of the single system ID row, replacing the
		// label placeholder.
		item.put(listSubItem, String.copyValueOf(did));
		systemIdList.setAdapter(systemIdAdapter);
	}
	
	public void setRfPowerState (boolean isSet){
		// Affects only the next onCreateView; an existing Switch or ToggleButton is not updated.
		rfPowerEnhanceEnable = isSet;
	}	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a FragmentActivity, or this cast throws ClassCastException.
		_activity = (FragmentActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (isTwoPages){
			baseView = inflater.inflate(R.layout.remote_setting_menu_scroll_full, container, false);
		} else {
			baseView = inflater.inflate(R.layout.remote_setting_menu_scroll, container, false);
		}
		// Section views are inflated without a parent and are attached to llayout near the end of
		// this method.
		systemInfoTitleView 	= inflater.inflate(R.layout.remote_setting_menu_title, null);
		firmwareVersionView 	= inflater.inflate(R.layout.remote_setting_system_info_item, null);
		connectionView 			= inflater.inflate(R.layout.remote_setting_system_info_item, null);
		systemIdView 			= inflater.inflate(R.layout.remote_setting_system_info_item, null);
		securityView 			= inflater.inflate(R.layout.remote_setting_system_info_item, null);
		rfPowerEnhanceView		= inflater.inflate(R.layout.remote_setting_rf_power_enhance, null);
		
		llayout = (LinearLayout) baseView.findViewById(R.id.remote_setting_menu_linearlayout);
		rfPowerEnhanceRelativeLayout = (RelativeLayout) rfPowerEnhanceView.findViewById(R.id.remote_setting_rf_power_enhance_relative_layout);
		
		systemInfoTitle 		= (TextView)systemInfoTitleView.findViewById(R.id.remote_setting_menu_title);
		firmwareVersionTitle 	= (TextView)firmwareVersionView.findViewById(R.id.remote_setting_system_info_title);
		connectionTitle 		= (TextView)connectionView.findViewById(R.id.remote_setting_system_info_title);
		systemIdTitle 			= (TextView)systemIdView.findViewById(R.id.remote_setting_system_info_title);
		securityTitle 			= (TextView)securityView.findViewById(R.id.remote_setting_system_info_title);
		
		systemInfoTitle.setText(R.string.remote_setting_system_info);
		firmwareVersionTitle.setText(R.string.remote_setting_system_info_firmware_version);
		connectionTitle.setText(R.string.remote_setting_system_info_connection);
		systemIdTitle.setText(R.string.remote_setting_system_info_system_id);
		securityTitle.setText(R.string.remote_setting_system_info_security);
		
		// Every section uses the same layout, so the same ids resolve to a separate ListView
		// inside each inflated view.
		firmwareVersionList = (ListView) firmwareVersionView.findViewById(R.id.remote_setting_system_info_ListView);
		connectionList 		= (ListView) connectionView.findViewById(R.id.remote_setting_system_info_ListView);
		systemIdList 		= (ListView) systemIdView.findViewById(R.id.remote_setting_system_info_ListView);
		securityList 		= (ListView) securityView.findViewById(R.id.remote_setting_system_info_ListView);
		
		// Device and camera versions start as "0" until setSystemInfo fills them.
		if (firmwareVersionItems.isEmpty()){
			HashMap<String, String> item;
			
			// System Version for device.
			item = new HashMap<String, String>();
			item.put(listItem, _activity.getString(R.string.remote_setting_system_info_firmware_version_device));
			item.put(listSubItem, String.valueOf(0));
			firmwareVersionItems.add(item);
			
			// System Version for each camera.
			item = new HashMap<String, String>();
			item.put(listItem, _activity.getString(R.string.remote_setting_system_info_firmware_version_ch_0));
			item.put(listSubItem, String.valueOf(0));
			firmwareVersionItems.add(item);
			item = new HashMap<String, String>();
			item.put(listItem, _activity.getString(R.string.remote_setting_system_info_firmware_version_ch_1));
			item.put(listSubItem, String.valueOf(0));
			firmwareVersionItems.add(item);
			item = new HashMap<String, String>();
			item.put(listItem, _activity.getString(R.string.remote_setting_system_info_firmware_version_ch_2));
			item.put(listSubItem, String.valueOf(0));
			firmwareVersionItems.add(item);
			item = new HashMap<String, String>();
			item.put(listItem, _activity.getString(R.string.remote_setting_system_info_firmware_version_ch_3));
			item.put(listSubItem, String.valueOf(0));
			firmwareVersionItems.add(item);
		}
		
		// The mode row has an empty value. A static-IP setting adds four more rows for the IP,
		// netmask, gateway and DNS server, giving five rows, while DHCP gives just one.
		if (connectionItems.isEmpty()){
			HashMap<String, String> item;
			
			// Connection mode
			item = new HashMap<String, String>();
			if (_remoteSetting.netIsStaticIp()){
				item.put(listItem, _activity.getString(R.string.remote_setting_system_info_connection_mode_static));
			} else {
				item.put(listItem, _activity.getString(R.string.remote_setting_system_info_connection_mode_dhcp));
			}
			item.put(listSubItem, "");
			connectionItems.add(item);
			
			// Comparing with the static label, just chosen above, ties the detail rows to
			// netIsStaticIp, provided the static and DHCP label strings differ.
			if (item.get(listItem).equals(_activity.getString(R.string.remote_setting_system_info_connection_mode_static))){
				// Connection mode for static IP
				item = new HashMap<String, String>();
				item.put(listItem, _activity.getString(R.string.remote_setting_system_info_connection_mode_static_ip));
				item.put(listSubItem, _remoteSetting.getIpAddress());
				connectionItems.add(item);
				
				// Connection mode for static netmask
				item = new HashMap<String, String>();
				item.put(listItem, _activity.getString(R.string.remote_setting_system_info_connection_mode_static_netmask));
				item.put(listSubItem, _remoteSetting.getNetMask());
				connectionItems.add(item);
				
				// Connection mode for static Gateway
				item = new HashMap<String, String>();
				item.put(listItem, _activity.getString(R.string.remote_setting_system_info_connection_mode_static_gateway));
				item.put(listSubItem, _remoteSetting.getDefaultGw());
				connectionItems.add(item);
				
				// Connection mode for static dns server
				item = new HashMap<String, String>();
				item.put(listItem, _activity.getString(R.string.remote_setting_system_info_connection_mode_static_dns_server));
				item.put(listSubItem, _remoteSetting.getDnsServer());
				connectionItems.add(item);
			}
		}
		
		if (systemIdItems.isEmpty()){
			HashMap<String, String> item;
			// System ID for device.
			item = new HashMap<String, String>();
			// Until setSystemInfo writes the DID, the value column shows a label string.
			item.put(listItem, _activity.getString(R.string.remote_setting_system_info_system_id));
			item.put(listSubItem, _activity.getString(R.string.remote_setting_system_info_system_id_did) + "");
			systemIdItems.add(item);
		}	
		
		if (securityItems.isEmpty()){
			HashMap<String, String> item;
			item = new HashMap<String, String>();
			item.put(listItem, _activity.getString(R.string.remote_setting_system_info_security_code));
			// The security code is read once, when the list is first built.
			item.put(listSubItem, _remoteSetting.getSecurityCode());
			securityItems.add(item);
		}
		
		// Each adapter wraps the live list object, so later changes to the maps show after a
		// rebind.
		firmwareVersionAdapter = new SimpleAdapter(_activity, firmwareVersionItems,
				android.R.layout.simple_list_item_2,
			    new String[] { listItem, listSubItem }, new int[] {android.R.id.text1, android.R.id.text2 });
		connectionAdapter = new SimpleAdapter(_activity, connectionItems,
				android.R.layout.simple_list_item_2,
			    new String[] { listItem, listSubItem }, new int[] {android.R.id.text1, android.R.id.text2 });
		systemIdAdapter = new SimpleAdapter(_activity, systemIdItems,
				android.R.layout.simple_list_item_2,
			    new String[] { listItem, listSubItem }, new int[] {android.R.id.text1, android.R.id.text2 });
		securityAdapter = new SimpleAdapter(_activity, securityItems,
				android.R.layout.simple_list_item_2,
			    new String[] { listItem, listSubItem }, new int[] {android.R.id.text1, android.R.id.text2 });
		
		// Set adapter
		firmwareVersionList.setAdapter(firmwareVersionAdapter);
		connectionList.setAdapter(connectionAdapter);
		systemIdList.setAdapter(systemIdAdapter);
		securityList.setAdapter(securityAdapter);
		
		// Dynamic set listview height using the overall height of the items
		setListViewHeightBasedOnChildren(firmwareVersionList);
		setListViewHeightBasedOnChildren(connectionList);
		setListViewHeightBasedOnChildren(systemIdList);
		setListViewHeightBasedOnChildren(securityList);
		
		// Switch is used from API 14 and ToggleButton below it. Both are CompoundButtons sharing
		// one listener.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			rfPowerStateSwitch = new Switch(_activity);
			rfPowerStateButton = rfPowerStateSwitch;
			// The checked state is set before the listener is attached, so the initial state does
			// not trigger sending an RF command.
			if (rfPowerEnhanceEnable !=  true){
				rfPowerStateSwitch.setChecked(false);
			} else {
				rfPowerStateSwitch.setChecked(true);
			}
			rfPowerStateSwitch.setOnCheckedChangeListener(rfPowerStateChangeListener);
		} else {
			rfPowerStateToggle = new ToggleButton(_activity);
			rfPowerStateButton = rfPowerStateToggle;
			if (rfPowerEnhanceEnable !=  true){
				rfPowerStateToggle.setChecked(false);
			} else {
				rfPowerStateToggle.setChecked(true);
			}
			rfPowerStateToggle.setOnCheckedChangeListener(rfPowerStateChangeListener);
		}
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		// The control is added to its row even when the row itself is left out below.
		rfPowerEnhanceRelativeLayout.addView(rfPowerStateButton, params);
		
		// The order of these addView calls is the top-to-bottom order on screen.
		llayout.addView(systemInfoTitleView);
		llayout.addView(firmwareVersionView);
		llayout.addView(connectionView);
		llayout.addView(systemIdView);
		llayout.addView(securityView);
		
		// The RF row is shown only when the rfPowerState boolean resource is true.
		if (_activity.getResources().getBoolean(R.bool.rfPowerState)){
			llayout.addView(rfPowerEnhanceView);
		}
		// Requires setHandler to have been called; the message's what is the enum ordinal.
		handler.sendEmptyMessage(MessageType.GetDeviceSystemInfo.ordinal());
		if (isTwoPages != true){
			_fragmentLevel.enterFragment();
		}	
		return baseView;
	}

	/**
	 * Adds each row's measured height plus one divider between each pair of rows. For example,
	 * three rows of 48px with 2px dividers give 3*48 + 2*2 = 148. Does nothing when the list has
	 * no adapter.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// get listview adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}
	
		int totalHeight = 0;
		// Before layout, getWidth() can be 0; with UNSPECIFIED mode the row may take whatever
		// width it needs.
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
		View listItem = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// The previous row view is passed back as convertView, so an adapter that recycles
			// views measures one view repeatedly.
			listItem = listAdapter.getView(i, listItem, listView);
			// Layout params are set on the first view only; a recycled view keeps them for later
			// rows.
			if (i == 0){
				listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// Height is unconstrained, so each row reports its natural height.
			listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += listItem.getMeasuredHeight();
		}
	
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// With n rows there are n-1 dividers between them.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}
	
    // Define utility function
	private Dialog genDialog(String title,
			 					String msg,
			 					int title_icon,
			 					DialogInterface.OnClickListener yesEvent,
			 					DialogInterface.OnClickListener noEvent){
		// Builds a non-cancelable alert whose OK and Cancel buttons appear only for non-null
		// listeners, with their labels looked up by resource name.
		AlertDialog.Builder dialog = new AlertDialog.Builder(_activity)	
		                    .setIcon(title_icon)
		                    .setTitle(title)
		                    .setMessage(msg);
		if (yesEvent != null){
			dialog.setPositiveButton(
					getString(DBGetResource.getResourseIdByName(_activity.getBaseContext()
			                 .getPackageName(),	
							"string", 
							"button_ok")), yesEvent);
		}
		if (noEvent != null){
			dialog.setNegativeButton(
					getString(DBGetResource.getResourseIdByName(_activity.getBaseContext()
			                 .getPackageName(),	
							"string", 
							"button_cancel")), noEvent);		
		}
		// Without cancel, the dialog closes only through a button, so one of the two listeners
		// always runs.
		dialog.setCancelable(false);
		return dialog.create();
	}
		
    // Handle event
	private CompoundButton.OnCheckedChangeListener rfPowerStateChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		// function for set RF power state
		private void setRFPowerState(boolean isChecked){
			// Sends 1 for on and 0 for off. Each change starts a new thread, so the socket write
			// happens off the UI thread.
			if (isChecked){
				// RF power state on
				new Thread(new StreamingTx(_streamingRx.getSocketChannel()).setRFPowerStateForRemoteSetting(1)).start();
			} else {
				// RF power state off
				new Thread(new StreamingTx(_streamingRx.getSocketChannel()).setRFPowerStateForRemoteSetting(0)).start();
			}
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// With unsaved setting changes, the user is asked whether to save them first. Either
			// button still sends the RF state, so the flip is never dropped.
			if (_streamingRx.getRemoteSettingObj().isModifiy()){
				Dialog dialog =  genDialog(getString(R.string.remote_setting_update_setting_title),
						getString(R.string.remote_setting_update_setting_context),
						android.R.drawable.ic_dialog_info,
						new Dialog.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Send set setting message
								handler.sendEmptyMessage(MessageType.SetRemoteSetting.ordinal());
								setRFPowerState(isChecked);
							}					
						},
						new Dialog.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setRFPowerState(isChecked);
							}
						});
				dialog.show();	
			} else {
				setRFPowerState(isChecked);
			}
		}
		
	};
}
