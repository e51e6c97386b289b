/*
 * Connects StreamingRx to the standin Receiver over a loopback socket and checks login, live video
 * on several channels, and reading and writing the remote settings. The handler does the app's
 * part. It sends commands on new threads and builds one Decoder per channel on that channel's
 * first ChangeSize, handing it to StreamingRx. It also keeps the first bitmap per channel. Every
 * message is copied into messages, and await and assertPicture idle the main looper in a loop
 * until what they wait for shows up.
 */
package tw.com.fensavia.streaminglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Pipe;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Receiver;

/** StreamingRx against the stand-in receiver, driven the way MainActivity's handler drives it. */
@RunWith(RobolectricTestRunner.class)
public class StreamingRxTest {
    private final Receiver receiver = new Receiver("0123456789AB", "1234");
    private final List<Message> messages = new ArrayList<Message>();
    /**
     * One pipe per channel, 0 to 3: StreamingRx writes into the sink and the channel's Decoder
     * reads the source.
     */
    private final HashMap<Integer, Pipe> pipes = new HashMap<Integer, Pipe>();
    private final Decoder[] decoders = new Decoder[4];
    private final Bitmap[] images = new Bitmap[4];
    private StreamingRx rx;

    private void connect(String password, final int channels) throws Exception {
        SocketChannel socket = SocketChannel.open(new InetSocketAddress("127.0.0.1", receiver.start()));
        HashMap<Integer, Pipe.SinkChannel> sinks = new HashMap<Integer, Pipe.SinkChannel>();
        for (int ch = 0; ch < 4; ch++) {
            pipes.put(ch, Pipe.open());
            sinks.put(ch, pipes.get(ch).sink());
        }
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied because the looper recycles msg once this method returns.
                messages.add(Message.obtain(msg));
                if (msg.what == MessageType.SendCommand.ordinal()) {
                    new Thread(new StreamingTx(rx.getSocketChannel(), (ByteBuffer) msg.obj)).start();
                } else if (msg.what == MessageType.SendStart.ordinal()) {
                    // A negative arg2 means start the channels given to connect; otherwise arg2 is
                    // used as is.
                    new Thread(new StreamingTx(rx.getSocketChannel(), msg.arg2 < 0 ? channels : msg.arg2)).start();
                } else if (msg.what == MessageType.ChangeSize.ordinal() && decoders[msg.arg1] == null) {
                    Size size = (Size) msg.obj;
                    decoders[msg.arg1] = new Decoder("D" + msg.arg1, this, msg.arg1, size.getWidth(), size.getHeight(),
                            size.getEncodeType(), LayoutType.QUAD, pipes.get(msg.arg1).source());
                    decoders[msg.arg1].start();
                    rx.setDecoder(msg.arg1, decoders[msg.arg1], size);
                } else if (msg.what == MessageType.UpdateImage.ordinal() && images[msg.arg1] == null) {
                    images[msg.arg1] = ((Bitmap) msg.obj).copy(Bitmap.Config.ARGB_8888, false);
                }
            }
        };
        rx = new StreamingRx("SR", handler, socket, sinks, password);
        rx.start();
    }

    private Message await(MessageType type) throws InterruptedException {
        // Runs about 10 seconds in 10 ms rounds. It returns the earliest recorded message of the
        // type, even one that arrived before the call.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message msg : messages) {
                if (msg.what == type.ordinal()) {
                    return msg;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + type);
    }

    /** The first picture shown for the channel: the stream's size and the colour the camera drew. */
    private void assertPicture(int channel, int width, int height) throws InterruptedException {
        for (int i = 0; i < 1000 && images[channel] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Bitmap image = images[channel];
        assertEquals(width, image.getWidth());
        assertEquals(height, image.getHeight());
        // Sampled three quarters of the way down the middle column; each component may be off by
        // up to 15.
        int expected = Receiver.channelColour(channel), actual = image.getPixel(width / 2, height * 3 / 4);
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 16
                && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16);
    }

    private void send(StreamingTx tx) {
        new Thread(tx).start();
    }

    @After
    public void tearDown() {
        if (rx != null) {
            // rx is set only once connect has run; it is interrupted before the decoders quit and
            // the receiver stops.
            rx.interrupt();
        }
        for (Decoder decoder : decoders) {
            if (decoder != null) {
                decoder.quit();
            }
        }
        receiver.stop();
    }

    @Test
    public void liveVideoOfBothCodecsIsShownAfterLogin() throws Exception {
        // 0x0D sets bits 0, 2 and 3; the test expects pictures on channels 0 and 2 and a NoImage
        // for channel 3, and channel 1 is not asked for.
        connect("1234", 0x0D);
        await(MessageType.LoginOk);
        assertEquals(3, await(MessageType.NoImage).arg1);
        // The two channels carry different sizes, so each decoder must take its own ChangeSize.
        assertPicture(0, 320, 240);
        assertPicture(2, 352, 288);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        connect("4321", 0x01);
        await(MessageType.LoginFail);
        // Any LoginOk received up to the LoginFail fails the test.
        for (Message msg : messages) {
            assertFalse(msg.what == MessageType.LoginOk.ordinal());
        }
    }

    @Test
    public void remoteSettingIsReadAndAChangeWrittenBack() throws Exception {
        connect("1234", 0x01);
        await(MessageType.LoginOk);
        // The same object is read after GetRemoteSettingSuccess, so the values the receiver sent
        // show up in its fields without another lookup.
        RemoteSetting setting = rx.getRemoteSettingObj();
        setting.setSettingType(RemoteSetting.SettingType.Setting_Type_2);
        send(new StreamingTx(rx.getSocketChannel()).enterSettingMode());
        // An arg2 of 0 is the result the test needs before reading.
        assertEquals(0, await(MessageType.EnterSettingModeResult).arg2);
        send(new StreamingTx(rx.getSocketChannel()).getRemoteSetting());
        await(MessageType.GetRemoteSettingSuccess);
        assertEquals("1234", setting.getSecurityCode());
        assertTrue(setting.getChannelActive(2));
        assertFalse(setting.getChannelActive(3));
        assertEquals(RemoteSetting.ScanPeriod.Period_10s, setting.getScanPeriod());

        setting.setChanelActive(1, false);
        setting.setScanPeriod(RemoteSetting.ScanPeriod.Period_20s);
        send(new StreamingTx(rx.getSocketChannel()).setRowSetting(setting));
        await(MessageType.SetRemoteSettingResult);
        // The receiver's stored bytes must show the change. 0x05 has bits 0 and 2 set, matching
        // channel 2 read as active, channel 3 as inactive and channel 1 just cleared. 20 is the
        // new scan period in seconds.
        assertEquals(0x05, receiver.getSettings()[0x01E4]);
        assertEquals(20, receiver.getSettings()[0x0483]);
    }
}
