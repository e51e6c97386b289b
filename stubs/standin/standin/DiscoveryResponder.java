package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in receiver's part: answers local discovery on a loopback UDP port. "DISCOVER deviceID" for its own ID is
 * answered with "DEVICE deviceID tcpPort"; any other datagram is left unanswered.
 */
public class DiscoveryResponder
{
    private final String deviceID;
    private final Receiver receiver;
    private DatagramSocket socket;

    /** deviceID is the ID as the app sends it (upper-case hex). */
    public DiscoveryResponder(String deviceID, Receiver receiver)
    {
        this.deviceID = deviceID;
        this.receiver = receiver;
    }

    /** Listens on 127.0.0.1:port (0 = any free port); returns the port. */
    public int start(int port) throws IOException
    {
        socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        Thread thread = new Thread("DiscoveryResponder") {
            @Override
            public void run()
            {
                DatagramPacket packet = new DatagramPacket(new byte[256], 256);
                try {
                    while (true) {
                        socket.receive(packet);
                        String question = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
                        if (question.equals("DISCOVER " + deviceID)) {
                            byte[] answer = ("DEVICE " + deviceID + " " + receiver.getPort()).getBytes(StandardCharsets.US_ASCII);
                            socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                        }
                    }
                } catch (IOException ended) {
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
        return socket.getLocalPort();
    }

    public void stop()
    {
        socket.close();
    }
}
