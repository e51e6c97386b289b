/*
 * Countdown timer that posts an IdleTimeout UI-control message to a handler when time runs out,
 * while each tick does nothing. The handler field is static, so setHandler on any instance changes
 * the target for every instance, and the last call wins.
 */
package com.fensavia.remotesettinguilib;

import android.os.CountDownTimer;
import android.os.Handler;

import java.util.HashMap;

import tw.com.fensavia.streaminglib.MessageType;

public class MyCountDownTimer extends CountDownTimer
{	
	private static Handler handler;
	
	public MyCountDownTimer(long millisInFuture, long countDownInterval)
	{
		super(millisInFuture, countDownInterval);
	}
	
	public void setHandler( Handler _handler )
	{
		handler = _handler ;
	}
	
	@Override
	public void onFinish()
	{
		HashMap<String, UIControlType> hash = new HashMap<String, UIControlType>();
		hash.put( "UIControl", UIControlType.IdleTimeout );
		// setHandler must have run before the countdown ends. The map key is "UIControl".
		handler.obtainMessage( MessageType.UIControl.ordinal(), hash ).sendToTarget();
	}

	@Override
	public void onTick( long millisUntilFinished )
	{
	}
}
