/*
 * Builds and drives the remote-setting menu for a device reached through a StreamingRx object. The
 * host must call the setters (StreamingRx, fragment level, handler, push support) before the view
 * is created, because onCreateView reads the RemoteSetting's setting type, sends handler messages
 * and uses the fragment level. onCreateView then works out whether the layout is two-pane, fills
 * the menu row lists, label maps and enum lists once per fragment instance, and adds either one
 * expandable list or several flat lists to a linear layout. Each click goes through a
 * checkAndChangeTo* method. That method either builds a detail fragment and swaps it in through
 * changeToDetail, or opens a single-choice dialog that writes the choice to RemoteSetting and to
 * the row's shared map. Results from the device come back later through updateLangList,
 * setDeviceDateTime, setSystemInfo and updatePushList.
 */
package com.fensavia.remotesettinguilib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.fensavia.remotesettinguilib.RemoteSettingLanguageFragment.Language_ID;

import tw.com.fensavia.streaminglib.MessageType;
import tw.com.fensavia.streaminglib.RemotePushSetting;
import tw.com.fensavia.streaminglib.RemoteSetting;
import tw.com.fensavia.streaminglib.RemoteSetting.CameraResolutionSupport;
import tw.com.fensavia.streaminglib.RemoteSetting.IdleDisplay;
import tw.com.fensavia.streaminglib.RemoteSetting.Language;
import tw.com.fensavia.streaminglib.RemoteSetting.PowerSaving;
import tw.com.fensavia.streaminglib.RemoteSetting.ScanPeriod;
import tw.com.fensavia.streaminglib.RemoteSetting.SettingType;
import tw.com.fensavia.streaminglib.RemoteSetting.VideoFluencyLevel;
import tw.com.fensavia.streaminglib.StreamingRx;

/**
 * The menu also acts as parent of whichever detail fragment it last opened. It keeps that fragment
 * in subFragment so that LeaveFragment reaches it, and keeps typed references to some detail
 * fragments so the host can push device data into them.
 */
