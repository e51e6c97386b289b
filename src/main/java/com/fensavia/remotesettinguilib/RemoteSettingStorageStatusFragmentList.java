/*
 * Shows the storage settings held by a RemoteSetting as a two-line list and lets the user change
 * them through single-choice dialogs. setStreamingRx must run before the view is created, because
 * onCreateView reads _remoteSetting, and onAttach supplies the activity used for strings and
 * dialogs. onCreateView builds the rows once: row 0 is the main storage, followed by either one
 * recording-status row or a USB row and an SD row. Parallel label and enum lists turn a dialog
 * choice into a value. Click handlers change both the row text and RemoteSetting, then
 * updateListSubItem redraws the list.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import tw.com.fensavia.streaminglib.RemoteSetting;
import tw.com.fensavia.streaminglib.StreamingRx;

public class RemoteSettingStorageStatusFragmentList extends RemoteSettingFragmentBase{
	/**
	 * Map keys for each row: the label is stored under listItem and the current value under
	 * listSubItem; the adapter binds them to text1 and text2.
	 */
	private final static String listItem="Item";
	private final static String listSubItem="SubItem";
	
	private FragmentActivity _activity;
	private View baseView;
	private RemoteSetting _remoteSetting;
	private StreamingRx _streamingRx;
	private FragmentLevel _fragmentLevel;
	private SimpleAdapter storageAdapter;
	private ListView storageList;
	/**
	 * When true, onCreateView skips _fragmentLevel.enterFragment().
	 */
	private boolean isTwoPages=false;
	
	/**
	 * The shown row texts also act as state: the click handlers compare them with the choice
	 * labels to find the current setting.
	 */
	private ArrayList<HashMap<String,String>> storageItemlist=new ArrayList<HashMap<String,String>>();
	/**
	 * Each String list runs parallel to the enum list below it: index i of the label list names
	 * the enum at index i, so a dialog's which selects from both.
	 */
	private ArrayList<String> storageMainListStr=new ArrayList<String>();
	private ArrayList<String> storageStatusListStr=new ArrayList<String>();
	private ArrayList<RemoteSetting.MainStorage> storageMainObjList=new ArrayList<RemoteSetting.MainStorage>();
	private ArrayList<RemoteSetting.StorageStatus> storageStatusObjList=new ArrayList<RemoteSetting.StorageStatus>();

	public void setFragmentLevel(FragmentLevel level) {
		_fragmentLevel=level;
	}
	
	public void setStreamingRx(StreamingRx _rx) {
		_streamingRx=_rx;
		// _remoteSetting is only assigned when the receiver is non-null; onCreateView dereferences
		// it directly.
		if(_streamingRx!=null) _remoteSetting=_streamingRx.getRemoteSettingObj();		
	}
	
	public void setTwoPages(boolean twoPages) {
		this.isTwoPages = twoPages;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		_activity=(FragmentActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		baseView = inflater.inflate(R.layout.remote_setting_detail, container, false);
		TextView title=(TextView) baseView.findViewById(R.id.remote_setting_detail_title);
		title.setText(_activity.getString(R.string.remote_setting_storage_status));
		
		// The rows are only built when the list is empty, so a recreated view keeps the texts
		// already edited on this fragment instance.
		if(storageItemlist.isEmpty()){
			HashMap<String,String> item;
			item = new HashMap<String,String>();
			item.put(listItem, _activity.getString(R.string.remote_setting_storage_main));
			switch(_remoteSetting.getMainStorage()){
				case USB_Device:
					item.put(listSubItem, _activity.getString(R.string.remote_setting_storage_USB));
					break;
				case SD_Card:
					item.put(listSubItem, _activity.getString(R.string.remote_setting_storage_SD));
					break;
			}
			storageItemlist.add(item);
			
			switch(_remoteSetting.getSettingType()){
				case Setting_Type_1:
				case Setting_Type_2:
					item = new HashMap<String,String>();
					item.put(listItem, _activity.getString(R.string.remote_setting_storage_status));
					// Disable and Enable_Without_Cycle map to the same text here, so a Disable
					// record status displays as on without cycle.
					switch(_remoteSetting.getRecordStatus()){
						case Disable:
						case Enable_Without_Cycle:
							item.put(listSubItem, _activity.getString(R.string.remote_setting_storage_status_On_without_cycle));
							break;
						case Enable_With_Cycle:
							item.put(listSubItem, _activity.getString(R.string.remote_setting_storage_status_On_with_cycle));
							break;
					}
					storageItemlist.add(item);
					break;
				// Every other setting type gets one row per storage, with USB at row 1 and SD at
				// row 2. This matches the USB-then-SD order of storageMainObjList, and the
				// handlers rely on that with which+1 and index-1.
				default:
					item = new HashMap<String,String>();
					item.put(listItem, _activity.getString(R.string.remote_setting_storage_USB));
					switch(_remoteSetting.getUSBStorageStatus()){
						case Disable:
							item.put(listSubItem, _activity.getString(R.string.remote_setting_storage_status_Off));
							break;
						case Enable_Without_Cycle:
							item.put(listSubItem, _activity.getString(R.string.remote_setting_storage_status_On_without_cycle));
							break;
						case Enable_With_Cycle:
							item.put(listSubItem, _activity.getString(R.string.remote_setting_storage_status_On_with_cycle));
							break;
					}
					storageItemlist.add(item);
					
					item = new HashMap<String,String>();
					item.put(listItem, _activity.getString(R.string.remote_setting_storage_SD));
					switch(_remoteSetting.getSDCardStorageStatus()){
						case Disable:
							item.put(listSubItem, _activity.getString(R.string.remote_setting_storage_status_Off));
							break;
						case Enable_Without_Cycle:
							item.put(listSubItem, _activity.getString(R.string.remote_setting_storage_status_On_without_cycle));
							break;
						case Enable_With_Cycle:
							item.put(listSubItem, _activity.getString(R.string.remote_setting_storage_status_On_with_cycle));
							break;
					}
					storageItemlist.add(item);
					break;
			}
		}
		
		storageAdapter = new SimpleAdapter(_activity,
				storageItemlist, android.R.layout.simple_list_item_2,
				new String[] {listItem,listSubItem}, new int[] {android.R.id.text1, android.R.id.text2});
		storageList=(ListView)baseView.findViewById(R.id.remote_setting_detail_listview);
		storageList.setAdapter(storageAdapter);
		storageList.setTextFilterEnabled(true);
		
		// The USB-then-SD order here must match rows 1 and 2 and storageMainObjList.
		if(storageMainListStr.isEmpty()){
			storageMainListStr.add(_activity.getString(R.string.remote_setting_storage_USB));
			storageMainListStr.add(_activity.getString(R.string.remote_setting_storage_SD));
		}
		if(storageMainObjList.isEmpty()){
			storageMainObjList.add(RemoteSetting.MainStorage.USB_Device);
			storageMainObjList.add(RemoteSetting.MainStorage.SD_Card);
		}
		if(storageStatusListStr.isEmpty()){
			storageStatusListStr.add(_activity.getString(R.string.remote_setting_storage_status_On_without_cycle));
			storageStatusListStr.add(_activity.getString(R.string.remote_setting_storage_status_On_with_cycle));
		}
		if(storageStatusObjList.isEmpty()){
			storageStatusObjList.add(RemoteSetting.StorageStatus.Enable_Without_Cycle);	
			storageStatusObjList.add(RemoteSetting.StorageStatus.Enable_With_Cycle);
		}
		
		storageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// SimpleAdapter reports an item's position as its id, so id is used directly as
				// the row index.
				final int index=(int) id;
			    
				if(index==0){
					android.content.DialogInterface.OnClickListener ListClick=new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							int storageStatusIndex=0;
							
							// Nothing changes when the chosen label equals the one already shown.
							if(!storageItemlist.get(index).get(listSubItem).equals(storageMainListStr.get(which))){
								updateListSubItem(index, storageMainListStr.get(which));
								_remoteSetting.setMainStorage(storageMainObjList.get(which));
								
								// The recording mode of the former main storage moves to the new one; the former is turned off
								if(_remoteSetting.getSettingType()==RemoteSetting.SettingType.Setting_Type_3){
									// Example: choosing SD (which 1) while the USB row shows on
									// with cycle gives storageStatusIndex 1. The USB row becomes
									// Off and USB is set to Disable, SD gets Enable_With_Cycle,
									// and then row 2 is given that text.
									switch(which){
										case 0:
											storageStatusIndex=storageStatusListStr.indexOf(storageItemlist.get(2).get(listSubItem));
											updateListSubItem(2,_activity.getString(R.string.remote_setting_storage_status_Off));
											_remoteSetting.setSDCardStorageStatus(RemoteSetting.StorageStatus.Disable);
											_remoteSetting.setUSBStorageStatus(storageStatusObjList.get(storageStatusIndex));
											break;
										case 1:
											storageStatusIndex=storageStatusListStr.indexOf(storageItemlist.get(1).get(listSubItem));
											updateListSubItem(1,_activity.getString(R.string.remote_setting_storage_status_Off));
											_remoteSetting.setUSBStorageStatus(RemoteSetting.StorageStatus.Disable);
											_remoteSetting.setSDCardStorageStatus(storageStatusObjList.get(storageStatusIndex));
											break;
									}
									updateListSubItem(which+1, storageStatusListStr.get(storageStatusIndex));
								}
							}						
							// The dialog closes after any choice, including one that leaves the
							// setting unchanged.
							dialog.cancel();
						}
					};
				    // The dialog offers the main storage labels, with the row's current text
				    // preselected.
				    showListDialog(storageItemlist.get((int) id).get(listItem), storageMainListStr.toArray(new String[storageMainListStr.size()]),storageItemlist.get(index).get(listSubItem),ListClick);
				}else{
					android.content.DialogInterface.OnClickListener ListClick=new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(!storageItemlist.get(index).get(listSubItem).equals(storageStatusListStr.get(which))){
								
								// For Setting_Type_3, turning on a storage whose row shows Off
								// also makes it the main storage and switches the other storage
								// off. Example: SD row (index 2) is Off and the user picks with
								// cycle. Row 0 gets the SD label, main storage becomes SD_Card,
								// row 1 and USB go Off, and row 2 then shows with cycle.
								if(_remoteSetting.getSettingType()==RemoteSetting.SettingType.Setting_Type_3 && storageItemlist.get(index).get(listSubItem).equals(_activity.getString(R.string.remote_setting_storage_status_Off))){
									updateListSubItem(0, storageMainListStr.get(index-1));
									_remoteSetting.setMainStorage(storageMainObjList.get(index-1));
									switch(index){
										case 1:
											updateListSubItem(2, _activity.getString(R.string.remote_setting_storage_status_Off));
											_remoteSetting.setSDCardStorageStatus(RemoteSetting.StorageStatus.Disable);
											break;
										case 2:
											updateListSubItem(1, _activity.getString(R.string.remote_setting_storage_status_Off));
											_remoteSetting.setUSBStorageStatus(RemoteSetting.StorageStatus.Disable);
											break;
									}
								}
								
								updateListSubItem(index, storageStatusListStr.get(which));
								
								// Types 1 and 2 have a single record status; for other types the
								// row index picks the USB or SD status.
								switch(_remoteSetting.getSettingType()){
									case Setting_Type_1:
									case Setting_Type_2:
										_remoteSetting.setRecordStatus(storageStatusObjList.get(which));
										break;
									default:
										switch(index){
											case 1:
												_remoteSetting.setUSBStorageStatus(storageStatusObjList.get(which));
												break;
											case 2:
												_remoteSetting.setSDCardStorageStatus(storageStatusObjList.get(which));
												break;
										}
										break;
								}
							}
							dialog.cancel();
						}
					};
					// Status dialogs list only the two enabled modes, with the row's text used as
					// the preselected value.
					showListDialog(storageItemlist.get((int) id).get(listItem), storageStatusListStr.toArray(new String[storageStatusListStr.size()]),storageItemlist.get(index).get(listSubItem),ListClick);
				}
			}
		});
		// In two-page mode enterFragment is not called.
		if(!isTwoPages) _fragmentLevel.enterFragment();
		return baseView;
	}
	
	/**
	 * Builds and shows a single-choice dialog whose clicks go to listener; the caller's listener
	 * applies the choice and cancels the dialog.
	 */
	private void showListDialog(String title,String[] listStr,String checkedStr,android.content.DialogInterface.OnClickListener listener){
		AlertDialog.Builder listDialog=new AlertDialog.Builder(_activity);
		ArrayList<String> list=new ArrayList<String>(Arrays.asList(listStr));
		
		// The negative button does nothing itself; an AlertDialog button click dismisses the
		// dialog.
		android.content.DialogInterface.OnClickListener cancelClick=new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		};
		
		// checkedItem ends at the first label equal to checkedStr. If nothing matches, it ends at
		// list.size(); for example, a row showing Off checked against the two status labels gives
		// 2.
		int checkedItem;
		for (checkedItem = 0; checkedItem < list.size(); ++checkedItem) {
			if(list.get(checkedItem).equals(checkedStr)){
				break;
			}
		}
		listDialog.setTitle(title);
		listDialog.setNegativeButton(_activity.getString(R.string.button_cancel), cancelClick);
		listDialog.setSingleChoiceItems(listStr, checkedItem ,listener);
		listDialog.show();
	}
	
	/**
	 * Edits the row map in place, then sets the same adapter again so the ListView rebuilds its
	 * rows from the changed data.
	 */
	private void updateListSubItem(int index,String subItem){
		storageItemlist.get(index).put(listSubItem, subItem);
		storageList.setAdapter(storageAdapter);
	}
}
