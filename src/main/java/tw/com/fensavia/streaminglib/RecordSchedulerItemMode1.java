/*
 * Holds one record-schedule entry: enable mode, camera, a date mode, a fixed date and start and
 * end times, plus a slot index tied to the date mode. Slots 0 to 13 are fixed days counted from a
 * base date, 14 to 23 are weekday patterns and 24 is everyday. CountIndex derives the index from
 * the date mode, and for a fixed day from the day count between base date and set date. setIndex
 * goes the other way, choosing the date mode from the index. setBaseDate must come before
 * CountIndex on a fixed-day entry, since the day count clones baseDate.
 */
package tw.com.fensavia.streaminglib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import tw.com.fensavia.streaminglib.RemoteSetting.RecordSchedulerDateMode1;
import tw.com.fensavia.streaminglib.RemoteSetting.RecordSchedulerEnableMode1;

public class RecordSchedulerItemMode1
{

    /**
     * Null until setBaseDate gets a non-null value. dateOverScheduleSetting checks for null, but
     * CountIndex on a fixed-day entry does not.
     */
    private Calendar baseDate;
    private RecordSchedulerEnableMode1 enable = RecordSchedulerEnableMode1.Disable;
    private RecordSchedulerDateMode1 recordDate = RecordSchedulerDateMode1.Everyday;
    private int index = 0;
    private int camera = 0;
    private int year = 0;
    /**
     * One-based, since getDateDifference subtracts 1 for Calendar.MONTH.
     */
    private int month = 0;
    private int day = 0;
    private int startHourOfDate = 0;
    private int startMinuteOfHour = 0;
    private int endHourOfDate = 0;
    private int endMinuteOfHour = 0;

    /**
     * Fixed days take the 14 slots before RECORD_SCHEDULE_INDEX_WEEKDAY_START.
     */
    private interface Setting_Definition
    {
        public static final int RECORD_SCHEDULE_INDEX_FIXEDDAY_START      = 0;    //0~13
        public static final int RECORD_SCHEDULE_INDEX_WEEKDAY_START       = 14;   //14
        public static final int RECORD_SCHEDULE_INDEX_EVERY_SUNDAY        = 17;   //17
        public static final int RECORD_SCHEDULE_INDEX_EVERYDAY            = 24;
    }

    /**
     * Maps each date mode to its slot. For FixedDay this is only the first of its 14 slots.
     */
    private HashMap<RecordSchedulerDateMode1,Integer> recordSchedulerDateMode1Map = new HashMap<RecordSchedulerDateMode1,Integer>();
    /**
     * The reverse lookup from slot to date mode, filled to 25 entries, 0 through 24.
     */
    private ArrayList<RecordSchedulerDateMode1> recordSchedulerDateMode1List = new ArrayList<RecordSchedulerDateMode1>();

    public RecordSchedulerItemMode1()
    {
        generateDateToIndexMap();
    }

    public RecordSchedulerItemMode1(RecordSchedulerEnableMode1 mode, int camera, RecordSchedulerDateMode1 recordDate,
                                    int year, int month, int day,
                                    int startHour, int startMinute,
                                    int endHour, int endMinute
            )
    {
        this.enable = mode;
        this.camera = camera;
        this.recordDate = recordDate;
        this.year = year;
        this.month = month;
        this.day = day;
        this.startHourOfDate = startHour;
        this.startMinuteOfHour = startMinute;
        this.endHourOfDate = endHour;
        this.endMinuteOfHour = endMinute;
        generateDateToIndexMap();
    }

