// Stand-in for the Facebook SDK (a sign-in service that can't be had here): it only logs its start.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
        Log.d("FacebookSdk", "sdkInitialize " + applicationContext.getPackageName());
    }
}
