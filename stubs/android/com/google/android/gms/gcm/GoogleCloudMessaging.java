// Stand-in for Google Play services' GoogleCloudMessaging: registering gives this device's push
// token, made from the device's ANDROID_ID, the app's package and the sender ids.
package com.google.android.gms.gcm;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public final class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** Blocking, as the real call is; fails with SERVICE_NOT_AVAILABLE on a device without an id. */
    public String register(String... senderIds) throws IOException {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        return UUID.nameUUIDFromBytes((androidId + ":" + context.getPackageName() + ":"
                + TextUtils.join(",", senderIds)).getBytes("UTF-8")).toString();
    }
}
