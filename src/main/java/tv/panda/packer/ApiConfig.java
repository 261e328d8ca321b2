/*
 * Holds configuration for a packer: string values, registered classes and extras, each in a map
 * keyed by name, plus an enabled flag and a mode. Most query methods return fixed defaults.
 * getPacker builds the Packer lazily from the class registered under cls_packer and caches it.
 */
package tv.panda.packer;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ApiConfig {
    /**
     * Writes and reads of strings, and writes of extras, lock on this object. The classes map and
     * the packer field are read without the lock.
     */
    protected Map strings;
    protected Map classes;
    protected Map extras;
    protected boolean enabled;
    protected int mode;
    protected Packer packer;

    public ApiConfig() {
        super();
        this.mode = 0;
        this.enabled = false;
        this.classes = new HashMap();
        this.strings = new HashMap();
        this.extras = new HashMap();
    }

    public String getKey() {
        return null;
    }

    // Appends every entry with a non-empty key and a non-null value as "&key=value";
    // when asQuery is set, the first '&' becomes '?'.
    protected String buildUrl(String base, Map params, boolean asQuery) {
        // Example: base "u" with {a="1"} gives "u?a=1" when asQuery is true and "u&a=1" otherwise.
        // An empty base or null params returns an empty string. Entries are appended in the map's
        // iteration order.
        String url = "";
        if(!TextUtils.isEmpty(base) && params != null) {
            Iterator iterator = params.entrySet().iterator();
            String query = "";
            while(iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                String key = (String)entry.getKey();
                String value = (String)entry.getValue();
                if(!TextUtils.isEmpty(key) && value != null) {
                    query = query + ("&" + key + "=" + value);
                }
            }

            // replaceFirst takes a regex, and "&" in it matches the literal character, so only the
            // leading separator changes.
            url = base + (asQuery ? query.replaceFirst("&", "?") : query);
        }

        return url;
    }

    public boolean isSupported(String name) {
        return false;
    }

    public Class findClass(String name) {
        return (Class)this.classes.get(name);
    }

    public void putExtra(String key, String value) {
        synchronized(this) {
            this.extras.put(key, value);
        }
    }

    @NonNull public String[] getKeys() {
        return new String[0];
    }

    public String getString(String key) {
        synchronized(this) {
            return ((String)this.strings.get(key));
        }
    }

    public void putString(String key, String value) {
        synchronized(this) {
            this.strings.put(key, value);
        }
    }

    public boolean isDebug() {
        return false;
    }

    public boolean isOpen() {
        return true;
    }

    public boolean isActive() {
        return this.enabled;
    }

    public Packer getPacker() {
        // The instance is created once through the class's no-argument constructor and then
        // cached. If no class is registered, or the result isn't a Packer, the field stays null
        // and the lookup runs again on the next call.
        if(this.packer == null) {
            try {
                Class packerClass = (Class)this.classes.get("cls_packer");
                if(packerClass != null) {
                    Object instance = packerClass.newInstance();
                    if(instance instanceof Packer) {
                        this.packer = ((Packer)instance);
                    }
                }
            }
            catch(Exception e) {
                // the packer stays null when the registered class can't be instantiated
            }
        }

        return this.packer;
    }
}
