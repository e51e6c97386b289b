/*
 * Display entry whose state is read live from the remote setting's camera display flag.
 */
package com.fensavia.remotesettinguilib;

import tw.com.fensavia.streaminglib.RemoteSetting;

class DispCamera extends DispState
{
	public DispCamera( RemoteSetting setting )
	{
		super( setting );
	}

	public boolean getState()
	{
		return _Setting.getDispCamera();
	}
}
