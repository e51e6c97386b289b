package com.zaldefen.gocamhd.uilib;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.fensavia.remotesettinguilib.MyCountDownTimer;
import com.fensavia.remotesettinguilib.RemoteSettingCameraFragment;
import com.fensavia.remotesettinguilib.RemoteSettingMenuFragment;
import com.fensavia.remotesettinguilib.RemoteSettingStorageFormatFragmentList;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Pipe;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

import tw.com.fensavia.rxdblib.DBContactModel;
import tw.com.fensavia.rxdblib.DBHelper;
import tw.com.fensavia.rxdblib.DBListActivity;
import tw.com.fensavia.streaminglib.LocalDiscover;
import tw.com.fensavia.streaminglib.LogTask;
import tw.com.fensavia.streaminglib.MessageType;
import tw.com.fensavia.streaminglib.PseudoTCPWrapper;
import tw.com.fensavia.streaminglib.RegisterTaskCompatible;
import tw.com.fensavia.streaminglib.RelayAgent;
import tw.com.fensavia.streaminglib.RemotePushSetting;
import tw.com.fensavia.streaminglib.RemoteSetting;
import tw.com.fensavia.streaminglib.ShotgunRegisterAgent;
import tw.com.fensavia.streaminglib.Size;
import tw.com.fensavia.streaminglib.SocketConnector;
import tw.com.fensavia.streaminglib.StreamingRx;
import tw.com.fensavia.streaminglib.StreamingTx;

/**
 * Main activity. It drives the camera connection state machine through a single message handler
 * and shows up to four live and four playback channels.
 */
@SuppressLint("UseSparseArrays")
public class MainActivity extends FragmentActivity {
	
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Camera> cameras;
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Camera> playbackCameras;	
	private BitSet currentCameraActived;
	private BitSet cameraActived;
	private BitSet noImageCamera;
	private ShotgunRegisterAgent shotgunRegisterAgent;
	private StreamingRx streamingRx;
	private String remoteID;
	private String serverAddress;
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Pipe.SinkChannel> packetSinks;
	private Map<Integer, Pipe.SinkChannel> playbackPacketSinks;
	public static String remotePassword = "";
	private ArrayList<String> storageArrayList;
	private Map<String, Integer> usbPartitionIndexMap;
	private PseudoTCPWrapper pseudoWp;
	public static Handler handler;
	private ConnectionState connectionState;

	private static DBHelper settingDB;
	private static long dbUid = -1L;
	
	String regId;
	Resources res;
	Intent dbListIntent;
	Intent perfsIntent;
	SharedPreferences prefs;
	DBContactModel selectedDBItem;
	
	private int serverPort;
	private String remoteAddress;
	private int remotePort;
	
	private String phoneName;
	private short pushSetting;
	@SuppressLint("UseSparseArrays")
	private tw.com.fensavia.streaminglib.ConnectionMode connectionMode;
	private String NAMESERVER_HOSTNAME;
	private int NAMESERVER_SERVICEPORT;
	
	private MenuItem NotifiPushSettingMenu;
	private MenuItem RemoteSettingMenu;
	private MenuItem playbackMenu;
	private MenuItem recordMenu;
	private RemoteSettingMenuFragment menuFragment;
	private Playback playbackInfo;
	private Map<Integer, DisplayMode> displayMode;
	private boolean partitionUSB;
	boolean gcmFail;
	private AlertDialog pushSettingDialog;
	private boolean enterRemoteSettingMode;
	private boolean supportRemotePushSetting;
	private int remotePushSettingListNum;
	private boolean liveFixedLayoutRotation;
	
	private Map<Integer, String> playbackClassifyMap;

	private boolean sendLog;

	private Dialog playbackViewDialog;
	private boolean[] recordState;
	private ArrayList<View> recordViews;
	private ImageButton imageGetPhotoButton;

	private boolean enableUIIdleTimer;
	private MyCountDownTimer uiTimeoutTimer;
	
	
	boolean custom_title;
	
	private tw.com.fensavia.streaminglib.LayoutType camerasLayout;

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Each title bar resource is looked up by name, and 0 means it does not exist in this
		// build. A custom title is used only when all three exist and the flag is true.
		int title_bar_bool_resource = getResources().getIdentifier("customTitleBar","bool",getPackageName());
		int title_bar_theme = getResources().getIdentifier("TitleBarTheme", "style", getPackageName());
		int title_bar_resource = getResources().getIdentifier("titlebar","layout",getPackageName());
		
		boolean title_bar_bool = false;
		
		if (title_bar_bool_resource != 0 ) 
		{
			title_bar_bool = getResources().getBoolean(title_bar_bool_resource);
		}		
		
		if ( (title_bar_resource != 0 ) && (title_bar_theme != 0 ) &&   title_bar_bool )
		{
			this.setTheme(title_bar_theme);
		    // The window feature must be requested before setContentView. setFeatureInt below must
		    // come after it, which is why the same test is split around that call.
		    this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		    custom_title= true; 		    
		}
		
		setContentView(R.layout.activity_main);
		
