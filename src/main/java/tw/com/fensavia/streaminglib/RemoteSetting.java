/*
 * Holds a device's settings as decoded fields and turns user edits into a compact list of changes.
 * setBinarySetting copies a raw settings block into a 2052-byte buffer. It decodes fixed offsets
 * into per-channel arrays, schedules, enums, network strings and push times, and it clears every
 * per-channel modified flag and the pending-change map. Each setter updates a field and records
 * the offset of the block it touches. modifySettingbinary then walks those offsets once and emits
 * big-endian records, each a two-byte offset, a two-byte length and the value bytes. The decoder
 * reads the setting type, scheduler type, motion-area format, resolution support and quality
 * levels, so those must be set before setBinarySetting; modifyPasswordCommand needs no instance
 * state.
 */
package tw.com.fensavia.streaminglib;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Every per-channel array has four slots, indexed 0 to 3, and most per-channel accessors quietly
 * reject an index outside that range instead of throwing.
 */
public class RemoteSetting
{
	private String TAG = "RemoteSetting";
	/**
	 * Slave identifiers read from the four-byte words at offsets 12, 16, 20 and 24, with their
	 * byte order reversed during decoding.
	 */
	private int[] channelId = new int[4];
	/**
	 * Bit idx of the single active-flag byte gives entry idx, so a flag byte of 0x05 marks
	 * channels 0 and 2 active.
	 */
	private boolean []channelActive = new boolean[4];
	/**
	 * Each value array here has a parallel Modify flag array; modifySettingbinary writes a
	 * channel's value only when its flag is set, and setBinarySetting clears all of the flags.
	 */
	private CameraResolution[] channelResolution = new CameraResolution[4];
	private boolean[] channelResolutionModify = new boolean[4];
	private CameraQuality[] channelQuality = new CameraQuality[4];
	private boolean[] channelQualityModify = new boolean[4];
	private byte []channelStopCondition = new byte[4];
	private boolean[] channelStopConditionModify = new boolean[4];

	/**
	 * Mode-1 schedule items, in stored order. At most six are written back, and decoding drops
	 * fixed-day items whose end time has already passed.
	 */
	private ArrayList<RecordSchedulerItemMode1> recordSchedulerM1 = new ArrayList<RecordSchedulerItemMode1>();
	/**
	 * Five lists: indexes 0 to 3 hold the per-channel mode-3 schedules and index 4 the all-channel
	 * one, while the binary stores the all-channel group first.
	 */
	private ArrayList<ArrayList<RecordSchedulerItem>> recordSchedulerM3 = new ArrayList<ArrayList<RecordSchedulerItem>>();
	private boolean[]channelMotionEnable = new boolean[4];
	private boolean[]channelMotionEnableModify = new boolean[4];
	private MotionSensitivity[] channelMotionSensitivity = new MotionSensitivity[4];
	private boolean[]channelMotionSensitivityModify = new boolean[4];
	/**
	 * Allocated by setBinarySetting as [4][3][3] or [4][6][8] according to _motionAreaFormat. It
	 * stays null until the first decode with a known format, so the motion-area accessors need a
	 * decode first.
	 */
	private boolean[][][] channelMotionArea;
	private boolean[]channelMotionAreaModify = new boolean[4];
	/**
	 * These three start as Error and keep that value until a decode or a setter finds a matching
	 * raw value.
	 */
	private MotionRecordTime motionRecordTime = MotionRecordTime.Error;
	private MotionDetect motionDetect = MotionDetect.Error;
	private VideoLoss videoLoss = VideoLoss.Error;
	/**
	 * A value's position in this list is the byte stored for a mode-1 enable type: 0 is Disable
	 * and 1 is Enable.
	 */
	private ArrayList<RecordSchedulerEnableMode1> recordSchedulerEnableMode1Map = new ArrayList<RecordSchedulerEnableMode1>();
	/**
	 * Maps each mode-1 date kind to a schedule index: FixedDay starts at 0, the three weekday
	 * groups take 14 to 16, the single days 17 to 23 and Everyday 24.
	 */
	private HashMap<RecordSchedulerDateMode1, Integer> recordSchedulerDateMode1Map = new HashMap<RecordSchedulerDateMode1, Integer>();

	private Language language;
	private MainStorage mainStorage;
	/**
	 * Setting types 1 and 2 keep one status in mainStorageStatus. Type 3 splits it between USB and
	 * SD card, where the storage that is not main is set to Disable.
	 */
	private StorageStatus USBStorageStatus;
	private StorageStatus SDCardStorageStatus;
	private StorageStatus mainStorageStatus;
	private boolean recordDateTime;
	private boolean displayDateTime;
	private boolean RSSI;
	private boolean display_sd_usb_status;
	private boolean display_camera;
	private boolean display_network;
	private IdleDisplay idleDisplay;
	private PowerSaving powerSaving;
	private boolean wack_up_on_motion;
	private ScanPeriod scanPeriod;
	private VideoFluencyLevel latencyQualityLevel;
	/**
	 * Each network value has an original copy taken at decode time; modifySettingbinary emits a
	 * network record only when the current value differs from that copy.
	 */
	private boolean isStaticIp;
	private boolean originalIsStaticIp;
	private String ipAddress = new String();
	private String originalIpAddress;
	private String netMask = new String();
	private String originalNetMask;
	private String defaultGw = new String();
	private String originalDefaultGw;
	private String dnsServer = new String();
	private String originalDnsServer;
	private String securityCode = new String();
	private String originalSecurityCode;
	private boolean enablePushNotification;
	private byte minPushInterval;
	/**
	 * The plain push fields hold the decoded period and the New fields the edited one; the period
	 * record is written only when the two sets differ.
	 */
	private byte pushStartHour;
	private byte pushStartMinute;
	private byte pushEndHour;
	private byte pushEndMinute;
	private byte pushStartHourNew;
	private byte pushStartMinuteNew;
	private byte pushEndHourNew;
	private byte pushEndMinuteNew;
	/**
	 * A position in this list is the stored video-fluency byte: 0 is low latency, 1 medium and 2
	 * high.
	 */
	private ArrayList<VideoFluencyLevel> latencyQualityLevelMap = new ArrayList<VideoFluencyLevel>();
	/**
	 * A position in this list is the two-bit mode-4 code: 0 Motion_Detected, 1 Scheduler, 2
	 * Hand_Control, 3 EVENT_TOTAL. This order differs from the enum ordinals.
	 */
	private ArrayList<RecordSchedulerEventTypeMode4> recordSchedulerEventMode4Map = new ArrayList<RecordSchedulerEventTypeMode4>();
	/**
	 * Indexed [channel][day][hour]. The 4 x 7 x 24 = 672 slots take two bits each, 1344 bits or
	 * 168 bytes, which matches OFFSET_MODE4_SCHEDULE_RECORD_LEN.
	 */
	private RecordSchedulerEventTypeMode4[][][] recordSchedulerEventMode4 = 
			new RecordSchedulerEventTypeMode4[4][7][24];
	private ArrayList<RecordSchedulerEnable> recordSchedulerEnableMap = new ArrayList<RecordSchedulerEnable>();
	private ArrayList<RecordSchedulerDate> recordSchedulerDateMap = new ArrayList<RecordSchedulerDate>();
	private ArrayList<Language> languageMap = new ArrayList<Language>();
	private ArrayList<IdleDisplay> idleDisplayMap = new ArrayList<IdleDisplay>();
	/**
	 * The two power-saving lists order the same values differently, so one stored byte means
	 * different intervals: byte 0 is the five-minute timeout in the three-entry list but always-on
	 * in the five-entry list.
	 */
	private ArrayList<PowerSaving> powerSavingMapJSW = new ArrayList<PowerSaving>();
	private ArrayList<PowerSaving> powerSavingMapStd = new ArrayList<PowerSaving>();
	/**
	 * setSettingType points this at one of the two lists above, and both decoding and encoding
	 * index it, so it must be set before either runs.
	 */
	private ArrayList<PowerSaving> powerSavingMap = null;

	private SettingType _settingType;
	/**
	 * Selects the schedule decoder: 1 for the fixed-slot list, 3 for the grouped weekly lists, 4
	 * for the hourly bitmap. setSettingType overwrites it.
	 */
	private int _schedulerType = 3;
	private MotionAreaFormat _motionAreaFormat = MotionAreaFormat.Format_3x3;
	private CameraResolutionSupport _resolutionSupport = CameraResolutionSupport.VGA_CIF;
	private CameraQualityLevels _qualityLevels = CameraQualityLevels.LEVELS_3;
	private boolean _modified;
	/**
	 * Insertion-ordered map from block offset to length. A repeated put keeps the key's first
	 * position, so a block edited many times is emitted once, in first-edit order; the length
	 * value is only logged.
	 */
	private LinkedHashMap<Integer, Integer>  _modifyMap = new LinkedHashMap<Integer, Integer>();

	private ArrayList<ScanPeriod> scanPeriodMapStd = new ArrayList<ScanPeriod>();
	private ArrayList<ScanPeriod> scanPeriodMapGoscan = new ArrayList<ScanPeriod>();
	/**
	 * Assigned by setSettingType for types 1 and 2; the type-3 branch leaves it as it was.
	 */
	private ArrayList<ScanPeriod> scanPeriodMap = null;

	/**
	 * Decode cache, big-endian by default. Absolute reads past the copied data's limit throw, so
	 * the input needs at least 2048 bytes because the highest offset read is 0x7ff.
	 */
	private ByteBuffer _settings = ByteBuffer.allocate(2052);

	/**
	 * Every enum in this class puts Error at ordinal 0, and get(int) turns an ordinal back into a
	 * constant, giving Error for any index outside the array, negative ones included:
	 * SettingType.get(4) and get(-1) both return Error.
	 */
	public enum SettingType {
		Error,
		Setting_Type_1,
		Setting_Type_2,
		Setting_Type_3,
		;
		/**
		 * values() builds a fresh array on every call, so the array is cached once per enum and
		 * get only indexes it.
		 */
		private static final SettingType[] values = SettingType.values();
		public static SettingType get(int value){
			SettingType s;
			try {
				s = values[value];
			} catch ( ArrayIndexOutOfBoundsException e) {
				s = Error;
			}
			return s;
		}
	};

	/**
	 * These ordinals are not the stored codes; encoding and decoding go through
	 * recordSchedulerEventMode4Map, where Scheduler is code 1 although its ordinal is 3.
	 */
	public enum RecordSchedulerEventTypeMode4 {
		Error,
		Motion_Detected,
		Hand_Control,
		Scheduler,
		EVENT_TOTAL,
		;
		private static final RecordSchedulerEventTypeMode4[] values = RecordSchedulerEventTypeMode4.values();
		public static RecordSchedulerEventTypeMode4 get(int value){
			RecordSchedulerEventTypeMode4 r;
			try {
				r = values[value];
			} catch ( ArrayIndexOutOfBoundsException e) {
				r = Error;
			}
			return r;
		}
	};

	/**
	 * Chooses the table that turns a stored resolution byte into a CameraResolution and back.
	 */
	public enum CameraResolutionSupport {
		Error,
		VGA_CIF,
		FHD_HD_VGA,
		HD_VGA,
		;
		private static final CameraResolutionSupport[] values = CameraResolutionSupport.values();
		public static CameraResolutionSupport get(int value){
			CameraResolutionSupport s;
			try {
				s = values[value];
			} catch ( ArrayIndexOutOfBoundsException e) {
				s = Error;
			}
			return s;
		}
	};

	/**
	 * Chooses between the three-step quality table (0 HIGH to 2 LOW) and the four-step one (0 TOP
	 * to 3 LOW).
	 */
	public enum CameraQualityLevels {
		Error,
		LEVELS_3,
		LEVELS_4,
		;
		private static final CameraQualityLevels[] values = CameraQualityLevels.values();
		public static CameraQualityLevels get(int value){
			CameraQualityLevels s;
			try {
				s = values[value];
			} catch ( ArrayIndexOutOfBoundsException e) {
				s = Error;
			}
			return s;
		}
	};

	/**
	 * Chooses the motion grid size and its bit packing: nine bits over two bytes, or six bytes of
	 * eight bits each.
	 */
	public enum MotionAreaFormat {
		Error,
		Format_3x3,
		Format_6x8,
		;
		private static final MotionAreaFormat[] values = MotionAreaFormat.values();
		public static MotionAreaFormat get(int value){
			MotionAreaFormat s;
			try {
				s = values[value];
			} catch ( ArrayIndexOutOfBoundsException e) {
				s = Error;
			}
			return s;
		}
	};

	/**
	 * Stored as an on/off byte at OFFSET_LOST_LINK plus a separate period byte of 5 or 10 seconds.
	 */
	public enum VideoLoss {
		Error,
		OFF,
		Time_5_sec,
		Time_10_sec,
		;
		private static final VideoLoss[] values = VideoLoss.values();
		public static VideoLoss get(int value){
			VideoLoss s;
			try {
				s = values[value];
			} catch ( ArrayIndexOutOfBoundsException e) {
				s = Error;
			}
			return s;
		}
	};

	/**
	 * Types 1 and 2 use only OFF and ON. Type 3 uses OFF or one of the two periods, which are
	 * stored separately as 5 or 10.
	 */
	public enum MotionDetect {
		Error,
		OFF,
		Time_5_sec,
		Time_10_sec,
		ON,
		;
		private static final MotionDetect[] values = MotionDetect.values();
		public static MotionDetect get(int value){
			MotionDetect s;
			try {
				s = values[value];
			} catch ( ArrayIndexOutOfBoundsException e) {
				s = Error;
			}
			return s;
		}
	};

	/**
	 * Matches the per-channel stop-condition byte values 30, 60 and 120.
	 */
	public enum MotionRecordTime {
		Error,
		Time_30_sec,
		Time_60_sec,
		Time_120_sec,
		;
		private static final MotionRecordTime[] values = MotionRecordTime.values();
		public static MotionRecordTime get(int value){
			MotionRecordTime s;
			try {
				s = values[value];
			} catch ( ArrayIndexOutOfBoundsException e) {
				s = Error;
			}
			return s;
		}
	};

	/**
	 * Types 1 and 2 use LOW, MEDIUM and HIGH with a separate enable flag. Type 3 folds the enable
	 * flag into OFF and the three PIR values.
	 */
	public enum MotionSensitivity {
		Error,
		OFF,
		PIR_ON,
		PIR_ON_OR_MOTION_LOW,
		PIR_ON_OR_MOTION_HIGH,
		LOW,
		MEDIUM,
		HIGH,
		;
		private static final MotionSensitivity[] values = MotionSensitivity.values();
		public static MotionSensitivity get(int value){
			MotionSensitivity s;
			try {
				s = values[value];
			} catch ( ArrayIndexOutOfBoundsException e) {
				s = Error;
			}
			return s;
		}
	};

	/**
	 * The stored language byte is a position in languageMap, not this ordinal, so English is byte
	 * 0 while its ordinal is 1.
	 */
	public enum Language {
		Error,
		English,
		French,
		Spnish,
		German,
		Simp_Ch,
		Trad_Ch,
		Japanese,
		Dutch,
		Danish,
		Italian,
		Polish,
		Russian,
		Swedish,
		Portuguese,
		;
		private static final Language[] values = Language.values();
		public static Language get(int value){
			Language s;
			try {
				s = values[value];
			} catch ( ArrayIndexOutOfBoundsException e) {
				s = Error;
			}
			return s;
		}
	};

	/**
	 * Stored on the device as a number of seconds (5 to 30), not as a list position.
	 */
	public enum ScanPeriod {
		Error,
		Period_5s,
		Period_10s,
		Period_15s,
		Period_20s,
		Period_25s,
		Period_30s,
		;
		private static final ScanPeriod[] values = ScanPeriod.values();
		public static ScanPeriod get(int value){
			ScanPeriod s;
			try {
				s = values[value];
			} catch ( ArrayIndexOutOfBoundsException e) {
				s = Error;
			}
			return s;
		}
	};

	public enum VideoFluencyLevel {
		Error,
		Low_Latency_and_Normal_Quality,
		Medium_Latency_and_Better_Quality,
		High_Latency_and_Best_Quality,
		;
		private static final VideoFluencyLevel[] values = VideoFluencyLevel.values();
		public static VideoFluencyLevel get(int value){
			VideoFluencyLevel s;
			try {
				s = values[value];
			} catch ( ArrayIndexOutOfBoundsException e) {
				s = Error;
			}
			return s;
		}
	};

