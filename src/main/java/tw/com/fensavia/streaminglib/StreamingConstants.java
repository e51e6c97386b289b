/*
 * Defines string constants grouped by name prefix: system info, notification phones, playback,
 * format progress, peer address, TCP connection, date and time, RF power and language. Extending
 * BaseColumns also brings in its _ID and _COUNT column names.
 */
package tw.com.fensavia.streaminglib;

import android.provider.BaseColumns;

public interface StreamingConstants extends BaseColumns{
	
	    public static final String SystemInfo_Camera_Version = "Camera_Version";
	    public static final String SystemInfo_Device_Version = "Device_Version";
	    public static final String SystemInfo_Device_DID = "Device_DID";
	
	//Notification_Phones
	
  public static final String Notification_Phones = "Phones";
	
  public static final String Playback_Year = "Year";
  public static final String Playback_Month = "Month";
  public static final String Playback_Day = "Day";
  public static final String Playback_Hour = "Hour";
  public static final String Playback_Minute = "Minute";
  public static final String Playback_Second = "Second";
  public static final String Playback_Storage = "Storage";
  public static final String Playback_Channel = "Channel";
  /**
   * These two are the only playback constants whose strings contain spaces.
   */
  public static final String Playback_Storage_SDCard = "SD Card";
  public static final String Playback_Storage_USBDevice = "USB Device";
  public static final String Playback_DateList = "DateList";
  public static final String Playback_TimeList = "TimeList";
  
  public static final String Format_Schedule = "Format Schedule";
  public static final String Format_Total_Step = "Format Total Step";
  public static final String Format_Step = "Format Step";
  
  public static final String GotPeerAddress_ConversationNumber = "ConversationNumber";
  public static final String GotPeerAddress_Mode = "Mode";
  /**
   * UDP and TCP are plain uppercase strings, compared by exact match wherever equals is used.
   */
  public static final String GotPeerAddress_Mode_UDP = "UDP";
  public static final String GotPeerAddress_Mode_TCP = "TCP";
  public static final String GotPeerAddress_RemoteIP = "RemoteIP";
  public static final String GotPeerAddress_RemotePort = "RemotePort";
  public static final String GotPeerAddress_serverAddress = "serverAddress";
  public static final String GotPeerAddress_serverPort = "serverPort";
  public static final String GotPeerAddress_LocalUDPPort = "LocalUDPPort";
  
  /**
   * These hold the same strings as GotPeerAddress_RemoteIP and GotPeerAddress_RemotePort. Used as
   * keys in one map or bundle, they refer to the same entry.
   */
  public static final String StartTCPConnection_RemoteIP = "RemoteIP";
  public static final String StartTCPConnection_RemotePort = "RemotePort";
  public static final String Capability = "Capability";
  
  /**
   * Lowercase, unlike the Playback_ keys such as "Year". String comparison is case-sensitive, so
   * the two sets never match each other.
   */
  public static final String DateTime_Year = "year";
  public static final String DateTime_Month = "month";
  public static final String DateTime_Day = "day";
  public static final String DateTime_Hour = "hour";
  public static final String DateTime_Minute = "minute";
  public static final String DateTime_Second = "second";

  /**
   * These strings contain spaces, as do the Format_ ones, so they must be copied exactly rather
   * than rebuilt from the constant names.
   */
  public static final String RF_Power_State = "RF Power State";
  public static final String RF_Power_Set_Result = "RF Power Set Result";
  
  public static final String Language_List = "Language_List";
  
}
