package com.zaldefen.gocamhd.uilib;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the app's tests share: the host started for each test, the launched activity and the host ended after it. */
public abstract class AppTestBase {
	protected final AppHost host = new AppHost();
	protected ActivityController<MainActivity> controller;

	@Before
	public void startHost() throws Exception {
		host.start();
	}

	@After
	public void stopHost() throws Exception {
		if (controller != null)
			controller.pause().stop().destroy();
		host.stop();
	}

	protected MainActivity launch() throws Exception {
		controller = AppHost.launch();
		return controller.get();
	}

	/** Enters the receiver as "Home" with the channels, launches the app and connects the channels in the mask. */
	protected MainActivity connected(int channels, int mask) throws Exception {
		AppHost.addDevice("Home", AppHost.RX_ID, AppHost.PASSWORD, channels);
		MainActivity activity = launch();
		AppHost.connect(activity, mask);
		return activity;
	}

	protected static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
