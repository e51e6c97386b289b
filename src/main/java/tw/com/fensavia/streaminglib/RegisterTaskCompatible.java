package tw.com.fensavia.streaminglib;

import java.net.InetSocketAddress;

import android.os.Handler;

public class RegisterTaskCompatible extends RegisterTask
{
    public RegisterTaskCompatible(String name, Handler handler, InetSocketAddress nameServer, String myID, String deviceID, int serverCount)
    {
        super(name, handler, nameServer, myID, deviceID, serverCount);
    }

    public RegisterTaskCompatible(String name, Handler handler, String serverAddress, int serverPort, String myID, String deviceID)
    {
        super(name, handler, null, myID, deviceID, 1);
    }
}
