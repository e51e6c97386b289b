/*
 * Alarm entry for the lost-link alarm whose state is fixed at off and never reads the wrapped
 * setting.
 */
package com.fensavia.remotesettinguilib;

import tw.com.fensavia.streaminglib.RemoteSetting;

class AlarmLostLink extends AlarmState
{
	public AlarmLostLink( RemoteSetting setting )
	{
		super( setting );
	}

	public boolean getState()
	{
		return false;
	}
}
