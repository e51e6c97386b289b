package tw.com.fensavia.streaminglib;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The phones registered for push notifications on the device (id to device id, in the device's order),
 * and the entries the user marked for removal.
 */
public class RemotePushSetting
{
    private final ArrayList<Map.Entry<Integer, String>> pushList;
    private final ArrayList<Map.Entry<Integer, String>> delPushList = new ArrayList<Map.Entry<Integer, String>>();

    public RemotePushSetting(LinkedHashMap<Integer, String> deviceList)
    {
        pushList = new ArrayList<Map.Entry<Integer, String>>(deviceList.entrySet());
    }

    public ArrayList<Map.Entry<Integer, String>> getPushList()
    {
        return pushList;
    }

    public void PutDelPushEntry(Map.Entry<Integer, String> entry)
    {
        if (!delPushList.contains(entry)) {
            delPushList.add(entry);
        }
    }

    public void removeDelPushEntry(Map.Entry<Integer, String> entry)
    {
        delPushList.remove(entry);
    }

    public void ClearDelPush()
    {
        delPushList.clear();
    }

    public ArrayList<Map.Entry<Integer, String>> getDelPushList()
    {
        return delPushList;
    }
}