    private void generateDateToIndexMap()
    {
        // Only the map is cleared. The list is safe because each constructor calls this method
        // once and nothing else calls it.
        recordSchedulerDateMode1Map.clear();
        //Fixed Day : index from 0 to 13
        recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.FixedDay,Setting_Definition.RECORD_SCHEDULE_INDEX_FIXEDDAY_START);   //Fixed day start index
        recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Mon_Fri,Setting_Definition.RECORD_SCHEDULE_INDEX_WEEKDAY_START);
        recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Mon_Sat,15);
        recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Sat_Sun,16);
        recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Sun,Setting_Definition.RECORD_SCHEDULE_INDEX_EVERY_SUNDAY);
        recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Mun,18);
        recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Tue,19);
        recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Wed,20);
        recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Thr,21);
        recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Fri,22);
        recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Sat,23);
        recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Everyday,Setting_Definition.RECORD_SCHEDULE_INDEX_EVERYDAY);

        // recordSchedulerDateMode1List generate 
        for(int i=0;i<Setting_Definition.RECORD_SCHEDULE_INDEX_WEEKDAY_START;i++)
            recordSchedulerDateMode1List.add(RecordSchedulerDateMode1.FixedDay);  

        // After 14 FixedDay entries at 0 to 13, positions 14 to 24 match the map values. So
        // list.get(map.get(m)) is m for every mode except FixedDay, for example position 23 is
        // Sat.
        recordSchedulerDateMode1List.add(RecordSchedulerDateMode1.Mon_Fri);  
        recordSchedulerDateMode1List.add(RecordSchedulerDateMode1.Mon_Sat);  
        recordSchedulerDateMode1List.add(RecordSchedulerDateMode1.Sat_Sun);  
        recordSchedulerDateMode1List.add(RecordSchedulerDateMode1.Sun);  
        recordSchedulerDateMode1List.add(RecordSchedulerDateMode1.Mun);  
        recordSchedulerDateMode1List.add(RecordSchedulerDateMode1.Tue);  
        recordSchedulerDateMode1List.add(RecordSchedulerDateMode1.Wed);  
        recordSchedulerDateMode1List.add(RecordSchedulerDateMode1.Thr);  
        recordSchedulerDateMode1List.add(RecordSchedulerDateMode1.Fri);  
        recordSchedulerDateMode1List.add(RecordSchedulerDateMode1.Sat);  
        recordSchedulerDateMode1List.add(RecordSchedulerDateMode1.Everyday);
    }

    /**
     * Returns how many days the set date lies after the base date, with both truncated to
     * midnight. A base of the 10th and a set day of the 12th give 2; a set day of the 9th gives
     * -1. setDay starts from Calendar.getInstance() in the default time zone, while today keeps
     * baseDate's zone.
     */
    private int getDateDifference()
    {
        //check current day status (pass or fit)
        Calendar today = (Calendar)baseDate.clone();
        Calendar setDay = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY,0);
        today.set(Calendar.MINUTE,0);
        today.set(Calendar.SECOND,0);
        today.set(Calendar.MILLISECOND,0);
        setDay.set(Calendar.YEAR, year);
        setDay.set(Calendar.MONTH, month-1);
        setDay.set(Calendar.DAY_OF_MONTH, day);
        setDay.set(Calendar.HOUR_OF_DAY,0);
        setDay.set(Calendar.MINUTE,0);
        setDay.set(Calendar.SECOND,0);
        setDay.set(Calendar.MILLISECOND,0);
        long todayMillis = today.getTimeInMillis();
        long setDayMillis = setDay.getTimeInMillis();
        long diff = setDayMillis - todayMillis;
        // Rounded, because a day across a daylight-saving change lasts 23 or 25 hours.
        return (int)Math.round(diff / (24.0 * 60 * 60 * 1000));
    }

    /**
     * A fixed day 0 to 13 days ahead uses the day count as its slot, so 3 days ahead gives 3. A
     * past day, or one 14 or more days ahead, falls back to 0. Other modes take their slot from
     * the map.
     */
    private int getIndexFromDate()
    {
        int index = 0;

        if(recordDate == RecordSchedulerDateMode1.FixedDay)
        {
            int date_diff = getDateDifference();

            if(date_diff >= 0 && date_diff < Setting_Definition.RECORD_SCHEDULE_INDEX_WEEKDAY_START )
                index = date_diff;
            else
                index = Setting_Definition.RECORD_SCHEDULE_INDEX_FIXEDDAY_START;
        }
        else
        {
            // A null recordDate finds no map entry, and unboxing the null result throws
            // NullPointerException.
            index = recordSchedulerDateMode1Map.get(recordDate);
        }

        return index;
    }
    
    /**
     * Only a FixedDay entry with a base date can return true. Set days one or more days ahead
     * always give false.
     */
    public boolean dateOverScheduleSetting()
    {
        boolean dateOverSchedule = false;
        
        if(recordDate == RecordSchedulerDateMode1.FixedDay && baseDate != null)
        {
            int date_diff = getDateDifference();
            
            switch(date_diff)
            {
                // Set day was yesterday. The result is true if the window did not cross midnight
                // (start not after end), or if base time is at or past the end. For 22:00–06:00, a
                // base of 07:15 gives true and 05:00 gives false.
                case -1:
                	dateOverSchedule = ((startHourOfDate < endHourOfDate) || (startHourOfDate == endHourOfDate && startMinuteOfHour <= endMinuteOfHour)) 
                            || 
                            (baseDate.get(Calendar.HOUR_OF_DAY) > endHourOfDate || (baseDate.get(Calendar.HOUR_OF_DAY) == endHourOfDate && baseDate.get(Calendar.MINUTE) >= endMinuteOfHour));
                	break;
                    
                // Set day is today. The result is true only for a window whose start is strictly
                // before its end and whose start base time has not reached. For 09:00–17:00, a
                // base of 08:30 gives true and 10:00 gives false.
                case 0:
                    dateOverSchedule = (startHourOfDate < endHourOfDate || (startHourOfDate == endHourOfDate && startMinuteOfHour < endMinuteOfHour)) 
                                        && 
                                        (baseDate.get(Calendar.HOUR_OF_DAY) < startHourOfDate || (baseDate.get(Calendar.HOUR_OF_DAY) == startHourOfDate && baseDate.get(Calendar.MINUTE) < startMinuteOfHour));
                    break;
            }
            
            // Two or more days in the past always counts as over.
            if(date_diff < -1)
            	dateOverSchedule = true;
        }
        return dateOverSchedule;
    }
    
    
    public void setBaseDate(Calendar baseDate)
    {
        // Cloning keeps later changes to the caller's Calendar out of this item. A null argument
        // leaves any earlier base date in place.
        if(baseDate != null)
            this.baseDate = (Calendar)baseDate.clone();
    }

    public RecordSchedulerEnableMode1 recordEnableModeMode1()
    {
        return this.enable;
    }

    public void CountIndex()
    {
        // Overwrites any index given to setIndex. It needs setBaseDate first when the date mode is
        // FixedDay.
        this.index = getIndexFromDate();
    }

    public int recordCamera()
    {
        return this.camera;
    }

    public RecordSchedulerDateMode1 recordDate()
    {
        return this.recordDate;
    }

    public int recordIndex()
    {
        return this.index;
    }

    public int recordYear()
    {
        return this.year;
    }

    public int recordMonth()
    {
        return this.month;
    }

    public int recordDay()
    {
        return this.day;
    }

    public int recordStartHour()
    {
        return this.startHourOfDate;
    }

    public int recordStartMinute()
    {
        return this.startMinuteOfHour;
    }

    public int recordEndHour()
    {
        return this.endHourOfDate;
    }

    public int recordEndMinute()
    {
        return this.endMinuteOfHour;
    }

    public void setRecordEnableModeMode1(RecordSchedulerEnableMode1 mode)
    {
        this.enable = mode;
    }

    public void setCamera(int camera)
    {
        this.camera = camera;
    }

    public void setDate(RecordSchedulerDateMode1 recordDate)
    {
        // Does not touch index; call CountIndex to bring it in line.
        this.recordDate = recordDate;
    }

    public void setIndex(int index)
    {
        this.index = index;

        // The raw index is kept even when out of range. For example, 30 sets recordDate to
        // FixedDay but leaves index at 30. 20 gives Wed, 5 gives FixedDay, and a negative index
        // throws IndexOutOfBoundsException.
        if(index < recordSchedulerDateMode1List.size())
            this.recordDate = recordSchedulerDateMode1List.get(index);
        else
            this.recordDate = recordSchedulerDateMode1List.get(0);
    }

    public void setYear(int year)
    {
        this.year = year;
    }

    public void setMonth(int month)
    {
        this.month = month;
    }

    public void setDay(int day)
    {
        this.day = day;
    }

    public void setStartTime(int hour, int minute)
    {
        this.startHourOfDate = hour;
        this.startMinuteOfHour = minute;
    }

    public void setEndTime(int hour, int minute)
    {
        this.endHourOfDate = hour;
        this.endMinuteOfHour = minute;
    }

}
