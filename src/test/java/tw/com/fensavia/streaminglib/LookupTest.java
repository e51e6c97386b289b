/*
 * Runs each route by which the app reaches a receiver and two failure cases. The routes are local
 * discovery, a name-server answer of TCP, UDP over PseudoTCP, and the relay. Each test uses a
 * Receiver and NameServer from the standin package, started in setUp. The handler records every
 * message type in seen and starts the next stage, ending with a StreamingRx whose login is the
 * point each success test waits for. Messages posted by worker threads are handled only when
 * waitFor idles the main looper.
 */
package tw.com.fensavia.streaminglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Pipe;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import standin.DiscoveryResponder;
import standin.NameServer;
import standin.Receiver;

/** Each way MainActivity finds and reaches the receiver, driven as its handler does, up to the login. */
@RunWith(RobolectricTestRunner.class)
public class LookupTest
{
    private static final String ID = "29C";
    private static final String PASSWORD = "1234";
    private static final String LOOPBACK = InetAddress.getLoopbackAddress().getHostAddress();

    /**
     * Every message type handled, in arrival order; waitFor counts entries in it.
     */
    private final List<MessageType> seen = Collections.synchronizedList(new ArrayList<MessageType>());
    private Receiver receiver;
    private NameServer nameServer;
    private int serverPort;
    private Bundle peer;
    private PseudoTCPWrapper wrapper;
    private StreamingRx streamingRx;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg)
        {
            MessageType type = MessageType.get(msg.what);
            seen.add(type);
            switch (type) {
            case GotPeerAddress:
                // Kept so the relay fallback can read serverAddress and serverPort, and so the TCP
                // test can check the port.
                peer = msg.getData();
                InetSocketAddress address = new InetSocketAddress(peer.getString("RemoteIP"), peer.getInt("RemotePort"));
                if (peer.getString("Mode") == "TCP") {
                    new SocketConnector(address, this).start();
                } else if (peer.getString("Mode") == "UDP") {
                    wrapper = new PseudoTCPWrapper("PW", this, address, peer.getInt("ConversationNumber"), peer.getInt("LocalUDPPort"));
                    wrapper.start();
                }
                break;
            case StartTCPConnection:
                new SocketConnector(new InetSocketAddress(msg.getData().getString("RemoteIP"), msg.getData().getInt("RemotePort")), this).start();
                break;
            // When the UDP route fails, the relay is reached through the server named in the
            // stored peer bundle.
            case UDPConnectionFail:
                new RelayAgent("RlA", this, peer.getString("serverAddress"), peer.getInt("serverPort"), ID).start();
                break;
            case TCPConnected:
            case RelayConnected:
                // Both connected routes end the same way: StreamingRx logs in with the password
                // over the channel, given no decoder pipes.
                streamingRx = new StreamingRx("SR", this, (SocketChannel) msg.obj, new HashMap<Integer, Pipe.SinkChannel>(), PASSWORD);
                streamingRx.start();
                break;
            case SendCommand:
                // Commands that StreamingRx asks for are written over its socket on a fresh
                // thread.
                new Thread(new StreamingTx(streamingRx.getSocketChannel(), (ByteBuffer) msg.obj)).start();
                break;
            default:
                break;
            }
        }
    };

    @Before
    public void setUp() throws Exception
    {
        receiver = new Receiver("1234", PASSWORD);
        receiver.start();
        nameServer = new NameServer();
        // register() points at the port this returns.
        serverPort = nameServer.start(0);
    }

    @After
    public void tearDown() throws Exception
    {
        // Only the UDP route creates a wrapper.
        if (wrapper != null) {
            wrapper.quit();
        }
        nameServer.stop();
        receiver.stop();
    }

    private void register(String deviceID)
    {
        new RegisterTaskCompatible("RAC", handler, LOOPBACK, serverPort, "0A1B2C3D4E5F", deviceID).start();
    }

    private void waitFor(MessageType type, int count) throws InterruptedException
    {
        // Polls for up to 20 seconds; afterwards the count must equal count exactly, so extra
        // messages of the type also fail.
        long end = System.currentTimeMillis() + 20000;
        while (Collections.frequency(seen, type) < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(type + " in " + seen, count, Collections.frequency(seen, type));
    }

    @Test
    public void localDiscoveryFindsTheReceiver() throws Exception
    {
        DiscoveryResponder responder = new DiscoveryResponder(ID, receiver);
        // Static fields, set before the LocalDiscover is built, so it sends to the responder on
        // the loopback address.
        LocalDiscover.discoverAddress = LOOPBACK;
        LocalDiscover.discoverPort = responder.start(0);
        LocalDiscover discover = new LocalDiscover(ID, handler);
        discover.setSendAddressByBundle(true);
        discover.start();
        waitFor(MessageType.LoginOk, 1);
        responder.stop();
    }

    @Test
    public void nameServerAnswersTcpAndTheReceiverIsReached() throws Exception
    {
        nameServer.add(ID, "TCP", receiver);
        register(ID);
        waitFor(MessageType.LoginOk, 1);
        // The peer bundle reports the name server through which the receiver was found.
        assertEquals(serverPort, peer.getInt("serverPort"));
    }

    @Test
    public void udpThroughPseudoTcpCarriesTheDeviceProtocol() throws Exception
    {
        nameServer.add(ID, "UDP", receiver);
        register(ID);
        waitFor(MessageType.LoginOk, 1);
        assertTrue(seen.contains(MessageType.UDPConnected));
    }

    @Test
    public void relayCarriesTheDeviceProtocolWhenUdpFails() throws Exception
    {
        // The test expects the relay path, marked by RelayConnected, to reach the login.
        nameServer.add(ID, "RELAY", receiver);
        register(ID);
        waitFor(MessageType.LoginOk, 1);
        assertTrue(seen.contains(MessageType.RelayConnected));
    }

    @Test
    public void unknownDeviceGivesRegisterFail() throws Exception
    {
        // An ID that the name server was never given.
        register("FFF");
        waitFor(MessageType.RegisterFail, 1);
    }

    @Test
    public void noNameServerGivesRegisterConnectedFail() throws Exception
    {
        nameServer.stop();
        register(ID);
        // A second task with an empty address and port 0 must fail the same way, making two
        // failures in all.
        new RegisterTaskCompatible("RAC", handler, "", 0, null, ID).start();
        waitFor(MessageType.RegisterConnectedFail, 2);
    }
}
