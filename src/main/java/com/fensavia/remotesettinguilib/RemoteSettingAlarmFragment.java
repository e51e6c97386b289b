/*
 * Settings page with on/off controls for a remote device's lost-link and motion-detect alarms.
 * setStreamingRx must run before the view is created, because onCreateView reads the RemoteSetting
 * it takes from the StreamingRx; setFragmentLevel must also run first unless setTwoPages(true) was
 * called. Each control is built in code as a Switch or a ToggleButton, checked to match its
 * alarm's current state and placed at the right edge of its row. The lost-link row is built and
 * shown only for Setting_Type_1.
 */
package com.fensavia.remotesettinguilib;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.ToggleButton;

import tw.com.fensavia.streaminglib.RemoteSetting;
import tw.com.fensavia.streaminglib.StreamingRx;

public class RemoteSettingAlarmFragment extends RemoteSettingFragmentBase
{
	private View baseView;
	/**
	 * When true, onCreateView does not raise the fragment level.
	 */
	private boolean isTwoPages = false;
	private RelativeLayout alarmLostLinkLayout, alarmMotionDetectLayout;
	private View alarmLostLinkSeparated;
	private Button alarmLostLinkButton, alarmMotionDetectButton;
	private Switch alarmLostLinkSwitch, alarmMotionDetectSwitch;
	private ToggleButton alarmLostLinkToggle, alarmMotionDetectToggle;
	
	/**
	 * Taken from the StreamingRx in setStreamingRx and read by onCreateView and the motion-detect
	 * listener.
	 */
	private RemoteSetting _remoteSetting;
	private StreamingRx _streamingRx;

	/**
	 * Set in onAttach; used as the context for every control made in setButtonsListener.
	 */
	private FragmentActivity _activity;
	
	private FragmentLevel _fragmentLevel;
	/**
	 * Shared depth counter; onCreateView raises it by one in single-page mode, and nothing in this
	 * class lowers it.
	 */
	public void setFragmentLevel( FragmentLevel level )
    {
    	_fragmentLevel = level;
    }
	
	AlarmLostLink _alarmLostLink;
	AlarmMotionDetect _alarmMotionDetect;
	
	/**
	 * Passing null clears the receiver but keeps any RemoteSetting taken earlier.
	 */
	public void setStreamingRx( StreamingRx _rx )
	{
		_streamingRx = _rx;

		if ( _streamingRx != null )
			_remoteSetting = _streamingRx.getRemoteSettingObj();
	}
	
	public void setTwoPages( boolean twoPages )
	{
		isTwoPages = twoPages;		
	}
	
	@Override
	public void onAttach( Activity activity )
	{
		super.onAttach( activity );

		// The host activity must be a FragmentActivity, or this cast throws ClassCastException.
		_activity = (FragmentActivity) activity;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState )
	{
		baseView = inflater.inflate( R.layout.remote_setting_alarm, container, false );
		
		alarmLostLinkLayout = (RelativeLayout) baseView.findViewById( R.id.Alarm_Lost_Link_RelativeLayout );
		alarmMotionDetectLayout = (RelativeLayout) baseView.findViewById( R.id.Alarm_Motion_Detect_RelativeLayout );

		alarmLostLinkSeparated = baseView.findViewById( R.id.Alarm_Lost_Link_Separated );

		// Both wrappers read the setting when getState is called, so a control's initial check
		// matches the setting at view-creation time.
		_alarmLostLink = new AlarmLostLink( _remoteSetting );
		_alarmMotionDetect = new AlarmMotionDetect( _remoteSetting );
		
		// For other setting types no lost-link control is built, and its row is hidden below.
		if ( _remoteSetting.getSettingType() == RemoteSetting.SettingType.Setting_Type_1 )
			setButtonsListener( alarmLostLinkButton, alarmLostLinkSwitch,
									alarmLostLinkToggle, _alarmLostLink,
									alarmLostLinkChangeListener, alarmLostLinkLayout );
		
		setButtonsListener( alarmMotionDetectButton, alarmMotionDetectSwitch,
								alarmMotionDetectToggle, _alarmMotionDetect,
								alarmMotionDetectChangeListener, alarmMotionDetectLayout );

		// Hides both the lost-link row and its separator line so no empty gap remains.
		if ( _remoteSetting.getSettingType() != RemoteSetting.SettingType.Setting_Type_1 )
		{
			alarmLostLinkLayout.setVisibility( View.GONE );
			alarmLostLinkSeparated.setVisibility( View.GONE );
		}
		
		// Every view creation in single-page mode adds one level; for example, creating the view
		// twice leaves the level raised by two.
		if ( isTwoPages == false )
			_fragmentLevel.enterFragment();

		return baseView;

	}
	
	/**
	 * Adds the control to the row, sized to its content and aligned to the row's right edge.
	 */
	private void setButtonOnRelativeLayout( Button button, RelativeLayout relativeLayout )
	{
	    //Create layout params
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,
																			RelativeLayout.LayoutParams.WRAP_CONTENT );
		//Align button to right
		rlp.addRule( RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE );
		relativeLayout.addView( button, rlp );
	}

	/**
	 * Builds a fresh control, checks it to match the alarm's current state, attaches the listener
	 * and adds it to the row.
	 */
	private void setButtonsListener( Button _button, Switch _switch,
										ToggleButton _toggle, AlarmState _alarm,
										CompoundButton.OnCheckedChangeListener _listener, RelativeLayout _layout )
	{
		// Switch exists from API 14 on; older devices get a ToggleButton with the same checked
		// behaviour.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH )
		{
			_switch = new Switch( _activity );
			_button = _switch;

			if ( _alarm.getState() == true )
				_switch.setChecked( true );
			else
				_switch.setChecked( false );

			// The checked state is set before the listener is attached, so building the control
			// does not fire the listener or write to the setting.
			_switch.setOnCheckedChangeListener( _listener );
		}
		else
		{
			_toggle = new ToggleButton( _activity );
			_button = _toggle;

			if ( _alarm.getState() == true )
				_toggle.setChecked( true );
			else
				_toggle.setChecked( false );

			// Same ordering as the Switch branch, for the same reason.
			_toggle.setOnCheckedChangeListener( _listener );
		}

		setButtonOnRelativeLayout( _button, _layout );
	}
	
	private CompoundButton.OnCheckedChangeListener alarmLostLinkChangeListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
		{
		}
	};

	/**
	 * Checking the control sets MotionDetect to ON unless it is already ON. Unchecking turns OFF
	 * only a mode that is exactly ON, so any mode other than ON or OFF is left unchanged, even
	 * though AlarmMotionDetect reports it as on.
	 */
	private CompoundButton.OnCheckedChangeListener alarmMotionDetectChangeListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
		{
			if ( isChecked == true )
			{
				if ( _remoteSetting.getMotionDetect() != RemoteSetting.MotionDetect.ON )
					_remoteSetting.setMotionDetect( RemoteSetting.MotionDetect.ON );
			}
			else
			{
				if ( _remoteSetting.getMotionDetect() == RemoteSetting.MotionDetect.ON )
					_remoteSetting.setMotionDetect( RemoteSetting.MotionDetect.OFF );
			}
		}
	};
}
