/*
 * Runs the live-view screen for a remote receiver with up to four camera channels: it finds the
 * receiver, connects, sends video into per-channel decoders, and hosts the playback, record,
 * push-notification and remote-setting dialogs. A Handler made in onCreate is the hub, and
 * connection steps, menu actions and device replies all reach it as MessageType ordinals. Each
 * case either starts a worker thread (discovery, register, socket, relay or a StreamingTx command)
 * or updates the views. Connecting falls through local discovery, then a registrar, then a shotgun
 * register, then TCP or UDP as the lookup says, and after a UDP failure a relay when the
 * relaySupport resource allows it. onStart builds the pipes and Camera objects in allocateResource
 * before onResume lays out the frames, and the connect cases need those cameras to exist. The
 * chosen channels live in the cameraActived and currentCameraActived BitSets, which every layout
 * method reads to place frames, record icons and the photo button.
 */
package com.zaldefen.gocamhd.uilib;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.fensavia.remotesettinguilib.FragmentLevel;
import com.fensavia.remotesettinguilib.MyCountDownTimer;
import com.fensavia.remotesettinguilib.RemoteSettingCameraFragment;
import com.fensavia.remotesettinguilib.RemoteSettingMenuFragment;
import com.fensavia.remotesettinguilib.RemoteSettingStorageFormatFragmentList;
import com.google.android.gcm.GCMRegistrar;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Pipe;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import tw.com.fensavia.rxdblib.DBContactModel;
import tw.com.fensavia.rxdblib.DBGetResource;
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
 * This activity hosts the option-menu dialogs. It talks to the streaming side by posting
 * MessageType ordinals to the static handler.
 * Lint is told not to suggest SparseArray for the Integer-keyed HashMaps; at class level this
 * already covers every field, so the per-field copies of this annotation add nothing.
 */
@SuppressLint("UseSparseArrays")
public class MainActivity extends FragmentActivity{
	
	/**
	 * Static so that dialogs, fragments and other classes can post MessageType ordinals through
	 * MainActivity.handler. Each onCreate replaces it, so messages always go to the handler of the
	 * newest instance.
	 */
	public static Handler handler;
	/**
	 * Reader for the open session, built in the TCPConnected and RelayConnected cases and set to
	 * null in onStop. Cases that send commands call streamingRx.getSocketChannel(), so they only
	 * work while a session is up; an exception there ends in the handler's catch, which prints it.
	 */
	private StreamingRx streamingRx;
	/**
	 * Placeholder from the quad layout; changeFrame puts it in grid slots whose channel is not
	 * chosen.
	 */
	private EmptyFrame emptyFrame;
	private final String TAG = "MainActivity";
	
	/**
	 * Live channel index 0..3 to its Camera. allocateResource fills it and onStop clears it, so
	 * get(i) returns null between onStop and the next onStart.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Camera> cameras = new HashMap<Integer, Camera>();
	/**
	 * One NIO Pipe per live channel: its sink goes to StreamingRx through packetSinks and its
	 * source to that channel's Camera.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Pipe> pipes = new HashMap<Integer, Pipe>();
	/**
	 * Sink ends of the live pipes, passed as a whole map to StreamingRx on connect.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Pipe.SinkChannel> packetSinks = new HashMap<Integer, Pipe.SinkChannel>();
	
	/**
	 * All four keys map to the one playback Camera made in allocateResource, so get(i) for any i
	 * returns the same object.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Camera> playbackCameras = new HashMap<Integer, Camera>();
	/**
	 * All four keys hold the same single Pipe opened in allocateResource.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Pipe> playbackPipes = new HashMap<Integer, Pipe>();
	/**
	 * Sink of the shared playback pipe under each channel key, given to StreamingRx with
	 * setPlaybackPipe.
	 */
	private Map<Integer, Pipe.SinkChannel> playbackPacketSinks = new HashMap<Integer, Pipe.SinkChannel>();
	
	/**
	 * Peer address shown in the about dialog and written in connect logs; onResume resets it to
	 * loopback while idle.
	 */
	private String remoteAddress = "127.0.0.1";
	private int remotePort = 0; 
	/**
	 * Hex form of the receiver ID, made by octToHex from the stored octal digits and sent to
	 * discovery, register and relay.
	 */
	private String remoteID = "";
	private ShotgunRegisterAgent shotgunRegisterAgent;
	/**
	 * Which path the current session uses; None means idle, and onPause, onStop, onDestroy and the
	 * settings menu reset it to None.
	 */
	@SuppressLint("UseSparseArrays")
	private tw.com.fensavia.streaminglib.ConnectionMode connectionMode = tw.com.fensavia.streaminglib.ConnectionMode.None;
	/**
	 * Set to Connected by the connect cases and back to Disconnected by Disconnection and
	 * onResume; onBackPressed and leaveRemoteSetting read it.
	 */
	private ConnectionState connectionState = ConnectionState.Disconnected;
	/**
	 * Playback frames for a channel are drawn only while its entry here is Playback; any other
	 * value makes PlaybackUpdateImage recycle the bitmap.
	 */
	private Map<Integer, DisplayMode> displayMode = new HashMap<Integer, DisplayMode>();// 目前此通道的顯示狀態
	private static final int cameraCount = 4;
	/**
	 * Bit i stands for channel i (0..3). Playback channel choice reads cameraActived, while
	 * recording and stream restart use currentCameraActived.
	 * The size given to a BitSet is only an initial capacity, so setting a bit at or above
	 * cameraCount grows the set and throws no exception.
	 */
	private BitSet cameraActived = new BitSet(cameraCount);
	/**
	 * Channels that reported NoImage; the NoImage case compares its count with the channels on
	 * screen to decide when to start heartbeats.
	 */
	private BitSet noImageCamera = new BitSet(cameraCount);
	/**
	 * Channels now on screen: a clone of cameraActived, or a single channel after a zoom or in
	 * fixed-rotation playback. It stays null until loadDB or onStart sets it, and most layout
	 * methods read it.
	 */
	private BitSet currentCameraActived;
	/**
	 * Channel set of the last layout, compared by count in changeFrame and toggleFrameZoom to
	 * decide whether cameras need rescaling.
	 */
	private BitSet preCameraActived;
	/**
	 * Menu items that were visible when remote setting opened; leaveRemoteSetting and onPause show
	 * them again and empty the list.
	 */
	private ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();

	/**
	 * Makes onStart open the connection list only once per instance when no entry is selected.
	 */
	private boolean start_first = true;
	/**
	 * Play state of the playback view, flipped by its play/pause button and cleared on back.
	 */
	private boolean isPlaybackPlayed;
	
	private ArrayList<Frame> views = new ArrayList<Frame>();
	/**
	 * Storage names the device reported after login, offered in the playback dialog's spinner. The
	 * login cases replace it with an empty list and the Storage* cases fill it.
	 */
	private ArrayList<String> storageArrayList;
	/**
	 * The playback request being built: storage and channel come from onPlaybackDateView, then the
	 * date and time are added as the user picks them.
	 */
	private Playback playbackInfo;
	/**
	 * Maps a USB partition label (the USB storage text, a space and the index) back to the
	 * partition index sent to the device.
	 */
	private Map<String, Integer> usbPartitionIndexMap = new HashMap<String, Integer>();
	/**
	 * UDP path wrapper, made in StartUDPConnection and quit in onStop.
	 */
	private PseudoTCPWrapper pseudoWp;
	/**
	 * Whether the device reported multi-partition USB support; passed to the setting fragment when
	 * it opens.
	 */
	private boolean partitionUSB = false;
	
	/**
	 * 1 when push is on for this entry and 0 when off; it is written to the DB with phoneName only
	 * after the device replies.
	 */
	private short pushSetting;
	/**
	 * Set once GCM setup or the Google account check fails; after that the push and system setting
	 * menus stay hidden.
	 */
	boolean gcmFail = false;
	private AlertDialog pushSettingDialog = null;
	private AlertDialog playbackDialog = null;
	private Dialog playbackDateList = null;
	private Dialog playbackTimeList = null;
	private Dialog playbackViewDialog = null;
	private Dialog aboutDialog = null;
	private Toast showToast = null;
	private View toastDefaultView = null;
	
    /**
     * When true, every TCP, UDP and relay success or failure is reported through a LogTask.
     */
    private boolean sendLog = true;
    
    /**
     * Both playback button flags are only read here, so displayPlaybackView always shows
     * fast-forward and reverse.
     */
    private boolean playBackDisplayFastForward = true;
    private boolean playBackDisplayReview = true;
    /**
     * Record flag per channel as the device reports it; it drives the record icons and decides
     * whether SetRecordState sends enable or disable.
     */
    private boolean[] recordState = new boolean[cameraCount];
    
	/**
	 * Row count for the record dialog arrays, equal to cameraCount.
	 */
	private int MaxChannel = cameraCount;
	private AlertDialog recordSettingDialog = null;
	/**
	 * Record icon views for channels 0..3, added by index in initializeUI.
	 */
	private ArrayList<View> recordViews = new ArrayList<View>();	
	/**
	 * The record dialog arrays are refilled each time it opens; recordButton_ch holds the Switch
	 * or the ToggleButton of each row, whichever the API level uses.
	 */
	private ToggleButton[] toggleButton_ch = new ToggleButton[MaxChannel];
	private TextView[] toggleTextView_ch = new TextView[MaxChannel];
	private RelativeLayout[] toggleRLayout_ch = new RelativeLayout[MaxChannel];
	private Button[] recordButton_ch = new Button[MaxChannel];
	
	private AlertDialog systemSettingDialog = null;

	private boolean remoteSettingModify = false;
	private RemoteSettingMenuFragment menuFragment=null;
	/**
	 * Depth of the remote-setting fragments; onBackPressed and onPause read it to unwind them.
	 */
	private FragmentLevel fragmentMode = new FragmentLevel(); 
	/**
	 * While true, changeFrame leaves the frame rows alone and showFrames lets the screen rotate
	 * freely.
	 */
	private boolean enterRemoteSettingMode = false;
	
    /**
     * Default toast gravity and offsets, read in initializeUI so showToastMsg can go back to them
     * after a positioned toast.
     */
    private int toastDefaultXOffset;
    private int toastDefaultYOffset;
    private int toastDefaultGravity;
 
    private boolean videoStart = false;
    /**
     * Set from the device capability, but only when the remotePushSettingSupport resource is true;
     * the setting fragment receives it.
     */
    private boolean supportRemotePushSetting = false;
    /**
     * Size of the device's push list when it arrives without the setting fragment open.
     */
    private int remotePushSettingListNum = 0;
    
    boolean custom_title = false;
	/**
	 * Layout last applied by changeLayout(LayoutType); showFrames and ChangeSize read it.
	 */
	private tw.com.fensavia.streaminglib.LayoutType camerasLayout = tw.com.fensavia.streaminglib.LayoutType.QUAD;
	
	/**
	 * Idle countdown for remote setting: 60000 ms in total, ticking every uiTimeoutInterval ms.
	 */
	private long uiTimeoutStartTime = 60000;
	private final long uiTimeoutInterval = 1000;
	/**
	 * Created in changeToRemoteSetting and cancelled and set to null in ExitSettingMode.
	 */
	private MyCountDownTimer uiTimeoutTimer = null;
	private boolean enableUIIdleTimer = false;
	
	/**
	 * Read from prefs only when the resource of the same name is true; when set, the layout locks
	 * orientation by channel count.
	 */
	private boolean liveFixedLayoutRotation = false;    
    private boolean liveFullSize = false;
   
    /**
     * Options menu saved in onCreateOptionsMenu so changeToRemoteSetting can hide its group.
     */
    private Menu mainMenu;
    /**
     * Quad container whose linearLayout1 and linearLayout2 rows hold the live frames.
     */
    private View topView;
    
    /**
     * Intents for the connection list and the preferences screen, built once in onCreate.
     */
    Intent dbListIntent;
    Intent prefsIntent;

	/**
	 * Photo button made in code and added to the root layout; the layout methods move it.
	 */
	private ImageButton imageGetPhotoButton;
	/**
	 * Static and public; loadPreference and loadDB overwrite it, and StreamingRx receives it at
	 * connect time.
	 */
	public static String remotePassword = "";

	SharedPreferences prefs;
	SharedPreferences.OnSharedPreferenceChangeListener sharePrefs;
	Resources res;
	/**
	 * DB row for dbUid, loaded by loadDB; null until an entry is selected.
	 */
	DBContactModel selectedDBItem;

	/**
	 * These statics outlive any single activity instance, and all instances share them.
	 * dbUid -1 means no database entry is selected.
	 */
	private static DBHelper settingDB;
	private static long dbUid = -1;
    /**
     * Folder for saved photos, set in allocateResource.
     */
    private String APP_SAVE_PATH;

	/**
	 * Name server host and port from resources, used only by the shotgun register.
	 */
	private int NAMESERVER_SERVICEPORT ;
	private String NAMESERVER_HOSTNAME;
	/**
	 * Registrar and relay server: read from prefs, then from the DB entry, then updated by
	 * SavePreferAddress.
	 */
	private String serverAddress;
	private int serverPort;
	private String phoneName;
	/**
	 * GCM registration id; empty until GCM supplies one.
	 */
	String regId;
	
	
	/**
	 * Menu items held in fields so handler cases can show or enable them when capabilities arrive;
	 * they are null until onCreateOptionsMenu runs.
	 */
	private MenuItem SystemSettingMenu;
	private MenuItem NotifiPushSettingMenu;
	private MenuItem RemoteSettingMenu;
	private MenuItem recordMenu;
	private MenuItem playbackMenu;

	/**
	 * Number-to-letter table built in allocateResource and handed to the reader at LoginOk.
	 */
	private Map<Integer, String> playbackClassifyMap = null;

