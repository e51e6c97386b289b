package tw.com.fensavia.streaminglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.DataInputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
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
    private final HashMap<Integer, Pipe> pipes = new HashMap<Integer, Pipe>();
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
                messages.add(Message.obtain(msg));
                if (msg.what == MessageType.SendCommand.ordinal()) {
                    new Thread(new StreamingTx(rx.getSocketChannel(), (ByteBuffer) msg.obj)).start();
                } else if (msg.what == MessageType.SendStart.ordinal()) {
                    new Thread(new StreamingTx(rx.getSocketChannel(), msg.arg2 < 0 ? channels : msg.arg2)).start();
                }
            }
        };
        rx = new StreamingRx("SR", handler, socket, sinks, password);
        rx.start();
    }

    private Message await(MessageType type) throws InterruptedException {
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

    private void send(StreamingTx tx) {
        new Thread(tx).start();
    }

    private byte[] frame(int channel) throws Exception {
        DataInputStream in = new DataInputStream(Channels.newInputStream(pipes.get(channel).source()));
        byte[] frame = new byte[in.readInt()];
        in.readFully(frame);
        return frame;
    }

    @After
    public void tearDown() {
        if (rx != null) {
            rx.interrupt();
        }
        receiver.stop();
    }

    @Test
    public void liveVideoOfBothCodecsArrivesAfterLogin() throws Exception {
        connect("1234", 0x0D);
        await(MessageType.LoginOk);
        assertEquals(3, await(MessageType.NoImage).arg1);

        byte[] h264 = frame(0);
        assertEquals(0x67, h264[4]);
        byte[] jpeg = frame(2);
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        Size size = (Size) await(MessageType.ChangeSize).obj;
        assertTrue(size.getWidth() > 0 && size.getHeight() > 0);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        connect("4321", 0x01);
        await(MessageType.LoginFail);
        for (Message msg : messages) {
            assertFalse(msg.what == MessageType.LoginOk.ordinal());
        }
    }

    @Test
    public void remoteSettingIsReadAndAChangeWrittenBack() throws Exception {
        connect("1234", 0x01);
        await(MessageType.LoginOk);
        RemoteSetting setting = rx.getRemoteSettingObj();
        setting.setSettingType(RemoteSetting.SettingType.Setting_Type_2);
        send(new StreamingTx(rx.getSocketChannel()).enterSettingMode());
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
        assertEquals(0x05, receiver.getSettings()[0x01E4]);
        assertEquals(20, receiver.getSettings()[0x0483]);
    }
}
