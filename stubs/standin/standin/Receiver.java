/*
 * Stand-in for the camera receiver device (RX), loopback only: it speaks the device side of the
 * protocol that tw.com.fensavia.streaminglib's StreamingRx and StreamingTx use, and keeps its
 * state in memory. Written from the client's side of the protocol, not from the device's code.
 * Its cameras are drawn here: a solid colour per channel with the frame number in white, encoded
 * as H.264 (jcodec) on channels 1-2 and as JPEG (javax.imageio) on channels 3-4.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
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
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

/**
 * Serves the device protocol to each client from shared in-memory state guarded by this object's
 * monitor. start() accepts loopback connections and hands each to serve(), which refuses a client
 * beyond MAX_CLIENTS with a 0x0001 reply carrying 1 and otherwise creates a Session. Session.run
 * sends 0x0001 with 0, schedules tick every FRAME_MS on the session's own timer thread, then reads
 * packets (int32 total length including the 8-byte header, u16 command, u16 flag) and runs handle
 * under the monitor. tick encodes frames under the monitor but writes them after releasing it;
 * send serialises every write on the stream; format and pair reply later from the same timer.
 */
public class Receiver
{
    // settings block offsets (the ones RemoteSetting reads)
    static final int OFFSET_CAMERA_ID = 0x000C;
    static final int OFFSET_ACTIVE_CHANNELS = 0x01E4;
    static final int OFFSET_MOTION = 0x0499;
    static final int OFFSET_PIP = 0x051A;
    static final int OFFSET_MAIN_STORAGE = 0x048C;
    static final int OFFSET_PUSH_ENABLE = 0x07CD;
    static final int OFFSET_IP = 0x07E2;
    static final int OFFSET_SECURITY_CODE = 0x07F2;
    static final int SECURITY_CODE_LEN = 12;

    static final int MAX_CLIENTS = 4;
    static final int MAX_PHONES = 5;
    static final int FRAME_MS = 200;
    static final int GOP = 25;
    static final int PLAYBACK_FRAMES = 50;
    static final int MAX_SEGMENT = 65536 - 28;
    static final int[] COLOURS = {0xC81E1E, 0x1EA028, 0x1E3CC8, 0xDCC81E};
    static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    /** A recording on one storage (1 USB, 2 SD, 8..64 USB partitions) of one channel. */
    static class Recording
    {
        final int storage, channel, event;
        final Calendar start;
        boolean open;

        Recording(int storage, int channel, Calendar start, int event)
        {
            this.storage = storage;
            this.channel = channel;
            this.start = start;
            this.event = event;
        }

        int date()
        {
            return start.get(Calendar.YEAR) * 10000 + (start.get(Calendar.MONTH) + 1) * 100 + start.get(Calendar.DAY_OF_MONTH);
        }

        int time()
        {
            return start.get(Calendar.HOUR_OF_DAY) * 10000 + start.get(Calendar.MINUTE) * 100 + start.get(Calendar.SECOND);
        }
    }

    private final String rxId;
    private final byte[] settings = new byte[2048];
    private final boolean[] recording = new boolean[4];
    private final List<Recording> recordings = new ArrayList<Recording>();
    private final LinkedHashMap<Integer, String> phones = new LinkedHashMap<Integer, String>();
    private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
    private final Random random = new Random();
    private volatile ServerSocket serverSocket;
    private int storageBits = 0x03;
    private int nextPhoneId = 1;
    private int rfPower = 1;
    private int playbackControl = -1;
    private long clockOffset;

