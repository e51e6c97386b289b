package tw.com.fensavia.streaminglib;

import java.net.InetSocketAddress;

import android.os.Handler;

public class PseudoTCPWrapper extends Thread
{
    public PseudoTCPWrapper(String name, Handler handler, InetSocketAddress peer, int conversationNumber, int localUDPPort)
    {
        super(name);
    }

    public void quit()
    {
    }
}
