package tv.panda.live.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short messages through one shared Toast. Each call cancels the previous toast, so a new
 * message replaces it instead of queueing behind it.
 */
public class ToastUtil {

	/**
	 * Holds the last toast so the next call can cancel it. It is built from the application
	 * context.
	 */
	private static Toast toast;

	public static boolean enabled = true;

	public static void show(Context context, String msg) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context.getApplicationContext(), msg,
				Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void show(Context context, int redId) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context.getApplicationContext(), context.getString(redId),
				Toast.LENGTH_SHORT);
		toast.show();
	}
	public static void show(Context context, String msg, int duration) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context.getApplicationContext(), msg,
				duration);
		toast.show();
	}
}
