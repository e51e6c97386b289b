/*
 * Base alarm entry that holds the remote setting; subclasses override getState, which defaults to
 * true here.
 */
package com.fensavia.remotesettinguilib;

import tw.com.fensavia.streaminglib.RemoteSetting;

class AlarmState
{
	public RemoteSetting _Setting;

	public AlarmState( RemoteSetting setting )
	{
		_Setting = setting;
	}

	public boolean getState()
	{
		return true;
	}
}
