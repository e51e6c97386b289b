/*
 * Collects a name, an id and a password for one new entry, plus optional channel check boxes, and
 * stores it through DBHelper.add. onCreate reads its options from the launching Intent before
 * initUI builds the views, so every listener sees those flags. The id can be typed, limited to the
 * digits 0 to 7 and space, or filled from a QR scan whose result comes back in onActivityResult.
 * doSave builds a DBContactModel, may warn about a default password, packs the checked channels
 * into a bitmask and closes the screen when the save succeeds.
 */
package tw.com.fensavia.rxdblib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

public class DBAddActivity extends Activity {
	
	/**
	 * Static, so every instance of this activity shares it. onCreate overwrites it each time:
	 * first from the Intent extra, then from the default_password_string resource when the extra
	 * is absent and the resource exists, and otherwise it is left null.
	 */
	private static String default_password_string;

	private static String TAG = "DB ADD";
	
	private DBHelper settingDB;
	private DBQRItem qrItem;
	
	private Button scanQRButton;
	private Button addButton;
	private Button cancelButton;
	private EditText NameText;
	private EditText PasswordText;
	private EditText IdText;
	/**
	 * There is one box per channel. CHANNEL_NUMBER is 4, so indexes 0 to 3 map to the views
	 * addCheckCh1 to addCheckCh4.
	 */
	private CheckBox[] checkCh = new CheckBox[DBConstants.CHANNEL_NUMBER];
	
	/**
	 * These options are read from the Intent in onCreate. Any the caller leaves out stay false or
	 * 0.
	 */
	private boolean db_set_channels = false;
	private boolean crc_append = false;
	private boolean check_default_pw = false;
	private boolean check_default_pw_v2 = false;
	/**
	 * Channel mask with 4 bits per channel: channel i is on when bit i*4 is set. For example,
	 * 0x0101 means CH 1 and CH 3.
	 */
	private int set_channels_default = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		db_set_channels = getIntent().getBooleanExtra(DBConstants.SET_CHANNELS, false);
		set_channels_default = getIntent().getIntExtra(DBConstants.SET_CHANNELS_DEFAULT, 0);
		crc_append = getIntent().getBooleanExtra(DBConstants.CRC_APPEND, false);
		check_default_pw = getIntent().getBooleanExtra(DBConstants.CHECK_DEFAULT_PASSWORD, false);
		check_default_pw_v2 = getIntent().getBooleanExtra(DBConstants.CHECK_DEFAULT_PASSWORD_V2, false);
		default_password_string = getIntent().getStringExtra(DBConstants.DEFAULT_PASSWORD);
		