	/**
	 * Sets up the window and an optional custom title bar, builds the UI, opens the DB, checks
	 * GCM, and creates the message handler that runs the whole connection and command flow.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Resources are looked up by name so the screen works with or without a custom title;
		// getIdentifier returns 0 for a missing resource.
		int title_bar_bool_resource = getResources().getIdentifier("customTitleBar","bool",getPackageName());
		int title_bar_theme = getResources().getIdentifier("TitleBarTheme", "style", getPackageName());
		int title_bar_resource = getResources().getIdentifier("titlebar","layout",getPackageName());
		
		boolean title_bar_bool = false;
		
		if (title_bar_bool_resource != 0 ) 
		{
			title_bar_bool = getResources().getBoolean(title_bar_bool_resource);
		}		
		
		// requestWindowFeature must run before setContentView, which is why the same test is split
		// around that call.
		if ( (title_bar_resource != 0 ) && (title_bar_theme != 0 ) &&   title_bar_bool )
		{
			this.setTheme(title_bar_theme);
		    this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		    custom_title= true; 		    
		}
		
		setContentView(R.layout.activity_main);
		
		// setFeatureInt only works after setContentView, so the title layout is applied here.
		if ( (title_bar_resource != 0 ) && (title_bar_theme != 0 ) &&   title_bar_bool )
		{
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, title_bar_resource);
		}
		
		

		Log.d("MainActivity", "OnCreate");
		// loadConstants must run first so the name server values exist, and initializeUI fills
		// views and recordViews, which later lifecycle methods index by channel.
		loadConstants();
		initializeUI();
		
		// The window turns the screen on and keeps it on while video is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 	
		
		// settingDB is static, so every onCreate replaces the helper that all instances share.
		settingDB = new DBHelper(getBaseContext());
		

		prefsIntent = new Intent(MainActivity.this, PrefsActivity.class);
		dbListIntent = new Intent(MainActivity.this, DBListActivity.class);
		
        prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        
        res = getResources();
        
		// checkDevice and checkManifest throw when GCM cannot be used; the catch turns that into
		// gcmFail and two toasts.
		if (!gcmFail) {// check Google push service is work or not. 
			try{
				GCMRegistrar.checkDevice(this);
				GCMRegistrar.checkManifest(this);
				regId = GCMRegistrar.getRegistrationId(getBaseContext());
				if (regId == null)
					regId = "";

				// An empty id means no registration yet; GCM registration finishes asynchronously,
				// so regId stays empty after this call.
				if (regId.equals("")) {

					GCMRegistrar.register(MainActivity.this, GCMIntentService.SENDER_ID);
				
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

		// Push also needs a Google account on the device; without one push is turned off in the
		// same way.
		if (!gcmFail) {
			if (!deviceHasGoogleAccount()) {
				gcmFail = true;
				showToastMsg(Gravity.CENTER, Toast.LENGTH_LONG, getString(R.string.msg_no_google_account)
						+ "\n" + getString(R.string.msg_push_disabled));
			}
		}
		
		

		
		
		// Handler on the main thread, so every case may touch views, while network work is pushed
		// onto new threads.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

                // One try covers every case, so an exception in any case is printed and that
                // message is dropped, with the state left as far as it got.
                try {
				// arg1 carries the channel index for per-channel messages; other cases ignore it.
				int channel = msg.arg1;
				// Senders use ordinal(), and MessageType.get turns the number back into the enum.
				MessageType messageType = MessageType.get(msg.what);

				switch (messageType) {
				// First step of a connect: resets the mode, starts local discovery, and swaps the
				// play button for the spinner.
				case StartProgress:
					connectionMode = tw.com.fensavia.streaminglib.ConnectionMode.None;
					
					handler.sendEmptyMessage(MessageType.StartLocalDiscover
							.ordinal());

					findViewById(R.id.progressBarLoading).setVisibility(
							View.VISIBLE);
					findViewById(R.id.progressBarLoading).bringToFront();

					findViewById(R.id.imageButtonPlay).setVisibility(View.GONE);

					break;
				case StartLocalDiscover:
					// Looks for remoteID on the local network; the handler answers
					// LocalDiscoverFail by moving on to the registrar.
					LocalDiscover ld = new LocalDiscover(remoteID, handler);
					ld.setSendAddressByBundle(true);
					ld.start();

					break;
				case LocalDiscoverFail:
					handler.sendEmptyMessage(MessageType.StartRegister.ordinal());

					break;
				// Asks the saved server for the receiver's address, using this phone's Wi-Fi MAC
				// as its id.
				case StartRegister:
					new RegisterTaskCompatible("RAC", handler, serverAddress, serverPort,
							getMACID(), remoteID).start();

					break;
				case RegisterConnecting:
					InetSocketAddress address = (InetSocketAddress) msg.obj;
					Log.d("MainActivity", "Connecting to registrar " + address.toString());

					break;
				// Both registrar failures fall through to the shotgun register, the last lookup
				// step.
				case RegisterConnectedFail:
				case RegisterFail:
					handler.sendEmptyMessage(MessageType.StartShutgunRegister
							.ordinal());

					break;
				case StartShutgunRegister:
					// The shotgun register uses the name server from resources rather than the
					// saved server.
					shotgunRegisterAgent = new ShotgunRegisterAgent(handler, "SRA",
							NAMESERVER_HOSTNAME, NAMESERVER_SERVICEPORT, getMACID(), remoteID, true);
					shotgunRegisterAgent.start();

					break;
				// No lookup path is left, so the spinner goes and the alert brings back the play
				// button.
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
							msg.obj + "\n"
									+ getString(R.string.msg_cannot_access_internet), true);

					break;
				case ShutgunFailNotConnectServer:

					// The bundle carries the server IP list and its count, shown in brackets after
					// the host name.
					showAlertDialog(MainActivity.this, getString(R.string.msg_search_fail),
							getString(R.string.msg_cannot_connect_to_server) + " (" + NAMESERVER_HOSTNAME + ")" +
									"("+msg.getData().getInt("Server IP List Number")+")" + msg.getData().getString("Server IP List"), true);

					break;
				case ShutgunFailDeviceOffline:

					showAlertDialog(MainActivity.this, getString(R.string.msg_search_fail),
							getString(R.string.msg_device_offline) + " " + NAMESERVER_HOSTNAME + "(" + remoteID + ")", true);

					break;
				// The lookup names a Mode: TCP and UDP are posted again with the same bundle to
				// start that connection, and any other mode is ignored.
				case GotPeerAddress:
					Log.d("MainActivity", "GotPeerAddress");
					if ("TCP".equals(msg.getData().getString("Mode"))) {
						Message newMessage;
						newMessage = handler.obtainMessage(MessageType.StartTCPConnection
								.ordinal());
						newMessage.setData(msg.getData());
						newMessage.sendToTarget();

					} else if ("UDP".equals(msg.getData().getString("Mode"))) {
						Message newMessage = handler
								.obtainMessage(MessageType.StartUDPConnection.ordinal());
						newMessage.setData(msg.getData());
						newMessage.sendToTarget();

					}

					break;
				// Keeps the server the lookup used in memory and in the DB row for dbUid;
				// selectedDBItem must have been loaded by loadDB.
				case SavePreferAddress:
					
					serverAddress = msg.getData().getString("serverAddress");
					serverPort = msg.getData().getInt("serverPort");
					
					
					selectedDBItem.setServerAddress(serverAddress);
					selectedDBItem.setServerPort(serverPort);
					settingDB.updateServerInfo(dbUid, serverAddress, serverPort);
					
					break;
				// The mode becomes TCP only if it is still None, and the address fields change
				// only when the mode is then TCP, so a TCP attempt inside another path keeps that
				// path's mode and address.
				case StartTCPConnection:
					Log.d("MainActivity", "StartTCPConnection");

					if (connectionMode == tw.com.fensavia.streaminglib.ConnectionMode.None) 
						connectionMode = tw.com.fensavia.streaminglib.ConnectionMode.TCP;
					
					address = new InetSocketAddress(msg.getData().getString(
							"RemoteIP"), msg.getData().getInt("RemotePort"));
					// Connect timeout of 60000; the TCPConnected case below expects the resulting
					// SocketChannel in msg.obj.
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
					// Starts the reader on the new socket with the live and playback sink maps,
					// after giving it each channel's decoder and size. cameras and playbackCameras
					// must be filled by allocateResource, or get(i) returns null and the handler
					// catch drops the message.
					streamingRx = new StreamingRx("SR", handler,
							(SocketChannel) msg.obj, (HashMap) packetSinks, remotePassword);
					streamingRx.setPlaybackPipe((HashMap) playbackPacketSinks);
					
					for (int i = 0; i < cameraCount; i++) {
						streamingRx.setDecoder(i, cameras.get(i).getDecoder(),
								cameras.get(i).getSize());
						streamingRx.setPlaybackDecoder(i, playbackCameras.get(i).getDecoder(), playbackCameras.get(i).getSize());
					}
					streamingRx.start();
					
					// The UI and state switch to connected only for a TCP-mode session; a socket
					// reached while the mode is UDP or Relay only starts the reader here.
					if (connectionMode == tw.com.fensavia.streaminglib.ConnectionMode.TCP) {
						findViewById(R.id.progressBarLoading).setVisibility(View.GONE);
						imageGetPhotoButton.setVisibility(View.VISIBLE);
						if (!gcmFail) {
							NotifiPushSettingMenu.setEnabled(true);
						}

						toggleImageViewOnTouchListener(true);

						if (sendLog) {
							LogTask lt = new LogTask("LA", serverAddress, serverPort, getMACID(), remoteID);
							lt.setLog("PROTOCOL TCP IP " + remoteAddress	+ " PORT "
									+ remotePort + " SUCCESS");
							lt.start();
						}
						connectionState = ConnectionState.Connected;
					}
					// Active channels are marked Live, so playback frames for them are recycled
					// until playback is started.
					for (int i = 0; i < cameraCount; i++) {
						if (cameraActived.get(i)) {
							displayMode.put(i, DisplayMode.Live);
						}
					}
					

					break;
				// Resets to idle, and the alert brings back the play button so the user can retry.
				case TCPConnectionFail:
					connectionMode = tw.com.fensavia.streaminglib.ConnectionMode.None;

					Log.d("MainActivity", "TCP connection failed: " + msg.obj);
	
					showAlertDialog(MainActivity.this, getString(R.string.msg_tcp_fail),
							(String) msg.obj, true);

					if (sendLog) {
						LogTask lt = new LogTask("LA", serverAddress, serverPort, getMACID(), remoteID);
						lt.setLog("PROTOCOL TCP IP " + remoteAddress	+ " PORT "
								+ remotePort + " FAIL");
						lt.start();
					}
					break;
				// Hands the peer address, conversation number and local UDP port to the PseudoTCP
				// wrapper, and stores the address for logs and the about dialog.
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
				// Marks the session connected and enables the photo button and push menu; frame
				// touch is turned on so a tap can zoom.
				case UDPConnected:
					Log.d("MainActivity", "UDP connected");
					connectionMode = tw.com.fensavia.streaminglib.ConnectionMode.UDP;

					findViewById(R.id.progressBarLoading).setVisibility(
							View.GONE);
					imageGetPhotoButton.setVisibility(View.VISIBLE);
					if (!gcmFail) {
						NotifiPushSettingMenu.setEnabled(true);
					}

					toggleImageViewOnTouchListener(true);

					if (sendLog) {
						LogTask lt = new LogTask("LA", serverAddress, serverPort, getMACID(), remoteID);
						lt.setLog("PROTOCOL UDP IP " + remoteAddress	+ " PORT "
								+ remotePort	+ " SUCCESS");
						lt.start();
					}
					connectionState = ConnectionState.Connected;

					break;
				// With relaySupport the session falls back to the relay; without it the failure is
				// shown and logged.
				case UDPConnectionFail:
					Log.d("MainActivity", "UDP connection failed: " + msg.obj);
					connectionMode = tw.com.fensavia.streaminglib.ConnectionMode.None;

					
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
				// Relay goes through the saved server to remoteID, not to a peer address.
				case StartRelay:
					connectionMode = tw.com.fensavia.streaminglib.ConnectionMode.Relay;
					RelayAgent ra = new RelayAgent("RlA", handler, serverAddress, serverPort, remoteID);
					
					ra.start();

					break;
				case RelayConnecting:
					address = (InetSocketAddress) msg.obj;
					Log.d("MainActivity", "Relay connecting to " + address.toString());

					break;
				// Same setup as TCPConnected, but it always marks the session connected since the
				// relay path has no mode check.
				case RelayConnected:
					Log.d("MainActivity", "Relay connected");
					connectionMode = tw.com.fensavia.streaminglib.ConnectionMode.Relay;

					streamingRx = new StreamingRx("SR", handler,
							(SocketChannel) msg.obj, (HashMap) packetSinks, remotePassword);
					streamingRx.setPlaybackPipe((HashMap) playbackPacketSinks);
										
					for (int i = 0; i < cameraCount; i++) {
						streamingRx.setDecoder(i, cameras.get(i).getDecoder(),
								cameras.get(i).getSize());
						streamingRx.setPlaybackDecoder(i, playbackCameras.get(i).getDecoder(), playbackCameras.get(i).getSize());
					}
					

					streamingRx.start();

					findViewById(R.id.progressBarLoading).setVisibility(
							View.GONE);
					imageGetPhotoButton.setVisibility(View.VISIBLE);
					if (!gcmFail) {
						NotifiPushSettingMenu.setEnabled(true);
					}
					toggleImageViewOnTouchListener(true);
									
					if (sendLog) {
						LogTask lt = new LogTask("LA", serverAddress, serverPort, getMACID(), remoteID);
						lt.setLog("PROTOCOL RELAY IP " + remoteAddress	+ " SUCCESS");
						
						lt.start();	
					}
					connectionState = ConnectionState.Connected;
					
					for (int i = 0; i < cameraCount; i++) {
						if (cameraActived.get(i)) {
							displayMode.put(i, DisplayMode.Live);
						}
					}

					break;
				case RelayConnectionFail:
					Log.d("MainActivity", "Relay connection fail: " + msg.obj);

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
					Log.d("MainActivity", "Streaming error " + msg.obj);

					showAlertDialog(MainActivity.this, getString(R.string.msg_streaming_error),
							(String) msg.obj, false);

					break;
				// Shows no signal on the channel and records it. When every channel on screen has
				// reported, heartbeats start; for example, with two channels shown and both
				// NoImage, 2 == 2 and the reader starts the heartbeat.
				case NoImage:
					Log.d("MainActivity", "CH " + channel + " no image");

					cameras.get(channel).showNoSignal();

					noImageCamera.set(channel);

					if (noImageCamera.cardinality() == currentCameraActived
							.cardinality()) {
						streamingRx.startHeartbeat();
					}

					break;
				// Empties the storage list so the playback dialog offers nothing from an earlier
				// login.
				case LoginFail:
					storageArrayList = null;
					storageArrayList = new ArrayList<String>();

					showAlertDialog(MainActivity.this, getString(R.string.msg_invalid_username_password),
							(String) msg.obj, true);

					break;
					
				// New storage list for the Storage* cases to fill, then the push status query for
				// this phone.
				case LoginOk:
					storageArrayList = null;
					storageArrayList = new ArrayList<String>();

					queryPushNotificationSetting();
					// The new session reports only channels that are recording, so no record
					// state is carried over from the last session or device.
					Arrays.fill(recordState, false);
					
					// The remote-setting object is told its setting type, and when schedulerMode4
					// is set, scheduler type 4.
					streamingRx.getRemoteSettingObj().setSettingType(RemoteSetting.SettingType.Setting_Type_2);
					if(res.getBoolean(R.bool.schedulerMode4))
					{
						streamingRx.getRemoteSettingObj().setRecordSchedulerType(4);
					}
					
					// The classify map comes from allocateResource, so it is null if that has not
					// run.
					streamingRx.setPlaybackClassifyMap(playbackClassifyMap);
					
					break;
				// The alert appears only when a real session was up. A relay session still marked
				// Disconnected is flipped to Connected, and every other case ends Disconnected.
				case Disconnection:
					if (connectionMode != tw.com.fensavia.streaminglib.ConnectionMode.None
							&& connectionMode != tw.com.fensavia.streaminglib.ConnectionMode.Error
							&& connectionState == ConnectionState.Connected) {

						showAlertDialog(MainActivity.this, getString(R.string.msg_error),
								getString(R.string.msg_disconnection), true);

						
					}
					if(connectionMode == tw.com.fensavia.streaminglib.ConnectionMode.Relay && connectionState == ConnectionState.Disconnected)
					{
						connectionState = ConnectionState.Connected;						
					}
					else
					{
						connectionState = ConnectionState.Disconnected;						
					}

					// Every record icon and record mark drawn on a frame is cleared, whatever the
					// channel.
					for (int i = 0; i < cameraCount; i++) {
						recordViews.get(i).setVisibility(View.GONE);		
						
						cameras.get(i).setRecord(false);
					}
					
					showFrames(currentCameraActived);

					break;
				case TooManyClients:
					showAlertDialog(MainActivity.this, getString(R.string.msg_error),
							getString(R.string.msg_too_many_clients), true);

					break;
				// Video and stats updates from the reader; arg1 picks the live camera.
				case UpdateImage:
					cameras.get(channel).updateImage((Bitmap) msg.obj);

					break;
				case UpdateInfo:
					cameras.get(channel).updateInfo();

					break;
				case UpdateFps:
					cameras.get(channel).updateFps();

					break;
				// arg2 carries the number of bytes to add.
				case AddByteCound:
					cameras.get(channel).addByteCount(msg.arg2);

					break;
				// Posted with the tapped Frame in obj.
				case ToggleFrameZoom:
					toggleFrameZoom((Frame) msg.obj);
					break;
				case SetNotification:
					// The bundle carries SetCommand and PhoneName, and each command goes out on
					// its own thread with app_id and regId.
					byte _setCommand = msg.getData().getByte("SetCommand");
					String _phoneName = msg.getData().getString("PhoneName");
					// 0: unregister, 1: register, 2: query
					switch (_setCommand) {
					case 0:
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
				// The DB row gets phoneName and pushSetting only after the device confirms, so a
				// failed request leaves the saved values unchanged.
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
				// Both report failure and show the phone count from the bundle in the message.
				case SetNotificationResult:
				case RegisterNotificationFailTooManyIDs:
					short _phones = msg.getData().getShort("Phones");
					showToastMsg(Gravity.CENTER, Toast.LENGTH_LONG,
							getString(R.string.msg_push_add_fail, _phones));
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
				// The device removed this phone, so pushSetting goes to 0 in memory and in the DB.
				case QuertNotificationSettingDeviceDeleted:
					showToastMsg(Gravity.CENTER, Toast.LENGTH_LONG,
							getString(R.string.msg_push_remove_from_device));
					
					pushSetting = 0;
					settingDB.update(dbUid,
							phoneName, pushSetting);
					
					break;
				case QuertNotificationSettingDeviceDeletedAndTirnedOff:
					
					pushSetting = 0;
					settingDB.update(dbUid,
							phoneName, pushSetting);
					
					break;
				// Draws the frame only when the playback camera's channel is in Playback mode;
				// otherwise the bitmap goes back through recycleImage. All keys share one camera,
				// so getPlaybackChannel is the channel set by displayPlaybackView.
				case PlaybackUpdateImage:
					if (displayMode.get(playbackCameras.get(channel).getPlaybackChannel())
							== DisplayMode.Playback) {
						playbackCameras.get(channel).updateImage((Bitmap) msg.obj);
					} else {
						playbackCameras.get(channel).recycleImage((Bitmap) msg.obj);
					}
					break;
				case PlaybackUpdateInfo:
					if (displayMode.get(playbackCameras.get(channel).getPlaybackChannel()) 
							== DisplayMode.Playback) {
						playbackCameras.get(channel).updateInfo();
					}
					break;
				// Rebuilds the playback decoder only when width, height or encode type differ,
				// then gives it to the reader and copies it to the other channels.
				case PlaybackChangeSize:
					Size playbackNewSize = (Size)msg.obj;
					Size playbackOldSize = playbackCameras.get(channel).getSize();
					
					if(playbackNewSize.getWidth() != playbackOldSize.getWidth() || playbackNewSize.getHeight() != playbackOldSize.getHeight() || playbackNewSize.getEncodeType() != playbackOldSize.getEncodeType())
					{
						playbackCameras.get(channel).changeResolution(playbackNewSize.getWidth(), playbackNewSize.getHeight(), playbackNewSize.getEncodeType(), tw.com.fensavia.streaminglib.LayoutType.SINGLE);
						streamingRx.setPlaybackDecoder(channel, playbackCameras.get(channel).getDecoder(), playbackNewSize);
						changePlaybackDecoder(channel);
					}
					break;
				// The storage text picks the request: the exact SD card text, the exact USB text,
				// or a label containing the USB text, whose partition index comes from
				// usbPartitionIndexMap. The equals test for plain USB must come before contains,
				// which would also match it. Channels are 1-based in the UI and sent 0-based, so
				// channel 1 goes out as 0.
				case PlaybackGetDate:
					String storage = msg.getData().getString("Storage");
					int channelId = msg.getData().getInt("Channel");
										
					if( storage.equals(getString(R.string.storage_sdcard)))
					{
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
				// The device reports a 0-based channel; the list is used only when that channel
				// plus one matches the pending request, so a late reply for another channel is
				// dropped.
				case PlaybackDateList:					
					if(playbackInfo != null && playbackInfo.getChannel() == msg.getData().getInt("Channel")+1)
					{
						updatePlaybackDateList(msg.getData().getStringArrayList("DateList"));
					}
						
					break;
				case PlaybackGetTime:
					// Same storage dispatch as PlaybackGetDate, with year, month and day added.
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
				// Only a reply that matches the pending channel and date updates the time list.
				case PlaybackTimeList:
					
					if(playbackInfo != null && playbackInfo.getChannel() == msg.getData().getInt("Channel")+1 && playbackInfo.getYear() == msg.getData().getInt("Year") && playbackInfo.getMonth() == msg.getData().getShort("Month") && playbackInfo.getDay() == msg.getData().getShort("Day"))
					{
						updatePlaybackTimeList(msg.getData().getStringArrayList("TimeList"));
					}
						
					break;
				// Clears the set-file flag and locks the time list until PlaybackSetFileOK or
				// PlaybackSetFileFail, both of which unlock it.
				case PlaybackSetFile:
					if(playbackInfo != null)
					{
						Log.d("MainActivity", "PlaybackSetFile :" + playbackInfo.getYear()+playbackInfo.getMonth() +playbackInfo.getDay()+playbackInfo.getHour()+playbackInfo.getMinute()+playbackInfo.getSecond());
						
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
					
				// The bundle values are only logged; the view opens with playbackInfo as it
				// stands.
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
					playbackInfo.setFileOK();
					displayPlaybackView(playbackInfo);
					enablePlaybackTimeList();
					
					break;
				
				// obj holds the failure subtype; the list is unlocked first so the user can pick
				// another time.
				case PlaybackSetFileFail:
					MessageType playbackErrorType = (MessageType)msg.obj;
					enablePlaybackTimeList();
					// Subtypes without a case here show nothing.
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
				// Turns playbackInfo into one command: played and reverse sends reverse at its
				// speed, played otherwise sends play/fast-forward at its speed, and not played
				// sends stop when finished, pause when not. The speed is cast to a byte.
				case PlaybackCommand:
					
					if(playbackInfo != null)
					{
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
				// Closes the playback view and, in fixed-rotation mode, brings back every chosen
				// channel in the live layout.
				case PlaybackPlayFinished:
					if(playbackViewDialog != null)
					{
						playbackViewDialog.dismiss();
						playbackViewDialog = null;
						
						if(res.getBoolean(R.bool.liveFixedLayoutRotation) && liveFixedLayoutRotation)
						{
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
								currentCameraActived.clear();
								currentCameraActived =(BitSet)cameraActived.clone();
								changeFrame(currentCameraActived);
								
								showFrames(currentCameraActived);					
							}
						}
					}
					break;
				// Storage* cases rebuild the list after StorageClear.
				case StorageIsSDCard:
					
					storageArrayList.add(getString(R.string.storage_sdcard));
					
					break;
				case StorageIsUSBDevice:
					storageArrayList.add(getString(R.string.storage_usbdevice));
					
					break;
				case StorageIsUSBDeviceOtherPartitions:
					Integer indexOfUsbPartition = (Integer)msg.obj;
					// Example: partition index 2 gives the USB text plus " 2", stored in
					// usbPartitionIndexMap with 2.
					String usbPartitionStr = getString(R.string.storage_usbdevice)+" "+indexOfUsbPartition.intValue();
					storageArrayList.add(usbPartitionStr);
					usbPartitionIndexMap.put(usbPartitionStr, indexOfUsbPartition);
					
					break;
				case StorageClear:
					storageArrayList.clear();
					usbPartitionIndexMap.clear();					
					break;
				// The flag is kept per channel; the DrawRecordIconOnFrame resource chooses between
				// drawing the mark in the camera frame and showing the separate icon view.
				case ChannelIsRecording:
					Log.d("MainActivity", "Channel:" + channel + " is recording");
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
				// Acts as a toggle: sends disable when the channel records and enable when it does
				// not. recordState does not change here; it follows the device's
				// ChannelIsRecording and ChannelIsNotRecording messages.
				case SetRecordState:
					
					Log.d("MainActivity", "Channel:" + channel+ " set record state " + (!recordState[channel]));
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
				// Capabilities arrive after connect and show menu items; each one is gated by a
				// build resource, so a device cannot reveal a feature the app is built without.
				case CapabilityPush:
					
					NotifiPushSettingMenu.setVisible(msg.getData().getBoolean("Capability"));					
					break;
				case CapabilityRemotePlayback:
					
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
						supportRemotePushSetting = msg.getData().getBoolean("Capability");
					}
					
					break;							
				case CapabilityMultiPartitionsUSB:
					partitionUSB = msg.getData().getBoolean("Capability");
					break;					
				case DeviceInMenuSetting:
					showToastMsg(Gravity.CENTER, Toast.LENGTH_LONG, getString(R.string.msg_device_in_setting_menu));
					break;
				// arg1 is the channel to pair; the PairingChannelReturn case reads the countdown
				// from arg2.
				case PairingChannel:
					new Thread(new StreamingTx(streamingRx.getSocketChannel())
					.pairingChannel((short)channel)).start();
					break;					
				case PairingChannelReturn:
					short countDown = (short)msg.arg2;
					
					// menuFragment is set only while remote setting is open, and the null check
					// covers a camera page that is not open.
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
					int partitionIndex = (Integer)msg.obj;
					new Thread(new StreamingTx(streamingRx.getSocketChannel())
					.formatUSB(partitionIndex)).start();
					break;
				case FormatStorageSDCard:
					new Thread(new StreamingTx(streamingRx.getSocketChannel())
					.formatSDCard()).start();
					break;					
				// arg2 is the progress value. A total step count above zero adds step and total;
				// getData makes an empty Bundle when none was set, so a missing bundle reads total
				// 0 and takes the progress-only path. Example: step 1 of 2 calls
				// setFormatSchedule(arg2, 1, 2).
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
				// After a USB format the partition map is passed on again and the storage list
				// refreshed.
				case FormatStorageUSBSuccess:
					RemoteSettingStorageFormatFragmentList formatFragment2 =
											menuFragment.getFormatFragment();
					if(formatFragment2 != null)
					{
						formatFragment2.setFormatFinish();
					}
					showToastMsg(Gravity.CENTER, Toast.LENGTH_SHORT, getString(R.string.remote_setting_storage_format_success));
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
				// Opens the setting fragment first, then asks for the device time, which
				// GetDeviceDateTimeResult hands to that fragment.
				case GetRemoteSettingSuccess:
					Log.d("MainActivity", "get remote setting success");
					changeToRemoteSetting();
					
					new Thread(new StreamingTx(streamingRx.getSocketChannel())
					.getDeviceDateTime()).start();
					
					break;
				case GetRemoteSettingFail:
					
					showToastMsg(Gravity.CENTER, Toast.LENGTH_LONG, "Get remote setting fail");
					
					break;
				// Sends the edited settings, then rebuilds the channel map from them with channel
				// i at bit i*4 and posts it, so the live layout follows the new active channels.
				// Example: channels 0 and 2 active give 0x001 | 0x100 = 0x101.
				case SetRemoteSetting:
					Log.d("MainActivity", "SetRemoteSetting "+ streamingRx.getRemoteSettingObj().isLanguageChanged() + " "+ pushSetting);
					
					new Thread(new StreamingTx(streamingRx.getSocketChannel())
					.setRowSetting(streamingRx.getRemoteSettingObj())).start();
					
					/*** Adjust Live Channel Display ***/
					int channelActiveMapInt = 0;
					for (int i=0; i<cameraCount; i++)
					{
						if ( streamingRx.getRemoteSettingObj().getChannelActive(i) )
						{
							channelActiveMapInt |= 0x01<<(i * 4);
						}
					}					
					handler.obtainMessage(MessageType.GetDeviceInfoChannelActiveMapResult.ordinal(), 0, channelActiveMapInt)
							.sendToTarget();
					
