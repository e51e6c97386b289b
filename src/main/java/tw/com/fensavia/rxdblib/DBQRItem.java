package tw.com.fensavia.rxdblib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

/**
 * Scans a QR code with an external scanner app through its SCAN intent, and offers to install
 * such an app when there is none. The scan result comes back to the activity with request code 0.
 */
public class DBQRItem {

	private Activity activity;

	public DBQRItem(Activity activity) {
		this.activity = activity;
	}

	private String string(String name) {
		return activity.getString(DBGetResource.getResourseIdByName(activity.getPackageName(), "string", name));
	}

	private Intent scanIntent() {
		Intent intent = new Intent(string("qrcode_package_name") + ".SCAN");
		intent.putExtra(string("qrcode_intent_name"), string("qrcode_intent_value"));
		return intent;
	}

	public boolean checkQRApp() {
		return !activity.getPackageManager().queryIntentActivities(scanIntent(),
				PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	public void doScan() {
		activity.startActivityForResult(scanIntent(), 0);
	}

	public String getScanResult(Intent intent) {
		String result = intent == null ? null : intent.getStringExtra(string("qrcode_intent_result_name"));
		return result == null ? "" : result;
	}

	public void showDownloadMsg() {
		Toast.makeText(activity, string("msg_need_to_install_zxing"), Toast.LENGTH_LONG).show();
	}

	public void startDownload() {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + string("qrcode_package_name"))));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, string("msg_zxing_install_fail"), Toast.LENGTH_LONG).show();
		}
	}
}
