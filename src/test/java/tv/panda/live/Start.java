/*
 * main runs only the show test through JUnitCore, prints each failure's trace and exits with 0 on
 * success or 1 on failure. show starts WebServer, asks the package manager for the MAIN/LAUNCHER
 * activity within the app's own package, builds that activity through Robolectric, idles the main
 * looper and prints the content view tree. print writes one line per view and recurses into
 * groups, indenting two spaces per level.
 */
package tv.panda.live;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import android.app.Activity;
import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program on the JVM: Robolectric is the host, the stand-in servers run in-process.
 * It launches the launcher Activity the manifest names and prints what the screen shows.
 * Run by `mvn test-compile exec:exec@start` (README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // Request.method limits the run to show while keeping the class's Robolectric runner, so
        // the Android environment is still set up.
        Result result = new JUnitCore().run(Request.method(Start.class, "show"));
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Robolectric's main thread is no daemon: the JVM ends here.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void show() throws Exception {
        // Started first so that requests made while the activity comes up can be answered.
        standin.WebServer.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // Only the first match is used; if nothing matches, get(0) throws and the run ends as a
        // failure.
        String name = found.get(0).activityInfo.name;
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("Launcher: " + name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        // setClassName makes the intent explicit, and setup() carries the activity through create,
        // start, resume and visible.
        Activity activity = Robolectric.buildActivity(type, launcher.setClassName(RuntimeEnvironment.getApplication(), name)).setup().get();
        // Idling runs the work posted during setup, so the printed tree reflects it.
        shadowOf(Looper.getMainLooper()).idle();
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
    }

    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent);
        // A view without an id prints "-"; otherwise its resource entry name is printed, followed
        // by the class's simple name.
        line.append(view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId()));
        line.append(" ").append(view.getClass().getSimpleName());
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            line.append(" text=\"").append(text.getText()).append("\"");
            if (text.getHint() != null) {
                line.append(" hint=\"").append(text.getHint()).append("\"");
            }
        }
        if (view instanceof CompoundButton) {
            line.append(" checked=").append(((CompoundButton) view).isChecked());
        }
        // GONE and INVISIBLE are told apart, and visible views get no marker.
        if (view.getVisibility() != View.VISIBLE) {
            line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        }
        if (!view.isEnabled()) {
            line.append(" (disabled)");
        }
        System.out.println(line);
        // Depth-first: each level adds two spaces, so a direct child of the content view prints
        // with two leading spaces.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
