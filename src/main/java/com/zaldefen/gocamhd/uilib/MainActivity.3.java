package com.zaldefen.gocamhd.uilib;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Map;
import tw.com.fensavia.streaminglib.StreamingRx;

@SuppressLint("UseSparseArrays")
public class MainActivity extends FragmentActivity {

    Resources res;
    private Menu mainMenu;
    private MenuItem NotifiPushSettingMenu;
    private MenuItem playbackMenu;
    private MenuItem recordMenu;
    private MenuItem RemoteSettingMenu;
    private MenuItem SystemSettingMenu;
    private StreamingRx streamingRx;
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Camera> cameras;
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Camera> playbackCameras;
    private String remoteAddress;
    private int remotePort;
    @SuppressLint("UseSparseArrays")
	private tw.com.fensavia.streaminglib.ConnectionMode connectionMode;
    private ConnectionState connectionState;
    private Map<Integer, DisplayMode> displayMode;
    private BitSet cameraActived;
    private BitSet currentCameraActived;
    private BitSet preCameraActived;
	private ImageButton imageGetPhotoButton;
	private ArrayList<View> recordViews;
	boolean gcmFail;
	
	private static long dbUid = -1;
	Intent dbListIntent; 
	private boolean start_first;
    @Override
	protected void onStart() {
    	loadPreference();
        loadDB("onStart");
    	if(dbUid == -1) {
    		// With no stored record (dbUid == -1), all four channels, indices 0 to 3, start
    		// active.
    		for(int i = 0; i<4; i++)
	    		cameraActived.set(i, true);
    		// Cloned so that later changes to currentCameraActived leave cameraActived unchanged.
    		currentCameraActived = (BitSet)cameraActived.clone();
    	}
    	
		// Snapshot of the active channels before this start, taken after the defaults above are
		// applied.
		preCameraActived = (BitSet)currentCameraActived.clone();

		changeOrientationLayout(getResources().getConfiguration());
		allocateResource();
		super.onStart();
		
		// The channel list opens only on the first start with no stored record. The flag is
		// cleared first, so returning here does not open it again.
		if(dbUid == -1 && start_first) {
			start_first = false;
	    	dbListIntent.putExtra("SET_CHANNELS", true);
	    	dbListIntent.putExtra("AUTO_DISPLAY_ADD", true);
	    	dbListIntent.putExtra("SET_CHANNELS_DEFAULT", 17);
			startActivity(dbListIntent);
		}
	}

	@Override
    protected void onResume() {
		super.onResume();
    	
    	loadPreference();
    	loadDB("onResume");

		changeLayout(currentCameraActived);
		changeFrame(currentCameraActived);
		showFrames(currentCameraActived);

		// Resume every live and playback camera so none stays paused while its frame is shown.
		for (Camera camera : cameras.values()) {
			camera.resume();
		}
		for (Camera playbackCamera : playbackCameras.values()) {
			playbackCamera.resume();
		}

		if (connectionMode == tw.com.fensavia.streaminglib.ConnectionMode.None) {
			if (streamingRx == null || !streamingRx.isAlive()) {
				findViewById(R.id.imageButtonPlay).setVisibility(View.VISIBLE);
		        findViewById(R.id.imageButtonPlay).bringToFront();
		        imageGetPhotoButton.setVisibility(View.GONE);
			}

		    findViewById(R.id.progressBarLoading).setVisibility(View.GONE);
		    
		    // The menu items stay null until onCreateOptionsMenu runs, which may happen after this
		    // method.
		    if(NotifiPushSettingMenu != null)
		    	NotifiPushSettingMenu.setEnabled(false);
		    
		    if(gcmFail && NotifiPushSettingMenu != null){
		    	NotifiPushSettingMenu.setVisible(false);
		    }
		    if(gcmFail && SystemSettingMenu != null)
		    	SystemSettingMenu.setVisible(false);
		    
			remoteAddress = "127.0.0.1";
			remotePort = 0;
			// Without a connection, all four channels fall back to DisplayMode.None.
			for (int i = 0; i < 4; i++) displayMode.put(i, DisplayMode.None);

			if(playbackMenu != null) {
				playbackMenu.setEnabled(false);
				playbackMenu.setVisible(false);
			}
			if(recordMenu != null) {
				recordMenu.setEnabled(false);
				recordMenu.setVisible(false);
			}
			
			// recordViews must hold at least four views, or get(i) throws.
			for(int i = 0; i < 4; i++)
				recordViews.get(i).setVisibility(View.GONE);
			
			connectionState = ConnectionState.Disconnected;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		NotifiPushSettingMenu = menu.findItem(R.id.menu_notification_push_settings);
		NotifiPushSettingMenu.setEnabled(true);
    
		if(gcmFail)
			NotifiPushSettingMenu.setVisible(false);
		// With no connection, the push item is disabled again even though it was enabled above.
		if(connectionMode == tw.com.fensavia.streaminglib.ConnectionMode.None)
			NotifiPushSettingMenu.setEnabled(false);
		
		playbackMenu = menu.findItem(R.id.menu_playback);
		if(connectionMode == tw.com.fensavia.streaminglib.ConnectionMode.None) {
			playbackMenu.setEnabled(false);
		}

		if(connectionMode == tw.com.fensavia.streaminglib.ConnectionMode.None) playbackMenu.setVisible(false);
		
		//播放畫面錄影功能
		recordMenu = menu.findItem(R.id.menu_record);
		if(connectionMode == tw.com.fensavia.streaminglib.ConnectionMode.None) {
			recordMenu.setEnabled(false);
			recordMenu.setVisible(false);
		}
		
		RemoteSettingMenu = menu.findItem(R.id.menu_remote_setting);
		// When remote settings are supported, the item stays visible but disabled; otherwise it is
		// hidden.
		if(res.getBoolean(R.bool.remoteSettingSupport)) {
			RemoteSettingMenu.setEnabled(false);
		} else {
			RemoteSettingMenu.setVisible(false);
		}
		
		SystemSettingMenu = menu.findItem(R.id.menu_system_settings);
		// Shown only if push uses sound or vibration and those options are not in the push menu.
		if((res.getBoolean(R.bool.PushWithSound) || res.getBoolean(R.bool.PushWithVibrate)) && (!res.getBoolean(R.bool.PushSoundInPusnMenu))) {
			SystemSettingMenu.setEnabled(true);
		} else {
			SystemSettingMenu.setVisible(false);
		}
		// A GCM failure hides the item even when the check above showed it.
		if(gcmFail)
			SystemSettingMenu.setVisible(false);
		
		mainMenu = menu;
		return true;
	}

}
