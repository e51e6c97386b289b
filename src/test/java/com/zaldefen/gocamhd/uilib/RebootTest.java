package com.zaldefen.gocamhd.uilib;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The receiver's reboot event, shown to the user. */
@RunWith(RobolectricTestRunner.class)
public class RebootTest {
	private final AppHost host = new AppHost();
	private ActivityController<MainActivity> controller;

	@Before
	public void setUp() throws Exception {
		host.start();
	}

	@After
	public void tearDown() throws Exception {
		if (controller != null)
			controller.pause().stop().destroy();
		host.stop();
	}

	@Test
	public void deviceRebootIsShown() throws Exception {
		AppHost.addDevice("Home", AppHost.RX_ID, AppHost.PASSWORD, 0x0001);
		controller = AppHost.launch();
		AppHost.connect(controller.get(), 0x1);
		host.receiver.reboot();
		String reboot = RuntimeEnvironment.getApplication().getString(R.string.device_reboot_event);
		AppHost.waitFor("the reboot message", 5000, () -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof AlertDialog && d.isShowing() && reboot.equals(shadowOf((AlertDialog) d).getMessage().toString()))
					return true;
			return false;
		});
	}
}
