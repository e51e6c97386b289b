/*
 * Stand-in for the camera receiver device (RX), loopback only: it speaks the device side of the
 * protocol that tw.com.fensavia.streaminglib's StreamingRx and StreamingTx use, and keeps its
 * state in memory. Not the device's code: written from the client's side of the protocol.
 */
package standin;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Receiver
{
    static final int OFFSET_SECURITY_CODE = 0x07F2;
    static final int SECURITY_CODE_LEN = 12;

    private final String rxId;
    private final byte[] settings = new byte[2048];
    private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
    private volatile ServerSocket serverSocket;
    private int storageBits = 0x03;

    public Receiver(String rxId, String password)
    {
        this.rxId = rxId;
        byte[] code = password.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(code, 0, settings, OFFSET_SECURITY_CODE, Math.min(code.length, SECURITY_CODE_LEN));
    }

    /** Listens on 127.0.0.1 on an ephemeral port and serves each client in its own thread. */
    public int start() throws IOException
    {
        serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread("Receiver-" + rxId) {
            @Override
            public void run()
            {
                ServerSocket server = serverSocket;
                while (server != null && !server.isClosed()) {
                    try {
                        final Socket socket = server.accept();
                        new Thread("Receiver-client") {
                            @Override
                            public void run()
                            {
                                try {
                                    serve(socket.getInputStream(), socket.getOutputStream());
                                } catch (IOException e) {
                                    // the client went away
                                } finally {
                                    try {
                                        socket.close();
                                    } catch (IOException e) {
                                        // already closed
                                    }
                                }
                            }
                        }.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
        return serverSocket.getLocalPort();
    }

    public int getPort()
    {
        ServerSocket server = serverSocket;
        return server == null ? 0 : server.getLocalPort();
    }

    public String getRxId()
    {
        return rxId;
    }

    public void stop()
    {
        ServerSocket server = serverSocket;
        serverSocket = null;
        try {
            if (server != null)
                server.close();
        } catch (IOException e) {
            // already closed
        }
        for (Session session : sessions)
            session.close();
    }

    /** Runs one client session over the given streams; returns when the client leaves. */
    public void serve(InputStream in, OutputStream out) throws IOException
    {
        Session session = new Session(out);
        sessions.add(session);
        try {
            session.run(new DataInputStream(in));
        } finally {
            sessions.remove(session);
            session.close();
        }
    }

    public synchronized String getSecurityCode()
    {
        int n = 0;
        while (n < SECURITY_CODE_LEN && settings[OFFSET_SECURITY_CODE + n] != 0 && settings[OFFSET_SECURITY_CODE + n] != (byte) 0xFF)
            n++;
        return new String(settings, OFFSET_SECURITY_CODE, n, StandardCharsets.UTF_8);
    }

    /** One client connection: reads commands and answers them. */
    private class Session
    {
        private final OutputStream out;
        private SecretKey sessionKey;
        private boolean loggedIn;
        private volatile boolean closed;

        Session(OutputStream out)
        {
            this.out = out;
        }

        void run(DataInputStream in) throws IOException
        {
            send(0x0001, 1, ByteBuffer.allocate(2).putShort((short) 0));
            try {
                while (!closed) {
                    int length = in.readInt();
                    int command = in.readUnsignedShort();
                    in.readUnsignedShort();
                    if (length < 8 || length > 8 + 65536)
                        throw new IOException("bad packet length " + length);
                    byte[] body = new byte[length - 8];
                    in.readFully(body);
                    handle(command, ByteBuffer.wrap(body));
                }
            } catch (EOFException e) {
                // the client closed the connection
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
        }

        void close()
        {
            closed = true;
            try {
                out.close();
            } catch (IOException e) {
                // already closed
            }
        }

        private void handle(int command, ByteBuffer body) throws Exception
        {
            if (!loggedIn && command != 0x000E && command != 0x0003 && command != 0x0009)
                return;
            switch (command) {
            case 0x000E: // session key: int32 key length, RSA block, SHA-256 of the key
                int keyLength = body.getInt();
                byte[] block = new byte[body.remaining() - 32];
                body.get(block);
                byte[] digest = new byte[32];
                body.get(digest);
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(Cipher.DECRYPT_MODE, RxPrivateKey.get());
                byte[] key = rsa.doFinal(block);
                if (key.length != keyLength || !Arrays.equals(digest, MessageDigest.getInstance("SHA-256").digest(key)))
                    throw new IOException("session key does not match its digest");
                sessionKey = new SecretKeySpec(key, "AES");
                send(0x800E, 0, ByteBuffer.allocate(0));
                break;
            case 0x0003: // login: user name and password, 64 bytes each, AES-CBC from a zero IV
                String password = decryptField(body);
                password = decryptField(body);
                boolean ok = sessionKey != null && password.equals(getSecurityCode());
                loggedIn = ok;
                ByteBuffer result = ByteBuffer.allocate(4).putShort((short) (ok ? 0 : 1));
                if (ok)
                    result.putShort((short) storageBits);
                send(0x8003, 0, result);
                break;
            case 0x0009: // disconnect
                close();
                break;
            default:
                break;
            }
        }

        private String decryptField(ByteBuffer body) throws GeneralSecurityException
        {
            byte[] field = new byte[64];
            body.get(field);
            Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
            aes.init(Cipher.DECRYPT_MODE, sessionKey, new IvParameterSpec(new byte[16]));
            byte[] plain = aes.doFinal(field);
            int n = 0;
            while (n < plain.length && plain[n] != 0)
                n++;
            return new String(plain, 0, n, StandardCharsets.UTF_8);
        }

        void send(int command, int flag, ByteBuffer body) throws IOException
        {
            byte[] packet = new byte[8 + body.position()];
            ByteBuffer.wrap(packet).putInt(packet.length).putShort((short) command).putShort((short) flag)
                    .put(body.array(), 0, body.position());
            synchronized (out) {
                out.write(packet);
                out.flush();
            }
        }
    }
}
