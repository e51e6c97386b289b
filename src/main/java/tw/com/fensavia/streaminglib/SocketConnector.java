/*
 * Runs a blocking TCP connect off the caller's thread and reports the result to the handler, so
 * the caller only reads messages.
 */
package tw.com.fensavia.streaminglib;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

import android.os.Handler;

/**
 * Opens a TCP connection to the device in its own thread and posts TCPConnecting, then TCPConnected with the
 * connected SocketChannel, or TCPConnectionFail with the reason.
 */
public class SocketConnector extends Thread
{
    private final InetSocketAddress address;
    private final Handler handler;
    /**
     * 0 means no limit, so the connect waits as long as the system allows.
     */
    private int connectTimeout = 0;

    public SocketConnector(InetSocketAddress address, Handler handler)
    {
        super("SocketConnector");
        this.address = address;
        this.handler = handler;
    }

    /**
     * Returns this for chaining, as in new SocketConnector(a, h).setConnectTimeout(3000).start();
     * call it before start().
     */
    public SocketConnector setConnectTimeout(int ms)
    {
        connectTimeout = ms;
        return this;
    }

    @Override
    public void run()
    {
        handler.obtainMessage(MessageType.TCPConnecting.ordinal(), address).sendToTarget();
        SocketChannel channel = null;
        try {
            channel = SocketChannel.open();
            // Connecting through socket() applies the timeout, which SocketChannel.connect has no
            // parameter for; the channel stays in blocking mode.
            channel.socket().connect(address, connectTimeout);
            handler.obtainMessage(MessageType.TCPConnected.ordinal(), channel).sendToTarget();
        } catch (IOException e) {
            // The channel is closed on failure; on success it passes to whoever receives
            // TCPConnected.
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException ignored) {
                }
            }
            handler.obtainMessage(MessageType.TCPConnectionFail.ordinal(), String.valueOf(e.getMessage())).sendToTarget();
        }
    }
}