		if (default_password_string == null) {
			// A lookup result of 0 is taken to mean the resource is missing, so getString is only
			// reached with a nonzero id.
			if (DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "string",
					"default_password_string") != 0)
				default_password_string = getString(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "string",
						"default_password_string"));
		}
		
		// qrItem has to exist before initUI wires the scan button to it, and before onResume calls
		// checkQRApp on it.
		qrItem = new DBQRItem(this);
		initUI();
	}
	
	@Override
	protected void onRestart() {
	    super.onRestart();
	    Log.d(TAG, "onRestart");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		// Runs on every resume, including the return from the scanner. The boolean result is not
		// used here.
		qrItem.checkQRApp();
	}

	private void initUI() {
		// Layout and view ids are resolved by name at run time, so the host app must provide
		// rx_list_add_item and every id looked up below.
		setContentView(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "layout", "rx_list_add_item"));
		
		settingDB = new DBHelper(getBaseContext());
		scanQRButton = (Button) findViewById(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "id",
				"add_scan_qr_button"));
		addButton = (Button) findViewById(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "id",
				"add_item_add_button"));
		cancelButton = (Button) findViewById(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "id",
				"add_item_cancel_button"));
		
		NameText = (EditText)findViewById(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "id",
				"add_name_txt"));
		IdText = (EditText)findViewById(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "id",
				"add_rxid_txt"));
		PasswordText = (EditText)findViewById(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "id",
				"add_password_txt"));
		
		for (Integer i = 0;i < DBConstants.CHANNEL_NUMBER;i++) {
			checkCh[i] = (CheckBox)findViewById(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "id",
					"addCheckCh"+(i+1)));
			checkCh[i].setText("CH "+(i+1));
			
			// With channel selection off the boxes are hidden but still get listeners, and doSave
			// does not read them.
			if (!db_set_channels) checkCh[i].setVisibility(View.GONE);
			else {
				// Example: a default of 0x1001 checks CH 1 (bit 0) and CH 4 (bit 12).
				if ((set_channels_default & (1<<(i*4))) != 0) 
					checkCh[i].setChecked(true);
			}
			
			checkCh[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean newState) {
					// keep at least one channel checked
					if (newState == false) {
						int checkNum = 0;
						for (Integer i = 0;i < DBConstants.CHANNEL_NUMBER;i++) {
							// Skips the box being unchecked by comparing view ids and counts the
							// others that are still checked. If that count is 0, the box is
							// checked again, which undoes the change.
							if (buttonView.getId() != checkCh[i].getId()) {
								if (checkCh[i].isChecked()) checkNum++;
							}
						}
						if (checkNum == 0) {
							buttonView.setChecked(true);
						}
					}
				}
			});
		}
		
		//Do not enter other character except for numbers
		IdText.setKeyListener(DigitsKeyListener.getInstance("01234567 "));
		
		
		scanQRButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "Sacn QR button click ");
				// When the scanner app is present, doScan launches it and the result returns
				// through onActivityResult. Otherwise a download message is shown and the download
				// is started.
				if (qrItem.checkQRApp()) {
					Log.d(TAG, "Sacn QR button click , do scan QR code");
					qrItem.doScan();
				} else {
					qrItem.showDownloadMsg();
					qrItem.startDownload();
				}
			}
		});

		addButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				doSave();
			}
		});

		cancelButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// In version 2 the step 1 warning is shown once, when the screen opens. doSave shows step
		// 2 if the default password is then entered. The dialog cannot be cancelled, and its OK
		// button only dismisses it.
		if (check_default_pw_v2) {
			Dialog message_dialog = genDialog(null, getString(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "string", "default_password_warning_message_v2_step1")) , 
					android.R.drawable.ic_dialog_alert,
					new DialogInterface.OnClickListener () {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}, null);
			message_dialog.show();
		}		
	}
			
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Only request code 0 with RESULT_OK fills the id. Spaces are stripped from a scanned id;
		// DBHelper strips those of a typed id when it stores it.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				IdText.setText(qrItem.getScanResult(intent).replaceAll(" ", ""));
			}
		}
	}

	private void doSave() {
		String RXName = NameText.getText().toString().trim();
		String RXPassword = PasswordText.getText().toString().trim();
		String RXId = IdText.getText().toString().trim();
		// Stays 0 when neither check is on or when the warning string resource is missing, and 0
		// means no warning dialog is shown.
		int warning_msg_res_id = 0;
		
		if (check_default_pw == true) {
			warning_msg_res_id = DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "string",
					"default_password_warning_message");
		} else if (check_default_pw_v2 == true) {
			warning_msg_res_id = DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "string",
					"default_password_warning_message_v2_step2");
		}

		// Create item
		DBContactModel newDBItem = new DBContactModel();
		newDBItem.setName(RXName);
		newDBItem.setRxId(RXId);
		newDBItem.setRxPw(RXPassword);
		
		// Without a default_password_string nothing matches. If the warning resource is missing,
		// the entry is saved as if no check applied.
		if ((check_default_pw || check_default_pw_v2) && PasswordText.getText().toString().trim().equals(default_password_string)) {
			String warning_msg;
			// In v1 mode the method returns after showing the warning, so nothing is saved. In v2
			// mode it falls through, the entry is saved, and OK on the warning finishes the
			// activity.
			if (warning_msg_res_id != 0) {
				if (check_default_pw == true) {
					warning_msg = getString(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "string",
							"default_password_warning_message"));
				} else {
					warning_msg = getString(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "string",
							"default_password_warning_message_v2_step2"));
				}
				Dialog message_dialog = genDialog(null, warning_msg, 
						android.R.drawable.ic_dialog_alert,
						new DialogInterface.OnClickListener () {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								if (check_default_pw_v2) {
									finish();
								}
							}
						}, null);
				message_dialog.show();
				if (check_default_pw == true) {
					return;
				} 
			}
		} 
		
		// With channel selection off, setChannels is not called on the new item at all.
		if (db_set_channels == true) {
			// Same layout as the default mask. For example, CH 2 and CH 3 checked give
			// (1<<4)|(1<<8) = 0x110 = 272.
			Integer setChannels = 0;
			for (Integer i = 0;i < DBConstants.CHANNEL_NUMBER;i++) {
				if (checkCh[i].isChecked()) setChannels |= (1<<(i*4));
			}
			newDBItem.setChannels(setChannels);
		}
		
		// Save item
		if (settingDB.add(newDBItem) != 0) {
			// A nonzero return from add counts as success. The activity then finishes, except in
			// v2 mode when the default password was entered and a warning was shown; in that case
			// the warning's OK button finishes it.
			Toast.makeText(getBaseContext(), getString(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "string",
					"msg_add_success")),
					Toast.LENGTH_LONG).show();

			// go back to DBListActivity
			if ((check_default_pw_v2 && PasswordText.getText().toString().trim().equals(default_password_string)) && warning_msg_res_id != 0) {
			} else finish();
		} else {
			Toast.makeText(getBaseContext(), getString(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "string",
					"msg_add_fail")),
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Builds a dialog that the back key or an outside tap cannot dismiss. The OK and Cancel
	 * buttons are added only when their listener is non-null.
	 */
	private Dialog genDialog(String title, String msg, int title_icon, DialogInterface.OnClickListener positiveEvent, DialogInterface.OnClickListener negativeEvent) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this).setIcon(title_icon).setTitle(title).setMessage(msg);
		if (positiveEvent != null) {
			dialog.setPositiveButton(getString(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "string",
					"button_ok")), positiveEvent);
		}
		if (negativeEvent != null) dialog.setNegativeButton(getString(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "string",
				"button_cancel")), negativeEvent);
		dialog.setCancelable(false);
		return dialog.create();
	}	
}
