/*
 * Checks that PrefsActivity shows the saved remote ID and password as preference summaries, the
 * password masked, and that setting either value both saves it and refreshes its summary.
 */
package com.zaldefen.gocamhd.uilib;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsActivityTest {

	@Test
	@SuppressWarnings("deprecation")
	public void showsAndSavesRemoteIdAndPassword() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Committed before the activity is built so that setup reads these values.
		prefs.edit().putString("remoteID", "0123456701234567").putString("remotePassword", "1234").commit();
		PrefsActivity activity = Robolectric.buildActivity(PrefsActivity.class).setup().get();
		EditTextPreference id = (EditTextPreference) activity.findPreference("remoteID");
		EditTextPreference password = (EditTextPreference) activity.findPreference("remotePassword");
		assertEquals("0123456701234567", id.getSummary());
		// The mask has one asterisk per character: "1234" gives four, and "secret" later gives
		// six.
		assertEquals("****", password.getSummary());

		id.setText("7654321076543210");
		password.setText("secret");
		assertEquals("7654321076543210", prefs.getString("remoteID", ""));
		assertEquals("secret", prefs.getString("remotePassword", ""));
		assertEquals("7654321076543210", id.getSummary());
		assertEquals("******", password.getSummary());
	}
}
