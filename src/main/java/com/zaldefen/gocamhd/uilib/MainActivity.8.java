package com.zaldefen.gocamhd.uilib;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;
import com.fensavia.remotesettinguilib.FragmentLevel;
import com.fensavia.remotesettinguilib.RemoteSettingMenuFragment;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Locale;

import tw.com.fensavia.rxdblib.DBContactModel;
import tw.com.fensavia.rxdblib.DBGetResource;
import tw.com.fensavia.rxdblib.DBHelper;
import tw.com.fensavia.streaminglib.MessageType;
import tw.com.fensavia.streaminglib.StreamingRx;

@SuppressLint("UseSparseArrays")
public class MainActivity extends FragmentActivity {
	SharedPreferences prefs;
	public static Handler handler;

	private String serverAddress;
	private int serverPort;
	public static String remotePassword = "";


    private AlertDialog playbackDialog, pushSettingDialog;
    private Dialog playbackDateList, playbackTimeList, playbackViewDialog, aboutDialog;
    private AlertDialog recordSettingDialog;
    private ArrayList<View> recordViews;

	private short pushSetting;
	private String phoneName;

	private static long dbUid = -1;
	private static DBHelper settingDB;
	DBContactModel selectedDBItem;

	private Toast showToast;
	private int toastDefaultGravity, toastDefaultXOffset, toastDefaultYOffset;

	private StreamingRx streamingRx;
	private tw.com.fensavia.streaminglib.ConnectionMode connectionMode;
	private ConnectionState connectionState;

	private BitSet cameraActived;
	private BitSet currentCameraActived;
	private ImageButton imageGetPhotoButton;
	private RemoteSettingMenuFragment menuFragment;
	private ArrayList<MenuItem> menuItems;
	private boolean remoteSettingModify;
	private FragmentLevel fragmentMode;
	private boolean enterRemoteSettingMode;


	public void showImageToast(Context context,int resImages,int gravity,int duration) {
		ImageView image = new ImageView(context);
		image.setImageResource(resImages);

		// A single Toast is reused for every call, and its duration and view are reset each time.
		if (showToast == null)
			showToast = new Toast(getBaseContext());

		showToast.setDuration(duration);
		showToast.setView(image);

		// A positive gravity is used with zero offsets. 0 (Gravity.NO_GRAVITY) or less restores
		// the saved default gravity and offsets.
		if (gravity > 0)
			showToast.setGravity(gravity, 0, 0);
		else
			showToast.setGravity(toastDefaultGravity, toastDefaultXOffset, toastDefaultYOffset);

		showToast.show();
	}

	/**
	 * Query button push notification setting.
	 *
	 * @param -
	 *            nothing.
	 */
	private void queryPushNotificationSetting() {
		// Sends only when pushSetting is 1; any other value sends nothing. The static handler must
		// already be set.
		if (this.pushSetting == (short) 1) {
			Bundle data;
            data = new Bundle();
            data.putString("PhoneName", this.phoneName);
            data.putByte("SetCommand", (byte) 2);
            data.putInt("PushSetting", 1);

            // The message's what is the MessageType ordinal, so sender and handler must share the
            // same enum order.
            Message msg = handler.obtainMessage(MessageType.SetNotification.ordinal());
            msg.setData(data);
            msg.sendToTarget();
		}
	}