	/**
	 * Mode-3 date kinds. The stored byte is a position in recordSchedulerDateMap, so Mon_Fri is
	 * stored as 0 although its ordinal is 1.
	 */
	public enum RecordSchedulerDate {
		Error,
		Mon_Fri,
		Mon_Sat,
		Sat_Sun,
		Sun,
		Mun,
		Tue,
		Wed,
		Thr,
		Fri,
		Sat,
		Everyday,
		;
		private static final RecordSchedulerDate[] values = RecordSchedulerDate.values();
		public static RecordSchedulerDate get(int value){
			RecordSchedulerDate s;
			try {
				s = values[value];
			} catch ( ArrayIndexOutOfBoundsException e) {
				s = Error;
			}
			return s;
		}
	};

	public enum RecordSchedulerDateMode1 {
		Error,
		FixedDay,
		Mon_Fri,
		Mon_Sat,
		Sat_Sun,
		Sun,
		Mun,
		Tue,
		Wed,
		Thr,
		Fri,
		Sat,
		Everyday,
		;
		private static final RecordSchedulerDateMode1[] values = RecordSchedulerDateMode1.values();
		public static RecordSchedulerDateMode1 get(int value){
			RecordSchedulerDateMode1 s;
			try {
				s = values[value];
			} catch ( ArrayIndexOutOfBoundsException e) {
				s = Error;
			}
			return s;
		}
	};

	/**
	 * Mode-3 enable kinds, stored as their position in recordSchedulerEnableMap: Clear 0,
	 * Continuous_Recording 1, Motion_Detection_Recording 2.
	 */
	public enum RecordSchedulerEnable {
		Error,
		Clear,
		Continuous_Recording,
		Motion_Detection_Recording,
		;
		private static final RecordSchedulerEnable[] values = RecordSchedulerEnable.values();
		public static RecordSchedulerEnable get(int value){
			RecordSchedulerEnable s;
			try {
				s = values[value];
			} catch ( ArrayIndexOutOfBoundsException e) {
				s = Error;
			}
			return s;
		}
	};

	public enum RecordSchedulerEnableMode1 {
		Error,
		Disable,
		Enable,
		;
		private static final RecordSchedulerEnableMode1[] values = RecordSchedulerEnableMode1.values();
		public static RecordSchedulerEnableMode1 get(int value){
			RecordSchedulerEnableMode1 s;
			try {
				s = values[value];
			} catch ( ArrayIndexOutOfBoundsException e) {
				s = Error;
			}
			return s;
		}
	};

	/**
	 * Stored as a position in the three- or four-level table chosen by _qualityLevels.
	 */
	public enum CameraQuality {
		Error,
		TOP,
		HIGH,
		MIDDLE,
		LOW,
		;
		private static final CameraQuality[] values = CameraQuality.values();
		public static CameraQuality get(int value){
			CameraQuality s;
			try {
				s = values[value];
			} catch ( ArrayIndexOutOfBoundsException e) {
				s = Error;
			}
			return s;
		}
	};

	/**
	 * Stored as a byte whose meaning depends on _resolutionSupport; FHD_HD_VGA, for example, uses
	 * 0 FHD, 1 HD and 2 VGA.
	 */
	public enum CameraResolution {
		Error,
		FHD,
		HD,
		VGA,
		CIF,
		;
		private static final CameraResolution[] values = CameraResolution.values();
		public static CameraResolution get(int value){
			CameraResolution s;
			try {
				s = values[value];
			} catch ( ArrayIndexOutOfBoundsException e) {
				s = Error;
			}
			return s;
		}
	};

	/**
	 * Stored as a position in idleDisplayMap, so Display_QUAD is byte 0.
	 */
	public enum IdleDisplay {
		Error,
		Display_QUAD,
		Display_Smart_QUAD,
		Time_10_Sec_Intervals,
		Time_5_Sec_Intervals,
		;
		private static final IdleDisplay[] values = IdleDisplay.values();
		public static IdleDisplay get(int value){
			IdleDisplay s;
			try {
				s = values[value];
			} catch ( ArrayIndexOutOfBoundsException e) {
				s = Error;
			}
			return s;
		}
	};

	public enum PowerSaving {
		Error,
		Screen_Off_Acter_30_Seconds,
		Screen_Off_Acter_2_Minutes,
		Screen_Off_Acter_5_Minutes,
		Screen_Off_Acter_10_Minutes,
		Screen_Always_On,
		;
		private static final PowerSaving[] values = PowerSaving.values();
		public static PowerSaving get(int value){
			PowerSaving s;
			try {
				s = values[value];
			} catch ( ArrayIndexOutOfBoundsException e) {
				s = Error;
			}
			return s;
		}
	};

	/**
	 * The record-mode byte decodes to Enable_Without_Cycle for 0 and Enable_With_Cycle for 1;
	 * Disable is never produced by decoding.
	 */
	public enum StorageStatus {
		Error,
		Disable,
		Enable_Without_Cycle,
		Enable_With_Cycle,
		;
		private static final StorageStatus[] values = StorageStatus.values();
		public static StorageStatus get(int value){
			StorageStatus s;
			try {
				s = values[value];
			} catch ( ArrayIndexOutOfBoundsException e) {
				s = Error;
			}
			return s;
		}
	};

	/**
	 * The main-storage byte is 0 for SD_Card and 1 for USB_Device.
	 */
	public enum MainStorage {
		Error,
		USB_Device,
		SD_Card,
		;
		private static final MainStorage[] values = MainStorage.values();
		public static MainStorage get(int value){
			MainStorage s;
			try {
				s = values[value];
			} catch ( ArrayIndexOutOfBoundsException e) {
				s = Error;
			}
			return s;
		}
	};

	/**
	 * Byte offsets into the settings block, with the lengths written alongside them in change
	 * records. Every offset is below 2048, so it fits the signed short written in each record and
	 * the 2052-byte cache.
	 */
	private interface Setting_Offset {
		public final static int OFFSET_MASTER_ID = 8;
		/**
		 * Four consecutive four-byte slave identifier words, one per channel, starting right after
		 * the master identifier at 8.
		 */
		public final static int OFFSET_SLAVE_ID[] = {12,16,20,24};
		public final static int OFFSET_ID_LEN = 4;
		public final static int OFFSET_MAC_4_DIV_SLAVES_ACTIVE_FLAG = 0x01e4;
		public final static int OFFSET_MAC_4_DIV_SLAVES_ACTIVE_FLAG_LEN = 1;
		/**
		 * Mode-1 schedule: six 16-byte items starting at 0x400, 96 bytes in all. The constants
		 * below are byte positions inside one item.
		 */
		public final static int OFFSET_RECORD_SCHEDULE = 0x0400;
		public final static int OFFSET_RECORD_SCHEDULE_LEN = 96;
		public final static int OFFSET_RECORD_SCHEDULE_ITEMS = 6;
		public final static int OFFSET_RECORD_SCHEDULE_ITEM_LEN = 16;
		public final static int OFFSET_RECORD_SCHEDULE_ENABLE_TYPE = 0;
		public final static int OFFSET_RECORD_SCHEDULE_CAMERA = 1;
		public final static int OFFSET_RECORD_SCHEDULE_INDEX = 2;
		/**
		 * Schedule index values that label the date kinds; recordSchedulerDateMode1Map pairs these
		 * with the RecordSchedulerDateMode1 constants.
		 */
		public final static int OFFSET_RECORD_SCHEDULE_INDEX_EVERYDAY = 24;
		public final static int OFFSET_RECORD_SCHEDULE_INDEX_EVERY_SATURDAY = 23;
		public final static int OFFSET_RECORD_SCHEDULE_INDEX_WEEKDAY_COUNT = 11;
		public final static int OFFSET_RECORD_SCHEDULE_INDEX_WEEKDAY_START = 14;
		public final static int OFFSET_RECORD_SCHEDULE_INDEX_EVERY_SUNDAY = 17;
		public final static int OFFSET_RECORD_SCHEDULE_INDEX_FIXEDDAY_START = 0;
		public final static int OFFSET_NUM_RECORD_SCHEDULE_DATE_SELECTION = 25;
		/**
		 * Year is two bytes, low byte first, followed by month, day and the start and end hour and
		 * minute.
		 */
		public final static int OFFSET_RECORD_SCHEDULE_YEAR_BYTE0 = 4;
		public final static int OFFSET_RECORD_SCHEDULE_YEAR_BYTE1 = 5;
		public final static int OFFSET_RECORD_SCHEDULE_MONTH = 6;
		public final static int OFFSET_RECORD_SCHEDULE_DAY = 7;
		public final static int OFFSET_RECORD_SCHEDULE_START_HOUR = 8;
		public final static int OFFSET_RECORD_SCHEDULE_START_MINUTE = 9;
		public final static int OFFSET_RECORD_SCHEDULE_END_HOUR = 10;
		public final static int OFFSET_RECORD_SCHEDULE_END_MINUTE = 11;
		/**
		 * Motion block: four channels of 16 bytes each from 0x499, 64 bytes; the constants below
		 * are byte positions inside one channel's 16 bytes.
		 */
		public final static int OFFSET_MOTION_DETECTION = 0x0499;
		public final static int OFFSET_MOTION_DETECTION_LEN = 64;
		public final static int OFFSET_MOTION_DETECTION_CHANNEL_DATA_LEN = 16;
		public final static int OFFSET_MOTION_DETECTION_CHANNEL_SET = 0;
		public final static int OFFSET_MOTION_DETECTION_CHANNEL_CAMERA = 1;
		public final static int OFFSET_MOTION_DETECTION_CHANNEL_ROW_COLUMN = 2;
		public final static int OFFSET_MOTION_DETECTION_CHANNEL_SENSITIVITY = 3;
		public final static int OFFSET_MOTION_DETECTION_CHANNEL_SENSITIVITY_LEN = 1;
		public final static int OFFSET_MOTION_DETECTION_CHANNEL_ENABLE = 4;
		public final static int OFFSET_MOTION_DETECTION_CHANNEL_ENABLE_LEN = 1;
		public final static int OFFSET_MOTION_DETECTION_CHANNEL_PRE_TIME = 5;
		public final static int OFFSET_MOTION_DETECTION_CHANNEL_POST_TIME = 6;
		public final static int OFFSET_MOTION_DETECTION_CHANNEL_STOP_CONDITION = 7;
		public final static int OFFSET_MOTION_DETECTION_CHANNEL_STOP_CONDITION_LEN = 1;
		public final static int OFFSET_MOTION_DETECTION_CHANNEL_AREA = 8;
		public final static int OFFSET_MOTION_DETECTION_CHANNEL_AREA_LEN = 8;
		public final static int OFFSET_PIR_RECORDING_1 = 0x052A;
		public final static int OFFSET_PIR_RECORDING_2 = 0x052B;
		public final static int OFFSET_PIR_RECORDING_3 = 0x052C;
		public final static int OFFSET_PIR_RECORDING_4 = 0x052D;
		/**
		 * Hourly mode-4 bitmap of 168 bytes; OFFSET_MODE2_SCHEDULE_RECORD below names the same
		 * starting offset.
		 */
		public final static int OFFSET_MODE4_SCHEDULE_RECORD = 0x052E;
		public final static int OFFSET_MODE4_SCHEDULE_RECORD_LEN = 168;
		public final static int OFFSET_MODE2_SCHEDULE_RECORD = 0x052E;
		/**
		 * Mode-3 schedule at 0x722: five groups of five items of six bytes each, 5 x 5 x 6 = 150
		 * bytes.
		 */
		public final static int OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_ITEMS_PER_GROUP = 5;
		public final static int OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_GROUP = 5;
		public final static int OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_ITEM_LEN = 6;
		public final static int OFFSET_SCREEN_MODE3_SCHEDULE_RECORD = 0x0722;
		public final static int OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_LEN = 150;
		public final static int OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_ENABLE_TYPE = 0;
		public final static int OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_DATE_INDEX = 1;
		public final static int OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_START_HOUR = 2;
		public final static int OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_START_MINUTE = 3;
		public final static int OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_END_HOUR = 4;
		public final static int OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_END_MINUTE = 5;
		public final static int OFFSET_VIDEO_FLUENCY_LEVEL = 0x07bc;
		public final static int OFFSET_VIDEO_FLUENCY_LEVEL_LEN = 1;
		public final static int OFFSET_SCREEN_POWER_SAVE_INTERVAL = 0x0717;
		public final static int OFFSET_SCREEN_POWER_SAVE_INTERVAL_LEN = 1;
		public final static int OFFSET_SCAN_PERIOD = 0x0483;
		public final static int OFFSET_SCAN_PERIOD_LEN = 1;
		public final static int OFFSET_RECORD_MODE = 0x0482;
		public final static int OFFSET_RECORD_MODE_LEN = 1;
		public final static int OFFSET_RECORD_DATE_TIME = 0x0486;
		public final static int OFFSET_RECORD_DATE_TIME_LEN = 1;
		public final static int OFFSET_LOST_LINK = 0x0487;
		public final static int OFFSET_LOST_LINK_LEN = 1;
		public final static int OFFSET_ALARM_MOTION_DETECTION = 0x0488;
		public final static int OFFSET_ALARM_MOTION_DETECTION_LEN = 1;
		public final static int OFFSET_LANGUAGE = 0x0481;
		public final static int OFFSET_LANGUAGE_LEN = 1;
		/**
		 * PIP block: four channels of four bytes from 0x51a; byte 1 of each holds resolution, byte
		 * 2 quality and byte 3 bitrate.
		 */
		public final static int OFFSET_PIP = 0x51a;
		public final static int OFFSET_PIP_LEN = 16;
		public final static int OFFSET_PIP_CHANNEL_DATA_LEN = 4;
		public final static int OFFSET_PIP_CHANNEL_DATA_RESOLUTION = 1;
		public final static int OFFSET_PIP_CHANNEL_DATA_RESOLUTION_LEN = 1;
		public final static int OFFSET_PIP_CHANNEL_DATA_QUALITY = 2;
		public final static int OFFSET_PIP_CHANNEL_DATA_QUALITY_LEN = 1;
		public final static int OFFSET_PIP_CHANNEL_DATA_BITRATE = 3;
		public final static int OFFSET_PIP_CHANNEL_DATA_BITRATE_LEN = 1;
		public final static int OFFSET_ALARM_PIR_DETECTION = 0x048D;
		public final static int OFFSET_IDLE_DISPLAY_ACTION = 0x0489;
		public final static int OFFSET_IDLE_DISPLAY_ACTION_LEN = 1;
		public final static int OFFSET_IDLE_MODE_INTERVAL = 0x048f;
		public final static int OFFSET_MAIN_STORAGE = 0x048c;
		public final static int OFFSET_MAIN_STORAGE_LEN = 1;
		public final static int OFFSET_DISP_RSSI = 0x0490;
		public final static int OFFSET_DISP_RSSI_LEN = 1;
		public final static int OFFSET_DISP_DATE_TIME = 0x0492;
		public final static int OFFSET_DISP_DATE_TIME_LEN = 1;
		public final static int OFFSET_DISP_SD_USB_STATUS = 0x0493;
		public final static int OFFSET_DISP_SD_USB_STATUS_LEN = 1;
		public final static int OFFSET_DISP_CAMERA = 0x0496;
		public final static int OFFSET_DISP_CAMERA_LEN = 1;
		public final static int OFFSET_DISP_NETWORK = 0x07ce;
		public final static int OFFSET_DISP_NETWORK_LEN = 1;
		public final static int OFFSET_MIN_PUSH_INTERVAL = 0x07cc;
		public final static int OFFSET_MIN_PUSH_INTERVAL_LEN = 1;
		public final static int OFFSET_ENABLE_PUSH_NOTIFICATION = 0x07cd;
		public final static int OFFSET_ENABLE_PUSH_NOTIFICATION_LEN = 1;
		/**
		 * Four bytes in order: start hour, start minute, end hour, end minute.
		 */
		public final static int OFFSET_PUSH_TIME_PERIOD = 0x07c8;
		public final static int OFFSET_PUSH_TIME_PERIOD_LEN = 4;
		public final static int OFFSET_WACKUP_ON_MOTION = 0x07e1;
		public final static int OFFSET_WACKUP_ON_MOTION_LEN = 1;
		/**
		 * Network block: a DHCP/static byte, then four-byte IPv4 values and a 12-byte security
		 * code.
		 */
		public final static int OFFSET_NETWORK_DHCP_OR_STATIC_IP = 0x7df;
		public final static int OFFSET_NETWORK_DHCP_OR_STATIC_IP_LEN = 1;
		public final static int OFFSET_NETWORK_IP_ADDRESS = 0x7e2;
		public final static int OFFSET_NETWORK_IP_ADDRESS_LEN = 4;
		public final static int OFFSET_NETWORK_NETWORK_SUBNET_MASK = 0x7e6;
		public final static int OFFSET_NETWORK_NETWORK_SUBNET_MASK_LEN = 4;
		public final static int OFFSET_NETWORK_NETWORK_DEFAULT_GATEWAY = 0x7ea;
		public final static int OFFSET_NETWORK_NETWORK_DEFAULT_GATEWAY_LEN = 4;
		public final static int OFFSET_NETWORK_NETWORK_DNS_SERVER = 0x7ee;
		public final static int OFFSET_NETWORK_NETWORK_DNS_SERVER_LEN = 4;
		public final static int OFFSET_NETWORK_NETWORK_SECURITY_CODE = 0x7f2;
		public final static int OFFSET_NETWORK_NETWORK_SECURITY_CODE_LEN = 12;
		public final static int OFFSET_LOST_LINK_ALARM_PERIOD = 0x7fe;
		public final static int OFFSET_LOST_LINK_ALARM_PERIOD_LEN = 1;
		public final static int OFFSET_MOTION_ALARM_PERIOD = 0x7ff;
		public final static int OFFSET_MOTION_ALARM_PERIOD_LEN = 1;
	}

