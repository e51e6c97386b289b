/*
 * Shows the preference screen from the prefs XML and keeps the summaries of the remote ID and
 * password fields in step with the stored values. The summaries are filled in onResume, and the
 * change listener is registered there and removed in onPause, so updates arrive only while the
 * screen is in front. The password summary shows one asterisk per character instead of the text.
 */
package com.zaldefen.gocamhd.uilib;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

public class PrefsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	private final String TAG = "PrefsActivity";

	private EditTextPreference editTextPreferenceID;
	private EditTextPreference editTextPreferencePassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		addPreferencesFromResource(R.xml.prefs);
		
		// Both casts need these keys to be EditTextPreference entries in the XML; onResume and the
		// listener use the two fields without null checks.
		editTextPreferenceID = (EditTextPreference) getPreferenceScreen().findPreference("remoteID");
		editTextPreferencePassword = (EditTextPreference) getPreferenceScreen().findPreference("remotePassword");
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");				
		super.onResume();
		
		// update summary for preferences value
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		editTextPreferenceID.setSummary(prefs.getString("remoteID", ""));
		// replaceAll(".", "*") swaps each character for an asterisk, so "abc" shows as "***" and
		// an empty value shows nothing.
		editTextPreferencePassword.setSummary(prefs.getString("remotePassword", "").replaceAll(".", "*"));
		// register listener
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");				
		super.onPause();
		// unregister listener
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		Log.d(TAG, "onSharedPreferenceChanged");		
		// Keys other than these two are ignored, so other preferences keep their own summaries.
		if (key.equals("remoteID")) {
			// summary update
			editTextPreferenceID.setSummary(sharedPreferences.getString(key, ""));
		}
		if(key.equals("remotePassword")) {
			// summary update
			editTextPreferencePassword.setSummary(sharedPreferences.getString(key, "").replaceAll(".", "*"));
		}
	}
}