	/**
	 * Converts an ID written in octal digits to upper-case hex without leading zeros. On failure
	 * it returns "".
	 */
	private String octToHex(String oct) {
		String hex = "";
		try {
			// Every character other than 0-7 is removed before parsing base 8, so "12-34" becomes
			// 1234 octal = 668 = "29C". If nothing is left, the result is "0". A value above
			// Long.MAX_VALUE or a null argument throws; that is caught and the result stays "".
			hex = Long.toHexString((!oct.replaceAll("[^0-7]", "").isEmpty()) ? Long.parseLong(oct.replaceAll("[^0-7]", ""), 8) : 0).toUpperCase(Locale.getDefault());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hex;
	}


	/**
	 * Read constants value from resource.
	 *
	 * @param -
	 *            nothing.
	 */
	private void loadConstants() {
		NAMESERVER_HOSTNAME = getResources().getString(R.string.name_server_hostname);
		NAMESERVER_SERVICEPORT = getResources().getInteger(R.integer.name_server_service_port);
	}

	private String remoteAddress, remoteID;
	private int NAMESERVER_SERVICEPORT;
	private String NAMESERVER_HOSTNAME;

	private boolean liveFixedLayoutRotation, liveFullSize;
    Resources res;
    /**
	 * Load Preference.
	 *
	 * @param -
	 *            nothing.
	 */
	private void loadPreference() {
		// remoteAddress falls back to its current value; the other keys fall back to "" or 0. res
		// must be set before this is called.
		this.remoteAddress = this.prefs.getString("remoteAddress", this.remoteAddress);
        this.remoteID = octToHex(this.prefs.getString("remoteID", ""));
		this.remotePassword = this.prefs.getString("remotePassword", "");
		this.serverAddress = this.prefs.getString("serverAddress", "");
		this.serverPort = this.prefs.getInt("serverPort", 0);

		// Read from prefs only when the resource flag is on; otherwise the field keeps its current
		// value.
		if (res.getBoolean(R.bool.liveFixedLayoutRotation))	liveFixedLayoutRotation = this.prefs.getBoolean("liveFixedLayoutRotation", true);
        if (res.getBoolean(R.bool.liveFullSize))			liveFullSize = this.prefs.getBoolean("liveFullSize", true);
	}

	private void showPlayButton() {
		findViewById(R.id.progressBarLoading).setVisibility(View.GONE);
		findViewById(R.id.imageButtonPlay).bringToFront();
		findViewById(R.id.imageButtonPlay).setVisibility(View.VISIBLE);
	}

	private void hidePlayButton() {
		findViewById(R.id.progressBarLoading).setVisibility(View.GONE);
		findViewById(R.id.imageButtonPlay).bringToFront();
		findViewById(R.id.imageButtonPlay).setVisibility(View.GONE);
	}

	/* Show alert dialog for user. */
	private void showAlertDialog(Context context, String title, String msg, boolean showPlayButton) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(title).setMessage(msg);
		// The alert is shown before closeAllDialog runs. That method cancels only the tracked
		// dialog fields, so this new alert stays open.
		alertDialog.show();

		if (showPlayButton) {
			closeAllDialog();
			showPlayButton();
            resetMenu();
		}
	}

	/**
	 * Check whether this device has a Google account.
	 *
	 * @return True if at least one Google account exists, otherwise false.
	 */
	private boolean deviceHasGoogleAccount()
	{
		AccountManager accMan = AccountManager.get(this);
		Account[] accArray = accMan.getAccountsByType("com.google");
		Log.d("MainActivity", accArray.toString());
		return (accArray.length >= 1) ? true : false;
	}

	private void closeDialog(Dialog dialog) {
		if (dialog != null) dialog.cancel();
	}


	private void closeAllDialog() {
		closeDialog(playbackViewDialog);
		closeDialog(playbackTimeList);
		closeDialog(playbackDateList);
		closeDialog(playbackDialog);
		closeDialog(pushSettingDialog);
		closeDialog(aboutDialog);
		closeDialog(recordSettingDialog);
		//for record
		for (int i = 0; i < 4; i++)	recordViews.get(i).setVisibility(View.GONE);
	}

	private MenuItem playbackMenu, NotifiPushSettingMenu, recordMenu;
	
    private void resetMenu() {
        // All three menu items must be assigned before this runs.
        playbackMenu.setVisible(false);
        NotifiPushSettingMenu.setEnabled(false);
        recordMenu.setEnabled(false);
    }
    

