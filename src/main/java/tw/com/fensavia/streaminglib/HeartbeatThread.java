/*
 * Every two seconds, while heartbeats are enabled, posts a fixed 8-byte big-endian packet (int 8,
 * short 4, short 0) to the handler as SendCommand, and posts Disconnection once three have gone
 * out without a resetTimeout call.
 */
package tw.com.fensavia.streaminglib;

import android.os.Handler;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicInteger;

public class HeartbeatThread extends Thread {
	private Handler handler;
	private SocketChannel socketChannel;
	private volatile boolean running = true;
	private ByteBuffer data;
	// Reset from the receiving thread while this thread counts.
	private final AtomicInteger timeoutCount = new AtomicInteger(0);
	private boolean timeoutEnable = true;
	private boolean heartbeatEnable = false;
	
	public HeartbeatThread(SocketChannel socketChannel, Handler handler) {
		this.socketChannel = socketChannel;
		this.handler = handler;
		this.setName("heartbeatThread");
	}

	public void setTimeoutEnable(boolean e) {
		timeoutEnable = e;
	}
	
	public void resetTimeout() {
		timeoutCount.set(0);
	}
	
	public void setHeartbeatEnable(boolean hbEnable) {
		heartbeatEnable = hbEnable;
	}
	
	public void run(){
		int count = 0;

		data = ByteBuffer.allocate(24).order(ByteOrder.BIG_ENDIAN);
		data.putInt(8);
		data.putShort((short)4);
		data.putShort((short)0);
		// flip sets the limit to 8, so only the written header is sent from the 24-byte buffer.
		data.flip();
		try {
			while (running) {
				Thread.sleep(2000);		// 2 sec
					if(heartbeatEnable){
					data.rewind();
					handler.obtainMessage(MessageType.SendCommand.ordinal(), 0, 0, data).sendToTarget();
					// The count keeps rising past 3, so with timeouts enabled Disconnection is
					// posted on every tick until resetTimeout is called.
					if (timeoutCount.incrementAndGet()>=3 && timeoutEnable){
						Log.d(this.getName(), "heartbeat timeout...");
						handler.sendEmptyMessage(MessageType.Disconnection.ordinal());
						}
					}
					count = (count+1) % 3;
					if(!heartbeatEnable) count = 0;
			}
		}catch (Exception e) { e.printStackTrace(); }		
	}
}
