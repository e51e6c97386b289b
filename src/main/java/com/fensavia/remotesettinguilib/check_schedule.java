/*
 * Decides whether a record schedule entry clashes with, or duplicates, the other entries of a
 * list. The constructor copies the list, expands every entry except the one at the given index
 * into concrete start and end date-time windows, and files the windows under four per-camera
 * lists. isOverlap then expands the checked entry the same way and compares its windows against
 * the lists of the cameras it covers. Weekly patterns are laid out over fourteen days from the
 * base date, while a fixed-day entry yields one window. isExist skips the windows and compares the
 * entry's fields directly.
 */
package com.fensavia.remotesettinguilib;

import java.util.ArrayList;
import java.util.Calendar;

import tw.com.fensavia.streaminglib.RecordSchedulerItemMode1;

class check_schedule {
	private Calendar _baseDate;
	private ArrayList<RecordSchedulerItemMode1> _scheduleList = new ArrayList<RecordSchedulerItemMode1>();
	private RecordSchedulerItemMode1 _checkSchedule;
	/**
	 * Position in _scheduleList of the entry being checked; that entry is left out of both tests.
	 * Any index outside the list leaves nothing out.
	 */
	private int _checkIndex;
	
    /**
     * Two weeks, so each weekly pattern is laid out twice from the base date; for example Mon_Fri
     * gives ten windows and Sun gives two.
     */
    private final int _daysInSchedule=14;
    /**
     * One window list per camera 1 to 4, stored at index camera minus one; filled once by the
     * constructor and only read afterwards.
     */
    private ArrayList<ArrayList<startEndDateTime>> _scheduleTimeList = new ArrayList<ArrayList<startEndDateTime>>();
	
	public check_schedule(ArrayList<RecordSchedulerItemMode1> scheduleList, RecordSchedulerItemMode1 checkSchedule, int checkIndex, Calendar baseDate)
	{
		_scheduleList.addAll(scheduleList);
		_checkSchedule = checkSchedule;
		_checkIndex = checkIndex;
		// Cloned so later changes to the caller's calendar cannot move the base day, which every
		// non-fixed window is built from.
		_baseDate = (Calendar) baseDate.clone();
		
		// The four lists must exist before generateBaseSchedule runs, because it indexes them by
		// camera.
		for (int index = 0; index < 4; ++index)
			_scheduleTimeList.add(new ArrayList<startEndDateTime>());
		
		generateBaseSchedule();
	}
	
	public boolean isOverlap()
	{
		return checkOverLap();
	}
	
	/**
	 * Returns true when another entry matches the checked one field for field: camera, date mode,
	 * year, month, day, and start and end hour and minute. The fixed-date fields are compared for
	 * every mode, so two weekly entries that differ only in their stored year, month or day do not
	 * count as the same.
	 */
	public boolean isExist()
	{
		for (int index=0; index<_scheduleList.size(); ++index)
		{
			if (index == _checkIndex)
				continue;
			
			if (_scheduleList.get(index).recordCamera()==_checkSchedule.recordCamera() &&
				_scheduleList.get(index).recordDate()==_checkSchedule.recordDate() &&
				_scheduleList.get(index).recordYear()==_checkSchedule.recordYear() &&
				_scheduleList.get(index).recordMonth()==_checkSchedule.recordMonth() &&
				_scheduleList.get(index).recordDay()==_checkSchedule.recordDay() &&
				_scheduleList.get(index).recordStartHour()==_checkSchedule.recordStartHour() &&
				_scheduleList.get(index).recordMonth()==_checkSchedule.recordMonth() &&
				_scheduleList.get(index).recordStartMinute()==_checkSchedule.recordStartMinute() &&
				_scheduleList.get(index).recordEndHour()==_checkSchedule.recordEndHour() &&
				_scheduleList.get(index).recordEndMinute()==_checkSchedule.recordEndMinute())
				return true;
		}
		
		return false;
	}
	