					break;				
				// Same channel map rebuild as SetRemoteSetting, without sending anything.
				case SetRemoteSettingResult:
					
					/*** Adjust Live Channel Display ***/
					int channelActiveMapInt2 = 0;
					for (int i=0; i<cameraCount; i++)
					{
						if ( streamingRx.getRemoteSettingObj().getChannelActive(i) )
						{
							channelActiveMapInt2 |= 0x01<<(i * 4);
						}
					}
					handler.obtainMessage(MessageType.GetDeviceInfoChannelActiveMapResult.ordinal(), 0, channelActiveMapInt2)
							.sendToTarget();					
					
					break;	
				case GetDeviceInfo:
					new Thread(new StreamingTx(streamingRx.getSocketChannel())
					.getDeviceInfo()).start();
					break;
				case GetDeviceInfoChannelActiveMapResult:
					// arg2 has channel i at bit i*4, the form loadDB reads from the entry's channels.
					for (int i = 0; i < cameraCount; i++)
						cameraActived.set(i, (msg.arg2 & (0x1 << (i * 4))) != 0);
					// currentCameraActived is reset from cameraActived, which also ends a
					// single-channel zoom.
					currentCameraActived = (BitSet) cameraActived.clone();
					changeLayout(currentCameraActived);
					changeFrame(currentCameraActived);
					showFrames(currentCameraActived);
					// The stream restarts for the new set only while connected; the mask is built
					// with Bits.convert.
					if (connectionState == ConnectionState.Connected)
						handler.obtainMessage(MessageType.SendStart.ordinal(),
								0, (int)Bits.convert(currentCameraActived)).sendToTarget();
					break;
				// The flag is set before the device answers, so changeFrame leaves the frames
				// alone from now on; a failed answer clears it.
				case EnterSettingMode:
					enterRemoteSettingMode = true;					
					new Thread(new StreamingTx(streamingRx.getSocketChannel())
					.enterSettingMode()).start();					
					break;
				case EnterSettingModeResult:
					// A result of 0 means the device entered setting mode and the settings are
					// fetched; any other value is a failure.
					int result = msg.arg2;
					
					Log.d("MainActivity", "EnterSettingModeResult " + result);
					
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
				// Restarts live video for the channels on screen and stops the idle timer that
				// changeToRemoteSetting started.
				case ExitSettingMode:
					new Thread(new StreamingTx(streamingRx.getSocketChannel())
					.exitSettingMode()).start();
					
					handler.obtainMessage(MessageType.SendStart.ordinal(),
							0, (int)Bits.convert(currentCameraActived))
							.sendToTarget();
					
					enableUIIdleTimer = false;
					uiTimeoutTimer.cancel();
					uiTimeoutTimer = null;
					
