package tw.com.fensavia.streaminglib;

public class LogTask extends Thread
{
    public LogTask(String name, String serverAddress, int serverPort, String myID, String remoteID)
    {
        super(name);
    }

    public void setLog(String log)
    {
    }
}
