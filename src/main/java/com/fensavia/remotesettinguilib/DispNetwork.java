/*
 * Display entry whose state is read live from the remote setting's network display flag.
 */
package com.fensavia.remotesettinguilib;

import tw.com.fensavia.streaminglib.RemoteSetting;

class DispNetwork extends DispState
{
	public DispNetwork( RemoteSetting setting )
	{
		super( setting );
	}

	public boolean getState()
	{
		return _Setting.getDispNetwork();
	}
}
