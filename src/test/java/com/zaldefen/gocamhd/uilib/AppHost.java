package com.zaldefen.gocamhd.uilib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.NameServer;
import standin.Receiver;
import tw.com.fensavia.rxdblib.DBContactModel;
import tw.com.fensavia.rxdblib.DBHelper;
import tw.com.fensavia.streaminglib.LocalDiscover;

/**
 * The host's part, shared by the app's tests and the start: the stand-in receiver and name server on
 * loopback, a phone with a Google account, a device entry, the launcher activity, waiting for the app.
 */
public class AppHost {
	public static final String RX_ID = "0123456701234567";
	public static final String PASSWORD = "1234";
	public static final int FRAME_IDS[] = { R.id.frame1, R.id.frame2, R.id.frame3, R.id.frame4 };

	public Receiver receiver;
	public NameServer nameServer;

	/** Starts a receiver known to the name server, which listens on the app's name server port. */
	public AppHost start() throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		LocalDiscover.discoverAddress = "127.0.0.1";
		shadowOf(AccountManager.get(context)).addAccount(new Account("user@example.com", "com.google"));
		receiver = new Receiver(RX_ID, PASSWORD);
		receiver.start();
		nameServer = new NameServer();
		nameServer.add(deviceId(RX_ID), "TCP", receiver);
		nameServer.start(context.getResources().getInteger(R.integer.name_server_service_port));
		return this;
	}

	public void stop() throws IOException {
		receiver.stop();
		nameServer.stop();
	}

	/** The ID the app sends for an RX ID (octal digits to upper-case hex). */
	public static String deviceId(String rxId) {
		return Long.toHexString(Long.parseLong(rxId, 8)).toUpperCase();
	}

	/** Saves a device entry and selects it, as the device list does; channels bit i*4 = channel i. */
	public static long addDevice(String name, String rxId, String password, int channels) {
		Context context = RuntimeEnvironment.getApplication();
		DBContactModel model = new DBContactModel();
		model.setName(name);
		model.setRxId(rxId);
		model.setRxPw(password);
		model.setChannels(channels);
		long id = new DBHelper(context).add(model);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("dbSelectedId", id).commit();
		return id;
	}

	/** Launches the activity the manifest names for MAIN/LAUNCHER. */
	@SuppressWarnings("unchecked")
	public static ActivityController<MainActivity> launch() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return (ActivityController<MainActivity>) Robolectric.buildActivity(launcher, intent).setup();
	}

	/** Runs the main looper until the condition holds. */
	public static void waitFor(String what, long millis, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	/** The picture a frame shows, or null. */
	public static Bitmap shown(View frame) {
		Drawable d = ((ImageView) frame.findViewById(R.id.imageView)).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	/** Whether the picture is channel ch's camera picture (its colour in the middle). */
	public static boolean isChannel(Bitmap b, int ch) {
		if (b == null || b.isRecycled())
			return false;
		int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2), c = Receiver.channelColour(ch);
		for (int shift = 0; shift <= 16; shift += 8) {
			if (Math.abs((p >> shift & 0xFF) - (c >> shift & 0xFF)) > 24)
				return false;
		}
		return true;
	}

	/** Whether the frame shows channel ch's camera picture. */
	public static boolean showsChannel(Activity activity, int frameId, int ch) {
		return isChannel(shown(activity.findViewById(frameId)), ch);
	}

	/** Presses play and waits until every channel in the mask shows its camera. */
	public static void connect(Activity activity, int channelMask) throws Exception {
		activity.findViewById(R.id.imageButtonPlay).performClick();
		for (int ch = 0; ch < 4; ch++) {
			final int c = ch;
			if ((channelMask & 1 << ch) != 0)
				waitFor("channel " + (ch + 1), 30000, () -> showsChannel(activity, FRAME_IDS[c], c));
		}
	}
}
