package com.zaldefen.gocamhd.uilib;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.BitSet;

import tw.com.fensavia.rxdblib.DBContactModel;
import tw.com.fensavia.streaminglib.MessageType;
import tw.com.fensavia.streaminglib.Size;

/**
 * This activity hosts the option-menu dialogs. It talks to the streaming side by posting
 * MessageType ordinals to the static handler.
 */
@SuppressLint("UseSparseArrays")
public class MainActivity extends FragmentActivity {
	
	Resources res;
	private int MaxChannel ;
	private ArrayList<View> recordViews;
	private boolean recordState[];
	private ToggleButton toggleButton_ch[];
	private TextView toggleTextView_ch[];
	private Button recordButton_ch[];
	private RelativeLayout toggleRLayout_ch[];
	/**
	 * A value of 1 means push is on and 0 means off. It is updated only when the push dialog's OK
	 * succeeds.
	 */
	private short pushSetting;
	private AlertDialog systemSettingDialog;
	private Dialog aboutDialog;
	private AlertDialog recordSettingDialog ;
	private AlertDialog playbackDialog;
	private ArrayList<String> storageArrayList;

	//Push Notification
	private AlertDialog pushSettingDialog;
	/**
	 * Bit i stands for channel i (0..3). Playback channel choice reads cameraActived, while
	 * recording and stream restart use currentCameraActived.
	 */
	private BitSet cameraActived;
	private BitSet currentCameraActived;
	boolean gcmFail;
	
