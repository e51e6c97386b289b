/*
 * Names the columns of the RX_settings table and the Intent extra keys that DBListActivity reads
 * and forwards to the add and edit screens. Extending BaseColumns brings in the _ID column name as
 * well.
 */
package tw.com.fensavia.rxdblib;

import android.provider.BaseColumns;

public interface DBConstants extends BaseColumns {

	public static final String TABLE_NAME = "RX_settings";

	public static final String ID = "RX_ID";

	public static final String NAME = "setting_name";

	public static final String PASSWORD = "RX_PW";
	
	public static final String CHANNELS = "channels";
	
	
	public static final String PUSH_SETTING = "push_setting";

	//Phone Settings
	public static final String PHONENAME = "phone_name";
		
	//Push Setting
	public static final String SERVER_ADDRESS = "serverAddress";
	public static final String SERVER_PORT = "serverPort";
	
	//E-Mail settings
	public static final String EMAIL_SETTING = "EMAIL_SETTING";

	public static final String EMAIL = "EMAIL";
	
	/**
	 * Boolean extra that shows the channel boxes. SET_CHANNELS_DEFAULT is an int mask, and 0 is
	 * assumed when it is missing.
	 */
	public static final String SET_CHANNELS = "SET_CHANNELS";
	public static final String SET_CHANNELS_DEFAULT = "SET_CHANNELS_DEFAULT";

	public static final String CRC_APPEND = "CRC_APPEND";
    
	public static final String AUTO_DISPLAY_ADD = "AUTO_DISPLAY_ADD";
	
	public static final String CHECK_DEFAULT_PASSWORD = "CHECK_DEFAULT_PASSWORD";
	public static final String CHECK_DEFAULT_PASSWORD_V2 = "CHECK_DEFAULT_PASSWORD_VERSION_2";
	public static final String DEFAULT_PASSWORD = "DEFAULT_PASSWORD";
	
	/**
	 * With 4 bits per channel, the mask uses bits 0, 4, 8 and 12.
	 */
	public static final Integer CHANNEL_NUMBER = 4;

}
