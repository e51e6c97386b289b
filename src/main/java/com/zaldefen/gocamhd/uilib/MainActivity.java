package com.zaldefen.gocamhd.uilib;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.fensavia.remotesettinguilib.FragmentLevel;
import com.fensavia.remotesettinguilib.MyCountDownTimer;
import com.fensavia.remotesettinguilib.RemoteSettingMenuFragment;
import java.nio.channels.Pipe;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

import tw.com.fensavia.rxdblib.DBContactModel;
import tw.com.fensavia.rxdblib.DBHelper;
import tw.com.fensavia.streaminglib.PseudoTCPWrapper;
import tw.com.fensavia.streaminglib.ShotgunRegisterAgent;
import tw.com.fensavia.streaminglib.StreamingRx;

/**
 * Lint is told not to suggest SparseArray for the Integer-keyed HashMaps; at class level this
 * already covers every field, so the per-field copies of this annotation add nothing.
 */
@SuppressLint("UseSparseArrays")
public class MainActivity extends FragmentActivity{
	
	/**
	 * This field is static, so every instance shares one handler, and each assignment replaces the
	 * previous one.
	 */
	public static Handler handler;
	private StreamingRx streamingRx;
	private EmptyFrame emptyFrame;
	private final String TAG = "MainActivity";
	
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Camera> cameras = new HashMap<Integer, Camera>();
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Pipe> pipes = new HashMap<Integer, Pipe>();
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Pipe.SinkChannel> packetSinks = new HashMap<Integer, Pipe.SinkChannel>();
	
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Camera> playbackCameras = new HashMap<Integer, Camera>();
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Pipe> playbackPipes = new HashMap<Integer, Pipe>();
	private Map<Integer, Pipe.SinkChannel> playbackPacketSinks = new HashMap<Integer, Pipe.SinkChannel>();
	
	private String remoteAddress = "127.0.0.1";
	private int remotePort = 0; 
	private String remoteID = "";
	private ShotgunRegisterAgent shotgunRegisterAgent;
	@SuppressLint("UseSparseArrays")
	private tw.com.fensavia.streaminglib.ConnectionMode connectionMode = tw.com.fensavia.streaminglib.ConnectionMode.None;
	private ConnectionState connectionState = ConnectionState.Disconnected;
	private Map<Integer, DisplayMode> displayMode = new HashMap<Integer, DisplayMode>();
	private static final int cameraCount = 4;
	/**
	 * The size given to a BitSet is only an initial capacity, so setting a bit at or above
	 * cameraCount grows the set and throws no exception.
	 */
	private BitSet cameraActived = new BitSet(cameraCount);
	private BitSet noImageCamera = new BitSet(cameraCount);
	private BitSet currentCameraActived;
	private BitSet preCameraActived;
	private ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();

	private boolean start_first = true;
	private boolean isPlaybackPlayed;
	
	private ArrayList<Frame> views = new ArrayList<Frame>();
	private ArrayList<String> storageArrayList;
	private Playback playbackInfo;
	private Map<String, Integer> usbPartitionIndexMap = new HashMap<String, Integer>();
	private PseudoTCPWrapper pseudoWp;
	private boolean partitionUSB = false;
	
	private short pushSetting;
	boolean gcmFail = false;
	private AlertDialog pushSettingDialog = null;
	private AlertDialog playbackDialog = null;
	private Dialog playbackDateList = null;
	private Dialog playbackTimeList = null;
	private Dialog playbackViewDialog = null;
	private Dialog aboutDialog = null;
	private Toast showToast = null;
	private View toastDefaultView = null;
	
    private boolean sendLog = true;
    
    private boolean playBackDisplayFastForword = true;
    private boolean playBackDisplayReview = true;
    private boolean[] recordState = new boolean[cameraCount];
    
	/**
	 * The arrays below get their length from MaxChannel once, when they are created, so assigning
	 * MaxChannel later does not resize them.
	 */
	private int MaxChannel = cameraCount;
	private AlertDialog recordSettingDialog = null;
	private ArrayList<View> recordViews = new ArrayList<View>();	
	private ToggleButton[] toggleButton_ch = new ToggleButton[MaxChannel];
	private TextView[] toggleTextView_ch = new TextView[MaxChannel];
	private RelativeLayout[] toggleRLayout_ch = new RelativeLayout[MaxChannel];
	private Button[] recordButton_ch = new Button[MaxChannel];
	
	private AlertDialog systemSettingDialog = null;

	private boolean remoteSettingModify = false;
	private RemoteSettingMenuFragment menuFragment=null;
	private FragmentLevel fragmentMode = new FragmentLevel(); 
	private boolean enterRemoteSettingMode = false;
	
    private int toastDefaultXOffset;
    private int toastDefaultYOffset;
    private int toastDefaultGravity;
 
    private boolean videoStart = false;
    private boolean supportRemotePushSetting = false;
    private int remotePushSettingListNum = 0;
    
    boolean custom_title = false;
	private tw.com.fensavia.streaminglib.LayoutType camerasLayout = tw.com.fensavia.streaminglib.LayoutType.QUAD;
	
	/**
	 * With the 1000 interval below, this 60000 start value spans 60 intervals.
	 */
	private long uiTimeoutStartTime = 60000;
	private final long uiTimeoutInterval = 1000;
	private MyCountDownTimer uiTimeoutTimer = null;
	private boolean enableUIIdleTimer = false;
	
	private boolean liveFixedLayoutRotation = false;    
    private boolean liveFullSize = false;
   
    private Menu mainMenu;
    private View topView;
    
    Intent dbListIntent;
    Intent perfsIntent;

	private ImageButton imageGetPhotoButton;
	public static String remotePassword = "";

	SharedPreferences prefs;
	SharedPreferences.OnSharedPreferenceChangeListener sharePrefs;
	Resources res;
	DBContactModel selectedDBItem;

	/**
	 * These statics outlive any single activity instance, and all instances share them.
	 */
	private static DBHelper settingDB;
	private static long dbUid = -1;
    private String APP_SAVE_PATH;

	private int NAMESERVER_SERVICEPORT ;
	private String NAMESERVER_HOSTNAME;
	private String serverAddress;
	private int serverPort;
	private String phoneName;
	String regId;
	
	
	private MenuItem SystemSettingMenu;
	private MenuItem NotifiPushSettingMenu;
	private MenuItem RemoteSettingMenu;
	private MenuItem recordMenu;
	private MenuItem playbackMenu;

	private Map<Integer, String> playbackClassifyMap = null;
}
