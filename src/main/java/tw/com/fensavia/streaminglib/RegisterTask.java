/*
 * One lookup per thread. run() connects, writes the request, reads one reply line within the
 * timeout and closes the socket, and only then parses the reply into a Bundle for the handler.
 * Network trouble and a refusal go to different messages, so a caller can tell an unreachable
 * server from an unknown device.
 */
package tw.com.fensavia.streaminglib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Asks one name server where the device is, in its own thread. Protocol: one ASCII line per TCP connection,
 * "LOOKUP myID deviceID\n", answered by one line: "TCP ip port", "UDP ip port conversation localUDPPort" or "FAIL".
 * Posts RegisterConnecting, then GotPeerAddress (Bundle keys of StreamingConstants), RegisterFail when the server
 * does not know the device, or RegisterConnectedFail when the server cannot be reached.
 */
public class RegisterTask extends Thread
{
    /**
     * Shared by the other tasks of this package for their ASCII protocol lines.
     */
    static final Charset ASCII = Charset.forName("US-ASCII");
    /**
     * Milliseconds for the connect and for the reply read here; the other tasks reuse it.
     */
    static final int TIMEOUT = 10000;

    private final Handler handler;
    private final InetSocketAddress nameServer;
    private final String myID;
    private final String deviceID;

    public RegisterTask(String name, Handler handler, InetSocketAddress nameServer, String myID, String deviceID, int serverCount)
    {
        super(name);
        this.handler = handler;
        this.nameServer = nameServer;
        this.myID = myID;
        this.deviceID = deviceID;
    }

    @Override
    public void run()
    {
        // Posted before connecting, with the server address as obj.
        handler.obtainMessage(MessageType.RegisterConnecting.ordinal(), nameServer).sendToTarget();
        String[] answer;
        Socket socket = new Socket();
        try {
            // An unresolved address, as RegisterTaskCompatible builds, is looked up here on this
            // worker thread. A host that still does not resolve makes connect throw, which reports
            // RegisterConnectedFail.
            InetSocketAddress server = nameServer.isUnresolved()
                    ? new InetSocketAddress(nameServer.getHostString(), nameServer.getPort()) : nameServer;
            socket.connect(server, TIMEOUT);
            // A read that outlasts the timeout throws and also reports RegisterConnectedFail.
            socket.setSoTimeout(TIMEOUT);
            OutputStream out = socket.getOutputStream();
            out.write(("LOOKUP " + myID + " " + deviceID + "\n").getBytes(ASCII));
            out.flush();
            // Only the first line counts; readLine drops the line ending.
            String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), ASCII)).readLine();
            if (line == null) {
                throw new IOException("Name server closed the connection");
            }
            // Split on single spaces, so two spaces in a row yield an empty field and the length
            // checks below reject the line.
            answer = line.split(" ");
        } catch (IOException e) {
            handler.obtainMessage(MessageType.RegisterConnectedFail.ordinal(), String.valueOf(e.getMessage())).sendToTarget();
            return;
        } finally {
            // The socket is closed before parsing; getInetAddress and getPort still return the
            // connected peer afterwards.
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        Bundle peer = new Bundle();
        if (answer[0].equals("TCP") && answer.length == 3) {
            peer.putString(StreamingConstants.GotPeerAddress_Mode, StreamingConstants.GotPeerAddress_Mode_TCP);
        } else if (answer[0].equals("UDP") && answer.length == 5) {
            peer.putString(StreamingConstants.GotPeerAddress_Mode, StreamingConstants.GotPeerAddress_Mode_UDP);
            peer.putInt(StreamingConstants.GotPeerAddress_ConversationNumber, Integer.parseInt(answer[3]));
            peer.putInt(StreamingConstants.GotPeerAddress_LocalUDPPort, Integer.parseInt(answer[4]));
        } else {
            handler.obtainMessage(MessageType.RegisterFail.ordinal(), deviceID).sendToTarget();
            return;
        }
        peer.putString(StreamingConstants.GotPeerAddress_RemoteIP, answer[1]);
        peer.putInt(StreamingConstants.GotPeerAddress_RemotePort, Integer.parseInt(answer[2]));
        // Records which server answered, as the address and port of the closed connection.
        peer.putString(StreamingConstants.GotPeerAddress_serverAddress, socket.getInetAddress().getHostAddress());
        peer.putInt(StreamingConstants.GotPeerAddress_serverPort, socket.getPort());
        Message msg = handler.obtainMessage(MessageType.GotPeerAddress.ordinal());
        msg.setData(peer);
        msg.sendToTarget();
    }
}
