/*
 * Stand-in for the GCM client library's GCMRegistrar (com.google.android.gcm, no registry serves
 * it), written from the app's calls. The push service is played in-process: register() hands a
 * generated registration id back through the REGISTRATION broadcast, as the service would.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {
	static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/**
	 * Unlike the library, whose checkDevice also throws when the Google Services Framework package
	 * is not installed, this stub checks only the API level.
	 */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("push needs API 8, this is " + Build.VERSION.SDK_INT);
		}
	}

	public static void checkManifest(Context context) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		String permission = packageName + ".permission.C2D_MESSAGE";
		try {
			pm.getPermissionInfo(permission, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("missing permission " + permission);
		}
		for (String action : new String[] { INTENT_REGISTRATION, INTENT_RECEIVE }) {
			Intent intent = new Intent(action).addCategory(packageName).setPackage(packageName);
			if (pm.queryBroadcastReceivers(intent, 0).isEmpty()) {
				throw new IllegalStateException("no receiver for " + action);
			}
		}
	}

	/**
	 * The library also returns "" and clears the stored id once the app's version code has changed
	 * since registration; this stub keeps the id across versions.
	 */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	public static void register(Context context, String... senderIds) {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("no sender id");
		}
		Intent intent = new Intent(INTENT_REGISTRATION).addCategory(context.getPackageName()).setPackage(context.getPackageName());
		intent.putExtra(EXTRA_REGISTRATION_ID, "standin-" + UUID.randomUUID().toString().replace("-", ""));
		context.sendBroadcast(intent);
	}
}