	/**
	 * Loads the entry whose id is saved under "dbSelectedId" and copies its ID, password,
	 * channels, push and server settings into the fields. The status text only goes to the log.
	 */
	private void loadDB(String status) {
	    dbUid = this.prefs.getLong("dbSelectedId", -1);

	    Log.d("MainActivity", status + " dbUid:" + dbUid);
	    // -1 means no saved selection. Nothing below runs then, and the fields keep their earlier
	    // values.
	    if (dbUid != -1) {
            selectedDBItem = settingDB.get(dbUid);
            // A 20-digit ID carries a 4-digit CRC suffix; only the first 16 digits are the ID
            if (selectedDBItem.getRxId().length() == 20 && res.getBoolean(R.bool.RXIDSuppportCRC)) {
                remoteID = octToHex(selectedDBItem.getRxId().substring(0, 16));
            } else {
                remoteID = octToHex(selectedDBItem.getRxId());
            }
            remotePassword = selectedDBItem.getRxPw();
            for (int i = 0; i < 4; i++) {
                // Each channel has its own nibble: camera i is on when bit i*4 is set, so only
                // bits 0, 4, 8 and 12 count. Channels 0x0101 turn on cameras 0 and 2.
                if ((selectedDBItem.getChannels() & (0x1 << (i * 4))) != 0)
                    cameraActived.set(i, true);
                else
                    cameraActived.set(i, false);
            }
            Log.d("MainActivity", status + " cameraActived 0x" +  cameraActived.toString() + "(" + Integer.toHexString(selectedDBItem.getChannels()) + ")");
            // A separate copy, so later changes to currentCameraActived leave cameraActived as
            // loaded from the database.
            currentCameraActived = (BitSet) cameraActived.clone();
            changeOrientationLayout(getResources().getConfiguration());


            phoneName = selectedDBItem.getPhoneName();
            pushSetting = (short) selectedDBItem.getPushSetting();
            serverAddress = selectedDBItem.getServerAddress();
            serverPort = selectedDBItem.getServerPort();

            // Matches the "" default that loadPreference uses for a missing address.
            if(serverAddress == null)
                serverAddress = "";

            showToastMsg(Gravity.TOP,Toast.LENGTH_LONG, selectedDBItem.getName() );
        }
    }
	
