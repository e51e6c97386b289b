/*
 * Display entry whose state is read live from the remote setting's record date-time flag on each
 * call.
 */
package com.fensavia.remotesettinguilib;

import tw.com.fensavia.streaminglib.RemoteSetting;

class DispRecordDate extends DispState
{
	public DispRecordDate( RemoteSetting setting )
	{
		super( setting );
	}

	public boolean getState()
	{
		return _Setting.getRecordDateTime();
	}
}
