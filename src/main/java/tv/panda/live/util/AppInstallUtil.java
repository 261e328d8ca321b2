/*
 * Checks whether an app package is installed and launches it from an activity. Both public methods
 * go through hasPackage, which treats any failed package lookup as not installed.
 */
package tv.panda.live.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

public class AppInstallUtil {

	public static boolean gameLaunchEnabled = false;
	public static boolean gameLaunchDisabled = false;

	/**
	 * Returns false for a null context or an empty name without asking the package manager.
	 */
	public static boolean isInstalled(Context context, String pkgName) {
		if (TextUtils.isEmpty(pkgName) || context == null) {
			return false;
		}
		PackageManager pm = context.getApplicationContext().getPackageManager();
		boolean hasPkg = hasPackage(pm, pkgName);
		return hasPkg;
	}

	/**
	 * Returns true only when the package was found and startActivity did not throw. A null or
	 * finishing activity gets false without any lookup, and any exception is logged and reported
	 * as false.
	 */
	public static boolean launchGame(Activity context, String packageName) {
		boolean hasPkg;
		if (context == null
				|| context.isFinishing()) {
			hasPkg = false;
		} else {
			try {
				PackageManager pm = context.getApplicationContext()
						.getPackageManager();
				hasPkg = hasPackage(pm, packageName);
				if (hasPkg) {
					Intent intent = pm.getLaunchIntentForPackage(packageName);
					context.startActivity(intent);
				} else {
					hasPkg = false;
					// The message is shown only when the activity is alive and the lookup found
					// nothing.
					Toast.makeText(context, "没有安装该游戏!", Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Throwable e) {
				e.printStackTrace();
				hasPkg = false;
			}
		}
		return hasPkg;
	}

	/**
	 * getPackageInfo throws for an absent package; catching it leaves findPkg null, so the result
	 * is false. Flag 0 asks for no extra package details.
	 */
	private static boolean hasPackage(PackageManager pm, String pkgName) {
		PackageInfo findPkg = null;
		try {
			findPkg = pm.getPackageInfo(pkgName, 0);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		boolean hasGame = findPkg != null && !TextUtils.isEmpty(findPkg.packageName);
		return hasGame;
	}
}
