/*
 * Tests BaseStreamView's overlay bookkeeping. The base view refuses every overlay.
 * OverlayStreamView allows every add but refuses to remove TextViews. Through it the test shows
 * that a repeated add is refused, getOverlayViews filters by class, and removal honours
 * canRemoveOverlay.
 */
package tv.panda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StreamViewTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A stream view that takes overlays, as the engines' views do. */
    static class OverlayStreamView extends BaseStreamView {
        OverlayStreamView(Context context) {
            super(context);
        }

        @Override
        protected boolean canAddOverlay(View overlayHolder, ViewGroup parent) {
            return true;
        }

        @Override
        protected boolean canRemoveOverlay(View overlayHolder) {
            return !(overlayHolder instanceof TextView);
        }
    }

    @Test
    public void baseViewRefusesOverlays() {
        BaseStreamView view = new BaseStreamView(context);
        assertFalse(view.addOverlayView(new View(context)));
        assertTrue(view.getAllAttachedOverlayViews().isEmpty());
    }

    @Test
    public void overlaysAreKeptByClassAndRemovedAsTheSubclassAllows() {
        OverlayStreamView view = new OverlayStreamView(context);
        View plain = new View(context);
        TextView label = new TextView(context);
        assertTrue(view.addOverlayView(plain));
        // Adding the same view a second time is refused.
        assertFalse(view.addOverlayView(plain));
        assertTrue(view.addOverlayView(label));

        List<View> plainOnes = view.getOverlayViews(View.class);
        // Only one result although label is a TextView, and so also a View, so the filter matches
        // the exact class, not subclasses.
        assertEquals(1, plainOnes.size());
        assertTrue(view.hasOverlayView(label));

        List<View> removed = view.removeAllOverlayViews();
        assertEquals(1, removed.size());
        assertSame(plain, removed.get(0));
        // The list got earlier is emptied by the removal, so getOverlayViews returns a live view
        // of the held overlays, not a copy.
        assertTrue(plainOnes.isEmpty());
        assertEquals(1, view.getAllAttachedOverlayViews().size());
        // label is still attached because canRemoveOverlay refuses TextViews, and
        // removeOverlayView reports that refusal as false.
        assertFalse(view.removeOverlayView(label));
    }
}
