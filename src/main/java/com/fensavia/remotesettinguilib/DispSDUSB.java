/*
 * Display entry whose state is read live from the remote setting's SD/USB status display flag.
 */
package com.fensavia.remotesettinguilib;

import tw.com.fensavia.streaminglib.RemoteSetting;

class DispSDUSB extends DispState
{
	public DispSDUSB( RemoteSetting setting )
	{
		super( setting );
	}

	public boolean getState()
	{
		return _Setting.getDispSDUSBStatus();
	}
}
