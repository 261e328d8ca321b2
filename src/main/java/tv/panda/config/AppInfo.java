/*
 * Holds client identity and session strings behind synchronized accessors. plat and version are
 * filled lazily from MetaStore the first time they are read while empty, and plat falls back to
 * "android". featureKey tells a key that was never set (null) from one set to empty, and
 * updateFeatureKey reports whether the stored key changed.
 */
package tv.panda.config;

import android.text.TextUtils;

public class AppInfo {

    private String plat = "";
    private String version = "";
    private String cookie = "";
    private String referer = "";
    private String token = "";
    private String featureKey = null;
    private String pdft = "empty_pdft";

    private String network = "wifi?";

    /**
     * Setting plat to "" makes the next read load it again from MetaStore.
     */
    public synchronized String getPlat() {
        if (TextUtils.isEmpty(plat)) {
            String value = MetaStore.getInstance().getMeta("plat");
            if (!TextUtils.isEmpty(value)) {
                plat = value;
            } else {
                plat = "android";
            }
        }

        return plat;
    }

    /**
     * Null is ignored, so plat keeps its current value.
     */
    public synchronized void setPlat(String value) {
        if (value != null) {
            plat = value;
        }
    }

    /**
     * The fallback is "", so a missing meta value is looked up again on every call.
     */
    public synchronized String getVersion() {
        if (TextUtils.isEmpty(version)) {
            String value = MetaStore.getInstance().getMeta("version");
            if (!TextUtils.isEmpty(value)) {
                version = value;
            } else {
                version = "";
            }
        }
        return version;
    }

    public synchronized void setCookie(String value) {
        cookie = value;
    }

    public synchronized String getCookie() {
        return cookie;
    }

    public synchronized void setReferer(String value) {
        referer = value;
    }

    public synchronized String getReferer() {
        return referer;
    }

    public synchronized void setToken(String token) {
        this.token = token;
    }

    public synchronized String getToken() {
        return token;
    }

    /**
     * Null is stored as "". The first call on an unset key, even with null, returns true and makes
     * hasFeatureKey true; passing the same key again returns false.
     */
    public synchronized boolean updateFeatureKey(String featureKey) {
        boolean flag  = false;
        if (featureKey == null) {
            featureKey = "";
        }
        if (!featureKey.equals(this.featureKey)) {
            this.featureKey = featureKey;
            flag = true;
        }

        return flag;
    }

    /**
     * Unset reads as "" here; use hasFeatureKey to tell the two cases apart.
     */
    public synchronized String getFeatureKey() {
        return featureKey == null ? "" : featureKey;
    }

    public synchronized void setPdft(String pdft) {
        this.pdft = pdft;
    }

    public synchronized void setNetwork(String network) {
        this.network = network;
    }

    public synchronized boolean hasFeatureKey() {
        return featureKey != null;
    }

    public synchronized String getPdft() {
        return pdft;
    }

    public synchronized String getNetwork() {
        return network;
    }
}
