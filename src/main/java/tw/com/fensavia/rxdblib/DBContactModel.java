/*
 * Holds one saved device entry as plain fields with getters and setters; DBHelper reads each table
 * row into this form and builds its column values from it.
 */
package tw.com.fensavia.rxdblib;

/**
 * One row of the RX_settings table.
 */
public class DBContactModel {

	/**
	 * The row key. It stays 0 until set, and DBHelper's update and delete match rows by it.
	 */
	private long id;
	private String name;
	/**
	 * The device id. DBHelper removes its spaces before storing it.
	 */
	private String rxId;
	private String rxPw;
	/**
	 * Channel mask, bit i*4 for channel i. An entry saved without a channel choice has all four.
	 */
	private int channels = 0x1111;
	private int pushSetting;
	private String phoneName;
	private String serverAddress;
	/**
	 * Stays 0 until set; DBHelper stores it as an INTEGER column.
	 */
	private int serverPort;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public String getRxId() { return rxId; }
	public void setRxId(String rxId) { this.rxId = rxId; }

	public String getRxPw() { return rxPw; }
	public void setRxPw(String rxPw) { this.rxPw = rxPw; }

	public int getChannels() { return channels; }
	public void setChannels(int channels) { this.channels = channels; }

	public int getPushSetting() { return pushSetting; }
	public void setPushSetting(int pushSetting) { this.pushSetting = pushSetting; }

	public String getPhoneName() { return phoneName; }
	public void setPhoneName(String phoneName) { this.phoneName = phoneName; }

	public String getServerAddress() { return serverAddress; }
	public void setServerAddress(String serverAddress) { this.serverAddress = serverAddress; }

	public int getServerPort() { return serverPort; }
	public void setServerPort(int serverPort) { this.serverPort = serverPort; }
}
