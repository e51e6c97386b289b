package tw.com.fensavia.streaminglib;

import java.net.InetSocketAddress;

import android.os.Handler;

public class RegisterTask extends Thread
{
    public RegisterTask(String name, Handler handler, InetSocketAddress nameServer, String myID, String deviceID, int serverCount)
    {
        super(name);
    }
}
