/*
 * Tests push registration through the push settings dialog, checked against the receiver's push
 * list and the entry's push setting in the database. It also turns GCM messages into
 * notifications. setPush opens the dialog, sets the switch, types the name, presses OK and returns
 * the toast that answers. push broadcasts a GCM intent, runs the intent service started in
 * response, and returns the notification that results.
 */
package com.zaldefen.gocamhd.uilib;

import static com.zaldefen.gocamhd.uilib.AppHost.PASSWORD;
import static com.zaldefen.gocamhd.uilib.AppHost.RX_ID;
import static com.zaldefen.gocamhd.uilib.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.fensavia.rxdblib.DBHelper;

/** Push settings with the stand-in receiver, and GCM messages turned into status-bar notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {

	/** Fills the push settings dialog, presses OK and returns the toast that answers. */
	private static String setPush(MainActivity activity, String name, boolean on) throws Exception {
		shadowOf(activity).clickMenuItem(R.id.menu_notification_push_settings);
		// Idled so the dialog is showing before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = dialog.getListView();
		// Item 0 is clicked only when its checked state differs from the wanted one, so repeated
		// calls with the same state leave it as it is.
		if (list.isItemChecked(0) != on)
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		((EditText) shadowOf(dialog).getView()).setText(name);
		// Reset so the wait sees only the toast answering this OK press, not one left from an
		// earlier call.
		ShadowToast.reset();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the answer to " + name, 10000, () -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void registerAndUnregisterThisPhone() throws Exception {
		MainActivity activity = connected(0x0001, 0x1);
		assertEquals(text(R.string.msg_push_add_success), setPush(activity, "Phone1", true));
		// Registering must both add the name to the receiver's list and set the entry's push
		// setting, looked up by RX ID, to 1.
		assertTrue(host.receiver.getPushList().containsValue("Phone1"));
		assertEquals(1, new DBHelper(activity).getById(RX_ID).getPushSetting());
		assertEquals(text(R.string.msg_push_remove_success), setPush(activity, "Phone1", false));
		assertTrue(host.receiver.getPushList().isEmpty());
		assertEquals(0, new DBHelper(activity).getById(RX_ID).getPushSetting());
	}

	@Test
	public void registerAndUnregisterWithANameOfMoreThan12Bytes() throws Exception {
		MainActivity activity = connected(0x0001, 0x1);
		// A name longer than 12 bytes must still register as a single entry and be found again
		// when it is removed.
		assertEquals(text(R.string.msg_push_add_success), setPush(activity, "客廳的手機", true)); // 5 letters, 15 bytes
		assertEquals(1, host.receiver.getPushList().size());
		assertEquals(text(R.string.msg_push_remove_success), setPush(activity, "客廳的手機", false));
		assertTrue(host.receiver.getPushList().isEmpty());
	}

	@Test
	public void refusalsAreShown() throws Exception {
		MainActivity activity = connected(0x0001, 0x1);
		// An empty name is refused before anything is sent, and removing a name never registered
		// reports failure.
		assertEquals(text(R.string.msg_push_no_phone_name), setPush(activity, "", true));
		assertEquals(text(R.string.msg_push_remove_fail), setPush(activity, "Unknown", false));
		for (int i = 1; i <= 5; i++)
			assertEquals(text(R.string.msg_push_add_success), setPush(activity, "Phone" + i, true));
		// The sixth registration is refused with the limit 5 formatted into the message, and the
		// list stays at 5.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_push_add_fail, 5), setPush(activity, "Phone6", true));
		assertEquals(5, host.receiver.getPushList().size());
	}

	/** Delivers a GCM message as the push service does and returns the notification it became. */
	private static Notification push(String... extras) {
		Application app = RuntimeEnvironment.getApplication();
		// A C2DM RECEIVE intent, aimed at the app's own package and carrying it as its category.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).setPackage(app.getPackageName());
		// Extras come as key and value pairs, such as "RXID", RX_ID; an odd count throws on
		// extras[i + 1].
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cleared so that get(0) below is this message's notification.
		manager.cancelAll();
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		// The receiver runs when the looper idles and starts the service; that service intent is
		// then handled right away.
		Robolectric.buildIntentService(GCMIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
		return shadowOf(manager).getAllNotifications().get(0);
	}

	private static String title(Notification n) {
		// Throws if the notification carries no title.
		return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	private static String body(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void messagesBecomeNotificationsWithTheEntryName() throws Exception {
		long id = AppHost.addDevice("Home", RX_ID, PASSWORD, 0x0011);
		Application app = RuntimeEnvironment.getApplication();
		new DBHelper(app).update(id, "Phone1", 1);
		// The title joins the app name, the entry name in quotes and the RX ID in parentheses.
		String name = text(R.string.app_name) + " \"Home\"(" + RX_ID + ")";
		Notification trigger = push("DATE", "2024/05/01", "TIME", "10:20:30", "RXID", RX_ID, "CHANNEL", "0x2", "TRIGGER", "1,2");
		assertEquals(name, title(trigger));
		// The body starts with DATE and TIME joined by a space, followed by the channel and
		// trigger text.
		assertEquals("2024/05/01 10:20:30 CH_2(trigger:2)", body(trigger));
		// Each pair is an extra key and value, matched by index to the expected message below.
		String[][] events = { { "DELETE", "delete" }, { "TURNED", "turnOff" }, { "TURNED", "turnOn" } };
		int[] messages = { R.string.msg_push_remove_from_device, R.string.msg_push_turn_off_on_device, R.string.msg_push_turn_on_on_device };
		for (int i = 0; i < 3; i++) {
			Notification n = push("DATE", "2024/05/01", "TIME", "10:20:30", "RXID", RX_ID, events[i][0], events[i][1]);
			assertEquals(name, title(n));
			assertEquals("2024/05/01 10:20:30 " + text(messages[i]), body(n));
		}
		// After these three events the entry's push setting is expected to be 0, down from the 1
		// set above.
		assertEquals(0, new DBHelper(app).get(id).getPushSetting());
	}

	@Test
	public void messageForAnUnknownDeviceNamesItsId() throws Exception {
		Notification n = push("DATE", "2024/05/01", "TIME", "10:20:30", "RXID", "7654 3210", "TURNED", "turnOff");
		// With no entry saved for this ID, the title shows the ID with its space removed and has
		// no parentheses.
		assertEquals(text(R.string.app_name) + " \"76543210\"", title(n));
	}
}