@SuppressLint("NewApi")
public class RemoteSettingMenuFragment extends RemoteSettingFragmentBase
        implements View.OnClickListener {

    /**
     * Key under which every row map stores its main label. The flat SimpleAdapter binds it to
     * text1, and click dispatch reads it back to find out which row was tapped.
     */
    private static final String listItem = "Item";
    /**
     * Key for the row's secondary text, bound to text2. The current value of a setting is stored
     * here, and the update methods and dialogs overwrite it when the value changes.
     */
    private static final String listSubItem = "SubItem";

    // UI
    private TextView CameraTitle;
    /**
     * Each flat section has a title, a ListView, an adapter and the inflated container view
     * holding both. A section is visible only if onCreateView adds its container to llayout, so
     * some of these views are built but never shown.
     */
    private ListView CameraMenuList;
    private ArrayAdapter<String> CameraAdapter;
    private View CameraView;
    private TextView RecordTitle;
    private ListView RecordMenuList;
    private ArrayAdapter<String> RecordAdapter;
    private View RecordView;
    private TextView SystemTitle;
    private ListView SystemMenuList;
    private SimpleAdapter SystemAdapter;
    private View SystemView;
    private TextView StorageTitle;
    private ListView StorageMenuList;
    private ArrayAdapter<String> StorageAdapter;
    private View StorageView;
    private TextView SystemInfoTitle;
    private ListView SystemInfoMenuList;
    private ArrayAdapter<String> SystemInfoAdapter;
    private View SystemInfoView;
    private TextView PushSettingTitle;
    private ListView PushSettingMenuList;
    private ArrayAdapter<String> PushSettingAdapter;
    private View PushSettingView;
    /**
     * Single expandable list used instead of the flat sections when usingExpandableList is set.
     * Groups are top-level categories and children are the individual settings.
     */
    private ExpandableListView MainMenuList;
    private SimpleExpandableListAdapter MainMenuExpandableAdapter;
    private View MainMenuView;

    /**
     * Flat sections store plain label strings. The click handlers compare the clicked text with
     * resource strings, so a label is both what the user sees and the key that picks the action.
     */
    private ArrayList<String> CameraMenuItems = new ArrayList<String>();
    private ArrayList<String> RecordMenuItems = new ArrayList<String>();
    /**
     * Rows of the System section as Item/SubItem maps. The *InfoIndex fields hold positions in
     * this list, and the expandable menu also uses this same list as the children of its System
     * group.
     */
    private ArrayList<HashMap<String, String>> SystemMenuItems = new ArrayList<HashMap<String, String>>();
    private ArrayList<String> StorageMenuItems = new ArrayList<String>();
    private ArrayList<String> SystemInfoMenuItems = new ArrayList<String>();
    private ArrayList<String> PushSettingMenuItems = new ArrayList<String>();
    /**
     * Child rows of the expandable menu, one list per group. Each list is filled only once, the
     * first time onCreateView runs in expandable mode.
     */
    private ArrayList<HashMap<String, String>> CameraExpandableMenuItems = new ArrayList<HashMap<String, String>>();
    private ArrayList<HashMap<String, String>> RecordExpandableMenuItems = new ArrayList<HashMap<String, String>>();
    private ArrayList<HashMap<String, String>> StorageExpandableMenuItems = new ArrayList<HashMap<String, String>>();
    private ArrayList<HashMap<String, String>> SystemInfoExpandableMenuItems = new ArrayList<HashMap<String, String>>();
    private ArrayList<HashMap<String, String>> PushExpandableMenuItems = new ArrayList<HashMap<String, String>>();
    private ArrayList<HashMap<String, String>> NetworkExpandableMenuItems = new ArrayList<HashMap<String, String>>();
    private ArrayList<HashMap<String, String>> AlarmExpandableMenuItems = new ArrayList<HashMap<String, String>>();
    /**
     * Children of each expandable group, held in the same order as MainMenuExpandableMenuItems.
     * Entry i here must belong to group i there, because SimpleExpandableListAdapter pairs them by
     * position.
     */
    private ArrayList<ArrayList<HashMap<String, String>>> MainMenuExpandableMenuSecondItems = new ArrayList<ArrayList<HashMap<String, String>>>();
    private ArrayList<HashMap<String, String>> MainMenuExpandableMenuItems = new ArrayList<HashMap<String, String>>();
    /**
     * Vertical container inside the scroll layout. onCreateView adds the section views, or the
     * expandable view, to it in display order.
     */
    private LinearLayout llayout;

    // layout
    private boolean isTwoPages = false;
    /**
     * Display labels offered by the single-choice dialogs and detail fragments. Position i in each
     * list must name the same value as position i in the matching *ObjList, because a dialog's
     * "which" index is used to read both lists.
     */
    private ArrayList<String> languageListStr = new ArrayList<String>();
    private ArrayList<String> idleDisplayListStr = new ArrayList<String>();
    private ArrayList<String> powerSavingListStr = new ArrayList<String>();
    private ArrayList<String> scanPeriodListStr = new ArrayList<String>();
    private ArrayList<String> videoFluencyLevelListStr = new ArrayList<String>();

    // data
    private Map<Language, String> languageMap = new HashMap<Language, String>();
    /**
     * Maps each enum value to its label. The code uses this to fill a row's sub-text from the
     * current RemoteSetting value and to find the entry to pre-check in a chooser. A value missing
     * from the map gives a null label.
     */
    private Map<IdleDisplay, String> idleDisplayMap = new HashMap<IdleDisplay, String>();
    private Map<PowerSaving, String> powerSavingMap = new HashMap<PowerSaving, String>();
    private Map<ScanPeriod, String> scanPeriodMap = new HashMap<ScanPeriod, String>();
    private Map<VideoFluencyLevel, String> videoFluencyLevelMap = new HashMap<VideoFluencyLevel, String>();

    /**
     * Enum values in the same order as the *ListStr labels. They are what gets sent to
     * RemoteSetting when the user picks an entry.
     */
    private ArrayList<Language> languageObjList = new ArrayList<Language>();
    private ArrayList<IdleDisplay> idleDisplayObjList = new ArrayList<IdleDisplay>();
    private ArrayList<PowerSaving> powerSavingObjList = new ArrayList<PowerSaving>();
    private ArrayList<ScanPeriod> scanPeriodObjList = new ArrayList<ScanPeriod>();
    private ArrayList<VideoFluencyLevel> videoFluencyLevelObjList = new ArrayList<VideoFluencyLevel>();

    /**
     * Host handler for outgoing requests. onCreateView calls sendEmptyMessage on it with no null
     * check, so it must be set before the view is created.
     */
    private Handler handler;
    /**
     * Device clock as a Bundle with a short "year" and byte "month", "day", "hour" and "minute".
     * While it is null, the date row shows the phone's own current date instead.
     */
    private Bundle deviceDateTime = null;
    /**
     * Channel thumbnails. They are handed unchanged to the motion-area fragment.
     */
    private Map<Integer, Bitmap> cameras;
    /**
     * Shared navigation-depth tracker. It is passed to every detail fragment and entered once in
     * onCreateView.
     */
    private FragmentLevel _fragmentLevel;

    /**
     * References to the detail fragments the host may need to reach later. Each is null until its
     * menu row has been opened, and onCreateView resets several of them to null.
     */
    RemoteSettingCameraFragment _cameraFragment = null;
    RemoteSettingStorageFormatFragmentList _storageFormatFragment = null;
    RemoteSettingSystemInfoFragmentList _systemInfoFragment = null;
    RemoteSettingMenuFragment _menuFragment = null;
    RemoteSettingPushSettingFragment _pushSettingFragment = null;
    RemoteSettingPushListFragment _pushListFragment = null;
    RemoteSettingLanguageFragment _languageFragment = null;
    /**
     * The most recently opened detail fragment, kept so that LeaveFragment can be passed on to it.
     */
    RemoteSettingFragmentBase subFragment = null;

    /**
     * Lower and upper limits for the date pickers. They are parsed with the same "yyyy/MM/dd
     * HH:mm" pattern as the rest of this class.
     */
    private final String dateTimeMin = "2010/01/01 00:00";
    private final String dateTimeMax = "2038/12/31 23:59";

    private FragmentActivity _activity;
    private StreamingRx _streamingRx;
    /**
     * When true, a confirmation dialog appears before the single-pane language list. Nothing in
     * this class sets it to true.
     */
    private boolean showLanguageResetDefault = false;
    private RemoteSetting _remoteSetting;
    /**
     * Controls whether a network row is added to the System rows for setting type 2 and for the
     * default types.
     */
    private boolean networkSettingEnable = true;
    /**
     * Read while onCreateView builds rows and sends requests, so it has to be set before the view
     * is created to take effect.
     */
    private boolean supportRemotePushSetting = false;

    /**
     * Last push list received, kept so that a push-list fragment opened later can be filled
     * straight away.
     */
    RemotePushSetting _remotePushList = null;

    /**
     * The language row's own map, kept so updateLangList can refresh its sub-text. It is set only
     * for default setting types when the languageSetting resource is true, and stays null
     * otherwise.
     */
    private HashMap<String, String> languageSubItem = null;
    /**
     * Timer passed on to the storage-format fragment when that fragment is created.
     */
    private MyCountDownTimer _uiTimeoutTimer = null;

    /**
     * Set to true together for setting types 1 and 2. The storage, system-info and push rows then
     * live among the System rows instead of in their own sections, and the expandable menu
     * replaces the flat lists.
     */
    boolean storageSettingInSystem = false;
    boolean systemInfoInSystem = false;
    boolean pushSettingInSystem = false;
    boolean usingExpandableList = false;
    /**
     * Positions of specific rows in SystemMenuItems, recorded just after each row is added. A
     * value of -1 means the row was not built for this setting type, and the update* methods then
     * do nothing.
     */
    private int DateTimeInfoIndex = -1;
    private int LanguageInfoIndex = -1;
    private int IdleDisplayInfoIndex = -1;
    private int PowerSavingInfoIndex = -1;
    private int ScanPeriodInfoIndex = -1;
    /**
     * USB partition data and capability, stored here so they can be passed to the storage-format
     * fragment when it is created.
     */
    private Map<String, Integer> _usbPartitionIndexMap = null;
    private boolean _partitionUSB = false;

    /**
     * RF power state, stored and passed to the system-info fragment when it is created.
     */
    private boolean rfPowerEnhanceEnable = false;

    /**************************************************
     * Override method
     **************************************************/
    @Override
    public void LeaveFragment() {
        // Leaves this fragment first and then passes the call to the last detail fragment opened,
        // if there is one.
        super.LeaveFragment();
        if (subFragment != null) {
            subFragment.LeaveFragment();
        }
    }

    /**************************************************
     * Public method
     **************************************************/
    /**
     * Set StreamingRx object
     * 
     * @param _rx
     *            object which can control Remote Server
     */
    public void setStreamingRx(StreamingRx _rx) {
        // Caches the RemoteSetting object that every menu decision reads. If a null rx is passed,
        // _remoteSetting keeps its previous value.
        this._streamingRx = _rx;
        if (this._streamingRx != null) {
            this._remoteSetting = this._streamingRx.getRemoteSettingObj();
        }
    }

    /**
     * Set fragment level for Remote Setting.
     * 
     * @param _fragmentLevel
     *            information of Remote Setting's fragment level
     */
    public void setFragmentLevel(FragmentLevel _fragmentLevel) {
        // Shared navigation-depth tracker. It is handed to each detail fragment and entered in
        // onCreateView.
        this._fragmentLevel = _fragmentLevel;
    }

    public void setCameras(Map<Integer, Bitmap> cameras) {
        // Thumbnails are not used here; they are passed to the motion-area fragment.
        this.cameras = cameras;
    }

    /**
     * Set handler which are used to listen message from fragment
     * 
     * @param handler
     */
    public void setHandler(Handler handler) {
        // Outgoing requests (language list, RF power, push device list, set date/time) are sent
        // through this handler, and detail fragments receive the same handler.
        this.handler = handler;
    }

    /**
     * Set supportRemotePushSetting
     * 
     * @param supportRemotePushSetting
     */
    public void setSupportRemotePushSetting(boolean supportRemotePushSetting) {
        // Only affects menus built by a later onCreateView.
        this.supportRemotePushSetting = supportRemotePushSetting;
    }

    /**
     * Set UI timeout timer
     * 
     * @param uiTimeoutTimer
     */
    public void setUITimeoutTimer(MyCountDownTimer uiTimeoutTimer) {
        // Handed to the storage-format fragment when that fragment is opened.
        this._uiTimeoutTimer = uiTimeoutTimer;
    }

    /**
     * Set device date and time
     * 
     * @param deviceDateTime
     *            represent Remote Server's current time.
     */
    public void setDeviceDateTime(Bundle deviceDateTime) {
        // Stores the bundle for later date rows and, if the System rows already exist, rewrites
        // the date row's sub-text in place from the bundle.
        this.deviceDateTime = deviceDateTime;
        // Before onCreateView has built the rows, only the stored bundle matters;
        // addMenuDateItemWithSubItem reads it when it creates the row.
        if (!this.SystemMenuItems.isEmpty()) {
            for (int i = 0; i < this.SystemMenuItems.size(); i++) {
                // Finds the date row by its label, so this works even when DateTimeInfoIndex has
                // not been recorded.
                if (this.SystemMenuItems.get(i).get(listItem)
                        .equals(_activity
                                .getString(R.string.remote_setting_date_time))) {
                    HashMap<String, String> item = this.SystemMenuItems.get(i);

                    // The bundle fields are formatted into a fixed pattern and parsed back to a
                    // Date. The Date is only needed so the locale date format can render it.
                    SimpleDateFormat formatter = new SimpleDateFormat(
                            "yyyy/MM/dd HH:mm");
                    try {
                        Date settingDate = formatter.parse(String
                                .format("%04d/%02d/%02d %02d:%02d",
                                        this.deviceDateTime.getShort("year"),
                                        this.deviceDateTime.getByte("month"),
                                        this.deviceDateTime.getByte("day"),
                                        this.deviceDateTime.getByte("hour"),
                                        this.deviceDateTime.getByte("minute")));
                        // The locale date format shows the date only, so the time is appended
                        // separately. For example, hour 9 and minute 5 give " 09:05".
                        String timeString = String.format(" %02d:%02d",
                                this.deviceDateTime.getByte("hour"),
                                this.deviceDateTime.getByte("minute"));
                        java.text.DateFormat outFormat = android.text.format.DateFormat
                                .getDateFormat(_activity);
                        // The row reads as the locale date followed by " HH:mm". readDateTimeRow
                        // relies on this shape to recover the hour and minute later.
                        item.put(listSubItem,
                                (new StringBuilder(String.valueOf(outFormat
                                        .format(settingDate)))).append(
                                        timeString).toString());
                    } catch (ParseException e) {
                        // If parsing fails, the row keeps its previous sub-text.
                        e.printStackTrace();
                    }
                    // Setting the same adapter again makes the ListView rebuild its rows from the
                    // changed map. The expandable adapter is refreshed because its System group
                    // shares these maps.
                    this.SystemMenuList.setAdapter(this.SystemAdapter);
                    this.MainMenuExpandableAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Set device system information
     * 
     * @param systemInfo
     *            represent Remote Server's system information.
     */
    public void setSystemInfo(Bundle systemInfo) {
        // Data is delivered only if the system-info fragment has been opened. Otherwise it is
        // dropped.
        if (this._systemInfoFragment != null) {
            this._systemInfoFragment.setSystemInfo(systemInfo);
        }
    }

    /**
     * Get camera setting fragment which contains setting data
     * 
     * @return {@link RemoteSettingCameraFragment} which contain camera control
     *         and data
     */
    public RemoteSettingCameraFragment getCameraFragment() {
        // Returns null until a channel row has been opened, and after onCreateView has reset it.
        return _cameraFragment;
    }

    /**
     * Get storage format setting fragment which contains setting data
     * 
     * @return {@link RemoteSettingStorageFormatFragmentList} which contain
     *         storage information and data
     */
    public RemoteSettingStorageFormatFragmentList getFormatFragment() {
        // Returns null until the storage-format row has been opened.
        return _storageFormatFragment;
    }

    /**
     * Writes the given text into the date row through updateListSubItem. The call does nothing
     * when no date row was recorded.
     */
    public void updateDateTimeSubInfo(String newDateTime) {
        if (DateTimeInfoIndex >= 0) {
            updateListSubItem(SystemMenuList, SystemAdapter,
                    SystemMenuItems.get(DateTimeInfoIndex),
                    newDateTime);
        }
    }

    /**
     * LanguageInfoIndex is recorded only for default setting types when the languageSetting
     * resource is true.
     */
    public void updateLanguageInfo(String language) {
        if (LanguageInfoIndex >= 0) {
            updateListSubItem(SystemMenuList, SystemAdapter,
                    SystemMenuItems.get(LanguageInfoIndex),
                    language);
        }
    }

    /**
     * The idle-display and power-saving rows, with their indices, exist only for default setting
     * types.
     */
    public void updateIdleDisplayInfo(String idleDisplayInfo) {
        if (IdleDisplayInfoIndex >= 0) {
            updateListSubItem(SystemMenuList, SystemAdapter,
                    SystemMenuItems.get(IdleDisplayInfoIndex),
                    idleDisplayInfo);
        }
    }

    public void updatePowerSavingInfo(String powerSavingInfo) {
        if (PowerSavingInfoIndex >= 0) {
            updateListSubItem(SystemMenuList, SystemAdapter,
                    SystemMenuItems.get(PowerSavingInfoIndex),
                    powerSavingInfo);
        }
    }

    /**
     * The scan-period row, with its index, exists only for setting types 1 and 2.
     */
    public void updateScanPeriodInfo(String scanPeriodInfo) {
        if (ScanPeriodInfoIndex >= 0) {
            updateListSubItem(SystemMenuList, SystemAdapter,
                    SystemMenuItems.get(ScanPeriodInfoIndex),
                    scanPeriodInfo);
        }
    }

    /**
     * Get all support language and update to related UI
     * 
     * @param langList
     */
    public void updateLangList(final short[] langList) {
        // Logs the raw IDs received from the device before they are mapped.
        Log.d("remote setting menu", "updateLangList length " + langList.length);
        for (int i = 0; i < langList.length; i++) {
            Log.d("remote setting menu", "List " + langList[i]);
        }
        // All three lists are cleared together so they stay parallel. Only IDs with a matching
        // case add an entry, so the result can be shorter than langList. For example, English,
        // German and one unlisted ID give English at position 0 and German at position 1.
        this.languageListStr.clear();
        this.languageMap.clear();
        this.languageObjList.clear();
        for (int i = 0; i < langList.length; i++) {
            // Every case adds the same label to languageListStr and languageMap, and the enum to
            // languageObjList, in the same order. This keeps dialog indices consistent across the
            // three lists.
            switch (langList[i]) {
            case Language_ID.LANG_ENGLISH:
                this.languageListStr.add(_activity
                        .getString(R.string.remote_setting_device_language_english));
                this.languageMap
                        .put(Language.English,
                                _activity
                                        .getString(R.string.remote_setting_device_language_english));
                this.languageObjList.add(Language.English);
                break;

            case Language_ID.LANG_FRENCH:
                this.languageListStr.add(_activity
                        .getString(R.string.remote_setting_device_language_french));
                this.languageMap
                        .put(Language.French,
                                _activity
                                        .getString(R.string.remote_setting_device_language_french));
                this.languageObjList.add(Language.French);
                break;

            case Language_ID.LANG_SPANISH:
                this.languageListStr.add(_activity
                        .getString(R.string.remote_setting_device_language_spanish));
                this.languageMap
                        .put(Language.Spnish,
                                _activity
                                        .getString(R.string.remote_setting_device_language_spanish));
                this.languageObjList.add(Language.Spnish);
                break;

            case Language_ID.LANG_GERMAN:
                this.languageListStr.add(_activity
                        .getString(R.string.remote_setting_device_language_german));
                this.languageMap
                        .put(Language.German,
                                _activity
                                        .getString(R.string.remote_setting_device_language_german));
                this.languageObjList.add(Language.German);
                break;

            case Language_ID.LANG_SIMP_CHINESE:
                this.languageListStr.add(_activity
                        .getString(R.string.remote_setting_device_language_simp_ch));
                this.languageMap
                        .put(Language.Simp_Ch,
                                _activity
                                        .getString(R.string.remote_setting_device_language_simp_ch));
                this.languageObjList.add(Language.Simp_Ch);
                break;

            case Language_ID.LANG_TRAD_CHINESE:
                this.languageListStr.add(_activity
                        .getString(R.string.remote_setting_device_language_trad_ch));
                this.languageMap
                        .put(Language.Trad_Ch,
                                _activity
                                        .getString(R.string.remote_setting_device_language_trad_ch));
                this.languageObjList.add(Language.Trad_Ch);
                break;

            case Language_ID.LANG_JAPANESE:
                this.languageListStr.add(_activity
                        .getString(R.string.remote_setting_device_language_japanese));
                this.languageMap
                        .put(Language.Japanese,
                                _activity
                                        .getString(R.string.remote_setting_device_language_japanese));
                this.languageObjList.add(Language.Japanese);
                break;
            case Language_ID.LANG_DUTCH:
                this.languageListStr.add(_activity
                        .getString(R.string.remote_setting_device_language_dutch));
                this.languageMap
                        .put(Language.Dutch,
                                _activity
                                        .getString(R.string.remote_setting_device_language_dutch));
                this.languageObjList.add(Language.Dutch);
                break;
            case Language_ID.LANG_DANISH:
                this.languageListStr.add(_activity
                        .getString(R.string.remote_setting_device_language_danish));
                this.languageMap
                        .put(Language.Danish,
                                _activity
                                        .getString(R.string.remote_setting_device_language_danish));
                this.languageObjList.add(Language.Danish);
                break;
            case Language_ID.LANG_ITALIAN:
                this.languageListStr.add(_activity
                        .getString(R.string.remote_setting_device_language_italian));
                this.languageMap
                        .put(Language.Italian,
                                _activity
                                        .getString(R.string.remote_setting_device_language_italian));
                this.languageObjList.add(Language.Italian);
                break;
            case Language_ID.LANG_POLISH:
                this.languageListStr.add(_activity
                        .getString(R.string.remote_setting_device_language_polish));
                this.languageMap
                        .put(Language.Polish,
                                _activity
                                        .getString(R.string.remote_setting_device_language_polish));
                this.languageObjList.add(Language.Polish);
                break;
            case Language_ID.LANG_RUSSIAN:
                this.languageListStr.add(_activity
                        .getString(R.string.remote_setting_device_language_russian));
                this.languageMap
                        .put(Language.Russian,
                                _activity
                                        .getString(R.string.remote_setting_device_language_russian));
                this.languageObjList.add(Language.Russian);
                break;
            case Language_ID.LANG_SWEDISH:
                this.languageListStr.add(_activity
                        .getString(R.string.remote_setting_device_language_swedish));
                this.languageMap
                        .put(Language.Swedish,
                                _activity
                                        .getString(R.string.remote_setting_device_language_swedish));
                this.languageObjList.add(Language.Swedish);
                break;
            case Language_ID.LANG_PORTUGUESE:
                this.languageListStr.add(_activity
                        .getString(R.string.remote_setting_device_language_portuguese));
                this.languageMap
                        .put(Language.Portuguese,
                                _activity
                                        .getString(R.string.remote_setting_device_language_portuguese));
                this.languageObjList.add(Language.Portuguese);
                break;
            }
        }

        // Gives the supported languages to the RemoteSetting model. _remoteSetting must already be
        // set, or this call throws.
        this._remoteSetting.updateLanguageList(this.languageObjList);

        // Refreshes the language row to the label of the device's current language. If that
        // language is not in the new map, the row's sub-text becomes null.
        if (this.languageSubItem != null) {
            Log.d("remote setting menu",
                    "update language sub : "
                            + this.languageMap.get(this._remoteSetting
                                    .getLanguage())
                            + " ("
                            + this._remoteSetting.getLanguage() + "}");
            this.updateListSubItem(this.SystemMenuList, this.SystemAdapter,
                    this.languageSubItem,
                    this.languageMap.get(this._remoteSetting.getLanguage()));
        }

        // A language fragment shown in the detail pane receives the new lists and checked label
        // straight away. In single-pane mode the lists are read the next time the row is tapped.
        if (this.isTwoPages && this._languageFragment != null) {
            this._languageFragment.updateLanguageList(this.languageListStr,
                    this.languageMap, this.languageObjList,
                    this.languageMap.get(this._remoteSetting.getLanguage()));
        }

        // The row count or row text may have changed, so the heights of all lists are measured
        // again.
        this.resizeMenu();
    }

    /**
     * The list is forwarded to an open push-list fragment and also cached, so a push-list fragment
     * opened later can be filled from _remotePushList.
     */
    public void updatePushList(RemotePushSetting remotePushList) {
        if (this._pushListFragment != null) {
            this._pushListFragment.updatePushList(remotePushList);
        }
        this._remotePushList = remotePushList;
    }

    /**
     * Stored only. It is passed to the storage-format fragment when that fragment is created, and
     * only if the map is non-null and non-empty.
     */
    public void updateUsbPartitionIndexMap(Map<String, Integer> usbPartitionIndexMap) {
        this._usbPartitionIndexMap = usbPartitionIndexMap;
    }

    /**
     * Stored only. It is passed to the storage-format fragment only when true.
     */
    public void updatePartitionUSBCapability(boolean partitionUSB) {
        this._partitionUSB = partitionUSB;
    }

    /**
     * Stored only. It is passed to the system-info fragment each time that fragment is opened.
     */
    public void setRfPowerState(boolean rfPowerEnhanceEnable) {
        this.rfPowerEnhanceEnable = rfPowerEnhanceEnable;
    }

    /**************************************************
     * Override method
     **************************************************/
    @Override
    public void onClick(View v) {
    }

    /**************************************************
     * Override method
     **************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host activity to be a FragmentActivity, because
        // getSupportFragmentManager is called on it. Any other activity raises a
        // ClassCastException here.
        this._activity = (FragmentActivity) activity;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The scroll layout holds llayout. Depending on which resource is chosen, it may also hold
        // the detail frame.
        View view = inflater.inflate(R.layout.remote_setting_menu_scroll, container,
                false);

        // A detail frame in the inflated layout means two-pane mode: detail fragments replace that
        // frame and the menu stays on screen.
        FrameLayout detail = (FrameLayout) view
                .findViewById(R.id.remote_setting_detail);

        if (detail != null) {
            Log.d("remote setting", "detail !!");
            this.isTwoPages = true;
            // Gives the detail pane a background, replaced by a different one for setting types 1
            // and 2.
            detail.setBackgroundColor(0x80323232);

            if (this._remoteSetting.getSettingType() == SettingType.Setting_Type_1
                    || this._remoteSetting.getSettingType() == SettingType.Setting_Type_2) {
                detail.setBackgroundColor(0xD2D2D2D2);
            }
        }

        // For types 1 and 2 all four flags are set to true. Other types leave the flags unchanged;
        // they start out false.
        if (this._remoteSetting.getSettingType() == SettingType.Setting_Type_1
                || this._remoteSetting.getSettingType() == SettingType.Setting_Type_2) {
            this.storageSettingInSystem = true;
            this.systemInfoInSystem = true;
            this.pushSettingInSystem = true;
            this.usingExpandableList = true;
        }

        // Clears earlier detail-fragment references when the view is rebuilt. _menuFragment points
        // to this instance so that detail fragments can call back into the menu.
        _cameraFragment = null;
        _storageFormatFragment = null;
        _systemInfoFragment = null;
        _menuFragment = this;
        _languageFragment = null;

        // inflate those menu lists
        CameraView = inflater.inflate(R.layout.remote_setting_menu_item, null);
        // All flat sections inflate the same item layout, so the title and list lookups below use
        // the same IDs in each.
        RecordView = inflater.inflate(R.layout.remote_setting_menu_item, null);
        SystemView = inflater.inflate(R.layout.remote_setting_menu_item, null);
        StorageView = inflater.inflate(R.layout.remote_setting_menu_item, null);
        SystemInfoView = inflater.inflate(R.layout.remote_setting_menu_item,
                null);
        PushSettingView = inflater.inflate(R.layout.remote_setting_menu_item,
                null);

        // Inflated with a null parent, so it receives layout params only in expandable mode, when
        // onCreateView sets them before adding it.
        MainMenuView = inflater.inflate(
                R.layout.remote_setting_menu_expandablelist_item, null);

        // Every section view is added to this container later, in an order that depends on the
        // layout mode and setting type.
        llayout = (LinearLayout) view
                .findViewById(R.id.remote_setting_menu_linearlayout);

        // initialize title of each list
        CameraTitle = (TextView) CameraView
                .findViewById(R.id.remote_setting_menu_title);
        RecordTitle = (TextView) RecordView
                .findViewById(R.id.remote_setting_menu_title);
        SystemTitle = (TextView) SystemView
                .findViewById(R.id.remote_setting_menu_title);
        StorageTitle = (TextView) StorageView
                .findViewById(R.id.remote_setting_menu_title);
        SystemInfoTitle = (TextView) SystemInfoView
                .findViewById(R.id.remote_setting_menu_title);
        PushSettingTitle = (TextView) PushSettingView
                .findViewById(R.id.remote_setting_menu_title);

        // Fixed section titles. The lists below them hold the clickable rows.
        CameraTitle.setText(R.string.remote_setting_camera_setting);
        RecordTitle.setText(R.string.remote_setting_record_setting);
        SystemTitle.setText(R.string.remote_setting_system_setting);
        StorageTitle.setText(R.string.remote_setting_storage_setting);
        SystemInfoTitle.setText(R.string.remote_setting_system_info);
        PushSettingTitle.setText(R.string.remote_setting_push_notification);

        // initialize list
        CameraMenuList = (ListView) CameraView
                .findViewById(R.id.remote_setting_menuListView);
        RecordMenuList = (ListView) RecordView
                .findViewById(R.id.remote_setting_menuListView);
        SystemMenuList = (ListView) SystemView
                .findViewById(R.id.remote_setting_menuListView);
        StorageMenuList = (ListView) StorageView
                .findViewById(R.id.remote_setting_menuListView);
        SystemInfoMenuList = (ListView) SystemInfoView
                .findViewById(R.id.remote_setting_menuListView);
        PushSettingMenuList = (ListView) PushSettingView
                .findViewById(R.id.remote_setting_menuListView);
        // The expandable item layout must put an ExpandableListView under the same list ID, or
        // this cast fails.
        MainMenuList = (ExpandableListView) MainMenuView
                .findViewById(R.id.remote_setting_menuListView);

        // Each isEmpty guard means these structures are built only on the first onCreateView of
        // the instance. Later view rebuilds reuse them. This map starts with seven default
        // languages until updateLangList replaces it.
        if (this.languageMap.isEmpty()) {
            this.languageMap.put(Language.English,
                    _activity
                            .getString(R.string.remote_setting_device_language_english));
            this.languageMap.put(Language.French,
                    _activity
                            .getString(R.string.remote_setting_device_language_french));
            this.languageMap.put(Language.Spnish,
                    _activity
                            .getString(R.string.remote_setting_device_language_spanish));
            this.languageMap.put(Language.German,
                    _activity
                            .getString(R.string.remote_setting_device_language_german));
            this.languageMap.put(Language.Simp_Ch,
                    _activity
                            .getString(R.string.remote_setting_device_language_simp_ch));
            this.languageMap.put(Language.Trad_Ch,
                    _activity
                            .getString(R.string.remote_setting_device_language_trad_ch));
            this.languageMap.put(Language.Japanese,
                    _activity
                            .getString(R.string.remote_setting_device_language_japanese));
        }

        // Four idle-display labels. Their order as a list is set by idleDisplayObjList and
        // idleDisplayListStr, not by this map.
        if (this.idleDisplayMap.isEmpty()) {
            this.idleDisplayMap.put(IdleDisplay.Display_QUAD,
                    _activity
                            .getString(R.string.remote_setting_idle_display_QUAD));
            this.idleDisplayMap.put(IdleDisplay.Display_Smart_QUAD,
                    _activity
                            .getString(R.string.remote_setting_idle_display_smart_QUAD));
            this.idleDisplayMap
                    .put(IdleDisplay.Time_10_Sec_Intervals,
                            _activity
                                    .getString(R.string.remote_setting_idle_display_10sec_intervals));
            this.idleDisplayMap
                    .put(IdleDisplay.Time_5_Sec_Intervals,
                            _activity
                                    .getString(R.string.remote_setting_idle_display_5sec_intervals));
        }

        // Setting types 1 and 2 offer five power-saving choices; other types offer three. The
        // lists built further down must follow the same choice for the dialog indices to line up.
        if (this.powerSavingMap.isEmpty()) {
            switch (this._remoteSetting.getSettingType()) {
            case Setting_Type_1:
            case Setting_Type_2:
                this.powerSavingMap
                        .put(PowerSaving.Screen_Always_On,
                                _activity
                                        .getString(R.string.remote_setting_power_saving_screen_always_on));
                this.powerSavingMap
                        .put(PowerSaving.Screen_Off_Acter_30_Seconds,
                                _activity
                                        .getString(R.string.remote_setting_power_saving_screen_off_30_seconds));
                this.powerSavingMap
                        .put(PowerSaving.Screen_Off_Acter_2_Minutes,
                                _activity
                                        .getString(R.string.remote_setting_power_saving_screen_off_2_min));
                this.powerSavingMap
                        .put(PowerSaving.Screen_Off_Acter_5_Minutes,
                                _activity
                                        .getString(R.string.remote_setting_power_saving_screen_off_5_min));
                this.powerSavingMap
                        .put(PowerSaving.Screen_Off_Acter_10_Minutes,
                                _activity
                                        .getString(R.string.remote_setting_power_saving_screen_off_10_min));

                break;
            default:
                this.powerSavingMap
                        .put(PowerSaving.Screen_Off_Acter_5_Minutes,
                                _activity
                                        .getString(R.string.remote_setting_power_saving_screen_off_5_min));
                this.powerSavingMap
                        .put(PowerSaving.Screen_Off_Acter_10_Minutes,
                                _activity
                                        .getString(R.string.remote_setting_power_saving_screen_off_10_min));
                this.powerSavingMap
                        .put(PowerSaving.Screen_Always_On,
                                _activity
                                        .getString(R.string.remote_setting_power_saving_screen_always_on));
                break;
            }
        }

        // Scan periods exist only for types 1 and 2. The 25-second entry is added only for type 1,
        // so type 1 has six periods and type 2 has five.
        if ((this._remoteSetting.getSettingType() == SettingType.Setting_Type_1
                || this._remoteSetting.getSettingType() == SettingType.Setting_Type_2)
                && this.scanPeriodMap.isEmpty()) {
            // A label is the number of seconds followed by the localized seconds suffix. The same
            // construction is repeated in scanPeriodListStr, so the strings compare equal.
            this.scanPeriodMap.put(
                    ScanPeriod.Period_5s,
                    "5"
                            + _activity
                                    .getString(R.string.remote_setting_seconds_string));
            this.scanPeriodMap.put(
                    ScanPeriod.Period_10s,
                    "10"
                            + _activity
                                    .getString(R.string.remote_setting_seconds_string));
            this.scanPeriodMap.put(
                    ScanPeriod.Period_15s,
                    "15"
                            + _activity
                                    .getString(R.string.remote_setting_seconds_string));
            this.scanPeriodMap.put(
                    ScanPeriod.Period_20s,
                    "20"
                            + _activity
                                    .getString(R.string.remote_setting_seconds_string));
            if (this._remoteSetting.getSettingType() == SettingType.Setting_Type_1) {
                this.scanPeriodMap.put(
                        ScanPeriod.Period_25s,
                        "25"
                                + _activity
                                        .getString(R.string.remote_setting_seconds_string));
            }
            this.scanPeriodMap.put(
                    ScanPeriod.Period_30s,
                    "30"
                            + _activity
                                    .getString(R.string.remote_setting_seconds_string));
        }

        if (this.videoFluencyLevelMap.isEmpty()) {
            this.videoFluencyLevelMap
                    .put(VideoFluencyLevel.Low_Latency_and_Normal_Quality,
                            _activity
                                    .getString(R.string.remote_setting_video_fluency_level_low_latency));
            this.videoFluencyLevelMap
                    .put(VideoFluencyLevel.Medium_Latency_and_Better_Quality,
                            _activity
                                    .getString(R.string.remote_setting_video_fluency_level_medium_latency));
            this.videoFluencyLevelMap
                    .put(VideoFluencyLevel.High_Latency_and_Best_Quality,
                            _activity
                                    .getString(R.string.remote_setting_video_fluency_level_high_latency));
        }

        // Four channel rows, plus a video-fluency row only when resolution support is FHD_HD_VGA
        // or HD_VGA and the setting type is 1 or 2.
        if (this.CameraMenuItems.isEmpty()) {
            CameraMenuItems.add(_activity
                    .getString(R.string.remote_setting_channel_0));
            CameraMenuItems.add(_activity
                    .getString(R.string.remote_setting_channel_1));
            CameraMenuItems.add(_activity
                    .getString(R.string.remote_setting_channel_2));
            CameraMenuItems.add(_activity
                    .getString(R.string.remote_setting_channel_3));

            if (this._remoteSetting.ResolutionSupport() == CameraResolutionSupport.FHD_HD_VGA
                    || this._remoteSetting.ResolutionSupport() == CameraResolutionSupport.HD_VGA) {

                if ((this._remoteSetting.getSettingType() == SettingType.Setting_Type_1
                        || this._remoteSetting.getSettingType() == SettingType.Setting_Type_2)) {
                    CameraMenuItems
                            .add(_activity
                                    .getString(R.string.remote_setting_video_fluency_level));
                }
            }
        }

        // Record rows depend on the setting type. Type 3 gets schedule, sensitivity, area and
        // detection. Types 1 and 2 get schedule, motion detection and area. Other types get
        // schedule and area.
        if (this.RecordMenuItems.isEmpty()) {
            RecordMenuItems.add(_activity
                    .getString(R.string.remote_setting_record_schedule));

            if (this._remoteSetting.getSettingType() == SettingType.Setting_Type_3) {
                RecordMenuItems.add(_activity
                        .getString(R.string.remote_setting_motion_sensitifity));
            }
            if (this._remoteSetting.getSettingType() == SettingType.Setting_Type_1
                    || this._remoteSetting.getSettingType() == SettingType.Setting_Type_2) {
                RecordMenuItems.add(_activity
                        .getString(R.string.remote_setting_motion_detection));
            }
            RecordMenuItems.add(_activity
                    .getString(R.string.remote_setting_motion_area));

            if (this._remoteSetting.getSettingType() == SettingType.Setting_Type_3) {
                RecordMenuItems.add(_activity
                        .getString(R.string.remote_setting_detection));
            }
        }
        
        // The expandable children mirror the flat camera and record rows but have empty sub-texts.
        // The fluency child depends only on resolution support, not on the setting type.
        if (this.usingExpandableList) {
            if (this.CameraExpandableMenuItems.isEmpty()) {
                addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_channel_0), "",
                        CameraExpandableMenuItems);
                addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_channel_1), "",
                        CameraExpandableMenuItems);
                addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_channel_2), "",
                        CameraExpandableMenuItems);
                addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_channel_3), "",
                        CameraExpandableMenuItems);

                if (this._remoteSetting.ResolutionSupport() == CameraResolutionSupport.FHD_HD_VGA
                        || this._remoteSetting.ResolutionSupport() == CameraResolutionSupport.HD_VGA) {
                    addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_video_fluency_level), "",
                            CameraExpandableMenuItems);
                }
            }

            // Motion detection is always added here. Sensitivity and detection are added only for
            // type 3.
            if (this.RecordExpandableMenuItems.isEmpty()) {
                addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_record_schedule), "",
                        RecordExpandableMenuItems);

                if (this._remoteSetting.getSettingType() == SettingType.Setting_Type_3) {
                    addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_motion_sensitifity), "",
                            RecordExpandableMenuItems);
                }
                addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_motion_detection), "",
                        RecordExpandableMenuItems);
                addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_motion_area), "",
                        RecordExpandableMenuItems);

                if (this._remoteSetting.getSettingType() == SettingType.Setting_Type_3) {
                    addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_detection), "",
                            RecordExpandableMenuItems);
                }
            }
        }

        // Default language enums in the same order as the seven default labels in languageListStr.
        // updateLangList replaces both lists together.
        if (this.languageObjList.isEmpty()) {
            this.languageObjList.add(Language.English);
            this.languageObjList.add(Language.French);
            this.languageObjList.add(Language.Spnish);
            this.languageObjList.add(Language.German);
            this.languageObjList.add(Language.Simp_Ch);
            this.languageObjList.add(Language.Trad_Ch);
            this.languageObjList.add(Language.Japanese);
        }

        if (this.idleDisplayObjList.isEmpty()) {
            this.idleDisplayObjList.add(IdleDisplay.Display_QUAD);
            this.idleDisplayObjList.add(IdleDisplay.Display_Smart_QUAD);
            this.idleDisplayObjList.add(IdleDisplay.Time_10_Sec_Intervals);
            this.idleDisplayObjList.add(IdleDisplay.Time_5_Sec_Intervals);
        }

        // Must match the order of powerSavingListStr. Types 1 and 2: always on, 30 s, 2 min, 5
        // min, 10 min. Other types: 5 min, 10 min, always on.
        if (this.powerSavingObjList.isEmpty()) {
            switch (this._remoteSetting.getSettingType()) {
            case Setting_Type_1:
            case Setting_Type_2:
                this.powerSavingObjList.add(PowerSaving.Screen_Always_On);
                this.powerSavingObjList.add(PowerSaving.Screen_Off_Acter_30_Seconds);
                this.powerSavingObjList.add(PowerSaving.Screen_Off_Acter_2_Minutes);
                this.powerSavingObjList.add(PowerSaving.Screen_Off_Acter_5_Minutes);
                this.powerSavingObjList.add(PowerSaving.Screen_Off_Acter_10_Minutes);
                break;
            default:
                this.powerSavingObjList.add(PowerSaving.Screen_Off_Acter_5_Minutes);
                this.powerSavingObjList.add(PowerSaving.Screen_Off_Acter_10_Minutes);
                this.powerSavingObjList.add(PowerSaving.Screen_Always_On);
                break;
            }
        }

        // Same membership rule and order as scanPeriodMap and scanPeriodListStr: 5, 10, 15, 20,
        // then 25 for type 1 only, then 30 seconds.
        if ((this._remoteSetting.getSettingType() == SettingType.Setting_Type_1
                || this._remoteSetting.getSettingType() == SettingType.Setting_Type_2)
                && this.scanPeriodObjList.isEmpty()) {

            this.scanPeriodObjList.add(ScanPeriod.Period_5s);
            this.scanPeriodObjList.add(ScanPeriod.Period_10s);
            this.scanPeriodObjList.add(ScanPeriod.Period_15s);
            this.scanPeriodObjList.add(ScanPeriod.Period_20s);
            if (this._remoteSetting.getSettingType() == SettingType.Setting_Type_1) {
                this.scanPeriodObjList.add(ScanPeriod.Period_25s);
            }
            this.scanPeriodObjList.add(ScanPeriod.Period_30s);
        }

        // Three fluency levels, in the order used by videoFluencyLevelListStr.
        if (this.videoFluencyLevelObjList.isEmpty()) {
            this.videoFluencyLevelObjList
                    .add(VideoFluencyLevel.Low_Latency_and_Normal_Quality);
            this.videoFluencyLevelObjList
                    .add(VideoFluencyLevel.Medium_Latency_and_Better_Quality);
            this.videoFluencyLevelObjList
                    .add(VideoFluencyLevel.High_Latency_and_Best_Quality);
        }

        // The System rows depend on the setting type. Each *InfoIndex is taken as size minus one
        // right after its row is added, so it points to that row whatever rows came before it.
        if (this.SystemMenuItems.isEmpty()) {
            switch (this._remoteSetting.getSettingType()) {
            case Setting_Type_1:
            case Setting_Type_2:
                // The network row is added only for type 2 when network settings are enabled. Its
                // sub-text shows whether the device uses a static IP or DHCP.
                if (networkSettingEnable && this._remoteSetting.getSettingType() == SettingType.Setting_Type_2) {
                    if (this._remoteSetting.netIsStaticIp()) {
                        addMenuItemWithSubItem(
                                _activity
                                        .getString(R.string.remote_setting_network_title),
                                _activity
                                        .getString(R.string.remote_setting_system_info_connection_mode_static),
                                SystemMenuItems);
                    } else {
                        addMenuItemWithSubItem(
                                _activity
                                        .getString(R.string.remote_setting_network_title),
                                _activity
                                        .getString(R.string.remote_setting_system_info_connection_mode_dhcp),
                                SystemMenuItems);
                    }

                    // Push rows are placed among the System rows only when push is supported and
                    // pushSettingInSystem is set. Their sub-text is null, so text2 is left empty.
                    if (this.supportRemotePushSetting) {
                        if (this.pushSettingInSystem) {
                            addMenuItemWithSubItem(
                                    _activity
                                            .getString(R.string.remote_setting_push_notification_setting),
                                    null,
                                    SystemMenuItems);
                            addMenuItemWithSubItem(
                                    _activity
                                            .getString(R.string.remote_setting_push_notification_list),
                                    null, SystemMenuItems);
                        }
                    }
                }

                // The date row's text comes from deviceDateTime when that is available, and from
                // the phone's current date otherwise.
                addMenuDateItemWithSubItem(_activity
                        .getString(R.string.remote_setting_date_time), SystemMenuItems);
                DateTimeInfoIndex = SystemMenuItems.size() - 1;
                
                addMenuItemWithSubItem(
                        _activity
                                .getString(R.string.remote_setting_storage_status),
                        "", SystemMenuItems);

                addMenuItemWithSubItem(
                        _activity
                                .getString(R.string.remote_setting_storage_format),
                        "", SystemMenuItems);

                addMenuItemWithSubItem(
                        _activity
                                .getString(R.string.remote_setting_display),
                        "", SystemMenuItems);

                addMenuItemWithSubItem(
                        _activity.getString(R.string.remote_setting_system_info),
                        "", SystemMenuItems);

                // The sub-text is the label of the device's current scan period. It is null if
                // that period is missing from scanPeriodMap, for example 25 seconds on type 2.
                addMenuItemWithSubItem(
                        _activity.getString(R.string.remote_setting_scan_period),
                        scanPeriodMap.get(this._remoteSetting.getScanPeriod()), SystemMenuItems);
                ScanPeriodInfoIndex = SystemMenuItems.size() - 1;

                // In expandable mode Alarm has its own group, so it is left out of the System rows
                // there.
                if (!this.usingExpandableList) {
                    addMenuItemWithSubItem(
                        _activity
                                .getString(R.string.remote_setting_alarm),
                        "", SystemMenuItems);
                }
                
                break;
            // Default types: date, then language if the languageSetting resource allows it,
            // display, idle display, power saving, and network if enabled.
            default:
                addMenuDateItemWithSubItem(_activity
                        .getString(R.string.remote_setting_date_time), SystemMenuItems);
                DateTimeInfoIndex = SystemMenuItems.size() - 1;

                if (_activity.getResources()
                        .getBoolean(R.bool.languageSetting)) {
                    // The returned map is kept so updateLangList can later refresh this row's
                    // sub-text directly.
                    this.languageSubItem = addMenuItemWithSubItem(
                            _activity
                                    .getString(R.string.remote_setting_device_language),
                            this.languageMap.get(this._remoteSetting
                                    .getLanguage()), SystemMenuItems);
                    LanguageInfoIndex = SystemMenuItems.size() - 1;
                }

                addMenuItemWithSubItem(_activity
                        .getString(R.string.remote_setting_display), "",
                        SystemMenuItems);

                addMenuItemWithSubItem(
                        _activity
                                .getString(R.string.remote_setting_idle_display),
                        this.idleDisplayMap.get(this._remoteSetting
                                .getIdleDisplay()), SystemMenuItems);
                IdleDisplayInfoIndex = SystemMenuItems.size() - 1;

                addMenuItemWithSubItem(
                        _activity
                                .getString(R.string.remote_setting_power_saving),
                        this.powerSavingMap.get(this._remoteSetting
                                .getPowerSaving()), SystemMenuItems);
                PowerSavingInfoIndex = SystemMenuItems.size() - 1;

                if (networkSettingEnable) {
                    if (this._remoteSetting.netIsStaticIp()) {
                        addMenuItemWithSubItem(
                                _activity
                                        .getString(R.string.remote_setting_network_title),
                                _activity
                                        .getString(R.string.remote_setting_system_info_connection_mode_static),
                                SystemMenuItems);
                    } else {
                        addMenuItemWithSubItem(
                                _activity
                                        .getString(R.string.remote_setting_network_title),
                                _activity
                                        .getString(R.string.remote_setting_system_info_connection_mode_dhcp),
                                SystemMenuItems);
                    }
                }
                break;
            }
        }

        // Flat storage, system-info and push sections. Each is shown only when it is added to
        // llayout.
        if (this.StorageMenuItems.isEmpty()) {
            StorageMenuItems.add(_activity
                    .getString(R.string.remote_setting_storage_status));

            StorageMenuItems.add(_activity
                    .getString(R.string.remote_setting_storage_format));
        }

        if (this.SystemInfoMenuItems.isEmpty()) {
            SystemInfoMenuItems.add(_activity
                    .getString(R.string.remote_setting_system_info));
        }

        if (this.PushSettingMenuItems.isEmpty()) {
            PushSettingMenuItems.add(_activity
                    .getString(R.string.remote_setting_push_notification_setting));

            PushSettingMenuItems.add(_activity
                    .getString(R.string.remote_setting_push_notification_list));
        }
        
        // The children for the storage, system-info and push groups are built here, although the
        // groups set up below refer only to System, Network, Record, Camera and Alarm.
        if (this.usingExpandableList) {
            if (this.StorageExpandableMenuItems.isEmpty()) {
                addMenuItemWithSubItem(
                        _activity
                                .getString(R.string.remote_setting_storage_status),
                        "", StorageExpandableMenuItems);

                addMenuItemWithSubItem(
                        _activity
                                .getString(R.string.remote_setting_storage_format),
                        "", StorageExpandableMenuItems);
            }

            if (this.SystemInfoExpandableMenuItems.isEmpty()) {
                addMenuItemWithSubItem(
                        _activity
                                .getString(R.string.remote_setting_storage_format),
                        "", SystemInfoExpandableMenuItems);
            }

            if (this.PushExpandableMenuItems.isEmpty()) {
                addMenuItemWithSubItem(
                        _activity
                                .getString(R.string.remote_setting_push_notification_setting),
                        "", PushExpandableMenuItems);

                addMenuItemWithSubItem(
                        _activity
                                .getString(R.string.remote_setting_push_notification_list),
                        "", PushExpandableMenuItems);
            }

            // Children of the Network group: the connection-mode row, plus the push rows when push
            // is supported.
            if (this.NetworkExpandableMenuItems.isEmpty()) {
                if (this._remoteSetting.netIsStaticIp()) {
                    addMenuItemWithSubItem(
                            _activity
                                    .getString(R.string.remote_setting_network_title),
                            _activity
                                    .getString(R.string.remote_setting_system_info_connection_mode_static),
                            NetworkExpandableMenuItems);
                } else {
                    addMenuItemWithSubItem(
                            _activity
                                    .getString(R.string.remote_setting_network_title),
                            _activity
                                    .getString(R.string.remote_setting_system_info_connection_mode_dhcp),
                            NetworkExpandableMenuItems);
                }

                if (this.supportRemotePushSetting) {
                    addMenuItemWithSubItem(
                            _activity
                                    .getString(R.string.remote_setting_push_notification_setting),
                            "", NetworkExpandableMenuItems);

                    addMenuItemWithSubItem(
                            _activity
                                    .getString(R.string.remote_setting_push_notification_list),
                            "", NetworkExpandableMenuItems);
                }
            }

            if (this.AlarmExpandableMenuItems.isEmpty()) {
                addMenuItemWithSubItem(
                        _activity
                                .getString(R.string.remote_setting_alarm),
                        "", AlarmExpandableMenuItems);
            }
            
            // Groups and children are added in matching order. Type 1 gets System, Network, Record
            // schedule, Camera, Alarm. Type 2 gets the same list without Network. Other types
            // leave both lists empty.
            if (this.MainMenuExpandableMenuItems.isEmpty()) {
                switch (this._remoteSetting.getSettingType()) {
                case Setting_Type_1:
                case Setting_Type_2:
                    addMenuItemWithoutSubItem(
                            _activity
                                    .getString(R.string.remote_setting_system_setting),
                            MainMenuExpandableMenuItems);

                    // The Network group is added only for type 1. The Network children are added
                    // under the same condition below, so positions still line up.
                    if (this._remoteSetting.getSettingType() == SettingType.Setting_Type_1) {
                        addMenuItemWithoutSubItem(
                                _activity
                                        .getString(R.string.remote_setting_network_title),
                                MainMenuExpandableMenuItems);
                    }

                    addMenuItemWithoutSubItem(
                            _activity
                                    .getString(R.string.remote_setting_record_schedule),
                            MainMenuExpandableMenuItems);

                    addMenuItemWithoutSubItem(
                            _activity
                                    .getString(R.string.remote_setting_camera_setting),
                            MainMenuExpandableMenuItems);
                    
                    addMenuItemWithoutSubItem(
                            _activity
                                    .getString(R.string.remote_setting_alarm),
                            MainMenuExpandableMenuItems);

                    // The System group uses SystemMenuItems itself as its children. Any change to
                    // a System row therefore appears in both the flat list and the expandable
                    // list.
                    MainMenuExpandableMenuSecondItems.add(SystemMenuItems);

                    if (this._remoteSetting.getSettingType() == SettingType.Setting_Type_1) {
                        MainMenuExpandableMenuSecondItems.add(NetworkExpandableMenuItems);
                    }

                    MainMenuExpandableMenuSecondItems.add(RecordExpandableMenuItems);
                    MainMenuExpandableMenuSecondItems.add(CameraExpandableMenuItems);
                    MainMenuExpandableMenuSecondItems.add(AlarmExpandableMenuItems);

                    break;
                default:
                    break;
                }
            }
        }

        // A new adapter is built on every onCreateView, around the lists kept from earlier.
        this.CameraAdapter = new ArrayAdapter<String>(_activity,
                android.R.layout.simple_list_item_1, CameraMenuItems);
        this.RecordAdapter = new ArrayAdapter<String>(_activity,
                android.R.layout.simple_list_item_1, RecordMenuItems);
        // The two-line layout shows the Item key in text1 and the SubItem key in text2.
        this.SystemAdapter = new SimpleAdapter(_activity, SystemMenuItems,
                android.R.layout.simple_list_item_2, new String[] { listItem,
                        listSubItem }, new int[] { android.R.id.text1,
                        android.R.id.text2 });
        this.StorageAdapter = new ArrayAdapter<String>(_activity,
                android.R.layout.simple_list_item_1, StorageMenuItems);
        this.SystemInfoAdapter = new ArrayAdapter<String>(_activity,
                android.R.layout.simple_list_item_1, SystemInfoMenuItems);
        this.PushSettingAdapter = new ArrayAdapter<String>(_activity,
                android.R.layout.simple_list_item_1, PushSettingMenuItems);
        // Group rows bind only text1, so groups show their label alone. Child rows use the
        // two-line layout and show label and value. The literal keys here must equal listItem and
        // listSubItem.
        this.MainMenuExpandableAdapter = new SimpleExpandableListAdapter(
                _activity,
                MainMenuExpandableMenuItems,
                R.layout.remote_setting_simple_expandable_list_item_2_2,
                new String[] { "Item", "SubItem" },
                new int[] {
                        android.R.id.text1
                },
                MainMenuExpandableMenuSecondItems,
                android.R.layout.simple_expandable_list_item_2,
                new String[] { "Item", "SubItem" },
                new int[] {
                        android.R.id.text1,
                        android.R.id.text2 });

        this.CameraMenuList.setAdapter(this.CameraAdapter);
        this.RecordMenuList.setAdapter(this.RecordAdapter);
        this.SystemMenuList.setAdapter(this.SystemAdapter);
        this.StorageMenuList.setAdapter(this.StorageAdapter);
        this.SystemInfoMenuList.setAdapter(this.SystemInfoAdapter);
        this.PushSettingMenuList.setAdapter(this.PushSettingAdapter);
        this.MainMenuList.setAdapter(this.MainMenuExpandableAdapter);

        // resize listviews
        this.resizeMenu();

        // A simple_list_item_1 row is itself a TextView, so its text is the label used to pick the
        // action.
        this.CameraMenuList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                            int arg2, long arg3) {
                        TextView subItem = (TextView) arg1;
                        StringBuilder subItemString = new StringBuilder(
                                subItem.getText().length());
                        subItemString.append(subItem.getText());
                        checkAndChangeToCamera(subItemString.toString());
                    }
                });

        this.RecordMenuList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                            int arg2, long arg3) {
                        TextView subItem = (TextView) arg1;
                        StringBuilder subItemString = new StringBuilder(
                                subItem.getText().length());
                        subItemString.append(subItem.getText());
                        checkAndChangeToRecord(subItemString.toString());
                    }
                });

        // For a SimpleAdapter the item ID equals the position, so it can index SystemMenuItems
        // directly. The index is also passed on so choosers can update that row.
        this.SystemMenuList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                            int arg2, long arg3) {
                        int index = (int) arg3;
                        String item = SystemMenuItems.get(index).get(listItem);
                        checkAndChangeToSystem(item, index);
                    }
                });

        this.StorageMenuList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                            int arg2, long arg3) {
                        TextView subItem = (TextView) arg1;
                        StringBuilder subItemString = new StringBuilder(
                                subItem.getText().length());
                        subItemString.append(subItem.getText());
                        checkAndChangeToStorageSetting(subItemString.toString());
                    }
                });

        this.SystemInfoMenuList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                            int arg2, long arg3) {
                        TextView subItem = (TextView) arg1;
                        StringBuilder subItemString = new StringBuilder(
                                subItem.getText().length());
                        subItemString.append(subItem.getText());
                        checkAndChangeToSysteminfo(subItemString.toString());
                    }
                });

        // Uses the row position to read the label, the same way the System list does.
        this.PushSettingMenuList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                            int arg2, long arg3) {
                        int index = (int) arg3;
                        String item = PushSettingMenuItems.get(index);
                        checkAndChangeToPushSetting(item);
                    }
                });
        
        // The group label decides which dispatcher handles a child tap. Returning true marks the
        // click as handled.
        this.MainMenuList
        .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                    int groupPosition, int childPosition, long id) {
                String itemStr = ((HashMap<String, String>) MainMenuExpandableAdapter.getGroup(groupPosition)).get(listItem);
                String subItemStr = ((HashMap<String, String>) MainMenuExpandableAdapter.getChild(groupPosition, childPosition)).get(listItem);
                
                // childPosition is a valid SystemMenuItems index here only because that list is
                // itself the System group's children.
                if (itemStr.equals(_activity.getString(R.string.remote_setting_system_setting))) {
                    checkAndChangeToSystem(subItemStr, childPosition);
                } else if (itemStr.equals(_activity.getString(R.string.remote_setting_record_schedule))) {
                    checkAndChangeToRecord(subItemStr);
                } else if (itemStr.equals(_activity.getString(R.string.remote_setting_network_title))) {
                    checkAndChangeToNetworkSetting(subItemStr);
                } else if (itemStr.equals(_activity.getString(R.string.remote_setting_camera_setting))) {
                    checkAndChangeToCamera(subItemStr);
                } else if (itemStr.equals(_activity.getString(R.string.remote_setting_alarm))) {
                    checkAndChangeToAlarm(subItemStr);
                }
                return true;
            }
            
        });

        // Expandable mode shows only the single expandable view, with 10-pixel margins above and
        // below. It still asks the host for the push device list when push is supported.
        if (this.usingExpandableList) {
            LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            llparams.setMargins(0, 10, 0, 10);
            MainMenuView.setLayoutParams(llparams);
            llayout.addView(MainMenuView);
            if (this.supportRemotePushSetting) {
                handler.sendEmptyMessage(MessageType.GetPushSettingDeviceList.ordinal());
            }
        } else {
            // Flat mode for types 1 and 2. The System section is first, then storage and
            // system-info unless their rows sit inside System, then record and camera, then push
            // when it is supported and not already inside System.
            switch (this._remoteSetting.getSettingType()) {
            case Setting_Type_1:
            case Setting_Type_2:
                LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                llparams.setMargins(0, 10, 0, 10);
                SystemView.setLayoutParams(llparams);
                llayout.addView(SystemView);

                StorageTitle.setLayoutParams(llparams);
                if (!this.storageSettingInSystem) {
                    llayout.addView(StorageView);
                }

                if (!this.systemInfoInSystem) {
                    llayout.addView(SystemInfoView);
                }

                llayout.addView(RecordView);
                llayout.addView(CameraView);

                if (this.supportRemotePushSetting) {
                    if (!this.pushSettingInSystem) {
                        llayout.addView(PushSettingView);
                        handler.sendEmptyMessage(MessageType.GetPushSettingDeviceList.ordinal());
                    }
                }

                break;
            // Flat mode for other types adds the sections in a fixed order. The push section and
            // its device-list request are added only when push is supported.
            default:
                // add those views
                llayout.addView(CameraView);
                llayout.addView(RecordView);
                llayout.addView(SystemView);
                llayout.addView(StorageView);
                llayout.addView(SystemInfoView);

                if (this.supportRemotePushSetting) {
                    llayout.addView(PushSettingView);
                    handler.sendEmptyMessage(MessageType.GetPushSettingDeviceList.ordinal());
                }
                break;
            }
        }

        // Every time the view is created, the host is asked for the language list and the RF power
        // state.
        handler.sendEmptyMessage(MessageType.GetLanguageListForRemoteSetting
                .ordinal());
        handler.sendEmptyMessage(MessageType.GetRfPowerStateForRemoteSetting.ordinal());

        // Default labels in the same order as the default languageObjList. updateLangList replaces
        // both together.
        if (this.languageListStr.isEmpty()) {
            this.languageListStr
                    .add(_activity
                            .getString(R.string.remote_setting_device_language_english));
            this.languageListStr
                    .add(_activity
                            .getString(R.string.remote_setting_device_language_french));
            this.languageListStr
                    .add(_activity
                            .getString(R.string.remote_setting_device_language_spanish));
            this.languageListStr
                    .add(_activity
                            .getString(R.string.remote_setting_device_language_german));
            this.languageListStr
                    .add(_activity
                            .getString(R.string.remote_setting_device_language_simp_ch));
            this.languageListStr
                    .add(_activity
                            .getString(R.string.remote_setting_device_language_trad_ch));
            this.languageListStr
                    .add(_activity
                            .getString(R.string.remote_setting_device_language_japanese));
        }

        if (this.idleDisplayListStr.isEmpty()) {
            this.idleDisplayListStr
                    .add(_activity
                            .getString(R.string.remote_setting_idle_display_QUAD));
            this.idleDisplayListStr
                    .add(_activity
                            .getString(R.string.remote_setting_idle_display_smart_QUAD));
            this.idleDisplayListStr
                    .add(_activity
                            .getString(R.string.remote_setting_idle_display_10sec_intervals));
            this.idleDisplayListStr
                    .add(_activity
                            .getString(R.string.remote_setting_idle_display_5sec_intervals));
        }

        // Same order and type split as powerSavingObjList, so a dialog index picks the matching
        // enum.
        if (this.powerSavingListStr.isEmpty()) {
            switch (this._remoteSetting.getSettingType()) {
            case Setting_Type_1:
            case Setting_Type_2:
                this.powerSavingListStr
                        .add(_activity
                                .getString(R.string.remote_setting_power_saving_screen_always_on));
                this.powerSavingListStr
                        .add(_activity
                                .getString(R.string.remote_setting_power_saving_screen_off_30_seconds));
                this.powerSavingListStr
                        .add(_activity
                                .getString(R.string.remote_setting_power_saving_screen_off_2_min));
                this.powerSavingListStr
                        .add(_activity
                                .getString(R.string.remote_setting_power_saving_screen_off_5_min));
                this.powerSavingListStr
                        .add(_activity
                                .getString(R.string.remote_setting_power_saving_screen_off_10_min));
                break;
            default:
                this.powerSavingListStr
                .add(_activity
                        .getString(R.string.remote_setting_power_saving_screen_off_5_min));
                this.powerSavingListStr
                        .add(_activity
                                .getString(R.string.remote_setting_power_saving_screen_off_10_min));
                this.powerSavingListStr
                        .add(_activity
                                .getString(R.string.remote_setting_power_saving_screen_always_on));
                break;
            }
        }

        // Built the same way as scanPeriodMap, so a row's sub-text equals one of these labels and
        // the chooser can pre-check it.
        if ((this._remoteSetting.getSettingType() == SettingType.Setting_Type_1
                || this._remoteSetting.getSettingType() == SettingType.Setting_Type_2)
                && this.scanPeriodListStr.isEmpty()) {

            this.scanPeriodListStr
                    .add("5"
                            + _activity
                                    .getString(R.string.remote_setting_seconds_string));
            this.scanPeriodListStr
                    .add("10"
                            + _activity
                                    .getString(R.string.remote_setting_seconds_string));
            this.scanPeriodListStr
                    .add("15"
                            + _activity
                                    .getString(R.string.remote_setting_seconds_string));
            this.scanPeriodListStr
                    .add("20"
                            + _activity
                                    .getString(R.string.remote_setting_seconds_string));
            if (this._remoteSetting.getSettingType() == SettingType.Setting_Type_1) {
                this.scanPeriodListStr
                        .add("25"
                                + _activity
                                        .getString(R.string.remote_setting_seconds_string));
            }
            this.scanPeriodListStr
                    .add("30"
                            + _activity
                                    .getString(R.string.remote_setting_seconds_string));
        }

        // Same order as videoFluencyLevelObjList.
        if (this.videoFluencyLevelListStr.isEmpty()) {
            this.videoFluencyLevelListStr
                    .add(_activity
                            .getString(R.string.remote_setting_video_fluency_level_low_latency));
            this.videoFluencyLevelListStr
                    .add(_activity
                            .getString(R.string.remote_setting_video_fluency_level_medium_latency));
            this.videoFluencyLevelListStr
                    .add(_activity
                            .getString(R.string.remote_setting_video_fluency_level_high_latency));
        }

        // Enters the menu level only once, so recreating the view does not add another level.
        if (!this._fragmentLevel.inFragment()) {
            this._fragmentLevel.enterFragment();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // In two-pane mode the detail pane is filled on every resume. Types 1 and 2 open system
        // info; other types open camera channel 0.
        if (this.isTwoPages) {
            switch (this._remoteSetting.getSettingType()) {
            case Setting_Type_1:
            case Setting_Type_2:
                checkAndChangeToSysteminfo(_activity
                        .getString(R.string.remote_setting_system_info));
                break;
            default:
                changeToChannelDetail(0);
                break;
            }
            
        }
    }

    /**************************************************
     * Private method
     **************************************************/
    private void resizeMenu() {
        // Each list sits inside a scroll view, so it is given a fixed height equal to all its
        // rows. This includes lists that were never added to llayout.
        setListViewHeightBasedOnChildren(this.CameraMenuList);
        setListViewHeightBasedOnChildren(this.RecordMenuList);
        setListViewHeightBasedOnChildren(this.SystemMenuList);
        setListViewHeightBasedOnChildren(this.StorageMenuList);
        setListViewHeightBasedOnChildren(this.SystemInfoMenuList);
        setListViewHeightBasedOnChildren(this.PushSettingMenuList);
        setListViewHeightBasedOnChildren(this.MainMenuList);
    }

    /**
     * Returns the new map so the caller can keep a reference to the row; the list stores that same
     * object.
     */
    private HashMap<String, String> addMenuItemWithoutSubItem(String itemInfo,
            ArrayList<HashMap<String, String>> menuItems) {
        HashMap<String, String> item = new HashMap<String, String>();
        item.put(listItem, itemInfo);
        menuItems.add(item);
        return item;
    }

    /**
     * A null subItemInfo is stored as is, and the two-line adapter then leaves text2 empty.
     */
    private HashMap<String, String> addMenuItemWithSubItem(String itemInfo,
            String subItemInfo, ArrayList<HashMap<String, String>> menuItems) {
        HashMap<String, String> item = new HashMap<String, String>();
        item.put(listItem, itemInfo);
        item.put(listSubItem, subItemInfo);
        menuItems.add(item);
        return item;
    }

    /**
     * The row text takes one of two shapes. From the device clock it is the locale date plus "
     * HH:mm". Without it, it is the phone's current date alone. readDateTimeRow accepts both.
     */
    private HashMap<String, String> addMenuDateItemWithSubItem(
            String itemInfo,
            ArrayList<HashMap<String, String>> menuItems) {
        HashMap<String, String> item = new HashMap<String, String>();
        item.put(listItem, itemInfo);

        // With no device time yet, the phone's current date is shown. setDeviceDateTime replaces
        // it once the device reports its clock.
        if (this.deviceDateTime == null) {
            // no date time information from remote server
            // use remote control device's time as init date time
            Date curDate = new Date(System.currentTimeMillis());
            item.put(listSubItem, android.text.format.DateFormat
                    .getDateFormat(_activity).format(curDate));
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            try {
                Date settingDate = formatter.parse(String.format(
                        "%04d/%02d/%02d %02d:%02d",
                        this.deviceDateTime.getShort("year"),
                        this.deviceDateTime.getByte("month"),
                        this.deviceDateTime.getByte("day"),
                        this.deviceDateTime.getByte("hour"),
                        this.deviceDateTime.getByte("minute")));

                String timeString = String.format(" %02d:%02d",
                        this.deviceDateTime.getByte("hour"),
                        this.deviceDateTime.getByte("minute"));
                // The same date-plus-time construction as setDeviceDateTime, so both paths produce
                // rows that readDateTimeRow can read.
                java.text.DateFormat outFormat = android.text.format.DateFormat
                        .getDateFormat(_activity);
                item.put(
                        listSubItem,
                        (new StringBuilder(String.valueOf(outFormat
                                .format(settingDate)))).append(timeString)
                                .toString());
            } catch (ParseException e) {
                // On a parse failure, the row is still added but has no sub-text.
                e.printStackTrace();
            }
        }

        menuItems.add(item);
        return item;
    }

    /**
     * The four channel labels map to channels 0 to 3. The video-fluency row opens a fragment in
     * two-pane mode and a dialog otherwise.
     */
    private void checkAndChangeToCamera(String itemTitle) {
        if (itemTitle.equals(_activity
                .getString(R.string.remote_setting_channel_0))) {
            changeToChannelDetail(0);
        } else if (itemTitle.equals(_activity
                .getString(R.string.remote_setting_channel_1))) {
            changeToChannelDetail(1);
        } else if (itemTitle.equals(_activity
                .getString(R.string.remote_setting_channel_2))) {
            changeToChannelDetail(2);
        } else if (itemTitle.equals(_activity
                .getString(R.string.remote_setting_channel_3))) {
            changeToChannelDetail(3);
        } else if (itemTitle.equals(_activity
                .getString(R.string.remote_setting_video_fluency_level))) {
            if (this.isTwoPages) {
                RemoteSettingVideoFluencyLevelFragment videoFluencyLevelFragment = new RemoteSettingVideoFluencyLevelFragment();
                videoFluencyLevelFragment.setStreamingRx(this._streamingRx);
                videoFluencyLevelFragment.setFragmentLevel(this._fragmentLevel);
                videoFluencyLevelFragment.setTwoPages(this.isTwoPages);
                videoFluencyLevelFragment.setMenuFragment(this._menuFragment);
                videoFluencyLevelFragment
                        .setListStr(this.videoFluencyLevelListStr);
                videoFluencyLevelFragment.setMap(this.videoFluencyLevelMap);
                videoFluencyLevelFragment.setObjList(this.videoFluencyLevelObjList);
                videoFluencyLevelFragment.setChecked(this.videoFluencyLevelMap
                        .get(this._remoteSetting.getVideoFluencyLevel()));
                changeToDetail(videoFluencyLevelFragment);
            } else {
                DialogInterface.OnClickListener ListClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog's "which" is a position in videoFluencyLevelListStr, read
                        // here from the parallel enum list. The choice goes straight to
                        // RemoteSetting because no row shows this value.
                        _remoteSetting
                                .setVideoFluencyLevel(RemoteSettingMenuFragment.this.videoFluencyLevelObjList
                                        .get(which));
                        dialog.cancel();
                    }
                };
                // The entry pre-checked is the label of the device's current fluency level.
                this.showListDialog(
                        _activity
                                .getString(R.string.remote_setting_video_fluency_level),
                        this.videoFluencyLevelListStr
                                .toArray(new String[this.videoFluencyLevelListStr
                                        .size()]),
                        this.videoFluencyLevelMap.get(_remoteSetting
                                .getVideoFluencyLevel()), ListClick);
            }
        }
    }

    /**
     * The record-schedule row picks a fragment by setting type. Types 1 and 2 then branch on the
     * RemoteSetting scheduler type, where 4 selects the Mode4 list and any other value selects
     * Mode1.
     */
    private void checkAndChangeToRecord(String itemTitle) {
        if (itemTitle.equals(_activity
                .getString(R.string.remote_setting_record_schedule))) {
            switch (this._remoteSetting.getSettingType()) {
            case Setting_Type_1:
            case Setting_Type_2:
                if (this._remoteSetting.getRecordSchedulerType() == 4) {
                    RemoteSettingRecordSchedulerMode4FragmentList recordSchedulerFragment = new RemoteSettingRecordSchedulerMode4FragmentList();
                    recordSchedulerFragment.setStreamingRx(this._streamingRx);
                    recordSchedulerFragment.setFragmentLevel(this._fragmentLevel);
                    recordSchedulerFragment.setTwoPages(this.isTwoPages);
                    changeToDetail(recordSchedulerFragment);
                } else {
                    // The Mode1 list also receives the handler and the device clock bundle, which
                    // the other schedule fragments do not get.
                    RemoteSettingRecordSchedulerMode1FragmentList recordSchedulerFragment = new RemoteSettingRecordSchedulerMode1FragmentList();
                    recordSchedulerFragment.setStreamingRx(this._streamingRx);
                    recordSchedulerFragment.setHandler(this.handler);
                    recordSchedulerFragment.setFragmentLevel(this._fragmentLevel);
                    recordSchedulerFragment.setDeviceDateTime(this.deviceDateTime);
                    recordSchedulerFragment.setTwoPages(this.isTwoPages);
                    changeToDetail(recordSchedulerFragment);
                }
                break;
            default:
                RemoteSettingRecordSchedulerFragmentList recordSchedulerFragment = new RemoteSettingRecordSchedulerFragmentList();
                recordSchedulerFragment.setStreamingRx(this._streamingRx);
                recordSchedulerFragment.setFragmentLevel(this._fragmentLevel);
                recordSchedulerFragment.setTwoPages(this.isTwoPages);
                changeToDetail(recordSchedulerFragment);
                break;
            }
        } else if (itemTitle.equals(_activity
                .getString(R.string.remote_setting_motion_sensitifity))) {
            RemoteSettingMotionSensitivityFragmentList motionSensitivityFragment = new RemoteSettingMotionSensitivityFragmentList();
            motionSensitivityFragment.setStreamingRx(this._streamingRx);
            motionSensitivityFragment.setFragmentLevel(this._fragmentLevel);
            // The sensitivity fragment is told there are four channels, matching the four channel
            // rows.
            motionSensitivityFragment.setChannels(4);
            motionSensitivityFragment.setTwoPages(this.isTwoPages);
            changeToDetail(motionSensitivityFragment);
        } else if (itemTitle.equals(_activity
                .getString(R.string.remote_setting_motion_detection))) {
            RemoteSettingMotionDetectionFragment motionSensitivityFragment = new RemoteSettingMotionDetectionFragment();
            motionSensitivityFragment.setStreamingRx(this._streamingRx);
            motionSensitivityFragment.setFragmentLevel(this._fragmentLevel);
            motionSensitivityFragment.setTwoPages(this.isTwoPages);
            changeToDetail(motionSensitivityFragment);
        } else if (itemTitle.equals(_activity
                .getString(R.string.remote_setting_motion_area))) {
            RemoteSettingMotionArea motionAreaFragment = new RemoteSettingMotionArea();
            motionAreaFragment.setStreamingRx(this._streamingRx);
            motionAreaFragment.setFragmentLevel(this._fragmentLevel);
            // Motion area is the only fragment here that receives the camera thumbnails.
            motionAreaFragment.setCameras(this.cameras);
            motionAreaFragment.setTwoPages(this.isTwoPages);
            changeToDetail(motionAreaFragment);
        } else if (itemTitle.equals(_activity
                .getString(R.string.remote_setting_detection))) {
            RemoteSettingDetectionFragmentList detectionFragment = new RemoteSettingDetectionFragmentList();
            detectionFragment.setStreamingRx(this._streamingRx);
            detectionFragment.setFragmentLevel(this._fragmentLevel);
            detectionFragment.setTwoPages(this.isTwoPages);
            changeToDetail(detectionFragment);
        }
    }

    /**
     * Storage status opens a new fragment each time. Storage format is kept in a field so
     * getFormatFragment can return it, and it receives the stored USB details first.
     */
    private void checkAndChangeToStorageSetting(String itemTitle) {
        if (itemTitle.equals(_activity
                .getString(R.string.remote_setting_storage_status))) {
            RemoteSettingStorageStatusFragmentList storageStatusFragment = new RemoteSettingStorageStatusFragmentList();
            storageStatusFragment.setStreamingRx(this._streamingRx);
            storageStatusFragment.setFragmentLevel(this._fragmentLevel);
            storageStatusFragment.setTwoPages(this.isTwoPages);
            changeToDetail(storageStatusFragment);
        } else if (itemTitle.equals(_activity
                .getString(R.string.remote_setting_storage_format))) {
            this._storageFormatFragment = new RemoteSettingStorageFormatFragmentList();
            this._storageFormatFragment.setStreamingRx(this._streamingRx);
            this._storageFormatFragment.setFragmentLevel(this._fragmentLevel);
            this._storageFormatFragment.setHandler(this.handler);
            this._storageFormatFragment.setTwoPages(this.isTwoPages);
            this._storageFormatFragment.setUITimeoutTimer(this._uiTimeoutTimer);
            if (this._usbPartitionIndexMap != null && !this._usbPartitionIndexMap.isEmpty()) {
                this._storageFormatFragment.updateUsbPartitionIndexMap(this._usbPartitionIndexMap);
            }
            if (this._partitionUSB) {
                this._storageFormatFragment.updatePartitionUSB(this._partitionUSB);
            }
            changeToDetail(this._storageFormatFragment);
        }
    }

    /**
     * System info is kept in a field so setSystemInfo can forward device data to it. It receives
     * the stored RF power state when it is created.
     */
    private void checkAndChangeToSysteminfo(String itemTitle) {
        if (itemTitle.equals(_activity
                .getString(R.string.remote_setting_system_info))) {
            this._systemInfoFragment = new RemoteSettingSystemInfoFragmentList();
            this._systemInfoFragment.setStreamingRx(this._streamingRx);
            this._systemInfoFragment.setFragmentLevel(this._fragmentLevel);
            this._systemInfoFragment.setHandler(this.handler);
            this._systemInfoFragment.setTwoPages(this.isTwoPages);
            this._systemInfoFragment.setRfPowerState(this.rfPowerEnhanceEnable);
            changeToDetail(this._systemInfoFragment);
        }
    }

    /**
     * Opens the network fragment only when the label matches. Otherwise it does nothing, which
     * lets the System dispatcher call it for any label.
     */
    private void checkAndChangeToNetworkSetting(String itemTitle) {
        if (itemTitle.equals(_activity
                .getString(R.string.remote_setting_network_title))) {
            RemoteSettingNetworkFragment networkFragment = new RemoteSettingNetworkFragment();
            networkFragment.setStreamingRx(this._streamingRx);
            networkFragment.setFragmentLevel(this._fragmentLevel);
            networkFragment.setTwoPages(this.isTwoPages);
            networkFragment.setMenuFragment(this._menuFragment);
            changeToDetail(networkFragment);
        }
    }

    /**
     * index is the row's position in SystemMenuItems. Choosers read and update that row's sub-text
     * through it.
     */
    private void checkAndChangeToSystem(String itemTitle, final int index) {
        if (itemTitle.equals(_activity
                .getString(R.string.remote_setting_date_time))) {
            changeToDateTimeDetail(index);
        } else if (itemTitle.equals(_activity
                .getString(R.string.remote_setting_device_language))) {
            // The language row is active only when the languageSetting resource is true.
            if (_activity.getResources()
                    .getBoolean(R.bool.languageSetting)) {
                if (this.isTwoPages) {
                    this._languageFragment = new RemoteSettingLanguageFragment();
                    this._languageFragment.setStreamingRx(this._streamingRx);
                    this._languageFragment.setFragmentLevel(this._fragmentLevel);
                    this._languageFragment.setTwoPages(this.isTwoPages);
                    this._languageFragment.setMenuFragment(this._menuFragment);
                    this._languageFragment.setListStr(this.languageListStr);
                    this._languageFragment.setMap(this.languageMap);
                    this._languageFragment.setObjList(this.languageObjList);
                    // The row's current sub-text becomes the checked entry in the language
                    // fragment.
                    this._languageFragment.setChecked(this.SystemMenuItems
                            .get(index).get(listSubItem));
                    changeToDetail(this._languageFragment);
                } else {
                    // When enabled, a non-cancelable confirmation appears first. OK shows the
                    // language list and Cancel does nothing.
                    if (this.showLanguageResetDefault) {
                        Dialog dialog = genDialog(
                                _activity
                                        .getString(R.string.remote_setting_device_language),
                                _activity
                                        .getString(R.string.remote_setting_resotre_to_default_msg),
                                android.R.drawable.ic_dialog_alert,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        showLanguageList(index);
                                    }
                                },
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                    }
                                });

                        dialog.show();
                    } else {
                        this.showLanguageList(index);
                    }
                }
            }
        } else if (itemTitle.equals(_activity
                .getString(R.string.remote_setting_display))) {
            RemoteSettingDisplayFragment displayFragment = new RemoteSettingDisplayFragment();
            displayFragment.setStreamingRx(this._streamingRx);
            displayFragment.setFragmentLevel(this._fragmentLevel);
            displayFragment.setTwoPages(this.isTwoPages);
            changeToDetail(displayFragment);
        } else if (itemTitle.equals(_activity
                .getString(R.string.remote_setting_idle_display))) {
            // In single-pane mode a dialog is used. The row and the device change only when the
            // picked label differs from the row's current text.
            if (this.isTwoPages) {
                RemoteSettingIdleDisplayFragment idleDisplayFragment = new RemoteSettingIdleDisplayFragment();
                idleDisplayFragment.setStreamingRx(this._streamingRx);
                idleDisplayFragment.setFragmentLevel(this._fragmentLevel);
                idleDisplayFragment.setTwoPages(this.isTwoPages);
                idleDisplayFragment.setMenuFragment(this._menuFragment);
                idleDisplayFragment.setListStr(this.idleDisplayListStr);
                idleDisplayFragment.setMap(this.idleDisplayMap);
                idleDisplayFragment.setObjList(this.idleDisplayObjList);
                idleDisplayFragment.setChecked(this.SystemMenuItems.get(index)
                        .get(listSubItem));
                changeToDetail(idleDisplayFragment);
            } else {
                DialogInterface.OnClickListener ListClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!SystemMenuItems.get(index).get(listSubItem)
                                .equals(idleDisplayListStr.get(which))) {
                            updateListSubItem(
                                    SystemMenuList,
                                    SystemAdapter,
                                    SystemMenuItems.get(index),
                                    idleDisplayListStr.get(which));
                            _remoteSetting
                                    .setIdleDisplay(idleDisplayObjList
                                            .get(which));
                        }
                        dialog.cancel();
                    }
                };
                this.showListDialog(SystemMenuItems.get(index).get(listItem),
                        this.idleDisplayListStr.toArray(new String[this.idleDisplayListStr
                                .size()]),
                        SystemMenuItems.get(index).get(listSubItem),
                        ListClick);
            }
        } else if (itemTitle.equals(_activity
                .getString(R.string.remote_setting_power_saving))) {
            // Types 1 and 2 always open the power-saving fragment, even in single-pane mode. Only
            // other single-pane types use the dialog.
            if (this.isTwoPages || this._remoteSetting.getSettingType() == SettingType.Setting_Type_1
                    || this._remoteSetting.getSettingType() == SettingType.Setting_Type_2) {
                RemoteSettingPowerSavingFragment powerSavingFragment = new RemoteSettingPowerSavingFragment();
                powerSavingFragment.setStreamingRx(this._streamingRx);
                powerSavingFragment.setFragmentLevel(this._fragmentLevel);
                powerSavingFragment.setTwoPages(this.isTwoPages);
                powerSavingFragment.setMenuFragment(this._menuFragment);
                powerSavingFragment.setListStr(this.powerSavingListStr);
                powerSavingFragment.setMap(this.powerSavingMap);
                powerSavingFragment.setObjList(this.powerSavingObjList);
                powerSavingFragment.setChecked(this.SystemMenuItems.get(index)
                        .get(listSubItem));
                changeToDetail(powerSavingFragment);
            } else {
                DialogInterface.OnClickListener ListClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!SystemMenuItems.get(index).get(listSubItem)
                                .equals(powerSavingListStr.get(which))) {
                            updateListSubItem(
                                    SystemMenuList,
                                    SystemAdapter,
                                    SystemMenuItems.get(index),
                                    powerSavingListStr.get(which));
                            _remoteSetting
                                    .setPowerSaving(powerSavingObjList
                                            .get(which));
                        }
                        dialog.cancel();
                    }
                };
                this.showListDialog(SystemMenuItems.get(index).get(listItem),
                        this.powerSavingListStr
                                .toArray(new String[this.powerSavingListStr
                                        .size()]),
                        SystemMenuItems.get(index).get(listSubItem),
                        ListClick);
            }
        } else if (itemTitle.equals(_activity
                .getString(R.string.remote_setting_scan_period))) {
            // The two-pane scan-period fragment gets the same lists and checked label that the
            // dialog path uses.
            if (this.isTwoPages) {
                RemoteSettingScanPeriodFragment scanPeriodFragment = new RemoteSettingScanPeriodFragment();
                scanPeriodFragment.setStreamingRx(this._streamingRx);
                scanPeriodFragment.setFragmentLevel(this._fragmentLevel);
                scanPeriodFragment.setTwoPages(this.isTwoPages);
                scanPeriodFragment.setMenuFragment(this._menuFragment);
                scanPeriodFragment.setListStr(this.scanPeriodListStr);
                scanPeriodFragment.setMap(this.scanPeriodMap);
                scanPeriodFragment.setObjList(this.scanPeriodObjList);
                scanPeriodFragment.setChecked(this.SystemMenuItems.get(index)
                        .get(listSubItem));
                changeToDetail(scanPeriodFragment);
            } else {
                DialogInterface.OnClickListener ListClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Like idle display: only a changed period is shown and sent to the
                        // device. The row's text is null for a period the list lacks.
                        if (!scanPeriodListStr.get(which)
                                .equals(SystemMenuItems.get(index).get(listSubItem))) {
                            // Updates the row first and then sends the parallel enum to the
                            // device.
                            updateListSubItem(
                                    SystemMenuList,
                                    SystemAdapter,
                                    SystemMenuItems.get(index),
                                    scanPeriodListStr.get(which));
                            _remoteSetting.setScanPeriod(scanPeriodObjList
                                    .get(which));
                        }
                        dialog.cancel();
                    }
                };
                this.showListDialog(SystemMenuItems.get(index).get(listItem),
                        this.scanPeriodListStr.toArray(new String[this.scanPeriodListStr
                                .size()]),
                        SystemMenuItems.get(index).get(listSubItem),
                        ListClick);
            }
        } else {
            // Any other label is offered to each remaining dispatcher in turn. Each one acts only
            // when the label equals its own resource string.
            checkAndChangeToNetworkSetting(itemTitle);
            checkAndChangeToAlarm(itemTitle);
            // Storage, system-info and push rows appear among the System rows only for types 1 and
            // 2 with the matching flags, so they are dispatched only then.
            if (this._remoteSetting.getSettingType() == SettingType.Setting_Type_1
                    || this._remoteSetting.getSettingType() == SettingType.Setting_Type_2) {
                if (this.storageSettingInSystem) {
                    checkAndChangeToStorageSetting(itemTitle);
                }
                if (this.systemInfoInSystem) {
                    checkAndChangeToSysteminfo(itemTitle);
                }
                if (this.pushSettingInSystem) {
                    checkAndChangeToPushSetting(itemTitle);
                }
            }
        }
    }

    /**
     * Opens a new alarm fragment each time the alarm label is clicked.
     */
    private void checkAndChangeToAlarm(String itemTitle) {
        if (itemTitle.equals(_activity.getString(R.string.remote_setting_alarm))) {
            RemoteSettingAlarmFragment alarmFragment = new RemoteSettingAlarmFragment();
            alarmFragment.setStreamingRx(this._streamingRx);
            alarmFragment.setFragmentLevel(this._fragmentLevel);
            alarmFragment.setTwoPages(this.isTwoPages);
            changeToDetail(alarmFragment);
        }
    }

    /**
     * Both push fragments are kept in fields. The list fragment receives the cached push list
     * right after its transaction is committed, so data received earlier is shown.
     */
    private void checkAndChangeToPushSetting(String itemTitle) {
        if (itemTitle.equals(_activity
                .getString(R.string.remote_setting_push_notification_setting))) {
            this._pushSettingFragment = new RemoteSettingPushSettingFragment();
            this._pushSettingFragment.setStreamingRx(this._streamingRx);
            this._pushSettingFragment.setFragmentLevel(this._fragmentLevel);
            this._pushSettingFragment.setHandler(this.handler);
            this._pushSettingFragment.setTwoPages(this.isTwoPages);
            changeToDetail(this._pushSettingFragment);
            Log.d("", _activity
                    .getString(R.string.remote_setting_push_notification_setting));
        } else if (itemTitle.equals(_activity
                .getString(R.string.remote_setting_push_notification_list))) {
            this._pushListFragment = new RemoteSettingPushListFragment();
            this._pushListFragment.setStreamingRx(this._streamingRx);
            this._pushListFragment.setFragmentLevel(this._fragmentLevel);
            this._pushListFragment.setHandler(this.handler);
            this._pushListFragment.setTwoPages(this.isTwoPages);
            changeToDetail(this._pushListFragment);
            if (this._remotePushList != null) {
                this._pushListFragment.updatePushList(this._remotePushList);
            }
            Log.d("", _activity
                    .getString(R.string.remote_setting_push_notification_list));
        }
    }

    /**
     * Shows every language label with the row's current text pre-checked.
     */
    private void showLanguageList(final int index) {
        DialogInterface.OnClickListener ListClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A row with no text accepts any choice. Otherwise the row and the device change
                // only when the picked label differs from the current one.
                if (SystemMenuItems.get(index).get(listSubItem) == null) {
                    updateListSubItem(SystemMenuList, SystemAdapter,
                            SystemMenuItems.get(index),
                            languageListStr.get(which));
                    _remoteSetting
                            .setLanguage(languageObjList.get(which));
                } else if (!SystemMenuItems.get(index).get(listSubItem)
                        .equals(languageListStr.get(which))) {
                    updateListSubItem(SystemMenuList, SystemAdapter,
                            SystemMenuItems.get(index),
                            languageListStr.get(which));
                    _remoteSetting.setLanguage(languageObjList.get(which));
                }
                dialog.cancel();
            }
        };
        this.showListDialog(SystemMenuItems.get(index).get(listItem),
                this.languageListStr.toArray(new String[this.languageListStr
                        .size()]), SystemMenuItems.get(index)
                        .get(listSubItem), ListClick);
    }

    /**
     * Gives a ListView the height of all its rows, so it does not scroll inside the outer scroll
     * view. Each row is measured at the list's width with no height limit, and one convert view is
     * reused. For example, three 48-pixel rows with a 1-pixel divider give 3 × 48 + 2 × 1 = 146.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // The width is measured in UNSPECIFIED mode, so rows are not squeezed horizontally while
        // being measured.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, view, listView);
            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        // The list must already have layout params, because its height is written into them.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
    
    /**
     * Sums the heights of every group and every child, whether or not the group is expanded.
     * measure(0, 0) measures with no size limits.
     */
    public static void setListViewHeightBasedOnChildren(ExpandableListView listView) {
        ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            View listgroupItem = listAdapter.getGroupView(i, true, null, listView);
            listgroupItem.measure(0, 0);
            totalHeight += listgroupItem.getMeasuredHeight();
            for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                View listchildItem = listAdapter.getChildView(i, j, false, null, listView);
                listchildItem.measure(0, 0);
                totalHeight += listchildItem.getMeasuredHeight();
                // The first child of a group adds its extra height over the group row when that
                // difference is positive. Every other child adds one divider. For example, a
                // 40-pixel group with two 60-pixel children and a 2-pixel divider: 40 + 60 + 20 +
                // 60 + 2 = 182.
                if ((j == 0) && ((listchildItem.getMeasuredHeight()-listgroupItem.getMeasuredHeight())>0)) {
                    totalHeight += (listchildItem.getMeasuredHeight()-listgroupItem.getMeasuredHeight());
                } else {
                    totalHeight += listView.getDividerHeight();
                }
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // One more divider is added between each pair of groups.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * A new camera fragment is created for the channel on every call. In two-pane mode it replaces
     * the detail frame without a back-stack entry. In single-pane mode it replaces the null_layput
     * container and is pushed on the back stack, so Back returns to the menu.
     */
    private void changeToChannelDetail(int channel) {
        // show detail camera fragment
        this._cameraFragment = new RemoteSettingCameraFragment();
        this._cameraFragment.setStreamingRx(this._streamingRx);
        this._cameraFragment.setChannel(channel);
        this._cameraFragment.setFragmentLevel(this._fragmentLevel);
        this._cameraFragment.setHandler(this.handler);
        if (this.isTwoPages) {
            // setTwoPages is called only on the two-pane path, so in single-pane mode the fragment
            // keeps its own default.
            this._cameraFragment.setTwoPages(this.isTwoPages);
            RemoteSettingFragmentBase fragment = this._cameraFragment;

            FragmentTransaction transaction = _activity
                    .getSupportFragmentManager()
                    .beginTransaction();
            transaction.replace(R.id.remote_setting_detail, fragment);

            transaction.commit();
        } else {
            FragmentTransaction transaction = _activity
                    .getSupportFragmentManager()
                    .beginTransaction();
            transaction.replace(R.id.null_layput, this._cameraFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
        // Recorded so that LeaveFragment reaches the camera fragment.
        this.subFragment = this._cameraFragment;
    }

    /**
     * Reads a date row into c. DateFormat.parse(String) reads from the start of the text and need
     * not consume all of it, so only the leading locale date is read there; the " HH:mm" that
     * follows it when the row shows device time is read by hand.
     */
    private static void readDateTimeRow(String shown, java.text.DateFormat inFormat, Calendar c)
            throws ParseException {
        // The locale date parses to midnight of that day. A row without a trailing time therefore
        // produces 00:00.
        c.setTime(inFormat.parse(shown));
        // A trailing space followed by two digits, a colon and two digits means the row came from
        // the device clock. For example, "… 14:30" sets hour 14 from the 5th-to-3rd-last
        // characters and minute 30 from the last two.
        if (shown.matches(".* \\d\\d:\\d\\d")) {
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(shown.substring(shown.length() - 5, shown.length() - 3)));
            c.set(Calendar.MINUTE, Integer.parseInt(shown.substring(shown.length() - 2)));
        }
    }

    /**
     * In two-pane mode a date-time fragment is opened with the row's date, time and the fixed
     * limits. In single-pane mode a dialog with date and time pickers is shown instead.
     */
    private void changeToDateTimeDetail(final int index) {
        if (this.isTwoPages) {
            RemoteSettingDateTimeFragment dateTimeFragment = new RemoteSettingDateTimeFragment();
            dateTimeFragment.setStreamingRx(this._streamingRx);
            dateTimeFragment.setFragmentLevel(this._fragmentLevel);
            dateTimeFragment.setTwoPages(this.isTwoPages);
            dateTimeFragment.setHandler(this.handler);
            dateTimeFragment.setMenuFragment(this._menuFragment);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            Calendar c = Calendar.getInstance();
            Calendar maxCalendar = Calendar.getInstance();
            Calendar minCalendar = Calendar.getInstance();
            // If a parse fails, the rest of the try block is skipped and the fragment opens with
            // only the values already set.
            try {
                java.text.DateFormat inFormat = android.text.format.DateFormat
                        .getDateFormat(_activity);
                readDateTimeRow(SystemMenuItems.get(index).get(listSubItem), inFormat, c);
                dateTimeFragment.setCurrentDate(c);

                // Calendars are created and filled from dateTimeMax and dateTimeMin before being
                // passed to the fragment.
                maxCalendar.setTime(sdf.parse(dateTimeMax));
                dateTimeFragment.setMaxDate(maxCalendar);

                minCalendar.setTime(sdf.parse(dateTimeMin));
                dateTimeFragment.setMinDate(minCalendar);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            changeToDetail(dateTimeFragment);
        } else {
            final Dialog dateTimeDialog = new Dialog(_activity);
            dateTimeDialog.setTitle(R.string.remote_setting_date_time);
            dateTimeDialog.setContentView(R.layout.remote_setting_date_time);
            Button dateTimeOk = (Button) dateTimeDialog
                    .findViewById(R.id.Date_Time_Set);
            Button dateTimeCancel = (Button) dateTimeDialog
                    .findViewById(R.id.Date_Time_Cancel);
            final DatePicker dateInfo = (DatePicker) dateTimeDialog
                    .findViewById(R.id.Date_Time_datePicker);
            // setCalendarViewShown only exists from API 11 (Honeycomb).
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                dateInfo.setCalendarViewShown(false);
            final TimePicker timeInfo = (TimePicker) dateTimeDialog
                    .findViewById(R.id.Date_Time_timePicker);
            // The time picker follows the phone's 12/24-hour setting.
            timeInfo.setIs24HourView(android.text.format.DateFormat
                    .is24HourFormat(_activity));

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            Calendar c = Calendar.getInstance();

            try {
                java.text.DateFormat inFormat = android.text.format.DateFormat
                        .getDateFormat(_activity);
                readDateTimeRow(SystemMenuItems.get(index).get(listSubItem), inFormat, c);
                // Calendar.MONTH and DatePicker months both count from 0, so the value is passed
                // unchanged.
                dateInfo.updateDate(c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH),
                        c.get(Calendar.DATE));
                timeInfo.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
                timeInfo.setCurrentMinute(c.get(Calendar.MINUTE));

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    // c is reused for the limits after the pickers have been loaded with the row's
                    // values, so overwriting it here does not affect them.
                    c.setTime(sdf.parse(dateTimeMax));
                    dateInfo.setMaxDate(c.getTimeInMillis());

                    c.setTime(sdf.parse(dateTimeMin));
                    dateInfo.setMinDate(c.getTimeInMillis());
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            dateTimeCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dateTimeDialog.cancel();
                }
            });

            dateTimeOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker month counts from 0, while the bundle sent to the device counts
                    // from 1.
                    int day = dateInfo.getDayOfMonth();
                    int month = dateInfo.getMonth();
                    int year = dateInfo.getYear();
                    int hour = timeInfo.getCurrentHour();
                    int minute = timeInfo.getCurrentMinute();
                    Log.d("Menu", "Date and Time " + dateInfo.getYear() + "/"
                            + dateInfo.getMonth() + "1/"
                            + dateInfo.getDayOfMonth() + " "
                            + timeInfo.getCurrentHour() + ":"
                            + timeInfo.getCurrentMinute());

                    // send dataTimeSetting to remote server
                    Bundle dateTimeBundle = new Bundle();
                    // The bundle uses the same key names and types that setDeviceDateTime reads.
                    // For example, picker month 2 is sent as byte 3, and hours 0 to 23 fit in a
                    // byte.
                    dateTimeBundle.putShort("year", (short) dateInfo.getYear());
                    dateTimeBundle.putByte("month",
                            (byte) (dateInfo.getMonth() + 1));
                    dateTimeBundle.putByte("day",
                            (byte) dateInfo.getDayOfMonth());
                    dateTimeBundle.putByte("hour",
                            (byte) timeInfo.getCurrentHour().intValue());
                    dateTimeBundle.putByte("minute",
                            (byte) timeInfo.getCurrentMinute().intValue());

                    // The message carries the bundle to the host handler. The row is updated
                    // locally straight away, without waiting for the device to confirm.
                    Message msg = handler
                            .obtainMessage(MessageType.SetDeviceDateTime
                                    .ordinal());
                    msg.setData(dateTimeBundle);
                    msg.sendToTarget();

                    // update date display
                    String newDateTime = android.text.format.DateFormat.getDateFormat(_activity)
                            .format(new java.util.GregorianCalendar(year, month, day).getTime())
                            + String.format(" %02d:%02d", hour, minute);
                    // Builds the row in the same locale-date-plus-" HH:mm" shape, so
                    // readDateTimeRow recovers the time next time. GregorianCalendar also takes a
                    // 0-based month.
                    updateListSubItem(SystemMenuList, SystemAdapter,
                            SystemMenuItems.get(index), newDateTime);

                    dateTimeDialog.cancel();
                }
            });
            dateTimeDialog.show();
        }
    }

    /**
     * Two-pane mode replaces the detail frame without a back-stack entry. Single-pane mode
     * replaces the null_layput container and adds a back-stack entry, so Back returns to the menu.
     */
    private void changeToDetail(RemoteSettingFragmentBase fragment) {
        if (this.isTwoPages) {
            FragmentTransaction transaction = _activity
                    .getSupportFragmentManager()
                    .beginTransaction();
            transaction.replace(R.id.remote_setting_detail, fragment);
            transaction.commit();
        } else {
            FragmentTransaction transaction = _activity
                    .getSupportFragmentManager()
                    .beginTransaction();
            transaction.replace(R.id.null_layput, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
        // The fragment is remembered so that LeaveFragment reaches it.
        this.subFragment = fragment;
    }

    /**
     * Shows a single-choice list with a Cancel button. The listener receives the picked position
     * in listStr, and callers use that position to read their parallel enum list.
     */
    private void showListDialog(String title, String[] listStr,
            String checkedStr, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder listDialog = new AlertDialog.Builder(_activity);
        ArrayList<String> list = new ArrayList<String>(Arrays.asList(listStr));

        DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };

        // checkedItem stops at the first label equal to checkedStr. When none is equal, including
        // when checkedStr is null, it ends at list.size().
        int checkedItem = 0;
        for (checkedItem = 0; checkedItem < list.size(); checkedItem++) {
            if (list.get(checkedItem).equals(checkedStr)) {
                break;
            }
        }

        listDialog.setTitle(title);
        listDialog.setNegativeButton(_activity
                .getString(R.string.button_cancel), cancelClick);
        listDialog.setSingleChoiceItems(listStr, checkedItem, listener);
        listDialog.show();
    }

    /**
     * Writes into the shared row map and sets the adapter again so the ListView redraws.
     * MainMenuExpandableAdapter is created in onCreateView, so this must not run before the view
     * exists.
     */
    private void updateListSubItem(ListView list, SimpleAdapter adapter,
            HashMap<String, String> item, String subItem) {
        item.put(listSubItem, subItem);
        list.setAdapter(adapter);
        // The expandable menu shows the same row maps.
        MainMenuExpandableAdapter.notifyDataSetChanged();
    }

    /**
     * Leaves out a button when its listener is null. The dialog is not cancelable, so it closes
     * only through a button.
     */
    private Dialog genDialog(String title, String msg, int title_icon,
            DialogInterface.OnClickListener positiveEvent,
            DialogInterface.OnClickListener negativeEvent) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(_activity)
                .setIcon(title_icon).setTitle(title).setMessage(msg);
        if (positiveEvent != null) {
            dialog.setPositiveButton(
                    _activity.getString(R.string.button_ok),
                    positiveEvent);
        }
        if (negativeEvent != null) {
            dialog.setNegativeButton(
                    _activity.getString(R.string.button_cancel),
                    negativeEvent);
        }
        dialog.setCancelable(false);
        return dialog.create();
    }
}
