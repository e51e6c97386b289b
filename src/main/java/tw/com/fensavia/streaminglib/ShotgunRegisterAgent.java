/*
 * Resolves the name server host to all of its addresses and starts one register task for each
 * address, and every task reports back through one shared handler. The handler counts failures
 * against the number of tasks started and sends one outcome to the UI handler. That outcome is
 * either the first peer address found, sent as SavePreferAddress and then GotPeerAddress, or, once
 * every task has failed, a device-offline or cannot-reach-server report. If the host cannot be
 * resolved, no task starts and a resolution-failure message carries the exception text.
 */
package tw.com.fensavia.streaminglib;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class ShotgunRegisterAgent extends HandlerThread {
	private Handler mainUIHandler;
	private Handler handler;
	private String myID;
	private String deviceID;
	private final String NAMESERVER_HOSTNAME;
	private final int NAMESERVER_SERVICEPORT;
	/**
	 * Set once a peer address is forwarded; after that, every later failure or address message is
	 * ignored.
	 */
	private boolean finish = false;
	private int shootCount = 0;
	private int failCount = 0;
	private boolean compatibleMode = false;
	/**
	 * Set by any RegisterFail, so a later final connect failure reports the device offline instead
	 * of an unreachable server.
	 */
	private boolean deviceNotFound = false;
	private String ipList = "";
	private int ipListCount = 0;
	
	public ShotgunRegisterAgent(Handler mainUIHandler, String name, String NAMESERVER_HOSTNAME, int NAMESERVER_SERVICEPORT, String myID, String deviceID) 
	{
		super(name);
		this.mainUIHandler = mainUIHandler;
		this.NAMESERVER_HOSTNAME = NAMESERVER_HOSTNAME;
		this.NAMESERVER_SERVICEPORT = NAMESERVER_SERVICEPORT;
		this.myID = myID;
		this.deviceID = deviceID;
		
		// The no-argument Handler binds to the looper of the thread that runs this constructor, so
		// handleMessage runs on that thread and not inside run().
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(MessageType.get(msg.what)) {
					case RegisterFail:
						Log.d(getName(), "ShutgunRegisterFail");
						failCount++;
						deviceNotFound = true;
						// Offline is reported only once every task has failed and no peer address
						// has arrived.
						if(!finish && failCount >= shootCount) {
							ShotgunRegisterAgent.this.mainUIHandler.sendEmptyMessage(MessageType.ShutgunFailDeviceOffline.ordinal());
						}
						break;
					case RegisterConnectedFail:
						Log.d(getName(), "ShutgunRegisterFail, connect to server fail");
						failCount++;
						// Example: with three tasks, where one gets RegisterFail and two fail to
						// connect, the UI sees offline whichever arrives last, because the
						// RegisterFail branch always reports offline and this branch checks
						// deviceNotFound.
						if(!finish && failCount >= shootCount) {
							if(deviceNotFound) {
								ShotgunRegisterAgent.this.mainUIHandler.sendEmptyMessage(MessageType.ShutgunFailDeviceOffline.ordinal());
							} else {
								Bundle failReason = new Bundle();
								failReason.putInt("Server IP List Number", ipListCount);
								failReason.putString("Server IP List", ipList);
								Message newMsg = ShotgunRegisterAgent.this.mainUIHandler.obtainMessage(MessageType.ShutgunFailNotConnectServer.ordinal());
								newMsg.setData(failReason);
								newMsg.sendToTarget();
							}
						}
						break;
					case GotPeerAddress:
						if(!finish) {
							Log.d(getName(), "GotPeerAddress");
							Message newMsg =  ShotgunRegisterAgent.this.mainUIHandler.obtainMessage(MessageType.SavePreferAddress.ordinal());
							// The task's bundle is attached to both messages, so the UI receives
							// the same address data first to save it and then to use it.
							newMsg.setData(msg.getData());
							newMsg.sendToTarget();
							newMsg =  ShotgunRegisterAgent.this.mainUIHandler.obtainMessage(MessageType.GotPeerAddress.ordinal());
							newMsg.setData(msg.getData());
							newMsg.sendToTarget();
							finish = true;
						}
						break;
					default:
						break;
				}
			}
		};
	}
	public ShotgunRegisterAgent(Handler mainUIHandler, String name, String NAMESERVER_HOSTNAME, int NAMESERVER_SERVICEPORT, String myID, String deviceID, boolean compatible) 
	{
		this(mainUIHandler, name, NAMESERVER_HOSTNAME, NAMESERVER_SERVICEPORT, myID, deviceID);
		// Set after the chained constructor returns; run() reads it to choose
		// RegisterTaskCompatible over RegisterTask.
		this.compatibleMode = compatible;
	}
	public String getMyID() {
		return myID;
	}
	public String getDeviceID() {
		return deviceID;
	}
	
	/**
	 * The register tasks post RegisterFail, RegisterConnectedFail and GotPeerAddress messages to
	 * this handler.
	 */
	public Handler getHandler() {
		return handler;
	}
	
	// Starts one register task per resolved name server address; the first peer address reported wins.
	@Override
	public void run() {
		InetAddress[] address;
		try {
			address = InetAddress.getAllByName(NAMESERVER_HOSTNAME);
			ArrayList<RegisterTask> tasks = new ArrayList<RegisterTask>();
			// Counted before any task starts: the handler compares failures with this count, and a
			// task that fails at once must not find it short of the tasks still to come.
			shootCount = address.length;
			for(InetAddress inetAddress : address) {
				Bundle param = new Bundle();
				param.putString("serverAddress", inetAddress.getHostAddress());
				param.putInt("serverPort", NAMESERVER_SERVICEPORT);
				param.putString("myID", myID);
				param.putString("deviceID", deviceID);
				// With two addresses the list becomes "\n\t<addr1>\n\t<addr2>" and ipListCount
				// becomes 2. Both go into the connect-failure report.
				ipList = ipList.concat("\n\t" + inetAddress.getHostAddress());
				ipListCount++;
				if(compatibleMode) {
					// Each task is given the shared handler, its own socket address and the total
					// number of resolved addresses.
					tasks.add(new RegisterTaskCompatible("RT", handler, new InetSocketAddress(inetAddress, NAMESERVER_SERVICEPORT), myID, deviceID, address.length));
				} else {
					tasks.add(new RegisterTask("RT", handler, new InetSocketAddress(inetAddress, NAMESERVER_SERVICEPORT), myID, deviceID, address.length));
				}
				tasks.get(tasks.size() - 1).start();
			}
			
		} catch (UnknownHostException e) {
			e.printStackTrace();
			// The exception text travels as the message object; no task is started, so the shared
			// handler receives nothing afterwards.
			mainUIHandler.obtainMessage(MessageType.ShutgunFailGetServerIpFail.ordinal(), e.getMessage()).sendToTarget();
		}
		
	}

}