		if ( (title_bar_resource != 0 ) && (title_bar_theme != 0 ) &&   title_bar_bool )
		{
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, title_bar_resource);
		}
		
		

		Log.d("MainActivity", "OnCreate");
		loadConstants();
		initializeUI();
		
		// The screen is turned on and kept on for as long as this activity's window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 	
		
		settingDB = new DBHelper(getBaseContext());
		

		perfsIntent = new Intent(MainActivity.this, PrefsActivity.class);
		dbListIntent = new Intent(MainActivity.this, DBListActivity.class);
		
        prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        
        res = getResources();
        
		// gcmFail starts false. checkDevice and checkManifest throw when push is unusable, and any
		// exception disables push for this session. A null registration id counts as not
		// registered.
		if (!gcmFail) {// check Google push service is work or not. 
			try{
				GCMRegistrar.checkDevice(this);
				GCMRegistrar.checkManifest(this);
				regId = GCMRegistrar.getRegistrationId(getBaseContext());
				if (regId == null)
					regId = "";

				if (regId.equals("")) {

					// Registration completes asynchronously, so regId stays empty here.
					GCMRegistrar.register(MainActivity.this, "YOUR_GCM_SENDER_ID");
				
				} else {
					Log.v("MainActivity", "Reg ID : " + regId);

				}
			} catch (Exception e) {
				gcmFail = true;
				showToastMsg(Gravity.CENTER, Toast.LENGTH_LONG, getString(R.string.msg_no_gcm_service));
				showToastMsg(Gravity.CENTER, Toast.LENGTH_LONG, getString(R.string.msg_push_set_error)
							+ e.getMessage() + "\n" + getString(R.string.msg_push_disabled));
				
			}
		}

		if (!gcmFail) {
			// Push also needs a Google account on the device. Without one, push stays disabled and
			// the push menu is never enabled.
			if (!deviceHasGoogleAccount()) {
				gcmFail = true;
				showToastMsg(Gravity.CENTER, Toast.LENGTH_LONG, getString(R.string.msg_no_google_account)
						+ "\n" + getString(R.string.msg_push_disabled));
			}
		}
		
		

		
		
		// Replaces the static handler on every onCreate. The no-argument Handler binds to the
		// looper of the creating thread, here the main thread, so all cases may touch views
		// directly.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

                try {
				// arg1 carries the 0-based channel index for per-channel messages. Other messages
				// ignore it.
				int channel = msg.arg1;
				MessageType messageType = MessageType.get(msg.what);

				switch (messageType) {
				case StartProgress:
					// Entry point of the connection chain. Local discovery runs first, then the
					// registrar, then the shotgun name-server lookup. A peer address leads to a
					// TCP or UDP connection, and a UDP failure can fall back to relay.
					connectionMode = tw.com.fensavia.streaminglib.ConnectionMode.None;
					
					handler.sendEmptyMessage(MessageType.StartLocalDiscover
							.ordinal());

					findViewById(R.id.progressBarLoading).setVisibility(
							View.VISIBLE);
					findViewById(R.id.progressBarLoading).bringToFront();

					findViewById(R.id.imageButtonPlay).setVisibility(View.GONE);

					break;
				case StartLocalDiscover:
					LocalDiscover ld = new LocalDiscover(remoteID, handler);
					ld.setSendAddressByBundle(true);
					ld.start();

					break;
				case LocalDiscoverFail:
					// If local discovery fails, the registrar is tried next.
					handler.sendEmptyMessage(MessageType.StartRegister.ordinal());

					break;
				case StartRegister:
					new RegisterTaskCompatible("RAC", handler, serverAddress, serverPort,
							getMACID(), remoteID).start();

					break;
				case RegisterConnecting:
					InetSocketAddress address = (InetSocketAddress) msg.obj;
					Log.d("MainActivity", "Connecting to registrar " + address.toString());

					break;
				case RegisterConnectedFail:
				case RegisterFail:
					// Both registrar failures fall through to the shotgun lookup, the last stage
					// before an error is shown.
					handler.sendEmptyMessage(MessageType.StartShutgunRegister
							.ordinal());

					break;
				case StartShutgunRegister:
					shotgunRegisterAgent = new ShotgunRegisterAgent(handler, "SRA",
							NAMESERVER_HOSTNAME, NAMESERVER_SERVICEPORT, getMACID(), remoteID, true);
					shotgunRegisterAgent.start();

					break;
				case ShutgunRegisterFail:

					findViewById(R.id.progressBarLoading).setVisibility(
							View.GONE);
					showAlertDialog(MainActivity.this, getString(R.string.msg_searching_failed),
							(String) msg.obj, true);

					break;
				case ShutgunFailGetServerIpFail:
					findViewById(R.id.progressBarLoading).setVisibility(
							View.GONE);

					showAlertDialog(MainActivity.this, getString(R.string.msg_search_fail),
							(String) msg.obj + "\n"
									+ getString(R.string.msg_cannot_access_internet), true);

					break;
				case ShutgunFailNotConnectServer:

					showAlertDialog(MainActivity.this, getString(R.string.msg_search_fail),
							getString(R.string.msg_cannot_connect_to_server) + " (" + NAMESERVER_HOSTNAME + ")" +
									"("+msg.getData().getInt("Server IP List Number")+")" + msg.getData().getString("Server IP List"), true);

					break;
				case ShutgunFailDeviceOffline:

					showAlertDialog(MainActivity.this, getString(R.string.msg_search_fail),
							getString(R.string.msg_device_offline) + " " + NAMESERVER_HOSTNAME + "(" + remoteID + ")", true);

					break;
				case GotPeerAddress:
					Log.d("MainActivity", "GotPeerAddress");
					if (msg.getData().getString("Mode") == "TCP") {
						Message newMessage;
						newMessage = handler.obtainMessage(MessageType.StartTCPConnection
								.ordinal());
						newMessage.setData(msg.getData());
						newMessage.sendToTarget();

					} else if (msg.getData().getString("Mode") == "UDP") {
						Message newMessage = handler
								.obtainMessage(MessageType.StartUDPConnection.ordinal());
						newMessage.setData(msg.getData());
						newMessage.sendToTarget();

					}

					break;
				case SavePreferAddress:
					
					serverAddress = msg.getData().getString("serverAddress");
					serverPort = msg.getData().getInt("serverPort");
					
					
					// selectedDBItem must already be set. The new address is kept both in memory
					// and in database row dbUid.
					selectedDBItem.setServerAddress(serverAddress);
					selectedDBItem.setServerPort(serverPort);
					settingDB.updateServerInfo(dbUid, serverAddress, serverPort);
					
					break;
				case StartTCPConnection:
					Log.d("MainActivity", "StartTCPConnection");

					// The mode is claimed for TCP only if no other path owns it yet. The peer
					// address is recorded only when this path owns the mode, so an earlier path's
					// address is not overwritten.
					if (connectionMode == tw.com.fensavia.streaminglib.ConnectionMode.None) 
						connectionMode = tw.com.fensavia.streaminglib.ConnectionMode.TCP;
					
					address = new InetSocketAddress(msg.getData().getString(
							"RemoteIP"), msg.getData().getInt("RemotePort"));
					// The connect timeout is 60000 ms, which is 60 seconds.
					new SocketConnector(address, handler).setConnectTimeout(60000)
							.start();
					
					if (connectionMode == tw.com.fensavia.streaminglib.ConnectionMode.TCP) {
						
						remoteAddress = msg.getData().getString("RemoteIP");
					    remotePort = msg.getData().getInt("RemotePort");					
					}

					break;
				case TCPConnecting:
					address = (InetSocketAddress) msg.obj;
					Log.d("MainActivity", "TCP connecting to " + address.toString());

					break;
				case TCPConnected:
					streamingRx = new StreamingRx("SR", handler,
							(SocketChannel) msg.obj, (HashMap) packetSinks, remotePassword);
					streamingRx.setPlaybackPipe((HashMap) playbackPacketSinks);
					
					// Channels 0 to 3 must all be present in cameras and playbackCameras. A
					// missing key makes get return null, and the rest of this case is skipped
					// through the outer catch.
					for (int i = 0; i < 4; i++) {
						streamingRx.setDecoder(i, cameras.get(i).getDecoder(),
								cameras.get(i).getSize());
						streamingRx.setPlaybackDecoder(i, playbackCameras.get(i).getDecoder(), playbackCameras.get(i).getSize());
					}
					streamingRx.start();
					
					// The stream starts in any mode, but the UI is revealed and the state marked
					// Connected only when TCP owns the connection.
					if (connectionMode == tw.com.fensavia.streaminglib.ConnectionMode.TCP) {
						findViewById(R.id.progressBarLoading).setVisibility(View.GONE);
						imageGetPhotoButton.setVisibility(View.VISIBLE);
						if (!gcmFail) {
							NotifiPushSettingMenu.setEnabled(true);
						}

						toggleImageViewOnClickListener(true);

						if (sendLog) {
							LogTask lt = new LogTask("LA", serverAddress, serverPort, getMACID(), remoteID);
							lt.setLog("PROTOCOL TCP IP " + remoteAddress	+ " PORT "
									+ remotePort + " SUCCESS");
							lt.start();
						}
						connectionState = ConnectionState.Connected;
					}
					// Only channels enabled in cameraActived switch to Live display.
					for (int i = 0; i < 4; i++) {
						if (cameraActived.get(i)) {
							displayMode.put(i, DisplayMode.Live);
						}
					}
					

					break;
				case TCPConnectionFail:
					connectionMode = tw.com.fensavia.streaminglib.ConnectionMode.None;

					Log.d("MainActivity", "TCP connection failed: " + (String) msg.obj);
	
					showAlertDialog(MainActivity.this, getString(R.string.msg_tcp_fail),
							(String) msg.obj, true);

					if (sendLog) {
						LogTask lt = new LogTask("LA", serverAddress, serverPort, getMACID(), remoteID);
						lt.setLog("PROTOCOL TCP IP " + remoteAddress	+ " PORT "
								+ remotePort + " FAIL");
						lt.start();
					}
					break;
				case StartUDPConnection:
					Log.d("MainActivity", "StartUDPConnection");
					connectionMode = tw.com.fensavia.streaminglib.ConnectionMode.UDP;
					address = new InetSocketAddress(msg.getData().getString(
							"RemoteIP"), msg.getData().getInt("RemotePort"));
					pseudoWp = new PseudoTCPWrapper("PW", handler, address, msg
							.getData().getInt("ConversationNumber"), msg
							.getData().getInt("LocalUDPPort"));
					pseudoWp.start();
					
					remoteAddress = msg.getData().getString("RemoteIP");
				    remotePort = msg.getData().getInt("RemotePort");
					

					break;
				case UDPConnecting:
					address = (InetSocketAddress) msg.obj;
					Log.d("MainActivity", "UDP connecting to " + address.toString());

					break;
				case UDPConnected:
					Log.d("MainActivity", "UDP connected");
					connectionMode = tw.com.fensavia.streaminglib.ConnectionMode.UDP;

					findViewById(R.id.progressBarLoading).setVisibility(
							View.GONE);
					imageGetPhotoButton.setVisibility(View.VISIBLE);
					if (!gcmFail) {
						NotifiPushSettingMenu.setEnabled(true);
					}

					toggleImageViewOnClickListener(true);

					if (sendLog) {
						LogTask lt = new LogTask("LA", serverAddress, serverPort, getMACID(), remoteID);
						lt.setLog("PROTOCOL UDP IP " + remoteAddress	+ " PORT "
								+ remotePort	+ " SUCCESS");
						lt.start();
					}
					connectionState = ConnectionState.Connected;

					break;
				case UDPConnectionFail:
					Log.d("MainActivity", "UDP connection failed: " + (String) msg.obj);
					connectionMode = tw.com.fensavia.streaminglib.ConnectionMode.None;

					
					// A UDP failure falls back to relay when the build enables it. The failure is
					// then neither shown nor logged here, because RelayConnectionFail reports it.
					if (res.getBoolean(R.bool.relaySupport)) {
						handler.sendEmptyMessage(MessageType.StartRelay
								.ordinal());

					} else {
						showAlertDialog(MainActivity.this, getString(R.string.msg_udp_fail),
								(String) msg.obj, true);
						if (sendLog) {
							LogTask lt = new LogTask("LA", serverAddress, serverPort, getMACID(), remoteID);
							lt.setLog("PROTOCOL UDP IP " + remoteAddress	+ " PORT "
									+ remotePort	+ " FAIL");
							lt.start();
						}
					}

					break;
				case StartRelay:
					// The mode is set to Relay before the agent starts, so a Disconnection during
					// the attempt already sees Relay.
					connectionMode = tw.com.fensavia.streaminglib.ConnectionMode.Relay;
					RelayAgent ra = new RelayAgent("RlA", handler, serverAddress, serverPort, remoteID);
					
					ra.start();

					break;
				case RelayConnecting:
					address = (InetSocketAddress) msg.obj;
					Log.d("MainActivity", "Relay connecting to " + address.toString());

					break;
				case RelayConnected:
					Log.d("MainActivity", "Relay connected");
					connectionMode = tw.com.fensavia.streaminglib.ConnectionMode.Relay;

					streamingRx = new StreamingRx("SR", handler,
							(SocketChannel) msg.obj, (HashMap) packetSinks, remotePassword);
					streamingRx.setPlaybackPipe((HashMap) playbackPacketSinks);
										
					for (int i = 0; i < 4; i++) {
						streamingRx.setDecoder(i, cameras.get(i).getDecoder(),
								cameras.get(i).getSize());
						streamingRx.setPlaybackDecoder(i, playbackCameras.get(i).getDecoder(), playbackCameras.get(i).getSize());
					}
					

					streamingRx.start();

					findViewById(R.id.progressBarLoading).setVisibility(
							View.GONE);
					imageGetPhotoButton.setVisibility(View.VISIBLE);
					toggleImageViewOnClickListener(true);
									
					if (sendLog) {
						LogTask lt = new LogTask("LA", serverAddress, serverPort, getMACID(), remoteID);
						lt.setLog("PROTOCOL RELAY IP " + remoteAddress	+ " SUCCESS");
						
						lt.start();	
					}
					
					for (int i = 0; i < 4; i++) {
						if (cameraActived.get(i)) {
							displayMode.put(i, DisplayMode.Live);
						}
					}

					break;
				case RelayConnectionFail:
					Log.d("MainActivity", "Relay connection fail: " + (String) msg.obj);

					showAlertDialog(MainActivity.this, getString(R.string.msg_relay_fail),
							(String) msg.obj, true);

					findViewById(R.id.progressBarLoading).setVisibility(View.GONE);
					if (sendLog) {
						LogTask lt = new LogTask("LA", serverAddress, serverPort, getMACID(), remoteID);
						lt.setLog("PROTOCOL RELAY IP " + remoteAddress	+ " FAIL");
						
						lt.start();	
					}

					break;
				case StreamingError:
					Log.d("MainActivity", "Streaming error " + (String) msg.obj);

					showAlertDialog(MainActivity.this, getString(R.string.msg_streaming_error),
							(String) msg.obj, false);

					break;
				case NoImage:
					Log.d("MainActivity", "CH " + channel + " no image");

					cameras.get(channel).showNoSignal();

					noImageCamera.set(channel);

					// Compares counts, not bit positions. The heartbeat starts once the number of
					// no-image channels reaches the number of currently active channels, for
					// example 2 of 2.
					if (noImageCamera.cardinality() == currentCameraActived
							.cardinality()) {
						streamingRx.startHeartbeat();
					}

					break;
				case LoginFail:
					// A fresh list replaces the old one on every login result. Any reference
					// handed out earlier keeps its old entries.
					storageArrayList = null;
					storageArrayList = new ArrayList<String>();

					showAlertDialog(MainActivity.this, getString(R.string.msg_invalid_username_password),
							(String) msg.obj, true);

					break;
					
				case LoginOk:
					storageArrayList = null;
					storageArrayList = new ArrayList<String>();

					// After login, the push setting is queried, the settings layout is chosen, and
					// the playback classify map is passed on to the receiver.
					queryPushNotificationSetting();
					
					streamingRx.getRemoteSettingObj().setSettingType(RemoteSetting.SettingType.Setting_Type_2);
					if(res.getBoolean(R.bool.schedulerMode4))
					{
						streamingRx.getRemoteSettingObj().setRecordSchedulerType(4);
					}
					
					streamingRx.setPlaybackClassifyMap(playbackClassifyMap);
					
					break;
				case Disconnection:
					// The user is alerted only when a real connection had been reached. Mode None
					// or Error, or a state other than Connected, drops the alert silently.
					if (connectionMode != tw.com.fensavia.streaminglib.ConnectionMode.None
							&& connectionMode != tw.com.fensavia.streaminglib.ConnectionMode.Error
							&& connectionState == ConnectionState.Connected) {

						showAlertDialog(MainActivity.this, getString(R.string.msg_error),
								getString(R.string.msg_disconnection), true);

						
					}
					// In Relay mode, a Disconnection that arrives while already Disconnected sets
					// the state back to Connected. Every other case marks it Disconnected. The
					// alert above tests the state before this update.
					if(connectionMode == tw.com.fensavia.streaminglib.ConnectionMode.Relay && connectionState == ConnectionState.Disconnected)
					{
						connectionState = ConnectionState.Connected;						
					}
					else
					{
						connectionState = ConnectionState.Disconnected;						
					}

					// On disconnect, every record indicator is hidden and the frame record marks
					// on channels 0 to 3 are cleared.
					for (int i = 0; i < 4; i++) {
						recordViews.get(i).setVisibility(View.GONE);		
						
						cameras.get(i).setRecord(false);
					}
					
					showFrames(currentCameraActived);

					break;
				case TooManyClients:
					showAlertDialog(MainActivity.this, getString(R.string.msg_error),
							getString(R.string.msg_too_many_clients), true);

					break;
				case UpdateImage:
					cameras.get(channel).updateImage((Bitmap) msg.obj);

					break;
				case UpdateInfo:
					cameras.get(channel).updateInfo();

					break;
				case UpdateFps:
					cameras.get(channel).updateFps();

					break;
				case AddByteCound:
					cameras.get(channel).addByteCount(msg.arg2);

					break;
				case ToggleFrameZoom:
					toggleFrameZoom((Frame) msg.obj);
					break;
				case SetNotification:
					byte _setCommand = msg.getData().getByte("SetCommand");
					String _phoneName = msg.getData().getString("PhoneName");
					int _pushSetting = msg.getData().getInt("PushSetting");
					// 0: unregister, 1: register, 2: query
					switch (_setCommand) {
					case 0:
						// Each request runs StreamingTx on a new thread, so the socket write does
						// not run on this handler's thread.
						new Thread(new StreamingTx(streamingRx.getSocketChannel())
								.unregisterNotification(_phoneName, getString(R.string.app_id), regId))
								.start();
						break;
					case 1:
						new Thread(new StreamingTx(streamingRx.getSocketChannel())
								.registerNotification(_phoneName, getString(R.string.app_id), regId))
								.start();
						break;
					case 2:
						new Thread(new StreamingTx(streamingRx.getSocketChannel())
								.queryNotification(_phoneName, getString(R.string.app_id), regId))
								.start();
						break;
					}
					break;
				case RegisterNotificationSuccess:
					
					settingDB.update(dbUid, phoneName, pushSetting);

					showToastMsg(Gravity.CENTER, Toast.LENGTH_LONG, getString(R.string.msg_push_add_success));
					break;		
				case RegisterNotificationSuccessButDeviceTurnedOff:
					settingDB.update(dbUid, phoneName, pushSetting);

					showToastMsg(Gravity.CENTER, Toast.LENGTH_LONG,
							getString(R.string.msg_push_add_success) + "\n"
							+ getString(R.string.msg_push_turn_off_on_device));
					break;		
				case RegisterNotificationFailTooManyIDs:
					short _phones = msg.getData().getShort("Phones");
					showToastMsg(Gravity.CENTER, Toast.LENGTH_LONG,
							getString(R.string.msg_push_add_fail));
					break;
				case RegisterNotificationFailStorageErr:
					showToastMsg(Gravity.CENTER, Toast.LENGTH_LONG, getString(R.string.msg_push_add_fail_storage_error));
					break;		
				case UnregisterNotificationSuccess:
					
					settingDB.update(dbUid, phoneName, pushSetting);

					showToastMsg(Gravity.CENTER, Toast.LENGTH_LONG, getString(R.string.msg_push_remove_success));
					break;
				case UnregisterNotificationFail:
					showToastMsg(Gravity.CENTER, Toast.LENGTH_LONG, getString(R.string.msg_push_remove_fail));
					break;
				case QueryNotificationSettingSuccessButDeviceTurnedOff:
					showToastMsg(Gravity.CENTER, Toast.LENGTH_LONG,
							getString(R.string.msg_push_turn_off_on_device));
					break;
				case QuertNotificationSettingDeviceDeleted:
					showToastMsg(Gravity.CENTER, Toast.LENGTH_LONG,
							getString(R.string.msg_push_remove_from_device));
					
					// The device no longer holds this phone, so the local push setting is reset to
					// 0 and saved.
					pushSetting = 0;
					settingDB.update(dbUid,
							phoneName, pushSetting);
					
					break;
				case QuertNotificationSettingDeviceDeletedAndTirnedOff:
					
					pushSetting = 0;
					settingDB.update(dbUid,
							phoneName, pushSetting);
					
					break;
				case PlaybackUpdateImage:
					// A playback frame is drawn only while its mapped channel is in Playback mode.
					// Otherwise the bitmap goes to recycleImage instead of being shown.
					if (displayMode.get(playbackCameras.get(channel).getPlaybaclChannel())
							== DisplayMode.Playback) {
						playbackCameras.get(channel).updateImage((Bitmap) msg.obj);
					} else {
						playbackCameras.get(channel).recycleImage((Bitmap) msg.obj);
					}
					break;
				case PlaybackUpdateInfo:
					if (displayMode.get(playbackCameras.get(channel).getPlaybaclChannel()) 
							== DisplayMode.Playback) {
						playbackCameras.get(channel).updateInfo();
					}
					break;
				case PlaybackChangeSize:
					Size playbackNewSize = (Size)msg.obj;
					Size playbackOldSize = playbackCameras.get(channel).getSize();
					
					// The decoder is rebuilt only when width, height or encode type actually
					// change. Playback always uses the SINGLE layout, whatever the live layout is.
					if(playbackNewSize.getWidth() != playbackOldSize.getWidth() || playbackNewSize.getHeight() != playbackOldSize.getHeight() || playbackNewSize.getEncodeType() != playbackOldSize.getEncodeType())
					{
						playbackCameras.get(channel).changeResolution(playbackNewSize.getWidth(), playbackNewSize.getHeight(), playbackNewSize.getEncodeType(), tw.com.fensavia.streaminglib.LayoutType.SINGLE);
						streamingRx.setPlaybackDecoder(channel, playbackCameras.get(channel).getDecoder(), playbackNewSize);
						changePlatbackDecoder(channel);
					}
					break;
				case PlaybackGetDate:
					String storage = msg.getData().getString("Storage");
					int channelId = msg.getData().getInt("Channel");
										
					if( storage.equals(getString(R.string.storage_sdcard)))
					{
						// The UI channel is 1-based and the device channel is 0-based, so channel
						// 1 is sent as 0.
						new Thread(new StreamingTx(streamingRx.getSocketChannel())
				    	.getSDcardPlaybackDate(channelId-1)).start();
					}
					else if( storage.equals(getString(R.string.storage_usbdevice))  )
					{
						new Thread(new StreamingTx(streamingRx.getSocketChannel())
				    	.getUSBdevicePlaybackDate(channelId-1)).start();
					}
					else if( storage.contains(getString(R.string.storage_usbdevice))  )
					{
						new Thread(new StreamingTx(streamingRx.getSocketChannel())
				    	.getUSBdevicePlaybackDate(channelId-1, usbPartitionIndexMap.get(storage))).start();
					}
					
					break;
				case PlaybackDateList:					
					// The reply carries a 0-based channel, hence the +1. A reply for a channel
					// other than the one now selected is dropped as stale.
					if(playbackInfo != null && playbackInfo.getChannel() == msg.getData().getInt("Channel")+1)
					{
						updatePlaybackDateList(msg.getData().getStringArrayList("DateList"));
					}
						
					break;
				case PlaybackGetTime:
					String fileStorage = msg.getData().getString("Storage");
					int fileChannelId = msg.getData().getInt("Channel");
					int year = msg.getData().getInt("Year");
					short month = msg.getData().getShort("Month");
					short day = msg.getData().getShort("Day");
										
					if( fileStorage.equals(getString(R.string.storage_sdcard)))
					{
						new Thread(new StreamingTx(streamingRx.getSocketChannel())
				    	.getSDcardPlaybackTime(fileChannelId-1, year, month, day)).start();
					}
					else if( fileStorage.equals(getString(R.string.storage_usbdevice))  )
					{
						new Thread(new StreamingTx(streamingRx.getSocketChannel())
				    	.getUSBdevicePlaybackTime(fileChannelId-1, year, month, day)).start();
					}
					else if( fileStorage.contains(getString(R.string.storage_usbdevice)))
					{
						new Thread(new StreamingTx(streamingRx.getSocketChannel())
				    	.getUSBdevicePlaybackTime(fileChannelId-1, year, month, day, usbPartitionIndexMap.get(fileStorage))).start();
					}
					
					break;
				case PlaybackTimeList:
					
					// A time list is applied only if channel, year, month and day all still match
					// the current selection. Replies for an earlier selection are ignored.
					if(playbackInfo != null && playbackInfo.getChannel() == msg.getData().getInt("Channel")+1 && playbackInfo.getYear() == msg.getData().getInt("Year") && playbackInfo.getMonth() == msg.getData().getShort("Month") && playbackInfo.getDay() == msg.getData().getShort("Day"))
					{
						updatePlaybackTimeList(msg.getData().getStringArrayList("TimeList"));
					}
						
					break;
				case PlaybackSetFile:
					if(playbackInfo != null)
					{
						// The fields are joined without separators, so the result is only a rough
						// trace.
						Log.d("MainActivity", "PlaybackSetFile :" + playbackInfo.getYear()+(int)playbackInfo.getMonth() +(int)playbackInfo.getDay()+(int)playbackInfo.getHour()+(int)playbackInfo.getMinute()+(int)playbackInfo.getSecond());
						
						// The time list stays disabled until the device answers. PlaybackSetFileOK
						// or PlaybackSetFileFail enables it again.
						playbackInfo.clearSetFile();
						disablePlaybackTimeList();
						
						if(playbackInfo.getStorage().equals(getString(R.string.storage_sdcard)))
						{
							new Thread(new StreamingTx(streamingRx.getSocketChannel())
				    		.setPlaybackInSdcard(playbackInfo.getChannel()-1, playbackInfo.getYear(), playbackInfo.getMonth(), playbackInfo.getDay(), playbackInfo.getHour(), playbackInfo.getMinute(), playbackInfo.getSecond())).start();
						}						
						else if(playbackInfo.getStorage().equals(getString(R.string.storage_usbdevice)))
						{
							new Thread(new StreamingTx(streamingRx.getSocketChannel())
				    		.setPlaybackInUSBdevice(playbackInfo.getChannel()-1, playbackInfo.getYear(), playbackInfo.getMonth(), playbackInfo.getDay(), playbackInfo.getHour(), playbackInfo.getMinute(), playbackInfo.getSecond())).start();
						}
						else if(playbackInfo.getStorage().contains(getString(R.string.storage_usbdevice)))
						{
							new Thread(new StreamingTx(streamingRx.getSocketChannel())
				    		.setPlaybackInUSBdevice(playbackInfo.getChannel()-1, playbackInfo.getYear(), playbackInfo.getMonth(), playbackInfo.getDay(), playbackInfo.getHour(), playbackInfo.getMinute(), playbackInfo.getSecond(), usbPartitionIndexMap.get(playbackInfo.getStorage()))).start();
						}
					}
					
					break;
					
				case PlaybackSetFileOK:
					String playbackStorage = msg.getData().getString("Storage");
					int playbackChannel =  msg.getData().getInt("Channel");
					int playbackYear = msg.getData().getInt("Year");
					short playbackMonth = msg.getData().getShort("Month");
					short playbackDay = msg.getData().getShort("Day");
					short playbackHour = msg.getData().getShort("Hour");
					short playbackMinute = msg.getData().getShort("Minute");
					short playbackSecond = msg.getData().getShort("Second");
					Log.d("MainActivity", "set playback ok " + playbackStorage+"/"+playbackChannel+": "+playbackYear+"/"+playbackMonth+"/"+playbackDay+" "+playbackHour +":"+playbackMinute+":"+playbackSecond);
					// Marks the file as set before opening the view, then unlocks the time list.
					playbackInfo.setFileOK();
					displayPlaybackView(playbackInfo);
					enablePlaybackTimeList();
					
					break;
				
				case PlaybackSetFileFail:
					MessageType playbackErrorType = (MessageType)msg.obj;
					enablePlaybackTimeList();
					// msg.obj must be a MessageType. Failure types other than the three listed
					// only unlock the list.
					switch (MessageType.get(playbackErrorType.ordinal())) {
					
					case PlaybackSetFileFailNoFile:
						showToastMsg(Gravity.CENTER, Toast.LENGTH_LONG, getString(R.string.playback_no_file));
						break;
					case PlaybackSetFileFailFileRecording:
						showToastMsg(Gravity.CENTER, Toast.LENGTH_LONG, getString(R.string.playback_recording));
						break;
					case PlaybackSetFileFailFileCrash:
						showToastMsg(Gravity.CENTER, Toast.LENGTH_LONG, getString(R.string.playback_crash));
						break;
					}
					
					break;
				case PlaybackCommand:
					
					if(playbackInfo != null)
					{
						// Played and reverse sends reverse at the current speed. Played and
						// forward sends play or fast-forward. Not played and finished sends stop.
						// Not played and not finished sends pause. The speed is narrowed to a
						// byte.
						if(playbackInfo.getIsPlayed())
						{
							if(playbackInfo.getIsReverse())
							{
								new Thread(new StreamingTx(streamingRx.getSocketChannel())
								.playbackReverseCommand((byte)playbackInfo.getSpeed())).start();
							}
							else
							{
								new Thread(new StreamingTx(streamingRx.getSocketChannel())
								.playbackPlayAndFastforwardCommand((byte)playbackInfo.getSpeed())).start();
							}
						}
						else
						{
							if(playbackInfo.getIsFinished())
							{
								new Thread(new StreamingTx(streamingRx.getSocketChannel())
								.playbackStopCommand()).start();
							}
							else
							{
								new Thread(new StreamingTx(streamingRx.getSocketChannel())
								.playbackPauseCommand()).start();
							}
						}
					}
					
					break;
				case PlaybackPlayFinished:
					if(playbackViewDialog != null)
					{
						playbackViewDialog.dismiss();
						playbackViewDialog = null;
						
						// On fixed-layout rotation builds, closing playback restores the live
						// selection. clone gives currentCameraActived its own copy, so later edits
						// do not change cameraActived. clear only empties the old object.
						if(res.getBoolean(R.bool.liveFixedLayoutRotation) && liveFixedLayoutRotation)
						{
							if (Build.VERSION.SDK_INT >= 9) {
								currentCameraActived.clear();
								currentCameraActived =(BitSet)cameraActived.clone();
								changeFrame(currentCameraActived);
								
								showFrames(currentCameraActived);					
							}
						}
					}
					break;
				case StorageIsSDCard:
					
					storageArrayList.add(getString(R.string.storage_sdcard));
					
					break;
				case StorageIsUSBDevice:
					storageArrayList.add(getString(R.string.storage_usbdevice));
					
					break;
				case StorageIsUSBDeviceOtherPartitions:
					Integer indexOfUsbPartition = (Integer)msg.obj;
					// Builds the key as the USB label, a space, then the partition index. For
					// index 2 that is "<usb label> 2". PlaybackGetDate, PlaybackGetTime and
					// PlaybackSetFile look the index up again by this exact string.
					String usbPartionStr = getString(R.string.storage_usbdevice)+" "+indexOfUsbPartition.intValue();
					storageArrayList.add(usbPartionStr);
					usbPartitionIndexMap.put(usbPartionStr, indexOfUsbPartition);
					
					break;
				case StorageClear:
					// The list and the partition map are cleared together so that no partition
					// label is left without its index.
					storageArrayList.clear();
					usbPartitionIndexMap.clear();					
					break;
				case ChannelIsRecording:
					Log.d("MainActivity", "Channel:" + channel + " is recording");
					// recordState follows only what the device reports. The icon is drawn either
					// on the frame or as a separate view, depending on the build flag.
					recordState[channel] = true;
					if(res.getBoolean(R.bool.DrawRecordIconOnFrame))
					{
						cameras.get(channel).setRecord(true);
					}
					else
					{
						recordViews.get(channel).setVisibility(View.VISIBLE);
						recordViews.get(channel).bringToFront();
					}
					
					break;
				case ChannelIsNotRecording:
					Log.d("MainActivity", "Channel:" + channel + " is not recording");
					recordState[channel] = false;
					if(res.getBoolean(R.bool.DrawRecordIconOnFrame))
					{
						cameras.get(channel).setRecord(false);
					}
					else
					{
						recordViews.get(channel).setVisibility(View.GONE);
					}
					break;
				case SetRecordState:
					
					Log.d("MainActivity", "Channel:" + channel+ " set record state " + (!recordState[channel]));
					// Toggles the device's recording for this channel. The local state changes
					// only when ChannelIsRecording or ChannelIsNotRecording comes back.
					if(recordState[channel])
					{
						new Thread(new StreamingTx(streamingRx.getSocketChannel())
						.recordDisable((short)channel)).start();
					}
					else
					{
						new Thread(new StreamingTx(streamingRx.getSocketChannel())
						.recordEnable((short)channel)).start();
					}
					break;
				case CapabilityPush:
					
					NotifiPushSettingMenu.setVisible(msg.getData().getBoolean("Capability"));					
					break;
				case CapabilityRemotePlayback:
					
					// The menu is shown only when both the build and the device support the
					// feature.
					if(res.getBoolean(R.bool.playBackSupport))
					{
						playbackMenu.setVisible(msg.getData().getBoolean("Capability"));
						playbackMenu.setEnabled(true);
					}
					
					break;
				case CapabilityRemoteRecordControl:
					
					if(res.getBoolean(R.bool.recordSupport))
					{
						recordMenu.setVisible(msg.getData().getBoolean("Capability"));
						recordMenu.setEnabled(true);
					}
					
					Log.d("MainActivity", "Record is " + msg.getData().getBoolean("Capability"));
					
					break;
				
				case CapabilityRemoteSetting:
					if(res.getBoolean(R.bool.remoteSettingSupport))
					{
						RemoteSettingMenu.setVisible(msg.getData().getBoolean("Capability"));
						RemoteSettingMenu.setEnabled(true);
					}
					
					break;
				case CapabilityRemotePushSetting:
					if(res.getBoolean(R.bool.remotePushSettingSupport))
					{
						// The device capability is recorded only on builds that support remote
						// push settings.
						supportRemotePushSetting = msg.getData().getBoolean("Capability");
					}
					
					break;							
				case CapabilityMultiPartitionsUSB:
					partitionUSB = msg.getData().getBoolean("Capability");
					break;					
				case DeviceInMenuSetting:
					showToastMsg(Gravity.CENTER, Toast.LENGTH_LONG, getString(R.string.msg_device_in_setting_menu));
					break;
				case PairingChannel:
					new Thread(new StreamingTx(streamingRx.getSocketChannel())
					.pairingChannel((short)channel)).start();
					break;					
				case PairingChannelReturn:
					// arg2 is narrowed to a short countdown value.
					short countDown = (short)msg.arg2;
					
					RemoteSettingCameraFragment cameraFragment = 
									menuFragment.getCameraFragment();
					
					if(cameraFragment != null)
					{
						cameraFragment.pairingCountDown(countDown);
					}
					
					break;
				case PairingFinish:
					new Thread(new StreamingTx(streamingRx.getSocketChannel())
					.pairingFinish()).start();
					break;			
				case PairingChannelResultSuccess:
					
					RemoteSettingCameraFragment cameraFragment2 = 
					menuFragment.getCameraFragment();
					
					if(cameraFragment2 != null)
					{
						cameraFragment2.pairingSuccess(msg.arg2);
					}
					
					showToastMsg(Gravity.CENTER, Toast.LENGTH_SHORT, getString(R.string.remote_setting_camera_pairing_success));
					break;
				case PairingChannelResultFail:
					
					RemoteSettingCameraFragment cameraFragment3 = 
									menuFragment.getCameraFragment();
					
					if(cameraFragment3 != null)
					{
						cameraFragment3.pairingFail();
					}
					
					showToastMsg(Gravity.CENTER, Toast.LENGTH_SHORT, getString(R.string.remote_setting_camera_pairing_fail));
					break;									
				case FormatStorageUSB:
					new Thread(new StreamingTx(streamingRx.getSocketChannel())
					.formatUSB()).start();
					break;							
				case FormatStorageUSBPartitions:
					// msg.obj must be an Integer partition index.
					int partitionIndex = (Integer)msg.obj;
					new Thread(new StreamingTx(streamingRx.getSocketChannel())
					.formatUSB(partitionIndex)).start();
					break;
				case FormatStorageSDCard:
					new Thread(new StreamingTx(streamingRx.getSocketChannel())
					.formatSDCard()).start();
					break;					
				case FormatStorageSchedule:
					
					RemoteSettingStorageFormatFragmentList formatFragment = 
											menuFragment.getFormatFragment();
					
					short step;
					short total_steps;
					
					if(formatFragment != null)
					{
						if(msg.getData() != null)
						{
							step = msg.getData().getShort("Format Step");
							total_steps = msg.getData().getShort("Format Total Step");
							
							// A total of 0, which is also what Bundle.getShort returns when the
							// key is absent, means the device reports one progress value.
							// Otherwise progress is shown as step of total_steps.
							if(total_steps == 0)
							{
								formatFragment.setFormatSchedule(msg.arg2);
								
							}
							else
							{
								formatFragment.setFormatSchedule(msg.arg2,step,total_steps);
							}
						}
						else
						{
							formatFragment.setFormatSchedule(msg.arg2);
						}
					}
					
					break;							
				case PartitionAndFormatUSB:
					new Thread(new StreamingTx(streamingRx.getSocketChannel())
					.partitionThenFormatUSB()).start();
					break;					
				case FormatStorageUSBSuccess:
					RemoteSettingStorageFormatFragmentList formatFragment2 =
											menuFragment.getFormatFragment();
					if(formatFragment2 != null)
					{
						formatFragment2.setFormatFinish();
					}
					showToastMsg(Gravity.CENTER, Toast.LENGTH_SHORT, getString(R.string.remote_setting_storage_format_success));
					// After a USB format the partitions may differ, so the fragment receives the
					// current index map and reloads its storage list.
					if(formatFragment2 != null)
					{
						formatFragment2.updateUsbPartitionIndexMap(usbPartitionIndexMap);					
						formatFragment2.refreshStorageList();
					}
									
					break;
				case FormatStorageSDCardSuccess:
					RemoteSettingStorageFormatFragmentList formatFragment3 =
											menuFragment.getFormatFragment();
					if(formatFragment3 != null)
					{
						formatFragment3.setFormatFinish();
					}
					showToastMsg(Gravity.CENTER, Toast.LENGTH_SHORT, getString(R.string.remote_setting_storage_format_success));
					break;
				case FormatStorageUSBFail:
					RemoteSettingStorageFormatFragmentList formatFragment4 =
											menuFragment.getFormatFragment();
					if(formatFragment4 != null)
					{
						formatFragment4.setFormatFinish();
					}
					showToastMsg(Gravity.CENTER, Toast.LENGTH_SHORT, getString(R.string.remote_setting_storage_format_fail));
					break;
				case FormatStorageSDCardFail:
					RemoteSettingStorageFormatFragmentList formatFragment5 =
											menuFragment.getFormatFragment();
					if(formatFragment5 != null)
					{
						formatFragment5.setFormatFinish();
					}
					showToastMsg(Gravity.CENTER, Toast.LENGTH_SHORT, getString(R.string.remote_setting_storage_format_fail));
					break;
				case GetRemoteSetting:
					new Thread(new StreamingTx(streamingRx.getSocketChannel())
					.getRemoteSetting()).start();					
					break;
				case GetRemoteSettingSuccess:
					Log.d("MainActivity", "get remote setting success");
					// The settings view is shown first, then the device date and time are
					// requested to fill it.
					changeToRemoteSetting();
					
					new Thread(new StreamingTx(streamingRx.getSocketChannel())
					.getDeviceDateTime()).start();
					
					break;
				case GetRemoteSettingFail:
					
					showToastMsg(Gravity.CENTER, Toast.LENGTH_LONG, "Get remote setting fail");
					
					break;
				case SetRemoteSetting:
					Log.d("MainActivity", "SetRemoteSetting "+ streamingRx.getRemoteSettingObj().isLanguageChanged() + " "+ pushSetting);
					
					new Thread(new StreamingTx(streamingRx.getSocketChannel())
					.setRowSetting(streamingRx.getRemoteSettingObj())).start();
					
					/*** Adjust Live Channel Display ***/
					int channelActiveMapInt = 0;
					for (int i=0; i<4; i++)
					{
						if ( streamingRx.getRemoteSettingObj().getChannelActive(i) )
						{
							// Each active channel sets one bit at a 4-bit stride: channel 0 gives
							// 0x0001, channel 1 gives 0x0010, channel 2 gives 0x0100 and channel 3
							// gives 0x1000. All four active gives 0x1111. The result goes out in
							// arg2 of GetDeviceInfoChannelActiveMapResult.
							channelActiveMapInt |= 0x01<<(i * 4);
						}
					}					
					handler.obtainMessage(MessageType.GetDeviceInfoChannelActiveMapResult.ordinal(), 0, (int)channelActiveMapInt)
							.sendToTarget();
					
					break;				
				case SetRemoteSettingResult:
					
					/*** Adjust Live Channel Display ***/
					int channelActiveMapInt2 = 0;
					for (int i=0; i<4; i++)
					{
						if ( streamingRx.getRemoteSettingObj().getChannelActive(i) )
						{
							// Uses the same 4-bit stride packing as SetRemoteSetting. For example,
							// channels 0 and 2 active give 0x0101.
							channelActiveMapInt2 |= 0x01<<(i * 4);
						}
					}
					handler.obtainMessage(MessageType.GetDeviceInfoChannelActiveMapResult.ordinal(), 0, (int)channelActiveMapInt2)
							.sendToTarget();					
					
					break;	
				case EnterSettingMode:
					enterRemoteSettingMode = true;					
					new Thread(new StreamingTx(streamingRx.getSocketChannel())
					.enterSettingMode()).start();					
					break;
				case EnterSettingModeResult:
					int result = msg.arg2;
					
					Log.d("MainActivity", "EnterSettingModeResult " + result);
					
					// A result of 0 means the device accepted setting mode, so its settings are
					// fetched next. Any other value leaves setting mode.
					if(result == 0)
					{
						handler.sendEmptyMessage(MessageType.GetRemoteSetting.ordinal());
					}
					else
					{
						enterRemoteSettingMode = false;
						showToastMsg(Gravity.CENTER, Toast.LENGTH_SHORT, getString(R.string.remote_setting_enter_fail));
					}
					
					
					break;					
				case ExitSettingMode:
					new Thread(new StreamingTx(streamingRx.getSocketChannel())
					.exitSettingMode()).start();
					
					// Leaving setting mode restarts streaming of the current selection and stops
					// the UI idle timer. uiTimeoutTimer must be non-null here.
					handler.obtainMessage(MessageType.SendStart.ordinal(),
							0, (int)Bits.convert(currentCameraActived))
							.sendToTarget();
					
					enableUIIdleTimer = false;
					uiTimeoutTimer.cancel();
					uiTimeoutTimer = null;
					
					break;					
				case SetDeviceDateTime:
					new Thread(new StreamingTx(streamingRx.getSocketChannel())
					.setDeviceDateTime(
							msg.getData().getShort("year"), 
							msg.getData().getByte("month"),
							msg.getData().getByte("day"),
							msg.getData().getByte("hour"),
							msg.getData().getByte("minute")))
					.start();
					
					break;
				case GetDeviceDateTimeResult:
					Log.d("MainActivity", "GetDeviceDateTimeResult");
					
					menuFragment.setDeviceDateTime(msg.getData());
					
					break;									
				case GetDeviceSystemInfo:					
					new Thread(new StreamingTx(streamingRx.getSocketChannel())
					.getDeviceStstemInfo()).start();
					
					break;					
				case GetDeviceSystemInfoReturn:
					
					menuFragment.setSystemInfo(msg.getData());
					
					break;					
				case GetPushSettingDeviceList:
					Log.d("MainActivity", "Get Push Device List");
						
					
					new Thread(new StreamingTx(streamingRx.getSocketChannel())
					.getDeviceListForPushSetting()).start();
					
					break;
				case GetPushSettingDeviceListReturn:
					Log.d("MainActivity", "Get Push Device List Return");
						
					// With no menu fragment, the reply belongs to the push setting dialog. Only
					// the list size is kept, and the dialog's positive button is enabled, so
					// pushSettingDialog must exist.
					if(menuFragment!=null)
					{
						menuFragment.updatePushList((RemotePushSetting)msg.obj);
					}
					else
					{
						RemotePushSetting remotePushtList = (RemotePushSetting)msg.obj;
						
						remotePushSettingListNum = remotePushtList.getPushList().size();
						
						Button positiveButto = pushSettingDialog.getButton(AlertDialog.BUTTON_POSITIVE);
						positiveButto.setEnabled(true);
						
						Log.d("MainActivity", "Get Push Device List Return remotePushSettingListNum "+remotePushSettingListNum);
					}						
					
					break;					
				case RemovePushSettingDeviceList:
					
					new Thread(new StreamingTx(streamingRx.getSocketChannel())
					.RemoveDeviceListForPushSetting((ArrayList)msg.obj)).start();
					
					break;
				case RemovePushSettingDeviceListResult:
					
					short removeResult = (short)msg.arg2;
					// 0 means the list was updated, and the list is then fetched again to refresh
					// it.
					if (removeResult == 0)
					{
						showToastMsg(Gravity.CENTER, Toast.LENGTH_LONG, getString(R.string.remote_setting_push_notification_list_update_ok));
						handler.sendEmptyMessage(MessageType.GetPushSettingDeviceList.ordinal());
					}
					else
					{
						showToastMsg(Gravity.CENTER, Toast.LENGTH_LONG, getString(R.string.remote_setting_push_notification_list_update_fail));
					}
					
					
					break;
					
				case GetLanguageListForRemoteSetting:
					Log.d("MainActivity", "Get Language List");
						
					new Thread(new StreamingTx(streamingRx.getSocketChannel())
					.getLanguageListForRemoteSetting()).start(); 
									
					break;
				case GetLanguageListForRemoteSettingResult:
					
					short[] langList = msg.getData().getShortArray("Language_List");
					
					menuFragment.updateLangList(langList);  
									
					break;
				case DeviceRebootEvent:
					showAlertDialog(MainActivity.this, "", getString(R.string.device_reboot_event), false);
				
					break;					
				case ChangeSize:
					Size newSize = (Size)msg.obj;
					Size oldSize = cameras.get(channel).getSize();
					
					// The same change test is used for live channels, but these use the current
					// camerasLayout. When nothing changed, the existing decoder is resumed with
					// go() instead of being replaced.
					if(newSize.getWidth() != oldSize.getWidth() || newSize.getHeight() != oldSize.getHeight() || newSize.getEncodeType() != oldSize.getEncodeType())
					{
						cameras.get(channel).changeResolution(newSize.getWidth(), newSize.getHeight(), newSize.getEncodeType(), camerasLayout);
						streamingRx.setDecoder(channel, cameras.get(channel).getDecoder(),
								newSize);
					}
					else
					{
						cameras.get(channel).getDecoder().go();
					}
					
					break;
				case SendCommand:
					ByteBuffer data = (ByteBuffer) msg.obj;
					new Thread(new StreamingTx(streamingRx.getSocketChannel(),
							data)).start();

					break;
				case SendStart:
					
					int cameraActivedInt = msg.arg2;
					
					// A negative arg2 means "use the current selection". The channel set is then
					// rebuilt from currentCameraActived, so a sender can post -1 without knowing
					// which channels are shown.
					if (cameraActivedInt < 0) {
						cameraActivedInt = (int) Bits
								.convert(currentCameraActived);
					}					
					
					// The build flag chooses the start request that encrypts all frame data.
					if(!res.getBoolean(R.bool.supportEncryptAllDataInFrame))
					{
						new Thread(new StreamingTx(streamingRx.getSocketChannel(),
							cameraActivedInt)).start();
					}
					else
					{
						new Thread(new StreamingTx(streamingRx.getSocketChannel(),
							cameraActivedInt,true)).start();
					}

					// Streaming and heartbeat exclude each other. Starting a stream stops the
					// heartbeat, and SendStop below sends a channel set of 0 and restarts it.
					streamingRx.stopHeartbeat();

					break;
				case SendStop:
					new Thread(new StreamingTx(streamingRx.getSocketChannel(), 0))
							.start();

					streamingRx.startHeartbeat();

					break;
				case SendDisconnect:
					new Thread(new StreamingTx(streamingRx.getSocketChannel())
							.setDisconnectCommand()).start();

					break;

				case ScanMedia:
					Uri uri = (Uri) msg.obj;
					// Asks the media scanner to index the saved file so that it appears in gallery
					// apps.
					Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
					sendBroadcast(scanFileIntent);
					
					break;
				
					
				case ShowToast:
					showToastMsg(Gravity.CENTER, Toast.LENGTH_LONG, (String)msg.obj);
					
					break;			
					
				default:
					break;
				}

				} catch (Exception e) {e.printStackTrace();
                    
				}
			}
		};
	}
	
}