					break;					
				// Year is read as a short and the other fields as bytes, matching how the bundle
				// stores them.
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
					.getDeviceSystemInfo()).start();
					
					break;					
				case GetDeviceSystemInfoReturn:
					
					menuFragment.setSystemInfo(msg.getData());
					
					break;					
				case GetRfPowerStateForRemoteSetting:
					new Thread(new StreamingTx(streamingRx.getSocketChannel())
					.getRFPowerStateForRemoteSetting()).start();
					break;
				case GetRfPowerStateForRemoteSettingResult:
					menuFragment.setRfPowerState(msg.arg2 != 0);
					break;
				case GetPushSettingDeviceList:
					Log.d("MainActivity", "Get Push Device List");
						
					
					new Thread(new StreamingTx(streamingRx.getSocketChannel())
					.getDeviceListForPushSetting()).start();
					
					break;
				// With the setting fragment open the list goes to it; otherwise only its size is
				// kept and the OK button of pushSettingDialog is enabled, so that dialog must
				// exist.
				case GetPushSettingDeviceListReturn:
					Log.d("MainActivity", "Get Push Device List Return");
						
					if(menuFragment!=null)
					{
						menuFragment.updatePushList((RemotePushSetting)msg.obj);
					}
					else
					{
						RemotePushSetting remotePushList = (RemotePushSetting)msg.obj;
						
						remotePushSettingListNum = remotePushList.getPushList().size();
						
						Button positiveButton = pushSettingDialog.getButton(AlertDialog.BUTTON_POSITIVE);
						positiveButton.setEnabled(true);
						
						Log.d("MainActivity", "Get Push Device List Return remotePushSettingListNum "+remotePushSettingListNum);
					}						
					
					break;					
				case RemovePushSettingDeviceList:
					
					new Thread(new StreamingTx(streamingRx.getSocketChannel())
					.RemoveDeviceListForPushSetting((ArrayList)msg.obj)).start();
					
					break;
				// 0 means success, and the list is then fetched again so the change shows.
				case RemovePushSettingDeviceListResult:
					
					short removeResult = (short)msg.arg2;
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
				// For a new size or encode type the camera rebuilds its decoder and the reader
				// receives it; for an unchanged size the existing decoder's go() is called
				// instead.
				case ChangeSize:
					Size newSize = (Size)msg.obj;
					Size oldSize = cameras.get(channel).getSize();
					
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
				// Any ready ByteBuffer in obj is written by a StreamingTx thread.
				case SendCommand:
					ByteBuffer data = (ByteBuffer) msg.obj;
					new Thread(new StreamingTx(streamingRx.getSocketChannel(),
							data)).start();

					break;
				// arg2 is the channel mask, and a negative value means the channels on screen. The
				// supportEncryptAllDataInFrame resource picks the three-argument form. Heartbeats
				// stop here and SendStop starts them again.
				case SendStart:
					
					int cameraActivedInt = msg.arg2;
					
					if (cameraActivedInt < 0) {
						cameraActivedInt = (int) Bits
								.convert(currentCameraActived);
					}					
					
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

					streamingRx.stopHeartbeat();

					break;
				// A mask of 0 asks for no channels, and heartbeats start.
				case SendStop:
					new Thread(new StreamingTx(streamingRx.getSocketChannel(), 0))
							.start();

					streamingRx.startHeartbeat();

					break;
				case SendDisconnect:
					new Thread(new StreamingTx(streamingRx.getSocketChannel())
							.setDisconnectCommand()).start();

					break;

				// Asks the media scanner to index a saved file given by its Uri.
				case ScanMedia:
					Uri uri = (Uri) msg.obj;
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

    /**
     * Loads prefs and the selected entry, falls back to all four channels when none is chosen,
     * builds cameras and pipes, and on first start without an entry opens the connection list.
     */
    @Override
	protected void onStart() {
    	loadPreference();
        loadDB("onStart");
    	// Without an entry loadDB leaves currentCameraActived unset, so every channel is turned on
    	// here before it is cloned.
    	if(dbUid == -1) {
    		for(int i = 0; i<cameraCount; i++)
	    		cameraActived.set(i, true);
    		currentCameraActived = (BitSet)cameraActived.clone();
    	}
    	
		// preCameraActived starts equal to the current set, so onResume's changeFrame sees no
		// count change.
		preCameraActived = (BitSet)currentCameraActived.clone();

		changeOrientationLayout(getResources().getConfiguration());
		// Runs on every start because onStop clears cameras and playbackCameras.
		allocateResource();
		super.onStart();
		
		// The extras ask the list screen to show channel choices and open the add view.
		if(dbUid == -1 && start_first) {
			start_first = false;
	    	dbListIntent.putExtra("SET_CHANNELS", true);
	    	dbListIntent.putExtra("AUTO_DISPLAY_ADD", true);
	    	dbListIntent.putExtra("SET_CHANNELS_DEFAULT", 17);
			startActivity(dbListIntent);
		}
	}

	/**
	 * Reloads prefs and the DB entry, lays out frames, resumes every camera, and while idle puts
	 * the UI into its disconnected state.
	 */
	@Override
    protected void onResume() {
		super.onResume();
    	
    	loadPreference();
    	loadDB("onResume");

		changeLayout(currentCameraActived);
		changeFrame(currentCameraActived);
		showFrames(currentCameraActived);

		for (Camera camera : cameras.values()) {
			camera.resume();
		}
		for (Camera playbackCamera : playbackCameras.values()) {
			playbackCamera.resume();
		}

		// Only while idle: shows the play button if no reader is alive, hides session menus, and
		// resets the address and display modes.
		if (connectionMode == tw.com.fensavia.streaminglib.ConnectionMode.None) {
			if (streamingRx == null || !streamingRx.isAlive()) {
				findViewById(R.id.imageButtonPlay).setVisibility(View.VISIBLE);
		        findViewById(R.id.imageButtonPlay).bringToFront();
		        imageGetPhotoButton.setVisibility(View.GONE);
			}

		    findViewById(R.id.progressBarLoading).setVisibility(View.GONE);
		    
		    // Menu items may still be null here, since onCreateOptionsMenu can run later.
		    if(NotifiPushSettingMenu != null)
		    	NotifiPushSettingMenu.setEnabled(false);
		    
		    if(gcmFail && NotifiPushSettingMenu != null){
		    	NotifiPushSettingMenu.setVisible(false);
		    }
		    if(gcmFail && SystemSettingMenu != null)
		    	SystemSettingMenu.setVisible(false);
		    
			remoteAddress = "127.0.0.1";
			remotePort = 0;
			for (int i = 0; i < cameraCount; i++) displayMode.put(i, DisplayMode.None);

			if(playbackMenu != null) {
				playbackMenu.setEnabled(false);
				playbackMenu.setVisible(false);
			}
			if(recordMenu != null) {
				recordMenu.setEnabled(false);
				recordMenu.setVisible(false);
			}
			
			for(int i = 0; i < cameraCount; i++)
				recordViews.get(i).setVisibility(View.GONE);
			
			connectionState = ConnectionState.Disconnected;
		}
	}

	/**
	 * Saves the menu items in fields so handler cases can show them when capabilities arrive;
	 * items that need a session start disabled or hidden while the mode is None.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		NotifiPushSettingMenu = menu.findItem(R.id.menu_notification_push_settings);
		NotifiPushSettingMenu.setEnabled(true);
    
		if(gcmFail)
			NotifiPushSettingMenu.setVisible(false);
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
		// With remoteSettingSupport false the item stays hidden; with true it shows but stays
		// disabled until CapabilityRemoteSetting enables it.
		if(res.getBoolean(R.bool.remoteSettingSupport)) {
			RemoteSettingMenu.setEnabled(false);
		} else {
			RemoteSettingMenu.setVisible(false);
		}
		
		SystemSettingMenu = menu.findItem(R.id.menu_system_settings);
		// The system settings item shows only when sound or vibrate push is built in and those
		// options are not already in the push dialog.
		if((res.getBoolean(R.bool.PushWithSound) || res.getBoolean(R.bool.PushWithVibrate)) && (!res.getBoolean(R.bool.PushSoundInPusnMenu))) {
			SystemSettingMenu.setEnabled(true);
		} else {
			SystemSettingMenu.setVisible(false);
		}
		if(gcmFail)
			SystemSettingMenu.setVisible(false);
		
		mainMenu = menu;
		return true;
	}

	
	/**
	 * Dispatches the options menu; each branch opens a dialog or posts messages, and every path
	 * returns true.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Opens the connection list; setting the mode to None makes onResume treat the return as
		// idle.
		if (id == R.id.menu_settings) {
			dbListIntent.putExtra("SET_CHANNELS", true);
			dbListIntent.putExtra("SET_CHANNELS_DEFAULT", 17);
			connectionMode	= tw.com.fensavia.streaminglib.ConnectionMode.None ;
			startActivity(dbListIntent);
			
		} else if (id == R.id.menu_notification_push_settings) {

			// Reloads the entry for phoneName and pushSetting and retries GCM when no id exists
			// yet, then builds one of three dialog variants.
			loadDB("onOptionsItemSelected push settings");
			if (!gcmFail) {
				if(regId == null || regId.equals("")){
					try {
						//GCM Check
						GCMRegistrar.checkDevice(this);
						GCMRegistrar.checkManifest(this);
						regId = GCMRegistrar.getRegistrationId(this.getBaseContext());
						if(regId == null){
							regId="";
						}
						if(regId.equals("")){
							GCMRegistrar.register(this, GCMIntentService.SENDER_ID);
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
			
			// One-element array so the listeners below can change it; anonymous classes can only
			// capture final variables.
			final boolean [] checkbox = {false};
			
			input.setHint(R.string.gcm_rx_name);
			// The key listener limits typing to ASCII letters and digits, the filter below also
			// rejects pasted text, and names are capped at 12 characters.
			input.setKeyListener(DigitsKeyListener.getInstance("1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"));
			input.setInputType(InputType.TYPE_CLASS_TEXT);
			
			// Returning "" drops the whole inserted chunk and returning null keeps it. Example:
			// pasting "ab-c" returns "" and nothing is inserted.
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
			input.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(12)}); 
			input.setText(phoneName);
			
			
	        if(pushSetting == 1){//On
	        	checkbox[0] = true;
	        }
	        // The custom layout with sound and vibrate boxes is used only when PushSoundInPusnMenu
	        // is set and either option is built in; otherwise a plain name box with one enable
	        // item is used.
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
					
					enableCheck.setChecked(checkbox[0]);
					enableCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				            @Override
				            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				            	checkbox[0] = isChecked;
				            	
				            }
				        });
					// Sound and vibrate choices are written to prefs at once, not on OK.
					if(res.getBoolean(R.bool.PushWithSound)){
						soundCheck.setChecked(prefs.getBoolean("pushSound", false));
						soundCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					            @Override
					            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					            	prefs.edit().putBoolean("pushSound", isChecked).commit();
					            }
					        });
					}else{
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
					
					
		            // The builder's OK listener does nothing; the real OK handling is attached in
		            // onShow below.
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

		            // getButton returns the button only once the dialog is shown, so the listener
		            // is set here. A View listener stops the default close on click, so an empty
		            // name keeps the dialog open and it is cancelled by hand only after a valid
		            // name.
		            pushSettingDialog.setOnShowListener(new DialogInterface.OnShowListener() {

		                @Override
		                public void onShow(DialogInterface dialog) {

		                    Button positiveButton = pushSettingDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		                    positiveButton.setOnClickListener(new View.OnClickListener() {

		                        @Override
		                        public void onClick(View v) {
		                        	
		                        	Editable value = nameInput.getText();
		                    	    if(value.toString().equalsIgnoreCase("")){
		                    	    	showToastMsg(Gravity.CENTER, Toast.LENGTH_SHORT, getString(R.string.msg_push_no_phone_name));
		                    	    }else{
			                    	    Bundle data = new Bundle();
			                    	    data.putString("PhoneName",value.toString());
			                    	    // The bundle carries the name as typed, while phoneName
			                    	    // keeps it trimmed.
			                    	    phoneName = value.toString().trim();
			                    	    
			                    	    // Checked sends register (1) and unchecked sends
			                    	    // unregister (0); pushSetting changes now but reaches the
			                    	    // DB only on the device's success reply.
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

		        }else{
		        	// Same flow as above with the plain name field and a single multi-choice
		        	// enable item that writes checkbox[0].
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

		                    Button positiveButton = pushSettingDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		                    positiveButton.setOnClickListener(new View.OnClickListener() {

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
	        	// Used when the sound options are not in the push dialog; the OK handling is the
	        	// same as in the variants above.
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
	    
	                        Button positiveButton = pushSettingDialog.getButton(AlertDialog.BUTTON_POSITIVE);
	                        positiveButton.setOnClickListener(new View.OnClickListener() {
	    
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
		    

            pushSettingDialog.show();
			return true;
			
		} else if (id == R.id.menu_playback) {
			// Lists chosen channels as 1-based numbers and the reported storages, stops live
			// video, and opens the picker; OK opens the date list and Cancel restores live view.
			ArrayList<Integer> channelArrayList = new ArrayList<Integer>();
			LayoutInflater factory = LayoutInflater.from(this);
			View playback_select_view = factory.inflate(R.layout.playback_select, null);
			for (int channelId = 0; channelId < cameraCount; channelId++) {
				if(cameraActived.get(channelId)){
					channelArrayList.add(channelId+1);
				}
			}
			
			final Integer [] channelList = channelArrayList.toArray(new Integer[channelArrayList.size()]);
			// storageArrayList is null until the first login result, so this menu needs a login to
			// have happened.
			final String [] storageList = storageArrayList.toArray(new String[storageArrayList.size()]);
			ArrayAdapter<String> storageListAdapter = new ArrayAdapter<String>(this, R.layout.playback_select_spinner, storageList);
			ArrayAdapter<Integer> channelListAdapter = new ArrayAdapter<Integer>(this, R.layout.playback_select_spinner, channelList);
			
			storageListAdapter.setDropDownViewResource(R.layout.playback_select_spinner);
			channelListAdapter.setDropDownViewResource(R.layout.playback_select_spinner);
			
			final Spinner storageSelect = (Spinner)playback_select_view.findViewById(R.id.storageSpinner);
			final Spinner channelSelect = (Spinner)playback_select_view.findViewById(R.id.channelSpinner);
			
			storageSelect.setAdapter(storageListAdapter);
			channelSelect.setAdapter(channelListAdapter);
			
			// Live frames are hidden and streaming stopped while playback is being chosen.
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
						// Cancel restarts live video and posts a default Size per channel through
						// PlaybackChangeSize, which rebuilds the shared playback decoder if the
						// size differs.
						showFrames(currentCameraActived);
						handler.obtainMessage(MessageType.SendStart.ordinal(),0,(int)Bits.convert(currentCameraActived)).sendToTarget();	
						for(int channel=0;channel<cameraCount;channel++){
							handler.obtainMessage(MessageType.PlaybackChangeSize.ordinal(),channel,0,new Size()).sendToTarget();
						}
					}
               
                })
                .create();
        	playbackDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {

                        // OK is rewired after show, so a click opens the date list while this
                        // dialog stays open.
                        Button positiveButton = playbackDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        positiveButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                            	Log.d("MainActivity","Stprage : "+ storageSelect.getSelectedItem()+",  Channel : "+channelSelect.getSelectedItem());
                            	onPlaybackDateView( (String)storageSelect.getSelectedItem(),(Integer)channelSelect.getSelectedItem() );

                            }
                        });
                    }
                });
        	playbackDialog.setCancelable(false);
            playbackDialog.show();
            
            // With no storage reported OK is disabled; it must come after show(), since getButton
            // returns null before.
            if(storageArrayList.isEmpty()){
            	//Disable Button.
            	playbackDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            }

			return true;
		} else if (id == R.id.menu_record) {
			
			// Builds one record row per channel from remote_record, sets each from recordState,
			// and on OK posts SetRecordState only where the choice differs.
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
            if  (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            	Switch[] switchButton_ch = new Switch[MaxChannel];
            	
            	for(int channel = 0 ; channel < MaxChannel ; channel++){
            		RelativeLayout.LayoutParams RLparams = new RelativeLayout.LayoutParams(  
                     		RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
             	   // -1 is RelativeLayout.TRUE, used for rules that take no anchor.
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
            
    		// Pending choices, changed by the switches and read only when OK is pressed.
    		final boolean[] toggleButton_record = new boolean[4];
           for(int channel = 0 ; channel < MaxChannel ; channel++){
         	   if(recordState[channel]){
         		   toggleButton_record[channel] = true;
         		  if  (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            		  Switch switchButton = (Switch) recordButton_ch[channel];
            		   switchButton.setChecked(true);
            	  }else{
            		  toggleButton_ch[channel].setChecked(true);
            	  }
         	   }else{
         		  toggleButton_record[channel] = false;
         		 if  (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
           		   Switch switchButton = (Switch) recordButton_ch[channel];
           		   switchButton.setChecked(false);
           	  	}else{
           	  		toggleButton_ch[channel].setChecked(false);
           	  	}
         	   }
           }
            
           CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
               @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	   
            	   // Finds the row that fired by comparing the button with each recordButton_ch
            	   // entry.
            	   int index=-1;
                   for(int i=0; i<MaxChannel;i++){
                 	  if( recordButton_ch[i]  ==  buttonView){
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
        	  if  (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
        		  Switch recordButtonSwitch = (Switch) recordButton_ch[i];
        	        recordButtonSwitch.setOnCheckedChangeListener(checkListener);
        	  }else {
        		 toggleButton_ch[i].setOnCheckedChangeListener(checkListener);
        	  }
           }
            
            builder.setPositiveButton(R.string.gcm_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	
             	   // SetRecordState toggles, so it is posted only for channels on screen whose
             	   // wanted state differs. Example: channel 2 wanted on with recordState false
             	   // posts one SetRecordState with arg1 2; channel 0 wanted on and already
             	   // recording posts nothing.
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
           
            // Rows of channels not on screen are hidden.
            for(int i=0;i< recordViews.size() ;i++){
            	if(!currentCameraActived.get(i)){
            		toggleRLayout_ch[i].setVisibility(View.GONE);
            	}
            }
           
            recordSettingDialog = builder.create();
			recordSettingDialog.show();
			return true;
		} else if (id == R.id.menu_remote_setting) {
			
			// Stops live video, then asks to enter setting mode; the fragment opens only after
			// EnterSettingModeResult and GetRemoteSettingSuccess.
			handler.sendEmptyMessage(MessageType.SendStop.ordinal());
    		handler.sendEmptyMessage(MessageType.EnterSettingMode.ordinal());
    		
		} else if (id == R.id.menu_system_settings) {
			
			// One checkbox per built-in option, packed in order with sound first if present.
			// Example: only vibrate built in gives one item at index 0.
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
	                	checkbox[which] = isChecked;
	                	// The pref to write is chosen by the item's text, since its index depends
	                	// on which options exist.
	                	if(checkBoxString[which].equals(res.getText(R.string.gcm_push_with_sound_enabe))){
	                		prefs.edit().putBoolean("pushSound", isChecked).commit();
	                	}
	                	if(checkBoxString[which].equals(res.getText(R.string.gcm_push_with_vibrate_enabe))){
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
			
			// Shows the version, the selected connection name, the protocol and, for TCP or UDP,
			// the peer address and port; a second tab shows the license text from assets.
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
			if(dbUid	!= -1){
				connectionName.setText(selectedDBItem.getName());
			}
			TextView protocolName	= (TextView) aboutDialog.findViewById(R.id.protocolName);
			if(connectionMode == tw.com.fensavia.streaminglib.ConnectionMode.TCP){
				protocolName.setText("TCP");
			}else if(connectionMode == tw.com.fensavia.streaminglib.ConnectionMode.UDP){
				protocolName.setText("UDP");
			}else if(connectionMode == tw.com.fensavia.streaminglib.ConnectionMode.Relay){
				protocolName.setText("Relay");
			}
			
			TextView ipName	= (TextView) aboutDialog.findViewById(R.id.ipName);
			TextView portName	= (TextView) aboutDialog.findViewById(R.id.portName);
			if(connectionMode	== tw.com.fensavia.streaminglib.ConnectionMode.TCP || connectionMode	== tw.com.fensavia.streaminglib.ConnectionMode.UDP){
				ipName.setText(remoteAddress);
				portName.setText(Integer.toString(remotePort));
			}
			
			TextView license_text = (TextView) aboutDialog.findViewById(R.id.about_license_textView);
			StringBuilder text = new StringBuilder();
			license_text.setAutoLinkMask(Linkify.WEB_URLS);
			// try-with-resources closes the reader, and a read error keeps the lines read so far.
			try (BufferedReader reader = new BufferedReader(
			            new InputStreamReader(getAssets().open(getString(R.string.LICENSE_TXT) )))) {
			 
			    // read the license text line by line until the end of the file
			    String mLine;
			    while ((mLine = reader.readLine()) != null) {
			       text.append(mLine);
			       text.append('\n');
			    }
			} catch (IOException e) {
			    e.printStackTrace();
			} 
			license_text.setText(getString(R.string.app_name)+" "+getString(R.string.LICENSE_INFO)+"\n"+ text);
			// Logs used heap in MB: total minus free memory, divided by 1024 * 1024.
			Log.d("MainActivity", "Memory :" + ( Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory() ) / ( 1024.0F * 1024.0F ));
			aboutDialog.show();
		}
		return true;
	}

	/**
	 * Recomputes the two-channel layout for the new orientation and redraws the frames.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.changeOrientationLayout(newConfig);
		showFrames(currentCameraActived);
	}

	/**
	 * Sends a disconnect for any live session, resets the mode, pauses the cameras, closes all
	 * dialogs, and unwinds the remote-setting fragments.
	 */
	@Override
	protected void onPause() {
		if (connectionMode == tw.com.fensavia.streaminglib.ConnectionMode.TCP
				|| connectionMode == tw.com.fensavia.streaminglib.ConnectionMode.UDP
				|| connectionMode == tw.com.fensavia.streaminglib.ConnectionMode.Relay) {
			// The disconnect is posted, so it runs on a later pass of the main loop.
			handler.sendEmptyMessage(MessageType.SendDisconnect.ordinal());
		}
		connectionMode = tw.com.fensavia.streaminglib.ConnectionMode.None;
		super.onPause();

		for (Camera camera : cameras.values()) {
			camera.pause();
		}

		// Pausing key 0 covers playback, since every key maps to the same playback Camera.
		Camera playbackCamera = playbackCameras.get(0);
		playbackCamera.pause();

        closeAllDialog();
		closeDialog(systemSettingDialog);
        // Pops each fragment level with the default back handling until none remain.
        while (fragmentMode.inFragment())   {
            doSuperBackPressed();
            fragmentMode.leaveFragment();
        }
        for (int i = 0; i < menuItems.size(); i++) {
			menuItems.get(i).setVisible(true);
		}
		menuItems.clear();
	}

	
	/**
	 * Stops the reader and the UDP wrapper, turns off frame touch, stops every camera and empties
	 * both maps; allocateResource in onStart builds them again.
	 */
	@Override
	protected void onStop() {
		connectionMode = tw.com.fensavia.streaminglib.ConnectionMode.None;
        if (streamingRx != null) {
            streamingRx.interrupt();
			streamingRx = null;
        }
        if (pseudoWp != null) {
            pseudoWp.quit();
            pseudoWp = null;
        }
		
		toggleImageViewOnTouchListener(false);
		
		for (Camera camera : cameras.values()) {
			camera.stop();
		}
		
		for (Camera playbackCamera : playbackCameras.values()) {
			playbackCamera.stop();
		}
		
		cameras.clear();
		playbackCameras.clear();
		
		
		super.onStop();
	}

	
	@Override
	protected void onDestroy() {
		connectionMode = tw.com.fensavia.streaminglib.ConnectionMode.None;
		super.onDestroy();
	}

	/**
	 * Replaces the live frames with the remote-setting fragment: clears the frame rows, gives the
	 * fragment the reader, the handler and the latest frames, hides the session buttons and main
	 * menu group, and starts an idle timer shared with the fragment.
	 */
	private void changeToRemoteSetting() {
		removeAllViewsInLinearLayout(topView);
		// nullFrame is raised above the frames so the fragment container covers them.
		View nullView = findViewById(R.id.nullFrame);
		menuFragment = new RemoteSettingMenuFragment();
		menuFragment.setStreamingRx(streamingRx);
		menuFragment.setFragmentLevel(fragmentMode);

		// hand the last image of every active camera to the setting menu
		Map<Integer, Bitmap> camerasBitmap = new HashMap<Integer, Bitmap>();
		int i;
		for (i = 0; i < cameraCount; i++) {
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
		// Added to the back stack so back pops it; onBackPressed and leaveRemoteSetting rely on
		// that.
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
		for (i = 0; i < cameraCount; i++) {
			recordViews.get(i).setVisibility(View.GONE);
		}

		// New timer of uiTimeoutStartTime ms ticking every uiTimeoutInterval ms; it gets the
		// handler for its callbacks.
		uiTimeoutTimer = new MyCountDownTimer(uiTimeoutStartTime, uiTimeoutInterval);
		uiTimeoutTimer.setHandler(handler);
		uiTimeoutTimer.start();
		enableUIIdleTimer = true;
		menuFragment.setUITimeoutTimer(uiTimeoutTimer);

		// Setting mode lets the screen rotate freely even when live layout rotation is fixed.
		if (res.getBoolean(R.bool.liveFixedLayoutRotation) && liveFixedLayoutRotation && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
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
	 * Opens the date list with a spinner, starts a new request for this storage and channel, and
	 * asks the device for dates.
	 */
	private void onPlaybackDateView(String storage, int channelId) {
		ArrayList<String> dateArrayList = new ArrayList<String>();

		// initialize date item array and display date list
		displayPlaybackDateList(storage, channelId, dateArrayList);

		playbackInfo = null;
		playbackInfo = new Playback(storage, channelId);

		// set message data and request the date list
		Bundle data = new Bundle();
		data.putString("Storage", storage);
		data.putInt("Channel", channelId);
		Message msg = handler.obtainMessage(MessageType.PlaybackGetDate.ordinal());
		msg.setData(data);
		msg.sendToTarget();
	}

    /**
     * Dialog with an empty list, a refresh that asks for dates again, and a return button; it is
     * not cancelable, so back does not close it.
     */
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
				// A row is split by the date separator resource into year, month and day in that
				// order; a row with fewer than three parts throws.
				String[] dateItem = dateView.getText().toString().split(getString(R.string.playback_date_separated_symbol));
				// A separate Playback carries the pick, and onPlaybackFileView copies its date
				// into playbackInfo.
				Playback playbackSelected= new Playback(storage, channelId);
				playbackSelected.setDate(Integer.parseInt(dateItem[0]), (short)Integer.parseInt(dateItem[1]), (short)Integer.parseInt(dateItem[2]));
				Log.d("MainActivity", "get date : " + dateView.getText().toString());
				onPlaybackFileView(playbackSelected);
			}
		});
		
		playbackDateList.setCancelable(false);
		playbackDateList.findViewById(R.id.playbackDateProgressBar).setVisibility(View.VISIBLE);
		dateListView.setVisibility(View.GONE);
		playbackDateList.show();
	}

	
	/**
	 * Puts the device's dates in a new adapter and swaps the spinner for the list; a closed dialog
	 * (null) ignores the reply.
	 */
	private void updatePlaybackDateList(ArrayList<String> dateArrayList) {
		if (playbackDateList != null) {
			ListView dateListView = (ListView) playbackDateList.findViewById(R.id.dateListView);
			ArrayAdapter<String> dateListAdapter= new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, dateArrayList);
			dateListView.setAdapter(dateListAdapter);
			dateListView.setVisibility(View.VISIBLE);
			playbackDateList.findViewById(R.id.playbackDateProgressBar).setVisibility(View.GONE);
		}
	}

	
	/**
	 * Opens the time list, records the date in playbackInfo, and asks the device for that day's
	 * times.
	 */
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

	
	/**
	 * Like the date dialog, with a header showing the channel and the date with two-digit month
	 * and day, so month 5 prints as 05.
	 */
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
		for (int i = 0; i < cameraCount; i++) {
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
		
		ArrayAdapter<String> timeListAdapter= new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, timeArrayList);
		timeListView.setAdapter(timeListAdapter);
		timeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Rows from PlaybackTimeListAdapter are LinearLayouts with the time in
				// playbackListItemName, split into hour, minute and second.
				LinearLayout llayout = (LinearLayout) arg1;
				TextView timeView= (TextView) llayout.findViewById(R.id.playbackListItemName);
				// get time
				String[] timeItem = timeView.getText().toString().split(getString(R.string.playback_time_separated_symbol));
				Playback playbackSelected= new Playback(storage, channelId);
				playbackSelected.setDate(year, month, day);
				playbackSelected.setTime((short)Integer.parseInt(timeItem[0]), (short)Integer.parseInt(timeItem[1]), (short)Integer.parseInt(timeItem[2]));
				Log.d("MainActivity", "get time : " + timeView.getText().toString());
				onPlaybackView(playbackSelected);
			}
		});
		
		playbackTimeList.setCancelable(false);
		playbackTimeList.findViewById(R.id.playbackTimeProgressBar).setVisibility(View.VISIBLE);
		timeListView.setVisibility(View.GONE);
		playbackTimeList.show();
	}

	
	/**
	 * Unlocks the time list after the device answers a file request.
	 */
	private void enablePlaybackTimeList() {
		// The time dialog is gone if the user went back before the device answered.
		if (playbackTimeList == null)
			return;
		ListView timeListView = (ListView) playbackTimeList.findViewById(R.id.timeListView);
		timeListView.setEnabled(true);
	}

	
	/**
	 * Locks the time list while a file request is pending, so another time cannot be picked
	 * meanwhile.
	 */
	private void disablePlaybackTimeList() {
		ListView timeListView = (ListView) playbackTimeList.findViewById(R.id.timeListView);
		timeListView.setEnabled(false);
	}

	
	/**
	 * Picks a random row and clicks it as a user would, which asks for that time's file; nextInt
	 * throws when the list is empty.
	 */
	private void autoSelectPlaybackTimeItem() {
		Random r = new Random();
		int selectItem;
		ListView timeListView= (ListView) playbackTimeList.findViewById(R.id.timeListView);
		ArrayAdapter<String> timeListAdapter = (ArrayAdapter<String>)timeListView.getAdapter();
		selectItem = r.nextInt(timeListAdapter.getCount());
		Log.d("MainActivity", "autoSelectPlaybackTimeItem selectItem:" + selectItem + " timeListAdapter count:" + timeListAdapter.getCount());
		timeListView.performItemClick(
				timeListAdapter.getView(selectItem, null, null), 
			    selectItem, 
			    timeListAdapter.getItemId(selectItem));
	}

	
	private void updatePlaybackTimeList(ArrayList<String> timeArrayList) {
		// A null dialog means the user has gone back, so a late time list is dropped.
		if (playbackTimeList == null)
			return;
		ListView timeListView= (ListView) playbackTimeList.findViewById(R.id.timeListView);
		// PlaybackTimeListAdapter replaces the first ArrayAdapter and receives this activity.
		PlaybackTimeListAdapter timeListAdapter= new PlaybackTimeListAdapter(getBaseContext(), timeArrayList, this);
		timeListView.setAdapter(timeListAdapter);
		timeListView.setVisibility(View.VISIBLE);
		timeListView.setEnabled(true);
		playbackTimeList.findViewById(R.id.playbackTimeProgressBar).setVisibility(View.GONE);
	}

	
	/**
	 * Adds the chosen time to playbackInfo and posts PlaybackSetFile, which asks the device for
	 * that file.
	 */
	private void onPlaybackView(Playback playback) {
		// set time
		playbackInfo.setTime(playback.getHour(), playback.getMinute(), playback.getSecond());
        handler.sendEmptyMessage(MessageType.PlaybackSetFile.ordinal());
	}

	/**
	 * Full-screen light dialog with play/pause, fast-forward and reverse. It binds the shared
	 * playback camera to its frame, resizes it to the single layout, gives its decoder to all
	 * channels, and clicks play once to start.
	 */
	private void displayPlaybackView(final Playback playback) {
		playbackViewDialog = new Dialog(this, android.R.style.Theme_Light);
		playbackViewDialog.setContentView(R.layout.playback_view);
		final ImageButton playpauseButton = (ImageButton) playbackViewDialog
				.findViewById(R.id.playbackPlayPauseButton);
		final ImageButton fastforwardButton = (ImageButton) playbackViewDialog
				.findViewById(R.id.playbackFastForwardButton);
		final ImageButton reviewButton = (ImageButton) playbackViewDialog
				.findViewById(R.id.playbackReviewButton);
		playbackInfo.clearFinished();
		// Back stops playback: the channel goes to Live so later frames are recycled, the camera
		// view is detached, and PlaybackCommand with the finished flag sends stop. Returning true
		// also swallows every other key.
		playbackViewDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				Log.d("MainActivity", "playback View back key");
				if (arg1 == KeyEvent.KEYCODE_BACK) {
					isPlaybackPlayed = false;
					displayMode.put(playback.getChannel() - 1,
							DisplayMode.Live);
					playbackViewDialog.dismiss();
					playbackCameras.get(playback.getChannel() - 1)
							.removeView();
					playbackInfo.setFinished();
					handler.sendEmptyMessage(MessageType.PlaybackCommand
							.ordinal());
					playbackViewDialog = null;
					if (res.getBoolean(R.bool.liveFixedLayoutRotation)
							&& liveFixedLayoutRotation
							&& android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
						currentCameraActived.clear();
						currentCameraActived = (BitSet) cameraActived.clone();
						changeFrame(currentCameraActived);
						showFrames(currentCameraActived);
					}
				}
				return true;
			}
		});
		// Starts not playing so the click at the end flips it to playing.
		isPlaybackPlayed = false;
		playpauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageButton thisButton = (ImageButton) v;
				// Buttons act only after the device accepted the file.
				if (playbackInfo.isSetFileOK()) {
					// Pausing clears played so PlaybackCommand sends pause; playing sets Playback
					// mode so frames are drawn.
					if (isPlaybackPlayed) {
						thisButton
								.setImageResource(android.R.drawable.ic_media_play);
						isPlaybackPlayed = false;
						playbackInfo.setPlayed(false);
						playbackCameras.get(playback.getChannel() - 1)
								.updateFps();
						playbackCameras.get(playback.getChannel() - 1)
								.clearFps();
						showImageToast(getBaseContext(),
								android.R.drawable.ic_media_pause, 0, 0);
					} else {
						thisButton
								.setImageResource(android.R.drawable.ic_media_pause);
						isPlaybackPlayed = true;
						playbackInfo.setPlayed(true);
						displayMode.put(playback.getChannel() - 1,
								DisplayMode.Playback);
						showImageToast(getBaseContext(),
								android.R.drawable.ic_media_play, 0, 0);
					}
					handler.sendEmptyMessage(MessageType.PlaybackCommand
							.ordinal());
				}
			}
		});
		fastforwardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fast-forward starts playback first when paused; setForward changes the direction
				// and speed, and PlaybackCommand sends them.
				if (playbackInfo.isSetFileOK()) {
					if (!playbackInfo.getIsPlayed()) {
						playbackInfo.setPlayed(true);
						isPlaybackPlayed = true;
						playpauseButton
								.setImageResource(android.R.drawable.ic_media_pause);
					}
					playbackInfo.setForward();
					displayMode.put(playback.getChannel() - 1,
							DisplayMode.Playback);
					handler.sendEmptyMessage(MessageType.PlaybackCommand
							.ordinal());
					showImageToast(getBaseContext(),
							android.R.drawable.ic_media_ff, 0, 0);
				}
			}
		});
		reviewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (playbackInfo.isSetFileOK()) {
					if (!playbackInfo.getIsPlayed()) {
						playbackInfo.setPlayed(true);
						isPlaybackPlayed = true;
						playpauseButton
								.setImageResource(android.R.drawable.ic_media_pause);
					}
					playbackInfo.setReverse();
					displayMode.put(playback.getChannel() - 1,
							DisplayMode.Playback);
					handler.sendEmptyMessage(MessageType.PlaybackCommand
							.ordinal());
					showImageToast(getBaseContext(),
							android.R.drawable.ic_media_rew, 0, 0);
				}

			}
		});

		LinearLayout ll = (LinearLayout) playbackViewDialog.findViewById(
				R.id.playbackFrame).findViewById(R.id.linearLayout);
		// Channels 1 to 4 put the overlay in the corner that channel holds in the quad grid.
		switch (playback.getChannel()) {
		case 1:
			ll.setGravity(Gravity.TOP | Gravity.LEFT);
			break;
		case 2:
			ll.setGravity(Gravity.TOP | Gravity.RIGHT);
			break;
		case 3:
			ll.setGravity(Gravity.BOTTOM | Gravity.LEFT);
			break;
		case 4:
			ll.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
			break;
		}
		Frame playbackFrame;
		playbackFrame = (Frame) playbackViewDialog
				.findViewById(R.id.playbackFrame2);

		// All keys share one playback camera, so binding it to this frame moves playback for every
		// channel here.
		playbackCameras.get(playback.getChannel() - 1).setView(playbackFrame);
		playbackCameras.get(playback.getChannel() - 1).setPlaybackChannel(
				playback.getChannel() - 1);

		if (!playBackDisplayFastForward) {
			fastforwardButton.setVisibility(View.GONE);
		}

		if (!playBackDisplayReview) {
			reviewButton.setVisibility(View.GONE);
		}

		// With fixed rotation only this channel's live frame stays behind the dialog.
		if (res.getBoolean(R.bool.liveFixedLayoutRotation)
				&& liveFixedLayoutRotation
				&& android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			currentCameraActived.clear();
			currentCameraActived.set(playback.getChannel() - 1, true);
			changeFrame(currentCameraActived);
			showFrames(currentCameraActived);
		}
		playbackViewDialog.show();
		playbackCameras.get(playback.getChannel() - 1).changeResolution(
				playbackCameras.get(playback.getChannel() - 1)
						.getResolutionWidth(),
				playbackCameras.get(playback.getChannel() - 1)
						.getResolutionHeight(),
				playbackCameras.get(playback.getChannel() - 1).getEncodeType(),
				tw.com.fensavia.streaminglib.LayoutType.SINGLE);
		// Sets the selected channel first; changePlaybackDecoder copies its decoder to the others.
		streamingRx.setPlaybackDecoder(
				playback.getChannel() - 1,
				playbackCameras.get(playback.getChannel() - 1).getDecoder(),
				playbackCameras.get(playback.getChannel() - 1).getSize());
		changePlaybackDecoder(playback.getChannel() - 1);// 改變所有頻道的解碼方式
		playpauseButton.performClick();// 在启动的时候给回放界面一个视频显示

	}

	/**
	 * Needs a selected entry and a valid receiver ID before starting. With RXIDSuppportCRC, 20
	 * octal digits must pass checkRXId or 16 octal digits pass as they are; without it only 16
	 * octal digits are accepted.
	 */
	public void onPlayButtonClick(View v) {

		if (dbUid == -1) {// 無選擇誰要連線
			if (settingDB.getListNumber() == 0) {
				showAlertDialog(MainActivity.this,
						getString(R.string.msg_error),
						getString(R.string.msg_connection_list_empty), false);
			} else {
				showToastMsg(Gravity.CENTER,
						Toast.LENGTH_LONG,
						getString(R.string.msg_connection_not_selected));
			}

		} else {// 有選擇

			if (res.getBoolean(R.bool.RXIDSuppportCRC)) {// 支援rx id算crc
				// Short-circuit order means checkRXId only sees 20-character octal strings, so its
				// substrings are in range.
				if (selectedDBItem.getRxId().length() == 20
						&& selectedDBItem.getRxId().matches("[0-7]+") && // 判断是否存在非法字符
				checkRXId(selectedDBItem.getRxId())) {
					handler.sendEmptyMessage(MessageType.StartProgress
							.ordinal());
				} else if (selectedDBItem.getRxId().length() == 16
						&& selectedDBItem.getRxId().matches("[0-7]+")) {// 16位的rxid
					handler.sendEmptyMessage(MessageType.StartProgress
							.ordinal());
				} else {
					showAlertDialog(MainActivity.this,
							getString(R.string.msg_error),
							getString(R.string.msg_device_id_is_unavailable),
							false);
				}
			} else {// 不支援rx id算crc
				if (selectedDBItem.getRxId().length() == 16
						&& selectedDBItem.getRxId().matches("[0-7]+")) {
					handler.sendEmptyMessage(MessageType.StartProgress
							.ordinal());
				} else {
					showAlertDialog(MainActivity.this,
							getString(R.string.msg_error),
							getString(R.string.msg_device_id_is_unavailable),
							false);
				}
			}
		}
	}

	/**
	 * Splits the 20-digit ID into a 16-digit body and a 4-digit check part, takes the table CRC of
	 * the body's bytes, keeps its low 12 bits, and compares them with the check part read as
	 * octal. Four octal digits hold exactly 12 bits (7777 octal is 4095), which is why the mask is
	 * 0xFFF.
	 */
	private boolean checkRXId(String rxId) {
		boolean b = false;
		String rxIdDid = rxId.substring(0, 16);
		String rxIdCrcId = rxId.substring(16);// 取得crc 的 id
		// The digits are ASCII, so each one gives one byte.
		String crc = crcTable(rxIdDid.getBytes());
		Integer crcInt = Integer.parseInt(crc, 16);
		crcInt = crcInt & 0xFFF;// 轉換成12位元
		Integer crcOct = Integer.parseInt(rxIdCrcId, 8);
		b = crcInt.equals(crcOct);
		return b;

	}

	/**
	 * Tells the user where photos go, then asks each chosen channel's camera for a photo; a
	 * non-null result is error text, and only the first is shown.
	 */
	public void onGetPhotoButtonClick(View v) {
		boolean showedErrDialog = false;
		Log.d("MainActivity", "onGetPhotoButtonClick");
		showToastMsg(Gravity.CENTER, Toast.LENGTH_SHORT,
				getString(R.string.msg_taking_a_photograph) + " in \n" + "\""
						+ APP_SAVE_PATH + "\"");
		for (int i = 0; i < cameraCount; i++) {
			// Reads cameraActived, so channels hidden by a zoom are captured too.
			if (cameraActived.get(i)) {// 是現在顯示的頻道
				String resultMsg = cameras.get(i).takePhoto();
				if ((resultMsg != null) && (showedErrDialog == false)) {
					showAlertDialog(MainActivity.this,
							getString(R.string.msg_error), resultMsg, false);
					showedErrDialog = true;
				}
			}
		}
	}

	/**
	 * Collects the four frames and record icons in channel order, sets each frame's overlay
	 * corner, adds the photo button to the root layout, and saves the default toast look.
	 */
	@SuppressLint("ShowToast")
	private void initializeUI() {
		topView = findViewById(R.id.quadFrame);
		views.add((Frame) topView.findViewById(R.id.frame1));
		views.add((Frame) topView.findViewById(R.id.frame2));
		views.add((Frame) topView.findViewById(R.id.frame3));
		views.add((Frame) topView.findViewById(R.id.frame4));

		emptyFrame = (EmptyFrame) topView.findViewById(R.id.emptyFrame);
		recordViews.add(0, findViewById(R.id.record0));
		recordViews.add(1, findViewById(R.id.record1));
		recordViews.add(2, findViewById(R.id.record2));
		recordViews.add(3, findViewById(R.id.record3));

		((LinearLayout) findViewById(R.id.frame1).findViewById(
				R.id.linearLayout)).setGravity(Gravity.TOP | Gravity.LEFT);
		((LinearLayout) findViewById(R.id.frame2).findViewById(
				R.id.linearLayout)).setGravity(Gravity.TOP | Gravity.RIGHT);
		((LinearLayout) findViewById(R.id.frame3).findViewById(
				R.id.linearLayout)).setGravity(Gravity.BOTTOM | Gravity.LEFT);
		((LinearLayout) findViewById(R.id.frame4).findViewById(
				R.id.linearLayout)).setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		imageGetPhotoButton = new ImageButton(this);
		imageGetPhotoButton.setImageResource(android.R.drawable.ic_menu_camera);
		// Half-transparent background: 128 out of 255.
		imageGetPhotoButton.getBackground().setAlpha(128);
		imageGetPhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onGetPhotoButtonClick(v);
			}
		});
		((RelativeLayout) findViewById(R.id.root))
				.addView(imageGetPhotoButton);
		// A toast that is never shown supplies the default gravity, offsets and view for later
		// reuse.
		Toast defaultToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		toastDefaultGravity = defaultToast.getGravity();
		toastDefaultXOffset = defaultToast.getXOffset();
		toastDefaultYOffset = defaultToast.getYOffset();
		toastDefaultView = defaultToast.getView();
	}

	// 將所有暫存改成下一個要的播放解碼狀態
	private void changePlaybackDecoder(int channel) {

		// Copies the given channel's playback decoder to every other channel and registers each
		// with the reader, so packets for any channel reach that decoder.
		for (int i = 0; i < MaxChannel; i++) {
			if (i != channel) {
				playbackCameras.get(i).setDecoder(
						playbackCameras.get(channel).getDecoder());
				streamingRx.setPlaybackDecoder(
						i,
						playbackCameras.get(i).getDecoder(),
						playbackCameras.get(i).getSize());
			}
		}
	}

	/**
	 * Makes the save folder, one shared playback Camera on one pipe, and for each channel a pipe,
	 * a live Camera on its source bound to that channel's frame, and the map entries; then fills
	 * the classify map.
	 */
	private void allocateResource() {
		// Photos go to a folder named after the app at the root of external storage.
		APP_SAVE_PATH = Environment.getExternalStorageDirectory().toString()
				+ "/" + getString(R.string.app_name);// 設定儲存路徑
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		Log.d("MainActivity", "MEM:" + activityManager.getMemoryClass());
		Log.d("MainActivity", "large MEM:" + activityManager.getLargeMemoryClass());

		File path = new File(APP_SAVE_PATH);
		// mkdir makes only the last folder level and its result is not checked.
		if (!path.exists()) {
			path.mkdir();
		}
		Pipe playbackPipe = null;
		try {
			playbackPipe = Pipe.open();
		} catch (IOException e1) {
			e1.printStackTrace();

		}

		Camera playbackCamera = null;
		// playbackCamera stays null when the playback pipe did not open.
		if (playbackPipe != null) {
			playbackCamera = new Camera(this, 0,
					tw.com.fensavia.streaminglib.LayoutType.SINGLE,
					playbackPipe.source(), true);
			playbackCamera.setSavePath(APP_SAVE_PATH);
			playbackCamera.start();
		}
		// initial four cameras to stand by
		for (int i = 0; i < cameraCount; i++) {
			try {

				// If a pipe fails to open, the catch skips that channel and none of its keys are
				// added.
				pipes.put(i, Pipe.open());// 產生四個通訊區
				Camera camera = new Camera(this, i, camerasLayout, pipes.get(i)
						.source());
				camera.setView(views.get(i));
				camera.setSavePath(APP_SAVE_PATH);
				camera.start();
				cameras.put(i, camera);
				packetSinks.put(i, pipes.get(i).sink());
				playbackPipes.put(i, playbackPipe);// 四個假裝有四個回放
				playbackCameras.put(i, playbackCamera);
				playbackPacketSinks.put(i, playbackPipes.get(i).sink());

				displayMode.put(i, DisplayMode.None);// 目前顯示無
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Table handed to the reader in the LoginOk case.
		playbackClassifyMap = new HashMap<Integer, String>();
		playbackClassifyMap.put(1, "M");
		playbackClassifyMap.put(2, "P");
		playbackClassifyMap.put(3, "S");
		playbackClassifyMap.put(4, "H");
		playbackClassifyMap.put(5, "A");
	}

	/**
	 * Turns touch handling on each of the four frames on or off; the connect cases turn it on and
	 * onStop off.
	 */
	private void toggleImageViewOnTouchListener(boolean on) {
		for (int i = 0; i < cameraCount; i++) {
			views.get(i).toggleImageViewOnTouchListener(on);
		}
	}

	/**
	 * Tap to zoom: with one channel shown it goes back to all chosen channels, otherwise it shows
	 * only the tapped one. It then places the photo button and record icons, rebuilds the frames,
	 * restarts the stream for the new set, and rescales cameras if the count changed.
	 */
	private void toggleFrameZoom(Frame theFrame) {

		if (currentCameraActived.cardinality() == 1) {
			emptyFrame.setVisibility(View.VISIBLE);
			currentCameraActived = (BitSet) cameraActived.clone();
		} else {
			emptyFrame.setVisibility(View.GONE);
			currentCameraActived.clear();
			// The frame's tag holds its channel index as a string.
			currentCameraActived.set(Integer.valueOf((String) theFrame.getTag()));
		}


		if (currentCameraActived.cardinality() == 2) {

			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				changeGetPhotoButtonByLayout(tw.com.fensavia.streaminglib.LayoutType.DUAL_LANDSCAPE);
				changeRecordIconByLayout(tw.com.fensavia.streaminglib.LayoutType.DUAL_LANDSCAPE);
			} else {
				changeGetPhotoButtonByLayout(tw.com.fensavia.streaminglib.LayoutType.DUAL_PORTRAIT);
				changeRecordIconByLayout(tw.com.fensavia.streaminglib.LayoutType.DUAL_PORTRAIT);
			}
		} else if (currentCameraActived.cardinality() > 2) {
			changeGetPhotoButtonByLayout(tw.com.fensavia.streaminglib.LayoutType.QUAD);
			changeRecordIconByLayout(tw.com.fensavia.streaminglib.LayoutType.QUAD);
		} else if (currentCameraActived.cardinality() == 1) {

			changeGetPhotoButtonByLayout(tw.com.fensavia.streaminglib.LayoutType.SINGLE);
			changeRecordIconByLayout(tw.com.fensavia.streaminglib.LayoutType.SINGLE);
		}

		if (currentCameraActived.cardinality() > 2) {
			changeLayout(tw.com.fensavia.streaminglib.LayoutType.QUAD);
			changeFrame(this.currentCameraActived);
		}

		if (currentCameraActived.cardinality() == 2) {
			// Two channels depend on orientation, so changeOrientationLayout picks the row
			// direction and rebuilds the frames.
			changeOrientationLayout(this.getResources().getConfiguration());
		}

		if (currentCameraActived.cardinality() == 1) {

			changeLayout(tw.com.fensavia.streaminglib.LayoutType.SINGLE);
			changeFrame(this.currentCameraActived);
		}

		showFrames(this.currentCameraActived);
		// The device is asked to stream only the channels now shown.
		handler.obtainMessage(MessageType.SendStart.ordinal(), 0, (int)Bits.convert(this.currentCameraActived)).sendToTarget();

		// Two channels always scale as DUAL_LANDSCAPE here, whatever the orientation; hidden
		// channels scale as QUAD.
		if ( preCameraActived == null || preCameraActived.cardinality() != currentCameraActived.cardinality() ) {

			tw.com.fensavia.streaminglib.LayoutType layoutNow = tw.com.fensavia.streaminglib.LayoutType.QUAD;
			switch (currentCameraActived.cardinality()) {
			case 1:
				layoutNow = tw.com.fensavia.streaminglib.LayoutType.SINGLE;
				break;
			case 2:
				layoutNow = tw.com.fensavia.streaminglib.LayoutType.DUAL_LANDSCAPE;
				break;
			case 3:
			case 4:
				layoutNow = tw.com.fensavia.streaminglib.LayoutType.QUAD;
				break;
			}

			for (int i = 0; i < cameraCount; i++) {

				if (currentCameraActived.get(i)) {

					if(cameras.get(i) != null){
						cameras.get(i).changeScalerByLayout(layoutNow);
					}
				} else {
					if(cameras.get(i) != null){
						cameras.get(i).changeScalerByLayout(tw.com.fensavia.streaminglib.LayoutType.QUAD);
					}
				}
			}
		}
		preCameraActived = (BitSet) currentCameraActived.clone();
	}

	/**
	 * Shows the frames of channels in the set and hides the rest, telling each shown camera how
	 * many share the screen: dual portrait counts as 1, dual landscape as 4, and other layouts use
	 * the set's count. In fixed-rotation mode it then locks orientation to portrait for two
	 * channels, landscape otherwise, and free while in remote setting.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD) private void showFrames(BitSet bitSet) {

		for (int i = 0; i < views.size(); i++) {
			if (bitSet.get((i))) {
				views.get(i).setVisibility(View.VISIBLE);

				if (camerasLayout == tw.com.fensavia.streaminglib.LayoutType.DUAL_PORTRAIT && currentCameraActived.cardinality() == 2){

					cameras.get(i).setShowCameras(1);

				}else if (camerasLayout == tw.com.fensavia.streaminglib.LayoutType.DUAL_LANDSCAPE && currentCameraActived.cardinality() == 2){

					cameras.get(i).setShowCameras(4);

				}else cameras.get(i).setShowCameras(bitSet.cardinality());

			} else {

				views.get(i).setVisibility(View.GONE);
			}
		}

		if(res.getBoolean(R.bool.liveFixedLayoutRotation)){
			if(liveFixedLayoutRotation && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {

				if (!enterRemoteSettingMode) {

					if (bitSet.cardinality() == 2) {

						this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
					} else {

						this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					}

				} else this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}
		
	}

	/**
	 * Hides all four frames without changing the channel sets.
	 */
	private void hideFrames() {
		for (int i = 0; i < views.size(); i++) {
			views.get(i).setVisibility(View.GONE);
		}
	}

	/**
	 * Only two channels depend on orientation: landscape puts them side by side, portrait stacks
	 * them, and the frames are rebuilt. Other counts only move the photo button and record icons.
	 */
	private void changeOrientationLayout(Configuration newConfig) {

		if (currentCameraActived.cardinality() == 2) {

			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				changeLayout(tw.com.fensavia.streaminglib.LayoutType.DUAL_LANDSCAPE);
				changeRecordIconByLayout(tw.com.fensavia.streaminglib.LayoutType.DUAL_LANDSCAPE);
			} else {
				changeLayout(tw.com.fensavia.streaminglib.LayoutType.DUAL_PORTRAIT);
				changeRecordIconByLayout(tw.com.fensavia.streaminglib.LayoutType.DUAL_PORTRAIT);
			}
			changeFrame(this.currentCameraActived);

		} else if (currentCameraActived.cardinality() > 2) {
			changeGetPhotoButtonByLayout(tw.com.fensavia.streaminglib.LayoutType.QUAD);
			changeRecordIconByLayout(tw.com.fensavia.streaminglib.LayoutType.QUAD);
		} else if (currentCameraActived.cardinality() == 1) {

			changeGetPhotoButtonByLayout(tw.com.fensavia.streaminglib.LayoutType.SINGLE);
			changeRecordIconByLayout(tw.com.fensavia.streaminglib.LayoutType.SINGLE);
		}
	}

	/**
	 * Maps the channel count to a layout: 1 is SINGLE, 2 depends on orientation, 3 or 4 is QUAD,
	 * and 0 changes nothing.
	 */
	private void changeLayout(BitSet nowCameraActived) {

		switch (nowCameraActived.cardinality()) {
		case 1:
			changeLayout(tw.com.fensavia.streaminglib.LayoutType.SINGLE);
			break;
		case 2:
			changeOrientationLayout(this.getResources().getConfiguration());
			break;
		case 3:
		case 4:
			changeLayout(tw.com.fensavia.streaminglib.LayoutType.QUAD);
			break;
		}
	}

	/**
	 * Places the record icons as fractions of the screen size for each layout and shows the icons
	 * of recording channels that are on screen.
	 */
	private void changeRecordIconByLayout(tw.com.fensavia.streaminglib.LayoutType layoutType) {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int recordIcon_x;
		int recordIcon_y;
		int offset_x;
		int offset_y;
		int count;

		switch (layoutType) {
		case SINGLE:

		// Example: portrait 1080x1920 in the single layout puts the icon at x 54, y 576.
		if (height > width) {
			recordIcon_x = width * 5 / 100;
			recordIcon_y = height * 30 / 100;
		} else {

			recordIcon_x = width * 25 / 100;
			recordIcon_y = height * 5 / 100;
		}

		for (int i = 0; i < recordViews.size(); i++) {

			if (currentCameraActived.get(i)) {

				setViewCoordinate(recordViews.get(i), recordIcon_x, recordIcon_y);
				if (recordState[i]) {
					if (!res.getBoolean(R.bool.DrawRecordIconOnFrame))
						recordViews.get(i).setVisibility(View.VISIBLE);

					recordViews.get(i).bringToFront();
				}
			}else {

				recordViews.get(i).setVisibility(View.GONE);
			}
		}
			break;
		case DUAL_PORTRAIT:
			recordIcon_x = width * 5 / 100;
			recordIcon_y = height * 10 / 100;
			offset_x = 0;
			offset_y = height * 40 / 100;
			// count walks the shown channels in order, so the first takes the top slot and the
			// second moves down by offset_y; at 1080x1920 that is y 192 and 192 + 768 = 960.
			count = 0;

			for (int i = 0; i < recordViews.size(); i++) {

				if(currentCameraActived.get(i)) {

					switch (count) {

					case 0:
					{
						setViewCoordinate(recordViews.get(i), recordIcon_x, recordIcon_y);
						break;
					}
					case 1:
					{

						setViewCoordinate(recordViews.get(i), recordIcon_x + offset_x, recordIcon_y + offset_y);
						break;
					}
					}
					count++;
					// Every branch shows the icon of a recording camera again, but only when
					// DrawRecordIconOnFrame is false. Inactive icons are hidden in every branch.
					if (recordState[i]) {
						if (!res.getBoolean(R.bool.DrawRecordIconOnFrame))
							recordViews.get(i).setVisibility(View.VISIBLE);

						recordViews.get(i).bringToFront();
					}
				} else {

					recordViews.get(i).setVisibility(View.GONE);
				}
			}

			break;
		case DUAL_LANDSCAPE:

			recordIcon_x = width * 5 / 100;
			recordIcon_y = height * 15 / 100;
			offset_x = width * 50 / 100;
			offset_y = 0;
			// Example: landscape 1920x1080 puts the two icons at x 96 and 96 + 960 = 1056, both at
			// y 162.
			count = 0;

			for (int i = 0; i < recordViews.size(); i++) {

				if (currentCameraActived.get(i)) {

					switch (count) {

					case 0:
					{
						setViewCoordinate(recordViews.get(i), recordIcon_x, recordIcon_y);
						break;
					}
					case 1:
					{

						setViewCoordinate(recordViews.get(i), recordIcon_x + offset_x, recordIcon_y + offset_y);
						break;
					}
					}
					count++;
					if (recordState[i]) {
						if (!res.getBoolean(R.bool.DrawRecordIconOnFrame))
							recordViews.get(i).setVisibility(View.VISIBLE);
						recordViews.get(i).bringToFront();
					}
				} else {

					recordViews.get(i).setVisibility(View.GONE);
				}
			}

			break;
		// Slots follow the channel index, not the count, since the grid keeps empty places.
		// Example: portrait 1080x1920 puts channel 0 at (54, 288) and channel 3 at (594, 1152).
		case QUAD:
            if (height > width) {
                recordIcon_x = width * 5 / 100;
                recordIcon_y = height * 15 / 100;
                offset_x = width * 50 / 100;
                offset_y = height * 45 / 100;
            } else {
                recordIcon_x = width * 15 / 100;
                recordIcon_y = height * 5 / 100;
                offset_x = width * 50 / 100;
                offset_y = height * 45 / 100;
            }

			for (int i = 0; i < recordViews.size(); i++) {

				if(currentCameraActived.get(i)) {

					switch (i) {

					case 0:
					{
						setViewCoordinate(recordViews.get(i), recordIcon_x, recordIcon_y);
						break;
					}
					case 1:
					{
						setViewCoordinate(recordViews.get(i), recordIcon_x + offset_x, recordIcon_y);
						break;
					}
					case 2:
					{
						setViewCoordinate(recordViews.get(i), recordIcon_x, recordIcon_y + offset_y);
						break;
					}
					case 3:
					{
						setViewCoordinate(recordViews.get(i), recordIcon_x + offset_x, recordIcon_y + offset_y);
						break;
					}
					}
					if (recordState[i]) {
						if (!res.getBoolean(R.bool.DrawRecordIconOnFrame))
							recordViews.get(i).setVisibility(View.VISIBLE);
						recordViews.get(i).bringToFront();
					}
				}else {

					recordViews.get(i).setVisibility(View.GONE);
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Places the photo button: right-centre for quad, dual portrait and single landscape,
	 * top-centre otherwise, then brings it to the front.
	 */
	private void changeGetPhotoButtonByLayout(tw.com.fensavia.streaminglib.LayoutType layoutType) {

		switch (layoutType) {
		case SINGLE:
			if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setViewRightCenter(imageGetPhotoButton);
			} else {

				setViewTop(imageGetPhotoButton);
			}
			break;
		case DUAL_PORTRAIT:
			setViewRightCenter(imageGetPhotoButton);
			break;
		case DUAL_LANDSCAPE:
			setViewTop(imageGetPhotoButton);
			// For dual landscape with channel 1 and channel 2 or 3 chosen, the button moves to
			// half the longer screen side, so a 1920 long side puts it at x 960.
			if(cameraActived.get(1)) {
				if(cameraActived.get(2) || cameraActived.get(3)) {

					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					int width = dm.widthPixels;
					int height = dm.heightPixels;
					if (height > width) {
						width = dm.heightPixels;
					}

					setViewCoordinate(imageGetPhotoButton, ( 0 + width / 2 ), 0 );
				}
			}

			break;
		case QUAD:
			setViewRightCenter(imageGetPhotoButton);
			break;
		default:
			break;
		}

		imageGetPhotoButton.bringToFront();
	}

	/**
	 * Empties both frame rows, records the layout, and for dual layouts sets the first row's
	 * direction; changeFrame adds the frames back.
	 */
	private void changeLayout(tw.com.fensavia.streaminglib.LayoutType layoutType) {

		Log.d(getLocalClassName(), layoutType.name());

		removeAllViewsInLinearLayout(topView);

		camerasLayout = layoutType;

		switch (layoutType) {
		case DUAL_PORTRAIT:
			((LinearLayout) topView.findViewById(R.id.linearLayout1)).setOrientation(LinearLayout.VERTICAL);
			break;
		case DUAL_LANDSCAPE:
			((LinearLayout) topView.findViewById(R.id.linearLayout1)).setOrientation(LinearLayout.HORIZONTAL);
			break;

		default:
			break;
		}

		imageGetPhotoButton.bringToFront();
	}

	/**
	 * Places a view by left and top margins in a RelativeLayout; the new params drop any earlier
	 * rules.
	 */
	private void setViewCoordinate(View aView, int x, int y) {
		RelativeLayout.LayoutParams reLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		reLayoutParams.leftMargin = x;
		reLayoutParams.topMargin = y;
		aView.setLayoutParams(reLayoutParams);
	}

	/**
	 * Centres the view along the parent's top edge.
	 */
	private void setViewTop(View aView) {

		Log.d("MainActivity", "setViewTop");
		RelativeLayout.LayoutParams reLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		reLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		reLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		aView.setLayoutParams(reLayoutParams);
	}

	/**
	 * Puts the view at the parent's right edge, centred vertically.
	 */
	private void setViewRightCenter(View aView) {

		Log.d("MainActivity", "setViewRightCenter");
		RelativeLayout.LayoutParams reLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		reLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		reLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		aView.setLayoutParams(reLayoutParams);
	}

	/**
	 * Wi-Fi MAC without colons in upper case, passed as this phone's id to register, relay and
	 * logs; it is null when the lookup throws.
	 */
	private String getMACID() {
		
		String macID = null;
		
		try {
			WifiManager wifiMan = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInf = wifiMan.getConnectionInfo();
			macID = wifiInf.getMacAddress().toUpperCase(Locale.getDefault()).replace(":", "");
		} catch (Exception  ex) {
			 ex.printStackTrace();
		}
		
		return macID;
	}

	/**
	 * Detaches the frames from both rows so they can be added again in a new order, since a View
	 * can have only one parent.
	 */
	private void removeAllViewsInLinearLayout(View aView) {

		LinearLayout ll1 = (LinearLayout) aView.findViewById(R.id.linearLayout1);
		if (ll1 != null) {

			ll1.removeAllViews();
		}

		LinearLayout ll2 = (LinearLayout) aView.findViewById(R.id.linearLayout2);
		if (ll2 != null)
			ll2.removeAllViews();
	}

	/**
	 * Puts frames in the rows by channel set: more than two fill a 2x2 grid with emptyFrame in
	 * empty slots, two go side by side in the first row, and one goes in the first row for
	 * channels 0-1 or the second for 2-3. Frame placement is skipped in remote setting, but the
	 * rescale below always runs.
	 */
	private void changeFrame(BitSet bitSet) {


		if (!this.enterRemoteSettingMode) {

			removeAllViewsInLinearLayout(topView);

			if (bitSet.cardinality() > 2) {
				LinearLayout ll1 = (LinearLayout) topView.findViewById(R.id.linearLayout1);
				ll1.setOrientation(LinearLayout.HORIZONTAL);

				if (bitSet.get(0))
					ll1.addView(views.get(0));
				else
					ll1.addView(emptyFrame);

				if (bitSet.get(1))
					ll1.addView(views.get(1));
				else
					ll1.addView(emptyFrame);

				LinearLayout ll2 = (LinearLayout) topView.findViewById(R.id.linearLayout2);
				ll2.removeAllViews();

				if (bitSet.get(2))
					ll2.addView(views.get(2));
				else
					ll2.addView(emptyFrame);

				if (bitSet.get(3))
					ll2.addView(views.get(3));
				else
					ll2.addView(emptyFrame);

			}

			if (bitSet.cardinality() == 2) {

				LinearLayout ll1 = (LinearLayout) topView.findViewById(R.id.linearLayout1);
				ll1.removeAllViews();
				// Example: the set {1, 3} gives firstBit 1 and secondBit 3.
				int firstBit = bitSet.nextSetBit(0);
				int secondBit = bitSet.nextSetBit(firstBit + 1);

				ll1.addView(views.get(firstBit));
				ll1.addView(views.get(secondBit));

			}

			if (bitSet.cardinality() == 1) {
				if (bitSet.get(0) || bitSet.get(1)) {
					LinearLayout ll1 = (LinearLayout) topView.findViewById(R.id.linearLayout1);
					ll1.removeAllViews();
					ll1.addView(views.get(bitSet.nextSetBit(0)));
				} else {

					LinearLayout ll2 = (LinearLayout) topView.findViewById(R.id.linearLayout2);
					ll2.removeAllViews();
					ll2.addView(views.get(bitSet.nextSetBit(0)));
				}
			}
		}

		// Cameras are rescaled only when the channel count changed; shown ones get the layout for
		// the count and hidden ones QUAD.
		if (preCameraActived == null || preCameraActived.cardinality() != currentCameraActived.cardinality()) {

			tw.com.fensavia.streaminglib.LayoutType layoutNow = tw.com.fensavia.streaminglib.LayoutType.QUAD;
			switch (currentCameraActived.cardinality()) {
                case 1:
                    layoutNow = tw.com.fensavia.streaminglib.LayoutType.SINGLE;
                    break;
                case 2:
                    layoutNow = tw.com.fensavia.streaminglib.LayoutType.DUAL_LANDSCAPE;
                    break;
                case 3:
                case 4:
                    layoutNow = tw.com.fensavia.streaminglib.LayoutType.QUAD;
                    break;
            }

			for (int i = 0; i < cameraCount; i++) {
				if (currentCameraActived.get(i)) {

					if(cameras.get(i) != null){
						cameras.get(i).changeScalerByLayout(layoutNow);
					}
				} else {
					if(cameras.get(i) != null){
						cameras.get(i).changeScalerByLayout(tw.com.fensavia.streaminglib.LayoutType.QUAD);
					}
				}
			}
		}
		preCameraActived = (BitSet) currentCameraActived.clone();
	}

	/*
	 * Parameters:
	 * 	 location
	 * 		gravity of the toast; 0 or less uses the default position
	 * 	 showTime
	 * 		Toast.LENGTH_LONG or Toast.LENGTH_SHORT
	 */

	private void showToastMsg(int location, int showTime, String msg) {
		
		// Reuses one Toast so a new message replaces the last one. The default view is put back
		// because showImageToast may have set an ImageView, and setText needs the view makeText
		// made.
		if ( showToast != null ) {
			showToast.setView(toastDefaultView);
			showToast.setText(msg);
			showToast.setDuration(showTime);
		} else {
			showToast = Toast.makeText(getBaseContext(), msg, showTime);
		}
		
		// Gravity constants are positive, so any value above 0 is used with zero offset; 0 or less
		// goes back to the saved default.
		if ( location > 0 )
			showToast.setGravity(location, 0, 0);
		else 
			showToast.setGravity(toastDefaultGravity, toastDefaultXOffset, toastDefaultYOffset);
		
		showToast.show();
	}

	/**
	 * Icon-only toast using the shared Toast; a duration of 0 is Toast.LENGTH_SHORT.
	 */
	public void showImageToast(Context context,int resImages,int gravity,int duration) {
		ImageView image = new ImageView(context);
		image.setImageResource(resImages);

		if (showToast == null)
			showToast = new Toast(getBaseContext());

		showToast.setDuration(duration);
		showToast.setView(image);

		if (gravity > 0)
			showToast.setGravity(gravity, 0, 0);
		else
			showToast.setGravity(toastDefaultGravity, toastDefaultXOffset, toastDefaultYOffset);

		showToast.show();
	}

	/**
	 * Query button push notification setting.
	 *
	 * @param -
	 *            nothing.
	 */
	private void queryPushNotificationSetting() {
		// Only when push is on for this entry does it ask the device (command 2) for this phone's
		// status.
		if (this.pushSetting == 1) {
			Bundle data;
            data = new Bundle();
            data.putString("PhoneName", this.phoneName);
            data.putByte("SetCommand", (byte) 2);
            data.putInt("PushSetting", 1);

            Message msg = handler.obtainMessage(MessageType.SetNotification.ordinal());
            msg.setData(data);
            msg.sendToTarget();
		}
	}

	/**
	 * Drops every non-octal character, reads the rest as base 8, and returns upper-case hex.
	 * Example: "17" reads as 15 and gives "F"; no octal digits gives "0". A value too large for a
	 * long throws, and the catch returns "".
	 */
	private String octToHex(String oct) {
		String hex = "";
		try {
			hex = Long.toHexString((!oct.replaceAll("[^0-7]", "").isEmpty()) ? Long.parseLong(oct.replaceAll("[^0-7]", ""), 8) : 0).toUpperCase(Locale.getDefault());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hex;
	}

	/**
	 * Read constants value from resource.
	 *
	 * @param -
	 *            nothing.
	 */
	private void loadConstants() {
		NAMESERVER_HOSTNAME = getResources().getString(R.string.name_server_hostname);
		NAMESERVER_SERVICEPORT = getResources().getInteger(R.integer.name_server_service_port);
	}

    /**
	 * Load Preference.
	 *
	 * @param -
	 *            nothing.
	 */
	private void loadPreference() {
		// Reads saved values, with remoteID stored in octal and turned into hex; loadDB runs next
		// and overwrites most of them from the selected entry.
		this.remoteAddress = this.prefs.getString("remoteAddress", this.remoteAddress);
        this.remoteID = octToHex(this.prefs.getString("remoteID", ""));
		this.remotePassword = this.prefs.getString("remotePassword", "");
		this.serverAddress = this.prefs.getString("serverAddress", "");
		this.serverPort = this.prefs.getInt("serverPort", 0);

		// Both layout prefs default to true when their resource allows them.
		if (res.getBoolean(R.bool.liveFixedLayoutRotation))	liveFixedLayoutRotation = this.prefs.getBoolean("liveFixedLayoutRotation", true);
        if (res.getBoolean(R.bool.liveFullSize))			liveFullSize = this.prefs.getBoolean("liveFullSize", true);
	}

	/**
	 * Hides the spinner and shows the play button, so the user can connect again.
	 */
	private void showPlayButton() {
		findViewById(R.id.progressBarLoading).setVisibility(View.GONE);
		findViewById(R.id.imageButtonPlay).bringToFront();
		findViewById(R.id.imageButtonPlay).setVisibility(View.VISIBLE);
	}

	/**
	 * Hides both the spinner and the play button.
	 */
	private void hidePlayButton() {
		findViewById(R.id.progressBarLoading).setVisibility(View.GONE);
		findViewById(R.id.imageButtonPlay).bringToFront();
		findViewById(R.id.imageButtonPlay).setVisibility(View.GONE);
	}

	/* Show alert dialog for user. */
	private void showAlertDialog(Context context, String title, String msg, boolean showPlayButton) {
		// The alert always shows. With showPlayButton the session is treated as over: tracked
		// dialogs close, the play button returns and session menus reset, while this new alert is
		// not tracked and stays open.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(title).setMessage(msg);
		alertDialog.show();

		if (showPlayButton) {
			closeAllDialog();
			showPlayButton();
            resetMenu();
		}
	}

	/**
	 * Check whether this device has a Google account.
	 *
	 * @return True if at least one Google account exists, otherwise false.
	 */
	private boolean deviceHasGoogleAccount()
	{
		AccountManager accMan = AccountManager.get(this);
		// "com.google" is the account type of Google accounts.
		Account[] accArray = accMan.getAccountsByType("com.google");
		Log.d("MainActivity", accArray.toString());
		return (accArray.length >= 1) ? true : false;
	}

	/**
	 * Cancels the dialog if it exists; the field that held it keeps its reference.
	 */
	private void closeDialog(Dialog dialog) {
		if (dialog != null) dialog.cancel();
	}

	/**
	 * Cancels every tracked dialog that exists and hides all record icons.
	 */
	private void closeAllDialog() {
		closeDialog(playbackViewDialog);
		closeDialog(playbackTimeList);
		closeDialog(playbackDateList);
		closeDialog(playbackDialog);
		closeDialog(pushSettingDialog);
		closeDialog(aboutDialog);
		closeDialog(recordSettingDialog);
		//for record
		for (int i = 0; i < cameraCount; i++)	recordViews.get(i).setVisibility(View.GONE);
	}

	
    /**
     * Hides playback and disables push and record; the fields come from onCreateOptionsMenu.
     */
    private void resetMenu() {
        playbackMenu.setVisible(false);
        NotifiPushSettingMenu.setEnabled(false);
        recordMenu.setEnabled(false);
    }

    

	/**
	 * Reads the selected entry id from prefs; with an entry it loads the ID, password, channel
	 * set, push and server settings from the DB and shows the entry's name.
	 */
	private void loadDB(String status) {
	    dbUid = this.prefs.getLong("dbSelectedId", -1);

	    Log.d("MainActivity", status + " dbUid:" + dbUid);
	    if (dbUid != -1) {
            selectedDBItem = settingDB.get(dbUid);
            // A 20-digit ID carries a 4-digit CRC suffix; only the first 16 digits are the ID
            if (selectedDBItem.getRxId().length() == 20 && res.getBoolean(R.bool.RXIDSuppportCRC)) {
                remoteID = octToHex(selectedDBItem.getRxId().substring(0, 16));
            } else {
                remoteID = octToHex(selectedDBItem.getRxId());
            }
            remotePassword = selectedDBItem.getRxPw();
            // Channels use one bit per nibble, channel i at bit i*4. Example: 0x0101 turns on
            // channels 0 and 2.
            for (int i = 0; i < cameraCount; i++) {
                if ((selectedDBItem.getChannels() & (0x1 << (i * 4))) != 0)
                    cameraActived.set(i, true);
                else
                    cameraActived.set(i, false);
            }
            Log.d("MainActivity", status + " cameraActived 0x" +  cameraActived.toString() + "(" + Integer.toHexString(selectedDBItem.getChannels()) + ")");
            currentCameraActived = (BitSet) cameraActived.clone();
            changeOrientationLayout(getResources().getConfiguration());


            phoneName = selectedDBItem.getPhoneName();
            pushSetting = (short) selectedDBItem.getPushSetting();
            serverAddress = selectedDBItem.getServerAddress();
            serverPort = selectedDBItem.getServerPort();

            // A missing server address becomes "" so later string use does not meet null.
            if(serverAddress == null)
                serverAddress = "";

            showToastMsg(Gravity.TOP,Toast.LENGTH_LONG, selectedDBItem.getName() );
        }
    }

	
	/**
	 * At level 1 of remote setting, leaving asks to save only while connected with unsaved
	 * changes; otherwise it leaves at once and, if nothing changed, exits setting mode and asks
	 * for device info. Deeper levels pop one fragment, and the level drops after either path.
	 */
	@Override
	public void onBackPressed() {
		if (fragmentMode.inFragment()) {
			if (fragmentMode.level() == 1) {
				remoteSettingModify = false;
				if (connectionMode == tw.com.fensavia.streaminglib.ConnectionMode.Error || connectionMode == tw.com.fensavia.streaminglib.ConnectionMode.None || connectionState == ConnectionState.Disconnected || streamingRx.getRemoteSettingObj().isModifiy() == false) {
					leaveRemoteSetting();
                    if (streamingRx.getRemoteSettingObj().isModifiy() == false){
                        handler.sendEmptyMessage(MessageType.ExitSettingMode.ordinal());
                        handler.sendEmptyMessage(MessageType.GetDeviceInfo.ordinal());
                    }
				} else {
					// OK saves only if the settings are still changed, then leaves; Cancel leaves
					// without saving and asks for device info again.
					genDialog(getString(R.string.remote_setting_update_setting_title), getString(R.string.remote_setting_update_setting_context), android.R.drawable.ic_dialog_info,
                            new DialogInterface.OnClickListener() {//ok
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (streamingRx.getRemoteSettingObj().isModifiy()) {
                                        handler.sendEmptyMessage(MessageType.SetRemoteSetting.ordinal());
                                    }
                                    leaveRemoteSetting();
                                    handler.sendEmptyMessage(MessageType.ExitSettingMode.ordinal());
                                }
                            }, new DialogInterface.OnClickListener() {//cancel
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    leaveRemoteSetting();
                                    handler.sendEmptyMessage(MessageType.ExitSettingMode.ordinal());
                                    handler.sendEmptyMessage(MessageType.GetDeviceInfo.ordinal());
                                }
                            }).show();
				}
			} else
				super.onBackPressed();
			fragmentMode.leaveFragment();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Pops the fragment, restores the live layout for all chosen channels, drops the fragment,
	 * shows the play button if the session is gone or the photo button if not, and brings back the
	 * menu items hidden on entry.
	 */
	private void leaveRemoteSetting() {
		doSuperBackPressed();
		changeLayout(cameraActived);
		changeFrame(cameraActived);
		showFrames(this.cameraActived);
        showFrames(currentCameraActived);

		menuFragment.LeaveFragment();
		menuFragment = null;

		if (connectionMode == tw.com.fensavia.streaminglib.ConnectionMode.Error || connectionMode == tw.com.fensavia.streaminglib.ConnectionMode.None || connectionState == ConnectionState.Disconnected) showPlayButton();
		else imageGetPhotoButton.setVisibility(View.VISIBLE);
		for (int i = 0; i < menuItems.size(); i++)
			menuItems.get(i).setVisible(true);
		menuItems.clear();
		enterRemoteSettingMode = false;

        // This changeFrame is the one that places the frames, since enterRemoteSettingMode was
        // still true for the call above.
        changeFrame(cameraActived);
        showFrames(cameraActived);
	}

	/**
	 * Lets inner classes and onPause use the default back handling, going round the override
	 * above.
	 */
	private void doSuperBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Builds an alert that cannot be cancelled by back; a null listener leaves that button out,
	 * and button labels are looked up by resource name.
	 */
	private Dialog genDialog(String title, String msg, int title_icon, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this).setIcon(title_icon).setTitle(title).setMessage(msg);
		if (ok != null)
			dialog.setPositiveButton(getString(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "string", "button_ok")), ok);
		if (cancel != null)
			dialog.setNegativeButton(getString(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "string", "button_cancel")), cancel);
		dialog.setCancelable(false);
		return dialog.create();
	}

	/**
	 * Table-driven 16-bit CRC: it starts at 0xffff and for each byte shifts right by 8 and XORs in
	 * the table entry picked by the low byte of crc XOR the byte. It returns lower-case hex
	 * without leading zeros, which checkRXId parses back, so the missing zeros do not matter.
	 */
	private static String crcTable(byte[] bytes) {
		// Entry 0 keeps the array default of 0.
		int[] crc_table = new int[256];
		crc_table[1] = 49345;
		crc_table[2] = 49537;
		crc_table[3] = 320;
		crc_table[4] = 49921;
		crc_table[5] = 960;
		crc_table[6] = 640;
		crc_table[7] = 49729;
		crc_table[8] = 50689;
		crc_table[9] = 1728;
		crc_table[10] = 1920;
		crc_table[11] = 51009;
		crc_table[12] = 1280;
		crc_table[13] = 50625;
		crc_table[14] = 50305;
		crc_table[15] = 1088;
		crc_table[16] = 52225;
		crc_table[17] = 3264;
		crc_table[18] = 3456;
		crc_table[19] = 52545;
		crc_table[20] = 3840;
		crc_table[21] = 53185;
		crc_table[22] = 52865;
		crc_table[23] = 3648;
		crc_table[24] = 2560;
		crc_table[25] = 51905;
		crc_table[26] = 52097;
		crc_table[27] = 2880;
		crc_table[28] = 51457;
		crc_table[29] = 2496;
		crc_table[30] = 2176;
		crc_table[31] = 51265;
		crc_table[32] = 55297;
		crc_table[33] = 6336;
		crc_table[34] = 6528;
		crc_table[35] = 55617;
		crc_table[36] = 6912;
		crc_table[37] = 56257;
		crc_table[38] = 55937;
		crc_table[39] = 6720;
		crc_table[40] = 7680;
		crc_table[41] = 57025;
		crc_table[42] = 57217;
		crc_table[43] = 8000;
		crc_table[44] = 56577;
		crc_table[45] = 7616;
		crc_table[46] = 7296;
		crc_table[47] = 56385;
		crc_table[48] = 5120;
		crc_table[49] = 54465;
		crc_table[50] = 54657;
		crc_table[51] = 5440;
		crc_table[52] = 55041;
		crc_table[53] = 6080;
		crc_table[54] = 5760;
		crc_table[55] = 54849;
		crc_table[56] = 53761;
		crc_table[57] = 4800;
		crc_table[58] = 4992;
		crc_table[59] = 54081;
		crc_table[60] = 4352;
		crc_table[61] = 53697;
		crc_table[62] = 53377;
		crc_table[63] = 4160;
		crc_table[64] = 61441;
		crc_table[65] = 12480;
		crc_table[66] = 12672;
		crc_table[67] = 61761;
		crc_table[68] = 13056;
		crc_table[69] = 62401;
		crc_table[70] = 62081;
		crc_table[71] = 12864;
		crc_table[72] = 13824;
		crc_table[73] = 63169;
		crc_table[74] = 63361;
		crc_table[75] = 14144;
		crc_table[76] = 62721;
		crc_table[77] = 13760;
		crc_table[78] = 13440;
		crc_table[79] = 62529;
		crc_table[80] = 15360;
		crc_table[81] = 64705;
		crc_table[82] = 64897;
		crc_table[83] = 15680;
		crc_table[84] = 65281;
		crc_table[85] = 16320;
		crc_table[86] = 16000;
		crc_table[87] = 65089;
		crc_table[88] = 64001;
		crc_table[89] = 15040;
		crc_table[90] = 15232;
		crc_table[91] = 64321;
		crc_table[92] = 14592;
		crc_table[93] = 63937;
		crc_table[94] = 63617;
		crc_table[95] = 14400;
		crc_table[96] = 10240;
		crc_table[97] = 59585;
		crc_table[98] = 59777;
		crc_table[99] = 10560;
		crc_table[100] = 60161;
		crc_table[101] = 11200;
		crc_table[102] = 10880;
		crc_table[103] = 59969;
		crc_table[104] = 60929;
		crc_table[105] = 11968;
		crc_table[106] = 12160;
		crc_table[107] = 61249;
		crc_table[108] = 11520;
		crc_table[109] = 60865;
		crc_table[110] = 60545;
		crc_table[111] = 11328;
		crc_table[112] = 58369;
		crc_table[113] = 9408;
		crc_table[114] = 9600;
		crc_table[115] = 58689;
		crc_table[116] = 9984;
		crc_table[117] = 59329;
		crc_table[118] = 59009;
		crc_table[119] = 9792;
		crc_table[120] = 8704;
		crc_table[121] = 58049;
		crc_table[122] = 58241;
		crc_table[123] = 9024;
		crc_table[124] = 57601;
		crc_table[125] = 8640;
		crc_table[126] = 8320;
		crc_table[127] = 57409;
		crc_table[128] = 40961;
		crc_table[129] = 24768;
		crc_table[130] = 24960;
		crc_table[131] = 41281;
		crc_table[132] = 25344;
		crc_table[133] = 41921;
		crc_table[134] = 41601;
		crc_table[135] = 25152;
		crc_table[136] = 26112;
		crc_table[137] = 42689;
		crc_table[138] = 42881;
		crc_table[139] = 26432;
		crc_table[140] = 42241;
		crc_table[141] = 26048;
		crc_table[142] = 25728;
		crc_table[143] = 42049;
		crc_table[144] = 27648;
		crc_table[145] = 44225;
		crc_table[146] = 44417;
		crc_table[147] = 27968;
		crc_table[148] = 44801;
		crc_table[149] = 28608;
		crc_table[150] = 28288;
		crc_table[151] = 44609;
		crc_table[152] = 43521;
		crc_table[153] = 27328;
		crc_table[154] = 27520;
		crc_table[155] = 43841;
		crc_table[156] = 26880;
		crc_table[157] = 43457;
		crc_table[158] = 43137;
		crc_table[159] = 26688;
		crc_table[160] = 30720;
		crc_table[161] = 47297;
		crc_table[162] = 47489;
		crc_table[163] = 31040;
		crc_table[164] = 47873;
		crc_table[165] = 31680;
		crc_table[166] = 31360;
		crc_table[167] = 47681;
		crc_table[168] = 48641;
		crc_table[169] = 32448;
		crc_table[170] = 32640;
		crc_table[171] = 48961;
		crc_table[172] = 32000;
		crc_table[173] = 48577;
		crc_table[174] = 48257;
		crc_table[175] = 31808;
		crc_table[176] = 46081;
		crc_table[177] = 29888;
		crc_table[178] = 30080;
		crc_table[179] = 46401;
		crc_table[180] = 30464;
		crc_table[181] = 47041;
		crc_table[182] = 46721;
		crc_table[183] = 30272;
		crc_table[184] = 29184;
		crc_table[185] = 45761;
		crc_table[186] = 45953;
		crc_table[187] = 29504;
		crc_table[188] = 45313;
		crc_table[189] = 29120;
		crc_table[190] = 28800;
		crc_table[191] = 45121;
		crc_table[192] = 20480;
		crc_table[193] = 37057;
		crc_table[194] = 37249;
		crc_table[195] = 20800;
		crc_table[196] = 37633;
		crc_table[197] = 21440;
		crc_table[198] = 21120;
		crc_table[199] = 37441;
		crc_table[200] = 38401;
		crc_table[201] = 22208;
		crc_table[202] = 22400;
		crc_table[203] = 38721;
		crc_table[204] = 21760;
		crc_table[205] = 38337;
		crc_table[206] = 38017;
		crc_table[207] = 21568;
		crc_table[208] = 39937;
		crc_table[209] = 23744;
		crc_table[210] = 23936;
		crc_table[211] = 40257;
		crc_table[212] = 24320;
		crc_table[213] = 40897;
		crc_table[214] = 40577;
		crc_table[215] = 24128;
		crc_table[216] = 23040;
		crc_table[217] = 39617;
		crc_table[218] = 39809;
		crc_table[219] = 23360;
		crc_table[220] = 39169;
		crc_table[221] = 22976;
		crc_table[222] = 22656;
		crc_table[223] = 38977;
		crc_table[224] = 34817;
		crc_table[225] = 18624;
		crc_table[226] = 18816;
		crc_table[227] = 35137;
		crc_table[228] = 19200;
		crc_table[229] = 35777;
		crc_table[230] = 35457;
		crc_table[231] = 19008;
		crc_table[232] = 19968;
		crc_table[233] = 36545;
		crc_table[234] = 36737;
		crc_table[235] = 20288;
		crc_table[236] = 36097;
		crc_table[237] = 19904;
		crc_table[238] = 19584;
		crc_table[239] = 35905;
		crc_table[240] = 17408;
		crc_table[241] = 33985;
		crc_table[242] = 34177;
		crc_table[243] = 17728;
		crc_table[244] = 34561;
		crc_table[245] = 18368;
		crc_table[246] = 18048;
		crc_table[247] = 34369;
		crc_table[248] = 33281;
		crc_table[249] = 17088;
		crc_table[250] = 17280;
		crc_table[251] = 33601;
		crc_table[252] = 16640;
		crc_table[253] = 33217;
		crc_table[254] = 32897;
		crc_table[255] = 16448;

		// & 0xff removes the sign of negative bytes and keeps the index in 0..255, and crc stays
		// within 16 bits since every table entry is below 0x10000.
		int crc = 0xffff;
		for (byte b : bytes)
			crc = ((crc >>> 8) ^ crc_table[(crc ^ b) & 0xff]);
		return Integer.toHexString(crc);
	}
}
