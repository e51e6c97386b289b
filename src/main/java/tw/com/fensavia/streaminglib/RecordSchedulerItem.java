/*
 * Plain holder for one schedule entry. It keeps an enable mode, a date choice, and start and end
 * times as separate hour and minute fields, each read and written through its own setter and
 * getter.
 */
package tw.com.fensavia.streaminglib;

import tw.com.fensavia.streaminglib.RemoteSetting.RecordSchedulerDate;
import tw.com.fensavia.streaminglib.RemoteSetting.RecordSchedulerEnable;

/**
 * One record-schedule entry of the mode-3 scheduler: what to record, on which days, from when to when.
 */
public class RecordSchedulerItem
{
    /**
     * A new item is cleared, set for every day, from 0:00 to 0:00 until changed.
     */
    private RecordSchedulerEnable enable = RecordSchedulerEnable.Clear;
    private RecordSchedulerDate recordDate = RecordSchedulerDate.Everyday;
    private int startHourOfDate = 0;
    private int startMinuteOfHour = 0;
    private int endHourOfDate = 0;
    private int endMinuteOfHour = 0;

    public RecordSchedulerItem()
    {
    }

    public void setRecordEnableMode(RecordSchedulerEnable mode)
    {
        enable = mode;
    }

    public RecordSchedulerEnable recordEnableMode()
    {
        return enable;
    }

    public void setRecordDateIndex(RecordSchedulerDate date)
    {
        recordDate = date;
    }

    public RecordSchedulerDate recordDateIndex()
    {
        return recordDate;
    }

    /**
     * Stored as given, with no range check; nothing here requires the end to come after the start.
     */
    public void setStartTime(int hour, int minute)
    {
        startHourOfDate = hour;
        startMinuteOfHour = minute;
    }

    public void setEndTime(int hour, int minute)
    {
        endHourOfDate = hour;
        endMinuteOfHour = minute;
    }

    public int recordStartHour()
    {
        return startHourOfDate;
    }

    public int recordStartMinute()
    {
        return startMinuteOfHour;
    }

    public int recordEndHour()
    {
        return endHourOfDate;
    }

    public int recordEndMinute()
    {
        return endMinuteOfHour;
    }
}
