package com.zaldefen.gocamhd.uilib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (see README): `mvn -B test -Dtest=Start`. On the Robolectric host it starts the stand-in
 * receiver and name server, enters the receiver in the device list, launches the manifest's launcher
 * activity, presses play, lets the app run, writes target/screen.png and prints the screen's text.
 * Its name matches no test pattern, so the plain `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		AppHost host = new AppHost().start();
		AppHost.addDevice("Stand-in receiver", AppHost.RX_ID, AppHost.PASSWORD, 0x0111);
		Activity activity = AppHost.launch().get();
		AppHost.connect(activity, 0x7);
		long end = System.currentTimeMillis() + Long.getLong("start.millis", 3000L);
		AppHost.waitFor("the app to run", 600000, () -> System.currentTimeMillis() > end);

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
		System.out.println("Screen text:");
		print(screen);
		host.stop();
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
