/*
 * Sends one line of text to the name server and does not wait for a reply. No answer is read and
 * any failure is only logged, so callers learn nothing of delivery. setLog must come before
 * start() for its text to be sent.
 */
package tw.com.fensavia.streaminglib;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import android.util.Log;

/**
 * Sends one log line to the name server in its own thread: "LOG myID remoteID text\n" over TCP. Posts nothing.
 */
public class LogTask extends Thread
{
    private final String serverAddress;
    private final int serverPort;
    private final String myID;
    private final String remoteID;
    /**
     * Empty by default, so an unset log still sends the line, ending in a space before the
     * newline.
     */
    private String log = "";

    public LogTask(String name, String serverAddress, int serverPort, String myID, String remoteID)
    {
        super(name);
        this.serverAddress = serverAddress;
        this.serverPort = serverPort;
        this.myID = myID;
        this.remoteID = remoteID;
    }

    public void setLog(String log)
    {
        this.log = log;
    }

    @Override
    public void run()
    {
        // Created unconnected, so the finally block has a socket to close even when connect fails.
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(serverAddress, serverPort), RegisterTask.TIMEOUT);
            socket.getOutputStream().write(("LOG " + myID + " " + remoteID + " " + log + "\n").getBytes(RegisterTask.ASCII));
        } catch (IOException | RuntimeException e) {
            Log.d(getName(), "log not sent: " + e.getMessage());
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
