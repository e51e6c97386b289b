/*
 * Exercises the device list against a real DBHelper database. Rows are seeded through addDevice,
 * the list is opened as its caller opens it, and each test follows an intent the list starts into
 * a second activity built from that intent. The static helpers dialog, text and type are shared
 * with the add screen's tests. contextMenu idles the main looper around its steps so queued UI
 * work runs before the next one. Results are checked in the database, in the list's row count and
 * in the selected-id preference.
 */
package tw.com.fensavia.rxdblib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;


import com.ixlara.wirelessprimesecurity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The device list and the screens it opens: add, edit, delete, select. */
@RunWith(RobolectricTestRunner.class)
public class DBListActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Opened on the application context; rows written here show up in the list, and rows the
	 * activities write are read back here.
	 */
	private final DBHelper db = new DBHelper(app);

	private long addDevice(String name, String rxId) {
		DBContactModel m = new DBContactModel();
		m.setName(name);
		m.setRxId(rxId);
		m.setRxPw("pw");
		// 0x11 has channels 1 and 2 on; the edit test turns channel 1 off and gets 0x10.
		m.setChannels(0x11);
		return db.add(m);
	}

	/** The list as MainActivity opens it. */
	private DBListActivity openList() {
		Intent i = new Intent(app, DBListActivity.class).putExtra(DBConstants.SET_CHANNELS, true)
				.putExtra(DBConstants.SET_CHANNELS_DEFAULT, 17);
		return Robolectric.buildActivity(DBListActivity.class, i).setup().get();
	}

	/** Long-presses a row and picks a context menu item (0 edit, 1 delete). */
	private void contextMenu(DBListActivity list, int position, int item) {
		ListView lv = list.getListView();
		// Without populating, the ListView has no child views for getChildAt to return.
		shadowOf(lv).populateItems();
		lv.showContextMenuForChild(lv.getChildAt(position));
		ShadowLooper.idleMainLooper();
		// The context menu is shown as a dialog, so the latest dialog holds its items.
		shadowOf(dialog()).clickOnItem(item);
		ShadowLooper.idleMainLooper();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	@Test
	public void addDeviceFromList() {
		DBListActivity list = openList();
		list.findViewById(R.id.add_button).performClick();
		// Building the add screen from this intent carries the list's channel extras, which is why
		// channel 2 starts checked.
		Intent addIntent = shadowOf(list).getNextStartedActivityForResult().intent;
		DBAddActivity add = Robolectric.buildActivity(DBAddActivity.class, addIntent).setup().get();
		assertTrue(((CheckBox) add.findViewById(R.id.addCheckCh2)).isChecked());
		type(add, R.id.add_name_txt, "Garage");
		// Both the outer and the inner spaces are dropped before saving, as the stored RX ID
		// shows.
		type(add, R.id.add_rxid_txt, " 0123 4567 0123 4567 ");
		type(add, R.id.add_password_txt, "secret");
		((CheckBox) add.findViewById(R.id.addCheckCh4)).setChecked(true);
		add.findViewById(R.id.add_item_add_button).performClick();

		assertTrue(add.isFinishing());
		assertEquals(app.getString(R.string.msg_add_success), ShadowToast.getTextOfLatestToast());
		// The add screen's result comes back as a cancel with no data; the list must still show
		// the new row afterwards.
		shadowOf(list).receiveResult(addIntent, Activity.RESULT_CANCELED, null);
		assertEquals(1, list.getListView().getCount());
		DBContactModel m = db.get(list.getListView().getItemIdAtPosition(0));
		assertEquals("Garage", m.getName());
		assertEquals("0123456701234567", m.getRxId());
		assertEquals("secret", m.getRxPw());
		// 0x1011 is the default 0x11 plus 0x1000 for channel 4.
		assertEquals(0x1011, m.getChannels());
	}

	@Test
	public void editDevice() {
		long id = addDevice("Garage", "0123456701234567");
		DBListActivity list = openList();
		contextMenu(list, 0, 0);
		Intent editIntent = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(DBUpgradeActivity.class.getName(), editIntent.getComponent().getClassName());
		DBUpgradeActivity edit = Robolectric.buildActivity(DBUpgradeActivity.class, editIntent).setup().get();
		assertEquals("0123456701234567", text(edit, R.id.update_rxid_txt));
		type(edit, R.id.update_name_txt, "Porch");
		((CheckBox) edit.findViewById(R.id.updateCheckCh1)).setChecked(false);
		edit.findViewById(R.id.update_item_update_button).performClick();

		assertTrue(edit.isFinishing());
		assertEquals(app.getString(R.string.msg_upgrade_success), ShadowToast.getTextOfLatestToast());
		assertEquals("Porch", db.get(id).getName());
		assertEquals(0x10, db.get(id).getChannels());
	}

	@Test
	public void editOfADeviceNoLongerListedFails() {
		long id = addDevice("Garage", "0123456701234567");
		DBListActivity list = openList();
		contextMenu(list, 0, 0);
		Intent editIntent = shadowOf(list).getNextStartedActivityForResult().intent;
		// Deleting the row between opening the editor and saving leaves the update nothing to
		// change.
		db.delete(id);
		DBUpgradeActivity edit = Robolectric.buildActivity(DBUpgradeActivity.class, editIntent).setup().get();
		type(edit, R.id.update_name_txt, "Porch");
		edit.findViewById(R.id.update_item_update_button).performClick();

		assertEquals(app.getString(R.string.msg_upgrade_fail), ShadowToast.getTextOfLatestToast());
		// The failed update must not create the row again.
		assertEquals(0, db.getListNumber());
	}

	@Test
	public void deleteDeviceAfterConfirming() {
		addDevice("Garage", "0123456701234567");
		long porch = addDevice("Porch", "7654321076543210");
		// Porch is marked as the selected device, so the test can check that deleting it clears
		// that choice.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("dbSelectedId", porch).commit();
		DBListActivity list = openList();

		// Position 1 is Porch, the second row added.
		contextMenu(list, 1, 1);
		AlertDialog confirm = dialog();
		assertEquals(app.getString(R.string.msg_delete_confirm), shadowOf(confirm).getMessage());
		// The negative button cancels, so both rows must still exist.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(2, db.getListNumber());

		contextMenu(list, 1, 1);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.msg_delete_success), ShadowToast.getTextOfLatestToast());
		assertNull(db.get(porch));
		assertEquals(1, list.getListView().getCount());
		// The selection is reset to -1 rather than left pointing at the removed row; the default 0
		// in the read tells a reset apart from a missing key.
		assertEquals(-1L, PreferenceManager.getDefaultSharedPreferences(app).getLong("dbSelectedId", 0));
	}

	@Test
	public void selectDevice() {
		addDevice("Garage", "0123456701234567");
		long porch = addDevice("Porch", "7654321076543210");
		DBListActivity list = openList();
		// Clicking a row stores its id as the selected device and closes the list.
		shadowOf(list.getListView()).performItemClick(1);

		assertTrue(list.isFinishing());
		assertEquals(porch, PreferenceManager.getDefaultSharedPreferences(app).getLong("dbSelectedId", -1));
	}
}
