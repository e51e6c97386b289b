package tw.com.fensavia.streaminglib;

import java.net.InetSocketAddress;

import android.os.Handler;

/**
 * The register task for a name server given by address and port (the one that answered last time). An empty
 * address or port 0, as saved before the first answer, ends in RegisterConnectedFail.
 */
public class RegisterTaskCompatible extends RegisterTask
{
    public RegisterTaskCompatible(String name, Handler handler, InetSocketAddress nameServer, String myID, String deviceID, int serverCount)
    {
        super(name, handler, nameServer, myID, deviceID, serverCount);
    }

    public RegisterTaskCompatible(String name, Handler handler, String serverAddress, int serverPort, String myID, String deviceID)
    {
        super(name, handler, InetSocketAddress.createUnresolved(String.valueOf(serverAddress), serverPort), myID, deviceID, 1);
    }
}
