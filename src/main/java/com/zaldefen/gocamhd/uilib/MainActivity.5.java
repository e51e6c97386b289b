package com.zaldefen.gocamhd.uilib;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.fensavia.remotesettinguilib.FragmentLevel;
import com.fensavia.remotesettinguilib.MyCountDownTimer;
import com.fensavia.remotesettinguilib.RemoteSettingMenuFragment;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import tw.com.fensavia.streaminglib.MessageType;
import tw.com.fensavia.streaminglib.PseudoTCPWrapper;
import tw.com.fensavia.streaminglib.Size;
import tw.com.fensavia.streaminglib.StreamingRx;

@SuppressLint("UseSparseArrays")
public class MainActivity extends FragmentActivity {
	
	private View topView;
	private StreamingRx streamingRx;
	private PseudoTCPWrapper pseudoWp;
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Camera> cameras;
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Camera> playbackCameras;
	private BitSet currentCameraActived;
	private ImageButton imageGetPhotoButton;
	private Playback playbackInfo;
	
	@SuppressLint("UseSparseArrays")
	private tw.com.fensavia.streaminglib.ConnectionMode connectionMode;
	Resources res;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.changeOrientationLayout(newConfig);
		showFrames(currentCameraActived);
	}

	@Override
	protected void onPause() {
		// A disconnect is sent only when a link mode is set. The mode is then reset to None, so a
		// second pause sends nothing.
		if (connectionMode == tw.com.fensavia.streaminglib.ConnectionMode.TCP
				|| connectionMode == tw.com.fensavia.streaminglib.ConnectionMode.UDP
				|| connectionMode == tw.com.fensavia.streaminglib.ConnectionMode.Relay) {
			handler.sendEmptyMessage(MessageType.SendDisconnect.ordinal());
		}
		connectionMode = tw.com.fensavia.streaminglib.ConnectionMode.None;
		super.onPause();

		for (Camera camera : cameras.values()) {
			camera.pause();
		}

		// The playback camera is always stored under key 0.
		Camera playbackCamera = playbackCameras.get(0);
		playbackCamera.pause();

        closeAllDialog();
		closeDialog(systemSettingDialog);
        // Each pass pops one fragment level and lowers the level count, until no setting fragment
        // is left open.
        while (fragmentMode.inFragment())   {
            doSuperBackPressed();
            fragmentMode.leaveFragment();
        }
        // Show again the items that changeToRemoteSetting hid, then clear the list so the next
        // entry records a fresh set.
        for (int i = 0; i < menuItems.size(); i++) {
			menuItems.get(i).setVisible(true);
		}
		menuItems.clear();
	}
	
	@Override
	protected void onStop() {
		connectionMode = tw.com.fensavia.streaminglib.ConnectionMode.None;
        // Fields are set to null after shutdown, so a later start has to build a new receiver and
        // wrapper.
        if (streamingRx != null) {
            streamingRx.interrupt();
			streamingRx = null;
        }
        if (pseudoWp != null) {
            pseudoWp.quit();
            pseudoWp = null;
        }
		
		toggleImageViewOnClickListener(false);
		
		for (Camera camera : cameras.values()) {
			camera.stop();
		}
		
		for (Camera playbackCamera : playbackCameras.values()) {
			playbackCamera.stop();
		}
		
		// Cameras are stopped first, then the maps are emptied.
		cameras.clear();
		playbackCameras.clear();
		
		
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		connectionMode = tw.com.fensavia.streaminglib.ConnectionMode.None;
		super.onDestroy();
	}

	private RemoteSettingMenuFragment menuFragment;

	private boolean supportRemotePushSetting;

	private boolean remoteSettingModify;
	private FragmentLevel fragmentMode;
	private long uiTimeoutStartTime;
	private MyCountDownTimer uiTimeoutTimer;
	private boolean enableUIIdleTimer;
	private boolean liveFixedLayoutRotation;

	/**
	 * Opens the remote-setting menu over the live view. The fragment goes on the back stack, so
	 * each back press removes one level, which is how onPause unwinds it.
	 */
	private void changeToRemoteSetting() {
		removeAllViewsInLinearLayout(topView);
		View nullView = findViewById(R.id.nullFrame);
		menuFragment = new RemoteSettingMenuFragment();
		menuFragment.setStreamingRx(streamingRx);
		menuFragment.setFragmentLevel(fragmentMode);

		// hand the last image of every active camera to the setting menu
		Map<Integer, Bitmap> camerasBitmap = new HashMap<Integer, Bitmap>();
		int i;
		// Four channels. Only channels marked active that also have a Camera object send a last
		// image; the rest are left out of the map.
		for (i = 0; i < 4; i++) {
			if (currentCameraActived.get(i) && cameras.get(i) != null) {
				camerasBitmap.put(i, cameras.get(i).getStoreImg());
			}
		}
		menuFragment.setCameras(camerasBitmap);
		menuFragment.setHandler(handler);
		menuFragment.setSupportRemotePushSetting(supportRemotePushSetting);

		nullView.bringToFront();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.null_layput, menuFragment);
		transaction.addToBackStack(null);
		transaction.commit();

		hidePlayButton();
		imageGetPhotoButton.setVisibility(View.GONE);
		remoteSettingModify = false;
		remoteSettingModify = true;

		// remember the visible menu items so they can be shown again later
		for (i = 0; i < mainMenu.size(); i++) {
			if (mainMenu.getItem(i).isVisible()) {
				menuItems.add(mainMenu.getItem(i));
			}
		}
		mainMenu.setGroupVisible(R.id.menu_group, false);
		for (i = 0; i < 4; i++) {
			recordViews.get(i).setVisibility(View.GONE);
		}

		uiTimeoutTimer = new MyCountDownTimer(uiTimeoutStartTime, 1000L);
		uiTimeoutTimer.setHander(handler);
		uiTimeoutTimer.start();
		enableUIIdleTimer = true;
		menuFragment.setUITimeoutTimer(uiTimeoutTimer);

		// Rotation follows the sensor only when both the resource flag and the runtime field allow
		// it.
		if (res.getBoolean(R.bool.liveFixedLayoutRotation) && liveFixedLayoutRotation && Build.VERSION.SDK_INT >= 9) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		if (!usbPartitionIndexMap.isEmpty()) {
			menuFragment.updateUsbPartitionIndexMap(usbPartitionIndexMap);
		}
		if (partitionUSB) {
			menuFragment.updatePartitionUSBCapability(partitionUSB);
		}
	}

	/**
	 * Start of the playback flow: date list, then time list, then file. The dialog opens empty
	 * with its progress bar showing, and the date request goes out after it.
	 */
	private void onPlaybackDateView(String storage, int channelId) {
		ArrayList<String> dateArrayList = new ArrayList<String>();

		// initialize date item array and display date list
		displayPlaybackDateList(storage, channelId, dateArrayList);

		playbackInfo = null;
		// A fresh Playback keeps the date or time of an earlier choice from carrying over to this
		// storage and channel.
		playbackInfo = new Playback(storage, channelId);

		// set message data and request the date list
		Bundle data = new Bundle();
		// The refresh button sends the same keys; keep both in step.
		data.putString("Storage", storage);
		data.putInt("Channel", channelId);
		Message msg = handler.obtainMessage(MessageType.PlaybackGetDate.ordinal());
		msg.setData(data);
		msg.sendToTarget();
	}

    private void displayPlaybackDateList(final String storage, final int channelId,
			ArrayList<String> dateArrayList) {
		playbackDateList = new Dialog(MainActivity.this);
		playbackDateList.setTitle(getString(R.string.menu_playback));
		playbackDateList.setContentView(R.layout.playback_date_list);

		TextView dateChannel= (TextView) playbackDateList.findViewById(R.id.dateChannel);
		dateChannel.setText(new StringBuilder(getString(R.string.title_channel)).append(" ").append(channelId).toString());
		TextView dateListTitle= (TextView) playbackDateList.findViewById(R.id.dateListTitle);
		dateListTitle.setText("");

		ImageButton refreshButton = (ImageButton) playbackDateList.findViewById(R.id.dateRefreshButton);
		ImageButton returnButton = (ImageButton) playbackDateList.findViewById(R.id.dateReturnButton);
		final ListView dateListView = (ListView) playbackDateList.findViewById(R.id.dateListView);
		
		refreshButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle data = new Bundle();
				data.putString("Storage", storage);
				data.putInt("Channel", channelId);
				Message msg = handler.obtainMessage(MessageType.PlaybackGetDate.ordinal());
				msg.setData(data);
				msg.sendToTarget();
				playbackDateList.findViewById(R.id.playbackDateProgressBar).setVisibility(View.VISIBLE);
				dateListView.setVisibility(View.GONE);
			}
		});
		
		// set return button pressed
		returnButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playbackDateList.cancel();
				// Cleared so updatePlaybackDateList drops a reply that arrives after the dialog is
				// closed.
				playbackDateList = null;
			}
		});

		ArrayAdapter<String> dateListAdapter= new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, dateArrayList);
		dateListView.setAdapter(dateListAdapter);
		dateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				TextView dateView= (TextView) arg1;
				// String.split reads the separator as a regex. The row must give at least three
				// numeric fields, year, month and day, or the parse throws. Month and day are cut
				// down to short.
				String[] dateItem = dateView.getText().toString().split(getString(R.string.playback_date_separated_symbol));
				Playback playckSelected= new Playback(storage, channelId);
				playckSelected.setDate(Integer.parseInt(dateItem[0]), (short)Integer.parseInt(dateItem[1]), (short)Integer.parseInt(dateItem[2]));
				Log.d("MainActivity", "get date : " + dateView.getText().toString());
				onPlaybackFileView(playckSelected);
			}
		});
		
		playbackDateList.setCancelable(false);
		playbackDateList.findViewById(R.id.playbackDateProgressBar).setVisibility(View.VISIBLE);
		dateListView.setVisibility(View.GONE);
		playbackDateList.show();
	}
	
	private void updatePlaybackDateList(ArrayList<String> dateArrayList) {
		// A null dialog means the user has gone back, so a late date list is dropped.
		if (playbackDateList != null) {
			ListView dateListView = (ListView) playbackDateList.findViewById(R.id.dateListView);
			ArrayAdapter<String> dateListAdapter= new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, dateArrayList);
			dateListView.setAdapter(dateListAdapter);
			dateListView.setVisibility(View.VISIBLE);
			playbackDateList.findViewById(R.id.playbackDateProgressBar).setVisibility(View.GONE);
		}
	}
	
	private void onPlaybackFileView(Playback playback) {
		ArrayList<String> timeArrayList = new ArrayList<String>();
		
		// initialize time item array and display time list
		displayPlaybackTimeList(playback, timeArrayList);

		// set date
		playbackInfo.setDate(playback.getYear(), playback.getMonth(), playback.getDay());

		// set message data and request the time list
		Bundle data = new Bundle();
		data.putString("Storage", playback.getStorage());
		data.putInt("Channel", playback.getChannel());
		data.putInt("Year", playback.getYear());
		data.putShort("Month", playback.getMonth());
		data.putShort("Day", playback.getDay());
		Message msg = handler.obtainMessage(MessageType.PlaybackGetTime.ordinal());
		msg.setData(data);
		msg.sendToTarget();
	}
	
	private void displayPlaybackTimeList(final Playback playback, ArrayList<String> timeArrayList) {
		playbackTimeList = new Dialog(MainActivity.this);
		final String storage = playback.getStorage();
		final int channelId = playback.getChannel();
		final int year = playback.getYear();
		final short month = playback.getMonth();
		final short day = playback.getDay();
		
		
		playbackTimeList.setTitle(getString(R.string.menu_playback));
		playbackTimeList.setContentView(R.layout.playback_time_list);

		TextView timeListChannel= (TextView) playbackTimeList.findViewById(R.id.timeListChannel);
		timeListChannel.setText(new StringBuilder(getString(R.string.title_channel)).append(" ").append(playback.getChannel()).append("\n").append(getString(R.string.title_date_list))
				.append(" :\"").append(year).append(" ").append(String.format("%02d", month)).append(" ").append(String.format("%02d", day)).append("\"").toString());
		TextView timeListTitle= (TextView) playbackTimeList.findViewById(R.id.timeListTitle);
		timeListTitle.setText("");

		ImageButton refreshButton = (ImageButton) playbackTimeList.findViewById(R.id.timeRefreshButton);
		ImageButton returnButton = (ImageButton) playbackTimeList.findViewById(R.id.timeReturnButton);
		final ListView timeListView= (ListView) playbackTimeList.findViewById(R.id.timeListView);

		// reset size
		for (int i = 0; i < 4; i++) {
			handler.obtainMessage(MessageType.ChangeSize.ordinal(), i, 0, new Size()).sendToTarget();
        }
		
		refreshButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle data = new Bundle();
				data.putString("Storage", playback.getStorage());
				data.putInt("Channel", playback.getChannel());
				data.putInt("Year", playback.getYear());
				data.putShort("Month", playback.getMonth());
				data.putShort("Day", playback.getDay());
				Message msg = handler.obtainMessage(MessageType.PlaybackGetTime.ordinal());
				msg.setData(data);
				msg.sendToTarget();
				playbackTimeList.findViewById(R.id.playbackTimeProgressBar).setVisibility(View.VISIBLE);
				timeListView.setVisibility(View.GONE);
			}
		});
		
		// set return button pressed
		returnButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playbackTimeList.cancel();
				playbackTimeList = null;
			}
		});
		
		// The first adapter is built on an empty list and the list stays hidden, so no row can be
		// clicked until updatePlaybackTimeList sets the row adapter.
		ArrayAdapter<String> timeListAdapter= new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, timeArrayList);
		timeListView.setAdapter(timeListAdapter);
		timeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Rows from PlaybackTimeListAdapter are layouts, so the time text is found inside
				// the row. This is not the plain TextView row used for dates.
				LinearLayout llayout = (LinearLayout) arg1;
				TextView timeView= (TextView) llayout.findViewById(R.id.playbackListItemName);
				// get time
				String[] timeItem = timeView.getText().toString().split(getString(R.string.playback_time_separated_symbol));
				Playback playckSelected= new Playback(storage, channelId);
				playckSelected.setDate(year, month, day);
				playckSelected.setTime((short)Integer.parseInt(timeItem[0]), (short)Integer.parseInt(timeItem[1]), (short)Integer.parseInt(timeItem[2]));
				Log.d("MainActivity", "get time : " + timeView.getText().toString());
				onPlaybackView(playckSelected);
			}
		});
		
		playbackTimeList.setCancelable(false);
		playbackTimeList.findViewById(R.id.playbackTimeProgressBar).setVisibility(View.VISIBLE);
		timeListView.setVisibility(View.GONE);
		playbackTimeList.show();
	}
	
	private void enablePlaybackTimeList() {
		// Needs the time dialog to be open; it is not checked for null here.
		ListView timeListView = (ListView) playbackTimeList.findViewById(R.id.timeListView);
		timeListView.setEnabled(true);
	}
	
	private void disablePlaybackTimeList() {
		ListView timeListView = (ListView) playbackTimeList.findViewById(R.id.timeListView);
		timeListView.setEnabled(false);
	}
	
	private void autoSelectPlaybackTimeItem() {
		Random r = new Random();
		int selectItem;
		ListView timeListView= (ListView) playbackTimeList.findViewById(R.id.timeListView);
		ArrayAdapter<String> timeListAdapter = (ArrayAdapter<String>)timeListView.getAdapter();
		// Needs at least one item: Random.nextInt throws on a count of zero. The row view is built
		// on the spot only to make the click.
		selectItem = r.nextInt(timeListAdapter.getCount());
		Log.d("MainActivity", "autoSelectPlaybackTimeItem selectItem:" + selectItem + " timeListAdapter count:" + timeListAdapter.getCount());
		timeListView.performItemClick(
				timeListAdapter.getView(selectItem, null, null), 
			    selectItem, 
			    timeListAdapter.getItemId(selectItem));
	}
	
	private void updatePlaybackTimeList(ArrayList<String> timeArrayList) {
		ListView timeListView= (ListView) playbackTimeList.findViewById(R.id.timeListView);
		PlaybackTimeListAdapter timeListAdapter= new PlaybackTimeListAdapter(getBaseContext(), timeArrayList, this);
		timeListView.setAdapter(timeListAdapter);
		timeListView.setVisibility(View.VISIBLE);
		timeListView.setEnabled(true);
		playbackTimeList.findViewById(R.id.playbackTimeProgressBar).setVisibility(View.GONE);
	}
	
	private void onPlaybackView(Playback playback) {
		// set time
		playbackInfo.setTime(playback.getHour(), playback.getMinute(), playback.getSecond());
        handler.sendEmptyMessage(MessageType.PlaybackSetFile.ordinal());
	}


	/**
	 * Static, so fragments and timers reach the same handler.
	 */
	public static Handler handler;
	private ArrayList<MenuItem> menuItems;
	private Map<String, Integer> usbPartitionIndexMap;
	private boolean partitionUSB;
	private Dialog playbackDateList;
	private Dialog playbackTimeList;
	private ArrayList<View> recordViews;
	private AlertDialog systemSettingDialog;
	private Menu mainMenu;

}
