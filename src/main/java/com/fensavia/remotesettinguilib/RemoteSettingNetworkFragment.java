/*
 * Fragment that shows and edits a device's network settings (DHCP or static IP, netmask, gateway,
 * DNS server and security code) held in a RemoteSetting taken from a StreamingRx. The caller must
 * call setStreamingRx, and setFragmentLevel when not in two-page mode, before the view is created;
 * onAttach supplies the activity used for widgets, strings and dialogs. onCreateView fills the
 * widgets from RemoteSetting, isNetModify compares the widgets with it, and doSetNet writes back
 * only the changed fields. The write happens only after a confirmation dialog, opened by the
 * Update button in two-page mode or by onStop in single-page mode.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import tw.com.fensavia.streaminglib.RemoteSetting;
import tw.com.fensavia.streaminglib.StreamingRx;

public class RemoteSettingNetworkFragment extends RemoteSettingFragmentBase {

	/**
	 * Host activity, set in onAttach. It is the Context for the address widgets, strings and
	 * dialogs, so it must be set before onCreateView runs.
	 */
	private FragmentActivity _activity = null;
	private View baseView = null;
	private FragmentLevel _fragmentLevel = null;
	private StreamingRx _streamingRx = null;
	/**
	 * Settings model that every widget is filled from and written back to. It stays null until
	 * setStreamingRx gets a non-null receiver, and onCreateView dereferences it without a check.
	 */
	private RemoteSetting _remoteSetting = null;
	/**
	 * When true, the Update button stays visible and onStop shows no prompt. When false, the
	 * button is hidden and leaving the screen prompts instead.
	 */
	private boolean isTwoPages = false;
	
	Button buttonUpdate = null;
	TextView subTitle=null;
	LinearLayout staticLL=null;
	LinearLayout ipAddressLL=null;
	LinearLayout netMaskLL=null;
	LinearLayout gateWayLL=null;
	LinearLayout dnsServerLL=null;
	RadioGroup radiogroup=null;
	RadioButton radioDhcp=null;
	RadioButton radioStatic=null;
	IPAddressEditText ipAddressText=null;
	IPAddressEditText netMaskText=null;
	IPAddressEditText gateWayText=null;
	IPAddressEditText dnsServerText=null;
	EditText securityCodeText=null;
	View separatedView=null;
	View separatedRadioView=null;
	
	/**
	 * While false, onCreateView hides the DHCP/static radio group, so the mode can't be switched
	 * here. Its checked state is still compared and saved.
	 */
	private boolean networkSettingModifiable = false;

	public void setFragmentLevel(FragmentLevel current)
	{
		_fragmentLevel = current;
	}

	/**
	 * Caches the object returned at call time. A null rx leaves any earlier _remoteSetting
	 * unchanged.
	 */
	public void setStreamingRx(StreamingRx rx)
	{
		_streamingRx = rx;
		if( _streamingRx != null )
		{
			_remoteSetting = _streamingRx.getRemoteSettingObj();
		}
	}
	
	public void setTwoPages(boolean twoPages)
	{
		isTwoPages = twoPages;
	}
	
	public void setMenuFragment(RemoteSettingMenuFragment menu)
	{
		
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		_activity = (FragmentActivity)activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		baseView = inflater.inflate( R.layout.remote_setting_netowrk, container,false);

		/* Set up IP layout*/
		ipAddressText = new IPAddressEditText(_activity);
		netMaskText = new IPAddressEditText (_activity);
		gateWayText = new IPAddressEditText (_activity);
		dnsServerText = new IPAddressEditText (_activity);
		ipAddressText.setText(_remoteSetting.getIpAddress());
		netMaskText.setText(_remoteSetting.getNetMask());
		gateWayText.setText(_remoteSetting.getDefaultGw());
		dnsServerText.setText(_remoteSetting.getDnsServer());

		/*get Static IP Layout from base layout*/
		staticLL = (LinearLayout)baseView.findViewById(R.id.remoteSettingNetworkStaticIP_LL);
		ipAddressLL = (LinearLayout)baseView.findViewById(R.id.remoteSettingNetworkStaticIP_IP_LL);
		netMaskLL = (LinearLayout)baseView.findViewById(R.id.remoteSettingNetworkStatic_Mask_LL);
		gateWayLL = (LinearLayout)baseView.findViewById(R.id.remoteSettingNetworkStatic_Gateway_LL);
		dnsServerLL = (LinearLayout)baseView.findViewById(R.id.remoteSettingNetwork_DNS_LL);
		subTitle = (TextView)baseView.findViewById(R.id.remoteSettingNetSubTitle);
		
		/*Get Separated View*/
		separatedView = baseView.findViewById(R.id.remoteSettingNet_Title_Separated_1);
		separatedRadioView = baseView.findViewById(R.id.remoteSettingNet_RadioGroup_Separated_1);
		
		/*Add IP in user defined widget*/
		ipAddressLL.addView(ipAddressText);
		netMaskLL.addView(netMaskText);
		gateWayLL.addView(gateWayText);
		dnsServerLL.addView(dnsServerText);
				
		/*Get DHCP/STATIC radio button form based layout*/
		radiogroup = (RadioGroup)baseView.findViewById(R.id.remoteSettingNetRadioGroup);
		radioDhcp = (RadioButton)baseView.findViewById(R.id.remoteSettingNetRadioDhcp);
		radioStatic = (RadioButton)baseView.findViewById(R.id.remoteSettingNetRadioStatic);
		
		/*Get Security Code*/
		securityCodeText=(EditText)baseView.findViewById(R.id.remoteSettingNetwork_SecurotyCode_EditText);
		
		/*Input only allows Alphabet and digit*/
		securityCodeText.setKeyListener(DigitsKeyListener.getInstance("1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"));
		securityCodeText.setInputType(InputType.TYPE_CLASS_TEXT);
		// Second guard after the key listener. If any character in an inserted chunk is not a
		// letter or digit, the whole chunk is rejected by returning empty, so pasting "ab-1"
		// inserts nothing. Returning null accepts the chunk unchanged.
		InputFilter filter = new InputFilter(){
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend){
				for (int i = start; i < end; i++){
					if(!Character.isLetterOrDigit(source.charAt(i))){
						return "";
					}
				}
				return null;
			}
		};
		// Custom filter first, then a 12-character cap. setFilters replaces any filters set
		// earlier, so both must be listed here.
		securityCodeText.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(12)});
		
		/*Show current status*/
		securityCodeText.setText(_remoteSetting.getSecurityCode());
		// Cleared before one button is checked. The change listener is attached only afterwards,
		// so this initial selection never reaches onCheckedChanged.
		radiogroup.clearCheck();
		if (_remoteSetting.netIsStaticIp())
		{
			staticLL.setVisibility(View.VISIBLE);
			radioStatic.setChecked(true);
			subTitle.setText(_activity.getString(R.string.remote_setting_system_info_connection_mode_static));
			separatedView.setVisibility(View.VISIBLE);
			separatedRadioView.setVisibility(View.VISIBLE);
		}
		else
		{
			staticLL.setVisibility(View.GONE);
			radioDhcp.setChecked(true);
			subTitle.setText(_activity.getString(R.string.remote_setting_system_info_connection_mode_dhcp));
			separatedView.setVisibility(View.GONE);
			separatedRadioView.setVisibility(View.GONE);
		}
		// Switching mode only shows or hides the static-IP section and separators. The subtitle
		// keeps showing the stored mode, and nothing is written to the settings until doSetNet.
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.remoteSettingNetRadioDhcp)
				{
					staticLL.setVisibility(View.GONE);
					_remoteSetting.netIsStaticIp();
					separatedView.setVisibility(View.GONE);
					separatedRadioView.setVisibility(View.GONE);

				}
				else if (checkedId == R.id.remoteSettingNetRadioStatic)
				{
					staticLL.setVisibility(View.VISIBLE);
					_remoteSetting.netIsStaticIp();
					separatedView.setVisibility(View.VISIBLE);
					separatedRadioView.setVisibility(View.VISIBLE);
				}
			}

		});

		if(!networkSettingModifiable)
		{
			radiogroup.setVisibility(View.GONE);
		}

		/*Get button for update network setting*/
		buttonUpdate = (Button)baseView.findViewById(R.id.Net_Button_Update);
		// Only visible in two-page mode, and a tap with no detected change does nothing. OK
		// applies doSetNet, while Cancel leaves the edits in the widgets unsaved.
		buttonUpdate.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// compare network setting
				if (isNetModify())
				{
					Dialog dialog = genDialog(_activity.getString(R.string.dialog_confirm_title), _activity.getString(R.string.remote_setting_network_msg), android.R.drawable.ic_dialog_alert, 
							new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								doSetNet();
							}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							} );

						dialog.show();
				}
			}
		});
		
		// Single-page mode hides Update because onStop prompts instead. The same condition below
		// registers the entry with _fragmentLevel, which must already be set.
		if (!isTwoPages)
		{
			buttonUpdate.setVisibility(View.GONE);
		}

		if (!isTwoPages)
		{
			_fragmentLevel.enterFragment();
		}
		
		return baseView;
	}
	
	@Override
	public void onStop() {
			
			// Leaving the screen in single-page mode with pending changes asks for confirmation.
			// OK applies doSetNet, and Cancel writes nothing.
			if (!isTwoPages && isNetModify()){
				Dialog dialog = genDialog(_activity.getString(R.string.dialog_confirm_title), _activity.getString(R.string.remote_setting_network_msg), android.R.drawable.ic_dialog_alert, 
						new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							doSetNet();
						}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						} );

					dialog.show();
			}
		super.onStop();
	}
	
	/**
	 * A null listener leaves out its button. setCancelable(false) stops back or outside taps from
	 * dismissing the dialog, so the user must pick one of the buttons.
	 */
	private Dialog genDialog(String title, String msg, int title_icon, DialogInterface.OnClickListener positiveEvent, DialogInterface.OnClickListener  negativeEvent  )
	{
		AlertDialog.Builder dialog = 
			new AlertDialog.Builder(_activity) 
			.setIcon(title_icon) 
			.setTitle(title) 
			.setMessage(msg);
		if (positiveEvent != null)
		{
			dialog.setPositiveButton(_activity.getString(R.string.button_ok), positiveEvent );
		}
		if (negativeEvent != null)
		{
			dialog.setNegativeButton(_activity.getString(R.string.button_cancel), negativeEvent );
		}
		dialog.setCancelable(false);
		return dialog.create();
	}
	
	private boolean isNetModify()
	{
		int intRadio = radiogroup.getCheckedRadioButtonId();
		
		if (intRadio == R.id.remoteSettingNetRadioDhcp && _remoteSetting.netIsStaticIp())
		{
			return true;
		}
		else if (intRadio == R.id.remoteSettingNetRadioStatic && !_remoteSetting.netIsStaticIp())
		{
			return true;
		}
		if (!_remoteSetting.getIpAddress().equals(ipAddressText.getText().toString()))
		{
			return true;
		}
		if (!_remoteSetting.getNetMask().equals(netMaskText.getText().toString()))
		{
			return true;
		}
		if (!_remoteSetting.getDefaultGw().equals(gateWayText.getText().toString()))
		{
			return true;
		}
		if (!_remoteSetting.getDnsServer().equals(dnsServerText.getText().toString()))
		{
			return true;
		}
		if (!_remoteSetting.getSecurityCode().equals(securityCodeText.getText().toString()))
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Mirrors isNetModify and calls a setter only for a field that differs. For example, if only
	 * the DNS text was edited, setDnsServer alone runs.
	 */
	private void doSetNet()
	{
		// only send modified value
		int intRadio = radiogroup.getCheckedRadioButtonId();
		
		if (intRadio == R.id.remoteSettingNetRadioDhcp)
		{
			if (_remoteSetting.netIsStaticIp())
			{
				_remoteSetting.setNetIsStaticIp(false);
			}
		}
		else if (intRadio == R.id.remoteSettingNetRadioStatic && !_remoteSetting.netIsStaticIp())
		{
			_remoteSetting.setNetIsStaticIp(true);
		}
		if (!_remoteSetting.getIpAddress().equals(ipAddressText.getText().toString()))
		{
			_remoteSetting.setIpAddress(ipAddressText.getText().toString());
		}
		if (!_remoteSetting.getNetMask().equals(netMaskText.getText().toString()))
		{
			_remoteSetting.setNetMask(netMaskText.getText().toString());
		}
		if (!_remoteSetting.getDefaultGw().equals(gateWayText.getText().toString()))
		{
			_remoteSetting.setDefaultGw(gateWayText.getText().toString());
		}
		if (!_remoteSetting.getDnsServer().equals(dnsServerText.getText().toString()))
		{
			_remoteSetting.setDnsServer(dnsServerText.getText().toString());
		}
		if (!_remoteSetting.getSecurityCode().equals(securityCodeText.getText().toString()))
		{
			_remoteSetting.setSecurityCode(securityCodeText.getText().toString());
		}
	}
}
