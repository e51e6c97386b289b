/*
 * Receives GCM push messages, turns their extras into a notification text and an inbox-style
 * detail list, and posts the result. onMessage reads the RXID, DATE, TIME, CHANNEL, TRIGGER,
 * DELETE and TURNED extras. It looks up the device record by RXID so labels can show the stored
 * name. It then fills the text in one of three branches: a channel trigger event, a delete notice
 * (which also clears the record's push setting), or a turn on/off notice. Registration,
 * unregistration and errors are only logged.
 */
package com.zaldefen.gocamhd.uilib;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.ArrayList;

import tw.com.fensavia.rxdblib.DBContactModel;
import tw.com.fensavia.rxdblib.DBHelper;

public class GCMIntentService extends GCMBaseIntentService {
	private static final String TAG = "GCMIntentService";
	/**
	 * Handed to the base service by the no-argument constructor as the sender ID.
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Replaced by a new helper on every message that carries an RXID; the delete branch writes the
	 * contact back through this same instance that loaded it.
	 */
	private static DBHelper settingDB;
        
    public GCMIntentService() {
        super(SENDER_ID);
        Log.d(TAG, "GCMIntentService");
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "onRegistered: regId=" + registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "onUnregistered: regId=" + registrationId);
    }

    @Override
    protected void onMessage(Context context, Intent data) {
        Log.i(TAG, "Received message");
		// Each entry becomes one inbox line under the "Detail:" header, so the order of adds here
		// is the order shown.
		ArrayList<String> msgList = new ArrayList<String>();
		String message = data.getStringExtra("message");
		// Collects a comma-separated description of every set channel bit; it stays empty when
		// CHANNEL is absent.
		String Channels = "";
		String rxLabel = "";
		String Channel;
		String TURNED;
		String Delete;
		// Lets the ", " separator go before the second and later channel entries only.
		boolean bFirst = true;
		String RXID;
		DBContactModel contact = null;
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String[] trigger;
		/*
		 * Parameters
		 *		RXID: RX ID
		 * 		DATE, TIME: event date and time
		 *		CHANNEL: bit mask of the triggered channels
		 *		TRIGGER: comma separated trigger of each channel
		 *		DELETE: [Optional], delete
		 *		TURNED: [Optional], turnOn/turnOff 
		 */
		Delete = data.getStringExtra("DELETE");		
		
		RXID = data.getStringExtra("RXID");
		if (RXID != null) {
			// Spaces are stripped so the database lookup and the labels both use the compact ID.
			RXID = RXID.replace(" ", "");
		}
		
		String Date = data.getStringExtra("DATE");
		String Time = data.getStringExtra("TIME");
		TURNED = data.getStringExtra("TURNED");		
		Channel = data.getStringExtra("CHANNEL");
		if (Channel != null) {
			// Integer.decode accepts plain decimal as well as "0x" or "#" hex and leading-zero
			// octal, so "5" and "0x5" both give 5.
			int channelMask = Integer.decode(Channel);
    		Log.d(TAG, "Channels:" + channelMask + " Channel:" + Channel);
			// Spaces are removed before splitting on commas, so index i of the array pairs with
			// channel bit i below.
			trigger = data.getStringExtra("TRIGGER").replaceAll(" ", "").split(",");
			for (int i = 0; i < trigger.length; i++) {
				Log.d(TAG, "trigger[" + i + "]:" + trigger[i]);
			}
			// Only the low four bits are examined, bit i naming CH_(i+1). Example: mask 5 (binary
			// 0101) with TRIGGER "M,P,S,H" gives "CH_1(trigger:M), CH_3(trigger:S)".
			for(int i=0; i<4;i++){
				if((channelMask&(1<<(i)))!=0){
					if(!bFirst){
						Channels+=", ";
					}
					Channels += "CH_"+(i+1)+"(trigger:"+trigger[i]+")";
					bFirst = false;
				}
				
			}
		}	
		
		if(RXID != null){
	        settingDB = new DBHelper(context);
			contact = settingDB.getById(RXID.replaceAll(" ", ""));
		}
		// message format setting
		if (message == null && Date != null) {
			// Formatting runs only when no "message" extra was sent and DATE is present. CHANNEL
			// wins over DELETE, and DELETE over TURNED, because the checks are an if/else chain.
			if (Channel != null) {				
				message = String.format("%s %s " + Channels, Date, Time);
		        if(RXID != null){
					if (contact != null) {
						rxLabel = "\"" + contact.getName()  + "\"(" + RXID +")";
						// Detail order for a trigger event is time, device label, then the channel
						// list; with no record, the quoted bare ID replaces the named label.
						msgList.add(""+Date + " " + Time);
						msgList.add("\"" + contact.getName()  + "\"(" + RXID +")");
						msgList.add(Channels);
					} else {
						rxLabel = "\"" + RXID  + "\"";
						msgList.add(""+Date + " " + Time);
						msgList.add("\"" + RXID  + "\"");
						msgList.add(Channels);
					}
				}			
		    } else if (Delete != null) {
	    		Log.d(TAG, "Delete: " + Delete);
		    	// Only the exact value "delete" builds a text; any other value leaves message as
		    	// it was.
		    	if (Delete.equals("delete")) {
		    		 if (RXID != null)  {
		    			if (contact != null) {
		    	            message = String.format("%s %s " + getString(R.string.msg_push_remove_from_device), Date, Time);
		    				rxLabel = "\"" + contact.getName()  + "\"(" + RXID +")";
		    				// A push setting of 0 is stored for this device so the change outlives
		    				// the notification.
		    				contact.setPushSetting(0);
		    				settingDB.update(contact);
					    	msgList.add(""+Date + " " + Time);
					    	msgList.add(getString(R.string.msg_push_remove_from_device));
						    msgList.add("\"" + contact.getName()  + "\"(" + RXID +")");		    				
		    			} else {
				            // With no stored record, the quoted ID is appended to the message
				            // itself, since there is no name to put in the title.
				            message = String.format("%s %s " + getString(R.string.msg_push_remove_from_device) + "\"" + RXID  + "\"", Date, Time);
		    				rxLabel = "\"" + RXID  + "\"";	    				
					    	msgList.add(""+Date + " " + Time);
					    	msgList.add(getString(R.string.msg_push_remove_from_device));
						    msgList.add("\"" + RXID  + "\"");		    				
		    			}
		    		 }
		    	}
		    } else if(TURNED != null){
		    	// The turnOff and turnOn paths differ only in their string resource; their detail
		    	// order is time, device, action, while the delete branch puts the action before
		    	// the device.
		    	if (TURNED.equals("turnOff")) {
		    		 if (RXID != null)  {
		    			if (contact != null) {
		    	            message = String.format("%s %s " + getString(R.string.msg_push_turn_off_on_device), Date, Time);
		    				rxLabel = "\"" + contact.getName()  + "\"(" + RXID +")";
					    	msgList.add(""+Date + " " + Time);
						    msgList.add("\"" + contact.getName()  + "\"(" + RXID +")");
					    	msgList.add(getString(R.string.msg_push_turn_off_on_device));
		    			} else {
				            message = String.format("%s %s " + getString(R.string.msg_push_turn_off_on_device), Date, Time);
		    				rxLabel = "\"" + RXID  + "\"";
					    	msgList.add(""+Date + " " + Time);
						    msgList.add("\"" + RXID  + "\"");
					    	msgList.add(getString(R.string.msg_push_turn_off_on_device));
		    			}
		    		 }
		    	} else if (TURNED.equals("turnOn")) {
		    		 if (RXID != null)  {
		    			if (contact != null) {
		    	            message = String.format("%s %s " + getString(R.string.msg_push_turn_on_on_device), Date, Time);
		    				rxLabel = "\"" + contact.getName()  + "\"(" + RXID +")";
					    	msgList.add(""+Date + " " + Time);
						    msgList.add("\"" + contact.getName()  + "\"(" + RXID +")");
					    	msgList.add(getString(R.string.msg_push_turn_on_on_device));		    			
		    			} else {
				            message = String.format("%s %s " + getString(R.string.msg_push_turn_on_on_device), Date, Time);
		    				rxLabel = "\"" + RXID  + "\"";
					    	msgList.add(""+Date + " " + Time);
						    msgList.add("\"" + RXID  + "\"");
					    	msgList.add(getString(R.string.msg_push_turn_on_on_device));
		    			}
		    		 }
		    	}		    	
		    }
		}
		int icon = R.drawable.push_icon;
		// Posting again with an ID that is already shown replaces that notification instead of
		// adding a new one.
		int notifyID = data.hashCode(); // Just use the hashcode for unique ID, may collide.
		Log.d(TAG, "SDK >= 16 " + Build.VERSION.SDK_INT);
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		String notiTitle = context.getString(R.string.app_name);
		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		// The title is the app name followed by the device label; the label stays empty when no
		// branch above set it.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
			context)
			.setSmallIcon(icon)
       		.setContentTitle(notiTitle + " " + rxLabel)
			.setContentText(message);

		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
   		inboxStyle.setBigContentTitle(notiTitle);			
    	String[] detail = new String[msgList.size()];
    	detail = msgList.toArray(detail);
	    // setNumber below counts this header too, so three detail lines give a number of 4.
	    inboxStyle.addLine("Detail:");
        for (int i = 0; i < detail.length; i++) {
	        inboxStyle.addLine(detail[i]);
        }		
		builder.setStyle(inboxStyle);			
		
	    builder.setNumber(detail.length+1);			
        Notification notification = builder.build();
		// Sound needs both the build-time resource flag and the user's "pushSound" preference,
		// which defaults to off; the default flag is set on the already built notification.
		if(getResources().getBoolean(R.bool.PushWithSound) && prefs.getBoolean("pushSound", false)){
	        notification.defaults |= Notification.DEFAULT_SOUND ; 
		}
		if(getResources().getBoolean(R.bool.PushWithVibrate) && prefs.getBoolean("pushVibrate", false)){
			notification.defaults |= Notification.DEFAULT_VIBRATE ; 
		}

		notificationManager.notify(notifyID, notification);
    }

    @Override
    protected void onError(Context context, String errorId) {
    	Log.e(TAG, "onError: errorId=" + errorId);
    }
}
