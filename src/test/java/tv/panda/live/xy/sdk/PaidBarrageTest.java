/*
 * Checks the paid barrage row and its tap. inflated() is shared with GiftComboTest. The test
 * builds ConsumptionBarrageLayout in code, runs its onFinishInflate, and adds one message as JSON.
 * It waits for the row, then checks the sender's nickname and message. It then walks up from the
 * nickname to the first ancestor with a click listener and clicks it, expecting a UserInfoCard
 * dialog.
 */
package tv.panda.live.xy.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import standin.Session;
import standin.XyEndpoints;
import tv.panda.live.xy.R;
import tv.panda.live.xy.Room;
import tv.panda.live.xy.view.card.newcard.UserInfoCard;

/** Y1: a paid barrage shows the sender and the message, and a tap opens the sender's card. */
@RunWith(RobolectricTestRunner.class)
public class PaidBarrageTest {

    /** The room's layout holds the barrage; inflating it finishes the view. */
    static void inflated(View view) throws Exception {
        // onFinishInflate is protected, so it is reached by reflection. Method.invoke dispatches
        // virtually, so the view's own override runs even though the Method comes from View.class.
        Method finish = View.class.getDeclaredMethod("onFinishInflate");
        finish.setAccessible(true);
        finish.invoke(view);
    }

    @Test
    public void aPaidBarrageShowsItsSenderAndOpensTheCard() throws Exception {
        Room room = new Room("4901", "x4901");
        // Clears CardMgr's state before this test opens a card.
        tv.panda.live.xy.view.card.CardMgr.getInstance().clear();
        // Seeds the sender so the card opened by the tap can load its profile.
        XyEndpoints.addUser("5901", "土豪", 9);
        ConsumptionBarrageLayout barrage = new ConsumptionBarrageLayout(room.activity, null);
        room.activity.setContentView(barrage);
        inflated(barrage);
        barrage.addMessage("{\"rid\":\"5901\",\"nickname\":\"土豪\",\"level\":\"9\",\"message\":\"主播好[微笑]\","
                + "\"avatar\":\"https://images.example/avatar/5901.png\",\"skin\":\"0\",\"guard\":{\"type\":\"\"}}");
        // The row is added asynchronously; its nickname view appearing means it is bound.
        Session.await(() -> barrage.findViewById(R.id.txt_send_nickName) != null);
        assertEquals("土豪", ((TextView) barrage.findViewById(R.id.txt_send_nickName)).getText().toString());
        assertEquals("主播好[微笑]", ((TextView) barrage.findViewById(R.id.txt_send_message_content)).getText().toString());

        View row = barrage.findViewById(R.id.txt_send_nickName);
        // The loop climbs the parents until one has a click listener. It assumes such a view
        // exists below the root, because a non-View parent would fail the cast.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // The tap's result is read as the latest dialog shown.
        assertTrue(ShadowDialog.getLatestDialog() instanceof UserInfoCard);
    }
}
