/*
 * Alarm entry that reports on whenever the remote setting's motion-detect mode is anything other
 * than OFF, read afresh on each call.
 */
package com.fensavia.remotesettinguilib;

import tw.com.fensavia.streaminglib.RemoteSetting;

class AlarmMotionDetect extends AlarmState
{
	public AlarmMotionDetect( RemoteSetting setting )
	{
		super( setting );
	}

	public boolean getState()
	{
		return _Setting.getMotionDetect() != RemoteSetting.MotionDetect.OFF;
	}
}
