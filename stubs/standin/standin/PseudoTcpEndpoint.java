package standin;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.ice4j.pseudotcp.PseudoTcpSocket;
import org.ice4j.pseudotcp.PseudoTcpSocketFactory;

/**
 * Stand-in receiver's part: the pseudo-TCP-over-UDP endpoint (org.ice4j.pseudotcp). Waits on a fresh loopback UDP
 * port for one conversation from one peer address and serves the device protocol over it.
 */
public final class PseudoTcpEndpoint
{
    private static final int ACCEPT_TIMEOUT = 10000;

    private PseudoTcpEndpoint()
    {
    }

    /** Starts waiting for the conversation from peer; returns the UDP port to tell the app. */
    public static int accept(final Receiver receiver, long conversation, final InetSocketAddress peer) throws IOException
    {
        DatagramSocket udp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        final PseudoTcpSocket socket = new PseudoTcpSocketFactory().createSocket(udp);
        socket.setConversationID(conversation);
        Thread thread = new Thread("PseudoTcpEndpoint") {
            @Override
            public void run()
            {
                try {
                    socket.accept(peer, ACCEPT_TIMEOUT);
                    receiver.serve(socket.getInputStream(), socket.getOutputStream());
                } catch (Exception e) {
                    System.out.println("PseudoTcpEndpoint: " + e);
                } finally {
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
        return udp.getLocalPort();
    }
}
