/*
 * Base display entry that holds the remote setting; subclasses override getState, which defaults
 * to true here.
 */
package com.fensavia.remotesettinguilib;

import tw.com.fensavia.streaminglib.RemoteSetting;

class DispState
{
	public RemoteSetting _Setting;

	public DispState( RemoteSetting setting )
	{
		_Setting = setting;
	}

	public boolean getState()
	{
		return true;
	}
}
