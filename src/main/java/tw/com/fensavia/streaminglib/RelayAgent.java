package tw.com.fensavia.streaminglib;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import android.os.Handler;

/**
 * Reaches the device through the relay of the name server, in its own thread. Protocol: "RELAY remoteID\n" over
 * TCP, answered by the line "OK" (after which the connection carries the device protocol, the device speaking
 * first) or "FAIL". Posts RelayConnecting, then RelayConnected with the SocketChannel or RelayConnectionFail.
 */
public class RelayAgent extends Thread
{
    private final Handler handler;
    private final String serverAddress;
    private final int serverPort;
    private final String remoteID;

    public RelayAgent(String name, Handler handler, String serverAddress, int serverPort, String remoteID)
    {
        super(name);
        this.handler = handler;
        this.serverAddress = serverAddress;
        this.serverPort = serverPort;
        this.remoteID = remoteID;
    }

    @Override
    public void run()
    {
        SocketChannel channel = null;
        try {
            InetSocketAddress relay = new InetSocketAddress(serverAddress, serverPort);
            handler.obtainMessage(MessageType.RelayConnecting.ordinal(), relay).sendToTarget();
            channel = SocketChannel.open();
            channel.socket().connect(relay, RegisterTask.TIMEOUT);
            channel.write(ByteBuffer.wrap(("RELAY " + remoteID + "\n").getBytes(RegisterTask.ASCII)));
            channel.socket().setSoTimeout(RegisterTask.TIMEOUT);
            // One byte at a time, so that no byte of the device after the answer is taken.
            InputStream in = channel.socket().getInputStream();
            StringBuilder answer = new StringBuilder();
            for (int c = in.read(); c != '\n'; c = in.read()) {
                if (c == -1) {
                    throw new IOException("Relay closed the connection");
                }
                answer.append((char) c);
            }
            if (!answer.toString().equals("OK")) {
                throw new IOException("Relay refused " + remoteID);
            }
            channel.socket().setSoTimeout(0);
            handler.obtainMessage(MessageType.RelayConnected.ordinal(), channel).sendToTarget();
        } catch (IOException | RuntimeException e) {
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException ignored) {
                }
            }
            handler.obtainMessage(MessageType.RelayConnectionFail.ordinal(), String.valueOf(e.getMessage())).sendToTarget();
        }
    }
}
