/*
 * Builds one binary command message at a time and sends it over a SocketChannel when run as a
 * Runnable. Every message built here starts with an 8-byte big-endian header: a 4-byte total
 * length that counts the header itself, a 2-byte command code and 2 reserved zero bytes. The
 * command's fields follow the header. The constructors that take a payload or channel number, and
 * every builder method, replace the single pending buffer in data with a flipped buffer ready to
 * read. Builders return this, so a call can be chained straight into a thread or executor. run()
 * then drains that buffer into the channel while holding the channel's lock.
 */
package tw.com.fensavia.streaminglib;

import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class StreamingTx implements Runnable{
    /**
     * The one pending message, read from position to limit; each builder flips its buffer before
     * storing it here, and run() leaves it fully consumed.
     */
    private ByteBuffer data;
    /**
     * Possibly shared by several instances; run() locks on this object, so senders on the same
     * channel write whole messages one after another.
     */
    private SocketChannel socketChannel;
    private String TAG = "TX";

    /**
     * Leaves data unset, so a builder method must be called before run(), which reads data.
     */
    public StreamingTx(SocketChannel channelIn) {
        socketChannel = channelIn;
    }

    /**
     * Sends a caller-built buffer as it stands; run() writes from its current position to its
     * limit, so the buffer should arrive already flipped.
     */
    public StreamingTx(SocketChannel channelIn, ByteBuffer dataIn) {
        socketChannel = channelIn;
        data = dataIn;
    }

    /**
     * Builds command 0x08 for one channel: the header plus a 2-byte channel number, 10 bytes in
     * all.
     */
    public StreamingTx(SocketChannel channelIn, int channel) {
        ByteBuffer cmd = ByteBuffer.allocate(24).order(ByteOrder.BIG_ENDIAN);
        cmd.putInt(10);
        cmd.putShort((short) 0x08);
        cmd.putShort((short) 0x00); /* reserved */

        // The channel is cut to 16 bits; afterwards the position is 10, and the next line writes
        // that back into the length field, matching the 10 put first.
        cmd.putShort((short) channel);
        cmd.putInt(0, cmd.position()); /* set header length equal to buffer size */
        ((Buffer) cmd).flip();

        socketChannel = channelIn;
        data = cmd;
    }

    /**
     * Same command 0x08 as the two-argument constructor; with enableEncFullFrame it appends the
     * byte 'E' and the value 0x01, making the message 12 bytes instead of 10.
     */
    public StreamingTx(SocketChannel channelIn, int channel, boolean enableEncFullFrame) {
        ByteBuffer cmd = ByteBuffer.allocate(24).order(ByteOrder.BIG_ENDIAN);

        if (enableEncFullFrame) {
            cmd.putInt(12);
            cmd.putShort((short) 0x08);
            cmd.putShort((short) 0x00); /* reserved */
            cmd.putShort((short) channel);
            // 'E' goes out as its single ASCII byte; after these two bytes the position is 12.
            cmd.put((byte) 'E');
            cmd.put((byte) 0x01);
            cmd.putInt(0, cmd.position()); /* set header length equal to buffer size */
            ((Buffer) cmd).flip();
        } else {
            cmd.putInt(10);
            cmd.putShort((short) 0x08);
            cmd.putShort((short) 0x00); /* reserved */
            cmd.putShort((short) channel);
            cmd.putInt(0, cmd.position()); /* set header length equal to buffer size */
            ((Buffer) cmd).flip();
        }

        socketChannel = channelIn;
        data = cmd;
    }

    /**
     * Replaces data with the 8-byte header-only command 0x09, which carries no fields.
     */
    public StreamingTx setDisconnectCommand() {
        ByteBuffer bb;
        bb = ByteBuffer.allocate(24).order(ByteOrder.BIG_ENDIAN);

        bb.putInt(8);
        bb.putShort((short) (0x9));
        bb.putShort((short) 0x00); /* reserved */
        bb.putInt(0, bb.position()); /* set header length equal to buffer size */
        ((Buffer) bb).flip();

        data = bb;

        return this;
    }

    /**
     * Register, unregister and query send the same notification message and differ only in the
     * action byte, 1, 0 or 2, passed to setNotificationCmd.
     */
    public StreamingTx registerNotification(String name, String os, String apnsToken) {
        data = setNotificationCmd((byte) 0x01, name, os, apnsToken);

        return this;
    }

    public StreamingTx unregisterNotification(String name, String os, String apnsToken) {
        data = setNotificationCmd((byte) 0x00, name, os, apnsToken);

        return this;
    }

    public StreamingTx queryNotification(String name, String os, String apnsToken) {
        data = setNotificationCmd((byte) 0x02, name, os, apnsToken);

        return this;
    }

    /**
     * Lays out header 0x0F, the action byte, a fixed 0x01 byte, the 12-byte name field, the token
     * length as a short, the token bytes and the 8-byte os field, then pads with zeros up to the
     * declared length.
     */
    private ByteBuffer setNotificationCmd(byte value, String name, String os, String apnsToken) {
        ByteBuffer bb = ByteBuffer.allocate(1024).order(ByteOrder.BIG_ENDIAN);
        ByteBuffer name_buf = ByteBuffer.allocate(12);
        ByteBuffer os_buf = ByteBuffer.allocate(8);

        // A name over 12 chars returns null, and the public callers store that result straight
        // into data.
        if (name.length() > 12)
            return null;

        // name is encoded only as far as whole chars fit in its 12 bytes. os must encode to at
        // most 8, or put throws BufferOverflowException. Shorter values go out zero-padded
        // because the whole backing arrays are copied.
        Charset.defaultCharset().newEncoder().encode(CharBuffer.wrap(name), name_buf, true);
        os_buf.put(os.getBytes());

        // The declared length is 33 plus the token's char count, one more than the 32 fixed bytes
        // plus token bytes written below, then rounded up to even. For a 64-char ASCII token this
        // gives 97, rounded to 98; 96 bytes are written and the loop adds two zeros.
        int len = 24 + 1 + apnsToken.length() + 8;

        if ((len & 0x01) == 0x01)
            len += 1;

        Log.d(TAG, "name:" + name + " setting:" + value + "len:" + len + " " + apnsToken.length());

        bb.putInt(len);
        bb.putShort((short) (0x0F));
        bb.putShort((short) 0x00); /* reserved */

        // Only the values 0, 1 and 2 write an action byte; any other value writes none, and every
        // later field moves back by one byte.
        switch (value) {
            case 0:
                bb.put((byte) 0x00);
                break;
            case 1:
                bb.put((byte) 0x01);
                break;
            case 2:
                bb.put((byte) 0x02);
                break;
        }

        bb.put((byte) 0x01);
        // The whole 12-byte backing array is copied whatever the name's length, so the name field
        // always takes 12 bytes.
        bb.put(name_buf.array());
        bb.putShort((short) (apnsToken.length()));
        // Token bytes come from the platform default charset. The 1024-byte buffer caps the whole
        // message, so a token whose bytes push the message past 1024 throws
        // BufferOverflowException.
        bb.put(apnsToken.getBytes());
        bb.put(os_buf.array());

        while (bb.position() < len) {
            bb.put((byte) 0);
        }

        ((Buffer) bb).flip();

        return bb;
    }

    /**
     * Storage selector 2 means the SD card and 1 the USB device; the same selectors recur in the
     * playback-time, playback-file and format commands.
     */
    public StreamingTx getSDcardPlaybackDate(int channel) {
        data = getPlaybackDate(2, channel);

        return this;
    }

    public StreamingTx getUSBdevicePlaybackDate(int channel) {
        data = getPlaybackDate(1, channel);
        return this;
    }

    /**
     * Maps partitions 1 to 5 onto the selector values 1, 8, 16, 32 and 64. Partition 0, and any
     * number outside 1 to 5, keeps the default 1, the same as the overload without a partition.
     * Example: partition 3 sends 16.
     */
    public StreamingTx getUSBdevicePlaybackDate(int channel, int partition) {
        int value = 1;

        if (partition != 0) {
            switch (partition) {
                case 1:
                    value = 1;
                    break;
                case 2:
                    value = 8;
                    break;
                case 3:
                    value = 16;
                    break;
                case 4:
                    value = 32;
                    break;
                case 5:
                    value = 64;
                    break;
            }

            data = getPlaybackDate(value, channel);
        } else {
            data = getPlaybackDate(1, channel);
        }

        return this;
    }

    /**
     * Command 0x10 carries the header, the storage selector, the channel and a zero short: 8 + 2 +
     * 2 + 2 = 14 bytes, the value written as the length.
     */
    private ByteBuffer getPlaybackDate(int partition, int channel) {
        ByteBuffer bb = ByteBuffer.allocate(64).order(ByteOrder.BIG_ENDIAN);

        bb.putInt(14);
        bb.putShort((short) (0x10));
        bb.putShort((short) 0x00); /* reserved */

        bb.putShort((short) partition);
        bb.putShort((short) channel);
        bb.putShort((short) 0);
        ((Buffer) bb).flip();

        return bb;
    }

    public StreamingTx getSDcardPlaybackTime(int channel, int year, short month, short day) {
        data = getPlaybackTime(2, channel, year, month, day);
        return this;
    }

    public StreamingTx getUSBdevicePlaybackTime(int channel, int year, short month, short day) {
        data = getPlaybackTime(1, channel, year, month, day);
        return this;
    }

    /**
     * Uses the same partition-to-selector mapping as getUSBdevicePlaybackDate.
     */
    public StreamingTx getUSBdevicePlaybackTime(int channel, int year, short month, short day, int partition) {
        int value = 1;

        if (partition != 0) {
            switch (partition) {
                case 1:
                    value = 1;
                    break;
                case 2:
                    value = 8;
                    break;
                case 3:
                    value = 16;
                    break;
                case 4:
                    value = 32;
                    break;
                case 5:
                    value = 64;
                    break;
            }

            data = getPlaybackTime(value, channel, year, month, day);
        } else {
            data = getPlaybackTime(1, channel, year, month, day);
        }

        return this;
    }

    /**
     * Command 0x11 adds the year as a short and month and day as one byte each, then a zero short:
     * 8 + 6 + 2 + 2 = 18 bytes. Month and day are cut to their low byte.
     */
    private ByteBuffer getPlaybackTime(int partition, int channel, int year, short month, short day) {
        ByteBuffer bb = ByteBuffer.allocate(64).order(ByteOrder.BIG_ENDIAN);

        bb.putInt(18);
        bb.putShort((short) (0x11));
        bb.putShort((short) 0x00); /* reserved */

        bb.putShort((short) partition);
        bb.putShort((short) channel);
        bb.putShort((short) year);
        bb.put((byte) month);
        bb.put((byte) day);
        bb.putShort((short) 0);

        ((Buffer) bb).flip();

        return bb;
    }

    public StreamingTx setPlaybackInSdcard(int channel, int year, short month, short day, short hour, short minute, short second) {
        data = setPlaybackFile(2, channel, year, month, day, hour, minute, second);
        return this;
    }

    public StreamingTx setPlaybackInUSBdevice(int channel, int year, short month, short day, short hour, short minute, short second) {
        data = setPlaybackFile(1, channel, year, month, day, hour, minute, second);
        return this;
    }

    /**
     * Same partition mapping as the other USB overloads; for example, partition 5 sends selector
     * 64.
     */
    public StreamingTx setPlaybackInUSBdevice(int channel, int year, short month, short day, short hour, short minute, short second, int partition) {
        int value = 1;

        if (partition != 0) {
            switch (partition) {
                case 1:
                    value = 1;
                    break;
                case 2:
                    value = 8;
                    break;
                case 3:
                    value = 16;
                    break;
                case 4:
                    value = 32;
                    break;
                case 5:
                    value = 64;
                    break;
            }

            data = setPlaybackFile(value, channel, year, month, day, hour, minute, second);
        } else {
            data = setPlaybackFile(1, channel, year, month, day, hour, minute, second);
        }

        return this;

    }

    /**
     * Command 0x12 picks a recording by full timestamp. After partition and channel come the year
     * as a short, then month, day, hour, minute and second as single bytes, plus one reserved
     * byte: 8 + 4 + 2 + 6 = 20 bytes.
     */
    private ByteBuffer setPlaybackFile(int partition, int channel, int year, short month, short day, short hour, short minute, short second) {
        ByteBuffer bb = ByteBuffer.allocate(64).order(ByteOrder.BIG_ENDIAN);

        bb.putInt(20);
        bb.putShort((short) (0x12));
        bb.putShort((short) 0x00); /* reserved */

        bb.putShort((short) partition);
        bb.putShort((short) channel);
        bb.putShort((short) year);
        bb.put((byte) month);
        bb.put((byte) day);
        bb.put((byte) hour);
        bb.put((byte) minute);
        bb.put((byte) second);
        bb.put((byte) 0); /* reserved */
        ((Buffer) bb).flip();

        return bb;
    }

    /**
     * Stop sends control 0 and pause sends control 3, both with speed code 0.
     */
    public StreamingTx playbackStopCommand() {

        data = playbackCommand((byte) 0x00, (byte) 0x00);
        return this;
    }

    public StreamingTx playbackPauseCommand() {

        data = playbackCommand((byte) 0x03, (byte) 0x00);
        return this;
    }

    /**
     * Control 1 plays forward. Times 1, 2 and 4 map to speed codes 0, 1 and 2; any other value
     * falls back to code 0, the same as times 1.
     */
    public StreamingTx playbackPlayAndFastforwardCommand(byte times) {

        byte value = 0;
        byte control = 0x01;

        switch (times) {
            case 1:
                value = 0x00;
                break;
            case 2:
                value = 0x01;
                break;
            case 4:
                value = 0x02;
                break;
        }
        data = playbackCommand(control, value);
        return this;
    }

    /**
     * Control 2 plays in reverse, with the same times-to-code mapping as forward play.
     */
    public StreamingTx playbackReverseCommand(byte times) {

        byte value = 0;
        byte control = 0x02;

        switch (times) {
            case 1:
                value = 0x00;
                break;
            case 2:
                value = 0x01;
                break;
            case 4:
                value = 0x02;
                break;
        }
        data = playbackCommand(control, value);
        return this;
    }

    /**
     * Command 0x13 is the header plus the control byte and the speed byte, 10 bytes.
     */
    private ByteBuffer playbackCommand(byte control, byte times) {
        ByteBuffer bb = ByteBuffer.allocate(32).order(ByteOrder.BIG_ENDIAN);

        bb.putInt(10);
        bb.putShort((short) (0x13));
        bb.putShort((short) 0x00); /* reserved */

        bb.put(control);
        bb.put(times);
        ((Buffer) bb).flip();

        return bb;
    }

    public StreamingTx recordEnable(short channel) {
        data = recordState(channel, true);
        return this;
    }

    public StreamingTx recordDisable(short channel) {
        data = recordState(channel, false);
        return this;
    }

    /**
     * Command 0x15 carries the header, the channel and a short that is 1 to enable recording or 0
     * to disable it, 12 bytes.
     */
    private ByteBuffer recordState(short channel, boolean enable) {
        ByteBuffer bb;
        bb = ByteBuffer.allocate(32).order(ByteOrder.BIG_ENDIAN);

        bb.putInt(12);
        bb.putShort((short) (0x15));
        bb.putShort((short) 0x00); /* reserved */

        bb.putShort(channel);
        if (enable)
            bb.putShort((short) 1);
        else
            bb.putShort((short) 0);

        ((Buffer) bb).flip();

        return bb;
    }

    /**
     * Query, add and remove share one message and differ only in the subcommand, 0, 1 or 2.
     */
    public StreamingTx queryEMail(String eMail) {
        data = setEmail((short) 0, eMail);
        return this;
    }

    public StreamingTx addEMail(String eMail) {
        data = setEmail((short) 1, eMail);
        return this;
    }

    public StreamingTx removeEMail(String eMail) {
        data = setEmail((short) 2, eMail);
        return this;
    }

    /**
     * Command 0x17 carries the header, the subcommand short and the address bytes, zero-padded up
     * to the declared length.
     */
    private ByteBuffer setEmail(short command, String eMail) {
        ByteBuffer bb = ByteBuffer.allocate(512).order(ByteOrder.BIG_ENDIAN);
        int emailLength = eMail.length();
        // The length is 10 for the header and subcommand, plus the address's char count, plus one
        // for a zero terminator, rounded up to even. For a 6-char address this gives 17, rounded
        // to 18; 16 bytes are written and two zeros follow.
        int totalLen = 10 + emailLength + 1;
        Log.d(TAG, "email " + eMail.length() + ", " + eMail.getBytes().length);

        if ((totalLen & 0x01) == 0x01) {
            totalLen += 1;
        }

        bb.putInt(totalLen);
        bb.putShort((short) (0x17));
        bb.putShort((short) 0x00); /* reserved */
        bb.putShort(command);
        // Bytes come from the platform default charset, while the declared length counts chars;
        // the two match when each char encodes to one byte, as in ASCII.
        bb.put(eMail.getBytes());

        while (bb.position() < totalLen)
            bb.put((byte) 0);
        Log.d(TAG, "setEmail " + bb.position() + ", " + totalLen);
        ((Buffer) bb).flip();

        return bb;
    }

    /**
     * Selector 1 formats the USB device and selector 2 the SD card.
     */
    public StreamingTx formatUSB() {
        data = formatStorage((short) 1);
        return this;
    }

    public StreamingTx formatSDCard() {
        data = formatStorage((short) 2);
        return this;
    }

    /**
     * Partitions 1 to 5 map to 1, 8, 16, 32 or 64, as in the playback commands; 0, negatives and
     * numbers above 5 all format with selector 1.
     */
    public StreamingTx formatUSB(int partition){
        short value = 1;

        if (partition > 0) {
            switch (partition) {
                case 1:
                    value = 1;
                    break;
                case 2:
                    value = 8;
                    break;
                case 3:
                    value = 16;
                    break;
                case 4:
                    value = 32;
                    break;
                case 5:
                    value = 64;
                    break;
            }
            data = formatStorage(value);
        }else
        data = formatStorage(value);
        return this;
    }

    /**
     * Sends selector 0x80 in the same format command.
     */
    public StreamingTx partitionThenFormatUSB(){
        data = formatStorage((short) 0x80);
        return this;
    }

    /**
     * Command 0x18 is the header plus the storage selector, 10 bytes.
     */
    private ByteBuffer formatStorage(short storage) {
        ByteBuffer bb;
        bb = ByteBuffer.allocate(16).order(ByteOrder.BIG_ENDIAN);

        Log.d(TAG, "formatStorage storage:" + storage);
        bb.putInt(10);
        bb.putShort((short) (0x18));
        bb.putShort((short) 0x00); /* reserved */

        bb.putShort(storage);
        ((Buffer) bb).flip();

        return bb;
    }

    /**
     * Wraps the binary from setting.modifySettingbinary() in command 0x1E. The length counts that
     * buffer up to its limit, so it must come back flipped with position 0; tmp.put consumes it.
     */
    public StreamingTx setRowSetting(RemoteSetting setting) {
        ByteBuffer tmp;
        ByteBuffer settingBuff;

        /* add additional 5 bytes */
        byte[] app_padding = new byte[]{0, 0, 0, 1, 0};
        int len = 0;
        boolean needPadding = false;

        // The 2072 bytes must hold the header, the setting and any padding, so the setting may be
        // at most 2059 bytes when its length is odd, or 2064 when even.
        tmp = ByteBuffer.allocate(2072).order(ByteOrder.BIG_ENDIAN);
        settingBuff = setting.modifySettingbinary();

        len = 8 + settingBuff.limit();

        // An odd length gets the five bytes of app_padding appended, which makes it even. Example:
        // a 101-byte setting gives 109, raised to 114; 8 + 101 + 5 bytes are written, so the zero
        // loop adds nothing.
        if ((len & 0x1) == 0x1) {
            len += app_padding.length;
            needPadding = true;
        }

        tmp.putInt(len);
        tmp.putShort((short) (0x1e));
        tmp.putShort((short) 0x00); /* reserved */
        tmp.put(settingBuff);

        if (needPadding) {
            tmp.put(app_padding);
        }

        while (tmp.position() < len)
            tmp.put((byte) 0);
        ((Buffer) tmp).flip();

        data = tmp;

        return this;
    }

    /**
     * Uses the same 0x1E framing and odd-length padding as setRowSetting, around the buffer from
     * RemoteSetting.modifyPasswordCommand.
     */
    public StreamingTx modifyPassword(String passwd) {
        ByteBuffer tmp;
        ByteBuffer settingBuff;

        /* add additional 5 bytes */
        byte[] app_padding = new byte[]{0, 0, 0, 1, 0};
        int len = 0;
        boolean needPadding = false;

        // With 48 bytes, the password buffer may be at most 35 bytes if its length is odd, or 40
        // if even; more throws BufferOverflowException.
        tmp = ByteBuffer.allocate(48).order(ByteOrder.BIG_ENDIAN);
        settingBuff = RemoteSetting.modifyPasswordCommand(passwd);

        len = 8 + settingBuff.limit();

        if ((len & 0x1) == 0x1) {
            len += app_padding.length;
            needPadding = true;
        }

        tmp.putInt(len);
        tmp.putShort((short) (0x1e));
        tmp.putShort((short) 0x00); /* reserved */
        tmp.put(settingBuff);

        if (needPadding) {
            tmp.put(app_padding);
        }

        while (tmp.position() < len)
            tmp.put((byte) 0);
        ((Buffer) tmp).flip();

        data = tmp;

        return this;
    }

    /**
     * Command 0x1A carries one channel short, 10 bytes.
     */
    public StreamingTx pairingChannel(short channel) {
        ByteBuffer tmp;

        tmp = ByteBuffer.allocate(16).order(ByteOrder.BIG_ENDIAN);
        tmp.putInt(10);
        tmp.putShort((short) 0x1A);
        tmp.putShort((short) 0x00); /* reserved */
        tmp.putShort(channel);

        ((Buffer) tmp).flip();
        data = tmp;
        return this;
    }

    /**
     * Header-only command 0x1C, 8 bytes.
     */
    public StreamingTx pairingFinish() {
        ByteBuffer tmp;

        tmp = ByteBuffer.allocate(16).order(ByteOrder.BIG_ENDIAN);
        tmp.putInt(8);
        tmp.putShort((short) 0x1C);
        tmp.putShort((short) 0x00); /* reserved */


        ((Buffer) tmp).flip();
        data = tmp;
        return this;
    }

    /**
     * Header-only command 0x1F; the getters and exitSettingMode that follow have the same 8-byte
     * shape and differ only in their code.
     */
    public StreamingTx enterSettingMode() {

        ByteBuffer tmp;

        tmp = ByteBuffer.allocate(16).order(ByteOrder.BIG_ENDIAN);
        tmp.putInt(8);
        tmp.putShort((short) 0x001F);
        tmp.putShort((short) 0x00);


        ((Buffer) tmp).flip();
        data = tmp;
        return this;
    }

    public StreamingTx exitSettingMode() {

        ByteBuffer tmp;

        tmp = ByteBuffer.allocate(16).order(ByteOrder.BIG_ENDIAN);
        tmp.putInt(8);
        tmp.putShort((short) 0x0020);
        tmp.putShort((short) 0x00);


        ((Buffer) tmp).flip();
        data = tmp;
        return this;
    }

    public StreamingTx getRemoteSetting() {

        ByteBuffer tmp;

        tmp = ByteBuffer.allocate(16).order(ByteOrder.BIG_ENDIAN);
        tmp.putInt(8);
        tmp.putShort((short) 0x001D);
        tmp.putShort((short) 0x00);


        ((Buffer) tmp).flip();
        data = tmp;
        return this;
    }

    public StreamingTx getDeviceRecordType() {

        ByteBuffer tmp;

        tmp = ByteBuffer.allocate(16).order(ByteOrder.BIG_ENDIAN);
        tmp.putInt(8);
        tmp.putShort((short) 0x0021);
        tmp.putShort((short) 0x00);


        ((Buffer) tmp).flip();
        data = tmp;
        return this;
    }


    public StreamingTx getDeviceDateTime() {

        ByteBuffer tmp;

        tmp = ByteBuffer.allocate(16).order(ByteOrder.BIG_ENDIAN);
        tmp.putInt(8);
        tmp.putShort((short) 0x0022);
        tmp.putShort((short) 0x00);


        ((Buffer) tmp).flip();
        data = tmp;
        return this;
    }

    /**
     * Command 0x23 carries the year as a short, then month, day, hour and minute bytes and two
     * zero bytes. That is 16 bytes, which fills the 16-byte buffer exactly.
     */
    public StreamingTx setDeviceDateTime(short year, byte month, byte day, byte hour, byte min) {

        ByteBuffer tmp;

        tmp = ByteBuffer.allocate(16).order(ByteOrder.BIG_ENDIAN);
        tmp.putInt(16);
        tmp.putShort((short) 0x0023);
        tmp.putShort((short) 0x00);
        tmp.putShort(year);
        tmp.put(month);
        tmp.put(day);
        tmp.put(hour);
        tmp.put(min);
        tmp.put((byte) 0);
        tmp.put((byte) 0);


        ((Buffer) tmp).flip();
        data = tmp;
        return this;
    }

    public StreamingTx getDeviceSystemInfo() {

        ByteBuffer tmp;

        tmp = ByteBuffer.allocate(16).order(ByteOrder.BIG_ENDIAN);
        tmp.putInt(8);
        tmp.putShort((short) 0x0025);
        tmp.putShort((short) 0x00);


        ((Buffer) tmp).flip();
        data = tmp;
        return this;
    }

    public StreamingTx getDeviceListForPushSetting() {

        ByteBuffer tmp;

        tmp = ByteBuffer.allocate(16).order(ByteOrder.BIG_ENDIAN);
        tmp.putInt(8);
        tmp.putShort((short) 0x0026);
        tmp.putShort((short) 0x00);


        ((Buffer) tmp).flip();
        data = tmp;
        return this;
    }

    /**
     * Command 0x27 lists entries: after the header comes a short count, then for each entry the
     * key as a short and the value's bytes in a zeroed 12-byte slot.
     */
    public StreamingTx RemoveDeviceListForPushSetting(ArrayList<Map.Entry<Integer, String>> entryArray) {

        ByteBuffer tmp;
        int remoteCount = entryArray.size();

        // The length is 8 header + 2 count + 14 per entry, so 3 entries give 52. The 256-byte
        // buffer fits at most 17 entries (248 bytes); an 18th entry, or a value over 12 bytes,
        // throws BufferOverflowException.
        tmp = ByteBuffer.allocate(256).order(ByteOrder.BIG_ENDIAN);
        ByteBuffer uidBuff = ByteBuffer.allocate(12);

        /** calculate length and set the field of length.*/
        int l = remoteCount * 14 + 10;

        /** add header */
        tmp.putInt(l);
        tmp.putShort((short) 0x0027);
        tmp.putShort((short) 0x00);
        tmp.putShort((short) remoteCount);

        for (int i = 0; i < remoteCount; i++) {

            Map.Entry<Integer, String> entry = entryArray.get(i);
            // Keys are cut to 16 bits by shortValue().
            tmp.putShort(entry.getKey().shortValue());
            ((Buffer) uidBuff).clear();
            // clear() keeps the old bytes, so a shorter uid would carry the previous one's tail.
            Arrays.fill(uidBuff.array(), (byte) 0);
            uidBuff.put(entry.getValue().getBytes());
            tmp.put(uidBuff.array());
        }
        ((Buffer) tmp).flip();
        data = tmp;

        return this;
    }


    /**
     * Header-only command 0x05.
     */
    public StreamingTx getDeviceInfo() {

        ByteBuffer tmp;

        tmp = ByteBuffer.allocate(16).order(ByteOrder.BIG_ENDIAN);
        tmp.putInt(8);
        tmp.putShort((short) 0x0005);
        tmp.putShort((short) 0x00);


        ((Buffer) tmp).flip();
        data = tmp;
        return this;
    }

    public StreamingTx getLanguageListForRemoteSetting() {

        ByteBuffer tmp;

        tmp = ByteBuffer.allocate(16).order(ByteOrder.BIG_ENDIAN);
        tmp.putInt(8);
        tmp.putShort((short) 0x0028);
        tmp.putShort((short) 0x00);


        ((Buffer) tmp).flip();
        data = tmp;
        return this;
    }

    public StreamingTx getRFPowerStateForRemoteSetting() {

        ByteBuffer tmp;

        tmp = ByteBuffer.allocate(16).order(ByteOrder.BIG_ENDIAN);
        tmp.putInt(8);
        tmp.putShort((short) 0x0029);
        tmp.putShort((short) 0x00);


        ((Buffer) tmp).flip();
        data = tmp;
        return this;
    }

    /**
     * Command 0x2A is the header plus the state as a short, 10 bytes; the state is cut to 16 bits.
     */
    public StreamingTx setRFPowerStateForRemoteSetting(int state) {

        ByteBuffer tmp;

        tmp = ByteBuffer.allocate(16).order(ByteOrder.BIG_ENDIAN);
        tmp.putInt(10);
        tmp.putShort((short) 0x002A);
        tmp.putShort((short) 0x00);
        tmp.putShort((short) state);


        ((Buffer) tmp).flip();
        data = tmp;
        return this;
    }

    public StreamingTx getStorageState() {

        ByteBuffer tmp;

        tmp = ByteBuffer.allocate(16).order(ByteOrder.BIG_ENDIAN);
        tmp.putInt(8);
        tmp.putShort((short) 0x002B);
        tmp.putShort((short) 0x00);


        ((Buffer) tmp).flip();
        data = tmp;
        return this;
    }


    /**
     * Writes the pending message under the channel's lock, looping because one write call may send
     * only part of the buffer, as on a non-blocking channel. Errors are printed and dropped, so
     * the caller gets no sign of failure. The buffer ends fully consumed, so a second run sends
     * nothing unless a builder has set new data.
     */
    @Override
    public void run() {
        synchronized (socketChannel) {
            try {
                while (data.hasRemaining())
                    socketChannel.write(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