	/**
	 * Fills the lookup lists whose positions are the stored byte values, sets every mode-4 hour
	 * slot to Motion_Detected, creates five empty mode-3 lists and applies the Setting_Type_3
	 * defaults; no settings are decoded until setBinarySetting runs.
	 */
	public RemoteSetting()
	{
		super();

		recordSchedulerEnableMode1Map.add(RecordSchedulerEnableMode1.Disable);
		recordSchedulerEnableMode1Map.add(RecordSchedulerEnableMode1.Enable);

		recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.FixedDay, Setting_Offset.OFFSET_RECORD_SCHEDULE_INDEX_FIXEDDAY_START);
		recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Mon_Fri, Setting_Offset.OFFSET_RECORD_SCHEDULE_INDEX_WEEKDAY_START);
		recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Mon_Sat, 15);
		recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Sat_Sun, 16);
		recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Sun, Setting_Offset.OFFSET_RECORD_SCHEDULE_INDEX_EVERY_SUNDAY);
		recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Mun, 18);
		recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Tue, 19);
		recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Wed, 20);
		recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Thr, 21);
		recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Fri, 22);
		recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Sat, Setting_Offset.OFFSET_RECORD_SCHEDULE_INDEX_EVERY_SATURDAY);
		recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Everyday, Setting_Offset.OFFSET_RECORD_SCHEDULE_INDEX_EVERYDAY);

		// The order of these adds fixes the two-bit codes used by both mode-4 decoding and
		// encoding, so reordering them changes the wire format.
		recordSchedulerEventMode4Map.add(RecordSchedulerEventTypeMode4.Motion_Detected);
		recordSchedulerEventMode4Map.add(RecordSchedulerEventTypeMode4.Scheduler);
		recordSchedulerEventMode4Map.add(RecordSchedulerEventTypeMode4.Hand_Control);
		recordSchedulerEventMode4Map.add(RecordSchedulerEventTypeMode4.EVENT_TOTAL);

		// Motion_Detected is code 0, so before any decode the mode-4 schedule encodes as 168 zero
		// bytes.
		for ( int channel=0; channel < 4; channel++ ) {
			for ( int day=0; day < 7; day++ ) {
				for ( int hour=0; hour < 24; hour++ ) {
					recordSchedulerEventMode4[channel][day][hour] = RecordSchedulerEventTypeMode4.Motion_Detected;
				}
			}
		}

		// Insertion order fixes the stored bytes: Clear 0, Continuous_Recording 1,
		// Motion_Detection_Recording 2.
		recordSchedulerEnableMap.add(RecordSchedulerEnable.Clear);
		recordSchedulerEnableMap.add(RecordSchedulerEnable.Continuous_Recording);
		recordSchedulerEnableMap.add(RecordSchedulerEnable.Motion_Detection_Recording);

		// Position 0 is Mon_Fri and position 10 Everyday; the Error constant is absent, so it has
		// no stored byte.
		recordSchedulerDateMap.add(RecordSchedulerDate.Mon_Fri);
		recordSchedulerDateMap.add(RecordSchedulerDate.Mon_Sat);
		recordSchedulerDateMap.add(RecordSchedulerDate.Sat_Sun);
		recordSchedulerDateMap.add(RecordSchedulerDate.Sun);
		recordSchedulerDateMap.add(RecordSchedulerDate.Mun);
		recordSchedulerDateMap.add(RecordSchedulerDate.Tue);
		recordSchedulerDateMap.add(RecordSchedulerDate.Wed);
		recordSchedulerDateMap.add(RecordSchedulerDate.Thr);
		recordSchedulerDateMap.add(RecordSchedulerDate.Fri);
		recordSchedulerDateMap.add(RecordSchedulerDate.Sat);
		recordSchedulerDateMap.add(RecordSchedulerDate.Everyday);

		// Only seven languages are listed by default; the others become reachable through
		// updateLanguageList.
		languageMap.add(Language.English);
		languageMap.add(Language.French);
		languageMap.add(Language.Spnish);
		languageMap.add(Language.German);
		languageMap.add(Language.Simp_Ch);
		languageMap.add(Language.Trad_Ch);
		languageMap.add(Language.Japanese);

		idleDisplayMap.add(IdleDisplay.Display_QUAD);
		idleDisplayMap.add(IdleDisplay.Display_Smart_QUAD);
		idleDisplayMap.add(IdleDisplay.Time_10_Sec_Intervals);
		idleDisplayMap.add(IdleDisplay.Time_5_Sec_Intervals);

		// Three-entry power-saving list used by the default (type 3) branch of setSettingType.
		powerSavingMapJSW.add(PowerSaving.Screen_Off_Acter_5_Minutes);
		powerSavingMapJSW.add(PowerSaving.Screen_Off_Acter_10_Minutes);
		powerSavingMapJSW.add(PowerSaving.Screen_Always_On);

		// Five-entry power-saving list used by types 1 and 2, with always-on at position 0.
		powerSavingMapStd.add(PowerSaving.Screen_Always_On);
		powerSavingMapStd.add(PowerSaving.Screen_Off_Acter_30_Seconds);
		powerSavingMapStd.add(PowerSaving.Screen_Off_Acter_2_Minutes);
		powerSavingMapStd.add(PowerSaving.Screen_Off_Acter_5_Minutes);
		powerSavingMapStd.add(PowerSaving.Screen_Off_Acter_10_Minutes);

		// Creates all five lists up front so recordSchedulerM3.get(4) and the per-channel getters
		// work before any decode.
		for (int idx =0; idx < 5; idx++) {
			recordSchedulerM3.add(new ArrayList<RecordSchedulerItem>());
		}

		// Six scan periods for type 1; the list below for type 2 has no 25-second entry.
		scanPeriodMapStd.add(ScanPeriod.Period_5s);
		scanPeriodMapStd.add(ScanPeriod.Period_10s);
		scanPeriodMapStd.add(ScanPeriod.Period_15s);
		scanPeriodMapStd.add(ScanPeriod.Period_20s);
		scanPeriodMapStd.add(ScanPeriod.Period_25s);
		scanPeriodMapStd.add(ScanPeriod.Period_30s);
		
		scanPeriodMapGoscan.add(ScanPeriod.Period_5s);
		scanPeriodMapGoscan.add(ScanPeriod.Period_10s);
		scanPeriodMapGoscan.add(ScanPeriod.Period_15s);
		scanPeriodMapGoscan.add(ScanPeriod.Period_20s);
		scanPeriodMapGoscan.add(ScanPeriod.Period_30s);
		
		latencyQualityLevelMap.add(VideoFluencyLevel.Low_Latency_and_Normal_Quality);
		latencyQualityLevelMap.add(VideoFluencyLevel.Medium_Latency_and_Better_Quality);
		latencyQualityLevelMap.add(VideoFluencyLevel.High_Latency_and_Best_Quality);
		
		// Type 3 is the default, so before any other call powerSavingMap is the three-entry list
		// and _schedulerType is 3.
		setSettingType(SettingType.Setting_Type_3);
	}

	/**
	 * Picks the lookup lists, quality levels and scheduler mode for a device family, then stores
	 * the type. Type 2 empties languageMap, after which decoding keeps the current language and
	 * setLanguage rejects every value until updateLanguageList refills it. Any other value, Error
	 * included, takes the type-3 branch but is still stored as given. Call this before
	 * setQualityLevels and setRecordSchedulerType, because it overwrites both.
	 */
	public void setSettingType(SettingType type)
	{
		switch (type) {
		case Setting_Type_1:
			powerSavingMap = powerSavingMapStd;
			scanPeriodMap = scanPeriodMapStd;
			_qualityLevels = CameraQualityLevels.LEVELS_4;
			_schedulerType = 1;
			break;
		case Setting_Type_2:
			powerSavingMap = powerSavingMapStd;
			scanPeriodMap = scanPeriodMapGoscan;
			_qualityLevels = CameraQualityLevels.LEVELS_4;
			_schedulerType = 1;
			languageMap.clear();
			break;
		// The default branch leaves scanPeriodMap untouched, so after the constructor it is null
		// until type 1 or 2 is chosen.
		default:
			powerSavingMap = powerSavingMapJSW;
			_qualityLevels = CameraQualityLevels.LEVELS_3;
			_schedulerType = 3;
			break;
		}

		_settingType = type;
	}

	public SettingType getSettingType()
	{
		return _settingType;
	}

	/**
	 * Values 1, 3 and 4 pick a schedule decoder in setBinarySetting; any other value leaves every
	 * schedule untouched on decode.
	 */
	public void setRecordSchedulerType(int value) 
	{
		_schedulerType = value;
	}

	public int getRecordSchedulerType()
	{
		return _schedulerType;
	}

	/**
	 * Only the next setBinarySetting resizes channelMotionArea to this format, but the area
	 * accessors and the encoder size their loops from this field right away.
	 */
	public void setMotionAreaFormat(MotionAreaFormat format)
	{
		_motionAreaFormat = format;
	}

	public MotionAreaFormat getMotionAreaFormat() 
	{
		return _motionAreaFormat;
	}

	/**
	 * Read both when decoding PIP resolution bytes and when encoding them, so it must match the
	 * device before either.
	 */
	public void setResolutionSupport(CameraResolutionSupport resolutionSupport)
	{
		_resolutionSupport = resolutionSupport;
	}

	public CameraResolutionSupport ResolutionSupport()
	{
		return _resolutionSupport;
	}

	/**
	 * setSettingType overwrites this, so call it after choosing the setting type.
	 */
	public void setQualityLevels(CameraQualityLevels levels)
	{
		_qualityLevels = levels;
	}

	public CameraQualityLevels QualityLevels()
	{
		return _qualityLevels;
	}

	/**
	 * Replaces the cached block and decodes every field from it, dropping any pending edits. The
	 * argument's remaining bytes are copied and its position advances; more than 2052 bytes throws
	 * BufferOverflowException. A field whose raw byte matches no case keeps its previous value
	 * instead of becoming Error.
	 */
	public void setBinarySetting(ByteBuffer setting)
	{
		// Overwritten once per channel in the loop, so after it ends this holds channel 3's stop
		// condition, and only that value sets motionRecordTime.
		byte motionRetainOfTime = 30;
		_settings.clear();
		_settings.put(setting);
		// After flip the limit equals the copied length, so every absolute get below is bounded by
		// the size of the input.
		_settings.flip();
		_modified = false;
		_modifyMap.clear();

		// With an Error format the old grid stays, and it is still null on a first decode.
		switch (_motionAreaFormat) {
		case Format_3x3:
			channelMotionArea = new boolean[4][3][3];
			break;
		case Format_6x8:
			channelMotionArea = new boolean[4][6][8];
			break;
		default:
			break;
		}

		for (int idx=0; idx < 4; idx++) {
			channelResolutionModify[idx] = false;
			channelQualityModify[idx] = false;
			channelStopConditionModify[idx] = false;
			channelMotionEnableModify[idx] = false;
			channelMotionSensitivityModify[idx] = false;
			channelMotionAreaModify[idx] = false;
		}

		int rawChannelId;
		byte mask = 0x01;
		byte activeChannel = _settings.get(Setting_Offset.OFFSET_MAC_4_DIV_SLAVES_ACTIVE_FLAG);
		int idx;
		for (idx=0; idx < 4; idx++) {
			byte []motionArea = new byte[3];
			// Shift binds tighter than AND, so this tests bit idx of the flag byte: with 0x05,
			// channels 0 and 2 become active.
			if ((mask << idx & activeChannel) != 0) {
				channelActive[idx] = true;
			} else {
				channelActive[idx] = false;
			}
			// getInt reads big-endian and the sum below reverses the four bytes, so stored bytes
			// 01 02 03 04 give 0x04030201; each masked term lands in its own byte, so adding them
			// gives the same result as OR.
			rawChannelId = _settings.getInt(Setting_Offset.OFFSET_SLAVE_ID[idx]);
			channelId[idx] = 
					((rawChannelId & 0x000000ff) << 24) 
					+ 
					((rawChannelId & 0x0000ff00) << 8) 
					+ 
					((rawChannelId & 0x00ff0000) >> 8) 
					+ 
					((rawChannelId >> 24) & 0x000000ff);
			// Channel bytes sit four apart: channel 2's resolution is read from 0x51a + 1 + 8 =
			// 0x523 and its quality from 0x524.
			byte resolution = _settings.get(Setting_Offset.OFFSET_PIP + Setting_Offset.OFFSET_PIP_CHANNEL_DATA_RESOLUTION + (idx * Setting_Offset.OFFSET_PIP_CHANNEL_DATA_LEN));
			byte quality = _settings.get(Setting_Offset.OFFSET_PIP + Setting_Offset.OFFSET_PIP_CHANNEL_DATA_QUALITY + (idx * Setting_Offset.OFFSET_PIP_CHANNEL_DATA_LEN));
			// VGA_CIF and FHD_HD_VGA leave the field unchanged on an unknown byte. HD_VGA maps
			// every byte except 2 to HD, so 0, 1 or any other value all decode as HD.
			switch (_resolutionSupport) {
			case VGA_CIF:
				switch (resolution) {
				case 0:
					channelResolution[idx] = CameraResolution.VGA;
					break;
				case 1:
					channelResolution[idx] = CameraResolution.CIF;
					break;
				default:
					break;
				}
				break;
			case FHD_HD_VGA:
				switch (resolution) {
				case 0:
					channelResolution[idx] = CameraResolution.FHD;
					break;
				case 1:
					channelResolution[idx] = CameraResolution.HD;
					break;
				case 2:
					channelResolution[idx] = CameraResolution.VGA;
					break;
				default:
					break;
				}
				break;
			case HD_VGA:
				switch (resolution) {
				case 0:
					channelResolution[idx] = CameraResolution.HD;
					break;
				case 2:
					channelResolution[idx] = CameraResolution.VGA;
					break;
				default:
					channelResolution[idx] = CameraResolution.HD;
					break;
				}
				break;
			default:
				break;
			}
			// The three-level table starts at HIGH and the four-level one at TOP, so byte 1 means
			// MIDDLE in one and HIGH in the other.
			switch (_qualityLevels) {
			case LEVELS_3:
				switch (quality) {
				case 0:
					channelQuality[idx] = CameraQuality.HIGH;
					break;
				case 1:
					channelQuality[idx] = CameraQuality.MIDDLE;
					break;
				case 2:
					channelQuality[idx] = CameraQuality.LOW;
					break;
				default:
					break;
				}
				break;
			case LEVELS_4:
				switch (quality) {
				case 0:
					channelQuality[idx] = CameraQuality.TOP;
					break;
				case 1:
					channelQuality[idx] = CameraQuality.HIGH;
					break;
				case 2:
					channelQuality[idx] = CameraQuality.MIDDLE;
					break;
				case 3:
					channelQuality[idx] = CameraQuality.LOW;
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			// Per-channel motion bytes sit 16 apart: channel 1's enable flag is at 0x499 + 4 + 16
			// = 0x4AD and its sensitivity at 0x4AC.
			final byte motionEnable = _settings.get
					(Setting_Offset.OFFSET_MOTION_DETECTION + Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_ENABLE + (idx * Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_DATA_LEN));
			final byte motionSensitivity = _settings.get
					(Setting_Offset.OFFSET_MOTION_DETECTION + Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_SENSITIVITY + (idx * Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_DATA_LEN));
			// Types 1 and 2 keep the enable flag and the sensitivity (0 HIGH, 1 MEDIUM, 2 LOW)
			// apart. Type 3 never touches channelMotionEnable: enable 0 gives OFF whatever the
			// sensitivity, and enable 1 maps sensitivity 0, 1, 2 to the PIR values from highest to
			// PIR_ON.
			switch (_settingType) {
			case Setting_Type_1:
			case Setting_Type_2:
				switch (motionEnable) {
				case 0:
					channelMotionEnable[idx] = false;
					break;
				case 1:
					channelMotionEnable[idx] = true;
					break;
				default:
					break;
				}
				switch (motionSensitivity) {
				case 0:
					channelMotionSensitivity[idx] = MotionSensitivity.HIGH;
					break;
				case 1:
					channelMotionSensitivity[idx] = MotionSensitivity.MEDIUM;
					break;
				case 2:
					channelMotionSensitivity[idx] = MotionSensitivity.LOW;
					break;
				default:
					break;
				}
				break;
			default:
				switch (motionEnable) {
				case 0:
					channelMotionSensitivity[idx] = MotionSensitivity.OFF;
					break;
				case 1:
					switch (motionSensitivity) {
					case 0:
						channelMotionSensitivity[idx] = MotionSensitivity.PIR_ON_OR_MOTION_HIGH;
						break;
					case 1:
						channelMotionSensitivity[idx] = MotionSensitivity.PIR_ON_OR_MOTION_LOW;
						break;
					case 2:
						channelMotionSensitivity[idx] = MotionSensitivity.PIR_ON;
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
				break;
			}
			// The 3x3 grid packs nine bits most-significant first: bits 7-5 of the first byte are
			// row 0, bits 4-2 row 1, and bits 1-0 plus bit 7 of the second byte row 2.
			switch (_motionAreaFormat) {
			case Format_3x3:
				final byte motionAreaStart = _settings.get(Setting_Offset.OFFSET_MOTION_DETECTION +
						Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_AREA +
						(idx * Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_DATA_LEN)
						+ 0);
				final byte motionAreaStart1 = _settings.get(Setting_Offset.OFFSET_MOTION_DETECTION +
						Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_AREA +
						(idx * Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_DATA_LEN)
						+ 1);
				// The mask drops any sign bits that the arithmetic shift of a negative byte brings
				// in.
				motionArea[0] = (byte) (motionAreaStart >> 5 & 0x7);
				motionArea[1] = (byte) ((motionAreaStart >> 2) & 0x7);
				// Row 2 joins the low two bits of the first byte with the top bit of the second:
				// first byte 0x03 and second byte 0x80 give 6 | 1 = 7, so all three cells are set.
				motionArea[2] = (byte) ((motionAreaStart << 1 | motionAreaStart1 >> 7 & 0x1) & 0x7);
				for (int row=0; row < 3; row++) {
					// The highest bit of each three-bit row maps to column 0, so a row value of
					// 0b100 gives [true, false, false].
					for (int column=0x02; column >= 0; column--) {
						if ((motionArea[row] & (0x01 << column)) != 0) {
							channelMotionArea[idx][row][0x02 -column] = true;
						} else {
							channelMotionArea[idx][row][0x02 -column] = false;
						}
					}
				}
				break;
			// One byte per row and bit 7 is column 0, so a row byte of 0x81 sets columns 0 and 7.
			case Format_6x8:
				byte[] motionArea6x8 = new byte[6];
				for (int row=0; row < 6; row++) {
					motionArea6x8[row] = (byte) (_settings.get(Setting_Offset.OFFSET_MOTION_DETECTION +
							Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_AREA +
							(idx * Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_DATA_LEN)
							+ row) & 0xff);
				}
				for (int row=0; row < 6; row++) {
					for (int column=0x07; column >= 0; column--) {
						if ((motionArea6x8[row] & (0x01 << column)) != 0) {
							channelMotionArea[idx][row][0x07 - column] = true;
						} else {
							channelMotionArea[idx][row][0x07 - column] = false;
						}
					}
				}
				break;
			default:
				break;
			}
			// The per-channel stop condition is the byte at offset 7 of the channel's 16 bytes.
			motionRetainOfTime = _settings.get(Setting_Offset.OFFSET_MOTION_DETECTION +
					Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_STOP_CONDITION +
					(idx * Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_DATA_LEN));
			channelStopCondition[idx] = motionRetainOfTime;
		}
		switch (_schedulerType) {
		case 1:
			recordSchedulerM1.clear();
			// Captured once, so every fixed-day item in this decode is compared with the same
			// moment.
			Calendar today = Calendar.getInstance();
			for (idx=0; idx < Setting_Offset.OFFSET_RECORD_SCHEDULE_ITEMS; idx++) {
				final int startOffset = Setting_Offset.OFFSET_RECORD_SCHEDULE + 
						(idx * Setting_Offset.OFFSET_RECORD_SCHEDULE_ITEM_LEN);
				// Bytes are read signed, so a value of 0x80 or above is negative and entryAt turns
				// it into Error.
				final int enable = _settings.get(startOffset + Setting_Offset.OFFSET_RECORD_SCHEDULE_ENABLE_TYPE);
				final int index = _settings.get(startOffset + Setting_Offset.OFFSET_RECORD_SCHEDULE_INDEX);
				final int camera = _settings.get(startOffset + Setting_Offset.OFFSET_RECORD_SCHEDULE_CAMERA);
				// Year is stored low byte first: bytes 0x34 then 0x12 give 0x1234. Masking stops a
				// high byte from going negative.
				int year = (_settings.get(startOffset + Setting_Offset.OFFSET_RECORD_SCHEDULE_YEAR_BYTE0) & 0xff)
						+
						((_settings.get(startOffset + Setting_Offset.OFFSET_RECORD_SCHEDULE_YEAR_BYTE1) & 0xff) << 8);
				final int month = _settings.get(startOffset + Setting_Offset.OFFSET_RECORD_SCHEDULE_MONTH);
				final int day = _settings.get(startOffset + Setting_Offset.OFFSET_RECORD_SCHEDULE_DAY);
				final int startHour = _settings.get(startOffset + Setting_Offset.OFFSET_RECORD_SCHEDULE_START_HOUR);
				final int startMinute = _settings.get(startOffset + Setting_Offset.OFFSET_RECORD_SCHEDULE_START_MINUTE);
				final int endHour = _settings.get(startOffset + Setting_Offset.OFFSET_RECORD_SCHEDULE_END_HOUR);
				final int endMinute = _settings.get(startOffset + Setting_Offset.OFFSET_RECORD_SCHEDULE_END_MINUTE);
				Calendar endTime = Calendar.getInstance();
				RecordSchedulerItemMode1 item = new RecordSchedulerItemMode1();
				item.setRecordEnableModeMode1(entryAt(recordSchedulerEnableMode1Map, enable, RecordSchedulerEnableMode1.Error));
				item.setIndex(index);
				item.setCamera(camera);
				item.setYear(year);
				item.setMonth(month);
				item.setDay(day);
				item.setStartTime(startHour, startMinute);
				item.setEndTime(endHour, endMinute);
				// Calendar months are zero-based, hence month-1; seconds and milliseconds keep the
				// values from getInstance.
				endTime.set(year, month-1, day, endHour, endMinute);
				// An end earlier than the start means the slot runs past midnight, so a 22:00 to
				// 02:30 item ends on the following day.
				if (endHour < startHour || 
						(endHour == startHour && endMinute < startMinute))
					endTime.add(Calendar.DATE, 1);
				// Items for which recordDate() reports FixedDay are kept only if their end lies
				// after today; all other items are kept whatever their date fields say.
				if ( item.recordDate() == RecordSchedulerDateMode1.FixedDay ) {
					if ( endTime.after(today) ) {
						recordSchedulerM1.add(item);
					}
				} else
					recordSchedulerM1.add(item);
			}
			break;
		case 3:
			// Binary group 0 is the all-channel group and goes to list 4, while groups 1 to 4 go
			// to channel lists 0 to 3; group 2, for example, fills list 1.
			int scheduleIdx = 0;
			for (idx=0; idx < 5; idx++) {
				if (idx == 0)
					scheduleIdx = 4;
				else 
					scheduleIdx = idx-1;
				recordSchedulerM3.get(scheduleIdx).clear();
				for (int itemIdx=0; itemIdx < Setting_Offset.OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_ITEMS_PER_GROUP; itemIdx++) {
					// Each group is 30 bytes and each item 6, so group 1, item 2 starts at 0x722 +
					// 30 + 12 = 0x74C.
					final int startOffset = Setting_Offset.OFFSET_SCREEN_MODE3_SCHEDULE_RECORD + 
							(idx * Setting_Offset.OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_GROUP * Setting_Offset.OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_ITEM_LEN) + 
							(itemIdx * Setting_Offset.OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_ITEM_LEN);
					final int enable = _settings.get(startOffset + Setting_Offset.OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_ENABLE_TYPE);
					final int date = _settings.get(startOffset + Setting_Offset.OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_DATE_INDEX);
					final int startHour = _settings.get(startOffset + Setting_Offset.OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_START_HOUR);
					final int startMinute = _settings.get(startOffset + Setting_Offset.OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_START_MINUTE);
					final int endHour = _settings.get(startOffset + Setting_Offset.OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_END_HOUR);
					final int endMinute = _settings.get(startOffset + Setting_Offset.OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_END_MINUTE);
					RecordSchedulerItem item = new RecordSchedulerItem();
					// Enable and date bytes are positions in their lookup lists; a byte outside
					// the list, such as 11 for the date, gives Error.
					item.setRecordEnableMode(entryAt(recordSchedulerEnableMap, enable, RecordSchedulerEnable.Error));
					item.setRecordDateIndex(entryAt(recordSchedulerDateMap, date, RecordSchedulerDate.Error));
					item.setStartTime(startHour, startMinute);
					item.setEndTime(endHour, endMinute);
					recordSchedulerM3.get(scheduleIdx).add(item);
				}
			}
			break;
		// Mode 4 stores two bits per hour, four hours per byte, lowest bits first, ordered by
		// channel, then day, then hour. Channel 1, day 0, hour 5 is slot 173, so bit 346: byte 43,
		// shift 2.
		case 4:
			int bit_used = 0;
			for ( int channel=0; channel < 4; channel++ ) {
				for ( int day=0; day < 7; day++ ) {
					for ( int hour=0; hour < 24; hour++ ) {
						int shift_bits = (bit_used & 0x7);
						byte event_type = _settings.get(
								Setting_Offset.OFFSET_MODE4_SCHEDULE_RECORD  + 
								bit_used / 8);
						// Shifting a negative byte brings in sign bits, but the mask keeps only
						// the two wanted bits, so the code is always 0 to 3 and always found in
						// the four-entry list.
						event_type = (byte) (event_type >> shift_bits);
						event_type = (byte) (event_type & 0x3);
						recordSchedulerEventMode4[channel][day][hour] = 
								entryAt(recordSchedulerEventMode4Map, event_type, RecordSchedulerEventTypeMode4.Error);
						bit_used += 2;
					}
				}
			}
			break;
		default:
			break;
		}
		// All three values fit in a signed byte; any other stop condition leaves motionRecordTime
		// unchanged.
		switch (motionRetainOfTime) {
		case 30:
			motionRecordTime = MotionRecordTime.Time_30_sec;
			break;
		case 60:
			motionRecordTime = MotionRecordTime.Time_60_sec;
			break;
		case 120:
			motionRecordTime = MotionRecordTime.Time_120_sec;
			break;
		default:
			break;
		}

		// Unlike most fields, status starts as Error and is assigned as such when the record-mode
		// byte is neither 0 nor 1.
		StorageStatus status = StorageStatus.Error;
		final byte mainStorageRemote = _settings.get(Setting_Offset.OFFSET_MAIN_STORAGE);
		final byte recordMode = _settings.get(Setting_Offset.OFFSET_RECORD_MODE);
		switch (recordMode) {
		case 0:
			status = StorageStatus.Enable_Without_Cycle;
			break;
		case 1:
			status = StorageStatus.Enable_With_Cycle;
			break;
		default:
			break;
		}
		// Types 1 and 2 keep one status. Type 3 gives the status to the main storage and sets the
		// other to Disable; a main-storage byte other than 0 or 1 leaves all three storage fields
		// unchanged.
		switch (_settingType) {
		case Setting_Type_1:
		case Setting_Type_2:
			switch (mainStorageRemote) {
			case 0:
				mainStorage = MainStorage.SD_Card;
				break;
			case 1:
				mainStorage = MainStorage.USB_Device;
				break;
			default:
				break;
			}
			mainStorageStatus = status;
			break;
		default:
			switch (mainStorageRemote) {
			case 0:
				mainStorage = MainStorage.SD_Card;
				USBStorageStatus = StorageStatus.Disable;
				SDCardStorageStatus = status;
				break;
			case 1:
				mainStorage = MainStorage.USB_Device;
				SDCardStorageStatus = StorageStatus.Disable;
				USBStorageStatus = status;
				break;
			default:
				break;
			}
			break;
		}

		final byte lossLink = _settings.get(Setting_Offset.OFFSET_LOST_LINK);
		final byte lossLinkAlarm = _settings.get(Setting_Offset.OFFSET_LOST_LINK_ALARM_PERIOD);
		// The flag alone gives OFF. A set flag needs a period of 5 or 10; with any other period, 0
		// included, videoLoss keeps its previous value.
		switch (lossLink) {
		case 0:
			videoLoss = VideoLoss.OFF;
			break;
		case 1:
			switch (lossLinkAlarm) {
			case 5:
				videoLoss = VideoLoss.Time_5_sec;
				break;
			case 10:
				videoLoss = VideoLoss.Time_10_sec;
				break;
			case 0:
			default:
				break;
			}
			break;
		default:
			break;
		}

		final byte alarmMotion = _settings.get(Setting_Offset.OFFSET_ALARM_MOTION_DETECTION);
		final byte alarmPeriod = _settings.get(Setting_Offset.OFFSET_MOTION_ALARM_PERIOD);
		// Types 1 and 2 ignore the period byte and give ON. Type 3 needs a period of 5 or 10 for a
		// set flag, and keeps the previous value otherwise.
		switch (_settingType) {
		case Setting_Type_1:
		case Setting_Type_2:
			switch (alarmMotion) {
			case 0:
				motionDetect = MotionDetect.OFF;
				break;
			case 1:
				motionDetect = MotionDetect.ON;
				break;
			default:
				break;
			}
			break;
		default:
			switch (alarmMotion) {
			case 0:
				motionDetect = MotionDetect.OFF;
				break;
			case 1:
				switch (alarmPeriod) {
				case 5:
					motionDetect = MotionDetect.Time_5_sec;
					break;
				case 10:
					motionDetect = MotionDetect.Time_10_sec;
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			break;
		}

		final byte languageIndex = _settings.get(Setting_Offset.OFFSET_LANGUAGE);
		// Skipped when the list is empty, as after setSettingType(Setting_Type_2); a byte outside
		// the list keeps the current language.
		if (!languageMap.isEmpty())
			language = entryAt(languageMap, languageIndex, language);
		switch (_settings.get(Setting_Offset.OFFSET_DISP_RSSI)) {
		case 0:
			RSSI = false;
			break;
		case 1:
			RSSI = true;
			break;
		default:
			break;
		}

		final byte recordDate = _settings.get(Setting_Offset.OFFSET_RECORD_DATE_TIME);
		switch (recordDate) {
		case 0:
			recordDateTime = false;
			break;
		case 1:
			recordDateTime = true;
			break;
		default:
			break;
		}

		final byte displayDate = _settings.get(Setting_Offset.OFFSET_DISP_DATE_TIME);
		switch (displayDate) {
		case 0:
			displayDateTime = false;
			break;
		case 1:
			displayDateTime = true;
			break;
		default:
			break;
		}
		
		final byte displayUSB = _settings.get(Setting_Offset.OFFSET_DISP_SD_USB_STATUS);
		switch (displayUSB) {
		case 0:
			display_sd_usb_status = false;
			break;
		case 1:
			display_sd_usb_status = true;
			break;
		default:
			break;
		}

		final byte displayCamera = _settings.get(Setting_Offset.OFFSET_DISP_CAMERA);
		switch (displayCamera) {
		case 0:
			display_camera = false;
			break;
		case 1:
			display_camera = true;
			break;
		default:
			break;
		}

		final byte displayNetwork = _settings.get(Setting_Offset.OFFSET_DISP_NETWORK);
		switch (displayNetwork) {
		case 0:
			display_network = false;
			break;
		case 1:
			display_network = true;
			break;
		default:
			break;
		}

		final byte idlemode = _settings.get(Setting_Offset.OFFSET_IDLE_DISPLAY_ACTION);
		final byte idletime = _settings.get(Setting_Offset.OFFSET_IDLE_MODE_INTERVAL);
		// Idle mode is a position in idleDisplayMap; a byte of 4 or more, or a negative one, keeps
		// the previous value.
		idleDisplay = entryAt(idleDisplayMap, idlemode, idleDisplay);

		final byte powersave = _settings.get(Setting_Offset.OFFSET_SCREEN_POWER_SAVE_INTERVAL);
		// The same byte means a different interval depending on which list setSettingType chose
		// for powerSavingMap.
		powerSaving = entryAt(powerSavingMap, powersave, powerSaving);

		final byte wup = _settings.get(Setting_Offset.OFFSET_WACKUP_ON_MOTION);
		switch (wup) {
		case 0:
			wack_up_on_motion = false;
			break;
		case 1:
			wack_up_on_motion = true;
			break;
		default:
			break;
		}

		// Scan period and fluency are read only for types 1 and 2. The scan byte is a number of
		// seconds, and any byte that is not one of the six values falls back to Period_5s instead
		// of keeping the old value.
		if (_settingType == SettingType.Setting_Type_1 || _settingType == SettingType.Setting_Type_2) {
			final byte scan = _settings.get(Setting_Offset.OFFSET_SCAN_PERIOD);
			final byte videofluency = _settings.get(Setting_Offset.OFFSET_VIDEO_FLUENCY_LEVEL);
			switch (scan) {
			case 5:
				scanPeriod = ScanPeriod.Period_5s;
				break;
			case 10:
				scanPeriod = ScanPeriod.Period_10s;
				break;
			case 15:
				scanPeriod = ScanPeriod.Period_15s;
				break;
			case 20:
				scanPeriod = ScanPeriod.Period_20s;
				break;
			case 25:
				scanPeriod = ScanPeriod.Period_25s;
				break;
			case 30:
				scanPeriod = ScanPeriod.Period_30s;
				break;
			default:
				scanPeriod = ScanPeriod.Period_5s;
				break;
			}
			latencyQualityLevel = entryAt(latencyQualityLevelMap, videofluency, latencyQualityLevel);
		}

		final byte netSetting = _settings.get(Setting_Offset.OFFSET_NETWORK_DHCP_OR_STATIC_IP);
		byte []array = new byte[4];
		char []character = new char[13];
		int npos =0;
		// Any non-zero byte counts as a static address, not just 1.
		if (netSetting == 0)
			isStaticIp = false;
		else
			isStaticIp = true;
		// Each decode resets the baseline for change detection, so an edit made before this call
		// and not yet sent is compared against the new values.
		originalIsStaticIp = isStaticIp;
		for ( int i = 0; i < 4; i++)
			array[i] = _settings.get(Setting_Offset.OFFSET_NETWORK_IP_ADDRESS + i);
		// Masking turns each signed byte into 0 to 255, so a stored 0xC0 prints as 192, not -64.
		ipAddress = String.format("%d.%d.%d.%d",
				array[0]&0xff,
				array[1]&0xff,
				array[2]&0xff,
				array[3]&0xff);
		originalIpAddress = new String(ipAddress);

		for ( int i = 0; i < 4; i++)
			array[i] = _settings.get(Setting_Offset.OFFSET_NETWORK_NETWORK_SUBNET_MASK + i);
		netMask = String.format("%d.%d.%d.%d",
				array[0]&0xff,
				array[1]&0xff,
				array[2]&0xff,
				array[3]&0xff);
		originalNetMask = new String(netMask);

		for ( int i = 0; i < 4; i++)
			array[i] = _settings.get(Setting_Offset.OFFSET_NETWORK_NETWORK_DEFAULT_GATEWAY + i);
		defaultGw = String.format("%d.%d.%d.%d",
				array[0]&0xff,
				array[1]&0xff,
				array[2]&0xff,
				array[3]&0xff);
		originalDefaultGw = new String(defaultGw);

		for ( int i = 0; i < 4; i++)
			array[i] = _settings.get(Setting_Offset.OFFSET_NETWORK_NETWORK_DNS_SERVER + i);
		dnsServer = String.format("%d.%d.%d.%d",
				array[0]&0xff,
				array[1]&0xff,
				array[2]&0xff,
				array[3]&0xff);
		originalDnsServer = new String(dnsServer);

		// Twelve stored bytes are widened to chars. npos counts the non-zero kept characters, and
		// the string takes that many from the start, so 'a', 'b', 'c' followed by nine 0xFF bytes
		// gives "abc".
		for ( int i = 0; i < 12; i++) {
			char value = (char)_settings.get(Setting_Offset.OFFSET_NETWORK_NETWORK_SECURITY_CODE + i);
			// a 0xFF byte widens to '\uffff' and marks an unused position
			if (value == '\uffff') {
				character[i] = 0;
			} else {
				character[i] = value;
				if (character[i] != 0)
					npos ++;
			}
		}
		securityCode = String.copyValueOf(character, 0, npos);
		originalSecurityCode = new String(securityCode);

		final byte mustPush = _settings.get(Setting_Offset.OFFSET_ENABLE_PUSH_NOTIFICATION);
		array = new byte[4];
		final byte minPush = _settings.get(Setting_Offset.OFFSET_MIN_PUSH_INTERVAL);
		// Any non-zero byte enables push notifications.
		if (mustPush == 0)
			enablePushNotification = false;
		else
			enablePushNotification = true;
		// Taken as stored, without the 1 to 30 range that setMinPushInterval applies.
		minPushInterval = minPush;
		for (int i = 0; i < 4; i++)
			array[i] = _settings.get(Setting_Offset.OFFSET_PUSH_TIME_PERIOD + i);
		// Both copies get the decoded value, so no period record is sent until setPushTimePeriod
		// changes the New copy.
		pushStartHourNew = pushStartHour = array[0];
		pushStartMinuteNew = pushStartMinute = array[1];
		pushEndHourNew = pushEndHour = array[2];
		pushEndMinuteNew = pushEndMinute = array[3];
		// An all-zero period is read as the whole day: both end copies become 23:59, so 00:00 to
		// 00:00 shows as 00:00 to 23:59 and still counts as unchanged.
		if ((pushStartHour == 0 && pushStartMinute == 0) && (pushEndHour == 0 && pushEndMinute == 0)) {
			pushEndHourNew = pushEndHour = 23;
			pushEndMinuteNew = pushEndMinute = 59;
		}
	}

	/**
	 * True while any block is pending; setBinarySetting and modifySettingbinary both empty the
	 * map.
	 */
	public boolean isModifiy()
	{
		return !_modifyMap.isEmpty();
	}

	/**
	 * Returns the live cache, not a copy, positioned at 0 with its limit at the decoded length.
	 */
	private ByteBuffer binarySetting()
	{
		return _settings;
	}

	/**
	 * Bounds-checked list lookup used by the decoder: a signed byte such as (byte) 0x90, which is
	 * -112, returns the fallback instead of throwing.
	 */
	private static <T> T entryAt(ArrayList<T> list, int index, T fallback)
	{
		if (index < 0 || index >= list.size())
			return fallback;
		return list.get(index);
	}

	/**
	 * Serializes every pending block into records: a big-endian two-byte offset, a two-byte
	 * length, then the value bytes. The pending map is emptied before anything is written, so a
	 * second call with no new edits returns an empty buffer. Values come from the fields;
	 * _settings and the original network copies stay as decoded until the next setBinarySetting.
	 */
	public ByteBuffer modifySettingbinary()
	{
		ByteBuffer modifyBinary = ByteBuffer.allocate(2072).order(ByteOrder.BIG_ENDIAN);
		LinkedHashMap<Integer, Integer> pendingModifyMap = new LinkedHashMap<Integer, Integer>();
		modifyBinary.clear();

		if (!_modifyMap.isEmpty()) {
			Log.d("Remote Setting", "modifySettingbinary");
			// The loop walks this copy, so the real map is already empty by the time any record is
			// built.
			pendingModifyMap.putAll(_modifyMap);
			_modifyMap.clear();
			for (  Map.Entry<Integer, Integer> entry : pendingModifyMap.entrySet()) {
				int offset = entry.getKey();
				int len = entry.getValue();
				Log.d("Remote Setting", "Offset " + offset + " len " + len);
				switch (offset) {
				// The whole flag byte is rebuilt from all four entries, so changing one channel
				// resends the others; channels 0 and 3 active give 0x09.
				case Setting_Offset.OFFSET_MAC_4_DIV_SLAVES_ACTIVE_FLAG:
					byte activeMask = 0;
					modifyBinary.putShort((short) Setting_Offset.OFFSET_MAC_4_DIV_SLAVES_ACTIVE_FLAG);
					modifyBinary.putShort((short) Setting_Offset.OFFSET_MAC_4_DIV_SLAVES_ACTIVE_FLAG_LEN);
					for (int idx=0; idx < 4; idx++) {
						if(channelActive[idx])
							activeMask |= (0x01 << idx);
					}
					modifyBinary.put(activeMask);
					break;
				// Always writes the full 96 bytes: the first six list items in order, with unused
				// slots zero-filled. Items past the sixth are not written.
				case Setting_Offset.OFFSET_RECORD_SCHEDULE:
					ByteBuffer schedulerSetMode1 = ByteBuffer.allocate(Setting_Offset.OFFSET_RECORD_SCHEDULE_LEN).order(ByteOrder.BIG_ENDIAN);
					modifyBinary.putShort((short) Setting_Offset.OFFSET_RECORD_SCHEDULE);
					modifyBinary.putShort((short) Setting_Offset.OFFSET_RECORD_SCHEDULE_LEN);
					for (int idx=0; idx < Setting_Offset.OFFSET_RECORD_SCHEDULE_ITEMS; idx++) {
						RecordSchedulerItemMode1 recordSchedulerItemMode1 = null;
						if (idx < recordSchedulerM1.size()) {
							recordSchedulerItemMode1 = recordSchedulerM1.get(idx);
							ByteBuffer itemBytes = ByteBuffer.allocate(Setting_Offset.OFFSET_RECORD_SCHEDULE_ITEM_LEN).order(ByteOrder.BIG_ENDIAN);
							itemBytes.put((byte) recordSchedulerEnableMode1Map.indexOf(recordSchedulerItemMode1.recordEnableModeMode1()));
							itemBytes.put((byte) recordSchedulerItemMode1.recordCamera());
							itemBytes.put((byte) recordSchedulerItemMode1.recordIndex());
							// Byte 3 and bytes 12 to 15 of each item are written as zero.
							itemBytes.put((byte) 0);
							// Low byte first, matching the decode, so year 0x1234 is written as
							// 0x34 then 0x12.
							itemBytes.put((byte) (recordSchedulerItemMode1.recordYear() & 0xff));
							itemBytes.put((byte) ((recordSchedulerItemMode1.recordYear() >> 8) & 0xff));
							itemBytes.put((byte) recordSchedulerItemMode1.recordMonth());
							itemBytes.put((byte) recordSchedulerItemMode1.recordDay());
							itemBytes.put((byte) recordSchedulerItemMode1.recordStartHour());
							itemBytes.put((byte) recordSchedulerItemMode1.recordStartMinute());
							itemBytes.put((byte) recordSchedulerItemMode1.recordEndHour());
							itemBytes.put((byte) recordSchedulerItemMode1.recordEndMinute());
							schedulerSetMode1.put(itemBytes.array());
						} else {
							ByteBuffer itemBytes = ByteBuffer.allocate(Setting_Offset.OFFSET_RECORD_SCHEDULE_ITEM_LEN).order(ByteOrder.BIG_ENDIAN);
							schedulerSetMode1.put(itemBytes.array());
						}
					}
					// flip sets the limit to the 96 bytes written, so the following put copies
					// exactly those.
					schedulerSetMode1.flip();
					modifyBinary.put(schedulerSetMode1);
					break;
				// Per-channel records go out only for the parts whose flags are set; a channel
				// with no flag adds nothing.
				case Setting_Offset.OFFSET_MOTION_DETECTION:
					// shared across channels: a value left unset keeps the one written before
					byte motionByte = 0;
					byte motionByte2 = 0;
					for (int idx=0; idx < 4; idx++) {
						if (channelMotionSensitivityModify[idx]) {
							// Type 3 writes an enable record, plus a sensitivity record when
							// enabled: PIR_ON_OR_MOTION_LOW on channel 1 gives 1 at 0x4AD, then 1
							// at 0x4AC.
							if (_settingType == SettingType.Setting_Type_3) {
								modifyBinary.putShort((short) (Setting_Offset.OFFSET_MOTION_DETECTION +
										Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_ENABLE + (idx * Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_DATA_LEN)));
								modifyBinary.putShort((short) Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_ENABLE_LEN);
								switch (channelMotionSensitivity[idx]) {
								case OFF:
									motionByte = 0;
									break;
								case PIR_ON_OR_MOTION_HIGH:
									motionByte2 = 0;
									motionByte = 1;
									break;
								case PIR_ON_OR_MOTION_LOW:
									motionByte2 = 1;
									motionByte = 1;
									break;
								case PIR_ON:
									motionByte2 = 2;
									motionByte = 1;
									break;
								default:
									break;
								}
								modifyBinary.put(motionByte);
								if (motionByte == 1) {
									modifyBinary.putShort((short) (Setting_Offset.OFFSET_MOTION_DETECTION +
											Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_SENSITIVITY + (idx * Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_DATA_LEN)));
									modifyBinary.putShort((short) Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_SENSITIVITY_LEN);
									modifyBinary.put(motionByte2);
								}
							} else {
								// Types 1 and 2 write only the sensitivity byte: HIGH 0, MEDIUM 1,
								// LOW 2.
								if (channelMotionSensitivityModify[idx]) {
									modifyBinary.putShort((short) (Setting_Offset.OFFSET_MOTION_DETECTION +
											Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_SENSITIVITY + (idx * Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_DATA_LEN)));
									modifyBinary.putShort((short) Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_SENSITIVITY_LEN);
									switch (channelMotionSensitivity[idx]) {
									case HIGH:
										motionByte = 0;
										break;
									case MEDIUM:
										motionByte = 1;
										break;
									case LOW:
										motionByte = 2;
										break;
									default:
										break;
									}
									modifyBinary.put(motionByte);
								}
							}
						}

						// The area record always carries 8 bytes: the 3x3 grid fills two bytes and
						// then six zeros, the 6x8 grid six row bytes and then two zeros.
						if (channelMotionAreaModify[idx]) {
							modifyBinary.putShort((short) (Setting_Offset.OFFSET_MOTION_DETECTION +
									Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_AREA + (idx * Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_DATA_LEN)));
							modifyBinary.putShort((short) Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_AREA_LEN);
							switch (_motionAreaFormat) {
							case Format_3x3:
								motionByte = 0;
								motionByte2 = 0;
								for (int row=0; row < 3; row++) {
									for (int column=0; column < 3; column++) {
										// This mirrors the decode: cell (r, c) goes to bit 7 - (3r
										// + c) of the first byte, so (1, 0) sets bit 4, and (2, 2)
										// alone goes to bit 7 of the second byte.
										if (row == 2 && column == 2) {
											if (channelMotionArea[idx][row][column])
												motionByte2 |= (0x01 << 7);
										} else {
											if (channelMotionArea[idx][row][column])
												motionByte |= (0x01 << (7-(row * 3 + column)));
										}
									}
								}
								modifyBinary.put(motionByte);
								modifyBinary.put(motionByte2);
								motionByte = 0;
								for (int row=2; row < 8; row++)
									modifyBinary.put(motionByte);
								break;
							case Format_6x8:
								byte[] motionArea6x8 = new byte[6];
								for (int row=0; row < 6; row++) {
									motionArea6x8[row] = 0;
								}
								for (int row=0; row < 6; row++) {
									for (int column=0; column < 8; column++) {
										// Column 0 goes to bit 7, so a row with only columns 0 and
										// 7 set is written as 0x81.
										if (channelMotionArea[idx][row][column])
											motionArea6x8[row] |= (0x01 << (7 - column));
									}
								}
								for (int row=0; row < 6; row++)
									modifyBinary.put(motionArea6x8[row]);
								motionByte = 0;
								for (int row=6; row < 8; row++)
									modifyBinary.put(motionByte);
								break;
							default:
								break;
							}
						}

						if (channelStopConditionModify[idx]) {
							modifyBinary.putShort((short) (Setting_Offset.OFFSET_MOTION_DETECTION +
									Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_STOP_CONDITION + (idx * Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_DATA_LEN)));
							modifyBinary.putShort((short) Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_STOP_CONDITION_LEN);
							motionByte = channelStopCondition[idx];
							modifyBinary.put(motionByte);
						}
						// Only types 1 and 2 send a separate enable flag; for type 3 the enable
						// byte comes from the sensitivity branch above.
						if ((_settingType == SettingType.Setting_Type_1 || _settingType == SettingType.Setting_Type_2) && 
								channelMotionEnableModify[idx]) {
							modifyBinary.putShort((short) (Setting_Offset.OFFSET_MOTION_DETECTION +
									Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_ENABLE + (idx * Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_DATA_LEN)));
							modifyBinary.putShort((short) Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_ENABLE_LEN);
							if (channelMotionEnable[idx])
								motionByte = 1;
							else
								motionByte = 0;
							modifyBinary.put(motionByte);
						}
					}
					break;
				// Rewrites the whole 168-byte hourly bitmap, packed as in the decode: Scheduler
				// (code 1) at channel 0, day 0, hour 1 sets bits 2-3 of byte 0, giving 0x04.
				case Setting_Offset.OFFSET_MODE4_SCHEDULE_RECORD:
					ByteBuffer schedulerSetMode4 = ByteBuffer.allocate(Setting_Offset.OFFSET_MODE4_SCHEDULE_RECORD_LEN).order(ByteOrder.BIG_ENDIAN);
					byte[] schedulerSetMode4Array = new byte[Setting_Offset.OFFSET_MODE4_SCHEDULE_RECORD_LEN];
					for ( int idx=0; idx < Setting_Offset.OFFSET_MODE4_SCHEDULE_RECORD_LEN; idx++) {
						schedulerSetMode4Array[idx] = 0;
					}
					modifyBinary.putShort((short) Setting_Offset.OFFSET_MODE4_SCHEDULE_RECORD);
					modifyBinary.putShort((short) Setting_Offset.OFFSET_MODE4_SCHEDULE_RECORD_LEN);
					int bit_used = 0;
					for ( int channel=0; channel < 4; channel++ ) {
						for ( int day=0; day < 7; day++ ) {
							for ( int hour=0; hour < 24; hour++ ) {
								byte event_type = (byte) recordSchedulerEventMode4Map.indexOf(recordSchedulerEventMode4[channel][day][hour]);
								int shift_bits = (bit_used & 0x7);
								event_type = (byte) (event_type << shift_bits);
								// The cast to byte keeps the shifted code's low eight bits, and
								// the OR adds them without disturbing the other slots in the same
								// byte.
								schedulerSetMode4Array[bit_used / 8] |= event_type;
								bit_used += 2;
							}
						}
					}
					schedulerSetMode4.put(schedulerSetMode4Array);
					schedulerSetMode4.flip();
					modifyBinary.put(schedulerSetMode4.array());
					break;
				// Writes the all-channel list first and then channels 0 to 3, the same group order
				// the decoder reads. Each list needs at least five items or get throws
				// IndexOutOfBoundsException; items past the fifth are not written.
				case Setting_Offset.OFFSET_SCREEN_MODE3_SCHEDULE_RECORD:
					ByteBuffer schedulerSet = ByteBuffer.allocate(Setting_Offset.OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_LEN).order(ByteOrder.BIG_ENDIAN);
					modifyBinary.putShort((short)(Setting_Offset.OFFSET_SCREEN_MODE3_SCHEDULE_RECORD));
					modifyBinary.putShort((short)(Setting_Offset.OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_LEN));
					for (int itemIdx=0; itemIdx < Setting_Offset.OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_ITEMS_PER_GROUP; itemIdx++) {
						RecordSchedulerItem recordSchedulerItem = recordSchedulerM3.get(4).get(itemIdx);
						modifyBinary.put((byte)(recordSchedulerEnableMap.indexOf(recordSchedulerItem.recordEnableMode())));
						modifyBinary.put((byte)(recordSchedulerDateMap.indexOf(recordSchedulerItem.recordDateIndex())));
						modifyBinary.put((byte)(recordSchedulerItem.recordStartHour()));
						modifyBinary.put((byte)(recordSchedulerItem.recordStartMinute()));
						modifyBinary.put((byte)(recordSchedulerItem.recordEndHour()));
						modifyBinary.put((byte)(recordSchedulerItem.recordEndMinute()));
					}
					for (int idx=0; idx < 4; idx++) {
						for (int itemIdx=0; itemIdx < Setting_Offset.OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_ITEMS_PER_GROUP; itemIdx++) {
							RecordSchedulerItem recordSchedulerItem = recordSchedulerM3.get(idx).get(itemIdx);
							modifyBinary.put((byte)(recordSchedulerEnableMap.indexOf(recordSchedulerItem.recordEnableMode())));
							modifyBinary.put((byte)(recordSchedulerDateMap.indexOf(recordSchedulerItem.recordDateIndex())));
							modifyBinary.put((byte)(recordSchedulerItem.recordStartHour()));
							modifyBinary.put((byte)(recordSchedulerItem.recordStartMinute()));
							modifyBinary.put((byte)(recordSchedulerItem.recordEndHour()));
							modifyBinary.put((byte)(recordSchedulerItem.recordEndMinute()));
						}
					}
					schedulerSet.flip();
					modifyBinary.put(schedulerSet);
					break;
				// Writes 1 only for Enable_With_Cycle and 0 for everything else. Type 3 takes the
				// status of whichever storage is main.
				case Setting_Offset.OFFSET_RECORD_MODE:
					modifyBinary.putShort((short) Setting_Offset.OFFSET_RECORD_MODE);
					modifyBinary.putShort((short) Setting_Offset.OFFSET_RECORD_MODE_LEN);
					byte mode = 0;
					switch (_settingType) {
					case Setting_Type_1:
					case Setting_Type_2:
						switch (mainStorageStatus) {
						case Disable:
							break;
						case Enable_With_Cycle:
							mode = 1;
							break;
						case Enable_Without_Cycle:
							break;
						default:
							break;
						}
						break;
					default:
						switch (mainStorage) {
						case SD_Card:
							switch (SDCardStorageStatus) {
							case Disable:
								break;
							case Enable_With_Cycle:
								mode = 1;
								break;
							case Enable_Without_Cycle:
								break;
							default:
								break;
							}
							break;
						case USB_Device:
							switch (USBStorageStatus) {
							case Disable:
								break;
							case Enable_With_Cycle:
								mode = 1;
								break;
							case Enable_Without_Cycle:
								break;
							default:
								break;
							}
							break;
						default:
							break;
						}
					}
					modifyBinary.put(mode);
					break;
				case Setting_Offset.OFFSET_SCAN_PERIOD:
					modifyBinary.putShort((short) Setting_Offset.OFFSET_SCAN_PERIOD);
					modifyBinary.putShort((short) Setting_Offset.OFFSET_SCAN_PERIOD_LEN);
					// The byte is the period in seconds; Period_5s and any unmatched value write
					// 5.
					byte scanPeriodByte = 5;
					switch (scanPeriod) {
					case Period_10s:
						scanPeriodByte = 10;
						break;
					case Period_15s:
						scanPeriodByte = 15;
						break;
					case Period_20s:
						scanPeriodByte = 20;
						break;
					case Period_25s:
						scanPeriodByte = 25;
						break;
					case Period_30s:
						scanPeriodByte = 30;
						break;
					case Period_5s:
					default:
						break;
					}
					modifyBinary.put(scanPeriodByte);
					break;
				case Setting_Offset.OFFSET_RECORD_DATE_TIME:
					modifyBinary.putShort((short) Setting_Offset.OFFSET_RECORD_DATE_TIME);
					modifyBinary.putShort((short) Setting_Offset.OFFSET_RECORD_DATE_TIME_LEN);
					byte recordDateTimeByte = 0;
					if (recordDateTime)
						recordDateTimeByte = 1;
					else
						recordDateTimeByte = 0;
					modifyBinary.put(recordDateTimeByte);
					break;
				case Setting_Offset.OFFSET_LOST_LINK:
					modifyBinary.putShort((short) Setting_Offset.OFFSET_LOST_LINK);
					modifyBinary.putShort((short) Setting_Offset.OFFSET_LOST_LINK_LEN);
					// Any value other than OFF, Error included, writes 1; the 5 or 10 second
					// period goes in its own record.
					byte videoLossByte = 0;
					if(videoLoss == VideoLoss.OFF)
						videoLossByte = 0;
					else
						videoLossByte = 1;
					modifyBinary.put(videoLossByte);
					break;
				case Setting_Offset.OFFSET_ALARM_MOTION_DETECTION:
					modifyBinary.putShort((short) Setting_Offset.OFFSET_ALARM_MOTION_DETECTION);
					modifyBinary.putShort((short) Setting_Offset.OFFSET_ALARM_MOTION_DETECTION_LEN);
					// Both branches write 0 for OFF and 1 for anything else; type 3's period is
					// sent in the OFFSET_MOTION_ALARM_PERIOD record.
					byte motionDetectByte = 0;
					switch (_settingType) {
					case Setting_Type_1:
					case Setting_Type_2:
						if(motionDetect == MotionDetect.OFF)
							motionDetectByte = 0;
						else
							motionDetectByte = 1;
						break;
					default:
						if(motionDetect == MotionDetect.OFF)
							motionDetectByte = 0;
						else
							motionDetectByte = 1;
						break;
					}
					modifyBinary.put(motionDetectByte);
					break;
				case Setting_Offset.OFFSET_LANGUAGE:
					modifyBinary.putShort((short) Setting_Offset.OFFSET_LANGUAGE);
					modifyBinary.putShort((short) Setting_Offset.OFFSET_LANGUAGE_LEN);
					// setLanguage accepts only listed languages, so this position matches the list
					// in use when the language was set.
					byte languageByte = (byte) languageMap.indexOf(language);
					modifyBinary.put(languageByte);
					break;
				case Setting_Offset.OFFSET_MAIN_STORAGE:
					modifyBinary.putShort((short) Setting_Offset.OFFSET_MAIN_STORAGE);
					modifyBinary.putShort((short) Setting_Offset.OFFSET_MAIN_STORAGE_LEN);
					// USB_Device writes 1; SD_Card and any other value write 0.
					byte mainStorageByte = 0;
					switch (mainStorage) {
					case USB_Device:
						mainStorageByte = 1;
						break;
					case SD_Card:
						mainStorageByte = 0;
						break;
					default:
						break;
					}
					modifyBinary.put(mainStorageByte);
					break;
				case Setting_Offset.OFFSET_DISP_RSSI:
					modifyBinary.putShort((short) Setting_Offset.OFFSET_DISP_RSSI);
					modifyBinary.putShort((short) Setting_Offset.OFFSET_DISP_RSSI_LEN);
					byte rssiByte = 0;
					if (RSSI)
						rssiByte = 1;
					else
						rssiByte = 0;
					modifyBinary.put(rssiByte);
					break;
				// Resolution goes to 0x51a + 1 + 4i and quality to 0x51a + 2 + 4i; FHD_HD_VGA with
				// HD on channel 3 writes 1 at 0x527.
				case Setting_Offset.OFFSET_PIP:
					// shared across channels: a resolution left unset keeps the previous value
					byte pipValue = 0;
					for (int idx=0; idx < 4; idx++) {
						if (channelResolutionModify[idx]) {
							modifyBinary.putShort((short) (Setting_Offset.OFFSET_PIP +
									Setting_Offset.OFFSET_PIP_CHANNEL_DATA_RESOLUTION + (idx * Setting_Offset.OFFSET_PIP_CHANNEL_DATA_LEN)));
							modifyBinary.putShort((short) Setting_Offset.OFFSET_PIP_CHANNEL_DATA_RESOLUTION_LEN);

							switch (_resolutionSupport) {
							case VGA_CIF:
								switch (channelResolution[idx]) {
								case VGA:
									pipValue = 0; 
									break;
								case CIF:
									pipValue = 1;
									break;     
								default:
									break;
								}
								break;
							case FHD_HD_VGA:
								switch (channelResolution[idx]) {
								case FHD:
									pipValue = 0;
									break;
								case HD:
									pipValue = 1;
									break; 
								case VGA:
									pipValue = 2;
									break;
								default:
									break;
								}
								break;
							case HD_VGA:
								switch (channelResolution[idx]) {
								case HD:
									pipValue = 1;
									break;
								case VGA:
									pipValue = 2;
									break;
								default:
									break;
								}
								break;
							default:
								break;
							}
							modifyBinary.put(pipValue);
						}
						// Reset so an unmatched quality writes 0 instead of the resolution byte
						// chosen just above.
						pipValue = 0;
						if (channelQualityModify[idx]) {
							modifyBinary.putShort((short) (Setting_Offset.OFFSET_PIP +
									Setting_Offset.OFFSET_PIP_CHANNEL_DATA_QUALITY + (idx * Setting_Offset.OFFSET_PIP_CHANNEL_DATA_LEN)));
							modifyBinary.putShort((short) Setting_Offset.OFFSET_PIP_CHANNEL_DATA_QUALITY_LEN);
							switch (_qualityLevels) {
							case LEVELS_3:
								switch (channelQuality[idx]) {
								case HIGH:
									pipValue = 0;
									break;
								case MIDDLE:
									pipValue = 1;
									break;
								case LOW:
									pipValue = 2;
									break;
								default:
									break;
								}
								break;
							case LEVELS_4:
								switch (channelQuality[idx]) {
								case TOP:
									pipValue = 0;
									break;
								case HIGH:
									pipValue = 1; 
									break;     
								case MIDDLE:
									pipValue = 2;
									break; 
								case LOW:
									pipValue = 3;
									break;
								default:
									break;
								}
								break;
							default:
								break;
							}
							modifyBinary.put(pipValue);
						}
					}
					break;
				case Setting_Offset.OFFSET_IDLE_DISPLAY_ACTION:
					modifyBinary.putShort((short) Setting_Offset.OFFSET_IDLE_DISPLAY_ACTION);
					modifyBinary.putShort((short) Setting_Offset.OFFSET_IDLE_DISPLAY_ACTION_LEN);
					// Stored as the position in idleDisplayMap, the inverse of the decode lookup.
					byte idleModeByte = (byte) idleDisplayMap.indexOf(idleDisplay);
					modifyBinary.put(idleModeByte);
					break;
				case Setting_Offset.OFFSET_DISP_NETWORK:
					modifyBinary.putShort((short) Setting_Offset.OFFSET_DISP_NETWORK);
					modifyBinary.putShort((short) Setting_Offset.OFFSET_DISP_NETWORK_LEN);
					byte displayNetworkByte = 0;
					if (display_network)
						displayNetworkByte = 1;
					else
						displayNetworkByte = 0;
					modifyBinary.put(displayNetworkByte);
					break;
				case Setting_Offset.OFFSET_PUSH_TIME_PERIOD:
					// Sent only when the edited period differs from the decoded one, so setting it
					// back to the decoded times sends nothing.
					if (pushStartHour != pushStartHourNew || pushStartMinute != pushStartMinuteNew
							|| pushEndHour != pushEndHourNew || pushEndMinute != pushEndMinuteNew) {
						modifyBinary.putShort((short) Setting_Offset.OFFSET_PUSH_TIME_PERIOD);
						modifyBinary.putShort((short) Setting_Offset.OFFSET_PUSH_TIME_PERIOD_LEN);
						modifyBinary.put(pushStartHourNew);
						modifyBinary.put(pushStartMinuteNew);
						modifyBinary.put(pushEndHourNew);
						modifyBinary.put(pushEndMinuteNew);
					}
					break;
				case Setting_Offset.OFFSET_MIN_PUSH_INTERVAL:
					modifyBinary.putShort((short) Setting_Offset.OFFSET_MIN_PUSH_INTERVAL);
					modifyBinary.putShort((short) Setting_Offset.OFFSET_MIN_PUSH_INTERVAL_LEN);
					byte minPushIntervalByte = 0;
					// Already limited to 1..30 (or set to 5) when it came from the setter; a
					// decoded value is sent as it was read.
					minPushIntervalByte = minPushInterval;
					modifyBinary.put(minPushIntervalByte);
					break;
				case Setting_Offset.OFFSET_ENABLE_PUSH_NOTIFICATION:
					modifyBinary.putShort((short) Setting_Offset.OFFSET_ENABLE_PUSH_NOTIFICATION);
					modifyBinary.putShort((short) Setting_Offset.OFFSET_ENABLE_PUSH_NOTIFICATION_LEN);
					byte enablePushNotificationByte = 0;
					if (enablePushNotification)
						enablePushNotificationByte = 1;
					else
						enablePushNotificationByte = 0;
					modifyBinary.put(enablePushNotificationByte);
					break;
				case Setting_Offset.OFFSET_DISP_DATE_TIME:
					modifyBinary.putShort((short) Setting_Offset.OFFSET_DISP_DATE_TIME);
					modifyBinary.putShort((short) Setting_Offset.OFFSET_DISP_DATE_TIME_LEN);
					byte displayDateTimeByte = 0;
					if (displayDateTime)
						displayDateTimeByte = 1;
					else
						displayDateTimeByte = 0;
					modifyBinary.put(displayDateTimeByte);
					break;
				case Setting_Offset.OFFSET_DISP_SD_USB_STATUS:
					modifyBinary.putShort((short) Setting_Offset.OFFSET_DISP_SD_USB_STATUS);
					modifyBinary.putShort((short) Setting_Offset.OFFSET_DISP_SD_USB_STATUS_LEN);
					byte displaySdUsbStatusByte = 0;
					if (display_sd_usb_status)
						displaySdUsbStatusByte = 1;
					else
						displaySdUsbStatusByte = 0;
					modifyBinary.put(displaySdUsbStatusByte);
					break;
				case Setting_Offset.OFFSET_DISP_CAMERA:
					modifyBinary.putShort((short) Setting_Offset.OFFSET_DISP_CAMERA);
					modifyBinary.putShort((short) Setting_Offset.OFFSET_DISP_CAMERA_LEN);
					byte displayCameraByte = 0;
					if (display_camera)
						displayCameraByte = 1;
					else
						displayCameraByte = 0;
					modifyBinary.put(displayCameraByte);
					break;
				case Setting_Offset.OFFSET_WACKUP_ON_MOTION:
					modifyBinary.putShort((short) Setting_Offset.OFFSET_WACKUP_ON_MOTION);
					modifyBinary.putShort((short) Setting_Offset.OFFSET_WACKUP_ON_MOTION_LEN);
					byte wackupByte = 0;
					if (wack_up_on_motion)
						wackupByte = 1;
					else
						wackupByte = 0;
					modifyBinary.put(wackupByte);
					break;
				case Setting_Offset.OFFSET_VIDEO_FLUENCY_LEVEL:
					modifyBinary.putShort((short) Setting_Offset.OFFSET_VIDEO_FLUENCY_LEVEL);
					modifyBinary.putShort((short) Setting_Offset.OFFSET_VIDEO_FLUENCY_LEVEL_LEN);
					// Position of the current level in the three-entry fluency list.
					byte levelByte = (byte) latencyQualityLevelMap.indexOf(latencyQualityLevel);
					modifyBinary.put(levelByte);
					break;
				case Setting_Offset.OFFSET_SCREEN_POWER_SAVE_INTERVAL:
					modifyBinary.putShort((short) Setting_Offset.OFFSET_SCREEN_POWER_SAVE_INTERVAL);
					modifyBinary.putShort((short) Setting_Offset.OFFSET_SCREEN_POWER_SAVE_INTERVAL_LEN);
					// Position in the power-saving list chosen by the current setting type, the
					// same list the decode used.
					byte powerSavingByte = (byte) powerSavingMap.indexOf(powerSaving);
					modifyBinary.put(powerSavingByte);
					break;
				case Setting_Offset.OFFSET_NETWORK_DHCP_OR_STATIC_IP:
					// Sent only when the flag differs from the decoded value, so switching it away
					// and back sends nothing.
					if (originalIsStaticIp != isStaticIp) {
						modifyBinary.putShort((short) Setting_Offset.OFFSET_NETWORK_DHCP_OR_STATIC_IP);
						modifyBinary.putShort((short) Setting_Offset.OFFSET_NETWORK_DHCP_OR_STATIC_IP_LEN);
						if (isStaticIp)
							modifyBinary.put((byte)1);
						else
							modifyBinary.put((byte)0);
					}
					break;
				case Setting_Offset.OFFSET_NETWORK_IP_ADDRESS:
					if (!originalIpAddress.equals(ipAddress)
							&& isStaticIp) {
						String []num = ipAddress.split("\\.");
						modifyBinary.putShort((short) Setting_Offset.OFFSET_NETWORK_IP_ADDRESS);
						modifyBinary.putShort((short) Setting_Offset.OFFSET_NETWORK_IP_ADDRESS_LEN);
						for ( int i = 0; i < 4 ; i++)
							modifyBinary.put((byte)Integer.parseInt(num[i].trim()));
					}
					break;
				case Setting_Offset.OFFSET_NETWORK_NETWORK_SUBNET_MASK:
					// Same conversion as the address, but the parts are parsed without trimming,
					// so a space inside a part throws NumberFormatException.
					if (!originalNetMask.equals(netMask)
							&& isStaticIp) {
						String []num = netMask.split("\\.");
						modifyBinary.putShort((short) Setting_Offset.OFFSET_NETWORK_NETWORK_SUBNET_MASK);
						modifyBinary.putShort((short) Setting_Offset.OFFSET_NETWORK_NETWORK_SUBNET_MASK_LEN);
						for ( int i = 0; i < 4 ; i++)
							modifyBinary.put((byte)Integer.parseInt(num[i]));
					}
					break;
				case Setting_Offset.OFFSET_NETWORK_NETWORK_DEFAULT_GATEWAY:
					if (!originalDefaultGw.equals(defaultGw)
							&& isStaticIp) {
						String []num = defaultGw.split("\\.");
						modifyBinary.putShort((short) Setting_Offset.OFFSET_NETWORK_NETWORK_DEFAULT_GATEWAY);
						modifyBinary.putShort((short) Setting_Offset.OFFSET_NETWORK_NETWORK_DEFAULT_GATEWAY_LEN);
						for ( int i = 0; i < 4 ; i++)
							modifyBinary.put((byte)Integer.parseInt(num[i]));
					}
					break;
				case Setting_Offset.OFFSET_NETWORK_NETWORK_DNS_SERVER:
					if (!originalDnsServer.equals(dnsServer)
							&& isStaticIp) {
						String []num = dnsServer.split("\\.");
						modifyBinary.putShort((short) Setting_Offset.OFFSET_NETWORK_NETWORK_DNS_SERVER);
						modifyBinary.putShort((short) Setting_Offset.OFFSET_NETWORK_NETWORK_DNS_SERVER_LEN);
						for ( int i = 0; i < 4 ; i++)
							modifyBinary.put((byte)Integer.parseInt(num[i]));
					}
					break;
				case Setting_Offset.OFFSET_NETWORK_NETWORK_SECURITY_CODE:
					if (!originalSecurityCode.equals(securityCode)) {
						final ByteBuffer securityCodeBuf = ByteBuffer.allocate(Setting_Offset.OFFSET_NETWORK_NETWORK_SECURITY_CODE_LEN);
						// The length is counted in encoded bytes. A shorter code is zero-padded to
						// 12 bytes, and a longer one produces no record at all.
						if (securityCode.getBytes().length <= Setting_Offset.OFFSET_NETWORK_NETWORK_SECURITY_CODE_LEN) {
							securityCodeBuf.put(securityCode.getBytes());
							modifyBinary.putShort((short) Setting_Offset.OFFSET_NETWORK_NETWORK_SECURITY_CODE);
							modifyBinary.putShort((short) Setting_Offset.OFFSET_NETWORK_NETWORK_SECURITY_CODE_LEN);
							modifyBinary.put(securityCodeBuf.array()); 
						}
					}
					break;
				case Setting_Offset.OFFSET_LOST_LINK_ALARM_PERIOD:
					// Only Time_5_sec and Time_10_sec produce a record; OFF and Error leave the
					// stored period as it is.
					byte period = 0;
					switch (videoLoss) {
					case Time_5_sec:
						period = 5;
						break;
					case Time_10_sec:
						period = 10;
						break;
					default:
						break;
					}
					if (period > 0) {
						modifyBinary.putShort((short) Setting_Offset.OFFSET_LOST_LINK_ALARM_PERIOD);
						modifyBinary.putShort((short) Setting_Offset.OFFSET_LOST_LINK_ALARM_PERIOD_LEN);
						modifyBinary.put(period);
					}
					break;
				case Setting_Offset.OFFSET_MOTION_ALARM_PERIOD:
					// Reuses the local from the lost-link case, reset to 0 first; a record is
					// written only for the 5 and 10 second values.
					period = 0;
					switch (motionDetect) {
					case Time_5_sec:
						period = 5;
						break;
					case Time_10_sec:
						period = 10;
						break;
					default:
						break;
					}
					if (period > 0) {
						modifyBinary.putShort((short) Setting_Offset.OFFSET_MOTION_ALARM_PERIOD);
						modifyBinary.putShort((short) Setting_Offset.OFFSET_MOTION_ALARM_PERIOD_LEN);
						modifyBinary.put(period);
					}
					break;
				default:
					break;
				}
			}
			// Sets the limit to the bytes written, so the caller can send exactly
			// modifyBinary.limit() bytes from position 0.
			modifyBinary.flip();
			Log.d("Remote Setting", "modifyBinary " + modifyBinary.limit());
			return modifyBinary;

		}

		// With nothing pending the buffer is flipped right away and comes back with limit 0.
		modifyBinary.flip();
		return modifyBinary;
	}

	/**
	 * No range check here, unlike the other channel getters: an index outside 0..3 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public int getChannelId(int index)
	{
		return channelId[index];
	}

	public boolean getChannelActive(int index)
	{
		if (index < 0 || index > 3)
			return false;
		else
			return channelActive[index];
	}

	/**
	 * Marks the whole active-flag byte, so all four channels' states are resent together.
	 */
	public void setChanelActive(int index, boolean active)
	{
		if (index < 0 || index > 3)
			return;
		else {
			channelActive[index] = active;
			_modifyMap.put(Setting_Offset.OFFSET_MAC_4_DIV_SLAVES_ACTIVE_FLAG, Setting_Offset.OFFSET_MAC_4_DIV_SLAVES_ACTIVE_FLAG_LEN);
		}
	}

	public CameraResolution getChannelResolution(int index)
	{
		if (index < 0 || index > 3)
			return CameraResolution.Error;
		else
			return channelResolution[index];
	}

	/**
	 * Flags only this channel's resolution, but queues the shared PIP block entry.
	 */
	public void setChannelResolution(int index, CameraResolution resolution)
	{
		if (index < 0 || index > 3)
			return;
		else {
			channelResolution[index] = resolution;
			channelResolutionModify[index] = true;
			_modifyMap.put(Setting_Offset.OFFSET_PIP, Setting_Offset.OFFSET_PIP_LEN);
		}
	}

	public CameraQuality getChannelQuality(int index)
	{
		if (index < 0 || index > 3)
			return CameraQuality.Error;
		else
			return channelQuality[index];
	}

	public void setChannelQuality(int index, CameraQuality quality)
	{
		if (index < 0 || index > 3)
			return;
		else {
			channelQuality[index] = quality;
			channelQualityModify[index] = true;
			_modifyMap.put(Setting_Offset.OFFSET_PIP, Setting_Offset.OFFSET_PIP_LEN);
		}
	}

	public boolean getChannelMotionEnable(int index)
	{
		if (index < 0 || index > 3)
			return false;
		else
			return channelMotionEnable[index];
	}

	/**
	 * Stored for every type, but the enable record is written only for setting types 1 and 2.
	 */
	public void setChannelMotionEnable(int index, boolean enable)
	{
		if (index < 0 || index > 3)
			return;
		else {
			channelMotionEnable[index] = enable;
			channelMotionEnableModify[index] = true;
			_modifyMap.put(Setting_Offset.OFFSET_MOTION_DETECTION, Setting_Offset.OFFSET_MOTION_DETECTION_LEN);
		}
	}

	public MotionSensitivity getChannelMotionSensitivity(int index)
	{
		if (index < 0 || index > 3)
			return MotionSensitivity.Error;
		else
			return channelMotionSensitivity[index];
	}

	/**
	 * For type 3 this value also decides the enable byte, so OFF here turns motion detection off
	 * for the channel.
	 */
	public void setChannelMotionSensitivity(int index, MotionSensitivity sensitivity)
	{
		if (index < 0 || index > 3)
			return;
		else {
			channelMotionSensitivity[index] = sensitivity;
			channelMotionSensitivityModify[index] = true;
			_modifyMap.put(Setting_Offset.OFFSET_MOTION_DETECTION, Setting_Offset.OFFSET_MOTION_DETECTION_LEN);
		}
	}

	/**
	 * Returns the live list; changes made through it are not queued until setRecordSchedulerM1 is
	 * called.
	 */
	public ArrayList<RecordSchedulerItemMode1> getRecordSchedulerM1()
	{
		return recordSchedulerM1;
	}

	/**
	 * Copies the items into the existing list. Passing the list from getRecordSchedulerM1 leaves
	 * it empty, because clear runs before addAll.
	 */
	public void setRecordSchedulerM1(ArrayList<RecordSchedulerItemMode1> schedule)
	{
		recordSchedulerM1.clear();
		recordSchedulerM1.addAll(schedule);
		_modifyMap.put(Setting_Offset.OFFSET_RECORD_SCHEDULE, Setting_Offset.OFFSET_RECORD_SCHEDULE_LEN);
	}

	/**
	 * Returns the live list, or null outside 0..3; index 4, the all-channel list, is reached
	 * through getRecordSchedulerM3AllChannels.
	 */
	public ArrayList<RecordSchedulerItem> getRecordSchedulerM3ByChannel(int index)
	{ 
		if (index < 0 || index > 3)
			return null;
		else
			return recordSchedulerM3.get(index);
	}

	public ArrayList<RecordSchedulerItem> getRecordSchedulerM3AllChannels()
	{
		return recordSchedulerM3.get(4);
	}

	/**
	 * Stores the caller's list by reference, unlike the mode-1 setter that copies; it must hold at
	 * least five items when encoded.
	 */
	public void setRecordSchedulerM3ByChannel(int index, ArrayList<RecordSchedulerItem> schedule)
	{
		if (index < 0 || index > 3)
			return;
		else {
			recordSchedulerM3.set(index, schedule);
			_modifyMap.put(Setting_Offset.OFFSET_SCREEN_MODE3_SCHEDULE_RECORD, Setting_Offset.OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_LEN);
		}
	}

	public void setRecordSchedulerM3AllChannels(ArrayList<RecordSchedulerItem> schedule)
	{
		recordSchedulerM3.set(4, schedule);
		_modifyMap.put(Setting_Offset.OFFSET_SCREEN_MODE3_SCHEDULE_RECORD, Setting_Offset.OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_LEN);
	}

	/**
	 * Returns the live [7][24] array, so edits through it change the schedule without queuing a
	 * record.
	 */
	public RecordSchedulerEventTypeMode4[][] getRecordSchedulerM4ByChannel(int index)
	{
		if (index < 0 || index > 3)
			return null;
		else {
			return recordSchedulerEventMode4[index];
		}
	}

	public RecordSchedulerEventTypeMode4[][][] getRecordSchedulerM4AllChannels()
	{
		return recordSchedulerEventMode4;
	}

	/**
	 * Copies 7 x 24 values out of the given array, which must be at least that large; an index
	 * outside 0..3 returns before anything is queued.
	 */
	public void setRecordSchedulerM4ByChannel(int index, RecordSchedulerEventTypeMode4[][] event)
	{
		if (index < 0 || index > 3)
			return;
		else {
			for ( int day=0; day < 7; day++ ) {
				for ( int hour=0; hour < 24; hour++ ) {
					recordSchedulerEventMode4[index][day][hour] = event[day][hour];
				}
			}
		}
		_modifyMap.put(Setting_Offset.OFFSET_MODE4_SCHEDULE_RECORD, Setting_Offset.OFFSET_MODE4_SCHEDULE_RECORD_LEN);
	}

	/**
	 * Expects an array of at least [4][7][24] and copies every slot.
	 */
	public void setRecordSchedulerM4AllChannel(RecordSchedulerEventTypeMode4[][][] event)
	{
		for ( int channel=0; channel < 4; channel++) {
			for ( int day=0; day < 7; day++ ) {
				for ( int hour=0; hour < 24; hour++ ) {
					recordSchedulerEventMode4[channel][day][hour] = event[channel][day][hour];
				}
			}
		}
		_modifyMap.put(Setting_Offset.OFFSET_MODE4_SCHEDULE_RECORD, Setting_Offset.OFFSET_MODE4_SCHEDULE_RECORD_LEN);
	}

	/**
	 * Outside 0..3 it returns a new all-false grid sized to the current format; otherwise it
	 * returns the live grid, whose edits are not queued.
	 */
	public boolean[][] getChannelMotionArea(int index)
	{
		boolean [][]motionArea;
		if (index < 0 || index > 3) {
			switch (_motionAreaFormat) {
			case Format_6x8:
				motionArea = new boolean[6][8];
				break;
			default:
				motionArea = new boolean[3][3];
				break;
			}

		} else {
			motionArea = channelMotionArea[index];
		}

		return motionArea;
	}

	/**
	 * Copies only the region the current format covers, 3x3 or 6x8, so the argument must be at
	 * least that large; larger arrays are cut down to it.
	 */
	public void setChannelMotionArea(int index, boolean[][]motionArea)
	{
		if (index < 0 || index > 3)
			return;
		else {
			int column;
			int row;
			switch (_motionAreaFormat) {
			case Format_6x8:
				row = 6;
				column = 8;
				break;
			default:
				row = 3;
				column = 3;
				break;
			}
			for (int y = 0; y < row; y++) {
				for (int x = 0; x < column; x++) {
					channelMotionArea[index][y][x] = motionArea[y][x];
				}
			}
			channelMotionAreaModify[index] = true;
			_modifyMap.put(Setting_Offset.OFFSET_MOTION_DETECTION, Setting_Offset.OFFSET_MOTION_DETECTION_LEN);
		}
	}

	/**
	 * No range check: an index outside 0..3 throws ArrayIndexOutOfBoundsException.
	 */
	public int getChannelMotionStopCondition(int index)
	{
		return channelStopCondition[index];
	}

	/**
	 * The value is cut to one byte, so 300 is stored as 44; there is no range check on the index.
	 */
	public void setChannelMotionStopCondition(int index, int stopCondition)
	{
		channelStopCondition[index] = (byte) stopCondition;
		channelStopConditionModify[index] = true;
		_modifyMap.put(Setting_Offset.OFFSET_MOTION_DETECTION, Setting_Offset.OFFSET_MOTION_DETECTION);
	}

	public MotionRecordTime getMotionRecordTime()
	{
		return motionRecordTime;
	}

	/**
	 * Applies one time to all four channels and flags each for writing; Error keeps the initial
	 * 30.
	 */
	public void setMotionRecordTime(MotionRecordTime recordTime)
	{
		byte motionTime = 30;
		motionRecordTime = recordTime;
		switch (recordTime) {
		case Time_30_sec:
			motionTime = 30;
			break;
		case Time_60_sec:
			motionTime = 60;
			break;
		case Time_120_sec:
			motionTime =  120;
			break;
		default:
			break;
		}
		for (int idx=0; idx < 4; idx++) {
			channelStopCondition[idx] = motionTime;
			channelStopConditionModify[idx] = true;
		}
		_modifyMap.put(Setting_Offset.OFFSET_MOTION_DETECTION, Setting_Offset.OFFSET_MOTION_DETECTION_LEN);
	}

	public MotionDetect getMotionDetect()
	{
		return motionDetect;
	}

	/**
	 * Types 1 and 2 turn any value other than OFF or Error into ON. Type 3 keeps the value and
	 * also queues the period record.
	 */
	public void setMotionDetect(MotionDetect detect)
	{
		switch (_settingType) {
		case Setting_Type_1:
		case Setting_Type_2:
			motionDetect = detect;
			if (motionDetect != MotionDetect.OFF && motionDetect != MotionDetect.Error) {
				motionDetect = MotionDetect.ON;
			}
			_modifyMap.put(Setting_Offset.OFFSET_ALARM_MOTION_DETECTION, Setting_Offset.OFFSET_ALARM_MOTION_DETECTION_LEN);
			break;
		default:
			motionDetect = detect;
			_modifyMap.put(Setting_Offset.OFFSET_ALARM_MOTION_DETECTION, Setting_Offset.OFFSET_ALARM_MOTION_DETECTION_LEN);
			_modifyMap.put(Setting_Offset.OFFSET_MOTION_ALARM_PERIOD, Setting_Offset.OFFSET_MOTION_ALARM_PERIOD_LEN);
			break;
		}
	}

	public VideoLoss getVideoLoss()
	{
		return videoLoss;
	}

	/**
	 * Queues both the on/off flag and the period; the period record is written only for the 5 and
	 * 10 second values.
	 */
	public void setVideoLoss(VideoLoss loss)
	{
		videoLoss = loss;
		_modifyMap.put(Setting_Offset.OFFSET_LOST_LINK, Setting_Offset.OFFSET_LOST_LINK_LEN);
		_modifyMap.put(Setting_Offset.OFFSET_LOST_LINK_ALARM_PERIOD, Setting_Offset.OFFSET_LOST_LINK_ALARM_PERIOD_LEN);
	}

	public Language getLanguage()
	{
		return language;
	}

	/**
	 * Languages missing from languageMap are ignored without queuing anything, which keeps the
	 * encoded position valid.
	 */
	public void setLanguage(Language lang)
	{
		if ( languageMap.indexOf(lang) != -1 ) {
			language = lang;
			_modifyMap.put(Setting_Offset.OFFSET_LANGUAGE, Setting_Offset.OFFSET_LANGUAGE_LEN);
		}
	}

	public boolean isLanguageChanged()
	{
		// True only while a language change is pending, that is, between setLanguage and the next
		// encode or decode.
		return _modifyMap.containsKey(Setting_Offset.OFFSET_LANGUAGE);
	}

	public boolean getRSSI() 
	{
		return RSSI;
	}

	public void setRSSI(boolean rssi)
	{
		RSSI = rssi;
		_modifyMap.put(Setting_Offset.OFFSET_DISP_RSSI, Setting_Offset.OFFSET_DISP_RSSI_LEN);
	}

	public boolean getDisplayDateTime() 
	{
		return displayDateTime;
	}

	public void setDisplayDateTime(boolean dateTime)
	{
		displayDateTime = dateTime;
		_modifyMap.put(Setting_Offset.OFFSET_DISP_DATE_TIME, Setting_Offset.OFFSET_DISP_DATE_TIME_LEN);
	}

	public boolean getRecordDateTime() 
	{
		return recordDateTime;
	}

	public void setRecordDateTime(boolean dateTime)
	{
		recordDateTime = dateTime;
		_modifyMap.put(Setting_Offset.OFFSET_RECORD_DATE_TIME, Setting_Offset.OFFSET_RECORD_DATE_TIME_LEN);
	}

	public boolean getDispSDUSBStatus() 
	{
		return display_sd_usb_status;
	}

	public void setDispSDUSBStatus(boolean dispStatus)
	{
		display_sd_usb_status = dispStatus;
		_modifyMap.put(Setting_Offset.OFFSET_DISP_SD_USB_STATUS, Setting_Offset.OFFSET_DISP_SD_USB_STATUS_LEN);
	}

	public boolean getDispCamera() 
	{
		return display_camera;
	}

	public void setDispCamera(boolean dispCamera)
	{
		display_camera = dispCamera;
		_modifyMap.put(Setting_Offset.OFFSET_DISP_CAMERA, Setting_Offset.OFFSET_DISP_CAMERA_LEN);
	}

	public boolean getDispNetwork() 
	{
		return display_network;
	}

	public void setDispNetwork(boolean dispNet)
	{
		display_network = dispNet;
		_modifyMap.put(Setting_Offset.OFFSET_DISP_NETWORK, Setting_Offset.OFFSET_DISP_NETWORK_LEN);
	}

	public IdleDisplay getIdleDisplay()
	{
		return idleDisplay;
	}

	public void setIdleDisplay(IdleDisplay idle)
	{
		idleDisplay = idle;
		_modifyMap.put(Setting_Offset.OFFSET_IDLE_DISPLAY_ACTION, Setting_Offset.OFFSET_IDLE_DISPLAY_ACTION_LEN);
	}

	public ScanPeriod getScanPeriod()
	{
		return scanPeriod;
	}

	public void setScanPeriod(ScanPeriod period)
	{
		scanPeriod = period;
		_modifyMap.put(Setting_Offset.OFFSET_SCAN_PERIOD, Setting_Offset.OFFSET_SCAN_PERIOD_LEN);
	}

	public PowerSaving getPowerSaving()
	{
		return powerSaving;
	}

	public void setPowerSaving(PowerSaving power)
	{
		powerSaving = power;
		_modifyMap.put(Setting_Offset.OFFSET_SCREEN_POWER_SAVE_INTERVAL, Setting_Offset.OFFSET_SCREEN_POWER_SAVE_INTERVAL_LEN);
	}

	public boolean getWackupOnMotion() 
	{
		return wack_up_on_motion;
	}

	public void setWackupOnMotion(boolean state)
	{
		wack_up_on_motion = state;
		_modifyMap.put(Setting_Offset.OFFSET_WACKUP_ON_MOTION, Setting_Offset.OFFSET_WACKUP_ON_MOTION_LEN);
	}

	public StorageStatus getUSBStorageStatus()
	{
		return USBStorageStatus;
	}

	/**
	 * Queues both the main-storage and record-mode blocks, since the record-mode byte for type 3
	 * depends on which storage is main.
	 */
	public void setUSBStorageStatus(StorageStatus status)
	{
		USBStorageStatus = status;
		_modifyMap.put(Setting_Offset.OFFSET_MAIN_STORAGE, Setting_Offset.OFFSET_MAIN_STORAGE_LEN);
		_modifyMap.put(Setting_Offset.OFFSET_RECORD_MODE, Setting_Offset.OFFSET_RECORD_MODE_LEN);
	}

	public StorageStatus getSDCardStorageStatus()
	{
		return SDCardStorageStatus;
	}

	public void setSDCardStorageStatus(StorageStatus status)
	{
		SDCardStorageStatus = status;
		_modifyMap.put(Setting_Offset.OFFSET_MAIN_STORAGE, Setting_Offset.OFFSET_MAIN_STORAGE_LEN);
		_modifyMap.put(Setting_Offset.OFFSET_RECORD_MODE, Setting_Offset.OFFSET_RECORD_MODE_LEN); 
	}

	public StorageStatus getRecordStatus() 
	{
		return mainStorageStatus;
	}

	/**
	 * The status used for types 1 and 2; type 3 encodes from the USB or SD status instead.
	 */
	public void setRecordStatus(StorageStatus status)
	{
		mainStorageStatus = status;
		_modifyMap.put(Setting_Offset.OFFSET_RECORD_MODE, Setting_Offset.OFFSET_RECORD_MODE_LEN);
	}

	public MainStorage getMainStorage()
	{
		return mainStorage;
	}

	/**
	 * For type 3 the record mode is queued too, because it is taken from the status of the newly
	 * chosen storage.
	 */
	public void setMainStorage(MainStorage storage)
	{
		mainStorage = storage;
		_modifyMap.put(Setting_Offset.OFFSET_MAIN_STORAGE, Setting_Offset.OFFSET_MAIN_STORAGE_LEN);
		if (_settingType == SettingType.Setting_Type_3)
			_modifyMap.put(Setting_Offset.OFFSET_RECORD_MODE, Setting_Offset.OFFSET_RECORD_MODE_LEN);
	}
	
	/**
	 * Error for any type other than 1 and 2, since only those decode the fluency byte.
	 */
	public VideoFluencyLevel getVideoFluencyLevel()
	{
		if (_settingType != SettingType.Setting_Type_1 && _settingType != SettingType.Setting_Type_2)
			return VideoFluencyLevel.Error;
		return latencyQualityLevel;
	}

	/**
	 * Ignored for types other than 1 and 2, so nothing is queued there.
	 */
	public void setVideoFluencyLevel(VideoFluencyLevel level)
	{
		if (_settingType == SettingType.Setting_Type_1 || _settingType == SettingType.Setting_Type_2) {
			latencyQualityLevel = level;
			_modifyMap.put(Setting_Offset.OFFSET_VIDEO_FLUENCY_LEVEL, Setting_Offset.OFFSET_VIDEO_FLUENCY_LEVEL_LEN);
		}
	}
	
	public boolean netIsStaticIp()
	{
		return isStaticIp;
	}

	public void setNetIsStaticIp(boolean isStatic)
	{
		isStaticIp = isStatic;
		_modifyMap.put(Setting_Offset.OFFSET_NETWORK_DHCP_OR_STATIC_IP, Setting_Offset.OFFSET_NETWORK_DHCP_OR_STATIC_IP_LEN);
	}
	
	public String getIpAddress() 
	{
		return ipAddress;
	}

	/**
	 * Queued at once, but the record is written only if the setting is static and the address
	 * differs from the decoded one.
	 */
	public void setIpAddress(String ipAddress) 
	{
		this.ipAddress = ipAddress;
		_modifyMap.put(Setting_Offset.OFFSET_NETWORK_IP_ADDRESS, Setting_Offset.OFFSET_NETWORK_IP_ADDRESS_LEN);
	}

	public String getNetMask()
	{
		return netMask;
	}

	public void setNetMask(String netMask)
	{
		this.netMask = netMask;
		_modifyMap.put(Setting_Offset.OFFSET_NETWORK_NETWORK_SUBNET_MASK, Setting_Offset.OFFSET_NETWORK_NETWORK_SUBNET_MASK_LEN);
	}

	public String getDefaultGw()
	{
		return defaultGw;
	}

	public void setDefaultGw(String defaultGw)
	{
		this.defaultGw = defaultGw;
		_modifyMap.put(Setting_Offset.OFFSET_NETWORK_NETWORK_DEFAULT_GATEWAY, Setting_Offset.OFFSET_NETWORK_NETWORK_DEFAULT_GATEWAY_LEN);
	}

	public String getDnsServer()
	{
		return dnsServer;
	}

	public void setDnsServer(String dnsServer)
	{
		this.dnsServer = dnsServer;
		_modifyMap.put(Setting_Offset.OFFSET_NETWORK_NETWORK_DNS_SERVER, Setting_Offset.OFFSET_NETWORK_NETWORK_DNS_SERVER_LEN);
	}

	public String getSecurityCode() 
	{
		return securityCode;
	}

	/**
	 * Queued at once; the record is dropped if the code is unchanged or longer than 12 bytes once
	 * encoded.
	 */
	public void setSecurityCode(String securityCode) 
	{
		this.securityCode = securityCode;
		_modifyMap.put(Setting_Offset.OFFSET_NETWORK_NETWORK_SECURITY_CODE, Setting_Offset.OFFSET_NETWORK_NETWORK_SECURITY_CODE_LEN);
	}

	public boolean getEnablePushNotification()
	{
		return enablePushNotification;
	}

	public void setEnalbePushNotification(boolean enable)
	{
		this.enablePushNotification = enable;
		_modifyMap.put(Setting_Offset.OFFSET_ENABLE_PUSH_NOTIFICATION, Setting_Offset.OFFSET_ENABLE_PUSH_NOTIFICATION_LEN);
	}

	public byte getMinPushInterval()
	{
		return minPushInterval;
	}

	public void setMinPushInterval(byte interval)
	{
		// Values outside 1..30 become 5, so both 0 and 45 store 5.
		if (interval >= 1 && interval <= 30)
			this.minPushInterval = interval;
		else
			this.minPushInterval = 5;
		_modifyMap.put(Setting_Offset.OFFSET_MIN_PUSH_INTERVAL, Setting_Offset.OFFSET_MIN_PUSH_INTERVAL_LEN);
	}

	/**
	 * The push-period getters return the edited copies, which equal the decoded values until
	 * setPushTimePeriod changes them.
	 */
	public byte getPushTimePeriodStartHour()
	{
		return pushStartHourNew;
	}

	public byte getPushTimePeriodStartMinute()
	{
		return pushStartMinuteNew;
	}
	
	public byte getPushTimePeriodEndHour()
	{
		return pushEndHourNew;
	}
	
	public byte getPushTimePeriodEndMinute()
	{
		return pushEndMinuteNew;
	}
	
	/**
	 * No range check on the hours or minutes; the record is written only if at least one of them
	 * differs from the decoded period.
	 */
	public void setPushTimePeriod(byte startHour, byte startMinute, byte endHour, byte endMinute)
	{
		pushStartHourNew = startHour;
		pushStartMinuteNew = startMinute;
		pushEndHourNew = endHour;
		pushEndMinuteNew = endMinute;
		_modifyMap.put(Setting_Offset.OFFSET_PUSH_TIME_PERIOD, Setting_Offset.OFFSET_PUSH_TIME_PERIOD_LEN);
	}

	/**
	 * Replaces the list and maps the cached language byte through the new list. Call this after a
	 * decode so the byte is the device's; a byte outside the new list keeps the current language.
	 */
	public void updateLanguageList(ArrayList<Language> list)
	{
		languageMap.clear();
		languageMap.addAll(list);
		language = entryAt(languageMap, _settings.get(Setting_Offset.OFFSET_LANGUAGE), language);
	}

	/**
	 * Builds a standalone security-code record: offset, length 12, then the code zero-padded. The
	 * capacity is 18 but the flip leaves 16 bytes. A code longer than 12 bytes once encoded gives
	 * an empty buffer.
	 */
	public static ByteBuffer modifyPasswordCommand(String newPassword)
	{
		final ByteBuffer modifyPWCmd = ByteBuffer.allocate(Setting_Offset.OFFSET_NETWORK_NETWORK_SECURITY_CODE_LEN + 6);
		final ByteBuffer securityCodeBuf = ByteBuffer.allocate(Setting_Offset.OFFSET_NETWORK_NETWORK_SECURITY_CODE_LEN);
		// getBytes uses the platform default charset, so a character needing two bytes counts
		// twice toward the 12-byte limit; six such characters fill it exactly.
		if (newPassword.getBytes().length <= Setting_Offset.OFFSET_NETWORK_NETWORK_SECURITY_CODE_LEN) {
			securityCodeBuf.put(newPassword.getBytes());
			modifyPWCmd.putShort((short) Setting_Offset.OFFSET_NETWORK_NETWORK_SECURITY_CODE);
			modifyPWCmd.putShort((short) Setting_Offset.OFFSET_NETWORK_NETWORK_SECURITY_CODE_LEN);
			modifyPWCmd.put(securityCodeBuf.array()); 
		}
		modifyPWCmd.flip();
		return modifyPWCmd;
	}
}
