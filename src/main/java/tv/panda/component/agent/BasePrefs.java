/*
 * Wraps one private SharedPreferences file whose name subclasses choose by overriding
 * getPrefsName. Each put method writes a single key and commits it at once.
 */
package tv.panda.component.agent;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

public class BasePrefs {

	protected Context context;

	protected BasePrefs(Context context) {
		this.context = context;
	}

	@NonNull
	protected String getPrefsName() {
		return "base_shared_pref";// base prefs
	}
	
	protected void putString(String key, String value){
		SharedPreferences prefs = getPrefs();
		if(prefs != null){
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key, value);
			// commit writes synchronously on the calling thread and returns only after the write
			// finishes, so callers block on disk I/O.
			editor.commit();
		}
	}
	
	protected void putBoolean(String key, boolean b){
		SharedPreferences prefs = getPrefs();
		if(prefs != null){
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(key, b);
			editor.commit();
		}
	}
	
	/**
	 * Called on every put, so an override of getPrefsName takes effect for all reads and writes.
	 */
	protected SharedPreferences getPrefs(){
		return context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
	}
	
}
