package tw.com.fensavia.streaminglib;

import android.os.Handler;

public class LocalDiscover extends Thread
{
    public LocalDiscover(String remoteID, Handler handler)
    {
        super("LocalDiscover");
    }

    public void setSendAddressByBundle(boolean byBundle)
    {
    }
}
