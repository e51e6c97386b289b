/*
 * Lets code that only speaks TCP use a UDP path. run() first builds the pseudo-TCP link, then
 * opens a loopback listener and advertises it. It then copies bytes between the accepted app
 * socket and the pseudo-TCP streams with two pump loops, one on this thread and one on a helper
 * thread. quit() is the single teardown for both success and failure and may be called from
 * another thread, so the three endpoints are volatile fields it can reach.
 */
package tw.com.fensavia.streaminglib;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.ice4j.pseudotcp.PseudoTcpSocket;
import org.ice4j.pseudotcp.PseudoTcpSocketFactory;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Pseudo-TCP over UDP to the device in its own thread: binds the local UDP port the name server named, connects
 * with the conversation number and posts UDPConnecting, then UDPConnected or UDPConnectionFail. The stream is
 * handed to the app as a loopback TCP port (StartTCPConnection with RemoteIP/RemotePort) whose one connection is
 * bridged to the pseudo-TCP socket both ways until either side ends or quit() is called.
 */
public class PseudoTCPWrapper extends Thread
{
    /**
     * Milliseconds allowed for the pseudo-TCP handshake.
     */
    private static final int CONNECT_TIMEOUT = 5000;

    private final Handler handler;
    private final InetSocketAddress peer;
    private final int conversationNumber;
    private final int localUDPPort;
    /**
     * Cleared by quit(); lets run() tell a real failure from a connect that broke because quit()
     * closed the socket.
     */
    private volatile boolean running = true;
    private volatile PseudoTcpSocket pseudo;
    private volatile ServerSocket bridge;
    private volatile Socket app;

    public PseudoTCPWrapper(String name, Handler handler, InetSocketAddress peer, int conversationNumber, int localUDPPort)
    {
        super(name);
        this.handler = handler;
        this.peer = peer;
        this.conversationNumber = conversationNumber;
        this.localUDPPort = localUDPPort;
    }

    @Override
    public void run()
    {
        handler.obtainMessage(MessageType.UDPConnecting.ordinal(), peer).sendToTarget();
        try {
            // Binds exactly the port the name server named; if that port is in use the bind throws
            // and the catch below reports failure.
            pseudo = new PseudoTcpSocketFactory().createSocket(new DatagramSocket(localUDPPort));
            pseudo.setConversationID(conversationNumber);
            pseudo.connect(peer, CONNECT_TIMEOUT);
            // Port 0 lets the system pick a free port. A queue of one pending connection on the
            // loopback address keeps the listener local.
            bridge = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        } catch (IOException | RuntimeException e) {
            // running is read before quit() clears it. If quit() was already called, the error
            // comes from that close and no failure is posted.
            boolean failed = running;
            quit();
            if (failed) {
                handler.obtainMessage(MessageType.UDPConnectionFail.ordinal(), String.valueOf(e.getMessage())).sendToTarget();
            }
            return;
        }
        handler.sendEmptyMessage(MessageType.UDPConnected.ordinal());
        Bundle local = new Bundle();
        local.putString(StreamingConstants.StartTCPConnection_RemoteIP, bridge.getInetAddress().getHostAddress());
        local.putInt(StreamingConstants.StartTCPConnection_RemotePort, bridge.getLocalPort());
        Message msg = handler.obtainMessage(MessageType.StartTCPConnection.ordinal());
        msg.setData(local);
        msg.sendToTarget();
        try {
            // Blocks until the app connects; the listener is closed right after, so no second
            // client can take the stream.
            app = bridge.accept();
            bridge.close();
            final InputStream fromApp = app.getInputStream();
            final OutputStream toDevice = pseudo.getOutputStream();
            // The app-to-device copy runs on its own thread while this thread copies device to
            // app, so each direction blocks independently.
            new Thread(getName() + "-up") {
                @Override
                public void run()
                {
                    pump(fromApp, toDevice);
                }
            }.start();
            pump(pseudo.getInputStream(), app.getOutputStream());
        } catch (IOException e) {
            quit();
        }
    }

    /**
     * Copies until end of stream or an I/O error, then calls quit(), so one side ending tears down
     * the whole bridge.
     */
    private void pump(InputStream in, OutputStream out)
    {
        byte[] buffer = new byte[8192];
        try {
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
                // Flushed after every chunk so small messages are not held back.
                out.flush();
            }
        } catch (IOException ignored) {
        }
        quit();
    }

    public void quit()
    {
        running = false;
        // Fields still null because setup stopped early are skipped. Close errors are ignored so
        // every endpoint gets its close attempt.
        for (Closeable c : new Closeable[] { bridge, app, pseudo }) {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }
}
