package com.ishumei.f;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the Shumei anti-fraud SDK's entry class (SmAntiFraud), under the name the app
 * calls. The SDK is not served by any registry. This keeps the calls the app makes: the options,
 * the saved config, create, and the device id, which here is a random id kept in the app's
 * preferences from the first create on.
 */
public final class a_2 {
    private static String deviceId;
    private static String config;

    /** The SDK's options (SmOption). */
    public static final class c {
        String organization;
        boolean flag;

        /** setOrganization */
        public void a(String organization) {
            this.organization = organization;
        }

        /** A boolean option of the SDK. */
        public void a(boolean flag) {
            this.flag = flag;
        }
    }

    /** Takes the config saved from the device server. */
    public static synchronized void a(String savedConfig) {
        config = savedConfig;
    }

    /** create: reads, or makes and keeps, this install's device id. */
    public static synchronized void a(Context context, c option) {
        SharedPreferences prefs = context.getSharedPreferences("smantifraud", Context.MODE_PRIVATE);
        deviceId = prefs.getString("device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", deviceId).apply();
        }
    }

    /** getDeviceId: "" until create has run. */
    public static synchronized String a() {
        return deviceId == null ? "" : deviceId;
    }
}
