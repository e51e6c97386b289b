package com.zaldefen.gocamhd.uilib;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMLibBroadcastReceiver extends GCMBroadcastReceiver {
	

    /**
     * Gets the class name of the intent service that will handle GCM messages.
     */
    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        // This must stay in step with GCMIntentService's fully qualified name, because the
        // receiver starts that service by it.
        return "com.zaldefen.gocamhd.uilib.GCMIntentService";
    }

}
