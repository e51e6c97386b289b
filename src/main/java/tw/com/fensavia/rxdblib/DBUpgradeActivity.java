/*
 * Edits one stored entry, chosen by the "uid" Intent extra, in a form with name, id, password and
 * optional channel boxes, then writes it back through DBHelper. onCreate reads option flags and
 * the default password from the Intent, then calls initUI, which builds the views and the
 * DBHelper, and then refreshDBItemInfo, which needs both to load and show the row. A QR scan can
 * fill the id field through onActivityResult. doUpgrade may warn about a default password before
 * or while saving, depending on which check flag is set.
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

public class DBUpgradeActivity extends Activity {

    /**
     * Static, so it is shared by every instance of this activity; onCreate overwrites it each
     * time. It can stay null, and then the password comparisons in doUpgrade are false.
     */
    private static String default_password_string;
    private static String TAG = "DB ADD";
    private DBHelper settingDB;
    private DBContactModel updateDBItem;
    private long uid;
    private Button scanQRButton;
    private Button upgradeButton;
    private Button cancelButton;
    private EditText NameText;
    private EditText IdText;
    private EditText PasswordText;
    /**
     * Filled in initUI from views named updateCheckCh1 to updateCheckChN; index i maps to channel
     * i + 1.
     */
    private CheckBox[] checkCh = new CheckBox[DBConstants.CHANNEL_NUMBER];
    private DBQRItem qrItem;
    /**
     * These four flags come from boolean Intent extras that default to false, and they are read
     * only in onCreate.
     */
    private boolean db_set_channels = false;
    private boolean crc_append = false;
    private boolean check_default_pw = false;
    private boolean check_default_pw_v2 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        db_set_channels = getIntent().getBooleanExtra(
                DBConstants.SET_CHANNELS, false);
        crc_append = getIntent().getBooleanExtra(
                DBConstants.CRC_APPEND, false);
        check_default_pw = getIntent().getBooleanExtra(
                DBConstants.CHECK_DEFAULT_PASSWORD, false);
        check_default_pw_v2 = getIntent().getBooleanExtra(
                DBConstants.CHECK_DEFAULT_PASSWORD_V2, false);
        default_password_string = getIntent().getStringExtra(
                DBConstants.DEFAULT_PASSWORD);

        // The string resource is used only when no extra was passed; the code treats a resource id
        // of 0 as no such resource.
        if (default_password_string == null
                && DBGetResource.getResourseIdByName(
                getBaseContext().getPackageName(),
                "string",
                "default_password_string") != 0) {
            default_password_string =
                    getString(DBGetResource.getResourseIdByName(
                    getBaseContext().getPackageName(),
                    "string",
                    "default_password_string"));
        }

        Log.d(TAG,
                "check " + check_default_pw + "/" + check_default_pw_v2
                + " pw:" + default_password_string);

        // Created before onResume, which calls checkQRApp on it.
        qrItem = new DBQRItem(this);
        // initUI must run first because refreshDBItemInfo uses settingDB and the views it creates.
        initUI();
        refreshDBItemInfo();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The result is discarded here; the scan button checks again before scanning.
        qrItem.checkQRApp();
    }

    private void initUI() {
        setContentView(DBGetResource.getResourseIdByName(
                getBaseContext().getPackageName(),
                "layout",
                "rx_list_update_item"));
        // Used later by refreshDBItemInfo to read the row and by doUpgrade to write it.
        settingDB = new DBHelper(getBaseContext());

        scanQRButton = (Button) findViewById(DBGetResource.getResourseIdByName(
                getBaseContext().getPackageName(),
                "id",
                "update_scan_qr_button"));

        upgradeButton =
                (Button) findViewById(DBGetResource.getResourseIdByName(
                getBaseContext().getPackageName(),
                "id",
                "update_item_update_button"));
        cancelButton =
                (Button) findViewById(DBGetResource.getResourseIdByName(
                getBaseContext().getPackageName(),
                "id",
                "update_item_cancel_button"));

        NameText = (EditText) findViewById(DBGetResource.getResourseIdByName(
                getBaseContext().getPackageName(),
                "id",
                "update_name_txt"));
        IdText = (EditText) findViewById(DBGetResource.getResourseIdByName(
                getBaseContext().getPackageName(),
                "id",
                "update_rxid_txt"));
        PasswordText =
                (EditText) findViewById(DBGetResource.getResourseIdByName(
                getBaseContext().getPackageName(),
                "id",
                "update_password_txt"));

        for (Integer i = 0; i < DBConstants.CHANNEL_NUMBER; i++) {
            checkCh[i] =
                    (CheckBox) findViewById(DBGetResource.getResourseIdByName(
                    getBaseContext().getPackageName(),
                    "id",
                    "updateCheckCh" + (i + 1)));
            checkCh[i].setText("CH " + (i + 1));

            // Hidden boxes still get the listener and can still be set by refreshDBItemInfo.
            if (!db_set_channels) {
                checkCh[i].setVisibility(View.GONE);
            }

            // Keep at least one channel checked
            checkCh[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {

                    // Only unchecking is checked: the other boxes that are still checked are
                    // counted, and if none are, this box is checked again. Example: only CH1 is
                    // checked and the user unchecks it, so the count is 0 and CH1 is checked
                    // again.
                    if (!isChecked) {
                        Integer checkedNum = 0;
                        for (Integer i = 0; i < DBConstants.CHANNEL_NUMBER; i++) {
                            // The id comparison leaves out the box that fired the event, whose
                            // state is already unchecked.
                            if (buttonView.getId() != checkCh[i].getId()
                                    && checkCh[i].isChecked()
                                    == true) {
                                checkedNum++;
                            }
                        }

                        if (checkedNum == 0) {
                            buttonView.setChecked(true);
                        }

                    }
                }
            });

        }

        // The id field accepts only the digits 0 to 7 and spaces.
        IdText.setKeyListener(
                DigitsKeyListener.getInstance("01234567 "));

        scanQRButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "Sacn QR button click ");

                // If no QR app is found, a message is shown and a download is started instead of a
                // scan.
                if (qrItem.checkQRApp()) {
                    Log.d(TAG,
                            "Sacn QR button click , do scan"
                            + " QR code");
                    qrItem.doScan();
                } else {
                    qrItem.showDownloadMsg();
                    qrItem.startDownload();
                }

            }
        });

        upgradeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doUpgrade();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Only request code 0 is handled; any other result is ignored.
        switch (requestCode) {
        case 0:
            if (resultCode == RESULT_OK) {
                // Spaces are removed from scanned text before display. DBHelper removes typed
                // spaces on save.
                IdText.setText(qrItem.getScanResult(data)
                        .replaceAll(" ", ""));
            }
            break;
        default:// ignore
        }
    }

    private void refreshDBItemInfo() {
        // A missing extra gives uid 0.
        uid = getIntent().getLongExtra("uid", 0);
        updateDBItem = settingDB.get(uid);

        if (updateDBItem != null) {
            NameText.setText(updateDBItem.getName());
            IdText.setText(updateDBItem.getRxId());
            PasswordText.setText(updateDBItem.getRxPw());
            if (db_set_channels == true) {
                // Each channel occupies 4 bits of the channel mask
                for (Integer i = 0; i < DBConstants.CHANNEL_NUMBER; i++) {
                    // Channel i is bit i * 4: CH1 is 0x1, CH2 is 0x10 and CH3 is 0x100.
                    if ((updateDBItem.getChannels()
                            & (1 << (i * 4)))
                            != 0) {
                        checkCh[i].setChecked(true);
                    } else {
                        checkCh[i].setChecked(false);
                    }
                }
            }
        } else {
            // An empty item is kept instead, so an update changes no row and reports failure.
            updateDBItem = new DBContactModel();
        }
    }

    /**
     * Builds the model from the form and saves it. With check_default_pw, a default password
     * blocks the save. With check_default_pw_v2, the save goes ahead and the warning's OK button
     * closes the screen.
     */
    private void doUpgrade() {
        int warning_msg_res_id = 0;
        // If both flags are set, the first check wins because of the else-if.
        if (check_default_pw) {
            warning_msg_res_id =
                    DBGetResource.getResourseIdByName(
                    getBaseContext().getPackageName(),
                    "string",
                    "default_password_warning_message");
        } else if (check_default_pw_v2) {
            warning_msg_res_id =
                    DBGetResource.getResourseIdByName(
                    getBaseContext().getPackageName(),
                    "string",
                    "default_password_warning_message_v2_step2");
        }

        // The warning is shown only if the trimmed password equals the default and the chosen
        // message resource exists.
        if ((check_default_pw || check_default_pw_v2)
                && (PasswordText.getText().toString().trim().equals(
                default_password_string))
                && (warning_msg_res_id != 0)) {
            String warning_msg;
            if (check_default_pw) {
                warning_msg =
                        getString(
                        DBGetResource.getResourseIdByName(
                        getBaseContext().getPackageName(),
                        "string",
                        "default_password_warning_message"));
            } else {
                warning_msg =
                        getString(
                        DBGetResource.getResourseIdByName(
                        getBaseContext().getPackageName(),
                        "string",
                        "default_password_warning_message_v2_step2"));
            }

            // The dialog has only an OK button and cannot be cancelled, so OK is the only way to
            // dismiss it.
            Dialog dialog = genDialog(null, warning_msg,
                    android.R.drawable.ic_dialog_alert,
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    if (check_default_pw_v2 == true) {
                        finish();
                    }
                }

            }, null);

            dialog.show();

            // In the first check mode nothing is saved, so the user stays on the form to change
            // the password.
            if (check_default_pw == true) {
                return;
            }

        }

        // The model gets the requested uid even when no row was found, so the update targets that
        // id.
        updateDBItem.setId(uid);

        updateDBItem.setName(NameText.getText().toString().trim());

        updateDBItem.setRxId(IdText.getText().toString().trim());

        updateDBItem.setRxPw(PasswordText.getText().toString().trim());

        if (db_set_channels == true) {
            // Example: with CH1 and CH3 checked the mask is 0x1 | 0x100 = 0x101 (257). When
            // channels are not set here, the model keeps the channels it was loaded with.
            Integer setChannels = 0;
            for (Integer i = 0; i < DBConstants.CHANNEL_NUMBER; i++) {
                if (checkCh[i].isChecked()) {
                    setChannels = setChannels
                            | (1 << (i * 4));
                }
            }

            updateDBItem.setChannels(setChannels);
        }

        // A positive row count is taken as success; 0 or less shows the failure toast and keeps
        // the screen open.
        int result = settingDB.update(updateDBItem);
        if (result > 0) {
            Toast.makeText(
                    getBaseContext(),
                    getString(DBGetResource.getResourseIdByName(
                    getBaseContext().getPackageName(), "string",
                    "msg_upgrade_success")),
                    Toast.LENGTH_LONG).show();

            // This repeats the v2 warning condition. When the v2 warning is showing, the activity
            // is not finished here; the dialog's OK button finishes it instead.
            if (!(check_default_pw_v2
                    && (PasswordText.getText().toString().trim().equals(
                    default_password_string))
                    && (warning_msg_res_id != 0))) {
                finish();
            }

        } else {
            Toast.makeText(
                    getBaseContext(),
                    getString(DBGetResource.getResourseIdByName(
                    getBaseContext().getPackageName(),
                    "string",
                    "msg_upgrade_fail")),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds an alert whose buttons are added only for non-null listeners; the button labels come
     * from string resources found by name.
     */
    private Dialog genDialog(String title, String msg, int title_icon,
            android.content.DialogInterface.OnClickListener positiveEvent,
            android.content.DialogInterface.OnClickListener negativeEvent) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(
                DBUpgradeActivity.this).setIcon(title_icon).setTitle(title)
                .setMessage(msg);
        if (positiveEvent != null) {
            dialog.setPositiveButton(
                    getString(
                    DBGetResource.getResourseIdByName(
                    getBaseContext().getPackageName(),
                    "string",
                    "button_ok")), positiveEvent);
        }
        if (negativeEvent != null) {
            dialog.setNegativeButton(
                    getString(
                    DBGetResource.getResourseIdByName(
                    getBaseContext().getPackageName(),
                    "string",
                    "button_cancel")), negativeEvent);
        }
        // With this setting, Back and touches outside the dialog do not dismiss it.
        dialog.setCancelable(false);
        return dialog.create();
    }

}
