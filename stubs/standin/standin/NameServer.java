package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the name server and its relay, on loopback TCP. One ASCII line per connection:
 * "LOOKUP myID deviceID" is answered "TCP ip port", "UDP ip port conversation localUDPPort" or "FAIL" (unknown
 * device); "LOG myID deviceID text" is printed; "RELAY deviceID" is answered "OK" and then spliced both ways to the
 * device's TCP port (the device speaks first), or "FAIL". Each device is added with the way lookups answer: "TCP";
 * "UDP" (a pseudo-TCP endpoint waits for the app, whose local UDP port is told to be the source port of its lookup);
 * or "RELAY" (UDP to a port that never answers, so that the app falls back to the relay).
 */
public class NameServer
{
    private final Map<String, String> modes = new ConcurrentHashMap<String, String>();
    private final Map<String, Receiver> receivers = new ConcurrentHashMap<String, Receiver>();
    private final AtomicInteger conversations = new AtomicInteger(1);
    private ServerSocket server;
    private DatagramSocket silent;

    /** deviceID is the ID as the app sends it (upper-case hex); mode is "TCP", "UDP" or "RELAY". */
    public void add(String deviceID, String mode, Receiver receiver)
    {
        modes.put(deviceID, mode);
        receivers.put(deviceID, receiver);
    }

    /** Listens on 127.0.0.1:port (0 = any free port); returns the port. */
    public int start(int port) throws IOException
    {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        silent = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread thread = new Thread("NameServer") {
            @Override
            public void run()
            {
                try {
                    while (true) {
                        final Socket client = server.accept();
                        new Thread("NameServer-client") {
                            @Override
                            public void run()
                            {
                                serve(client);
                            }
                        }.start();
                    }
                } catch (IOException ended) {
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
        return server.getLocalPort();
    }

    public void stop() throws IOException
    {
        server.close();
        silent.close();
    }

    private void serve(Socket client)
    {
        Socket device = null;
        try {
            String[] request = readLine(client.getInputStream()).split(" ", 4);
            OutputStream out = client.getOutputStream();
            String loopback = InetAddress.getLoopbackAddress().getHostAddress();
            if (request[0].equals("LOG")) {
                System.out.println("NameServer log: " + String.join(" ", request));
            } else if (request[0].equals("LOOKUP") && request.length == 3 && modes.containsKey(request[2])) {
                String mode = modes.get(request[2]);
                Receiver receiver = receivers.get(request[2]);
                int conversation = conversations.getAndIncrement();
                if (mode.equals("TCP")) {
                    writeLine(out, "TCP " + loopback + " " + receiver.getPort());
                } else if (mode.equals("UDP")) {
                    int port = PseudoTcpEndpoint.accept(receiver, conversation, new InetSocketAddress(client.getInetAddress(), client.getPort()));
                    writeLine(out, "UDP " + loopback + " " + port + " " + conversation + " " + client.getPort());
                } else {
                    writeLine(out, "UDP " + loopback + " " + silent.getLocalPort() + " " + conversation + " " + client.getPort());
                }
            } else if (request[0].equals("RELAY") && request.length == 2 && receivers.containsKey(request[1])) {
                device = new Socket(InetAddress.getLoopbackAddress(), receivers.get(request[1]).getPort());
                writeLine(out, "OK");
                final InputStream fromClient = client.getInputStream();
                final OutputStream toDevice = device.getOutputStream();
                new Thread("NameServer-relay") {
                    @Override
                    public void run()
                    {
                        splice(fromClient, toDevice);
                    }
                }.start();
                splice(device.getInputStream(), out);
            } else {
                writeLine(out, "FAIL");
            }
        } catch (IOException e) {
            System.out.println("NameServer: " + e);
        } finally {
            try {
                client.close();
                if (device != null) {
                    device.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    private static void splice(InputStream in, OutputStream out)
    {
        byte[] buffer = new byte[8192];
        try {
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            out.close();
        } catch (IOException ended) {
        }
    }

    private static String readLine(InputStream in) throws IOException
    {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) {
                throw new IOException("connection closed before a line");
            }
            line.append((char) c);
        }
        return line.toString();
    }

    private static void writeLine(OutputStream out, String line) throws IOException
    {
        out.write((line + "\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }
}