    public Receiver(String rxId, String password)
    {
        this.rxId = rxId;
        byte[] code = password.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(code, 0, settings, OFFSET_SECURITY_CODE, Math.min(code.length, SECURITY_CODE_LEN));
        settings[OFFSET_ACTIVE_CHANNELS] = 0x07; // cameras paired on channels 1-3, none on 4
        for (int ch = 0; ch < 4; ch++) {
            putCameraId(ch, random.nextInt() & 0x7FFFFFFF);
            int motion = OFFSET_MOTION + 16 * ch;
            settings[motion + 3] = 1; // sensitivity medium
            settings[motion + 4] = 1; // motion detection on
            settings[motion + 7] = 30; // record 30 s after motion
            Arrays.fill(settings, motion + 8, motion + 14, (byte) 0xFF); // whole 6x8 area
            settings[OFFSET_PIP + 4 * ch + 1] = 1; // HD
            settings[OFFSET_PIP + 4 * ch + 2] = 1; // high quality
        }
        byte[] schedule = {1, 0, 24, 0, 0, 0, 0, 0, 8, 0, 18, 0}; // camera 1, every day 08:00-18:00
        System.arraycopy(schedule, 0, settings, 0x0400, schedule.length);
        settings[0x0482] = 1; // cyclic recording
        settings[0x0483] = 10; // scan period 10 s
        settings[0x0486] = 1; // date stamp in recordings
        settings[0x0488] = 1; // motion alarm
        settings[0x0490] = settings[0x0492] = settings[0x0493] = settings[0x0496] = settings[0x07CE] = 1;
        settings[0x07BC] = 1; // medium latency
        settings[0x07CC] = 5; // at most one push per 5 minutes
        settings[OFFSET_PUSH_ENABLE] = 1;
        settings[0x07FE] = settings[0x07FF] = 5;
        byte[][] network = {{127, 0, 0, 1}, {(byte) 255, 0, 0, 0}, {127, 0, 0, 1}, {127, 0, 0, 1}};
        for (int i = 0; i < 4; i++)
            System.arraycopy(network[i], 0, settings, OFFSET_IP + 4 * i, 4);
        int[][] seeds = {{1, 8, 15, 0, 1}, {1, 12, 30, 0, 3}, {2, 18, 45, 30, 2}, {2, 21, 5, 10, 5}};
        for (int ch = 0; ch < 4; ch++) {
            if (!hasCamera(ch))
                continue;
            for (int[] seed : seeds) {
                Calendar start = getDateTime();
                start.add(Calendar.DAY_OF_MONTH, -seed[0]);
                start.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), seed[1], seed[2], seed[3]);
                recordings.add(new Recording(2, ch, start, seed[4]));
                recordings.add(new Recording(1, ch, (Calendar) start.clone(), seed[4]));
            }
        }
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
                        Thread client = new Thread("Receiver-client") {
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
                        };
                        client.setDaemon(true);
                        client.start();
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
        if (sessions.size() >= MAX_CLIENTS) {
            session.send(0x0001, 1, ByteBuffer.allocate(2).putShort((short) 1));
            return;
        }
        sessions.add(session);
        try {
            session.run(new DataInputStream(in));
        } finally {
            sessions.remove(session);
            session.close();
        }
    }

    // ---- state, for tests and the start ----

    /** The colour (0xRRGGBB) channel ch's camera draws. */
    public static int channelColour(int ch)
    {
        return COLOURS[ch];
    }

    public synchronized byte[] getSettings()
    {
        return settings.clone();
    }

    public synchronized void putSettings(int offset, byte... data)
    {
        System.arraycopy(data, 0, settings, offset, data.length);
    }

    public synchronized boolean hasCamera(int ch)
    {
        return (settings[OFFSET_ACTIVE_CHANNELS] & (1 << ch)) != 0;
    }

    public synchronized boolean isRecording(int ch)
    {
        return recording[ch];
    }

    /** The live channels the clients asked for last: bit i = channel i. */
    public synchronized int getLiveChannels()
    {
        int mask = 0;
        for (Session session : sessions)
            mask |= session.liveMask;
        return mask;
    }

    /** The last playback control a client sent: control << 8 | speed, or -1. */
    public synchronized int getPlaybackControl()
    {
        return playbackControl;
    }

    /** Registered phones: id to name. */
    public synchronized Map<Integer, String> getPushList()
    {
        return new LinkedHashMap<Integer, String>(phones);
    }

    public synchronized Calendar getDateTime()
    {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis() + clockOffset);
        return now;
    }

    public synchronized int getStorageBits()
    {
        return storageBits;
    }

    /** Storage present: bit 0 USB, 1 SD, 3..6 USB partitions 2..5. */
    public synchronized void setStorageBits(int bits)
    {
        storageBits = bits;
    }

    /** Registers a phone for push, as command 0x0F does; returns its id. */
    public synchronized int addPhone(String name)
    {
        phones.put(nextPhoneId, name);
        return nextPhoneId++;
    }

    public synchronized int getRfPower()
    {
        return rfPower;
    }

    public synchronized String getSecurityCode()
    {
        int n = 0;
        while (n < SECURITY_CODE_LEN && settings[OFFSET_SECURITY_CODE + n] != 0 && settings[OFFSET_SECURITY_CODE + n] != (byte) 0xFF)
            n++;
        return new String(settings, OFFSET_SECURITY_CODE, n, StandardCharsets.UTF_8);
    }

    private void putCameraId(int ch, int id)
    {
        ByteBuffer.wrap(settings, OFFSET_CAMERA_ID + 4 * ch, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(id);
    }

    private int mainStorage()
    {
        return settings[OFFSET_MAIN_STORAGE] == 1 ? 1 : 2;
    }

    // ---- camera pictures ----

    static int width(int ch)
    {
        return ch < 2 ? 320 : 352;
    }

    static int height(int ch)
    {
        return ch < 2 ? 240 : 288;
    }

    /** Channel ch's picture: its colour with the frame number in white at the top left. */
    static int[] draw(int ch, int number)
    {
        int w = width(ch), h = height(ch), cell = 4;
        int[] rgb = new int[w * h];
        Arrays.fill(rgb, COLOURS[ch]);
        String text = Integer.toString(number);
        for (int i = 0; i < text.length(); i++) {
            String glyph = DIGITS[text.charAt(i) - '0'];
            for (int bit = 0; bit < 15; bit++) {
                if (glyph.charAt(bit) == '0')
                    continue;
                int x0 = 8 + i * 4 * cell + (bit % 3) * cell, y0 = 8 + (bit / 3) * cell;
                for (int y = y0; y < y0 + cell; y++)
                    Arrays.fill(rgb, y * w + x0, y * w + x0 + cell, 0xFFFFFF);
            }
        }
        return rgb;
    }

    static byte[] jpeg(int ch, int[] rgb) throws IOException
    {
        BufferedImage image = new BufferedImage(width(ch), height(ch), BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width(ch), height(ch), rgb, 0, width(ch));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** Studio-range BT.601 YUV 4:2:0, as decoders assume for an H.264 stream that names no range. */
    static byte[] h264(H264Encoder encoder, int ch, int[] rgb)
    {
        int w = width(ch), h = height(ch);
        Picture picture = Picture.create(w, h, ColorSpace.YUV420J);
        byte[] y = picture.getPlaneData(0), u = picture.getPlaneData(1), v = picture.getPlaneData(2);
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int p = rgb[row * w + col], r = p >> 16 & 0xFF, g = p >> 8 & 0xFF, b = p & 0xFF;
                y[row * w + col] = (byte) (16 + ((66 * r + 129 * g + 25 * b + 128) >> 8) - 128);
                if ((row & 1) == 0 && (col & 1) == 0) {
                    int c = (row / 2) * (w / 2) + col / 2;
                    u[c] = (byte) ((-38 * r - 74 * g + 112 * b + 128) >> 8);
                    v[c] = (byte) ((112 * r - 94 * g - 18 * b + 128) >> 8);
                }
            }
        }
        ByteBuffer data = encoder.encodeFrame(picture, ByteBuffer.allocate(encoder.estimateBufferSize(picture))).getData();
        byte[] frame = new byte[data.remaining()];
        data.get(frame);
        return frame;
    }

    /** One camera stream as a client sees it: frames since its (re)start, numbered per channel. */
    static class Stream
    {
        final int channel;
        H264Encoder encoder;
        int sequence;

        Stream(int channel)
        {
            this.channel = channel;
            restart();
        }

        void restart()
        {
            sequence = 0;
            if (channel < 2) {
                encoder = H264Encoder.createH264Encoder();
                encoder.setKeyInterval(GOP);
            }
        }

        byte[] encode(int number) throws IOException
        {
            int[] rgb = draw(channel, number);
            sequence++;
            return channel < 2 ? h264(encoder, channel, rgb) : jpeg(channel, rgb);
        }
    }

    // ---- one client ----

    private class Session
    {
        private final OutputStream out;
        private final ScheduledExecutorService timer;
        private final Stream[] live = new Stream[4];
        private final int[] frameNumber = new int[4];
        private SecretKey sessionKey;
        private boolean loggedIn;
        private volatile boolean closed;
        private int liveMask, noImageSent;
        private Recording playbackFile;
        private Stream playback;
        private int playbackFrame, playbackStep;
        private boolean playing;
        private int pairingChannel = -1;

        Session(OutputStream out)
        {
            this.out = out;
            for (int ch = 0; ch < 4; ch++)
                live[ch] = new Stream(ch);
            timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r)
                {
                    Thread t = new Thread(r, "Receiver-camera");
                    t.setDaemon(true);
                    return t;
                }
            });
        }

        void run(DataInputStream in) throws IOException
        {
            send(0x0001, 1, ByteBuffer.allocate(2).putShort((short) 0));
            timer.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run()
                {
                    try {
                        tick();
                    } catch (IOException e) {
                        close();
                    }
                }
            }, FRAME_MS, FRAME_MS, TimeUnit.MILLISECONDS);
            try {
                while (!closed) {
                    int length = in.readInt();
                    int command = in.readUnsignedShort();
                    in.readUnsignedShort();
                    if (length < 8 || length > 8 + 65536)
                        throw new IOException("bad packet length " + length);
                    byte[] body = new byte[length - 8];
                    in.readFully(body);
                    synchronized (Receiver.this) {
                        handle(command, ByteBuffer.wrap(body));
                    }
                }
            } catch (EOFException e) {
                // the client closed the connection
            } catch (IOException e) {
                if (!closed)
                    throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
        }

        void close()
        {
            closed = true;
            timer.shutdownNow();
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
                decryptField(body);
                String password = decryptField(body);
                loggedIn = sessionKey != null && password.equals(getSecurityCode());
                if (!loggedIn) {
                    send(0x8003, 0, ByteBuffer.allocate(2).putShort((short) 1));
                    break;
                }
                send(0x8003, 0, ByteBuffer.allocate(4).putShort((short) 0).putShort((short) storageBits));
                // push, playback, record control, remote setting, remote push setting
                send(0x00FF, 0, ByteBuffer.allocate(8).put(new byte[] {(byte) 0xEC, 0, 0, 0, 0, 0, 0, 0}));
                break;
            case 0x0004: // heartbeat
                send(0x8004, 0, ByteBuffer.allocate(0));
                break;
            case 0x0005: // device info: layout table, channels played, date, time, product name, spec version,
                         // serial number (zeros here), then the channel active map: bit i = channel i
                ByteBuffer deviceInfo = ByteBuffer.allocate(32);
                deviceInfo.position(30);
                send(0x8005, 0, deviceInfo.putShort((short) (settings[OFFSET_ACTIVE_CHANNELS] & 0x0F)));
                break;
            case 0x0008: // live channels: bit i = channel i, 0 stops
                liveMask = body.getShort() & 0x0F;
                noImageSent = 0;
                for (int ch = 0; ch < 4; ch++)
                    live[ch].restart();
                playing = false;
                sendNoImage();
                break;
            case 0x0009: // disconnect
                close();
                break;
            case 0x000F: // push register (1), unregister (0), query (2)
                push(body);
                break;
            case 0x0010: // playback dates of one channel
                dateList(body);
                break;
            case 0x0011: // playback times of one day
                timeList(body);
                break;
            case 0x0012: // choose the file to play
                setFile(body);
                break;
            case 0x0013: // playback control: 0 stop, 1 play, 2 reverse, 3 pause; speed 1x/2x/4x
                int control = body.get(), speed = body.get();
                playbackControl = control << 8 | speed;
                boolean ok = playbackFile != null;
                if (ok && (control == 1 || control == 2)) {
                    if (!playing && playbackFrame == 0)
                        playbackFrame = control == 1 ? 0 : PLAYBACK_FRAMES - 1;
                    playbackStep = (control == 1 ? 1 : -1) << Math.min(Math.max(speed, 0), 2);
                    playing = true;
                    playback.restart();
                } else if (control == 3) {
                    playing = false;
                } else if (control == 0) {
                    playing = false;
                    playbackFrame = 0;
                }
                send(0x8013, 0, ByteBuffer.allocate(2).putShort((short) (ok ? 0 : 1)));
                break;
            case 0x0015: // record control: channel, 1 on / 0 off
                record(body.getShort(), body.getShort() != 0);
                break;
            case 0x0018: // format storage
                format(body.getShort() & 0xFFFF);
                break;
            case 0x001A: // pairing: the camera on the channel answers after a while
                pair(body.getShort());
                break;
            case 0x001C: // pairing finished (given up)
                pairingChannel = -1;
                break;
            case 0x001D: // settings block: device type 2 (6x8 motion areas, HD/VGA), result 0
                ByteBuffer reply = ByteBuffer.allocate(2 + settings.length).put((byte) 2).put((byte) 0).put(settings);
                send(0x801D, 0, reply);
                break;
            case 0x001E: // settings records: u16 offset, u16 length, data
                while (body.remaining() >= 4) {
                    int offset = body.getShort() & 0xFFFF, length = body.getShort() & 0xFFFF;
                    byte[] data = new byte[Math.min(length, body.remaining())];
                    body.get(data);
                    if (offset > 0 && offset + data.length <= settings.length)
                        System.arraycopy(data, 0, settings, offset, data.length);
                }
                send(0x801E, 0, ByteBuffer.allocate(0));
                break;
            case 0x001F: // enter setting mode: live video stops
                liveMask = 0;
                playing = false;
                send(0x801F, 0, ByteBuffer.allocate(2).putShort((short) 0));
                break;
            case 0x0020: // leave setting mode
                break;
            case 0x0022: // date and time
                Calendar now = getDateTime();
                send(0x8022, 0, ByteBuffer.allocate(7).putShort((short) now.get(Calendar.YEAR))
                        .put((byte) (now.get(Calendar.MONTH) + 1)).put((byte) now.get(Calendar.DAY_OF_MONTH))
                        .put((byte) now.get(Calendar.HOUR_OF_DAY)).put((byte) now.get(Calendar.MINUTE)).put((byte) now.get(Calendar.SECOND)));
                break;
            case 0x0023: // set date and time
                Calendar set = Calendar.getInstance();
                set.clear();
                set.set(body.getShort(), body.get() - 1, body.get(), body.get(), body.get(), body.get());
                clockOffset = set.getTimeInMillis() - System.currentTimeMillis();
                send(0x8023, 0, ByteBuffer.allocate(0));
                break;
            case 0x0025: // system info: device version, camera versions, DID (at most 28 bytes)
                byte[] did = rxId.getBytes(StandardCharsets.US_ASCII);
                ByteBuffer info = ByteBuffer.allocate(20 + Math.min(did.length, 28)).putInt(0x00010203);
                for (int ch = 0; ch < 4; ch++)
                    info.putInt(hasCamera(ch) ? 0x00010001 : 0);
                send(0x8025, 0, info.put(did, 0, Math.min(did.length, 28)));
                break;
            case 0x0026: // phones registered for push
                ByteBuffer list = ByteBuffer.allocate(2 + 14 * phones.size()).putShort((short) phones.size());
                for (Map.Entry<Integer, String> phone : phones.entrySet())
                    list.putShort(phone.getKey().shortValue()).put(Arrays.copyOf(phone.getValue().getBytes(StandardCharsets.US_ASCII), 12));
                send(0x8026, 0, list);
                break;
            case 0x0027: // remove phones: n x (u16 id, 12 bytes DID)
                for (int n = body.getShort(); n > 0; n--) {
                    phones.remove((int) body.getShort());
                    body.position(body.position() + 12);
                }
                send(0x8027, 0, ByteBuffer.allocate(2).putShort((short) 0));
                break;
            case 0x0028: // languages the device offers, in the order the settings byte indexes
                ByteBuffer languages = ByteBuffer.allocate(2 + 4 * 7).putShort((short) 7);
                for (int i = 0; i < 7; i++)
                    languages.putShort((short) i).putShort((short) i);
                send(0x8028, 0, languages);
                break;
            case 0x0029: // RF power state
                send(0x8029, 0, ByteBuffer.allocate(2).putShort((short) rfPower));
                break;
            case 0x002A: // RF power
                rfPower = body.getShort();
                send(0x802A, 0, ByteBuffer.allocate(4).putShort((short) rfPower).putShort((short) 0));
                break;
            case 0x002B: // storage state
                send(0x802B, 0, ByteBuffer.allocate(2).putShort((short) storageBits));
                break;
            default:
                break;
            }
        }

        private String decryptField(ByteBuffer body) throws Exception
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

        private void sendNoImage() throws IOException
        {
            int mask = 0;
            for (int ch = 0; ch < 4; ch++)
                if ((liveMask & 1 << ch) != 0 && !hasCamera(ch))
                    mask |= 1 << ch;
            if ((mask & ~noImageSent) != 0)
                send(0x000C, 0, ByteBuffer.allocate(2).putShort((short) mask));
            noImageSent = mask;
        }

        /** Every FRAME_MS: a frame per live channel with a camera, and the next playback frame. */
        private void tick() throws IOException
        {
            List<Object[]> frames = new ArrayList<Object[]>();
            synchronized (Receiver.this) {
                if (!loggedIn)
                    return;
                sendNoImage();
                for (int ch = 0; ch < 4; ch++) {
                    if ((liveMask & 1 << ch) == 0 || !hasCamera(ch))
                        continue;
                    int count = live[ch].sequence % GOP;
                    frames.add(new Object[] {ch, count, live[ch].encode(frameNumber[ch]++), recording[ch] ? 0x20 : 0});
                }
                if (playing) {
                    int count = playback.sequence % GOP;
                    frames.add(new Object[] {playbackFile.channel, count, playback.encode(playbackFrame), 0x40});
                    playbackFrame += playbackStep;
                }
            }
            for (Object[] frame : frames)
                sendFrame((Integer) frame[0], (Integer) frame[1], (byte[]) frame[2], (Integer) frame[3]);
            synchronized (Receiver.this) {
                if (playing && (playbackFrame < 0 || playbackFrame >= PLAYBACK_FRAMES)) {
                    playing = false;
                    playbackFrame = 0;
                    send(0x0014, 0, ByteBuffer.allocate(0));
                }
            }
        }

        /** Video packets: 28-byte media header then the payload, one segment per packet. */
        private void sendFrame(int ch, int count, byte[] frame, int flags) throws IOException
        {
            int segments = Math.max(1, (frame.length + MAX_SEGMENT - 1) / MAX_SEGMENT);
            synchronized (out) {
                for (int i = 0; i < segments; i++) {
                    int offset = i * MAX_SEGMENT, length = Math.min(MAX_SEGMENT, frame.length - offset);
                    ByteBuffer body = ByteBuffer.allocate(28 + length).putInt(frame.length).putInt(0)
                            .putShort((short) ch).putShort((short) count).putShort((short) width(ch)).putShort((short) height(ch))
                            .put((byte) (i + 1)).put((byte) segments).putShort((short) flags).putShort((short) length)
                            .put((byte) (ch < 2 ? 1 : 0)).put((byte) 0).putInt(0).put(frame, offset, length);
                    send(0x000A, 0, body);
                }
            }
        }

        private void push(ByteBuffer body) throws IOException
        {
            int action = body.get();
            body.get();
            byte[] raw = new byte[12];
            body.get(raw);
            int n = 0;
            while (n < 12 && raw[n] != 0)
                n++;
            String name = new String(raw, 0, n, StandardCharsets.US_ASCII);
            Integer id = null;
            for (Map.Entry<Integer, String> phone : phones.entrySet())
                if (phone.getValue().equals(name))
                    id = phone.getKey();
            boolean pushOn = settings[OFFSET_PUSH_ENABLE] != 0;
            int result;
            if (action == 1) {
                if (id == null && phones.size() >= MAX_PHONES) {
                    result = 1;
                } else {
                    if (id == null)
                        phones.put(nextPhoneId++, name);
                    result = pushOn ? 0 : 3;
                }
            } else if (action == 0) {
                result = id == null ? 1 : 0;
                phones.remove(id);
            } else {
                result = (id == null ? 1 : 0) + (pushOn ? 0 : 2);
            }
            send(0x800F, 0, ByteBuffer.allocate(4).put((byte) action).put((byte) result).putShort((short) phones.size()));
        }

        private void dateList(ByteBuffer body) throws IOException
        {
            int storage = body.getShort(), ch = body.getShort();
            TreeSet<Integer> dates = new TreeSet<Integer>();
            for (Recording r : recordings)
                if (r.storage == storage && r.channel == ch)
                    dates.add(r.date());
            ByteBuffer reply = ByteBuffer.allocate(6 + 4 * dates.size()).putShort((short) ch).putShort((short) dates.size()).putShort((short) 0);
            for (int date : dates)
                reply.putShort((short) (date / 10000)).put((byte) (date / 100 % 100)).put((byte) (date % 100));
            send(0x8010, 0, reply);
        }

        private void timeList(ByteBuffer body) throws IOException
        {
            int storage = body.getShort(), ch = body.getShort(), year = body.getShort(), month = body.get(), day = body.get();
            List<Recording> found = new ArrayList<Recording>();
            for (Recording r : recordings)
                if (r.storage == storage && r.channel == ch && r.date() == year * 10000 + month * 100 + day)
                    found.add(r);
            ByteBuffer reply = ByteBuffer.allocate(10 + 4 * found.size()).putShort((short) ch).putShort((short) year)
                    .put((byte) month).put((byte) day).putShort((short) found.size()).putShort((short) 0);
            for (Recording r : found)
                reply.put((byte) r.start.get(Calendar.HOUR_OF_DAY)).put((byte) r.start.get(Calendar.MINUTE))
                        .put((byte) r.start.get(Calendar.SECOND)).put((byte) r.event);
            send(0x8011, 0, reply);
        }

        private void setFile(ByteBuffer body) throws IOException
        {
            byte[] request = new byte[12];
            body.get(request);
            ByteBuffer b = ByteBuffer.wrap(request);
            int storage = b.getShort(), ch = b.getShort(), date = b.getShort() * 10000 + b.get() * 100 + b.get();
            int time = b.get() * 10000 + b.get() * 100 + b.get();
            Recording file = null;
            for (Recording r : recordings)
                if (r.storage == storage && r.channel == ch && r.date() == date && r.time() == time)
                    file = r;
            int result = file == null ? 1 : file.open ? 2 : 0;
            if (result == 0) {
                playbackFile = file;
                playback = new Stream(ch);
                playbackFrame = 0;
                playing = false;
            }
            send(0x8012, 0, ByteBuffer.allocate(14).put(request).putShort((short) result));
        }

        private void record(int ch, boolean on)
        {
            if (ch < 0 || ch > 3 || recording[ch] == on || (on && !hasCamera(ch)))
                return;
            recording[ch] = on;
            if (on) {
                Recording r = new Recording(mainStorage(), ch, getDateTime(), 4);
                r.open = true;
                recordings.add(r);
            } else {
                for (Recording r : recordings)
                    if (r.channel == ch)
                        r.open = false;
            }
        }

        private void format(final int code)
        {
            final int storage = code == 0x80 ? 1 : code;
            final boolean present = (storageBits & storage) != 0;
            for (int step = 1; step <= 5; step++) {
                final int s = step;
                timer.schedule(new Runnable() {
                    @Override
                    public void run()
                    {
                        try {
                            synchronized (Receiver.this) {
                                if (!present) {
                                    send(0x8018, 0, ByteBuffer.allocate(6).putShort((short) code).putShort((short) 1).putShort((short) storageBits));
                                    return;
                                }
                                send(0x0019, 0, ByteBuffer.allocate(8).putShort((short) 0).putShort((short) (s * 20)).putShort((short) s).putShort((short) 5));
                                if (s < 5)
                                    return;
                                for (Iterator<Recording> it = recordings.iterator(); it.hasNext();)
                                    if (it.next().storage == storage)
                                        it.remove();
                                send(0x8018, 0, ByteBuffer.allocate(6).putShort((short) code).putShort((short) 0).putShort((short) storageBits));
                            }
                        } catch (IOException e) {
                            close();
                        }
                    }
                }, present ? step * 100 : 0, TimeUnit.MILLISECONDS);
                if (!present)
                    break;
            }
        }

        private void pair(final int ch) throws IOException
        {
            pairingChannel = ch;
            send(0x801A, 0, ByteBuffer.allocate(4).putShort((short) ch).putShort((short) 30));
            timer.schedule(new Runnable() {
                @Override
                public void run()
                {
                    try {
                        synchronized (Receiver.this) {
                            if (pairingChannel != ch)
                                return;
                            pairingChannel = -1;
                            int id = random.nextInt() & 0x7FFFFFFF;
                            putCameraId(ch, id);
                            settings[OFFSET_ACTIVE_CHANNELS] |= 1 << ch;
                            send(0x001B, 0, ByteBuffer.allocate(8).putShort((short) ch).putShort((short) 0).putInt(id));
                        }
                    } catch (IOException e) {
                        close();
                    }
                }
            }, 1, TimeUnit.SECONDS);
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

    /** Reboots: tells every client (event 0x0024) and drops it, as the device does before it restarts. */
    public synchronized void reboot()
    {
        for (Session session : sessions) {
            try {
                session.send(0x0024, 0, ByteBuffer.allocate(0));
            } catch (IOException e) {
                // the client went away
            }
            session.close();
        }
    }
}
