/*
 * Runs a reader thread for one device connection. The loop reads packets of an 8-byte big-endian
 * header (total length, command, flag) followed by a body, then dispatches each body through
 * parseBody. Most results reach the UI thread as Handler messages keyed by MessageType ordinals.
 * Outgoing requests are handed to the handler as SendCommand messages; only the final disconnect
 * packet is written to the socket here. Video segments are reassembled per channel and written,
 * each prefixed by a 4-byte length, into realtime or playback pipe sinks. In an encrypted session,
 * the status reply creates the session key and cipher, the key acknowledgement then triggers the
 * login, and later frames are decrypted with that cipher.
 */
package tw.com.fensavia.streaminglib;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.Pipe;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Other threads configure decoders, pipes and modes through the setters and stop the reader with
 * interrupt(); run() owns the socket, both selectors and all frame buffers.
 */
public class StreamingRx extends Thread {

    /**
     * interrupt() clears this from another thread, which is why it is volatile; the run loop,
     * readData and pipeData all test it so that a blocked select can end once a wakeup arrives.
     */
    private volatile boolean running = true;
    private Handler handler;
    private SocketChannel socketChannel;
    /**
     * Watches only the socket for OP_READ; readData blocks on it.
     */
    private Selector socketSelector;
    /**
     * Shared by every realtime and playback sink registered for OP_WRITE; pipeData waits on it for
     * one particular sink to become writable.
     */
    private Selector pipeSelector;
    /**
     * Keyed by channel number; frames of channel n go to the sink stored under key n, so the map
     * needs an entry for each channel that sends frames.
     */
    private Map<Integer, Pipe.SinkChannel> sinkChannels = null;
    /**
     * Stays null until setPlaybackPipe is called; several keys may hold the same sink, and code
     * throughout the class treats identical sinks for keys 0 and 1 as one shared playback decoder.
     */
    private Map<Integer, Pipe.SinkChannel> playbackSinkChannels = null;
    /**
     * Holds exactly one header: int packet length (header included), short command and short flag.
     */
    private ByteBuffer header;
    /**
     * Caps a packet body at 65536 bytes, so run rejects any packet longer than 65544 bytes, and
     * frame lengths are bounded using this capacity.
     */
    private ByteBuffer body;
    private SecretKey sessionKey;
    /**
     * Built in the status case of parseBody and used only to decrypt frame segments; it stays null
     * in sessions whose status flag is zero.
     */
    private Cipher cipher;
    private String password;
    /**
     * One fixed 16-byte IV is used for every encrypt and decrypt init in this class.
     */
    private byte[] iv;

    static {
        // Loaded once when the class is initialised, before any instance can call parseHeader.
        System.loadLibrary("ffmpeg_jni");
    }

    /**
     * Returns at least two ints, read as width and height of the coded image; a zero in either
     * means no resolution was found and the header values are kept.
     */
    public static native int[] parseHeader(byte[] data, int size, int encodeType);

    /**
     * One reassembly buffer per channel, so channel numbers must be 0 to 3; an entry is allocated
     * on a first segment and set back to null after the last one is delivered.
     */
    private ByteBuffer[] imageData = new ByteBuffer[4];
    /**
     * Cleared when the device reports that it is full, so the finally block in run skips the
     * disconnect packet and the Disconnection message.
     */
    private boolean sendDisconnect = true;
    /**
     * Set from capability bit 0x20; recording transitions are reported only while it is true.
     */
    private boolean remoteRecordSupport = false;
    /**
     * Remembers the last reported recording state per channel so a message is sent only when the
     * state changes.
     */
    private boolean[] recording = new boolean[4];
    private HeartbeatThread heartbeat;
    /**
     * Filled by parseGetRemoteSetting; callers read it through getRemoteSettingObj.
     */
    private RemoteSetting _remoteSetting= new RemoteSetting();


    /**
     * Used only to pause a channel's decoder before a ChangeSize message is posted.
     */
    private Decoder[] decoderChannels = new Decoder[4];
    private PlaybackDecoder[] playbackDecoderChannels = new PlaybackDecoder[4];
    /**
     * Last width, height and encode type known for each realtime channel; a first segment whose
     * values differ triggers ChangeSize.
     */
    private short[] widthChannel = new short[4];
    private short[] heightChannel = new short[4];
    private byte[] encodeTypeChannel = new byte[4];
    /**
     * The same per-channel record for playback frames, compared before PlaybackChangeSize is
     * posted.
     */
    private short[] playbackWidthChannel = new short[4];
    private short[] playbackHeightChannel = new short[4];
    private byte[] playbackEncodeTypeChannel = new byte[4];
    /**
     * Collects directory entries for a channel across replies that announce more data, and is
     * emptied once the last reply has been delivered.
     */
    private Map<Integer, ArrayList<String>> playbackDateListMap;
    /**
     * Collects time entries across continued replies, keyed by year*10000 + month*100 + day rather
     * than by channel.
     */
    private Map<Integer, ArrayList<String>> playbackTimeListMap;
    /**
     * Maps an event type byte to a label appended to playback time entries; null means no labels.
     */
    private Map<Integer, String> playbackClassifyMap = null;
    /**
     * Last storage state reported by the device; it is echoed back in directory and file list
     * continuation requests.
     */
    private short playbackStorage;
    /**
     * While true, frames whose flags lack the playback bit 0x40 are dropped after their
     * acknowledgement.
     */
    private boolean playbackmode = false;
    /**
     * Reused 4-byte big-endian length prefix written to a sink before each frame.
     */
    private ByteBuffer frameLengthInt;