	String regId;
	private String phoneName;
	/**
	 * The handler is static so the dialog listeners can post through MainActivity.handler.
	 */
	public static Handler handler;
	@SuppressLint("UseSparseArrays")
	private tw.com.fensavia.streaminglib.ConnectionMode connectionMode;
	private String remoteAddress;
	private int remotePort;
	/**
	 * -1 means no database entry is selected. Because the field is static, it outlives a single
	 * activity instance within the process.
	 */
	private static long dbUid = -1;
	DBContactModel selectedDBItem;
	Intent dbListIntent ; 
	SharedPreferences prefs ;
	
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_settings) {
			dbListIntent.putExtra("SET_CHANNELS", true);
			dbListIntent.putExtra("SET_CHANNELS_DEFAULT", 17);
			// The connection mode is reset to None before the list activity is started.
			connectionMode	= tw.com.fensavia.streaminglib.ConnectionMode.None ;
			startActivity(dbListIntent);
			
		} else if (id == R.id.menu_notification_push_settings) {

			loadDB("onOptionsItemSelected push settings");
			if (!gcmFail) {
				// Registration is tried only while no ID is known and no earlier attempt has
				// failed. After one exception, gcmFail stays set for the life of this activity, so
				// it is never retried here.
				if(regId == null || regId.equals("")){
					try {
						//GCM Check
						GCMRegistrar.checkDevice(this);
						GCMRegistrar.checkManifest(this);
						regId = GCMRegistrar.getRegistrationId(this.getBaseContext());
						// Null is normalized to "" so the equals checks below cannot throw.
						if(regId == null){
							regId="";
						}
						if(regId.equals("")){
							// register only starts the request. regId stays empty in this method
							// whatever the outcome.
							GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
						}else {
							Log.v("MainActivity","Reg ID : "+regId);
						}
					} catch (Exception e) {
						gcmFail =true;
						showToastMsg(Gravity.CENTER , Toast.LENGTH_LONG, getString(R.string.msg_no_gcm_service));
						showToastMsg(Gravity.CENTER , Toast.LENGTH_LONG, getString(R.string.msg_push_set_error)+e.getMessage()+"\n"+getString(R.string.msg_push_disabled));
					}
				}
			}
			
			//Set Name
			final EditText input = new EditText(this);
			
			// A one-element array lets the anonymous listeners write the on/off state. The
			// multi-choice dialogs also take it as their checkedItems array, so index 0 is the
			// single "enable push" row.
			final boolean [] checkbox = {false};
			
			input.setHint(R.string.gcm_rx_name);
			input.setKeyListener(DigitsKeyListener.getInstance("1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"));
			input.setInputType(InputType.TYPE_CLASS_TEXT);
			
			// If any character in the inserted chunk is not a letter or digit, returning "" drops
			// the whole chunk; returning null keeps the input unchanged. For example, pasting
			// "ab-c" inserts nothing, not "abc".
			InputFilter filter = new InputFilter() { 
		        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) { 
		                for (int i = start; i < end; i++) { 
		                        if (!Character.isLetterOrDigit(source.charAt(i))) { 
		                                return ""; 
		                        } 
		                } 
		                return null; 
		        } 
			}; 
			// Filters run in array order, so characters are checked first and the 12-character cap
			// applies to what passes. The same filter instance is reused for the name field of the
			// custom layout.
			input.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(12)}); 
			input.setText(phoneName);
			
			
	        if(pushSetting == 1){//On
	        	checkbox[0] = true;
	        }
	        // There are three dialog forms. The custom layout is used only when the menu flag is
	        // on and sound or vibrate is enabled. Otherwise the dialog is a plain name field plus
	        // one multi-choice row.
	        if(res.getBoolean(R.bool.PushSoundInPusnMenu)){
		        if(res.getBoolean(R.bool.PushWithSound)||res.getBoolean(R.bool.PushWithVibrate)){
			        LayoutInflater factory ;
					View push_setting_view ;
					factory = LayoutInflater.from(this);
					push_setting_view = factory.inflate(R.layout.push_setting, null);
					final EditText nameInput	= (EditText) push_setting_view.findViewById(R.id.PushSettingNameText);
					RelativeLayout soundRLayout	= (RelativeLayout) push_setting_view.findViewById(R.id.PushSettingSoundRelativeLayout);
					RelativeLayout vibrateRLayout	= (RelativeLayout) push_setting_view.findViewById(R.id.PushSettingVibrateRelativeLayout);
					CheckBox enableCheck	= (CheckBox) push_setting_view.findViewById(R.id.PushSettingEnableCheck);
					CheckBox soundCheck	= (CheckBox) push_setting_view.findViewById(R.id.PushSettingSoundCheck);
					CheckBox vibrateCheck	= (CheckBox) push_setting_view.findViewById(R.id.PushSettingVibrateCheck);
					
					nameInput.setHint(R.string.gcm_rx_name);
					nameInput.setKeyListener(DigitsKeyListener.getInstance("1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"));
					nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
					
					
					
					nameInput.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(12)}); 
					nameInput.setText(phoneName);
					
					// The enable box edits the shared state only; it takes effect when OK sends
					// it.
					enableCheck.setChecked(checkbox[0]);
					enableCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				            @Override
				            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				            	checkbox[0] = isChecked;
				            	
				            }
				        });
					if(res.getBoolean(R.bool.PushWithSound)){
						// Sound and vibrate preferences are committed on every toggle, not on OK,
						// so Cancel does not undo them.
						soundCheck.setChecked(prefs.getBoolean("pushSound", false));
						soundCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					            @Override
					            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					            	prefs.edit().putBoolean("pushSound", isChecked).commit();
					            }
					        });
					}else{
						// Rows for disabled options are removed from the layout rather than left
						// unchecked.
						soundRLayout.setVisibility(View.GONE);
					}
					if(res.getBoolean(R.bool.PushWithVibrate)){
						vibrateCheck.setChecked(prefs.getBoolean("pushVibrate", false));
						vibrateCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					            @Override
					            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					            	prefs.edit().putBoolean("pushVibrate", isChecked).commit();
					            }
					        });
					}else{
						vibrateRLayout.setVisibility(View.GONE);
					}
					
					
		            pushSettingDialog = new AlertDialog.Builder(this)
	            		.setTitle(R.string.gcm_notification_push_setting)
	            		.setView(push_setting_view)
		                .setPositiveButton(R.string.gcm_ok, new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int whichButton) {
		                        
		                    }
		                })
		                .setNegativeButton(R.string.gcm_cancel, new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int whichButton) {
		                        
		                    }
		                })
		                .create();

		            pushSettingDialog.setOnShowListener(new DialogInterface.OnShowListener() {

		                @Override
		                public void onShow(DialogInterface dialog) {

		                    // getButton returns a button only once the dialog is showing, so the
		                    // OK listener is replaced here in onShow. The replacement stops OK
		                    // from closing the dialog by default: an empty name leaves it open
		                    // with a toast, and only a successful send calls cancel().
		                    Button positiveButto = pushSettingDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		                    positiveButto.setOnClickListener(new View.OnClickListener() {

		                        @Override
		                        public void onClick(View v) {
		                        	
		                        	Editable value = nameInput.getText();
		                    	    if(value.toString().equalsIgnoreCase("")){
		                    	    	showToastMsg(Gravity.CENTER, Toast.LENGTH_SHORT, getString(R.string.msg_push_no_phone_name));
		                    	    }else{
			                    	    Bundle data = new Bundle();
			                    	    data.putString("PhoneName",value.toString());
			                    	    // Only the stored copy is trimmed; the bundle keeps the
			                    	    // text as typed. The empty check also runs on the
			                    	    // untrimmed text.
			                    	    phoneName = value.toString().trim();
			                    	    
			                    	    if(checkbox[0]){//On
			                    	    	// The on/off state goes out twice, as a byte and as an
			                    	    	// int, both 0 or 1. pushSetting mirrors it so the next
			                    	    	// opening of this dialog starts with the box checked
			                    	    	// or unchecked to match.
			                    	    	data.putByte("SetCommand", (byte)0x01);
			                    	    	data.putInt("PushSetting", 1);
			                    	    	pushSetting =  0x01;
			                    	    }else{
			                    	    	data.putByte("SetCommand", (byte)0x00);
			                    	    	data.putInt("PushSetting", 0);
			                    	    	pushSetting =  0x00;
			                    	    }
			                    	    // The message code is the ordinal of the MessageType
			                    	    // constant, so reordering that enum changes the codes. The
			                    	    // static handler must already be set when OK is pressed.
			                    	    Message msg = MainActivity.handler.obtainMessage(MessageType.SetNotification.ordinal());
		               			    	msg.setData(data);
		               			    	msg.sendToTarget();
		                                pushSettingDialog.cancel();
		                    	    }
		                        }
		                    });
		                }
		            });

		        }else{
		        	pushSettingDialog = new AlertDialog.Builder(this)
		        		.setTitle(R.string.gcm_notification_push_setting)
		                .setView(input)
		                .setMultiChoiceItems(new String[]{(String) getResources().getText(R.string.gcm_enable_push)},checkbox, new DialogInterface.OnMultiChoiceClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		                    	checkbox[which] = isChecked;
		                    }
		                })
		                .setPositiveButton(R.string.gcm_ok, new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int whichButton) {
		                        
		                    }
		                })
		                .setNegativeButton(R.string.gcm_cancel, new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int whichButton) {
		                        
		                    }
		                })
		                .create();
		        
		            pushSettingDialog.setOnShowListener(new DialogInterface.OnShowListener() {

		                @Override
		                public void onShow(DialogInterface dialog) {

		                    Button positiveButto = pushSettingDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		                    positiveButto.setOnClickListener(new View.OnClickListener() {

		                        @Override
		                        public void onClick(View v) {
		                        	
		                        	Editable value = input.getText();
		                    	    if(value.toString().equalsIgnoreCase("")){
		                    	    	showToastMsg(Gravity.CENTER , Toast.LENGTH_SHORT, getString(R.string.msg_push_no_phone_name));
		                    	    }else{
			                    	    Bundle data = new Bundle();
			                    	    data.putString("PhoneName",value.toString());
			                    	    phoneName = value.toString().trim();
			                    	    
			                    	    if(checkbox[0]){//On
			                    	    	data.putByte("SetCommand", (byte)0x01);
			                    	    	data.putInt("PushSetting", 1);
			                    	    	pushSetting =  0x01;
			                    	    }else{
			                    	    	data.putByte("SetCommand", (byte)0x00);
			                    	    	data.putInt("PushSetting", 0);
			                    	    	pushSetting =  0x00;
			                    	    }
			                    	    Message msg = MainActivity.handler.obtainMessage(MessageType.SetNotification.ordinal());
		               			    	msg.setData(data);
		               			    	msg.sendToTarget();
		                                pushSettingDialog.cancel();
		                    	    }
		                        }
		                    });
		                }
		            });
		        }
	        }else{
	        	pushSettingDialog = new AlertDialog.Builder(this)
	            		.setTitle(R.string.gcm_notification_push_setting)
	                    .setView(input)
	                    .setMultiChoiceItems(new String[]{(String) getResources().getText(R.string.gcm_enable_push)},checkbox, new DialogInterface.OnMultiChoiceClickListener() {
	                        @Override
	                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
	                        	checkbox[which] = isChecked;
	                        }
	                    })
	                    .setPositiveButton(R.string.gcm_ok, new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int whichButton) {
	                            
	                        }
	                    })
	                    .setNegativeButton(R.string.gcm_cancel, new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int whichButton) {
	                            
	                        }
	                    })
	                    .create();
	            
	                pushSettingDialog.setOnShowListener(new DialogInterface.OnShowListener() {
	    
	                    @Override
	                    public void onShow(DialogInterface dialog) {
	    
	                        Button positiveButto = pushSettingDialog.getButton(AlertDialog.BUTTON_POSITIVE);
	                        positiveButto.setOnClickListener(new View.OnClickListener() {
	    
	                            @Override
	                            public void onClick(View v) {
	                            	
	                            	Editable value = input.getText();
	                        	    if(value.toString().equalsIgnoreCase("")){
	                        	    	showToastMsg(Gravity.CENTER , Toast.LENGTH_SHORT, getString(R.string.msg_push_no_phone_name));
	                        	    }else{
	    	                    	    Bundle data = new Bundle();
	    	                    	    data.putString("PhoneName",value.toString());
	    	                    	    phoneName = value.toString().trim();
	    	                    	    
	    	                    	    if(checkbox[0]){//On
	    	                    	    	data.putByte("SetCommand", (byte)0x01);
	    	                    	    	data.putInt("PushSetting", 1);
	    	                    	    	pushSetting =  0x01;
	    	                    	    }else{
	    	                    	    	data.putByte("SetCommand", (byte)0x00);
	    	                    	    	data.putInt("PushSetting", 0);
	    	                    	    	pushSetting =  0x00;
	    	                    	    }
	    	                    	    Message msg = MainActivity.handler.obtainMessage(MessageType.SetNotification.ordinal());
	               			    	msg.setData(data);
	               			    	msg.sendToTarget();
	    	                        pushSettingDialog.cancel();
	                        	    }
	                            }
	                        });
	                    }
	                });
	        }
		    

            // Every branch above has assigned pushSettingDialog before this point.
            pushSettingDialog.show();
			return true;
			
		} else if (id == R.id.menu_playback) {
			ArrayList<Integer> channelArrayList = new ArrayList<Integer>();
			LayoutInflater factory = LayoutInflater.from(this);
			View playback_select_view = factory.inflate(R.layout.playback_select, null);
			// Channel bits 0..3 are shown as 1-based numbers. For example, bits 0 and 2 set give
			// the spinner [1, 3], and that 1-based value is passed to onPlaybackDateView.
			for (int channelId = 0; channelId < 4; channelId++) {
				if(cameraActived.get(channelId)){
					channelArrayList.add(channelId+1);
				}
			}
			
			final Integer [] channelList = channelArrayList.toArray(new Integer[channelArrayList.size()]);
			final String [] storageList = storageArrayList.toArray(new String[storageArrayList.size()]);
			ArrayAdapter<String> storageListAdapter = new ArrayAdapter<String>(this, R.layout.playback_select_spinner, storageList);
			ArrayAdapter<Integer> channelListAdapter = new ArrayAdapter<Integer>(this, R.layout.playback_select_spinner, channelList);
			
			storageListAdapter.setDropDownViewResource(R.layout.playback_select_spinner);
			channelListAdapter.setDropDownViewResource(R.layout.playback_select_spinner);
			
			final Spinner storageSelect = (Spinner)playback_select_view.findViewById(R.id.storageSpinner);
			final Spinner channelSelect = (Spinner)playback_select_view.findViewById(R.id.channelSpinner);
			
			storageSelect.setAdapter(storageListAdapter);
			channelSelect.setAdapter(channelListAdapter);
			
			// Live frames are hidden and streaming stopped before the playback dialog opens. Only
			// Cancel restarts them with currentCameraActived, and it resets the playback size of
			// all four channels.
			hideFrames();
			handler.sendEmptyMessage(MessageType.SendStop.ordinal());
        	playbackDialog = new AlertDialog.Builder(this)
        		.setTitle(R.string.menu_playback)
                .setView(playback_select_view)
                .setPositiveButton(R.string.playback_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						
					}
                   
                })
                .setNegativeButton(R.string.playback_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						showFrames(currentCameraActived);
						// arg1 is 0 and arg2 carries the active-camera set converted to an int.
						handler.obtainMessage(MessageType.SendStart.ordinal(),0,(int)Bits.convert(currentCameraActived)).sendToTarget();	
						for(int channel=0;channel<4;channel++){
							handler.obtainMessage(MessageType.PlaybackChangeSize.ordinal(),channel,0,new Size()).sendToTarget();
						}
					}
               
                })
                .create();
        	playbackDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {

                        Button positiveButto = playbackDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        positiveButto.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                            	Log.d("MainActivity","Stprage : "+ storageSelect.getSelectedItem()+",  Channel : "+channelSelect.getSelectedItem());
                            	onPlaybackDateView( (String)storageSelect.getSelectedItem(),(Integer)channelSelect.getSelectedItem() );

                            }
                        });
                    }
                });
        	// Back and outside touches cannot dismiss the dialog. Otherwise it could close without
        	// the Cancel path that restarts streaming.
        	playbackDialog.setCancelable(false);
            playbackDialog.show();
            
            // The OK button exists only after show(), so it is disabled here. With no storage
            // entries there is nothing to select.
            if(storageArrayList.isEmpty()){
            	//Disable Button.
            	playbackDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            }

			return true;
		} else if (id == R.id.menu_record) {
			
			View toggleButtonView = View.inflate(this, R.layout.remote_record, null);
           AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(toggleButtonView);
            builder.setTitle(R.string.title_record_setting);
           toggleRLayout_ch[0] =  (RelativeLayout)toggleButtonView.findViewById(R.id.toggleRLayout_ch0);
           toggleRLayout_ch[1] =  (RelativeLayout)toggleButtonView.findViewById(R.id.toggleRLayout_ch1);
           toggleRLayout_ch[2] =  (RelativeLayout)toggleButtonView.findViewById(R.id.toggleRLayout_ch2);
           toggleRLayout_ch[3] =  (RelativeLayout)toggleButtonView.findViewById(R.id.toggleRLayout_ch3);
           toggleButton_ch[0] = (ToggleButton)toggleButtonView.findViewById(R.id.toggleButton_ch0);
            toggleButton_ch[1] = (ToggleButton)toggleButtonView.findViewById(R.id.toggleButton_ch1);
            toggleButton_ch[2] = (ToggleButton)toggleButtonView.findViewById(R.id.toggleButton_ch2);
            toggleButton_ch[3] = (ToggleButton)toggleButtonView.findViewById(R.id.toggleButton_ch3);
           
            toggleTextView_ch[0] = (TextView)toggleButtonView.findViewById(R.id.toggleText_ch0);
            toggleTextView_ch[1] = (TextView)toggleButtonView.findViewById(R.id.toggleText_ch1);
            toggleTextView_ch[2] = (TextView)toggleButtonView.findViewById(R.id.toggleText_ch2);
            toggleTextView_ch[3] = (TextView)toggleButtonView.findViewById(R.id.toggleText_ch3);
            
            
            
            
          //Set Switch visible if Build Version >= 14(API)
            if  (android.os.Build.VERSION.SDK_INT >= 14){
            	// On API 14 and later, each row's ToggleButton is swapped for a Switch placed in
            	// the same RelativeLayout. recordButton_ch then refers to whichever widget is
            	// visible.
            	Switch[] switchButton_ch = new Switch[MaxChannel];
            	
            	for(int channel = 0 ; channel < MaxChannel ; channel++){
            		RelativeLayout.LayoutParams RLparams = new RelativeLayout.LayoutParams(  
                     		RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
             	   // -1 equals RelativeLayout.TRUE, so this rule anchors the switch to the right
             	   // edge. The switch is also baseline-aligned with that row's label.
             	   RLparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
             	   
             	   switch(channel){
             	   case 0:
             		   RLparams.addRule(RelativeLayout.ALIGN_BASELINE, R.id.toggleText_ch0);
	            		   break;
             	   case 1:
             		   RLparams.addRule(RelativeLayout.ALIGN_BASELINE, R.id.toggleText_ch1);
             		   break;
             	   case 2:
             		   RLparams.addRule(RelativeLayout.ALIGN_BASELINE, R.id.toggleText_ch2);
             		   break;
             	   case 3:
             		   RLparams.addRule(RelativeLayout.ALIGN_BASELINE, R.id.toggleText_ch3);
             		   break;
            	   }
            	   
             	   RLparams.rightMargin=10;
             	   
             	   switchButton_ch[channel] = new Switch(this);
             	   toggleRLayout_ch[channel].removeView(toggleButton_ch[channel]);
             	   switchButton_ch[channel].setLayoutParams(RLparams);
             	   toggleRLayout_ch[channel].addView(switchButton_ch[channel]);
             	   recordButton_ch[channel] =  switchButton_ch[channel];
             	   
             	   LinearLayout.LayoutParams LLparams = (LinearLayout.LayoutParams) toggleRLayout_ch[channel].getLayoutParams();
             	   LLparams.topMargin	= 10;
             	   LLparams.bottomMargin	= 10;
          		  toggleRLayout_ch[channel].setLayoutParams(LLparams);
            	}
            	
            	LinearLayout.LayoutParams LLparams = (LinearLayout.LayoutParams) toggleButtonView.findViewById(R.id.scrollView1).getLayoutParams();
	         	 LLparams.bottomMargin		= 10;
	         	 toggleButtonView.findViewById(R.id.scrollView1).setLayoutParams(LLparams);
            }else{
            	//Set Toggle visible if Build Version < 14(API)
            	for(int channel = 0 ; channel < MaxChannel ; channel++){
            		recordButton_ch[channel] =  toggleButton_ch[channel];
            	}
            }
            
    		// These are pending per-channel choices, seeded from recordState. Nothing is sent
    		// until OK, and Cancel simply drops them. The array has four slots, matching the four
    		// rows in the layout, so MaxChannel must not exceed 4.
    		final boolean[] toggleButton_record = new boolean[4];
           for(int channel = 0 ; channel < MaxChannel ; channel++){
         	   if(recordState[channel]){
         		   toggleButton_record[channel] = true;
         		  if  (android.os.Build.VERSION.SDK_INT >= 14){
            		  Switch switchButton = (Switch) recordButton_ch[channel];
            		   switchButton.setChecked(true);
            	  }else{
            		  toggleButton_ch[channel].setChecked(true);
            	  }
         	   }else{
         		  toggleButton_record[channel] = false;
         		 if  (android.os.Build.VERSION.SDK_INT >= 14){
           		   Switch switchButton = (Switch) recordButton_ch[channel];
           		   switchButton.setChecked(false);
           	  	}else{
           	  		toggleButton_ch[channel].setChecked(false);
           	  	}
         	   }
           }
            
           CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
               @Override public void onCheckedChanged(CompoundButton msgButton, boolean isChecked) {
            	   
            	   // The changed view is matched to its channel by identity against
            	   // recordButton_ch. This is why recordButton_ch must hold the view actually
            	   // shown, whether Switch or ToggleButton.
            	   int index=-1;
                   for(int i=0; i<MaxChannel;i++){
                 	  if( recordButton_ch[i]  ==  msgButton){
                 		  index=i;
                 	  }
                   }
                   
                   Log.d("MainActivity", "Toggle/Switch index "+index);
            	   if(isChecked){
            		   toggleButton_record[index] = true;
            	   }else{
            		   toggleButton_record[index] = false;
            	   }
               }
           };
           
           
          for(int i=0; i<MaxChannel;i++){
        	  if  (android.os.Build.VERSION.SDK_INT >= 14){
        		  Switch recordButtonSwitch = (Switch) recordButton_ch[i];
        	        recordButtonSwitch.setOnCheckedChangeListener(checkListener);
        	  }else {
        		 toggleButton_ch[i].setOnCheckedChangeListener(checkListener);
        	  }
           }
            
            builder.setPositiveButton(R.string.gcm_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	
             	   // The SetRecordState message carries only the channel index and no on/off
             	   // value. It is therefore posted only where the wanted state differs from
             	   // recordState, and only for channels set in currentCameraActived.
             	   for(int i=0; i<MaxChannel;i++){
             		   if(currentCameraActived.get(i)){
             			   if(toggleButton_record[i]){
             				   if(!recordState[i]){
             					   handler.obtainMessage(MessageType.SetRecordState.ordinal(),i, 0).sendToTarget();
             				   }
             			   }else{
             				   if(recordState[i]){
             					   handler.obtainMessage(MessageType.SetRecordState.ordinal(),i, 0).sendToTarget();
             				   }
             			   }
             		   }
             	   }
                }
            })
            .setNegativeButton(R.string.gcm_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	
                }
            });
           
            // Rows for channels not set in currentCameraActived are hidden. The row count comes
            // from recordViews.
            for(int i=0;i< recordViews.size() ;i++){
            	if(!currentCameraActived.get(i)){
            		toggleRLayout_ch[i].setVisibility(View.GONE);
            	}
            }
           
            recordSettingDialog = builder.create();
			recordSettingDialog.show();
			return true;
		} else if (id == R.id.menu_remote_setting) {
			
			// Both messages go to the same handler, so streaming is stopped before setting mode is
			// entered. This branch then falls through to the final return true.
			handler.sendEmptyMessage(MessageType.SendStop.ordinal());
    		handler.sendEmptyMessage(MessageType.EnterSettingMode.ordinal());
    		
		} else if (id == R.id.menu_system_settings) {
			
			// The arrays are sized to the enabled options and filled in a fixed order, sound then
			// vibrate. If only vibrate is enabled, index 0 is vibrate; if both are, [sound,
			// vibrate].
			int checkNum = 0;
			int checkIndex = 0;
			if(res.getBoolean(R.bool.PushWithSound)){
				checkNum++;
			}
			if(res.getBoolean(R.bool.PushWithVibrate)){
				checkNum++;
			}
			
			final boolean [] checkbox = new boolean[checkNum];
			final String [] checkBoxString = new String[checkNum];
			if(res.getBoolean(R.bool.PushWithSound)){
				checkbox[checkIndex] = prefs.getBoolean("pushSound", false);
				checkBoxString[checkIndex] = (String) getResources().getText(R.string.gcm_push_with_sound_enabe);
				checkIndex++;
			}
			if(res.getBoolean(R.bool.PushWithVibrate)){
				checkbox[checkIndex] = prefs.getBoolean("pushVibrate", false);
				checkBoxString[checkIndex] = (String) getResources().getText(R.string.gcm_push_with_vibrate_enabe);
				checkIndex++;
			}
			
			systemSettingDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.gcm_notification_push_setting)
	            .setMultiChoiceItems(checkBoxString,checkbox, new DialogInterface.OnMultiChoiceClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
	                	// Each toggle is committed to the preferences immediately; the OK button
	                	// only closes the dialog.
	                	checkbox[which] = isChecked;
	                	if(checkBoxString[which] == res.getText(R.string.gcm_push_with_sound_enabe)){
	                		prefs.edit().putBoolean("pushSound", isChecked).commit();
	                	}
	                	if(checkBoxString[which] == res.getText(R.string.gcm_push_with_vibrate_enabe)){
	                		prefs.edit().putBoolean("pushVibrate", isChecked).commit();
	                	}
	                }
	            })
				.setPositiveButton(R.string.gcm_ok, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                    
	                }
	            }).create();
			
			systemSettingDialog.show();

			

		} else if (id == R.id.menu_about) {
			
			PackageManager manager = this.getPackageManager();
			aboutDialog = new Dialog(this );
			aboutDialog.setTitle(getString(R.string.menu_about)+" "+getString(R.string.app_name));
			aboutDialog.setContentView(R.layout.about_tab);
			TabHost tabs = (TabHost) aboutDialog.findViewById(R.id.about_tabs);
	        tabs.setup();
			
	        tabs.addTab(tabs.newTabSpec(getString(R.string.menu_about))
	                .setIndicator(getString(R.string.menu_about), null)
	                .setContent(R.id.about_info));
	        tabs.addTab(tabs.newTabSpec(getString(R.string.LICENSE))
	                .setIndicator(getString(R.string.LICENSE), null)
	                .setContent(R.id.about_license_info));

	        tabs.setCurrentTab(0);
	        
	        
			TextView appVersion = (TextView) aboutDialog.findViewById(R.id.appVersion);
			PackageInfo info;
			try {
				
				info = manager.getPackageInfo(this.getPackageName(), 0);
				appVersion.setText(info.versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			
			TextView connectionName	= (TextView) aboutDialog.findViewById(R.id.connectionName);
			// A dbUid of -1 means no contact is selected, and selectedDBItem is read only
			// otherwise.
			if(dbUid	!= -1){
				connectionName.setText(selectedDBItem.getName());
			}
			TextView protocolName	= (TextView) aboutDialog.findViewById(R.id.protocolName);
			// For None or any other mode the protocol label is left as laid out.
			if(connectionMode == tw.com.fensavia.streaminglib.ConnectionMode.TCP){
				protocolName.setText("TCP");
			}else if(connectionMode == tw.com.fensavia.streaminglib.ConnectionMode.UDP){
				protocolName.setText("UDP");
			}else if(connectionMode == tw.com.fensavia.streaminglib.ConnectionMode.Relay){
				protocolName.setText("Relay");
			}
			
			TextView ipName	= (TextView) aboutDialog.findViewById(R.id.ipName);
			TextView portName	= (TextView) aboutDialog.findViewById(R.id.portName);
			// Address and port are shown only for TCP and UDP; Relay leaves them as laid out.
			if(connectionMode	== tw.com.fensavia.streaminglib.ConnectionMode.TCP || connectionMode	== tw.com.fensavia.streaminglib.ConnectionMode.UDP){
				ipName.setText(remoteAddress);
				portName.setText(Integer.toString(remotePort));
			}
			
			TextView license_text = (TextView) aboutDialog.findViewById(R.id.about_license_textView);
			StringBuilder text = new StringBuilder();
			// The mask is set before setText so web URLs in the license text become links.
			license_text.setAutoLinkMask(Linkify.WEB_URLS);
			try {
			    BufferedReader reader = new BufferedReader(
			            new InputStreamReader(getAssets().open(getString(R.string.LICENSE_TXT) )));
			 
			    // read the license text line by line until the end of the file
			    String mLine;
			    // Each line is re-terminated with '\n' because readLine strips it. On an
			    // IOException, whatever was read so far is still shown.
			    while ((mLine = reader.readLine()) != null) {
			       text.append(mLine);
			       text.append('\n');
			    }
			} catch (IOException e) {
			    e.printStackTrace();
			} 
			license_text.setText(getString(R.string.app_name)+" "+getString(R.string.LICENSE_INFO)+"\n"+ text);
			// This logs the used heap in MiB: for example, 25165824 bytes used gives 24.0.
			Log.d("MainActivity", "Memory :" + ( Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory() ) / ( 1024.0F * 1024.0F ));
			aboutDialog.show();
		}
		// Every menu id, known or not, is reported as handled.
		return true;
	}
}
