/*
 * Display entry whose state is read live from the remote setting's date-time display flag.
 */
package com.fensavia.remotesettinguilib;

import tw.com.fensavia.streaminglib.RemoteSetting;

class DispDate extends DispState
{
	public DispDate( RemoteSetting setting )
	{
		super( setting );
	}

	public boolean getState()
	{
		return _Setting.getDisplayDateTime();
	}
}