	/**
	 * Expands one entry into windows widened by four seconds on each side. Hour and minute come
	 * from the entry; the day comes from _baseDate, or from the entry's own year, month and day
	 * for FixedDay.
	 */
	private ArrayList<startEndDateTime> generateStartEndTimeList(RecordSchedulerItemMode1 schedule)
	{
		ArrayList<startEndDateTime> timeList = new ArrayList<startEndDateTime>();
		
		Calendar startDateTime = (Calendar) _baseDate.clone();
		Calendar endDateTime = (Calendar) _baseDate.clone();
		
		startDateTime.set(Calendar.HOUR_OF_DAY, schedule.recordStartHour());
		startDateTime.set(Calendar.MINUTE, schedule.recordStartMinute());
		startDateTime.set(Calendar.SECOND, 0);
		
		endDateTime.set(Calendar.HOUR_OF_DAY, schedule.recordEndHour());
		endDateTime.set(Calendar.MINUTE, schedule.recordEndMinute());
		endDateTime.set(Calendar.SECOND, 0);
		
		// if the frame ends on the next day, the end date should be increased by 1
		if (schedule.recordStartHour() > schedule.recordEndHour() ||
			schedule.recordStartHour() == schedule.recordEndHour() && schedule.recordStartMinute()>schedule.recordEndMinute())
			endDateTime.add(Calendar.DAY_OF_MONTH, 1);
		
		// a frame starting at 00:00 takes no margin before its start: the margin would move it to
		// the day before, where the weekday tests and the fixed date read the wrong day. A frame
		// ending at 00:00 still touches it, and touching frames overlap.
		if (schedule.recordStartHour()==0 && schedule.recordStartMinute()==0)
			startDateTime.add(Calendar.SECOND, 4);
		
		// check boundary frame problem
		startDateTime.add(Calendar.SECOND, -4);
		// Worked example: 10:00–11:00 becomes 09:59:56–11:00:04, and a following 11:00–12:00
		// becomes 10:59:56–12:00:04, whose start lies inside the first window. For a 00:00 start
		// the two shifts cancel and the start stays exactly at midnight.
		endDateTime.add(Calendar.SECOND, 4);
		
		switch (schedule.recordDate())
	    {
	    	// Setting year, month and day replaces the date part, which drops the next-day shift of
	    	// the end made above. That is why it is applied again below, after the date is fixed.
	    	case FixedDay:
	    		startDateTime.set(Calendar.YEAR, schedule.recordYear());
	    		// Calendar months count from zero while the entry stores them from one, hence the
	    		// minus one.
	    		startDateTime.set(Calendar.MONTH, schedule.recordMonth()-1);
	    		startDateTime.set(Calendar.DAY_OF_MONTH, schedule.recordDay());
	    		
	    		endDateTime.set(Calendar.YEAR, schedule.recordYear());
	    		endDateTime.set(Calendar.MONTH, schedule.recordMonth()-1);
	    		endDateTime.set(Calendar.DAY_OF_MONTH, schedule.recordDay());
	    		
	    		// if the frame ends on the next day, the end date should be increased by 1
	    		if (schedule.recordStartHour() > schedule.recordEndHour() ||
	    			schedule.recordStartHour() == schedule.recordEndHour() && schedule.recordStartMinute()>schedule.recordEndMinute())
	    			endDateTime.add(Calendar.DAY_OF_MONTH, 1);
	    		
	    		timeList.add(new startEndDateTime(startDateTime, endDateTime));
				break;
	    	case Mon_Fri:
	    		// Both calendars step one day at a time, so every entry keeps the same start and
	    		// end time of day. The weekday test reads the start calendar.
	    		for (int day = 0; day < _daysInSchedule; ++day)
	    		{
	    			// An overnight frame is picked by its start day only, so its end may fall on a
	    			// day outside the pattern; for example, a Friday 23:00–01:00 window ends on
	    			// Saturday.
	    			int dayOfWeek = startDateTime.get(Calendar.DAY_OF_WEEK);
	    			if (dayOfWeek==Calendar.MONDAY || dayOfWeek==Calendar.TUESDAY || dayOfWeek==Calendar.WEDNESDAY ||
	    				dayOfWeek==Calendar.THURSDAY || dayOfWeek==Calendar.FRIDAY)
	    				timeList.add(new startEndDateTime(startDateTime, endDateTime));
	    			
	    			startDateTime.add(Calendar.DAY_OF_MONTH, 1);
	    			endDateTime.add(Calendar.DAY_OF_MONTH, 1);
	    		}
	    		break;
	    	case Mon_Sat:
	    		for (int day = 0; day < _daysInSchedule; ++day)
	    		{
	    			int dayOfWeek = startDateTime.get(Calendar.DAY_OF_WEEK);
	    			if (dayOfWeek==Calendar.MONDAY || dayOfWeek==Calendar.TUESDAY || dayOfWeek==Calendar.WEDNESDAY ||
	    				dayOfWeek==Calendar.THURSDAY || dayOfWeek==Calendar.FRIDAY || dayOfWeek==Calendar.SATURDAY)
	    				timeList.add(new startEndDateTime(startDateTime, endDateTime));
	    			
	    			startDateTime.add(Calendar.DAY_OF_MONTH, 1);
	    			endDateTime.add(Calendar.DAY_OF_MONTH, 1);
	    		}
	    		break;
	    	case Sat_Sun:
	    		for (int day = 0; day < _daysInSchedule; ++day)
	    		{
	    			int dayOfWeek = startDateTime.get(Calendar.DAY_OF_WEEK);
	    			if (dayOfWeek==Calendar.SATURDAY || dayOfWeek==Calendar.SUNDAY)
	    				timeList.add(new startEndDateTime(startDateTime, endDateTime));
	    			
	    			startDateTime.add(Calendar.DAY_OF_MONTH, 1);
	    			endDateTime.add(Calendar.DAY_OF_MONTH, 1);
	    		}
	    		break;
	    	case Sun:
	    		for (int day = 0; day < _daysInSchedule; ++day)
	    		{
	    			if (startDateTime.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY)
	    				timeList.add(new startEndDateTime(startDateTime, endDateTime));
	    			
	    			startDateTime.add(Calendar.DAY_OF_MONTH, 1);
	    			endDateTime.add(Calendar.DAY_OF_MONTH, 1);
	    		}
	    		break;
	    	case Mun:
	    		for (int day = 0; day < _daysInSchedule; ++day)
	    		{
	    			if (startDateTime.get(Calendar.DAY_OF_WEEK)==Calendar.MONDAY)
	    				timeList.add(new startEndDateTime(startDateTime, endDateTime));
	    			
	    			startDateTime.add(Calendar.DAY_OF_MONTH, 1);
	    			endDateTime.add(Calendar.DAY_OF_MONTH, 1);
	    		}
	    		break;
	    	case Tue:
	    		for (int day = 0; day < _daysInSchedule; ++day)
	    		{
	    			if (startDateTime.get(Calendar.DAY_OF_WEEK)==Calendar.TUESDAY)
	    				timeList.add(new startEndDateTime(startDateTime, endDateTime));
	    			
	    			startDateTime.add(Calendar.DAY_OF_MONTH, 1);
	    			endDateTime.add(Calendar.DAY_OF_MONTH, 1);
	    		}
	    		break;
	    	case Wed:
	    		for (int day = 0; day < _daysInSchedule; ++day)
	    		{
	    			if (startDateTime.get(Calendar.DAY_OF_WEEK)==Calendar.WEDNESDAY)
	    				timeList.add(new startEndDateTime(startDateTime, endDateTime));
	    			
	    			startDateTime.add(Calendar.DAY_OF_MONTH, 1);
	    			endDateTime.add(Calendar.DAY_OF_MONTH, 1);
	    		}
	    		break;
	    	case Thr:
	    		for (int day = 0; day < _daysInSchedule; ++day)
	    		{
	    			if (startDateTime.get(Calendar.DAY_OF_WEEK)==Calendar.THURSDAY)
	    				timeList.add(new startEndDateTime(startDateTime, endDateTime));
	    			
	    			startDateTime.add(Calendar.DAY_OF_MONTH, 1);
	    			endDateTime.add(Calendar.DAY_OF_MONTH, 1);
	    		}
	    		break;
	    	case Fri:
	    		for (int day = 0; day < _daysInSchedule; ++day)
	    		{
	    			if (startDateTime.get(Calendar.DAY_OF_WEEK)==Calendar.FRIDAY)
	    				timeList.add(new startEndDateTime(startDateTime, endDateTime));
	    			
	    			startDateTime.add(Calendar.DAY_OF_MONTH, 1);
	    			endDateTime.add(Calendar.DAY_OF_MONTH, 1);
	    		}
	    		break;
	    	case Sat:
	    		for (int day = 0; day < _daysInSchedule; ++day)
	    		{
	    			if (startDateTime.get(Calendar.DAY_OF_WEEK)==Calendar.SATURDAY)
	    				timeList.add(new startEndDateTime(startDateTime, endDateTime));
	    			
	    			startDateTime.add(Calendar.DAY_OF_MONTH, 1);
	    			endDateTime.add(Calendar.DAY_OF_MONTH, 1);
	    		}
	    		break;
	    	// One window per day with no weekday test, giving fourteen.
	    	case Everyday:
	    		for (int day = 0; day < _daysInSchedule; ++day)
		    	{
		    		timeList.add(new startEndDateTime(startDateTime, endDateTime));
		    		startDateTime.add(Calendar.DAY_OF_MONTH, 1);
			    	endDateTime.add(Calendar.DAY_OF_MONTH, 1);
		    	}
	    		break;
	    	// Any other date mode yields an empty list, so such an entry adds no windows and is
	    	// never reported as overlapping.
	    	default:
	    		break;
	    }

		return timeList;
	}
	