    /**
     * Only stores references and allocates buffers; nothing is opened or registered until run()
     * starts, so sinkMap must already hold every realtime sink.
     */
    @SuppressLint("UseSparseArrays")
    public StreamingRx(String name, Handler handler, SocketChannel socket, HashMap<Integer, Pipe.SinkChannel> sinkMap, String password) {
        super(name);
        this.handler = handler;
        this.socketChannel = socket;
        this.sinkChannels = sinkMap;
        this.password = password;

        // Big-endian order matches the device's field order; every getInt/getShort in this class
        // relies on it.
        header = ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN);
        body = ByteBuffer.allocate(65536).order(ByteOrder.BIG_ENDIAN);
        iv = new byte[16];
        Arrays.fill(iv, (byte) 0);
        // The partial-list maps start empty and are filled and drained by the playback list
        // parsers.
        playbackDateListMap = new HashMap<Integer, ArrayList<String>>();
        playbackTimeListMap = new HashMap<Integer, ArrayList<String>>();
        playbackStorage = 0;
        frameLengthInt = ByteBuffer.allocate(4);
        playbackmode = false;
    }

    /**
     * Must be called before start() for the playback sinks to be registered with the pipe
     * selector, and before setPlaybackDecoder, which reads this map. If the map holds neither key
     * 0 nor key 1, both lookups return null and compare equal, so the shared-decoder path is
     * taken.
     */
    public void setPlaybackPipe(HashMap<Integer, Pipe.SinkChannel> sinkMap) {
        playbackSinkChannels = sinkMap;
        if (playbackSinkChannels.get(0) == playbackSinkChannels.get(1)) {
            Log.d(getName(), "one playback decoder");
        }
    }

    /**
     * Stores the decoder for a channel. The decoder's size and type are copied only when no size
     * is known yet or the given Size is not initialised, so a resolution already learned from the
     * stream is otherwise kept. s must not be null.
     */
    public void setDecoder(int chno, Decoder d, Size s) {
        decoderChannels[chno] = d;
        if ((widthChannel[chno] == 0) || (heightChannel[chno] == 0) || (s.getInited() == false)) {
            widthChannel[chno] = (short) d.getWidth();
            heightChannel[chno] = (short) d.getHeight();
            encodeTypeChannel[chno] = (byte) d.getDecodeType();
        }
    }

    /**
     * With one shared playback sink, the same decoder and size go into all four slots so any
     * channel maps to it; otherwise only slot chno is set, and that branch leaves
     * playbackEncodeTypeChannel as it was. d must be a PlaybackDecoder or the cast throws
     * ClassCastException.
     */
    public void setPlaybackDecoder(int chno, Decoder d, Size s) {
        if (playbackSinkChannels.get(0) == playbackSinkChannels.get(1)) {
            playbackDecoderChannels[3] = playbackDecoderChannels[2] = playbackDecoderChannels[1] = playbackDecoderChannels[0] = (PlaybackDecoder)d;
            if ((playbackWidthChannel[0] == 0) || (playbackHeightChannel[0] == 0) || (s.getInited() == false)) {
                playbackWidthChannel[3] = playbackWidthChannel[2] = playbackWidthChannel[1] = playbackWidthChannel[0] = (short) d.getWidth();
                playbackHeightChannel[3] = playbackHeightChannel[2] = playbackHeightChannel[1] = playbackHeightChannel[0] = (short) d.getHeight();
                playbackEncodeTypeChannel[3] = playbackEncodeTypeChannel[2] = playbackEncodeTypeChannel[1] = playbackEncodeTypeChannel[0] = (byte) d.getDecodeType();
            }
        }
        else {
            playbackDecoderChannels[chno] = (PlaybackDecoder)d;
            if ((playbackWidthChannel[chno] == 0) || (playbackHeightChannel[chno] == 0) || (s.getInited() == false)) {
                playbackWidthChannel[chno] = (short) d.getWidth();
                playbackHeightChannel[chno] = (short) d.getHeight();
            }
        }
    }
    public SocketChannel getSocketChannel() {
        return socketChannel;
    }

    public void setSocketChannel(SocketChannel s) {
        socketChannel = s;
    }

    /**
     * heartbeat is created inside run() and set to null by interrupt(), so this only works after
     * the reader thread has created it and before it is stopped.
     */
    public void startHeartbeat() {

        heartbeat.setHeartbeatEnable(true);
    }

    public void stopHeartbeat() {
        heartbeat.setHeartbeatEnable(false);
    }

    public RemoteSetting getRemoteSettingObj() {
        return _remoteSetting;
    }

    public void setPlaybackClassifyMap(Map<Integer, String> m) {
        playbackClassifyMap = m;
    }

    /**
     * Makes the frame handler drop realtime frames and deliver only those marked with flag bit
     * 0x40.
     */
    public void enterPlaybackMode() {
        playbackmode = true;
    }

    public void exitPlaybackMode() {
        playbackmode = false;

    }

    public boolean inPlaybackMode() {
        return playbackmode;
    }

    /**
     * Registers the sinks and socket with their selectors, starts the heartbeat, then reads header
     * and body pairs until running is cleared or an exception ends the loop. Every exit passes
     * through the finally block, which closes the selectors and, unless the device reported it was
     * full, sends a disconnect packet, closes the socket and posts Disconnection.
     */
    @Override
    public void run() {

        try {
            // Created before any frame can arrive, because pipeData selects on it for every
            // delivered frame.
            pipeSelector = Selector.open();
            Iterator<Pipe.SinkChannel> it = sinkChannels.values().iterator();
            while (it.hasNext()) {
                Pipe.SinkChannel sink = it.next();
                // A channel must be non-blocking before it can be registered with a Selector, or
                // register throws IllegalBlockingModeException.
                sink.configureBlocking(false);
                sink.register(pipeSelector, SelectionKey.OP_WRITE);

            }

            // Playback sinks are registered only if setPlaybackPipe ran before this point; sinks
            // added later are never selected.
            if ( playbackSinkChannels != null ) {
                Iterator<Pipe.SinkChannel> play = playbackSinkChannels.values().iterator();
                while (play.hasNext()) {
                    Pipe.SinkChannel sink = play.next();
                    sink.configureBlocking(false);
                    sink.register(pipeSelector, SelectionKey.OP_WRITE);

                }
            }
            socketSelector = Selector.open();
            // Non-blocking so that readData can wait in select and be woken by interrupt().
            socketChannel.configureBlocking(false);
            socketChannel.register(socketSelector, SelectionKey.OP_READ);

            // The heartbeat shares this socket and handler; its timeout starts disabled, and each
            // complete packet resets it.
            heartbeat = new HeartbeatThread(socketChannel, handler);
            heartbeat.setTimeoutEnable(false);
            heartbeat.start();

            while (running) {
                // readData returns only when the buffer is full or running has become false; it
                // reports a remote close by throwing rather than by returning -1.
                int readNum = readData((ByteBuffer) header.clear());
                if (readNum == -1) {
                    Log.d(getName(), "Disconnected by remote");
                    handler.sendEmptyMessage(MessageType.Disconnection.ordinal());
                    throw new SocketException("Disconnected by remote");
                }
                // A header that is still not full means the read stopped because running was
                // cleared, and the loop ends on its next test.
                if (!header.hasRemaining()) {
                    header.flip();
                    final int packetLength = header.getInt();
                    final short command = header.getShort();
                    final short flag = header.getShort();

                    // The length includes the 8 header bytes: 8 gives an empty body, 65544 is the
                    // largest accepted, and 7 or 65545 throw. Rejecting these keeps the limit
                    // below non-negative and within the body buffer.
                    if ((packetLength < header.capacity()) || (packetLength - header.capacity() > body.capacity())) {
                        throw new SocketException("Invalid packet length " + packetLength);
                    }

                    body.clear();
                    // For example, packetLength 40 allows exactly 32 body bytes to be read.
                    body.limit(packetLength - header.capacity());
                    readNum = readData(body);
                    if (readNum == -1) {
                        break;
                    }
                    // A partly filled body again means running was cleared; only a complete body
                    // counts as traffic for the heartbeat and is parsed.
                    if (!body.hasRemaining()) {
                        // Read once: interrupt() may clear the field from another thread.
                        HeartbeatThread hb = heartbeat;
                        if (hb != null) hb.resetTimeout();
                        // flip sets position 0 and the limit at the body length, so each parser
                        // reads fields from the start and an underflow means the body was too
                        // short.
                        parseBody((ByteBuffer) body.flip(), command, flag);
                    }
                }
            }
        }  catch (Exception e) {
            // Any failure, including a SocketException from a remote close or a
            // BufferUnderflowException from a short body, is posted as StreamingError with the
            // exception's message before cleanup runs.
            handler.obtainMessage(MessageType.StreamingError.ordinal(), e.getMessage()).sendToTarget();
            e.printStackTrace();
        } finally {
            try {
                if (pipeSelector != null) {
                    pipeSelector.close();
                }
                if (socketSelector != null) {
                    socketSelector.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (sendDisconnect) {
                Log.d("StreamLib", "send disconnect");
                // Builds an 8-byte packet with command 9 and flag 0; the length is patched from
                // the position (8), and flip exposes only those 8 bytes of the 24 allocated.
                ByteBuffer buf = ByteBuffer.allocate(24).order(ByteOrder.BIG_ENDIAN);
                buf.putInt(8);
                buf.putShort((short) 9);
                buf.putShort((short) 0);
                buf.putInt(0, buf.position());
                buf.flip();
                try {
                    // The socket is non-blocking, so a single write may send only part of the
                    // packet; the loop repeats until all 8 bytes are written.
                    while (buf.hasRemaining()) {
                        socketChannel.write(buf);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    this.socketChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(MessageType.Disconnection.ordinal());
            }
            // Restores the default once the finally block has acted on it.
            sendDisconnect = true;
        }
    }

    /**
     * Fills buf from the socket, which may take several readiness events, and returns the number
     * of bytes read, which is zero or more. It stops early when running turns false and throws
     * SocketException when the peer closes the stream.
     */
    private int readData(ByteBuffer buf) throws IOException {
        int total = 0;
        while (running && buf.hasRemaining()) {

            int readyChannels = socketSelector.select();
            // A wakeup from interrupt() can return zero ready channels; the loop goes back to the
            // running test.
            if (readyChannels == 0) {

                continue;
            }
            Set<SelectionKey> selectedKeys = socketSelector.selectedKeys();
            Iterator<SelectionKey> keyIterator = selectedKeys.iterator();
            while (keyIterator.hasNext()) {

                SelectionKey key = keyIterator.next();
                if (key.isReadable()) {

                    // Reads at most buf.remaining() bytes, so a read never takes bytes that belong
                    // to the next header.
                    final int readNum = socketChannel.read(buf);
                    if (readNum == -1) {
                        throw new SocketException("Disconnected by remote");
                    }
                    total += readNum;

                }

                // The selector never removes keys from its selected set itself; without this, the
                // same key would stay in the set across later passes.
                keyIterator.remove();
            }
        }
        return total;
    }

    /**
     * Dispatches one complete body on its command; body starts at position 0 and its limit is the
     * body length. Each case reads its fields in wire order, and any exception here ends the run
     * loop through its catch block.
     */
    private void parseBody(ByteBuffer body, final short command, final short flag) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, InvalidKeySpecException {

        switch (command) {
            // Logged as the key acknowledgement. It sends the encrypted login with an empty user
            // name, so the session key from the status reply must already exist.
            case -32754:
                Log.d(getName(), "Key ACK");
                sendLogin("", password);
                break;

            case -32765:
                Log.d(getName(), "Login ACK");
                // Result 0 is success: LoginOk, then SendStart with arg1 0 and arg2 -1, and, when
                // two more bytes are present, the storage state.
                short loginResult = body.getShort();
                if (loginResult == 0) {
                    handler.sendEmptyMessage(MessageType.LoginOk.ordinal());
                    handler.obtainMessage(MessageType.SendStart.ordinal(), 0, -1).sendToTarget();
                    if (body.hasRemaining()) {
                        short storageSupport = body.getShort();
                        parseStorageSupport(storageSupport);
                    }
                } else  {
                    // Result 3 gets its own message; every other non-zero result is LoginFail.
                    if (loginResult == 3) {
                        handler.sendEmptyMessage(MessageType.LoginOKWithDefaultPassword.ordinal());
                    } else {
                        handler.sendEmptyMessage(MessageType.LoginFail.ordinal());
                    }
                }
                break;

            case 1:
                // Status 0 with a non-zero flag starts an encrypted session: a new key is sent to
                // the device and the frame cipher is prepared, and SendStart is only posted after
                // the login. Status 0 with flag 0 posts SendStart at once.
                short status = body.getShort();
                Log.d(getName(), "status:" + status);

                if (status == 0) {
                    if (flag != 0) {
                        sessionKey = exchangeKey();
                        cipher = Cipher.getInstance("AES/CBC/NoPadding");
                        cipher.init(Cipher.DECRYPT_MODE, sessionKey, new IvParameterSpec(iv));
                    } else {
                        handler.obtainMessage(MessageType.SendStart.ordinal(), 0, -1).sendToTarget();
                    }
                } else if (status == 1) { // full
                    // Status 1 is commented as full; skipping the disconnect packet here changes
                    // how the finally block in run ends the session.
                    sendDisconnect = false;
                    handler.sendEmptyMessage(MessageType.TooManyClients.ordinal());
                }
                break;

            case 10:
                // The frame header takes 28 bytes: frame length, an ignored int, channel, frame
                // count, width, height, segment number and count, flags, segment length, encode
                // type, encryption flag and 4 ignored bytes. The payload follows.
                final int frameLength = body.getInt();
                body.getInt();
                short channel = body.getShort();
                short frameCount = body.getShort();
                short video_width = body.getShort();       //jpgresolution
                short video_height = body.getShort();
                byte segmentNumber = body.get();
                byte segmentCount = body.get();
                short frameFlags = body.getShort();
                // The mask reads the length as unsigned, so 0xC000 gives 49152 rather than -16384.
                int segmentLength = body.getShort()&0xFFFF;
                byte encodeType = body.get();
                byte encryptionFlag = body.get();
                byte[] dest = new byte[4];
                body.get(dest);

                // a frame spans at most segmentCount segments, each no larger than one packet body
                int maxFrameLength = Math.max(segmentCount & 0xFF, 1) * body.capacity();
                // For example, a segment count of 3 allows up to 196608 bytes, and a count of 0 is
                // treated as 1 (65536 bytes). The channel check keeps every later array index in
                // range 0 to 3.
                if ((channel < 0) || (channel >= imageData.length) || (frameLength < 0) || (frameLength > maxFrameLength)) {
                    throw new IllegalArgumentException("Invalid frame header: channel " + channel + ", length " + frameLength);
                }

                // Receives the first 128 payload bytes of each segment; only a first segment's
                // copy is used, for resolution sniffing.
                byte[] ibuf = new byte[128];

                // a segmented frame is acknowledged with the segment size, otherwise with the frame length
                int ackLength = (segmentCount > 0x01) ? segmentLength : frameLength;

                // bit 7 of the flags requests an acknowledgement
                if(((frameFlags) & 0x80)>0) {
                    // The acknowledgement is 12 bytes: length 12, command -32758, flag 0 and the
                    // acknowledged length. It goes out through the handler with the channel as
                    // arg1, even for frames dropped just below.
                    ByteBuffer buf = ByteBuffer.allocate(12).order(ByteOrder.BIG_ENDIAN);
                    buf.putInt(12).putShort((short) -32758).putShort((short) 0).putInt(ackLength);
                    buf.flip();

                    handler.obtainMessage(MessageType.SendCommand.ordinal(), channel, 0, buf).sendToTarget();
                }

                // Segment number 0 or 1 starts a fresh buffer and discards any partial frame on
                // that channel; the 10 spare bytes are trimmed later by limit(frameLength). Later
                // segments assume this buffer exists.
                if((segmentNumber == 0x01) || (segmentNumber == 0x00)) {      // first segment
                    imageData[channel] = ByteBuffer.allocate(frameLength+10);
                    imageData[channel].clear();
                }

                // realtime frames are dropped while in playback mode
                if (((frameFlags & 0x40) == 0) && playbackmode) {
                    break;
                }

                // A non-zero packet flag marks an encrypted session, which relies on the cipher
                // built in the status case.
                if (flag != 0) {
                    // Bit 7 set means the low 7 bits count the 512-byte encrypted blocks at the
                    // start of the segment. For example, 0x83 decrypts three blocks (1536 bytes)
                    // and copies the rest as is. doFinal returns the cipher to its IV, so each
                    // block is decrypted on its own.
                    if ((encryptionFlag != 0) && ((encryptionFlag & 0x80)!=0)) {
                        int encryptedBlocks = encryptionFlag & 0x7F;
                        while (encryptedBlocks > 0) {
                            byte[] ebuf = new byte[512];
                            body.get(ebuf);
                            byte[] decryptedBlock = cipher.doFinal(ebuf);
                            if ( encryptedBlocks == (encryptionFlag & 0x7F) )
                                System.arraycopy(decryptedBlock, 0, ibuf, 0, ibuf.length);
                            imageData[channel].put(decryptedBlock);
                            encryptedBlocks --;
                        }
                        imageData[channel].put(body);
                    }
                    else {
                        // Without bit 7 exactly one 512-byte block is encrypted; a segment shorter
                        // than 512 bytes throws BufferUnderflowException.
                        byte[] ebuf = new byte[512];
                        body.get(ebuf);
                        byte[] decryptedBlock = cipher.doFinal(ebuf);
                        System.arraycopy(decryptedBlock, 0, ibuf, 0, ibuf.length);
                        imageData[channel].put(decryptedBlock);
                        imageData[channel].put(body);
                    }
                } else {
                    // An unencrypted segment shorter than 128 bytes is copied using segmentLength,
                    // which must not exceed the bytes left. A longer segment has its first 128
                    // bytes saved to ibuf for sniffing, and all of it is appended.
                    if (body.remaining() <  ibuf.length) {
                        byte[] ebuf = new byte[segmentLength];
                        body.get(ebuf);
                        imageData[channel].put(ebuf);
                    } else {
                        body.get(ibuf); // frame header
                        imageData[channel].put(ibuf);
                        imageData[channel].put(body);
                    }
                }

                // Resolution parsing on the first segment of a new frame
                if ((frameCount == 0) && (segmentNumber == 1)) {
                    if (encodeType == 1) {
                        // H.264 data without a leading start code is treated as JPEG
                        byte[] startCode = new byte[4];
                        // The zero-filled array with its last byte set to 1 is the H.264 Annex B
                        // start code 00 00 00 01.
                        startCode[3] = 0x01;
                        byte[] imagebuf = new byte[128];
                        System.arraycopy(ibuf, 0, imagebuf, 0, imagebuf.length);
                        if (memcmp(imagebuf, startCode, startCode.length) != 0) {
                            encodeType = 0;
                        }
                    }
                    if (encodeType == 1) {
                        byte[] imagebuf2 = new byte[128];
                        byte[] startCode2 = new byte[4];
                        startCode2[3] = 0x01;
                        System.arraycopy(ibuf, 0, imagebuf2, 0, imagebuf2.length);
                        if (memcmp(imagebuf2, startCode2, startCode2.length) == 0) {
                            // Searches for the next start code from offset 4, and that offset
                            // becomes the length given to parseHeader, so only the first NAL unit
                            // is parsed. For example, a second start code at offset 20 gives
                            // parseHeader(imagebuf2, 20, 1). If none appears within 128 bytes, the
                            // header values stand.
                            int secondFrameIndex = findNextIndex(imagebuf2, startCode2, startCode2.length);
                            if (secondFrameIndex > 0) {
                                int[] resolution = parseHeader(imagebuf2, secondFrameIndex, encodeType);
                                if ((resolution[0] != 0) && (resolution[1] != 0)) {
                                    video_width = (short) resolution[0];
                                    video_height = (short) resolution[1];
                                }

                            }
                        }
                        Log.d(getName(), "ch:" + channel + " (frameCount == 0) && (segmentNum == 1) && (encodeType == 1) [" + imagebuf2[0] + "-" + imagebuf2[1] + "-" + imagebuf2[2] + "-" + imagebuf2[3] + "-" + imagebuf2[4] + "-" + imagebuf2[5] + "-" + imagebuf2[6] + "-" + imagebuf2[7] + "]");
                    } else {
                        // Any encode type other than 1, including H.264 data without a start code,
                        // is parsed over all 128 bytes and then recorded as type 0.
                        int[] resolution = parseHeader(ibuf, ibuf.length, encodeType);
                        if ((resolution[0] != 0) && (resolution[1] != 0)) {
                            video_width = (short) resolution[0];
                            video_height = (short) resolution[1];
                        }
                        Log.d(getName(), "ch:" + channel + " (frameCount == 0) && (segmentNum == 1) && (encodeType == 0) " + video_width +"x"+ video_height + " " + resolution[0] +"x"+ resolution[1]);
                        encodeType = 0;
                    }

                    if((frameFlags & 0x40) == 0) {       //realtime mode
                        // The stored values are updated right after the message, so one ChangeSize
                        // is posted per change instead of one per frame.
                        if ((widthChannel[channel] != video_width) || (heightChannel[channel] != video_height) || (encodeTypeChannel[channel] != encodeType)) {

                           // The decoder is paused before ChangeSize is posted, so it stops before
                           // the receiver of that message acts on the new Size.
                           if (decoderChannels[channel] != null)
                                        decoderChannels[channel].pause();
                           handler.obtainMessage(MessageType.ChangeSize.ordinal(), channel, 0, new Size(video_width, video_height, encodeType)).sendToTarget();

                            widthChannel[channel] = video_width;
                            heightChannel[channel] = video_height;
                            encodeTypeChannel[channel] = encodeType;
                        }
                    }
                    else {  //playback mode
                        // Without playback pipes, playback frames neither change sizes nor reach a
                        // decoder.
                        if ( playbackSinkChannels != null ) {
                            if ((playbackWidthChannel[channel] != video_width) || (playbackHeightChannel[channel] != video_height) || (playbackEncodeTypeChannel[channel] != encodeType)) {
                                if (playbackDecoderChannels[channel] != null)
                                    playbackDecoderChannels[channel].pause();
                                handler.obtainMessage(MessageType.PlaybackChangeSize.ordinal(), channel, 0, new Size(video_width, video_height, encodeType)).sendToTarget();
                                // With one shared decoder, all four slots are updated so that
                                // switching channels at the same size does not post another
                                // PlaybackChangeSize.
                                if (playbackSinkChannels.get(0) == playbackSinkChannels.get(1)) {   // one decoder thread
                                    playbackWidthChannel[3] = playbackWidthChannel[2] = playbackWidthChannel[1] = playbackWidthChannel[0] = video_width;
                                    playbackHeightChannel[3] = playbackHeightChannel[2] = playbackHeightChannel[1] = playbackHeightChannel[0] = video_height;
                                    playbackEncodeTypeChannel[3] = playbackEncodeTypeChannel[2] = playbackEncodeTypeChannel[1] = playbackEncodeTypeChannel[0] = encodeType;
                                } else {
                                    playbackWidthChannel[channel] = video_width;
                                    playbackHeightChannel[channel] = video_height;
                                    playbackEncodeTypeChannel[channel] = encodeType;
                                }
                            }
                        }
                    }

                }

                // The frame is complete when the segment number equals the count, for example 3 of
                // 3, or 0 of 0 for an unsegmented frame.
                if (segmentNumber == segmentCount) {       // last segment: hand the complete frame to the decoder pipe
                    // Exposes exactly frameLength bytes from index 0; bytes never written are
                    // still zero from allocate.
                    imageData[channel].limit(frameLength);
                    imageData[channel].rewind();

                    frameLengthInt.clear();
                    // Writes the length big-endian through a view without moving the buffer's own
                    // position; for example, 5000 becomes 00 00 13 88.
                    frameLengthInt.asIntBuffer().put(frameLength);
                    frameLengthInt.rewind();
                    handler.obtainMessage(MessageType.AddByteCound.ordinal(), channel, imageData[channel].limit()).sendToTarget();
                    if((frameFlags & 0x40) == 0) {       //realtime mode
                        // The prefix and payload go to the same sink one after another, so the
                        // reader can take 4 bytes, then that many frame bytes. pipeData blocks
                        // until each is fully written or running is cleared.
                        pipeData(sinkChannels.get((int) channel), frameLengthInt);
                        pipeData(sinkChannels.get((int) channel), imageData[channel]);
                    } else {
                        if ( playbackSinkChannels != null ) {
                            pipeData(playbackSinkChannels.get((int) channel), frameLengthInt);
                            pipeData(playbackSinkChannels.get((int) channel), imageData[channel]);
                        }
                    }
                    // The next frame on this channel must begin with a first segment to get a new
                    // buffer.
                    imageData[channel].clear();
                    imageData[channel] = null;

                    if (remoteRecordSupport) {
                        if (recording[channel]) {
                            // Flag bit 0x20 marks a channel as recording; only a change from the
                            // remembered state posts a message.
                            if ((frameFlags & 0x20) == 0) {
                                recording[channel] = false;
                                handler.obtainMessage(MessageType.ChannelIsNotRecording.ordinal(), channel, 0).sendToTarget();
                            }
                        } else {
                            if ((frameFlags & 0x20) > 0) {
                                recording[channel] = true;
                                handler.obtainMessage(MessageType.ChannelIsRecording.ordinal(), channel, 0).sendToTarget();
                            }
                        }

                    }

                }

                break;

            case 12:
                // Bits 0 to 3 map to channels 0 to 3, and each set bit posts its own NoImage with
                // the channel as arg1.
                short errorChannels = body.getShort();
                if ((errorChannels & 0x01) > 0) {
                    handler.obtainMessage(MessageType.NoImage.ordinal(), 0, 0).sendToTarget();
                }
                if ((errorChannels & 0x02) > 0) {
                    handler.obtainMessage(MessageType.NoImage.ordinal(), 1, 0).sendToTarget();
                }
                if ((errorChannels & 0x04) > 0) {
                    handler.obtainMessage(MessageType.NoImage.ordinal(), 2, 0).sendToTarget();
                }
                if ((errorChannels & 0x08) > 0) {
                    handler.obtainMessage(MessageType.NoImage.ordinal(), 3, 0).sendToTarget();
                }
                break;

            case -32753:
                // Two bytes and a short are read in wire order and interpreted by
                // parseNotificationResult.
                byte pushSetCommand = body.get();
                byte pushSetResult = body.get();
                short phones = body.getShort();
                parseNotificationResult(pushSetCommand, pushSetResult, phones);
                break;

            case 255:
                parseCapabilities(body);
                break;

            case 36:
                handler.sendEmptyMessage(MessageType.DeviceRebootEvent.ordinal());
                break;

            case -32752:
                parsePlaybackDirectoryList(body);
                break;

            case -32751:
                parsePlaybackFileList(body);
                break;

            case -32750:
                parsePlaybackSetFile(body);
                break;

            case -32749:
                parsePlaybackCommand(body);
                break;

            case -32745:
                parseSetEMail(body);
                break;

            case -32737:
                // The device's result goes unchanged in arg2; arg1 is always 0, as in the other
                // forwarded single results.
                short enterModeResult = body.getShort();
                handler.obtainMessage(MessageType.EnterSettingModeResult.ordinal(), 0, enterModeResult).sendToTarget();
                break;

            case 22:
                handler.sendEmptyMessage(MessageType.DeviceInMenuSetting.ordinal());
                break;

            case -32764:
            // These two commands are accepted and ignored, so they are not logged as unknown.
            case -32733:
                // do nothing
                break;

            case -32735:
                short recordMode = body.getShort();
                handler.obtainMessage(MessageType.GetDeviceRecordTypeReturn.ordinal(), 0, recordMode).sendToTarget();
                break;

            case -32744:
                parseFormatResult(body);
                break;

            case 25:
                parseFormatSchedule(body);
                break;

            case -32742:
                parsePairingReturn(body);
                break;

            case 27:
                parsePairingResult(body);
                break;

            case -32739:
                parseGetRemoteSetting(body);
                break;
            case -32738:
                handler.sendEmptyMessage(MessageType.SetRemoteSettingResult.ordinal());
                break;

            case -32730:
                parsePushSettingDeviceList(body);
                break;

            case -32729:
                short removePushListResult = body.getShort();
                handler.obtainMessage(MessageType.RemovePushSettingDeviceListResult.ordinal(), 0, removePushListResult).sendToTarget();
                break;

            case -32763:
                parseDeviceInfo(body);
                break;

            case -32728:
                parseLanguageList(body);
                break;

            case -32727:
                short rfPowerState = body.getShort();
                handler.obtainMessage(MessageType.GetRfPowerStateForRemoteSettingResult.ordinal(), 0, rfPowerState).sendToTarget();
                break;

            case -32726:
                parseSetRfPowerState(body);
                break;

            case -32725:
                short storageState = body.getShort();
                parseStorageSupport(storageState);
                break;

            case -32734:
                // Year is a short and the other five fields are single signed bytes, delivered in
                // a Bundle under fixed keys.
                Bundle datetime = new Bundle();
                datetime.putShort("year",body.getShort());
                datetime.putByte("month",body.get());
                datetime.putByte("day",body.get());
                datetime.putByte("hour",body.get());
                datetime.putByte("minute",body.get());
                datetime.putByte("second",body.get());
                Message msgTD = handler.obtainMessage(MessageType.GetDeviceDateTimeResult.ordinal());
                msgTD.setData(datetime);
                msgTD.sendToTarget();
                break;

            case -32731:
                int[] cameraversion = new int[4];
                char[] devdid = new char[28];
                Bundle systeminfo = new Bundle();
                final int deviceversion = body.getInt();
                int i = 0;
                for( i=0;i<4;i++){
                    cameraversion[i] = body.getInt();
                }
                final int didlen = body.remaining();
                for(i=0;i<didlen;i++){
                    devdid[i] = (char)body.get();
                }
                systeminfo.putInt("Device_Version",deviceversion);
                systeminfo.putIntArray("Camera_Version", cameraversion);
                systeminfo.putCharArray("Device_DID",devdid);
                Message msgTDI = handler.obtainMessage(MessageType.GetDeviceSystemInfoReturn.ordinal());
                msgTDI.setData(systeminfo);
                msgTDI.sendToTarget();
                break;

            case 20:
                handler.sendEmptyMessage(MessageType.PlaybackPlayFinished.ordinal());
                break;

            // The short is widened before formatting, so -32754 is logged as ffff800e.
            default:
                Log.d(getName(), "Unknown command 0x" + Integer.toHexString(command));
                break;
        }
    }

    /**
     * Each 64-byte zero-padded field is encrypted on its own, since doFinal returns the cipher to
     * the IV. Names or passwords over 64 bytes in the platform charset throw
     * BufferOverflowException. The packet is command 3 with flag bytes 0 and 0x80, and its patched
     * length is 4+2+1+1+64+64 = 136.
     */
    private void sendLogin(String name, String password) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        // user name and password are each padded to 64 bytes and AES encrypted with the session key
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, sessionKey, new IvParameterSpec(iv));
        ByteBuffer username = ByteBuffer.allocate(64);
        username.put(name.getBytes());
        byte[] usernameEncrypted = cipher.doFinal(username.array());

        ByteBuffer p = ByteBuffer.allocate(64);
        p.put(password.getBytes());
        byte[] passwordEncrypted = cipher.doFinal(p.array());

        cipher.init(Cipher.DECRYPT_MODE, sessionKey, new IvParameterSpec(iv));
        ByteBuffer buf2 = ByteBuffer.allocate(256).order(ByteOrder.BIG_ENDIAN);
        buf2.putInt(0);
        buf2.putShort((short) 3);
        buf2.put((byte) 0);
        buf2.put((byte) 0x80);
        buf2.put(usernameEncrypted);
        buf2.put(passwordEncrypted);
        buf2.putInt(0, buf2.position());
        buf2.flip();

        handler.obtainMessage(MessageType.SendCommand.ordinal(), buf2).sendToTarget();
    }

    /**
     * Waits until this particular sink is writable and writes until data is empty or running is
     * cleared, returning the bytes written. Readiness of other sinks on the shared selector is
     * discarded on each pass, and exceptions are printed and end the write with a partial count.
     */
    private int pipeData(Pipe.SinkChannel sinkChannel, ByteBuffer data) {
        int total = 0;
        try {
            while (running && data.hasRemaining()) {
                int n = pipeSelector.select();
                if (n == 0) {
                    continue;
                }
                Set<SelectionKey> keys = pipeSelector.selectedKeys();
                Iterator<SelectionKey> it = keys.iterator();
                while (it.hasNext()) {
                    SelectionKey key = it.next();
                    // Selected keys for other sinks are removed without writing, so a frame only
                    // ever goes to the sink passed in.
                    if (key.isWritable() &&
                            (key.channel() == sinkChannel)) {
                        total += sinkChannel.write(data);
                    }
                    it.remove();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return total;
    }

    /**
     * Must be called from a thread other than the reader, because join() waits for run() and its
     * finally block, which sends the disconnect packet. Both selectors are woken so that a blocked
     * select returns and the loops see running as false.
     */
    @Override
    public void interrupt() {
        try {
            running = false;
            if (socketSelector != null) {
                socketSelector.wakeup();
            }
            if (pipeSelector != null) {
                pipeSelector.wakeup();
            }
            if(heartbeat != null) {
                // Cleared after interrupting so that run's per-packet heartbeat reset, which reads
                // the field once, finds null.
                heartbeat.interrupt();
                heartbeat = null;
            }
            join();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.interrupt();
    }


    // Sends a new AES-256 session key, RSA encrypted with the device public key, together with its SHA-256 digest.
    private SecretKey exchangeKey() throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        // Besides sending the key, it returns it; parseBody stores it in the sessionKey field,
        // which sendLogin and the frame cipher then use.
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(256);
        SecretKey sessionKey = keyGenerator.generateKey();
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(sessionKey.getEncoded());
        byte[] sessionKeyDigest = digest.digest();

        PublicKey pubKey = RxPublicKey.getRxPublicKey();
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
        byte[] encrypted = cipher.doFinal(sessionKey.getEncoded());

        ByteBuffer buf = ByteBuffer.allocate(256).order(ByteOrder.BIG_ENDIAN);
        buf.putInt(0);
        buf.putShort((short) 14);
        buf.putShort((short) 0);
        // The key length field carries the size of the encoded AES key, 32 bytes for a 256-bit
        // key; the RSA ciphertext and 32-byte digest follow, and the total length is patched from
        // the position.
        buf.putInt(sessionKey.getEncoded().length);
        buf.put(encrypted);
        buf.put(sessionKeyDigest);

        buf.putInt(0, buf.position());
        buf.flip();
        handler.obtainMessage(MessageType.SendCommand.ordinal(), buf).sendToTarget();

        return sessionKey;

    }

    @SuppressLint("DefaultLocale")
    private void parsePlaybackDirectoryList(ByteBuffer buf) {
        final short channel = buf.getShort();
        short size = buf.getShort();
        final short moredata = buf.getShort();
        ArrayList<String> fileList;

        if (playbackDateListMap.containsKey(Integer.valueOf(channel))) {

            fileList = playbackDateListMap.get(Integer.valueOf(channel));
        } else {
            Log.d(getName(), "create new dir list");
            fileList = new ArrayList<String>();
            playbackDateListMap.put(Integer.valueOf(channel), fileList);
        }

        for (int i = 0; i < size; i++) {

            int year = buf.getShort();
            short month = buf.get();
            short date = buf.get();
            // Zero-padded fields make lexical sorting match calendar order.
            String dirName = String.format("%04d %02d %02d", year, month, date);
            fileList.add(dirName);
        }

        if (moredata == 0) {
            Collections.sort(fileList);
            Bundle fileListData = new Bundle();
            fileListData.putInt("Channel", channel);
            fileListData.putStringArrayList("DateList", fileList);
            Message msgFileList = handler.obtainMessage(MessageType.PlaybackDateList.ordinal());
            msgFileList.setData(fileListData);
            msgFileList.sendToTarget();
            playbackDateListMap.remove(Integer.valueOf(channel));
        } else {
            // The continuation request is command 16, length 14 (4+2+2+2+2+2), carrying the last
            // storage state, the channel and 1.
            ByteBuffer buf2 = ByteBuffer.allocate(64).order(ByteOrder.BIG_ENDIAN);
            buf2.putInt(14);
            buf2.putShort((short) 16);
            buf2.putShort((short) 0);
            buf2.putShort(playbackStorage);
            buf2.putShort(channel);
            buf2.putShort((short) 1);
            buf2.flip();
            handler.obtainMessage(MessageType.SendCommand.ordinal(), buf2).sendToTarget();
        }
    }

    @SuppressLint("DefaultLocale")
    private void parsePlaybackFileList(ByteBuffer buf) {
        final short channel = buf.getShort();
        int year = buf.getShort();
        short month = buf.get();
        short date = buf.get();
        short size = buf.getShort();
        short moredata = buf.getShort();
        ArrayList<String> fileList;
        // Combines year, month and day into one int, with month and day each taking two decimal
        // digits.
        int datekey = year * 10000 + month * 100 + date;
        if (playbackTimeListMap.containsKey(datekey)) {

            fileList = playbackTimeListMap.get(datekey);

        } else {
            fileList = new ArrayList<String>();
            playbackTimeListMap.put(datekey, fileList);
        }

        for (int i = 0; i < size; i++) {

            short hour = buf.get();
            short min = buf.get();
            short sec = buf.get();
            short eventtype = buf.get();

            String filename;
            if ((playbackClassifyMap != null) && (playbackClassifyMap.get((int) eventtype) != null)) {
                // The zero-padded time comes first, so a sorted list stays in time order whether
                // or not labels follow.
                filename = String.format("%02d:%02d:%02d %s", hour, min, sec, playbackClassifyMap.get((int) eventtype));
            } else {
                filename = String.format("%02d:%02d:%02d", hour, min, sec);
            }
            fileList.add(filename);
        }

        if (moredata == 0) {
            Collections.sort(fileList);
            Bundle fileListData = new Bundle();
            fileListData.putInt("Channel", channel);
            fileListData.putInt("Year", year);
            fileListData.putShort("Month", month);
            fileListData.putShort("Day", date);
            fileListData.putStringArrayList("TimeList", fileList);
            Message msgFileList = handler.obtainMessage(MessageType.PlaybackTimeList.ordinal());
            msgFileList.setData(fileListData);
            msgFileList.sendToTarget();
            playbackTimeListMap.remove(datekey);
        } else {
            // The continuation request is command 17 with length 18 (4+2+2+2+2+2+1+1+2) and
            // repeats the storage, channel and date.
            ByteBuffer buf2 = ByteBuffer.allocate(64).order(ByteOrder.BIG_ENDIAN);
            buf2.putInt(18);
            buf2.putShort((short) 17);
            buf2.putShort((short) 0);
            buf2.putShort(playbackStorage);
            buf2.putShort(channel);
            buf2.putShort((short) year);
            buf2.put((byte) month);
            buf2.put((byte) date);
            buf2.putShort((short) 1);
            buf2.flip();
            handler.obtainMessage(MessageType.SendCommand.ordinal(), buf2).sendToTarget();
        }
    }

    /**
     * Reads the device's confirmation of a selected playback file. On success the file's time and
     * channel go in a Bundle; a storage name is added only for types 1 and 2.
     */
    private void parsePlaybackSetFile(ByteBuffer buf) {
        short storageType = buf.getShort();
        final short channel = buf.getShort();
        int year = buf.getShort();
        short month = buf.get();
        short date = buf.get();
        short hour = buf.get();
        short min = buf.get();
        short sec = buf.get();
        short reserved = buf.get();
        short result = buf.getShort();
        if (result == 0) {
            Bundle fileData = new Bundle();
            switch (storageType) {
                case 1:
                    fileData.putString("Storage", "USB Device");
                    break;
                case 2:
                    fileData.putString("Storage", "SD Card");
                    break;
            }
            fileData.putInt("Channel", channel);
            fileData.putInt("Year", year);
            fileData.putShort("Month", month);
            fileData.putShort("Day", date);
            fileData.putShort("Hour", hour);
            fileData.putShort("Minute", min);
            fileData.putShort("Second", sec);
            Message msgSetfileok = handler.obtainMessage(MessageType.PlaybackSetFileOK.ordinal());
            msgSetfileok.setData(fileData);
            msgSetfileok.sendToTarget();
        } else {
            // Unlisted failure codes fall back to the no-file type, which is sent as the obj of a
            // single PlaybackSetFileFail message.
            MessageType type = MessageType.PlaybackSetFileFailNoFile;
            switch (result) {
                case 0x0003:
                    type = MessageType.PlaybackSetFileFailFileCrash;
                    break;
                case 0x0002:
                    type = MessageType.PlaybackSetFileFailFileRecording;
                    break;
                case 0x0001:
                    type = MessageType.PlaybackSetFileFailNoFile;
                    break;
            }
            handler.obtainMessage(MessageType.PlaybackSetFileFail.ordinal(), type).sendToTarget();
        }
    }

    private void parsePlaybackCommand(ByteBuffer buf) {
        short result = buf.getShort();
        // The two trailing bytes are optional and are read only to step past them.
        if (buf.hasRemaining()) {
            @SuppressWarnings("unused")
			byte errorChannel = buf.get();
            @SuppressWarnings("unused")
			byte supportChannels = buf.get();
        }
        if (result == 0) {
            handler.sendEmptyMessage(MessageType.PlaybackCommandOK.ordinal());
        } else {
            handler.sendEmptyMessage(MessageType.PlaybackCommandFail.ordinal());
        }
    }

    /**
     * Command 0, 1 or 2 selects the operation and pushResult its outcome; any pair not listed
     * posts nothing.
     */
    private void parseNotificationResult(byte command, byte pushResult, short phones) {
        switch (command) {
            case 0:
                switch (pushResult) {
                    case 0:
                        handler.sendEmptyMessage(MessageType.UnregisterNotificationSuccess.ordinal());
                        break;
                    case 1:
                        handler.sendEmptyMessage(MessageType.UnregisterNotificationFail.ordinal());
                        break;
                }
                break;
            case 1:
                switch (pushResult) {
                    case 0:
                        handler.sendEmptyMessage(MessageType.RegisterNotificationSuccess.ordinal());
                        break;
                    case 1:
                        // This outcome passes the phone count to the receiver in a Bundle instead
                        // of a plain message.
                        Bundle resultData = new Bundle();
                        resultData.putShort("Phones", phones);
                        Message msg = handler.obtainMessage(MessageType.SetNotificationResult.ordinal());
                        msg.setData(resultData);
                        msg.sendToTarget();
                        break;
                    case 2:
                        handler.sendEmptyMessage(MessageType.RegisterNotificationFailStorageErr.ordinal());
                        break;
                    case 3:
                        handler.sendEmptyMessage(MessageType.RegisterNotificationSuccessButDeviceTurnedOff.ordinal());
                        break;
                }
                break;
            case 2:
                switch (pushResult) {
                    case 0:            //Notify query success
                        handler.sendEmptyMessage(MessageType.QueryNotificationSettingSuccess.ordinal());
                        break;
                    case 1:        //Device got deleted
                        handler.sendEmptyMessage(MessageType.QuertNotificationSettingDeviceDeleted.ordinal());
                        break;
                    case 2:        //Notify query success but device turned off
                        handler.sendEmptyMessage(MessageType.QueryNotificationSettingSuccessButDeviceTurnedOff.ordinal());
                        break;
                    case 3:        //Device got deleted && turned off
                        handler.sendEmptyMessage(MessageType.QuertNotificationSettingDeviceDeletedAndTirnedOff.ordinal());
                        break;
                }
                break;
        }
    }

    /**
     * Like the notification reply, but both fields are shorts; unlisted command and result pairs
     * post nothing.
     */
    private void parseSetEMail(ByteBuffer buf) {
        short command = buf.getShort();
        short result = buf.getShort();
        switch (command) {
            case 0:
                switch (result) {
                    case 0:
                        handler.sendEmptyMessage(MessageType.EMailInRX.ordinal());
                        break;
                    case 1:
                        handler.sendEmptyMessage(MessageType.EMailNotInRX.ordinal());
                        break;
                }
                break;
            case 1:
                switch (result) {
                    case 0:
                        handler.sendEmptyMessage(MessageType.EMailAddOk.ordinal());
                        break;
                    case 1:
                        handler.sendEmptyMessage(MessageType.EMailAddFailTooMany.ordinal());
                        break;
                }
                break;
            case 2:
                switch (result) {
                    case 0:
                        handler.sendEmptyMessage(MessageType.EMailRemoveOK.ordinal());
                        break;
                    case 1:
                        handler.sendEmptyMessage(MessageType.EMailRemoveFailRemovedBefore.ordinal());
                        break;
                }
                break;
        }
    }

    /**
     * An optional trailing storage state is handled with the same steps as parseStorageSupport,
     * after which the format outcome is reported by storage type. Types 1 and 8 to 128 count as
     * USB and 2 as SD card; any other type posts nothing.
     */
    private void parseFormatResult(ByteBuffer buf) {
        short formatType = buf.getShort();
        short formatResult = buf.getShort();
        int len = buf.remaining();
        short storageState;

        if (len > 0) {
            storageState = buf.getShort();
            handler.sendEmptyMessage(MessageType.StorageClear.ordinal());

            // Bits 3 to 6 (mask 0x78) mark extra USB partitions 2 to 5. When any is set, SD is
            // posted before USB and then each partition. For example, 0x19 posts USB, partition 2
            // and partition 3 between StorageClear and StorageSetDone.
            if ((storageState & 0x78) != 0) {
                if ((storageState & 0x0002) != 0) {
                    handler.sendEmptyMessage(MessageType.StorageIsSDCard.ordinal());
                }

                if ((storageState & 0x0001) != 0) {
                    handler.sendEmptyMessage(MessageType.StorageIsUSBDevice.ordinal());
                }

                if ((storageState & 0x0008) != 0) {
                    handler.obtainMessage(MessageType.StorageIsUSBDeviceOtherPartitions.ordinal(), new Integer(2)).sendToTarget();
                }

                if ((storageState & 0x0010) != 0) {
                    handler.obtainMessage(MessageType.StorageIsUSBDeviceOtherPartitions.ordinal(), new Integer(3)).sendToTarget();
                }

                if ((storageState & 0x0020) != 0) {
                    handler.obtainMessage(MessageType.StorageIsUSBDeviceOtherPartitions.ordinal(), new Integer(4)).sendToTarget();
                }

                if ((storageState & 0x0040) != 0) {
                    handler.obtainMessage(MessageType.StorageIsUSBDeviceOtherPartitions.ordinal(), new Integer(5)).sendToTarget();
                }

            } else {
                if ((storageState & 0x0001) != 0) {
                    handler.sendEmptyMessage(MessageType.StorageIsUSBDevice.ordinal());
                }

                if ((storageState & 0x0002) != 0) {
                    handler.sendEmptyMessage(MessageType.StorageIsSDCard.ordinal());
                }
            }
            handler.sendEmptyMessage(MessageType.StorageSetDone.ordinal());
            // Saved so that later list continuation requests name the same storage.
            playbackStorage = storageState;
        }

        switch (formatType) {
            case 1:
            case 8:
            case 16:
            case 32:
            case 64:
            case 128:
                if (formatResult == 0) {
                    handler.sendEmptyMessage(MessageType.FormatStorageUSBSuccess.ordinal());
                } else {
                    handler.sendEmptyMessage(MessageType.FormatStorageUSBFail.ordinal());
                }
                break;
            case 2:
                if (formatResult == 0) {
                    handler.sendEmptyMessage(MessageType.FormatStorageSDCardSuccess.ordinal());
                } else {
                    handler.sendEmptyMessage(MessageType.FormatStorageSDCardFail.ordinal());
                }
                break;
        }

    }

    /**
     * The first short is skipped. Step and total step are read only when four more bytes remain,
     * and otherwise stay 0. The schedule value is sent in the Bundle and again as arg2.
     */
    private void parseFormatSchedule(ByteBuffer buf) {
        short total_steps = 0;
        short step = 0;
        Bundle bundleFormatSchedule = new Bundle();
        buf.getShort();
        short schedule = buf.getShort();
        if (buf.remaining() >= 4) {
            step = buf.getShort();
            total_steps = buf.getShort();
        }

        bundleFormatSchedule.putShort("Format Schedule", schedule);
        bundleFormatSchedule.putShort("Format Step", step);
        bundleFormatSchedule.putShort("Format Total Step", total_steps);
        Message msgFormatSchedule = handler.obtainMessage(MessageType.FormatStorageSchedule.ordinal());
        msgFormatSchedule.setData(bundleFormatSchedule);
        msgFormatSchedule.arg1 = 0;
        msgFormatSchedule.arg2 = schedule;
        msgFormatSchedule.sendToTarget();

    }

    private void parsePairingReturn(ByteBuffer buf) {
        short channel = buf.getShort();
        short countdown = buf.getShort();
        handler.obtainMessage(MessageType.PairingChannelReturn.ordinal(), channel, countdown).sendToTarget();
    }

    /**
     * On success the tx ID goes in arg2; on failure arg2 is 0.
     */
    private void parsePairingResult(ByteBuffer buf) {
        short channel = buf.getShort();
        short result = buf.getShort();
        int txID = buf.getInt();
        if (result == 0) {
            handler.obtainMessage(MessageType.PairingChannelResultSuccess.ordinal(), channel, txID).sendToTarget();
        } else {
            handler.obtainMessage(MessageType.PairingChannelResultFail.ordinal(), channel, 0).sendToTarget();
        }
    }

    /**
     * Always reads 2048 setting bytes, so a shorter body throws BufferUnderflowException before
     * anything is recorded. Device types 0 to 2 set the motion area format and resolution support;
     * other types leave the previous values.
     */
    private void parseGetRemoteSetting(ByteBuffer buf) {
        byte deviceType = buf.get();
        byte result = buf.get();
        byte[] setting = new byte[2048];
        buf.get(setting);
        switch(deviceType){
            case 0:
                _remoteSetting.setMotionAreaFormat(RemoteSetting.MotionAreaFormat.Format_3x3);
                _remoteSetting.setResolutionSupport(RemoteSetting.CameraResolutionSupport.VGA_CIF);
                break;
            case 1:
                _remoteSetting.setMotionAreaFormat(RemoteSetting.MotionAreaFormat.Format_6x8);
                _remoteSetting.setResolutionSupport(RemoteSetting.CameraResolutionSupport.FHD_HD_VGA);
                break;
            case 2:
                _remoteSetting.setMotionAreaFormat(RemoteSetting.MotionAreaFormat.Format_6x8);
                _remoteSetting.setResolutionSupport(RemoteSetting.CameraResolutionSupport.HD_VGA);
                break;
        }
        switch(result){
            case 0:
                // Only a result of 0 replaces the stored binary setting; result 1 posts a failure,
                // and other values post nothing.
                _remoteSetting.setBinarySetting(ByteBuffer.wrap(setting));
                handler.sendEmptyMessage(MessageType.GetRemoteSettingSuccess.ordinal());
                break;
            case 1:
                handler.sendEmptyMessage(MessageType.GetRemoteSettingFail.ordinal());
                break;
        }
    }

    /**
     * Each entry is a short ID and a 12-byte device ID. The LinkedHashMap keeps the order of the
     * reply, and a repeated ID replaces the earlier string but keeps its position.
     */
    private void parsePushSettingDeviceList(ByteBuffer buf){
        short items = buf.getShort();
        LinkedHashMap<Integer, String> deviceList = new LinkedHashMap<Integer, String>();
        for(int index=0;index<items;index++){
            short id=buf.getShort();
            byte[] deviceid = new byte[12];
            buf.get(deviceid);
            // keep only alphanumeric characters
            for(int i=0;i<12;i++) {
                // Any byte outside 0-9, a-z and A-Z becomes 0; those NUL characters stay inside
                // the resulting String.
                if ((deviceid[i] < (byte) 0x30 || deviceid[i] > (byte) 0x39) && (deviceid[i] < (byte) 0x61 || deviceid[i] > (byte) 0x7A) && (deviceid[i] < (byte) 0x41 || deviceid[i] > (byte) 0x5A)) {
                    deviceid[i] = (byte) 0x00;
                }
            }
            String deviceDid = new String(deviceid);
            deviceList.put((int)id,deviceDid);
        }
        RemotePushSetting pushSetting = new RemotePushSetting(deviceList);
        handler.obtainMessage(MessageType.GetPushSettingDeviceListReturn.ordinal(), pushSetting).sendToTarget();
    }

    /**
     * Sends a message of the given type whose Bundle holds the flag under the key "Capability".
     */
    private void setCapability(final int ordinal, boolean set) {
        Bundle capability = new Bundle();
        capability.putBoolean("Capability", set);
        Message msgCapability = handler.obtainMessage(ordinal);
        msgCapability.setData(capability);
        msgCapability.sendToTarget();
    }

    /**
     * Only the first of the 8 bytes is read. Bits 0x80 to 0x04 are always reported, true or false,
     * while bit 0x02 is reported only when set. For example, 0xA4 reports push, record control and
     * push setting as true, and the other three as false.
     */
    private void parseCapabilities(ByteBuffer buf) {
        byte[] capabilities = new byte[8];
        buf.get(capabilities);
        boolean set;

        set = (capabilities[0] & 0x80) > 0;
        setCapability(MessageType.CapabilityPush.ordinal(), set);

        set = (capabilities[0] & 0x40) > 0;
        setCapability(MessageType.CapabilityRemotePlayback.ordinal(), set);

        set = (capabilities[0] & 0x20) > 0;
        // Stored as well because the frame handler only tracks recording transitions when this is
        // true.
        remoteRecordSupport = set;
        setCapability(MessageType.CapabilityRemoteRecordControl.ordinal(), set);

        set = (capabilities[0] & 0x10) > 0;
        setCapability(MessageType.CapabilityEMailSet.ordinal(), set);

        set = (capabilities[0] & 0x08) > 0;
        setCapability(MessageType.CapabilityRemoteSetting.ordinal(), set);

        set = (capabilities[0] & 0x04) > 0;
        setCapability(MessageType.CapabilityRemotePushSetting.ordinal(), set);

        set = (capabilities[0] & 0x02) > 0;
        if (set) {
            setCapability(MessageType.CapabilityMultiPartitionsUSB.ordinal(), set);
        }

    }

    /**
     * All fields are read to keep the offsets right, but only the active channel map is reported.
     */
    private void parseDeviceInfo(ByteBuffer buf) {
        short layoutTableNumber = buf.getShort();
        short channelPlay = buf.getShort();
        short systemDate = buf.getShort();
        short systemTime = buf.getShort();
        byte[] productName = new byte[16];
        buf.get(productName);
        short productSpecVersion = buf.getShort();
        short serialNumber0 = buf.getShort();
        short serialNumber1 = buf.getShort();
        short channelActiveMap = buf.getShort();
        // spread channel bit i to bit i * 4
        int normalizedChannelActiveMap = 0;
        // Bit 0 maps to bit 0, bit 1 to bit 4, and so on; for example, 0b0101 becomes 0x0101.
        for (int i = 0; i < 4; i++) {
            if ((channelActiveMap & (1 << i)) != 0)
                normalizedChannelActiveMap |= (1 << (i * 4));
        }
        handler.obtainMessage(MessageType.GetDeviceInfoChannelActiveMapResult.ordinal(), 0, normalizedChannelActiveMap).sendToTarget();
    }

    /**
     * Each entry is 4 bytes: the first short is skipped and the second is kept as the language ID.
     * A negative count throws NegativeArraySizeException.
     */
    private void parseLanguageList(ByteBuffer buf) {
        short numberofnation = buf.getShort();
        Bundle langListBundle = new Bundle();
        short[] langIdList = new short[numberofnation];

        for (int i = 0; i < numberofnation; i++) {
            buf.getShort();
            langIdList[i] = buf.getShort();
        }

        langListBundle.putShortArray("Language_List", langIdList);
        Message msgLangList = handler.obtainMessage(MessageType.GetLanguageListForRemoteSettingResult.ordinal());
        msgLangList.setData(langListBundle);
        msgLangList.sendToTarget();
    }

    private void parseSetRfPowerState(ByteBuffer buf) {
        short setRfPowerState = buf.getShort();
        short setRfPowerResult = buf.getShort();
        Bundle setRfPowerBundle = new Bundle();
        setRfPowerBundle.putShort("RF Power State", setRfPowerState);
        setRfPowerBundle.putShort("RF Power Set Result", setRfPowerResult);
        Message setRfPowerMsg = handler.obtainMessage(MessageType.SetRfPowerStateForRemoteSettingResult.ordinal());
        setRfPowerMsg.setData(setRfPowerBundle);
        setRfPowerMsg.sendToTarget();

    }

    /**
     * Posts StorageClear, the storage messages for the set bits, then StorageSetDone, and saves
     * the state for playback list continuation requests. The ordering rules are the same as in
     * parseFormatResult.
     */
    private void parseStorageSupport(short storageState) {
        handler.sendEmptyMessage(MessageType.StorageClear.ordinal());

        if ((storageState & 0x78) != 0) {
            if ((storageState & 0x0002) != 0) {
                handler.sendEmptyMessage(MessageType.StorageIsSDCard.ordinal());
            }

            if ((storageState & 0x0001) != 0) {
                handler.sendEmptyMessage(MessageType.StorageIsUSBDevice.ordinal());
            }

            if ((storageState & 0x0008) != 0) {
                handler.obtainMessage(MessageType.StorageIsUSBDeviceOtherPartitions.ordinal(), new Integer(2)).sendToTarget();
            }

            if ((storageState & 0x0010) != 0) {
                handler.obtainMessage(MessageType.StorageIsUSBDeviceOtherPartitions.ordinal(), new Integer(3)).sendToTarget();
            }

            if ((storageState & 0x0020) != 0) {
                handler.obtainMessage(MessageType.StorageIsUSBDeviceOtherPartitions.ordinal(), new Integer(4)).sendToTarget();
            }

            if ((storageState & 0x0040) != 0) {
                handler.obtainMessage(MessageType.StorageIsUSBDeviceOtherPartitions.ordinal(), new Integer(5)).sendToTarget();
            }

        } else {
            if ((storageState & 0x0001) != 0) {
                handler.sendEmptyMessage(MessageType.StorageIsUSBDevice.ordinal());
            }

            if ((storageState & 0x0002) != 0) {
                handler.sendEmptyMessage(MessageType.StorageIsSDCard.ordinal());
            }
        }
        handler.sendEmptyMessage(MessageType.StorageSetDone.ordinal());
        playbackStorage = storageState;
    }

    /**
     * Compares the first sz bytes as unsigned values, so any negative byte ranks above any
     * non-negative one. Only the sign of the result is meaningful: 0x10 against 0x05 gives 11, and
     * 0x80 against 0x05 gives 1. sz must not exceed either array's length.
     */
    public static int memcmp(byte[] b1, byte[] b2, int sz) {
        int i;
        for (i = 0; i < sz; i++) {
            if (b1[i] != b2[i]) {
                if ((b1[i] >= 0) && (b2[i] >= 0))
                    return b1[i] - b2[i];
                else if ((b1[i] < 0) && (b2[i] < 0))
                    return b1[i] - b2[i];
                else if ((b1[i] < 0) && (b2[i] >= 0))
                    return 1;
                else if ((b2[i] < 0) && (b1[i] >= 0))
                    return -1;
            }
        }
        return 0;
    }

    /**
     * Returns the first index at or after startindex where b2 occurs in b1, or -1. The search
     * stops as soon as b2 would run past the end; with a 128-byte b1, a 4-byte b2 and startindex
     * 4, offsets 4 to 124 are tried.
     */
    public static int findNextIndex(byte[] b1, byte[] b2, int startindex) {
        int i;
        for (i = startindex; i < b1.length; i++) {
            if ((i + b2.length) > b1.length) {
                return -1;
            }
            int j;
            for (j = 0; j < b2.length; j++) {
                if (b1[i + j] != b2[j])
                    break;
            }
            if (j == b2.length)
                return i;
        }
        return -1;
    }
}
