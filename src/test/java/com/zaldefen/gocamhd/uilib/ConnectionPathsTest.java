/*
 * Checks three other routes by which play reaches the receiver, each expected to end in the same
 * state as the TCP route. setUp saves and selects the "Home" entry before every test. Each test
 * then either replaces the name server with a discovery responder or adds a UDP or RELAY entry
 * under the same device ID. playsLive asserts the shared end state, with the protocol name that
 * About must show. tearDown puts back the static discovery port that one test changes.
 */
package com.zaldefen.gocamhd.uilib;

import static com.zaldefen.gocamhd.uilib.AppHost.PASSWORD;
import static com.zaldefen.gocamhd.uilib.AppHost.RX_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import standin.DiscoveryResponder;
import tw.com.fensavia.streaminglib.LocalDiscover;

/** The ways play reaches the receiver besides the name server's TCP answer; each must end as the TCP path does. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionPathsTest extends AppTestBase {
	/**
	 * Read once per test instance so tearDown can restore the static field; otherwise later tests
	 * in the same process would keep the port of a stopped responder.
	 */
	private final int discoverPort = LocalDiscover.discoverPort;

	@Before
	public void setUp() throws Exception {
		// 0x0111 sets bits 0, 4 and 8, which under the i*4 rule are channels 0, 1 and 2, matching
		// the 0x7 mask playsLive waits on.
		AppHost.addDevice("Home", RX_ID, PASSWORD, 0x0111);
	}

	@After
	public void tearDown() throws Exception {
		LocalDiscover.discoverPort = discoverPort;
	}

	/** Presses play and checks what the TCP path gives: live channels 1-3, push settings open, the protocol in About. */
	private MainActivity playsLive(String protocol) throws Exception {
		MainActivity activity = launch();
		// Built before connecting so the push settings item can be checked for being enabled once
		// the channels are live.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		AppHost.connect(activity, 0x7);
		assertEquals(View.GONE, activity.findViewById(R.id.progressBarLoading).getVisibility());
		assertTrue(menu.findItem(R.id.menu_notification_push_settings).isEnabled());
		shadowOf(activity).clickMenuItem(R.id.menu_about);
		Dialog about = ShadowDialog.getLatestDialog();
		assertEquals(protocol, ((TextView) about.findViewById(R.id.protocolName)).getText().toString());
		about.dismiss();
		return activity;
	}

	@Test
	public void localDiscoveryFindsTheReceiver() throws Exception {
		DiscoveryResponder responder = new DiscoveryResponder(AppHost.deviceId(RX_ID), host.receiver);
		// Port 0 lets the responder take any free port, and the returned port is what the app's
		// discovery then sends to.
		LocalDiscover.discoverPort = responder.start(0);
		// With the name server down, local discovery is the only route left to the receiver.
		host.nameServer.stop();
		try {
			playsLive("TCP");
		} finally {
			// Stopped in finally so a failed assertion still frees the responder's port.
			responder.stop();
		}
	}

	@Test
	public void nameServerAnswersUdp() throws Exception {
		// The test depends on this UDP entry for the same device ID deciding the protocol that
		// About reports.
		host.nameServer.add(AppHost.deviceId(RX_ID), "UDP", host.receiver);
		playsLive("UDP");
	}

	@Test
	public void relayWhenUdpFails() throws Exception {
		// About is expected to spell this protocol as "Relay".
		host.nameServer.add(AppHost.deviceId(RX_ID), "RELAY", host.receiver);
		MainActivity activity = playsLive("Relay");
		// Counted as connected: leaving the remote settings shows the photo button, not play.
		shadowOf(activity).clickMenuItem(R.id.menu_remote_setting);
		// The menu click attaches the fragment only as the main looper runs, so it is polled
		// through waitFor.
		AppHost.waitFor("remote settings", 10000, () -> activity.getSupportFragmentManager().findFragmentById(R.id.null_layput) != null);
		activity.onBackPressed();
		assertEquals(View.GONE, activity.findViewById(R.id.imageButtonPlay).getVisibility());
	}
}
