package tw.com.fensavia.streaminglib;

import android.os.Handler;

public class RelayAgent extends Thread
{
    public RelayAgent(String name, Handler handler, String serverAddress, int serverPort, String remoteID)
    {
        super(name);
    }
}
