package tv.panda.live.panda.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import tv.panda.live.panda.R;
import tv.panda.live.res.dialog.BaseDialog;
import tv.panda.live.util.LiveSettings;

/** P23: the orientation chooser shows the stored orientation; a tap closes it. */
@RunWith(RobolectricTestRunner.class)
public class PrepareOritationDialogTest {
    @Test
    public void showsTheStoredOrientation() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LiveSettings.setHorizontal(false);
        // nothing in the program constructs the dialog; its constructor leaves the context to be given
        PrepareOritationDialog chooser = new PrepareOritationDialog() {
        };
        Field context = BaseDialog.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(chooser, activity);
        chooser.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView vertical = dialog.findViewById(R.id.pl_libpanda_vertical);
        TextView horizontal = dialog.findViewById(R.id.pl_libpanda_horizontal);
        assertEquals(R.drawable.pl_libpanda_ico_dialog_oritation_selected,
                shadowOf(vertical.getCompoundDrawables()[0]).getCreatedFromResId());
        assertEquals(R.drawable.pl_libpanda_ico_dialog_oritation_normal,
                shadowOf(horizontal.getCompoundDrawables()[0]).getCreatedFromResId());
        // the tap as the binding hands it on (its click guard would stay shut for later tests)
        chooser.onClick(horizontal);
        assertFalse(dialog.isShowing());
    }
}
