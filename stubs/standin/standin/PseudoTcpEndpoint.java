package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

import org.ice4j.pseudotcp.PseudoTcpSocket;
import org.ice4j.pseudotcp.PseudoTcpSocketFactory;

/**
 * Stand-in receiver's part: the pseudo-TCP-over-UDP endpoint (org.ice4j.pseudotcp). Waits on a fresh loopback UDP
 * port for one conversation from one peer address and serves the device protocol over it.
 * ice4j's connect records its opening packet as sent only after sending it; an answer that comes back inside that
 * gap (easy on loopback) leaves this side waiting for an ack that never comes. So the endpoint starts answering
 * only a little after the app's first packet has arrived.
 */
public final class PseudoTcpEndpoint
{
    private static final int ACCEPT_TIMEOUT = 10000;
    private static final int ANSWER_DELAY = 50;

    private PseudoTcpEndpoint()
    {
    }

    /** Starts waiting for the conversation from peer; returns the UDP port to tell the app. */
    public static int accept(final Receiver receiver, long conversation, final InetSocketAddress peer) throws IOException
    {
        final DatagramChannel udp = DatagramChannel.open().bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        final PseudoTcpSocket socket = new PseudoTcpSocketFactory().createSocket(udp.socket());
        socket.setConversationID(conversation);
        Thread thread = new Thread("PseudoTcpEndpoint") {
            @Override
            public void run()
            {
                try {
                    try (Selector selector = Selector.open()) {
                        udp.configureBlocking(false);
                        udp.register(selector, SelectionKey.OP_READ);
                        selector.select(ACCEPT_TIMEOUT);
                    }
                    udp.configureBlocking(true);
                    Thread.sleep(ANSWER_DELAY);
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
        return udp.socket().getLocalPort();
    }
}
