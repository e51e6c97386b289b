/*
 * Builds a four-row list for one camera channel (pairing, activity, resolution and quality) and
 * lets the user pick values through dialogs. onCreateView fills the rows with fixed starting
 * sub-texts. It then fills matching label and id lists for each setting, sizing the resolution and
 * quality choices from what the RemoteSetting object reports. Tapping a row opens either a confirm
 * dialog or a list dialog, and choosing a different entry rewrites that row's sub-text in place
 * and rebinds the adapter. onAttach and setStreamingRx must run before onCreateView, since it
 * reads _activity and _remoteSetting.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import java.util.HashMap;

import tw.com.fensavia.streaminglib.RemoteSetting;
import tw.com.fensavia.streaminglib.StreamingRx;

public class RemoteSettingCameraFragmentList extends RemoteSettingFragmentBase implements DialogInterface.OnClickListener {

	/**
	 * Set in onAttach and used as the Context for every string lookup, the adapter and each dialog
	 * builder, so it must be non-null before onCreateView runs.
	 */
	private FragmentActivity _activity = null;
	/**
	 * Zero-based channel index; the title shows it plus one, so channel 0 appears as 1.
	 */
	private int _channel;
	/**
	 * Used only when isTwoPages is false, in which case onCreateView calls enterFragment on it, so
	 * it must be set then.
	 */
	private FragmentLevel _fragmentLevel;
	private StreamingRx _streamingRx;
	/**
	 * Taken from the StreamingRx in setStreamingRx; its ResolutionSupport and QualityLevels decide
	 * which choices the resolution and quality dialogs offer.
	 */
	private RemoteSetting _remoteSetting;
	private View baseView;
	private boolean isTwoPages = false;
	private ListView cameraList;
	/**
	 * Map keys that bind each row's HashMap to text1 and text2 of simple_list_item_2.
	 */
	private static final String listItem = "Item";
	private static final String listSubItem = "SubItem";
	/**
	 * One map per row, in the order pairing, activity, resolution, quality; a row's position is
	 * also the index the click handler uses to find it.
	 */
	private ArrayList<HashMap<String, String>> cameraItemlist=new ArrayList<HashMap<String, String>>();
	private SimpleAdapter cameraAdapter;
	/**
	 * Each Str list holds dialog labels and the matching Int list holds the setting id at the same
	 * index, so both are filled in step.
	 */
	private ArrayList<String> cameraActivityListStr = new ArrayList<String>();
	private ArrayList<Integer> cameraActivityListInt = new ArrayList<Integer>();
	private ArrayList<String> cameraResolutionListStr = new ArrayList<String>();
	private ArrayList<Integer> cameraResolutionListInt = new ArrayList<Integer>();
	private ArrayList<String> cameraQualityListStr = new ArrayList<String>();
	private ArrayList<Integer> cameraQualityListInt = new ArrayList<Integer>();

	// remote setting id
	private static final int REMOTE_SETTING_CAMERA_ACTIVITY_ENABLE = 101;
	private static final int REMOTE_SETTING_CAMERA_ACTIVITY_DISABLE = 102;
	
	/**
	 * Resolution ids; like the others they are grouped by hundreds: 1xx activity, 2xx resolution,
	 * 3xx quality.
	 */
	private static final int REMOTE_SETTING_CAMERA_RESOLUTION_1080 = 201;
	private static final int REMOTE_SETTING_CAMERA_RESOLUTION_720 = 202;
	private static final int REMOTE_SETTING_CAMERA_RESOLUTION_VGA = 203;
	private static final int REMOTE_SETTING_CAMERA_RESOLUTION_CIF = 204;
	
	private static final int REMOTE_SETTING_CAMERA_QUALITY_TOP = 301;
	private static final int REMOTE_SETTING_CAMERA_QUALITY_HIGH = 302;
	private static final int REMOTE_SETTING_CAMERA_QUALITY_MIDDLE = 303;
	private static final int REMOTE_SETTING_CAMERA_QUALITY_LOW = 304;
	
	public void setChannel(int channel) {
		_channel = channel;
	}
	public void setFragmentLevel(FragmentLevel level) {
		_fragmentLevel = level;
	}
	/**
	 * onCreateView reads _remoteSetting without a null check, so a non-null StreamingRx must have
	 * been given here before the view is built.
	 */
	public void setStreamingRx(StreamingRx _rx) {
		_streamingRx = _rx;
		if (_streamingRx!=null) _remoteSetting = _streamingRx.getRemoteSettingObj();
	}
	/**
	 * When true, onCreateView skips enterFragment, so _fragmentLevel may stay unset.
	 */
	public void setTwoPages(boolean twoPages) {
		isTwoPages = twoPages;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires a FragmentActivity host; any other Activity throws ClassCastException
		// here.
		_activity = (FragmentActivity) activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		baseView = inflater.inflate(R.layout.remote_setting_detail, container, false);
		
		// Add camera actions to the item list; a view made again on the same instance starts the
		// rows and the choice lists afresh.
		cameraItemlist.clear();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(listItem, _activity.getString(R.string.remote_setting_camera_pairing));
		map.put(listSubItem, "");
		// Pairing holds no value, so its sub-text is empty.
		cameraItemlist.add(map);
		
		map = new HashMap<String, String>();
		map.put(listItem, _activity.getString(R.string.remote_setting_camera_activity));
		// Starting sub-texts are fixed labels (disable, VGA, high), not values read from the
		// device; a later choice is compared against this text.
		map.put(listSubItem, _activity.getString(R.string.remote_setting_camera_activity_disable));
		cameraItemlist.add(map);
		
		map = new HashMap<String, String>();
		map.put(listItem, _activity.getString(R.string.remote_setting_camera_resolution));
		map.put(listSubItem, _activity.getString(R.string.remote_setting_camera_resolution_VGA));
		cameraItemlist.add(map);
		
		map = new HashMap<String, String>();
		map.put(listItem, _activity.getString(R.string.remote_setting_camera_quality));
		map.put(listSubItem, _activity.getString(R.string.remote_setting_camera_quality_high));
		cameraItemlist.add(map);
		
        // The adapter holds the same list object, so edits to the maps in cameraItemlist show up
        // once the list is redrawn.
        cameraAdapter = new SimpleAdapter(_activity, cameraItemlist, android.R.layout.simple_list_item_2,
        								new String[] {listItem, listSubItem},
        								new int[] {android.R.id.text1, android.R.id.text2} );
        
		cameraList = (ListView) baseView.findViewById(R.id.remote_setting_detail_listview);
		cameraList.setAdapter(cameraAdapter);
		cameraList.setTextFilterEnabled(true);
        
        TextView title = (TextView) baseView.findViewById(R.id.remote_setting_detail_title);
        // Example: channel 2 gives the camera-setting label followed by " 3".
        title.setText(_activity.getString(R.string.remote_setting_camera_setting)+" "+(_channel+1));
        
        // camera activity
    	cameraActivityListStr.clear();
    	cameraActivityListInt.clear();
    	cameraActivityListStr.add(_activity.getString(R.string.remote_setting_camera_activity_enable));    	
    	cameraActivityListStr.add(_activity.getString(R.string.remote_setting_camera_activity_disable));    	
    	cameraActivityListInt.add(REMOTE_SETTING_CAMERA_ACTIVITY_ENABLE);
    	cameraActivityListInt.add(REMOTE_SETTING_CAMERA_ACTIVITY_DISABLE);
    	
    	// camera resolution
    	cameraResolutionListStr.clear();
    	cameraResolutionListInt.clear();
    	// FHD_HD_VGA gives three choices, HD_VGA two (720 and VGA), and any other value gives VGA
    	// and CIF. For example, with HD_VGA, index 1 means VGA with id 203.
    	switch(_remoteSetting.ResolutionSupport()){    		
    	case FHD_HD_VGA:
    		cameraResolutionListStr.add(_activity.getString(R.string.remote_setting_camera_resolution_1080));    		
    		cameraResolutionListStr.add(_activity.getString(R.string.remote_setting_camera_resolution_720));    		
    		cameraResolutionListStr.add(_activity.getString(R.string.remote_setting_camera_resolution_VGA));    		
        	cameraResolutionListInt.add(REMOTE_SETTING_CAMERA_RESOLUTION_1080);
        	cameraResolutionListInt.add(REMOTE_SETTING_CAMERA_RESOLUTION_720);
        	cameraResolutionListInt.add(REMOTE_SETTING_CAMERA_RESOLUTION_VGA);
        	break;
    	case HD_VGA:
    		cameraResolutionListStr.add(_activity.getString(R.string.remote_setting_camera_resolution_720));
    		cameraResolutionListStr.add(_activity.getString(R.string.remote_setting_camera_resolution_VGA));
        	cameraResolutionListInt.add(REMOTE_SETTING_CAMERA_RESOLUTION_720);
        	cameraResolutionListInt.add(REMOTE_SETTING_CAMERA_RESOLUTION_VGA);
        	break;
    	default:
    		cameraResolutionListStr.add(_activity.getString(R.string.remote_setting_camera_resolution_VGA));
        	cameraResolutionListStr.add(_activity.getString(R.string.remote_setting_camera_resolution_CIF));
        	cameraResolutionListInt.add(REMOTE_SETTING_CAMERA_RESOLUTION_VGA);
        	cameraResolutionListInt.add(REMOTE_SETTING_CAMERA_RESOLUTION_CIF);
        	break;    		
    	}    	
    	
    	// camera quality
    	cameraQualityListStr.clear();
    	cameraQualityListInt.clear();
    	// LEVELS_4 puts top ahead of high, middle and low, while any other value offers only those
    	// three. So index 0 is top in one case and high in the other.
    	switch(_remoteSetting.QualityLevels()){
    	case LEVELS_4:
    		cameraQualityListStr.add(_activity.getString(R.string.remote_setting_camera_quality_top));    		
    		cameraQualityListStr.add(_activity.getString(R.string.remote_setting_camera_quality_high));    		
    		cameraQualityListStr.add(_activity.getString(R.string.remote_setting_camera_quality_middle));    		
    		cameraQualityListStr.add(_activity.getString(R.string.remote_setting_camera_quality_low));    		
        	cameraQualityListInt.add(REMOTE_SETTING_CAMERA_QUALITY_TOP);
        	cameraQualityListInt.add(REMOTE_SETTING_CAMERA_QUALITY_HIGH);
        	cameraQualityListInt.add(REMOTE_SETTING_CAMERA_QUALITY_MIDDLE);
        	cameraQualityListInt.add(REMOTE_SETTING_CAMERA_QUALITY_LOW);
        	break;
    	default:
	    	cameraQualityListStr.add(_activity.getString(R.string.remote_setting_camera_quality_high));
	    	cameraQualityListStr.add(_activity.getString(R.string.remote_setting_camera_quality_middle));
	    	cameraQualityListStr.add(_activity.getString(R.string.remote_setting_camera_quality_low));
	    	cameraQualityListInt.add(REMOTE_SETTING_CAMERA_QUALITY_HIGH);
	    	cameraQualityListInt.add(REMOTE_SETTING_CAMERA_QUALITY_MIDDLE);
	    	cameraQualityListInt.add(REMOTE_SETTING_CAMERA_QUALITY_LOW);
        	break;
    	}
                
        cameraList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// SimpleAdapter returns the position as the item id, so id is 0 to 3 in row order;
				// index is final so the dialog listeners below can capture it.
				final int index = (int)id;
				switch((int)id)
				{
				case 0:
			    	// Row 0 asks for confirmation with OK and Cancel buttons; the dialog cannot be
			    	// dismissed with back, only with a button.
			    	Dialog dialog = genDialog(
			    			_activity.getString(R.string.dialog_confirm_title),
			    			_activity.getString(R.string.remote_setting_camera_pairing_ask),
							android.R.drawable.ic_dialog_alert,
							new DialogInterface.OnClickListener() {	
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
			
							},
							new DialogInterface.OnClickListener() {	
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
					dialog.show();
					break;
				case 1:
					// The listener captures index, so the result of the dialog writes back to the
					// tapped row after this method has returned.
					DialogInterface.OnClickListener ListClick = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The 'which' argument contains the index position of the selected item
							if(!cameraItemlist.get(index).get(listSubItem).equals(cameraActivityListStr.get(which))){
								updateListSubItem(index, cameraActivityListStr.get(which));
							}							
						}
					};
					// The tapped row's main text becomes the dialog title, and the label list
					// becomes the items whose position arrives as which.
					showListDialog(cameraItemlist.get((int)id).get(listItem),
							cameraActivityListStr.toArray(new String[cameraActivityListStr.size()]),
							ListClick);
					break;
				case 2:
					ListClick = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The 'which' argument contains the index position of the selected item
							if(!(cameraItemlist.get(index).get(listSubItem).equals(cameraResolutionListStr.get(which)))){
								updateListSubItem(index, cameraResolutionListStr.get(which));								
							}							
						}
					};
					showListDialog(cameraItemlist.get((int)id).get(listItem),
							cameraResolutionListStr.toArray(new String[cameraResolutionListStr.size()]),
							ListClick);
					break;
				case 3:
					ListClick = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The 'which' argument contains the index position of the selected item
							if(!cameraItemlist.get(index).get(listSubItem).equals(cameraQualityListStr.get(which)))
							{
								updateListSubItem(index, cameraQualityListStr.get(which));
							}							
						}
					};
					showListDialog(cameraItemlist.get((int)id).get(listItem),
							cameraQualityListStr.toArray(new String[cameraQualityListStr.size()]),
							ListClick);
					break;
				default:
					break;
				}
			}  	
        });
        
        // Runs after the list is built; in two-page mode it is skipped and _fragmentLevel is not
        // touched.
        if(!isTwoPages) _fragmentLevel.enterFragment();
        
        return baseView;
	}

	/**
	 * Builds but does not show the dialog. A null listener drops that button, and with both null
	 * there is no button at all, since setCancelable(false) also blocks the back key.
	 */
	private Dialog genDialog(String title, String msg, int title_icon, DialogInterface.OnClickListener positiveEvent, DialogInterface.OnClickListener negativeEvent){
		AlertDialog.Builder dialog = new AlertDialog.Builder(_activity).setIcon(title_icon).setTitle(title).setMessage(msg);
		if (positiveEvent!=null) dialog.setPositiveButton(_activity.getString(R.string.button_ok), positiveEvent);
		if (negativeEvent!=null) dialog.setNegativeButton(_activity.getString(R.string.button_cancel), negativeEvent);
		dialog.setCancelable(false);
		return dialog.create();
	}
	
	/**
	 * Shows at once. Tapping an item calls listener with its position and closes the dialog, while
	 * Cancel only closes it.
	 */
	private void showListDialog(String title, String[] listStr, DialogInterface.OnClickListener listener) {
		
		AlertDialog.Builder listDialog = new AlertDialog.Builder(_activity);
		// Empty, because AlertDialog buttons dismiss the dialog on their own.
		DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {}
		};
	    listDialog.setTitle(title);
	    listDialog.setItems(listStr, listener);
	    listDialog.setNegativeButton(_activity.getString(R.string.button_cancel), cancelClick);
	    listDialog.show();
	}
		
	/**
	 * Edits the row's map in place, then sets the same adapter again so the ListView rebuilds its
	 * rows with the new sub-text. index must be 0 to 3, or get throws IndexOutOfBoundsException.
	 */
	private void updateListSubItem(int index, String subItem){
		cameraItemlist.get(index).put(listSubItem, subItem);
    	cameraList.setAdapter(cameraAdapter);
	}
}