	@Override
	public void onBackPressed() {
		// At level 1, leaving remote setting is handled here. Deeper levels only pass the back
		// press to the superclass.
		if (fragmentMode.inFragment()) {
			if (fragmentMode.level() == 1) {
				remoteSettingModify = false;
				// With no live connection, or nothing changed, remote setting is left without
				// asking. Only a live connection with changes gets the save prompt.
				if (connectionMode == tw.com.fensavia.streaminglib.ConnectionMode.Error || connectionMode == tw.com.fensavia.streaminglib.ConnectionMode.None || connectionState == ConnectionState.Disconnected || streamingRx.getRemoteSettingObj().isModifiy() == false) {
					leaveRemoteSetting();
                    // Exit and device-info messages are sent only when nothing changed. With an
                    // error or disconnected state and pending changes, none are sent.
                    if (streamingRx.getRemoteSettingObj().isModifiy() == false){
                        handler.sendEmptyMessage(MessageType.ExitSettingMode.ordinal());
                        handler.sendEmptyMessage(MessageType.GetDeviceInfo.ordinal());
                    }
				} else {
					genDialog(getString(R.string.remote_setting_update_setting_title), getString(R.string.remote_setting_update_setting_context), android.R.drawable.ic_dialog_info,
                            new DialogInterface.OnClickListener() {//ok
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Checked again at click time. SetRemoteSetting is queued
                                    // before ExitSettingMode, so the handler receives the save
                                    // first.
                                    if (streamingRx.getRemoteSettingObj().isModifiy()) {
                                        handler.sendEmptyMessage(MessageType.SetRemoteSetting.ordinal());
                                    }
                                    leaveRemoteSetting();
                                    handler.sendEmptyMessage(MessageType.ExitSettingMode.ordinal());
                                }
                            }, new DialogInterface.OnClickListener() {//cancel
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel drops the changes, exits setting mode and asks for
                                    // device info again.
                                    leaveRemoteSetting();
                                    handler.sendEmptyMessage(MessageType.ExitSettingMode.ordinal());
                                    handler.sendEmptyMessage(MessageType.GetDeviceInfo.ordinal());
                                }
                            }).show();
				}
			} else
				super.onBackPressed();
			// This runs as soon as show() returns, before the user presses either dialog button,
			// so the fragment level is left at once.
			fragmentMode.leaveFragment();
		} else {
			super.onBackPressed();
		}
	}

	private void leaveRemoteSetting() {
		// Goes straight to the superclass, because calling onBackPressed here would re-enter the
		// override above.
		doSuperBackPressed();
		changeLayout(cameraActived);
		changeFrame(cameraActived);
		showFrames(this.cameraActived);
        showFrames(currentCameraActived);

		menuFragment.LeaveFragment();
		menuFragment = null;

		if (connectionMode == tw.com.fensavia.streaminglib.ConnectionMode.Error || connectionMode == tw.com.fensavia.streaminglib.ConnectionMode.None || connectionState == ConnectionState.Disconnected) showPlayButton();
		else imageGetPhotoButton.setVisibility(View.VISIBLE);
		// Makes every stored menu item visible again, then empties the list so it is not applied
		// twice.
		for (int i = 0; i < menuItems.size(); i++)
			menuItems.get(i).setVisible(true);
		menuItems.clear();
		enterRemoteSettingMode = false;

        changeFrame(cameraActived);
        showFrames(cameraActived);
	}

	private void doSuperBackPressed() {
		super.onBackPressed();
	}

	private Dialog genDialog(String title, String msg, int title_icon, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this).setIcon(title_icon).setTitle(title).setMessage(msg);
		if (ok != null)
			dialog.setPositiveButton(getString(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "string", "button_ok")), ok);
		if (cancel != null)
			dialog.setNegativeButton(getString(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "string", "button_cancel")), cancel);
		// The back key and outside taps cannot close it; only the buttons can. A button is added
		// only for a non-null listener.
		dialog.setCancelable(false);
		return dialog.create();
	}

	/**
	 * Table-driven 16-bit checksum of the given bytes, returned as hex text. An empty array
	 * returns "ffff".
	 */
	private static String crcTable(byte[] bytes) {
		int[] crc_table = new int[256];
		crc_table[1] = 49345;
		crc_table[2] = 49537;
		crc_table[3] = 320;
		crc_table[4] = 49921;
		crc_table[5] = 960;
		crc_table[6] = 640;
		crc_table[7] = 49729;
		crc_table[8] = 50689;
		crc_table[9] = 1728;
		crc_table[10] = 1920;
		crc_table[11] = 51009;
		crc_table[12] = 1280;
		crc_table[13] = 50625;
		crc_table[14] = 50305;
		crc_table[15] = 1088;
		crc_table[16] = 52225;
		crc_table[17] = 3264;
		crc_table[18] = 3456;
		crc_table[19] = 52545;
		crc_table[20] = 3840;
		crc_table[21] = 53185;
		crc_table[22] = 52865;
		crc_table[23] = 3648;
		crc_table[24] = 2560;
		crc_table[25] = 51905;
		crc_table[26] = 52097;
		crc_table[27] = 2880;
		crc_table[28] = 51457;
		crc_table[29] = 2496;
		crc_table[30] = 2176;
		crc_table[31] = 51265;
		crc_table[32] = 55297;
		crc_table[33] = 6336;
		crc_table[34] = 6528;
		crc_table[35] = 55617;
		crc_table[36] = 6912;
		crc_table[37] = 56257;
		crc_table[38] = 55937;
		crc_table[39] = 6720;
		crc_table[40] = 7680;
		crc_table[41] = 57025;
		crc_table[42] = 57217;
		crc_table[43] = 8000;
		crc_table[44] = 56577;
		crc_table[45] = 7616;
		crc_table[46] = 7296;
		crc_table[47] = 56385;
		crc_table[48] = 5120;
		crc_table[49] = 54465;
		crc_table[50] = 54657;
		crc_table[51] = 5440;
		crc_table[52] = 55041;
		crc_table[53] = 6080;
		crc_table[54] = 5760;
		crc_table[55] = 54849;
		crc_table[56] = 53761;
		crc_table[57] = 4800;
		crc_table[58] = 4992;
		crc_table[59] = 54081;
		crc_table[60] = 4352;
		crc_table[61] = 53697;
		crc_table[62] = 53377;
		crc_table[63] = 4160;
		crc_table[64] = 61441;
		crc_table[65] = 12480;
		crc_table[66] = 12672;
		crc_table[67] = 61761;
		crc_table[68] = 13056;
		crc_table[69] = 62401;
		crc_table[70] = 62081;
		crc_table[71] = 12864;
		crc_table[72] = 13824;
		crc_table[73] = 63169;
		crc_table[74] = 63361;
		crc_table[75] = 14144;
		crc_table[76] = 62721;
		crc_table[77] = 13760;
		crc_table[78] = 13440;
		crc_table[79] = 62529;
		crc_table[80] = 15360;
		crc_table[81] = 64705;
		crc_table[82] = 64897;
		crc_table[83] = 15680;
		crc_table[84] = 65281;
		crc_table[85] = 16320;
		crc_table[86] = 16000;
		crc_table[87] = 65089;
		crc_table[88] = 64001;
		crc_table[89] = 15040;
		crc_table[90] = 15232;
		crc_table[91] = 64321;
		crc_table[92] = 14592;
		crc_table[93] = 63937;
		crc_table[94] = 63617;
		crc_table[95] = 14400;
		crc_table[96] = 10240;
		crc_table[97] = 59585;
		crc_table[98] = 59777;
		crc_table[99] = 10560;
		crc_table[100] = 60161;
		crc_table[101] = 11200;
		crc_table[102] = 10880;
		crc_table[103] = 59969;
		crc_table[104] = 60929;
		crc_table[105] = 11968;
		crc_table[106] = 12160;
		crc_table[107] = 61249;
		crc_table[108] = 11520;
		crc_table[109] = 60865;
		crc_table[110] = 60545;
		crc_table[111] = 11328;
		crc_table[112] = 58369;
		crc_table[113] = 9408;
		crc_table[114] = 9600;
		crc_table[115] = 58689;
		crc_table[116] = 9984;
		crc_table[117] = 59329;
		crc_table[118] = 59009;
		crc_table[119] = 9792;
		crc_table[120] = 8704;
		crc_table[121] = 58049;
		crc_table[122] = 58241;
		crc_table[123] = 9024;
		crc_table[124] = 57601;
		crc_table[125] = 8640;
		crc_table[126] = 8320;
		crc_table[127] = 57409;
		crc_table[128] = 40961;
		crc_table[129] = 24768;
		crc_table[130] = 24960;
		crc_table[131] = 41281;
		crc_table[132] = 25344;
		crc_table[133] = 41921;
		crc_table[134] = 41601;
		crc_table[135] = 25152;
		crc_table[136] = 26112;
		crc_table[137] = 42689;
		crc_table[138] = 42881;
		crc_table[139] = 26432;
		crc_table[140] = 42241;
		crc_table[141] = 26048;
		crc_table[142] = 25728;
		crc_table[143] = 42049;
		crc_table[144] = 27648;
		crc_table[145] = 44225;
		crc_table[146] = 44417;
		crc_table[147] = 27968;
		crc_table[148] = 44801;
		crc_table[149] = 28608;
		crc_table[150] = 28288;
		crc_table[151] = 44609;
		crc_table[152] = 43521;
		crc_table[153] = 27328;
		crc_table[154] = 27520;
		crc_table[155] = 43841;
		crc_table[156] = 26880;
		crc_table[157] = 43457;
		crc_table[158] = 43137;
		crc_table[159] = 26688;
		crc_table[160] = 30720;
		crc_table[161] = 47297;
		crc_table[162] = 47489;
		crc_table[163] = 31040;
		crc_table[164] = 47873;
		crc_table[165] = 31680;
		crc_table[166] = 31360;
		crc_table[167] = 47681;
		crc_table[168] = 48641;
		crc_table[169] = 32448;
		crc_table[170] = 32640;
		crc_table[171] = 48961;
		crc_table[172] = 32000;
		crc_table[173] = 48577;
		crc_table[174] = 48257;
		crc_table[175] = 31808;
		crc_table[176] = 46081;
		crc_table[177] = 29888;
		crc_table[178] = 30080;
		crc_table[179] = 46401;
		crc_table[180] = 30464;
		crc_table[181] = 47041;
		crc_table[182] = 46721;
		crc_table[183] = 30272;
		crc_table[184] = 29184;
		crc_table[185] = 45761;
		crc_table[186] = 45953;
		crc_table[187] = 29504;
		crc_table[188] = 45313;
		crc_table[189] = 29120;
		crc_table[190] = 28800;
		crc_table[191] = 45121;
		crc_table[192] = 20480;
		crc_table[193] = 37057;
		crc_table[194] = 37249;
		crc_table[195] = 20800;
		crc_table[196] = 37633;
		crc_table[197] = 21440;
		crc_table[198] = 21120;
		crc_table[199] = 37441;
		crc_table[200] = 38401;
		crc_table[201] = 22208;
		crc_table[202] = 22400;
		crc_table[203] = 38721;
		crc_table[204] = 21760;
		crc_table[205] = 38337;
		crc_table[206] = 38017;
		crc_table[207] = 21568;
		crc_table[208] = 39937;
		crc_table[209] = 23744;
		crc_table[210] = 23936;
		crc_table[211] = 40257;
		crc_table[212] = 24320;
		crc_table[213] = 40897;
		crc_table[214] = 40577;
		crc_table[215] = 24128;
		crc_table[216] = 23040;
		crc_table[217] = 39617;
		crc_table[218] = 39809;
		crc_table[219] = 23360;
		crc_table[220] = 39169;
		crc_table[221] = 22976;
		crc_table[222] = 22656;
		crc_table[223] = 38977;
		crc_table[224] = 34817;
		crc_table[225] = 18624;
		crc_table[226] = 18816;
		crc_table[227] = 35137;
		crc_table[228] = 19200;
		crc_table[229] = 35777;
		crc_table[230] = 35457;
		crc_table[231] = 19008;
		crc_table[232] = 19968;
		crc_table[233] = 36545;
		crc_table[234] = 36737;
		crc_table[235] = 20288;
		crc_table[236] = 36097;
		crc_table[237] = 19904;
		crc_table[238] = 19584;
		crc_table[239] = 35905;
		crc_table[240] = 17408;
		crc_table[241] = 33985;
		crc_table[242] = 34177;
		crc_table[243] = 17728;
		crc_table[244] = 34561;
		crc_table[245] = 18368;
		crc_table[246] = 18048;
		crc_table[247] = 34369;
		crc_table[248] = 33281;
		crc_table[249] = 17088;
		crc_table[250] = 17280;
		crc_table[251] = 33601;
		crc_table[252] = 16640;
		crc_table[253] = 33217;
		crc_table[254] = 32897;
		crc_table[255] = 16448;

		// The register starts at 0xffff. For each byte, the low 8 bits of crc XOR the byte pick a
		// table entry, and that entry is XORed with crc shifted right by 8. The & 0xff also drops
		// the sign extension of negative bytes. Entry 0 keeps its default of 0.
		int crc = 0xffff;
		for (byte b : bytes)
			crc = ((crc >>> 8) ^ crc_table[(crc ^ b) & 0xff]);
		// Table entries and crc >>> 8 are both below 0x10000, so crc stays within 16 bits. The hex
		// is lower case with no leading zeros, so 0x0a3f gives "a3f" and the text is one to four
		// characters long.
		return Integer.toHexString(crc);
	}

}
