/*
 * Finds the device on the local network without the name server. run() sends the question up to
 * three times. After each send it listens until a matching answer or a quiet spell, then reports
 * through the handler, either with the answering address or with LocalDiscoverFail. post() alone
 * decides how the address travels, by the flag that setSendAddressByBundle sets; the flag is read
 * only when an answer arrives.
 */
package tw.com.fensavia.streaminglib;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Asks the LAN for the device, in its own thread. Protocol: a UDP datagram "DISCOVER deviceID" to
 * discoverAddress:discoverPort; the device answers "DEVICE deviceID tcpPort" from its own address. Posts
 * GotPeerAddress (Mode TCP, RemoteIP, RemotePort in a Bundle, or the InetSocketAddress as obj when not sent
 * by Bundle) or LocalDiscoverFail.
 */
public class LocalDiscover extends Thread
{
    /** Where the question goes: the LAN broadcast unless the system property "streaminglib.discover" names another. */
    public static String discoverAddress = System.getProperty("streaminglib.discover", "255.255.255.255");
    /**
     * UDP port the question is sent to; it is public and static, so a change affects every
     * instance created or started afterwards.
     */
    public static int discoverPort = 17632;
    /**
     * Three rounds of send-and-wait. Each receive waits at most TIMEOUT ms, so three silent rounds
     * take about 1.5 s, while stray datagrams restart the wait of the round they arrive in.
     */
    private static final int TRIES = 3;
    private static final int TIMEOUT = 500;

    private final String remoteID;
    private final Handler handler;
    /**
     * False by default: the address then goes as the message obj instead of in a Bundle.
     */
    private boolean sendAddressByBundle = false;

    public LocalDiscover(String remoteID, Handler handler)
    {
        super("LocalDiscover");
        this.remoteID = remoteID;
        this.handler = handler;
    }

    public void setSendAddressByBundle(boolean byBundle)
    {
        sendAddressByBundle = byBundle;
    }

    @Override
    public void run()
    {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            // Needed for sending to the broadcast address that the default discoverAddress names.
            socket.setBroadcast(true);
            socket.setSoTimeout(TIMEOUT);
            byte[] question = ("DISCOVER " + remoteID).getBytes(RegisterTask.ASCII);
            // One receive buffer for every answer; an answer longer than 256 bytes is cut to 256.
            DatagramPacket answer = new DatagramPacket(new byte[256], 256);
            for (int i = 0; i < TRIES; i++) {
                socket.send(new DatagramPacket(question, question.length, new InetSocketAddress(discoverAddress, discoverPort)));
                try {
                    // Answers for other devices or in another form are skipped and the wait goes
                    // on; only a timeout ends the round.
                    while (true) {
                        socket.receive(answer);
                        // For example "DEVICE cam7 554" splits into three fields and passes the
                        // check when remoteID is cam7. The port comes from the text, the IP from
                        // the datagram's sender.
                        String[] fields = new String(answer.getData(), 0, answer.getLength(), RegisterTask.ASCII).split(" ");
                        if (fields.length == 3 && fields[0].equals("DEVICE") && fields[1].equals(remoteID)) {
                            post(answer.getAddress().getHostAddress(), Integer.parseInt(fields[2]));
                            return;
                        }
                    }
                } catch (SocketTimeoutException e) {
                    // A silent round falls through to the next send; after the last one the loop
                    // ends and failure is posted.
                    Log.d(getName(), "no answer from " + remoteID);
                }
            }
        } catch (IOException e) {
            // A socket or send error gives up on all remaining rounds.
            Log.d(getName(), "local discover failed: " + e.getMessage());
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        // Reached only when no matching answer came; the success path returns before it, and the
        // finally block closes the socket either way.
        handler.sendEmptyMessage(MessageType.LocalDiscoverFail.ordinal());
    }

    private void post(String ip, int port)
    {
        if (!sendAddressByBundle) {
            handler.obtainMessage(MessageType.GotPeerAddress.ordinal(), new InetSocketAddress(ip, port)).sendToTarget();
            return;
        }
        Bundle peer = new Bundle();
        peer.putString(StreamingConstants.GotPeerAddress_Mode, StreamingConstants.GotPeerAddress_Mode_TCP);
        peer.putString(StreamingConstants.GotPeerAddress_RemoteIP, ip);
        peer.putInt(StreamingConstants.GotPeerAddress_RemotePort, port);
        Message msg = handler.obtainMessage(MessageType.GotPeerAddress.ordinal());
        msg.setData(peer);
        msg.sendToTarget();
    }
}
