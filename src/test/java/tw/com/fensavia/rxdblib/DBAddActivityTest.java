/*
 * Drives the add screen in Robolectric, opened with the same channel extras the device list
 * passes. One test registers a scanner activity for the scan action and feeds a scan result back.
 * One leaves the scan action unresolved to get the install offer. One checks that the channel
 * boxes cannot all be unchecked.
 */
package tw.com.fensavia.rxdblib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.CheckBox;

import com.ixlara.wirelessprimesecurity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The add screen's QR scan of the RX ID, the install offer, and its channel rule. */
@RunWith(RobolectricTestRunner.class)
public class DBAddActivityTest {

	private static final String SCAN = "com.google.zxing.client.android.SCAN";

	/** The add screen as the device list opens it. */
	private DBAddActivity openAdd() {
		// A default of 17 is 0x11, which the list tests read as channels 1 and 2 checked.
		Intent i = new Intent().putExtra(DBConstants.SET_CHANNELS, true).putExtra(DBConstants.SET_CHANNELS_DEFAULT, 17);
		return Robolectric.buildActivity(DBAddActivity.class, i).setup().get();
	}

	@Test
	public void scanRxIdWithScannerApp() {
		ComponentName scanner = new ComponentName("com.example.scanner", "com.example.scanner.Capture");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(scanner);
		IntentFilter filter = new IntentFilter(SCAN);
		// Implicit intents resolve only to activities whose filter has the default category, so
		// without it the screen would take the install path.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(scanner, filter);

		DBAddActivity add = openAdd();
		add.findViewById(R.id.add_scan_qr_button).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(SCAN, scan.intent.getAction());
		assertEquals(0, scan.requestCode);
		shadowOf(add).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "0123 4567 0123 4567"));
		// The scanned value comes back with its spaces removed, the form in which the list stores
		// RX IDs.
		assertEquals("0123456701234567", DBListActivityTest.text(add, R.id.add_rxid_txt));
	}

	@Test
	public void offersScannerInstallWhenNoneInstalled() {
		// No scanner is registered here, so nothing resolves the scan action.
		DBAddActivity add = openAdd();
		add.findViewById(R.id.add_scan_qr_button).performClick();

		assertEquals(add.getString(R.string.msg_need_to_install_zxing), ShadowToast.getTextOfLatestToast());
		Intent market = shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.google.zxing.client.android", market.getDataString());
	}

	@Test
	public void lastCheckedChannelStaysChecked() {
		DBAddActivity add = openAdd();
		CheckBox ch1 = (CheckBox) add.findViewById(R.id.addCheckCh1);
		CheckBox ch2 = (CheckBox) add.findViewById(R.id.addCheckCh2);
		// Both boxes start checked. Unchecking ch1 works, but unchecking ch2 after it would leave
		// none, so ch2 must stay checked.
		ch1.setChecked(false);
		ch2.setChecked(false);

		assertFalse(ch1.isChecked());
		assertTrue(ch2.isChecked());
	}
}
