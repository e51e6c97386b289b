/*
 * Display entry whose state is read live from the remote setting's RSSI display flag.
 */
package com.fensavia.remotesettinguilib;

import tw.com.fensavia.streaminglib.RemoteSetting;

class DispRSSI extends DispState
{
	public DispRSSI( RemoteSetting setting )
	{
		super( setting );
	}

	public boolean getState()
	{
		return _Setting.getRSSI();
	}
}
