/*
 * Process-wide, lazily created store of string metadata read from the Android package manager.
 * init must run before getMeta returns anything: it stores the "ps_plat" meta-data entry under
 * "plat" and the package versionName under "version". getMeta returns null for any key that was
 * never stored.
 */
package tv.panda.config;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MetaStore {
    private static MetaStore instance = null;
    private Context context;
    private Map metaData = new HashMap();

    public static MetaStore getInstance() {
        if (instance == null) {
            instance = new MetaStore();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        try {
            // 128 is PackageManager.GET_META_DATA, which is needed for metaData to be filled; if
            // the bundle is missing, the call throws and "plat" is simply not stored.
            String plat = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), 128).metaData.getString("ps_plat");
            metaData.put("plat", plat);
        } catch (Exception e) {
        }
        try {
            String ver = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
            metaData.put("version", ver);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public String getMeta(String key) {
        if (metaData.containsKey(key)) {
            return (String) metaData.get(key);
        }
        return null;
    }
}