	/**
	 * Runs once from the constructor and fills _scheduleTimeList.
	 */
	private void generateBaseSchedule()
	{
		for (int index=0; index<_scheduleList.size(); ++index)
		{
			if (_checkIndex == index)
				continue;
			
			RecordSchedulerItemMode1 itemMode1 = _scheduleList.get(index);
			
			// The camera value must be 0 to 4: values 1 to 4 select one list, and any other value
			// makes get throw IndexOutOfBoundsException.
			ArrayList<startEndDateTime> timeList = generateStartEndTimeList(itemMode1);
			
			// camera 0 means all cameras
			if (itemMode1.recordCamera()==0)
			{
				for (int ch = 0; ch < 4; ++ch)
					_scheduleTimeList.get(ch).addAll(timeList);
			}
			else
				_scheduleTimeList.get(itemMode1.recordCamera()-1).addAll(timeList);
		}
	}
	
	/**
	 * Returns true as soon as any window of checkList meets any window of timeList. Three cases
	 * are tested: the checked start lies within the other window, the checked end does, or the
	 * checked window strictly encloses the other one. Bounds count as inside, so windows that only
	 * share an instant still overlap.
	 */
	private boolean checkScheduleTime(ArrayList<startEndDateTime> timeList, ArrayList<startEndDateTime> checkList)
    {
        boolean duplicate=true;
        
        for (int index=0; index<checkList.size(); ++index)
        {
        	for (int time=0; time<timeList.size(); ++time)
        	{
        		startEndDateTime checkDateTime = checkList.get(index);
        		startEndDateTime listDateTime = timeList.get(time);
        				
                boolean checkStart=
                		(checkDateTime.startDateTime.after(listDateTime.startDateTime) || checkDateTime.startDateTime.equals(listDateTime.startDateTime)) &&
                		(checkDateTime.startDateTime.before(listDateTime.endDateTime) || checkDateTime.startDateTime.equals(listDateTime.endDateTime));
                
                boolean checkEnd=
                		(checkDateTime.endDateTime.after(listDateTime.startDateTime()) || checkDateTime.endDateTime.equals(listDateTime.startDateTime)) &&
                		(checkDateTime.endDateTime.before(listDateTime.endDateTime) || checkDateTime.endDateTime.equals(listDateTime.endDateTime));

                // Catches the case where neither end of the checked window falls inside the other,
                // for example 08:00–13:00 against 10:00–11:00.
                boolean checkSpan=
                		checkDateTime.startDateTime.before(listDateTime.startDateTime) &&
                		checkDateTime.endDateTime.after(listDateTime.endDateTime)?true:false;
                

                if (checkStart || checkEnd || checkSpan)
                    return duplicate;
        	}
        }
        
        // duplicate is never changed, so this returns false: no pair of windows met.
        return !duplicate;
    }
	
	/**
	 * A checked entry with camera 0 is tested against all four lists, and otherwise only against
	 * its own camera's list; a camera value outside 0 to 4 matches no list and yields false.
	 */
	private boolean checkOverLap()
	{
		ArrayList<startEndDateTime> timeList = generateStartEndTimeList(_checkSchedule);
		
		for (int index=0; index<_scheduleTimeList.size(); ++index)
		{
			if (_checkSchedule.recordCamera()==0 || _checkSchedule.recordCamera()-1==index)
			{
				if (checkScheduleTime(_scheduleTimeList.get(index), timeList))
					return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Holds one concrete window as two calendars. checkScheduleTime mostly reads the fields
	 * directly, and the accessors return the stored calendars themselves.
	 */
	class startEndDateTime
	{
		private Calendar startDateTime;
		private Calendar endDateTime;
		
		public startEndDateTime(Calendar startTime, Calendar endTime)
		{
			// copies, since the callers keep shifting the same calendars
			startDateTime = (Calendar) startTime.clone();
			endDateTime = (Calendar) endTime.clone();
		}
		
		public Calendar startDateTime()
		{
			return startDateTime;
		}
		
		public Calendar endDateTime()
		{
			return endDateTime;
		}
	}
}
